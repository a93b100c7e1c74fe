/*
 * Runs the real-name verification flow for a uid. checkCertification asks CHECK_CERTIFICATION
 * whether an ID number is usable. certificationPlayer checks the name and ID format locally, posts
 * them to UPDATE_CERTIFICATION, and passes the returned user age to the view. Unlike the other
 * presenters, it builds requests with a new OkHttpClient on each call and parses bodies through
 * GsonUtil. Results go to the CertificationView set by attachView. Callbacks skip the view once
 * detachView has cleared it, but the local validation failures call it directly, so a view must be
 * attached first.
 */
package gank.com.andriodgamesdk.mvp.impl;

import android.content.Context;
import android.text.TextUtils;

import com.renribex.sdkcommunication.GameConfig;

import gank.com.andriodgamesdk.config.GameApi;
import gank.com.andriodgamesdk.mvp.model.CertificationEntity;
import gank.com.andriodgamesdk.mvp.model.CertificationRes;
import gank.com.andriodgamesdk.mvp.model.CheckIdRes;
import gank.com.andriodgamesdk.mvp.prenster.CertificationPrenster;
import gank.com.andriodgamesdk.mvp.view.CertificationView;
import gank.com.andriodgamesdk.utils.GsonUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CertificationPrensterImpl implements CertificationPrenster {
    private CertificationView mCertificationView;
    private Context mContext;
    /**
     * Holds the request last built by certificationPlayer; it is assigned in one of two branches
     * there and enqueued right after.
     */
    private Request request;

    public CertificationPrensterImpl(Context context){
        this.mContext = context;
    }

    @Override
    public void attachView(CertificationView view) {
        mCertificationView = view;
    }

    @Override
    public void detachView() {
        mCertificationView = null;
    }

    @Override
    public void checkCertification(String uid,String realname, String idNumber) {
        // Only the name is checked before sending; idNumber and uid go into the form unchecked.
        if(TextUtils.isEmpty(realname)){
            mCertificationView.checkIdError("没有填写姓名");
            return;
        }

        // A new client is created for every call, so no connection pool or settings are shared
        // with OkHttpManager.
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("id", idNumber)
                .add("uid", uid)
                .add("appid", GameConfig.APPID)
                .build();
        client.newCall(new Request.Builder()
                .url(GameApi.CHECK_CERTIFICATION)
                .post(body)
                .build()).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp runs both callbacks on its own worker thread, not on Android's
                        // main thread, so the view methods are called off the UI thread.
                        if (mCertificationView != null) {
                            mCertificationView.checkIdError(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read and parsed before the view check, so it is consumed
                        // even when no view is attached. Code 0 calls checkIdSuccess, -1 reports
                        // that the ID is already registered, and any other value, such as 2,
                        // reports a generic failure.
                        CheckIdRes checkIdRes = GsonUtil.getInstance().fromJson(response.body().string(), CheckIdRes.class);
                        if (mCertificationView == null) {
                            return;
                        }
                        if(checkIdRes.getCode() == 0) {
                            mCertificationView.checkIdSuccess();
                        }else if(checkIdRes.getCode() == -1){
                            mCertificationView.checkIdError("身份证已被注册");
                        }else {
                            mCertificationView.checkIdError("身份证验证失败");
                        }
                    }
                });
    }

    @Override
    public void certificationPlayer(String uid,String realname, String idNumber) {
        // The checks run in order: empty name, name format, empty ID, ID format. The first one
        // that fails is the only one reported.
        if(TextUtils.isEmpty(realname)){
            mCertificationView.certificationFail("没有填写姓名");
            return;
        }

        if(!checkName(realname)){
            mCertificationView.certificationFail("姓名格式非法");
            return;
        }
        if(TextUtils.isEmpty(idNumber)){
            mCertificationView.certificationFail("没有身份证号");
            return;
        }
        if (!checkIdNumber(idNumber)) {
            mCertificationView.certificationFail("非法的身份证号格式");
            return;
        }

        OkHttpClient client = new OkHttpClient();

        // Release builds add release=1 to the form; otherwise the fields are identical.
        if(GameConfig.RELEASE){
            FormBody body = new FormBody.Builder()
                    .add("type", "attestation")
                    .add("uid", uid)
                    .add("appid", GameConfig.APPID)
                    .add("id", idNumber)
                    .add("realname", realname)
                    .add("release","1")
                    .build();
            request = new Request.Builder()
                    .url(GameApi.UPDATE_CERTIFICATION)
                    .post(body)
                    .build();
        }else{

            FormBody body = new FormBody.Builder()
                    .add("type", "attestation")
                    .add("uid", uid)
                    .add("appid", GameConfig.APPID)
                    .add("id", idNumber)
                    .add("realname", realname)
                    .build();
            request = new Request.Builder()
                    .url(GameApi.UPDATE_CERTIFICATION)
                    .post(body)
                    .build();
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mCertificationView != null) {
                    // Uses the IOException message, or a fixed text when that message is empty or
                    // null.
                    mCertificationView.certificationFail(TextUtils.isEmpty(e.getMessage()) ? "未知错误,请重新进入游戏" : e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                CertificationRes certificationRes = GsonUtil.getInstance().fromJson(response.body().string(), CertificationRes.class);
                if (mCertificationView == null) {
                    return;
                }
                // Success needs code 0 and non-null data; userage comes from the entity and is
                // passed on with a fixed success text.
                if (certificationRes.getCode() == 0 && certificationRes.getData() != null) {
                    CertificationEntity entity = certificationRes.getData();
                    int userage = entity.getUserage();
                    entity.getIsverify();
                    mCertificationView.certificationSuccess(userage,"认证成功");
                }else {
                    mCertificationView.certificationFail(certificationRes.getMsg());
                }
            }
        });
    }


    private boolean checkName(String name){
        // Matches 2 to 10 characters, each in the range U+4E00 to U+9FA5. For example, a
        // three-character Chinese name passes, while any Latin letter, digit or space makes it
        // fail.
        Pattern p = Pattern.compile("^[\\u4e00-\\u9fa5]{2,10}$");
        Matcher m = p.matcher(name);
        return m.matches();
    }


    private boolean checkIdNumber(String idNumber) {
        //15位和18位身份证号码的正则表达式
        String regIdCard = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$|^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$";
        // The first branch takes 15 digits: a nonzero digit, 7 more digits, two month digits (0
        // followed by a digit, or 10–12), a day field, and 3 digits. The second branch takes 18
        // characters with a year starting 1–9 and ends in a digit or uppercase X. For example, a
        // value ending in lowercase x fails.
        Pattern p = Pattern.compile(regIdCard);
        Matcher m = p.matcher(idNumber);
        return m.matches();
    }
}
