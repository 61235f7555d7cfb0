/*
 * Handles the button of the Korean connection dialog: resultCode is set to -1 before the session
 * ends.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class ConnectionErrorOkKoListener implements DialogInterface.OnClickListener {
	
    final ConnectionErrorDialogRunnable outer;
    
	ConnectionErrorOkKoListener(ConnectionErrorDialogRunnable v) {
		outer = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameView.resultCode = -1;
		GameView.endSession();
	}
}
