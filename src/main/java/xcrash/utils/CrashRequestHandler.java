/*
 * Sends crash and error reports only when the switches in ReportManager allow them. Crash reports
 * go straight to ReportManager on the calling thread. Error reports are built into JSON and
 * uploaded on the TaskExecutor worker. One eagerly made instance serves all callers and holds no
 * state.
 */
package xcrash.utils;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import xcrash.report.ReportManager;
import xcrash.report.TaskExecutor;

/**
 * Sends crash and error reports through ReportManager (its host, its server switches): a report
 * type the server's init has not allowed is not sent.
 */
public class CrashRequestHandler {
    private static final CrashRequestHandler instance = new CrashRequestHandler();

    private CrashRequestHandler() {
    }

    public static CrashRequestHandler getInstance() {
        return instance;
    }

    /** The log is removed once the server has taken its report. */
    public void collectCrashToServer(Context context, Map<String, String> map, String crashFile) {
        // Both the overall switch and the crash switch must be on; otherwise nothing is uploaded
        // and crashFile is not touched here.
        if (ReportManager.getInstance().isEnabled() && ReportManager.getInstance().isCrashReportAllowed()) {
            ReportManager.getInstance().uploadCrashReport(context, map, crashFile);
        }
    }

    public void collectErrorToServer(Context context, String title, String message, String stackMessage) {
        collectErrorToServer(context, title, message, stackMessage, null);
    }

    /** errorType, when given, is sent as the report's singular_type. */
    public void collectErrorToServer(final Context context, final String title, final String message, final String stackMessage, final String errorType) {
        // Only the error switch is checked, and it is checked now on the caller's thread. A switch
        // turned off after this returns does not stop a task already queued.
        if (!ReportManager.getInstance().isErrorReportAllowed()) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = CrashJsonUtils.getInstance().jsonErrorContent(context, title, message, stackMessage);
                    if (errorType != null) {
                        // Parses the built JSON, adds the type and serialises it again. A parse or
                        // upload exception is caught below and only logged, so that report is
                        // dropped.
                        json = new JSONObject(json).put("singular_type", errorType).toString();
                    }
                    ReportManager.getInstance().uploadErrorReport(json);
                } catch (Exception e) {
                    Log.w("SYMonitorCrash", "error report not sent: " + e);
                }
            }
        });
    }
}
