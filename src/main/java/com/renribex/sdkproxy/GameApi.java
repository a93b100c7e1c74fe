/*
 * Adapts the host's proxy listeners and entities to GankSdk's own types, and back again. sdkInit
 * must come first: it reads gank_config.properties, stores the game url and builds the SdkConfig.
 * sdkLogin then saves the activity and login listener that logoutReal reuses. Each successful
 * login shows the side menu and returns an AuthEntity together with the game url. The remaining
 * methods forward pay, report, exit, activity and permission events.
 */
package com.renribex.sdkproxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.entity.PayParam;
import com.renribex.sdkcommunication.entity.SdkConfig;
import com.renribex.sdkcommunication.entity.User;
import com.renribex.sdkcommunication.listener.SdkCertificationListener;
import com.renribex.sdkcommunication.listener.SdkMenuListener;
import com.renribex.sdkcommunication.listener.SdkSplashListener;
import com.renribex.sdkproxy.entity.AuthEntity;
import com.renribex.sdkproxy.entity.ChanelConfig;
import com.renribex.sdkproxy.entity.Role;
import com.renribex.sdkproxy.listener.SdkExitListener;
import com.renribex.sdkproxy.listener.SdkInitListener;
import com.renribex.sdkproxy.listener.SdkLoginListener;
import com.renribex.sdkproxy.listener.SdkPayListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import gank.com.andriodgamesdk.GankSdk;
import gank.com.andriodgamesdk.ui.widget.PostAlert;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The game's single entry to the SDK: each call is handed on to GankSdk. Settings the host does
 * not pass (page urls, exit texts, SDK flags, the game url) come from the asset
 * gank_config.properties.
 */
public class GameApi {
    private static final String TAG = "GameApi";
    /**
     * getInstance creates it lazily, and it is kept for the life of the process, so its fields
     * persist across calls.
     */
    private static GameApi mInstance;
    private String gameUrl;
    private Activity mActivity;
    private SdkLoginListener mSdkLoginListener;

    public static GameApi getInstance() {
        if (mInstance == null) {
            mInstance = new GameApi();
        }
        return mInstance;
    }

    public void sdkInit(final Activity activity, Context context, ChanelConfig chanelConfig, final SdkInitListener sdkInitListener) {
        Properties p = new Properties();
        try {
            // Read as UTF-8, because Properties.load on a bare stream would use ISO-8859-1 and
            // garble non-ASCII exit texts.
            InputStream is = context.getAssets().open("gank_config.properties");
            try {
                p.load(new InputStreamReader(is, StandardCharsets.UTF_8));
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "gank_config.properties " + e.getMessage());
            // On failure, onError is the only report and GankSdk is not initialised; gameUrl keeps
            // its previous value.
            sdkInitListener.onError(activity);
            return;
        }
        // Handed to the game with every login success; it is null if the key is missing.
        gameUrl = p.getProperty("game_url");
        SdkConfig config = new SdkConfig();
        config.setAppid(chanelConfig.getAppid());
        config.setChannelid(chanelConfig.getChannelid());
        // Missing keys leave these settings null.
        config.setPost_url(p.getProperty("post_url"));
        config.setGift_url(p.getProperty("gift_url"));
        config.setContact_url(p.getProperty("contact_url"));
        config.setSp_config(p.getProperty("sp_config"));
        config.setSub_channelid(p.getProperty("sub_channelid"));
        config.setSole(p.getProperty("sole"));
        config.setAdvId(p.getProperty("adv_id"));
        // Only "true", in any case, gives true; a missing key gives false.
        config.setHidetor(Boolean.parseBoolean(p.getProperty("hidetor")));
        config.setRelease(Boolean.parseBoolean(p.getProperty("release")));
        config.setHideui(Boolean.parseBoolean(p.getProperty("hideui")));
        config.setIsanti(Boolean.parseBoolean(p.getProperty("isanti")));
        config.setExitTitle(new SdkConfig.ExitTitle(p.getProperty("exit_title"), p.getProperty("exit_ok"), p.getProperty("exit_cancel")));
        config.setScreenOrentation(String.valueOf(chanelConfig.getSdkConfig().getScrren_oritentation()));
        // The proxy listener is wrapped in GankSdk's own listener type, and only success is
        // forwarded from here.
        GankSdk.getInstance().sdkInit(context, new com.renribex.sdkcommunication.listener.SdkInitListener() {
            @Override
            public void onSucceed(Context context) {
                sdkInitListener.onSucceed(context);
            }
        }, 0, config);
    }

    public void onCreate(Activity activity) {
        GankSdk.getInstance().sdkSplashDialog(activity, new SdkSplashListener() {
        });
    }

    /**
     * Must be called before logoutReal, which reuses the activity and listener saved here.
     */
    public void sdkLogin(Activity activity, SdkLoginListener sdkLoginListener, boolean flag) {
        mActivity = activity;
        mSdkLoginListener = sdkLoginListener;
        showLogin(GankSdk.LOGINTYPE_NORMAL);
    }

    /**
     * After logout the game is on its title again; the login opens once more for the same game.
     */
    public void logoutReal() {
        showLogin(GankSdk.LOGINTYPE_LOGOUT);
    }

    private void showLogin(int loginType) {
        // Copied into final locals so the callbacks keep this activity and listener even if
        // sdkLogin later replaces the fields.
        final Activity activity = mActivity;
        final SdkLoginListener listener = mSdkLoginListener;
        GankSdk.getInstance().sdkGameLoginDialog(activity, new com.renribex.sdkcommunication.listener.SdkLoginListener() {
            @Override
            public void onLoginSuccess(User user) {
                // Logging out from the side menu sends the game back to its title through
                // onLoginBack.
                GankSdk.getInstance().sideShow(activity, activity, new SdkMenuListener() {
                    @Override
                    public void logout() {
                        listener.onLoginBack();
                    }
                });
                // The game gets the uid and username wrapped in an AuthEntity, plus the url stored
                // by sdkInit.
                listener.onLoginSuccess(new AuthEntity(user.getUid(), user.getUsername()), gameUrl);
            }

            @Override
            public void playComplete() {
                // The trial time is over (timer thread): back to the title as on logout.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The side menu is hidden before the game returns to its title.
                        GankSdk.getInstance().hideSideShow();
                        listener.onLoginBack();
                    }
                });
            }
        }, activity, loginType);
    }

    public void sdkCertification(Activity activity) {
        // Results are only logged; nothing is passed back to the game.
        GankSdk.getInstance().sdkGameCertificationAlert(activity, new SdkCertificationListener() {
            @Override
            public void certificationLate() {
                Log.e(TAG, "certificationLate");
            }

            @Override
            public void certificationSucess(int age, String msg) {
                Log.e(TAG, "certificationSucess " + age + " " + msg);
            }

            @Override
            public void certificationFail(String reason) {
                Log.e(TAG, "certificationFail " + reason);
            }
        });
    }

    public void sdkPayPrice(CommonPay commonPay, final SdkPayListener sdkPayListener, Activity activity) {
        // Example: subject "Gems", desc "Gem pack", txid "A1" and price "6" become pname, payname,
        // cporderid and amone, sent to GankSdk as the Gson JSON of PayParam; null fields are left
        // out of that JSON.
        PayParam payParam = new PayParam();
        payParam.setPname(commonPay.getSubject());
        payParam.setPayname(commonPay.getDesc());
        payParam.setCporderid(commonPay.getTxid());
        payParam.setAmone(commonPay.getPrice());
        GankSdk.getInstance().sdkGamePay(activity, new Gson().toJson(payParam), new com.renribex.sdkcommunication.listener.SdkPayListener() {
            @Override
            public void paySucess(int code, PayParam param) {
                // GankSdk's codes and the PayParam are dropped, so the game sees only success,
                // cancel or the error message.
                sdkPayListener.paySucess();
            }

            @Override
            public void payCancel(int code) {
                sdkPayListener.payCancel();
            }

            @Override
            public void payError(int code, String msg) {
                sdkPayListener.payError(msg);
            }
        });
    }

    public void sdkReport(Activity activity, Role role, int dataType, int i) {
        // Rebuilds the user from the stored "currentlogin" JSON; with nothing stored, Gson gets ""
        // and returns null, which is passed on as is.
        User user = new Gson().fromJson(MvUtil.getString(activity, "currentlogin", ""), User.class);
        // The role id, level and server id go to GankSdk together with that user.
        GankSdk.getInstance().setRoleInfo(activity, user, role.getRoleId(), role.getRoleLevel(), role.getServiceId());
    }

    public void sdkExit(final SdkExitListener sdkExitListener, final Activity activity) {
        GankSdk.getInstance().sdkGameExitDialog(activity, new com.renribex.sdkcommunication.listener.SdkExitListener() {
            @Override
            public void onExit(Context context) {
                // Passes on the activity given to sdkExit, not the context that GankSdk supplies.
                sdkExitListener.onExit(activity);
            }

            @Override
            public void cancelExit() {
                sdkExitListener.cancelExit();
            }
        }, activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result except the file chooser's goes to GankSdk unchanged.
        if (requestCode != PostAlert.FILECHOOSER_CHOOSERFILE) {
            GankSdk.getInstance().onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The contact page's file chooser: the page waits for an answer, null when nothing was chosen.
        Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // The multi-file callback gets an array; otherwise the single-file callback gets a Uri.
        // Each is cleared after it answers, so a later result cannot reach it again.
        if (GankSdk.getInstance().getSdkUploadFiles() != null) {
            GankSdk.getInstance().getSdkUploadFiles().onReceiveValue(uri == null ? null : new Uri[]{uri});
            GankSdk.getInstance().setSdkUploadFiles(null);
        } else if (GankSdk.getInstance().getSdkUploadFile() != null) {
            GankSdk.getInstance().getSdkUploadFile().onReceiveValue(uri);
            GankSdk.getInstance().setSdkUploadFile(null);
        }
    }

    public void onDestroy(Activity activity) {
        // Both GankSdk teardown calls run, in this order.
        GankSdk.getInstance().sdkDestory();
        GankSdk.getInstance().onDestory();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // EasyPermissions passes the result on to the activity's permission callbacks when the
        // activity implements them.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
    }

    public void onPermissionsGranted(int requestCode, List<String> perms, Activity activity) {
        // Grants and denials are only logged.
        Log.e(TAG, "onPermissionsGranted " + requestCode + " " + perms);
    }

    public void onPermissionsDenied(int requestCode, List<String> perms, Activity activity) {
        Log.e(TAG, "onPermissionsDenied " + requestCode + " " + perms);
    }
}
