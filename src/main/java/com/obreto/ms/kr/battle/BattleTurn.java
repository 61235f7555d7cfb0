/*
 * Runs a battle's scripted event queue: one of three start methods picks a JudgeTally queue from
 * GameView, resets the shared DamageCalc scales and the per-battle totals, and then each
 * isFinished call drives advance, which feeds queued notes to applyEvent. applyEvent spawns units
 * into the unit manager chosen by mode, adds each spawned unit's growth value to damageTotals[2],
 * and returns a wait that counts down by speedScale. Thresholds set by event 1000 compare the
 * player units' summed posXY[0] against that total to cut a wait short or to block the queue.
 * tallyTargets separately scans the whole queue to mark which unit kinds it will spawn.
 */
package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.UnitData;

public class BattleTurn {

    /**
     * These values match the mode field as the spawn switches read it: 0 spawns through the
     * owner's own unitManager, 1 through firstBattle, 2 through secondBattle and 3 through
     * thirdBattle.
     */
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    public static final int MODE_FOURTH = 3;
    /**
     * Copied from the queue's three counts by every start method, right after the queue state is
     * reset.
     */
    public int baseA;
    public int baseB;
    public int baseC;
    /**
     * Amount taken off queue.progress on each advance call; start sets 1.0 while startCombo and
     * startBoss set 2.0, so the same wait drains in half as many calls.
     */
    public float speedScale;
    public int averageDamage;
    /**
     * advance does nothing while this is false; applyEvent clears it once two opening spawns have
     * been held back.
     */
    public boolean running;
    /**
     * Number of opening spawn events held back so far and the next row to fill in pendingEvents;
     * it stops at 2 because running is cleared then.
     */
    public int comboCount;
    int mode;
    /**
     * Added to storyId * 10 to find the four stage queues startCombo merges into the first; for
     * storyId 3 that is queues 30, then 32, 34, 37 and 39.
     */
    int[] slotOffsets = {2, 4, 7, 9};
    Screen owner;
    JudgeTally queue;
    /**
     * Slot 0 is a percentage that can end a wait early, slot 1 a percentage that blocks further
     * events in modes 0 and 1, and slot 2 the summed growth values of units spawned so far, the
     * base both percentages are taken of.
     */
    public int[] damageTotals;
    /**
     * Two rows of {type, width, y}, filled by applyEvent for the first two type 0-5 events when
     * spawning is deferred.
     */
    public int[][] pendingEvents;

    public BattleTurn(Screen owner) {
        this.owner = owner;
        this.queue = new JudgeTally();
        this.damageTotals = new int[3];
        this.pendingEvents = new int[2][3];
        // Both fields refer to the same array, so rows written to pendingEvents are read through
        // spawnList without copying.
        this.spawnList = this.pendingEvents;
    }

    /**
     * Mode 1 takes a quest queue; any other mode takes the stage queue for storyId, or the default
     * queue when storyId is negative.
     */
    public void start(int storyId, int mode) {
        this.mode = mode;
        if (this.mode == 1) {
            this.queue = GameView.questQueues[storyId];
        } else {
            if (storyId < 0) {
                this.queue = GameView.defaultQueue;
            } else {
                this.queue = GameView.stageQueues[storyId];
            }
        }
        // Resetting comes before the counts are read so the base values reflect a fresh queue.
        JudgeTally.resetState(this.queue);
        this.baseA = this.queue.firstCount;
        this.baseB = this.queue.secondCount;
        this.baseC = this.queue.thirdCount;
        // These scales are static and shared with every DamageCalc caller, so each start
        // overwrites what an earlier battle set.
        DamageCalc.dmgScaleA = 100;
        DamageCalc.dmgScaleB = 100;
        this.speedScale = 1.0f;
        this.damageTotals[0] = 0;
        this.damageTotals[1] = 0;
        this.damageTotals[2] = 0;
        this.comboCount = 0;
        this.running = true;
    }

    public void startCombo(int storyId) {
        this.mode = 2;
        // The queue for storyId * 10 is the base, and each loop pass merges one more stage queue
        // into the result.
        this.queue = GameView.stageQueues[storyId * 10];
        for (int i = 0; i < 4; i++) {
            int j = storyId * 10;
            this.queue = JudgeTally.merge(this.queue, GameView.stageQueues[slotOffsets[i] + j]);
        }
        JudgeTally.resetState(this.queue);
        this.baseA = this.queue.firstCount;
        this.baseB = this.queue.secondCount;
        this.baseC = this.queue.thirdCount;
        DamageCalc.dmgScaleA = 110;
        DamageCalc.dmgScaleB = 100;
        this.speedScale = 2.0f;
        this.damageTotals[0] = 0;
        this.damageTotals[1] = 0;
        this.damageTotals[2] = 0;
        this.comboCount = 0;
        this.running = true;
    }

    public void startBoss() {
        this.mode = 3;
        this.queue = GameView.trainingQueue;
        JudgeTally.resetState(this.queue);
        this.baseA = this.queue.firstCount;
        this.baseB = this.queue.secondCount;
        this.baseC = this.queue.thirdCount;
        DamageCalc.dmgScaleA = 110;
        DamageCalc.dmgScaleB = 100;
        this.speedScale = 2.0f;
        this.damageTotals[0] = 0;
        this.damageTotals[1] = 0;
        this.damageTotals[2] = 0;
        this.comboCount = 0;
        this.running = true;
    }

    public void setAutoPlay(boolean on) {
        // While flagged is true advance returns at once, so queue processing pauses until it is
        // cleared.
        this.queue.flagged = on;
    }

    /**
     * Marks, per unit index, what the queue will produce: pack spawns in pending and targetKey,
     * mid-range types in preWarnPending, and other plain types in displayed, averaging the widths
     * of the last group.
     */
    public void tallyTargets(boolean[] displayed, boolean[] preWarnPending, boolean[] pending, int[] targetKey) {
        int playerCount = 0;
        this.averageDamage = 0;
        for (int i = 0; i < this.queue.size; i++) {
            IntRect e = this.queue.notes[i];
            // Notes 1000 to 1003 and 1005 to 1999 carry no unit, so only plain types, the 1004
            // boost spawn and 2000+ pack spawns are tallied.
            if (e.x < 1000 || e.x >= 2000 || e.x == 1004) {
                int cv;
                boolean isPack;
                if (e.x >= 2000) {
                    isPack = true;
                    // Pack notes hold the step in the thousands of y and the unit type below; y
                    // 2013 gives type 13 and step 2.
                    cv = e.y % 1000;
                } else if (e.x == 1004) {
                    isPack = false;
                    cv = e.height;
                } else {
                    isPack = false;
                    cv = e.x;
                }
                boolean isPlayer = DamageCalc.isMidRange(cv);
                int idx = DamageCalc.toIndex(cv, isPack);
                int lv = DamageCalc.normalizeLevel(isPlayer, idx, e.width, isPack);
                if (isPack) {
                    // targetKey works as two bits, 1 for a step below 3 and 2 for step 3 or more,
                    // so seeing both kinds leaves 3; for example 2 followed by a low step becomes
                    // 3.
                    int step = e.y / 1000;
                    pending[idx] = true;
                    if (step < 3) {
                        if (targetKey[idx] <= 1) {
                            targetKey[idx] = 1;
                        } else {
                            targetKey[idx] = 3;
                        }
                    } else if ((targetKey[idx] & 1) != 0) {
                        targetKey[idx] = 3;
                    } else {
                        targetKey[idx] = 2;
                    }
                } else if (isPlayer) {
                    preWarnPending[idx] = true;
                } else {
                    displayed[idx] = true;
                    this.averageDamage += e.width;
                    playerCount++;
                }
            }
        }
        // With no plain non-player notes the sum stays 0 and the division is skipped.
        if (playerCount > 0) {
            this.averageDamage /= playerCount;
        }
    }

    /**
     * Returns true when the player units' summed posXY[0] is below threshold percent of
     * damageTotals[2]; with a total of 1000, a sum of 250 is 25 percent, which passes a threshold
     * of 30.
     */
    private boolean exceedsThreshold(int threshold) {
        boolean result = false;
        float sum = 0f;
        for (int i = 0; i < this.owner.unitManager.unitCount; i++) {
            UnitState u = this.owner.unitManager.units[i];
            if (u.isPlayer) {
                sum += u.posXY[0];
            }
        }
        // With damageTotals[2] at 0 the float division yields Infinity or NaN, and either makes
        // the comparison false.
        float percent = 100f * sum / (float) this.damageTotals[2];
        if (percent < (float) threshold) {
            result = true;
        }
        return result;
    }

    /**
     * Carries out one queued note and returns the wait, in progress units, before the next note;
     * only events 1000 and 1003 return a nonzero wait.
     */
    private int applyEvent(IntRect e) {
        int score = 0;
        switch (e.x) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                // In modes 0 and 2 the first two of these spawns are stored instead of spawned;
                // modes 1 and 3 always spawn them.
                if (this.mode == 1 || this.mode == 3 || this.comboCount >= 2) {
                    switch (this.mode) {
                        case 0:
                            this.owner.unitManager.spawnUnit(e.x, true, false, e.width, -1, e.y, 0);
                            break;
                        case 1:
                            this.owner.battle.firstBattle.unitManager.spawnUnit(e.x, true, false, e.width, -1, e.y, 0);
                            break;
                        case 2:
                            this.owner.battle.secondBattle.unitManager.spawnUnit(e.x, true, false, e.width, -1, e.y, 0);
                            break;
                        case 3:
                            this.owner.battle.thirdBattle.unitManager.spawnUnit(e.x, true, false, e.width, -1, e.y, 0);
                            break;
                    }
                    // Types 0 to 5 are never mid-range, so this branch always adds the rowType 0
                    // growth value.
                    boolean isPlayer = DamageCalc.isMidRange(e.x);
                    int idx = DamageCalc.toIndex(e.x, false);
                    int lv = DamageCalc.normalizeLevel(isPlayer, idx, e.width, false);
                    if (isPlayer) {
                        int[] totals = this.damageTotals;
                        totals[2] = (int) (((float) totals[2]) + DamageCalc.growthValue(lv, e.width, false, true, idx, 1, false));
                    } else {
                        int[] totals = this.damageTotals;
                        totals[2] = (int) (((float) totals[2]) + DamageCalc.growthValue(lv, e.width, false, true, idx, 0, false));
                    }
                } else {
                    this.pendingEvents[this.comboCount][0] = e.x;
                    this.pendingEvents[this.comboCount][1] = e.width;
                    this.pendingEvents[this.comboCount][2] = e.y;
                    this.comboCount++;
                    if (this.comboCount == 2) {
                        // Stopping here leaves the two held-back spawns in pendingEvents for
                        // whoever reads spawnList.
                        this.running = false;
                        break;
                    }
                }
                break;
            }
            // Sets both thresholds, clears nothing else, and returns width as the wait.
            case 1000:
                this.damageTotals[0] = e.y;
                this.damageTotals[1] = e.height;
                score = e.width;
                break;
            case 1001:
                DamageCalc.dmgScaleA = e.width;
                break;
            case 1002:
                DamageCalc.dmgScaleB = e.width;
                break;
            case 1003:
                score = e.width;
                break;
            // The boost flag is set before spawning, and the spawned type comes from height rather
            // than x.
            case 1004: {
                this.owner.unitManager.boostNext = true;
                switch (this.mode) {
                    case 0:
                        this.owner.unitManager.spawnUnit(e.height, true, false, e.width, -1, e.y, 0);
                        break;
                    case 1:
                        this.owner.battle.firstBattle.unitManager.spawnUnit(e.height, true, false, e.width, -1, e.y, 0);
                        break;
                    case 2:
                        this.owner.battle.secondBattle.unitManager.spawnUnit(e.height, true, false, e.width, -1, e.y, 0);
                        break;
                    case 3:
                        this.owner.battle.thirdBattle.unitManager.spawnUnit(e.height, true, false, e.width, -1, e.y, 0);
                        break;
                }
                boolean isPlayer = DamageCalc.isMidRange(e.height);
                int idx = DamageCalc.toIndex(e.height, false);
                int lv = DamageCalc.normalizeLevel(isPlayer, idx, e.width, false);
                if (isPlayer) {
                    int[] totals = this.damageTotals;
                    totals[2] = (int) (((float) totals[2]) + DamageCalc.growthValue(lv, e.width, false, true, idx, 1, false));
                } else {
                    int[] totals = this.damageTotals;
                    totals[2] = (int) (((float) totals[2]) + DamageCalc.growthValue(lv, e.width, false, true, idx, 0, false));
                }
                break;
            }
            // Pack spawns pass y as the unit type, pass -1 instead of y, and set the newest unit's
            // state to 4.
            case 2000: {
                switch (this.mode) {
                    case 0:
                        this.owner.unitManager.spawnUnit(e.y, true, true, e.width, -1, -1, 0);
                        this.owner.unitManager.setNewestState(4);
                        break;
                    case 1:
                        this.owner.battle.firstBattle.unitManager.spawnUnit(e.y, true, true, e.width, -1, -1, 0);
                        this.owner.battle.firstBattle.unitManager.setNewestState(4);
                        break;
                    case 2:
                        this.owner.battle.secondBattle.unitManager.spawnUnit(e.y, true, true, e.width, -1, -1, 0);
                        this.owner.battle.secondBattle.unitManager.setNewestState(4);
                        break;
                    case 3:
                        this.owner.battle.thirdBattle.unitManager.spawnUnit(e.y, true, true, e.width, -1, -1, 0);
                        this.owner.battle.thirdBattle.unitManager.setNewestState(4);
                        break;
                }
                // Same packing as in tallyTargets; y 2013 reads mainData[13][2] and adds growth
                // with step 2 as the unit id and cv as the row.
                int cv = e.y % 1000;
                int step = e.y / 1000;
                StageRecord data = GameView.mainData[cv][step];
                this.owner.gameState.sendActionMessage(StageText.textCount - 2, data.rankIndex + 1);
                int[] totals = this.damageTotals;
                totals[2] = (int) (((float) totals[2]) + DamageCalc.growthValue(step, e.width, true, true, cv, 0, false));
                break;
            }
            // Every type not matched above spawns with no y value and looks up a boss record for
            // its name.
            default: {
                switch (this.mode) {
                    case 0:
                        this.owner.unitManager.spawnUnit(e.x, true, false, e.width, -1, -1, 0);
                        break;
                    case 1:
                        this.owner.battle.firstBattle.unitManager.spawnUnit(e.x, true, false, e.width, -1, -1, 0);
                        break;
                    case 2:
                        this.owner.battle.secondBattle.unitManager.spawnUnit(e.x, true, false, e.width, -1, -1, 0);
                        break;
                    case 3:
                        this.owner.battle.thirdBattle.unitManager.spawnUnit(e.x, true, false, e.width, -1, -1, 0);
                        break;
                }

                boolean isPlayer = DamageCalc.isMidRange(e.x);
                int idx = DamageCalc.toIndex(e.x, false);
                int lv = DamageCalc.normalizeLevel(isPlayer, idx, e.width, false);
                StageRecord data = GameView.bossData[lv];

                // Modes 1 and 3 spawn without the level fanfare.
                if (this.mode != 1 && this.mode != 3) {
                    this.owner.battleScene.showFanfare(StageText.internText(String.valueOf(data.unitName) + " Lv" + e.width), 0);
                }

                int[] totals = this.damageTotals;
                if (isPlayer) {
                    totals[2] = (int) (((float) totals[2]) + DamageCalc.growthValue(lv, e.width, false, true, idx, 1, false));
                } else {
                    totals[2] = (int) (((float) totals[2]) + DamageCalc.growthValue(lv, e.width, false, true, idx, 0, false));
                }
                break;
            }
        }
        return score;
    }

    /**
     * Returns at once when paused, stopped or out of notes; otherwise it either drains the current
     * wait or applies notes back to back until one returns a wait.
     */
    private void advance() {
        if (this.queue.flagged || !this.running || this.queue.streak >= this.queue.size) {
            return;
        }
        if (this.queue.progress > 0.0f) {
            this.queue.progress -= this.speedScale;
            // A wait continues unless slot 0 holds a threshold that the player units have fallen
            // below; reaching it clears the wait and all three totals.
            if (this.damageTotals[0] <= 0 || !exceedsThreshold(this.damageTotals[0])) {
                return;
            }
            this.queue.progress = 0.0f;
            this.damageTotals[0] = 0;
            this.damageTotals[1] = 0;
            this.damageTotals[2] = 0;
            return;
        }
        do {
            if (!this.running || !(this.queue.progress <= 0.0f) || this.queue.streak >= this.queue.size) {
                return;
            }
            // A pending threshold halts event processing until it is reached.
            if (this.mode != 2 && this.mode != 3 && this.damageTotals[1] > 0) {
                if (exceedsThreshold(this.damageTotals[1])) {
                    this.queue.progress = 0.0f;
                    this.damageTotals[0] = 0;
                    this.damageTotals[1] = 0;
                    this.damageTotals[2] = 0;
                }
                return;
            }
            // The note's return value becomes the new wait; a wait of 60 with speedScale 2 takes
            // 30 draining calls before the next note is applied.
            this.queue.progress = (float) applyEvent(this.queue.notes[this.queue.streak]);
            JudgeTally judgeTally = this.queue;
            judgeTally.streak++;
        } while (this.queue.streak < this.queue.size);
    }

    /**
     * Each call also advances the queue, so it must be polled repeatedly for the battle to
     * progress.
     */
    public boolean isFinished() {
        advance();
        if (this.queue.streak >= this.queue.size) {
            if (this.mode == 3) {
                this.queue.streak -= 255;
            }
            return true;
        }
        return false;
    }

    /** The two opening spawns {type, level, element} under the name the HUDs read them by. */
    public int[][] spawnList;

    /** The bonuses of the picked stage that the world map shows (gold, exp and drops). */
    public int goldBonus, expBonus, dropBonus;
}
