package com.fendavel.tools.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The channel config (assets) as JSON, and its advertising part. */
public class ChannelADParameterRequestUtils {
    private static JSONObject read(Context context, String prefix) {
        JSONObject json = new JSONObject();
        try {
            Properties p = new Properties();
            p.load(new InputStreamReader(context.getAssets().open("taldalia_channel_config.properties"), StandardCharsets.UTF_8));
            for (String key : p.stringPropertyNames()) {
                if (prefix == null || key.toUpperCase().contains(prefix)) json.put(key, p.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getAssetsProperties(Context context) {
        return read(context, null).toString();
    }

    public static String getChannelADInfo(Context context) {
        return read(context, "AD").toString();
    }
}
