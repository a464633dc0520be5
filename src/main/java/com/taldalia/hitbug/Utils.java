/*
 * Global debug logging switch; once showLog is called, logging stays on for the rest of the
 * process.
 */
package com.taldalia.hitbug;

import android.util.Log;

/**
 * HitBug's log: quiet until the game asks for it with showLog.
 */
public class Utils {
    private static volatile boolean showLog = false;

    public static void log(String msg) {
        if (showLog) {
            Log.d("HitBug", msg);
        }
    }

    public static void showLog() {
        // The flag is set before logging so that the confirmation line itself is printed.
        showLog = true;
        log("log shown");
    }
}
