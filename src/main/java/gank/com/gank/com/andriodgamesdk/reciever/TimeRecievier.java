/*
 * Turns a broadcast into an upload: it reads the serializable extra "timeUpLoad" and, when
 * present, starts TimeUploadPointService with it. Each arrival is logged first.
 */
package gank.com.gank.com.andriodgamesdk.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gank.com.andriodgamesdk.mvp.model.TimeUpLoad;
import gank.com.andriodgamesdk.service.TimeUploadPointService;
import gank.com.andriodgamesdk.utils.LogUtil;

/**
 * Receives the "taskremove" broadcast of TimeUploadService and hands its final TimeUpLoad to
 * TimeUploadPointService.
 */
public class TimeRecievier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("TimeRecievier", "onReceive");
        TimeUpLoad timeUpLoad = (TimeUpLoad) intent.getSerializableExtra("timeUpLoad");
        // A broadcast with a missing or null extra starts nothing.
        if (timeUpLoad != null) {
            TimeUploadPointService.startTimeUp(context, timeUpLoad);
        }
    }
}
