// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk: only the members this project calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
