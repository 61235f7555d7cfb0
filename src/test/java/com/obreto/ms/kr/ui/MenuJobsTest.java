package com.obreto.ms.kr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.start.Device;

import org.junit.Test;

import stubs.server.GameData;
import stubs.server.Placeholders;

/**
 * The menu jobs through the UI manager as the game joins it: the game is started, put at
 * gameState 20 as the title does, and driven by taps on the menu frame's buttons.
 */
public class MenuJobsTest extends Device {
    /** A button press acts ten frames after the tap (MainScreen.processSelectedAction). */
    static final int PRESS_FRAMES = 12;

    private MessageDialog menus() {
        start(MainActivity.class);
        try {
            Placeholders.writeCdn(activity.getFilesDir());
            GameData.writeCdn(activity.getFilesDir());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        view.initGameObjects();
        // An account past the tutorial (the tutorial's skip sets step 40).
        GameView.saveData.tutorialStep = 40;
        GameView.gameState = 20;
        frames(2);
        return GameView.uiManager;
    }

    /** Taps bottom tab n (0 upgrade, 1 heroes, 2 items, 3 guild, 4 gacha) and lets it act. */
    private void tapTab(int n) {
        tap(n * 139 + 43 + 20, 584 + 20);
        frames(PRESS_FRAMES);
    }

    @Test
    public void lobbyOpensOnEnteringTheMenus() {
        menus();
        assertEquals(0, MessageDialog.currentScene);
        assertTrue(report(), MainScreen.menuTexture != null);
    }

    @Test
    public void eachTabOpensItsScene() {
        menus();
        int[] scenes = {1, 2, 8, 9, 7};
        for (int tab = 0; tab < 5; tab++) {
            tapTab(tab);
            frames(2);
            assertEquals(report(), scenes[tab], MessageDialog.currentScene);
        }
    }

    @Test
    public void aLockedLobbySlotShowsItsMessage() {
        MessageDialog ui = menus();
        MessageDialog.messages.clear();
        ui.buttons.selectButton(33);
        frames(PRESS_FRAMES);
        assertEquals(0, MessageDialog.currentScene);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).contains("13"));
    }

    @Test
    public void heroInventoryFullIsRefused() {
        MessageDialog ui = menus();
        ui.playerData.heroCapacity = ui.playerData.units.size();
        assertTrue(ui.isInventoryFull(0, 0));
        ui.playerData.heroCapacity = ui.playerData.units.size() + 10;
        assertFalse(ui.isInventoryFull(0, 10 - 1));
        assertTrue(ui.isInventoryFull(0, 11));
    }

    @Test
    public void shopOpensOverTheMenusAndABuyOpensTheDialog() {
        MessageDialog ui = menus();
        GameView.instance.shop.open(20);
        ui.buttons.selectButton(305000);
        frames(PRESS_FRAMES);
        assertEquals(0, GameView.instance.shop.selectedIndex);
        assertEquals(11, ui.prompt.mode);
    }

    @Test
    public void mailHeroClaimWithAFullHeroListShowsTheMessage() {
        MessageDialog ui = menus();
        ui.buttons.nextState = 23;
        frames(4);
        assertEquals(23, MessageDialog.currentScene);
        PendingItem hero = new PendingItem();
        hero.type = 45;
        ui.mailScreen.mailItems.add(hero);
        ui.playerData.heroCapacity = ui.playerData.units.size();
        MessageDialog.messages.clear();
        ui.buttons.selectButton(29000);
        frames(PRESS_FRAMES);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).contains("인벤토리"));
        assertEquals(1, ui.mailScreen.mailItems.size());
    }

    @Test
    public void gachaRefusesADrawWithoutRoomOrCookies() {
        MessageDialog ui = menus();
        tapTab(4);
        frames(2);
        assertEquals(7, MessageDialog.currentScene);
        ui.playerData.inventoryCap = ui.playerData.inventory.size() + 5;
        MessageDialog.messages.clear();
        ui.gachaScreen.handleButton(240);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).contains("인벤토리"));
        ui.playerData.inventoryCap = ui.playerData.inventory.size() + 20;
        ui.playerData.heroCap = ui.playerData.heroes.size() + 20;
        GameView.saveData.cookies = 0;
        MessageDialog.messages.clear();
        ui.gachaScreen.handleButton(244);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).contains("쿠키"));
        assertFalse(GachaScreen.purchasePending);
    }

    @Test
    public void heroMaterialRulesTellTheHeroFromItsKind() {
        MessageDialog ui = menus();
        ui.playerData.heroes.clear();
        int[] types = {5, 2005, 7};
        for (int type : types) {
            com.obreto.ms.battle.UnitSlot hero = new com.obreto.ms.battle.UnitSlot();
            hero.unitType = type;
            ui.playerData.heroes.add(hero);
        }
        int[] formation = {0, -1};
        assertEquals(2, ui.inventoryScreen.countSameType(formation, 0));
        assertEquals(1, ui.inventoryScreen.countSameType(formation, 1));
        assertEquals(0, ui.inventoryScreen.countSameType(formation, 2));
    }
}
