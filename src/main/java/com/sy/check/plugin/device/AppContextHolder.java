package com.sy.check.plugin.device;

import android.content.Context;

import com.sy.check.plugin.broadcast.BatteryBroadcastReceiver;

/**
 * The context the detection part runs with, and the battery receiver registered on it.
 */
public class AppContextHolder {
    public static Context context;
    public static BatteryBroadcastReceiver batteryReceiver;

    public static Context getContext() {
        return context;
    }
}
