/*
 * Shows a dialog reporting an error during play and asking the player to restart the game. It
 * cannot be cancelled, so the back key and outside taps leave it open, and its single button is
 * the only way to close it.
 */
package com.obreto.ms.battle;

import android.app.AlertDialog;

class GameErrorDialogRunnable implements Runnable {

    final GameView outer;

    GameErrorDialogRunnable(GameView v){
        outer = v;
    }

    @Override
    public void run() {
        // Each language attaches its own listener class: ExitDialogListener for language 0
        // (Korean) and ConfirmDismissListener for language 1 (English); other values show no
        // dialog.
        switch(GameView.language) {
            case 0:
                new AlertDialog.Builder(
                        GameView.appContext,
                        4
                )
                        .setTitle("게임중 오류가 발생했습니다.")
                        .setMessage("게임 종료 후 재실행해 주세요.")
                        .setPositiveButton("종료", new ExitDialogListener(this))
                        .setCancelable(false)
                        .show();
                break;
            case 1:
                new AlertDialog.Builder(
                        GameView.appContext,
                        4
                )
                        .setTitle("An error occurred while playing the game.")
                        .setMessage("Please close the game and try again.")
                        .setPositiveButton("END", new ConfirmDismissListener(this))
                        .setCancelable(false)
                        .show();
                break;
        }
    }
}
