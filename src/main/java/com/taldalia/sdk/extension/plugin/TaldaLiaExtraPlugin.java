package com.taldalia.sdk.extension.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.verify.TaldaLiaProxy;

public class TaldaLiaExtraPlugin {

    /** The privacy data from the server; the answer comes on the main thread. */
    public static void getPackageInfo(final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = TaldaLiaProxy.getPrivacy();
                TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null) {
                            listener.onFailResult(-1, "");
                        } else {
                            listener.onSuccessResult(0, data);
                        }
                    }
                });
            }
        }).start();
    }

    /** Opens the app's page in the given store, when that store is installed. */
    public static void jumpToStore(Context context, String appPkg, String storePkg, ResultListener listener) {
        try {
            context.getPackageManager().getPackageInfo(storePkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onFailResult(-1, "应用商店未安装: " + storePkg);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            intent.setPackage(storePkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            listener.onSuccessResult(0, "跳转应用商店成功");
        } catch (Exception e) {
            TaldaLiaLog.e("jumpToStore error: " + e);
            listener.onFailResult(-2, "跳转应用商店失败: " + e.getMessage());
        }
    }
}
