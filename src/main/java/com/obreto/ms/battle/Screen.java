/*
 * Runs one stage battle from setup to result. enterStage (or enterTutorial) resets the per-battle
 * fields and builds the stage from the save data in BattleSettings. loadResources loads sprites
 * and queues sounds. tick then draws the frame and runs updatesPerFrame game updates on
 * BattleScene2, ProjectileManager, UnitManager and PetBattle. Damage flows through takeDamage into
 * startEnding, whose countdown in tick ends in onStageClear or onGameOver; checkStageCleared
 * submits the grade once every slot count is used up. Much state is static or lives in
 * WorldMapScreen and GameView, so other screens see and change it.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.igaworks.adbrix.IgawAdbrix;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle.BattleTurn;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.PetBattle;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitManager;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.network.PushSender;
import com.obreto.ms.kr.ui.CellTriple;
import com.obreto.ms.kr.ui.FriendScreen;
import com.obreto.ms.kr.ui.PriceTables;
import com.obreto.ms.kr.ui.WorldMapScreen;

/**
 * Battle screen: stage setup, per-frame update and drawing, touch and command handling.
 */
public class Screen
{
    /**
     * Static, so every Screen shares it; enterTutorial sets it to -1 and restartStage re-enters
     * whatever it holds.
     */
    public static int stageIndex;
    public int loadedStage;
    public static int checkOffset;
    /**
     * Random shake offset for the current update, computed in tick from shakeStrength and applied
     * while phase is below 0.
     */
    public float shakeX;
    public float shakeY;
    /**
     * Shake amplitude; each update divides it by 1.3 and zeroes it at 1 or less. For example 10
     * goes 7.69, 5.92, 4.55, 3.50, 2.69, 2.07, 1.59, 1.22, 0.94 and stops after nine updates.
     */
    public static float shakeStrength;
    /**
     * Frames spent in phase -1; at 1200 tick runs verifyData again and restarts the count.
     */
    private int idleTicks;
    /**
     * While true, tick still draws but skips the update loop; onStageClear and onGameOver set it,
     * and setup, continueStage and command 182 clear it.
     */
    public static boolean stageEnded;
    /**
     * While true, tick draws the settings menu instead of the battle, and onTouch drives the menu
     * buttons and volume sliders.
     */
    public static boolean manualMode;
    /**
     * Both autoDeploy and autoRun follow WorldMapScreen.bombReady at stage entry; autoRun keeps a
     * press from taking a touch lane in onTouch.
     */
    public boolean autoDeploy;
    public boolean autoRun;
    public boolean failed;
    /**
     * -1 while fighting, 0 while the clear panel shows, 1 for the defeat panel; the ending
     * countdown in tick switches it when actionTimer reaches 30.
     */
    public int phase;
    /**
     * Same array as exp: entries 0 and 1 come from bonusTable at entry, and entries 2 and 3 get
     * resultA on a clear.
     */
    public int[] unitSlots;
    public GameView gameState;
    public SpriteRenderer spriteRenderer;
    public BattleScene2 battleScene;
    public TextRenderer battleData;
    public UnitManager unitManager;
    public PetBattle petBattle;
    public BattleSettings settings;
    public ProjectileManager projectiles;
    public BattleTurn battleTurn;
    public float score;
    public float accumulated;
    public boolean blocked;
    /**
     * Set by onStageClear: resultLevel from resultB, level from savedLimit, resultGrade from
     * calcGrade.
     */
    public int resultLevel;
    public int level;
    public int resultGrade;
    /**
     * Which reward rewardValue holds: 0 for rewardA, 1 for rewardB, 2 for rewardC; left unchanged
     * when none of the three applies.
     */
    public int resultKind;
    public int rewardValue;
    public int extraKind;
    public int extraIndex;
    /**
     * -1 until startEnding runs, then 0 for defeat or 1 for clear. Any value of 0 or more blocks
     * further damage, a second startEnding and new touch lanes.
     */
    public int actionKind;
    /**
     * Updates left in the ending countdown, decremented once per update in tick.
     */
    public int actionTimer;
    /**
     * Compared with thresholds[1] by calcGrade; setup resets it to 0.
     */
    public int lastHits;
    /**
     * Either 1 or 2: the number of game updates tick runs per drawn frame, so 2 plays the battle
     * at double speed.
     */
    public int updatesPerFrame;
    /**
     * Units left in each of the three slots; the stage counts as cleared only when all three are 0
     * or less. towerHp is the same array.
     */
    public int[] slotCounts;
    /**
     * Two reinforcement countdowns read by spawnReinforcements: timer 0 spawns with the hero's
     * rangeTable value, timer 1 with battleTurn.averageDamage.
     */
    public int[] spawnTimers;
    /**
     * The two clear goals calcGrade checks: a health percent in entry 0 and a hit count in entry
     * 1.
     */
    public int[] thresholds;
    /**
     * Both entries get the same limit at entry: calcTimeLimit for a stage, the hero's limits[2] in
     * the tutorial.
     */
    public int[] maxValues;
    /**
     * Per-slot target, -1 for none; reset at entry and on continue.
     */
    public int[] slotTargets;
    public int resultA;
    public int resultB;
    /**
     * Reward candidates read by onStageClear in this order: rewardA counts only above 0, while
     * rewardB and rewardC count at 0 or more.
     */
    public int rewardA;
    public int rewardB;
    public int rewardC;
    /**
     * Set at entry for an unstarred fifth stage on difficulty 0. The next tick records an
     * achievement for stageIndex / 5 and clears it; for example stageIndex 9 records group 1.
     */
    boolean bossPending;
    /**
     * Makes checkStageCleared send a result at most once per battle; cleared at entry and on
     * continue.
     */
    boolean submitted;
    /**
     * Flips on each press while endPhase is 1, so the first press warns and the second ends.
     */
    boolean finishArmed;
    /**
     * True when the battle started with autoDeploy or autoRun. When it is false, onStageClear and
     * onGameOver send storeReserve(1, 4, 1, 0).
     */
    public boolean autoUsed;
    public int tapStep;
    public static boolean wasReset = false;
    /**
     * The hero's directions value at entry. onStageClear copies it to level and sets
     * uiManager.unitsChanged if the saved value differs by then.
     */
    public int savedLimit;
    /**
     * Set to CHECK_SEED minus checkOffset at every setup. From tutorial step 10 on,
     * checkStageCleared requests scene 10000 instead of submitting when the two no longer match.
     */
    public static int checkSum;
    public static final int CHECK_SEED = 134317298;
    public static int designWidth;
    public static int designHeight;
    /**
     * When recordPending is set and recordFlag is 0, a clear adds one to the CellTriple at
     * cellGrid[hero][recordSlot] and stores it with recordIndex.
     */
    public static boolean recordPending;
    public static int recordIndex;
    public static int recordFlag;
    public static int spareIndex;
    public static int spareValue;
    public static int recordSlot;

    public Screen(GameView state)
    {
        // exp and unitSlots are one shared 4-element array, so a write through either name changes
        // both.
        this.exp = this.unitSlots = new int[4];
        this.loadedStage = -1;
        this.submitted = false;
        autoUsed = false;
        this.gameState = state;
        spriteRenderer = GameView.renderer;
        this.battleData = state.sceneDrawer;
        this.settings = GameView.saveData;
        designWidth = state.screenWidth;
        designHeight = state.screenHeight;
        // The other battle files reach these parts under their own names; each name below is the
        // same object as the field it is set from.
        this.battle = this.menu = this.modes = state;
        this.player = this.settings;
        this.renderer = this.spriteRenderer;
        this.textRenderer = this.battleData;
        // Each part is created before the names that point to it are assigned; assigning them
        // earlier would store null.
        this.unitManager = new UnitManager(this);
        this.units = this.enemies = this.field = this.unitManager;
        this.projectiles = new ProjectileManager(this);
        this.battleScene = new BattleScene2(this);
        this.battleTurn = new BattleTurn(this);
        this.battleScene2 = this.effects = this.battleScene;
        this.effectLayer = this.effectManager = this.effectDrawer = this.battleScene;
        this.scene = this.scene2 = this.raidScene = this.battleField = this.battleScene;
        this.projectileManager = this.sceneEffects = this.projectiles;
        this.turn = this.battleTurn;
        this.unitRenderer = this.unitAssets = this.unitManager;
        this.statusLayer = this.battleHolder = this.battleScene;
        this.hud = this.hudPanel = this.battleScene;
        this.controls = this;
        this.petBattle = new PetBattle(this);
        // Three slots for units and targets, two entries for the timers, goals and limits.
        this.slotCounts = new int[3];
        spawnTimers = new int[2];
        thresholds = new int[2];
        this.maxValues = new int[2];
        this.slotTargets = new int[3];
        // These names share the arrays above rather than copies: positions and goals both see
        // thresholds, and deathBonus, comboCounters and counters all see spawnTimers.
        this.towerHp = this.slotCounts;
        this.goals = this.thresholds;
        this.positions = this.thresholds;
        this.skillCooldown = this.maxValues;
        this.focusIndex = this.slotTargets;
        this.deathBonus = this.comboCounters = this.counters = this.spawnTimers;
    }

    /**
     * Resets every per-battle field and builds the stage for the current hero from the save data;
     * restartStage calls it again with the same index.
     */
    public void enterStage(int stageId)
    {
        this.loadedStage = stageId;
		
        idleTicks = 0;
        actionKind = -1;
        this.phase = -1;
        failed = false;
        accumulated = 0;
        score = 0;
        this.unitManager.reviveQueueCount = 0;

        stageIndex = stageId;
        shakeStrength = 0;
        this.shakeY = 0;
        this.shakeX = 0;
        manualMode = false;
        BattleScene2.resumeRequested = false;
        this.battleScene.resuming = false;
        this.gameState.sendGuildAction(5, 1);

        stageEnded = false;
        this.blocked = false;
        spawnTimers[1] = 0;
        spawnTimers[0] = 0;
		
        // Kept so onStageClear can tell whether the hero's directions value changed during the
        // battle.
        this.savedLimit = this.settings.directions[this.settings.heroIndex];
        this.unitSlots[0] = this.settings.bonusTable[this.settings.heroIndex][0];
        this.unitSlots[1] = this.settings.bonusTable[this.settings.heroIndex][1];

        // The slot counts below are read from battleTurn.baseA, baseB and baseC, so start must run
        // first.
        this.battleTurn.start(stageIndex, 0);

        this.projectiles.clear();
        // Base speed is the hero's attack for its armor level plus ten per hitBonus point; a
        // hitBonus of 3 adds 30.
        this.projectiles.baseSpeed = UpgradeCurve.calcAttack(this.settings.heroIndex, this.settings.armorTable[this.settings.heroIndex][0]);
        this.projectiles.baseSpeed += (float)(this.settings.hitBonus[this.settings.heroIndex] * 10);
        this.slotCounts[0] = this.battleTurn.baseA;
        this.slotCounts[1] = this.battleTurn.baseB;
        this.slotCounts[2] = this.battleTurn.baseC;
        this.maxValues[0] = this.maxValues[1] = UpgradeCurve.calcTimeLimit(this.settings.heroIndex, this.settings.speedBoost[this.settings.heroIndex]);
        this.lastHits = 0;

        this.slotTargets[0] = this.slotTargets[1] = this.slotTargets[2] = -1;
        checkOffset = 0;
        checkSum = 134317298 - checkOffset;
        this.battleScene.reset();
        this.submitted = false;
        this.unitManager.resetBattle();
        if (checkOffset > 0)
        {
            GameView.requestScene(10000);
            this.blocked = true;
        }
        this.bossPending = false;
        // Matches the fifth stage of each group of five: stageIndex 4, 9, 14 and so on, since
        // stageIndex is 0-based.
        if ((stageIndex+1) % 5 == 0 && WorldMapScreen.difficulty == 0
                && this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex] <= 0)
            this.bossPending = true;
        GameView.uiManager.battleScene.needsRedraw = true;
        // Summed only after slotCounts is filled from battleTurn.
        this.battleScene.towerTotal = this.slotCounts[0] + this.slotCounts[1] + this.slotCounts[2];
        // A stage without stars never starts in auto mode: bombReady is cleared before it is read
        // below.
        if (this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex] <= 0)
        {
            WorldMapScreen.bombReady = false;
        }
        if (WorldMapScreen.bombReady)
        {
            this.autoDeploy = true;
            this.autoRun = true;
        }
        else
        {
            // Outside auto mode, tutorialShown is cleared, so only an auto battle can start at
            // double speed.
            WorldMapScreen.tutorialShown = false;
            this.autoDeploy = false;
            this.autoRun = false;
        }
        if (WorldMapScreen.tutorialShown)
            this.updatesPerFrame = 2;
        else
            this.updatesPerFrame = 1;
        this.finishArmed = false;
        wasReset = false;
        this.tapStep = 0;
        if (this.autoDeploy || this.autoRun)
            this.autoUsed = true;
        else
            this.autoUsed = false;
        this.petBattle.setPhase(0);
        this.extraKind = 0;
    }

    // Battle setup without a real stage (stage index -1)
    public void enterTutorial() {
        this.updatesPerFrame = 1;
        this.loadedStage = 0;

        idleTicks = 0;
        actionKind = -1;
        this.phase = -1;
        failed = false;
        accumulated = 0;
        score = 0;
        this.unitManager.reviveQueueCount = 0;

        stageIndex = -1;
        shakeStrength = 0;
        this.shakeY = 0;
        this.shakeX = 0;
        manualMode = false;
        BattleScene2.resumeRequested = false;
        this.battleScene.resuming = false;
        this.gameState.sendGuildAction(5, 1);

        stageEnded = false;
        this.blocked = false;
        spawnTimers[1] = 0;
        spawnTimers[0] = 0;
        this.savedLimit = this.settings.directions[this.settings.heroIndex];
        this.unitSlots[0] = this.settings.bonusTable[this.settings.heroIndex][0];
        this.unitSlots[1] = this.settings.bonusTable[this.settings.heroIndex][1];
        this.battleTurn.start(stageIndex, 0);

        this.projectiles.clear();
        this.projectiles.baseSpeed = 400.0f;
        this.slotCounts[0] = this.battleTurn.baseA;
        this.slotCounts[1] = this.battleTurn.baseB;
        this.slotCounts[2] = this.battleTurn.baseC;
        this.maxValues[0] = this.maxValues[1] = GameView.unitData[this.settings.heroIndex].limits[2];
        this.lastHits = 0;

        this.slotTargets[0] = this.slotTargets[1] = this.slotTargets[2] = -1;
        checkOffset = 0;
        checkSum = 134317298 - checkOffset;
        this.battleScene.reset();
        this.submitted = false;
        this.unitManager.resetBattle();
        this.battleScene.bannerDuration = 150;
        this.petBattle.setPhase(0);

        if (checkOffset > 0) {
            GameView.requestScene(10000);
            this.blocked = true;
        }
    }

    // Loads sprites and sounds for the battle
    public void loadResources(int index)
    {
        this.unitManager.loadSprites();
        this.battleScene.loadResources(index);
        this.petBattle.loadSprites(0);
        loadSounds();
    }

    // Frees sprites and sounds of the battle
    public void releaseResources()
    {
        this.unitManager.releaseSprites();
        this.battleScene.release();
        this.petBattle.releaseSprites();
        Sound.DeleteAllSound();
        GameView.uiManager.painter.flush();
    }

    // Queues the common effect sounds, then drop/skill/die sounds of each present general
    private void loadSounds()
    {
        // Sound ids 0 to 77 belong to the files g00 to g77.
        for (int j = 0; j < 78; j++)
        {
            GameView.queueSoundEvent(String.format("g%02d", j), j);
        }
        // A general that is not present keeps generalTier 0. Each present general gets three ids
        // from 78 on: drop, skill, die. For example, generals 2 and 5 get 78–80 and 81–83, and
        // generalTier holds 78 and 81, their drop ids.
        MathUtil.fillArray(this.unitManager.generalTier, 0);
        int i = 78;
        for (int j = 0; j < GameView.heroCount; j++)
        {
            if (this.unitManager.generalPresent[j])
            {
                GameView.queueSoundEvent(String.format("h_drop_%02d", j), i);
                this.unitManager.generalTier[j] = i;
                i++;
                GameView.queueSoundEvent(String.format("h_skill_%02d", j), i);
                i++;
                GameView.queueSoundEvent(String.format("h_die_%02d", j), i);
                i++;
            }
        }
        // Difficulty 1 or above plays track 3, normal difficulty track 2.
        if (WorldMapScreen.difficulty >= 1)
            this.gameState.setBackgroundMusic(3, true);
        else
            this.gameState.setBackgroundMusic(2, true);
    }

    // Resumes the stage after a continue
    public void continueStage()
    {
        // Clears the ending state so damage, touch lanes and the update loop work again.
        this.phase = -1;
        actionKind = -1;
        this.battleScene.resetForContinue();
        stageEnded = false;
        this.failed = false;
        this.battleScene.timeoutTicks = 180;
        this.battleScene.bannerDuration = 150;
        // Entry 0 of each bar is set back to entry 1, refilling health and progress.
        this.battleScene.hpBar[0] = this.battleScene.hpBar[1];
        this.battleScene.swayOffset = 0.0f;
        this.battleScene.progressBar[0] = this.battleScene.progressBar[1];
        this.unitManager.releaseQueuedUnits();
        for (int j = 0; j < 3; j++)
            this.slotTargets[j] = -1;
        this.battleScene.effectCount = 0;
        this.battleScene.bulletCount = 0;
        this.battleScene.resetDelay = 120;
        this.submitted = false;
        // Runs after submitted is cleared, so if every slot is already empty the result goes out
        // at once.
        this.checkStageCleared();
        wasReset = false;
        this.tapStep = 0;
        this.petBattle.playerUnits[0].turnTicks = 0;
    }

    // Damage to the player's side; starts the defeat sequence when it runs out
    public void takeDamage(float damage)
    {
        // Once an ending has started, further hits are ignored.
        if (actionKind >= 0)
            return;
        this.battleScene.shakeTimer = 20;
        this.battleScene.spawnEffect(2, MathUtil.randomInt(200) + 30, MathUtil.randomInt(60) + 197, 0.0f, 0);
        this.battleScene.timeoutTicks = 120;
        // While bannerDuration is above 0, a hit still shakes the screen and resets timeoutTicks
        // but costs no progress.
        if (this.battleScene.bannerDuration <= 0)
        {
            this.battleScene.progressBar[0] -= CombatMath.scaleDamage(0, 0.0F, damage);
        }
        // Only a value below zero ends the battle. With 10 left and 10 scaled damage the bar
        // reaches 0 and fighting goes on; the next hit starts the defeat.
        if (this.battleScene.progressBar[0] < 0.0f)
        {
            Sound.PlayEffSnd(37);
            this.battleScene.progressBar[0] = 0.0f;
            startEnding(0, 180);
        }
    }

    // Starts the ending sequence: mode 0 is defeat, mode 1 is stage clear
    public void startEnding(int mode, int turns)
    {
        // The first call wins; later calls, including the finish reply's setCounter, return here.
        if (actionKind >= 0)
            return;
        this.actionKind = mode;
        this.actionTimer = turns;
        this.battleScene.popupActive = true;
        if (mode == 0)
        {
            this.battleScene.popupKind = 2;
            // The defeat shake outlasts the countdown by 20 frames, so 180 turns shake for 200.
            this.battleScene.shakeTimer = this.actionTimer + 20;
        }
        else
            this.battleScene.popupKind = 1;
        this.battleScene.popupTimer = 59;
    }

    /**
     * score only grows here and is cleared at entry.
     */
    public void addElapsed(float dt)
    {
        this.score += dt;
    }

    // First-clear analytics and unlocks
    private void reportFirstClear(int levelId)
    {
        // levelId is 0-based and the reported name 1-based, so levelId 29 sends STAGE_30_CLEAR.
        // Cases 14 and 34 each unlock a map feature once, marked in statValues[7] or [8] and saved
        // at once.
        switch (levelId) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 7:
            case 9:
            case 12:
            case 16:
            case 19:
            case 29:
            case 39:
            case 49:
            case 59:
            case 69:
            case 79:
            case 89:
            case 99:
                IgawAdbrix.firstTimeExperience("STAGE_" + (levelId + 1) + "_CLEAR");
                break;
            case 14:
                if (this.settings.statValues[7] == 0)
                {
                    WorldMapScreen.autoScroll = true;
                    this.settings.statValues[7] = 1;
                    GameView.saveGame();
                }
                break;
            case 34:
                if (this.settings.statValues[8] == 0)
                {
                    WorldMapScreen.touchEnabled = true;
                    this.settings.statValues[8] = 1;
                    GameView.saveGame();
                }
                break;
            default:
                break;
        }
    }

    // Spawns reinforcements while the spawn timers run
    private void spawnReinforcements()
    {
        // Each timer counts down one per update and fires when its value is a multiple of 15. A
        // timer of 45 spawns at 45, 30 and 15, three times, and stops at 0.
        for (int j = 0; j < 2; j++)
        {
            if (spawnTimers[j] > 0)
            {
                // At 119 units or more the spawn is skipped, but the timer still counts down.
                if (spawnTimers[j] % 15 == 0 && this.unitManager.unitCount < 119)
                {
                    if (j == 0)
                    {
                        int default_offset = MathUtil.randomInt(3);
                        this.unitManager.spawnUnit(default_offset, false, false, this.settings.rangeTable[this.settings.heroIndex][default_offset], 100, -1, 0);
                    }
                    else
                    {
                        int default_offset = MathUtil.randomInt(3);
                        // Timer 1 spawns nothing while averageDamage is 0 or less.
                        if (this.battleTurn.averageDamage > 0)
                        {
                            this.unitManager.spawnUnit(default_offset, true, false, this.battleTurn.averageDamage, 100, -1, 0);
                            // Extra units raise slotCounts and towerTotal, so the clear waits for
                            // them too.
                            this.slotCounts[default_offset]++;
                            this.battleScene.towerTotal++;
                        }
                    }
                    this.unitManager.placeNewUnit();
                }
                spawnTimers[j]--;
            }
        }
    }

    // Integrity check of the save data
    public boolean verifyData()
    {
        // Below tutorial step 10, no integrity check runs and the data always counts as valid.
        if (this.settings.tutorialStep < 10)
            return true;
        for (int j = 0; j < 3; j++)
        {
            // A negative card slot is empty and is not checked.
            if (this.settings.cardSlots[j] >= 0
                    && !UnitSlot.isEncodedValid(this.settings.actionList.get(this.settings.cardSlots[j])))
            {
                System.err.println("ERROR_WRONG_DATA H= " + this.settings.cardSlots[j]);
                // Each failing check logs, requests scene 10000 and returns false without running
                // the later checks.
                GameView.requestScene(10000);
                return false;
            }
        }
        int i;
        for (i = 0; i < this.settings.effectList.size(); i++)
        {
            if (!UnitData.isChecksumValid(this.settings.effectList.get(i)))
            {
                System.err.println("ERROR_WRONG_DATA r = " + i);
                GameView.requestScene(10000);
                return false;
            }
        }
        if (!BattleSettings.verifyEncoded(this.settings))
        {
            System.err.println("ERROR_WRONG_DATA U = " + i);
            GameView.requestScene(10000);
            return false;
        }
        return true;
    }

    // Submits the result once all slots are empty
    public void checkStageCleared()
    {
        // Returns while any slot still has units left.
        for (int j = 0; j < 3; j++)
            if (this.slotCounts[j] > 0)
                return;
        if (!this.submitted)
        {
            if (this.verifyData())
            {
                // This check applies only from tutorial step 10 on. Below that, verifyData
                // also skips its checks and the result is handled locally through handleTap.
                if (this.settings.tutorialStep >= 10 && checkSum != 134317298 - checkOffset)
                {
                    GameView.requestScene(10000);
                    return;
                }
                if (this.settings.tutorialStep >= 10)
                {
                    NetworkFacade.sendIndex(calcGrade());
                }
                else {
                    MessageDialog.game.handleTap(9, 22, 0);
                }
            }
            // Set even when verifyData fails, so later calls do nothing until continueStage or a
            // new setup clears it.
            this.submitted = true;
        }
    }

    // Star rating
    public int calcGrade()
    {
        // The health goal compares progressBar as a percent of its maximum: 45 of 60 is 75, which
        // meets a goal of 70. Tracing the branches: both goals met give 3, only health gives 2,
        // only hits gives 4, neither gives 1.
        boolean flag = false;
        boolean targetsMet = flag;
        if (this.thresholds[0] <= this.battleScene.progressBar[0] * 100.0f / this.battleScene.progressBar[1])
            targetsMet = true;
        if (this.thresholds[1] <= this.lastHits)
            flag = true;
        int starCount = 3;
        if ((!targetsMet) || (!flag)) {
            starCount = 2;
            if ((!targetsMet) || flag) {
                starCount = 4;
                if (!targetsMet) { if (!flag) {
                    starCount = 1;
                }
                }
            }
        }
        return starCount;
    }

    // Stage clear
    public void onStageClear()
    {
        // resultA and resultB are read before any field below is written.
        int savedReward = this.resultA;
        int levelReward = this.resultB;
        this.phase = 0;
        stageEnded = true;
        this.resultGrade = calcGrade();
        this.level = this.savedLimit;
        this.resultLevel = levelReward;
        this.goldEarned = this.rewardA;
        this.goldTotal = this.settings.gold = levelReward;
        this.unitSlots[3] = this.unitSlots[2] = savedReward;
        Sound.PlayEffSnd(58);
        // This first-clear test reads the stored stars before the update further down, so it sees
        // the value from before this clear.
        if (this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex] == 0)
        {
            // A first clear walks the world map on to the next stage; the first clear of a
            // chapter's tenth stage, on normal difficulty, clears the chapter (its cartoon).
            if ((stageIndex + 1) % 10 != 0)
                GameView.uiManager.battleScene.isMovingForward = true;
            else if (WorldMapScreen.difficulty == 0)
                GameView.uiManager.battleScene.hasChapterClear = true;
            if (WorldMapScreen.difficulty == 0)
            {
                PushSender.pushToSelected(-1, 10, GameView.saveData.keys + "&" + stageIndex, FriendScreen.friends);
                this.reportFirstClear(stageIndex);
            }
        }
        // Only the first reward that applies is taken. When rewardB is used, a rewardC of 0 or
        // more rides along as extraKind 2.
        if (this.rewardA > 0)
        {
            this.rewardValue = this.rewardA;
            this.resultKind = 0;
        }
        else if (this.rewardB >= 0)
        {
            this.resultKind = 1;
            this.rewardValue = this.rewardB;
            if (this.rewardC >= 0)
            {
                this.extraKind = 2;
                this.extraIndex = this.rewardC;
            }
        }
        else if (this.rewardC >= 0)
        {
            this.resultKind = 2;
            this.rewardValue = this.rewardC;
        }
        // Merges the new grade into the stored stars. Stored 1 and grade 4 stores 4; stored 2 and
        // grade 4 keeps 2; stored 4 and grade 2 keeps 4; grade 3 replaces both 2 and 4.
        if (this.resultGrade > this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex])
        {
            if (this.resultGrade == 4 && this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex] < 2)
            {
                this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex] = this.resultGrade;
            }
            else if (this.resultGrade != 4)
            {
                this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex] = this.resultGrade;
            }
        }
        else if (this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex] == 4 && this.resultGrade == 3)
            this.settings.stageStars[WorldMapScreen.difficulty][this.settings.heroIndex][stageIndex] = this.resultGrade;
        // savedLimit holds the value from entry, so a change made during the battle flags the
        // units list for a refresh.
        if (this.settings.directions[this.settings.heroIndex] != this.savedLimit)
            GameView.uiManager.unitsChanged = true;
        if (recordPending)
        {
            CellTriple stageData = this.settings.cellGrid[this.settings.heroIndex][recordSlot];
            if (recordFlag == 0)
            {
                stageData.value++;
                PacketSender.storeFormation(recordSlot, recordIndex, 1, stageData.value, 0);
                StageText.buildObjectiveText(recordSlot, true);
            }
        }
        if (!this.autoUsed)
            PacketSender.storeReserve(1, 4, 1, 0);
        // statValues[3] equal to 1 turns on a 500 ms vibration at the end of a battle.
        if (this.settings.statValues[3] == 1)
            GameView.vibrate(500L);
        // With no shots left, a message shows for language 0 or 1; any other language gets none.
        if (this.settings.rewardPoints <= 0)
        {
            switch (GameView.language)
            {
            case 0:
                MessageDialog.show("\ubcf4\uc720\ud558\uc2e0 BB\ud0c4\uc774 \ubd80\uc871\ud558\uc5ec \ud55c \uac8c\uc784 \ub354 \ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                break;
            case 1:
                MessageDialog.show("Not enough BB shots. Unable to continue the game.", 1);
                break;
            default:
                break;
            }
        }
    }

    // Game over
    public void onGameOver()
    {
        // Stops the update loop and hides units, pets and projectiles from drawing.
        stageEnded = true;
        this.failed = true;
        PacketSender.storeReserve(0, 4, 1, 0);
        if (!this.autoUsed)
        {
            PacketSender.storeReserve(1, 4, 1, 0);
        }
        Sound.PlayEffSnd(59);
        if (this.settings.statValues[3] == 1)
        {
            GameView.vibrate(500L);
        }
    }

    // Restart current stage
    public void restartStage()
    {
        this.enterStage(stageIndex);
    }

    // Main battle tick: drawing, result screens and game updates
    public void tick()
    {
        // While blocked, only the waiting screen is drawn.
        if (this.blocked)
        {
            this.gameState.drawWaiting();
            return;
        }
        // A resume request is taken once and cleared, starting the scene's resume at speed 2.
        if (BattleScene2.resumeRequested)
        {
            this.battleScene.resuming = true;
            this.battleScene.resumeSpeed = 2.0f;
            BattleScene2.resumeRequested = false;
        }
        // endPhase 1 skips all battle drawing; the result and update logic below still run.
        if (this.battleScene.endPhase != 1)
        {
            if (manualMode)
            {
                this.battleScene.drawSettingsMenu();
                this.battleScene.resuming = false;
                GameView.uiManager.painter.drawOverlay();
            }
            else
            {
                this.battleScene.drawBackground();
                // The shake offset moves ground, units, pets and projectiles; it is removed for
                // effects and gauges and applied again for the HUD, and only while phase is below
                // 0.
                if (shakeStrength > 0.0F && this.phase < 0) {
                    this.spriteRenderer.setOffset(shakeX, shakeY);
                }
                this.battleScene.drawGround();
                if (!failed)
                {
                    this.unitManager.draw();
                    this.petBattle.drawUnits();
                    this.projectiles.drawAll();
                }
                if (shakeStrength > 0.0F && this.phase < 0) {
                    this.spriteRenderer.setOffset(0.0F, 0.0F);
                }
                this.battleScene.drawEffects();
                this.battleScene.drawFrontEffects();
                this.battleScene.drawGauges();
                if (shakeStrength > 0.0F && this.phase < 0) {
                    this.spriteRenderer.setOffset(shakeX, shakeY);
                }
                this.battleScene.drawHud();
                if (shakeStrength > 0.0F && this.phase < 0)
                    this.spriteRenderer.setOffset(0.0F, 0.0F);
            }
        }
        // Runs after the first drawn frame, then bossPending is cleared so it records once.
        if (bossPending)
        {
            this.gameState.achievementTracker.record(stageIndex / 5, 2);
            bossPending = false;
        }
        float mapOffset;
        switch (this.phase) {
            case -1:
                this.idleTicks++;
                // Counted per drawn frame, not per game update.
                if (this.idleTicks >= 1200)
                {
                    verifyData();
                    this.idleTicks = 0;
                }
                break;
            case 0:
                if (this.battleScene.endPhase != 1) {
                    // Between actionTimer 30 and 20 the frame fades in with alpha (30 -
                    // actionTimer) × 0.1; at 25 that is 0.5. Below 20 the full colour is used.
                    if (this.actionTimer <= 30 && this.actionTimer >= 20)
                    {
                        float ret = (30 - this.actionTimer) * 0.1F;
                        SpriteRenderer.setColor(ret, ret, ret, ret);
                    }
                    this.spriteRenderer.drawFrame(GameView.commonImage, 24, 0.0F, 0.0F, 200.0F);
                    if (this.actionTimer <= 30 && this.actionTimer >= 20)
                    {
                        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    }
                    if (shakeStrength > 0.0F)
                    {
                        this.spriteRenderer.setOffset(-shakeStrength / 2.0F + MathUtil.randomInt((int) shakeStrength), -shakeStrength / 2.0F + MathUtil.randomInt((int) shakeStrength));
                    }
                    this.battleScene.drawClearPanel();
                }
                this.battleScene.drawClearResult();
                GameView.uiManager.painter.drawOverlay();
                // After the battle ends the update loop no longer runs, so the result panel's
                // shake decays here once per frame.
                if (shakeStrength > 0.0F) {
                    shakeStrength /= 1.3F;
                    if (shakeStrength <= 1.0F)
                        shakeStrength = 0.0F;
                    this.spriteRenderer.setOffset(0.0F, 0.0F);
                }
                // A pending return on the clear panel starts the same stage over.
                if (GameView.pendingReturn)
                {
                    GameView.pendingReturn = false;
                    restartStage();
                }
                break;
            case 1:
                if (this.battleScene.endPhase != 1) {
                    if (this.actionTimer <= 30 && this.actionTimer >= 20)
                    {
                        mapOffset = (30 - this.actionTimer) * 0.1F;
                        SpriteRenderer.setColor(mapOffset, mapOffset, mapOffset, mapOffset);
                    }
                    this.spriteRenderer.drawFrame(GameView.commonImage, 24, 0.0F, 0.0F, 200.0F);
                    if (this.actionTimer <= 30 && this.actionTimer >= 20)
                    {
                        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    }
                    if (shakeStrength > 0.0F)
                    {
                        this.spriteRenderer.setOffset(-shakeStrength / 2.0F + MathUtil.randomInt((int) shakeStrength), -shakeStrength / 2.0F + MathUtil.randomInt((int) shakeStrength));
                    }
                    this.battleScene.drawFailPanel();
                }
                this.battleScene.drawFailResult();
                GameView.uiManager.painter.drawOverlay();
                if (shakeStrength > 0.0F) {
                    shakeStrength /= 1.3F;
                    if (shakeStrength <= 1.0F)
                        shakeStrength = 0.0F;
                    this.spriteRenderer.setOffset(0.0F, 0.0F);
                }
                break;
            default:
                break;
        }
        // In auto mode the bomb step and overlay run every frame unless the settings menu is open.
        if (WorldMapScreen.bombReady && (!manualMode))
        {
            this.battleScene.triggerBomb();
            GameView.uiManager.painter.drawOverlay();
        }
        // Runs every frame, even after the stage has ended.
        this.battleScene.updateEnvironment();
        if (!stageEnded)
        {
            for (int loop_count = 0; loop_count < this.updatesPerFrame; loop_count++)
            {
                // Reset to 1 at the start of every update.
                this.battleTurn.speedScale = 1.0F;
                this.battleScene.updateFrame();
                this.projectiles.updateAll();
                this.unitManager.update();
                this.petBattle.updateUnits(false);
                if (this.settings.tutorialStep < 10)
                    GameView.uiManager.painter.drawOverlay();

                // Screen shake
                if (shakeStrength > 0.0F)
                {
                    shakeX = -shakeStrength / 2.0F + MathUtil.randomInt((int) shakeStrength);
                    shakeY = -shakeStrength / 2.0F + MathUtil.randomInt((int) shakeStrength);
                    shakeStrength /= 1.3F;
                    if (shakeStrength <= 1.0F)
                    {
                        shakeY = 0.0F;
                        shakeX = 0.0F;
                        shakeStrength = 0.0F;
                    }
                }

                // Ending sequence countdown
                if (actionKind >= 0)
                {
                    // For a defeat from 180, updates 179 down to 71 spawn hit effects, phase
                    // switches to 1 at 30, and onGameOver runs at 0. For a clear, phase switches
                    // to 0 at 30 and onStageClear runs at 0.
                    actionTimer--;
                    if (actionKind == 1) {
                        if (actionTimer == 30) phase = 0;
                        if (actionTimer <= 0) onStageClear();
                    }
                    if (actionTimer > 0 && actionKind == 0) {
                        if (actionTimer > 70)
                            battleScene.spawnEffect(2, MathUtil.randomInt(200) + 30, MathUtil.randomInt(60) + 197 + battleScene.swayOffset, 0.0f, 0);
                        if (actionTimer == 30)
                            phase = 1;
                        battleScene.swayOffset += 2.5f;
                        // The return leaves tick, skipping the remaining update passes of this
                        // frame along with spawning and the turn check.
                        return;
                    }
                    if (actionTimer <= 0 && actionKind == 0) {
                        onGameOver();
                    }
                    return;
                }
                // Spawning and the turn check run only while no ending is in progress.
                spawnReinforcements();
                this.battleTurn.isFinished();
            }
        }
    }

    // Handles UI button commands
    public void onCommand(int command)
    {
        // Dispatches button commands; some send network requests, others change the HUD, speed or
        // volume.
        boolean flag = false;
        switch (command) {
            case 3:
                Sound.PlayEffSnd(0);
                // A continue is requested only while gems reach PriceTables.maxItems; otherwise a
                // message shows for language 0 or 1.
                if (settings.gems >= PriceTables.maxItems) {
                    NetworkFacade.requestGemContinue(stageIndex);
                } else {
                    switch (GameView.language)
                    {
                    case 0:
                        MessageDialog.show("\ubcf4\uc11d\uc774 \ubd80\uc871\ud569\ub2c8\ub2e4.", 1);
                        return;
                    case 1:
                        MessageDialog.show("Not enough Gems.", 1);
                        return;
                    default:
                        return;
                    }
                }
                return;
            case 4:
                Sound.PlayEffSnd(0);
                // A retry needs valid data, room in the inventory and at least one shot; with no
                // shots left nothing happens.
                if (this.verifyData()) {
                    if (!GameView.uiManager.isInventoryFull(WorldMapScreen.difficulty, 0))
                    {
                        if (this.settings.rewardPoints > 0)
                        {
                            NetworkFacade.requestAction42(stageIndex);
                        }
                    } else
                    {
                        switch (GameView.language)
                        {
                        case 0:
                            MessageDialog.show("\uc778\ubca4\ud1a0\ub9ac\uac00 \uac00\ub4dd \ucc3c\uc2b5\ub2c8\ub2e4. \uac8c\uc784\uc744 \uc2dc\uc791\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                            return;
                        case 1:
                            MessageDialog.show("Your inventory is full. You cannot start the game.", 1);
                            return;
                        default:
                            return;
                        }
                    }
                }
                return;
            case 5:
                Sound.PlayEffSnd(0);
                this.battleScene.applyReward();
                return;
            case 6:
                // Turns auto mode off and returns to normal speed; without auto mode the command
                // does nothing.
                if (WorldMapScreen.bombReady) {
                    WorldMapScreen.bombReady = false;
                    WorldMapScreen.tutorialShown = false;
                    this.updatesPerFrame = 1;
                    switch (GameView.language)
                    {
                    case 0:
                        MessageDialog.show("\ucca0\uc655\ub9e4\ud06c\ub85c1.0\uc774 \uaebc\uc84c\uc2b5\ub2c8\ub2e4.", 0);
                        return;
                    case 1:
                        MessageDialog.show("Cheolwang Macro 1.0 is off", 0);
                        return;
                    default:
                        return;
                    }
                }
                return;
            case 9:
                if (WorldMapScreen.bombReady)
                    this.battleScene.endPhase = 0;
                return;
            // Command 181 applies the volume and then leaves the battle exactly as commands 1 and
            // 2 do.
            case 181:
                Sound.SetVolume(this.settings.statValues[1], this.settings.statValues[2]);
                // falls through
            case 1:
            case 2:
                this.blocked = true;
                this.releaseResources();
                this.gameState.sendGuildAction(5, 1);
                MessageDialog.game.showScreen(100);
                return;
            case 7:
                // Command 7 slides the HUD down by 125 and command 8 brings it back to 0.
                this.battleScene.hudOffsetY = 125.0F;
                return;
            case 8:
                this.battleScene.hudOffsetY = 0.0F;
                return;
            case 19:
                if (!WorldMapScreen.tutorialShown)
                    flag = true;
                WorldMapScreen.tutorialShown = flag;
                // Toggles between the two speeds: (1 % 2) + 1 is 2 and (2 % 2) + 1 is 1.
                this.updatesPerFrame = this.updatesPerFrame % 2 + 1;
                return;
            case 440:
                MessageDialog.game.sendGuildAction(5, 2);
                return;
            case 182:
                Sound.SetVolume(this.settings.statValues[1], this.settings.statValues[2]);
                Sound.PlayEffSnd(0);
                // Closes the settings menu and lets the update loop run again.
                manualMode = false;
                stageEnded = false;
                this.gameState.sendGuildAction(5, 1);
                return;
            default:
                return;
        }
    }

    // Touch input
    public void onTouch(TouchEvent touch)
    {
        // Below tutorial step 5, all touch input is ignored.
        if (this.settings.tutorialStep < 5)
            return;
        // While blocked, a held touch lane is dropped and input goes no further.
        if (this.blocked) {
            this.battleScene.touchIndex = -1;
            return;
        }
        // The first press shows a message, and the second sets endPhase 2. finishArmed flips on
        // every press, so a third press warns again.
        if (this.battleScene.endPhase == 1 && touch.state == 0) {
            if (!this.finishArmed)
            {
                switch (GameView.language)
                {
                case 0:
                    MessageDialog.show("\ud55c\ubc88\ub354 \ud130\uce58\ud558\uba74 \ucca0\uc655\ud074\ub9ac\ub108\uac00 \uc885\ub8cc\ub429\ub2c8\ub2e4.", 0);
                    break;
                case 1:
                    MessageDialog.show("Touch one more time to finish Cheolwang Cleaner.", 0);
                    break;
                default:
                    break;
                }
            } else
            {
                this.battleScene.endPhase = 2;
            }
            this.finishArmed = !this.finishArmed;
            return;
        }
        if (manualMode)
        {
            // On a press in the settings menu, each drawButton call gets the touch together with
            // the command id of its button.
            if (touch.state == 0)
            {
                // The guild button, command 440, exists only for a player with a guild.
                if (GameView.loginState.guildId > 0L)
                {
                    GameView.uiManager.painter.drawButton(GameView.commonImage, 61, 433.0F, 67.0F, 440, touch);
                }
                GameView.uiManager.painter.drawButton(this.battleScene.defaultSprites, 64, 795.0F, 603.0F, 181, touch);
                GameView.uiManager.painter.drawButton(this.battleScene.interfaceSprites, 36, 989.0F, 603.0F, 182, touch);
                // Each knob's hit box is the frame-27 size plus 10, shifted right by its slider
                // offset.
                if (MathUtil.inRect(930F + this.battleScene.sliderOffsets[0], 329F, GameView.commonImage.frames[27].width + 10, GameView.commonImage.frames[27].height + 10, touch.posX, touch.posY))
                {
                    this.battleScene.sliderDragging[0] = true;
                }
                else if (MathUtil.inRect(930F + this.battleScene.sliderOffsets[1], 379F, GameView.commonImage.frames[27].width + 10, GameView.commonImage.frames[27].height + 10, touch.posX, touch.posY))
                {
                    this.battleScene.sliderDragging[1] = true;
                }
                // Two buttons for commands 1101 and 1100, then three for 1133 to 1135.
                for (int c = 0; c < 2; c++)
                    GameView.uiManager.painter.drawButton(GameView.commonImage, 27, 930 + c * 124, 429F, 1101 - c, touch);
                for (int c = 0; c < 3; c++)
                    GameView.uiManager.painter.drawButton(GameView.commonImage, 29, 930 + c * 73, 479F, 1133 + c, touch);
                return;
            } else
            {
                for (int c = 0; c < 2; c++)
                {
                    if (this.battleScene.sliderDragging[c])
                    {
                        // The old percent, kept to tell whether this move changed it.
                        int sliderData = (int)(100F * this.battleScene.sliderOffsets[c] / this.battleScene.sliderRange);
                        this.battleScene.sliderOffsets[c] += touch.posX - touch.velX;
                        if (this.battleScene.sliderOffsets[c] < 0.0F)
                            this.battleScene.sliderOffsets[c] = 0.0F;
                        else
                        if (this.battleScene.sliderOffsets[c] > this.battleScene.sliderRange)
                            this.battleScene.sliderOffsets[c] = this.battleScene.sliderRange;
                        // The offset becomes a whole percent of sliderRange: 150 of 200 gives 75.
                        // Slider 0 writes statValues[1] and slider 1 writes statValues[2].
                        GameView.saveData.statValues[c + 1] = (int)(100F * this.battleScene.sliderOffsets[c] / this.battleScene.sliderRange);
                        // Volume is set and the save written only when the percent actually
                        // changed.
                        if (GameView.saveData.statValues[c + 1] != sliderData)
                        {
                            Sound.SetVolume(GameView.saveData.statValues[1], GameView.saveData.statValues[2]);
                            GameView.saveGame();
                        }
                    }
                }
                // Releasing the touch stops both sliders.
                if (touch.finished)
                {
                    boolean[] aflag = this.battleScene.sliderDragging;
                    aflag[1] = this.battleScene.sliderDragging[0] = false;
                }
            }
        }
        else     if (touch.state == 0 && WorldMapScreen.bombReady)
        {
            // With the HUD slid down (hudOffsetY above 0), a press hits only the two buttons for
            // command 8.
            if (this.battleScene.hudOffsetY > 0.0F)
            {
                GameView.uiManager.painter.drawButton(this.battleScene.interfaceSprites, 10, 4F, 683F, 8, touch);
                GameView.uiManager.painter.drawButton(this.battleScene.interfaceSprites, 79, 290F, 683F, 8, touch);
            } else
            {
                GameView.uiManager.painter.drawButton(this.battleScene.interfaceSprites, 11, 167F, 622F + this.battleScene.hudOffsetY, 6, touch);
                GameView.uiManager.painter.drawButton(this.battleScene.interfaceSprites, 12, 240F, 564F + this.battleScene.hudOffsetY, 7, touch);
                // The speed buttons, commands 9 and 19, appear only while endPhase is -1.
                if (this.battleScene.endPhase == -1)
                {
                    GameView.uiManager.painter.drawButton(this.battleScene.interfaceSprites, 80, 310F, 659F + this.battleScene.hudOffsetY, 9, touch);
                    GameView.uiManager.painter.drawButton(this.battleScene.interfaceSprites, 80, 589F, 601F + this.battleScene.hudOffsetY, 19, touch);
                }
            }
        }
        // On a result panel, a press goes to the clear handler (phase 0) or the defeat handler
        // (phase 1), and the touch lane is always dropped.
        if (this.phase >= 0)
        {
            if (touch.state == 0)
            {
                if (this.phase == 0)
                {
                    this.battleScene.handleTouchEvent(touch);
                } else
                if (this.phase == 1)
                {
                    this.battleScene.handleRelease(touch);
                }
            }
            this.battleScene.touchIndex = -1;
            return;
        }
        // A painter button already selected takes this touch.
        if (GameView.uiManager.painter.selectedId >= 0)
        {
            return;
        }
        if (touch.state == 0)
        {
            if (manualMode)
            {
                return;
            }
            // A press the HUD does not handle takes a touch lane, but only when no lane is held,
            // auto run is off and no ending has started.
            if (!this.battleScene.handleTouch(touch.posX, touch.posY))
            {
                if (this.battleScene.touchIndex < 0 && !this.autoRun)
                {
                    if (this.actionKind < 0)
                    {
                        this.battleScene.touchIndex = touch.layer;
                    }
                }
            }
        } else
        if (touch.finished && touch.layer == this.battleScene.touchIndex)
        {
            // Releasing the held lane's touch frees it.
            this.battleScene.touchIndex = -1;
        }
    }


    // ==== names the battle HUD, unit manager, projectiles and pets use for the parts above ====
    public GameView battle;
    public GameView menu;
    public GameView modes;
    public BattleSettings player;
    public SpriteRenderer renderer;
    public TextRenderer textRenderer;
    public UnitManager units;
    public UnitManager enemies;
    public UnitManager field;
    public BattleScene2 battleScene2;
    public BattleScene2 effects;
    public int[] towerHp;
    public int[] goals;
    public int[] skillCooldown;
    public int[] focusIndex;
    public int[] deathBonus;
    public int[] comboCounters;
    public int[] counters;
    public BattleScene2 effectLayer;
    public BattleScene2 effectManager;
    public BattleScene2 effectDrawer;
    public BattleScene2 scene;
    public BattleScene2 scene2;
    public BattleScene2 raidScene;
    public BattleScene2 battleField;
    public ProjectileManager projectileManager;
    public ProjectileManager sceneEffects;
    public BattleTurn turn;
    public UnitManager unitRenderer;
    public UnitManager unitAssets;
    public BattleScene2 statusLayer, battleHolder;

    // Result panel values that the HUD shows after a clear: gold earned this battle and in total,
    // and the rank experience {current, needed, gained, gained as shown} (unitSlots).
    public int goldEarned;
    public int goldTotal;
    public int[] exp;
    // Frames of the level-up arrow on the result panel.
    public int levelArrowTimer;
    public static int bonusGold;
    public static int bonusGoldCheck;
    public static boolean showStageInfo;
    public static boolean showLevelUpArrow;
    public static boolean inputLocked;

    /** A unit reached the player's side: the damage it carries is taken from the base. */
    public void updateCountdown(float damage)
    {
        // Nothing is taken once an ending has started or while the banner runs.
        takeDamage(damage);
    }

    /** Called after a unit is removed; the stage clears once every slot count is used up. */
    public void tryFinishStage()
    {
        checkStageCleared();
    }

    /** Another game can be started only while the player still has shots left. */
    public boolean canRetry()
    {
        // Reads the same rewardPoints that onStageClear checks before its no-shots message.
        return this.player.rewardPoints > 0;
    }

    // ==== the stage battle as the menus, the tutorial, the story panel and the network replies
    // reach it ====
    /** The HUD (the story panel lets go of a held touch through it). */
    public BattleScene2 hud, hudPanel;
    /** The stage's two clear goals from the start reply: health percent and hits (thresholds). */
    public int[] positions;
    /** The tutorial turns the battle controls on and off through this name. */
    public Screen controls;
    public boolean tutorialDone, tutorialSkipped;
    /** The upgrade reply clears the picked target. */
    public int targetIndex = -1;
    /** The stage data changed (start reply); a retry was asked for; the clear time sent. */
    public static boolean stageChanged;
    public static int pendingRetry;
    public static int timeLimit;

    public void setEnabled(boolean enabled) {
        // inputLocked is static, so the lock holds for every Screen.
        inputLocked = !enabled;
    }

    /** The finish reply starts the clear (mode 1) or defeat (mode 0) sequence. */
    public void setCounter(int mode, int turns) {
        // Ignored when an ending is already running.
        startEnding(mode, turns);
    }

    /** Leaves the battle as the exit button does; the caller picks the screen that follows. */
    public void endBattle() {
        // Does what commands 1 and 2 do except showScreen(100).
        this.blocked = true;
        this.releaseResources();
        this.gameState.sendGuildAction(5, 1);
    }

    public void end() {
        endBattle();
    }

    /**
     * A button press that the menu frame hands on: the battle takes it once, from the same frame's
     * buttonListener (GameView.handleButton, battleButton).
     */
    public void handleButton(int id) {
    }

    /** The world map starts the stage only once the checked save values hold (verifyData). */
    public boolean canEnter() {
        // A failing check also requests scene 10000 inside verifyData.
        return verifyData();
    }
}
