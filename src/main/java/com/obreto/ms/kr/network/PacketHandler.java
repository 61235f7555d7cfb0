/*
 * Applies server replies to the shared save data in GameView.saveData and to static UI flags.
 * dispatch picks one handler by the numeric snapshot type. The handlers read a nested JSONObject
 * whose keys come from StringResources, forward its text through NetworkConstants.sendMessage and
 * read a status; on success they change state, call PacketSender.sendSelect and show a dialog in
 * language 0 or 1. The purchase handler also walks item arrays and finishes the purchase through
 * pmPlusUi. Each handler catches its own exceptions and prints them, so a failure surfaces only as
 * the returned status.
 */
package com.obreto.ms.kr.network;

import com.landetix.sound.Sound;
import com.igaworks.adbrix.IgawAdbrix;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.ui.MainMenuScreen;
import com.obreto.ms.kr.ui.PriceTables;
import com.obreto.ms.kr.ui.RelayShopScreen;

import org.json.JSONArray;
import org.json.JSONObject;

public class PacketHandler
{
    GameView game;
    BattleSettings st;

    public PacketHandler(GameView game){
        this.game = game;
        // Handlers write through this reference, so they change GameView.saveData itself, not a
        // copy held here.
        this.st = GameView.saveData;
    }

    /**
     * Returns the chosen handler's status, or -1 when snapshot.type matches none of the seven
     * cases; for example type 125 falls through the switch and returns -1 with no state change.
     * Only types 200 and 121 hand the snapshot on to their handler.
     */
    public int dispatch(JSONObject json, ConfigSnapshot snapshot) {
        int result = -1;
        switch(snapshot.type){
            case 200:
                result = this.applyItemResult(json, snapshot);
                break;
            case 201:
                result = this.applyItemProcess(json);
                break;
            case 202:
                result = this.applyReward(json);
                break;
            case 121:
                result = this.applyUnlockItem(json, snapshot);
                break;
            case 122:
                result = this.applyFirstPlayReward(json);
                break;
            case 124:
                result = this.applyBonusFlag(json);
                break;
            case 203:
                result = this.applyCounterReward(json);
                break;
        }
        return result;
    }

    /**
     * Reads the status from the nested object after forwarding its text and returns it as read; -1
     * comes back from an exception only when the lookup, the cast or the status read throws, since
     * the status is stored before the later lookup.
     */
    private int applyItemResult(JSONObject json, ConfigSnapshot snapshot){
        int result = -1;
        try {
            JSONObject data = (JSONObject)json.get(StringResources.get("NR_ItemProcess.0"));
            NetworkConstants.sendMessage(StringResources.get("NR_ItemProcess.1"), data.toString());
            result = data.getInt(StringResources.get("NR_ItemProcess.2"));
            if(result == 1) {
                data.getString(StringResources.get("NR_ItemProcess.3"));
            }
        }catch(Exception e){
            System.err.println(e);
        }
        return result;

    }

    /**
     * Applies a purchase reply: it overwrites save counters and arrays from the reply, then walks
     * the item list, reporting each purchase to GameView, setting per-product flags and UI state,
     * and finishing the purchase. Returns 1 on the early exit or when any item had code 1 or -73,
     * else -1; an exception is printed, and 1 is still returned if an item had already been marked
     * processed.
     */
    private int applyItemProcess(JSONObject json) {
        // values before the update, compared after each item
        int lastSlot = this.st.itemSlot;
        int lastActionPoints = this.st.actionPoints;
        int lastEnemyTeam = this.st.enemyTeam;
        String unitIdText;
        int code;
        int i;
        JSONArray items;
        JSONObject item;
        String itemKey;
        String productId;
        int processed = 0;

        try {
            JSONObject data = (JSONObject)json.get(StringResources.get("NR_ItemProcess.4"));
            code = data.optInt(StringResources.get("NR_ItemProcess.5"));
            // These two codes skip every state update: the pending purchase is finished with the
            // stored transaction and pay ids and 1 is returned at once, without forwarding the
            // reply text.
            if(code == -69 || code == -6) {
                GameView.pmPlusUi.finishPurchase(GameView.transactionId, GameView.payId);
                return 1;
            } else {
                NetworkConstants.sendMessage(StringResources.get("NR_ItemProcess.6"), data.toString());
                // The fields are written one at a time, so a missing key makes getInt throw
                // part-way: if the key read for heroIndex is absent, actionPoints and itemSlot
                // already hold the new values, the rest keep the old ones, and with no item
                // processed the method returns -1.
                this.st.actionPoints = data.getInt(StringResources.get("NR_ItemProcess.7"));
                this.st.itemSlot = data.getInt(StringResources.get("NR_ItemProcess.8"));
                this.st.heroIndex = data.getInt(StringResources.get("NR_ItemProcess.9"));
                this.st.enemyTeam = data.getInt(StringResources.get("NR_ItemProcess.10"));
                this.st.escapeCount = data.getInt(StringResources.get("NR_ItemProcess.11"));
                this.st.lastActionTime = ByteReader.read(data.getString(StringResources.get("NR_ItemProcess.12")));
                this.st.lastSkillTime = ByteReader.read(data.getString(StringResources.get("NR_ItemProcess.13")));
                this.st.manaRegen = data.getInt(StringResources.get("NR_ItemProcess.14"));
                unitIdText = data.getString(StringResources.get("NR_ItemProcess.15"));
                ByteReader.fillArray(this.st.unitIds, unitIdText, StringResources.get("NR_ItemProcess.16"));
                String actionCountText = data.getString(StringResources.get("NR_ItemProcess.17"));
                ByteReader.fillArray(this.st.actionCounts, actionCountText, StringResources.get("NR_ItemProcess.18"));
                String zoneText = data.getString(StringResources.get("NR_ItemProcess.19"));
                ByteReader.fillArray(this.st.zoneD, zoneText, StringResources.get("NR_ItemProcess.20"));
                MainMenuScreen.ticketEndTime = ByteReader.read(data.getString(StringResources.get("NR_ItemProcess.21")));
                MainMenuScreen.isTicketActive = data.getInt(StringResources.get("NR_ItemProcess.22")) != 0;
                // Raised for every reply that reaches this point, whether or not any item below
                // succeeds.
                RelayShopScreen.needsRefresh = true;
                items = (JSONArray)data.get(StringResources.get("NR_ItemProcess.23"));

                // Each item passes through three stages: its code decides how the purchase is
                // reported, its product id selects flag and UI updates, and once processed is set
                // the purchase is finished and recorded with IgawAdbrix.
                for(i = 0; i < items.length(); ++i) {
                    item = items.getJSONObject(i);
                    itemKey = item.getString(StringResources.get("NR_ItemProcess.24"));
                    productId = item.getString(StringResources.get("NR_ItemProcess.25"));
                    this.st.seedTime = ByteReader.read(data.getString(StringResources.get("NR_ItemProcess.26")));
                    this.st.attackPower = data.getInt(StringResources.get("NR_ItemProcess.27"));
                    code = item.getInt(StringResources.get("NR_ItemProcess.28"));
                    // Code 1: ids in the first list also copy the three weapon values from the
                    // outer object; ids in the second list are reported to GameView as complete
                    // with true, and any other id only shows a dialog in language 0 or 1. Either
                    // way processed becomes 1.
                    if(code == 1) {
                        if(productId.compareTo(StringResources.get("NR_ItemProcess.29")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.30")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.31")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.32")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.33")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.34")) == 0) {
                            this.st.weapons[0] = data.getInt(StringResources.get("NR_ItemProcess.35"));
                            this.st.weapons[1] = data.getInt(StringResources.get("NR_ItemProcess.36"));
                            this.st.weapons[2] = data.getInt(StringResources.get("NR_ItemProcess.37"));
                        }

                        if(productId.compareTo(StringResources.get("NR_ItemProcess.38")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.39")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.40")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.41")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.42")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.43")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.44")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.45")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.46")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.47")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.48")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.49")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.50")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.51")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.52")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.53")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.54")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.55")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.56")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.57")) == 0) {
                            GameView.onPurchaseComplete(this.st.purchaseId, itemKey, true);
                        } else {
                            switch(GameView.language) {
                                case 0:
                                    MessageDialog.show(StringResources.get("NR_ItemProcess.58"), 0);
                                    break;
                                case 1:
                                    MessageDialog.show(StringResources.get("NR_ItemProcess.59"), 0);
                                    break;
                            }
                        }

                        processed = 1;
                    } else if(code == -73) {
                        if(productId.compareTo(StringResources.get("NR_ItemProcess.60")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.61")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.62")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.63")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.64")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.65")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.66")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.67")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.68")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.69")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.70")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.71")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.72")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.73")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.74")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.75")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.76")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.77")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.78")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.79")) == 0) {
                            GameView.onPurchaseComplete(this.st.purchaseId, itemKey, false);
                        } else {
                            switch(GameView.language) {
                                case 0:
                                    MessageDialog.show(StringResources.get("NR_ItemProcess.80"), 0);
                                    break;
                                case 1:
                                    MessageDialog.show(StringResources.get("NR_ItemProcess.81"), 0);
                                    break;
                            }
                        }

                        processed = 1;
                    } else {
                        GameView.onPurchaseComplete(this.st.purchaseId, itemKey, false);
                    }

                    // Only the first matching group in this else-if chain applies, so an id listed
                    // in two groups gets the earlier group's change alone; the groups that reset
                    // UI state send -1 through the message sender afterwards.
                    if(productId.compareTo(StringResources.get("NR_ItemProcess.82")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.83")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.84")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.85")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.86")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.87")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.88")) == 0) {
                        // The chained assignment gives posY and level the same value, the first
                        // entry of row 1 of HERO_ID_RANGES, while speed takes that row's second
                        // entry.
                        GameView.uiManager.state.posY = GameView.uiManager.state.level = com.obreto.ms.kr.ui.GameConfig2.HERO_ID_RANGES[1][0];
                        GameView.uiManager.state.speed = com.obreto.ms.kr.ui.GameConfig2.HERO_ID_RANGES[1][1];
                        this.game.messageSender.sendId(-1);
                    }

                    else if(productId.compareTo(StringResources.get("NR_ItemProcess.89")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.90")) == 0) {
                        // Same pattern on seedTime, attackPower and defense, again from row 1 of
                        // HERO_ID_RANGES.
                        GameView.uiManager.state.seedTime = GameView.uiManager.state.attackPower = com.obreto.ms.kr.ui.GameConfig2.HERO_ID_RANGES[1][0];
                        GameView.uiManager.state.defense = com.obreto.ms.kr.ui.GameConfig2.HERO_ID_RANGES[1][1];
                        this.game.messageSender.sendId(-1);
                    }

                    else if(productId.compareTo(StringResources.get("NR_ItemProcess.91")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.92")) == 0) {
                        // Uses row 1 of SKILL_RANGES instead: skillLevels and totalDamage share
                        // the first entry, cardFlags takes the second.
                        GameView.uiManager.state.skillLevels = GameView.uiManager.state.totalDamage = com.obreto.ms.kr.ui.GameConfig2.SKILL_RANGES[1][0];
                        GameView.uiManager.state.cardFlags = com.obreto.ms.kr.ui.GameConfig2.SKILL_RANGES[1][1];
                        this.game.messageSender.sendId(-1);
                    }

                    else if(productId.compareTo(StringResources.get("NR_ItemProcess.93")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.94")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.95")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.96")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.97")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.98")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.99")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.100")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.101")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.102")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.103")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.104")) == 0) {
                        GameView.uiManager.units.select(-1);
                    }

                    else if(productId.compareTo(StringResources.get("NR_ItemProcess.105")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.106")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.107")) == 0) {
                        this.st.finished = true;
                    }

                    else if(productId.compareTo(StringResources.get("NR_ItemProcess.108")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.109")) == 0) {
                        this.game.messageSender.sendId(-1);
                        GameView.saveData.slotStates[3] = -1;
                    }

                    int slot;
                    // Checks all five package labels of the selected character, so an id equal to
                    // several labels sets each matching flag; selectedCharacter must be a valid
                    // first index of packageLabels, or the lookup throws and ends the whole
                    // method.
                    for(slot = 0; slot < 5; ++slot) {
                        if(productId.compareTo(PriceTables.packageLabels[GameView.selectedCharacter][slot]) == 0) {
                            GameView.saveData.packageFlags[slot] = 1;
                        }
                    }

                    // Only one bundle flag can be set per item because of the else-if chain; the
                    // special, event and zone checks below are separate ifs, so one id could set
                    // several of them.
                    if(productId.compareTo(StringResources.get("NR_ItemProcess.110")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.111")) == 0) {
                        GameView.saveData.bundleFlags[0] = 1;
                    }

                    else if(productId.compareTo(StringResources.get("NR_ItemProcess.112")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.113")) == 0) {
                        GameView.saveData.bundleFlags[1] = 1;
                    }

                    else if(productId.compareTo(StringResources.get("NR_ItemProcess.114")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.115")) == 0) {
                        GameView.saveData.bundleFlags[2] = 1;
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.116")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.117")) == 0) {
                        GameView.saveData.specialFlags[0] = 1;
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.118")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.119")) == 0) {
                        GameView.saveData.specialFlags[1] = 1;
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.120")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.121")) == 0) {
                        GameView.saveData.specialFlags[2] = 1;
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.122")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.123")) == 0) {
                        GameView.saveData.eventFlags[0] = 1;
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.124")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.125")) == 0) {
                        GameView.saveData.eventFlags[1] = 1;
                    }

                    // Each of the nine zoneA entries has its own pair of ids, and every match also
                    // calls select(-1) on the unit list.
                    if(productId.compareTo(StringResources.get("NR_ItemProcess.126")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.127")) == 0) {
                        GameView.saveData.zoneA[0] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.128")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.129")) == 0) {
                        GameView.saveData.zoneA[1] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.130")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.131")) == 0) {
                        GameView.saveData.zoneA[2] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.132")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.133")) == 0) {
                        GameView.saveData.zoneA[3] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.134")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.135")) == 0) {
                        GameView.saveData.zoneA[4] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.136")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.137")) == 0) {
                        GameView.saveData.zoneA[5] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.138")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.139")) == 0) {
                        GameView.saveData.zoneA[6] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.140")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.141")) == 0) {
                        GameView.saveData.zoneA[7] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    if(productId.compareTo(StringResources.get("NR_ItemProcess.142")) == 0 || productId.compareTo(StringResources.get("NR_ItemProcess.143")) == 0) {
                        GameView.saveData.zoneA[8] = 1;
                        GameView.uiManager.units.select(-1);
                    }

                    // The baseline was taken once before the loop, so once the reply changes
                    // itemSlot or actionPoints this fires on every item: with itemSlot 3 before
                    // and 4 from the server, a three-item list runs it three times. With no unit
                    // selected it sends -1, otherwise it clears the selection with select(-1).
                    if(lastSlot != this.st.itemSlot || lastActionPoints != this.st.actionPoints) {
                        if(GameView.uiManager.units.selectedId == -1) {
                            this.game.messageSender.sendId(-1);
                        } else {
                            GameView.uiManager.units.select(-1);
                        }
                    }

                    // processed is never reset inside the loop, so once an item sets it this block
                    // runs for that item and each later one, each time sending the select code,
                    // finishing the purchase with the stored ids and recording that item's product
                    // id with IgawAdbrix.
                    if(processed != 0) {
                        PacketSender.sendSelect(GameView.selectCode);
                        GameView.pmPlusUi.finishPurchase(GameView.transactionId, GameView.payId);
                        MainMenuScreen.isInviteReady = true;
                        IgawAdbrix.buy(productId);
                        IgawAdbrix.retention(StringResources.get("NR_ItemProcess.144"), productId);
                    }
                }

                // The second array only sets resultCode, from entries whose type field is 2; when
                // several match, the last one wins. getJSONArray throws if the key is absent,
                // which ends the method but keeps every earlier change.
                items = data.getJSONArray(StringResources.get("NR_ItemProcess.145"));

                for(i = 0; i < items.length(); ++i) {
                    item = items.getJSONObject(i);
                    if(item.getInt(StringResources.get("NR_ItemProcess.146")) == 2) {
                        this.st.resultCode = item.getInt(StringResources.get("NR_ItemProcess.147"));
                    }
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }
        // The early exit already returned 1; here only processed decides, so a reply whose items
        // all had other codes returns -1 even though the save data was updated.
        return processed != 0 ?  1 : -1;
    }

    /**
     * On status 1 it stores the new attackPower, sends the select code, shows a dialog, raises the
     * reward refresh flag, loads row 2 of HERO_ID_RANGES into the UI state and plays sound effect
     * 3. Any other status is returned with nothing changed, and -1 is also returned when the read
     * itself throws.
     */
    private int applyReward(JSONObject json){

        int status = -1;

        try {
            JSONObject data = json.getJSONObject(StringResources.get("NR_ItemProcess.148"));
            NetworkConstants.sendMessage(StringResources.get("NR_ItemProcess.149"), data.toString());
            status = data.getInt(StringResources.get("NR_ItemProcess.150"));
            if(status == 1) {
                st.attackPower = data.getInt(StringResources.get("NR_ItemProcess.151"));
                PacketSender.sendSelect(GameView.selectCode);
                // A language other than 0 or 1 shows no dialog, but the state changes around it
                // still happen.
                switch(GameView.language) {
                    case 0:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.152"), 0);
                        break;
                    case 1:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.153"), 0);
                }

                MainMenuScreen.needRewardRefresh = true;
                // Same pairing as in the purchase handler: posY and level share the first entry of
                // row 2, speed takes the second.
                GameView.uiManager.state.posY = GameView.uiManager.state.level = com.obreto.ms.kr.ui.GameConfig2.HERO_ID_RANGES[2][0];
                GameView.uiManager.state.speed = com.obreto.ms.kr.ui.GameConfig2.HERO_ID_RANGES[2][1];
                Sound.PlayEffSnd(3);
            }

            return status;
        } catch (Exception e) {
            System.err.println(e);
            return status;
        }
    }

    /**
     * snapshot.rank picks which skillLevels entry is set to 1. If it lies outside the array the
     * write throws after the status was read, so the exception is printed and 1 is still returned
     * with nothing else done.
     */
    private int applyUnlockItem(JSONObject json, ConfigSnapshot snapshot){
        int status = -1;

        try {
            JSONObject data = json.getJSONObject(StringResources.get("NR_ItemProcess.154"));
            NetworkConstants.sendMessage(StringResources.get("NR_ItemProcess.155"), data.toString());
            status = data.getInt(StringResources.get("NR_ItemProcess.156"));
            if(status == 1) {
                st.skillLevels[snapshot.rank] = 1;
                PacketSender.sendSelect(GameView.selectCode);
                switch(GameView.language) {
                    case 0:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.157"), 0);
                        break;
                    case 1:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.158"), 0);
                }
            }

            return status;
        } catch (Exception e) {
            System.err.println(e);
            return status;
        }
    }

    /**
     * On status 1 it sets dodgeCount to 1 and raises the gem effect reset flag; because the count
     * is set rather than added to, a repeated success leaves the same value.
     */
    private int applyFirstPlayReward(JSONObject json){

        int status = -1;

        try {
            JSONObject data = json.getJSONObject(StringResources.get("NR_ItemProcess.159"));
            NetworkConstants.sendMessage(StringResources.get("NR_ItemProcess.160"), data.toString());
            status = data.getInt(StringResources.get("NR_ItemProcess.161"));
            if(status == 1) {
                st.dodgeCount = 1;
                MainMenuScreen.needGemFxReset = true;
                PacketSender.sendSelect(GameView.selectCode);
                switch(GameView.language) {
                    case 0:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.162"), 0);
                        break;
                    case 1:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.163"), 0);
                }
            }

            return status;
        } catch (Exception e) {
            System.err.println(e);
            return status;
        }
    }

    /**
     * Unlike the other reward handlers this one adds to hpRegen instead of setting it, so each
     * successful reply raises it by one: two replies with status 1 take it from 0 to 2.
     */
    private int applyCounterReward(JSONObject json){
        int status = -1;

        try {
            JSONObject data = json.getJSONObject(StringResources.get("NR_ItemProcess.164"));
            NetworkConstants.sendMessage(StringResources.get("NR_ItemProcess.165"), data.toString());
            status = data.getInt(StringResources.get("NR_ItemProcess.166"));
            if(status == 1) {
                st.hpRegen++;
                RelayShopScreen.needsRefresh = true;
                PacketSender.sendSelect(GameView.selectCode);
                switch(GameView.language) {
                    case 0:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.167"), 0);
                        break;
                    case 1:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.168"), 0);
                }
            }

            return status;
        } catch (Exception e) {
            System.err.println(e);
            return status;
        }
    }

    /**
     * Works like the first-play reward but sets debuffCount to 1 and raises needSeReset.
     */
    private int applyBonusFlag(JSONObject json){
        int status = -1;

        try {
            JSONObject data = json.getJSONObject(StringResources.get("NR_ItemProcess.169"));
            NetworkConstants.sendMessage(StringResources.get("NR_ItemProcess.170"), data.toString());
            status = data.getInt(StringResources.get("NR_ItemProcess.171"));
            if(status == 1) {
                st.debuffCount = 1;
                MainMenuScreen.needSeReset = true;
                PacketSender.sendSelect(GameView.selectCode);
                switch(GameView.language) {
                    case 0:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.172"), 0);
                        break;
                    case 1:
                        MessageDialog.show(StringResources.get("NR_ItemProcess.173"), 0);
                }
            }

            return status;
        } catch (Exception e) {
            System.err.println(e);
            return status;
        }
    }
}
