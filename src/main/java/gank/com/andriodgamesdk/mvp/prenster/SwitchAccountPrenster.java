/*
 * Account-switch presenter contract: autoLogin takes only a uid, and attachView supplies the
 * SwitchView.
 */
package gank.com.andriodgamesdk.mvp.prenster;

import gank.com.andriodgamesdk.mvp.view.SwitchView;

public interface SwitchAccountPrenster {
    void autoLogin(String uid);

    void attachView(SwitchView view);

    void detachView();
}
