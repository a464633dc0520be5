/*
 * Receives the init result: empty strings and whether error reports are allowed.
 */
package xcrash;

public interface SYMonitorCrashCallBack {
    public void crashCallBack(final String crashFile, String emergency, boolean isSuccess);
}
