/*
 * Completes an SNS auto-login with a guest fallback. On success the callback gets the core's JSON
 * login result wrapped with code 0, and the post-login step runs. On failure the error is not
 * reported. Instead a guest login starts with the same activity and callback, so the caller hears
 * only that attempt's outcome.
 */
package com.brareno.ui;

import android.app.Activity;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.JSONManager;

class PPImplAutoLoginSnsGuestCallback extends ApiCallbackAdapter<Member> {
    final PPImpl ppImpl;
    final PPCallback callback;
    final Activity activity;

    PPImplAutoLoginSnsGuestCallback(PPImpl ppImpl, PPCallback callback, Activity activity) {
        this.ppImpl = ppImpl;
        this.callback = callback;
        this.activity = activity;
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
        // The composed message is discarded, so this call has no effect on what the caller
        // receives.
        JSONManager.composeDelegateMsg(t, null);
        
        ppImpl.loginByGamePlayIdGuest(activity, callback);
    }
}
