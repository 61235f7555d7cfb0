package com.brareno.core.model.purchase;

/**
 * A Google Play purchase registered on the server: the developer payload to send to the store and
 * the item's use type (CONSUMABLE, SUBSCRIPTION, SUBSCRIPTION_GLOBAL or NONCONSUMABLE).
 */
public class GoogleIAPRequest {

    private String developerPayload;
    private String useType;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getUseType() {
        return useType;
    }
}
