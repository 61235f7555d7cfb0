/*
 * Turns server replies into client state: dispatch picks one applier by the request's type, 90 to
 * 101, and returns that applier's result code, or -1 for any other type. Each applier takes one
 * nested object from the reply, echoes it to MessageQueue and reads a result code. In most
 * appliers, only a code of 1 makes it copy fields into the static state of BattleInfo,
 * ArenaScreen, NetworkState, GameView and MessageDialog and into the BattleSettings captured at
 * construction. Fields are written as they are read, so an exception part-way leaves the earlier
 * writes in place; it is caught and printed, and the code read so far is returned. Across types
 * 90, 95 and 97, dispatch also walks LoginResponseHandler.instanceCount from 1 to 4, sending the
 * next request at each step, while matrixBuffer is static scratch that applyPvpMapData fills and
 * findRosterIndex reads afterwards.
 */
package com.obreto.ms.kr.network;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle4.HallRecord;
import com.obreto.ms.kr.battle4.ItemData;
import com.obreto.ms.kr.battle4.PlayerProfile;
import com.obreto.ms.kr.ui.ArenaScreen;
import com.obreto.ms.kr.ui.MainMenuScreen;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields reach only the game view and the captured settings; everything else the appliers
 * touch is static.
 */
public class PvpPacketHandler
{
  GameView game;
  /**
   * Settings object that the appliers write into (round limit, stance, target index, mode, hit and
   * miss counts and more); the constructor fixes which object that is.
   */
  BattleSettings player;
  
  /**
   * Nine slots holding one 3x3 matrix in row-major order. Being static, it is shared by every
   * handler; after applyPvpMapData it holds the values of the last map entry parsed, and
   * findRosterIndex looks those values up.
   */
  public static long[] matrixBuffer = new long[9];
  
  public PvpPacketHandler(GameView gs)
  {
    this.game = gs;
    // Holds the saveData object present at construction. If GameView.saveData is later replaced,
    // this handler keeps writing to the old object.
    this.player = GameView.saveData;
  }
  
  /**
   * Only reply types 90 through 101 reach an applier, and instance.rank selects a variant for
   * types 90, 92 and 98. The login steps below run whatever code the applier returned, even -1.
   */
  public int dispatch(JSONObject jRoot, ConfigSnapshot instance)
  {
    int code = -1;
    switch (instance.type)
    {
    case 90: 
      code = applyPvpInfo(jRoot);
      // The answer holds no gem count: the re-search pays the 50 gems its button shows.
      if (code == 1 && instance.rank == 1)
        this.player.gems -= 50;
      // First login step: a type 90 reply while the counter is 1 sends a zero duration and moves
      // the counter to 2, so later type 90 replies skip this block while the counter stays past 1.
      if (LoginResponseHandler.instanceCount == 1)
      {
        NetworkFacade.sendDuration(0L);
        LoginResponseHandler.instanceCount = 2;
      }
      break;
    case 91: 
      code = applyNetSeed(jRoot);
      break;
    case 92: 
      code = applyPvpResult(jRoot, instance);
      break;
    case 93: 
      code = applyPvpRoundEnd(jRoot);
      break;
    case 94: 
      code = applyPvpRank(jRoot);
      break;
    case 95: 
      code = applyPvpRoster(jRoot);
      // Second login step, counter 2 to 3. A turnTimer above zero (set by a type 90 or 101 reply)
      // is sent back zero-based, e.g. 3 sends 2, the same value as ArenaScreen.seasonIndex.
      // Otherwise a guild member sends the guild request, and anyone else gets config.progress 4.
      if (LoginResponseHandler.instanceCount == 2)
      {
        if (BattleInfo.turnTimer > 0) {
          PacketSender.sendSelect(BattleInfo.turnTimer - 1);
        } else if (GameView.loginState.guildId > 0L) {
          NetworkFacade.sendLongTriple(GameView.loginState.guildId, 0, 0, 60020);
        } else {
          this.game.config.progress = 4;
        }
        LoginResponseHandler.instanceCount = 3;
      }
      break;
    case 96: 
      code = applyPvpDeckStrings(jRoot);
      
      break;
    case 97: 
      code = applyPvpPlayerInfo(jRoot);
      if (LoginResponseHandler.instanceCount == 3)
      {
        // Third login step, counter 3 to 4. Unlike the second step, the guild request here does
        // not depend on turnTimer, and the ack and notify are sent in both branches.
        LoginResponseHandler.instanceCount = 4;
        if (GameView.loginState.guildId > 0L) {
          NetworkFacade.sendLongTriple(GameView.loginState.guildId, 0, 0, 60020);
        } else {
          this.game.config.progress = 4;
        }
        PacketSender.sendAck();
        PacketSender.sendNotify();
      }
      break;
    case 98: 
      code = applyPvpRanking(jRoot, instance);
      
      break;
    case 99: 
      code = applyPvpCoins(jRoot);
      break;
    case 100: 
      code = applyPvpMapData(jRoot);
      break;
    case 101: 
      code = applyPvpStart(jRoot);
    
    }
    return code;
  }
  
  /**
   * Keeps the raw reply in NetworkState.stringQ, the counterpart of stringP in applyPvpInfo, and
   * reads turnTimer whatever the code is.
   */
  private int applyPvpStart(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.0"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.1"), param.toString());
      

      String msg = param.toString();
      NetworkState.stringQ = msg;
      code = param.getInt(StringTable.get("NR_PvpProcess.2"));
      
      BattleInfo.turnTimer = param.getInt(StringTable.get("NR_PvpProcess.3"));
      // Zero-based copy: turnTimer 1 gives seasonIndex 0, and turnTimer 0 gives -1.
      ArenaScreen.seasonIndex = BattleInfo.turnTimer - 1;
      

      // Raised for every code, but only when every read above succeeded.
      MessageDialog.pendingFirstLoad = true;
    }
    catch (Exception e)
    {
      // isBusy is raised only on failure; this method never clears it.
      ArenaScreen.isBusy = true;
      System.err.println(StringTable.get("NR_PvpProcess.4") + e);
    }
    return code;
  }
  

  /**
   * Has the same shape as applyPvpStart but keeps the raw reply in stringP, and only code 1 loads
   * a rival.
   */
  private int applyPvpInfo(JSONObject jRoot)
  {
    int code = -1;
    // The search that raised the flag (NetworkFacade.setTrueAndSend) is answered: the re-search
    // (211) is available again.
    ArenaScreen.isUnavailable = false;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.5"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.6"), param.toString());
      

      String msg = param.toString();
      NetworkState.stringP = msg;
      code = param.getInt(StringTable.get("NR_PvpProcess.7"));
      
      BattleInfo.turnTimer = param.getInt(StringTable.get("NR_PvpProcess.8"));
      ArenaScreen.seasonIndex = BattleInfo.turnTimer - 1;
      // The rival found: its board in the keys PlayerProfile.toJson writes, which the search tab
      // draws and the next fight (loadMode 0) meets; then the fights left and the end of the
      // window to fight it in (type 10001), which this answer does not hold.
      if (code == 1)
      {
        // Board 1 is cleared before it is filled, so it holds only what this reply carries.
        PlayerProfile.reset(BattleInfo.boards[1]);
        PlayerProfile.fromJson(BattleInfo.boards[1], msg);
        NetworkRequests.sendSilentPair(NetworkFacade.session);
      }
    }
    catch (Exception e)
    {
      // A failed read raises isBusy; turnTimer and seasonIndex keep whatever was read before the
      // failure.
      ArenaScreen.isBusy = true;
      System.err.println(StringTable.get("NR_PvpProcess.9") + e);
    }
    return code;
  }
  
  /**
   * Code 1 prepares a new fight: the round limit, the search end time as a value array, the native
   * network seed, and a restart with loadMode 0. applyPvpDeckStrings asks for the same restart
   * with loadMode 1.
   */
  private int applyNetSeed(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.10"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.11"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.12"));
      // Input unlocks for every code, but only once the code has been read; a reply without it
      // leaves the lock set.
      MessageDialog.inputLocked = false;
      if (code == 1)
      {
        this.player.maxRounds = param.getInt(StringTable.get("NR_PvpProcess.13"));
        this.player.searchEndTime = 
          ByteReader.readValues(param.getString(StringTable.get("NR_PvpProcess.14")));
        NativeUtils.SetNetEncodeSeed(param.getString(StringTable.get("NR_PvpProcess.15")));
        MessageDialog.pendingRestartRequest = true;
        BattleInfo.loadMode = 0;
        PacketSender.storeReserve(1, 5, 1, 0);
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.16") + e);
    }
    return code;
  }
  
  /**
   * The hit count is captured before the reply overwrites it, so BattleInfo.ready follows a
   * change: old 4 and new 5 raise it, while old 4 and new 4 leave it as it was, since nothing here
   * lowers it.
   */
  private int applyPvpResult(JSONObject jRoot, ConfigSnapshot instance)
  {
    int code = -1;
    int hitCount = this.player.hitCount;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.17"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.18"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.19"));
      if (code == 1)
      {
        BattleInfo.offsetX = param.getInt(StringTable.get("NR_PvpProcess.22"));
        this.player.stance = param.getInt(StringTable.get("NR_PvpProcess.23"));
        this.player.targetIndex = param.getInt(StringTable.get("NR_PvpProcess.24"));
        // Read here but passed to sendTimeSync only after the rank-0 block below.
        long totalTime = param.getLong(StringTable.get("NR_PvpProcess.25"));
        this.player.mode = param.getInt(StringTable.get("NR_PvpProcess.26"));
        BattleInfo.offsetY = param.getInt(StringTable.get("NR_PvpProcess.27"));
        MessageDialog.game.mainMenu.dailyGemFrameEnd = 
          param.getInt(StringTable.get("NR_PvpProcess.28"));
        MessageDialog.game.mainMenu.dailySeFrame = param.getInt(StringTable.get("NR_PvpProcess.29"));
        MessageDialog.game.mainMenu.dailySeFrameStart = 
          param.getInt(StringTable.get("NR_PvpProcess.30"));
        this.player.battleEnd = ByteReader.readValues(param.getString(StringTable.get("NR_PvpProcess.31")));
        MessageDialog.game.mainMenu.dailySeFrameEnd = 
          param.getInt(StringTable.get("NR_PvpProcess.32"));
        NativeUtils.SetNetEncodeSeed(param.getString(StringTable.get("NR_PvpProcess.33")));
        
        this.player.roundCount = param.getInt(StringTable.get("NR_PvpProcess.34"));
        this.player.hitCount = param.getInt(StringTable.get("NR_PvpProcess.35"));
        this.player.missCount = param.getInt(StringTable.get("NR_PvpProcess.36"));
        if (this.player.hitCount != hitCount) {
          BattleInfo.ready = true;
        }
        // Only rank 0 records the reserve entries and the stat update; the time sync, timeout and
        // end request below run for every rank.
        if (instance.rank == 0)
        {
          PacketSender.storeReserve(0, 15, 1, 0);
          if (BattleInfo.offsetY > 0)
          {
            PacketSender.storeReserve(0, 16, 1, 0);
            PacketSender.storeReserve(2, 3, 1, 0);
          }
          // When this field is above zero, the six stats follow and rewards are enabled; zero or
          // less only disables rewards.
          if (param.getInt(StringTable.get("NR_PvpProcess.37")) > 0)
          {
            GameView.loginState.tier = param.getInt(StringTable.get("NR_PvpProcess.38"));
            GameView.loginState.attack = param.getInt(StringTable.get("NR_PvpProcess.39"));
            GameView.loginState.selected = param.getInt(StringTable.get("NR_PvpProcess.40"));
            GameView.loginState.luck = param.getInt(StringTable.get("NR_PvpProcess.41"));
            GameView.loginState.accuracy = param.getInt(StringTable.get("NR_PvpProcess.42"));
            int evasionTotal = param.getInt(StringTable.get("NR_PvpProcess.43"));
            // Evasion only rises. With 10 stored and 13 sent, gain is 3, which goes to
            // storeReserve and is added, giving 13; with 8 sent, gain is -5 and evasion stays 10.
            int gain = evasionTotal - GameView.loginState.evasion;
            if (gain > 0)
            {
              PacketSender.storeReserve(2, 5, gain, 0);
              GameView.loginState.evasion += gain;
            }
            // Sends the stats after the update, so it carries the kept evasion rather than a lower
            // server total.
            GuildChat.sendCode10(GameView.loginState.tier, 
              GameView.loginState.attack, GameView.loginState.selected, 
              GameView.loginState.luck, GameView.loginState.accuracy, 
              GameView.loginState.evasion);
            BattleScene2.rewardEnabled = true;
          }
          else
          {
            BattleScene2.rewardEnabled = false;
          }
        }
        PacketSender.sendTimeSync(totalTime);
        this.game.networkTimer.timeout = 600;
        BattleInfo.endRequested = true;
        
        JSONArray data = param.getJSONArray(StringTable.get("NR_PvpProcess.44"));
        // Only the first element is applied; further elements are ignored, and an empty array
        // changes no card.
        if (data.length() > 0)
        {
          JSONObject detail = data.getJSONObject(0);
          // The reply's slot is one-based, so 1 writes cardStates[0]. A 0 gives -1, and the
          // exception goes to the catch after everything above has been written.
          int slot = detail.getInt(StringTable.get("NR_PvpProcess.45")) - 1;
          GameView.cardStates[slot].cost = 
            detail.getInt(StringTable.get("NR_PvpProcess.46"));
          GameView.cardStates[slot].stage = 
            detail.getInt(StringTable.get("NR_PvpProcess.47"));
        }
      }
      else if (code == -2)
      {
        // Code -2 is returned unchanged after a message in language 0 or 1; any other language
        // shows nothing.
        switch (GameView.language)
        {
        case 0: 
          MessageDialog.show(StringTable.get("NR_PvpProcess.20"), 1);
          break;
        case 1: 
          MessageDialog.show(StringTable.get("NR_PvpProcess.21"), 1);
        }
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.48") + e);
    }
    return code;
  }
  
  /**
   * Mirrors the first part of applyPvpResult and also refreshes the round limit and search end
   * time that applyNetSeed set.
   */
  private int applyPvpRoundEnd(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.49"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.50"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.51"));
      if (code == 1)
      {
        this.player.maxRounds = param.getInt(StringTable.get("NR_PvpProcess.52"));
        this.player.searchEndTime = 
          ByteReader.readValues(param.getString(StringTable.get("NR_PvpProcess.53")));
        BattleInfo.offsetX = param.getInt(StringTable.get("NR_PvpProcess.54"));
        this.player.stance = param.getInt(StringTable.get("NR_PvpProcess.55"));
        this.player.targetIndex = param.getInt(StringTable.get("NR_PvpProcess.56"));
        long totalTime = param.getLong(StringTable.get("NR_PvpProcess.57"));
        this.player.mode = param.getInt(StringTable.get("NR_PvpProcess.58"));
        BattleInfo.offsetY = param.getInt(StringTable.get("NR_PvpProcess.59"));
        this.player.battleEnd = ByteReader.readValues(param.getString(StringTable.get("NR_PvpProcess.60")));
        PacketSender.sendTimeSync(totalTime);
        // The branch uses the offsetY just read. In gameState 40 the finish is only flagged;
        // otherwise a positive offsetY sends event 31 to the battle layer at once, and a zero or
        // negative one does neither.
        if (GameView.gameState == 40)
        {
          BattleInfo.finishRequested = true;
        }
        else if (BattleInfo.offsetY > 0)
        {
          this.game.battleLayer.handleEvent(31);
        }
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.61") + e);
    }
    return code;
  }
  
  /**
   * On code 1 sets mode and playerHp and puts the battle layer into phase 2; other codes change
   * nothing.
   */
  private int applyPvpRank(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.62"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.63"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.64"));
      if (code == 1)
      {
        this.player.mode = param.getInt(StringTable.get("NR_PvpProcess.65"));
        this.player.playerHp = param.getInt(StringTable.get("NR_PvpProcess.66"));
        this.game.battleLayer.phase = 2;
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.67") + e);
    }
    return code;
  }
  
  private int applyPvpRoster(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.68"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.69"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.70"));
      // Code -2 is reported to the caller as 1 but loads nothing, so the earlier pending entries
      // and flagL stay as they were.
      if (code == -2) {
        code = 1;
      } else if (code == 1)
      {
        JSONArray data = param.getJSONArray(StringTable.get("NR_PvpProcess.71"));
        // The list is cleared before the loop, so a bad element leaves only the entries before it,
        // with flagL unset.
        NetworkState.pendingEntries.clear();
        for (int i = 0; i < data.length(); i++)
        {
          JSONObject instance = data.getJSONObject(i);
          HallRecord entry = new HallRecord();
          entry.id = instance.getLong(StringTable.get("NR_PvpProcess.72"));
          entry.timestamp = instance.getLong(StringTable.get("NR_PvpProcess.73"));
          entry.totalTime = instance.getLong(StringTable.get("NR_PvpProcess.74"));
          entry.name = instance.getString(StringTable.get("NR_PvpProcess.75"));
          entry.text = instance.getString(StringTable.get("NR_PvpProcess.76"));
          entry.rank = instance.getInt(StringTable.get("NR_PvpProcess.77"));
          entry.values = ByteReader.readValues(instance.getString(StringTable.get("NR_PvpProcess.78")));
          NetworkState.pendingEntries.add(entry);
        }
        // flagL is raised before stance and targetIndex are read; if those keys fail, the list is
        // already published.
        NetworkState.flagL = true;
        this.player.stance = param.getInt(StringTable.get("NR_PvpProcess.79"));
        this.player.targetIndex = param.getInt(StringTable.get("NR_PvpProcess.80"));
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.81") + e);
    }
    return code;
  }
  
  /**
   * Restores saved fight seeds; code -2 shows a message and is returned as is.
   */
  private int applyPvpDeckStrings(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.82"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.83"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.84"));
      if (code == -2) {
        switch (GameView.language)
        {
        case 0: 
          MessageDialog.show(StringTable.get("NR_PvpProcess.85"), 1);
          break;
        case 1: 
          MessageDialog.show(StringTable.get("NR_PvpProcess.86"), 1);
        }
      }
      if (code == 1)
      {
        // These reads keep no value, but each must succeed: a missing or mistyped key throws
        // before the seeds below are written.
        param.getLong(StringTable.get("NR_PvpProcess.87"));
        param.getLong(StringTable.get("NR_PvpProcess.88"));
        param.getLong(StringTable.get("NR_PvpProcess.89"));
        param.getString(StringTable.get("NR_PvpProcess.90"));
        param.getString(StringTable.get("NR_PvpProcess.91"));
        param.getInt(StringTable.get("NR_PvpProcess.92"));
        ByteReader.readValues(param.getString(StringTable.get("NR_PvpProcess.93")));
        BattleInfo.savedSeeds[0] = param.getString(StringTable.get("NR_PvpProcess.94"));
        BattleInfo.savedSeeds[1] = param.getString(StringTable.get("NR_PvpProcess.95"));
        BattleInfo.seedText = param.getString(StringTable.get("NR_PvpProcess.96"));
        // A restart with loadMode 1 needs all three strings non-empty. With savedSeeds[1] empty, a
        // message is shown instead, and the three strings read above stay stored.
        if ((BattleInfo.savedSeeds[0].length() > 0) && 
          (BattleInfo.savedSeeds[1].length() > 0) && 
          (BattleInfo.seedText.length() > 0))
        {
          BattleInfo.loadMode = 1;
          MessageDialog.pendingRestartRequest = true;
        }
        else
        {
          switch (GameView.language)
          {
          case 0: 
            MessageDialog.show(StringTable.get("NR_PvpProcess.97"), 1);
            break;
          case 1: 
            MessageDialog.show(StringTable.get("NR_PvpProcess.98"), 1);
          }
        }
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.99") + e);
    }
    return code;
  }
  
  /**
   * Fills up to six roster slots, 0 to 5, each from its own group of keys.
   */
  private int applyPvpPlayerInfo(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.100"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.101"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.102"));
      if (code == 1)
      {
        // A slot is filled only when its marker, read with optString and so empty when absent,
        // differs from the paired table string; a slot not filled keeps its earlier id, name and
        // level.
        if (!param.optString(StringTable.get("NR_PvpProcess.103")).equals(StringTable.get("NR_PvpProcess.104")))
        {
          GameView.uiManager.roster.ids[0] = param.getInt(StringTable.get("NR_PvpProcess.105"));
          GameView.uiManager.roster.names[0] = param.getString(StringTable.get("NR_PvpProcess.106"));
          GameView.uiManager.roster.levels[0] = param.getInt(StringTable.get("NR_PvpProcess.107"));
          // The first filled slot 0 also sets the main menu's top player. hasTopPlayer is never
          // cleared here, so later replies change only the roster.
          if (!MainMenuScreen.hasTopPlayer)
          {
            MainMenuScreen.eventCount = GameView.uiManager.roster.ids[0];
            MainMenuScreen.topPlayerName = GameView.uiManager.roster.names[0];
            MainMenuScreen.hasTopPlayer = true;
          }
        }
        else
        {
          // Only slot 0 has this else: when it is skipped, the arena is put into searching.
          ArenaScreen.isSearching = true;
        }
        if (!param.optString(StringTable.get("NR_PvpProcess.108")).equals(StringTable.get("NR_PvpProcess.109")))
        {
          GameView.uiManager.roster.ids[1] = param.getInt(StringTable.get("NR_PvpProcess.110"));
          GameView.uiManager.roster.names[1] = param.getString(StringTable.get("NR_PvpProcess.111"));
          GameView.uiManager.roster.levels[1] = param.getInt(StringTable.get("NR_PvpProcess.112"));
        }
        if (!param.optString(StringTable.get("NR_PvpProcess.113")).equals(StringTable.get("NR_PvpProcess.114")))
        {
          GameView.uiManager.roster.ids[2] = param.getInt(StringTable.get("NR_PvpProcess.115"));
          GameView.uiManager.roster.names[2] = param.getString(StringTable.get("NR_PvpProcess.116"));
          GameView.uiManager.roster.levels[2] = param.getInt(StringTable.get("NR_PvpProcess.117"));
        }
        if (!param.optString(StringTable.get("NR_PvpProcess.118")).equals(StringTable.get("NR_PvpProcess.119")))
        {
          GameView.uiManager.roster.ids[3] = param.getInt(StringTable.get("NR_PvpProcess.120"));
          GameView.uiManager.roster.names[3] = param.getString(StringTable.get("NR_PvpProcess.121"));
          GameView.uiManager.roster.levels[3] = param.getInt(StringTable.get("NR_PvpProcess.122"));
        }
        if (!param.optString(StringTable.get("NR_PvpProcess.123")).equals(StringTable.get("NR_PvpProcess.124")))
        {
          GameView.uiManager.roster.ids[4] = param.getInt(StringTable.get("NR_PvpProcess.125"));
          GameView.uiManager.roster.names[4] = param.getString(StringTable.get("NR_PvpProcess.126"));
          GameView.uiManager.roster.levels[4] = param.getInt(StringTable.get("NR_PvpProcess.127"));
        }
        if (!param.optString(StringTable.get("NR_PvpProcess.128")).equals(StringTable.get("NR_PvpProcess.129")))
        {
          GameView.uiManager.roster.ids[5] = param.getInt(StringTable.get("NR_PvpProcess.130"));
          GameView.uiManager.roster.names[5] = param.getString(StringTable.get("NR_PvpProcess.131"));
          GameView.uiManager.roster.levels[5] = param.getInt(StringTable.get("NR_PvpProcess.132"));
        }
        // Raised on every code 1, however many slots were filled.
        ArenaScreen.isLocked = true;
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.133") + e);
    }
    return code;
  }
  
  /**
   * The parameter is named instance, so loop elements use instance2. Records are cleared before
   * targetIndex is read, so a failure leaves the list empty or partial with neither flag raised.
   */
  private int applyPvpRanking(JSONObject jRoot, ConfigSnapshot instance)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.134"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.135"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.136"));
      if (code == 1)
      {
        NetworkState.pendingRecords.clear();
        this.player.targetIndex = param.getInt(StringTable.get("NR_PvpProcess.137"));
        JSONArray data = param.getJSONArray(StringTable.get("NR_PvpProcess.138"));
        for (int i = 0; i < data.length(); i++)
        {
          JSONObject instance2 = data.getJSONObject(i);
          ItemData entry = new ItemData();
          entry.shape = instance2.getInt(StringTable.get("NR_PvpProcess.139"));
          entry.index = instance2.getLong(StringTable.get("NR_PvpProcess.140"));
          entry.kind = instance2.getInt(StringTable.get("NR_PvpProcess.141"));
          entry.label = instance2.getString(StringTable.get("NR_PvpProcess.142"));
          entry.star = instance2.getInt(StringTable.get("NR_PvpProcess.143"));
          entry.grade = instance2.getInt(StringTable.get("NR_PvpProcess.144"));
          NetworkState.pendingRecords.add(entry);
        }
        // rank chooses which flag signals the filled list: 0 raises flagN, any other value flagO.
        if (instance.rank == 0) {
          NetworkState.flagN = true;
        } else {
          NetworkState.flagO = true;
        }
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.145") + e);
    }
    return code;
  }
  
  private int applyPvpCoins(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.146"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.147"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.148"));
      // turn is reset for every code once the code is read, so any reply other than 1 leaves it at
      // 0.
      BattleInfo.turn = 0;
      if (code == 1)
      {
        BattleInfo.turn = param.getInt(StringTable.get("NR_PvpProcess.149"));
        ArenaScreen.pendingX = param.getInt(StringTable.get("NR_PvpProcess.150"));
        ArenaScreen.pendingY = param.getInt(StringTable.get("NR_PvpProcess.151"));
        // A negative pendingX sends nothing and leaves arenaReady as it was.
        if (ArenaScreen.pendingX >= 0)
        {
          GameView.arenaReady = true;
          PacketSender.sendSelect(GameView.arenaRank);
        }
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.152") + e);
    }
    return code;
  }
  
  /**
   * Reads three arrays, each entry naming the unit index it writes. An index outside the roster
   * arrays throws and stops the method, keeping the entries already applied.
   */
  private int applyPvpMapData(JSONObject jRoot)
  {
    int code = -1;
    try
    {
      JSONObject param = jRoot.getJSONObject(StringTable.get("NR_PvpProcess.153"));
      
      MessageQueue.sendMessage(StringTable.get("NR_PvpProcess.154"), param.toString());
      

      code = param.getInt(StringTable.get("NR_PvpProcess.155"));
      if (code == 1)
      {
        JSONArray data = param.getJSONArray(StringTable.get("NR_PvpProcess.156"));
        for (int i = 0; i < data.length(); i++)
        {
          JSONObject instance = data.getJSONObject(i);
          int index = instance.getInt(StringTable.get("NR_PvpProcess.157"));
          String text = instance.getString(StringTable.get("NR_PvpProcess.158"));
          if (text != null)
          {
            // The text is split into matrixBuffer with one separator and copied row by row, so j 5
            // lands in matrix[1][2]; the same text is then split again into unitCodes[index] with
            // another separator.
            ByteReader.fillValues(matrixBuffer, text, StringTable.get("NR_PvpProcess.159"));
            for (int j = 0; j < 9; j++) {
              GameView.uiManager.roster.units[index].matrix[(j / 3)][(j % 3)] = 
                ((int)matrixBuffer[j]);
            }
          }
          ByteReader.fillValues(GameView.uiManager.roster.unitCodes[index], text, StringTable.get("NR_PvpProcess.160"));
        }
        data = param.getJSONArray(StringTable.get("NR_PvpProcess.161"));
        for (int i = 0; i < data.length(); i++)
        {
          JSONObject instance = data.getJSONObject(i);
          int index = instance.getInt(StringTable.get("NR_PvpProcess.162"));
          GameView.uiManager.roster.units[index].hp = 
            instance.getInt(StringTable.get("NR_PvpProcess.163"));
          GameView.uiManager.roster.units[index].mp = 
            instance.getInt(StringTable.get("NR_PvpProcess.164"));
          GameView.uiManager.roster.units[index].atk = 
            instance.getInt(StringTable.get("NR_PvpProcess.165"));
          GameView.uiManager.roster.units[index].def = 
            instance.getInt(StringTable.get("NR_PvpProcess.166"));
          GameView.uiManager.roster.units[index].spd = 
            instance.getInt(StringTable.get("NR_PvpProcess.167"));
          GameView.uiManager.roster.units[index].luck = 
            instance.getInt(StringTable.get("NR_PvpProcess.168"));
        }
        data = param.getJSONArray(StringTable.get("NR_PvpProcess.169"));
        for (int i = 0; i < data.length(); i++)
        {
          JSONObject instance = data.getJSONObject(i);
          int index = instance.getInt(StringTable.get("NR_PvpProcess.170"));
          GameView.uiManager.roster.unitCosts[index] = 
            instance.getInt(StringTable.get("NR_PvpProcess.171"));
          GameView.uiManager.roster.unitLimits[index] = 
            instance.getInt(StringTable.get("NR_PvpProcess.172"));
        }
      }
    }
    catch (Exception e)
    {
      System.err.println(StringTable.get("NR_PvpProcess.173") + e);
    }
    return code;
  }
  
  /**
   * idx picks one of the nine matrixBuffer slots, so it must be 0 to 8, and the slots hold
   * whatever applyPvpMapData parsed last.
   */
  public static int findRosterIndex(int idx)
  {
    // Non-negative values are entry ids on board 1; negative values are returned as they are.
    if (matrixBuffer[idx] >= 0L)
    {
      // Linear scan of board 1 by lastUpdate, where the first match wins: a slot holding 7 against
      // entries with lastUpdate 3 then 7 returns 1.
      for (int i = 0; i < BattleInfo.boards[1].entries.size(); i++) {
        if (BattleInfo.boards[1].entries.get(i).lastUpdate == 
          matrixBuffer[idx])
        {
          return i;
        }
      }
      // A value not found also gives -1, which looks the same as a stored -1 passed through below.
      return -1;
    }
    return (int)matrixBuffer[idx];
  }
}
