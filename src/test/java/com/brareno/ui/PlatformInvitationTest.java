/*
 * Drives the invitation, contacts, referrer, tracking and old-member calls of a logged-in guest
 * against the server. Each step checks a callback value or a server log line with result 0. Each
 * Answer passes itself as the callback from its initializer block, and await returns once it has
 * been answered. The second test expires the member's tokens first and checks that the contacts
 * check still reports false to the game.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brareno.core.internal.ReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Invitations, the contacts check, the referrer and its retry, tracking and the old-member check. */
@RunWith(RobolectricTestRunner.class)
public class PlatformInvitationTest extends PlatformTest {

    @Test
    public void invitationsContactsReferrerTrackingAndOldMemberReachTheServer() throws Exception {
        loginGuest();
        // The contacts result comes through the delegate's onCheckDeviceContacts rather than a
        // callback, so the test polls the delegate for it.
        pp.checkDeviceContacts(activity);
        await(() -> delegate.last("onCheckDeviceContacts") != null);
        assertFalse(delegate.last("onCheckDeviceContacts").getBoolean("value"));
        Answer export = await(new Answer() {
            {
                pp.exportContacts(this);
            }
        });
        assertEquals("{\"code\":0,\"value\":true}", export.success);

        Answer share = await(new Answer() {
            {
                pp.shareInvitation(activity, false, this);
            }
        });
        assertEquals(0, share.json().getInt("code"));
        // Sharing must have launched a chooser intent, not only answered code 0.
        assertTrue(started().contains(Intent.ACTION_CHOOSER));

        // No referrer at the first try; the retry 5 s later finds the one that arrived meanwhile.
        pp.setProperties("{}");
        // Running pending tasks here lets the first, empty referrer lookup happen before the
        // referrer is handed straight to the receiver, without a system broadcast.
        idle();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        referrer.putExtra("referrer", "utm_source=friend");
        new ReferrerReceiver().onReceive(app, referrer);
        await(() -> server.log.contains("POST /referrer/save -> 0"));

        // A tracking event is expected to be sent to the Android referrer analytics endpoint.
        pp.logTrackingEvent("clear", "stage1");
        await(() -> server.log.contains("POST /members/analytics/referrer/ANDROID -> 0"));

        Answer old = await(new Answer() {
            {
                pp.checkOldMember("someone@example.com", "old-id", this);
            }
        });
        assertFalse(old.json().getBoolean("hasOldMember"));
    }

    @Test
    public void aContactsCheckThatFailsTellsTheGameFalse() throws Exception {
        long member = loginGuest().getJSONObject("value").getJSONObject("member").getLong("member_id");
        // With the tokens expired on the server the contacts request fails, yet the game must
        // still get false through the delegate rather than nothing.
        server.expireTokens(member);
        pp.checkDeviceContacts(activity);
        await(() -> delegate.last("onCheckDeviceContacts") != null);
        assertFalse(delegate.last("onCheckDeviceContacts").getBoolean("value"));
    }
}
