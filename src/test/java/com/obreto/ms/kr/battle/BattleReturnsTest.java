package com.obreto.ms.kr.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.Screen;

import java.util.List;

import org.junit.Test;

/**
 * The stage battle's own controls as the player uses them: the pause lane and its menu, the
 * result panel's skip and retry, and the world map's check of the stored values at the start.
 */
public class BattleReturnsTest extends BattleDevice {

    /** A tap on a HUD lane (BattleScene.slotRects), acted on a press later. */
    private void lane(int lane) {
        tap(BattleScene.slotRects[lane][0] + 50, BattleScene.slotRects[lane][1] + 50);
        frames(PRESS_FRAMES);
    }

    /** A tap on the result panel's button drawn at (dx, dy) of the panel (interfaceSprites 41, centred). */
    private void panelButton(Screen stage, float dx, float dy) {
        BattleScene2 hud = stage.battleScene;
        tap((1200 - hud.interfaceSprites.frames[41].width) / 2f + dx + 20,
                (720 - hud.interfaceSprites.frames[41].height) / 2f + dy + 20);
        frames(PRESS_FRAMES);
    }

    /** The stage's waves down (its clear), played on (Device.until) until the result panel shows the buttons of phase from. */
    private void clearToPhase(Screen stage, int from) {
        frames(10);
        for (int i = 0; i < stage.slotCounts.length; i++) {
            stage.slotCounts[i] = 0;
        }
        stage.checkStageCleared();
        assertTrue(report(), until(() -> Screen.stageEnded));
        assertTrue(report(), until(() -> stage.battleScene.resultPhase >= from));
    }

    private float[] positions(Screen stage) {
        float[] x = new float[stage.unitManager.unitCount];
        for (int i = 0; i < x.length; i++) {
            x[i] = stage.unitManager.units[i].hpRatio;
        }
        return x;
    }

    /** The pause lane (9) stops the battle under its menu; the menu's resume (182) lets it run on. */
    @Test
    public void pauseStopsTheBattleUntilItsMenuResumesIt() {
        Screen stage = playStage(2);
        assertTrue(report(), play(() -> stage.unitManager.unitCount > 0, 600));
        lane(9);
        assertTrue(drawnTexts().toString(), drawnTexts().contains("가입된 부대가 없습니다."));
        float[] before = positions(stage);
        frames(120);
        assertTrue(java.util.Arrays.equals(before, positions(stage)));
        tap(989 + stage.battleScene.interfaceSprites.frames[36].width / 2f, 603 + 20);
        frames(PRESS_FRAMES + 120);
        assertFalse(drawnTexts().contains("가입된 부대가 없습니다."));
        assertFalse(java.util.Arrays.equals(before, positions(stage)));
    }

    /** The result's skip (5) jumps the panel to its last phase, whose exit (1) goes to the world map. */
    @Test
    public void resultSkipShowsTheExitAtOnce() {
        Screen stage = playStage(0);
        assertTrue(report(), play(() -> view.rewardPopup.active, 300));
        closeStories();
        clearToPhase(stage, 5);
        assertTrue(stage.battleScene.resultPhase < 9);
        panelButton(stage, 377, 347);
        assertEquals(11, stage.battleScene.resultPhase);
        panelButton(stage, 271, 347);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 100, 120));
    }

    /** A lost stage's continue (3) without the gems it costs sends nothing; its warning shows over the stage. */
    @Test
    public void continueWithoutGemsWarnsOverTheStage() {
        Screen stage = playStage(2);
        assertTrue(report(), play(() -> stage.battleScene.resultPhase >= 5
                && drawnTexts().contains("방어에 실패 하였습니다. 이어 하시겠습니까?"), 3600));
        GameView.saveData.gems = 50;
        int from = server.log.size();
        panelButton(stage, 251, 347);
        assertTrue(drawnTexts().toString(), drawnTexts().contains("보석이 부족합니다."));
        assertEquals(30, GameView.gameState);
        assertFalse(logged(server.log, from, "type 43 .*"));
    }

    /**
     * The result's retry (4), live with the login's energy, asks the stage's start again (type 42
     * on the start's path), whose answer plays the same stage again.
     */
    @Test
    public void retryPlaysTheStageAgain() {
        Screen stage = playStage(2);
        assertTrue(GameView.saveData.energy > 0);
        clearToPhase(stage, 11);
        List<String> log = server.log;
        int from = log.size(), shots = GameView.saveData.rewardPoints;
        panelButton(stage, 486, 347);
        assertTrue(report(), until(() -> !Screen.stageEnded && stage.phase == -1));
        assertEquals(2, stage.loadedStage);
        assertEquals(shots - 1, GameView.saveData.rewardPoints);
        assertTrue(logged(log, from, "(?s)type \\[40,42\\].*"));
    }

    /**
     * The minigame picker offers the weekday's game (0-4, Monday to Friday; the weekend's free
     * choice), the game's weekday that the toy menu sets when it opens: a player past stage 13
     * opens the toy menu (lobby 33), back, then the picker (36).
     */
    @Test
    public void miniGamePickerOffersTheWeekdaysGame() {
        toMenus(13);
        openPlace(802, 500);
        assertEquals(14, MessageDialog.currentScene);
        tap(35, 543);
        frames(20);
        openPlace(706, 382);
        assertEquals(21, MessageDialog.currentScene);
        int day = java.time.LocalDate.now().getDayOfWeek().getValue() - 1;
        List<String> hints = java.util.Arrays.asList(com.obreto.ms.kr.minigame.MiniGameData.hintTexts);
        List<String> shown = drawnTexts();
        if (day < 5)
            assertTrue(shown.toString(), shown.contains(hints.get(day)));
        else
            assertTrue(shown.toString(), shown.stream().noneMatch(hints::contains));
    }

    /** A stored value changed behind the game's back stops the world map's start with the game error dialog. */
    @Test
    public void tamperedStoredValueStopsTheStageStart() {
        toMenus(2);
        toWorldMap();
        GameView.saveData.directions[GameView.saveData.heroIndex] += 5;
        int from = server.log.size();
        tap(936, 574);
        frames(PRESS_FRAMES);
        assertNotNull(topDialog());
        seconds(1);
        assertFalse(logged(server.log, from, "(?s)type \\[40,42\\].*"));
        assertEquals(20, GameView.gameState);
    }
}
