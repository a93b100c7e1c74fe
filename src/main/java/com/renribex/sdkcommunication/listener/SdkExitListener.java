/*
 * Answers from the exit dialog: confirmed with a context, or cancelled.
 */
package com.renribex.sdkcommunication.listener;

import android.content.Context;

public interface SdkExitListener {
    void onExit(Context context);

    void cancelExit();
}
