/*
 * Carries one game role's identity and stats, all as strings except appId. The game fills it
 * through setters before it is reported, and the reporting code reads it back through getters. A
 * field that is never set stays null.
 */
package com.belnedor.sdk.data;

/** The game role reported with request 6; the game area is the server id. */
public class RoleInfo {
    private int appId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleCreateTime;
    private String power;
    private String balance;
    private String partyName;
    private String vipLevel;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * The game passes the area it plays in, and it is stored as serverId, so getServerId returns
     * exactly this value.
     */
    public void setGameArea(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * Nothing in this class assigns serverName, roleCreateTime or power, so their getters return
     * null here.
     */
    public String getServerName() {
        return serverName;
    }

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

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getPower() {
        return power;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
