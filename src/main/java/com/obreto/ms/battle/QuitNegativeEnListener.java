/*
 * Closes the quit dialog and leaves the game running; the Korean and English dialogs both use it.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class QuitNegativeEnListener implements DialogInterface.OnClickListener {
	
    final QuitDialogRunnable outer;
    
	QuitNegativeEnListener(QuitDialogRunnable v) {
		outer = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
