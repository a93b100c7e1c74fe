/*
 * Shows text as a long Toast; call it from the main thread, since a Toast needs a Looper.
 */
package com.renribex.sdkproxy.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void toastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
