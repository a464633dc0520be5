/*
 * Reads the channel properties asset into a JSON object, either whole or keeping only keys whose
 * upper-cased name contains "AD", and returns its text. Read errors are printed, and the keys
 * gathered up to that point are still returned.
 */
package com.fendavel.tools.utils;

import android.content.Context;

import com.taldalia.sdk.SDKTools;

import org.json.JSONObject;

import java.util.Map;

/** The channel config (assets) as JSON, and its advertising part. */
public class ChannelADParameterRequestUtils {
    private static JSONObject read(Context context, String prefix) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : SDKTools.getAssetPropConfig(context, "taldalia_channel_config.properties").entrySet()) {
                // The test is a substring match, so both "ad_id" and "HEADER" pass the "AD"
                // filter.
                if (prefix == null || e.getKey().toUpperCase().contains(prefix)) json.put(e.getKey(), e.getValue());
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
