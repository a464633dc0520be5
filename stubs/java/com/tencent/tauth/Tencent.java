// Stand-in for the QQ open SDK's entry class (com.tencent.tauth, not served here; QQ itself is not
// on this machine). A share is checked and answered at once on the UI thread, as if QQ had
// taken it: onComplete with what it was given, onError when the app id is empty or an image
// share names no readable local file.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

public class Tencent {
    private final String appId;
    private boolean permissionGranted;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * This stub ignores the context and the authorities string, while the QQ SDK keeps the context
     * and uses the authorities to name the app's FileProvider when it hands local files to QQ.
     */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, "shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, "shareToQzone", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, "publishToQzone", params, listener);
    }

    /** Answers are given at once, so no activity result is ever pending here. */
    public boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void answer(Activity activity, final String action, final Bundle params, final IUiListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String local = params.getString("imageLocalUrl");
                if (TextUtils.isEmpty(appId) || !permissionGranted) {
                    listener.onError(new UiError(-6, "appid or permission missing", action));
                } else if (params.containsKey("imageLocalUrl") && (local == null || !new File(local).isFile())) {
                    listener.onError(new UiError(-5, "image not found", local));
                } else {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("ret", 0);
                        response.put("action", action);
                        for (String key : params.keySet()) {
                            response.put(key, String.valueOf(params.get(key)));
                        }
                    } catch (Exception ignored) {
                        // keys are plain strings
                    }
                    listener.onComplete(response);
                }
            }
        });
    }
}
