package com.sy.check.plugin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level (percent, -1 until known) and charging state for the reports.
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {
    public static volatile int level = -1;
    public static volatile boolean charging;

    @Override
    public void onReceive(Context context, Intent intent) {
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (raw >= 0 && scale > 0) {
            level = raw * 100 / scale;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
