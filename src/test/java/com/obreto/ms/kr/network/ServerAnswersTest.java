package com.obreto.ms.kr.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.ui.MenuDevice;
import com.obreto.ms.kr.war.WarTimer;

import org.junit.Test;

/**
 * The menu jobs whose answers the game-server stand-in computes from the account: each through
 * the game's own buttons and requests, reading what the player then has.
 */
public class ServerAnswersTest extends MenuDevice {

    @Test
    public void thePetsTeamSlotAndItsSlotLevelTakeTheirStars() throws Exception {
        MessageDialog ui = menus(150);
        BattleSettings data = ui.playerData;
        // the login handed the account's pet and its stars
        assertEquals(1, data.petLevels[0]);
        assertEquals(100, data.stars);
        press(ui, 700);
        press(ui, 703);
        int before = server.log.size();
        press(ui, 711);
        assertTrue(answered(710, before));
        until(() -> data.equippedPets[0][0] == 0, 5);
        assertEquals(0, data.equippedPets[0][0]);
        // the slot's level costs its stars (BattleConfig.SPEED_VALUES)
        before = server.log.size();
        press(ui, 714);
        assertTrue(answered(712, before));
        until(() -> data.stars == 70, 5);
        assertEquals(70, data.stars);
        assertEquals(1, data.slotLevels[0][0]);
    }

    @Test
    public void cookiesGoToEachFriendAndCountTheirMission() throws Exception {
        MessageDialog ui = menus(30);
        press(ui, 370);
        assertEquals(11, MessageDialog.currentScene);
        int before = server.log.size();
        press(ui, 288);
        assertTrue(answered(26, before));
        // a cookie back for each of the two friends, and the friends' mission (6) counted once
        assertTrue(until(() -> ui.playerData.cookies == 2, 5));
        assertTrue(until(() -> GameView.missions[5].count == 1, 5));
    }

    @Test
    public void theArenasFriendsRankingListsTheFriendsAndThePlayerByTheirPoints() throws Exception {
        MessageDialog ui = menus(150);
        press(ui, 32);
        assertEquals(10, MessageDialog.currentScene);
        int before = server.log.size();
        press(ui, 206);
        String answer = answer(98, before);
        assertNotNull(answer);
        assertTrue(answer, answer.contains("MakeQueue.545=1"));
        // each row's place in the list: F1 (120 points), F2 (40), the player (0)
        assertTrue(drawnTexts().toString(), showsSoon("120", "1위", "2위", "3위"));
        assertTrue(drawnTexts().toString(), drawnTexts().toString().contains("F1"));
        assertFalse(drawnTexts().toString(), drawnTexts().toString().contains("R1"));
    }

    @Test
    public void theIdleCheckAsksThePingStateAgainAndAnHourOnEndsTheSession() throws Exception {
        menus(0);
        // the ping state hands the war phase's end (the war countdown's); till then the watchdog
        // does not ask it again
        assertTrue(until(() -> WarTimer.remaining() > 0, 10));
        int before = server.log.size();
        assertNull(answer(31, before));
        try {
            // the device's clock past the phase's end: the watchdog asks the ping state (type 31)
            clock(WarTimer.remaining() / 1000.0 + 2);
            assertTrue(answered(31, before));
            // and an hour on from the session's start: the connection is too old (700)
            clock(3601);
            frames(5);
            AlertDialog dialog = (AlertDialog) topDialog();
            assertNotNull(dialog);
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("연결이 오래되었습니다"));
        } finally {
            NetworkWatchdog.rebootRequested = false;
            NetworkWatchdog.sessionStartTime = 0;
        }
    }
}
