package gank.com.andriodgamesdk.utils;

import gank.com.andriodgamesdk.ui.widget.AssitantFloatAlert;

/**
 * On exit the floating assistant, a singleton bound to the activity it was made with and already
 * closed by GankSdk.sdkDestory, is dropped, so the next game activity gets a fresh one.
 */
public class DialogUtil {
    private static DialogUtil mInstance;

    public static synchronized DialogUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DialogUtil();
        }
        return mInstance;
    }

    public void exit() {
        AssitantFloatAlert.mInstance = null;
    }
}
