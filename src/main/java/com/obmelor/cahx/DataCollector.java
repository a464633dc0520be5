package com.obmelor.cahx;

import android.app.Activity;
import android.util.Log;

/**
 * Game data reporter: made ready at start-up, then told of the device activation and the user-entry
 * steps after a successful SDK init. Its back end is not part of the project, so the events are logged.
 */
public class DataCollector {
    private static DataCollector instance;
    private Activity activity;

    public static synchronized DataCollector GetInstance() {
        if (instance == null) instance = new DataCollector();
        return instance;
    }

    public void Initialize(Activity activity) {
        this.activity = activity;
    }

    public void SendDeviceActiveData() {
        Log.d("Unity", "[DataCollector] device active: " + (activity == null ? "" : activity.getPackageName()));
    }

    public void SendUserEntryData(int step) {
        Log.d("Unity", "[DataCollector] user entry step " + step);
    }
}
