package com.obreto.ms.kr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.UnitSlot;

import org.junit.Test;

/**
 * The menu jobs through the UI manager as the game joins it: an account logs in on the title
 * with the stand-in game server, taps to start, and the menus are driven by taps and presses of
 * the menu frame's buttons.
 */
public class MenuJobsTest extends MenuDevice {
    /** Taps bottom tab n (0 upgrade, 1 heroes, 2 items, 3 guild, 4 gacha) and lets it act. */
    private void tapTab(int n) {
        closeStories();
        tap(n * 139 + 43 + 20, 584 + 20);
        frames(PRESS_FRAMES);
    }

    private boolean shows(String text) {
        for (String line : drawnTexts()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theLobbyOpensAfterTheTitleWithTheAccountFromTheServer() throws Exception {
        MessageDialog ui = menus(0);
        assertEquals(0, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), shows("Menu" + accounts));
        // The stand-in's starter heroes and runes arrived with the login.
        assertEquals(6, ui.playerData.units.size());
        assertEquals(3, ui.playerData.effectList.size());
    }

    @Test
    public void jobs3to13_eachTabAndLobbyButtonOpensItsPlaceWithTheAccountsData() throws Exception {
        MessageDialog ui = menus(150);
        int[] scenes = {1, 2, 8, 9, 7};
        int before = server.log.size();
        for (int tab = 0; tab < 5; tab++) {
            tapTab(tab);
            frames(2);
            assertEquals(drawnTexts().toString(), scenes[tab], MessageDialog.currentScene);
            if (scenes[tab] == 2) {
                assertTrue(drawnTexts().toString(), shows("6/"));
            } else if (scenes[tab] == 8) {
                // items and runes: the account's three runes
                assertTrue(drawnTexts().toString(), shows("3/"));
                assertTrue(answered(730, before));
            }
        }
        // back in the lobby no tab is the current one, so each opens again
        for (int tab = 4; tab >= 0; tab--) {
            back();
            frames(30);
            tapTab(tab);
            frames(2);
            assertEquals(scenes[tab], MessageDialog.currentScene);
        }
        back();
        frames(30);
        // world map, arena, toy menu, tower, episodes, minigame picker, formation, infinite mode,
        // friends, mailbox, events, missions, pets
        int[][] buttons = {{31, 100}, {32, 10}, {33, 14}, {34, 15}, {35, 20}, {36, 21}, {37, 23}, {38, 24},
                {370, 11}, {371, 12}, {372, 13}, {686, 16}, {700, 17}};
        for (int[] button : buttons) {
            before = server.log.size();
            press(ui, button[0]);
            assertEquals(drawnTexts().toString(), button[1], MessageDialog.currentScene);
            if (button[1] == 12) {
                // the stand-in's three mails
                assertTrue(drawnTexts().toString(), shows("M1") && shows("M2") && shows("M3"));
            } else if (button[1] == 15) {
                // the tower's info is asked for on entering
                assertTrue(answered(701, before));
            } else if (button[1] == 17) {
                // the downloaded pet table
                assertTrue(drawnTexts().toString(), shows("P0"));
            }
            closeStories();
            ui.onBackKey();
            frames(PRESS_FRAMES + 3);
            assertEquals(drawnTexts().toString(), 0, MessageDialog.currentScene);
        }
        // popups of the lobby
        // 265 shows the downloaded popup that the lobby names (popupIds) as menu popup 20
        int[][] popups = {{39, 114}, {45, 33}, {47, 25}, {373, 24}, {500, 110}, {265, 20}};
        for (int[] popup : popups) {
            press(ui, popup[0]);
            assertEquals(popup[1], ui.prompt.mode);
            ui.prompt.setMode(-1);
        }
        // the arena's team (209) is placed on the hero page
        press(ui, 32);
        press(ui, 209);
        assertEquals(2, MessageDialog.currentScene);
        assertEquals(1, ui.inventoryScreen.viewMode);
        assertTrue(drawnTexts().toString(), shows("H0_1"));
    }

    /**
     * The arena's team (209): a hero saved (93, type 51) in the team's fourth cell, then moved to
     * its first cell and saved again, is still marked on the list as the arena team's ($43투).
     */
    @Test
    public void arenaTeamsHeroMovedToAnEarlierCellStaysMarked() throws Exception {
        MessageDialog ui = menus(17);
        // places in the hero list (type 123), whose cards show the marks
        assertTrue(expandHeroList());
        seconds(2);
        tap(544, 480);
        frames(30);
        tap(35, 543);
        frames(20);
        press(ui, 32);
        press(ui, 209);
        ui.inventoryScreen.selectHero(0);
        press(ui, 84);
        int before = server.log.size();
        press(ui, 93);
        assertTrue(answered(51, before));
        assertTrue(drawnTexts().toString(), until(() -> GameView.saveData.stepTable[0][1] == 0, 10) && showsSoon("$43투"));
        press(ui, 90);
        press(ui, 81);
        before = server.log.size();
        press(ui, 93);
        assertTrue(answered(51, before));
        assertTrue(drawnTexts().toString(), until(() -> GameView.saveData.stepTable[0][0] == 0, 10) && showsSoon("$43투"));
    }

    /**
     * The arena team's tab (502): the list draws the card of a hero placed in the team, not yet
     * saved, dimmed (mode 2), and leaves the renderer's colour white for what it draws next.
     */
    @Test
    public void arenaTeamsPlacedHerosDimmedCardLeavesTheColourWhite() throws Exception {
        MessageDialog ui = menus(17);
        ui.playerData.capacity = 20;
        press(ui, 32);
        press(ui, 209);
        press(ui, 502);
        ui.inventoryScreen.selectHero(0);
        press(ui, 81);
        assertEquals(1, ui.inventoryScreen.activeTab);
        assertEquals(2, ui.inventoryScreen.countSameType(HeroScreen.arrangement, 0));
        ui.inventoryScreen.drawCard(ui.playerData.units.get(0), 662, 78, 0.81f, 10000, false, 2);
        java.lang.reflect.Field color = com.landetix.graphics.SpriteRenderer.class.getDeclaredField("color");
        color.setAccessible(true);
        assertEquals("[1.0, 1.0, 1.0, 1.0]", java.util.Arrays.toString((float[]) color.get(null)));
    }

    /** The index of the account's first hero of that type. */
    private static int heroOf(BattleSettings data, int type) {
        for (int i = 0; i < data.units.size(); i++) {
            if (data.units.get(i).unitType == type) {
                return i;
            }
        }
        return -1;
    }

    /** Frames until the hero page's animation, started by the server's answer, gives the input back. */
    private void untilUnlocked() {
        // the page takes the lock in a frame after the answer reaches the game (its animation), and
        // lets go at the end; the server logs a request before the game has its answer
        until(() -> MessageDialog.inputLocked, 5);
        for (int i = 0; i < 200 && MessageDialog.inputLocked; i++) {
            frames(10);
        }
        assertFalse(MessageDialog.inputLocked);
    }

    @Test
    public void theHeroPagesFuseTranscendAndEnhanceAsTheServerAnswers() throws Exception {
        // the stand-in's account has gold, which the login hands; no answer of the login hands the
        // hero list's places (whose cards take the presses)
        System.setProperty("com.obreto.ms.server.gold", "5000");
        MessageDialog ui = menus(30);
        System.clearProperty("com.obreto.ms.server.gold");
        BattleSettings data = ui.playerData;
        data.capacity = 20;
        tapTab(1);
        assertEquals(2, MessageDialog.currentScene);
        // fusion (page 4) of a hero at its level cap (H1_0, 10), offered where the inventory draws
        // the page button, with a hero of its rank at its cap (H2_0), into the hero's next column
        int hero = heroOf(data, 1);
        press(ui, 10000 + hero);
        tap(467 + 32, 210 + 32);
        frames(PRESS_FRAMES);
        assertEquals(4, MessageDialog.currentScene);
        // the page shows the hero at its own level
        assertTrue(drawnTexts().toString(), showsSoon(GameView.heroInfos[1][0].name + " $11Lv.10"));
        UnitSlot fused = data.units.get(hero);
        press(ui, 10000 + heroOf(data, 2));
        int before = server.log.size();
        press(ui, 121);
        assertTrue(answered(54, before));
        untilUnlocked();
        // the kind it makes is new: the hero book marks it (10010; not 215, the war's team sync)
        String mark = answer(10010, before);
        assertTrue(String.valueOf(mark), mark != null && mark.endsWith("\"NR_HeroAndRuneProcesss.127\":1}}"));
        assertFalse(server.log.toString().contains("type 215 "));
        assertEquals(1001, fused.unitType);
        assertEquals(-1, heroOf(data, 2));
        assertEquals(5, data.units.size());
        // the fusion's result popup (7) shown and closed by its OK, the page's back button;
        // transcendence (page 5) of a column-3 hero at its cap (35) with a hero of its very type
        assertEquals(7, ui.prompt.mode);
        assertTrue(until(() -> ui.prompt.state == 1, 5));
        tap(544, 480);
        frames(PRESS_FRAMES);
        assertEquals(-1, ui.prompt.mode);
        tap(3 + 32, 511 + 32);
        frames(PRESS_FRAMES);
        assertEquals(2, MessageDialog.currentScene);
        // the list shows the fused hero at the level the fusion gives it
        assertTrue(drawnTexts().toString(), drawnTexts().contains(GameView.heroInfos[1][1].name + " Lv.1"));
        press(ui, 10000 + heroOf(data, 3000));
        tap(467 + 32, 210 + 32);
        frames(PRESS_FRAMES);
        assertEquals(5, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), showsSoon(GameView.heroInfos[0][3].name + " $11Lv.35"));
        press(ui, 10000 + heroOf(data, 3000) + 1);
        before = server.log.size();
        press(ui, 125);
        assertTrue(answered(55, before));
        untilUnlocked();
        assertEquals(8, ui.prompt.mode);
        assertEquals(4, data.units.size());
        assertEquals(1, data.units.get(heroOf(data, 3000)).countLimit);
        // enhance (page 3) of H0_1 (level 1, cap 20): every spare hero, for 200 gold each (rank 1)
        ui.prompt.setMode(-1);
        tap(3 + 32, 511 + 32);
        frames(PRESS_FRAMES);
        press(ui, 10000 + heroOf(data, 1000));
        UnitSlot master = data.units.get(heroOf(data, 1000));
        tap(467 + 32, 210 + 32);
        frames(PRESS_FRAMES);
        assertEquals(3, MessageDialog.currentScene);
        press(ui, 97);
        int materials = ui.inventoryScreen.selectedCount;
        assertTrue(materials > 0);
        before = server.log.size();
        press(ui, 98);
        assertTrue(answered(53, before));
        untilUnlocked();
        // the page takes the spent heroes off in a later frame (the answer sets HeroScreen.isDragging)
        assertTrue(until(() -> data.units.size() == 4 - materials, 10));
        assertTrue(String.valueOf(master.starLevel), master.starLevel > 1);
        assertEquals(5000 - 200 * materials, data.gold);
    }

    /** The tooltips drawn on the page (their texts begin with their title's colour, $15). */
    private long tooltips() {
        return drawnTexts().stream().filter(text -> text.startsWith("$15 ")).count();
    }

    /** A hero page's confirm goes to the server (type), whose answer shows the result popup (mode) over the hero list. */
    private void confirmPage(MessageDialog ui, int button, int type, int mode) {
        int before = server.log.size();
        press(ui, button);
        assertTrue(answered(type, before));
        until(() -> ui.prompt.mode == mode, 10);
        assertEquals(mode, ui.prompt.mode);
        assertEquals(2, MessageDialog.currentScene);
    }

    @Test
    public void theHeroPagesBreakTheLimitAndAwakenAsTheServerAnswers() throws Exception {
        // the pages' price (1,000,000 gold each) and five more column-3 heroes at their cap (35)
        System.setProperty("com.obreto.ms.server.gold", "2000000");
        System.setProperty("com.obreto.ms.server.veterans", "5");
        MessageDialog ui = menus(30);
        System.clearProperty("com.obreto.ms.server.gold");
        System.clearProperty("com.obreto.ms.server.veterans");
        BattleSettings data = ui.playerData;
        data.capacity = 20;
        tapTab(1);
        // limit break (page 19) of the starter's hero transcended 10 times into the first general
        // (row 2, the first of rank 7), got at column 0
        press(ui, 10000 + heroOf(data, 3000) + 1);
        assertEquals(10, data.units.get(heroOf(data, 3000) + 1).countLimit);
        tap(467 + 32, 210 + 32);
        frames(PRESS_FRAMES);
        assertEquals(19, MessageDialog.currentScene);
        // the portrait's skill tooltip and the buff icon's stat tooltip; a second tap hides one
        assertEquals(0, tooltips());
        tap(828 + 20, 179 + 20);
        frames(PRESS_FRAMES);
        assertEquals(drawnTexts().toString(), 1, tooltips());
        tap(828 + 20, 278 + 20);
        frames(PRESS_FRAMES);
        assertEquals(drawnTexts().toString(), 2, tooltips());
        tap(828 + 20, 179 + 20);
        frames(PRESS_FRAMES);
        assertEquals(drawnTexts().toString(), 1, tooltips());
        confirmPage(ui, 200000, 150, 201);
        assertEquals(11, data.units.size());
        assertEquals(2, data.units.get(10).unitType);
        // awaken (page 18) of a hero at 35 with five others (heroes 5 to 9) for a new column-3 hero
        ui.prompt.setMode(-1);
        press(ui, 10000 + 4);
        tap(529 + 32, 94 + 32);
        frames(PRESS_FRAMES);
        assertEquals(18, MessageDialog.currentScene);
        for (int i = 5; i < 10; i++) {
            press(ui, 10000 + i);
        }
        confirmPage(ui, 200001, 151, 200);
        assertEquals(7, data.units.size());
        assertEquals(3000, data.units.get(4).unitType);
        assertEquals(3, data.units.get(6).unitType / 1000);
        assertEquals(0, data.gold);
    }

    @Test
    public void anUpgradeWithoutTheGoldShowsTheAlertAndOneWithItGoesToTheServer() throws Exception {
        // the stand-in's account has 150 gold, the price of a row's first level-up; the login hands it
        System.setProperty("com.obreto.ms.server.gold", "150");
        MessageDialog ui = menus(30);
        System.clearProperty("com.obreto.ms.server.gold");
        tapTab(0);
        assertEquals(1, MessageDialog.currentScene);
        assertEquals(150, ui.playerData.gold);
        int before = server.log.size();
        press(ui, 51);
        // the row's level-up (type 45): its answer raises armorTable, the row's level, and hands
        // the gold left, with which the next level is refused by the alert (4, not enough gold)
        assertTrue(answered(45, before));
        seconds(1);
        assertEquals(2, ui.playerData.armorTable[ui.playerData.heroIndex][0]);
        assertEquals(0, ui.playerData.gold);
        press(ui, 51);
        assertEquals(4, ui.prompt.mode);
    }

    @Test
    public void lockedPlacesTellTheStageThatOpensThem() throws Exception {
        MessageDialog ui = menus(0);
        clearMessages();
        tapTab(3);
        assertEquals(0, MessageDialog.currentScene);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).startsWith("20"));
        clearMessages();
        press(ui, 37);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).startsWith("100"));
        clearMessages();
        press(ui, 700);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).startsWith("50"));
        assertEquals(0, MessageDialog.currentScene);
    }

    @Test
    public void theTutorialLetsOnlyItsNextStepThrough() throws Exception {
        MessageDialog ui = menus(-1);
        assertEquals(0, GameView.saveData.tutorialStep);
        tapTab(0);
        assertEquals(0, MessageDialog.currentScene);
        GameView.saveData.tutorialStep = 20;
        tapTab(1);
        assertEquals(0, MessageDialog.currentScene);
        tapTab(0);
        frames(2);
        assertEquals(1, MessageDialog.currentScene);
        assertEquals(21, GameView.saveData.tutorialStep);
    }

    @Test
    public void aNewPlayersStoryPanelShowsOverTheLobbyAndItsConfirmGoesOn() throws Exception {
        MessageDialog ui = menus(-1);
        // the tutorial's first step shows its story panel; the tabs stay blocked under it
        frames(40);
        assertTrue(GameView.instance.rewardPopup.active);
        assertTrue(drawnTexts().toString(), shows("Intro"));
        tap(63, 604);
        frames(PRESS_FRAMES);
        assertEquals(0, MessageDialog.currentScene);
        tapStoryConfirm();
        assertTrue(drawnTexts().toString(), shows("Intro 2"));
        assertTrue(GameView.instance.rewardPopup.active);
        assertEquals(0, GameView.saveData.tutorialStep);
    }

    @Test
    public void cafeButtonsOpenTheCafeOnItsNoticeAndArticles() throws Exception {
        MessageDialog ui = menus(30);
        press(ui, 43);
        assertEquals(com.naver.glink.android.sdk.GlinkActivity.class, foreground().getClass());
        back();
        tapTab(4);
        ui.gachaScreen.handleButton(262);
        idle();
        assertEquals(com.naver.glink.android.sdk.GlinkActivity.class, foreground().getClass());
    }

    @Test
    public void heroInventoryFullIsRefused() throws Exception {
        MessageDialog ui = menus(0);
        ui.playerData.capacity = ui.playerData.units.size();
        assertTrue(ui.isInventoryFull(0, 0));
        ui.playerData.capacity = ui.playerData.units.size() + 10;
        assertFalse(ui.isInventoryFull(0, 10 - 1));
        assertTrue(ui.isInventoryFull(0, 11));
    }

    @Test
    public void shopOpensOverTheMenusAndABuyOpensTheDialog() throws Exception {
        MessageDialog ui = menus(0);
        GameView.instance.shop.open(20);
        ui.buttons.selectButton(305000);
        frames(PRESS_FRAMES);
        assertEquals(0, GameView.instance.shop.selectedIndex);
        assertEquals(11, ui.prompt.mode);
    }

    /** The exchange (popup 10) buys its row's gold for gems (type 71), whose answer hands the gold. */
    @Test
    public void goldBoughtWithGemsArrivesAsGold() throws Exception {
        MessageDialog ui = menus(0);
        int gold = GameView.saveData.gold, gems = GameView.saveData.gems;
        ui.prompt.category = 1;
        ui.prompt.open(10);
        int before = server.log.size();
        press(ui, 2200);
        assertTrue(answered(71, before));
        assertTrue(until(() -> GameView.saveData.gold == gold + PriceTables.discountTable[1][0], 10));
        assertEquals(gems - PriceTables.discountTable[1][1], GameView.saveData.gems);
    }

    @Test
    public void mailHeroClaimWithAFullHeroListShowsTheMessage() throws Exception {
        MessageDialog ui = menus(150);
        press(ui, 371);
        assertEquals(12, MessageDialog.currentScene);
        PendingItem hero = new PendingItem();
        hero.type = 45;
        ui.mailbox.mailItems.add(hero);
        int mails = ui.mailbox.mailItems.size();
        ui.playerData.capacity = ui.playerData.units.size();
        clearMessages();
        ui.buttons.selectButton(29000 + mails - 1);
        frames(PRESS_FRAMES);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).contains("인벤토리"));
        assertEquals(mails, ui.mailbox.mailItems.size());
        // a mail of the server's (no hero, no rune) is claimed: the server takes it, the list drops it
        int before = server.log.size();
        ui.buttons.selectButton(29000);
        frames(PRESS_FRAMES);
        assertTrue(answered(84, before));
        long end = System.currentTimeMillis() + 10000;
        while (ui.mailbox.mailItems.size() == mails && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(mails - 1, ui.mailbox.mailItems.size());
        // the next, the gem mail (type 2, +5): its answer's total is the account's gems
        int gems = GameView.saveData.gems;
        ui.buttons.selectButton(29000);
        end = System.currentTimeMillis() + 10000;
        while (ui.mailbox.mailItems.size() == mails - 1 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(gems + 5, GameView.saveData.gems);
    }

    /**
     * Formation (scene 23, lobby 37), the boss battle's menu: a hero in its first slot (743, type
     * 230), its start (741, type 232), whose answer enters the boss battle (110); the battle's end
     * (type 233) shows the result, whose OK (355) goes back to the formation.
     */
    @Test
    public void theFormationStartsTheBossBattleWhichReturnsToIt() throws Exception {
        MessageDialog ui = menus(150);
        int opened = server.log.size();
        press(ui, 37);
        assertEquals(23, MessageDialog.currentScene);
        // its opening asks for the mine's state (type 231)
        assertTrue(answered(231, opened));
        // no hero in a slot: the start shows the code's message
        clearMessages();
        press(ui, 741);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.stream().anyMatch(m -> m.startsWith("착용된 히어로가")));
        press(ui, 740);
        assertEquals(FormationScreen.MODE_FORMATION, ui.mailScreen.state);
        int before = server.log.size();
        press(ui, 743);
        assertTrue(answered(230, before));
        long end = System.currentTimeMillis() + 30000;
        while (ui.playerData.formation[0] < 0 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertTrue(ui.playerData.formation[0] >= 0);
        press(ui, 263);
        before = server.log.size();
        press(ui, 741);
        assertTrue(answered(232, before));
        while (GameView.gameState != 110 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(110, GameView.gameState);
        // the battle's clock runs out: its level goes to the server, whose answer shows the result
        com.obreto.ms.battle.BossScene boss = view.heroField;
        boss.spawnCounts[0] = 0;
        before = server.log.size();
        frames(120);
        assertTrue(answered(233, before));
        while (boss.board.introState != 1 && System.currentTimeMillis() < end) {
            frames(1);
        }
        assertEquals(com.obreto.ms.battle.BossScene.STATE_PLAY, boss.state);
        tapPanelButton(boss.board.overlevelImage, 25, 26);
        frames(PRESS_FRAMES + 6);
        assertEquals(20, GameView.gameState);
        assertEquals(23, MessageDialog.currentScene);
    }

    @Test
    public void gachaRefusesADrawWithoutRoomOrCookies() throws Exception {
        MessageDialog ui = menus(30);
        tapTab(4);
        frames(2);
        assertEquals(7, MessageDialog.currentScene);
        ui.playerData.capacity = ui.playerData.inventory.size() + 5;
        clearMessages();
        ui.gachaScreen.handleButton(240);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).contains("인벤토리"));
        ui.playerData.capacity = Math.max(ui.playerData.inventory.size(), ui.playerData.heroes.size()) + 20;
        GameView.saveData.cookies = 0;
        clearMessages();
        ui.gachaScreen.handleButton(244);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).contains("쿠키"));
        assertFalse(GachaScreen.purchasePending);
        // the free draws of the day are counted
        GameView.freeDrawsUsed = GameView.freeDrawLimit;
        clearMessages();
        ui.gachaScreen.handleButton(248);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).contains("무료 뽑기"));
        // a paid draw goes to the game server
        GameView.saveData.cookies = PriceTables.thresholds[4];
        int before = server.log.size();
        ui.gachaScreen.handleButton(244);
        assertTrue(GachaScreen.purchasePending);
        assertTrue(answered(70, before));
    }

    @Test
    public void heroMaterialRulesTellTheHeroFromItsKind() throws Exception {
        MessageDialog ui = menus(0);
        BattleSettings data = ui.playerData;
        data.heroes.clear();
        for (int type : new int[] {5, 2005, 7}) {
            UnitSlot hero = new UnitSlot();
            hero.unitType = type;
            data.heroes.add(hero);
        }
        int[] formation = {0, -1};
        assertEquals(2, ui.inventoryScreen.countSameType(formation, 0));
        assertEquals(1, ui.inventoryScreen.countSameType(formation, 1));
        assertEquals(0, ui.inventoryScreen.countSameType(formation, 2));
    }

    @Test
    public void purchaseHandsTheOrderToTheGameServerBeforeTheStoreIsFinished() throws Exception {
        menus(0);
        int before = server.log.size();
        new com.obreto.ms.battle.PPDelegateAdapter().onPurchase("{\"code\":0,\"value\":{\"inapp_id\":\"gem_100\","
                + "\"order_id\":\"GPA.1\",\"product_type\":\"inapp\",\"pay_id\":\"P1\",\"developer_payload\":\"x\"}}");
        assertTrue(answered(201, before));
        assertTrue(server.log.subList(before, server.log.size()).toString().contains("GPA.1"));
        assertEquals("gem_100", GameView.transactionId);
        assertEquals("P1", GameView.payId);
    }

    @Test
    public void theWorldMapSelectsAStageAndRefusesAStartWithoutShots() throws Exception {
        MessageDialog ui = menus(12);
        press(ui, 31);
        assertEquals(100, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), shows("챕터"));
        press(ui, 101);
        assertEquals(1, ui.worldMap.selectedStage);
        // no BB shot left: the start is refused with the map's message
        ui.playerData.capacity = ui.playerData.units.size() + 10;
        GameView.saveData.rewardPoints = 0;
        clearMessages();
        press(ui, 10);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).startsWith("BB"));
        assertEquals(100, MessageDialog.currentScene);
        ui.onBackKey();
        frames(PRESS_FRAMES + 3);
        assertEquals(0, MessageDialog.currentScene);
    }

    /** A chapter cleared with all its stars is claimed as the world map opens (type 39), once; its answer marks it claimed. */
    @Test
    public void worldMapClaimsAChapterWithAllItsStars() throws Exception {
        System.setProperty("com.obreto.ms.server.cleared", "10");
        MessageDialog ui = menus(10);
        System.clearProperty("com.obreto.ms.server.cleared");
        // as the first clear of the chapter's tenth stage sets it (battle.Screen)
        ui.worldMap.hasChapterClear = true;
        int before = server.log.size();
        press(ui, 31);
        String claim = answer(39, before);
        assertTrue(claim, claim.endsWith(":1}}"));
        long end = System.currentTimeMillis() + 5000;
        while (GameView.saveData.moveCost[GameView.saveData.heroIndex][0][0] != 1 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(1, GameView.saveData.moveCost[GameView.saveData.heroIndex][0][0]);
    }

    @Test
    public void theGuildListsTheServersGuildsAndFoundsOneWithATypedName() throws Exception {
        // the founding's price
        System.setProperty("com.obreto.ms.server.gold", "50000");
        MessageDialog ui = menus(30);
        System.clearProperty("com.obreto.ms.server.gold");
        tapTab(3);
        assertEquals(9, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), showsSoon("G1", "G2"));
        press(ui, 185);
        // an empty name is refused with the view's prompt
        clearMessages();
        type("");
        frames(2);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).startsWith("부대"));
        int before = server.log.size();
        type("Guild" + accounts);
        assertTrue(answered(60000, before));
        assertTrue(drawnTexts().toString(), showsSoon("Guild" + accounts, "Menu" + accounts));
        assertEquals(0, ui.playerData.gold);
        assertEquals(4, GuildScreen.nextScreen);
        // the guild ranking: every guild by its place, and the player's own guild above them
        before = server.log.size();
        press(ui, 552);
        assertTrue(answered(60080, before));
        assertTrue(drawnTexts().toString(), showsSoon("3위", "G1 Lv."));
        assertTrue(GuildScreen.rankTime > 0);
        press(ui, 551);
        // the training sub-panel, back, and the war page with the guild
        press(ui, 555);
        assertEquals(7, GuildScreen.nextScreen);
        press(ui, 203);
        assertEquals(4, GuildScreen.nextScreen);
        press(ui, 193);
        assertEquals(10, GuildScreen.nextScreen);
        assertTrue(drawnTexts().toString(), shows("Guild" + accounts));
        // the war ranking's second tab (811) asks for places 101-200 (type 219), whose answer selects it
        before = server.log.size();
        tap(237, 660);
        String page = answer(219, before);
        assertTrue(String.valueOf(page), page != null && page.contains("MakeQueue.1126=101"));
        assertTrue(until(() -> WarView.selectedTab == 1, 10));
        // a member's chat message that a push brought reaches the guild's chat on the next frame
        synchronized (com.obreto.ms.battle.GuildChat.queueLock) {
            com.obreto.ms.battle.GuildChat.pendingQueue.add("{\"code\":100,\"guildIdx\":" + GameView.loginState.guildId
                    + ",\"userIdx\":7,\"nickName\":\"M7\",\"grade\":0,\"message\":\"hello" + accounts + "\",\"sendTime\":0}");
        }
        frames(2);
        assertTrue(com.obreto.ms.battle.GuildChat.pendingQueue.isEmpty());
        assertTrue(com.obreto.ms.battle.GuildChat.chatLines.get(0).contains("hello" + accounts));
    }

    /** Events (lobby 372, scene 13): an event's row tells its story, which keeps the page's back until its confirm. */
    @Test
    public void anEventsStoryKeepsThePagesBackUntilItsConfirm() throws Exception {
        MessageDialog ui = menus(30);
        press(ui, 372);
        assertTrue(drawnTexts().toString(), shows("이벤트") && shows("X0"));
        tap(600, 200);
        frames(40);
        assertTrue(GameView.instance.rewardPopup.active);
        tap(35, 543);
        frames(PRESS_FRAMES + 20);
        assertEquals(13, MessageDialog.currentScene);
        tapStoryConfirm();
        assertFalse(GameView.instance.rewardPopup.active);
        tap(35, 543);
        frames(PRESS_FRAMES + 20);
        assertEquals(drawnTexts().toString(), 0, MessageDialog.currentScene);
    }

    @Test
    public void jobs15to19_noticesEventShopAndMissionsShowTheDownloadedData() throws Exception {
        MessageDialog ui = menus(150);
        // notices (19): the CDN's first notice popup opens in the menu popup (lobby 265), its item is a link
        press(ui, 265);
        assertEquals(20, ui.prompt.mode);
        int links = otherIntents.size();
        press(ui, 1500);
        assertEquals("http://www.example.com/notice/1", otherIntents.get(links).getDataString());
        ui.prompt.setMode(-1);
        // missions (16): the progress table that the replies update
        GameView.unitSlots[1].count = 7;
        press(ui, 686);
        assertEquals(16, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), shows("미션 2") && shows("진행 7"));
    }

    /**
     * The toy menu (lobby 33, scene 14): it asks for the toy ranking (type 112) as it
     * opens; its entry (0x145, type 110) takes a ticket for the toy round (50), whose end reports
     * the score (type 111), and the result panel's confirm (350) goes back to the menu, whose
     * ranking tab (0x141) lists the account with that score.
     */
    @Test
    public void theToyMenuTakesATicketForItsRoundAndRanksItsScore() throws Exception {
        MessageDialog ui = menus(30);
        // the upgrade page opened and left first: the round's return reloads its soldiers
        tapTab(0);
        assertEquals(1, MessageDialog.currentScene);
        back();
        frames(30);
        int before = server.log.size();
        press(ui, 33);
        assertEquals(14, MessageDialog.currentScene);
        assertTrue(answered(112, before));
        GameView.saveData.tickets = 0;
        clearMessages();
        press(ui, 0x145);
        assertTrue(MessageDialog.messages.toString(), MessageDialog.messages.get(0).startsWith("입장권"));
        // a new player's two tickets; the entry's answer gives those left
        GameView.saveData.tickets = 2;
        assertTrue(drawnTexts().toString(), showsSoon("입장권 : 2"));
        before = server.log.size();
        press(ui, 0x145);
        assertTrue(answered(110, before));
        long end = System.currentTimeMillis() + 10000;
        while (GameView.gameState != 50 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(50, GameView.gameState);
        assertEquals(1, GameView.saveData.tickets);
        // every arrow shot (a tap each) and landed: the round's end sends its score once
        com.obreto.ms.battle.ResultScene round = view.collectorField;
        before = server.log.size();
        for (int i = 0; i < 2000 && !round.showingResult; i++) {
            tap(600, 300);
            frames(1);
        }
        int score = (int) round.hud.positions[1];
        String end111 = answer(111, before);
        assertTrue(server.log.toString(), end111 != null && end111.contains("MakeQueue.603=" + score + ","));
        assertTrue(end111.contains("\"NR_GameProcess.149\":1"));
        assertTrue(answered(112, before));
        frames(40);
        synchronized (server.log) {
            assertEquals(1, server.log.subList(before, server.log.size()).stream().filter(l -> l.startsWith("type 111 ")).count());
        }
        com.landetix.graphics.ImageSheet panel = round.hud.buttons;
        tap((1200 - panel.frames[47].width) / 2f + 339 + panel.frames[48].width / 2f,
                358 - panel.frames[47].height / 2f + 216 + panel.frames[48].height / 2f);
        frames(PRESS_FRAMES + 6);
        assertEquals(20, GameView.gameState);
        assertEquals(14, MessageDialog.currentScene);
        press(ui, 0x141);
        assertTrue(drawnTexts().toString(), showsSoon("1위", "Menu" + accounts, "원버튼모드", score + "점"));
    }

    /**
     * The episode list (lobby 35, scene 20): the first chapter, all its normal and hard
     * stars won, starts its episode (800, type 160), whose answer enters the episode battle (80);
     * its waves beaten, the result (161) is answered with the win's reward panel, whose confirm
     * (1700) goes back to the list, the episode cleared.
     */
    @Test
    public void anEpisodeWithAllItsStarsIsPlayedFromTheEpisodeList() throws Exception {
        System.setProperty("com.obreto.ms.server.cleared", "10");
        MessageDialog ui = menus(10);
        System.clearProperty("com.obreto.ms.server.cleared");
        press(ui, 35);
        assertEquals(20, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), shows("챕터1") && shows("30/30") && shows("챕터3"));
        // the place's first story, then the first episode's start (800)
        frames(40);
        closeStories();
        int before = server.log.size();
        tap(147 + 20, 486 + 10);
        long end = System.currentTimeMillis() + 10000;
        while (GameView.gameState != 80 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(80, GameView.gameState);
        // its path serves type 160 only: the log names it [160]
        assertTrue(server.log.subList(before, server.log.size()).toString().contains("type [160] "));
        // the soldiers of the HUD's slots 1 to 3 beat the chapter's waves: the result (161)
        com.obreto.ms.battle.BattleStage episode = GameView.instance.raiderField;
        before = server.log.size();
        for (int i = 0; i < 60 && episode.view.killCount > 0; i++) {
            for (int slot = 1; slot <= 3; slot++) {
                tap(com.obreto.ms.kr.battle.BattleScene.slotRects[slot][0] + 50, 570);
                frames(10);
            }
            frames(30);
        }
        assertTrue(answered(161, before));
        end = System.currentTimeMillis() + 10000;
        while (episode.view.panelState != 1 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(0, episode.stageState);
        assertTrue(GameView.storyInfo[0].cleared);
        tapPanelButton(episode.view.gameSheet, 18, 19);
        frames(PRESS_FRAMES + 30);
        assertEquals(20, GameView.gameState);
        assertEquals(20, MessageDialog.currentScene);
        // a replay, whose price is paid in money, which no code fills (README, "Left out"): the
        // start's answer counts the day's replays, drawn before the first chapter (2 left, then 1)
        assertTrue(drawnTexts().toString(), showsSoon("\ucc55\ud1301"));
        assertEquals("2", drawnTexts().get(drawnTexts().indexOf("\ucc55\ud1301") - 1));
        GameView.saveData.money = GameView.storyInfo[0].replayCost;
        frames(2);
        before = server.log.size();
        tap(147 + 20, 486 + 10);
        assertTrue(until(() -> GameView.gameState == 80, 10));
        assertTrue(server.log.subList(before, server.log.size()).toString().contains("MakeQueue.109=2"));
        // lost: the waves reach the base; the popup's confirm goes back to the list
        assertTrue(drawnTexts().toString(), until(() -> shows("\ubcf8\ubd80 \uccb4\ub825"), 60));
        seconds(0.5);
        tap(939, 574);
        assertTrue(drawnTexts().toString(), until(() -> GameView.gameState == 20, 10));
        assertTrue(drawnTexts().toString(), showsSoon("\ucc55\ud1301"));
        assertEquals("1", drawnTexts().get(drawnTexts().indexOf("\ucc55\ud1301") - 1));
    }

    @Test
    public void theFriendScreenListsTheServersFriendsAndAVisitBringsAFriendsBase() throws Exception {
        MessageDialog ui = menus(30);
        // the friend list is asked for once a process (NetworkState.pingEnabled), by its first menu
        com.obreto.ms.kr.network.NetworkState.pingEnabled = true;
        int before = server.log.size();
        press(ui, 370);
        assertEquals(11, MessageDialog.currentScene);
        assertTrue(answered(20, before));
        assertTrue(drawnTexts().toString(), showsSoon("F1", "F2"));
        // a friend's card asks for the friend's base
        before = server.log.size();
        press(ui, 31001);
        assertTrue(answered(24, before));
        frames(2);
        assertEquals("F2", FriendScreen.selectedName);
        assertEquals(5, FriendScreen.soldierLevel[2]);
    }

    @Test
    public void heroListExpansionConfirmedBuysTwentyPlacesFromTheServer() throws Exception {
        MessageDialog ui = menus(0);
        // the gems that the login handed cover the price; the question takes every touch
        int capacity = GameView.saveData.capacity, gems = GameView.saveData.gems;
        tapTab(1);
        press(ui, 126);
        assertEquals(40, MessageDialog.game.hud.popupId);
        assertEquals(0, MessageDialog.game.hud.expandType);
        int before = server.log.size();
        tapTab(0);
        tap(300 + 119 + 32, 178 + 253 + 32);
        frames(PRESS_FRAMES);
        assertEquals(2, MessageDialog.currentScene);
        assertEquals(-1, MessageDialog.game.hud.popupId);
        assertTrue(expandHeroList());
        assertTrue(answered(123, before));
        assertEquals(capacity + 20, GameView.saveData.capacity);
        // the top bar's gems drop by the price that the question showed
        assertTrue(drawnTexts().toString(), showsSoon(com.obreto.ms.battle.MathUtil.formatNumber(gems - PriceTables.expandPrices[0])));
    }

    /**
     * The event packages: the world map offers the package of the player's stage (the
     * CDN's pop_setitem_NN.dat, menu popup 20); "not today" (1507) and the close (2000) keep it
     * shut for the day.
     */
    @Test
    public void theWorldMapOffersItsPackageUntilItIsShutForTheDay() throws Exception {
        MessageDialog ui = menus(12);
        press(ui, 31);
        frames(30);
        assertEquals(20, ui.prompt.mode);
        assertTrue(ui.prompt.menuList == GameView.setItemSets[9 + PopupScreen.selectedSlot]);
        assertTrue(ui.prompt.menuList.itemCount > 0);
        int slot = PopupScreen.selectedSlot;
        press(ui, 1507);
        press(ui, 2000);
        assertEquals(-1, ui.prompt.mode);
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DATE), GameView.popupOptionBytes[slot + 10]);
    }

    /**
     * The infinite mode (lobby 38, after stage 120): its menu (BattleMenu) shows the
     * server's ranking (type 740); a hero put in each team's first slot goes to the server (742);
     * the battle button (753) asks the start (743), whose answer enters battle 70. Its end sends
     * the time (744), whose answer shows the end panel; its button goes back to the menu, where
     * the time ranks the player.
     */
    @Test
    public void theInfiniteModesTeamPlaysItsBattleAndRanksItsTime() throws Exception {
        MessageDialog ui = menus(150);
        int before = server.log.size();
        // the ranking's last hour refuses a start (menu and server): here the week ends a day on
        System.setProperty("com.obreto.ms.server.weekEnd", String.valueOf(System.currentTimeMillis() + 86400000L));
        press(ui, 38);
        assertEquals(24, MessageDialog.currentScene);
        assertTrue(answer(740, before), showsSoon("순위없음"));
        press(ui, 751);
        press(ui, 755);
        for (int team = 0; team < 3; team++) {
            press(ui, 765 + team * 3);
            before = server.log.size();
            press(ui, 41000 + team);
            assertTrue(answered(742, before));
        }
        long end = System.currentTimeMillis() + 10000;
        while (GameView.saveData.zoneB[6] != 2 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        press(ui, 266);
        before = server.log.size();
        press(ui, 753);
        System.clearProperty("com.obreto.ms.server.weekEnd");
        assertTrue(MessageDialog.messages.toString(), answered(743, before));
        end = System.currentTimeMillis() + 10000;
        while (GameView.gameState != 70 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(70, GameView.gameState);
        // the stand-in's waves outlast the team's generals, lane by lane: the end goes to the server with the time
        for (int f = 0; f < 40000 && !com.obreto.ms.battle.BattleScene.paused; f += 100) {
            frames(100);
        }
        String result = answer(744, before);
        assertTrue(result, result.endsWith(":1}}"));
        // its answer sends the battle's finish (745), whose answer asks the ranking (740) again
        result = answer(745, before);
        assertTrue(result, result.endsWith(":1}}"));
        // the end panel stops the battle's play time (hh:mm:ss)
        java.util.function.Supplier<Object> clock = () -> drawnTexts().stream().filter(t -> t.matches("\\d\\d:\\d\\d:\\d\\d")).collect(java.util.stream.Collectors.toList());
        Object shown = clock.get();
        seconds(1.5);
        assertEquals(shown, clock.get());
        // the end panel's button takes a tap once its board has come in
        end = System.currentTimeMillis() + 10000;
        while (GameView.gameState != 20 && System.currentTimeMillis() < end) {
            frames(30);
            tap(939, 574);
            frames(PRESS_FRAMES + 3);
        }
        assertEquals(20, GameView.gameState);
        assertEquals(24, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), showsSoon("Menu" + accounts, "1위"));
        // the slots' buffs (754) cost 300 of the gems that the login handed; the answer (741) holds those left
        int gems = GameView.saveData.gems;
        before = server.log.size();
        press(ui, 754);
        assertTrue(answered(741, before));
        end = System.currentTimeMillis() + 10000;
        while (GameView.saveData.buffIds[8] < 0 && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        assertEquals(gems - 300, GameView.saveData.gems);
    }

    /** A tap on a result panel's confirm: frame button at 491,210 of frame panel, centred at 600,358. */
    private void tapPanelButton(com.landetix.graphics.ImageSheet sheet, int panel, int button) {
        tap((1200 - sheet.frames[panel].width) / 2f + 491 + sheet.frames[button].width / 2f,
                358 - sheet.frames[panel].height / 2f + 210 + sheet.frames[button].height / 2f);
    }
}
