package com.brareno.ui.dialog;

/** Lets the nickname dialog take the next click. */
class ReleaseRunnable implements Runnable {
	final PPSetProfileNickname dialog;

	ReleaseRunnable(PPSetProfileNickname dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.btnClickedFlag = false;
	}
}
