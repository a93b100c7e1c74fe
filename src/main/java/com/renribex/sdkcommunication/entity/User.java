/*
 * Plain holder for the account record. Gson fills it by field name, so username and createtime get
 * their values through parsing even without setters. GameApi.sdkReport rebuilds it from the
 * "currentlogin" JSON, and the login callback delivers it.
 */
package com.renribex.sdkcommunication.entity;

/**
 * The logged-in account as the server sends it; stored as JSON under "currentlogin".
 * createtime has the form yyyy-MM-dd HH:mm:ss.
 */
public class User {
    /**
     * Field names must match the server's keys and the stored JSON keys; if one is renamed, Gson
     * leaves that field null.
     */
    private String uid;
    private String username;
    private String password;
    private String openname;
    private String nickname;
    private String phone;
    private String usertype;
    /**
     * isverify and userage are kept as the server's strings, not as booleans or numbers.
     */
    private String isverify;
    private String userage;
    private String createtime;
    private boolean isbind;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOpenname(String openname) {
        this.openname = openname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getIsverify() {
        return isverify;
    }

    public void setIsverify(String isverify) {
        this.isverify = isverify;
    }

    public String getUserage() {
        return userage;
    }

    public void setUserage(String userage) {
        this.userage = userage;
    }

    public String getCreatetime() {
        return createtime;
    }

    public boolean isIsbind() {
        return isbind;
    }

    /**
     * setBind writes the isbind field that isIsbind reads.
     */
    public void setBind(boolean bind) {
        this.isbind = bind;
    }
}
