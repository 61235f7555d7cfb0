package com.obreto.ms.kr.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.ui.WorldMapScreen;

import org.junit.Test;

/**
 * The rules the battles rest on: the stage's turn (its wave queue), its clear's reward and stars,
 * and a minigame's result.
 */
public class BattleRulesTest extends BattleDevice {

    /**
     * Stage 2's queue (the stand-in's): kinds 0 and 1 at level 1, a delay of 120, kinds 0 and 2 at
     * levels 5 and 12, a delay of 240, kinds 1 and 0 at levels 15 and 18. The first two are held
     * for the intro, which spawns them while the queue waits; from the intro's end each delay
     * counts one update a frame and the events behind it come together.
     */
    @Test
    public void waveQueueHoldsTheOpeningPairForTheIntroThenSpawnsInOrderAfterEachDelay() {
        Screen stage = playStage(2);
        BattleTurn turn = stage.battleTurn;
        int[] arrived = new int[6];
        int released = -1;
        for (int f = 0, n = 0; f < 900 && n < 6; f++) {
            boolean held = !turn.running;
            frames(1);
            if (f == 0) {
                assertArrayEquals(new int[][] { { 0, 1, 0 }, { 1, 1, 0 } }, turn.pendingEvents);
                assertEquals(0, stage.unitManager.unitCount);
            }
            if (held && turn.running && f > 0)
                released = f;
            while (n < stage.unitManager.unitCount)
                arrived[n++] = f;
        }
        int[][] order = { { 0, 1 }, { 1, 1 }, { 0, 5 }, { 2, 12 }, { 1, 15 }, { 0, 18 } };
        for (int i = 0; i < order.length; i++) {
            UnitState u = stage.unitManager.units[i];
            assertArrayEquals(order[i], new int[] { u.levelB, u.level });
        }
        assertTrue(arrived[1] < released);
        // The stop holds the delay event too: the intro's end applies the 120 and, like a batch's
        // own frame with the 240, counts none of it.
        assertEquals(released + 121, arrived[2]);
        assertEquals(arrived[2], arrived[3]);
        assertEquals(arrived[2] + 241, arrived[4]);
        assertEquals(arrived[4], arrived[5]);
    }

    /** Every wave unit on the field down to 1 health. */
    private static void weaken(Screen stage) {
        for (int i = 0; i < stage.unitManager.unitCount; i++)
            stage.unitManager.units[i].hp[0] = 1.0F;
    }

    /**
     * Event 1000 (x, lower bound y, delay width, bound height) holds the queue until the waves'
     * health left is below height percent of what the turn spawned, and cuts its delay short once
     * it is below y percent.
     */
    @Test
    public void thresholdEventsHoldTheQueueUntilTheWavesHealthFallsBelowTheirPercent() {
        toMenus(2);
        JudgeTally queue = new JudgeTally();
        int[][] events = { { 0, 0, 1, 0 }, { 1, 0, 1, 0 }, { 1003, 0, 1, 0 }, { 0, 0, 1, 0 }, { 1000, 0, 0, 50 },
                { 1, 0, 1, 0 }, { 1000, 50, 600, 0 }, { 2, 0, 1, 0 } };
        queue.size = events.length;
        queue.notes = new IntRect[events.length];
        for (int i = 0; i < events.length; i++) {
            queue.notes[i] = new IntRect();
            queue.notes[i].x = events[i][0];
            queue.notes[i].y = events[i][1];
            queue.notes[i].width = events[i][2];
            queue.notes[i].height = events[i][3];
        }
        JudgeTally.tallyJudgments(queue);
        GameView.stageQueues[2] = queue;
        Screen stage = startStage(2);
        UnitManager units = stage.unitManager;
        assertTrue(report(), play(() -> units.unitCount == 3, 900));
        frames(60);
        assertEquals(3, units.unitCount);
        weaken(stage);
        assertTrue(play(() -> units.unitCount == 4, 2));
        frames(60);
        assertEquals(4, units.unitCount);
        weaken(stage);
        assertTrue(play(() -> units.unitCount == 5, 2));
    }

    /**
     * The clear pays the server's gold (rewardA) if any, else its hero (rewardB) with its item
     * (rewardC) as an extra, else the item alone; its grade is kept over a lower one, but the
     * shots-only grade 4 is kept only over 0 or 1 stars and gives way to 3.
     */
    @Test
    public void stageClearPaysGoldBeforeHeroBeforeItemAndKeepsTheBetterStars() {
        Screen stage = playStage(2);
        frames(10);
        int[] stars = GameView.saveData.stageStars[WorldMapScreen.difficulty][GameView.saveData.heroIndex];
        stars[2] = 1;
        stage.battleScene.progressBar[0] = stage.battleScene.progressBar[1] = 100.0F;
        stage.rewardA = 30;
        stage.rewardB = 7;
        stage.thresholds[0] = 101;
        stage.thresholds[1] = 0;
        stage.onStageClear();
        assertEquals(0, stage.resultKind);
        assertEquals(30, stage.rewardValue);
        assertEquals(4, stars[2]);

        stage.rewardA = 0;
        stage.rewardC = 3;
        stage.thresholds[0] = 0;
        stage.thresholds[1] = 100;
        stage.onStageClear();
        assertEquals(1, stage.resultKind);
        assertEquals(7, stage.rewardValue);
        assertEquals(2, stage.extraKind);
        assertEquals(3, stage.extraIndex);
        assertEquals(4, stars[2]);

        stage.rewardB = -1;
        stage.thresholds[1] = 0;
        stage.onStageClear();
        assertEquals(2, stage.resultKind);
        assertEquals(3, stage.rewardValue);
        assertEquals(3, stars[2]);
    }

    /**
     * A minigame's result tells the server (type 171: kind 2, or 1 when doubled; the game; the
     * level) which of its five rewards (MiniGameData.rewardAmounts) was earned: a loss sends the
     * levels cleared before it, and the fifth level won sends 5 at once; then the menus come back.
     */
    @Test
    public void miniGameSendsTheLevelsClearedForItsRewardThenReturnsToTheMenus() throws java.io.IOException {
        toMenus();
        java.util.List<String> log = stubs.server.GameServer.start().log;
        com.obreto.ms.kr.minigame.MiniGameManager games = view.miniGameManager;
        for (int won : new int[] { 2, 5 }) {
            int from = log.size();
            view.enterBattle(130, 0);
            frames(2);
            for (int level = 0; level < won; level++) {
                games.finishRound(true);
                games.advanceOrFinish();
            }
            if (won < 5) {
                games.finishRound(false);
                games.submitResult();
            }
            assertEquals(20, GameView.gameState);
            String sent = "(?s)type 171 (?=.*MakeQueue\\.1053=2[,}])(?=.*MakeQueue\\.1057=" + won + "[,}]).*";
            assertTrue(report(), until(() -> logged(log, from, sent)));
        }
    }
}
