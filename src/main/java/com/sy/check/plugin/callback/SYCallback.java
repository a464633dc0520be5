package com.sy.check.plugin.callback;

/**
 * Receives whether init succeeded.
 */
public interface SYCallback {
    void result(boolean successful);
}
