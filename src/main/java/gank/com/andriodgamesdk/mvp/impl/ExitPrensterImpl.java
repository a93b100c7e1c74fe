package gank.com.andriodgamesdk.mvp.impl;

import gank.com.andriodgamesdk.callback.GanksdkCallbackListener;
import gank.com.andriodgamesdk.mvp.view.ExitView;

/**
 * Presenter of the exit dialog. It keeps the dialog's callback and view while the dialog is open.
 */
public class ExitPrensterImpl {
    private GanksdkCallbackListener mCallbackListener;
    private ExitView mExitView;

    public ExitPrensterImpl(GanksdkCallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
    }

    public void attachView(ExitView view) {
        this.mExitView = view;
    }

    public void detachView() {
        this.mExitView = null;
    }
}
