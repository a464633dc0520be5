/*
 * Singleton and static getters for device and app facts, mostly passed straight from Build, the
 * package manager or DeviceUtil. getDevStr prefers the server string that
 * AsynchronousOperationUtils saves under "dev_str". Until that string exists, it builds a local
 * MD5 from getAndroidID and Build fields, so its value changes once the server answers.
 */
package com.fendavel.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.utils.util.DeviceUtil;
import com.taldalia.crash.utils.MD5Utils;
import com.taldalia.sdk.utils.SharedPreferencesUtils;

/** System and app data. */
public class SyStemDataUtils {
    private static final SyStemDataUtils INSTANCE = new SyStemDataUtils();

    public static SyStemDataUtils getInstance() {
        return INSTANCE;
    }

    public String getAndroidID(Context context) {
        // A non-empty custom Android ID set in ApplicationInformationUtils takes precedence over
        // the system setting.
        if (ApplicationInformationUtils.customAndroidId != null && !ApplicationInformationUtils.customAndroidId.isEmpty()) {
            return ApplicationInformationUtils.customAndroidId;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null setting becomes "", so callers never get null here.
        return id == null ? "" : id;
    }

    /** The dev string the server gave (kept as "dev_str"); until then an MD5 of the Android ID with the hardware description. */
    public String getDevStr(Context context) {
        String server = (String) SharedPreferencesUtils.getParam(context, "dev_str", "");
        if (server != null && !server.isEmpty()) {
            return server;
        }
        try {
            // The parts are joined with no separator, so the hash changes if any of the Android
            // ID, brand, model, hardware or board changes.
            String source = getAndroidID(context) + Build.BRAND + Build.MODEL + Build.HARDWARE + Build.BOARD;
            return MD5Utils.hex("MD5", source.getBytes("UTF-8"));
        } catch (Exception e) {
            // If hashing fails, the raw Android ID is returned instead, which may be "".
            return getAndroidID(context);
        }
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public String getMac(Context context) {
        return DeviceUtil.getMac(context);
    }

    public String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getIMEI(Context context) {
        return DeviceUtil.getIMEI(context, 0);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** Seconds since 1970. */
    public static long getCurrentTime(Context context) {
        return System.currentTimeMillis() / 1000;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName and a failed lookup both give "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
