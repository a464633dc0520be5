/*
 * Notch adapter for one Nubia model. Support is decided by matching the device model string. The
 * notch counts as hidden when the real screen and the screenshot differ in height by the status
 * bar height. The notch height is taken to be the status bar height.
 */
package com.fendavel.tools.utils.notch;

import android.graphics.Point;
import android.os.Build;

public class NubiaAdapter extends DeviceAdapter {

    @Override
    public boolean isSupportNotch() {
        return Build.MODEL.contains("NX606J");
    }

    @Override
    public boolean isHideNotch() {
        Point screenSize = DeviceUtility.getScreenSize();
        Point shotSize = DeviceUtility.getScreenShotSize();

        int nRealHeight, nShotHeight;

        // The longer side is used as the height, so the check works in either orientation; for
        // example, 1080x2280 gives 2280.
        if (screenSize.x > screenSize.y)
            nRealHeight = screenSize.x;
        else
            nRealHeight = screenSize.y;

        if (shotSize.x > shotSize.y)
            nShotHeight = shotSize.x;
        else
            nShotHeight = shotSize.y;

        int nStatusBarHeight = DeviceUtility.getStatusBarHeight();
        int nNavigationBarHeight = nRealHeight - nShotHeight;

        // The notch counts as hidden when the screenshot is shorter than the real screen by the status bar height (±1 px)
        if (nNavigationBarHeight == nStatusBarHeight || nNavigationBarHeight == nStatusBarHeight + 1
            || nNavigationBarHeight == nStatusBarHeight - 1) {
            return true;
        }

        return false;
    }

    @Override
    public int getNotchHeigth() {
        // Unsupported models report 0 instead of the status bar height.
        return isSupportNotch() == false ? 0 : DeviceUtility.getStatusBarHeight();
    }

}
