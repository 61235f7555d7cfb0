package com.obreto.ms.kr.network;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.SelectScreen;
import com.obreto.ms.start.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.server.GameServer;

/** The game on its title screen, with the stand-in game server, as the network jobs begin. */
abstract class NetworkDevice extends Device {
    GameServer server;
    SelectScreen title;
    private int logStart;

    /** Starts the game and enters the title screen (gameState 10). */
    void title() throws Exception {
        server = GameServer.start();
        logStart = server.log.size();
        // a new process: the watchdog's timers as the class loader first gives them
        MessageSender.retryDelay = 1000;
        NetworkWatchdog.timerEnabled = false;
        NetworkWatchdog.rebootRequested = false;
        NetworkWatchdog.sessionStartTime = 0;
        start(MainActivity.class);
        GameView.gameState = 10;
        frames(2);
        title = view.config;
    }

    /**
     * The title as far as the account login: the platform has logged member in (progress 2), the
     * push token has come, and the player leaves the terms page (button 272).
     */
    void login(String member) throws Exception {
        title();
        GameView.saveData.memberId = member;
        GameView.registrationId = "token-" + member;
        frames(2);
        title.progress = 2;
        title.onButtonClick(272);
        until(() -> title.progress >= 4, 60);
    }

    /**
     * Captain 0, the shown avatar, then the nickname as the text field submits it; returns once
     * the title has moved on, or the answer has come and left the name unregistered.
     */
    void nickname(String nick) {
        until(() -> state() >= 8, 30);
        title.onButtonClick(232);
        title.onButtonClick(231);
        title.onButtonClick(234);
        GameView.editTextValues[0] = nick;
        GameView.textInputState = 2;
        until(() -> state() >= 9
                || answered("15") && GameView.netClient.requestCount == 0 && !GameView.nicknameRegistered, 30);
    }

    int state() {
        try {
            Field field = SelectScreen.class.getDeclaredField("state");
            field.setAccessible(true);
            return field.getInt(title);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Frames at their real pace until done holds, at most s seconds; whether it holds. */
    /** The request types the server answered, in order. */
    List<String> types() {
        List<String> types = new ArrayList<>();
        synchronized (server.log) {
            for (String line : server.log.subList(logStart, server.log.size())) {
                if (line.startsWith("type ")) {
                    types.add(line.substring(5, line.indexOf(' ', 5)));
                }
            }
        }
        return types;
    }

    boolean answered(String type) {
        return types().contains(type);
    }
}
