/*
 * A Runnable that sends one analytics event, made of the advertising id, app id, category and
 * action, as a POST to the Android referrer endpoint. The response is only logged, and any
 * exception is caught and logged, so run() never throws.
 */
package com.brareno.ui;

import android.text.TextUtils;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;

import org.json.JSONObject;

class PPImplTrackingEventTask implements Runnable {

	final PPImpl ppImpl;

	private final String category;
	private final String action;

	PPImplTrackingEventTask(final PPImpl ppImpl, final String category, final String action) {
		this.ppImpl = ppImpl;
		this.category = category;
		this.action = action;
	}

	@Override
	public void run() {
		try {
			PPCore core = PPCore.getInstance();
			JSONObject advertiseObject = new JSONObject();
			String adid = core.getAdid();
			// With no advertising id, nothing is sent and nothing is logged.
			if (TextUtils.isEmpty(adid)) {
				return;
			}

			advertiseObject.put("tracking_id", adid);
			// The app id is read from PPCore's config when the task runs, not when it is built.
			advertiseObject.put("app_id", core.getConfig().appId);
			advertiseObject.put("category", category);
			advertiseObject.put("action", action);

			// The request uses the instance from getInstanceIfValid, and this local variable hides
			// the ppImpl field. If it is null, the call below throws inside the try and is logged
			// by the catch.
			PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();

			/**
			 * 이벤트 발송.
			 */
			ppImpl.request("/members/analytics/referrer/ANDROID", advertiseObject.toString(), "POST", core.isLoggedIn(), null, new PPCallback() {

				@Override
				public void onSuccess(String response) {
					PPLog.d("pplus", "logTrackingEvent success:" + response);
				}

				@Override
				public void onError(String response) {
					PPLog.d("pplus", "logTrackingEvent fail:" + response);
				}
			});

		} catch (Exception e) {
			// Exceptions such as JSONException from put are swallowed here, so a failed event
			// leaves only this log line.
			PPLog.e("pplus", "logTrackingEvent exception:" + e.getMessage());
		}
	}
}
