// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String channelInfo);
}
