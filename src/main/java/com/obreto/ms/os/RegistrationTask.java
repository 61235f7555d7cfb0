package com.obreto.ms.os;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.obreto.ms.battle.GameView;

import java.io.IOException;

/**
 * Runs off the main thread; the token goes to GameView.registrationId and to storage, and the
 * task result is always empty.
 */
class RegistrationTask extends AsyncTask<Void, Void, String> {
    final MainActivity activity;

    RegistrationTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return fetchRegistrationToken(voids);
    }

    /**
     * On IOException nothing new is stored, so the next launch tries registration again.
     */
    protected String fetchRegistrationToken(Void... voids) {
        try {
            InstanceID instanceID = InstanceID.getInstance(activity.getApplicationContext());
            GameView.registrationId = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            activity.storeRegistrationId(GameView.registrationId);
        } catch (IOException e) {
        }
        return "";
    }
}
