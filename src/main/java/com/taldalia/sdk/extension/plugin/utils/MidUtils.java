package com.taldalia.sdk.extension.plugin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.taldalia.sdk.TaldaLiaSDK;

public class MidUtils {
    private static MidUtils instance;

    public static synchronized MidUtils getInstance() {
        if (instance == null) {
            instance = new MidUtils();
        }
        return instance;
    }

    /** Whether the host activity is in portrait. */
    public boolean isScreenPortrait() {
        Context context = TaldaLiaSDK.getInstance().getContext();
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
