// Part of the cafe SDK replacement (see Glink): Naver login for the cafe, through the Naver login
// SDK, and the dialog that asks for it.
package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.naver.glink.android.sdk.ui.DialogHelper;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class LoginHelper {

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(OAuthLogin.getInstance().getAccessToken(context));
    }

    public static void login(Activity activity, OAuthLoginHandler handler) {
        OAuthLogin.getInstance().startOauthLoginActivity(activity, handler);
    }

    public static LoginDialog createLoginDialog(Activity activity, OAuthLoginHandler handler) {
        return new LoginDialog(activity, handler);
    }

    /** Asks to log in: OK logs in and hands the result to the handler; every answer goes to the listener. */
    public static class LoginDialog {
        private final Activity activity;
        private final OAuthLoginHandler handler;
        private String message;
        private DialogHelper.DialogListener listener;

        LoginDialog(Activity activity, OAuthLoginHandler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        public LoginDialog setMessage(String message, DialogHelper.DialogListener listener) {
            this.message = message;
            this.listener = listener;
            return this;
        }

        public AlertDialog show() {
            return new AlertDialog.Builder(activity).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onClick(dialog, which);
                            login(activity, handler);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, listener)
                    .setOnCancelListener(listener).show();
        }
    }
}
