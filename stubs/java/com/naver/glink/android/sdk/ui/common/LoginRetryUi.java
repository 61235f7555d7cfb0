// Part of the cafe SDK replacement (see Glink): tells the player that the cafe logs in again
// before it repeats a refused request.
package com.naver.glink.android.sdk.ui.common;

import android.util.Log;

public class LoginRetryUi {
    public static void prepareRetry() {
        Log.i("Glink", "login expired: logging in again, then the request is repeated");
    }
}
