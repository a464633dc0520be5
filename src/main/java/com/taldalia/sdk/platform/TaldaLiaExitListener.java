/*
 * Callback the game implements so that exitSDK can hand the exit back to it.
 */
package com.taldalia.sdk.platform;

public interface TaldaLiaExitListener {
    /** The channel has no exit of its own: the game shows its own. */
    void onGameExit();
}
