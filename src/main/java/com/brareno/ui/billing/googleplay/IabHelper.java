/*
 * Wraps the Play billing service bound in startSetup. launch and handleActivityResult form a
 * two-step purchase that shares the request code, item type and listener stored between them.
 * queryInventoryAsync and consumeAsync run their store calls on a new thread and post the results
 * through a main-looper Handler. Every store call needs the service set in onServiceConnected;
 * before setup or after dispose, the calls report BILLING_RESPONSE_RESULT_ERROR instead. A caller
 * binds once, makes its calls, then calls dispose to unbind.
 */
package com.brareno.ui.billing.googleplay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.app.PendingIntent;

import com.android.vending.billing.InAppBillingService;
import com.brareno.core.internal.util.PPLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's client of the Google Play billing service: binds it, starts a purchase and reads its
 * result, lists owned items with their details and consumes a delivered item. Results reach the
 * listeners on the main thread.
 */
public class IabHelper {

    /**
     * Store response codes, where 0 is success; the helper also uses 3 itself for a service it
     * cannot bind, and 6 for its own local failures.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /** The user left the store's payment screen without paying. */
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Item type strings sent to the store; each Purchase is tagged with the type it was bought or
     * listed under.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    /**
     * Moves listener calls from worker threads back onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private InAppBillingService service;
    private ServiceConnection connection;

    /**
     * State of the single pending purchase: launch sets it and handleActivityResult reads it, and
     * a second launch before the result overwrites it.
     */
    private int requestCode;
    private String purchaseType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // Keeps the application context when there is one, so the binding is not tied to an
        // activity's lifetime.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        this.debugLog = enable;
    }

    private void log(String msg) {
        // Logs only after enableDebugLogging(true).
        if (debugLog) {
            PPLog.d("pplus_iab", msg);
        }
    }

    /** Binds the billing service; the listener hears whether billing is available. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null from of is reported just like a failed bind, with code 3.
                service = InAppBillingService.of(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                // Only in-app support is checked; a non-zero code is passed on unchanged, so a 3
                // from the store reaches the listener as 3.
                int response = service.checkBilling(context.getPackageName(), ITEM_TYPE_INAPP);
                log("setup: " + response);
                listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made after this find no service and fail with code 6 until the service
                // connects again.
                service = null;
            }
        };
        Intent intent = new Intent(InAppBillingService.BIND_ACTION);
        // Limits the bind to the Play Store package.
        intent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            PPLog.w("bind billing service: " + e);
        }
        // A refused bind and a SecurityException both end here with code 3; the connection is
        // dropped so that dispose does not try to unbind it.
        if (!bound) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is no longer
                // registered; that is ignored so dispose still clears its state.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
            connection = null;
        }
        service = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        launch(act, sku, ITEM_TYPE_INAPP, requestCode, listener, payload);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        launch(act, sku, ITEM_TYPE_SUBS, requestCode, listener, payload);
    }

    /**
     * Asks the store for the payment screen of the item and starts it; the result comes back
     * through handleActivityResult. A refusal reaches the listener at once.
     */
    private void launch(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String payload) {
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB helper is not set up."), null);
            return;
        }
        // The bundle carries the response code and, when that code is 0, the PendingIntent of the
        // payment screen.
        Bundle buy = service.buyIntent(context, sku, itemType, payload);
        int response = buy.getInt(InAppBillingService.RESPONSE_CODE);
        log("buy " + sku + ": " + response);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buy.getParcelable(InAppBillingService.BUY_INTENT);
        // Stored only after a successful buy intent, so a refused request never leaves a listener
        // waiting.
        this.requestCode = requestCode;
        this.purchaseType = itemType;
        this.purchaseListener = listener;
        try {
            // The result arrives in the activity's onActivityResult under requestCode, and the
            // activity must pass it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later unrelated result with the same request code is not taken as
            // this purchase.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."), null);
        }
    }

    /**
     * The payment screen's result: true when it was this helper's request. A cancel reports
     * IABHELPER_USER_CANCELLED, a paid purchase success with the Purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener check makes each purchase answer only once; a repeated or foreign result
        // returns false for the caller to handle itself.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before calling out, so a listener that starts a new purchase does not have its
        // listener wiped afterwards.
        purchaseListener = null;
        // Any result other than RESULT_OK is reported as a cancel, whatever the store said.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // A missing response extra counts as 0, so success then depends only on the purchase data.
        int response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(InAppBillingService.PURCHASE_DATA);
        if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A 0 code with no purchase data would read as success, so it becomes 6; any other
            // code passes through, for example 7 stays 7.
            listener.onIabPurchaseFinished(new IabResult(response == 0 ? BILLING_RESPONSE_RESULT_ERROR : response,
                    "Purchase failed."), null);
            return true;
        }
        try {
            // Uses the item type saved at launch; the signature is stored exactly as the extra
            // gives it.
            Purchase purchase = new Purchase(purchaseType, purchaseData, data.getStringExtra(InAppBillingService.DATA_SIGNATURE));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data."), null);
        }
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /** Lists the owned purchases and, if asked, the details of the owned and the given items. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // Created before the query, so a failed query still reaches the listener with
                // whatever was filled in, possibly nothing.
                Inventory inventory = new Inventory();
                try {
                    result = queryInventory(inventory, querySkuDetails, moreSkus);
                } catch (Exception e) {
                    // Any exception, such as bad JSON or a missing list, becomes code 6 instead of
                    // ending the thread.
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) throws Exception {
        if (service == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB helper is not set up.");
        }
        // In-app items are read before subscriptions.
        for (String type : new String[] {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
            Bundle owned = service.ownedItems(context.getPackageName(), type);
            int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList(InAppBillingService.PURCHASE_DATA_LIST);
            // The two lists are parallel: signature i belongs to purchase data i.
            ArrayList<String> signatures = owned.getStringArrayList(InAppBillingService.SIGNATURE_LIST);
            for (int i = 0; i < data.size(); i++) {
                Purchase p = new Purchase(type, data.get(i), signatures.get(i));
                // When a sku appears twice, the first one stored is kept, so an in-app purchase is
                // not replaced by a subscription with the same sku.
                if (!inventory.purchaseMap.containsKey(p.getSku())) {
                    inventory.purchaseMap.put(p.getSku(), p);
                }
            }
        }
        if (querySkuDetails) {
            // Details are asked for every owned sku plus moreSkus, added as given; owned {a} with
            // moreSkus [b] asks for [a, b].
            ArrayList<String> skus = new ArrayList<String>(inventory.purchaseMap.keySet());
            if (moreSkus != null) {
                skus.addAll(moreSkus);
            }
            // One request of type inapp covers the whole list.
            Bundle details = service.skuDetails(context.getPackageName(), ITEM_TYPE_INAPP, skus);
            int response = details.getInt(InAppBillingService.RESPONSE_CODE);
            // The error is returned, but the purchases already gathered stay in the inventory the
            // listener receives.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            for (String json : details.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
                SkuDetails d = new SkuDetails(json);
                inventory.skuMap.put(d.getSku(), d);
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Consumes a delivered item, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a service, the consume is reported as code 6 without any store call.
                int response = service == null ? BILLING_RESPONSE_RESULT_ERROR
                        : service.consume(context.getPackageName(), purchase.getToken());
                // Any non-zero store code is passed on as the result's response.
                final IabResult result = new IabResult(response, response == 0 ? "Successful consume of sku "
                        + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }
}
