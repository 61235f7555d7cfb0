/*
 * Holder of the server's verify answer for a ONE store purchase. The verdict fields have no
 * setters, so result, isEffected, isCanceled, wrongMember, productId and subs_auto_renewing_yn
 * keep whatever the answer filled in. The descriptive fields also have setters, and
 * getProductTypeEnum maps the server's product type text onto ProductType.
 */
package com.brareno.core.model.purchase;

/**
 * The server's verify answer for one ONE store purchase. wrong_member is the owner's member id
 * when the purchase belongs to another member.
 */
public class IAPResult {

    private boolean result;
    private boolean isEffected;
    private boolean isCanceled;
    /**
     * A long field, so it reads 0 when the answer does not carry it.
     */
    private long wrongMember;
    private String inappId;
    private String orderId;
    private String productId;
    /**
     * Free text from the server; getProductTypeEnum turns it into the enum.
     */
    private String productType;
    private String payId;
    private String developerPayload;
    private String userPayload;
    private String purchaseToken;
    private long time;
    private String subs_auto_renewing_yn;

    public boolean getResult() {
        return result;
    }

    public boolean getIsEffected() {
        return isEffected;
    }

    public long getWrongMember() {
        return wrongMember;
    }

    public String getInappId() {
        return inappId;
    }

    public void setInappId(String inappId) {
        this.inappId = inappId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getUserPayload() {
        return userPayload;
    }

    public void setUserPayload(String userPayload) {
        this.userPayload = userPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSubs_auto_renewing_yn() {
        return subs_auto_renewing_yn;
    }

    /**
     * Unlike the other flag getters, this one is named isCanceled instead of getIsCanceled.
     */
    public boolean isCanceled() {
        return isCanceled;
    }

    public ProductType getProductTypeEnum() {
        // Only the exact text "SUBSCRIPTION" gives SUBSCRIPTION. Anything else, including null or
        // "subscription" in lower case, falls back to CONSUMABLE. For example, "CONSUMABLE" maps
        // to CONSUMABLE, and so does "SUBS".
        return "SUBSCRIPTION".equals(productType) ? ProductType.SUBSCRIPTION : ProductType.CONSUMABLE;
    }

    @Override
    public String toString() {
        // Prints the verdict flags and the ids, but not the tokens, payloads or wrongMember.
        return "IAPResult [result=" + result + ", isEffected=" + isEffected + ", isCanceled=" + isCanceled
                + ", inappId=" + inappId + ", payId=" + payId + "]";
    }
}
