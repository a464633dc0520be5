/*
 * Collects device, app and network details for a game SDK, and gates most of them behind a
 * privacy-consent flag. onAppAttach preloads the OAID certificate and native library, then
 * registers an event listener; when the consent event arrives, the flag is set and initUtils runs.
 * initUtils keeps the context, starts OAID setup if the channel config allows it, and requests the
 * server device string. The getters then ask checkBlock first and return a placeholder string, -1
 * or false while consent is missing. Static fields hold caller overrides that take priority over
 * values read from the system.
 */
package com.fendavel.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.taldalia.module_oaid.AsyncTaskUtils;
import com.taldalia.module_oaid.OaidOperateUtils;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.IEventListener;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.deviceStr.IDevStrListener;
import com.fendavel.tools.utils.ChannelADParameterRequestUtils;
import com.fendavel.tools.utils.CheckEmulatorUtils;
import com.fendavel.tools.utils.InterrogationUtils;
import com.fendavel.tools.utils.NetAssistUtils;
import com.fendavel.tools.utils.NotchTools;
import com.fendavel.tools.utils.ScreenUtil;
import com.fendavel.tools.utils.SyStemDataUtils;
import com.fendavel.tools.utils.net.AsynchronousOperationUtils;
import com.fendavel.tools.utils.notch.DeviceAdapter;
import com.fendavel.tools.utils.util.DeviceUtil;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ApplicationInformationUtils {
    private static final String TAG = "ApplicationInformationUtils";
    /**
     * Created lazily by getInstance and shared everywhere. The consent flag and the notch adapter
     * are per-instance, while the context and the override fields are static.
     */
    private static ApplicationInformationUtils applicationInformationUtils;
    private static final String APPINFO_VERSION = "1.1.0";//appinfo的版本号
    private static final String CONFIG_FILE_NAME = "taldalia_channel_config.properties";
    private String mGaid;
    /**
     * Set by initUtils, or by getNotchHeight while it is still null. Until then getOaid and
     * getContext work with null.
     */
    private static Context mContext;
    /**
     * Starts false. Only the consent listener and ignorePrivacy set it; checkBlock reads it.
     */
    private boolean privacyAgreed; // 是否同意协议
    /**
     * Read directly by HttpMap as the "wid" request value.
     */
    public static String webId = "";
    public static String expand = "";
    /**
     * When non-empty, getAndroidId returns this before the consent check, so an override is
     * returned even without consent.
     */
    public static String customAndroidId = "";
    /**
     * When non-empty, getOaid returns this instead of querying the OAID module.
     */
    public static String customOaid = "";
    public static String ext = "";
    private DeviceAdapter deviceAdapter;

    private ApplicationInformationUtils() {
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers end up with one
     * shared instance.
     */
    public static ApplicationInformationUtils getInstance() {
        if (applicationInformationUtils == null) {
            synchronized (ApplicationInformationUtils.class) {
                if (applicationInformationUtils == null) {
                    applicationInformationUtils = new ApplicationInformationUtils();
                }
            }
        }
        return applicationInformationUtils;
    }

    private boolean isInit = false;

    /**
     * Must run before consent, typically from application attach, because it registers the
     * listener that later triggers initUtils. With a null base only the certificate prefetch is
     * skipped.
     */
    public void onAppAttach(Context base) {
        try {
            if (base != null) {
                TaldaLiaLog.d("首次请求OAID证书......");
                // 提前获取OAID证书内容
                AsyncTaskUtils.firstGetCertificateContent(base.getPackageName(), base);
            } else {
                TaldaLiaLog.d("当前context为空...");
            }
            // Inside the same try as the prefetch, so a missing library or a prefetch failure is
            // only logged and listener registration still happens.
            System.loadLibrary("msaoaidsec");
            TaldaLiaLog.d("ApplicationInformationUtils.onAppAttach 已加载msaoaidsec");
        } catch (Throwable throwable) {
            TaldaLiaLog.d("msaoaidsec不存在");
        }

        // 用户同意协议后初始化
        EventHandler.getInstance().addListener(new IEventListener() {
            @Override
            public void onEvent(Context context, int code, boolean success, String strParams, Object objParams) {
                // Only this event code marks consent; every other event is ignored.
                if (code == 991004) {
                    try {
                        EventHandler.getInstance().makeCallLog("ApplicationInformationUtils.privacyAgreed");

                        privacyAgreed = true;
                        // Initializes with the SDK's application context rather than the context
                        // passed to onEvent.
                        ApplicationInformationUtils.getInstance().initUtils(TaldaLiaSDK.getInstance().getApplication());
                    } catch (Exception e) {
                        TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                    }
                }
            }
        });
    }


    @SuppressLint("LongLogTag")
    public void initUtils(Context context) {
        // Without consent nothing is stored and no OAID or device-string work starts.
        if(checkBlock()){
            TaldaLiaLog.d(TAG + " init failed: 请先同意协议");
            return;
        }
        mContext = context;
        // Stays "-1" if the properties asset fails to open or parse. It becomes null only when the
        // file loads but lacks the key, which is the one case that skips OAID setup.
        String masterId = "-1";
        try {
            Properties pro = new Properties();
            try (InputStreamReader reader = new InputStreamReader(mContext.getAssets().open(CONFIG_FILE_NAME), StandardCharsets.UTF_8)) {
                pro.load(reader);
            }
            masterId = pro.getProperty("TALDALIA_CHANNEL_DEALER_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (masterId != null) {
            TaldaLiaLog.d("ApplicationInformationUtils init oaid");
            OaidOperateUtils.getInstance(context).initOaid();
        } else {
            TaldaLiaLog.d("masterID is null....");
        }
        // Runs whatever masterId turned out to be, with no listener to be notified.
        initServerDevStr(context, null);
    }

    public void initServerDevStr(Context context, IDevStrListener iDevStrListener) {
        TaldaLiaLog.d("initServerDevStr.......");
        AsynchronousOperationUtils.getDevStr(context, iDevStrListener);
    }

    @SuppressLint("LongLogTag")
    public String getOaid() {
        // The override wins even before initUtils has set the context.
        if (!TextUtils.isEmpty(customOaid)) {
            return customOaid;
        }
        return OaidOperateUtils.getInstance(mContext).getOaid();
    }

    public String getImei(Context context) {
        if(checkBlock()){
            return "协议未被同意";
        }
        // OPPO channel builds always get an empty IMEI, after the consent check.
        if(InterrogationUtils.isOppoChannel()){
            return "";
        }
        String imei = SyStemDataUtils.getIMEI(context);
        // Normalized so callers never see null.
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(customAndroidId)) {
            return customAndroidId;
        }
        if(checkBlock()){
            return "协议未被同意";
        }
        return SyStemDataUtils.getInstance().getAndroidID(context);
    }

    public String getDevStr(Context context) {
        if(checkBlock()){
            return "协议未被同意";
        }
        String dev_str;
        // If the server URL is null, contains throws and the catch falls back to the system device
        // string.
        String serverUrl = TaldaLiaSDK.getInstance().getTaldaLiaServerURL();
        try {
            // 指定服务器使用devStr，其余使用AndroidID
            if (serverUrl.contains("//sdk.studio-one.example") || serverUrl.contains("//sdk-test.studio-one.example")
                    || serverUrl.contains("//rhsdk.publisher.example")) {
                dev_str = SyStemDataUtils.getInstance().getDevStr(context);
            } else {
                dev_str = SyStemDataUtils.getInstance().getAndroidID(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dev_str = SyStemDataUtils.getInstance().getDevStr(context);
        }
        if (dev_str == null) {
            dev_str = "";
        }
        return dev_str;
    }


    public String getPackageName(Context context) {
        if(checkBlock()){
            return "协议未被同意";
        }
        return SyStemDataUtils.getInstance().getPackageName(context);
    }

    public String getMac(Context context) {
        if(checkBlock()){
            return "协议未被同意";
        }
        return SyStemDataUtils.getInstance().getMac(context);
    }

    public String getApkName(Context context) {
        if(checkBlock()){
            return "协议未被同意";
        }
        return SyStemDataUtils.getInstance().getAppName(context);
    }

    @Deprecated
    public String getSdkVer(Context context) {
        try {
            // Channel info lacking the key yields an empty string; this getter is not
            // consent-gated.
            if (TaldaLiaSDK.getInstance().getChannelInfo().contains("CHANNEL_SDK_VERSION_NAME")) {
                return TaldaLiaSDK.getInstance().getChannelInfo().getString("CHANNEL_SDK_VERSION_NAME");
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getApkVer(Context context) {
        if(checkBlock()){
            return "协议未被同意";
        }
        String apkVersion;
        PackageManager manager = context.getPackageManager();
        try {
            // Flag 0 asks for basic package info; a missing package gives "".
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            apkVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            apkVersion = "";
        }
        return apkVersion;
    }

    public String getOsVer() {
        if(checkBlock()){
            return "协议未被同意";
        }
        return SyStemDataUtils.getInstance().getSystemVersion();
    }

    public String getNetwork(Context context) {
        if(checkBlock()){
            return "协议未被同意";
        }
        // The numeric network type from NetAssistUtils, returned as text.
        return String.valueOf(NetAssistUtils.getNetworkType(context));
    }

    public String getRHParams(Context context){
        return ChannelADParameterRequestUtils.getAssetsProperties(context);
    }

    public String getChannelADParams(Context context){
        return ChannelADParameterRequestUtils.getChannelADInfo(context);
    }

    public String getDeviceName(Context context) {
        if(checkBlock()){
            return "协议未被同意";
        }
        // Emulators report a fixed label instead of brand and model, separated by a space.
        return CheckEmulatorUtils.isEmulator(context) ? "模拟器" : SyStemDataUtils.getDeviceBrand() + " " + SyStemDataUtils.getSystemModel();
    }

    public String getGaid() {
        return mGaid;
    }

    public String getImsi(Context context) {
        // A null context returns the same placeholder as missing consent.
        if(context == null){
            return "协议未被同意";
        }
        if(checkBlock()){
            return "协议未被同意";
        }
        // getOperators is called twice, once to test for empty and once for the value; an empty or
        // null result becomes "".
        if(TextUtils.isEmpty(DeviceUtil.getOperators(context))){
            return "";
        }
        return DeviceUtil.getOperators(context);
    }

    public int getStatusBarHeight(Activity context) {
        if(checkBlock()){
            // -1 marks "no consent", as distinct from a real height.
            return -1;
        }
        NotchTools notch = NotchTools.getFullScreenTools();
        return notch.getStatusHeight(context.getWindow());
    }

    public int getScreenWidth(Context context) {
        if(checkBlock()){
            return -1;
        }
        int[] size = ScreenUtil.getScreenSize(context);
        // getScreenSize returns width at index 0 and height at index 1.
        return size[0];
    }

    public int getScreenHeight(Context context) {
        // Unlike getScreenWidth, this one has no consent check.
        int[] size = ScreenUtil.getScreenSize(context);
        return size[1];
    }

    public int getNotchHeight(Activity context) {
        // May set the shared context, so later getOaid calls use this activity.
        if (mContext == null) {
            mContext = context;
        }
        // The adapter is created once and reused for later notch queries.
        if (deviceAdapter == null) {
            deviceAdapter = DeviceAdapter.Create();
        }
        return deviceAdapter.getNotchHeigth();
    }

    public static void setAndroidId(String customAndroidId) {
        ApplicationInformationUtils.customAndroidId = customAndroidId;
    }

    public static void setOaid(String customOaid) {
        ApplicationInformationUtils.customOaid = customOaid;
    }

    public String getExt(){
        TaldaLiaLog.d("ext="+ext);
        // Null and empty both come back as "".
        return TextUtils.isEmpty(ext)?"":ext;
    }
    public static void setExt(String ext) {
        ApplicationInformationUtils.ext = ext;
    }

    /**
     * 是否有刘海屏
     */
    public boolean isNotchScreen(Activity context) {
        if(checkBlock()){
            return false;
        }
        NotchTools notch = NotchTools.getFullScreenTools();
        return notch.isNotchScreen(context.getWindow());
    }
    /**
     * Logs an error each time it blocks; true means the caller must return its placeholder.
     */
    public boolean checkBlock(){
        boolean value = false;
        if(!privacyAgreed){
            TaldaLiaLog.e("ApplicationInformationUtils not agreed!");
            value = true;
        }
        return value;
    }
    /**
     * Sets the consent flag directly without the event, unlocking every gated getter.
     */
    public void ignorePrivacy(){
        privacyAgreed = true;
    }
    public Context getContext(){
        return mContext;
    }
}
