/*
 * Passes the emulator question on to EmulatorUtils, which checks build properties and known
 * emulator files.
 */
package com.fendavel.tools.utils;

import android.content.Context;

import com.fendavel.tools.utils.util.EmulatorUtils;

/** The one emulator check of the tree. */
public class CheckEmulatorUtils {
    public static boolean isEmulator(Context context) {
        return EmulatorUtils.isEmulator(context);
    }
}
