/*
 * Draws and animates the battle HUD and handles its taps. It covers seven slots laid out by
 * slotRects (three unit icons for the active lane, a hero skill button, two panels for the other
 * lanes and a popup button), plus the backdrop, portraits, a six-digit counter, warp and skill
 * animations and an intro panel. loadResources must run before any draw call, and releaseResources
 * frees the same sheets and animations, including two it stores on sceneData. update advances slot
 * timers and glow, lane warp counts, gauges, the skill animation and the counter, and the draw
 * methods then read them, mostly from arrays on the shared BattleScene. Taps go from onTouch to
 * onSlotTapped, which may make a unit act, start the skill, change lanes through gameState.setSlot
 * or open a popup.
 */
package com.obreto.ms.kr.battle2;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleScene;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.kr.battle.BattleData;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle.UnitState;

public class BattleHud {
    /**
     * Slot animation states: IDLE slides the slot in with a shrinking timer, ACTIVE is at rest and
     * tappable, and DONE plays a short bounce after a tap before returning to ACTIVE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DONE = 2;
    public static final int SLOT_COUNT = 7;
    /**
     * Marks a hidden slot in slotStates and means no skill is running in skillState.
     */
    private static final int NONE = -1;

    SpriteList skillEffect;
    SpriteList warpEffect;
    SpriteList infiniteEffect;
    SpriteList infiniteChangeEffect;

    /**
     * Frame of skillEffect shown while skillState >= 0; stepIndex is the next row of
     * BattleData.skillSteps for the current hero.
     */
    private int animFrame;
    private int stepIndex;
    public int skillState;

    ImageSheet hudSprites;
    ImageSheet extraSprites;
    ImageSheet unusedSprites;
    public ImageSheet mainSprites;

    float scrollOffset;
    /**
     * Loops through CYCLE_START..CYCLE_END in update and is passed as the frame of infiniteEffect
     * in drawHud.
     */
    public int cycleTime;
    /**
     * Scale of the intro panel, eased from 0 to 1 by updateIntro; introState becomes 1 once it
     * gets there.
     */
    float introProgress;
    public int introState;
    /**
     * 0 or 1, the team panel (slot 4 or 5) last tapped; drawEffects places the change effect at x
     * = selectedTeam * 300.
     */
    int selectedTeam;

    /**
     * Each row is {x, y, width, height}: rows 0–2 are the active lane's three unit icons, 3 the
     * hero skill button, 4–5 the other-lane panels and 6 the popup button. drawSlot draws at (x,
     * y), and onTouch tests the rect grown by 5 on every side.
     */
    public int[][] slotRects = {
        {129, 528, 154, 146},
        {389, 528, 154, 146},
        {649, 528, 154, 146},
        {8,   434, 117, 110},
        {20,  6,   295, 130},
        {320, 6,   295, 130},
        {1121, 653, 69, 59}
    };

    BattleScene gameState;
    SpriteRenderer renderer;
    TextRenderer textRenderer;
    BattleScene2 sceneData;

    /**
     * Glow strength per slot, stepped by 0.1 between 0 and about 1 and used as both the glow
     * colour and alpha in drawSlotSprite.
     */
    float[] slotEnergy;
    /**
     * Glow rotation in degrees, advanced by 5 on each update while the glow grows and wrapped at
     * 360.
     */
    float[] slotAngle;
    int[] slotStates;
    /**
     * Meaning depends on slotStates: the slide offset in IDLE, the bounce count in DONE and 0 in
     * ACTIVE.
     */
    int[] slotTimers;
    /**
     * Pairs of {current, reload value}; update counts [0] down and, for slots 0–2 with a target,
     * copies [1] into [0].
     */
    int[][] slotCooldowns;

    public BattleHud(BattleScene state) {
        gameState = state;
        renderer = state.graphics;
        textRenderer = state.view;
        slotEnergy = new float[SLOT_COUNT];
        slotAngle = new float[SLOT_COUNT];
        slotStates = new int[SLOT_COUNT];
        slotTimers = new int[SLOT_COUNT];
        slotCooldowns = new int[SLOT_COUNT][2];
        // sceneData and effectRenderer end up holding the same object.
        sceneData = state.game.battleScene.scene;
        effectRenderer = sceneData;
    }

    public void reset() {
        BattleData.hudY = 487;
        animFrame = 0;
        stepIndex = 0;
        skillState = NONE;

        // Slots start IDLE with timer 0 rather than setSlotState's 190, so on the first update
        // each timer is already below 0.5 and the slot turns ACTIVE with no slide.
        for (int i = 0; i < SLOT_COUNT; i++) {
            slotStates[i] = STATE_IDLE;
            slotTimers[i] = 0;
            slotEnergy[i] = 0.0f;
            slotAngle[i] = 0.0f;
        }

        slotCooldowns[0][0] = 0;

        sceneData.effectCount = 0;
        sceneData.bulletCount = 0;
        sceneData.itemCount = 0;
        scrollOffset = 0.0f;
        // CYCLE_START is the lowest value update lets cycleTime hold.
        cycleTime = GameConstants.CYCLE_START;
        introProgress = 0.0f;
        introState = 0;
        selectedTeam = 0;
    }

    /**
     * Creates each sheet and animation and hands it to GameView with its file name; the skill
     * animation file depends on whether saveData.heroIndex is 0.
     */
    public void loadResources() {
        hudSprites = new ImageSheet();
        GameView.queueImageTextEvent(hudSprites, "game_interface0.ida");
        sceneData.defaultSprites = new ImageSheet();
        GameView.queueImageTextEvent(sceneData.defaultSprites, "game_default.ida");
        sceneData.soldierSprites = new ImageSheet();
        GameView.queueImageTextEvent(sceneData.soldierSprites, "soldierlv.ida");
        mainSprites = new ImageSheet();
        GameView.queueImageTextEvent(mainSprites, "infinite_game.ida");
        skillEffect = new SpriteList();
        if (GameView.saveData.heroIndex == 0) {
            GameView.queueDrawTextEvent(skillEffect, "josuck_skill.fda");
        } else {
            GameView.queueDrawTextEvent(skillEffect, "aebong_skill.fda");
        }
        warpEffect = new SpriteList();
        GameView.queueDrawTextEvent(warpEffect, "over_warp.fda");
        infiniteEffect = new SpriteList();
        GameView.queueDrawTextEvent(infiniteEffect, "fx_infinite.fda");
        infiniteChangeEffect = new SpriteList();
        GameView.queueDrawTextEvent(infiniteChangeEffect, "fx_infinite_change.fda");
    }

    /**
     * Releases every object loadResources created, including the two sheets kept on sceneData, and
     * nulls each field, so drawing between this and the next loadResources would dereference null.
     */
    public void releaseResources() {
        ResourceLoader.flush();
        ResourceLoader.releaseSheet(hudSprites);
        hudSprites = null;
        ResourceLoader.releaseSheet(sceneData.defaultSprites);
        sceneData.defaultSprites = null;
        ResourceLoader.releaseSheet(sceneData.soldierSprites);
        sceneData.soldierSprites = null;
        ResourceLoader.releaseSheet(mainSprites);
        mainSprites = null;
        ResourceLoader.releaseAnimation(skillEffect);
        skillEffect = null;
        ResourceLoader.releaseAnimation(warpEffect);
        warpEffect = null;
        ResourceLoader.releaseAnimation(infiniteEffect);
        infiniteEffect = null;
        ResourceLoader.releaseAnimation(infiniteChangeEffect);
        infiniteChangeEffect = null;
    }

    /**
     * IDLE restarts the slide-in from a 190 px offset; ACTIVE and DONE start their timer at 0.
     */
    private void setSlotState(int slot, int state) {
        switch (state) {
            case STATE_IDLE:
                slotTimers[slot] = 190;
                break;
            case STATE_ACTIVE:
                slotTimers[slot] = 0;
                break;
            case STATE_DONE:
                slotTimers[slot] = 0;
                break;
        }
        slotStates[slot] = state;
    }

    /**
     * slot is a saved slot index (lane * 3 + member), not a HUD slot; the result is that unit's
     * unitType, or -1 when the entry holds no unit.
     */
    public int getSlotSkillId(int slot) {
        return GameView.saveData.slotUnits[slot] >= 0 ? GameView.saveData.units.get(GameView.saveData.slotUnits[slot]).unitType : -1;
    }

    public void drawBackdrop() {
        // Frame 1 is stretched 2.4 times wide and twice as tall and drawn twice end to end, the
        // second copy starting exactly where the first ends, both shifted left by 32 plus
        // scrollOffset.
        float startX = -32.0f - scrollOffset;
        renderer.drawFrame(mainSprites, 0, 0.0f, 0.0f);
        renderer.drawFrameSized(mainSprites, 1, startX, 182.0f, mainSprites.frames[1].width * 2.4f, mainSprites.frames[1].height * 2);
        float endX = startX + mainSprites.frames[1].width * 2.4f;
        renderer.drawFrameSized(mainSprites, 1, endX, 182.0f, mainSprites.frames[1].width * 2.4f, mainSprites.frames[1].height * 2);
    }

    public void drawSlots() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slotStates[i] != NONE) drawSlot(i);
        }
    }

    /**
     * Scales about the frame's centre. Width 100 at scale 1.1 gives w = 110, so drawX = x - 5.
     * Mode 1 adds the unit cooldown overlay, which needs rangeBuf[1] > 0 whenever rangeBuf[0] > 0.
     */
    private void drawSlotSprite(ImageSheet sprites, int frame, int slot, float x, float y, float scale, boolean glow, float glowScale, int mode) {
        float w = sprites.frames[frame].width * scale;
        float h = sprites.frames[frame].height * scale;
        float drawX = x - (w - sprites.frames[frame].width) / 2.0f;
        float drawY = y - (h - sprites.frames[frame].height) / 2.0f;
        renderer.drawFrameSized(sprites, frame, drawX, drawY, w, h);

        if (mode == 1) {
            // Mode 1 is used only for slots 0–2, after drawSlot has checked that their targetIds
            // entry is non-negative.
            UnitState unit = gameState.effects.units[gameState.targetIds[slot]];
            if (unit.rangeBuf[0] > 0.0f) {
                // Darkened icon with the ready part drawn on top
                float barH = unit.rangeBuf[0] * h / unit.rangeBuf[1];
                // Example: rangeBuf {30, 120} with h = 146 gives barH = 36.5, so the icon is drawn
                // dark and its top three quarters (109.5 px on screen) drawn bright again; the
                // bright part grows as rangeBuf[0] falls.
                SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 1.0f);
                renderer.drawFrameSized(sprites, frame, drawX, drawY, w, h);
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                renderer.drawFramePart(sprites, frame, drawX, drawY, 0.0f, 0.0f,
                    sprites.frames[frame].width, sprites.frames[frame].height - sprites.frames[frame].height * unit.rangeBuf[0] / unit.rangeBuf[1],
                    w, h - barH);
            } else {
                if (glowScale <= 0.0f) {
                    SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 1.0f);
                }
                renderer.drawFrameSized(sprites, frame, drawX, drawY, w, h);
                if (glowScale <= 0.0f) {
                    SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }
        } else if (slot <= 2 && GameView.saveData.slotUnits[gameState.activeLane * 3 + slot] >= 0 &&
                   gameState.targetIds[gameState.activeLane * 3 + slot] != -100 &&
                   GameView.saveData.units.get(GameView.saveData.slotUnits[gameState.activeLane * 3 + slot]).countLimit > 0) {
            renderer.drawFrameScaled(GameView.commonImage, GameView.saveData.units.get(GameView.saveData.slotUnits[gameState.activeLane * 3 + slot]).countLimit + 36,
                drawX + 14.0f * scale, drawY + 78.0f * scale, scale);
        }

        // Slot 3 overlays frame + 2 as a gauge filled from the bottom while spriteIds[0] counts
        // down from spriteIds[1]: a 100 px frame with spriteIds {25, 100} gives fillH 25 and
        // emptyH 75, so source rows 75–100 are drawn 75 * scale below the top.
        if (slot == 3 && gameState.spriteIds[0] > 0) {
            float fillH = sprites.frames[frame + 2].height * gameState.spriteIds[0] / gameState.spriteIds[1];
            float emptyH = sprites.frames[frame + 2].height - fillH;
            renderer.drawFramePart(sprites, frame + 2, drawX, drawY + emptyH * scale,
                0.0f, emptyH,
                sprites.frames[frame + 2].width, fillH,
                sprites.frames[frame + 2].width * scale, fillH * scale);
        }

        if (glow && slotEnergy[slot] > 0.0f) {
            float glowAlpha = slotEnergy[slot];
            // Additive blending brightens the icon, and since colour and alpha both equal
            // slotEnergy the glow fades in and out with it.
            GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
            SpriteRenderer.setColor(glowAlpha, glowAlpha, glowAlpha, glowAlpha);
            // Frame 4 of commonImage is centred on the icon and rotated by slotAngle about its own
            // middle, passed as its half size, at scale * glowScale.
            float glowX = drawX + sprites.frames[frame].width / 2 * scale;
            float glowY = drawY + sprites.frames[frame].height / 2 * scale;
            renderer.drawFrameRotated(GameView.commonImage, 4, glowX, glowY,
                GameView.commonImage.frames[4].width / 2,
                GameView.commonImage.frames[4].height / 2,
                slotAngle[slot], scale * glowScale);
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            // Restores the ONE, ONE_MINUS_SRC_ALPHA blend so the draws that follow are not
            // additive.
            GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    private void drawSlot(int slot) {
        float baseX = slotRects[slot][0];
        float baseY = slotRects[slot][1];
        float scale = 1.0f;

        // Turns the slot's animation state into a y offset or a scale before the role-specific
        // drawing below.
        switch (slotStates[slot]) {
            case STATE_ACTIVE:
                if (slot == 0) scale = 1.0f + slotTimers[slot];
                break;
            case STATE_IDLE:
                // In IDLE the slot is drawn slotTimers px below its rect and rises as update
                // shrinks the timer.
                baseY += slotTimers[slot];
                break;
            case STATE_DONE:
                // DONE bounce: scale rises by 0.02 per count to 1.1 at count 5, then falls back;
                // counts 3 and 7 both give 1.06.
                if (slotTimers[slot] < 5) scale = 1.0f + 0.02f * slotTimers[slot];
                else scale = 1.0f + 0.02f * (10 - slotTimers[slot]);
                break;
        }

        switch (slot) {
            case 0:
            case 1:
            case 2: {
                int skillId = getSlotSkillId(gameState.activeLane * 3 + slot);
                if (skillId >= 0) {
                    // The unit code splits into a tier (the thousands) and a code; each icon sheet
                    // holds seven codes of five frames, frame tier being the dim icon and frame 4
                    // the lit one. Example: 2010 gives code 10, tier 2, sheet 1, frameDim 17 and
                    // frameLit 19.
                    int code = skillId % 1000;
                    int tier = skillId / 1000;
                    int frameDim = code % 7 * 5 + tier;
                    int frameLit = code % 7 * 5 + 4;
                    int sheet = code / 7;

                    if (gameState.targetIds[slot] >= 0) {
                        // Units of level 0 in unitTable show the dim frame at 0.2 in every
                        // channel, with no cooldown overlay or glow; other units glow only when
                        // canAct allows.
                        if (GameView.unitTable[code][tier].level > 0) {
                            if (gameState.effects.canAct(gameState.targetIds[slot])) {
                                drawSlotSprite(GameView.unitIcons[sheet], frameLit, slot, baseX, baseY, scale, true, 1.15f, 1);
                            } else {
                                drawSlotSprite(GameView.unitIcons[sheet], frameLit, slot, baseX, baseY, scale, false, 1.15f, 1);
                            }
                        } else {
                            SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 0.2f);
                            renderer.drawFrame(GameView.unitIcons[sheet], frameDim, baseX, baseY);
                            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        }
                    }
                }
                break;
            }

            case 3:
                // Shown only while the hero has skill charges; hero 0 uses frame 45 and any other
                // hero 46, and the gauge uses the frame two further on.
                if (GameView.saveData.skillCounts[GameView.saveData.heroIndex] > 0) {
                    if (GameView.saveData.heroIndex == 0) {
                        drawSlotSprite(hudSprites, 45, slot, baseX, baseY, scale, true, 0.87f, 0);
                    } else {
                        drawSlotSprite(hudSprites, 46, slot, baseX, baseY, scale, true, 0.87f, 0);
                    }
                }
                break;

            case 4:
            case 5: {
                int group = resolveSlotIndex(slot - 4);
                // Slot 5 appears only when all three lanes have laneActive false; && binds before
                // ||, so a group below 0 hides slot 4 as well.
                if (slot == 5 && countAliveSlots() <= 2 || group < 0) break;

                // The panel is frame 34 + group; its three members follow at half scale, 90 px
                // apart.
                drawSlotSprite(mainSprites, group + 34, slot, baseX, baseY, scale, true, 1.0f, 0);

                for (int j = 0; j < 3; j++) {
                    int skillId = getSlotSkillId(group * 3 + j);
                    // Worked out before the skillId check; for an empty slot (-1) these come out
                    // negative, but the check below keeps them from being used.
                    int code = skillId % 1000;
                    int tier = skillId / 1000;
                    int frameA = code % 7 * 5 + tier;
                    int frameB = code % 7 * 5 + 4;
                    int sheet = code / 7;

                    if (skillId >= 0 && gameState.laneOffsetY[group * 3 + j] > 0.0f) {
                        renderer.drawFrameScaled(GameView.unitIcons[sheet], frameA, 17.0f + baseX + j * 90, baseY + 29.0f, 0.5f);

                        if (gameState.laneCount[group] >= 0 && gameState.laneOffsetY[group * 3 + j] > 0.0f) {
                            // Pulsing highlight
                            float pulse;
                            // Triangle wave with period 40: laneCount 10 gives 0.5, 20 gives 1.0,
                            // 21 gives 0.95, 39 gives 0.05 and 40 gives 0.
                            if (gameState.laneCount[group] % 40 > 20)
                                pulse = 1.0f - 0.05f * (gameState.laneCount[group] % 20);
                            else
                                pulse = 0.05f * (gameState.laneCount[group] % 40);
                            SpriteRenderer.setColor(pulse, pulse, pulse, pulse);
                            renderer.drawFrame(mainSprites, 39, 24.0f + baseX + j * 90, 52.0f + baseY);
                            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        }

                        // laneOffsetY runs up to 100 and sets the fill as a percentage of frame
                        // 37's width, capped at full width: 50 fills half.
                        float gaugeW = mainSprites.frames[37].width * gameState.laneOffsetY[group * 3 + j] / 100.0f;
                        if (gaugeW > mainSprites.frames[37].width) gaugeW = mainSprites.frames[37].width;
                        renderer.drawFrameClip(mainSprites, 37, 24.0f + baseX + j * 90, baseY + 106.0f, 0.0f, 0.0f, gaugeW, mainSprites.frames[37].height);

                        // This bar shrinks as laneOffsetX grows: 25 leaves 75 % of frame 38, and
                        // anything above 100 clamps to zero width.
                        float drainW = mainSprites.frames[38].width - mainSprites.frames[38].width * gameState.laneOffsetX[group * 3 + j] / 100.0f;
                        if (drainW < 0.0f) drainW = 0.0f;
                        renderer.drawFrameClip(mainSprites, 38, 24.0f + baseX + j * 90, baseY + 114.0f, 0.0f, 0.0f, drainW, mainSprites.frames[38].height);
                    }
                }
                break;
            }

            case 6:
                drawSlotSprite(mainSprites, 30, slot, baseX, baseY, scale, true, 0.87f, 0);
                break;
        }
    }

    /**
     * Maps panel 0 or 1 to one of the two lanes other than activeLane, lower first: lane 0 gives 1
     * and 2, lane 1 gives 0 and 2, and lane 2 gives 0 and 1. If that lane's laneActive is set,
     * panel 0 falls back to panel 1's lane and panel 1 gives -1; with activeLane 0 and
     * laneActive[1] set, panel 0 shows lane 2. The recursion goes at most one level, since slot 1
     * never recurses.
     */
    private int resolveSlotIndex(int slot) {
        int index = 0;
        switch (gameState.activeLane) {
            case 0: index = slot + 1; break;
            case 1: if (slot == 1) index = 2; break;
            case 2: index = slot; break;
        }
        if (gameState.laneActive[index]) {
            if (slot == 0) index = resolveSlotIndex(1);
            else index = -1;
        }
        return index;
    }

    public void drawHud() {
        for (int i = 0; i < 3; i++) {
            // Portraits of the active lane's three members sit at x 282, 542 and 802; a negative
            // portrait index draws placeholder frame 2.
            if (GameView.saveData.portraits[gameState.activeLane * 3 + i] < 0) {
                renderer.drawFrame(mainSprites, 2, i * 260 + 282, 597.0f);
            } else {
                renderer.drawFrame(GameView.portraitSprites, GameView.saveData.portraits[gameState.activeLane * 3 + i], i * 260 + 282, 597.0f);
            }
        }

        renderer.drawFrame(mainSprites, 3, 0.0f, BattleData.hudY);
        renderer.drawFrame(mainSprites, gameState.activeLane + 31, 145.0f, 478.0f);

        drawClock();

        // The infinite effect plays only while at least two lanes have laneActive false.
        if (countAliveSlots() >= 2) {
            renderer.drawAnimation(infiniteEffect, 0.0f, 0.0f, cycleTime);
        }

        // Play time as hh:mm:ss
        String timeA = new StringBuilder(String.valueOf(GameView.app.clock.ticks % 216000 / 36000)).toString();
        // Each pair of digits is a base-60 field (ticks / 3600 mod 60, ticks / 60 mod 60 and ticks
        // mod 60) whose tens digit runs from 0 to 5; 4000 ticks read "01:06:40".
        String timeB = new StringBuilder(String.valueOf(timeA)).append(GameView.app.clock.ticks % 36000 / 3600).append(":").toString();
        String timeC = new StringBuilder(String.valueOf(timeB)).append(GameView.app.clock.ticks % 3600 / 600).toString();
        String timeD = new StringBuilder(String.valueOf(timeC)).append(GameView.app.clock.ticks % 600 / 60).append(":").toString();
        String timeE = new StringBuilder(String.valueOf(timeD)).append(GameView.app.clock.ticks % 60 / 10).toString();
        String timeF = new StringBuilder(String.valueOf(timeE)).append(GameView.app.clock.ticks % 10).toString();

        textRenderer.setFont(1, 28, 184, 244, 0, 255);
        textRenderer.setOutlineColor(0, 0, 0, 255);
        textRenderer.drawString(timeF, 1106.0f, 636.0f, -1, 20);
    }

    /**
     * Counts lanes whose laneActive flag is false, giving 0 to 3.
     */
    private int countAliveSlots() {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (!gameState.laneActive[i]) count++;
        }
        return count;
    }

    private void drawClock() {
        // The same six base-60 digits as the play time, taken from (int) power: the first four are
        // drawn as frame 4 + digit at y 563, and the last two as frame 14 + digit at y 571.
        int segment = (int)gameState.power % 216000 / 36000;
        renderer.drawFrameScaled(mainSprites, segment + 4, 929.0f, 563.0f, 1.0f);

        segment = (int)gameState.power % 36000 / 3600;
        renderer.drawFrameScaled(mainSprites, segment + 4, 966.0f, 563.0f, 1.0f);

        segment = (int)gameState.power % 3600 / 600;
        renderer.drawFrameScaled(mainSprites, segment + 4, 1016.0f, 563.0f, 1.0f);

        segment = (int)gameState.power % 600 / 60;
        renderer.drawFrameScaled(mainSprites, segment + 4, 1053.0f, 563.0f, 1.0f);

        segment = (int)gameState.power % 60 / 10;
        renderer.drawFrameScaled(mainSprites, segment + 14, 1102.0f, 571.0f, 1.0f);

        segment = (int)gameState.power % 10;
        renderer.drawFrameScaled(mainSprites, segment + 14, 1132.0f, 571.0f, 1.0f);
    }

    private void tickClock() {
        // While BattleScene.paused is set, neither the check nor the step runs.
        if (!BattleScene.paused) {
            // Leaves the battle when the value no longer matches its encoded copy
            if (gameState.encodedPower != NativeUtils.Net_Encode((int)gameState.power)) {
                GameView.requestScene(10000);
                gameState.startExit = true;
            }
            // Since power grows by 0.5, (int) power changes on every second update; re-encoding
            // right after the step keeps the pair matched, so any other code that changes power
            // must also store its Net_Encode in encodedPower, or the next tick requests scene
            // 10000.
            gameState.power += 0.5f;
            gameState.encodedPower = NativeUtils.Net_Encode((int)gameState.power);
        }
    }

    public void drawEffects() {
        gameState.effects.refreshSlotIndices();

        for (int i = 0; i < 3; i++) {
            // A non-negative laneHits entry is a warp count from 0 to 28 that update advances and
            // that selects the warp frame, drawn at the target unit's hpRatio as x and mpRatio
            // plus hudY as y; units whose levelA is 3 are skipped.
            if (gameState.laneHits[i] >= 0) {
                int targetId = gameState.targetIds[i];
                if (targetId >= 0 && gameState.effects.units[targetId].levelA != 3) {
                    SpriteRenderer rend = renderer;
                    SpriteList warp = warpEffect;
                    float unitX = gameState.effects.units[targetId].hpRatio;
                    float laneY = BattleData.hudY;
                    rend.drawAnimation(warp, unitX, gameState.effects.units[targetId].mpRatio + laneY, gameState.laneHits[i]);
                }
            }
        }

        // During counts 0–15 the change effect draws two layers, frames 0–15 at x selectedTeam *
        // 300 and frames 16–31 at the origin; count 4 draws frames 4 and 20.
        if (gameState.laneHits[0] >= 0 && gameState.laneHits[0] <= 15) {
            renderer.drawAnimation(infiniteChangeEffect, selectedTeam * 300, 0.0f, gameState.laneHits[0]);
            renderer.drawAnimation(infiniteChangeEffect, 0.0f, 0.0f, gameState.laneHits[0] + 16);
        }
    }

    public void update() {
        for (int i = 0; i < 3; i++) {
            if (gameState.laneHits[i] >= 0) {
                // The warp count steps from 0 to 28 and goes back to -1 on the update that would
                // make it 29.
                gameState.laneHits[i]++;
                if (gameState.laneHits[i] >= 29) {
                    gameState.laneHits[i] = -1;
                }
                // The lane switch happens at count 15: updateSlotStats runs while activeLane still
                // holds the old lane, then activeLane takes gameState.slot before summonSlots
                // runs; drawEffects stops the change effect at the same count.
                if (gameState.targetIds[i] >= 0 && gameState.laneHits[i] == 15) {
                    gameState.effects.updateSlotStats();
                    gameState.activeLane = gameState.slot;
                    gameState.effects.summonSlots();
                }
            }

            // While laneCount[i] > 0 it counts down once per update, and each started gauge (above
            // 0) grows by about 1/300 per update up to 100, so one point takes 300 updates.
            if (gameState.laneCount[i] > 0) {
                for (int j = 0; j < 3; j++) {
                    if (gameState.laneOffsetY[i * 3 + j] > 0.0f) {
                        gameState.laneOffsetY[i * 3 + j] += 0.0033333334f;
                        if (gameState.laneOffsetY[i * 3 + j] > 100.0f) {
                            gameState.laneOffsetY[i * 3 + j] = 100.0f;
                        }
                    }
                }
                gameState.laneCount[i]--;
            }
        }

        for (int i = 0; i < SLOT_COUNT; i++) {
            switch (slotStates[i]) {
                case STATE_ACTIVE:
                    // The slot 3 glow follows the skill gauge: it fades while spriteIds[0] > 0 and
                    // spins and grows once the gauge is empty.
                    if (i == 3) {
                        if (gameState.spriteIds[0] > 0) {
                            if (slotEnergy[i] > 0.0f) slotEnergy[i] -= 0.1f;
                        } else {
                            slotAngle[i] = (slotAngle[i] + 5.0f) % 360.0f;
                            if (slotEnergy[i] < 1.0f) slotEnergy[i] += 0.1f;
                        }
                    }
                    break;
                case STATE_IDLE:
                    // Integer step of a tenth, 190 → 171 → 154 → 139 → 126 → 114, moving the slot
                    // up in drawSlot.
                    slotTimers[i] -= slotTimers[i] / 10;
                    if (slotTimers[i] < 0.5f) {
                        slotTimers[i] = 0;
                        setSlotState(i, STATE_ACTIVE);
                    }
                    // On the fifth update from 190 the timer is 114, below 120, which starts the
                    // next slot's slide if that slot is NONE, so slots can enter one after
                    // another.
                    if (i < 6 && slotTimers[i] < 120 && slotStates[i + 1] == NONE) {
                        setSlotState(i + 1, STATE_IDLE);
                    }
                    break;
                case STATE_DONE:
                    // The bounce lasts until the count reaches 10, about ten updates, and
                    // onSlotTapped ignores the slot until it is ACTIVE again.
                    if (++slotTimers[i] >= 10) {
                        setSlotState(i, STATE_ACTIVE);
                    }
                    break;
            }

            if (slotCooldowns[i][0] > 0) slotCooldowns[i][0]--;
        }

        // Glow for the three unit icons grows while the unit's rangeBuf[0] is 0 or less and fades
        // while it is above 0 or when the slot has no target.
        for (int i = 0; i < 3; i++) {
            if (GameView.saveData.slotUnits[gameState.activeLane * 3 + i] >= 0) {
                if (gameState.targetIds[i] >= 0) {
                    if (gameState.effects.units[gameState.targetIds[i]].rangeBuf[0] <= 0.0f) {
                        slotAngle[i] = (slotAngle[i] + 5.0f) % 360.0f;
                        if (slotEnergy[i] < 1.0f) slotEnergy[i] += 0.1f;
                    } else {
                        if (slotEnergy[i] > 0.0f) slotEnergy[i] -= 0.1f;
                    }
                    // Holding [0] at the reload value while a target exists means the countdown
                    // above only lowers it once the target is gone.
                    slotCooldowns[i][0] = slotCooldowns[i][1];
                } else {
                    if (slotEnergy[i] > 0.0f) slotEnergy[i] -= 0.1f;
                }
            }
        }

        // The skill gauge filled by startSkill drains by one per update.
        if (gameState.spriteIds[0] > 0) gameState.spriteIds[0]--;

        // The post-increment compares the old value: 464 becomes 465, and 465 goes back to 317, so
        // cycleTime stays within 317–465.
        if (cycleTime++ >= GameConstants.CYCLE_END) {
            cycleTime = GameConstants.CYCLE_START;
        }

        // The skill step and the counter tick run after all slot updates, in this order.
        advanceSkill();
        tickClock();
    }

    public void drawSkillEffect() {
        if (skillState >= 0) {
            renderer.drawAnimation(skillEffect, 0.0f, 0.0f, animFrame);
        }
    }

    public void startSkill() {
        // Filling the gauge to spriteIds[1] blocks slot 3 until it drains; the animation and
        // script step restart, and the hero's sound (24 + heroIndex) plays.
        gameState.spriteIds[0] = gameState.spriteIds[1];
        animFrame = 0;
        stepIndex = 0;
        skillState = 1;
        Sound.PlayEffSnd(GameView.saveData.heroIndex + 24);
    }

    public void advanceSkill() {
        if (skillState >= 0) {
            // Each skillSteps row is {frame, a, b}: when animFrame reaches the row's frame,
            // castSkill(a, b) fires with a screen shake of 60. stepIndex stops at 5, so at most
            // six rows are used per hero.
            if (BattleData.skillSteps[GameView.saveData.heroIndex][stepIndex][0] == animFrame) {
                gameState.effects.castSkill(BattleData.skillSteps[GameView.saveData.heroIndex][stepIndex][1], BattleData.skillSteps[GameView.saveData.heroIndex][stepIndex][2]);
                Screen.shakeStrength = 60.0f;
                if (stepIndex < 5) stepIndex++;
            }
            // The skill ends on the update that shows the last frame: with 60 frames, animFrame
            // runs 0–59 and skillState becomes NONE on the 60th update.
            if (animFrame < skillEffect.frameCount - 1) {
                animFrame++;
            } else {
                skillState = NONE;
            }
        }
    }

    public void drawIntro() {
        renderer.setFillColor(0.0f, 0.0f, 0.0f, 0.7f);
        SpriteRenderer rend = renderer;
        rend.fillRect(0.0f, 0.0f, 1200.0f, 720.0f);
        // Frame 28 is scaled by introProgress and centred across the 1200-wide fill and about y
        // 358; the digit and button offsets scale too, so they stay put on the panel as it grows.
        float originX = (1200.0f - mainSprites.frames[28].width * introProgress) / 2.0f;
        float originY = 358.0f - mainSprites.frames[28].height / 2 * introProgress;
        renderer.drawFrameScaled(mainSprites, 28, originX, originY, introProgress);

        textRenderer.setFont(1, 18, 255, 246, 0, 255);
        textRenderer.setOutlineColor(0, 0, 0, 255);

        int segment = (int)gameState.power % 216000 / 36000;
        renderer.drawFrameScaled(mainSprites, segment + 4, originX + 306.0f * introProgress, originY + 115.0f * introProgress, introProgress);
        segment = (int)gameState.power % 36000 / 3600;
        renderer.drawFrameScaled(mainSprites, segment + 4, originX + 343.0f * introProgress, originY + 115.0f * introProgress, introProgress);
        segment = (int)gameState.power % 3600 / 600;
        renderer.drawFrameScaled(mainSprites, segment + 4, originX + 393.0f * introProgress, originY + 115.0f * introProgress, introProgress);
        segment = (int)gameState.power % 600 / 60;
        renderer.drawFrameScaled(mainSprites, segment + 4, originX + 430.0f * introProgress, originY + 115.0f * introProgress, introProgress);
        segment = (int)gameState.power % 60 / 10;
        renderer.drawFrameScaled(mainSprites, segment + 14, originX + 479.0f * introProgress, originY + 123.0f * introProgress, introProgress);
        segment = (int)gameState.power % 10;
        renderer.drawFrameScaled(mainSprites, segment + 14, originX + 509.0f * introProgress, originY + 123.0f * introProgress, introProgress);

        // Frame 29 is drawn plain until updateIntro finishes; after that the app's effectDrawer
        // draws it pulsing.
        if (introState == 0) {
            renderer.drawFrameScaled(mainSprites, 29, originX + 339.0f * introProgress, originY + 216.0f * introProgress, introProgress);
        } else {
            GameView.app.effectDrawer.drawPulse(mainSprites, 29, originX + 339.0f * introProgress, originY + 216.0f * introProgress, 354, 0);
        }
    }

    public void updateIntro() {
        switch (introState) {
            case 0:
                // Closes a quarter of the gap each update (0.25, 0.4375, 0.578…), passing 0.999
                // after about 25 updates, then snaps to 1.
                introProgress += (1.0f - introProgress) / 4.0f;
                if (introProgress >= 0.999f) {
                    introProgress = 1.0f;
                    introState = 1;
                }
                break;
        }
    }

    private void onSlotTapped(int slot) {
        // Only ACTIVE slots respond; slots 0–3 and 6 switch to DONE at once, which also makes them
        // ignore taps for the length of the bounce.
        if (slotStates[slot] == STATE_ACTIVE) {
            if (slot != 4 && slot != 5) setSlotState(slot, STATE_DONE);

            switch (slot) {
                case 0:
                case 1:
                case 2: {
                    if (getSlotSkillId(gameState.activeLane * 3 + slot) >= 0 && gameState.targetIds[slot] >= 0) {
                        UnitState unit = gameState.effects.units[gameState.targetIds[slot]];
                        // The unit acts only when its posXY[0] is above 0 and its rangeBuf[0]
                        // shows it has recharged.
                        if (unit.posXY[0] > 0.0f && unit.rangeBuf[0] <= 0.0f) {
                            Sound.PlayEffSnd(0);
                            gameState.effects.activateUnit(gameState.targetIds[slot]);
                        }
                    }
                    break;
                }
                case 3:
                    // Needs a skill charge for the hero, an empty gauge and no skill already
                    // running.
                    if (GameView.saveData.skillCounts[GameView.saveData.heroIndex] > 0 && gameState.spriteIds[0] <= 0 && skillState < 0) {
                        Sound.PlayEffSnd(0);
                        startSkill();
                    }
                    break;
                case 4:
                case 5: {
                    if (cycleTime < GameConstants.CYCLE_START) {
                        MessageDialog.show("아직 팀교체를 할 수 없습니다", 1);
                    } else {
                        // group is worked out as in drawSlot; slot 5 is ignored unless all three
                        // lanes have laneActive false.
                        int group = resolveSlotIndex(slot - 4);
                        if (slot != 5 || countAliveSlots() > 2) {
                            Sound.PlayEffSnd(0);
                            gameState.setSlot(group);
                            selectedTeam = slot - 4;
                        }
                    }
                    break;
                }
                case 6:
                    Sound.PlayEffSnd(0);
                    // Freezes the battle before opening popup 62.
                    BattleScene.frozen = true;
                    gameState.game.popups.open(62);
                    setSlotState(slot, STATE_DONE);
                    break;
            }
        }
    }

    public void onTouch(float x, float y) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Only the first padded rect containing the point fires, so a tap in the 5 px overlap
            // between slots 4 and 5 reaches slot 4 alone.
            if (MathUtil.inRect(slotRects[i][0] - 5, slotRects[i][1] - 5, slotRects[i][2] + 10, slotRects[i][3] + 10, x, y)) {
                onSlotTapped(i);
                break;
            }
        }
    }

    /** The stage battle's HUD, whose effects and numbers this battle shows its hits with. */
    public com.obreto.ms.kr.battle.BattleScene2 effectRenderer;

    /** The unit code of a slot, or a negative value for an empty one. */
    public int setSlot(int slot) {
        // Forwards to getSlotSkillId, so slot is a saved slot index.
        return getSlotSkillId(slot);
    }
}
