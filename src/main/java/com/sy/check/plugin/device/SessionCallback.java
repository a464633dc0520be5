package com.sy.check.plugin.device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sy.check.plugin.model.PluginConfig;

import org.json.JSONObject;

/**
 * Takes the init answer {"code":0,"data":{"secret":…,"config":{"requireStatus":…,"reportInterval":…}}}
 * into the state, then tells the stored SYCallback on the main thread whether init succeeded.
 */
public class SessionCallback {
    private final PluginState state;
    private final Context context;

    public SessionCallback(PluginState state, Context context) {
        this.state = state;
        this.context = context;
    }

    void onSuccess(String body) {
        try {
            JSONObject answer = new JSONObject(body);
            if (answer.optInt("code", -1) != 0) {
                throw new IllegalStateException("init refused: " + body);
            }
            JSONObject data = answer.getJSONObject("data");
            JSONObject settings = data.getJSONObject("config");
            PluginConfig config = new PluginConfig();
            config.requireStatus = settings.optBoolean("requireStatus", false);
            config.reportInterval = settings.optLong("reportInterval", 0L);
            state.secret = data.getString("secret");
            state.config = config;
            state.initialized = true;
        } catch (Exception e) {
            onFailure(e);
            return;
        }
        deliver(true);
    }

    void onFailure(Exception e) {
        Log.w("SessionCallback", "init failed: " + e);
        deliver(false);
    }

    private void deliver(final boolean successful) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state.callback != null) {
                    state.callback.result(successful);
                }
            }
        });
    }
}
