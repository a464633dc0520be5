/*
 * Collects app and device facts for crash reports. Most methods pass straight to DeviceInfo. The
 * foreground, ROM, network and meta-data string lookups add their own fallbacks, so they return
 * false or "" instead of null or an exception. All methods are static and hold no state.
 */
package xcrash.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.obmelor.util.SYUtil;

import xcrash.report.DeviceInfo;

/**
 * App and device facts for crash reports, mostly handed on from DeviceInfo. "XML" values are the
 * manifest's meta-data.
 */
public class CommonUtil {

    public static String geteffectProjectId(Context context) {
        return DeviceInfo.getEffectProjectId(context);
    }

    public static String getVersionName(Context context) {
        return DeviceInfo.getAppVersionName(context);
    }

    /**
     * Joins the two arrays through DeviceInfo.concatArrays; no null check happens here.
     */
    public static String[] splicing(String[] first, String[] second) {
        return DeviceInfo.concatArrays(first, second);
    }

    public static String changeLocatLevel(String level) {
        return DeviceInfo.toLogLevelName(level);
    }

    /**
     * Unlike getStringDataFromXML, this reads through DeviceInfo and adds no fallback of its own
     * for a missing key.
     */
    public static int getIntDataFromXML(Context context, String key) {
        return DeviceInfo.getMetaDataInt(context, key);
    }

    /** A meta-data value as text, "" when absent. */
    public static String getStringDataFromXML(Context context, String key) {
        String value = SYUtil.getStringData(context, key);
        return value == null ? "" : value;
    }

    /**
     * The key picks which channel value DeviceInfo returns; nothing is cached here.
     */
    public static String getAppointParams(Context context, String key) {
        return DeviceInfo.getChannelValue(context, key);
    }

    /** False also when the process state can't be read. */
    public static boolean isRunningForeground(Context context) {
        try {
            // Any exception DeviceInfo throws becomes false, so a failing check reads as
            // background.
            return DeviceInfo.isAppInForeground(context);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDisplayMetrics(Context context) {
        return DeviceInfo.getScreenResolution(context);
    }

    public static String getCurrenArea(Context context) {
        return DeviceInfo.getCountryCode(context);
    }

    /** The ROM's build display id. */
    public static String getRomInfo() {
        // Build.DISPLAY is a static field, so no context is needed; null becomes "".
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    /** The active network's type name (e.g. "WIFI", "MOBILE"), "" when offline. */
    public static String getNetworkTyp(Context context) {
        try {
            // Throws, and so yields "", when context is null or the service is missing. A network
            // that exists but is not connected also yields "".
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info == null || !info.isConnected() ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurrentTimeZone() {
        return DeviceInfo.getTimeZoneName();
    }

    public static String getAppName(Context context) {
        return DeviceInfo.getAppName(context);
    }

    public static String getCurrentProcessName() {
        return DeviceInfo.getProcessName();
    }

    public static String getSystemVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static String getSystemModel() {
        return DeviceInfo.getDeviceModel();
    }
}
