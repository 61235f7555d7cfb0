/*
 * Routes the outcome of an auto-login started from an activity. Success continues into the
 * member-auth flow. An access-token or member auth failure reopens the login screen with an error
 * message. Other API failures with a message show an alert, and any other failure goes to the
 * delegate. An adult-auth request opens the member-approval screen.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.internal.UIHelper;

class PPImplAutoLoginActivityCallback implements AutologinCallback {
    final PPImpl ppImpl;
    final Activity activity;

    PPImplAutoLoginActivityCallback(PPImpl ppImpl, Activity activity) {
        this.ppImpl = ppImpl;
        this.activity = activity;
    }

	@Override
	public void onLoginSuccess(Member result) {
		UIHelper.loginMemberAuthFlow();
	}

	@Override
	public void onFail(Throwable throwable) {
		if (throwable instanceof ApiFailException) {
			ApiFailException apiFailException = (ApiFailException) throwable;
			String errMsg = apiFailException.getErrorMessageDetail();
			if (apiFailException.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)
					|| apiFailException.resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
				// Oauth Member 인증 에러 시 로그인 화면 재 호출
				if (errMsg == null) {
					errMsg = activity.getString(R.string.pp_pmang_error_msg_auto_login_auth_member);
				}
				// Newlines become spaces only when the message holds at least two of them, e.g.
				// "a\nb" is kept as is, while "a\nb\nc" becomes "a b c".
				int indexFirst = errMsg.indexOf("\n");
				if (indexFirst != -1) {
					int indexSecond = errMsg.indexOf("\n", indexFirst + 1);
					if (indexSecond != -1) {
						errMsg = errMsg.replace("\n", " ");
					}
				}

				Intent i = new Intent(activity, PPLogin.class);
				i.putExtra("auto_login_error_str", errMsg);
				i.putExtra("must_login_user_cancel_callback", "true");
				i.putExtra("PREV_ACTIVITY", "login");
				UIHelper.goNextHistory(activity, PPLogin.class, i);
			} else {
				// A null or empty detail message skips the alert and reports straight to the
				// delegate.
				if (errMsg != null && errMsg.length() > 0) {
					UIHelper.showAlertDialogInvokeLoginFail(activity, throwable, errMsg);
				} else {
					ppImpl.callDelegateLoginFail(throwable);
				}
			}
		} else {
			ppImpl.callDelegateLoginFail(throwable);
		}
	}

	@Override
	public void onAdultAuthRequired(Member member) {
		// The approval screen is started from the activity stored by the login controller, not
		// from the activity held by this callback.
		final Activity activity = LoginControllerDataStore.getLoginCallerActivity();
		final Intent i = new Intent(activity, PPMemberApprove.class);
		activity.startActivity(i);
	}
}
