/*
 * A Runnable that, when run, passes one crash log's path, name, content and emergency text to the
 * CrashUploader singleton's upload; all values are fixed at construction.
 */
package xcrash;

import android.content.Context;

import xcrash.report.CrashUploader;

class EmergencyCrashSender implements Runnable{

    final Context context;
    final String logPath;
    final String name;
    final String content;
    final String emergency;

    EmergencyCrashSender(SYMonitorCrash crash, Context context, String logPath, String name, String content, String emergency){
        this.context = context;
        this.logPath = logPath;
        this.name = name;
        this.content = content;
        this.emergency = emergency;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes this Runnable, so the upload happens off the caller's
        // thread when it is submitted to an executor.
        CrashUploader.getInstance().upload(context, logPath, name, content, emergency);
    }
}
