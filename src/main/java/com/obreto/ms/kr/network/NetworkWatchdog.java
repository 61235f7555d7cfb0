package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleStage;
import com.obreto.ms.kr.ui.WarView;
import com.obreto.ms.kr.ui.PendingItem;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.GameState;
import com.obreto.ms.kr.ui.GuildScreen;
import com.obreto.ms.kr.battle7.BattleHelper;

/**
 * Watchdog that runs on every tick, advances the game clock and checks
 * cooldowns and deadlines, sending the matching requests when they expire.
 */
public class NetworkWatchdog {
    public static final int RETRY_LIMIT = 3;
    public static final int WEEK_MS = 604800000;        // 7 * 24 * 60 * 60 * 1000
    public static final int THREE_MINUTES_MS = 180000;  // 3 * 60 * 1000
    public static final int ONE_MINUTE_MS = 60000;
    public static final int ONE_HOUR_MS = 3600000;      // 60 * 60 * 1000
    public static final int ONE_DAY_MS = 86400000;      // 24 * 60 * 60 * 1000

    // Timer deadlines and state
    public static long reconnectDeadline;
    public static long lastPingTime;
    public static long sessionStartTime;
    int resetCooldown;
    public static long pingDeadline;
    public static long secondaryDeadline;
    public static long lastSeenTime;
    public static long pendingActionTime = -1L;
    public static long stallDeadline;
    public static boolean timerEnabled = false;
    public static long pollDeadline;
    public static boolean fallbackTwoActive;
    public static boolean fallbackOneActive;
    public static boolean primaryActive;
    public static boolean rebootRequested = false;
    public static long lastEventTime;
    public static long resetDeadline;
    public static boolean alertB = false;
    public static boolean alertA = false;
    static int retryCooldown;
    private int actionCooldown;
    private int restartCooldown;
    private int msAccumulator;
    private int turnCooldown;
    int[] hitCounts;        // [0] = ticks in the current second, [1] = consecutive busy seconds
    public int positionCooldown;
    private int primaryCooldown;
    private int secondaryCooldown;
    private static int stateCooldown;
    private static int notifyCooldown;
    GameState gameState;
    int intervalMs;
    int counter;

    /**
     * 생성자
     */
    public NetworkWatchdog(GameState gameState) {
        this.gameState = gameState;
        counter = 0;
        restartCooldown = 0;
        turnCooldown = 0;
        primaryCooldown = 3000;
        secondaryCooldown = 3000;
        restartCooldown = 180;
        stateCooldown = 0;
        fallbackOneActive = false;
        fallbackTwoActive = false;
        primaryActive = false;
        notifyCooldown = 0;
        hitCounts = new int[2];
        retryCooldown = 0;
        intervalMs = ONE_MINUTE_MS;
        counter = 0;
    }

    /**
     * 주기적 타이머 처리
     */
    public void tick() {
        if (rebootRequested) {
            return;
        }

        long now = System.currentTimeMillis();
        int elapsed = (int) Math.abs(now - GameState.surfaceCreatedTime);

        tickBanTimer(elapsed);
        trackRequests(elapsed);
        advanceClock(elapsed);
        tickPrimaryCooldown(elapsed);
        tickSecondaryCooldown(elapsed);
        checkSessionTimeout();
        updateSpeedState();
        checkIdleRestart();
        checkPendingTask();
        checkTurnTimer();
        checkCooldownAction();

        GameState.surfaceCreatedTime = now;
        updateAlertB();
        updateAlertA();
        checkResetTimer();
        checkSessionRecovery();
    }

    /**
     * Sends the notify request once the pending dialog time has passed.
     */
    public static void checkSessionRecovery() {
        if (!NetworkConstants.reconnecting) return;

        if (GameState.uiManager.dialogState.pendingTime > 0
                && retryCooldown-- <= 0
                && GameState.uiManager.dialogState.pendingTime + 1000L <= GameState.nowMillis) {
            PacketSender.sendNotify();
            retryCooldown = 300;
        }
    }

    /**
     * Checks the poll, stall and reconnect deadlines and updates the guild screen state.
     */
    public static void updateSpeedState() {
        if (!NetworkConstants.reconnecting) return;
        if (pollDeadline <= 0 || stallDeadline <= 0 || reconnectDeadline <= 0) return;
        if (GameState.loginState.sessionState < 0) return;

        long maxDeadline = pollDeadline + 1000L;
        if (maxDeadline <= GameState.nowMillis) {
            if (!primaryActive && stateCooldown <= 0) {
                PacketSender.sendIndex(1);
                stateCooldown = 300;
                primaryActive = true;
                fallbackTwoActive = false;
            }

            if (stateCooldown > 0) {
                stateCooldown--;
                if (stateCooldown == 1 && GuildScreen.guildState == 2) {
                    primaryActive = false;
                }
            }
        } else if (stallDeadline + 5000L <= GameState.nowMillis) {
            if (!fallbackTwoActive && stateCooldown <= 0) {
                GuildScreen.guildState = 2;
                GuildScreen.pendingThumbnailUpdate = true;
                PacketSender.sendCode(1);
                stateCooldown = 300;
                fallbackTwoActive = true;
                fallbackOneActive = false;
                primaryActive = false;
            }

            if (stateCooldown > 0) {
                stateCooldown--;
            }
        } else if (reconnectDeadline + 1000L <= GameState.nowMillis || GameState.loginState.loginAttempts <= 0) {
            if (!fallbackOneActive && stateCooldown <= 0) {
                GuildScreen.guildState = 1;
                stateCooldown = 300;
                fallbackOneActive = true;
                primaryActive = false;
            }

            if (stateCooldown > 0) {
                stateCooldown--;
            }
        }

        int timingGuard = notifyCooldown--;
        if (timingGuard < 0 && lastEventTime > 0L && LoginResponseHandler.instanceCount >= 8) {
            long compareTime = lastEventTime + 1000L;
            if (compareTime < GameState.nowMillis && WarView.selectedSquad != 3) {
                WarView.formationChanged = true;
                notifyCooldown = 300;
            }
        }
    }

    public static void updateAlertA() {
        if (NetworkConstants.reconnecting || pingDeadline <= 0) {
            long remaining = pingDeadline - GameState.nowMillis;
            if (remaining > THREE_MINUTES_MS && remaining < 604740000) {
                if (alertA) {
                    MessageSender.sendId(1);
                    if (MessageDialog.game.sendTracker.sendState == 100) {
                        MessageDialog.game.sendTracker.adjust(-1);
                    }
                }
                alertA = false;
            } else {
                alertA = true;
            }
            return;
        }
        alertA = false;
    }

    public static void updateAlertB() {
        if (!NetworkConstants.reconnecting && secondaryDeadline > 0) {
            alertB = false;
            return;
        }
        long remaining = secondaryDeadline - GameState.nowMillis;
        if (remaining > THREE_MINUTES_MS && remaining < 604740000) {
            if (alertB) {
                MessageSender.sendId(0);
            }
            alertB = false;
        } else {
            alertB = true;
        }
    }

    public void resetCounters() {
        MessageSender.retryDelay = 0;
        msAccumulator = 0;
        turnCooldown = 0;
    }

    private void checkIdleRestart() {
        if (!NetworkConstants.reconnecting) return;
        if (restartCooldown > 0) {
            restartCooldown--;
            return;
        }
        boolean battleRunning = BattleHelper.isBattleRunning();
        if (lastPingTime + 1000L < GameState.nowMillis ||
                (!battleRunning && lastSeenTime + 1000L < GameState.nowMillis) ||
                (battleRunning && lastSeenTime + 601000L < GameState.nowMillis)) {
            MessageSender.sendId(0);
            restartCooldown = 360;
        }
    }

    // After an hour in game, switches scene and stops the watchdog
    private void checkSessionTimeout() {
        if (!NetworkConstants.reconnecting) return;
        if (GameState.gameState >= 20) {
            if (sessionStartTime <= 0) {
                sessionStartTime = GameState.nowMillis;
            }
            if (sessionStartTime + ONE_HOUR_MS < GameState.nowMillis) {
                GameState.requestScene(700);
                rebootRequested = true;
            }
        }
    }

    private void checkCooldownAction() {
        if (!NetworkConstants.reconnecting) return;
        if (!GameState.uiManager.hasFeature(24)) return;
        if (GameState.gameState == 20) {
            if (actionCooldown > 0) {
                actionCooldown--;
                return;
            }
            if (GameState.saveData.lastSaveTime + 3000 < GameState.nowMillis && GameState.saveData.lastSaveTime != 0) {
                MessageSender.sendRefreshList();
                actionCooldown = 360;
            }
        }
    }

    private void checkTurnTimer() {
        if (!NetworkConstants.reconnecting) return;
        if (GameState.timerActive > 0) {
            if (GameState.timerDeadline - GameState.nowMillis < 0) {
                GameState.timerActive = 0;
            }
        } else {
            if (GameState.timerDeadline < GameState.nowMillis && turnCooldown <= 0) {
                MessageSender.sendClear();
                turnCooldown = 360;
            }
            if (turnCooldown > 0) {
                turnCooldown--;
            }
        }
    }

    private void tickPrimaryCooldown(int elapsedMs) {
        // Count the cooldown down by elapsed time, then resend when the sync is overdue
        if (NetworkConstants.reconnecting) {
            if (primaryCooldown > 0) {
                primaryCooldown -= elapsedMs;
            } else if (GameState.saveData != null
                    && GameState.saveData.pendingCount < GameState.saveData.maxPending
                    && GameState.saveData.lastSyncTime >= 0) {
                if (GameState.saveData.lastSyncTime + 500 < GameState.nowMillis) {
                    PacketSender.sendGroupPairRefresh();
                    primaryCooldown = 2000;
                }
            }
        }
    }

    private void tickSecondaryCooldown(int elapsedMs) {
        if (!NetworkConstants.reconnecting) return;
        if (secondaryCooldown > 0) {
            secondaryCooldown -= elapsedMs;
        } else if (GameState.saveData != null
                && GameState.saveData.retryCount < 5
                && GameState.saveData.lastRetryTime >= 0) {
            if (GameState.saveData.lastRetryTime + 500 < GameState.nowMillis) {
                PacketSender.sendRefresh();
                secondaryCooldown = 2000;
            }
        }
    }

    private void advanceClock(int elapsedMs) {
        GameState.nowMillis += elapsedMs;
        if (pendingActionTime >= 0 && pendingActionTime < GameState.nowMillis) {
            pendingActionTime = -1L;
            MessageSender.sendChatIfNotEmpty();
        }
    }

    // Stops the game after three consecutive seconds with 100 or more ticks each
    private void trackRequests(int elapsedMs) {
        msAccumulator += elapsedMs;
        hitCounts[0]++;
        if (msAccumulator >= 1000) {
            msAccumulator -= 1000;
            if (hitCounts[0] >= 100) {
                hitCounts[1]++;
            } else {
                hitCounts[1] = 0;
            }
            hitCounts[0] = 0;
        }
        if (hitCounts[1] >= 3) {
            GameState.requestScene(1200);
            Screen.stageEnded = true;
            BattleInfo.paused = true;
            gameState.warView.needsRefresh = true;
            gameState.mainMenu.refreshRequested = true;
            gameState.battleView.dirty = true;
            BattleStage.paused = true;
        }
    }

    private void checkUnitPosition() {
        if (NetworkConstants.reconnecting && !alertA) {
            boolean needsFix = (GameState.saveData.gridCells[0][0] >= 17
                    || GameState.saveData.gridCells[0][1] >= 17)
                    && GameState.saveData.lastPlacementTime + 1000 < GameState.nowMillis;
            if (needsFix && positionCooldown <= 0) {
                PacketSender.sendUnitMove(0, 0);
                positionCooldown = 600;
            }
            if (positionCooldown > 0) {
                positionCooldown--;
            }
        }
    }

    private void tickBanTimer(int elapsedMs) {
        if (NetworkConstants.reconnecting && timerEnabled) {
            MessageSender.retryDelay -= elapsedMs;
            if (MessageSender.retryDelay <= 0) {
                MessageSender.sendUpdate();
                MessageSender.retryDelay = 300000;
            }
            if (GameState.gameState == 20) {
                checkUnitPosition();
            }
        }
    }

    private void checkPendingTask() {
        if (!NetworkConstants.reconnecting) return;
        if (GameState.scheduledTaskTime != 0L
                && GameState.scheduledTaskTime < GameState.nowMillis) {
            PendingItem.removeExpired();
        }
    }

    /**
     * Clears the slot entries once the reset deadline has passed.
     */
    private void checkResetTimer() {
        if (!NetworkConstants.reconnecting) return;
        if (resetDeadline != 0L) {
            if (resetCooldown > 0) {
                resetCooldown--;
                return;
            }
            if (resetDeadline < GameState.nowMillis) {
                int idx = 0;
                while (idx < GameState.slotEntries.length) {
                    GameState.slotEntries[idx].level = 0;
                    GameState.slotEntries[idx].count = 0;
                    idx++;
                }
                resetCooldown = 10000;
                MessageSender.sendId(1);
            }
        }
    }
}
