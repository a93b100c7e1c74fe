package gank.com.andriodgamesdk.net.listener;

/**
 * A listener and, optionally, the class the reply's data is parsed to. Without a class the
 * listener gets the whole reply as a JSONObject.
 */
public class DisposeDataHandle {
    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener) {
        this.mListener = listener;
    }

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}
