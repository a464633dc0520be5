/*
 * Loads the performance server base URL from an asset properties file into a public field. When
 * the key is missing, the field falls back to an empty string.
 */
package com.sy.perfermence.utils;

import com.sy.perfermence.PerformanceDataManager;
import com.taldalia.sdk.SDKTools;

/**
 * The performance server's settings, read from the app's channel config in assets.
 */
public class ConfigManager {

    public static volatile ConfigManager instance;

    private static final String CONFIG_FILE = "taldalia_channel_config.properties";

    /** Base URL of the performance server (key PERFORMANCE_SERVER_URL). */
    public String serverUrl = "";

    public void load() {
        // Reads through the context held by PerformanceDataManager, so load must run after that
        // context is available.
        String url = SDKTools.getAssetPropConfig(PerformanceDataManager.getInstance().getContext(), CONFIG_FILE)
            .get("PERFORMANCE_SERVER_URL");
        serverUrl = url == null ? "" : url;
    }
}
