package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.start.Device;
import org.junit.Test;
import stubs.server.GameData;
import stubs.server.Placeholders;

public class TmpMenuDiag extends Device {
    @Test
    public void diag() throws Exception {
        stubs.server.GameServer.start();
        start(MainActivity.class);
        GameView.gameState = 10;
        frames(2);
        com.obreto.ms.battle.SelectScreen title = view.config;
        GameView.saveData.memberId = "menus";
        GameView.registrationId = "token-menus";
        frames(2);
        title.progress = 2;
        title.onButtonClick(272);
        long end = System.currentTimeMillis() + 30000;
        while (title.progress < 4 && System.currentTimeMillis() < end) seconds(0.05);
        title.onButtonClick(232);
        title.onButtonClick(231);
        title.onButtonClick(234);
        GameView.editTextValues[0] = "Menus";
        GameView.textInputState = 2;
        while (GameView.gameState != 20 && System.currentTimeMillis() < end) { seconds(0.1); tap(600, 360); }
        System.out.println("DIAG entered maps=" + GameView.mapObjectCount + " state=" + GameView.gameState + " tut=" + GameView.saveData.tutorialStep + " units=" + GameView.saveData.units.size() + " runes=" + GameView.saveData.effectList.size() + "\n" + report());
        GameView.saveData.tutorialStep = 40;
        for (int i = 0; i < 150; i++) GameView.saveData.stageStars[0][GameView.saveData.heroIndex][i] = 3;
        frames(2);
        MessageDialog ui = GameView.uiManager;
        String spec = System.getProperty("diag.ids", "25,26,27,28,29,31,32,33,34,35,36,37,38,40,370,371,372,686,700,39,45,47,373,500,20,22,23,24");
        for (String idText : spec.split(",")) {
            int id = Integer.parseInt(idText.trim());
            try {
                if (MessageDialog.currentScene != 0) { ui.prompt.mode = -1; ui.buttons.selectedId = -1; ui.onBackKey(); frames(15); }
                ui.prompt.mode = -1;
                MessageDialog.messages.clear();
                ui.buttons.selectedId = -1;
                ui.buttons.selectButton(id);
                frames(30);
                System.out.println("DIAG id " + id + " -> scene " + MessageDialog.currentScene + " prompt " + ui.prompt.mode + " msgs " + MessageDialog.messages + "\n" + report());
            } catch (Throwable t) {
                System.out.println("DIAG id " + id + " FAILED " + t);
                StackTraceElement[] st = t.getStackTrace();
                for (int k = 0; k < Math.min(8, st.length); k++) System.out.println("DIAG    at " + st[k]);
                try { ui.buttons.nextState = -1; MessageDialog.currentScene = 0; ui.prompt.mode = -1; ui.lobbyScreen.open(); frames(2);} catch (Throwable t2) { System.out.println("DIAG reset failed " + t2); }
            }
        }
    }
}
