/*
 * On successful token registration, logs the result's string form and saves the returned
 * push-notification flag. Failures are ignored and leave any saved flag untouched.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.Utility;

class PPImplRegisterTokenLogCallback extends ApiCallbackAdapter<RegisterTokenResult> {
    final PPImpl ppImpl;

    PPImplRegisterTokenLogCallback(PPImpl ppImpl) {
        this.ppImpl = ppImpl;
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onSuccess(RegisterTokenResult result) {
        // The result must be non-null, since its toString runs before the flag is read.
        PPLog.d("register token : " + result.toString());
        Utility.savePushAllow(result.isC2dmNotificationYn());
    }
}
