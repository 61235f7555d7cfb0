package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.brareno.google.android.gcm.GCMRegistrar;
import com.obreto.ms.kr.network.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 7: the push token registered after login, push allow and local push allow, the local alarms. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPushTest extends PlatformTest {

    @Test
    public void theTokenIsRegisteredAfterLoginAndTheSettingsReachTheirPlaces() throws Exception {
        GCMRegistrar.register(app, "sender");
        await(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());
        loginGuest();
        await(() -> server.log.contains("POST /gcm/10051/register/2 -> 0"));
        awaitSdkCalls();

        pp.setPushAllow(false);
        await(() -> server.log.contains("POST /gcm/10051/setAllow -> 0"));
        awaitSdkCalls();
        assertFalse(pp.isPushAllow());
        pp.setLocalPushAllow(false);
        assertFalse(pp.isLocalPushAllow());
        assertEquals(GCMRegistrar.getRegistrationId(app), pp.getGcmRegistrationId());
    }

    @Test
    public void anAlarmGoesOffAtItsTimeToTheAppsPushReceiverAndACancelledOneDoesNot() throws Exception {
        pp.registerAlarm(1, 60000, "{\"text\":\"one\"}");
        pp.registerAlarm(2, 30000, "{\"text\":\"two\"}");
        pp.cancelAlarm(2);
        // a minute on, AlarmManager sends what has fallen due
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= System.currentTimeMillis() + 61000) {
                alarms.fireAlarm(alarm);
            }
        }
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("{\"text\":\"one\"}", service.getStringExtra("message"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
