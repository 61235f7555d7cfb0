package com.brareno.ui.internal;

import com.brareno.ui.billing.googleplay.IabHelper;
import com.brareno.ui.billing.googleplay.IabResult;

/**
 * Start of the retry chain without a caller's callback: the unfinished purchases found go to the
 * delegate one by one, then the retry end is announced.
 */
final class RetrySetupListener implements IabHelper.OnIabSetupFinishedListener {

    final IabHelper helper;

    RetrySetupListener(final IabHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        new RetryPurchaseSetupListener(null, helper).onIabSetupFinished(result);
    }
}
