package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.ui.internal.JSONManager;

/**
 * Sends the logout outcome to JSONManager's listeners. Success fires whatever Boolean value comes
 * back.
 */
class PPImplLogoutCallback extends ApiCallbackAdapter<Boolean> {

	final PPImpl ppImpl;

	PPImplLogoutCallback(PPImpl ppImpl) {
		super();
		this.ppImpl = ppImpl;
	}

	@Override
	public void onError(Throwable e) {
		JSONManager.invokeOnLogoutFail(e);
	}

	@Override
	public void onSuccess(Boolean result) {
		JSONManager.invokeOnLogout();
	}
}
