/*
 * Singleton that gives a window's status bar height from the system dimen, and tells whether its
 * decor view reports a display cutout.
 */
package com.fendavel.tools.utils;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/** Status bar height and notch presence of a window. */
public class NotchTools {
    private static final NotchTools INSTANCE = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return INSTANCE;
    }

    public int getStatusHeight(Window window) {
        int id = window.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown dimen, so the height falls back to 0.
        return id > 0 ? window.getContext().getResources().getDimensionPixelSize(id) : 0;
    }

    public boolean isNotchScreen(Window window) {
        // DisplayCutout exists only from API 28, so older releases always report no notch.
        if (Build.VERSION.SDK_INT < 28) return false;
        // Root insets are null before the decor view is attached, which also reads as no notch.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
