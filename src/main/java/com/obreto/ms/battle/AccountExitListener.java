/*
 * Exit handler for the Korean deletion notice: it dismisses the dialog and then ends the game
 * session through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class AccountExitListener implements DialogInterface.OnClickListener{
	final AccountDialogTask outer;
	AccountExitListener(AccountDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
