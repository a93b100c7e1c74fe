package gank.com.andriodgamesdk.mvp.impl;

import com.renribex.sdkcommunication.entity.User;

import gank.com.andriodgamesdk.mvp.view.UserInfoView;

/**
 * Presenter of the user centre. getUserInfo answers at once with the user it is given.
 */
public class UserInfoPrensterImpl {
    private UserInfoView mUserInfoView;

    public void attachView(UserInfoView view) {
        this.mUserInfoView = view;
    }

    public void detachView() {
        this.mUserInfoView = null;
    }

    public void getUserInfo(User user) {
        if (user != null) {
            mUserInfoView.getUserInfoSucess(user);
        } else {
            mUserInfoView.getUserInfoError("获取用户信息失败");
        }
    }
}
