/*
 * Channel payment contract: a method-support probe and a pay call that takes PayParams.
 */
package com.taldalia.sdk;

/**
 * The channel's pay plugin. Created from taldalia_plugin_config.xml.
 */
public interface IPay {
    boolean isSupportMethod(String methodName);

    void pay(PayParams data);
}
