/*
 * Final step of the retry chain, receiving the server's per-purchase registration results. It
 * builds the purchase list given to JSONManager.invokeOnRetryPurchase with the caller's callback,
 * which it reaches through the inventory and setup listeners. It keeps only results that are not
 * yet applied and marked successful, and records their pay id and Google purchase token in
 * GoogleplayUtil.purchaseTokenMap.
 */
package com.brareno.ui.internal;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.purchase.GoogleIAPResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RetryRegisterCallback extends ApiCallbackAdapter<List<GoogleIAPResult>>{
	final RetryInventoryListener inventoryListener;
	
	RetryRegisterCallback(final RetryInventoryListener inventoryListener) {
		this.inventoryListener = inventoryListener;
	}
	
	@Override
	public void onError(final Throwable e) {
		super.onError(e);

		if (e instanceof TimeoutException) {
		} else if (e instanceof RequestFailException) {
		}
		// Every error, whatever its type, reports a null list.
		JSONManager.invokeOnRetryPurchase(null, inventoryListener.setupListener.callback);
	}

	@Override
	public void onSuccess(final List<GoogleIAPResult> value) {
		super.onSuccess(value);
		
		final List<Map<String, Object>> purchases = new ArrayList<Map<String,Object>>();
		
		// Example with three results: one already applied, one not applied with result false, one
		// not applied with result true. Only the third becomes an item; the first is skipped
		// silently and the second is just logged.
		for(final GoogleIAPResult googleResult : value) {
			PPLog.d("pplus_gg_retry", "pp registerMarketV3 result:"+googleResult.toString());
			
			if (googleResult.getIsEffected() == false) {
				if (googleResult.getResult() == false) {
					PPLog.d("pplus_gg_retry", "pp registerMarketV3 result error! productId:"+googleResult.getProductId());
				} else {
					// Stored by pay id before the item is built; a repeated pay id overwrites the
					// earlier token.
					GoogleplayUtil.purchaseTokenMap.put(googleResult.getPayId(), googleResult.getGooglePurchaseToken());
					final Map<String, Object> item = JSONManager.makePurchaseItem(googleResult.getProductId(), googleResult.getOrderId(),
							googleResult.getProductType(), googleResult.getPayId(), googleResult.getDeveloperPayload(),googleResult.getUserPayload(),
							googleResult.getPurchaseToken(), googleResult.getTime(), false);
					purchases.add(item);
				}
			}			
			
		}
		
		// An empty list, not null, is sent when no result qualifies.
		JSONManager.invokeOnRetryPurchase(purchases, inventoryListener.setupListener.callback);
	}	
};
