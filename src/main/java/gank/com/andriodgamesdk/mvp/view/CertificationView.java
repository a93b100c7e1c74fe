/*
 * Real-name callbacks; only certificationSuccess carries data, the age and a message.
 */
package gank.com.andriodgamesdk.mvp.view;

/**
 * Called on OkHttp's thread.
 */
public interface CertificationView extends BaseView {
    void checkIdSuccess();

    void checkIdError(String msg);

    void certificationSuccess(int age, String msg);

    void certificationFail(String msg);
}
