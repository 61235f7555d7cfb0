/*
 * Handles the reply to saving the install referrer. A failure is logged with its throwable, and
 * the stored referrer data is kept. Success logs the server's reply and wipes every entry in the
 * referrer preferences file.
 */
package com.brareno.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;

class PPImplSaveReferrerCallback extends ApiCallbackAdapter<String> {
    final PPImpl ppImpl;

    PPImplSaveReferrerCallback(PPImpl ppImpl) {
        this.ppImpl = ppImpl;
    }

	@Override
	public void onError(Throwable t) {
		PPLog.e("saving install referrer failed", t);
	}

	@Override
	public void onSuccess(String result) {
		PPLog.d("saving install referrer success: " + result);
		SharedPreferences pref = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		// commit writes synchronously, so the cleared file is on disk before onSuccess returns.
		editor.commit();
	}
}
