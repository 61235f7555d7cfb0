package com.obreto.ms.start;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The device's broadcast PendingIntents as Android's: asked for with FLAG_CANCEL_CURRENT, the one
 * that exists is cancelled even when FLAG_NO_CREATE makes no new one (Robolectric's hands it back
 * uncancelled), so an alarm set with it no longer goes off. Set for every test in
 * robolectric.properties.
 */
@Implements(PendingIntent.class)
public class DevicePendingIntent extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        int noCreateCancel = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT;
        if ((flags & noCreateCancel) != noCreateCancel) {
            return ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
        PendingIntent existing = ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags & ~PendingIntent.FLAG_CANCEL_CURRENT);
        if (existing != null) {
            existing.cancel();
        }
        return existing;
    }
}
