package com.brareno.ui.sns.login;

import android.app.Activity;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;

/**
 * SNS login screen (extras SNS_PROVIDER, SNS_ACTION). It signs the device's account in at the
 * provider through the platform's OAuth authorization, logs in with the code it gets
 * (PPImpl.loginBySNS with a token) and answers the callback waiting in the SNS_OAUTH slot.
 */
public class PPSnsOAuth extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String provider = getIntent().getStringExtra("SNS_PROVIDER");
        String account = Util.getEmail(getApplicationContext());
        PPCore.getInstance().authorizeSnsOAuth(provider, account, new ApiCallbackAdapter<OAuthAuthorizeResult>() {
            @Override
            public void onSuccess(OAuthAuthorizeResult result) {
                ((PPImpl) PPImpl.getInstanceIfValid()).loginBySNS(PPSnsOAuth.this, provider, result.getCode(), new PPCallback() {
                    @Override
                    public void onSuccess(String response) {
                        answer(true, response);
                    }

                    @Override
                    public void onError(String response) {
                        answer(false, response);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                answer(false, JSONManager.composeDelegateMsg(t, null));
            }
        });
    }

    final void answer(boolean success, String response) {
        PPCallback callback = CallbackManager.takeIfExists(CallbackManager.SNS_OAUTH);
        if (callback != null) {
            if (success) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        }
        finish();
    }
}
