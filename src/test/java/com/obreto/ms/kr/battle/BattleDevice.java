package com.obreto.ms.kr.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.ui.MenuDevice;

import java.util.function.BooleanSupplier;

/**
 * A new player through the title and the tutorial to the menus, and a stage battle entered from
 * the world map.
 */
public abstract class BattleDevice extends MenuDevice {

    /** A new player past the tutorial, in the lobby. */
    protected void toMenus() {
        toMenus(0);
    }

    /**
     * A new account of a player who cleared the first stages before (the stand-in's setting
     * com.obreto.ms.server.cleared) logs in through the title and plays the tutorial through, as
     * the start's new-player steps do: its stories confirmed, the tutorial stage's shots held, its
     * clear back to the lobby.
     */
    protected void toMenus(int stagesCleared) {
        System.setProperty("com.obreto.ms.server.cleared", String.valueOf(stagesCleared));
        try {
            menus(-1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            System.clearProperty("com.obreto.ms.server.cleared");
        }
        // the stories "Intro" and "Intro 2" (the tutorial stage), "Stage" and "Move" over it
        frames(60);
        for (int i = 0; i < 3; i++) {
            tap(1178, 555);
            frames(30);
        }
        frames(270);
        tap(1178, 555);
        frames(30);
        // two shots, as far as they are held, two kills: "Attack"; a wait: "Units"
        hold(400, 300, 63);
        frames(20);
        hold(400, 300, 64);
        frames(100);
        tap(1178, 555);
        frames(1230);
        tap(1178, 555);
        // three more shots clear the stage: "Clear", whose confirm is step 10
        for (int held : new int[] { 27, 27, 26 }) {
            hold(400, 300, held);
            frames(10);
        }
        frames(190);
        tap(1178, 555);
        frames(60);
        assertEquals(report(), 10, GameView.saveData.tutorialStep);
        assertTrue(report(), play(() -> GameView.gameState == 20 && MessageDialog.currentScene == 0, 120));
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

    /** A battle's frames are a display's (Device.displayFrames). */
    @Override
    protected void frames(int n) {
        displayFrames(n);
    }

    /** At most n frames (the battle's own time) until done holds; whether it holds. */
    protected boolean play(BooleanSupplier done, int n) {
        for (int i = 0; i < n && !done.getAsBoolean(); i++) {
            frames(1);
        }
        return done.getAsBoolean();
    }

    /** A press of the button with that id, acted on a press later. */
    protected void press(int id) {
        GameView.uiManager.buttons.selectButton(id);
        frames(PRESS_FRAMES);
    }

    /** The stage after the stages that the account cleared, from the world map. */
    protected Screen playStage(int stage) {
        toMenus(stage);
        return startStage(stage);
    }

    /** A place of the lobby's row (its button at x, y), once the row has opened. */
    protected void openPlace(float x, float y) {
        tap(802, 624);
        frames(40);
        tap(x, y);
        seconds(2);
    }

    /**
     * A player with the founding's gold (the stand-in's setting com.obreto.ms.server.gold) past
     * stage 20 founds a guild from the guild tab: its create view (185), the name typed (186,
     * type 60000); the guild's page shows.
     */
    protected void toGuild() {
        System.setProperty("com.obreto.ms.server.gold", "50000");
        try {
            toMenus(20);
        } finally {
            System.clearProperty("com.obreto.ms.server.gold");
        }
        tap(492, 616);
        seconds(2);
        tap(855, 261);
        seconds(1);
        type("Guild" + accounts);
        assertTrue(report(), until(() -> GameView.loginState.guildId > 0 && MessageDialog.currentScene == 9));
        seconds(1);
    }

    /**
     * The guild's raid tab (550), its deck arranged (560: the hero screen's third tab, 503; the
     * list's first hero in the first cell, 504, type 59; back, 520) and the entry (564, type
     * 60100), whose answer asks the raid's start (601).
     */
    protected void enterRaid() {
        tap(670, 114);
        frames(40);
        tap(108, 326);
        frames(30);
        tap(346, 310);
        frames(20);
        int before = server.log.size();
        tap(120, 360);
        assertTrue(report(), answered(59, before));
        tap(35, 472);
        frames(40);
        tap(952, 438);
        assertTrue(report(), until(() -> GameView.gameState == 60));
    }

    /**
     * From the lobby, as the start's steps go: room for a reward hero (the hero tab's expansion,
     * type 123: a new account has no places), then the world map, its package popup closed.
     */
    protected void toWorldMap() {
        assertTrue(report(), expandHeroList());
        assertTrue(report(), until(() -> drawnTexts().contains("아이템이 수신함으로 지급되었습니다~!")));
        // its popup's OK, tapped again while the popup shows, as a player does
        for (int i = 0; i < 5 && drawnTexts().contains("아이템이 수신함으로 지급되었습니다~!"); i++) {
            frames(30);
            tap(544, 480);
            frames(30);
        }
        back();
        frames(30);
        tap(992, 624);
        frames(60);
        tap(157, 600);
        frames(30);
    }

    /** The stage's start (10) from the world map asks the server; the answer starts the stage. */
    protected Screen startStage(int stage) {
        toWorldMap();
        press(100 + stage % 10);
        tap(936, 574);
        assertTrue(report(), until(() -> GameView.gameState == 30));
        return view.battleScene;
    }
}
