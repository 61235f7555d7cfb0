/*
 * Forwards a purchase request to the input activity for the configured payment gateway, after
 * checking that the SDK instance is valid. onCreate reads the product ID and user payload extras,
 * resets a cached pay-limit flag, and calls showPurchaseView. That method sets the flag, resolves
 * the store-specific activity by class name, starts it with the ID and payload, and closes this
 * activity. Because the class is loaded reflectively, a store's classes are needed only when that
 * store is configured; if they are absent, the error is logged and RESULT_CANCELED is returned.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.Utility;

public class PPPurchaseActivity extends PPBaseActivity {

  private String storeInAppId = "";

  private boolean isFirstPay;

  private String productType = "";

  private String userPayload = "";

  /**
   * The same key string is declared in PPPurchaseGoogleLocalPrice, so both read and write one
   * cached entry.
   */
  private static final String KEY_IS_PAY_LIMIT = "pp_is_pay_limit";

  public static final int REQUIRE_MEMBER_CONFIRM = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	if (!Utility.checkValidInstance(true)) {
	  finish();
	  return;
	}
	PPLog.d("pplus_iap", "PPPurchaseActivity!!");

	storeInAppId = getIntent().getStringExtra("INAPP_ID");
	isFirstPay = getIntent().getBooleanExtra("FIRST_PAY_YN", false);
	userPayload = getIntent().getStringExtra("USER_PAYLOAD");

	String ci = getIntent().getStringExtra("ci");
	String ciIssueDate = getIntent().getStringExtra("ci_issue_date");

	PPLog.d("pplus_iap", "storeInAppID : " + storeInAppId);
	// The flag is cleared here and set to true in showPurchaseView, just before the gateway
	// activity is resolved.
	PPDataCacheManager.putBoolean(KEY_IS_PAY_LIMIT, false);

	if (TextUtils.isEmpty(ci) && TextUtils.isEmpty(ciIssueDate)) {
	  showPurchaseView();
	} else {
	  showPurchaseView();
	}
	PPLog.d("pplus_iap", "isRequireAdultAuth : " + PPCore.getInstance().isRequireAdultAuth());
  }

  private void showPurchaseView() {

	Class<?> targetClass = null;

	try {
	  PPDataCacheManager.putBoolean(KEY_IS_PAY_LIMIT, true);
	  // Only ONESTORE and GOOGLEPLAY pick a target; any other gateway leaves targetClass null, so
	  // the later check finishes without starting anything.
	  switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
		case ONESTORE:
		  targetClass = Class.forName("com.brareno.ui.activity.PPPurchaseOnestoreInputActivity");
		  break;
		case GOOGLEPLAY:
		  targetClass = Class.forName("com.brareno.ui.activity.PPPurchaseGoogleplayInputActivity");

		  break;
		default:
		  break;
	  }

	} catch (ClassNotFoundException e) {
	  String jarFileName = "Purchase jar";
	  switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
		case ONESTORE:
		  jarFileName = "pp_onestorePayment.jar";
		  break;
		case GOOGLEPLAY:
		  jarFileName = "pp_googlePayment.jar";
		  break;
		default:
		  break;
	  }

	  // For a gateway other than the two stores, the message falls back to the generic "Purchase
	  // jar" name.
	  Log.e("pplus_iap", "Failed to load " + jarFileName + " file. Do you include this file to the project classpath?");
	  setResult(RESULT_CANCELED);
	  finish();
	  return;
	} catch (IllegalStateException ie) {
	  Log.w("pplus_iap", "onCreate_ISE! in Unity, there is a starnge phenomenon, when memory leak..");
	  // Returns without finish(), so this activity stays open in this case.
	  return;
	}
	if (targetClass == null) {
	  finish();
	} else {
	  // Only INAPP_ID and USER_PAYLOAD are forwarded; FIRST_PAY_YN and the ci extras stay in this
	  // activity.
	  Intent intent = new Intent(PPPurchaseActivity.this, targetClass);
	  intent.putExtra("INAPP_ID", storeInAppId);
	  intent.putExtra("USER_PAYLOAD", userPayload);
	  startActivity(intent);
	  finish();
	}
  }
}
