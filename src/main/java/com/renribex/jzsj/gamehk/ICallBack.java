package com.renribex.jzsj.gamehk;

import android.os.Message;

/**
 * Download progress and results: what 1001 = progress, 1000 = one download finished.
 */
interface ICallBack {
    void onCallBack(Message msg, TaskData taskData);
}
