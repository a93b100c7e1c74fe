/*
 * Drives the SDK's pay paths and the role report through a logged-in MainActivity under
 * Robolectric, against the GameRun SERVER. Each test logs in its own account and then starts a
 * payment, either from the game script (gamePay through the engine's native interface) or through
 * GameRun.googlePay. It follows the activity, dialog or service that call starts and checks the
 * toasts, the listener calls gathered in heard, and what SERVER stored. For an account with no
 * phone, the first gamePay opens PhoneBindActivity instead of the order screen, so the gamePay
 * tests bind a phone and then repeat the same call.
 */
package com.renribex.jzsj.gamehk;

import static com.renribex.jzsj.gamehk.GameRun.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.renribex.sdkcommunication.entity.PayParam;
import com.renribex.sdkcommunication.listener.SdkPayListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.service.RecordPointService;
import gank.com.andriodgamesdk.ui.PayActivity;
import gank.com.andriodgamesdk.ui.PhoneBindActivity;
import gank.com.andriodgamesdk.ui.WebWxPayActivity;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;
import gank.com.andriodgamesdk.ui.widget.PhoneBindAlert;
import gank.com.andriodgamesdk.ui.widget.PostAlert;

/** Pay from the game, Google pay, the role report. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Set by login; every helper below reads it, so login must run first in each test.
     */
    private MainActivity game;
    /**
     * SdkPayListener callbacks in arrival order, each as its kind and code, for example "cancel
     * 3".
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * BillingClient.testPaid and the SERVER third-pay URL are static and outlive a test, so both
     * go back to their defaults before each one.
     */
    @Before
    public void reset() {
        BillingClient.testPaid = false;
        // With no URL set, googlePay reaches Google billing, which
        // googleBillingIsUnpaidUnlessTheStandInPays depends on; googlePayOpensTheThirdPartyPage
        // sets its own URL.
        SERVER.thirdPayUrl(null);
    }

    /**
     * Registers the name with a fixed password on SERVER, starts the game and logs in through the
     * LoginAlert it shows; each test passes a different name.
     */
    private void login(String name) {
        SERVER.addAccount(name, "secret01");
        game = GameRun.start().get();
        GameRun.loginAccount(game, GameRun.dialog(LoginAlert.class), name, "secret01");
    }

    /** The game script's pay call; returns the screen the SDK starts. */
    private Intent gamePay(String orderId, String price) {
        // The JSON is built by concatenation, so orderId and price must not contain quotes; the
        // productName sent here is the text the order screen and the SERVER subject show later.
        GameRun.engine(game).callNativeInterface("gamePay", "{\"orderId\":\"" + orderId + "\",\"price\":\"" + price
                + "\",\"productId\":\"p1\",\"productName\":\"元宝\",\"extend_info\":\"x\"}");
        // getNextStartedActivity takes the intent off the queue, so each call returns only the
        // screen this pay call started.
        return shadowOf(game).getNextStartedActivity();
    }

    private void bindPhone(Intent bind, String phone) {
        // A gamePay for an account with no bound phone must lead here before any order screen
        // appears.
        assertEquals(PhoneBindActivity.class.getName(), bind.getComponent().getClassName());
        ActivityController<PhoneBindActivity> screen = Robolectric.buildActivity(PhoneBindActivity.class, bind).setup();
        PhoneBindAlert alert = GameRun.dialog(PhoneBindAlert.class);
        GameRun.type(alert, R.id.et_bind_phone, phone);
        GameRun.click(alert, R.id.tv_bind_getcode);
        // The code request finishes off the main thread, so the test waits until SERVER has issued
        // a code for this phone before typing it.
        GameRun.await(() -> SERVER.codeFor(phone) != null);
        GameRun.type(alert, R.id.et_bind_code, SERVER.codeFor(phone));
        GameRun.click(alert, R.id.tv_bind_login);
        // The bind screen finishes once the code is accepted; destroying it afterwards keeps it
        // from lingering into the next gamePay.
        GameRun.await(() -> screen.get().isFinishing());
        screen.destroy();
    }

    /** Opens the WeChat H5 page from the order screen and comes back from it; returns the game's toast. */
    private String payWechat(ActivityController<PayActivity> screen, String paidOrder) {
        screen.get().findViewById(R.id.tv_pay_wechat).performClick();
        ActivityController<WebWxPayActivity> page = Robolectric.buildActivity(WebWxPayActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup();
        WebView web = page.get().findViewById(R.id.webview);
        // With a null paidOrder the page is left unpaid, which gives the cancel or fail outcome
        // instead of success.
        if (paidOrder != null) {
            GameRun.await(() -> shadowOf(web).getLastLoadedUrl() != null);
            // The H5 page URL carries the order id, e.g. order_id=A-1001; marking that order paid
            // on SERVER before coming back is what makes the result a success.
            assertEquals("https://yxsdk.example/androidSdk/pay/h5_page.php?order_id=" + paidOrder, shadowOf(web).getLastLoadedUrl());
            SERVER.markPaid(paidOrder);
        }
        // Pausing and resuming the pay page is the step after which the order screen finishes, as
        // the wait below expects.
        page.pause().resume();
        GameRun.await(() -> screen.get().isFinishing());
        screen.destroy();
        page.destroy();
        // Gives the latest toast of the whole run, so a caller resets ShadowToast first when an
        // older toast could be mistaken for this one.
        return ShadowToast.getTextOfLatestToast();
    }

    private ActivityController<PayActivity> order(Intent pay) {
        // Reaching PayActivity means the account already has a phone, so callers bind one first.
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, pay).setup();
    }

    @Test
    public void gamePayBindsAPhoneThenPaysByWechat() {
        login("payer001");
        // The same order id is sent twice: the first call only leads to phone binding, the second
        // to the order screen.
        bindPhone(gamePay("A-1001", "6"), "13800001001");
        ActivityController<PayActivity> screen = order(gamePay("A-1001", "6"));
        assertEquals("商品：元宝", ((TextView) screen.get().findViewById(R.id.tv_pay_name)).getText().toString());
        assertEquals("支付成功", payWechat(screen, "A-1001"));
        Map<String, String> o = SERVER.order("A-1001");
        // SERVER kept the price as the amount and the productName as the subject, giving "6 元宝".
        assertEquals("6 元宝", o.get("amount") + " " + o.get("subject"));
    }

    @Test
    public void orderCheckCancelsUnpaidAndFailsWithoutOrderId() {
        login("payer002");
        bindPhone(gamePay("B-1", "30"), "13800001002");
        // Pressing cancel on the order screen itself gives the cancel toast without opening the
        // WeChat page.
        order(gamePay("B-1", "30")).get().findViewById(R.id.tv_pay_cancel).performClick();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // Cleared so that the next check cannot pass on the cancel toast left over from the line
        // above.
        ShadowToast.reset();
        assertEquals("支付取消", payWechat(order(gamePay("B-1", "30")), null));
        // An empty order id fails instead of cancelling, even though the page is left unpaid in
        // both cases.
        assertEquals("支付失败", payWechat(order(gamePay("", "30")), null));
        ActivityController<PayActivity> screen = order(gamePay("B-2", "30"));
        // Cleared again so the check after the server outage sees only the toast that the outage
        // causes.
        ShadowToast.reset();
        GameServer.stop();
        try { // the pay page cannot be had
            screen.get().findViewById(R.id.tv_pay_wechat).performClick();
            Robolectric.buildActivity(WebWxPayActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
            GameRun.await(() -> screen.get().isFinishing());
        } finally {
            // Restarted in finally so that later tests still have a server even if the steps above
            // throw.
            GameServer.start();
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    private void googlePay(String orderId) {
        // Each callback records its kind and code; paySucess keeps the interface's spelling.
        GameRun.googlePay(game, orderId, new SdkPayListener() {
            public void paySucess(int code, PayParam param) { heard.add("sucess " + code); }
            public void payCancel(int code) { heard.add("cancel " + code); }
            public void payError(int code, String msg) { heard.add("error " + code); }
        });
    }

    @Test
    public void googlePayOpensTheThirdPartyPage() throws Exception {
        login("payer003");
        String url = "https://pay.example/androidSdk/pay/thirdPay.php?txid=G-1";
        SERVER.thirdPayUrl(url);
        googlePay("G-1");
        // The third-party page appears asynchronously as a PostAlert dialog, so the test waits for
        // it before reading its WebView.
        GameRun.await(() -> ShadowDialog.getLatestDialog() instanceof PostAlert);
        PostAlert page = (PostAlert) ShadowDialog.getLatestDialog();
        WebView web = page.findViewById(R.id.web_alert);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("r1", SERVER.order("G-1").get("who"));
        // A pay app's link on the page goes to the app, or asks for one.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        // Robolectric has no app that can open the weixin link, so the page asks for a pay app to
        // be installed.
        assertEquals("请先安装支付应用", ShadowToast.getTextOfLatestToast());
        // The JavaScript bridge is fetched by the name "andriod" exactly as registered, and
        // payclose is then called by reflection as page script would call it.
        Object js = shadowOf(web).getJavascriptInterface("andriod");
        Method close = js.getClass().getMethod("payclose");
        close.setAccessible(true);
        close.invoke(js);
        // Runs the work queued by payclose so the dialog is dismissed before isShowing is checked.
        GameRun.idle();
        assertFalse(page.isShowing());
    }

    @Test
    public void googleBillingIsUnpaidUnlessTheStandInPays() {
        login("payer004");
        googlePay("G-2");
        GameRun.await(() -> heard.size() == 1 && SERVER.order("G-2") != null);
        // Without testPaid the billing flow ends as cancelled; the listener hears code 3, and the
        // order stays on SERVER with status "0".
        assertEquals("cancel 3", heard.get(0));
        assertEquals("0", SERVER.order("G-2").get("status"));
        BillingClient.testPaid = true;
        googlePay("G-3");
        // The test waits for status "1" as well, since SERVER marks the order paid only after the
        // success callback path has run.
        GameRun.await(() -> heard.size() == 2 && SERVER.order("G-3") != null && "1".equals(SERVER.order("G-3").get("status")));
        assertEquals("sucess 3", heard.get(1));
        assertEquals("gem_6", SERVER.order("G-3").get("product_id"));
    }

    @Test
    public void roleReportPostsALoginPoint() {
        login("player17");
        // Cleared so the next started service read below is the one that UploadRole starts.
        shadowOf(game.getApplication()).clearStartedServices();
        GameRun.engine(game).callNativeInterface("UploadRole", "{\"roleId\":\"r-77\",\"roleLevel\":\"12\",\"serviceId\":\"s3\",\"dataType\":\"1\"}");
        // Robolectric does not run started services by itself, so the test builds
        // RecordPointService from that intent and delivers one start command.
        Robolectric.buildService(RecordPointService.class, shadowOf(game.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        GameRun.await(() -> SERVER.reports().stream().anyMatch(p -> "r-77".equals(p.get("who"))));
        Map<String, String> p = SERVER.reports().stream().filter(r -> "r-77".equals(r.get("who"))).findFirst().get();
        // dataType "1" is reported as type androidlogin, with roleLevel and serviceId carried over
        // as level and serverid.
        assertEquals("androidlogin 12 s3", p.get("type") + " " + p.get("level") + " " + p.get("serverid"));
        assertEquals(SERVER.userByName("player17").get("uid"), p.get("userid"));
    }
}
