/*
 * Real-name reply envelope with an int code, a message and CertificationEntity data; fields have
 * only getters, so parsing fills them by reflection.
 */
package gank.com.andriodgamesdk.mvp.model;

public class CertificationRes {
    private int code;
    private String msg;
    private CertificationEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CertificationEntity getData() {
        return data;
    }
}
