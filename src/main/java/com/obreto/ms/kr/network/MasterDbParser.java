/*
 * Turns the master data response into the game's static lookup tables. parseMasterDb handles the
 * version record: it hands the download status to PacketDispatcher.handleTimeSync, reads version
 * limits from the config record matching NetworkConstants.portFromConfig and may rewrite
 * NetworkConstants.hostUrl. parseMasterDbAll then runs the table parsers in a fixed order. Most of
 * them allocate a fresh array sized by their record count and place each record at an index read
 * from the record itself, so those indexes must fit the count. Tables are replaced one after
 * another, so a failure leaves earlier tables new, the failing one partly filled and later ones
 * untouched.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleUnit;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.kr.ui.EpisodeSelectScreen;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.GuildConfig;
import com.obreto.ms.kr.ui.GuildTables;
import com.obreto.ms.kr.ui.TextSlotTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills static tables in GameView, GuildTables, GuildConfig and related classes from master data
 * JSON, looking up every key in StringTable. Each parser returns 1 on success and -1 on failure.
 */
public class MasterDbParser {
    /**
     * Records per group in textSlotsA: parseCharacters makes one table for every GROUP_SIZE
     * records and sets each table's limit to it.
     */
    public static final int GROUP_SIZE = 15;

    static int parseMasterDb(JSONObject response)
    {
        try
        {
            JSONObject dlObj = response.getJSONObject(StringTable.get("Set_MasterDB.0"));
            // The status is passed to handleTimeSync before it is checked, so the time sync runs
            // whatever the server answered; the config records are read only when the status is 1.
            int ret = dlObj.getInt(StringTable.get("Set_MasterDB.1"));
            PacketDispatcher.handleTimeSync(dlObj, ret);
            if (ret == 1)
            {
                JSONArray configArray = dlObj.getJSONArray(StringTable.get("Set_MasterDB.2"));
                for (int idx = 0; idx < configArray.length(); idx++)
                {
                    JSONObject obj = configArray.getJSONObject(idx);
                    // Only records whose id equals portFromConfig are applied; if several match,
                    // the last one's versions win and the hostUrl rewrite is applied once per
                    // match.
                    if (obj.getInt(StringTable.get("Set_MasterDB.3")) == NetworkConstants.portFromConfig)
                    {
                        GameView.serverVersion = obj.getInt(StringTable.get("Set_MasterDB.4"));
                        GameView.minVersion = obj.getInt(StringTable.get("Set_MasterDB.5"));
                        // A minimum version above 193 requests scene 1100 and sets the result to
                        // -2, but the loop goes on, so the rest of this record is still applied.
                        if (193 < GameView.minVersion)
                        {
                            GameView.requestScene(1100);
                            ret = -2;
                        }
                        // Another field of the record, compared with the same 193, picks which
                        // pair of StringTable texts drives the hostUrl rewrite; only the lower
                        // branch can set fallbackHost.
                        if (193 > obj.getInt(StringTable.get("Set_MasterDB.6")))
                        {
                            obj.getString(StringTable.get("Set_MasterDB.7"));
                            // The rewrite happens only while settingFlags[11] is 1; String.replace
                            // swaps every occurrence and leaves hostUrl as it was when the text is
                            // absent.
                            if (GameView.saveData.settingFlags[11] == 1)
                                NetworkConstants.hostUrl = NetworkConstants.hostUrl
                                        .replace(StringTable.get("Set_MasterDB.8"), StringTable.get("Set_MasterDB.9"));
                            if (GameView.hostMode == 1)
                                NetworkConstants.fallbackHost = StringTable.get("Set_MasterDB.10");
                        }
                        else
                        {
                            obj.getString(StringTable.get("Set_MasterDB.11"));
                            if (GameView.saveData.settingFlags[11] == 1)
                                NetworkConstants.hostUrl = NetworkConstants.hostUrl
                                        .replace(StringTable.get("Set_MasterDB.12"), StringTable.get("Set_MasterDB.13"));
                        }
                    }
                }
            }
            // The result is 1, -2 after a too-high minimum version, or the server's own status
            // unchanged when that was not 1.
            return ret;
        }
        catch (JSONException e)
        {
            // Only JSONException is caught, so any other runtime exception from this method
            // reaches the caller instead of becoming -1.
            System.err.println(e.toString());
            e.printStackTrace();
            return -1;
        }
    }

    // Parses every master table in turn; stops at the first table that fails.
    static int parseMasterDbAll(JSONObject resp)
    {
        try
        {
            // resp.get throws JSONException for a missing key, and a non-array value fails the
            // cast with ClassCastException; the outer catch turns both into -1.
            if (parseCfArray((JSONArray)resp.get(StringTable.get("Set_MasterDB.16"))) == -1) return -1;
            if (parseCgArray((JSONArray)resp.get(StringTable.get("Set_MasterDB.17"))) == -1) return -1;
            if (parseSlots((JSONArray)resp.get(StringTable.get("Set_MasterDB.18"))) == -1) return -1;
            // The array for this step is fetched and cast like the others, so its key must be
            // present and hold an array.
            if (parseReserved((JSONArray)resp.get(StringTable.get("Set_MasterDB.19"))) == -1) return -1;
            if (parseSettings((JSONArray)resp.get(StringTable.get("Set_MasterDB.20"))) == -1) return -1;
            if (parseCharacters((JSONArray)resp.get(StringTable.get("Set_MasterDB.21"))) == -1) return -1;
            if (parseGridMaps((JSONArray)resp.get(StringTable.get("Set_MasterDB.22")), (JSONArray)resp.get(StringTable.get("Set_MasterDB.23"))) == -1) return -1;
            if (parseDl((JSONArray)resp.get(StringTable.get("Set_MasterDB.24"))) == -1) return -1;
            if (parseCounters((JSONArray)resp.get(StringTable.get("Set_MasterDB.25")), (JSONArray)resp.get(StringTable.get("Set_MasterDB.26"))) == -1) return -1;
            if (parseCi((JSONArray)resp.get(StringTable.get("Set_MasterDB.27"))) == -1) return -1;
            return 1;
        }
        catch (Exception e)
        {
            // The log line is a fixed text; the exception itself is not printed.
            System.err.println(StringTable.get("Set_MasterDB.28"));
            return -1;
        }
    }

    private static int parseSlots(JSONArray jsonArray)
    {
        int result = -1;
        try
        {
            // The array is sized by the record count but indexed by each record's group, so groups
            // must run from 0 to count - 1; a larger group throws and the method returns -1.
            GameView.slotIndexes = new int[jsonArray.length()];

            for (int idx1 = 0; idx1 < jsonArray.length(); idx1++)
            {
                JSONObject obj = jsonArray.getJSONObject(idx1);
                int    grp = obj.getInt(StringTable.get("Set_MasterDB.29"));

                // Only slotGrid is guarded by heroCount; slotIndexes is written for every group.
                if (grp < GameView.heroCount)
                {
                    for (int idx2 = 0; idx2 < 4; idx2++)
                    {
                        GameView.slotGrid[grp][idx2].name = obj.getString(StringTable.get("Set_MasterDB.30"));
                        // All four cells in a row get the same name and consecutive ids: a base of
                        // 100 gives 100, 101, 102 and 103.
                        GameView.slotGrid[grp][idx2].baseId = obj.getInt(StringTable.get("Set_MasterDB.31")) + idx2;
                    }
                }
                GameView.slotIndexes[grp] = obj.getInt(StringTable.get("Set_MasterDB.32"));
            }
            // This line is reached only after every record; any exception skips it and returns -1
            // without logging, with slotIndexes already replaced and partly filled.
            result = 1;
        }
        catch (Exception e) {}
        return result;
    }

    private static int parseReserved(JSONArray jsonArray)
    {
        return 1;
    }

    private static int parseSettings(JSONArray jsonArray)
    {
        boolean select = false;
        try
        {
            JSONObject obj1;
            JSONObject obj2;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Each record is dispatched by its type. Unknown types are skipped, and a later
                // record of the same type overwrites the values of an earlier one.
                switch (obj.getInt(StringTable.get("Set_MasterDB.33")))
                {
                case 1012:
                    // The payload is a JSON object stored as a string, so it is parsed a second
                    // time; malformed text throws and the method returns -1.
                    obj1 = new JSONObject(obj.getString(StringTable.get("Set_MasterDB.36")));
                    // Each value is multiplied by 60000, so 5 becomes 300000; the product fits an
                    // int only up to 35791.
                    GameView.timeLimits[0] = obj1.getInt(StringTable.get("Set_MasterDB.37")) * 60000;
                    GameView.timeLimits[1] = obj1.getInt(StringTable.get("Set_MasterDB.38")) * 60000;
                    GameView.timeLimits[2] = obj1.getInt(StringTable.get("Set_MasterDB.39")) * 60000;
                    GameView.timeLimitFlag = obj1.getInt(StringTable.get("Set_MasterDB.40"));
                    GameView.freeDrawLimit = obj1.getInt(StringTable.get("Set_MasterDB.41"));
                    break;
                case 1011:
                    obj2 = new JSONObject(obj.getString(StringTable.get("Set_MasterDB.34")));
                    GameConfig2.selectedIndex = obj2.getInt(StringTable.get("Set_MasterDB.35"));
                    break;
                case 1015:
                    JSONObject obj5 = new JSONObject(obj.getString(StringTable.get("Set_MasterDB.42")));
                    // These fields are assigned one by one, so if a later key is missing, the
                    // earlier ones in this record have already changed before the -1 return.
                    GameView.keyBytes1 = MathUtil.decode(obj5.getString(StringTable.get("Set_MasterDB.43")));
                    GameView.keyBytes2 = MathUtil.decode(obj5.getString(StringTable.get("Set_MasterDB.44")));
                    GameView.keyBytes3 = MathUtil.decode(obj5.getString(StringTable.get("Set_MasterDB.45")));
                    GameView.keyIndex = obj5.getInt(StringTable.get("Set_MasterDB.46"));
                    GameView.keyBytes4 = MathUtil.decode(obj5.getString(StringTable.get("Set_MasterDB.47")));
                    break;
                case 1020:
                    JSONObject obj6 = new JSONObject(obj.getString(StringTable.get("Set_MasterDB.48")));
                    GameView.keyBytes5 = MathUtil.decode(obj6.getString(StringTable.get("Set_MasterDB.49")));
                    break;
                default:
                    break;
                }
            }
            select = true;
        }
        catch (Exception e)
        {
        	select = false;
        	System.err.println(StringTable.get("Set_MasterDB.50") + e);
        }
        return (select ? 1 : -1);
    }

    private static int parseCharacters(JSONArray jsonArray)
    {
        try
        {
            // Integer division: 45 records give 3 tables, while 44 give only 2, and a record with
            // group 2 then throws and the method returns -1.
            int grp = jsonArray.length() / GROUP_SIZE; // 15
            GameView.textSlotsA = new TextSlotTable[grp];

            for (int idx1 = 0; idx1 < jsonArray.length(); idx1++)
            {
                JSONObject obj = jsonArray.getJSONObject(idx1);
                int       group = obj.getInt(StringTable.get("Set_MasterDB.51"));
                int       index = obj.getInt(StringTable.get("Set_MasterDB.52"));

                // Tables are created on the first record of their group, so a group with no
                // records stays null.
                if (GameView.textSlotsA[group] == null)
                    GameView.textSlotsA[group] = new TextSlotTable();
                GameView.textSlotsA[group].names[index] = obj.getString(StringTable.get("Set_MasterDB.53"));
                // label and limit belong to the whole group and are rewritten by every record, so
                // the group's last record decides the label.
                GameView.textSlotsA[group].label  = obj.getString(StringTable.get("Set_MasterDB.54"));
                GameView.textSlotsA[group].ids[index] = obj.getInt(StringTable.get("Set_MasterDB.55"));
                GameView.textSlotsA[group].amounts[index] = obj.getInt(StringTable.get("Set_MasterDB.56"));
                GameView.textSlotsA[group].flags[index] = obj.getInt(StringTable.get("Set_MasterDB.57"));
                GameView.textSlotsA[group].limit = GROUP_SIZE;
            }
            return 1;
        }
        catch (Exception e)
        {
            System.err.println(StringTable.get("Set_MasterDB.58") + e);
            return -1;
        }
    }

    private static int parseCfArray(JSONArray jobj)
    {
        int	returnValue = -1;
        try
        {
        	// Set to 1 before the work starts; the catch puts it back to -1, so success means the
        	// loop finished.
        	returnValue = 1;
            // One table per record, placed at the record's own 0-based type. The types must run
            // from 0 to count - 1, and a duplicate replaces the earlier table and leaves some
            // other index null.
            GameView.textSlotsB = new TextSlotTable[jobj.length()];

            for (int is = 0; is < jobj.length(); is++)
            {
                JSONObject jobj1 = jobj.getJSONObject(is);
                int      contentType = jobj1.getInt(StringTable.get("Set_MasterDB.59"));
                GameView.textSlotsB[contentType]  = new TextSlotTable();
                GameView.textSlotsB[contentType].names[0] = jobj1.getString(StringTable.get("Set_MasterDB.60"));
                GameView.textSlotsB[contentType].label = jobj1.getString(StringTable.get("Set_MasterDB.61"));
                GameView.textSlotsB[contentType].ids[0] = jobj1.getInt(StringTable.get("Set_MasterDB.62"));
                GameView.textSlotsB[contentType].amounts[0] = jobj1.getInt(StringTable.get("Set_MasterDB.63"));
                GameView.textSlotsB[contentType].flags[0] = jobj1.getInt(StringTable.get("Set_MasterDB.64"));
                // Only element 0 of each table is filled here, unlike parseCharacters, which fills
                // many per table and sets limit to GROUP_SIZE.
                GameView.textSlotsB[contentType].limit = 1;
            }
        }
        catch (Exception e_F)
        {
        	// No log is printed here, unlike most other table parsers.
        	returnValue = -1;
        }
        return (returnValue);
    }

    /**
     * Same steps as parseCfArray, writing textSlotsC from its own set of keys, with the same
     * 0-based index rule.
     */
    private static int parseCgArray(JSONArray jobj)
    {
        int	returnValue = -1;
        try
        {
        	returnValue = 1;
            GameView.textSlotsC = new TextSlotTable[jobj.length()];
            for (int is = 0; is < jobj.length(); is++)
            {
                JSONObject jobj1 = jobj.getJSONObject(is);
                int      contentType = jobj1.getInt(StringTable.get("Set_MasterDB.65"));
                GameView.textSlotsC[contentType]  = new TextSlotTable();
                GameView.textSlotsC[contentType].names[0] = jobj1.getString(StringTable.get("Set_MasterDB.66"));
                GameView.textSlotsC[contentType].label = jobj1.getString(StringTable.get("Set_MasterDB.67"));
                GameView.textSlotsC[contentType].ids[0] = jobj1.getInt(StringTable.get("Set_MasterDB.68"));
                GameView.textSlotsC[contentType].amounts[0] = jobj1.getInt(StringTable.get("Set_MasterDB.69"));
                GameView.textSlotsC[contentType].flags[0] = jobj1.getInt(StringTable.get("Set_MasterDB.70"));
                GameView.textSlotsC[contentType].limit = 1;
            }
        }
        catch (Exception e_G)
        {
        	returnValue = -1;
        }
        return (returnValue);
    }

    private static int parseGridMaps(JSONArray ja_A, JSONArray ja_B)
    {
        try
        {
            // Each row holds two values for the slot given by the record; rows that no record
            // names stay 0.
            GuildTables.rankTable = new int[ja_A.length()][2];
            for (int idx = 0; idx < ja_A.length(); idx++)
            {
                JSONObject obj = ja_A.getJSONObject(idx);
                int    slot = obj.getInt(StringTable.get("Set_MasterDB.71"));
                GuildTables.rankTable[slot][0] = obj.getInt(StringTable.get("Set_MasterDB.72"));
                GuildTables.rankTable[slot][1] = obj.getInt(StringTable.get("Set_MasterDB.73"));
            }

            // Built only once the first loop has finished, so a failure in ja_A leaves scoreGrid
            // as it was.
            GuildTables.scoreGrid = new int[ja_B.length()][4];
            for (int idx = 0; idx < ja_B.length(); idx++)
            {
                JSONObject obj2 = ja_B.getJSONObject(idx);
                int    slot2 = obj2.getInt(StringTable.get("Set_MasterDB.74"));
                GuildTables.scoreGrid[slot2][0] = obj2.getInt(StringTable.get("Set_MasterDB.75"));
                GuildTables.scoreGrid[slot2][1] = obj2.getInt(StringTable.get("Set_MasterDB.76"));
                GuildTables.scoreGrid[slot2][2] = obj2.getInt(StringTable.get("Set_MasterDB.77"));
                GuildTables.scoreGrid[slot2][3] = obj2.getInt(StringTable.get("Set_MasterDB.78"));
            }
            return 1;
        }
        catch (Exception e)
        {
            System.err.println(StringTable.get("Set_MasterDB.79") + e);
            return -1;
        }
    }

    private static int parseDl(JSONArray responseArray)
    {
        int returnValue = -1;
        try {
            GameView.battleUnits = new BattleUnit[responseArray.length()];
            // All six fields end up pointing at this one array, so a unit written through
            // battleUnits is seen through every other name too.
            GameView.storyInfo = GameView.chapters = GameView.stageDefs = GameView.stageFlags = GameView.flaggedItems
                    = GameView.battleUnits;
            // storyCount takes the record count, not the number of distinct slots filled.
            EpisodeSelectScreen.storyCount = responseArray.length();

            for (int idx = 0; idx < responseArray.length(); idx++)
            {
                JSONObject obj = responseArray.getJSONObject(idx);
                int    slot = obj.getInt(StringTable.get("Set_MasterDB.80"));
                GameView.battleUnits[slot]  = new BattleUnit();
                GameView.battleUnits[slot].startScore = obj.getInt(StringTable.get("Set_MasterDB.81"));
                for (int j = 0; j < 3; j++)
                {
                    // The keys are the base key with 1, 2 and 3 appended, stored at indexes 0, 1
                    // and 2.
                    GameView.battleUnits[slot].skillCooldowns[j] = obj.getInt(StringTable.get("Set_MasterDB.82") + (j + 1));
                    GameView.battleUnits[slot].skillLevels[j] = obj.getInt(StringTable.get("Set_MasterDB.83") + (j + 1));
                }
                GameView.battleUnits[slot].replayReward = obj.getInt(StringTable.get("Set_MasterDB.84"));
                GameView.battleUnits[slot].replayCost = obj.getInt(StringTable.get("Set_MasterDB.85"));
                GameView.battleUnits[slot].shieldTurns = obj.getInt(StringTable.get("Set_MasterDB.86"));
            }
            returnValue = 1;
        } catch (Exception e) {
            System.err.println(StringTable.get("Set_MasterDB.87") + e);
            returnValue = -1;
        }
        return returnValue;
    }

    private static int parseCounters(JSONArray ja_A, JSONArray ja_B)
    {
        try
        {
            GuildConfig.slotValues = new int[ja_A.length()];
            for (int idx1 = 0; idx1 < ja_A.length(); idx1++)
            {
                JSONObject obj = ja_A.getJSONObject(idx1);
                int    slot = obj.getInt(StringTable.get("Set_MasterDB.88"));
                // Slots are 1-based here: slot 1 goes to index 0, and slot 0 or a slot above the
                // record count throws and the method returns -1.
                GuildConfig.slotValues[slot - 1] = obj.getInt(StringTable.get("Set_MasterDB.89"));
            }

            // slotRanks follows the same 1-based rule and is rebuilt only after slotValues
            // succeeded.
            GuildConfig.slotRanks = new int[ja_B.length()];
            for (int idx2 = 0; idx2 < ja_B.length(); idx2++)
            {
                JSONObject obj2 = ja_B.getJSONObject(idx2);
                int    slot2 = obj2.getInt(StringTable.get("Set_MasterDB.90"));
                GuildConfig.slotRanks[slot2 - 1] = obj2.getInt(StringTable.get("Set_MasterDB.91"));
            }
            return 1;
        }
        catch (Exception e)
        {
            System.err.println(StringTable.get("Set_MasterDB.92") + e);
            return -1;
        }
    }

    private static int parseCi(JSONArray ja_I)
    {
        try
        {
            GameView.textSlotsD = new TextSlotTable[ja_I.length()];
            for (int is = 0; is < ja_I.length(); is++)
            {
                JSONObject jobj1 = ja_I.getJSONObject(is);
                // Types are 1-based, so type 1 fills index 0; type 0 gives index -1 and throws.
                int      contentType = jobj1.getInt(StringTable.get("Set_MasterDB.93")) - 1;
                // Unlike textSlotsB and textSlotsC, no label or limit is set for these tables.
                GameView.textSlotsD[contentType] = new TextSlotTable();
                GameView.textSlotsD[contentType].names[0] = jobj1.getString(StringTable.get("Set_MasterDB.94"));
                GameView.textSlotsD[contentType].ids[0] = jobj1.getInt(StringTable.get("Set_MasterDB.95"));
                GameView.textSlotsD[contentType].amounts[0] = jobj1.getInt(StringTable.get("Set_MasterDB.96"));
                GameView.textSlotsD[contentType].flags[0] = jobj1.getInt(StringTable.get("Set_MasterDB.97"));
            }
            return 1;
        }
        catch (Exception e_I)
        {
        	System.err.println(StringTable.get("Set_MasterDB.98") + e_I);
            return -1;
        }
    }

    /** A cell of GameView.slotGrid: the name and id of a slot column (table 18). */
    public static class SlotName
    {
        public String name;
        public int baseId;
    }
}
