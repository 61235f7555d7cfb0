package com.brareno.ui.billing.googleplay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store reported: the owned purchases and the details of the items asked for.
 */
public class Inventory {

    final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

    /** The details of an item, or null when the store does not know it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }
}
