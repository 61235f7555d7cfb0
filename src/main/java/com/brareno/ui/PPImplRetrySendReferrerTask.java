/*
 * Runnable that retries sending the referrer with a count one higher than its own, e.g. built with
 * 2 it calls sendReferrer(3).
 */
package com.brareno.ui;

class PPImplRetrySendReferrerTask implements Runnable {
    final PPImpl ppImpl;
    final int tryCount;

    PPImplRetrySendReferrerTask(PPImpl ppImpl, int tryCount) {
        this.ppImpl = ppImpl;
        this.tryCount = tryCount;
    }

    @Override
    public void run() {
        ppImpl.sendReferrer(tryCount + 1); // 다음 시도때 횟수 증가
    }
}
