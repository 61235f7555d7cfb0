package com.obreto.ms.battle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.obreto.ms.kr.network.GcmIntentService;

/**
 * Hands each received push to GcmIntentService, holding a wake lock until the service calls
 * completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
 

	@Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
        setResultCode(Activity.RESULT_OK);
    }

}
