package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the Google Play billing service (the Play Store's in-app billing), which is a
 * billing service and not rebuilt. The SDK's IabHelper binds it with the action BIND_ACTION in the
 * package com.android.vending; it answers in-process.
 *
 * It answers UNPAID: a purchase ends with response USER_CANCELED (the user did not pay). Only a
 * test may install a paymentScreen that pays (the store's payment screen); that code lies among the
 * tests. Items bought that way stay owned until consumed. Item details come from the catalogue:
 * the products the game sells on Google Play (storeType 0) at the prices its screens show, in won:
 * the gems dialog's three (PriceTables.sizeLabels at priceSteps), the pet shop's four
 * (PriceTables.surchargeTable at BattleConfig.UPGRADE_COSTS) and the friends' price list's one
 * (PriceTables.modelNames at the price its only opened panel, popup 33, draws: priceSteps[3]).
 */
public class InAppBillingService extends Service {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The store's payment screen: the result data of a paid purchase, or null when unpaid. */
    public interface PaymentScreen {
        Intent pay(String sku, String itemType, String developerPayload);
    }

    /** Null: nobody pays. */
    public static PaymentScreen paymentScreen;

    /** Products of the developer console: sku to details JSON ({"productId","price","price_currency_code"}). */
    public static final Map<String, String> catalogue = new LinkedHashMap<String, String>();

    static {
        listGameProducts();
    }

    private static void listGameProducts() {
        for (int i = 0; i < 3; i++) {
            list(com.obreto.ms.kr.ui.PriceTables.sizeLabels[0][i], com.obreto.ms.kr.ui.PriceTables.priceSteps[i]);
        }
        for (int i = 0; i < 4; i++) {
            list(com.obreto.ms.kr.ui.PriceTables.surchargeTable[0][i], com.obreto.ms.kr.battle.BattleConfig.UPGRADE_COSTS[i]);
        }
        list(com.obreto.ms.kr.ui.PriceTables.modelNames[0], com.obreto.ms.kr.ui.PriceTables.priceSteps[3]);
    }

    private static void list(String sku, int won) {
        catalogue.put(sku, "{\"productId\":\"" + sku + "\",\"price\":\"\u20a9" + String.format(java.util.Locale.US, "%,d", won)
                + "\",\"price_currency_code\":\"KRW\"}");
    }

    /** Owned, not yet consumed purchases: purchase token to {data, signature}. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    /** The binder that IabHelper gets; it hands over the service object. */
    public static class LocalBinder extends Binder {
        private final InAppBillingService service = new InAppBillingService();

        public InAppBillingService getService() {
            return service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** The service behind a binder, or null when the binder is not this stand-in's. */
    public static InAppBillingService of(IBinder binder) {
        return binder instanceof LocalBinder ? ((LocalBinder) binder).getService() : null;
    }

    public int checkBilling(String packageName, String itemType) {
        return RESULT_OK;
    }

    public Bundle skuDetails(String packageName, String itemType, ArrayList<String> skus) {
        synchronized (InAppBillingService.class) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skus) {
                if (catalogue.containsKey(sku)) {
                    details.add(catalogue.get(sku));
                }
            }
            Bundle b = new Bundle();
            b.putInt(RESPONSE_CODE, RESULT_OK);
            b.putStringArrayList(DETAILS_LIST, details);
            return b;
        }
    }

    /**
     * Asks the payment screen. Unpaid answers USER_CANCELED; paid answers a buy intent whose
     * result data is the purchase, which stays owned until consumed.
     */
    public Bundle buyIntent(Context ctx, String sku, String itemType, String developerPayload) {
        synchronized (InAppBillingService.class) {
            Bundle b = new Bundle();
            for (String[] p : owned.values()) {
                if (p[0].contains("\"productId\":\"" + sku + "\"")) {
                    b.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                    return b;
                }
            }
            Intent paid = paymentScreen == null ? null : paymentScreen.pay(sku, itemType, developerPayload);
            if (paid == null || paid.getStringExtra(PURCHASE_DATA) == null) {
                b.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
                return b;
            }
            String data = paid.getStringExtra(PURCHASE_DATA);
            String token = data.replaceAll(".*\"purchaseToken\":\"([^\"]*)\".*", "$1");
            owned.put(token, new String[] {data, paid.getStringExtra(DATA_SIGNATURE)});
            b.putInt(RESPONSE_CODE, RESULT_OK);
            b.putParcelable(BUY_INTENT, PendingIntent.getActivity(ctx, 0, paid, PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
    }

    public Bundle ownedItems(String packageName, String itemType) {
        synchronized (InAppBillingService.class) {
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] p : owned.values()) {
                data.add(p[0]);
                signatures.add(p[1]);
            }
            Bundle b = new Bundle();
            b.putInt(RESPONSE_CODE, RESULT_OK);
            b.putStringArrayList(PURCHASE_DATA_LIST, data);
            b.putStringArrayList(SIGNATURE_LIST, signatures);
            return b;
        }
    }

    public int consume(String packageName, String purchaseToken) {
        synchronized (InAppBillingService.class) {
            return owned.remove(purchaseToken) == null ? RESULT_ITEM_NOT_OWNED : RESULT_OK;
        }
    }

    /** Forgets every owned purchase (a fresh device); the catalogue holds the game's products again. */
    public static synchronized void reset() {
        owned.clear();
        catalogue.clear();
        listGameProducts();
        paymentScreen = null;
    }
}
