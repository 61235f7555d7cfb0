/*
 * Wraps a caller's callback for a guest login attempt. On error it retries through
 * loginByGuest_share and hands that call the same activity and callback.
 */
package com.brareno.ui;

import android.app.Activity;
import android.util.Log;

import com.brareno.core.PPCallback;

class PPImplGuestLoginShareFallbackCallback implements PPCallback {

	final PPImpl ppImpl;

	final PPCallback callback;
	final Activity activity;

	PPImplGuestLoginShareFallbackCallback(final PPImpl ppImpl, final PPCallback callback, final Activity activity) {
		this.ppImpl = ppImpl;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public void onSuccess(final String result) {
		Log.d(this.getClass().getSimpleName(), "Login success check. :" + result);
		// The callback is used without a null check here, so it must be non-null.
		this.callback.onSuccess(result);
	}

	@Override
	public void onError(final String result) {
		Log.d(this.getClass().getSimpleName(), "Login failed. :" + result);
		// The caller never sees this error. Whatever loginByGuest_share reports replaces it.
		this.ppImpl.loginByGuest_share(this.activity, this.callback);
	}

}
