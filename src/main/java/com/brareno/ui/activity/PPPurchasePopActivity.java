/*
 * Re-delivers a store purchase passed in the launching Intent's extras while a blocking wait
 * dialog is shown. For Google Play it turns the signed data into an order, registers it with the
 * server through PPCore, and reports each result through JSONManager's purchase or purchase-fail
 * callbacks before closing. Timeouts and request failures re-run the same delivery 3000 ms later
 * on the core handler. Other errors report a failure once. The static sPopActivity lets only one
 * delivery start at a time, and isDelegateCalled stops an error or a user quit from reporting
 * again once an outcome has been sent.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

/**
 * 비정상 종료에 대한 복구
 * 그때그때 Activity instance를 띄우지만 한번에 하나만 처리한다.
 * */
public class PPPurchasePopActivity extends Activity {
	/**
	 * Set to the live instance in onCreate before delivery and cleared in its finish(). onCreate starts
	 * delivery only while this is null, so one delivery runs at a time.
	 */
	public static PPPurchasePopActivity sPopActivity;

	/**
	 * Payment gateway read from the config in onCreate; it picks the branch in
	 * doBackgroundDeliverying and in the quit dialog.
	 */
	PPConfig.PG pg;

	private Bundle extra;

	// googleIAP Only
	private String signedData, signature;

	// market.onestore Only
	private String storeTxid, storeReceipt;

	// common Only
	String storeInAppId;
	/**
	 * Purchase time from the extras, passed to the fail callbacks; Bundle.getLong gives 0 when
	 * "time" is absent.
	 */
	long storeTime;
	private String storeTransactionId, storeApplicationId;

	/**
	 * Set true once an outcome has gone to JSONManager; onError and the quit button skip their
	 * report when it is set, while onSuccess reports regardless.
	 */
	boolean isDelegateCalled = false;
    /**
     * Both dialogs are kept so finish() can dismiss whichever is showing.
     */
    private AlertDialog verifyDialog;
    private AlertDialog rQuitDialog;

    {
        verifyDialog = null;
        rQuitDialog = null;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // If the instance check fails, close before reading the config or extras.
        if (!Utility.checkValidInstance(true)) {
            finish();
            return;
        }
		// The gateway must be set before doBackgroundDeliverying runs, since its switch reads it.
		pg = PPCore.getInstance().getConfig().optionalConfig.pg;

		extra = getIntent().getExtras();

		// Without extras, or while another instance is registered, no dialog or delivery starts.
		// The instance then closes without registering.
		if (extra != null && sPopActivity == null) {
			showDiag();
			signedData = extra.getString("purchase_data");
			signature = extra.getString("signature");
			storeInAppId = extra.getString("inapp_id");
			storeTransactionId = extra.getString("transaction_id");
			storeTime = extra.getLong("time");
			storeApplicationId = extra.getString("application_id");
			storeTxid = extra.getString("txid");
			storeReceipt = extra.getString("receipt");

			// Registered before delivery starts, so every later finish() on this instance clears
			// it.
			sPopActivity = this;
			doBackgroundDeliverying();
		} else {
			finish();
		}
	}

	final void doBackgroundDeliverying() {
		switch (pg) {
		case GOOGLEPLAY:
			PPLog.d("pplus", "call verifyGoogle..");
			String googleOrder = Utility.convertToGoogleOrder(signedData, signature);
			// An empty order means conversion failed; report an unknown error and close without
			// calling the server.
			if(googleOrder.isEmpty()) {
				PPLog.e("pplus", "convertToGoogleOrder error.");
				JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
				PPPurchasePopActivity.this.finish();
				// The break keeps the server call from running after the activity has closed.
				break;
			}

			PPCore.getInstance().registerProductOfGooglePlayMarketV3(googleOrder,
				new ApiCallbackAdapter<List<GoogleIAPResult>>() {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						if (!isDelegateCalled) {
							// Timeouts and request failures are retried with no count, and the
							// wait dialog stays up; every other error is reported and closes the
							// activity.
							if (e instanceof TimeoutException || e instanceof RequestFailException) {
								postDeliverying();
							} else {
								PPLog.d("pplus", "registerProductOfGooglePlayMarket onError : " + e.toString());
								JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, e);
								isDelegateCalled = true;

								PPPurchasePopActivity.this.finish();
							}
						}
					}

					@Override
					public void onSuccess(List<GoogleIAPResult> results) {
						super.onSuccess(results);
						// Each result is reported on its own, so a mixed list produces both
						// purchase and fail callbacks; an empty list reports nothing but still
						// closes.
						for (GoogleIAPResult result : results) {
							if (result.getResult()) {
								JSONManager.invokeOnPurchase(
									result.getProductId(), result.getOrderId(),
									result.getProductType(), result.getPayId(),
									result.getDeveloperPayload(), result.getUserPayload(),
									result.getPurchaseToken(), result.getTime(),
									result.getSubs_auto_renewing_yn(), result.getSubs_start_datetime(),
									result.getSubs_expire_datetime(), false);
							} else {
								PPLog.d("pplus", "pp registerMarketV3 result error");
								// This failure carries the result's own time, not storeTime.
								JSONManager.invokeOnPurchaseFail(storeInAppId, result.getTime(),
									new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
							}
						}
						isDelegateCalled = true;
						PPPurchasePopActivity.this.finish();
					}
				});
			break;
		case ONESTORE:
            // Inside this case pg is always ONESTORE, so the activity closes right away without a
            // server call.
            if (pg != PPConfig.PG.ONESTORE) {
                throw new Error("not implemented PG: " + pg.toString());
            }
            finish();
			break;
		}
	}

	final void postDeliverying() {
		// Re-runs the whole gateway switch after 3000 ms on the core handler.
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doBackgroundDeliverying();
			}
		}, 3000);
	}

	final void showDiag() {
		// Not cancelable, so the back key cannot dismiss it; its only button opens the quit
		// confirmation, and delivery keeps running meanwhile.
		verifyDialog = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.pp_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showReallyQuitDiag();
                            }
                        })
				.setTitle(R.string.pp_alert)
				.setMessage(R.string.pp_payment_deliver_alert_wait)
				.setCancelable(false).show();
	}

	final void showReallyQuitDiag() {
		rQuitDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.pp_payment_deliver_alert_quit)
				.setPositiveButton(R.string.pp_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For either gateway, a verify-timeout failure is reported unless
                                // an outcome was already sent; the activity finishes in every
                                // case.
                                switch (pg) {
                                    case GOOGLEPLAY:
                                    case ONESTORE:
                                        if (!isDelegateCalled) {
                                            JSONManager.invokeOnPurchaseFail(storeInAppId,
                                                    storeTime, new MarketFailException(
                                                            ErrorCode.API_ERR_PAY_VERIFY_TIMEOUT));
                                            isDelegateCalled = true;
                                        }
                                        break;
                                }
                                finish();
                            }
                        })
				.setNegativeButton(R.string.pp_payment_deliver_alert_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button click has already dismissed this dialog, so the wait
                                // dialog is shown again and verifyDialog is replaced.
                                showDiag();
                            }
						}).setCancelable(false).show();
	}

	@Override
	public void finish() {
		// Dismissed here so no dialog outlives the activity's window.
		if (verifyDialog != null) {
			verifyDialog.dismiss();
		}
		if (rQuitDialog != null) {
			rQuitDialog.dismiss();
		}
		// Cleared only by the instance that owns it, so an instance closing early (for example a
		// second launch) cannot unregister the running delivery.
		if (sPopActivity == this) {
			sPopActivity = null;
		}
		super.finish();
	}
}
