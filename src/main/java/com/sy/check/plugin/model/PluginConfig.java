package com.sy.check.plugin.model;

/**
 * Plain config fields; they default to type 0, no name, disabled.
 */
public final class PluginConfig {
    public int type = 0;
    public String name;
    public boolean enabled = false;
    /** Reports wait for StatusChecker.check() != 0 when set. */
    public boolean requireStatus = false;
    /** Seconds between reports; 0 or less stops them. */
    public long reportInterval = 0L;
}
