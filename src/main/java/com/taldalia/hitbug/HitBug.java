package com.taldalia.hitbug;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import xcrash.SYMonitorCrash;
import xcrash.SYMonitorCrashCallBack;

public class HitBug {
    /**
     * 初始化
     */
    public static void init() {
        Utils.log("init");
        // Requires UnityPlayer.currentActivity to be set when called. The monitor is given the
        // Application rather than the Activity.
        SYMonitorCrash.getInstance().init(UnityPlayer.currentActivity.getApplication(), new SYMonitorCrashCallBack() {
            public void crashCallBack(String crashFile, String emergency, boolean isSuccess) {
                // Sends "1" or "0" to method OnMsg on the Unity object named "HitBug", so renaming
                // either breaks delivery. crashFile and emergency are not forwarded.
                UnityPlayer.UnitySendMessage("HitBug", "OnMsg", isSuccess ? "1" : "0");
            }

        });
    }

    /**
     * 自定义信息
     *
     * @param key
     * @param value
     */
    public static void sendCustomMsg(String key, String value, String name) {
        Utils.log("sendCustomMsg");
        // If building the JSON fails, nothing is sent and the exception is dropped.
        try {
            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("value", value);
            json.put("name", name);
            SYMonitorCrash.getInstance().setExpandJson(json.toString(), 2);
        } catch (JSONException e) {
        }
    }

    /**
     * 上报错误数据
     */
    public static void sendErrorMsg(String exception, String exceptionType, String exceptionMessage) {
        Utils.log("sendErrorMsg");
        SYMonitorCrash.getInstance().sendErrorMessage(UnityPlayer.currentActivity, exception, exceptionType, exceptionMessage);
    }

    /**
     * 上报错误数据
     */
    public static void sendErrorMsg(String exception, String exceptionType, String exceptionMessage, String error) {
        Utils.log("sendErrorMsg with type");
        // The extra error string is passed as a fifth argument to sendErrorMessage.
        SYMonitorCrash.getInstance().sendErrorMessage(UnityPlayer.currentActivity, exception, exceptionType, exceptionMessage, error);
    }

    /**
     * 设置用户账号ID
     */
    public static void setAccount(String account) {
        Utils.log("setAccount : " + account);
        SYMonitorCrash.getInstance().setAccountId(account);
    }

    /**
     * 设置上报域名
     */
    public static void setDomainName(String domain) {
        Utils.log("setDomainName : " + domain);
        SYMonitorCrash.getInstance().setDomainName(domain);
    }

    /**
     * 展示日志
     */
    public static void showLog() {
        Utils.showLog();
    }
}
