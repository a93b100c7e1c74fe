// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger. There is no
// Facebook analytics service here, so activating app events records nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
