/*
 * Entry point for the risk-control plugin, reached through one lazily created instance. init wires
 * up touch monitoring and, once per process, detection and battery tracking on the application
 * context. It then queues an InitRunnable and an HTTP init request on the shared RequestQueue.
 * setRoleInfo caches the role data in AccountHolder and, once PluginState reports initialization,
 * a secret and a usable config, starts or stops a periodic ReportTask timer. unDataAcquisition and
 * dataAcquisition stop that timer or change the extra info kept in PluginState.
 */
package com.sy.check.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sy.check.plugin.broadcast.BatteryBroadcastReceiver;
import com.sy.check.plugin.callback.SYCallback;
import com.sy.check.plugin.device.AccountHolder;
import com.sy.check.plugin.device.AppContextHolder;
import com.sy.check.plugin.device.DetectionTask;
import com.sy.check.plugin.device.DeviceInfo;
import com.sy.check.plugin.device.HttpPostTask;
import com.sy.check.plugin.device.InitRunnable;
import com.sy.check.plugin.device.PluginState;
import com.sy.check.plugin.device.ReportTask;
import com.sy.check.plugin.device.RequestQueue;
import com.sy.check.plugin.device.SessionCallback;
import com.sy.check.plugin.device.StatusChecker;
import com.sy.check.plugin.device.TouchListener;
import com.sy.check.plugin.device.TouchMonitor;
import com.sy.check.plugin.model.AccountInfo;
import com.sy.check.plugin.model.PluginConfig;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.Executors;

public class SYRiskControl {
    private static final String TAG = "SYRiskControl";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SYRiskControl syRiskControl;
    /**
     * Set by init even when its other checks fail; setRoleInfo does nothing while it is null, and
     * ReportTask receives it.
     */
    private Context context;

    private SYRiskControl() {
        //单例模式避免外部调用
    }

    /**
     * The null check is done a second time inside the class lock, so two threads racing here still
     * create only one instance.
     */
    public static SYRiskControl getInstance() {
        if (syRiskControl == null) {
            synchronized (SYRiskControl.class) {
                if (syRiskControl == null) {
                    syRiskControl = new SYRiskControl();
                }
            }
        }
        return syRiskControl;
    }

    public void init(Context ctx, String appKey, SYCallback callback) {
        this.context = ctx;
        PluginState state = PluginState.getInstance();

        // Nothing below runs if ctx is null, appKey is empty or PluginState is already
        // initialized, so calling init again after success only replaces the stored context.
        if (ctx != null && !TextUtils.isEmpty(appKey) && !state.initialized) {
            state.callback = callback;

            // touch
            if (TouchMonitor.instance == null) {
                synchronized (TouchMonitor.class) {
                    if (TouchMonitor.instance == null) {
                        TouchMonitor.instance = new TouchMonitor();
                    }
                }
            }
            TouchMonitor touchMonitor = TouchMonitor.instance;
            // The cast requires ctx to be an Activity; an application or service context throws
            // ClassCastException here.
            Activity activity = (Activity) ctx;
            View decorView = activity.getWindow().getDecorView();
            touchMonitor.findTouchView(decorView);
            View touchView = touchMonitor.touchView;
            (touchView != null ? touchView : decorView).setOnTouchListener(new TouchListener(touchMonitor));

            // detect
            if (AppContextHolder.context == null) {
                // Because AppContextHolder.context is set only here, the detection task and
                // battery receiver below start at most once per process, even across several init
                // calls.
                AppContextHolder.context = ctx.getApplicationContext();
                Executors.newSingleThreadExecutor().execute(new DetectionTask());
                AppContextHolder.batteryReceiver = new BatteryBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.BATTERY_CHANGED");
                // The receiver is registered on the application context, so it is not tied to the
                // lifetime of the Activity passed in.
                AppContextHolder.getContext().registerReceiver(AppContextHolder.batteryReceiver, filter);
            }

            // Request
            RequestQueue requestQueue;
            synchronized (RequestQueue.class) {
                if (RequestQueue.instance == null) {
                    RequestQueue.instance = new RequestQueue();
                }
                requestQueue = RequestQueue.instance;
            }
            InitRunnable initRunnable = new InitRunnable(ctx);
            try {
                // If the thread is interrupted while put waits, the stack trace is printed and
                // this InitRunnable is not queued.
                requestQueue.tasks.put(initRunnable);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //设备信息
            if (DeviceInfo.instance == null) {
                synchronized (DeviceInfo.class) {
                    if (DeviceInfo.instance == null) {
                        DeviceInfo.instance = new DeviceInfo();
                    }
                }
            }
            // The request body comes from collectDeviceInfo using the caller's context and appKey.
            HashMap params = DeviceInfo.collectDeviceInfo(ctx, appKey);
            SessionCallback httpCallback = new SessionCallback(state, ctx);
            RequestQueue taskQueue;
            synchronized (RequestQueue.class) {
                if (RequestQueue.instance == null) {
                    RequestQueue.instance = new RequestQueue();
                }
                taskQueue = RequestQueue.instance;
            }
            HttpPostTask initTask = new HttpPostTask(
                    "https://developer-api.riskplugin.example/api/plugin/init",
                    params,
                    httpCallback);
            try {
                // The HTTP init request is queued after the InitRunnable on the same queue, and
                // SessionCallback handles its response with the shared PluginState.
                taskQueue.tasks.put(initTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no effect until init has stored a context.
     */
    public void setRoleInfo(String uid, String username, String sid, String serverName, String level, String ext) {
        if (context == null) {
            return;
        }
        if (AccountHolder.instance == null) {
            synchronized (AccountHolder.class) {
                if (AccountHolder.instance == null) {
                    AccountHolder.instance = new AccountHolder();
                }
            }
        }
        AccountHolder accountHolder = AccountHolder.instance;
        StringBuilder builder = new StringBuilder();
        builder.append(uid);
        builder.append(username);
        builder.append(sid);
        builder.append(serverName);
        builder.append(level);
        builder.append(ext);
        // 角色信息有变化时才更新
        if (!accountHolder.roleKey.equals(builder.toString())) {
            // A null or empty ext is stored as an empty string.
            String extra = TextUtils.isEmpty(ext) ? "" : ext;
            accountHolder.accountInfo = new AccountInfo(uid, username, sid, serverName, level, extra);
            accountHolder.roleKey = builder.toString();
        }

        PluginState state = PluginState.getInstance();
        try {
            if (!state.initialized) {
                Log.w("Operation", "no init");
            } else if (TextUtils.isEmpty(state.secret)) {
                Log.w("Operation", "no sectret");
            } else {
                PluginConfig config = state.config;
                // A report timer is only set up when a config is present and, if that config sets
                // requireStatus, StatusChecker.check() returns nonzero.
                if (config != null && (!config.requireStatus || StatusChecker.check() != 0)) {
                    // 上报间隔（秒），大于0时定时上报，否则停止
                    if ((state.reportInterval = state.config.reportInterval) > 0L) {
                        if (state.timer != null) {
                            // Cancelling the earlier timer before making a new one keeps repeated
                            // calls from running several report timers at once.
                            state.timer.cancel();
                        }
                        state.timer = new Timer();
                        state.timer.schedule(new ReportTask(state, context), 5000L, state.reportInterval * 1000L);
                    } else {
                        // An interval of zero or less stops any running timer and clears the
                        // field.
                        Timer timer = state.timer;
                        if (timer != null) {
                            timer.cancel();
                            state.timer = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 上报异常时忽略
        }
    }

    /**
     * Only stops periodic reporting; setRoleInfo with a positive interval starts it again.
     */
    public void unDataAcquisition() {
        PluginState state = PluginState.getInstance();
        Timer timer = state.timer;
        if (timer != null) {
            timer.cancel();
            state.timer = null;
        }
    }

    public void dataAcquisition(String extraInfo) {
        PluginState state = PluginState.getInstance();

        if (!state.initialized) {
            return;
        }

        // A null or empty argument keeps the previous extraInfo, and nothing is stored before
        // initialization.
        if (!TextUtils.isEmpty(extraInfo)) {
            state.extraInfo = extraInfo;
        }
    }
}
