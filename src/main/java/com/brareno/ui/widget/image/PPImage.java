package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/** An image that may still be loading: getIcon answers at once and the callback gets the result. */
public interface PPImage {
	BitmapDrawable getIcon(PPImageCallback callback);
}
