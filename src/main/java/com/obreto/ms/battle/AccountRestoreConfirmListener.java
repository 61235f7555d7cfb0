/*
 * Restore button handler for the English account dialog: it closes the network session through
 * NetworkFacade, then dismisses the dialog, without ending the game session.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

import com.obreto.ms.kr.network.NetworkFacade;

class AccountRestoreConfirmListener implements DialogInterface.OnClickListener{
	final AccountDialogTask outer;
	AccountRestoreConfirmListener(AccountDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		NetworkFacade.closeSession();
		dialog.dismiss();
	}
}
