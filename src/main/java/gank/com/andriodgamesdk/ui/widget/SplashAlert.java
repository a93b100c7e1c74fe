/*
 * A full-screen dialog shows the view_alert_splash layout and, from onCreate, posts its own
 * dismiss to the main thread. The back key and outside taps cannot close it, so the posted dismiss
 * is what ends it.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renribex.sdkcommunication.listener.SdkSplashListener;

import gank.com.andriodgamesdk.R;

/**
 * Splash shown at game start: the logo, closed by itself after SPLASH_TIME.
 */
public class SplashAlert extends Dialog {
    /**
     * Delay in milliseconds handed to postDelayed.
     */
    private static final int SPLASH_TIME = 2000;

    public SplashAlert(Context context, SdkSplashListener sdkSplashListener) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_alert_splash);
        setCancelable(false);
        // The Handler is bound to the main looper because dismiss touches the window and must run
        // on the UI thread; the runnable is never removed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SPLASH_TIME);
    }
}
