/*
 * Shows a permission prompt with one button until that button is pressed, then a two-frame logo
 * sequence in which each frame is held for a fixed number of update calls; after that, the
 * publisher type decides the next login step. update draws and advances each frame. The button is
 * registered and touched with id 600, and handleEvent(600) requests the permissions.
 */
package com.obreto.ms.battle;

import android.support.v4.app.ActivityCompat;
import android.widget.RelativeLayout;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;

public class SplashScreen {
	GameView game;
	SpriteRenderer graphics;
	ImageSheet logoImage;
	ImageSheet permissionImage;
	RelativeLayout.LayoutParams layoutParams;
	int frameCount;
	int logoStep;
	/**
	 * Static, so a new SplashScreen created after the request goes straight to the logos.
	 */
	public static boolean permissionAsked = false;
	boolean started = false;

	public SplashScreen(GameView gs) {
		game = gs;
		graphics = GameView.renderer;
		logoStep = 0;
		frameCount = 0;
		loadImages();
	}

	public void loadImages() {
		logoImage = new ImageSheet();
		ResourceLoader.load(logoImage, R.raw.logo);
		permissionImage = new ImageSheet();
		ResourceLoader.load(permissionImage, R.raw.permission);
	}

	public void releaseImages() {
		ResourceLoader.release(logoImage);
		logoImage = null;
		ResourceLoader.release(permissionImage);
		permissionImage = null;
	}

	private void drawScreen() {
		if (permissionAsked == false) {
			graphics.setColor(0.0f, 0.0f, 0.0f, 0.0f);
			graphics.fillRect(0.0f, 0.0f, game.screenWidth, game.screenHeight);
			graphics.drawImageScaled(permissionImage, 2, -5.0f, -5.0f, 12.0f);
			graphics.drawImage(permissionImage, 0, 184.0f, 142.0f);
			GameView.uiManager.buttons.addButton(permissionImage, 1, 479.0f, 557.0f, 600, 0);
		} else {
			graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			graphics.fillRect(0.0f, 0.0f, game.screenWidth, game.screenHeight);
			// Centres the current logo frame; for example, a width of 800 and a frame width of 200
			// put it at x 300.
			graphics.drawImage(logoImage, logoStep, (game.screenWidth - logoImage.frames[logoStep].width) / 2,
					(game.screenHeight - logoImage.frames[logoStep].height) / 2);
		}
	}

	public void update() {
		drawScreen();
		if (permissionAsked)
			advanceLogo();
		else
			GameView.uiManager.buttons.clear();
	}

	public void handleEvent(int code) {
		switch (code) {
		case 600:
			ActivityCompat.requestPermissions(GameView.activityRef,
					new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS" },
					100);
			// Set without waiting for the permission result, so the logos start on the next update
			// whether or not access was granted.
			permissionAsked = true;
			break;
		}
	}

	private void advanceLogo() {
		// frameCount is tested before it is incremented, so each logo frame stays for 82 calls.
		if (frameCount++ > 80) {
			if (logoStep == 1) {
				switch (GameView.publisherType) {
				case 2:
					// The intro video plays only when statValues[0] is 0 and introPhase is 0; the
					// images are released before gameState changes.
					if (GameView.saveData.statValues[0] == 0 && game.introPhase < 2 && game.introPhase == 0)
						game.playIntroVideo();
					GameView.pmPlusUi.openPromotionBanner(GameView.activityRef, null, null);
					releaseImages();
					GameView.gameState = 10;
					GameView.pmPlusUi.autologinWithSNS(GameView.activityRef, game.pPCallback);
					break;
				default:
					if (GameView.pmPlusUi != null)
						GameView.pmPlusUi.checkPublisherPolicy(GameView.activityRef, new LoginSuccessCallback(this));
					break;
				}
			} else {
				logoStep++;
				frameCount = 0;
			}
		}
	}

	public void onTouch(TouchEvent event) {
		// Only touches with state 0 reach the button, which uses the same image frame, position
		// and id 600 as the one drawn.
		if (event.state == 0) {
			GameView.uiManager.buttons.touchButton(permissionImage, 1, 479.0f, 557.0f, 600, event);
		}
	}
}
