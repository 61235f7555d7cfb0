/*
 * Auto-login callback for the external path. Success continues into the member-auth flow, and any
 * failure goes straight to the delegate as a login failure. An adult-auth request is only logged
 * as an error, and no screen is opened.
 */
package com.brareno.ui;

import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.ui.internal.UIHelper;

class PPImplExternalAutoLoginCallback implements AutologinCallback {
    final PPImpl ppImpl;

    PPImplExternalAutoLoginCallback(PPImpl ppImpl) {
        this.ppImpl = ppImpl;
    }

	@Override
	public void onLoginSuccess(Member result) {
		UIHelper.loginMemberAuthFlow();
	}

	@Override
	public void onFail(Throwable throwable) {
		ppImpl.callDelegateLoginFail(throwable);
	}
	
	@Override
	public void onAdultAuthRequired(Member member) {
		PPLog.e("pplus", "autoLoginExternal onAdultAuthRequired! member:" + member);
	}
}
