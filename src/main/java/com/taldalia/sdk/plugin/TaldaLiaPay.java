/*
 * Starts a purchase. It looks up the channel pay plugin, fetches an order id from the server on a
 * new thread, and then, on the main thread, stores the id in the params and hands them to the
 * plugin. Without a plugin or an order id, the purchase stops with a log line and the game gets no
 * callback.
 */
package com.taldalia.sdk.plugin;

import com.taldalia.sdk.IPay;
import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.verify.TaldaLiaProxy;

/**
 * The game's pay call: the server makes the order, then the channel's pay plugin takes it.
 */
public class TaldaLiaPay {
    private static TaldaLiaPay instance;

    public static synchronized TaldaLiaPay getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPay();
        }
        return instance;
    }

    public void pay(final PayParams params) {
        final IPay pay = TaldaLiaSDK.getInstance().getPayPlugin();
        if (pay == null) {
            TaldaLiaLog.e("pay: no pay plugin");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking server call, so it runs on this worker thread and not on the
                // caller's.
                final String orderID = TaldaLiaProxy.getOrderID(params);
                TaldaLiaSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (orderID == null) {
                            TaldaLiaLog.e("pay: no order from the server, product " + params.getProductId());
                            return;
                        }
                        // Mutates the caller's own params object, so the plugin sees the server's
                        // order id.
                        params.setOrderID(orderID);
                        pay.pay(params);
                    }
                });
            }
        }).start();
    }
}
