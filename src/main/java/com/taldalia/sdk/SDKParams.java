package com.taldalia.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel settings: the keys of assets/taldalia_channel_config.properties.
 */
public class SDKParams {
    private final Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs == null ? new HashMap<String, String>() : configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    /** Null when the key is absent. */
    public String getString(String key) {
        return configs.get(key);
    }

    /** The number under the key, or 0 when it is absent or not a number. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(configs.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return configs.toString();
    }
}
