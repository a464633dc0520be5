package com.taldalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.taldalia.crash.CrashHandler;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.log.LogUtils;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.platform.TaldaLiaInitListener;
import com.taldalia.sdk.utils.AssetsUtils;
import com.taldalia.sdk.verify.TaldaLiaProxy;
import com.taldalia.sdk.verify.UToken;

import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SDK's hub: holds the host activity, the channel settings, the game's listener, the
 * channel plugins and the activity callback, and hands results back to the game.
 */
public class TaldaLiaSDK {
    private static final String PLUGIN_CONFIG = "taldalia_plugin_config.xml";
    // <plugin> types in taldalia_plugin_config.xml (7 is the ad plugin, read by XmlHelper)
    private static final int PLUGIN_TYPE_USER = 1;
    private static final int PLUGIN_TYPE_PAY = 2;
    private static final int PLUGIN_TYPE_SHARE = 3;
    private static final int EVENT_LOGIN = 991001;
    private static final int EVENT_PRIVACY_AGREED = 991004;
    private static final int EVENT_POST_INIT = 991005;

    private static TaldaLiaSDK instance;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private Activity context;
    private SDKParams developInfo = new SDKParams(null);
    private IApplicationListener applicationListener;
    private TaldaLiaInitListener listener;
    private ActivityCallbackAdapter activityCallback;
    private IUser user;
    private IPay pay;
    private IShare share;
    /** The share plugin starts with post init; activity results reach it only after that. */
    private boolean shareStarted;
    private UToken uToken;

    private TaldaLiaSDK() {
        // Post init follows consent, after every listener has had the consent event.
        EventHandler.getInstance().addListener(new IEventListener() {
            @Override
            public void onEvent(Context ctx, int eventCode, boolean result, String resultMsg, Object obj) {
                if (eventCode == EVENT_PRIVACY_AGREED) {
                    postInit();
                }
            }
        });
    }

    public static synchronized TaldaLiaSDK getInstance() {
        if (instance == null) {
            instance = new TaldaLiaSDK();
        }
        return instance;
    }

    // ---- settings ----

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getChannelInfo() {
        return developInfo;
    }

    public int getCurrChannelId() {
        return developInfo.getInt("TALDALIA_CHANNEL_ID");
    }

    public int getSubChannelId() {
        return developInfo.getInt("TALDALIA_SUB_CHANNEL_ID");
    }

    public int getAppID() {
        return developInfo.getInt("TALDALIA_APP_ID");
    }

    public String getTaldaLiaServerURL() {
        return developInfo.getString("TALDALIA_SERVER_URL");
    }

    /** The channel plugin's dealer name; "" before the plugins are loaded. */
    public String getChannelDealer() {
        return user == null ? "" : user.getChannelDealer(context);
    }

    public UToken getUToken() {
        return uToken;
    }

    public IUser getUserPlugin() {
        return user;
    }

    public IPay getPayPlugin() {
        return pay;
    }

    // ---- init: plugins from taldalia_plugin_config.xml ----

    /** Called by TaldaLiaPlatform.init with the host activity. */
    public void init(Activity activity, TaldaLiaInitListener listener) {
        this.context = activity;
        this.listener = listener;
        boolean agreedBefore = PrivacyActivity.isApproved();
        loadPlugins(activity);
        if (agreedBefore) {
            postInit();
        }
    }

    private void postInit() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (share != null) {
                    try {
                        share.init();
                        shareStarted = true;
                    } catch (Exception e) {
                        TaldaLiaLog.e("share init error: " + e);
                    }
                }
                EventHandler.getInstance().onEvent(context, EVENT_POST_INIT, true, null, null);
            }
        });
    }

    private void loadPlugins(Activity activity) {
        String xml = SDKTools.getAssetConfigs(activity, PLUGIN_CONFIG);
        if (xml == null) {
            TaldaLiaLog.e("fail to load " + PLUGIN_CONFIG);
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"plugin".equals(parser.getName())) {
                    continue;
                }
                String pluginClass = parser.getAttributeValue(0);
                int type = Integer.parseInt(parser.getAttributeValue(1));
                TaldaLiaLog.d("load plugin " + pluginClass + ", type " + type);
                switch (type) {
                    case PLUGIN_TYPE_USER:
                        user = (IUser) newPlugin(pluginClass, activity);
                        break;
                    case PLUGIN_TYPE_PAY:
                        pay = (IPay) newPlugin(pluginClass, activity);
                        break;
                    case PLUGIN_TYPE_SHARE:
                        share = (IShare) newPlugin(pluginClass, activity);
                        break;
                }
            }
        } catch (Exception e) {
            TaldaLiaLog.e("load plugins error: " + e);
        }
    }

    /** Plugins take the activity, or nothing. */
    private static Object newPlugin(String pluginClass, Activity activity) throws Exception {
        Class<?> c = Class.forName(pluginClass);
        try {
            return c.getConstructor(Activity.class).newInstance(activity);
        } catch (NoSuchMethodException e) {
            return c.newInstance();
        }
    }

    // ---- results to the game ----

    /** Code 1: init success. */
    public void onResult(int code, String msg) {
        TaldaLiaLog.d("onResult: code=" + code + ", msg=" + msg);
        if (listener != null) {
            listener.onInitResult(code, msg);
        }
    }

    /** The channel's login data is verified by the server; its answer is the token. */
    public void onLoginResult(final String loginData) {
        TaldaLiaLog.d("onLoginResult: " + loginData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UToken token = TaldaLiaProxy.auth(loginData);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (token == null || !token.isSuc()) {
                            if (listener != null) {
                                listener.onLoginResult(5, token);
                            }
                            return;
                        }
                        uToken = token;
                        if (listener != null) {
                            listener.onLoginResult(4, token);
                        }
                        EventHandler.getInstance().onEvent(context, EVENT_LOGIN, true, null, token);
                    }
                });
            }
        }).start();
    }

    public void onSwitchAccount() {
        if (listener != null) {
            listener.onSwitchAccount();
        }
    }

    public void onQueryAgeResult(int age) {
        if (listener != null) {
            listener.onQueryAgeResult(age);
        }
    }

    public void onExtendedFunctionInterfaceResult(int function, boolean result, String msg) {
        if (listener != null) {
            listener.onExtendedFunctionInterface(function, result, msg);
        }
    }

    /** Asks the server for the channel's pay sign; the answer comes on the main thread. */
    public void startSignTask(final Map<String, String> params, final IGetPaySign callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String datas = TaldaLiaProxy.getPaySign(params);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetPaySignResult(datas);
                    }
                });
            }
        }).start();
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainThreadHandler.post(runnable);
        }
    }

    public void share(ShareParams params) {
        if (share != null) {
            share.share(params);
        } else {
            TaldaLiaLog.e("share: no share plugin");
        }
    }

    // ---- the Application's hooks, handed to the channel's application proxy ----

    public void onAppAttachBaseContext(Application app, Context base) {
        this.application = app;
        developInfo = new SDKParams(AssetsUtils.getInstance().getFromAssets(base));
        String proxyName = developInfo.getString("TALDALIA_APPLICATION_PROXY_NAME");
        if (proxyName != null) {
            try {
                applicationListener = (IApplicationListener) Class.forName(proxyName).newInstance();
            } catch (Exception e) {
                TaldaLiaLog.e("application proxy error: " + e);
            }
        }
        if (applicationListener != null) {
            applicationListener.onProxyAttachBaseContext(base);
        }
    }

    public void onAppCreate(Application app) {
        this.application = app;
        try {
            LogUtils.getInstance().init(app);
        } catch (Exception e) {
            TaldaLiaLog.e("log start error: " + e);
        }
        try {
            CrashHandler.getInstance().init(app, developInfo.getString("CHANNEL_SDK_VERSION_NAME"), true);
        } catch (Exception e) {
            TaldaLiaLog.e("crash handler start error: " + e);
        }
        if (applicationListener != null) {
            applicationListener.onProxyCreate();
        }
    }

    public void onAppConfigurationChanged(Application app, Configuration config) {
        if (applicationListener != null) {
            applicationListener.onProxyConfigurationChanged(config);
        }
    }

    public void onTerminate() {
        if (applicationListener != null) {
            applicationListener.onProxyTerminate();
        }
    }

    public Resources onAppgetResources() {
        return applicationListener == null ? null : applicationListener.onProxyGetResource();
    }

    public Object onAppgetSystemService(String name) {
        return applicationListener == null ? null : applicationListener.onProxyGetSystemService(name);
    }

    // ---- the host activity's hooks, handed to the channel's activity callback ----

    public void attachBaseContext(Context base) {
        TaldaLiaLog.d("attachBaseContext: " + base);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
        if (share != null && shareStarted) {
            share.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        LogUtils.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onRestoreInstanceState(Bundle savedState) {
        TaldaLiaLog.d("onRestoreInstanceState");
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        TaldaLiaLog.d("onSaveInstanceState");
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (activityCallback != null) {
            activityCallback.onWindowFocusChanged(hasFocus);
        }
    }
}
