/*
 * Fetches Google Play localized prices for a list of product IDs through IabHelper and reports
 * them via JSONManager. initExtraAndGoogleIAP reads the ID list and starts helper setup. On
 * success it resets the batch state and calls retry, which copies the next slice of IDs into
 * inputSkuList and calls queryinventory. That query's callback appends each ID and its price, then
 * calls retry again, until every batch is done and invokeOnLocalPrice delivers the result. The
 * callbacks share count, inputSkuList, productList and currency_code, so they must run one batch
 * at a time. Google response codes from a failed setup are turned into MarketFailException by
 * createMarketException.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.brareno.core.LogLevel;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.billing.googleplay.IabHelper;
import com.brareno.ui.billing.googleplay.IabResult;
import com.brareno.ui.billing.googleplay.Inventory;
import com.brareno.ui.internal.JSONManager;

import java.util.ArrayList;

public class PPPurchaseGoogleLocalPrice extends PPBaseActivity {

  private final String TAG = "pplus_gg_payment";

  private IabHelper mHelper;
  private ProgressBar mProgressBar;
  private String mProductType;
  private String storeInAppId;
  private String userPayload;

  private final int REQ_PURCHASE = 100;
  private final int REQ_INCOMPLETE = 101;

  private final String PRODUCT_SUBS = "SUBSCRIPTION";
  private final String PRODUCT_CUNS = "CONSUMABLE";
  private final String PRODUCT_NONCUNS = "NONCONSUMABLE";
  private static final String KEY_IS_PAY_LIMIT = "pp_is_pay_limit";

  private ArrayList<String> additionalSkuList;
  ArrayList<String> inputSkuList;
  /**
   * Flat list alternating ID and price, e.g. [idA, priceA, idB, priceB], passed whole to
   * invokeOnLocalPrice.
   */
  ArrayList productList;
  /**
   * Overwritten for every ID read, so it ends as the currency of the last ID whose details were
   * found.
   */
  String currency_code;
  /**
   * Number of batches already sent to queryinventory; retry uses it to choose the next slice of
   * additionalSkuList.
   */
  int count;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	PPLog.d(TAG, "onCreate");

	additionalSkuList = new ArrayList<String>();
	inputSkuList = new ArrayList<String>();
	initExtraAndGoogleIAP();
  }

  private void initExtraAndGoogleIAP() {
	Bundle extras = getIntent().getExtras();
	PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
	if (extras == null || impl == null) {
	  finish();
	  return;
	}

	// The extra must be a serializable ArrayList of strings; it replaces the empty list made in
	// onCreate.
	additionalSkuList = (ArrayList<String>) getIntent().getSerializableExtra("INAPP_ID");
	PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId:" + storeInAppId);

	mHelper = new IabHelper(PPPurchaseGoogleLocalPrice.this);
	mHelper.enableDebugLogging(PPCore.isLoggable(LogLevel.DEBUG));

	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	  @Override
	  public void onIabSetupFinished(IabResult result) {
		PPLog.d(TAG, "startSetup onIabSetupFinished : " + result);

		if (!result.isSuccess()) {
		  PPLog.e(TAG, "startSetup error : " + result);
		  MarketFailException fail = createMarketException(result.getResponse());
		  callDelegateAndFinish(fail, true);
		  return;
		} else {

		  // Starts from batch zero with an empty result before the first query.
		  count = 0;
		  currency_code = "";
		  productList = new ArrayList();
		  retry();
		}
	  }
	});
  }

  private void queryinventory() {

	mHelper.queryInventoryAsync(true, inputSkuList, new IabHelper.QueryInventoryFinishedListener() {
	  @Override
	  public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (!result.isSuccess()) {
		  PPLog.e(TAG, "queryInventoryAsync error : " + result);

		  // The failure is reported without calling retry or finish, so no later batch is queried.
		  JSONManager.invokeOnLocalPriceFail(result.getMessage(), createMarketException(result.getResponse()));

		} else {
		  for (int i = 0; i < inputSkuList.size(); i++) {

			// Any exception while reading one ID is logged and that ID is skipped, so productList
			// holds only IDs whose details were returned.
			try {
			  PPLog.e("인앱결제테스트 디테일 : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).toString());

			  PPLog.e("인앱결제테스트 price : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).getPrice());
			  PPLog.e("인앱결제테스트 productid : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).getSku());
			  PPLog.e("인앱결제테스트 currency : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).getPriceCurrencyCode());
			  currency_code = inventory.getSkuDetails(inputSkuList.get(i).toString()).getPriceCurrencyCode();
			  productList.add(inventory.getSkuDetails(inputSkuList.get(i).toString()).getSku());
			  productList.add(inventory.getSkuDetails(inputSkuList.get(i).toString()).getPrice());

			} catch (Exception e) {
			  PPLog.e("Wrong registered inapp_id : ", inputSkuList.get(i).toString());
			  e.printStackTrace();
			}
		  }
		  // Cleared so that retry fills the next batch from empty.
		  inputSkuList.clear();

		  retry();
		}
	  }
	});

  }

  // Queries the SKUs in batches of 20, then reports the collected prices
  final void retry() {

	// Example with 45 IDs: maxCnt is 3, and the batches are 0–19, 20–39 and 40–44; on the fourth
	// call count equals 3, so prices are reported. With 40 IDs the third batch is empty (start 40,
	// end 40), but it is still queried before reporting. An empty list gives one empty query and
	// then the report.
	int maxCnt = additionalSkuList.size() / 20 + 1;

	int startCnt = count * 20;
	// End of the slice, capped at the list size so the last batch may hold fewer than 20 IDs.
	int lastCnt = (count + 1) * 20 < additionalSkuList.size() ? (count + 1) * 20 : additionalSkuList.size();

	for (int i = startCnt; i < lastCnt; i++) {
	  inputSkuList.add(additionalSkuList.get(i).toString());
	}

	if (count < maxCnt) {
	  count++;

	  queryinventory();
	} else {
	  JSONManager.invokeOnLocalPrice(productList, currency_code);
	  finish();
	}
  }

  /**
   * Maps helper and Google billing response codes to SDK error codes; 1 and -1004 both map to
   * API_ERR_USING_NONCONSUMABLE, and any unlisted code maps to API_ERR_PAY_GOOGLE_UNKNOWN.
   */
  final MarketFailException createMarketException(int googleErrorCode) {
	MarketFailException e;
	switch (googleErrorCode) {
	  case -1005: // USER_CANCEL
		e = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
		break;
	  case 1: // USER_CANCELED
	  case -1004:
		e = new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
		break;
	  case 3: // BILLING_UNAVAILABLE
		e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
		break;
	  case 4: // ITEM_UNAVAILABLE
		e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
		break;
	  case 5: // DEVELOPER_ERROR
		e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
		break;
	  case 6: // ERROR
		e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
		break;
	  case 7: // ITEM_ALREADY_OWNED
		e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
		break;
	  case 8: // ITEM_NOT_OWNED
		e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
		break;

	  default:
		e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
	}
	return e;
  }

  /**
   * With isPurchaseFail true, only a user cancel reports the failure and finishes; the other
   * branches only resolve a message string and leave the activity open. With isPurchaseFail false,
   * every error is reported and the activity finishes.
   */
  final void callDelegateAndFinish(MarketFailException e, boolean isPurchaseFail) {
	if (isPurchaseFail) {
	  if (e.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
		JSONManager.invokeOnLocalPriceFail(storeInAppId, e);
		finish();
	  } else if (e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code)) {
		// 지원하지 않는 경우
		getString(R.string.pp_googleplay_iab_unsupported, e.resultCode);
	  } else if (e.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code)) {
		getString(R.string.pp_googleplay_iab_not_effectuate);
	  } else if (e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code)) {
		// 이미 소지하고 정기결제 아이템인 경우
		getString(R.string.pp_googleplay_iab_already_owned_subs_item);
	  } else {
		getString(R.string.pp_googleplay_iab_errcode, e.resultCode);
	  }
	} else {
	  JSONManager.invokeOnLocalPriceFail(storeInAppId, e);
	  finish();
	}
  }

  @Override
  protected void onDestroy() {
	super.onDestroy();
	PPLog.d(TAG, "onDestroy");
  }

  @Override
  public void onBackPressed() {
	finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// mHelper is null if initExtraAndGoogleIAP ended early, so any result just closes the
	// activity.
	if (mHelper == null) {
	  PPLog.e(TAG, "onActivityResult : helper is null.");
	  finish();
	  return;
	}

	switch (requestCode) {
	  case REQ_PURCHASE: {
		// IabHelper gets the purchase result first; only results it does not handle reach the base
		// class.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
		  super.onActivityResult(requestCode, resultCode, data);
		} else {
		  Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	  }
	  break;

	  // The result data is ignored; the activity simply closes.
	  case REQ_INCOMPLETE:
		finish();
		break;

	  default:
		break;
	}
  }

  @Override
  public void finish() {
	super.finish();
  }
}
