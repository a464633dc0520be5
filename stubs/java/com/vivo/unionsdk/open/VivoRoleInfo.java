// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    final String roleId;
    final String roleLevel;
    final String roleName;
    final String serverId;
    final String serverName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return roleId + "/" + roleLevel + "/" + roleName + "/" + serverId + "/" + serverName;
    }
}
