/*
 * Runnable that shows a long toast naming the target API server when it is neither REAL nor
 * REAL_GLOBAL, and does nothing for those two. Toast needs a thread with a Looper, such as the
 * main thread.
 */
package com.brareno.ui;

import android.widget.Toast;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;

class PPImplServerToastTask implements Runnable {
    final PPImpl ppImpl;
    final PPConfig.ApiServer targetServerTemp;

    PPImplServerToastTask(PPImpl ppImpl, PPConfig.ApiServer targetServerTemp) {
        this.ppImpl = ppImpl;
        this.targetServerTemp = targetServerTemp;
    }

	@Override
	public void run() {
		if (targetServerTemp != PPConfig.ApiServer.REAL && 
				targetServerTemp != PPConfig.ApiServer.REAL_GLOBAL) {
			Toast.makeText(PPCore.getInstance().getCtx(), 
					"pplus " + targetServerTemp + " environment", Toast.LENGTH_LONG).show();
		}
	}
}
