/*
 * Holds two process-wide static values that any class can read or change.
 */
package app.driver.common;

public class AppState {
    public static boolean enabled = false;
    public static int selectedIndex;
}
