/*
 * Applies server replies for hero, rune, reward and dialog requests to the game's shared state.
 * handle picks a handler by the request type in the ConfigSnapshot and passes on the JSON reply,
 * and often the request's rank, slot, limit or priority fields. Each handler reads a nested packet
 * object and, in most cases, forwards its text to NetworkConstants.sendMessage. It then reads a
 * result code and changes state only when that code is 1. Changes go into GameView.saveData (or
 * its alias playerData), static screen fields, UI panels and GameView.reserveSlots. handle is
 * synchronized on the instance, but the state it writes is static and shared.
 */
package com.obreto.ms.kr.network;

import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.ui.DialogRenderer;
import com.obreto.ms.kr.ui.HeroScreen;
import com.obreto.ms.kr.ui.MainScreen;
import com.obreto.ms.kr.ui.RuneSynthesisView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles server responses for hero/rune operations.
 * Each handler parses the JSON response, syncs data, and triggers UI/state changes.
 */
public class HeroRuneResponseHandler {
    /**
     * The GameView passed to the constructor. applyFormation and handleSlotAssign use it to reach
     * the menu; the other handlers reach state through static GameView fields.
     */
    GameView game;
    /**
     * Used by updateSlot, consumeItem, handleSpecialReward, handleLevelUp, handleGoldUpdate,
     * handleRefresh, handleStageUpdate and both item-grant handlers; the rest write through
     * GameView.saveData directly.
     */
    BattleSettings playerData;

    /**
     * playerData holds the object GameView.saveData pointed to at construction. Handlers here
     * write through both names, so they reach the same data only while GameView.saveData has not
     * been reassigned since then.
     */
    public HeroRuneResponseHandler(GameView state) {
        game = state;
        playerData = GameView.saveData;
    }

    /**
     * Dispatch a server response based on the request type.
     */
    public synchronized int handle(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        // Stays -1 for any request type without a case, so an unrecognised type changes no state
        // and returns -1.
        int result = -1;
        // requestCfg must not be null. Only its type is read here, while the handlers read rank,
        // slot, limit or priority from the same object.
        switch (requestCfg.type) {
            case 50:
                result = handleStageEnter(jsonResponse, requestCfg);
                break;
            case 51:
                result = applyFormation(jsonResponse);
                break;
            case 59:
                result = updateSlot(jsonResponse, requestCfg);
                break;
            case 49:
                result = consumeItem(jsonResponse, requestCfg);
                break;
            case 52:
                result = toggleHeroFlag(jsonResponse, requestCfg);
                break;
            case 53:
                result = handleRewardGrant(jsonResponse);
                break;
            case 54:
                result = handleRewardClaim(jsonResponse);
                break;
            case 55:
                result = handleSpecialReward(jsonResponse, requestCfg);
                break;
            case 56:
                result = handleLevelUp(jsonResponse);
                break;
            case 102:
                result = handleAck(jsonResponse);
                break;
            case 57:
                result = handleGoldUpdate(jsonResponse);
                break;
            case 58:
                result = handleRefresh(jsonResponse);
                break;
            case 60:
                result = handleSlotAssign(jsonResponse, requestCfg);
                break;
            case 61:
                result = toggleSkillFlag(jsonResponse, requestCfg);
                break;
            case 62:
                result = handleCoinUpdate(jsonResponse);
                break;
            case 63:
                result = handleStageUpdate(jsonResponse);
                break;
            case 64:
                result = handleBuffAdd(jsonResponse);
                break;
            case 150:
                result = handleItemGrant(jsonResponse, requestCfg);
                break;
            case 151:
                result = handleItemGrantAlt(jsonResponse, requestCfg);
                break;
            case 103:
                result = handleHeroStatUpdate(jsonResponse, requestCfg);
                break;
            case 732:
                result = handleHeroBonusUpdate(jsonResponse, requestCfg);
                break;
            case 10010:
                result = markCollected(jsonResponse, requestCfg);
                break;
            case 10011:
                result = handleClaimEffect(jsonResponse, requestCfg);
                break;
        }
        // Passes back the handler's code unchanged. It is -1 when the packet or its code could not
        // be read, 1 when the reply was accepted and applied, and any other value exactly as the
        // server sent it.
        return result;
    }

    // ===== Stage/Battle Handlers =====

    /** Handle stage enter response: store the requested rank and slot. */
    private int handleStageEnter(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        // Every handler follows this pattern: start at -1, overwrite with the packet's code, then
        // apply changes only when that code equals 1.
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.0"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.1"), packet.toString());
            // Set as soon as the packet is parsed and forwarded, before the result code is read,
            // so it runs even for rejected replies.
            HeroScreen.cooldownTimer = 500;
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.2"));
            // On success the request's rank goes to pendingSlot2 and its slot to hoveredIndex; any
            // other code leaves both untouched.
            if (resultCode == 1) {
                HeroScreen.pendingSlot2 = requestCfg.rank;
                HeroScreen.hoveredIndex = requestCfg.slot;
            }
        } catch (Exception e) {
            // Any exception, such as a missing key, is only logged. The code already read is still
            // returned, so 1 can come back even when a later step failed and earlier writes stay
            // applied.
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.3") + e);
        }
        return resultCode;
    }

    /** Apply the new formation layout. */
    private int applyFormation(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.4"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.5"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.6"));
            if (resultCode == 1) {
                int idx;
                // Move the dead flag from the old formation to the new one
                for (idx = 0; idx < 6; idx++) {
                    // idx runs over six cells as stepTable[idx % 3][idx / 3]; for example idx 4
                    // maps to [1][1] and idx 2 to [2][0]. A negative entry marks an empty cell and
                    // is skipped, so only units currently placed get their flag cleared.
                    if (GameView.saveData.stepTable[idx % 3][idx / 3] >= 0) {
                        GameView.saveData.actionList.get(GameView.saveData.stepTable[idx % 3][idx / 3]).dead = false;
                    }
                }
                // Clearing must come before setting. A unit that stays in the new arrangement is
                // first cleared by the loop above and then set again here, ending true; the
                // reverse order would leave it false.
                for (idx = 0; idx < 6; idx++) {
                    if (HeroScreen.arrangement[idx] >= 0) {
                        GameView.saveData.actionList.get(HeroScreen.arrangement[idx]).dead = true;
                    }
                }
                // Map arrangement[] to stepTable[col][row] format
                GameView.saveData.stepTable[0][0] = HeroScreen.arrangement[0];
                GameView.saveData.stepTable[1][0] = HeroScreen.arrangement[1];
                GameView.saveData.stepTable[2][0] = HeroScreen.arrangement[2];
                GameView.saveData.stepTable[0][1] = HeroScreen.arrangement[3];
                GameView.saveData.stepTable[1][1] = HeroScreen.arrangement[4];
                GameView.saveData.stepTable[2][1] = HeroScreen.arrangement[5];
                // Only language values 0 and 1 produce a toast; any other value skips the message,
                // but the state changes above are already done.
                switch (GameView.language) {
                    case 0:
                        MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.7"), 0);
                        break;
                    case 1:
                        MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.8"), 0);
                        break;
                }
                // Open the pending entry, if any
                if (GameView.uiManager.pendingView.pendingIndex >= 0) {
                    game.menu.select(-1);
                    GameView.uiManager.pendingView.open(GameView.uiManager.pendingView.pendingIndex);
                    GameView.uiManager.pendingView.pendingIndex = -1;
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.9") + e);
        }
        return resultCode;
    }

    /** Update a single tile slot assignment. */
    private int updateSlot(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.10"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.11"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.12"));
            if (resultCode == 1) {
                // rank is a flat cell index decoded as tileTable[rank % 4][rank / 4], so rank 6
                // addresses [2][1]. A negative slot clears the cell: the unit currently there is
                // hidden first, because the write on the next line loses its index.
                if (requestCfg.slot < 0) {
                    playerData.actionList.get(playerData.tileTable[requestCfg.rank % 4][requestCfg.rank / 4]).visible = false;
                }
                playerData.tileTable[requestCfg.rank % 4][requestCfg.rank / 4] = requestCfg.slot;
                // A non-negative slot is both the new cell value and the actionList index of the
                // unit that becomes visible.
                if (requestCfg.slot >= 0) {
                    playerData.actionList.get(playerData.tileTable[requestCfg.rank % 4][requestCfg.rank / 4]).visible = true;
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.13") + e);
        }
        return resultCode;
    }

    // ===== Reward/Item Handlers =====

    /** Consume an item: decrement the unit's counters. */
    private int consumeItem(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.14"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.15"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.16"));
            if (resultCode == 1) {
                // Gold is replaced by the server's figure rather than reduced locally.
                playerData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.17"));
                // slot selects the unit and countLimit drops on every success. rank 0 to 5
                // additionally picks one of six counters, so rank 3 lowers countLimit and
                // defenseCount by one each. Any other rank lowers only countLimit.
                playerData.actionList.get(requestCfg.slot).countLimit--;
                switch (requestCfg.rank) {
                    case 0: playerData.actionList.get(requestCfg.slot).rollCount--; break;
                    case 1: playerData.actionList.get(requestCfg.slot).hitCount--; break;
                    case 2: playerData.actionList.get(requestCfg.slot).buffCount--; break;
                    case 3: playerData.actionList.get(requestCfg.slot).defenseCount--; break;
                    case 4: playerData.actionList.get(requestCfg.slot).healCount--; break;
                    case 5: playerData.actionList.get(requestCfg.slot).attackCount--; break;
                }
                // Clears the item view's selection with -1 once the counters have changed.
                GameView.uiManager.itemView.select(-1);
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.18") + e);
        }
        return resultCode;
    }

    /** Toggle a hero flag between 0 and 1. */
    private int toggleHeroFlag(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.19"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.20"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.21"));
            if (resultCode == 1) {
                // Flips grade as (grade + 1) % 2, turning 0 into 1 and 1 into 0. A grade of 2
                // would become 1.
                GameView.saveData.actionList.get(requestCfg.rank).grade = (GameView.saveData.actionList.get(requestCfg.rank).grade + 1) % 2;
                // The toast is chosen from the grade after the flip, so it reports the new state;
                // here a grade of 0 selects the first message of each pair.
                switch (GameView.language) {
                    case 0:
                        if (GameView.saveData.actionList.get(requestCfg.rank).grade == 0) {
                            MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.22"), 0);
                        } else {
                            MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.23"), 0);
                        }
                        break;
                    case 1:
                        if (GameView.saveData.actionList.get(requestCfg.rank).grade == 0) {
                            MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.24"), 0);
                        } else {
                            MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.25"), 0);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.26") + e);
        }
        return resultCode;
    }

    /** Handle reward grant: update currencies and the first reserve slot. */
    private int handleRewardGrant(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.27"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.28"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.29"));
            if (resultCode == 1) {
                // Gold and gems are overwritten with server values, and two hero panel fields are
                // taken from the same packet.
                GameView.saveData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.30"));
                GameView.saveData.gems = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.31"));
                GameView.uiManager.heroPanel.autoInsertMode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.32"));
                GameView.uiManager.heroPanel.animFrame = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.33"));
                HeroScreen.isDragging = true;
                // Called with fixed arguments before the reserve list is read, so it still runs if
                // the list key is missing and getJSONArray throws.
                PacketSender.storeReserve(1, 13, 1, 0);
                JSONArray slotUpdates = packet.getJSONArray(StringTable.getString("NR_HeroAndRuneProcesss.34"));
                // Only the first entry of the list is applied and any further entries are ignored.
                // Its index field is one-based, so a value of 3 writes reserveSlots[2]. A value of
                // 0 gives index -1, which throws, is logged, and still returns 1 with the currency
                // writes kept.
                if (slotUpdates.length() > 0) {
                    JSONObject slotUpdate = slotUpdates.getJSONObject(0);
                    int slotIdx = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.35")) - 1;
                    GameView.reserveSlots[slotIdx].count = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.36"));
                    GameView.reserveSlots[slotIdx].limit = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.37"));
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.38") + e);
        }
        return resultCode;
    }

    /** Handle reward claim: update currency and the first reserve slot. */
    private int handleRewardClaim(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.39"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.40"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.41"));
            if (resultCode == 1) {
                GameView.saveData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.42"));
                // Sets evolveRequested and issues two storeReserve calls before the reserve list
                // is parsed, matching the order in handleRewardGrant.
                HeroScreen.evolveRequested = true;
                PacketSender.storeReserve(2, 12, 1, 0);
                PacketSender.storeReserve(0, 12, 1, 0);
                JSONArray slotUpdates = packet.getJSONArray(StringTable.getString("NR_HeroAndRuneProcesss.43"));
                // Same rule as in handleRewardGrant: only the first entry counts, and its
                // one-based index selects the reserve slot.
                if (slotUpdates.length() > 0) {
                    JSONObject slotUpdate = slotUpdates.getJSONObject(0);
                    int slotIdx = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.44")) - 1;
                    GameView.reserveSlots[slotIdx].count = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.45"));
                    GameView.reserveSlots[slotIdx].limit = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.46"));
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.47") + e);
        }
        return resultCode;
    }

    /** Handle special reward response. */
    private int handleSpecialReward(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.48"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.49"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.50"));
            if (resultCode == 1) {
                // With rank 1 the cost is deducted locally: tickets of 10 and requiredLevel of 3
                // leave 7, and gold is not touched. Any other rank takes gold from the packet and
                // leaves tickets unchanged.
                if (requestCfg.rank == 1) {
                    playerData.tickets -= GameView.uiManager.heroPanel.requiredLevel;
                } else {
                    GameView.saveData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.51"));
                }
                // pendingSlot comes from the packet in both branches; exitRequested is set after
                // the two storeReserve calls.
                GameView.uiManager.heroPanel.pendingSlot = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.52"));
                PacketSender.storeReserve(0, 13, 1, 0);
                PacketSender.storeReserve(2, 13, 1, 0);
                HeroScreen.exitRequested = true;
                JSONArray slotUpdates = packet.getJSONArray(StringTable.getString("NR_HeroAndRuneProcesss.53"));
                // Same first-entry, one-based reserve slot update as the other reward handlers.
                if (slotUpdates.length() > 0) {
                    JSONObject slotUpdate = slotUpdates.getJSONObject(0);
                    int slotIdx = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.54")) - 1;
                    GameView.reserveSlots[slotIdx].count = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.55"));
                    GameView.reserveSlots[slotIdx].limit = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.56"));
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.57") + e);
        }
        return resultCode;
    }

    /** Handle level up response. */
    private int handleLevelUp(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.58"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.59"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.60"));
            if (resultCode == 1) {
                // Gems are overwritten from the packet, and a second packet value is stored in
                // DialogRenderer.pendingRequest.
                playerData.gems = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.61"));
                DialogRenderer.pendingRequest = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.62"));
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.63") + e);
        }
        return resultCode;
    }

    /** Handle generic ACK response. */
    private int handleAck(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.64"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.65"), packet.toString());
            // Only reads and returns the code; no state changes for any code value.
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.66"));
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.67") + e);
        }
        return resultCode;
    }

    /** Handle gold update response. */
    private int handleGoldUpdate(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.68"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.69"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.70"));
            if (resultCode == 1) {
                // Gold is overwritten and DialogRenderer.debugMode is set true only on success.
                playerData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.71"));
                DialogRenderer.debugMode = true;
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.72") + e);
        }
        return resultCode;
    }

    /** Handle refresh response: update save data and UI. */
    private int handleRefresh(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.73"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.74"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.75"));
            if (resultCode == 1) {
                // gems and refreshCount are written before rebuildLists runs, so the rebuilt lists
                // see the new values.
                playerData.gems = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.76"));
                playerData.refreshCount = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.77"));
                GameView.uiManager.heroPanel.rebuildLists();
                switch (GameView.language) {
                    case 0:
                        // refreshCount is read through GameView.saveData right after being
                        // written through playerData. The toast shows the new count only while
                        // both names refer to the same object.
                        MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.78") + GameView.saveData.refreshCount + StringTable.getString("NR_HeroAndRuneProcesss.79"), 0);
                        break;
                    case 1:
                        MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.80") + GameView.saveData.refreshCount + StringTable.getString("NR_HeroAndRuneProcesss.81"), 0);
                        break;
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.82") + e);
        }
        return resultCode;
    }

    // ===== Slot/Grid Assignment =====

    /** Handle slot assignment in the rune grid. */
    private int handleSlotAssign(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.83"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.84"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.85"));
            if (resultCode == 1) {
                // saveGrid takes slot first and rank second, the reverse of the order most other
                // handlers use for these fields.
                GameView.uiManager.runePanel.saveGrid(requestCfg.slot, requestCfg.rank);
                // DialogRenderer is paused only when the menu mode is 11; in other modes the grid
                // is saved without pausing.
                if (game.menu.mode == 11) {
                    DialogRenderer.isPaused = true;
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.86") + e);
        }
        return resultCode;
    }

    /** Toggle skill/effect flag. */
    private int toggleSkillFlag(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.87"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.88"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.89"));
            if (resultCode == 1) {
                // Flips the effect entry's total between 0 and 1 using the same (x + 1) % 2 rule
                // as toggleHeroFlag.
                GameView.saveData.effectList.get(requestCfg.rank).total = (GameView.saveData.effectList.get(requestCfg.rank).total + 1) % 2;
                // Unlike toggleHeroFlag, the first message of each pair is shown when the new
                // value is 1, not 0.
                switch (GameView.language) {
                    case 0:
                        if (GameView.saveData.effectList.get(requestCfg.rank).total == 1) {
                            MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.90"), 0);
                        } else {
                            MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.91"), 0);
                        }
                        break;
                    case 1:
                        if (GameView.saveData.effectList.get(requestCfg.rank).total == 1) {
                            MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.92"), 0);
                        } else {
                            MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.93"), 0);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.94") + e);
        }
        return resultCode;
    }

    /** Handle coin/currency update response. */
    private int handleCoinUpdate(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.95"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.96"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.97"));
            if (resultCode == 1) {
                // Gold is overwritten and DialogRenderer.enabled set true only on success.
                GameView.saveData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.98"));
                DialogRenderer.enabled = true;
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.99") + e);
        }
        return resultCode;
    }

    /** Handle stage update response. */
    private int handleStageUpdate(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.100"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.101"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.102"));
            if (resultCode == 1) {
                // gems and baseMp are taken from the packet before the rune panel reloads, so the
                // reloaded view uses them.
                playerData.gems = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.103"));
                playerData.baseMp = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.104"));
                // viewMode 0 reloads kind slots for the current tab; any other mode reloads the
                // tab itself. The tab index is kept in both cases.
                if (GameView.uiManager.runePanel.viewMode == 0) {
                    GameView.uiManager.runePanel.loadKindSlots(GameView.uiManager.runePanel.currentTab);
                } else {
                    GameView.uiManager.runePanel.loadTab(GameView.uiManager.runePanel.currentTab);
                }
                switch (GameView.language) {
                    case 0:
                        // baseMp is read through GameView.saveData after being written through
                        // playerData, so the toast shows the new value only while both names refer
                        // to the same object.
                        MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.105") + GameView.saveData.baseMp + StringTable.getString("NR_HeroAndRuneProcesss.106"), 0);
                        break;
                    case 1:
                        MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.107") + GameView.saveData.baseMp + StringTable.getString("NR_HeroAndRuneProcesss.108"), 0);
                        break;
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.109") + e);
        }
        return resultCode;
    }

    // ===== Buff =====

    /** Handle buff add response. */
    private int handleBuffAdd(JSONObject jsonResponse) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.110"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.111"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.112"));
            if (resultCode == 1) {
                GameView.saveData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.113"));
                GameView.saveData.comboCount = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.114"));
                // Builds the new effect unit entirely from the nested payload object; the outer
                // packet supplies only gold, comboCount and the reserve list.
                UnitData unitData = new UnitData();
                JSONObject unitPayload = packet.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.115"));
                unitData.lastUpdate = unitPayload.getLong(StringTable.getString("NR_HeroAndRuneProcesss.116"));
                // Encoded as count * 1000 + base
                int baseEncoded = unitPayload.getInt(StringTable.getString("NR_HeroAndRuneProcesss.117"));
                // For example 3007 yields count 3 and base 7. base therefore ranges 0 to 999 for
                // non-negative inputs.
                unitData.count = baseEncoded / 1000;
                unitData.base = baseEncoded % 1000;
                unitData.bonus = unitPayload.getInt(StringTable.getString("NR_HeroAndRuneProcesss.118"));
                // Only base 4 has its bonus lowered by SkillTables.SKILL_COUNT; other bases keep
                // the packet value.
                if (unitData.base == 4) {
                    unitData.bonus -= SkillTables.SKILL_COUNT;
                }
                // The packet sends scale in hundredths, so 150 becomes 1.5.
                unitData.scale = unitPayload.getInt(StringTable.getString("NR_HeroAndRuneProcesss.119")) / 100.0f;
                // base is used directly as an index into slotLocked, so it must fit that array or
                // the handler throws, logs and returns 1 with gold and comboCount already written.
                GameView.uiManager.runePanel.slotLocked[unitData.base] = true;
                // successFlag is true only when selectedGrade is strictly below count. Grade 2
                // with count 3 gives true; grade 3 with count 3 gives false.
                if (GameView.uiManager.runePanel.selectedGrade < unitData.count) {
                    RuneSynthesisView.successFlag = true;
                } else {
                    RuneSynthesisView.successFlag = false;
                }
                // Called once every field is filled and before the unit enters effectList.
                UnitData.updateChecksum(unitData);
                GameView.saveData.effectList.add(unitData);
                PacketSender.storeReserve(2, 10, 1, 0);
                PacketSender.storeReserve(0, 14, 1, 0);
                // Starts the fuse only after the new effect is stored and the two reserves are
                // recorded; the reserve slot update follows it.
                GameView.uiManager.runePanel.startFuse();
                JSONArray slotUpdates = packet.getJSONArray(StringTable.getString("NR_HeroAndRuneProcesss.120"));
                if (slotUpdates.length() > 0) {
                    JSONObject slotUpdate = slotUpdates.getJSONObject(0);
                    int slotIdx = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.121")) - 1;
                    GameView.reserveSlots[slotIdx].count = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.122"));
                    GameView.reserveSlots[slotIdx].limit = slotUpdate.getInt(StringTable.getString("NR_HeroAndRuneProcesss.123"));
                }
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.124") + e);
        }
        return resultCode;
    }

    /** Mark a dialog step as collected. */
    private int markCollected(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.125"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.126"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.127"));
            if (resultCode == 1) {
                // limit selects the dialog step and priority the entry in its collected array,
                // which is set to 1; nothing else changes.
                GameView.dialogSteps[requestCfg.limit].collected[requestCfg.priority] = 1;
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.128") + e);
        }
        return resultCode;
    }

    /** Claim a dialog effect reward. */
    private int handleClaimEffect(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.129"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.130"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.131"));
            if (resultCode == 1) {
                // On success a sound plays, the step picked by limit is marked claimed before the
                // selection is sent, a toast is shown if the language is 0 or 1, and MainScreen is
                // paused last.
                Sound.PlayEffSnd(1);
                GameView.dialogSteps[requestCfg.limit].claimed = 1;
                PacketSender.sendSelect(GameView.currentSelection);
                switch (GameView.language) {
                    case 0:
                        MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.132"), 0);
                        break;
                    case 1:
                        MessageDialog.showToast(StringTable.getString("NR_HeroAndRuneProcesss.133"), 0);
                        break;
                }
                MainScreen.isPaused = true;
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.134") + e);
        }
        return resultCode;
    }

    /** Handle item grant (unit acquisition). */
    private int handleItemGrant(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            // Unlike most handlers, this one does not forward the packet through
            // NetworkConstants.sendMessage.
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.135"));
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.136"));
            if (resultCode == 1) {
                playerData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.137"));
                // The packet value is stored on the hero panel and then reused as the new unit's
                // type, so both always hold the same number.
                GameView.uiManager.heroPanel.speed = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.138"));
                UnitSlot unitSlot = new UnitSlot();
                unitSlot.uid = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.139"));
                unitSlot.unitType = GameView.uiManager.heroPanel.speed;
                // Every granted unit starts at star level 1 in slot index 0; only uid and type
                // come from the reply.
                unitSlot.starLevel = 1;
                unitSlot.slotIndex = 0;
                // The item is loaded and the unit's state encoded before it is added, so the list
                // never holds a unit whose state has not been encoded.
                PacketDispatcher.ensureItemLoaded(unitSlot.unitType);
                UnitSlot.encodeState(unitSlot);
                GameView.saveData.actionList.add(unitSlot);
                HeroScreen.needsRefresh = true;
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.140") + e);
        }
        return resultCode;
    }

    /** Handle item grant alternate: also updates the grant count. */
    private int handleItemGrantAlt(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.141"));
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.142"));
            if (resultCode == 1) {
                playerData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.143"));
                GameView.uiManager.heroPanel.speed = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.144"));
                UnitSlot unitSlot = new UnitSlot();
                unitSlot.uid = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.145"));
                unitSlot.unitType = GameView.uiManager.heroPanel.speed;
                unitSlot.starLevel = 1;
                unitSlot.slotIndex = 0;
                PacketDispatcher.ensureItemLoaded(unitSlot.unitType);
                UnitSlot.encodeState(unitSlot);
                GameView.saveData.actionList.add(unitSlot);
                // Same unit creation as handleItemGrant, but it sets isBusy instead of
                // needsRefresh. grantCount is read last, so if that key is missing the unit is
                // already added and 1 is still returned.
                HeroScreen.isBusy = true;
                GameView.saveData.grantCount = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.146"));
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.147") + e);
        }
        return resultCode;
    }

    /** Handle hero stat update. */
    private int handleHeroStatUpdate(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.148"));
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.149"));
            if (resultCode == 1) {
                // A negative rank skips the per-unit write, but gold and the stat value are still
                // applied.
                if (requestCfg.rank >= 0) {
                    GameView.saveData.actionList.get(requestCfg.rank).baseValue = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.150"));
                }
                GameView.saveData.gold = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.151"));
                int statType = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.152"));
                // Stat types start at 66
                GameView.saveData.statValues[statType - 66] = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.153"));
                // Flags the menu for an update through the GameView held by MessageDialog, not
                // through this handler's own game field.
                MessageDialog.game.menu.needsUpdate = true;
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.154") + e);
        }
        return resultCode;
    }

    /** Handle hero bonus/skill update. */
    private int handleHeroBonusUpdate(JSONObject jsonResponse, ConfigSnapshot requestCfg) {
        int resultCode = -1;
        try {
            JSONObject packet = jsonResponse.getJSONObject(StringTable.getString("NR_HeroAndRuneProcesss.155"));
            NetworkConstants.sendMessage(StringTable.getString("NR_HeroAndRuneProcesss.156"), packet.toString());
            resultCode = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.157"));
            if (resultCode == 1) {
                // Set before the unit write, so it stays true even if a later read throws.
                DialogRenderer.debugMode = true;
                GameView.saveData.actionList.get(requestCfg.rank).extraValue = packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.158"));
                // The two packet values are passed in key order as the arguments of setStatValue;
                // the unit named by rank has already received its extraValue.
                PacketDispatcher.setStatValue(packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.159")), packet.getInt(StringTable.getString("NR_HeroAndRuneProcesss.160")));
            }
        } catch (Exception e) {
            System.err.println(StringTable.getString("NR_HeroAndRuneProcesss.161") + e);
        }
        return resultCode;
    }
}
