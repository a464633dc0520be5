/*
 * Mutable package metadata holder; strings default empty, times default to zero.
 */
package com.sy.check.plugin.model;

public final class AppInfo {
    public String packageName = "";
    public String versionName = "";
    public long firstInstallTime = 0L;
    public long lastUpdateTime = 0L;
}
