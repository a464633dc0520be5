/*
 * Listener with one success callback and one failure callback.
 */
package xcrash.init;

/**
 * Told when the crash monitor's server init has succeeded or failed.
 */
public interface CrashInitListener {
    void onInit();

    void onInitFailed();
}
