/*
 * Shared base interface; every view interface in this package extends it.
 */
package gank.com.andriodgamesdk.mvp.view;

public interface BaseView {
    void showAppInfo();
}
