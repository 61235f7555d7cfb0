/*
 * Shared integer constants; BattleHud keeps its cycleTime between CYCLE_START (317) and CYCLE_END
 * (465), sending it back to CYCLE_START after it reaches CYCLE_END.
 */
package com.obreto.ms.kr.battle2;

public class GameConstants {
    public static final int ZERO = 0;
    public static final int CYCLE_START_PREV = 316;
    public static final int CYCLE_START = CYCLE_START_PREV + 1;
    public static final int CYCLE_END = 465;
    public static final int MAX_TIME = 1500;
    public static final int TIME_STEP = 300;

    public static int[] UNIT_COSTS = {
        160,  40,   50,   21,   21,   30,   15,   21,   27,   21,
        15,   40,   140,  21,   7,    13,   15,   360,  60,   21,
        24,   27,   27,   195,  40,   36,   55,   21,   70,   130,
        15,   21,   15,   55,   66,   50,   6,    3
    };
}
