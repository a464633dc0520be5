/*
 * Logs messages under one fixed tag both to logcat and through LogUtils.writeLog, which keeps them
 * only while log collection is on. The TRACK_ constants are the tags that callers pass to track,
 * to mark steps of ad, login and payment flows. The level-named methods map onto the matching
 * LogUtils.LogLevel value.
 */
package com.taldalia.sdk.log;

import android.util.Log;

/**
 * 追踪日志
 */
public class TrackLog {
    private static final String TAG = "TaldaLiaTrackLog";

    /**
     * 用于追踪AD初始化
     */
    public static final String TRACK_AD_INIT = "ad_init";

    /**
     * 用于追踪AD激活
     */
    public static final String TRACK_AD_ACTIVE = "ad_active";

    /**
     * 用于追踪AD账户注册
     */
    public static final String TRACK_AD_REGISTER = "ad_register";

    /**
     * 用于追踪AD登录
     */
    public static final String TRACK_AD_LOGIN = "ad_login";

    /**
     * 用于追踪AD付费
     */
    public static final String TRACK_AD_PAY = "ad_pay";

    /**
     * 用于追踪SDK账户注册
     */
    public static final String TRACK_REGISTER_SDK = "login_sdk_register";

    /**
     * 用于追踪SDK账户体系登陆调用
     */
    public static final String TRACK_LOGIN_INVOKE = "login_invoke";

    /**
     * 用于追踪SDK账户登陆成功
     */
    public static final String TRACK_LOGIN_SDK_SUCCESS = "login_sdk_success";

    /**
     * 用于追踪SDK账户登陆失败
     */
    public static final String TRACK_LOGIN_SDK_FAIL = "login_sdk_fail";

    /**
     * 用于追踪RH账户登陆成功
     */
    public static final String TRACK_LOGIN_RH_SUCCESS = "login_rh_success";

    /**
     * 用于追踪RH账户登陆失败
     */
    public static final String TRACK_LOGIN_RH_FAIL = "login_rh_fail";


    /**
     * 用于追踪SDK支付调用
     */
    public static final String TRACK_PAY_INVOKE = "pay_invoke";

    /**
     * 用于追踪SDK支付成功
     */
    public static final String TRACK_PAY_SDK_SUCCESS = "pay_sdk_success";


    /**
     * 用于追踪SDK支付失败
     */
    public static final String TRACK_PAY_SDK_FAIL = "pay_sdk_fail";

    /**
     * 用于追踪RH下单成功
     */
    public static final String TRACK_PAY_RH_ORDER_SUCCESS = "pay_rh_order_success";

    /**
     * 用于追踪RH下单失败
     */
    public static final String TRACK_PAY_RH_ORDER_FAIL = "pay_rh_order_fail";


    public TrackLog() {

    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Debug, TAG, msg);
    }

    public static void i(String msg) {
        // Sent to logcat at debug level, but recorded with the Info level.
        Log.d(TAG, msg);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Info, TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Warn, TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Error, TAG, msg);
    }


    /**
     * Prefixes the text with the track tag in brackets: track("ad_init", "ok") records "[ad_init]
     * ok" at Debug level.
     */
    public static void track(String trackTag, String msg) {
        String msgText = String.format("[%s] %s", trackTag, msg);
        Log.d(TAG, msgText);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Debug, TAG, msgText);
    }




}
