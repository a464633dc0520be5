/*
 * A Runnable that, when run, passes one crash log's path, name and content to CrashUploader's
 * upload with an empty emergency string.
 */
package xcrash;

import android.content.Context;

import xcrash.report.CrashUploader;

class SimpleCrashSender implements Runnable{

    final Context context;
    final String logPath;
    final String name;
    final String content;

    SimpleCrashSender(SYMonitorCrash crash, Context context, String logPath, String name, String content){
        this.context = context;
        this.logPath = logPath;
        this.name = name;
        this.content = content;
    }

    @Override
    public void run() {
        // The emergency argument is always "", which is what sets this apart from
        // EmergencyCrashSender.
        CrashUploader.getInstance().upload(context, logPath, name, content, "");
    }
}
