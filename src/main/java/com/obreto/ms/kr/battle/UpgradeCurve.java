/*
 * Turns the per-unit base and step values in GameView.unitData into stats for a given level, and
 * also holds the experience table and a save-data query. Attack, health and cost share one linear
 * rule built on clampToZero, while bonus and time limit read the level directly.
 */
package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.GameView;

public class UpgradeCurve {
    private static int clampToZero(int value) {
        // The value is decremented first and then floored at zero, so 0 and 1 both give 0, 4 gives
        // 3, and negative values give 0.
        return --value < 0 ? 0 : value;
    }

    public static int calcAttack(int unitIdx, int level) {
        // Example: attackValues {100, 12} at level 4 gives 100 + 3*12 = 136, and levels 0 and 1
        // both give the base of 100. The float round trip is exact for magnitudes up to
        // 16,777,216.
        return (int) (float) (GameView.unitData[unitIdx].attackValues[0] + UpgradeCurve.clampToZero(level) * GameView.unitData[unitIdx].attackValues[1]);
    }

    public static int calcHealth(int unitIdx, int level) {
        return GameView.unitData[unitIdx].healthValues[0] + UpgradeCurve.clampToZero(level) * GameView.unitData[unitIdx].healthValues[1];
    }

    public static int calcCost(int unitIdx, int level) {
        return GameView.unitData[unitIdx].costValues[0] + UpgradeCurve.clampToZero(level) * GameView.unitData[unitIdx].costValues[1];
    }

    public static int calcBonus(int unitIdx, int level, boolean flag) {
        // Here the level is used without reduction, so bonusValues {5, 2} at level 3 gives 11.
        // Level 0 gives 0 unless flag is true, in which case it gives the base of 5.
        if (level == 0 && !flag) {
            return 0;
        }
        return GameView.unitData[unitIdx].bonusValues[0] + GameView.unitData[unitIdx].bonusValues[1] * level;
    }

    public static int calcTimeLimit(int unitIdx, int level) {
        if (level == 0) {
            return 0;
        }
        // The limit starts at bonusValues[2] for level 1 and drops by 120 per further level, so a
        // base of 3600 at level 4 gives 3240.
        return GameView.unitData[unitIdx].bonusValues[2] - (level - 1) * 120;
    }

    /**
     * The thresholds increase strictly, and the largest, 230,119,150, still fits in an int.
     */
    public static final int[] EXP_TABLE = {50, 200, 400, 650, 950, 1350, 1850, 2550, 3450, 4650, 6150, 8050, 10350, 13050, 16250, 20250, 24750, 29750, 35250, 41750, 49250, 57750, 67250, 78750, 92250, 107750, 125450, 145150, 167850, 193550, 222250, 253950, 288650, 326350, 367050, 410750, 457450, 507150, 560850, 618550, 680250, 745950, 815650, 889350, 967050, 1048750, 1134450, 1224150, 1318850, 1418550, 1523250, 1632950, 1747650, 1867350, 1992050, 2121750, 2256450, 2396150, 2542850, 2696550, 2857250, 3024950, 3199650, 3381350, 3570050, 3765750, 3968450, 4178150, 4397850, 4627550, 4867250, 5116950, 5376650, 5646350, 6466050, 7835750, 9755450, 12225150, 15444850, 19414550, 24134250, 29603950, 35823650, 42793350, 50513050, 58982750, 68202450, 78172150, 89091850, 100961550, 113781250, 127550950, 142270650, 157940350, 174560050, 192129750, 210649450, 230119150};
    public static final int MAX_RANK = 10;

    public static int findMaxUnlocked() {
        int max = GameView.saveData.unlockedStages[0];
        // The loop runs once, so the result is the larger of the first two entries, with a tie
        // keeping entry 0. unlockedStages needs at least two entries.
        for (int i = 0; i < 1; ++i) {
            if (GameView.saveData.unlockedStages[i] >= GameView.saveData.unlockedStages[i + 1]) continue;
            max = GameView.saveData.unlockedStages[i + 1];
        }
        return max;
    }

    /** Experience needed for each rank, as the result panel reads it. */
    public static final int[] levelExp = EXP_TABLE;
}
