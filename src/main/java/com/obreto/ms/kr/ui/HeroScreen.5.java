package com.obreto.ms.kr.ui;

import android.opengl.GLES11;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteAnchor;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;

/**
 * Draws the hero levelling detail and the card lists beside it for one tab.
 */
public class HeroScreen {
    public int currentStep;
    public int selectedCount;
    public int[] itemIndices;
    public float[] yOffsets;
    public int fadeAlpha;
    public int frameIndex;
    public int[] expInfo;
    public int price;
    public int animPhase;
    public int animFrame;
    private int flashTimer;
    private boolean hasPendingEvent;
    private int effectCount;
    private int[] buffer = new int[30];
    private float[] effectSpeeds = new float[30];
    public int frameCount;
    SpriteList background;
    SpriteList backgroundSprite;
    SpriteList borderSprites;
    SpriteList cursorSprite;
    int baseLevel;
    int bonusBase;
    public int attackBonus;
    int attackPower2;
    int defenseValue;
    public int offsetY;
    public int autoInsertMode;
    int costX;
    int cardWidth;
    int glowFrame;
    public RosterSorter[] slots;
    int column;
    String heroName;
    int languageIndex;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    MessageDialog game;
    boolean autoInsert = false;
    public static int[] arrangement;
    public int activeTab;
    ImageSheet atlas = null;

    /**
     * Draws the levelling panel for the hero at index in the user's hero list, using the current
     * preview state.
     */
    public void drawHeroDetail(int index) {
        UnitSlot unitSlot = this.game.userData.heroes.get(index);
        // unitType packs two indices. The remainder mod 1000 picks the first table index and the
        // thousands the second, so 2005 reads unitTable[5][2].
        UnitData unitData = GameView.unitTable[unitSlot.unitType % 1000][unitSlot.unitType / 1000];
        this.renderer.drawAnimation(this.background, 0.0f, 0.0f, this.frameIndex);
        SpriteAnchor.source = unitData.anchorSource;
        // On the frame where frameCount equals fadeAlpha the sprite is drawn solid black. The
        // colour must be reset straight after, or the border and effects would turn black too.
        if (this.frameCount == this.fadeAlpha) {
            SpriteRenderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        }
        this.renderer.drawAnimation(this.backgroundSprite, 185.0f, 374.0f - this.yOffsets[0], this.fadeAlpha);
        if (this.frameCount == this.fadeAlpha) {
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        this.renderer.drawAnimation(this.borderSprites, 0.0f, 0.0f, this.frameIndex);
        for (int effect = 0; effect < this.effectCount; effect++) {
            this.renderer.drawAnimation(this.cursorSprite, SpriteAnchor.x, SpriteAnchor.y + 35.0f - this.effectSpeeds[effect], this.buffer[effect]);
            // keep each effect at least 40 units above the next one
            if (effect < this.effectCount - 1 && this.effectSpeeds[effect] < this.effectSpeeds[effect + 1] + 40.0f) {
                float[] speeds = this.effectSpeeds;
                speeds[effect] = speeds[effect] + ((this.effectSpeeds[effect + 1] + 40.0f) - this.effectSpeeds[effect]) / 20.0f;
            }
        }
        if (this.selectedCount > 0) {
            this.game.buttons.drawButton(this.atlas, 64, 436.0f, 88.0f, 127, 0);
            if (this.autoInsert) {
                this.renderer.drawImage(this.atlas, 55, 571.0f, 92.0f);
            }
        }
        // The level cap grows by 100 per grade: grade 0 gives 100 and grade 2 gives 300.
        int levelCap = (unitData.grade + 1) * 100;
        this.renderer.drawImage(this.atlas, 43, 312.0f, 192.0f);
        if (this.animPhase < 1) {
            if (this.expInfo[0] != unitSlot.slotIndex) {
                // The bar width is scaled from the width of frame 44 by experience over the cap.
                // 150 of 300 shows half the bar.
                float width = this.atlas.frames[44].width * this.expInfo[2] / levelCap;
                this.renderer.drawImageRegion(this.atlas, 45, 312.0f, 193.0f, 0.0f, 0.0f, width, this.atlas.frames[45].height, width, this.atlas.frames[45].height);
            }
            if (unitSlot.starLevel == this.currentStep) {
                float width2 = this.atlas.frames[44].width * unitSlot.slotIndex / levelCap;
                this.renderer.drawImageRegion(this.atlas, 44, 312.0f, 193.0f, 0.0f, 0.0f, width2, this.atlas.frames[45].height, width2, this.atlas.frames[45].height);
            }
            this.textRenderer.setFont(2, 20, 255, 255, 255, 255);
            this.textRenderer.setOutline(0, 0, 0, 255);
            this.textRenderer.drawString(String.valueOf(this.expInfo[2]) + "/" + levelCap, 321.0f, 167.0f, -1, 0);
            if (this.expInfo[1] > unitSlot.slotIndex) {
                // drawNumber returns the drawn width. The icon is placed just left of the number,
                // which ends at x 609.
                float width3 = this.renderer.drawNumber(609.0f, 147.0f, this.expInfo[1] - unitSlot.slotIndex, UiState.uiAtlas, 0, 0, 10, 49);
                this.renderer.drawImage(UiState.uiAtlas, 59, (609.0f - width3) - UiState.uiAtlas.frames[59].width, 153.0f);
            }
        } else {
            float width4 = this.atlas.frames[44].width * unitSlot.slotIndex / levelCap;
            this.renderer.drawImageRegion(this.atlas, 44, 312.0f, 193.0f, 0.0f, 0.0f, width4, this.atlas.frames[45].height, width4, this.atlas.frames[45].height);
            this.textRenderer.setFont(2, 20, 255, 255, 255, 255);
            this.textRenderer.setOutline(0, 0, 0, 255);
            this.textRenderer.drawString(String.valueOf(unitSlot.slotIndex) + "/" + levelCap, 321.0f, 167.0f, -1, 0);
            if (this.expInfo[1] > this.animFrame) {
                float width5 = this.renderer.drawNumber(609.0f, 147.0f, this.expInfo[1] - this.animFrame, UiState.uiAtlas, 0, 0, 10, 49);
                this.renderer.drawImage(UiState.uiAtlas, 59, (609.0f - width5) - UiState.uiAtlas.frames[59].width, 153.0f);
            }
        }
        this.renderer.drawImageSized(this.atlas, 39, 309.0f, 217.0f, this.atlas.frames[39].width * 0.61f, this.atlas.frames[39].height * 1.2f);
        this.renderer.drawImage(GameView.commonImage, this.bonusBase + 4, 330.0f, 228.0f);
        float nameX = GameView.commonImage.frames[5].width + 330 + 2;
        String title = this.heroName + " Lv." + this.cardWidth;
        this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
        this.textRenderer.drawString(title, nameX, 232.0f, -2, 0);
        // The arrows and red values preview the stats after levelling. They only appear when the
        // target step differs from the level shown in the title.
        if (this.currentStep != this.cardWidth) {
            float arrowX = nameX + TextRenderer.getTextWidth(title, -2.0f) + 11.0f;
            this.renderer.drawImage(UiState.uiAtlas, 34, arrowX, 234.0f);
            float valueX = arrowX + (UiState.uiAtlas.frames[34].width + 2);
            this.textRenderer.setFont(1, 18, 207, 0, 0, 255);
            this.textRenderer.drawString("" + this.currentStep, valueX, 232.0f, -1, 0);
        }
        this.textRenderer.setFont(1, 15, 31, 58, 121, 255);
        // Only language indices 0 and 1 have text here; any other index draws no max-level line.
        switch (GameView.languageIndex) {
            case 0:
                this.textRenderer.drawString("최대레벨: " + (this.baseLevel + unitSlot.baseValue), 365.0f, 256.0f, -1, 0);
                break;
            case 1:
                this.textRenderer.drawString("Max level: " + (this.baseLevel + unitSlot.baseValue), 365.0f, 256.0f, -1, 0);
                break;
        }
        this.textRenderer.setFont(1, 16, 31, 58, 121, 255);
        String attackText = MainScreenStats.attackLabels[GameView.languageIndex] + ": " + this.attackPower2;
        this.textRenderer.drawString(attackText, 332.0f, 273.0f, -1, 0);
        if (this.currentStep != this.cardWidth) {
            float attackArrowX = 332.0f + TextRenderer.getTextWidth(attackText, -1.0f) + 8.0f;
            this.renderer.drawImage(UiState.uiAtlas, 34, attackArrowX, 275.0f);
            float attackValueX = attackArrowX + (UiState.uiAtlas.frames[34].width + 2);
            this.textRenderer.setFont(1, 17, 207, 0, 0, 255);
            this.textRenderer.drawString("" + this.attackBonus, attackValueX, 273.0f, -1, 0);
        }
        this.textRenderer.setFont(1, 16, 31, 58, 121, 255);
        String defenseText = MainScreenStats.defenseLabels[GameView.languageIndex] + ": " + this.defenseValue;
        this.textRenderer.drawString(defenseText, 332.0f, 294.0f, -1, 0);
        if (this.currentStep != this.cardWidth) {
            float defenseArrowX = 332.0f + TextRenderer.getTextWidth(defenseText, -1.0f) + 8.0f;
            this.renderer.drawImage(UiState.uiAtlas, 34, defenseArrowX, 296.0f);
            float defenseValueX = defenseArrowX + (UiState.uiAtlas.frames[34].width + 2);
            this.textRenderer.setFont(1, 17, 207, 0, 0, 255);
            this.textRenderer.drawString("" + this.offsetY, defenseValueX, 294.0f, -1, 0);
        }
        this.game.buttons.drawButton(this.atlas, 40, 315.0f, 320.0f, 97, 0);
        // The grey tint set here stays on the renderer until the matching check before the
        // auto-insert marks resets it. Both conditions must stay identical, or the screen keeps
        // drawing grey.
        if (this.selectedCount <= 0 || unitData.maxLevel + unitSlot.baseValue == unitSlot.starLevel) {
            SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
            this.renderer.drawImage(UiState.uiAtlas, 30, 443.0f, 319.0f);
        } else {
            this.game.buttons.drawButton(UiState.uiAtlas, 30, 443.0f, 319.0f, 98, 0);
        }
        this.textRenderer.setFont(1, 20, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        String priceText = MathUtil.formatNumber(this.price);
        // Half the price text width plus 4. It centres the coin icon and the text as one unit on
        // the button, and both are scaled by the pulse.
        float halfWidth = (TextRenderer.measureWidth(priceText, -1.0f) / 2.0f) + 4.0f;
        float centerX = 443.0f + (UiState.uiAtlas.frames[30].width / 2);
        float centerY = 319.0f + (UiState.uiAtlas.frames[30].height / 2);
        if (this.selectedCount > 0) {
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageScaled(this.atlas, 41, centerX - 1.0f, centerY - 2.0f, UiState.pulseScale * 1.42f);
            // Restores the normal premultiplied blend (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) after the
            // additive glow; without it every later sprite would be drawn additively.
            GLES11.glBlendFunc(1, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        }
        if (this.autoInsert) {
            this.renderer.drawImageScaled(GameView.commonImage, 19, centerX - (UiState.pulseScale * halfWidth), centerY - 3.0f, UiState.pulseScale * 0.4f);
        } else {
            this.renderer.drawImageScaled(GameView.commonImage, 14, centerX - (UiState.pulseScale * halfWidth), centerY - 3.0f, UiState.pulseScale * 0.4f);
        }
        // Moves the text right of the coin by half the icon width at 0.4 scale, plus 2.
        float textOffset = halfWidth - (GameView.commonImage.frames[14].width * 0.4f / 2.0f + 2.0f);
        this.textRenderer.drawStringScaled(priceText, centerX - textOffset, centerY - 11.0f, 0, -1, UiState.pulseScale, UiState.pulseScale);
        if (this.selectedCount <= 0 || unitData.maxLevel + unitSlot.baseValue == unitSlot.starLevel) {
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        if (this.autoInsertMode == 1) {
            this.renderer.drawImage(this.atlas, 47, 190.0f, 257.0f);
        }
        if (this.autoInsertMode >= 0 && this.autoInsert) {
            this.renderer.drawImage(this.atlas, 65, 215.0f, 71.0f);
        }
        this.renderer.drawImage(this.atlas, 42, 66.0f, 392.0f);
        if (this.selectedCount <= 0) {
            if (unitData.maxLevel + unitSlot.baseValue == unitSlot.starLevel) {
                this.textRenderer.setFont(1, 22, 255, 255, 255, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                switch (GameView.languageIndex) {
                    case 0:
                        this.textRenderer.drawString("최대 레벨에 도달했습니다.", 353.0f, 472.0f, -1, 20);
                        break;
                    case 1:
                        this.textRenderer.drawString("You’ve reached the maximum level.", 353.0f, 472.0f, -1, 20);
                        break;
                }
            } else {
                this.textRenderer.setFont(1, 22, 255, 255, 255, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                switch (GameView.languageIndex) {
                    case 0:
                        this.textRenderer.drawString("재료 히어로를 선택하세요!", 353.0f, 457.0f, -1, 20);
                        this.textRenderer.setFont(1, 17, 255, 255, 255, 255);
                        this.textRenderer.setOutline(0, 0, 0, 255);
                        this.textRenderer.drawString("자동넣기를 사용하면 필요한 경험치 만큼만 선택됩니다. $10(최대 10개)", 353.0f, 488.0f, -1, 20);
                        break;
                    case 1:
                        this.textRenderer.drawString("Please select a material Hero!", 353.0f, 457.0f, -1, 20);
                        this.textRenderer.setFont(1, 17, 255, 255, 255, 255);
                        this.textRenderer.setOutline(0, 0, 0, 255);
                        this.textRenderer.drawString("By using Auto Insert, material heroes will be selected$nbased on EXP required. $10 (Maximum 10 heroes)", 353.0f, 488.0f, -1, 20);
                        break;
                }
            }
        }
        // Up to four cards sit 133 apart. Each card's button id is 110 plus its position.
        if (this.selectedCount <= 4) {
            for (int card = 0; card < this.selectedCount; card++) {
                float cardX = (card * 133) + 89;
                drawCard(this.game.userData.heroes.get(this.itemIndices[card]), cardX, 414.0f, 0.81f, -100, false, -1);
                this.game.buttons.drawButton(UiState.uiAtlas, 45, cardX - 4.0f, 413.0f, card + 110, 0);
            }
        } else {
            // more than four cards: spread them over the same width
            for (int card = 0; card < this.selectedCount; card++) {
                // Integer division spreads the cards over 400 pixels from x 89. With 5 cards they
                // land at 89, 189, 289, 389 and 489. This branch only runs above four cards, so
                // the divisor is never zero.
                float cardX = (((card * 400) / (this.selectedCount - 1)) + 89);
                drawCard(this.game.userData.heroes.get(this.itemIndices[card]), cardX, 414.0f, 0.81f, -100, false, -1);
                this.game.buttons.drawButton(UiState.uiAtlas, 45, cardX - 4.0f, 413.0f, card + 110, 0);
            }
        }
    }

    /**
     * Draws list i as a clipped grid of four columns, scrolled by scores[0], with the selected
     * card, scroll bar and flash overlay.
     */
    public void drawSlotQueue(int i) {
        // An empty list has nothing to select, so the cursor is cleared.
        if (this.slots[i].sortLimit <= 0) {
            this.slots[i].cursor = -1;
        }
        // The side panel is frame 2 stretched to 17 times its height.
        this.renderer.drawImageSized(this.atlas, 2, 649.0f, 0.0f, this.atlas.frames[2].width, this.atlas.frames[2].height * 17);
        if (i == 0 || i == 1) {
            for (int mode = 0; mode < 2; mode++) {
                float buttonX = 878 - (mode * 124);
                if (this.slots[i].sortMode == mode) {
                    // The active mode shows image 7 or 9 plus that mode's flag; inactive modes
                    // show 11 or 12. The buttons report ids 60 and 61.
                    this.game.buttons.drawButton(this.atlas, ((mode * 2) + 7) + this.slots[i].sortModeFlags[this.slots[i].sortMode], buttonX, 589.0f, mode + 60, 0);
                } else {
                    this.game.buttons.drawButton(this.atlas, mode + 11, buttonX, 589.0f, mode + 60, 0);
                }
            }
        }
        // Clip starts at y 70, so cards scrolled above the panel or past rangeEnd are cut off.
        this.renderer.beginClip(653, 70, this.game.screenWidth - 653, this.slots[i].rangeEnd);
        float selectedX = -999.0f;
        float selectedY = -999.0f;
        for (int slot = 0; slot < this.slots[i].size; slot++) {
            // Slot 5 falls in column 1 of row 1. Rows move up by the scroll offset scores[0].
            float x = slot % 4 * this.slots[i].bounds[0] + 662.0f;
            float y = 78.0f + slot / 4 * this.slots[i].bounds[1] - this.slots[i].scores[0];
            // Skips cards entirely above the visible area (card bottom at y + 113) or starting
            // below its end; those would be clipped anyway.
            if (113.0f + y <= 78.0f) {
                continue;
            }
            if (30.0f + y >= this.slots[i].rangeEnd + 78) {
                continue;
            }
            // Slots past sortLimit show an empty numbered frame, counting from 1.
            if (slot >= this.slots[i].sortLimit) {
                drawSlotFrame(x, y, false, 1.0f, slot + 1);
            } else if (this.slots[i].cursor == this.slots[i].order[slot]) {
                // the selected card is drawn after the loop so it stays on top
                selectedX = x;
                selectedY = y;
            } else {
                switch (this.activeTab) {
                    case 0:
                        // The marker state 1 is only shown in list 0. Card ids are offset by 10000
                        // to keep them apart from the button ids.
                        if (countSameType(this.game.userData.teamIds, this.slots[i].order[slot]) == 1 && i == 0) {
                            drawCard(this.game.userData.heroes.get(this.slots[i].order[slot]), x, y, 0.81f, this.slots[i].order[slot] + 10000, false, 1);
                        } else {
                            drawCard(this.game.userData.heroes.get(this.slots[i].order[slot]), x, y, 0.81f, this.slots[i].order[slot] + 10000, false, -1);
                        }
                        break;
                    case 1:
                        int arrangementState = countSameType(arrangement, this.slots[i].order[slot]);
                        if (arrangementState == 1 && i == 0) {
                            drawCard(this.game.userData.heroes.get(this.slots[i].order[slot]), x, y, 0.81f, this.slots[i].order[slot] + 10000, false, 1);
                        } else if (arrangementState == 2) {
                            drawCard(this.game.userData.heroes.get(this.slots[i].order[slot]), x, y, 0.81f, this.slots[i].order[slot] + 10000, false, 2);
                        } else {
                            drawCard(this.game.userData.heroes.get(this.slots[i].order[slot]), x, y, 0.81f, this.slots[i].order[slot] + 10000, false, -1);
                        }
                        break;
                    case 2:
                        int guardState = removeSlots(this.game.userData.guardIds, this.slots[i].order[slot]);
                        if (guardState == 1 && i == 0) {
                            drawCard(this.game.userData.heroes.get(this.slots[i].order[slot]), x, y, 0.81f, this.slots[i].order[slot] + 10000, false, 1);
                        } else if (guardState == 2) {
                            drawCard(this.game.userData.heroes.get(this.slots[i].order[slot]), x, y, 0.81f, this.slots[i].order[slot] + 10000, false, 3);
                        } else {
                            drawCard(this.game.userData.heroes.get(this.slots[i].order[slot]), x, y, 0.81f, this.slots[i].order[slot] + 10000, false, -1);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // -999 marks that the cursor card was not inside the visible range this frame. The
        // selected card is drawn here, after every other card, with its glow on top.
        if (!(selectedX == -999.0f || selectedY == -999.0f)) {
            switch (this.activeTab) {
                case 0:
                    if (countSameType(this.game.userData.teamIds, this.slots[i].cursor) != 1 || i != 0) {
                        drawCard(this.game.userData.heroes.get(this.slots[i].cursor), selectedX, selectedY, 0.81f, this.slots[i].cursor + 10000, false, -1);
                        break;
                    } else {
                        drawCard(this.game.userData.heroes.get(this.slots[i].cursor), selectedX, selectedY, 0.81f, this.slots[i].cursor + 10000, false, 1);
                        break;
                    }
                case 1:
                    int selectedArrangementState = countSameType(arrangement, this.slots[i].cursor);
                    if (selectedArrangementState != 1 || i != 0) {
                        if (selectedArrangementState != 2) {
                            drawCard(this.game.userData.heroes.get(this.slots[i].cursor), selectedX, selectedY, 0.81f, this.slots[i].cursor + 10000, false, -1);
                            break;
                        } else {
                            drawCard(this.game.userData.heroes.get(this.slots[i].cursor), selectedX, selectedY, 0.81f, this.slots[i].cursor + 10000, false, 2);
                            break;
                        }
                    } else {
                        drawCard(this.game.userData.heroes.get(this.slots[i].cursor), selectedX, selectedY, 0.81f, this.slots[i].cursor + 10000, false, 1);
                        break;
                    }
                case 2:
                    int selectedGuardState = removeSlots(this.game.userData.guardIds, this.slots[i].cursor);
                    if (selectedGuardState != 1 || i != 0) {
                        if (selectedGuardState != 2) {
                            drawCard(this.game.userData.heroes.get(this.slots[i].cursor), selectedX, selectedY, 0.81f, this.slots[i].cursor + 10000, false, -1);
                            break;
                        } else {
                            drawCard(this.game.userData.heroes.get(this.slots[i].cursor), selectedX, selectedY, 0.81f, this.slots[i].cursor + 10000, false, 3);
                            break;
                        }
                    } else {
                        drawCard(this.game.userData.heroes.get(this.slots[i].cursor), selectedX, selectedY, 0.81f, this.slots[i].cursor + 10000, false, 1);
                        break;
                    }
            }
            // Additive blend brightens the glow over the selected card; the next line restores
            // normal blending.
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageTransformed(GameView.commonImage, 4, selectedX + 64.0f, selectedY + 62.0f, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, this.glowFrame, 0.95f);
            GLES11.glBlendFunc(1, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        }
        // scroll bar
        if (this.slots[i].scores[1] > 0.0f) {
            this.renderer.setFillColor(0.0f, 0.0f, 0.0f, 1.0f);
            this.renderer.fillRect(1183.0f, 122.0f, 2.0f, 424.0f);
            // The track is 424 tall and the thumb 53, so the thumb travels 371. Scrolled fully
            // (scores[0] equal to scores[1]) it sits at 493, flush with the track end. The
            // scores[1] > 0 check keeps the division from running on an empty range.
            float barY = 122.0f + ((371.0f * this.slots[i].scores[0]) / this.slots[i].scores[1]);
            this.renderer.setFillColor(0.7647059f, 0.9254902f, 0.0f, 1.0f);
            this.renderer.fillRect(1183.0f, barY, 2.0f, 53.0f);
        }
        if (this.flashTimer > 0) {
            // The last 30 frames fade out at 0.03 alpha per frame, so 10 frames left gives 0.3.
            if (this.flashTimer < 30) {
                float alpha = 0.03f * this.flashTimer;
                SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
            }
            this.renderer.drawImage(this.atlas, 58, 682.0f, 305.0f);
            if (this.flashTimer < 30) {
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        // Ends the clip only after the flash image, so that image is clipped to the list area as
        // well.
        this.renderer.endClip();
        // The button and pointer belong to list 0 only.
        if (i == 0) {
            this.game.buttons.drawButton(this.atlas, 16, 1005.0f, 588.0f, 71, 0);
            if (this.hasPendingEvent) {
                this.game.buttons.drawPointer(UiState.pointerX + (UiState.pulseScale * 130.0f), UiState.pointerY - (UiState.pulseScale * 16.0f), UiState.pulseScale);
            }
        }
    }
}
