/*
 * Offers a switch-account dialog for the last signed-in user, read as JSON from the stored
 * currentlogin entry. A 2.5-second countdown on the switch button auto-logs that user in through
 * SwitchAccontImpl when the user has a bound phone or the unneedBind flag is set; otherwise it
 * swaps to a bind panel. Any click cancels the countdown and, through the Handler, opens a
 * LoginAlert in normal, bind or phone mode and then closes this dialog. Auto-login results come
 * back as SwitchView callbacks, which save the user, report the login, notify the SDK listener and
 * close the dialogs.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.PointUpLoad;
import com.renribex.sdkcommunication.entity.User;
import com.renribex.sdkcommunication.listener.SdkLoginListener;

import gank.com.andriodgamesdk.GankSdk;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.impl.SwitchAccontImpl;
import gank.com.andriodgamesdk.mvp.view.SwitchView;
import gank.com.andriodgamesdk.service.RecordPointService;
import gank.com.andriodgamesdk.utils.GsonUtil;

public class SwitchAccontAlert extends BaseAlert implements SwitchView {
    private ConstraintLayout clSwitchMain;
    private TextView tvSwitchAccont;
    private TextView tvSwitchState;
    private TextView tvSwitchGo;
    private ConstraintLayout clSwitchBindMain;
    private TextView tvSwitchBindAccont;
    private TextView tvSwitchBindGoOn;
    private TextView tvSwitchBindGo;
    private String saveUsers;
    private User recentUser;
    private String mUsername;
    private String mPassword;
    /**
     * True when the stored user is bound. In that case phone holds the user's nickname, which
     * autoLoginSuccess saves under the key phone.
     */
    private boolean isBindPhone = false;
    private String uid;
    private CountDownTimer countDownTimer;
    private SwitchAccontImpl mSwitchAccontImpl;
    private SdkLoginListener mSdkLoginListener;
    private Context mContext;
    private String phone;

    private Activity mActvity;
    /**
     * Panel states kept in mCrrentState. Their values overlap the TO_ message codes, but the two
     * sets are used separately.
     */
    private final int SWITCH_ACCONT = 1;
    private final int SWITCH_BIND = 2;
    /**
     * Message codes for mHandler, each mapped to one goto method.
     */
    private static final int TO_LOGIN = 1;
    private static final int TO_BIND = 2;
    private static final int TO_PHONELOGIN = 3;
    private int mCrrentState = SWITCH_ACCONT;
    /**
     * Dialog changes are posted as messages, so the next LoginAlert opens after the click handler
     * returns. The no-argument Handler binds to the looper of the thread that builds this alert.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_LOGIN:
                    gotoLogin();
                    break;
                case TO_BIND:
                    gotoBind();
                    break;
                case TO_PHONELOGIN:
                    gotoPhoneLogin();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set only by gotoLogin, so that autoLoginSuccess can also close that dialog.
     */
    LoginAlert loginAlert;

    /**
     * A landscape screen setting selects the land dialog style.
     */
    public SwitchAccontAlert(Context context, Activity activity, SdkLoginListener sdkLoginListener) {
        super(context, GameConfig.CRRENT_SCREEN.equals(GameConfig.SCRREN_LANDSCAPE) ?
                R.style.dialog_land : R.style.dialog);
        mContext = context;
        mSdkLoginListener = sdkLoginListener;
        mActvity = activity;
    }

    /**
     * Only the switch button and the two bind-panel buttons react, and processClick tells them
     * apart by id.
     */
    @Override
    protected void initListener() {
        setOnClick(tvSwitchGo);
        setOnClick(tvSwitchBindGoOn);
        setOnClick(tvSwitchBindGo);

    }


    /**
     * Needs initViews to have run already, because the timer and the name text use its views.
     */
    @Override
    protected void initData() {
        saveUsers = MvUtil.getString(mContext, "currentlogin", "");
        recentUser = GsonUtil.getInstance().parserGsonToObject(
                saveUsers, User.class);
        uid = recentUser.getUid();
        if (recentUser.isIsbind()) {
            phone = recentUser.getNickname();
            isBindPhone = true;
        } else {
            isBindPhone = false;
        }

        // Ticks every second over 2.5 s, and integer division sets the label. About 2500 ms left
        // shows (2), and about 1500 ms shows (1).
        countDownTimer = new CountDownTimer(2500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSwitchGo.setText("切换账号(" + millisUntilFinished / 1000 + ")");
            }

            // On expiry, a bound user, or an unbound user when unneedBind is stored true, is
            // logged in automatically by uid. Otherwise the bind panel replaces the main panel and
            // the state becomes SWITCH_BIND.
            @Override
            public void onFinish() {
                if (isBindPhone) {
                    cancelTimer();
                    mSwitchAccontImpl.autoLogin(uid);
                } else {
                    cancelTimer();
                    //未绑定手机号，判断是否第三方绑定
                    if (MvUtil.getBoolean(mContext, "unneedBind")) {
                        cancelTimer();
                        mSwitchAccontImpl.autoLogin(uid);
                    } else {
                        clSwitchMain.setVisibility(View.GONE);
                        clSwitchBindMain.setVisibility(View.VISIBLE);
                        mCrrentState = SWITCH_BIND;
                    }
                }
            }
        }.start();
        // Both panels show the same text, the string resource formatted with the stored nickname.
        String bindSwitchAccont = String.format(mContext.getResources().getString(R.string.switch_bind_accont), recentUser.getNickname());
        tvSwitchAccont.setText(bindSwitchAccont);
        tvSwitchBindAccont.setText(bindSwitchAccont);

        // The presenter is created after the timer starts, but onFinish only runs 2.5 s later, by
        // which time it is set.
        mSwitchAccontImpl = new SwitchAccontImpl(mContext);
        mSwitchAccontImpl.attachView(this);
    }

    @Override
    protected void initViews() {
        clSwitchMain = findView(R.id.cl_switch_smain);
        tvSwitchAccont = findView(R.id.tv_switch_accont);
        tvSwitchState = findView(R.id.tv_switch_state);
        tvSwitchGo = findView(R.id.tv_switch_switch);

        clSwitchBindMain = findView(R.id.cl_switch_sbind);
        tvSwitchBindAccont = findView(R.id.tv_switch_bindaccont);
        tvSwitchBindGoOn = findView(R.id.tv_switch_bind_gono);
        tvSwitchBindGo = findView(R.id.tv_switch_bind);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch_accont;
    }

    @Override
    public void showAppInfo() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Cancels the countdown first, so an auto-login cannot fire after the user has chosen. Switch
     * leads to plain login for unbound users and to phone login for bound ones. The continue
     * button calls autoGoogleLogin with the stored uid and nickname, and bind opens the bind flow.
     */
    @Override
    public void processClick(View view) {
        cancelTimer();
        int id = view.getId();
        if (id == R.id.tv_switch_switch) {
            //如果没有绑定手机号
            if (!isBindPhone) {
                mHandler.sendEmptyMessage(TO_LOGIN);
            } else {
                mHandler.sendEmptyMessage(TO_PHONELOGIN);
            }
        } else if (id == R.id.tv_switch_bind_gono) {
            mSwitchAccontImpl.autoGoogleLogin(recentUser.getUid(),recentUser.getNickname());
        } else if (id == R.id.tv_switch_bind) {
            mHandler.sendEmptyMessage(TO_BIND);
        }
    }

    /**
     * Opens LoginAlert in mode 2, and hands it the stored user when that user is not bound.
     */
    private void gotoBind() {
        LoginAlert switchAlert = new LoginAlert(mContext, 2, mActvity, mSdkLoginListener);
        switchAlert.show();
        if (!recentUser.isIsbind()) {
            switchAlert.setBindUser(recentUser);
        }

        // Clearing these flags after show lets the new dialog's inputs take focus and receive the
        // keyboard, which starts hidden.
        switchAlert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        switchAlert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // This dialog closes only after the next one is showing.
        dismiss();
    }

    /**
     * Normal-mode login, kept in loginAlert and given the same focus setup.
     */
    private void gotoLogin() {
        loginAlert = new LoginAlert(mContext, GankSdk.LOGINTYPE_NORMAL, mActvity, mSdkLoginListener);
        loginAlert.show();
        loginAlert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        loginAlert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dismiss();

    }

    /**
     * Mode 3 opens phone login, with the same focus setup, before this dialog closes.
     */
    private void gotoPhoneLogin() {
        LoginAlert switchAlert = new LoginAlert(mContext, 3, mActvity, mSdkLoginListener);
        switchAlert.show();
        switchAlert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        switchAlert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dismiss();
    }

    /**
     * Sends a login point record, carrying the uid and the stored soleid, through
     * RecordPointService.
     */
    private void upLoadLogin(Context context, String uid) {
        PointUpLoad pointUpLoad = new PointUpLoad("login");
        pointUpLoad.setUid(uid);
        pointUpLoad.setSole(MvUtil.getString(context, "soleid", ""));
        RecordPointService.startUpLoad(context, pointUpLoad);
    }

    /**
     * Saves the phone only when the stored user had one. The saved uid is the stored user's, while
     * the point upload uses the returned user's uid. Global login flags and the creation time are
     * set before the listener is notified, and then this dialog and any normal login dialog close.
     */
    @Override
    public void autoLoginSuccess(String msg, User user) {
        if (!TextUtils.isEmpty(phone)) {
            MvUtil.putString(mContext, "phone", phone);
        }
        LoginAlert.saveLogin(mContext, user);
        MvUtil.putString(mContext, "uid", uid);
        upLoadLogin(mContext, user.getUid());
        GameConfig.IS_LOGIN_SUCCESS = true;
        GameConfig.CREATE_TIME = user.getCreatetime();
        mSdkLoginListener.onLoginSuccess(user);
        dismiss();
        if (loginAlert != null) loginAlert.dismiss();

    }

    /**
     * Cancels and drops the timer. After the first call the reference is null, so repeated calls
     * do nothing.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shows the message and marks login as failed. The dialog stays open.
     */
    @Override
    public void autoLoginError(String msg) {
        ToastUtil.showToastShort(mContext, msg);
        GameConfig.IS_LOGIN_SUCCESS = false;
    }

    /**
     * Detaches from the presenter attached in initData before the default dismiss handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mSwitchAccontImpl.detachView();
        super.onDismiss(dialog);
    }

    public LoginAlert getLoginAlert() {
        return loginAlert;
    }
}
