// Stand-in for vivo push (not to be had here): only what the game calls.
package com.vivo.push;

public interface IPushActionListener {
    /** 0: done. */
    void onStateChanged(int state);
}
