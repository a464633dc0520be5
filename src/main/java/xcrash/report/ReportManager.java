/*
 * Holds the crash-reporting session with the server as a lazily created singleton. initialize
 * posts device parameters to the init endpoint and stores the switches and interval from the
 * reply. The upload methods post crash and error reports to endpoints on the same host. The
 * getters return false or 0 until a reply with code 0 arrives. Each URL is built from host when
 * the request is made, so setHost affects only requests made after it.
 */
package xcrash.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xcrash.TombstoneManager;
import xcrash.listener.CrashInitListener;

public class ReportManager {
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ReportManager instance;
    private Map<String, String> channelMap = new HashMap<>();
    public String host = "developer-api.example";
    /**
     * Only a reply with code 0 sets this, so a failed or rejected init lets a later initialize try
     * again.
     */
    private boolean initialized = false;
    private boolean errorReportAllowed;
    private boolean anrReportAllowed;
    private boolean crashReportAllowed;
    /**
     * Stored unchanged from the server's time_interval. It is 0 until init succeeds, or when the
     * field is missing.
     */
    private long timeInterval;
    private boolean enabled;

    private ReportManager() {
    }

    /**
     * The lock is taken only while instance is still null.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 发送崩溃日志的方法
     */
    public void uploadCrashReport(Context context, final Map<String, String> map, final String path) {
        // The log at path is deleted when the reply's code is 0, or when the body is not JSON.
        // optInt turns a missing code into 0 as well.
        final String jsonStr = ReportBuilder.getInstance().buildCrashReport(context, map);
        // On a transport failure the log file at path is kept.
        HttpClient.postBody("https://" + host + "/exception/crash-report", jsonStr, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(String errorStr) {
                Log.w("crashHandler", "upload server fail" + errorStr);
            }

            @Override
            public void onSuccess(String content) {
                Log.w("crashHandler", "upload server success" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.optInt("code") == 0) {
                        TombstoneManager.deleteTombstone(path);
                    }
                } catch (Exception e) {
                    TombstoneManager.deleteTombstone(path);
                }
            }
        });
    }

    public void initialize(Context context, final CrashInitListener listener) {
        // Calls made before the first reply arrives each send their own request.
        if (initialized) {
            return;
        }
        Map<String, String> params = ReportBuilder.getInstance().buildInitParams(context);
        HttpClient.postParams("https://" + host + "/exception/init", params, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(String errorStr) {
                Log.w("crashHandler", "start upload fail" + errorStr);
                Log.d("Hitbug2.1.6", "android init fail :" + errorStr);
                // A transport failure clears every switch but does not call the listener.
                enabled = false;
                errorReportAllowed = false;
                crashReportAllowed = false;
                anrReportAllowed = false;
            }

            @Override
            public void onSuccess(String content) {
                Log.w("crashHandler", "init config success" + content);
                Log.d("Hitbug2.1.6", "android init success");
                try {
                    // An empty reply body changes nothing and calls neither listener method.
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject json = new JSONObject(content);
                        int status = json.optInt("code");
                        switch (status) {
                            case 0:
                                initialized = true;
                                enabled = true;
                                JSONObject data = json.optJSONObject("data");
                                timeInterval = data.optLong("time_interval");
                                int is_allow_error_report = data.optInt("is_allow_error_report");
                                int is_allow_crash_report = data.optInt("is_allow_crash_report");
                                int is_allow_anr_report = data.optInt("is_allow_anr_report");
                                // Any non-zero flag counts as allowed, so 2 turns a switch on. A
                                // missing flag reads as 0 and turns it off.
                                if (is_allow_error_report == 0) {
                                    errorReportAllowed = false;
                                } else {
                                    errorReportAllowed = true;
                                }
                                if (is_allow_crash_report == 0) {
                                    crashReportAllowed = false;
                                } else {
                                    crashReportAllowed = true;
                                }
                                if (is_allow_anr_report == 0) {
                                    anrReportAllowed = false;
                                } else {
                                    anrReportAllowed = true;
                                }
                                listener.onInitSuccess();
                                break;
                            // 8001 clears every switch and then falls through to default, so the
                            // listener also gets onInitFailure. Other codes leave the switches as
                            // they were.
                            case 8001:
                                enabled = false;
                                errorReportAllowed = false;
                                crashReportAllowed = false;
                                anrReportAllowed = false;
                            default:
                                listener.onInitFailure();
                                break;
                        }
                    }
                } catch (Exception e) {
                    enabled = false;
                    errorReportAllowed = false;
                    crashReportAllowed = false;
                    anrReportAllowed = false;
                    listener.onInitFailure();
                }
            }
        });
    }


    public void uploadErrorReport(String errorInfo) {
        // errorInfo is sent as the body unchanged. The reply is only logged, and nothing is
        // retried or deleted.
        HttpClient.postBody("https://" + host + "/exception/error-report", errorInfo, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(String errorStr) {
                Log.w("crashHandler", "upload error to server fail" + errorStr);
            }

            @Override
            public void onSuccess(String content) {
                Log.w("crashHandler", "upload error to server success" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    int status = json.optInt("code");
                } catch (Exception e) {
                }
            }
        });
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public void setHost(String url) {
        // A null or empty url keeps the current host.
        if (!TextUtils.isEmpty(url)) {
            this.host = url;
        }
    }

    public boolean isCrashReportAllowed() {
        return crashReportAllowed;
    }


    public boolean isErrorReportAllowed() {
        return errorReportAllowed;
    }

}
