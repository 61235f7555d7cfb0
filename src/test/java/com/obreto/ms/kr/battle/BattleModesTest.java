package com.obreto.ms.kr.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.ui.WarView;
import com.obreto.ms.kr.ui.WorldMapScreen;

import org.junit.Test;

/**
 * Each battle as the game enters it: from the menus, GameView.enterBattle starts the scene of a
 * game state and the game's frames run it (GameView.battleFrame).
 */
public class BattleModesTest extends BattleDevice {

    /**
     * The guild raid's entry (564, type 60100) asks its start (601), whose answer starts it: the
     * boss's health left, a seed.
     */
    private void enterRaid() {
        toMenus();
        NetworkFacade.enableAndRequest();
        assertTrue(report(), until(() -> GameView.gameState == 60));
    }

    /**
     * The guild war's record (210, which the login asks for) fills both sides; an attack on the
     * rival's cell 1 (row 0, column 1) builds the player's side and starts with the server's answer.
     */
    private void enterWar() {
        toMenus();
        PacketSender.sendLong(GameView.saveData.playerId);
        assertTrue(report(), until(() -> WarView.squads[1].getRoomCount() > 0));
        // a player past the tutorial, whose steps hold the buttons back
        GameView.saveData.tutorialStep = 40;
        WarView.selectedAttackSlot = 0;
        WarView.selectedDefenseSlot = 1;
        view.battle.prepare();
        NetworkFacade.requestAttack(0, 1);
        assertTrue(report(), until(() -> GameView.gameState == 100));
    }

    /** The boss battle starts with the server's answer to its start (type 232), a hero in its formation. */
    private void enterBoss() {
        toMenus();
        NetworkFacade.sendFormationSlot(0, 0);
        PacketSender.sendReset();
        assertTrue(report(), until(() -> GameView.gameState == 110));
    }

    private void enter(int state, int arg, int frames) {
        toMenus();
        view.enterBattle(state, arg);
        frames(frames);
        assertEquals(state, GameView.gameState);
    }

    @Test
    public void stageBattleSpawnsUnitsThatFight() {
        Screen stage = playStage(2);
        frames(600);
        assertEquals(2, stage.loadedStage);
        assertTrue(stage.unitManager.unitCount > 0);
    }

    /**
     * The player's soldiers (deployed by the auto button) and the stage's waves walk toward each
     * other, strike on their attack frames, lose health and die; the last wave's death clears the
     * stage, whose stars the server pays.
     */
    @Test
    public void stageUnitsWalkFightAndDieUntilTheClearIsPaid() {
        Screen stage = playStage(2);
        stage.autoDeploy = true;
        float[] firstX = { -1 };
        boolean[] seen = new boolean[3];
        assertTrue(report(), play(() -> {
            for (int i = 0; i < stage.unitManager.unitCount; i++) {
                UnitState u = stage.unitManager.units[i];
                if (u.isPlayer && firstX[0] < 0)
                    firstX[0] = u.hpRatio;
                seen[0] |= u.isPlayer && firstX[0] - u.hpRatio > 100;
                seen[1] |= u.hp[0] < u.hp[1] && u.levelA == 2;
                seen[2] |= u.levelA == 3;
            }
            return stage.slotCounts[0] + stage.slotCounts[1] + stage.slotCounts[2] == 0;
        }, 3600));
        assertTrue(report(), until(() -> stage.rewardA > 0));
        assertTrue("walked", seen[0]);
        assertTrue("hit while attacking", seen[1]);
        assertTrue("died", seen[2]);
    }

    /**
     * A shot that hits critically (a positive critMultiplier) deals that many times a plain
     * shot's damage, each within a tenth either way of its base damage.
     */
    @Test
    public void criticalShotMultipliesTheDamageItDeals() {
        Screen stage = playStage(2);
        UnitManager units = stage.unitManager;
        // A wave's unit (the first unit on the field).
        int[] enemy = { -1 };
        assertTrue(report(), play(() -> {
            for (int i = 0; i < units.unitCount && enemy[0] < 0; i++)
                if (units.units[i].levelA != 3)
                    enemy[0] = i;
            return enemy[0] >= 0;
        }, 1200));
        UnitState target = units.units[enemy[0]];
        ActorState shot = new ActorState();
        shot.effectId = 1;
        shot.baseDamage = 100.0F;
        shot.ownerIndex = -1;
        float[] dealt = new float[2];
        for (int crit = 0; crit < 2; crit++) {
            target.hp[0] = target.hp[1] = 1.0E6F;
            target.invincibleTimer = 0;
            shot.critMultiplier = 5.0F * crit;
            units.attackWithAbility(shot, enemy[0], 0.0F, 0.0F);
            dealt[crit] = 1.0E6F - target.hp[0];
        }
        assertTrue(dealt[0] > 0.0F);
        float ratio = dealt[1] / dealt[0];
        assertTrue(String.valueOf(ratio), ratio >= 5.0F * 90 / 110 && ratio <= 5.0F * 110 / 90);
    }

    /** Without soldiers of the player the waves walk to the base and strike it until it falls. */
    @Test
    public void stageIsLostWhenTheWavesReachTheBase() {
        Screen stage = playStage(2);
        assertTrue(report(), play(() -> stage.actionKind == 0, 3600));
        assertEquals(0.0F, stage.battleScene.progressBar[0], 0.0F);
        assertTrue(stage.slotCounts[0] + stage.slotCounts[1] + stage.slotCounts[2] > 0);
    }

    /**
     * A cleared stage sends its stars (checksummed with the start's seed); the result panel shows
     * what the reply pays: the gold (10 a star and stage), the experience (5 a stage) and the gold
     * in all.
     */
    @Test
    public void clearedStageIsPaidByTheServerForItsStars() {
        Screen stage = playStage(2);
        frames(10);
        stage.lastHits = 0;
        int stars = stage.calcGrade(), gold = GameView.saveData.gold;
        clear(stage);
        assertTrue(report(), play(() -> drawnTexts().contains("+15"), 600));
        java.util.List<String> texts = drawnTexts();
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("+" + 10 * 3 * stars)));
        assertTrue(texts.toString(), texts.contains(com.obreto.ms.battle.MathUtil.formatNumber(gold + 10 * 3 * stars)));
    }

    /** A press of the button with that id, acted on a press later. */
    private void press(int id) {
        GameView.uiManager.buttons.selectButton(id);
        frames(PRESS_FRAMES);
    }

    /**
     * A player past stage 17 arranges the arena team on the arena's team page (209, the hero
     * screen's second tab, 502): the list's first hero in the first cell (81), saved (93, type 51),
     * whose answer makes it the team; back in the arena (95) the fight button (212) asks the server
     * (type 91), whose answer starts the fight.
     */
    private void enterArena() {
        toMenus();
        GameView.saveData.tutorialStep = 40;
        for (int i = 0; i < 17; i++)
            GameView.saveData.stageStars[0][GameView.saveData.heroIndex][i] = 3;
        press(32);
        press(209);
        press(502);
        view.uiManager.inventoryScreen.selectHero(0);
        press(81);
        assertTrue(GameView.saveData.stepTable[0][0] < 0);
        press(93);
        assertTrue(report(), until(() -> GameView.saveData.stepTable[0][0] == 0));
        press(95);
        assertEquals(10, MessageDialog.currentScene);
        press(212);
        assertTrue(report(), until(() -> GameView.gameState == 40));
        frames(120);
    }

    @Test
    public void arenaBattleDeploysBothBoards() {
        enterArena();
        assertTrue(view.arena.effects.unitCount > 0);
    }

    /**
     * An arena side with no unit on the field and no reserve left loses: the rival's side (board
     * 0) gone sends winner 1, the player's (board 1) winner 0, with both boards (type 92), and
     * the answer ends the fight.
     */
    @Test
    public void arenaResultSendsTheWinnerWhenASideIsGone() throws java.io.IOException {
        enterArena();
        int fighting = BattleInfo.phase;
        java.util.List<String> log = stubs.server.GameServer.start().log;
        for (int winner = 1; winner >= 0; winner--) {
            int from = log.size();
            BattleInfo.phase = fighting;
            view.arena.effects.unitCount = 0;
            java.util.Arrays.fill(BattleInfo.boards[0].soldierUnlocked, winner == 1);
            java.util.Arrays.fill(BattleInfo.boards[1].soldierUnlocked, winner == 0);
            String sent = "(?s)type 92 .*MakeQueue\\.499=" + winner + "[,}].*";
            assertTrue(report(), until(() -> logged(log, from, sent)));
            assertEquals(winner, view.arena.winner);
            // The answer (the points, a new seed) shows the win or lose panel.
            assertTrue(report(), until(() -> BattleInfo.phase == 3));
        }
        // its OK (255) goes back to the arena
        press(255);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 10, 120));
    }

    @Test
    public void collectorShotUsesAnArrow() {
        enter(50, 0, 200);
        assertTrue(view.collectorField.hud.collectorCount > 0);
        int arrows = view.collectorField.remaining;
        tap(600, 300);
        frames(5);
        assertEquals(arrows - 1, view.collectorField.remaining);
    }

    /**
     * The waves walk to the left edge and are lost; the spent deck and the cleared field send the
     * result (602), whose answer shows the panel (phase 3).
     */
    @Test
    public void guildRaidSendsTheDeckAgainstTheBoss() {
        enterRaid();
        frames(600);
        assertTrue(view.barrierField.unitPool.unitCount > 0 || view.barrierField.netKey > 0);
        assertTrue(play(() -> com.obreto.ms.battle.BattleField.phase >= 2, 3000));
        assertTrue(report(), until(() -> com.obreto.ms.battle.BattleField.phase == 3));
    }

    @Test
    public void battleSceneRunsItsUnits() {
        enter(70, 0, 600);
        assertTrue(view.towerField.effects.unitCount > 0);
    }

    private com.obreto.ms.battle.BattleScene2 enterTower() {
        toMenus();
        GameView.saveData.tutorialStep = 40;
        // The tower's floor 1, as its start button sends it (0-based); the answer starts it.
        GameView.uiManager.towerScreen.currentFloor = 1;
        NetworkFacade.sendBoost(0);
        assertTrue(report(), until(() -> GameView.gameState == 90));
        return view.fortField;
    }

    @Test
    public void towerFloorRunsItsUnits() {
        enterTower();
        frames(600);
        assertTrue(view.fortField.spawner.unitCount > 0);
    }

    /**
     * A floor's waves walk to the wall and strike it until it falls: the floor is lost, and its
     * result's confirm (650, drawn at the panel's 332,280) returns to the tower.
     */
    @Test
    public void towerFloorIsLostWhenTheWavesBreakTheWall() {
        com.obreto.ms.battle.BattleScene2 floor = enterTower();
        assertTrue(report(), play(() -> floor.resultIndex == 0 && floor.foodPanel.phase == 1, 2400));
        tap(932, 638);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 15, 120));
    }

    /**
     * The soldiers the player sends (the HUD's slots 1-3) beat the floor's waves: the floor reports
     * its win (type 703), whose answer ends it won.
     */
    @Test
    public void towerFloorIsWonWithTheServersAnswer() {
        com.obreto.ms.battle.BattleScene2 floor = enterTower();
        int[][] slot = floor.foodPanel.slotRects;
        assertTrue(report(), play(() -> {
            for (int s = 1; s <= 3; s++)
                tap(slot[s][0] + 60, slot[s][1] + 60);
            return com.obreto.ms.battle.BattleScene2.eatingLocked;
        }, 3000));
        assertTrue(report(), until(() -> floor.resultIndex >= 0));
        assertEquals(1, floor.resultIndex);
    }

    @Test
    public void guildWarRunsBothSquads() {
        enterWar();
        assertEquals(WarView.squads[1].getRoom(1).getTitle(), com.obreto.ms.battle.BattleScreen.panels[1].name);
        frames(600);
        assertTrue(view.squadField.unitManager.unitCount > 0);
        // a side is gone: the end goes to the server (type 222), whose answer shows the result
        assertTrue(report(), play(() -> view.squadField.winner >= 0, 3000));
        assertTrue(report(), until(() -> com.obreto.ms.battle.BattleScreen.state == 3));
        // the war points the answer added, on a won battle's panel; its confirm (50085) goes back
        // to the guild's war page (10)
        if (view.squadField.winner == 0)
            assertTrue(report(), play(() -> drawnTexts().contains("+10"), 300));
        // (the master data, which the title asks for, holds the guild page's tables)
        NetworkFacade.flushQueue();
        assertTrue(report(), until(() -> com.obreto.ms.kr.ui.GuildTables.scoreGrid.length > 0));
        press(50085);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 9, 120));
        assertEquals(10, com.obreto.ms.kr.ui.GuildScreen.nextScreen);
    }

    /** The formation's hero fights the boss battle's enemies: its hits fill the level's gauge. */
    @Test
    public void bossBattleRunsItsEnemies() {
        enterBoss();
        frames(600);
        com.obreto.ms.kr.battle3.UnitManager units = view.heroField.enemies;
        assertTrue(units.units[0].isBoosted && !units.units[0].isPlayer && units.unitCount > 1);
        assertTrue(play(() -> view.heroField.board.gaugeValues[1] > 0, 3000));
    }

    /**
     * A boss-battle unit that dies with a revive rate (skillLevel) rises again at its 18th tick with
     * that percent of its health, and its revive ends at ReviveTiming.maxFrame.
     */
    @Test
    public void bossBattleReviveRisesAtTick18AndEndsAtMaxFrame() {
        enterBoss();
        frames(600);
        com.obreto.ms.kr.battle3.UnitManager enemies = view.heroField.enemies;
        // the formation's heroes come first
        int e = 0;
        while (enemies.units[e].isBoosted)
            e++;
        enemies.unitCount = e + 1;
        UnitState u = enemies.units[e];
        enemies.setState(u, 3, 100);
        u.skillLevel = 30;
        u.skillCooldown = 0;
        int ticks = 0;
        while (u.levelA == 3 && ticks < 200) {
            enemies.updateUnits();
            ticks++;
        }
        assertEquals(18, ticks);
        assertEquals(u.hp[1] * 30.0F / 100.0F, u.hp[0], u.hp[1] / 1.0E6F);
        while (u.skillCooldown > 0 && ticks < 300) {
            enemies.updateUnits();
            ticks++;
        }
        assertEquals(com.obreto.ms.kr.config.ReviveTiming.maxFrame, ticks);
    }

    /** The stage's last wave falls: the clear's answer pays it, and the clear panel ends the stage. */
    private void clear(Screen stage) {
        for (int i = 0; i < stage.slotCounts.length; i++) {
            stage.slotCounts[i] = 0;
        }
        stage.checkStageCleared();
        assertTrue(report(), until(() -> stage.rewardA > 0));
        assertTrue(report(), play(() -> Screen.stageEnded, 600));
    }

    /** A first clear's exit (1) shows the world map at the stage played, whose cursor walks on to the next. */
    @Test
    public void firstClearsExitWalksTheWorldMapOnToTheNextStage() {
        Screen stage = playStage(0);
        // the first stage's story holds the battle until its confirm, once the panel has opened
        assertTrue(report(), play(() -> view.rewardPopup.active, 300));
        closeStories();
        clear(stage);
        view.battleButton(1);
        WorldMapScreen map = GameView.uiManager.worldMap;
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 100, 120));
        assertTrue(report(), play(() -> !map.isMovingForward, 600));
        assertEquals(1, map.selectedStage);
    }

    /**
     * The first clear of a chapter's tenth stage is claimed as the world map opens and plays its
     * animation, whose fade starts the chapter's cartoon; at the cartoon's own darkest frame its
     * pages are loaded.
     */
    @Test
    public void chaptersTenthStageFirstClearPlaysTheChapterCartoon() {
        // an account with the chapter's other nine stages cleared
        System.setProperty("com.obreto.ms.server.cleared", "9");
        Screen stage = playStage(9);
        System.clearProperty("com.obreto.ms.server.cleared");
        frames(10);
        clear(stage);
        WorldMapScreen map = GameView.uiManager.worldMap;
        assertTrue(map.hasChapterClear);
        boolean before = GameView.inGameFlag;
        view.battleButton(1);
        assertTrue(report(), play(() -> GameView.gameState == 120 && GameView.inGameFlag != before, 1200));
        // Paged to its end (its button 302, one page a press), a tap fades it out, back to the
        // map's next chapter.
        for (int i = 0; i < 2000 && GameView.gameState == 120; i++) {
            tap(600, 360);
            view.handleButton(302);
        }
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 100 && !map.showChapterClear, 300));
    }

    /**
     * The minigame picker (scene 21, lobby 36): its doubled start (212000) asks the server (type
     * 170), whose answer counts it and enters the day's minigame (130); a lost round's result (171)
     * goes back to the picker, which shows the one doubled start left.
     */
    @Test
    public void miniGameFromItsPickerReportsItsResultBackToThePicker() throws java.io.IOException {
        toMenus();
        java.util.List<String> log = stubs.server.GameServer.start().log;
        int from = log.size();
        // A player past the tutorial (whose steps hold the lobby's buttons back) who cleared stage 1.
        GameView.saveData.tutorialStep = 40;
        GameView.saveData.stageStars[0][GameView.saveData.heroIndex][0] = 3;
        GameView.uiManager.buttons.selectButton(36);
        assertTrue(report(), play(() -> MessageDialog.currentScene == 21, 20));
        tap(872, 286);
        assertTrue(report(), until(() -> GameView.gameState == 130));
        assertEquals(1, GameView.saveData.claimCount);
        frames(10);
        view.miniGameManager.finishRound(false);
        assertTrue(report(), play(() -> {
            tap(600, 360);
            return GameView.gameState == 20;
        }, 300));
        assertTrue(report(), until(() -> logged(log, from, "(?s)type 171 \\{[^}]*MakeQueue\\.1053=1[,}].*NR_GameProcess\\.206\":1.*")));
        assertTrue(report(), play(() -> MessageDialog.currentScene == 21 && drawnTexts().contains("1"), 20));
    }

    @Test
    public void stageStarsFollowHealthLeftAndShotsUsed() {
        Screen stage = playStage(2);
        frames(10);
        stage.thresholds[0] = 25;
        stage.thresholds[1] = 3;
        stage.battleScene.progressBar[1] = 120.0F;
        stage.battleScene.progressBar[0] = 30.0F;
        stage.lastHits = 3;
        assertEquals(3, stage.calcGrade());
        stage.lastHits = 2;
        assertEquals(2, stage.calcGrade());
        stage.battleScene.progressBar[0] = 10.0F;
        assertEquals(1, stage.calcGrade());
    }

    @Test
    public void stageIsLostWhenTheBaseRunsOutAfterTheBanner() {
        Screen stage = playStage(2);
        frames(10);
        stage.battleScene.bannerDuration = 0;
        stage.battleScene.progressBar[0] = 10.0F;
        stage.takeDamage(1000.0F);
        assertEquals(0, stage.actionKind);
        assertEquals(0.0F, stage.battleScene.progressBar[0], 0.0F);
    }

    @Test
    public void raidBossDamageIsCountedWithItsEncoding() {
        enterRaid();
        frames(10);
        float hp = com.obreto.ms.battle.BattleField.hpBase;
        float dealt = view.barrierField.netKey;
        view.barrierField.unitPool.hit(100.0F, 0.0F, 1000.0F, 400.0F, false, false);
        assertEquals(hp - 100.0F, com.obreto.ms.battle.BattleField.hpBase, 0.001F);
        assertEquals(dealt + 100.0F, view.barrierField.netKey, 0.001F);
        assertEquals(com.landetix.nativeengine.NativeUtils.Net_Encode((int) view.barrierField.netKey), view.barrierField.netHash);
    }

    /** A checked value changed in the middle of a stage reaches requestScene(10000) at the clear. */
    @Test
    public void tamperedStageValueShowsTheGameErrorDialog() {
        Screen stage = playStage(2);
        frames(60);
        Screen.checkOffset = 5;
        for (int i = 0; i < stage.slotCounts.length; i++) {
            stage.slotCounts[i] = 0;
        }
        stage.tryFinishStage();
        frames(2);
        assertNotNull(topDialog());
    }
}
