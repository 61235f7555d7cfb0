/*
 * Stores the user's advertising-consent answers once the server accepts them. On success it saves
 * both flags with the current time in whole seconds, and shows a confirmation toast only when
 * judge is set. Errors go to ApiCallbackAdapter's default handling.
 */
package com.brareno.ui;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

class PPImplAdAgreeCallback extends ApiCallbackAdapter<Boolean> {
    final PPImpl ppImpl;
    final boolean adTermsAgree;
    final boolean adNightAgree;
    final boolean judge;

    PPImplAdAgreeCallback(PPImpl ppImpl, boolean adTermsAgree, boolean adNightAgree, boolean judge) {
        this.ppImpl = ppImpl;
        this.adTermsAgree = adTermsAgree;
        this.adNightAgree = adNightAgree;
        this.judge = judge;
    }

    @Override
    public void onSuccess(Boolean result) {
        // Integer division drops the milliseconds, e.g. 12345 ms is saved as 12.
        Utility.setAgreeAdvertise(adTermsAgree, adNightAgree, System.currentTimeMillis() / 1000);
        if (judge) {
            UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), adTermsAgree, adNightAgree);
        }
    }
}
