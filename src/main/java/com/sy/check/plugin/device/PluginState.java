package com.sy.check.plugin.device;

import com.sy.check.plugin.callback.SYCallback;
import com.sy.check.plugin.model.PluginConfig;

import java.util.Timer;

/**
 * Process-wide plugin state: filled by the init answer (SessionCallback), read by the reports.
 */
public class PluginState {
    private static PluginState instance;

    public volatile boolean initialized;
    public SYCallback callback;
    public volatile String secret;
    public volatile PluginConfig config;
    /** Seconds between reports, taken from the config. */
    public long reportInterval;
    public Timer timer;
    public volatile String extraInfo;

    public static synchronized PluginState getInstance() {
        if (instance == null) {
            instance = new PluginState();
        }
        return instance;
    }
}
