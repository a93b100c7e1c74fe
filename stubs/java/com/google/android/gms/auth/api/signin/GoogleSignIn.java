// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn. The account is
// read from the sign-in result's extras "id" and "displayName"; a result without "id" is a failed
// sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return new Task<>(null, new Exception("sign-in result holds no account"));
        }
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra("displayName")), null);
    }
}
