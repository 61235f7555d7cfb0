/*
 * Activity with no layout of its own that drives a Google Play Games sign-in. onCreate connects
 * the GoogleApiClient. When the connection fails, a resolution screen may be shown and the client
 * connects again. When it succeeds, onConnected logs in through PPCore. Every outcome ends in
 * exactly one answer, to the LOGIN callback or to the delegate, and then finish.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Login with the player's game service account (Google Play Games): the account is signed in
 * (asking the player when the service needs it), then the platform logs in with its id. The
 * answer goes to the callback in the LOGIN slot; without one (a new login after a logout,
 * "loginout" "logout") to the game's delegate.
 */
public class GamePlayLogin extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code of the resolution screen. onActivityResult handles only this code.
	 */
	static final int REQUEST_SIGN_IN = 1123401;

	GoogleApiClient client;

	/** True for the _DMQ server's login. */
	boolean isDmq() {
		// Passed as the last argument of loginByGamePlayId; the subclass returns true.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		// Connecting is asynchronous, and its outcome arrives in onConnected or
		// onConnectionFailed.
		client.connect();
	}

	@Override
	protected void onDestroy() {
		// The client is released when the activity ends, on every path.
		client.disconnect();
		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle bundle) {
		String gamePlayId = Util.getEmail(this);
		// An empty id is refused before any server call, with the provider-fault error.
		if (gamePlayId.length() == 0) {
			fail(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT));
			return;
		}
		PPCore.getInstance().loginByGamePlayId(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				// getAndRemove empties the slot, so the same callback cannot be answered twice.
				PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
				if (callback != null) {
					// Success is sent with code 0, and the value is the login result JSON kept in
					// PPCore.
					callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult()));
				} else {
					JSONManager.invokeOnLogin();
				}
				// Runs after the answer has been delivered, and before the screen closes.
				PPImpl.getInstanceIfValid().loginPostProcessWithGlobal();
				finish();
			}

			@Override
			public void onError(Throwable e) {
				fail(e);
			}
		}, UIHelper.getSDKVersion(), gamePlayId, isDmq());
	}

	/**
	 * Nothing is done here; the screen stays open and waits for the next connection callback.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// When the service can fix the problem, for example by asking the player to sign in, its
		// screen opens. The answer arrives in onActivityResult under REQUEST_SIGN_IN.
		if (result.hasResolution()) {
			try {
				// Returns so that fail does not close the screen while the resolution screen is
				// open.
				result.startResolutionForResult(this, REQUEST_SIGN_IN);
				return;
			} catch (Exception e) {
				fail(e);
				return;
			}
		}
		fail(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK) {
			// Connecting again leads back to onConnected, which then starts the platform login.
			client.connect();
		} else if (requestCode == REQUEST_SIGN_IN) {
			fail(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT));
		}
	}

	/**
	 * Sends the failure to the same place a success would go: the LOGIN callback with an empty
	 * "{}" value, or the delegate when no callback is waiting. It then closes the screen.
	 */
	final void fail(Throwable e) {
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback != null) {
			callback.onError(JSONManager.composeDelegateMsg(e, "{}"));
		} else {
			JSONManager.invokeOnLoginFail(e);
		}
		finish();
	}
}
