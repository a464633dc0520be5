package com.taldalia.crash.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    public interface OnRequestCallBack {
        void onSuccess(String json);

        void onError(String errorMsg);
    }

    // 同步表单 POST（调用方已在后台线程），结果经回调返回
    public static void post(String url, Map<String, String> params, OnRequestCallBack callBack) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                in.close();
            }
            if (code == HttpURLConnection.HTTP_OK) {
                callBack.onSuccess(body.toString("UTF-8"));
            } else {
                callBack.onError("http " + code + ": " + body.toString("UTF-8"));
            }
        } catch (Exception e) {
            callBack.onError(e.toString());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
