package com.obreto.ms.kr.ui;

/** One training slot of the guild: its state, the member who owns it and the task it runs. */
public class MissionSlot {
    public int state;
    public long ownerId;
    public int donated;
    public GuildStat task = new GuildStat();
}
