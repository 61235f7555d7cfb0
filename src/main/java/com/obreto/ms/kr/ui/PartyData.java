package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.UnitRecord;

import java.util.ArrayList;

public class PartyData {
  public long id;
  public long timestamp;
  public long guildId;

  public ArrayList<MemberEntry> members;

  public int exp;
  public int level;
  public int tier;
  public int rank;
  public int kills;
  public int deaths;
  public int wins;
  public int gold;
  public int hp;
  public int attack;
  public int defense;
  public int magic;
  public int resistance;
  public int speed;
  public int accuracy;
  public int evasion;
  public int critical;
  public int luck;

  public String text;
  public String state;

  public MissionSlot[] slots;
  /** 0: anyone may join; 1: the leader approves each request. */
  public int joinType;
  public int memberCap;
  public int emblem;
  public int badges;
  public int reserve;
  public int selected;

  public PartyData() {
    members = new ArrayList<>();
    raidMembers = members;
    // Always 8 slots, each filled at construction so none start out null.
    slots = new MissionSlot[8];
    guildId = 0L;
    text = "";
    for (int i = 0; i < 8; i++) {
      slots[i] = new MissionSlot();
    }
  }

  /**
   * Returns the first member with a matching id, or -1 if none matches.
   */
  public static int indexOfMember(PartyData data, long id) {
    for (int i = 0; i < data.members.size(); i++) {
      if (data.members.get(i).id == id) return i;
    }
    return -1;
  }

  public static void setMemberState(PartyData data, long id, int state) {
    int idx = indexOfMember(data, id);
    if (idx >= 0) {
      data.members.get(idx).state = state;
    }
  }

  public static void saveParty(PartyData data) {
    // Unused cache entries are released first. Then the names of members with a positive id and
    // state 1 (attacking the raid) are stored.
    PageCache.releaseUnused(GuildScreen.attackEffects, data);
    for (int i = 0; i < data.members.size(); i++) {
      if (data.members.get(i).id > 0L && data.members.get(i).state == 1) {
        PageCache.store(GuildScreen.attackEffects, data.members.get(i).id, data.members.get(i).name);
      }
    }
  }

  public static void markSelected(PartyData data, long id) {
    for (int i = 0; i < data.members.size(); i++) {
      // Role 100 (the leader) is exclusive: the matching member gets it, and any other member
      // holding 100 is reset to 0. Other roles are left alone.
      if (data.members.get(i).id == id) {
        data.members.get(i).role = 100;
      } else if (data.members.get(i).role == 100) {
        data.members.get(i).role = 0;
      }
    }
  }

  public static void markCurrent(PartyData data, long id) {
    for (int i = 0; i < data.members.size(); i++) {
      // Role 1 (the deputy) is exclusive in the same way. A leader that matches here is overwritten
      // with 1.
      if (data.members.get(i).id == id) {
        data.members.get(i).role = 1;
      } else if (data.members.get(i).role == 1) {
        data.members.get(i).role = 0;
      }
    }
  }

  public static void updateFlags(PartyData data, ArrayList<UnitRecord> records) {
    for (int i = 0; i < records.size(); i++) {
      // Every record is unlocked first, so records no longer in the party end up unlocked.
      records.get(i).locked = false;
      for (int j = 0; j < data.members.size(); j++) {
        if (records.get(i).recordId == data.members.get(j).id) {
          records.get(i).locked = true;
          // Setting j to size ends the inner loop at the first match.
          j = data.members.size();
        }
      }
    }
  }

  /**
   * The guild's raid: its level and its boss's health left (0: the raid is over); the guild
   * event stage and round.
   */
  public int raidLevel, raidProgress, eventStage, eventRound;
  /** The player's rank and position in the guild ranking, and the player's grade in the guild. */
  public int rankIndex, position, ownGrade, guildGrade;
  /** The guild's base was built (set once the reply comes). */
  public int baseFlag;
  /** The guild's stamina supply and stock (training reply, sent to the chat with the others). */
  public int supply, stock;
  /** The guild quest that a stage battle advances: id, step, value, goal, state and total. */
  public int progressId, progressStep, progressValue, progressGoal, progressState, progressTotal;
  /** Chat room rejoin counter (guild war ping). */
  public int roomCounter;
  /** When the guild settings were synced, and the five guild facility levels. */
  public long lastSyncTime;
  public int levelA, levelB, levelC, levelD, levelE;
  /** 0 until the player has checked in at the guild today. */
  public int checkInState;
  /** The guild session: its state (below 0 none). */
  public int sessionState;
  /** Time left of the arena session and of the guild badge bonus, and the last guild login. */
  public int sessionTime;
  public long badgeTime, lastLoginTime;
  /** The guild deck penalty, member count, and the best castle stage, castle count and record. */
  public int deckPenalty, memberCount, stageLevel, castleCount, bestRecord;

  /** The member list changed: the members' payloads are stored again. */
  public static void refresh(PartyData data) {
    saveParty(data);
  }

  /** The members under the name the raid battle ranks them by. */
  public ArrayList<MemberEntry> raidMembers;
}
