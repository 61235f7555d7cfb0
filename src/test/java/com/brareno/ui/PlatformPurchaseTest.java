/*
 * Runs purchases end to end. payAtTheStore installs a payment screen that builds a paid result
 * Intent, and buy drives pp.purchase through the purchase activity to the store screen and waits
 * for the server's payload post. returnFromStore then hands the paid Intent back through
 * onActivityResult. The tests follow the delegate's onPurchase or onPurchaseFail events, the
 * server's log and payment state, and the locally saved transaction records.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice;
import com.brareno.ui.activity.PPPurchaseGoogleplayInputActivity;
import com.brareno.ui.activity.PPPurchaseOnestoreInputActivity;
import com.brareno.ui.activity.PPPurchasePopActivity;
import com.brareno.ui.internal.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TreeMap;

import stubs.server.PlatformServerStores;

/**
 * Purchases through PP.purchase with the stores' stand-ins (unpaid unless this test pays),
 * the retry of unfinished purchases, finishPurchase, local prices, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformPurchaseTest extends PlatformTest {

    /**
     * Holds the Intent from the last payment; returnFromStore passes it as the activity result,
     * and it stays null until payAtTheStore's screen has run in this test.
     */
    Intent paid;

    @Before
    public void installStores() {
        // JUnit runs the superclass @Before first, so the stores are installed after the server
        // and SDK are set up.
        PlatformServerStores.install();
    }

    /** The store's payment screen of this test: the user pays, with the developer payload given (or another). */
    void payAtTheStore(final String payloadOverride) {
        // The lambda gets the sku, type and payload of the request; the purchase data carries the
        // request's own payload unless an override is given, which lets a test present a payload
        // the server did not issue.
        InAppBillingService.paymentScreen = (sku, type, payload) -> {
            paid = new Intent();
            paid.putExtra(InAppBillingService.RESPONSE_CODE, 0);
            // For sku gem_100 the data carries orderId GPA.1-gem_100 and purchaseToken
            // store-token-gem_100, so each sku gets its own order and token.
            paid.putExtra(InAppBillingService.PURCHASE_DATA, "{\"orderId\":\"GPA.1-" + sku + "\",\"productId\":\"" + sku
                    + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"developerPayload\":\""
                    + (payloadOverride != null ? payloadOverride : payload) + "\",\"purchaseToken\":\"store-token-" + sku + "\"}");
            paid.putExtra(InAppBillingService.DATA_SIGNATURE, "signature");
            return paid;
        };
    }

    /** PP.purchase as the game's shop calls it, through to the store screen. */
    PPPurchaseGoogleplayInputActivity buy(String sku) throws Exception {
        // The two startNext calls create the screens in the order the SDK opens them, and the
        // await ensures this sku's payload post answered 0 before the store screen is used.
        assertTrue(pp.purchase(activity, sku));
        startNext(PPPurchaseActivity.class);
        final PPPurchaseGoogleplayInputActivity store = startNext(PPPurchaseGoogleplayInputActivity.class);
        await(() -> server.log.contains("POST /market/v3/sid/" + sku + "/payload -> 0"));
        return store;
    }

    /** The store screen returns the payment to the SDK. */
    void returnFromStore(final PPPurchaseGoogleplayInputActivity store) throws Exception {
        // The store screen launches payment through an IntentSender; waiting for that request
        // gives its requestCode, so the result is returned with the code the screen asked with.
        await(() -> shadowOf(store).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(store).getLastIntentSenderRequest();
        shadowOf(store).callOnActivityResult(request.requestCode, Activity.RESULT_OK, paid);
    }

    @Test
    public void anUnpaidGooglePlayPurchaseEndsInTheFailureTheCodeGives() throws Exception {
        loginGuest();
        buy("gem_100");
        // This test never calls payAtTheStore; the store path ends in an alert, and clicking its
        // positive button then idling lets the failure reach the delegate.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("gem_100", delegate.last("onPurchaseFail").getJSONObject("value").getString("inapp_id"));
        assertNull(delegate.last("onPurchase"));
        // No verify request reaches the server when nothing was paid.
        assertFalse(server.log.toString().contains("/market/v3/verify"));
    }

    @Test
    public void anUnpaidOnestorePurchaseIsCancelledAndItsRecordRemoved() throws Exception {
        // android_target_market 5 sends the purchase to PPPurchaseOnestoreInputActivity, as the
        // startNext below shows.
        pp.setProperties("{\"android_target_market\":5,\"android_onestore_application_id\":\"OA0001\"}");
        loginGuest();
        assertTrue(pp.purchase(activity, "gem_100"));
        startNext(PPPurchaseActivity.class);
        startNext(PPPurchaseOnestoreInputActivity.class);
        await(() -> delegate.last("onPurchaseFail") != null);
        assertEquals(PP.PP_RESPONSE_CODE_MARKET_FAIL, delegate.last("onPurchaseFail").getInt("code"));
        assertTrue(server.log.contains("POST /onestore/sid/gem_100/payload -> 0"));
        // The failure also removes the locally saved transaction record, so the map empties.
        await(() -> Utility.getTransactionListMap().isEmpty());
    }

    @Test
    public void aPaidPurchaseIsVerifiedThenDeliveredThenFinished() throws Exception {
        loginGuest();
        payAtTheStore(null);
        returnFromStore(buy("gem_100"));
        await(() -> delegate.last("onPurchase") != null);
        // The item reaches the game only after the server's verify answered 0, and the server then
        // holds the payment as VERIFIED until finishPurchase.
        assertTrue(server.log.contains("POST /market/v3/verify -> 0"));
        JSONObject item = delegate.last("onPurchase").getJSONObject("value");
        String payId = item.getString("pay_id");
        assertEquals("VERIFIED", server.paymentState(payId));

        // The game credits the item (its server acknowledges), then finishes the purchase.
        pp.finishPurchase("gem_100", payId);
        await(() -> "FINISHED".equals(server.paymentState(payId)));
        // Finishing also consumes the item at the billing service, so its owned in-app purchase
        // list must become empty.
        await(() -> InAppBillingService.of(new InAppBillingService.LocalBinder()).ownedItems("", "inapp")
                .getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST).isEmpty());
    }

    @Test
    public void unfinishedPurchasesAreFoundAgainAtStartButNotOnceEffected() throws Exception {
        loginGuest();
        payAtTheStore(null);
        returnFromStore(buy("gem_100"));
        await(() -> delegate.last("onPurchase") != null);
        final String payId = delegate.last("onPurchase").getJSONObject("value").getString("pay_id");

        Answer retry = await(new Answer() {
            {
                // The payment is verified but not finished, so the retry lists it first, by
                // pay_id.
                pp.retryUnfinishedPurchase(this);
            }
        });
        JSONArray found = retry.json().getJSONArray("value");
        assertEquals(payId, found.getJSONObject(0).getString("pay_id"));

        // Finished on the server but still owned at the store: already effected, not delivered again.
        PPCore.getInstance().finishPurchase(payId, null);
        await(() -> "FINISHED".equals(server.paymentState(payId)));
        Answer again = await(new Answer() {
            {
                pp.retryUnfinishedPurchase(this);
            }
        });
        assertEquals(0, again.json().getJSONArray("value").length());
    }

    @Test
    public void aPurchaseIsRefusedWithoutLoginWithoutTheGateAndWhenVerifyFails() throws Exception {
        // Before login, purchase returns false and opens no screen.
        assertFalse("login first", pp.purchase(activity, "gem_100"));
        assertTrue(started().isEmpty());

        loginGuest();
        // The store screen is built directly, skipping pp.purchase, and must post no payload
        // request.
        Robolectric.buildActivity(PPPurchaseGoogleplayInputActivity.class,
                new Intent(app, PPPurchaseGoogleplayInputActivity.class).putExtra("INAPP_ID", "gem_100")).setup();
        idle();
        assertFalse("no store without the pay-limit gate", server.log.toString().contains("/payload"));

        // The override payload is not one the server issued: the verify request is still logged
        // with 0, yet the game gets onPurchaseFail and no onPurchase.
        payAtTheStore("dp-not-issued-by-the-server");
        returnFromStore(buy("gem_200"));
        await(() -> server.log.contains("POST /market/v3/verify -> 0"));
        await(() -> delegate.last("onPurchaseFail") != null);
        assertNull(delegate.last("onPurchase"));
    }

    @Test
    public void localPricesAreTheStoresPricesOfTheGamesProducts() throws Exception {
        // The two product ids come from the game's tables; gem_unknown between them is left out of
        // the result.
        String gems = com.obreto.ms.kr.ui.PriceTables.sizeLabels[0][0], pets = com.obreto.ms.kr.ui.PriceTables.surchargeTable[0][1];
        pp.getPriceLocalization(activity, new String[] {gems, "gem_unknown", pets});
        startNext(PPPurchaseGoogleLocalPrice.class);
        await(() -> delegate.last("onPriceLocalization") != null);
        JSONObject value = delegate.last("onPriceLocalization").getJSONObject("value");
        // products alternates id and local price, so for the three ids asked the array is gems,
        // ₩3,300, pets, ₩33,000 with the unknown id dropped.
        assertEquals(new JSONArray().put(gems).put("\u20a93,300").put(pets).put("\u20a933,000").toString(),
                value.getJSONArray("products").toString());
        assertEquals("KRW", value.getString("currency_code"));
    }

    @Test
    public void aTamperedOnestoreRecordIsNotCountedAndIsRemoved() throws Exception {
        pp.setProperties("{\"android_target_market\":5}");
        loginGuest();
        TreeMap<String, String> record = new TreeMap<String, String>();
        record.put("tid", "P1");
        record.put("pay_id", "P1");
        record.put("inapp_id", "gem_100");
        // generateTransaction builds the stored form, which counts as one valid transaction for
        // the logged-in user.
        Utility.saveTransaction("P1", Utility.generateTransaction(record));
        assertEquals(1, Utility.getValidTransactionCountByUser());

        TreeMap<String, String> tampered = Utility.getTransactionMap("P1");
        tampered.put("inapp_id", "gem_999");
        // Saving a changed inapp_id without regenerating the record drops the valid count to 0.
        Utility.saveTransaction("P1", tampered);
        assertEquals(0, Utility.getValidTransactionCountByUser());
    }

    /** The pop screen takes over a verify lost on the network and retries it. */
    @Test
    public void aVerifyLostOnTheNetworkIsDeliveredByThePopScreensRetry() throws Exception {
        loginGuest();
        payAtTheStore(null);
        PPPurchaseGoogleplayInputActivity store = buy("gem_100");
        // A 6 s server delay keeps verify from answering while the pop screen is awaited; it is
        // reset to 0 before that screen is built so its retry gets through.
        server.delayMillis = 6000;
        returnFromStore(store);
        final Intent[] pop = new Intent[1];
        // Every started intent is drained and the pop screen's intent kept, since other screens
        // may be started around it.
        await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(PPPurchasePopActivity.class.getName())) {
                    pop[0] = next;
                }
            }
            return pop[0] != null;
        });
        server.delayMillis = 0;
        PPPurchasePopActivity screen = Robolectric.buildActivity(PPPurchasePopActivity.class, pop[0]).setup().get();
        // The pop screen first shows the wait alert, then finishes once its retried verify
        // delivers the item.
        assertEquals(app.getString(R.string.pp_payment_deliver_alert_wait),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        await(() -> delegate.last("onPurchase") != null);
        assertEquals("gem_100", delegate.last("onPurchase").getJSONObject("value").getString("inapp_id"));
        assertTrue(screen.isFinishing());
    }
}
