/*
 * Robolectric tests drive the game SDK's account flows end to end against the fake SERVER from
 * GameRun. Each test starts MainActivity, usually logs an account in through the LoginAlert, and
 * then works the screens reached from there. It checks view visibility, toasts, the saved
 * "currentlogin" user, preferences and the server's records. The field activity is replaced on
 * each start, so saved() always reads the latest run. The menu and drag helpers read the
 * assistant's private fields logoView, rightView and wmParams by reflection, so renaming those
 * fields breaks these tests.
 */
package com.renribex.jzsj.gamehk;

import static com.renribex.jzsj.gamehk.GameRun.SERVER;
import static com.renribex.jzsj.gamehk.GameRun.click;
import static com.renribex.jzsj.gamehk.GameRun.dialog;
import static com.renribex.jzsj.gamehk.GameRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.entity.User;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.ui.SdkLoginNewActivity;
import gank.com.andriodgamesdk.ui.SwitchAccontActivity;
import gank.com.andriodgamesdk.ui.UserInfoActivity;
import gank.com.andriodgamesdk.ui.widget.AssitantFloatAlert;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;
import gank.com.andriodgamesdk.ui.widget.MyAlertDialog;
import gank.com.andriodgamesdk.ui.widget.PhoneBindAlert;
import gank.com.andriodgamesdk.ui.widget.PostAlert;
import gank.com.andriodgamesdk.ui.widget.SwitchAccontAlert;
import gank.com.andriodgamesdk.ui.widget.UserInfoAlert;

/** Saved-account start, phone binding, floating assistant, user centre and logout, and their activity versions. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * Replaced by every play and restart; saved() and the result checks go through the newest
     * activity.
     */
    private MainActivity activity;

    /** From the program's start, logs a new account in; returns its uid. */
    private String play(String name) {
        // The account must exist on the fake server before login; its password is "pw" plus the
        // name, so play("saved01") logs in with "pwsaved01".
        String uid = SERVER.addAccount(name, "pw" + name);
        activity = GameRun.start().get();
        GameRun.loginAccount(activity, dialog(LoginAlert.class), name, "pw" + name);
        return uid;
    }

    /** Starts the program again with the saved user. */
    private SwitchAccontAlert restart() {
        // A fresh MainActivity finds the user saved by the earlier login, so the switch dialog is
        // expected instead of the login dialog.
        activity = GameRun.start().get();
        return dialog(SwitchAccontAlert.class);
    }

    private static void wait(int millis) {
        // Advances the paused main looper's clock, running delayed posts that fall due in that
        // span, such as countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private User saved() {
        // Parses the JSON the SDK stored under "currentlogin" into a User.
        return new com.google.gson.Gson().fromJson(MvUtil.getString(activity, "currentlogin"), User.class);
    }

    /** Taps the floating assistant, then an entry of its side menu. */
    private <T extends Dialog> T menu(int entry, Class<T> type) {
        // Both views are private fields of the assistant singleton that exists after login.
        View logo = ReflectionHelpers.getField(AssitantFloatAlert.mInstance, "logoView");
        View side = ReflectionHelpers.getField(AssitantFloatAlert.mInstance, "rightView");
        // The side menu is opened only when it is not attached yet; a down and an up at the same
        // point act as a tap on the logo.
        if (side.getParent() == null) {
            assertNotNull(logo.getParent());
            logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // Fails when the tap did not attach the side menu.
        assertNotNull(side.getParent());
        side.findViewById(entry).performClick();
        // Lets the work started by the click run before the opened dialog is looked up.
        GameRun.idle();
        return dialog(type);
    }

    private static String loaded(Dialog page) {
        // The URL most recently loaded into the page's web view, as recorded by Robolectric's
        // shadow.
        return shadowOf((WebView) page.findViewById(R.id.web_alert)).getLastLoadedUrl();
    }

    @Test
    public void savedAccountCountsDownToTheBindPanelAndContinues() {
        String uid = play("saved01");
        SwitchAccontAlert sw = restart();
        // The dialog's countdown label starts at 2. After 2600 ms it has run out, and the bind
        // panel has replaced the main panel.
        assertEquals("切换账号(2)", text(sw, R.id.tv_switch_switch));
        wait(2600);
        assertTrue(shown(sw, R.id.cl_switch_sbind) && !shown(sw, R.id.cl_switch_smain));
        // "continue" is under way when the player leaves the dialog
        click(sw, R.id.tv_switch_bind_gono);
        // Back is pressed while the continue login is still pending; once the pending work
        // settles, the dialog must stay closed.
        sw.onBackPressed();
        GameRun.settle();
        assertTrue(!sw.isShowing());
        // A second start repeats the countdown, and this time continue is allowed to finish. The
        // game page loads, the saved uid is unchanged and the floating assistant exists.
        sw = restart();
        wait(2600);
        click(sw, R.id.tv_switch_bind_gono);
        GameRun.awaitGame(activity);
        assertEquals("https://sdk.example/game/index.html", GameRun.engine(activity).getUrl());
        assertEquals(uid, saved().getUid());
        assertNotNull(AssitantFloatAlert.mInstance);
    }

    @Test
    public void assistantOpensUserCentreAndContactPage() {
        String uid = play("centre01");
        UserInfoAlert centre = menu(R.id.cl_side_user, UserInfoAlert.class);
        // The centre's name field shows the logged-in account.
        assertEquals("centre01", text(centre, R.id.tv_userinfo_name));
        click(centre, R.id.cl_userinfo_gift);
        PostAlert gift = dialog(PostAlert.class);
        // The gift page is GIFT_URL with "&uid=" and the account's uid appended.
        assertEquals(GameConfig.GIFT_URL + "&uid=" + uid, loaded(gift));
        // The gift page's back button closes only that page; the centre stays open for the next
        // entries.
        click(gift, R.id.iv_alert_back);
        click(centre, R.id.cl_userinfo_post);
        PostAlert post = dialog(PostAlert.class);
        assertEquals("https://content.portal.example/game/newList.php?gameid=1", loaded(post));
        // The news page is closed directly, without its back button.
        post.dismiss();
        click(centre, R.id.tv_userinfo_return);
        assertTrue(!centre.isShowing());

        PostAlert contact = menu(R.id.cl_side_contact, PostAlert.class);
        assertEquals("https://content.portal.example/game/contact.php", loaded(contact));
        // A one-element array lets the lambda store the Uri it receives.
        Uri[] got = new Uri[1];
        // The chooser is started for a result on the game activity. Feeding back RESULT_OK with a
        // data Uri must hand that same Uri to the callback.
        contact.getPostWebChromeClient().openFileChooser(uri -> got[0] = uri);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/report.png");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, got[0]);
        contact.getPostWebChromeClient().openFileChooser(uri -> got[0] = uri);
        // A cancelled chooser with no data must pass null, overwriting the earlier Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void assistantFollowsADragThatStartsDuringItsSnapBack() {
        play("dragger01");
        View logo = ReflectionHelpers.getField(AssitantFloatAlert.mInstance, "logoView");
        WindowManager.LayoutParams at = ReflectionHelpers.getField(AssitantFloatAlert.mInstance, "wmParams");
        // The first drag goes 300 px left, from x 500 to 200, and is released, so the logo starts
        // sliding back to the edge.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 500, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 500, 0));
        // pressed again while it slides back to the edge
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        // This second drag moves 200 px left, from 300 to 100. After 600 ms the window x must
        // equal that -200, so any leftover slide must not overwrite the drag.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 500, 0));
        wait(600);
        assertEquals(-200, at.x);
    }

    @Test
    public void hideUiHidesGiftPostAndContact() {
        SERVER.addAccount("hidden01", "pwhidden01");
        activity = GameRun.start().get();
        // Set before login, so the screens opened after it see the flag.
        GameConfig.HIDEUI = true;
        GameRun.loginAccount(activity, dialog(LoginAlert.class), "hidden01", "pwhidden01");
        UserInfoAlert centre = menu(R.id.cl_side_user, UserInfoAlert.class);
        // Gift and post are hidden while bind stays visible; the side menu's contact entry is GONE
        // rather than just invisible.
        assertTrue(!shown(centre, R.id.cl_userinfo_gift) && !shown(centre, R.id.cl_userinfo_post) && shown(centre, R.id.cl_userinfo_bind));
        View side = ReflectionHelpers.getField(AssitantFloatAlert.mInstance, "rightView");
        assertEquals(View.GONE, side.findViewById(R.id.cl_side_contact).getVisibility());
    }

    private PhoneBindAlert openBind() {
        click(menu(R.id.cl_side_user, UserInfoAlert.class), R.id.cl_userinfo_bind);
        return dialog(PhoneBindAlert.class);
    }

    private static void toast(String text) {
        // Waits until the latest toast has exactly this text.
        GameRun.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the phone (checked against the server at 11 digits) and sends the code. */
    private static void sendCode(PhoneBindAlert bind, String phone) {
        // Typing the eleventh digit makes the server check the number, and its "not yet bound"
        // toast must come before the code is requested.
        type(bind, R.id.et_bind_phone, phone);
        toast("该手机号码尚未进行绑定");
        click(bind, R.id.tv_bind_getcode);
        // The button turns into a 59-seconds-left countdown and stays disabled while it runs.
        GameRun.await(() -> text(bind, R.id.tv_bind_getcode).equals("还剩59秒"));
        assertTrue(!bind.findViewById(R.id.tv_bind_getcode).isEnabled());
    }

    @Test
    public void bindPhoneFromTheUserCentre() {
        String uid = play("binder01");
        PhoneBindAlert left = openBind();
        // This first dialog requests a code and is closed by its back button before the answer. A
        // second dialog then binds another number, so the late answer must not affect it.
        type(left, R.id.et_bind_phone, "13800000805");
        toast("该手机号码尚未进行绑定");
        click(left, R.id.tv_bind_getcode);
        click(left, R.id.iv_bind_back); // closed before the code's answer
        GameRun.settle();
        PhoneBindAlert bind = openBind();
        sendCode(bind, "13800000801");
        // A wrong code leaves the dialog open with an error toast; the server's real code then
        // binds the number and closes the dialog.
        type(bind, R.id.et_bind_code, "wrong");
        click(bind, R.id.tv_bind_login);
        toast("验证码错误");
        type(bind, R.id.et_bind_code, SERVER.codeFor("13800000801"));
        click(bind, R.id.tv_bind_login);
        toast("绑定成功");
        // The bind shows in three places: the saved user's flag, the saved phone, and the server
        // record for the uid.
        assertTrue(!bind.isShowing() && saved().isIsbind());
        assertEquals("13800000801", saved().getPhone());
        assertEquals("13800000801", SERVER.user(uid).get("phone"));
    }

    @Test
    public void bindRefusesABoundPhoneAndEndsItsCountdown() {
        play("binder02");
        // The number is registered as an account name, so the bind check reports it as taken.
        SERVER.addAccount("13800000899", "pw0899");
        PhoneBindAlert bind = openBind();
        type(bind, R.id.et_bind_phone, "13800000899");
        toast("手机号码存在不能多次绑定");
        // A taken number disables both get-code and bind; deleting one digit, down to 10, enables
        // them again.
        assertTrue(!bind.findViewById(R.id.tv_bind_getcode).isEnabled() && !bind.findViewById(R.id.tv_bind_login).isEnabled());
        type(bind, R.id.et_bind_phone, "1380000089");
        assertTrue(bind.findViewById(R.id.tv_bind_getcode).isEnabled() && bind.findViewById(R.id.tv_bind_login).isEnabled());
        sendCode(bind, "13800000802");
        // The next tick must end the countdown and re-enable the button with its original get-code
        // text.
        ReflectionHelpers.setField(bind, "totalTime", 1); // skip to the last second of the 60
        GameRun.await(() -> bind.findViewById(R.id.tv_bind_getcode).isEnabled());
        assertEquals(activity.getString(R.string.login_login_phone_getcode), text(bind, R.id.tv_bind_getcode));
    }

    @Test
    public void logoutReturnsToTheTitleAndTheNextLoginLoadsTheGameAgain() {
        play("leaver01");
        // The first engine is kept so the relogin can be checked for a new one.
        EgretNativeAndroid first = GameRun.engine(activity);
        click(menu(R.id.cl_side_user, UserInfoAlert.class), R.id.cl_userinfo_logout);
        // Logout shows the title layer rv_web, hides the game layer fr_web and opens the account
        // section of the login.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_web).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fr_web).getVisibility());
        LoginAlert login = dialog(LoginAlert.class);
        assertTrue(shown(login, R.id.login_ll_account));
        SERVER.addAccount("leaver02", "pwleaver02");
        GameRun.loginAccount(activity, login, "leaver02", "pwleaver02");
        // The next login must build a new engine. The old one has no URL and its root layout is
        // detached, and the assistant's logo is attached again.
        assertTrue(GameRun.engine(activity) != first && first.getUrl() == null && first.getRootFrameLayout().getParent() == null);
        assertEquals("leaver02", saved().getUsername());
        assertNotNull(((View) ReflectionHelpers.getField(AssitantFloatAlert.mInstance, "logoView")).getParent());
    }

    @Test
    public void switchDialogFollowsTheSavedUser() {
        play("branch01");
        SwitchAccontAlert sw = restart();
        // Tapping switch during the countdown closes the dialog and opens the account login.
        click(sw, R.id.tv_switch_switch);
        LoginAlert login = dialog(LoginAlert.class);
        assertTrue(!sw.isShowing() && shown(login, R.id.login_ll_account));

        sw = restart();
        wait(2600);
        // After the countdown, the bind panel's bind button opens the login on its bind section.
        // Binding a phone there logs in and marks the saved user as bound.
        click(sw, R.id.tv_switch_bind);
        login = dialog(LoginAlert.class);
        assertTrue(shown(login, R.id.login_ll_bind));
        type(login, R.id.login_et_bind_phone, "13800000803");
        click(login, R.id.login_tv_bind_getcode);
        // The code is typed only after the server has issued one for the number.
        GameRun.await(() -> SERVER.codeFor("13800000803") != null);
        type(login, R.id.login_et_bind_code, SERVER.codeFor("13800000803"));
        click(login, R.id.login_tv_bind_ok);
        GameRun.awaitGame(activity);
        assertTrue(saved().isIsbind());

        sw = restart();
        // Once the user is bound, the dialog shows the phone, and switch opens the phone login
        // instead of the account one.
        assertTrue(text(sw, R.id.tv_switch_accont).contains("13800000803"));
        click(sw, R.id.tv_switch_switch);
        assertTrue(shown(dialog(LoginAlert.class), R.id.login_ll_phone));
        wait(3000); // the tap stopped the countdown: no auto-login
        assertTrue(activity.findViewById(R.id.fr_web).getVisibility() != View.VISIBLE);

        // the countdown's uid login is under way when the player leaves the dialog
        sw = restart();
        wait(2600);
        // Back is pressed while the uid login started by the countdown is pending; the dialog must
        // end up closed.
        sw.onBackPressed();
        GameRun.settle();
        assertTrue(!sw.isShowing());

        // A later start whose countdown runs out logs the bound user in without a tap, and the
        // "phone" preference keeps the bound number.
        restart();
        wait(2600);
        GameRun.awaitGame(activity);
        assertEquals("13800000803", MvUtil.getString(activity, "phone"));
    }

    @Test
    public void unneedBindLogsTheThirdPartyUserInAtTheCountdownsEnd() {
        activity = GameRun.start().get();
        // The Google sign-in result is fed back with id and displayName extras. The new user is
        // unbound, and the "unneedBind" preference is set.
        click(dialog(LoginAlert.class), R.id.login_tv_google);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-4001").putExtra("displayName", "Gina"));
        GameRun.awaitGame(activity);
        String uid = saved().getUid();
        assertTrue(!saved().isIsbind() && MvUtil.getBoolean(activity, "unneedBind"));
        SwitchAccontAlert sw = restart();
        // For such a user the countdown's end logs in at once: the bind panel never shows, the
        // dialog closes and the uid is kept.
        wait(2600);
        GameRun.awaitGame(activity);
        assertTrue(!shown(sw, R.id.cl_switch_sbind) && !sw.isShowing());
        assertEquals(uid, saved().getUid());
    }

    @Test
    public void switchAccountActivityOpensTheLoginOfItsKind() {
        play("screen01");
        Activity sw = Robolectric.buildActivity(SwitchAccontActivity.class).setup().get();
        // The activity's countdown starts at 3, one more than the dialog's 2, so 3600 ms are
        // waited for its bind panel.
        assertEquals("切换账号(3)", ((TextView) sw.findViewById(R.id.tv_switch_switch)).getText().toString());
        wait(3600);
        assertEquals(View.VISIBLE, sw.findViewById(R.id.cl_switch_sbind).getVisibility());
        sw.findViewById(R.id.tv_switch_bind).performClick();
        Intent next = shadowOf(sw).getNextStartedActivity();
        // Bind finishes the screen and starts the login activity with type 2, which opens the bind
        // section; switch, below, passes type 1 for the account section.
        assertTrue(sw.isFinishing() && next.getIntExtra("type", 0) == 2);
        Robolectric.buildActivity(SdkLoginNewActivity.class, next).setup();
        assertTrue(shown(dialog(LoginAlert.class), R.id.login_ll_bind));

        sw = Robolectric.buildActivity(SwitchAccontActivity.class).setup().get();
        sw.findViewById(R.id.tv_switch_switch).performClick();
        next = shadowOf(sw).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("type", 0));
        Activity host = Robolectric.buildActivity(SdkLoginNewActivity.class, next).setup().get();
        LoginAlert login = dialog(LoginAlert.class);
        assertTrue(shown(login, R.id.login_ll_account));
        // Dismissing the login dialog must finish its host activity.
        login.dismiss();
        GameRun.idle();
        assertTrue(host.isFinishing());

        // "continue" on the bind panel logs the saved account in and closes the screen
        Activity continued = Robolectric.buildActivity(SwitchAccontActivity.class).setup().get();
        wait(3600);
        continued.findViewById(R.id.tv_switch_bind_gono).performClick();
        // The screen finishes once the login answer arrives, and the success toast is the latest
        // one.
        GameRun.await(continued::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userInfoActivityAndMyAlertDialog() {
        String uid = play("screen02");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.cl_userinfo_gift).performClick();
        // In the activity, gift loads GIFT_URL plus the uid, while post loads POST_URL unchanged.
        assertEquals(GameConfig.GIFT_URL + "&uid=" + uid, loaded(dialog(PostAlert.class)));
        info.findViewById(R.id.cl_userinfo_post).performClick();
        assertEquals(GameConfig.POST_URL, loaded(dialog(PostAlert.class)));
        info.findViewById(R.id.tv_userinfo_return).performClick();
        assertTrue(info.isFinishing());
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Logout from the activity finishes it, hides the game layer of the game activity and
        // brings back the account login.
        info.findViewById(R.id.cl_userinfo_logout).performClick();
        GameRun.idle();
        assertTrue(info.isFinishing() && activity.findViewById(R.id.fr_web).getVisibility() == View.INVISIBLE);
        assertTrue(shown(dialog(LoginAlert.class), R.id.login_ll_account));

        MyAlertDialog.showDialog(activity);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button closes the alert and shows the "忽略" toast.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        GameRun.idle();
        assertTrue(!ask.isShowing() && "忽略".equals(ShadowToast.getTextOfLatestToast()));
    }
}
