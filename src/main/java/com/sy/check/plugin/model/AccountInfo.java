/*
 * Mutable holder for six account strings, all public and set once by the constructor; no field is
 * checked, so any may be null.
 */
package com.sy.check.plugin.model;

public final class AccountInfo {
    public String uid;
    public String username;
    public String sid;
    public String serverName;
    public String level;
    public String ext;

    public AccountInfo(String uid, String username, String sid, String serverName, String level, String ext) {
        this.uid = uid;
        this.username = username;
        this.sid = sid;
        this.serverName = serverName;
        this.level = level;
        this.ext = ext;
    }
}
