package com.obreto.ms.kr.ui;

/**
 * What the PvP replies tell about the arena (PvpPacketHandler): the six top players (id, name and
 * level; the lobby shows the first one) and the PvP map, one entry per map index with its 3x3
 * unit matrix, unit codes, stats, cost and limit.
 */
public class ArenaRoster {
    public static final int TOP_COUNT = 6;
    /** Map entries the server may index (its indexes are used as they come). */
    public static final int MAP_SIZE = 32;

    public int[] ids = new int[TOP_COUNT];
    public String[] names = new String[TOP_COUNT];
    public int[] levels = new int[TOP_COUNT];

    public Unit[] units = new Unit[MAP_SIZE];
    public long[][] unitCodes = new long[MAP_SIZE][9];
    public int[] unitCosts = new int[MAP_SIZE];
    public int[] unitLimits = new int[MAP_SIZE];

    /** One map entry: its unit matrix and stats. */
    public static class Unit {
        public int[][] matrix = new int[3][3];
        public int hp;
        public int mp;
        public int atk;
        public int def;
        public int spd;
        public int luck;
    }

    public ArenaRoster() {
        for (int i = 0; i < TOP_COUNT; i++) {
            names[i] = "";
        }
        for (int i = 0; i < MAP_SIZE; i++) {
            units[i] = new Unit();
        }
    }
}
