/*
 * Runs the arena menu screen: it loads and releases its sprite sheets, draws a five-tab header
 * plus the active tab's panel, advances animation and list scrolling each frame, and turns touches
 * into numeric button ids. onTouch and the three list touch handlers register ids with the
 * manager's shared button helper: tabs use 204-208, ranking rows 24000+, opponent rows 25000+ and
 * record-list hits 26000+. onButton reacts to those ids by switching currentTab, loading a page or
 * sending a request through PacketSender, NetworkFacade or GuildChat. The ranking and opponent
 * tabs both fill the same teamSlots, equippedIds and equippedLevels, so only the visible tab's
 * selection is meaningful. The code also reads static search flags, the manager's manageData,
 * BattleInfo and GameView.saveData. Calls run in this order: open (assets, then enter), then
 * update and draw every frame with onTouch in between, and close to release the sheets that draw
 * and update dereference.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle4.HallRecord;
import com.obreto.ms.kr.battle4.ItemData;
import com.obreto.ms.kr.battle4.RosterDecoder;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.network.PacketSender;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class ArenaScreen {
    /**
     * Tab indices stored in currentTab; draw, update and onTouch all switch on these same 0-4
     * values, and the header button for tab t carries id 204 + t.
     */
    static final int TAB_HALL = 4;
    static final int TAB_OPPONENT = 2;
    static final int TAB_RANKING = 1;
    static final int TAB_RULES = 3;
    static final int TAB_SEARCH = 0;
    /**
     * Zero-based positions in rankEntries before which a tier heading is drawn. Entry 1 is rank 2,
     * so the first heading precedes rank 2, and the label at the same index in RANK_TIER_LABELS
     * names the tier that starts there. drawRankingTab and findRankHit both walk this table, and
     * each heading adds 23 px.
     */
    static final int[] RANK_TIER_BOUNDARIES = {1, 10, 50, 100, 1000, 5000, 10000, 50000, 100000};
    public static final int RANK_ROW_LIMIT = 10;
    static final int MAX_VISIBLE_ROWS = 10;
    /**
     * One row per language (0 Korean, 1 English) with nine labels each, matched index for index
     * with RANK_TIER_BOUNDARIES.
     */
    static final String[][] RANK_TIER_LABELS = {new String[]{"다음 티어 2~10위", "다음 티어 11~50위", "다음 티어 51~100위", "다음 티어 101~1000위", "다음 티어 1001~5000위", "다음 티어 5001~10000위", "다음 티어 10001~50000위", "다음 티어 50001~100000위", "다음 티어 100001~"}, new String[]{"Next Tier Ranking: 2~10", "Next Tier Ranking: 11~50", "Next Tier Ranking: 51~100", "Next Tier Ranking: 101~1000", "Next Tier Ranking: 1001~5000", "Next Tier Ranking: 5001~10000", "Next Tier Ranking: 10001~50000", "Next Tier Ranking: 50001~100000", "Next Tier Ranking: 100001~"}};
    /**
     * Zero-based season shown on the Hall of Fame tab, shared by every instance; buttons 215 and
     * 216 keep it within 0 to BattleInfo.turnTimer - 1 and request that season's data.
     */
    public static int seasonIndex;
    public static int sortMode;
    public static int pendingX;
    public static int pendingY;
    /**
     * Static flags shared across the screen. isBusy makes getSearchState return 2 and swaps the
     * opponent panel for an automatic re-search countdown. isUnavailable labels the re-search
     * button and removes its hit area in onTouch.
     */
    public static boolean isBusy = false;
    public static boolean isSearching = false;
    public static boolean isLocked = false;
    public static boolean isUnavailable = false;
    SpriteList background;
    SpriteList vsSprite;
    ImageSheet imageSet;
    MessageDialog manager;
    SpriteRenderer renderer;
    TextRenderer textPainter;
    public int currentTab;
    private boolean isDraggingOpponent;
    private boolean isDraggingRank;
    /**
     * Frame of the looping background sprite, advanced in update and reset to 0 by enter.
     */
    private int bgFrame;
    private boolean hasLoaded;
    /**
     * Set by enter when BattleInfo.offsetX is positive; update then calls PacketSender.sendCancel
     * once and clears it.
     */
    private boolean needsRefresh;
    /**
     * Moment, in GameView.nowMillis units, before which sharing a replay is refused and the share
     * buttons are drawn dimmed.
     */
    long shareCooldownUntil = 0;
    /**
     * Tab captions indexed [language][tab], drawn over the header buttons.
     */
    private String[][] tabLabels = {new String[]{"투기장 홈", "순 위", "친구순위", "기 록", "명예의 전당"}, new String[]{"Arena Home", "ranking", "Friend Rank", "Record", "Hall of Fame"}};
    /**
     * Scratch marks for drawTeamGrid's 3x3 grid; only indices 0-8 are used, and they are cleared
     * on every call.
     */
    private int[] cellOccupied;
    private boolean isDraggingHall;
    /**
     * Row hit at touch-down in the active list, or -1. One field serves all three lists because
     * only the visible tab receives touches. It is reset to -1 as soon as the finger moves far
     * enough to count as a scroll.
     */
    private int dragIndex;
    public ArrayList<ItemData> rankEntries;
    /**
     * Free re-searches left. While positive, the re-search button shows this count instead of the
     * 50 cost, and button 211 skips the low-gem popup.
     */
    public int remainingAttacks;
    /**
     * Rotation in degrees of the search spinner, kept in [0, 360) by update.
     */
    private float spinAngle;
    /**
     * -1 means the player's own team is shown and its card highlighted; otherwise it is an index
     * into rankEntries whose team is shown in teamSlots.
     */
    private int selectedRank;
    private int selectedOpponent;
    private int selectedRecord;
    /**
     * Top-six data of the chosen past season, indexed by place minus one; a null or empty name
     * hides that place's row.
     */
    public int[] playerPoints;
    public String[] playerNames;
    public int[] rankIcons;
    public ArrayList<HallRecord> hallRecords;
    /**
     * Six rows of nine codes, one row per team slot and one code per grid cell; drawTeamGrid turns
     * a code into a menuTexture frame as (code / 1000) * 5 + code % 1000 + 62.
     */
    public int[][] gridCodes;
    /**
     * Six units shown on the left of the ranking and opponent tabs, with index n placed at column
     * n % 3 and row n / 3; selectRank and selectOpponent reset and refill them in place.
     */
    public UnitSlot[] teamSlots;
    /**
     * Three pet ids for the team on show, -1 for an empty slot, paired by index with
     * equippedLevels; only ids of 0 or more are drawn.
     */
    public int[] equippedIds;
    public int[] equippedLevels;
    public ArrayList<ItemData> opponentEntries;
    /**
     * Frame of the VS overlay on the search tab; enter sets it to 0 and update parks it once the
     * animation has played.
     */
    public int vsAnimTick;
    /**
     * Five floats of scroll state per list. The drawing code reads [0] as the current offset in
     * pixels and [1] as the largest offset. The touch handlers add drag distance to [2] and zero
     * [3], and update passes the array to LevelUtils.stepSpring every frame.
     */
    public float[] scrollRank = new float[5];
    private float[] scrollHall = new float[5];
    public float[] scrollOpponent = new float[5];

    public ArenaScreen(MessageDialog manager) {
        this.manager = manager;
        this.renderer = manager.renderer;
        this.textPainter = manager.textRenderer;
        // The six slots are allocated once; later code only resets them or copies into them, so no
        // entry of teamSlots is ever null.
        this.teamSlots = new UnitSlot[6];
        for (int n = 0; n < 6; n++) {
            this.teamSlots[n] = new UnitSlot();
        }
        // Equivalent to new int[6][9]: one row of grid codes per team slot.
        this.gridCodes = (int[][]) Array.newInstance(Integer.TYPE, 6, 9);
        this.hallRecords = new ArrayList<>();
        this.rankIcons = new int[6];
        this.playerNames = new String[6];
        this.playerPoints = new int[6];
        this.rankEntries = new ArrayList<>();
        this.opponentEntries = new ArrayList<>();
        this.cellOccupied = new int[100];
        this.equippedIds = new int[3];
        this.equippedLevels = new int[3];
        // Every pet slot starts as -1 (empty) until a page load or selection fills it.
        this.equippedIds[2] = -1;
        this.equippedIds[1] = -1;
        this.equippedIds[0] = -1;
        this.remainingAttacks = 0;
    }

    public void loadAsset(int s) {
        // Loads one asset group per call, with s from 0 to 3, so loading can be spread over
        // several frames; any other value does nothing. Case 2 also calls showPanel(0, false), as
        // loadAllAssets does after loading the VS sprite.
        switch (s) {
            case 0:
                this.background = new SpriteList();
                ResourceLoader.loadSprites(this.background, "pvp_mainbg.fda");
                return;
            case 1:
                this.imageSet = new ImageSheet();
                ResourceLoader.loadImages(this.imageSet, "pvp_img.ida");
                return;
            case 2:
                this.vsSprite = new SpriteList();
                ResourceLoader.loadSprites(this.vsSprite, "pvp_mainvs.fda");
                MessageDialog.game.showPanel(0, false);
                return;
            case 3:
                this.manager.petSlotScreen.petIconImage = new ImageSheet();
                ResourceLoader.loadImages(this.manager.petSlotScreen.petIconImage, "pet_icon_part00.ida");
                return;
            default:
                return;
        }
    }

    public void loadAllAssets() {
        // Loads the same four groups as loadAsset 0-3 in one go, through GameView's loaders
        // instead of ResourceLoader; open uses this path.
        this.background = new SpriteList();
        GameView.loadSprite(this.background, "pvp_mainbg.fda");
        this.imageSet = new ImageSheet();
        GameView.loadImageSet(this.imageSet, "pvp_img.ida");
        this.vsSprite = new SpriteList();
        GameView.loadSprite(this.vsSprite, "pvp_mainvs.fda");
        MessageDialog.game.showPanel(0, false);
        this.manager.petSlotScreen.petIconImage = new ImageSheet();
        GameView.loadImageSet(this.manager.petSlotScreen.petIconImage, "pet_icon_part00.ida");
    }

    public void unloadAssets() {
        // Releases and nulls every sheet that loadAllAssets created, including the pet icon sheet
        // stored on petSlotScreen, so that screen has no pet icons until one is loaded again.
        ResourceLoader.releaseSprites(this.background);
        this.background = null;
        ResourceLoader.releaseImages(this.imageSet);
        this.imageSet = null;
        ResourceLoader.releaseSprites(this.vsSprite);
        this.vsSprite = null;
        ResourceLoader.releaseImages(this.manager.petSlotScreen.petIconImage);
        this.manager.petSlotScreen.petIconImage = null;
    }

    public void enter(boolean isDismiss) {
        // Resets per-visit state. The background and VS animations restart at frame 0, which lets
        // the VS sound play again; the search tab becomes active and no navigation is pending.
        this.bgFrame = 0;
        this.currentTab = 0;
        this.spinAngle = 0.0f;
        this.manager.pendingNav = -1;
        this.vsAnimTick = 0;
        // State 1 means the search window is open but the player's own arena formation is empty,
        // so the player is told at once that no battle can start.
        if (getSearchState() == 1) {
            switch (GameView.language) {
                case 0:
                    MessageDialog.show("투기장 배치에 아무도 없어서 대전 할 수 없습니다.", 1);
                    break;
                case 1:
                    MessageDialog.show("There’s no one in the Arena. You can’t join the battle. ", 1);
                    break;
            }
        }
        if (BattleInfo.offsetX > 0) {
            this.needsRefresh = true;
        } else {
            this.needsRefresh = false;
        }
        this.hasLoaded = false;
    }

    public void loadRankingPage() {
        // Requests list 0 and clears the row selection, so the player's own card is highlighted.
        // Pets come from the second row of saveData.formationIds, with each level looked up by pet
        // id.
        PacketSender.sendSlot(0);
        this.selectedRank = -1;
        for (int n = 0; n < 3; n++) {
            this.equippedIds[n] = GameView.saveData.formationIds[1][n];
            // A negative id is an empty pet slot with no level to look up; its old level stays in
            // the array but is never drawn.
            if (this.equippedIds[n] >= 0) {
                this.equippedLevels[n] = GameView.saveData.formationLevels[this.equippedIds[n]];
            }
        }
    }

    public void loadOpponentPage() {
        // Same steps as loadRankingPage, except that it requests list 1 and clears the opponent
        // selection.
        PacketSender.sendSlot(1);
        this.selectedOpponent = -1;
        for (int n = 0; n < 3; n++) {
            this.equippedIds[n] = GameView.saveData.formationIds[1][n];
            if (this.equippedIds[n] >= 0) {
                this.equippedLevels[n] = GameView.saveData.formationLevels[this.equippedIds[n]];
            }
        }
    }

    public void prepareHallPage() {
        // The scroll range is the total row height minus the 425 px viewport. Ten records give 650
        // - 425 = 225. Six or fewer give a range of zero or less, which hides the scrollbar and
        // stops dragging.
        this.scrollHall[1] = (float) (65 * this.hallRecords.size());
        this.scrollHall[1] -= 425.0f;
        this.scrollHall[0] = 0.0f;
        this.selectedRecord = -1;
        // The roster is decoded once per restore, because the flag is cleared straight after the
        // decode.
        if (BattleInfo.restored) {
            RosterDecoder.decodeRoster(BattleInfo.boards[1], BattleInfo.scratchBoard);
            BattleInfo.restored = false;
        }
    }

    public void onFormationTab() {
    }

    public int getSearchState() {
        // Result codes: 2 busy; 0 search window open and at least one unit in saveData.stepTable;
        // 1 window open but that formation empty; 3 window closed. enter reacts to 1, and cooldown
        // treats only 0 as ready.
        if (isBusy) {
            return 2;
        }
        // The window counts as open up to and including the millisecond equal to searchEndTime.
        if (this.manager.manageData.searchEndTime >= GameView.nowMillis) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 2; col++) {
                    // A single non-negative entry anywhere in the 3x2 table is enough to return 0.
                    if (GameView.saveData.stepTable[row][col] >= 0) {
                        return 0;
                    }
                }
            }
            return 1;
        } else if (!isBusy) {
            return 3;
        } else {
            return 2;
        }
    }

    public void drawBackground() {
        this.renderer.drawSprite(this.background, 0.0f, 0.0f, this.bgFrame);
    }

    public void drawHeader() {
        // Time left is NetworkWatchdog.pingDeadline minus now, formatted by
        // ByteReader.formatRemaining.
        this.renderer.drawImage(this.imageSet, 7, 76.0f, 75.0f);
        this.textPainter.setStyle(1, 19, 255, 255, 255, 255);
        this.textPainter.setShadow(0, 0, 0, 255);
        String timer = ByteReader.formatRemaining(NetworkWatchdog.pingDeadline - GameView.nowMillis);
        switch (GameView.language) {
            case 0:
                this.textPainter.drawText("시즌보상: " + timer, 255.0f, 99.0f, -1, 0);
                break;
            case 1:
                this.textPainter.drawText("Season Reward: " + timer, 255.0f, 99.0f, -1, 0);
                break;
        }
        for (int tab = 0; tab < 5; tab++) {
            // Tabs sit 130 px apart from x = 505 (505, 635, 765, 895, 1025). The active tab uses
            // frame 1 and the others frame 2. The id 204 + tab matches what onTouch registers and
            // what onButton switches on.
            float bx = (float) ((tab * 130) + 505);
            if (tab == this.currentTab) {
                this.manager.buttons.drawButton(this.imageSet, 1, bx, 82.0f, tab + 204, 0);
            } else {
                this.manager.buttons.drawButton(this.imageSet, 2, bx, 82.0f, tab + 204, 0);
            }
            // The new-item badge belongs to tab 3 and is placed from MainScreen.drawX/drawY, which
            // are read straight after that tab's button is drawn; pressing button 207 clears
            // GameView.newBadge.
            if (GameView.newBadge && tab == 3) {
                this.manager.buttons.drawNewBadge(MainScreen.drawX + 102.0f, MainScreen.drawY - 11.0f, MainScreen.drawScale);
            }
            this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            // The caption is centred on the rectangle in MainScreen.drawX/Y/Width/Height, read
            // right after the tab's button draw, and scaled by MainScreen.drawScale.
            this.textPainter.drawTextScaled(this.tabLabels[GameView.language][tab], (MainScreen.drawX + (MainScreen.drawWidth / 2.0f)) - 0.0f, (MainScreen.drawY + (MainScreen.drawHeight / 2.0f)) - 0.0f, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
        }
    }

    public int tierIconIndex(int rank) {
        // Maps a rank to a tier icon offset; callers add 80 to get the commonImage frame. Example:
        // rank 37 fails every test up to <= 10, passes <= 50 and returns 4, so frame 84 is drawn.
        // Ranks below 1 and above 100000 both get 29.
        if (rank < 1) {
            return 29;
        }
        if (rank == 1) {
            return 0;
        }
        if (rank <= 2) {
            return 1;
        }
        if (rank <= 3) {
            return 2;
        }
        if (rank <= 10) {
            return 3;
        }
        if (rank <= 50) {
            return 4;
        }
        if (rank <= 100) {
            return 5;
        }
        if (rank <= 500) {
            return 6;
        }
        if (rank <= 1000) {
            return 7;
        }
        if (rank <= 2000) {
            return 8;
        }
        if (rank <= 3000) {
            return 9;
        }
        if (rank <= 5000) {
            return 25;
        }
        if (rank <= 10000) {
            return 26;
        }
        if (rank <= 50000) {
            return 27;
        }
        if (rank <= 100000) {
            return 28;
        }
        return 29;
    }

    // Walks the tier table (from row 4) until the rank threshold is reached or the table ends.
    public int getTierReward(int rank) {
        // Column 1 of each row holds the rank threshold and column 0 the value returned. With
        // thresholds 1000, 100, 10 and 0 in rows 4-7, rank 50 moves past 1000 and 100, stops at
        // row 6 (10 is not above 50) and returns tierTable[6][0]. Rank 5 would run on to row 7,
        // where the zero threshold ends the walk. Row 4 itself is compared without the zero check.
        int n = 0;
        while (GameConfig2.tierTable[n + 4][1] > rank) {
            n++;
            if (GameConfig2.tierTable[n + 4][1] == 0) {
                break;
            }
        }
        return GameConfig2.tierTable[n + 4][0];
    }

    private void drawSearchTab() {
        this.renderer.drawImage(this.imageSet, 3, 0.0f, 153.0f);
        this.renderer.drawImage(this.imageSet, 23, 534.0f, 151.0f);
        this.manager.buttons.drawButton(this.imageSet, 8, 84.0f, 479.0f, 209, 0);
        this.manager.buttons.drawButton(this.imageSet, 11, 84.0f, 528.0f, 214, 0);
        this.renderer.drawImage(this.imageSet, 5, 252.0f, 484.0f);
        // The spinner turns about its own centre (half the frame's width and height) by spinAngle,
        // which update advances.
        this.renderer.drawImageRotated(this.imageSet, 4, 257.0f, 487.0f, this.imageSet.frames[4].width / 2, this.imageSet.frames[4].height / 2, this.spinAngle);
        // After searchEndTime the label reads "Searching"; before it, the remaining time is
        // appended to the label.
        if (this.manager.manageData.searchEndTime < GameView.nowMillis) {
            this.textPainter.setStyle(1, 17, 255, 198, 0, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            ByteReader.formatRemaining(this.manager.manageData.searchEndTime - GameView.nowMillis);
            switch (GameView.language) {
                case 0:
                    this.textPainter.drawText("검색 중", 297.0f, 493.0f, -1, 0);
                    break;
                case 1:
                    this.textPainter.drawText("Searching", 297.0f, 493.0f, -1, 0);
                    break;
            }
        } else {
            this.textPainter.setStyle(1, 16, 255, 198, 0, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            String timer2 = ByteReader.formatRemaining(this.manager.manageData.searchEndTime - GameView.nowMillis);
            switch (GameView.language) {
                case 0:
                    this.textPainter.drawText("남은시간 $01" + timer2, 297.0f, 493.0f, -1, 0);
                    break;
                case 1:
                    this.textPainter.drawText("Re-search $01" + timer2, 292.0f, 493.0f, -1, 0);
                    break;
            }
        }
        this.manager.buttons.drawButton(this.imageSet, 6, 448.0f, 481.0f, 211, 0);
        // Exactly one of three contents fills the re-search button: the unavailable notice, the
        // count of free re-searches, or the label, icon and cost group laid out below.
        if (isUnavailable) {
            this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            switch (GameView.language) {
                case 0:
                    this.textPainter.drawTextScaled("사용 불가", ((MainScreen.drawX + (MainScreen.drawWidth / 2.0f)) - 0.0f) + 2.0f, ((MainScreen.drawY + (MainScreen.drawHeight / 2.0f)) - 0.0f) + 2.0f, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
                    break;
                case 1:
                    this.textPainter.drawTextScaled("Unavailable", ((MainScreen.drawX + (MainScreen.drawWidth / 2.0f)) - 0.0f) + 2.0f, ((MainScreen.drawY + (MainScreen.drawHeight / 2.0f)) - 0.0f) + 2.0f, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
                    break;
            }
        } else if (this.remainingAttacks > 0) {
            this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            switch (GameView.language) {
                case 0:
                    this.textPainter.drawTextScaled("남은 재 검색: " + this.remainingAttacks + "회", ((MainScreen.drawX + (MainScreen.drawWidth / 2.0f)) - 0.0f) + 2.0f, ((MainScreen.drawY + (MainScreen.drawHeight / 2.0f)) - 0.0f) - 0.0f, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
                    break;
                case 1:
                    this.textPainter.drawTextScaled("Avilable Attack: " + this.remainingAttacks, ((MainScreen.drawX + (MainScreen.drawWidth / 2.0f)) - 0.0f) + 2.0f, ((MainScreen.drawY + (MainScreen.drawHeight / 2.0f)) - 0.0f) - 0.0f, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
                    break;
            }
        } else {
            this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            // Horizontal offset that centres "label + icon + cost" on the re-search button.
            float off = 0.0f;
            switch (GameView.language) {
                case 0:
                    // Example at drawScale 1 with a label 60 px wide, frame 6 100 px wide and "50"
                    // 20 px wide: off = (4 + 30 + 50 + 10) / 2 = 47, so the label starts at drawX
                    // + 50 - 47 = drawX + 3.
                    float labelWidth = 4.0f + (TextRenderer.measureWidth("재검색", -1.0f) / 2.0f);
                    off = (labelWidth + ((float) (this.imageSet.frames[6].width / 2)) + (TextRenderer.measureWidth("50", -1.0f) / 2.0f)) / 2.0f * MainScreen.drawScale;
                    this.textPainter.drawTextScaled("재검색", (MainScreen.drawX + ((float) (this.imageSet.frames[6].width / 2))) - off, MainScreen.drawY + (14.0f * MainScreen.drawScale), 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                    // off now drops by the label width plus a 25 px gap (47 - 85 = -38 in the
                    // example), so the icon is centred at drawX + 50 + 38, to the right of the
                    // label.
                    off -= (TextRenderer.measureWidth("재검색", -1.0f) + 25.0f) * MainScreen.drawScale;
                    break;
                case 1:
                    float labelWidthEn = 4.0f + (TextRenderer.measureWidth("Re-search", -1.0f) / 2.0f);
                    off = (labelWidthEn + ((float) (this.imageSet.frames[6].width / 2)) + (TextRenderer.measureWidth("50", -1.0f) / 2.0f)) / 2.0f * MainScreen.drawScale;
                    this.textPainter.drawTextScaled("Re-search", (MainScreen.drawX + ((float) (this.imageSet.frames[6].width / 2))) - off, MainScreen.drawY + (14.0f * MainScreen.drawScale), 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                    off -= (TextRenderer.measureWidth("Re-search", -1.0f) + 25.0f) * MainScreen.drawScale;
                    break;
            }
            this.renderer.drawImageCentered(GameView.commonImage, 19, (MainScreen.drawX + ((float) (this.imageSet.frames[6].width / 2))) - off, MainScreen.drawY + (MainScreen.drawHeight / 2.0f), MainScreen.drawScale * 0.4f);
            // off2 moves right again by the icon's drawn width (40% of its frame) minus 12 px.
            // With a 60 px icon that is 24 - 12 = 12, giving off2 = -50 and placing "50" at drawX
            // + 100.
            float off2 = off - (((((float) GameView.commonImage.frames[19].width) * 0.4f) - 12.0f) * MainScreen.drawScale);
            this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            this.textPainter.drawTextScaled("50", (MainScreen.drawX + (MainScreen.drawScale * (((float) (this.imageSet.frames[6].width / 2)) - off2))) - 0.0f, MainScreen.drawY + (14.0f * MainScreen.drawScale) + 0.0f, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
        }
        this.textPainter.setStyle(1, 20, 0, 255, 222, 255);
        this.textPainter.setShadow(0, 0, 0, 255);
        switch (GameView.language) {
            case 0:
                // targetIndex is the rank shown for the player, with -1 meaning unranked; the same
                // value picks the tier icon drawn below.
                if (this.manager.manageData.targetIndex == -1) {
                    this.textPainter.drawText("순위 없음", 129.0f, 406.0f, -1, 10);
                } else {
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.targetIndex) + "위", 129.0f, 406.0f, -1, 10);
                }
                this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
                this.textPainter.setShadow(0, 0, 0, 255);
                this.textPainter.drawText(String.valueOf(this.manager.manageData.playerName) + " $20[나]", 145.0f, 406.0f, -1, 0);
                break;
            case 1:
                if (this.manager.manageData.targetIndex == -1) {
                    this.textPainter.drawText("No ranking", 129.0f, 406.0f, -1, 10);
                } else {
                    this.textPainter.drawText(new StringBuilder().append(this.manager.manageData.targetIndex).toString(), 129.0f, 406.0f, -1, 10);
                }
                this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
                this.textPainter.setShadow(0, 0, 0, 255);
                this.textPainter.drawText(String.valueOf(this.manager.manageData.playerName) + " $20[Me]", 145.0f, 406.0f, -1, 0);
                break;
        }
        this.textPainter.setStyle(1, 17, 0, 255, 102, 255);
        this.textPainter.setShadow(0, 0, 0, 255);
        this.textPainter.drawText(this.manager.manageData.guildName, 145.0f, 429.0f, -1, 0);
        // The icon frame is tierIconIndex + 80, centred on (330, 425). No icon is drawn for a
        // negative rank, even though the index is still computed.
        int s = tierIconIndex(this.manager.manageData.targetIndex) + 80;
        if (this.manager.manageData.targetIndex >= 0) {
            this.renderer.drawImage(GameView.commonImage, s, 330 - (GameView.commonImage.frames[s].width / 2), 425 - (GameView.commonImage.frames[s].height / 2));
        }
        // mode is drawn as a badge number. Values of 100 or more have at least three digits, so
        // they are drawn at 90% size and start 20 px further right than smaller values.
        if (this.manager.manageData.mode > 0) {
            if (this.manager.manageData.mode >= 100) {
                this.renderer.drawImageResized(GameView.commonImage, 78, 515.0f, 410.0f, 0.9f);
                this.renderer.drawNumberScaled(521.0f, 417.0f, this.manager.manageData.mode, MainScreen.menuTexture, -1, 0, 10, 49, 0.9f, 0.9f);
            } else {
                this.renderer.drawImage(GameView.commonImage, 78, 495.0f, 410.0f);
                this.renderer.drawNumber(501.0f, 413.0f, this.manager.manageData.mode, MainScreen.menuTexture, -1, 0, 10, 49);
            }
        }
        this.manager.drawRankIcon(this.manager.manageData.emblemId, 363.0f, 405.0f, 1.0f, this.manager.manageData.rankState);
        // Own formation: stepTable[r][c] indexes manageData.formationSlots and is drawn at x = 68
        // + 140r + 66c, y = 164 + 104c; for example r = 2, c = 1 lands at (414, 268). Nothing is
        // drawn while formationSlots is empty.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 2; c++) {
                float sx = (float) (68 + (140 * r) + (66 * c));
                float sy = (float) ((c * 104) + 164);
                if (this.manager.manageData.stepTable[r][c] != -1 && this.manager.manageData.formationSlots.size() > 0) {
                    this.manager.inventoryScreen.drawCard(this.manager.manageData.formationSlots.get(this.manager.manageData.stepTable[r][c]), sx, sy, 0.81f, -100, false, -1);
                    // The grid badge uses slot index c * 3 + r, the same slot order that
                    // selectRank uses when copying into teamSlots.
                    this.manager.formationView.drawSlot(1, (c * 3) + r, this.manager.manageData.badgeSeed, sx - 21.0f, sy - 1.0f, 1.0f);
                }
            }
        }
        // When not busy, the right half shows the found opponent from BattleInfo.boards[1]; when
        // busy, it shows the countdown to the automatic re-search instead.
        if (!isBusy) {
            this.textPainter.setStyle(1, 20, 0, 255, 222, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            switch (GameView.language) {
                case 0:
                    if (BattleInfo.boards[1].rank == -1) {
                        this.textPainter.drawText("순위 없음", 973.0f, 256.0f, -1, 10);
                    } else {
                        this.textPainter.drawText(String.valueOf(BattleInfo.boards[1].rank) + "위 ", 973.0f, 256.0f, -1, 10);
                    }
                    break;
                case 1:
                    if (BattleInfo.boards[1].rank == -1) {
                        this.textPainter.drawText("No ranking", 973.0f, 256.0f, -1, 10);
                    } else {
                        this.textPainter.drawText(new StringBuilder().append(BattleInfo.boards[1].rank).toString(), 973.0f, 256.0f, -1, 10);
                    }
                    break;
            }
            this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            this.textPainter.drawText(String.valueOf(BattleInfo.boards[1].name), 990.0f, 256.0f, -1, 0);
            this.textPainter.setStyle(1, 17, 0, 255, 102, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            this.textPainter.drawText(BattleInfo.boards[1].guildName, 990.0f, 279.0f, -1, 0);
            int s2 = tierIconIndex(BattleInfo.boards[1].rank) + 80;
            if (BattleInfo.boards[1].rank >= 0) {
                this.renderer.drawImage(GameView.commonImage, s2, 867 - (GameView.commonImage.frames[s2].width / 2), 258 - (GameView.commonImage.frames[s2].height / 2));
            }
            if (BattleInfo.boards[1].winningCount > 0) {
                if (BattleInfo.boards[1].winningCount >= 100) {
                    this.renderer.drawImageResized(GameView.commonImage, 78, 639.0f, 222.0f, 0.9f);
                    this.renderer.drawNumberScaled(643.0f, 229.0f, BattleInfo.boards[1].winningCount, MainScreen.menuTexture, -1, 0, 10, 49, 0.9f, 0.9f);
                } else {
                    this.renderer.drawImage(GameView.commonImage, 78, 619.0f, 222.0f);
                    this.renderer.drawNumber(623.0f, 225.0f, BattleInfo.boards[1].winningCount, MainScreen.menuTexture, -1, 0, 10, 49);
                }
            }
            this.manager.drawRankIcon(BattleInfo.boards[1].profileNum, 758.0f, 215.0f, 1.0f, BattleInfo.boards[1].followMe);
            // Opponent unit k goes to column k % 3 and row k / 3. For k = 4 that gives x = 667 +
            // 140 + 66 = 873 and y = 291 + 104 = 395. Slots with a negative unitType are empty and
            // skipped.
            for (int k = 0; k < 6; k++) {
                if (BattleInfo.boards[1].slots[k].unitType >= 0) {
                    float sx2 = (float) (667 + ((k % 3) * 140) + ((k / 3) * 66));
                    float sy2 = (float) (291 + ((k / 3) * 104));
                    this.manager.inventoryScreen.drawCard(BattleInfo.boards[1].slots[k], sx2, sy2, 0.81f, -100, false, -1);
                    this.manager.formationView.drawUnitBadge(BattleInfo.boards[1].slots[k], BattleInfo.boards[1].runes, sx2 - 21.0f, sy2 - 1.0f, 1.0f);
                }
            }
            // Up to three opponent pets are drawn 85 px apart from x = 905 at 65% size; a negative
            // id is an empty slot.
            for (int k2 = 0; k2 < 3; k2++) {
                if (BattleInfo.boards[1].petSlots[k2] >= 0) {
                    this.manager.petSlotScreen.drawPetIcon((k2 * 85) + 905, 142.0f, BattleInfo.boards[1].petSlots[k2], 0.65f, -1, BattleInfo.boards[1].petLevels[k2]);
                }
            }
        } else {
            this.textPainter.setStyle(1, 18, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            String timer3 = ByteReader.formatRemaining(this.manager.manageData.searchEndTime - GameView.nowMillis);
            switch (GameView.language) {
                case 0:
                    this.textPainter.drawText("검색된 상대가 없습니다. " + timer3 + "후 자동으로 재검색합니다.", 905.0f, 406.0f, -1, 20);
                    break;
                case 1:
                    this.textPainter.drawText("No search results found. Re-search automatically starts in " + timer3, 905.0f, 406.0f, -1, 20);
                    break;
            }
        }
        // The VS sprite is drawn last, so it lies over both panels.
        this.renderer.drawSprite(this.vsSprite, 0.0f, 0.0f, this.vsAnimTick);
    }

    /**
     * isOpponent picks the list, and idx must be valid for it. In each entry, shape is the rank
     * (negative means unranked, and no icon is drawn), kind is the avatar frame, label is the
     * name, star the points and grade the win streak.
     */
    private void drawRankRow(float x, float y, int idx, boolean isOpponent) {
        ItemData row;
        if (!isOpponent) {
            row = this.rankEntries.get(idx);
        } else {
            row = this.opponentEntries.get(idx);
        }
        this.renderer.drawImage(MainScreen.menuTexture, 144, x, y);
        // The tier icon is centred at (x + 48, y + 33) within the row.
        if (row.shape >= 0) {
            int ringF = tierIconIndex(row.shape) + 80;
            this.renderer.drawImage(GameView.commonImage, ringF, 48.0f + x - (GameView.commonImage.frames[ringF].width / 2), 33.0f + y - (GameView.commonImage.frames[ringF].height / 2));
        }
        this.textPainter.setStyle(1, 20, 40, 61, 109, 255);
        switch (GameView.language) {
            case 0:
                if (row.shape < 0) {
                    this.textPainter.drawText("순위없음", 92.0f + x, 32.0f + y, -1, 20);
                    break;
                } else {
                    this.textPainter.drawText(String.valueOf(row.shape) + "위", 122.0f + x, 32.0f + y, -1, 20);
                    break;
                }
            case 1:
                if (row.shape < 0) {
                    this.textPainter.drawText("No ranking", 92.0f + x, 32.0f + y, -1, 20);
                    break;
                } else {
                    this.textPainter.drawText(new StringBuilder().append(row.shape).toString(), 122.0f + x, 32.0f + y, -1, 20);
                    break;
                }
        }
        this.renderer.drawImageScaled(GameView.avataImage, row.kind, 176.0f + x, 3.0f + y, 0.86f);
        this.textPainter.setStyle(1, 20, 40, 61, 109, 255);
        // The name is shortened by TextRenderer.ellipsize with limit 6 and the suffix "..".
        String dn = TextRenderer.ellipsize(row.label, 6, "..");
        this.textPainter.drawText(String.valueOf(dn), 243.0f + x, 23.0f + y, -1, 0);
        // Points and the streak line appear only for ranked rows.
        if (row.shape >= 0) {
            this.textPainter.setStyle(1, 20, 147, 0, 156, 255);
            switch (GameView.language) {
                case 0:
                    this.textPainter.drawText(String.valueOf(row.star) + "점", 414.0f + x, 21.0f + y, -1, 20);
                    this.textPainter.setStyle(1, 20, 0, 0, 0, 255);
                    if (row.grade > 0) {
                        this.textPainter.drawText(String.valueOf(row.grade) + "연승중", 414.0f + x, 43.0f + y, -1, 20);
                        return;
                    }
                    return;
                case 1:
                    this.textPainter.drawText(String.valueOf(row.star) + "Points", 414.0f + x, 21.0f + y, -1, 20);
                    this.textPainter.setStyle(1, 20, 0, 0, 0, 255);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Draws a unit's 3x3 placement grid as 15 px cells starting 8 px inside the frame. posGrid
     * decides where each piece starts and what footprint it covers, and gridCodes[slotIdx] picks
     * the image for that cell.
     */
    public void drawTeamGrid(UnitSlot unit, float x, float y, float sc, int slotIdx) {
        this.renderer.drawImageResized(MainScreen.menuTexture, 42, x, y, sc);
        // Only cells 0-8 are cleared, so marks left by the previous call cannot carry into this
        // one.
        for (int n = 0; n < 9; n++) {
            this.cellOccupied[n] = 0;
        }
        for (int gx = 0; gx < 3; gx++) {
            for (int gy = 0; gy < 3; gy++) {
                float sx = 8.0f + x + ((float) (gx * 15));
                float sy = 8.0f + y + ((float) (gy * 15));
                // cell = gx * 3 + gy grows by one at each inner step. Every cell that a footprint
                // marks (cell + 1 up to cell + 4) is therefore visited later and skipped, so a
                // multi-cell piece is drawn only once, at its first cell.
                int cell = (gx * 3) + gy;
                boolean covered = this.cellOccupied[cell] == 1;
                if (!covered && unit.posGrid[gx][gy] >= 0) {
                    // Mark the cells covered by this unit's footprint shape.
                    switch (unit.posGrid[gx][gy] % 1000) {
                        case 0:
                            this.cellOccupied[cell] = 1;
                            break;
                        case 1:
                            this.cellOccupied[cell] = 1;
                            this.cellOccupied[cell + 1] = 1;
                            break;
                        case 2:
                            this.cellOccupied[cell] = 1;
                            this.cellOccupied[cell + 3] = 1;
                            break;
                        case 3:
                            this.cellOccupied[cell] = 1;
                            this.cellOccupied[cell + 1] = 1;
                            this.cellOccupied[cell + 2] = 1;
                            break;
                        case 4:
                            this.cellOccupied[cell] = 1;
                            this.cellOccupied[cell + 1] = 1;
                            this.cellOccupied[cell + 3] = 1;
                            this.cellOccupied[cell + 4] = 1;
                            break;
                    }
                    // Example: a grid code of 2003 gives 2 * 5 + 3 + 62 = frame 75 of menuTexture.
                    this.renderer.drawImageResized(MainScreen.menuTexture, (((this.gridCodes[slotIdx][cell] / 1000) * 5) + (this.gridCodes[slotIdx][cell] % 1000)) + 62, sx, sy, sc);
                }
            }
        }
    }

    private void drawRankingTab() {
        // -999 means the selected row was not drawn. Only a visible selected row sets these
        // values, so the highlight is skipped once that row scrolls out of view.
        int hitIdx = -999;
        float hitY = -999.0f;
        this.renderer.drawImage(this.imageSet, 10, 66.0f, 149.0f);
        if (this.manager.manageData.targetIndex >= 0) {
            int s = tierIconIndex(this.manager.manageData.targetIndex) + 80;
            this.renderer.drawImage(GameView.commonImage, s, 113 - (GameView.commonImage.frames[s].width / 2), 177 - (GameView.commonImage.frames[s].height / 2));
        }
        this.textPainter.setStyle(1, 18, 40, 61, 109, 255);
        switch (GameView.language) {
            case 0:
                if (this.manager.manageData.targetIndex < 0) {
                    this.textPainter.drawText("순위없음", 158.0f, 182.0f, -1, 20);
                } else {
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.targetIndex) + "위", 188.0f, 182.0f, -1, 20);
                }
                this.renderer.drawImageScaled(GameView.avataImage, this.manager.manageData.emblemId, 241.0f, 152.0f, 0.86f);
                this.textPainter.setStyle(1, 20, 0, 107, 163, 255);
                this.textPainter.drawText(new StringBuilder().append(this.manager.manageData.playerName).toString(), 307.0f, 172.0f, -1, 0);
                if (this.manager.manageData.targetIndex >= 0) {
                    this.textPainter.setStyle(1, 20, 147, 0, 156, 255);
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.stance) + "점", 482.0f, 170.0f, -1, 20);
                }
                this.textPainter.setStyle(1, 20, 0, 0, 0, 255);
                if (this.manager.manageData.mode > 0) {
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.mode) + "연승중", 482.0f, 192.0f, -1, 20);
                    break;
                }
                break;
            case 1:
                if (this.manager.manageData.targetIndex < 0) {
                    this.textPainter.drawText("No ranking", 158.0f, 182.0f, -1, 20);
                } else {
                    this.textPainter.drawText(new StringBuilder().append(this.manager.manageData.targetIndex).toString(), 188.0f, 182.0f, -1, 20);
                }
                this.renderer.drawImageScaled(GameView.avataImage, this.manager.manageData.emblemId, 241.0f, 152.0f, 0.86f);
                this.textPainter.setStyle(1, 20, 0, 107, 163, 255);
                this.textPainter.drawText(new StringBuilder().append(this.manager.manageData.playerName).toString(), 307.0f, 172.0f, -1, 0);
                if (this.manager.manageData.targetIndex >= 0) {
                    this.textPainter.setStyle(1, 20, 147, 0, 156, 255);
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.stance) + "points", 482.0f, 170.0f, -1, 20);
                }
                this.textPainter.setStyle(1, 20, 0, 0, 0, 255);
                break;
        }
        // With no row selected, the player's own card at the top left is highlighted with additive
        // blending (GL_ONE, GL_ONE). Then (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) is restored so later
        // sprites blend as usual.
        if (this.selectedRank == -1) {
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageStretched(MainScreen.menuTexture, 159, 67.0f + 0.0f, 133.0f + 0.0f, 3.91f, 1.0f);
            GLES11.glBlendFunc(1, 771);
        }
        for (int n = 0; n < 6; n++) {
            if (this.teamSlots[n].unitType >= 0) {
                float sx2 = (float) (72 + ((n % 3) * 140) + ((n / 3) * 66));
                float sy2 = (float) (345 + ((n / 3) * 104));
                // The own team's cards come from manageData via stepTable[n % 3][n / 3], the
                // inverse of selectRank's c * 3 + r mapping, so each unit keeps its place. A
                // selected entry instead draws teamSlots with their own grids. Both branches
                // require teamSlots[n] to hold a unit.
                if (this.selectedRank == -1) {
                    if (this.manager.manageData.stepTable[n % 3][n / 3] != -1 && this.manager.manageData.formationSlots.size() > 0) {
                        this.manager.inventoryScreen.drawCard(this.manager.manageData.formationSlots.get(this.manager.manageData.stepTable[n % 3][n / 3]), sx2, sy2, 0.81f, -100, false, -1);
                        this.manager.formationView.drawSlot(1, n, this.manager.manageData.badgeSeed, sx2 - 19.0f, sy2 - 1.0f, 1.0f);
                    }
                } else {
                    this.manager.inventoryScreen.drawCard(this.teamSlots[n], sx2, sy2, 0.81f, -100, false, -1);
                    drawTeamGrid(this.teamSlots[n], sx2 - 19.0f, sy2 - 1.0f, 1.0f, n);
                }
            }
        }
        this.renderer.drawImage(MainScreen.menuTexture, 0, 141.0f, 300.0f);
        this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
        if (this.selectedRank == -1) {
            this.textPainter.drawText(String.valueOf(this.manager.manageData.playerName), 346.0f, 308.0f, -1, 0);
        } else {
            this.textPainter.drawText(String.valueOf(this.rankEntries.get(this.selectedRank).label), 346.0f, 308.0f, -1, 0);
        }
        // Pets sit 85 px apart from x = 80 at 65% size; a negative id is skipped.
        for (int n2 = 0; n2 < 3; n2++) {
            if (this.equippedIds[n2] >= 0) {
                this.manager.petSlotScreen.drawPetIcon((n2 * 85) + 80, 231.0f, this.equippedIds[n2], 0.65f, -1, this.equippedLevels[n2]);
            }
        }
        // Rows start at the top of the 149-574 viewport minus the scroll offset. Rows entirely
        // above it (bottom under 149) only advance y, and the loop stops at the first row whose
        // top is at or below 574. The clip rectangle trims rows that are only partly visible.
        float scroll = 149.0f - this.scrollRank[0];
        this.renderer.setClip(563, 148, 588, 427);
        int tierIdx = 0;
        for (int n3 = 0; n3 < this.rankEntries.size(); n3++) {
            // A tier heading is inserted before the first entry of each rank tier.
            if (n3 == RANK_TIER_BOUNDARIES[tierIdx]) {
                // The 23 px heading is drawn only when it falls inside the viewport, but its
                // height is always added so that the rows below keep their positions.
                if (23.0f + scroll >= 149.0f && scroll < 509.0f) {
                    this.textPainter.setStyle(2, 18, 255, 224, 98, 255);
                    this.textPainter.setShadow(0, 0, 0, 255);
                    this.textPainter.drawText(RANK_TIER_LABELS[GameView.language][tierIdx], 583.0f + 564.0f, 2.0f + scroll, -1, 10);
                }
                scroll += 23.0f;
                tierIdx++;
            }
            if (65.0f + scroll < 149.0f) {
                scroll += 65.0f;
            } else if (scroll >= 574.0f) {
                break;
            } else {
                // The selected row's position is kept so the highlight can be drawn over it after
                // all rows.
                if (n3 == this.selectedRank) {
                    hitIdx = 564;
                    hitY = scroll;
                }
                drawRankRow(564.0f + 0.0f, scroll, n3, false);
                scroll += 65.0f;
            }
        }
        if (hitIdx >= 0 && hitY >= 0.0f) {
            GLES11.glBlendFunc(1, 1);
            // The highlight starts 15 px above the row and 1 px to its right, stretched 4.72 times
            // horizontally.
            this.renderer.drawImageStretched(MainScreen.menuTexture, 159, ((float) hitIdx) + 0.0f + 1.0f, (hitY - 15.0f) + 0.0f, 4.72f, 1.0f);
            GLES11.glBlendFunc(1, 771);
        }
        this.renderer.clearClip();
        // The thumb top moves from 149 to 149 + 372 = 521 as the offset goes from 0 to the full
        // range. With its 53 px height it then ends at 574, the bottom of the 425 px track. Lists
        // with no range get no bar.
        if (this.scrollRank[1] > 0.0f) {
            this.renderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            this.renderer.fillRect(1163.0f, 149.0f, 2.0f, 425.0f);
            this.renderer.setColor(0.7647059f, 0.9254902f, 0.0f, 1.0f);
            this.renderer.fillRect(1163.0f, 149.0f + ((372.0f * this.scrollRank[0]) / this.scrollRank[1]), 2.0f, 53.0f);
        }
    }

    /**
     * True when any of the six teamSlots holds a unit. This gates both the dimming of the attack
     * button and its hit test in onTouch.
     */
    private boolean hasTeamMembers() {
        for (int n = 0; n < 6; n++) {
            if (this.teamSlots[n].unitType >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same layout as drawRankingTab, but using opponentEntries and selectedOpponent, with no tier
     * headings, plus an attack button (id 351) once an opponent is chosen.
     */
    private void drawOpponentTab() {
        int hitIdx = -999;
        float hitY = -999.0f;
        this.renderer.drawImage(this.imageSet, 10, 66.0f, 149.0f);
        if (this.manager.manageData.targetIndex >= 0) {
            int s = tierIconIndex(this.manager.manageData.targetIndex) + 80;
            this.renderer.drawImage(GameView.commonImage, s, 113 - (GameView.commonImage.frames[s].width / 2), 177 - (GameView.commonImage.frames[s].height / 2));
        }
        this.textPainter.setStyle(1, 18, 40, 61, 109, 255);
        switch (GameView.language) {
            case 0:
                if (this.manager.manageData.targetIndex < 0) {
                    this.textPainter.drawText("순위없음", 158.0f, 182.0f, -1, 20);
                } else {
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.targetIndex) + "위", 188.0f, 182.0f, -1, 20);
                }
                this.renderer.drawImageScaled(GameView.avataImage, this.manager.manageData.emblemId, 241.0f, 152.0f, 0.86f);
                this.textPainter.setStyle(1, 20, 0, 107, 163, 255);
                this.textPainter.drawText(new StringBuilder().append(this.manager.manageData.playerName).toString(), 307.0f, 172.0f, -1, 0);
                if (this.manager.manageData.targetIndex >= 0) {
                    this.textPainter.setStyle(1, 20, 147, 0, 156, 255);
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.stance) + "점", 482.0f, 170.0f, -1, 20);
                }
                this.textPainter.setStyle(1, 20, 0, 0, 0, 255);
                if (this.manager.manageData.mode > 0) {
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.mode) + "연승중", 482.0f, 192.0f, -1, 20);
                    break;
                }
                break;
            case 1:
                if (this.manager.manageData.targetIndex < 0) {
                    this.textPainter.drawText("No ranking", 158.0f, 182.0f, -1, 20);
                } else {
                    this.textPainter.drawText(new StringBuilder().append(this.manager.manageData.targetIndex).toString(), 188.0f, 182.0f, -1, 20);
                }
                this.renderer.drawImageScaled(GameView.avataImage, this.manager.manageData.emblemId, 241.0f, 152.0f, 0.86f);
                this.textPainter.setStyle(1, 20, 0, 107, 163, 255);
                this.textPainter.drawText(new StringBuilder().append(this.manager.manageData.playerName).toString(), 307.0f, 172.0f, -1, 0);
                if (this.manager.manageData.targetIndex >= 0) {
                    this.textPainter.setStyle(1, 20, 147, 0, 156, 255);
                    this.textPainter.drawText(String.valueOf(this.manager.manageData.stance) + "points", 482.0f, 170.0f, -1, 20);
                }
                this.textPainter.setStyle(1, 20, 0, 0, 0, 255);
                break;
        }
        if (this.selectedOpponent == -1) {
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageStretched(MainScreen.menuTexture, 159, 67.0f + 0.0f, 133.0f + 0.0f, 3.91f, 1.0f);
            GLES11.glBlendFunc(1, 771);
        }
        for (int n = 0; n < 6; n++) {
            if (this.teamSlots[n].unitType >= 0) {
                float sx = (float) (72 + ((n % 3) * 140) + ((n / 3) * 66));
                float sy = (float) (345 + ((n / 3) * 104));
                if (this.selectedOpponent == -1) {
                    if (this.manager.manageData.stepTable[n % 3][n / 3] != -1 && this.manager.manageData.formationSlots.size() > 0) {
                        this.manager.inventoryScreen.drawCard(this.manager.manageData.formationSlots.get(this.manager.manageData.stepTable[n % 3][n / 3]), sx, sy, 0.81f, -100, false, -1);
                        this.manager.formationView.drawSlot(1, n, this.manager.manageData.badgeSeed, sx - 19.0f, sy - 1.0f, 1.0f);
                    }
                } else {
                    this.manager.inventoryScreen.drawCard(this.teamSlots[n], sx, sy, 0.81f, -100, false, -1);
                    drawTeamGrid(this.teamSlots[n], sx - 19.0f, sy - 1.0f, 1.0f, n);
                }
            }
        }
        this.renderer.drawImage(MainScreen.menuTexture, 0, 141.0f, 300.0f);
        this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
        if (this.selectedOpponent == -1) {
            this.textPainter.drawText(this.manager.manageData.playerName, 346.0f, 308.0f, -1, 0);
        } else {
            this.textPainter.drawText(this.opponentEntries.get(this.selectedOpponent).label, 346.0f, 308.0f, -1, 0);
        }
        // onTouch registers 351 only under this same condition and with a non-empty team, so the
        // dimmed button cannot be pressed.
        if (this.selectedOpponent >= 0) {
            boolean hasUnit = hasTeamMembers();
            // Dim the attack button when no team is set up.
            if (!hasUnit) {
                SpriteRenderer.setTint(0.3f, 0.3f, 0.3f, 0.3f);
            }
            this.manager.buttons.drawButton(this.imageSet, 22, 326.0f, 223.0f, 351, 0);
            if (!hasUnit) {
                // The tint is reset right away so later sprites are drawn at full colour.
                SpriteRenderer.setTint(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        for (int n2 = 0; n2 < 3; n2++) {
            if (this.equippedIds[n2] >= 0) {
                this.manager.petSlotScreen.drawPetIcon((n2 * 85) + 80, 231.0f, this.equippedIds[n2], 0.65f, -1, this.equippedLevels[n2]);
            }
        }
        // Same viewport walk as the ranking list, with 65 px rows and no headings.
        float scroll = 149.0f - this.scrollOpponent[0];
        this.renderer.setClip(563, 148, 588, 427);
        for (int n3 = 0; n3 < this.opponentEntries.size(); n3++) {
            if (65.0f + scroll < 149.0f) {
                scroll += 65.0f;
            } else if (scroll >= 574.0f) {
                break;
            } else {
                if (n3 == this.selectedOpponent) {
                    hitIdx = 564;
                    hitY = scroll;
                }
                drawRankRow(564.0f + 0.0f, scroll, n3, true);
                scroll += 65.0f;
            }
        }
        if (hitIdx >= 0 && hitY >= 0.0f) {
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageStretched(MainScreen.menuTexture, 159, ((float) hitIdx) + 0.0f + 1.0f, (hitY - 15.0f) + 0.0f, 4.72f, 1.0f);
            GLES11.glBlendFunc(1, 771);
        }
        this.renderer.clearClip();
        if (this.scrollOpponent[1] > 0.0f) {
            this.renderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            this.renderer.fillRect(1163.0f, 149.0f, 2.0f, 425.0f);
            this.renderer.setColor(0.7647059f, 0.9254902f, 0.0f, 1.0f);
            this.renderer.fillRect(1163.0f, 149.0f + ((372.0f * this.scrollOpponent[0]) / this.scrollOpponent[1]), 2.0f, 53.0f);
        }
    }

    /**
     * recordType 0 draws frame 15 with the rank in red. A recordType equal to saveData.ownerId
     * uses frames 13/14, and any other type uses 20/21. Within each pair, an ownerId equal to
     * manageData.selfId gives a cyan "+" value; otherwise the value is a red "-".
     */
    private void drawHallRow(float x, float y, int idx) {
        HallRecord row = this.hallRecords.get(idx);
        if (row.recordType == 0) {
            this.renderer.drawImage(this.imageSet, 15, x, y);
            this.textPainter.setStyle(1, 20, 255, 0, 0, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            this.textPainter.drawText(new StringBuilder().append(row.rank).toString(), 65.0f + x, 46.0f + y, -1, 20);
        } else if (row.recordType == GameView.saveData.ownerId) {
            if (row.ownerId == this.manager.manageData.selfId) {
                this.renderer.drawImage(this.imageSet, 13, x, y);
                this.textPainter.setStyle(1, 20, 0, 246, 255, 255);
                this.textPainter.setShadow(0, 0, 0, 255);
                this.textPainter.drawText("+" + row.rank, 65.0f + x, 46.0f + y, -1, 20);
            } else {
                this.renderer.drawImage(this.imageSet, 14, x, y);
                this.textPainter.setStyle(1, 20, 255, 0, 0, 255);
                this.textPainter.setShadow(0, 0, 0, 255);
                this.textPainter.drawText("-" + row.rank, 65.0f + x, 46.0f + y, -1, 20);
            }
        } else if (row.ownerId == this.manager.manageData.selfId) {
            this.renderer.drawImage(this.imageSet, 20, x, y);
            this.textPainter.setStyle(1, 20, 0, 246, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            this.textPainter.drawText("+" + row.rank, 65.0f + x, 46.0f + y, -1, 20);
        } else {
            this.renderer.drawImage(this.imageSet, 21, x, y);
            this.textPainter.setStyle(1, 20, 255, 0, 0, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            this.textPainter.drawText("-" + row.rank, 65.0f + x, 46.0f + y, -1, 20);
        }
        this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
        this.textPainter.setShadow(0, 0, 0, 255);
        // Show the other party's name.
        String dataStr;
        if (row.name.compareTo(this.manager.manageData.playerName) == 0) {
            dataStr = TextRenderer.ellipsize(row.text, 6, "..");
        } else {
            dataStr = TextRenderer.ellipsize(row.name, 6, "..");
        }
        this.textPainter.drawText(dataStr, 156.0f + x, 23.0f + y, -1, 0);
        this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
        this.textPainter.setShadow(0, 0, 0, 255);
        switch (GameView.language) {
            case 0:
                // Elapsed time is now minus the record's timestamp, formatted by
                // ByteReader.formatElapsed. For any language other than 0 or 1, the name string
                // drawn above is drawn again here.
                dataStr = String.valueOf(ByteReader.formatElapsed(GameView.nowMillis - row.timestamp)) + " 전";
                break;
            case 1:
                dataStr = String.valueOf(ByteReader.formatElapsed(GameView.nowMillis - row.timestamp)) + " ago";
                break;
        }
        this.textPainter.drawText(dataStr, 334.0f + x, 32.0f + y, -1, 20);
        // Buttons appear only for positive record types: replay (id 27000 + idx) always, and share
        // (id 28000 + idx) only when sessionTime is above 0, dimmed while the share cooldown runs.
        if (row.recordType > 0) {
            if (GameView.loginState.sessionTime > 0) {
                if (this.shareCooldownUntil >= GameView.nowMillis) {
                    SpriteRenderer.setTint(0.3f, 0.3f, 0.3f, 0.3f);
                }
                this.manager.buttons.drawButton(this.imageSet, 12, 394.0f + x, 9.0f + y, idx + 28000, 0);
                if (this.shareCooldownUntil >= GameView.nowMillis) {
                    SpriteRenderer.setTint(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }
            this.manager.buttons.drawButton(MainScreen.menuTexture, 157, 484.0f + x, 9.0f + y, idx + 27000, 0);
        }
    }

    private void drawRulesTab() {
        this.textPainter.setStyle(1, 17, 203, 203, 203, 255);
        switch (GameView.language) {
            case 0:
                this.textPainter.drawText("* 상대의 배치는 전투 당시 상대의 배치상태입니다.", 103.0f, 154.0f, -1, 0);
                this.renderer.drawImage(this.imageSet, 17, 101.0f, 178.0f);
                this.textPainter.drawText("* 방어전투 재생시의 내 히어로 배치는 상대가 나를 최초 $n   검색했을 당시의 배치입니다.", 103.0f, 189.0f, -1, 0);
                this.renderer.drawImage(this.imageSet, 17, 101.0f, 234.0f);
                this.textPainter.setStyle(1, 17, 255, 135, 135, 255);
                this.textPainter.drawText("* 혹시 공격은 받았는데 아무런 기록이 없으신가요?$n 이 기기에 연결된 다른 계정에게 오는 메세지 입니다.", 103.0f, 247.0f, -1, 0);
                break;
            case 1:
                this.textPainter.drawText("* The opponent's formation matches the one $nthat was used in previous battle", 103.0f, 154.0f, -1, 0);
                this.renderer.drawImage(this.imageSet, 17, 101.0f, 198.0f);
                this.textPainter.drawText("* Your hero formation during defensive battle matches $n the opponent's initial search result of your formation.", 103.0f, 209.0f, -1, 0);
                this.renderer.drawImage(this.imageSet, 17, 101.0f, 254.0f);
                this.textPainter.setStyle(1, 17, 255, 135, 135, 255);
                this.textPainter.drawText("* Is there no record even if you were attacked by someone? $n That message has been delivered to other devices connected$nto this account.", 103.0f, 267.0f, -1, 0);
                break;
        }
        // The record list uses the same 149-574 viewport and 65 px rows as the other lists,
        // scrolled by scrollHall.
        float scroll = 149.0f - this.scrollHall[0];
        this.renderer.setClip(563, 148, 588, 427);
        float hitY = -999.0f;
        float hitX = -999.0f;
        // Records are listed newest first.
        for (int n = this.hallRecords.size() - 1; n >= 0; n--) {
            if (65.0f + scroll < 149.0f) {
                scroll += 65.0f;
            } else {
                if (scroll >= 574.0f) {
                    break;
                }
                // The selected record's position is kept so the highlight can be drawn over it
                // after every row.
                if (n == this.selectedRecord) {
                    hitY = scroll;
                    hitX = 564.0f;
                }
                if (this.hallRecords != null) {
                    drawHallRow(564.0f, scroll, n);
                }
                scroll += 65.0f;
            }
        }
        if (hitX >= 0.0f && hitY >= 0.0f) {
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageStretched(MainScreen.menuTexture, 159, 1.0f + hitX, hitY - 15.0f, 4.72f, 1.0f);
            GLES11.glBlendFunc(1, 771);
        }
        this.renderer.clearClip();
        if (this.scrollHall[1] > 0.0f) {
            this.renderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            this.renderer.fillRect(1163.0f, 149.0f, 2.0f, 425.0f);
            this.renderer.setColor(0.7647059f, 0.9254902f, 0.0f, 1.0f);
            this.renderer.fillRect(1163.0f, 149.0f + ((372.0f * this.scrollHall[0]) / this.scrollHall[1]), 2.0f, 53.0f);
        }
    }

    /**
     * idx is the place minus one, so the text shows idx + 1. Places 1-3 get frames 80-82 of
     * commonImage, and places 4-6 share frame 83.
     */
    private void drawPreviousSeasonRow(float x, float y, int idx) {
        this.renderer.drawImage(MainScreen.menuTexture, 144, x, y);
        switch (idx) {
            case 0:
                this.renderer.drawImage(GameView.commonImage, 80, 17.0f + x, 3.0f + y);
                break;
            case 1:
                this.renderer.drawImage(GameView.commonImage, 81, 17.0f + x, 3.0f + y);
                break;
            case 2:
                this.renderer.drawImage(GameView.commonImage, 82, 17.0f + x, 3.0f + y);
                break;
            case 3:
            case 4:
            case 5:
                this.renderer.drawImage(GameView.commonImage, 83, 17.0f + x, 3.0f + y);
                break;
        }
        this.textPainter.setStyle(1, 20, 40, 61, 109, 255);
        switch (GameView.language) {
            case 0:
                this.textPainter.drawText(String.valueOf(idx + 1) + "위", 122.0f + x, 32.0f + y, -1, 20);
                this.renderer.drawImageScaled(GameView.avataImage, this.rankIcons[idx], 176.0f + x, 3.0f + y, 0.86f);
                String dn = TextRenderer.ellipsize(this.playerNames[idx], 6, "..");
                this.textPainter.setStyle(1, 20, 40, 61, 109, 255);
                this.textPainter.drawText(dn, x + 243.0f, y + 23.0f, -1, 0);
                this.textPainter.setStyle(1, 20, 147, 0, 156, 255);
                this.textPainter.drawText(String.valueOf(this.playerPoints[idx]) + "점", 503.0f + x, 32.0f + y, -1, 20);
                return;
            case 1:
                this.textPainter.drawText(new StringBuilder().append(idx + 1).toString(), 122.0f + x, 32.0f + y, -1, 20);
                this.renderer.drawImageScaled(GameView.avataImage, this.rankIcons[idx], 176.0f + x, 3.0f + y, 0.86f);
                String dn2 = TextRenderer.ellipsize(this.playerNames[idx], 6, "..");
                this.textPainter.setStyle(1, 20, 40, 61, 109, 255);
                this.textPainter.drawText(dn2, x + 243.0f, y + 23.0f, -1, 0);
                this.textPainter.setStyle(1, 20, 147, 0, 156, 255);
                this.textPainter.drawText(String.valueOf(this.playerPoints[idx]) + "points", 503.0f + x, 32.0f + y, -1, 20);
                return;
            default:
                return;
        }
    }

    private void drawTopPlayerCard(int idx, float x, float y) {
        // A compact card: avatar at 86%, the name 74 px lower and the place 20 px below that, both
        // centred 34 px right of x.
        this.renderer.drawImageScaled(GameView.avataImage, this.rankIcons[idx], x + 0.0f, 0.0f + y, 0.86f);
        this.textPainter.setStyle(1, 17, 246, 255, 0, 255);
        this.textPainter.setShadow(0, 0, 0, 255);
        this.textPainter.drawText(this.playerNames[idx], x + 34.0f, 74.0f + y, -1, 20);
        this.textPainter.setStyle(1, 17, 255, 255, 255, 255);
        this.textPainter.setShadow(0, 0, 0, 255);
        switch (GameView.language) {
            case 0:
                this.textPainter.drawText(String.valueOf(idx + 1) + "위", x + 34.0f, 94.0f + y, -1, 20);
                return;
            case 1:
                this.textPainter.drawText(new StringBuilder().append(idx + 1).toString(), x + 34.0f, 94.0f + y, -1, 20);
                return;
            default:
                return;
        }
    }

    private void drawHallOfFame() {
        // turnTimer is treated as the number of past seasons. At 0 or less only the "no record"
        // message is drawn.
        if (BattleInfo.turnTimer <= 0) {
            this.textPainter.setStyle(1, 20, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            switch (GameView.language) {
                case 0:
                    this.textPainter.drawText("지난 시즌 정보가 없습니다.", this.manager.screenWidth / 2, this.manager.screenHeight / 2, -1, 20);
                    return;
                case 1:
                    this.textPainter.drawText("No previous season record found.", this.manager.screenWidth / 2, this.manager.screenHeight / 2, -1, 20);
                    return;
                default:
                    return;
            }
        } else {
            this.renderer.drawImageScaled(this.imageSet, 16, 88.0f, 218.0f, 0.69f);
            this.renderer.drawImageScaled(this.imageSet, 16, 374.0f, 218.0f, 0.69f);
            this.renderer.drawImage(this.imageSet, 16, 200.0f, 168.0f);
            // First place goes in the middle over frame 16 at full size; second and third go left
            // and right over the same frame drawn at 69%.
            drawTopPlayerCard(0, 280.0f, 205.0f);
            drawTopPlayerCard(1, 128.0f, 227.0f);
            drawTopPlayerCard(2, 417.0f, 227.0f);
            this.renderer.drawImageStretched(MainScreen.menuTexture, 145, 105.0f, 336.0f, 11.68f, 1.0f);
            this.textPainter.setStyle(1, 42, 255, 255, 255, 255);
            this.textPainter.setShadow(0, 0, 0, 255);
            switch (GameView.language) {
                case 0:
                    this.textPainter.drawText("시즌" + (seasonIndex + 1), 313.0f, 388.0f, -1, 20);
                    this.manager.buttons.drawButton(MainScreen.menuTexture, 160, 163.0f, 356.0f, 215, 0);
                    this.manager.buttons.drawButton(MainScreen.menuTexture, 161, 412.0f, 356.0f, 216, 0);
                    this.textPainter.setStyle(1, 19, 255, 255, 255, 255);
                    this.textPainter.setShadow(0, 0, 0, 255);
                    this.textPainter.drawText("지난 시즌 종료직전까지 $06상위 6명$01의 기록입니다.$n당신도 명예의 전당에 이름을 남기세요.", 129.0f, 460.0f, -1, 0);
                    break;
                case 1:
                    this.textPainter.drawText("season" + (seasonIndex + 1), 313.0f, 388.0f, -1, 20);
                    this.manager.buttons.drawButton(MainScreen.menuTexture, 160, 163.0f, 356.0f, 215, 0);
                    this.manager.buttons.drawButton(MainScreen.menuTexture, 161, 412.0f, 356.0f, 216, 0);
                    this.textPainter.setStyle(1, 19, 255, 255, 255, 255);
                    this.textPainter.setShadow(0, 0, 0, 255);
                    this.textPainter.drawText("Here are the $06TOP 6 players$01 listed before the end of$nprevious season. Register your own name in the$nHall of Fame too.", 129.0f, 460.0f, -1, 0);
                    break;
            }
            float rowY = 149.0f;
            // rowY advances even for empty places, so each row stays at 149 + 65 * idx, in line
            // with its place.
            for (int n = 0; n < 6; n++) {
                if (this.playerNames != null && this.playerNames[n] != null && this.playerNames[n].compareTo("") != 0) {
                    drawPreviousSeasonRow(564.0f, rowY, n);
                }
                rowY += 65.0f;
            }
        }
    }

    public void draw() {
        // Background and header are common to every tab; currentTab then picks one panel, and a
        // value outside 0-4 draws only the common parts.
        drawBackground();
        drawHeader();
        switch (this.currentTab) {
            case 0:
                drawSearchTab();
                return;
            case 1:
                drawRankingTab();
                return;
            case 2:
                drawOpponentTab();
                return;
            case 3:
                drawRulesTab();
                return;
            case 4:
                drawHallOfFame();
                return;
            default:
                return;
        }
    }

    public void update() {
        // The post-increment compares the old frame. With 20 frames the old value 19 triggers the
        // reset, so frames 0-19 all show before the animation wraps to 0.
        if (this.bgFrame++ >= this.background.frameCount - 1) {
            this.bgFrame = 0;
        }
        if (this.needsRefresh) {
            PacketSender.sendCancel();
            this.needsRefresh = false;
        }
        // While alertA is set and the mailbox has no tab selected, the mailbox screen is asked to
        // load its images on every update.
        if (NetworkWatchdog.alertA && MessageDialog.game.mailboxScreen.selectedTab == -1) {
            MessageDialog.game.mailboxScreen.loadImages(100);
        }
        switch (this.currentTab) {
            case 0:
                // The VS sound plays once per visit, while the tick is still at the 0 that enter
                // set.
                if (this.vsAnimTick == 0) {
                    Sound.PlayEffSnd(26);
                }
                // Once the VS animation ends, park it on a frame past the end.
                if (this.vsAnimTick++ >= this.vsSprite.frameCount - 1) {
                    // With 30 frames, old tick 29 triggers the park. Every later comparison of 250
                    // is also true, so the tick stays at 250.
                    this.vsAnimTick = 250;
                }
                // 0.7 degrees per update, about 514 updates per full turn.
                this.spinAngle += 0.7f;
                if (this.spinAngle >= 360.0f) {
                    this.spinAngle = 0.0f;
                }
                return;
            case 1:
                // Only the list of the visible tab is stepped; the search tab advances its
                // animations above, and the Hall of Fame tab has no scroll state.
                LevelUtils.stepSpring(this.scrollRank);
                return;
            case 2:
                LevelUtils.stepSpring(this.scrollOpponent);
                return;
            case 3:
                LevelUtils.stepSpring(this.scrollHall);
                return;
            default:
                return;
        }
    }

    public void selectRank(int idx) {
        // Clears the six team slots and three pets. Only idx -1 refills them from the player's own
        // formation; for a row index they stay empty here.
        this.selectedRank = idx;
        for (int n = 0; n < 6; n++) {
            this.teamSlots[n].reset();
        }
        for (int n2 = 0; n2 < 3; n2++) {
            this.equippedLevels[n2] = 0;
            this.equippedIds[n2] = -1;
        }
        if (idx == -1) {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 2; c++) {
                    if (this.manager.manageData.stepTable[r][c] >= 0 && this.manager.manageData.formationSlots.size() > 0) {
                        // stepTable[r][c] goes to slot c * 3 + r, the same order the tabs use
                        // to place cards (n % 3 column, n / 3 row).
                        UnitSlot.copyFrom(this.teamSlots[(c * 3) + r], this.manager.manageData.formationSlots.get(this.manager.manageData.stepTable[r][c]));
                    }
                }
                // The pet for slot r comes from the second row of saveData.formationIds, with its
                // level looked up by pet id when the slot is not empty.
                this.equippedIds[r] = GameView.saveData.formationIds[1][r];
                if (this.equippedIds[r] >= 0) {
                    this.equippedLevels[r] = GameView.saveData.formationLevels[this.equippedIds[r]];
                }
            }
        }
    }

    public void selectOpponent(int idx) {
        // Same steps as selectRank, applied to the opponent selection.
        this.selectedOpponent = idx;
        for (int n = 0; n < 6; n++) {
            this.teamSlots[n].reset();
        }
        for (int n2 = 0; n2 < 3; n2++) {
            this.equippedLevels[n2] = 0;
            this.equippedIds[n2] = -1;
        }
        if (idx == -1) {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 2; c++) {
                    if (this.manager.manageData.stepTable[r][c] >= 0 && this.manager.manageData.formationSlots.size() > 0) {
                        UnitSlot.copyFrom(this.teamSlots[(c * 3) + r], this.manager.manageData.formationSlots.get(this.manager.manageData.stepTable[r][c]));
                    }
                }
                this.equippedIds[r] = GameView.saveData.formationIds[1][r];
                if (this.equippedIds[r] >= 0) {
                    this.equippedLevels[r] = GameView.saveData.formationLevels[this.equippedIds[r]];
                }
            }
        }
    }

    public void selectHallRecord(int idx) {
        this.selectedRecord = idx;
    }

    /**
     * Dispatches a button id. 204-208 switch tabs and prepare that tab; 209 opens the inventory
     * view; 211 re-searches; 215/216 step the season; 351 attacks the chosen opponent. The 24000,
     * 25000, 27000 and 28000 ranges act on the entry at id minus the range base.
     */
    public void onButton(int id) {
        switch (id) {
            case 204:
                this.currentTab = 0;
                return;
            case 205:
                this.currentTab = 1;
                // The tab changes first, and then the page request goes out and the selection
                // resets.
                loadRankingPage();
                return;
            case 206:
                this.currentTab = 2;
                loadOpponentPage();
                return;
            case 207:
                this.currentTab = 3;
                if (GameView.newBadge) {
                    GameView.newBadge = false;
                }
                prepareHallPage();
                return;
            case 208:
                this.currentTab = 4;
                onFormationTab();
                return;
            case 209:
                // Hands off to the inventory screen in view mode 1 through the manager's button
                // state.
                this.manager.buttons.nextState = 2;
                this.manager.inventoryScreen.viewMode = 1;
                this.manager.buttons.pendingOpen = false;
                return;
            case 211:
                // The popup appears only when the gems are below the 50 shown on the button and no
                // free re-searches remain. The reserve call runs on both paths.
                if (this.manager.manageData.gems < 50 && this.remainingAttacks <= 0) {
                    this.manager.prompt.showPopup(5);
                } else {
                    NetworkFacade.setTrueAndSend(1, 1);
                }
                PacketSender.storeReserve(1, 6, 1, 0);
                return;
            case 215:
                // Stepping back stops at season 0.
                if (seasonIndex - 1 >= 0) {
                    seasonIndex--;
                    PacketSender.sendSelect(seasonIndex);
                    return;
                }
                return;
            case 216:
                // Stepping forward stops at BattleInfo.turnTimer - 1; each step requests the new
                // season with sendSelect.
                if (seasonIndex + 1 < BattleInfo.turnTimer) {
                    seasonIndex++;
                    PacketSender.sendSelect(seasonIndex);
                    return;
                }
                return;
            case 351:
                // selectedOpponent must be 0 or more here; onTouch registers 351 only under that
                // condition.
                NetworkFacade.sendLevel(this.opponentEntries.get(this.selectedOpponent).index);
                PacketSender.storeReserve(2, 6, 1, 0);
                return;
            default:
                if (id >= 27000 && id < 28000) {
                    // id - 27000 is the record index n, since findHallHit's 1000 + n is added to
                    // onHallTouch's 26000 base.
                    NetworkFacade.sendPair(GameView.saveData.ownerId, this.hallRecords.get(id - 27000).id);
                    return;
                } else if (id >= 28000 && id < 29000) {
                    // Sharing a replay is limited to once per minute.
                    if (this.shareCooldownUntil < GameView.nowMillis) {
                        GuildChat.sendArenaReplay(this.hallRecords.get(id - 28000));
                        // The same cooldown dims the share buttons in drawHallRow until it
                        // expires.
                        this.shareCooldownUntil = GameView.nowMillis + 60000;
                        return;
                    }
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.show("최근에 전투 기록을 공유 하였습니다. 잠시 후 다시 시도해주세요.", 0);
                            return;
                        case 1:
                            MessageDialog.show("You’ve shared another battle replay recently. Please try again later.", 0);
                            return;
                        default:
                            return;
                    }
                } else if (id >= 24000 && id < 25000) {
                    // Ranking row taps arrive here as 24000 + row from onRankTouch and opponent
                    // rows as 25000 + row; the entry's index field is what gets sent.
                    NetworkFacade.sendMode(this.rankEntries.get(id - 24000).index);
                    return;
                } else if (id >= 25000 && id < 26000) {
                    NetworkFacade.sendMode(this.opponentEntries.get(id - 25000).index);
                    return;
                } else {
                    return;
                }
        }
    }

    private int findRankHit(float localX, float localY) {
        // Repeats drawRankingTab's layout, including the 23 px headings, so the index returned
        // matches the row drawn under the point. It returns -1 while another button is held, when
        // nothing is hit, or once rows pass the bottom of the viewport.
        if (this.manager.buttons.selectedId != -1) {
            return -1;
        }
        float scroll = 149.0f - this.scrollRank[0];
        int tierIdx = 0;
        for (int n = 0; n < this.rankEntries.size(); n++) {
            if (n == RANK_TIER_BOUNDARIES[tierIdx]) {
                tierIdx++;
                scroll += 23.0f;
            }
            if (65.0f + scroll < 149.0f) {
                scroll += 65.0f;
            } else {
                if (scroll >= 574.0f) {
                    return -1;
                }
                // A row's hit box is the size of menuTexture frame 144, the same frame drawRankRow
                // draws as the row background.
                if (ByteReader.hitRect(564.0f + 0.0f, scroll + 0.0f, (float) MainScreen.menuTexture.frames[144].width, (float) MainScreen.menuTexture.frames[144].height, localX, localY)) {
                    return n;
                }
                scroll += 65.0f;
            }
        }
        return -1;
    }

    private int findOpponentHit(float localX, float localY) {
        // Same walk as drawOpponentTab, with no headings; -1 while another button is held or when
        // no visible row contains the point.
        if (this.manager.buttons.selectedId != -1) {
            return -1;
        }
        float scroll = 149.0f - this.scrollOpponent[0];
        int n = 0;
        while (true) {
            if (n >= this.opponentEntries.size()) {
                break;
            } else if (65.0f + scroll < 149.0f) {
                scroll += 65.0f;
            } else if (scroll >= 574.0f) {
                break;
            } else {
                if (ByteReader.hitRect(564.0f + 0.0f, scroll + 0.0f, (float) MainScreen.menuTexture.frames[144].width, (float) MainScreen.menuTexture.frames[144].height, localX, localY)) {
                    return n;
                }
                scroll += 65.0f;
            }
            n++;
        }
        return -1;
    }

    // Returns the row index, +1000 for the replay button, +2000 for the share button, or -1.
    private int findHallHit(float localX, float localY) {
        if (this.manager.buttons.selectedId != -1) {
            return -1;
        }
        float scroll = 149.0f - this.scrollHall[0];
        int n = this.hallRecords.size() - 1;
        while (true) {
            if (n < 0) {
                break;
            } else if (65.0f + scroll < 149.0f || this.hallRecords.get(n).recordType <= 0) {
                scroll += 65.0f;
            } else if (scroll >= 574.0f) {
                break;
            } else if (ByteReader.hitRect(484.0f + 564.0f, 9.0f + scroll, (float) MainScreen.menuTexture.frames[157].width, (float) MainScreen.menuTexture.frames[157].height, localX, localY)) {
                return 1000 + n;
            } else {
                if (GameView.loginState.sessionTime > 0 && ByteReader.hitRect(394.0f + 564.0f, 9.0f + scroll, (float) MainScreen.menuTexture.frames[157].width, (float) MainScreen.menuTexture.frames[157].height, localX, localY)) {
                    return 2000 + n;
                } else if (ByteReader.hitRect(564.0f + 0.0f, scroll + 0.0f, (float) MainScreen.menuTexture.frames[144].width, (float) MainScreen.menuTexture.frames[144].height, localX, localY)) {
                    return n;
                } else {
                    scroll += 65.0f;
                }
            }
            n--;
        }
        return -1;
    }

    private void onRankTouch(TouchEvent te) {
        // state 0 is touch-down. A press inside the list area (x 564-1170, y 148-575) remembers
        // the row hit, and dragging is allowed only when the list can scroll. On release, the row
        // fires only if the finger is still over the same row.
        if (te.state == 0) {
            this.isDraggingRank = false;
            this.dragIndex = -1;
            if (this.manager.buttons.selectedId == -1 && te.posX >= 564.0f && 1170.0f > te.posX && te.posY >= 148.0f && te.posY <= 575.0f) {
                this.dragIndex = findRankHit(te.posX, te.posY);
                if (this.scrollRank[1] > 0.0f) {
                    this.isDraggingRank = true;
                }
            }
        } else if (te.finished) {
            if (this.dragIndex >= 0 && this.dragIndex == findRankHit(te.posX, te.posY)) {
                // 24000 + row is the range onButton handles for ranking rows.
                this.manager.buttons.pressButton(this.dragIndex + 24000);
            }
        } else if (this.isDraggingRank) {
            // Moving more than a few pixels turns the tap into a scroll.
            if (Math.abs(te.velY - te.posY) >= 5.0f) {
                this.dragIndex = -1;
            }
            if (this.dragIndex == -1) {
                // The drag distance is divided by 1.5 before it is added to scrollRank[2]; for
                // example, a difference of 30 px adds 20.
                this.scrollRank[2] += (te.velY - te.posY) / 1.5f;
                this.scrollRank[3] = 0.0f;
            }
        }
    }

    private void onOpponentTouch(TouchEvent te) {
        // Mirrors onRankTouch for the opponent list, firing 25000 + row on release.
        if (te.state == 0) {
            this.isDraggingOpponent = false;
            this.dragIndex = -1;
            if (this.manager.buttons.selectedId == -1 && te.posX >= 564.0f && 1170.0f > te.posX && te.posY >= 148.0f && te.posY <= 575.0f) {
                this.dragIndex = findOpponentHit(te.posX, te.posY);
                if (this.scrollOpponent[1] > 0.0f) {
                    this.isDraggingOpponent = true;
                }
            }
        } else if (te.finished) {
            if (this.dragIndex >= 0 && this.dragIndex == findOpponentHit(te.posX, te.posY)) {
                this.manager.buttons.pressButton(this.dragIndex + 25000);
            }
        } else if (this.isDraggingOpponent) {
            if (Math.abs(te.velY - te.posY) >= 5.0f) {
                this.dragIndex = -1;
            }
            if (this.dragIndex == -1) {
                this.scrollOpponent[2] += (te.velY - te.posY) / 1.5f;
                this.scrollOpponent[3] = 0.0f;
            }
        }
    }

    private void onHallTouch(TouchEvent te) {
        // Like onRankTouch but with no vertical bounds and with findHallHit's offset codes, so a
        // release fires 26000 + n for a row, 27000 + n for replay and 28000 + n for share.
        if (te.state == 0) {
            this.isDraggingHall = false;
            this.dragIndex = -1;
            if (this.manager.buttons.selectedId == -1 && te.posX >= 564.0f && 1170.0f > te.posX) {
                this.dragIndex = findHallHit(te.posX, te.posY);
                if (this.scrollHall[1] > 0.0f) {
                    this.isDraggingHall = true;
                }
            }
        } else if (te.finished) {
            if (this.dragIndex >= 0 && this.dragIndex == findHallHit(te.posX, te.posY)) {
                this.manager.buttons.pressButton(this.dragIndex + 26000);
            }
        } else if (this.isDraggingHall) {
            if (Math.abs(te.velY - te.posY) >= 5.0f) {
                this.dragIndex = -1;
            }
            if (this.dragIndex == -1) {
                this.scrollHall[2] += (te.velY - te.posY) / 1.5f;
                this.scrollHall[3] = 0.0f;
            }
        }
    }

    public void onTouch(TouchEvent te) {
        // Tab buttons are tested only on touch-down; the active tab's own controls and list
        // handler receive every event.
        if (te.state == 0) {
            for (int tab = 0; tab < 5; tab++) {
                float bx = (float) ((tab * 130) + 505);
                if (tab == this.currentTab) {
                    this.manager.buttons.checkButton(this.imageSet, 1, bx, 82.0f, tab + 204, te);
                } else {
                    this.manager.buttons.checkButton(this.imageSet, 2, bx, 82.0f, tab + 204, te);
                }
            }
        }
        switch (this.currentTab) {
            case 0:
                if (te.state == 0) {
                    this.manager.buttons.checkButton(this.imageSet, 8, 84.0f, 479.0f, 209, te);
                    this.manager.buttons.checkButton(this.imageSet, 4, 717.0f, 543.0f, 210, te);
                    this.manager.buttons.checkButton(this.imageSet, 11, 84.0f, 528.0f, 214, te);
                    // The re-search button is not registered while isUnavailable, matching the
                    // "Unavailable" label drawn on it.
                    if (!isUnavailable) {
                        this.manager.buttons.checkButton(this.imageSet, 6, 448.0f, 481.0f, 211, te);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                this.manager.buttons.checkButton(this.imageSet, 10, 66.0f, 149.0f, 217, te);
                onRankTouch(te);
                return;
            case 2:
                this.manager.buttons.checkButton(this.imageSet, 10, 66.0f, 149.0f, 218, te);
                onOpponentTouch(te);
                // The attack button registers only with an opponent chosen and at least one unit
                // in teamSlots.
                if (this.selectedOpponent >= 0 && hasTeamMembers()) {
                    this.manager.buttons.checkButton(this.imageSet, 22, 326.0f, 223.0f, 351, te);
                    return;
                }
                return;
            case 3:
                onHallTouch(te);
                return;
            case 4:
                this.manager.buttons.checkButton(MainScreen.menuTexture, 160, 163.0f, 356.0f, 215, te);
                this.manager.buttons.checkButton(MainScreen.menuTexture, 161, 412.0f, 356.0f, 216, te);
                return;
            default:
                return;
        }
    }

    // Entry points of menu scene 10 (MainScreen).

    int pressTicks;

    public void open(boolean isDismiss) {
        // All assets are loaded synchronously before enter resets state, so the first draw after
        // open finds every sheet in place.
        loadAllAssets();
        enter(isDismiss);
    }

    public void close() {
        // Releases every sheet, including petSlotScreen's pet icons; draw and update must not run
        // again until open.
        unloadAssets();
    }

    /** The lobby's arena button (32) opens the arena through this call. */
    public void setEnabled(boolean enabled) {
        // true opens the screen (loads assets and resets state), and false releases the assets.
        if (enabled) {
            open(true);
        } else {
            close();
        }
    }

    public void setPressTicks(int ticks) {
        this.pressTicks = ticks;
    }

    public void handleButton(int id) {
        // Forwards straight to onButton.
        onButton(id);
    }

    /** 0 when a battle can be started from the search tab (getSearchState 0), else 1. */
    public int cooldown() {
        // Only state 0 (window open and formation non-empty) counts as ready; busy, empty
        // formation and closed window all give 1.
        return getSearchState() == 0 ? 0 : 1;
    }

    /** Points added on a win for the current win streak: one per consecutive win. */
    public int winStreakBonus(int streak) {
        // Negative streaks clamp to 0: -2 gives 0 and 7 gives 7.
        return Math.max(0, streak);
    }

    // The arena battle's result draws the tier icons and numbers with these names.
    public int iconIndex(int rank) {
        // Same mapping as tierIconIndex, so callers still add 80 to get the commonImage frame.
        return tierIconIndex(rank);
    }

    public String formatNumber(int value) {
        // Formatting is delegated entirely to MathUtil.formatNumber.
        return com.obreto.ms.battle.MathUtil.formatNumber(value);
    }
}
