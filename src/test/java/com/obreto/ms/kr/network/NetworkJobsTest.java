/*
 * Drives the game from its title screen against a GameServer run in the same process, and judges
 * each network job by the request types the server logs and by what the game holds afterwards.
 * Each test first calls title() or login(), which starts the activity and sets the watchdog's
 * statics; some then go on through nickname(). Settings changed on the server or in system
 * properties are put back in a finally block or right after the login that reads them, so that
 * later tests do not see them. Waits go through until() with a limit in seconds, so a job that
 * never finishes fails its assertTrue instead of hanging.
 */
package com.obreto.ms.kr.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obreto.ms.battle.GameView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.LongSupplier;

import stubs.server.GameServer;

/** The network, from the title screen against the stand-in game server. */
public class NetworkJobsTest extends NetworkDevice {

    @Test
    public void versionBelowTheServersMinimumShowsTheForcedUpdateNotice() throws Exception {
        title();
        // A minimum above the version the game sends, so the version check's answer forces the
        // update; the finally restores 193.
        server.minVersion = 200;
        try {
            NetworkFacade.sendMessage("m1");
            // hqKeyFound marks the version check's answer; the two frames after it let the title
            // apply GameView.minVersion and open the notice.
            assertTrue(until(() -> title.hqKeyFound, 30));
            frames(2);
            assertEquals(200, GameView.minVersion);
            assertNotNull(topDialog());
        } finally {
            server.minVersion = 193;
        }
    }

    @Test
    public void termsChoiceThenLoginThroughThePlatform() throws Exception {
        title();
        assertTrue(until(() -> state() == 4, 30));
        // Button 271 stores the terms choice as 2 in statValues[11]; 272 then moves the title from
        // state 4 to 5.
        title.onButtonClick(271);
        assertEquals(2, GameView.saveData.statValues[11]);
        title.onButtonClick(272);
        assertEquals(5, state());
        // Progress 1 with button 230 takes the platform's login path rather than a finished login.
        title.progress = 1;
        title.onButtonClick(230);
        // the push-token step (6), which sets progress 3 as it sends the login key and moves on
        assertTrue(until(() -> state() == 6 || title.progress >= 3, 30));
        // the login key's answer comes in this test, not in the log of the next one
        assertTrue(until(() -> GameView.netClient.requestCount == 0, 30));
    }

    @Test
    public void theLoginKeyGoesOutOnceThePushTokenHasCome() throws Exception {
        title();
        GameView.saveData.memberId = "m3";
        // With an empty token the login key is held back: after thirty frames type 0 is still
        // unanswered, and setting the token lets it out with the member id as MakeQueue.4.
        GameView.registrationId = "";
        title.progress = 2;
        title.onButtonClick(272);
        frames(30);
        assertFalse(answered("0"));
        GameView.registrationId = "token-m3";
        assertTrue(until(() -> answered("0"), 30));
        assertTrue(server.log.toString().contains("MakeQueue.4=m3"));
    }

    @Test
    public void assetsDownloadWithTheirPercentThenTheMasterDataLoads() throws Exception {
        login("m4");
        assertTrue(answered("1"));
        assertTrue(answered("10"));
        // networkHelper is null once the download is done; the checks below match the master data
        // the server hands: 5 heroes, 3 map entries, and 10 pet values read as 2 pets of 5 fields
        // each.
        assertEquals(null, view.networkHelper);
        assertEquals(5, GameView.heroCount);
        assertEquals(3, GameView.mapEntryCount);
        assertEquals(2, GameView.pets.length / 5);
        assertEquals(15, GameView.textSlotsA[0].limit);
    }

    @Test
    public void theAccountLoginChainRunsMailArenaGuildRaidFacilityWar() throws Exception {
        // a player past stage 17, for whom the arena is open: its info comes first
        System.setProperty("com.obreto.ms.server.cleared", "17");
        // Gold for the guild founding below; both properties are cleared once the login has read
        // the account.
        System.setProperty("com.obreto.ms.server.gold", "50000");
        login("m5");
        System.clearProperty("com.obreto.ms.server.cleared");
        System.clearProperty("com.obreto.ms.server.gold");
        NetworkFacade.sendTextIndex("Guild5", 1);
        assertTrue(until(() -> GameView.loginState.guildId > 0, 30));
        // Zeroed so that the 8 handlers counted belong only to the chain that sendNotice starts.
        LoginResponseHandler.instanceCount = 0;
        NetworkFacade.sendNotice(GameView.saveData.memberId);
        assertTrue(until(() -> LoginResponseHandler.instanceCount == 8, 30));
        List<String> types = types();
        // Checks the types as an ordered subsequence after the last login (type 10): each search
        // starts where the previous type was found; e.g. at=k, "83" found 1 further gives at=k+1,
        // and "95" found 2 further gives at=k+3.
        int at = types.lastIndexOf("10");
        for (String type : Arrays.asList("83", "95", "[60020,80007,80008,80009]", "603", "80000", "210")) {
            int next = types.subList(at, types.size()).indexOf(type);
            assertTrue(type + " in " + types, next >= 0);
            at += next;
        }
    }

    @Test
    public void captainAvatarAndNicknameWithTheGamesMessages() throws Exception {
        login("m6");
        assertTrue(until(() -> state() == 8, 30));
        title.onButtonClick(233);
        title.onButtonClick(231);
        title.onButtonClick(234);
        // the nickname typed empty: the title's message, nothing sent
        type("");
        frames(5);
        assertFalse(answered("15"));
        assertTrue(drawnTexts().toString(), drawnTexts().contains("\ub2c9\ub124\uc784\uc744 \uc785\ub825\ud558\uc138\uc694."));
        // A one-letter name does go out as type 15, but the title stays on state 8 after the
        // answer.
        GameView.editTextValues[0] = "x";
        GameView.textInputState = 2;
        assertTrue(until(() -> answered("15"), 30));
        frames(5);
        assertEquals(8, state());
        title.onButtonClick(234);
        type("Nick6");
        assertTrue(until(() -> state() == 9 || state() == 10, 30));
        assertEquals("Nick6", server.nicknameOf("m6"));
        assertEquals(1, GameView.saveData.heroIndex);
    }

    @Test
    public void loadingThenTapToStartOpensTheMainMenu() throws Exception {
        login("m7");
        nickname("Nick7");
        assertTrue(until(() -> state() == 10, 30));
        // Once loading has reached state 10, a tap leaves the title for gameState 20.
        tap(600, 360);
        frames(2);
        assertEquals(20, GameView.gameState);
    }

    @Test
    public void periodicSyncKeepAliveAndTheSpeedHackWatchdog() throws Exception {
        login("m8");
        nickname("Nick8");
        // Set by the time the nickname is registered; the periodic sync (type 30) follows.
        assertTrue(NetworkConstants.reconnecting);
        assertTrue(until(() -> answered("30"), 30));
        // the ping state (type 31) is applied up to its last field, the war's next change
        NetworkWatchdog.lastSeenTime = 0;
        MessageSender.sendId(0);
        assertTrue(until(() -> NetworkWatchdog.lastSeenTime > 0, 30));
        assertEquals(null, topDialog());
        // ticks far faster than frames, three seconds in a row, end in the game error dialog
        long end = System.currentTimeMillis() + 30000;
        try {
            while (topDialog() == null && System.currentTimeMillis() < end) {
                view.networkTimer.tick();
                Thread.sleep(2);
                idle();
            }
            assertNotNull(topDialog());
        } finally {
            // Static flags cleared whatever the outcome, so the next test starts unpaused and with
            // no stage ended.
            com.obreto.ms.battle.BattleStage.paused = false;
            com.obreto.ms.battle.BattleInfo.paused = false;
            com.obreto.ms.battle.Screen.stageEnded = false;
        }
    }

    @Test
    public void theNetworkErrorDialogRetryReconnects() throws Exception {
        // Counts only dialogs still showing, since ShadowDialog keeps every dialog that was ever
        // shown.
        LongSupplier shownDialogs = () -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        title();
        server.down = true;
        try {
            // the version check (type 0) and the session's heartbeat (12), each on its own queue
            NetworkFacade.sendMessage("m9");
            PacketSender.sendHeartbeat();
            assertTrue(until(() -> shownDialogs.getAsLong() > 0, 30));
            // Two failing queues, yet after three more seconds only one dialog is showing.
            seconds(3);
            assertEquals(1, shownDialogs.getAsLong());
        } finally {
            server.down = false;
        }
        // Only requests logged after RETRY count: both the version check and the heartbeat must go
        // out again.
        int from = server.log.size();
        // The button's label follows GameView.language; 0 picks the Korean one.
        click(GameView.language == 0 ? "재시도" : "RETRY");
        assertTrue(until(() -> {
            // The log is read under its own lock, as everywhere else in these tests, while the
            // server appends to it.
            synchronized (server.log) {
                String sent = server.log.subList(from, server.log.size()).toString();
                return sent.contains("MakeQueue.4=m9") && sent.contains("type 12 ");
            }
        }, 30));
    }

    @Test
    public void aClosedAccountIsRestored() throws Exception {
        // The account is closed before the login, whose answer then opens the restore dialog.
        GameServer.start().closeAccount("m10");
        login("m10");
        assertTrue(until(() -> topDialog() != null, 30));
        assertTrue(visibleTexts(topDialog().getWindow().getDecorView()).contains("서버에 탈퇴한 계정이 남아있습니다."));
        click(GameView.language == 0 ? "복구신청" : "Restore Account");
        assertTrue(until(() -> !server.isClosed("m10"), 30));
    }

    @Test
    public void snsLogoutEndsTheSession() throws Exception {
        // logged in through the platform, which the logout ends too
        title();
        GameView.registrationId = "token-m11";
        assertTrue(until(() -> state() == 4, 30));
        // Here 272 comes before progress is set to 1; button 230 then starts the platform login.
        title.onButtonClick(272);
        title.progress = 1;
        title.onButtonClick(230);
        assertTrue(until(() -> title.progress >= 4, 30));
        // Its answer (type 11) ends the session, and the activity finishes.
        NetworkFacade.refreshStatus();
        assertTrue(until(() -> answered("11"), 30));
        assertTrue(until(() -> activity.isFinishing(), 30));
    }

    @Test
    public void renameTakesItsGems() throws Exception {
        login("m12");
        nickname("Nick12");
        assertEquals("Nick12", server.nicknameOf("m12"));
        // the login handed the account's gems; the rename's answer holds those left
        int gems = GameView.saveData.gems;
        GameView.editTextValues[4] = "Renamed12";
        NetworkFacade.sendCodedMessage("Renamed12", 1);
        assertTrue(until(() -> GameView.saveData.gems == gems - 2000, 30));
        assertEquals("Renamed12", GameView.saveData.playerName);
    }
}
