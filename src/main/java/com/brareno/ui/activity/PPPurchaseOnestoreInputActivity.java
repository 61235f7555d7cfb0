/*
 * Runs a One Store in-app purchase inside this activity and reports the outcome when it closes.
 * onCreate checks the SDK instance and a cached pay-limit flag, then reads the One Store
 * application id and intent extras. It looks for a stored record of the same item: a record that
 * verifies ends the run as a duplicate, and otherwise a payload is requested from the server and
 * payment() starts. payment() saves a local transaction keyed by payId and opens the One Store
 * plugin. On result "0000" it verifies with the server, updates the saved transaction and calls
 * purchase.verify. finish() reads currentResultCode and error to send the fail callback or the
 * post-purchase verify, then clears the pay-limit flag and the static popup guard.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.onestore.PPPurchaseOnestore;
import com.brareno.ui.billing.onestore.PaymentResponse;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.List;
import java.util.TreeMap;

/**
 * One-Store 결제를 할 때 UI를 띄우기 위한 액티비티<br/>
 * (사용자는 실행만 하면 됨. 결제 처리는 이 액티비티 안에서 진행)
 *
 */
public class PPPurchaseOnestoreInputActivity extends PPBaseActivity {

	/**
	 * Outcome read by finish(). It starts at 0, which equals Activity.RESULT_CANCELED, so any path
	 * that does not set RESULT_OK or RESULT_DUPLICATE is reported as a purchase failure.
	 */
	int currentResultCode = 0;

	/**
	 * Marks an item that is already owned. finish() takes neither its fail branch nor its OK
	 * branch for this value and only resets the flags.
	 */
	public static final int RESULT_DUPLICATE = 20047;

	/**
	 * Cache key for the pay-limit flag. onCreate refuses to pay unless it is true, and finish()
	 * writes false once the SDK instance is valid, so it must be set again before each launch.
	 */
	private static final String KEY_IS_PAY_LIMIT = "pp_is_pay_limit";

	/**
	 * Static, so it is shared across activity instances: while it is true, payment() opens no new
	 * plugin request. finish() clears it.
	 */
	private static boolean purchasePopuped = false;

	Activity mActivity;
	Gson gson;
	IapPlugin iapPlugin;
	PPPurchaseOnestore purchase;

	String applicationId;
	String payId;
	String storeInAppId;
	String userPayload;
	String productType;
	String tid;
	/**
	 * Failure handed to the purchase-fail callback in finish(). It is logged and reported only
	 * when it carries error params.
	 */
	MarketFailException error;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() returns at once when the instance is invalid, so this error is never sent to
		// the fail callback.
		if (!(Utility.checkValidInstance(true))) {
			error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_INVAILD_PPSDK, Util.newMap("description", "invalid state"));
			finish();
			return;
		}

		//Check Pay-limit
		boolean isPayLimit = PPDataCacheManager.getBoolean(KEY_IS_PAY_LIMIT, false);
		if (!isPayLimit) {
			error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_PAY_LIMIT_ERROR, Util.newMap("description", "please check pay-limit first."));
			PPLog.e("pplus_iap", "please check pay-limit first. (Onestore)");
			finish();
		} else {

			mActivity = this;
			gson = new Gson();
			purchase = new PPPurchaseOnestore();

			// The instance was checked as valid above, and its transaction id is saved in the
			// local transaction record.
			PPImpl ppsdk = (PPImpl) PPImpl.getInstanceIfValid();
			tid = ppsdk.generateTransactionID();

			// Fills applicationId, storeInAppId, userPayload and productType, which every later
			// step reads from the fields.
			boolean results = purchaseInitialize();

			if (!results) {
				error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_APP_SETTING_ERROR, Util.newMap("description", "onestore application id is not set"));
				finish();

			} else {
				UIHelper.doRotateScreenIncludingSensorLandscape(this);

				// A non-null result means a stored record for this item was found and passed
				// server verification.
				checkDuplicate(mActivity, storeInAppId, new PPCallbackAdapter<IAPResult>() {
					@Override
					public void onSuccess(IAPResult iAPResult) {
						if (iAPResult != null) {
							//Already purchased
							PPLog.e("ITEM DO NOT Purchase. Duplicate ..  " + iAPResult.getPayId());
							Utility.verifyStoreAfterPurchase(iAPResult);

							// With RESULT_DUPLICATE, finish() sends no fail callback and skips its
							// own post-purchase verify, since verifyStoreAfterPurchase already ran
							// on the line above.
							currentResultCode = RESULT_DUPLICATE;
							finish();
						} else {
							// The returned IAPRequest supplies the payId and payload that
							// payment() passes to the plugin as tid and bpInfo.
							PPCore.getInstance().requestOnestoreIapPayload(storeInAppId, userPayload, tid, new ApiCallbackAdapter<IAPRequest>() {
								@Override
								public void onSuccess(final IAPRequest iapRequest) {
									payment(iapRequest, new PPCallbackAdapter<IAPRequest>() {
										@Override
										public void onSuccess(IAPRequest paidRequest) {
											purchase.requestVerify(mActivity, applicationId, paidRequest, new PPCallbackAdapter<IAPResult>() {
												@Override
												public void onSuccess(IAPResult record) {
													PPLog.d("requestVerify Done.");
													
													//After requestVerify done.
													finish();
												}

												@Override
												public void onFail(PPException e) {
													// On a cancel, the locally saved transaction for
													// this payId is dropped. Any failure is reported as
													// a user cancel.
													if (e instanceof PPCancelException) {
														Utility.removeTransaction(iapRequest.getPayId());
													}													
													
													//구매취소
													error = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
													finish();
												}

											});
										}
									});

								}

								@Override
								public void onError(Throwable e) {
									// Leaves error null, so finish() skips the log report and
									// passes a null error to the fail callback.
									super.onError(e);
									finish();
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * 상품 조회 시 개발자가 등록한 storeInAppId를 이미 구매한 상태인지를 조회한다.<br/>
	 *
	 */
	private void checkDuplicate(final Activity activity, final String inAppId, final PPCallbackAdapter<IAPResult> callback) {

		// Turns every verify failure or error into a not-purchased result so that a new payment
		// can go ahead. A PPCancelException also removes the stored transaction.
		queryInventory(inAppId, new PPCallbackAdapter<IAPRequest>() {
			@Override
			public void onSuccess(IAPRequest iapRequest) {
				if (iapRequest == null) {
					//Not Purchased
					callback.onSuccess(null);
				} else {
					final String payId = iapRequest.getPayId();

					// The overrides call super.onSuccess(null) rather than forwarding the failure,
					// so the outer callback only ever sees a result or null.
					purchase.requestVerify(activity, applicationId, iapRequest, new PPCallbackAdapter<IAPResult>(callback) {
						@Override
						public void onFail(PPException e) {
							if (e instanceof PPCancelException) {
								Utility.removeTransaction(payId);
							}

							//Treat as not purchased.
							super.onSuccess(null);
						}

						@Override
						public void onError(IAPResult errorData) {
							//Treat as not purchased.
							super.onSuccess(null);
						}
					});
				}
			}
		});
	}

	/**
	 * 내부 결제 내역 중, 매개변수로 받은 inAppId(상품코드)에 해당하는 결제 내역을 검색
	 */
	protected void queryInventory(final String inAppId, final PPCallbackAdapter<IAPRequest> callback) {

		// Only the first record whose inapp_id matches is used. With an empty list or no match,
		// the callback gets null, meaning not purchased.
		Utility.queryInventory(new PPCallbackAdapter<List<TreeMap<String, String>>>() {
			@Override
			public void onSuccess(List<TreeMap<String, String>> records) {

				for (TreeMap<String, String> record : records) {
					if (record.get("inapp_id").equals(inAppId)) {
						IAPRequest iapRequest = purchase.getIAPRequest(record);

						callback.onSuccess(iapRequest);
						return;
					}
				}

				//IAPRequest doesn't exist.
				callback.onSuccess(null);

			}
		});
	}

	/**
	 * 결제 내역을 저장하고 One-Store 결제를 요청한다.
	 *
	 */
	final void payment(final IAPRequest iapRequest, final PPCallbackAdapter<IAPRequest> finishCallback) {

		// 서버 타입에 따라 테스트 서버 또는 리얼 서버에 대한 어플리케이션으로 결제 진행
		String onestoreServerType = (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL) ? "release" : "development";

		// Onestore Init
		iapPlugin = IapPlugin.getPlugin(this, onestoreServerType);

		// When a request is already open, the call does nothing: it neither pays nor calls
		// finish().
		if (!purchasePopuped) {
			purchasePopuped = true;

			// Kept in a field so finish() can fetch this transaction for logging and verify it on
			// success.
			payId = iapRequest.getPayId();

			//Save Onestore-iap Transaction
			TreeMap<String, String> transaction = new TreeMap<String, String>();

			// Stored before the plugin opens and keyed by payId. A cancel, by store code 9100 or
			// PPCancelException, removes it again.
			transaction.put("application_id", applicationId);
			transaction.put("inapp_id", storeInAppId);
			transaction.put("tid", tid);
			transaction.put("product_type", productType);
			transaction.put("user_payload", userPayload);

			transaction.put("pay_id", payId);
			transaction.put("pay_dt", iapRequest.getPayDt());

			// Save time in milliseconds, as text.
			transaction.put("current_time", String.valueOf(System.currentTimeMillis()));

			transaction = Utility.generateTransaction(transaction);

			Utility.saveTransaction(payId, transaction);

			// The plugin tid is the server payId, not the tid field, and bpInfo carries the server
			// payload.
			PaymentParams params = new PaymentParams.Builder(applicationId, storeInAppId).addTid(iapRequest.getPayId()).addBpInfo(iapRequest.getPayload()).build();

			// An empty return string means the request was not sent. That case is handled after
			// this call.
			String results = iapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {

				public void onError(String type, String errCode, String errMsg) {

					error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ERROR, Util.newMap("description", "sendPaymentRequest() called onError()", "errcode", errCode, "errmsg", errMsg, "bpInfo", iapRequest.getPayload()));
					finish();
				}

				public void onResponse(IapResponse response) {

					// The plugin process is ended before the response is parsed, so it closes on
					// every response path.
					iapPlugin.exit(); // IAP Plug-in 프로세스 종료

					// A null or empty response is a failure with the use type and item id
					// recorded.
					if (null == response || response.getContentLength() <= 0) {

						error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_RESPONSE_NULL, Util.newMap("description", "[UseType:" + iapRequest.getUseType() + "][InappId:" + iapRequest.getInappId() + "] onResponse() data is null"));
						PPLog.w("onResponse() data is null");
						finish();
						return;
					}

					String contentToString = response.getContentToString();

					PPLog.i("sendPaymentRequest() returned: " + contentToString);

					PaymentResponse paymentresponse = gson.fromJson(contentToString, PaymentResponse.class);

					// "9100" is treated as a user cancel and drops the saved transaction. Any code
					// other than "0000" is a store failure that records the store's code and
					// message.
					if (paymentresponse.result.code.equals("9100")) {
						Utility.removeTransaction(payId);

						//구매취소
						error = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
						finish();

					} else if (!paymentresponse.result.code.equals("0000")) {
						error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_RESULT_FAIL, Util.newMap("description", "sendPaymentRequest() payment fail", "errcode", paymentresponse.result.code, "errmsg", paymentresponse.result.message));
						finish();

					} else if (true == paymentresponse.result.code.equals("0000")) {

						// The SDK may have become invalid while the store UI was open, so it is
						// checked again before the server call.
						if (!(Utility.checkValidInstance(true))) {
							error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_INVAILD_PPSDK, Util.newMap("description", "invalid ppsdk instance"));
							finish();
							return;
						}

						final String txid = paymentresponse.result.txid;
						final String receipt = paymentresponse.result.receipt;

						// The store's txid and receipt are sent with the IAPRequest for
						// server-side verification.
						PPCore.getInstance().requestOnestoreVerifyAfterPayment(applicationId, iapRequest, txid, receipt, new ApiCallbackAdapter<IAPResult>() {

							@Override
							public void onError(Throwable throwable) {
								PPLog.d("pplus_iap", "verifyStore onError: " + throwable.toString());

								if (throwable instanceof RequestFailException) {

								} else if (throwable instanceof TimeoutException) {
								}

								error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_VERIFY_ERROR, Util.newMap("description", "verifyStore onError: " + throwable.toString()));
								finish();
								return;
							}

							@Override
							public void onSuccess(IAPResult data) {
								PPLog.d("requestOnestoreVerifyAfterPayment onSuccess");

								PPLog.e("Pay ID Check : payId      >>" + payId);
								PPLog.e("Pay ID Check : iapRequest >>" + iapRequest.getPayId());
								PPLog.e("Pay ID Check : iAPResult  >>" + data.getPayId());

								//Save Onestore-iap Transaction
								TreeMap<String, String> transaction = Utility.getTransactionMap(iapRequest.getPayId());

								transaction.put("developer_payload", data.getDeveloperPayload());
								transaction.put("purchase_token", data.getPurchaseToken());
								transaction.put("txid", txid);
								transaction.put("receipt", receipt);

								transaction = Utility.generateTransaction(transaction);
								Utility.saveTransaction(iapRequest.getPayId(), transaction);



								// This is the only path that sets RESULT_OK, which makes finish()
								// run verifyStoreAfterPurchase(payId).
								purchase.verify(mActivity, data, new PPCallbackAdapter<Void>() {
									@Override
									public void onSuccess(Void param) {
										PPLog.d("verify onSuccess");

										// 스토어에서 결제 성공, 서버로 결제 성공 처리 했음.
										currentResultCode = Activity.RESULT_OK;

										finish();
									}

									@Override
									public void onFail(PPException e) {
										error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_PRODUCT_VERIFY_ERROR, Util.newMap("description", "purchase verifyStore onError: " + e.toString()));
										finish();
										return;
									}
								});
							}
						});
					}
				}
			}, params);

			//sendPaymentRequest() failed
			if (TextUtils.isEmpty(results)) {
				// Reached only when the plugin refused the request outright. The response
				// callbacks never run in that case.
				error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL, Util.newMap("description", "sendPaymentRequest() failed"));
				finish();
				return;
			}
		}
	}

	/**
	 * PPSDK 초기화 정보에서 onestore application id를 얻어오고, InApp 상품구매시 필요한 storeInAppId를 구매 intent
	 * 객체를 이용해 얻어온다.
	 *
	 */
	protected boolean purchaseInitialize() {

		PPImpl ppsdk = (PPImpl) PPImpl.getInstanceIfValid();
		// A missing key gives null and a false return, which onCreate turns into
		// APP_SETTING_ERROR.
		applicationId = (String) ppsdk.getPurchaseInitMap().get("android_onestore_application_id");

		if (applicationId == null) {
			Toast.makeText(this, "Onestore application id is not set", Toast.LENGTH_LONG).show();
			return false;
		}

		Intent intent = getIntent();

		storeInAppId = intent.getStringExtra("INAPP_ID");
		userPayload = intent.getStringExtra("USER_PAYLOAD");
		productType = intent.getStringExtra("PRODUCT_TYPE");

		// A missing payload becomes an empty string for both the server request and the saved
		// transaction.
		if (userPayload == null) {
			userPayload = "";
		}

		return true;
	}

	@Override
	public void finish() {
		// With an invalid instance, no callback, log or flag reset happens.
		if (!(Utility.checkValidInstance(true))) {
			super.finish();
			return;
		}

		// The default outcome. Failures, and early exits where error is still null, all land here.
		if (currentResultCode == Activity.RESULT_CANCELED) {
			if(error != null) {
				// Errors built without params skip the log. For example, API_ERR_PAY_USER_CANCEL
				// sends only the fail callback.
				if(error.getErrorParams() != null) {
					// gson is not yet created when finishing early from onCreate
					if (gson == null) {
						gson = new Gson();
					}
					PPLog.e(error.resultMsg + "(" + error.resultCode + ") : " + gson.toJson(error.getErrorParams()));
					
					String ppsdkErrorCode = "ONESTORE_PAYMENT_ERROR";
					// A plugin onError is logged under its own label. Every other failure uses the
					// general label.
					if(ErrorCode.API_ERR_PAY_ONESTORE_ERROR.code.equals(error.resultCode)) {
						ppsdkErrorCode = "ONESTORE_PAYMENT_REQUEST_ERROR";
					}
					
					// The transaction saved for payId is sent as text alongside the error details.
					TreeMap<String, String> transactionMap = Utility.getTransactionMap(payId);
					PPCore.getInstance().executeGraylog(5, ppsdkErrorCode, transactionMap.toString(), Util.newMap(
							"SDKVERSION", UIHelper.getSDKVersion(),
							"ERROR", error.resultMsg + "(" + error.resultCode + ")",
							"ERROR_PARAMS", error.getErrorParams()
							));
				}
			}
			
			//Send purchase-fail callback
			JSONManager.invokeOnPurchaseFail(storeInAppId, System.currentTimeMillis(), error);

		} else if (currentResultCode == Activity.RESULT_OK) {
			Utility.verifyStoreAfterPurchase(payId);
		}

		// Cleared on each exit so the next purchase needs a fresh pay-limit check.
		PPDataCacheManager.putBoolean(KEY_IS_PAY_LIMIT, false);
		purchasePopuped = false;

		super.finish();
	}
}
