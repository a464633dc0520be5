package com.taldalia.crash;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.taldalia.crash.utils.BaseCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide crash hook. init must be called before it can catch anything, and uncaughtException
 * hands every crash back to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
    public static String TAG = CrashHandler.class.getName();

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;


    private static Context mContext;

    public String sdk_ver;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public static Context getmContext() {
        return mContext;
    }

    /**
     * 使用Toast来显示异常信息
     */
    private boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        }
        try {
            new Thread() {
                @Override
                public void run() {
                    // A new thread has no Looper, so prepare and loop are needed for the Toast to
                    // show from it.
                    Looper.prepare();
                    Toast.makeText(mContext, "很抱歉，程序发生异常", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();
        }catch (Exception e1){
            e1.printStackTrace();
        }

        // 收集异常信息
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdk_ver",sdk_ver);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CrashSPManager.getInstance().saveCrashInfo(e,mContext,1,jsonObject,"psdk");
        return true;
    }


    public void init(final Context context,String sdk_ver,boolean isRelease) {
        mContext = context;
        this.sdk_ver = sdk_ver;
        BaseCode.isRelease = isRelease;
        // Keep the handler that was installed before this one, so a crash is still passed on after
        // it has been recorded.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置CrashHadnler为全局默认的异常处理类
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 应用全局处理类
     * @param thread
     * @param throwable
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // handleException returns false only for a null throwable. Otherwise the crash is recorded
        // and then forwarded after the pause.
        if (!handleException(throwable) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            //Sleep一会后交给默认的异常处理器
            try {
                // This 3 s pause gives the toast thread and the upload thread time to run before
                // the crash is passed on.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

}
