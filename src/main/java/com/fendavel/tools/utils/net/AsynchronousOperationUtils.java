package com.fendavel.tools.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendavel.tools.deviceStr.HttpMap;
import com.fendavel.tools.deviceStr.IDevStrListener;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.utils.SharedPreferencesUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(TaldaLiaSDK.getInstance().getTaldaLiaServerURL() + "/device/devStr").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(body.toString().getBytes("UTF-8"));
                    }
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    devStr = json.optJSONObject("data") == null ? null : json.optJSONObject("data").optString("dev_str", null);
                    if (json.optInt("code", -1) != 0 || devStr == null || devStr.isEmpty()) {
                        error = json.optString("msg", "dev_str request failed");
                        devStr = null;
                    } else {
                        SharedPreferencesUtils.setParam(context, "dev_str", devStr);
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final String result = devStr, msg = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (result != null) listener.onSuccess(result);
                        else listener.onFailed(msg);
                    }
                });
            }
        }).start();
    }
}
