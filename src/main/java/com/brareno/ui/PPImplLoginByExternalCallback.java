/*
 * Handles the reply to a login through an external provider; the callback is optional. When a
 * callback exists, success hands it the core's JSON login result wrapped with code 0, and failure
 * hands it the error as a JSON message. With no callback, failures are only logged.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.JSONManager;

class PPImplLoginByExternalCallback extends ApiCallbackAdapter<Member> {
    final PPImpl ppImpl;
    final PPCallback callback;

    PPImplLoginByExternalCallback(PPImpl ppImpl, PPCallback callback) {
        this.ppImpl = ppImpl;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Member result) {
        PPLog.d("pplus_login", "loginByExternPovider api call success!");
        if (callback != null) {
            String jsonStr = JSONManager.composeDelegateMsgWithValue(0,
                    PPCore.getInstance().getJsonLoginResult());
            callback.onSuccess(jsonStr);
        }
        // Runs whether or not a callback was given, and after it has been told.
        ppImpl.loginPostProcessWithGlobal();
    }

    @Override
    public void onError(Throwable t) {
        PPLog.d("pplus_login", "loginByExternPovider api call fail!");
        if (callback != null) {
            String jsonStr = JSONManager.composeDelegateMsg(t, null);
            callback.onError(jsonStr);
        }
    }
}
