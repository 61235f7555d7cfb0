/*
 * Handles the reply to an SNS registration with an optional callback. Success always runs the
 * post-login step, after first giving any callback the core's JSON login result wrapped with code
 * 0. Failure is only logged when no callback is given. Otherwise the callback gets the error
 * composed as a JSON message.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.JSONManager;

class PPImplRegisterSnsCallback extends ApiCallbackAdapter<Member> {
    final PPImpl ppImpl;
    final PPCallback callback;

    PPImplRegisterSnsCallback(PPImpl ppImpl, PPCallback callback) {
        this.ppImpl = ppImpl;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Member result) {
        PPLog.d("pplus_login", "registerWithSNS api call success!");
        if (callback != null) {
            String jsonStr = JSONManager.composeDelegateMsgWithValue(0,
                    PPCore.getInstance().getJsonLoginResult());
            callback.onSuccess(jsonStr);
        }
        ppImpl.loginPostProcessWithGlobal();
    }

    @Override
    public void onError(Throwable t) {
        PPLog.d("pplus_login", "registerWithSNS api call fail!");
        if (callback != null) {
            String jsonStr = JSONManager.composeDelegateMsg(t, null);
            callback.onError(jsonStr);
        }
    }
}
