/*
 * Counts minutes down on an executor and calls playComplete on Delegate.sdkLoginListener when they
 * reach zero. startCountDown starts the service with the minute count as an extra, onCreate posts
 * the foreground notification that Android 8.0+ requires, and onHandleIntent passes the count to
 * countDownServer. That executor is kept in a static field, so a later start cancels an earlier
 * countdown, and it keeps ticking after the service has handled the intent.
 */
package gank.com.andriodgamesdk.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;

import androidx.core.app.NotificationCompat;

import com.renribex.sdkcommunication.listener.SdkCertificationListener;

import gank.com.andriodgamesdk.Delegate;
import gank.com.andriodgamesdk.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CountDownTimeService extends IntentService {
    private static final String TAG = CountDownTimeService.class.getSimpleName();
    private SdkCertificationListener mSdkCertificationListener;
    private CountDownTimer countDownTimer;
    private int diffMin;
    // The running countdown: a new start replaces it.
    private static ScheduledExecutorService countDown;

    public CountDownTimeService() {
        super("CountDownTimeService");
    }

    /**
     * On Android 8.0 and up, a foreground start obliges the service to call startForeground soon
     * after; onCreate does that.
     */
    public static void startCountDown(Context context, int countDownTime) {
        Intent intent = new Intent(context, CountDownTimeService.class);
        intent.putExtra("countdowntime", countDownTime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            NotificationChannel channel = new NotificationChannel("gank.com.andriodgamesdk.service", "CountDownTimeService", NotificationManager.IMPORTANCE_NONE);
            // LED灯
            channel.setLightColor(Color.BLUE);
            // 锁屏显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            // Notification id 1, also used by RecordPointService, on this class's own channel id.
            startForeground(1, new NotificationCompat.Builder(this, "gank.com.andriodgamesdk.service")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("计时")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra reads as 0, which gives a 60-minute countdown.
            int countDownTime = intent.getIntExtra("countdowntime", 0);
            countDownServer(countDownTime);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private void countDownServer(int countDownTime) {
        // Example: 45 gives diffMin 15, and since the first tick comes one minute after
        // scheduling, playComplete fires after 15 minutes. At 60 or more, diffMin starts at 0 or
        // below, and the exact-zero check after each decrement is never met.
        diffMin = 60 - countDownTime;
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(10);

        // Count the remaining minutes down once per minute; notify when they run out
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                diffMin--;
                if (diffMin == 0) {
                    // Runs on an executor thread, not the main thread; shutdown also cancels the
                    // periodic task, so no later tick runs.
                    Delegate.sdkLoginListener.playComplete();
                    service.shutdown();
                }
            }
        }, 1, 1, TimeUnit.MINUTES);
        // Locked on the class because countDown is static and shared by every instance of the
        // service.
        synchronized (CountDownTimeService.class) {
            if (countDown != null) {
                countDown.shutdownNow();
            }
            countDown = service;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown executor is left running here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            stopForeground(true);
        } else {
            stopSelf();
        }
    }
}
