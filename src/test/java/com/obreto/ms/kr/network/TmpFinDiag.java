package com.obreto.ms.kr.network;

import com.obreto.ms.battle.GameView;
import org.junit.Test;

public class TmpFinDiag extends NetworkDevice {
    @Test
    public void diag() throws Exception {
        try {
            login("d1");
        } finally {
            System.out.println("PROGRESS " + title.progress + " state " + state() + " gameState " + GameView.gameState);
            synchronized (server.log) {
                for (String l : server.log) System.out.println("LOG " + (l.length() > 300 ? l.substring(0, 300) : l));
            }
        }
    }
}
