package com.brareno.google.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import gcm.store.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push token store's app-version rule, through the platform SDK's registration. */
@RunWith(RobolectricTestRunner.class)
public class GCMRegistrarTest {

    @Test
    public void aTokenCountsOnlyUnderTheAppVersionItWasStoredWith() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", GCMRegistrar.getRegistrationId(context));
        GCMRegistrar.register(context, "sender");
        long end = System.currentTimeMillis() + 5000;
        while (GCMRegistrar.getRegistrationId(context).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        String token = GCMRegistrar.getRegistrationId(context);
        assertFalse(token.isEmpty());
        assertEquals(token, PreferenceStore.getInstance(context).getRegistrationId());

        PreferenceStore.getInstance(context).setAppVersion(192);
        assertEquals("", GCMRegistrar.getRegistrationId(context));
    }
}
