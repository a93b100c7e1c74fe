/*
 * The LoginAlert is built on this activity, so the Google and Facebook flows it starts with
 * startActivityForResult report back here. onActivityResult forwards those results to the alert.
 * Closing the dialog runs the alert's own dismiss cleanup and then finishes the screen.
 */
package gank.com.andriodgamesdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.entity.User;

import gank.com.andriodgamesdk.Delegate;
import gank.com.andriodgamesdk.GankSdk;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;
import gank.com.andriodgamesdk.utils.GsonUtil;

/**
 * Hosts the login dialog for SwitchAccontActivity: extra "type" 1 switches account, 2 binds a
 * phone to the saved user. Finishes when the dialog closes.
 */
public class SdkLoginNewActivity extends Activity {
    private LoginAlert loginAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" extra defaults to 1. Any value other than 2 gives the normal login
        // type.
        boolean bind = getIntent().getIntExtra("type", 1) == 2;
        loginAlert = new LoginAlert(this, bind ? 2 : GankSdk.LOGINTYPE_NORMAL, this, Delegate.sdkLoginListener);
        loginAlert.show();
        if (bind) {
            // The user to bind is the JSON that LoginAlert.saveLogin stored under "currentlogin".
            loginAlert.setBindUser(GsonUtil.getInstance().fromJson(MvUtil.getString(this, "currentlogin", ""), User.class));
        }
        // A dialog keeps one dismiss listener, so this one replaces the alert's own registration.
        // That is why loginAlert.onDismiss is called by hand below, which still detaches the
        // presenter.
        loginAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginAlert.onDismiss(dialog);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginAlert.GOOGLE_SIGN_IN) {
            loginAlert.handleResultGoogle(data);
        } else {
            loginAlert.facebookHandlerResult(requestCode, resultCode, data);
        }
    }
}
