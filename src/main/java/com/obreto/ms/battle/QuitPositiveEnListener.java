/*
 * Dismisses the English quit dialog, then ends the session without setting resultCode.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class QuitPositiveEnListener implements DialogInterface.OnClickListener {
	
    final QuitDialogRunnable outer;
    
	QuitPositiveEnListener(QuitDialogRunnable v) {
		outer = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		GameView.endSession();
	}
}
