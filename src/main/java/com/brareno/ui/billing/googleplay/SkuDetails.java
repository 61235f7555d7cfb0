/*
 * Parses one details JSON from the store into the sku, the price text and the currency code, and
 * keeps the raw JSON for toString.
 */
package com.brareno.ui.billing.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of an item: its sku, local price text and currency.
 */
public class SkuDetails {

    private final String json;
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        // Bad JSON throws, and queryInventoryAsync reports that as code 6; a missing field reads
        // as "".
        JSONObject o = new JSONObject(json);
        this.sku = o.optString("productId");
        this.price = o.optString("price");
        this.priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
