/*
 * Drives the game clock and a set of timed network checks, with tick meant to run once per frame.
 * Each tick measures the milliseconds since the previous tick through GameView.surfaceCreatedTime,
 * adds them to GameView.nowMillis, and then runs the checks in a fixed order, most of which do
 * nothing unless NetworkConstants.reconnecting is set. A check that sends something sets a
 * cooldown so it does not send again on the following ticks: most cooldowns count ticks, while the
 * primary and secondary cooldowns and the retry delay count milliseconds. State is shared through
 * static fields here and in GameView, and rebootRequested stops all further ticks.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleStage;
import com.obreto.ms.kr.ui.WarView;
import com.obreto.ms.kr.ui.PendingItem;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.GameView;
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
    /**
     * -1 means nothing is scheduled; advanceClock fires it once and resets it.
     */
    public static long pendingActionTime = -1L;
    public static long stallDeadline;
    /**
     * Gates tickBanTimer, and with it checkUnitPosition.
     */
    public static boolean timerEnabled = false;
    public static long pollDeadline;
    public static boolean fallbackTwoActive;
    public static boolean fallbackOneActive;
    public static boolean primaryActive;
    /**
     * Set by checkSessionTimeout; once it is set, tick returns at once, and nothing here clears
     * it.
     */
    public static boolean rebootRequested = false;
    public static long lastEventTime;
    public static long resetDeadline;
    /**
     * Each flag records that its deadline was last seen outside the window; the matching
     * updateAlert method sends once when the deadline comes back inside it.
     */
    public static boolean alertB = false;
    public static boolean alertA = false;
    /**
     * Counted in calls of checkSessionRecovery, and only while a dialog pending time is set.
     */
    static int retryCooldown;
    private int actionCooldown;
    private int restartCooldown;
    /**
     * Milliseconds toward the next full second in trackRequests, keeping the remainder past each
     * 1000.
     */
    private int msAccumulator;
    private int turnCooldown;
    int[] hitCounts;        // [0] = ticks in the current second, [1] = consecutive busy seconds
    public int positionCooldown;
    private int primaryCooldown;
    private int secondaryCooldown;
    /**
     * Tick count shared by all three branches of updateSpeedState, so a send in one branch also
     * holds back the others for 300 ticks.
     */
    private static int stateCooldown;
    private static int notifyCooldown;
    GameView gameState;
    int intervalMs;
    int counter;

    /**
     * 생성자
     */
    public NetworkWatchdog(GameView gameState) {
        this.gameState = gameState;
        counter = 0;
        restartCooldown = 0;
        turnCooldown = 0;
        // Milliseconds, not ticks: both refresh sends wait 3000 ms of elapsed time after
        // construction.
        primaryCooldown = 3000;
        secondaryCooldown = 3000;
        // The value that takes effect: checkIdleRestart waits 180 ticks before its first check.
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
        // abs keeps the step non-negative if the wall clock is set back; every millisecond-based
        // counter below uses this step.
        int elapsed = (int) Math.abs(now - GameView.surfaceCreatedTime);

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

        // Updated mid-tick as the reference for the next tick; the checks after it read nowMillis,
        // which advanceClock has already moved.
        GameView.surfaceCreatedTime = now;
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

        // pendingTime is tested first, so retryCooldown counts down only while a time is set.
        // After a send it waits 300 calls, and each send also needs the game clock to be 1000 ms
        // past pendingTime.
        if (GameView.uiManager.dialogState.pendingTime > 0
                && retryCooldown-- <= 0
                && GameView.uiManager.dialogState.pendingTime + 1000L <= GameView.nowMillis) {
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
        if (GameView.loginState.sessionState < 0) return;

        // The branches are ranked: an overdue poll deadline wins over an overdue stall deadline
        // (with 5000 ms grace), which wins over an overdue reconnect deadline or a raid progress
        // of 0 or less. A branch's flag keeps it from sending twice in a row, and entering one
        // branch clears some of the other branches' flags, so returning to those allows another
        // send once the cooldown ends.
        long maxDeadline = pollDeadline + 1000L;
        if (maxDeadline <= GameView.nowMillis) {
            if (!primaryActive && stateCooldown <= 0) {
                PacketSender.sendIndex(1);
                stateCooldown = 300;
                primaryActive = true;
                fallbackTwoActive = false;
            }

            if (stateCooldown > 0) {
                stateCooldown--;
                // When the guild state reads 2 just before the cooldown ends, the flag is cleared
                // so this branch can send again at 0.
                if (stateCooldown == 1 && GuildScreen.guildState == 2) {
                    primaryActive = false;
                }
            }
        } else if (stallDeadline + 5000L <= GameView.nowMillis) {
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
        } else if (reconnectDeadline + 1000L <= GameView.nowMillis || GameView.loginState.raidProgress <= 0) {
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

        // Post-decrement: the check below runs only once notifyCooldown has gone below zero, so
        // after it is set to 300 the next check comes on the 302nd call.
        int timingGuard = notifyCooldown--;
        if (timingGuard < 0 && lastEventTime > 0L && LoginResponseHandler.instanceCount >= 8) {
            long compareTime = lastEventTime + 1000L;
            if (compareTime < GameView.nowMillis && WarView.selectedSquad != 3) {
                WarView.formationChanged = true;
                notifyCooldown = 300;
            }
        }
    }

    /**
     * Runs only when reconnecting or when pingDeadline is 0 or less. It sends id 1 once when the
     * deadline moves back into the window of more than 3 minutes and less than a week minus a
     * minute (604800000 - 60000 = 604740000 ms) ahead. For example, a deadline 10 minutes ahead
     * gives 600000, inside the window, so a set alertA triggers one send and is cleared, while a
     * deadline already passed sets alertA again.
     */
    public static void updateAlertA() {
        if (NetworkConstants.reconnecting || pingDeadline <= 0) {
            long remaining = pingDeadline - GameView.nowMillis;
            if (remaining > THREE_MINUTES_MS && remaining < 604740000) {
                if (alertA) {
                    MessageSender.sendId(1);
                    if (MessageDialog.game.sendTracker.pendingAction == 100) {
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

    /**
     * Same window and edge as updateAlertA, but for the secondary deadline and sending id 0; it
     * runs when reconnecting or when secondaryDeadline is 0 or less.
     */
    public static void updateAlertB() {
        if (!NetworkConstants.reconnecting && secondaryDeadline > 0) {
            alertB = false;
            return;
        }
        long remaining = secondaryDeadline - GameView.nowMillis;
        if (remaining > THREE_MINUTES_MS && remaining < 604740000) {
            if (alertB) {
                MessageSender.sendId(0);
            }
            alertB = false;
        } else {
            alertB = true;
        }
    }

    /**
     * Zeroing retryDelay makes tickBanTimer send an update on its next enabled tick; the other two
     * restart the per-second tick count and the turn cooldown.
     */
    public void resetCounters() {
        MessageSender.retryDelay = 0;
        msAccumulator = 0;
        turnCooldown = 0;
    }

    /**
     * Sends id 0 when the ping time is more than 1000 ms past, or when the last-seen time is more
     * than 1000 ms past outside battle or 601000 ms past during one, then waits 360 ticks.
     */
    private void checkIdleRestart() {
        if (!NetworkConstants.reconnecting) return;
        if (restartCooldown > 0) {
            restartCooldown--;
            return;
        }
        boolean battleRunning = BattleHelper.isBattleRunning();
        if (lastPingTime + 1000L < GameView.nowMillis ||
                (!battleRunning && lastSeenTime + 1000L < GameView.nowMillis) ||
                (battleRunning && lastSeenTime + 601000L < GameView.nowMillis)) {
            MessageSender.sendId(0);
            restartCooldown = 360;
        }
    }

    // After an hour in game, switches scene and stops the watchdog
    private void checkSessionTimeout() {
        if (!NetworkConstants.reconnecting) return;
        if (GameView.gameState >= 20) {
            // Stamped on the first tick at game state 20 or above and never cleared here, so a
            // later return to state 20 keeps the first start time on the game clock.
            if (sessionStartTime <= 0) {
                sessionStartTime = GameView.nowMillis;
            }
            if (sessionStartTime + ONE_HOUR_MS < GameView.nowMillis) {
                GameView.requestScene(700);
                rebootRequested = true;
            }
        }
    }

    private void checkCooldownAction() {
        if (!NetworkConstants.reconnecting) return;
        if (!GameView.uiManager.hasFeature(24)) return;
        if (GameView.gameState == 20) {
            if (actionCooldown > 0) {
                actionCooldown--;
                return;
            }
            // A lastSaveTime of 0 counts as no save; otherwise the list refresh is sent 3000 ms
            // after it and then held off for 360 ticks.
            if (GameView.saveData.lastSaveTime + 3000 < GameView.nowMillis && GameView.saveData.lastSaveTime != 0) {
                MessageSender.sendRefreshList();
                actionCooldown = 360;
            }
        }
    }

    private void checkTurnTimer() {
        if (!NetworkConstants.reconnecting) return;
        if (GameView.timerActive > 0) {
            // While the timer is active, a passed deadline only switches it off. The clear request
            // goes out on a later tick, once the timer is inactive, and repeats every 360 ticks
            // while the deadline stays in the past.
            if (GameView.timerDeadline - GameView.nowMillis < 0) {
                GameView.timerActive = 0;
            }
        } else {
            if (GameView.timerDeadline < GameView.nowMillis && turnCooldown <= 0) {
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
                // The cooldown can drop below zero by the last tick's overshoot: 30 ms left and a
                // 50 ms tick leave -20, and the send check then runs on the next tick. It sends
                // only while pendingCount is below maxPending and 500 ms have passed since a
                // non-negative lastSyncTime.
                primaryCooldown -= elapsedMs;
            } else if (GameView.saveData != null
                    && GameView.saveData.pendingCount < GameView.saveData.maxPending
                    && GameView.saveData.lastSyncTime >= 0) {
                if (GameView.saveData.lastSyncTime + 500 < GameView.nowMillis) {
                    PacketSender.sendGroupPairRefresh();
                    primaryCooldown = 2000;
                }
            }
        }
    }

    /**
     * Same scheme for the plain refresh: counts down elapsed milliseconds, then sends once
     * retryCount is below 5 and 500 ms have passed since lastRetryTime, and waits another 2000 ms.
     */
    private void tickSecondaryCooldown(int elapsedMs) {
        if (!NetworkConstants.reconnecting) return;
        if (secondaryCooldown > 0) {
            secondaryCooldown -= elapsedMs;
        } else if (GameView.saveData != null
                && GameView.saveData.retryCount < 5
                && GameView.saveData.lastRetryTime >= 0) {
            if (GameView.saveData.lastRetryTime + 500 < GameView.nowMillis) {
                PacketSender.sendRefresh();
                secondaryCooldown = 2000;
            }
        }
    }

    /**
     * Adds each tick's measured step to nowMillis, the clock every deadline check in this class
     * compares against.
     */
    private void advanceClock(int elapsedMs) {
        GameView.nowMillis += elapsedMs;
        // A negative pendingActionTime means nothing is scheduled; the chat send fires once when
        // that time passes.
        if (pendingActionTime >= 0 && pendingActionTime < GameView.nowMillis) {
            pendingActionTime = -1L;
            MessageSender.sendChatIfNotEmpty();
        }
    }

    // Stops the game after three consecutive seconds with 100 or more ticks each
    private void trackRequests(int elapsedMs) {
        // Example: ticks every 5 ms make 200 per second, so after three such seconds in a row
        // hitCounts[1] reaches 3, while any second with fewer than 100 ticks resets it. Once it
        // reaches 3, the stop block runs on every tick until a slower second brings it back to 0.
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
            GameView.requestScene(1200);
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
            // the arena open (a captain past stage 17, as the login chain tests) and its search's
            // window over: the automatic search (type 90)
            boolean needsFix = (GameView.saveData.buffTable[0][0] >= 17
                    || GameView.saveData.buffTable[0][1] >= 17)
                    && GameView.saveData.searchEndTime + 1000 < GameView.nowMillis;
            // Sends the move at most once per 600 calls. The cooldown counts only while
            // reconnecting with alertA clear, and this method runs only from tickBanTimer at game
            // state 20.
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
            // retryDelay counts milliseconds: an update goes out when it reaches 0, and it is
            // reloaded with 300000, five minutes.
            MessageSender.retryDelay -= elapsedMs;
            if (MessageSender.retryDelay <= 0) {
                MessageSender.sendUpdate();
                MessageSender.retryDelay = 300000;
            }
            if (GameView.gameState == 20) {
                checkUnitPosition();
            }
        }
    }

    private void checkPendingTask() {
        if (!NetworkConstants.reconnecting) return;
        // A scheduledTaskTime of 0 means none is set; once it has passed, removeExpired is called
        // on every tick, with no cooldown here.
        if (GameView.scheduledTaskTime != 0L
                && GameView.scheduledTaskTime < GameView.nowMillis) {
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
            // After a reset the cooldown skips the next 10000 ticks; after that the reset repeats
            // while resetDeadline is non-zero and still in the past.
            if (resetDeadline < GameView.nowMillis) {
                int idx = 0;
                while (idx < GameView.slotEntries.length) {
                    GameView.slotEntries[idx].level = 0;
                    GameView.slotEntries[idx].count = 0;
                    idx++;
                }
                resetCooldown = 10000;
                MessageSender.sendId(1);
            }
        }
    }

    /** Frames the arena waits for its next answer; a good result restarts it (PvpPacketHandler). */
    public int timeout;
}
