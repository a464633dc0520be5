/*
 * Mutable action record: success flag, int type and target string.
 */
package com.sy.check.plugin.model;

public final class PluginAction {
    public boolean success = false;
    public int actionType = 0;
    public String target;
}
