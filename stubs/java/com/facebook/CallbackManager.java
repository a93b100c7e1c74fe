// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager. There is no Facebook login
// screen here: a test hands the login result in through onActivityResult with the request code
// LoginManager.REQUEST_CODE; RESULT_OK with the extras "user_id" (and "name") is a login, RESULT_OK
// without "user_id" an error, any other result code a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private FacebookCallback<LoginResult> loginCallback;

        public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
            loginCallback = callback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
                return false;
            }
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (resultCode != Activity.RESULT_OK) {
                loginCallback.onCancel();
            } else if (userId == null) {
                loginCallback.onError(new FacebookException("no user in the login result"));
            } else {
                Profile.setCurrentProfile(new Profile(data.getStringExtra("name")));
                loginCallback.onSuccess(new LoginResult(new AccessToken(userId)));
            }
            return true;
        }
    }
}
