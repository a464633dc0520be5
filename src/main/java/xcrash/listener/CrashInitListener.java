/*
 * Success and failure callbacks for the crash report manager's initialization.
 */
package xcrash.listener;

/**
 * Answer of ReportManager.initialize: the server's init reply was taken or refused.
 */
public interface CrashInitListener {
    void onInitSuccess();

    void onInitFailure();
}
