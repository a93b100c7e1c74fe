/*
 * Notified when GankSdk reports a successful init, with a context.
 */
package com.renribex.sdkcommunication.listener;

import android.content.Context;

public interface SdkInitListener {
    void onSucceed(Context context);
}
