/*
 * Runnable that starts referrer sending as the first attempt, with a count of 1.
 */
package com.brareno.ui;

class PPImplSendReferrerTask implements Runnable {
    final PPImpl ppImpl;

    PPImplSendReferrerTask(PPImpl ppImpl) {
        this.ppImpl = ppImpl;
    }

    @Override
    public void run() {
        ppImpl.sendReferrer(1);
    }
}
