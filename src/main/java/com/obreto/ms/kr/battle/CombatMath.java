/*
 * Per-frame combat helpers that work on UnitState fields: animation frame stepping, horizontal
 * walking and knockback, timed hit and hurt event cursors read from GameView tables, status
 * effects and slot-based specials. The effects feed the movement code through shared fields. A
 * positive slots[0] (from addShield) or guardMode (from applySlow) stops walking and takeNextHit
 * and freezes advanceFrame, though levelA 6 lets the animation run through slots[0]. lanes[0] from
 * applyBuff halves the walking step, while skillRange or chillTurns doubles both the step and the
 * animation rate. updateBounds fills the static leftBound and rightBound that updateMovement
 * clamps against, so it needs to run first in a frame for the clamp to use current positions.
 */
package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.StageRecord;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.UnitData;

/**
 * Combat calculations, unit movement and status effect helpers.
 */
public class CombatMath {

    /** Frontline positions of the two sides */
    public static float leftBound;
    /**
     * updateBounds sets leftBound to the lowest hpRatio among player units and rightBound to the
     * highest among the rest; both are 0 until it first runs.
     */
    public static float rightBound;

    /**
     * Advance animation frame, handle looping.
     * Returns true when the animation loop resets.
     */
    public static boolean advanceFrame(UnitState u, float duration) {
        boolean looped = false;

        // A positive guardMode always freezes the frame at the current speedLimit; a positive
        // slots[0] freezes it too unless levelA is 6.
        if ((u.levelA == 6 || u.slots[0] <= 0) && u.guardMode <= 0) {
            // A one-frame range pins speedLimit to that frame and never reports a loop.
            if (u.moveStep == u.moveCount) {
                u.speedLimit = u.moveStep;
                u.drawFrame = (int) u.speedLimit;
            } else {
                // A speedLimit left outside moveStep..moveCount restarts from moveStep before
                // advancing.
                if (u.speedLimit < u.moveStep || u.speedLimit > u.moveCount) {
                    u.speedLimit = u.moveStep;
                }
                // With skillRange or chillTurns above 0, duration is added twice, so the animation
                // plays at double rate.
                if (u.skillRange > 0 || u.chillTurns > 0) {
                    u.speedLimit += duration;
                }
                u.speedLimit += duration;

                // Wraps and keeps the overshoot: moveStep 10, moveCount 20, speedLimit 19.5 and
                // duration 1 give 20.5, then 10.5, so drawFrame is 10 and true is returned.
                if (u.speedLimit >= u.moveCount) {
                    u.speedLimit = u.moveStep + (u.speedLimit - u.moveCount);
                    // Flying units in state 3 or 19 show the fixed frame 148 on the wrapping call,
                    // while speedLimit still wraps as usual.
                    if ((isState3(u) || isState19(u)) && u.isFlying) {
                        u.drawFrame = 148;
                    } else {
                        u.drawFrame = (int) u.speedLimit;
                    }
                    looped = true;
                } else {
                    u.drawFrame = (int) u.speedLimit;
                }
            }
        } else {
            u.drawFrame = (int) u.speedLimit;
        }
        return looped;
    }

    /**
     * Walking and knockback physics.
     * returns 1 while walking, 0 while being pushed back fast, -1 otherwise.
     */
    public static int updateSpeed(UnitState u, boolean allowSpecMult) {
        // Player units walk toward lower hpRatio and the others toward higher; knockback moves
        // against this direction.
        float dir = u.isPlayer ? -1.0F : 1.0F;

        // States 6 and 16 stop before position 600
        if (isState6Or16(u) && u.hpRatio < 600.0F) {
            // The walking branch restarts coordU from coordV / 15 after it reaches zero, but this
            // call's step is taken from the zeroed value, so the stop holds only because this
            // check runs on every call.
            u.coordU = 0.0F;
        }

        int moved;

        // A positive jumpHeight is a push back that loses 0.15 per call; a push of 3 keeps
        // returning 0 for about ten calls before it drops under 1.5.
        if (u.jumpHeight > 0.0F) {
            u.hpRatio   -= dir * u.jumpHeight;
            u.jumpHeight -= 0.15F;
            if (u.jumpHeight < 0.0F) {
                u.jumpHeight = 0.0F;
            }
            // Reaching either end of the 50..1200 range ends the push at once, and the position is
            // then clamped into that range.
            if (u.hpRatio >= 1200.0F || u.hpRatio <= 50.0F) {
                u.jumpHeight = 0.0F;
            }
            if (u.hpRatio < 50.0F) {
                u.hpRatio = 50.0F;
            } else if (u.hpRatio >= 1200.0F) {
                u.hpRatio = 1200.0F;
            }
            moved = (u.jumpHeight < 1.5F) ? -1 : 0;
        } else if (u.jumpHeight < 0.0F) {
            u.hpRatio   -= dir * u.jumpHeight;
            u.jumpHeight /= 1.15F;
            if (u.jumpHeight >= -0.05F) {
                u.jumpHeight = 0.0F;
            }
            if (u.hpRatio >= 1200.0F || u.hpRatio <= 50.0F) {
                u.jumpHeight = 0.0F;
            }
            if (u.hpRatio < 50.0F) {
                u.hpRatio = 50.0F;
            } else if (u.hpRatio >= 1200.0F) {
                u.hpRatio = 1200.0F;
            }
            moved = -1;
        } else if (allowSpecMult && u.slots[0] <= 0 && u.guardMode <= 0) {
            // Horizontal walking (Accel)
            float step = dir * u.coordU;
            // lanes[0], raised by applyBuff, halves the step; the doubling below can still apply,
            // so both together leave the step unchanged.
            if (u.lanes[0] > 0) {
                step /= 2.0F;
            }
            if (u.skillRange > 0 || u.chillTurns > 0) {
                step *= 2.0F; // Fast mult
            }
            u.hpRatio += step / 1.0F;
            // Beyond 1250 the step is added a second time, so the unit covers twice the distance
            // there.
            if (u.hpRatio > 1250.0F) {
                u.hpRatio += step;
            }
            // coordU ramps toward coordV. From zero it restarts at coordV / 15 and then grows 5%
            // per call, so with coordV 15 it goes 1.05, 1.1025 and so on until capped at 15.
            if (u.coordU < u.coordV) {
                if (u.coordU == 0.0F) {
                    u.coordU = u.coordV / 15;
                }
                u.coordU *= 1.05F;
                if (u.coordU > u.coordV) u.coordU = u.coordV;
            }
            // Non-player units stop where hpRatio plus critRate reaches 1180.
            if (!u.isPlayer && u.hpRatio + u.critRate >= 1180.0F) {
                u.hpRatio = 1180.0F - u.critRate;
            }
            moved = 1;
        } else {
            moved = -1;
        }
        return moved;
    }

    /**
     * Randomize a value; mode 0 first raises it by the given percentage.
     */
    public static float scaleDamage(int amount, float type, float amt) {
        // The int parameter selects the mode and amt is the value. In mode 0, type percent is
        // added, so amt 100 with type 20 gives 120. Any other mode skips the raise.
        float result = amt;
        switch (amount) {
        	case 0:
                result += (amt * type / 100.0F);
                break;
            default:
                break;
        }
        // Takes off a tenth and adds a random amount bounded by a fifth, truncated to int: 120
        // becomes 108 plus MathUtil.randomUpTo(24).
        return result - result / 10 + MathUtil.randomUpTo((int) (result / 5));
    }

    /**
     * Record an input to the history buffer.
     */
    public static void recordInput(UnitState u, int button) {
        // Reset walking speed, add input to history
        u.coordU = u.coordV / 5;
        // hpMax serves as both the count of recorded buttons and the next write index into
        // history.
        u.history[u.hpMax] = button;
        u.hpMax++;
    }

    /**
     * Add knockback momentum.
     */
    public static void addMomentum(UnitState u, float weight) {
        // No push applies to units in the listed states, to levelA 3, 6 or 7, or while
        // actionPoints is above -90, a value that applyKnockdown writes.
        if (u.levelA == 7
                || isState8(u)
                || isState3(u)
                || isState19(u)
                || isState10(u)
                || isState18(u)
                || u.actionPoints > -90
                || u.levelA == 6
                || u.levelA == 3) {
            return;
        }

        // Random base force
        float force = 0.01F * MathUtil.randomUpTo(100);

        // lateralSpeed reduces the incoming force by percent
        float drag = weight - (u.lateralSpeed * weight) / 100.0F;
        // lateralSpeed of 100 or more cancels the push entirely; weight 10 with lateralSpeed 30
        // gives 7.
        if (drag <= 0.0F) {
            return;
        }
        force += drag;

        // A stronger push already running absorbs the new one: force drops to a fifth, the add
        // below is skipped, and only the coordU reset at the end can still use it.
        if (u.jumpHeight > force) {
            force /= 5.0F;
        }
        // On top of a running push above 5, the new force is halved: jumpHeight 7.5 hit with force
        // 9 becomes 12.
        if (u.jumpHeight < force) {
            if (u.jumpHeight > 5.0F) {
                force /= 2.0F;
            }
            u.jumpHeight += force;
        }

        // Top ceiling cap
        if (u.jumpHeight > 30.0F) {
            u.jumpHeight = 30.0F;
        }
        // Uses force after any reduction, so a first hit from rest with weight 10, lateralSpeed 30
        // and a random part of 0.5 gives 7.5 and restarts walking from a fifth of coordV.
        if (force >= 5.0F) {
            u.coordU = u.coordV / 5;
        }
    }

    /**
     * static data vals and rate accessors
     */
    public static float getInitialValue(StageRecord cd, int level) {
        // A level of 0 or below returns the base value; level n reads levelValues[n - 1].
        float result = cd.baseValue;
        if (level > 0) {
            result = cd.levelValues[level - 1];
        }
        return result;
    }

    public static float getInitialRate(StageRecord cd, int level) {
        // Rates are stored as percentages, so a baseRate of 25 returns 0.25.
        float result = cd.baseRate / (float) 100.0;
        if (level > 0) {
            result = cd.levelRates[level - 1] / (float) 100.0;
        }
        return result;
    }

    /**
     * State checks
     */
    public static boolean isIdle(UnitState u) {
        // Unlike the numbered checks, isIdle ignores isBoosted.
        return u.statusC == 0;
    }

    public static boolean isState3(UnitState u) {
        // Every numbered state check is false for a boosted unit, whatever statusC holds.
        return !u.isBoosted && u.statusC == 3;
    }

    public static boolean isState5(UnitState u) {
        return !u.isBoosted && u.statusC == 5;
    }

    public static boolean isState2(UnitState u) {
        return !u.isBoosted && u.statusC == 2;
    }

    public static boolean isState1(UnitState u) {
        return !u.isBoosted && u.statusC == 1;
    }

    public static boolean isState6Or16(UnitState u) {
        return !u.isBoosted && (u.statusC == 6 || u.statusC == 16);
    }

    public static boolean isState7(UnitState u) {
        return !u.isBoosted && u.statusC == 7;
    }

    public static boolean isState8(UnitState u) {
        return !u.isBoosted && u.statusC == 8;
    }

    public static boolean isState9(UnitState u) {
        return !u.isBoosted && u.statusC == 9;
    }

    public static boolean isState10(UnitState u) {
        return !u.isBoosted && u.statusC == 10;
    }

    public static boolean isState11(UnitState u) {
        return !u.isBoosted && u.statusC == 11;
    }

    public static boolean isState12(UnitState u) {
        return !u.isBoosted && u.statusC == 12;
    }

    public static boolean isState13(UnitState u) {
        return !u.isBoosted && u.statusC == 13;
    }

    public static boolean isState14(UnitState u) {
        return !u.isBoosted && u.statusC == 14;
    }

    public static boolean isState15(UnitState u) {
        return !u.isBoosted && u.statusC == 15;
    }

    public static boolean isState17(UnitState u) {
        return !u.isBoosted && u.statusC == 17;
    }

    public static boolean isState18(UnitState u) {
        return !u.isBoosted && u.statusC == 18;
    }

    public static boolean isState19(UnitState u) {
        return !u.isBoosted && u.statusC == 19;
    }

    public static boolean isState20Or21(UnitState u) {
        return !u.isBoosted && (u.statusC == 20 || u.statusC == 21);
    }

    /**
     * Picks the hit timeline by unit kind in this order: summoned, non-player (boosted or not),
     * boosted player, idle player, then any other player. Each row, indexed by levelC and the
     * cursor weaponType, holds a frame threshold and an event value.
     */
    public static int nextHitEvent(UnitState u) {
        int result = 0;
        int[][][] array;
        int[] array2;
        if (u.isSummoned) {
            array  = GameView.summonHitTable;
            array2 = GameView.summonHitCounts;
        } else if (!u.isPlayer) {
            if (u.isBoosted) {
                array  = GameView.sideHitTable[u.levelB];
                array2 = GameView.sideHitCounts[u.levelB];
            } else {
                array  = GameView.hitTable;
                array2 = GameView.hitCounts;
            }
        } else if (u.isBoosted) {
            array  = GameView.sideHitTable[u.levelB];
            array2 = GameView.sideHitCounts[u.levelB];
        } else if (isIdle(u)) {
            array  = GameView.altHitTable[u.levelB];
            array2 = GameView.altHitCounts[u.levelB];
        } else {
            array  = GameView.fallbackHitTable;
            array2 = GameView.fallbackHitCounts;
        }
        // Consumes at most one event per call: once speedLimit reaches the threshold, the value is
        // returned and the cursor advances; otherwise the result is 0.
        if (u.weaponType < array2[u.levelC]
                && u.speedLimit >= array[u.levelC][u.weaponType][0]) {
            result = array[u.levelC][u.weaponType][1];
            u.weaponType++;
        }
        return result;
    }

    /**
     * Uses the hurt tables and has no summoned case. It shares the weaponType cursor with
     * nextHitEvent, so taking an event from either one moves both forward.
     */
    public static int nextHurtEvent(UnitState u) {
        int result = 0;
        int[][][] array;
        int[] array2;
        if (!u.isPlayer) {
            if (u.isBoosted) {
                array  = GameView.sideHitTable[u.levelB];
                array2 = GameView.sideHitCounts[u.levelB];
            } else {
                array  = GameView.hurtTable;
                array2 = GameView.hurtCounts;
            }
        } else if (u.isBoosted) {
            array  = GameView.sideHitTable[u.levelB];
            array2 = GameView.sideHitCounts[u.levelB];
        } else if (isIdle(u)) {
            array  = GameView.altHurtTable[u.levelB];
            array2 = GameView.altHurtCounts[u.levelB];
        } else {
            array  = GameView.fallbackHitTable;
            array2 = GameView.fallbackHitCounts;
        }
        if (u.weaponType < array2[u.levelC]
                && u.speedLimit >= array[u.levelC][u.weaponType][0]) {
            result = array[u.levelC][u.weaponType][1];
            u.weaponType++;
        }
        return result;
    }

    /**
     * Returns the threshold of the next hit event without moving the cursor, or 0 once the cursor
     * has reached the count.
     */
    public static int peekHitEvent(UnitState u) {
        int[][][] timeline;
        int[] timelineMeta;

        if (u.isSummoned) {
            timeline     = GameView.summonHitTable;
            timelineMeta = GameView.summonHitCounts;
        } else if (!u.isPlayer) {
            if (u.isBoosted) {
                timeline     = GameView.sideHitTable[u.levelB];
                timelineMeta = GameView.sideHitCounts[u.levelB];
            } else {
                timeline     = GameView.hitTable;
                timelineMeta = GameView.hitCounts;
            }
        } else if (u.isBoosted) {
            timeline     = GameView.sideHitTable[u.levelB];
            timelineMeta = GameView.sideHitCounts[u.levelB];
        } else if (isIdle(u)) {
            timeline     = GameView.altHitTable[u.levelB];
            timelineMeta = GameView.altHitCounts[u.levelB];
        } else {
            timeline     = GameView.fallbackHitTable;
            timelineMeta = GameView.fallbackHitCounts;
        }
        int val = timeline[u.levelC][u.weaponType][0];
        return u.weaponType >= timelineMeta[u.levelC] ? 0 : val;
    }

    /**
     * Hurt-table counterpart of peekHitEvent, with the same unit-kind selection as nextHurtEvent.
     */
    public static int peekHurtEvent(UnitState u) {
        int[][][] timeline;
        int[] timelineMeta;
        
        if (!u.isPlayer) {
            if (u.isBoosted) {
                timeline     = GameView.sideHitTable[u.levelB];
                timelineMeta = GameView.sideHitCounts[u.levelB];
            } else {
                timeline     = GameView.hurtTable;
                timelineMeta = GameView.hurtCounts;
            }
        } else if (u.isBoosted) {
            timeline     = GameView.sideHitTable[u.levelB];
            timelineMeta = GameView.sideHitCounts[u.levelB];
        } else if (isIdle(u)) {
            timeline     = GameView.altHurtTable[u.levelB];
            timelineMeta = GameView.altHurtCounts[u.levelB];
        } else {
            timeline     = GameView.fallbackHitTable;
            timelineMeta = GameView.fallbackHitCounts;
        }
        int val = timeline[u.levelC][u.weaponType][0];
        return u.weaponType >= timelineMeta[u.levelC] ? 0 : val;
    }

    /**
     * Take the next hit event for the unit, if ready
     *
     * @param u The unit state to take the hit from
     * @return The index of the event taken, or -1 if none
     */
    public static int takeNextHit(UnitState u) {
        int result = -1;
            // Reads rangeTable by levelB and levelC. A positive slots[0] or guardMode holds the
            // cursor back even after the threshold is reached.
            if (u.weaponType < GameView.rangeCounts[u.levelB][u.levelC]
                && u.slots[0] <= 0
                && u.guardMode <= 0
                && u.speedLimit >= GameView.rangeTable[u.levelB][u.levelC][u.weaponType][0]) {
            result = u.weaponType;
            ++u.weaponType;
        }
        return result;
    }

    /**
     * Peek at the next hit event without consuming it
     *
     * @param u The unit state to check
     * @return The index of the next event, or -1 if none
     */
    public static int peekNextFrame(UnitState u) {
        int val = 0;
        // Reports the cursor itself rather than a threshold, and ignores speedLimit.
        val = GameView.rangeCounts[u.levelB][u.levelC];
        if (u.weaponType >= val) {
            val = -1;
        } else {
            val = u.weaponType;
        }
        return val;
    }

    /**
     * Apply a shield buff to the unit
     *
     * @param u The target unit
     * @param strength The shield strength
     * @param duration Compared against the unit's threshold
     */
    public static void addShield(UnitState u, int strength, int duration) {
        // Nothing applies while sortKey or skillRange is positive, or when duration is below
        // lastHit.
        if (u.sortKey <= 0 && u.skillRange <= 0 && duration >= u.lastHit) {
            // slots[1] is set only while it is zero, so a stacked shield leaves it as it is.
            if (u.slots[1] == 0) {
                u.slots[1] = 442;
            }
            // Strength accumulates up to 300, so 250 plus 80 gives 300.
            u.slots[0] += strength;
            if (u.slots[0] >= 300) {
                u.slots[0] = 300;
            }
        }
    }

    /**
     * Apply a slow debuff to the unit
     *
     * @param u The target unit
     * @param amount The new slow timer value
     * @param cap Compared against the unit's threshold
     */
    public static void applySlow(UnitState u, int amount, int cap) {
        if (u.sortKey <= 0 && u.skillRange <= 0 && cap >= u.missStreak) {
            // Replaces rather than adds, so a smaller amount lowers the current guardMode.
            u.guardMode = amount;
            if (u.guardMode >= 300) {
                u.guardMode = 300;
            }
            // Clearing levelA 7 lifts one of addMomentum's exclusions.
            if (u.levelA == 7) u.levelA = 0;
        }
    }

    /**
     * Apply a buff effect to the unit
     *
     * @param u The target unit
     * @param type The buff value
     */
    public static void applyBuff(UnitState u, int type) {
        if (isIdle(u) && u.sortKey <= 0 && u.skillRange <= 0) {
            // Keeps the larger value, while lanes[1] is set to 343 on every qualifying call.
            if (u.lanes[0] < type) {
                u.lanes[0] = type;
            }
            u.lanes[1] = 343;
        }
    }

    /**
     * Apply a CC effect (like stun) to the unit
     *
     * @param u The target unit
     * @param duration The stun duration
     */
    public static void applyHitStun(UnitState u, int duration) {
        // Applies only when sortKey is 0 or less and below duration, so a positive sortKey is
        // never changed here.
        if (u.actionPoints <= -90 && u.sortKey <= 0 && u.skillRange <= 0 && u.sortKey < duration) {
            u.sortKey = duration;
        }
    }

    /**
     * Apply a Knockdown effect to the unit
     *
     * @param u The target unit
     * @param duration The knockdown duration
     */
    public static void applyKnockdown(UnitState u, int duration) {
        // Requires actionPoints at or below -90, so a value above that is not renewed; it also
        // needs sortKey and skillRange at 0 or less.
        if (u.sortKey <= 0 && u.actionPoints <= -90 && u.skillRange <= 0 && u.actionPoints < duration) {
            u.actionPoints = duration;
        }
    }

    /**
     * Apply an AI boost buff to the unit
     *
     * @param u The target unit
     * @param l The AI level boost
     */
    public static void raiseAiLevel(UnitState u, int l) {
        // Only raises skillPower; a lower l leaves it unchanged.
        if (u.skillPower < l) {
            u.skillPower = l;
        }
    }

    /**
     * Apply a Limit boost buff to the unit
     *
     * @param u The target unit
     * @param l The Limit value boost
     */
    public static void raiseLimit(UnitState u, int l) {
        // Only raises chillPower; a lower l leaves it unchanged.
        if (u.chillPower < l) {
            u.chillPower = l;
        }
    }

    /**
     * Update movement and knockback, keeping units behind the opposing frontline
     *
     * @param u The target unit
     * @param allowMove Whether there is space to move
     * @return 1 if moving, 0 while being pushed back, -1 if stopped
     */
    public static int updateMovement(UnitState u, boolean allowMove) {
        float dir = u.isPlayer ? -1.0F : 1.0F;
        int result = -1;

        // Enforce bounds (Physical wall stopping)
        if (u.isPlayer && u.hpRatio < rightBound) {
            // Players may not stand below rightBound, the furthest non-player, and non-players may
            // not pass leftBound, the furthest player.
            u.hpRatio = rightBound;
        } else if (!u.isPlayer && u.hpRatio > leftBound) {
            u.hpRatio = leftBound;
        }

        // Works like the push in updateSpeed, but here the field ends at 1150 and reaching an edge
        // does not cancel jumpHeight.
        if (u.jumpHeight > 0.0F) {
            // Knockback
            u.hpRatio -= dir * u.jumpHeight;
            u.jumpHeight -= 0.15F;
            if (u.jumpHeight < 0.0F) {
                u.jumpHeight = 0.0F;
            }

            // Clamp position to the field
            if (u.hpRatio >= 1150.0F) {
                u.hpRatio = 1150.0F;
            } else if (u.hpRatio <= 50.0F) {
                u.hpRatio = 50.0F;
            }

            result = (u.jumpHeight < 1.5F) ? -1 : 0;
        } else if (u.jumpHeight < 0.0F) {
            // Decay
            u.hpRatio -= dir * u.jumpHeight;
            // Unlike updateSpeed, the forward pull here returns 0 until it is cleared and its
            // position is not clamped.
            u.jumpHeight /= 1.15F;

            if (u.jumpHeight >= -0.05F) {
                u.jumpHeight = 0.0F;
            }
            result = 0;
        } else if (allowMove && u.slots[0] <= 0 && u.guardMode <= 0) {
            // In phase 2, coordU loses a twentieth per call (2, 1.9, 1.805 and so on) and the unit
            // does not move.
            if (BattleInfo.phase == 2) {
                // Slow down
                u.coordU -= u.coordU / 20.0F;
                result = -1;
            } else {
                // Normal Movement
                float f = dir * u.coordU;
                if (u.lanes[0] > 0) f /= 2.0F;
                if (u.skillRange > 0 || u.chillTurns > 0) f *= 2.0F;

                u.hpRatio += f;

                // Past 1250 the step is applied twice
                if (u.hpRatio > 1250.0F) {
                    u.hpRatio += f;
                }

                // Speed Ramp Up
                if (u.coordU < u.coordV) {
                    if (u.coordU == 0.0F) u.coordU = u.coordV / 15.0F;
                    // The ramp here is 20% per call, against 5% in updateSpeed.
                    u.coordU *= 1.2F;
                    if (u.coordU > u.coordV) u.coordU = u.coordV;
                }
                result = 1;
            }
        } else {
            // While the unit is blocked, coordU is only kept from exceeding coordV.
            if (u.coordU >= u.coordV) u.coordU = u.coordV;
        }
        return result;
    }

    public static void startAttack(UnitState u, int type, int delay, float aggro) {
        // Starts only when chainCount is -1; otherwise the call does nothing. Type 0 sets
        // chainPower to 142, so a delay of 20 gives chainTurns 162. Any other type gives
        // chainTurns equal to delay.
        if (u.chainCount == -1) {
            u.chainCount = type;
            if (type == 0) {
                u.chainPower = 142;
            } else {
                u.chainPower = 0;
            }
            u.chainTurns = u.chainPower + delay;
            u.aiAggro     = aggro;
            u.aiBias  = 1.0F;
            u.attackCount++;
        }
    }

    /**
     * Checks both buff slots of the host; the result stays 0 when u is on the host's side or is
     * not boosted.
     */
    public static int computeBonusFromHost(ActorState host, UnitState u) {
        int bonus = 0;
        for (int i = 0; i < 2; i++) {
            if ((u.isPlayer == host.isPlayer) || !u.isBoosted) continue;
            if (host.buffSlotA[i] == 37) {
                // The stat is truncated to whole thousands before the multiply: stats[1] 2500 with
                // buffSlotB 4 gives 8, and anything under 1000 gives 0. The first matching slot
                // wins.
                bonus = (int) (u.stats[1] / 1000.0F) * host.buffSlotB[i];
                break;
            }
        }
        return bonus;
    }

    /**
     * Same rule as computeBonusFromHost with a unit as the source: t must be an opposing boosted
     * unit.
     */
    public static int computeBonusDamage(UnitState u, UnitState t) {
        int bonus = 0;
        for (int i = 0; i < 2; i++) {
            if ((t.isPlayer == u.isPlayer) || !t.isBoosted) continue;
            if (u.buffSlotA[i] == 37) {
                bonus = (int) (t.stats[1] / 1000.0F) * u.buffSlotB[i];
                break;
            }
        }
        return bonus;
    }

    public static void activateSpecial(UnitState u) {
        for (int i = 0; i < 2; i++) {
            // Each slot coded 35 fires once, marked by buffSlotC, and only while skillLevel is 0
            // or less; a positive buffSlotB then blocks the second slot on the same call.
            if (!u.isBoosted || u.buffSlotA[i] != 35 || u.buffSlotC[i] != 0 || u.skillLevel > 0) continue;

            u.skillLevel = u.buffSlotB[i];
            u.buffSlotC[i]           = 1;
            u.skillCooldown     = 0;
            u.skillCost = 0;
            // chillTurns above 0 doubles the walking step and the animation rate elsewhere in this
            // class.
            u.chillTurns       = u.buffSlotB[i];
            u.chillPower        = 999999999;

            // The sound depends on GameView.gameState, and states 60 and 100 share one.
            switch (GameView.gameState) {
                case 30: Sound.PlayEffSnd(14); break;
                case 40: Sound.PlayEffSnd(5);  break;
                case 60:
                case 100: Sound.PlayEffSnd(3); break;
                default: Sound.PlayEffSnd(22); break;
            }
        }
    }

    public static void applyGroupBuff(UnitState u, UnitState[] units, int teamCount) {
        for (int i = 0; i < 2; i++) {
            if (!u.isBoosted || u.buffSlotA[i] != 36 || u.buffSlotC[i] != 0) {
                continue;
            }
            // Slot coded 36 fires once and is marked used before the team is scanned.
            u.buffSlotC[i] = 1;

            for (int j = 0; j < teamCount; j++) {
                if ((units[j].isPlayer == u.isPlayer) && units[j].isBoosted && units[j].levelA != 3) {
                    // Every same-side boosted unit not at levelA 3 is affected, u included, for
                    // buffSlotB * 60 (3 gives 180), subject to applyKnockdown's own checks.
                    applyKnockdown(units[j], u.buffSlotB[i] * 60);
                }
            }
        }
    }

    public static void updateBounds(UnitState[] units, int count) {
        // Starts from the field edges and tightens them; with no qualifying units, screenWidth -
        // 50 and 50 remain.
        leftBound  = BattleInfo.screenWidth - 50;
        rightBound = 50.0F;

        for (int i = 0; i < count; i++) {
            // Units at levelA 3 do not count toward either bound.
            if (units[i].levelA == 3) continue;
            if (units[i].isPlayer) {
                if (units[i].hpRatio < leftBound) {
                    leftBound = units[i].hpRatio;
                }
            } else {
                if (units[i].hpRatio > rightBound) {
                    rightBound = units[i].hpRatio;
                }
            }
        }
    }

    public static void applyAbilityEffect(UnitState w, UnitState entity) {
        for (int i = 0; i < 2; i++) {
            // Both slots are checked, so two slots coded 34 leave skillPower at the larger of
            // their values.
            if ((entity.isPlayer != w.isPlayer) && entity.isBoosted && w.buffSlotA[i] == 34) {
                raiseAiLevel(entity, w.buffSlotB[i]);
            }
        }
    }

    public static boolean isState4(UnitState u) {
        return !u.isBoosted && u.statusC == 4;
    }

    /**
     * Archers and catapults shoot in an arc; every other shot flies straight.
     */
    public static boolean firesArc(UnitState u) {
        return isState14(u) || isState15(u);
    }

    // The names that the battle modes call these checks and effects by.
    public static boolean isRegular(UnitState u) {
        // isRegular forwards to isIdle and so matches boosted units too; the other checks here are
        // false for any boosted unit.
        return isIdle(u);
    }

    public static boolean isMage(UnitState u) {
        return isState2(u);
    }

    public static boolean isBomber(UnitState u) {
        return isState6Or16(u);
    }

    public static boolean isLancer(UnitState u) {
        return isState8(u);
    }

    public static boolean isSpearman(UnitState u) {
        return isState9(u);
    }

    public static boolean isCannon(UnitState u) {
        return isState11(u);
    }

    public static boolean isPoisoner(UnitState u) {
        return isState12(u);
    }

    public static boolean isGunner(UnitState u) {
        return isState13(u);
    }

    public static boolean isArcher(UnitState u) {
        return isState14(u);
    }

    public static boolean isCatapult(UnitState u) {
        return isState15(u);
    }

    public static boolean isVenomThrower(UnitState u) {
        return isState17(u);
    }

    public static boolean isStunner(UnitState u) {
        return isState20Or21(u);
    }

    public static boolean isChariot(UnitState u) {
        return isState19(u);
    }

    public static boolean isRammer(UnitState u) {
        return isState3(u);
    }

    public static boolean isCharger(UnitState u) {
        return isState5(u);
    }

    public static boolean isRider(UnitState u) {
        return isState10(u);
    }

    public static boolean isStampede(UnitState u) {
        return isState18(u);
    }

    public static boolean isSlower(UnitState u) {
        return isState7(u);
    }

    public static boolean isPusher(UnitState u) {
        return isState4(u);
    }

    public static void applyFreeze(UnitState u, int type) {
        applyBuff(u, type);
    }

    public static void applyRage(UnitState u, int l) {
        raiseLimit(u, l);
    }

    public static void applyOnHit(UnitState w, UnitState entity) {
        applyAbilityEffect(w, entity);
    }

    public static void onDeath(UnitState u) {
        // onDeath and clearEffects both run activateSpecial.
        activateSpecial(u);
    }

    public static void clearEffects(UnitState u) {
        activateSpecial(u);
    }

    public static void onUnitDeath(UnitState u, UnitState[] units, int teamCount) {
        applyGroupBuff(u, units, teamCount);
    }

    public static void applyAura(UnitState u, int type, int delay, float aggro) {
        startAttack(u, type, delay, aggro);
    }

    public static boolean advanceAnimation(UnitState u, float duration) {
        return advanceFrame(u, duration);
    }

    public static int updateFrame(UnitState u, boolean allowSpecMult) {
        return updateSpeed(u, allowSpecMult);
    }

    public static int checkHitFrame(UnitState u) {
        // checkHitFrame and getHitFrame both consume an event, so calling both in one frame
        // advances the cursor twice.
        return nextHitEvent(u);
    }

    public static int getHitFrame(UnitState u) {
        return nextHitEvent(u);
    }

    public static int checkSecondHitFrame(UnitState u) {
        return peekHitEvent(u);
    }

    public static int getLateHitFrame(UnitState u) {
        return peekHitEvent(u);
    }

    public static int skillHitIndex(UnitState u) {
        // skillHitIndex, getSkillHitFrame and nextSkillHit consume from rangeTable; the three
        // methods after them only read the cursor.
        return takeNextHit(u);
    }

    public static int getSkillHitFrame(UnitState u) {
        return takeNextHit(u);
    }

    public static int nextSkillHit(UnitState u) {
        return takeNextHit(u);
    }

    public static int skillEndHitIndex(UnitState u) {
        return peekNextFrame(u);
    }

    public static int getSkillLateHitFrame(UnitState u) {
        return peekNextFrame(u);
    }

    public static int lastSkillHit(UnitState u) {
        return peekNextFrame(u);
    }

    public static int computeActorBonusDamage(ActorState host, UnitState u) {
        return computeBonusFromHost(host, u);
    }

    public static int projectileBonusDamage(ActorState host, UnitState u) {
        return computeBonusFromHost(host, u);
    }

    public static int bonusDamage(UnitState u, UnitState t) {
        return computeBonusDamage(u, t);
    }

    public static void sortUnits(UnitState[] units, int count) {
        // Only recomputes leftBound and rightBound; the array order stays the same.
        updateBounds(units, count);
    }

    /** The pets hand their knockback time as a float; whole frames count. */
    public static void applyBuff(UnitState u, float type) {
        // The cast truncates toward zero, so 2.9 becomes 2.
        applyBuff(u, (int) type);
    }
}
