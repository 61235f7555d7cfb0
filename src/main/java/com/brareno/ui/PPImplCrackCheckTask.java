/*
 * Runnable that runs PPImpl's crack-app check with the core's context and handler, only when the
 * optional checkCrackTools config flag is on.
 */
package com.brareno.ui;

import com.brareno.core.internal.PPCore;

class PPImplCrackCheckTask implements Runnable{
    final PPImpl ppImpl;

    PPImplCrackCheckTask(PPImpl ppImpl) {
        this.ppImpl = ppImpl;
    }

	@Override
	public void run() {
		if(PPCore.getInstance().getConfig().optionalConfig.checkCrackTools) {
			ppImpl.checkCrackApps(PPCore.getInstance().getCtx(), PPCore.getInstance().getHandler());
		}
	}
}
