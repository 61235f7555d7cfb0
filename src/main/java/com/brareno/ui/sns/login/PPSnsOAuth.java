/*
 * Runs one SNS sign-in as a short-lived screen. onCreate starts the provider step, each provider
 * success leads into authorize, and each ending goes through answer, which hands the result to the
 * waiting callback and closes the screen. For Google, a failed connection opens the Play services
 * resolution screen; onActivityResult reconnects on RESULT_OK, and a successful connect then
 * reaches authorize through onConnected. The provider string read in onCreate is kept in a field,
 * and authorize and the login call reuse it.
 */
package com.brareno.ui.sns.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.brareno.base.exception.PPCancelException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

/**
 * SNS login screen (extras SNS_PROVIDER, SNS_ACTION). The provider signs the player in first
 * (Naver through its login, Google through Play services, asking the player when it needs to);
 * then the device's account is authorized through the platform's OAuth, the login is made with
 * the code it gets (PPImpl.loginBySNS with a token) and the callback waiting in the SNS_OAUTH slot
 * gets the answer. A provider's refusal answers API_ERR_AUTH_SSN_PROVIDER_FAULT, a cancel a cancel.
 */
public class PPSnsOAuth extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Ties the resolution started in onConnectionFailed to its branch in onActivityResult; results
     * for any other request code are ignored there.
     */
    static final int REQUEST_SIGN_IN = 1123402;

    String provider;
    GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = getIntent().getStringExtra("SNS_PROVIDER");
        // Calling equals on the literal keeps a missing extra from throwing: a null provider falls
        // through to the last branch and goes straight to authorize with no provider step.
        if ("naver".equals(provider)) {
            OAuthLogin.getInstance().startOauthLoginActivity(this, new OAuthLoginHandler() {
                @Override
                public void run(boolean success) {
                    if (success) {
                        authorize();
                    } else {
                        refused();
                    }
                }
            });
        } else if ("google".equals(provider)) {
            client = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .addApi(Games.API).build();
            // The connection is asynchronous: its outcome arrives later through onConnected or
            // onConnectionFailed, not from this call.
            client.connect();
        } else {
            authorize();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        authorize();
    }

    /**
     * Does nothing: the screen stays open with no answer sent.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try {
            // The resolution screen's outcome comes back to onActivityResult under
            // REQUEST_SIGN_IN. If its intent cannot be sent, the provider counts as refused.
            result.startResolutionForResult(this, REQUEST_SIGN_IN);
        } catch (IntentSender.SendIntentException e) {
            refused();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK reconnects so onConnected can run authorize; any other result code for this
        // request is reported as the player cancelling, not as a provider fault.
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK) {
            client.connect();
        } else if (requestCode == REQUEST_SIGN_IN) {
            answer(false, JSONManager.composeDelegateMsg(new PPCancelException("sign-in cancelled"), null));
        }
    }

    final void refused() {
        // Every provider failure is reported with this one fixed error code, so the caller cannot
        // tell which provider step failed.
        answer(false, JSONManager.composeDelegateMsg(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT), null));
    }

    /** The provider signed the player in: the platform authorizes the device's account. */
    final void authorize() {
        String account = Util.getEmail(getApplicationContext());
        // Two calls run in sequence: the platform first returns an authorization code, then
        // loginBySNS turns that code into the login. A failure at either step reaches answer with
        // success false.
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

    /**
     * finish runs whether or not a callback was waiting, so with no callback the result is dropped
     * and the screen still closes.
     */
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
