package com.obmelor.cahx;

import android.app.Activity;
import android.util.Log;

import com.fendavel.tools.ApplicationInformationUtils;
import com.sy.perfermence.utils.ThreadPool;
import com.taldalia.sdk.verify.TaldaLiaProxy;

import java.util.concurrent.ExecutorService;

/**
 * Game data reporter: made ready at start-up, then told of the device activation and the user-entry
 * steps after a successful SDK init; each is sent to the SDK server off the main thread.
 */
public class DataCollector {
    private static DataCollector instance;
    /** One sender, so the reports reach the server in the order they were made. */
    private final ExecutorService sender = ThreadPool.single("data-collector");
    private Activity activity;

    public static synchronized DataCollector GetInstance() {
        if (instance == null) instance = new DataCollector();
        return instance;
    }

    public void Initialize(Activity activity) {
        this.activity = activity;
    }

    public void SendDeviceActiveData() {
        final String packageName = activity == null ? "" : activity.getPackageName();
        final String deviceId = activity == null ? "" : ApplicationInformationUtils.getInstance().getAndroidId(activity);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "[DataCollector] device active: " + TaldaLiaProxy.deviceActive(packageName, deviceId));
            }
        });
    }

    public void SendUserEntryData(final int step) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("Unity", "[DataCollector] user entry step " + step + ": " + TaldaLiaProxy.userEntry(step));
            }
        });
    }
}
