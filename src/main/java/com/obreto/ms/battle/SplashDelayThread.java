/*
 * Stops all sounds, waits three seconds on its own thread, then ends the session even if the sleep
 * is interrupted.
 */
package com.obreto.ms.battle;

class SplashDelayThread extends Thread {

    final MainActivity activity;

    SplashDelayThread(MainActivity owner) {
        this.activity = owner;
    }

    public void run() {
        com.landetix.sound.Sound.DeleteAllSoundByEnd();
        try {
            Thread.sleep(3000L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        GameView.endSession();
    }
}
