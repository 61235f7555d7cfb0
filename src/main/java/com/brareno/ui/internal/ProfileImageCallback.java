/*
 * Shows a loading dialog around a request, with no view to update. On success it reports true to
 * the wrapped callback and then tells the game of a profile change; on error it passes the
 * throwable through.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.ui.R;

import java.util.HashMap;

final class ProfileImageCallback extends ApiCallbackAdapter<HashMap<String, String>> {
	final Activity activity;
	final ApiCallback callback;
	/**
	 * Created in onPrepare; both completion methods dismiss it and reset it to null.
	 */
	ProgressDialog diag = null;

	ProfileImageCallback(final Activity activity, final ApiCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onPrepare() {
		diag = UIHelper.getLoadingDiag(activity, R.string.pp_progress);
		diag.show();
	}

	@Override
	public void onError(final Throwable e) {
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
		// Unlike the view-based callbacks, success is always forwarded here.
		callback.onSuccess(true);
		// 게임에 직접 통보
		JSONManager.invokeOnProfileChange(null, null, true);
	}
};
