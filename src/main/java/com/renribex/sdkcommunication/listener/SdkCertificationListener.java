/*
 * Outcomes of the certification alert: postponed, passed with an age, or failed with a reason.
 */
package com.renribex.sdkcommunication.listener;

public interface SdkCertificationListener {
    void certificationLate();

    void certificationSucess(int age, String msg);

    void certificationFail(String reason);
}
