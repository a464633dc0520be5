package com.sy.check.plugin.device;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the params as a form to the url and hands the answer to the callback (none for a report).
 */
public class HttpPostTask implements Runnable {
    private final String url;
    private final HashMap<String, String> params;
    private final SessionCallback callback;

    public HttpPostTask(String url, HashMap<String, String> params, SessionCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + body.toString("UTF-8"));
            }
            if (callback != null) {
                callback.onSuccess(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            Log.w("HttpPostTask", url + " failed: " + e);
            if (callback != null) {
                callback.onFailure(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
