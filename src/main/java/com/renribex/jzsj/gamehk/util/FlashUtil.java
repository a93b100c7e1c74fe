/*
 * Starts an endless fade on a view and stops it; stopFlash clears any animation on the view, not
 * only this one.
 */
package com.renribex.jzsj.gamehk.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Makes a view blink (the "tap to start" label).
 */
public class FlashUtil {

    public static void startFlash(View view) {
        // Alpha goes from 1.0 to 0.2 in 800 ms and back again, so one blink takes 1.6 s.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    public static void stopFlash(View view) {
        view.clearAnimation();
    }
}
