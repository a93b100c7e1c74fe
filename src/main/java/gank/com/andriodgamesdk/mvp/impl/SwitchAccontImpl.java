/*
 * Logs a player in against GOOGLE_LOGIN in two ways and reports the User to the attached
 * SwitchView. autoLogin posts a known uid with channel data, the current time in seconds, and a
 * signature built from the uid, app id, channel and that same time. autoGoogleLogin posts a
 * third-party id and nickname with device details and no signature. Both pass User.class to
 * DisposeDataHandle, cast the success result to User, and send every failure to autoLoginError.
 * The view is the only callback target and is null-checked in each callback.
 */
package gank.com.andriodgamesdk.mvp.impl;

import android.content.Context;
import android.text.TextUtils;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.entity.User;

import gank.com.andriodgamesdk.config.GameApi;
import gank.com.andriodgamesdk.mvp.prenster.SwitchAccountPrenster;
import gank.com.andriodgamesdk.mvp.view.SwitchView;
import gank.com.andriodgamesdk.net.OkHttpManager;
import gank.com.andriodgamesdk.net.exception.OkHttpException;
import gank.com.andriodgamesdk.net.listener.DisposeDataHandle;
import gank.com.andriodgamesdk.net.listener.DisposeDataListener;
import gank.com.andriodgamesdk.net.request.CommonRequest;
import gank.com.andriodgamesdk.net.request.RequestParams;
import gank.com.andriodgamesdk.utils.IpUtil;
import gank.com.andriodgamesdk.utils.LogUtil;
import gank.com.andriodgamesdk.utils.RomUtil;
import gank.com.andriodgamesdk.utils.SignUtil;
import gank.com.andriodgamesdk.utils.TimeUtil;

import java.util.Date;

public class SwitchAccontImpl implements SwitchAccountPrenster{
    private SwitchView mSwitchView;
    private Context mContext;
    /**
     * Rewritten at the start of each autoLogin call before it is used, so it always holds the time
     * of the latest request.
     */
    private String timeStamp;

    public SwitchAccontImpl(Context context){
        this.mContext = context;
    }

    @Override
    public void autoLogin(String uid) {
        RequestParams params = new RequestParams();
        params.put("type","register");
        params.put("appid", GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("ip", IpUtil.getIP(mContext));
        // The same seconds value goes into both the time field and the signature input. If they
        // were taken separately, they could differ and the sent time would not match the signed
        // one.
        long seconds = TimeUtil.getSecondTimestampTwo(new Date());
        timeStamp = String.valueOf(seconds);
        params.put("time", timeStamp);

        // The sign is computed from uid, APPID, CHANNEL_ID and timeStamp in that argument order;
        // changing any of these fields without re-signing changes what the server receives.
        params.put("sign", SignUtil.md5Sdk(uid, GameConfig.APPID, GameConfig.CHANNEL_ID,timeStamp));
        params.put("uid", uid);
        OkHttpManager.getInstance().post(CommonRequest.createPostRequest(GameApi.GOOGLE_LOGIN, params),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // The cast relies on User.class being passed to DisposeDataHandle below.
                        User user = (User) responseObj;
                        LogUtil.e("res",user.getUid());
                        if (mSwitchView != null) {
                            mSwitchView.autoLoginSuccess("登录成功",user);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        OkHttpException exception = (OkHttpException) reasonObj;
                        if (mSwitchView == null) {
                            return;
                        }
                        // A null exception or one with an empty message gets the fixed fallback
                        // text, so autoLoginError always receives non-empty text.
                        if (exception != null && !TextUtils.isEmpty(exception.getMsg())) {
                            mSwitchView.autoLoginError(exception.getMsg());
                        }else{
                            mSwitchView.autoLoginError("未知错误,请重新进入游戏");
                        }

                    }
                }, User.class));

    }

    @Override
    public void attachView(SwitchView view) {
        this.mSwitchView = view;
    }

    @Override
    public void detachView() {
        this.mSwitchView = null;
    }

    public void autoGoogleLogin(String thirdPartyId, String nickname) {
        RequestParams params = new RequestParams();
        params.put("third_party_id",thirdPartyId);
        params.put("nickname",nickname);
        params.put("appid",GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("system", RomUtil.getSystemVersion());
        params.put("phoneType", RomUtil.getPhoneType());
        params.put("ip",IpUtil.getIP(mContext));
        // type is third_party here and register in autoLogin, and both go to the same GOOGLE_LOGIN
        // address.
        params.put("type","third_party");
        OkHttpManager.getInstance().post(CommonRequest.createPostRequest(GameApi.GOOGLE_LOGIN,params),new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                User user = (User) responseObj;
                if (mSwitchView != null) {
                    mSwitchView.autoLoginSuccess("登录成功",user);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                if (mSwitchView == null) {
                    return;
                }
                // Failure handling matches autoLogin: the server message is used when present,
                // otherwise the fixed fallback text.
                if (exception != null && !TextUtils.isEmpty(exception.getMsg())) {
                    mSwitchView.autoLoginError(exception.getMsg());
                }else{
                    mSwitchView.autoLoginError("未知错误,请重新进入游戏");
                }
            }
        }, User.class));
    }
}
