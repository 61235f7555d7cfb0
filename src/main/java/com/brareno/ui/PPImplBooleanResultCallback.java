/*
 * Turns a Boolean API result into the string form a PPCallback expects, and does nothing when no
 * callback was given.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.ui.internal.JSONManager;

class PPImplBooleanResultCallback extends ApiCallbackAdapter<Boolean> {

	final PPImpl ppImpl;
	final PPCallback callback;

	PPImplBooleanResultCallback(PPImpl ppImpl, final PPCallback callback) {
		super();
		this.ppImpl = ppImpl;
		this.callback = callback;
	}

	@Override
	public void onError(Throwable e) {
		if (callback != null) {
			// The throwable becomes a delegate message through composeDelegateMsg, with null as
			// the second argument.
			String errorMsg = JSONManager.composeDelegateMsg(e, null);
			callback.onError(errorMsg);
		}
	}

	@Override
	public void onSuccess(Boolean result) {
		if (callback != null) {
			// The Boolean is passed as the literal text "true" or "false" together with 0.
			String resultJsonString = JSONManager.composeDelegateMsgWithValue(0, result ? "true" : "false");
			callback.onSuccess(resultJsonString);
		}
	}
}
