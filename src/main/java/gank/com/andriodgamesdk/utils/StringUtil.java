package gank.com.andriodgamesdk.utils;

public class StringUtil {

    /** User names and passwords: letters or digits only, at least 6 of them. */
    public static boolean isUserPass(String str) {
        return str.matches("[A-Za-z0-9]{6,}");
    }

    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhone(String str) {
        return str.matches("1[0-9]{10}");
    }
}
