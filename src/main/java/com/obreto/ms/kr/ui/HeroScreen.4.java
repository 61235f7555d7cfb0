package com.obreto.ms.kr.ui;

import android.opengl.GLES11;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitSlot;

/**
 * Draws the three-tab hero screen: the captain slots, the six-cell arrangement, and the
 * four-by-two grid, plus the shared card renderer.
 */
public class HeroScreen {
    MessageDialog     game;
    SpriteRenderer    renderer;
    TextRenderer      textRenderer;

    ImageSheet  atlas        = null;

    public RosterSorter[] slots;

    public static int[] arrangement;

    int  glowFrame;

    // Level a captain must reach before the locked slots open
    public int[] iconIds = new int[]{4, 7};

    public int selectedCount;
    public int activeTab;

    int column;
    int row;

    float attackSpeed;
    public float[] yOffsets;

    public void drawContent() {
        // 탭 버튼
        for (int tab = 0; tab < 3; ++tab) {
            // The active tab is drawn as a plain sprite one frame before its button frame, so only
            // inactive tabs take presses, with ids 501 to 503.
            if (this.activeTab == tab) {
                this.renderer.draw(this.atlas, tab * 2 + 27, tab * 106 + 102, 274.0F);
            } else {
                this.game.buttons.drawButton(this.atlas, tab * 2 + 28, tab * 106 + 102, 278.0F, tab + 501, 0);
            }
        }

        this.renderer.draw(this.atlas, 1, 78.0F, 317.0F);
        switch(this.activeTab) {
            case 0:
                this.renderer.draw(MainScreen.menuTexture, 174, 463.0F, 313.0F);
                this.game.buttons.drawButton(MainScreen.menuTexture, 14, 589.0F, 327.0F, 352, 0);
                textRenderer.setFont(1, 20, 0, 0, 0, 255);
                String amountText = "" + ByteReader.formatNumber(this.game.player.currency);
                this.textRenderer.drawText(amountText, 545.0F, 345.0F, -1, 20);

                int slot;
                for (slot = 0; slot < 3; ++slot) {
                    float slotX = (float)(slot * 171 + 111);
                    switch(this.game.player.slotUnits[slot]) {
                        case -100: // 잠긴 슬롯
                            this.renderer.draw(this.atlas, 4, slotX, 390.0F);
                            // Slot 0 must never hold -100, since iconIds is read at slot - 1. The
                            // hint text shows only while the level is at or below the threshold.
                            // With a threshold of 4, level 4 still shows it and level 5 shows only
                            // the locked frame.
                            if (this.game.player.levels[this.game.player.levelIndex] <= this.iconIds[slot - 1]) {
                                this.textRenderer.setFont(1, 17, 255, 255, 255, 255);
                                this.textRenderer.setOutline(0, 0, 0, 255);
                                // Only languages 0 and 1 draw any text; any other value leaves the
                                // slot with just its frame.
                                switch(GameView.language) {
                                    case 0:
                                        this.textRenderer.drawText("아무 대장이나", (float)(this.atlas.frames[4].width / 2) + slotX, 53.0F + 390.0F, -1, 20);
                                        this.textRenderer.setFont(1, 17, 255, 220, 0, 255);
                                        this.textRenderer.setOutline(0, 0, 0, 255);
                                        this.textRenderer.drawText("레벨 " + this.iconIds[slot - 1], (float)(this.atlas.frames[4].width / 2) + slotX, 73.0F + 390.0F, -1, 20);
                                        this.textRenderer.setFont(1, 17, 255, 255, 255, 255);
                                        this.textRenderer.setOutline(0, 0, 0, 255);
                                        this.textRenderer.drawText("달성시 사용가능", (float)(this.atlas.frames[4].width / 2) + slotX, 93.0F + 390.0F, -1, 20);
                                        break;
                                    case 1:
                                        this.textRenderer.drawText("Available when", (float)(this.atlas.frames[4].width / 2) + slotX, 53.0F + 390.0F, -1, 20);
                                        this.textRenderer.setFont(1, 17, 255, 220, 0, 255);
                                        this.textRenderer.setOutline(0, 0, 0, 255);
                                        this.textRenderer.drawText("any captain reaches", (float)(this.atlas.frames[4].width / 2) + slotX, 73.0F + 390.0F, -1, 20);
                                        this.textRenderer.setFont(1, 17, 255, 255, 255, 255);
                                        this.textRenderer.setOutline(0, 0, 0, 255);
                                        this.textRenderer.drawText("Level " + this.iconIds[slot - 1], (float)(this.atlas.frames[4].width / 2) + slotX, 93.0F + 390.0F, -1, 20);
                                }
                            }
                            break;
                        case -1: // 빈 슬롯
                            this.game.buttons.drawButton(this.atlas, 4, slotX, 390.0F, slot + 75, 0);
                            this.textRenderer.setFont(1, 20, 146, 171, 231, 255);
                            switch(GameView.language) {
                                case 0:
                                    this.textRenderer.drawText("슬롯 " + (slot + 1), (float)(this.atlas.frames[4].width / 2) + slotX, 106.0F + 390.0F, -1, 20);
                                    break;
                                case 1:
                                    this.textRenderer.drawText("Slot " + (slot + 1), (float)(this.atlas.frames[4].width / 2) + slotX, 106.0F + 390.0F, -1, 20);
                            }

                            // The size check comes first so that get() is never called on an empty
                            // roster. The placement hint appears only when the selected unit is
                            // locked and not already in a slot.
                            if (this.game.player.units.size() > 0 && this.game.player.units.get(this.slots[0].cursor).locked && this.countSameType(this.game.player.slotUnits, this.slots[0].cursor) == 0) {
                                this.renderer.drawScaled(this.atlas, 5, MainScreen.drawX + 3.0F * MainScreen.drawScale, MainScreen.drawY + 2.0F * MainScreen.drawScale, MainScreen.drawScale);
                                this.renderer.draw(GameView.uiAtlas, 57, 42.0F + slotX, 390.0F - 46.0F + this.yOffsets[0]);
                            }
                            break;
                        default: // 장착된 카드
                            if (this.game.player.units.size() > 0) {
                                // A non-negative slotUnits value is used directly as an index into
                                // units.
                                this.drawCard(this.game.player.units.get(this.game.player.slotUnits[slot]), slotX, 390.0F, 1.0F, -100, false, -1);
                                this.game.buttons.drawButton(MainScreen.menuTexture, 45, 117.0F + slotX, 11.0F + 390.0F, slot + 78, 0);
                                // The glow marks the slot holding the unit currently selected in
                                // the first roster list.
                                if (this.slots[0].cursor == this.game.player.slotUnits[slot]) {
                                    // Switches to additive blending (GL_ONE, GL_ONE) for the
                                    // rotating glow. The next call must restore GL_ONE,
                                    // GL_ONE_MINUS_SRC_ALPHA, or every later sprite would draw
                                    // additively.
                                    GLES11.glBlendFunc(1, 1);
                                    this.renderer.drawRotated(GameView.uiAtlas, 4, 77.0F + slotX, 73.0F + 390.0F, GameView.uiAtlas.frames[4].width / 2, GameView.uiAtlas.frames[4].height / 2, this.glowFrame, 1.11F);
                                    GLES11.glBlendFunc(1, 771);
                                }
                            }
                    }
                }
                break;
            case 1:
                for (int gridCol = 0; gridCol < 3; ++gridCol) { // col
                    for (int gridRow = 0; gridRow < 2; ++gridRow) { // row
                        // The second row is shifted 67 px right of the first. For example, column
                        // 1 in row 1 lands at (322, 449).
                        float cellX = (float)(gridCol * 140 + 115 + gridRow * 67);
                        float cellY = (float)(gridRow * 116 + 333);
                        // arrangement holds six entries indexed row * 3 + col, with -1 meaning
                        // empty and any other value an index into units. Empty cells use button
                        // ids 81 to 86 and filled cells use 87 to 92.
                        switch(arrangement[gridRow * 3 + gridCol]) {
                            case -1:
                                this.game.buttons.drawButton(this.atlas, 3, cellX, cellY, gridCol + 81 + gridRow * 3, 0);
                                this.textRenderer.setFont(1, 20, 146, 171, 231, 255);
                                switch(GameView.language) {
                                    case 0:
                                        this.textRenderer.drawText("슬롯 " + (gridRow * 3 + gridCol + 1), cellX + 63.0F, cellY + 88.0F, -1, 20);
                                        break;
                                    case 1:
                                        this.textRenderer.drawText("Slot " + (gridRow * 3 + gridCol + 1), cellX + 63.0F, cellY + 88.0F, -1, 20);
                                }
                                // Shows the placement hint only while a unit is selected and not
                                // yet placed in the arrangement.
                                if (this.slots[0].cursor >= 0 && this.countSameType(arrangement, this.slots[0].cursor) == 0) {
                                    this.renderer.drawScaled(this.atlas, 5, MainScreen.drawX + 2.0F * MainScreen.drawScale, MainScreen.drawY + 1.0F * MainScreen.drawScale, 0.83F * MainScreen.drawScale);
                                    this.renderer.draw(GameView.uiAtlas, 57, cellX + 32.0F, cellY - 46.0F + this.yOffsets[0]);
                                }
                                break;
                            default:
                                if (this.game.player.units.size() > 0) {
                                    this.drawCard(this.game.player.units.get(arrangement[gridRow * 3 + gridCol]), cellX, cellY, 0.81F, -100, false, -1);
                                    this.game.buttons.drawButton(MainScreen.menuTexture, 45, cellX + 90.0F, cellY + 9.0F, gridCol + 87 + gridRow * 3, 0);
                                    if (this.slots[0].cursor == arrangement[gridRow * 3 + gridCol]) {
                                        GLES11.glBlendFunc(1, 1);
                                        this.renderer.drawRotated(GameView.uiAtlas, 4, cellX + 62.0F, cellY + 58.0F, GameView.uiAtlas.frames[4].width / 2, GameView.uiAtlas.frames[4].height / 2, this.glowFrame, 0.9F);
                                        GLES11.glBlendFunc(1, 771);
                                    }
                                }
                        }
                    }
                }
                // Button 93 stays in the same place and only swaps its frame, 44 or 172, depending
                // on whether the layout matches.
                if (this.isLayoutMatched()) {
                    this.game.buttons.drawButton(MainScreen.menuTexture, 44, 529.0F, 329.0F, 93, 0);
                } else {
                    this.game.buttons.drawButton(MainScreen.menuTexture, 172, 529.0F, 329.0F, 93, 0);
                }
                break;
            case 2:
                    for (int gridCol = 0; gridCol < 4; ++gridCol) {
                        for (int gridRow = 0; gridRow < 2; ++gridRow) {
                            // Each row is shifted 50 px right. Cards here are drawn at 0.76 so
                            // four fit across.
                            float cellX = (float)(gridCol * 120 + 93 + gridRow * 50);
                            float cellY = (float)(gridRow * 116 + 333);
                            // gridUnits is indexed [col][row], but labels and button ids run row
                            // by row. Empty cells use 504 to 511 and filled cells use 512 to 519,
                            // so row 1, column 0 is "Slot 5".
                            switch (this.game.player.gridUnits[gridCol][gridRow]) {
                                case -1:
                                    this.game.buttons.drawButtonScaled(this.atlas, 3, cellX, cellY, gridCol + 504 + gridRow * 4, 0, 0.95F);
                                    this.textRenderer.setFont(1, 20, 146, 171, 231, 255);
                                    switch(GameView.language) {
                                        case 0: // Korean
                                            this.textRenderer.drawText("슬롯 " + (gridRow * 4 + gridCol + 1), cellX + 63.0F, cellY + 88.0F, -1, 20);
                                            break;
                                        case 1: // English
                                            this.textRenderer.drawText("Slot " + (gridRow * 4 + gridCol + 1), cellX + 63.0F, cellY + 88.0F, -1, 20);
                                    }
                                    if (this.slots[0].cursor >= 0 && this.countSameTypeGrid(this.game.player.gridUnits, this.slots[0].cursor) == 0) {
                                        this.renderer.drawScaled(this.atlas, 5, MainScreen.drawX + 2.0F * MainScreen.drawScale, MainScreen.drawY + 1.0F * MainScreen.drawScale, 0.78F * MainScreen.drawScale);
                                        this.renderer.draw(GameView.uiAtlas, 57, cellX + 32.0F, cellY - 46.0F + this.yOffsets[0]);
                                    }
                                    break;
                                default:
                                    if (this.game.player.units.size() > 0) {
                                        this.drawCard(this.game.player.units.get(this.game.player.gridUnits[gridCol][gridRow]), cellX, cellY, 0.76F, -100, false, -1);
                                        this.game.buttons.drawButton(MainScreen.menuTexture, 45, cellX + 85.0F, cellY + 9.0F, gridCol + 512 + gridRow * 4, 0);
                                        if (this.slots[0].cursor == this.game.player.gridUnits[gridCol][gridRow]) {
                                            GLES11.glBlendFunc(1, 1);
                                            this.renderer.drawRotated(GameView.uiAtlas, 4, cellX + 62.0F, cellY + 58.0F, GameView.uiAtlas.frames[4].width / 2, GameView.uiAtlas.frames[4].height / 2, this.glowFrame, 0.89F);
                                            GLES11.glBlendFunc(1, 771);
                                        }
                                    }
                            }
                        }
                    }
        }

    }

    public void updateSlotScroll(int listIndex, int unitIndex) {
        // A negative unitIndex means nothing is selected, and the scroll position stays as it was.
        if (unitIndex >= 0) {
            for (int pos = 0; pos < this.slots[listIndex].sortLimit; ++pos) {
                if (this.slots[listIndex].order[pos] == unitIndex) {
                    // Scrolls so the unit's row sits one row below the top: rows before it times
                    // the row height bounds[1], minus one row. For example, pos 6 with rangeStart
                    // 3 gives 2 * h - h = h.
                    float offset = pos / this.slots[listIndex].rangeStart * this.slots[listIndex].bounds[1] - this.slots[listIndex].bounds[1];
                    // Targets in the first rows would give zero or a negative offset, so the
                    // offset is pinned to -1.
                    if (offset <= 0.0F) {
                        offset = -1.0F;
                    }

                    // Caps the offset at scores[1] so the list never scrolls past its end.
                    if (offset > this.slots[listIndex].scores[1]) {
                        offset = this.slots[listIndex].scores[1];
                    }

                    this.slots[listIndex].scores[3] = offset;
                    // stop after the first match
                    pos = this.slots[listIndex].sortLimit;
                }
            }
        }

    }

    public void drawSlotFrame(float x, float y, boolean panelFrame, float scale, int slotNumber) {
        float width;
        float height;
        if (!panelFrame) {
            width = (float)this.atlas.frames[3].width * scale;
            height = (float)this.atlas.frames[3].height * scale;
            x = x + ((float)this.atlas.frames[3].width * scale - width) / 2.0F;
            y = y + ((float)this.atlas.frames[3].height * scale - height) / 2.0F;
            this.renderer.drawSized(this.atlas, 3, x, y, width, height);
        } else {
            width = (float)this.game.slotPanel.atlas.frames[45].width * scale;
            height = (float)this.game.slotPanel.atlas.frames[45].height * scale;
            x = x + ((float)this.game.slotPanel.atlas.frames[45].width * scale - width) / 2.0F;
            y = y + ((float)this.game.slotPanel.atlas.frames[45].height * scale - height) / 2.0F;
            this.renderer.drawSized(this.game.slotPanel.atlas, 45, x, y, width, height);
        }

        // Only the panel frame carries a label; the other frame is drawn bare.
        if (panelFrame) {
            if (this.game.slotPanel.mode == 0 && this.game.player.slotUnits[slotNumber - 1] == -100) {
                // slotNumber is 1-based, so slot 2 reads iconIds[0] and slot 3 reads iconIds[1].
                // The slotNumber >= 2 check keeps the index from going below zero. A locked slot
                // past its threshold falls back to the plain "Slot n" label.
                if (slotNumber >= 2 && this.game.player.levels[this.game.player.levelIndex] <= this.iconIds[slotNumber - 2]) {
                    this.textRenderer.setFont(1, 15, 255, 255, 255, 255);
                    this.textRenderer.setOutline(0, 0, 0, 255);
                    String line;
                    switch(GameView.language) {
                        case 0:
                            this.textRenderer.drawText("아무 대장이나", (float)this.game.slotPanel.atlas.frames[45].width * scale / 2.0F + x, 42.0F + y, -1, 20);
                            this.textRenderer.setFont(1, 15, 255, 220, 0, 255);
                            this.textRenderer.setOutline(0, 0, 0, 255);
                            line = "레벨 " + this.iconIds[slotNumber - 2];
                            this.textRenderer.drawText(line, (float)this.game.slotPanel.atlas.frames[45].width * scale / 2.0F + x, 62.0F + y, -1, 20);
                            this.textRenderer.setFont(1, 15, 255, 255, 255, 255);
                            this.textRenderer.setOutline(0, 0, 0, 255);
                            this.textRenderer.drawText("달성시 사용가능", (float)this.game.slotPanel.atlas.frames[45].width * scale / 2.0F + x, 82.0F + y, -1, 20);
                            break;
                        case 1:
                            this.textRenderer.drawText("Available when", (float)this.game.slotPanel.atlas.frames[45].width * scale / 2.0F + x, 42.0F + y, -1, 20);
                            this.textRenderer.setFont(1, 15, 255, 220, 0, 255);
                            this.textRenderer.setOutline(0, 0, 0, 255);
                            line = "any captain reaches";
                            this.textRenderer.drawText(line, (float)this.game.slotPanel.atlas.frames[45].width * scale / 2.0F + x, 62.0F + y, -1, 20);
                            this.textRenderer.setFont(1, 15, 255, 255, 255, 255);
                            this.textRenderer.setOutline(0, 0, 0, 255);
                            this.textRenderer.drawText("Level " + this.iconIds[slotNumber - 2], (float)this.game.slotPanel.atlas.frames[45].width * scale / 2.0F + x, 82.0F + y, -1, 20);
                    }
                } else {
                    this.textRenderer.setFont(1, 20, 146, 171, 231, 255);
                    switch(GameView.language) {
                        case 0:
                            this.textRenderer.drawText("슬롯 " + slotNumber, 66.0F + x, 93.0F + y, -1, 20);
                            break;
                        case 1:
                            this.textRenderer.drawText("Slot " + slotNumber, 66.0F + x, 93.0F + y, -1, 20);
                    }
                }
            } else {
                this.textRenderer.setFont(1, 20, 146, 171, 231, 255);
                switch(GameView.language) {
                    case 0:
                        this.textRenderer.drawText("슬롯 " + slotNumber, 66.0F + x, 93.0F + y, -1, 20);
                        break;
                    case 1:
                        this.textRenderer.drawText("Slot " + slotNumber, 66.0F + x, 93.0F + y, -1, 20);
                }
            }
        }

    }

    /**
     * Draws one roster card. mode picks extra tinting and footers, plain turns off the status
     * overlays, and buttonId both drives the press pulse and decides which overlays appear.
     */
    public void drawCard(UnitSlot unit, float x, float y, float scale, int buttonId, boolean plain, int mode) {
        // unitType holds the kind in its last three digits and the rank in the thousands
        int kind = unit.unitType % 1000;
        int rank = unit.unitType / 1000;
        StageRecord record = GameView.records[kind][rank];
        // Each unit atlas holds seven kinds with five rank frames per kind, so rank must stay
        // within 0 to 4. For example, unitType 2009 gives kind 9 and rank 2, which selects atlas 1
        // and frame 2 + 2 * 5 = 12.
        int atlasIndex = kind / 7;
        int frameIndex = rank + kind % 7 * 5;
        float drawScale;
        // Only the card whose buttonId matches the pressed button pulses; all others draw at their
        // fixed scale.
        if (buttonId == this.game.buttons.pressedId) {
            drawScale = MathUtil.pulse(this.game.buttons.pressTime, 0.02F) * scale;
        } else {
            drawScale = scale;
        }

        float width = (float)GameView.unitAtlases[atlasIndex].frames[frameIndex].width * drawScale;
        float height = (float)GameView.unitAtlases[atlasIndex].frames[frameIndex].height * drawScale;
        // Keeps a pulsing card centred on its unpulsed footprint. For example, a frame 150 wide at
        // scale 1 and drawScale 1.02 becomes 153 wide, and x moves left by 1.5.
        x += ((float)GameView.unitAtlases[atlasIndex].frames[frameIndex].width * scale - width) / 2.0F;
        y += ((float)GameView.unitAtlases[atlasIndex].frames[frameIndex].height * scale - height) / 2.0F;
        // SpriteRenderer.setColor is shared tint state that applies to every draw after it. Each
        // tint set here has a matching reset to white further down.
        if (mode == 1 || mode == 5) {
            SpriteRenderer.setColor(0.55F, 0.55F, 0.55F, 1.0F);
        }

        // Scenes 15 and 24 dim a card only when it is reserved. Everywhere else, the first branch
        // takes priority: a unit already used on the current tab gets the lighter 0.6 tint, and
        // any other status flag gets 0.3.
        if (MessageDialog.currentScene != 15 && MessageDialog.currentScene != 24) {
            if (!plain && buttonId >= 0 && (this.activeTab == 0 && unit.locked || this.activeTab == 1 && mode == 2 || this.activeTab == 2 && mode == 3)) {
                SpriteRenderer.setColor(0.6F, 0.6F, 0.6F, 1.0F);
            } else if (!plain && buttonId >= 0 && (unit.locked || unit.dead || unit.hasSkill || unit.visible || unit.hidden || unit.frozen || unit.stunned || unit.burning || unit.reserved)) {
                SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
            }
        } else if (unit.reserved) {
            SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
        }

        // Mode 0 overrides any tint chosen above.
        if (mode == 0) {
            SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 1.0F);
        }

        this.renderer.drawSized(GameView.unitAtlases[atlasIndex], frameIndex, x, y, width, height);
        // A buttonId of -1 draws only the sprite. Calls in this class pass -100, which shows the
        // level text and the count badge but skips every overlay that needs buttonId >= 0.
        if (buttonId != -1) {
            // Purple level text marks a unit whose starLevel equals levelCap + baseValue.
            if (record.levelCap + unit.baseValue == unit.starLevel) {
                this.textRenderer.setFont(1, 20, 143, 44, 255, 255);
            } else {
                this.textRenderer.setFont(1, 20, 255, 255, 255, 255);
            }

            this.textRenderer.setOutline(0, 0, 0, 255);
            String levelText = "Lv." + unit.starLevel;
            if (unit.totalStats() > 0) {
                levelText = levelText + " $02Pt. " + unit.totalStats();
            }

            // drawScale / scale is the press pulse factor alone, such as 1.02, so the text grows
            // in step with the card.
            this.textRenderer.drawTextScaled(levelText, x + (float)width / 2.0F, y + 120.0F * drawScale, 20, 0, drawScale / scale, drawScale / scale);
            if (mode == 4 || mode == 5) {
                // Modes 4 and 5 add a price footer read from BattleTable by the record's tier.
                this.renderer.drawScaled(this.game.iconPanel.atlas, 14, x - 2.0F * drawScale, y + 115.0F * drawScale, drawScale / scale);
                this.textRenderer.setFont(1, 20, 255, 255, 255, 255);
                this.textRenderer.drawTextScaled(ByteReader.formatNumber(com.obreto.ms.kr.battle6.BattleTable.amounts[record.tier]), x + 103.0F * drawScale, y + 144.0F * drawScale, 20, -1, drawScale / scale, drawScale / scale);
            }

            if (unit.countLimit > 0) {
                // The count badge frame is offset by 36 from countLimit, so a countLimit of 1 uses
                // frame 37.
                this.renderer.drawScaled(GameView.uiAtlas, unit.countLimit + 36, x + 14.0F * drawScale, y + 78.0F * drawScale, drawScale / scale);
            }

            if (!plain && buttonId >= 0 && MessageDialog.currentScene != 15 && MessageDialog.currentScene != 24) {
                // Frame 56 marks a capped unit below rank 3. Frame 57 marks a capped rank 3 unit
                // whose countLimit is under 10. A unit that fits neither gets no mark.
                if (record.levelCap <= unit.starLevel && rank < 3) {
                    this.renderer.drawScaled(this.atlas, 56, x + 31.0F * drawScale, y + 57.0F * drawScale, drawScale / scale);
                } else if (record.levelCap <= unit.starLevel && rank == 3 && unit.countLimit < 10) {
                    this.renderer.drawScaled(this.atlas, 57, x + 31.0F * drawScale, y + 57.0F * drawScale, drawScale / scale);
                }
            }

            if (mode == 1 || mode == 5) {
                SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            if (mode == 0) {
                SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                this.renderer.drawScaled(GameView.uiAtlas, 14, x + 48.0F * drawScale, y + 22.0F * drawScale, drawScale / scale * 0.47F);
                this.textRenderer.setFont(1, 23, 255, 255, 255, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                this.textRenderer.drawTextScaled("+" + GameConfig.costValues[record.tier], (float)width / 2.0F + x - 3.0F * drawScale, y + 97.0F * drawScale, 20, 0, drawScale / scale, drawScale / scale);
            }

            // The tint is reset first so the status badge and its text draw at full brightness
            // over the dimmed card.
            if (MessageDialog.currentScene != 15 && MessageDialog.currentScene != 24) {
                if (!plain && buttonId >= 0 && (unit.locked || unit.dead || unit.hasSkill || unit.visible || unit.hidden || unit.frozen || unit.stunned || unit.burning || unit.reserved)) {
                    SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    this.renderer.drawScaled(this.atlas, 55, x + 57.0F * drawScale, y + 41.0F * drawScale, drawScale);
                    if (buttonId >= 0) {
                        this.textRenderer.setFont(1, 18, 255, 255, 255, 255);
                        this.textRenderer.setOutline(0, 0, 0, 255);
                        // Flags are appended in a fixed order. hasSkill and reserved dim the card
                        // but add no text here.
                        String statusText = "";
                        if (unit.locked) {
                            statusText = statusText + "$42시";
                        }

                        if (unit.dead) {
                            statusText = statusText + "$43투";
                        }

                        if (unit.visible) {
                            statusText = statusText + "$44거";
                        }

                        if (unit.hidden) {
                            statusText = statusText + "$34초";
                        }

                        if (unit.frozen) {
                            statusText = statusText + "$49진";
                        }

                        if (unit.stunned) {
                            statusText = statusText + "$33각";
                        }

                        if (unit.burning) {
                            statusText = statusText + "$52무";
                        }

                        this.textRenderer.drawTextScaled(statusText, x + (float)width / 2.0F, y + 89.0F * drawScale, 20, 0, drawScale / scale, drawScale / scale);
                    }
                }
            } else if (unit.reserved) {
                SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            if (!plain && unit.grade == 1 && buttonId >= 0) {
                this.renderer.drawScaled(MainScreen.menuTexture, 43, x + 111.0F * drawScale, y + 15.0F * drawScale, drawScale / scale);
            }

            // The reserved label is drawn in every scene, including 15 and 24.
            if (buttonId >= 0 && unit.reserved) {
                this.textRenderer.setFont(1, 16, 255, 255, 255, 255);
                this.textRenderer.drawTextScaled("단련 중", (float)width / 2.0F + x, 100.0F * drawScale + y, 20, 0, drawScale / scale, drawScale / scale);
            }
        }

    }
}
