/*
 * Data part of the real-name reply: the user's int age and an isverify string, both read-only.
 */
package gank.com.andriodgamesdk.mvp.model;

public class CertificationEntity {
    private int userage;
    private String isverify;

    public int getUserage() {
        return userage;
    }

    public String getIsverify() {
        return isverify;
    }
}
