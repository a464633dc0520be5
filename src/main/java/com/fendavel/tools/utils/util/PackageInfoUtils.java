/*
 * Queries the package manager in three ways. getAppInstallTime maps a short app key to a package
 * name through NAMES, and isAppExist tests one package through the SDK's context. getPackagesInfo
 * lists which RISK packages are installed.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.taldalia.sdk.TaldaLiaSDK;

import org.json.JSONArray;

/** Installed packages: install times of well-known apps, presence, risky tools. */
public class PackageInfoUtils {
    private static final String[][] NAMES = {{"wechat", "com.tencent.mm"}, {"qq", "com.tencent.mobileqq"},
            {"zhifubao", "com.eg.android.AlipayGphone"}, {"taobao", "com.taobao.taobao"}};
    private static final String[] RISK = {"com.topjohnwu.magisk", "de.robv.android.xposed.installer", "com.saurik.substrate",
            "org.lsposed.manager", "com.chelpus.lackypatch"};

    /** First install time in ms, or 0 when not installed; "oneself" is this app. */
    public static long getAppInstallTime(Context context, String app) {
        // Any key not in NAMES, such as "oneself", keeps this app's own package name.
        String pkg = context.getPackageName();
        for (String[] n : NAMES) {
            // There is no break, but the keys are distinct, so at most one row matches.
            if (n[0].equals(app)) pkg = n[1];
        }
        try {
            // A package that is not installed throws NameNotFoundException, which becomes 0 below.
            return context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isAppExist(String pkg) {
        try {
            return TaldaLiaSDK.getInstance().getContext().getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONArray getPackagesInfo(Context context) {
        JSONArray out = new JSONArray();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            for (String r : RISK) {
                // Each installed package is compared with every RISK entry, so the result follows
                // install-list order and holds each name at most once.
                if (r.equals(info.packageName)) out.put(r);
            }
        }
        return out;
    }
}
