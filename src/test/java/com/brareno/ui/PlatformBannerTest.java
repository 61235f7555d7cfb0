/*
 * Opens the promotion banner three times against the test server, changing what the server offers
 * between calls and waiting each time for the outcome.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPPromotionBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The promotion banner after the inspection check, and the inspection gate. */
@RunWith(RobolectricTestRunner.class)
public class PlatformBannerTest extends PlatformTest {

    @Test
    public void theBannerOpensAfterTheInspectionCheckAndTheGateWhenTheServerSaysSo() throws Exception {
        // With no banner on the server the call opens no screen and reports onViewClose with view
        // kind 1.
        pp.openPromotionBanner(activity, null, null);
        await(() -> delegate.last("onViewClose") != null);
        assertEquals(1, delegate.last("onViewClose").getJSONObject("value").getInt("view_kind"));

        server.addBanner(5, "event", "http://127.0.0.1/banner.png", false);
        pp.openPromotionBanner(activity, null, null);
        await(() -> started().contains(PPPromotionBanner.class.getName()));

        server.inspectionOpen = true;
        // The inspection status is cached in PPImpl; clearing it makes the next open fetch it
        // again, so the gate starts PPInspection instead of the banner.
        PPImpl.inspectionCache = null;
        pp.openPromotionBanner(activity, null, null);
        await(() -> started().contains(PPInspection.class.getName()));
        assertTrue(server.log.contains("GET /inspection/status.json -> 0"));
    }
}
