package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.brareno.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the push token registered after login, push allow, local push allow and alarms. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPushTest extends PlatformTest {

    @Test
    public void theTokenIsRegisteredAfterLoginAndTheSettingsReachTheirPlaces() throws Exception {
        GCMRegistrar.register(app, "sender");
        await(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());
        loginGuest();
        await(() -> server.log.contains("POST /gcm/10051/register/2 -> 0"));

        pp.setPushAllow(false);
        await(() -> server.log.contains("POST /gcm/10051/setAllow -> 0"));
        assertFalse(pp.isPushAllow());
        pp.setLocalPushAllow(false);
        assertFalse(pp.isLocalPushAllow());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        pp.registerAlarm(7, System.currentTimeMillis() + 60000, "{\"msg\":\"come back\"}");
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        pp.cancelAlarm(7);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(GCMRegistrar.getRegistrationId(app).length() > 0);
        assertEquals(pp.getGcmRegistrationId(), GCMRegistrar.getRegistrationId(app));
    }
}
