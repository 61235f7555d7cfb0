package com.obreto.ms.kr.ui;

/**
 * Guild training: what a training level adds (the guild bonuses of GuildConfig), how long a
 * training takes by the points a hero already has, and each training slot's donation goal.
 */
public class TrainingConfig {
    public static final float attackRate = GuildConfig.growthRate;
    public static final float defenseRate = GuildConfig.decayRate;
    /** Minutes a training takes for a hero with 0 to 49 points: 30 more for each ten points. */
    public static final int[] trainTimes = new int[50];
    /** Gold each of the eight training slots needs from donations. */
    public static final int[] donationGoals = {100000, 200000, 300000, 500000, 700000, 1000000, 1500000, 2000000};

    static {
        for (int i = 0; i < trainTimes.length; i++) {
            trainTimes[i] = 60 + i / 10 * 30;
        }
    }
}
