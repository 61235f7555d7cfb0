/*
 * Shows a non-cancelable alert about a withdrawn account on GameView.appContext, in Korean when
 * GameView.language is 0 and in English when it is 1; other values show nothing. With no remaining
 * time it offers only a button that ends the session. Otherwise it shows the remaining restore
 * time and offers two buttons: restore, which closes the network session through NetworkFacade,
 * and cancel, which ends the game session.
 */
package com.obreto.ms.battle;

import android.app.AlertDialog;

class AccountDialogTask implements Runnable{
	final GameView gameRenderer;
	AccountDialogTask(GameView gameRenderer){
		this.gameRenderer = gameRenderer;
	}
	@Override
	public void run() {
		// remainingTime is treated as minutes: one is added and the result is turned into
		// milliseconds, so 59 gives 60*60*1000 = 3,600,000 ms. The last multiply is done in long,
		// so only (remainingTime+1)*60 has to fit in an int.
		long time = (GameView.remainingTime+1) * 60 * 1000L;
		String timeString = MathUtil.formatTime(time);

		switch(GameView.language){
		case 0:
			// A time of zero or below means the deletion is under way, so only the exit button is
			// offered.
			if (GameView.remainingTime <= 0) {
				AlertDialog.Builder accountBanBoxBuilder = new AlertDialog.Builder(GameView.appContext);
				accountBanBoxBuilder
						.setTitle("탈퇴 진행 중입니다.")
		                .setMessage("현재 계정이 삭제 중에 있습니다.")
		                .setNegativeButton("종료", new AccountExitListener(this))
		                .setCancelable(false)
		                .show();
			} else {
				AlertDialog.Builder observerBoxBuilder = new AlertDialog.Builder(GameView.appContext);
				observerBoxBuilder
						.setTitle("서버에 탈퇴한 계정이 남아있습니다.")
		                .setMessage("탈퇴후 7일 이전에 복구신청하면 복구가 가능합니다.\n계정을 복구 하시겠습니까?\n 남은시간. "
		                		+ timeString
		                		+ "\n * 탈퇴한 계정은 7일이후 완전히 삭제되어 복구가 불가능하며,\n7일 이후에는 새로운 계정을 생성할 수 있습니다.")
		                .setPositiveButton("복구신청", new AccountRestoreListener(this))
		                .setNegativeButton("취소", new AccountCancelListener(this))
		                .setCancelable(false)
		                .show();
			}
			break;
		case 1:
			if (GameView.remainingTime <= 0) {
				AlertDialog.Builder accountBanBoxBuilderEng = new AlertDialog.Builder(GameView.appContext);
				accountBanBoxBuilderEng
						.setTitle("Your account is being closed.")
		                .setMessage("This account is currently being closed.")
		                .setNegativeButton("END", new AccountCloseListener(this))
		                .setCancelable(false)
		                .show();
			} else {
				AlertDialog.Builder observerBoxBuilderEng = new AlertDialog.Builder(GameView.appContext);
				observerBoxBuilderEng
						.setTitle("Deleted account is still remained on the server.")
		                .setMessage("You can restore the deleted account within 7 days from the official deleted date. \n Do you wish to restore the account? \n Time remaining.  "
		                		+ timeString
		                		+ "\n * Deleted account can’t be restored after 7 days from the official deleted date, \n New account can be created after 7 days.")
		                .setPositiveButton("Restore Account", new AccountRestoreConfirmListener(this))
		                .setNegativeButton("CANCEL", new AccountDeleteCancelListener(this))
		                .setCancelable(false)
		                .show();
			}
			break;
		}
	}
}
