/*
 * Blocking HTTP client for the SDK server. Each public call builds a form from the common app and
 * channel ids plus its own fields, and posts it to the server base URL plus a fixed path. All
 * traffic goes through post, which returns the body only for status 200 and otherwise logs and
 * returns null. auth and getOrderID parse that body, the report calls turn null into an empty
 * string, and getPrivacy passes it through unchanged.
 */
package com.taldalia.sdk.verify;

import com.fendavel.tools.utils.net.HttpAnswer;
import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.MonitorLog;
import com.taldalia.sdk.log.TaldaLiaLog;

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
            // Any JSON body becomes a UToken, even one without a userID or token, so callers must
            // check isSuc; a body that is not JSON is logged and yields null.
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
        // With no token yet, the order goes out with an empty userID rather than failing.
        params.put("userID", token == null ? "" : token.getSdkUserID());
        params.put("productID", data.getProductId());
        params.put("productName", data.getProductName());
        params.put("productDesc", data.getProductDesc());
        // Numbers are turned into text by string concatenation.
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
            // A JSON answer without orderID makes getString throw; that is logged and yields null,
            // the same as a failed call.
            return resp == null ? null : new JSONObject(resp).getString("orderID");
        } catch (Exception e) {
            TaldaLiaLog.e("order answer error: " + e);
            return null;
        }
    }

    /** The server's raw answer, or "" when the call failed. */
    public static String getPaySign(Map<String, String> signParams) {
        Map<String, String> params = commonParams();
        // Added after the common fields, so a caller key such as appID replaces the common value.
        params.putAll(signParams);
        return report(URL_PAY_SIGN, params);
    }

    /** The privacy JSON (version, user_agreement, privacy_agreement, agreement_content); null on failure. */
    public static String getPrivacy() {
        // Unlike the report calls, a failure here gives null rather than an empty string.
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
        return report(URL_MONITOR, params);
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

    /** The server's answer, or "" when the call failed. */
    private static String report(String path, Map<String, String> params) {
        // Folds every failure, whether a non-200 answer or an exception, into an empty string, so
        // callers need no null check.
        String resp = post(path, params);
        return resp == null ? "" : resp;
    }

    private static Map<String, String> commonParams() {
        // The map iterates in insertion order, so the common fields always come first, ahead of
        // the fields each call adds.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appID", TaldaLiaSDK.getInstance().getAppID() + "");
        params.put("channelID", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        params.put("subChannelID", TaldaLiaSDK.getInstance().getSubChannelId() + "");
        return params;
    }

    /** A form post; the body of a 200 answer, else null. */
    private static String post(String path, Map<String, String> params) {
        // The base URL is read from the SDK on every call, so a change there takes effect on the
        // next request.
        String url = TaldaLiaSDK.getInstance().getTaldaLiaServerURL() + path;
        String error;
        try {
            HttpAnswer answer = HttpAnswer.fetch(url, params, 10000);
            TaldaLiaLog.d("post " + url + " -> " + answer.status + " " + answer.body);
            if (answer.status == 200) {
                return answer.body;
            }
            // A non-200 answer falls through to the same failure path as an exception, with the
            // status and body as the error text.
            error = "HTTP " + answer.status + " " + answer.body;
        } catch (Exception e) {
            error = e.toString();
        }
        TaldaLiaLog.e("post " + url + " failed: " + error);
        // Failures of the monitor path itself are not saved to MonitorLog, so a failing monitor
        // report does not record a new failure about itself.
        if (!URL_MONITOR.equals(path)) {
            MonitorLog.saveHttpException(url, HttpAnswer.form(params), error);
        }
        return null;
    }
}
