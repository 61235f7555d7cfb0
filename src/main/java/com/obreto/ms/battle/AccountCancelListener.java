/*
 * Dialog button handler that dismisses the dialog it was clicked in and then ends the game session
 * through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class AccountCancelListener implements DialogInterface.OnClickListener{
	final AccountDialogTask outer;
	AccountCancelListener(AccountDialogTask outer){
		this.outer = outer;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			GameView.endSession();
		}
}
