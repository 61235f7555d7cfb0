package com.brareno.ui.widget;

import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.widget.image.PPUrlImage;

/**
 * One game of a list: the app and its icon, loaded from the app's icon URL at the given size.
 */
public class PPGameItem {

	final App app;
	final PPUrlImage icon;

	public PPGameItem(App app, BitmapDrawable defaultIcon, int iconDimension) {
		this.app = app;
		this.icon = new PPUrlImage(defaultIcon, defaultIcon, app.getIconUrl())
				.setCustomImageCoord(new int[] {iconDimension, iconDimension});
	}

	public App getApp() {
		return app;
	}

	public long getAppId() {
		return app.getAppId();
	}

	public PPUrlImage getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return app.getAppName();
	}
}
