package com.obreto.ms.battle;

public class BattleUnit
{
    public int level;
    public int exp;
    public boolean alive;

    public static final int MAX_SKILL_LINES = 2;
    /**
     * Both arrays hold MAX_SKILL_LINES + 1 = 3 entries, indices 0 to 2.
     */
    public int[] skillCooldowns = new int[MAX_SKILL_LINES + 1];
    public int[] skillLevels = new int[MAX_SKILL_LINES + 1];;
    public int buffCount = 0;
    public int stunTurns = 0;
    public int shieldTurns = 0;

    /** As a story of the episode screen (and its chapter): cleared, rewards and replay price. */
    public boolean cleared;
    public int[] rewardTypes = skillCooldowns, rewardCounts = skillLevels;
    public int replayReward, replayCost;
}
