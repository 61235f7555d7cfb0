/*
 * Handles the END button of the English database dialog by setting resultCode to -1 and then
 * ending the session.
 */
package com.obreto.ms.battle;

import android.content.DialogInterface;

class DbErrorOkEnListener implements DialogInterface.OnClickListener {

    final DbErrorDialogRunnable outer;

    DbErrorOkEnListener(DbErrorDialogRunnable v) {
        outer = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GameView.resultCode = -1;
        GameView.endSession();
    }
}
