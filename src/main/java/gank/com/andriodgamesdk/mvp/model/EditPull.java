/*
 * One saved account as username, uid and phone; the constructor sets all three and there are no
 * setters, so an entry never changes after it is built.
 */
package gank.com.andriodgamesdk.mvp.model;

/**
 * One saved account of the "loginuser" list.
 */
public class EditPull {
    private String username;
    private String uid;
    private String phone;

    public EditPull(String username, String uid, String phone) {
        this.username = username;
        this.uid = uid;
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }
}
