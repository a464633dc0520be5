/*
 * Static SDK logger that echoes each message to Android logcat only while DEBUGModel is true, and
 * always passes it to the LogUtils singleton with the matching level and TAG.
 */
package com.taldalia.sdk.log;

import android.util.Log;

public class TaldaLiaLog {
    public static String TAG = "TaldaLiaSDK--";
    public static boolean DEBUGModel = true;

    public static void d(String msg) {
        if (DEBUGModel)
            Log.d(TAG, msg);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Debug, TAG, msg);
    }

    public static void i(String msg) {
        if (DEBUGModel)
            Log.i(TAG, msg);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Info, TAG, msg);
    }

    public static void w(String msg) {
        if (DEBUGModel)
            Log.w(TAG, msg);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Warn, TAG, msg);
    }

    public static void e(String msg) {
        // The prefix goes only to logcat; LogUtils receives the bare message.
        if (DEBUGModel)
            Log.e(TAG, "TaldaLiaSDK_ErrorMessage: " + msg);
        LogUtils.getInstance().writeLog(LogUtils.LogLevel.Error, TAG, msg);
    }
}
