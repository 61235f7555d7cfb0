/*
 * Handles a guest registration reply for a required PPCallback. On success it first records guest
 * as the stored SNS OAuth provider. It then hands the core's JSON login result, wrapped with code
 * 0, to the callback and runs the post-login step. On failure the callback gets the error as a
 * JSON message, and no provider is recorded.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

class PPImplRegisterSnsGuestCallback extends ApiCallbackAdapter<Member> {
    final PPImpl ppImpl;
    final PPCallback callback;

    PPImplRegisterSnsGuestCallback(PPImpl ppImpl, PPCallback callback) {
        this.ppImpl = ppImpl;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Member result) {
        PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest]");
        Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());
        
        String jsonStr = JSONManager.composeDelegateMsgWithValue(0,
                PPCore.getInstance().getJsonLoginResult());
        callback.onSuccess(jsonStr);
        ppImpl.loginPostProcessWithGlobal();
    }

    @Override
    public void onError(Throwable t) {
        PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest]");
        String jsonStr = JSONManager.composeDelegateMsg(t, null);
        callback.onError(jsonStr);
        
    }
}
