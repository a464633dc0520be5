/*
 * Implements the host's IUser interface for the vivo channel by delegating to the VivoSDK
 * singleton. Building it starts VivoSDK initialisation with the host's channel parameters.
 * isSupportMethod answers from a fixed name list, many interface methods are empty, and extended
 * function code 8 opens the app store page through TaldaLiaExtraPlugin.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.content.Context;

import com.taldalia.sdk.extension.plugin.TaldaLiaExtraPlugin;
import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.Arrays;

import org.json.JSONObject;

public class VivoUser implements IUser {

    /**
     * The names isSupportMethod checks. Implemented methods missing from this list, such as
     * userExtraMethodEntrance or extendedFunctionInterface, are reported as unsupported.
     */
    private String[] supportedMethods = new String[]{
            "login",//登录
            "switchLogin",//切换账号
            "logout",
            "exit",//退出
            "submitExtraData",//上报数据
            "getCurrChannel",//获取渠道id
            "getSubChannel",//获取子渠道id
            "queryAge"

    };

    /**
     * The Activity argument is unused. Initialisation errors are printed and swallowed, so
     * construction succeeds even if VivoSDK setup throws.
     */
    public VivoUser(Activity context) {

        try {
            VivoSDK.getInstance().initSDK(TaldaLiaSDK.getInstance().getChannelInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void login() {
        VivoSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String customData) {

    }

    @Override
    public void switchLogin() {
        VivoSDK.getInstance().switchLogin();
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void logout() {
        VivoSDK.getInstance().logout();
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
        VivoSDK.getInstance().submitGameData(userExtraData);
    }

    @Override
    public void extEventFunc(String anyString) {

    }

    @Override
    public void exit() {
        VivoSDK.getInstance().exit();
    }

    @Override
    public void postGiftCode(String code) {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void queryProducts() {

    }

    @Override
    public void SpecialPrivilegeDetection(int type) {

    }

    @Override
    public String getCurrChannel(Context context) {
        // Both channel getters turn the host's numeric ids into decimal strings by concatenation,
        // ignoring the context argument.
        return TaldaLiaSDK.getInstance().getCurrChannelId() + "";
    }

    @Override
    public String getSubChannel(Context context) {
        return TaldaLiaSDK.getInstance().getSubChannelId() + "";
    }

    @Override
    public void queryAge(int type) {

        TaldaLiaLog.d("User.queryAge");
        // The type argument is ignored; VivoSDK.queryAge reports the result to the host
        // asynchronously.
        VivoSDK.getInstance().queryAge();
    }

    @Override
    public void queryBindPhone(int status) {

    }

    @Override
    public void userExtraMethodEntrance(int method) {
        TaldaLiaLog.d("userExtraMethodEntrance:code=" + method);
        // Only code 6 is handled; every other code is logged and ignored.
        switch (method) {
            case 6: // 进入论坛
                VivoSDK.getInstance().openForum();
                break;
        }
    }

    @Override
    public void realName() {


    }

    @Override
    public String querySwitchStatus(JSONObject jsonObject) {
        return null;
    }

    @Override
    public void scanningFunction(Context context, String msg) {
        TaldaLiaLog.d("scanningFunction " + msg);

    }

    @Override
    public void extendedFunctionInterface(Context context, int code, String msg) {
        TaldaLiaLog.d("LeLanUser.extendedFunctionInterface() code=" + code + " msg=" + msg);
        // Registered plugins get the code first. If one reports it handled, the built-in cases
        // below are skipped.
        if (TaldaLiaPlugins.getInstance().handleExtendedFunction(context, code, msg))
            return;
        switch (code) {
            case 8: // jump to app store
                // Opens the store page for this app's own package in the given store package.
                // Success and failure are both reported back with code 8 and the matching flag.
                TaldaLiaExtraPlugin.jumpToStore(TaldaLiaSDK.getInstance().getContext(), TaldaLiaSDK.getInstance().getContext().getPackageName(), "com.bbk.appstore", new ResultListener() {
                    @Override
                    public void onSuccessResult(int code, String msg) {
                        TaldaLiaLog.d("jumpToStore.onSuccess: code=" + code + " msg=" + msg);
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8, true, msg);
                    }

                    @Override
                    public void onFailResult(int code, String msg) {
                        TaldaLiaLog.d("jumpToStore.onFail: code=" + code + " msg=" + msg);
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8, false, msg);
                    }
                });
                break;
        }
    }

    @Override
    public String parameterObtainInterface(Context context, int code, String msg) {
        return null;
    }

    @Override
    public String getChannelDealer(Context context) {
        // Fixed dealer name returned for every context.
        return "vivo";
    }

    @Override
    public String getADParams(Context context) {
        return "";
    }
}
