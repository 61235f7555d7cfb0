package com.brareno.ui.dialog;

import android.view.View;

/** The close button of the profile image dialog: the same as back, a cancelled change. */
class CloseClickListener implements View.OnClickListener {
	final PPSetProfileImage dialog;

	CloseClickListener(PPSetProfileImage dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.onBackPressed();
	}
}
