/*
 * QQ results arrive through loginQQCallback, which the host must call from its own activity
 * result. Tencent's SDK decodes that result, and the listener gets either a PlayerInfo parsed by
 * Gson from the reply's string form or an error call. The WeChat login only sends an authorization
 * request through the IWXAPI given to the constructor.
 */
package gank.com.andriodgamesdk.third;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import gank.com.andriodgamesdk.mvp.model.PlayerInfo;
import gank.com.andriodgamesdk.utils.LogUtil;

/**
 * Starts the WeChat login and hands the QQ login result on to the SocialLoginListener.
 */
public class SocialSSOProxy {
    private IWXAPI mIwxapi;
    private SocialLoginListener mSocialLoginListener;

    public SocialSSOProxy(Context context, Tencent tencent, IWXAPI iwxapi, SocialLoginListener socialLoginListener) {
        mIwxapi = iwxapi;
        mSocialLoginListener = socialLoginListener;
    }

    public void loginQQCallback(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The reply's toString JSON is mapped by field name onto PlayerInfo; a field
                // absent from the JSON keeps its default value.
                mSocialLoginListener.loginQQSucess(new Gson().fromJson(response.toString(), PlayerInfo.class));
            }

            @Override
            public void onError(UiError error) {
                LogUtil.e("SocialSSOProxy", error.errorMessage);
                mSocialLoginListener.loginQQError();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void loginWeChat(Context context, SocialInfo info) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The package name goes out as the request's state, which WeChat returns unchanged with
        // its reply.
        req.state = context.getPackageName();
        mIwxapi.sendReq(req);
    }
}
