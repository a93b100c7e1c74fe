package gank.com.andriodgamesdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import gank.com.andriodgamesdk.Delegate;
import gank.com.andriodgamesdk.ui.widget.GameExitAlert;

/**
 * Exit screen started by GankSdk.sdkGameExit: the exit dialog for Delegate.sdkExitListener. The
 * screen closes with the dialog.
 */
public class SdkExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameExitAlert gameExitAlert = new GameExitAlert(this) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                finish();
            }
        };
        gameExitAlert.setSdkExitListener(Delegate.sdkExitListener);
        gameExitAlert.show();
    }
}
