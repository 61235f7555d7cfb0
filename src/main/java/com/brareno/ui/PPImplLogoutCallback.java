package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.JSONManager;

/**
 * Local logout in the core happens only after the server confirms it. On error the local session
 * stays and only the optional callback is told.
 * Without a callback, the logout outcome goes to JSONManager's listeners. Success fires whatever
 * Boolean value comes back.
 */
class PPImplLogoutCallback extends ApiCallbackAdapter<Boolean> {
    final PPImpl ppImpl;
    final PPCallback callback;

    PPImplLogoutCallback(PPImpl ppImpl, PPCallback callback) {
        this.ppImpl = ppImpl;
        this.callback = callback;
    }

	PPImplLogoutCallback(PPImpl ppImpl) {
		super();
		this.ppImpl = ppImpl;
		this.callback = null;
	}

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        if (callback != null) {
            callback.onError(JSONManager.composeDelegateMsg(t, null));
        } else {
            JSONManager.invokeOnLogoutFail(t);
        }
    }

    @Override
    public void onSuccess(Boolean result) {
        super.onSuccess(result);
        PPCore.getInstance().logout();
        if (callback != null) {
            // Code 0 with no value reports success.
            callback.onSuccess(JSONManager.composeDelegateMsg(0, null));
        } else {
            JSONManager.invokeOnLogout();
        }
    }
}
