/*
 * Runs the tower menu: it draws and animates either a scrolling list of nine purchasable upgrade
 * rows or a grid of the player's heroes, plus a points counter, a season-time bar, three hero
 * slots and a scrolling column of floors. Taps become network requests. load, open and close are
 * the entry points; open runs reset, which rebuilds the hero order through rebuildList. Each frame
 * update advances scroll, counters and animations, and draw paints from that state. onTouch
 * registers button hit areas with owner.buttons on touch-down and also drives dragging, while
 * handleButton maps the button ids 610..656 to purchases, slot changes and floor entries sent
 * through NetworkFacade. Static flags such as goldDirty, pendingSoundCue, forceRefresh and
 * purchaseLocked are shared beyond one instance and are read here in update, reset and
 * handleButton.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle6.TowerTables;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;

/**
 * Tower screen: upgrade rows, equipped hero slots and the floor picker.
 */
public class TowerScreen {

    // ---- State fields ----
    /** Owning game screen. */
    MessageDialog owner;

    /** Scroll state of the upgrade rows (tab 0). */
    public float[] listScroll = new float[5];

    /** Hero list shown in tab 1. */
    RosterSorter listView;

    /** Scroll state of the floor column. */
    public float[] towerScroll = new float[5];

    /** Sprite renderer. */
    SpriteRenderer painter;
    /** Text renderer. */
    TextRenderer textPainter;

    /** Current tab: 0 = upgrade rows, 1 = hero list. */
    public int tab;

    /** Upgrade row currently showing the level-up effect; -1 = none. */
    public static int selectedSlot;

    /** Level-up effect animation frame. */
    int effectFrame;

    /** Spin angle for the selection highlight (0..360). */
    float spinAngle;

    /** Bobbing offset of the empty-slot marker: [0] = offset, [1] = direction. */
    float[] bounceOffset;

    /** Reveal step (0..10) of the popup opened by button 644. */
    int nLoop;

    /** True while the popup opened by button 644 is shown. */
    boolean lvScrollUp;

    /** Floor row hit when the touch went down (-1 = none). */
    int pressedFloor;

    /** Hero list entry hit when the touch went down (-1 = none). */
    int hitIndex;

    /** Declared but not used. */
    int unusedIndex;

    /** Velocity of the floor column after the floor buttons. */
    float scrollVelocity;

    /** Set when a drag starts inside the floor column. */
    private boolean touchStartedInTower;

    /** Set when a drag starts inside the upgrade rows. */
    private boolean touchStartedInList;

    /** Frame countdown until the next periodic server call. */
    public static int syncTimer;

    /** Set when the displayed point total must be refreshed. */
    public static boolean goldDirty;

    /** Set to post event 143. */
    public static boolean pendingSoundCue;

    /** Set to recompute the selected floor on the next reset. */
    public static boolean forceRefresh;

    /** Menu sprite sheet. */
    ImageSheet menuSprites;
    /** Default sprite sheet (digits and upgrade icons). */
    ImageSheet defaultSprites;
    /** Level-up effect animation. */
    SpriteList levelUpEffect;

    /** Floor the selection is moving to. */
    public int targetFloor;

    /** Frames left in the floor selection animation. */
    public int moveFrames;

    /** Selected floor (1-based). */
    public int currentFloor;

    /** True while the floor selection is animating. */
    public boolean isMoving;

    /** Points: [0] = displayed, [1] = actual. */
    public static int[] currency;

    public static int SESSION_LENGTH = 18000;
    /** Season length used to scale the remaining-time bar. */
    public static final int TIME_WINDOW_MS = 1728000000;
    /** Tab showing the upgrade rows. */
    public static final int TAB_UPGRADE = 0;
    /** Tab showing the hero list. */
    public static final int TAB_EQUIP = 1;
    /** Highest level of upgrade rows 0..2. */
    public static final int MAX_UPGRADE_LEVEL = 50;
    /** Highest level of upgrade rows 3..5. */
    public static final int MAX_RANK = 50;
    /** Highest level of upgrade rows 6..8. */
    public static final int MAX_TIER = 10;
    /** Number of free entries. */
    public static final int REQUIRED_COUNT = 4;
    /** Number of upgrade rows. */
    public static final int SLOT_COUNT = 9;
    /** Number of tower floors. */
    public static int floorCount;
    /** Blocks further upgrade purchases while one is pending. */
    public static boolean purchaseLocked = false;

    /**
     * Borrows the owner's sprite and text renderers, so the owner must already hold them when this
     * runs. currentFloor starts at -1 so the first reset derives the floor from save data.
     * currency is static, so building a new screen replaces the array every instance reads. The
     * three static flags are cleared here, so building a screen also drops any flag that was
     * raised before.
     */
    public TowerScreen(MessageDialog owner) {
        this.owner = owner;
        this.painter = owner.renderer;
        this.textPainter = owner.textRenderer;
        currency = new int[2];
        bounceOffset = new float[2];
        currentFloor = -1;
        listView = new RosterSorter();
        // The 4 passed here is the same column count that drawEquipList and listItemAt hard-code
        // as i % 4 and i / 4.
        RosterSorter.setRange(listView, 4, 422, 128.0f, 125.0f);
        listView.sortMode = 0;

        goldDirty = false;
        pendingSoundCue = false;
        forceRefresh = false;
    }

    /**
     * Loads the same three files as loadSprites, but directly through ResourceLoader; load uses
     * this variant.
     */
    public void loadMenuSprites() {
        menuSprites = new ImageSheet();
        ResourceLoader.loadSheet(menuSprites, "tower_menu.ida");
        defaultSprites = new ImageSheet();
        ResourceLoader.loadSheet(defaultSprites, "tower_default.ida");
        levelUpEffect = new SpriteList();
        ResourceLoader.loadAnimation(levelUpEffect, "tower_levelup.fda");
    }

    /**
     * Creates the same three objects but hands each one to GameView.queueImageTextEvent or
     * queueDrawTextEvent instead of ResourceLoader.
     */
    public void loadSprites() {
        menuSprites = new ImageSheet();
        GameView.queueImageTextEvent(menuSprites, "tower_menu.ida");
        defaultSprites = new ImageSheet();
        GameView.queueImageTextEvent(defaultSprites, "tower_default.ida");
        levelUpEffect = new SpriteList();
        GameView.queueDrawTextEvent(levelUpEffect, "tower_levelup.fda");
    }

    /**
     * Frees all three resources and nulls the fields. draw and update read menuSprites,
     * defaultSprites and levelUpEffect, so neither may run after close until a load call has
     * filled them again.
     */
    public void releaseSprites() {
        ResourceLoader.releaseSheet(menuSprites);
        menuSprites = null;
        ResourceLoader.releaseSheet(defaultSprites);
        defaultSprites = null;
        ResourceLoader.releaseAnimation(levelUpEffect);
        levelUpEffect = null;
    }

    // ================================================================
    // reset -- re-read state
    // ================================================================
    public void reset() {
        tab = TAB_UPGRADE;
        // Displayed and actual points are both snapped to encodeKey, so update's counting
        // animation does not run when the screen opens.
        currency[0] = currency[1] = GameView.saveData.encodeKey;
        // The floor is derived only on the first reset (currentFloor is -1 from the constructor)
        // or when forceRefresh is set. Otherwise the player's last pick survives. lastTargetIndex is
        // the 0-based index of the highest cleared floor, so lastTargetIndex + 2 is the first
        // uncleared floor, counted from 1. Example: lastTargetIndex 4 gives floor 6, capped at
        // floorCount.
        if (currentFloor < 0 || forceRefresh) {
            // A negative lastTargetIndex means no floor is cleared yet, so floor 1 is chosen.
            if (GameView.saveData.lastTargetIndex < 0) {
                currentFloor = 1;
            } else {
                currentFloor = GameView.saveData.lastTargetIndex + 2;
            }
            // The cap also catches a derived floor past the top. Example: floorCount 30 and
            // lastTargetIndex 29 give 31, which becomes 30.
            if (currentFloor >= floorCount) {
                currentFloor = floorCount;
            }
            // Clearing the flag here lets later resets keep the player's own pick again.
            forceRefresh = false;
        }

        // Nine rows of 98 px minus the 422-px viewport
        listScroll[1] = 882.0f;
        // listScroll[1] ends as 460, the largest scroll offset of the upgrade rows. onTouch only
        // starts a list drag while this is above zero.
        listScroll[1] -= 422.0f;
        // scrollRange
        towerScroll[1] = floorCount * 131;
        towerScroll[1] -= 310.0f;
        // This offset brings the selected floor near y = 354, the middle of the 160..548 floor
        // clip. Example: floorCount 30 and currentFloor 6 give towerScroll[1] = 3930 - 310 = 3620
        // and towerScroll[0] = 3620 - 4 * 129 = 3104. Row i = 24 (floor 6) then draws at 24 * 129
        // + 354 - 3104 = 346.
        towerScroll[0] = towerScroll[1] - (currentFloor - 2) * 129;
        // An offset at or below zero becomes -1, the same value scrollToItem uses for the top of
        // its list.
        if (towerScroll[0] <= 0.0f) {
            towerScroll[0] = -1.0f;
        }
        // Low floors push the offset past the range. Example: currentFloor 1 gives towerScroll[1]
        // + 129, which is pulled back to towerScroll[1].
        if (towerScroll[0] > towerScroll[1]) {
            towerScroll[0] = towerScroll[1];
        }
        // Every animation is cleared, including the static selectedSlot, so a reopened screen
        // shows no leftover highlight, floor move, popup step or level-up effect.
        spinAngle = 0.0f;
        moveFrames = 0;
        isMoving = false;
        nLoop = 0;
        effectFrame = 0;
        selectedSlot = -1;
        rebuildList();
    }

    // ================================================================
    // rebuildList -- rebuild sort order
    // ================================================================
    public void rebuildList() {
        // sortLimit and size both become the owner's unit count. Drawing walks sortLimit and
        // listItemAt walks size, so the two agree after this method.
        listView.sortLimit = owner.heroState.units.size();
        listView.size = listView.sortLimit;
        listView.order = null;
        // order starts as the identity 0..n-1 before sortRoster reorders it. Other methods read
        // units through order[i], so each entry holds a unit index, not a screen position.
        listView.order = new int[listView.sortLimit];
        for (int i = 0; i < listView.sortLimit; i++) {
            listView.order[i] = i;
        }
        listView.sortRoster(owner.heroState);
        listView.computeScrollBounds();
        // cursor holds a unit index, compared against order[i] when drawing; -1 means no hero is
        // selected.
        listView.cursor = -1;
    }

    // ================================================================
    // drawHeader -- draw the header panel
    // ================================================================
    public void drawHeader() {
        painter.drawSprite(menuSprites, 53, 0.0f, 63.0f);
    }

    // ================================================================
    // drawListItem -- draw one upgrade row
    // ================================================================
    public void drawListItem(float px, float py, int cnt) {
        // Draws row cnt (0..8) at (px, py) in one of three layouts. Rows 0..2 use
        // handWeights[cnt], rows 3..5 use handCosts[cnt - 3] and rows 6..8 use handLevels[cnt -
        // 6]. The limit checks and prices read saveData, while the level numbers read
        // owner.heroState.
        painter.drawSprite(menuSprites, 9, px, py);
        switch (cnt) {
            case 0:
            case 1:
            case 2: {
                if (GameView.saveData.handWeights[cnt] >= MAX_UPGRADE_LEVEL) {
                    painter.drawSprite(menuSprites, 11, 4.0f + px, 3.0f + py);
                } else {
                    // The buy button's id cnt + 620 is the id onTouch registers and handleButton
                    // acts on for this row. A maxed row draws plain sprite 11 instead, so it
                    // exposes no button.
                    owner.buttons.drawButton(menuSprites, 10, 4.0f + px, 3.0f + py, cnt + 620, 0);
                    textPainter.setFont(1, 20, 255, 255, 255, 255);
                    textPainter.setOutline(0, 0, 0, 255);
                    // Rows 0..2 read their price at handWeights - 1. Rows 3..8 index their cost
                    // tables at the level itself.
                    textPainter.drawText(ByteReader.formatNumber(TowerTables.upgradeCosts[GameView.saveData.handWeights[cnt] - 1]), 56.0f + px, 70.0f + py, -1, 20);
                }
                // rowIndex turns the row and its level into one index. That index feeds
                // levelValueAlt and growthValueAlt here, and also GameView.subBaseData below.
                int lvlScale = DamageCalc.rowIndex(cnt, owner.heroState.handWeights[cnt]);
                String line1 = String.valueOf(GameConfig2.STAT_NAMES_SHORT[GameView.language]) + ": " + ((int) DamageCalc.levelValueAlt(lvlScale, owner.heroState.handWeights[cnt], false, false, cnt, 0, false));
                // Below the cap, the next level's value is appended after the marker string. The
                // line then reads current value, marker, next value; at the cap only the current
                // value shows.
                if (GameView.saveData.handWeights[cnt] < MAX_UPGRADE_LEVEL) {
                    int nextLvlScale = DamageCalc.rowIndex(cnt, owner.heroState.handWeights[cnt] + 1);
                    line1 = String.valueOf(line1) + " $32\u25b6 " + ((int) DamageCalc.levelValueAlt(nextLvlScale, owner.heroState.handWeights[cnt] + 1, false, false, cnt, 0, false));
                }
                textPainter.setFont(1, 17, 40, 61, 109, 255);
                textPainter.drawText(line1, px + 119.0f, py + 18.0f, -1, 0);
                String line2 = String.valueOf(GameConfig2.STAT_NAMES[GameView.language]) + ": " + ((int) DamageCalc.growthValueAlt(lvlScale, owner.heroState.handWeights[cnt], false, false, cnt, 0, false));
                if (GameView.saveData.handWeights[cnt] < MAX_UPGRADE_LEVEL) {
                    int nextLvlScaleB = DamageCalc.rowIndex(cnt, owner.heroState.handWeights[cnt] + 1);
                    line2 = String.valueOf(line2) + " $32\u25b6 " + ((int) DamageCalc.growthValueAlt(nextLvlScaleB, owner.heroState.handWeights[cnt] + 1, false, false, cnt, 0, false));
                }
                textPainter.setFont(1, 17, 40, 61, 109, 255);
                textPainter.drawText(line2, px + 119.0f, py + 39.0f, -1, 0);
                int costRow = DamageCalc.rowIndex(cnt, owner.heroState.handWeights[cnt]);
                int nextCostRow = DamageCalc.rowIndex(cnt, owner.heroState.handWeights[cnt] + 1);
                int pointCost = GameView.subBaseData[costRow].pointCost;
                int nextPointCost = GameView.subBaseData[nextCostRow].pointCost;
                // The next cost is appended only when it differs from the current one and the row
                // is below the cap. Example: costs 3 and 3 show one value. Costs 3 and 4 at level
                // 12 show both. At level 50 only the current cost shows.
                String line3 = pointCost != nextPointCost
                        ? GameView.saveData.handWeights[cnt] < MAX_UPGRADE_LEVEL
                        ? "\uc18c\ube44 \uc900P: " + pointCost + " $32\u25b6 " + nextPointCost
                        : "\uc18c\ube44 \uc900P: " + pointCost : "\uc18c\ube44 \uc900P: " + pointCost;
                textPainter.setFont(1, 17, 40, 61, 109, 255);
                textPainter.drawText(line3, px + 119.0f, py + 60.0f, -1, 0);
                // At the cap the level number switches to the (204, 0, 86) colour instead of the
                // usual (40, 61, 109). Rows 3..8 use the same rule below.
                if (owner.heroState.handWeights[cnt] >= MAX_UPGRADE_LEVEL) {
                    textPainter.setFont(1, 30, 204, 0, 86, 255);
                } else {
                    textPainter.setFont(1, 30, 40, 61, 109, 255);
                }
                textPainter.drawText("Lv." + owner.heroState.handWeights[cnt], 346.0f + px, 28.0f + py, -1, 20);
                textPainter.setFont(1, 14, 40, 61, 109, 255);
                // The caption is fixed text and only matches MAX_UPGRADE_LEVEL and MAX_RANK while
                // both constants stay 50.
                textPainter.drawText("MAX 50", 345.0f + px, 53.0f + py, -1, 20);
                // Upgrade icon
                painter.drawSpriteScaled(defaultSprites, cnt + 33, 423.0f + px, 6.0f + py, 0.64f);
                break;
            }
            case 3:
            case 4:
            case 5: {
                if (GameView.saveData.handCosts[cnt - 3] >= MAX_RANK) {
                    painter.drawSprite(menuSprites, 11, 4.0f + px, 3.0f + py);
                } else {
                    owner.buttons.drawButton(menuSprites, 10, 4.0f + px, 3.0f + py, cnt + 620, 0);
                    textPainter.setFont(1, 20, 255, 255, 255, 255);
                    textPainter.setOutline(0, 0, 0, 255);
                    // Rows 3..5 index craftCosts at the current level, which runs 0..49 while a
                    // button is shown. The table therefore needs at least 50 entries.
                    textPainter.drawText(ByteReader.formatNumber(TowerTables.craftCosts[GameView.saveData.handCosts[cnt - 3]]), 56.0f + px, 70.0f + py, -1, 20);
                }
                textPainter.setFont(1, 17, 40, 61, 109, 255);
                textPainter.drawText(TowerTables.labels[cnt], 119.0f + px, 18.0f + py, -1, 0);
                // Attack shows 100 plus 2 per level and health 100 plus 4 per level. Example:
                // level 10 shows 120 then 122 percent for attack, and 140 then 144 percent for
                // health.
                String atkLine = "\uacf5\uaca9\ub825: " + (GameView.saveData.handCosts[cnt - 3] * 2 + 100);
                if (GameView.saveData.handCosts[cnt - 3] < MAX_RANK) {
                    atkLine = String.valueOf(atkLine) + "% $32\u25b6" + ((GameView.saveData.handCosts[cnt - 3] + 1) * 2 + 100) + "%";
                }
                textPainter.drawText(atkLine, 119.0f + px, 39.0f + py, -1, 0);
                String hpLine = "\uccb4\ub825: " + (GameView.saveData.handCosts[cnt - 3] * 4 + 100);
                if (GameView.saveData.handCosts[cnt - 3] < MAX_RANK) {
                    hpLine = String.valueOf(hpLine) + "% $32\u25b6" + ((GameView.saveData.handCosts[cnt - 3] + 1) * 4 + 100) + "%";
                }
                textPainter.drawText(hpLine, 119.0f + px, 60.0f + py, -1, 0);
                if (owner.heroState.handCosts[cnt - 3] >= MAX_RANK) {
                    textPainter.setFont(1, 30, 204, 0, 86, 255);
                } else {
                    textPainter.setFont(1, 30, 40, 61, 109, 255);
                }
                textPainter.drawText("Lv." + owner.heroState.handCosts[cnt - 3], 346.0f + px, 28.0f + py, -1, 20);
                textPainter.setFont(1, 14, 40, 61, 109, 255);
                textPainter.drawText("MAX 50", 345.0f + px, 53.0f + py, -1, 20);
                // handSlots[cnt - 3] holds a unit index into saveData.units, or a negative value
                // for an empty slot. Rows 3..5 therefore follow hero slots 0..2.
                if (GameView.saveData.handSlots[cnt - 3] >= 0) {
                    // Portrait of the hero in the matching slot
                    UnitSlot equippedHero = GameView.saveData.units.get(GameView.saveData.handSlots[cnt - 3]);
                    // unitType packs a portrait base in the thousands and a unit id below 1000.
                    // Seven ids share one icon sheet, with five frames each. Example: unitType
                    // 2015 gives id 15 and base 2, so sheet 15 / 7 = 2 and frame 15 % 7 * 5 + 2 =
                    // 7.
                    int equipUnitId = equippedHero.unitType % 1000;
                    int equipPortraitBase = equippedHero.unitType / 1000;
                    int equipSheetIdx = equipUnitId / 7;
                    int equipFrameIdx = equipUnitId % 7 * 5 + equipPortraitBase;
                    painter.drawSpriteScaled(GameView.iconImages[equipSheetIdx], equipFrameIdx, 423.0f + px, 6.0f + py, 0.57f);
                } else {
                    // An empty slot shows menu frame cnt + 12, which is 15..17, the same frames
                    // drawTowerScreen uses for the three slot buttons.
                    painter.drawSpriteScaled(menuSprites, cnt + 15 - 3, 423.0f + px, 6.0f + py, 0.64f);
                }
                break;
            }
            case 6:
            case 7:
            case 8: {
                if (GameView.saveData.handLevels[cnt - 6] >= MAX_TIER) {
                    painter.drawSprite(menuSprites, 11, 4.0f + px, 3.0f + py);
                } else {
                    owner.buttons.drawButton(menuSprites, 10, 4.0f + px, 3.0f + py, cnt + 620, 0);
                    textPainter.setFont(1, 20, 255, 255, 255, 255);
                    textPainter.setOutline(0, 0, 0, 255);
                    // enhanceCosts is indexed by row first and level second. Each of the three
                    // inner arrays must cover levels 0..9, the levels at which a button is shown.
                    textPainter.drawText(ByteReader.formatNumber(TowerTables.enhanceCosts[cnt - 6][GameView.saveData.handLevels[cnt - 6]]), 56.0f + px, 70.0f + py, -1, 20);
                }
                textPainter.setFont(1, 17, 40, 61, 109, 255);
                textPainter.drawText(TowerTables.labels[cnt], 119.0f + px, 18.0f + py, -1, 0);
                String effectLine = "";
                switch (cnt) {
                    case 6:
                        // Row 6 shows 3000 + 500 per level, for example level 10 = 8000.
                        // drawTowerScreen shows the same formula for handLevels[0] in the
                        // points panel.
                        effectLine = new StringBuilder(String.valueOf(GameView.saveData.handLevels[cnt - 6] * 500 + 3000)).toString();
                        if (GameView.saveData.handLevels[cnt - 6] < MAX_TIER) {
                            effectLine = String.valueOf(effectLine) + "$32\u25b6" + ((GameView.saveData.handLevels[cnt - 6] + 1) * 500 + 3000);
                        }
                        break;
                    case 7:
                        // Row 7 shows (420 - 20 * level) / 60 with one decimal and a suffix.
                        // Example: level 0 gives 7.0, level 9 gives 240 / 60 = 4.0 and level 10
                        // gives 220 / 60, printed as 3.7.
                        effectLine = new StringBuilder(String.valueOf(String.format("%.1f\ucd08", Float.valueOf((420 - GameView.saveData.handLevels[cnt - 6] * 20) / 60.0f)))).toString();
                        if (GameView.saveData.handLevels[cnt - 6] < MAX_TIER) {
                            effectLine = String.valueOf(effectLine) + "$32\u25b6" + String.format("%.1f\ucd08", Float.valueOf((420 - (GameView.saveData.handLevels[cnt - 6] + 1) * 20) / 60.0f));
                        }
                        break;
                    case 8:
                        // Row 8 follows 5000 + 500 per level, so level 0 shows 5000 and level 10
                        // shows 10000.
                        effectLine = new StringBuilder(String.valueOf(GameView.saveData.handLevels[cnt - 6] * 500 + 5000)).toString();
                        if (GameView.saveData.handLevels[cnt - 6] < MAX_TIER) {
                            effectLine = String.valueOf(effectLine) + "$32\u25b6" + ((GameView.saveData.handLevels[cnt - 6] + 1) * 500 + 5000);
                        }
                        break;
                    default:
                        break;
                }
                textPainter.drawText(effectLine, 119.0f + px, 39.0f + py, -1, 0);
                if (owner.heroState.handLevels[cnt - 6] >= MAX_TIER) {
                    textPainter.setFont(1, 30, 204, 0, 86, 255);
                } else {
                    textPainter.setFont(1, 30, 40, 61, 109, 255);
                }
                textPainter.drawText("Lv." + owner.heroState.handLevels[cnt - 6], 346.0f + px, 28.0f + py, -1, 20);
                textPainter.setFont(1, 14, 40, 61, 109, 255);
                textPainter.drawText("MAX 10", 345.0f + px, 53.0f + py, -1, 20);
                // Rows 6..8 use menu frames 18, 19 and 20 as icons.
                painter.drawSpriteScaled(menuSprites, cnt + 18 - 6, 423.0f + px, 6.0f + py, 0.64f);
                break;
            }
            default:
                break;
        }
        textPainter.setFont(1, 19, 40, 61, 109, 255);
        // Each row ends with its TowerTables label placed under the level text; rows 3..8 also
        // drew the same label near the top.
        textPainter.drawText(TowerTables.labels[cnt], 344.0f + px, 72.0f + py, -1, 20);
    }

    // ================================================================
    // drawHeroList -- draw the 9 upgrade rows (tab 0)
    // ================================================================
    public void drawHeroList() {
        // selectX and selectY stay at -999 when the effect row is culled. The effect is then drawn
        // far off screen instead of being skipped.
        float selectY = -999.0f;

        // Clip to the list viewport
        painter.setClip(70, 148, 530, 422);
        float selectX = -999.0f;

        for (int i = 0; i < SLOT_COUNT; i++) {
            // Rows are 98 px apart from y = 151, minus the scroll offset. With listScroll[0] = 0,
            // row 4 at 543 is drawn and row 5 at 641 is skipped for passing 600. At offset 460,
            // row 0 sits at -309 and is culled because its bottom, 95 px lower, lies above 151.
            float slotY = i * 98 + 151 - listScroll[0];

            // Skip rows outside the viewport
            if (slotY > 600.0f) {
                continue;
            }
            if (95.0f + slotY < 151.0f) {
                continue;
            }
            if (i == selectedSlot) {
                selectY = slotY;
                selectX = 74.0f;
            }
            drawListItem(74.0f, slotY, i);
        }
        // The clip is reset before the level-up effect is drawn, so the effect is not cut at the
        // list edges.
        painter.resetClip();

        // Level-up effect over the upgraded row
        if (selectedSlot >= 0) {
            // update advances effectFrame and clears selectedSlot once the animation reaches its
            // last frame.
            painter.drawEffect(levelUpEffect, selectX + 55.0f, selectY + 48.0f, effectFrame);
        }
    }

    // ================================================================
    // drawEquipList -- draw the hero grid (tab 1)
    // ================================================================
    public void drawEquipList() {
        // With no heroes the cursor is forced to -1 every frame. The slot marker and highlights
        // that test cursor therefore stay off.
        if (listView.sortLimit <= 0) {
            listView.cursor = -1;
        }

        painter.setClip(70, 148, 530, 422);

        float selectY = -999.0f;
        float selectX = -999.0f;

        for (int i = 0; i < listView.sortLimit; i++) {
            // Cards sit four to a row: index i goes to column i % 4 and row i / 4, spaced by
            // bounds[0] and bounds[1], and scores[0] is the scroll offset. Example: i = 6 lands in
            // column 2, row 1.
            float scrollsx = 79.0f + i % 4 * listView.bounds[0];
            float scrollsy = 153.0f + i / 4 * listView.bounds[1] - listView.scores[0];

            // Skip items above the visible area
            if (113.0f + scrollsy <= 153.0f) {
                continue;
            }
            // Skip items below the visible area
            if (30.0f + scrollsy >= listView.rangeEnd + 153) {
                continue;
            }

            // cursor is a unit index, so it is compared with order[i], not with the loop position
            // i.
            if (listView.cursor == listView.order[i]) {
                // Selected card is drawn after the loop
                selectX = scrollsx;
                selectY = scrollsy;
            } else if (owner.inventoryScreen.countSameType(owner.heroState.handSlots, listView.order[i]) == 1) {
                owner.inventoryScreen.drawCard(owner.heroState.units.get(listView.order[i]), scrollsx, scrollsy, 0.81f, 35000 + listView.order[i], false, 5);
            } else {
                owner.inventoryScreen.drawCard(owner.heroState.units.get(listView.order[i]), scrollsx, scrollsy, 0.81f, 35000 + listView.order[i], false, 4);
            }
        }

        // Selected card with the spinning highlight on top
        if (selectX != -999.0f && selectY != -999.0f) {
            if (owner.inventoryScreen.countSameType(owner.heroState.handSlots, listView.cursor) == 1) {
                owner.inventoryScreen.drawCard(owner.heroState.units.get(listView.cursor), selectX, selectY, 0.81f, 35000 + listView.cursor, false, 5);
            } else {
                owner.inventoryScreen.drawCard(owner.heroState.units.get(listView.cursor), selectX, selectY, 0.81f, 35000 + listView.cursor, false, 4);
            }
            // glBlendFunc(1, 1) is GL_ONE, GL_ONE, additive blending for the spinning highlight.
            // (1, 771) is GL_ONE, GL_ONE_MINUS_SRC_ALPHA and is restored right after, so later
            // sprites are not blended additively.
            GLES11.glBlendFunc(1, 1);
            painter.drawRotated(GameView.commonImage, 4, 64.0f + selectX, 62.0f + selectY, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, spinAngle, 0.95f);
            GLES11.glBlendFunc(1, 771);
        }

        painter.resetClip();

        // Scroll indicator
        if (listView.scores[1] > 0.0f) {
            painter.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            painter.fillRect(600.0f, 176.0f, 2.0f, 382.0f);
            // The track is 382 px tall and the thumb 53 px, so the thumb travels 329 px. At
            // scores[0] = 0 it starts at 176, and at scores[0] = scores[1] it starts at 505 and
            // ends at 558, the bottom of the track.
            float thumbY = 176.0f + 329.0f * listView.scores[0] / listView.scores[1];
            painter.setColor(0.7647059f, 0.9254902f, 0.0f, 1.0f);
            painter.fillRect(600.0f, thumbY, 2.0f, 53.0f);
        }
    }

    // ================================================================
    // drawTowerScreen -- draw points, tabs, hero slots and floor column
    // ================================================================
    public void drawTowerScreen() {
        // Points panel
        painter.drawSprite(menuSprites, 52, 72.0f, 76.0f);
        // currency[0] is the displayed total, which update counts toward the actual total in
        // currency[1].
        painter.drawNumbers(148.0f, 91.0f, currency[0], defaultSprites, -1, 0, 0, 3, 13, 0.83f, 0.83f);
        textPainter.setFont(1, 18, 222, 255, 0, 255);
        // Daily point bonus
        textPainter.drawText("\ub9e4\uc77c 0\uc2dc +" + (GameView.saveData.handLevels[0] * 500 + 3000) + "p", 150.0f, 122.0f, -1, 0);

        // Tab buttons
        for (int i = 0; i < 2; i++) {
            // Only the inactive tab is a button (ids 610 and 611 at x 323 and 460). The active tab
            // is a plain sprite, matching onTouch, which registers only the inactive one.
            if (tab != i) {
                owner.buttons.drawButton(menuSprites, i * 2 + 6, i * 137 + 323, 94.0f, i + 610, 0);
            } else {
                painter.drawSprite(menuSprites, i * 2 + 5, i * 137 + 323, 94.0f);
            }
        }

        // Remaining season time
        textPainter.setFont(1, 19, 255, 255, 255, 255);
        textPainter.setOutline(0, 0, 0, 255);
        // endTimeMs - serverTime is the time left. Both this text and the bar below read it.
        textPainter.drawText("\ud0d1 \uc2dc\uc98c \uc885\ub8cc\uae4c\uc9c0 $40\ub0a8\uc740 \uc2dc\uac04:" + ByteReader.formatTime(GameView.saveData.endTimeMs - GameView.serverTime), 633.0f, 102.0f, -1, 0);

        painter.drawSprite(menuSprites, 12, 629.0f, 128.0f);
        // The fill width is the frame 13 width scaled by remaining / TIME_WINDOW_MS. Example:
        // 864000000 left, half the window, fills half the bar. Time past the end makes the width
        // negative, and the next line cuts it to 0.
        float syncWidth = menuSprites.frames[13].width * (GameView.saveData.endTimeMs - GameView.serverTime) / TIME_WINDOW_MS;
        float syncFill = syncWidth < 0.0f ? 0.0f : syncWidth;
        // Clip the fill bar to the remaining time
        painter.drawSpriteClip(menuSprites, 13, 633.0f, 131.0f, 0.0f, 0.0f, syncFill, menuSprites.frames[13].height);

        painter.drawSprite(menuSprites, 28, 968.0f, 97.0f);

        // Hero slots
        for (int i = 0; i < 3; i++) {
            // Slots sit at y = 168, 298 and 428. Slot buttons use ids 654..656 and their remove
            // buttons 651..653, matching handleButton and onTouch.
            float y = i * 130 + 168;
            owner.buttons.drawButton(menuSprites, i + 15, 625.0f, y, i + 654, 4);
            // handSlots holds unit indices into heroState.units; a negative value is an empty slot
            // and shows only the frame.
            if (owner.heroState.handSlots[i] >= 0) {
                owner.inventoryScreen.drawCard(owner.heroState.units.get(owner.heroState.handSlots[i]), 625.0f + 6.0f, y + 5.0f, 0.77f, -100, false, 4);
                // Remove button
                owner.buttons.drawButton(MainScreen.menuTexture, 45, 625.0f + 92.0f, y + 15.0f, i + 651, 0);
                // The spinning highlight also marks a filled slot whose hero is the one selected
                // in the grid.
                if (listView.cursor == owner.heroState.handSlots[i]) {
                    GLES11.glBlendFunc(1, 1);
                    painter.drawRotated(GameView.commonImage, 4, 625.0f + 67.0f, y + 66.0f, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, spinAngle, 0.85f);
                    GLES11.glBlendFunc(1, 771);
                }
            } else if (listView.cursor >= 0 && !owner.heroState.units.get(listView.cursor).hidden && owner.inventoryScreen.countSameType(owner.heroState.handSlots, listView.cursor) == 0) {
                // Bobbing marker on an empty slot the selected hero can go into
                painter.drawSprite(GameView.commonImage, 57, 625.0f + 36.0f, y - 36.0f + bounceOffset[0]);
            }
        }

        // Floor column
        painter.setClip(763, 160, 336, 388);
        // Row i shows floor floorCount - i, so the top row is the highest floor. Rows are 129 px
        // apart starting at y = 354 minus towerScroll[0], the same formula towerAt uses.
        for (int i = 0; i < floorCount; i++) {
            float floorY = i * 129 + 354 - towerScroll[0];
            float scale = 0.9f;
            float alpha;
            // While a move runs, the target floor grows and brightens as moveFrames counts down,
            // and the old floor does the reverse. Example: moveFrames 10 gives the target scale
            // 0.9 and alpha 0.7, while moveFrames 0 would give 1.0 and 1.0. Other floors stay at
            // 0.9 and 0.7.
            if (moveFrames > 0) {
                if (targetFloor == floorCount - i) {
                    scale = 0.9f + (0.1f - 0.01f * moveFrames);
                    alpha = 0.7f + (0.3f - 0.03f * moveFrames);
                } else if (currentFloor == floorCount - i) {
                    scale = 0.9f + 0.01f * moveFrames;
                    alpha = 0.7f + 0.03f * moveFrames;
                } else {
                    alpha = 0.7f;
                }
            } else if (currentFloor == floorCount - i) {
                alpha = 1.0f;
                scale = 1.0f;
            } else {
                alpha = 0.7f;
            }

            // Floor box centred on x = 929
            float boxX = 929.0f - menuSprites.frames[32].width * scale / 2.0f;
            // The box is centred on floorY using the scaled size of frame 32, even when frame 33
            // or 34 is drawn.
            float boxY = floorY - menuSprites.frames[32].height * scale / 2.0f;

            // Cull rows outside the column
            if (boxY + 119.0f < 158.0f || boxY > 548.0f) {
                continue;
            }

            // Dimmed rows tint all four channels by alpha and restore white at the end of the
            // iteration. The culling continue comes before the tint, so a skipped row never leaves
            // it on.
            if (alpha < 1.0f) {
                SpriteRenderer.setGlobalColor(alpha, alpha, alpha, alpha);
            }

            // Floors 1..9 use box frame 32, floors 10..19 frame 33, and 20 or higher frame 34.
            int boxSpriteId = 32;
            if (floorCount - i >= 10) {
                boxSpriteId = 33;
            }
            if (floorCount - i >= 20) {
                boxSpriteId = 34;
            }

            // The button id is 36000 + the floor number; handleTowerTouch selects this same id
            // when a tap lands on a floor.
            owner.buttons.drawScaledButton(menuSprites, boxSpriteId, boxX, boxY, 36000 + floorCount - i, 4, scale);

            // Frame 31 marks the selected floor only when no move is running; during a move the
            // scale and alpha show the change instead.
            if (currentFloor == floorCount - i && moveFrames <= 0) {
                painter.drawSprite(menuSprites, 31, boxX - 8.0f, boxY - 7.0f);
            }

            // Floor number followed by the floor sign, centred around x = 154
            float halfSignWidth = (menuSprites.frames[50].width + 3 + painter.measureNumber(floorCount - i, menuSprites, -1, 0, 40, scale)) / 2.0f;
            // halfSignWidth is half of frame 50's width plus 3 px plus the number's width at this
            // scale. The number starts that far left of x = 154 in box units. The sign then starts
            // at the number width measured at scale 1 plus 2 px, counted from that same start.
            painter.drawNumbers(boxX + (154.0f - halfSignWidth) * scale, boxY + 19.0f * scale, floorCount - i, menuSprites, -1, 0, 0, 40, scale, scale);
            float signOffset = halfSignWidth - (painter.measureNumber(floorCount - i, menuSprites, -1, 0, 40, 1.0f) + 2.0f);
            painter.drawSpriteScaled(menuSprites, 50, boxX + (154.0f - signOffset) * scale, boxY + 19.0f * scale, scale);

            // Requirement icon for floors not yet cleared
            if (floorCount - i > GameView.saveData.lastTargetIndex + 1) {
                // Floors above lastTargetIndex + 1 are not cleared yet. They show an icon chosen
                // by the stage's enemyId, with its stageId beside it. Enemy ids not listed fall
                // back to frame 3, and ids 36 and 44 share frame 65.
                int monsterIconId = 3;
                switch (GameView.towerStages[floorCount - i - 1].enemyId) {
                    case 1:
                        monsterIconId = 54;
                        break;
                    case 2:
                        monsterIconId = 57;
                        break;
                    case 7:
                        monsterIconId = 55;
                        break;
                    case 20:
                        monsterIconId = 68;
                        break;
                    case 21:
                        monsterIconId = 69;
                        break;
                    case 22:
                        monsterIconId = 56;
                        break;
                    case 24:
                        monsterIconId = 75;
                        break;
                    case 26:
                        monsterIconId = 64;
                        break;
                    case 36:
                        monsterIconId = 65;
                        break;
                    case 37:
                        monsterIconId = 60;
                        break;
                    case 39:
                        monsterIconId = 58;
                        break;
                    case 40:
                        monsterIconId = 59;
                        break;
                    case 41:
                        monsterIconId = 66;
                        break;
                    case 42:
                        monsterIconId = 67;
                        break;
                    case 44:
                        monsterIconId = 65;
                        break;
                    case 47:
                        monsterIconId = 74;
                        break;
                    case 49:
                        monsterIconId = 70;
                        break;
                    case 50:
                        monsterIconId = 71;
                        break;
                    case 52:
                        monsterIconId = 72;
                        break;
                    case 53:
                        monsterIconId = 73;
                        break;
                    default:
                        break;
                }
                painter.drawSpriteScaled(menuSprites, monsterIconId, boxX + 38.0f * scale, boxY + 78.0f * scale, scale);
                textPainter.setFont(1, 18, 255, 255, 255, 255);
                textPainter.setOutline(0, 0, 0, 255);
                // The stageId text starts 43 box units past the chosen icon's width, so it moves
                // with whichever icon was picked.
                textPainter.drawTextScaled(new StringBuilder(String.valueOf(GameView.towerStages[floorCount - i - 1].stageId)).toString(), boxX + (menuSprites.frames[monsterIconId].width + 43) * scale, boxY + 94.0f * scale, 0, -1, scale, scale);
            } else {
                // Cleared floors show frame 29 in place of the requirement icon.
                painter.drawSpriteScaled(menuSprites, 29, boxX + 34.0f * scale, boxY + 81.0f * scale, scale);
            }
            // (mapId + 1) % 3 picks frame 0, 1 or 2 for a non-negative mapId. Example: mapId 0
            // gives 1, and mapId 2 gives 0.
            painter.drawSpriteScaled(menuSprites, (GameView.towerStages[floorCount - i - 1].mapId + 1) % 3, boxX + 25.0f * scale, boxY + 17.0f * scale, scale);

            // Reward: "+amount" right-aligned with its icon in front
            String costStr = "+" + ByteReader.formatNumber(GameView.towerStages[floorCount - i - 1].rewardCount);
            textPainter.setFont(1, 18, 255, 255, 255, 255);
            textPainter.setOutline(0, 0, 0, 255);
            // gistEndx is the scaled width of the reward text plus the icon and 2 px. Drawing the
            // icon at 266 * scale minus that width puts it in front of the text, which ends at
            // 266.
            float gistEndx = (TextRenderer.measureText(costStr, -1.0f) + menuSprites.frames[4].width + 2.0f) * scale;
            textPainter.drawTextScaled(costStr, boxX + 266.0f * scale, boxY + 91.0f * scale, 10, -1, scale, scale);
            painter.drawSpriteScaled(menuSprites, 4, 266.0f * scale + boxX - gistEndx, boxY + 81.0f * scale, scale);

            // Lock on floors that cannot be attempted yet
            if (floorCount - i > GameView.saveData.lastTargetIndex + 2) {
                // Locked floors are those above lastTargetIndex + 2, matching towerAt and button 640.
                painter.drawSpriteScaled(menuSprites, 30, 121.0f * scale + boxX, boxY + 31.0f * scale, scale);
            }
            // This undoes the tint set at the top of the iteration for dimmed rows, so later rows
            // and the buttons below draw at full colour.
            if (alpha < 1.0f) {
                SpriteRenderer.setGlobalColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        // The clip ends here because the start and popup buttons below lie outside the floor
        // column.
        painter.resetClip();

        // Start button: free entries left, or the paid entry with its cost
        if (GameView.saveData.comboTimer < 4) {
            // Button 640, the free entry, is shown while comboTimer is below 4. onTouch registers
            // the same button under the same condition.
            owner.buttons.drawButton(menuSprites, 26, 744.0f, 559.0f, 640, 0);
            textPainter.setFont(1, 23, 232, 246, 0, 255);
            // comboTimer counts entries already used. Example: 1 used shows "3/4". At 4 the
            // paid button 641 replaces this one.
            int leftTurns = 4 - GameView.saveData.comboTimer;
            textPainter.drawTextScaled(String.valueOf(leftTurns) + "/" + 4, MainScreen.drawX + 65.0f * MainScreen.drawScale, MainScreen.drawY + 27.0f + MainScreen.drawScale, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
        } else {
            // Dim the button once the paid entry has been used
            if (GameView.saveData.boostLevel > 0) {
                // The dim tint is set before drawing the paid button and removed right after its
                // cost text.
                SpriteRenderer.setGlobalColor(0.3f, 0.3f, 0.3f, 0.3f);
            }
            owner.buttons.drawButton(menuSprites, 27, 744.0f, 559.0f, 641, 0);
            textPainter.setFont(1, 23, 255, 255, 255, 255);
            textPainter.setOutline(0, 0, 0, 255);
            // The paid entry shows towerStages[currentFloor - 1].cost, the value handleButton 641
            // compares with gems. currentFloor is 1-based, hence the - 1.
            textPainter.drawTextScaled(new StringBuilder(String.valueOf(GameView.towerStages[currentFloor - 1].cost)).toString(), MainScreen.drawX + 66.0f * MainScreen.drawScale, MainScreen.drawY + 46.0f + MainScreen.drawScale, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
            // Restore the default color if we dimmed
            if (GameView.saveData.boostLevel > 0) {
                SpriteRenderer.setGlobalColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }

        // Popup button (644) and the popup growing in around (896, 405)
        owner.buttons.drawButton(menuSprites, 61, 1052.0f, 571.0f, 644, 0);
        // nLoop 1..10 scales the popup from 0.1 to 1.0 around (896, 405). onTouch repeats this
        // position math, so the hit area follows the drawn size. Example: nLoop 5 draws it at half
        // size.
        if (nLoop > 0) {
            float scale = 0.1f * nLoop;
            float kx = 896.0f - menuSprites.frames[63].width / 2 * scale;
            float ky = 405.0f - menuSprites.frames[63].height / 2 * scale;
            owner.buttons.drawScaledButton(menuSprites, 63, kx, ky, 645, 4, scale);
        }
    }

    // ================================================================
    // draw -- main draw dispatch
    // ================================================================
    public void draw() {
        // The tab content is drawn before drawTowerScreen, so the points panel, slots and floor
        // column paint over it.
        drawHeader();
        switch (tab) {
            case TAB_UPGRADE:
                drawHeroList();
                break;
            case TAB_EQUIP:
                drawEquipList();
                break;
            default:
                break;
        }
        drawTowerScreen();
    }

    // ================================================================
    // update -- per-frame state update
    // ================================================================
    public void update() {

        switch (tab) {
            case TAB_UPGRADE:
                // Only the list of the visible tab is stepped, so the hidden tab's scroll stays
                // where it was.
                LevelUtils.stepSpring(listScroll);
                break;
            case TAB_EQUIP:
                LevelUtils.stepSpring(listView.scores);
                // Bob the empty-slot marker between 0 and 10
                if (bounceOffset[1] == 0.0f) {
                    // At 0.5 per frame the marker takes 20 frames each way. bounceOffset[1] is 0
                    // while it rises toward 10 and 1 while it falls back to 0.
                    bounceOffset[0] = bounceOffset[0] + 0.5f;
                    if (bounceOffset[0] >= 10.0f) {
                        bounceOffset[1] = 1.0f;
                    }
                    break;
                }
                bounceOffset[0] = bounceOffset[0] - 0.5f;
                if (bounceOffset[0] <= 0.0f) {
                    bounceOffset[1] = 0.0f;
                }
                break;
            default:
                break;
        }

        if (goldDirty) {
            // Posts event 140 and snaps the displayed total straight to encodeKey without
            // counting; currency[1] is left as it was.
            MessageDialog.game.eventBus.post(140);
            goldDirty = false;
            currency[0] = GameView.saveData.encodeKey;
        }

        if (pendingSoundCue) {
            // The flag is cleared right after posting, so each request posts event 143 once.
            MessageDialog.game.eventBus.post(143);
            pendingSoundCue = false;
        }

        // The floor column is stepped on both tabs because it is always shown.
        LevelUtils.stepSpring(towerScroll);

        // Level-up effect advance & finish
        if (selectedSlot >= 0) {
            // The effect plays frames 0 through frameCount - 2, then resets. effectFrame back at 0
            // also lifts the block on row buttons in onTouch.
            effectFrame++;
            if (effectFrame >= levelUpEffect.frameCount - 1) {
                effectFrame = 0;
                selectedSlot = -1;
            }
        }

        // Spin highlight
        spinAngle = (spinAngle + 5.0f) % 360.0f;

        // Floor selection animation
        if (isMoving) {
            // Nothing in this class starts a move; reset only clears it. When the count reaches 0
            // the target becomes the current floor. If isMoving is raised with moveFrames already
            // 0, the switch happens on the next update.
            if (moveFrames > 0) {
                moveFrames--;
            }
            if (moveFrames == 0) {
                isMoving = false;
                currentFloor = targetFloor;
            }
        }

        // Count the displayed points toward the actual value
        if (currency[1] != currency[0]) {
            // MainScreen.stepToward's result is added each frame until the displayed total equals
            // currency[1].
            currency[0] += MainScreen.stepToward(currency[0], currency[1]);
        }

        // Halve the floor-button velocity each frame until it settles
        if (scrollVelocity < 0.0f) {
            // The velocity halves each frame and snaps to 0 once its size is under 0.5. Example:
            // after one floor button press, -129 becomes -64.5, -32.25 and so on, and reaches 0 on
            // the ninth frame.
            scrollVelocity -= scrollVelocity / 2.0f;
            if (scrollVelocity > -0.5f) {
                scrollVelocity = 0.0f;
            }
        } else if (scrollVelocity > 0.0f) {
            scrollVelocity -= scrollVelocity / 2.0f;
            if (scrollVelocity < 0.5f) {
                scrollVelocity = 0.0f;
            }
        }

        // Periodic server call every 300 frames
        syncTimer--;
        // Unless set elsewhere, the static syncTimer starts at 0, so the first update sends at
        // once. After that it sends every 301 frames, counting 300 down to -1.
        if (syncTimer < 0) {
            PacketSender.sendLeave();
            syncTimer = 300;
        }

        // Grow or shrink the popup opened by button 644
        if (lvScrollUp) {
            // The popup takes 10 frames to grow to full size after button 644 and 10 to shrink
            // after button 645.
            if (nLoop < 10) {
                nLoop++;
            }
        } else if (nLoop > 0) {
            nLoop--;
        }
    }

    // ================================================================
    // scrollToItem -- scroll the hero list to a specific hero
    // ================================================================
    public void scrollToItem(int sid) {
        // A negative sid, which means no hero, leaves the scroll untouched.
        if (sid < 0) {
            return;
        }
        for (int i = 0; i < listView.sortLimit; i++) {
            if (listView.order[i] == sid) {
                // The hero's row is placed one row below the top. Example with rangeStart 4: i = 9
                // is row 2, so sy = bounds[1]. The result is clamped to -1..scores[1] and stored
                // in scores[3], not in the offset scores[0]; LevelUtils.stepSpring receives the
                // whole array each frame.
                int row = i / listView.rangeStart;
                float sy = row * listView.bounds[1] - listView.bounds[1];
                if (sy <= 0.0f) {
                    sy = -1.0f;
                }
                if (sy > listView.scores[1]) {
                    sy = listView.scores[1];
                }
                listView.scores[3] = sy;
                // Setting i to sortLimit ends the search after the first match.
                i = listView.sortLimit;
            }
        }
    }

    /** Returns true when at least one hero slot is filled. */
    private boolean hasEquippedHero() {
        boolean found = false;
        for (int i = 0; i < 3; i++) {
            if (GameView.saveData.handSlots[i] >= 0) {
                found = true;
                break;
            }
        }
        return found;
    }

    // ================================================================
    // handleButton -- handle button clicks
    // ================================================================
    public void handleButton(int id) {
        // Button ids arrive here after onTouch registered them: 610..611 tabs, 620..628 upgrade
        // rows, 640..645 entry, floor and popup controls, 651..656 hero slots.
        switch (id) {
            // Tab buttons
            case 610:
            case 611:
                // Id 610 maps to TAB_UPGRADE and 611 to TAB_EQUIP.
                tab = id - 610;
                if (id == 610) {
                    listView.cursor = -1;
                } else if (listView.sortLimit > 0) {
                    // Opening the hero tab preselects the first hero in sorted order, unless the
                    // list is empty.
                    listView.cursor = listView.order[0];
                }
                break;

            // Upgrade rows 0..2
            case 620:
            case 621:
            case 622:
                // This class only sets purchaseLocked, so after one request further purchases stay
                // blocked until it is cleared outside this class.
                if (!purchaseLocked) {
                    int slot = id - 620;
                    if (GameView.saveData.handWeights[slot] >= MAX_UPGRADE_LEVEL) {
                        break;
                    }
                    // The price is checked against the actual total currency[1], not the animated
                    // displayed value.
                    if (currency[1] >= TowerTables.upgradeCosts[GameView.saveData.handWeights[slot] - 1]) {
                        NetworkFacade.sendZone(slot);
                        purchaseLocked = true;
                        break;
                    } else {
                        MessageDialog.show("\uc900P\uac00 \ubd80\uc871\ud569\ub2c8\ub2e4.", 1);
                        Sound.PlayEffSnd(2);
                        break;
                    }
                }
                break;

            // Upgrade rows 3..5
            case 623:
            case 624:
            case 625:
                if (!purchaseLocked) {
                    int slot = id - 623;
                    if (GameView.saveData.handCosts[slot] >= MAX_RANK) {
                        break;
                    }
                    if (currency[1] >= TowerTables.craftCosts[GameView.saveData.handCosts[slot]]) {
                        purchaseLocked = true;
                        NetworkFacade.sendArena(slot);
                        break;
                    } else {
                        MessageDialog.show("\uc900P\uac00 \ubd80\uc871\ud569\ub2c8\ub2e4.", 1);
                        Sound.PlayEffSnd(2);
                        break;
                    }
                }
                break;

            // Upgrade rows 6..8
            case 626:
            case 627:
            case 628:
                if (!purchaseLocked) {
                    int slot = id - 626;
                    if (GameView.saveData.handLevels[slot] >= MAX_TIER) {
                        break;
                    }
                    if (currency[1] >= TowerTables.enhanceCosts[slot][GameView.saveData.handLevels[slot]]) {
                        purchaseLocked = true;
                        NetworkFacade.sendBless(slot);
                        break;
                    } else {
                        MessageDialog.show("\uc900P\uac00 \ubd80\uc871\ud569\ub2c8\ub2e4.", 1);
                        Sound.PlayEffSnd(2);
                        break;
                    }
                }
                break;

            // Free entry into the selected floor
            case 640:
                // Checks run in order: an equipped hero, points above zero, then the connection.
                // Without a connection nothing happens and no message is shown.
                if (!hasEquippedHero()) {
                    MessageDialog.show("\uc2ac\ub86f\uc5d0 \ud788\uc5b4\ub85c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. \ud788\uc5b4\ub85c\ub97c \ubc30\uce58\ud574 \uc8fc\uc138\uc694.", 1);
                    break;
                }
                if (GameView.saveData.encodeKey <= 0) {
                    MessageDialog.show("\uc900P\uac00 \uc5c6\uc5b4\uc11c \uac8c\uc784\uc744 \uc2dc\uc791\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                    Sound.PlayEffSnd(2);
                    break;
                }
                if (MessageDialog.game.network.isConnected()) {
                    // Only floors up to lastTargetIndex + 2 may start, the same limit as the lock
                    // icon and towerAt. The request carries the 0-based floor index.
                    if (currentFloor <= GameView.saveData.lastTargetIndex + 2) {
                        NetworkFacade.sendBoost(currentFloor - 1);
                        break;
                    }
                    MessageDialog.show("\uc2dc\ub3c4 \ud558\uc2e4 \uc218 \uc788\ub294 \uce35\uc774 \uc544\ub2d9\ub2c8\ub2e4.", 1);
                }
                break;

            // Paid entry: confirm when affordable, else open the shop
            case 641:
                if (!hasEquippedHero()) {
                    MessageDialog.show("\uc2ac\ub86f\uc5d0 \ud788\uc5b4\ub85c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. \ud788\uc5b4\ub85c\ub97c \ubc30\uce58\ud574 \uc8fc\uc138\uc694.", 1);
                    break;
                }
                if (GameView.saveData.encodeKey <= 0) {
                    MessageDialog.show("\uc900P\uac00 \uc5c6\uc5b4\uc11c \uac8c\uc784\uc744 \uc2dc\uc791\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                    Sound.PlayEffSnd(2);
                    break;
                }
                if (MessageDialog.game.network.isConnected()) {
                    // Below boostLevel 1 the paid entry is allowed. Enough gems for the floor's
                    // cost post event 142; otherwise shop page 5 opens.
                    if (GameView.saveData.boostLevel < 1) {
                        if (GameView.saveData.gems >= GameView.towerStages[currentFloor - 1].cost) {
                            MessageDialog.game.eventBus.post(142);
                            break;
                        } else {
                            MessageDialog.game.shop.open(5);
                            break;
                        }
                    } else {
                        MessageDialog.show("\ud558\ub8e8 \uc785\uc7a5\uad8c\uc744 \ubaa8\ub450 \uc18c\uc9c4\ud558\uc5ec \ucd08\uc6d4\uc11d\uc758 \ud0d1\uc5d0 \uc785\uc7a5\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                        break;
                    }
                }
                break;

            // Floor up / down
            case 642:
                // Going up one floor subtracts 129 px, one floor row, from scrollVelocity. Floor
                // down adds the same amount.
                if (currentFloor < floorCount) {
                    currentFloor++;
                    scrollVelocity -= 129.0f;
                }
                break;
            case 643:
                // Stops at 1, the lowest floor.
                if (currentFloor > 1) {
                    currentFloor--;
                    scrollVelocity += 129.0f;
                }
                break;

            // Open / close the popup
            case 644:
                lvScrollUp = true;
                break;
            case 645:
                lvScrollUp = false;
                break;

            // Remove the hero from slot 0..2
            case 651:
            case 652:
            case 653:
                // Sending -1 as the unit empties slot 0..2.
                NetworkFacade.sendPairLimited(id - 651, -1);
                break;

            // Hero slot 0..2: show its hero, or put the selected hero in
            case 654:
            case 655:
            case 656: {
                int slotIdx = id - 654;
                // A filled slot selects its hero, scrolls the grid to it and switches to the hero
                // tab.
                if (owner.heroState.handSlots[slotIdx] >= 0) {
                    listView.cursor = GameView.saveData.handSlots[slotIdx];
                    scrollToItem(owner.heroState.handSlots[slotIdx]);
                    tab = TAB_EQUIP;
                    // The sound name carries unitType % 1000 as two digits. Example: unitType 2007
                    // plays h_drop_07, and 2015 plays h_drop_15.
                    Sound.PlayFlashEffect(String.format("h_drop_%02d", owner.heroState.units.get(owner.heroState.handSlots[slotIdx]).unitType % 1000));
                    break;
                } else if (listView.cursor >= 0 && !owner.heroState.units.get(listView.cursor).hidden) {
                    // A hero flagged hasSkill cannot go into a slot.
                    if (owner.heroState.units.get(listView.cursor).hasSkill) {
                        MessageDialog.show("\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a5\ucc29\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                        break;
                    } else {
                        int same = owner.inventoryScreen.countSameType(owner.heroState.handSlots, listView.cursor);
                        // A count of 1 shows a message only for languages 0 and 1 and returns. A
                        // count of 0 sends the request. Any other count does nothing.
                        if (same == 1) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.show("\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.", 1);
                                    return;
                                case 1:
                                    MessageDialog.show("Same type of hero has been equipped already.", 1);
                                    return;
                                default:
                                    return;
                            }
                        } else if (same == 0) {
                            NetworkFacade.sendPairLimited(slotIdx, listView.cursor);
                            Sound.PlayFlashEffect(String.format("h_drop_%02d", owner.heroState.units.get(listView.cursor).unitType % 1000));
                            break;
                        } else {
                            break;
                        }
                    }
                } else {
                    // An empty slot with no usable selection opens the hero tab so a hero can be
                    // picked.
                    tab = TAB_EQUIP;
                    break;
                }
            }
            default:
                break;
        }
    }

    // ================================================================
    // Touch handling helpers
    // ================================================================

    private int towerAt(float tx, float ty) {
        // While a button holds the touch, no floor can be hit.
        if (owner.buttons.selectedId != -1) {
            return -1;
        }
        for (int i = 0; i < floorCount; i++) {
            float floorY = i * 129 + 354 - towerScroll[0];
            // The box is always tested at scale 0.9 and a fixed 288 x 119 size, even for the
            // selected floor drawn at scale 1.0.
            float boxX = 929.0f - menuSprites.frames[32].width * 0.9f / 2.0f;
            float boxY = floorY - menuSprites.frames[32].height * 0.9f / 2.0f;

            // Skip rows outside the column
            if (boxY + 119.0f < 158.0f || boxY > 548.0f) {
                continue;
            }

            // Hit test with the unselected box size
            if (ByteReader.hitTest(boxX, boxY, 288.0f, 119.0f, tx, ty)) {
                // Only floors that can be attempted respond
                if (floorCount - i <= GameView.saveData.lastTargetIndex + 2) {
                    // Returns the row index, not the floor number; the floor is floorCount - i.
                    // Only floors up to lastTargetIndex + 2 can be hit. The lock icon and button 640
                    // use the same limit.
                    return i;
                }
            }
        }
        return -1;
    }

    private void handleTowerTouch(TouchEvent e) {
        // Ignore while a button is held
        if (owner.buttons.selectedId != -1) {
            return;
        }
        // A touch-down clears the previous press before testing the new position.
        if (e.state == 0) {
            // Down
            pressedFloor = -1;
            touchStartedInTower = false;
            // Presses count only at x 785 or more and y between 119 and 535.
            if (owner.buttons.selectedId == -1 && e.posX >= 785.0f && e.posY >= 119.0f && e.posY <= 535.0f) {
                pressedFloor = towerAt(e.posX, e.posY);
                // Only claim the drag when the column can scroll
                if (towerScroll[1] > 0.0f) {
                    // touchStartedInTower is set only when the column has room to scroll.
                    // Otherwise moves neither scroll nor cancel the press.
                    touchStartedInTower = true;
                }
            }
        } else if (e.finished) {
            // Up: select the floor when released on the one pressed
            if (pressedFloor >= 0 && pressedFloor == towerAt(e.posX, e.posY)) {
                // The release must land on the same row as the press. The id 36000 + floor matches
                // the one drawTowerScreen gives that floor's button.
                owner.buttons.selectButton(36000 + floorCount - pressedFloor);
            }
        } else if (touchStartedInTower) {
            // Move
            if (e.posX < 785.0f) {
                // Leaving the column to the left stops later moves from scrolling it. The current
                // move is still applied.
                touchStartedInTower = false;
            }
            // A move of 5 px or more between velY and posY cancels the press, turning the gesture
            // into a scroll.
            if (Math.abs(e.velY - e.posY) >= 5.0f) {
                // Dragged too far: cancel the floor selection
                pressedFloor = -1;
            }
            if (pressedFloor == -1) {
                // Drag distance is divided by 1.5: a 15 px move adds 10 to towerScroll[2], and
                // towerScroll[3] is zeroed.
                towerScroll[2] += (e.velY - e.posY) / 1.5f;
                towerScroll[3] = 0.0f;
            }
        }
    }

    private int listItemAt(float tx, float ty) {
        if (owner.buttons.selectedId != -1) {
            return -1;
        }
        // Walks size, not sortLimit, so cells past the sorted range can still be hit.
        for (int i = 0; i < listView.size; i++) {
            float cellX = 79.0f + i % 4 * listView.bounds[0];
            float cellY = i / 4 * listView.bounds[1] + 153.0f - listView.scores[0];

            // Skip items fully above / below the visible area
            if (113.0f + cellY <= 153.0f) {
                continue;
            }
            if (30.0f + cellY >= listView.rangeEnd + 153) {
                continue;
            }

            if (ByteReader.hitTest(cellX, cellY, 129.0f, 134.0f, tx, ty)) {
                if (i >= listView.sortLimit) {
                    // Cells past sortLimit return i + 17000, which handleListTouch passes on
                    // unchanged as a button id.
                    return i + 17000;
                }
                // Sorted cells return a unit index. Example: cell 2 with order[2] = 7 returns 7,
                // and release selects button 35007.
                return listView.order[i];
            }
        }
        return -1;
    }

    private void handleListTouch(TouchEvent e) {
        // Ignore while a button is held
        if (owner.buttons.selectedId != -1) {
            return;
        }
        if (e.state == 0) {
            // Down
            listView.dirty = false;
            hitIndex = -1;
            // Presses count only inside x 70..600 and y 148 up to, but not including, 570.
            if (owner.buttons.selectedId == -1 && e.posX <= 600.0f && e.posX >= 70.0f && e.posY >= 148.0f && e.posY < 570.0f) {
                hitIndex = listItemAt(e.posX, e.posY);
                // Only claim the drag when the list can scroll
                if (listView.scores[1] > 0.0f) {
                    // listView.dirty marks a drag; it is only set when the grid can scroll.
                    listView.dirty = true;
                }
            }
        } else if (e.finished) {
            // Up
            if (hitIndex >= 0 && hitIndex == listItemAt(e.posX, e.posY)) {
                // Ids of 17000 or more are passed on as they are. Unit indices get 35000 added,
                // the id drawEquipList gives each card.
                if (hitIndex >= 17000) {
                    owner.buttons.selectButton(hitIndex);
                } else {
                    owner.buttons.selectButton(35000 + hitIndex);
                }
            }
        } else if (listView.dirty) {
            // Move
            if (Math.abs(e.velY - e.posY) >= 5.0f) {
                // As with the floors, 5 px or more of movement turns a tap into a scroll.
                hitIndex = -1;
            }
            if (hitIndex == -1) {
                listView.scores[2] += (e.velY - e.posY) / 1.5f;
                listView.scores[3] = 0.0f;
            }
        }
    }

    public void onTouch(TouchEvent e) {
        // Button hit tests run only on touch-down and before the floor column and list handlers.
        // Those handlers check owner.buttons.selectedId and stand aside once a button has taken the
        // touch, so this order must stay. Each hit area here must match the position used when
        // drawing.
        if (e.state == 0) {
            // Tab buttons
            for (int i = 0; i < 2; i++) {
                // Only the inactive tab is registered, matching drawTowerScreen.
                if (tab != i) {
                    owner.buttons.touchButton(menuSprites, i * 2 + 6, i * 137 + 323, 94.0f, i + 610, e);
                }
            }
            // Hero slots
            for (int i = 0; i < 3; i++) {
                float y = i * 130 + 168;
                // Remove button
                if (owner.heroState.handSlots[i] >= 0) {
                    // The remove button is registered only for a filled slot, the same condition
                    // drawTowerScreen uses to draw it.
                    owner.buttons.touchButton(MainScreen.menuTexture, 45, 92.0f + 625.0f, 15.0f + y, i + 651, e);
                }
                owner.buttons.touchButton(menuSprites, i + 15, 625.0f, y, i + 654, e);
            }
            // Start button
            if (GameView.saveData.comboTimer < 4) {
                // The free and paid start buttons use the same comboTimer test as drawTowerScreen,
                // so only the visible one can be hit.
                owner.buttons.touchButton(menuSprites, 26, 744.0f, 559.0f, 640, e);
            } else {
                owner.buttons.touchButton(menuSprites, 27, 744.0f, 559.0f, 641, e);
            }
            // Popup button and the popup itself
            owner.buttons.touchButton(menuSprites, 61, 1052.0f, 571.0f, 644, e);
            // The popup's hit area is scaled like its drawing, so it is hit-tested from the first
            // growth frame.
            if (nLoop > 0) {
                float scale = 0.1f * nLoop;
                float kx = 896.0f - menuSprites.frames[63].width / 2 * scale;
                float ky = 405.0f - menuSprites.frames[63].height / 2 * scale;
                owner.buttons.touchScaledButton(menuSprites, 63, kx, ky, 645, e, scale);
            }
        }

        // Floor column touch (always)
        handleTowerTouch(e);

        // The tab-specific handling runs after the floor column has seen the touch.
        switch (tab) {
            case TAB_UPGRADE:
                if (e.state == 0) {
                    for (int i = 0; i < SLOT_COUNT; i++) {
                        // Row culling repeats drawHeroList, so only visible buy buttons are
                        // registered.
                        float slotY = i * 98 + 151 - listScroll[0];
                        if (slotY > 600.0f) {
                            continue;
                        }
                        if (95.0f + slotY < 151.0f) {
                            continue;
                        }

                        // Blocked while the level-up effect plays
                        if (effectFrame <= 0) {
                            // While the level-up effect runs (effectFrame above 0), no buy button
                            // is registered, so a row cannot be bought twice during the animation.
                            owner.buttons.touchButton(menuSprites, 10, 74.0f + 4.0f, slotY + 3.0f, i + 620, e);
                        }
                    }

                    // Begin a drag only when no button took the touch and it lies inside the list
                    touchStartedInList = false;
                    // A drag starts only if no buy button took the touch, it lies inside the list
                    // area, and listScroll[1] shows room to scroll.
                    if (owner.buttons.selectedId == -1 && e.posX >= 70.0f && 600.0f > e.posX && e.posY >= 148.0f && e.posY <= 570.0f) {
                        if (listScroll[1] > 0.0f) {
                            touchStartedInList = true;
                        }
                    }
                } else if (!e.finished && touchStartedInList) {
                    // Dragging adds two thirds of each move to listScroll[2] and zeroes
                    // listScroll[3], the same handling as the floor column and hero grid.
                    listScroll[2] += (e.velY - e.posY) / 1.5f;
                    listScroll[3] = 0.0f;
                }
                break;
            case TAB_EQUIP:
                // The hero tab uses listItemAt and handleListTouch, which keep their own press and
                // drag state.
                handleListTouch(e);
                break;
            default:
                break;
        }
    }

    // Entry points of menu scene 15 (MainScreen).

    public void load() {
        // Loads the sprite sheets directly; draw needs them before its first call.
        loadMenuSprites();
    }

    public void open() {
        // Opening only re-reads state through reset, so the sprites from load must still be
        // present.
        reset();
    }

    public void close() {
        // After close, load must run again before the next draw.
        releaseSprites();
    }
}
