package com.obmelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileReader;

import xcrash.utils.SystemMemory;

/** Device facts and small stored values for the game. */
public class SYUtil {
    private static final String PREFS = "sygame_prefs";

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /** A value from the app's manifest meta-data, or null. */
    public static String getStringData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null || ai.metaData.get(key) == null ? null : String.valueOf(ai.metaData.get(key));
        } catch (Exception e) {
            return null;
        }
    }

    public static String GetNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "NONE";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDevicdId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The first CPU's highest frequency in kHz, 0 when unreadable. */
    public static long getCPUMaxFreqKHz() {
        try (BufferedReader r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(r.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getHardWare() {
        return Build.HARDWARE;
    }

    /** Internal storage size in MB. */
    public static int getTotalInternalMemorySize() {
        return (int) (SystemMemory.getTotalInternalMemorySize() / 1048576);
    }

    /** Total RAM in bytes. */
    public static long getTotalMemory(Context context) {
        return SystemMemory.getTotalMemory(context);
    }

    public static String getStringPrefsValue(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setPrefs(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** True when every permission is granted. */
    public static boolean checkDangerousPermissions(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
