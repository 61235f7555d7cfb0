/*
 * Drives the rune screen one frame at a time. update advances the scroll springs, the blink and
 * rotation counters and the fusion animation; draw picks the panels for viewMode; handleAllTouch
 * registers the visible buttons and hit-tests the lists and grids, turning each tap into a button
 * id that handleButton acts on. gridRunes and fuseGrid both hold effectList indexes, so each
 * method that removes a rune from that list also renumbers the indexes in gridRunes and in the
 * saved per-kind grids, and either shifts or clears the tab cursors. seenIds and fuseOrder are
 * scratch buffers that the drawing, touch and effect methods refill on each call. loadImages,
 * through load, must run before draw, since the panels read slotImage and effectImage; open calls
 * resetGrid to enter the edit mode, and refreshState switches to the fuse mode.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.network.NetworkFacade;
import com.naver.glink.android.sdk.Glink;

import java.util.ArrayList;

/**
 * Rune arrangement screen with two modes. In viewMode 0 the player edits saved 3x3 rune sets for
 * three kinds; in viewMode 1 the player fills a 3x3 fuse grid with runes of one grade. slots[0..2]
 * are the entry lists of the three kinds. slots[3..7] are the five rune-shape tab lists and are
 * always addressed as tabOffset + tab. Every rune reference held here (grid cells, cursors,
 * fuseTarget[2], pendingRuneIndex) is an index into playerData.effectList, and -1 means empty.
 */
public class RuneSynthesisView
{

    /**
     * Source of the renderers, buttons, dialogs and playerData; the rune list, the kind entries
     * and the saved grids all live in owner.playerData.
     */
    MessageDialog owner;
    SpriteRenderer graphics;
    TextRenderer textPainter;
    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;
    /**
     * Only chooses which sounds resetFuseState plays after a fusion; the grid updates are the same
     * either way.
     */
    public static boolean fastMode = false;
    public RosterSorter slots[];
    /**
     * Edit grid of viewMode 0: a working copy of one saved set, filled by selectKind and
     * selectKindEntry and written back only by saveGrid. The first index is the horizontal
     * position on screen (x = 322 + row * 75) and the second is the vertical one.
     */
    public int gridRunes[][];
    /**
     * Nine-slot scratch list of distinct rune indexes, refilled by each grid draw, each grid touch
     * pass and computeEffects so that a rune covering several cells is handled once; its contents
     * only mean something during the call that filled them.
     */
    private int seenIds[];
    public int currentKind;
    /**
     * Position in the kind list last hit by findSlotAt or chosen by selectRune; selectKindEntry
     * copies it into slots[currentKind].selected, the entry whose saved set is being edited.
     */
    public int selectedIndex;
    public int tabOffset = 3;
    /**
     * Shape tab 0..4 whose list is shown; it also picks the footprint that canPlaceShape and
     * canPlaceFuseShape test and the highlight frames 23 + currentTab and 28 + currentTab.
     */
    public int currentTab;
    /**
     * Count of distinct runes that resetFuseState found in the fuse grid and removed.
     */
    public int selectedCount;
    /**
     * Degrees for the spinning highlight in drawKindTabs; update adds 5 per frame and wraps at
     * 360, so one turn takes 72 frames.
     */
    float rotationAngle;
    /**
     * Frame counter cycling through 0..40 in update. The blink formula 1 - t * 0.025 for t below
     * 20, else 1 - (40 - t) * 0.025, dips from 1.0 to 0.5 at t = 20 and climbs back to 1.0 at t =
     * 40.
     */
    private int blinkTick;
    /**
     * Frames left on the skill tooltip in drawInfoPanel; button 179 sets it to 180 and update
     * counts it down in viewMode 0.
     */
    public int messageTimer;
    /**
     * Kind-list value under the finger at touch-down (a hero index, or 999 for an empty entry), or
     * -1 once the finger has moved 5 pixels or more; a tap only counts if it lifts on the same
     * value.
     */
    private int touchedSlot;
    /**
     * Tab-list value under the finger at touch-down, from findGridSlotAt, with the same -1 rule as
     * touchedSlot.
     */
    private int touchedGridSlot;
    /**
     * Skill id that computeEffects returned for gridRunes, or -1 when no shape-4 rune is on the
     * grid; drawEffectList shows the passive line only when it is 0 or more.
     */
    private int effectPreviewIndex;
    /**
     * Label of the hero that owns the selected kind entry, shown in the info panel title; it keeps
     * its old text while the selection is an empty entry.
     */
    String effectName;
    ImageSheet slotImage;
    SpriteList effectImage;
    /**
     * Placement request: [0] and [1] are the anchor cell and [2] is the rune index. The touch
     * handlers and selectRune fill it before placeRuneOnGrid or applyFuse copy the rune over its
     * footprint.
     */
    private int[] fuseTarget;
    /**
     * Effect totals of the edit grid: computeEffects sums stats 0..9 here and puts the skill value
     * in slot 10; it never writes slot 11.
     */
    private float[] effectValues;
    public int viewMode;
    /**
     * True when all nine fuse cells hold a rune; it enables fuse button 163 and lets button 162
     * reach warnMaxGrade.
     */
    boolean gridFull;
    /**
     * Set while the closing fusion animation plays; handleAllTouch ignores all input until update
     * reaches animEnd and cancelFuse clears the flag.
     */
    public boolean finishing;
    /**
     * True while the looping ring animation runs after warnMaxGrade; button 163 then sends request
     * type 1 instead of 0, and startFuse picks a different start frame.
     */
    boolean fusingActive;
    /**
     * Current, first and last frame of effectImage; update loops through them while fusingActive
     * and runs them once while finishing.
     */
    int animFrame;
    int animStart;
    int animEnd;
    /**
     * Copy of playerData.gauge, taken on entering the fuse mode and after each fusion; 300 is full
     * and unlocks the ring button.
     */
    int gaugeValue;
    /**
     * Grade (UnitData.count) shared by the runes in the fuse grid, or -1 while the grid is empty;
     * while it is set, loadTab lists only runes of this grade.
     */
    public int selectedGrade;
    /**
     * Rune picked by the previous selectRune call; a pick equal to it counts as a second tap and
     * places the rune.
     */
    public int lastRuneIndex;
    /**
     * Rune under the last tap on a placed rune or on its remove button; the clear and select
     * methods act on it.
     */
    int pendingRuneIndex;
    int fuseGrid[][];
    /**
     * Scratch list of distinct fuse-grid runes, refilled by drawFuseGrid, handleFuseTouch and
     * resetFuseState.
     */
    int fuseOrder[];
    /**
     * Frames left on the gauge hint tooltip; while the gauge is below 300, button 162 either sets
     * it to 240 or cancels it.
     */
    public int hintTimer;
    /**
     * Per-tab flag that draws a lock icon on the tab button; update clears the flag of whichever
     * tab is current.
     */
    public boolean slotLocked[];
    /**
     * While the gauge is full, pulseScale bounces between 1.0 and 1.1 at 0.005 per frame, about 20
     * frames each way, and scales the ring button.
     */
    boolean pulseUp;
    float pulseScale;

    public RuneSynthesisView(MessageDialog owner1)
    {
        owner = owner1;
        graphics = owner.spriteRenderer;
        textPainter = owner.textRenderer;
        // Eight lists: the three kind lists first, then the five shape tabs reached through
        // tabOffset (3).
        slots = new RosterSorter[8];
        for(int i = 0;i < 8;i++)
        {
            slots[i] = new RosterSorter();
        }

        // Kind lists get 128 by 125 cells. For the tab lists the last two figures match each
        // shape's footprint in 75-pixel cells: 75 by 75 for tab 0, 75 by 150 for tab 1, 150 by 75
        // for tab 2, 75 by 225 for tab 3 and 150 by 150 for tab 4.
        RosterSorter.setRange(slots[0], 1, 509, 128F, 125F);
        RosterSorter.setRange(slots[1], 1, 509, 128F, 125F);
        RosterSorter.setRange(slots[2], 1, 509, 128F, 125F);
        RosterSorter.setRange(slots[3], 4, 517, 75F, 75F);
        RosterSorter.setRange(slots[4], 4, 517, 75F, 150F);
        RosterSorter.setRange(slots[5], 2, 517, 150F, 75F);
        RosterSorter.setRange(slots[6], 4, 517, 75F, 225F);
        RosterSorter.setRange(slots[7], 2, 517, 150F, 150F);
        // All five tab lists use sortMode 2, which sortItems uses to index sortOrders.
        slots[0].sortMode = 0;
        slots[3].sortMode = 2;
        slots[4].sortMode = 2;
        slots[5].sortMode = 2;
        slots[6].sortMode = 2;
        slots[7].sortMode = 2;

        gridRunes = new int[3][3];
        seenIds = new int[9];
        fuseTarget = new int[3];
        effectValues = new float[12];
        fuseGrid = new int[3][3];
        fuseOrder = new int[9];
        slotLocked = new boolean[5];
        // Marks every fuse cell empty, so refreshState finds no grade the first time the fuse mode
        // opens.
        clearSelection();
    }

    /**
     * Puts the screen into the edit mode with the first kind, its first entry and tab 0; open
     * calls this each time the scene is entered.
     */
    public void resetGrid()
    {
        currentTab = 0;
        blinkTick = 0;
        owner.selectedTab = 2;
        // No placement is pending and lastRuneIndex is -1, so the first selectRune pick never
        // counts as a second tap.
        fuseTarget[0] = -1;
        fuseTarget[1] = -1;
        fuseTarget[2] = -1;
        lastRuneIndex = -1;
        pendingRuneIndex = -1;
        viewMode = 0;
        pulseUp = true;
        pulseScale = 1.0F;
        // The grid is emptied before selectKind because selectKind only copies the saved set in
        // when effectList holds at least one rune.
        for(int i = 0;i < 3;i++)
        {
            gridRunes[i][0] = -1;
            gridRunes[i][1] = -1;
            gridRunes[i][2] = -1;
        }

        selectKind(0);
        // loadKindSlots sets currentTab to its argument, so building the five tab lists from 4
        // down to 0 leaves tab 0 current.
        for(int i = 4;i >= 0;i--)
        {
            loadKindSlots(i);
        }

        messageTimer = 0;
        // The totals that drawEffectList shows are computed from the freshly loaded grid.
        effectPreviewIndex = computeEffects(effectValues, gridRunes, owner.playerData.effectList);
        MessageDialog.game.handleTap(600, 43, 0);
    }

    /**
     * Enters the fuse mode: it restores the grade from any runes still in fuseGrid, rebuilds all
     * five filtered tab lists and recomputes gridFull.
     */
    public void refreshState()
    {
        viewMode = 1;
        finishing = false;
        selectedCount = 0;
        selectedGrade = -1;
        // The grade comes from the first filled cell in scan order; assigning 4 to both counters
        // ends both loops at once. With an empty grid or an empty rune list, selectedGrade stays
        // -1 and the lists are unfiltered.
        if(owner.playerData.effectList.size() > 0)
        {
            for(int i = 0;i < 3;i++)
            {
                for(int j = 0;j < 3;j++)
                {
                    if(fuseGrid[i][j] < 0)
                    {
                        continue;
                    }
                    selectedGrade = (owner.playerData.effectList.get(fuseGrid[i][j])).count;
                    i = 4;
                    j = 4;
                }

            }

        }

        fusingActive = false;
        hintTimer = 0;
        // loadTab overwrites currentTab, so the shown tab is saved here and reloaded last to make
        // it current again.
        int shownTab = currentTab;
        for(int i = 0;i < 5;i++)
        {
            // Cursors are cleared first so that each loadTab picks the first entry of its new
            // list.
            slots[tabOffset + i].cursor = -1;
            loadTab(i);
        }

        loadTab(shownTab);

        // Example: a 2x2 rune, a two-cell rune and three single runes fill 4 + 2 + 3 = 9 cells, so
        // gridFull is set.
        int filled = 0;
        for(int i = 0;i < 3;i++)
        {
            for(int j = 0;j < 3;j++)
            {
                if(fuseGrid[i][j] >= 0)
                {
                    filled++;
                }
            }

        }
        gaugeValue = owner.playerData.gauge;
        messageTimer = 0;
        if(filled == 9)
        {
            gridFull = true;
        } else{
            gridFull = false;
        }
    }

    /**
     * Rebuilds the list of the given kind from the player's entries, selects its first entry and
     * copies that entry's saved set into gridRunes.
     */
    public void selectKind(int kind)
    {
        currentKind = kind;
        switch(kind)
        {
        default:
            break;

        // Each kind list has a fixed number of entries (3, 6 or 8). Their values are hero indexes
        // into playerData.runes, and negative for an empty entry.
        case KIND_FIRST:
            slots[KIND_FIRST].size = 3;
            slots[KIND_FIRST].order = null;
            slots[KIND_FIRST].order = new int[3];
            slots[KIND_FIRST].sortLimit = 0;
            for(int i = 0;i < 3;i++)
            {
                slots[KIND_FIRST].order[slots[KIND_FIRST].sortLimit] = owner.playerData.equipped[i];
                slots[KIND_FIRST].sortLimit++;
            }

            slots[KIND_FIRST].cursor = -1;
            slots[KIND_FIRST].computeScrollBounds();
            break;

        case KIND_SECOND:
            slots[KIND_SECOND].size = 6;
            slots[KIND_SECOND].order = null;
            slots[KIND_SECOND].order = new int[6];
            slots[KIND_SECOND].sortLimit = 0;
            // Filled column by column, so list position i reads kindSlotsA[i % 3][i / 3]; position
            // 4 is kindSlotsA[1][1]. indexOfRune and selectRune use the same mapping.
            for(int column = 0;column < 2;column++)
            {
                for(int row = 0;row < 3;row++)
                {
                    slots[KIND_SECOND].order[slots[KIND_SECOND].sortLimit] = owner.playerData.kindSlotsA[row][column];
                    slots[KIND_SECOND].sortLimit++;
                }

            }

            slots[KIND_SECOND].cursor = -1;
            slots[KIND_SECOND].computeScrollBounds();
            break;

        case KIND_THIRD:
            slots[KIND_THIRD].size = 8;
            slots[KIND_THIRD].order = null;
            slots[KIND_THIRD].order = new int[8];
            slots[KIND_THIRD].sortLimit = 0;
            // Same column-by-column layout with four rows: position i reads kindSlotsB[i % 4][i /
            // 4], so position 5 is kindSlotsB[1][1].
            for(int column = 0;column < 2;column++)
            {
                for(int row = 0;row < 4;row++)
                {
                    slots[KIND_THIRD].order[slots[KIND_THIRD].sortLimit] = owner.playerData.kindSlotsB[row][column];
                    slots[KIND_THIRD].sortLimit++;
                }

            }

            slots[KIND_THIRD].cursor = -1;
            slots[KIND_THIRD].computeScrollBounds();
            break;
        }
        // The cursor was just set to -1, so these checks end with it holding the first entry's
        // value, which is itself negative when that entry is empty.
        if(slots[kind].sortLimit <= slots[kind].cursor)
        {
            slots[kind].cursor = -1;
        }
        if(slots[kind].sortLimit <= 0)
        {
            slots[kind].cursor = -1;
        } else
        if(slots[kind].cursor < 0)
        {
            slots[kind].cursor = slots[kind].order[0];
        }
        // The first entry becomes the edited one; drawKindTabs uses selected to tell apart several
        // empty entries that share the same negative value.
        slots[kind].selected = 0;
        selectedIndex = 0;
        // The outer count only decides whether the copy runs: with an empty effectList, gridRunes
        // keeps its previous contents.
        for(int unit = 0;unit < (owner.playerData.effectList).size();unit++)
            for(int row = 0;row < 3;row++)
                for(int col = 0;col < 3;col++)
                {
                    gridRunes[row][col] = getRuneAt(kind, slots[kind].selected, row, col);
                }

        if(slots[kind].cursor >= 0)
        {
            // labelTable is indexed by unitType % 1000 and then unitType / 1000. For example,
            // unitType 2005 reads labelTable[5][2]: the selected hero's name.
            effectName = GameView.labelTable[((owner.playerData.runes).get(slots[kind].cursor)).unitType % 1000][(owner.playerData.runes.get(slots[kind].cursor)).unitType / 1000].name;
        }

    }

    /**
     * Returns the rune index saved at (row, col) of entry index of the given kind. It returns -1
     * for an unknown kind, or for an index past the 3 or 6 saved sets of the first two kinds. For
     * KIND_THIRD the index goes straight into gridC, so callers keep it within 0..7.
     */
    public int getRuneAt(int kind, int index, int row, int col)
    {
        int result = -1;
        switch(kind)
        {
        default:
            break;

        case KIND_FIRST:
            if(index < 3)
            {
                result = owner.playerData.gridA[index][row][col];
            }
            break;

        case KIND_SECOND:
            if(index < 6)
            {
                result = owner.playerData.gridB[index][row][col];
            }
            break;

        case KIND_THIRD:
            result = owner.playerData.gridC[index][row][col];
            break;
        }
        return result;
    }

    /**
     * Inverse of the list layout that selectKind builds: returns the list position holding
     * slotIndex, or -1. The loops do not stop at a match, so when several positions hold the same
     * value, such as two empty entries, the last one is returned.
     */
    public int indexOfRune(int kind, int slotIndex)
    {
        int result = -1;
        int i;
        switch(kind)
        {
        default:
            break;

        case KIND_FIRST:
            for(i = 0;i < 3;i++)
            {
                if(slotIndex == owner.playerData.equipped[i])
                {
                    result = i;
                }
            }

            break;

        case KIND_SECOND:
            for(i = 0;i < 6;i++)
            {
                if(slotIndex == owner.playerData.kindSlotsA[i % 3][i / 3])
                {
                    result = i;
                }

            }


            break;

        case KIND_THIRD:
            for(i = 0;i < 8;i++)
            {
                if(slotIndex == owner.playerData.kindSlotsB[i % 4][i / 4])
                {
                    result = i;
                }
            }


            break;
        }
        return result;
    }

    /**
     * Returns which saved set of the kind contains rune slotIndex in any of its nine cells, or -1.
     * If several sets contain it, the highest set number wins because the scan keeps going.
     * selectRune uses it to move the selection to the set that holds a tapped rune.
     */
    public int findRuneIndex(int kind, int slotIndex)
    {
        int result = -1;
        int i;
        switch(kind)
        {
        default:
            break;

        case KIND_FIRST:
            for(i = 0;i < 3;i++)
            {
                for(int row = 0;row < 3;row++)
                {
                    for(int col = 0;col < 3;col++)
                    {
                        if(slotIndex == owner.playerData.gridA[i][row][col])
                        {
                            result = i;
                        }
                    }

                }

            }

            break;

        case KIND_SECOND:
            for(i = 0;i < 6;i++)
            {
                for(int row = 0;row < 3;row++)
                {
                    for(int col = 0;col < 3;col++)
                    {
                        if(slotIndex == owner.playerData.gridB[i][row][col])
                        {
                            result = i;
                        }
                    }
                }

            }

            break;

        case KIND_THIRD:
            for(i = 0;i < 8;i++)
            {
                for(int row = 0;row < 3;row++)
                {
                    for(int col = 0;col < 3;col++)
                    {
                        if(slotIndex == owner.playerData.gridC[i][row][col])
                        {
                            result = i;
                        }
                    }
                }

            }

            break;
        }
        return result;
    }

    /**
     * Builds the edit-mode list of the given tab: every rune whose shape (base) equals tab, sorted
     * by sortRoster, with no filtering by saved set or grade. It also makes that tab current.
     */
    public void loadKindSlots(int tab)
    {
        currentTab = tab;
        int totalCount = 0;
        // Counting first lets order be sized exactly. size is set to the player's capacity, so
        // drawSlotGrid draws empty cells up to capacity after the sortLimit real entries.
        for(int i = 0;i < (owner.playerData.effectList).size();i++)
        {
            totalCount = (owner.playerData.effectList.get(i)).base == tab ? totalCount + 1 : totalCount;
        }
        slots[tabOffset + tab].size = owner.playerData.capacity;
        slots[tabOffset + tab].order = null;
        slots[tabOffset + tab].order = new int[totalCount];
        slots[tabOffset + tab].sortLimit = 0;
        for(int i = 0;i < (owner.playerData.effectList).size();i++)
        {
            if((owner.playerData.effectList.get(i)).base == tab)
            {
                slots[tabOffset + tab].order[slots[tabOffset + tab].sortLimit] = i;
                slots[tabOffset + tab].sortLimit++;
            }
        }

        slots[tabOffset + tab].sortRoster(owner.playerData);
        slots[tabOffset + tab].computeScrollBounds();
        // An existing cursor is kept even if it is not in the new list; the methods that remove
        // runes clear the cursors before calling this.
        if(slots[tabOffset + tab].sortLimit <= 0)
        {
            slots[tabOffset + tab].cursor = -1;
        } else
        if(slots[tabOffset + tab].cursor < 0)
        {
            slots[tabOffset + tab].cursor = slots[tabOffset + tab].order[0];
        }
    }

    /**
     * Builds the fuse-mode list of the given tab. It holds runes of that shape that are in no
     * saved set (locked, dead and visible all false) and have a total of 0; while selectedGrade is
     * 0 or more, only runes of that grade are kept.
     */
    public void loadTab(int tab)
    {
        currentTab = tab;
        if(selectedGrade >= 0)
        {
            int total = 0;
            for(int i = 0;i < (owner.playerData.effectList).size();i++)
            {
                UnitData unit = owner.playerData.effectList.get(i);
                if(unit.base == tab
                   && !unit.locked && !unit.dead && !unit.visible && unit.total == 0
                   && selectedGrade == unit.count)
                {
                    total++;
                }
            }
            slots[tabOffset + tab].size = owner.playerData.capacity;
            slots[tabOffset + tab].order = null;
            slots[tabOffset + tab].order = new int[total];
            slots[tabOffset + tab].sortLimit = 0;
            boolean selectedInList = false;
            for(int i = 0;i < (owner.playerData.effectList).size();i++)
            {
                UnitData unit = owner.playerData.effectList.get(i);
                if(unit.base == tab
                   && !unit.locked && !unit.dead && !unit.visible && unit.total == 0
                   && selectedGrade == unit.count)
                {
                    slots[tabOffset + tab].order[slots[tabOffset + tab].sortLimit] = i;
                    slots[tabOffset + tab].sortLimit++;
                    if(slots[tabOffset + tab].cursor == i)
                    {
                        selectedInList = true;
                    }
                }
            }

            // A cursor that the grade filter excluded is cleared here; the check after sorting
            // then moves it to the first listed rune, or leaves it at -1 when none are left.
            if(!selectedInList)
            {
                slots[tabOffset + tab].cursor = -1;
            }
        }
        else
        {
            int totalCount = 0;
            for(int i = 0;i < (owner.playerData.effectList).size();i++)
            {
                UnitData unit = owner.playerData.effectList.get(i);
                if(unit.base == tab
                   && !unit.locked && !unit.dead && !unit.visible && (unit.total == 0))
                {
                    totalCount++;
                }
            }

            slots[tabOffset + tab].size = owner.playerData.capacity;
            slots[tabOffset + tab].order = null;
            slots[tabOffset + tab].order = new int[totalCount];
            slots[tabOffset + tab].sortLimit = 0;
            for(int i = 0;i < (owner.playerData.effectList).size();i++)
            {
                UnitData unit = owner.playerData.effectList.get(i);
                if(unit.base == tab
                   && !unit.locked && !unit.dead && !unit.visible && owner.playerData.effectList.get(i).total == 0)
                {
                    slots[tabOffset + tab].order[slots[tabOffset + tab].sortLimit] = i;
                    slots[tabOffset + tab].sortLimit++;
                }
            }
        }

        // Sorting comes after filling, so order[0], used as the default cursor, is the first rune
        // in sorted order.
        slots[tabOffset + tab].sortRoster(owner.playerData);
        slots[tabOffset + tab].computeScrollBounds();
        if(slots[tabOffset + tab].sortLimit <= 0)
        {
            slots[tabOffset + tab].cursor = -1;
        } else
        if(slots[tabOffset + tab].cursor < 0)
        {
            slots[tabOffset + tab].cursor = slots[tabOffset + tab].order[0];
        }
    }

    /**
     * Scrolls list i so that the entry holding value j comes into view. It finds j's position k,
     * converts k to an offset, turns a non-positive result into -1, caps it at the list's maximum
     * scroll scores[1] and stores it in scores[3]. A negative j, or a value not in the list,
     * changes nothing.
     */
    public void setScrollTarget(int i, int j)
    {
        if(j >= 0)
        {
            for(int k = 0;k < slots[i].sortLimit;k++)
            {
                if(slots[i].order[k] == j)
                {
                    float f = k / slots[i].rangeStart * slots[i].bounds[1] - slots[i].bounds[1];
                    if(f <= 0.0F)
                    {
                        f = -1F;
                    }
                    if(f > slots[i].scores[1])
                    {
                        f = slots[i].scores[1];
                    }
                    slots[i].scores[3] = f;
                    // Setting k to sortLimit stops the search at the first match.
                    k = slots[i].sortLimit;
                }
            }

        }
    }

    /**
     * Loads the two image resources this screen draws with and sets the background music; draw
     * must not run before this, since every panel reads slotImage.
     */
    public void loadImages()
    {
        slotImage = new ImageSheet();
        ResourceLoader.load(slotImage, "rune_img.ida");
        effectImage = new SpriteList();
        ResourceLoader.load(effectImage, "rune_synthesize.fda");
        MessageDialog.game.setBackgroundMusic(0, false);
    }

    /**
     * Frees both resources and drops the references; loadImages must run again before the next
     * draw.
     */
    public void releaseImages()
    {
        ResourceLoader.release(slotImage);
        slotImage = null;
        ResourceLoader.release(effectImage);
        effectImage = null;
    }

    /**
     * Draws a small 3x3 preview of slot.posGrid: frame 42 as the background, then one icon per
     * distinct rune at the first cell it covers in scan order, at 15-pixel steps times scaleX. i
     * runs along x and j along y.
     */
    public void drawRuneGridFromSlot(UnitSlot slot, ArrayList<UnitData> units, float startX, float startY, float scaleX)
    {
        graphics.drawIcon(MainScreen.menuTexture, 42, startX, startY, scaleX);
        int found = 0;
        for(int i = 0;i < 3;i++)
        {
            for(int j = 0;j < 3;j++)
            {
                float slotX = startX + (float)(i * 15 + 8) * scaleX;
                float slotY = startY + (float)(j * 15 + 8) * scaleX;
                boolean alreadyDrawn = false;
                for(int k = 0;k < found;k++)
                {
                    if(seenIds[k] == slot.posGrid[i][j])
                    {
                        alreadyDrawn = true;
                    }
                }

                if(!alreadyDrawn && slot.posGrid[i][j] >= 0)
                {
                    seenIds[found] = slot.posGrid[i][j];
                    // The icon frame is 62 + count * 5 + base, one block of five shapes per grade;
                    // a grade-2 rune of shape 3 uses frame 62 + 13 = 75.
                    int iconIdx = units.get(slot.posGrid[i][j]).count * 5 + units.get(slot.posGrid[i][j]).base;
                    graphics.drawIcon(MainScreen.menuTexture, 62 + iconIdx, slotX, slotY, scaleX);
                    found++;
                }
            }
        }
    }

    /**
     * Same preview as drawRuneGridFromSlot, but read from saved set index of the given kind
     * through getRuneAt; for the first two kinds an out-of-range index just shows an empty grid.
     */
    public void drawRuneGrid(int kind, int index, ArrayList<UnitData> units, float startX, float startY, float scaleX)
    {
        graphics.drawIcon(MainScreen.menuTexture, 42, startX, startY, scaleX);
        int found = 0;
        for(int i = 0;i < 3;i++)
        {
            for(int j = 0;j < 3;j++)
            {
                float slotX = startX + (float)(i * 15 + 8) * scaleX;
                float slotY = startY + (float)(j * 15 + 8) * scaleX;
                int runeIdx = getRuneAt(kind, index, i, j);
                boolean alreadyDrawn = false;
                for(int k = 0;k < found;k++)
                {
                    if(seenIds[k] == runeIdx)
                    {
                        alreadyDrawn = true;
                    }
                }

                if(!alreadyDrawn && runeIdx >= 0)
                {
                    seenIds[found] = runeIdx;
                    int iconIdx = units.get(runeIdx).count * 5 + units.get(runeIdx).base;
                    graphics.drawIcon(MainScreen.menuTexture, 62 + iconIdx, slotX, slotY, scaleX);
                    found++;
                }
            }
        }
    }

    /**
     * Draws the three kind tabs and the scrolling kind list on the left: each entry's hero card or
     * empty frame, its saved-set preview and the scroll bar. The highlighted entry is drawn last
     * so its effects sit on top.
     */
    private void drawKindTabs()
    {
        // The current kind is drawn as plain art; the others are buttons 134 + i, which
        // handleButton turns into selectKind calls.
        for(int i = 0;i < 3;i++)
        {
            float tabY = (float)(i * 70 + 103);
            if(i == currentKind)
            {
                graphics.drawAt(slotImage, 2 + i * 2, 226F, tabY);
            } else
            {
                owner.buttons.drawButton(slotImage, 2 + i * 2 + 1, 226F, tabY, 134 + i, 0);
            }
        }

        // The panel strip is drawn at 30 times its frame height to fill the column; setClip then
        // limits drawing to the list area.
        graphics.drawRegion(slotImage, 9, -153F, -20F, slotImage.frames[9].width, slotImage.frames[9].height * 30);
        graphics.setClip(66, 68, 158, 513);
        float selectedRow = -999F;
        float selectedCol = -999F;
        for(int i = 0;i < slots[currentKind].size;i++)
        {
            float col = 82F;
            // Entry i sits at 83 + i * rowHeight minus the scroll offset scores[0]; entries wholly
            // above y 66, or starting at or below y 600, are skipped.
            float row = 83F + (float)i * slots[currentKind].bounds[1] - slots[currentKind].scores[0];
            if(row + slots[currentKind].bounds[1] <= 66F)
            {
                continue;
            }
            if(row >= 600F)
            {
                continue;
            }
            // When an entry matches the cursor, a hero entry is only remembered here and drawn
            // after the loop. Empty entries all share negative values, so among them only the one
            // at position selected is remembered.
            if(slots[currentKind].cursor == slots[currentKind].order[i])
            {
                if(slots[currentKind].order[i] >= 0)
                {
                    selectedRow = row;
                    selectedCol = col;
                } else
                {
                    owner.inventoryScreen.drawSlotFrame(col, row, true, 0.81F, i + 1);
                    // In the first kind, an equipped value of -100 skips the preview.
                    if(currentKind != KIND_FIRST || owner.playerData.equipped[i] != -100)
                    {
                        drawRuneGrid(currentKind, i, owner.playerData.effectList, col - 19F, row - 1.0F, 1.0F);
                    }
                    if(i == slots[currentKind].selected)
                    {
                        selectedRow = row;
                        selectedCol = col;
                    }
                }
                continue;
            }
            if(slots[currentKind].order[i] < 0)
            {
                owner.inventoryScreen.drawSlotFrame(col, row, true, 0.81F, i + 1);
                if(currentKind != KIND_FIRST || owner.playerData.equipped[i] != -100)
                {
                    drawRuneGrid(currentKind, i, owner.playerData.effectList, col - 19F, row - 1.0F, 1.0F);
                }
            } else
            {
                // Hero cards get the id hero + 11000, the same id that handleSlotDrag presses for
                // a tap on that entry.
                owner.inventoryScreen.drawCard(owner.playerData.runes.get(slots[currentKind].order[i]), col, row, 0.81F, slots[currentKind].order[i] + 11000, true, -1);
                drawRuneGrid(currentKind, indexOfRune(currentKind, slots[currentKind].order[i]), owner.playerData.effectList, col - 19F, row - 1.0F, 1.0F);
            }
        }

        // Scroll bar: a 53-pixel thumb moves over 371 pixels of a 424-pixel track, so at scores[0]
        // = scores[1] the thumb ends at 118 + 371 + 53 = 542, the bottom of the track. The bar is
        // drawn only when the list can scroll.
        if(slots[currentKind].scores[1] > 0.0F)
        {
            graphics.setColor(0.0F, 0.0F, 0.0F, 1.0F);
            graphics.fillRect(217F, 118F, 2.0F, 424F);
            float bH = (371F * slots[currentKind].scores[0]) / slots[currentKind].scores[1];
            graphics.setColor(0.7647059F, 0.9254902F, 0.0F, 1.0F);
            graphics.fillRect(217F, 118F + bH, 2.0F, 53F);
        }
        if(selectedCol != -999F && selectedRow != -999F)
        {
            if(slots[currentKind].cursor >= 0)
            {
                owner.inventoryScreen.drawCard(owner.playerData.runes.get(slots[currentKind].cursor), selectedCol, selectedRow, 0.81F, slots[currentKind].cursor + 11000, true, -1);
                // Blend factors 1,1 are GL_ONE, GL_ONE, an additive blend for the spinning glow;
                // 1,771 (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) restores normal blending for the draws
                // that follow.
                GLES11.glBlendFunc(1, 1);
                graphics.drawRotated(GameView.commonImage, 4, selectedCol + 64F, selectedRow + 62F, (GameView.commonImage.frames[4].width / 2), (GameView.commonImage.frames[4].height / 2), rotationAngle, 0.95F);
                GLES11.glBlendFunc(1, 771);
                drawRuneGrid(currentKind, indexOfRune(currentKind, slots[currentKind].cursor), owner.playerData.effectList, selectedCol - 19F, selectedRow - 1.0F, 1.0F);
            } else
            {
                GLES11.glBlendFunc(1, 1);
                graphics.drawRotated(GameView.commonImage, 4, selectedCol + 64F, selectedRow + 62F, (GameView.commonImage.frames[4].width / 2), (GameView.commonImage.frames[4].height / 2), rotationAngle, 0.95F);
                GLES11.glBlendFunc(1, 771);
                drawRuneGrid(currentKind, slots[currentKind].selected, owner.playerData.effectList, selectedCol - 19F, selectedRow - 1.0F, 1.0F);
            }
        }
        // Flushes the batched sprites drawn under the list clip.
        graphics.flush();
    }

    /**
     * Draws one rune icon with its stat or skill badge and its grade stars. id tells who is
     * drawing: -1 centres the icon on (x, y), 12000 + tab * 1000 + index marks a tab-list rune,
     * and 18000 + n or 19000 + n mark the nth rune on the edit or fuse grid.
     */
    public void drawRune(UnitData u, float x, float y, float scale, int id)
    {
        // Recovers the rune index from a tab-list id: 14014 on tab 2 gives 14014 - 12000 - 2000 =
        // 14. For other ids the value has no meaning, so the dimming checks read it only for ids
        // below 18000 in the edit mode and below 19000 in the fuse mode.
        int runeId = (id - 12000) - (currentTab * 1000);
        // an id of -1 centres the icon on the given point
        if(id == -1)
        {
            // The three-cell shape 3 is shrunk to 65 percent when centred.
            if(u.base == 3)
                scale *= 0.65F;
            x -= (((float)GameView.runeIconImages[u.count].frames[u.base].width * scale) / 2.0F);
            y -= (((float)GameView.runeIconImages[u.count].frames[u.base].height * scale) / 2.0F);
        }
        float drawScale;
        // When this id is the button being pressed, the icon pulses, and ox and oy keep the
        // pulsing icon centred on its unscaled box. Example: with width 75, scale 1 and a pulse
        // factor of 1.04, sx is 78 and ox = x - 1.5.
        if(id == owner.buttons.selectedId)
            drawScale = scale * Easing.pulse(owner.buttons.pressTicks, 0.02F);
        else
            drawScale = scale;
        float sx = (float)GameView.runeIconImages[u.count].frames[u.base].width * drawScale;
        float sy = (float)GameView.runeIconImages[u.count].frames[u.base].height * drawScale;
        float ox = x + (((float)GameView.runeIconImages[u.count].frames[u.base].width * scale - sx) / 2.0F);
        float oy = y + (((float)GameView.runeIconImages[u.count].frames[u.base].height * scale - sy) / 2.0F);

        // A taken rune is darkened: in the edit mode, one that isRuneUsable reports as placed or
        // owned by another set; in the fuse mode, one already on the fuse grid. The dark tint
        // stays on for the badge and stars and is reset before overlay frame 42.
        if((viewMode == 0 && id >= 0 && id < 18000 && isRuneUsable(runeId)) || (viewMode == 1 && id >= 0 && id < 19000 && isRuneInFuseGrid(runeId)))
        {
            SpriteRenderer.setTint(0.2F, 0.2F, 0.2F, 1.0F);
        }

        graphics.drawRegion(GameView.runeIconImages[u.count], u.base, ox, oy, sx, sy);

        // Shapes 0..3 show a stat badge (frame 66 + bonus); shape 4 shows the skill icon and the
        // skill name.
        if(u.base != 4)
            graphics.drawScaled(GameView.commonImage, 66 + u.bonus, ox - 2.0F, (oy + sy) - 39.0F * drawScale, drawScale);
        else
        {
            graphics.drawScaled(GameView.buffIconImage, u.bonus, ox + 16.0F * drawScale, oy + 16.0F * drawScale, drawScale);
            textPainter.setStyle(1, 19, 255, 255, 255, 255);
            textPainter.setShadow(0, 0, 0, 255);
            textPainter.drawText((new StringBuilder()).append(SkillTables.skillNames[GameView.language][u.bonus]).toString(), ox + sx / 2.0F, (oy + sy) - 25.0F * drawScale, 20, -1, drawScale, drawScale);
        }
        graphics.drawScaled(GameView.commonImage, 5 + u.count, ox + 2.0F * drawScale, oy, drawScale);
        if((viewMode == 0 && id >= 0 && id < 18000 && isRuneUsable(runeId)) || (viewMode == 1 && id >= 0 && id < 19000 && isRuneInFuseGrid(runeId)))
        {
            SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.drawScaled(slotImage, 42, ox + (sx - ((float)slotImage.frames[42].width * drawScale)) / 2.0F, oy + (sy - ((float)slotImage.frames[42].height * drawScale)) / 2.0F, drawScale);
        }
        // Only tab-list runes with a total of 1 get the marker in the top-right corner.
        if(id >= 0 && id < 18000)
        {
            if(u.total == 1)
                graphics.drawScaled(MainScreen.menuTexture, 43, (ox + sx) - 31.0F * drawScale, oy - 1.0F, drawScale);
        }

    }

    /**
     * Draws the tab list on the right: backing cells, the rune icons in a grid, the selected rune
     * with a blinking glow, the scroll bar, the five tab buttons with their entry counts and lock
     * icons, and button 174 in the edit mode.
     */
    private void drawSlotGrid()
    {
        int columns;
        // Tabs 2 and 4 have 150-pixel-wide shapes, so two fit per row instead of four. On tab 0,
        // entry 5 lands in column 1 of row 1: one cell width right of 845 and one row height below
        // 96, minus the scroll.
        if(currentTab != 2 && currentTab != 4)
        {
            columns = 4;
        } else
        {
            columns = 2;
        }
        graphics.drawRegion(slotImage, 9, 823F, -20F, slotImage.frames[9].width, slotImage.frames[9].height * 30);
        graphics.setClip(826, 80, 329, 465);
        // The backing art goes down at a fixed 75-pixel step per entry index, whatever the column
        // count.
        for(int i = 0;i < slots[tabOffset + currentTab].size;i++)
        {
            float row = (96F + (float)i * 75F) - slots[tabOffset + currentTab].scores[0];
            if(row + slots[tabOffset + currentTab].bounds[1] <= 80F)
            {
                continue;
            }
            if(row >= 555F)
            {
                continue;
            }
            graphics.drawAt(slotImage, 10, 845F, row);
        }

        float selectedRow = -999F;
        float selectedCol = -999F;
        for(int i = 0;i < slots[tabOffset + currentTab].size;i++)
        {
            float col = 845F + (float)(i % columns) * slots[tabOffset + currentTab].bounds[0];
            float row = 96F + (float)(i / columns) * slots[tabOffset + currentTab].bounds[1] - slots[tabOffset + currentTab].scores[0];
            if(row + slots[tabOffset + currentTab].bounds[1] <= 80F)
            {
                continue;
            }
            if(row >= 555F)
            {
                continue;
            }
            // Cells past sortLimit are empty capacity slots and draw nothing; findGridSlotAt
            // reports them as 17000 + i.
            if(i < slots[tabOffset + currentTab].sortLimit)
            {
                if(slots[tabOffset + currentTab].cursor == slots[tabOffset + currentTab].order[i])
                {
                    selectedRow = row;
                    selectedCol = col;
                } else
                {
                    UnitData u = owner.playerData.effectList.get(slots[tabOffset + currentTab].order[i]);
                    // This matches the id that handleSlotTouch presses for the rune, so drawRune's
                    // press pulse applies to it.
                    int startId = currentTab * 1000 + 12000;
                    drawRune(u, col - 1.0F, row - 1.0F, 1.0F, slots[tabOffset + currentTab].order[i] + startId);
                }

            }
        }

        // The selected rune is drawn last, with an additive, blinking glow in the tab's frame 23 +
        // currentTab at double size.
        if(selectedCol != -999F && selectedRow != -999F)
        {
            UnitData u = owner.playerData.effectList.get(slots[currentTab + tabOffset].cursor);
            int startId = currentTab * 1000 + 12000;
            drawRune(u, selectedCol - 1.0F, selectedRow - 1.0F, 1.0F, slots[tabOffset + currentTab].cursor + startId);
            GLES11.glBlendFunc(1, 1);
            float alpha;
            if(blinkTick < 20)
            {
                alpha = 1.0F - (float)blinkTick * 0.025F;
            } else
            {
                alpha = 1.0F - (float)(40 - blinkTick) * 0.025F;
            }
            SpriteRenderer.setTint(alpha, alpha, alpha, 1.0F);
            graphics.drawScaled(slotImage, 23 + currentTab, selectedCol - 20F, selectedRow - 19F, 2.0F);
            SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
            GLES11.glBlendFunc(1, 771);
        }

        // The sprites are flushed before the scroll bar, which uses fillRect; the bar has the same
        // 371-over-424 geometry as in drawKindTabs.
        graphics.flush();
        if(slots[tabOffset + currentTab].scores[1] > 0.0F)
        {
            graphics.setColor(0.0F, 0.0F, 0.0F, 1.0F);
            graphics.fillRect(1161F, 106F, 2.0F, 424F);
            float ah = (371F * slots[tabOffset + currentTab].scores[0]) / slots[tabOffset + currentTab].scores[1];
            graphics.setColor(0.7647059F, 0.9254902F, 0.0F, 1.0F);
            graphics.fillRect(1161F, 106F + ah, 2.0F, 53F);
        }

        for(int i = 0;i < 5;i++)
        {
            float tabX = (float)(849 + i * 60);
            if(i == currentTab)
            {
                graphics.drawAt(slotImage, 11 + i * 2, tabX, 554F);
            } else
            {
                owner.buttons.drawButton(slotImage, 12 + i * 2, tabX, 554F, 138 + i, 0);
            }
            float countX = (float)(849 + i * 60 + 30);
            textPainter.setStyle(1, 17, 212, 242, 255, 255);
            // Each tab shows how many runes its list holds now, so in the fuse mode the counts
            // follow the grade filter.
            textPainter.drawText((new StringBuilder()).append(slots[tabOffset + i].sortLimit).toString(), countX, 625F, -1, 20);
            float lockX = (float)(881 + i * 60);
            if(slotLocked[i])
            {
                graphics.drawAt(MainScreen.menuTexture, 17, lockX, 544F);
            }
        }

        if(viewMode == 0)
        {
            owner.buttons.drawButton(slotImage, 46, 716F, 75F, 174, 0);
        }
    }

    /**
     * Whether the current tab's shape fits on empty edit-grid cells with its anchor at (row, col).
     * row is the horizontal axis on screen and col the vertical one. Tab 1 covers (row, col) and
     * the cell below it, tab 2 the cell to its right, tab 3 a whole column anchored only at col 0,
     * and tab 4 a 2x2 block. The bounds tests come first, so the cell reads stay inside the 3x3
     * grid.
     */
    private boolean canPlaceShape(int row, int col)
    {
        switch(currentTab)
        {
        default:
            break;

        case 0:
            if(gridRunes[row][col] < 0)
            {
                return true;
            }
            break;

        case 1:
            if(col < 2 && gridRunes[row][col] < 0 && gridRunes[row][col + 1] < 0)
            {
                return true;
            }
            break;

        case 2:
            if(row < 2 && gridRunes[row][col] < 0 && gridRunes[row + 1][col] < 0)
            {
                return true;
            }
            break;

        case 3:
            if(col == 0 && gridRunes[row][col] < 0 && gridRunes[row][col + 1] < 0 && gridRunes[row][col + 2] < 0)
            {
                return true;
            }
            break;

        case 4:
            if(col < 2 && row < 2 && gridRunes[row][col] < 0 && gridRunes[row][col + 1] < 0 && gridRunes[row + 1][col] < 0 && gridRunes[row + 1][col + 1] < 0)
            {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Draws the edit grid: each distinct rune at its first cell with remove button 152 + n, and a
     * blinking placement hint at the first empty anchor where the selected rune fits. It adds a
     * glow over the selected rune when that rune is on the grid, and a bobbing arrow over the
     * hint.
     */
    private void drawEquipGrid()
    {
        boolean hasBlocked = false;
        int seenCount = 0;
        float firstRow = -999F;
        float firstCol = -999F;
        float lastRow = -999F;
        float lastCol = -999F;
        graphics.drawAt(slotImage, 41, 309F, 103F);
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                // x and y are carried forward through lastRow and lastCol, and a cell keeps its
                // own position only when it holds the selected rune. After the loop, lastRow and
                // lastCol therefore point at that rune, or stay at -999 when it is not on the
                // grid.
                float x = 322F + (float)(row * 75);
                float y = 115F + (float)(col * 75);
                if(owner.playerData.effectList.size() <= 0)
                {
                    x = lastRow;
                    y = lastCol;
                } else
                {
                    boolean alreadyDrawn = false;
                    for(int i = 0;i < seenCount;i++)
                    {
                        if(seenIds[i] == gridRunes[row][col])
                        {
                            alreadyDrawn = true;
                        }
                    }

                    if(alreadyDrawn)
                    {
                        x = lastRow;
                        y = lastCol;
                    } else
                    if(gridRunes[row][col] >= 0)
                    {
                        seenIds[seenCount] = gridRunes[row][col];
                        seenCount++;
                        // seenCount was already raised, so the first rune drawn gets id 18001 and
                        // remove button 153; handleGridTouch numbers the runes the same way, so
                        // the button ids match the cells.
                        drawRune(owner.playerData.effectList.get(gridRunes[row][col]), x, y, 1.0F, 18000 + seenCount);
                        float btnX = (x + (float)GameView.runeIconImages[owner.playerData.effectList.get(gridRunes[row][col]).count].frames[owner.playerData.effectList.get(gridRunes[row][col]).base].width) - 41F;
                        float btnY = y;
                        owner.buttons.drawButton(MainScreen.menuTexture, 45, btnX, btnY, 152 + seenCount, 0);
                        if(slots[tabOffset + currentTab].cursor != gridRunes[row][col])
                        {
                            x = lastRow;
                            y = lastCol;
                        }
                    } else
                    {
                        // No hint is shown when the selected rune is already placed or owned by
                        // another set of this kind, or when the tab list is empty.
                        if(isRuneUsable(slots[tabOffset + currentTab].cursor))
                        {
                            hasBlocked = true;
                        }
                        if(slots[tabOffset + currentTab].sortLimit <= 0)
                        {
                            hasBlocked = true;
                        }
                        if(hasBlocked)
                        {
                            x = lastRow;
                            y = lastCol;
                        } else
                        if(canPlaceShape(row, col))
                        {
                            float alpha;
                            if(blinkTick < 20)
                            {
                                alpha = 1.0F - (float)blinkTick * 0.025F;
                            } else
                            {
                                alpha = 1.0F - (float)(40 - blinkTick) * 0.025F;
                            }
                            SpriteRenderer.setTint(alpha, alpha, alpha, 1.0F);
                            graphics.drawAt(slotImage, 28 + currentTab, x, y);
                            SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
                            // Setting hasBlocked after the first hint keeps later empty cells from
                            // showing a second one; handleGridTouch places its button 151 at the
                            // same first anchor.
                            hasBlocked = true;
                            firstRow = x;
                            x = lastRow;
                            firstCol = y;
                            y = lastCol;
                        } else
                        {
                            x = lastRow;
                            y = lastCol;
                        }
                    }
                }
                lastRow = x;
                lastCol = y;
            }
        }

        if(lastRow != -999F && lastCol != -999F)
        {
            GLES11.glBlendFunc(1, 1);
            float alpha;
            if(blinkTick < 20)
            {
                alpha = 1.0F - (float)blinkTick * 0.025F;
            } else
            {
                alpha = 1.0F - (float)(40 - blinkTick) * 0.025F;
            }
            SpriteRenderer.setTint(alpha, alpha, alpha, 1.0F);
            graphics.drawScaled(slotImage, 23 + currentTab, lastRow - 20F, lastCol - 19F, 2.0F);
            SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
            GLES11.glBlendFunc(1, 771);
        }
        // The arrow bobs between 40 and 50 pixels above the hint: for t below 20 it rises from
        // firstCol - 40 to firstCol - 49.5, then sinks from firstCol - 50 back to firstCol - 40 at
        // t = 40.
        if(firstRow != -999F && firstCol != -999F)
        {
            if(blinkTick < 20)
            {
                graphics.drawAt(GameView.commonImage, 57, firstRow + (float)((slotImage.frames[28 + currentTab].width - GameView.commonImage.frames[57].width) / 2), (firstCol - 40F) - (float)blinkTick * 0.5F);
            } else
            {
                graphics.drawAt(GameView.commonImage, 57, firstRow + (float)((slotImage.frames[28 + currentTab].width - GameView.commonImage.frames[57].width) / 2), (firstCol - 60F) + (float)blinkTick * 0.5F);
            }
        }
    }

    /**
     * Sums the effects of the distinct runes in grid into dest and returns the skill id of the
     * shape-4 rune, or -1 when there is none. dest needs at least 11 slots, and a rune's bonus
     * picks the slot its scale is added to.
     */
    public int computeEffects(float dest[], int grid[][], ArrayList<UnitData> units)
    {
        int count = 0;
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                boolean alreadyDrawn = false;
                for(int i = 0;i < count;i++)
                {
                    if(seenIds[i] == grid[row][col])
                    {
                        alreadyDrawn = true;
                    }
                }

                if(!alreadyDrawn && grid[row][col] >= 0)
                {
                    seenIds[count] = grid[row][col];
                    count++;
                }
            }
        }

        // dest is zeroed after the scan, so the caller's old totals never carry over; slot 11 is
        // not touched.
        for(int i = 0;i < 11;i++)
        {
            dest[i] = 0.0F;
        }

        int skillId = -1;
        for(int i = 0;i < count;i++)
        {
            // With an empty units list nothing is added, and all the totals stay 0.
            if(units.size() > 0)
            {
                UnitData unit = units.get(seenIds[i]);
                if(unit.base < 4)
                {
                    // the first two stats only add whole numbers
                    if(unit.bonus == 0 || unit.bonus == 1)
                    {
                        // Example: a scale of 12.7 adds 12, so two such runes total 24 rather than
                        // 25.4.
                        int stat = unit.bonus;
                        float current = dest[stat];
                        dest[stat] = current + (int)units.get(seenIds[i]).scale;
                    } else
                    {
                        int stat = unit.bonus;
                        float current = dest[stat];
                        dest[stat] = current + units.get(seenIds[i]).scale;
                    }
                } else
                {
                    // The skill slot is overwritten, not summed: with two shape-4 runes, the later
                    // one in scan order decides both dest[10] and the returned id.
                    dest[10] = units.get(seenIds[i]).scale;
                    skillId = units.get(seenIds[i]).bonus;
                }
            }
        }

        return skillId;
    }

    /**
     * Lists each nonzero stat total on its own line, 20 pixels apart from y 160, then one
     * passive-skill line when slot 10 is positive and a skill id is known.
     */
    private void drawEffectList()
    {
        int textY = 0;
        String line = "";
        for(int i = 0;i < 11;i++)
        {
            //stats
            if(i < 10 && effectValues[i] > 0.0F)
            {
                textPainter.setStyle(1, 17, 255, 255, 255, 255);
                textPainter.setShadow(0, 0, 0, 255);
                line = (new StringBuilder()).append(SkillTables.statNames[GameView.language][i]).append(": $17").append(formatEffectValue(i, effectValues[i])).toString();
                textPainter.drawText(line, 577F, textY + 160, -1, 0);
                textY += 20;
                continue;
            }
            //skill passive
            if(i == 10 && effectValues[i] > 0.0F && effectPreviewIndex >= 0)
            {
                textPainter.setStyle(1, 17, 255, 255, 255, 255);
                textPainter.setShadow(0, 0, 0, 255);
                switch(GameView.language)
                {
                case 0:
                    line = (new StringBuilder()).append("\uD328\uC2DC\uBE0C :$17").append(SkillTables.skillNames[GameView.language][effectPreviewIndex]).toString();
                    break;

                case 1:
                    line = (new StringBuilder()).append("passive :$17").append(SkillTables.skillNames[GameView.language][effectPreviewIndex]).toString();
                    break;
                }
                textPainter.drawText(line, 577F, textY + 160, -1, 0);
            }
        }

    }

    /**
     * Formats a stat total for display. Stats 0 and 1 show as a whole number after '+ ', stat 2 as
     * a two-decimal amount after '- ' with a unit that depends on the language, stat 3 as '-
     * x.xx%' and stats 4..9 as '+ x.xx%'. Any other stat gives an empty string. Example: stat 5
     * with 3.456 gives '+ 3.46%'.
     */
    public String formatEffectValue(int stat, float value)
    {
        String result = "";
        switch(stat)
        {
        case 0:
        case 1:
            result = (new StringBuilder()).append("+ ").append((int)value).toString();
            break;

        case 2:
            switch(GameView.language)
            {
            case 0:
                // String.format uses the default locale, so the decimal separator follows the
                // device setting.
                result = (new StringBuilder()).append("- ").append(String.format("%.2f", new Object[] {
                    Float.valueOf(value)
                })).append("\uCD08").toString();
                break;

            case 1:
                result = (new StringBuilder()).append("- ").append(String.format("%.2f", new Object[] {
                    Float.valueOf(value)
                })).append("s").toString();
                break;
            }
            break;

        case 3:
            result = (new StringBuilder()).append("- ").append(String.format("%.2f", new Object[] {
                Float.valueOf(value)
            })).append("%").toString();
            break;

        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            result = (new StringBuilder()).append("+ ").append(String.format("%.2f", new Object[] {
                Float.valueOf(value)
            })).append("%").toString();
            break;
        }
        return result;
    }

    /**
     * Formats the value of a skill rune by skill id. Most ids show a whole percent; ids 15, 32 and
     * 36 show whole units with a language suffix; 17 and 34 are divided by 60 and shown with two
     * decimals; 37 is divided by 10; and 14 shows a count. Unlisted ids give an empty string.
     */
    public String formatEffectText(int skillId, float value)
    {
        String result = "";
        switch(skillId)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 16:
        case 18:
        case 19:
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
        case 30:
        case 31:
        case 33:
        case 35:
            result = (new StringBuilder()).append("+ ").append((int)value).append("%").toString();
            break;

        case 15:
        case 32:
        case 36:
            switch(GameView.language)
            {
            case 0:
                result = (new StringBuilder()).append("+ ").append((int)value).append("\uCD08").toString();
                break;

            case 1:
                result = (new StringBuilder()).append("+ ").append((int)value).append("s").toString();
                break;
            }
            break;

        case 17:
        case 34:
            switch(GameView.language)
            {
            case 0:
                // Example for language 1: a value of 90 gives '+ 1.50s'.
                result = (new StringBuilder()).append("+ ").append(String.format("%.2f", new Object[] {
                    Float.valueOf(value / 60F)
                })).append("\uCD08").toString();
                break;

            case 1:
                result = (new StringBuilder()).append("+ ").append(String.format("%.2f", new Object[] {
                    Float.valueOf(value / 60F)
                })).append("s").toString();
                break;
            }
            break;

        case 37:
            // There is no space after the plus here: a value of 25 gives '+2.50%'.
            result = (new StringBuilder()).append("+").append(String.format("%.2f", new Object[] {
                Float.valueOf(value / 10F)
            })).append("%").toString();
            break;

        case 14:
            switch(GameView.language)
            {
            case 0:
                result = (new StringBuilder()).append("+ ").append((int)value).append("\uB9C8\uB9AC").toString();
                break;

            case 1:
                result = (new StringBuilder()).append("+ ").append((int)value).toString();
                break;
            }
            break;
        }
        return result;
    }

    /**
     * Flags 0, 1 and 2 read locked, dead and visible, the same fields that saveGrid sets for
     * KIND_FIRST, KIND_SECOND and KIND_THIRD. Passing a kind therefore asks whether the rune is in
     * a saved set of that kind. Any other flag gives false.
     */
    private boolean isRuneFlagSet(int flag, UnitData unit)
    {
        boolean isSet = false;

            switch(flag)
            {
                case 0:
                    if(unit.locked)
                    {
                        isSet = true;
                    }
                    break;

                case 1:
                    if(unit.dead)
                    {
                        isSet = true;
                    }
                    break;

                case 2:
                    if(unit.visible)
                    {
                        isSet = true;
                    }
                    break;
            }

        return isSet;
    }

    /**
     * Draws the centre panel of the edit mode: clear button 145, button 173, the hero title, the
     * edit grid, the save button, the selected rune's details with its action buttons, the skill
     * tooltip, the effect totals and button 147.
     */
    private void drawInfoPanel()
    {
        String text = "";
        owner.buttons.drawButton(slotImage, 8, 437F, 357F, 145, 0);
        owner.buttons.drawButton(slotImage, 35, 571F, 75F, 173, 0);
        if(slots[currentKind].cursor >= 0)
        {
            textPainter.setStyle(1, 20, 255, 244, 0, 255);
            textPainter.setShadow(0, 0, 0, 255);
            switch(GameView.language)
            {
            default:
                break;

            case 0:
                text = effectName + "$01\uC758 \uB8EC\uD6A8\uACFC";
                textPainter.drawText(text, 577F, 129F, -1, 0);
                break;

            case 1:
                text = effectName + "$01's Rune Effect";
                textPainter.drawText(text, 577F, 129F, -1, 0);
                break;
            }
        }
        drawEquipGrid();
        // The save button shows frame 172 while the grid differs from the saved set and frame 44
        // once it matches; handleButton only sends the set when the two differ.
        if(!isMatched())
        {
            owner.buttons.drawButton(MainScreen.menuTexture, 172, 323F, 357F, 146, 0);
        } else
        {
            owner.buttons.drawButton(MainScreen.menuTexture, 44, 323F, 357F, 146, 0);
        }
        //no slot box
        graphics.drawAt(slotImage, 21, 274F, 415F);
        if(slots[currentTab + tabOffset].cursor >= 0)
        {
            UnitData unit = owner.playerData.effectList.get(slots[tabOffset + currentTab].cursor);
            // An id of -1 centres the icon on (354, 496) and keeps it out of the dimming checks.
            drawRune(unit, 354F, 496F, 0.85F, -1);
            // Button 149 is drawn greyed, and not as a button, when the rune has a total of 1 or
            // is in any saved set; handleAllTouch registers it only when the total is 0 and no
            // flag is set.
            if(unit.total == 1 || isRuneFlagSet(0, unit) || isRuneFlagSet(1, unit) || isRuneFlagSet(2, unit))
            {
                SpriteRenderer.setTint(0.3F, 0.3F, 0.3F, 0.3F);
                graphics.drawAt(MainScreen.menuTexture, 41, 501F, 515F);
                SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
            } else
            {
                owner.buttons.drawButton(MainScreen.menuTexture, 41, 501F, 515F, 149, 0);
            }
            if(unit.total == 0)
            {
                owner.buttons.drawButton(MainScreen.menuTexture, 40, 435F, 515F, 150, 0);
            } else
            {
                owner.buttons.drawButton(MainScreen.menuTexture, 31, 435F, 515F, 150, 0);
            }
            textPainter.setStyle(1, 22, 40, 61, 109, 255);
            String nameText;
            if(unit.base < 4)
            {
                nameText = (new StringBuilder()).append(SkillTables.runeNames[GameView.language][unit.bonus]).toString();
            } else
            {
                switch(GameView.language)
                {
                default:
                    nameText = "";
                    break;

                case 0:
                    nameText = (new StringBuilder()).append(SkillTables.skillNames[GameView.language][unit.bonus]).append("\uB8EC").toString();
                    break;

                case 1:
                    nameText = (new StringBuilder()).append(SkillTables.skillNames[GameView.language][unit.bonus]).append(" Rune").toString();
                    textPainter.setStyle(1, 20, 40, 61, 109, 255);
                    break;
                }
            }
            textPainter.drawText(nameText, 446F, 436F, -1, 0);
            String typeText = unit.base >= 4 ? SkillTables.skillNames[GameView.language][unit.bonus] : SkillTables.statNames[GameView.language][unit.bonus];
            textPainter.setStyle(1, 17, 40, 61, 109, 255);
            textPainter.drawText(typeText, 446F, 467F, -1, 0);
            if(unit.base < 4)
            {
                text = formatEffectValue(unit.bonus, unit.scale);
            } else
            {
                text = formatEffectText(unit.bonus, unit.scale);
            }
            textPainter.drawText(text, 446F, 488F, -1, 0);
        } else
        {
            text = "";
        }
        // Only skill runes (shape 4) have a tooltip; it shows the skill name, the grade as count +
        // 1 and the skill description.
        if(messageTimer > 0 && slots[currentTab + tabOffset].cursor >= 0)
        {
            UnitData unit = owner.playerData.effectList.get(slots[tabOffset + currentTab].cursor);
            if(unit.base == 4)
            {
                int skillId = unit.bonus;
                switch(GameView.language)
                {
                default:
                    break;

                case 0:
                    text = (new StringBuilder()).append("$15").append(SkillTables.skillNames[GameView.language][skillId]).append(" ").append(unit.count + 1).append("\uC131$n $01").append(SkillTables.skillDescriptions[GameView.language][skillId]).toString();
                    break;

                case 1:
                    text = (new StringBuilder()).append("$15").append(SkillTables.skillNames[GameView.language][skillId]).append(" ").append(unit.count + 1).append("\u2605$n $01").append(SkillTables.skillDescriptions[GameView.language][skillId]).toString();
                    break;
                }
                owner.showTooltip(291F, 348F, 270F, 82F, text, 16, messageTimer, -2);
            }
        }
        drawEffectList();
        owner.buttons.drawButton(slotImage, 22, 638F, 384F, 147, 0);
    }

    /**
     * Empties the fuse grid and fuseOrder and leaves gridRunes alone. It runs at construction and
     * after saving or removing runes.
     */
    private void clearSelection()
    {
        for(int i = 0;i < 3;i++)
        {
            for(int j = 0;j < 3;j++)
            {
                fuseGrid[i][j] = -1;
                fuseOrder[i * 3 + j] = -1;
            }

        }

    }

    /**
     * Starts the closing fusion animation, which runs once from animStart to animEnd before update
     * calls cancelFuse. A start at frameTable[1][0] marks a ring fusion, which cancelFuse detects
     * by comparing animStart.
     */
    public void startFuse()
    {
        finishing = true;
        // fusingActive is read here before it is cleared below, because it decides the start
        // frame.
        if(fusingActive)
        {
            animStart = FuseTables.frameTable[1][0];
        } else
        {
            animStart = FuseTables.frameTable[2][0];
        }
        animEnd = FuseTables.frameTable[2][1];

        fusingActive = false;
        animFrame = animStart;
        Sound.PlayEffSnd(19);
    }

    /**
     * Handles the ring button when the grid is full. Below the top grade it starts the looping
     * ring animation and sets fusingActive, so the next fuse request sends type 1; at the top
     * grade (GRADE_COUNT - 1) it only shows a message.
     */
    public void warnMaxGrade()
    {
        if(selectedGrade < SkillTables.GRADE_COUNT - 1)
        {
            fusingActive = true;
            animStart = FuseTables.frameTable[0][0];
            animEnd = FuseTables.frameTable[0][1];
            animFrame = animStart;
        } else
        {
            MessageDialog.showMessage("\uCD5C\uB300 \uB4F1\uAE09\uC758 \uB8EC\uC5D0\uB294 \uC808\uB300\uBC18\uC9C0\uB97C \uC0AC\uC6A9\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.", 0);
        }
    }

    /**
     * Runs when the closing animation ends: it removes the fused runes, places the list's last
     * rune in the fuse grid, reloads the current tab and refreshes the gauge.
     */
    public void cancelFuse()
    {
        finishing = false;
        // The argument is true when startFuse began at the ring start frame.
        resetFuseState(animStart == FuseTables.frameTable[1][0]);
        loadTab(currentTab);
        gridFull = false;
        gaugeValue = owner.playerData.gauge;
    }

    /**
     * Removes each distinct fuse-grid rune from effectList and renumbers every index that points
     * past it. It then empties the grid and puts the list's last rune into cell (0, 0).
     */
    private void resetFuseState(boolean updateServer)
    {
        selectedCount = 0;
        for(int row = 0; row < 3; row++) {
            for(int col = 0; col < 3; col++)
            {
                boolean alreadyAdded = false;

                for(int i = 0; i < selectedCount; i++)
                    if(fuseOrder[i] == fuseGrid[row][col])
                        alreadyAdded = true;

                if(!alreadyAdded && fuseGrid[row][col] >= 0) {
                    fuseOrder[selectedCount] = fuseGrid[row][col];
                    selectedCount++;
                }
            }
        }

        // The indexes in fuseOrder are renumbered as each rune goes. Example: {2, 5, 7} first
        // removes 2, which turns the rest into 4 and 6; removing 4 then turns 6 into 5, and the
        // last removal takes index 5, the rune first listed as 7.
        for(int i = 0; i < selectedCount; i++) {
            owner.playerData.effectList.remove(fuseOrder[i]);
            // later entries shift down once this rune is gone
            for(int j = i + 1; j < selectedCount; j++)
            {
                if(fuseOrder[j] > fuseOrder[i])
                    fuseOrder[j]--;
            }

            for(int row = 0; row < 3; row++)
            {
                for(int col = 0; col < 3; col++)
                {
                    if(gridRunes[row][col] > fuseOrder[i])
                        gridRunes[row][col]--;
                }
            }

            // Set numbers 0..7 cover all three kinds at once; gridA has only 3 sets and gridB 6,
            // hence the j guards.
            for(int j = 0; j < 8; j++)
            {
                    for(int l = 0; l < 3; l++)
                    {
                        for(int k = 0; k < 3; k++)
                        {
                            if(j < 3 && owner.playerData.gridA[j][l][k] > fuseOrder[i])
                                owner.playerData.gridA[j][l][k]--;
                            if(j < 6 && owner.playerData.gridB[j][l][k] > fuseOrder[i])
                                owner.playerData.gridB[j][l][k]--;
                            if(owner.playerData.gridC[j][l][k] > fuseOrder[i])
                                owner.playerData.gridC[j][l][k]--;
                        }

                    }
            }

            // The >= test also moves a cursor that pointed at the removed rune to the entry before
            // it, or to -1 when it was index 0.
            for(int j = 0;j < 5;j++)
            {
                if(slots[tabOffset + j].cursor >= fuseOrder[i])
                {
                    slots[tabOffset + j].cursor--;
                }
            }

        }

        // The grid is cleared before the placement so that any shape fits at (0, 0).
        for(int row = 0; row < 3; row++)
            for(int col = 0; col < 3; col++)
                fuseGrid[row][col] = -1;


        if(fastMode)
        {
            MessageDialog.game.audio.play(12);
            // selectedGrade is reset to -1 before applyFuse so that applyFuse's grade-change
            // branch always runs, reloading all five tabs filtered to the new rune's grade.
            fuseTarget[2] = owner.playerData.effectList.size() - 1;
            fuseTarget[1] = 0;
            fuseTarget[0] = 0;
            selectedGrade = -1;
            applyFuse(false);
            Sound.PlayEffSnd(24);
        } else
        {
            MessageDialog.game.audio.play(13);
            fuseTarget[2] = owner.playerData.effectList.size() - 1;
            fuseTarget[1] = 0;
            fuseTarget[0] = 0;
            selectedGrade = -1;
            applyFuse(false);
            Sound.PlayEffSnd(17);
        }
    }

    /**
     * Draws the fuse-mode left panel: the selected rune's details, the ring button and gauge, and
     * the grade rule. When a grade is set, it also draws the success rate, fuse button 163 and the
     * gold cost.
     */
    private void drawFusionPanel()
    {
        graphics.drawAt(slotImage, 36, 0.0F, 67F);
        graphics.drawAt(slotImage, 21, 457F, 155F);
        if(slots[currentTab + tabOffset].cursor >= 0)
        {
            UnitData unit = owner.playerData.effectList.get(slots[tabOffset + currentTab].cursor);
            drawRune(unit, 537F, 236F, 0.85F, -1);
            String nameText = "";
            if(unit.base < 4)
            {
                nameText = (new StringBuilder()).append(SkillTables.runeNames[GameView.language][unit.bonus]).toString();
            } else
            {
                switch(GameView.language)
                {
                default:
                    break;

                case 0:
                    nameText = (new StringBuilder()).append(SkillTables.skillNames[GameView.language][unit.bonus]).append("\uB8EC").toString();
                    break;

                case 1:
                    nameText = (new StringBuilder()).append(SkillTables.skillNames[GameView.language][unit.bonus]).append(" Rune").toString();
                    break;
                }
            }
            textPainter.setStyle(1, 22, 40, 61, 109, 255);
            textPainter.drawText(nameText, 630F, 179F, -1, 0);
            String gradeText = unit.base >= 4 ? SkillTables.skillNames[GameView.language][unit.bonus] : SkillTables.statNames[GameView.language][unit.bonus];
            textPainter.setStyle(1, 17, 40, 61, 109, 255);
            textPainter.drawText(gradeText, 630F, 207F, -1, 0);
            String valueText = unit.base < 4 ? formatEffectValue(unit.bonus, unit.scale) : formatEffectText(unit.bonus, unit.scale);
            textPainter.drawText(valueText, 630F, 234F, -1, 0);
        }
        // Below 300 the ring button is frame 43 and only toggles the hint; at 300 it pulses with
        // pulseScale, and it is hidden while the ring animation loops.
        if(gaugeValue < 300)
        {
            owner.buttons.drawButton(slotImage, 43, 462F, 349F, 162, 0);
        } else
        if(!fusingActive)
        {
            owner.buttons.drawScaledButton(slotImage, 37, 503F, 384F, 162, 7, pulseScale);
            graphics.drawAt(slotImage, 39, 557F, 339F);
        }
        textPainter.setStyle(1, 19, 255, 255, 255, 255);
        textPainter.setShadow(0, 0, 0, 255);
        switch(GameView.language)
        {
        default:
            break;

        case 0:
            textPainter.drawText("\uC808\uB300\uBC18\uC9C0", 561F, 380F, -1, 0);
            break;

        case 1:
            textPainter.drawText("One Ring", 561F, 380F, -1, 0);
            break;
        }
        textPainter.setStyle(1, 20, 255, 210, 0, 255);
        textPainter.setShadow(0, 0, 0, 255);
        textPainter.drawText((new StringBuilder()).append(gaugeValue).append("/").append(300).toString(), 767F, 377F, -1, 10);
        // The gauge bar is clipped in proportion to the gauge: with a 200-pixel frame and a gauge
        // of 150, it shows 200 * 150 / 300 = 100 pixels.
        float gaugeW = slotImage.frames[40].width * gaugeValue / 300;
        graphics.drawClipped(slotImage, 40, 556F, 405F, 0.0F, 0.0F, gaugeW, slotImage.frames[40].height);
        textPainter.setStyle(1, 17, 150, 249, 255, 255);
        textPainter.setShadow(0, 0, 0, 255);
        switch(GameView.language)
        {
        default:
            break;

        case 0:
            textPainter.drawText("\uAC19\uC740 \uB4F1\uAE09\uC758\uB8EC\uB9CC \uB123\uC744 \uC218 \uC788\uC2B5\uB2C8\uB2E4.", 263F, 142F, -1, 20);
            break;

        case 1:
            textPainter.drawText("You can only insert same grade Runes.", 263F, 142F, -1, 20);
            break;
        }
        if(selectedGrade >= 0)
        {
            if(gridFull)
            {
                textPainter.setStyle(1, 25, 255, 255, 255, 255);
                textPainter.setShadow(0, 0, 0, 255);
                switch(GameView.language)
                {
                default:
                    break;

                case 0:
                    textPainter.drawText((new StringBuilder()).append("\uB300\uC131\uACF5 \uD655\uB960 $18").append(SkillTables.chanceTable[selectedGrade]).append("%").toString(), 263F, 113F, -1, 20);
                    break;

                case 1:
                    textPainter.drawText((new StringBuilder()).append("Great Success Rate $18").append(SkillTables.chanceTable[selectedGrade]).append("%").toString(), 263F, 113F, -1, 20);
                    break;
                }
            }
            // With a partial grid the fuse button is drawn dimmed; the tint stays on through the
            // cost text and is reset at the end of this branch.
            if(!gridFull)
            {
                SpriteRenderer.setTint(0.3F, 0.3F, 0.3F, 0.3F);
                graphics.drawAt(MainScreen.menuTexture, 30, 457F, 445F);
                owner.buttons.drawButton(MainScreen.menuTexture, 30, 457F, 445F, 163, 8);
            } else
            {
                owner.buttons.drawButton(MainScreen.menuTexture, 30, 457F, 445F, 163, 0);
            }
            textPainter.setStyle(1, 20, 255, 255, 255, 255);
            textPainter.setShadow(0, 0, 0, 255);
            String goldText = MathUtil.formatNumber(SkillTables.goldTable[selectedGrade]);
            // Centres the coin and the cost on MainScreen's draw rectangle. The coin is placed
            // half the text width plus 4 left of centre, and the text start is then moved right by
            // half the scaled coin width plus 2.
            float halfW = TextRenderer.measureWidth(goldText, -1.0F) / 2.0F + 4F;
            graphics.drawZoomed(GameView.commonImage, 14, MainScreen.drawX + MainScreen.drawWidth / 2.0F - MainScreen.drawScale * halfW, MainScreen.drawY + MainScreen.drawHeight / 2.0F - 3F, MainScreen.drawScale * 0.4F);
            halfW -= ((GameView.commonImage.frames[14].width * 0.4F) / 2.0F + 2.0F);
            textPainter.drawText(goldText, MainScreen.drawX + MainScreen.drawWidth / 2.0F - halfW, MainScreen.drawY + MainScreen.drawHeight / 2.0F - 11F, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
            if(!gridFull)
            {
                SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
            }
        } else
        {
            SpriteRenderer.setTint(0.3F, 0.3F, 0.3F, 0.3F);
            graphics.drawAt(MainScreen.menuTexture, 30, 457F, 445F);
            SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Draws the gauge hint tooltip while hintTimer runs, and the full-screen fusion effect frame
     * while either animation plays.
     */
    private void drawFuseHighlight()
    {
        if(hintTimer > 0)
        {
            switch(GameView.language)
            {
            default:
                break;

            case 0:
                owner.showTooltip(299F, 428F, 406F, 96F, "\uD569\uC131\uC5D0 \uC131\uACF5 \uD560\uB54C\uB9C8\uB2E4 \uAC8C\uC774\uC9C0\uAC00 \uCC28\uC624\uB974\uBA70, $n \uAC8C\uC774\uC9C0\uAC00 \uAC00\uB4DD\uCC28\uBA74 $16\uC808\uB300\uBC18\uC9C0$01\uB97C \uC0AC\uC6A9\uD560 \uC218 \uC788\uC2B5\uB2C8\uB2E4.$n$19$s017(\uC808\uB300\uBC18\uC9C0\uB294 \uD569\uC131\uC744 1\uD68C 100% \uC131\uACF5\uD560 \uC218 \uC788\uAC8C \uD574\uC90D\uB2C8\uB2E4)", 19, hintTimer, -2);
                break;

            case 1:
                owner.showTooltip(299F, 428F, 451F, 96F, "Gauge will fill up every time fusion is successful, $n and when full you can use $16the One Ring$01 $n$19$s015(The One Ring guarantees successful fusion once with 100% chance)", 19, hintTimer, -2);
                break;
            }
        }
        if(fusingActive || finishing)
        {
            graphics.drawFrame(effectImage, 0.0F, 0.0F, animFrame);
        }
    }

    /**
     * Same footprint test as canPlaceShape, applied to fuseGrid.
     */
    private boolean canPlaceFuseShape(int row, int col)
    {
        switch(currentTab)
        {
        default:
            break;

        case 0:
            if(fuseGrid[row][col] < 0)
            {
                return true;
            }
            break;

        case 1:
            if(col < 2 && fuseGrid[row][col] < 0 && fuseGrid[row][col + 1] < 0)
            {
                return true;
            }
            break;

        case 2:
            if(row < 2 && fuseGrid[row][col] < 0 && fuseGrid[row + 1][col] < 0)
            {
                return true;
            }
            break;

        case 3:
            if(col == 0 && fuseGrid[row][col] < 0 && fuseGrid[row][col + 1] < 0 && fuseGrid[row][col + 2] < 0)
            {
                return true;
            }
            break;

        case 4:
            if(col < 2 && row < 2 && fuseGrid[row][col] < 0 && fuseGrid[row][col + 1] < 0 && fuseGrid[row + 1][col] < 0 && fuseGrid[row + 1][col + 1] < 0)
            {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Jumps to the tab of the rune in pendingRuneIndex, selects that rune and rebuilds the tab's
     * filtered list; pendingRuneIndex must hold a valid index.
     */
    public void selectFusionRune()
    {
        currentTab = (owner.playerData.effectList.get(pendingRuneIndex)).base;
        slots[tabOffset + currentTab].cursor = pendingRuneIndex;
        loadTab(currentTab);
    }

    /**
     * Takes the rune in pendingRuneIndex off the fuse grid. Once all nine cells are empty, the
     * grade filter is lifted and every tab is rebuilt unfiltered.
     */
    public void clearFusionSlot()
    {
        int emptyCount = 0;
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                if(fuseGrid[row][col] == pendingRuneIndex)
                {
                    fuseGrid[row][col] = -1;
                }
                // Cells are counted after clearing, so the ones just freed are included.
                if(fuseGrid[row][col] == -1)
                {
                    emptyCount++;
                }
            }

        }

        gridFull = false;
        fusingActive = false;
        Sound.PlayEffSnd(18);
        if(emptyCount == 3*3)
        {
            selectedGrade = -1;
            int shownTab = currentTab;
            for(int i = 0;i < 5;i++)
            {
                loadTab(i);
            }

            loadTab(shownTab);
        }
    }

    /**
     * Copies fuseTarget[2] over its shape's footprint in fuseGrid from the anchor (fuseTarget[0],
     * fuseTarget[1]), takes on its grade when that differs, and recomputes gridFull. The anchor
     * must have passed canPlaceFuseShape or be (0, 0) on an empty grid. Example: a shape-4 rune
     * anchored at (1, 0) fills (1, 0), (1, 1), (2, 0) and (2, 1).
     */
    public void applyFuse(boolean showMessage)
    {
        int shape = owner.playerData.effectList.get(fuseTarget[2]).base;
        fuseGrid[fuseTarget[0]][fuseTarget[1]] = fuseTarget[2];
        switch(shape)
        {
        default:
            break;

        case 1:
            fuseGrid[fuseTarget[0]][fuseTarget[1] + 1] = fuseTarget[2];
            break;

        case 2:
            fuseGrid[fuseTarget[0] + 1][fuseTarget[1]] = fuseTarget[2];
            break;

        case 3:
            fuseGrid[fuseTarget[0]][fuseTarget[1] + 1] = fuseTarget[2];
            fuseGrid[fuseTarget[0]][fuseTarget[1] + 2] = fuseTarget[2];
            break;

        case 4:
            fuseGrid[fuseTarget[0]][fuseTarget[1] + 1] = fuseTarget[2];
            fuseGrid[fuseTarget[0] + 1][fuseTarget[1]] = fuseTarget[2];
            fuseGrid[fuseTarget[0] + 1][fuseTarget[1] + 1] = fuseTarget[2];
            break;
        }
        // A new grade refilters all five tabs; loadTab(shape) runs last so that the placed rune's
        // tab becomes current.
        if(selectedGrade != owner.playerData.effectList.get(fuseTarget[2]).count)
        {
            selectedGrade = owner.playerData.effectList.get(fuseTarget[2]).count;
            for(int i = 0;i < 5;i++)
            {
                loadTab(i);
            }

            if(showMessage)
            {
            switch(GameView.language)
            {
            case 0:
                MessageDialog.showMessage((new StringBuilder()).append(selectedGrade + 1).append("\uC131 \uB8EC \uD569\uC131\uC744 \uC120\uD0DD\uD558\uC168\uC2B5\uB2C8\uB2E4. \uB2E4\uB978 \uC131 \uC7AC\uB8CC\uB4E4\uC740 \uAC00\uB824\uC9D1\uB2C8\uB2E4.").toString(), 0);
                break;

            case 1:
                MessageDialog.showMessage((new StringBuilder()).append("You\u2019ve decided to fuse ").append(selectedGrade + 1).append("\u2605 Rune. Other \u2605 runes will be hidden. ").toString(), 0);
                break;
            }
                }
            loadTab(shape);
        }
        int slotFull = 0;
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                if(fuseGrid[row][col] >= 0)
                {
                    slotFull++;
                }
            }

        }

        Sound.PlayEffSnd(18);
        if(slotFull == 3*3)
        {
            gridFull = true;
        } else
        {
            gridFull = false;
        }
    }

    /**
     * True when a non-negative id occupies any fuse cell; -1 never matches.
     */
    private boolean isRuneInFuseGrid(int id)
    {
        boolean alreadyUsed = false;
        if(id >= 0)
        {
            for(int i = 0;i < 3;i++)
            {
                for(int j = 0;j < 3;j++)
                {
                    if(fuseGrid[i][j] == id)
                    {
                        return true;
                    }
                }
            }
        }

        return alreadyUsed;
    }

    /**
     * Fuse-mode version of drawEquipGrid at origin (151, 181), with rune ids 19000 + n and remove
     * buttons 164 + n; it refills fuseOrder as its list of runes already drawn.
     */
    private void drawFuseGrid()
    {
        boolean hasBlocked = false;
        int seenCount = 0;
        float firstRow = -999F;
        float firstCol = -999F;
        float lastRow = -999F;
        float lastCol = -999F;
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                float x = 151F + (float)(row * 75);
                float y = 181F + (float)(col * 75);
                boolean alreadyDrawn = false;
                for(int i = 0;i < seenCount;i++)
                {
                    if(fuseOrder[i] == fuseGrid[row][col])
                    {
                        alreadyDrawn = true;
                    }
                }

                if(alreadyDrawn)
                {
                    x = lastRow;
                    y = lastCol;
                } else
                if(fuseGrid[row][col] >= 0)
                {
                    fuseOrder[seenCount] = fuseGrid[row][col];
                    seenCount++;
                    drawRune(owner.playerData.effectList.get(fuseGrid[row][col]), x, y, 1.0F, 19000 + seenCount);
                    float btnX = (x + (float)GameView.runeIconImages[owner.playerData.effectList.get(fuseGrid[row][col]).count].frames[owner.playerData.effectList.get(fuseGrid[row][col]).base].width) - 41F;
                    float btnY = y;
                    owner.buttons.drawButton(MainScreen.menuTexture, 45, btnX, btnY, 164 + seenCount, 0);
                    if(slots[tabOffset + currentTab].cursor != fuseGrid[row][col])
                    {
                        x = lastRow;
                        y = lastCol;
                    }
                } else
                {
                    // Unlike on the edit grid, only presence in the fuse grid blocks the hint.
                    if(isRuneInFuseGrid(slots[tabOffset + currentTab].cursor))
                    {
                        hasBlocked = true;
                    }

                    //no rune selected
                    if(slots[tabOffset + currentTab].cursor < 0 || slots[tabOffset + currentTab].sortLimit <= 0)
                    {
                        hasBlocked = true;
                    }
                    if(hasBlocked)
                    {
                        x = lastRow;
                        y = lastCol;
                    } else
                    if(canPlaceFuseShape(row, col))
                    {
                        hasBlocked = true;
                        float alpha;
                        if(blinkTick < 20)
                        {
                            alpha = 1.0F - (float)blinkTick * 0.025F;
                        } else
                        {
                            alpha = 1.0F - (float)(40 - blinkTick) * 0.025F;
                        }
                        SpriteRenderer.setTint(alpha, alpha, alpha, 1.0F);
                        graphics.drawAt(slotImage, 28 + currentTab, x, y);
                        SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
                        firstRow = x;
                        x = lastRow;
                        firstCol = y;
                        y = lastCol;
                    } else
                    {
                        x = lastRow;
                        y = lastCol;
                    }
                }
                lastRow = x;
                lastCol = y;
            }
        }

        if(lastRow != -999F && lastCol != -999F)
        {
            GLES11.glBlendFunc(1, 1);
            float alpha;
            if(blinkTick < 20)
            {
                alpha = 1.0F - (float)blinkTick * 0.025F;
            } else
            {
                alpha = 1.0F - (float)(40 - blinkTick) * 0.025F;
            }
            SpriteRenderer.setTint(alpha, alpha, alpha, 1.0F);
            graphics.drawScaled(slotImage, 23 + currentTab, lastRow - 20F, lastCol - 19F, 2.0F);
            SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
            GLES11.glBlendFunc(1, 771);
        }
        if(firstRow != -999F && firstCol != -999F)
        {
            if(blinkTick < 20)
            {
                graphics.drawAt(GameView.commonImage, 57, firstRow + (float)((slotImage.frames[28 + currentTab].width - GameView.commonImage.frames[57].width) / 2), (firstCol - 40F) - (float)blinkTick * 0.5F);
            } else
            {
                graphics.drawAt(GameView.commonImage, 57, firstRow + (float)((slotImage.frames[28 + currentTab].width - GameView.commonImage.frames[57].width) / 2), (firstCol - 60F) + (float)blinkTick * 0.5F);
            }
        }

}

    /**
     * Draws the current mode from back to front; in the fuse mode the hint tooltip and the
     * animation come last so they cover the panels.
     */
    public void draw()
    {
        switch(viewMode)
        {
        case 0:
            drawKindTabs();
            drawInfoPanel();
            drawSlotGrid();
            break;

        case 1:
            drawFusionPanel();
            drawFuseGrid();
            drawSlotGrid();
            drawFuseHighlight();
            break;
        }
    }

    /**
     * Advances one frame: the scroll springs of the visible lists, the counters and timers, and in
     * the fuse mode the animations and the ring pulse.
     */
    public void update()
    {
        switch(viewMode)
        {
        case 0:
            RuneUtils.stepSpring(slots[currentKind].scores);
            RuneUtils.stepSpring(slots[tabOffset + currentTab].scores);
            rotationAngle += 5F;
            rotationAngle %= 360F;
            // Post-increment: the counter reaches 40 and resets to 0 on the next frame, a 41-frame
            // cycle.
            if(blinkTick++ >= 40)
            {
                blinkTick = 0;
            }
            if(messageTimer > 0)
            {
                messageTimer--;
            }
            break;

        case 1:
            RuneUtils.stepSpring(slots[tabOffset + currentTab].scores);
            if(blinkTick++ >= 40)
            {
                blinkTick = 0;
            }
            if(hintTimer > 0)
            {
                hintTimer--;
            }
            if(fusingActive)
            {
                // The loop shows frames animStart through animEnd, then wraps.
                if(animFrame++ >= animEnd)
                {
                    animFrame = animStart;
                }
            } else
            if(finishing)
            {
                // The closing run stops at animEnd and calls cancelFuse once, since cancelFuse
                // clears finishing.
                if(animFrame < animEnd)
                 {
                    animFrame++;
                } else
                {
                    cancelFuse();
                }
            }
            // The pulse only runs when the gauge is exactly 300.
            if(gaugeValue == 300)
            {
                if(pulseUp)
                {
                    pulseScale += 0.005F;
                    if(pulseScale >= 1.1F)
                    {
                        pulseUp = false;
                    }
                } else
                {
                    pulseScale -= 0.005F;
                    if(pulseScale <= 1.0F)
                    {
                        pulseUp = true;
                    }
                }
            }
            break;
        }
        // Showing a tab for one frame clears its lock icon.
        if(slotLocked[currentTab])
        {
            slotLocked[currentTab] = false;
        }
    }

    /**
     * Deletes the selected tab rune from effectList and renumbers every index above it in the
     * saved grids and the edit grid. The cursor holds the removed index throughout, so the cursors
     * are cleared only after the renumbering.
     */
    public void removeRune()
    {
        owner.playerData.effectList.remove(slots[tabOffset + currentTab].cursor);
        for(int i = 0;i < 8;i++)
        {
                for(int j = 0;j < 3;j++)
                {
                    for(int k = 0;k < 3;k++)
                    {
                        if(i < 3 && owner.playerData.gridA[i][j][k] > slots[tabOffset + currentTab].cursor)
                        {
                            owner.playerData.gridA[i][j][k]--;
                        }
                        if(i < 6 && owner.playerData.gridB[i][j][k] > slots[tabOffset + currentTab].cursor)
                        {
                            owner.playerData.gridB[i][j][k]--;
                        }
                        if(owner.playerData.gridC[i][j][k] > slots[tabOffset + currentTab].cursor)
                        {
                            owner.playerData.gridC[i][j][k]--;
                        }
                    }

                }
        }

        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                // The removed rune leaves the edit grid; the -1 set here is not caught by the
                // greater-than test that follows.
                if(gridRunes[row][col] == slots[tabOffset + currentTab].cursor)
                {
                    gridRunes[row][col] = -1;
                }
                if(gridRunes[row][col] > slots[tabOffset + currentTab].cursor)
                {
                    gridRunes[row][col]--;
                }
            }

        }

        for(int i = 0;i < 5;i++)
        {
            slots[tabOffset + i].cursor = -1;
        }

        // The cursors are reset so that loadKindSlots picks the first entry of the rebuilt list.
        clearSelection();
        loadKindSlots(currentTab);
    }

    /**
     * Removes each rune named in a comma-separated list of keys. Each key is looked up through
     * RuneUtils.findItemIndex, and the saved and edit grid indexes are renumbered after each
     * removal; keys that are not found are skipped.
     */
    public void loadRuneList(String s)
    {
        int at = 0;
        boolean flag = false;
        do
        {
            // Trace for "11,22,33": the first pass reads 11; then at moves to each comma and steps
            // past it to read 22 and 33. The last search returns -1, so the string length ends
            // both the field and the loop. An empty string or an empty field makes Long.parseLong
            // throw NumberFormatException.
            int nextComma = s.indexOf(",", at + 1);
            if(nextComma == -1)
            {
                nextComma = s.length();
            }
            // after the first entry, skip the comma itself
            if(flag)
            {
                at++;
            } else
            {
                flag = true;
            }
            long key = Long.parseLong(s.substring(at, nextComma));
            int i = RuneUtils.findItemIndex(key, owner.playerData);
            // Each key is looked up after the previous removal, so later lookups see the
            // renumbered list.
            if(i >= 0)
            {
                owner.playerData.effectList.remove(i);
                for(int j = 0;j < 8;j++)
                {
                        for(int k = 0;k < 3;k++)
                        {
                            for(int l = 0;l < 3;l++)
                            {
                                if(j < 3 && owner.playerData.gridA[j][k][l] > i)
                                {
                                    owner.playerData.gridA[j][k][l]--;
                                }
                                if(j < 6 && owner.playerData.gridB[j][k][l] > i)
                                {
                                    owner.playerData.gridB[j][k][l]--;
                                }
                                if(owner.playerData.gridC[j][k][l] > i)
                                {
                                    owner.playerData.gridC[j][k][l]--;
                                }
                            }

                        }
                }

                for(int row = 0;row < 3;row++)
                {
                    for(int col = 0;col < 3;col++)
                    {
                        if(gridRunes[row][col] == i)
                        {
                            gridRunes[row][col] = -1;
                        }
                        if(gridRunes[row][col] > i)
                        {
                            gridRunes[row][col]--;
                        }
                    }

                }

            }
            if(nextComma >= s.length())
            {
                break;
            }
            at = nextComma;
        } while(true);
        for(int l = 0;l < 5;l++)
        {
            slots[tabOffset + l].cursor = -1;
        }

        clearSelection();
        loadKindSlots(currentTab);
    }

    /**
     * Returns true when the rune is taken: either it is in a saved set of the current kind other
     * than the edited one (its kind flag is set but it does not appear in the selected set), or it
     * is already on the edit grid. A slot of -1 gives false.
     */
    public boolean isRuneUsable(int slot)
    {
        boolean isUsed = false;
        int usedCount = 0;
        if(slot >= 0)
        {
            isUsed = isRuneFlagSet(currentKind, owner.playerData.effectList.get(slot));
        }
        if(slot >= 0)
        {
            for(int row = 0;row < 3;row++)
            {
                for(int col = 0;col < 3;col++)
                {
                    // With no hero on the selected entry, a flagged rune counts in all nine cells.
                    // Otherwise a cell counts when the saved set holds a different rune there, so
                    // 9 means the rune is not in the selected set. Example: a flagged rune saved
                    // in two cells of the selected set gives 7, not 9.
                    if(slots[currentKind].cursor < 0)
                    {
                        if(isUsed)
                        {
                            usedCount++;
                        }
                    } else
                    if(isUsed && getRuneAt(currentKind, slots[currentKind].selected, row, col) != slot)
                    {
                        usedCount++;
                    }
                }

            }

            if(usedCount == 3*3)
            {
                return true;
            }
            for(int row = 0;row < 3;row++)
            {
                for(int col = 0;col < 3;col++)
                {
                    if(gridRunes[row][col] == slot)
                    {
                        return true;
                    }
                }

            }

        }
        return false;
    }

    /**
     * Writes gridRunes into saved set kind of kind filter and moves that kind's flag onto its
     * runes. Flags come off the runes of the old set first and go onto the runes of the new one,
     * so a rune kept in the set ends up flagged and one taken out ends up clear. Nothing happens
     * while playerData.runes is empty.
     */
    public void saveGrid(int filter, int kind)
    {
        if((owner.playerData.runes).size() <= 0)
        {
            return;
        }
        //clear the flags of the runes currently saved in this set
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                int rune = getRuneAt(filter, kind, row, col);
                if(rune < 0 || !isRuneFlagSet(filter, (owner.playerData.effectList.get(rune))))
                {
                    continue;
                }
                switch(filter)
                {
                default:
                    break;

                case KIND_FIRST:
                    (owner.playerData.effectList.get(rune)).locked = false;
                    break;

                case KIND_SECOND:
                    (owner.playerData.effectList.get(rune)).dead = false;
                    break;

                case KIND_THIRD:
                    (owner.playerData.effectList.get(rune)).visible = false;
                    break;
                }
            }

        }

        //store the edited grid and flag its runes
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                switch(filter)
                {
                default:
                    break;

                case KIND_FIRST:
                    owner.playerData.gridA[kind][row][col] = gridRunes[row][col];
                    if(gridRunes[row][col] >= 0)
                    {
                        (owner.playerData.effectList.get(gridRunes[row][col])).locked = true;
                    }
                    break;

                case KIND_SECOND:
                    owner.playerData.gridB[kind][row][col] = gridRunes[row][col];
                    if(gridRunes[row][col] >= 0)
                    {
                        (owner.playerData.effectList.get(gridRunes[row][col])).dead = true;
                    }
                    break;

                case KIND_THIRD:
                    owner.playerData.gridC[kind][row][col] = gridRunes[row][col];
                    if(gridRunes[row][col] >= 0)
                    {
                        (owner.playerData.effectList.get(gridRunes[row][col])).visible = true;
                    }
                    break;
                }
            }

        }

        clearSelection();
        switch(GameView.language)
        {
        case 0:
            MessageDialog.showMessage("\uC800\uC7A5\uB418\uC5C8\uC2B5\uB2C8\uB2E4.", 0);
            break;

        case 1:
            MessageDialog.showMessage("Saved.", 0);
            break;
        }
        // The preview totals are rebuilt from the saved grid.
        effectPreviewIndex = computeEffects(effectValues, gridRunes, owner.playerData.effectList);
    }

    /**
     * True when the edit grid equals the saved set of the selected entry; the kind tabs and button
     * 147 use it to refuse leaving while changes are unsaved.
     */
    public boolean isFusionReady()
    {
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                if(gridRunes[row][col] != getRuneAt(currentKind, slots[currentKind].selected, row, col))
                {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Edit-mode counterpart of selectFusionRune: jumps to the pending rune's tab and rebuilds it
     * unfiltered with loadKindSlots.
     */
    public void selectFusionSlot()
    {
        currentTab = (owner.playerData.effectList.get(pendingRuneIndex)).base;
        slots[tabOffset + currentTab].cursor = pendingRuneIndex;
        loadKindSlots(currentTab);
    }

    /**
     * Edit-mode counterpart of applyFuse: copies fuseTarget[2] over its footprint in gridRunes and
     * refreshes the effect totals; a fuseTarget[2] of -1 does nothing. The saved set only changes
     * when saveGrid runs.
     */
    public void placeRuneOnGrid()
    {
        if(fuseTarget[2] >= 0)
        {
            int shape = (owner.playerData.effectList.get(fuseTarget[2])).base;
            gridRunes[fuseTarget[0]][fuseTarget[1]] = fuseTarget[2];
            //make rune cover all the shape
            switch(shape)
            {
            default:
                break;

            case 1:
                gridRunes[fuseTarget[0]][fuseTarget[1] + 1] = fuseTarget[2];
                break;

            case 2:
                gridRunes[fuseTarget[0] + 1][fuseTarget[1]] = fuseTarget[2];
                break;

            case 3:
                gridRunes[fuseTarget[0]][fuseTarget[1] + 1] = fuseTarget[2];
                gridRunes[fuseTarget[0]][fuseTarget[1] + 2] = fuseTarget[2];
                break;

            case 4:
                gridRunes[fuseTarget[0]][fuseTarget[1] + 1] = fuseTarget[2];
                gridRunes[fuseTarget[0] + 1][fuseTarget[1]] = fuseTarget[2];
                gridRunes[fuseTarget[0] + 1][fuseTarget[1] + 1] = fuseTarget[2];
                break;
            }
            effectPreviewIndex = computeEffects(effectValues, gridRunes, owner.playerData.effectList);
            Sound.PlayEffSnd(18);
        }
    }

    /**
     * Empties the edit grid; with serverUpdate true, it sends the now-empty set for the selected
     * entry straight away.
     */
    public void clearGrid(boolean serverUpdate)
    {
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                gridRunes[row][col] = -1;
            }
        }

        if(serverUpdate)
        {
            NetworkFacade.sendComplexRecord(slots[currentKind].selected, RuneUtils.joinGridIds(gridRunes, owner.playerData), RuneUtils.joinGridKeys(gridRunes, owner.playerData), currentKind);
        }
    }

    /**
     * Removes pendingRuneIndex from each cell it covers and refreshes the totals.
     */
    public void clearGridRune()
    {
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                if(gridRunes[row][col] == pendingRuneIndex)
                {
                    gridRunes[row][col] = -1;
                }
            }
        }

        Sound.PlayEffSnd(18);
        effectPreviewIndex = computeEffects(effectValues, gridRunes, owner.playerData.effectList);
    }

    /**
     * Hit-tests a touch-down on the edit grid in the same order drawEquipGrid draws it: first the
     * remove buttons and bodies of placed runes, then the first empty anchor where the selected
     * rune fits.
     */
    private void handleGridTouch(TouchEvent event)
    {
        if(owner.buttons.selectedId != -1)
        {
            return;
        }

        boolean hasBlocked = false;
        int seenCount = 0;
        if(event.state != 0)
        {
            return;
        }
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                if(owner.playerData.effectList.size() > 0)
                {
                    float x = (float)(row * 75) + 322F;
                    float y = 115F + (float)(col * 75);
                    boolean alreadyDrawn = false;
                    for(int i = 0;i < seenCount;i++)
                    {
                        if(seenIds[i] == gridRunes[row][col])
                        {
                            alreadyDrawn = true;
                        }
                    }

                    if(alreadyDrawn)
                    {
                        continue;
                    }
                    if(gridRunes[row][col] >= 0)
                    {
                        // The numbering matches drawEquipGrid, so the nth distinct rune owns
                        // remove button 152 + n and press id 18000 + n.
                        seenIds[seenCount] = gridRunes[row][col];
                        seenCount++;
                        float dx;
                        float dy;
                        // Hit box per shape, passed to inRect as width dy and height dx: shape 1
                        // is 75 wide and 150 tall because col runs down the screen, and shape 3 is
                        // 75 by 225.
                        switch(owner.playerData.effectList.get(gridRunes[row][col]).base)
                        {
                        case 1:
                            dx = 150F;
                            dy = 75F;
                            break;

                        case 2:
                            dx = 75F;
                            dy = 150F;
                            break;

                        case 3:
                            dx = 225F;
                            dy = 75F;
                            break;

                        case 4:
                            dx = 150F;
                            dy = 150F;
                            break;

                        default:
                            dx = 75F;
                            dy = 75F;
                            break;
                        }
                        float iconW = (float)GameView.runeIconImages[owner.playerData.effectList.get(gridRunes[row][col]).count].frames[owner.playerData.effectList.get(gridRunes[row][col]).base].width;
                        float btnX = (x + iconW) - 41F;
                        float btnY = y;
                        owner.buttons.touchButton(MainScreen.menuTexture, 45, btnX, btnY, 152 + seenCount, event);
                        if(owner.buttons.selectedId != -1)
                        {
                            pendingRuneIndex = gridRunes[row][col];
                            return;
                        }
                        if(MathUtil.inRect(x, y, dy, dx, event.posX, event.posY))
                        {
                            pendingRuneIndex = gridRunes[row][col];
                            owner.buttons.pressButton(18000 + seenCount);
                            return;
                        }
                        continue;
                    }
                    if(isRuneUsable(slots[tabOffset + currentTab].cursor))
                    {
                        hasBlocked = true;
                    }
                    if(hasBlocked)
                    {
                        continue;
                    }
                    // fuseTarget is set for the first fitting anchor even if the touch misses it,
                    // and button 151 then places from there. A cursor of -1 can land in
                    // fuseTarget[2], which placeRuneOnGrid ignores.
                    if(canPlaceShape(row, col))
                    {
                        fuseTarget[0] = row;
                        fuseTarget[1] = col;
                        fuseTarget[2] = slots[tabOffset + currentTab].cursor;
                        owner.buttons.touchButton(slotImage, 28 + currentTab, x, y, 151, event);
                        hasBlocked = true;
                    }
                }
            }

        }

    }

    /**
     * Fuse-grid version of handleGridTouch, with remove buttons 164 + n, press ids 19000 + n and
     * placement button 180, which calls applyFuse(true).
     */
    private void handleFuseTouch(TouchEvent event)
    {
        if(owner.buttons.selectedId != -1)
        {
            return;
        }

        boolean hasBlocked = false;
        int seenCount = 0;
        if(event.state != 0)
        {
            return;
        }
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                float x = (float)(row * 75) + 151F;
                float y = 181F + (float)(col * 75);
                boolean alreadyDrawn = false;
                for(int i = 0;i < seenCount;i++)
                {
                    if(fuseOrder[i] == fuseGrid[row][col])
                    {
                        alreadyDrawn = true;
                    }
                }

                if(alreadyDrawn)
                {
                    continue;
                }
                if(fuseGrid[row][col] >= 0)
                {
                    fuseOrder[seenCount] = fuseGrid[row][col];
                    seenCount++;
                    float dx;
                    float dy;
                    switch(owner.playerData.effectList.get(fuseGrid[row][col]).base)
                    {
                    case 1:
                        dx = 150F;
                        dy = 75F;
                        break;

                    case 2:
                        dx = 75F;
                        dy = 150F;
                        break;

                    case 3:
                        dx = 225F;
                        dy = 75F;
                        break;

                    case 4:
                        dx = 150F;
                        dy = 150F;
                        break;

                    default:
                        dx = 75F;
                        dy = 75F;
                        break;
                    }
                    float iconW = (float)GameView.runeIconImages[owner.playerData.effectList.get(fuseGrid[row][col]).count].frames[owner.playerData.effectList.get(fuseGrid[row][col]).base].width;
                    float btnX = iconW - 41F + x;
                    float btnY = y;
                    owner.buttons.touchButton(MainScreen.menuTexture, 45, btnX, btnY, 164 + seenCount, event);
                    if(owner.buttons.selectedId != -1)
                    {
                        pendingRuneIndex = fuseGrid[row][col];
                        return;
                    }
                    if(MathUtil.inRect(x, y, dy, dx, event.posX, event.posY))
                    {
                        pendingRuneIndex = fuseGrid[row][col];
                        owner.buttons.pressButton(19000 + seenCount);
                        return;
                    }
                    continue;
                }
                if(isRuneInFuseGrid(slots[tabOffset + currentTab].cursor))
                {
                    hasBlocked = true;
                }
                //no selected rune
                if(slots[tabOffset + currentTab].cursor < 0)
                {
                    hasBlocked = true;
                }
                if(hasBlocked)
                {
                    continue;
                }
                if(canPlaceFuseShape(row, col))
                {
                    hasBlocked = true;
                    fuseTarget[0] = row;
                    fuseTarget[1] = col;
                    fuseTarget[2] = slots[tabOffset + currentTab].cursor;
                    owner.buttons.touchButton(slotImage, 28 + currentTab, x, y, 180, event);

                }
            }
        }
    }

    /**
     * Makes the entry at selectedIndex the edited one, loads its saved set into gridRunes and
     * refreshes the totals and the hero label. It is ignored while playerData.runes is empty.
     */
    public void selectKindEntry(int cursor)
    {
        if((owner.playerData.runes).size() <= 0)
        {
            return;
        }
        // 999 marks an empty entry
        if(cursor < 999)
        {
            slots[currentKind].cursor = cursor;
        } else
        {
            slots[currentKind].cursor = -1;
        }
        slots[currentKind].selected = selectedIndex;
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                gridRunes[row][col] = getRuneAt(currentKind, slots[currentKind].selected, row, col);
            }
        }

        effectPreviewIndex = computeEffects(effectValues, gridRunes, owner.playerData.effectList);
        if(slots[currentKind].cursor >= 0)
        {
            effectName = GameView.labelTable[(owner.playerData.runes.get(slots[currentKind].cursor)).unitType % 1000][(owner.playerData.runes.get(slots[currentKind].cursor)).unitType / 1000].name;
        }
    }

    /**
     * Returns the kind-list value under (x, y) and stores its position in selectedIndex: the hero
     * index, 999 for an empty entry, or -1 for no hit or when a button is already pressed. Each
     * entry's hit box is 140 by 144 and starts 5 pixels up and to the left of its card.
     */
    private int findSlotAt(int filter, float x, float y)
    {
        if(owner.buttons.selectedId != -1)
        {
            return -1;
        }
        for(int i = 0;i < slots[filter].size;i++)
        {
            float row = 83F + (float)i * slots[filter].bounds[1] - slots[filter].scores[0];
            if(row + slots[filter].bounds[1] <= 80F)
            {
                continue;
            }
            if(row >= 600F)
            {
                continue;
            }
            float col = 82F;
            if(!MathUtil.inRect(col - 5F, row - 5F, 140F, 144F, x, y))
            {
                continue;
            }
            selectedIndex = i;
            return slots[filter].order[i] < 0 ? 999 : slots[filter].order[i];
        }

        return -1;
    }

    /**
     * Handles taps and scrolling on the kind list. A touch-down inside x 45..220 remembers the
     * entry and, when the list can scroll, starts tracking the drag through hidden. A release on
     * the same entry presses 11000 + value, so an empty entry presses 11999.
     */
    private void handleSlotDrag(int filter, TouchEvent event)
    {
        if(owner.buttons.selectedId != -1)
        {
            return;
        }
        if(event.state == 0)
        {
            slots[filter].hidden = false;
            touchedSlot = -1;
            if(owner.buttons.selectedId == -1 && event.posX >= 45F && 220F > event.posX)
            {
                touchedSlot = findSlotAt(filter, event.posX, event.posY);
                if(slots[filter].scores[1] > 0.0F)
                {
                    slots[filter].hidden = true;
                }
            }
        } else
        if(event.finished)
        {
            if(touchedSlot >= 0 && touchedSlot == findSlotAt(filter, event.posX, event.posY))
            {
                owner.buttons.pressButton(touchedSlot + 11000);
            }
        } else
        if(slots[filter].hidden)
        {
            if(event.posX < 45F || 220F < event.posX)
            {
                slots[filter].hidden = false;
            }
            // velY minus posY is this event's movement, and 5 pixels or more turns the tap into a
            // scroll. Example: going from 300 to 291 moves 9, which cancels the tap and adds 9 /
            // 1.5 = 6 to scores[2].
            if(Math.abs(event.velY - event.posY) >= 5F)
            {
                touchedSlot = -1;
            }
            if(touchedSlot == -1)
            {
                slots[filter].scores[2] += (event.velY - event.posY) / 1.5F;
                slots[filter].scores[3] = 0.0F;
                return;
            }
        }
    }

    /**
     * Selects a tab rune; a second pick of the same rune acts on it. In the fuse mode the rune is
     * placed at the first fitting anchor unless it is already on the grid. In the edit mode a
     * taken rune moves the kind list to the entry whose saved set holds it, and a free rune is
     * placed at the first fitting anchor.
     */
    public void selectRune(int pos)
    {
        int kindSlot = -1;
        slots[tabOffset + currentTab].cursor = pos;
        // a second tap on the same rune places it
        if(lastRuneIndex == slots[tabOffset + currentTab].cursor)
        {
            if(viewMode == 1)
            {
                boolean alreadyPlaced = false;
                for(int row = 0;row < 3;row++)
                {
                    for(int col = 0;col < 3;col++)
                    {
                        if(fuseGrid[row][col] == slots[tabOffset + currentTab].cursor)
                        {
                            alreadyPlaced = true;
                            col = 4;
                            row = 4;
                        }
                    }

                }

                if(!alreadyPlaced)
                {
                    for(int row = 0;row < 3;row++)
                    {
                        for(int col = 0;col < 3;col++)
                        {
                            if(canPlaceFuseShape(row, col))
                            {
                                fuseTarget[0] = row;
                                fuseTarget[1] = col;
                                fuseTarget[2] = slots[tabOffset + currentTab].cursor;
                                applyFuse(false);
                                col = 4;
                                row = 4;
                            }
                        }

                    }

                }
            } else
            if(isRuneUsable(pos))
            {
                // Scans all eight set numbers; getRuneAt returns -1 past the first two kinds' 3 or
                // 6 sets, so those never match.
                for(int fuseKind = 0;fuseKind < 8;fuseKind++)
                {
                    for(int row = 0;row < 3;row++)
                    {
                        for(int col = 0;col < 3;col++)
                        {
                            if(getRuneAt(currentKind, fuseKind, row, col) == pos)
                            {
                                switch(currentKind)
                                {
                                default:
                                    break;

                                case KIND_FIRST:
                                    if(fuseKind < 3)
                                    {
                                        // Maps the set number to the kind-list value with the same
                                        // layout that selectKind uses; for example, set 4 of
                                        // KIND_SECOND is kindSlotsA[1][1].
                                        kindSlot = owner.playerData.equipped[fuseKind];
                                    }
                                    break;

                                case KIND_SECOND:
                                    if(fuseKind < 6)
                                    {
                                        kindSlot = owner.playerData.kindSlotsA[fuseKind % 3][fuseKind / 3];
                                    }
                                    break;

                                case KIND_THIRD:
                                    kindSlot = owner.playerData.kindSlotsB[fuseKind % 4][fuseKind / 4];
                                    break;
                                }
                                // selectKind resets selectedIndex to 0, so findRuneIndex's result
                                // is applied after it, before selectKindEntry reads selectedIndex.
                                selectKind(currentKind);
                                int listRow = findRuneIndex(currentKind, pos);
                                if(listRow >= 0)
                                {
                                    selectedIndex = listRow;
                                }
                                selectKindEntry(kindSlot);
                                setScrollTarget(currentKind, kindSlot);
                                // Setting row and col to 3 ends the two inner loops; the outer
                                // scan over set numbers carries on.
                                col = 3;
                                row = 3;
                            }
                        }
                    }
                }
            } else
            {
                for(int row = 0;row < 3;row++)
                {
                    for(int col = 0;col < 3;col++)
                    {
                        switch(viewMode)
                        {
                        case 0:
                            if(canPlaceShape(row, col))
                            {
                                fuseTarget[0] = row;
                                fuseTarget[1] = col;
                                fuseTarget[2] = slots[tabOffset + currentTab].cursor;
                                placeRuneOnGrid();
                                col = 4;
                                row = 4;
                            }
                            break;

                        default:
                            break;
                        }
                    }
                }
            }
        }
        lastRuneIndex = slots[tabOffset + currentTab].cursor;
    }

    /**
     * Returns the tab-list value under (x, y): a rune index, 17000 + i for an empty capacity cell
     * i, or -1. Example: with 5 runes listed, tapping cell 7 gives 17007. The column count and
     * geometry follow drawSlotGrid.
     */
    private int findGridSlotAt(int filter, float x, float y)
    {
        if(owner.buttons.selectedId != -1)
        {
            return -1;
        }
        int columns;
        if(currentTab == 2 || currentTab == 4)
        {
            columns = 2;
        } else
        {
            columns = 4;
        }
        for(int i = 0;i < slots[filter].size;i++)
        {
            float col = 845F + (float)(i % columns) * slots[filter].bounds[0];
            float row = 96F + (float)(i / columns) * slots[filter].bounds[1] - slots[filter].scores[0];
            if(77F + row <= 100F)
            {
                continue;
            }
            if(row >= 562F)
            {
                continue;
            }
            if(!MathUtil.inRect(col, row, slots[filter].bounds[0], slots[filter].bounds[1], x, y))
            {
                continue;
            }
            // cells past the filled entries are reported as 17000 + cell index
            return i >= slots[filter].sortLimit ? 17000 + i : slots[filter].order[i];
        }

        return -1;
    }

    /**
     * Tab-list counterpart of handleSlotDrag for tab pos; it tracks touches from x 825 rightwards.
     */
    public void handleSlotTouch(int pos, TouchEvent event)
    {
        if(owner.buttons.selectedId != -1)
        {
            return;
        }
        if(event.state == 0)
        {
            slots[tabOffset + pos].hidden = false;
            touchedGridSlot = -1;
            if(owner.buttons.selectedId == -1 && event.posX >= 825F)
            {
                touchedGridSlot = findGridSlotAt(tabOffset + pos, event.posX, event.posY);
                if(slots[tabOffset + pos].scores[1] > 0.0F)
                {
                    slots[tabOffset + pos].hidden = true;
                }
            }
        } else
        if(event.finished)
        {
            if(touchedGridSlot >= 0 && touchedGridSlot == findGridSlotAt(tabOffset + pos, event.posX, event.posY))
            {
                if(touchedGridSlot >= 17000)
                {
                    owner.buttons.pressButton(touchedGridSlot);
                } else
                {
                    // A rune tap presses 12000 + pos * 1000 + index, the id that drawSlotGrid
                    // gives that rune; for example, rune 14 on tab 2 presses 14014.
                    owner.buttons.pressButton((pos * 1000 + 12000) + touchedGridSlot);
                }
            }
        } else
        if(slots[tabOffset + pos].hidden)
        {
            if(event.posX < 825F)
            {
                slots[tabOffset + pos].hidden = false;
            }
            if(Math.abs(event.velY - event.posY) >= 5F)
            {
                touchedGridSlot = -1;
            }
            if(touchedGridSlot == -1)
            {
                slots[tabOffset + pos].scores[2] += (event.velY - event.posY) / 1.5F;
                slots[tabOffset + pos].scores[3] = 0.0F;
            }
        }

    }

    /**
     * Acts on the button ids that the draw and touch methods register; ids not listed here do
     * nothing.
     */
    public void handleButton(int btnId)
    {
        switch(btnId)
        {
        case 134:
        case 135:
        case 136:
        case 137:
            // While edits are unsaved, the kind switch is refused with a sound and the id is
            // stored in savedAction. Switching to the second and third kinds also depends on
            // hasClearedStage.
            if(!isFusionReady())
            {
                MessageDialog.game.audio.play(11);
                owner.buttons.savedAction = btnId;
            } else
            {
                if(btnId == 135)
                {
                    if(owner.hasClearedStage(16))
                    {
                        selectKind(btnId - 134);
                    }else
                    {
                        switch(GameView.language)
                        {
                        case 0:
                            MessageDialog.showMessage("17\uC2A4\uD14C\uC774\uC9C0 \uD074\uB9AC\uC5B4 \uC774\uD6C4 \uC774\uC6A9\uD558\uC2E4 \uC218 \uC788\uC2B5\uB2C8\uB2E4.", 1);
                            break;

                        case 1:
                            MessageDialog.showMessage("Available after completing stage 17.", 1);
                            break;
                        }
                    }
                }else if(btnId == 136)
                    {
                        if(owner.hasClearedStage(19))
                        {
                            selectKind(btnId - 134);
                        }else
                        {
                            switch(GameView.language)
                            {
                            case 0:
                                MessageDialog.showMessage("20\uC2A4\uD14C\uC774\uC9C0 \uD074\uB9AC\uC5B4 \uC774\uD6C4 \uC774\uC6A9\uD558\uC2E4 \uC218 \uC788\uC2B5\uB2C8\uB2E4.", 1);
                                break;

                            case 1:
                                MessageDialog.showMessage("Available after completing stage 20. ", 1);
                                break;
                            }
                        }
                }else
                {
                    selectKind(btnId - 134);
                }
            }
            break;

        case 138:
        case 139:
        case 140:
        case 141:
        case 142:
        // Tab buttons rebuild the list unfiltered in the edit mode, and with the saved-set and
        // grade filters in the fuse mode.
        if(viewMode == 0)
            {
                loadKindSlots(btnId - 138);
            } else
            {
                loadTab(btnId - 138);
            }
            break;

        case 145:
            clearGrid(true);
            break;

        case 146:
            // Sends the edit grid for the selected entry only when it differs from the saved set;
            // RuneUtils joins the ids and keys.
            if(!isMatched())
            {
                NetworkFacade.sendComplexRecord(slots[currentKind].selected, RuneUtils.joinGridIds(gridRunes, owner.playerData), RuneUtils.joinGridKeys(gridRunes, owner.playerData), currentKind);
            }
            break;

        case 147:
            // Entering the fuse mode through refreshState is refused the same way while edits are
            // unsaved.
            if(!isFusionReady())
            {
                MessageDialog.game.audio.play(11);
                owner.buttons.savedAction = btnId;
            } else
            {
                refreshState();
            }
            break;

        case 149:
            MessageDialog.game.audio.play(14);
            break;

        case 150:
            NetworkFacade.sendUnit(slots[tabOffset + currentTab].cursor);

            break;

        case 151:
            placeRuneOnGrid();
            break;

        case 152:
        case 153:
        case 154:
        case 155:
        case 156:
        case 157:
        case 158:
        case 159:
        case 160:
            clearGridRune();
            break;

        case 162:
            // Ring button: below a full gauge it toggles the 240-frame hint; with a full gauge it
            // needs a full grid before warnMaxGrade runs.
            if(gaugeValue < 300)
            {
                if(hintTimer > 0)
                {
                    hintTimer = 0;
                } else
                {
                    hintTimer = 240;
                }
            } else
            if(gridFull)
            {
                warnMaxGrade();
            } else
            {
                MessageDialog.showMessage("\uD569\uC131\uCC3D\uC744 \uAC00\uB4DD \uCC44\uC6CC\uC57C \uD569\uB2C8\uB2E4.", 1);
            }
            break;

        case 163:
            // The fuse request is sent only when gold covers the grade's cost; type 1 is sent
            // while the ring animation loops and 0 otherwise, and RuneUtils.joinDistinctIds
            // supplies the distinct rune ids.
            if(owner.playerData.gold >= SkillTables.goldTable[selectedGrade])
            {
                if(fusingActive)
                {
                    NetworkFacade.sendIndexedLabel(1, RuneUtils.joinDistinctIds(fuseGrid, owner.playerData));
                } else
                {
                    NetworkFacade.sendIndexedLabel(0, RuneUtils.joinDistinctIds(fuseGrid, owner.playerData));
                }
            } else
            {
                owner.prompt.show(4);
            }
            break;

        case 164:
        case 165:
        case 166:
        case 167:
        case 168:
        case 169:
        case 170:
        case 171:
        case 172:
            clearFusionSlot();
            break;

        case 173:
            // Opens a community article whose number depends on glinkMode.
            switch(GameView.glinkMode)
            {
            case 2:
                Glink.startArticle(GameView.activityRef, 3);
                break;

            default:
                Glink.startArticle(GameView.activityRef, 40415);
                break;
            }
            break;

        case 174:
            MessageDialog.game.audio.play(38);
            break;

        case 179:
            messageTimer = 180;
            break;

        case 180:
            applyFuse(true);
            break;
        }
    }

    /**
     * Routes every touch event. On touch-down the visible buttons are registered in the order they
     * are drawn; then the list and grid handlers run for every event state, each checking the
     * state itself. All input is ignored while finishing.
     */
    public void handleAllTouch(TouchEvent event)
    {
        if(finishing)
        {
            return;
        }

        switch(viewMode)
        {
        default:
            break;

        case 0:
            if(event.state == 0)
            {
                for(int i = 0;i < 3;i++)
                {
                    float y = (float)(103 + i * 70);
                    if(i != currentKind)
                    {
                        owner.buttons.touchButton(slotImage, 3 + i * 2, 226F, y, 134+i, event);
                    }
                }

                for(int i = 0;i < 5;i++)
                {
                    float tabX = (float)(849 + i * 60);
                    if(i != currentTab)
                    {
                        owner.buttons.touchButton(slotImage, 12 + i * 2, tabX, 554F, 138+i, event);
                    }
                }
                owner.buttons.touchButton(slotImage, 8, 437F, 357F, 145, event);
                owner.buttons.touchButton(slotImage, 35, 571F, 75F, 173, event);
                if(viewMode==0){
                    owner.buttons.touchButton(slotImage, 46, 716F, 75F, 174, event);
                }
                owner.buttons.touchButton(MainScreen.menuTexture, 44, 323F, 357F, 146, event);
                if(slots[tabOffset + currentTab].cursor >= 0)
                {
                    UnitData unit = owner.playerData.effectList.get(slots[tabOffset + currentTab].cursor);
                    // Same condition under which drawInfoPanel draws button 149 as active.
                    if((unit.total == 0) && !isRuneFlagSet(0, unit) && !isRuneFlagSet(1, unit) && !isRuneFlagSet(2, unit))
                    {
                        owner.buttons.touchButton(MainScreen.menuTexture, 41, 501F, 515F, 149, event);
                    }
                    owner.buttons.touchButton(MainScreen.menuTexture, 31, 435F, 515F, 150, event);
                    // Tapping the detail icon of a skill rune presses 179, which opens its tooltip
                    // for 180 frames.
                    if(unit.base == 4 && MathUtil.inRect(290F, 432F, 128F, 129F, event.posX, event.posY))
                    {
                        owner.buttons.pressButton(179);
                    }
                }
                owner.buttons.touchButton(slotImage, 22, 638F, 384F, 147, event);
            }
            handleSlotDrag(currentKind, event);
            handleSlotTouch(currentTab, event);
            handleGridTouch(event);
            break;

        case 1:
            if(event.state == 0)
            {
                for(int i = 0;i < 5;i++)
                {
                    float tabX = (float)(849 + i * 60);
                    if(i != currentTab)
                    {
                        owner.buttons.touchButton(slotImage, 12 + i * 2, tabX, 554F, 138+i, event);
                    }
                }

                if(gaugeValue < 300)
                {
                    owner.buttons.touchButton(slotImage, 43, 462F, 349F, 162, event);
                } else
                if(!fusingActive)
                {
                    owner.buttons.touchScaledButton(slotImage, 37, 462F, 349F, 162, event, pulseScale);
                }
                // Fuse button 163 only accepts touches when a grade is chosen and the grid is
                // full, matching what drawFusionPanel shows.
                if(selectedGrade >= 0 && gridFull)
                {
                    owner.buttons.touchButton(MainScreen.menuTexture, 30, 457F, 445F, 163, event);
                }
            }
            handleSlotTouch(currentTab, event);
            handleFuseTouch(event);
            break;
        }
    }

    // Entry points of menu scene 8 (MainScreen).

    public boolean dragging;

    /** True when the grid on screen is the saved set of the selected kind. */
    public boolean isMatched()
    {
        for(int row = 0;row < 3;row++)
        {
            for(int col = 0;col < 3;col++)
            {
                if(gridRunes[row][col] != getRuneAt(currentKind, slots[currentKind].selected, row, col))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /** The scene can be left without asking only when no grid change is unsaved. */
    public boolean canLeave()
    {
        // In the fuse mode, leaving is always allowed.
        return viewMode != 0 || isMatched();
    }

    public void load()
    {
        loadImages();
    }

    public void open()
    {
        resetGrid();
    }

    public void close()
    {
        releaseImages();
    }

    public void refreshSlot(int tab)
    {
        loadTab(tab);
    }

    public void selectItem(int index)
    {
        selectRune(index);
    }

    public void selectSkill(int index)
    {
        selectKindEntry(index);
    }

    /** Flips the order of the shown tab list. */
    public void sortItems()
    {
        RosterSorter list = slots[tabOffset + currentTab];
        // Toggles sortOrders[sortMode] between 0 and 1; loadTab then re-sorts the list with it
        // through sortRoster.
        list.sortOrders[list.sortMode] = (list.sortOrders[list.sortMode] + 1) % 2;
        loadTab(currentTab);
    }

    public void toggleFilter()
    {
        // Rebuilds the current tab unfiltered, as the edit mode lists it.
        loadKindSlots(currentTab);
    }

    /** A rune or effect card, as the world map draws a dropped one. */
    public void drawItem(UnitData u, float x, float y, float scale, int id)
    {
        drawRune(u, x, y, scale, id);
    }

    // The battles sum a hero's rune grid into its spawn bonuses with computeEffects.
    public int fillBonus(float dest[], int grid[][], ArrayList<UnitData> units)
    {
        // Like any computeEffects call, this overwrites the shared seenIds buffer.
        return computeEffects(dest, grid, units);
    }

    public int rollBonus(float dest[], int grid[][], ArrayList<UnitData> units)
    {
        return computeEffects(dest, grid, units);
    }

    public int computeSkillBonus(float dest[], int grid[][], ArrayList<UnitData> units)
    {
        return computeEffects(dest, grid, units);
    }

    /** Selects a rune entry; -1 clears the selection. */
    public void select(int index)
    {
        selectedIndex = index;
    }

    /** Whether the last fusion raised the rune above the selected grade (HeroRuneResponseHandler). */
    public static boolean successFlag;
}
