package com.obreto.ms.battle;

public class BattleUnit
{
    public int level;
    public int startScore;
    public boolean alive;

    public static final int MAX_SKILL_LINES = 2;
    /**
     * Both arrays hold MAX_SKILL_LINES + 1 = 3 entries, indices 0 to 2.
     */
    public int[] skillCooldowns = new int[MAX_SKILL_LINES + 1];
    public int[] skillLevels = new int[MAX_SKILL_LINES + 1];;
    public int replayReward = 0;
    public int replayCost = 0;
    public int shieldTurns = 0;

    /**
     * As an episode (the episode list and its battle): cleared, the first clear's rewards (types
     * and counts), the replay's reward and price, and the battle's time (startScore, in frames).
     */
    public boolean cleared;
    public int[] rewardTypes = skillCooldowns, rewardCounts = skillLevels, unitIcons = skillCooldowns,
            unitFrames = skillLevels;
}
