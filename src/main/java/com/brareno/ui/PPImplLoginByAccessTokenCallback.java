/*
 * Finishes an access-token login. Success gives the caller PPCore's stored JSON login result,
 * wrapped with 0, and then runs PPImpl's global post-login step. Failure only reports the composed
 * error.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.JSONManager;

class PPImplLoginByAccessTokenCallback extends ApiCallbackAdapter<Member> {

	final PPImpl ppImpl;
	final PPCallback callback;

	PPImplLoginByAccessTokenCallback(PPImpl ppImpl, final PPCallback callback) {
		super();
		this.ppImpl = ppImpl;
		this.callback = callback;
	}

	@Override
	public void onSuccess(final Member result) {
		PPLog.d("pplus_login", "loginByAccessToken api call success!");
		if (callback != null) {
			// The Member argument is ignored here. The reported payload comes from
			// PPCore.getJsonLoginResult().
			String resultJsonString = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
			callback.onSuccess(resultJsonString);
		}
		// This runs even when callback is null, and only after the caller has been notified. The
		// error path never reaches it.
		ppImpl.loginPostProcessWithGlobal();
	}

	@Override
	public void onError(final Throwable e) {
		PPLog.d("pplus_login", "loginByAccessToken api call fail!");
		if (callback != null) {
			String errorMsg = JSONManager.composeDelegateMsg(e, null);
			callback.onError(errorMsg);
		}
	}
}
