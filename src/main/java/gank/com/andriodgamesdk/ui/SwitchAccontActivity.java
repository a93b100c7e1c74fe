/*
 * Shows the most recently saved login account with a short countdown, then lets the player switch
 * to the login screen or, when that account has no phone, choose between binding one and
 * continuing with the saved account. initData reads the saved account list and starts a 3.5 s
 * timer. If no phone is stored, the timer's finish swaps the main panel for the bind panel. It
 * also attaches the presenter. processClick either opens SdkLoginNewActivity with a "type" extra
 * or asks the presenter to auto-login the saved uid. The outcome of that auto-login comes back
 * through autoLoginSuccess or autoLoginError.
 */
package gank.com.andriodgamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.PointUpLoad;
import com.renribex.sdkcommunication.entity.User;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.impl.SwitchAccontImpl;
import gank.com.andriodgamesdk.mvp.model.EditPull;
import gank.com.andriodgamesdk.mvp.view.SwitchView;
import gank.com.andriodgamesdk.service.RecordPointService;
import gank.com.andriodgamesdk.ui.base.GankBaseActivity;
import gank.com.andriodgamesdk.utils.GsonUtil;

import java.util.List;

public class SwitchAccontActivity
        extends GankBaseActivity implements SwitchView{
    private CountDownTimer countDownTimer;
    private ConstraintLayout clSwitchMain;
    private ConstraintLayout clSwitchBindMain;
    private TextView tvSwitchAccont;
    private TextView tvSwitchState;
    private TextView tvSwitchGo;
    private TextView tvSwitchBindAccont;
    private TextView tvSwitchBindGoOn;
    private TextView tvSwitchBindGo;
    private Context context;
    /**
     * True when the first saved account has a non-empty phone; it decides whether the timer's end
     * leaves the main panel up or switches to the bind panel.
     */
    private boolean isBindPhone = false;
    private List<EditPull> recentUser;
    private String saveUsers;
    private String uid;
    private String phone;
    private User user;
    private final int SWITCH_ACCONT = 0x01; // 像切换账号
    private final int SWITCH_BIND = 0x02; // 要绑定手机
    private int mCrrentState = SWITCH_ACCONT;
    private SwitchAccontImpl mSwitchAccontImpl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_switch_accont;
    }

    @Override
    public void initViews() {
        // Touching outside the window does not close it, and with the empty onBackPressed the
        // player must press one of the buttons to leave.
        setFinishOnTouchOutside(false);
        clSwitchMain = (ConstraintLayout) findView(R.id.cl_switch_smain);
        tvSwitchAccont = (TextView) findView(R.id.tv_switch_accont);
        tvSwitchState = (TextView) findView(R.id.tv_switch_state);
        tvSwitchGo = (TextView) findView(R.id.tv_switch_switch);
        clSwitchBindMain = (ConstraintLayout) findView(R.id.cl_switch_sbind);
        tvSwitchBindAccont = (TextView) findView(R.id.tv_switch_bindaccont);
        tvSwitchBindGoOn = (TextView) findView(R.id.tv_switch_bind_gono);
        tvSwitchBindGo = (TextView) findView(R.id.tv_switch_bind);
    }

    @Override
    public void initListener() {
        setOnClick(tvSwitchGo);
        setOnClick(tvSwitchBindGoOn);
        setOnClick(tvSwitchBindGo);
    }

    @Override
    public void initData() {
        context = this;
        // The saved "loginuser" list must hold at least one entry, because index 0 is read below
        // without a check. That first entry is the account shown on screen and used for
        // auto-login.
        saveUsers = MvUtil.getString(this, "loginuser", "");
        recentUser = GsonUtil.getInstance().parseString2List(saveUsers, EditPull.class);
        uid = recentUser.get(0).getUid();
        phone = recentUser.get(0).getPhone();
        if(TextUtils.isEmpty(phone)){
            isBindPhone = false;
        }else {
            isBindPhone = true;
        }
           // Trace of the 3500 ms timer with 1000 ms ticks: millisUntilFinished / 1000 truncates
           // about 3500, 2500 and 1500 to show "(3)", "(2)" and "(1)" on the switch button before
           // onFinish runs.
           countDownTimer = new CountDownTimer(3500, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                 tvSwitchGo.setText("切换账号(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // With a phone stored, only the timer is released and the main panel stays;
                // without one, the bind panel replaces the main panel.
                if(isBindPhone){
                    //切换账号
                    if(countDownTimer!=null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }else {
                    // 绑定手机
                    if(countDownTimer!=null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    clSwitchMain.setVisibility(View.GONE);
                    clSwitchBindMain.setVisibility(View.VISIBLE);
                    mCrrentState = SWITCH_BIND;
                }
            }
        }.start();
        // Both panels show the same text, formatted from the saved username.
        String result = String.format(getResources().getString(R.string.switch_bind_accont), recentUser.get(0).getUsername());
        tvSwitchAccont.setText(result);
        tvSwitchBindAccont.setText(result);
        mSwitchAccontImpl = new SwitchAccontImpl(this);
        mSwitchAccontImpl.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish from changing the views of a destroyed screen.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void processClick(View view) {
        int id = view.getId();
        // Both branches start the login screen with a different "type" extra and finish this one,
        // so it does not stay behind the login screen. "Continue" logs the saved uid in instead.
        if (id == R.id.tv_switch_switch) {
                Intent intent = new Intent(this, SdkLoginNewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
        } else if (id != R.id.tv_switch_bind_gono && id == R.id.tv_switch_bind) {
                Intent intentLogin = new Intent(this, SdkLoginNewActivity.class);
                intentLogin.putExtra("type", 2);
                startActivity(intentLogin);
                finish();
        } else if (id == R.id.tv_switch_bind_gono) {
                // The screen stays open until the presenter answers through autoLoginSuccess or
                // autoLoginError.
                mSwitchAccontImpl.autoLogin(uid);
        }
    }

    @Override
    public void showAppInfo() {

    }

    @Override
    public void autoLoginSuccess(String s, User user) {
        // The User passed in by the presenter is not used; the uid and phone taken from the saved
        // list are stored instead.
        User muser = new User();
        muser.setUid(uid);
        muser.setPhone(phone);
        // The "phone" key is written only for a non-empty phone, so an empty one leaves any
        // earlier stored value in place.
        if(!TextUtils.isEmpty(phone)) {
            MvUtil.putString(this, "phone", phone);
        }
        MvUtil.putString(this,"uid",uid);
        upLoadLogin(this,muser.getUid());
        // Global flag read elsewhere in the SDK to tell that a login has completed.
        GameConfig.IS_LOGIN_SUCCESS = true;
        ToastUtil.showToastShort(context, "登录成功");
        finish();
    }

    @Override
    public void autoLoginError(String error) {
        // The screen is not finished here, so the bind panel stays up and the player can retry or
        // pick another button.
        ToastUtil.showToastShort(this,"请检查网络");
        GameConfig.IS_LOGIN_SUCCESS = false;
    }

    private void upLoadLogin(Context context,String uid) {
        // Records a "login" point for the uid through RecordPointService.
        PointUpLoad pointUpLoad = new PointUpLoad("login");
        pointUpLoad.setUid(uid);
        RecordPointService.startUpLoad(context,pointUpLoad);
    }
}
