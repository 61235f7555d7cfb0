package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.brareno.core.internal.util.PPLog;

/**
 * Base of the SDK's screens: the error screen and toasts.
 */
public class PPBaseActivity extends Activity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** A toast with the message that PPErrorRouter gives for the error. */
	public void showUnexpectedErrorToast(Throwable t) {
		PPLog.w("pplus", "unexpected error", t);
		Toast.makeText(this, PPErrorRouter.processError(t), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the error screen for the error's type. Its reload button answers
	 * Constants.PP_VIEW_RESULT_ERROR_RETRY to request code 1123888.
	 */
	public void gotoError(Throwable t) {
		PPLog.w("pplus", "error in activity!", t);
		Intent intent = new Intent(this, PPError.class);
		intent.putExtra("ERROR_TYPE", PPError.typeOf(t));
		intent.putExtra("view_kind", 0);
		startActivityForResult(intent, 1123888);
	}
}
