package com.sy.check.plugin.device;

import android.os.Build;
import android.os.Debug;

import com.sy.check.plugin.model.DetectionResult;

import java.io.File;

/**
 * One-off environment detection, run in the background at the first init. The result is a set of
 * flags: EMULATOR, ROOT, DEBUGGER.
 */
public class DetectionTask implements Runnable {
    public static final int EMULATOR = 1;
    public static final int ROOT = 2;
    public static final int DEBUGGER = 4;

    /** Null until the detection has run. */
    public static volatile DetectionResult result;

    @Override
    public void run() {
        int flags = 0;
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu")) {
            flags |= EMULATOR;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                flags |= ROOT;
            }
        }
        if (Debug.isDebuggerConnected()) {
            flags |= DEBUGGER;
        }
        result = new DetectionResult(flags);
    }
}
