/*
 * Login screen callbacks, mostly in success/fail pairs, where the int kind or type tells which
 * flow answered. The User-carrying success variants for login and registration hand over the
 * account.
 */
package gank.com.andriodgamesdk.mvp.view;

import com.renribex.sdkcommunication.entity.User;

import gank.com.andriodgamesdk.mvp.model.EditPhone;
import gank.com.andriodgamesdk.mvp.model.EditPull;
import gank.com.andriodgamesdk.mvp.model.PlayerInfo;

/**
 * loginSuccess kind: 1 account, 2 guest, 3 phone. regSucess/regFail kind: 1 phone, 2 account,
 * 6 third party.
 */
public interface LoginView extends BaseView {
    void loginFail(String msg);

    /**
     * No-argument overload, for a failure that has no message to show.
     */
    void loginFail();

    void loginSuccess(String msg, User user, int loginKind);

    /**
     * Overload for a third-party login, which carries a PlayerInfo instead of a User.
     */
    void loginSuccess(PlayerInfo playerInfo);

    void regFail(int kind, String msg);

    void regSucess(int kind, String msg, User user);

    void sendCodeSucess(int type, String msg);

    void sendCodeFail(int type, String msg);

    void bindSucess(String msg);

    void bindFail(String msg);

    void findSucess(String msg);

    void findFail(String msg);

    void pullShow(EditPull editPull, int position);

    void pullShowPhone(EditPhone editPhone, int position);

    void refreshAccont();

    void refreshPhone();

    void checkRegSucess(int type, String msg);

    void checkRegFail(int type, String msg);
}
