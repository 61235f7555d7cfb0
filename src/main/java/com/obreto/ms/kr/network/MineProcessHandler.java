/*
 * Applies the server's replies to mine requests to shared game state. handle switches on the
 * request type in the ConfigSnapshot and passes the response JSON to one of four private appliers.
 * Each applier takes a nested object from the response, echoes its text through
 * NetworkConstants.sendMessage and reads an integer result code. It then copies fields into the
 * save data, the static fields of BossScene or the account handler's item table. An applier
 * returns -1 if parsing throws before the code is read, and handle returns -1 for any type it does
 * not list. handle is synchronized, so replies given to one instance are applied one at a time.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.BossScene;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.ui.FormationScreen;

import org.json.JSONObject;

// 광산 관련 서버 응답을 처리한다
public class MineProcessHandler {
    GameView gameContext;
    /**
     * Taken from GameView.saveData once, in the constructor. loadMineState and updateMineOffsets
     * read GameView.saveData directly instead of this field.
     */
    BattleSettings playerData;
    /**
     * Gives loadMineState access to the account handler's item id table and its index lookup.
     */
    PacketDispatcher netClient;

    public MineProcessHandler(GameView gameContext, PacketDispatcher netClient) {
        this.gameContext = gameContext;
        this.playerData = GameView.saveData;
        this.netClient = netClient;
    }

    /**
     * Returns the applier's code, or -1 for an unlisted type because the default branch leaves
     * result unchanged.
     */
    public synchronized int handle(JSONObject object, ConfigSnapshot snapshot) {
        int result = -1;
        switch (snapshot.type) {
            case 230: // 광산 슬롯 설정
                result = applyMineSlots(object, snapshot);
                // Input is unlocked after every slot reply, whether the applier succeeded, failed
                // or threw, because this runs once applyMineSlots has returned.
                MessageDialog.inputLocked = false;
                break;
            case 231: // 광산 상태 로딩
                result = loadMineState(object);
                break;
            case 232: // 광산 초기화
                result = resetMine(object);
                break;
            case 233: // 광산 오프셋 정비
                result = updateMineOffsets(object);
                break;
            default:
                break;
        }

        return result;
    }

    // 광산 슬롯을 설정한다
    private int applyMineSlots(JSONObject object, ConfigSnapshot reader) {
        int result = -1;
        try {
            JSONObject jRes = object.getJSONObject(StringResources.getString("NR_MineProcess.0"));
            NetworkConstants.sendMessage(StringResources.getString("NR_MineProcess.1"), jRes.toString());
            result = jRes.getInt(StringResources.getString("NR_MineProcess.2"));
            // Any non-negative code counts as success here, so 0 updates state as well; the other
            // appliers in this class do not check the code at all.
            if (result >= 0) {
                // A negative slot clears the rank: the unit that held it, if any, loses its
                // stunned flag. Otherwise the chosen unit gains the flag. For example, if rank 2
                // holds unit 5 and the reply has slot -1, unit 5 is unflagged and -1 is stored at
                // rank 2.
                if (reader.slot < 0) {
                    if (playerData.actionOrders[reader.rank] >= 0) {
                        playerData.actionList.get(playerData.actionOrders[reader.rank]).stunned = false;
                    }
                } else {
                    playerData.actionList.get(reader.slot).stunned = true;
                }

                // This is written after the flag update so that the previous occupant can still be
                // read from actionOrders above.
                playerData.actionOrders[reader.rank] = reader.slot;
                FormationScreen.refreshPending = true;
            }
        } catch (Exception e) {
            // If a step after the code was read throws, that code is still returned, even though
            // the state update stopped partway.
            System.err.println(StringResources.getString("NR_MineProcess.3") + e);
        }

        return result;
    }

    // 광산 상태를 로딩한다
    private int loadMineState(JSONObject object) {
        int result = -1;
        try {
            JSONObject jRes = object.getJSONObject(StringResources.getString("NR_MineProcess.4"));
            NetworkConstants.sendMessage(StringResources.getString("NR_MineProcess.5"), jRes.toString());
            // Unlike applyMineSlots, the fields below are applied whatever the code is. A reply
            // that lacks them throws and is only logged.
            result = jRes.getInt(StringResources.getString("NR_MineProcess.6"));

            playerData.pendingCount = jRes.getInt(StringResources.getString("NR_MineProcess.7"));
            // For each of the four ranks, a long item id is read under the key with the index 0 to
            // 3 appended and stored in the account handler. findUnitItemIndex(i) then gives that
            // rank's unit index, and a negative index marks no unit.
            for (int i = 0; i < 4; i++) {
                netClient.accountHandler.unitItemIds[i] = jRes.getLong(StringResources.getString("NR_MineProcess.8") + i);
                GameView.saveData.actionOrders[i] = netClient.accountHandler.findUnitItemIndex(i);
                if (GameView.saveData.actionOrders[i] >= 0) {
                    GameView.saveData.actionList.get(GameView.saveData.actionOrders[i]).stunned = true;
                }
            }

            // This is written only if all four ranks parsed, because any exception above skips it.
            BossScene.sharedIndex = jRes.getInt(StringResources.getString("NR_MineProcess.9"));
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_MineProcess.10") + e);
        }

        return result;
    }

    // 광산을 초기화한다
    private int resetMine(JSONObject object) {
        int result = -1;
        try {
            JSONObject jRes = object.getJSONObject(StringResources.getString("NR_MineProcess.11"));
            NetworkConstants.sendMessage(StringResources.getString("NR_MineProcess.12"), jRes.toString());
            result = jRes.getInt(StringResources.getString("NR_MineProcess.13"));
            // The pending count is overwritten from the reply without checking the code first.
            playerData.pendingCount = jRes.getInt(StringResources.getString("NR_MineProcess.14"));
            // The flag is raised only once both integers have parsed, whatever their values.
            MessageDialog.pendingNetRequestG = true;
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_MineProcess.15") + e);
        }

        return result;
    }

    // 광산 오프셋을 정비한다
    private int updateMineOffsets(JSONObject object) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_MineProcess.16"));
            NetworkConstants.sendMessage(StringResources.getString("NR_MineProcess.17"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_MineProcess.18"));
            // Each combo count is a value from the reply minus the level stored before this reply.
            // For example, stored 4 and reply 7 give 3. All three differences must be computed
            // before actionLevels is overwritten below, from three separate fields.
            BossScene.comboCounts[0] = rawJson.getInt(StringResources.getString("NR_MineProcess.19")) - GameView.saveData.actionLevels[0];
            BossScene.comboCounts[1] = rawJson.getInt(StringResources.getString("NR_MineProcess.20")) - GameView.saveData.actionLevels[1];
            BossScene.comboCounts[2] = rawJson.getInt(StringResources.getString("NR_MineProcess.21")) - GameView.saveData.actionLevels[2];
            GameView.saveData.actionLevels[0] = rawJson.getInt(StringResources.getString("NR_MineProcess.22"));
            GameView.saveData.actionLevels[1] = rawJson.getInt(StringResources.getString("NR_MineProcess.23"));
            GameView.saveData.actionLevels[2] = rawJson.getInt(StringResources.getString("NR_MineProcess.24"));
            // The mine refresh runs only after every count and level has been written; a parse
            // failure above skips it.
            this.gameContext.mineManager.refreshMine(2);
        } catch (Exception e) {
            System.err.println(StringResources.getString("NR_MineProcess.25") + e);
        }

        return result;
    }
}
