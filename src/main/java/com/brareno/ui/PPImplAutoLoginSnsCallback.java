/*
 * Completes an SNS auto-login for a caller-supplied PPCallback. On success it wraps the core's
 * stored JSON login result with code 0, passes it on, then runs the post-login step. On failure it
 * passes the error composed as a JSON message. Neither path checks the callback for null, so one
 * must be supplied.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.JSONManager;

class PPImplAutoLoginSnsCallback extends ApiCallbackAdapter<Member> {
    final PPImpl ppImpl;
    final PPCallback callback;

    PPImplAutoLoginSnsCallback(PPImpl ppImpl, PPCallback callback) {
        this.ppImpl = ppImpl;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Member result) {
        PPLog.d("pplus_login", "autologinWithSNS api call success!");
        String jsonStr = JSONManager.composeDelegateMsgWithValue(0,
                PPCore.getInstance().getJsonLoginResult());
        callback.onSuccess(jsonStr);
        ppImpl.loginPostProcessWithGlobal();
    }

    @Override
    public void onError(Throwable t) {
        PPLog.d("pplus_login", "autologinWithSNS api call fail!");
        String jsonStr = JSONManager.composeDelegateMsg(t, null);
        callback.onError(jsonStr);
    }
}
