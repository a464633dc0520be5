/*
 * Share plugin contract: initialization, the activity-result relay, the share call itself, and a
 * probe for optional methods.
 */
package com.taldalia.sdk;

import android.content.Intent;

/**
 * The share plugin. Created from taldalia_plugin_config.xml, inited after consent.
 */
public interface IShare {
    void init();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void share(ShareParams params);

    boolean isSupportMethod(String methodName);
}
