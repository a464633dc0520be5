/*
 * Static readers of battery level, locale country, boot time, input methods, screen brightness and
 * the connected Wi-Fi name, each taken straight from a platform service or setting.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/** Device values the device request sends. */
public class DevStrUtil {
    public static int batteryLevel(Context context) {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return 0;
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The level is scaled to a percentage, e.g. level 45 of scale 50 gives 90; a scale of 0
        // gives 0 instead of dividing by zero.
        return scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
    }

    public static String getAddress(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry();
    }

    /** When the device started, in ms since 1970. */
    public static String getSystemStartupTime() {
        // Subtracting the time since boot from the wall clock gives the boot moment, so the result
        // shifts if the clock is changed.
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    public static String getInputList(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        StringBuilder sb = new StringBuilder();
        if (imm != null) {
            for (InputMethodInfo info : imm.getInputMethodList()) {
                // Package names of the installed input methods, joined by commas, e.g. "a.b,c.d".
                if (sb.length() > 0) sb.append(',');
                sb.append(info.getPackageName());
            }
        }
        return sb.toString();
    }

    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public static int getMaxBrightness(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null ? 255 : pm.getMaximumScreenBrightnessSetting();
    }

    public static String getConnectWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // The SSID comes wrapped in quotes, which are stripped here; missing connection info gives
        // "".
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }
}
