/*
 * Applies the server's replies to shop and account commands to the client's in-memory game state.
 * handle picks one processor by packet.type. Each processor reads its reply object from root,
 * passes the raw text to NetMessages.sendMessage and reads a status. Only when that status is 1
 * does it write new values into the shared BattleSettings object or into static fields of GameView
 * and the UI screens; it may then show a message or call PacketSender.sendSelect. Each processor
 * catches its own exceptions and prints them, so a parse failure returns whatever status had
 * already been read, or -1 if none.
 */
package com.obreto.ms.kr.network;

import com.igaworks.adbrix.IgawAdbrix;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.battle.MessageBox;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.ValueUtil;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.kr.ui.CardScreen;
import com.obreto.ms.kr.ui.GachaScreen;
import com.obreto.ms.kr.ui.MainMenuScreen;
import com.obreto.ms.kr.ui.ItemListScreen;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.PriceTables;
import com.obreto.ms.kr.ui.UpgradeScreen;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopResponseHandler {

    GameView game;
    /**
     * Shared save data that every processor except processSlotRefresh writes on success; values
     * from the server replace the fields outright rather than being added to them.
     */
    BattleSettings player;

    /**
     * The player is read once here. If GameView.playerData is later replaced, the handlers below
     * keep writing to this instance, except processSlotRefresh, which reads the static field on
     * every call.
     */
    public ShopResponseHandler(GameView parentObject) {
        game = parentObject;
        player = GameView.saveData;
    }

    /**
     * Dispatches a server reply by packet.type. An unknown command returns -1 and changes
     * nothing. Otherwise the server's status is returned, where 1 means success. Synchronized so
     * replies handled by this instance are applied one at a time.
     */
    public synchronized int handle(JSONObject root, ConfigSnapshot packet) {
        // Stays -1 when packet.type matches no case, so an unknown command is told apart from
        // every status the processors return.
        int result = -1;

        switch (packet.type) {
            // Item purchase
            case 70:
                result = processItemPurchase(root, packet);

                // Cleared after the processor returns, whatever its status, because
                // processItemPurchase catches its own exceptions and always comes back here.
                GachaScreen.purchasePending = false;
                break;

            case 71:
                result = processPointPurchase(root, packet);
                break;

            case 72:
                result = processResourcePurchase(root, packet);
                break;

            case 73:
                result = processExtensionPurchase(root);
                break;

            case 74:
                result = processEnergyPurchase(root);
                break;

            case 75:
                result = processPremiumPurchase(root);
                break;

            case 123:
                result = processCapacityPurchase(root);
                break;

            case 226:
                result = processBonusPurchase(root);
                break;

            case 70100:
                result = processRewardClaim(root);
                break;

            case 227:
                result = processExtraFlag(root);
                break;

            case 720:
                result = processSlotRefresh(root);
                break;

            case 750:
                result = processEventToggle(root);
                break;

            case 751:
                result = processSeasonToggle(root);
                break;
        }
        return result;
    }

    /**
     * Maps a packet rank to the index stored in GachaScreen.currentIndex: 0 to 4 each shift up by
     * one (rank 2 gives 3), 14 gives 0, one listed group gives 4, another gives 3, and any other
     * value gives -1. For example, rank 12 gives 4 and rank 18 gives 3.
     */
    private int mapState(int val) {
        switch (val) {
            case 3:
                return 4;
            case 4:
                return 5;
            case 14:
                return 0;
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;

            case 8:
            case 9:
            case 10:
            case 19:
            case 20:
            case 21:
            case 22:
            case 12:
            case 13:
                return 4;

            case 5:
            case 6:
            case 7:
            case 15:
            case 16:
            case 17:
            case 18:
            case 11:
                return 3;

        }

        return -1;
    }

    /**
     * Applies a gacha purchase. On status 1 it replaces currencies, counters and deadlines, may
     * queue a countdown dialog, then turns the two result lists into new player entries. The same
     * pass fills the GachaScreen result arrays.
     */
    private int processItemPurchase(JSONObject root, ConfigSnapshot packet) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.0"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.1"), content.toString());

            // Every later field is read only when this status is 1; any other value is returned
            // unchanged with no state touched.
            result = content.getInt(StringTable.get("NR_ShopProcess.2"));

            if (result == 1) {
                // The level is sent before any field below is written, so it depends only on the
                // progress step held before this reply.
                if (player.progressStep == 25) {
                    PacketSender.sendLevel(27);
                }

                player.gems = content.getInt(StringTable.get("NR_ShopProcess.3"));
                player.cookies = content.getInt(StringTable.get("NR_ShopProcess.4"));
                // Id of the entry that was bought directly; both loops below compare each entry
                // against it to decide which result slot it fills.
                long bought = content.getLong(StringTable.get("NR_ShopProcess.5"));
                int gained = content.getInt(StringTable.get("NR_ShopProcess.6"));
                // A negative index means the reply carries no item count to update; otherwise it
                // picks the slot of itemCounts that is overwritten.
                if (gained >= 0) {
                    player.itemCounts[gained] = content.getInt(StringTable.get("NR_ShopProcess.7"));
                }

                // Three deadlines are parsed here, and the dialogs below turn each into a
                // remaining time by subtracting GameView.nowMillis. For example, a deadline of
                // 1,000,000 at nowMillis 940,000 queues a dialog with 60,000 left.
                GameView.timeLimitsB[0] = ValueUtil.parseValues(content.getString(StringTable.get("NR_ShopProcess.8")));
                GameView.timeLimitsB[1] = ValueUtil.parseValues(content.getString(StringTable.get("NR_ShopProcess.9")));
                GameView.timeLimitsB[2] = ValueUtil.parseValues(content.getString(StringTable.get("NR_ShopProcess.10")));

                GameView.freeDrawsUsed = content.getInt(StringTable.get("NR_ShopProcess.11"));

                player.energy = content.getInt(StringTable.get("NR_ShopProcess.12"));
                // Energy from the server is clamped at 3000, so a reply of 3500 is stored as 3000;
                // processEnergyPurchase applies the same clamp.
                if (player.energy > 3000) {
                    player.energy = 3000;
                }

                // Dialogs are queued only for mode 1 and only for languages 0 and 1. Rank 2 uses
                // the first deadline with kind 2, rank 3 the second with kind 1, and rank 4 the
                // third with kind 0. Any other rank or language queues nothing.
                if (packet.mode == 1) {
                    switch (GameView.language) {
                        case 0:
                            switch (packet.rank) {
                                case 2:
                                    GameView.queueDialog(2, GameView.timeLimitsB[0] - GameView.nowMillis, StringTable.get("NR_ShopProcess.13"), true);
                                    break;

                                case 3:
                                    GameView.queueDialog(1, GameView.timeLimitsB[1] - GameView.nowMillis, StringTable.get("NR_ShopProcess.14"), true);
                                    break;

                                case 4:
                                    // The third dialog is skipped once the day's free draws (freeDrawsUsed, which the gacha counts against its limit) reach 5.
                                    if (GameView.freeDrawsUsed < 5) {
                                        GameView.queueDialog(0, GameView.timeLimitsB[2] - GameView.nowMillis, StringTable.get("NR_ShopProcess.15"), true);
                                    }
                                    break;
                            }

                            break;

                        // Same rank-to-deadline pairing as language 0; only the message string
                        // differs.
                        case 1:
                            switch (packet.rank) {
                                case 2:
                                    GameView.queueDialog(2, GameView.timeLimitsB[0] - GameView.nowMillis, StringTable.get("NR_ShopProcess.16"), true);
                                    break;

                                case 3:
                                    GameView.queueDialog(1, GameView.timeLimitsB[1] - GameView.nowMillis, StringTable.get("NR_ShopProcess.17"), true);
                                    break;

                                case 4:
                                    if (GameView.freeDrawsUsed < 5) {
                                        GameView.queueDialog(0, GameView.timeLimitsB[2] - GameView.nowMillis, StringTable.get("NR_ShopProcess.18"), true);
                                    }
                                    break;
                            }

                            break;
                    }
                }

                // Set after the dialogs and before the result lists are read. Ranks outside
                // mapState's table store -1 here.
                GachaScreen.currentIndex = mapState(packet.rank);
                GachaScreen.reloadPending = true;

                IgawAdbrix.retention(StringTable.get("NR_ShopProcess.19"), StringTable.get("NR_ShopProcess.20") + packet.rank);

                // When the unit list is non-empty, its length is passed to storeReserve twice,
                // with different first two arguments.
                JSONArray list = content.getJSONArray(StringTable.get("NR_ShopProcess.21"));
                if (list.length() > 0) {
                    PacketSender.storeReserve(0, 10, list.length(), 0);
                    PacketSender.storeReserve(1, 3, list.length(), 0);
                }

                // Result slots are filled in order; the entry matching the bought id goes into the last slot
                int t = 0;
                StageRecord glob;
                // unitType carries two numbers: the remainder by 1000 indexes stageTable and the
                // quotient is a second component. For example, 2017 gives j = 17 and k = 2, so
                // itemIds gets 17 / 7 = 2, itemTypes gets (17 % 7) * 5 + 2 = 17, and itemLevels
                // gets the rank of stageTable[17][0].
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    UnitSlot itm = new UnitSlot();
                    itm.uid = o.getLong(StringTable.get("NR_ShopProcess.22"));
                    itm.unitType = o.getInt(StringTable.get("NR_ShopProcess.23"));
                    itm.starLevel = o.getInt(StringTable.get("NR_ShopProcess.24"));
                    itm.slotIndex = o.getInt(StringTable.get("NR_ShopProcess.25"));
                    itm.grade = o.getInt(StringTable.get("NR_ShopProcess.26"));
                    String skills = o.getString(StringTable.get("NR_ShopProcess.27"));

                    // loadCounts runs only when the skills string differs from the table entry;
                    // otherwise the new slot keeps its default counts.
                    if (skills.compareTo(StringTable.get("NR_ShopProcess.28")) != 0) {
                        UnitSlot.loadCounts(skills, itm);
                    }

                    // Entries that were not bought take slots 0, 1, 2 and so on in arrival order.
                    // Because the bought entry does not advance t, those entries stop one short of
                    // the last slot when the bought id is in the list.
                    if (itm.uid != bought) {
                        int j = itm.unitType % 1000;
                        int k = itm.unitType / 1000;
                        glob = GameView.stageTable[j][0];

                        GachaScreen.itemIds[t] = j / 7;
                        GachaScreen.itemTypes[t] = (j % 7) * 5 + k;
                        GachaScreen.itemLevels[t] = glob.rank;
                        GachaScreen.itemStates[t] = 0;
                        t++;
                    } else {
                        int j = itm.unitType % 1000;
                        int k = itm.unitType / 1000;
                        glob = GameView.stageTable[j][0];

                        GachaScreen.itemIds[list.length() - 1] = j / 7;
                        GachaScreen.itemTypes[list.length() - 1] = (j % 7) * 5 + k;
                        GachaScreen.itemLevels[list.length() - 1] = glob.rank;
                        GachaScreen.itemStates[list.length() - 1] = 0;
                    }

                    // Each unit, bought or not, is loaded, encoded and appended to the player's
                    // actionList, so one reply with n entries adds n units.
                    PacketDispatcher.ensureItemLoaded(itm.unitType);
                    UnitSlot.encodeState(itm);
                    player.actionList.add(itm);
                    ItemListScreen.needsRefresh = true;
                    ItemListScreen.needsRedraw = true;
                }

                // The effect list is handled like the unit list but writes itemStates 1 where the
                // unit loop wrote 0. Because t restarts at 0, when both lists are non-empty these
                // entries overwrite the result slots the unit loop filled at the same indices.
                JSONArray effList = content.getJSONArray(StringTable.get("NR_ShopProcess.29"));
                if (effList.length() > 0) {
                    PacketSender.storeReserve(0, 11, effList.length(), 0);
                    PacketSender.storeReserve(1, 11, effList.length(), 0);
                }

                t = 0;
                JSONObject o;
                UnitData gea;
                for (int i = 0; i < effList.length(); i++) {
                    o = effList.getJSONObject(i);
                    gea = new UnitData();
                    gea.lastUpdate = o.getLong(StringTable.get("NR_ShopProcess.30"));
                    int unitInfo = o.getInt(StringTable.get("NR_ShopProcess.31"));
                    // unitInfo splits the same way as unitType: 3004 gives base 4 and count 3.
                    // base indexes slotLocked, so it must stay inside that array.
                    gea.base = unitInfo % 1000;
                    gea.count = unitInfo / 1000;
                    gea.bonus = o.getInt(StringTable.get("NR_ShopProcess.32"));
                    // Only entries whose base is 4 have SkillTables.SKILL_COUNT subtracted from
                    // their bonus and make an extra storeReserve call, once per such entry.
                    if (gea.base == 4) {
                        gea.bonus -= SkillTables.SKILL_COUNT;
                        PacketSender.storeReserve(2, 9, 1, 0);
                    }

                    // The server sends the scale multiplied by 100, so 150 becomes 1.5f.
                    gea.scale = o.getInt(StringTable.get("NR_ShopProcess.33")) / 100.0f;

                    if (gea.lastUpdate != bought) {
                        GachaScreen.itemIds[t] = gea.count;
                        GachaScreen.itemTypes[t] = gea.base;
                        // Every effect entry locks slot base on the item screen, whether or not it
                        // is the bought one.
                        GameView.screens.itemScreen.slotLocked[gea.base] = true;
                        GachaScreen.itemLevels[t] = gea.bonus;
                        GachaScreen.itemStates[t] = 1;
                        t++;
                    } else {
                        GachaScreen.itemIds[effList.length() - 1] = gea.count;
                        GachaScreen.itemTypes[effList.length() - 1] = gea.base;
                        GameView.screens.itemScreen.slotLocked[gea.base] = true;
                        GachaScreen.itemLevels[effList.length() - 1] = gea.bonus;
                        GachaScreen.itemStates[effList.length() - 1] = 1;
                    }

                    // Called only after every field of gea is assigned and before the entry joins
                    // effectList; moving it earlier would run it on partly filled values.
                    UnitData.updateChecksum(gea);
                    player.effectList.add(gea);
                }

                // Set again after the effect loop; it is set even when both lists are empty.
                ItemListScreen.needsRefresh = true;
            }
        } catch (Exception e) {
            System.err.println(e);
        }

        return result;
    }

    /**
     * Point purchase: on status 1, gold and gems are replaced. Language 0 reads discountTable and
     * language 1 reads rebateTable, both at row packet.rank and column 0, for the retention event
     * and the message. Other languages show nothing.
     */
    private int processPointPurchase(JSONObject root, ConfigSnapshot packet) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.34"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.35"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.36"));

            if (result == 1) {
                player.gold = content.getInt(StringTable.get("NR_ShopProcess.37"));
                player.gems = content.getInt(StringTable.get("NR_ShopProcess.38"));

                switch (GameView.language) {
                    case 0:
                        IgawAdbrix.retention(StringTable.get("NR_ShopProcess.39"), StringTable.get("NR_ShopProcess.40") + PriceTables.discountTable[packet.rank][0]);
                        MessageBox.showMessage(StringTable.get("NR_ShopProcess.41") + ValueUtil.formatValue(PriceTables.discountTable[packet.rank][0]) + StringTable.get("NR_ShopProcess.42"), 0);
                        break;
                    case 1:
                        IgawAdbrix.retention(StringTable.get("NR_ShopProcess.43"), StringTable.get("NR_ShopProcess.44") + PriceTables.rebateTable[packet.rank][0]);
                        MessageBox.showMessage(StringTable.get("NR_ShopProcess.45") + ValueUtil.formatValue(PriceTables.rebateTable[packet.rank][0]) + StringTable.get("NR_ShopProcess.46"), 0);
                        break;
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.47") + e);
        }

        return result;
    }

    /**
     * Resource purchase: cookies and gems are always replaced on success, and the reply's type
     * picks which extra field is replaced. Types 3, 4, 39 and 40 each have a branch; any other
     * type updates only the two currencies.
     */
    private int processResourcePurchase(JSONObject root, ConfigSnapshot packet) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.48"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.49"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.50"));

            if (result == 1) {
                player.cookies = content.getInt(StringTable.get("NR_ShopProcess.51"));
                player.gems = content.getInt(StringTable.get("NR_ShopProcess.52"));
                int type = content.getInt(StringTable.get("NR_ShopProcess.53"));
                // Maps the rank to a shippingTable row: ranks below 8 move up by 4 and ranks 8 and
                // above move down by 8. For example, rank 3 gives row 7, rank 8 gives row 0 and
                // rank 9 gives row 1.
                int idx = (packet.rank < 8) ? packet.rank + 4 : packet.rank - 8;

                switch (type) {
                    case 3:
                        // messageTable is indexed by the same type number, so each branch reads
                        // the name at index 3, 4, 39 or 40.
                        player.bonusPoints = content.getInt(StringTable.get("NR_ShopProcess.54"));

                        switch (GameView.language) {
                            // Language 0 puts the resource name before the amount, while language
                            // 1 appends it after the closing text; other languages show no message
                            // but still send the retention event below.
                            case 0:
                                MessageBox.showMessage(NetMessages.messageTable[GameView.language][3] + StringTable.get("NR_ShopProcess.55") + ValueUtil.formatValue(PriceTables.shippingTable[idx][1]) + StringTable.get("NR_ShopProcess.56"), 0);
                                break;
                            case 1:
                                MessageBox.showMessage(StringTable.get("NR_ShopProcess.57") + StringTable.get("NR_ShopProcess.58") + ValueUtil.formatValue(PriceTables.shippingTable[idx][1]) + StringTable.get("NR_ShopProcess.59") + NetMessages.messageTable[GameView.language][3], 0);
                                break;
                        }

                        // The retention key depends on whether the rank is 1; the amount sent is
                        // the same shippingTable value in both cases.
                        if (packet.rank != 1) {
                            IgawAdbrix.retention(StringTable.get("NR_ShopProcess.62"), StringTable.get("NR_ShopProcess.63") + PriceTables.shippingTable[idx][1]);
                        } else {
                            IgawAdbrix.retention(StringTable.get("NR_ShopProcess.60"), StringTable.get("NR_ShopProcess.61") + PriceTables.shippingTable[idx][1]);
                        }
                        break;

                    case 4:
                        // Same flow as type 3 but writes amountType4 and uses message index 4 and
                        // its own retention keys.
                        player.amountType4 = content.getInt(StringTable.get("NR_ShopProcess.64"));

                        switch (GameView.language) {
                            case 0:
                                MessageBox.showMessage(NetMessages.messageTable[GameView.language][4] + StringTable.get("NR_ShopProcess.65") + ValueUtil.formatValue(PriceTables.shippingTable[idx][1]) + StringTable.get("NR_ShopProcess.66"), 0);
                                break;
                            case 1:
                                MessageBox.showMessage(StringTable.get("NR_ShopProcess.67") + StringTable.get("NR_ShopProcess.68") + ValueUtil.formatValue(PriceTables.shippingTable[idx][1]) + StringTable.get("NR_ShopProcess.69") + NetMessages.messageTable[GameView.language][4], 0);
                                break;
                        }

                        if (packet.rank != 1) {
                            IgawAdbrix.retention(StringTable.get("NR_ShopProcess.72"), StringTable.get("NR_ShopProcess.73") + PriceTables.shippingTable[idx][1]);
                        } else {
                            IgawAdbrix.retention(StringTable.get("NR_ShopProcess.70"), StringTable.get("NR_ShopProcess.71") + PriceTables.shippingTable[idx][1]);
                        }
                        break;

                    case 39:
                        // Types 39 and 40 use one message layout for every language and one
                        // retention key regardless of rank.
                        player.keys = content.getInt(StringTable.get("NR_ShopProcess.74"));
                        MessageBox.showMessage(NetMessages.messageTable[GameView.language][39] + StringTable.get("NR_ShopProcess.75") + ValueUtil.formatValue(PriceTables.shippingTable[idx][1]) + StringTable.get("NR_ShopProcess.76"), 0);
                        IgawAdbrix.retention(StringTable.get("NR_ShopProcess.77"), StringTable.get("NR_ShopProcess.78") + PriceTables.shippingTable[idx][1]);
                        break;

                    case 40:
                        player.crystals = content.getInt(StringTable.get("NR_ShopProcess.79"));
                        MessageBox.showMessage(NetMessages.messageTable[GameView.language][40] + StringTable.get("NR_ShopProcess.80") + ValueUtil.formatValue(PriceTables.shippingTable[idx][1]) + StringTable.get("NR_ShopProcess.81"), 0);
                        IgawAdbrix.retention(StringTable.get("NR_ShopProcess.82"), StringTable.get("NR_ShopProcess.83") + PriceTables.shippingTable[idx][1]);
                        break;
                }

            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.84") + e);
        }

        return result;
    }

    /**
     * Claims a reward. Status -2 only shows a message and is reported to handle as 1, so the
     * caller cannot tell it from success. Any other status except 1 is returned with no message,
     * and success touches no player fields.
     */
    private int processRewardClaim(JSONObject root) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.85"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.86"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.87"));
            if (result != 1) {
                if (result == -2) {
                    switch (GameView.language) {
                        case 0:
                            MessageBox.showMessage(StringTable.get("NR_ShopProcess.88"), 0);
                            break;
                        case 1:
                            MessageBox.showMessage(StringTable.get("NR_ShopProcess.89"), 0);
                            break;
                    }
                    return 1;
                }
                return result;
            }

            // On success, sendSelect runs before the message box state is set and the message is
            // shown.
            PacketSender.sendSelect(GameView.sessionId);

            MessageBox.instance.setState(3, 3);

            switch (GameView.language) {
                case 0:
                    MessageBox.showMessage(StringTable.get("NR_ShopProcess.90"), 0);
                    break;
                case 1:
                    MessageBox.showMessage(StringTable.get("NR_ShopProcess.91"), 0);
                    break;
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.92") + e);
        }

        return result;
    }

    /**
     * Capacity purchase: replaces capacity and the upgrade screen's limit, takes the price off the
     * local gem count, switches the popup to mode 40 and calls sendSelect.
     */
    private int processCapacityPurchase(JSONObject root) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.93"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.94"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.95"));

            if (result == 1) {
                player.capacity = content.getInt(StringTable.get("NR_ShopProcess.96"));
                UpgradeScreen.capacityLimit = content.getInt(StringTable.get("NR_ShopProcess.97"));
                // The answer holds no gem count: the gems pay the price that the expansion's
                // question showed (PriceTables.expandPrices of the list expanded).
                player.gems -= PriceTables.expandPrices[MessageDialog.game.hud.expandType];

                // Set only after the fields above are written.
                GameView.screens.popupScreen.setMode(40);
                PacketSender.sendSelect(GameView.sessionId);
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.98") + e);
        }

        return result;
    }

    /**
     * Extension purchase: on success, three values are replaced from the reply, the popup switches
     * to mode 80 and sendSelect is called. Gems are not changed here.
     */
    private int processExtensionPurchase(JSONObject root) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.99"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.100"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.101"));

            if (result == 1) {
                player.extensionLevel = content.getInt(StringTable.get("NR_ShopProcess.102"));
                UpgradeScreen.extensionCurrent = content.getInt(StringTable.get("NR_ShopProcess.103"));
                UpgradeScreen.extensionMax = content.getInt(StringTable.get("NR_ShopProcess.104"));

                GameView.screens.popupScreen.setMode(80);
                PacketSender.sendSelect(GameView.sessionId);
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.105") + e);
        }

        return result;
    }

    /**
     * Energy purchase: replaces energy, applies the same 3000 clamp as an item purchase, then
     * shows a message and calls sendSelect.
     */
    private int processEnergyPurchase(JSONObject root) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.106"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.107"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.108"));

            if (result == 1) {
                player.energy = content.getInt(StringTable.get("NR_ShopProcess.109"));
                if (player.energy > 3000) {
                    player.energy = 3000;
                }

                MessageBox.showMessage(StringTable.get("NR_ShopProcess.110"), 0);
                PacketSender.sendSelect(GameView.sessionId);
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.111") + e);
        }

        return result;
    }

    /**
     * Premium purchase: gems are replaced from the reply. premiumFlag is set to 1 after sendSelect
     * is called and is never cleared in this code.
     */
    private int processPremiumPurchase(JSONObject root) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.112"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.113"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.114"));

            if (result == 1) {
                player.gems = content.getInt(StringTable.get("NR_ShopProcess.115"));

                MessageBox.showMessage(StringTable.get("NR_ShopProcess.116"), 0);
                PacketSender.sendSelect(GameView.sessionId);
                player.premiumFlag = 1;
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.117") + e);
        }

        return result;
    }

    /**
     * Bonus purchase: replaces bonusValue, shows a message and calls sendSelect.
     */
    private int processBonusPurchase(JSONObject root) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.118"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.119"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.120"));

            if (result == 1) {
                player.bonusValue = content.getInt(StringTable.get("NR_ShopProcess.121"));

                MessageBox.showMessage(StringTable.get("NR_ShopProcess.122"), 0);
                PacketSender.sendSelect(GameView.sessionId);
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.123") + e);
        }

        return result;
    }

    /**
     * Only stores the flag value in GameView.extraFlag on success; unlike most processors it shows
     * no message and calls no sendSelect.
     */
    private int processExtraFlag(JSONObject root) {
        int result = -1;

        try {
            JSONObject content = root.getJSONObject(StringTable.get("NR_ShopProcess.124"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.125"), content.toString());

            result = content.getInt(StringTable.get("NR_ShopProcess.126"));

            if (result == 1) {
                GameView.extraFlag = content.getInt(StringTable.get("NR_ShopProcess.127"));
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.128") + e);
        }

        return result;
    }

    /**
     * Refreshes five slots. The keys are the table strings with 1 to 5 appended, and each slot's
     * state and column count are read in pairs.
     */
    private int processSlotRefresh(JSONObject root) {
        int res = -1;

        try {
            JSONObject data = root.getJSONObject(StringTable.get("NR_ShopProcess.129"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.130"), data.toString());

            res = data.getInt(StringTable.get("NR_ShopProcess.131"));
            if (res == 1) {
                // GameView.saveData is read on each call, so this handler follows a replaced save
                // object while the others keep the one cached by the constructor.
                BattleSettings s = GameView.saveData;
                // paused is cleared first and then set if any slot's state is zero or more. For
                // example, states -1, -1, 2, -1, -1 leave it true, and all negative states leave
                // it false.
                s.paused = false;

                for (int i = 0; i < 5; ++i) {
                    s.slotStates[i] = data.getInt(StringTable.get("NR_ShopProcess.132") + (i + 1));
                    s.colCounts[i] = data.getInt(StringTable.get("NR_ShopProcess.133") + (i + 1));

                    if (s.slotStates[i] >= 0) {
                        s.paused = true;
                    }
                }

                // Gems are replaced only after all five slots have been read; a missing slot key
                // throws before this line, leaving the slots read so far written and gems
                // unchanged.
                s.gems = data.getInt(StringTable.get("NR_ShopProcess.134"));
                CardScreen.heroCardShown = true;
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.135") + e);
        }

        return res;
    }

    /**
     * Event toggle: any nonzero value sets isEventHidden to true and zero sets it to false,
     * followed by a message and sendSelect.
     */
    private int processEventToggle(JSONObject root) {
        int res = -1;

        try {
            JSONObject data = root.getJSONObject(StringTable.get("NR_ShopProcess.136"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.137"), data.toString());

            res = data.getInt(StringTable.get("NR_ShopProcess.138"));
            if (res == 1) {
                MainMenuScreen.isEventHidden = data.getInt(StringTable.get("NR_ShopProcess.139")) != 0;

                MessageBox.showMessage(StringTable.get("NR_ShopProcess.140"), 0);
                PacketSender.sendSelect(GameView.sessionId);
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.141") + e);
        }

        return res;
    }

    /**
     * Season toggle: sets isSeasonEnded the same way, then resets three screen-state fields from
     * row 2 of GameConfig2.SKILL_RANGES.
     */
    private int processSeasonToggle(JSONObject root) {
        int res = -1;

        try {
            JSONObject data = root.getJSONObject(StringTable.get("NR_ShopProcess.142"));
            NetMessages.sendMessage(StringTable.get("NR_ShopProcess.143"), data.toString());

            res = data.getInt(StringTable.get("NR_ShopProcess.144"));
            if (res == 1) {
                MainMenuScreen.isSeasonEnded = data.getInt(StringTable.get("NR_ShopProcess.145")) != 0;

                MessageBox.showMessage(StringTable.get("NR_ShopProcess.146"), 0);
                PacketSender.sendSelect(GameView.sessionId);

                // The chained assignment gives skillLevels and totalDamage the same value,
                // SKILL_RANGES[2][0]; cardFlags then gets SKILL_RANGES[2][1].
                GameView.screens.state.skillLevels = GameView.screens.state.totalDamage = GameConfig2.SKILL_RANGES[2][0];
                GameView.screens.state.cardFlags = GameConfig2.SKILL_RANGES[2][1];
            }
        } catch (Exception e) {
            System.err.println(StringTable.get("NR_ShopProcess.147") + e);
        }

        return res;
    }
}
