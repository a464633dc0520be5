// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    /** 0 paid, -1 cancelled, -100 unknown, other failed. */
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
