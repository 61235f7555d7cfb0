package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;

/**
 * PPImageCallbackTimeOut in the shape of a download: the image as PNG bytes, or an error code and
 * the URL when the download timed out.
 */
public interface ImageDownCallback extends PPImageCallbackTimeOut {
	int ERROR_TIMEOUT = 408;

	void loadComplete(byte[] bytes);

	void loadFail(int errorCode, String message);

	@Override
	default void onImageLoaded(BitmapDrawable icon) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (icon != null && icon.getBitmap() != null) {
			icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		loadComplete(out.toByteArray());
	}

	@Override
	default void onTimeOut(String imgUrl) {
		loadFail(ERROR_TIMEOUT, imgUrl);
	}
}
