package com.obreto.ms.kr.ui;

import static org.junit.Assert.assertEquals;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.SelectScreen;
import com.obreto.ms.start.Device;

import stubs.server.GameServer;

/**
 * The device of the menu tests: a new account logs in on the title with the stand-in game server
 * and taps to start, and the tests read what the server answered.
 */
public abstract class MenuDevice extends Device {
    protected static int accounts;
    protected GameServer server;
    /** The title logs the new player in with Naver (the platform SDK's login), not as a finished login. */
    protected boolean naverLogin;

    /**
     * Logs a new account in through the title (terms, platform login, captain, nickname), taps to
     * start, and gives it the progress of a player past the tutorial with stagesCleared stages
     * cleared (-1 keeps the new account's tutorial).
     */
    protected MessageDialog menus(int stagesCleared) throws Exception {
        server = GameServer.start();
        // The request queues are static: the previous game's last requests are answered before
        // this one starts, so that none of their answers reaches this game's title.
        for (int seen = -1; seen != server.log.size();) {
            seen = server.log.size();
            Thread.sleep(1000);
        }
        // A new process: the login's statics as the class loader first gives them.
        com.obreto.ms.kr.network.LoginResponseHandler.instanceCount = 0;
        com.obreto.ms.kr.network.NetworkConstants.reconnecting = false;
        MessageDialog.inputLocked = false;
        MessageDialog.currentScene = 0;
        start(MainActivity.class);
        GameView.gameState = 10;
        frames(2);
        SelectScreen title = view.config;
        String member = "menus" + ++accounts;
        GameView.saveData.memberId = member;
        GameView.registrationId = "token-" + member;
        frames(2);
        title.progress = 2;
        if (naverLogin) {
            // the title's login prompt, whose Naver button logs in through the platform SDK
            title.progress = 1;
            title.onButtonClick(272);
            title.onButtonClick(230);
        }
        title.onButtonClick(272);
        long end = System.currentTimeMillis() + 30000;
        while (title.progress < 4 && System.currentTimeMillis() < end) {
            seconds(0.05);
        }
        // a returning account (the login's saved nickname) goes on without the captain and nickname
        if (!com.obreto.ms.kr.network.NetworkConstants.reconnecting) {
            title.onButtonClick(232);
            title.onButtonClick(231);
            title.onButtonClick(234);
            GameView.editTextValues[0] = "Menu" + accounts;
            GameView.textInputState = 2;
        }
        while (GameView.gameState != 20 && System.currentTimeMillis() < end) {
            seconds(0.1);
            tap(600, 360);
        }
        assertEquals(drawnTexts().toString(), 20, GameView.gameState);
        if (stagesCleared >= 0) {
            GameView.saveData.tutorialStep = 40;
            for (int i = 0; i < stagesCleared; i++) {
                GameView.saveData.stageStars[0][GameView.saveData.heroIndex][i] = 3;
            }
        }
        frames(2);
        return GameView.uiManager;
    }

    /** Waits (at most 10 s) until the stand-in game server has answered a request of the type; its log line, or null. */
    protected String answer(int type, int from) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (server.log) {
                for (String line : server.log.subList(from, server.log.size())) {
                    if (line.startsWith("type " + type + " ")) {
                        return line;
                    }
                }
            }
            seconds(0.1);
        }
        return null;
    }

    /** Waits (at most 10 s) until the stand-in game server has answered a request of the type. */
    protected boolean answered(int type, int from) {
        return answer(type, from) != null;
    }

    /** Presses a button of the menus as its tap does, once the place's stories are confirmed, and lets it act. */
    protected void press(MessageDialog ui, int id) {
        closeStories();
        ui.buttons.selectButton(id);
        frames(PRESS_FRAMES + 3);
    }

    /**
     * The hero list's expansion as the player buys it: the hero tab, its expansion button (126)
     * and the question's confirm, whose request (type 123) the server answers with the list's new
     * places; whether they come (at most 10 s).
     */
    protected boolean expandHeroList() {
        int capacity = GameView.saveData.capacity;
        closeStories();
        tap(214, 616);
        frames(40);
        tap(1060, 690);
        frames(30);
        tap(640, 463);
        return until(() -> GameView.saveData.capacity != capacity, 10);
    }

    /** Frames at their real pace (at most 10 s) until each text is part of a drawn text. */
    protected boolean showsSoon(String... texts) {
        return until(() -> {
            for (String text : texts) {
                if (drawnTexts().stream().noneMatch(line -> line.contains(text))) {
                    return false;
                }
            }
            return true;
        }, 10);
    }

    protected static void clearMessages() {
        synchronized (MessageDialog.messages) {
            MessageDialog.messages.clear();
            MessageDialog.messageTypes.clear();
            MessageDialog.messageTimers.clear();
        }
    }
}
