/*
 * Returns widthPixels and heightPixels from the display metrics of the context's resources, as a
 * two-element array with width first.
 */
package com.fendavel.tools.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen size in pixels: {width, height}. */
public class ScreenUtil {
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
