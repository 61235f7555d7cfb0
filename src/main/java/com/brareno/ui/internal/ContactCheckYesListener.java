package com.brareno.ui.internal;

import android.content.DialogInterface;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;

/**
 * The user agreed to look for friends in the contacts: they are exported, and the game hears
 * whether that worked.
 */
final class ContactCheckYesListener implements DialogInterface.OnClickListener {

    final ContactCheckCallback callback;

    ContactCheckYesListener(final ContactCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {
            @Override
            public void onSuccess(Long result) {
                JSONManager.invokeOnCheckDeviceContacts("true", true);
            }

            @Override
            public void onError(Throwable t) {
                JSONManager.invokeOnCheckDeviceContacts("false", false);
            }
        });
    }
}
