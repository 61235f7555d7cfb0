/*
 * Handles the reply to the tq variant of shared guest registration for a required PPCallback. On
 * success guest is saved as the SNS OAuth provider. The callback then gets the core's JSON login
 * result wrapped with code 0, and the post-login step follows. On failure only the callback is
 * told, with the error as a JSON message.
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

class PPImplRegisterSnsGuestShareTqCallback extends ApiCallbackAdapter<Member> {
    final PPImpl ppImpl;
    final PPCallback callback;

    PPImplRegisterSnsGuestShareTqCallback(PPImpl ppImpl, PPCallback callback) {
        this.ppImpl = ppImpl;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Member result) {
        PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest_share_tq]");
        Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());
        
        String jsonStr = JSONManager.composeDelegateMsgWithValue(0,
                PPCore.getInstance().getJsonLoginResult());
        callback.onSuccess(jsonStr);
        ppImpl.loginPostProcessWithGlobal();
    }

    @Override
    public void onError(Throwable t) {
        PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest_share_tq]");
        String jsonStr = JSONManager.composeDelegateMsg(t, null);
        callback.onError(jsonStr);
        
    }
}
