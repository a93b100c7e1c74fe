/*
 * Shows the account menu for a given user: the nickname, loaded through UserInfoPrensterImpl, plus
 * entries for posts, gifts, logout, phone binding and return. The presenter is attached and
 * queried in initData and detached on dismiss. Its success callback fills in the name, and its
 * error callback shows a toast. The post and gift entries open PostAlert web pages and are hidden
 * when GameConfig.HIDEUI is set.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.User;

import gank.com.andriodgamesdk.Delegate;
import gank.com.andriodgamesdk.GankSdk;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.impl.UserInfoPrensterImpl;
import gank.com.andriodgamesdk.mvp.model.PlayerInfo;
import gank.com.andriodgamesdk.mvp.view.UserInfoView;

public class UserInfoAlert extends BaseAlert implements UserInfoView {
    private ImageView ivAvator;
    private TextView tvUserName;
    private ConstraintLayout clGift;
    private ConstraintLayout clPost;
    private ConstraintLayout clLogout;
    private ConstraintLayout clBind;
    private TextView tvReturn;
    private User mUser;
    private Context mContext;
    private UserInfoPrensterImpl mUserInfoImpl;

    @Override
    public void showAppInfo() {

    }

    /**
     * A landscape screen setting selects the land dialog style.
     */
    public UserInfoAlert(Context context, User user) {
        super(context, GameConfig.CRRENT_SCREEN.equals(GameConfig.SCRREN_LANDSCAPE) ?
                R.style.dialog_land : R.style.dialog);
        mUser = user;
        mContext = context;
    }

    @Override
    protected void initListener() {
        setOnClick(clGift);
        setOnClick(clPost);
        setOnClick(clLogout);
        setOnClick(clBind);
        setOnClick(tvReturn);
    }

    @Override
    protected void initData() {
        // Attaching before the request lets the presenter's callbacks reach this view.
        mUserInfoImpl = new UserInfoPrensterImpl();
        mUserInfoImpl.attachView(this);
        mUserInfoImpl.getUserInfo(mUser);
    }

    @Override
    protected void initViews() {
        ivAvator = findView(R.id.iv_userinfo_avator);
        tvUserName = findView(R.id.tv_userinfo_name);
        clGift = findView(R.id.cl_userinfo_gift);
        clPost = findView(R.id.cl_userinfo_post);
        clLogout = findView(R.id.cl_userinfo_logout);
        clBind = findView(R.id.cl_userinfo_bind);
        tvReturn = findView(R.id.tv_userinfo_return);
        // HIDEUI hides the post and gift entries, so their clicks cannot occur.
        if (GameConfig.HIDEUI) {
            clGift.setVisibility(View.GONE);
            clPost.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accont;
    }

    /**
     * Post and gift pages open in a plain, non-third-pay PostAlert, made non-cancelable after
     * show; its back handler still closes it. The gift URL appends the uid, so uid 42 adds
     * &uid=42. Logout hides the side view, notifies the menu listener and closes this dialog. Bind
     * casts mContext to Activity, so it needs an Activity context.
     */
    @Override
    public void processClick(View view) {
        int id = view.getId();
        if (id == R.id.cl_userinfo_post) {
            final PostAlert postAlert = new PostAlert(mContext);
            postAlert.setUrl(GameConfig.POST_URL);
            postAlert.show();
            postAlert.setCancelable(false);
        } else if (id == R.id.cl_userinfo_gift) {
            final PostAlert giftAlert = new PostAlert(mContext);
            giftAlert.setUrl(GameConfig.GIFT_URL + "&uid=" + mUser.getUid());
            giftAlert.show();
            giftAlert.setCancelable(false);
        } else if (id == R.id.cl_userinfo_logout) {
            GankSdk.getInstance().hideSideShow();
            Delegate.sdkMenuListener.logout();
            dismiss();
        } else if (id == R.id.tv_userinfo_return) {
            dismiss();
        } else if (id == R.id.cl_userinfo_bind) {
            new PhoneBindAlert(mContext, (Activity) mContext).show();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Fills the name from the returned user rather than the one passed to the constructor.
     */
    @Override
    public void getUserInfoSucess(User user) {
        tvUserName.setText(user.getNickname());

    }

    @Override
    public void getUserInfoError(String msg) {
        ToastUtil.showToastShort(mContext, msg);
    }

    @Override
    public void logOutSuccess() {

    }

    /**
     * Detaches the presenter attached in initData before the default dismiss handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mUserInfoImpl.detachView();
        super.onDismiss(dialog);
    }

    @Override
    public void logOutError() {

    }

    @Override
    public void getPlayerInfoSuccess() {

    }

    @Override
    public void getPlayerInfoError() {

    }

    @Override
    public void setAvatorUi(PlayerInfo playerInfo) {

    }
}
