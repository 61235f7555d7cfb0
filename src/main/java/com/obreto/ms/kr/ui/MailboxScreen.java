/*
 * Shows a mailbox of pending items, split into five tabs that each filter one shared mailItems
 * list by item type. openQuests loads the sheets and builds every tab, then update scrolls the
 * current tab and rebuilds all tabs when the static needsRefresh flag is set. onTouch sends taps
 * to the tab, refresh and claim-all buttons and to the list. A press and release on the same row's
 * claim button becomes a selectButton id of 29000 plus the item index, which handleClick turns
 * into a claim request. Each non-All tab is filtered from the All tab's order, so the All tab must
 * be rebuilt first.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;

import java.util.ArrayList;

/**
 * Draw, hit-test and touch code share fixed screen coordinates: the list viewport runs from y 145
 * to 503 and x 103 to 1089, and each row's claim button sits 867 px right of the row's x of 104.
 */
public class MailboxScreen {
    public static final int TAB_ALL = 0;
    public static final int TAB_HERO = 1;
    public static final int TAB_RUNE = 2;
    public static final int TAB_EQUIP = 3;
    public static final int TAB_OTHER = 4;

    /**
     * Only shown in the "count/100" label in draw; nothing in this class blocks mailItems from
     * growing past it.
     */
    public static final int MAX_ITEMS = 100;

    /**
     * Static, so code outside this instance can set it; update acts on it once and clears it,
     * rebuilding every tab.
     */
    public static boolean needsRefresh;
    /**
     * Set by an item claim in handleClick; while it is true onTouch ignores every touch.
     */
    public static boolean claimPending;

    ImageSheet postImage;
    public int cursor;
    public int selectedTab;
    /**
     * The mailItems index (not the row number) of the claim button touched down on, or -1 once the
     * touch turns into a scroll or hits no button.
     */
    int pressedIndex;
    /**
     * Counts update calls left before the refresh button (id 363) may send again; handleClick sets
     * it to 300 and update lowers it by one each call.
     */
    int cooldown;
    MessageDialog game;
    SpriteRenderer painter;
    TextRenderer screen;
    /**
     * One sorter per TAB_* constant; each sorter's order array holds mailItems indices, and size
     * is the number of rows the tab shows.
     */
    RosterSorter[] tabLists;
    public ArrayList<PendingItem> mailItems;

    /**
     * Takes the renderers from the given dialog, so they must exist on it before this screen is
     * built.
     */
    public MailboxScreen(MessageDialog itemDef) {
        game = itemDef;
        painter = game.spriteRenderer;
        screen = game.textRenderer;
        tabLists = new RosterSorter[5];
        tabLists[TAB_ALL] = new RosterSorter();
        tabLists[TAB_HERO] = new RosterSorter();
        tabLists[TAB_RUNE] = new RosterSorter();
        tabLists[TAB_EQUIP] = new RosterSorter();
        tabLists[TAB_OTHER] = new RosterSorter();

        // All five tabs get the same list geometry, so a row's on-screen position is computed the
        // same way whichever tab is selected.
        RosterSorter.setRange(tabLists[TAB_ALL], 1, 360, 389.0F, 72.0F);
        RosterSorter.setRange(tabLists[TAB_HERO], 1, 360, 389.0F, 72.0F);
        RosterSorter.setRange(tabLists[TAB_RUNE], 1, 360, 389.0F, 72.0F);
        RosterSorter.setRange(tabLists[TAB_EQUIP], 1, 360, 389.0F, 72.0F);
        RosterSorter.setRange(tabLists[TAB_OTHER], 1, 360, 389.0F, 72.0F);
        tabLists[TAB_ALL].sortMode = 6;
        tabLists[TAB_HERO].sortMode = 6;
        tabLists[TAB_RUNE].sortMode = 6;
        tabLists[TAB_EQUIP].sortMode = 6;
        tabLists[TAB_OTHER].sortMode = 6;
        // nodes below is assigned this same list object, so items added or removed through either
        // name show up in both.
        mailItems = new ArrayList<PendingItem>();
        nodes = mailItems;
    }

    /**
     * Only index 0 loads anything. The gamble sprites are stored on gachaScreen, and
     * releaseImages frees them there as well.
     */
    public void loadImages(int index) {
        switch (index) {
            case 0:
                postImage = new ImageSheet();
                ResourceLoader.loadImageSet(postImage, "post_img.ida");
                game.gachaScreen.gambleImage = new SpriteList();
                ResourceLoader.loadSpriteList(game.gachaScreen.gambleImage, "gamble.fda");
                break;
        }
    }

    /**
     * Drawing after this call would pass a null postImage, so loadImages(0) has to run again
     * before the screen is drawn.
     */
    public void releaseImages() {
        ResourceLoader.releaseImageSet(postImage);
        postImage = null;
        ResourceLoader.releaseSpriteList(game.gachaScreen.gambleImage);
        game.gachaScreen.gambleImage = null;
    }

    /**
     * Starts over on the All tab, rebuilds the tabs with TAB_ALL first as the filters need, and
     * clears the refresh cooldown.
     */
    public void refreshTabs() {
        selectedTab = TAB_ALL;
        rebuildTab(TAB_ALL);
        rebuildTab(TAB_HERO);
        rebuildTab(TAB_RUNE);
        rebuildTab(TAB_EQUIP);
        rebuildTab(TAB_OTHER);
        cooldown = 0;
    }

    /**
     * Rebuilds one tab's order from the current mailItems. The All tab takes every item; the other
     * tabs keep only matching types, in the order the All tab already has.
     */
    public void rebuildTab(int index) {
        int count;

        if (index == TAB_ALL) {
            // sortLimit and size both become the item count. With zero items the order array is
            // empty and the tab shows no rows.
            tabLists[index].sortLimit = mailItems.size();
            tabLists[index].size = tabLists[index].sortLimit;
            tabLists[index].order = null;
            tabLists[index].order = new int[tabLists[index].sortLimit];
            // Seeds the order newest-index-first. For 3 mails the order is [2, 1, 0] before
            // sortRoster reorders it.
            for (int i = 0; i < tabLists[index].sortLimit; i++) {
                tabLists[index].order[i] = tabLists[index].sortLimit - (i + 1);
            }
            tabLists[index].sortRoster(game.userData);
            tabLists[index].computeScrollBounds();
        } else {
            // first pass counts the matching items, second pass fills the tab's order
            count = 0;
            // Reads types through the All tab's order, so it relies on TAB_ALL having been rebuilt
            // from the same mailItems; an order left over from a longer list could index past its
            // end.
            for (int i = 0; i < tabLists[TAB_ALL].sortLimit; i++) {
                int type = mailItems.get(tabLists[TAB_ALL].order[i]).type;
                switch (index) {
                    case TAB_HERO:
                        if (type == 5) count++;
                        break;

                    case TAB_RUNE:
                        if (type == 1 || type == 2) count++;
                        break;

                    case TAB_EQUIP:
                        if (type == 20 || type == 21 || type == 22 || type == 23 || type == 24
                                || type == 25 || type == 26 || type == 27 || type == 28 || type == 29
                                || type == 36 || type == 41 || type == 42 || type == 43 || type == 44
                                || type == 45 || type == 47 || type == 49 || type == 50 || type == 51
                                || type == 52 || type == 53) count++;
                        break;

                    case TAB_OTHER:
                        if (type == 8 || type == 3 || type == 4 || type == 6 || type == 7
                                || type == 9 || type == 10 || type == 15 || type == 17 || type == 37
                                || type == 39 || type == 40 || type == 46 || type == 61 || type == 62
                                || type == 63 || type == 64 || type == 66 || type == 67 || type == 68) count++;
                        break;
                }
            }
            // The counting pass sizes the order array exactly. sortLimit is then reset to 0 and
            // reused as the write position, so after the fill pass it again equals count.
            tabLists[index].sortLimit = count;
            tabLists[index].size = count;
            tabLists[index].order = null;
            tabLists[index].order = new int[tabLists[index].sortLimit];
            tabLists[index].sortLimit = 0;
            // This pass must test exactly the same types as the counting pass, or the writes would
            // overrun the array or leave zeroed slots that point at mailItems index 0.
            for (int i = 0; i < tabLists[TAB_ALL].sortLimit; i++) {
                int type = mailItems.get(tabLists[TAB_ALL].order[i]).type;
                switch (index) {
                    case TAB_HERO:
                        if (type == 5) {
                            tabLists[index].order[tabLists[index].sortLimit] = tabLists[TAB_ALL].order[i];
                            tabLists[index].sortLimit++;
                        }
                        break;

                    case TAB_RUNE:
                        if (type == 1 || type == 2) {
                            tabLists[index].order[tabLists[index].sortLimit] = tabLists[TAB_ALL].order[i];
                            tabLists[index].sortLimit++;
                        }
                        break;

                    case TAB_EQUIP:
                        if (type == 20 || type == 21 || type == 22 || type == 23 || type == 24
                                || type == 25 || type == 26 || type == 27 || type == 28 || type == 29
                                || type == 36 || type == 41 || type == 42 || type == 43 || type == 44
                                || type == 45 || type == 47 || type == 49 || type == 50 || type == 51
                                || type == 52 || type == 53) {
                            tabLists[index].order[tabLists[index].sortLimit] = tabLists[TAB_ALL].order[i];
                            tabLists[index].sortLimit++;
                        }
                        break;

                    case TAB_OTHER:
                        if (type == 8 || type == 3 || type == 4 || type == 6 || type == 7
                                || type == 9 || type == 10 || type == 15 || type == 17 || type == 37
                                || type == 39 || type == 40 || type == 46 || type == 61 || type == 62
                                || type == 63 || type == 64 || type == 66 || type == 67 || type == 68) {
                            tabLists[index].order[tabLists[index].sortLimit] = tabLists[TAB_ALL].order[i];
                            tabLists[index].sortLimit++;
                        }
                        break;
                }
            }
            tabLists[index].sortRoster(game.userData);
            // Only the filtered tabs get their cursor reset to -1; the All tab keeps its cursor.
            tabLists[index].cursor = -1;
            tabLists[index].computeScrollBounds();
        }
    }

    /**
     * Draws one mail row at (x, y): the portrait, the title, a type-specific icon at x + 702, the
     * quantity for some types, the remaining time, and a claim button with id selectId + 29000.
     */
    public void drawItem(PendingItem item, float x, float y, int selectId) {
        // A startTime of zero or less uses postImage frame 10 instead of avataImage frame
        // item.index.
        if (item.startTime <= 0) {
            painter.drawImage(postImage, 10, x, y);
        } else {
            painter.drawImage(GameView.avataImage, item.index, x, y);
        }
        // 지급 아이템 배경
        painter.drawImage(postImage, 11, x + 76.0F, y);
        // 아이템 타이틀
        screen.setFont(1, 19, 0x28, 0x3d, 0x6d, 0xff);
        screen.drawTextBox(item.label, x + 95.0F, y + 15.0F, -1, 0, 570);

        // 지급 아이템 아이콘
        if (item.type == 9 || item.type == 10) {
            if (item.type == 9) {
                // For type 9, level packs two values: level / 1000 is a level index and level %
                // 1000 is an icon id. For level 2015: iconId 15, lvIdx 2, sheet 15 / 7 = 2, frame
                // 15 % 7 * 5 + 2 = 7.
                int iconId = item.level % 1000;
                int lvIdx = item.level / 1000;
                int idx2 = (iconId / 7);
                int converted = iconId % 7 * 5 + lvIdx;
                painter.drawImageScaled(GameView.iconImages[idx2], converted, x + 702.0F, y + 34.0F, 0.4F);
            } else {
                int iconId = item.level % 1000;
                int lvIdx = item.level / 1000;
                // Icon ids 1 and 4 are drawn at 0.42 and 3 at 0.28; every other id uses 0.72.
                float invScale = 0.72F;
                switch (iconId) {
                    case 1:
                    case 4:
                        invScale = 0.42F;
                        break;
                    case 3:
                        invScale = 0.28F;
                        break;
                }

                painter.drawImageScaled(GameView.runeIconImages[lvIdx], iconId, x + 702.0F, y + 34.0F, invScale);
                // Overlays commonImage frame lvIdx + 5 at the rune icon's top-left corner, found
                // by moving back half the frame's width and height, scaled by the same factor.
                painter.drawImageScaledAnchored(GameView.commonImage, lvIdx + 5,
                        x + 702.0F + (2 - GameView.runeIconImages[lvIdx].frames[iconId].width / 2) * invScale,
                        y + 34.0F - GameView.runeIconImages[lvIdx].frames[iconId].height / 2 * invScale, invScale);
            }
        } else {
            switch (item.type) {
                case 1:
                    painter.drawImageScaled(GameView.commonImage, 14, x + 702.0F, y + 34.0F, 0.65F);
                    break;
                case 2:
                    painter.drawImageScaled(GameView.commonImage, 19, x + 702.0F, y + 34.0F, 0.56F);
                    break;
                case 3:
                    painter.drawImageScaled(GameView.commonImage, 15, x + 702.0F, y + 34.0F, 0.93F);
                    break;
                case 4:
                    painter.drawImageScaled(GameView.commonImage, 104, x + 702.0F, y + 34.0F, 0.76F);
                    break;
                case 5:
                    painter.drawImageScaled(MainScreen.menuTexture, 60, x + 702.0F, y + 34.0F, 1.0F);
                    break;
                case 6:
                case 7:
                    // Consecutive types map to consecutive frames: type 6 gives frame 51 and type
                    // 7 gives 52. The later groups work the same way, e.g. type 24 gives postImage
                    // frame 26.
                    painter.drawImageScaled(GameView.commonImage, 51 + item.type - 6, x + 702.0F, y + 34.0F, 0.69F);
                    break;
                case 8:
                    painter.drawImageScaled(GameView.commonImage, 103, x + 702.0F, y + 34.0F, 0.62F);
                    break;
                case 15:
                    painter.drawImageScaled(MainScreen.menuTexture, 171, x + 702.0F, y + 34.0F, 0.55F);
                    break;
                case 17:
                    painter.drawImageScaled(MainScreen.menuTexture, 175, x + 702.0F, y + 34.0F, 0.55F);
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                    painter.drawImageScaled(postImage, 22 + item.type - 20, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 36:
                    painter.drawImageScaled(postImage, 32, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 37:
                    painter.drawImageScaled(postImage, 33, x + 702.0F, y + 34.0F, 1.0F);
                    break;
                case 39:
                    painter.drawImageScaled(GameView.commonImage, 53, x + 702.0F, y + 34.0F, 0.69F);
                    break;
                case 40:
                    painter.drawImageScaled(GameView.commonImage, 54, x + 702.0F, y + 34.0F, 0.69F);
                    break;
                case 41:
                    painter.drawImageScaled(postImage, 34, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 42:
                    painter.drawImageScaled(postImage, 35, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 43:
                    painter.drawImageScaled(postImage, 36, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 44:
                    painter.drawImageScaled(postImage, 37, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 45:
                    painter.drawImageScaled(postImage, 38, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 46:
                    painter.drawImageScaled(postImage, 40, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 47:
                    painter.drawImageScaled(postImage, 39, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 49:
                case 50:
                case 51:
                    painter.drawImageScaled(postImage, 41 + item.type - 49, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 52:
                case 53:
                    painter.drawImageScaled(postImage, 52 + item.type - 52, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 61:
                    painter.drawImageScaled(postImage, 47, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 62:
                case 63:
                case 64:
                    painter.drawImageScaled(postImage, 44 + item.type - 62, x + 702.0F, y + 34.0F, 0.8F);
                    break;
                case 66:
                case 67:
                case 68:
                case 69:
                    painter.drawImageScaled(postImage, 48 + item.type - 66, x + 702.0F, y + 34.0F, 0.8F);
                    break;
            }
            // 수량 표시
            if ((item.type < 20 || item.type > 36)
                    && item.type != 41
                    && item.type != 42
                    && item.type != 43
                    && item.type != 44
                    && item.type != 45
                    && item.type != 47
                    && item.type != 49
                    && item.type != 50
                    && item.type != 51
                    && item.type != 52
                    && item.type != 53) {
                screen.setFont(1, 17, 0xff, 0xff, 0xff, 0xff);
                screen.setOutlineColor(0x00, 0x00, 0x00, 0xff);
                screen.drawText("+" + item.level, x + 702.0F, y + 49.0F, -1, 20);
            }
        }

        // Language 1 draws English text and 0 draws Korean. Any other value draws no
        // remaining-time text.
        switch (GameView.language) {
            case 1:
                screen.setFont(1, 16, 0x88, 0x00, 0xa5, 0xff);

                screen.drawText("Time remaining", x + 807.0F, y + 25.0F, -1, 20);
                // Remaining time is expireTime minus the current GameView.nowMillis, so the label
                // counts down as nowMillis advances each frame.
                screen.drawText(MathUtil.formatTime(item.expireTime - GameView.nowMillis), x + 807.0F, y + 45.0F, -1, 20);
                break;
            case 0:
                screen.setFont(1, 17, 0x88, 0x00, 0xa5, 0xff);
                screen.drawText("남은시간", x + 812.0F, y + 25.0F, -1, 20);
                screen.drawText(MathUtil.formatTime(item.expireTime - GameView.nowMillis), x + 812.0F, y + 45.0F, -1, 20);
                break;
        }
        // The button id is the mailItems index plus 29000.
        game.mainScreen.drawAnimatedButton(postImage, 12, x + 867.0F, y + 10.0F, selectId + 29000, 0); //수령 버튼
    }

    /**
     * Draws the tab strip with per-tab counts, then the visible rows of the selected tab clipped
     * to the list viewport, then the help text, the mail count and, on the All tab only, the
     * claim-all button.
     */
    public void draw() {
        float base3Y = 122.0F;
        int top1colY = 141;
        painter.drawImage(MainScreen.menuTexture, 151, 76.0F, base3Y);
        for (int i = 0; i < 5; i++) {
            if (selectedTab == i) {
                // Tab i is drawn at x = 141 + 144 * i with button id 292 + i. The selected tab
                // uses frame 2 * i and the others use 2 * i + 1, which is the frame onTouch tests.
                game.mainScreen.drawAnimatedButton(postImage, i * 2, i * 144 + top1colY, 82.0F, 292 + i, 4);
            } else {
                game.mainScreen.drawAnimatedButton(postImage, i * 2 + 1, i * 144 + top1colY, 82.0F, 292 + i, 4);
            }

            if (tabLists[i].size > 0) {
                // The count badge is placed from MainScreen.drawX, drawY and drawScale, read right
                // after this tab's button is drawn.
                game.mainScreen.drawNumberIcon(MainScreen.drawX + 107.0F * MainScreen.drawScale, MainScreen.drawY - 10.0F * MainScreen.drawScale,
                        MainScreen.drawScale, tabLists[i].size);
            }
        }
        painter.setClip(103, 145, 986, 358);
        for (int i = 0; i < tabLists[selectedTab].size; i++) {
            // Row y = 146 + i * bounds[1] - scores[0], where scores[0] is the scroll offset. With
            // bounds[1] = 72 and scores[0] = 100, row 0 sits at 46 and ends at 118 (skipped),
            // while row 1 sits at 118 and is drawn, partly clipped.
            float itemY = 146.0F + i * tabLists[selectedTab].bounds[1] - tabLists[selectedTab].scores[0];
            if (itemY + tabLists[selectedTab].bounds[1] <= 146.0F
                    || itemY >= 503.0F) {
                continue;
            }
            // Passes the mailItems index, not the row number, so the claim button's id matches the
            // item wherever the tab's order puts it.
            drawItem(mailItems.get(tabLists[selectedTab].order[i]), 104.0F, itemY, tabLists[selectedTab].order[i]);
        }
        painter.resetClip();

        switch (GameView.language) {
            case 1:
                // The empty-mailbox hint appears only on the All tab; an empty filtered tab simply
                // shows no rows.
                if (tabLists[selectedTab].size <= 0 && selectedTab == TAB_ALL) {
                    screen.setFont(1, 24, 0x28, 0x3d, 0x6d, 0xff);
                    screen.drawText("Your mailbox is empty.", game.screenWidth / 2, 326.0F, -1, 20);
                    screen.setFont(1, 18, 0x28, 0x3d, 0x6d, 0xff);
                    screen.drawText("Share your cookies by adding friends~!", game.screenWidth / 2, 354.0F, -1, 20);
                }

                screen.setFont(1, 20, 0xff, 0xff, 0xff, 0xff);
                screen.setOutlineColor(0x00, 0x00, 0x00, 0xff);
                screen.drawText("My Cookies: $16" + game.userData.cookies + "/" + GameConfig2.selectedIndex, 928.0F, 92.0F, -1, 0);

                game.mainScreen.drawAnimatedButton(MainScreen.menuTexture, 176, 108.0F, 509.0F, 363, 0);

                screen.setFont(1, 17, 0x28, 0x3d, 0x6d, 0xff);
                screen.drawText("* You can save only 100 items in your mailbox.", 193.0F, 517.0F, -1, 0);
                screen.drawText("* You have to claim draw ticket and hero individually.", 193.0F, 536.0F, -1, 0);
                break;
            case 0:
                if (tabLists[selectedTab].size <= 0 && selectedTab == TAB_ALL) {
                    screen.setFont(1, 24, 0x28, 0x3d, 0x6d, 0xff);
                    screen.drawText("수신함이 비어 있습니다.", game.screenWidth / 2, 326.0F, -1, 20);
                    screen.setFont(1, 18, 0x28, 0x3d, 0x6d, 0xff);
                    screen.drawText("친구를 추가해서 쿠키를 나누어 보세요~!", game.screenWidth / 2, 354.0F, -1, 20);
                }

                screen.setFont(1, 20, 0xff, 0xff, 0xff, 0xff);
                screen.setOutlineColor(0x00, 0x00, 0x00, 0xff);
                screen.drawText("내 쿠키 : $16" + game.userData.cookies + "/" + GameConfig2.selectedIndex, 928.0F, 92.0F, -1, 0);
                game.mainScreen.drawAnimatedButton(MainScreen.menuTexture, 176, 108.0F, 509.0F, 363, 0);

                screen.setFont(1, 17, 0x28, 0x3d, 0x6d, 0xff);
                screen.drawText("* 수신함은 최대 100개까지 보관할 수 있습니다.", 193.0F, 517.0F, -1, 0);
                screen.drawText("* 뽑기권과 히어로는 모두 받기로 받을 수 없습니다.", 193.0F, 536.0F, -1, 0);
                break;
        }

        screen.setFont(1, 31, 0x28, 0x3d, 0x6d, 0xff);
        screen.drawText(mailItems.size() + "/" + MAX_ITEMS, 922.0F, 520.0F, -1, 10);

        // Matches onTouch, which checks button 297 only while the All tab is selected.
        if (selectedTab == TAB_ALL) {
            game.mainScreen.drawAnimatedButton(postImage, 13, 942.0F, 513.0F, 297, 0);
        }
    }

    /**
     * Runs once per frame. It advances the selected tab's scroll, applies a pending refresh,
     * restarts a pending gacha roll, steps the gacha animation and lowers the refresh cooldown.
     */
    public void update() {
        ScrollHelper.updateScroll(tabLists[selectedTab].scores);
        if (needsRefresh) {
            // Hidden items are removed before the rebuild, so the tab orders are built from the
            // list that is left and no stale index points past its end.
            PendingItem.removeHidden();
            needsRefresh = false;
            rebuildTab(TAB_ALL);
            rebuildTab(TAB_HERO);
            rebuildTab(TAB_RUNE);
            rebuildTab(TAB_EQUIP);
            rebuildTab(TAB_OTHER);
        }
        if (GachaScreen.reloadPending) {
            GachaScreen.reloadPending = false;
            game.gachaScreen.startRoll(GachaScreen.currentIndex);
        }
        game.gachaScreen.updateAnimation();
        if (cooldown > 0) {
            cooldown--;
        }
    }

    /**
     * Acts on button ids: 292 to 296 pick a tab, 297 claims all, 363 sends a rate-limited refresh
     * request, and 29000 to 29500 claim one item by its mailItems index.
     */
    public void handleClick(int id) {
        switch (id) {
            case 292:
            case 293:
            case 294:
            case 295:
            case 296:
                selectedTab = id - 292;
                // Only the chosen tab is rebuilt, filtered from the All tab's current order; the
                // other tabs keep their last order.
                rebuildTab(selectedTab);
                break;
            case 297:
                // Clears every item's hidden flag before sending the claim-all request built from
                // PendingItem.collectReadyIds.
                PendingItem.setAllHidden(false);
                NetworkFacade.sendCountedText(PendingItem.collectReadyIds(), 1);
                break;
            case 363:
                // With cooldown at 300, a second press works only after 300 more update calls.
                if (cooldown <= 0) {
                    NetworkFacade.sendSlot(GameView.playerId);
                    PacketSender.sendHeartbeat();
                    cooldown = 300;
                }
                break;
            default:
                if (id >= 29000 && id <= 29500) { //MailboxScreen item click
                    id -= 29000;
                    // The id is at least 29000, so the index is never negative; an index past the
                    // end of mailItems, such as one from a list that has since shrunk, is ignored.
                    if (id >= mailItems.size()) return;
                    // Before claiming, checks that the target inventory has room: group 0 for the
                    // hero-type cases and group 1 for the rune-type cases. Types 20 and 21 pass 10
                    // as the second argument. If the inventory is full, a message is shown and
                    // nothing is sent.
                    switch (mailItems.get(id).type) {
                        case 9:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 36:
                        case 43:
                        case 44:
                        case 45:
                        case 47:
                        case 49:
                            if (game.isInventoryFull(0, 0)) {
                                switch (GameView.language) {
                                    case 1:
                                        MessageDialog.showMessage("Hero inventory is full.", 1);
                                        break;
                                    case 0:
                                        MessageDialog.showMessage("히어로 인벤토리가 가득찼습니다.", 1);
                                        break;
                                }
                                return;
                            }
                            // Types 22 and 20 also call storeReserve(2, 11, 1, 0), and types 26
                            // and 21 call storeReserve(2, 14, 1, 0), after their inventory check
                            // passes.
                            if (mailItems.get(id).type == 22) {
                                PacketSender.storeReserve(2, 11, 1, 0);
                            }
                            break;
                        case 10:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 41:
                        case 42:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                            if (game.isInventoryFull(1, 0)) {
                                switch (GameView.language) {
                                    case 1:
                                        MessageDialog.showMessage("Rune inventory is full. ", 1);
                                        break;
                                    case 0:
                                        MessageDialog.showMessage("룬 인벤토리가 가득찼습니다.", 1);
                                        break;
                                }
                                return;
                            }
                            if (mailItems.get(id).type == 26) {
                                PacketSender.storeReserve(2, 14, 1, 0);
                            }
                            break;
                        case 20:
                            if (game.isInventoryFull(0, 10)) {
                                switch (GameView.language) {
                                    case 1:
                                        MessageDialog.showMessage("Hero inventory is full.", 1);
                                        break;
                                    case 0:
                                        MessageDialog.showMessage("히어로 인벤토리가 가득찼습니다.", 1);
                                        break;
                                }
                                return;
                            }
                            PacketSender.storeReserve(2, 11, 1, 0);
                            break;
                        case 21:
                            if (game.isInventoryFull(1, 10)) {
                                switch (GameView.language) {
                                    case 1:
                                        MessageDialog.showMessage("Rune inventory is full.", 1);
                                        break;
                                    case 0:
                                        MessageDialog.showMessage("룬 인벤토리가 가득찼습니다.", 1);
                                        break;
                                }
                                return;
                            }
                            PacketSender.storeReserve(2, 14, 1, 0);
                            break;
                    }
                    // Clearing every hidden flag first means only this item ends up hidden.
                    // claimPending then blocks touches until some code clears it, and the request
                    // carries the item's own id as text.
                    PendingItem.setAllHidden(false);
                    mailItems.get(id).hidden = true;
                    claimPending = true;
                    NetworkFacade.sendCountedText(mailItems.get(id).id + "", 0);    // 우편물 수령하기 클릭
                }
                break;
        }
    }

    /**
     * Returns the mailItems index of the claim button under (x, y), or -1. Rows outside the
     * viewport are skipped so an off-screen button can't be hit. The rectangle is the same 108 by
     * 50 area at x 971 that drawItem draws for x = 104.
     */
    private int hitTestItem(int tabIndex, float x, float y) {
        float itemY;

        // While MainScreen already has a button selected, no row counts as hit.
        if (game.mainScreen.selectedId == -1) {
            for (int i = 0; i < tabLists[tabIndex].size; i++) {
                itemY = i * tabLists[selectedTab].bounds[1] + 146.0F - tabLists[selectedTab].scores[0];
                if (itemY + tabLists[selectedTab].bounds[1] <= 146.0F // 해당버튼이 리스트범위내에 있는지.
                        || itemY >= 503.0F) {
                    continue;
                }
                if (MathUtil.pointInRect(104.0F + 867.0F, itemY + 10.0F, 108.0F, 50.0F, x, y)) {
                    return tabLists[tabIndex].order[i];
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Handles list touches: touch down records the pressed claim button and enables drag scrolling
     * if the touch is inside the list. Release clicks that item if the touch is still on it, and
     * movement scrolls and cancels the press.
     */
    private void handleListTouch(int tabIndex, TouchEvent touchEvent) {
        if (game.mainScreen.selectedId == -1) {
            if (touchEvent.state == 0) {  //touch down
                tabLists[tabIndex].dirty = false;
                pressedIndex = -1;
                if (game.mainScreen.selectedId == -1) {
                    pressedIndex = hitTestItem(tabIndex, touchEvent.posX, touchEvent.posY);
                    // Dragging is enabled only when scores[1] is positive and the touch is inside
                    // the list viewport; otherwise movement neither scrolls nor cancels the press.
                    if (tabLists[tabIndex].scores[1] > 0.0F) {
                        if (touchEvent.posX >= 103.0F && touchEvent.posY >= 145.0F
                                && touchEvent.posX <= 1089.0F && touchEvent.posY <= 503.0F) {  // list area
                            tabLists[tabIndex].dirty = true;
                        }
                    }
                }
            } else if (touchEvent.finished) {
                // The release must land on the same item's button as the touch down, so sliding to
                // another row's button does not claim either item.
                if (pressedIndex >= 0
                        && pressedIndex == hitTestItem(tabIndex, touchEvent.posX, touchEvent.posY)) {
                    game.mainScreen.selectButton(pressedIndex + 29000); // item click button
                }
            } else if (tabLists[tabIndex].dirty) {
                // Leaving the viewport stops further drag handling, but the rest of this event is
                // still applied.
                if (touchEvent.posX < 103.0F || touchEvent.posY < 145.0F || touchEvent.posX > 1089.0F || touchEvent.posY > 503.0F) {
                    tabLists[tabIndex].dirty = false;
                }
                // A difference of 5 px or more between velY and posY turns the press into a
                // scroll.
                if (Math.abs(touchEvent.velY - touchEvent.posY) >= 5.0F) {
                    pressedIndex = -1;
                }
                if (pressedIndex == -1) {
                    // Adds the difference scaled by 1/1.5 to scores[2]: velY 130 and posY 100 add
                    // 20. scores[3] is reset to 0 for each drag step.
                    tabLists[tabIndex].scores[2] = tabLists[tabIndex].scores[2] + (touchEvent.velY - touchEvent.posY) / 1.5F; // scroll
                    tabLists[tabIndex].scores[3] = 0.0F;
                }
            }
        }
    }

    /**
     * Touches are ignored while a claim or a gacha purchase is pending, or while the gacha phase
     * is 0 or above but not 2.
     */
    public void onTouch(TouchEvent touchEvent) {
        if ((game.gachaScreen.phase < 0 || game.gachaScreen.phase == 2)
                && !claimPending && !GachaScreen.purchasePending) {
            // In gacha phase 2 only the two result buttons (249 and 250) respond; the tabs and the
            // list are inactive.
            if (game.gachaScreen.phase == 2) {
                float base3x = 372.0F;
                float base3y = 561.0F;
                game.mainScreen.checkButtonTouch(GameView.commonImage, 59, base3x, base3y, 249, touchEvent);
                game.mainScreen.checkButtonTouch(MainScreen.menuTexture, 61, 573.0F, base3y, 250, touchEvent);
            } else {
                // Buttons are tested only on touch down, and the selected tab's button is skipped,
                // so tapping the current tab does not rebuild it.
                if (touchEvent.state == 0) {//tab button click
                    for (int i = 0; i < 5; i++) {
                        if (selectedTab != i) {
                            game.mainScreen.checkButtonTouch(postImage, i * 2 + 1, i * 144 + 141, 81.0F, 292 + i, touchEvent);
                        }
                    }
                    game.mainScreen.checkButtonTouch(MainScreen.menuTexture, 176, 108.0F, 509.0F, 363, touchEvent);
                    if (selectedTab == TAB_ALL) {
                        game.mainScreen.checkButtonTouch(postImage, 13, 942.0F, 513.0F, 297, touchEvent);
                    }
                }
                // The list gets every touch state, not only touch down, because it tracks drags
                // and releases itself.
                handleListTouch(selectedTab, touchEvent);
            }
        }
    }

    // Menu scene 12 (lobby 371, MainScreen's nodeScreen): the lobby's badge counts the mails
    // (nodes), and the menu frame's click sound looks up this screen's item ids 29000-29500 there.

    /** The mails, under the name the menu frame and the lobby read them by. */
    public ArrayList<PendingItem> nodes;
    /**
     * Stored by setPressTicks; nothing else in this class reads it.
     */
    int pressTicks;

    /**
     * Loads postImage and the gamble sprites before refreshTabs, so the screen can draw right
     * after this call.
     */
    public void openQuests() {
        loadImages(0);
        refreshTabs();
    }

    public void setPressTicks(int ticks) {
        pressTicks = ticks;
    }

    /**
     * Frees the sheets loaded by openQuests, including the gamble sprites kept on gachaScreen.
     */
    public void close() {
        releaseImages();
    }

    /** Ids 29000 and up are other screens' too, so only the mail scene takes them. */
    public void handleButton(int id) {
        if (MessageDialog.currentScene == 12) {
            handleClick(id);
        }
    }
}
