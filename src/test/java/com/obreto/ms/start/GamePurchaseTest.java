package com.obreto.ms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.activity.PPPurchaseGoogleplayInputActivity;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.SelectScreen;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.server.GameServer;
import stubs.server.PlatformServer;

/**
 * Purchases from the start: the lobby's shop button (45) opens the price list (popup 33), whose price
 * button (2300) buys through the platform SDK to each build's store stand-in, which answers unpaid
 * unless this test pays.
 */
public class GamePurchaseTest extends Device {
    private PlatformServer platform;
    private int from;
    private Intent paid;

    @After
    public void unpay() {
        InAppBillingService.paymentScreen = null;
    }

    private List<String> platformLog() {
        synchronized (platform.log) {
            return new java.util.ArrayList<>(platform.log.subList(from, platform.log.size()));
        }
    }

    /** Whether the platform server answered a request like this since from. */
    private boolean asked(String request) {
        return platformLog().stream().anyMatch(line -> line.matches(request));
    }

    /** The game started, the publisher's terms agreed, the player logged in on the title (Naver). */
    private void loggedIn(Class<? extends Activity> main) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        start(main);
        for (int i = 0; i < 400 && !(foreground() instanceof PPPublisherPolicy); i++) {
            frames(1);
        }
        click("agree");
        idle();
        GameView.gameState = 10;
        frames(2);
        platform = PlatformServer.start();
        from = platform.log.size();
        view.config.onButtonClick(230);
        assertTrue(until(() -> platformLog().contains("POST /accounts/v2/sns/2/login -> 0") && PPCore.getInstance().isLoggedIn(), 30));
        from = platform.log.size();
        GameView.payId = "";
    }

    /** The lobby's shop button, then the first price button of the list it opens. */
    private static void buy() {
        GameView.uiManager.lobbyScreen.handleButton(45);
        assertEquals(33, MessageDialog.game.popupScreen.mode);
        MessageDialog.game.popupScreen.handleButton(2300);
    }

    @Test
    public void thePriceButtonReachesGooglePlayWhichAnswersUnpaid() throws Exception {
        loggedIn(MainActivity.class);
        buy();
        assertTrue(until(() -> foreground() instanceof PPPurchaseGoogleplayInputActivity
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30));
        assertTrue(asked("POST /market/v3/sid/.+/payload -> 0"));
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The purchase failed (error 3007).", shadowOf(failed).getMessage().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> foreground() == activity, 30));
        assertFalse(platformLog().toString().contains("verify"));
        assertEquals("nothing delivered", "", GameView.payId);
    }

    @Test
    public void theOneStoreBuildsPriceButtonAndPetShopReachOneStoreWhichAnswersUnpaid() throws Exception {
        loggedIn(com.obreto.ms.os.MainActivity.class);
        buy();
        // the ONE store screen asks the payload, the stand-in answers unpaid, and the game is back
        assertTrue(until(() -> asked("POST /onestore/sid/.+/payload -> 0") && foreground() == activity, 30));
        assertFalse(platformLog().toString().contains("verify"));
        assertEquals("nothing delivered", "", GameView.payId);

        // the pet shop's first row (717) asks ONE store's product
        GameView.uiManager.petSlotScreen.handleButton(717);
        String product = com.obreto.ms.kr.ui.PriceTables.surchargeTable[1][0];
        assertTrue(until(() -> asked("POST /onestore/sid/" + product + "/payload -> 0") && foreground() == activity, 30));
    }

    /** The game server's type 201 requests since from, each with the orders it carried. */
    private static List<String> deliveries(GameServer game, int from) {
        List<String> deliveries = new java.util.ArrayList<>();
        synchronized (game.log) {
            for (String line : game.log.subList(from, game.log.size())) {
                if (line.startsWith("type 201 ")) {
                    deliveries.add(line);
                }
            }
        }
        return deliveries;
    }

    /**
     * Paid by this test at the store: verified, then the order goes to the game server. The game
     * was not logged in to it yet, so the server refuses it and the purchase stays unfinished; the
     * login that follows the nickname retries the unfinished purchases and sends the order again,
     * which the server credits, and only then does the game finish the purchase at the platform.
     */
    @Test
    public void aPaidPurchaseIsVerifiedDeliveredAndFinishedAfterTheLogin() throws Exception {
        loggedIn(MainActivity.class);
        GameServer game = GameServer.start();
        int sent = game.log.size();
        InAppBillingService.paymentScreen = (sku, type, payload) -> {
            // the store's payment screen, an activity outside the app
            paid = new Intent();
            paid.putExtra(InAppBillingService.RESPONSE_CODE, 0);
            paid.putExtra(InAppBillingService.PURCHASE_DATA, "{\"orderId\":\"GPA.7-" + sku + "\",\"productId\":\"" + sku
                    + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"developerPayload\":\"" + payload
                    + "\",\"purchaseToken\":\"store-token-" + sku + "\"}");
            paid.putExtra(InAppBillingService.DATA_SIGNATURE, "signature");
            return paid;
        };
        buy();
        assertTrue(until(() -> foreground() instanceof PPPurchaseGoogleplayInputActivity
                && shadowOf(foreground()).getLastIntentSenderRequest() != null, 30));
        ShadowActivity.IntentSenderRequest request = shadowOf(foreground()).getLastIntentSenderRequest();
        shadowOf(foreground()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, paid);
        assertTrue(until(() -> deliveries(game, sent).size() == 1, 30));
        assertTrue(platformLog().contains("POST /market/v3/verify -> 0"));
        assertTrue(deliveries(game, sent).get(0).contains("GPA.7-"));
        assertTrue(deliveries(game, sent).get(0).contains("\"NR_ItemProcess.5\":-1"));
        seconds(1);
        assertEquals("VERIFIED", platform.paymentState(GameView.payId));

        // the account's login: the terms page left, then the captain and the nickname
        SelectScreen title = view.config;
        title.onButtonClick(272);
        assertTrue(until(() -> title.progress >= 4, 30));
        java.lang.reflect.Field state = SelectScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        assertTrue(until(() -> {
            try {
                return state.getInt(title) >= 8;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 30));
        title.onButtonClick(232);
        title.onButtonClick(231);
        title.onButtonClick(234);
        GameView.editTextValues[0] = "Buyer";
        GameView.textInputState = 2;
        assertTrue(until(() -> deliveries(game, sent).size() == 2, 30));
        assertTrue(deliveries(game, sent).get(1).contains("GPA.7-"));
        assertTrue(deliveries(game, sent).get(1).contains("\"NR_ItemProcess.28\":1}"));
        assertTrue(until(() -> asked("POST /market/v3/finish -> 0"), 30));
        assertEquals("FINISHED", platform.paymentState(GameView.payId));
    }
}
