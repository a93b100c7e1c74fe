// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient. The
// sign-in intent names the sign-in screen by action in the app's own package; no such screen is
// declared here, so the result is handed in by a test (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(activity.getPackageName());
    }
}
