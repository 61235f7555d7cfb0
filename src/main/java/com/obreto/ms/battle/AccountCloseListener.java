/*
 * Button handler for the English deletion notice: it dismisses the dialog, then ends the game
 * session through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class AccountCloseListener implements DialogInterface.OnClickListener{
	final AccountDialogTask outer;
	AccountCloseListener(AccountDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
