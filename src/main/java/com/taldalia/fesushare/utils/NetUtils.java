/*
 * Sends the share feature's two requests, the config fetch and the intent or click report, each on
 * a new background thread. Both build a form in insertion order and post it, with a ten-second
 * timeout, to the SDK server's base URL plus a fixed path through the private post helper.
 * initShareConfig parses the JSON answer into ShareConfigData and hands the outcome back on the
 * main thread. The report is fire-and-forget and only logs the answer.
 */
package com.taldalia.fesushare.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendavel.tools.utils.net.HttpAnswer;
import com.taldalia.fesushare.base.ShareConfigData;
import com.taldalia.fesushare.base.ShareUploadData;
import com.taldalia.fesushare.listener.NetWorkListener;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The share SDK's calls to the SDK server (TaldaLiaSDK's server URL): form posts on a background
 * thread. Answers are JSON {code, msg, data}; code 0 is success.
 */
public class NetUtils {
    static final String SHARE_CONFIG = "/api/share/config";
    static final String SHARE_REPORT = "/api/share/report";

    /** Fetches the share config for this game and package; the listener is called on the main thread. */
    public static void initShareConfig(final Context context, final NetWorkListener listener) {
        final Map<String, String> params = new LinkedHashMap<>();
        // These values are read on the calling thread before the worker starts, so they reflect
        // the SDK state at call time.
        params.put("developAppId", TaldaLiaSDK.getInstance().getChannelInfo().getString("EFFECT_PROJECT_ID"));
        // Appending "" turns whatever the SDK returns for the ids into form strings.
        params.put("channelId", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        params.put("subChannelId", TaldaLiaSDK.getInstance().getSubChannelId() + "");
        params.put("packageName", context.getPackageName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 remains the code when the request or parsing throws, or when the answer
                // carries no code key.
                int code = -1;
                String msg;
                ShareConfigData data = null;
                try {
                    JSONObject json = new JSONObject(post(SHARE_CONFIG, params));
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                    JSONObject d = json.optJSONObject("data");
                    // Data is built only for code 0 together with a data object; code 0 without
                    // data, or code 5 with data, both end in onFailed.
                    if (code == 0 && d != null) {
                        data = new ShareConfigData();
                        data.setStatus(d.optInt("status"));
                        data.setWxStatus(d.optBoolean("wxStatus"));
                        data.setQqStatus(d.optBoolean("qqStatus"));
                        data.setPackageName(d.optString("packageName"));
                        data.setQrcode(d.optString("qrcode"));
                    }
                } catch (Exception e) {
                    // Exceptions can come only from the request or the JSON parse, before code is
                    // read, so this path always reports -1 with the exception text.
                    msg = e.toString();
                }
                TaldaLiaLog.d("initShareConfig: code=" + code + ", msg=" + msg + ", data=" + data);
                // Copied into finals because the anonymous Runnable may capture only effectively
                // final locals, and these were reassigned.
                final int fCode = code;
                final String fMsg = msg;
                final ShareConfigData fData = data;
                // Posting to the main looper lets listeners touch the UI, and exactly one of
                // onSuccess or onFailed runs per request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (fData != null) {
                            listener.onSuccess(fCode, fData);
                        } else {
                            listener.onFailed(fCode, fMsg);
                        }
                    }
                });
            }
        }).start();
    }

    /** Sends a share intent report (popup opened) or click report (shareSourceType set). */
    public static void shareIntentionReport(Context context, ShareUploadData data) {
        // Built on the calling thread, so later changes to data cannot alter a report that is
        // already in flight.
        final Map<String, String> params = new LinkedHashMap<>();
        // The key is left out, rather than sent empty, when no source type is set.
        if (data.getShareSourceType() != null) {
            params.put("shareSourceType", data.getShareSourceType());
        }
        params.put("developAppId", data.getDevelopAppId());
        params.put("channelId", data.getChannelId());
        params.put("subChannelId", data.getSubChannelId());
        params.put("gameSystem", data.getGameSystem());
        params.put("accountId", data.getAccountId());
        params.put("roleId", data.getRoleId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw answer is only logged; its code is not checked and no caller is
                    // notified.
                    TaldaLiaLog.d("shareIntentionReport: " + post(SHARE_REPORT, params));
                } catch (Exception e) {
                    TaldaLiaLog.e("shareIntentionReport error: " + e);
                }
            }
        }).start();
    }

    private static String post(String path, Map<String, String> params) throws Exception {
        // Returns the body whatever the HTTP status, so initShareConfig judges the answer by its
        // JSON code alone.
        return HttpAnswer.fetch(TaldaLiaSDK.getInstance().getTaldaLiaServerURL() + path, params, 10000).body;
    }
}
