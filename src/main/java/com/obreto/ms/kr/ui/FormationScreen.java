/*
 * Runs a two-mode party screen. The main panel shows the currencies, the four party cards and the
 * action buttons, and formation mode pairs four formation slots with a scrollable, filtered grid
 * of roster cards. The host MessageDialog supplies the renderers, the party and the touch router.
 * load (through loadAnimatedResources) must run before draw or release, open resets to the main
 * panel, and close frees the sheets. update advances scrolling and animation, draw renders the
 * current mode, and onTouch checks buttons on touch-down and, in formation mode, passes every
 * touch to the grid's drag and tap logic. Presses return through handleButton into onButtonClick,
 * which switches modes, sends slot changes through NetworkFacade and moves the roster cursor.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.BossScene;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;

public class FormationScreen {

    /**
     * Static, so any code can request a sprite reload without holding an instance. The next update
     * calls refreshGenerals, which clears the flag, and reset also clears it.
     */
    public static boolean refreshPending = false;

    /**
     * Values of state. draw, update and onTouch switch on them, and any other value draws nothing
     * and ignores touches.
     */
    public static final int MODE_MAIN = 0;
    public static final int MODE_FORMATION = 1;

    /**
     * Source of the sprite and text renderers, the party (units, slots, capacity), the touch
     * router and the inventory screen used for duplicate checks.
     */
    MessageDialog parent;
    public int state;

    SpriteRenderer renderer;
    TextRenderer textDrawer;
    ImageSheet overlayImage;
    ImageSheet heroImage;
    /**
     * One entry per party slot. An entry stays null when the roster is empty or that slot holds no
     * unit, and the array itself is null after release.
     */
    SpriteList[] generalSprites;

    /**
     * Holds the filtered roster as order, a list of unit indices whose first sortLimit entries are
     * valid. It also holds the cursor (a unit index, or -1), the grid cell pitch in bounds and the
     * scroll values in scores.
     */
    RosterSorter slotModel;

    /**
     * Per-slot animation range read from the hero table. update cycles frameIndex through
     * frameStart up to frameEnd - 1.
     */
    int[] frameStart;
    int[] frameEnd;
    int[] frameIndex;

    /**
     * Rotation in degrees of the glow drawn over the selected card, advanced 5 degrees per update
     * in formation mode.
     */
    float angle;
    /**
     * Button id of the last tapped formation slot, or -1. Tapping the same filled slot twice in a
     * row clears it.
     */
    int lastSelectedSlot;

    /**
     * Grid hit result recorded at touch-down. A tap fires only if the release lands on the same
     * cell.
     */
    int pressedIndex;

    public FormationScreen(MessageDialog parent) {
        this.parent = parent;
        renderer = this.parent.spriteRenderer;
        textDrawer = this.parent.textRenderer;
        slotModel = new RosterSorter();
        // The sorter's range fields are set here once. scrollToSlot, hitTest and drawUnitList
        // later read rangeStart, rangeEnd and bounds.
        RosterSorter.setRange(slotModel, 4, 517, 128.0F, 125F);
        // Four entries each, matching the four formation slots every loop in this class walks.
        frameStart = new int[4];
        frameEnd = new int[4];
        frameIndex = new int[4];
    }

    /**
     * Loads through GameView.loadAsset but leaves the frame ranges untouched, unlike
     * loadAnimatedResources, which load() uses. The hero sheet is reused if already present, while
     * the overlay is always replaced.
     */
    public void loadResources() {
        overlayImage = new ImageSheet();
        GameView.loadAsset(overlayImage, "menu_over.ida");
        if(heroImage == null) {
            heroImage = new ImageSheet();
            GameView.loadAsset(heroImage, "hero_img.ida");
        }
        generalSprites = new SpriteList[4];
        for(int i=0; i<4; i++) {
            // A slot index below 0 means an empty party slot, and an empty roster skips every
            // slot.
            if(parent.party.units.size() > 0 && parent.party.slots[i] >= 0) {
                generalSprites[i] = new SpriteList();
                UnitSlot unit = parent.party.units.get(parent.party.slots[i]);
                int index = DamageCalc.toIndex(unit.unitType, true);
                int level = DamageCalc.normalizeLevel(false, unit.unitType, unit.starLevel, true);
                // The normalized level picks the sprite variant. For example, index 7 at level 4
                // loads "general007_1.fda", and at level 2 it loads "general007_0.fda".
                if(level >= 3) {
                    GameView.loadAsset(generalSprites[i], String.format("general%03d_1.fda", new Object[] { Integer.valueOf(index) }));
                } else {
                    GameView.loadAsset(generalSprites[i], String.format("general%03d_0.fda", new Object[] { Integer.valueOf(index) }));
                }
            }
        }
    }

    public void loadAnimatedResources() {
        overlayImage = new ImageSheet();
        ResourceLoader.load(overlayImage, "menu_over.ida");
        if(heroImage == null) {
            heroImage = new ImageSheet();
            ResourceLoader.load(heroImage, "hero_img.ida");
        }
        generalSprites = new SpriteList[4];
        for(int i=0; i<4; i++) {
            if(parent.party.units.size() > 0 && parent.party.slots[i] >= 0) {
                generalSprites[i] = new SpriteList();
                UnitSlot unit = parent.party.units.get(parent.party.slots[i]);
                int index = DamageCalc.toIndex(unit.unitType, true);
                int level = DamageCalc.normalizeLevel(false, unit.unitType, unit.starLevel, true);
                // The hero table here is indexed by the converted index and the normalized level.
                // The row gives the animation range that update loops over.
                StageRecord chapterLevelInfo = GameView.heroTable[index][level];
                frameIndex[i] = frameStart[i] = chapterLevelInfo.animStart;
                frameEnd[i] = chapterLevelInfo.animEnd;
                if(level >= 3) {
                    ResourceLoader.load(generalSprites[i], String.format("general%03d_1.fda", new Object[] { Integer.valueOf(index) }));
                } else {
                    ResourceLoader.load(generalSprites[i], String.format("general%03d_0.fda", new Object[] { Integer.valueOf(index) }));
                }
            }
        }
    }

    /**
     * Needs generalSprites to exist, so a load must have run first. Every one of the four entries
     * is passed to release, including empty ones.
     */
    public void release() {
        ResourceLoader.release(overlayImage);
        overlayImage = null;
        ResourceLoader.release(heroImage);
        heroImage = null;
        for(int i=0; i<4; i++) {
            ResourceLoader.release(generalSprites[i]);
            if(generalSprites[i] != null) {
                generalSprites[i] = null;
            }
        }
        if(generalSprites != null) {
            generalSprites = null;
        }
    }

    /**
     * Reloads only the general sprites, keeping the overlay and hero sheets, after the party's
     * slots change. Then it clears refreshPending so the reload happens once per request.
     */
    private void refreshGenerals() {
        for(int i=0; i<4; i++) {
            ResourceLoader.release(generalSprites[i]);
            if(generalSprites[i] != null) {
                generalSprites[i] = null;
            }
        }
        if(generalSprites != null) {
            generalSprites = null;
        }
        // Rebuilt the same way as in loadAnimatedResources, so the frame ranges restart from each
        // slot's animStart.
        generalSprites = new SpriteList[4];
        for(int i=0; i<4; i++) {
            if(parent.party.units.size() > 0 && parent.party.slots[i] >= 0) {
                generalSprites[i] = new SpriteList();
                UnitSlot unit = parent.party.units.get(parent.party.slots[i]);
                int index = DamageCalc.toIndex(unit.unitType, true);
                int level = DamageCalc.normalizeLevel(false, unit.unitType, unit.starLevel, true);
                StageRecord chapterLevelInfo = GameView.heroTable[index][level];
                frameIndex[i] = frameStart[i] = chapterLevelInfo.animStart;
                frameEnd[i] = chapterLevelInfo.animEnd;
                if(level >= 3) {
                    ResourceLoader.load(generalSprites[i], String.format("general%03d_1.fda", new Object[] { Integer.valueOf(index) }));
                } else {
                    ResourceLoader.load(generalSprites[i], String.format("general%03d_0.fda", new Object[] { Integer.valueOf(index) }));
                }
            }
        }
        refreshPending = false;
    }

    /**
     * Puts the screen back on the main panel with no remembered slot tap and no pending refresh.
     * It then sends an acknowledgement packet and posts event 1900/66/0 to the game.
     */
    public void reset() {
        state = MODE_MAIN;
        angle = 0.0F;
        lastSelectedSlot = -1;
        refreshPending = false;
        PacketSender.sendAck();
        MessageDialog.game.postEvent(1900, 66, 0);
    }

    /**
     * Builds the grid's order in two passes: the first counts the units that qualify and the
     * second fills an array of exactly that size. A unit qualifies when it is not reserved and
     * either BossScene.sharedIndex is 3, which accepts every category, or its hero category equals
     * sharedIndex. For example, with sharedIndex 1 and unreserved units of categories 1, 2 and 1,
     * order becomes [0, 2].
     */
    public void rebuildList() {
        slotModel.sortLimit = parent.party.units.size();
        int count = 0;
        for(int j=0;j<slotModel.sortLimit; j++) {
            UnitSlot unit = parent.party.units.get(j);
            // unitType packs two table coordinates: 2009 gives 2 from the division and 9 from the
            // remainder.
            int index = unit.unitType / 1000;
            int level = unit.unitType % 1000;
            StageRecord chapterLevelInfo = GameView.heroTable[level][index];
            if(!unit.reserved) {
                if(BossScene.sharedIndex != 3) {
                    if(chapterLevelInfo.category == BossScene.sharedIndex) {
                        count++;
                    }
                } else {
                    count++;
                }
            }
        }

        // sortLimit is reused as the fill position and ends equal to count. Both passes must apply
        // the same filter, or order would overflow or keep unfilled entries.
        slotModel.sortLimit = 0;
        // The grid has capacity cells. Cells past sortLimit are drawn as placeholders.
        slotModel.size = parent.party.capacity;
        slotModel.order = null;
        slotModel.order = new int[count];
        for(int j=0; j<parent.party.units.size(); j++) {
            UnitSlot unit = parent.party.units.get(j);
            int index = unit.unitType / 1000;
            int level = unit.unitType % 1000;
            StageRecord chapterLevelInfo = GameView.heroTable[level][index];
            if(!unit.reserved) {
                if(BossScene.sharedIndex != 3) {
                    if(chapterLevelInfo.category == BossScene.sharedIndex) {
                        slotModel.order[slotModel.sortLimit] = j;
                        slotModel.sortLimit++;
                    }
                } else {
                    slotModel.order[slotModel.sortLimit] = j;
                    slotModel.sortLimit++;
                }
                // Cleared for every unreserved unit, including those the category filter left out.
                parent.party.units.get(j).hasSkill = false;
            }
        }
        slotModel.sortRoster(parent.party);
        slotModel.computeScrollBounds();
        // The cursor survives only if its unit is still listed. Otherwise it falls back to the
        // first listed unit, or -1 when the list is empty.
        boolean listed = false;
        for(int j=0; j<slotModel.sortLimit; j++) {
            if(slotModel.order[j] == slotModel.cursor) {
                listed = true;
            }
        }
        if(!listed) {
            slotModel.cursor = -1;
        }
        if(slotModel.sortLimit <= 0) {
            slotModel.cursor = -1;
        } else if(slotModel.cursor < 0) {
            slotModel.cursor = slotModel.order[0];
        }
    }

    /**
     * Finds the unit's position in order and sets the scroll target scores[3] to one row above
     * that position's row. A target at or below 0 becomes -1, and the target is capped at the
     * maximum offset scores[1]. For example, if rangeStart were 4 and bounds[1] 125, position 9
     * falls in row 2 and gives 250 - 125 = 125. An unlisted unit or a negative index leaves the
     * target unchanged.
     */
    public void scrollToSlot(int unitIndex) {
        if(unitIndex >= 0) {
            int i = 0;
            for(;i<slotModel.sortLimit;i++) {
                if(slotModel.order[i] == unitIndex) {
                    float target = ((float)(i / slotModel.rangeStart)) * slotModel.bounds[1] - slotModel.bounds[1];
                    if(target <= 0.0F) {
                        target = -1F;
                    }

                    if(target > slotModel.scores[1]) {
                        target = slotModel.scores[1];
                    }

                    slotModel.scores[3] = target;
                    // Setting i to the limit ends the loop after the first match.
                    i = slotModel.sortLimit;
                }
            }
        }
    }

    private void drawBackground() {
        renderer.drawImage(overlayImage, 0, 0.0F, 60.0F);
    }

    /**
     * The three currency counters use fixed colors. The button with id 740 opens formation mode
     * through onButtonClick.
     */
    private void drawMainPanel() {
        renderer.drawImage(overlayImage, 1, 125.0F, 102.0F);
        textDrawer.setFont(1, 24, 254, 41, 41, 255);
        textDrawer.drawString("" + MathUtil.formatNumber(GameView.saveData.currencies[0]), 739.0F, 131.0F, -1, 20);
        textDrawer.setFont(1, 24, 229, 255, 20, 255);
        textDrawer.drawString("" + MathUtil.formatNumber(GameView.saveData.currencies[1]), 899.0F, 131.0F, -1, 20);
        textDrawer.setFont(1, 24, 36, 170, 255, 255);
        textDrawer.drawString("" + MathUtil.formatNumber(GameView.saveData.currencies[2]), 1059.0F, 131.0F, -1, 20);
        parent.touchRouter.drawButton(overlayImage, 2, 133.0F, 384.0F, 740, 0);
        // The tint is set just before button 741 and restored to white right after, so only that
        // button looks dimmed while lockCount is positive.
        if(GameView.saveData.lockCount > 0) {
            SpriteRenderer.setColor(0.5F, 0.5F, 0.5F, 0.5F);
        }
        parent.touchRouter.drawButton(overlayImage, 4, 805.0F, 478.0F, 741, 0);
        if(GameView.saveData.lockCount > 0) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        for(int i=0; i<4; i++) {
            // Party cards sit 140 apart, starting at x 169: 169, 309, 449 and 589. Passing -1 as
            // the button id draws them without labels.
            float x = (float)(i * 140 + 169);
            if(parent.party.slots[i] >= 0) {
                drawUnitCard(parent.party.units.get(parent.party.slots[i]), x, 442.0F, 0.8F, -1, -1);
            }
            // A fourth formation entry of -2 draws the 742 button, which opens scene 260, over the
            // last card position.
            if(i == 3 && GameView.saveData.formation[i] == -2) {
                parent.touchRouter.drawButton(overlayImage, 5, 585.0F, 442.0F, 742, 0);
            }
        }
    }

    private void drawFormationPanel() {
        renderer.drawImage(overlayImage, 6, 65.0F, 186.0F);
        for(int i=0; i<4; i++) {
            // Slots sit 120 apart from x 84, and odd slots drop 20 pixels (y 422 or 442) so the
            // row zigzags.
            float x = (float)(i * 120 + 84);
            float y = (float)(422 + (i % 2) * 20);
            // The animated general stands 60 to the right of its slot at a fixed y. It is drawn
            // only when both the saved formation entry and a loaded sprite exist.
            if(GameView.saveData.formation[i] >= 0 && generalSprites[i] != null) {
                renderer.drawSprite(generalSprites[i], x + 60.0F, 446.0F, frameIndex[i], 0.5F);
            }
            // The order of checks matters: a -2 entry in slot 3 shows the 742 button rather than
            // the empty-slot frame that every other negative entry gets. Slot buttons use ids 743
            // to 746.
            if(i == 3 && GameView.saveData.formation[i] == -2) {
                parent.touchRouter.drawButton(overlayImage, 5, x, y, 742, 0);
            } else if(GameView.saveData.formation[i] < 0) {
                parent.touchRouter.drawButtonScaled(overlayImage, 7, x, y, i + 743, 0, 0.8F);
            } else {
                drawUnitCard(parent.party.units.get(parent.party.slots[i]), x, y, 0.8F, i + 743, -1);
            }
        }
    }

    /**
     * Draws frame 3 of the hero sheet at the given scale. drawUnitList uses it for grid cells past
     * the filtered roster.
     */
    public void drawHeroImage(float x, float y, float scale) {
        float w = heroImage.frames[3].width * scale;
        float h = heroImage.frames[3].height * scale;
        x += (heroImage.frames[3].width * scale - w) / 2.0F;
        y += (heroImage.frames[3].height * scale - h) / 2.0F;
        renderer.drawImageSized(heroImage, 3, x, y, w, h);
    }

    /**
     * The icon comes from sheet level / 7, frame (level % 7) * 5 + index. For example, unitType
     * 2009 gives level 9 and index 2, so sheet 1 and frame 2*5+2 = 12. Pass -1 as buttonId for a
     * bare icon, a value of 0 or more to add the training label for reserved units, and disable 1
     * to reset the tint to white.
     */
    public void drawUnitCard(UnitSlot unit, float x, float y, float scale, int buttonId, int disable) {
        int level = unit.unitType % 1000;
        int index = unit.unitType / 1000;
        StageRecord chapterLevelInfo = GameView.heroTable[level][index];
        int block = level / 7;
        int item = (level % 7) * 5 + index;
        float modifiedScale;
        // The card whose button is being held pulses. The offsets keep the pulsing image centered
        // on the box the unscaled card would fill.
        if(buttonId == parent.touchRouter.selectedId) {
            modifiedScale = Easing.pulse(parent.touchRouter.pressTicks, 0.02F) * scale;
        } else {
            modifiedScale = scale;
        }
        float w = GameView.iconImages[block].frames[item].width * modifiedScale;
        float h = GameView.iconImages[block].frames[item].height * modifiedScale;
        x += (GameView.iconImages[block].frames[item].width * scale - w) / 2.0F;
        y += (GameView.iconImages[block].frames[item].height * scale - h) / 2.0F;
        renderer.drawImageSized(GameView.iconImages[block], item, x, y, w, h);
        if(buttonId != -1) {
            // The level text turns a different color when starLevel equals the hero's maxLevel
            // plus the unit's baseValue.
            boolean isPromoReady = chapterLevelInfo.maxLevel + unit.baseValue == unit.starLevel;
            if(isPromoReady) {
                textDrawer.setFont(1, 20, 143, 44, 255, 255);
            } else {
                textDrawer.setFont(1, 20, 255, 255, 255, 255);
            }
            textDrawer.setOutline(0, 0, 0, 255);
            String label = "Lv." + unit.starLevel;
            if(unit.getPoints() > 0) {
                label = label + " $02" + "Pt. " + unit.getPoints();
            }
            // The text scale is modifiedScale / scale, so labels pulse with the card and keep size
            // 1 otherwise.
            textDrawer.drawStringScaled(label, x + (w / 2.0F), y + (120.0F * modifiedScale), 20, 0, modifiedScale / scale, modifiedScale / scale);
            if(unit.countLimit > 0) {
                // The count badge uses common-sheet frame 36 + countLimit and is drawn only for a
                // positive countLimit.
                renderer.drawImageScaled(GameView.commonImage, unit.countLimit + 36, x + (14.0F * modifiedScale), y + (78.0F * modifiedScale), modifiedScale / scale);
            }
            if(disable == 1 || unit.reserved) {
                SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            if(buttonId >= 0) {
                if(unit.reserved) {
                    textDrawer.setFont(1, 16, 255, 255, 255, 255);
                    textDrawer.drawStringScaled("단련 중", (w / 2.0F) + x, y + (100.0F * modifiedScale), 20, 0, modifiedScale / scale, modifiedScale / scale);
                }
            }
        }
    }

    // Returns the roster index under the point; cells past the roster report 17000 + cell
    private int hitTest(float x, float y) {
        // Works only while no button is held. Each cell spans 129 by 134 from its corner, and
        // cells scrolled almost fully outside the list area are skipped so hidden cards cannot be
        // tapped.
        if(parent.touchRouter.selectedId == -1) {
            for(int i=0; i<slotModel.size; i++) {
                float x1 = 662.0F + (i % 4) * slotModel.bounds[0];
                float y1 = 78.0F + ((float)(i / 4)) * slotModel.bounds[1] - slotModel.scores[0];
                if(!(113.0F + y1 <= 100.0F) && !(30.0F + y1 >= (float)(slotModel.rangeEnd + 78)) &&
                        MathUtil.contains(x1, y1, 129.0F, 134.0F, x, y)) {
                    // Placeholder cells return 17000 plus the cell, which keeps them apart from
                    // roster indices in the caller's press routing.
                    return i >= slotModel.sortLimit ? i + 17000 : slotModel.order[i];
                }
            }
            return -1;
        }
        return -1;
    }

    private void drawUnitList() {
        if(slotModel.sortLimit <= 0) {
            slotModel.cursor = -1;
        }
        // Frame 2 stretched to 17 times its height forms the list backdrop.
        renderer.drawImageSized(heroImage, 2, 649.0F, 0.0F, heroImage.frames[2].width, heroImage.frames[2].height * 17);
        // The two sort buttons, ids 60 and 61, sit at x 878 and 754. The active one picks its
        // frame from its mode and the current sortOrders entry, while the inactive one uses frame
        // 11 or 12.
        for(int i=0; i<2; i++) {
            float x = (float)(878 - i * 124);
            if(slotModel.sortMode == i) {
                parent.touchRouter.drawButton(heroImage, i * 2 + 7 + slotModel.sortOrders[slotModel.sortMode], x, 589.0F, i + 60, 0);
            } else {
                parent.touchRouter.drawButton(heroImage, i + 11, x, 589.0F, i + 60, 0);
            }
        }
        // Cards are clipped to the list area, which starts at x 653 and y 70 and spans rangeEnd in
        // height, until clearClip at the end.
        renderer.setClip(653, 70, parent.screenWidth - 653, slotModel.rangeEnd);
        // -999 marks that the selected card is not in a visible cell, so neither it nor its glow
        // is drawn.
        float selX = -999.0F;
        float selY = -999.0F;
        for(int i=0; i<slotModel.size; i++) {
            float x = 662.0F + (i % 4) * slotModel.bounds[0];
            float y = 78.0F + ((float)(i / 4)) * slotModel.bounds[1] - slotModel.scores[0];
            if(!(113.0F + y <= 78.0F) && !(30.0F + y >= (float)(slotModel.rangeEnd + 78))) {
                if(i >= slotModel.sortLimit) {
                    drawHeroImage(x, y, 1.0F);
                } else if(slotModel.cursor == slotModel.order[i]) {
                    // the selected card is drawn last, on top of the others
                    selX = x;
                    selY = y;
                } else if(parent.inventoryScreen.countSameType(parent.party.slots, slotModel.order[i]) == 1) {
                    drawUnitCard(parent.party.units.get(slotModel.order[i]), x, y, 0.81F, slotModel.order[i] + 8000, 1);
                } else {
                    drawUnitCard(parent.party.units.get(slotModel.order[i]), x, y, 0.81F, slotModel.order[i] + 8000, -1);
                }
            }
        }
        if(selX != -999.0F && selY != -999.0F) {
            if(parent.inventoryScreen.countSameType(parent.party.slots, slotModel.cursor) == 1) {
                drawUnitCard(parent.party.units.get(slotModel.cursor), selX, selY, 0.81F, slotModel.cursor + 8000, 1);
            } else {
                drawUnitCard(parent.party.units.get(slotModel.cursor), selX, selY, 0.81F, slotModel.cursor + 8000, -1);
            }
            // GL_ONE, GL_ONE gives additive blending for the rotating glow. Blending is then
            // restored to GL_ONE, GL_ONE_MINUS_SRC_ALPHA for everything drawn after.
            GLES11.glBlendFunc(1, 1);
            renderer.drawImageRotated(GameView.commonImage, 4, selX + 64.0F, selY + 62.0F, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, angle, 0.95F);
            GLES11.glBlendFunc(1, 771);
        }
        // The bar appears only when the list can scroll. The thumb is 53 tall on a 424 track, so
        // it moves over 371 pixels. For example, an offset of half the maximum puts its top at 122
        // + 185.5 = 307.5.
        if(slotModel.scores[1] > 0.0F) {
            renderer.setFillColor(0.0F, 0.0F, 0.0F, 1.0F);
            renderer.fillRect(1183.0F, 122.0F, 2.0F, 424.0F);
            float barY = 122.0F + 371.0F * slotModel.scores[0] / slotModel.scores[1];
            renderer.setFillColor(0.7647059F, 0.9254902F, 0.0F, 1.0F);
            renderer.fillRect(1183.0F, barY, 2.0F, 53.0F);
        }
        renderer.clearClip();
    }

    public void draw() {
        drawBackground();
        switch(state) {
            case MODE_MAIN: {
                drawMainPanel();
                break;
            }
            case MODE_FORMATION: {
                drawFormationPanel();
                drawUnitList();
                break;
            }
            default: {
                break;
            }
        }
    }

    public void update() {
        switch(state) {
            case MODE_FORMATION: {
                // stepSpring advances the scroll values once per update, which is what moves the
                // grid between drags.
                LevelUtils.stepSpring(slotModel.scores);
                angle = (angle + 5.0F) % 360.0F;
                for(int i=0; i<4; i++) {
                    if(GameView.saveData.formation[i] >= 0) {
                        // The old frame is compared, so each slot cycles through frameStart up to
                        // frameEnd - 1. For example, with start 10 and end 14 it shows 11, 12, 13,
                        // 10, 11 and so on.
                        int frame = frameIndex[i]++;
                        if(frame >= frameEnd[i] - 1) {
                            frameIndex[i] = frameStart[i];
                        }
                    }
                }
            }
        }
        // Checked in every mode, so a requested reload happens even on the main panel.
        if(refreshPending) {
            refreshGenerals();
        }
    }

    /**
     * Returns true as soon as any saved formation entry is 0 or above. Otherwise it shows a
     * message dialog of kind 1 and returns false.
     */
    private boolean hasFilledSlot() {
        boolean found = true;
        for(int i=0; i<4; i++) {
            if(GameView.saveData.formation[i] >= 0) {
                return found;
            }
        }
        MessageDialog.showMessage("착용된 히어로가 없습니다", 1);
        return false;
    }

    public void onButtonClick(int buttonId) {
        switch(buttonId) {
            // The list is rebuilt before switching so the grid reflects the current filter and
            // party.
            case 740: {
                rebuildList();
                state = MODE_FORMATION;
                break;
            }
            case 741: {
                // The request is sent only when at least one formation slot is filled.
                if(hasFilledSlot()) {
                    NetworkFacade.requestPing();
                }
                break;
            }
            case 742: {
                MessageDialog.game.sceneManager.open(260);
                break;
            }
            case 743:
            case 744:
            case 745:
            case 746:{
                // Button ids 743 to 746 map to slots 0 to 3.
                int idx = buttonId - 743;
                // An empty slot is asked to take the cursor's unit, which is -1 if the list is
                // empty. A filled slot is asked to clear only on a second consecutive tap, so the
                // first tap just selects it.
                if(GameView.saveData.formation[idx] < 0) {
                    NetworkFacade.sendFormationSlot(idx, slotModel.cursor);
                } else if(lastSelectedSlot == buttonId) {
                    NetworkFacade.sendFormationSlot(idx, -1);
                }
                lastSelectedSlot = buttonId;
                // Whatever the request, the cursor moves to the slot's party unit and the grid
                // scrolls toward it.
                slotModel.cursor = parent.party.slots[idx];
                scrollToSlot(parent.party.slots[idx]);
                break;
            }
        }
    }

    /**
     * Runs only while no button is held. A touch-down on the grid (x 661 and up) records the cell
     * and allows scrolling only if the list can scroll. A release presses the cell only if it
     * matches the recorded one. Movement of 5 or more cancels the tap.
     */
    private void handleDrag(TouchEvent touch) {
        if(parent.touchRouter.selectedId == -1) {
            if(touch.state == 0) {
                slotModel.dirty = false;
                pressedIndex = -1;
                if(parent.touchRouter.selectedId == -1 && touch.posX >= 661.0F) {
                    pressedIndex = hitTest(touch.posX, touch.posY);
                    if(slotModel.scores[1] > 0.0F) {
                        slotModel.dirty = true;
                    }
                }
            } else if(touch.finished) {
                if(pressedIndex >= 0 && pressedIndex == hitTest(touch.posX, touch.posY)) {
                    // Placeholder cells pass their 17000-based id as is, and units become index
                    // plus 8000, matching the ids drawUnitList gives their cards.
                    if(pressedIndex >= 17000) {
                        parent.touchRouter.press(pressedIndex);
                    } else {
                        parent.touchRouter.press(pressedIndex + 8000);
                    }
                }
            } else if(slotModel.dirty) {
                // Leaving the list to the left ends the drag, but this move still applies.
                if(touch.posX < 661.0F) {
                    slotModel.dirty = false;
                }
                if(Math.abs(touch.velY - touch.posY) >= 5.0F) {
                    pressedIndex = -1;
                }
                if(pressedIndex == -1) {
                    // The move is scaled by 1/1.5, so a difference of 15 adds 10 to scores[2].
                    // Clearing scores[3] drops any scroll target set by scrollToSlot.
                    slotModel.scores[2] += (touch.velY - touch.posY) / 1.5F;
                    slotModel.scores[3] = 0.0F;
                }
            }
        }
    }

    /**
     * Buttons are checked only on touch-down, and the checked ids match the ones drawn for the
     * current mode. In formation mode every touch phase also reaches handleDrag.
     */
    public void onTouch(TouchEvent touch) {
        if(touch.state == 0) {
            switch(state) {
                case MODE_MAIN: {
                    parent.touchRouter.checkButton(overlayImage, 2, 133.0F, 384.0F, 740, touch);
                    parent.touchRouter.checkButton(overlayImage, 4, 805.0F, 478.0F, 741, touch);
                    if(GameView.saveData.formation[3] == -2) {
                        parent.touchRouter.checkButton(overlayImage, 5, 585.0F, 442.0F, 742, touch);
                    }
                    break;
                }
                case MODE_FORMATION: {
                    for(int i=0; i<2; i++) {
                        parent.touchRouter.checkButton(heroImage, i + 11, 878 - i * 124, 589.0F, i + 60, touch);
                    }
                    for(int i=0; i<4; i++) {
                        float x = (i * 120) + 84;
                        float y = (i % 2) * 20 + 422;
                        // The same branch as in drawFormationPanel, so the tappable control
                        // matches the drawn one.
                        if(i == 3 && GameView.saveData.formation[i] == -2) {
                            parent.touchRouter.checkButton(overlayImage, 5, x, y, 742, touch);
                        } else {
                            parent.touchRouter.checkButtonScaled(overlayImage, 7, x, y, i + 743, touch, 0.8F);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if(state == MODE_FORMATION) {
            handleDrag(touch);
        }
    }

    // The menu frame opens scene 23 (lobby button 37) as MessageDialog.mailScreen: load, then open
    // once the scene is set (MainScreen.applyPendingState), close, and its presses; its back
    // button 263 returns from the formation (state) to the main panel.
    public void load() {
        // Uses the ResourceLoader path that also sets the animation ranges update depends on.
        loadAnimatedResources();
    }

    public void open() {
        reset();
    }

    public void close() {
        release();
    }

    public void handleButton(int id) {
        // Presses are ignored unless scene 23, this screen, is the current scene.
        if (MessageDialog.currentScene == 23) {
            onButtonClick(id);
        }
    }

    // Slot badges the guild and arena screens draw over formation cards.

    /**
     * The state badge of formation slot index (1 arena, 2 guild): frame 66 + state of the common
     * sheet, the level badge frames, for a state above 0.
     */
    public void drawSlot(int kind, int index, int[] states, float x, float y, float scale) {
        // A null array or an out-of-range index draws nothing instead of failing.
        if (states != null && index >= 0 && index < states.length && states[index] > 0) {
            renderer.drawScaled(GameView.commonImage, 66 + states[index], x, y, scale);
        }
    }

    /** The transcendence badge of a card on an opponent's board. */
    public void drawUnitBadge(UnitSlot unit, java.util.ArrayList<com.obreto.ms.battle.UnitData> runes, float x, float y, float scale) {
        // A null unit or a countLimit of 0 or less draws nothing. It uses the same frame base of
        // 66 as drawSlot.
        if (unit != null && unit.countLimit > 0) {
            renderer.drawScaled(GameView.commonImage, 66 + unit.countLimit, x, y, scale);
        }
    }
}
