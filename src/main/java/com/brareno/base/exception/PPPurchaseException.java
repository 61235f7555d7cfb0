/*
 * Carries a purchase that was refused, as a PPException that also keeps the store, the result
 * code, the product type and the product id, so a caller can react by store or product without
 * parsing the message text.
 */
package com.brareno.base.exception;

import com.brareno.core.PPConfig;
import com.brareno.core.model.purchase.ProductType;

/**
 * A purchase that the server's verify refused: the store, the result code and the product.
 */
public class PPPurchaseException extends PPException {

    private final PPConfig.PG pg;
    private final String resultCode;
    private final ProductType productType;
    private final String productId;

    public PPPurchaseException(PPConfig.PG pg, String resultCode, ProductType productType, String productId, String resultName) {
        this(pg, resultCode, productType, productId, resultName, null);
    }

    public PPPurchaseException(PPConfig.PG pg, String resultCode, ProductType productType, String productId, String resultName, String detail) {
        // The message is the result name, plus the detail after a colon when there is one: name
        // "A" with detail "B" gives "A: B", and a null detail gives "A".
        super(resultName + (detail == null ? "" : ": " + detail));
        this.pg = pg;
        this.resultCode = resultCode;
        this.productType = productType;
        this.productId = productId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public PPConfig.PG getPg() {
        return pg;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getProductId() {
        return productId;
    }
}
