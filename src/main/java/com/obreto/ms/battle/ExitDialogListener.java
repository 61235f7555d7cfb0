/*
 * Exit handler created with a GameErrorDialogRunnable: it dismisses the dialog it belongs to, then
 * ends the session through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener{
	final GameErrorDialogRunnable outer;
	ExitDialogListener(GameErrorDialogRunnable outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
