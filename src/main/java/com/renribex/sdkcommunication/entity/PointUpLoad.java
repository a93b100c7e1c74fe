/*
 * Carries one tracking event: its kind is fixed at construction, while the user, role, level and
 * server values are filled in by setters and may stay null.
 */
package com.renribex.sdkcommunication.entity;

import java.io.Serializable;

/**
 * One event for RecordPointService: method is "active", "login" or "register".
 */
public class PointUpLoad implements Serializable {
    /**
     * There is no setter, so a PointUpLoad keeps its kind for life.
     */
    private String method;
    private String uid;
    private String sole;
    private String roleId;
    private String level;
    private String serverid;

    /**
     * Being Serializable lets it travel in an Intent extra; every field is a String.
     */
    public PointUpLoad(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSole() {
        return sole;
    }

    public void setSole(String sole) {
        this.sole = sole;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }
}
