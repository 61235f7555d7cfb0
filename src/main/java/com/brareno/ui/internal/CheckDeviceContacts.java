package com.brareno.ui.internal;

import android.app.Activity;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;

/**
 * Asks the server whether the device's contacts hold friends to find (/friends/check) and lets
 * ContactCheckCallback decide. Without a login the game is told "false" at once.
 */
public class CheckDeviceContacts {

    public static void run(Activity activity) {
        if (!PPCore.getInstance().isLoggedIn()) {
            JSONManager.invokeOnCheckDeviceContacts("false", false);
            return;
        }
        ((PPImpl) PPImpl.getInstanceIfValid()).request("/friends/check", "{}", "GET", true, null,
                new ContactCheckCallback(activity));
    }
}
