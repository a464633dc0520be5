/*
 * Builds report bodies by handing the context and fields straight to the shared CrashJsonUtils
 * instance; one eagerly made instance of its own serves all callers.
 */
package xcrash.report;

import android.content.Context;

import java.util.Map;

import xcrash.utils.CrashJsonUtils;

/**
 * The bodies ReportManager sends: the crash report and the signed init parameters, built by
 * CrashJsonUtils.
 */
public class ReportBuilder {
    private static final ReportBuilder instance = new ReportBuilder();

    private ReportBuilder() {
    }

    public static ReportBuilder getInstance() {
        return instance;
    }

    public String buildCrashReport(Context context, Map<String, String> map) {
        return CrashJsonUtils.getInstance().jsonContent(context, map);
    }

    /**
     * Returns the map CrashJsonUtils builds for the init request, unchanged.
     */
    public Map<String, String> buildInitParams(Context context) {
        return CrashJsonUtils.getInstance().jsonToStart(context);
    }
}
