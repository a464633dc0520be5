package com.sy.check.plugin.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

/**
 * The device fields the init request sends with the app key.
 */
public class DeviceInfo {
    public static DeviceInfo instance;

    public static HashMap<String, String> collectDeviceInfo(Context context, String appKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("deviceId", deviceId(context));
        params.put("packageName", context.getPackageName());
        params.put("brand", String.valueOf(Build.BRAND));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        params.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /** The Android id; "" when the device gives none. */
    static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
