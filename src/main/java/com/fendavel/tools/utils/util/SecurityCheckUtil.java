/*
 * Singleton of independent runtime checks: USB charging from the sticky battery broadcast, Xposed
 * classes in the current call stack, a running process whose name contains frida, and an attached
 * debugger.
 */
package com.fendavel.tools.utils.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;

/** Charging, Xposed, Frida and debugger checks. */
public class SecurityCheckUtil {
    private static final SecurityCheckUtil INSTANCE = new SecurityCheckUtil();

    public static SecurityCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    /** "1" when charging over USB, else "0". */
    public String checkIsUsbCharging(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED defaults to -1, so a missing battery broadcast or any other power source
        // gives "0".
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB ? "1" : "0";
    }

    public boolean isXposedExistByThrow() {
        try {
            // Thrown only to capture the calling thread's stack trace, where an Xposed hook on the
            // call path appears as a frame from its package.
            throw new Exception("probe");
        } catch (Exception e) {
            for (StackTraceElement el : e.getStackTrace()) {
                if (el.getClassName().contains("de.robv.android.xposed")) return true;
            }
        }
        return false;
    }

    public boolean checkRunningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list counts as no match.
        if (am == null || am.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (p.processName != null && p.processName.contains("frida")) return true;
        }
        return false;
    }

    public boolean checkIsDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }
}
