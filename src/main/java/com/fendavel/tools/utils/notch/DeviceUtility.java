/*
 * Static screen measures: the status bar height from the system resources, and two screen sizes
 * read through the SDK's context. The SDK must therefore hold a context before either size method
 * runs.
 */
package com.fendavel.tools.utils.notch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taldalia.sdk.TaldaLiaSDK;

/** Screen measures of this device. */
public class DeviceUtility {
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // A missing dimen gives an id of 0 and so a height of 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The whole screen. */
    public static Point getScreenSize() {
        Point p = new Point();
        WindowManager wm = (WindowManager) TaldaLiaSDK.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes the system bar areas, unlike the display metrics used below.
        wm.getDefaultDisplay().getRealSize(p);
        return p;
    }

    /** The area a screenshot covers: the screen less the system bars. */
    public static Point getScreenShotSize() {
        DisplayMetrics dm = TaldaLiaSDK.getInstance().getContext().getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
