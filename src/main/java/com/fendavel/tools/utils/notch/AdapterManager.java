/*
 * Static helpers for notch handling: find the current Activity from one of two context sources,
 * test for API level 28 or higher, and get a DeviceAdapter.
 */
package com.fendavel.tools.utils.notch;

import android.app.Activity;
import android.os.Build;

import com.taldalia.sdk.TaldaLiaSDK;
import com.fendavel.tools.ApplicationInformationUtils;

public class AdapterManager {

    public static Activity getActivity() {
        Activity activity = null;
        if (TaldaLiaSDK.getInstance().getContext() == null) {
            try {
                // This runs only when the SDK context is null. If the cast throws, the catch reads
                // that same SDK context again, so the method returns null.
                activity = (Activity) ApplicationInformationUtils.getInstance().getContext();
            } catch (Exception e) {
                activity = TaldaLiaSDK.getInstance().getContext();
            }
        } else {
            activity = TaldaLiaSDK.getInstance().getContext();
        }
        
        return activity;
    }

    public static boolean isAndroidP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static DeviceAdapter getAdapter() {
        return DeviceAdapter.Create();
    }

}
