/*
 * Applies the user's answer from the SSL error popup to every queued handler. The positive button
 * proceeds all of them and any other button cancels them all. The list is then emptied so the next
 * error opens a new popup.
 */
package com.brareno.ui.activity.login;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class PPMemberApproveSslErrorListener implements DialogInterface.OnClickListener {
	final PPMemberApproveWebViewClient client;
	PPMemberApproveSslErrorListener(PPMemberApproveWebViewClient o) {
		client = o;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The choice is stored on the activity, so it stays readable after the dialog closes.
		client.activity.useHttp = which == DialogInterface.BUTTON_POSITIVE;

		for (SslErrorHandler mSslErrorHandler : client.activity.sslErrorHandlerList) {
			if (client.activity.useHttp) {
				 mSslErrorHandler.proceed();
			} else {
				 mSslErrorHandler.cancel();
			}
		}
		
		client.activity.sslErrorHandlerList.clear();
	}
}
