/*
 * Auto-login result: the User on success, a message on error.
 */
package gank.com.andriodgamesdk.mvp.view;

import com.renribex.sdkcommunication.entity.User;

public interface SwitchView extends BaseView {
    void autoLoginSuccess(String msg, User user);

    void autoLoginError(String msg);
}
