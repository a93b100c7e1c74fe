/*
 * Turns a TimeUpLoad from an intent into play-time report parameters inside an IntentService. The
 * two startTimeUp overloads start it with or without that extra. onHandleIntent reads the extra on
 * the worker thread and, when it is present, upLoadPointServer builds params from the app and
 * channel ids, user id, IP, and start, end and online times, then passes them to uploadHttp.
 * getProcessName and isProcessExit are public helpers: one looks up a process name by a stored
 * pid, the other scans this app's tasks.
 */
package gank.com.andriodgamesdk.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.model.TimeUpLoad;
import gank.com.andriodgamesdk.net.request.RequestParams;
import gank.com.andriodgamesdk.utils.IpUtil;
import gank.com.andriodgamesdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class TimeUploadPointService extends IntentService {
    private static final String TAG = TimeUploadPointService.class.getSimpleName();
    private String upuid;
    private String ipAddress;
    private String mPackName;
    private ActivityManager mActivityManager;

    public TimeUploadPointService() {
        super("TimeUploadPointService");
    }

    public static void startTimeUp(Context context, TimeUpLoad timeUpLoad) {
        LogUtil.e("TimeUploadPointService", "TimeUploadPointService");
        Intent intent = new Intent(context, TimeUploadPointService.class);
        intent.putExtra("timeUpLoad", timeUpLoad);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Starts the service with no extra, so onHandleIntent finds no TimeUpLoad and only logs. On
     * 8.0+ the foreground notification is still posted in onCreate.
     */
    public static void startTimeUp(Context context) {
        LogUtil.e("TimeUploadPointService", "TimeUploadPointService");
        Intent intent = new Intent(context, TimeUploadPointService.class);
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
            NotificationChannel channel = new NotificationChannel("gank.com.gank.com.andriodgamesdk.service", "TimeUploadPointService", NotificationManager.IMPORTANCE_NONE);
            // LED灯
            channel.setLightColor(Color.BLUE);
            // 锁屏显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            // Notification id 4, distinct from the ids 1 and 3 used by the other services, so it
            // does not replace their notifications.
            startForeground(4, new NotificationCompat.Builder(this, "gank.com.gank.com.andriodgamesdk.service")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("计时上报")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build());
        }
    }


    /**
     * 取得保存的 apppid 对应进程的名称
     *
     * @return 进程名称
     */
    public String getProcessName() {
        try {
            // The pid comes from the int stored under "apppid". /proc/<pid>/cmdline holds the
            // command line with NUL separators and no newline, so readLine returns all of it.
            File file = new File("/proc/" + MvUtil.getInt(this, "apppid") + "/cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // If the process is gone, the file is missing or empty. The exception is caught, and
            // the method returns null; an empty file's reader is closed first.
            String read = mBufferedReader.readLine();
            mBufferedReader.close();
            // trim strips characters at or below space, NUL included. For example, a process with
            // no arguments is stored as its name plus one NUL, and this yields just the name.
            return read.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 检查应用任务中是否有 id 为 -1 的任务
     *
     * @return 有则返回true
     */
    public boolean isProcessExit(Context context, int pid) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            // getAppTasks lists only this app's tasks. A RecentTaskInfo id of -1 marks a task that
            // is not currently running, so true means at least one listed task is not running.
            List<ActivityManager.AppTask> appTasksList = mActivityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasksList) {
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                int id = taskInfo.id;
                if (id == -1) {
                    LogUtil.e("TimeUploadPointService", "333333");
                    return true;
                }
            }
        }
        return false;
    }

    private void upLoadPointServer(TimeUpLoad timeUpLoad) {
        // The IP is looked up afresh for each report and also kept in ipAddress.
        ipAddress = IpUtil.getIP(this);
        RequestParams params = new RequestParams();
        params.put("appId", GameConfig.APPID);
        params.put("channelId", GameConfig.CHANNEL_ID);
        params.put("userId", timeUpLoad.getUid());
        params.put("ip", ipAddress);
        // Start, end and online time are sent in their String.valueOf forms under startTime,
        // endTime and olineTime.
        params.put("startTime", String.valueOf(timeUpLoad.getStart()));
        params.put("endTime", String.valueOf(timeUpLoad.getEnd()));
        params.put("olineTime", String.valueOf(timeUpLoad.getOnline()));

        uploadHttp(params);
    }

    private void uploadHttp(RequestParams params) {
        LogUtil.e("TimeUploadPointService", "uploadHttp");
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

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.e("TimeUploadPointService", "onHandleIntent");
        // Intents from the no-argument startTimeUp carry no "timeUpLoad" extra;
        // getSerializableExtra then returns null, and nothing is reported.
        TimeUpLoad timeUpLoad = (TimeUpLoad) intent.getSerializableExtra("timeUpLoad");
        if (timeUpLoad != null) {
            upLoadPointServer(timeUpLoad);
        }
    }
}
