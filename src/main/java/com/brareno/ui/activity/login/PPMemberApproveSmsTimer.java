/*
 * Each time the timer finishes, it fills the SMS code into the step4 page when a code is waiting,
 * then starts again, so the check runs roughly once a second.
 */
package com.brareno.ui.activity.login;

import android.os.CountDownTimer;

/**
 * setup timer
 * 
 */
class PPMemberApproveSmsTimer extends CountDownTimer {
	final PPMemberApprove activity;
	PPMemberApproveSmsTimer( PPMemberApprove approve, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		activity = approve;
	}
	
	@Override
	public void onFinish() {

		String url = activity.mWebView.getUrl();

		// Uses endsWith, so a step4 URL followed by a query string or fragment does not match.
		if (url != null && url.endsWith("kmc/2/adult_auth_step4")
				&& PPMemberApprove.receivedSMS.length() > 0) {
			String param = "javascript:$('#smsNum').val('"
					+ PPMemberApprove.receivedSMS + "')";

			activity.mWebView.loadUrl(param);

			// Cleared so the same code is not typed in again on the next cycle.
			PPMemberApprove.receivedSMS = "";
		}

		// Restarts through activity.timer, which must be this instance; only onDestroy ends the
		// cycle.
		activity.timer.start();
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}
}
