/*
 * Checks what MainActivity and the SDK do around the game's life: launch settings and activation
 * report, splash then login, back key and exit screen, permission results, destroy after a pay,
 * and online-time reports. Robolectric records started services but does not run them, so each
 * test takes the intent with nextService and runs the service with run, then waits for the effect
 * in SERVER's reports or in the log. Exit callbacks reach the exits list through exitListener,
 * which openExitScreen passes to sdkGameExit. GameRun.start resets the SDK singletons before each
 * launch.
 */
package com.renribex.jzsj.gamehk;

import static com.renribex.jzsj.gamehk.GameRun.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.entity.PayParam;
import com.renribex.sdkcommunication.entity.PointUpLoad;
import com.renribex.sdkcommunication.listener.SdkExitListener;
import com.renribex.sdkcommunication.listener.SdkPayListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gank.com.andriodgamesdk.Delegate;
import gank.com.andriodgamesdk.GankSdk;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.model.TimeUpLoad;
import gank.com.andriodgamesdk.pay.google.GooglePayManager;
import gank.com.andriodgamesdk.service.RecordPointService;
import gank.com.andriodgamesdk.service.TimeUploadPointService;
import gank.com.andriodgamesdk.service.TimeUploadService;
import gank.com.andriodgamesdk.ui.SdkExitActivity;
import gank.com.andriodgamesdk.ui.widget.AssitantFloatAlert;
import gank.com.andriodgamesdk.ui.widget.GameExitAlert;
import gank.com.andriodgamesdk.ui.widget.LoginAlert;
import gank.com.andriodgamesdk.ui.widget.PayGoogleAlert;
import gank.com.andriodgamesdk.ui.widget.PostAlert;

/** Launch, exit, permission results, destroy and the online-time services. */
@RunWith(RobolectricTestRunner.class)
public class HostLifecycleTest {
    /**
     * Records each exitListener call in order, as "exit" or "cancel". JUnit makes a new instance
     * for every test, so the list starts empty in each one.
     */
    private final List<String> exits = new ArrayList<>();
    /**
     * Handed to sdkGameExit by openExitScreen. It only records which callback ran, so the tests
     * can check both the kind and the number of calls.
     */
    private final SdkExitListener exitListener = new SdkExitListener() {
        @Override
        public void onExit(Context context) {
            exits.add("exit");
        }

        @Override
        public void cancelExit() {
            exits.add("cancel");
        }
    };

    @Test
    public void launchStoresSettingsPostsActiveAndClosesSplash() {
        // SERVER is static and shared by every test in the run, so activation reports from earlier
        // launches are still there. The wait below therefore checks that the count grew past this
        // value rather than that it equals one.
        long before = SERVER.reports().stream().filter(r -> "androidactivate".equals(r.get("type"))).count();
        MainActivity activity = GameRun.start().get();
        // Settings the launch must save, paired by index with values: both arrays have to keep the
        // same length and order.
        String[] keys = {"appid", "channelid", "post", "gift", "contact", "sub_channelid", "soleid", "advId"};
        String[] values = {"YOUR_APP_ID", "YOUR_CHANNEL_ID", "https://content.portal.example/game/newList.php?gameid=1",
                "https://content.portal.example/game/gift.php?gameid=1", "https://content.portal.example/game/contact.php", "0", "0", "0"};
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], values[i], MvUtil.getString(activity, keys[i]));
        // The launch must have asked for a RecordPointService whose "upload" extra is a
        // PointUpLoad with method "active".
        Intent point = nextService(RecordPointService.class);
        assertEquals("active", ((PointUpLoad) point.getSerializableExtra("upload")).getMethod());
        // Running the service by hand sends the report. The report must carry the app id and
        // userid "0", because no one has logged in yet.
        run(RecordPointService.class, point);
        GameRun.await(() -> SERVER.reports().stream().filter(r -> "androidactivate".equals(r.get("type"))
                && "YOUR_APP_ID".equals(r.get("appid")) && "0".equals(r.get("userid"))).count() > before);
        // The splash is up right after launch. idleFor then moves the main looper's clock on by 2
        // seconds and runs the delayed tasks due by then, which close the splash and show the
        // login dialog.
        assertTrue(GankSdk.getInstance().getSplashDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(GankSdk.getInstance().getSplashDialog().isShowing());
        GameRun.dialog(LoginAlert.class);
    }

    @Test
    public void backKeyOpensTheExitDialogAndCancelClosesIt() {
        MainActivity activity = GameRun.start().get();
        // On MainActivity the back key shows GameExitAlert directly, without the SdkExitActivity
        // that openExitScreen goes through.
        activity.onBackPressed();
        GameExitAlert exit = GameRun.dialog(GameExitAlert.class);
        assertEquals("确定要退出游戏吗？", text(exit, R.id.tv_exit_title));
        assertEquals("退出", text(exit, R.id.tv_exit_exit));
        assertEquals("取消", text(exit, R.id.tv_exit_no));
        // Cancel must close only the dialog: the activity keeps running.
        GameRun.click(exit, R.id.tv_exit_no);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitScreenExitVersusCancelAndQuickSecondCancel() {
        // Any Activity works as the context for sdkGameExit here, so this test needs no
        // MainActivity and no login.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameExitAlert cancelled = openExitScreen(game);
        GameRun.click(cancelled, R.id.tv_exit_no);
        // The second click lands on the dialog that is already cancelled. exits must still hold a
        // single "cancel", so a quick repeat reports nothing more.
        GameRun.click(cancelled, R.id.tv_exit_no);
        assertEquals(List.of("cancel"), exits);
        assertFalse(cancelled.isShowing());
        // A new exit screen opened after the cancel. Choosing exit appends "exit" after the
        // earlier "cancel".
        GameExitAlert exit = openExitScreen(game);
        GameRun.click(exit, R.id.tv_exit_exit);
        assertEquals(List.of("cancel", "exit"), exits);
    }

    @Test
    public void permissionResultsReachTheGame() {
        MainActivity activity = GameRun.start().get();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // The two results use different request codes, so each log line below can be matched to
        // its own call.
        activity.onRequestPermissionsResult(123, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(124, phone, new int[]{PackageManager.PERMISSION_DENIED});
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("GameApi").forEach(l -> logs.add(l.msg));
        // GameApi logs the request code and the permission list in List.toString form, with square
        // brackets.
        assertTrue(logs.toString(), logs.contains("onPermissionsGranted 123 [android.permission.READ_PHONE_STATE]"));
        assertTrue(logs.toString(), logs.contains("onPermissionsDenied 124 [android.permission.READ_PHONE_STATE]"));
    }

    @Test
    public void destroyAfterTheThirdPartyPayPageHidesAssistantAndDropsListeners() {
        // the third-party pay page makes no billing manager: destroy has none to release
        SERVER.thirdPayUrl("https://pay.example/androidSdk/pay/thirdPay.php?txid=20");
        // finally puts back the Google pay page even if the assertion fails, because SERVER is
        // shared with the tests that follow.
        try {
            // With the third-party pay page, googlePayThenDestroy finds no billing manager.
            assertNull(googlePayThenDestroy("player20a"));
        } finally {
            SERVER.thirdPayUrl(null);
        }
    }

    @Test
    public void destroyReleasesBilling() {
        // A Google pay creates a billing manager. After destroy the GooglePayManager singleton
        // field must be cleared.
        assertNotNull(googlePayThenDestroy("player20b"));
        assertNull(ReflectionHelpers.getStaticField(GooglePayManager.class, "mInstance"));
    }

    /** Logs in, pays by Google, destroys the game; returns the billing manager of the pay. */
    private GooglePayManager googlePayThenDestroy(String name) {
        // Each caller passes its own name, so the accounts it adds to the shared SERVER do not
        // clash.
        SERVER.addAccount(name, "secret20");
        ActivityController<MainActivity> controller = GameRun.start();
        MainActivity activity = controller.get();
        GameRun.loginAccount(activity, GameRun.dialog(LoginAlert.class), name, "secret20");
        // After login the assistant float's logo is in a window. The same view is checked again
        // after destroy.
        View logo = ReflectionHelpers.getField(AssitantFloatAlert.mInstance, "logoView");
        assertTrue(logo.isAttachedToWindow());
        // A one-element array, so the anonymous listener can set the flag while the local variable
        // stays effectively final.
        boolean[] cancelled = new boolean[1];
        GameRun.googlePay(activity, "20", new SdkPayListener() {
            public void paySucess(int code, PayParam param) {
            }

            public void payCancel(int code) {
                cancelled[0] = true;
            }

            public void payError(int code, String msg) {
            }
        });
        // Waits for whichever outcome the pay reaches: the listener hears a cancel, or a PostAlert
        // becomes the newest dialog.
        GameRun.await(() -> cancelled[0] || ShadowDialog.getLatestDialog() instanceof PostAlert);
        // The billing manager is read before destroy, while the pay dialog still holds it.
        GooglePayManager billing = PayGoogleAlert.getInstance(activity, null).getGooglePayManager();
        // Drives the lifecycle in its usual order. idle then runs anything destroy posted before
        // the checks.
        controller.pause().stop().destroy();
        GameRun.idle();
        assertFalse(logo.isAttachedToWindow());
        // Destroy must drop the login and menu listeners held in Delegate's static fields.
        assertNull(Delegate.sdkLoginListener);
        assertNull(Delegate.sdkMenuListener);
        return billing;
    }

    @Test
    public void onlineTimeReachesTheReportServiceOnExitAndOnTaskRemoval() {
        SERVER.addAccount("player21", "secret21");
        MainActivity activity = GameRun.start().get();
        GameRun.loginAccount(activity, GameRun.dialog(LoginAlert.class), "player21", "secret21");
        String uid = MvUtil.getString(activity, "uid");
        // Login started a TimeUploadService. The test builds it from that intent and starts it
        // with start id 1, as Android would.
        Intent started = nextService(TimeUploadService.class);
        TimeUploadService service = Robolectric.buildService(TimeUploadService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        // Choosing exit on the exit screen starts TimeUploadService again. The second
        // onStartCommand, with start id 2, must report online time from GAME_STARTTIME.
        GameRun.click(openExitScreen(activity), R.id.tv_exit_exit);
        assertEquals(List.of("exit"), exits);
        service.onStartCommand(nextService(TimeUploadService.class), 0, 2);
        reportsOnlineTime(uid, GameConfig.GAME_STARTTIME);
        // Removing the task also reports online time, this time from the "loginpoint" saved at
        // login.
        service.onTaskRemoved(null);
        GameRun.idle();
        reportsOnlineTime(uid, Integer.parseInt(MvUtil.getString(activity, "loginpoint")));
    }

    private void reportsOnlineTime(String uid, int start) {
        // Each report arrives as a TimeUploadPointService start whose "timeUpLoad" extra carries
        // the user and the start time.
        Intent intent = nextService(TimeUploadPointService.class);
        TimeUpLoad upLoad = (TimeUpLoad) intent.getSerializableExtra("timeUpLoad");
        assertEquals(uid, upLoad.getUid());
        assertEquals(start, upLoad.getStart());
        // The log is cleared first, so the wait below only matches an "uploadHttp" line written by
        // this run of the service.
        ShadowLog.clear();
        run(TimeUploadPointService.class, intent);
        GameRun.await(() -> ShadowLog.getLogsForTag("TimeUploadPointService").stream().anyMatch(l -> l.msg.equals("uploadHttp")));
    }

    private GameExitAlert openExitScreen(Context context) {
        // sdkGameExit starts SdkExitActivity instead of showing a dialog itself. The test builds
        // that activity from the recorded intent, and its setup shows GameExitAlert.
        GankSdk.getInstance().sdkGameExit(context, exitListener);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SdkExitActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(SdkExitActivity.class, intent).setup();
        return GameRun.dialog(GameExitAlert.class);
    }

    private static String text(GameExitAlert dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next started service of the given class, as Android would start it. */
    private static Intent nextService(Class<? extends Service> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService takes each intent off Robolectric's queue. Intents for other
        // services that come before the match are dropped, so a later call only sees later starts.
        // A null from the queue means no start is left, and the loop ends with the AssertionError.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    private static <T extends Service> void run(Class<T> type, Intent intent) {
        // Creates the service and delivers the intent once with start id 1.
        Robolectric.buildService(type, intent).create().get().onStartCommand(intent, 0, 1);
    }
}
