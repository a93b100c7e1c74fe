/*
 * Sends an event report (activation, login or registration) as an HTTP POST from an IntentService.
 * startUpLoad puts a PointUpLoad in the intent, and onHandleIntent reads it on the worker thread.
 * upLoadPointServer maps its method to a report type and fills params with app config, user,
 * device and IP data. uploadHttp then posts them through OkHttpManager and logs the reply. The
 * fields pointUpLoad and mMEHTHOD are set for each intent and read later by the login branch and
 * the callbacks.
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
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.renribex.sdkcommunication.DeviceIdUtil;
import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.entity.PointUpLoad;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.net.OkHttpManager;
import gank.com.andriodgamesdk.net.listener.DisposeDataHandle;
import gank.com.andriodgamesdk.net.listener.DisposeDataListener;
import gank.com.andriodgamesdk.net.request.CommonRequest;
import gank.com.andriodgamesdk.net.request.RequestParams;
import gank.com.andriodgamesdk.utils.IpUtil;
import gank.com.andriodgamesdk.utils.LogUtil;
import gank.com.andriodgamesdk.utils.RomUtil;

import org.json.JSONObject;

public class RecordPointService extends IntentService {
    private static final String TAG = RecordPointService.class.getSimpleName();

    private String upuid;
    private String ipAddress;
    private String mMEHTHOD;
    private String unicoid;
    private String uploadUrl;
    PointUpLoad pointUpLoad;

    public RecordPointService() {
        super("RecordPointService");
    }

    /**
     * The PointUpLoad travels as a Serializable extra under "upload". On 8.0+ the foreground start
     * depends on the startForeground call made in onCreate.
     */
    public static void startUpLoad(Context context, PointUpLoad pointUpLoad) {
        LogUtil.e("upLoadPointServer", "upLoadPointServerStart");
        Intent intent = new Intent(context, RecordPointService.class);
        intent.putExtra("upload", pointUpLoad);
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
            NotificationChannel channel = new NotificationChannel("gank.com.gank.com.andriodgamesdk.service", "RecordPointService", NotificationManager.IMPORTANCE_NONE);
            // LED灯
            channel.setLightColor(Color.BLUE);
            // 锁屏显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            // Notification id 1, on a channel id shared with TimeUploadPointService and
            // TimeUploadService.
            startForeground(1, new NotificationCompat.Builder(this, "gank.com.gank.com.andriodgamesdk.service")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("打点上报")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The "upload" extra and its method must be present, because the method feeds
            // method.equals below. pointUpLoad is kept in a field because the login branch reads
            // role, level and server id from it.
            pointUpLoad = (PointUpLoad) intent.getSerializableExtra("upload");
            upLoadPointServer(pointUpLoad.getMethod(), pointUpLoad.getUid(), pointUpLoad.getSole());
        }
    }

    private void upLoadPointServer(String method, String uid, String sole) {
        String METHOD;
        if (TextUtils.isEmpty(uid)) {

        }
        mMEHTHOD = method;
        // Maps the event name to the report type: "active" to "androidactivate", "login" to
        // "androidlogin", "register" to "androidregister", and anything else to an empty type,
        // which is still sent.
        if (method.equals("active")) {
            METHOD = "androidactivate";
        } else if (mMEHTHOD.equals("login")) {
            METHOD = "androidlogin";
        } else if (mMEHTHOD.equals("register")) {
            METHOD = "androidregister";
        } else {
            METHOD = "";
        }
        // The user id falls back to sole when uid is null or empty. For example, uid "" with sole
        // "s1" sends userid "s1" and soleid "s1".
        if (!TextUtils.isEmpty(uid)) {
            upuid = uid;
        } else {
            upuid = sole;
        }

        RequestParams params = new RequestParams();
        params.put("type", METHOD);
        params.put("appid", GameConfig.APPID);
        params.put("channelid", GameConfig.CHANNEL_ID);
        params.put("userid", upuid);
        params.put("ip", IpUtil.getIP(this));
        params.put("soleid", sole);
        params.put("subchid", GameConfig.SUB_CHANNEL);
        params.put("phoneType", RomUtil.getPhoneType());
        params.put("system", RomUtil.getSystemVersion());
        params.put("advId", GameConfig.ADVID);
        // The device id is preferred; when it is empty, the Android id is used instead. Both imei
        // and androidid get the same value.
        if (!TextUtils.isEmpty(DeviceIdUtil.getDeviceId(this))) {
            params.put("imei", DeviceIdUtil.getDeviceId(this));
            params.put("androidid", DeviceIdUtil.getDeviceId(this));
        } else {
            params.put("imei", DeviceIdUtil.getAndroidId(this));
            params.put("androidid", DeviceIdUtil.getAndroidId(this));
        }


        // Only login reports carry role, level and server id.
        if (METHOD.equals("androidlogin")) {
            params.put("who", pointUpLoad.getRoleId());
            params.put("level", pointUpLoad.getLevel());
            params.put("serverid", pointUpLoad.getServerid());
        }
        LogUtil.e("upLoadPointServer", mMEHTHOD + "...." + upuid + "..." + sole);
        uploadHttp(params);
    }

    private void uploadHttp(RequestParams params) {
        OkHttpManager.getInstance().postup(CommonRequest.createPostRequest("https://report.example/androidSdk/report/androidReport.php", params), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is cast to JSONObject. optString and optInt return "" and 0 for
                // missing keys, so a response without "code" is logged as success.
                JSONObject object = (JSONObject) responseObj;
                String str = object.optString("msg");
                int code = object.optInt("code");
                if (code == 0) {
                    // The callbacks read mMEHTHOD when they run, so they log whatever method the
                    // field holds at that moment.
                    LogUtil.e(TAG, "onSuccess: " + mMEHTHOD);
                } else {
                    LogUtil.e(TAG, "onError: " + str + mMEHTHOD);
                }
            }

            @Override
            public void onFailure(Object failObj) {
                // Failures are only logged; nothing here retries the report.
                LogUtil.e(TAG, "onError: " + mMEHTHOD);
            }
        }));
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
