/*
 * Mutable settings bean: every field starts null and is filled through setters, with the game-side
 * options nested as an SdkConfig. gameid and appkey have setters only, so only channelid, appid
 * and sdkConfig can be read back.
 */
package com.renribex.sdkproxy.entity;

import com.renribex.sdkproxy.config.SdkConfig;

public class ChanelConfig {
    private String gameid;
    private String channelid;
    private String appid;
    private String appkey;
    private SdkConfig sdkConfig;

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }
}
