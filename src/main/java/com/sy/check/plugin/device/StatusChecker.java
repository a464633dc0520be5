package com.sy.check.plugin.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The status a config with requireStatus asks for before reporting: 1 while the device has a
 * connected network, else 0.
 */
public class StatusChecker {
    public static int check() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }
}
