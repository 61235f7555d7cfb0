/*
 * Asks whether to quit, in Korean for language 0 and English for 1. Yes dismisses the dialog and
 * ends the session, while no only dismisses it; the dialog stays cancelable.
 */
package com.obreto.ms.battle;

import android.app.AlertDialog;

class QuitDialogRunnable implements Runnable {
	
    final GameView outer;
    
	QuitDialogRunnable(GameView v){
		outer = v;
	}

	@Override
	public void run() {
		// Both languages share QuitNegativeEnListener for the no button; any other language value
		// shows nothing.
		switch(GameView.language) {
		case 0:
			new AlertDialog.Builder(
					GameView.appContext,
					4
					)
					.setMessage("게임을 종료하시겠습니까?")
					.setPositiveButton("예", new QuitPositiveKoListener(this))
					.setNegativeButton("아니오", new QuitNegativeEnListener(this))
					.show();
			break;
		case 1:
			new AlertDialog.Builder(
					GameView.appContext,
					4
					)
					.setMessage("Do you want to quit?")
					.setPositiveButton("YES", new QuitPositiveEnListener(this))
					.setNegativeButton("NO", new QuitNegativeEnListener(this))
					.show();
			break;
		}
	}
}
