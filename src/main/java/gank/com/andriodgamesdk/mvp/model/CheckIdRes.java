package gank.com.andriodgamesdk.mvp.model;

/**
 * Reply of the ID number check: code 0 accepted, -1 already registered.
 */
public class CheckIdRes {
    private int code;

    public int getCode() {
        return code;
    }
}
