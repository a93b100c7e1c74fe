package gank.com.andriodgamesdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import gank.com.andriodgamesdk.ui.widget.PhoneBindAlert;

/**
 * Started by GankSdk.sdkGamePay when the logged-in user has no phone: the bind dialog for the
 * saved user. The screen closes with the dialog.
 */
public class PhoneBindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PhoneBindAlert(this, this) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                finish();
            }
        }.show();
    }
}
