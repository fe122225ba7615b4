/*
 * Holds a role's id, server id and level, all as strings, with plain getters and setters and no
 * checks; each field stays null until it is set.
 */
package com.allemex.cygg.bean;

/**
 * A role reported to the SDK server.
 */
public class KTRoleInfo {
    private String roleId;
    private String serverId;
    private String roleLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
