/*
 * Static entry points that start Google Play billing work. Each creates a fresh IabHelper on the
 * core's context and starts setup with a listener that carries the next step, either retrying
 * unfinished purchases or finishing one. When the core singleton is null, no helper is created and
 * the retry variants report an end or empty result at once. purchaseTokenMap is shared state that
 * RetryRegisterCallback fills.
 */
package com.brareno.ui.internal;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.googleplay.IabHelper;

import java.util.HashMap;
import java.util.Map;

public class GoogleplayUtil {
	private static final String TAG_RETRY = "pplus_gg_retry";
	private static final String TAG_FINISH = "pplus_gg_finish";
	/**
	 * Keyed by pay id, with the Google purchase token as value; filled by RetryRegisterCallback
	 * for each successful registration.
	 */
	public static final Map<String, String> purchaseTokenMap = new HashMap<String, String>();

	public static void retryUnfinishedTransaction() {
		PPLog.d(TAG_RETRY, "[retryUnfinishedTransaction]");
		final PPCore ppCore = PPCore.getInstance();
		if (ppCore == null) {
			PPLog.e(TAG_RETRY, "ppCore or ppImpl is null");
			// Signals the end of the retry even though nothing ran, so listeners waiting for it
			// are released.
			Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
			return;
		}
		final IabHelper iabHelper = new IabHelper(ppCore.getCtx());
		iabHelper.startSetup(new RetrySetupListener(iabHelper));
	}

	public static void finishPurchase(final String productId, final String payId) {
		PPLog.d(TAG_FINISH, "[finishPurchase] purchaseId:"+productId+",payId:"+payId);
		final PPCore ppCore = PPCore.getInstance();
		if (ppCore == null) {
			PPLog.e(TAG_FINISH, "ppCore is null");
			return;
		}

		// With a null payId the core-side finish is skipped, but the Play-side setup below still
		// runs with the product id.
		if (payId != null) {
			PPCore.getInstance().finishPurchase(payId, new FinishPurchaseCallback(payId));
		}

		final IabHelper iabHelper = new IabHelper(ppCore.getCtx());
		PPLog.d(TAG_FINISH, "IabHelper :::::::::: "+iabHelper);
		iabHelper.startSetup(new FinishPurchaseSetupListener(iabHelper, payId, productId));

	}

	/**
	 * 미결제내역을 체크한다.
	 */
	public static void retryUnfinishedTransaction(final PPCallback callback) {
		// Every outcome of this variant ends in JSONManager.invokeOnRetryPurchase with this
		// callback; a null list means nothing was retried.
		PPLog.d(TAG_RETRY, "[retryUnfinishedTransaction]");
		final PPCore ppCore = PPCore.getInstance();
		if (ppCore == null) {
			PPLog.e(TAG_RETRY, "ppCore or ppImpl is null");
			JSONManager.invokeOnRetryPurchase(null, callback);
			return;
		}
		final IabHelper iabHelper = new IabHelper(ppCore.getCtx());
		iabHelper.startSetup(new RetryPurchaseSetupListener(callback, iabHelper));
	}
}
