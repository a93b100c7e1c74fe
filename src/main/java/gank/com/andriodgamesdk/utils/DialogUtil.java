package gank.com.andriodgamesdk.utils;

import gank.com.andriodgamesdk.ui.widget.AssitantFloatAlert;

/**
 * On exit the floating assistant, a singleton bound to the activity it was made with, is closed
 * and dropped, so the next game activity gets a fresh one.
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
        if (AssitantFloatAlert.mInstance != null) {
            AssitantFloatAlert.mInstance.dismiss();
            AssitantFloatAlert.mInstance = null;
        }
    }
}
