/*
 * Connects the host TaldaLiaSDK to the vivo union SDK and vivo push. initSDK reads the app id,
 * registers this object for account results, installs an activity lifecycle callback, subscribes
 * to EventHandler events and then shows the privacy agreement. The post-init event runs
 * initVivoSDK, which fetches channel info, turns on push and reports init success. Login results
 * go to TaldaLiaSDK as JSON. Payment first gets a server signature through startSignTask, then
 * builds a VivoPayInfo for realPay. appID, the static openid, channelInfo, privacyAgreed and the
 * cached pushRegId are shared between these paths, so initSDK and a login must come before pay.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taldalia.game.IntegratedataSDK;
import com.taldalia.push.TaldaLiaPush;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.SharedPreferencesUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the vivo union SDK into TaldaLiaSDK. It registers itself as the vivo account callback, so
 * login results arrive in onVivoAccountLogin.
 */
public class VivoSDK implements VivoAccountCallback {
    /**
     * Lazily created singleton: getInstance builds it on the first call and returns the same
     * object afterwards.
     */
    private static VivoSDK instance = null;
    private String appID;
    /**
     * Overwritten on every successful login and read by pay as the payment's ext uid, so it is
     * null if pay runs before any login.
     */
    public static String openid;
    /**
     * In-memory copy of the push registration id. Empty means getPushRegId must fall back to
     * SharedPreferences.
     */
    private String pushRegId = "";
    /**
     * Starts empty and is filled by the getChannelInfo callback in initVivoSDK. A login that
     * completes before that callback sends an empty ad_id.
     */
    private String channelInfo = "";
    /**
     * Set to true only by event 991004 and never reset. onStart reads it to decide which focus
     * state to pass to the activity.
     */
    private boolean privacyAgreed;

    private VivoSDK() {
    }

    public static VivoSDK getInstance() {
        if (instance == null) {
            instance = new VivoSDK();
        }
        return instance;
    }

    /**
     * Parsing must run first, because the appID it stores is later passed to every VivoPayInfo
     * built in pay.
     */
    public void initSDK(SDKParams params) {
        parseSDKParams(params);
        initSDK();
    }

    private void parseSDKParams(SDKParams params) {
        appID = params.getString("VIVO_APPID");
        Log.d("TaldaLiaSDK", "VIVO_APPID = " + appID);

    }

    private void initSDK() {
        Log.d("TaldaLiaSDK", "initSDK context = " + TaldaLiaSDK.getInstance().getContext());
        // Registering this object as the account callback is what routes vivo login, cancel and
        // logout results to the onVivoAccount methods below.
        VivoUnionSDK.registerAccountCallback(TaldaLiaSDK.getInstance().getContext(), this);

        //设置activity的生命周期回调
        TaldaLiaSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onStart() {
                TaldaLiaLog.d("onStart");
                // Before the user agrees to the privacy terms, the activity is told it has no
                // window focus each time it starts; after agreement it is told it has focus.
                if (privacyAgreed) {
                    TaldaLiaLog.d("onStart: t");
                    TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(true);
                } else {
                    TaldaLiaLog.d("onStart: f");
                    TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(false);
                }
            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {
                // Destroying the host activity terminates the whole process with status 0.
                System.exit(0);
            }

            @Override
            public void onCreate() {

            }

            @Override
            public void onCreate(Bundle inState) {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                TaldaLiaLog.d("onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }
        });

        TaldaLiaLog.d("onUserAgreed()");
        // Codes not listed in the switch are ignored. Each branch catches its own exceptions, so a
        // failing handler does not throw back into EventHandler.
        EventHandler.getInstance().addListener(new IEventListener() {
            @Override
            public void onEvent(Context context, int eventCode, boolean result, String resultMsg, Object obj) {
                switch (eventCode) {
                    case 991005: // post init
                        try {
                            EventHandler.getInstance().makeCallLog("TaldaLiaUser.postInit");
                            // vivo channel info and push are only initialised once the post-init
                            // event arrives, not directly inside initSDK.
                            initVivoSDK();

                        } catch (Exception e) {
                            TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                        }
                        break;
                    case 991001: // login
                        try {
                            EventHandler.getInstance().makeCallLog("TaldaLiaPush.onLogin");
                            TaldaLiaPush.getInstance().onLogin();
                        } catch (Exception e) {
                            TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                        }
                        break;
                    case 991004: // user agreed to privacy terms
                        try {
                            // The flag is set before calling vivo, and that call has its own
                            // catch, so onStart reports focus even if onPrivacyAgreed throws.
                            privacyAgreed = true;
                            try {
                                TaldaLiaLog.d("同意协议......");
                                VivoUnionSDK.onPrivacyAgreed(TaldaLiaSDK.getInstance().getContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                        }
                        break;
                }
            }
        });

        // Runs after the event listener is registered, so events raised after the agreement is
        // shown reach the listener.
        PrivacyActivity.checkAndShowAgreement();

    }

    private void initVivoSDK() {
        try {
            // The channel info is stored in the field for later logins and is also handed to
            // IntegratedataSDK under the key vivo_channel_info.
            VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
                @Override
                public void onReadResult(String channelInfo) {
                    HashMap<String, String> adParams = new HashMap<>();
                    adParams.put("vivo_channel_info", channelInfo);
                    IntegratedataSDK.getInstance().setExtensionParams(adParams);
                    TaldaLiaLog.d("initVivoSDK: channelInfo=" + channelInfo);
                    VivoSDK.this.channelInfo = channelInfo;
                }
            });
        } catch (Exception e) {
            TaldaLiaLog.e("VivoUnionSDK.getChannelInfo error: " + e.getMessage());
        }
        try {
            // If initialize throws, the error is only logged and turnOnPush below still runs.
            PushClient.getInstance(TaldaLiaSDK.getInstance().getApplication()).initialize();
        } catch (VivoPushException e) {
            TaldaLiaLog.d("error: " + e);
            e.printStackTrace();
        }
        PushClient.getInstance(TaldaLiaSDK.getInstance().getApplication()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int statusCode) {
                TaldaLiaLog.d("current statusCode: " + statusCode);
                // Only status 0 is acted on: the current regId is read and forwarded to
                // TaldaLiaPush when it is non-empty. Any other status is just logged.
                if (statusCode == 0) {
                    TaldaLiaLog.d("打开Push开关");
                    String regId = PushClient.getInstance(TaldaLiaSDK.getInstance().getApplication()).getRegId();
                    TaldaLiaLog.d("当前Application的regId = " + regId);
                    if (!TextUtils.isEmpty(regId)) {
                        TaldaLiaPush.getInstance().onGetToken(regId);
                    } else {
                        TaldaLiaLog.d("regId 为空");
                    }
                }
            }
        });

        VivoUtils.getIntentData(TaldaLiaSDK.getInstance().getContext().getIntent());

        // Reports code 1 to the host even when channel info or push setup failed, because those
        // errors were caught above.
        TaldaLiaSDK.getInstance().onResult(1, "init success");

    }

    @Override
    public void onVivoAccountLogin(String accountId, String openId, String authToken) {
        Log.d("TaldaLiaSDK", "onVivoAccountLogin");
        openid = openId;
        JSONObject jsonObject = new JSONObject();
        TaldaLiaLog.d("vivo onVivoAccountLogin: openid=" + openId + ", channelInfo=" + channelInfo);
        try {
            jsonObject.put("openid", openId);
            jsonObject.put("name", accountId);
            jsonObject.put("token", authToken);
            jsonObject.put("user_id", openId);
            jsonObject.put("ad_id", channelInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only printed, so the keys added before the failure are still sent to
        // the host.
        TaldaLiaSDK.getInstance().onLoginResult(jsonObject.toString());

        // Once the login result has been passed on, vivo is asked for orders of this openId that
        // were never reported as complete.
        queryMissOrderResult(openId);

    }

    @Override
    public void onVivoAccountLoginCancel() {
        Log.d("TaldaLiaSDK", "onVivoAccountLoginCancel");

    }

    @Override
    public void onVivoAccountLogout(int code) {
        Log.d("TaldaLiaSDK", "onVivoAccountLogout");

    }

    public void login() {
        Log.d("TaldaLiaSDK", "vivo login");
        VivoUnionSDK.login(TaldaLiaSDK.getInstance().getContext());
    }

    /**
     * Does not call vivo at all; it only tells TaldaLiaSDK that the account is switching.
     */
    public void switchLogin() {
        Log.d("TaldaLiaSDK", "switchLogin");
        TaldaLiaSDK.getInstance().onSwitchAccount();
    }

    /**
     * Logout has no separate vivo flow. It shows the same exit dialog as exit().
     */
    public void logout() {
        Log.d("TaldaLiaSDK", "logout");
        exit();
    }

    public void exit() {
        Log.d("TaldaLiaSDK", "exit");
        VivoUnionSDK.exit(TaldaLiaSDK.getInstance().getContext(), new VivoExitCallback() {
            @Override
            public void onExitCancel() {

            }

            @Override
            public void onExitConfirm() {
                // Confirming exit finishes the host activity. Cancelling does nothing.
                TaldaLiaSDK.getInstance().getContext().finish();
            }
        });

    }

    /**
     * Two-stage payment: a server signature request through startSignTask, then in its callback a
     * VivoPayInfo is built and handed to realPay.
     */
    public void pay(PayParams data) {

        Map<String, String> getSignMap = new HashMap<String, String>();
        String limitNum = "", cycleStart = "", cycleEnd = "";
        String ext = data.getExtData();
        // ext must be a JSON object with limitNum, cycleStart and cycleEnd. getString throws at
        // the first missing key, leaving that key and the ones after it empty. For example,
        // {"limitNum":"1"} gives limitNum "1" and empty cycle values, and text that is not JSON
        // leaves all three empty.
        if (ext != null) {
            TaldaLiaLog.d("getExtData: " + ext);
            try {
                JSONObject json = new JSONObject(ext);
                limitNum = json.getString("limitNum");
                cycleStart = json.getString("cycleStart");
                cycleEnd = json.getString("cycleEnd");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TaldaLiaLog.d("limitNum:" + limitNum + " cycleStart:" + cycleStart + " cycleEnd:" + cycleEnd + " productId:" + data.getProductId() + " roleId:" + data.getRoleId());
        // The channel id becomes a decimal string. roleId is sent only for limited purchases,
        // meaning limitNum is non-empty, which matches the extra params added in the callback.
        getSignMap.put("channelID", TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        getSignMap.put("orderId", data.getOrderID());
        getSignMap.put("isNewSign", "true");
        if (!limitNum.equals("")) {
            getSignMap.put("roleId", data.getRoleId());
        }


        Log.d("TaldaliaSDK", "Vivo Pay getSignMap = " + getSignMap.toString());

        // Effectively final copies so the anonymous IGetPaySign callback can read the values
        // parsed above.
        String finalLimitNum = limitNum;
        String finalCycleStart = cycleStart;
        String finalCycleEnd = cycleEnd;
        TaldaLiaSDK.getInstance().startSignTask(getSignMap, new IGetPaySign() {
            @Override
            public void onGetPaySignResult(String datas) {
                String trans = "", accessKey = "", notifyUrl = "";
                Log.d("TaldaliaSDK", "getPaySign = " + datas);
                try {
                    // Expects a JSON object whose "sign" field is itself a JSON string with
                    // transNo, accessKey and notifyUrl. If parsing fails, the remaining values
                    // stay empty and payment still goes ahead with them.
                    JSONObject jsonObject = new JSONObject(datas);
                    Log.d("TaldaliaSDK", "jsonObject1.sign = " + jsonObject.getString("sign"));
                    JSONObject sign = new JSONObject(jsonObject.getString("sign"));
                    trans = sign.getString("transNo");
                    accessKey = sign.getString("accessKey");
                    notifyUrl = sign.getString("notifyUrl");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("TaldaliaSDK", "trans=" + trans + " k=" + accessKey + " notifyUrl=" + notifyUrl);
                // The server transNo becomes the CP order number, accessKey becomes the vivo
                // signature, the price is turned into a string by concatenation, and the logged-in
                // openid becomes the ext uid.
                VivoPayInfo.Builder builder = new VivoPayInfo.Builder()
                        .setAppId(appID)
                        .setCpOrderNo(trans)
                        .setNotifyUrl(notifyUrl)
                        .setOrderAmount(data.getPrice() + "")
                        .setProductDesc(data.getProductDesc())
                        .setProductName(data.getProductName())
                        .setVivoSignature(accessKey)
                        .setExtUid(openid);

                // Limited-purchase details (role, product, limit and cycle window) are attached
                // only when limitNum was present in ext.
                if (!finalLimitNum.equals("")) {
                    builder.setRoleId(data.getRoleId())
                            .appendExtParams("productId", data.getProductId())
                            .appendExtParams("limitNum", finalLimitNum)
                            .appendExtParams("cycleStart", finalCycleStart)
                            .appendExtParams("cycleEnd", finalCycleEnd);
                }

                VivoPayInfo vivoPayInfo = builder.build();
                realPay(vivoPayInfo, trans);

            }

        });
    }

    /**
     * cpPayOrderNumber is used only for logging; vivo's own transNo from the result is what gets
     * reported.
     */
    public void realPay(VivoPayInfo vivoPayInfo, String cpPayOrderNumber) {

        VivoUnionSDK.payV2(TaldaLiaSDK.getInstance().getContext(), vivoPayInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {

                String vivoTransNo = orderResultInfo.getTransNo();
                TaldaLiaLog.d("vivoTransNo=" + vivoTransNo + " CpOrderNumber=" + cpPayOrderNumber);

                // Only code 0 reports completion, sending vivo's transNo with isReOrder false.
                // Codes -1 and -100 and all others only show a toast, and the host receives no
                // payment callback from here.
                if (code == 0) {// 支付成功

                    Toast.makeText(TaldaLiaSDK.getInstance().getContext(), "支付成功", Toast.LENGTH_SHORT).show();

                    List<String> orderList = new ArrayList<>();

                    orderList.add(vivoTransNo);

                    reportOrderComplete(orderList, false);

                } else if (code == -1) {
                    Toast.makeText(TaldaLiaSDK.getInstance().getContext(), "取消支付", Toast.LENGTH_SHORT).show();
                } else if (code == -100) {
                    Toast.makeText(TaldaLiaSDK.getInstance().getContext(), "未知状态，请查询订单", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TaldaLiaSDK.getInstance().getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void queryMissOrderResult(String openid) {
        TaldaLiaLog.d("queryMissOrderResult...");
        // Hands the openid to vivo to look up orders that are still unreported.
        VivoUnionSDK.queryMissOrderResult(openid);
    }

    public void reportOrderComplete(List<String> transNos, boolean isReOrder) {
        TaldaLiaLog.d("reportOrderComplete...");
        // isReOrder is false from realPay; this method itself passes the flag through unchanged.
        VivoUnionSDK.reportOrderComplete(transNos, isReOrder);
    }

    public void submitGameData(UserExtraData data) {
        Log.d("TaldaLiaSDK", "submitGameData dataType = " + data.getDataType());
        // Only data types 2 and 3 are reported to vivo; all other types are ignored. Role level
        // and server id are converted to strings.
        if (data.getDataType() == 2 || data.getDataType() == 3) {
            VivoRoleInfo roleInfo = new VivoRoleInfo(
                    data.getRoleID(),
                    data.getRoleLevel() + "",
                    data.getRoleName(),
                    data.getServerID() + "",
                    data.getServerName()
            );
            VivoUnionSDK.reportRoleInfo(roleInfo);
        }
    }

    public void queryAge() {
        TaldaLiaLog.d("queryAge");
        // The host receives the age only when the account is real-name verified. An unverified
        // account or a failed query both yield -1.
        VivoUnionSDK.getRealNameInfo(TaldaLiaSDK.getInstance().getContext(), new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                TaldaLiaLog.d("onGetRealNameInfoSucc:isRealName=" + isRealName + " age=" + age);
                if (isRealName) {
                    TaldaLiaSDK.getInstance().onQueryAgeResult(age);
                } else {
                    TaldaLiaSDK.getInstance().onQueryAgeResult(-1);
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                TaldaLiaSDK.getInstance().onQueryAgeResult(-1);
            }
        });
    }

    public void openForum() {
        TaldaLiaLog.d("openForum...");
        VivoUnionSDK.jumpTo(VivoConstants.JumpType.FORUM);
    }

    public void setPushRegId(Context context, String pushRegId) {
        TaldaLiaLog.d("setPushRegId: " + pushRegId);
        // Empty or null ids are ignored, so a blank value never replaces the cached or stored one.
        if (!TextUtils.isEmpty(pushRegId)) {
            this.pushRegId = pushRegId;
            SharedPreferencesUtils.setParam(context, "pushRegId", pushRegId);
        }
    }

    /**
     * Checks the memory cache first, then SharedPreferences with a default of "", and caches what
     * it reads. Any exception returns "".
     */
    public String getPushRegId() {
        try {
            if (!TextUtils.isEmpty(this.pushRegId)) {
                return this.pushRegId;
            } else {
                this.pushRegId = (String) SharedPreferencesUtils.getParam(TaldaLiaSDK.getInstance().getContext(), "pushRegId", "");
                return this.pushRegId;
            }
        } catch (Exception e) {
            TaldaLiaLog.e("setPushRegId error: " + e.getMessage());
            return "";
        }
    }
}
