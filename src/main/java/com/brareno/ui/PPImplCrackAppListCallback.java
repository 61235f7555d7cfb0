/*
 * Receives the list of strings the server returns for the crack-app check. It stores the list in
 * PPImpl's static cache, then runs the check against it with the context and handler given at
 * construction. Errors only reach the base adapter.
 */
package com.brareno.ui;

import android.content.Context;
import android.os.Handler;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.PPLog;

import java.util.List;

class PPImplCrackAppListCallback extends ApiCallbackAdapter<List<String>> {
    final PPImpl ppImpl;
    final Context context;
    final Handler handler;

    PPImplCrackAppListCallback(PPImpl ppImpl, Context context, Handler handler) {
        this.ppImpl = ppImpl;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
    }

    @Override
    public void onSuccess(List<String> result) {
        super.onSuccess(result);
        PPLog.d("pplus", "App : " + result);
        PPImpl.crackAppListCache = result;
        ppImpl.checkCrackApps(context, handler, result);
    }
}
