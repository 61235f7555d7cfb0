package com.obreto.ms.kr.battle;

import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.ui.WorldMapScreen;
import com.obreto.ms.start.Device;

import java.util.function.BooleanSupplier;

import stubs.server.GameData;
import stubs.server.Placeholders;

/** The game started through the device up to its menus, and a stage battle entered from the world map. */
public abstract class BattleDevice extends Device {

    /**
     * Starts the game with the data files and art that the CDN hands out, loads the tables as the
     * title does and enters the menus (game state 20).
     */
    protected void toMenus() {
        start(MainActivity.class);
        try {
            Placeholders.writeCdn(activity.getFilesDir());
            GameData.writeCdn(activity.getFilesDir());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        view.initGameObjects();
        // The platform's member logs in: the server hands out the account and its save data.
        GameView.saveData.memberId = "battles";
        NetworkFacade.sendNotice(GameView.saveData.memberId);
        assertTrue(until(() -> GameView.saveData.name != null));
        GameView.gameState = 20;
        // The lobby (a menu scene that an earlier test left open stays in the static).
        MessageDialog.currentScene = 0;
        frames(2);
    }

    /** Frames at their real pace until done holds (a server's answer), at most 30 s; whether it holds. */
    protected boolean until(BooleanSupplier done) {
        return until(done, 30);
    }

    /** Whether the server answered a request matching regex since entry from of its log. */
    protected static boolean logged(java.util.List<String> log, int from, String regex) {
        synchronized (log) {
            return log.subList(from, log.size()).stream().anyMatch(l -> l.matches(regex));
        }
    }

    /** At most n frames (the battle's own time, however fast they run) until done holds; whether it holds. */
    protected boolean play(BooleanSupplier done, int n) {
        for (int i = 0; i < n && !done.getAsBoolean(); i++) {
            frames(1);
        }
        return done.getAsBoolean();
    }

    /** From the world map, the stage's start is asked of the server, whose answer starts it. */
    protected Screen playStage(int stage) {
        toMenus();
        return startStage(stage);
    }

    /** The stage's start from the world map of a game already at its menus. */
    protected Screen startStage(int stage) {
        WorldMapScreen map = GameView.uiManager.worldMap;
        map.pageIndex = stage / 10;
        map.selectedStage = stage % 10;
        // Room for a reward hero (a new account has no places; the expansion, type 123, buys them).
        GameView.saveData.capacity = 50;
        // A player past the tutorial, whose first stage would be the tutorial's.
        GameView.saveData.tutorialStep = 40;
        map.onInputAction(10);
        assertTrue(report(), until(() -> GameView.gameState == 30));
        return view.battleScene;
    }
}
