// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: only the members this project calls. The QQ
// login result is read from the extra "key_response" (the login's JSON reply) of a result with the
// request code REQUEST_LOGIN.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (response == null) {
            listener.onError(new UiError(-1, "no login reply"));
        } else {
            listener.onComplete(response);
        }
        return true;
    }
}
