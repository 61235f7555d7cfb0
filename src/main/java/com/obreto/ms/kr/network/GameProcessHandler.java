/*
 * Applies the JSON responses for one group of request types to the game's shared state. handle
 * picks a private handler by request.type. Each handler takes one nested result object from the
 * response, passes its text to NetworkConstants.sendMessage and reads an integer status, then
 * writes mainly on status 1 into GameView.saveData, the battle scene, UI screens and static flags.
 * Every handler looks up its field names through NetMessages by key and catches any exception,
 * logging it and returning the status read so far, or -1 if none. A failure midway therefore keeps
 * every write made before it.
 */
package com.obreto.ms.kr.network;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.BattleStage;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.ResultScene;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.data.RankingEntry;
import com.obreto.ms.kr.ui.MainScreen;
import com.obreto.ms.kr.ui.ToyMenuScreen;
import com.obreto.ms.kr.ui.WorldMapScreen;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only the game view and the settings object captured at construction. Everything else the
 * handlers change is static or reached through GameView.
 */
public class GameProcessHandler {
   /**
    * The view whose battleScene the handlers write to, and whose soundPlayer handleUnitInfo plays
    * through.
    */
   GameView game;
   /**
    * Settings object written by the battle, round, seed and wave handlers; the constructor
    * explains how it relates to GameView.saveData.
    */
   BattleSettings battleSettings;

   public GameProcessHandler(GameView game) {
      this.game = game;
      // battleSettings is the saveData object as it was when this handler was built. Handlers
      // write through both names to that same object. If GameView.saveData is replaced later,
      // battleSettings stays on the old one.
      this.battleSettings = GameView.saveData;
   }

   /**
    * Returns the chosen handler's status unchanged, and -1 for any type not listed, without
    * touching state. Because the method is synchronized, two calls on the same handler instance
    * never apply responses at once.
    */
   public synchronized int handle(JSONObject response, ConfigSnapshot request) {
      int status = -1;
      // Only types 38 and 39 use the request beyond its type, reading its rank and, for 38, its
      // slot.
      switch(request.type) {
      case 37:
         status = this.handleCheck(response);
         break;
      case 38:
         status = this.handleCellAction(response, request);
         break;
      case 39:
         status = this.handleCellPlace(response, request);
         break;
      case 40:
         status = this.handleStart(response);
         break;
      case 41:
         status = this.handleBattleStart(response);
         break;
      case 42:
         status = this.handleResume(response);
         break;
      case 43:
         status = this.handleReset(response);
         break;
      case 44:
         status = this.handleRestore(response);
         break;
      case 110:
         status = this.handleSeed(response);
         break;
      case 111:
         status = this.handleRoundEnd(response);
         break;
      case 112:
         status = this.handleWaveInfo(response);
         break;
      case 113:
         status = this.handleMapState(response);
         break;
      case 160:
         status = this.handleReward(response);
         break;
      case 161:
         status = this.handleUnitInfo(response);
         break;
      case 170:
         status = this.handlePosition(response);
         break;
      case 171:
         status = this.handleSlotUpdate(response);
      }

      return status;
   }

   /**
    * Handles type 40. If the response lacks the result object or its status, this returns -1 and
    * leaves inputLocked as it was. Otherwise inputLocked is cleared whatever the status, and the
    * positions, seed, reward points and turn timer are copied only on status 1.
    */
   private int handleStart(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.0"));
         // The raw result text is passed on before the status is read, so it goes out even for a
         // failed status.
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.1"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.2"));
         MessageDialog.inputLocked = false;
         if (status == 1) {
            this.game.battleScene.positions[0] = result.getInt(NetMessages.lookup("NR_GameProcess.3"));
            this.game.battleScene.positions[1] = result.getInt(NetMessages.lookup("NR_GameProcess.4"));
            // The seed is handed to the native layer before the reward fields are read. A missing
            // seed field therefore leaves both positions changed and the rest untouched.
            NativeUtils.SetNetEncodeSeed(result.getString(NetMessages.lookup("NR_GameProcess.5")));
            GameView.saveData.rewardPoints = result.getInt(NetMessages.lookup("NR_GameProcess.6"));
            GameView.saveData.turnTimer = ByteReader.decodeBytes(result.getString(NetMessages.lookup("NR_GameProcess.7")));
            // Raised last, so if any earlier read on the success path throws, this call does not
            // raise pendingSaveRequest.
            MessageDialog.pendingSaveRequest = true;
         }
      } catch (Exception ex) {
         // Only the exception's text is printed. Fields written before the failure are not rolled
         // back, and the status already read is still returned.
         System.err.println(NetMessages.lookup("NR_GameProcess.8") + ex);
      }

      return status;
   }

   /**
    * Handles type 42 the same way as handleStart, except that it raises GameView.pendingReturn
    * instead of pendingSaveRequest, and does so first.
    */
   private int handleResume(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.9"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.10"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.11"));
         MessageDialog.inputLocked = false;
         if (status == 1) {
            // Set before any field is read, so a failed read on the success path still leaves
            // pendingReturn true, along with whatever position was already written.
            GameView.pendingReturn = true;
            this.game.battleScene.positions[0] = result.getInt(NetMessages.lookup("NR_GameProcess.12"));
            this.game.battleScene.positions[1] = result.getInt(NetMessages.lookup("NR_GameProcess.13"));
            NativeUtils.SetNetEncodeSeed(result.getString(NetMessages.lookup("NR_GameProcess.14")));
            GameView.saveData.rewardPoints = result.getInt(NetMessages.lookup("NR_GameProcess.15"));
            GameView.saveData.turnTimer = ByteReader.decodeBytes(result.getString(NetMessages.lookup("NR_GameProcess.16")));
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.17") + ex);
      }

      return status;
   }

   /**
    * Handles type 41. On status 1 it resets the scene's reward fields and copies turn, resource
    * and hit counts into battleSettings, then saves them encoded. After that it updates progress
    * in loginState, adds at most one slot item and one unit item chosen by
    * WorldMapScreen.difficulty, and finally sets one unit slot's level and count.
    */
   private int handleBattleStart(JSONObject response) {
      int status = -1;
      // Read before the try so the hit count after the update can be compared with it.
      // stageChanged is raised only when they differ, e.g. 7 before and 8 after.
      int previousHitCount = this.battleSettings.hitCount;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.18"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.19"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.20"));
         if (status == 1) {
            this.game.battleScene.setCounter(1, 90);
            // All four scene fields are set to -1 first. rewardA and resultA are assigned again
            // just below. rewardB and rewardC stay -1 unless a slot or unit item
            // arrives for the current difficulty.
            this.game.battleScene.rewardB = -1;
            this.game.battleScene.rewardC = -1;
            this.game.battleScene.rewardA = -1;
            this.game.battleScene.resultA = -1;
            this.game.battleScene.rewardA = result.getInt(NetMessages.lookup("NR_GameProcess.21"));
            this.game.battleScene.resultA = result.getInt(NetMessages.lookup("NR_GameProcess.22"));
            // The turn limit is a plain field, but the direction and the two bonus entries are
            // stored under battleSettings.heroIndex. That index must therefore lie within the
            // directions and bonusTable bounds, or the read throws after the earlier fields are
            // set.
            this.battleSettings.turnLimit = result.getInt(NetMessages.lookup("NR_GameProcess.23"));
            this.battleSettings.directions[this.battleSettings.heroIndex] = result.getInt(NetMessages.lookup("NR_GameProcess.24"));
            this.battleSettings.bonusTable[this.battleSettings.heroIndex][0] = result.getInt(NetMessages.lookup("NR_GameProcess.25"));
            this.battleSettings.bonusTable[this.battleSettings.heroIndex][1] = result.getInt(NetMessages.lookup("NR_GameProcess.26"));
            this.game.battleScene.resultB = result.getInt(NetMessages.lookup("NR_GameProcess.27"));
            this.battleSettings.potions = result.getInt(NetMessages.lookup("NR_GameProcess.28"));
            this.battleSettings.scrolls = result.getInt(NetMessages.lookup("NR_GameProcess.29"));
            this.battleSettings.hitCount = result.getInt(NetMessages.lookup("NR_GameProcess.30"));
            this.battleSettings.missCount = result.getInt(NetMessages.lookup("NR_GameProcess.31"));
            this.battleSettings.keys = result.getInt(NetMessages.lookup("NR_GameProcess.32"));
            this.battleSettings.crystals = result.getInt(NetMessages.lookup("NR_GameProcess.33"));
            // This only ever sets stageChanged to true; nothing in this method clears it.
            if (this.battleSettings.hitCount != previousHitCount) {
               Screen.stageChanged = true;
            }

            NativeUtils.SetNetEncodeSeed(result.getString(NetMessages.lookup("NR_GameProcess.34")));
            // Called after the counts and the seed are set, and before loginState progress and the
            // item lists change.
            BattleSettings.saveEncoded(this.battleSettings);
            // A value above 0 means the progress fields follow and battleStarted is raised. Zero
            // or below skips those reads and clears battleStarted.
            if (result.getInt(NetMessages.lookup("NR_GameProcess.35")) > 0) {
               GameView.loginState.progressId = result.getInt(NetMessages.lookup("NR_GameProcess.36"));
               GameView.loginState.progressStep = result.getInt(NetMessages.lookup("NR_GameProcess.37"));
               GameView.loginState.progressValue = result.getInt(NetMessages.lookup("NR_GameProcess.38"));
               GameView.loginState.progressGoal = result.getInt(NetMessages.lookup("NR_GameProcess.39"));
               GameView.loginState.progressState = result.getInt(NetMessages.lookup("NR_GameProcess.40"));
               // Only the increase over the stored total is passed to storeReserve and added. For
               // example, a stored 10 and a response of 14 give gained 4 and a total of 14. A
               // response of 8 gives -2, so nothing is reserved and the total stays 10.
               int gained = result.getInt(NetMessages.lookup("NR_GameProcess.41")) - GameView.loginState.progressTotal;
               if (gained > 0) {
                  PacketSender.storeReserve(2, 5, gained, 0);
                  GameView.loginState.progressTotal += gained;
               }

               // Sent whenever the progress block is present, even when nothing was gained.
               GuildChat.sendCode10(GameView.loginState.progressId, GameView.loginState.progressStep, GameView.loginState.progressValue, GameView.loginState.progressGoal, GameView.loginState.progressState, GameView.loginState.progressTotal);
               BattleScene2.battleStarted = true;
            } else {
               BattleScene2.battleStarted = false;
            }

            int packedType;
            // Difficulty 0 reads only slot items, 1 only unit items, and any other value both.
            // Only the first element of each array is used and the rest are ignored. The
            // storeReserve pair ahead of each array read runs even when that array turns out to be
            // empty.
            if (WorldMapScreen.difficulty == 0) {
               PacketSender.storeReserve(1, 0, 1, 0);
               PacketSender.storeReserve(0, 2, 1, 0);
               JSONArray slotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.42"));
               if (slotItems.length() > 0) {
                  JSONObject slotItem = slotItems.getJSONObject(0);
                  PacketSender.storeReserve(1, 3, 1, 0);
                  PacketSender.storeReserve(0, 10, 1, 0);
                  // The slot's unit type is also copied into rewardB. UnitSlot.encodeState runs
                  // only after all four fields are set, and before the slot joins actionList.
                  UnitSlot slot = new UnitSlot();
                  slot.uid = slotItem.getLong(NetMessages.lookup("NR_GameProcess.43"));
                  slot.unitType = slotItem.getInt(NetMessages.lookup("NR_GameProcess.44"));
                  this.game.battleScene.rewardB = slot.unitType;
                  slot.starLevel = slotItem.getInt(NetMessages.lookup("NR_GameProcess.45"));
                  slot.slotIndex = slotItem.getInt(NetMessages.lookup("NR_GameProcess.46"));
                  UnitSlot.encodeState(slot);
                  GameView.saveData.actionList.add(slot);
                  PacketDispatcher.ensureItemLoaded(slot.unitType);
                  MainScreen.pendingRefresh = true;
               }
            } else if (WorldMapScreen.difficulty == 1) {
               PacketSender.storeReserve(2, 0, 1, 0);
               PacketSender.storeReserve(0, 3, 1, 0);
               JSONArray unitItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.47"));
               if (unitItems.length() > 0) {
                  JSONObject unitItem = unitItems.getJSONObject(0);
                  PacketSender.storeReserve(0, 11, 1, 0);
                  PacketSender.storeReserve(1, 11, 1, 0);
                  UnitData unitData = new UnitData();
                  unitData.lastUpdate = unitItem.getLong(NetMessages.lookup("NR_GameProcess.48"));
                  // packedType carries two numbers: the last three digits give base and the rest
                  // give count, e.g. 3004 gives base 4 and count 3. base also indexes
                  // itemScreen.slotLocked, so it must be below that array's length.
                  packedType = unitItem.getInt(NetMessages.lookup("NR_GameProcess.49"));
                  unitData.base = packedType % 1000;
                  GameView.uiManager.itemScreen.slotLocked[unitData.base] = true;
                  unitData.count = packedType / 1000;
                  unitData.scale = (float)unitItem.getInt(NetMessages.lookup("NR_GameProcess.50")) / 100.0F;
                  unitData.bonus = unitItem.getInt(NetMessages.lookup("NR_GameProcess.51"));
                  // Only base 4 has SKILL_COUNT taken off its bonus and gets the extra
                  // storeReserve call.
                  if (unitData.base == 4) {
                     unitData.bonus -= SkillTables.SKILL_COUNT;
                     PacketSender.storeReserve(2, 9, 1, 0);
                  }

                  // rewardC takes the list size before the add, which is the index the new entry
                  // lands at. For example, with 5 existing entries rewardC is 5, and the entry
                  // becomes effectList.get(5).
                  this.game.battleScene.rewardC = GameView.saveData.effectList.size();
                  UnitData.updateChecksum(unitData);
                  GameView.saveData.effectList.add(unitData);
               }
            } else {
               // This branch repeats the difficulty 0 slot handling and then the difficulty 1 unit
               // handling, so both rewardB and rewardC can be set.
               PacketSender.storeReserve(1, 0, 1, 0);
               PacketSender.storeReserve(0, 2, 1, 0);
               JSONArray slotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.52"));
               if (slotItems.length() > 0) {
                  JSONObject slotItem = slotItems.getJSONObject(0);
                  PacketSender.storeReserve(1, 3, 1, 0);
                  PacketSender.storeReserve(0, 10, 1, 0);
                  UnitSlot slot = new UnitSlot();
                  slot.uid = slotItem.getLong(NetMessages.lookup("NR_GameProcess.53"));
                  slot.unitType = slotItem.getInt(NetMessages.lookup("NR_GameProcess.54"));
                  this.game.battleScene.rewardB = slot.unitType;
                  slot.starLevel = slotItem.getInt(NetMessages.lookup("NR_GameProcess.55"));
                  slot.slotIndex = slotItem.getInt(NetMessages.lookup("NR_GameProcess.56"));
                  UnitSlot.encodeState(slot);
                  GameView.saveData.actionList.add(slot);
                  PacketDispatcher.ensureItemLoaded(slot.unitType);
                  MainScreen.pendingRefresh = true;
               }

               PacketSender.storeReserve(2, 0, 1, 0);
               PacketSender.storeReserve(0, 3, 1, 0);
               JSONArray unitItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.57"));
               if (unitItems.length() > 0) {
                  JSONObject unitItem = unitItems.getJSONObject(0);
                  PacketSender.storeReserve(0, 11, 1, 0);
                  PacketSender.storeReserve(1, 11, 1, 0);
                  UnitData unitData = new UnitData();
                  unitData.lastUpdate = unitItem.getLong(NetMessages.lookup("NR_GameProcess.58"));
                  packedType = unitItem.getInt(NetMessages.lookup("NR_GameProcess.59"));
                  unitData.base = packedType % 1000;
                  GameView.uiManager.itemScreen.slotLocked[unitData.base] = true;
                  unitData.count = packedType / 1000;
                  unitData.scale = (float)unitItem.getInt(NetMessages.lookup("NR_GameProcess.60")) / 100.0F;
                  unitData.bonus = unitItem.getInt(NetMessages.lookup("NR_GameProcess.61"));
                  if (unitData.base == 4) {
                     unitData.bonus -= SkillTables.SKILL_COUNT;
                     PacketSender.storeReserve(2, 9, 1, 0);
                  }

                  this.game.battleScene.rewardC = GameView.saveData.effectList.size();
                  UnitData.updateChecksum(unitData);
                  GameView.saveData.effectList.add(unitData);
               }
            }

            // The slot number in the response starts at 1, e.g. 3 updates GameView.unitSlots[2]. A
            // value of 0, or one past the array end, throws and lands in the catch below after
            // everything before it has been applied.
            JSONArray unitSlotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.62"));
            if (unitSlotItems.length() > 0) {
               JSONObject unitSlotItem = unitSlotItems.getJSONObject(0);
               int slotNumber = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.63")) - 1;
               GameView.unitSlots[slotNumber].level = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.64"));
               GameView.unitSlots[slotNumber].count = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.65"));
            }
         }
      } catch (Exception ex) {
         // Because status is read first, a failure after that point still returns the status
         // value, with the writes made before the failure kept.
         System.err.println(NetMessages.lookup("NR_GameProcess.66") + ex);
      }

      return status;
   }

   /**
    * On success, stores the gems left, switches the HUD panel to mode 1 and resumes the stage.
    */
   private int handleReset(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.67"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.68"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.69"));
         // Any status other than 1 is returned without changing gems or the HUD.
         if (status == 1) {
            this.battleSettings.gems = result.getInt(NetMessages.lookup("NR_GameProcess.70"));
            this.game.battleScene.hudPanel.setMode(1);
            this.game.battleScene.continueStage();
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.71") + ex);
      }

      return status;
   }

   /**
    * Handles type 44. It mirrors handleBattleStart, but reports the reward through the world map's
    * goldReward, expReward, dropType, dropValue, bonusIconId and bonusSprite. It also stores gold,
    * reward points and the decoded turn timer.
    */
   private int handleRestore(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.72"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.73"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.74"));
         if (status == 1) {
            // The same server value goes into both the world map's goldReward and the scene's rewardA.
            GameView.uiManager.worldMap.goldReward = this.game.battleScene.rewardA = result.getInt(NetMessages.lookup("NR_GameProcess.75"));
            // A hudIndex above 0 selects dropType 0 with the value itself. Zero or below leaves
            // dropType and dropValue as they were, unless an item read below overwrites them.
            int hudIndex = result.getInt(NetMessages.lookup("NR_GameProcess.76"));
            if (hudIndex > 0) {
               GameView.uiManager.worldMap.dropType = 0;
               GameView.uiManager.worldMap.dropValue = hudIndex;
            }

            // Both bonus fields are cleared on each success. They are set again only for a unit
            // item when the difficulty is neither 0 nor 1.
            GameView.uiManager.worldMap.bonusIconId = -1;
            GameView.uiManager.worldMap.bonusSprite = -1;
            this.battleSettings.turnLimit = result.getInt(NetMessages.lookup("NR_GameProcess.77"));
            this.battleSettings.directions[this.battleSettings.heroIndex] = result.getInt(NetMessages.lookup("NR_GameProcess.78"));
            this.battleSettings.bonusTable[this.battleSettings.heroIndex][0] = result.getInt(NetMessages.lookup("NR_GameProcess.79"));
            this.battleSettings.bonusTable[this.battleSettings.heroIndex][1] = result.getInt(NetMessages.lookup("NR_GameProcess.80"));
            // Unlike in handleBattleStart, this call comes before potions, scrolls, keys, crystals,
            // gold, rewardPoints and turnTimer are assigned below.
            BattleSettings.saveEncoded(this.battleSettings);
            GameView.uiManager.worldMap.expReward = result.getInt(NetMessages.lookup("NR_GameProcess.81"));
            this.battleSettings.potions = result.getInt(NetMessages.lookup("NR_GameProcess.82"));
            this.battleSettings.scrolls = result.getInt(NetMessages.lookup("NR_GameProcess.83"));
            this.battleSettings.keys = result.getInt(NetMessages.lookup("NR_GameProcess.84"));
            this.battleSettings.crystals = result.getInt(NetMessages.lookup("NR_GameProcess.85"));
            NativeUtils.SetNetEncodeSeed(result.getString(NetMessages.lookup("NR_GameProcess.86")));
            GameView.saveData.gold = result.getInt(NetMessages.lookup("NR_GameProcess.87"));
            this.battleSettings.rewardPoints = result.getInt(NetMessages.lookup("NR_GameProcess.88"));
            this.battleSettings.turnTimer = ByteReader.decodeBytes(result.getString(NetMessages.lookup("NR_GameProcess.89")));
            // Same progress handling as in handleBattleStart: only a positive difference over
            // progressTotal is reserved and added, and sendCode10 runs whenever this block is
            // present.
            if (result.getInt(NetMessages.lookup("NR_GameProcess.90")) > 0) {
               GameView.loginState.progressId = result.getInt(NetMessages.lookup("NR_GameProcess.91"));
               GameView.loginState.progressStep = result.getInt(NetMessages.lookup("NR_GameProcess.92"));
               GameView.loginState.progressValue = result.getInt(NetMessages.lookup("NR_GameProcess.93"));
               GameView.loginState.progressGoal = result.getInt(NetMessages.lookup("NR_GameProcess.94"));
               GameView.loginState.progressState = result.getInt(NetMessages.lookup("NR_GameProcess.95"));
               int gained = result.getInt(NetMessages.lookup("NR_GameProcess.96")) - GameView.loginState.progressTotal;
               if (gained > 0) {
                  PacketSender.storeReserve(2, 5, gained, 0);
                  GameView.loginState.progressTotal += gained;
               }

               GuildChat.sendCode10(GameView.loginState.progressId, GameView.loginState.progressStep, GameView.loginState.progressValue, GameView.loginState.progressGoal, GameView.loginState.progressState, GameView.loginState.progressTotal);
               BattleScene2.battleStarted = true;
            } else {
               BattleScene2.battleStarted = false;
            }

            // Both flags are raised before the item arrays are read, so a failure while reading
            // items still leaves them set.
            WorldMapScreen.rewardPending = true;
            MainScreen.updatePending = true;
            // Here each storeReserve call runs only when an item is present, unlike in
            // handleBattleStart, where the first pair for each array runs whatever the array
            // holds.
            if (WorldMapScreen.difficulty == 0) {
               JSONArray slotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.97"));
               if (slotItems.length() > 0) {
                  JSONObject slotItem = slotItems.getJSONObject(0);
                  PacketSender.storeReserve(0, 2, 1, 0);
                  PacketSender.storeReserve(0, 10, 1, 0);
                  PacketSender.storeReserve(1, 3, 1, 0);
                  UnitSlot slot = new UnitSlot();
                  slot.uid = slotItem.getLong(NetMessages.lookup("NR_GameProcess.98"));
                  // A slot item replaces any drop set from hudIndex: dropType becomes 1 and
                  // dropValue takes the unit type.
                  GameView.uiManager.worldMap.dropType = 1;
                  slot.unitType = GameView.uiManager.worldMap.dropValue = slotItem.getInt(NetMessages.lookup("NR_GameProcess.99"));
                  slot.starLevel = slotItem.getInt(NetMessages.lookup("NR_GameProcess.100"));
                  slot.slotIndex = slotItem.getInt(NetMessages.lookup("NR_GameProcess.101"));
                  UnitSlot.encodeState(slot);
                  GameView.saveData.actionList.add(slot);
                  PacketDispatcher.ensureItemLoaded(slot.unitType);
                  MainScreen.pendingRefresh = true;
               }
            } else {
               UnitData unitData;
               int packedType;
               if (WorldMapScreen.difficulty == 1) {
                  JSONArray unitItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.102"));
                  if (unitItems.length() > 0) {
                     JSONObject unitItem = unitItems.getJSONObject(0);
                     PacketSender.storeReserve(0, 3, 1, 0);
                     PacketSender.storeReserve(0, 11, 1, 0);
                     PacketSender.storeReserve(1, 11, 1, 0);
                     unitData = new UnitData();
                     unitData.lastUpdate = unitItem.getLong(NetMessages.lookup("NR_GameProcess.103"));
                     packedType = unitItem.getInt(NetMessages.lookup("NR_GameProcess.104"));
                     // Same split as in handleBattleStart: the last three digits go to base and
                     // the rest to count.
                     unitData.base = packedType % 1000;
                     GameView.uiManager.itemScreen.slotLocked[unitData.base] = true;
                     unitData.count = packedType / 1000;
                     unitData.scale = (float)unitItem.getInt(NetMessages.lookup("NR_GameProcess.105")) / 100.0F;
                     unitData.bonus = unitItem.getInt(NetMessages.lookup("NR_GameProcess.106"));
                     if (unitData.base == 4) {
                        unitData.bonus -= SkillTables.SKILL_COUNT;
                        PacketSender.storeReserve(2, 9, 1, 0);
                     }

                     // For difficulty 1 the unit item is reported as dropType 2, with dropValue
                     // set to its index in effectList, i.e. the size before the add. For example,
                     // 5 existing entries give 5.
                     GameView.uiManager.worldMap.dropType = 2;
                     GameView.uiManager.worldMap.dropValue = GameView.saveData.effectList.size();
                     UnitData.updateChecksum(unitData);
                     GameView.saveData.effectList.add(unitData);
                  }
               } else {
                  // For any other difficulty both items can arrive. The slot item uses the drop
                  // fields and the unit item the bonus fields, so both can be reported together.
                  JSONArray slotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.107"));
                  if (slotItems.length() > 0) {
                     JSONObject slotItem = slotItems.getJSONObject(0);
                     PacketSender.storeReserve(0, 2, 1, 0);
                     PacketSender.storeReserve(0, 10, 1, 0);
                     PacketSender.storeReserve(1, 3, 1, 0);
                     UnitSlot slot = new UnitSlot();
                     slot.uid = slotItem.getLong(NetMessages.lookup("NR_GameProcess.108"));
                     GameView.uiManager.worldMap.dropType = 1;
                     slot.unitType = GameView.uiManager.worldMap.dropValue = slotItem.getInt(NetMessages.lookup("NR_GameProcess.109"));
                     slot.starLevel = slotItem.getInt(NetMessages.lookup("NR_GameProcess.110"));
                     slot.slotIndex = slotItem.getInt(NetMessages.lookup("NR_GameProcess.111"));
                     UnitSlot.encodeState(slot);
                     GameView.saveData.actionList.add(slot);
                     PacketDispatcher.ensureItemLoaded(slot.unitType);
                     MainScreen.pendingRefresh = true;
                  }

                  JSONArray unitItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.112"));
                  if (unitItems.length() > 0) {
                     JSONObject unitItem = unitItems.getJSONObject(0);
                     PacketSender.storeReserve(0, 3, 1, 0);
                     PacketSender.storeReserve(0, 11, 1, 0);
                     PacketSender.storeReserve(1, 11, 1, 0);
                     unitData = new UnitData();
                     unitData.lastUpdate = unitItem.getLong(NetMessages.lookup("NR_GameProcess.113"));
                     packedType = unitItem.getInt(NetMessages.lookup("NR_GameProcess.114"));
                     unitData.base = packedType % 1000;
                     GameView.uiManager.itemScreen.slotLocked[unitData.base] = true;
                     unitData.count = packedType / 1000;
                     unitData.scale = (float)unitItem.getInt(NetMessages.lookup("NR_GameProcess.115")) / 100.0F;
                     unitData.bonus = unitItem.getInt(NetMessages.lookup("NR_GameProcess.116"));
                     if (unitData.base == 4) {
                        unitData.bonus -= SkillTables.SKILL_COUNT;
                        PacketSender.storeReserve(2, 9, 1, 0);
                     }

                     // bonusSprite holds the unit entry's index in effectList, taken before the
                     // add.
                     GameView.uiManager.worldMap.bonusIconId = 2;
                     GameView.uiManager.worldMap.bonusSprite = GameView.saveData.effectList.size();
                     UnitData.updateChecksum(unitData);
                     GameView.saveData.effectList.add(unitData);
                  }
               }
            }

            JSONArray unitSlotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.117"));
            if (unitSlotItems.length() > 0) {
               JSONObject unitSlotItem = unitSlotItems.getJSONObject(0);
               // The slot number is 1-based here as well.
               int slotNumber = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.118")) - 1;
               GameView.unitSlots[slotNumber].level = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.119"));
               GameView.unitSlots[slotNumber].count = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.120"));
            }
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.121") + ex);
      }

      return status;
   }

   /**
    * Handles type 38. On status 1 it writes the response's state, value and column into the cell
    * at request.rank for the current hero and clears Screen.pendingRetry. When the state is 2, it
    * also sends the pending status and shows a dialog.
    */
   private int handleCellAction(JSONObject response, ConfigSnapshot request) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.122"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.123"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.124"));
         if (status == 1) {
            int cellState = result.getInt(NetMessages.lookup("NR_GameProcess.125"));
            int cellValue = result.getInt(NetMessages.lookup("NR_GameProcess.126"));
            // request.rank picks the cell within the hero's row of cellGrid, and must be within
            // its bounds. The response's state is stored in the cell's row field.
            this.battleSettings.cellGrid[this.battleSettings.heroIndex][request.rank].row = cellState;
            this.battleSettings.cellGrid[this.battleSettings.heroIndex][request.rank].value = cellValue;
            this.battleSettings.cellGrid[this.battleSettings.heroIndex][request.rank].column = result.getInt(NetMessages.lookup("NR_GameProcess.127"));
            Screen.pendingRetry = 0;
            // A request slot of 1 leaves pendingClaim untouched; any other value, including 0, is
            // copied into it.
            if (request.slot != 1) {
               WorldMapScreen.pendingClaim = request.slot;
            }

            if (cellState == 2) {
               PacketSender.sendSelect(GameView.pendingStatus);
               // Only screen modes 0 and 1 have a dialog. In any other mode the pending status is
               // still sent but nothing is shown.
               switch(GameView.screenMode) {
               case 0:
                  MessageDialog.showDialog(NetMessages.lookup("NR_GameProcess.128"), 0);
                  break;
               case 1:
                  MessageDialog.showDialog(NetMessages.lookup("NR_GameProcess.129"), 0);
               }
            }
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.130") + ex);
      }

      return status;
   }

   /**
    * Handles type 39. On status 1 it clears pendingEffect, marks the cell at request.rank as
    * placed for the current hero and difficulty, sends the pending status, and shows a dialog in
    * screen mode 0 or 1.
    */
   private int handleCellPlace(JSONObject response, ConfigSnapshot request) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.131"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.132"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.133"));
         if (status == 1) {
            WorldMapScreen.pendingEffect = 0;
            // Indexed by saveData.heroIndex, WorldMapScreen.difficulty and request.rank, all of
            // which must be within the placedCells bounds. The mark is always 1, and nothing here
            // ever clears it.
            GameView.saveData.placedCells[GameView.saveData.heroIndex][WorldMapScreen.difficulty][request.rank] = 1;
            PacketSender.sendSelect(GameView.pendingStatus);
            switch(GameView.screenMode) {
            case 0:
               MessageDialog.showDialog(NetMessages.lookup("NR_GameProcess.134"), 0);
               break;
            case 1:
               MessageDialog.showDialog(NetMessages.lookup("NR_GameProcess.135"), 0);
            }
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.136") + ex);
      }

      return status;
   }

   /**
    * Handles type 37 and only reports the status. It changes no game state, so every outcome,
    * including 1, leaves the game as it was.
    */
   private int handleCheck(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.137"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.138"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.139"));
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.140") + ex);
      }

      return status;
   }

   /**
    * Stores the toy round's entry tickets left (the toy menu's tickets) and the new seed, then
    * raises pendingNetRequestA.
    */
   private int handleSeed(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.141"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.142"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.143"));
         if (status == 1) {
            // tickets is written before the seed is read, so a missing seed field leaves tickets
            // updated and pendingNetRequestA not raised.
            this.battleSettings.tickets = result.getInt(NetMessages.lookup("NR_GameProcess.144"));
            NativeUtils.SetNetEncodeSeed(result.getString(NetMessages.lookup("NR_GameProcess.145")));
            MessageDialog.pendingNetRequestA = true;
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.146") + ex);
      }

      return status;
   }

   /**
    * Handles type 111. On status 1 it stores the turn limit, seed, and hit and miss counts, sends
    * the pending status and refreshes state through PacketSender. It then shows a dialog for
    * screen mode 0 or 1, raises ResultScene.pendingSave and updates one unit slot.
    */
   private int handleRoundEnd(JSONObject response) {
      int status = -1;
      // Captured before the try so that a changed hit count can raise ResultScene.wasReady. An
      // unchanged count leaves that flag as it was.
      int previousHitCount = this.battleSettings.hitCount;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.147"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.148"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.149"));
         if (status == 1) {
            this.battleSettings.turnLimit = result.getInt(NetMessages.lookup("NR_GameProcess.150"));
            NativeUtils.SetNetEncodeSeed(result.getString(NetMessages.lookup("NR_GameProcess.151")));
            this.battleSettings.hitCount = result.getInt(NetMessages.lookup("NR_GameProcess.152"));
            this.battleSettings.missCount = result.getInt(NetMessages.lookup("NR_GameProcess.153"));
            if (this.battleSettings.hitCount != previousHitCount) {
               ResultScene.wasReady = true;
            }

            // sendSelect runs before refreshState, and both run before the dialog. pendingSave is
            // raised only after all three, so an exception inside any of them keeps it from being
            // set here.
            PacketSender.sendSelect(GameView.pendingStatus);
            PacketSender.refreshState();
            switch(GameView.screenMode) {
            case 0:
               MessageDialog.showDialog(NetMessages.lookup("NR_GameProcess.154"), 0);
               break;
            case 1:
               MessageDialog.showDialog(NetMessages.lookup("NR_GameProcess.155"), 0);
            }

            ResultScene.pendingSave = true;
            JSONArray unitSlotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.156"));
            if (unitSlotItems.length() > 0) {
               JSONObject unitSlotItem = unitSlotItems.getJSONObject(0);
               // The slot number is 1-based, as in the other handlers; e.g. 1 updates
               // unitSlots[0].
               int slotNumber = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.157")) - 1;
               GameView.unitSlots[slotNumber].level = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.158"));
               GameView.unitSlots[slotNumber].count = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.159"));
            }
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.160") + ex);
      }

      return status;
   }

   /**
    * Rebuilds pendingAssets from the response and stores the retry and escape counts.
    * pendingAssets is the toy menu's ranking; its rows' fields go in the order of the arena
    * ranking's rows (PvpPacketHandler.applyPvpRanking).
    */
   private int handleWaveInfo(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.161"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.162"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.163"));
         if (status == 1) {
            // The list is cleared before reading, so an empty array leaves it empty. A failure on
            // any entry leaves only the entries read before it, with assetsUpdated not raised.
            NetworkState.pendingAssets.clear();
            JSONArray entries = result.getJSONArray(NetMessages.lookup("NR_GameProcess.164"));

            RankingEntry entry;
            // Entries are added in array order, so pendingAssets keeps the response's order rather
            // than sorting by rank.
            for(int index = 0; index < entries.length(); ++index) {
               JSONObject entryItem = entries.getJSONObject(index);
               entry = new RankingEntry();
               entry.rank = entryItem.getInt(NetMessages.lookup("NR_GameProcess.165"));
               entry.id = entryItem.getLong(NetMessages.lookup("NR_GameProcess.166"));
               entry.avatarIndex = entryItem.getInt(NetMessages.lookup("NR_GameProcess.167"));
               entry.name = entryItem.getString(NetMessages.lookup("NR_GameProcess.168"));
               entry.score = entryItem.getInt(NetMessages.lookup("NR_GameProcess.169"));
               entry.mode = entryItem.getInt(NetMessages.lookup("NR_GameProcess.170"));
               NetworkState.pendingAssets.add(entry);
            }

            NetworkState.assetsUpdated = true;
            // The retry and escape counts come from a nested object read after the list. A missing
            // counts object therefore keeps the new list and the raised assetsUpdated flag.
            JSONObject counts = result.getJSONObject(NetMessages.lookup("NR_GameProcess.171"));
            this.battleSettings.retryCount = counts.getInt(NetMessages.lookup("NR_GameProcess.172"));
            this.battleSettings.escapeCount = counts.getInt(NetMessages.lookup("NR_GameProcess.173"));
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.174") + ex);
      }

      return status;
   }

   /**
    * Handles type 113. Once the status is read, BattleInfo.turn is reset to 0 whatever the status.
    * Status -91 zeroes pendingTicks, 1 copies ticks, count and flags, and any other status leaves
    * ToyMenuScreen's fields as they were.
    */
   private int handleMapState(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.175"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.176"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.177"));
         BattleInfo.turn = 0;
         switch(status) {
         case -91:
            ToyMenuScreen.pendingTicks = 0;
            break;
         case 1:
            ToyMenuScreen.pendingTicks = result.getInt(NetMessages.lookup("NR_GameProcess.178"));
            ToyMenuScreen.pendingCount = result.getInt(NetMessages.lookup("NR_GameProcess.179"));
            ToyMenuScreen.pendingFlags = result.getInt(NetMessages.lookup("NR_GameProcess.180"));
            // A negative pendingCount stores the three values but skips the refresh and the
            // pending status. For example, -1 skips them, while 0 still triggers both.
            if (ToyMenuScreen.pendingCount >= 0) {
               GameView.needsRefresh = true;
               PacketSender.sendSelect(GameView.pendingStatus);
            }
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.181") + ex);
      }

      return status;
   }

   /**
    * Clears the input lock once the status is read. On success it stores reward points, the
    * decoded turn timer, the turn limit and the day's episode replays, then raises
    * pendingNetRequestD.
    */
   private int handleReward(JSONObject response) {
      // Handles type 160.
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.182"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.183"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.184"));
         MessageDialog.inputLocked = false;
         if (status == 1) {
            GameView.saveData.rewardPoints = result.getInt(NetMessages.lookup("NR_GameProcess.185"));
            GameView.saveData.turnTimer = ByteReader.decodeBytes(result.getString(NetMessages.lookup("NR_GameProcess.186")));
            GameView.saveData.turnLimit = result.getInt(NetMessages.lookup("NR_GameProcess.187"));
            GameView.saveData.dailyPlays = result.getInt(NetMessages.lookup("NR_GameProcess.188"));
            // Raised only after all four fields are read. A missing field leaves the earlier ones
            // written and this flag not raised by this call.
            MessageDialog.pendingNetRequestD = true;
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.189") + ex);
      }

      return status;
   }

   /**
    * Handles type 161. On status 1 it marks the stage at BattleStage.currentSlot as cleared, plays
    * a sound with arguments 1 and 90, sends the pending status and updates one unit slot.
    */
   private int handleUnitInfo(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.190"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.191"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.192"));
         if (status == 1) {
            // Marked before the sound and the unit slot read, so it stays set even if a later step
            // fails. BattleStage.currentSlot must be a valid index into stageFlags.
            GameView.stageFlags[BattleStage.currentSlot].cleared = true;
            this.game.soundPlayer.playSound(1, 90);
            PacketSender.sendSelect(GameView.pendingStatus);
            JSONArray unitSlotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.193"));
            if (unitSlotItems.length() > 0) {
               JSONObject unitSlotItem = unitSlotItems.getJSONObject(0);
               int slotNumber = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.194")) - 1;
               GameView.unitSlots[slotNumber].level = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.195"));
               GameView.unitSlots[slotNumber].count = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.196"));
            }
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.197") + ex);
      }

      return status;
   }

   /**
    * Stores the minigame picker's counts from a successful start (type 170) and raises pendingNetRequestR.
    */
   private int handlePosition(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.198"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.199"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.200"));
         if (status == 1) {
            // claimCount is written before freeClaims, and the flag is raised only after both
            // reads succeed.
            GameView.saveData.claimCount = result.getInt(NetMessages.lookup("NR_GameProcess.201"));
            GameView.saveData.freeClaims = result.getInt(NetMessages.lookup("NR_GameProcess.202"));
            MessageDialog.pendingNetRequestR = true;
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.203") + ex);
      }

      return status;
   }

   /**
    * Handles type 171. On status 1 it sends the pending status and then updates one unit slot from
    * a 1-based slot number; it changes nothing else.
    */
   private int handleSlotUpdate(JSONObject response) {
      int status = -1;

      try {
         JSONObject result = response.getJSONObject(NetMessages.lookup("NR_GameProcess.204"));
         NetworkConstants.sendMessage(NetMessages.lookup("NR_GameProcess.205"), result.toString());
         status = result.getInt(NetMessages.lookup("NR_GameProcess.206"));
         if (status == 1) {
            // sendSelect runs before the slot array is read, so it has already happened even when
            // that read fails.
            PacketSender.sendSelect(GameView.pendingStatus);
            JSONArray unitSlotItems = result.getJSONArray(NetMessages.lookup("NR_GameProcess.207"));
            if (unitSlotItems.length() > 0) {
               JSONObject unitSlotItem = unitSlotItems.getJSONObject(0);
               int slotNumber = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.208")) - 1;
               GameView.unitSlots[slotNumber].level = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.209"));
               GameView.unitSlots[slotNumber].count = unitSlotItem.getInt(NetMessages.lookup("NR_GameProcess.210"));
            }
         }
      } catch (Exception ex) {
         System.err.println(NetMessages.lookup("NR_GameProcess.211") + ex);
      }

      return status;
   }
}
