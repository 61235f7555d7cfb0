/*
 * Relays the JSONObject returned by the Get_push_group call to a PPCallback as text and logs both
 * outcomes under "pplus_login".
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.JSONManager;

import org.json.JSONObject;

class PPImplGetPushGroupCallback extends ApiCallbackAdapter<JSONObject> {

	final PPImpl ppImpl;
	final PPCallback callback;

	PPImplGetPushGroupCallback(PPImpl ppImpl, final PPCallback callback) {
		super();
		this.ppImpl = ppImpl;
		this.callback = callback;
	}

	@Override
	public void onSuccess(final JSONObject result) {
		PPLog.d("pplus_login", "Get_push_group api call success");
		if (callback != null) {
			// The caller receives the object's JSON text from toString(), with no delegate-message
			// wrapping.
			callback.onSuccess(result.toString());
		}
	}

	@Override
	public void onError(final Throwable e) {
		PPLog.d("pplus_login", "Get_push_group api call fail!");
		if (callback != null) {
			// Errors are turned into a composed delegate message, so the caller gets a string on
			// both paths.
			String errorMsg = JSONManager.composeDelegateMsg(e, null);
			callback.onError(errorMsg);
		}
	}
}
