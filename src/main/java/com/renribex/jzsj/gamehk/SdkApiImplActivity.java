/*
 * Base activity that ties GameApi login, payment, exit and certification to the game engine
 * inherited from EgretNativeImplActivity. loginSdkApi must run first: it stores the title, touch,
 * frame and start-text views and the engine listener that gameLogin, loadGame and sdkLoginBack use
 * later. A successful login passes the game URL to loadGame, which initializes the engine on the
 * UI thread and adds its root layout to mFr. isSecond, set on logout-back and account switch,
 * makes later loads reinitialize the engine. Subclasses supply sdkLoadingSucess and
 * sdkLoadingFail.
 */
package com.renribex.jzsj.gamehk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renribex.jzsj.gamehk.util.FlashUtil;
import com.renribex.sdkproxy.CommonPay;
import com.renribex.sdkproxy.GameApi;
import com.renribex.sdkproxy.entity.AuthEntity;
import com.renribex.sdkproxy.entity.GameData;
import com.renribex.sdkproxy.entity.PayRes;
import com.renribex.sdkproxy.listener.SdkExitListener;
import com.renribex.sdkproxy.listener.SdkLoginListener;
import com.renribex.sdkproxy.listener.SdkPayListener;

import java.util.List;

public abstract class SdkApiImplActivity extends EgretNativeImplActivity {

    String[] args;
    private TextView mTv;
    private GameData mGameData;
    private RelativeLayout titleView;
    private RelativeLayout touchView;
    private FrameLayout mFr;
    private boolean isInit;

    /**
     * Set once the player has backed out or switched accounts; loadGame then calls reinitEgert
     * after adding the new game view.
     */
    protected boolean isSecond = false;

    private EgretEngineInisListener mListener;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        GameApi.getInstance().onCreate(this);
        Log.e("Main", "onCreate");
    }

    /**
     * First login: keeps the passed views and listener in fields, then asks GameApi to log in. An
     * error with a message reports sdkLoadingFail to the subclass, while the code-only error and
     * cancel do nothing.
     */
    protected void loginSdkApi(final Activity activity, final EgretEngineInisListener egretEngineInisListener,
                               final RelativeLayout title, final RelativeLayout touch, final FrameLayout fr, final TextView tvStart) {
        titleView = title;
        touchView = touch;
        mFr = fr;
        mTv = tvStart;
        mListener = egretEngineInisListener;


        GameApi.getInstance().sdkLogin(activity, new SdkLoginListener() {
            @Override
            public void onLoginSuccess(AuthEntity auth, String gameUrl) {
                isInit = true;
                loadGame(activity, gameUrl);
            }

            @Override
            public void onError(int code) {
            }

            @Override
            public void onError(int onError, String s) {
                sdkLoadingFail();
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginBack() {
                // Backing out of the game shows the title layout, hides the game frame and logs
                // out of the SDK; no new login starts here.
                titleView.setVisibility(View.VISIBLE);
                mFr.setVisibility(View.INVISIBLE);
                GameApi.getInstance().logoutReal();
                isSecond = true;

            }

            @Override
            public void accoutSwitch() {
                titleView.setVisibility(View.VISIBLE);
                mFr.setVisibility(View.INVISIBLE);
                isSecond = true;
                // The running game is closed before a fresh login through gameLogin.
                if (getNativeAndroid() != null) {
                    getNativeAndroid().exitGame();
                }
                gameLogin(SdkApiImplActivity.this);
            }
        }, false);



    }

    /**
     * Later logins follow the same flow without storing views, so the fields must already be set.
     * On back or failure it shows the flashing touch overlay, and a tap calls gameLogin again,
     * which gives a retry loop.
     */
    protected void gameLogin(final Activity activity) {
        GameApi.getInstance().sdkLogin(activity, new SdkLoginListener() {
            @Override
            public void onLoginSuccess(AuthEntity auth, String gameUrl) {
                loadGame(activity, gameUrl);
            }

            @Override
            public void onError(int code) {
            }

            @Override
            public void onError(int onError, String s) {
                // A failed login shows the tap-to-start screen again, as backing out does.
                onLoginBack();
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginBack() {
                FlashUtil.startFlash(mTv);
                touchView.setVisibility(View.VISIBLE);
                touchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameLogin(SdkApiImplActivity.this);
                        FlashUtil.stopFlash(mTv);
                        touchView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void accoutSwitch() {
                titleView.setVisibility(View.VISIBLE);
                mFr.setVisibility(View.INVISIBLE);
                isSecond = true;
                gameLogin(SdkApiImplActivity.this);
            }
        }, false);
    }


    private String gameUrl;

    private void loadGame(final Activity activity, final String gameUrl) {
        // Posted to the UI thread because it changes views and adds the engine layout, whichever
        // thread delivers the login callback.
        runOnUiThread(new Runnable() {
            public void run() {
                setExternalInterfaces();
                // When initialize returns false nothing else happens. On success the frame stays
                // invisible until MainActivity's engineCompelte shows it, and a visible touch
                // overlay is hidden.
                if (getNativeAndroid().initialize(gameUrl)) {
                    mFr.setVisibility(View.INVISIBLE);
                    if (touchView.getVisibility() == View.VISIBLE) {
                        touchView.setVisibility(View.GONE);
                    }
                    mFr.addView(getNativeAndroid().getRootFrameLayout());
                    setEgretNativeInitListener(mListener);
                    if (isSecond) {
                        reinitEgert(SdkApiImplActivity.this);
                    }
                }
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied each time focus returns; the SDK_INT check skips API levels below KITKAT,
        // which lack IMMERSIVE_STICKY.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // immersive sticky fullscreen with hidden navigation
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        GameApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Asks the SDK to confirm exit. On confirm, the game is stopped only if its frame is
        // visible, the activity finishes and System.exit(0) ends the process. On cancel the
        // activity stays.
        GameApi.getInstance().sdkExit(new SdkExitListener() {
            @Override
            public void onExit(Activity activity) {
                if (getNativeAndroid() != null && mFr.getVisibility() == View.VISIBLE) {
                    getNativeAndroid().exitGame();
                }
                SdkApiImplActivity.this.finish();
                System.exit(0);
            }

            @Override
            public void cancelExit() {

            }
        }, SdkApiImplActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GameApi.getInstance().onDestroy(this);
    }

    /**
     * Maps the game's order onto CommonPay: the order id becomes txid, the product id becomes wid,
     * the product name fills both subject and desc, and extend_info becomes userdata.
     */
    protected void sdkPay(PayRes res, Activity activity, SdkPayListener sdkPayListener) {
        CommonPay commonPay = new CommonPay();
        commonPay.setTxid(res.getOrderId());
        commonPay.setPrice(res.getPrice());
        commonPay.setWid(res.getProductId());
        commonPay.setSubject(res.getProductName());
        commonPay.setDesc(res.getProductName());
        commonPay.setUserdata(res.getExtend_info());
        GameApi.getInstance().sdkPayPrice(commonPay, sdkPayListener, activity);
    }

    public boolean isRealName() {
        return isRealName;
    }

    public boolean isGameCheck() {
        return isGameCheck;
    }

    /**
     * Closes a visible game, drops the engine with setNativeAndroid(null), shows the title and
     * starts gameLogin; titleView and mFr must already be set by loginSdkApi.
     */
    protected void sdkLoginBack() {
        if (getNativeAndroid() != null && mFr.getVisibility() == View.VISIBLE) {
            getNativeAndroid().exitGame();
        }
        setNativeAndroid(null);
        titleView.setVisibility(View.VISIBLE);
        gameLogin(SdkApiImplActivity.this);

    }

    /**
     * Same shutdown as the confirmed back-press exit, without asking the SDK.
     */
    protected void sdkExit() {
        if (getNativeAndroid() != null && mFr.getVisibility() == View.VISIBLE) {
            getNativeAndroid().exitGame();
        }
        SdkApiImplActivity.this.finish();
        System.exit(0);
    }

    protected void sdkPermissionsGranted(int requestCode, List<String> perms, Activity activity) {
        GameApi.getInstance().onPermissionsGranted(requestCode, perms, activity);
    }

    protected void sdkPermissionsDenied(int requestCode, List<String> perms, Activity activity) {
        GameApi.getInstance().onPermissionsDenied(requestCode, perms, activity);
    }


    String username;
    private Object getPram;
    private boolean isRealName;
    private boolean isGameCheck;

    private void logoutApi(Activity activity) {
    }

    /**
     * Hooks for the subclass; loginSdkApi calls sdkLoadingFail from its error-with-message
     * callback.
     */
    protected abstract void sdkLoadingSucess();

    protected abstract void sdkLoadingFail();

    protected void sdkGameCertifi() {
        GameApi.getInstance().sdkCertification(this);
    }
}
