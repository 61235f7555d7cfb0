package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.ui.WorldMapScreen;
import com.obreto.ms.start.Device;
import org.junit.Test;
import stubs.server.GameData;
import stubs.server.Placeholders;

public class TmpStageDiag extends Device {
    @Test
    public void diag() throws Exception {
        start(MainActivity.class);
        Placeholders.writeCdn(activity.getFilesDir());
        GameData.writeCdn(activity.getFilesDir());
        view.initGameObjects();
        GameView.saveData.memberId = "battles";
        NetworkFacade.sendNotice(GameView.saveData.memberId);
        long end = System.currentTimeMillis() + 10000;
        while (GameView.saveData.name == null && System.currentTimeMillis() < end) seconds(0.05);
        GameView.gameState = 20;
        frames(2);
        WorldMapScreen map = GameView.uiManager.worldMap;
        map.pageIndex = 0;
        map.selectedStage = 2;
        GameView.saveData.bbShots = 1;
        GameView.saveData.heroCapacity = 50;
        GameView.saveData.tutorialStep = 40;
        map.onInputAction(10);
        end = System.currentTimeMillis() + 10000;
        while (GameView.gameState != 30 && System.currentTimeMillis() < end) seconds(0.05);
        Screen s = view.battleScene;
        System.out.println("DIAG state=" + GameView.gameState + " dmgA=" + DamageCalc.dmgScaleA);
        s.autoDeploy = true;
        for (int t = 0; t < 60; t++) {
            frames(60);
            StringBuilder b = new StringBuilder("DIAG t=" + t + " gs=" + GameView.gameState + " n=" + s.unitManager.unitCount
                    + " base=" + s.battleScene.progressBar[0] + "/" + s.battleScene.progressBar[1] + " hp=" + s.battleScene.hpBar[0] + " act=" + s.actionKind + " :");
            for (int i = 0; i < s.unitManager.unitCount; i++) {
                UnitState u = s.unitManager.units[i];
                b.append(String.format(" %s%s%d@%.0f:%.0f", u.isPlayer ? "W" : "M", u.isBoosted ? "G" : "", u.levelA, u.hpRatio, u.hp[0]));
            }
            System.out.println(b);
        }
    }
}
