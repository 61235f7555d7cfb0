/*
 * Shows a non-cancelable network-error alert on GameView.appContext, in Korean when
 * GameView.language is 0 and in English when it is 1; other values show nothing. In both versions
 * the positive button ends the session through GameView.endSession, and the negative button asks
 * GameView.netClient to reconnect. Each button uses its own listener class.
 */
package com.obreto.ms.battle;

import android.app.AlertDialog;

class NetworkErrorDialogTask implements Runnable{
	final GameView gameRenderer;
	NetworkErrorDialogTask(GameView gameRenderer){
		this.gameRenderer = gameRenderer;
	}
	@Override
	public void run() {
		switch(GameView.language){
		case 0:
			AlertDialog.Builder cautionMessageBoxBuilder = new AlertDialog.Builder(GameView.appContext);
			cautionMessageBoxBuilder
					.setTitle("네트워크 연결이 원활하지 않습니다.")
	                .setMessage("재시도 하시겠습니까?")
	                .setPositiveButton("종료",new NetworkExitListener(this))
	                .setNegativeButton("재시도", new NetworkCancelListener(this)
	                )
	                .setCancelable(false)
	                .show();
			break;
		case 1:
			AlertDialog.Builder cautionEngMessageBoxBuilder = new AlertDialog.Builder(GameView.appContext);
			cautionEngMessageBoxBuilder
					.setTitle("Unstable network connection.")
	                .setMessage("Try again?")
	                .setPositiveButton("END", new NetworkEndListener(this))
	                .setNegativeButton("RETRY", new NetworkRetryListener(this)) 
	                    
	                .setCancelable(false)
	                .show();
			break;
		}
	}
}
