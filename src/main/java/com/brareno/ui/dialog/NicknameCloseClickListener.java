package com.brareno.ui.dialog;

import android.view.View;

/** The close button of the nickname dialog: the same as back, a cancelled change. */
class NicknameCloseClickListener implements View.OnClickListener {
	final PPSetProfileNickname dialog;

	NicknameCloseClickListener(PPSetProfileNickname dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.onBackPressed();
	}
}
