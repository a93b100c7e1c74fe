package com.renribex.sdkproxy.listener;

import com.renribex.sdkproxy.entity.AuthEntity;

public interface SdkLoginListener {

    void onLoginSuccess(AuthEntity auth, String gameUrl);

    void onError(int code);

    void onError(int code, String msg);

    void onLoginCancel();

    /** The game goes back to its title (logout, or the trial time is over). */
    void onLoginBack();

    void accoutSwitch();
}
