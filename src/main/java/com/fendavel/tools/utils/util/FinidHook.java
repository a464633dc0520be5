/*
 * Scans this process's memory map for lines naming XposedBridge, substrate or frida, and returns
 * true on the first match. The test is a case-sensitive substring match, and an unreadable map
 * gives false.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/** Hooking frameworks mapped into this process. */
public class FinidHook {
    public static boolean isHook(Context context) {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.contains("XposedBridge") || line.contains("substrate") || line.contains("frida")) return true;
            }
        } catch (Exception ignored) {
            // maps not readable
        }
        return false;
    }
}
