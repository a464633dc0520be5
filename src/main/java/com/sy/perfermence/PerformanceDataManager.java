/*
 * Collects device performance samples once a session exists and hands the latest values to
 * uploads. initConfig stores the context, prepares config, the network uid and the display refresh
 * rate, starts session setup in SessionManager and registers activity lifecycle callbacks. The
 * tagging, reporting, user id, start and stop methods first require a non-empty session id. start
 * posts four delayed messages to a handler on the worker thread, and each handled message takes
 * one sample and posts itself again. CPU and memory readings run on ThreadPool and land in
 * volatile fields, which UploadTask snapshots with the network array and battery data; stop
 * removes the messages, quits the thread and sends a final upload.
 */
package com.sy.perfermence;

import monitor.BatterySampler;
import monitor.CpuSampler;
import monitor.SessionManager;
import monitor.UploadTask;
import monitor.MemorySampler;
import monitor.NetworkSampler;
import monitor.TimingTracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sy.perfermence.callback.Completion;
import com.sy.perfermence.callback.ResultCallback;
import com.sy.perfermence.utils.ConfigManager;
import com.sy.perfermence.utils.ContextHelper;
import com.sy.perfermence.utils.Logger;
import com.sy.perfermence.utils.StateChecker;
import com.sy.perfermence.utils.ThreadPool;

/**
 * Singleton that samples CPU, memory, battery and network on one background HandlerThread. The
 * latest values are uploaded on stop, when the app leaves the front, and in insertGameInfo.
 */
public class PerformanceDataManager {

    /**
     * Lazily created by getInstance; the private constructor leaves that method as the only way to
     * get an instance.
     */
    private static PerformanceDataManager performanceDataManager;

    private final String TAG = "PerformanceDataManager";
    private final int MAX_FRAME_RATE = 60;
    /**
     * Handler message codes; each one names a sampling loop that reposts itself with the same
     * code.
     */
    private static final int MSG_CPU = 1;
    private static final int MSG_MEMORY = 2;
    private static final int MSG_NET_FLOW = 4;
    private static final int MSG_BATTERY = 5;

    /**
     * Memory loop period: 16 000 ms between memory samples.
     */
    private final int NORMAL_MEMORY_SAMPLING_TIME = 1000 * 16;

    /**
     * CPU loop period: 5 000 ms between CPU samples.
     */
    private final int NORMAL_CPU_SAMPLING_TIME = 1000 * 5;

    /**
     * Battery loop period of 4 000 ms; the network loop reuses it as its own period.
     */
    private final int NORMAL_BATTERY_SAMPLING_TIME = 1000 * 4;

    public final int NORMAL_UPLOAD_TIME = 1000 * 5;

    /**
     * Delay of 1 000 ms before the first message of each loop after start.
     */
    private final int NORMAL_SAMPLING_TIME = 1000;

    /**
     * Set by initConfig; used for system services, for StateChecker through getContext and for
     * lifecycle registration.
     */
    public Context mContext;

    /** 最大内存 */
    private float mMaxMemory;

    /** 记录最后一次cpu的数据 */
    private volatile float mLastCpuData;

    /** 记录最后一次内存数据 */
    private volatile float mLastMemoryData;

    /** 最大帧率 */
    private int mMaxFrameRate = MAX_FRAME_RATE;

    /**
     * Starts at 60 like mMaxFrameRate.
     */
    private int mLastFrameRate = MAX_FRAME_RATE;

    /**
     * Obtained in initConfig and passed to MemorySampler on every memory sample.
     */
    private ActivityManager mActivityManager;

    /**
     * Obtained in initConfig only to read the display refresh rate.
     */
    private WindowManager mWindowManager;

    /** 采样线程 */
    private HandlerThread mHandlerThread;

    /** 主线程 */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Latest network reading; stays null until the first MSG_NET_FLOW is handled, and uploads
     * receive whatever reference is current.
     */
    private volatile float[] networks = null;

    private String userId = "";
    private String expand = "";

    /**
     * Copied from initConfig's extraAppId argument and exposed by getExtraAppid.
     */
    private String extraAppid = "";

    /**
     * Starts true, so a context that never registers callbacks always reports the app as in front.
     */
    private boolean isFront = true;

    /**
     * Set when an activity pauses, cleared when one resumes or the app leaves the front; only a stop
     * while it is set takes the app out of the front.
     */
    private boolean isPaused = false;

    /** The Application whose lifecycle callbacks are registered. */
    private Application registeredApp;

    /**
     * Set by start and cleared by stop; insertGameInfo and setExpand upload only while it is true.
     */
    public static boolean isStart = false;
    /**
     * Time in ms of the last setExpand report that passed the throttle; 0 means none has passed
     * yet.
     */
    private long lastCallTime = 0;

    private PerformanceDataManager() {}

    /**
     * 获取
     */
    public static PerformanceDataManager getInstance() {

        // Outer check skips the lock once the instance exists; the inner check keeps two racing
        // first callers from creating two instances.
        if (performanceDataManager == null) {
            synchronized (PerformanceDataManager.class) {
                if (performanceDataManager == null) {
                    performanceDataManager = new PerformanceDataManager();
                }
            }
        }

        return performanceDataManager;
    }

    /**
     * 初始化SDK的appId、设备ID、游戏版本
     */
    public void initConfig(Context context, String extraAppId, String deviceId,
        String gameVersion, final Completion completion) {
        // Any exception in the setup below is logged and reported to completion as false with an
        // empty string.
        try {
            // Stored first because the system service lookups below read mContext rather than the
            // argument.
            mContext = context;

            // Same double-checked lazy creation as getInstance, applied to ConfigManager's static
            // instance.
            if (ConfigManager.instance == null) {
                synchronized (ConfigManager.class) {
                    if (ConfigManager.instance == null) {
                        ConfigManager.instance = new ConfigManager();
                    }
                }
            }
            // load runs on every initConfig call, not only when the instance is new.
            ConfigManager.instance.load();
            Logger.log(TAG, "initConfig",
                "extraAppid: " + extraAppId + ",deviceId: " + deviceId + ",gameVersion: " + gameVersion);
            extraAppid = extraAppId;
            ContextHelper.init(context);
            // NetworkSampler is created here so its uid can be recorded before any network sample
            // runs.
            if (NetworkSampler.instance == null) {
                synchronized (NetworkSampler.class) {
                    if (NetworkSampler.instance == null) {
                        NetworkSampler.instance = new NetworkSampler();
                    }
                }
            }
            // 记录应用 uid
            try {
                // A failed uid lookup only prints a stack trace; the rest of the setup still runs.
                NetworkSampler.instance.uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).uid;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mActivityManager = (ActivityManager)this.mContext.getSystemService(Context.ACTIVITY_SERVICE);

            mWindowManager = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);

            if (mWindowManager != null) {
                // The float refresh rate is truncated, e.g. 59.94 becomes 59 and 90.0 becomes 90.
                mMaxFrameRate = (int)mWindowManager.getDefaultDisplay().getRefreshRate();
            } else {
                mMaxFrameRate = MAX_FRAME_RATE;
            }

            // initSuc later checks SessionManager's sessionId, so the other public methods do
            // nothing until this setup gives the session an id.
            SessionManager.getInstance().init(extraAppId, deviceId, gameVersion, completion);
        } catch (Exception e) {
            Logger.log(TAG, "init error", e.toString());
            completion.callBack(false, "");
        }

        // Outside the try, so callbacks are registered even when setup failed.
        registerAct(mContext);
    }

    /**
     * 判断是否调用初始化成功
     */
    private boolean initSuc() {

        Logger.log(TAG, "initSuc", "sessionId: " + SessionManager.getInstance().sessionId);

        // TextUtils.isEmpty treats both null and "" as not initialised.
        return !TextUtils.isEmpty(SessionManager.getInstance().sessionId);
    }

    /**
     * 监听前后台切换
     */
    @SuppressLint("NewApi")
    private void registerAct(Context context) {
        try {
            // Other context types register nothing and leave isFront at true.
            if (context instanceof Activity || context instanceof Application) {
                Application application = context instanceof Activity
                    ? ((Activity)context).getApplication() : (Application)context;
                // Guards against registering a second set of callbacks for the same Application on
                // repeated initConfig calls.
                if (application == registeredApp) {
                    return;
                }
                registeredApp = application;
                application
                    .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                        @Override
                        public void onActivityStarted(Activity activity) {}

                        @Override
                        public void onActivityResumed(Activity activity) {
                            // Any resumed activity puts the app in front and cancels a pending
                            // pause.
                            isFront = true;
                            isPaused = false;
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            // Marks that a pause happened; onActivityStopped acts only while this
                            // is set.
                            isPaused = true;
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            // An activity that stops after another one resumed leaves the app in front.
                            if (!isPaused) {
                                // Example: A pauses (isPaused true), B resumes (isPaused false),
                                // then A stops, so this returns and the app stays in front.
                                return;
                            }
                            // Clearing isPaused means a further stop without a new pause does not
                            // upload again.
                            isFront = false;
                            isPaused = false;
                            // The snapshot holds the last cached values, so CPU and memory are 0
                            // and networks is null if no samples have run yet.
                            ThreadPool.getInstance().execute(new UploadTask(SessionManager.getInstance(),
                                BatterySampler.getInstance().getBatteryData(), mLastCpuData, mLastMemoryData,
                                networks, ""));
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                        @Override
                        public void onActivityDestroyed(Activity activity) {}
                    });
            }
        } catch (Exception e) {}
    }

    // 上报自定义事件名
    public void beginWithTag(String tag) {
        try {
            // Timing starts only after the session has an id; earlier calls are silently ignored.
            if (initSuc()) {
                Logger.log(TAG, "beginWithTag", tag);
                TimingTracker.getInstance().begin(tag);
            }
        } catch (Exception e) {}
    }

    public void endWithTag(String tag) {
        try {
            if (initSuc()) {
                Logger.log(TAG, "endWithTag", tag);
                // A null or empty tag ends through the no-argument end(); any other tag ends that
                // tag.
                if (TextUtils.isEmpty(tag)) {
                    TimingTracker.getInstance().end();
                } else {
                    TimingTracker.getInstance().end(tag);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * 上报自定义事件值
     */
    public void insertGameInfo(String gameInfo, ResultCallback callback) {
        try {
            // An upload with gameInfo as its extra starts only when the session has an id and
            // start has been called without a later stop.
            if (initSuc() && isStart) {
                Logger.log(TAG, "insertGameInfo", gameInfo);
                ThreadPool.getInstance().execute(new UploadTask(SessionManager.getInstance(),
                    BatterySampler.getInstance().getBatteryData(), mLastCpuData, mLastMemoryData,
                    networks, gameInfo));
            }
            // The callback is called even when no upload was started, and receives
            // SessionManager's current uploadResult.
            callback.callBack(SessionManager.getInstance().uploadResult);
        } catch (Exception e) {}
    }

    public boolean isFront() {
        return isFront;
    }

    /***
     * 是否是调试模式
     */
    public void setDebug(boolean debug) {
        // Sets the static Logger.debug flag, which affects all logging through Logger.
        Logger.debug = debug;
    }

    public String getExpand() {
        return expand;
    }

    public String getExtraAppid() {
        return extraAppid;
    }

    public String getUserId() {
        return userId;
    }

    /***
     * 设置透传参数
     */

    public void setExpand(String expand) {

        try {
            if (initSuc()) {

                Logger.log(TAG, "setExpand", expand);

                // The value is stored before the checks below, so getExpand returns the latest
                // value even when the report is skipped.
                this.expand = expand;

                // Once SessionManager records an upload, no later setExpand call reports.
                if (SessionManager.getInstance().isUpload) {
                    Logger.log(TAG, "setExpand", "已经上报过，不再重复上报-7002");
                    return;
                }

                if (TextUtils.isEmpty(SessionManager.getInstance().sessionId)) {
                    Logger.log(TAG, "setExpand", "SessionId 为空");
                    return;
                }

                // An empty expand is stored but never reported.
                if (TextUtils.isEmpty(expand)) {
                    Logger.log(TAG, "setExpand", "expand 为空");
                    return;
                }

                // Reports only between start and stop.
                if (!isStart) {
                    Logger.log(TAG, "setExpand", "关停后不上报");
                    return;
                }

                long currentTime = System.currentTimeMillis();

                // Throttle: after a report at 10 000 ms, a call at 10 600 ms is dropped (600 <
                // 1000) and one at 11 000 ms passes; dropped calls do not move lastCallTime, so
                // they never extend the window.
                if (lastCallTime != 0) {

                    long diffTime = currentTime - lastCallTime;

                    // 判断是否在1秒内
                    if (diffTime < 1000) {
                        Logger.log(TAG, "setExpand", "毫秒级上报过滤");
                        return;
                    }
                }

                lastCallTime = System.currentTimeMillis();

                // Reports the stored expand value that passed every check above.
                SessionManager.getInstance().reportExpand(this.expand);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置用户ID
     */
    public void setUserId(String userId) {
        Logger.log(TAG, "setUserId", userId);
        // The call is logged even when the id is then ignored because no session exists.
        if (initSuc()) {
            this.userId = userId;
        }
    }

    /**
     * 开启 <br/>
     * 启动性能采样任务
     */
    @SuppressLint("HandlerLeak")
    public void start() {
        try {
            if (!initSuc()) {
                return;
            }
            // Set before the thread exists, so insertGameInfo and setExpand may upload before the
            // first sample is taken.
            isStart = true;
            Logger.log(TAG, "start", "");
            // The thread is reused across start calls; stop nulls it so the next start builds a
            // new one.
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("handler-thread");
                mHandlerThread.start();
            }
            // Bound to the worker thread's looper, so handleMessage runs there.
            if (mNormalHandler == null) {
                mNormalHandler = new Handler(mHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Each case schedules its own next run on this handler, so a loop continues
                        // until stop removes its message and quits the thread. CPU and memory
                        // reschedule even when StateChecker skips the sample.
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case MSG_CPU:
                                // StateChecker decides per run, with the stored context, whether
                                // this CPU sample is taken.
                                if (StateChecker.getInstance().canSample(getContext())) {
                                    executeCpuData();
                                }

                                // Reposting here keeps the CPU loop going every 5 000 ms.
                                sendEmptyMessageDelayed(MSG_CPU, NORMAL_CPU_SAMPLING_TIME);

                                break;
                            case MSG_MEMORY:

                                if (StateChecker.getInstance().canSample(getContext())) {
                                    executeMemoryData();
                                }

                                sendEmptyMessageDelayed(MSG_MEMORY, NORMAL_MEMORY_SAMPLING_TIME);

                                break;
                            case MSG_NET_FLOW:
                                // Covers a NetworkSampler that initConfig never created.
                                if (NetworkSampler.instance == null) {
                                    synchronized (NetworkSampler.class) {
                                        if (NetworkSampler.instance == null) {
                                            NetworkSampler.instance = new NetworkSampler();
                                        }
                                    }
                                }
                                // Replaces the whole reference, which is what the volatile field
                                // publishes to upload threads.
                                networks = NetworkSampler.instance.getNetworkFlow();// 采集网络流量

                                // The network loop uses the 4 000 ms battery period.
                                sendEmptyMessageDelayed(MSG_NET_FLOW, NORMAL_BATTERY_SAMPLING_TIME);
                                break;
                            case MSG_BATTERY:
                                // Battery sampling runs directly on the worker thread, unlike CPU
                                // and memory, which go to ThreadPool.
                                BatterySampler.getInstance().sample();

                                sendEmptyMessageDelayed(MSG_BATTERY, NORMAL_BATTERY_SAMPLING_TIME);
                                break;
                        }
                    }
                };
            }

            // Each call posts one more message per loop, so a second start without stop gives
            // every loop two chains of reposts.
            startMonitorMemoryInfo();

            startMonitorCPUInfo();

            startMonitorBetteryInfo();

            startMonitorNetFlowInfo();

        } catch (Exception e) {}

    }

    /**
     * cpu信息监控
     */
    private void startMonitorCPUInfo() {
        // Only the first CPU run is posted here; later runs are posted by handleMessage.
        mNormalHandler.sendEmptyMessageDelayed(MSG_CPU, NORMAL_SAMPLING_TIME);
    }

    /**
     * 内存信息监控
     */
    private void startMonitorMemoryInfo() {
        mNormalHandler.sendEmptyMessageDelayed(MSG_MEMORY, NORMAL_SAMPLING_TIME);
    }

    /**
     * 网络监控
     */
    private void startMonitorNetFlowInfo() {
        mNormalHandler.sendEmptyMessageDelayed(MSG_NET_FLOW, NORMAL_SAMPLING_TIME);
    }

    /**
     * 电池
     */
    private void startMonitorBetteryInfo() {
        mNormalHandler.sendEmptyMessageDelayed(MSG_BATTERY, NORMAL_SAMPLING_TIME);
    }

    /**
     * 帧率监控
     */
    private void startMonitorFrameInfo() {}

    /**
     * 停止内存信息监控
     */
    private void stopMonitorMemoryInfo() {
        // Removing the pending message ends the memory loop, because only handleMessage posts the
        // next one.
        mNormalHandler.removeMessages(MSG_MEMORY);
    }

    /**
     * 停止cpu信息监控
     */
    private void stopMonitorCPUInfo() {
        // Removing the pending message ends the CPU loop, since no later run is queued.
        mNormalHandler.removeMessages(MSG_CPU);
    }

    /**
     * 停止网络信息监控
     */
    private void stopMonitorNetFlowInfo() {
        // Removing the pending message ends the network loop; networks keeps its last value.
        mNormalHandler.removeMessages(MSG_NET_FLOW);
    }

    /**
     * 停止电池信息监控
     */
    private void stopMonitorBetteryInfo() {
        // Removing the pending message ends the battery loop; BatterySampler keeps its last data
        // for the final upload.
        mNormalHandler.removeMessages(MSG_BATTERY);
    }

    /**
     * 停止帧率信息监控
     */
    private void stopMonitorFrameInfo() {}

    /**
     * 线程
     */
    private Handler mNormalHandler;

    /**
     * 停止
     */
    public void stop() {
        try {
            // Before a session exists, stop neither stops sampling nor uploads.
            if (!initSuc()) {
                return;
            }
            isStart = false;
            Logger.log(TAG, "stop", "");

            // The null check covers stop called before any start.
            if (mNormalHandler != null) {
                stopMonitorMemoryInfo();
                stopMonitorBetteryInfo();
                stopMonitorNetFlowInfo();
                stopMonitorCPUInfo();
            }

            if (mHandlerThread != null) {
                // quit drops messages still queued; a message already being handled finishes
                // first.
                mHandlerThread.quit();
            }
            // Nulling both fields makes the next start create a fresh thread and handler.
            mHandlerThread = null;
            mNormalHandler = null;
            // Timing ends before the final upload is queued.
            TimingTracker.getInstance().finish();
            // Final snapshot of the cached samples with an empty extra string.
            ThreadPool.getInstance().execute(new UploadTask(SessionManager.getInstance(),
                BatterySampler.getInstance().getBatteryData(), mLastCpuData, mLastMemoryData, networks,
                ""));
        } catch (Exception e) {}
    }

    /**
     * cpu
     */
    private void executeCpuData() {
        try {
            // The CPU reading runs on a pool thread so the worker thread is not held up; the
            // volatile write makes the result visible to upload threads.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mLastCpuData = CpuSampler.getInstance().getCpuUsage();
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 内存信息
     */
    private void executeMemoryData() {
        try {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Same double-checked lazy creation for MemorySampler, done on the pool thread
                    // at the first memory sample.
                    if (MemorySampler.instance == null) {
                        synchronized (MemorySampler.class) {
                            if (MemorySampler.instance == null) {
                                MemorySampler.instance = new MemorySampler();
                            }
                        }
                    }
                    // Uses the ActivityManager from initConfig; the volatile write publishes the
                    // reading to uploads.
                    mLastMemoryData = MemorySampler.instance.getMemoryUsage(mActivityManager);
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Passed to StateChecker on every CPU and memory run.
     */
    public Context getContext() {
        return mContext;
    }
}
