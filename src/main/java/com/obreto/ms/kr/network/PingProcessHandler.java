/*
 * Applies the server's replies to ping, clock and notice requests. handle dispatches on the
 * snapshot's request type. Types 30 and 33 share one applier, and for type 33 a code of 1 then
 * starts a purchase through PPImpl with the snapshot's label. Each applier parses a nested object,
 * echoes it to NetworkConstants.sendMessage and changes state only when the code is exactly 1. The
 * ping-state applier refreshes the NetworkWatchdog times and many static GameView, WarView and
 * save-data fields, runs two reset blocks when their reply flags are 1, and then passes the save
 * data to BattleSettings.saveEncodedAux.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.UnitRecord;
import com.obreto.ms.kr.ui.RoundScreen;
import com.obreto.ms.kr.ui.TowerScreen;
import com.obreto.ms.kr.ui.ToyMenuScreen;
import com.obreto.ms.kr.ui.WarView;
import com.brareno.ui.PPImpl;

import org.json.JSONObject;

/**
 * Every field its appliers update is static on other classes; the GameView passed in is only kept
 * in gameContext.
 */
public class PingProcessHandler {
    GameView gameContext;

    public PingProcessHandler(GameView gameContext) {
        this.gameContext = gameContext;
    }

    /**
     * Returns -1 for any type not listed, since there is no default branch and result keeps its
     * start value.
     */
    public synchronized int handle(JSONObject object, ConfigSnapshot snapshot) {
        int result = -1;

        switch (snapshot.type) {
            case 30:
            case 33:
                result = applyPingResult(object);
                // A purchase starts only for type 33 with a code of exactly 1. A type 30 reply, or
                // a failed type 33, stops after the ping result is applied.
                if (snapshot.type == 33 && result == 1) {
                    GameView.pmPlusUi = PPImpl.getInstanceIfValid();
                    GameView.pmPlusUi.purchase(GameView.activityRef, snapshot.label);
                }
                break;
            case 31: // 서버 핑 상태를 반영한다
                result = applyPingState(object, snapshot);
                break;
            case 32: // 서버 시간 결과를 반영한다
                result = applyServerTime(object);
                break;
            case 70000: // 공지 결과를 반영한다
                result = applyNotice(object, snapshot);
                break;
        }

        return result;
    }

    // 서버 핑 결과를 반영한다
    private int applyPingResult(JSONObject object) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_PingProcess.0"));
            NetworkConstants.sendMessage(StringResources.getString("NR_PingProcess.1"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_PingProcess.2"));
            // Time sync is handed the raw code before it is checked, so it also runs for failed
            // replies.
            PacketDispatcher.handleTimeSync(rawJson, result);
            if (result == 1) {
                GameView.serverTime = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.3")));
                long lastServerTime = rawJson.getLong(StringResources.getString("NR_PingProcess.4"));
                long now = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.5")));
                // A count is sent only when the reply's id differs from the stored start time. It
                // sends 0 if the reply's second time is later than serverTime and 1 otherwise; for
                // example, serverTime 1000 and now 1500 send 0.
                if (lastServerTime != GameView.startTimeMs) {
                    if (now > GameView.serverTime) {
                        MessageSender.sendCount(0);
                    } else {
                        MessageSender.sendCount(1);
                    }
                }

                // This is stored last so the comparison above sees the previous value; a repeated
                // id on the next reply sends no count.
                GameView.startTimeMs = lastServerTime;
            }
        } catch (Exception e) {
            System.err.println(e);
        }

        return result;
    }

    // 서버 핑 상태를 반영한다
    private int applyPingState(JSONObject object, ConfigSnapshot snapshot) {
        int result = -1;
        // The phase is captured before the reply overwrites WarView.phase, so the transition can
        // be detected below.
        int prevWeek = WarView.phase;
        long now = NetworkWatchdog.lastPingTime;
        // This is true when no ping time has been stored yet. It must be read before lastPingTime
        // is overwritten, and it later stops the weekday index from advancing on the first reset.
        boolean firstPing = (now == 0L);
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_PingProcess.6"));
            NetworkConstants.sendMessage(StringResources.getString("NR_PingProcess.7"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_PingProcess.8"));
            if (result == 1) {
                GameView.saveData.onlinePlayers = rawJson.getInt(StringResources.getString("NR_PingProcess.9"));
                NetworkWatchdog.lastPingTime = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.10")));
                NetworkWatchdog.pingDeadline = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.11")));
                NetworkWatchdog.secondaryDeadline = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.12")));
                NetworkWatchdog.resetDeadline = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.13")));
                // Both reset flags are read here but acted on only after every other field has
                // been stored.
                int resetA = rawJson.getInt(StringResources.getString("NR_PingProcess.14"));
                int resetB = rawJson.getInt(StringResources.getString("NR_PingProcess.15"));
                GameView.serverState = rawJson.getInt(StringResources.getString("NR_PingProcess.16"));
                WarView.roundNumber = rawJson.getInt(StringResources.getString("NR_PingProcess.17"));
                BattleInfo.turn = rawJson.getInt(StringResources.getString("NR_PingProcess.18"));
                ToyMenuScreen.pendingTicks = rawJson.getInt(StringResources.getString("NR_PingProcess.19"));
                GameView.saveData.encodeKey = rawJson.getInt(StringResources.getString("NR_PingProcess.20"));
                GameView.saveData.lastHeal = rawJson.getInt(StringResources.getString("NR_PingProcess.21"));
                GameView.saveData.revived = rawJson.getInt(StringResources.getString("NR_PingProcess.22")) != 0;
                GameView.currentFade = rawJson.getInt(StringResources.getString("NR_PingProcess.23"));
                WarView.phase = rawJson.getInt(StringResources.getString("NR_PingProcess.24"));
                // Only a move from phase 1 to phase 2, for a player with a positive guildId,
                // raises the effect trigger. cooldownTicks becomes 0 when the list screen's
                // viewState is 1 and 300 otherwise.
                if (prevWeek != WarView.phase && WarView.phase == 2) {
                    if (prevWeek == 1) {
                        if (GameView.loginState.guildId > 0L) {
                            MessageDialog.pendingEffectTrigger = true;
                            if (GameView.uiManager.listScreen.viewState == 1) {
                                GameView.uiManager.cooldownTicks = 0;
                            } else {
                                GameView.uiManager.cooldownTicks = 300;
                            }
                        }
                    }
                }

                long serverNow = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.25")));
                NetworkWatchdog.lastSeenTime = serverNow;
                // updateAlertA runs after lastSeenTime and every deadline have been set; the
                // alertA value it leaves is read in the resetB block below.
                NetworkWatchdog.updateAlertA();
                int i;
                // A resetA of 1 zeroes the level and count of every unit slot, clears a long run
                // of save counters and sends several packets. Any other value skips all of this.
                if (resetA == 1) {
                    for (i = 0; i < GameView.unitSlots.length; i++) {
                        GameView.unitSlots[i].level = 0;
                        GameView.unitSlots[i].count = 0;
                    }

                    GameView.pendingAction = 0;
                    PacketSender.sendSelect(GameView.pendingSelect);
                    GameView.saveData.attackPower = 0;
                    GameView.saveData.dodgeCount = 0;
                    GameView.saveData.debuffCount = 0;
                    GameView.needsReload = true;
                    UnitRecord.clearCounts();
                    GameView.saveData.enemyTeam = 0;
                    GameView.saveData.rewardGold = 0;
                    GameView.saveData.rewardExp = 0;
                    GameView.loginState.roomCounter = 0;
                    GameView.saveData.comboTimer = 0;
                    GameView.saveData.stunTurns = 0;
                    GameView.saveData.lastDamage = 0;
                    TowerScreen.goldDirty = true;
                    GameView.saveData.claimCount = 0;
                    GameView.saveData.freeClaims = 0;
                    // The menu panel timeout is set to 120 only when the list screen's viewState
                    // is 2 and the new phase is 1.
                    if (GameView.uiManager.listScreen.viewState == 2) {
                        if (WarView.phase == 1) {
                            GameView.uiManager.menuPanel.timeoutFrames = 120;
                        }
                    }

                    PacketSender.sendAck();
                    PacketSender.sendNotify();
                    NetworkFacade.sendOrdinal(-1);
                    // This increases by one for each reply that carries resetA 1.
                    GameView.loadingSpeed++;

                    // The first five entries are reset, so slotStates, colCounts and laneValues
                    // need at least five elements each; -1 marks an empty slot or lane value.
                    for (i = 0; i < 5; i++) {
                        GameView.saveData.slotStates[i] = -1;
                        GameView.saveData.colCounts[i] = 0;
                        GameView.saveData.laneValues[i] = -1;
                    }

                    // The first ping is skipped because lastPingTime was 0 before this reply;
                    // later resets advance the index and wrap 6 to 0.
                    if (!firstPing) {
                        MessageDialog.game.weekdayIndex = (MessageDialog.game.weekdayIndex + 1) % 7;
                    }

                    // The chained assignment copies index 2 into index 1 and then index 0; for
                    // example {5, 8, 3} becomes {3, 3, 3}.
                    GameView.saveData.rowOffsets[0] = GameView.saveData.rowOffsets[1] = GameView.saveData.rowOffsets[2];
                }

                // A resetB of 1 zeroes every reward slot. battleEnd and the guild packet follow
                // only while alertA is false.
                if (resetB == 1) {
                    for (i = 0; i < GameView.rewardSlots.length; i++) {
                        GameView.rewardSlots[i].level = 0;
                        GameView.rewardSlots[i].count = 0;
                    }

                    if (!NetworkWatchdog.alertA) {
                        GameView.saveData.battleEnd = GameView.serverTime;
                        if (GameView.loginState.guildId > 0L) {
                            PacketSender.sendTimed(GameView.loginState.guildId, 0, 0, 60020);
                        }
                    }
                }

                // A snapshot rank of 1 forces the same battleEnd update and guild packet without
                // regard to resetB, so both can run for one reply.
                if (snapshot.rank == 1) {
                    GameView.saveData.battleEnd = GameView.serverTime;
                    if (GameView.loginState.guildId > 0L) {
                        PacketSender.sendTimed(GameView.loginState.guildId, 0, 0, 60020);
                    }
                }

                // The save data is written once, after all resets, and only for a code of 1.
                BattleSettings.saveEncodedAux(GameView.saveData);
            }
        } catch (Exception e) {
            // If a parse throws partway, fields already assigned keep their new values and the
            // save above is skipped.
            System.err.println(e);
        }

        return result;
    }

    // 서버 시간 결과를 반영한다
    private int applyServerTime(JSONObject object) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_PingProcess.26"));
            NetworkConstants.sendMessage(StringResources.getString("NR_PingProcess.27"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_PingProcess.28"));
            if (result == 1) {
                // serverTime changes only on a code of 1, so a failed reply keeps the previous
                // clock.
                GameView.serverTime = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.29")));
                // The hot time: running (1) or not (0), and its end or else the next one's start,
                // when the watchdog asks again; the lobby counts down to it.
                GameView.timerActive = rawJson.getInt(StringResources.getString("NR_PingProcess.30"));
                GameView.timerDeadline = MathUtil.parseTime(rawJson.getString(StringResources.getString("NR_PingProcess.31")));
            }
        } catch (Exception e) {
            System.err.println(e);
        }

        return result;
    }

    // 공지 결과를 반영한다
    private int applyNotice(JSONObject object, ConfigSnapshot snapshot) {
        int result = -1;
        try {
            JSONObject rawJson = object.getJSONObject(StringResources.getString("NR_PingProcess.32"));
            NetworkConstants.sendMessage(StringResources.getString("NR_PingProcess.33"), rawJson.toString());
            result = rawJson.getInt(StringResources.getString("NR_PingProcess.34"));
            if (result == 1) {
                // Only a snapshot rank of 0 shows the label. Any other rank still returns the code
                // but changes nothing.
                if (snapshot.rank == 0) {
                    // The tick count is set before the label is read, so a missing label field
                    // leaves the countdown running with the old label.
                    MessageDialog.countdownTicks = 9000;
                    MessageDialog.countdownLabel = rawJson.getString(StringResources.getString("NR_PingProcess.35"));
                }
            }
        } catch (Exception e) {
            System.err.println(e);
        }

        return result;
    }
}
