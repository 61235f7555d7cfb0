package com.obreto.ms.kr.ui;

/** A guild training task: which hero (heroType, tier, heroId) trains in which slot until endTime. */
public class GuildStat {
    public int slotIndex;
    public long heroId;
    public int heroType;
    public int tier;
    public int kind;
    public long endTime;
    public long encodedValue;
}
