package com.obreto.ms.kr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.network.NetworkState;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.network.PacketDispatcher;

import org.junit.Test;

/**
 * Menu jobs through what the player sees after the server's answer (drawn texts, the top bar, the
 * popups) and the requests sent.
 */
public class MenuJoinsTest extends MenuDevice {
    /** A new account in the menus with the stand-in's setting (gold, veterans, ...) for its creation. */
    private MessageDialog menus(int stagesCleared, String setting, String value) throws Exception {
        System.setProperty("com.obreto.ms.server." + setting, value);
        try {
            return menus(stagesCleared);
        } finally {
            System.clearProperty("com.obreto.ms.server." + setting);
        }
    }

    private void open(MessageDialog ui, int scene) {
        ui.buttons.nextState = scene;
        frames(PRESS_FRAMES);
        closeStories();
        assertEquals(scene, MessageDialog.currentScene);
    }

    /** Founds a guild with the name typed into the create view; returns once its page shows. */
    private void foundGuild(MessageDialog ui, String name) {
        open(ui, 9);
        press(ui, 185);
        int before = server.log.size();
        type(name + accounts);
        assertTrue(answered(60000, before));
        assertTrue(showsSoon(name + accounts, "Menu" + accounts));
    }

    /** The hero page button (page 3 to 19) over the list, as the list draws it for the selected hero. */
    private void pageButton(int x, int y) {
        tap(x + 32, y + 32);
        frames(PRESS_FRAMES);
    }

    @Test
    public void aRuneKindsEntryShowsItsHerosRuneEffect() throws Exception {
        MessageDialog ui = menus(30);
        open(ui, 8);
        // the second kind (stage 17 cleared) lists its six places' heroes, the first selected
        press(ui, 135);
        String hero = GameView.heroInfos[ui.playerData.units.get(0).unitType % 1000][ui.playerData.units.get(0).unitType / 1000].name;
        assertTrue(drawnTexts().toString(), showsSoon(hero + "$01\uc758 \ub8ec\ud6a8\uacfc"));
    }

    @Test
    public void theFusionButtonOpensWhereItIsDrawnOnTheTabInUseAndItsBackReturnsToThatTab() throws Exception {
        MessageDialog ui = menus(30);
        open(ui, 8);
        RuneSynthesisView runes = ui.itemScreen;
        // the third shape's tab (140)
        tap(849 + 2 * 60 + 10, 554 + 10);
        frames(PRESS_FRAMES);
        assertEquals(2, runes.currentTab);
        // the fusion button (147) near its upper left, where the page draws it
        tap(638 + 5, 384 + 5);
        frames(PRESS_FRAMES);
        assertEquals(1, runes.viewMode);
        assertTrue(drawnTexts().toString(), showsSoon("같은 등급의룬만 넣을 수 있습니다."));
        assertEquals(2, runes.currentTab);
        // its back (161): equip mode on the same tab
        tap(35, 543);
        frames(PRESS_FRAMES);
        assertEquals(0, runes.viewMode);
        assertEquals(2, runes.currentTab);
    }

    @Test
    public void theAwakenPageOpenedFirstTakesFiveMaterialsAndSendsTheCombine() throws Exception {
        System.setProperty("com.obreto.ms.server.veterans", "5");
        MessageDialog ui = menus(30, "gold", "2000000");
        System.clearProperty("com.obreto.ms.server.veterans");
        ui.playerData.capacity = 20;
        open(ui, 2);
        press(ui, 10000 + 4);
        pageButton(529, 94);
        assertEquals(18, MessageDialog.currentScene);
        // the hero is the first material; four of the five veterans join it, the fifth is refused
        for (int i = 5; i < 10; i++) {
            press(ui, 10000 + i);
        }
        assertEquals(5, ui.inventoryScreen.selectedCount);
        int before = server.log.size();
        press(ui, 200001);
        assertTrue(answered(151, before));
    }

    @Test
    public void transcendingWithoutMaterialComparesTheRequiredLevelWithTheType39Amount() throws Exception {
        MessageDialog ui = menus(30, "gold", "2000000");
        ui.playerData.capacity = 20;
        open(ui, 2);
        press(ui, 10000 + 4);
        pageButton(467, 210);
        assertEquals(5, MessageDialog.currentScene);
        int required = ui.inventoryScreen.requiredLevel;
        assertTrue(drawnTexts().toString(), showsSoon(String.valueOf(required)));
        // none of it yet: the level limit's popup
        press(ui, 353);
        assertEquals(23, ui.prompt.mode);
        ui.prompt.setMode(-1);
        // an answer hands that many of type 39 (the stat bar's third item)
        PacketDispatcher.setStatValue(39, required);
        int before = server.log.size();
        press(ui, 353);
        String request = answer(55, before);
        assertTrue(String.valueOf(request), request != null);
    }

    @Test
    public void theUpgradesRifleRowPaysItsGemsAsTheAnswerCounts() throws Exception {
        MessageDialog ui = menus(0);
        BattleSettings data = ui.playerData;
        data.tier[data.heroIndex] = 10;
        open(ui, 1);
        int before = server.log.size();
        press(ui, 55);
        assertEquals(3, MessageDialog.game.hud.popupId);
        press(ui, MenuPanel.CONFIRM);
        assertTrue(answered(46, before));
        // the first rifle's 100 gems of the login's 3,000
        assertTrue(until(() -> data.gems == 2900, 10));
        assertTrue(drawnTexts().toString(), showsSoon("2,900"));
    }

    @Test
    public void theTopBarsSecondCounterShowsTheTowerPoints() throws Exception {
        menus(0);
        // the ping state's tower points, a new account's 10,000
        assertTrue(until(() -> GameView.saveData.encodeKey == 10000, 10));
        assertTrue(drawnTexts().toString(), showsSoon("10,000"));
    }

    @Test
    public void foundingAGuildWithoutItsGoldShowsTheGoldPopupAndSendsNothing() throws Exception {
        MessageDialog ui = menus(30);
        open(ui, 9);
        press(ui, 185);
        int before = server.log.size();
        type("Poor" + accounts);
        frames(5);
        assertEquals(4, ui.prompt.mode);
        seconds(1);
        assertFalse(answered(60000, before));
    }

    @Test
    public void joiningAGuildPushesThePlayersIdNameAndToken() throws Exception {
        // the join asks for 20 cleared stages, which the login hands
        MessageDialog ui = menus(30, "cleared", "30");
        open(ui, 9);
        assertTrue(showsSoon("G2"));
        int before = server.log.size();
        // G2's row (20000), then its join button (189)
        tap(724, 209);
        frames(PRESS_FRAMES);
        assertTrue(showsSoon("G2 $16Lv."));
        tap(734, 238);
        frames(PRESS_FRAMES);
        assertTrue(answered(60030, before));
        assertTrue(drawnTexts().toString(), showsSoon("2/30"));
        frames(30);
        // the push to the founder names the player; the player's own copy adds nobody
        String push = answer(50000, before);
        assertTrue(String.valueOf(push), push != null && push.contains(GameView.saveData.playerId + "&Menu" + accounts)
                && push.contains("token-menus" + accounts));
        assertEquals(2, GameView.loginState.members.size());
        assertTrue(drawnTexts().toString(), showsSoon("2/30"));
        // the requests that follow the join (210 last) are answered within the test
        assertTrue(answered(210, before));
    }

    @Test
    public void aMembersStatusPushSetsTheNumberItsRowShows() throws Exception {
        foundGuild(menus(30, "gold", "50000"), "Rows");
        synchronized (GuildChat.queueLock) {
            GuildChat.pendingQueue.add("{\"code\":1100,\"guildIdx\":" + GameView.loginState.guildId + ",\"userIdx\":"
                    + GameView.saveData.playerId + ",\"nickName\":\"x\",\"grade\":0,\"message\":\"4321:0:0\",\"sendTime\":0}");
        }
        assertTrue(drawnTexts().toString(), showsSoon("4321"));
    }

    @Test
    public void theGuildWarsCountdownCountsToItsPhasesEnd() throws Exception {
        MessageDialog ui = menus(30, "gold", "50000");
        foundGuild(ui, "War");
        press(ui, 551);
        press(ui, 193);
        assertTrue(until(() -> NetworkWatchdog.lastSeenTime > GameView.nowMillis, 10));
        // before the war (phase 0): the time left to the ping's next midnight
        String left = MathUtil.formatDuration(NetworkWatchdog.lastSeenTime - GameView.nowMillis);
        String hours = left.substring(0, left.indexOf(':'));
        assertTrue(left, Integer.parseInt(hours) < 24);
        assertTrue(drawnTexts().toString(), showsSoon("\ub300\uae30", hours + ":"));
    }

    @Test
    public void theLobbysHotTimeCountsDownToTheTimeTheServersTimeAnswerHands() throws Exception {
        menus(0);
        // the watchdog asks the server's time (32), and again at the time the answer hands
        assertTrue(answered(32, 0));
        // the lobby's messages take turns
        assertTrue(drawnTexts() + " for " + server.log, until(() -> drawnTexts().stream().anyMatch(this::countsDownToAnAnswer), 20));
    }

    /**
     * Whether the text is the lobby's hot time, in the state a server's time answer (32) hands
     * (running, 1, or not) and counting down on the game's clock to the time it hands (its end, or
     * else the next one's start).
     */
    private boolean countsDownToAnAnswer(String text) {
        for (String line : new java.util.ArrayList<>(server.log)) {
            if (!line.startsWith("type 32 ")) {
                continue;
            }
            com.google.gson.JsonObject time = com.google.gson.JsonParser.parseString(line.substring(line.indexOf("-> ") + 3))
                    .getAsJsonObject().getAsJsonObject("NR_PingProcess.26");
            String label = time.get("NR_PingProcess.30").getAsInt() == 0 ? "\ub2e4\uc74c \ud56b\ud0c0\uc784\uae4c\uc9c0 $35"
                    : "\ud56b\ud0c0\uc784 \uc885\ub8cc\uae4c\uc9c0 $35";
            if (text.startsWith(label) && text.indexOf("$01") > 0) {
                String[] hms = text.substring(label.length(), text.indexOf("$01")).split(":");
                long seconds = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
                long left = MathUtil.parseTime(time.get("NR_PingProcess.31").getAsString()) - GameView.nowMillis;
                if (Math.abs(left / 1000 - seconds) < 15) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theArenasReSearchAndItsAutomaticSearchShowANewRival() throws Exception {
        // past stage 17 the login searches the arena (type 90): its rival, then the fights left and
        // the window to fight it in (10001)
        MessageDialog ui = menus(30, "cleared", "30");
        assertTrue(answered(90, 0));
        assertTrue(answered(10001, 0));
        // the lobby's arena button: the rival and, in the top bar, the fights left
        press(ui, 32);
        assertEquals(10, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), showsSoon("\ud22c\uae30\uc7a5 \ud648", "R1", "5/5"));
        assertFalse(drawnTexts().toString(), drawnTexts().toString().contains("\uc0ac\uc6a9 \ubd88\uac00"));
        int before = server.log.size();
        int gems = GameView.saveData.gems;
        press(ui, 211);
        String search = answer(90, before);
        assertTrue(String.valueOf(search), search != null && search.contains("MakeQueue.485=1"));
        // the top bar pays the 50 gems the button shows
        assertTrue(drawnTexts().toString(), showsSoon("R2", MathUtil.formatNumber(gems - 50)));
        // the window (half an hour) over, the game searches by itself
        before = server.log.size();
        clock(1801);
        search = answer(90, before);
        assertTrue(String.valueOf(search), search != null && search.contains("MakeQueue.487=0"));
        assertTrue(drawnTexts().toString(), showsSoon("R3"));
    }

    @Test
    public void theFriendsTabCountsTheCookiesSentToday() throws Exception {
        MessageDialog ui = menus(30);
        NetworkState.pingEnabled = true;
        int before = server.log.size();
        press(ui, 370);
        assertTrue(answered(20, before));
        // the rows name each friend's captain: F2 plays the second
        assertTrue(drawnTexts().toString(), showsSoon("보낸 쿠키: 0/30", "F1", "F2", GameConfig2.NAME_PAIRS[0][1] + " Lv.8"));
        // a cookie to each friend's row: the answer (26) counts the cookies sent today
        press(ui, 33000);
        assertTrue(drawnTexts().toString(), showsSoon("보낸 쿠키: 1/30", "오늘 모은 쿠키: 1/60"));
        press(ui, 33001);
        assertTrue(drawnTexts().toString(), showsSoon("보낸 쿠키: 2/30", "오늘 모은 쿠키: 2/60"));
        // the first row's cookie again: the game's message, and nothing more is counted
        press(ui, 33000);
        assertTrue(drawnTexts().toString(), showsSoon("님에게 쿠키를 보낼수 없습니다.", "보낸 쿠키: 2/30"));
    }
}
