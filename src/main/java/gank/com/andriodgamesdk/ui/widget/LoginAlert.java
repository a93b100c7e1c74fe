/*
 * Each panel's buttons call LoginNewPrensterImpl, whose answers come back through the LoginView
 * callbacks below. Logins reported with a User end in loginDone, which saves the session, updates
 * the saved histories, queues a login point, calls the SdkLoginListener and dismisses. The
 * presenter is attached in initData and detached in onDismiss. Google and Facebook sign-in start
 * on the host activity, which must pass its results back through handleResultGoogle and
 * facebookHandlerResult. showPanel keeps exactly one of the account, register, phone, find and
 * bind panels visible.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.PointUpLoad;
import com.renribex.sdkcommunication.entity.User;
import com.renribex.sdkcommunication.listener.SdkLoginListener;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.impl.LoginNewPrensterImpl;
import gank.com.andriodgamesdk.mvp.model.EditPhone;
import gank.com.andriodgamesdk.mvp.model.EditPull;
import gank.com.andriodgamesdk.mvp.model.PlayerInfo;
import gank.com.andriodgamesdk.mvp.view.LoginView;
import gank.com.andriodgamesdk.service.RecordPointService;
import gank.com.andriodgamesdk.service.TimeUploadService;
import gank.com.andriodgamesdk.utils.GsonUtil;
import gank.com.andriodgamesdk.utils.LogUtil;
import gank.com.andriodgamesdk.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Login dialog: account, register, guest, phone, find password, bind phone, Google and Facebook.
 * loginType 0 opens the account panel, 2 the bind panel (user from setBindUser), 3 the phone panel.
 */
public class LoginAlert extends BaseAlert implements LoginView {
    /**
     * This is the type passed to checkRegUser. Within this class only the find panel calls it,
     * with CHECK_FIND, and checkRegSucess shows the reset fields whatever type comes back.
     */
    public static final int CHECK_USERNAME_REG = 1;
    public static final int CHECK_FIND = 2;
    /**
     * Request code of the Google sign-in intent. SdkLoginNewActivity sends results with this code
     * to handleResultGoogle and every other result to facebookHandlerResult.
     */
    public static final int GOOGLE_SIGN_IN = 1003;
    // getPhoneCode types: which panel asked for the code
    private static final int CODE_PHONE = 1;
    private static final int CODE_FIND = 2;
    private static final int CODE_BIND = 3;
    // loginSuccess kinds of the presenter, plus the third-party and bind routes
    public static final int KIND_ACCOUNT = 1;
    public static final int KIND_GUEST = 2;
    public static final int KIND_PHONE = 3;
    public static final int KIND_THIRD = 6;
    /**
     * Used by bindSucess. It matches none of loginDone's history branches, so a bind login saves
     * the session and reports success without touching loginuser, toruser, savephones or
     * unneedBind.
     */
    private static final int KIND_BIND = 0;
    // regSucess kinds of the presenter (6 is the third-party login)
    public static final int REG_PHONE = 1;
    public static final int REG_ACCOUNT = 2;

    private Context mContext;
    private Activity mActivity;
    private int mLoginType;
    private SdkLoginListener mSdkLoginListener;
    private LoginNewPrensterImpl mLoginNewPrensterImpl;
    /**
     * Created in initData. The Facebook callback registered there runs only when
     * facebookHandlerResult passes the host's activity result to this manager.
     */
    private CallbackManager callbackManager;
    /**
     * Must be set through setBindUser before the bind panel's confirm button is pressed, since its
     * uid is read there and bindSucess edits it.
     */
    private User mBindUser;

    private TextView tvTitle;
    private LinearLayout llAccount, llReg, llPhone, llFind, llFindReset, llBind;
    private EditText etUsername, etPassword, etRegUsername, etRegPassword, etRegConfirm;
    private EditText etPhone, etPhoneCode, etFindPhone, etFindCode, etFindPassword, etBindPhone, etBindCode;
    private TextView tvPull, tvLogin, tvToReg, tvGuest, tvToPhone, tvToFind, tvGoogle, tvFacebook;
    private TextView tvReg, tvRegBack, tvPhonePull, tvPhoneGetCode, tvPhoneLogin, tvPhoneBack;
    private TextView tvFindCheck, tvFindGetCode, tvFindOk, tvFindBack, tvBindGetCode, tvBindOk, tvBindBack;

    public LoginAlert(Context context, int loginType, Activity activity, SdkLoginListener sdkLoginListener) {
        // The theme follows the orientation saved in GameConfig: landscape gets dialog_land, and
        // any other value gets the plain dialog style.
        super(context, GameConfig.CRRENT_SCREEN.equals(GameConfig.SCRREN_LANDSCAPE) ? R.style.dialog_land : R.style.dialog);
        mContext = context;
        mLoginType = loginType;
        mActivity = activity;
        mSdkLoginListener = sdkLoginListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_alert_login;
    }

    @Override
    protected void initViews() {
        tvTitle = findView(R.id.login_tv_title);
        llAccount = findView(R.id.login_ll_account);
        etUsername = findView(R.id.login_et_username);
        tvPull = findView(R.id.login_tv_pull);
        etPassword = findView(R.id.login_et_password);
        tvLogin = findView(R.id.login_tv_login);
        tvToReg = findView(R.id.login_tv_to_reg);
        tvGuest = findView(R.id.login_tv_guest);
        tvToPhone = findView(R.id.login_tv_to_phone);
        tvToFind = findView(R.id.login_tv_to_find);
        tvGoogle = findView(R.id.login_tv_google);
        tvFacebook = findView(R.id.login_tv_facebook);
        llReg = findView(R.id.login_ll_reg);
        etRegUsername = findView(R.id.login_et_reg_username);
        etRegPassword = findView(R.id.login_et_reg_password);
        etRegConfirm = findView(R.id.login_et_reg_confirm);
        tvReg = findView(R.id.login_tv_reg);
        tvRegBack = findView(R.id.login_tv_reg_back);
        llPhone = findView(R.id.login_ll_phone);
        etPhone = findView(R.id.login_et_phone);
        tvPhonePull = findView(R.id.login_tv_phone_pull);
        etPhoneCode = findView(R.id.login_et_phone_code);
        tvPhoneGetCode = findView(R.id.login_tv_phone_getcode);
        tvPhoneLogin = findView(R.id.login_tv_phone_login);
        tvPhoneBack = findView(R.id.login_tv_phone_back);
        llFind = findView(R.id.login_ll_find);
        etFindPhone = findView(R.id.login_et_find_phone);
        tvFindCheck = findView(R.id.login_tv_find_check);
        llFindReset = findView(R.id.login_ll_find_reset);
        etFindCode = findView(R.id.login_et_find_code);
        tvFindGetCode = findView(R.id.login_tv_find_getcode);
        etFindPassword = findView(R.id.login_et_find_password);
        tvFindOk = findView(R.id.login_tv_find_ok);
        tvFindBack = findView(R.id.login_tv_find_back);
        llBind = findView(R.id.login_ll_bind);
        etBindPhone = findView(R.id.login_et_bind_phone);
        etBindCode = findView(R.id.login_et_bind_code);
        tvBindGetCode = findView(R.id.login_tv_bind_getcode);
        tvBindOk = findView(R.id.login_tv_bind_ok);
        tvBindBack = findView(R.id.login_tv_bind_back);
    }

    @Override
    protected void initListener() {
        // The buttons of all panels share processClick, which tells them apart by view id. Views
        // in a GONE panel get no clicks.
        for (View v : new View[]{tvPull, tvLogin, tvToReg, tvGuest, tvToPhone, tvToFind, tvGoogle, tvFacebook,
                tvReg, tvRegBack, tvPhonePull, tvPhoneGetCode, tvPhoneLogin, tvPhoneBack, tvFindCheck,
                tvFindGetCode, tvFindOk, tvFindBack, tvBindGetCode, tvBindOk, tvBindBack}) {
            setOnClick(v);
        }
    }

    @Override
    protected void initData() {
        // The back key and outside touches cannot close the dialog. It ends only through a dismiss
        // call, such as the one loginDone makes after a login.
        setCancelable(false);
        mLoginNewPrensterImpl = new LoginNewPrensterImpl(mContext);
        // Attached before any click can reach the presenter, so its answers have a view from the
        // first click on.
        mLoginNewPrensterImpl.attachView(this);
        callbackManager = CallbackManager.Factory.create();
        // LoginManager is one shared instance. This callback is tied to this alert's
        // callbackManager, so it runs only for results handed in through facebookHandlerResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String userId = loginResult.getAccessToken().getUserId();
                Profile profile = Profile.getCurrentProfile();
                // With no current Profile, the Facebook user id also serves as the name. Facebook
                // and Google both log in through googleCommonHaiwai with an id and a name.
                mLoginNewPrensterImpl.googleCommonHaiwai(userId, profile == null ? userId : profile.getName());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e("gank", "Facebook login " + error.getMessage());
                ToastUtil.showToastShort(mContext, "Facebook登录失败");
            }
        });
        // Any type other than 2 or 3, not only 0, opens the account panel.
        if (mLoginType == 2) {
            showPanel(llBind, R.string.login_title_bind);
        } else if (mLoginType == 3) {
            showPanel(llPhone, R.string.login_title_phone);
        } else {
            showPanel(llAccount, R.string.login_title_account);
        }
    }

    private void showPanel(View panel, int titleId) {
        // llFindReset is not switched here. Opening the find panel hides it, and checkRegSucess
        // shows it again.
        for (View v : new View[]{llAccount, llReg, llPhone, llFind, llBind}) {
            v.setVisibility(v == panel ? View.VISIBLE : View.GONE);
        }
        tvTitle.setText(titleId);
    }

    public void setBindUser(User user) {
        mBindUser = user;
    }

    @Override
    public void processClick(View view) {
        int id = view.getId();
        if (id == R.id.login_tv_login) {
            // false marks an ordinary login. regSucess passes true for the login made right after
            // an account is registered.
            mLoginNewPrensterImpl.loginServer(false, text(etUsername), text(etPassword));
        } else if (id == R.id.login_tv_pull) {
            // The history list is newest first, because loginDone puts the latest account at index
            // 0.
            mLoginNewPrensterImpl.pullDown(savedList("loginuser", EditPull.class), etUsername, getContext());
        } else if (id == R.id.login_tv_guest) {
            mLoginNewPrensterImpl.touristLogin();
        } else if (id == R.id.login_tv_google) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            // The result reaches mActivity.onActivityResult with GOOGLE_SIGN_IN, not this dialog,
            // so the host must hand it to handleResultGoogle.
            mActivity.startActivityForResult(GoogleSignIn.getClient(mActivity, gso).getSignInIntent(), GOOGLE_SIGN_IN);
        } else if (id == R.id.login_tv_facebook) {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Collections.singletonList("public_profile"));
        } else if (id == R.id.login_tv_to_reg) {
            showPanel(llReg, R.string.login_title_reg);
        } else if (id == R.id.login_tv_to_phone) {
            showPanel(llPhone, R.string.login_title_phone);
        } else if (id == R.id.login_tv_to_find) {
            // Each visit to the find panel starts at the phone check; the code and new-password
            // fields appear only after checkRegSucess.
            llFindReset.setVisibility(View.GONE);
            showPanel(llFind, R.string.login_title_find);
        } else if (id == R.id.login_tv_reg_back || id == R.id.login_tv_phone_back
                || id == R.id.login_tv_find_back || id == R.id.login_tv_bind_back) {
            // Every back button, including the bind panel's, returns to the account panel,
            // whichever panel the dialog opened on.
            showPanel(llAccount, R.string.login_title_account);
        } else if (id == R.id.login_tv_reg) {
            mLoginNewPrensterImpl.regServer(text(etRegUsername), text(etRegPassword), text(etRegConfirm));
        } else if (id == R.id.login_tv_phone_pull) {
            mLoginNewPrensterImpl.pullDownPhones(savedList("savephones", EditPhone.class), etPhone, getContext());
        } else if (id == R.id.login_tv_phone_getcode) {
            // The code type tells the presenter which panel asked for the code. sendCodeSucess and
            // sendCodeFail get it back as type.
            mLoginNewPrensterImpl.getPhoneCode(CODE_PHONE, text(etPhone));
        } else if (id == R.id.login_tv_phone_login) {
            mLoginNewPrensterImpl.checkLoginPhone(text(etPhone), text(etPhoneCode));
        } else if (id == R.id.login_tv_find_check) {
            mLoginNewPrensterImpl.checkRegUser(CHECK_FIND, text(etFindPhone));
        } else if (id == R.id.login_tv_find_getcode) {
            mLoginNewPrensterImpl.getPhoneCode(CODE_FIND, text(etFindPhone));
        } else if (id == R.id.login_tv_find_ok) {
            // the account is found by its bound phone (checkRegUser CHECK_FIND)
            mLoginNewPrensterImpl.findPassword(text(etFindPhone), text(etFindPassword), text(etFindCode), text(etFindPhone));
        } else if (id == R.id.login_tv_bind_getcode) {
            mLoginNewPrensterImpl.getPhoneCode(CODE_BIND, text(etBindPhone));
        } else if (id == R.id.login_tv_bind_ok) {
            mLoginNewPrensterImpl.bindPhone(mBindUser.getUid(), text(etBindPhone), text(etBindCode));
        }
    }

    /** A saved history list ("loginuser" or "savephones"); empty when none is saved. */
    private <T> List<T> savedList(String key, Class<T> type) {
        // A null parse result becomes a new ArrayList, so callers such as loginDone can remove and
        // add entries without a null check.
        List<T> list = GsonUtil.getInstance().parseString2List(MvUtil.getString(mContext, key, ""), type);
        return list == null ? new ArrayList<T>() : list;
    }

    private String text(EditText editText) {
        // The text is trimmed, so ' abc ' is sent as 'abc' and a field holding only spaces is sent
        // as an empty string.
        return editText.getText().toString().trim();
    }

    public void handleResultGoogle(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The task from getSignedInAccountFromIntent is already complete, so isSuccessful can be
        // read at once without a listener.
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            mLoginNewPrensterImpl.googleCommonHaiwai(account.getId(), account.getDisplayName());
        } else {
            LogUtil.e("gank", "GoogleSignIn " + task.getException().getMessage());
            ToastUtil.showToastShort(mContext, "Google登录失败");
        }
    }

    public void facebookHandlerResult(int requestCode, int resultCode, Intent data) {
        // Each non-Google result goes first to the Facebook callback manager and then to the
        // presenter's onLoginActivityResult.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        mLoginNewPrensterImpl.onLoginActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bookkeeping every login route shares: the current user, its uid, the login time (seconds,
     * millis and GameConfig) and the online-time service.
     */
    public static void saveLogin(Context context, User user) {
        // currentlogin holds the whole user as JSON, which SdkLoginNewActivity reads back as the
        // user to bind. The uid is also stored on its own.
        MvUtil.putString(context, "currentlogin", GsonUtil.getInstance().toJson(user));
        MvUtil.putString(context, "uid", user.getUid());
        Date now = new Date();
        // One Date feeds both values, so loginpoint (seconds as text, also GAME_STARTTIME) and
        // loginpointlong (milliseconds) describe the same instant.
        int seconds = TimeUtil.getSecondTimestampTwo(now);
        MvUtil.putString(context, "loginpoint", String.valueOf(seconds));
        MvUtil.putLong(context, "loginpointlong", now.getTime());
        GameConfig.GAME_STARTTIME = seconds;
        GameConfig.CREATE_TIME = user.getCreatetime();
        // The online-time service starts only after the start time is stored.
        TimeUploadService.startTimeUp(context);
    }

    private void loginDone(User user, int kind) {
        saveLogin(mContext, user);
        // Account and guest logins move the user to the front of loginuser. Entries with the same
        // uid are removed first, scanning backwards so a removal never shifts an index still to be
        // visited, and then a fresh entry is put at index 0. Example: history [B, A, C] after a
        // login as A becomes [A, B, C].
        if (kind == KIND_ACCOUNT || kind == KIND_GUEST) {
            List<EditPull> pulls = savedList("loginuser", EditPull.class);
            for (int i = pulls.size() - 1; i >= 0; i--) {
                if (user.getUid().equals(pulls.get(i).getUid())) {
                    pulls.remove(i);
                }
            }
            pulls.add(0, new EditPull(user.getUsername(), user.getUid(), user.getPhone()));
            MvUtil.putString(mContext, "loginuser", GsonUtil.getInstance().toJson(pulls));
        }
        if (kind == KIND_GUEST) {
            // The guest user is also kept whole, as JSON, under toruser.
            MvUtil.putString(mContext, "toruser", GsonUtil.getInstance().toJson(user));
        } else if (kind == KIND_PHONE) {
            // The phone is read from the phone field, so that field must still hold the number
            // just used. savephones is deduplicated and reordered the same way as loginuser,
            // newest first.
            String phone = text(etPhone);
            List<EditPhone> phones = savedList("savephones", EditPhone.class);
            for (int i = phones.size() - 1; i >= 0; i--) {
                if (phone.equals(phones.get(i).getPhone())) {
                    phones.remove(i);
                }
            }
            phones.add(0, new EditPhone(phone));
            MvUtil.putString(mContext, "savephones", GsonUtil.getInstance().toJson(phones));
        } else if (kind == KIND_THIRD) {
            // Third-party logins store unneedBind as true.
            MvUtil.putBoolean(mContext, "unneedBind", true);
        }
        upLoadPoint("login", user.getUid());
        // The flag is set and the point is queued before the listener runs, so code in
        // onLoginSuccess already sees IS_LOGIN_SUCCESS as true. dismiss comes last, and the
        // presenter is detached through onDismiss after it.
        GameConfig.IS_LOGIN_SUCCESS = true;
        mSdkLoginListener.onLoginSuccess(user);
        dismiss();
    }

    private void upLoadPoint(String method, String uid) {
        PointUpLoad pointUpLoad = new PointUpLoad(method);
        pointUpLoad.setUid(uid);
        // An unsaved soleid is sent as an empty string.
        pointUpLoad.setSole(MvUtil.getString(mContext, "soleid", ""));
        RecordPointService.startUpLoad(mContext, pointUpLoad);
    }

    @Override
    public void loginSuccess(String msg, User user, int loginKind) {
        ToastUtil.showToastShort(mContext, msg);
        loginDone(user, loginKind);
    }

    @Override
    public void loginSuccess(PlayerInfo playerInfo) {
        // A login reported as a PlayerInfo is passed on to the presenter's gameLogin rather than
        // finished here.
        mLoginNewPrensterImpl.gameLogin(playerInfo);
    }

    @Override
    public void loginFail(String msg) {
        ToastUtil.showToastShort(mContext, msg);
    }

    @Override
    public void loginFail() {
        ToastUtil.showToastShort(mContext, "登录失败");
    }

    /**
     * A new account is logged in by its uid: loginServer(true, ...) for an account,
     * loginPhoneFrist for a phone; the third-party reply is already the login.
     */
    @Override
    public void regSucess(int kind, String msg, User user) {
        ToastUtil.showToastShort(mContext, msg);
        // The register point is queued for every kind, before the branch.
        upLoadPoint("register", user.getUid());
        if (kind == REG_ACCOUNT) {
            GameConfig.UID = user.getUid();
            // This login reuses the typed register username and password, so the register fields
            // must still hold them when this callback runs.
            mLoginNewPrensterImpl.loginServer(true, text(etRegUsername), text(etRegPassword));
        } else if (kind == REG_PHONE) {
            mLoginNewPrensterImpl.loginPhoneFrist(user.getUid());
        } else {
            loginDone(user, KIND_THIRD);
        }
    }

    @Override
    public void regFail(int kind, String msg) {
        ToastUtil.showToastShort(mContext, msg);
    }

    @Override
    public void sendCodeSucess(int type, String msg) {
    }

    @Override
    public void sendCodeFail(int type, String msg) {
        ToastUtil.showToastShort(mContext, msg);
    }

    /**
     * The bound phone is kept in nickname (read back by SwitchAccontAlert) and phone; the bound user
     * then goes on into the game.
     */
    @Override
    public void bindSucess(String msg) {
        ToastUtil.showToastShort(mContext, msg);
        String phone = text(etBindPhone);
        // mBindUser is changed in place and then saved as currentlogin by loginDone, so the stored
        // user reads as bound with the new phone.
        mBindUser.setBind(true);
        mBindUser.setNickname(phone);
        mBindUser.setPhone(phone);
        loginDone(mBindUser, KIND_BIND);
    }

    @Override
    public void bindFail(String msg) {
        ToastUtil.showToastShort(mContext, msg);
    }

    @Override
    public void findSucess(String msg) {
        ToastUtil.showToastShort(mContext, msg);
        // After a reset the user is back on the account panel to log in with the new password.
        showPanel(llAccount, R.string.login_title_account);
    }

    @Override
    public void findFail(String msg) {
        ToastUtil.showToastShort(mContext, msg);
    }

    @Override
    public void pullShow(EditPull editPull, int position) {
        etUsername.setText(editPull.getUsername());
        // Choosing a saved account clears the password, because history entries keep only the
        // username, uid and phone.
        etPassword.setText("");
    }

    @Override
    public void pullShowPhone(EditPhone editPhone, int position) {
        etPhone.setText(editPhone.getPhone());
    }

    @Override
    public void refreshAccont() {
        etUsername.setText("");
        etPassword.setText("");
    }

    @Override
    public void refreshPhone() {
        etPhone.setText("");
    }

    @Override
    public void checkRegSucess(int type, String msg) {
        ToastUtil.showToastShort(mContext, msg);
        // Reveals the code and new-password fields that were hidden when the find panel opened.
        llFindReset.setVisibility(View.VISIBLE);
    }

    @Override
    public void checkRegFail(int type, String msg) {
        ToastUtil.showToastShort(mContext, msg);
    }

    @Override
    public void showAppInfo() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Detaching on dismiss drops the presenter's hold on this dialog. SdkLoginNewActivity
        // calls this method itself, because its own dismiss listener replaces this one.
        mLoginNewPrensterImpl.detachView();
        super.onDismiss(dialog);
    }
}
