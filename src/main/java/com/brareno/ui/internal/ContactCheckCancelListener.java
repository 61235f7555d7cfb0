package com.brareno.ui.internal;

import android.content.DialogInterface;

/**
 * The user declined the contact search: the game is told "false".
 */
final class ContactCheckCancelListener implements DialogInterface.OnCancelListener {

    final ContactCheckCallback callback;

    ContactCheckCancelListener(final ContactCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        JSONManager.invokeOnCheckDeviceContacts("false", false);
    }
}
