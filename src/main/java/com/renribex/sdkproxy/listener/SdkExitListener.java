/*
 * Two-way exit outcome: onExit passes an Activity, cancelExit passes nothing.
 */
package com.renribex.sdkproxy.listener;

import android.app.Activity;

public interface SdkExitListener {

    void onExit(Activity activity);

    void cancelExit();
}
