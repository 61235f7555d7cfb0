/*
 * Retry handler for the English network-error dialog: it asks GameView.netClient to reconnect,
 * then dismisses the dialog.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class NetworkRetryListener implements DialogInterface.OnClickListener{
	final NetworkErrorDialogTask outer;
	NetworkRetryListener(NetworkErrorDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameView.netClient.reconnect();
		dialog.dismiss();
	}
}
