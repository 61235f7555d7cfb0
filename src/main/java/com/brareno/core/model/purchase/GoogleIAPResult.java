/*
 * Read-only holder of the server's verify answer for a Google Play order: each field is private
 * and has only a getter, so nothing in this class sets a value. The result and isEffected flags
 * decide whether the order may be credited, and the other fields describe the order and its
 * subscription state as the server sent them.
 */
package com.brareno.core.model.purchase;

/**
 * The server's verify answer for one Google Play order. Only a result that is true and not yet
 * effected may be credited.
 */
public class GoogleIAPResult {

    private boolean result;
    private boolean isEffected;
    private String productId;
    private String orderId;
    private String productType;
    private String payId;
    private String developerPayload;
    private String userPayload;
    private String purchaseToken;
    /**
     * A token kept apart from purchaseToken; each has its own getter.
     */
    private String googlePurchaseToken;
    private long time;
    /**
     * The subscription fields stay raw strings, exactly as the server sent them, and nothing here
     * parses them.
     */
    private String subs_auto_renewing_yn;
    private String subs_start_datetime;
    private String subs_expire_datetime;

    /**
     * The getter is named getResult rather than isResult.
     */
    public boolean getResult() {
        return result;
    }

    public boolean getIsEffected() {
        return isEffected;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductType() {
        return productType;
    }

    public String getPayId() {
        return payId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getUserPayload() {
        return userPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getGooglePurchaseToken() {
        return googlePurchaseToken;
    }

    public long getTime() {
        return time;
    }

    public String getSubs_auto_renewing_yn() {
        return subs_auto_renewing_yn;
    }

    public String getSubs_start_datetime() {
        return subs_start_datetime;
    }

    public String getSubs_expire_datetime() {
        return subs_expire_datetime;
    }

    @Override
    public String toString() {
        // Only five fields are printed, so a log line built from this leaves out the tokens and
        // payloads.
        return "GoogleIAPResult [result=" + result + ", isEffected=" + isEffected + ", productId=" + productId
                + ", orderId=" + orderId + ", payId=" + payId + "]";
    }
}
