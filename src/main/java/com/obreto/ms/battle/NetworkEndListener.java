/*
 * End handler for the English network-error dialog: it dismisses the dialog, then ends the session
 * through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class NetworkEndListener implements DialogInterface.OnClickListener{
	final NetworkErrorDialogTask outer;
	NetworkEndListener(NetworkErrorDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
