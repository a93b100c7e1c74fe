/*
 * The QQ success carries the QQ reply already mapped to a PlayerInfo, while the WeChat cancel and
 * error carry the context, request code and raw data instead.
 */
package gank.com.andriodgamesdk.third;

import android.content.Context;

import gank.com.andriodgamesdk.mvp.model.PlayerInfo;

/**
 * Results of the QQ / WeChat logins run by SocialSSOProxy.
 */
public interface SocialLoginListener {
    void loginQQSucess(PlayerInfo playerInfo);

    void loginQQError();

    void loginWechatSucess(PlayerInfo playerInfo);

    void loginWechatCancel(Context context, int requestCode, String data);

    void loginWechatError(Context context, int requestCode, String data);

    void gameLogin(PlayerInfo playerInfo);
}
