/*
 * Runs one Google Play in-app purchase and reports the outcome through JSONManager's purchase and
 * purchase-fail callbacks. onCreate continues only while a cached pay-limit flag is true. It shows
 * a centered spinner, reads the product ID and user payload from the intent extras, and sets up
 * IabHelper. After setup succeeds, a worker thread asks PPCore for a developer payload and product
 * type, then launches either the consumable or the subscription purchase flow. The market's reply
 * comes back through onActivityResult into IabHelper, and a successful purchase is verified with
 * PPCore before the result callbacks fire; the overridden finish clears the pay-limit flag, so
 * another run needs it set again.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.billing.googleplay.IabHelper;
import com.brareno.ui.billing.googleplay.IabResult;
import com.brareno.ui.billing.googleplay.Purchase;
import com.brareno.ui.internal.GoogleplayUtil;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

/**
 * In-App 결제 Activity (구글플레이)
 */
public class PPPurchaseGoogleplayInputActivity extends PPBaseActivity {
    /**
     * Tag shared by every log line here, including the plain Log call in onActivityResult.
     */
    private final String TAG = "pplus_gg_payment";

    /**
     * Key of the gate that onCreate checks (there written as the same literal) and that finish
     * resets to false; both spellings must name the same key.
     */
    private static final String KEY_IS_PAY_LIMIT = "pp_is_pay_limit";

    /**
     * Request code given to IabHelper for both purchase flows; onActivityResult routes this code
     * to mHelper.handleActivityResult, so the two uses must match.
     */
    private final int REQ_PURCHASE = 100;
    /**
     * Request code for PPPurchasePopActivity, which is started when server verification fails with
     * a network error; when its result arrives, the activity simply finishes.
     */
    private final int REQ_INCOMPLETE = 101;

    // 인앱 상품 타입
    private final String PRODUCT_SUBS = "SUBSCRIPTION";
    /**
     * Compared against the use type from the payload request; any normalized value other than
     * CONSUMABLE or NONCONSUMABLE falls through to the subscription flow.
     */
    private final String PRODUCT_CUNS = "CONSUMABLE";
    /**
     * Choosing this type stops before any market call and is reported as code -1004, which
     * createMarketException maps to API_ERR_USING_NONCONSUMABLE.
     */
    private final String PRODUCT_NONCUNS = "NONCONSUMABLE"; // 현재 미지원

    /**
     * Normalized product type, set in the payload request's success callback just before the
     * purchase flow is chosen.
     */
    String mProductType;

    /**
     * Created only after the extras pass validation; it stays null when onCreate or
     * initExtraAndGoogleIAP exits early, which is why onActivityResult checks it.
     */
    IabHelper mHelper;

    /**
     * 진행 상태를 표시하기위한 UI
     */
    private ProgressBar mProgressBar;

    /**
     * 마켓 이용에 필요한 In-App 상품 ID
     */
    String storeInAppId;

    /**
     * 사용자 결제 페이로드
     */
    String userPayload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PPLog.d(TAG, "onCreate");
        // Leaves at once when Utility reports no valid instance or when the pay-limit flag is
        // false; both exits still run the finish override, so the flag ends false either way.
        if (!Utility.checkValidInstance(true)) {
            finish();
        } else {
            if (!PPDataCacheManager.getBoolean("pp_is_pay_limit", false)) {
                finish();
            } else {
                // The spinner is the only content shown while the market setup, payload request
                // and verification run.
                setWidget();
                initExtraAndGoogleIAP();
            }
        }
    }

    /**
     * 위젯 설정
     */
    private void setWidget() {
        FrameLayout layout = new FrameLayout(PPPurchaseGoogleplayInputActivity.this);
        mProgressBar = new ProgressBar(PPPurchaseGoogleplayInputActivity.this);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        layout.addView(mProgressBar, fl);
        setContentView(layout);
    }

    private void initExtraAndGoogleIAP() {
        Bundle extra = getIntent().getExtras();
        final PPImpl pplus = (PPImpl) PPImpl.getInstanceIfValid();
        // A missing extras bundle or PPImpl instance ends the flow without any purchase-fail
        // callback.
        if ((extra == null) || (pplus == null)) {
            finish();
        } else {
            storeInAppId = extra.getString("INAPP_ID");
            userPayload = extra.getString("USER_PAYLOAD");
            // Generated once, before setup, and carried unchanged into verifyPurchaseToServer and,
            // on a network failure, into the pop activity's extras.
            final String ppTransactionId = pplus.generateTransactionID();
            // A null or empty product ID also finishes silently, unlike later failures, which all
            // report through JSONManager.
            if ((storeInAppId == null) || (storeInAppId.length() == 0)) {
                PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId is invalid");
                finish();
            } else {
                PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId:" + storeInAppId);
                mHelper = new IabHelper(PPPurchaseGoogleplayInputActivity.this);
                // Helper debug logging follows PPCore's DEBUG log level.
                mHelper.enableDebugLogging(PPCore.isLoggable(LogLevel.DEBUG));

                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        PPLog.d(TAG, "Setup finished.");
                        // A failed setup maps the helper's response code through
                        // createMarketException; unless that code maps to user cancel, a dialog is
                        // shown before the fail callback.
                        if (!result.isSuccess()) {
                            callDelegateAndFinish(createMarketException(result.getResponse()), true);
                            return;
                        }

                        // The payload request runs on a new thread started from the setup
                        // callback, and the purchase flow is launched from inside that request's
                        // success callback.
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                PPCore.getInstance().registerProductOfGooglePlayMarketPayload(storeInAppId,
                                        new ApiCallbackAdapter<GoogleIAPRequest>() {
                                            @Override
                                            public void onError(Throwable t) {
                                                super.onError(t);
                                                PPLog.e(TAG, "pp payload error : " + t.toString());
                                                // Purchase time is passed as 0 because no purchase
                                                // exists yet; this error path finishes with no
                                                // dialog.
                                                JSONManager.invokeOnPurchaseFail(storeInAppId, 0,
                                                        t);
                                                finish();
                                            }

                                            @Override
                                            public void onSuccess(GoogleIAPRequest t) {
                                                super.onSuccess(t);
                                                String payload = t.getDeveloperPayload();
                                                PPLog.d(TAG, "payload : " + payload);

                                                mProductType = t.getUseType();

                                                // Worked example: "SUBSCRIPTION_GLOBAL" becomes
                                                // SUBSCRIPTION and null or "" becomes CONSUMABLE;
                                                // any other value, such as "FOO", is kept and,
                                                // matching neither CONSUMABLE nor NONCONSUMABLE,
                                                // takes the subscription branch.
                                                if ("SUBSCRIPTION_GLOBAL".equals(mProductType)) {
                                                    mProductType = PRODUCT_SUBS;
                                                }

                                                //구매 타입이 안오면 CONSUMABLE 사용
                                                if (mProductType == null || TextUtils.isEmpty(mProductType)) {
                                                    mProductType = PRODUCT_CUNS;
                                                }

                                                if (mProductType.equals(PRODUCT_NONCUNS)) {
                                                    // NONCONSUMABLE
                                                    PPLog.e(TAG, "launchPurchaseFlow error : Do not using NONCONSUMABLE type in Android");
                                                    // -1004 yields API_ERR_USING_NONCONSUMABLE, which is
                                                    // not user cancel, so the user sees a dialog before
                                                    // the fail callback.
                                                    callDelegateAndFinish(createMarketException(-1004), true);
                                                } else if (mProductType.equals(PRODUCT_CUNS)) {
                                                    // CONSUMABLE 일반 결재
                                                    mHelper.launchPurchaseFlow(PPPurchaseGoogleplayInputActivity.this, storeInAppId,
                                                            REQ_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                                                                @Override
                                                                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                                                    // Both flows pass the server's developer payload and
                                                                    // use the same listener logic: success goes to
                                                                    // server verification with the transaction ID
                                                                    // captured earlier, and failure maps the helper's
                                                                    // response code to a market exception.
                                                                    if (result.isSuccess()) {
                                                                        verifyPurchaseToServer(purchase, ppTransactionId);
                                                                    } else {
                                                                        callDelegateAndFinish(createMarketException(result.getResponse()), true);
                                                                    }
                                                                }
                                                            }, payload);
                                                } else {
                                                    // SUBSCRIPTION 결재
                                                    mHelper.launchSubscriptionPurchaseFlow(PPPurchaseGoogleplayInputActivity.this, storeInAppId,
                                                            REQ_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                                                                @Override
                                                                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                                                    if (result.isSuccess()) {
                                                                        verifyPurchaseToServer(purchase, ppTransactionId);
                                                                    } else {
                                                                        callDelegateAndFinish(createMarketException(result.getResponse()), true);
                                                                    }
                                                                }
                                                            }, payload);
                                                }
                                            }
                                        });
                            }
                        });

                        thread.start();
                    }
                });
            }
        }
    }

    /**
     * mHelper 의 에러 코드로 새로운 Exception 객체를 생성하는 메소드
     *
     * @param errCode mhelper 에러 코드
     * @return MarketException 으로 생성된 객체
     */
    final MarketFailException createMarketException(int errCode) {
        MarketFailException exception = null;
        // Worked example: -1005 gives API_ERR_PAY_USER_CANCEL, which callDelegateAndFinish reports
        // without a dialog; -1004 and 1 both give API_ERR_USING_NONCONSUMABLE; any code not
        // listed, such as 0 or 2, gives API_ERR_PAY_GOOGLE_UNKNOWN, so the result is never null.
        switch (errCode) {

            case -1005:
                exception = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
                break;

            case -1004:
            case 1:
                exception = new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
                break;

            case 3:
                // Result when Billing API V3 is not supported
                exception = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
                break;

            case 4:
                // Requested product is not available for purchase
                exception = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
                break;

            case 5:
                exception = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
                break;

            case 6:
                exception = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
                break;

            case 7:
                exception = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
                break;

            case 8:
                exception = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
                break;

            default:
                exception = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
                break;
        }

        return exception;
    }

    /**
     * 실패 콜백을 호출하고 Activity 를 종료한다
     *
     * @param e       exception
     * @param closeIt true 이면 사용자 취소 외의 오류는 다이얼로그로 알린 뒤 종료
     */
    final void callDelegateAndFinish(MarketFailException e, boolean closeIt) {
        // With closeIt false no dialog is shown at all; every call in this class passes true.
        if (closeIt) {
            // User cancel reports failure and finishes at once, without a dialog.
            if (e.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
                JSONManager.invokeOnPurchaseFail(storeInAppId, 0, e);
                finish();

            } else {
                // The unsupported and catch-all messages embed the result code through a format
                // argument; the need-verify and already-owned messages are fixed strings.
                String msg = null;
                if (e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code)) {
                    msg = getString(R.string.pp_googleplay_iab_unsupported, e.resultCode);
                } else if (e.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code)) {
                    msg = getString(R.string.pp_googleplay_iab_not_effectuate);
                } else if (e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code)) {
                    msg = getString(R.string.pp_googleplay_iab_already_owned_subs_item);
                } else {
                    msg = getString(R.string.pp_googleplay_iab_errcode, e.resultCode);
                }

                // The fail callback and finish are delayed until the user presses OK, so the
                // caller hears about the failure only after the dialog closes.
                showDiag(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONManager.invokeOnPurchaseFail(storeInAppId, 0, e);
                        finish();
                    }
                });
            }
        } else {
            JSONManager.invokeOnPurchaseFail(storeInAppId, 0, e);
            finish();
        }
    }

    private void showDiag(String msg, DialogInterface.OnClickListener okListener) {
        // Non-cancelable with a single confirm button, so okListener is the only way out of the
        // dialog.
        new AlertDialog.Builder(PPPurchaseGoogleplayInputActivity.this)
                .setMessage(msg)
                .setTitle(R.string.pp_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.pp_confirm, okListener)
                .show();
    }

    /**
     * 구매인증
     *
     * @param purchase  Purchase Object
     * @param ppTransId Transaction ID
     */
    final void verifyPurchaseToServer(final Purchase purchase, final String ppTransId) {
        // Builds the verification request from the purchase's original JSON and signature; an
        // empty string is treated as a parse failure.
        String registerMarketReq = Utility.convertToGoogleOrder(purchase.getOriginalJson(), purchase.getSignature());
        if (registerMarketReq.length() == 0) {
            // eventListener. Parsing Error!!
            PPLog.e(TAG, "convertToGoogleOrder error.");
            // From this point failures carry the real purchase time instead of 0.
            JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
            finish();

        } else {
            // PPCore의 registerMarket 사용
            PPCore.getInstance().registerProductOfGooglePlayMarketV3(registerMarketReq, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    // Timeouts and request failures hand all purchase data to
                    // PPPurchasePopActivity instead of failing, and this activity stays open until
                    // the REQ_INCOMPLETE result returns; any other error fails at once.
                    if ((t instanceof TimeoutException) || (t instanceof RequestFailException)) {
                        // network error : go to popup
                        Intent popIntent = new Intent(PPPurchaseGoogleplayInputActivity.this, PPPurchasePopActivity.class);
                        popIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        popIntent.putExtra("purchase_data", purchase.getOriginalJson());
                        popIntent.putExtra("signature", purchase.getSignature());
                        popIntent.putExtra("inapp_id", storeInAppId);
                        popIntent.putExtra("time", purchase.getPurchaseTime());
                        popIntent.putExtra("transaction_id", ppTransId);
                        popIntent.putExtra("user_payload", userPayload);

                        startActivityForResult(popIntent, REQ_INCOMPLETE);
                    } else {
                        PPLog.d(TAG, "pp registerMarketV3 error : " + t.toString());
                        JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), t);
                        finish();
                    }

                }

                @Override
                public void onSuccess(List<GoogleIAPResult> t) {
                    super.onSuccess(t);
                    // Each result is handled on its own: an already-effected item is only logged
                    // and gets no callback; a successful one stores its Google purchase token in
                    // purchaseTokenMap under its pay ID before invoking onPurchase; any other
                    // reports API_ERR_PAY_VERIFY.
                    for (GoogleIAPResult res : t) {
                        if (res.getIsEffected()) {
                            PPLog.d(TAG, "pp registerMarketV3 result: already item effectuate! product_id:" + res.getProductId());
                        } else if (res.getResult()) {
                            GoogleplayUtil.purchaseTokenMap.put(res.getPayId(), res.getGooglePurchaseToken());
                            JSONManager.invokeOnPurchase(res.getProductId(), res.getOrderId(),
                                    res.getProductType(), res.getPayId(), res.getDeveloperPayload(),
                                    res.getUserPayload(), res.getPurchaseToken(),
                                    res.getTime(), res.getSubs_auto_renewing_yn(),
                                    res.getSubs_start_datetime(), res.getSubs_expire_datetime(), false);
                        } else {
                            PPLog.d(TAG, "pp registerMarketV3 result error");
                            JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
                        }
                    }

                    // Runs once after the loop, so an empty result list ends the flow with no
                    // callback at all.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PPLog.d(TAG, "onDestroy");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper is null when setup never started, for example after invalid extras; finishing
        // here avoids passing the result to a missing helper.
        if (mHelper == null) {
            PPLog.e(TAG, "onActivityResult : helper is null.");
            finish();
            return;
        }

        // Request codes other than these two are ignored and do not finish the activity.
        switch (requestCode) {
            // 신규 구매
            case REQ_PURCHASE:
                // Pass on the activity result to the helper for handling
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // Results the helper does not recognize fall back to default Activity
                    // handling.
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
                break;

            // 팝업 결과 수신 시 종료
            case REQ_INCOMPLETE:
                // The pop activity's result code and data are ignored; its return alone ends this
                // flow.
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Clears the gate before finishing on every call, including the early exits in onCreate,
        // so a repeated launch is refused until the flag is set true again.
        PPDataCacheManager.putBoolean(KEY_IS_PAY_LIMIT, false);
        super.finish();
    }
}
