package com.taldalia.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import xcrash.report.DeviceInfo;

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

    /** The properties file's keys and values, trimmed; empty when it can't be read. */
    public static Map<String, String> getAssetPropConfig(Context context, String file) {
        Map<String, String> configs = DeviceInfo.loadAssetProperties(context, file);
        return configs == null ? new HashMap<String, String>() : configs;
    }
}
