/*
 * Real-name presenter contract; both actions take the same uid, real name and ID number, and
 * attachView supplies the CertificationView.
 */
package gank.com.andriodgamesdk.mvp.prenster;

import gank.com.andriodgamesdk.mvp.view.CertificationView;

public interface CertificationPrenster {
    void attachView(CertificationView view);

    void detachView();

    void checkCertification(String uid, String realname, String idNumber);

    void certificationPlayer(String uid, String realname, String idNumber);
}
