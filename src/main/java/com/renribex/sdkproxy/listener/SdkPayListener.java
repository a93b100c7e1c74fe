/*
 * Pay outcome in three callbacks; only the error one carries message text.
 */
package com.renribex.sdkproxy.listener;

public interface SdkPayListener {

    void paySucess();

    void payCancel();

    void payError(String msg);
}
