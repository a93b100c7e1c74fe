/*
 * Bind screen callbacks in success/error pairs for sending a code, binding and checking; only
 * bindSuccess also carries the User.
 */
package gank.com.andriodgamesdk.mvp.view;

import com.renribex.sdkcommunication.entity.User;

public interface BindView extends BaseView {
    void sendCodeSuccess(String msg);

    void sendCodeError(String msg);

    void bindSuccess(String msg, User user);

    void bindError(String msg);

    void checkBindSuccess();

    void checkBindError();
}
