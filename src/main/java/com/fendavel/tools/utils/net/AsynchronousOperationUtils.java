/*
 * Runs the dev-string request on a new thread. It builds the parameters through HttpMap, posts
 * them to the SDK server's /device/devStr path with a 10-second timeout, and parses the JSON
 * answer. A code of 0 with a non-empty data.dev_str is stored under "dev_str", which
 * SyStemDataUtils.getDevStr then prefers. The listener is called back on the main thread with
 * either the string or an error message.
 */
package com.fendavel.tools.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendavel.tools.deviceStr.HttpMap;
import com.fendavel.tools.deviceStr.IDevStrListener;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.utils.SharedPreferencesUtils;

import org.json.JSONObject;

import java.util.Map;

/** Requests the server dev string off the main thread and keeps it where HttpMap reads it ("dev_str"). */
public class AsynchronousOperationUtils {
    public static void getDevStr(final Context context, final IDevStrListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String devStr = null;
                String error = null;
                try {
                    Map<String, String> params = HttpMap.getInstance().createHashMap(null, context);
                    JSONObject json = new JSONObject(HttpAnswer.fetch(TaldaLiaSDK.getInstance().getTaldaLiaServerURL() + "/device/devStr", params, 10000).body);
                    devStr = json.optJSONObject("data") == null ? null : json.optJSONObject("data").optString("dev_str", null);
                    // Any other code, a missing data object or an empty string counts as failure,
                    // reported with the server's msg or a default text.
                    if (json.optInt("code", -1) != 0 || devStr == null || devStr.isEmpty()) {
                        error = json.optString("msg", "dev_str request failed");
                        devStr = null;
                    } else {
                        SharedPreferencesUtils.setParam(context, "dev_str", devStr);
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                // Copied into final locals so that the main-thread runnable can read them.
                final String result = devStr, msg = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; a successful string has already been stored
                        // by this point.
                        if (listener == null) return;
                        if (result != null) listener.onSuccess(result);
                        else listener.onFailed(msg);
                    }
                });
            }
        }).start();
    }
}
