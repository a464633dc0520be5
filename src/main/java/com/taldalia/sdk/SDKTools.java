package com.taldalia.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SDK's files in assets.
 */
public class SDKTools {

    /** The file's text, or null when it can't be read. */
    public static String getAssetConfigs(Context context, String file) {
        try (InputStream in = context.getAssets().open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The properties file's keys and values; empty when it can't be read. */
    public static Map<String, String> getAssetPropConfig(Context context, String file) {
        Map<String, String> configs = new HashMap<>();
        try (InputStream in = context.getAssets().open(file)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String key : properties.stringPropertyNames()) {
                configs.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs;
    }
}
