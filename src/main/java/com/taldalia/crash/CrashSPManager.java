package com.taldalia.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taldalia.crash.utils.BaseCode;
import com.taldalia.crash.utils.HttpUtils;
import com.taldalia.crash.utils.IPUtils;
import com.taldalia.crash.utils.MD5Utils;
import com.taldalia.crash.utils.SystemUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashSPManager {

    private static final String TAG = CrashSPManager.class.getName();

    private static volatile CrashSPManager instance = null;

    private CrashSPManager(){
    }

    /**
     * Double-checked locking. The volatile field makes a fully built instance visible to other
     * threads.
     */
    public static CrashSPManager getInstance (){
        if (instance == null){
            synchronized (CrashSPManager.class){
                if (instance == null){
                    instance = new CrashSPManager();
                }
            }
        }
        return instance;
    }

    private void  postMessage(Map<String,String> map) throws UnsupportedEncodingException{

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("product_name", map.get("product_name"));
        dataMap.put("date_time", map.get("date_time"));

        Map<String, String> _tokenMap = new HashMap<String, String>();
        _tokenMap.put("psdk", "YOUR_PSDK_SIGN_KEY");
        _tokenMap.put("TaldaLiaSDK", "YOUR_SHIYUESDK_SIGN_KEY");

        String sign;
        if (BaseCode.isRelease) {
            // The sign is md5 of product_name + date_time + a key chosen by product name. The
            // server must rebuild it from the same strings.
            sign = MD5Utils.md5(map.get("product_name") + map.get("date_time") + _tokenMap.get(map.get("product_name")));
        } else {
            sign = MD5Utils.md5(map.get("product_name") + map.get("date_time") + "YOUR_DEBUG_SIGN_KEY");
        }
        dataMap.put("sign", sign);
        dataMap.put("data", map.get("data"));

        HttpUtils.post(BaseCode.ACTION_UPLOAD_EXECTION, dataMap,
                new HttpUtils.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Log.e("LeLanSDK-CrashPlugin_v1.0.3", "report finish" + json);
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                }
        );

    }

    /**
     * Builds md5(prefix + date_time + key). Any product name other than "psdk" gets the
     * "TaldaLiaSDK" prefix. date_time must be the exact formatted string that is sent, for example
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String generateSign(String productName,String date_time) {
        String token;
        if (BaseCode.isRelease) {
            if("psdk".equals(productName)){
                token = "psdk";
                token += date_time;
                token += "YOUR_PSDK_SIGN_KEY";
                return MD5Utils.md5(token);
            }else {
                token = "TaldaLiaSDK";
                token += date_time;
                token += "YOUR_SHIYUESDK_SIGN_KEY";
                return MD5Utils.md5(token);
            }
        } else {
            if("psdk".equals(productName)){
                token = "psdk";
                token += date_time;
                token += "YOUR_DEBUG_SIGN_KEY";

                return MD5Utils.md5(token);
            }else {
                token = "TaldaLiaSDK";
                token += date_time;
                token += "YOUR_PSDK_SIGN_KEY";
                return MD5Utils.md5(token);
            }
        }
    }

    public void saveCrashInfo(Throwable throwable, Context context, int error_level,JSONObject jsonObject,final String productName){
        // Each call builds its own map, which its upload thread reads. If package lookup fails it
        // stays empty, but the error fields below are still added.
        final Map<String, String> infos = new HashMap<String, String>();
        try {

            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                infos.put("error_level",String.valueOf(error_level));
                // channel_name is set only for the two known product names. Any other product is
                // sent without it.
                if("psdk".equals(productName)){
                    infos.put("channel_name", "官方SDK");
                }else if("TaldaLiaSDK".equals(productName)){
                    infos.put("channel_name", "融合SDK");
                }
                infos.put("client_ver", pi.versionName);
                infos.put("os_ver", SystemUtil.getSystemVersion());
                infos.put("device", Build.MANUFACTURER+" "+SystemUtil.getSystemModel());
                infos.put("package_name", context.getPackageName());
                infos.put("rom",Build.MANUFACTURER);
                infos.put("cpu",Build.CPU_ABI);
                // Stored in seconds. uploadCrashInfo turns it back into a formatted date for the
                // sign.
                infos.put("the_date_time", String.valueOf(System.currentTimeMillis() / 1000));
                infos.put("ip",IPUtils.getIPAddress(context));
                infos.put("product_name",productName);
                infos.put("extension",jsonObject.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("详细设备信息：");
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }

        if (throwable != null) {
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();
            // 循环着把所有的异常信息写入writer中
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            // 记得关闭
            printWriter.close();
            String stackTrace = writer.toString();

            sb.append("\n错误信息:" + throwable.toString());

            String threadInfo = ThreadCollector.collect(Thread.currentThread());
            String memInfo = DumpSysCollector.collectMemInfo();
            sb.append("\n线程信息：" + threadInfo);
            if(!TextUtils.isEmpty(memInfo)) {
                sb.append("\n内存信息：" + memInfo);
            }
            infos.put("error_message",throwable.toString());
            infos.put("error_code",sb.toString());
            infos.put("error_stack",stackTrace);
        }else {
            // With no throwable, the error fields carry the device-info map text in its place.
            infos.put("error_message",infos.toString());
            infos.put("error_code",sb.toString());
            infos.put("error_stack",infos.toString());
        }
        // 在后台线程上报
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadCrashInfo(infos,productName);
            }
        }).start();
    }

    public void uploadCrashInfo(Map<String, String> errorMap,String productName){
        if(errorMap == null) return;

        Log.e("LeLanSDK-CrashPlugin_v1.0.3","Start  report warning information");

        Map<String, String> dataMap = new HashMap<String, String>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String timeStmp = errorMap.get("the_date_time");
        // Falls back to the current time when the_date_time is missing, which happens when package
        // lookup failed. A non-numeric value would make Long.valueOf throw.
        if (TextUtils.isEmpty(timeStmp)) {
            timeStmp = "" + System.currentTimeMillis()/1000;
        }
        long seconds = Long.valueOf(timeStmp);
        // Seconds × 1000 gives the milliseconds Date expects. For example, 1000 s becomes 1000000
        // ms.
        timeStmp = formatter.format(new Date(seconds*1000));

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonDatas = new JSONObject();
        // JSON errors are swallowed, so data may go out partly filled or as "{}".
        try {
            for (Map.Entry<String, String> entry : errorMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            jsonArray.put(jsonObject);
            // The payload shape is {"data":[{...every collected field...}]}, a single-element
            // array.
            jsonDatas.put("data", jsonArray);

        } catch (Exception e1) {
        }

        String sign = generateSign(productName,timeStmp);
        dataMap.put("date_time", timeStmp);
        dataMap.put("product_name", productName);
        dataMap.put("sign", sign);
        dataMap.put("data", jsonDatas.toString());
        Log.d("LeLanSDK-CrashPlugin_v1.0.3",dataMap.toString());
        try {
            HttpUtils.post( BaseCode.ACTION_UPLOAD_EXECTION, dataMap,
                    new HttpUtils.OnRequestCallBack() {
                        @Override
                        public void onSuccess(String json) {
                            Log.e("LeLanSDK-CrashPlugin_v1.0.3","report finish" + json);
                        }
                        @Override
                        public void onError(String errorMsg) {

                        }
                    });
        } catch (Exception e) {
            Log.e("LeLanSDK-CrashPlugin_v1.0.3","report error");
            e.printStackTrace();
        }
    }
}
