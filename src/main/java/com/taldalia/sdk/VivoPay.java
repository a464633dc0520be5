/*
 * Pay adapter that claims support for any method and hands each PayParams to
 * VivoSDK.getInstance().pay.
 */
package com.taldalia.sdk;

import android.app.Activity;

public class VivoPay implements IPay {

    public VivoPay(Activity context){
    }
    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    @Override
    public void pay(PayParams payParams) {
        VivoSDK.getInstance().pay(payParams);
    }
}
