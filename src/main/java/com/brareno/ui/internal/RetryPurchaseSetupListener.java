/*
 * First step of the retry chain, run when IabHelper setup finishes. A failed setup reports a null
 * result through JSONManager.invokeOnRetryPurchase. Otherwise an inventory query starts on the
 * same helper, with a RetryInventoryListener that keeps this listener.
 */
package com.brareno.ui.internal;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.googleplay.IabHelper;
import com.brareno.ui.billing.googleplay.IabResult;

final class RetryPurchaseSetupListener implements IabHelper.OnIabSetupFinishedListener
{
	/**
	 * Caller's callback; the later steps read it through this field to report the final result.
	 */
	final PPCallback callback;
	final IabHelper helper;

	RetryPurchaseSetupListener(final PPCallback callback, final IabHelper helper)
	{
		this.callback = callback;
		this.helper = helper;
	}

	@Override
	public void onIabSetupFinished(final IabResult result)
	{
		PPLog.d("pplus_gg_retry", "startSetup onIabSetupFinished : " + result);

		if (!result.isSuccess())
		{
			PPLog.e("pplus_gg_retry", "startSetup error : " + result);
			JSONManager.invokeOnRetryPurchase(null, callback);
			return;
		}

		// Reuses the helper whose setup just succeeded; querying needs that completed setup.
		helper.queryInventoryAsync(false, new RetryInventoryListener(this));
	}
};
