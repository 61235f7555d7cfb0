/*
 * Exit handler for the Korean network-error dialog: it dismisses the dialog and then ends the
 * session through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class NetworkExitListener implements DialogInterface.OnClickListener{
	final NetworkErrorDialogTask outer;
	NetworkExitListener(NetworkErrorDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
