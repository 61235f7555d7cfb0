package com.obreto.ms.kr.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.UnitSlot;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the menu screens rest on: list sorting and scrolling, the price and level tables, the
 * room checks, the gacha limits and the hero pages' material rules. The screens' rules run on an
 * account that logged in through the title with the stand-in game server, as MenuJobsTest's do.
 */
public class MenuRulesTest extends MenuDevice {
    /** A new account through the title (MenuDevice.menus), past the tutorial, in the lobby, no message shown. */
    @Override
    protected MessageDialog menus(int stagesCleared) throws Exception {
        MessageDialog ui = super.menus(stagesCleared);
        clearMessages();
        return ui;
    }

    /** Switches the menus to scene n as a tab or page button does (MainScreen.nextState). */
    private void open(MessageDialog ui, int scene) {
        ui.buttons.nextState = scene;
        frames(PRESS_FRAMES);
        assertEquals(scene, MessageDialog.currentScene);
    }

    /** The messages shown since the last call, and clears them. */
    private static String messages() {
        synchronized (MessageDialog.messages) {
            String shown = MessageDialog.messages.toString();
            clearMessages();
            return shown;
        }
    }

    /** A message with this text was shown since the last check. */
    private static void assertShown(String text) {
        String shown = messages();
        assertTrue(shown, shown.contains(text));
    }

    /** Appends a hero of the type (unitType: column * 1000 + hero row) at a star level; its index. */
    private static int hero(BattleSettings data, int type, int star) {
        UnitSlot hero = new UnitSlot();
        hero.unitType = type;
        hero.starLevel = star;
        hero.uid = 9000 + data.units.size();
        data.units.add(hero);
        return data.units.size() - 1;
    }

    private static UnitSlot unit(int grade, int star, int type) {
        UnitSlot u = new UnitSlot();
        u.grade = grade;
        u.starLevel = star;
        u.unitType = type;
        return u;
    }

    private static RosterSorter identity(int n) {
        RosterSorter list = new RosterSorter();
        list.sortLimit = n;
        list.size = n;
        list.order = new int[n];
        for (int i = 0; i < n; i++) {
            list.order[i] = i;
        }
        return list;
    }

    @Test
    public void rosterSortsByGradeThenFlipsOnTheSameKey() {
        BattleSettings data = new BattleSettings();
        data.units = new ArrayList<UnitSlot>();
        data.units.add(unit(1, 3, 5));
        data.units.add(unit(3, 1, 2));
        data.units.add(unit(1, 5, 9));
        RosterSorter list = identity(3);
        list.sortMode = 0;
        list.sortRoster(data);
        assertArrayEquals(new int[] {1, 2, 0}, list.order);
        list.sortOrders[0] = 1;
        list.sortRoster(data);
        assertArrayEquals(new int[] {0, 2, 1}, list.order);
        list.sortMode = 2;
        list.sortOrders[2] = 1;
        list.sortRoster(data);
        assertArrayEquals(new int[] {1, 0, 2}, list.order);
    }

    @Test
    public void modesPastTheUnitKeysKeepTheBuiltOrder() {
        RosterSorter list = identity(3);
        list.order = new int[] {2, 1, 0};
        list.sortMode = 6;
        list.sortRoster(new BattleSettings());
        assertArrayEquals(new int[] {2, 1, 0}, list.order);
    }

    @Test
    public void scrollLimitCoversTheRowsBeyondTheView() {
        RosterSorter list = identity(10);
        RosterSorter.setRange(list, 4, 300, 128.0F, 125.0F);
        list.scores[0] = 999.0F;
        list.computeScrollBounds();
        assertEquals(3 * 125 - 300, list.scores[1], 0.0F);
        assertEquals(list.scores[1], list.scores[0], 0.0F);
        RosterSorter.removeAt(list, 0);
        assertEquals(9, list.sortLimit);
        assertEquals(1, list.order[0]);
    }

    @Test
    public void pulseGrowsForFiveTicksAndReturns() {
        assertEquals(1.0F, Easing.pulse(0, 0.03F), 1e-6F);
        assertEquals(1.15F, Easing.pulse(5, 0.03F), 1e-6F);
        assertEquals(1.0F, Easing.pulse(10, 0.03F), 1e-6F);
    }

    /** Sets the hero table row that a unit type reads (as the downloaded table gives it). */
    private static StageRecord row(int type, int rank, int maxLevel) {
        StageRecord row = GameView.unitTable[type % 1000][type / 1000];
        row.rank = rank;
        row.maxLevel = maxLevel;
        row.tierCount = 0;
        return row;
    }

    private static int[] list(RosterSorter list) {
        return Arrays.copyOf(list.order, list.sortLimit);
    }

    @Test
    public void enhanceTakesUpToTenSpareHeroesUntilTheMastersLevelCap() throws Exception {
        MessageDialog ui = menus(30);
        BattleSettings data = ui.playerData;
        data.capacity = 40;
        data.units.clear();
        StageRecord master = row(0, 0, 30);
        row(1, 0, 30);
        int m = hero(data, 0, 1);
        data.units.get(hero(data, 1, 1)).locked = true;
        data.units.get(hero(data, 1, 1)).grade = 1;
        int spare = hero(data, 1, 1);
        for (int i = 0; i < 10; i++) {
            hero(data, 1, 1);
        }
        open(ui, 2);
        press(ui, 10000 + m);
        press(ui, 68);
        frames(PRESS_FRAMES);
        assertEquals(3, MessageDialog.currentScene);
        HeroScreen page = ui.inventoryScreen;
        // the spare heroes; not the master, a locked hero or a flagged one
        int[] materials = list(page.slots[1]);
        Arrays.sort(materials);
        assertEquals(spare, materials[0]);
        assertEquals(11, materials.length);
        // ten at most; a picked hero tapped again goes back
        for (int i = 0; i < 11; i++) {
            press(ui, 10000 + spare + i);
        }
        assertEquals(10, page.selectedCount);
        assertShown("10명");
        press(ui, 10000 + spare);
        assertEquals(9, page.selectedCount);
        assertFalse(data.units.get(spare).hasSkill);
        // none once the picked EXP (100 a star-1 hero) lifts the master to its level cap
        master.maxLevel = 10;
        press(ui, 10000 + spare);
        assertShown("경험치");
        // none for a master at its highest level
        master.maxLevel = 1;
        press(ui, 10000 + spare);
        assertShown("최대치");
        assertEquals(9, page.selectedCount);
    }

    @Test
    public void enhanceCostsTheRanksGoldPerMaterialAndIsPaidBeforeItIsAsked() throws Exception {
        MessageDialog ui = menus(30);
        BattleSettings data = ui.playerData;
        data.capacity = 40;
        data.units.clear();
        row(1001, 1, 30);
        row(2, 0, 30);
        int m = hero(data, 1001, 1);
        int first = hero(data, 2, 3);
        hero(data, 2, 3);
        open(ui, 2);
        press(ui, 10000 + m);
        press(ui, 68);
        frames(PRESS_FRAMES);
        HeroScreen page = ui.inventoryScreen;
        press(ui, 10000 + first);
        press(ui, 10000 + first + 1);
        // EXP: 100 a hero of tier 0, and 30% of it for each star past the first
        assertEquals(2 * (100 + 2 * 30), page.expInfo[1]);
        // rank 1 (the table's second row): 200 gold or 10 gems a material, as the page shows
        assertTrue(drawnTexts().toString(), drawnTexts().contains(com.obreto.ms.battle.MathUtil.formatNumber(400)));
        data.gold = 2 * GameConfig2.LEVEL_GOLD[1] - 1;
        int before = server.log.size();
        press(ui, 98);
        assertEquals(4, ui.prompt.mode);
        ui.prompt.setMode(-1);
        press(ui, 127);
        assertEquals(2 * 2 * (100 + 2 * 30), page.expInfo[1]);
        data.gems = 2 * GameConfig2.LEVEL_LIMITS[1] - 1;
        press(ui, 98);
        assertEquals(5, ui.prompt.mode);
        ui.prompt.setMode(-1);
        press(ui, 127);
        data.gold++;
        press(ui, 98);
        String request = answer(53, before);
        assertTrue(String.valueOf(request), request != null && request.contains("" + data.units.get(m).uid));
    }

    @Test
    public void fusionEvolveAwakenAndLimitBreakTakeTheirOwnKindOfMaterial() throws Exception {
        MessageDialog ui = menus(30);
        BattleSettings data = ui.playerData;
        data.capacity = 40;
        data.units.clear();
        HeroScreen page = ui.inventoryScreen;
        // fusion: heroes of the master's rank at their own highest level; one is picked
        row(0, 0, 5);
        row(1, 0, 5);
        row(1001, 1, 5);
        int m = hero(data, 0, 1);
        int same = hero(data, 1, 5);
        hero(data, 1001, 5);
        int below = hero(data, 1, 4);
        open(ui, 2);
        press(ui, 10000 + m);
        press(ui, 69);
        frames(PRESS_FRAMES);
        assertEquals(4, MessageDialog.currentScene);
        assertArrayEquals(new int[] {same}, list(page.slots[2]));
        press(ui, 10000 + same);
        press(ui, 10000 + below);
        assertEquals(same, page.selectedIndex);
        press(ui, 10000 + same);
        assertEquals(-1, page.selectedIndex);
        // evolve: heroes of the master's very type
        ui.onBackKey();
        frames(PRESS_FRAMES);
        row(3, 3, 5);
        int m2 = hero(data, 3, 5);
        int twin = hero(data, 3, 1);
        hero(data, 1003, 1);
        open(ui, 2);
        press(ui, 10000 + m2);
        press(ui, 70);
        frames(PRESS_FRAMES);
        assertEquals(5, MessageDialog.currentScene);
        assertArrayEquals(new int[] {twin}, list(page.slots[3]));
        // awaken: heroes of column 3 at star 35 whose row has rank 6, the master first; five at most
        ui.onBackKey();
        frames(PRESS_FRAMES);
        row(3004, 6, 35);
        row(3000, 1, 35);
        int m3 = hero(data, 3004, 35);
        hero(data, 3004, 34);
        hero(data, 3000, 35);
        for (int i = 0; i < 5; i++) {
            hero(data, 3004, 35);
        }
        open(ui, 2);
        press(ui, 10000 + m3);
        press(ui, 74);
        frames(PRESS_FRAMES);
        assertEquals(18, MessageDialog.currentScene);
        int[] materials = list(page.slots[4]);
        Arrays.sort(materials);
        assertArrayEquals(new int[] {m3, m3 + 3, m3 + 4, m3 + 5, m3 + 6, m3 + 7}, materials);
        assertEquals(1, page.selectedCount);
        assertEquals(m3, page.itemIndices[0]);
        for (int i = 3; i <= 7; i++) {
            press(ui, 10000 + m3 + i);
        }
        assertEquals(5, page.selectedCount);
        assertShown("5명");
        // limit break: into a general, a row whose column-3 entry has rank 7; the pressed one is
        // shown, for 1,000,000 gold
        ui.onBackKey();
        frames(PRESS_FRAMES);
        for (int i = 0; i < GameView.heroCount; i++) {
            GameView.unitTable[i][3].rank = i == 2 || i == 3 ? 7 : 6;
        }
        open(ui, 2);
        press(ui, 73);
        frames(PRESS_FRAMES);
        assertEquals(19, MessageDialog.currentScene);
        assertTrue(drawnTexts().toString(), evolvesInto(GameView.unitTable[2][3].name));
        press(ui, 210001);
        assertTrue(drawnTexts().toString(), evolvesInto(GameView.unitTable[3][3].name));
        data.gold = 1000000 - 1;
        press(ui, 200000);
        assertEquals(4, ui.prompt.mode);
    }

    /** The limit-break page names this general as the one the hero becomes. */
    private boolean evolvesInto(String general) {
        for (String line : drawnTexts()) {
            if (line.contains(general + "(5성")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gachaChecksTheRoomOfWhatEachSlotGivesAndTheFreeDrawsTheirWaitAndDailyCount() throws Exception {
        MessageDialog ui = menus(30);
        open(ui, 7);
        BattleSettings data = ui.playerData;
        GachaScreen gacha = ui.gachaScreen;
        GachaScreen.purchasePending = false;
        // a full hero list refuses the hero slots (1, 3) and slot 4, which gives both
        data.inventory.clear();
        data.capacity = data.heroes.size();
        data.cookies = PriceTables.thresholds[4];
        for (int slot : new int[] {1, 3, 4}) {
            gacha.handleButton(240 + slot);
            assertShown("인벤토리");
        }
        // a free draw waits for its slot's timer
        Arrays.fill(GameView.timeLimitsB, 0L);
        GameView.timeLimitsB[0] = GameView.nowMillis + 60000;
        gacha.handleButton(246);
        assertShown("기다려야");
        GameView.timeLimitsB[0] = 0;
        // the daily count holds back slot 4's free draw alone; slot 2's checks its own room (items)
        GameView.freeDrawLimit = 1;
        GameView.freeDrawsUsed = 1;
        data.capacity = data.heroes.size() + 20;
        while (data.inventory.size() < data.capacity) {
            data.inventory.add(new com.obreto.ms.battle.UnitData());
        }
        gacha.handleButton(248);
        assertShown("무료 뽑기");
        gacha.handleButton(246);
        assertShown("인벤토리");
        // under the count, slot 4's free draw needs room in both lists, as its paid draw does
        GameView.freeDrawsUsed = 0;
        gacha.handleButton(248);
        assertShown("인벤토리");
        assertFalse(GachaScreen.purchasePending);
        // a gem draw costs its slot's price
        data.inventory.clear();
        data.gems = PriceTables.thresholds[2] - 1;
        gacha.handleButton(242);
        assertFalse(GachaScreen.purchasePending);
        data.gems++;
        int before = server.log.size();
        gacha.handleButton(242);
        assertTrue(GachaScreen.purchasePending);
        assertTrue(answered(70, before));
        // its answer brings the drawn rune (slot 2 gives one) into the rune list
        assertTrue(until(() -> data.inventory.size() == 1, 10));
    }

    @Test
    public void runeMailsNeedRoomInTheRuneListForOneRuneOrForTen() throws Exception {
        MessageDialog ui = menus(150);
        press(ui, 371);
        frames(PRESS_FRAMES);
        assertEquals(12, MessageDialog.currentScene);
        BattleSettings data = ui.playerData;
        java.util.List<PendingItem> mails = ui.mailbox.mailItems;
        // the stand-in's mails arrive first
        long end = System.currentTimeMillis() + 10000;
        while (mails.isEmpty() && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        for (int type : new int[] {10, 21}) {
            PendingItem mail = new PendingItem();
            mail.type = type;
            mails.add(mail);
        }
        int runes = mails.size() - 2;
        data.capacity = data.effectList.size();
        clearMessages();
        press(ui, 29000 + runes);
        assertShown("룬 인벤토리");
        data.capacity = data.effectList.size() + 9;
        press(ui, 29000 + runes + 1);
        assertShown("룬 인벤토리");
        assertFalse(mails.get(runes + 1).hidden);
        press(ui, 29000 + runes);
        assertFalse(messages().contains("룬 인벤토리"));
        assertTrue(mails.get(runes).hidden);
    }

    /**
     * The infinite menu (scene 24): a hero kind goes in one slot only; the battle button (753)
     * asks no start with a team of three slots empty (the first one is named), nor in the
     * ranking's last hour.
     */
    @Test
    public void infiniteBattleNeedsEachTeamOutsideTheRankingsLastHour() throws Exception {
        MessageDialog ui = menus(150);
        // the menu's first story (tutorial flag 20) was seen
        GameView.saveData.tutorialFlags |= 1 << 20;
        // the week's rankings end a day on (the last hour is set below)
        System.setProperty("com.obreto.ms.server.weekEnd", String.valueOf(System.currentTimeMillis() + 86400000L));
        open(ui, 24);
        BattleMenu menu = ui.infiData;
        long end = System.currentTimeMillis() + 10000;
        // the state's answer (740) has filled the menu, its ranking last
        while (menu.names[0] == null && System.currentTimeMillis() < end) {
            seconds(0.1);
        }
        System.clearProperty("com.obreto.ms.server.weekEnd");
        int before = server.log.size();
        GameView.saveData.zoneB[0] = 0;
        press(ui, 768);
        press(ui, 41000);
        assertShown("같은 종류");
        press(ui, 753);
        assertShown("B Team");
        GameView.saveData.zoneB[3] = 1;
        GameView.saveData.zoneB[6] = 2;
        menu.endTime = GameView.nowMillis + 3600000L;
        press(ui, 753);
        assertShown("정산시간");
        frames(10);
        assertFalse(server.log.subList(before, server.log.size()).toString().contains("type 743"));
    }

    /**
     * The upgrade screen's gem rows ask on the hud (GameView.dialogs), not in the popup, whose own
     * modes 2 and 3 are other dialogs; the skill row's confirm buys the level (type 46, rank 0).
     */
    @Test
    public void gemRowAsksOnTheHudAndItsConfirmBuysTheSkillLevel() throws Exception {
        MessageDialog ui = menus(0);
        BattleSettings data = ui.playerData;
        data.tier[data.heroIndex] = 10;
        open(ui, 1);
        closeStories();
        int before = server.log.size();
        press(ui, 54);
        assertEquals(2, MessageDialog.game.hud.popupId);
        assertEquals(-1, ui.prompt.mode);
        press(ui, MenuPanel.CONFIRM);
        assertEquals(-1, MessageDialog.game.hud.popupId);
        String request = answer(46, before);
        assertTrue(String.valueOf(request), request != null && request.contains("MakeQueue.231=0"));
    }

    /** A new account founds a guild (the name and the account's number), and its management view shows once the game holds the guild's members. */
    private MessageDialog foundGuild(String name) throws Exception {
        System.setProperty("com.obreto.ms.server.gold", "50000");
        MessageDialog ui = menus(30);
        System.clearProperty("com.obreto.ms.server.gold");
        open(ui, 9);
        press(ui, 185);
        int before = server.log.size();
        type(name + accounts);
        assertTrue(answered(60000, before));
        press(ui, 553);
        assertTrue(until(() -> GameView.loginState.guildId > 0 && !GameView.loginState.members.isEmpty(), 10));
        return ui;
    }

    /** A leader's member row asks before the kick, which sends the member's id (60050); the leave asks too (60040). */
    @Test
    public void guildKickAndLeaveAskOnTheHudAndSendTheirRequests() throws Exception {
        MessageDialog ui = foundGuild("Kick");
        int before = server.log.size();
        MemberEntry member = new MemberEntry();
        member.id = 777;
        member.name = "M777";
        GameView.loginState.members.add(member);
        press(ui, 23000 + GameView.loginState.members.size() - 1);
        assertEquals(70, MessageDialog.game.hud.popupId);
        assertEquals(-1, ui.prompt.mode);
        assertTrue(drawnTexts().toString(), drawnTexts().contains("M777"));
        press(ui, MenuPanel.CONFIRM);
        String request = answer(60050, before);
        assertTrue(String.valueOf(request), request != null && request.contains("=777"));
        press(ui, 202);
        assertEquals(72, MessageDialog.game.hud.popupId);
        press(ui, MenuPanel.CONFIRM);
        assertTrue(answered(60040, before));
    }

    /** Closing the account (the popup's confirm 2003) takes a guild member out of the guild first (60040), whose answer goes on to the closing (11). */
    @Test
    public void closingTheAccountLeavesTheGuildFirst() throws Exception {
        MessageDialog ui = foundGuild("Close");
        int before = server.log.size();
        ui.prompt.handleButton(2003);
        assertTrue(answered(60040, before));
        assertTrue(answered(11, before));
        assertEquals(0L, GameView.loginState.guildId);
    }

    /**
     * The founder is the guild's leader on its member rows; a leader change that the guild chat
     * pushes (code 4) moves the leader's badge to the member it names.
     */
    @Test
    public void aPushedLeaderChangeMovesTheLeaderBadge() throws Exception {
        foundGuild("Lead");
        assertEquals(100, GameView.loginState.members.get(0).role);
        assertTrue(drawnTexts().toString(), drawnTexts().toString().contains("[\uc0ac\ub839\uad00]"));
        MemberEntry member = new MemberEntry();
        member.id = 777;
        GameView.loginState.members.add(member);
        synchronized (com.obreto.ms.battle.GuildChat.queueLock) {
            com.obreto.ms.battle.GuildChat.pendingQueue.add("{\"code\":4,\"guildIdx\":" + GameView.loginState.guildId
                    + ",\"userIdx\":777,\"nickName\":\"M777\",\"grade\":0,\"message\":\"777&M777\",\"sendTime\":0}");
        }
        frames(10);
        assertEquals(100, member.role);
        assertEquals(0, GameView.loginState.members.get(0).role);
    }
}
