/*
 * Channel user-plugin contract covering login flows, account UI, role data submission, exit,
 * anti-addiction and real-name queries. It also has several generic extension entry points that
 * take codes and strings.
 */
package com.taldalia.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * The channel's user plugin (login, exit, queries). Created from taldalia_plugin_config.xml.
 */
public interface IUser {
    /**
     * Reports whether the channel implements the named optional method, so a caller can probe
     * before invoking it.
     */
    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String customData);

    void switchLogin();

    boolean showAccountCenter();

    void logout();

    void submitExtraData(UserExtraData extraData);

    void extEventFunc(String anyString);

    void exit();

    void postGiftCode(String code);

    void realNameRegister();

    void queryAntiAddiction();

    void queryProducts();

    void SpecialPrivilegeDetection(int type);

    String getCurrChannel(Context context);

    String getSubChannel(Context context);

    void queryAge(int type);

    void queryBindPhone(int status);

    void userExtraMethodEntrance(int method);

    void realName();

    /**
     * Takes a JSON query and answers with a string whose format is left to the channel.
     */
    String querySwitchStatus(JSONObject json);

    void scanningFunction(Context context, String msg);

    void extendedFunctionInterface(Context context, int code, String msg);

    String parameterObtainInterface(Context context, int code, String msg);

    String getChannelDealer(Context context);

    String getADParams(Context context);
}
