package com.sy.check.plugin.callback;

/**
 * Receives one boolean outcome; hDetect is passed through unchanged.
 */
public interface SYCallback {
    void result(boolean hDetect);
}
