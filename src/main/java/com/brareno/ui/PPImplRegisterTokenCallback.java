/*
 * Saves the push-notification permission flag returned by token registration. Errors are ignored,
 * so a failed registration leaves any saved flag as it was.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.ui.internal.Utility;

class PPImplRegisterTokenCallback extends ApiCallbackAdapter<RegisterTokenResult> {
    final PPImpl ppImpl;

    PPImplRegisterTokenCallback(PPImpl ppImpl) {
        this.ppImpl = ppImpl;
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onSuccess(RegisterTokenResult result) {
        Utility.savePushAllow(result.isC2dmNotificationYn());
    }
}
