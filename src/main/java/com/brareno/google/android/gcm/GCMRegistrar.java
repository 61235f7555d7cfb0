package com.brareno.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import gcm.store.PreferenceStore;

import java.io.IOException;

/**
 * The platform SDK's GCM registration. The token is kept in the game's push token store with the
 * app version it was made under; after an update it counts as missing.
 */
public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException when the device has no Google Play services. */
    public static void checkDevice(Context context) {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new UnsupportedOperationException("Device does not have Google Play services");
        }
    }

    /** Empty when not registered, or registered under another app version. */
    public static String getRegistrationId(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        return store.getAppVersion() == getAppVersion(context) ? store.getRegistrationId() : "";
    }

    /** Fetches a token for the sender off the calling thread and stores it. */
    public static void register(final Context context, final String senderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = InstanceID.getInstance(context).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    PreferenceStore store = PreferenceStore.getInstance(context);
                    store.setRegistrationId(token);
                    store.setAppVersion(getAppVersion(context));
                } catch (IOException e) {
                    // not registered; the next start tries again
                }
            }
        }).start();
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
