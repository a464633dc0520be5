/*
 * Eager singleton acting as a gate in front of ReportManager. upload returns at once unless
 * reporting is enabled and crash reports are allowed; otherwise it parses the log and passes the
 * result, together with the log's path, on to ReportManager.
 */
package xcrash.report;

import android.content.Context;
import android.util.Log;

import xcrash.TombstoneParser;

/**
 * Sends one crash log as a crash report (when reporting is on); the log is removed once the
 * server has taken it.
 */
public class CrashUploader {
    private static final CrashUploader instance = new CrashUploader();

    private CrashUploader() {
    }

    public static CrashUploader getInstance() {
        return instance;
    }

    public void upload(Context context, String logPath, String name, String content, String emergency) {
        if (!ReportManager.getInstance().isEnabled() || !ReportManager.getInstance().isCrashReportAllowed()) {
            return;
        }
        try {
            // Exceptions from parsing or upload are logged under the log's name and swallowed, so
            // a failed upload never reaches the caller.
            ReportManager.getInstance().uploadCrashReport(context, TombstoneParser.parse(logPath, emergency), logPath);
        } catch (Exception e) {
            Log.w("SYMonitorCrash", "upload " + name + " failed: " + e);
        }
    }
}
