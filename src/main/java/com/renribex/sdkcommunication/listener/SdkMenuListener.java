/*
 * Called when the player logs out from GankSdk's side menu.
 */
package com.renribex.sdkcommunication.listener;

public interface SdkMenuListener {
    void logout();
}
