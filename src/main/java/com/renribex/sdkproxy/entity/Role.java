/*
 * Holds one game character's details as plain strings, set and read through matching getter and
 * setter pairs with no checks or conversion. Levels, times, money and power figures are all kept
 * as text, so any value, including null or an empty string, is stored as given, and every field is
 * null until its setter runs.
 */
package com.renribex.sdkproxy.entity;

public class Role {
    private String serviceId;//服务器id
    private String serverName;//服务器名称
    private String roleName;//角色名称
    private String roleId;//角色id
    private String gameName;//游戏名称

    /**
     * getDataType and setDataType come before the dataType field is declared at the bottom of the
     * class, which Java allows, because field order inside a class body doesn't affect access from
     * methods.
     */
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleChangeTime() {
        return roleChangeTime;
    }

    public void setRoleChangeTime(String roleChangeTime) {
        this.roleChangeTime = roleChangeTime;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleForce() {
        return roleForce;
    }

    public void setRoleForce(String roleForce) {
        this.roleForce = roleForce;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getGamemoney() {
        return gamemoney;
    }

    public void setGamemoney(String gamemoney) {
        this.gamemoney = gamemoney;
    }

    public String getRoleChangeLv() {
        return roleChangeLv;
    }

    public void setRoleChangeLv(String roleChangeLv) {
        this.roleChangeLv = roleChangeLv;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    private String roleType;//角色类型
    /**
     * The level is stored as text like the other numeric-looking fields, so comparing two levels
     * compares strings unless the caller parses them first: for example "10" sorts before "9".
     */
    private String roleLevel;//角色等级
    private String roleChangeTime;//角色变更时间
    /**
     * Creation and change times are kept as whatever text the caller passes, and nothing here
     * enforces a format or checks that the change time is after the creation time.
     */
    private String roleCTime;//角色创建时间
    private String roleForce;//战力
    private String partyName;//帮派、军团
    private String vip;//vip
    private String gamemoney;//元宝、钻石
    private String roleChangeLv;//角色等级变更时间
    private String power;//职位
    /**
     * The only field with no note beside it. The class gives it no default and puts no limit on
     * its values.
     */
    private String dataType;
}
