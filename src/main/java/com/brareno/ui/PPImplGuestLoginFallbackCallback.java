/*
 * Wraps a caller's callback for one guest login attempt. Success passes straight through, and an
 * error starts a second attempt through loginByGuest_share_tq.
 */
package com.brareno.ui;

import android.app.Activity;
import android.util.Log;

import com.brareno.core.PPCallback;

class PPImplGuestLoginFallbackCallback implements PPCallback {

	final PPImpl ppImpl;

	final PPCallback callback;
	final Activity activity;

	PPImplGuestLoginFallbackCallback(final PPImpl ppImpl, final PPCallback callback, final Activity activity) {
		this.ppImpl = ppImpl;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public void onSuccess(final String result) {
		Log.d(this.getClass().getSimpleName(), "Login success check. :" + result);
		// The callback is used without a null check, so it must be non-null.
		this.callback.onSuccess(result);
	}

	@Override
	public void onError(final String result) {
		Log.d(this.getClass().getSimpleName(), "Login failed. :" + result);
		// The failure is logged and not passed on. The caller's callback is handed to the fallback
		// login, so it receives that attempt's result instead.
		ppImpl.loginByGuest_share_tq(this.activity, this.callback);
	}

}
