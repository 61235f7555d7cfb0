package com.obreto.ms.kr.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.GameView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The title's login and network jobs: the login key, the guild that the login names to its chain after a restart, and the
 * download's network error dialog and its RETRY.
 */
public class LoginChainTest extends NetworkDevice {
    private static long shownDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()).count();
    }

    @Test
    public void theLoginSendsThePushTokenAsItsKey() throws Exception {
        login("k1");
        String login = null;
        synchronized (server.log) {
            for (String line : server.log) {
                if (line.startsWith("type 10 ") && line.contains("MakeQueue.10=k1")) {
                    login = line;
                }
            }
        }
        assertTrue(String.valueOf(login), login != null && login.contains("MakeQueue.11=token-k1"));
    }

    @Test
    public void afterARestartTheLoginChainAsksForTheGuildThatTheLoginNames() throws Exception {
        System.setProperty("com.obreto.ms.server.cleared", "17");
        System.setProperty("com.obreto.ms.server.gold", "50000");
        try {
            login("k2");
        } finally {
            System.clearProperty("com.obreto.ms.server.cleared");
            System.clearProperty("com.obreto.ms.server.gold");
        }
        NetworkFacade.sendTextIndex("Guild2", 1);
        assertTrue(until(() -> GameView.loginState.guildId > 0, 30));
        // the requests that follow the founding (210 last) are answered before the game closes
        assertTrue(until(() -> answered("210"), 30));
        long guild = GameView.loginState.guildId;
        // the player closes the game and opens it again
        closeActivities();
        login("k2");
        assertTrue(until(() -> LoginResponseHandler.instanceCount == 8, 30));
        assertEquals(guild, GameView.loginState.guildId);
        List<String> types = types();
        int at = types.lastIndexOf("10");
        for (String type : Arrays.asList("[60020,80007,80008,80009]", "603", "210")) {
            int next = types.subList(at, types.size()).indexOf(type);
            assertTrue(type + " in " + types, next >= 0);
            at += next;
        }
    }

    @Test
    public void retryAfterTheDownloadFoundNoServerDownloadsAgain() throws Exception {
        title();
        GameView.saveData.memberId = "k4";
        GameView.registrationId = "token-k4";
        frames(2);
        title.progress = 2;
        title.onButtonClick(272);
        // the login key answered, the title's download step begins: the link goes down before its
        // manifest is asked for
        for (int i = 0; i < 3000 && state() != 2; i++) {
            frames(1);
            Thread.sleep(2);
        }
        network(false);
        try {
            assertTrue(until(() -> shownDialogs() > 0, 30));
            seconds(1);
            assertEquals(1, shownDialogs());
        } finally {
            network(true);
        }
        click(GameView.language == 0 ? "\uc7ac\uc2dc\ub3c4" : "RETRY");
        assertTrue(until(() -> view.networkHelper == null, 30));
        // the login that follows runs its chain to the end within the test
        assertTrue(until(() -> title.progress >= 4, 30));
    }
}
