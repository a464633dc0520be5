// Stand-in for vivo push (not to be had here): only what the game calls. Turning push on gives a
// registration id made from the device and the package; before initialize it answers 101.
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.util.VivoPushException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private boolean initialized;
    private String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() throws VivoPushException {
        if (context == null) {
            throw new VivoPushException("no context");
        }
        initialized = true;
    }

    public void turnOnPush(final IPushActionListener listener) {
        final int state;
        if (initialized) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            regId = UUID.nameUUIDFromBytes((device + Build.FINGERPRINT + context.getPackageName())
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            state = 0;
        } else {
            state = 101;
        }
        System.out.println("[vivo] push on -> " + state);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state);
            }
        });
    }

    public String getRegId() {
        return regId;
    }
}
