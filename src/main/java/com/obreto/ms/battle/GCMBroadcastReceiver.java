package com.obreto.ms.battle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast is ignored because onReceive does nothing.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
 

	@Override
    public void onReceive(Context context, Intent intent) {

    }

}
