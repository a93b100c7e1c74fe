package gank.com.andriodgamesdk.net.listener;

public interface DisposeDataListener {

    void onSuccess(Object responseObj);

    /** reasonObj is an OkHttpException. */
    void onFailure(Object reasonObj);
}
