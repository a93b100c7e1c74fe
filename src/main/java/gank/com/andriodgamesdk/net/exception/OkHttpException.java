package gank.com.andriodgamesdk.net.exception;

/**
 * A failed request: the server's business code and msg, or -1 and the error text for a network
 * error or an unreadable reply.
 */
public class OkHttpException extends Exception {
    private final int code;
    private final String msg;

    public OkHttpException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
