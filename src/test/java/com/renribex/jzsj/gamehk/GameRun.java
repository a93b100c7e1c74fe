package com.renribex.jzsj.gamehk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import gank.com.andriodgamesdk.R;

/** Shared steps of the tests: start the program against the server stand-in and play the player's part. */
public class GameRun {
    public static final GameServer SERVER = GameServer.start();

    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("latest dialog is " + dialog, type.isInstance(dialog) && dialog.isShowing());
        return (T) dialog;
    }

    public static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static EgretNativeAndroid engine(MainActivity activity) {
        return activity.getNativeAndroid();
    }

    /** Logs in with an account on the login dialog and waits until the game is shown. */
    public static void loginAccount(MainActivity activity, Dialog login, String username, String password) {
        type(login, R.id.login_et_username, username);
        type(login, R.id.login_et_password, password);
        click(login, R.id.login_tv_login);
        awaitGame(activity);
    }

    /** Waits until engineCompelte has shown the game. */
    public static void awaitGame(MainActivity activity) {
        await(() -> activity.findViewById(com.renribex.jzsj.gamehk.R.id.fr_web).getVisibility() == View.VISIBLE);
    }
}
