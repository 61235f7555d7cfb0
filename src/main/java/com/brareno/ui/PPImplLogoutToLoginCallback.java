/*
 * Handles a logout. Success fires the logout notification and opens the GamePlayLogin screen, and
 * failure reports through JSONManager's logout-failure hook.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.brareno.ui.internal.JSONManager;

class PPImplLogoutToLoginCallback extends ApiCallbackAdapter<Boolean> {

	final PPImpl ppImpl;
	final Activity activity;

	PPImplLogoutToLoginCallback(PPImpl ppImpl, final Activity activity) {
		super();
		this.ppImpl = ppImpl;
		this.activity = activity;
	}

	@Override
	public void onError(Throwable e) {
		// On failure the activity stays where it is.
		JSONManager.invokeOnLogoutFail(e);
	}

	@Override
	public void onSuccess(Boolean result) {
		// The logout notification goes out before the login activity starts.
		JSONManager.invokeOnLogout();

		Intent intent = new Intent(activity, GamePlayLogin.class);
		// The "loginout" extra set to "logout" tells the started activity how it was reached.
		intent.putExtra("loginout", "logout");

		activity.startActivity(intent);
	}
}
