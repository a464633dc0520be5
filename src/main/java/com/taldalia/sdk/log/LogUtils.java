/*
 * Gates on-device log collection for test builds and uploads the collected logs. A single instance
 * must get init first: init reads the collection state from a content provider and copies it into
 * Config.logCollectState. It then resets the log database and builds a JSON description of the
 * package and device. After that, writeLog forwards lines to WriteLogHelper only while collecting.
 * exit shows a confirmation dialog whose upload path may go through a permission request, which
 * onRequestPermissionsResult finishes.
 */
package com.taldalia.sdk.log;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.taldalia.sdk.SDKTools;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.common.Config;
import com.taldalia.sdk.log.db.LogLineDBDao;
import com.taldalia.sdk.log.db.LogLineDBHelper;
import com.taldalia.sdk.log.utils.PermissionUtils;
import com.taldalia.sdk.log.utils.SystemUtils;
import com.taldalia.sdk.log.utils.WriteLogHelper;
import com.taldalia.sdk.log.utils.XmlHelper;
import com.fendavel.tools.ApplicationInformationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    private static final String TAG = String.format("TaldaLia_%s", "LogUtils");
    /**
     * Queried once in init; column 1 of the first row (LogState) decides whether collection is on.
     */
    private static final String LOG_STATE_QUERY_URL = "content://com.taldalia.helper.LoggerContentProvider/state";
    /**
     * Only "collecting" or "closed" is ever kept here: init turns any other value into "closed",
     * and a failed query leaves the default.
     */
    private static String state = "closed";
    /**
     * Shared by the request in exit and the check in onRequestPermissionsResult, so both must keep
     * using this constant.
     */
    private static final int CODE_REQUEST_PERMISSION = 9975001;
    private static final String META_INF_INFO = "META-INF/LeLanADConfig.json";
    private static final String ASSETS_PROPERTIES = "taldalia_game_config.properties";

    @SuppressLint("StaticFieldLeak")
    private static final LogUtils instance = new LogUtils();

    private LogUtils() {
        // 确保单例的代码
    }

    /**
     * Set from the META-INF task_id during init and shown in the exit dialog; stays empty if
     * reading that JSON fails first.
     */
    private String taskId = "";
    /**
     * Changed only through setAlreadyUpload; once true, exit returns false without showing the
     * dialog again.
     */
    private boolean alreadyUpload;
    private String packInfoJson;
    private Application mApplication;
    /**
     * Makes init run once per instance; later calls return before touching state, the database or
     * packInfoJson.
     */
    private boolean inited = false;
    public Application getApplication() {
        return mApplication;
    }
    public String getPackInfoJson(){return packInfoJson;}
    public void setAlreadyUpload(boolean alreadyUpload){this.alreadyUpload=alreadyUpload;}


    public static class LogLevel {
        // V D I W E
        public static final String Verbose = "V";
        public static final String Debug = "D";
        public static final String Info = "I";
        public static final String Warn = "W";
        public static final String Error = "E";
        public static final String Assert = "A";
    }

    public static LogUtils getInstance() {
        return instance;


    }

    /**
     * Must run before writeLog or exit are relied on, since it sets the state both of them read.
     */
    public void init(final Application app) {
        if (inited) {
            Log.d(TAG, "重复初始化，跳过...");
            return;
        }
        inited = true;
        mApplication = app;

        Cursor cursor = null;
        // 通过ContentResolver查询上述的URI
        Uri uri = Uri.parse(LOG_STATE_QUERY_URL);
        ContentResolver contentResolver = app.getContentResolver();
        try {
            cursor = contentResolver.query(uri, new String[]{"Id", "LogState"}, null, null, null);
            if (cursor != null) {
                // The result of moveToFirst is not checked, so an empty cursor makes getString
                // throw; the catch below then leaves state at its earlier value.
                cursor.moveToFirst();
                state = cursor.getString(1);
                if (!state.equals("collecting")) {
                    state = "closed";
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Init error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "Init with log state: " + state);
        // writeLog reads this copy rather than the field, so recording starts only after this
        // assignment.
        Config.logCollectState = state;

        if (state.equals("collecting")) {
            Toast.makeText(app, "日志收集已激活，请完成测试流程\n\"手机返回键\"可以上报日志以完成数据校验", Toast.LENGTH_LONG).show();
        }

        // The delete runs before the DAO is initialised; keep this order so the DAO starts after
        // the removal.
        LogLineDBHelper.deleteDatabase(app);
        LogLineDBDao.getInstance().init(app);

        packInfoJson = initPackInfoJson(app);
        Log.d(TAG, "Init packInfoJson: " + packInfoJson);
    }

    /**
     * If the META-INF data is not valid JSON or lacks a key, the JSONException stops filling at
     * that point. Keys already put are still returned, so a failure at the first parse yields
     * "{}".
     */
    private String initPackInfoJson(Context context) {
        JSONObject j = new JSONObject();
        try {
            Map<String, String> props = SDKTools.getAssetPropConfig(context, ASSETS_PROPERTIES);

            JSONObject metaInfJson = new JSONObject(SystemUtils.getMetaInfData(context, META_INF_INFO));
            this.taskId = metaInfJson.getString("task_id");

            j.put("rh_task_id", this.taskId);
            j.put("rh_app_id", TaldaLiaSDK.getInstance().getAppID());
            // If the property is missing, org.json treats a put with a null value as removing the
            // key, so rh_app_key is simply absent.
            j.put("rh_app_key", props.get("TALDALIA_APPKEY"));
            j.put("sdk_project_id", metaInfJson.getString("project_id"));
            j.put("sdk_app_id", metaInfJson.getString("app_id"));
            j.put("sdk_channel_id",metaInfJson.getString("sc_channel_id"));
            j.put("dev_str", ApplicationInformationUtils.getInstance()
                    .getDevStr(context));
            j.put("devices_name", ApplicationInformationUtils.getInstance()
                    .getDeviceName(context));
            j.put("imei", ApplicationInformationUtils.getInstance()
                    .getImei(context));
            j.put("androidid", ApplicationInformationUtils.getInstance()
                    .getAndroidId(context));
            j.put("oaid", ApplicationInformationUtils.getInstance()
                    .getOaid());
            j.put("ad_sdk", XmlHelper.loadAdPluginInfo(context));
            // Epoch seconds minus 30; for example, a clock of 1,000,000 s gives 999970.
            j.put("start_time", System.currentTimeMillis() / 1000 - 30);
        } catch (JSONException e) {
            Log.e(TAG, "getPackInfoJson error: " + e.getMessage());
            e.printStackTrace();
        }
        return j.toString();
    }

    public void writeLog(String logLevel, String tag, String text) {
        if (TaldaLiaLog.DEBUGModel) {
            Log.e("TaldaLia_LogUtils", "writeLog:"+text);
        }
        // Anything other than "closed" passes through, and init only ever stores "collecting" or
        // "closed".
        if (Config.logCollectState.equals("closed")) {
            return;
        }
        WriteLogHelper.getInstance().writeLog(logLevel, tag, text);
    }

    /**
     * Returns true only when the dialog was shown. It returns false when collection is closed or
     * the logs were already uploaded, so the caller can carry on as usual.
     */
    public boolean exit(final Activity context) {
        if (state.equals("closed")) {
            Log.d(TAG, "exit with state: close");
            return false;
        }
        if (alreadyUpload) {
            Log.d(TAG, "already uploaded, skip");
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("日志上报确认");
        builder.setMessage("当前测试包体打包id为: " + taskId + "\n\n" +
                "\t\t请确认已完成测试操作流程，点击确认将上报日志并触发数据校验，完成上报后，可正常退出游戏。\n" +
                "\t\t由于可能出现延迟请约3分钟后再刷新后台查看结果。"
        );
        builder.setCancelable(true);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The upload starts here only if both storage permissions are already held;
                // otherwise the request is made and onRequestPermissionsResult continues.
                if (PermissionUtils.checkAndRequestPermissions(context, new ArrayList<>(Arrays.asList(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)), CODE_REQUEST_PERMISSION)) {
                    WriteLogHelper.getInstance().uploadLog(context);
                }
            }
        });
        builder.show();
        return true;
    }

    /**
     * Must be forwarded from the Activity's own callback; other request codes are ignored.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == CODE_REQUEST_PERMISSION) {
            // A denied or cancelled (empty) answer ends here instead of asking again.
            boolean granted = grantResults.length > 0;
            // For example, {GRANTED, DENIED} ends false, and so does an empty array, because it
            // starts false.
            for (int grantResult : grantResults) {
                granted = granted && grantResult == PackageManager.PERMISSION_GRANTED;
            }
            // Permissions are checked again before uploading, so the upload runs only once both
            // are actually held.
            if (granted && PermissionUtils.checkAndRequestPermissions(context, new ArrayList<>(Arrays.asList(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)), CODE_REQUEST_PERMISSION)) {
                WriteLogHelper.getInstance().uploadLog(context);
            }
        }
    }
}
