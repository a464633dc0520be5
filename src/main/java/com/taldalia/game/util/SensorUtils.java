package com.taldalia.game.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Keeps the latest gyroscope reading as "x,y,z"; "" when the device has no gyroscope. */
public class SensorUtils {
    public static String sensorData = "";

    public static void register(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyro == null) return;
        sm.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                sensorData = event.values[0] + "," + event.values[1] + "," + event.values[2];
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, gyro, SensorManager.SENSOR_DELAY_NORMAL);
    }
}
