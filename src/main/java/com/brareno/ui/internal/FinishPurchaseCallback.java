package com.brareno.ui.internal;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.PPLog;

/**
 * Result of the server-side finish of a Google Play purchase; it is only logged.
 */
final class FinishPurchaseCallback extends ApiCallbackAdapter<Boolean> {

    final String payId;

    FinishPurchaseCallback(final String payId) {
        this.payId = payId;
    }

    @Override
    public void onSuccess(Boolean result) {
        PPLog.d("pplus_gg_finish", "finishPurchase success! pay_id:" + payId + " result:" + result);
    }

    @Override
    public void onError(Throwable t) {
        PPLog.e("pplus_gg_finish", "finishPurchase error! pay_id:" + payId, t);
    }
}
