/*
 * Applies the server's replies to tower requests. handle dispatches the snapshot's type, 700 to
 * 707, to one applier each. After every call, whether the type is known or not, it passes the save
 * data to BattleSettings.saveEncodedAux. Each applier echoes its nested object through
 * NetworkConstants.sendMessage and changes state only for a code of exactly 1. The 704, 705 and
 * 707 appliers share one pattern: they take a new value into encodeKey and
 * TowerScreen.currency[1], add one to a per-rank counter, play effect sound 6 and select a screen
 * slot offset from the rank by 3, 0 or 6.
 */
package com.obreto.ms.kr.network;

import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleScene2;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.ui.TowerScreen;

import org.json.JSONArray;
import org.json.JSONObject;

// 탑 결과 반영을 담당한다
public class TowerProcessHandler {
    /**
     * This is used only to show a status message after a tower slot reply.
     */
    GameView gameContext;
    /**
     * Taken from GameView.saveData once, in the constructor. Every applier and the save in handle
     * use this captured object.
     */
    BattleSettings playerData;

    public TowerProcessHandler(GameView gameContext) {
        this.gameContext = gameContext;
        this.playerData = GameView.saveData;
    }

    /**
     * Returns -1 for a type not listed, since there is no default branch.
     */
    public synchronized int handle(JSONObject object, ConfigSnapshot snapshot) {
        int result = -1;
        switch (snapshot.type) {
            case 700: // 탑을 열었다
                result = openTower(object);
                break;
            case 701: // 탑 정보를 저장한다
                result = storeTowerJson(object);
                break;
            case 702: // 서버 상태 키를 반영한다
                result = applyEncodeSeed(object);
                break;
            case 703: // 탑 슬롯 결과를 반영한다
                result = applyTowerSlots(object);
                // The select is sent after applyTowerSlots returns, whatever its code, including
                // after a parse failure.
                PacketSender.sendSelect(GameView.pendingSelect);
                break;
            case 704:
                result = addTowerUpgrade(object, snapshot);
                break;
            case 705:
                result = addTowerLevel(object, snapshot);
                break;
            case 706:
                result = setTowerSlot(object, snapshot);
                break;
            case 707:
                result = addTowerFinal(object, snapshot);
                break;
        }

        // The save runs for every type, including unknown ones and failed or unparsable replies.
        BattleSettings.saveEncodedAux(this.playerData);
        return result;
    }

    // 탑 열기 결과를 반영한다
    private int openTower(JSONObject object) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_TowerProcess.0"));
            NetworkConstants.sendMessage(StringResources.getString("NR_TowerProcess.1"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_TowerProcess.2"));
            if (result == 1) {
                // On success, the leave packet is sent before the sound cue flag is raised.
                PacketSender.sendLeave();
                TowerScreen.pendingSoundCue = true;
            }
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_TowerProcess.3") + e);
        }

        return result;
    }

    // 탑 정보 JSON을 저장한다
    private int storeTowerJson(JSONObject object) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_TowerProcess.4"));
            NetworkConstants.sendMessage(StringResources.getString("NR_TowerProcess.5"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_TowerProcess.6"));
            if (result == 1) {
                // The whole nested object is stored as text, including the result field, and only
                // when the code is 1; a failed reply keeps the earlier JSON.
                NetworkState.towerJson = rawJson.toString();
            }
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_TowerProcess.7") + e);
        }

        return result;
    }

    // 서버 상태 키를 반영한다
    private int applyEncodeSeed(JSONObject object) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_TowerProcess.8"));
            NetworkConstants.sendMessage(StringResources.getString("NR_TowerProcess.9"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_TowerProcess.10"));
            if (result == 1) {
                // The seed string goes to native code before the three save fields are copied, so
                // a later parse failure leaves the new seed in place with the old fields.
                NativeUtils.SetNetEncodeSeed(rawJson.getString(StringResources.getString("NR_TowerProcess.11")));
                this.playerData.towerLevel = rawJson.getInt(StringResources.getString("NR_TowerProcess.12"));
                this.playerData.comboTimer = rawJson.getInt(StringResources.getString("NR_TowerProcess.13"));
                this.playerData.stunTurns = rawJson.getInt(StringResources.getString("NR_TowerProcess.14"));
                // The flag is raised only after all three fields have parsed.
                MessageDialog.pendingNetRequestC = true;
            }
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_TowerProcess.15") + e);
        }

        return result;
    }

    // 탑 결과와 슬롯 정보를 반영한다
    private int applyTowerSlots(JSONObject object) {
        // hitCount is captured before the reply so that a change can be detected below.
        int prevCount = this.playerData.hitCount;
        int result = -1;

        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_TowerProcess.16"));
            NetworkConstants.sendMessage(StringResources.getString("NR_TowerProcess.17"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_TowerProcess.18"));
            if (result == 1) {
                NativeUtils.SetNetEncodeSeed(rawJson.getString(StringResources.getString("NR_TowerProcess.19")));
                // The status message is shown as soon as the seed is set, before the counts are
                // read.
                gameContext.statusPanel.showMessage(1, 40);
                this.playerData.hitCount = rawJson.getInt(StringResources.getString("NR_TowerProcess.20"));
                this.playerData.missCount = rawJson.getInt(StringResources.getString("NR_TowerProcess.21"));
                TowerScreen.forceRefresh = true;
                // skillReady is raised only when hitCount changes; for example, 3 before and 4
                // after sets it, while 4 and 4 does not.
                if (this.playerData.hitCount != prevCount) {
                    BattleScene2.skillReady = true;
                }

                JSONArray items = rawJson.getJSONArray(StringResources.getString("NR_TowerProcess.22"));
                // Only the first array entry is applied, and an empty array updates no slot. The
                // id is one-based, so id 1 updates towerSlots[0].
                if (items.length() > 0) {
                    JSONObject item = items.getJSONObject(0);
                    int the_id = item.getInt(StringResources.getString("NR_TowerProcess.23")) - 1;
                    GameView.towerSlots[the_id].count = item.getInt(StringResources.getString("NR_TowerProcess.24"));
                    GameView.towerSlots[the_id].level = item.getInt(StringResources.getString("NR_TowerProcess.25"));
                }
            }
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_TowerProcess.26") + e);
        }

        return result;
    }

    // 강화 결과를 반영한다
    private int addTowerLevel(JSONObject object, ConfigSnapshot reader) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_TowerProcess.27"));
            NetworkConstants.sendMessage(StringResources.getString("NR_TowerProcess.28"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_TowerProcess.29"));
            if (result == 1) {
                this.playerData.encodeKey = rawJson.getInt(StringResources.getString("NR_TowerProcess.30"));
                TowerScreen.currency[1] = this.playerData.encodeKey;
                // The per-rank weight is increased by one locally rather than read from the reply.
                this.playerData.handWeights[reader.rank]++;
                Sound.PlayEffSnd(6);
                // Selects slot rank + 0; the other two upgrade kinds use offsets 3 and 6.
                TowerScreen.selectedSlot = reader.rank;
                TowerScreen.purchaseLocked = false;
            }
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_TowerProcess.31") + e);
        }

        return result;
    }

    /**
     * Handles type 704 in the same way as addTowerLevel, but increments handCosts and selects the
     * slot three past the rank; for example, rank 1 selects slot 4.
     */
    private int addTowerUpgrade(JSONObject object, ConfigSnapshot reader) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_TowerProcess.32"));
            NetworkConstants.sendMessage(StringResources.getString("NR_TowerProcess.33"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_TowerProcess.34"));
            if (result == 1) {
                this.playerData.encodeKey = rawJson.getInt(StringResources.getString("NR_TowerProcess.35"));
                TowerScreen.currency[1] = this.playerData.encodeKey;
                this.playerData.handCosts[reader.rank]++;
                Sound.PlayEffSnd(6);
                TowerScreen.selectedSlot = reader.rank + 3;
                TowerScreen.purchaseLocked = false;
            }
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_TowerProcess.36") + e);
        }

        return result;
    }

    // 슬롯 배치 결과를 반영한다
    private int setTowerSlot(JSONObject object, ConfigSnapshot snapshot) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_TowerProcess.37"));
            NetworkConstants.sendMessage(StringResources.getString("NR_TowerProcess.38"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_TowerProcess.39"));
            if (result == 1) {
                // The hero stored for the rank, if any, has its hidden flag cleared, so it runs
                // before handSlots is overwritten.
                if (this.playerData.handSlots[snapshot.rank] >= 0) {
                    this.playerData.actionList.get(this.playerData.handSlots[snapshot.rank]).hidden = false;
                }

                // The new slot is stored even when it is negative, which leaves the rank empty.
                this.playerData.handSlots[snapshot.rank] = snapshot.slot;
                // Only a real slot index marks its unit hidden; a negative slot only clears the
                // previous one.
                if (snapshot.slot >= 0) {
                    this.playerData.actionList.get(snapshot.slot).hidden = true;
                }
            }
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_TowerProcess.40") + e);
        }

        return result;
    }

    // 강화 결과를 반영한다
    private int addTowerFinal(JSONObject object, ConfigSnapshot reader) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_TowerProcess.41"));
            NetworkConstants.sendMessage(StringResources.getString("NR_TowerProcess.42"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_TowerProcess.43"));
            if (result == 1) {
                this.playerData.encodeKey = rawJson.getInt(StringResources.getString("NR_TowerProcess.44"));
                TowerScreen.currency[1] = this.playerData.encodeKey;
                // handLevels is increased by one locally, as the other two kinds do with their own
                // arrays.
                this.playerData.handLevels[reader.rank]++;
                Sound.PlayEffSnd(6);
                // Selects slot rank + 6; for example, rank 2 selects slot 8, after the weight and
                // cost groups.
                TowerScreen.selectedSlot = reader.rank + 6;
                TowerScreen.purchaseLocked = false;
            }
        } catch (Exception e) {
            // If a parse fails after encodeKey was set, the counter, sound and slot selection are
            // skipped, but handle still saves the partly changed data.
            System.err.println(StringResources.getString("NR_TowerProcess.45") + e);
        }

        return result;
    }
}
