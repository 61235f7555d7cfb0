package com.obreto.ms.os;

import android.content.DialogInterface;

import com.obreto.ms.battle.GameView;

/**
 * Confirming the exit prompt dismisses the dialog before GameView.endSession runs.
 */
class QuitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    QuitConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        GameView.endSession();
    }
}
