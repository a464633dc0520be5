package com.taldalia.fesushare.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taldalia.fesushare.base.ShareConfigData;
import com.taldalia.fesushare.base.ShareUploadData;
import com.taldalia.fesushare.listener.NetWorkListener;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
        params.put("developAppId", TaldaLiaSDK.getInstance().getChannelInfo().getString("EFFECT_PROJECT_ID"));
        params.put("channelId", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        params.put("subChannelId", TaldaLiaSDK.getInstance().getSubChannelId() + "");
        params.put("packageName", context.getPackageName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg;
                ShareConfigData data = null;
                try {
                    JSONObject json = new JSONObject(post(SHARE_CONFIG, params));
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                    JSONObject d = json.optJSONObject("data");
                    if (code == 0 && d != null) {
                        data = new ShareConfigData();
                        data.setStatus(d.optInt("status"));
                        data.setWxStatus(d.optBoolean("wxStatus"));
                        data.setQqStatus(d.optBoolean("qqStatus"));
                        data.setPackageName(d.optString("packageName"));
                        data.setQrcode(d.optString("qrcode"));
                    }
                } catch (Exception e) {
                    msg = e.toString();
                }
                TaldaLiaLog.d("initShareConfig: code=" + code + ", msg=" + msg + ", data=" + data);
                final int fCode = code;
                final String fMsg = msg;
                final ShareConfigData fData = data;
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
        final Map<String, String> params = new LinkedHashMap<>();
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
                    TaldaLiaLog.d("shareIntentionReport: " + post(SHARE_REPORT, params));
                } catch (Exception e) {
                    TaldaLiaLog.e("shareIntentionReport error: " + e);
                }
            }
        }).start();
    }

    private static String post(String path, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            String value = e.getValue() == null ? "" : e.getValue();
            form.append(e.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(TaldaLiaSDK.getInstance().getTaldaLiaServerURL() + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
