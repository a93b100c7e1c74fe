/*
 * Shows a dialog that binds a phone number to the logged-in account through BindPrensterImpl.
 * Entering an 11-character number asks the presenter whether the number is free, and the check
 * callbacks enable or disable both buttons. The code button requests a verification code and
 * starts a 60-second countdown; the confirm button sends uid, number and code for binding. On
 * success the cached user in the "currentlogin" preference is marked bound and, in verification
 * mode, a CertificationAlert follows; the presenter attached in initData is detached in onDismiss.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.User;
import com.renribex.sdkcommunication.listener.SdkCertificationListener;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.impl.BindPrensterImpl;
import gank.com.andriodgamesdk.mvp.view.BindView;
import gank.com.andriodgamesdk.utils.GsonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneBindAlert extends BaseAlert implements BindView {

    private Context mContext;

    private Activity mActivity;


    private int mLoginType = -1;

    private int LOGINTYPE_QQ = 0;

    private int LOGINTYPE_WEIXIN = 1;

    private int LOGINTYPE_PHONE = 2;

    private EditText etBindPhone;

    private EditText etBindCode;
    private TextView tvBindGetCode;
    private ImageView ivBindBack;
    private TextView tvBindLoginNow;
    private BindPrensterImpl mBindPrensterImpl;
    private String bindPhoneNumber;
    private String mUid;
    private ConstraintLayout clBindMain;
    private User currentUser;

    /**
     * Verification mode, set through setIsVeil: hides the back button and opens a
     * CertificationAlert after a successful bind. initViews reads it, so it has to be set before
     * the views are built.
     */
    private boolean isVeril;

    public PhoneBindAlert(Context context, Activity activity) {
        // The theme follows the current screen orientation setting in GameConfig.
        super(context, GameConfig.CRRENT_SCREEN.equals(GameConfig.SCRREN_LANDSCAPE) ? R.style.dialog_land : R.style.dialog);
        mContext = context;
        mActivity = activity;
    }

    @Override
    protected void initListener() {
        setOnClick(ivBindBack);
        setOnClick(tvBindGetCode);
        setOnClick(tvBindLoginNow);
        etBindPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly 11 characters triggers the bind check, e.g. when the 11th digit is
                // typed; 10 or 12 characters re-enable both buttons instead, which also lifts a
                // disable left by checkBindError.
                int length = etBindPhone.getText().toString().length();
                if (length == 11) {
                    bindPhoneNumber = etBindPhone.getText().toString();
                    mBindPrensterImpl.checkBindPhone(bindPhoneNumber);
                } else {
                    setBindViewEnable();
                }

            }
        });

    }

    @Override
    protected void initData() {

        // getUid is called right after parsing, so a user has to be stored under "currentlogin"
        // before this dialog is set up.
        String currentUser = MvUtil.getString(mContext, "currentlogin", "");
        this.currentUser = GsonUtil.getInstance().fromJson(currentUser, User.class);

        mUid = this.currentUser.getUid();
        mBindPrensterImpl = new BindPrensterImpl(mContext);
        mBindPrensterImpl.attachView(this);
    }

    @Override
    protected void initViews() {
        etBindPhone = findView(R.id.et_bind_phone);
        etBindCode = findView(R.id.et_bind_code);
        tvBindGetCode = findView(R.id.tv_bind_getcode);
        ivBindBack = findView(R.id.iv_bind_back);
        if (isVeril) {
            ivBindBack.setVisibility(View.GONE);
        }
        tvBindLoginNow = findView(R.id.tv_bind_login);
        clBindMain = findView(R.id.cl_bind_main);
    }

    @Override
    public void showAppInfo() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_bind;
    }

    @Override
    public void processClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_bind_getcode) {
            mBindPrensterImpl.sendCode(etBindPhone.getText().toString());
        } else if (id == R.id.tv_bind_login) {
            // Sends the field text as the number, while bindSuccess stores bindPhoneNumber; the
            // two match only if the field was not edited after its last 11-character check.
            mBindPrensterImpl.bindPhone(mUid, etBindPhone.getText().toString(), etBindCode.getText().toString());
        } else if (id == R.id.iv_bind_back) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Seconds left in the code countdown; resetTotalTime restores 60 before each new run.
     */
    private int totalTime = 60;
    private Timer countDownTimer;
    private TimerTask countDownTask;
    private SdkCertificationListener sdkCertificationListener;

    /**
     * Cancels any running countdown first, so repeated sends never leave two timers running. The
     * task fires on the Timer thread after 1 s and then every second, switching to the UI thread
     * for view changes: tick 1 shows 59, tick 60 shows 0, and tick 61 sees 0, stops the timer and
     * restores the button.
     */
    @Override
    public void sendCodeSuccess(String code) {
        resetTotalTime();
        cancelTimer();
        countDownTimer = new Timer();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (totalTime > 0) {

                            totalTime--;
                            tvBindGetCode.setBackgroundResource(R.drawable.bg_uncode);
                            tvBindGetCode.setTextColor(mActivity.getResources().getColor(R.color.sdk_black));
                            tvBindGetCode.setText("还剩" + totalTime + "秒");
                            tvBindGetCode.setEnabled(false);
                        } else {
                            cancelTimer();
                            tvBindGetCode.setBackgroundResource(R.drawable.bg_code);
                            tvBindGetCode.setTextColor(mContext.getResources().getColor(R.color.sdk_white));
                            tvBindGetCode.setText(mContext.getString(R.string.login_login_phone_getcode));
                            tvBindGetCode.setEnabled(true);

                        }

                    }
                });

            }
        };
        countDownTimer.schedule(countDownTask, 1000, 1000);

    }

    private void resetTotalTime() {
        totalTime = 60;
    }

    /**
     * Clears both references so the next sendCodeSuccess starts from null; does nothing when no
     * timer is running.
     */
    private void cancelTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
    }

    /**
     * Re-enables the code button so the user can retry; no countdown is started.
     */
    @Override
    public void sendCodeError(String msg) {
        tvBindGetCode.setEnabled(true);
    }

    /**
     * The cached user is written back to "currentlogin" so later readers see it as bound. The
     * nickname and the phone become the number last sent to checkBindPhone.
     */
    @Override
    public void bindSuccess(String msg, User user) {
        currentUser.setBind(true);
        currentUser.setNickname(bindPhoneNumber);
        currentUser.setPhone(bindPhoneNumber);
        MvUtil.putString(mContext, "currentlogin", GsonUtil.getInstance().toJson(currentUser));

        ToastUtil.showToastShort(mContext, "绑定成功");
        dismiss();
        // The certification dialog gets the updated user and the listener from
        // setSdkCertificationListener, which is null if it was never set.
        if (isVeril) {
            new CertificationAlert(mContext, currentUser, sdkCertificationListener).show();
        }
    }

    @Override
    public void bindError(String msg) {

        ToastUtil.showToastShort(mContext, msg);

    }

    /**
     * Success here means the number is not yet bound, so both buttons become usable.
     */
    @Override
    public void checkBindSuccess() {
        ToastUtil.showToastShort(mContext, "该手机号码尚未进行绑定");
        setBindViewEnable();
    }

    /**
     * An error means the number is already bound; both buttons stay disabled until the text length
     * moves away from 11.
     */
    @Override
    public void checkBindError() {
        ToastUtil.showToastShort(mContext, "手机号码存在不能多次绑定");
        setBindViewDisEnable();
    }

    /**
     * Greys out and disables both buttons and resets their labels; the inverse of
     * setBindViewEnable.
     */
    private void setBindViewDisEnable() {

        tvBindGetCode.setBackgroundResource(R.drawable.bg_uncode);
        tvBindGetCode.setTextColor(mContext.getResources().getColor(R.color.sdk_black));
        tvBindGetCode.setText(mContext.getString(R.string.login_login_phone_getcode));
        tvBindGetCode.setEnabled(false);
        tvBindLoginNow.setBackgroundResource(R.drawable.bg_uncode);
        tvBindLoginNow.setTextColor(mContext.getResources().getColor(R.color.sdk_black));
        tvBindLoginNow.setText(mContext.getString(R.string.common_ok));
        tvBindLoginNow.setEnabled(false);
    }

    private void setBindViewEnable() {
        tvBindGetCode.setBackgroundResource(R.drawable.bg_code);
        tvBindGetCode.setTextColor(mContext.getResources().getColor(R.color.sdk_white));
        tvBindGetCode.setText(mContext.getString(R.string.login_login_phone_getcode));
        tvBindGetCode.setEnabled(true);
        tvBindLoginNow.setBackgroundResource(R.drawable.bg_code);
        tvBindLoginNow.setTextColor(mContext.getResources().getColor(R.color.sdk_white));
        tvBindLoginNow.setText(mContext.getString(R.string.common_ok));
        tvBindLoginNow.setEnabled(true);
    }

    /**
     * Detaches the presenter attached in initData before the base dismissal handling runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mBindPrensterImpl.detachView();
        super.onDismiss(dialog);
    }

    public void setSdkCertificationListener(SdkCertificationListener sdkCertificationListener) {
        this.sdkCertificationListener = sdkCertificationListener;
    }

    public void setIsVeil(boolean isVeil) {
        isVeril = isVeil;

    }
}
