/*
 * Drives every login route of LoginAlert from a new GameRun.start: it types into the dialog's
 * views, clicks, and waits for toasts with expect. Results are read from SERVER's users and from
 * what MvUtil saved. assertLoggedIn checks the bookkeeping that each successful login shares, and
 * assertThirdPartyLogin adds the checks for Google and Facebook. A lost connection is made with
 * GameServer.stop, and start is called again in finally. Third-party sign-in results are handed to
 * the activity through ShadowActivity.
 */
package com.renribex.jzsj.gamehk;

import static com.renribex.jzsj.gamehk.GameRun.SERVER;
import static com.renribex.jzsj.gamehk.GameRun.await;
import static com.renribex.jzsj.gamehk.GameRun.click;
import static com.renribex.jzsj.gamehk.GameRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.entity.PointUpLoad;
import com.renribex.sdkcommunication.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Map;

import gameserver.GameServer;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.impl.LoginNewPrensterImpl;
import gank.com.andriodgamesdk.mvp.model.EditPhone;
import gank.com.andriodgamesdk.mvp.model.EditPull;
import gank.com.andriodgamesdk.service.RecordPointService;
import gank.com.andriodgamesdk.service.TimeUploadService;
import gank.com.andriodgamesdk.ui.widget.AssitantFloatAlert;
import gank.com.andriodgamesdk.ui.widget.DeleteAlert;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;
import gank.com.andriodgamesdk.ui.widget.SwitchAccontAlert;

/** Register, guest, phone, find password, Google and Facebook logins and the login history from MainActivity's start, and the mistakes they check for. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The application context whose saved values MvUtil reads and writes in these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void registerThenPlay() {
        MainActivity activity = GameRun.start().get();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        click(login, R.id.login_tv_to_reg);
        // longer than 20: the client takes any 6+ letters/digits, and so must the server
        String name = "l3newplayerfromregister";
        type(login, R.id.login_et_reg_username, name);
        type(login, R.id.login_et_reg_password, "secret01");
        // The confirm differs from the password, so the dialog refuses with a toast. The confirm
        // is then set to match.
        type(login, R.id.login_et_reg_confirm, "secret02");
        expect(login, R.id.login_tv_reg, "两次输入的密码不一致");
        type(login, R.id.login_et_reg_confirm, "secret01");
        click(login, R.id.login_tv_reg);
        GameRun.awaitGame(activity);
        // The new account's uid is looked up on the server by name. A registration must also
        // record a "register" point.
        String uid = SERVER.userByName(name).get("uid");
        assertLoggedIn(uid, true);
        assertTrue(MvUtil.getString(app, "loginuser").contains(name));
    }

    @Test
    public void guestLogin() {
        MainActivity activity = GameRun.start().get();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        // With the server stopped, the guest request cannot connect, and the player sees the
        // connection error's message. start is called in finally so the retry below and later
        // tests have a server again.
        GameServer.stop();
        try {
            click(login, R.id.login_tv_guest);
            await(() -> ShadowToast.shownToastCount() > 0);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        } finally {
            GameServer.start();
        }
        click(login, R.id.login_tv_guest);
        GameRun.awaitGame(activity);
        String uid = MvUtil.getString(app, "uid");
        // The server marks guest accounts with usertype "2".
        assertEquals("2", SERVER.user(uid).get("usertype"));
        // A guest login records no "register" point.
        assertLoggedIn(uid, false);
        // The guest's uid is saved as "toruser", and the "loginuser" history holds it too.
        assertEquals(uid, new Gson().fromJson(MvUtil.getString(app, "toruser"), User.class).getUid());
        assertTrue(MvUtil.getString(app, "loginuser").contains(uid));
    }

    @Test
    public void phoneLoginRegistersANewPhone() {
        MainActivity activity = GameRun.start().get();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        String phone = "13803035001";
        click(login, R.id.login_tv_to_phone);
        type(login, R.id.login_et_phone, phone);
        expect(login, R.id.login_tv_phone_getcode, "验证码已发送");
        // SERVER.codeFor gives the code sent to the phone. A code that differs from it must be
        // refused before the right one is tried.
        type(login, R.id.login_et_phone_code, wrong(SERVER.codeFor(phone)));
        expect(login, R.id.login_tv_phone_login, "验证码错误");
        type(login, R.id.login_et_phone_code, SERVER.codeFor(phone));
        click(login, R.id.login_tv_phone_login);
        GameRun.awaitGame(activity);
        // An unknown phone creates a server account named by the number, so this login counts as a
        // registration.
        Map<String, String> user = SERVER.userByName(phone);
        assertEquals(phone, user.get("phone"));
        assertLoggedIn(user.get("uid"), true);
        assertTrue(MvUtil.getString(app, "savephones").contains(phone));
    }

    @Test
    public void phoneLoginOfAKnownPhoneLogsIntoItsAccount() {
        // The known phone belongs to an existing account, so the phone login must reach that uid
        // without a registration.
        String uid = SERVER.addAccount("l3phoneowner", "secret01"), phone = "13803035002";
        SERVER.user(uid).put("phone", phone);
        MainActivity activity = GameRun.start().get();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        click(login, R.id.login_tv_to_phone);
        type(login, R.id.login_et_phone, phone);
        expect(login, R.id.login_tv_phone_getcode, "验证码已发送");
        type(login, R.id.login_et_phone_code, SERVER.codeFor(phone));
        // The toast count is taken before the server stops, so the wait only accepts the new
        // connection-error toast.
        int shown = ShadowToast.shownToastCount();
        GameServer.stop();
        try {
            click(login, R.id.login_tv_phone_login);
            await(() -> ShadowToast.shownToastCount() > shown);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        } finally {
            GameServer.start();
        }
        click(login, R.id.login_tv_phone_login);
        GameRun.awaitGame(activity);
        assertLoggedIn(uid, false);
    }

    @Test
    public void findPasswordThenLogIn() {
        String uid = SERVER.addAccount("l3forgetful", "oldpass01"), phone = "13803035003";
        SERVER.user(uid).put("phone", phone);
        MainActivity activity = GameRun.start().get();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        click(login, R.id.login_tv_to_find);
        type(login, R.id.login_et_find_phone, phone);
        // A known phone makes the reset section visible, and there the code, the new password and
        // the confirm button are entered.
        expect(login, R.id.login_tv_find_check, "存在该账号 可以进行密码找回");
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_ll_find_reset).getVisibility());
        expect(login, R.id.login_tv_find_getcode, "验证码已发送");
        type(login, R.id.login_et_find_password, "newpass01");
        type(login, R.id.login_et_find_code, wrong(SERVER.codeFor(phone)));
        // The new password is refused while the code is wrong.
        expect(login, R.id.login_tv_find_ok, "验证码错误");
        type(login, R.id.login_et_find_code, SERVER.codeFor(phone));
        expect(login, R.id.login_tv_find_ok, "密码修改成功");
        // After a successful change the dialog is back on the account view, so loginAccount can
        // use the new password.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_ll_account).getVisibility());
        GameRun.loginAccount(activity, login, "l3forgetful", "newpass01");
        assertLoggedIn(uid, false);
    }

    @Test
    public void googleLogin() {
        ActivityController<MainActivity> game = GameRun.start();
        MainActivity activity = game.get();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        ShadowActivity shadow = shadowOf(activity);
        click(login, R.id.login_tv_google);
        // The first sign-in is cancelled, and the player sees the Google failure toast.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Google登录失败", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_tv_google);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The sign-in must be started with request code 1003.
        assertEquals(1003, started.requestCode);
        // The result carries an id and a display name, which the server must store as the
        // account's openid and nickname.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("id", "l3-google-1").putExtra("displayName", "Gina"));
        GameRun.awaitGame(activity);
        assertThirdPartyLogin("l3-google-1", "Gina");

        // the game starts again in the same process: the switch dialog's login gets the result
        game.destroy();
        // Built without GameRun.start, so the SDK singletons keep their state. This start shows
        // SwitchAccontAlert, and its switch button leads to the login dialog.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameRun.idle();
        click(GameRun.dialog(SwitchAccontAlert.class), R.id.tv_switch_switch);
        click(GameRun.dialog(LoginAlert.class), R.id.login_tv_google);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "l3-google-2").putExtra("displayName", "Gus"));
        GameRun.awaitGame(again);
        assertThirdPartyLogin("l3-google-2", "Gus");
        assertEquals(again, AssitantFloatAlert.mInstance.getContext()); // not the destroyed one's
    }

    @Test
    public void facebookLogin() {
        MainActivity activity = GameRun.start().get();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        click(login, R.id.login_tv_facebook);
        // A result with no user extras makes the Facebook login fail with a toast.
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertEquals("Facebook登录失败", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_tv_facebook);
        // The user_id and name extras become the server account's openid and nickname.
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "l3-facebook-1").putExtra("name", "Fred"));
        GameRun.awaitGame(activity);
        assertThirdPartyLogin("l3-facebook-1", "Fred");
    }

    @Test
    public void historyPicksAndDeletesSavedAccountsAndPhones() {
        // Saved history before launch: two accounts at rows 0 and 1, one phone at row 0, and a
        // guest uid in "toruser".
        MvUtil.putString(app, "loginuser", new Gson().toJson(Arrays.asList(new EditPull("l3first", "1", ""), new EditPull("l3second", "2", ""))));
        MvUtil.putString(app, "savephones", new Gson().toJson(Arrays.asList(new EditPhone("13803035004"))));
        MvUtil.putString(app, "toruser", "{\"uid\":\"1\"}");
        GameRun.start();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        click(login, R.id.login_tv_pull);
        // Row 1 of the account pull-down fills the username field.
        tap(1, R.id.cl_parent);
        assertEquals("l3second", text(login, R.id.login_et_username));
        click(login, R.id.login_tv_pull);
        tap(1, R.id.iv_delete);
        // Cancelling the delete dialog keeps the entry.
        click(GameRun.dialog(DeleteAlert.class), R.id.tv_delete_cancel);
        assertTrue(MvUtil.getString(app, "loginuser").contains("l3second"));
        click(login, R.id.login_tv_pull);
        tap(1, R.id.iv_delete);
        // Confirming removes only l3second from "loginuser".
        click(GameRun.dialog(DeleteAlert.class), R.id.tv_delete);
        assertFalse(MvUtil.getString(app, "loginuser").contains("l3second"));
        assertTrue(MvUtil.getString(app, "loginuser").contains("l3first"));
        assertEquals("{\"uid\":\"1\"}", MvUtil.getString(app, "toruser")); // the guest at 0 stays
        // The username field that held the deleted account is emptied.
        assertEquals("", text(login, R.id.login_et_username));
        click(login, R.id.login_tv_to_phone);
        click(login, R.id.login_tv_phone_pull);
        tap(0, R.id.cl_parent);
        assertEquals("13803035004", text(login, R.id.login_et_phone));
        click(login, R.id.login_tv_phone_pull);
        tap(0, R.id.iv_delete);
        click(GameRun.dialog(DeleteAlert.class), R.id.tv_delete);
        // Deleting the only saved phone leaves "savephones" as an empty string.
        assertEquals("", MvUtil.getString(app, "savephones"));
        // Deleting a phone leaves the account history unchanged.
        assertTrue(MvUtil.getString(app, "loginuser").contains("l3first"));
    }

    @Test
    public void presenterChecksReachThePlayer() {
        GameRun.start();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        // Each of these clicks stops at a local check with its own toast, before any request is
        // sent.
        expect(login, R.id.login_tv_login, "用户名或密码为空");
        type(login, R.id.login_et_username, "l3ab");
        type(login, R.id.login_et_password, "secret01");
        // "l3ab" is shorter than the 6 characters the check needs.
        expect(login, R.id.login_tv_login, "用户名或密码不合法 长度为6位的字母或数字非特殊字符");
        click(login, R.id.login_tv_to_reg);
        expect(login, R.id.login_tv_reg, "用户名或密码或确认密码为空");
        // The space and "!" break the letters-or-digits rule.
        type(login, R.id.login_et_reg_username, "l3 bad!");
        type(login, R.id.login_et_reg_password, "secret01");
        type(login, R.id.login_et_reg_confirm, "secret01");
        expect(login, R.id.login_tv_reg, "用户名或密码或确认密码不合法 用户名密码长度为6位的字母或数字非特殊字符");
        click(login, R.id.login_tv_reg_back);
        click(login, R.id.login_tv_to_phone);
        expect(login, R.id.login_tv_phone_getcode, "请输入手机号");
        expect(login, R.id.login_tv_phone_login, "手机号为空");
        // "12345" is too short to pass as a phone number.
        type(login, R.id.login_et_phone, "12345");
        expect(login, R.id.login_tv_phone_getcode, "请输入正确的手机号");
        expect(login, R.id.login_tv_phone_login, "验证码为空");
        type(login, R.id.login_et_phone_code, "123456");
        // Once a code is given, the phone login checks the number's format.
        expect(login, R.id.login_tv_phone_login, "请输入正确的手机号");
        click(login, R.id.login_tv_phone_back);
        click(login, R.id.login_tv_to_find);
        expect(login, R.id.login_tv_find_check, "手机号为空");
        expect(login, R.id.login_tv_find_ok, "找回的账号名称为空");
        type(login, R.id.login_et_find_phone, "13803035009");
        expect(login, R.id.login_tv_find_ok, "用户名或密码或验证码为空");
        type(login, R.id.login_et_find_code, "123456");
        // "abc" is too short for a new password.
        type(login, R.id.login_et_find_password, "abc");
        expect(login, R.id.login_tv_find_ok, "新密码或手机号不合法 新密码长度为6位的字母或数字非特殊字符");
    }

    @Test
    public void serverRefusalsReachThePlayer() {
        SERVER.addAccount("l3taken01", "secret01");
        GameRun.start();
        LoginAlert login = GameRun.dialog(LoginAlert.class);
        type(login, R.id.login_et_username, "l3taken01");
        type(login, R.id.login_et_password, "secret02");
        // The password is wrong, so the server refuses the login.
        expect(login, R.id.login_tv_login, "密码错误");
        click(login, R.id.login_tv_to_reg);
        type(login, R.id.login_et_reg_username, "l3taken01");
        type(login, R.id.login_et_reg_password, "secret01");
        type(login, R.id.login_et_reg_confirm, "secret01");
        // The name is already on the server, so registration is refused.
        expect(login, R.id.login_tv_reg, "该用户名已被注册");
        int shown = ShadowToast.shownToastCount();
        // The dialog's presenter is read by reflection and its name check is called directly. The
        // server's reply reaches the player as a toast.
        LoginNewPrensterImpl presenter = ReflectionHelpers.getField(login, "mLoginNewPrensterImpl");
        presenter.checkRegUser(LoginAlert.CHECK_USERNAME_REG, "l3taken01");
        await(() -> ShadowToast.shownToastCount() > shown && "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        presenter.oauthWEchat(app); // the dialog's presenter has no WeChat app id: no WeChat login starts
        click(login, R.id.login_tv_reg_back);
        click(login, R.id.login_tv_to_find);
        type(login, R.id.login_et_find_phone, "13803035008");
        // An unknown phone is refused, the reset section stays hidden, and the dialog stays open.
        expect(login, R.id.login_tv_find_check, "用户不存在");
        assertEquals(View.GONE, login.findViewById(R.id.login_ll_find_reset).getVisibility());
        assertTrue(login.isShowing());
    }

    /** Clicks and waits until the player is told the text (as the newest toast). */
    private static void expect(Dialog dialog, int id, String toast) {
        // The count is taken before the click, so only a new toast with exactly this text ends the
        // wait. An older toast with the same text does not count.
        int shown = ShadowToast.shownToastCount();
        click(dialog, id);
        await(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String wrong(String code) {
        // Returns a six-digit code that differs from the right one: for "000000" it gives
        // "111111", for anything else "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps a view of a row of the history pull-down now showing. */
    private void tap(int position, int id) {
        // The pull-down is the newest popup window, and its content is a ListView. getView builds
        // a new row for the position with no recycled view, and clicking the child view runs that
        // row's listener. idle then runs what the click posted.
        ListView list = (ListView) shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView();
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        GameRun.idle();
    }

    private void assertThirdPartyLogin(String openId, String name) {
        String uid = MvUtil.getString(app, "uid");
        // The server account found by the saved uid must hold the third-party id and name.
        assertEquals(openId, SERVER.user(uid).get("openid"));
        assertEquals(name, SERVER.user(uid).get("nickname"));
        // A third-party login saves "unneedBind" as true and counts as a registration.
        assertTrue(MvUtil.getBoolean(app, "unneedBind"));
        assertLoggedIn(uid, true);
    }

    /** The bookkeeping every login route does for the server's user uid. */
    private void assertLoggedIn(String uid, boolean registered) {
        assertEquals(uid, MvUtil.getString(app, "uid"));
        assertEquals(uid, new Gson().fromJson(MvUtil.getString(app, "currentlogin"), User.class).getUid());
        // "loginpoint" holds the login time in seconds as a string. "loginpointlong" holds it in
        // milliseconds: for example 1700000000123 / 1000 = 1700000000, which must equal
        // GAME_STARTTIME.
        assertEquals(String.valueOf(GameConfig.GAME_STARTTIME), MvUtil.getString(app, "loginpoint"));
        assertEquals(GameConfig.GAME_STARTTIME, MvUtil.getLong(app, "loginpointlong") / 1000);
        // the login time (the trial hour counts from it), not the account's
        assertTrue(Math.abs(Timestamp.valueOf(GameConfig.CREATE_TIME).getTime() / 1000 - GameConfig.GAME_STARTTIME) < 5);
        boolean timer = false, login = false, register = false;
        // getAllStartedServices leaves the queue as it is, unlike nextService in the other tests,
        // so every start since launch is seen.
        for (Intent intent : shadowOf((android.app.Application) app).getAllStartedServices()) {
            String service = intent.getComponent().getClassName();
            timer |= service.equals(TimeUploadService.class.getName());
            if (service.equals(RecordPointService.class.getName())) {
                PointUpLoad point = (PointUpLoad) intent.getSerializableExtra("upload");
                login |= point.getMethod().equals("login") && uid.equals(point.getUid());
                register |= point.getMethod().equals("register") && uid.equals(point.getUid());
            }
        }
        // Every login must start the online-time service and record a "login" point for this uid.
        // A "register" point must be there exactly when registered is true.
        assertTrue(timer && login);
        assertEquals(registered, register);
    }
}
