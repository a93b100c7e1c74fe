/*
 * Thin wrappers over android.util.Log: info goes under the fixed tag "gank", errors under a tag
 * the caller gives.
 */
package gank.com.andriodgamesdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "gank";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
