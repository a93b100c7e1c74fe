/*
 * Reports the device model name and the Android release string, both read from android.os.Build.
 */
package gank.com.andriodgamesdk.utils;

import android.os.Build;

public class RomUtil {

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
