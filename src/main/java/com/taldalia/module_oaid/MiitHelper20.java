/*
 * Obtains the device OAID through MdidSdkHelper and stores it in OaidOperateUtils. The constructor
 * loads the native library unless the CPU ABI is x86. getDeviceIds sets up the certificate, either
 * from a cache or fetched asynchronously, and then calls initSdk. Depending on the result code,
 * either the SDK calls onSupport or initSdk calls it directly. Given a supplier, onSupport passes
 * the OAID, or an empty string, to the listener. Certificate state and the retry count are static,
 * so every instance in the process shares them.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.lang.reflect.Method;

public class MiitHelper20 implements IIdentifierListener, IMiitHelper {
    public static final String TAG = "TaldaLiaSDK--20";
    /**
     * Expected value of MdidSdkHelper.SDK_VERSION_CODE; a mismatch on a supported architecture
     * only logs a warning.
     */
    public static final int HELPER_VERSION_CODE = 20230516;

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    private Context context;
    private final AppIdsUpdater _listener;
    public boolean isSDKLogOn = true;
    /**
     * Set by loadLibrary; while false, onSupport ignores the supplier and reports an empty OAID.
     */
    private boolean isArchSupport = false;
    /**
     * Static, so once any instance initialises the certificate, later getDeviceIds calls on any
     * instance go straight to initSdk.
     */
    private static boolean isCertInit = false;
    /**
     * Counts certificate re-fetches after error code 1008616; at most one happens per process.
     */
    public static int initCount = 0;

    /**
     * 在构造函数中加载 so 文件
     */
    public MiitHelper20(Context context) {
        this.context = context;
        try {
            Log.d(TAG, "checkOaidSignFile，MiitHelper20: 初始化SDK包");
            // Must run before the version check below, which reads the isArchSupport value set
            // here.
            loadLibrary("msaoaidsec");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "初始化Oaid2.0版本异常或不存在");
        }
        if (isArchSupport && MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            Log.w(TAG, "SDK version not match.");
        }

        // 回调接口
        _listener = new AppIdsUpdater() {
            @Override
            public void onIdsValid(String oaid) {
                OaidOperateUtils.getInstance(context).setOaid(oaid);
                Log.d("TaldaLiaSDK--", "回调获得OaidV2.0.0值为：" + oaid);
            }
        };
    }

    /**
     * 获取设备信息
     */
    public void getDeviceId(Context cxt) {
        getDeviceIds(cxt, true, false, false);
    }

    public void getDeviceIds(Context cxt, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {

        try{
            String packgeName = ConfigUtils.getPackageName(cxt);
            Log.d(TAG, "getDeviceIds: current packgeName：" + packgeName);
        }
        catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "getDeviceIds: 执行获取证书内容请求异常");
        }
        if (!isCertInit){
            try {
                String cacheCert = ConfigUtils.getCacheCertificate(cxt);
                // An empty cache starts an asynchronous fetch, and initSdk then runs from its
                // callback instead of here.
                if (cacheCert.isEmpty()){
                    Log.d(TAG, "getDeviceIds: cacheCert为空");
                    AsyncTaskUtils.secondGetCertificateContent(ConfigUtils.getPackageName(cxt), cxt, new IDataListerner() {
                        @Override
                        public void callBackData(String datasource) {
                            // initSdk is called even when InitCert returns false; its result code
                            // then decides what follows.
                            isCertInit = MdidSdkHelper.InitCert(cxt, datasource);
                            if (!isCertInit){
                                Log.d(TAG, "getDeviceIds: cert init failed1");
                            }
                            initSdk(cxt, isGetOAID, isGetVAID, isGetAAID);
                        }
                    });
                }else {
                    isCertInit = MdidSdkHelper.InitCert(cxt, cacheCert);
                    if (!isCertInit){
                        Log.d(TAG, "getDeviceIds: cert init failed2");
                    }
                    initSdk(cxt, isGetOAID, isGetVAID, isGetAAID);
                }

            } catch (Error e) {
                e.printStackTrace();
            }
        }else {
            initSdk(cxt, isGetOAID, isGetVAID, isGetAAID);
        }
    }

    @Override
    public String getOaid(){return  null;}

    @Override
    public void onSupport(IdSupplier _supplier) {
        if (_supplier == null) {
            Log.d(TAG, "onSupport: supplier is null");
            return;
        } else if (_listener == null) {
            Log.d(TAG, "onSupport: callbackListener is null");
            return;
        }
        boolean isSupported = false;
        boolean isLimited = false;
        String oaid = null;
        String vaid = null;
        String aaid = null;
        // On x86, or when the ABI could not be read, the flags stay false and the IDs null, so the
        // listener receives an empty string.
        if (isArchSupport) {
            Log.d(TAG, "onSupport: isArchSupport为true");
            isSupported = _supplier.isSupported();
            isLimited = _supplier.isLimited();
            oaid = _supplier.getOAID();
            vaid = _supplier.getVAID();
            aaid = _supplier.getAAID();

            if (!isSupported) {
                Log.d(TAG, "设备标识不支持：" + Build.FINGERPRINT);
                OaidOperateUtils.getInstance(context).addEsErrors("# isSupported 为False，设备标识不支持：设备信息为=" + Build.FINGERPRINT);
            }
            if (isSupported && isLimited) {
                //isLimited = false 则可以获取OAID，若 isLimited = true则不允许使用
                Log.d(TAG, "获取不到OAID，判断真机上的广告标识符对应开关是否开启;");
                OaidOperateUtils.getInstance(context).addEsErrors("# isSupported 为True 和 isLimited 为True，只有开启广告标识符对应开关才具备获取OAID能力");
            }
        } else {
            Log.d(TAG, "onSupport: isArchSupport为False");
        }
        String oaidInfo = "support: " + (isSupported ? "true" : "false")
                + "\nlimit: " + (isLimited ? "true" : "false")
                + "\nOAID: " + oaid
                + "\nVAID: " + vaid
                + "\nAAID: " + aaid + "\n";
        Log.d(TAG, "onSupport: ids: \n" + oaidInfo);
        // Null and empty OAIDs both become "", so the listener is never passed null.
        if (oaid != null && !oaid.isEmpty()) {
            _listener.onIdsValid(oaid);
        } else {
            _listener.onIdsValid("");
        }
    }

    public void initSdk(Context cxt, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID){
        try {
            // An Error from setting the 5000 ms timeout is printed, and initialisation continues.
            MdidSdkHelper.setGlobalTimeout(5000L);
        }catch (Error e){
            e.printStackTrace();
        }

        // Stays 0 if InitSdk throws an Error; 0 matches no known code, so the final branch only
        // logs and onSupport is not called.
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, this);
        }catch (Error e){
            e.printStackTrace();
        }
        // Passed to onSupport in the branches whose logs say the SDK will not call back, so the
        // listener still gets a value.
        IdSupplier _supplier=new IdSupplierImpl();
        if (errCode == 1008616) {
            Log.d(TAG, "证书未初始化或证书无效，SDK内部不会回调onSupport");
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为："+errCode+" 证书未初始化或证书无效");
            //接入方需要再次请求获取证书初始化
            if(initCount < 1){
                initCount++;
                AsyncTaskUtils.secondGetCertificateContent(ConfigUtils.getPackageName(cxt), cxt, new IDataListerner() {
                    @Override
                    public void callBackData(String datasource) {
                        isCertInit = MdidSdkHelper.InitCert(cxt, datasource);
                        if (!isCertInit){
                            Log.d(TAG, "getDeviceIds: cert init failed1");
                        }
                        initSdk(cxt, isGetOAID, isGetVAID, isGetAAID);
                    }
                });
            }
            onSupport(_supplier);
        } else if (errCode == 1008612) {
            Log.d(TAG, "不支持的设备, SDK内部不会回调onSupport");
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为："+errCode+" 不支持的设备, SDK内部不会回调onSupport");
            onSupport(_supplier);
        } else if (errCode == 1008613) {
            Log.d(TAG, "加载配置文件出错, SDK内部不会回调onSupport");
            onSupport(_supplier);
        } else if (errCode == 1008611) {
            Log.d(TAG, "不支持的设备厂商, SDK内部不会回调onSupport");
            OaidOperateUtils.getInstance(context).addEsErrors("#  错误码为："+errCode+" 不支持的设备厂商, SDK内部不会回调onSupport");
            onSupport(_supplier);
        } else if (errCode == 1008615) {
            Log.d(TAG, "sdk调用出错, SDK内部不会回调onSupport");
            onSupport(_supplier);
        } else if (errCode == 1008614) {
            // In this branch and the next, the SDK calls onSupport on this instance, which was
            // passed to InitSdk.
            Log.d(TAG, "获取接口是异步的，SDK内部会回调onSupport");
        } else if (errCode == 1008610) {
            Log.d(TAG, "获取接口是同步的，SDK内部会回调onSupport");
        } else {
            Log.d(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    /**
     * 加载 so 文件，x86 架构不加载
     */
    public String loadLibrary(String lib) {
        Log.d(TAG, "loadLibrary: OAID的msaoaidsec初始化....");
        String result;

        try {
            // Reads ro.product.cpu.abi through the hidden SystemProperties.get(key, default) by
            // reflection; the Class passed as receiver is ignored for a static method.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String value = (String)method.invoke(clazz, "ro.product.cpu.abi", "");
            boolean isx86 = value.contains("x86");

            if (!isx86) {
                // Set before the load, so if System.loadLibrary throws, isArchSupport stays true
                // even though the library is absent.
                isArchSupport = true;
                System.loadLibrary(lib);
            } else {
                isArchSupport = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Also taken when reflection failed before the ABI check, so the result reads x86 even on
        // other CPUs.
        if (!isArchSupport) {
            Log.d(TAG, "loadLibrary: Arch: x86");
            result = "Arch: x86\n";
        } else {
            Log.d(TAG, "loadLibrary: Arch: Not x86");
            result = "Arch: Not x86";
        }
        // The constructor discards this string and relies only on isArchSupport.
        return result;
    }
}
