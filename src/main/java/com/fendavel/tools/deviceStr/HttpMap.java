/*
 * Builds the parameter maps sent to the backend. createHashMap merges caller parameters with
 * device, app and identity values drawn from ApplicationInformationUtils, shared preferences and
 * device helpers. It then derives a signature over the whole map and adds it as "sign".
 * createDeviceIdMap gathers a larger fingerprint: hardware, installed-app times, emulator details,
 * and root, hook, debugger and multi-run checks. Its resolution lookup casts the context to
 * Activity, so callers must pass an Activity.
 */
package com.fendavel.tools.deviceStr;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fendavel.tools.utils.CheckEmulatorUtils;
import com.taldalia.game.util.MobileInfoUtil;
import com.fendavel.tools.utils.NetAssistUtils;
import com.taldalia.game.util.SensorUtils;
import com.taldalia.sdk.utils.SharedPreferencesUtils;
import com.taldalia.game.util.URLSortAndEncode;
import com.taldalia.game.util.Util;
import com.taldalia.game.utils.NativeUtils;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.utils.InterrogationUtils;
import com.fendavel.tools.utils.SyStemDataUtils;
import com.fendavel.tools.utils.util.AppSigning;
import com.fendavel.tools.utils.util.CarrierManagerUtil;
import com.fendavel.tools.utils.util.CheckSystemRoot;
import com.fendavel.tools.utils.util.DevStrUtil;
import com.fendavel.tools.utils.util.DeviceUtil;
import com.fendavel.tools.utils.util.EmulatorUtils;
import com.fendavel.tools.utils.util.FinidHook;
import com.fendavel.tools.utils.util.LeLanConfig;
import com.fendavel.tools.utils.util.PackageInfoUtils;
import com.fendavel.tools.utils.util.SecurityCheckUtil;
import com.fendavel.tools.utils.util.VirtualApkCheckUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpMap {
    private static HttpMap httpMap;

    private HttpMap() {
    }

    /**
     * Lazily creates one shared instance under the class lock; the class holds no state of its
     * own.
     */
    public static HttpMap getInstance() {
        if (httpMap == null) {
            synchronized (HttpMap.class) {
                if (httpMap == null) {
                    httpMap = new HttpMap();
                }
            }
        }
        return httpMap;
    }
    
    public Map<String, String> createHashMap(Map<String, String> maps, Context context) {
        Map<String, String> params = new HashMap<>();
        if (maps != null) {
            // Caller entries are copied first, so the fixed keys put below replace any caller
            // value with the same name.
            params.putAll(maps);
        }
        // Reads the device string saved in shared preferences under "dev_str", defaulting to "".
        String devStr = (String) SharedPreferencesUtils.getParam(context, "dev_str", "");
        params.put("source_mod","sdk");
        // Defaults to "1"; an ext JSON with os_type "2" replaces it further down.
        params.put("os_type","1");
        params.put("device_type", EmulatorUtils.isEmulator(context)?"模拟器":DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel());
        params.put("os_ver",DeviceUtil.getSystemVersion());
        params.put("carrier", CarrierManagerUtil.getCellularOperatorType(context));
        params.put("network",String.valueOf(NetAssistUtils.getNetworkType(context)));
        // Calls getOaid only to log the value; the real "oaid" entry is added later.
        Log.d("HttpMap","oaid"+ApplicationInformationUtils.getInstance().getOaid());
        params.put("mac",DeviceUtil.getMac(context));
        params.put("project_id","" + Util.getIntDataFromXML(context, "LeLanProjectId"));
        params.put("app_id","" + Util.getIntDataFromXML(context, "LeLanAppId"));
        params.put("is_visitor", "1");
        String imeiTemp = "";
        // The "douyincloud" channel always sends an empty IMEI.
        if(!TaldaLiaSDK.getInstance().getChannelDealer().equals("douyincloud")){
            if (TextUtils.isEmpty(MobileInfoUtil.getIMEI(context))) {
                imeiTemp = "";
            } else {
                imeiTemp = MobileInfoUtil.getIMEI(context);
            }
        }
        params.put("imei", imeiTemp);
        // Uses the SDK's stored context, not the context argument, and goes through the same
        // consent check and override as getAndroidId.
        params.put("android_id", ApplicationInformationUtils.getInstance().getAndroidId(TaldaLiaSDK.getInstance().getContext()));
        // Null or empty OAID is sent as "".
        params.put("oaid", TextUtils.isEmpty(ApplicationInformationUtils.getInstance().getOaid()) ? "" : ApplicationInformationUtils.getInstance().getOaid());
        params.put("wid", ApplicationInformationUtils.webId);
        if (TextUtils.isEmpty(devStr)) {
            devStr = "";
        }
        params.put("dev_str", devStr);
        // The value comes from channel info under CHANNEL_SDK_VERSION_NAME, the same key getSdkVer
        // reads.
        params.put("sdk_ver",TaldaLiaSDK.getInstance().getChannelInfo().getString("CHANNEL_SDK_VERSION_NAME"));
        params.put("ts", "" + SyStemDataUtils.getCurrentTime(context));
        params.put("gyroscope", SensorUtils.sensorData);
        params.put("expand", ApplicationInformationUtils.expand);

        params.put("versionName", SyStemDataUtils.getVersionName(context));

        // Ext is only parsed when set. Malformed JSON is caught and printed, and the map keeps its
        // earlier values.
        if (!TextUtils.isEmpty(ApplicationInformationUtils.getInstance().getExt())) {
            try {
                String ext = ApplicationInformationUtils.getInstance().getExt();
                TaldaLiaLog.d("HttpMap ext="+ext);
                JSONObject obj = new JSONObject(ext);
                String os_type = obj.optString("os_type");
                String idfa = obj.optString("idfa");
                String caid = obj.optString("caid");
                // Only os_type "2" applies these fields. idfa is added even when empty, since
                // optString yields "" for a missing key, while caid is added only if non-empty.
                // Example: {"os_type":"2","idfa":"x"} gives os_type "2" and idfa "x", with no
                // caid.
                if(!TextUtils.isEmpty(os_type)&&os_type.equals("2")){
                    params.put("os_type",os_type);
                    params.put("idfa",idfa);
                    if(!TextUtils.isEmpty(caid)){
                        params.put("caid",caid);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // The signing source is derived from every parameter added so far. "sign" is added
        // afterwards, so it never signs itself.
        String signSource = URLSortAndEncode.encrypt(params);
        if (signSource.contains("%2A")) {
            // Encoded asterisks are turned back into literal "*" before signing, so "a%2Ab"
            // becomes "a*b".
            signSource = signSource.replace("%2A", "*");
        }

        // The native signer takes the context, the source string and a fixed key argument; the
        // result becomes the "sign" value.
        String sign = NativeUtils.getSign(context, signSource,"l/o5NUsFgc/t2UGCV/f3ZnCoimF06v7BF+qh451/eRE=");
        params.put("sign",sign);
        return params;
    }

    public Map<String, String> createDeviceIdMap(Context context) {

        Map<String, String> params = new HashMap<>();
        //手机基本信息（共用）
        params.put("serial_id", DeviceUtil.getDeviceSerial());
        // Device-level identifiers. sim1 and sim2 are the IMEI lookups for slot indexes 0 and 1.
        params.put("bluetooth_address", DeviceUtil.getBluetoothAddress());
        params.put("sim1_imei", DeviceUtil.getIMEI(context, 0));
        params.put("sim2_imei", DeviceUtil.getIMEI(context, 1));
        //移动网络， 如：中国移动
        params.put("sim_imer_operator", DeviceUtil.getOperators(context));
        params.put("cpu_cores", "" + DeviceUtil.getNumCores());
        params.put("cpu_name", DeviceUtil.getCpuName());
        params.put("cpu_freq", DeviceUtil.getCurCpuFreq());
        //时区
        params.put("timezone", DeviceUtil.getTimeZone());
        //型号
        params.put("os_model", DeviceUtil.getSystemModel());
        //详细型号（手机品牌 + 型号）
        params.put("device_name", DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel());
        //SD卡空间大小
        params.put("sdcard_size", DeviceUtil.getSDCardMemory()[0] == null ? "" : DeviceUtil.getSDCardMemory()[0]);
        //分辨率
        params.put("resolution", DeviceUtil.getDisplayMetrics((Activity) context));
        //内存大小
        params.put("memory_size", DeviceUtil.getTotalMemory(context) == null ? "" : DeviceUtil.getTotalMemory(context));
        //开机时间
        params.put("device_launch_time", DeviceUtil.getTimes());
        //微信安装时间
        params.put("wx_install_time", PackageInfoUtils.getAppInstallTime(context, "wechat") + "");
        //QQ安装时间
        params.put("qq_install_time", PackageInfoUtils.getAppInstallTime(context, "qq") + "");
        //支付宝安装时间
        params.put("zfb_install_time", PackageInfoUtils.getAppInstallTime(context, "zhifubao") + "");
        //淘宝安装时间
        params.put("tb_install_time", PackageInfoUtils.getAppInstallTime(context, "taobao") + "");
        //当前用户
        params.put("device_userName", Build.USER == null ? "" : Build.USER);
        //自己的
        params.put("app_install_time", PackageInfoUtils.getAppInstallTime(context, "oneself") + "");
        //手机所在国家区域
        params.put("country_code", DeviceUtil.getCurrenArea(context) == null ? "" : DeviceUtil.getCurrenArea(context));
        // Always sent as an empty string.
        params.put("system_update_time", "");

        //web id
        params.put("wid", LeLanConfig.webId);
        //额外信息
        if (!"".equals(LeLanConfig.expand)) {
            params.put("expand", LeLanConfig.expand);
        }
        //如果是模拟器，才监测多开或者分身
        if (CheckEmulatorUtils.isEmulator(context)) {
            //模拟器品牌
            params.put("simulator_brand", EmulatorUtils.getSimulatorName(context));
            //模拟器分身或者多开机身识别码
            params.put("multi_simulator_id", EmulatorUtils.fetchShareDirectoryIdentity(context));
        }
        //电池百分比
        params.put("batteryPercent", DevStrUtil.batteryLevel(context) + "%");
        //充电状态
        params.put("chargeState", SecurityCheckUtil.getSingleInstance().checkIsUsbCharging(context));
        //root权限
        params.put("isRoot", CheckSystemRoot.checkRoot(context) + "");
        //是否安装Magisk
        params.put("isMagisk", PackageInfoUtils.isAppExist("com.topjohnwu.magisk") + "");
        //是否多开
        if (InterrogationUtils.isOppoChannel()) {
            params.put("isHook", "");
            params.put("isMultiRun", "");
            params.put("riskApp", "");
        } else {
            params.put("isHook", FinidHook.isHook(context) + "");
            params.put("isMultiRun", VirtualApkCheckUtil.getSingleInstance().isMulti(context) + "");
            //风险App
            try {
                // If listing packages throws, the exception is swallowed and "riskApp" is left out
                // of the map.
                params.put("riskApp", PackageInfoUtils.getPackagesInfo(context).toString());
            } catch (Exception ex) {
            }
        }
        //Xposed检测
        params.put("isXposed", SecurityCheckUtil.getSingleInstance().isXposedExistByThrow() + "");
        //fride动态插桩
        params.put("isFride", SecurityCheckUtil.getSingleInstance().checkRunningProcesses(context) + "");
        //是否调试器
        params.put("isDebugger", SecurityCheckUtil.getSingleInstance().checkIsDebuggerConnected() + "");
        //包签名
        params.put("packageSignInfo", AppSigning.getMD5(context));
        //地区
        params.put("dev_area", DevStrUtil.getAddress(context));
        //开机时间
        params.put("phoneStartTime", DevStrUtil.getSystemStartupTime());
        //安装输入法
        params.put("inputMethodList", DevStrUtil.getInputList(context));
        //当前屏幕亮度
        params.put("curBrightness", DevStrUtil.getSystemBrightness(context) + "");
        //设置最大屏幕亮度
        params.put("maxBrightness", DevStrUtil.getMaxBrightness(context) + "");
        //获取当前连接wifi
        params.put("wifiName", DevStrUtil.getConnectWifiSsid(context));

        return params;
    }
}
