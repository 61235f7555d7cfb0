/*
 * Button handler created with a GameErrorDialogRunnable: it dismisses its dialog and then ends the
 * session through GameView.endSession.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener{
	final GameErrorDialogRunnable outer;
	ConfirmDismissListener(GameErrorDialogRunnable outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameView.endSession();
	}
}
