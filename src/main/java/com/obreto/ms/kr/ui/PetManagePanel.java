/*
 * Runs a pet management screen drawn with OpenGL sprites: a scrollable grid of pets on the left
 * and, on the right, one of three tabs chosen by currentTab. The tabs show material requirements
 * with capture and level-up buttons, the equip slots of five groups with their upgrades, or a
 * four-item shop. The owning MessageDialog supplies the renderers and a button registry. draw and
 * onTouch lay out the same buttons with the same ids, and those ids are handled by onButtonClick,
 * reached through handleButton, which changes local state, opens popups or sends network requests.
 * Pet data lives in GameView.petData at five entries per pet, indexed pet * 5 + level, while
 * player progress is read from GameView.saveData.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.PetSlotInfo;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.BattleConfig;
import com.obreto.ms.kr.network.NetworkFacade;

/**
 * Lifecycle follows the entry points at the bottom: load allocates the sheets that draw and
 * onTouch read, open resets the panel state, update, draw and onTouch run while it is shown, and
 * close frees the sheets again.
 */
public class PetManagePanel {

    /**
     * Dialog whose sprite and text renderers, button registry and icon drawing this panel borrows;
     * popups are reached through its static game field.
     */
    MessageDialog owner;

    /**
     * Values of currentTab. Going by the draw switch, 0 shows materials and capture, 1 shows the
     * group slots and 2 the shop; tab button i (id 702 + i) selects value i.
     */
    static final int STATE_LIST = 0;
    static final int STATE_DETAIL = 1;
    static final int STATE_SHOP = 2;

    /**
     * Index of the pet shown in the detail area; it indexes saveData.petLevels and petMaterials
     * directly and petData at selectedPet * 5.
     */
    public int selectedPet;
    /**
     * Scroll state of the pet grid, handed as a whole to LevelUtils.stepSpring. Index 0 is the
     * offset subtracted from row y positions, 1 the largest offset (it caps targets and sizes the
     * scroll thumb), 2 receives drag movement, and 3 is the target set by scrollToItem and zeroed
     * while dragging.
     */
    public float[] scrollValues;
    public ImageSheet menuImage;
    public ImageSheet petIconImage;
    SpriteRenderer painter;
    TextRenderer textRenderer;

    // Animation state
    float angle;
    /**
     * Animation frame passed to drawFrame for the large pet picture; update cycles it through 0 to
     * 38.
     */
    int frameCounter;
    /**
     * Index 0 is the vertical bob of the hint arrow over empty slots, index 1 its direction flag,
     * 0 while rising and 1 while falling.
     */
    public float[] bobOffsets;

    // Panel state
    int displayedMoney;
    int currentTab;
    /**
     * Number of pets in the grid: the petData entry count divided by the five entries each pet
     * owns, so 40 entries give 8 pets.
     */
    int petCount;
    /**
     * Pet under the finger when the touch began, or -1 once the touch became a drag or started
     * outside a pet.
     */
    int hoveredIndex;
    /**
     * Group shown in the slot tab, 0 to 4; it indexes equippedPets and slotLevels and is compared
     * with a pet's slotGroup.
     */
    int selectedGroup;
    /**
     * Set on touch down inside the grid, and only when there is room to scroll; move events feed
     * scrollValues[2] only while it is set.
     */
    private boolean touchActive;

    // Pending requests
    public static boolean pendingEquipRequest = false;
    /**
     * Both flags are public and static so they can be raised outside the panel; update clears each
     * one and opens the matching popup, 151 or 152, once per raise.
     */
    public static boolean pendingUnequipRequest = false;

    /**
     * Sprite sheet of selectedPet's large picture, reloaded whenever setSelectedPet changes the
     * pet.
     */
    ImageSheet petImage;

    /**
     * Takes the owner's sprite and text renderers so all drawing goes through the same renderer
     * objects as the dialog.
     */
    public PetManagePanel(MessageDialog screen) {
        scrollValues = new float[5];
        owner = screen;
        painter = owner.spriteRenderer;
        textRenderer = owner.textRenderer;
        bobOffsets = new float[2];
    }

    /**
     * Called by open. Snaps the shown money to the saved stars so no count-up plays, returns to
     * tab 0, pet 0 and group 0, and scrolls to the top. The scroll maximum is the grid height 2432
     * minus the 580-pixel view, which gives 1852.
     */
    public void reset() {
        displayedMoney = GameView.saveData.stars;
        currentTab = STATE_LIST;
        selectedPet = 0;
        petCount = GameView.petCount / 5;
        scrollValues[0] = 0.0f;
        scrollValues[1] = 2432.0f;
        scrollValues[1] -= 580.0f;
        selectedGroup = STATE_LIST;
        angle = 0.0f;
    }

    /**
     * Allocates the three sheets that draw reads. The pet picture is chosen by selectedPet
     * formatted to three digits, so pet 7 loads pet007_part00.ida.
     */
    public void loadImages() {
        petIconImage = new ImageSheet();
        ResourceLoader.load(petIconImage, "pet_icon_part00.ida");
        menuImage = new ImageSheet();
        ResourceLoader.load(menuImage, "pet_menu.ida");
        petImage = new ImageSheet();
        ResourceLoader.load(petImage, String.format("pet%03d_part00.ida", Integer.valueOf(selectedPet)));
    }

    /**
     * Frees the sheets and nulls the fields; loadImages must run again before the panel is drawn
     * or touched.
     */
    public void releaseImages() {
        ResourceLoader.release(petIconImage);
        petIconImage = null;
        ResourceLoader.release(menuImage);
        menuImage = null;
        ResourceLoader.release(petImage);
        petImage = null;
    }

    /**
     * Switches pets and swaps the large picture: the old sheet is released first, then a new one
     * is loaded by the same three-digit name rule as loadImages. The scroll position is left
     * alone; callers that want the grid to follow also call scrollToItem.
     */
    public void setSelectedPet(int petIndex) {
        selectedPet = petIndex;
        ResourceLoader.release(petImage);
        petImage = null;
        petImage = new ImageSheet();
        ResourceLoader.load(petImage, String.format("pet%03d_part00.ida", Integer.valueOf(selectedPet)));
    }

    /**
     * Sets the scroll target so the row of itemIndex comes into view. Only indexes 0 to 75 are
     * matched by the loop; negative or larger values leave scrollValues[3] unchanged.
     */
    public void scrollToItem(int itemIndex) {
        if (itemIndex >= 0) {
            for (int i = 0; i < 76; i++) {
                if (i == itemIndex) {
                    // Rows here are 115 high, as in drawHeader, and the target sits one row above
                    // the item. Item 9 is row 2, giving 230 - 115 = 115. Rows 0 and 1 give 0 or
                    // less, which becomes -1. The result is capped at the scroll maximum.
                    float targetY = (i / 4) * 115 - 115.0f;
                    if (targetY <= 0.0f) {
                        targetY = -1.0f;
                    }
                    if (targetY > scrollValues[1]) {
                        targetY = scrollValues[1];
                    }
                    scrollValues[3] = targetY;
                    return;
                }
            }
        }
    }

    /**
     * Draws one icon from petIconImage with a level label. A level of 0 or less draws the icon at
     * 0.3 colour and alpha with no label, then resets the colour to white. A non-negative buttonId
     * registers the icon as a button, and the label position then comes from MainScreen.drawX,
     * drawY and drawScale read after that call rather than from x and y. Otherwise the label sits
     * 120 and 99 scaled pixels from x, y; at scale 0.67 that is about 80 and 66.
     */
    public void drawPetIcon(float x, float y, int iconIndex, float scale, int buttonId, int petLevel) {
        if (petLevel <= 0) {
            SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
        }
        if (buttonId >= 0) {
            owner.buttons.drawScaledButton(petIconImage, iconIndex, x, y, buttonId, 1, scale);
        } else {
            painter.drawScaled(petIconImage, iconIndex, x, y, scale);
        }
        if (petLevel <= 0) {
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else if (buttonId >= 0) {
            textRenderer.setFont(1, 21, 255, 255, 0, 255);
            textRenderer.setOutlineColor(0, 0, 0, 255);
            textRenderer.drawTextScaled("Lv." + petLevel, MainScreen.drawX + (120.0f * MainScreen.drawScale * scale), MainScreen.drawY + (99.0f * MainScreen.drawScale * scale), 10, -1, MainScreen.drawScale * scale, MainScreen.drawScale * scale);
        } else {
            textRenderer.setFont(1, 21, 255, 255, 0, 255);
            textRenderer.setOutlineColor(0, 0, 0, 255);
            textRenderer.drawTextScaled("Lv." + petLevel, (120.0f * scale) + x, (99.0f * scale) + y, 10, -1, scale, scale);
        }
    }

    /**
     * True when the pet can take its next level right now: each held material count reaches the
     * requirement in its current-level entry and the pet is below level 5. The entry index is
     * clamped to 4 to stay inside the pet's five entries; a level-5 pet still returns false
     * through the level test in the loop.
     */
    public boolean hasMaterials(int petIndex) {
        int level = GameView.saveData.petLevels[petIndex];
        if (level >= 5) {
            level = 4;
        }
        PetSlotInfo slotInfo = GameView.petData[(petIndex * 5) + level];
        for (int i = 0; i < 5; i++) {
            if (slotInfo.materialCounts[i] > GameView.saveData.petMaterials[petIndex][i] || GameView.saveData.petLevels[petIndex] >= 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws the star counter with its shop button (id 701), the clipped pet grid, the highlight on
     * selectedPet, the material-ready markers and the scroll bar.
     */
    private void drawHeader() {
        int i;
        textRenderer.setFont(1, 21, 0, 0, 0, 255);
        textRenderer.drawText(new StringBuilder(String.valueOf(displayedMoney)).toString(), 161.0f, 100.0f, -1, 20);
        owner.buttons.drawButton(menuImage, 1, 210.0f, 82.0f, 701, 0);
        textRenderer.setFont(1, 15, 204, 193, 151, 255);
        textRenderer.setOutlineColor(0, 0, 0, 255);
        textRenderer.drawText("* 펫을 포획하거나, 강화시 펫의$n    성 만큼 별을 획득합니다.", 265.0f, 82.0f, -1, 0);
        // Rows whose top lies outside 21 to 580 are skipped, and the clip trims partly visible
        // rows to the grid frame.
        painter.setClip(54, 128, 436, 460);
        float highlightedX = -999.0f;
        float highlightedY = -999.0f;
        // Pets fill four columns 100 apart from x 89 and rows 115 apart from y 128, moved up by
        // the scroll offset; pet 6 sits in column 2, row 1, so at x 289 and y 243 minus the
        // offset.
        for (i = 0; i < this.petCount; i++) {
            float iconX = (i % 4) * 100 + 89;
            float iconY = ((i / 4) * 115) + 128 - this.scrollValues[0];
            if (!(iconY > 580.0f || iconY < 21.0f)) {
                if (i == this.selectedPet) {
                    highlightedY = iconY;
                    highlightedX = iconX;
                }
                // The first pet of each row draws a row label, chosen by that pet's level-0
                // slotGroup plus 20 as the menuImage frame.
                if (i % 4 == 0) {
                    painter.draw(menuImage, GameView.petData[i * 5].slotGroup + 20, 62.0f, iconY + 2.0f);
                }
                drawPetIcon(iconX, iconY, i, 0.67f, i + 37000, GameView.saveData.petLevels[i]);
                // Between neighbours in a row an arrow is drawn, dimmed while the pet to its right
                // is not yet captured; this matches the rule in drawDetailPanel that a pet after
                // the first in its row unlocks once its left neighbour reaches level 5.
                if (i % 4 < 3) {
                    if (GameView.saveData.petLevels[i + 1] <= 0) {
                        SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
                    }
                    painter.draw(menuImage, 2, iconX + 86.0f, iconY + 44.0f);
                    if (GameView.saveData.petLevels[i + 1] <= 0) {
                        SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    }
                }
            }
        }
        // The highlight is drawn after all icons so it lies on top; the -999 markers stay negative
        // when selectedPet is scrolled out of view, which skips it. The rotating glow uses
        // additive blending (GL_ONE, GL_ONE), then GL_ONE, GL_ONE_MINUS_SRC_ALPHA is restored.
        if (highlightedX >= 0.0f && highlightedY >= 0.0f) {
            painter.draw(menuImage, 31, highlightedX - 14.0f, highlightedY - 14.0f);
            GLES11.glBlendFunc(1, 1);
            painter.drawRotated(GameView.effectImage, 4, highlightedX + 43.0f, highlightedY + 54.0f, GameView.effectImage.frames[4].width / 2, GameView.effectImage.frames[4].height / 2, this.angle, 0.82f);
            GLES11.glBlendFunc(1, 771);
        }
        // A second pass draws the ready markers, so they sit above the highlight and its glow.
        for (i = 0; i < this.petCount; i++) {
            float iconX = (i % 4) * 100 + 89;
            float iconY = ((i / 4) * 115) + 128 - this.scrollValues[0];
            if (!(iconY > 580.0f || iconY < 21.0f)) {
                if (hasMaterials(i)) {
                    painter.draw(menuImage, 19, iconX - 2.0f, iconY - 14.0f);
                }
            }
        }
        painter.clearClip();
        painter.setFillColor(0.0f, 0.0f, 0.0f, 1.0f);
        painter.fillRect(483.0f, 133.0f, 2.0f, 444.0f);
        // The thumb travels 391 pixels, the 444-pixel track less the 53-pixel thumb: at full
        // scroll it spans 524 to 577, ending with the track at 133 + 444.
        float barHeight = (391.0f * this.scrollValues[0]) / this.scrollValues[1];
        painter.setFillColor(0.7647059f, 0.9254902f, 0.0f, 1.0f);
        painter.fillRect(483.0f, barHeight + 133.0f, 2.0f, 53.0f);
    }

    /**
     * Panel frame that the header and tab content are drawn over.
     */
    private void drawMenuBackground() {
        painter.draw(menuImage, 0, 0.0f, 66.0f);
    }

    /**
     * The three tab buttons, ids 702 to 704, sit 149 apart from x 735; the current tab is drawn as
     * a plain sprite one frame before its button frame, so it is not registered as a button.
     */
    private void drawTabButtons() {
        for (int i = 0; i < 3; i++) {
            float buttonX = (i * 149) + 735;
            if (this.currentTab != i) {
                owner.buttons.drawButton(menuImage, (i * 2) + 8, buttonX, 586.0f, i + 702, 0);
            } else {
                painter.draw(menuImage, (i * 2) + 7, buttonX, 586.0f);
            }
        }
    }

    /**
     * Counts heroes with exactly this unit code that are free to spend: state 0 and not equipped,
     * locked, in a team, arena, raid, training, mission or reserved. getItemNames applies the same
     * filter, so for the same code it returns uids only when this count reaches the required
     * amount.
     */
    private int countItems(int itemType) {
        int count = 0;
        for (int i = 0; i < GameView.saveData.heroes.size(); i++) {
            UnitSlot unit = GameView.saveData.heroes.get(i);
            if (!(unit.state != 0 || unit.equipped || unit.locked || unit.inTeam || unit.inArena || unit.inRaid || unit.inTraining || unit.onMission || unit.reserved)) {
                if (unit.unitType == itemType) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Shows name, level out of 5, group name, attack and leader passive of selectedPet, plus its
     * animated picture. Stats come from the entry of the level reached, level - 1, so levels 0 and
     * 1 both read entry 0 and level 3 reads entry 2. The passive line appears only when
     * passiveIds[0] is not negative, with the token 스탯 in its description replaced by
     * passiveValues[0].
     */
    private void drawPetInfo(float x, float y) {
        int level = GameView.saveData.petLevels[this.selectedPet];
        if (GameView.saveData.petLevels[this.selectedPet] > 0) {
            level--;
        }
        painter.draw(menuImage, 13, x, y);
        PetSlotInfo slotInfo = GameView.petData[(this.selectedPet * 5) + level];
        textRenderer.setFont(1, 20, 0, 61, 152, 255);
        textRenderer.drawText(slotInfo.name + " Lv." + GameView.saveData.petLevels[this.selectedPet] + "/" + 5, 20.0f + x, 15.0f + y, -1, 0);
        textRenderer.setFont(1, 15, 201, 39, 78, 255);
        textRenderer.drawText(BattleConfig.STAGE_NAMES[slotInfo.slotGroup] + " 전용", 365.0f + x, 16.0f + y, -1, 10);
        textRenderer.setFont(1, 17, 44, 44, 44, 255);
        if (slotInfo.passiveIds[0] >= 0) {
            String str = "공격력: " + slotInfo.attack + "$n리더 패시브: " + ByteReader.replaceToken(BattleConfig.UPGRADE_DESCRIPTIONS[slotInfo.passiveIds[0]], "스탯", new StringBuilder(String.valueOf(slotInfo.passiveValues[0])).toString());
            textRenderer.drawText(str, 20.0f + x, 44.0f + y, -1, 0);
        }
        painter.drawFrame(this.petImage, this.frameCounter, x - 96.0f, 102.0f + y, 1.0f);
    }

    /**
     * Lays out what the next level needs. Requirements are read from the entry at the current
     * level, clamped to 4 at level 5, so a level-2 pet reads pet * 5 + 2 here while drawPetInfo
     * reads its stats from pet * 5 + 1.
     */
    private void drawDetailPanel() {
        float xPos;
        StageRecord record;
        String str;
        int level = GameView.saveData.petLevels[this.selectedPet];
        if (GameView.saveData.petLevels[this.selectedPet] >= 5) {
            level--;
        }
        boolean allMaterialsSatisfied = true;
        PetSlotInfo slotInfo = GameView.petData[(this.selectedPet * 5) + level];
        // Five material columns 117 apart from x 544. A material code splits into a tab type (code
        // / 1000) and an item index (code % 1000), so code 2015 gives type 2 and item 15, which
        // pick the record for the name and the icon.
        for (int i = 0; i < 5; i++) {
            xPos = (i * 117) + 544;
            int tabType = slotInfo.materialCodes[i] / 1000;
            int itemIndex = slotInfo.materialCodes[i] % 1000;
            record = GameView.heroRecords[itemIndex][tabType];
            int totalCount = countItems(slotInfo.materialCodes[i]);
            // A met requirement gets an additive glow behind the icon. An unmet one sets a 0.4
            // grey that dims the icon and clears allMaterialsSatisfied; the third text branch
            // below sets the colour back to white.
            if (GameView.saveData.petMaterials[this.selectedPet][i] >= slotInfo.materialCounts[i]) {
                GLES11.glBlendFunc(1, 1);
                painter.draw(menuImage, 15, xPos - 17.0f, 275.0f - 16.0f);
                GLES11.glBlendFunc(1, 771);
            } else {
                SpriteRenderer.setColor(0.4f, 0.4f, 0.4f, 1.0f);
                allMaterialsSatisfied = false;
            }
            owner.drawIcon(tabType, itemIndex, xPos, 275.0f, -1, 0.7f);
            textRenderer.setFont(1, 17, 255, 255, 255, 255);
            textRenderer.setOutlineColor(0, 0, 0, 255);
            // At level 5 only the name is shown; otherwise the name is followed by held and
            // required counts, with an extra sprite under the icon when the requirement is met.
            if (GameView.saveData.petLevels[this.selectedPet] == 5) {
                str = record.name;
            } else if (GameView.saveData.petMaterials[this.selectedPet][i] >= slotInfo.materialCounts[i]) {
                painter.draw(menuImage, 14, xPos - 2.0f, 275.0f + 63.0f);
                str = String.valueOf(record.name) + "$n$04필요량:" + GameView.saveData.petMaterials[this.selectedPet][i] + "/" + slotInfo.materialCounts[i];
            } else {
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                str = String.valueOf(record.name) + "$n$38필요량:" + GameView.saveData.petMaterials[this.selectedPet][i] + "/" + slotInfo.materialCounts[i];
            }
            textRenderer.drawText(str, 52.0f + xPos, 275.0f + 123.0f, -1, 20);
            // The add-material button, ids 721 to 725, appears only when the requirement is unmet,
            // at least one spendable hero exists, the pet is below level 5, and the pet is first
            // in its row or its left neighbour is at level 5. onTouch repeats this test, so drawn
            // and touchable buttons agree.
            if (!(GameView.saveData.petMaterials[this.selectedPet][i] >= slotInfo.materialCounts[i] || totalCount <= 0 || GameView.saveData.petLevels[this.selectedPet] >= 5)) {
                if (this.selectedPet % 4 > 0 && GameView.saveData.petLevels[this.selectedPet - 1] >= 5 || this.selectedPet % 4 == 0) {
                    painter.draw(menuImage, 44, xPos - 5.0f, 275.0f - 71.0f);
                    textRenderer.setFont(1, 16, 0, 0, 0, 255);
                    textRenderer.drawText("보유: " + totalCount + "개", 52.0f + xPos, 275.0f - 36.0f, -1, 20);
                    owner.buttons.drawButton(menuImage, 45, xPos + 5.0f, 275.0f - 27.0f, i + 721, 0);
                }
            }
        }
        // Bottom section: canProgress needs all materials met, a level below 5 and the row rule on
        // the left neighbour.
        drawPetIcon(558.0f, 452.0f, this.selectedPet, 0.78f, -1, GameView.saveData.petLevels[this.selectedPet]);
        boolean isActive = GameView.saveData.petLevels[this.selectedPet] > 0;
        boolean canProgress = allMaterialsSatisfied;
        if (GameView.saveData.petLevels[this.selectedPet] >= 5) {
            canProgress = false;
        }
        if (this.selectedPet % 4 != 0 && GameView.saveData.petLevels[this.selectedPet - 1] <= 4) {
            canProgress = false;
        }
        // With canProgress, an owned pet (level above 0) shows the level-up button (frame 17, id
        // 706) and the star-upgrade button (id 806); an unowned pet shows the capture button
        // (frame 16, id 705). Both layouts show captureCost, the owned one also upgradeCost, and
        // any starBonus appears as a +n badge.
        if (canProgress) {
            if (isActive) {
                textRenderer.setFont(1, 21, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                owner.buttons.drawButton(menuImage, 17, 682.0f, 440.0f, (isActive ? 1 : 0) + 705, 0);
                textRenderer.drawTextScaled(ByteReader.formatNumber(slotInfo.captureCost), MainScreen.drawX + (127.0f * MainScreen.drawScale), MainScreen.drawY + (17.0f * MainScreen.drawScale), 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                textRenderer.setFont(1, 21, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                owner.buttons.drawButton(menuImage, 46, 917.0f, 440.0f, 806, 0);
                textRenderer.drawTextScaled(ByteReader.formatNumber(slotInfo.upgradeCost), MainScreen.drawX + (165.0f * MainScreen.drawScale), MainScreen.drawY + (17.0f * MainScreen.drawScale), 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                if (slotInfo.starBonus > 0) {
                    painter.draw(menuImage, 47, 1085.0f, 517.0f);
                    painter.drawStretched(menuImage, 6, 1090.0f, 522.0f, 33.0f, 31.0f);
                    textRenderer.setFont(1, 25, 255, 255, 255, 255);
                    textRenderer.setOutlineColor(0, 0, 0, 255);
                    textRenderer.drawText("+" + slotInfo.starBonus, 1123.0f, 526.0f, -1, 0);
                }
            } else {
                textRenderer.setFont(1, 21, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                owner.buttons.drawButton(menuImage, 16, 682.0f, 440.0f, (isActive ? 1 : 0) + 705, 0);
                textRenderer.drawTextScaled(ByteReader.formatNumber(slotInfo.captureCost), MainScreen.drawX + (227.0f * MainScreen.drawScale), MainScreen.drawY + (17.0f * MainScreen.drawScale), 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                if (slotInfo.starBonus > 0) {
                    painter.draw(menuImage, 47, 1085.0f, 517.0f);
                    painter.drawStretched(menuImage, 6, 1090.0f, 522.0f, 33.0f, 31.0f);
                    textRenderer.setFont(1, 25, 255, 255, 255, 255);
                    textRenderer.setOutlineColor(0, 0, 0, 255);
                    textRenderer.drawText("+" + slotInfo.starBonus, 1123.0f, 526.0f, -1, 0);
                }
            }
        } else if (this.selectedPet % 4 == 0 || GameView.saveData.petLevels[this.selectedPet - 1] > 4) {
            if (GameView.saveData.petLevels[this.selectedPet] == 5) {
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                textRenderer.setFont(1, 23, 255, 255, 0, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                textRenderer.drawText("최대레벨 달성", 697.0f, 470.0f, -1, 0);
            } else if (isActive) {
                textRenderer.setFont(1, 21, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                owner.buttons.drawButton(menuImage, 46, 917.0f, 440.0f, 806, 0);
                textRenderer.drawTextScaled(ByteReader.formatNumber(slotInfo.upgradeCost), MainScreen.drawX + (165.0f * MainScreen.drawScale), MainScreen.drawY + (17.0f * MainScreen.drawScale), 0, -1, MainScreen.drawScale, MainScreen.drawScale);
                SpriteRenderer.setColor(0.4f, 0.4f, 0.4f, 0.4f);
                painter.draw(menuImage, 17, 682.0f, 440.0f);
                SpriteRenderer.setSecondaryColor(0.3f, 0.3f, 0.3f, 0.3f);
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                textRenderer.drawText(ByteReader.formatNumber(slotInfo.captureCost), 809.0f, 456.0f, -1, 0);
                SpriteRenderer.setSecondaryColor(1.0f, 1.0f, 1.0f, 1.0f);
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                if (slotInfo.starBonus > 0) {
                    painter.draw(menuImage, 47, 1085.0f, 517.0f);
                    painter.drawStretched(menuImage, 6, 1090.0f, 522.0f, 33.0f, 31.0f);
                    textRenderer.setFont(1, 25, 255, 255, 255, 255);
                    textRenderer.setOutlineColor(0, 0, 0, 255);
                    textRenderer.drawText("+" + slotInfo.starBonus, 1123.0f, 526.0f, -1, 0);
                }
            } else {
                textRenderer.setFont(1, 21, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                SpriteRenderer.setColor(0.4f, 0.4f, 0.4f, 0.4f);
                painter.draw(menuImage, 16, 682.0f, 440.0f);
                SpriteRenderer.setSecondaryColor(0.3f, 0.3f, 0.3f, 0.3f);
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                textRenderer.drawText(ByteReader.formatNumber(slotInfo.captureCost), 900.0f, 458.0f, -1, 0);
                SpriteRenderer.setSecondaryColor(1.0f, 1.0f, 1.0f, 1.0f);
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                if (slotInfo.starBonus > 0) {
                    painter.draw(menuImage, 47, 1085.0f, 517.0f);
                    painter.drawStretched(menuImage, 6, 1090.0f, 522.0f, 33.0f, 31.0f);
                    textRenderer.setFont(1, 25, 255, 255, 255, 255);
                    textRenderer.setOutlineColor(0, 0, 0, 255);
                    textRenderer.drawText("+" + slotInfo.starBonus, 1123.0f, 526.0f, -1, 0);
                }
            }
        } else {
            // Row rule not met: the message names this pet and the number selectedPet % 4, so pet
            // 6 shows 2.
            textRenderer.setFont(1, 23, 255, 83, 83, 255);
            textRenderer.setOutlineColor(0, 0, 0, 255);
            textRenderer.drawText("포획 조건: " + slotInfo.name + " " + (this.selectedPet % 4) + "성 레벨 5", 697.0f, 470.0f, -1, 0);
        }
        textRenderer.setFont(1, 15, 255, 255, 255, 255);
        textRenderer.setOutlineColor(0, 0, 0, 255);
        textRenderer.drawText("* 인벤토리에 보유하고 있는 $15히어로를 재료로$01 사용합니다.$n* 착용중이거나 잠겨있는 히어로는 재료로 나타나지 않습니다.$n* 포획하기를 누르면 $41재료 히어로들은 사라집니다.$01$n* $23별강화$01는 히어로를 재료로 사용하지 않습니다.", 683.0f, 500.0f, -1, 0);
    }

    /**
     * Slot tab: five group tabs on the right, then the three equip slots of selectedGroup, each
     * with its level, rest time and upgrade button.
     */
    private void drawSlotPanel() {
        String str;
        painter.draw(menuImage, 32, 517.0f, 247.0f);
        for (int i = 0; i < 5; i++) {
            float tabY = (i * 39) + 249;
            if (i == this.selectedGroup) {
                painter.draw(menuImage, 34, 1029.0f, tabY);
                textRenderer.setFont(1, 18, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                textRenderer.drawText(BattleConfig.STAGE_NAMES[i], menuImage.frames[34].width / 2 + 1029.0f, menuImage.frames[34].height / 2 + tabY, -1, 20);
            } else {
                // Groups 0 to 3 use ids 707 to 710, but group 4 uses 726 because 707 + 4 would be
                // 711, the id of the first equip slot.
                if (i < 4) {
                    owner.buttons.drawButton(menuImage, 33, 1029.0f, tabY, i + 707, 1);
                } else {
                    owner.buttons.drawButton(menuImage, 33, 1029.0f, tabY, 726, 1);
                }
                textRenderer.setFont(1, 18, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                // The label is centred on the button just drawn, using the MainScreen draw bounds
                // read after the button call.
                textRenderer.drawTextScaled(BattleConfig.STAGE_NAMES[i], MainScreen.drawX + (MainScreen.drawWidth / 2.0f), MainScreen.drawY + (MainScreen.drawHeight / 2.0f), 20, -1, MainScreen.drawScale, MainScreen.drawScale);
            }
        }
        // Slots sit 160 apart from x 551 at y 283. An empty slot (negative entry) draws its
        // placeholder button; a filled one draws the equipped pet's icon under the same id, 711 +
        // i.
        for (int i = 0; i < 3; i++) {
            float slotX = (i * 160) + 551;
            if (GameView.saveData.equippedPets[this.selectedGroup][i] < 0) {
                owner.buttons.drawButton(menuImage, i + 36, slotX, 283.0f, i + 711, 0);
            } else {
                drawPetIcon(slotX, 283.0f, GameView.saveData.equippedPets[this.selectedGroup][i], 1.0f, i + 711, GameView.saveData.petLevels[GameView.saveData.equippedPets[this.selectedGroup][i]]);
            }
            boolean isAlreadyPlaced;
            // The slot holding selectedPet gets a scaled highlight with an additive rotating glow.
            if (this.selectedPet == GameView.saveData.equippedPets[this.selectedGroup][i]) {
                painter.drawScaled(menuImage, 31, slotX - 20.0f, 283.0f - 20.0f, 1.47f);
                GLES11.glBlendFunc(1, 1);
                painter.drawRotated(GameView.effectImage, 4, 61.0f + slotX, 283.0f + 82.0f, GameView.effectImage.frames[4].width / 2, GameView.effectImage.frames[4].height / 2, this.angle, 1.21f);
                GLES11.glBlendFunc(1, 771);
            } else if (!(GameView.saveData.equippedPets[this.selectedGroup][i] >= 0 || GameView.saveData.petLevels[this.selectedPet] <= 0)) {
                isAlreadyPlaced = false;
                for (int j = 0; j < 3; j++) {
                    if (GameView.saveData.equippedPets[this.selectedGroup][j] == this.selectedPet) {
                        isAlreadyPlaced = true;
                    }
                }
                if (this.selectedGroup != GameView.petData[(this.selectedPet * 5) + (GameView.saveData.petLevels[this.selectedPet] - 1)].slotGroup) {
                    isAlreadyPlaced = true;
                }
                if (!isAlreadyPlaced) {
                    painter.draw(GameView.effectImage, 57, 31.0f + slotX, (283.0f - 46.0f) - this.bobOffsets[0]);
                }
            }
            textRenderer.setFont(1, 15, 255, 255, 255, 255);
            textRenderer.setOutlineColor(0, 0, 0, 255);
            // Below level 10 the text shows the rest time now and after the upgrade; frame counts
            // are divided by 60 and shown in seconds, so 90 frames read 1.5. The cost on the
            // upgrade button is SPEED_VALUES at the current level, the value onButtonClick
            // compares with the saved stars. At level 10 the button is a plain sprite with a
            // max-level label.
            if (GameView.saveData.slotLevels[this.selectedGroup][i] < 10) {
                str = "레벨: " + GameView.saveData.slotLevels[this.selectedGroup][i] + "/10$n휴식:" + String.format("%.1f", Float.valueOf(BattleConfig.RELOAD_FRAMES[i][GameView.saveData.slotLevels[this.selectedGroup][i]] / 60.0f)) + "초$08▶" + String.format("%.1f", Float.valueOf(BattleConfig.RELOAD_FRAMES[i][GameView.saveData.slotLevels[this.selectedGroup][i] + 1] / 60.0f)) + "초";
                textRenderer.drawText(str, 67.0f + slotX, 283.0f + 200.0f, -1, 20);
                owner.buttons.drawButton(menuImage, 35, slotX - 7.0f, 283.0f + 231.0f, i + 714, 0);
                painter.drawScaled(menuImage, 6, MainScreen.drawX + (34.0f * MainScreen.drawScale), MainScreen.drawY + (6.0f * MainScreen.drawScale), 0.84f * MainScreen.drawScale);
                textRenderer.setFont(1, 22, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                textRenderer.drawTextScaled(new StringBuilder(String.valueOf(BattleConfig.SPEED_VALUES[i][GameView.saveData.slotLevels[this.selectedGroup][i]])).toString(), MainScreen.drawX + (74.0f * MainScreen.drawScale), MainScreen.drawY + (13.0f * MainScreen.drawScale), 0, -1, MainScreen.drawScale, MainScreen.drawScale);
            } else {
                str = "레벨: " + GameView.saveData.slotLevels[this.selectedGroup][i] + "/10$n휴식:" + String.format("%.1f", Float.valueOf(BattleConfig.RELOAD_FRAMES[i][GameView.saveData.slotLevels[this.selectedGroup][i]] / 60.0f)) + "초";
                textRenderer.drawText(str, 67.0f + slotX, 283.0f + 200.0f, -1, 20);
                painter.draw(menuImage, 35, slotX - 7.0f, 231.0f + 283.0f);
                textRenderer.setFont(1, 20, 255, 228, 0, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                textRenderer.drawText("최대레벨", 64.0f + slotX, 254.0f + 283.0f, -1, 20);
            }
        }
    }

    /**
     * Shop tab: four items 154 apart from x 531. Buy buttons, ids 717 to 720, are drawn live only
     * while purchaseCount is below 3; after that the same sprite and price are drawn greyed. Id
     * 1132 is registered here and in onTouch but is not among the ids onButtonClick handles.
     */
    private void drawShopPanel() {
        for (int i = 0; i < 4; i++) {
            float shopX = (i * 154) + 531;
            painter.draw(menuImage, i + 39, shopX, 176.0f);
            if (3 > GameView.saveData.purchaseCount) {
                owner.buttons.drawButton(menuImage, 43, shopX - 1.0f, 242.0f + 176.0f, i + 717, 0);
                textRenderer.setFont(1, 19, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                String priceText = String.valueOf(ByteReader.formatNumber(BattleConfig.UPGRADE_COSTS[i])) + "원";
                textRenderer.drawTextScaled(priceText, MainScreen.drawX + (MainScreen.drawWidth / 2.0f), MainScreen.drawY + (MainScreen.drawHeight / 2.0f), 20, -1, MainScreen.drawScale, MainScreen.drawScale);
            } else {
                SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
                painter.draw(menuImage, 43, shopX - 1.0f, 242.0f + 176.0f);
                SpriteRenderer.setSecondaryColor(0.3f, 0.3f, 0.3f, 0.3f);
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                textRenderer.setFont(1, 19, 255, 255, 255, 255);
                textRenderer.setOutlineColor(0, 0, 0, 255);
                String priceText = String.valueOf(ByteReader.formatNumber(BattleConfig.UPGRADE_COSTS[i])) + "원";
                textRenderer.drawText(priceText, 71.0f + shopX, 264.0f + 176.0f, -1, 20);
                SpriteRenderer.setSecondaryColor(1.0f, 1.0f, 1.0f, 1.0f);
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        textRenderer.setFont(1, 18, 255, 255, 255, 255);
        textRenderer.setOutlineColor(0, 0, 0, 255);
        textRenderer.drawText("* 청약철회는 구매일로부터 7일 이내에 가능합니다. [단, 사용했을 경우 청약철회 불가]$n* 법정대리인 동의를 받지 않은 미성년자의 거래는 취소할 수 있습니다.", 520.0f, 488.0f, -1, 0);
        owner.buttons.drawButton(GameView.commonImage, 9, 1035.0f, 517.0f, 1132, 4);
    }

    /**
     * Draw order: background, then the grid header, then tab content, then the tab buttons on top.
     * Tabs 0 and 1 place the pet info at different positions.
     */
    public void draw() {
        drawMenuBackground();
        drawHeader();
        switch (this.currentTab) {
            case STATE_LIST:
                drawPetInfo(741.0f, 112.0f);
                drawDetailPanel();
                break;
            case STATE_DETAIL:
                drawPetInfo(689.0f, 98.0f);
                drawSlotPanel();
                break;
            case STATE_SHOP:
                drawShopPanel();
                break;
        }
        drawTabButtons();
    }

    /**
     * Per-call step: advances the scroll spring, turns the glow 5 degrees (a full turn every 72
     * calls), animates tab sprites, consumes the pending popup flags and eases displayedMoney
     * toward the saved stars.
     */
    public void update() {
        LevelUtils.stepSpring(this.scrollValues);
        this.angle = (this.angle + 5.0f) % 360.0f;
        switch (this.currentTab) {
            case STATE_DETAIL:
                // The bob rises 0.7 per call until it passes 15, at 15.4 after 22 steps, then
                // falls back until it drops below 0.
                if (this.bobOffsets[1] == 0.0f) {
                    bobOffsets[0] += 0.7f;
                    if (this.bobOffsets[0] > 15.0f) {
                        this.bobOffsets[1] = 1.0f;
                    }
                } else {
                    bobOffsets[0] -= 0.7f;
                    if (this.bobOffsets[0] < 0.0f) {
                        this.bobOffsets[1] = 0.0f;
                    }
                }
                // fall through: the slot tab also animates the pet
            case STATE_LIST:
                // Post-increment: the counter is compared before it grows, so values 0 to 38 are
                // shown and 38 wraps to 0, a 39-frame loop.
                if (this.frameCounter++ >= 38) {
                    this.frameCounter = 0;
                }
                break;
            default:
                break;
        }
        // Popup 151 also clears DialogRenderer.animating2.
        if (pendingEquipRequest) {
            pendingEquipRequest = false;
            MessageDialog.game.popups.open(151);
            DialogRenderer.animating2 = false;
        }
        if (pendingUnequipRequest) {
            pendingUnequipRequest = false;
            MessageDialog.game.popups.open(152);
        }
        // displayedMoney steps toward stars by half the gap when the gap is 3 or more, else by 1.
        // From a gap of 10 it moves 5, 2, 1, 1, 1; negative gaps mirror this, since integer
        // division rounds toward zero.
        if (this.displayedMoney != GameView.saveData.stars) {
            int delta = GameView.saveData.stars - this.displayedMoney;
            if (delta >= 0) {
                if (delta < 3) {
                    this.displayedMoney++;
                } else {
                    this.displayedMoney += delta / 2;
                }
            } else if (delta > -3) {
                this.displayedMoney--;
            } else {
                this.displayedMoney += delta / 2;
            }
        }
    }

    /**
     * Returns the uids of the first requiredCount spendable heroes matching the material in slot
     * materialSlot, joined by commas, or an empty string when fewer exist or requiredCount is not
     * positive. With requiredCount 3 and matches 11, 12 and 13 it returns "11,12,13". The material
     * is taken from the entry at pet * 5 + current level.
     */
    public String getItemNames(int materialSlot, int requiredCount) {
        String result = "";
        int foundCount = 0;
        if (requiredCount > 0) {
            int itemToFind = GameView.petData[(this.selectedPet * 5) + GameView.saveData.petLevels[this.selectedPet]].materialCodes[materialSlot];
            for (int i = 0; i < GameView.saveData.heroes.size(); i++) {
                UnitSlot slot = GameView.saveData.heroes.get(i);
                if (!(slot.state != 0 || slot.equipped || slot.locked || slot.inTeam || slot.inArena || slot.inRaid || slot.inTraining || slot.onMission || slot.reserved)) {
                    if (slot.unitType == itemToFind) {
                        foundCount++;
                        result = String.valueOf(result) + slot.uid;
                        // A comma follows each uid except the one that completes the count.
                        if (requiredCount > foundCount) {
                            result = String.valueOf(result) + ",";
                        }
                    }
                    // Reaching the count ends the loop by moving i to the list size.
                    if (requiredCount <= foundCount) {
                        i = GameView.saveData.heroes.size();
                    }
                }
            }
            if (requiredCount > foundCount) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Dispatches the button ids this panel registers, by range: 701 opens the shop tab, 702 to 704
     * tabs, 705 and 706 capture or level-up, 707 to 710 and 726 groups, 711 to 713 equip slots,
     * 714 to 716 slot upgrades, 717 to 720 purchases, 721 to 725 materials, 806 star upgrade.
     */
    public void onButtonClick(int buttonId) {
        int displayLevel = GameView.saveData.petLevels[this.selectedPet];
        if (GameView.saveData.petLevels[this.selectedPet] > 0) {
            displayLevel--;
        }
        switch (buttonId) {
            case 701:
                this.currentTab = STATE_SHOP;
                return;
            case 702:
            case 703:
            case 704:
                // Subtracting 702 maps the three tab buttons onto tab values 0 to 2.
                this.currentTab = buttonId - 702;
                return;
            case 705:
            case 706:
                MessageDialog.game.popups.open(150);
                return;
            case 707:
            case 708:
            case 709:
            case 710:
                this.selectedGroup = buttonId - 707;
                return;
            case 711:
            case 712:
            case 713:
                // An empty slot is equipped only after three checks: the pet is owned, its
                // current-level entry's slotGroup is this group, and it is not already in a slot
                // of this group. Each failure shows a message and sends nothing.
                int slotIndex = buttonId - 711;
                if (GameView.saveData.equippedPets[this.selectedGroup][slotIndex] < 0) {
                    if (GameView.saveData.petLevels[this.selectedPet] <= 0) {
                        MessageDialog.showMessage("해당 펫을 사용할 수 없습니다.", 1);
                        return;
                    }
                    int classType = GameView.petData[(this.selectedPet * 5) + (GameView.saveData.petLevels[this.selectedPet] - 1)].slotGroup;
                    if (classType != this.selectedGroup) {
                        MessageDialog.showMessage("착용하실 수 있는 슬롯이 아닙니다.", 1);
                        return;
                    }
                    for (int j = 0; j < 3; j++) {
                        if (GameView.saveData.equippedPets[this.selectedGroup][j] == this.selectedPet) {
                            MessageDialog.showMessage("이미 착용한 펫입니다.", 1);
                            return;
                        }
                    }
                    NetworkFacade.sendTripleGuarded(this.selectedGroup, slotIndex, this.selectedPet);
                    return;
                } else if (GameView.saveData.equippedPets[this.selectedGroup][slotIndex] == this.selectedPet) {
                    NetworkFacade.sendTripleGuarded(this.selectedGroup, slotIndex, -1);
                    return;
                } else {
                    setSelectedPet(GameView.saveData.equippedPets[this.selectedGroup][slotIndex]);
                    scrollToItem(selectedPet);
                    return;
                }
            case 714:
            case 715:
            case 716:
                slotIndex = buttonId - 714;
                // The slot index is stored on the popups object before the request; the star check
                // uses the same SPEED_VALUES cost that the slot tab shows.
                MessageDialog.game.popups.upgradeSlot = slotIndex;
                if (GameView.saveData.stars >= BattleConfig.SPEED_VALUES[slotIndex][GameView.saveData.slotLevels[this.selectedGroup][slotIndex]]) {
                    NetworkFacade.sendGuardedPair(this.selectedGroup, slotIndex);
                    return;
                } else {
                    MessageDialog.showMessage("별이 부족합니다.", 1);
                    return;
                }
            case 717:
            case 718:
            case 719:
            case 720:
                slotIndex = buttonId - 717;
                // The amount sent is looked up in PriceTables by store type and item index and
                // goes with the saved user id.
                GameView.requestPurchase(PriceTables.surchargeTable[GameView.storeType][slotIndex], GameView.saveData.userId);
                return;
            case 721:
            case 722:
            case 723:
            case 724:
            case 725: {
                // The material popup gets the slot and how many usable heroes match it. Here the
                // entry index uses the current level, as the detail panel does.
                slotIndex = buttonId - 721;
                PetSlotInfo slotInfo = GameView.petData[GameView.saveData.petLevels[this.selectedPet] + (this.selectedPet * 5)];
                MessageDialog.game.popups.materialSlot = slotIndex;
                MessageDialog.game.popups.materialCount = countItems(slotInfo.materialCodes[slotIndex]);
                MessageDialog.game.popups.open(153);
                return;
            }
            case 726:
                this.selectedGroup = 4;
                return;
            case 806:
                MessageDialog.game.popups.open(154);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the pet whose 86 by 107 icon contains the point, or -1. It gives -1 while
     * owner.buttons.selectedId is not -1, and tests only visible rows with the same layout as
     * drawHeader.
     */
    private int hitTestPet(float x, float y) {
        if (owner.buttons.selectedId != -1) {
            return -1;
        }
        for (int i = 0; i < this.petCount; i++) {
            float iconX = (i % 4) * 100 + 89;
            float iconY = ((i / 4) * 115) + 128 - this.scrollValues[0];
            if (!(iconY > 580.0f || iconY < 21.0f || !ByteReader.isPointInRect(iconX, iconY, 86.0f, 107.0f, x, y))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns grid touches into pet taps or scrolling. Touch down inside the grid area remembers the
     * pet under the finger. On release the tap counts only if the same pet is still under the
     * finger, and is delivered as button id 37000 + index, the id drawHeader registers. On a move,
     * a velY minus posY of 5 or more in size cancels the tap; from then on that difference divided
     * by 1.5 is added to scrollValues[2], so 15 adds 10, and scrollValues[3] is zeroed.
     */
    private void handleTouchDrag(TouchEvent event) {
        if (owner.buttons.selectedId == -1) {
            if (event.state == 0) {
                hoveredIndex = -1;
                touchActive = false;
                if (event.posX <= 484.0f && event.posX >= 58.0f && event.posY >= 128.0f && event.posY < 584.0f) {
                    hoveredIndex = hitTestPet(event.posX, event.posY);
                    if (this.scrollValues[1] > 0.0f) {
                        touchActive = true;
                    }
                }
            } else if (event.finished) {
                if (hoveredIndex >= 0 && hoveredIndex == hitTestPet(event.posX, event.posY)) {
                    owner.buttons.press(hoveredIndex + 37000);
                }
            } else if (this.touchActive) {
                if (Math.abs(event.velY - event.posY) >= 5.0f) {
                    hoveredIndex = -1;
                }
                if (hoveredIndex == -1) {
                    scrollValues[2] += (event.velY - event.posY) / 1.5f;
                    scrollValues[3] = 0.0f;
                }
            }
        }
    }

    /**
     * On touch down, registers the touchable buttons with the same layout and visibility rules as
     * draw; every event then goes to handleTouchDrag for grid taps and scrolling. slotInfo is the
     * current-level entry clamped to 4, as in drawDetailPanel.
     */
    public void onTouch(TouchEvent event) {
        int i;
        float x;
        int level = GameView.saveData.petLevels[this.selectedPet];
        if (GameView.saveData.petLevels[this.selectedPet] >= 5) {
            level--;
        }
        PetSlotInfo slotInfo = GameView.petData[(this.selectedPet * 5) + level];
        if (event.state == 0) {
            // The current tab is skipped, since drawTabButtons draws it as a plain sprite.
            for (i = 0; i < 3; i++) {
                x = (i * 149) + 735;
                if (this.currentTab != i) {
                    owner.buttons.touchButton(menuImage, (i * 2) + 8, x, 586.0f, i + 702, event);
                }
            }
            owner.buttons.touchButton(menuImage, 1, 210.0f, 82.0f, 701, event);
            boolean isActive;
            boolean canProgress;
            switch (this.currentTab) {
                case STATE_LIST:
                    boolean allMaterialsSatisfied = true;
                    for (i = 0; i < 5; i++) {
                        if (GameView.saveData.petMaterials[this.selectedPet][i] < slotInfo.materialCounts[i]) {
                            if (countItems(slotInfo.materialCodes[i]) > 0 && GameView.saveData.petLevels[this.selectedPet] < 5) {
                                if (this.selectedPet % 4 > 0 && GameView.saveData.petLevels[this.selectedPet - 1] >= 5 || this.selectedPet % 4 == 0) {
                                    x = (i * 117) + 544;
                                    owner.buttons.touchButton(menuImage, 45, x + 5.0f, 275.0f - 27.0f, i + 721, event);
                                }
                            }
                            allMaterialsSatisfied = false;
                        }
                    }
                    isActive = GameView.saveData.petLevels[this.selectedPet] > 0;
                    canProgress = GameView.saveData.petLevels[this.selectedPet] >= 5 ? false : allMaterialsSatisfied;
                    if (this.selectedPet % 4 != 0 && GameView.saveData.petLevels[this.selectedPet - 1] <= 4) {
                        canProgress = false;
                    }
                    if (canProgress) {
                        // Frame 16 + isActive and id 705 + isActive pick capture for an unowned
                        // pet and level-up for an owned one, as drawDetailPanel draws them.
                        owner.buttons.touchButton(menuImage, (isActive ? 1 : 0) + 16, 682.0f, 440.0f, (isActive ? 1 : 0) + 705, event);
                    }
                    // The star-upgrade button is touchable for any owned pet below level 5.
                    if (isActive && GameView.saveData.petLevels[this.selectedPet] != 5) {
                        owner.buttons.touchButton(menuImage, 46, 917.0f, 440.0f, 806, event);
                    }
                    break;
                case STATE_DETAIL:
                    for (i = 0; i < 5; i++) {
                        float tabY = (i * 39) + 249;
                        if (i != this.selectedGroup) {
                            if (i < 4) {
                                owner.buttons.touchButton(menuImage, 33, 1029.0f, tabY, i + 707, event);
                            } else {
                                owner.buttons.touchButton(menuImage, 33, 1029.0f, tabY, 726, event);
                            }
                        }
                    }
                    for (i = 0; i < 3; i++) {
                        x = (i * 160) + 551;
                        if (GameView.saveData.equippedPets[this.selectedGroup][i] < 0) {
                            owner.buttons.touchButton(menuImage, i + 36, x, 283.0f, i + 711, event);
                        } else {
                            // A filled slot's hit area is the equipped pet's icon frame in
                            // petIconImage.
                            owner.buttons.touchButton(petIconImage, GameView.saveData.equippedPets[this.selectedGroup][i], x, 283.0f, i + 711, event);
                        }
                        if (GameView.saveData.slotLevels[this.selectedGroup][i] < 10) {
                            owner.buttons.touchButton(menuImage, 35, x - 7.0f, 283.0f + 231.0f, i + 714, event);
                        }
                    }
                    break;
                case STATE_SHOP:
                    for (i = 0; i < 4; i++) {
                        owner.buttons.touchButton(menuImage, 43, (i * 154) + 531 - 1.0f, 176.0f + 242.0f, i + 717, event);
                    }
                    owner.buttons.touchButton(GameView.commonImage, 9, 1035.0f, 517.0f, 1132, event);
                    break;
                default:
                    break;
            }
        }
        handleTouchDrag(event);
    }

    // Entry points of menu scene 17 (MainScreen).

    public void load() {
        loadImages();
    }

    /**
     * Resets panel state; the pet picture stays the one loaded for selectedPet earlier.
     */
    public void open() {
        reset();
    }

    public void close() {
        releaseImages();
    }

    /**
     * Changes the pet without moving the grid, unlike pressing a slot with another pet in
     * onButtonClick.
     */
    public void selectSlot(int petIndex) {
        setSelectedPet(petIndex);
    }

    /**
     * Button ids from the scene land here; see onButtonClick for the ranges.
     */
    public void handleButton(int id) {
        onButtonClick(id);
    }
}
