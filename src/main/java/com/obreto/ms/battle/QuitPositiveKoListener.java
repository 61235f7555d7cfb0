/*
 * Dismisses the Korean quit dialog, then ends the session without setting resultCode.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class QuitPositiveKoListener implements DialogInterface.OnClickListener {
	
    final QuitDialogRunnable outer;
    
	QuitPositiveKoListener(QuitDialogRunnable v) {
		outer = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		GameView.endSession();
	}
}
