/*
 * Runs a stage battle against a unit pool. startStage resets the shared and per-stage state from
 * the save data: attack speed, time limit, score base and its encoded copy. resumeStage and
 * releaseStage load and free the sprites, sounds and music. update() draws the layers, shows the
 * stageState panels, handles a pending exit and, while not paused, steps the simulation. The same
 * path runs the finish countdown that triggerFinish starts. Target 0 ends in endRound and target 1
 * in beginIntro. The score gain is sent once when killCount reaches zero, checked on each unit
 * removal.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle.BattleTurn;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.PetBattle;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.battle5.BattleHud;
import com.obreto.ms.kr.battle5.UnitPool;
import com.obreto.ms.kr.network.NetworkFacade;

public class BattleStage {
    public static boolean paused;
    public static float shakePower;
    public static int currentSlot;
    public boolean replayMode;
    /**
     * -1 means no finish is running; triggerFinish only accepts the first target, and
     * activeTargetValue then counts down once per running update.
     */
    public int activeTarget;
    public int activeTargetValue;
    /**
     * -1 is normal play; 0 and 1 show the two panels that onTouch serves with button 1700.
     */
    public int stageState;
    public boolean roundEnded;
    public float shakeX;
    public float shakeY;
    public boolean pendingExit;
    public GameView gameContext;
    public SpriteRenderer screen;
    public TextRenderer battleData;
    public ProjectileManager hud;
    public PetBattle ui;
    public BattleTurn timer;
    public BattleHud view;
    public UnitPool bossController;
    /**
     * Counts update calls in state -1; every 1200 it reruns validateData.
     */
    private int timerTicks;
    public int[] slotIndices;
    public int resultScore;
    public int scoreBase;
    public int encodedScore;
    public int[] attackTimes;
    boolean resultSent = false;
    boolean exiting = false;
    public boolean autoPlay = false;

    public BattleStage(GameView context) {
        this.gameContext = context;
        this.screen = GameView.renderer;
        this.battleData = context.sceneDrawer;
        this.hud = context.battleScene.projectileManager;
        this.ui = context.battleScene.petBattle;
        this.timer = context.battleScene.battleTurn;
        this.view = new BattleHud(this);
        this.bossController = new UnitPool(this);
        // Every pool name refers to bossController, and host and commander refer to view, so
        // callers using any alias share one object.
        this.unitManager = this.summons = this.unitController = this.unitList = this.bossController;
        this.host = this.commander = this.view;
        currentSlot = 0;
        this.slotIndices = new int[3];
        this.attackTimes = new int[2];
    }

    public void startStage(int stage, boolean replay) {
        currentSlot = stage;
        this.timerTicks = 0;
        this.activeTarget = -1;
        this.stageState = -1;
        this.roundEnded = false;
        this.bossController.spawnLimit = 0;
        Screen.inputLocked = false;
        shakePower = 0.0f;
        this.shakeY = 0.0f;
        this.shakeX = 0.0f;
        BattleScene2.bonusActive = false;
        this.gameContext.sendGuildAction(5, 1);
        // The stage starts paused, so update() runs the ending-animation branch until something
        // clears the flag.
        paused = true;
        this.pendingExit = false;
        int[] comboCounters = this.gameContext.battleScene.comboCounters;
        this.gameContext.battleScene.comboCounters[1] = 0;
        comboCounters[0] = 0;
        this.timer.startCombo(currentSlot);
        this.hud.clear();
        // Base speed is calcAttack plus 10 per bonus level, e.g. bonus level 3 adds 30.
        this.hud.baseSpeed = UpgradeCurve.calcAttack(GameView.saveData.heroIndex,
                GameView.saveData.attackRates[GameView.saveData.heroIndex][0]);
        this.hud.baseSpeed += (float) (GameView.saveData.bonusLevels[GameView.saveData.heroIndex] * 10);
        // Both attack-time entries start at the same time limit.
        int[] iArr = this.attackTimes;
        this.attackTimes[1] = UpgradeCurve.calcTimeLimit(GameView.saveData.heroIndex,
                GameView.saveData.timeLevels[GameView.saveData.heroIndex]);
        iArr[0] = this.attackTimes[1];
        this.slotIndices[2] = -1;
        this.slotIndices[1] = -1;
        this.slotIndices[0] = -1;
        this.view.resetState();
        this.resultSent = false;
        this.exiting = false;
        this.bossController.reset();
        GameView.uiManager.banner.introReady = true;
        // sendResultIfReady waits for this to reach zero; combo spawns of counter 1 can raise it.
        this.view.killCount = (this.timer.baseA + this.timer.baseB) + this.timer.baseC;
        this.ui.setPhase(5);
        this.scoreBase = GameView.stageDefs[stage].startScore;
        // The score starts at the base, so the result sends only the gain above the base.
        this.resultScore = this.scoreBase;
        this.encodedScore = NativeUtils.Net_Encode(this.scoreBase);
        this.autoPlay = false;
        this.replayMode = replay;
    }

    public void resumeStage(int code) {
        this.bossController.loadResources();
        this.view.loadAssets();
        this.ui.loadSprites(5);
        registerSpriteKeys();
    }

    public void releaseStage() {
        this.bossController.releaseResources();
        this.view.releaseAssets();
        this.ui.releaseSprites();
        Sound.DeleteAllSound();
    }

    /**
     * Registers 78 "gNN" keys at ids 0..77, then drop, skill and die keys for each active general
     * at consecutive ids from 78, e.g. 78, 79 and 80 for the first. generalForm keeps each drop id
     * and 0 for the rest.
     */
    private void registerSpriteKeys() {
        int i = 78;
        for (int i2 = 0; i2 < 78; i2++) {
            GameView.queueSoundEvent(String.format("g%02d", i2), i2);
        }
        ByteReader.fillArray(this.bossController.generalForm, 0);
        for (int i3 = 0; i3 < GameView.heroCount; i3++) {
            if (this.bossController.generalActive[i3]) {
                GameView.queueSoundEvent(String.format("h_drop_%02d", i3), i);
                this.bossController.generalForm[i3] = i;
                int i4 = i + 1;
                GameView.queueSoundEvent(String.format("h_skill_%02d", i3), i4);
                i = i4 + 1;
                GameView.queueSoundEvent(String.format("h_die_%02d", i3), i);
                i++;
            }
        }
        this.gameContext.setBackgroundMusic(2, true);
    }

    public void updateEntrance(float deltaTime) {
        // Only before a finish: each call shakes, spawns an effect at x 30 + randomRange(200), y
        // 197 + randomRange(60), and drains fillLevels[0] while flashTimer has run out. Once the
        // fill drops below zero it is clamped and the target-0 finish starts with 180 steps.
        if (this.activeTarget < 0) {
            this.view.shakeTimer = 20;
            this.gameContext.battleScene.effectManager.spawnEffect(2, ByteReader.randomRange(200) + 30,
                    ByteReader.randomRange(60) + 197, 0.0f, 0);
            this.view.hitFlashTimer = 120;
            if (this.view.flashTimer <= 0) {
                this.view.fillLevels[0] -= CombatMath.scaleDamage(0, 0.0f, deltaTime);
            }
            if (this.view.fillLevels[0] < 0.0f) {
                Sound.PlayEffSnd(37);
                this.view.fillLevels[0] = 0.0f;
                triggerFinish(0, 180);
            }
        }
    }

    public void triggerFinish(int target, int value) {
        // A later call is ignored while a finish runs. Target 0 shakes for value + 20 steps (180 →
        // 200); other targets set bonusStage 1 without extra shake.
        if (this.activeTarget < 0) {
            this.activeTarget = target;
            this.activeTargetValue = value;
            this.view.introActive = true;
            if (target == 0) {
                this.view.bonusStage = 2;
                this.view.shakeTimer = this.activeTargetValue + 20;
            } else {
                this.view.bonusStage = 1;
            }
            this.view.introTimer = 59;
        }
    }

    public void sendResultIfReady() {
        // resultSent is set even when validation fails, so nothing is sent later either.
        if (this.view.killCount <= 0 && !this.resultSent) {
            if (validateData()) {
                NetworkFacade.setFlag(this.resultScore - this.scoreBase, this.replayMode);
            }
            this.resultSent = true;
        }
    }

    // Verifies the tamper checks on the saved data
    public boolean validateData() {
        // Same order and failure handling as the raid check, over the three team slots.
        for (int i = 0; i < 3; i++) {
            if (GameView.saveData.teamSlots[i] >= 0) {
                if (!UnitSlot.isEncodedValid(GameView.saveData.ownedUnits.get(GameView.saveData.teamSlots[i]))) {
                    System.err.println("ERROR_WRONG_DATA H= " + GameView.saveData.teamSlots[i]);
                    GameView.requestScene(10000);
                    return false;
                }
            }
        }
        for (int i2 = 0; i2 < GameView.saveData.unitDataList.size(); i2++) {
            if (!UnitData.isChecksumValid(GameView.saveData.unitDataList.get(i2))) {
                System.err.println("ERROR_WRONG_DATA r = " + i2);
                GameView.requestScene(10000);
                return false;
            }
        }
        if (BattleSettings.verifyEncoded(GameView.saveData)) {
            return true;
        }
        System.err.println("ERROR_WRONG_DATA U = " + GameView.saveData.unitDataList.size());
        GameView.requestScene(10000);
        return false;
    }

    public void beginIntro() {
        this.stageState = 0;
        paused = true;
        Sound.PlayEffSnd(58);
    }

    public void endRound() {
        paused = true;
        this.roundEnded = true;
        Sound.PlayEffSnd(59);
    }

    public void update() {
        if (this.exiting) {
            this.gameContext.drawLoading();
            return;
        }
        this.view.drawSlotIcons();
        // The shake offset is applied around the world layers and again around the score HUD, but
        // not while a panel is shown.
        if (shakePower > 0.0f && this.stageState < 0) {
            this.screen.setTranslate(this.shakeX, this.shakeY);
        }
        this.view.drawFrame();
        if (!this.roundEnded) {
            this.bossController.drawAll();
            this.view.drawGauge();
            this.view.drawClock();
            this.ui.drawUnits();
            this.hud.drawAll();
            this.gameContext.battleScene.effectManager.drawEffects();
        }
        if (shakePower > 0.0f && this.stageState < 0) {
            this.screen.setTranslate(0.0f, 0.0f);
        }
        this.view.drawEffectQueue();
        this.view.drawIntroBanner();
        this.gameContext.battleScene.effectManager.drawShots();
        this.view.drawHud();
        if (shakePower > 0.0f && this.stageState < 0) {
            this.screen.setTranslate(this.shakeX, this.shakeY);
        }
        this.view.drawScoreHud();
        if (shakePower > 0.0f && this.stageState < 0) {
            this.screen.setTranslate(0.0f, 0.0f);
        }
        switch (this.stageState) {
            case -1:
                this.timerTicks++;
                if (this.timerTicks >= 1200) {
                    validateData();
                    this.timerTicks = 0;
                    break;
                }
                break;
            case 0:
                this.view.drawRewardPopup();
                this.view.animateRewardPopup();
                GameView.uiManager.dialogs.render();
                break;
            case 1:
                this.view.drawPurchasePopup();
                this.view.animatePurchasePopup();
                GameView.uiManager.dialogs.render();
                break;
        }
        // exiting makes every later update stop at the loading-screen return.
        if (this.pendingExit) {
            this.exiting = true;
            this.gameContext.sceneExit.begin();
            this.gameContext.showScreen(20);
            this.pendingExit = false;
        }
        if (!paused) {
            this.timer.speedScale = 2.0f;
            this.view.updateFrame();
            this.hud.updateAll();
            this.bossController.updateAll();
            this.ui.updateUnits(false);
            this.gameContext.battleScene.effectManager.updateEffects();
            this.gameContext.battleScene.effectManager.updateShots();
            updateQueuedSpawns();
            if (shakePower > 0.0f) {
                this.shakeX = (-shakePower) / 2.0f + ((float) ByteReader.randomRange((int) shakePower));
                this.shakeY = (-shakePower) / 2.0f + ((float) ByteReader.randomRange((int) shakePower));
                shakePower /= 1.3f;
                if (shakePower <= 1.0f) {
                    this.shakeY = 0.0f;
                    this.shakeX = 0.0f;
                    shakePower = 0.0f;
                }
            }
            // Target 1 opens panel 0 at 30 steps left and calls beginIntro at zero, which pauses
            // and so stops this branch. Target 0 spawns effects while more than 70 steps remain,
            // opens panel 1 at 30, lowers baseY by 2.5 per step and calls endRound at zero. The
            // returns skip isFinished and the popup draw during a finish.
            if (this.activeTarget >= 0) {
                this.activeTargetValue--;
                if (this.activeTarget == 1) {
                    if (this.activeTargetValue == 30) {
                        this.stageState = 0;
                    }
                    if (this.activeTargetValue <= 0) {
                        beginIntro();
                    }
                }
                if (this.activeTargetValue > 0 && this.activeTarget == 0) {
                    if (this.activeTargetValue > 70) {
                        this.gameContext.battleScene.effectManager.spawnEffect(2, ByteReader.randomRange(200) + 30,
                                (ByteReader.randomRange(60) + 197) + this.view.baseY, 0.0f, 0);
                    }
                    if (this.activeTargetValue == 30) {
                        this.stageState = 1;
                    }
                    this.view.baseY += 2.5f;
                    return;
                } else if (this.activeTargetValue <= 0 && this.activeTarget == 0) {
                    endRound();
                    return;
                } else {
                    return;
                }
            }
            this.timer.isFinished();
        } else if (!this.autoPlay) {
            this.view.drawEndingAnim();
            this.view.updateEndingAnim();
        }
        if (this.gameContext.popup.mode != -1) {
            this.gameContext.popup.draw();
            this.gameContext.popup.update();
            GameView.uiManager.dialogs.render();
        }
    }

    public void onButton(int code) {
        switch (code) {
            case 1700:
                // Only with autoPlay set; the exit then happens on the next update.
                if (this.autoPlay) {
                    this.pendingExit = true;
                    this.gameContext.popup.dismiss(-1);
                }
            default:
                break;
        }
    }

    public void onTouch(TouchEvent touch) {
        // An open popup takes every touch. While exiting or while a panel shows, targetSlot is
        // cleared. The panel's 1700 button sits at a different offset in state 0 and state 1 and
        // only answers once panelState is 1.
        if (this.gameContext.popup.mode != -1) {
            this.gameContext.popup.onTouch(touch);
        } else if (this.exiting) {
            this.view.targetSlot = -1;
        } else if (this.stageState >= 0) {
            if (touch.state == 0) {
                // Panel origin centred on the design screen, scaled by the panel scale
                float originX = (1200.0f - this.view.gameSheet.frames[18].width * this.view.panelScale) / 2.0f;
                float originY = 358.0f - this.view.gameSheet.frames[18].height / 2 * this.view.panelScale;
                switch (this.stageState) {
                    case 0:
                        if (this.view.panelState == 1) {
                            GameView.uiManager.dialogs.pressButton(this.view.gameSheet, 19,
                                    originX + 491.0f, originY + 210.0f, 1700, touch);
                        }
                        break;
                    case 1:
                        if (this.view.panelState == 1) {
                            GameView.uiManager.dialogs.pressButton(this.view.gameSheet, 19,
                                    originX + 339.0f, originY + 216.0f, 1700, touch);
                        }
                        break;
                }
            }
            this.view.targetSlot = -1;
        } else if (GameView.uiManager.dialogs.selectedId >= 0) {
        } else {
            // A press the view does not consume selects its layer as targetSlot, but only when
            // none is selected and no finish runs; releasing that same layer clears it.
            if (touch.state == 0) {
                if (!this.view.onTouch(touch.posX, touch.posY) && this.view.targetSlot < 0 && this.activeTarget < 0) {
                    this.view.targetSlot = touch.layer;
                }
            } else if (touch.finished && touch.layer == this.view.targetSlot) {
                this.view.targetSlot = -1;
            }
        }
    }

    private void updateQueuedSpawns() {
        // Each counter acts every 15 ticks below 119 units. Counter 0 spawns a unit at the hero's
        // unit level. Counter 1 spawns one using averageDamage when it is positive, and when that
        // spawn succeeds killCount rises so the result waits for it. positionNewUnit runs in
        // either case.
        for (int i = 0; i < 2; i++) {
            if (this.gameContext.battleScene.comboCounters[i] > 0) {
                if (this.gameContext.battleScene.comboCounters[i] % 15 == 0
                    && this.bossController.unitCount < 119) {
                    int nextInt = ByteReader.randomRange(3);
                    if (i == 0) {
                        UnitPool unitPool = this.bossController;
                        unitPool.spawnUnit(nextInt, false, false,
                            GameView.saveData.unitLevels[GameView.saveData.heroIndex][nextInt], 100, -1, 0);
                    } else if (this.gameContext.battleScene.battleTurn.averageDamage > 0
                            && this.bossController.spawnUnit(nextInt, true, false,
                                this.gameContext.battleScene.battleTurn.averageDamage, 100, -1, 0)) {
                        this.view.killCount++;
                    }
                    this.bossController.positionNewUnit();
                }
                int[] iArr = this.gameContext.battleScene.comboCounters;
                iArr[i] = iArr[i] - 1;
            }
        }
    }

    // The unit pool and the HUD under the names that the unit managers, pets and shots use.
    public UnitPool unitManager;
    public UnitPool summons;
    public UnitPool unitController;
    public UnitPool unitList;
    public BattleHud host;
    public BattleHud commander;

    public void setMark(int target, int value) {
        // Another entry point to triggerFinish with the same first-call-wins rule.
        triggerFinish(target, value);
    }

    /**
     * The answer to the result (type 161) finishes the episode won (target 1, 90 steps: the reward
     * panel), as the stage battle's answer (41) starts its ending with setCounter(1, 90).
     */
    public void playSound(int target, int value) {
        triggerFinish(target, value);
    }

    public void onUnitRemoved() {
        // Each removal rechecks killCount, so the result goes out on the removal that brings it to
        // zero.
        sendResultIfReady();
    }

    /**
     * The scene exit: the stage stops (its confirm can come before the finish has paused it) and
     * its resources go as the menus take over.
     */
    public void begin() {
        paused = true;
        releaseStage();
    }
}
