/*
 * Handles the inspection lookup that comes before an action. The activity, loginAction flag and
 * banner keyword are carried into one of two PPImpl continuations.
 */
package com.brareno.ui;

import android.app.Activity;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.Inspection;

class PPImplInspectionCallback extends ApiCallbackAdapter<Inspection> {

	final PPImpl ppImpl;

	final Activity activity;
	final boolean loginAction;
	final String bannerKeyword;

	PPImplInspectionCallback(final PPImpl ppImpl, final Activity activity, final boolean loginAction, final String bannerKeyword) {
		super();
		this.ppImpl = ppImpl;
		this.activity = activity;
		this.loginAction = loginAction;
		this.bannerKeyword = bannerKeyword;
	}

	@Override
	public void onError(Throwable e) {
		// If the lookup fails, inspection handling is skipped and the action goes ahead through
		// doActionByCheckInspection with the same arguments.
		ppImpl.doActionByCheckInspection(activity, loginAction, bannerKeyword);
	}

	@Override
	public void onSuccess(Inspection result) {
		// The result goes into the static PPImpl cache first, so the cache already holds it while
		// checkInspection runs.
		PPImpl.inspectionCache = result;
		ppImpl.checkInspection(activity, loginAction, bannerKeyword, result);
	}
}
