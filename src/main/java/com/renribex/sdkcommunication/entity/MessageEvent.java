package com.renribex.sdkcommunication.entity;

/**
 * Pay result posted on EventBus: code 0 success, 1 failure, 2 cancel.
 */
public class MessageEvent {
    private int code;
    private String msg;

    public MessageEvent(int code, String msg) {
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
