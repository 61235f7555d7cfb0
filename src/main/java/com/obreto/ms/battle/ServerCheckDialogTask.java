/*
 * Shows a dark-themed, non-cancelable maintenance alert whose message is GameView.serverMessage as
 * read when run executes. The title is Korean for language 0 and English for 1; other values show
 * nothing. Its single button ends the session through GameView.endSession, so that button is the
 * only way the alert offers to leave.
 */
package com.obreto.ms.battle;

import android.app.AlertDialog;

class ServerCheckDialogTask implements Runnable{
	final GameView gameRenderer;
	ServerCheckDialogTask(GameView gameRenderer){
		this.gameRenderer = gameRenderer;
	}
	@Override
	public void run() {
		switch(GameView.language){
		case 0:
			AlertDialog.Builder noConnectionBoxBuilder = new AlertDialog.Builder(GameView.appContext,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			noConnectionBoxBuilder
					.setTitle("서버 점검 중")
	                .setMessage(GameView.serverMessage)
	                .setPositiveButton("종료", new ServerCheckExitListener(this))
	                .setCancelable(false)
	                .show();
			break;
		case 1:
			AlertDialog.Builder noConnectionBoxEngBuilder = new AlertDialog.Builder(GameView.appContext,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			noConnectionBoxEngBuilder
					.setTitle("Server under maintenance.")
	                .setMessage(GameView.serverMessage)
	                .setPositiveButton("END", new ServerCheckEndListener(this))
	                .setCancelable(false)
	                .show();
			break;
		}
	}
}
