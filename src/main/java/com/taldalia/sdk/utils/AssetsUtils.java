/*
 * Lazily created singleton that caches the channel config map read through SDKTools.
 */
package com.taldalia.sdk.utils;

import android.content.Context;

import com.taldalia.sdk.SDKTools;

import java.util.Map;

/**
 * Loads assets/taldalia_channel_config.properties once, at the app's start.
 */
public class AssetsUtils {
    private static final String CHANNEL_CONFIG = "taldalia_channel_config.properties";
    private static AssetsUtils instance;
    private Map<String, String> configs;

    public static synchronized AssetsUtils getInstance() {
        if (instance == null) {
            instance = new AssetsUtils();
        }
        return instance;
    }

    public synchronized Map<String, String> getFromAssets(Context context) {
        // A null or empty map counts as not loaded, so a failed or empty read is tried again on
        // the next call; synchronized keeps two threads from loading at once.
        if (configs == null || configs.isEmpty()) {
            configs = SDKTools.getAssetPropConfig(context, CHANNEL_CONFIG);
        }
        return configs;
    }
}
