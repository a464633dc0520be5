/*
 * Read-only lookup over a key/value map that may be null.
 */
package xcrash.report;

import java.util.Map;

/**
 * The channel settings read from assets/taldalia_channel_config.properties; empty when the asset
 * could not be read (null messages).
 */
public class ChannelConfig {
    private final Map<String, String> messages;

    public ChannelConfig(Map<String, String> messages) {
        this.messages = messages;
    }

    public boolean containsKey(String key) {
        // A null map answers like an empty one: containsKey gives false and getValue gives null,
        // and neither throws.
        return messages != null && messages.containsKey(key);
    }

    public String getValue(String key) {
        return messages == null ? null : messages.get(key);
    }
}
