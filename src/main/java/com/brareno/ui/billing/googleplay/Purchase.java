/*
 * Parses a purchase data JSON once, at construction, into final fields, and keeps the raw JSON and
 * signature unchanged alongside them.
 */
package com.brareno.ui.billing.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the purchase data JSON and its signature.
 */
public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;

    /**
     * Invalid JSON throws JSONException: handleActivityResult turns it into code 6, and
     * queryInventory passes it up to queryInventoryAsync. A missing key gives "" or 0 instead of
     * failing.
     */
    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject o = new JSONObject(originalJson);
        this.orderId = o.optString("orderId");
        // productId becomes the sku that keys Inventory.purchaseMap and that
        // FinishPurchaseSetupListener looks up.
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.developerPayload = o.optString("developerPayload");
        // The token that consumeAsync sends to the store.
        this.token = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
