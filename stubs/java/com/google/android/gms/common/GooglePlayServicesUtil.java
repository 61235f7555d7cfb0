// Stand-in for Google Play services' availability check (not served by any registry). The setting
// gms.availability (system property) chooses the answer: "ok" (default), "unavailable" (missing,
// which the player can fix) or "invalid" (cannot be fixed).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        String setting = System.getProperty("gms.availability", "ok");
        if (setting.equals("unavailable")) {
            return ConnectionResult.SERVICE_MISSING;
        }
        return setting.equals("invalid") ? ConnectionResult.SERVICE_INVALID : ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SIGN_IN_REQUIRED;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    /** No dialog for SUCCESS; otherwise a plain message naming the error code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
