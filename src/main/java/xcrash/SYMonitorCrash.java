/*
 * The public singleton that apps call to start crash monitoring, set the account id and extra
 * fields, choose the report host and send error messages. init runs only with a project id. It
 * hands off to ReportManager's server init, and on success Initializer installs capture and
 * registers mLifecycleCallback. Extra fields are kept as a JSON array of {key, value, name}
 * objects. Each setExpandJson call rebuilds that array from jsonStr and stores it back there.
 */
package xcrash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xcrash.listener.CrashInitListener;
import xcrash.report.ReportManager;
import xcrash.utils.CommonUtil;
import xcrash.utils.CrashRequestHandler;
import xcrash.utils.PageUtils;

public class SYMonitorCrash {

    private static  SYMonitorCrash instance;
    private final String TAG = "SYMonitorCrash";
    private  String accountId = "";
    /**
     * Serialized copy of jsonArray. getExpandJson returns it, and setExpandJson re-parses it at
     * the start of each call.
     */
    private String jsonStr = "";
    private JSONArray jsonArray;
    private  boolean isSimulator = false;

    public boolean isSimulator(){
        return isSimulator;
    }

    public  void setSimulator(boolean isSimulator){
        this.isSimulator = isSimulator;
    }

    public SYMonitorCrash() {

    }

    /**
     * Lazily creates the single instance, re-checking under the class lock so that threads racing
     * on first use share one object.
     */
    public static  SYMonitorCrash getInstance(){
        if(instance == null){
            synchronized (SYMonitorCrash.class){
                if(instance == null){
                    instance = new SYMonitorCrash();
                }
            }
        }
        return instance;
    }

    public String getAccountId() {
        // Turns a null id into "", so callers never receive null.
        if(TextUtils.isEmpty(accountId)){accountId = "";}
        return accountId;
    }

    public String getExpandJson(){
        return jsonStr;
    }

    public void setAccountId(String id){
        this.accountId = id;
    }

    /**
     * Type 1 takes a flat JSON object whose non-empty pairs each become one entry; type 2 takes
     * one entry object. Any other type changes nothing, but jsonStr is still re-serialized.
     */
    public void setExpandJson(String json,  int type){//1表示传的是map集合  2表示传的是json字符串
        try{
            if(!TextUtils.isEmpty(jsonStr)){
                jsonArray = new JSONArray(jsonStr);
            }else if(jsonArray == null){
                jsonArray = new JSONArray();
            }
        }catch (Exception e){}

        // Example: {"roleLevel": 12} yields {"key":"roleLevel","value":"12","name":<role-level
        // label from keyToChange>}. Keys with no label keep their own name.
        if(type == 1) {
            try {
                Map<String, Map<String, String>> maps = getMapStr(json);
                if (maps.size() > 0) {
                    for (Map.Entry<String, Map<String, String>> labelEntry : maps.entrySet()) {
                        Map<String, String> fields = labelEntry.getValue();
                        for (Map.Entry<String, String> map : fields.entrySet()) {

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key", map.getKey());
                            jsonObject.put("value", map.getValue());
                            jsonObject.put("name", labelEntry.getKey());
                            updateJsonArray(map.getKey(), jsonObject);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }else if(type == 2) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String name = jsonObject.optString("name");
                String key = jsonObject.optString("key");
                // An entry without a name is labelled with its key.
                if(TextUtils.isEmpty(name)){
                    jsonObject.put("name", key);
                }
                updateJsonArray(key,jsonObject);
            }catch (Exception e){}
        }
        jsonStr = jsonArray.toString();
    }

    /**
     * Scans for the first entry whose key matches, removes it, then appends the new one, so an
     * updated field moves to the end of the array.
     */
    private void updateJsonArray(String key,JSONObject json){
        for(int j = 0 ; j < jsonArray.length(); j++){
            try {
                String keyOld = jsonArray.getJSONObject(j).optString("key");
                if(keyOld.equals(key)){
                    // JSONArray.remove exists only from API 19. Below that, the old entry stays
                    // and the new one is appended next to it.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        jsonArray.remove(j);
                    }
                    break;
                }
            } catch (Exception e) {
            }
        }
        jsonArray.put(json);
    }

    /**
     * Returns label to {key: value}, with one inner map for each kept key. A parse failure yields
     * whatever was collected before it, possibly an empty map.
     */
    private  Map<String, Map<String, String>> getMapStr(String json){
        Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
        try {
            JSONObject joData = new JSONObject(json);
            Iterator iterator = joData.keys();
            while (iterator.hasNext()) {
                String key = "" + iterator.next();
                // Concatenating with "" turns numbers and booleans into their string form, so 12
                // becomes "12" and the value passes the emptiness check.
                String value = "" + joData.get(key);
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    Map<String, String> sonMaps = new HashMap<String, String>();
                    sonMaps.put(key, value);
                    maps.put(keyToChange(key), sonMaps);
                }
            }
        }catch (Exception e){}
        return maps;
    }


    /**
     * Maps a known English field key to its display label and returns any other key unchanged.
     */
    private String keyToChange(String key){
        if(key.equals("innerVersion")) {
            key = "游戏资源版本号";
        }else if(key.equals("roleID")) {
            key = "角色ID";
        }else if(key.equals("serverID")) {
            key = "服务器的ID";
        }else if(key.equals("serverName")) {
            key = "服务器名称";
        }else if(key.equals("roleName")) {
            key = "角色名称";
        }else if(key.equals("roleCTime")) {
            key = "角色创建时间";
        }else if(key.equals("roleLevel")) {
            key = "角色等级";
        }else if(key.equals("vip")) {
            key = "角色的Vip等级";
        }else if(key.equals("roleGender")) {
            key = "角色性别";
        }else if(key.equals("moneyNum")) {
            key = "角色身上的游戏币数量";
        }else if(key.equals("professionName")) {
            key = "角色职业名称";
        }else if(key.equals("power")) {
            key = "角色战力";
        }else if(key.equals("dailyActive")) {
            key = "活跃度";
        }

        return key;
    }

    /**
     * 初始化崩溃监听
     */
    public void init(final Application application, final SYMonitorCrashCallBack crashCallBack) {
        // Does nothing unless a project id is configured, so without one no start time is recorded
        // and no init is made.
        if(!TextUtils.isEmpty(CommonUtil.geteffectProjectId(application.getApplicationContext()))) {
            // Recorded before the server init, so it marks when monitoring was requested.
            startAppTime = System.currentTimeMillis();
            // The server's init decides the switches; once it succeeds, Initializer installs crash
            // capture (when allowed), sends the logs of earlier runs, records pages and tells
            // crashCallBack whether error reports are allowed.
            final Initializer initializer = new Initializer(this, application, crashCallBack);
            ReportManager.getInstance().initialize(application, new CrashInitListener() {
                @Override
                public void onInitSuccess() {
                    initializer.onInit();
                }

                @Override
                public void onInitFailure() {
                    initializer.onInitFailed();
                }
            });
        }
    }




    public long startAppTime = 0;
    /**
     * Registered by Initializer.onInit after a successful init. It stores each lifecycle event
     * with the activity's class name in PageUtils.
     */
    Application.ActivityLifecycleCallbacks mLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            PageUtils.getInstance().setPageInfo("create",activity.getComponentName().getClassName());
        }
        @Override
        public void onActivityStarted(Activity activity) {
            PageUtils.getInstance().setPageInfo("start",activity.getComponentName().getClassName());

        }
        @Override
        public void onActivityResumed(Activity activity) {

            PageUtils.getInstance().setPageInfo("resume",activity.getComponentName().getClassName());

        }
        @Override
        public void onActivityPaused(Activity activity) {
            PageUtils.getInstance().setPageInfo("pause",activity.getComponentName().getClassName());

        }
        @Override
        public void onActivityStopped(Activity activity) {
            PageUtils.getInstance().setPageInfo("stop",activity.getComponentName().getClassName());

        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };


    /**
     * Parses the crash file with its emergency text and passes the fields and the path to
     * CrashRequestHandler. A parse failure is printed and leaves the map null, and the collect
     * call still runs.
     */
    private void sendThenDeleteCrashLog(Context context, String crashFile, String emergency, final SYMonitorCrashCallBack crashCallBack) {
        Map<String, String> map = null;
        try {
            map = TombstoneParser.parse(crashFile, emergency);

            JSONObject joData = new JSONObject(map);
            joData.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        CrashRequestHandler.getInstance().collectCrashToServer(context, map, crashFile);
    }


    /**
     * Passes the title, the short message and the full stack text straight to CrashRequestHandler;
     * Initializer uses it for ANR logs.
     */
    public void sendErrorMessage(Context context, String title, String message, String stackMessage){
        CrashRequestHandler.getInstance().collectErrorToServer(context, title, message, stackMessage);
    }

    /**
     * As above, with the game's error type sent as the report's singular_type.
     */
    public void sendErrorMessage(Context context, String title, String message, String stackMessage, String errorType){
        CrashRequestHandler.getInstance().collectErrorToServer(context, title, message, stackMessage, errorType);
    }

    /**
     * 设置上报域名: the host (or host:port) the reports go to.
     */
    public void setDomainName(String domain){
        ReportManager.getInstance().setHost(domain);
    }




    /**
     * Overwrites debug.json at the external storage root with msg. Failures are logged, and the
     * writer is closed in finally whether or not the write succeeds.
     */
    private void debug(String msg){
        FileWriter w = null;
        try{
            java.io.File f = new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/debug.json");
            f.createNewFile();
            w = new FileWriter(f, false);
            w.write(msg);
        }catch (Exception e){
            android.util.Log.d(TAG, "debug failed", e);
        }finally {
            try{
                if(w != null){
                    w.close();
                }
            }catch (Exception e){
                android.util.Log.e(TAG, e.toString());
            }
        }
    }
}
