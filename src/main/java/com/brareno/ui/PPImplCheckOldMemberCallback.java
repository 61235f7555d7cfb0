/*
 * Relays the outcome of the checkOldMember API call to a PPCallback and logs each outcome under
 * the "pplus_login" tag.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.JSONManager;

class PPImplCheckOldMemberCallback extends ApiCallbackAdapter<String> {

	final PPImpl ppImpl;
	final PPCallback callback;

	PPImplCheckOldMemberCallback(PPImpl ppImpl, final PPCallback callback) {
		super();
		this.ppImpl = ppImpl;
		this.callback = callback;
	}

	@Override
	public void onSuccess(final String result) {
		PPLog.d("pplus_login", "checkOldMember api call success!");
		if (callback != null) {
			// The server string is forwarded unchanged, without the delegate-message wrapping that
			// errors get.
			callback.onSuccess(result);
		}
	}

	@Override
	public void onError(final Throwable e) {
		PPLog.d("pplus_login", "checkOldMember api call fail!");
		if (callback != null) {
			// Errors, unlike success, are wrapped by JSONManager before reaching the caller.
			String errorMsg = JSONManager.composeDelegateMsg(e, null);
			callback.onError(errorMsg);
		}
	}
}
