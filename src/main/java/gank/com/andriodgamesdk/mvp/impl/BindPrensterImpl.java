/*
 * Drives the phone-binding screen. It checks a phone number and code locally, sends them to the
 * server through OkHttpManager, and reports the outcome to the attached BindView. sendCode asks
 * for a verification code with a GET request. bindPhone posts the code together with the uid and
 * turns a Result whose code is "0" into bindSuccess with the returned User. checkBindPhone asks
 * the registration-check endpoint about the phone. Callbacks check the shared view reference for
 * null, but most local validation failures call it directly, so attachView must run before any
 * request method.
 */
package gank.com.andriodgamesdk.mvp.impl;

import android.content.Context;
import android.text.TextUtils;

import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.User;
import com.google.gson.Gson;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.config.GameApi;
import gank.com.andriodgamesdk.mvp.model.Result;
import gank.com.andriodgamesdk.mvp.prenster.BindPrenster;
import gank.com.andriodgamesdk.mvp.view.BindView;
import gank.com.andriodgamesdk.net.OkHttpManager;
import gank.com.andriodgamesdk.net.exception.OkHttpException;
import gank.com.andriodgamesdk.net.listener.DisposeDataHandle;
import gank.com.andriodgamesdk.net.listener.DisposeDataListener;
import gank.com.andriodgamesdk.net.request.CommonRequest;
import gank.com.andriodgamesdk.net.request.RequestParams;
import gank.com.andriodgamesdk.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPrensterImpl implements BindPrenster {

    /**
     * Set by attachView and cleared by detachView; every network callback reads it again when it
     * runs.
     */
    private BindView mBindView;
    private Context mContext;

    public BindPrensterImpl(Context context){
        this.mContext = context;
    }

    @Override
    public void sendCode(String phone) {
        // An empty number is reported only as a toast through mContext, not through the view,
        // unlike the format failure below.
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showToastShort(mContext,"手机号码不能为空");
            return;
        }
        if(!StringUtil.isPhone(phone)){
            mBindView.sendCodeError(mContext.getString(R.string.isnot_phone));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone",phone);
        OkHttpManager.getInstance().get(CommonRequest.createGetRequest(GameApi.PHONE_SENDCODE,params), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // optString returns an empty string when msg is missing, and that empty text is
                // still toasted and passed to sendCodeSuccess.
                JSONObject object = (JSONObject) responseObj;
                String msg = object.optString("msg");
                ToastUtil.showToastShort(mContext, msg);
                if (mBindView != null) {
                    mBindView.sendCodeSuccess(msg);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                if (mBindView != null) {
                    // Falls back to a fixed message when the exception has no text, so the view
                    // never receives an empty error.
                    mBindView.sendCodeError(TextUtils.isEmpty(exception.getMsg()) ? "未知错误,请重新进入游戏" : exception.getMsg());
                }
            }
        }));
    }

    @Override
    public void bindPhone(String uid,String phone, String code) {
        // Both fields are checked for emptiness before the phone format is checked, so an empty
        // code is reported even when the phone is also malformed.
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)){
            mBindView.bindError("手机号码或验证码为空");
            return;
        }

        if (!StringUtil.isPhone(phone)) {
            mBindView.bindError("手机号码不合法 手机号码长度为6位的字母或数字非特殊字符");
            return;
        }

        // The uid is sent as given, without a local check; only phone and code are validated
        // above.
        RequestParams params = new RequestParams();
        params.put("type","binding");
        params.put("phone",phone);
        params.put("code",code);
        params.put("uid",uid);
        OkHttpManager.getInstance().post(CommonRequest.createPostRequest(GameApi.PHONE_BIND_FIND,params),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (mBindView == null) {
                            return;
                        }
                        // A fresh Gson parses the string form of the response into Result. Success
                        // needs code equal to the string "0" and non-null data. For example, code
                        // "0" with null data, or code "1", both go to bindError with the server's
                        // msg.
                        Result result = new Gson().fromJson(responseObj.toString(), Result.class);
                        if(result.getCode().equals("0") && result.getData() != null){
                            User user = result.getData().getUser();
                            mBindView.bindSuccess(result.getMsg(),user);
                        }else{
                            mBindView.bindError(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        OkHttpException exception = (OkHttpException) reasonObj;
                        if (mBindView != null) {
                            mBindView.bindError(TextUtils.isEmpty(exception.getMsg()) ? "未知错误,请重新进入游戏" : exception.getMsg());
                        }
                    }
                }));
    }

    /**
     * Callbacks use whichever view is attached when they run, not the one attached when the
     * request was sent; after detachView they reach none.
     */
    @Override
    public void attachView(BindView view) {
        this.mBindView = view;
    }

    @Override
    public void detachView() {
        this.mBindView = null;
    }

    @Override
    public void checkBindPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            mBindView.bindError("手机号为空");
            return;
        }
        // The request sends checkIdType "2" and the phone to CHECK_REG.
        RequestParams params = new RequestParams();
        params.put("checkIdType", "2");
        params.put("phone", phone);
        OkHttpManager.getInstance().post(CommonRequest.createPostRequest(GameApi.CHECK_REG, params),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        try {
                            // optInt returns 0 when code is missing or not numeric, so such a body
                            // takes the checkBindSuccess branch. Any nonzero code produces no
                            // callback at all.
                            JSONObject object = new JSONObject(responseObj.toString());
                            int code = object.optInt("code");
                            if (code == 0 && mBindView != null) {
                                mBindView.checkBindSuccess();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged; the view hears
                            // nothing.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        OkHttpException exception = (OkHttpException) reasonObj;
                        if (exception != null && !TextUtils.isEmpty(exception.getMsg())) {
                            // Only a failure that has a non-empty message and code 1 reaches
                            // checkBindError; every other failure is dropped silently.
                            if(exception.getCode() == 1 && mBindView != null){
                                mBindView.checkBindError();
                            }
                        }
                    }
                }));
    }
}
