/*
 * Callback for a setAllow request whose only effect is logging. A failure writes the throwable's
 * text to the error log, and a successful reply is ignored.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.PPLog;

class PPImplSetAllowCallback extends ApiCallbackAdapter<String> {
    final PPImpl ppImpl;

    PPImplSetAllowCallback(PPImpl ppImpl) {
        this.ppImpl = ppImpl;
    }

    @Override
    public void onError(Throwable t) {
        PPLog.e("setAllow request failed" + t.toString());
    }

    @Override
    public void onSuccess(String result) {
    }
}
