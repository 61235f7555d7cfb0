package com.brareno.ui.dialog;

import com.brareno.ui.activity.login.PPWhiteBaseActivity;

/**
 * Base of the profile dialogs: a white screen with a title and content only, shown over the game
 * (a translucent theme in the manifest). showDialog(914) shows the loading dialog and
 * dismissDialog() hides it.
 */
public abstract class PPWhiteBaseDialog extends PPWhiteBaseActivity {

	@Override
	protected int getBottomId() {
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	public void dismissDialog() {
		dismissDialogSafe(DIAG_LOADING);
	}
}
