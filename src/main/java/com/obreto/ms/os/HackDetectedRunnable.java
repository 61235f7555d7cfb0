/*
 * Posted to the UI thread on a hack report; shows the error dialog with a fixed title and the
 * util_context string as its message.
 */
package com.obreto.ms.os;

import com.obreto.ms.battle.R;

class HackDetectedRunnable implements Runnable {
    final MainActivity activity;

    HackDetectedRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showErrorDialog("메모리 해킹 어플리케이션이 발견되었습니다.", activity.getResources().getString(R.string.util_context));
    }
}
