package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * The callback of PPUrlImage.getPromotionBannerImg: the loaded image with its URL, or the URL
 * that timed out. PPUrlImage.Handler and ImageDownCallback are this callback in their callers'
 * shapes.
 */
public interface PPImageCallbackTimeOut extends PPImageCallback {
	void onTimeOut(String imgUrl);

	default void onImageLoaded(BitmapDrawable icon, String imgUrl) {
		onImageLoaded(icon);
	}
}
