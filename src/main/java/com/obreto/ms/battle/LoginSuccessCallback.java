/*
 * Handles the login result for the splash screen. On success it may play the intro video for a
 * fresh save, opens the promotion banner, frees the splash images, sets gameState to 10 and starts
 * SNS auto-login. On error it ends the session.
 */
package com.obreto.ms.battle;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.igaworks.IgawCommon;
import com.brareno.core.PPCallback;

class LoginSuccessCallback implements PPCallback {

	final SplashScreen owner;

	LoginSuccessCallback(SplashScreen owner) {
		this.owner = owner;
	}

	public void onSuccess(String message) {
		if (GameView.saveData.statValues[0] == 0 && owner.game.introPhase < 2) {
			if (owner.game.introPhase == 0)
				owner.game.playIntroVideo();
		}

		GameView.pmPlusUi.openPromotionBanner(GameView.activityRef, null, null);
		owner.releaseImages();

		GameView.gameState = 10;

		GameView.pmPlusUi.autologinWithSNS(GameView.activityRef, owner.game.pPCallback);

		// Tracking and its deferred-link handler start only when storage read permission is not
		// denied.
		if (ActivityCompat.checkSelfPermission(GameView.appContext,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
			IgawCommon.startApplication(GameView.activityRef);
			IgawCommon.setDeferredLinkListener(GameView.activityRef,
					new DeferredLinkHandler(this));
		}
	}

	public void onError(String message) {
		GameView.endSession();
	}
}
