package com.taldalia.sdk.extension.plugin;

import android.content.Context;

import com.fendavel.tools.ApplicationInformationUtils;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;

/**
 * The SDK's extension plugins: the privacy popup and the device info.
 */
public class TaldaLiaPlugins {
    private static TaldaLiaPlugins instance;

    public static synchronized TaldaLiaPlugins getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPlugins();
        }
        return instance;
    }

    public void onAppAttach(Context base) {
        PrivacyActivity.onAppAttach(base);
        ApplicationInformationUtils.getInstance().onAppAttach(base);
    }

    /** True when an extension plugin has handled the code; none handles one here. */
    public boolean handleExtendedFunction(Context context, int code, String msg) {
        return false;
    }
}
