package com.brareno.ui.activity;

import android.app.Activity;

import com.brareno.core.PPCallback;
import com.brareno.ui.PPImpl;

/** What the customer center's page asks of the SDK through a script alert. */
public final class JSUtil {

	private JSUtil() {
	}

	/** Alert "1": the page needs a login. After it the page opens again, now logged in. */
	public static void login(final Activity activity) {
		PPImpl.getInstanceIfValid().login(activity, new PPCallback() {
			@Override
			public void onSuccess(String result) {
				activity.recreate();
			}

			@Override
			public void onError(String reason) {
			}
		});
	}
}
