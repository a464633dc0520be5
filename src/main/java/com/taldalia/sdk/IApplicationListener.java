/*
 * Hooks that mirror the Application lifecycle and lookup calls. They let a channel proxy run its
 * own setup and optionally supply resources or system services.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The channel's Application hooks; TaldaLiaSDK creates it from the config key
 * TALDALIA_APPLICATION_PROXY_NAME.
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyCreate();

    void onProxyTerminate();

    /** Null when the proxy supplies no override. */
    Resources onProxyGetResource();

    /** Null when the proxy supplies no override. */
    Object onProxyGetSystemService(String name);
}
