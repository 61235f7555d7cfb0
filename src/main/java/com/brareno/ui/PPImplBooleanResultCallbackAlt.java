/*
 * Mirrors PPImplBooleanResultCallback exactly: a Boolean API result becomes a delegate message of
 * 0 plus "true"/"false" for a PPCallback, and errors become composed delegate messages.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.ui.internal.JSONManager;

class PPImplBooleanResultCallbackAlt extends ApiCallbackAdapter<Boolean> {

	final PPImpl ppImpl;
	final PPCallback callback;

	PPImplBooleanResultCallbackAlt(PPImpl ppImpl, final PPCallback callback) {
		super();
		this.ppImpl = ppImpl;
		this.callback = callback;
	}

	@Override
	public void onError(Throwable e) {
		if (callback != null) {
			// Failures reach the caller only as the composed message, never as the throwable.
			String errorMsg = JSONManager.composeDelegateMsg(e, null);
			callback.onError(errorMsg);
		}
	}

	@Override
	public void onSuccess(Boolean result) {
		if (callback != null) {
			// The success output has the same shape as the non-Alt class's, so callers can use
			// either.
			String resultJsonString = JSONManager.composeDelegateMsgWithValue(0, result ? "true" : "false");
			callback.onSuccess(resultJsonString);
		}
	}
}
