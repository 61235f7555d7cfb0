package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.start.Device;
import org.junit.Test;
import stubs.server.GameData;
import stubs.server.GameServer;
import stubs.server.Placeholders;

public class TmpBattleDiag extends Device {
    @Test
    public void diag() throws Exception {
        start(MainActivity.class);
        Placeholders.writeCdn(activity.getFilesDir());
        GameData.writeCdn(activity.getFilesDir());
        view.initGameObjects();
        GameView.saveData.memberId = "battles";
        NetworkFacade.sendNotice(GameView.saveData.memberId);
        seconds(2);
        GameView.gameState = 20;
        com.obreto.ms.kr.ui.WorldMapScreen map = GameView.uiManager.worldMap;
        map.pageIndex = 0; map.selectedStage = 2;
        GameView.saveData.bbShots = 1; GameView.saveData.heroCapacity = 50; GameView.saveData.tutorialStep = 40;
        map.onInputAction(10);
        seconds(2);
        com.obreto.ms.battle.Screen st = view.battleScene;
        for (int i = 0; i < 20; i++) {
            frames(30);
            StringBuilder b = new StringBuilder();
            for (int u = 0; u < st.unitManager.unitCount; u++) { UnitState x = st.unitManager.units[u]; b.append(" [k" + x.kind + " r" + x.rank + " pl" + x.isPlayer + " st" + x.state + " x" + x.posX + " hp" + x.hp[0] + "/" + x.hp[1] + " fr" + x.frame + "]"); }
            System.out.println("DIAG blocked=" + st.blocked + " ended=" + com.obreto.ms.battle.Screen.stageEnded + " manual=" + com.obreto.ms.battle.Screen.manualMode + " action=" + st.actionKind + " upf=" + st.updatesPerFrame + " gs=" + GameView.gameState + " units=" + st.unitManager.unitCount + " pend=" + java.util.Arrays.deepToString(st.battleTurn.pendingEvents) + " combo=" + st.battleTurn.comboCount + " streak=" + st.battleTurn.queue.streak + " prog=" + st.battleTurn.queue.progress + " flag=" + st.battleTurn.queue.flagged + " run=" + st.battleTurn.running + " tot=" + java.util.Arrays.toString(st.battleTurn.damageTotals) + b);
        }
    }
}
