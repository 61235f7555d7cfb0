/*
 * Wraps a login callback: errors pass straight through, and a successful JSON string is cached
 * under "KEY_SHARED_LOGIN_INFO" in PPDataCacheManager before it is forwarded.
 */
package com.brareno.ui.internal;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;

class LoginTaskCallback implements PPCallback {
	final LoginAsyncTask task;
	final PPCallback callback;

	LoginTaskCallback(final LoginAsyncTask task, final PPCallback callback) {
		this.task = task;
		this.callback = callback;
	}

	@Override
	public void onError(String errorCode) {
		callback.onError(errorCode);
	}

	@Override
	public void onSuccess(String jsonString) {
		PPLog.d("LoginTask : jsonString :" + jsonString);
		// Caching before forwarding means code run from callback.onSuccess can already read the
		// stored login info.
		PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO", jsonString);

		callback.onSuccess(jsonString);
	}
};
