package com.obreto.ms.kr.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.ui.TowerScreen;
import com.obreto.ms.kr.ui.WorldMapScreen;

import org.junit.Test;

/**
 * Each battle as the game enters it: a new player through the tutorial opens its place in the
 * menus, whose start the server answers, and the game's frames run it (GameView.battleFrame).
 */
public class BattleModesTest extends BattleDevice {

    /**
     * The formation (lobby 37, after stage 100): a hero in its first slot (740, 743, type 230), back
     * (263) and its start (741, type 232), whose answer starts the boss battle.
     */
    private void enterBoss() {
        toMenus(100);
        openPlace(515, 382);
        tap(1178, 555);
        frames(20);
        tap(165, 416);
        seconds(1);
        int before = server.log.size();
        tap(109, 447);
        assertTrue(report(), answered(230, before));
        tap(35, 543);
        seconds(1);
        tap(837, 510);
        assertTrue(report(), until(() -> GameView.gameState == 110));
    }

    /**
     * The player's soldiers (deployed by the auto button, lane 8) and the stage's waves walk toward
     * each other, strike on their attack frames, lose health and die; the last wave's death clears
     * the stage, whose stars (type 41) the server pays: the result panel shows the gold (10 a star
     * and stage), the experience (5 a stage) and the gold in all.
     */
    @Test
    public void stageUnitsWalkFightAndDieUntilTheClearIsPaid() {
        Screen stage = playStage(2);
        int gold = GameView.saveData.gold;
        tap(850, 570);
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
        }, 6000));
        assertTrue("walked", seen[0]);
        assertTrue("hit while attacking", seen[1]);
        assertTrue("died", seen[2]);
        // the clear's answer (type 41) shows the result panel
        assertTrue(report(), until(() -> drawnTexts().contains("+15")));
        int paid = 10 * 3 * GameView.saveData.stageStars[0][GameView.saveData.heroIndex][2];
        java.util.List<String> texts = drawnTexts();
        assertTrue(texts.toString(), paid > 0 && texts.stream().anyMatch(t -> t.startsWith("+" + paid)));
        assertTrue(texts.toString(), texts.contains(MathUtil.formatNumber(gold + paid)));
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

    /**
     * Without soldiers of the player the waves walk to the base and strike it, once the stage's
     * banner is over, until it falls: the stage is lost and offers its continue (3, type 43), whose
     * answer takes its gems and plays the stage on; a second tap there charges nothing. Lost
     * again, its exit (2) goes to the world map, whose top bar shows the gems the answer left.
     */
    @Test
    public void stageIsLostWhenTheWavesReachTheBase() {
        Screen stage = playStage(2);
        String question = "방어에 실패 하였습니다. 이어 하시겠습니까?";
        BattleScene2 hud = stage.battleScene;
        float x = (1200 - hud.interfaceSprites.frames[41].width) / 2f + 20, y = (720 - hud.interfaceSprites.frames[41].height) / 2f + 367;
        assertTrue(report(), play(() -> hud.resultPhase >= 5 && drawnTexts().contains(question), 3600));
        int before = server.log.size();
        tap(x + 251, y);
        String answer = answer(43, before);
        assertNotNull(report(), answer);
        assertTrue(answer + report(), until(() -> !drawnTexts().contains(question)));
        int after = server.log.size();
        tap(x + 251, y);
        assertTrue(report(), play(() -> hud.resultPhase >= 5 && drawnTexts().contains(question), 3600));
        assertFalse(logged(server.log, after, "type 43 .*"));
        tap(x + 506, y);
        assertTrue(report(), play(() -> GameView.gameState == 20, 120));
        java.util.regex.Matcher gems = java.util.regex.Pattern.compile("\"NR_GameProcess.70\":(\\d+)").matcher(answer);
        assertTrue(answer, gems.find());
        assertTrue(report(), showsSoon(MathUtil.formatNumber(Integer.parseInt(gems.group(1)))));
    }

    /**
     * A player past stage 17 arranges the arena team on the arena's team page (209, the hero
     * screen's second tab, 502): the list's first hero in the first cell (81), saved (93, type 51),
     * whose answer makes it the team; back in the arena (95) the fight button (212) asks the server
     * (type 91), whose answer starts the fight.
     */
    private void enterArena() {
        toMenus(17);
        openPlace(992, 505);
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

    /**
     * The fight deploys the boards' units, each under a full health bar (PvpResultScreen.drawUnit:
     * the frame's width times the health left over the most).
     */
    @Test
    public void arenaBattleDeploysBothBoards() {
        enterArena();
        assertTrue(view.arena.effects.unitCount > 0);
        for (int i = 0; i < view.arena.effects.unitCount; i++) {
            UnitState u = view.arena.effects.units[i];
            assertEquals(1.0F, u.posXY[0] / u.posXY[1], 0.0F);
        }
    }

    /**
     * An arena side with no unit on the field and no reserve left loses: the rival's side (board
     * 0) gone sends winner 1, the player's (board 1) winner 0, with both boards (type 92), and
     * the answer ends the fight; the won panel shows the points that the answer counted.
     */
    @Test
    public void arenaResultSendsTheWinnerWhenASideIsGone() {
        enterArena();
        int fighting = BattleInfo.phase;
        for (int winner = 1; winner >= 0; winner--) {
            int from = server.log.size();
            BattleInfo.phase = fighting;
            view.arena.effects.unitCount = 0;
            java.util.Arrays.fill(BattleInfo.boards[0].soldierUnlocked, winner == 1);
            java.util.Arrays.fill(BattleInfo.boards[1].soldierUnlocked, winner == 0);
            String sent = "(?s)type 92 .*MakeQueue\\.499=" + winner + "[,}].*";
            assertTrue(report(), until(() -> logged(server.log, from, sent)));
            assertEquals(winner, view.arena.winner);
            // The answer (the points, a new seed) shows the win or lose panel.
            assertTrue(report(), until(() -> BattleInfo.phase == 3));
        }
        // the won panel: the points before the fight, after it and gained, as the answer counted them
        assertTrue(report(), play(() -> drawnTexts().containsAll(java.util.Arrays.asList("0점", "20 $07(+20)")), 120));
        // its OK (255) goes back to the arena: the top bar's fights left, the place and the win
        // streak the won fight's result answered; a second fight starts
        press(255);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 10, 120));
        String won;
        synchronized (server.log) {
            won = server.log.stream().filter(l -> l.startsWith("type 92 ")).reduce((a, b) -> b).get();
        }
        String place = won.replaceAll("(?s).*\"NR_PvpProcess\\.24\":(\\d+).*", "$1");
        String streak = won.replaceAll("(?s).*\"NR_PvpProcess\\.26\":(\\d+).*", "$1");
        assertTrue(report(), until(() -> drawnTexts().containsAll(java.util.Arrays.asList("4/5", place + "\uc704", "연승 보너스 $07+" + streak))));
        press(212);
        assertTrue(report(), until(() -> GameView.gameState == 40));
    }

    /**
     * The toy menu (lobby 33, after stage 13), its first story closed: the entry (325, type 110)
     * starts the toy round, whose shot uses one of its 90 arrows.
     */
    @Test
    public void collectorShotUsesAnArrow() {
        toMenus(13);
        openPlace(802, 500);
        tap(1178, 555);
        frames(20);
        tap(933, 539);
        assertTrue(report(), until(() -> GameView.gameState == 50));
        frames(200);
        assertTrue(view.collectorField.hud.collectorCount > 0);
        assertTrue(drawnTexts().toString(), drawnTexts().contains("90"));
        tap(600, 300);
        frames(5);
        assertTrue(drawnTexts().toString(), drawnTexts().contains("89"));
        // a collector that walks longer than its animation runs is still drawn and can be hit
        frames(600);
        com.obreto.ms.kr.result.HudPanel hud = view.collectorField.hud;
        for (int i = 0; i < hud.collectorCount; i++)
            assertTrue(hud.collectorItems[i].frame < com.obreto.ms.kr.collector.CollectorAssets.spriteSets[hud.collectorItems[i].kind].frameCount);
    }

    /**
     * The guild raid with the deck's three heroes (the list's places from the hero tab's
     * expansion, type 123): a hero of a kind the deck holds is refused; the heroes walk out and
     * strike the waves, the third brings soldiers; past the waves they strike the boss until the
     * waves that follow beat them, which sends the result (602) with the damage dealt, whose answer
     * shows the panel (phase 3) and its OK (567) goes back to the guild.
     */
    @Test
    public void guildRaidSendsTheDeckAgainstTheBoss() {
        toGuild();
        // places in the hero list (the hero tab's expansion, type 123), then the guild again
        assertTrue(report(), expandHeroList());
        seconds(2);
        tap(544, 480);
        frames(30);
        tap(35, 543);
        frames(20);
        tap(492, 616);
        assertTrue(report(), until(() -> MessageDialog.currentScene == 9));
        seconds(1);
        // the raid page: the boss's health and the day's seven entries
        tap(670, 114);
        assertTrue(report(), until(() -> drawnTexts().containsAll(java.util.Arrays.asList("3000000/3000000(100%)", "7/7"))));
        // its deck (560, the hero screen's third tab 503): the list's first hero in the first cell,
        // its H1_0 and H2_0 in the next two (504 to 506, type 59 each)
        frames(40);
        tap(108, 326);
        frames(30);
        tap(346, 310);
        frames(20);
        for (int[] pick : new int[][] { { 0, 0, 120, 360 }, { 1106, 138, 260, 380 }, { 722, 263, 370, 370 } }) {
            if (pick[0] > 0) {
                tap(pick[0], pick[1]);
                frames(20);
            }
            int before = server.log.size();
            tap(pick[2], pick[3]);
            assertTrue(report(), answered(59, before));
        }
        // a hero of a kind in the deck (the list marks it so) is refused
        tap(850, 138);
        frames(20);
        tap(490, 370);
        assertTrue(report(), showsSoon("H0_3 Lv.35", "\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4."));
        tap(35, 472);
        frames(40);
        tap(952, 438);
        assertTrue(report(), until(() -> GameView.gameState == 60));
        assertTrue(report(), play(() -> drawnTexts().contains("3000000/3000000 (100%)"), 60));
        com.obreto.ms.kr.data.BattleUnitPool pool = view.barrierField.unitPool;
        // the third hero's soldiers join the heroes (their stats: the special table's rows)
        assertTrue(report(), play(() -> {
            for (int i = 0; i < pool.unitCount; i++)
                if (pool.units[i].isSummoned && pool.units[i].hp[0] > 0)
                    return true;
            return false;
        }, 600));
        assertTrue(report(), play(() -> {
            boolean hero = false, struck = false;
            for (int i = 0; i < pool.unitCount; i++) {
                hero |= pool.units[i].isBoosted && !pool.units[i].isPlayer;
                struck |= pool.units[i].isPlayer && pool.units[i].hp[0] < pool.units[i].hp[1];
            }
            return hero && struck;
        }, 2400));
        int from = server.log.size();
        assertTrue(play(() -> com.obreto.ms.battle.BattleField.phase >= 2, 6000));
        assertTrue(report(), until(() -> com.obreto.ms.battle.BattleField.phase == 3 && answered(602, from)));
        assertTrue(report(), play(() -> drawnTexts().contains("* 보상은 레이드가 종료된 후 지급됩니다."), 120));
        int dealt = (int) view.barrierField.netKey;
        assertTrue(report(), dealt > 0 && drawnTexts().toString().contains(dealt + "딜("));
        // the panel's slide-in draws its OK as a plain image; then it takes a tap
        frames(30);
        tap(930, 565);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 9, 120));
        // an entry of the seven used
        tap(670, 114);
        assertTrue(report(), until(() -> drawnTexts().contains("6/7")));
    }

    /** The tower's hero tab (611) and its first slot (654, type 706): the hero the tab selects. */
    private void towerHero() {
        tap(460, 100);
        frames(20);
        int before = server.log.size();
        tap(680, 220);
        assertTrue(report(), answered(706, before));
        assertTrue(report(), until(() -> GameView.saveData.handSlots[0] >= 0));
    }

    /**
     * The tower (lobby 34, after stage 25): its start (640, type 702) is answered with the floor,
     * which starts.
     */
    private com.obreto.ms.battle.BattleScene2 enterTower() {
        toMenus(25);
        openPlace(613, 505);
        towerHero();
        tap(776, 591);
        assertTrue(report(), until(() -> GameView.gameState == 90));
        return view.fortField;
    }

    /**
     * The tower's hero slots (611, 654-656, type 706) are the floor's: the list's first hero into
     * slot 0, one of its kind refused for slot 1, another kind into slot 1 (the request carries
     * slot 0's hero too); the floor's hero slots (its HUD's 4-6) show them, and the first one
     * deploys.
     */
    @Test
    public void towerHeroSlotsAreTheFloorsHeroes() {
        toMenus(25);
        openPlace(613, 505);
        towerHero();
        java.util.List<com.obreto.ms.battle.UnitSlot> heroes = GameView.saveData.units;
        int[] slots = GameView.saveData.handSlots;
        tap(271, 213);
        frames(20);
        int before = server.log.size();
        tap(680, 350);
        assertTrue(report(), showsSoon("같은 종류의 히어로가 이미 장착되어 있습니다."));
        assertFalse(report(), logged(server.log, before, "type 706 .*"));
        tap(527, 213);
        frames(20);
        tap(680, 350);
        String sent = answer(706, before);
        assertTrue(report(), sent != null && sent.contains("7180=" + heroes.get(slots[0]).uid));
        assertTrue(report(), until(() -> slots[1] >= 0));
        assertTrue(sent, sent.contains("7141=" + heroes.get(slots[1]).uid));
        tap(776, 591);
        assertTrue(report(), until(() -> GameView.gameState == 90));
        com.obreto.ms.battle.BattleScene2 floor = view.fortField;
        assertEquals(heroes.get(slots[0]).unitType, floor.foodPanel.getSlotUnit(0));
        assertEquals(heroes.get(slots[1]).unitType, floor.foodPanel.getSlotUnit(1));
        assertEquals(-1, floor.foodPanel.getSlotUnit(2));
        assertTrue(report(), play(() -> {
            tap(738, 632);
            return floor.heroLevels[0] >= 0;
        }, 600));
    }

    /**
     * A floor's waves walk to the wall and strike it until it falls: the floor is lost, and its
     * result's confirm (650, drawn at the panel's 332,280) returns to the tower, whose start shows
     * one of the day's four entries taken.
     */
    @Test
    public void towerFloorIsLostWhenTheWavesBreakTheWall() {
        com.obreto.ms.battle.BattleScene2 floor = enterTower();
        assertTrue(report(), play(() -> floor.resultIndex == 0 && floor.foodPanel.phase == 1, 2400));
        tap(932, 638);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 15, 120));
        assertTrue(report(), showsSoon("3/4"));
    }

    /**
     * The soldiers the player sends (the HUD's slots 1-3) beat the floor's waves: the floor reports
     * its win (type 703), whose answer ends it won; back in the tower the start shows one of the
     * day's entries fewer and takes the next floor, twice.
     */
    @Test
    public void towerFloorIsWonWithTheServersAnswer() {
        com.obreto.ms.battle.BattleScene2 floor = enterTower();
        int[][] slot = floor.foodPanel.slotRects;
        for (int won = 1; won <= 2; won++) {
            assertTrue(report(), showsSoon(won + "/60층"));
            assertTrue(report(), play(() -> {
                for (int s = 1; s <= 3; s++)
                    tap(slot[s][0] + 60, slot[s][1] + 60);
                return com.obreto.ms.battle.BattleScene2.eatingLocked;
            }, 3000));
            assertTrue(report(), until(() -> floor.resultIndex >= 0));
            assertEquals(1, floor.resultIndex);
            assertTrue(report(), play(() -> floor.foodPanel.phase == 1, 600));
            tap(932, 638);
            assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 15, 120));
            assertTrue(report(), showsSoon((4 - won) + "/4"));
            tap(776, 591);
            assertTrue(report(), until(() -> GameView.gameState == 90));
        }
        assertTrue(report(), showsSoon("3/60층"));
    }

    /**
     * The tower's first upgrade row (620, type 705) goes a level up for its price in tower points:
     * the row shows its next level and price.
     */
    @Test
    public void towerUpgradeRowShowsItsNextLevelAndPrice() {
        toMenus(25);
        openPlace(613, 505);
        assertTrue(report(), drawnTexts().containsAll(java.util.Arrays.asList("Lv.1", "100")));
        int points = GameView.saveData.encodeKey, before = server.log.size();
        tap(110, 186);
        assertTrue(report(), answered(705, before));
        assertTrue(report(), showsSoon("Lv.2", "400", MathUtil.formatNumber(points - 100)));
    }

    /**
     * The tower's rows 3-8 go a level up for their price in tower points too: row 3 (623, type
     * 704) shows the attack and health of its next level, row 8 (628, type 707, reached by dragging
     * the rows up) the floor's starting coins of its next; the next floor starts with them.
     */
    @Test
    public void towerRowsThreeToEightShowTheLevelsThatTheFloorReads() {
        toMenus(25);
        openPlace(613, 505);
        int points = GameView.saveData.encodeKey, before = server.log.size();
        tap(110, 480);
        assertTrue(report(), answered(704, before));
        assertTrue(report(), showsSoon("400", "공격력: 102% $32▶104%", MathUtil.formatNumber(points - 200)));
        assertTrue(report(), play(() -> TowerScreen.selectedSlot < 0, 600));
        drag(400, 540, 400, 160, 20);
        frames(60);
        before = server.log.size();
        tap(110, 513);
        assertTrue(report(), answered(707, before));
        assertTrue(report(), showsSoon("6,000", "5500$32▶6000", MathUtil.formatNumber(points - 3200)));
        towerHero();
        tap(776, 591);
        assertTrue(report(), until(() -> GameView.gameState == 90));
        assertEquals(5500, view.fortField.foodPanel.coinCounts[0]);
    }

    /**
     * In war phase 2 (the stand-in's setting com.obreto.ms.server.warPhase) a guild's war menu
     * (551, 193) attacks the rival's first camp (50000, type 221): the war battle's sides come from
     * the war record (type 210); a side gone sends the end (type 222), whose answer shows the
     * result: a won battle's panel shows the war points and the gold that it added, and its confirm (50085) goes
     * back to the guild's war page (10).
     */
    @Test
    public void guildWarRunsBothSquads() {
        System.setProperty("com.obreto.ms.server.warPhase", "2");
        try {
            toGuild();
            tap(800, 114);
            seconds(1);
            tap(845, 407);
            seconds(2);
            // the rival's first camp, its defender R1, is attacked and defends in the battle; the
            // player's own row is named by the nickname; the header draws the guild's level as its page does
            assertTrue(report(), drawnTexts().contains("1. R1 $18Lv.1") && drawnTexts().contains("1. Menu" + accounts + " $18Lv.1")
                    && drawnTexts().contains("Guild" + accounts + " $16Lv.2"));
            tap(1040, 204);
            assertTrue(report(), until(() -> GameView.gameState == 100));
        } finally {
            System.clearProperty("com.obreto.ms.server.warPhase");
        }
        assertTrue(report(), play(() -> drawnTexts().contains("R1"), 60));
        frames(600);
        assertTrue(view.squadField.unitManager.unitCount > 0);
        assertTrue(report(), play(() -> view.squadField.winner >= 0, 3000));
        assertTrue(report(), until(() -> com.obreto.ms.battle.BattleScreen.state == 3));
        if (view.squadField.winner == 0)
            assertTrue(report(), play(() -> drawnTexts().contains("+10") && drawnTexts().contains("+500"), 300));
        // the panel's opening (25 frames) draws its confirm as a plain image; then it takes a tap
        frames(30);
        tap(954, 564);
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
        Screen stage = playStage(9);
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
     * The minigame picker (lobby 36, after stage 1): its doubled start (212000) asks the server
     * (type 170), whose answer enters the day's minigame (130); a lost round's result (171) goes
     * back to the picker, which shows the one doubled start left.
     */
    @Test
    public void miniGameFromItsPickerReportsItsResultBackToThePicker() {
        toMenus(1);
        int from = server.log.size();
        openPlace(706, 382);
        assertTrue(report(), drawnTexts().contains("2"));
        tap(872, 286);
        assertTrue(report(), until(() -> GameView.gameState == 130));
        frames(10);
        view.miniGameManager.finishRound(false);
        assertTrue(report(), play(() -> {
            tap(600, 360);
            return GameView.gameState == 20;
        }, 300));
        assertTrue(report(), until(() -> logged(server.log, from, "(?s)type 171 \\{[^}]*MakeQueue\\.1053=1[,}].*NR_GameProcess\\.206\":1.*")));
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
    public void raidBossDamageIsCountedWithItsEncoding() {
        toGuild();
        enterRaid();
        frames(10);
        float hp = com.obreto.ms.battle.BattleField.hpBase;
        float dealt = view.barrierField.netKey;
        view.barrierField.unitPool.hit(100.0F, 0.0F, 1000.0F, 400.0F, false, false);
        assertEquals(hp - 100.0F, com.obreto.ms.battle.BattleField.hpBase, 0.001F);
        assertEquals(dealt + 100.0F, view.barrierField.netKey, 0.001F);
        assertEquals(com.landetix.nativeengine.NativeUtils.Net_Encode((int) view.barrierField.netKey), view.barrierField.netHash);
    }

    /**
     * A second raid from the raid page plays the stage group's sound (15 for the new guild's group
     * 0) in its fight, as the first does: the sound library's log (landetix.sound.log) holds it.
     */
    @Test
    public void secondRaidPlaysTheStageSoundAsTheFirstDoes() throws Exception {
        toGuild();
        enterRaid();
        int from = server.log.size();
        assertTrue(report(), play(() -> com.obreto.ms.battle.BattleField.phase >= 2, 6000));
        assertTrue(report(), until(() -> com.obreto.ms.battle.BattleField.phase == 3 && answered(602, from)));
        frames(30);
        tap(930, 565);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 9, 120));
        java.io.File log = java.io.File.createTempFile("sound", ".log");
        System.setProperty("landetix.sound.log", log.getPath());
        try {
            tap(670, 114);
            seconds(1);
            tap(952, 438);
            assertTrue(report(), until(() -> GameView.gameState == 60));
            assertTrue(report(), play(() -> {
                try {
                    return java.nio.file.Files.readAllLines(log.toPath()).stream().anyMatch(l -> l.startsWith("play effect 15 "));
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }, 900));
        } finally {
            System.clearProperty("landetix.sound.log");
        }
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
