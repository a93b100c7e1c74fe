/*
 * Bind reply read only through getters; unlike CertificationRes, its code is a String, so compare
 * it as text, not as a number.
 */
package gank.com.andriodgamesdk.mvp.model;

import com.renribex.sdkcommunication.entity.User;

/**
 * Reply of the bind call: {"code":..,"msg":..,"data":{"user":{..}}}.
 */
public class Result {
    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Wrapper for the reply's data object, whose single user field carries the account from the
     * bind call.
     */
    public static class Data {
        private User user;

        public User getUser() {
            return user;
        }
    }
}
