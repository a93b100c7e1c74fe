package com.renribex.jzsj.gamehk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renribex.sdkcommunication.listener.SdkPayListener;
import com.renribex.sdkproxy.GameApi;

import okhttp3.OkHttpClient;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import gank.com.andriodgamesdk.GankSdk;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.net.OkHttpManager;
import gank.com.andriodgamesdk.pay.NativePay;
import gank.com.andriodgamesdk.pay.google.GooglePayManager;
import gank.com.andriodgamesdk.ui.widget.AssitantFloatAlert;
import gank.com.andriodgamesdk.ui.widget.PayGoogleAlert;

/** Shared steps of the tests: start the program against the server stand-in and play the player's part. */
public class GameRun {
    public static final GameServer SERVER = GameServer.start();

    /** A new run of the app: the program's singletons start empty, as in a new process. */
    public static ActivityController<MainActivity> start() {
        for (Class<?> c : new Class<?>[]{GankSdk.class, GameApi.class, AssitantFloatAlert.class, PayGoogleAlert.class, GooglePayManager.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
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

    /** Waits until no SDK request is under way, then runs the replies they posted. */
    public static void settle() {
        OkHttpClient client = ReflectionHelpers.getField(OkHttpManager.getInstance(), "mClient");
        await(() -> client.dispatcher().runningCallsCount() == 0);
        idle();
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

    /** The game's Google pay of one 元宝 (gem_6) for the order, as the game fills it in. */
    public static void googlePay(MainActivity game, String orderId, SdkPayListener listener) {
        NativePay pay = new NativePay();
        pay.setAmount("6");
        pay.setOrderid(orderId);
        pay.setUid("u1");
        pay.setPayname("元宝");
        pay.setUserdata("x");
        pay.setLevel("3");
        pay.setServerid("s1");
        pay.setRoleid("r1");
        pay.setWareid("w1");
        pay.setGoogleProductid("gem_6");
        GankSdk.getInstance().sdkGamePayAlertGoogle(game, game, pay, listener);
    }

    /** Waits until engineCompelte has shown the game. */
    public static void awaitGame(MainActivity activity) {
        await(() -> activity.findViewById(com.renribex.jzsj.gamehk.R.id.fr_web).getVisibility() == View.VISIBLE);
    }
}
