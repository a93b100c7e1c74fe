/*
 * Pay outcomes with GankSdk's code: success with the order, error with a message, or cancel.
 */
package com.renribex.sdkcommunication.listener;

import com.renribex.sdkcommunication.entity.PayParam;

public interface SdkPayListener {
    void paySucess(int code, PayParam payParam);

    void payError(int code, String msg);

    void payCancel(int code);
}
