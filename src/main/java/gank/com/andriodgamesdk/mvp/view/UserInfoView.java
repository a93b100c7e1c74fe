/*
 * User-centre callbacks; UserInfoPrensterImpl.getUserInfo calls getUserInfoSucess with a non-null
 * user, and otherwise getUserInfoError with a fixed message.
 */
package gank.com.andriodgamesdk.mvp.view;

import com.renribex.sdkcommunication.entity.User;

import gank.com.andriodgamesdk.mvp.model.PlayerInfo;

public interface UserInfoView extends BaseView {
    void logOutSuccess();

    void logOutError();

    void getUserInfoSucess(User user);

    void getUserInfoError(String msg);

    void setAvatorUi(PlayerInfo playerInfo);

    void getPlayerInfoSuccess();

    void getPlayerInfoError();
}
