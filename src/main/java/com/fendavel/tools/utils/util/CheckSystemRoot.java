/*
 * Reports root when the build tags contain test-keys or when an su file exists in any of six
 * common binary folders.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Root: test-keys builds or an su binary on the path. */
public class CheckSystemRoot {
    public static boolean checkRoot(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            // exists() only tests that the file is present, not whether it can run.
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }
}
