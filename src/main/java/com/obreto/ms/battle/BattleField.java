/*
 * Runs one raid battle. start() resets the static stage values and per-battle counters from the
 * login state and save data, packs the occupied deck slots into slots, and seeds four starting
 * units. resume() and pause() load and free the sprites, unit resources and sound keys around the
 * battle. Each update() call draws a frame, steps the simulation one or two times, and runs the
 * wave, slot-deploy and delayed-spawn timers while phase is below 2. When the battle is cleared or
 * failed, update() sends the result once. A battleOver flag set by a button makes the next update
 * leave the screen.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.kr.battle.PetBattle;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.data.BattleUnitPool;
import com.obreto.ms.kr.data.GameTableData;
import com.obreto.ms.kr.data.RaidScreen;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;

public class BattleField {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_CLEAR = 2;
    public static final int STATE_FAILED = 3;
    public static final int MAX_SLOTS = 8;
    public static final int LANE_COUNT = 4;
    public static final int ROUND_LIMIT = 34;
    /**
     * Shared with other classes; update compares it with the STATE_ constants, sets it to 2 once
     * the result is decided, and onTouch only acts in phases 1 and 3.
     */
    public static int phase;
    /**
     * Set by button 567; the next update() releases resources, shows screen 9 and sets exited.
     */
    public static boolean battleOver = false;
    public static boolean resultPending = false;
    /**
     * update() shows a network notice once 30000 ms pass without a refresh, then resets it itself,
     * so the notice repeats every 30 s while nothing else refreshes it.
     */
    public static long lastSyncTime;
    public GameView gameContext;
    public SpriteRenderer screen;
    public TextRenderer battleData;
    public RaidScreen renderer;
    public BattleUnitPool unitPool;
    public ProjectileManager hud;
    public PetBattle ui;
    public UnitSlot[] slots;
    /**
     * Index into slots of the next unit to deploy; it and spawnedCount advance together and both
     * restart at 0, so spawnNextUnit deploys at most four slots.
     */
    public int spawnIndex;
    public int spawnedCount;
    private int waveTimer;
    private int spawnCountdown;
    public int activeSlotCount;
    private int bonusWaves;
    private int spawnDelay;
    /**
     * Holds Net_Encode of netKey as taken in start(); update() re-encodes netKey and only sends
     * the result when the two still match.
     */
    public int netHash;
    public float netKey;
    public boolean started;
    public static int stageIndex;
    public static int stageLevel;
    public static int stageGroup;
    public static float stageScale;
    public static float hpBase;
    public int[] skillIds;
    public int[] skillLevels;
    public float unitHp;
    public float shakeStrength;
    public float shakeOffsetX;
    public float shakeOffsetY;
    boolean resultSent;
    boolean exited;
    /**
     * Tick counter: updateDelayedSpawns spawns a unit whenever it is a multiple of 15, so each 45
     * added yields three units.
     */
    int pendingSpawns;
    /**
     * Update calls left before the next sendPause; 600 for the first one, then 900.
     */
    int syncCountdown = 0;

    public BattleField(GameView context) {
        this.started = false;
        this.gameContext = context;
        this.screen = GameView.renderer;
        this.battleData = context.sceneDrawer;
        this.renderer = new RaidScreen(this);
        this.unitPool = new BattleUnitPool(this);
        // All four names refer to the one pool object, so a change through any of them is seen by
        // all.
        this.summons = this.unitController = this.unitManager = this.unitList = this.unitPool;
        this.hud = context.battleScene.projectileManager;
        this.ui = context.battleScene.petBattle;
        // Slot objects are built once here; start() resets and refills them rather than allocating
        // new ones.
        this.slots = new UnitSlot[MAX_SLOTS];
        for (int i = 0; i < MAX_SLOTS; i++) {
            this.slots[i] = new UnitSlot();
        }
        // Three equipped skills, matching the three-step loops in start() and validateData().
        this.skillIds = new int[3];
        this.skillLevels = new int[3];
    }

    public void start() {
        phase = STATE_IDLE;
        stageLevel = GameView.loginState.raidLevel;
        stageGroup = GameView.loginState.tier;
        // Gives each tier a block of five indices, e.g. tier 2, raid level 3 → 13, which then
        // indexes evolveCosts and upgradeCosts.
        stageIndex = stageGroup * 5 + stageLevel;
        stageScale = GameTableData.evolveCosts[stageIndex];
        unitPool.upgradeCost = GameTableData.upgradeCosts[stageIndex];
        hpBase = GameView.loginState.raidProgress;
        unitHp = hpBase;
        waveTimer = 60;
        bonusWaves = 0;
        activeSlotCount = 0;
        spawnCountdown = 45;
        netKey = 0.0f;
        // With netKey at 0 the hash matches until netKey changes, and the check in update()
        // compares against this value.
        netHash = NativeUtils.Net_Encode((int) netKey);
        resultSent = false;
        exited = false;
        battleOver = false;
        resultPending = false;
        pendingSpawns = 0;
        // deckSlots is read as [i % 4][i / 4], so i 0..3 walks column 0 and i 4..7 column 1 (i = 5
        // → deckSlots[1][1]). Entries of at least 0 index ownedUnits and are packed to the front
        // of slots, and count keeps the deck position i. Slots past activeSlotCount stay reset.
        for (int i = 0; i < MAX_SLOTS; i++) {
            slots[i].reset();
            if (GameView.saveData.deckSlots[i % 4][i / 4] >= 0) {
                UnitSlot.copyFrom(slots[activeSlotCount],
                    GameView.saveData.ownedUnits.get(GameView.saveData.deckSlots[i % 4][i / 4]));
                slots[activeSlotCount].count = i;
                // Encoded after the copy and the count write; validateData rechecks the first
                // activeSlotCount slots with isEncodedValid.
                UnitSlot.encodeState(slots[activeSlotCount]);
                activeSlotCount++;
            }
        }
        syncCountdown = 600;
        lastSyncTime = GameView.nowMillis;
        this.hud.clear();
        this.spawnIndex = 0;
        this.shakeStrength = 0.0f;
        this.shakeOffsetY = 0.0f;
        this.shakeOffsetX = 0.0f;
        this.spawnedCount = 0;
        // The skill levels are captured now so validateData can fail if skillLevelOf later returns
        // a different level.
        for (int i2 = 0; i2 < 3; i2++) {
            this.skillIds[i2] = GameView.saveData.equippedSkills[i2];
            this.skillLevels[i2] = ByteReader.skillLevelOf(this.skillIds[i2]);
        }
        // Both combo counters restart at zero; updateDelayedSpawns counts them down and spawns
        // from them.
        int[] comboCounters = this.gameContext.battleScene.comboCounters;
        this.gameContext.battleScene.comboCounters[1] = 0;
        comboCounters[0] = 0;
        this.unitPool.reset();
        this.renderer.reset();
        this.ui.setPhase(2);
        // Seeds four units. A roll of 1 becomes type 3 and a roll of 2 becomes type 5, while other
        // rolls pass through. The fifth argument places them at -10, -20, -30 and -40.
        for (int i3 = 0; i3 < 4; i3++) {
            int nextInt = ByteReader.randomRange(3);
            switch (nextInt) {
                case 1:
                    nextInt = 3;
                    break;
                case 2:
                    nextInt = 5;
                    break;
            }
            this.unitPool.spawnUnit(nextInt, true, false, GameTableData.unlockCosts[stageGroup], (i3 + 1) * -10,
                    ByteReader.randomRange(3), 0);
        }
        // The result is not used here; on a failed check validateData has already requested scene
        // 10000.
        validateData();
        PacketSender.storeReserve(1, 7, 1, 0);
        PacketSender.storeReserve(2, 4, 1, 0);
    }

    public void resume() {
        this.renderer.loadAssets();
        this.unitPool.loadResources();
        this.ui.loadSprites(2);
        registerSpriteKeys();
    }

    public void pause() {
        this.renderer.releaseAssets();
        this.unitPool.releaseResources();
        this.ui.releaseSprites();
    }

    /**
     * Registers 34 "rNN" keys at ids 0..33, then three keys per enabled hero at the next free ids.
     * With heroes 0 and 2 enabled, hero 0 gets 34, 35 and 36 and hero 2 gets 37, 38 and 39.
     * dropSpriteIds keeps each drop id, and disabled heroes keep the 0 from fillArray.
     */
    private void registerSpriteKeys() {
        int i = 34;
        for (int i2 = 0; i2 < 34; i2++) {
            GameView.queueSoundEvent(String.format("r%02d", i2), i2);
        }
        ByteReader.fillArray(this.unitPool.dropSpriteIds, 0);
        for (int i3 = 0; i3 < GameView.heroCount; i3++) {
            if (this.unitPool.enabled[i3]) {
                GameView.queueSoundEvent(String.format("h_drop_%02d", i3), i);
                this.unitPool.dropSpriteIds[i3] = i;
                int i4 = i + 1;
                GameView.queueSoundEvent(String.format("h_skill_%02d", i3), i4);
                i = i4 + 1;
                GameView.queueSoundEvent(String.format("h_die_%02d", i3), i);
                i++;
            }
        }
        MessageDialog.game.setBackgroundMusic(6, true);
    }

    // 0 = still running, 1 = cleared, 2 = failed
    private int computeBattleState() {
        // Cleared needs every active slot deployed and every pool unit below unitCount active;
        // hpBase at or below zero is checked first in the return order and wins as failed.
        boolean z = false;
        if (this.spawnIndex >= this.activeSlotCount) {
            z = true;
            for (int i = 0; i < this.unitPool.unitCount; i++) {
                if (!this.unitPool.unitSlots[i].active) {
                    z = false;
                }
            }
        }
        if (hpBase <= 0.0f) {
            return 2;
        }
        return !z ? 0 : 1;
    }

    public void update() {
        // After leaving, only the loading screen is drawn and nothing else runs.
        if (this.exited) {
            this.gameContext.drawLoading();
            return;
        }
        this.screen.setColor(0.0f, 0.0f, 0.0f, 255.0f);
        this.screen.fillRect(0.0f, 0.0f, Screen.designWidth, Screen.designHeight);
        // The shake offset applies only to the world and HUD layers and is undone after the phase
        // switch, so the popup below stays still.
        if (this.shakeStrength > 0.0f) {
            this.screen.setTranslate(this.shakeOffsetX, this.shakeOffsetY);
        }
        this.renderer.drawBackground();
        this.unitPool.drawUnits();
        this.unitPool.drawShadows();
        this.unitPool.drawUnitLabels();
        this.unitPool.drawHealthBars();
        this.unitPool.drawOverlays();
        this.ui.drawUnits();
        this.gameContext.battleScene.projectileManager.drawAll();
        this.gameContext.battleScene.effectManager.drawAll();
        this.renderer.drawHud();
        // Phase 3 draws the result and then falls through to render the dialogs as phase 1 does;
        // phase 2 draws neither.
        switch (phase) {
            case STATE_IDLE /*0*/:
                this.renderer.drawStartEffect();
                break;
            case STATE_FAILED /*3*/:
                this.renderer.drawResult();
                this.renderer.updatePhase();
            case STATE_ACTIVE /*1*/:
                GameView.uiManager.dialogs.render();
                break;
        }
        if (this.shakeStrength > 0.0f) {
            this.screen.setTranslate(0.0f, 0.0f);
        }
        if (phase != 3) {
            // RaidScreen.hudOffset is toggled between 0 and 1 by button 602, so the simulation
            // steps once or twice per frame. Waves and spawns only advance before phase 2.
            for (int i = 0; i < RaidScreen.hudOffset + 1; i++) {
                this.unitPool.updateAll();
                this.ui.updateUnits(false);
                this.gameContext.battleScene.projectileManager.updateAll();
                this.gameContext.battleScene.effectManager.updateAll();
                this.renderer.update();
                if (phase < 2) {
                    updateWaves();
                    spawnNextUnit();
                    updateDelayedSpawns();
                }
            }
        }
        if (this.gameContext.popup.mode != -1) {
            this.gameContext.popup.draw();
            this.gameContext.popup.update();
            GameView.uiManager.dialogs.render();
        }
        // Each offset is about -s/2 plus a roll below s, and the strength then divides by 1.3. A
        // strength of 10 reaches 1 or less after 9 frames, when everything snaps to zero.
        if (this.shakeStrength > 0.0f) {
            this.shakeOffsetX = (-this.shakeStrength) / 2.0f
                    + ((float) ByteReader.randomRange((int) this.shakeStrength));
            this.shakeOffsetY = (-this.shakeStrength) / 2.0f
                    + ((float) ByteReader.randomRange((int) this.shakeStrength));
            this.shakeStrength /= 1.3f;
            if (this.shakeStrength <= 1.0f) {
                this.shakeOffsetY = 0.0f;
                this.shakeOffsetX = 0.0f;
                this.shakeStrength = 0.0f;
            }
        }
        // Packs the three triggered flags into decimal digits, e.g. true, false, true → 101. The
        // packet goes out only if validation passes and the hash matches, and scene 10000 is
        // requested on a hash mismatch. phase and resultSent are set in every case, so this block
        // runs once.
        if (!this.resultSent && computeBattleState() > 0) {
            int encodeCount = (this.renderer.triggered[0] ? 1 : 0)
                    + (this.renderer.triggered[1] ? 10 : 0)
                    + (this.renderer.triggered[2] ? 100 : 0);
            if (validateData()) {
                if (this.netHash != NativeUtils.Net_Encode((int) this.netKey)) {
                    GameView.requestScene(10000);
                } else {
                    NetworkFacade.sendNumPair((int) this.netKey, encodeCount);
                }
            }
            Sound.PlayEffSnd(2);
            phase = 2;
            this.resultSent = true;
        }
        this.syncCountdown--;
        if (this.syncCountdown <= 0) {
            this.syncCountdown = 900;
            PacketSender.sendPause();
        }
        // Only languages 0 and 1 show a notice, but the timestamp resets for every language.
        if (lastSyncTime + 30000L <= GameView.nowMillis) {
            switch (GameView.language) {
                case 0:
                    MessageDialog.show(
                        "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \uc6d0\ud560\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uacf5\uaca9 \uacb0\uacfc\uac00 \ubc18\uc601\ub418\uc9c0 \uc54a\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
                        1);
                    break;
                case 1:
                    MessageDialog.show(
                        "Network connection lost. Battle result might not be applied.", 1);
                    break;
                default:
                    break;
            }
            lastSyncTime = GameView.nowMillis;
        }
        // exited is set here, so later update calls stop at the loading-screen return.
        if (battleOver) {
            pause();
            this.gameContext.popup.dismiss(-1);
            this.gameContext.showScreen(9);
            this.exited = true;
            PacketSender.sendIndex(0);
        }
    }

    // Verifies the tamper checks on the saved and in-battle data
    public boolean validateData() {
        // Checks run in order and the first failure logs, requests scene 10000 and returns false,
        // skipping the rest. The 4 × 2 deck scan covers the same eight positions start() packs.
        for (int i = 0; i < 4; i++) {
            for (int i2 = 0; i2 < 2; i2++) {
                if (GameView.saveData.deckSlots[i][i2] >= 0) {
                    if (!UnitSlot.isEncodedValid(GameView.saveData.ownedUnits.get(GameView.saveData.deckSlots[i][i2]))) {
                        System.err.println("ERROR_WRONG_DATA rh= " + GameView.saveData.deckSlots[i][i2]);
                        GameView.requestScene(10000);
                        return false;
                    }
                }
            }
        }
        for (int i3 = 0; i3 < this.activeSlotCount; i3++) {
            if (!UnitSlot.isEncodedValid(this.slots[i3])) {
                System.err.println("ERROR_WRONG_DATA arh= " + i3);
                GameView.requestScene(10000);
                return false;
            }
        }
        for (int i4 = 0; i4 < GameView.saveData.unitDataList.size(); i4++) {
            if (!UnitData.isChecksumValid(GameView.saveData.unitDataList.get(i4))) {
                System.err.println("ERROR_WRONG_DATA rr = " + i4);
                GameView.requestScene(10000);
                return false;
            }
        }
        if (!BattleSettings.verifyEncoded(GameView.saveData)) {
            System.err.println("ERROR_WRONG_DATA rU = " + GameView.saveData.unitDataList.size());
            GameView.requestScene(10000);
            return false;
        }
        // Fails if any equipped skill's level now differs from the one captured in start().
        for (int i5 = 0; i5 < 3; i5++) {
            if (this.skillLevels[i5] != ByteReader.skillLevelOf(this.skillIds[i5])) {
                System.err.println("ERROR_WRONG_DATA skil = " + i5);
                GameView.requestScene(10000);
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing while phaseState is 10 or 2 or once waveCount reaches 6. While bonus units
     * remain, spawnDelay counts down, and each time it expires one remapped random unit spawns at
     * -1 with a new delay of 30 plus randomRange(30). waveTimer only runs when no bonus units
     * remain; on expiry it queues 6 - waveCount units (waveCount 4 → 2) and rearms at 420 plus
     * randomRange(200).
     */
    private void updateWaves() {
        if (this.unitPool.phaseState != 10) {
            if (this.unitPool.phaseState != 2) {
                if (this.unitPool.waveCount < 6) {
                    if (this.bonusWaves > 0) {
                        int i;
                        this.spawnDelay--;
                        if (this.spawnDelay <= 0) {
                            i = ByteReader.randomRange(3);
                            switch (i) {
                                case 1:
                                    i = 3;
                                    break;
                                case 2:
                                    i = 5;
                                    break;
                                default:
                                    break;
                            }
                            this.unitPool.spawnUnit(i, true, false, GameTableData.unlockCosts[stageGroup], -1,
                                    ByteReader.randomRange(3), 0);
                            this.spawnDelay = ByteReader.randomRange(30) + 30;
                            this.bonusWaves--;
                            return;
                        }
                        return;
                    }
                    this.waveTimer--;
                    if (this.waveTimer <= 0) {
                        this.bonusWaves = 6 - this.unitPool.waveCount;
                        this.spawnDelay = ByteReader.randomRange(30) + 30;
                        this.waveTimer = ByteReader.randomRange(200) + 420;
                    }
                }
            }
        }
    }

    /**
     * An open popup takes every touch. In phase 1 the hit test runs and button 602 toggles speed,
     * with its frame hudOffset + 82 following the current setting. In phase 3 only a press (state
     * 0) reaches button 567, and only before the battle is over.
     */
    public void onTouch(TouchEvent touch) {
        if (!this.exited) {
            if (this.gameContext.popup.mode != -1) {
                this.gameContext.popup.onTouch(touch);
            } else if (phase == 1) {
                this.renderer.hitTest(touch.posX, touch.posY);
                GameView.uiManager.dialogs.pressButton(this.renderer.raidData.defaultSprites,
                        RaidScreen.hudOffset + 82, 1109.0f, 13.0f, 602, touch);
            } else if (phase == 3 && !battleOver && touch.state == 0) {
                // Panel origin centred on the design screen
                float originX = (1200 - this.renderer.raidSprites.frames[3].width) / 2;
                float originY = 358 - this.renderer.raidSprites.frames[3].height / 2;
                GameView.uiManager.dialogs.pressButton(this.renderer.raidData.defaultSprites, 68, originX + 339.0f,
                        originY + 216.0f, 567, touch);
            }
        }
    }

    /**
     * The first deploy comes after 45 calls and each later one after 30. At 21 remaining the slide
     * animation starts, so it begins 21 calls before the unit appears. A slot with negative
     * unitType still uses its turn, and each deploy from the third slot on queues 45 delayed-spawn
     * ticks.
     */
    private void spawnNextUnit() {
        if (this.spawnIndex < MAX_SLOTS && this.spawnedCount < 4) {
            switch (this.spawnCountdown) {
                case 21:
                    this.renderer.slideTimer = 20;
                    break;
            }
            this.spawnCountdown--;
            if (this.spawnCountdown <= 0) {
                UnitSlot slot = this.slots[this.spawnIndex];
                if (slot.unitType >= 0) {
                    this.unitPool.spawnUnit(slot.unitType, false, true, slot.starLevel, this.spawnIndex, -1,
                            slot.extraValue);
                    this.unitPool.startWave(4);
                    if (this.spawnIndex >= 2) {
                        this.pendingSpawns += 45;
                    }
                }
                this.spawnCountdown = 30;
                this.spawnIndex++;
                this.spawnedCount++;
                this.renderer.slideOffset += 113.0f;
            }
        }
    }

    /**
     * 45 pending ticks spawn at 45, 30 and 15, giving three units. Combo counter 0 spawns a random
     * unit every 15 ticks, while counter 1 only flushes the queue. Both stop spawning once the
     * pool holds 119 units.
     */
    private void updateDelayedSpawns() {
        if (this.pendingSpawns > 0) {
            if (this.pendingSpawns % 15 == 0) {
                int i = ByteReader.randomRange(3);
                this.unitPool.spawnUnit(i, false, false, this.gameContext.slotTable.lookup(i), 100, -1, 0);
                this.unitPool.flushSpawnQueue();
            }
            this.pendingSpawns--;
        }
        for (int i2 = 0; i2 < 2; i2++) {
            if (this.gameContext.battleScene.comboCounters[i2] > 0) {
                if (this.gameContext.battleScene.comboCounters[i2] % 15 == 0
                    && this.unitPool.unitCount < 119) {
                    int i3;
                    if (i2 == 0) {
                        i3 = ByteReader.randomRange(3);
                        this.unitPool.spawnUnit(i3, false, false, this.gameContext.slotTable.lookup(i3), 100, -1, 0);
                    }
                    this.unitPool.flushSpawnQueue();
                }
                this.gameContext.battleScene.comboCounters[i2] = this.gameContext.battleScene.comboCounters[i2] - 1;
            }
        }
    }

    /**
     * 567 ends the battle on the next update; 602 flips hudOffset between 0 and 1.
     */
    public void onButton(int code) {
        switch (code) {
            case 567:
                battleOver = true;
                Sound.PlayEffSnd(0);
                break;
            case 602:
                RaidScreen.hudOffset = (RaidScreen.hudOffset + 1) % 2;
                break;
            default:
                break;
        }
    }

    // The raid's unit pool under the names that the unit managers and pets use.
    public BattleUnitPool summons;
    public BattleUnitPool unitController;
    public BattleUnitPool unitManager;
    public BattleUnitPool unitList;

    /** The raid progress this battle adds to the guild's (the goal notice compares the sum). */
    public int bonusOffset;
}
