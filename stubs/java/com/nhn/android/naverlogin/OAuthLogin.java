// Stand-in for the Naver login SDK (a sign-in service, not served by any registry). A login makes
// a new random access token and keeps it in SharedPreferences; the result reaches the handler on
// the main thread. The setting naver.login (system property) chooses it: "ok" (default) or "fail".
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();

    public static OAuthLogin getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("naver_oauth", Context.MODE_PRIVATE);
    }

    /** Empty when nobody is logged in. */
    public String getAccessToken(Context context) {
        return prefs(context).getString("access_token", "");
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final boolean success = !"fail".equals(System.getProperty("naver.login", "ok"));
        if (success) {
            prefs(activity).edit().putString("access_token", UUID.randomUUID().toString()).commit();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }
}
