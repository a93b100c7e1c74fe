/*
 * Hosts the game screen. onCreate builds a channel config and starts the SDK through GameApi, and
 * the init callback picks a login flow from behaver: log in at once, or after a 3-second delay
 * posted to mHandler. The inherited loginSdkApi and gameLogin do the login and game loading.
 * behaver decides again, in sdkLoadingSucess and sdkLoadingFail, whether the player must tap the
 * touch overlay to log in. When the engine completes, the web layout gives way to the game frame,
 * and pay, role, permission and activity results go to the SDK.
 */
package com.renribex.jzsj.gamehk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renribex.jzsj.gamehk.util.AndroidBug5497Workaround;
import com.renribex.jzsj.gamehk.util.FlashUtil;
import com.renribex.jzsj.gamehk.util.ProperLoad;
import com.renribex.sdkproxy.GameApi;
import com.renribex.sdkproxy.config.SdkConfig;
import com.renribex.sdkproxy.entity.ChanelConfig;
import com.renribex.sdkproxy.entity.GameData;
import com.renribex.sdkproxy.entity.PayRes;
import com.renribex.sdkproxy.entity.Role;
import com.renribex.sdkproxy.listener.SdkInitListener;
import com.renribex.sdkproxy.listener.SdkPayListener;
import com.renribex.sdkproxy.util.ToastUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends SdkApiImplActivity implements EgretEngineInisListener, SdkPayListener, EasyPermissions.PermissionCallbacks {
    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * Login mode, one of AUTO, MANUAL or OPPO_SYSTEM. It is set to AUTO in onCreate before
     * sdkInit, so the init callback never sees null, and each callback compares it with equals.
     */
    String behaver;
    private final String AUTO = "auto";
    private final String MANUAL = "manual";
    private final String OPPO_SYSTEM = "oppo_system";

    private ImageView ivWeb;
    private FrameLayout frWeb;
    private RelativeLayout rvWeb;
    private RelativeLayout rlTpuch, rlLoading;
    private TextView tvStart;


    private static final int SDK_LOADING = 0x01;

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Built during construction, so the no-argument Handler uses the main thread's Looper. Only
     * SDK_LOADING is handled: it starts the SDK login with this activity's views and hides the
     * loading layer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_LOADING:
                    loginSdkApi(MainActivity.this, MainActivity.this, rvWeb, rlTpuch, frWeb, tvStart);
                    rlLoading.setVisibility(View.GONE);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AndroidBug5497Workaround.assistActivity(this);
        ivWeb = findViewById(R.id.iv_web);
        frWeb = findViewById(R.id.fr_web);
        rvWeb = findViewById(R.id.rv_web);
        rlTpuch = findViewById(R.id.touch_screen);
        tvStart = findViewById(R.id.tv_start);
        rlLoading = findViewById(R.id.rl_loading);
        behaver = AUTO;

        // The numeric SdkConfig settings and the ids and key travel to the SDK inside
        // chanelConfig. sdkInit comes after the views are found because its success callback
        // touches rlLoading and passes the views on.
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.setAssit_showing(2);
        sdkConfig.setScrren_oritentation(1);
        ChanelConfig chanelConfig = new ChanelConfig();
        chanelConfig.setGameid("YOUR_GAME_ID");
        chanelConfig.setChannelid("YOUR_CHANNEL_ID");
        chanelConfig.setAppid("YOUR_APP_ID");
        chanelConfig.setAppkey("YOUR_APP_KEY");
        chanelConfig.setSdkConfig(sdkConfig);


        GameApi.getInstance().sdkInit(this, this, chanelConfig, new SdkInitListener() {
            @Override
            public void onSucceed(Context context) {
                if (behaver.equals(AUTO) || behaver.equals(MANUAL)) {
                    rlLoading.setVisibility(View.GONE);
                    loginSdkApi(MainActivity.this, MainActivity.this, rvWeb, rlTpuch, frWeb, tvStart);//普通登陆流程，不需要loading
                } else {
                    // Any other mode, here OPPO_SYSTEM, keeps the loading layer on screen while
                    // login waits 3 seconds; mHandler hides it when the delayed message arrives.
                    rlLoading.setVisibility(View.VISIBLE);
                    loadOppoBaseSdkDelay();
                }
            }

            @Override
            public void onError(Activity activity) {
            }
        });

    }

    /**
     * AUTO does nothing after a successful load. MANUAL shows the flashing touch overlay, which
     * logs in on the first tap and then hides itself. Any other mode hides the loading layer and
     * logs in at once.
     */
    @Override
    protected void sdkLoadingSucess() {
        if (!behaver.equals(AUTO)) {
            if (behaver.equals(MANUAL)) {
                rlTpuch.setVisibility(View.VISIBLE);
                FlashUtil.startFlash(tvStart);
                rlTpuch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameLogin(MainActivity.this);
                        FlashUtil.stopFlash(tvStart);
                        rlTpuch.setVisibility(View.GONE);
                    }
                });
                return;
            }
            rlLoading.setVisibility(View.GONE);

            gameLogin(MainActivity.this);
        }
    }

    @Override
    protected void sdkLoadingFail() {
        if (behaver.equals(OPPO_SYSTEM)) {
            rlTpuch.setVisibility(View.VISIBLE);
            FlashUtil.startFlash(tvStart);
            rlTpuch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameLogin(MainActivity.this);
                    FlashUtil.stopFlash(tvStart);
                    rlTpuch.setVisibility(View.GONE);
                }
            });
        }
    }

    //oppo延迟加载
    private void loadOppoBaseSdkDelay() {
        // Waits 3 * 1000 = 3000 ms, then mHandler.handleMessage receives the message and matches
        // it to SDK_LOADING.
        Message message = new Message();
        message.what = SDK_LOADING;
        mHandler.sendMessageDelayed(message, 3 * 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void engineCompelte() {
        // Swaps the placeholder layout for the game frame. The realname properties are read twice:
        // is_vertil changes nothing, while is_vertil_sdk equal to "true" requests certification
        // unless isRealName() is true. Both reads call equals on the value, so each key must be
        // present.
        rvWeb.setVisibility(View.GONE);
        frWeb.setVisibility(View.VISIBLE);

        String real = ProperLoad.loadRealnameProperties(this).getProperty("is_vertil");
        String reals = ProperLoad.loadRealnameProperties(this).getProperty("is_vertil_sdk");
        if (real.equals("true")) {

        }
        if (reals.equals("true")) {
            if (isRealName()) {

            } else {
                sdkGameCertifi();
            }
        }
        ToastUtils.toastLong(this, "登陆成功");
    }

    @Override
    public void gamePay(PayRes payRes) {
        // This activity is also the SdkPayListener, so paySucess, payCancel or payError shows the
        // outcome as a toast.
        sdkPay(payRes, this, MainActivity.this);
    }

    @Override
    public void showCertification() {
        sdkGameCertifi();
    }

    @Override
    public void UploadRole(Role role) {
        // The role's data type string is parsed into the int report type, so a non-numeric value
        // throws NumberFormatException; the last argument is always 1.
        GameApi.getInstance().sdkReport(MainActivity.this, role, Integer.parseInt(role.getDataType()), 1);
    }

    @Override
    public void paySucess() {
        showToast("支付成功");
    }

    private void showToast(String text){
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void payCancel() {
        showToast("支付取消");

    }

    @Override
    public void payError(String s) {
        showToast(s);
    }


    @Override
    public void gameData(GameData extend_info) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // EasyPermissions results are passed to GameApi through the base class helpers.
        sdkPermissionsGranted(requestCode, perms, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        sdkPermissionsDenied(requestCode, perms, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GameApi.getInstance().onDestroy(this);
    }

    String[] miPremissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the superclass has run, GameApi receives every activity result unchanged.
        GameApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }


}
