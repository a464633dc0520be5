/*
 * Application subclass that routes process lifecycle events into TaldaLiaSDK and its plugins.
 * attachBaseContext loads assets and notifies the SDK, MonitorLog and the plugins. onCreate
 * publishes the static instance, notifies the SDK and registers activity callbacks that count
 * started activities. When the count falls to zero, it sends a background event through
 * EventHandler. getResources and getSystemService use an object supplied by the SDK when there is
 * one, and fall back to the framework otherwise.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.taldalia.sdk.log.MonitorLog;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.AssetsUtils;

public class TaldaLiaApplication extends Application  {
    private static TaldaLiaApplication instance;

    /**
     * attachBaseContext runs before onCreate sets instance, so any call made during it throws.
     */
    public static TaldaLiaApplication getInstance() {
        if (instance == null) {
            throw new NullPointerException("TaldaLiaApplication 尚未初始化");
        }
        return instance;
    }


    /**
     * Counts activities that have started and not yet stopped, across every activity in the
     * process.
     */
    private static int activityCount = 0;/*Activity计数*/

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d("TaldaLiaSDK","TaldaLiaApplication instance = "+instance);
        TaldaLiaSDK.getInstance().onAppCreate(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                TaldaLiaLog.d("回到前台，此时的ActivityCount=" + activityCount);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                TaldaLiaLog.d("回到后台，此时的ActivityCount=" + activityCount);
                // Moving between the app's own activities does not reach zero, because the next
                // activity starts before the previous one stops.
                if (activityCount == 0) {
                    TaldaLiaLog.d("执行到发送切换到后台监听......");
                    //通知当前游戏已经切换到后台
                    EventHandler.getInstance().onEvent(activity, 991009, true, null, null);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            Log.d("TaldaLiaSDK","base="+base+"------this="+this);
            // Assets are read before the SDK and monitor hooks. An exception in any of these three
            // skips the rest and is only logged.
            AssetsUtils.getInstance().getFromAssets(base);
            TaldaLiaSDK.getInstance().onAppAttachBaseContext(this,base);
            MonitorLog.onAppAttach(base);
        }catch (Exception e){
            Log.d("TaldaLiaSDK","exception="+e);
        }

        // This call sits outside the try, so it runs even if the steps above failed, and its own
        // exceptions propagate.
        TaldaLiaPlugins.getInstance().onAppAttach(base);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            Log.d("TaldaLiaSDK","newConfig="+newConfig);
            TaldaLiaSDK.getInstance().onAppConfigurationChanged(this,newConfig);
        }catch (Exception e){
            Log.d("TaldaLiaSDK","exception="+e);
        }

    }

    @Override
    public void onTerminate() {
        TaldaLiaSDK.getInstance().onTerminate();
        super.onTerminate();
    }

    @Override
    public Resources getResources() {
        // The SDK hook is called twice per lookup. A null result means the framework resources are
        // used.
        return TaldaLiaSDK.getInstance().onAppgetResources() != null ? TaldaLiaSDK.getInstance().onAppgetResources(): super.getResources();
    }

    @Override
    public Object getSystemService(String name) {
        // Same pattern per service name: a null from the SDK hook falls back to the framework
        // service.
        return TaldaLiaSDK.getInstance().onAppgetSystemService(name) != null ? TaldaLiaSDK.getInstance().onAppgetSystemService(name): super.getSystemService(name);
    }
}
