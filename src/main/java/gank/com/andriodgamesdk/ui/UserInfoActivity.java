/*
 * Shows the account menu: post and gift pages open in PostAlert pop-ups, logout hands control back
 * to the game, and return simply closes the screen. The presenter is attached in initData and
 * detached in onDestroy. Of its callbacks, only the user-info ones act: one puts the nickname in
 * the name field, the other toasts the error message.
 */
package gank.com.andriodgamesdk.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.User;

import gank.com.andriodgamesdk.Delegate;
import gank.com.andriodgamesdk.GankSdk;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.impl.UserInfoPrensterImpl;
import gank.com.andriodgamesdk.mvp.model.PlayerInfo;
import gank.com.andriodgamesdk.mvp.view.UserInfoView;
import gank.com.andriodgamesdk.ui.base.GankBaseActivity;
import gank.com.andriodgamesdk.ui.widget.PostAlert;

public class UserInfoActivity extends GankBaseActivity
        implements UserInfoView {

    private ImageView ivAvator;
    private TextView tvUserName;
    private ConstraintLayout clGift, clPost, clLogout;
    private TextView tvReturn;
    private UserInfoPrensterImpl mUserInfoImpl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_accont;
    }

    @Override
    public void initViews() {
        ivAvator = (ImageView) findView(R.id.iv_userinfo_avator);
        tvUserName = (TextView) findView(R.id.tv_userinfo_name);
        clGift = (ConstraintLayout) findView(R.id.cl_userinfo_gift);
        clPost = (ConstraintLayout) findView(R.id.cl_userinfo_post);
        clLogout = (ConstraintLayout) findView(R.id.cl_userinfo_logout);
        tvReturn = (TextView) findView(R.id.tv_userinfo_return);
    }

    @Override
    public void initListener() {
        setOnClick(clGift);
        setOnClick(clPost);
        setOnClick(clLogout);
        setOnClick(tvReturn);
    }

    @Override
    public void initData() {
        // The presenter is created here, so onDestroy depends on initData having run before it.
        mUserInfoImpl = new UserInfoPrensterImpl();
        mUserInfoImpl.attachView(this);
    }

    @Override
    public void showAppInfo() {

    }

    @Override
    public void processClick(View view) {
        int id = view.getId();
        if (id == R.id.cl_userinfo_post) {
                PostAlert postAlert = new PostAlert(UserInfoActivity.this);
                postAlert.setUrl(GameConfig.POST_URL);
                postAlert.show();
                // The pop-up is made non-cancelable only after show() has been called on it.
                postAlert.setCancelable(false);
        } else if (id == R.id.cl_userinfo_gift) {
                PostAlert giftAlert = new PostAlert(UserInfoActivity.this);
                // GIFT_URL must already contain a query string, since "&uid=" is appended
                // directly. The uid is the one SwitchAccontActivity stores after an auto-login,
                // and it is sent empty when none is stored.
                giftAlert.setUrl(GameConfig.GIFT_URL+"&uid="+MvUtil.getString(this,"uid",""));
                giftAlert.show();
                giftAlert.setCancelable(false);
        } else if (id == R.id.cl_userinfo_logout) {
                // Notifies the game's menu listener of the logout, hides the SDK's floating view
                // through GankSdk, and then closes this screen.
                Delegate.sdkMenuListener.logout();
                GankSdk.getInstance().hideSideShow();
                finish();
        } else if (id == R.id.tv_userinfo_return) {
                returnGame();
        }
    }

    private void returnGame() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view attached in initData.
        mUserInfoImpl.detachView();
    }

    @Override
    public void logOutSuccess() {

    }

    @Override
    public void logOutError() {

    }

    @Override
    public void getUserInfoSucess(User user) {
        // Only the nickname is shown; the avatar callback below does nothing.
        tvUserName.setText(user.getNickname());
    }

    @Override
    public void getUserInfoError(String error) {
        ToastUtil.showToastShort(this, error);
    }

    @Override
    public void setAvatorUi(PlayerInfo info) {

    }

    @Override
    public void getPlayerInfoSuccess() {

    }

    @Override
    public void getPlayerInfoError() {

    }
}
