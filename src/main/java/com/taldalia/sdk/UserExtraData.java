package com.taldalia.sdk;

/**
 * Role data a channel reports (data type 2 and 3 reach vivo).
 */
public class UserExtraData {
    private int dataType;
    private String roleID;
    private int roleLevel;
    private String roleName;
    private int serverID;
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }
}
