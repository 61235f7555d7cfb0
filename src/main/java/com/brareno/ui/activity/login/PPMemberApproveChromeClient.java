/*
 * Shows the page's JavaScript alerts as the SDK confirm dialog, stores that dialog on the activity
 * and ignores console messages.
 */
package com.brareno.ui.activity.login;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

class PPMemberApproveChromeClient extends WebChromeClient {
	final PPMemberApprove activity;
	PPMemberApproveChromeClient(PPMemberApprove approve) {
		activity = approve;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {

		// Both the confirm button and cancelling the dialog call confirm(), so the page script
		// waiting on the alert always resumes.
		activity.jsAlert = UIHelper.makeConfirmDiag(activity,
				message, false, new Runnable() {
					@Override
					public void run() {
						result.confirm();
					}
				}, R.string.pp_confirm);

		activity.jsAlert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.confirm();
			}
		});

		try {
			// If show() throws, the alert is cancelled, and in custom mode the failure is also
			// reported to the caller.
			activity.jsAlert.show();
		}catch(Exception e) {
			result.cancel();
			if(activity.isIndependent) {
				PPLog.d("pplus_approve", "MemberApprove fail - setWebChromeClient");
				JSONManager.invokeonMemberApprovedFail(e);
			}
		}

		// Returning true tells the WebView that this method has handled the alert and its
		// JsResult.
		return true;
	}
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		// Nothing            
	}
}
