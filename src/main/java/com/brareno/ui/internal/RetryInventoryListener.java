/*
 * Second step of the unfinished-purchase retry chain. It receives the Play inventory, packs each
 * purchase's original JSON and signature into an "orders" array, and sends it to the core's Google
 * Play V3 registration with a RetryRegisterCallback. A failed query, an empty inventory or a JSON
 * error ends the chain early with a null result to the callback held by the setup listener.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.googleplay.IabHelper;
import com.brareno.ui.billing.googleplay.IabResult;
import com.brareno.ui.billing.googleplay.Inventory;
import com.brareno.ui.billing.googleplay.Purchase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RetryInventoryListener implements IabHelper.QueryInventoryFinishedListener
{
	/**
	 * Route to the caller's callback; RetryRegisterCallback also reaches that callback through
	 * this field.
	 */
	final RetryPurchaseSetupListener setupListener;
	
	RetryInventoryListener(final RetryPurchaseSetupListener setupListener)
	{
		this.setupListener = setupListener;				
	}
	
	@Override
	public void	onQueryInventoryFinished(final IabResult result, final Inventory inventory)
	{	
		
		if (!result.isSuccess()) {
			PPLog.e("pplus_gg_retry", "queryInventoryAsync error : "+result);
			JSONManager.invokeOnRetryPurchase(null, setupListener.callback);
			return;
		}
		
		final List<Purchase> purchaseList = inventory.getAllPurchases();
		PPLog.d("pplus_gg_retry", "Purchase count : "+purchaseList.size());
		
		// No purchases means nothing to register, so the chain ends with a null list instead of
		// calling the core.
		if (purchaseList.isEmpty()) {
			JSONManager.invokeOnRetryPurchase(null, setupListener.callback);
			return;
		}
		
		// Starts null; on each pass the previous array goes into getAccArrayParamsOne and its
		// return replaces it, so the value after the last purchase is what gets sent.
		JSONArray orders = null;
		for(final Purchase purchase : purchaseList)
		{
			PPLog.d("google purchase order id:"+purchase.getOrderId()+", item type:"+purchase.getItemType());
			orders = Utility.getAccArrayParamsOne(orders, purchase.getOriginalJson(), purchase.getSignature());
		}

		JSONObject json = new JSONObject();
		try {
			json.put("orders", orders);
		} catch (JSONException e) {
			PPLog.e("pplus_gg_retry", "JSONException error : "+e.toString());
			JSONManager.invokeOnRetryPurchase(null, setupListener.callback);
			return;
		}

		final String jsonStr = json.toString();
		final PPCore ppCore = PPCore.getInstance();
		// Nothing is reported from here on success; the final result comes from
		// RetryRegisterCallback.
		ppCore.registerProductOfGooglePlayMarketV3(jsonStr, new RetryRegisterCallback(this));
	}
}
