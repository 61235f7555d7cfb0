/*
 * Completion handler for a request whose result is a string map. It shows a loading dialog in
 * onPrepare and dismisses it on either outcome. On success it sets the given image view's
 * background to the item's bitmap, then tells the game of a profile change through JSONManager.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.ui.R;

import java.util.HashMap;

final class ImageViewCallback extends ApiCallbackAdapter<HashMap<String, String>> {
	final Activity activity;
	final ApiCallback callback;
	final ImageView imageView;
	final ImageLibraryItem item;
	/**
	 * Set in onPrepare and reset to null after dismissal, so dismiss runs at most once.
	 */
	ProgressDialog diag = null;

	ImageViewCallback(final Activity activity, final ApiCallback callback, final ImageView imageView, final ImageLibraryItem item) {
		this.activity = activity;
		this.callback = callback;
		this.imageView = imageView;
		this.item = item;
	}

	@Override
	public void onPrepare() {
		diag = UIHelper.getLoadingDiag(activity, R.string.pp_progress);
		diag.show();
	}

	@Override
	public void onError(final Throwable e) {
		// Errors from dismiss are ignored so that callback.onError below is always reached.
		try {
			if (diag != null) {
				diag.dismiss();
				diag = null;
			}
		} catch (final Exception e1) {
		}
		callback.onError(e);
	}

	@Override
	public void onSuccess(final HashMap<String, String> value) {
		try {
			if (diag != null) {
				diag.dismiss();
				diag = null;
			}
		} catch (final Exception e) {
		}
		// The wrapped callback hears of success only when imageView is non-null; the
		// profile-change notice below is sent either way.
		if (imageView != null) {
			imageView.setBackgroundDrawable(new BitmapDrawable(item.getBitmap()));
			callback.onSuccess(true);
		}
		// 게임에 직접 통보
		JSONManager.invokeOnProfileChange(null, null, true);
	}
};
