package com.obreto.ms.kr.ui;

/**
 * Guild training bonuses: each attack-training level adds growthRate of the base attack, each
 * health-training level decayRate of the base health. slotValues and slotRanks come from the
 * master data.
 */
public class GuildConfig {
    public static float growthRate = 0.01F;
    public static float decayRate = 0.01F;
    public static int[] slotValues = new int[0];
    public static int[] slotRanks = new int[0];
}
