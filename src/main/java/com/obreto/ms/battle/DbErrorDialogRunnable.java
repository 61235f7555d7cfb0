/*
 * Shows a dialog reporting a failed database access and asking the player to reconnect, and its
 * one button ends the session.
 */
package com.obreto.ms.battle;

import android.app.AlertDialog;

class DbErrorDialogRunnable implements Runnable {
	
	final GameView outer;
    
	DbErrorDialogRunnable(GameView v){
		outer = v;
	}
	
	@Override
	public void run() {
		// Language 0 shows Korean text and 1 shows English; any other value shows nothing, and the
		// dialog cannot be cancelled.
		switch(GameView.language) {
		case 0:
			new AlertDialog.Builder(
					GameView.appContext,
					4
					)
					.setTitle("게임을 재접속해 주세요.")
					.setMessage("DB접근에 실패하였습니다. 다시 접속해 주세요.")
					.setPositiveButton("종료", new DbErrorOkKoListener(this))
					.setCancelable(false)
					.show();
			break;
		case 1:
			new AlertDialog.Builder(
					GameView.appContext,
					4
					)
					.setTitle("Please reconnect the game.")
					.setMessage("Failed to access DB. Please try again.")
					.setPositiveButton("END", new DbErrorOkEnListener(this))
					.setCancelable(false)
					.show();
			break;
		}
	}
}
