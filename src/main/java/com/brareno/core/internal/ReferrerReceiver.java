package com.brareno.core.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the install referrer that the store broadcasts (INSTALL_REFERRER) with its time, for
 * PPImpl.sendReferrer. A referrer that carries an invitation ("invitation" in it) is also kept for
 * the invitation referrer that the next login sends. The receiver must be exported.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        context.getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("referrer", referrer).putString("timestamp", ts).commit();
        if (referrer.contains("invitation")) {
            context.getSharedPreferences("referrer_shared_preference_for_invitation", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).putString("timestamp", ts).commit();
        }
    }
}
