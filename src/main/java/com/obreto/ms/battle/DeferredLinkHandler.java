package com.obreto.ms.battle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.igaworks.IgawCommon;

/**
 * Receives the deferred deep link that the analytics SDK reports for this install and opens it
 * from the game's activity.
 */
public class DeferredLinkHandler implements IgawCommon.DeferredLinkListener {

	final Activity activity;

	DeferredLinkHandler(LoginSuccessCallback owner) {
		this(GameView.activityRef);
	}

	public DeferredLinkHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveDeeplink(String link) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
