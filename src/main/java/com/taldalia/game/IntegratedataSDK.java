/*
 * Lazily created singleton that accumulates extension parameters across calls and logs the merged
 * map.
 */
package com.taldalia.game;

import com.taldalia.sdk.log.TaldaLiaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the channel's extension params (e.g. vivo_channel_info) for the data reports.
 */
public class IntegratedataSDK {
    private static IntegratedataSDK instance;
    private final Map<String, String> extensionParams = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized IntegratedataSDK getInstance() {
        if (instance == null) {
            instance = new IntegratedataSDK();
        }
        return instance;
    }

    public synchronized void setExtensionParams(HashMap<String, String> params) {
        if (params != null) {
            // Merges rather than replaces: a repeated key takes the newest value, and a null map
            // only re-logs the current contents.
            extensionParams.putAll(params);
        }
        TaldaLiaLog.d("IntegratedataSDK extension params: " + extensionParams);
    }
}
