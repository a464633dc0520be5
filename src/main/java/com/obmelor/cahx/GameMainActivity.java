/*
 * Hosts the Unity player as the full-screen activity and bridges it to a platform SDK, crash
 * reporting and device utilities. Unity calls the public methods by name, directly or through the
 * javaCall* reflection helpers. Results go back later as UnitySendMessage calls to the
 * "SdkGameObject" object, as plain strings, JSON or "#"-joined fields. onCreate builds the window
 * and player, puts a splash image and a splash video over it, then initializes DataCollector and
 * the SDK; a successful SDK init starts crash and data reporting. Most lifecycle, input and
 * configuration events are forwarded to both the player and the SDK, while fields hold the splash
 * overlays, brightness values and the single subpackage downloader.
 */
package com.obmelor.cahx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.ProductQueryResult;
import com.taldalia.sdk.ShareParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.platform.TaldaLiaExitListener;
import com.taldalia.sdk.platform.TaldaLiaInitListener;
import com.taldalia.sdk.platform.TaldaLiaPlatform;
import com.taldalia.sdk.plugin.TaldaLiaPay;
import com.taldalia.sdk.verify.UToken;
import com.obmelor.httprequest.DownloadPatchManager;
import com.obmelor.httprequest.DownloadSubpackageManager;
import com.obmelor.inputdialog.InputDialogManager;
import com.obmelor.inputdialog.InputDialogSetting;
import com.obmelor.inputdialog.WellcomeDialog;
import com.obmelor.util.BrightnessUtil;
import com.fendavel.tools.utils.CheckEmulatorUtils;
import com.obmelor.util.ClipboardUtil;
import com.obmelor.util.MResource;
import com.obmelor.util.NotchUtil;
import com.obmelor.util.SYUtil;
import com.fendavel.tools.ApplicationInformationUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.MultiWindowSupport;
import com.unity3d.player.UnityPlayer;

import hcmix.cahx.obmelor.com.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取回调数据的地方 */
public class GameMainActivity extends Activity implements IUnityPlayerLifecycleEvents {
    private static final int REQUEST_PERMISSION = 0;
    protected  UnityPlayer mUnityPlayer;
    private String apkPath=null;
    /**
     * Brightness read from the device in onCreate and again by ResetLight and ResetLightOld; 150
     * is only the value before onCreate overwrites it.
     */
    private int defaultLigt=150;
    /**
     * Last brightness requested through SetLight; both reset methods set it back to 0.
     */
    private int settingLigt=0;
    private boolean isAutoLight=false;
    private WellcomeDialog wcDialog=null;
    /**
     * Splash overlays added to mUnityPlayer. A non-null value means that overlay is present: the
     * Show methods use this to avoid adding a second one, and HideWellcomeDialog clears it.
     */
    private ImageView bgView=null;
    private VideoSplashView mVideo=null;
    private String tmp_permission=null;

    /**
     * Registers one listener with the platform SDK, and each callback turns its result into a
     * UnitySendMessage call. It runs after DataCollector.Initialize in onCreate because a
     * successful init reports through DataCollector straight away.
     */
    private void InitSdk() {

        TaldaLiaPlatform.getInstance().init(this, new TaldaLiaInitListener() {
            /** 手机绑定查询结果回调 */
            @Override
            public void onBindPhoneQueryResult(int resultCode) {
                // Integer result codes are sent as their decimal text, e.g. 3 becomes "3".
                UnityPlayer.UnitySendMessage("SdkGameObject", "onBindPhoneQueryResult",resultCode+"");
            }
            /** 手机绑定结果回调 */
            @Override
            public void onBindPhoneResult(int resultCode) {
                UnityPlayer.UnitySendMessage("SdkGameObject", "onBindPhoneResult",resultCode+"");
            }
            /** 扩展功能接口,为预留接口 */
            @Override
            public void onExtendedFunctionInterface(int function, boolean bl, String string) {
                // Three values joined with "#": function 7, true and "x" arrive as "7#true#x". A
                // string that itself contains "#" adds extra fields for the receiver.
                UnityPlayer.UnitySendMessage("SdkGameObject","onExtendedFunctionInterface",function+"#"+bl+"#"+string);
            }
            /** 初始化结果回调 */
            @Override
            public void onInitResult(int resultCode, String msg) {
                // Packs the code and message into JSON such as {"code":"1","msg":"ok"}. The code
                // is a string there too because the map is typed String to String.
                HashMap<String,String>data=new HashMap<String,String>();
                data.put("code",resultCode+"");
                data.put("msg",msg);
                JSONObject obj=new JSONObject(data);
                UnityPlayer.UnitySendMessage("SdkGameObject", "onInitResult",obj.toString());
                Log.d("Unity", "onInitResult: "+obj.toString());
                // Only code 1 starts crash reporting, sends the activation report and the two
                // user-entry reports (1 then 2), and fires the two funnel events in that order.
                // Any other code is forwarded to Unity and nothing else happens.
                if(resultCode==1){
                    CrashReport.initCrashReport(getBaseContext());
                    DataCollector.GetInstance().SendDeviceActiveData();
                    DataCollector.GetInstance().SendUserEntryData(1);
                    DataCollector.GetInstance().SendUserEntryData(2);
                    //通知生命周期框架
                    FunnelEvent("{\n" +
                            "\"eventType\": \"showFlash\",\n" +
                            "\"innerVersion\": \"\"\n" +
                            "}");
                    FunnelEvent("{\n" +
                            "\"eventType\": \"showAdvice\",\n" +
                            "\"innerVersion\": \"\"\n" +
                            "}");
                }
            }
            /** 登录回调 */
            @Override
            public void onLoginResult(int code, UToken uToken) {
                // Code 4 forwards the token's toString text, and code 5 sends {"suc":"0"} instead.
                // Any other code reaches no message to Unity.
                if (code == 4) {
                    Log.d("Unity", "登录成功");
                    UnityPlayer.UnitySendMessage("SdkGameObject", "onLoginResult",uToken.toString());
                } else if (code == 5) {
                    Log.d("Unity", "登录失败"+code);
                    HashMap<String,String>data=new HashMap<String,String>();
                    data.put("suc","0");
                    JSONObject obj=new JSONObject(data);
                    UnityPlayer.UnitySendMessage("SdkGameObject", "onLoginResult",obj.toString());
                }
            }
            /** 退出回调 */
            @Override
            public void onLogout() {
                UnityPlayer.UnitySendMessage("SdkGameObject", "onLogout","");
            }
            /** 支付结果回调 */
            @Override
            public void onPayResult(int code, String message) {
                // Pay results arrive as "code#message"; code 2 with message "cancel" becomes
                // "2#cancel".
                UnityPlayer.UnitySendMessage("SdkGameObject","onPayResult",code + "#" + message);
            }
            /** 商品查询结果回调 */
            @Override
            public void onProductQueryResult(List<ProductQueryResult> productQueryResults) {

            }
            /** 查询年龄结果回调 */
            @Override
            public void onQueryAgeResult(int resultCode) {
                UnityPlayer.UnitySendMessage("SdkGameObject", "onQueryAgeResult",resultCode + "");
            }
            /** 实名认证结果回调 */
            @Override
            public void onRealNameResult(int resultCode) {
                UnityPlayer.UnitySendMessage("SdkGameObject","onRealNameResult",String.valueOf(resultCode));
            }
            /** 商品状态查询结果回调 */
            @Override
            public void onStateRequestResult(String message) {

            }
            /** 切换账号结果回调 */
            @Override
            public void onSwitchAccount() {
                UnityPlayer.UnitySendMessage("SdkGameObject", "onSwitchAccount","");
                // After Unity hears about the switch, the SDK login UI is opened again through
                // ShowLoginView.
                GameMainActivity.this.ShowLoginView();
            }
            /** 切换账号结果回调 */
            @Override
            public void onSwitchAccount(UToken uTokenEx) {
                UnityPlayer.UnitySendMessage("SdkGameObject", "onSwitchAccount",uTokenEx.toString());
                GameMainActivity.this.ShowLoginView();
            }
        });
    }
    /** 加密函数 */
    private String encryptWithRSA(String message, String publicKeyStr) {
        try
        {
            // Expects a Base64 X.509 SubjectPublicKeyInfo key. With PKCS#1 v1.5 padding the UTF-8
            // message can be at most the key size in bytes minus 11, e.g. 245 bytes for a 2048-bit
            // key; a longer one makes doFinal throw and the method returns "".
            byte[] publicKeyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] result = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            // The ciphertext is Base64-encoded and that Base64 text is encoded a second time, so a
            // receiver decodes twice. Base64.DEFAULT wraps lines at 76 characters and ends with a
            // newline.
            return Base64.encodeToString(Base64.encode(result, Base64.DEFAULT), Base64.DEFAULT);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Builds the token for VerifyAgain by signing deviceID and ts concatenated with no separator,
     * then Base64-encoding a query-style string. For deviceID "abc" and ts "123" it encrypts
     * "abc123" and encodes "deviceid=abc&ts=123&sign=<cipher>". If encryption fails, the sign part
     * is empty but the token is still built.
     */
    private String makeToken(String deviceID, String ts, String Key)
    {
        String result = "";
        StringBuilder strbSign = new StringBuilder();
        strbSign.append(deviceID);
        strbSign.append(ts);
        String sign = encryptWithRSA(strbSign.toString(), Key);
        // 清空
        strbSign.setLength(0);
        strbSign.append("deviceid=");
        strbSign.append(deviceID);
        strbSign.append("&ts=");
        strbSign.append(ts);
        strbSign.append("&sign=");
        strbSign.append(sign);
        try
        {
            result = Base64.encodeToString(
                    strbSign.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 将bugly key/value值传递给原生平台
     */
    public void BuglyPutUserData(String key,String value){
        try{
            // Exceptions from the crash library are printed and swallowed, so Unity never sees a
            // failure from this call.
            CrashReport.putUserData(this.getBaseContext(), key, value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 申请权限
     * @param permission
     * @param code
     */
    public boolean CheckPermission(String permission,int code){
        // Returns true only when the permission is already granted. Otherwise it starts the system
        // request with the caller's code and returns false. The user's answer arrives later in
        // onRequestPermissionsResult, which forwards it only to the SDK.
        if (LacksPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, code);
            return false;
        }else{
            return true;
        }
    }
    //下载管理器
    private DownloadSubpackageManager subDownMgr=null;
    /**
     * 下载更新包
     */
    public void DownloadPatch(String url, String savePath, String key, int expire) {
        // A fresh downloader is built per call and not kept in a field, unlike subDownMgr, so
        // patch downloads do not block each other.
        DownloadPatchManager patch = new DownloadPatchManager(url, savePath, key, expire);
        patch.Init();
        patch.Download();
    }
    /**
     * 下载分包
     */
    public void DownloadSubpack(String url, String savePath, String key, int expire){
        // Only one subpackage download exists at a time. While subDownMgr is set, further calls
        // are ignored, even with another URL, until OnDownloadSubpackFinish clears it.
        if(subDownMgr==null){
            subDownMgr = new DownloadSubpackageManager(url, savePath, key, expire);
            subDownMgr.Init();
            subDownMgr.Download();
        }
    }
    /**
     * 下载分包改变状态
     * @param status
     */
    public void DownloadSubpackChgStatus(String status){
         // Status changes are ignored when no subpackage download has been started.
         if(subDownMgr!= null){
              subDownMgr.ChangeStatus(status);
         }
    }
    /**
     * 处理退出
     */
    public void ExitGame() {
        // The exit listener only notifies Unity with onGameExit and does not finish the activity
        // itself.
        TaldaLiaPlatform.getInstance().exitSDK(new TaldaLiaExitListener() {
            @Override
            public void onGameExit() {
                UnityPlayer.UnitySendMessage("SdkGameObject", "onGameExit","");
            }
        });
    }
    /**
     * 第三方扩展功能广播接口
     * @param anyString
     */
    public void ExtEventFunc(String anyString){
        TaldaLiaPlatform.getInstance().extEventFunc(anyString);
    }
    /**
     * 扩展功能接口,为预留接口
     * @param function
     * @param string
     */
    public void ExtendedFunctionInterface(int function, String string) {
        TaldaLiaPlatform.getInstance().extendedFunctionInterface(this,function,string);
    }
    /**
     * 生命周期回调接口 干预器
     * @param anyString
     */
    public void FunnelEvent(String anyString){
        TaldaLiaPlatform.getInstance().funnelEvent(anyString);
    }
    /**
     * 获取运营商
     * @return
     */
    public String GetCarrier(){
        return SYUtil.getCarrier(this.getApplicationContext());
    }
    /**
     * 获取渠道号
     */
    public String GetChanleId(){
        return TaldaLiaPlatform.getInstance().getCurrChannel(this);
    }
    /**
     * 获取设备ID,失败时返回默认值
     * @return
     */
    public String GetDevicdId(){
         try{
              // On any exception the fixed ID "10000" is returned instead.
              String deviceId=ApplicationInformationUtils.getInstance().getDevStr(this);
              Log.d("Unity", deviceId);
              return deviceId;
         }catch (Exception e){
              return "10000";
         }
    }
    /** 获取设备类型 */
    public String GetDeviceType(){
        try{
            // Falls back to SYUtil's device type when the information utility throws.
            String deviceType = ApplicationInformationUtils.getInstance().getDeviceName(this);
            Log.d("Unity", deviceType);
            return deviceType;
        }catch (Exception e){
            return SYUtil.getDeviceType();
        }
    }
    /**
     * 得到文件路径
     * @return
     */
    public String GetFilesDir(){
        return this.getFilesDir().getAbsolutePath();
    }
    /**
     * 获取游戏logo
     * @return
     */
    public String GetGameLogo(){
        String defLogo="cahx";
        // A stored value wins, and "cahx" is used only when the lookup returns null. An empty
        // stored string is returned as it is; GetGameName follows the same rule.
        String cacheLogo= SYUtil.getStringData(this,"SYGAME_GAME_LOGO");
        return cacheLogo==null? defLogo :cacheLogo;
    }
    /**
     * 获取游戏名称
     * @return
     */
    public String GetGameName(){
        String defName="cahx";
        String cacheName= SYUtil.getStringData(this,"SYGAME_GAME_NAME");
        return cacheName==null? defName :cacheName;
    }
    /**
     * 获取网络状态
     * @return
     */
    public String GetNetworkType(){
        return SYUtil.GetNetworkType(this);
    }
    /** 获取操作系统 */
    public String GetOS(){
        return SYUtil.getOS();
    }
    /**
     * 获取分渠道号
     */
    public String GetSubChanleId(){
        return TaldaLiaPlatform.getInstance().getSubChannel(this);
    }
    /**
     * 检测是否刘海屏
     * @param name 品牌型号
     * @return
     */
    public boolean HasNotchInScreen(String name){
        return NotchUtil.hasNotchInScreen(this.getApplicationContext(),name);
    }
    /**
     * 隐藏公告板
     */
    public void HideInputDialog(){
        // Dialog work is posted to the UI thread, so the hide finishes after this method has
        // returned.
        runOnUiThread(new Runnable() {@Override public void run() {
            InputDialogManager.GetInstance().Hide();
        }});
    }
    /**
     * 关闭过场
     */
    public void HideWellcomeDialog(){
        runOnUiThread(new Runnable() {
            public void run() {
                try{
                    // Removes the video first, calling suspend on it, and then the image. Clearing
                    // both fields lets ShowWellcomeDialog and ShowVideoSplash add overlays again.
                    // Errors are only logged.
                    if(mVideo!=null){
                        mUnityPlayer.removeView(mVideo);
                        mVideo.suspend();
                        mVideo=null;
                    }
                    if(bgView!=null){
                        mUnityPlayer.removeView(bgView);
                        bgView=null;
                    }
                }catch(Exception e){
                    Log.e("Unity","[HideWellcomeDialog]"+e.toString());
                }
            }
        });
    }
    /**
     * 检测是否模拟器
     * @return
     */
    public boolean IsEmulator(){
        return CheckEmulatorUtils.isEmulator(this);
    }
    /**
     * 判断权限
     * @param permission
     * @return
     */
    public boolean LacksPermission(String permission) {
        // True when the permission is not granted, which is the case where CheckPermission
        // requests it.
        return ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED;
    }
    /**
     * 释放分包管理对象
     */
    public void OnDownloadSubpackFinish(){
        // Calls Clear, then nulls the field, which is what lets DownloadSubpack start another
        // download.
        if(subDownMgr!= null){
            subDownMgr.Clear();
            subDownMgr=null;
        }
    }
    /**
     * 查询青少年两状态
     * @param second
     */
    public void QueryAge(int second){
        TaldaLiaPlatform.getInstance().queryAge(second);
    }
    /**
     * 绑定手机号查询
     * @param status
     */
    public void QueryBindPhone(int status){
        TaldaLiaPlatform.getInstance().queryBindPhone(status);
    }
    /**
     * 恢复亮度
     */
    public void ResetLight(String callBackName){
         // settingLigt is reset on the calling thread. On the UI thread, the window is switched
         // back to following system brightness, and only then is defaultLigt re-read, so it holds
         // the value in effect afterwards.
         settingLigt=0;
         runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                BrightnessUtil.setBrightnessFollowSystem(GameMainActivity.this);
                                defaultLigt= BrightnessUtil.getScreenBrightness(GameMainActivity.this);
                            }
                       });
    }
    /**
     *  保留老版本代码
     */
    public void ResetLightOld(String bind){
        // Unlike ResetLight, this reads the current brightness on the calling thread and sets that
        // number explicitly on the UI thread, instead of switching back to the system setting.
        settingLigt=0;
        defaultLigt= BrightnessUtil.getScreenBrightness(this);
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                BrightnessUtil.setBrightness(GameMainActivity.this,defaultLigt);
            }
        });
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //安装升级包
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public void RunDownloadApk(String apkPath){
        // The path is stored in a field and read again when the posted runnable runs. If a second
        // call arrives before the first runnable runs, both launches use the newer path.
        this.apkPath=apkPath;
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //Android 7及以上通过FileProvider授予安装程序读取安装包的权限
                    intent.setDataAndType(FileProvider.getUriForFile(GameMainActivity.this, getPackageName() + ".FileProvider", new File(GameMainActivity.this.apkPath)),"application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.parse("file:///"+GameMainActivity.this.apkPath),"application/vnd.android.package-archive");
                }
                startActivity(intent);
            }
        });
    }
    /**
     * Returns "" for every function name and parameter.
     */
    public String SdkCallFunc(String funcName,String sdkParams){
        return "";
    }
    /**
     * 检测权限
     */
    public void SdkCheckPermission(String param){
        // Wraps the single permission into a one-element array for the SDK check; nothing is
        // returned to the caller.
        String[] permissions = {param};
        TaldaLiaPlatform.getInstance().checkPermissions(this,permissions);

    }
    /**
     * 设置屏幕亮度0-255
     */
    public void SetLight(int brightness){
        // The documented range is 0-255. The value is stored first and read inside the runnable,
        // so a second SetLight before the runnable runs means the later value is applied.
        settingLigt=brightness;
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                BrightnessUtil.setBrightness(GameMainActivity.this,settingLigt);
            }
        });
    }
    /**
     * 充值接口
     * @param information 参数json
     */
    public void ShowChargeView(String information){
        // Every key is read as required with the shown type. A missing or mistyped key throws
        // JSONException, so the payment is not started and the error is only printed.
        try {
            JSONObject json = new JSONObject(information);
            PayParams params = new PayParams();
            params.setBuyNum(json.getInt("buyNum"));
            params.setCoinNum(json.getInt("coinNum"));
            params.setPrice(json.getInt("price"));
            params.setProductId(json.getString("productId"));
            params.setProductName(json.getString("productName"));
            params.setProductDesc(json.getString("productDesc"));
            params.setRoleId(json.getString("roleID"));
            params.setRoleLevel(json.getInt("roleLevel"));
            params.setRoleName(json.getString("roleName"));
            params.setServerId(json.getString("serverID"));
            params.setServerName(json.getString("serverName"));
            params.setPayNotifyUrl(json.getString("PayNotifyUrl"));
            params.setExtension(json.getString("extension"));
            params.setCurrency(json.getString("currency"));
            params.setVip(json.getInt("vip"));
            // Payment starts on the SDK's main-thread runner, and the runnable uses params as
            // built above.
            TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    TaldaLiaPay.getInstance().pay(params);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * 公告板参数
     */
    private InputDialogSetting setting=null;
    /**
     * 显示公告板
     * @param fromId
     * @param text
     * @param size
     * @param x
     * @param width
     * @param height
     * @param argb
     * @param showBg
     */
    public void ShowInputDialog(final  int fromId,final String text,final int size,final int x,final int width,final int height,final int argb,final int showBg){
        // Each call replaces the field with a new settings object, and the runnable reads the
        // field when it runs, so two quick calls can both show the later settings.
        setting= new InputDialogSetting();
        setting.setFromId(fromId);
        setting.setText(text);
        setting.setX(x);
        setting.setWidth(width);
        setting.setHeight(height);
        // 0 for argb or size means keep the InputDialogSetting default. Fully transparent black
        // (0x00000000) therefore cannot be picked as a text color.
        if(argb!=0){
            setting.setTextColor(argb);
        }
        Log.d("Unity",argb+"");
       if(size!=0){
            setting.setFontSize(size);
        }
        setting.setShowbg(showBg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputDialogManager.GetInstance().Show(GameMainActivity.this,setting);
            }
        });
    }
    /**
     * 显示登录界面
     */
    public void ShowLoginView(){
        Log.d("Unity", "ShowLoginView");
        // The login result comes back through onLoginResult in the listener registered by InitSdk.
        TaldaLiaPlatform.getInstance().login(this);
    }
    /**
     * 实名认证
     */
    public void ShowRealName(){
        TaldaLiaPlatform.getInstance().realName(this);
    }
    /**
     * 显示过场
     */
    public void ShowWellcomeDialog(){
        // The check runs on the calling thread, while bgView is assigned inside the runnable. Once
        // it is assigned, later calls return at once until HideWellcomeDialog clears it.
        if(bgView!=null)return;
        //添加过场
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    {
                        bgView = new ImageView(GameMainActivity.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            bgView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        bgView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // The splash drawable is looked up at run time by the name "sygame_splash"
                        // through MResource, not through R.
                        int resBgImageId=MResource.getIdByName(GameMainActivity.this, "sygame_splash", "drawable");
                        bgView.setBackgroundResource(resBgImageId);
                        bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Added to the Unity player view, so it covers the game until
                        // HideWellcomeDialog removes it.
                        mUnityPlayer.addView(bgView);
                    }
                } catch (Exception e) {
                    Log.e("Unity", "[ShowWellcomeDialog]" + e.toString());
                }
            }
        });
    }
    /**
     * 切换账号
     */
    public void SwitchAccount(){
        TaldaLiaPlatform.getInstance().switchAccount();
    }
    /**
     * 再校验
     */
    public void VerifyAgain(String ts,String public_key){
        // Uses SYUtil's device ID directly, so GetDevicdId's "10000" fallback does not apply. The
        // token reaches the SDK as {"device_token":"..."} through extended function 1005.
        String device_token=makeToken(SYUtil.getDevicdId(this),ts,public_key);
        JSONObject obj=new JSONObject();
        try{
            obj.put("device_token",device_token);
        }catch(Exception e){
            e.printStackTrace();
        }
        TaldaLiaPlatform.getInstance().extendedFunctionInterface(this,1005,obj.toString());
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //框架内部方法
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The SDK receives the base context right after the activity attaches it, which is before
        // onCreate.
        TaldaLiaSDK.getInstance().attachBaseContext(newBase);
    }
    /**
     * 复制文本到剪贴板
     * @param text
     */
    public void copyTextToClipboard(String text) {
        try{
            ClipboardUtil.copyTextToClipboard(this,text);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only ACTION_MULTIPLE key events go straight to Unity. All others take the normal dispatch
     * path and reach onKeyDown or onKeyUp.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) { if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return mUnityPlayer.injectEvent(event); return super.dispatchKeyEvent(event); }
    /**
     * Joins seven Build fields with '_' in a fixed order, so board "b1" and model "m2" give a
     * string beginning "b1_m2_". Because a field may itself contain '_', the result cannot be
     * split back into fields reliably.
     */
    public String getBuildBasic(){
        String shortBoard  = android.os.Build.BOARD; /*主板*/
        String shortModel  = android.os.Build.MODEL; /*型号*/
        String shortProd   = android.os.Build.PRODUCT;/*产品名*/
        String shortFact   = android.os.Build.MANUFACTURER;/*制造商*/
        String shortPrint  = android.os.Build.FINGERPRINT;/*唯一标识*/
        String shortHard   = android.os.Build.HARDWARE;/*硬件名*/
        String shortSerial = android.os.Build.SERIAL;/*硬件序列号*/
        StringBuilder sb=new StringBuilder();
        sb.append(shortBoard);
        sb.append('_');
        sb.append(shortModel);
        sb.append('_');
        sb.append(shortProd);
        sb.append('_');
        sb.append(shortFact);
        sb.append('_');
        sb.append(shortPrint);
        sb.append('_');
        sb.append(shortHard);
        sb.append('_');
        sb.append(shortSerial);
        return sb.toString();
    }

    /**
     * Divides the SYUtil value by 1024 and truncates, e.g. 2457600 gives 2400.
     */
    public int getCPUMaxFreqKHz() {return (int)(SYUtil.getCPUMaxFreqKHz()/1024);}
    public String getGeTuiClientid(){
        // Returns the fixed "000000" every time.
        return "000000";
    }
    public String getHardWare(){
        return SYUtil.getHardWare();
    }

    /**
     * value is a "_"-separated list of paths. Each path is appended to the external storage root
     * with no separator added, so entries need a leading "/": "/a_/b" checks <root>/a, then
     * <root>/b. The first entry that exists is returned, and "0" means no entry matched.
     */
    public String getInstalledSimulatorFiles(String value){
        String paths[] = value.split("_");
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        for(int i=0;i<paths.length;++i){
            String file=paths[i];
            String path=rootPath+file;
            File f=new File(path);
            if(f.exists())return file;
            File testFile=null;
            try{
                // For an entry that does not exist, tries to create and delete a probe file inside
                // it. An IOException whose message is exactly "Read-only file system" also counts
                // as a match, while any other IOException moves on to the next entry.
                path=path+"/cahx_detect.text";
                testFile=new File(path);
                testFile.createNewFile();
                testFile.delete();
            }catch (IOException e){
                if(e.getMessage().equals("Read-only file system")){
                    return file;
                }
            }
        }
        return "0";
    }

    /**
     * Returns the first package from the "_"-separated list that the package manager finds, or "0"
     * when none is installed. The returned package info itself is not used.
     */
    public String getInstalledSimulatorPackages(String value){
        String pkgs[] = value.split("_");
        for(int i=0;i<pkgs.length;++i){
            String pkg=pkgs[i];
            try {
                getPackageManager().getPackageInfo(pkg, PackageManager.GET_GIDS);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装,继续检查下一个
            }
        }
        return "0";
    }

    public String getRefreshRate(){
        // Halves the rate, rounds it to the nearest integer and doubles it, which gives the
        // nearest even whole number: 59.94 becomes 29.97, then 30, then "60.0", and 89.5 becomes
        // 44.75, then 45, then "90.0".
        return String.valueOf((float)(2*Math.round(0.5d*this.getWindowManager().getDefaultDisplay().getRefreshRate())));
    }

    public int getTotalInternalMemorySize(){
        // 0 is returned both when SYUtil throws and when it really reports 0.
        int result=0;
        try{
            result=SYUtil.getTotalInternalMemorySize();
        }catch(Exception e){
            Log.e("Unity","SYUtil.getTotalInternalMemorySize error:"+e.getMessage());
        }
        return result;
    }

    /**
     * Divides by 1048576 (2^20) and truncates, e.g. 4294967296 gives 4096.
     */
    public int getTotalMemory(){ return (int)(SYUtil.getTotalMemory(this)/1048576); }

    /**
     * getMethod finds only public methods, inherited ones included, so private helpers such as
     * InitSdk cannot be reached this way. An unknown name is ignored silently, and any other
     * failure is logged.
     */
    public void javaCallVoid(String method) {
        try {
            Method m = getClass().getMethod(method);
            m.invoke(this);
        } catch (NoSuchMethodException e) {
            // 方法未找到，不打印错误信息
        } catch (Exception e) {
            Log.e("Unity", "函数调用出错[" + method + "]");
        }
    }
    /**
     * Calls a public method taking one String and returns its result's toString. Void methods,
     * null results, unknown names and failures all return null.
     */
    public String javaCallInt(String method,String arg){
        try {
            Method m = getClass().getMethod(method,String.class);
            Object val=m.invoke(this,arg);
            if(val!=null)return val.toString();
        } catch (NoSuchMethodException e) {
            // 方法未找到，不打印错误信息
        } catch (Exception e) {
            Log.e("Unity","函数调用出错["+method+"]["+arg+"]");
        }
        return null;
    }
    /**
     * Same lookup as javaCallInt, but any result is discarded.
     */
    public void javaCallVoidString(String method,String arg){
        try {
            Method m = getClass().getMethod(method,String.class);
            m.invoke(this,arg);
        } catch (NoSuchMethodException e) {
            // 方法未找到，不打印错误信息
        } catch (Exception e) {
            Log.e("Unity","函数调用出错["+method+"]["+arg+"]");
        }
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data);TaldaLiaSDK.getInstance().onActivityResult(requestCode, resultCode, data); }
    //返回键触发退出流程
    @Override public void onBackPressed(){ ExitGame();}
    /**
     * The system handles the change first, then Unity and the SDK receive the new configuration.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {super.onConfigurationChanged(newConfig);mUnityPlayer.configurationChanged(newConfig);TaldaLiaSDK.getInstance().onConfigurationChanged(newConfig); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The Unity command line goes through updateUnityCommandLineArguments and is written back
        // into the intent extra "unity".
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        this.getWindow().takeSurface(null);
        this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        this.getWindow().setFormat(PixelFormat.RGB_565);
        // On O and above this sets the fullscreen flag and the layout-fullscreen UI flag, and from
        // P it lets content extend into the display cutout on the short edges. Older versions get
        // only the fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams params = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(params);
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mUnityPlayer = new UnityPlayer(this, this);
        // The player's "hide_status_bar" setting, true when absent, applies fullscreen again.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();
        // Brightness and the auto-brightness state are captured before any SetLight call can
        // change them.
        defaultLigt= BrightnessUtil.getScreenBrightness(this);
        isAutoLight=BrightnessUtil.isAutoBrightness(this);
        // onCreate runs on the UI thread, so runOnUiThread runs both splash bodies at once: the
        // image is added first and the video after it.
        ShowWellcomeDialog();
        ShowVideoSplash();
        // DataCollector is initialized before InitSdk because a successful init callback sends
        // data through it immediately.
        DataCollector.GetInstance().Initialize(this);
        InitSdk();
    }
    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The SDK is told first, then Unity quits, and System.exit(0) ends the whole process after
        // the activity finishes.
        TaldaLiaSDK.getInstance().onDestroy();
        mUnityPlayer.quit();
        super.onDestroy();
        finish();
        System.exit(0);
    }
    @Override public boolean onGenericMotionEvent(MotionEvent event){return mUnityPlayer.injectEvent(event);}
    // 全局按键事件监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed here and reported to Unity as OnGlobalReturnClick. Every other key goes
        // to Unity.
        if ( keyCode == KeyEvent.KEYCODE_BACK){
            UnityPlayer.UnitySendMessage("SdkGameObject", "OnGlobalReturnClick","");
            return true;
        }else{
            return mUnityPlayer.injectEvent(keyEvent);
        }
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event){return mUnityPlayer.injectEvent(event);}
    @Override public void onLowMemory(){super.onLowMemory(); mUnityPlayer.lowMemory();}

    @Override protected void onNewIntent(Intent intent)
    {
        // To support deep linking, we need to make sure that the client can get access to
        // the last sent intent. The clients access this through a JNI api that allows them
        // to get the intent set on launch. To update that after launch we have to manually
        // replace the intent with the one caught here.
        setIntent(intent); super.onNewIntent(intent); mUnityPlayer.newIntent(intent); TaldaLiaSDK.getInstance().onNewIntent(intent);
    }

    @Override protected void onPause()
    {
        super.onPause();
        // 判断当前onPause是否是多窗口移动窗口到后台引起的
        if (MultiWindowSupport.getAllowResizableWindow(this)) {
            return;
        }
        // Runs only when resizable windows are not allowed. In resizable mode onStop pauses
        // instead, so a visible window keeps running after losing focus. Unity hears OnPause after
        // the player and SDK have paused.
        mUnityPlayer.pause(); TaldaLiaSDK.getInstance().onPause();
        UnityPlayer.UnitySendMessage("SdkGameObject", "OnPause","");
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        TaldaLiaSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override public void onRestart(){super.onRestart(); TaldaLiaSDK.getInstance().onRestart();}

    @Override protected void onRestoreInstanceState(Bundle savedState){super.onRestoreInstanceState(savedState); TaldaLiaSDK.getInstance().onRestoreInstanceState(savedState);}

    @Override protected void onResume()
    {
        super.onResume();
        // 判断当前onResume是否是多窗口移动窗口到前台引起的
        if (MultiWindowSupport.getAllowResizableWindow(this)) {
            return;
        }
        // Mirrors onPause: this runs only when resizable windows are not allowed, and onStart
        // resumes in the other case.
        mUnityPlayer.resume(); TaldaLiaSDK.getInstance().onResume(); UnityPlayer.UnitySendMessage("SdkGameObject", "OnResume","");
    }

    @Override protected void onSaveInstanceState(Bundle outState){super.onSaveInstanceState(outState);TaldaLiaSDK.getInstance().onSaveInstanceState(outState); }

    @Override
    public void onStart() {
        super.onStart();
        // 判断当前onStart是否是多窗口移动窗口到前台引起的
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            return;
        }
        // Reached only when resizable windows are allowed, the opposite case from onResume. The
        // SDK's onStart is skipped otherwise.
        mUnityPlayer.resume();

        TaldaLiaSDK.getInstance().onStart();
    }

    @Override protected void onStop() {
        super.onStop();
        // 判断当前onStop是否是多窗口移动窗口到后台引起的
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            return;
        }
        // Pauses only in resizable-window mode, and the SDK's onStop is skipped otherwise.
        mUnityPlayer.pause();
        TaldaLiaSDK.getInstance().onStop();
    }
    @Override public boolean onTouchEvent(MotionEvent event){return mUnityPlayer.injectEvent(event);}
    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL is passed on to Unity; lower levels go to super alone.
     */
    @Override public void onTrimMemory(int level){super.onTrimMemory(level); if (level == TRIM_MEMORY_RUNNING_CRITICAL) {mUnityPlayer.lowMemory();}}
    public void onUnityPlayerQuitted() { }
    /**
     * When Unity unloads, the task is moved to the background and the activity is not finished.
     */
    public void onUnityPlayerUnloaded() { moveTaskToBack(true); }
    @Override public void onWindowFocusChanged(boolean hasFocus){super.onWindowFocusChanged(hasFocus);mUnityPlayer.windowFocusChanged(hasFocus);TaldaLiaSDK.getInstance().onWindowFocusChanged(hasFocus);}
    public void setBuglyAppChannel(String strChannel){
        try{
            CrashReport.setAppChannel(this.getBaseContext(), strChannel);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void setPrefs(String key,String value){
        // Only the "BuglyServerType" key is stored, and only when value is non-null and differs
        // from the cached value. Every other key is ignored.
        if("BuglyServerType".equals(key)){
            String cache= SYUtil.getStringPrefsValue(this,"BuglyServerType");
            if (value!=null&&!value.equals(cache)){
                SYUtil.setPrefs(this.getApplicationContext(),key,value);
            }
        }
    }

    public void shareImage(String param){
        Log.d("shareImage",param);
        try{
            JSONObject obj=new JSONObject(param);
            ShareParams params = new ShareParams();
            // shareType is read as a string and parsed to an int. A missing key raises
            // JSONException, which skips the share and only prints the error.
            params.setShareType(Integer.parseInt(obj.getString("shareType")));
            params.setTitle(obj.getString("title"));
            params.setContent(obj.getString("content"));
            params.setSourceUrl(obj.getString("sourceUrl"));
            params.setImageUrl(obj.getString("imageUrl"));
            params.setLocalUrl(obj.getString("localUrl"));
            params.setAppName(obj.getString("appName"));
            params.setVideoPath(obj.getString("videoPath"));
            params.setExtension(obj.getString("extension"));
            TaldaLiaSDK.getInstance().share(params);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    public void startWebcamService( String type, String filepath, String filename, int photoWidth, int photoHeight, boolean noCrop) {
            runOnUiThread(new UiThreadStartWebcam(type, filepath, filename) {

                @Override
                public void run() {
                    // isCreate is reset before WebcamActivity is launched, and the six arguments
                    // travel as extras under their own names.
                    WebcamActivity.isCreate=false;
                    Intent intent = new Intent(GameMainActivity.this, WebcamActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("filepath", filepath);
                    intent.putExtra("filename", filename);
                    intent.putExtra("photoWidth", photoWidth);
                    intent.putExtra("photoHeight", photoHeight);
                    intent.putExtra("noCrop",noCrop);
                    GameMainActivity.this.startActivity(intent);
                }
            });
    }
    /**
     * Returns cmdLine unchanged here. A subclass can override it to alter the Unity command line
     * before onCreate stores it back in the intent.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) { return cmdLine; }
    public void userExtraMethodEntrance(int operateType) {
        TaldaLiaPlatform.getInstance().userExtraMethodEntrance(operateType);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //视频开场视频
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    private void ShowVideoSplash(){

        // As in ShowWellcomeDialog, a set mVideo means the splash video is already present.
        if(mVideo!=null)return;
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    {
                        mVideo = new VideoSplashView(GameMainActivity.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            mVideo.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        // Full width, with the height wrapping the video.
                        mVideo.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Plays the raw resource sygame_splash_video through an android.resource
                        // URI built from the package name and the resource ID.
                        Uri uri = Uri.parse("android.resource://"+getPackageName()+ File.separator+R.raw.sygame_splash_video);
                        mVideo.setVideoURI(uri);
                        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // Playback starts once the video is prepared and stops on
                                // completion. The view stays over the game until
                                // HideWellcomeDialog removes it.
                                mediaPlayer.start();
                            }
                        });
                        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.stop();
                            }
                        });
                        // Added after the splash image, so it is drawn above it.
                        mUnityPlayer.addView(mVideo);
                    }
                } catch (Exception e) {
                    Log.e("Unity", "[ShowVideoSplash]" + e.toString());
                }
            }
        });
    }
}
