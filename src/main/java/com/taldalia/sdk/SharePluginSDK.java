/*
 * Wraps FuseShareSDK in a singleton that is created on first use. Its constructor reads two app
 * ids from the channel parameters and starts initialisation, which finishes asynchronously. On
 * success, the listener stores a status/qrcode JSON through MidData and sets the static sdkInited
 * flag. share() turns each of the four share callbacks into a JSON string with "type", "callback"
 * and "data" keys and passes it to TaldaLiaSDK.onExtendedFunctionInterfaceResult with code 8001.
 * onActivityResult forwards results only once initialisation has succeeded. TaldaLiaSDK must
 * already have its channel info and context when getInstance is first called.
 */
package com.taldalia.sdk;

import android.content.Intent;
import android.util.Log;

import com.taldalia.fesushare.FuseShareSDK;
import com.taldalia.fesushare.base.ShareConfigData;
import com.taldalia.fesushare.listener.FuseSDKInitListener;
import com.taldalia.fesushare.listener.FuseShareListener;
import com.taldalia.sdk.extension.plugin.data.MidData;
import com.taldalia.sdk.log.TaldaLiaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePluginSDK {

    public static String TAG = "TaldaLia_SharePluginSDK";
    private static SharePluginSDK mInstance = null;
    /**
     * Set only by the init success callback. While it is false, onActivityResult ignores every
     * result.
     */
    private static boolean sdkInited = false;

    /**
     * The first call runs the constructor, which starts share SDK initialisation. Later calls
     * return the same object.
     */
    public static SharePluginSDK getInstance(){
        if(mInstance == null){
            mInstance = new SharePluginSDK();
        }
        return mInstance;
    }

    private SharePluginSDK(){
        //初始化SDK
        SDKParams params = TaldaLiaSDK.getInstance().getChannelInfo();
        TaldaLiaLog.d("SharePluginSDK init: " + params.toString());
        // A missing key gives an empty id rather than an exception, and that empty id is still
        // passed to initSDK.
        String  wxAppid = params.contains("LeLanWechatAppId") ? params.getString("LeLanWechatAppId") : "";
        // replace removes every "SY" in the value, not just a prefix, so "SY123" becomes "123".
        String  qqAppid = params.contains("LeLanQqAppid") ? params.getString("LeLanQqAppid").replace("SY","") : "";
        TaldaLiaLog.d("SharePluginSDK init: " + "\""+ wxAppid+"\",\""+qqAppid+"\"");
        // initSDK takes the app context and package name. Its result only arrives through the
        // listener, so sdkInited stays false until onSuccess runs.
        FuseShareSDK.getInstance().initSDK(TaldaLiaSDK.getInstance().getContext(), wxAppid,
                qqAppid,TaldaLiaSDK.getInstance().getContext().getPackageName(),  new FuseSDKInitListener() {
                    @Override
                    public void onSuccess(ShareConfigData shareConfig) {
                        Log.d(TAG, "SharePluginSDK init onSuccess shareCig = " + shareConfig.toString());
                        // The flag is set before the JSON is built, so a JSONException below still
                        // leaves activity results enabled.
                        sdkInited = true;
                        //设置分享显示状态
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status",shareConfig.getStatus());
                            jsonObject.put("qrcode",shareConfig.getQrcode());
                            // The MidData update happens only if both puts succeed.
                            MidData.setShareData(jsonObject.toString());
                            TaldaLiaLog.d("setShareData: " + jsonObject.toString());
                        } catch (JSONException e) {
                            TaldaLiaLog.e("FuseShareSDK init onSuccess error: " + e.getMessage());
                        }

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // Failure is only logged. The constructor runs once per process, so
                        // nothing retries initialisation and activity results stay ignored.
                        Log.d(TAG, "SharePluginSDK init onFailed code=" + errCode + ", msg=" + errMsg);
                    }
                });
    }

    public void share(ShareParams shareParams){
        TaldaLiaLog.d("SharePluginSDK.share: "+shareParams.getTitle());
        FuseShareSDK.getInstance().fuseShare(TaldaLiaSDK.getInstance().getContext(), shareParams, new FuseShareListener() {
            @Override
            public void onComplete(int platform, Object response) {
                JSONObject data = new JSONObject();
                try {
                    data.put("type","QQ");
                    data.put("callback","onComplete");
                    // A null response throws here. The catch logs it, and the result goes out without a
                    // "data" key.
                    data.put("data",response.toString());
                }catch (Exception e){
                    TaldaLiaLog.e("share.onComplete error: "+e.getMessage());
                }
                // The result is sent even when building the JSON failed part way, so it may lack
                // keys. Only onComplete reports success as true.
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8001,true,data.toString());
            }

            @Override
            public void onError(int platform, String msg) {
                JSONObject data = new JSONObject();
                try {
                    data.put("type","QQ");
                    data.put("callback","onError");
                    data.put("data",msg);
                }catch (Exception e){
                    TaldaLiaLog.e("share.onComplete error: "+e.getMessage());
                }
                // Error, cancel and warning all report false with the same code, and differ only
                // in the "callback" value.
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8001,false,data.toString());
            }

            @Override
            public void onCancel(int platform) {
                JSONObject data = new JSONObject();
                try {
                    data.put("type","QQ");
                    data.put("callback","onCancel");
                    // Cancel and warning carry an empty string as data.
                    data.put("data","");
                }catch (Exception e){
                    TaldaLiaLog.e("share.onComplete error: "+e.getMessage());
                }
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8001,false,data.toString());
            }

            @Override
            public void onWarning(int platform) {
                JSONObject data = new JSONObject();
                try {
                    data.put("type","QQ");
                    data.put("callback","onWarning");
                    data.put("data","");
                }catch (Exception e){
                    TaldaLiaLog.e("share.onComplete error: "+e.getMessage());
                }
                TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8001,false,data.toString());
            }
        });
    }

    /**
     * The method is package-private and reached through SharePluginUser. Any exception from
     * forwarding is printed and swallowed, so it never reaches the caller's activity result
     * handling.
     */
    void onActivityResult(int requestcode, int resultcode, Intent data) {
        if(sdkInited){
            try {
                FuseShareSDK.getInstance().onTmActivityResult(requestcode, resultcode, data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
