/*
 * Background thread that frees all sounds, waits three seconds, then calls GameView.endSession; an
 * interrupted sleep is printed and the session still ends.
 */
package com.obreto.ms.os;

import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;

class DelayedExitThread extends Thread {
    final MainActivity activity;

    DelayedExitThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Sound.DeleteAllSoundByEnd();
        try {
            Thread.sleep(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameView.endSession();
    }
}
