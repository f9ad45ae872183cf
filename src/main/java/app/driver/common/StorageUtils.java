/*
 * Returns the bytes this process may use on the file's partition, via File.getUsableSpace.
 */
package app.driver.common;

import java.io.File;

public class StorageUtils {

    public static long getUsableSpace(File file){
        return file.getUsableSpace();
    }
}
