/*
 * Opens the member-merge screen from the given activity once the API returns auth info. It passes
 * that info along and marks the previous step as an API call. A failure opens no screen and goes
 * to JSONManager's login-fail listeners instead.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.AuthInfo;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.internal.JSONManager;

class PPImplMemberMergeCallback extends ApiCallbackAdapter<AuthInfo> {
    final PPImpl ppImpl;
    final Activity activity;

    PPImplMemberMergeCallback(PPImpl ppImpl, Activity activity) {
        this.ppImpl = ppImpl;
        this.activity = activity;
    }

    @Override
    public void onError(Throwable t) {
        JSONManager.invokeOnLoginFail(t);
    }

    @Override
    public void onSuccess(AuthInfo result) {
        Intent i = new Intent(activity, PPMemberMerge.class);
        i.putExtra("merge_auth_info", result);
        i.putExtra("PREV_ACTIVITY", "apicall");
        activity.startActivity(i);
    }
}
