package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.start.Device;
import org.junit.Test;
import stubs.server.GameData;
import stubs.server.Placeholders;

public class TmpProbeTest extends Device {
    @Test
    public void probe() throws Exception {
        start(MainActivity.class);
        Placeholders.writeCdn(activity.getFilesDir());
        GameData.writeCdn(activity.getFilesDir());
        view.initGameObjects();
        GameView.saveData.memberId = "probe";
        NetworkFacade.sendNotice(GameView.saveData.memberId);
        long end = System.currentTimeMillis() + 10000;
        while (GameView.saveData.name == null && System.currentTimeMillis() < end) seconds(0.05);
        GameView.gameState = 20;
        frames(30);
        MessageDialog ui = GameView.uiManager;
        System.out.println("PROBE scene=" + MessageDialog.currentScene + " locked=" + MessageDialog.inputLocked + " prompt=" + ui.prompt.mode
            + " guide=" + GameView.saveData.guideStep + " tut=" + GameView.saveData.tutorialStep + " shop=" + view.shop.visible);
        java.lang.reflect.Field f = ui.lobbyScreen.getClass().getDeclaredField("mainImage"); f.setAccessible(true); com.landetix.graphics.ImageSheet img = (com.landetix.graphics.ImageSheet) f.get(ui.lobbyScreen);
        System.out.println("PROBE img=" + img + " frames=" + (img == null || img.frames == null ? -1 : img.frames.length) + (img != null && img.frames != null && img.frames.length > 7 ? " w=" + img.frames[7].width + " h=" + img.frames[7].height : ""));
        tap(980, 612);
        System.out.println("PROBE after tap selected=" + ui.buttons.selectedId);
        frames(15);
        System.out.println("PROBE scene=" + MessageDialog.currentScene + " next=" + ui.buttons.nextState);
        ui.buttons.selectButton(31);
        frames(15);
        System.out.println("PROBE2 scene=" + MessageDialog.currentScene + " sel=" + ui.worldMap.selectedStage + " shots=" + GameView.saveData.bbShots);
        GameView.saveData.bbShots = 1;
        GameView.saveData.heroCapacity = 50;
        tap(924, 562);
        frames(5);
        System.out.println("PROBE msgs=" + MessageDialog.messages + " sel=" + ui.buttons.selectedId);
        seconds(2);
        frames(15);
        System.out.println("PROBE3 state=" + GameView.gameState + " texts=" + drawnTexts());
    }
}
