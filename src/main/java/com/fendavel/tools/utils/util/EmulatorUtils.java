/*
 * Detects an emulator in two stages. isEmulator first tests the Build fingerprint, model,
 * manufacturer, hardware and product for known emulator markers. It then falls back to
 * getSimulatorName, which returns the file name of the first known emulator file present.
 * fetchShareDirectoryIdentity is separate and returns a shared folder's modification time.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/** Emulator signs read from the build properties and the files emulators leave. */
public class EmulatorUtils {
    private static final String[] FILES = {"/system/bin/qemu-props", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/system/bin/nox-prop", "/system/bin/ldinit", "/system/bin/microvirt-prop", "/system/bin/androVM-prop"};

    public static boolean isEmulator(Context context) {
        String fp = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        // && binds tighter than ||, so test-keys counts only together with an "sdk" model.
        if (fp.startsWith("generic") || fp.contains("vbox") || fp.contains("test-keys") && Build.MODEL.contains("sdk")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion") || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.contains("sdk_gphone")) {
            return true;
        }
        return getSimulatorName(context).length() > 0;
    }

    /** The emulator whose files are present, or "". */
    public static String getSimulatorName(Context context) {
        for (String f : FILES) {
            // Returns only the last path part, e.g. "/dev/qemu_pipe" gives "qemu_pipe".
            if (new File(f).exists()) return new File(f).getName();
        }
        return "";
    }

    /** An id of the emulator's shared folder, which several emulator instances have in common. */
    public static String fetchShareDirectoryIdentity(Context context) {
        File shared = new File(Environment.getExternalStorageDirectory(), "windows/BstSharedFolder");
        // The folder's modification time in milliseconds, or "" when the folder is absent.
        return shared.exists() ? String.valueOf(shared.lastModified()) : "";
    }
}
