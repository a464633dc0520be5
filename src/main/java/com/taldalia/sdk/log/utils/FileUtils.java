/*
 * Small file-path checks: whether a path exists, and deleting a path only when it names a regular
 * file, so a directory or a missing path gives false.
 */
package com.taldalia.sdk.log.utils;

import java.io.File;

public class FileUtils {

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
