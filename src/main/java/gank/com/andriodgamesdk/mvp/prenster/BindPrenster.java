/*
 * Phone-binding presenter contract: attachView supplies the BindView, whose callbacks come in
 * pairs for sendCode, bindPhone and checkBindPhone.
 */
package gank.com.andriodgamesdk.mvp.prenster;

import gank.com.andriodgamesdk.mvp.view.BindView;

public interface BindPrenster {
    void sendCode(String phone);

    void bindPhone(String uid, String phone, String code);

    void attachView(BindView view);

    void detachView();

    void checkBindPhone(String phone);
}
