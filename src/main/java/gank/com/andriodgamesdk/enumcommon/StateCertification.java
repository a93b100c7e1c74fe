package gank.com.andriodgamesdk.enumcommon;

/**
 * Real-name state: not certified, certified under 18, certified adult.
 */
public enum StateCertification {
    UNCERT, TEEN, ADULT
}
