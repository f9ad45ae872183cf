/*
 * Keeps two static name lists; refresh replaces the target list's contents with the source list's
 * elements.
 */
package est.auth.Inner.location;

import java.util.ArrayList;
import java.util.Random;

public class SessionManager {
    private static ArrayList<String> sourceNames;
    private static ArrayList<String> targetNames;
    private static Random random;

    static {
        // Both lists start empty.
        sourceNames = new ArrayList<String>() {};

        targetNames = new ArrayList<String>() {};

        random = new Random();
    }

    public static void refresh() {
        targetNames.clear();
        targetNames.addAll(sourceNames);
    }
}
