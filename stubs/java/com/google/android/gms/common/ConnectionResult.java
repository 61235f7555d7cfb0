// Stand-in for Google Play services' ConnectionResult (not served by any registry): the outcome
// of GoogleApiClient.connect. A result with a resolution starts the sign-in screen (SIGN_IN) as an
// activity for result; the player's OK there signs the account in (signedIn, which the device's
// answer sets), after which connect succeeds; a cancel leaves it asking.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INTERNAL_ERROR = 8;
    public static final int SERVICE_INVALID = 9;

    /** The sign-in screen's action. */
    public static final String SIGN_IN = "com.google.android.gms.SIGN_IN";
    /** Whether the player signed in at the sign-in screen; GoogleApiClient.connect succeeds after it. */
    public static boolean signedIn;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("no resolution for " + errorCode);
        }
        activity.startActivityForResult(new Intent(SIGN_IN), requestCode);
    }
}
