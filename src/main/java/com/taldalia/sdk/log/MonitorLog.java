/*
 * Sends error reports to the server through TaldaLiaProxy.monitorReport. Sending is rate limited
 * by a 5-second minimum gap between calls and a cap on reports per counting window. Reports whose
 * send returns an empty response are stored as JSON in a private SharedPreferences file, keyed by
 * their epoch-second timestamp. checkTemp, started by a listener that onAppAttach registers,
 * resends those entries. It drops entries that succeed or are older than 15 days. Both workers
 * share the lazily created sharedPreferences and the two counter keys.
 */
package com.taldalia.sdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.IEventListener;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.verify.TaldaLiaProxy;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报接口错误信息到server
 */
public class MonitorLog {

    private static final int MAX_INTERVAL_MS = 5 * 1000; //每次上报时间间隔,防止大量上报
    /**
     * Although the name says day, the window is 120000 ms. Its start is stored under
     * earliest_report_time.
     */
    private static final int REPORT_COUNT_PERIOD_MS = 2 * 60 * 1000; //计算MAX_REPORT_COUNT_IN_DAY的间隔
    private static final int MAX_REPORT_COUNT_IN_DAY = 5; //每个统计周期内最多上报次数
    /**
     * 1,296,000,000 ms, which is 15 days and still fits in an int.
     */
    private static final int MAX_TEMP_KEEP_MS = 15 * 24 * 3600 * 1000; //本地缓存上报信息的最长保存时间,到达该时间后删除本地信息

    private static SharedPreferences sharedPreferences;
    private static final String SP_FILE_NAME = "MonitorLog";
    private static long lastCallTime = 0L;
    private static HashMap<String, String> extension;

    /**
     * Registers a listener on EventHandler; when event code 991004 arrives, the stored reports are
     * retried.
     */
    public static void onAppAttach(Context base){
        EventHandler.getInstance().addListener(new IEventListener() {
            @Override
            public void onEvent(Context context, int eventCode, boolean isSuccess, String msg, Object ext) {
                if (eventCode == 991004) {
                    try {
                        EventHandler.getInstance().makeCallLog("MonitorLog.checkTemp");
                        checkTemp();
                    } catch (Exception e) {
                        TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * 上报请求接口的http错误信息
     */
    public static void saveHttpException(String url, String postParams, String errorMsg) {
        if (TextUtils.isEmpty(url))
            return;
        // No separator is added, so url "a" with params "b" becomes "url=aparams=b".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("url=");
        stringBuilder.append(url);
        if (!TextUtils.isEmpty(postParams)) {
            stringBuilder.append("params=");
            stringBuilder.append(postParams);
        }
        String message = stringBuilder.toString();
        MonitorLog.reportLog(2, message, errorMsg);
    }

    /**
     * 上报日志信息到后台
     * @param logLevel 日志级别
     * @param message 报错信息
     * @param stack 报错堆栈
     */
    public synchronized static void reportLog(final int logLevel, final String message, final String stack) {
        final long currentCallTime = System.currentTimeMillis();
        // The gap is measured from the last accepted call. Calls within 5000 ms of it are dropped
        // and not stored, so with lastCallTime at 10000, a call at 14999 is dropped and one at
        // 15000 passes.
        if (System.currentTimeMillis() - lastCallTime < MAX_INTERVAL_MS) { //防止大量上报
            TaldaLiaLog.d("reportLog ignored, reach max frequency: " + message.substring(0, Math.min(50, message.length())) + "...");
            return;
        } else {
            // Updated before the window check, so a call later dropped for the count cap still
            // pushes back the next allowed call.
            lastCallTime = currentCallTime;
        }
        final String timestamp = String.valueOf(currentCallTime / 1000);// 获取当前时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String dataTime = dateFormat.format(currentCallTime);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sharedPreferences == null)
                        sharedPreferences = TaldaLiaSDK.getInstance().getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();

                    int count = 0;
                    long earliestReportTime = sharedPreferences.getLong("earliest_report_time", 0L);
                    // The first call after the window expires opens a new window at its own time,
                    // and the count restarts from 0. Within a window, five sends bring count to 5,
                    // and a sixth call before 120000 ms is dropped.
                    if (currentCallTime - earliestReportTime < REPORT_COUNT_PERIOD_MS) {
                        count = sharedPreferences.getInt("report_count_in_day", 0);
                        if (count >= MAX_REPORT_COUNT_IN_DAY) {
                            TaldaLiaLog.d("reportLog ignored, reach MAX_REPORT_COUNT_IN_DAY");
                            return;
                        }
                    } else {
                        editor.putLong("earliest_report_time", currentCallTime);
                    }

                    TaldaLiaLog.d("reportLog:" + logLevel + "," + message + "," + stack + "," + stack + "," + timestamp + "," + dataTime);
                    String resp = TaldaLiaProxy.monitorReport(logLevel, message, stack, timestamp, dataTime);
                    if (TextUtils.isEmpty(resp)) {//上报失败，临时保存，稍后重试，最多保留15天
                        JSONObject temp = new JSONObject();
                        temp.put("level", logLevel);
                        temp.put("message", message);
                        temp.put("stack", stack);
                        temp.put("timestamp", timestamp);
                        temp.put("dataTime", dataTime);
                        temp.put("callTime", currentCallTime);
                        //由于extension不是100%一定会用到。如果自始至终都没用到就不添加到temp中
                        if (extension != null) {
                            temp.put("ext", new JSONObject(extension).toString());
                            extension = null;
                        }
                        // Keys are epoch seconds. The 5-second gap keeps them distinct for calls
                        // from reportLog within one process.
                        editor.putString(timestamp, temp.toString());
                        TaldaLiaLog.d("reportLog fail, saved to temp");
                    } else {
                        TaldaLiaLog.d("reportLog success");
                    }
                    // Both successful and failed sends count toward the cap.
                    count++;
                    editor.putInt("report_count_in_day", count);
                    editor.apply();
                } catch (Exception e) {
                    TaldaLiaLog.w("reportLog error: " + e.getMessage());
                }
            }
        }).start();


    }

    /**
     * Runs on its own thread; it can overlap with a reportLog worker, since both use the same
     * preferences file.
     */
    public static void checkTemp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sharedPreferences == null)
                        sharedPreferences = TaldaLiaSDK.getInstance().getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();

                    Map<String, ?> map = sharedPreferences.getAll();
                    for (Map.Entry<String, ?> e : map.entrySet()) {
                        String key = e.getKey();
                        // The two counter keys are the only non-report entries; every other value
                        // is expected to be a report JSON string.
                        if (key.equals("report_count_in_day") || key.equals("earliest_report_time"))
                            continue;

                        String log = (String) e.getValue();
                        JSONObject temp = new JSONObject(log);
                        TaldaLiaLog.d("retry reportLog at " + temp.getString("dataTime"));
                        String resp = TaldaLiaProxy.monitorReport(temp.getInt("level"), temp.getString("message"), temp.getString("stack"), temp.getString("timestamp"), temp.getString("dataTime"));
                        if (!TextUtils.isEmpty(resp)) {//上报成功
                            editor.remove(key);
                            TaldaLiaLog.d("reportLog success");
                        } else { //上报失败
                            // optLong gives 0 when callTime is missing, so such an entry is
                            // removed on its first failed retry.
                            long callTime = temp.optLong("callTime");
                            if (System.currentTimeMillis() - callTime >= MAX_TEMP_KEEP_MS) {
                                editor.remove(key);
                            }
                        }
                    }
                    editor.apply();
                } catch (Exception e) {
                    TaldaLiaLog.w("checkTemp error: " + e.getMessage());
                }
            }
        }).start();
    }
}
