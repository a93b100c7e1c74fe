package com.renribex.jzsj.gamehk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startShowsTheLoginDialog() {
        GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginAlert);
        assertTrue(dialog.isShowing());
    }
}
