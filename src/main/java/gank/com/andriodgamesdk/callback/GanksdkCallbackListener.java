package gank.com.andriodgamesdk.callback;

import android.app.Activity;

/**
 * Result callback of an SDK action. onExit is a hook subclasses extend and then call super.
 */
public abstract class GanksdkCallbackListener {
    public void onExit(Activity activity) {
    }

    public abstract void onError(Activity activity, int code, String msg);

    public abstract void onSucceed(Activity activity, Object result);
}
