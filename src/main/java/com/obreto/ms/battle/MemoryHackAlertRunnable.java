/*
 * Shows the memory-hacking alert on MainActivity, with a Korean message for language 0 and an
 * English one for language 1; any other language shows nothing.
 */
package com.obreto.ms.battle;

class MemoryHackAlertRunnable implements Runnable {

    final MainActivity activity;

    MemoryHackAlertRunnable(MainActivity owner) {
        this.activity = owner;
    }

    public void run() {
        switch (GameView.language) {
            case 0:
                activity.showMessageDialog("메모리 해킹 어플리케이션이 발견되었습니다.", activity.getResources().getString(R.string.util_context));
                break;
            case 1:
                activity.showMessageDialog("Memory hacking application found on your device.", activity.getResources().getString(R.string.util_context));
                break;
        }
    }
}
