/*
 * Robolectric tests of real-name certification. The game calls the native "showCertification"
 * interface, and the CertificationAlert sends a name and an ID number to the fake SERVER. The
 * outcome is checked through toasts, server fields, the saved "currentlogin" JSON, a GameApi log
 * line and GankSdk's certification state. IDs come from id() with birth dates relative to today,
 * so the ages hold on any run day. Choosing "later" starts CountDownTimeService, and its end sends
 * the game back to the title and the login.
 */
package com.renribex.jzsj.gamehk;

import static com.renribex.jzsj.gamehk.GameRun.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gank.com.andriodgamesdk.GankSdk;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.enumcommon.StateCertification;
import gank.com.andriodgamesdk.service.CountDownTimeService;
import gank.com.andriodgamesdk.ui.widget.CertificationAlert;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    @Test
    public void gameAsksAndTheServerStoresTheAge() {
        String uid = SERVER.addAccount("cert5ann", "secret05");
        MainActivity activity = play("cert5ann", "secret05");
        // With ANTI off the interface call must open no dialog; ANTI is turned back on before
        // asking again.
        GameConfig.ANTI = false;
        GameRun.engine(activity).callNativeInterface("showCertification", "{}");
        assertFalse(ShadowDialog.getLatestDialog() instanceof CertificationAlert);
        GameConfig.ANTI = true;
        CertificationAlert alert = ask(activity);
        // A Latin name fails the format check. The same ID with a Chinese name passes, and the
        // server stores verify flag "1" and age 30, taken from the birth date.
        submit(alert, "Zhang San", id(born(30), "0011"));
        assertEquals("姓名格式非法", ShadowToast.getTextOfLatestToast());
        submit(alert, "张三", id(born(30), "0011"));
        GameRun.await(() -> !alert.isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", SERVER.user(uid).get("isverify"));
        assertEquals("30", SERVER.user(uid).get("userage"));
        String saved = MvUtil.getString(activity, "currentlogin");
        assertTrue(saved, saved.contains("\"isverify\":\"1\"") && saved.contains("\"userage\":\"30\""));
        // The game is told of the result through the GameApi log: method name, age, then message.
        assertTrue(ShadowLog.getLogsForTag("GameApi").stream().anyMatch(l -> l.msg.equals("certificationSucess 30 认证成功")));
    }

    @Test
    public void laterCountsDownAndTheGameReturnsToItsTitle() throws Exception {
        String uid = SERVER.addAccount("cert5bob", "secret05");
        SERVER.user(uid).put("createtime", minutesAgo(120)); // the trial hour counts from the login, not from this
        MainActivity activity = play("cert5bob", "secret05");
        CertificationAlert alert = ask(activity);
        // the form is sent, then "later" closes the dialog before the answer comes
        List<Throwable> died = new CopyOnWriteArrayList<>();
        // Uncaught exceptions from any thread are collected while the answer arrives after the
        // dialog has closed; the list must stay empty.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
        try {
            submit(alert, "赵六", id(born(30), "0031"));
            GameRun.click(alert, R.id.tv_certification_late);
            assertFalse(alert.isShowing());
            GameRun.await(() -> "1".equals(SERVER.user(uid).get("isverify")));
            // Gives the late answer's handling time to run before the handler is restored.
            Thread.sleep(500);
        } finally {
            // The previous handler comes back even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), died);
        Intent intent = countDown(activity);
        // The activity started the countdown service with countdowntime 0.
        assertEquals(0, intent.getIntExtra("countdowntime", -1));
        // the trial's last minute, started twice: the second start replaces the first countdown
        intent.putExtra("countdowntime", 59);
        // Counts the LoginAlerts shown so far; exactly one more must appear after both starts end.
        long logins = logins();
        Robolectric.buildService(CountDownTimeService.class, intent).create().startCommand(0, 1);
        Robolectric.buildService(CountDownTimeService.class, intent).create().startCommand(0, 1);
        View game = activity.findViewById(com.renribex.jzsj.gamehk.R.id.fr_web);
        // Polls for up to 90 s, idling the main looper every 200 ms, until the game layer fr_web
        // is no longer visible.
        for (long end = System.currentTimeMillis() + 90000; game.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            GameRun.idle();
        }
        assertEquals(View.INVISIBLE, game.getVisibility());
        Thread.sleep(1000);
        GameRun.idle();
        // One more login, not two, shows that the two starts ended the game only once.
        assertEquals(logins + 1, logins());
        GameRun.dialog(LoginAlert.class);
    }

    private static long logins() {
        // Counts every LoginAlert shown in this test, closed ones included.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginAlert).count();
    }

    @Test
    public void stateFollowsTheSavedUser() {
        MainActivity activity = GameRun.start().get();
        GankSdk sdk = GankSdk.getInstance();
        // Without a login the state is UNCERT, and it stays UNCERT after an uncertified account
        // logs in.
        assertEquals(StateCertification.UNCERT, sdk.getGameSdkCertification(activity));
        SERVER.addAccount("cert5cid", "secret05");
        GameRun.loginAccount(activity, GameRun.dialog(LoginAlert.class), "cert5cid", "secret05");
        assertEquals(StateCertification.UNCERT, sdk.getGameSdkCertification(activity));
        // Born 18 years ago plus one day is one day short of 18, giving TEEN; born exactly 18
        // years ago gives ADULT. Certifying the same account again updates the state.
        certify(activity, id(born(18).plusDays(1), "0021"));
        assertEquals(StateCertification.TEEN, sdk.getGameSdkCertification(activity));
        certify(activity, id(born(18), "0022"));
        assertEquals(StateCertification.ADULT, sdk.getGameSdkCertification(activity));
    }

    @Test
    public void dialogRefusesBadInputUsedIdsAndLateDeferral() {
        String other = SERVER.addAccount("cert5dan", "secret05");
        // Another account already holds this ID, so submitting it must give the "already
        // registered" toast.
        SERVER.user(other).put("idcard", id(born(25), "003X"));
        SERVER.addAccount("cert5eve", "secret05");
        MainActivity activity = play("cert5eve", "secret05");
        CertificationAlert alert = ask(activity);
        String[][] cases = {{"", "", "没有填写姓名"}, {"李四", "", "没有身份证号"},
                {"李四", "123456789", "非法的身份证号格式"}, {"李四", id(born(25), "003X"), "身份证已被注册"}};
        for (String[] c : cases) {
            // The count is taken before each submit, so every case waits for its own new toast
            // rather than reading an older one.
            int shown = ShadowToast.shownToastCount();
            submit(alert, c[0], c[1]);
            GameRun.await(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(alert.isShowing());
        }
        // A CREATE_TIME 60 minutes back uses up the trial hour. "Later" is then refused with a
        // toast, the dialog stays open and no countdown service starts.
        GameConfig.CREATE_TIME = minutesAgo(60);
        GameRun.click(alert, R.id.tv_certification_late);
        assertEquals("您已经试玩了一小时 请进行实名认证", ShadowToast.getTextOfLatestToast());
        assertTrue(alert.isShowing());
        assertNull(countDown(activity));
    }

    private static MainActivity play(String user, String pass) {
        MainActivity activity = GameRun.start().get();
        GameRun.loginAccount(activity, GameRun.dialog(LoginAlert.class), user, pass);
        return activity;
    }

    private static CertificationAlert ask(MainActivity activity) {
        GameRun.engine(activity).callNativeInterface("showCertification", "{}");
        GameRun.idle();
        return GameRun.dialog(CertificationAlert.class);
    }

    private static void submit(CertificationAlert alert, String name, String id) {
        GameRun.type(alert, R.id.et_certification_name, name);
        GameRun.type(alert, R.id.et_certification_id, id);
        GameRun.click(alert, R.id.tv_certification_ok);
    }

    private static void certify(MainActivity activity, String id) {
        CertificationAlert alert = ask(activity);
        submit(alert, "王五", id);
        GameRun.await(() -> !alert.isShowing());
    }

    private static LocalDate born(int yearsAgo) {
        return LocalDate.now().minusYears(yearsAgo);
    }

    private static String id(LocalDate birth, String tail) {
        // BASIC_ISO_DATE writes the birth date as eight digits yyyyMMdd, so each ID is 6 + 8 + 4 =
        // 18 characters.
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + tail;
    }

    private static String minutesAgo(int minutes) {
        // Uses local time; minutes * 60000L is computed in long.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    private static Intent countDown(MainActivity activity) {
        // Drains the started-service intents in order and returns the first one for
        // CountDownTimeService. Intents before it are used up, and the result is null when none
        // matches.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(CountDownTimeService.class.getName())) return i;
        }
        return null;
    }
}
