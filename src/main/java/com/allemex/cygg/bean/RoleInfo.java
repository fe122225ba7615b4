/*
 * Holds the paying role's ids, names and level, all as strings with no checks. PayWayChooser
 * passes it unchanged to whichever pay way handles the pay.
 */
package com.allemex.cygg.bean;

/**
 * The game role that pays.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    /**
     * Kept as a string, so nothing here checks that it is a number.
     */
    private String roleLevel;
    /**
     * Pairs with serverName: the id identifies the server and the name is only its label.
     */
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
