/*
 * Keeps a started service running to relay play-time reports and to report when the app's task is
 * removed. onStartCommand forwards any TimeUpLoad extra to TimeUploadPointService and returns
 * START_STICKY. When the system calls onTaskRemoved after the user removes the app's task, it
 * builds a TimeUpLoad from the uid and login point saved through MvUtil and the current time. It
 * then sends that TimeUpLoad in an explicit broadcast to a receiver.
 */
package gank.com.andriodgamesdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.renribex.sdkcommunication.MvUtil;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.model.TimeUpLoad;
import gank.com.andriodgamesdk.utils.LogUtil;
import gank.com.andriodgamesdk.utils.TimeUtil;

import java.util.Date;

public class TimeUploadService extends Service {
    private static final String TAG = TimeUploadService.class.getSimpleName();


    public TimeUploadService() {
    }

    public static void startTimeUp(Context context, TimeUpLoad timeUpLoad) {
        LogUtil.e("TimeUploadPointService", "TimeUploadPointService");
        Intent intent = new Intent(context, TimeUploadService.class);
        intent.putExtra("timeUpLoad", timeUpLoad);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startTimeUp(Context context) {
        LogUtil.e("TimeUploadPointService", "TimeUploadPointService");
        Intent intent = new Intent(context, TimeUploadService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.e(TAG, "onCreate");
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            NotificationChannel channel = new NotificationChannel("gank.com.gank.com.andriodgamesdk.service", "TimeUploadService", NotificationManager.IMPORTANCE_NONE);
            // LED灯
            channel.setLightColor(Color.BLUE);
            // 锁屏显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            // Notification id 3, on the channel id shared with the other report services.
            startForeground(3, new NotificationCompat.Builder(this, "gank.com.gank.com.andriodgamesdk.service")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("启动计时上报")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which this check
        // skips.
        if (intent != null) {
            TimeUpLoad timeUpLoad = (TimeUpLoad) intent.getSerializableExtra("timeUpLoad");
            if (timeUpLoad != null) {
                // TimeUploadPointService builds the report itself; this service only forwards the
                // TimeUpLoad and stays running.
                TimeUploadPointService.startTimeUp(this, timeUpLoad);
            }
        }

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtil.e(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        TimeUpLoad timeUpLoad = new TimeUpLoad();
        timeUpLoad.setUid(MvUtil.getString(this, "uid", ""));
        timeUpLoad.setPackagename("gank.com.gank.com.andriodgamesdk");
        // A numeric "loginpoint" must already be stored. The "" default makes Integer.parseInt
        // throw NumberFormatException, and then no broadcast is sent.
        timeUpLoad.setStart(Integer.parseInt(MvUtil.getString(this, "loginpoint", "")));
        timeUpLoad.setEnd(TimeUtil.getSecondTimestampTwo(new Date()));
        // Online time is fixed at 1.0 instead of being computed from start and end.
        timeUpLoad.setOnline(1.0F);
        Intent timeTaskRemove = new Intent("taskremove");
        // An explicit component targets the receiver class directly. This also keeps the broadcast
        // deliverable on 8.0+, where most implicit broadcasts to manifest receivers are not
        // delivered.
        timeTaskRemove.setComponent(new ComponentName("gank.com.gank.com.andriodgamesdk", "gank.com.gank.com.andriodgamesdk.reciever.TimeRecievier"));
        timeTaskRemove.putExtra("timeUpLoad", timeUpLoad);
        sendBroadcast(timeTaskRemove);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            stopForeground(true);
        } else {
            stopSelf();
        }
    }
}
