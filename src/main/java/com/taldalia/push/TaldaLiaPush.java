/*
 * Remembers the latest push token and logs it alongside the SDK user id when a login happens.
 */
package com.taldalia.push;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.verify.UToken;

/**
 * Keeps the channel's push token and ties it to the player who logs in.
 */
public class TaldaLiaPush {
    private static TaldaLiaPush instance;
    private String pushToken = "";

    public static synchronized TaldaLiaPush getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPush();
        }
        return instance;
    }

    public void onGetToken(String token) {
        TaldaLiaLog.d("push token: " + token);
        // A later token replaces the earlier one; before any token arrives, the field holds an
        // empty string.
        pushToken = token;
    }

    public void onLogin() {
        UToken token = TaldaLiaSDK.getInstance().getUToken();
        // A missing UToken is logged as an empty user id rather than causing a failure.
        TaldaLiaLog.d("push login: user=" + (token == null ? "" : token.getSdkUserID()) + ", token=" + pushToken);
    }
}
