/*
 * Init outcome: success receives a Context, failure an Activity.
 */
package com.renribex.sdkproxy.listener;

import android.app.Activity;
import android.content.Context;

public interface SdkInitListener {

    void onSucceed(Context context);

    void onError(Activity activity);
}
