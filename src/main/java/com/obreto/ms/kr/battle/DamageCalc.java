/*
 * Picks a StageRecord from one of GameView's static tables according to flags and a unit, row or
 * level index, then turns it into a number: speed scaled by the shared dmgScaleA or dmgScaleB, a
 * stat bonus, an attack or health value grown by level, or a unit's damage split over its hit
 * count. Each Alt method repeats its partner's selection with altMainData, subBaseData or the
 * matching count tables, and the Alt stat and level methods also lack the specialData branch.
 * BattleTurn's start methods set both scales and call toIndex, normalizeLevel and growthValue to
 * size spawned units. The overloads at the end only forward to these methods under other names and
 * parameter lists.
 */
package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.UnitData;

public class DamageCalc {

    /**
     * Percentages: 100 means unscaled; BattleTurn sets A to 110 for combo and boss battles.
     */
    public static int dmgScaleA;
    public static int dmgScaleB;

    public static final int ROW_SIZE = 30;

    /**
     * Returns moveSpeed / 100 times dmgScaleA / 100 when useGrowth is set, else times dmgScaleB /
     * 100; moveSpeed 150 with dmgScaleA 110 gives 1.5 * 1.1 = 1.65.
     */
    public static float scaledStat(int statIdx, boolean altRow, boolean useGrowth,
                                   int bossRef, int bossIdx, boolean isSpecial) {
        StageRecord d;
        if (isSpecial) {
            d = GameView.specialData[statIdx];
        } else if (useGrowth) {
            if (altRow) {
                d = GameView.mainData[bossRef][statIdx];
            } else if (bossIdx == 0) {
                d = GameView.altData[bossRef][statIdx];
            } else {
                d = GameView.bossData[bossRef];
            }
        } else if (altRow) {
            d = GameView.mainData[bossRef][statIdx];
        } else {
            d = GameView.baseData[statIdx];
        }
        float scale = d.moveSpeed / 100f;
        return useGrowth ? scale * dmgScaleA / 100f : scale * dmgScaleB / 100f;
    }

    public static float scaledStatAlt(int statIdx, boolean altRow, boolean useGrowth,
                                      int bossRef, int bossIdx, boolean isSpecial) {
        StageRecord d;
        if (useGrowth) {
            if (altRow) {
                d = GameView.mainData[bossRef][statIdx];
            } else if (bossIdx == 0) {
                d = GameView.altMainData[bossRef][statIdx];
            } else {
                d = GameView.bossData[bossRef];
            }
        } else if (altRow) {
            d = GameView.mainData[bossRef][statIdx];
        } else {
            d = GameView.subBaseData[statIdx];
        }
        float scale = d.moveSpeed / 100f;
        return useGrowth ? scale * dmgScaleA / 100f : scale * dmgScaleB / 100f;
    }

    /**
     * bossRef is not read; the row comes from isSpecial, then altRow, then altData.
     */
    public static int baseBonus(int unitId, boolean altRow, int bossRef,
                                boolean isSpecial, int statIdx) {
        StageRecord d;
        if (isSpecial) {
            d = GameView.mainData[unitId][statIdx];
        } else if (altRow) {
            d = GameView.bossData[unitId];
        } else {
            d = GameView.altData[unitId][statIdx];
        }
        return d.statBonus;
    }

    public static int baseBonusAlt(int unitId, boolean altRow, int bossRef,
                                   boolean isSpecial, int statIdx) {
        StageRecord d;
        if (isSpecial) {
            d = GameView.mainData[unitId][statIdx];
        } else if (altRow) {
            d = GameView.bossData[unitId];
        } else {
            d = GameView.altMainData[unitId][statIdx];
        }
        return d.statBonus;
    }

    // Level-based value from the selected unit data row.
    public static float levelValue(int unitId, int level, boolean multiplyCount,
                                   boolean altMode, int rowId, int rowType, boolean isSpecial) {
        StageRecord d;
        if (isSpecial) {
            d = GameView.specialData[unitId];
        } else if (altMode) {
            if (multiplyCount) {
                d = GameView.mainData[rowId][unitId];
            } else if (rowType == 0) {
                d = GameView.altData[rowId][unitId];
            } else {
                d = GameView.bossData[rowId];
            }
        } else if (multiplyCount) {
            d = GameView.mainData[rowId][unitId];
        } else {
            d = GameView.baseData[unitId];
        }

        float value;
        // A linear formula from level 1 is used for mainData rows or any nonzero rowType; level 0
        // or below counts as level 1.
        if (multiplyCount || rowType != 0) {
            int li = (level > 0) ? level : 1;
            value = d.attackPower + (li - 1) * d.stepValue;
        } else {
            // Below 5 the level drops by one before the remainder, so level 3 gives attackPower +
            // 2 * stepValue, and level 7 in base mode gives 7 % 5 = 2 as well; level 0 becomes -1,
            // and Java's remainder keeps the sign, giving attackPower - stepValue.
            if (level < 5) level--;
            value = altMode
                    ? d.attackPower + (level % 10) * d.stepValue
                    : d.attackPower + (level % 5) * d.stepValue;
        }
        return value;
    }

    public static float levelValueAlt(int unitId, int level, boolean multiplyCount,
                                      boolean altMode, int rowId, int rowType, boolean isSpecial) {
        StageRecord d;
        if (altMode) {
            if (multiplyCount) {
                d = GameView.mainData[rowId][unitId];
            } else if (rowType == 0) {
                d = GameView.altMainData[rowId][unitId];
            } else {
                d = GameView.bossData[rowId];
            }
        } else if (multiplyCount) {
            d = GameView.mainData[rowId][unitId];
        } else {
            d = GameView.subBaseData[unitId];
        }

        float value;
        if (multiplyCount || rowType != 0) {
            int li = (level > 0) ? level : 1;
            value = d.attackPower + (li - 1) * d.stepValue;
        } else {
            if (level < 5) level--;
            value = altMode
                    ? d.attackPower + (level % 10) * d.stepValue
                    : d.attackPower + (level % 5) * d.stepValue;
        }
        return value;
    }

    // Divides baseDamage by the unit's hit count (at least 1).
    public static float damagePerHit(UnitState unit) {
        int count = 0;

        if (unit.unitKind == 1) {
            // Hit count = number of non-negative target entries.
            for (int i = 0; i < 3; i++) {
                if (unit.targets[i] >= 0) {
                    count++;
                }
            }
        } else if (unit.isSummoned) {
            count = GameView.summonCounts[unit.levelC];
        } else if (unit.isPlayer) {
            if (unit.isBoosted) {
                count = GameView.mainCounts[unit.levelB][unit.levelC];
            } else if (CombatMath.isIdle(unit)) {
                count = GameView.altCounts[unit.levelB][unit.levelC];
            } else {
                count = GameView.bossCounts[unit.levelB];
            }
        } else if (unit.isBoosted) {
            count = GameView.mainCounts[unit.levelB][unit.levelC];
        } else {
            count = GameView.baseCounts[unit.levelC];
        }

        // A count of 0 or less would divide by zero, so it becomes 1 and the full baseDamage is
        // returned.
        int divisor = (count > 0) ? count : 1;
        return unit.baseDamage / divisor;
    }

    // Mirrors damagePerHit but uses the alt count tables.
    public static float damagePerHitAlt(UnitState unit) {
        int count = 0;

        if (unit.unitKind == 1) {
            for (int i = 0; i < 3; i++) {
                if (unit.targets[i] >= 0) {
                    count++;
                }
            }
        } else if (unit.isPlayer) {
            if (unit.isBoosted) {
                count = GameView.mainCounts[unit.levelB][unit.levelC];
            } else if (CombatMath.isIdle(unit)) {
                count = GameView.altMainCounts[unit.levelB][unit.levelC];
            } else {
                count = GameView.bossCounts[unit.levelB];
            }
        } else if (unit.isBoosted) {
            count = GameView.mainCounts[unit.levelB][unit.levelC];
        } else {
            count = GameView.subBaseCounts[unit.levelC];
        }

        int divisor = (count > 0) ? count : 1;
        return unit.baseDamage / divisor;
    }

    // Growth value from the selected unit data row.
    public static float growthValue(int unitId, int level, boolean multiplyCount,
                                    boolean altMode, int rowId, int rowType, boolean isSpecial) {
        // Unlike levelValue, the level is only clamped to at least 1, with no decrement below 5.
        int li = (level <= 0) ? 1 : level;
        StageRecord d;
        if (isSpecial) {
            d = GameView.specialData[unitId];
        } else if (altMode) {
            if (multiplyCount) {
                d = GameView.mainData[rowId][unitId];
            } else if (rowType == 0) {
                d = GameView.altData[rowId][unitId];
            } else {
                d = GameView.bossData[rowId];
            }
        } else if (multiplyCount) {
            d = GameView.mainData[rowId][unitId];
        } else {
            d = GameView.baseData[unitId];
        }
        // In altMode with rowType 0, level 12 gives maxHp + 2 * growthStep and level 10 gives
        // maxHp alone, because the remainder wraps every 10 levels (every 5 outside altMode).
        return (multiplyCount || rowType != 0)
                ? d.maxHp + (li - 1) * d.growthStep
                : (altMode
                ? d.maxHp + (li % 10) * d.growthStep
                : d.maxHp + (li % 5) * d.growthStep);
    }

    // Mirrors growthValue but uses the alt roster arrays.
    public static float growthValueAlt(int unitId, int level, boolean multiplyCount,
                                       boolean altMode, int rowId, int rowType, boolean isSpecial) {
        int li = (level <= 0) ? 1 : level;
        StageRecord d;
        if (altMode) {
            if (multiplyCount) {
                d = GameView.mainData[rowId][unitId];
            } else if (rowType == 0) {
                d = GameView.altMainData[rowId][unitId];
            } else {
                d = GameView.bossData[rowId];
            }
        } else if (multiplyCount) {
            d = GameView.mainData[rowId][unitId];
        } else {
            d = GameView.subBaseData[unitId];
        }
        return (multiplyCount || rowType != 0)
                ? d.maxHp + (li - 1) * d.growthStep
                : (altMode
                ? d.maxHp + (li % 10) * d.growthStep
                : d.maxHp + (li % 5) * d.growthStep);
    }

    // True for cv in [6, 27].
    public static boolean isMidRange(int cv) {
        return cv >= 6 && cv <= 27;
    }

    /**
     * Pack values keep their last three digits, 2013 giving 13; otherwise types 0 to 5 map to
     * themselves, 6 to 27 shift down by 6 so 10 gives 4, and anything above gives -1.
     */
    public static int toIndex(int cv, boolean usePackDigit) {
        if (usePackDigit) return cv % 1000;
        if (cv < 6) return cv;
        if (cv <= 27) return cv - 6;
        return -1;
    }

    /**
     * With packDigit set the level parameter's thousands are returned; otherwise usePackDigit
     * returns level as is and a clear flag returns cv / 10, so a width of 23 gives 2.
     */
    public static int normalizeLevel(boolean usePackDigit, int level,
                                     int cv, boolean packDigit) {
        if (packDigit) return level / 1000;
        return usePackDigit ? level : cv / 10;
    }

    /**
     * Each group spans 30 rows, one per 5 levels; group 2 at level 14 gives 60 + 2 = 62.
     */
    public static int rowIndex(int group, int level) {
        return group * ROW_SIZE + level / 5;
    }

    // The names the battle modes call damagePerHit by, each right after baseDamage is set.
    public static float computeBaseDamage(UnitState unit) {
        return damagePerHit(unit);
    }

    public static float applyModifiers(UnitState unit) {
        return damagePerHit(unit);
    }

    public static float applyBonuses(UnitState unit) {
        return damagePerHit(unit);
    }

    public static float adjustAttack(UnitState unit) {
        return damagePerHit(unit);
    }

    public static float attackValue(int unitId, int level, boolean multiplyCount,
                                    boolean altMode, int rowId, int rowType, boolean isSpecial) {
        return levelValue(unitId, level, multiplyCount, altMode, rowId, rowType, isSpecial);
    }

    // The episode and arena battles call the multiplier levelValue and the level value scaledStat.
    public static float levelValue(int statIdx, boolean altRow, boolean useGrowth,
                                   int bossRef, int bossIdx, boolean isSpecial) {
        // The six-argument overload forwards to the six-argument scaledStat, the speed multiplier.
        return scaledStat(statIdx, altRow, useGrowth, bossRef, bossIdx, isSpecial);
    }

    public static float scaledStat(int unitId, int level, boolean multiplyCount,
                                   boolean altMode, int rowId, int rowType, boolean isSpecial) {
        // The seven-argument overload calls the seven-argument levelValue, which does its own
        // lookup, so the two aliases do not call each other in a loop.
        return levelValue(unitId, level, multiplyCount, altMode, rowId, rowType, isSpecial);
    }

    /** The arena's extra units take their row as rowIndex gives it. */
    public static int levelValue(int group, int level) {
        return rowIndex(group, level);
    }
}
