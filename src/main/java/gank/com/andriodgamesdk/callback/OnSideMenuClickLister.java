package gank.com.andriodgamesdk.callback;

/**
 * Taps on the floating assistant's menu entries.
 */
public interface OnSideMenuClickLister {
    void clickUser();

    void clickContact();
}
