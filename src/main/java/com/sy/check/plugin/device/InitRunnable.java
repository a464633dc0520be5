package com.sy.check.plugin.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sy.check.plugin.model.AppInfo;

/**
 * Runs on the request queue ahead of the init request: reads the app's package information once
 * for the reports.
 */
public class InitRunnable implements Runnable {
    /** Null until an InitRunnable has run. */
    public static volatile AppInfo appInfo;

    private final Context context;

    public InitRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AppInfo info = new AppInfo();
        info.packageName = context.getPackageName();
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(info.packageName, 0);
            info.versionName = pkg.versionName == null ? "" : pkg.versionName;
            info.firstInstallTime = pkg.firstInstallTime;
            info.lastUpdateTime = pkg.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        appInfo = info;
    }
}
