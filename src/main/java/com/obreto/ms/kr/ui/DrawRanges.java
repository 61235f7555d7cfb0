package com.obreto.ms.kr.ui;

/**
 * The id ranges that the draws use after a bought product changes them (PacketHandler,
 * ShopResponseHandler): for each of the three pools the first id, the current id and the last id
 * (GameConfig2.HERO_ID_RANGES and SKILL_RANGES rows).
 */
public class DrawRanges {
    /** First hero pool: current and first id, last id. */
    public int posY, level, speed;
    /** Second hero pool: current and first id, last id. */
    public int seedTime, attackPower, defense;
    /** Skill pool: current and first id, last id. */
    public int skillLevels, totalDamage, cardFlags;
}
