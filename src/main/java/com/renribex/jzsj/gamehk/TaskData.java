/*
 * Holds one download's settings; QueueLoader keys it by url and messages handler.
 */
package com.renribex.jzsj.gamehk;

import android.content.Context;
import android.os.Handler;

class TaskData {

    Context context = null;
    String destinationPath = null;
    String url = null;
    int version = -1;
    Handler handler = null;
    ICallBack callBack = null;
}
