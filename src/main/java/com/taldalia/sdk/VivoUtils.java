package com.taldalia.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.taldalia.sdk.log.TaldaLiaLog;

/**
 * Reads what vivo put into the launch intent (data uri and extras).
 */
public class VivoUtils {
    public static String getIntentData(Intent intent) {
        if (intent == null) {
            return "";
        }
        StringBuilder data = new StringBuilder();
        if (intent.getData() != null) {
            data.append(intent.getData().toString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                data.append(data.length() == 0 ? "" : "&").append(key).append('=').append(extras.get(key));
            }
        }
        TaldaLiaLog.d("vivo intent data: " + data);
        return data.toString();
    }
}
