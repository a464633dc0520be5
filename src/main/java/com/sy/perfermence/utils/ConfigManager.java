package com.sy.perfermence.utils;

import com.sy.perfermence.PerformanceDataManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The performance server's settings, read from the app's channel config in assets.
 */
public class ConfigManager {

    public static volatile ConfigManager instance;

    private static final String CONFIG_FILE = "taldalia_channel_config.properties";

    /** Base URL of the performance server (key PERFORMANCE_SERVER_URL). */
    public String serverUrl = "";

    public void load() {
        Properties properties = new Properties();
        try (InputStream in = PerformanceDataManager.getInstance().getContext().getAssets().open(CONFIG_FILE)) {
            properties.load(new InputStreamReader(in, "UTF-8"));
            serverUrl = properties.getProperty("PERFORMANCE_SERVER_URL", "");
        } catch (Exception e) {
            Logger.log("ConfigManager", "load", e.toString());
        }
    }
}
