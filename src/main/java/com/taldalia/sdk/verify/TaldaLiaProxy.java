package com.taldalia.sdk.verify;

import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.MonitorLog;
import com.taldalia.sdk.log.TaldaLiaLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK server's calls (blocking: call them off the main thread). The server is the setting
 * TALDALIA_SERVER_URL; a failed call is reported through MonitorLog.
 */
public class TaldaLiaProxy {
    private static final String URL_AUTH = "/user/verifyAccount";
    private static final String URL_ORDER = "/pay/getOrderID";
    private static final String URL_PAY_SIGN = "/pay/getSign";
    private static final String URL_PRIVACY = "/sdk/privacy";
    private static final String URL_MONITOR = "/sdk/monitor";
    private static final String URL_DEVICE_ACTIVE = "/data/deviceActive";
    private static final String URL_USER_ENTRY = "/data/userEntry";
    private static final String URL_FUNNEL_EVENT = "/data/funnelEvent";

    /** The server's token for the channel's login data; null when the call failed. */
    public static UToken auth(String loginData) {
        Map<String, String> params = commonParams();
        params.put("extension", loginData);
        String resp = post(URL_AUTH, params);
        try {
            return resp == null ? null : new UToken(new JSONObject(resp));
        } catch (Exception e) {
            TaldaLiaLog.e("auth answer error: " + e);
            return null;
        }
    }

    /** The server's order id for this purchase; null when the call failed. */
    public static String getOrderID(PayParams data) {
        Map<String, String> params = commonParams();
        UToken token = TaldaLiaSDK.getInstance().getUToken();
        params.put("userID", token == null ? "" : token.getSdkUserID());
        params.put("productID", data.getProductId());
        params.put("productName", data.getProductName());
        params.put("productDesc", data.getProductDesc());
        params.put("money", data.getPrice() + "");
        params.put("buyNum", data.getBuyNum() + "");
        params.put("coinNum", data.getCoinNum() + "");
        params.put("roleID", data.getRoleId());
        params.put("roleName", data.getRoleName());
        params.put("roleLevel", data.getRoleLevel() + "");
        params.put("serverID", data.getServerId());
        params.put("serverName", data.getServerName());
        params.put("vip", data.getVip() + "");
        params.put("currency", data.getCurrency());
        params.put("notifyUrl", data.getPayNotifyUrl());
        params.put("extension", data.getExtData());
        String resp = post(URL_ORDER, params);
        try {
            return resp == null ? null : new JSONObject(resp).getString("orderID");
        } catch (Exception e) {
            TaldaLiaLog.e("order answer error: " + e);
            return null;
        }
    }

    /** The server's raw answer, or "" when the call failed. */
    public static String getPaySign(Map<String, String> signParams) {
        Map<String, String> params = commonParams();
        params.putAll(signParams);
        String resp = post(URL_PAY_SIGN, params);
        return resp == null ? "" : resp;
    }

    /** The privacy JSON (version, user_agreement, privacy_agreement, agreement_content); null on failure. */
    public static String getPrivacy() {
        return post(URL_PRIVACY, commonParams());
    }

    /** The server's answer, or "" when the report failed. */
    public static String monitorReport(int level, String message, String stack, String timestamp, String dataTime) {
        Map<String, String> params = commonParams();
        params.put("level", level + "");
        params.put("message", message);
        params.put("stack", stack);
        params.put("timestamp", timestamp);
        params.put("dataTime", dataTime);
        String resp = post(URL_MONITOR, params);
        return resp == null ? "" : resp;
    }

    /** The device's activation; the server's answer, or "" when the report failed. */
    public static String deviceActive(String packageName, String deviceId) {
        Map<String, String> params = commonParams();
        params.put("packageName", packageName);
        params.put("deviceId", deviceId);
        return report(URL_DEVICE_ACTIVE, params);
    }

    /** A user-entry step; the server's answer, or "" when the report failed. */
    public static String userEntry(int step) {
        Map<String, String> params = commonParams();
        params.put("step", step + "");
        return report(URL_USER_ENTRY, params);
    }

    /** A funnel event's JSON; the server's answer, or "" when the report failed. */
    public static String funnelEvent(String event) {
        Map<String, String> params = commonParams();
        params.put("event", event);
        return report(URL_FUNNEL_EVENT, params);
    }

    private static String report(String path, Map<String, String> params) {
        String resp = post(path, params);
        return resp == null ? "" : resp;
    }

    private static Map<String, String> commonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appID", TaldaLiaSDK.getInstance().getAppID() + "");
        params.put("channelID", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        params.put("subChannelID", TaldaLiaSDK.getInstance().getSubChannelId() + "");
        return params;
    }

    /** A form post; the body of a 200 answer, else null. */
    private static String post(String path, Map<String, String> params) {
        String url = TaldaLiaSDK.getInstance().getTaldaLiaServerURL() + path;
        StringBuilder form = new StringBuilder();
        String error;
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            String body = read(status == 200 ? conn.getInputStream() : conn.getErrorStream());
            conn.disconnect();
            TaldaLiaLog.d("post " + url + " -> " + status + " " + body);
            if (status == 200) {
                return body;
            }
            error = "HTTP " + status + " " + body;
        } catch (Exception e) {
            error = e.toString();
        }
        TaldaLiaLog.e("post " + url + " failed: " + error);
        if (!URL_MONITOR.equals(path)) {
            MonitorLog.saveHttpException(url, form.toString(), error);
        }
        return null;
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
