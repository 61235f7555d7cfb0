/*
 * Retry handler for the Korean network-error dialog: it asks GameView.netClient to reconnect and
 * then dismisses the dialog.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class NetworkCancelListener implements DialogInterface.OnClickListener{
	final NetworkErrorDialogTask outer;
	NetworkCancelListener(NetworkErrorDialogTask outer){
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameView.netClient.reconnect();
		dialog.dismiss();
	}
}
