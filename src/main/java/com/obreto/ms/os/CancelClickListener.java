/*
 * Handles the exit prompt's negative button: it closes the dialog and the game keeps running.
 */
package com.obreto.ms.os;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
