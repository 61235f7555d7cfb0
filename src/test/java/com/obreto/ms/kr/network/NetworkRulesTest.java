/*
 * Checks the rules that requests and answers follow: unknown answer types, a result other than
 * one, a missing answer, the checksum seed, maintenance and a server that never replies. Some
 * tests drive a NetClient of their own through setResult and onSendTimeout, and some run a login
 * and then read the server's log.
 */
package com.obreto.ms.kr.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.battle.GameView;

import org.junit.Test;

/** The rules that the requests and their answers follow. */
public class NetworkRulesTest extends NetworkDevice {

    @Test
    public void anAnswerOfAnUnknownTypeIsDroppedAndTheQueueGoesOn() throws Exception {
        title();
        ConfigSnapshot unknown = new ConfigSnapshot();
        unknown.type = 9999;
        // An answer type with no handler is dispatched as -1.
        assertEquals(-1, view.network.channel.dispatch(unknown, "{}"));
        NetClient queue = new NetClient();
        queue.setBufferSize(2);
        queue.send(unknown, true, false);
        queue.send(new ConfigSnapshot(), true, false);
        // Result -1 ends the first request, so the second one, still queued, leaves requestCount
        // at 1.
        NetClient.setResult(queue, -1);
        assertEquals(1, queue.requestCount);
    }

    @Test
    public void aResultOtherThanOneLeavesTheNicknameUnregistered() throws Exception {
        login("r2a");
        nickname("Taken2");
        login("r2b");
        // A second account asks for the same nickname; the server answers -20, and the title stays
        // on state 8 without registering it.
        nickname("Taken2");
        assertTrue(server.log.toString().contains("\"NR_LoginProcess.296\":-20"));
        assertFalse(GameView.nicknameRegistered);
        assertEquals(8, state());
    }

    @Test
    public void noAnswerIsRetriedThenHeldForTheErrorDialogAndSentAgainOnRetry() throws Exception {
        title();
        NetClient queue = new NetClient();
        queue.setBufferSize(2);
        queue.send(new ConfigSnapshot(), true, false);
        // NO_ANSWER keeps the request queued and counts one send attempt; the timeout then takes
        // it off until the dialog's reconnect.
        NetClient.setResult(queue, NetClient.NO_ANSWER);
        assertEquals(1, queue.requestCount);
        assertEquals(1, queue.sendAttempts);
        NetworkRequests.onSendTimeout(queue);
        assertEquals(0, queue.requestCount);
        idle();
        assertNotNull(topDialog());
        // Reconnecting the game's own client puts the held request back into this queue.
        GameView.netClient.reconnect();
        assertEquals(1, queue.requestCount);
    }

    @Test
    public void aChecksumUnderAnotherSeedIsRefused() throws Exception {
        login("r4");
        NetworkFacade.sendReward(5);
        assertTrue(until(() -> answered("233"), 30));
        assertFalse(server.log.toString().contains("checksum mismatch"));
        // Requests are now signed under a seed the server does not share, so the next reward's
        // checksum fails on the server.
        NativeUtils.SetNetEncodeSeed("not-the-servers");
        NetworkFacade.sendReward(5);
        assertTrue(until(() -> server.log.toString().contains("checksum mismatch: type 233"), 30));
    }

    @Test
    public void maintenanceAnswersMinusFourWithTheServerCheckDialog() throws Exception {
        title();
        // 3600000 ms is one hour, which the server message shows as 1:00:00.
        server.maintenanceMs = 3600000L;
        try {
            NetworkFacade.sendMessage("r5");
            assertTrue(until(() -> topDialog() != null, 30));
            assertTrue(GameView.serverMessage.endsWith("1:00:00"));
        } finally {
            server.maintenanceMs = 0;
        }
    }

    /**
     * A server that takes the request and never answers: the read gives up at the request's
     * timeout, the request is tried again, then held for the network error dialog.
     */
    @Test
    public void anAnswerThatNeverComesEndsInTheErrorDialog() throws Exception {
        title();
        // Port 0 gives a free loopback port; the socket takes the connection but never answers, so
        // the read times out, is retried, and then ends in the error dialog within the 45 s wait.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())) {
            networkThrough(silent.getLocalSocketAddress());
            NetworkFacade.sendMessage("r6");
            assertTrue(until(() -> topDialog() != null, 45));
            assertTrue(visibleTexts(topDialog().getWindow().getDecorView()).contains("\uc7ac\uc2dc\ub3c4"));
        } finally {
            // Restores the normal route whatever the outcome.
            network(true);
        }
    }
}
