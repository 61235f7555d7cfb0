// Stand-in for Google Play services' GoogleApiClient (not served by any registry). connect answers
// on the main thread. The setting gms.connection (system property) chooses the answer: "ok"
// (default, connected), "resolution" (sign-in needed: fails with a resolution until the player
// signed in at its screen) or "error" (fails with no resolution). Without Play services
// (gms.availability) it fails with that error, which has no resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
            client.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String setting = System.getProperty("gms.connection", "ok");
                int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (availability != ConnectionResult.SUCCESS) {
                    failedListener.onConnectionFailed(new ConnectionResult(availability));
                } else if (setting.equals("error")) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
                } else if (setting.equals("resolution") && !ConnectionResult.signedIn) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                } else {
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }
}
