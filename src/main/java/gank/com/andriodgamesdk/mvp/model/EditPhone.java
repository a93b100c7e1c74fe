package gank.com.andriodgamesdk.mvp.model;

/**
 * One saved phone of the "savephones" list.
 */
public class EditPhone {
    private String phone;

    public EditPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
