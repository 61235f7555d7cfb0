/*
 * First step of the phone change. The typed number is sent to sendPreRegisterOrChangePickedPhone,
 * and on success the confirm screen opens with that number. Only a RESULT_OK from the confirm
 * screen closes this one with RESULT_OK. Any other result goes on to PPTitleActivity, so the user
 * stays here and can send again.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * The dashboard's phone number change: the server sends a number to the phone, and
 * PPMemberSettingPhoneAuthConfirm takes it. A confirmed change answers RESULT_OK.
 */
public class PPMemberSettingPhoneAuth extends PPTitleActivity {

	/**
	 * Request code that onActivityResult uses to pick out the confirm screen's answer.
	 */
	static final int ACTIVITY_PHONE_AUTH_CONFIRM = 1123210;

	PPDialogEditItem phone;

	@Override
	int getContentId() {
		return R.layout.pp_member_setting_phone_auth;
	}

	@Override
	void init() {
		setTitle(getString(R.string.pp_setting_phone_auth_confirm_title));
		phone = (PPDialogEditItem) findViewById(R.id.pp_setting_phone_number);
		((Button) findViewById(R.id.pp_btn_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are removed before the empty check.
				sendNumber(phone.getText().trim());
			}
		});
	}

	@Override
	protected void reloadData() {
	}

	final void sendNumber(final String phoneNumber) {
		// This check only refuses empty input. Any other format problem is left to the server's
		// answer.
		if (phoneNumber.length() == 0) {
			showToast(R.string.pp_err_check_phone_number);
			return;
		}
		showLoadingSplash();
		// The country code is fixed to UIHelper.COUNTRY_CODE_KOREA for every number sent from
		// here.
		PPCore.getInstance().sendPreRegisterOrChangePickedPhone(new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String result) {
				stopLoadingSplash();
				Intent intent = new Intent(PPMemberSettingPhoneAuth.this, PPMemberSettingPhoneAuthConfirm.class);
				// The confirm screen gets the same trimmed number that was sent.
				intent.putExtra("phone_number", phoneNumber);
				startActivityForResult(intent, ACTIVITY_PHONE_AUTH_CONFIRM);
			}

			@Override
			public void onError(Throwable e) {
				stopLoadingSplash();
				UIHelper.showAlertDialog(PPMemberSettingPhoneAuth.this, PPErrorRouter.processError(e));
			}
		}, phoneNumber, UIHelper.COUNTRY_CODE_KOREA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel from the confirm screen falls to the else branch and keeps this screen open.
		if (requestCode == ACTIVITY_PHONE_AUTH_CONFIRM && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
