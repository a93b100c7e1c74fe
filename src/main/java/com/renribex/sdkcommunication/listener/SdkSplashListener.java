/*
 * Declares no callbacks; GameApi passes an empty instance to the splash dialog.
 */
package com.renribex.sdkcommunication.listener;

public interface SdkSplashListener {
}
