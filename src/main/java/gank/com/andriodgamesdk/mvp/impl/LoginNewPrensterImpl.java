/*
 * Acts as the login presenter behind the SDK login dialog. The network actions first check their
 * inputs on the calling thread and report bad input straight to the attached LoginView. Otherwise
 * they build a RequestParams form and send it through the OkHttpManager singleton to a login,
 * register, check, send-code or update endpoint. Replies arrive in DisposeDataListener callbacks,
 * which turn a parsed User, a JSON object or an OkHttpException into the matching LoginView
 * success or failure call. attachView must run before any action because almost every path calls
 * mLoginView directly; the pull-down methods and the SocialLoginListener methods report to that
 * same view.
 */
package gank.com.andriodgamesdk.mvp.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.ListPopupWindow;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.User;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.model.EditPhone;
import gank.com.andriodgamesdk.mvp.model.EditPull;
import gank.com.andriodgamesdk.mvp.model.PlayerInfo;
import gank.com.andriodgamesdk.mvp.model.Result;
import gank.com.andriodgamesdk.mvp.prenster.LoginNewPrenster;
import gank.com.andriodgamesdk.mvp.view.LoginView;
import gank.com.andriodgamesdk.net.OkHttpManager;
import gank.com.andriodgamesdk.net.exception.OkHttpException;
import gank.com.andriodgamesdk.net.listener.DisposeDataHandle;
import gank.com.andriodgamesdk.net.listener.DisposeDataListener;
import gank.com.andriodgamesdk.net.request.CommonRequest;
import gank.com.andriodgamesdk.net.request.RequestParams;
import gank.com.andriodgamesdk.third.SocialInfo;
import gank.com.andriodgamesdk.third.SocialInfoKeeper;
import gank.com.andriodgamesdk.third.SocialLoginListener;
import gank.com.andriodgamesdk.third.SocialSSOProxy;
import gank.com.andriodgamesdk.ui.adapter.EditPhoneAdapter;
import gank.com.andriodgamesdk.ui.adapter.EditPullAdapter;
import gank.com.andriodgamesdk.ui.widget.DeleteAlert;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;
import gank.com.andriodgamesdk.utils.IpUtil;
import gank.com.andriodgamesdk.utils.LogUtil;
import gank.com.andriodgamesdk.utils.RomUtil;
import gank.com.andriodgamesdk.utils.SignUtil;
import gank.com.andriodgamesdk.utils.StringUtil;
import gank.com.andriodgamesdk.utils.TimeUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the presenter contract and SocialLoginListener, so the SocialSSOProxy built in
 * the first constructor, which receives this object as its listener, can report QQ and WeChat
 * outcomes back here.
 */
public class LoginNewPrensterImpl implements LoginNewPrenster, SocialLoginListener {
    /**
     * Set by attachView and cleared by detachView; every outcome, including local input-check
     * failures, is delivered through it.
     */
    private LoginView mLoginView;
    /**
     * Holds the seconds timestamp of the latest request. In the signed requests the same string is
     * sent as time and fed into the md5 sign, so both are taken from this one value.
     */
    private  String timeStamp;//时间
    private Context context;
    /**
     * Passed to SocialSSOProxy at construction and tested by onLoginActivityResult before a QQ
     * result is forwarded.
     */
    private Tencent mTencent;
    /**
     * Supplies the WeChat app id read by getIwxapi and oauthWEchat.
     */
    private SocialInfo info;
    private IWXAPI iwxapi;
    /**
     * Created only by the SocialInfo constructor; it runs the QQ and WeChat flows and calls back
     * into this object's SocialLoginListener methods.
     */
    private SocialSSOProxy socialSSOProxy;


    /**
     * Hold the adapters built by the latest pullDownPhones and pullDown calls; each call replaces
     * them, and getEditPullAdapter exposes the account one.
     */
    EditPhoneAdapter editPhoneAdapter;
    EditPullAdapter editPullAdapter;
    /**
     * info must be non-null here, because getIwxapi reads its WeChat app id while the proxy is
     * being built; the WeChat handle is created and registered before the proxy receives it.
     */
    public LoginNewPrensterImpl(SocialInfo info, Context context){
       this.info = info;
       this.context = context;
       socialSSOProxy = new SocialSSOProxy(context,mTencent,getIwxapi(info),this);
   }
    /**
     * Creates a WeChat API handle for the app id with signature checking on, then registers the
     * app id with it, so each call yields a new, already registered handle.
     */
    public IWXAPI getIwxapi(SocialInfo info){
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, info.getWechatAppId(), true);
        iwxapi.registerApp(info.getWechatAppId());
        return iwxapi;
    }

    /**
     * Ignores its arguments; QQ activity results reach the proxy through onLoginActivityResult.
     */
    public void setQQCallBack(int requestCode, int resultCode, Intent data){
    }

    /**
     * Hands the activity result to the proxy's QQ callback only when a Tencent instance is held;
     * otherwise the result is dropped.
     */
    @Override
    public void onLoginActivityResult(int requestCode, int resultCode, Intent data) {
            if(mTencent !=null)
            socialSSOProxy.loginQQCallback(requestCode,resultCode,data);
    }

    /**
     * Sets no proxy and no WeChat handle, and info keeps its null default, so this instance serves
     * only the network and pull-down actions.
     */
    public LoginNewPrensterImpl(Context context){
        this.context = context;
        this.info = info;
    }

    /**
     * Both loginPlayer overloads have empty bodies; account login goes through loginServer.
     */
    @Override
    public void loginPlayer(Activity activity, int requestCode,SocialInfo info) {
    }

    @Override
    public void loginPlayer(String username, String password, Context context) {
    }

    /**
     * Serves two modes over one endpoint. With isRegister the type is register, the sign key and
     * uid field come from GameConfig.UID, and no credentials are sent. Otherwise the type is id
     * and the username and password are sent. Both modes still run the empty and
     * StringUtil.isUserPass checks on username and password first, so a register call needs
     * acceptable credentials even though they are not transmitted.
     */
    @Override
    public void loginServer(final boolean isRegister,final String username, final String password) {
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            mLoginView.loginFail("用户名或密码为空");
            return;
        }
        if(!StringUtil.isUserPass(username) || !StringUtil.isUserPass(password)){
            mLoginView.loginFail("用户名或密码不合法 长度为6位的字母或数字非特殊字符");
            return;
        }
        RequestParams params = new RequestParams();
        if(isRegister){
            params.put("type", "register");
        }else{
            params.put("type", "id");
        }
        // GameConfig supplies app id, channel and sub-channel, and IpUtil supplies the device IP
        // for the current context; the same fields open each signed login request.
        params.put("appid", GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("ip", IpUtil.getIP(context));
        timeStamp = String.valueOf(TimeUtil.getSecondTimestampTwo(new Date()));
        params.put("time", timeStamp);

        // The sign combines the key (GameConfig.UID when registering, the username otherwise) with
        // app id, channel and the timestamp just stored, which is why time is set first from the
        // same string.
        if(isRegister){
            params.put("sign", SignUtil.md5Sdk(GameConfig.UID,GameConfig.APPID,GameConfig.CHANNEL_ID,timeStamp));
        }else{
            params.put("sign", SignUtil.md5Sdk(username,GameConfig.APPID,GameConfig.CHANNEL_ID,timeStamp));
        }
        if(isRegister){
            params.put("uid", GameConfig.UID);
        }
        if(!isRegister){
            params.put("username", username);
            params.put("password", password);
        }
        // DisposeDataHandle is given User.class, and onSuccess casts the response to User to
        // match.
        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/login.php", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        User user = (User) response;
                        // Copies the typed username and password onto the returned user before
                        // passing it to the view as an account-kind login.
                        user.setOpenname(username);
                        user.setPassword(password);
                        mLoginView.loginSuccess("登录成功",user,LoginAlert.KIND_ACCOUNT);
                    }

                    @Override
                    public void onFailure(Object error) {
                        // Both a null error and an error with an empty message fall back to the
                        // generic re-enter-the-game message; every other failure callback in this
                        // class uses the same pattern.
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            mLoginView.loginFail(exception.getMsg());
                        }else{
                            mLoginView.loginFail("未知错误,请重新进入游戏");
                        }
                    }
                }, User.class));
    }

    /**
     * Checks only that both fields are present and that StringUtil.isPhone accepts the number; the
     * code is sent as typed, and the phone number is the sign key.
     */
    @Override
    public void loginPhone(final String phone, final String code) {
        if(TextUtils.isEmpty(phone)|| TextUtils.isEmpty(code)){
            mLoginView.loginFail("手机号或验证码为空");
            return;
        }
        if(!StringUtil.isPhone(phone)){
            mLoginView.loginFail("手机号不合法");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", "phone");
        params.put("appid", GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("ip", IpUtil.getIP(context));
        timeStamp = String.valueOf(TimeUtil.getSecondTimestampTwo(new Date()));
        params.put("time", timeStamp);
        params.put("sign", SignUtil.md5Sdk(phone,GameConfig.APPID,GameConfig.CHANNEL_ID,timeStamp));
        params.put("phone", phone);
        params.put("code", code);
        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/login.php", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // Unlike loginServer, the user is passed on unchanged, tagged as a phone
                        // login.
                        User user = (User) response;
                        mLoginView.loginSuccess("登录成功",user,LoginAlert.KIND_PHONE);
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            mLoginView.loginFail(exception.getMsg());
                        }else{
                            mLoginView.loginFail("未知错误,请重新进入游戏");
                        }
                    }
                }, User.class));
    }


    /**
     * Sends a register-type login for the given uid with no input checks, using the uid as the
     * sign key. A success is reported as a phone-kind login.
     */
    @Override
    public void loginPhoneFrist(final String uid) {
        RequestParams params = new RequestParams();
        params.put("type", "register");
        params.put("appid", GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("ip", IpUtil.getIP(context));
        timeStamp = String.valueOf(TimeUtil.getSecondTimestampTwo(new Date()));
        params.put("time", timeStamp);

        params.put("sign", SignUtil.md5Sdk(uid,GameConfig.APPID,GameConfig.CHANNEL_ID,timeStamp));
        params.put("uid", uid);

        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/login.php", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        User user = (User) response;
                        LogUtil.e("res", user.getUid());
                        mLoginView.loginSuccess("登录成功",user,LoginAlert.KIND_PHONE);
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            mLoginView.loginFail(exception.getMsg());
                        }else{
                            mLoginView.loginFail("未知错误,请重新进入游戏");
                        }
                    }
                }, User.class));
    }

    /**
     * Guest login has no inputs to check. It sends time but no sign, plus the device model and
     * system version from RomUtil.
     */
    @Override
    public void touristLogin() {
        RequestParams params = new RequestParams();
        params.put("type", "guest");
        params.put("appid", GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("ip", IpUtil.getIP(context));
        timeStamp = String.valueOf(TimeUtil.getSecondTimestampTwo(new Date()));
        params.put("time",timeStamp);
        params.put("phoneType", RomUtil.getPhoneType());
        params.put("system", RomUtil.getSystemVersion());
        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/login.php", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        User user = (User) response;
                        // These two callbacks check for a detached view, so a reply that arrives
                        // after detachView is dropped without any effect.
                        if(mLoginView!=null)
                        {
                            mLoginView.loginSuccess("登陆成功",user,LoginAlert.KIND_GUEST);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(mLoginView==null){
                            return;
                        }
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            mLoginView.loginFail(exception.getMsg());
                        }else{
                            mLoginView.loginFail("未知错误,请重新进入游戏");
                        }
                    }
                }, User.class));
    }

    /**
     * Runs three checks in order and stops at the first failure with a REG_ACCOUNT regFail: all
     * fields present, all three accepted by isUserPass, then password equal to confirmPassword.
     * For example, two passwords that each pass isUserPass but differ by one character reach only
     * the third check.
     */
    @Override
    public void regServer(final String username, final String password,final String confirmPassword) {
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)||TextUtils.isEmpty(confirmPassword)){
            mLoginView .regFail(LoginAlert.REG_ACCOUNT,"用户名或密码或确认密码为空");
            return;
        }
        if(!StringUtil.isUserPass(username) || !StringUtil.isUserPass(password)||!StringUtil.isUserPass(confirmPassword)){
            mLoginView.regFail(LoginAlert.REG_ACCOUNT,"用户名或密码或确认密码不合法 用户名密码长度为6位的字母或数字非特殊字符");
            return;
        }
        if(!password.equals(confirmPassword)){
            mLoginView.regFail(LoginAlert.REG_ACCOUNT,"两次输入的密码不一致");
            return;
        }
        // Account registration uses registerType 1 and posts to the register endpoint with no time
        // or sign fields, unlike the login requests.
        RequestParams params = new RequestParams();
        params.put("registerType", "1");
        params.put("appid", GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("ip", IpUtil.getIP(context));
        params.put("username", username);
        params.put("password", password);
        params.put("phoneType", RomUtil.getPhoneType());
        params.put("system", RomUtil.getSystemVersion());

        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/?type=register", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        User user = (User) response;
                        mLoginView.regSucess(LoginAlert.REG_ACCOUNT,"注册成功",user);
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            mLoginView.regFail(LoginAlert.REG_ACCOUNT,exception.getMsg());
                        }else{
                            mLoginView.regFail(LoginAlert.REG_ACCOUNT,"未知错误,请重新进入游戏");
                        }
                    }
                }, User.class));
    }

    /**
     * Phone registration uses registerType 2 and takes its input-error texts from string
     * resources, so context must be able to resolve them. Failures are reported through regFail
     * with REG_PHONE, including when checkLoginPhone calls this method.
     */
    @Override
    public void phoneReg( String phone,String code) {
        if(TextUtils.isEmpty(phone)|| TextUtils.isEmpty(code)){
            mLoginView.regFail(LoginAlert.REG_PHONE,context.getString(R.string.login_edit_phone));
            return;
        }
        if(!StringUtil.isPhone(phone)){
            mLoginView.regFail(LoginAlert.REG_PHONE,context.getString(R.string.isnot_phone));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("registerType", "2");
        params.put("appid", GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("ip", IpUtil.getIP(context));
        params.put("phone", phone);
        params.put("code", code);
        params.put("phoneType", RomUtil.getPhoneType());
        params.put("system", RomUtil.getSystemVersion());

        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/?type=register", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        User user = (User) response;
                        mLoginView.regSucess(LoginAlert.REG_PHONE,"注册成功",user);
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            if(!TextUtils.isEmpty(exception.getMsg())){
                                mLoginView.regFail(LoginAlert.REG_PHONE,exception.getMsg());
                            }
                        }else{
                            mLoginView.regFail(LoginAlert.REG_PHONE,"未知错误,请重新进入游戏");
                        }
                    }
                }, User.class));
    }


    /**
     * Sends a GET carrying only the phone number. type is not sent; it is passed back to
     * sendCodeSucess or sendCodeFail so the view can tell which screen asked. No result class is
     * given, and onSuccess treats the response as a JSONObject.
     */
    @Override
    public void getPhoneCode(final int type,String phone) {
        if(TextUtils.isEmpty(phone)){
            mLoginView.sendCodeFail(type,context.getString(R.string.login_edit_phone));
            return;
        }
        if(!StringUtil.isPhone(phone)){
            mLoginView.sendCodeFail(type,context.getString(R.string.isnot_phone));
            return;
        }
        RequestParams params = new RequestParams();

        params.put("phone", phone);

        OkHttpManager.getInstance().get(
                CommonRequest.createGetRequest("https://sdk.example/androidSdk/login/sendCode.php", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // The msg field, or an empty string when it is absent, is shown as a short
                        // toast and also handed to the view.
                        JSONObject jsonObject = (JSONObject) response;
                        String msg = jsonObject.optString("msg");
                        Log.e("111",jsonObject.toString());
                        ToastUtil.showToastShort(context,msg);
                        mLoginView.sendCodeSucess(type,msg);
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            mLoginView.sendCodeFail(type,exception.getMsg());
                        }else{
                            mLoginView.sendCodeFail(type,"未知错误,请重新进入游戏");
                        }
                    }
                }));
    }

    /**
     * Requires a uid saved under the uid key through MvUtil before it will send anything, but the
     * request carries the uid argument rather than the saved value. Local check failures go to
     * loginFail, while server outcomes go to bindSucess or bindFail.
     */
    @Override
    public void bindPhone(String uid, String phone, String code) {
        if(TextUtils.isEmpty(phone)|| TextUtils.isEmpty(code)){
            mLoginView.loginFail("用户名或密码或验证码为空");
            return;
        }
        if(!StringUtil.isPhone(phone)){
            mLoginView.loginFail("用户名或手机不合法 用户名长度为6位的字母或数字非特殊字符");
            return;
        }
        if(TextUtils.isEmpty(MvUtil.getString(context,"uid",""))){
            mLoginView.loginFail("没有登陆过游戏 无法绑定");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", "binding");
        params.put("uid", uid);
        params.put("phone", phone);
        params.put("code", code);

        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/update.php", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // Counts as bound only when the Result code is the string 0 and data is
                        // present. Any other code, or code 0 without data, passes the server msg
                        // to bindFail.
                        Result result = new Gson().fromJson(response.toString(), Result.class);
                        if(result.getCode().equals("0") && result.getData() != null ){
                            mLoginView.bindSucess(result.getMsg());
                        }else{
                            mLoginView.bindFail(result.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            mLoginView.bindFail(exception.getMsg());
                        }else{
                            mLoginView.bindFail("未知错误,请重新进入游戏");
                        }
                    }
                }));
    }

    /**
     * Depends on an earlier checkRegUser call with CHECK_FIND, which stores the account's uid in
     * GameConfig.FIND_UID; that uid is what is sent. account is only checked for emptiness and is
     * not sent.
     */
    @Override
    public void findPassword(String phone,String password,String code,String account) {
        if(TextUtils.isEmpty(account)){
            mLoginView.loginFail("找回的账号名称为空");
            return;
        }
        if(TextUtils.isEmpty(phone)|| TextUtils.isEmpty(password) || TextUtils.isEmpty(code)){
            mLoginView.loginFail("用户名或密码或验证码为空");
            return;
        }
        // The new password must pass isUserPass and the number must pass isPhone; either failure
        // gives one combined message.
        if(!StringUtil.isUserPass(password) || !StringUtil.isPhone(phone)){
            mLoginView.loginFail("新密码或手机号不合法 新密码长度为6位的字母或数字非特殊字符");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", "find");
        params.put("uid", GameConfig.FIND_UID);
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);

        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/update.php", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String msg = jsonObject.optString("msg");
                            // optInt yields 0 when code is missing, so a reply without a code
                            // field is treated as success. A body that is not JSON only prints the
                            // JSONException, and the view gets no callback.
                            int code = jsonObject.optInt("code");

                            if(code == 0){
                                mLoginView.findSucess(msg);
                            }else{
                                mLoginView.findFail(msg);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            mLoginView.findFail(exception.getMsg());
                        }else{
                            // Reached only when there is no usable message. An exception with code
                            // 5 is then mapped to the message that the account needs a bound phone
                            // before the password can change.
                            if(exception != null && exception.getCode() == 5){
                                mLoginView.findFail("账号需要绑定手机号后才可修改密码哦");
                            }else{
                                mLoginView.findFail("未知错误,请重新进入游戏");
                            }
                        }
                    }
                }));
    }

    /**
     * Builds a new modal ListPopupWindow anchored to view on each call and lists userList through
     * EditPullAdapter. The list is the caller's own object, so deletions made here change it
     * directly.
     */
    @Override
    public void pullDown(final List<EditPull> userList, View view,Context context) {
        ListPopupWindow mListPop = new ListPopupWindow(context);
        mListPop.setBackgroundDrawable(new BitmapDrawable());
        try {
            // Calls setForceIgnoreOutsideTouch(true) through reflection; if the lookup or call
            // throws, the exception is printed and the popup is still shown without it.
            Method m=mListPop.getClass().getDeclaredMethod("setForceIgnoreOutsideTouch",boolean.class);
            m.setAccessible(true);
            m.invoke(mListPop,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editPullAdapter = new EditPullAdapter(context, R.layout.item_history, userList);

        // Picking an entry passes it and its index to pullShow, then closes the popup.
        editPullAdapter.setOnItemClickListener(new EditPullAdapter.onEditPullListener() {
            @Override
            public void onItemClick(EditPull editPull,int position) {
                mLoginView.pullShow(editPull,position);
                mListPop.dismiss();
            }

            @Override
            public void deleteItem(final int position) {
                userList.remove(position);
                mListPop.dismiss();
                final DeleteAlert deleteAlert = new DeleteAlert(context);

                deleteAlert.setPosition(position);
                deleteAlert.setOnRefreshListener(new DeleteAlert.onRefreshListener() {
                    @Override
                    public void refresh() {
                        mLoginView.refreshAccont();
                    }
                });
                deleteAlert.show();
                deleteAlert.setCancelable(false);
            }
        });

        mListPop.setAdapter(editPullAdapter);
        mListPop.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mListPop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mListPop.setAnchorView(view);
        mListPop.setModal(true);
        mListPop.show();
    }

    /**
     * Mirrors pullDown for saved phone numbers through EditPhoneAdapter, sending picks to
     * pullShowPhone and deletion refreshes to refreshPhone.
     */
    @Override
    public void pullDownPhones(final List<EditPhone> savePhones, View view,Context context) {
        ListPopupWindow mListPop = new ListPopupWindow(context);
        mListPop.setBackgroundDrawable(new BitmapDrawable());
        try {
            Method m=mListPop.getClass().getDeclaredMethod("setForceIgnoreOutsideTouch",boolean.class);
            m.setAccessible(true);
            m.invoke(mListPop,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editPhoneAdapter = new EditPhoneAdapter(context, R.layout.item_history, savePhones);

        editPhoneAdapter.setOnItemClickListener(new EditPhoneAdapter.onEditPhoneListener() {
            @Override
            public void onItemClick(EditPhone editPhone, int position) {
                mLoginView.pullShowPhone(editPhone,position);
                mListPop.dismiss();
            }

            @Override
            public void deleteItem(final int position) {
                savePhones.remove(position);
                mListPop.dismiss();
                final DeleteAlert deleteAlert = new DeleteAlert(context);

                deleteAlert.setPosition(position);
                deleteAlert.setOnRefreshListener(new DeleteAlert.onRefreshListener() {
                    @Override
                    public void refresh() {
                        mLoginView.refreshPhone();
                    }
                });
                // Marks the alert as handling a phone entry, which the account variant in pullDown
                // does not do.
                deleteAlert.setPhone(true);
                deleteAlert.show();
                deleteAlert.setCancelable(false);
            }
        });

        mListPop.setAdapter(editPhoneAdapter);
        mListPop.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mListPop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mListPop.setAnchorView(view);
        mListPop.setModal(true);
        mListPop.show();
    }

    /**
     * Returns null until pullDown has run at least once.
     */
    public EditPullAdapter getEditPullAdapter() {
        return editPullAdapter;
    }

    /**
     * type picks the check. CHECK_USERNAME_REG sends checkIdType 1 with the value as username; any
     * other type sends checkIdType 2 with the value as phone. For CHECK_FIND, a code 0 reply must
     * also carry data with a uid, which is saved into GameConfig.FIND_UID for findPassword.
     */
    @Override
    public void checkRegUser(final int type, String username) {
        // Both branches reject an empty value; they differ only in the message, which names the
        // username for CHECK_USERNAME_REG and the phone otherwise.
        if( type == LoginAlert.CHECK_USERNAME_REG && TextUtils.isEmpty(username)){
            mLoginView .checkRegFail(type,"用户名为空");
            return;
        }else{
            if(TextUtils.isEmpty(username)){
                mLoginView .checkRegFail(type,"手机号为空");
                return;
            }
            RequestParams params = new RequestParams();
            if(type == LoginAlert.CHECK_USERNAME_REG){
                params.put("checkIdType", "1");
                params.put("username", username);
            }else{
                params.put("checkIdType", "2");
                params.put("phone", username);
            }

            OkHttpManager.getInstance().post(
                    CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/?type=checkId", params), new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                String msg = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");

                                if(code == 0){
                                    if(type == LoginAlert.CHECK_FIND){
                                        String dataStr = jsonObject.optString("data");
                                        // data is read as a string and parsed again. If it is
                                        // missing or not JSON, the JSONException is only printed
                                        // and the view hears nothing. A null uid counts as
                                        // user-not-found.
                                        JSONObject object = new JSONObject(dataStr);
                                        if(object.isNull("uid")){
                                            mLoginView.checkRegFail(type,"用户不存在");
                                        }else{
                                            GameConfig.FIND_UID = object.optString("uid");
                                            mLoginView.checkRegSucess(type,msg);
                                        }
                                    }else{
                                        mLoginView.checkRegSucess(type,msg);
                                    }
                                }else{
                                    mLoginView.checkRegFail(type,msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Object error) {
                            OkHttpException exception = (OkHttpException) error;
                            if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                                // Under CHECK_FIND, an error with code 1 and a message is reported
                                // as success with the text that the account exists and can be
                                // recovered. Every other type, or any other code, reports the
                                // message as a failure.
                                if(type == LoginAlert.CHECK_FIND && exception.getCode() == 1){
                                    mLoginView.checkRegSucess(type,"存在该账号 可以进行密码找回");
                                }else{
                                    mLoginView.checkRegFail(type,exception.getMsg());
                                }

                            }else{
                                mLoginView.checkRegFail(type,"未知错误,请重新进入游戏");
                            }
                        }
                    }));
        }
    }
    /**
     * Asks the checkId endpoint whether the phone is known, then chooses registration or login.
     * Code 0 in a parsed reply leads to phoneReg, any other parsed code leads to loginPhone, and
     * an error with code 1 also leads to loginPhone. Only emptiness is checked here; the isPhone
     * check runs inside phoneReg or loginPhone.
     */
    @Override
    public void checkLoginPhone(final String phone, final String code) {
        if(TextUtils.isEmpty(phone)){
            mLoginView.loginFail("手机号为空");
            return;
        }
        if(TextUtils.isEmpty(code)){
            mLoginView.loginFail("验证码为空");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("checkIdType", "2");
        params.put("phone", phone);
        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/?type=checkId", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            jsonObject.optString("msg");
                            if(jsonObject.optInt("code") == 0){
                                //不存在这个用户进行注册
                               phoneReg(phone,code);
                            }else{
                                //存在该用户进行登陆
                                loginPhone(phone,code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            if(exception.getCode() == 1){//存在该用户 进行登陆
                                loginPhone(phone,code);
                            }else{
                                mLoginView.loginFail(exception.getMsg());
                            }
                        }else{
                            mLoginView.loginFail("未知错误,请重新进入游戏");
                        }
                    }
                }));

    }


    /**
     * Must be called before any action, since the checks and callbacks call the view without a
     * null test.
     */
    @Override
    public void attachView(LoginView loginView) { this.mLoginView = loginView; }

    /**
     * Clears the view; among the network callbacks, only touristLogin's test for this.
     */
    @Override
    public void detachView() {
        mLoginView = null;
    }

    /**
     * Writes info through SocialInfoKeeper first and only then starts the WeChat login through the
     * proxy.
     */
    public void oauthWEchat(Context context) {
        // The context-only constructor has no social info, so it has no WeChat login.
        if (info != null && !TextUtils.isEmpty(info.getWechatAppId())) {
            SocialInfoKeeper.writeSocialInfo(context, info);
            socialSSOProxy.loginWeChat(context, info);
        }
    }


    /**
     * Third-party outcomes use the PlayerInfo overload of loginSuccess and the no-argument
     * loginFail, unlike the server logins above.
     */
    @Override
    public void loginQQSucess(PlayerInfo playerInfo) {
        mLoginView.loginSuccess(playerInfo);
    }

    @Override
    public void loginQQError() {
        mLoginView.loginFail();
    }
    @Override
    public void loginWechatSucess(PlayerInfo playerInfo) {
        mLoginView.loginSuccess(playerInfo);
    }

    /**
     * A cancelled WeChat login tells the view nothing.
     */
    @Override
    public void loginWechatCancel(Context context, int requestCode, String data) {
    }

    @Override
    public void loginWechatError(Context context, int requestCode, String data) {
        mLoginView.loginFail();
    }


    @Override
    public void gameLogin(PlayerInfo playerInfo) {

    }
    /**
     * Posts a third_party login with the given open id and name, sending no time or sign, and
     * reports the returned User through regSucess as KIND_THIRD. Failures go to regFail with a
     * literal 1 as the kind instead of a LoginAlert constant.
     */
    @Override
    public void googleCommonHaiwai(String openId,String userName){
        RequestParams params = new RequestParams();
        params.put("third_party_id", openId);
        params.put("nickname", userName);
        params.put("appid", GameConfig.APPID);
        params.put("channel", GameConfig.CHANNEL_ID);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("system", RomUtil.getSystemVersion());
        params.put("phoneType", RomUtil.getPhoneType());
        params.put("ip", IpUtil.getIP(context));
        params.put("type","third_party");
        OkHttpManager.getInstance().post(
                CommonRequest.createPostRequest("https://sdk.example/androidSdk/login/login.php", params), new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object response) {
                        Log.e("gank","GoogleSignInAccount regSucess");
                        User user = (User) response;
                        mLoginView.regSucess(LoginAlert.KIND_THIRD,"注册成功",user);
                    }

                    @Override
                    public void onFailure(Object error) {
                        OkHttpException exception = (OkHttpException) error;
                        if(exception != null && !TextUtils.isEmpty(exception.getMsg())){
                            if(!TextUtils.isEmpty(exception.getMsg())){
                                mLoginView.regFail(1,exception.getMsg());
                            }
                        }else{
                            mLoginView.regFail(1,"未知错误,请重新进入游戏");
                        }
                    }
                }, User.class));
    }
}
