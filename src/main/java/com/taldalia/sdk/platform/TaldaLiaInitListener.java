/*
 * Callbacks the game implements and passes to TaldaLiaPlatform.init, which hands them on to
 * TaldaLiaSDK.init. Each method carries the answer to one kind of request, such as login, pay,
 * product query, real name or phone binding. onSwitchAccount comes in two forms, one with the new
 * token and one without.
 */
package com.taldalia.sdk.platform;

import com.taldalia.sdk.ProductQueryResult;
import com.taldalia.sdk.verify.UToken;

import java.util.List;

/**
 * The game's answers from the SDK. Login codes: 4 success, 5 failure.
 */
public interface TaldaLiaInitListener {
    void onBindPhoneQueryResult(int resultCode);

    void onBindPhoneResult(int resultCode);

    void onExtendedFunctionInterface(int function, boolean result, String msg);

    void onInitResult(int resultCode, String msg);

    void onLoginResult(int code, UToken uToken);

    void onLogout();

    void onPayResult(int code, String msg);

    void onProductQueryResult(List<ProductQueryResult> productQueryResults);

    void onQueryAgeResult(int resultCode);

    void onRealNameResult(int resultCode);

    void onStateRequestResult(String message);

    void onSwitchAccount();

    void onSwitchAccount(UToken uToken);
}
