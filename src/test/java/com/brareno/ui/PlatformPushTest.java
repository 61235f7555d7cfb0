/*
 * Registers a GCM id before login, then checks that guest login posts it to the server, that
 * setPushAllow(false) reaches the server and reads back false, that setLocalPushAllow(false) reads
 * back false, and that the SDK reports the same registration id.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brareno.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push token registered after login, push allow and local push allow. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPushTest extends PlatformTest {

    @Test
    public void theTokenIsRegisteredAfterLoginAndTheSettingsReachTheirPlaces() throws Exception {
        GCMRegistrar.register(app, "sender");
        await(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());
        loginGuest();
        await(() -> server.log.contains("POST /gcm/10051/register/2 -> 0"));
        // awaitSdkCalls waits until PPCore has no running call, so registration is complete before
        // the settings change.
        awaitSdkCalls();

        pp.setPushAllow(false);
        await(() -> server.log.contains("POST /gcm/10051/setAllow -> 0"));
        awaitSdkCalls();
        assertFalse(pp.isPushAllow());
        pp.setLocalPushAllow(false);
        assertFalse(pp.isLocalPushAllow());
        assertEquals(GCMRegistrar.getRegistrationId(app), pp.getGcmRegistrationId());
    }
}
