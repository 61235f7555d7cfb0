/*
 * Cancel handler for the English restore offer: it dismisses the dialog first and then ends the
 * game session through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class AccountDeleteCancelListener implements DialogInterface.OnClickListener{
	final AccountDialogTask outer;
	AccountDeleteCancelListener(AccountDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
