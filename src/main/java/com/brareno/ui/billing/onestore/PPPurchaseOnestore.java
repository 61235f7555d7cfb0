/*
 * Builds OneStore purchase request and result objects from string maps and sends a purchase to
 * server verification. It then sorts the server's answer into success or a typed failure for the
 * caller. requestVerify chains the server call into verify and forwards the outcome to the
 * caller's adapter. On a verify-code failure it also removes the stored transaction.
 */
package com.brareno.ui.billing.onestore;

import android.content.Context;

import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPPurchaseException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.core.model.purchase.ProductType;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.Utility;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class PPPurchaseOnestore {

    public void requestVerify(final Context context, String iapId, IAPRequest data, final PPCallbackAdapter<IAPResult> adapter) {

        // The single request is wrapped in a one-element list, so only the first result is read
        // below.
        PPCore.getInstance().requestOnestoreVerify(iapId, Collections.singletonList(data), new ApiCallbackAdapter<List<IAPResult>>() {

            @Override
            public void onSuccess(List<IAPResult> result) {
                final IAPResult iapresult = result.get(0);

                verify(context, iapresult, new PPCallbackAdapter<Void>() {

                    @Override
                    public void onSuccess(Void t) {
                        // verify reports success only with null, so this forwards the server's
                        // result object.
                        if (t == null) {
                            adapter.onSuccess(iapresult);
                        }
                    }

                    @Override
                    public void onFail(PPException t) {
                        if (t instanceof PPPurchaseException) {
                            PPPurchaseException pppexception = (PPPurchaseException) t;
                            // A verification failure removes the transaction stored under this pay
                            // id before the caller is told.
                            if (PayErrorCode.API_ERR_PAY_VERIFY.code.equals(pppexception.getResultCode())) {
                                Utility.removeTransaction(iapresult.getPayId());
                            }
                        }

                        adapter.onFail(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                PPLog.e("requestVerify onError : " + t.toString());
                adapter.onError(null);
            }
        });
    }

    public void verify(Context context, IAPResult result, PPCallbackAdapter<Void> adapter) {

        // Checks run in this order: cancelled consumable, failed result, already effected
        // subscription, then success. A cancelled consumable has its purchase finished and fails
        // as a cancellation, even when its result is true.
        if (ProductType.CONSUMABLE == result.getProductTypeEnum() && result.isCanceled()) {
            PPLog.d("pplus_iap", "registerMarketV3 result: already item cancel, product_id : " + result.getProductId());
            PPImpl.getInstanceIfValid().finishPurchase(result.getOrderId(), result.getPayId());
            adapter.onFail(new PPCancelException("Payment cancel"));
        } else if (!result.getResult()) {
            PPLog.e("pplus_iap", "registerMarketV3 result error : " + result.toString());

            // A nonzero wrong-member value selects the wrong-member code and carries that number
            // as text, e.g. 42 becomes "42"; zero falls through to the general verify failure.
            if ( result.getWrongMember() != 0l) {
                adapter.onFail(new PPPurchaseException(PPConfig.PG.ONESTORE,
                        PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code,
                        result.getProductTypeEnum(),
                        result.getProductId(),
                        PayErrorCode.API_ERR_PAY_WRONG_MEMBER.name(),
                        Long.toString(result.getWrongMember())));
            }
            else {
                adapter.onFail(new PPPurchaseException(PPConfig.PG.ONESTORE,
                        PayErrorCode.API_ERR_PAY_VERIFY.code,
                        result.getProductTypeEnum(),
                        result.getProductId(),
                        PayErrorCode.API_ERR_PAY_VERIFY.name()));
            }

        } else if (ProductType.SUBSCRIPTION == result.getProductTypeEnum() && result.getIsEffected()) {
            PPLog.d("registerMarketV3 result: already item effectuate, product_id : " + result.getProductId());
            adapter.onFail(new PPPurchaseException(PPConfig.PG.ONESTORE,
                    PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.code,
                    result.getProductTypeEnum(),
                    result.getProductId(),
                    PayErrorCode.API_ERR_PAY_ITEM_ALREADY_OWNED.name()));
        } else {
            adapter.onSuccess(null);
        }
    }

    public IAPRequest getIAPRequest(TreeMap<String, String> tree) {
        IAPRequest data = new IAPRequest();

        // A null map yields an empty request with no use type set.
        if (tree != null) {
            data.setInappId(tree.get("inapp_id"));
            data.setPayDt(tree.get("pay_dt"));
            data.setPayId(tree.get("pay_id"));
            data.setPayload(tree.get("user_payload"));

            String type = tree.get("product_type");
            // The match is case-sensitive: null or exactly "CONSUMABLE" gives CONSUMABLE, while
            // any other text, e.g. "consumable" or "SUBSCRIPTION", gives SUBSCRIPTION.
            if ((type != null) && !type.equals("CONSUMABLE"))
                data.setUseType(ProductType.SUBSCRIPTION);
            else
                data.setUseType(ProductType.CONSUMABLE);
        }

        return data;
    }

    public IAPResult getIAPResult(TreeMap<String, String> tree) {
        IAPResult result = new IAPResult();

        if (tree != null) {
            result.setInappId(tree.get("inapp_id"));
            // The order id is read from the "tid" key.
            result.setOrderId(tree.get("tid"));
            result.setProductType(tree.get("product_type"));
            result.setPayId(tree.get("pay_id"));
            result.setDeveloperPayload(tree.get("developer_payload"));
            result.setUserPayload(tree.get("user_payload"));
            result.setPurchaseToken(tree.get("purchase_token"));
            // current_time must be present and numeric; a missing or non-numeric value makes
            // Long.parseLong throw NumberFormatException, so no result is returned.
            result.setTime(Long.parseLong(tree.get("current_time")));
        }

        return result;
    }
}
