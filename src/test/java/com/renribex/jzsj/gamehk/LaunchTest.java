/*
 * Checks a new start end to end: the login dialog appears, and an account login against SERVER
 * loads the game page, toasts success and creates the assistant float.
 */
package com.renribex.jzsj.gamehk;

import static com.renribex.jzsj.gamehk.GameRun.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gank.com.andriodgamesdk.ui.widget.AssitantFloatAlert;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startShowsTheLoginDialog() {
        GameRun.start();
        GameRun.dialog(LoginAlert.class);
    }

    @Test
    public void accountLoginLoadsTheGame() {
        // The account is added to the shared SERVER before launch, so the login request finds it.
        SERVER.addAccount("player01", "secret01");
        MainActivity activity = GameRun.start().get();
        GameRun.loginAccount(activity, GameRun.dialog(LoginAlert.class), "player01", "secret01");
        // The engine must load the game URL once login is done.
        assertEquals("https://sdk.example/game/index.html", GameRun.engine(activity).getUrl());
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AssitantFloatAlert.mInstance != null);
    }
}
