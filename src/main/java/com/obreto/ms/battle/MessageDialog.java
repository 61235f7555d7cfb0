package com.obreto.ms.battle;

import java.util.ArrayList;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.kr.network.NetworkState;
import com.obreto.ms.kr.ui.*;

/*
 * The UI manager of the menus (gameState 20): holds the menu screens and the button state.
 */
public class MessageDialog {
    /** The central game object; set once by the constructor. */
    public static GameView game;
    public static MessageDialog instance;
    /** Menu scene shown (see MainScreen.applyPendingState): 0 lobby ... 24 event shop, 100 world map. */
    public static int currentScene;
    public static int menuState;
    /** Set while a request is out; touches are ignored until the answer clears it. */
    public static boolean inputLocked;
    public static int pendingCount;
    public static boolean needsRefresh;
    public static int dailyPopupIndex;

    /** Messages on screen, oldest first, with their type (0 notice, 1 warning) and ticks left. */
    public static final ArrayList<String> messages = new ArrayList<String>();
    public static final ArrayList<Integer> messageTypes = new ArrayList<Integer>();
    public static final ArrayList<Integer> messageTimers = new ArrayList<Integer>();
    static final int MESSAGE_TICKS = 120;

    public SpriteRenderer renderer;
    public TextRenderer textRenderer;
    public BattleSettings playerData;
    // The screens reach the renderer, the save data and the menu frame by these other names too;
    // each is set once to the same object.
    public SpriteRenderer spriteRenderer, graphics;
    public BattleSettings player, user, userData, party, heroState, saveData, battleData, manageData, profile;
    public MainScreen mainScreen, touchRouter;
    public HeroScreen heroScreen, slotPanel;
    /** Design size of the menus. */
    public int screenWidth = 1200;
    public int screenHeight = 720;
    /** The menu bar's tab that the open screen shows (-1: the lobby, none). */
    public int selectedTab;
    public int prevScene;

    /** Sheets the menu frame loads (MainScreen.loadTextures). */
    public ImageSheet guildRankIcons;
    public SpriteList raidNoticeAnim;
    public SpriteList warAlarmAnim;

    /** The menu frame; it also draws and tests every menu button. */
    public MainScreen buttons;
    public MainMenuScreen lobbyScreen;
    public UpgradeScreen upgradeScreen;
    public HeroScreen inventoryScreen;
    public GachaScreen gachaScreen;
    public RuneSynthesisView itemScreen;
    /** The rune screen, as the world map draws a dropped rune with it. */
    public RuneSynthesisView itemRenderer;
    public GuildScreen guildScreen;
    /** The guild screen, as the war page reaches it. */
    public GuildScreen menu;
    /** The arena, which the lobby opens through this name (setEnabled). */
    public ArenaScreen overlay;
    public int pendingNav = -1;
    public HealthMenu healthMenu;
    public ArenaScreen arenaScreen;
    /** Scene 11 (lobby 370, which first asks the friend list, type 20): the friend screen, by the menu frame's name. */
    public FriendScreen bossScreen;
    /** Scene 12 (lobby 371, whose badge counts its mails): the mailbox, as the menu frame names it. */
    public MailboxScreen nodeScreen;
    public EventBoardScreen eventScreen;
    /** Scene 14, the toy menu (its tickets, modes, ranking and rewards), as the menu frame opens it. */
    public ToyMenuScreen rankingScreen;
    public TowerScreen towerScreen;
    public MissionScreen missionScreen;
    public PetManagePanel petSlotScreen;
    /** Scene 20, the episode list (the chapters' stories), as the menu frame opens it. */
    public EpisodeSelectScreen chapterRewardScreen;
    /** Scene 21, the minigame picker (lobby 36), by the menu frame's name; the minigames return to it. */
    public StageClearMenu noticeScreen;
    /** Scene 23 (lobby 37), the boss battle's formation menu; the boss battle returns to it. */
    public FormationScreen mailScreen;
    /** Scene 24, the infinite mode's menu, as the menu frame opens it; its answers (740-745) fill it as infiData. */
    public BattleMenu eventShopScreen;
    public WorldMapScreen worldMap;
    /** The lobby and the friend screen walk their units with the world map's NPC walker. */
    public WorldMapScreen animator, unitMover;
    /** The guild war menu; its team grid presses ids 39000 + unit (MainScreen). */
    public WarView listScreen;
    public FriendScreen friendScreen;
    public FormationScreen formationView;
    /** The menu popup (PopupScreen modes). */
    public PopupScreen prompt;
    public BattleMenu infiData;
    public ToyMenuScreen toyMenu;
    public EpisodeSelectScreen episodeScreen;
    public StageClearMenu miniGameMenu;

    public MessageDialog(GameView owner) {
        game = owner;
        instance = this;
        // The common sheet (menu_default) that the title, the menus and the battles draw from.
        GameView.loadRawImage(GameView.commonImage, R.raw.menu_default);
        renderer = GameView.renderer;
        textRenderer = GameView.sceneDrawer;
        playerData = GameView.saveData;
        spriteRenderer = graphics = renderer;
        player = user = userData = party = heroState = saveData = battleData = manageData = profile = playerData;
        buttons = mainScreen = touchRouter = new MainScreen(this);
        lobbyScreen = new MainMenuScreen(this);
        upgradeScreen = new UpgradeScreen(this);
        inventoryScreen = heroScreen = slotPanel = new HeroScreen(this);
        gachaScreen = new GachaScreen(this);
        itemScreen = itemRenderer = new RuneSynthesisView(this);
        guildScreen = menu = new GuildScreen(this);
        healthMenu = new HealthMenu(this);
        arenaScreen = overlay = new ArenaScreen(this);
        nodeScreen = mailbox = new MailboxScreen(this);
        eventScreen = new EventBoardScreen(this);
        rankingScreen = toyMenu = new ToyMenuScreen(this);
        towerScreen = new TowerScreen(this);
        missionScreen = new MissionScreen(this);
        petSlotScreen = new PetManagePanel(this);
        worldMap = animator = unitMover = new WorldMapScreen(this);
        listScreen = new WarView(this);
        bossScreen = friendScreen = new FriendScreen(this);
        mailScreen = formationView = new FormationScreen(this);
        prompt = new PopupScreen(this);
        eventShopScreen = infiData = new BattleMenu(this);
        game.shop = new ShopScreen(this);
        episodeScreen = chapterRewardScreen = new EpisodeSelectScreen(this);
        noticeScreen = miniGameMenu = new StageClearMenu(this);
        shareBattleNames();
        shareNetworkNames();
    }

    /**
     * Entering the menus (gameState 20): the frame's sheets and the lobby. The scene that a
     * battle's exit asks for (GameView.showScreen) follows from the lobby: the world map's
     * opening closes the lobby, whatever scene is current (MainScreen.applyPendingState).
     */
    public void open() {
        GameView.loadIconSheets();
        buttons.loadTextures();
        buttons.resetAnimation();
        currentScene = 0;
        lobbyScreen.open();
    }

    /** Queues a message; type 0 is a notice, 1 a warning. */
    public static void showMessage(String text, int type) {
        synchronized (messages) {
            messages.add(text);
            messageTypes.add(type);
            messageTimers.add(MESSAGE_TICKS);
        }
    }

    public static void show(String text, int type) {
        showMessage(text, type);
    }

    public static void showToast(String text, int type) {
        showMessage(text, type);
    }

    /**
     * A text box at (x, y) of w by h while timer runs (> 0), with the letter spacing given
     * (Korean -2, English -1). Text uses the renderer's $ codes.
     */
    public void drawTooltip(float x, float y, float w, float h, String text, int size, int timer, int spacing) {
        if (timer <= 0) {
            return;
        }
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.8F);
        renderer.fillRect(x, y, w, h);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, size, 255, 255, 255, 255);
        textRenderer.drawText(text, x + 8, y + 8, spacing, 0);
    }

    public void showTooltip(float x, float y, float w, float h, String text, int size, int timer, int spacing) {
        drawTooltip(x, y, w, h, text, size, timer, spacing);
    }

    /** A rank badge (frame emblem of the guild rank sheet) at (x, y); state 1 dims it. */
    public void drawRankIcon(int emblem, float x, float y, float scale, int state) {
        if (guildRankIcons == null || emblem < 0) {
            return;
        }
        if (state == 1) {
            SpriteRenderer.setColor(0.5F, 0.5F, 0.5F, 1.0F);
        }
        renderer.drawScaled(guildRankIcons, emblem, x, y, scale);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** The box that tells how many of the listed heroes are picked, at (x, y) of w by h. */
    public void drawSelectionInfo(float x, float y, float w, float h, int[] items, int size, int count, int spacing) {
        SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.6F);
        renderer.fillRect(x, y, w, h);
        SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        textRenderer.setFont(1, size, 255, 255, 255, 255);
        textRenderer.drawText(count + (GameView.language == 0 ? "명 선택" : " selected"), x + w / 2, y + h / 2, spacing, 20);
    }

    /** Item icon frame of icon sheet sheet at (x, y); the pet page draws its materials with it. */
    public void drawIcon(int sheet, int frame, float x, float y, int id, float scale) {
        renderer.drawScaled(GameView.iconImages[sheet], frame, x, y, scale);
    }

    /** A player portrait: frame of portrait sheet id. */
    public void drawPortrait(int id, float x, float y, float scale, int frame) {
        renderer.drawScaled(GameView.portraitSheets[id], frame, x, y, scale);
    }

    /** True once the line has been shown for its whole duration. */
    public boolean drawSpeechBubble(float x, float y, String text, int size, int timer, int duration) {
        drawFloatingText(x, y, text, size, timer, duration);
        return timer >= duration;
    }

    /** A line said by a unit at (x, y), shown while timer is below duration. */
    public void drawFloatingText(float x, float y, String text, int size, int timer, int duration) {
        if (timer >= duration) {
            return;
        }
        textRenderer.setFont(1, size, 255, 255, 255, 255);
        textRenderer.setOutlineColor(0, 0, 0, 255);
        textRenderer.drawText(text, x, y, -1, 20);
    }

    /** Queues a switch to menu scene n (MainScreen.applyPendingState). */
    public void setScene(int n) {
        buttons.nextState = n;
    }

    public static void refreshScreen() {
        needsRefresh = true;
    }

    /**
     * True when the hero (type 0) or item (type 1) inventory has no room for max(extra, 1) more.
     */
    public boolean isInventoryFull(int type, int extra) {
        int need = Math.max(extra, 1);
        if (type == 0) {
            return playerData.units.size() + need > playerData.capacity;
        }
        return playerData.effectList.size() + need > playerData.capacity;
    }

    /** A stage (0-based, normal difficulty) is cleared once it has a star. */
    public boolean isStageCleared(int stage) {
        return playerData.stageStars[0][playerData.heroIndex][stage] > 0;
    }

    public boolean isUnlocked(int stage) {
        return isStageCleared(stage);
    }

    public boolean hasClearedStage(int stage) {
        return isStageCleared(stage);
    }

    /**
     * The list replies leave their list in NetworkState and raise its flag; the screens that show
     * the list take it here: the arena's ranking (flagN), opponents (flagO) and hall of fame
     * (flagL), the guild's recommended guilds (heroesReady) and guild ranking (heroes2Ready), the
     * toy menu's ranking (assetsUpdated).
     */
    private void takeListReplies() {
        if (NetworkState.flagN || NetworkState.flagO) {
            take(NetworkState.flagN ? arenaScreen.rankEntries : arenaScreen.opponentEntries, NetworkState.pendingRecords);
            NetworkState.flagN = NetworkState.flagO = false;
        }
        if (NetworkState.flagL) {
            NetworkState.flagL = false;
            take(arenaScreen.hallRecords, NetworkState.pendingEntries);
            arenaScreen.prepareHallPage();
        }
        if (NetworkState.heroesReady) {
            NetworkState.heroesReady = false;
            take(guildScreen.guildCandidates, NetworkState.pendingHeroes);
            guildScreen.updateCandidateList();
        }
        if (NetworkState.heroes2Ready) {
            NetworkState.heroes2Ready = false;
            take(guildScreen.rankingEntries, NetworkState.pendingHeroes2);
            guildScreen.buildRankingList();
        }
        if (NetworkState.assetsUpdated) {
            NetworkState.assetsUpdated = false;
            take(toyMenu.rankingEntries, NetworkState.pendingAssets);
            toyMenu.buildRankingList();
        }
    }

    private static <T> void take(ArrayList<T> shown, ArrayList<T> replied) {
        synchronized (replied) {
            shown.clear();
            shown.addAll(replied);
        }
    }

    /** One frame of the menus: scene switch, button press, the open screen, messages. */
    public void update() {
        takeListReplies();
        // The guild's messages (pushes, and the player's own) reach the chat and the guild.
        GuildChat.processPending(GameView.appContext);
        // The server has answered the toy menu's entry (type 110): the toy round is played.
        if (pendingNetRequestA) {
            pendingNetRequestA = false;
            game.enterBattle(50, 0);
            return;
        }
        startAnsweredBattle();
        buttons.applyPendingState();
        // The story panel is modal: its confirm button's press plays through its own update.
        if (!game.rewardPopup.active) {
            buttons.processSelectedAction();
        }
        buttons.animateSelected();
        buttons.updateScroll();
        MainScreen.animateDisplayValues();
        switch (currentScene) {
            case 0: lobbyScreen.update(); break;
            case 1: upgradeScreen.update(); break;
            case 2: case 3: case 4: case 5: case 6: case 18: case 19: inventoryScreen.tick(); break;
            case 7: gachaScreen.update(); break;
            case 8: itemScreen.update(); break;
            case 9: guildScreen.update(); break;
            case 10: arenaScreen.update(); break;
            case 11:
                // The lobby's 370 sets the scene without opening it: its first frame opens the list tab.
                if (friendScreen.friendImages == null) {
                    friendScreen.loadTabResources(0);
                }
                // The friend list's answer (type 20) came: the list is built anew, as in popups 30-35.
                if (com.obreto.ms.kr.network.FriendListState.reloadPending) {
                    com.obreto.ms.kr.network.FriendListState.reloadPending = false;
                    friendScreen.populateList(0);
                }
                bossScreen.update();
                break;
            case 12: nodeScreen.update(); break;
            case 13: eventScreen.update(); break;
            case 14: rankingScreen.update(); break;
            case 15: towerScreen.update(); break;
            case 16: missionScreen.update(); break;
            case 17: petSlotScreen.update(); break;
            case 20: chapterRewardScreen.updateScroll(); break;
            case 21: miniGameMenu.updateAnimation(); break;
            case 23: mailScreen.update(); break;
            case 24: eventShopScreen.update(); break;
            case 100: worldMap.update(); break;
            default: break;
        }
        prompt.update();
        updateMessages();
    }

    /** The warnings and notices age: the menus and the title tick them. */
    public void updateMessages() {
        synchronized (messages) {
            for (int i = messageTimers.size() - 1; i >= 0; i--) {
                int left = messageTimers.get(i) - 1;
                if (left <= 0) {
                    messages.remove(i);
                    messageTypes.remove(i);
                    messageTimers.remove(i);
                } else {
                    messageTimers.set(i, left);
                }
            }
        }
    }

    public void draw() {
        if (currentScene != 0 && currentScene != 100) {
            buttons.drawScrollingBackground();
        }
        switch (currentScene) {
            case 0: lobbyScreen.draw(); break;
            case 1: upgradeScreen.draw(); break;
            case 2: case 3: case 4: case 5: case 6: case 18: case 19: inventoryScreen.drawCurrentState(); break;
            case 7: gachaScreen.draw(); break;
            case 8: itemScreen.draw(); break;
            case 9: guildScreen.draw(); break;
            case 10: arenaScreen.draw(); break;
            case 11: bossScreen.draw(); break;
            case 12: nodeScreen.draw(); break;
            case 13: eventScreen.draw(); break;
            case 14: rankingScreen.draw(); break;
            case 15: towerScreen.draw(); break;
            case 16: missionScreen.draw(); break;
            case 17: petSlotScreen.draw(); break;
            case 20: chapterRewardScreen.draw(); break;
            case 21: miniGameMenu.draw(); break;
            case 23: mailScreen.draw(); break;
            case 24: eventShopScreen.draw(); break;
            case 100: worldMap.draw(); break;
            default: break;
        }
        buttons.drawScreen();
        game.shop.draw();
        game.hud.draw(this);
        prompt.draw();
        // The tutorial's hints of its step and of the guide chain, and the story panel over all.
        game.bottomBar.updateStep(GameView.saveData.tutorialStep);
        game.bottomBar.updateHint(GameView.saveData.guideStep);
        if (game.rewardPopup.active) {
            game.rewardPopup.render();
        }
        drawMessages();
    }

    /** The warnings and notices over the screen, for two seconds each. */
    public void drawMessages() {
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                if (messageTypes.get(i) == 1) {
                    textRenderer.setFont(1, 24, 255, 90, 90, 255);
                } else {
                    textRenderer.setFont(1, 24, 255, 255, 255, 255);
                }
                textRenderer.setOutlineColor(0, 0, 0, 255);
                textRenderer.drawText(messages.get(i), screenWidth / 2, 300 + i * 34, -1, 20);
            }
        }
    }

    public void onTouch(TouchEvent touch) {
        if (inputLocked) {
            return;
        }
        if (game.rewardPopup.active) {
            game.rewardPopup.onTouch(touch);
            return;
        }
        if (prompt.mode >= 0) {
            prompt.handleTouch(touch);
            return;
        }
        if (game.shop.visible) {
            game.shop.onTouch(touch);
            return;
        }
        if (game.hud.onTouch(this, touch)) {
            return;
        }
        buttons.handleTouch(touch);
        switch (currentScene) {
            case 0: lobbyScreen.onTouch(touch); break;
            case 1: upgradeScreen.onTouch(touch); break;
            case 2: case 3: case 4: case 5: case 6: case 18: case 19: inventoryScreen.draw(touch); break;
            case 7: gachaScreen.onTouch(touch); break;
            case 8: itemScreen.handleAllTouch(touch); break;
            case 9: guildScreen.onTouch(touch); break;
            case 10: arenaScreen.onTouch(touch); break;
            case 11: bossScreen.onTouch(touch); break;
            case 12: nodeScreen.onTouch(touch); break;
            case 13: eventScreen.onTouch(touch); break;
            case 14: rankingScreen.onTouch(touch); break;
            case 15: towerScreen.onTouch(touch); break;
            case 16: missionScreen.onTouch(touch); break;
            case 17: petSlotScreen.onTouch(touch); break;
            case 20: chapterRewardScreen.handleTouch(touch); break;
            case 21: miniGameMenu.handleTouch(touch); break;
            case 23: mailScreen.onTouch(touch); break;
            case 24: eventShopScreen.onTouch(touch); break;
            case 100: worldMap.renderScene(touch); break;
            default: break;
        }
    }

    /** The back key leaves a menu scene for the lobby, as the back buttons do. */
    public void onBackKey() {
        if (currentScene != 0 && buttons.selectedId == -1) {
            buttons.selectButton(56);
        }
    }

    // The network replies reach the menu screens by these names; shareNetworkNames sets each to
    // the one screen object.
    public HeroScreen heroPanel, itemList;
    public RuneSynthesisView runePanel;
    public MailboxScreen mailbox;
    public MainScreen units, selectView;
    /** screenSelector: the popup that the rename's answer lets go (select(-1) closes it). */
    public PopupScreen pendingView, dialogState, popupStack, popupScreen, screenSelector;
    public WarView menuPanel;
    public UpgradeScreen bannerPanel;
    /** The arena's top players and the PvP map that the PvP replies fill. */
    public ArenaRoster roster = new ArenaRoster();
    /** The id ranges of the draw pools that a bought product switches to (PacketHandler). */
    public DrawRanges state = new DrawRanges();
    /** The mission items the server lists with the encode seed (owned flags). */
    public ItemCollection inventory = new ItemCollection();
    /** The list panel that the friend screen shares and resets on its friends tab. */
    public RosterSorter listPanel = new RosterSorter();
    /** Frames before the guild war effect plays once the war week starts (PingProcessHandler). */
    public int cooldownTicks;
    /** False once the title's loading step is done (SelectScreen). */
    public boolean loadingVisible = true;
    /** The notice text (type 70000) and the frames it stays counting down. */
    public static String countdownLabel = "";
    public static int countdownTicks;
    /**
     * Set by the network replies for the menus to act on at their next frame: a refresh of the
     * data that the reply changed, or the reply's follow-up request.
     */
    public static boolean pendingRestartRequest, pendingNetRequestA, pendingNetRequestB, pendingNetRequestC,
            pendingNetRequestD, pendingNetRequestF, pendingNetRequestG, pendingNetRequestH, pendingNetRequestR,
            pendingSpecialEvent, pendingSaveRequest, pendingRewardCheck, pendingReload, pendingRefresh,
            pendingGuildEvent, pendingFirstLoad, pendingEffectTrigger;
    /** The reward queue that the title's last step resets (type and position). */
    public static int rewardQueueType, rewardQueueIndex;

    private void shareNetworkNames() {
        heroPanel = itemList = heroScreen;
        runePanel = itemScreen;
        units = selectView = buttons;
        pendingView = dialogState = popupStack = popupScreen = screenSelector = prompt;
        menuPanel = listScreen;
        bannerPanel = upgradeScreen;
    }

    public static void showDialog(String text, int type) {
        showMessage(text, type);
    }

    /** Shows message code of the network message table with the given type (1 warning). */
    public void showMessage(int type, int code) {
        showMessage(com.obreto.ms.kr.network.NetMessages.messageTable[GameView.language][code], type);
    }

    /** A feature opens with the stage that unlocks it (e.g. 24, as the lobby checks it). */
    public boolean hasFeature(int stage) {
        return isStageCleared(stage);
    }

    /**
     * The coupon's answer (type 70100) sets the state of the coupon's text field (index 3), as the
     * coupon popup does through the game's setEditTextState.
     */
    public void setState(int index, int mode) {
        game.setEditTextState(index, mode);
    }

    // The battle scenes reach the menu frame (its buttons), the hero card and rune screens, the
    // arena's tier icons and the episode screen's reward icons by these names; shareBattleNames
    // sets each to the one object.
    public MainScreen dialogs, screen, popupLayer, buttonDrawer, spriteDrawer, panel, painter;
    public HeroScreen itemDrawer, slotView;
    public RuneSynthesisView itemView, gearTable, rollHelper, skillCalc;
    public ArenaScreen numberFormatter;
    public EpisodeSelectScreen iconMapper, banner;
    public WorldMapScreen battleScene;
    public EventBoardScreen eventInfo;
    /** The cartoon replay (CartoonScene) is closed through the UI manager itself. */
    public MessageDialog settings;
    /** The guild rank sheet that the raid battle loads and releases for its member list. */
    public ImageSheet rankIcon;
    /** The menu scene that a finished arena battle goes back to: the arena. */
    public int nextScreen = 10;
    /** A battle popup waiting to open (-1: none); the battle scenes then ignore touches. */
    public int pendingPopup = -1;
    /** The captain's level changed in a stage battle: the lobby reads its units again. */
    public boolean unitsChanged;

    /** The server has answered a stage's start (type 40): the world map's stage is played. */
    private void startAnsweredBattle() {
        if (pendingSaveRequest) {
            pendingSaveRequest = false;
            game.enterBattle(30, worldMap.selectedStage + worldMap.pageIndex * 10);
        }
        // The arena's fight (type 91, or 96's replay) and the tower floor's start (702) enter
        // their battles.
        if (pendingRestartRequest) {
            pendingRestartRequest = false;
            game.enterBattle(40, 0);
        }
        if (pendingNetRequestC) {
            pendingNetRequestC = false;
            game.enterBattle(90, towerScreen.currentFloor);
        }
        // The guild war's record (type 210) fills both sides; the raid's start (601) and the war
        // battle's (221, or 223's replay) enter their battles.
        if (NetworkState.recordData != null) {
            Stage.readRecord(WarView.squads, NetworkState.recordData);
            NetworkState.recordData = null;
        }
        // The raid's entry (564, type 60100) admitted the player: the raid's start is asked.
        if (GameView.resultReady) {
            GameView.resultReady = false;
            com.obreto.ms.kr.network.NetworkFacade.requestStart();
        }
        if (pendingNetRequestB) {
            pendingNetRequestB = false;
            game.enterBattle(60, 0);
        }
        if (pendingNetRequestF) {
            pendingNetRequestF = false;
            game.enterBattle(100, 0);
        }
        // The boss battle's start (type 232, which also sets the mine's count) enters it.
        if (pendingNetRequestG) {
            pendingNetRequestG = false;
            game.enterBattle(110, 0);
        }
        // The episode's start (type 160, sent by the episode list's 800-804) enters its battle.
        if (pendingNetRequestD) {
            pendingNetRequestD = false;
            game.enterBattle(80, EpisodeSelectScreen.selectedIndex);
        }
        // The infinite mode's start (type 743, the battle button 753) enters its battle.
        if (pendingNetRequestH) {
            pendingNetRequestH = false;
            game.enterBattle(70, 0);
        }
        // The minigame picker's start (type 170, which also sets its counts) enters the minigame.
        if (pendingNetRequestR) {
            pendingNetRequestR = false;
            game.enterBattle(130, 0);
        }
    }

    private void shareBattleNames() {
        dialogs = screen = popupLayer = buttonDrawer = spriteDrawer = panel = painter = buttons;
        itemDrawer = slotView = heroScreen;
        itemView = gearTable = rollHelper = skillCalc = itemScreen;
        numberFormatter = arenaScreen;
        iconMapper = banner = episodeScreen;
        battleScene = worldMap;
        eventInfo = eventScreen;
        settings = this;
    }

    /** A tutorial step and its talk entry, shown from a battle (GameView.handleTap). */
    public void showTutorial(int step, int entry, int mode) {
        game.handleTap(step, entry, mode);
    }

    /** The stage battle's pause shows the chat input field (index 5) of its settings screen. */
    public void openMenu(int index, int mode) {
        game.setEditTextState(index, mode);
    }

    /** Ends a cartoon replayed from the menus: its pages are released and the menus return. */
    public void closeCartoon() {
        game.cartoonScene.releaseResources();
        game.showScreen(currentScene);
    }

    // A unit's line over its head, under the names each battle mode calls it by.
    public void drawBubble(float x, float y, String text, int size, int timer, int duration) {
        drawFloatingText(x, y, text, size, timer, duration);
    }

    public void drawCallout(float x, float y, String text, int size, int timer, int duration) {
        drawFloatingText(x, y, text, size, timer, duration);
    }

    public void drawTextBubble(float x, float y, String text, int size, int timer, int duration) {
        drawFloatingText(x, y, text, size, timer, duration);
    }

    public void drawFadingText(float x, float y, String text, int size, int timer, int duration) {
        drawFloatingText(x, y, text, size, timer, duration);
    }
}
