/*
 * Reports a registration the member chose to a required PPCallback. Success sends the core's JSON
 * login result wrapped with code 0, then runs the post-login step. Failure sends the error as a
 * JSON message and skips post-login. The callback is used without a null check, so it must be
 * supplied.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.JSONManager;

class PPImplRegisterMemberChoiceCallback extends ApiCallbackAdapter<Member> {
    final PPImpl ppImpl;
    final PPCallback callback;

    PPImplRegisterMemberChoiceCallback(PPImpl ppImpl, PPCallback callback) {
        this.ppImpl = ppImpl;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Member result) {
        PPLog.d("pplus_login", "registerWithSNS api call success! [loginByMemberChoice]");
        
        String jsonStr = JSONManager.composeDelegateMsgWithValue(0,
                PPCore.getInstance().getJsonLoginResult());
        callback.onSuccess(jsonStr);
        ppImpl.loginPostProcessWithGlobal();
    }

    @Override
    public void onError(Throwable t) {
        PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByMemberChoice]");
        String jsonStr = JSONManager.composeDelegateMsg(t, null);
        callback.onError(jsonStr);
        
    }
}
