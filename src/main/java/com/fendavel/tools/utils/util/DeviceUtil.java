/*
 * Static readers of device facts: Build fields, the wlan0 MAC, the permission-checked IMEI, SIM
 * operator and country, Bluetooth address, CPU data from /proc and /sys, time zone, storage,
 * display and memory. Most methods catch failures and return "", while getSDCardMemory returns two
 * nulls instead. getCurrenArea falls back to the locale's country when the SIM reports none.
 */
package com.fendavel.tools.utils.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

import xcrash.utils.SystemMemory;

/** Device facts, read from the platform; "" where a value can't be read. */
public class DeviceUtil {
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Only the interface named wlan0 is used; its bytes become upper-case hex pairs joined by
     * colons, e.g. bytes 0x0A and 0xFF give "0A:FF".
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equals(nif.getName()) || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                // A negative byte such as -1 prints as FF, because the formatter treats bytes as
                // unsigned for %X.
                for (byte b : mac) sb.append(String.format("%02X:", b));
                // Drops the trailing colon.
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception ignored) {
            // no interface to read
        }
        return "";
    }

    private static boolean canReadPhone(Context context) {
        // Checks the permission for the caller or this app, so the IMEI is requested only when
        // READ_PHONE_STATE is granted.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getIMEI(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // slot picks the SIM slot; any exception from the lookup becomes "".
            String imei = canReadPhone(context) && tm != null ? tm.getImei(slot) : null;
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperatorName();
        return op == null ? "" : op;
    }

    public static String getDeviceSerial() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public static String getBluetoothAddress() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth hardware gives "".
            return adapter == null ? "" : adapter.getAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Reads file line by line. With a null prefix it returns the first line; otherwise it returns
     * the text after the first colon of the first line that starts with prefix, e.g. "Hardware\t:
     * abc" gives "abc". An unreadable file or no match gives "".
     */
    private static String firstLine(String file, String prefix) {
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (prefix == null) return line.trim();
                if (line.startsWith(prefix)) return line.substring(line.indexOf(':') + 1).trim();
            }
        } catch (Exception ignored) {
            // not readable here
        }
        return "";
    }

    public static String getCpuName() {
        String name = firstLine("/proc/cpuinfo", "Hardware");
        // Falls back to the "model name" line when no "Hardware" line is found.
        return name.isEmpty() ? firstLine("/proc/cpuinfo", "model name") : name;
    }

    public static String getCurCpuFreq() {
        // The first line of that file, which holds cpu0's current frequency in kHz as the kernel
        // reports it.
        return firstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", null);
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** {total, available} of the external storage, in bytes. */
    public static String[] getSDCardMemory() {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return new String[]{String.valueOf(fs.getTotalBytes()), String.valueOf(fs.getAvailableBytes())};
        } catch (Exception e) {
            // On failure both entries are null rather than "".
            return new String[]{null, null};
        }
    }

    public static String getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bars, giving for example "1080*2340".
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getTotalMemory(Context context) {
        return String.valueOf(SystemMemory.getTotalMemory(context));
    }

    /** Milliseconds since the device started. */
    public static String getTimes() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    public static String getCurrenArea(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // The SIM's country ISO is preferred; with no SIM or an empty value, the first locale's
        // country is used. Note that a SIM value such as "cn" stays lower case, while the locale
        // gives "CN".
        return iso == null || iso.isEmpty() ? context.getResources().getConfiguration().getLocales().get(0).getCountry() : iso;
    }
}
