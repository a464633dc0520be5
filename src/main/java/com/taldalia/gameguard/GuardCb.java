/*
 * Receives whether risk-control init succeeded, from GameGuard.init.
 */
package com.taldalia.gameguard;

public interface GuardCb {
    void onMsg(boolean successful);
}
