/*
 * Pay result callbacks, each with an int code; success also receives the PayParam.
 */
package gank.com.andriodgamesdk.mvp.view;

import com.renribex.sdkcommunication.entity.PayParam;

public interface PayView extends BaseView {
    void paySuccess(int code, PayParam payParam);

    void payFail(int code, String msg);

    void payCancel(int code);
}
