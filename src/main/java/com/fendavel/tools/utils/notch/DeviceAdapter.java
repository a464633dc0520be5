/*
 * Base notch rules that report no notch support, no hiding and a height of 0. Create returns a
 * NubiaAdapter when the manufacturer is "nubia" in any case, and this base class otherwise.
 */
package com.fendavel.tools.utils.notch;

import android.os.Build;

/** A maker's notch rules; Create picks the adapter of this device. */
public class DeviceAdapter {
    public static DeviceAdapter Create() {
        return "nubia".equalsIgnoreCase(Build.MANUFACTURER) ? new NubiaAdapter() : new DeviceAdapter();
    }

    public boolean isSupportNotch() {
        return false;
    }

    public boolean isHideNotch() {
        return false;
    }

    public int getNotchHeigth() {
        return 0;
    }
}
