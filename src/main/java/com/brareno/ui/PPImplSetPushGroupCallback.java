/*
 * Relays the Set_push_group call's outcome to a PPCallback, logs it under "pplus_login", and after
 * a success clears the cached shared login info.
 */
package com.brareno.ui;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.JSONManager;

class PPImplSetPushGroupCallback extends ApiCallbackAdapter<String> {

	final PPImpl ppImpl;
	final PPCallback callback;

	PPImplSetPushGroupCallback(PPImpl ppImpl, final PPCallback callback) {
		super();
		this.ppImpl = ppImpl;
		this.callback = callback;
	}

	@Override
	public void onSuccess(final String result) {
		PPLog.d("pplus_login", "Set_push_group api call success");
		if (callback != null) {
			// The raw server string is forwarded without wrapping.
			callback.onSuccess(result);
			// This removal sits inside the null check, so with no callback a success leaves the
			// "KEY_SHARED_LOGIN_INFO" entry in the cache.
			PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
		}
	}

	@Override
	public void onError(final Throwable e) {
		PPLog.d("pplus_login", "Set_push_group api call fail!");
		if (callback != null) {
			String errorMsg = JSONManager.composeDelegateMsg(e, null);
			callback.onError(errorMsg);
		}
	}
}
