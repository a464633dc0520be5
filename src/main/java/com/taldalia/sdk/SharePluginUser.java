/*
 * Adapts IShare to the SharePluginSDK singleton. init() only forces the singleton into existence,
 * which starts initialisation, and isSupportMethod answers true for any method name.
 */
package com.taldalia.sdk;

import android.content.Intent;

public class SharePluginUser implements IShare {
    @Override
    public void init() {
        SharePluginSDK.getInstance();
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        SharePluginSDK.getInstance().onActivityResult(requestcode, resultcode, data);
    }

    @Override
    public void share(ShareParams shareParams) {
        SharePluginSDK.getInstance().share(shareParams);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
