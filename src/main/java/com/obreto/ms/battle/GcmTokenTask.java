package com.obreto.ms.battle;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

class GcmTokenTask extends AsyncTask<Void, Void, String> {

    final MainActivity activity;

    GcmTokenTask(MainActivity owner) {
        this.activity = owner;
    }

    /**
     * Stores the token in GameView, then saves it. An IOException is swallowed and leaves
     * gcmToken unchanged. The result is always an empty string.
     */
    protected String doInBackground(Void... params) {
        try {
            InstanceID instanceID = InstanceID.getInstance(activity.getApplicationContext());
            GameView.registrationId = instanceID.getToken(MainActivity.GCM_SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            activity.saveRegistrationId(GameView.registrationId);
        } catch (IOException e) {
        }
        return "";
    }
}
