/*
 * Login presenter contract covering account, phone, guest and third-party login, registration,
 * codes, binding and password recovery, plus the saved-account and saved-phone dropdowns.
 * attachView supplies the LoginView; the int type passed to getPhoneCode and checkRegUser has a
 * matching type parameter in that view's sendCode and checkReg callbacks.
 */
package gank.com.andriodgamesdk.mvp.prenster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import gank.com.andriodgamesdk.mvp.model.EditPhone;
import gank.com.andriodgamesdk.mvp.model.EditPull;
import gank.com.andriodgamesdk.mvp.view.LoginView;
import gank.com.andriodgamesdk.third.SocialInfo;

import java.util.List;

public interface LoginNewPrenster {
    /**
     * Takes the three arguments of an Android activity result; the Activity-based loginPlayer
     * overload also takes a requestCode.
     */
    void onLoginActivityResult(int requestCode, int resultCode, Intent data);

    void loginPlayer(Activity activity, int requestCode, SocialInfo info);

    void loginPlayer(String username, String password, Context context);

    void loginServer(boolean isRegister, String username, String password);

    void loginPhone(String phone, String code);

    void loginPhoneFrist(String uid);

    void touristLogin();

    void regServer(String username, String password, String confirmPassword);

    void phoneReg(String phone, String code);

    void getPhoneCode(int type, String phone);

    void bindPhone(String uid, String phone, String code);

    void findPassword(String phone, String password, String code, String account);

    /**
     * Takes the saved EditPull list, and LoginView.pullShow takes one EditPull together with an
     * int position.
     */
    void pullDown(List<EditPull> userList, View view, Context context);

    void pullDownPhones(List<EditPhone> savePhones, View view, Context context);

    void checkRegUser(int type, String username);

    void checkLoginPhone(String phone, String code);

    void attachView(LoginView loginView);

    void detachView();

    void googleCommonHaiwai(String openId, String userName);
}
