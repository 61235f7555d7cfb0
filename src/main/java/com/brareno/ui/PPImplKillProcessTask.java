/*
 * Runnable that ends the app by killing its own current process id.
 */
package com.brareno.ui;

class PPImplKillProcessTask implements Runnable {
    final PPImpl ppImpl;

    PPImplKillProcessTask(PPImpl ppImpl) {
        this.ppImpl = ppImpl;
    }

    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
