/*
 * Carries nine string settings for the SDK, each read and written through a plain getter and
 * setter pair with no checks or defaults.
 */
package com.renribex.sdkproxy.entity;

/**
 * Every field starts null, and a setter given null or an empty string stores it unchanged.
 */
public class SdkConfig {
    private String appid;
    private String channelid;
    /**
     * The underscore field names carry straight into the accessor names, so renaming one here
     * means changing every caller of getContact_url, getPost_url, getGift_url, getSp_config or
     * getSub_channelid.
     */
    private String contact_url;
    private String post_url;
    private String gift_url;
    private String sp_config;
    private String sub_channelid;
    private String sole;
    private String advId;//广告id

    public String getSole() {
        return sole;
    }

    public void setSole(String sole) {
        this.sole = sole;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public String getContact_url() {
        return contact_url;
    }

    public void setContact_url(String contact_url) {
        this.contact_url = contact_url;
    }

    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }

    public String getGift_url() {
        return gift_url;
    }

    public void setGift_url(String gift_url) {
        this.gift_url = gift_url;
    }

    public String getSp_config() {
        return sp_config;
    }

    public void setSp_config(String sp_config) {
        this.sp_config = sp_config;
    }

    public String getSub_channelid() {
        return sub_channelid;
    }

    public void setSub_channelid(String sub_channelid) {
        this.sub_channelid = sub_channelid;
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }
}
