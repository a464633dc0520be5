package com.fendavel.tools.utils.util;

import android.content.Context;

/** Whether the app runs inside a multi-instance (virtual app) container. */
public class VirtualApkCheckUtil {
    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean isMulti(Context context) {
        String dir = context.getFilesDir().getAbsolutePath();
        return !dir.startsWith("/data/data/" + context.getPackageName()) && !dir.startsWith("/data/user/0/" + context.getPackageName())
                && dir.contains("/data/") && !dir.contains(context.getPackageName() + "/");
    }
}
