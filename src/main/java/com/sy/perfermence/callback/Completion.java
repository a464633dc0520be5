/*
 * Callback contract through which initConfig reports success or failure with a message.
 */
package com.sy.perfermence.callback;

/**
 * The result of PerformanceDataManager.initConfig: success with the session id, or failure with the
 * reason (empty when initConfig itself failed).
 */
public interface Completion {
    void callBack(boolean success, String msg);
}
