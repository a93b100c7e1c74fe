/*
 * Mutable online-time report holding uid, package name, int start and end, and a float online
 * value. Every field is a String or a primitive, so Java serialization carries it whole as an
 * Intent extra; unset numbers stay 0, and packagename can be set but not read.
 */
package gank.com.andriodgamesdk.mvp.model;

import java.io.Serializable;

/**
 * Online-time report, passed between the services as an Intent extra.
 */
public class TimeUpLoad implements Serializable {
    private String uid;
    private String packagename;
    private int start;
    private int end;
    private float online;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public float getOnline() {
        return online;
    }

    public void setOnline(float online) {
        this.online = online;
    }
}
