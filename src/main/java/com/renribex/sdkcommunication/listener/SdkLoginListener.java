package com.renribex.sdkcommunication.listener;

import com.renribex.sdkcommunication.entity.User;

public interface SdkLoginListener {
    void onLoginSuccess(User user);

    /** The trial time of an uncertified player is over. */
    void playComplete();
}
