/*
 * End handler for the English maintenance alert: it dismisses the dialog and then ends the session
 * through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class ServerCheckEndListener implements DialogInterface.OnClickListener{
	final ServerCheckDialogTask outer;
	ServerCheckEndListener(ServerCheckDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
