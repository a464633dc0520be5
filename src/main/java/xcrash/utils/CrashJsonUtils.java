/*
 * Builds the JSON text sent as crash and error reports, and records a snapshot of device state for
 * later crash reports to use. insertToFile gathers device, memory, user and page-history values at
 * runtime and appends them as an expend_data section to a log file. jsonContent takes a map of
 * crash-record fields, parses its expend_data entry (whose keys match what insertToFile writes)
 * and merges it with the crash's own build ids, backtraces, signal and logcat. jsonErrorContent
 * produces the same report shape for an error given as name, reason and stack, reading every
 * device value live at call time. Both reports and the flat map from jsonToStart carry a sign
 * produced by a reflectively loaded getSign method, which stays empty when no secret is configured
 * or the call fails.
 */
package xcrash.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.utils.util.CheckSystemRoot;
import com.taldalia.game.util.URLSortAndEncode;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xcrash.SYMonitorCrash;
import xcrash.TombstoneFormatManager;
import xcrash.TombstoneManager;
import xcrash.UtilAccess.Util;

/**
 * Used as a process-wide singleton through getInstance; the report builders keep all their working
 * data in local variables, so separate calls do not affect each other through this class.
 */
public class CrashJsonUtils {
    private static final String TAG = CrashJsonUtils.class.getName();
    /**
     * volatile so that a thread reading instance outside the lock in getInstance sees a fully
     * constructed object under the double-checked locking there.
     */
    private volatile static CrashJsonUtils instance = null;
    private Map<String, String> infos = new HashMap<String, String>();

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CrashJsonUtils() {
    }

    /**
     * Double-checked locking: the unsynchronized first check skips the class lock once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from creating two instances.
     */
    public static CrashJsonUtils getInstance() {
        if (instance == null) {
            synchronized (CrashJsonUtils.class) {
                if (instance == null) {
                    instance = new CrashJsonUtils();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the full crash report as JSON text, or "" when maps is null. Values come from two
     * places: crash fields read directly from maps by their section titles, and the device
     * snapshot parsed from the expend_data entry. Failures in the main build are swallowed, so the
     * result can be a partial object holding only the keys written before the failing step. It is
     * not null when the method returns, because jsonParam is assigned before anything in that try
     * can throw.
     */
    public String jsonContent(Context context, Map<String, String> maps) {

        if (maps == null)
            return "";

        // Defaults that stay in place when expend_data is absent or is not valid JSON: empty
        // strings and zero numbers.
        String server_dev_str                       = "";
        String account_id                           = "";
        int around_status = 0; //是否在前台。0，前，1，后。
        int is_root = 0;
        String sdk_ver                              ="";
        String resolution="";//分辨率
        String system_region = "";
        String rom_info = "";
        String operator_name = "";
        String network_type = "";
        String time_zone = "";
        String app_id= "";
        String app_name = "";
        String crash_plugin_ver = "";
        String channel_source = "";
        String rhsdk_ver = "";
        String crash_page = "";

        // '所有内存（剩余内存+已用内存）',
        String total_memory                         = "";
        // '剩余内存',
        String available_memory                     = "";
        //剩余sd卡内存
        String available_storage                    = "";
        //总共sd卡内存
        String total_storage                        = "";
        // '系统剩余内存',
        String available_system_memory             = "";
        // '系统所有内存',
        String total_system_memory                 = "";
        // '总数据区',
        String totole_data_list_memory             = "";
        // '剩余数据区',
        String available_data_list_memory          = "";

        String page_info                            = "";
        String expand                               = "";//拓展字段
        long app_used_memory= 0;//app使用内存
        long vmSize = 0;

        // Keys are the crash record's section titles, matched exactly including case and spaces,
        // and a missing key yields null. A null later passed to JSONObject.put drops that key from
        // the output instead of writing a JSON null.
        String build_id                         = maps.get("build id");
        String abi                              = maps.get("ABI");
        String backtrace                        = maps.get("backtrace");
        String other_threads                    = maps.get("other threads");
        String managed_backtrace                = maps.get("managed backtrace");
        String  stack                           = maps.get("stack");
        String  logcat                          = maps.get("logcat");
        String  pid                             = maps.get("pid");
        String  javastacktrace                  = maps.get("java stacktrace");
        String  tid                             = maps.get("tid");
        String  pname                           = maps.get("pname");
        String  tname                           = maps.get("tname");
        String  registers                       = maps.get("registers");
        String  api_level                       = maps.get("API level");
        String  abilists                        = maps.get("ABI list");
        String  memory_info                     = maps.get("memory info");
        String  crash_type                      = maps.get("Crash type");
        String  signal                          = maps.get("signal");
        String  code                            = maps.get("code");
        String  crash_time                      = maps.get("Crash time");
        String  start_time                      = maps.get("Start time");
        String  rooted                          = maps.get("Rooted");
        String  cause_by                        = maps.get("Cause by");
        String  sdk_package_name                = maps.get("App ID");
        String  os_version                      = maps.get("OS version");//操作系统版本
        String  device_model                    = maps.get("Model");//机型
        // Brand must be present, because toUpperCase on a missing entry throws
        // NullPointerException out of this method before either try block runs.
        String  device_brand                    = maps.get("Brand").toUpperCase();//品牌
        String  app_version                     = maps.get("App version");//app版本
        String  expend_data                     = maps.get("expend_data");//传入参数

        JSONObject jsonObject;
        try {
            // optString gives "" and optInt/optLong give 0 for missing keys. A null or malformed
            // expend_data makes the constructor throw, and the empty catch keeps every default
            // above, so the report still builds from the crash fields alone.
            jsonObject = new JSONObject(expend_data);
            server_dev_str = jsonObject.optString("server_dev_str");
            account_id = jsonObject.optString("account_id");
            around_status = jsonObject.optInt("around_status");
            sdk_ver = jsonObject.optString("sdk_ver");
            resolution = jsonObject.optString("resolution");
            system_region = jsonObject.optString("system_region");
            rom_info = jsonObject.optString("rom_info");
            operator_name =jsonObject.optString("operator_name");
            network_type = jsonObject.optString("network_type");
            time_zone = jsonObject.optString("time_zone");
            app_id = jsonObject.optString("app_id");
            app_name = jsonObject.optString("app_name");
            crash_plugin_ver = jsonObject.optString("crash_plugin_ver");
            // The channel is upper-cased, so a stored value of "abc" is sent as "ABC".
            channel_source = jsonObject.optString("channel_source").toUpperCase();
            rhsdk_ver = jsonObject.optString("rhsdk_ver");
            crash_page = jsonObject.optString("crash_page");
            total_memory = jsonObject.optString("total_memory");
            available_memory = jsonObject.optString("available_memory");
            available_storage = jsonObject.optString("available_storage");
            total_storage = jsonObject.optString("total_storage");
            available_system_memory = jsonObject.optString("available_system_memory");
            total_system_memory = jsonObject.optString("total_system_memory");
            totole_data_list_memory = jsonObject.optString("totole_data_list_memory");
            available_data_list_memory = jsonObject.optString("available_data_list_memory");
            // insertToFile stores page_info as a nested object, and optString returns that
            // object's JSON text; the text is parsed again near the end of this method.
            page_info = jsonObject.optString("page_info");
            // expand stays as JSON text here and is parsed as an array only when it is non-empty.
            expand = jsonObject.optString("expand");
            // vm_size is used only as an input to TombstoneFormatManager.crashType.
            vmSize = jsonObject.optLong("vm_size");
            is_root = jsonObject.optInt("is_root");
            app_used_memory = jsonObject.optLong("app_used_memory");
        } catch (Exception e) {
        }

        // jsonParam is assigned as the first step of the try below, so it is never null at the
        // return.
        JSONObject jsonParam = null;

        // Per-library symbol records for native crashes, sent as the content field in text form.
        JSONArray jsonSymArray = new JSONArray(); //符号
        // Name and uuid pairs for shared libraries only, sent as uuid_info.
        JSONArray jsonUuidArray = new JSONArray();//uuid
        try {
            jsonParam = new JSONObject();
            // build id holds one line per loaded module. Only native crashes are parsed, so for
            // java or any other type both arrays stay empty.
            if (!TextUtils.isEmpty(build_id)) {
                String[] build_id_Array = build_id.split("\n");
                if (build_id_Array.length > 0) {
                    if ("native".equals(crash_type)) {
                        for (int i = 0; i < build_id_Array.length; i++) {
                            // Each line must contain " (BuildId: " and ". FileSize", or substring
                            // throws and the outer catch ends the build. Example:
                            // "/system/lib64/libc.so (BuildId: abc123. FileSize: 900)" gives uuid
                            // "abc123", the text after the 10-character marker up to ". FileSize",
                            // and library_name "libc.so", the text after the last slash up to "
                            // (BuildId:".
                            String str = build_id_Array[i];
                            //截取uuid
                            String uuid = str.substring(str.indexOf("(BuildId: ") + 10, str.indexOf(". FileSize"));
                            String library_name = str.substring(str.lastIndexOf("/") + 1, str.indexOf(" (BuildId:"));

                            JSONObject libraryInfo = new JSONObject();
                            libraryInfo.put("uuid", uuid);
                            libraryInfo.put("library_name", library_name);

                            // Only names containing ".so" go into uuid_info, while every line,
                            // including other modules, still gets a libraryInfo entry in content.
                            if (library_name.contains(".so")) {
                                JSONObject jsonObjectUuid = new JSONObject();
                                jsonObjectUuid.put("name", library_name);
                                jsonObjectUuid.put("uuid", uuid);
                                jsonUuidArray.put(jsonObjectUuid);
                            }

                            //截取符号

                            libraryInfo.put("abi", abi);
                            JSONArray jsonArray = new JSONArray();
                            // The backtrace is split on "#", so each piece is one frame without
                            // its leading "#". The split is repeated for every build id line, and
                            // a null backtrace throws into the outer catch.
                            String[] backtraceArray = backtrace.split("#");

                            List<String> smlist = new ArrayList<String>();
                            for (int j = 0; j < backtraceArray.length; j++) {
                                String frame = backtraceArray[j];
                                // Frames are matched by substring, so every frame whose text
                                // mentions this library name contributes one program counter.
                                if (frame.contains(library_name)) {
                                    // Takes the text from after "pc " up to one character before
                                    // the first "/". For the frame " 00 pc 0001a2b4
                                    // /system/lib64/libc.so (abort+164)" this gives "0001a2b4". A
                                    // matching frame that lacks either marker throws, and the
                                    // outer catch ends the build.
                                    String smbol = frame.substring(frame.indexOf("pc ") + 3, frame.indexOf("/") - 1);
                                    smlist.add(smbol);
                                }
                            }
                            // Each address becomes its own object under singular_symbol, in frame
                            // order.
                            if (smlist.size() > 0) {
                                for (int k = 0; k < smlist.size(); k++) {
                                    JSONObject symbolInfo = new JSONObject();
                                    symbolInfo.put("singular_symbol", smlist.get(k));
                                    jsonArray.put(symbolInfo);
                                }

                            }
                            // A library with no matching frames still gets an empty single_info
                            // array.
                            libraryInfo.put("single_info", jsonArray);
                            jsonSymArray.put(libraryInfo);
                        }
                    }
                }
            }

            jsonParam.put("uuid_info", jsonUuidArray);
            // For java crashes content is an empty string. For any other type it is the symbol
            // array as JSON text, which is "[]" when the type is not native.
            if ("java".equals(crash_type)) {
                jsonParam.put("content", "");
            } else {
                jsonParam.put("content", jsonSymArray.toString());
            }
            // game_id and extra_app_id are stored as strings by appending "", which the String
            // casts below depend on.
            jsonParam.put("game_id", CommonUtil.getIntDataFromXML(context,"LeLanProjectId") + "");
            jsonParam.put("account_id", account_id);
            jsonParam.put("extra_app_id", CommonUtil.geteffectProjectId(context) + "");
            jsonParam.put("singular_type", TombstoneFormatManager.crashType(crash_type, javastacktrace, backtrace, logcat, vmSize) + "");
            // singular_type, singular_name and singular_explain are derived by
            // TombstoneFormatManager from the crash fields. Name and explain are URL-encoded as
            // UTF-8, so a space becomes "+".
            jsonParam.put("singular_name", URLEncoder.encode(TombstoneFormatManager.singularName(signal, backtrace, cause_by, crash_type, javastacktrace), "UTF-8"));
            jsonParam.put("singular_explain", URLEncoder.encode(TombstoneFormatManager.singularExplain(signal, code, cause_by, backtrace, crash_type, javastacktrace), "UTF-8"));
            // The signature covers only these four values, read back from jsonParam, so they must
            // be put before this point. None of the other report fields are signed.
            Map<String, String> paramsFiles = new HashMap<String, String>();
            paramsFiles.put("game_id", (String) jsonParam.get("game_id"));
            paramsFiles.put("account_id", (String) jsonParam.get("account_id"));
            paramsFiles.put("extra_app_id", (String) jsonParam.get("extra_app_id"));
            paramsFiles.put("singular_type", (String) jsonParam.get("singular_type"));
            String methodparm = URLSortAndEncode.encrypt(paramsFiles);
            // Any "%2A" in the encoded string is turned back into a literal "*" before signing;
            // for example "a%2Ab" becomes "a*b".
            if (methodparm.contains("%2A"))
                methodparm = methodparm.replace("%2A", "*");

            String signs = "";
            String signsCommonStr = CommonUtil.getStringDataFromXML(context,"EffectSecret");
            // Signing runs only when the secret setting is non-empty. The signer class is loaded
            // by name and its getSign method is called through reflection with the context, the
            // parameter string and the secret. A missing class or method, or a failing call, is
            // printed and leaves sign as "".
            if (!TextUtils.isEmpty(signsCommonStr)) {
                try {
                    Class<?> clazz = Class.forName("com.taldalia.game.utils.NativeUtils");
                    Method method = clazz.getMethod("getSign", new Class[]{Context.class, String.class, String.class});
                    Object object = clazz.newInstance();
                    method.setAccessible(true);
                    signs = method.invoke(object, new Object[]{context, methodparm, CommonUtil.getStringDataFromXML(context,"EffectSecret") }).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            jsonParam.put("sign", signs);

            //扩展字段，没有传值时给空数组
            if (!TextUtils.isEmpty(expand)) {
                // A non-empty expand must parse as a JSON array. Anything else throws, and the
                // outer catch drops every field that would have been added after this one.
                JSONArray expandArray = new JSONArray(expand);
                jsonParam.put("expand", expandArray);
            } else {
                JSONArray expandArray = new JSONArray();
                jsonParam.put("expand", expandArray);
            }

            JSONObject jsonDetailparam = new JSONObject();

            jsonDetailparam.put("server_dev_str", server_dev_str);
            jsonDetailparam.put("around_status", around_status);
            jsonDetailparam.put("is_root", is_root);//是否root 0:非root 1:root
            // Send time in whole seconds; 1700000000123 ms gives "1700000000".
            jsonDetailparam.put("ts", System.currentTimeMillis() / 1000 + ""); //上报时间
            // client_ts and use_duration are derived from the record's Crash time and Start time
            // fields, converted by TombstoneFormatManager.
            jsonDetailparam.put("client_ts", TombstoneFormatManager.crashTime(crash_time));//崩溃时间
            jsonDetailparam.put("use_duration", TombstoneFormatManager.useTimes(start_time, crash_time) +  "");//使用时长

            jsonDetailparam.put("os_type", 1);//客户端系统类型，1:Android
            jsonDetailparam.put("os_version", os_version);//操作系统版本
            jsonDetailparam.put("app_version", app_version);//app版本
            jsonDetailparam.put("sdk_ver", sdk_ver);//sdk版本
            jsonDetailparam.put("device_model", device_model);//机型
            jsonDetailparam.put("device_brand", device_brand);//品牌
            jsonDetailparam.put("resolution", resolution);//分辨率
            jsonDetailparam.put("system_region", system_region);// 系统区域
            // is_emulator is read live from SYMonitorCrash at report time, while most of the other
            // detail values come from the stored snapshot.
            jsonDetailparam.put("is_emulator", SYMonitorCrash.getInstance().isSimulator() ? 1 : 0);// 是否是模拟器
            jsonDetailparam.put("rom_info", rom_info);// rom信息
            jsonDetailparam.put("cpu_framework", abilists);//处理器框
            jsonDetailparam.put("operator_name", operator_name);// 运营商名称
            jsonDetailparam.put("network_type", network_type);//网络类型
            jsonDetailparam.put("time_zone", time_zone);//时区
            jsonDetailparam.put("app_id", app_id);//appid（非游戏ID）
            jsonDetailparam.put("app_name", app_name); //app名称
            // The package name is taken from the record's App ID field.
            jsonDetailparam.put("sdk_package_name", sdk_package_name); //包名
            jsonDetailparam.put("crash_plugin_ver", crash_plugin_ver);//sdk崩溃模块版本
            jsonDetailparam.put("rhsdk_ver", rhsdk_ver);//sdk版本
            jsonDetailparam.put("crash_process", pname);//崩溃进程
            jsonDetailparam.put("channel_source",channel_source);//来源渠道号，即渠道包的标识
            jsonDetailparam.put("crash_page", crash_page);//崩溃页面

            // detail_info is nested as a JSON object, not as text.
            jsonParam.put("detail_info",jsonDetailparam);

            //----------------------------origin_stacks---------------数组
            List<StackBean> stackBeans = TombstoneFormatManager.getOriginStacks(javastacktrace,crash_type,backtrace,other_threads,cause_by,managed_backtrace);
            // Each stack bean becomes one object holding its thread number, pid, name and a stacks
            // array with one string per entry, and the bean order is kept.
            JSONArray jsonOriginStacks = new JSONArray();
            for(int i=0;i<stackBeans.size();i++) {
                JSONObject childer = new JSONObject();
                childer.put("thread_no", stackBeans.get(i).getThread_no());//序号
                childer.put("thread_pid", stackBeans.get(i).getThread_pid());//进程
                childer.put("thread_name", stackBeans.get(i).getThread_name());//标题，如：崩溃堆栈，死锁或全部线程名
                String[] str = stackBeans.get(i).getStacks();
                JSONArray json_c=new JSONArray();
                for (int j = 0; j < str.length; j++) {
                    json_c.put(str[j]);//本线程堆栈
                }
                childer.put("stacks", json_c);//本线程堆栈
                jsonOriginStacks.put(childer);
            }
            jsonParam.put("origin_stacks",jsonOriginStacks);
            //----------------------------console_info---------------数组
            List<LocatBean> locatBeans = TombstoneFormatManager.getConsoleInfo(logcat);
            // TombstoneFormatManager parses the logcat text into LocatBean entries. Each entry
            // becomes one object with shops, time, thread_info, level and details, in list order.
            JSONArray jsonLocats = new JSONArray();
            for(int i=0;i<locatBeans.size();i++) {
                JSONObject childer = new JSONObject();
                childer.put("shops", locatBeans.get(i).getShops());
                childer.put("time", locatBeans.get(i).getTime());
                childer.put("thread_info", locatBeans.get(i).getThread_info());
                childer.put("level", locatBeans.get(i).getLevel());
                childer.put("details", locatBeans.get(i).getDetails());
                jsonLocats.put(childer);
            }
            jsonParam.put("console_info",jsonLocats);

            //----------------------------内存

            JSONObject jsonObject_Memory = new JSONObject();

            // The memory values are the strings stored in the snapshot, passed on unchanged;
            // app_used_memory is the only numeric one.
            jsonObject_Memory.put("available_memory", available_memory);//内存
            jsonObject_Memory.put("total_memory", total_memory);//总内存
            jsonObject_Memory.put("total_storage",total_storage);//总存储空间
            jsonObject_Memory.put("available_storage",available_storage);//可用存储空间
            jsonObject_Memory.put("available_system_memory",available_system_memory);// '系统剩余内存',
            jsonObject_Memory.put("total_system_memory",total_system_memory);// '系统所有内存',
            jsonObject_Memory.put("totole_data_list_memory",totole_data_list_memory);//总数据区',
            jsonObject_Memory.put("available_data_list_memory",available_data_list_memory);//'剩余数据区',
            jsonObject_Memory.put("app_used_memory",app_used_memory);//'已用运行内存',
            jsonParam.put("memory_info",jsonObject_Memory);

            //----------------------------页面信息
            JSONObject jsonObject_Page_Info = new JSONObject(page_info);
            // Sends the page_info_save array from the stored object directly. An empty page_info
            // makes the constructor above throw, so the key is left out. A missing page_info_save
            // yields null, which put treats as removing the key.
            JSONArray jsonArrayPageInfo_Page_Info = jsonObject_Page_Info.optJSONArray("page_info_save");
            jsonParam.put("page_info", jsonArrayPageInfo_Page_Info);

        } catch (Exception e) {
        }
        // Also reached after a swallowed exception, and then returns only the keys added before
        // the failure.
        return jsonParam.toString();
    }

    /**
     * Builds the report for an error passed in by the caller instead of a recorded crash. name and
     * reason become singular_name and singular_explain, and stack becomes the single origin_stacks
     * entry. Device, memory and page values are all collected now from live sources instead of a
     * stored snapshot. Unlike jsonContent it writes no singular_type, and its signature covers
     * three values. A null name or reason makes URLEncoder throw, so the output then stops after
     * extra_app_id.
     */
    public String jsonErrorContent(Context context, String name, String reason, String stack) {
        JSONObject jsonParam = null;
        JSONArray jsonSymArray = new JSONArray(); //符号
        JSONArray jsonUuidArray = new JSONArray();//uuid
        try {
            jsonParam = new JSONObject();
            // For this report uuid_info is always an empty array and content is always "".
            jsonParam.put("uuid_info", jsonUuidArray);
            jsonParam.put("content", "");
            jsonParam.put("game_id", CommonUtil.getIntDataFromXML(context,"LeLanProjectId") + "");
            // account_id comes from SYMonitorCrash at call time, and the (String) cast below needs
            // it to be a String.
            jsonParam.put("account_id", SYMonitorCrash.getInstance().getAccountId());
            jsonParam.put("extra_app_id", CommonUtil.geteffectProjectId(context) + "");
            jsonParam.put("singular_name", URLEncoder.encode(name, "UTF-8"));
            jsonParam.put("singular_explain", URLEncoder.encode(reason, "UTF-8"));
            // Signed values are game_id, account_id and extra_app_id, read back from jsonParam
            // after they were put. The encoding, "%2A" restore and reflective signer work as in
            // jsonContent.
            Map<String, String> paramsFiles = new HashMap<String, String>();
            paramsFiles.put("game_id", (String) jsonParam.get("game_id"));
            paramsFiles.put("account_id", (String) jsonParam.get("account_id"));
            paramsFiles.put("extra_app_id", (String) jsonParam.get("extra_app_id"));
            String methodparm = URLSortAndEncode.encrypt(paramsFiles);
            if (methodparm.contains("%2A"))
                methodparm = methodparm.replace("%2A", "*");
            String signs = "";
            String signsCommonStr = CommonUtil.getStringDataFromXML(context,"EffectSecret");
            if (!TextUtils.isEmpty(signsCommonStr)) {
                try {
                    Class<?> clazz = Class.forName("com.taldalia.game.utils.NativeUtils");
                    Method method = clazz.getMethod("getSign", new Class[]{Context.class, String.class, String.class});
                    Object object = clazz.newInstance();
                    method.setAccessible(true);
                    signs = method.invoke(object, new Object[]{context, methodparm, CommonUtil.getStringDataFromXML(context,"EffectSecret") }).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            jsonParam.put("sign", signs);
            //扩展字段，没有传值时给空数组
            if (!TextUtils.isEmpty(SYMonitorCrash.getInstance().getExpandJson())) {
                JSONArray expandArray = new JSONArray(SYMonitorCrash.getInstance().getExpandJson());
                jsonParam.put("expand", expandArray);
            } else {
                JSONArray expandArray = new JSONArray();
                jsonParam.put("expand", expandArray);
            }
            JSONObject jsonDetailparam = new JSONObject();
            jsonDetailparam.put("server_dev_str", ApplicationInformationUtils.getInstance().getDevStr(context));
            jsonDetailparam.put("around_status",CommonUtil.isRunningForeground(context) ? 0 : 1);//是否后台
            jsonDetailparam.put("is_root",CheckSystemRoot.checkRoot(context) ? 1 : 0);//是否root 0:非root 1:root
            jsonDetailparam.put("ts", System.currentTimeMillis() / 1000 + ""); //上报时间
            // An error report has no recorded crash time, so client_ts is the current time in
            // seconds, matching ts apart from a possible second boundary between the two calls.
            jsonDetailparam.put("client_ts", System.currentTimeMillis() / 1000 + "");//崩溃时间
            // Both ends are divided by 1000 before the call. For example, a start of 1000000 ms
            // and a current time of 1065000 ms are passed as 1000 and 1065.
            jsonDetailparam.put("use_duration", TombstoneFormatManager.dealDateTimes(SYMonitorCrash.getInstance().startAppTime / 1000, System.currentTimeMillis() / 1000) +  "");//使用时长
            jsonDetailparam.put("os_type", 1);//客户端系统类型，1:Android
            jsonDetailparam.put("os_version", Build.VERSION.RELEASE);//操作系统版本
            jsonDetailparam.put("app_version", CommonUtil.getVersionName(context));//app版本
            jsonDetailparam.put("sdk_ver", CommonUtil.getAppointParams(context,"CHANNEL_SDK_VERSION_NAME"));//sdk版本
            jsonDetailparam.put("device_model", Util.getMobileModel());//机型
            // The upper-cased manufacturer, or "" when it is empty.
            jsonDetailparam.put("device_brand", TextUtils.isEmpty(Build.MANUFACTURER) ? "" : String.valueOf(Build.MANUFACTURER).toUpperCase());
            jsonDetailparam.put("resolution", CommonUtil.getDisplayMetrics(context));//分辨率
            jsonDetailparam.put("system_region", CommonUtil.getCurrenArea(context));// 系统区域
            jsonDetailparam.put("is_emulator", SYMonitorCrash.getInstance().isSimulator() ? 1 : 0);// 是否是模拟器
            jsonDetailparam.put("rom_info", CommonUtil.getRomInfo());// rom信息
            jsonDetailparam.put("cpu_framework", Util.getAbiList());//处理器框
            jsonDetailparam.put("operator_name", Intenetutil.getSimOperatorName(context));// 运营商名称
            jsonDetailparam.put("network_type", CommonUtil.getNetworkTyp(context));//网络类型
            jsonDetailparam.put("time_zone", CommonUtil.getCurrentTimeZone());//时区
            // app_id here is read from an integer setting with "" appended, while insertToFile
            // reads it from an app parameter.
            jsonDetailparam.put("app_id", CommonUtil.getIntDataFromXML(context,"EffectProjectId") + "");//appid（非游戏ID）
            jsonDetailparam.put("app_name", CommonUtil.getAppName(context)); //app名称
            jsonDetailparam.put("sdk_package_name", context.getPackageName()); //包名
            // A fixed string, the same one insertToFile writes.
            jsonDetailparam.put("crash_plugin_ver", "1.2.0");//sdk崩溃模块版本
            jsonDetailparam.put("rhsdk_ver", CommonUtil.getAppointParams(context,"TALDALIA_SDK_VERSION_NAME"));//sdk版本
            jsonDetailparam.put("crash_process", CommonUtil.getCurrentProcessName());//崩溃进程
            jsonDetailparam.put("channel_source", CommonUtil.getAppointParams(context,"TALDALIA_CHANNEL_DEALER"));//来源渠道号，即渠道包的标识
            jsonDetailparam.put("crash_page", PageUtils.getInstance().getCurrentActivityName(context));//崩溃页面


            jsonParam.put("detail_info",jsonDetailparam);

            //----------------------------origin_stacks---------------数组
            List<StackBean> stackBeans = new ArrayList<>();
            // A single bean with a fixed title stands for the whole error stack. Its thread number
            // and pid are whatever a freshly created StackBean holds.
            StackBean mStackBean = new StackBean();
            mStackBean.setThread_name("错误信息");
            String[] strs;
            try{
                // One entry per line. A stack without newlines becomes a single entry. A null stack
                // makes contains throw, and the catch then stores one null entry.
                if (stack.contains("\n")) {
                    strs = stack.split("\n");
                } else {
                    strs = new String[1];
                    strs[0] = stack;
                }
            }catch (Exception e){
                strs = new String[1];
                strs[0] = stack;
            }
            mStackBean.setStacks(strs);
            stackBeans.add(mStackBean);
            JSONArray jsonOriginStacks = new JSONArray();
            for(int i=0;i<stackBeans.size();i++) {
                JSONObject childer = new JSONObject();
                childer.put("thread_no", stackBeans.get(i).getThread_no());//序号
                childer.put("thread_pid", stackBeans.get(i).getThread_pid());//进程
                childer.put("thread_name", stackBeans.get(i).getThread_name());//标题，如：崩溃堆栈，死锁或全部线程名
                String[] str = stackBeans.get(i).getStacks();
                JSONArray json_c=new JSONArray();
                for (int j = 0; j < str.length; j++) {
                    json_c.put(str[j]);//本线程堆栈
                }
                childer.put("stacks", json_c);//本线程堆栈
                jsonOriginStacks.put(childer);
            }
            jsonParam.put("origin_stacks",jsonOriginStacks);
            //----------------------------console_info---------------数组
            List<LocatBean> locatBeans = TombstoneFormatManager.getConsoleInfo(new String(Util.getLogcat(200,50,50).getBytes("UTF-8")));
            // The logcat is captured now through Util.getLogcat and parsed the same way as in
            // jsonContent. The text is encoded as UTF-8 and decoded with the platform default
            // charset, which is UTF-8 on Android.
            JSONArray jsonLocats = new JSONArray();
            for(int i=0;i<locatBeans.size();i++) {
                JSONObject childer = new JSONObject();
                childer.put("shops", locatBeans.get(i).getShops());
                childer.put("time", locatBeans.get(i).getTime());
                childer.put("thread_info", locatBeans.get(i).getThread_info());
                childer.put("level", locatBeans.get(i).getLevel());
                childer.put("details", locatBeans.get(i).getDetails());
                jsonLocats.put(childer);
            }
            jsonParam.put("console_info",jsonLocats);
            //----------------------------内存
            JSONObject jsonObject_Memory = new JSONObject();

            // Each value is read now. readSystem and readData are each called once per index, with
            // index 0 for total and index 1 for available.
            jsonObject_Memory.put("available_memory", SystemMemory.getAvailMemory(context));//内存
            jsonObject_Memory.put("total_memory", SystemMemory.getTotalMemory(context));//总内存
            jsonObject_Memory.put("total_storage", SystemMemory.getTotalInternalMemorySize() + "");//总存储空间
            jsonObject_Memory.put("available_storage", SystemMemory.getAvailableInternalMemorySize() + "");//可用存储空间
            jsonObject_Memory.put("available_system_memory", SystemMemory.readSystem()[1]);// '系统剩余内存',
            jsonObject_Memory.put("total_system_memory", SystemMemory.readSystem()[0]);// '系统所有内存',
            jsonObject_Memory.put("totole_data_list_memory", SystemMemory.readData()[0]);//总数据区',
            jsonObject_Memory.put("available_data_list_memory", SystemMemory.readData()[1]);//'剩余数据区',
            // Runtime.totalMemory is the heap size the runtime currently holds, in bytes.
            jsonObject_Memory.put("app_used_memory", Runtime.getRuntime().totalMemory());//'已用内存',
            jsonParam.put("memory_info",jsonObject_Memory);

            //----------------------------页面信息

            JSONArray jsonArrayPageInfo = new JSONArray();
            // getPageInfos must return a list; calling size on null throws, and then page_info is
            // left out.
            List<PageInfoBean> mPageInfoBeanList = PageUtils.getInstance().getPageInfos();
            if(mPageInfoBeanList.size() > 0) {
                // Walks the page list from the last entry down to the first, so the array comes out
                // in reverse list order.
                for (int i = mPageInfoBeanList.size() - 1; i >= 0; i--) {
                    PageInfoBean mPageInfoBean = mPageInfoBeanList.get(i);
                    JSONObject jsonObjectPageInfo = new JSONObject();
                    jsonObjectPageInfo.put("order", mPageInfoBean.getOrder());
                    jsonObjectPageInfo.put("step", mPageInfoBean.getStep());
                    jsonObjectPageInfo.put("time", mPageInfoBean.getTime() + "");
                    jsonObjectPageInfo.put("name", mPageInfoBean.getName());
                    jsonArrayPageInfo.put(jsonObjectPageInfo);
                }
            }
            jsonParam.put("page_info", jsonArrayPageInfo);
        }catch (Exception e){

        }
        // jsonParam is created first in the try, so after any swallowed failure this returns the
        // partial object.
        return jsonParam.toString();
    }

    /**
     * Returns a flat string map for a start report, not JSON text. account_id is always empty, and
     * game_id and app_id are fixed strings. The signature covers every entry in the map before
     * sign is added, so a new field must be put before the signing step for it to be covered.
     */
    public Map<String,String> jsonToStart(Context context) {
        Map<String,String> startJson = new HashMap<>();
        startJson.put("ts",System.currentTimeMillis() / 1000 + ""); //上报时间
        startJson.put("server_dev_str", ApplicationInformationUtils.getInstance().getDevStr(context));
        startJson.put("account_id", "");
        startJson.put("app_version", CommonUtil.getVersionName(context));
        startJson.put("sdk_ver", CommonUtil.getAppointParams(context,"CHANNEL_SDK_VERSION_NAME"));
        startJson.put("extra_app_id", CommonUtil.geteffectProjectId(context) + "");
        startJson.put("game_id", "100");
        startJson.put("app_id","2000");
        startJson.put("os_type","1");
        startJson.put("os_version", CommonUtil.getSystemVersion());
        startJson.put("device_model", CommonUtil.getSystemModel());
        startJson.put("device_brand", TextUtils.isEmpty(Build.MANUFACTURER) ? "" : String.valueOf(Build.MANUFACTURER).toUpperCase());

        // Encodes the whole map, restores "%2A" to "*", and signs the result the same way the
        // report builders do.
        String methodparm = URLSortAndEncode.encrypt(startJson);
        if (methodparm.contains("%2A"))
            methodparm = methodparm.replace("%2A", "*");
        String signs = "";
        String signsCommonStr = CommonUtil.getStringDataFromXML(context,"EffectSecret");
        if (!TextUtils.isEmpty(signsCommonStr)) {
            try {
                Class<?> clazz = Class.forName("com.taldalia.game.utils.NativeUtils");
                Method method = clazz.getMethod("getSign", new Class[]{Context.class, String.class, String.class});
                Object object = clazz.newInstance();
                method.setAccessible(true);
                signs = method.invoke(object, new Object[]{context, methodparm, CommonUtil.getStringDataFromXML(context,"EffectSecret") }).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // sign is added last. It is "" when no secret is configured or the signer call fails.
        startJson.put("sign",signs);
        return startJson;
    }

    /**
     * Captures the current device, memory, user and page state and appends it as JSON text under
     * the expend_data section of the log at logPath. Its keys are the ones jsonContent reads back,
     * so renaming a key here needs the same change there. Every exception is swallowed, and a
     * failure before the final call means nothing is appended.
     */
    public void insertToFile(String logPath, Context context) {
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("server_dev_str", ApplicationInformationUtils.getInstance().getDevStr(context));
            jsonParam.put("account_id", SYMonitorCrash.getInstance().getAccountId());
            jsonParam.put("around_status",CommonUtil.isRunningForeground(context) ? 0 : 1);//是否后台
            jsonParam.put("sdk_ver", CommonUtil.getAppointParams(context,"CHANNEL_SDK_VERSION_NAME"));//sdk版本
            jsonParam.put("resolution", CommonUtil.getDisplayMetrics(context));//分辨率
            jsonParam.put("system_region", CommonUtil.getCurrenArea(context));                                    // 系統地區
            jsonParam.put("rom_info", CommonUtil.getRomInfo());                                   // rom信息
            jsonParam.put("operator_name", Intenetutil.getSimOperatorName(context));                         // 運營商名称
            jsonParam.put("network_type", CommonUtil.getNetworkTyp(context));                                         //网络类型
            jsonParam.put("time_zone", CommonUtil.getCurrentTimeZone());                                             //时区
            // app_id is read from an app parameter with "" appended, so it is stored as text.
            jsonParam.put("app_id", CommonUtil.getAppointParams(context,"TALDALIA_APPID") + "");    //游戏Id
            jsonParam.put("app_name", CommonUtil.getAppName(context));                                        //app名称
            jsonParam.put("crash_plugin_ver", "1.2.0");
            jsonParam.put("rhsdk_ver", CommonUtil.getAppointParams(context,"TALDALIA_SDK_VERSION_NAME"));//sdk版本
            jsonParam.put("channel_source", CommonUtil.getAppointParams(context,"TALDALIA_CHANNEL_DEALER"));                                //来源渠道号，即渠道包的标识
            jsonParam.put("crash_page",PageUtils.getInstance().getCurrentActivityName(context));  // 当前活动页面
            jsonParam.put("available_memory", SystemMemory.getAvailMemory(context));//内存
            jsonParam.put("total_memory", SystemMemory.getTotalMemory(context));//总内存
            jsonParam.put("total_storage", SystemMemory.getTotalInternalMemorySize() + "");//总存储空间
            jsonParam.put("available_storage", SystemMemory.getAvailableInternalMemorySize() + "");//可用存储空间

            jsonParam.put("available_system_memory", SystemMemory.readSystem()[1]);// '系统剩余内存',
            jsonParam.put("total_system_memory", SystemMemory.readSystem()[0]);// '系统所有内存',
            jsonParam.put("totole_data_list_memory", SystemMemory.readData()[0]);//总数据区',
            jsonParam.put("available_data_list_memory", SystemMemory.readData()[1]);//'剩余数据区',

            jsonParam.put("is_root", CheckSystemRoot.checkRoot(context) ? 1 : 0);
            // vm_size is numeric; jsonContent reads it with optLong and passes it to crash-type
            // detection.
            jsonParam.put("vm_size", SystemMemory.getUsedVmSize());
            jsonParam.put("app_used_memory", Runtime.getRuntime().totalMemory());
            // expand is stored as raw text. jsonContent reads it back with optString and parses it
            // as an array only when it is non-empty. A null from getExpandJson removes the key.
            jsonParam.put("expand", SYMonitorCrash.getInstance().getExpandJson());
            JSONArray jsonArrayPageInfo = new JSONArray();
            List<PageInfoBean> mPageInfoBeanList = PageUtils.getInstance().getPageInfos();
            if(mPageInfoBeanList.size() > 0) {
                // Same reverse walk as in jsonErrorContent: from the last page entry down to the
                // first.
                for (int i = mPageInfoBeanList.size() - 1; i >= 0; i--) {
                    PageInfoBean mPageInfoBean = mPageInfoBeanList.get(i);
                    JSONObject jsonObjectPageInfo = new JSONObject();
                    jsonObjectPageInfo.put("order", mPageInfoBean.getOrder());
                    jsonObjectPageInfo.put("step", mPageInfoBean.getStep());
                    jsonObjectPageInfo.put("time", mPageInfoBean.getTime() + "");
                    jsonObjectPageInfo.put("name", mPageInfoBean.getName());
                    jsonArrayPageInfo.put(jsonObjectPageInfo);
                }
            }
            // The page array is wrapped in an object under page_info_save, and jsonContent unwraps
            // it with optJSONArray on that key.
            JSONObject  jsob = new JSONObject();
            jsob.put("page_info_save", jsonArrayPageInfo);
            jsonParam.put("page_info", jsob);
            // The section name must stay "expend_data", the map key that jsonContent parses.
            TombstoneManager.appendSection(logPath, "expend_data", jsonParam.toString());
        }catch (Exception e){}

    }
}
