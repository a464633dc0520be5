/*
 * Debug-gated wrapper over Log.d that prefixes each message with its location.
 */
package com.sy.perfermence.utils;

import android.util.Log;

/**
 * The sampler's log; lines are written only in debug mode (PerformanceDataManager.setDebug).
 */
public class Logger {

    public static boolean debug = false;

    public static void log(String tag, String where, String msg) {
        if (debug) {
            // For example, log("Perf", "cpu", "42") writes "cpu: 42" under the tag Perf.
            Log.d(tag, where + ": " + msg);
        }
    }
}
