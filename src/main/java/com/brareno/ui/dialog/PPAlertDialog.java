/*
 * Shows a single confirm-only alert for a login or profile error and closes the activity when the
 * alert is dismissed. The message comes from the launching intent, either as a numeric dialog code
 * mapped to a string resource or as literal text. Any login-error JSON passed along is forwarded
 * to JSONManager when the activity finishes.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

public class PPAlertDialog extends Activity {

	/**
	 * Intent extra key for the JSON that finish hands to JSONManager.invokeOnLoginFail.
	 */
	public static final String BUNDLE_LOGIN_ERROR_JSONSTRING = "BUNDLE_LOGIN_ERROR_JSONSTRING";

	public static final int DIAG_DEFAULT_ERROR = 900;
	public static final int DIAG_NETWORK_ERROR = 911;
	public static final int DIAG_PROCESS_ERROR = 912;
	public static final int DIAG_TOKEN_EXPIRED_ERROR = 921;
	public static final int DIAG_PASSWD_ERROR = 922;
	public static final int DIAG_EMAIL_ERROR = 923;
	public static final int DIAG_BOTH_ERROR = 924;
	public static final int DIAG_LOGIN_ERROR = 931;
	public static final int DIAG_CAPTCHAR_ERROR = 932;
	public static final int DIAG_PASSWD_CONFIRM_ERROR = 933;
	public static final int DIAG_PMANG_EULA_NOT_CHECK = 941;
	/**
	 * Starts empty, but getStringExtra replaces it with null when the extra is absent, which
	 * finish checks for.
	 */
	private String loginErrorJsonstring = "";

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPLog.d("pplus_alert", "alert onCreate");

		String errorMsg;
		if (getIntent() != null) {
			// 0 is the default for a missing extra, so 0 means no code and the literal "errorMsg"
			// extra is used instead; that extra is null if it is also missing.
			int diagId = getIntent().getIntExtra("diagId", 0);
			if (diagId != 0) {
				errorMsg = getString(getErrorDiagMsgId(diagId));
			} else {
				errorMsg = getIntent().getStringExtra("errorMsg");
			}
			loginErrorJsonstring = getIntent().getStringExtra(BUNDLE_LOGIN_ERROR_JSONSTRING);
		} else {
			errorMsg = getString(R.string.pp_pmang_error_msg_unknown_login_error);
		}

		// The confirm button calls finish, so the JSON forwarding in finish also runs on this
		// path.
		dialog = UIHelper.makeConfirmDiag(this, errorMsg, false, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}, R.string.pp_confirm);

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling finishes the activity, and the dialog is dismissed explicitly
		// as well.
		dialog.dismiss();
	}

	/**
	 * Unknown codes fall through to the generic failure text, as do DIAG_PROCESS_ERROR and
	 * DIAG_DEFAULT_ERROR; for example 911 gives pp_error_network_diag while 950 gives
	 * pp_err_message_fail.
	 */
	private int getErrorDiagMsgId(int diagId) {
		int id;
		switch (diagId) {
		case DIAG_NETWORK_ERROR:
			id = R.string.pp_error_network_diag;
			break;
		case DIAG_PROCESS_ERROR:
			id = R.string.pp_err_message_fail;
			break;
		case DIAG_TOKEN_EXPIRED_ERROR:
			id = R.string.pp_err_token_expired;
			break;
		case DIAG_PASSWD_ERROR:
			id = R.string.pp_login_blank_password;
			break;
		case DIAG_EMAIL_ERROR:
			id = R.string.pp_login_blank_email;
			break;
		case DIAG_BOTH_ERROR:
			id = R.string.pp_login_blank;
			break;
		case DIAG_LOGIN_ERROR:
			id = R.string.pp_login_fail;
			break;
		case DIAG_CAPTCHAR_ERROR:
			id = R.string.pp_captchar_error;
			break;
		case DIAG_PASSWD_CONFIRM_ERROR:
			id = R.string.pp_error_reset_password_confirm;
			break;
		case DIAG_PMANG_EULA_NOT_CHECK:
			id = R.string.pp_pmang_eula_not_check_msg;
			break;
		case DIAG_DEFAULT_ERROR:
		default:
			id = R.string.pp_err_message_fail;
			break;
		}

		return id;
	}

	@Override
	public void finish() {
		super.finish();
		// Only a non-null, non-empty JSON string triggers the login-fail callback, so a plain
		// error dialog finishes without one.
		if (null!=loginErrorJsonstring&&loginErrorJsonstring.length() > 0) {
			JSONManager.invokeOnLoginFail(loginErrorJsonstring);
		}
	}

}
