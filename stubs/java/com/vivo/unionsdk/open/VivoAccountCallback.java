// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String name, String openId, String authToken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}
