/*
 * Holds one player's battle profile (six unit slots plus an extra slot, runes, soldier and pet
 * levels, and rank data) and moves it between profiles, JSON text and a checksum. reset clears a
 * profile in place, copyFrom copies one profile into another, and toJson and fromJson write and
 * read the same keys. updateChecksum stores a sum of native encodings, which isChecksumValid
 * recomputes and compares. Many later fields are second names for the same arrays and objects,
 * bound in the constructor, so a write under one name is seen under all of them.
 */
package com.obreto.ms.kr.battle4;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProfile {
   public UnitSlot[] slots;
   public UnitSlot extraSlot;
   public boolean isSelf;
   public int rank;
   public String name;
   public String guildName;
   public int tier;
   /**
    * Three levels, set to 1 by reset; the same array is also seen as levels and supportIds.
    */
   public int[] soldierLevels;
   /**
    * Seven flags: reset fills all seven, while copyFrom copies only indexes 0 to 5.
    */
   public boolean[] soldierUnlocked;
   /**
    * Seven entries shared with hitTimers, flashTimers, cooldownTimers, hitFlash and slotCooldown,
    * so clearing this array clears all of them.
    */
   public int[] slotStates;
   public int profileNum;
   /**
    * Also reachable as entries; its order is the slot_idx order that toJson writes.
    */
   public ArrayList<UnitData> runes;
   public int rankPoint;
   public int followMe;
   public int winningCount;
   public boolean isReady;
   public boolean isLocked;
   public int guildMark;
   public int level;
   /**
    * Sum written by updateChecksum, copied as is by copyFrom and compared by isChecksumValid.
    */
   public int checksum;
   /**
    * Pet ids per pet slot, -1 after reset; the same array is also seen as petIds and specials.
    */
   public int[] petSlots;
   public int[] petLevels;
   public int[] petSlotLevels;

   public PlayerProfile() {
      // Allocates every array and card that the alias assignments below point at; those
      // assignments must stay after these lines or the aliases would hold null.
      this.slots = new UnitSlot[6];
      this.soldierLevels = new int[3];
      this.soldierUnlocked = new boolean[7];
      this.slotStates = new int[7];

      for(int i = 0; i < 6; ++i) {
         this.slots[i] = new UnitSlot();
      }

      this.runes = new ArrayList<>();
      this.extraSlot = new UnitSlot();
      this.petSlots = new int[3];
      this.petLevels = new int[3];
      this.petSlotLevels = new int[3];
      // The chained assignment makes cards, slotItems and slots one array, so a card reached
      // through any of these names is the same UnitSlot object.
      this.cards = this.slotItems = this.slots;
      this.entries = this.runes;
      this.leader = this.leaderSlot = this.extraSlot;
      this.levels = this.supportIds = this.soldierLevels;
      this.petIds = this.specials = this.petSlots;
      this.reloadLevels = this.petSlotLevels;
      // All five timer names share the seven-entry slotStates array, so a write to hitTimers[2] is
      // read back as slotCooldown[2].
      this.hitTimers = this.flashTimers = this.cooldownTimers = this.hitFlash = this.slotCooldown = this.slotStates;
      // slotReady already exists here because Java runs field initializers before the constructor
      // body, so defeated and slotReady name one seven-entry array.
      this.defeated = this.slotReady;
   }

   /**
    * Restores defaults in place without allocating; tier, rankPoint, profileNum, followMe,
    * winningCount, guildMark, checksum, slotLocked, quakeUsed and ownerId keep their old values.
    */
   public static void reset(PlayerProfile profile) {
      MathUtil.fill(profile.soldierLevels, 1);
      MathUtil.fill(profile.soldierUnlocked, false);
      MathUtil.fill(profile.slotStates, 0);
      profile.isReady = false;
      profile.isLocked = false;
      profile.name = "";
      profile.rank = -1;
      profile.isSelf = false;
      // guildName must stay non-null, because toJson calls compareTo on it.
      profile.guildName = "";

      for(int i = 0; i < 6; ++i) {
         profile.slots[i].reset();
      }

      profile.extraSlot.reset();
      // Clearing the runes matters before fromJson, which inserts runes by slot_idx into the
      // existing list instead of replacing it.
      profile.runes.clear();

      for(int i = 0; i < 3; ++i) {
         // Pet ids become -1 while their levels become 0.
         profile.petSlots[i] = -1;
         profile.petLevels[i] = 0;
         profile.petSlotLevels[i] = 0;
      }

      profile.level = 0;
   }

   /**
    * Copies field by field into target's own arrays and cards, so target keeps its objects and
    * aliases; slotLocked, quakeUsed and ownerId are not copied.
    */
   public static void copyFrom(PlayerProfile target, PlayerProfile source) {
      target.tier = source.tier;
      target.rank = source.rank;
      target.rankPoint = source.rankPoint;
      target.name = source.name;
      target.guildName = source.guildName;
      target.profileNum = source.profileNum;
      target.followMe = source.followMe;
      target.winningCount = source.winningCount;

      for(int i = 0; i < 3; ++i) {
         target.soldierLevels[i] = source.soldierLevels[i];
         target.petSlots[i] = source.petSlots[i];
         target.petLevels[i] = source.petLevels[i];
         target.petSlotLevels[i] = source.petSlotLevels[i];
      }

      // Only indexes 0 to 5 are copied, so index 6 of target's seven-entry soldierUnlocked and
      // slotStates keeps its old value.
      for(int i = 0; i < 6; ++i) {
         target.soldierUnlocked[i] = source.soldierUnlocked[i];
         target.slotStates[i] = source.slotStates[i];
         UnitSlot.copyFrom(target.slots[i], source.slots[i]);
      }

      UnitSlot.copyFrom(target.extraSlot, source.extraSlot);
      target.isSelf = source.isSelf;
      // The list is refilled with source's UnitData references, so both profiles then share the
      // same rune objects, and a change to one rune shows in both.
      target.runes.clear();

      for(int i = 0; i < source.runes.size(); ++i) {
         target.runes.add(source.runes.get(i));
      }

      target.isReady = source.isReady;
      target.isLocked = source.isLocked;
      target.guildMark = source.guildMark;
      target.level = source.level;
      target.checksum = source.checksum;
   }

   /**
    * Builds one JSON object from the scalar fields, a soldier object, six slot_info entries, one
    * rune_info entry per rune, three pet_info entries and three war upgrade values.
    */
   public static String toJson(PlayerProfile profile) {
      JSONObject root = new JSONObject();
      JSONObject soldierObj = new JSONObject();
      JSONArray slotArray = new JSONArray();
      JSONArray runeArray = new JSONArray();
      JSONArray petArray = new JSONArray();

      try {
         root.put("name", profile.name);
         // Both branches store the same text; a null guildName throws NullPointerException here,
         // which the JSONException catch does not stop.
         if(profile.guildName.compareTo("") == 0) {
            root.put("guildName", "");
         } else {
            root.put("guildName", profile.guildName);
         }

         root.put("tier", profile.tier);
         root.put("rank", profile.rank);
         // Key spellings such as profilNum, rankpoint, Level and Shape must match fromJson
         // exactly, since fromJson reads them with getInt.
         root.put("profilNum", profile.profileNum);
         root.put("followMe", profile.followMe);
         root.put("winningCount", profile.winningCount);
         root.put("rankpoint", profile.rankPoint);
         root.put("guildMark", profile.guildMark);
         root.put("Level", profile.level);
         soldierObj.put("soldier_level_0", profile.soldierLevels[0]);
         soldierObj.put("soldier_level_1", profile.soldierLevels[1]);
         soldierObj.put("soldier_level_2", profile.soldierLevels[2]);
         root.put("soldier", soldierObj);

         int i;
         JSONObject entry;
         for(i = 0; i < 6; ++i) {
            entry = new JSONObject();
            entry.put("num", profile.slots[i].unitType);
            entry.put("idx", profile.slots[i].uid);
            entry.put("level", profile.slots[i].starLevel);
            entry.put("overPowerCount", profile.slots[i].countLimit);
            entry.put("overPowerAtt", profile.slots[i].rollCount);
            entry.put("overPowerAttSpeed", profile.slots[i].defenseCount);
            entry.put("overPowerCool", profile.slots[i].buffCount);
            entry.put("overPowerCriDmg", profile.slots[i].attackCount);
            entry.put("overPowerCriPer", profile.slots[i].healCount);
            entry.put("overPowerHp", profile.slots[i].hitCount);
            entry.put("healthHp", profile.slots[i].bonusB);
            entry.put("healthAtt", profile.slots[i].bonusA);
            entry.put("skillLevel", profile.slots[i].extraValue);

            // Flattens the 3x3 posGrid row by row: for cell 5, 5/3 is 1 and 5%3 is 2, so rune_5
            // holds posGrid[1][2].
            for(int cell = 0; cell < 9; ++cell) {
               entry.put("rune_" + cell, profile.slots[i].posGrid[cell / 3][cell % 3]);
            }

            slotArray.put(entry);
         }

         root.put("slot_info", slotArray);

         for(i = 0; i < profile.runes.size(); ++i) {
            entry = new JSONObject();
            // slot_idx is the list position, which fromJson uses to insert the rune back in the
            // same place.
            entry.put("slot_idx", i);
            entry.put("idx", profile.runes.get(i).lastUpdate);
            entry.put("kind", profile.runes.get(i).bonus);
            entry.put("Shape", profile.runes.get(i).base);
            entry.put("star", profile.runes.get(i).count);
            // Scale is stored as truncated hundredths: 1.257 times 100 gives 125.7, which becomes
            // 125, and fromJson turns that back into 1.25.
            entry.put("stat", (int)(profile.runes.get(i).scale * 100.0F));
            runeArray.put(entry);
         }

         root.put("rune_info", runeArray);

         for(i = 0; i < 3; ++i) {
            entry = new JSONObject();
            entry.put("slot_idx", i);
            entry.put("petslot", profile.petSlots[i]);
            entry.put("petlevel", profile.petLevels[i]);
            entry.put("petslotlevel", profile.petSlotLevels[i]);
            petArray.put(entry);
         }

         root.put("pet_info", petArray);
         // War upgrades are read from GameView.saveData, not from the profile, whichever profile
         // is being serialized.
         root.put("war_attup", GameView.saveData.warUpgrades[0]);
         root.put("war_hpup", GameView.saveData.warUpgrades[1]);
         root.put("war_speedup", GameView.saveData.warUpgrades[2]);
      } catch (JSONException e) {
         // When a put fails, the trace is printed and the JSON built up to that point is still
         // returned.
         e.printStackTrace();
      }

      return root.toString();
   }

   /**
    * Deserializes a PlayerProfile from its JSON string representation.
    *
    * @param profile        Target profile to populate.
    * @param jsonString     JSON string (produced by {@link #toJson}).
    */
   public static void fromJson(PlayerProfile profile, String jsonString) {
      try {
         // A missing key or wrong type throws JSONException, which is caught below; fields
         // assigned before the failure keep their new values and later fields keep their old ones.
         JSONObject root = new JSONObject(jsonString);

         profile.name = root.getString("name");
         profile.guildName = root.getString("guildName");
         profile.tier = root.getInt("tier");
         profile.rank = root.getInt("rank");
         profile.profileNum = root.getInt("profilNum");
         profile.followMe = root.getInt("followMe");
         profile.winningCount = root.getInt("winningCount");
         profile.rankPoint = root.getInt("rankpoint");
         profile.guildMark = root.getInt("guildMark");
         profile.level = root.getInt("Level");

         // isSelf is only ever set to true here, so a reused profile needs reset first to clear
         // it; a null playerName would throw NullPointerException.
         if (profile.name.compareTo(GameView.saveData.playerName) == 0) {
            profile.isSelf = true;
         }

         JSONObject soldierObj = root.getJSONObject("soldier");
         profile.soldierLevels[0] = soldierObj.getInt("soldier_level_0");
         profile.soldierLevels[1] = soldierObj.getInt("soldier_level_1");
         profile.soldierLevels[2] = soldierObj.getInt("soldier_level_2");

         JSONArray slotArray = root.getJSONArray("slot_info");
         // Reads at most six slots: a seven-entry array fills slots 0 to 5 and ignores the rest,
         // and a shorter array leaves the later slots unchanged.
         for (int i = 0; i < slotArray.length() && i < profile.slots.length; i++) {
            JSONObject slotObj = slotArray.getJSONObject(i);
            profile.slots[i].unitType         = slotObj.getInt("num");
            profile.slots[i].uid              = slotObj.getInt("idx");
            profile.slots[i].starLevel        = slotObj.getInt("level");
            profile.slots[i].countLimit       = slotObj.getInt("overPowerCount");
            profile.slots[i].rollCount        = slotObj.getInt("overPowerAtt");
            profile.slots[i].defenseCount     = slotObj.getInt("overPowerAttSpeed");
            profile.slots[i].buffCount        = slotObj.getInt("overPowerCool");
            profile.slots[i].attackCount      = slotObj.getInt("overPowerCriDmg");
            profile.slots[i].healCount        = slotObj.getInt("overPowerCriPer");
            profile.slots[i].hitCount         = slotObj.getInt("overPowerHp");
            profile.slots[i].bonusB           = slotObj.getInt("healthHp");
            profile.slots[i].bonusA           = slotObj.getInt("healthAtt");
            profile.slots[i].extraValue       = slotObj.getInt("skillLevel");

            // Reverses toJson's flattening: rune_7 goes to posGrid[7/3][7%3], which is
            // posGrid[2][1].
            for (int cell = 0; cell < 9; cell++) {
               profile.slots[i].posGrid[cell / 3][cell % 3] = slotObj.getInt("rune_" + cell);
            }
         }

         JSONArray runeArray = root.getJSONArray("rune_info");
         for (int i = 0; i < runeArray.length(); i++) {
            JSONObject runeObj = runeArray.getJSONObject(i);
            int slotIdx = runeObj.getInt("slot_idx");
            // slot_idx may equal the current size, which appends; toJson writes 0, 1, 2 in order,
            // so on an empty list each rune appends in turn. Negative or larger indexes are
            // skipped, and on a non-empty list the new runes are inserted among the old ones.
            if (slotIdx < 0 || slotIdx > profile.runes.size()) {
               continue;
            }
            UnitData stats = new UnitData();
            stats.lastUpdate = runeObj.getLong("idx");
            stats.bonus      = runeObj.getInt("kind");
            stats.base       = runeObj.getInt("Shape");
            stats.count      = runeObj.getInt("star");
            // Dividing the int by a float gives the scale back from hundredths: 125 becomes 1.25.
            stats.scale      = runeObj.getInt("stat") / 100.0F;
            profile.runes.add(slotIdx, stats);
         }

         JSONArray petArray = root.getJSONArray("pet_info");
         // Exactly three entries are read; with fewer, getJSONObject throws and the war upgrades
         // below are never read. Each entry's own slot_idx, not its position, picks the pet slot.
         for (int i = 0; i < 3; i++) {
            JSONObject petObj = petArray.getJSONObject(i);
            int petSlot = petObj.getInt("slot_idx");
            if (petSlot < 0 || petSlot >= profile.petSlots.length) {
               continue;
            }
            profile.petSlots[petSlot]      = petObj.getInt("petslot");
            profile.petLevels[petSlot]     = petObj.getInt("petlevel");
            profile.petSlotLevels[petSlot] = petObj.getInt("petslotlevel");
         }

         // War upgrades are written into the current PvP opponent reached through
         // MessageDialog.game, not into profile.
         MessageDialog.game.pvpBattle.opponent.warUpgrades[0] = root.getInt("war_attup");
         MessageDialog.game.pvpBattle.opponent.warUpgrades[1] = root.getInt("war_hpup");
         MessageDialog.game.pvpBattle.opponent.warUpgrades[2] = root.getInt("war_speedup");
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   /**
    * Computes the checksum for the profile's critical data
    * using the native encoding function.
    */
   public static void updateChecksum(PlayerProfile profile) {
      // int addition wraps on overflow, and the order of terms does not change the wrapped sum,
      // but isChecksumValid must add exactly the same terms.
      int sum = 0;

      for (int i = 0; i < 6; i++) {
         // Slots whose uid is 0 or below add nothing to the sum.
         if (profile.slots[i].uid > 0L) {
            sum += NativeUtils.SetEncode(
                  profile.slots[i].uid,
                  profile.slots[i].unitType,
                  profile.slots[i].starLevel,
                  profile.slots[i].slotIndex,
                  profile.slots[i].rollCount,
                  profile.slots[i].hitCount,
                  profile.slots[i].buffCount,
                  profile.slots[i].defenseCount,
                  profile.slots[i].healCount,
                  profile.slots[i].attackCount);
         }
      }

      if (profile.extraSlot.uid > 0L) {
         sum += NativeUtils.SetEncode(
               profile.extraSlot.uid,
               profile.extraSlot.unitType,
               profile.extraSlot.starLevel,
               profile.extraSlot.slotIndex,
               profile.extraSlot.rollCount,
               profile.extraSlot.hitCount,
               profile.extraSlot.buffCount,
               profile.extraSlot.defenseCount,
               profile.extraSlot.healCount,
               profile.extraSlot.attackCount);
      }

      // scale is truncated to int, so runes with scale 1.25 and 1.9 contribute the same; a rune's
      // count and lastUpdate are not part of the sum.
      for (int rune = 0; rune < profile.runes.size(); rune++) {
         sum += NativeUtils.SetEncode3(
               profile.runes.get(rune).base,
               profile.runes.get(rune).bonus,
               (int) profile.runes.get(rune).scale);
      }

      // Name, rank, tier, countLimit, bonusA, bonusB, extraValue and posGrid never enter the sum,
      // so changing them does not change the checksum.
      sum += NativeUtils.SetEncode3(
            profile.soldierLevels[0],
            profile.soldierLevels[1],
            profile.soldierLevels[2]);
      sum += NativeUtils.SetEncode3(profile.petSlots[0], profile.petSlots[1], profile.petSlots[2]);
      sum += NativeUtils.SetEncode3(profile.petLevels[0], profile.petLevels[1], profile.petLevels[2]);
      sum += NativeUtils.SetEncode3(profile.petSlotLevels[0], profile.petSlotLevels[1], profile.petSlotLevels[2]);

      // Call this after changing any encoded field, so that isChecksumValid compares against the
      // current values.
      profile.checksum = sum;
   }

   /**
    * Verifies that the profile's stored checksum matches the recomputed value.
    */
   public static boolean isChecksumValid(PlayerProfile profile) {
      // Repeats updateChecksum's terms one for one; a term added to or removed from either method
      // must be mirrored in the other, or unchanged profiles stop matching.
      int sum = 0;

      for (int i = 0; i < 6; i++) {
         if (profile.slots[i].uid > 0L) {
            sum += NativeUtils.SetEncode(
                  profile.slots[i].uid,
                  profile.slots[i].unitType,
                  profile.slots[i].starLevel,
                  profile.slots[i].slotIndex,
                  profile.slots[i].rollCount,
                  profile.slots[i].hitCount,
                  profile.slots[i].buffCount,
                  profile.slots[i].defenseCount,
                  profile.slots[i].healCount,
                  profile.slots[i].attackCount);
         }
      }

      if (profile.extraSlot.uid > 0L) {
         sum += NativeUtils.SetEncode(
               profile.extraSlot.uid,
               profile.extraSlot.unitType,
               profile.extraSlot.starLevel,
               profile.extraSlot.slotIndex,
               profile.extraSlot.rollCount,
               profile.extraSlot.hitCount,
               profile.extraSlot.buffCount,
               profile.extraSlot.defenseCount,
               profile.extraSlot.healCount,
               profile.extraSlot.attackCount);
      }

      for (int rune = 0; rune < profile.runes.size(); rune++) {
         sum += NativeUtils.SetEncode3(
               profile.runes.get(rune).base,
               profile.runes.get(rune).bonus,
               (int) profile.runes.get(rune).scale);
      }

      sum += NativeUtils.SetEncode3(
            profile.soldierLevels[0],
            profile.soldierLevels[1],
            profile.soldierLevels[2]);
      sum += NativeUtils.SetEncode3(profile.petSlots[0], profile.petSlots[1], profile.petSlots[2]);
      sum += NativeUtils.SetEncode3(profile.petLevels[0], profile.petLevels[1], profile.petLevels[2]);
      sum += NativeUtils.SetEncode3(profile.petSlotLevels[0], profile.petSlotLevels[1], profile.petSlotLevels[2]);

      // A profile on which updateChecksum was never called compares against its stored checksum,
      // which is 0 for a new profile.
      return profile.checksum == sum;
   }

   // ==== the battle's own state of a board: the hero card of each slot, whether it is locked,
   // its cooldown flash and whether its unit is down; the arena's win streak bonus once per
   // battle (quakeUsed), and the owner's id on the guild war panels ====
   public UnitSlot[] slotItems;
   /**
    * Six flags set up by the field initializer and left untouched by reset and copyFrom.
    */
   public boolean[] slotLocked = new boolean[6];
   public int[] slotCooldown;
   /**
    * Seven flags; the constructor makes defeated the same array.
    */
   public boolean[] slotReady = new boolean[7];
   /**
    * Starts false and is left alone by reset and copyFrom.
    */
   public boolean quakeUsed;
   /**
    * Starts as an empty string; reset keeps it and copyFrom does not copy it.
    */
   public String ownerId = "";
   public UnitSlot leaderSlot;
   // The same arrays and cards under the names the arena, the guild war and the pets use.
   public UnitSlot[] cards;
   /** The runes, as the arena reply finds a grid cell's rune by its uid (lastUpdate). */
   public ArrayList<UnitData> entries;
   /**
    * The same UnitSlot object as extraSlot and leaderSlot.
    */
   public UnitSlot leader;
   public int[] levels;
   public int[] supportIds;
   public int[] petIds;
   public int[] specials;
   /**
    * The same array as petSlotLevels.
    */
   public int[] reloadLevels;
   public int[] hitTimers;
   public int[] flashTimers;
   public int[] cooldownTimers;
   public int[] hitFlash;
   public boolean[] defeated;
}
