package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/** Receives a loaded image, or the default image when loading failed. */
public interface PPImageCallback {
	void onImageLoaded(BitmapDrawable icon);
}
