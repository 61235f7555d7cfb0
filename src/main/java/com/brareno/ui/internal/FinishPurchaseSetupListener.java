/*
 * Runs once IabHelper.startSetup has finished. It lists owned purchases without sku details, finds
 * the one whose sku equals productId and consumes it. It removes payId's entry from
 * GoogleplayUtil.purchaseTokenMap only when the consume succeeds. After a successful setup, each
 * path ends by disposing the helper.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.googleplay.IabHelper;
import com.brareno.ui.billing.googleplay.IabResult;
import com.brareno.ui.billing.googleplay.Inventory;
import com.brareno.ui.billing.googleplay.Purchase;

/**
 * Consumes the delivered item in the store once billing is set up, so that it can be bought again,
 * and forgets its purchase token.
 */
final class FinishPurchaseSetupListener implements IabHelper.OnIabSetupFinishedListener {

    final IabHelper helper;
    final String payId;
    final String productId;

    FinishPurchaseSetupListener(final IabHelper helper, final String payId, final String productId) {
        this.helper = helper;
        this.payId = payId;
        this.productId = productId;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // A failed setup is only logged.
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_finish", "startSetup error : " + result);
            return;
        }
        // false skips the details query, since only the purchase and its token are needed.
        helper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query is treated like a missing purchase.
                Purchase purchase = result.isSuccess() ? inventory.getPurchase(productId) : null;
                if (purchase == null) {
                    PPLog.w("pplus_gg_finish", "no owned purchase of " + productId + " : " + result);
                    helper.dispose();
                    return;
                }
                helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        PPLog.d("pplus_gg_finish", "consume " + purchase.getSku() + " : " + result);
                        // A failed consume keeps the token entry, and a null payId skips the
                        // removal.
                        if (result.isSuccess() && payId != null) {
                            GoogleplayUtil.purchaseTokenMap.remove(payId);
                        }
                        helper.dispose();
                    }
                });
            }
        });
    }
}
