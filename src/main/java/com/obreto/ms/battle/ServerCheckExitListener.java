/*
 * Exit handler for the Korean maintenance alert: it dismisses the dialog, then ends the session
 * through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class ServerCheckExitListener implements DialogInterface.OnClickListener{
	final ServerCheckDialogTask outer;
	ServerCheckExitListener(ServerCheckDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
