/*
 * The three send methods all go through send, which enqueues the request on one client and turns
 * the reply into a parsed result or an OkHttpException. It passes that result to deliver with a
 * success flag, and deliver calls the handle's listener once per request, on the thread the
 * caller's method chose.
 */
package gank.com.andriodgamesdk.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;

import gank.com.andriodgamesdk.net.exception.OkHttpException;
import gank.com.andriodgamesdk.net.listener.DisposeDataHandle;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends requests on one shared client. Replies are {"code":int,"msg":String,"data":...}: code 0
 * is a success (data parsed to the handle's class, or the whole JSONObject when it has none),
 * any other code a failure with the server's code and msg. post and get answer on the main
 * thread, because their listeners touch views; postup answers on OkHttp's thread.
 */
public class OkHttpManager {
    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls share one
     * instance and one client.
     */
    private static OkHttpManager mInstance;
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main Looper; post and get use it to move listener calls onto the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static synchronized OkHttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpManager();
        }
        return mInstance;
    }

    public void post(Request request, DisposeDataHandle handle) {
        send(request, handle, true);
    }

    public void get(Request request, DisposeDataHandle handle) {
        // Identical to post: the HTTP method comes from how the Request was built, for example by
        // CommonRequest.
        send(request, handle, true);
    }

    public void postup(Request request, DisposeDataHandle handle) {
        send(request, handle, false);
    }

    private void send(Request request, final DisposeDataHandle handle, final boolean onMain) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts and connection errors become code -1 with the IOException's message.
                deliver(handle, false, new OkHttpException(-1, e.getMessage()), onMain);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                boolean success = false;
                ResponseBody body = response.body();
                try {
                    JSONObject json = new JSONObject(body.string());
                    // A missing or non-numeric code throws and is caught below, so a reply such as
                    // {"msg":"x"} fails with -1.
                    int code = json.getInt("code");
                    if (code != 0) {
                        result = new OkHttpException(code, json.optString("msg"));
                    } else {
                        // With a class set, only data is parsed: {"code":0,"data":{"a":1}} gives
                        // Gson {"a":1}. If data is absent, opt returns null, toString throws, and
                        // the catch turns that into a -1 failure.
                        result = handle.mClass == null ? json
                                : gson.fromJson(json.opt("data").toString(), handle.mClass);
                        success = true;
                    }
                } catch (Exception e) {
                    result = new OkHttpException(-1, e.getMessage());
                } finally {
                    // Closed in finally so the connection is released even when parsing fails.
                    body.close();
                }
                deliver(handle, success, result, onMain);
            }
        });
    }

    private void deliver(final DisposeDataHandle handle, final boolean success, final Object result, boolean onMain) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handle.mListener.onSuccess(result);
                } else {
                    handle.mListener.onFailure(result);
                }
            }
        };
        if (onMain) {
            mHandler.post(runnable);
        } else {
            // Runs on the OkHttp callback thread, so listeners reached this way must not touch
            // views.
            runnable.run();
        }
    }
}
