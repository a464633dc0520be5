/*
 * Installs crash capture once the server-side init succeeds, and sends every captured or leftover
 * crash log on for reporting. onInit builds one callback shared by Java, native and ANR capture,
 * configures XCrash, and starts it only when reporting and crash reports are both allowed. It then
 * sends, on a new thread, the tombstones already on disk. Every log passes through reportCrashLog:
 * it is parsed on the calling thread, then queued on TaskExecutor. There, ANR logs become an error
 * message and are deleted, and all other logs go to ReportManager as crash reports.
 */
package xcrash;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import xcrash.init.CrashInitListener;
import xcrash.report.DeviceInfo;
import xcrash.report.ReportManager;
import xcrash.report.TaskExecutor;
import xcrash.utils.CrashJsonUtils;

class Initializer implements CrashInitListener {

    final SYMonitorCrash crash;
    final Application application;
    final SYMonitorCrashCallBack callback;

    Initializer(SYMonitorCrash crash, Application application, SYMonitorCrashCallBack callback) {
        this.crash = crash;
        this.application = application;
        this.callback = callback;
    }

    /**
     * Returns at once when reporting is off, so nothing is parsed or queued. A parse failure is
     * printed and leaves the map null, and the task is still queued with it.
     */
    private void reportCrashLog(final Context context, final String logPath, final String emergency, final SYMonitorCrashCallBack callback) {

        if (!ReportManager.getInstance().isEnabled()){
            // reporting is not enabled
            return;
        }

        Map<String, String> map = null;
        try {
            map = TombstoneParser.parse(logPath, emergency);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copied into a final local so the anonymous task below can capture it.
        final Map<String, String> logMap = map;

        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Any path containing "anr", directory names included, takes this branch. The
                    // message is up to 200 characters starting at "suspend all histogram:", or at
                    // the start of the thread text when that marker is missing.
                    if (logPath.contains("anr")) {
                        try {
                            String otherThreads = logMap.get("other threads");
                            if (!TextUtils.isEmpty(otherThreads)) {
                                // Example: if the marker sits at index 50 of a 120-character text,
                                // start is 50 and the end is min(250, 120) = 120, so 70 characters
                                // are sent. indexOf returns -1 when the marker is missing, and max
                                // clamps that to 0.
                                int start = Math.max(otherThreads.indexOf("suspend all histogram:"), 0);
                                crash.sendErrorMessage(context, "Anr error",otherThreads.substring(start, Math.min(start + 200, otherThreads.length())), otherThreads);
                            }
                            // Reached only when the lookup above did not throw; with a null map
                            // the get throws into the catch, which logs a warning and leaves the
                            // file in place.
                            TombstoneManager.deleteTombstone(logPath);
                        } catch (Exception e) {
                            android.util.Log.w("SYMonitorCrash", "error:" + e.toString());
                        }
                    } else {
                        // Every log path without "anr" comes here, with the parsed fields, which
                        // may be null, and the file path.
                        ReportManager.getInstance().uploadCrashReport(context, logMap,logPath);
                    }
                }
            });
        } catch (Exception e) {
            android.util.Log.w("SYMonitorCrash", "outside error:" + e.toString());
        }
    }

    @Override
    public void onInit() {

        // One callback instance is registered for all three capture kinds below, so every crash
        // log takes the same route.
        ICrashCallback crashLogCallback = new ICrashCallback() {
            @Override
            public void onCrash(String logPath, String emergency) {
                // The crash-time snapshot (account, custom fields, pages, memory) that the report reads back.
                CrashJsonUtils.getInstance().insertToFile(logPath, application);
                // Uses the application's base context. The snapshot has already been written to
                // the log by this point.
                reportCrashLog(application.getBaseContext(), logPath, emergency, callback);
            }
        };
        android.util.Log.d("SYMonitorCrash", "SYMonitorCrash SDK init: start");
        // Rethrow is on for Java, native and ANR capture. Each kind keeps at most 10 log files, no
        // extra all-thread dumps are taken, no placeholder files are kept, and logs are written to
        // the app's cache directory.
        XCrash.InitParameters params = new XCrash.InitParameters();
        params.setAppVersion(DeviceInfo.getAppVersionName(application))
                .setJavaRethrow(true)
                .setJavaLogCountMax(10)
                .setJavaDumpAllThreadsCountMax(0)
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreadsCountMax(0)
                .setAnrCheckProcessState(false)
                .setAnrRethrow(true)
                .setAnrLogCountMax(10)
                .setPlaceholderCountMax(0)
                .setPlaceholderSizeKb(512)
                .setLogDir(application.getCacheDir().getAbsolutePath())
                .setJavaCallback(crashLogCallback)
                .setNativeCallback(crashLogCallback)
                .setAnrCallback(crashLogCallback)
                .setLogFileMaintainDelayMs(1000);

        // Both switches are read from ReportManager after its init. When either one is off, no
        // capture is installed, but the tombstone scan below still runs.
        if (ReportManager.getInstance().isEnabled() && ReportManager.getInstance().isCrashReportAllowed()){
            XCrash.init(application, params);
        }

        android.util.Log.d("SYMonitorCrash", "SYMonitorCrash SDK init: end");

        // handle tombstone files
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread so init returns without waiting. Each file is reported
                // with a null emergency, because only a live crash supplies that text.
                File[] tombstones = TombstoneManager.getAllTombstones();
                for (File tombstone : tombstones) {
                    reportCrashLog(application.getBaseContext(), tombstone.getAbsolutePath(), null, callback);
                }
            }
        }).start();

        if(application instanceof Application){
            // Registers the PageUtils-based callbacks, so page events are recorded from this point
            // on.
            application.registerActivityLifecycleCallbacks(crash.mLifecycleCallback);
        }

        // Reports an init result rather than a crash: both strings are empty, and the flag tells
        // the caller whether error reports are allowed.
        callback.crashCallBack("", "", ReportManager.getInstance().isErrorReportAllowed());
    }

    @Override
    public void onInitFailed() {

    }
}
