/*
 * Drives a four-page battle menu screen: three tab pages (a ranking table with a countdown, a 3×3
 * team grid, a static info page) and a fourth page for editing the nine party slots from a
 * scrollable, sortable card list. The host dialog supplies the sprite, text and button helpers and
 * the save data. Each frame `update` advances the list scroll and spinner, then `draw` paints the
 * tabs, the active page, the record digits and an optional dark overlay. Touches register button
 * hit areas whose numeric ids come back through `onButton`. Images must be loaded (`load` or
 * `queueImages`) before `draw` and are dropped by `close`.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;

/**
 * Holds ranking data written from outside (names, scores, rank, clockTicks, endTime) plus UI state
 * (tab, selected slot, pressed item, spinner angle, overlay flag).
 */
public class BattleMenu
{
    // Menu class. Handles:
    // 1. Array of character rankings
    // 2. Time left for battle
    // 3. ID list of characters [9]
    // 4. List of configurable parties/decks.

    ImageSheet sprites;

    SpriteRenderer renderer;
    TextRenderer textRenderer;

    /**
     * Sorted, scrollable grid of save-data items; its scores array carries the scroll state that
     * update, drawItemList, scrollToItem and handleDrag share.
     */
    RosterSorter itemList;
    MessageDialog host;

    /**
     * Ten rows each, matching the fixed ten-row loop in drawRanking.
     */
    public String[] names;
    public int[] scores;
    /**
     * Negative means unranked, and drawRecord then shows a fixed string instead of a number.
     */
    public int rank;
    /**
     * Split into six digits the same way formatTime splits its argument, then drawn as digit
     * sprites.
     */
    public int clockTicks;
    /**
     * Milliseconds, compared against GameView.nowMillis for the countdown and the closing-hour
     * check.
     */
    public long endTime;
    /**
     * Index 0..8 into partySlots, or -1 when no slot is chosen; card taps only assign while this
     * is non-negative.
     */
    int selectedSlot;
    /**
     * Item index under the finger at touch-down, 17000 plus the cell index for an empty cell, or
     * -1 once the touch has turned into a scroll.
     */
    int pressedItem;
    /**
     * Spinner angle in degrees, stepped in update.
     */
    float rotation;

    int tab;
    boolean overlayVisible;

    /**
     * By the code, tab 0 shows the ranking, 1 the team grid, 2 a static page and 3 the slot editor
     * with the item list.
     */
    static final int TAB_TEAM_A = 0;
    static final int TAB_TEAM_B = 1;
    static final int TAB_TEAM_C = 2;
    static final int TAB_RESULTS = 3;

    public BattleMenu(MessageDialog host)
    {
        this.host = host;
        this.renderer = host.spriteRenderer;
        this.textRenderer = host.textRenderer;
        this.names = new String[10];
        this.scores = new int[10];
        this.itemList = new RosterSorter();
        // Fixes the list's scrolling geometry once; bounds, rangeStart and rangeEnd read later are
        // taken from the list after this call.
        RosterSorter.setRange(itemList, 4, 517, 128.0f, 125.0f);
    }

    public void loadImages()
    {
        sprites = new ImageSheet();
        // Loads the sheet at once; queueImages is the variant that hands the same file to
        // GameView's queue instead.
        ResourceLoader.load(sprites, "infinite_menu.ida");
    }

    public void queueImages()
    {
        sprites = new ImageSheet();
        GameView.queueImageTextEvent(sprites, "infinite_menu.ida");
    }

    public void releaseImages()
    {
        // After this, sprites is null, so draw must not run until images are loaded again.
        ResourceLoader.release(sprites);
        sprites = null;
    }

    public void enter()
    {
        // Every entry starts on the ranking page with the help overlay closed.
        tab = TAB_TEAM_A;
        PacketSender.sendNotify();
        overlayVisible = false;
        MessageDialog.game.handleTap(2000, 68, 0);
    }

    public void refreshItemList()
    {
        // sortLimit counts real items, while size is the number of grid cells drawn; cells from
        // sortLimit up to size render as empty slots.
        itemList.sortLimit = host.saveData.items.size();
        // the list's places, as every hero list sizes its grid (the answer to the expansion, 123)
        itemList.size = host.saveData.capacity;
        itemList.order = null;
        // A fresh identity permutation each time, so sort always starts from save-data order and
        // order[i] maps grid position i to an item index.
        itemList.order = new int[itemList.sortLimit];

        for (int i = 0; i < itemList.sortLimit; ++i)
        {
            itemList.order[i] = i;
            host.saveData.items.get(i).hasSkill = false;
        }

        // Sorting by the current sortMode and sortOrders rearranges order only, never the item
        // list itself.
        itemList.sort(host.saveData);
        itemList.layout();

        // A cursor left past the new item count, or any cursor on an empty list, is cleared to -1
        // so drawItemList never looks up a missing item.
        if (itemList.sortLimit <= itemList.cursor)
        {
            itemList.cursor = -1;
        }
        if (itemList.sortLimit <= 0)
        {
            itemList.cursor = -1;
        }

        // Rebuilding always drops the chosen slot, so the player picks a slot again after each
        // sort or tab change.
        selectedSlot = -1;
    }

    // True within the last hour before the end time.
    private boolean isClosingSoon()
    {
        return endTime <= GameView.nowMillis + 3600000L;
    }

    private void drawTabs()
    {
        // Frame 0 is the backdrop and is drawn on every tab, including the slot editor.
        renderer.draw(sprites, 0, 0, 54);

        if (tab != TAB_RESULTS)
        {
            for (int i = 0; i < 3; ++i)
            {
                // The tab buttons step diagonally; for example tab 2 sits at x = 123 - 34 = 89 and
                // y = 224 + 160 = 384.
                float x = 123 - i * 17;
                float y = 224 + i * 80;

                // The active tab is drawn as a plain sprite with no button id, so it cannot be
                // pressed again; onTouch skips it the same way.
                if (i == tab)
                {
                    renderer.draw(sprites, i * 2 + 3, x, y);
                }
                else
                {
                    host.buttons.drawButton(sprites, i * 2 + 2, x, y,
                            750 + i, 0);
                }
            }

            boolean closingSoon = isClosingSoon();
            if (closingSoon || GameView.saveData.entryTickets > 0)
            {
                // The battle button is dimmed under the same two conditions that make onButton
                // refuse it, and the tint is reset afterwards so later draws are unaffected.
                SpriteRenderer.setTint(0.5f, 0.5f, 0.5f, 0.5f);
            }

            host.buttons.drawButton(sprites, 1, 843, 521, 753, 0);

            if (closingSoon || GameView.saveData.entryTickets > 0)
            {
                SpriteRenderer.setTint(1, 1, 1, 1);
            }
        }
    }

    /**
     * Splits t as a count of seconds into two-digit hours, minutes and seconds, with hours
     * wrapping at 60; for example 3725 gives "01:02:05".
     */
    private String formatTime(int t)
    {
        String s = "";

        s += t % (60 * 60 * 60) / (60 * 60 * 10);
        s += t % (60 * 60 * 10) / (60 * 60);
        s += ":";

        s += t % (60 * 60) / (60 * 10);
        s += t % (60 * 10) / (60);
        s += ":";

        s += t % (60) / (10);
        s += t % (10);
        return s;
    }

    private void drawRanking()
    {
        renderer.draw(sprites, 16, 341, 102);

        for (int i = 0; i < 10; ++i)
        {
            // Row 0 gets larger fonts and its own position; rows 1..9 step down 40 and left 8 per
            // row, so row 3 lands at x = 487 and y = 295.
            if (i == 0)
            {
                textRenderer
                        .setFont(1, 24, 0, 0, 0, 0xFF);
            }
            else
            {
                textRenderer
                        .setFont(1, 20, 0, 0, 0, 0xFF);
            }

            if (i == 0)
            {
                textRenderer.drawText(names[i], 503 + 7, 215 - 48, -1, 0);
            }
            else
            {
                textRenderer.drawText(names[i], 503 - (i - 1) * 8, 215 + (i - 1)
                        * 40, -1, 0);
            }

            if (i == 0)
            {
                textRenderer
                        .setFont(1, 30, 77, 77, 77, 0xFF);
            }
            else
            {
                textRenderer
                        .setFont(1, 28, 77, 77, 77, 0xFF);
            }
            if (i == 0)
            {
                textRenderer.drawText(formatTime(scores[i]), 738, 167, -1, 0);
            }
            else
            {
                textRenderer.drawText(formatTime(scores[i]),
                        730 - (i - 1) * 8, 213 + (i - 1) * 40, -1, 0);
            }
        }

        renderer.draw(sprites, 17, 867, 324);
        textRenderer.setFont(1, 38, 255, 210, 0, 0xFF);
        textRenderer.setOutline(0, 0, 0, 0xFF);
        // Remaining time is endTime minus now in milliseconds; once endTime has passed, the
        // difference is negative.
        textRenderer.drawText(MathUtil.formatDuration(endTime
                - GameView.nowMillis), 897 + 124, 248 + 139, -1, 0x14);
    }

    private void drawTeams()
    {
        renderer.draw(sprites, 8, 280, 117);

        for (int i = 0; i < 9; ++i)
        {
            // Each row of the team grid shifts 40 left for a slanted layout; slot 4 (column 1, row
            // 1) lands at x = 398 + 120 - 40 = 478 and y = 267.
            float x = 398 + (i % 3) * 120 - (i / 3) * 40;
            float y = 117 + (i / 3) * 150;

            // A negative entry marks an empty slot; a non-negative entry is an index into
            // saveData.items.
            if (host.saveData.partySlots[i] >= 0)
            {
                host.inventoryScreen.drawCard(host.saveData.items
                        .get(host.saveData.partySlots[i]), x, y, 0.75f,
                        -100, false, -1);
            }

            renderer.draw(sprites, 9, x + 60, y + 86);

            if (host.saveData.buffIds[i] >= 0)
            {
                renderer.drawScaled(GameView.buffIconImage,
                        GameView.saveData.buffIds[i], x + 63, y + 89, 0.5f);
            }
        }

        // Button 755 switches to the slot editor; onButton also rebuilds the item list at that
        // point.
        host.buttons.drawButton(sprites, 10, 822, 103, 755, 0);

        // The face of button 754 depends on whether slot 0 has a buff, but both faces send the
        // same id.
        if (GameView.saveData.buffIds[0] >= 0)
        {
            host.buttons.drawButton(sprites, 12, 912, 289, 754, 0);
        }
        else
        {
            host.buttons.drawButton(sprites, 11, 912, 289, 754, 0);
        }

        renderer.draw(sprites, 13, 872, 442);
    }

    private void drawRecord()
    {
        // Four large digits use frame 18 plus the digit and two smaller ones use frame 28 plus the
        // digit, drawn 8 lower; the split matches formatTime.
        renderer.drawScaled(sprites, clockTicks % (60 * 60 * 60)
                / (60 * 60 * 10) + 18, 944, 164, 1);
        renderer.drawScaled(sprites, clockTicks % (60 * 60 * 10) / (60 * 60) + 18,
                944 + 37, 164, 1);
        renderer.drawScaled(sprites, clockTicks % (60 * 60) / (60 * 10) + 18,
                944 + 87, 164, 1);
        renderer.drawScaled(sprites, clockTicks % (60 * 10) / (60) + 18,
                944 + 124, 164, 1);
        renderer.drawScaled(sprites, clockTicks % (60) / (10) + 28,
                944 + 173, 172, 1);
        renderer.drawScaled(sprites, clockTicks % (10) + 28,
                944 + 203, 172, 1);

        textRenderer.setFont(1, 38, 255, 255, 255, 0xFF);
        textRenderer.setOutline(0, 0, 0, 0xFF);
        if (rank < 0)
        {
            textRenderer
                    .drawText("\uc21c\uc704\uc5c6\uc74c", 929 + 103, 127 + 110, -1, 0);
        }
        else
        {
            textRenderer.drawText(
                    rank + "\uc704", 929 + 103, 127 + 110, -1, 0);
        }
    }

    private void drawTeamSlots()
    {
        renderer.draw(sprites, 14, 0, 54);

        for (int i = 0; i < 9; ++i)
        {
            // Unlike drawTeams, these rows are not slanted, because onTouch places the slot hit
            // areas on this same unslanted grid.
            float x = 127 + (i % 3) * 120;
            float y = 107 + (i / 3) * 150;

            if (host.saveData.partySlots[i] >= 0)
            {
                host.inventoryScreen.drawCard(host.saveData.items
                        .get(host.saveData.partySlots[i]), x, y, 0.75f,
                        -100, false, -1);
            }

            if (selectedSlot == i)
            {
                renderer.draw(sprites, 15, x - 4, y - 4);
            }

            // The unequip button (ids 756..764) exists only on filled slots, matching onTouch.
            if (host.saveData.partySlots[i] >= 0)
            {
                host.buttons.drawButton(MainScreen.menuTexture, 45, x + 83, y + 8,
                        756 + i, 0);
            }

            renderer.draw(sprites, 9, x + 60, y + 86);

            if (host.saveData.buffIds[i] >= 0)
            {
                renderer.drawScaled(GameView.buffIconImage,
                        GameView.saveData.buffIds[i], x + 63, y + 89, 0.5f);
            }
        }
    }

    private void drawItemList()
    {
        // Clears the cursor for an empty list here too, so the highlight code below never indexes
        // an empty item list.
        if (itemList.sortLimit <= 0)
        {
            itemList.cursor = -1;
        }

        // Frame 38 is stretched to 17 times its height to form the list's background strip.
        renderer.drawSized(sprites, 38, 649, 0, sprites.frames[38].width,
                sprites.frames[38].height * 17);

        for (int j = 0; j < 2; ++j)
        {
            float x = 878 - j * 124;

            // For the active sort button, sortOrders (0 or 1) picks between two faces, showing the
            // direction; an inactive button always shows frame 44 + j.
            if (itemList.sortMode == j)
            {
                host.buttons.drawButton(sprites, j * 2 + 40
                                + itemList.sortOrders[itemList.sortMode], x, 589,
                        774 + j, 0);
            }
            else
            {
                host.buttons.drawButton(sprites, j + 44, x, 589,
                        774 + j, 0);
            }
        }

        // Clipping keeps rows that scroll partly past the list area from drawing outside it.
        renderer.setClip(661 - 8, 70, host.screenWidth - (661 - 8),
                itemList.rangeEnd);

        float hiliteX = -999;
        float hiliteY = -999;

        for (int i = 0; i < itemList.size; ++i)
        {
            // Four columns with bounds giving cell spacing; scores[0] is the scroll offset
            // subtracted from every row.
            float x = 662 + (i % 4) * itemList.bounds[0];
            float y = 78 + (i / 4) * itemList.bounds[1]
                    - itemList.scores[0];

            // Don't render offscreen buttons.
            if (113 + y <= 78 || 30 + y >= itemList.rangeEnd + 78)
            {
                continue;
            }

            // Empty inventory slots.
            if (i >= itemList.sortLimit)
            {
                renderer.draw(sprites, 39, x, y);
            }
            else
            {
                // The cursor card is not drawn in the loop; its position is saved and it is drawn
                // afterwards, so it and its spinner sit above neighbouring cards.
                if (itemList.cursor == itemList.order[i])
                {
                    hiliteX = x;
                    hiliteY = y;
                }
                else
                {
                    // Cards whose type already has a party slot get flag 1 instead of -1, and
                    // their button id 41000 + index falls in the range onButton's default branch
                    // treats as a card tap.
                    if (host.inventoryScreen.countSameType(host.saveData.partySlots, itemList.order[i]) >= 1)
                    {
                        host.inventoryScreen.drawCard(
                                host.saveData.items.get(itemList.order[i]), x, y, 0.81f,
                                41000 + itemList.order[i], false, 1);
                    }
                    else
                    {
                        host.inventoryScreen.drawCard(
                                host.saveData.items.get(itemList.order[i]), x, y, 0.81f,
                                41000 + itemList.order[i], false, -1);
                    }
                }
            }
        }

        // -999 is the sentinel for "cursor not in a visible cell", in which case neither the
        // highlight nor the spinner is drawn.
        if (hiliteX != -999f && hiliteY != -999f)
        {
            if (host.inventoryScreen.countSameType(host.saveData.partySlots, itemList.cursor) >= 1)
            {
                host.inventoryScreen.drawCard(host.saveData.items
                        .get(itemList.cursor), hiliteX, hiliteY, 0.81f,
                        41000 + itemList.cursor, false, 1);
            }
            else
            {
                host.inventoryScreen.drawCard(host.saveData.items
                        .get(itemList.cursor), hiliteX, hiliteY, 0.81f,
                        41000 + itemList.cursor, false, -1);
            }

            // Draw a spinner over the selected item.
            GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
            renderer.drawRotated(GameView.commonImage, 4,
                    hiliteX + 64, hiliteY + 62,
                    GameView.commonImage.frames[4].width / 2,
                    GameView.commonImage.frames[4].height / 2, rotation, 0.95f);
            // Restores the premultiplied-alpha blend after the additive blend used for the
            // spinner; leaving it additive would brighten everything drawn after.
            GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Draws the scrollbar on the right edge.
        if (itemList.scores[1] > 0)
        {
            renderer.setColor(0f, 0f, 0f, 1f);
            // Scroll bar backing track
            renderer.fillRect(1183, 122, 2, 424);
            // The thumb travels 371 of the 424-pixel track and is 53 tall; at scores[0] equal to
            // scores[1] it sits at 493 and ends exactly at 546, the track's bottom.
            float y = 122 + 371
                    * itemList.scores[0] / itemList.scores[1];
            renderer.setColor(195 / 255f, 236 / 255f, 0f, 1f);
            renderer.fillRect(1183, y, 2, 53);
        }

        renderer.resetClip();
    }

    public void draw()
    {
        // Draw the tabs, etc. etc.
        drawTabs();

        // Tabs 0..2 are drawn on top of drawTabs' buttons, while tab 3 replaces them with its own
        // editor.
        switch (tab)
        {
            case TAB_TEAM_A:
                drawRanking();
                break;
            case TAB_TEAM_B:
                drawTeams();
                break;
            case TAB_TEAM_C:
                // Nothing else besides the completely static tab.
                renderer.draw(sprites, 49, 288, 157);
                renderer.draw(sprites, 17, 867, 324);
                textRenderer.setFont(
                        1, 38, 255, 210, 0, 0xFF);
                textRenderer.setOutline(0, 0, 0, 0xFF);
                textRenderer.drawText(MathUtil.formatDuration(endTime
                        - GameView.nowMillis), 897 + 124, 248 + 139, -1, 0x14);
                break;
            case TAB_RESULTS:
                drawTeamSlots();
                drawItemList();
                break;
        }

        if (tab != TAB_RESULTS)
        {
            drawRecord();
        }

        // Drawn last so the 70% black fill dims every page beneath the help image and its close
        // button.
        if (overlayVisible)
        {
            // Overlay:
            renderer.setColor(0f, 0f, 0f, 0.7f);
            renderer.fillRect(0f, 0f, host.screenWidth, host.screenHeight);
            renderer.draw(sprites, 47, 271, 189);
            host.buttons.drawButton(sprites, 48, 873, 203, 777, 0);
        }
    }

    public void update()
    {
        // Advances the scroll state once per frame from the values drag input and scrollToItem
        // leave in scores.
        LevelUtils.stepSpring(itemList.scores);
        // Five degrees per frame, so the spinner makes a full turn every 72 frames.
        rotation = (rotation + 5) % 360;
    }

    public void scrollToItem(int slot)
    {
        // Scroll the roster if an item is selected.
        if (slot >= 0)
        {
            // Searches the sorted order for the grid position of item slot, since rows follow
            // sorting, not item indices.
            for (int i = 0; i < itemList.sortLimit; ++i)
            {
                if (itemList.order[i] == slot)
                {
                    // Takes the row from i divided by rangeStart, then subtracts one row height so
                    // the target row ends up one row below the top.
                    float targetY = i / itemList.rangeStart
                            * itemList.bounds[1] - itemList.bounds[1];
                    // Targets at or below zero become -1, and targets past the largest offset are
                    // clamped to scores[1].
                    if (targetY <= 0)
                    {
                        targetY = -1;
                    }
                    if (targetY > itemList.scores[1])
                    {
                        targetY = itemList.scores[1];
                    }
                    // Writes only the target in scores[3]; the offset itself moves later through
                    // stepSpring, and handleDrag clears this target when the user drags.
                    itemList.scores[3] = targetY;
                    // Stops the search after the first match.
                    i = itemList.sortLimit;
                }
            }
        }
    }

    public void selectSortMode(int slot)
    {
        // Apply filters:
        if (itemList.sortMode != slot)
        {
            itemList.sortMode = slot;
        }
        else
        {
            itemList.sortOrders[itemList.sortMode] = (itemList.sortOrders[itemList.sortMode] + 1) % 2;
        }
        refreshItemList();
    }

    public boolean checkTeams()
    {
        boolean valid = true;

        // partySlots are grouped as three teams of three (0..2, 3..5, 6..8); a team passes if any
        // of its slots is non-negative.
        for (int i = 0; i < 3; ++i)
        {
            boolean hasCharacterInSlot = false;
            for (int j = 0; j < 3; ++j)
            {
                if (GameView.saveData.partySlots[i * 3 + j] >= 0)
                {
                    hasCharacterInSlot = true;
                }
            }
            // Only the first empty team gets a message before returning false.
            if (!hasCharacterInSlot)
            {
                switch (i)
                {
                    case 0:
                        MessageDialog.showMessage(
                                "A Team\uc774 \ube44\uc5b4\uc11c \uc2dc\uc791\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                        break;
                    case 1:
                        MessageDialog.showMessage(
                                "B Team\uc774 \ube44\uc5b4\uc11c \uc2dc\uc791\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                        break;
                    case 2:
                        MessageDialog.showMessage(
                                "C Team\uc774 \ube44\uc5b4\uc11c \uc2dc\uc791\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                        break;
                }
                return false;
            }
        }

        return valid;
    }

    public void onButton(int v)
    {
        switch (v)
        {
            // Tab select
            case 750:
            case 751:
            case 752:
                // Ids 750..752 map straight to tabs 0..2.
                tab = v - 750;
                break;

            // Battle button
            case 753:
                // Inside the final hour before endTime, two messages are shown and no request is
                // sent.
                if (isClosingSoon())
                {
                    MessageDialog
                            .showMessage("\uc815\uc0b0\uc2dc\uac04\uc785\ub2c8\ub2e4.", 1);
                    MessageDialog.showMessage(
                            "\ub7ad\ud0b9\uc885\ub8cc 1\uc2dc\uac04\uc804\uc5d0\ub294 \uacf5\uaca9\uc774 \ubd88\uac00\ud569\ub2c8\ub2e4.", 1);
                }
                else
                {
                    if (GameView.saveData.entryTickets > 0)
                    {
                        MessageDialog.showMessage(
                                "\uc785\uc7a5\uad8c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
                    }
                    else
                    {
                        // The request is sent only when checkTeams finds all three teams
                        // non-empty.
                        if (checkTeams())
                        {
                            NetworkFacade.requestPrev();
                        }
                    }
                }
                break;
            case 754:
                // Strictly more than 300 gems is required, so exactly 300 is refused.
                if (GameView.saveData.gems > 300)
                {
                    NetworkFacade.requestNext();
                }
                else
                {
                    MessageDialog.showMessage(
                            "\ubcf4\uc11d\uc774 \ubd80\uc871\ud569\ub2c8\ub2e4.", 1);
                }
                break;
            case 755:
                tab = TAB_RESULTS;
                // Entering the editor rebuilds the list so it reflects the current save data.
                refreshItemList();
                break;

            // Slot unequip buttons
            case 756:
            case 757:
            case 758:
            case 759:
            case 760:
            case 761:
            case 762:
            case 763:
            case 764:
                // Sends -1 as the uid for slot v - 756, so the slot is sent with no card.
                NetworkFacade.sendPair(v - 756, -1L);
                break;

            // Slot select buttons
            case 765:
            case 766:
            case 767:
            case 768:
            case 769:
            case 770:
            case 771:
            case 772:
            case 773:
                // Selecting a filled slot also scrolls the list toward the card already in it.
                selectedSlot = v - 765;
                if (host.saveData.partySlots[selectedSlot] >= 0)
                {
                    scrollToItem(host.saveData.partySlots[selectedSlot]);
                }
                break;

            // Filter modes
            case 774:
            case 775:
                selectSortMode(v - 774);
                break;

            case 776:
                overlayVisible = true;
                break;
            case 777:
                overlayVisible = false;
                break;

            default:
                // Card taps arrive as 41000 plus the item index, the ids drawItemList gives its
                // cards; ids in 17000..17999 from empty cells reach this branch but fall outside
                // the range, so they do nothing.
                if (v >= 40000 + 1000 && v < 40000 + 2000)
                {
                    int itemId = v - (40000 + 1000);
                    if (selectedSlot < 0)
                    {
                        return;
                    }
                    // Check if card is already in a different slot.
                    if (host.inventoryScreen.countSameType(host.saveData.partySlots, itemId) == 0)
                    {
                        // Assign card.
                        NetworkFacade.sendPair(
                                selectedSlot, GameView.saveData.items
                                        .get(itemId).uid);
                    }
                    else
                    {
                        MessageDialog.showMessage(
                                "\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc874\uc7ac\ud569\ub2c8\ub2e4.", 1);
                    }
                }
                break;
        }
    }

    private int findItemAt(float x, float y)
    {
        // While another button is held, list cells do not respond.
        if (host.buttons.selectedId != -1)
        {
            return -1;
        }
        for (int i = 0; i < itemList.size; ++i)
        {
            float itemX = 662 + (i % 4) * itemList.bounds[0];
            float itemY = 78 + (i / 4) * itemList.bounds[1]
                    - itemList.scores[0];

            // Skip offscreen buttons.
            if (113 + itemY <= 78 + 22 || 30 + itemY >= itemList.rangeEnd + 78)
            {
                continue;
            }

            // The hit box is 129 by 134 pixels from the cell's top-left corner.
            if (MathUtil.isInRect(itemX, itemY, 97 + 32, 126 + 8,
                    x, y))
            {
                // Empty cells return 17000 + cell index, which handleDrag uses to tell them apart
                // from item indices.
                if (i >= itemList.sortLimit)
                {
                    return 17000 + i;
                }
                else
                {
                    return itemList.order[i];
                }
            }
        }
        return -1;
    }

    private void handleDrag(TouchEvent anim)
    {

        if (host.buttons.selectedId == -1)
        {
            // State 0 is touch-down: the item under the finger is recorded only if the touch
            // starts in the list area at x 661 or more.
            if (anim.state == 0)
            {
                itemList.dirty = false;
                pressedItem = -1;
                if (host.buttons.selectedId == -1
                        && anim.posX >= 661)
                {
                    pressedItem = findItemAt(anim.posX, anim.posY);
                    // Dragging only scrolls when the list overflows.
                    if (itemList.scores[1] > 0)
                    {
                        itemList.dirty = true;
                    }
                }
            }
            else if (anim.finished)
            {
                // A tap counts only if the release lands on the same item that was pressed, so a
                // drag that ends over another card presses nothing.
                if (pressedItem >= 0
                        && pressedItem == findItemAt(anim.posX, anim.posY))
                {
                    if (pressedItem >= 17000)
                    {
                        // Empty cells are pressed with their 17000-range id, real items with 41000
                        // plus the item index.
                        host.buttons.press(pressedItem);
                    }
                    else
                    {
                        host.buttons.press(41000 + pressedItem);
                    }
                }
            }
            else if (itemList.dirty)
            {
                // Moving left out of the list area stops scrolling for the rest of the touch.
                if (anim.posX < 661)
                {
                    itemList.dirty = false;
                }

                // A vertical difference of 5 pixels or more turns the touch into a scroll and
                // cancels the pending tap.
                if (Math.abs(anim.velY - anim.posY) >= 5)
                {
                    pressedItem = -1;
                }

                if (pressedItem == -1)
                {
                    // Adds the difference divided by 1.5 to scores[2] and clears the target that
                    // scrollToItem sets, so dragging takes over from an automatic scroll.
                    itemList.scores[2] += (anim.velY - anim.posY) / 1.5f;
                    itemList.scores[3] = 0;
                }
            }
        }
    }

    public void onTouch(TouchEvent anim)
    {
        // Handle touches.
        if (anim.state == 0)
        {
            // Only the close button while the help overlay is shown.
            if (overlayVisible)
            {
                host.buttons.touchButton(sprites, 48, 873, 203, 777, anim);
                return;
            }
            if (tab != TAB_RESULTS)
            {
                for (int i = 0; i < 3; ++i)
                {
                    float x = 123 - i * 17;
                    float y = 224 + i * 80;

                    // Hit areas are registered only for the inactive tabs, matching drawTabs.
                    if (i != tab)
                    {
                        host.buttons.touchButton(sprites, i * 2 + 2, x, y,
                                750 + i, anim);
                    }
                }
                host.buttons.touchButton(sprites, 1, 843, 521, 753, anim);
                // Help button
                host.buttons.touchButton(sprites, 46, 1026, 637, 776, anim);
            }

            switch (tab)
            {
                case TAB_TEAM_B:
                    host.buttons.touchButton(sprites, 10, 822, 103, 755, anim);
                    // Always registered with frame 12, whichever face drawTabs showed for this
                    // button.
                    host.buttons.touchButton(sprites, 12, 912, 289, 754, anim);
                    break;

                case TAB_RESULTS:
                    for (int my = 0; my < 9; ++my)
                    {
                        float x = 127 + (my % 3) * 120;
                        float y = 107 + (my / 3) * 150;

                        if (host.saveData.partySlots[my] >= 0)
                        {
                            host.buttons.touchButton(MainScreen.menuTexture, 45,
                                    x + 83, y + 8,
                                    756 + my, anim);
                        }

                        // Frame 39, the empty-cell sprite, serves only as the size of the
                        // slot-select hit area with ids 765..773.
                        host.buttons.touchButton(sprites, 39, x, y,
                                765 + my, anim);
                    }

                    for (int i = 0; i < 2; ++i)
                    {
                        host.buttons.touchButton(sprites, 44 + i, 878 - i * 124, 589,
                                774 + i, anim);
                    }
                    break;
            }
        }

        // Drag and tap handling for the list runs on every touch state in the editor, not just
        // touch-down, so moves and releases reach handleDrag.
        if (tab == TAB_RESULTS)
        {
            handleDrag(anim);
        }
    }

    // Scene 24 under the names the menu frame opens, closes and presses its scenes by
    // (MainScreen); its back button 266 returns tab 3 to tab 1, and 776 is the help button.
    public void load()
    {
        // Loads immediately through ResourceLoader rather than queueing.
        loadImages();
    }

    public void open()
    {
        enter();
    }

    public void close()
    {
        // After close, draw cannot run until the images are loaded again, because drawing reads
        // frames from sprites.
        releaseImages();
    }

    public void handleButton(int id)
    {
        // Every id goes through onButton's dispatch unchanged.
        onButton(id);
    }
}
