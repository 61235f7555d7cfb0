/*
 * Runs the tower stage's battle HUD. It covers eight touch slots along the bottom: the hero skill
 * in slot 0, three soldier rows in 1 to 3, the three hand units in 4 to 6 and a button in 7. It
 * also draws each unit's overhead bars and effect frames, the background, the intro animation and
 * the result panel. reset must run at stage start and loadSprites before any draw, because
 * together they fill the arrays and sheets the other methods read. Each tick, tickSlots advances
 * waits, press animations, glow and the hero skill, and handleTouch passes a touch to useSlot,
 * which spends levelGold[1] only after comparing it with its encoded copy. After the fight,
 * updateResultAnim grows and spins the panel that drawResult paints.
 */
package com.obreto.ms.kr.battle6;

import com.obreto.ms.battle.StageRecord;
import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleScene2;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.UpgradeCurve;

public class TowerStage2
{
    public static final int SLOT_COUNT = 8;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    /**
     * Full wait in ticks for hand slots 4 to 6; reset stores it as cooldowns[i][1] for each filled
     * hand slot.
     */
    public static final int COOLDOWN_TICKS = 600;
    /**
     * Starting value of checksum; reset adds the seven slot prices to it.
     */
    public static final int CHECKSUM_SEED = 12313256;

    BattleScene2 game;
    public ImageSheet towerSprites;
    public ImageSheet defaultSprites;
    ImageSheet bgSprites;
    public SpriteList startAnim;
    int startFrame;

    SpriteRenderer renderer;
    TextRenderer drawer;

    public com.obreto.ms.kr.battle.BattleScene2 resources;

    /**
     * One {x, y, width, height} box per slot index. drawSlot uses x and y as the draw origin, and
     * handleTouch widens each box by 5 pixels on every side before hit testing.
     */
    public int[][] slotRects = {{68, 565, 142, 135}, {219, 566, 138, 132}, {369, 566, 138, 132}, {519, 566, 138, 132}, {669, 566, 138, 132}, {819, 566, 138, 132}, {969, 566, 138, 132}, {1119, 653, 70, 59}};

    /**
     * Gold price of slots 0 to 6; slot 7 has no price, hence seven entries. reset sets index 0 to
     * 500, takes 1 to 3 from unitInfos and 4 to 6 from the hand units' spawnCost.
     */
    public int[] slotCosts;

    /**
     * Per slot, [0] is the ticks still to wait and [1] the full wait. tickSlots lowers [0] by one
     * per tick while it is above 0, and useSlot accepts a slot once [0] is 0 or less.
     */
    private int[][] cooldowns;
    /**
     * Current and maximum value of the counter and bar drawn by drawBackground.
     */
    public int[] coinCounts;
    /**
     * Press animation state per slot: STATE_ACTIVE after a touch is handled, then back to
     * STATE_IDLE after 10 ticks in tickSlots.
     */
    int[] slotState;
    /**
     * Ticks spent in the current state. setSlotState zeroes it on every change and only
     * STATE_ACTIVE advances it, so it stays 0 while idle.
     */
    int[] slotTimer;
    /**
     * Current frame of the hero skill animation in resources.skillSprites; it is also the clock
     * that skill schedule rows are matched against.
     */
    private int stepIndex;
    /**
     * Row of BattleScene.skillSchedule waiting to fire; updateSkill never takes it past 5.
     */
    private int hitIndex;
    /**
     * Rotation in degrees of each slot's glow ring, stepped by 5 and wrapped at 360 while the slot
     * is ready.
     */
    float[] slotAngle;
    /**
     * Glow ring strength per slot, moved by 0.1 per tick toward 1 or 0 and used as the ring's
     * color and alpha.
     */
    float[] slotGlow;
    /**
     * -1 while no hero skill plays; selectSlot sets it to its argument and updateSkill returns it
     * to -1 after the last animation frame.
     */
    public int activeSlot;

    /**
     * Seed plus the seven slot prices, computed by reset.
     */
    public int checksum;
    /**
     * Counts from 0 to 90 during result phase 1 and drives the bobbing icon in drawResult.
     */
    int blinkTimer;
    /**
     * Brightness of background frame 2 in twentieths: 20 draws it fully, and each tickSlots call
     * lowers it by one.
     */
    public int fadeTimer;
    float spinAngle;
    /**
     * Result panel scale, from 0 at reset up to 1 through updateResultAnim.
     */
    float scale;
    /**
     * Result panel phase: 0 while it grows, 1 once it has reached full size.
     */
    public int phase;
    /**
     * Intro animation frame at which updateStart sets game.state to 1 and plays sound 1.
     */
    public static final int START_EFFECT_FRAME = 83;
    public boolean belowBest;
    /**
     * The save's encodeKey as it was at reset, compared with the current value on the result
     * panel.
     */
    int startCoins;

    /**
     * Takes the renderer and text drawer from the scene. resources and effectLayer end up naming
     * the same object, so sprites and counts set through either are shared.
     */
    public TowerStage2(BattleScene2 game)
    {
        this.game = game;
        renderer = game.graphics;
        drawer = game.camera;
        resources = game.game.battleScene.scene;
        effectLayer = resources;
        slotGlow = new float[SLOT_COUNT];
        slotAngle = new float[SLOT_COUNT];
        slotState = new int[SLOT_COUNT];
        slotTimer = new int[SLOT_COUNT];
        coinCounts = new int[2];
        cooldowns = new int[SLOT_COUNT][2];
        // Seven entries, one per slot that has a price; slot 7 has none.
        slotCosts = new int[7];
    }

    /**
     * Prepares every counter for a new stage from the save data. Call it before tickSlots, drawHud
     * or useSlot, since those read slotCosts, cooldowns and heroCosts.
     */
    public void reset()
    {
        for (int i = 0; i < SLOT_COUNT; i++)
        {
            setSlotState(i, STATE_IDLE);
        }

        // Empties the shared scene's effect, bullet and item counts.
        resources.effectCount = 0;
        resources.bulletCount = 0;
        resources.itemCount = 0;
        // Same y at which drawBackground places the ground image, frame 1 of bgSprites.
        BattleScene.groundY = 487;
        // Both coin counters start equal, so the bar in drawBackground starts full. For example,
        // the tower's row 8 (707's third level) at 3 gives 3 * 500 + 5000 = 6500.
        coinCounts[0] = coinCounts[1] = GameView.saveData.handLevels[2] * 500 + 5000;
        stepIndex = 0;
        hitIndex = 0;
        activeSlot = -1;
        fadeTimer = 0;
        // heroCosts holds the hero skill's wait: [0] is ticks left and [1] the full wait from
        // UpgradeCurve. Starting [0] at 0 makes the skill usable at once.
        game.heroCosts[0] = 0;
        game.heroCosts[1] = UpgradeCurve.calcTimeLimit(GameView.saveData.heroIndex, GameView.saveData.heroCounts[GameView.saveData.heroIndex]);
        slotCosts[0] = 500;
        int typeId;

        // Soldier slots 1 to 3 read soldier rows 0 to 2. Their wait starts at 0, so they can be
        // used at once.
        for (int i = 1; i < 4; i++)
        {
            // rowIndex picks a unitInfos entry for this row from its handWeights value; the price
            // and the wait both come from that entry.
            typeId = DamageCalc.rowIndex(i - 1, GameView.saveData.handWeights[i - 1]);
            slotCosts[i] = GameView.unitInfos[typeId].cost;
            cooldowns[i][0] = 0;
            // The tower's row 7 (707's second level) shortens the cooldown by 20 ticks per level,
            // e.g. 300 - 2 * 20 = 260. The result is not clamped, and a value of 0 or less leaves
            // the slot with no wait and no cooldown bar.
            cooldowns[i][1] = GameView.unitInfos[typeId].cooldown - GameView.saveData.handLevels[1] * 20;
        }

        // Hand slots 4 to 6. An empty hand slot (handSlots[i] below 0) is skipped, so its price
        // and wait keep what they held before, which is 0 after construction.
        for (int i = 0; i < 3; i++)
        {
            if (GameView.saveData.handSlots[i] >= 0)
            {
                UnitSlot unitSlot = GameView.saveData.unitSlots.get(GameView.saveData.handSlots[i]);
                // unitType packs two indices: the remainder by 1000 is the first index and the
                // quotient the second, so 2005 reads unitTable[5][2].
                StageRecord unitDef = GameView.unitTable[unitSlot.unitType % 1000][unitSlot.unitType / 1000];
                slotCosts[i + 4] = unitDef.spawnCost;
                cooldowns[i + 4][0] = 0;
                cooldowns[i + 4][1] = COOLDOWN_TICKS;
            }
        }

        // Runs only after all seven prices are set; drawHud later draws StageText.numberStrings
        // for slots 0 to 6.
        StageText.formatNumbers(slotCosts);
        startFrame = 0;
        phase = 0;
        scale = 0;

        // belowBest is true only when startLevel is past lastTargetIndex, the highest floor won.
        // drawResult then shows the stage reward, otherwise frame 25.
        if (GameView.saveData.lastTargetIndex < game.startLevel)
        {
            belowBest = true;
        }
        else
        {
            belowBest = false;
        }

        // Random start angle for the spinning frame 22 on the result panel.
        spinAngle = MathUtil.randomInt(360);
        startCoins = GameView.saveData.encodeKey;
        // Example: prices 500, 100, 150, 200, 0, 0, 0 give 12313256 + 950 = 12314206.
        checksum = CHECKSUM_SEED;

        for (int i = 0; i < 7; i++)
        {
            checksum += slotCosts[i];
        }

        blinkTimer = 0;
    }

    /**
     * Creates each sheet and queues its loading with GameView. Hero index 0 gets one skill
     * animation file and every other index the second. startAnim must be ready before drawStart or
     * updateStart read its frameCount.
     */
    public void loadSprites()
    {
        startAnim = new SpriteList();
        GameView.queueDrawTextEvent(startAnim, "tower_start.fda");
        bgSprites = new ImageSheet();
        GameView.queueImageTextEvent(bgSprites, "tower_bg00.ida");
        towerSprites = new ImageSheet();
        GameView.queueImageTextEvent(towerSprites, "tower_game.ida");
        defaultSprites = new ImageSheet();
        GameView.queueImageTextEvent(defaultSprites, "tower_default.ida");
        resources.defaultSprites = new ImageSheet();
        GameView.queueImageTextEvent(resources.defaultSprites, "game_default.ida");
        resources.soldierSprites = new ImageSheet();
        GameView.queueImageTextEvent(resources.soldierSprites, "soldierlv.ida");
        resources.skillSprites = new SpriteList();

        if (GameView.saveData.heroIndex == 0)
        {
            GameView.queueDrawTextEvent(resources.skillSprites, "josuck_skill.fda");
        }
        else
        {
            GameView.queueDrawTextEvent(resources.skillSprites, "aebong_skill.fda");
        }
    }

    /**
     * Releases the five image sheets and nulls their fields, so no draw should run again until
     * loadSprites has. startAnim and skillSprites are left as they are.
     */
    public void releaseSprites()
    {
        ResourceLoader.release(bgSprites);
        bgSprites = null;
        ResourceLoader.release(towerSprites);
        towerSprites = null;
        ResourceLoader.release(defaultSprites);
        defaultSprites = null;
        ResourceLoader.release(resources.defaultSprites);
        resources.defaultSprites = null;
        ResourceLoader.release(resources.soldierSprites);
        resources.soldierSprites = null;
    }

    /**
     * Both states restart the slot's timer, so any state change, even to the same state, begins
     * the press animation or idle period from tick 0.
     */
    private void setSlotState(int slotIndex, int newState)
    {
        switch (newState)
        {
            case STATE_IDLE:
                slotTimer[slotIndex] = 0;
                break;
            case STATE_ACTIVE:
                slotTimer[slotIndex] = 0;
                break;
        }

        slotState[slotIndex] = newState;
    }

    /**
     * Draws one unit's overhead panel, health bar, wait bar, counts and status icon, then the
     * effect frames for guard, lanes, sortKey, skillCost, skillPower, burnTurns and reviveCount.
     * Units parked at x -999 and units whose levelA is 3 or 6 draw nothing.
     */
    public void drawUnit(UnitState unit)
    {
        float scale;

        if (unit.position[0] != -999 && unit.levelA != 3 && unit.levelA != 6)
        {
            // Fades in over 20 ticks: fadeIn 10 sets all channels to 0.5. At 0 the body is skipped
            // below, yet the effect frames later in the method still draw at full color.
            if (unit.fadeIn < 20)
            {
                scale = 0.05f * unit.fadeIn;
                SpriteRenderer.setColor(scale, scale, scale, scale);
            }

            if (unit.fadeIn > 0)
            {
                if (unit.isHero)
                {
                    // Heroes without a rank mark center panel frame 11 on the unit; with one, the
                    // mark is placed to the panel's left.
                    if (unit.rankMark <= 0)
                    {
                        float posX = unit.position[0] - resources.defaultSprites.frames[11].width / 2;
                        float posY = unit.position[1] - resources.defaultSprites.frames[11].height / 2;
                        // Health bar width in pixels is frame 12's width times hp[0] / hp[1], e.g.
                        // 60 * 30 / 120 = 15. The same width is used for the enemy frame 13 and
                        // the ally frame 12.
                        float barWidth = resources.defaultSprites.frames[12].width * unit.hp[0] / unit.hp[1];
                        renderer.drawImage(resources.defaultSprites, 11, posX, posY);

                        if (unit.isEnemy)
                        {
                            renderer.drawImageRegion(resources.defaultSprites, 13, posX + 4, posY + 2, 0, 0, barWidth, resources.defaultSprites.frames[13].height);
                        }
                        else
                        {
                            renderer.drawImageRegion(resources.defaultSprites, 12, posX + 4, posY + 2, 0, 0, barWidth, resources.defaultSprites.frames[12].height);
                        }

                        // While rangeBuf[0] is above 0, frame 14 is clipped to a width taken from
                        // rangeBuf[0] against rangeBuf[1]. At 0 or below, frame 15 is drawn whole
                        // in the same place.
                        if (unit.rangeBuf[0] > 0)
                        {
                            barWidth = resources.defaultSprites.frames[14].width * (1 - unit.rangeBuf[0] / unit.rangeBuf[1]);
                            renderer.drawImageRegion(resources.defaultSprites, 14, posX + 4, posY + 13, 0, 0, barWidth, resources.defaultSprites.frames[14].height);
                        }
                        else
                        {
                            renderer.drawImage(resources.defaultSprites, 15, posX + 4, posY + 13);
                        }
                    }
                    else
                    {
                        // Centers the rank mark, a 2 pixel gap and panel frame 11 as one block,
                        // measuring every mark with frame 37's width.
                        float posX = unit.position[0] - (resources.defaultSprites.frames[11].width + GameView.commonImage.frames[37].width + 2) / 2;
                        float posY = unit.position[1] - resources.defaultSprites.frames[11].height / 2;
                        float barWidth = resources.defaultSprites.frames[12].width * unit.hp[0] / unit.hp[1];
                        // Rank mark frames start after 36, so rankMark 1 uses frame 37.
                        renderer.drawImage(GameView.commonImage, 36 + unit.rankMark, posX, posY);
                        posX += GameView.commonImage.frames[37].width + 2;
                        renderer.drawImage(resources.defaultSprites, 11, posX, posY);

                        if (unit.isEnemy)
                        {
                            renderer.drawImageRegion(resources.defaultSprites, 13, posX + 4, posY + 2, 0, 0, barWidth, resources.defaultSprites.frames[13].height);
                        }
                        else
                        {
                            renderer.drawImageRegion(resources.defaultSprites, 12, posX + 4, posY + 2, 0, 0, barWidth, resources.defaultSprites.frames[12].height);
                        }

                        if (unit.rangeBuf[0] > 0)
                        {
                            barWidth = resources.defaultSprites.frames[14].width * (1 - unit.rangeBuf[0] / unit.rangeBuf[1]);
                            renderer.drawImageRegion(resources.defaultSprites, 14, posX + 4, posY + 13, 0, 0, barWidth, resources.defaultSprites.frames[14].height);
                        }
                        else
                        {
                            renderer.drawImage(resources.defaultSprites, 15, posX + 4, posY + 13);
                        }
                    }

                    // flags[6] picks the label. 0 shows the icon, white text and yellow text plus
                    // the status icon 35 pixels up. Other values below 2 show only the status icon
                    // 17 pixels up, and 2 or more show neither.
                    if (GameView.saveData.flags[6] == 0)
                    {
                        drawer.setFont(2, 20, 0xFF, 0xFF, 0xFF, 0xFF);
                        drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
                        float textWidth = TextRenderer.measureText(StageText.textPool[unit.parryCount], -2);
                        // Centers icon, white text and yellow text as one row, measuring the icon
                        // with frame 5's width.
                        float posX = unit.position[0] - (GameView.commonImage.frames[5].width + textWidth + TextRenderer.measureText(StageText.textPool[unit.parryCount + 1], -2)) / 2;
                        renderer.drawScaled(GameView.commonImage, unit.iconBase + 4, posX, unit.position[1] - 42, 1);
                        posX += GameView.commonImage.frames[5].width;
                        drawer.drawText(StageText.textPool[unit.parryCount], posX, unit.position[1] - 32, -2, 0);
                        drawer.setFont(2, 20, 0xFF, 0xDE, 0x0D, 0xFF);
                        drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
                        // The yellow text starts one pixel past the white text's measured width.
                        drawer.drawText(StageText.textPool[unit.parryCount + 1], posX + (1 + textWidth), unit.position[1] - 32, -2, 0);

                        // The status icon shows only when no guard, lane, attack or skill effect
                        // is running and chainCount is not 0.
                        if (unit.guardMode <= 0 && unit.lanes[0] <= 0 && unit.chainCount != 0 && unit.attackCount <= 0 && unit.skillPower <= 0)
                        {
                            float iconX = unit.position[0] - GameView.commonImage.frames[unit.statusB].pivotX;
                            float iconY = unit.position[1] - 35 - GameView.commonImage.frames[unit.statusB].pivotY;
                            renderer.drawImage(GameView.commonImage, unit.statusB, iconX, iconY);
                        }
                    }
                    else if (unit.guardMode <= 0 && unit.lanes[0] <= 0 && unit.chainCount != 0 && unit.attackCount <= 0 && unit.skillPower <= 0 && GameView.saveData.flags[6] < 2)
                    {
                        float iconX = unit.position[0] - GameView.commonImage.frames[unit.statusB].pivotX;
                        float iconY = unit.position[1] - 17 - GameView.commonImage.frames[unit.statusB].pivotY;
                        renderer.drawImage(GameView.commonImage, unit.statusB, iconX, iconY);
                    }
                }
                else
                {
                    // Soldiers get panel frame 8, with the health bar 25 pixels in: frame 10 for
                    // enemies, 9 for allies.
                    float posX = unit.position[0] - resources.defaultSprites.frames[8].width / 2;
                    float posY = unit.position[1] - resources.defaultSprites.frames[8].height / 2;
                    float barWidth = resources.defaultSprites.frames[9].width * unit.hp[0] / unit.hp[1];
                    renderer.drawImage(resources.defaultSprites, 8, posX, posY);
                    // statusA is 1-based here: statusA 1 draws soldierSprites frame 0.
                    renderer.drawImage(resources.soldierSprites, unit.statusA - 1, posX + 3, posY + 1);

                    if (unit.isEnemy)
                    {
                        renderer.drawImageRegion(resources.defaultSprites, 10, posX + 25, posY + 5, 0, 0, barWidth, resources.defaultSprites.frames[10].height);
                    }
                    else
                    {
                        renderer.drawImageRegion(resources.defaultSprites, 9, posX + 25, posY + 5, 0, 0, barWidth, resources.defaultSprites.frames[9].height);
                    }

                    if (unit.guardMode <= 0 && unit.lanes[0] <= 0 && unit.chainCount != 0 && unit.attackCount <= 0 && unit.skillPower <= 0)
                    {
                        posX = unit.position[0] - GameView.commonImage.frames[unit.statusB].pivotX;
                        posY = unit.position[1] - 10 - GameView.commonImage.frames[unit.statusB].pivotY;
                        renderer.drawImage(GameView.commonImage, unit.statusB, posX, posY);
                    }
                }
            }

            // Undoes the fade tint before the effect frames, so those draw at full color.
            if (unit.fadeIn < 20)
            {
                SpriteRenderer.setColor(1, 1, 1, 1);
            }

            // The guard effect fades in over 10 ticks of guardMode (4 gives 0.4), and its frame is
            // 360 - 3 * guardMode, e.g. 348 at guardMode 4. Heroes show it 70 pixels up, soldiers
            // 40.
            if (unit.guardMode > 0)
            {
                if (unit.guardMode < 10)
                {
                    scale = 0.1f * unit.guardMode;
                }
                else
                {
                    scale = 1;
                }

                SpriteRenderer.setColor(scale, scale, scale, scale);

                if (unit.isHero)
                {
                    renderer.drawAnimFrameScaled(game.spawner.effects.effectSprites, unit.position[0], unit.position[1] - 70, 1, 360 - unit.guardMode * 3);
                }
                else
                {
                    renderer.drawAnimFrameScaled(game.spawner.effects.effectSprites, unit.position[0], unit.position[1] - 40, 1, 360 - unit.guardMode * 3);
                }

                // From guardMode 10 on, the color was set to 1, the default, so only the faded
                // case needs a reset.
                if (unit.guardMode < 10)
                {
                    SpriteRenderer.setColor(1, 1, 1, 1);
                }
            }

            // lanes[0] switches the effect on and lanes[1] is the frame drawn.
            if (unit.lanes[0] > 0)
            {
                if (unit.isHero)
                {
                    renderer.drawAnimFrame(game.spawner.effects.effectSprites, unit.position[0], unit.position[1] - 60, unit.lanes[1]);
                }
                else
                {
                    renderer.drawAnimFrame(game.spawner.effects.effectSprites, unit.position[0], unit.position[1] - 30, unit.lanes[1]);
                }
            }

            if (unit.sortKey > 0)
            {
                // Cycles through frames 262 down to 204 as sortKey grows, since sortKey % 59 runs
                // 0 to 58.
                renderer.drawAnimFrame(game.spawner.effects.effectSprites, unit.position[0], unit.position[1] + 30, 262 - (unit.sortKey % 59));
            }

            if (unit.skillCost > 0)
            {
                // skillCost is itself the frame number, drawn at the unit's foot on the ground
                // line.
                renderer.drawAnimFrame(game.spawner.effects.effectSprites, unit.footX, BattleScene.groundY + unit.footY, unit.skillCost);
            }

            if (unit.skillPower > 0)
            {
                // Frames 60 down to 3, as skillPower % 58 runs 0 to 57.
                renderer.drawAnimFrame(game.spawner.effects.effectSprites, unit.position[0], unit.position[1] - 50, 60 - unit.skillPower % 58);
            }

            if (unit.burnTurns > 0)
            {
                // Drawn halfway between the ground line and the unit's y, at frame 772 -
                // burnTurns.
                renderer.drawAnimFrame(game.spawner.effects.effectSprites, unit.footX, (BattleScene.groundY + unit.position[1]) / 2, 772 - unit.burnTurns);
            }

            if (unit.reviveCount > 0)
            {
                renderer.drawAnimFrame(game.spawner.effects.effectSprites, unit.footX, BattleScene.groundY + unit.footY, 650 - unit.reviveCount);
            }
        }
    }

    /**
     * Draws the backdrop, the two-number counter with its bar, a frame and levelGold[0] at the top
     * left, all at fixed screen coordinates.
     */
    public void drawBackground()
    {
        renderer.drawImage(bgSprites, 0, 0, 0);
        renderer.drawImage(bgSprites, 1, -1, 487);

        if (fadeTimer > 0)
        {
            // fadeTimer 20 draws frame 2 fully and 10 at half; tickSlots lowers it one step per
            // tick.
            float alpha = 0.05f * fadeTimer;
            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
            renderer.drawImage(bgSprites, 2, 3, 272);
            SpriteRenderer.setColor(1, 1, 1, 1);
        }

        renderer.drawImage(defaultSprites, 28, 107, 225);
        // The two coinCounts numbers sit on either side of separator frame 28.
        renderer.drawNumber(106, 225, coinCounts[0], defaultSprites, -1, 0, 10, 17);
        renderer.drawNumber(121, 225, coinCounts[1], defaultSprites, -1, 0, 0, 17);
        renderer.drawImage(towerSprites, 3, 41, 245);
        // Bar width is frame 4's width times current / maximum: with a 200 pixel frame and 3250 of
        // 6500, it is 100.
        float sx = (towerSprites.frames[4].width) * coinCounts[0] / coinCounts[1];
        renderer.drawImageRegion(towerSprites, 4, 49, 248, 0, 0, sx, towerSprites.frames[4].height);
        renderer.drawImage(towerSprites, 0, 0, 36);
        renderer.drawNumberScaled(119, 73, game.levelGold[0], defaultSprites, -1, 0, 0, 3, 13, 1, 1);
    }

    /**
     * Paints the hero skill animation first, so the HUD, labels and slots lie on top of it.
     */
    public void drawHud()
    {
        drawSkill();
        renderer.drawImage(towerSprites, 1, 382, 11);
        // The floor label counts startLevel from 0, so startLevel 4 shows 5/60 followed by a
        // suffix character.
        String levelStr = new StringBuilder(String.valueOf(game.startLevel + 1)).append("/").append(60).append("\uce35").toString();
        drawer.setFont(1, 23, 0xFF, 0xFF, 0xFF, 0xFF);
        drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
        drawer.drawText(levelStr, 694 - 18, 24, -1, 0);
        renderer.drawImage(towerSprites, 2, 946, 17);
        // drawNumber's return is used as a width. The total is drawn at 1165, separator frame 28
        // goes 15 pixels further left than that width, and the current value is drawn one pixel
        // left of the separator.
        float posX = 1165 - (renderer.drawNumber(1165, 26, game.totalHp, defaultSprites, -1, 0, 10, 17) + 15);
        renderer.drawImage(defaultSprites, 28, posX, 26);
        renderer.drawNumber(posX - 1, 26, game.curHp, defaultSprites, -1, 0, 10, 17);
        // Portrait frame (heroIndex + 1) % 3: heroIndex 0 gives 1, 1 gives 2 and 2 gives 0.
        renderer.drawImage(defaultSprites, (game.heroIndex + 1) % 3, 1072, 64);

        for (int i = 0; i < SLOT_COUNT; i++)
        {
            // Slot 7 has no price, so it gets no label.
            if (i < 7)
            {
                // Label color: red when gold is short, gray when affordable but the hand unit is
                // already on the field (heroLevels 0 or more), white otherwise.
                if (game.levelGold[0] >= slotCosts[i])
                {
                    if (i >= 4 && i < 7 && game.heroLevels[i - 4] > -1)
                    {
                        drawer.setFont(1, 22, 0x7F, 0x7F, 0x7F, 0xFF);
                    }
                    else
                    {
                        drawer.setFont(1, 22, 0xFF, 0xFF, 0xFF, 0xFF);
                    }
                }
                else
                {
                    drawer.setFont(1, 22, 0xFF, 0x00, 0x00, 0xFF);
                }

                drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
                // Labels step 150 pixels per slot, e.g. slot 2 at x 458.
                drawer.drawText(StageText.numberStrings[i], i * 150 + 158, 527, -1, 20);
            }

            drawSlot(i);
        }
    }

    /**
     * Draws the intro animation until startFrame reaches frameCount.
     */
    public void drawStart()
    {
        if (startFrame < startAnim.frameCount)
        {
            renderer.drawAnimFrame(startAnim, 0, 0, startFrame);
        }
    }

    /**
     * Advances one frame per call and stops at frameCount, so the switch to state 1 happens only
     * if the animation has at least 83 frames.
     */
    public void updateStart()
    {
        if (startFrame < startAnim.frameCount)
        {
            startFrame++;
        }

        if (startFrame == START_EFFECT_FRAME)
        {
            game.state = 1;
            Sound.PlayEffSnd(1);
        }
    }

    /**
     * Paints the result panel over a 70 percent black veil across the 1200 by 720 screen. Every
     * offset inside the panel is multiplied by scale, so the whole layout grows with it from the
     * center.
     */
    public void drawResult()
    {
        renderer.setFillColor(0, 0, 0, 0.7f);
        renderer.fillRect(0, 0, 1200, 720);
        // Centers frame 8: at scale 0.5 with an 800 pixel wide frame, posX = (1200 - 400) / 2 =
        // 400. Vertically the panel is centered on y 358.
        float posX = ((1200) - (towerSprites.frames[8].width) * scale) / 2;
        float posY = 358 - (towerSprites.frames[8].height) / 2 * scale;
        renderer.drawScaled(towerSprites, 8, posX, posY, scale);
        // Floor number at half the panel scale; its drawn width plus 2 pixels places frame 9 right
        // after it.
        float numberWidth = renderer.drawNumberScaled(posX + 425 * scale, posY + 128 * scale, game.startLevel + 1, towerSprites, -1, 0, 0, 10, scale * 0.5f, scale * 0.5f) + 2;
        renderer.drawScaled(towerSprites, 9, 425 * scale + posX + numberWidth, posY + 128 * scale, scale * 0.5f);
        // titleOffset shifts the title frames past the number and frame 9, plus a 5 pixel gap.
        float titleOffset = numberWidth + ((towerSprites.frames[9].width) * scale * 0.5f + 5);

        // resultIndex 0 shows frame 24 and a fixed text. 1 shows the spinning frame, the title,
        // start and current encodeKey, and a reward part. Other values draw only the panel, the
        // number and the bottom frame.
        switch (game.resultIndex)
        {
            case 0:
            {
                renderer.drawScaled(towerSprites, 24, 425 * scale + posX + titleOffset, posY + 97 * scale, scale);
                drawer.setFont(1, 17, 0xFF, 0xFF, 0xFF, 0xFF);
                drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
                drawer.drawText("\uc810\ub839\uc2e4\ud328\uc2dc \uc785\uc7a5\uad8c\ub9cc \uc18c\ubaa8\ub418\uba70, \uac8c\uc784\uc5d0\uc11c \uc0ac\uc6a9\ud55c$n\uc900P\ub294 \uc18c\ubaa8\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.",
                           posX + 427 * scale, posY + 208 * scale, -1, 0);
                break;
            }

            case 1:
            {
                if (phase == 1)
                {
                    // Adds frame 22 additively, with both blend factors one, then restores source
                    // alpha, one minus source alpha blending.
                    GLES11.glBlendFunc(1, 1);
                    renderer.drawRotated(towerSprites, 22, 491 * scale + posX + titleOffset, posY + 127 * scale, (towerSprites.frames[22].width) / 2, (towerSprites.frames[22].height) / 2, spinAngle, scale);
                    GLES11.glBlendFunc(1, 771);
                }

                renderer.drawScaled(towerSprites, 23, 425 * scale + posX + titleOffset, posY + 80 * scale, scale);
                renderer.drawScaled(towerSprites, 21, posX + 577 * scale, posY + 185 * scale, scale);
                String rewardText = "\uc2dc\uc791\uc804 \uc900P: " + startCoins + "$n\ud604\uc7ac \uc900P: " + GameView.saveData.encodeKey;

                // The difference is appended only when the value changed. Start 1200 and now 1500
                // appends $39+300; start 1500 and now 1200 appends $32-300.
                if (GameView.saveData.encodeKey > startCoins)
                {
                    rewardText = new StringBuilder(String.valueOf(rewardText)).append(" $39+").append((GameView.saveData.encodeKey - startCoins)).toString();
                }
                else if (GameView.saveData.encodeKey < startCoins)
                {
                    rewardText = new StringBuilder(String.valueOf(rewardText)).append(" $32-").append((startCoins - GameView.saveData.encodeKey)).toString();
                }

                drawer.setFont(1, 17, 0xFF, 0xFF, 0xFF, 0xFF);
                drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
                drawer.drawTextScaled(rewardText, posX + 631 * scale, posY + 197 * scale, 0, -1, scale, scale);

                // belowBest picks between frame 25 with a fixed note and the stage's reward icon
                // with its count.
                if (!belowBest)
                {
                    renderer.drawScaled(towerSprites, 25, posX + 412 * scale, posY + 181 * scale, scale);
                    drawer.setFont(1, 17, 0xFF, 0xDE, 0x00, 0xFF);
                    drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
                    drawer.drawTextScaled("* \uc774\ubbf8 \uc810\ub839\ub41c \uce35\uc785\ub2c8\ub2e4. \uc900P\ub9cc \ud68d\ub4dd\ud558\uc600\uc2b5\ub2c8\ub2e4.",
                                          posX + 412 * scale, posY + 248 * scale, 0, -1, scale, scale);
                }
                else
                {
                    int rewardType;
                    // Frame 20 is used for any rewardId not listed. Some ids share a frame, e.g. 8
                    // and 22 both use 28.
                    rewardType = 20;

                    switch (GameView.towerStages[game.startLevel].rewardId)
                    {
                        case 1:
                        {
                            rewardType = 45;
                            break;
                        }

                        case 2:
                        {
                            rewardType = 29;
                            break;
                        }

                        case 7:
                        {
                            rewardType = 27;
                            break;
                        }

                        case 8:
                        {
                            rewardType = 28;
                            break;
                        }

                        case 20:
                        {
                            rewardType = 37;
                            break;
                        }

                        case 21:
                        {
                            rewardType = 38;
                            break;
                        }

                        case 22:
                        {
                            rewardType = 28;
                            break;
                        }

                        case 24:
                        {
                            rewardType = 44;
                            break;
                        }

                        case 26:
                        {
                            rewardType = 33;
                            break;
                        }

                        // 36 and 44 both map to frame 34.
                        case 36:
                        case 44:
                        {
                            rewardType = 34;
                            break;
                        }

                        case 37:
                        {
                            rewardType = 32;
                            break;
                        }

                        case 39:
                        {
                            rewardType = 30;
                            break;
                        }

                        case 40:
                        {
                            rewardType = 31;
                            break;
                        }

                        case 41:
                        {
                            rewardType = 35;
                            break;
                        }

                        case 42:
                        {
                            rewardType = 36;
                            break;
                        }

                        case 47:
                        {
                            rewardType = 43;
                            break;
                        }

                        case 49:
                        {
                            rewardType = 39;
                            break;
                        }

                        case 50:
                        {
                            rewardType = 40;
                            break;
                        }

                        case 52:
                        {
                            rewardType = 41;
                            break;
                        }

                        case 53:
                        {
                            rewardType = 42;
                            break;
                        }
                    }

                    renderer.drawScaled(towerSprites, rewardType, posX + 412 * scale, posY + 181 * scale, scale);
                    drawer.setFont(1, 18, 0xFF, 0xFF, 0xFF, 0xFF);
                    drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
                    // The reward count is drawn right of the chosen icon, at that frame's width
                    // plus 417, scaled.
                    drawer.drawTextScaled(new StringBuilder(String.valueOf(GameView.towerStages[game.startLevel].rewardCount)).toString(), posX + (towerSprites.frames[rewardType].width + 417) * scale, posY + 204 * scale, 0, -1, scale, scale);
                    drawer.setFont(1, 17, 0xFF, 0xDE, 0x00, 0xFF);
                    drawer.setOutlineColor(0x00, 0x00, 0x00, 0xFF);
                    drawer.drawTextScaled("* \ubcf4\uc0c1\uc740 \uc218\uc2e0\ud568\uc73c\ub85c \uc9c0\uae09 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.",
                                          posX + 416 * scale, posY + 249 * scale, 0, -1, scale, scale);
                }
                break;
            }
        }

        // Phase 0 draws frame 68 scaled with the panel; phase 1 draws it through
        // painter.drawImageEffect instead.
        if (phase == 0)
        {
            renderer.drawScaled(resources.defaultSprites, 68, posX + 332 * scale, posY + 280 * scale, scale);
        }
        else
        {
            GameView.uiManager.painter.drawImageEffect(resources.defaultSprites, 68, posX + 332 * scale, posY + 280 * scale, 650, 0);

            if (BattleScene2.skillReady)
            {
                // Bobs frame 120 over a 30 tick cycle. Ticks 0 to 14 move it down 0 to 14 pixels,
                // and 15 to 29 bring it back from 15 to 1. blinkTimer stops at 90 and 90 % 30 = 0,
                // so the icon rests at the top. The offsets are unscaled, which fits because phase
                // 1 is reached only with scale set to 1.
                if (blinkTimer % 30 < 15)
                {
                    renderer.drawImage(GameView.commonImage, 120, posX + 522, posY + 275 + blinkTimer % 30);
                }
                else
                {
                    renderer.drawImage(GameView.commonImage, 120, posX + 522, posY + 275 + (30 - blinkTimer % 30));
                }
            }
        }
    }

    /**
     * Phase 0 closes a quarter of the remaining gap to full size each call: 0, 0.25, 0.4375, 0.578
     * and so on, or 1 - 0.75^n after n calls. That passes 0.999 after about 25 calls, when scale
     * snaps to exactly 1 and phase becomes 1.
     */
    public void updateResultAnim()
    {
        switch (phase)
        {
            case 0:
            {
                scale += (1 - scale) / 4;

                if (scale >= 0.999f)
                {
                    scale = 1;
                    phase = 1;
                }

                break;
            }

            case 1:
            {
                // Half a degree per call, one full turn every 720 calls.
                spinAngle += 0.5f;
                spinAngle %= 360;

                if (blinkTimer < 90)
                {
                    blinkTimer++;
                }

                break;
            }
        }
    }

    /**
     * Per-tick update of the hero skill, the background fade, the hero wait, press animations,
     * slot waits and glow. updateSkill runs first, ahead of the timers.
     */
    public void tickSlots()
    {
        updateSkill();

        if (fadeTimer > 0)
        {
            fadeTimer--;
        }

        // The hero skill wait counts down here rather than in cooldowns.
        if (game.heroCosts[0] > 0)
        {
            game.heroCosts[0]--;
        }

        for (int i = 0; i < SLOT_COUNT; i++)
        {
            switch (slotState[i])
            {
                case 0:
                {
                    // Slot 0's glow is handled only while it is idle. It spins and brightens once
                    // the hero wait is over and dims while the wait runs.
                    if (i == 0)
                    {
                        if (game.heroCosts[0] <= 0)
                        {
                            slotAngle[i] = (slotAngle[i] + 5) % 360;

                            if (slotGlow[i] < 1)
                            {
                                slotGlow[i] += 0.1f;
                            }
                        }
                        else if (slotGlow[i] > 0)
                        {
                            slotGlow[i] -= 0.1f;
                        }
                    }

                    break;
                }

                case 1:
                {
                    // The press animation lasts 10 ticks, after which the slot is idle and accepts
                    // touches again.
                    slotTimer[i]++;

                    if (slotTimer[i] >= 10)
                    {
                        setSlotState(i, STATE_IDLE);
                    }

                    break;
                }
            }

            // Every slot's wait counts down here, one tick per call, stopping at 0.
            if (cooldowns[i][0] > 0)
            {
                cooldowns[i][0]--;
            }
        }

        // Glow for soldier slots 1 to 3 depends only on the wait, not on gold. drawSlot passes
        // active false when gold is short, so the ring then stays hidden.
        for (int i = 0; i < 3; i++)
        {
            if (cooldowns[i + 1][0] <= 0)
            {
                slotAngle[i + 1] = (slotAngle[i + 1] + 5) % 360;

                if (slotGlow[i + 1] < 1)
                {
                    slotGlow[i + 1] += 0.1f;
                }
            }
            else if (slotGlow[i + 1] > 0)
            {
                slotGlow[i + 1] -= 0.1f;
            }

            // Empty hand slots keep their glow and wait unchanged.
            if (GameView.saveData.handSlots[i] < 0)
            {
                continue;
            }

            // While the hand unit is on the field, glow follows its rangeBuf[0] and the wait is
            // held at full. The countdown therefore starts from the full length on the first tick
            // the slot reads -1 again.
            if (game.heroLevels[i] >= 0)
            {
                UnitState unit = game.spawner.units[game.heroLevels[i]];

                if (unit.rangeBuf[0] <= 0)
                {
                    slotAngle[i + 4] = (slotAngle[i + 4] + 5) % 360;

                    if (slotGlow[i + 4] < 1)
                    {
                        slotGlow[i + 4] += 0.1f;
                    }
                }
                else if (slotGlow[i + 4] > 0)
                {
                    slotGlow[i + 4] -= 0.1f;
                }

                cooldowns[i + 4][0] = cooldowns[i + 4][1];
            }
            else if (cooldowns[i + 4][0] <= 0)
            {
                // Off the field, the glow follows the slot's own wait.
                if (slotGlow[i + 4] < 1)
                {
                    slotGlow[i + 4] += 0.1f;
                }

                slotAngle[i + 4] = (slotAngle[i + 4] + 5) % 360;
            }
            else if (slotGlow[i + 4] > 0)
            {
                slotGlow[i + 4] -= 0.1f;
            }
        }
    }

    /**
     * Returns the packed unitType of the hand unit in heroSlot (0 to 2), or -1 when that hand slot
     * is empty.
     */
    public int getSlotUnit(int heroSlot)
    {
        return GameView.saveData.handSlots[heroSlot] >= 0 ? GameView.saveData.unitSlots.get(GameView.saveData.handSlots[heroSlot]).unitType : -1;
    }

    /**
     * Starts the hero skill: the skill wait restarts from its full length, and the animation and
     * schedule restart from the beginning. useSlot passes 1 as slotIdx.
     */
    public void selectSlot(int slotIdx)
    {
        game.heroCosts[0] = game.heroCosts[1];
        stepIndex = 0;
        hitIndex = 0;
        activeSlot = slotIdx;
        // Sound 24 for hero 0, 25 for hero 1.
        Sound.PlayEffSnd(24 + GameView.saveData.heroIndex);
    }

    /**
     * Plays the hero skill one frame per tick. Whenever stepIndex equals the frame listed in the
     * current schedule row, that row's two values go to updateUnitsInRange and the screen shakes.
     */
    public void updateSkill()
    {
        if (activeSlot >= 0)
        {
            if (BattleScene.skillSchedule[GameView.saveData.heroIndex][hitIndex][0] == stepIndex)
            {
                game.spawner.updateUnitsInRange(BattleScene.skillSchedule[GameView.saveData.heroIndex][hitIndex][1],
                                                BattleScene.skillSchedule[GameView.saveData.heroIndex][hitIndex][2]);
                Screen.shakeStrength = 60;

                // hitIndex stops at 5, so at most rows 0 to 5 are read. Row 5 fires at most once
                // per skill, because stepIndex only grows.
                if (hitIndex < 5)
                {
                    hitIndex++;
                }
            }

            // With 40 frames, stepIndex goes from 0 to 39. The call that finds it at 39 ends the
            // skill, so frame 39 is shown for one tick.
            if (stepIndex < resources.skillSprites.frameCount - 1)
            {
                stepIndex++;
            }
            else
            {
                activeSlot = -1;
            }
        }
    }

    /**
     * Full-screen skill animation at the frame updateSkill reached; nothing is drawn while
     * activeSlot is below 0.
     */
    public void drawSkill()
    {
        if (activeSlot >= 0)
        {
            renderer.drawAnimFrame(resources.skillSprites, 0, 0, stepIndex);
        }
    }

    /**
     * Draws a slot image scaled about its own center, then optional overlays. Mode 1 is the
     * on-field hand unit with a dark fill from rangeBuf, and mode 0 adds the count badge for hand
     * slots. Slot 0 adds the hero wait fill, and active plus glow add the spinning ring.
     */
    private void drawSlotSprite(ImageSheet sprites, int frame, int slotIdx, float baseX, float baseY, float size, boolean active, float glowScale, int mode)
    {
        float drawW = sprites.frames[frame].width * size;
        float drawH = sprites.frames[frame].height * size;
        // Keeps the center in place: a 100 pixel frame at size 1.1 is 110 wide and moves 5 pixels
        // left.
        float posX = baseX - (drawW - sprites.frames[frame].width) / 2;
        float posY = baseY - (drawH - sprites.frames[frame].height) / 2;
        renderer.drawImageSized(sprites, frame, posX, posY, drawW, drawH);

        if (mode == 1)
        {
            UnitState unit = game.spawner.units[game.heroLevels[slotIdx - 4]];

            // A dark copy covers the slot, then the bright image is redrawn over the upper part.
            // With rangeBuf 30 of 120 and drawH 100, fillH is 25, so the top 75 pixels are bright
            // and the bottom 25 dark.
            if (unit.rangeBuf[0] > 0)
            {
                float fillH = unit.rangeBuf[0] * drawH / unit.rangeBuf[1];
                float fadeH = unit.rangeBuf[0] * sprites.frames[frame].height / unit.rangeBuf[1];
                SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 1);
                renderer.drawImageSized(sprites, frame, posX, posY, drawW, drawH);
                SpriteRenderer.setColor(1, 1, 1, 1);
                renderer.drawImageRegionSized(sprites, frame, posX, posY, 0, 0, sprites.frames[frame].width, sprites.frames[frame].height - fadeH, drawW, drawH - fillH);
            }
            else
            {
                // A glowScale of 0 or less draws the image dimmed.
                if (glowScale <= 0)
                {
                    SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 1);
                }

                renderer.drawImageSized(sprites, frame, posX, posY, drawW, drawH);

                if (glowScale <= 0)
                {
                    SpriteRenderer.setColor(1, 1, 1, 1);
                }
            }
        }
        else if (slotIdx >= 4 && slotIdx <= 6 && GameView.saveData.handSlots[slotIdx - 4] >= 0 && game.heroLevels[slotIdx - 4] != -100 && GameView.saveData.unitSlots.get(GameView.saveData.handSlots[slotIdx - 4]).countLimit > 0)
        {
            // Badge frame 36 + countLimit, the same numbering as the rank mark in drawUnit. It
            // shows only when countLimit is above 0 and heroLevels for the slot is not -100.
            renderer.drawScaled(GameView.commonImage, 36 + GameView.saveData.unitSlots.get(GameView.saveData.handSlots[slotIdx - 4]).countLimit, posX + 14 * size, posY + 78 * size, size);
        }

        // Same dark and bright overlay as mode 1, driven by heroCosts[0] against heroCosts[1].
        if (slotIdx == 0 && game.heroCosts[0] > 0)
        {
            float fillH = game.heroCosts[0] * drawH / game.heroCosts[1];
            float fadeH = game.heroCosts[0] * sprites.frames[frame].height / game.heroCosts[1];
            SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 1);
            renderer.drawImageSized(sprites, frame, posX, posY, drawW, drawH);
            SpriteRenderer.setColor(1, 1, 1, 1);
            renderer.drawImageRegionSized(sprites, frame, posX, posY, 0, 0, sprites.frames[frame].width, sprites.frames[frame].height - fadeH, drawW, drawH - fillH);
        }

        // Ring frame 4 of commonImage, rotated by slotAngle around the slot's center and scaled by
        // size times glowScale; slotGlow sets its brightness.
        if (active && slotGlow[slotIdx] > 0)
        {
            float alpha = slotGlow[slotIdx];
            // Additive blending for the glow ring, then back to normal alpha blending
            GLES11.glBlendFunc(1, 1);
            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
            float pivotX = posX + sprites.frames[frame].width / 2 * size;
            float pivotY = posY + sprites.frames[frame].height / 2 * size;
            renderer.drawRotated(GameView.commonImage, 4, pivotX, pivotY, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, slotAngle[slotIdx], size * glowScale);
            SpriteRenderer.setColor(1, 1, 1, 1);
            GLES11.glBlendFunc(1, 771);
        }
    }

    /**
     * Picks the scale and image for one slot and hands them to drawSlotSprite, adding wait bars
     * for slots 1 to 6.
     */
    private void drawSlot(int slotIdx)
    {
        float baseX = slotRects[slotIdx][0];
        float baseY = slotRects[slotIdx][1];
        float scale = 1;

        switch (slotState[slotIdx])
        {
            case STATE_IDLE:
                // Idle slots keep slotTimer at 0, so this gives 1.
                scale = (1 + slotTimer[slotIdx]);
                break;
            case STATE_ACTIVE:
                // Press pop over 10 ticks: 1.00 at tick 0, 1.08 at tick 4, a peak of 1.10 at tick
                // 5, then down to 1.02 at tick 9.
                if (slotTimer[slotIdx] < 5)
                {
                    scale = (1 + 0.02f * slotTimer[slotIdx]);
                }
                else
                {
                    scale = (1 + 0.02f * (10 - slotTimer[slotIdx]));
                }

                break;
        }

        switch (slotIdx)
        {
            case 0:
                // The skill slot is hidden while the hero's count is 0; otherwise it glows only
                // when gold covers its price.
                if (GameView.saveData.heroCounts[GameView.saveData.heroIndex] > 0)
                {
                    if (game.levelGold[1] < slotCosts[slotIdx])
                    {
                        drawSlotSprite(defaultSprites, GameView.saveData.heroIndex + 31, slotIdx, baseX, baseY, scale, false, 1, 0);
                    }
                    else
                    {
                        drawSlotSprite(defaultSprites, GameView.saveData.heroIndex + 31, slotIdx, baseX, baseY, scale, true, 1, 0);
                    }
                }

                break;

            case 1:
            case 2:
            case 3:
                // Dimmed, without glow, when gold is short or a wait is running. && binds before
                // ||, so the wait part needs both a full length above 0 and ticks left.
                if (game.levelGold[1] < slotCosts[slotIdx] || cooldowns[slotIdx][1] > 0 && cooldowns[slotIdx][0] > 0)
                {
                    SpriteRenderer.setColor(0.4f, 0.4f, 0.4f, 1);
                    drawSlotSprite(defaultSprites, slotIdx + 32, slotIdx, baseX, baseY, scale, false, 1, 0);
                    SpriteRenderer.setColor(1, 1, 1, 1);
                }
                else
                {
                    drawSlotSprite(defaultSprites, slotIdx + 32, slotIdx, baseX, baseY, scale, true, 1, 0);
                }

                if (cooldowns[slotIdx][1] > 0 && cooldowns[slotIdx][0] > 0)
                {
                    renderer.drawZoomed(towerSprites, 6, baseX + 8 * scale, baseY + 49 * scale, scale);
                    // The wait bar shrinks as the wait runs out: a full wait of 300 with 75 left
                    // is a quarter of frame 7's width.
                    float barWidth = towerSprites.frames[7].width * cooldowns[slotIdx][0] / cooldowns[slotIdx][1];
                    renderer.drawImageRegion(towerSprites, 7, baseX + 10 * scale, baseY + 53 * scale, 0, 0, barWidth, towerSprites.frames[7].height);
                }

                break;

            case 4:
            case 5:
            case 6:
                int typeId;
                int heroSlot = slotIdx - 4;

                // Hand slots that are empty draw nothing.
                if ((typeId = getSlotUnit(heroSlot)) >= 0)
                {
                    int charIdx = typeId % 1000;
                    int unitIdx = typeId / 1000;
                    // Example unitType 2009 gives charIdx 9, unitIdx 2, icon frame 9 % 7 * 5 + 2 =
                    // 12, on-field frame 14 and sheet 9 / 7 = 1. Each icon sheet thus holds seven
                    // characters of five frames, the fifth used while on the field.
                    typeId = charIdx % 7 * 5 + unitIdx;
                    int typeIdx2 = charIdx % 7 * 5 + 4;
                    int typeIdx3 = charIdx / 7;

                    // heroLevels -1 marks a unit not on the field that can be summoned.
                    if (game.heroLevels[heroSlot] == -1)
                    {
                        if (game.levelGold[1] < slotCosts[slotIdx] || cooldowns[slotIdx][1] > 0 && cooldowns[slotIdx][0] > 0)
                        {
                            SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 1);
                            // The 5 percent shift of the base and the 0.9 size cancel inside
                            // drawSlotSprite, so the icon's top left corner stays at baseX, baseY.
                            drawSlotSprite(GameView.iconImages[typeIdx3], typeId, slotIdx, baseX - GameView.iconImages[typeIdx3].frames[typeId].width * 0.05f, baseY - GameView.iconImages[typeIdx3].frames[typeId].height * 0.05f, scale * 0.9f, false, 1.15f, 0);
                        }
                        else
                        {
                            drawSlotSprite(GameView.iconImages[typeIdx3], typeId, slotIdx, baseX - GameView.iconImages[typeIdx3].frames[typeId].width * 0.05f, baseY - GameView.iconImages[typeIdx3].frames[typeId].height * 0.05f, scale * 0.9f, true, 1.15f, 0);
                        }

                        // Either cause of the dim branch ends in one of these two color resets, so
                        // the gray tint does not carry into later draws; the bright branch never
                        // set it.
                        if (cooldowns[slotIdx][1] > 0 && cooldowns[slotIdx][0] > 0)
                        {
                            SpriteRenderer.setColor(1, 1, 1, 1);
                            renderer.drawZoomed(towerSprites, 6, baseX + 8 * scale, baseY + 49 * scale, scale);
                            float barWidth = towerSprites.frames[7].width * cooldowns[slotIdx][0] / cooldowns[slotIdx][1];
                            renderer.drawImageRegion(towerSprites, 7, baseX + 10 * scale, baseY + 53 * scale, 0, 0, barWidth, towerSprites.frames[7].height);
                        }
                        else if (game.levelGold[1] < slotCosts[slotIdx])
                        {
                            SpriteRenderer.setColor(1, 1, 1, 1);
                        }
                    }
                    else if (GameView.unitTable[charIdx][unitIdx].available > 0)
                    {
                        // On the field, mode 1 gives the rangeBuf overlay, and the glow shows only
                        // when spawner.canAct allows the unit at index heroLevels[heroSlot].
                        if (game.spawner.canAct(game.heroLevels[heroSlot]))
                        {
                            drawSlotSprite(GameView.iconImages[typeIdx3], typeIdx2, slotIdx, baseX - GameView.iconImages[typeIdx3].frames[typeId].width * 0.05f, baseY - GameView.iconImages[typeIdx3].frames[typeId].height * 0.05f, scale * 0.9f, true, 1.15f, 1);
                        }
                        else
                        {
                            drawSlotSprite(GameView.iconImages[typeIdx3], typeIdx2, slotIdx, baseX - GameView.iconImages[typeIdx3].frames[typeId].width * 0.05f, baseY - GameView.iconImages[typeIdx3].frames[typeId].height * 0.05f, scale * 0.9f, false, 1.15f, 1);
                        }
                    }
                    else
                    {
                        // When the table entry's available is 0 or less, the plain icon is drawn
                        // at 20 percent, unscaled and without overlays.
                        SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 0.2f);
                        renderer.drawImage(GameView.iconImages[typeIdx3], typeId, baseX, baseY);
                        SpriteRenderer.setColor(1, 1, 1, 1);
                    }
                }

                break;

            case 7:
                // Slot 7 never glows.
                drawSlotSprite(resources.defaultSprites, 2, slotIdx, baseX, baseY, scale, false, 1, 0);
                break;
        }
    }

    /**
     * Restarts hand slot heroSlot (0 to 2) from its full wait.
     */
    public void resetCooldown(int heroSlot)
    {
        cooldowns[heroSlot + 4][0] = cooldowns[heroSlot + 4][1];
    }

    /**
     * Acts on a touched slot. Only idle slots respond, so a slot still playing its 10 tick press
     * animation ignores new touches.
     */
    private void useSlot(int slotIdx)
    {
        if (slotState[slotIdx] == STATE_IDLE)
        {
            switch (slotIdx)
            {
                case 0 :

                    // Slot 0 needs gold, a hero count above 0, a finished hero wait and no skill
                    // already playing. If any check fails, no press animation starts.
                    if (game.levelGold[1] < slotCosts[slotIdx])
                    {
                        MessageDialog.showMessage("\uc900P\uac00 \ubd80\uc871\ud569\ub2c8\ub2e4.", 1);
                    }
                    else if (GameView.saveData.heroCounts[GameView.saveData.heroIndex] > 0 && game.heroCosts[0] <= 0 && activeSlot < 0)
                    {
                        Sound.PlayEffSnd(0);
                        // Passes 1, so activeSlot holds 1 while the hero skill plays.
                        selectSlot(1);

                        // Gold no longer matches its encoded copy
                        if (game.encodedGold != NativeUtils.Net_Encode(game.levelGold[1]))
                        {
                            GameView.requestScene(10000);
                            game.bossDefeated = true;
                        }

                        // The encoded copy is compared before spending, then rebuilt from the new
                        // amount. Without the re-encode, the next purchase's comparison would no
                        // longer match.
                        game.levelGold[1] -= slotCosts[slotIdx];
                        game.encodedGold = NativeUtils.Net_Encode(game.levelGold[1]);
                        // Passes random offsets and the price to resources.spawnBullet.
                        resources.spawnBullet(15, 160 + MathUtil.randomInt(50), 58 - MathUtil.randomInt(10), slotCosts[slotIdx]);
                        setSlotState(slotIdx, STATE_ACTIVE);
                    }

                    break;

                case 1:
                case 2:
                case 3:
                    int typeIdx = slotIdx - 1;

                    // A soldier spawns only with enough gold and no wait left; a slot still
                    // waiting gives no message.
                    if (game.levelGold[1] >= slotCosts[slotIdx])
                    {
                        if (cooldowns[slotIdx][0] <= 0)
                        {
                            Sound.PlayEffSnd(0);
                            // Spawns soldier row typeIdx at its handWeights value; the slot's wait
                            // restarts below.
                            game.spawner.spawnUnit(typeIdx, false, false, GameView.saveData.handWeights[typeIdx], -1, -1, 0);
                            game.spawner.setLastUnitState(4);

                            if (game.encodedGold != NativeUtils.Net_Encode(game.levelGold[1]))
                            {
                                GameView.requestScene(10000);
                                game.bossDefeated = true;
                            }

                            game.levelGold[1] -= slotCosts[slotIdx];
                            game.encodedGold = NativeUtils.Net_Encode(game.levelGold[1]);
                            resources.spawnBullet(15, 160 + MathUtil.randomInt(50), 58 - MathUtil.randomInt(10), slotCosts[slotIdx]);
                            cooldowns[slotIdx][0] = cooldowns[slotIdx][1];
                        }
                    }
                    else
                    {
                        MessageDialog.showMessage("\uc900P\uac00 \ubd80\uc871\ud569\ub2c8\ub2e4.", 1);
                    }

                    // The press animation plays for every touch on slots 1 to 3, even when nothing
                    // spawned.
                    setSlotState(slotIdx, STATE_ACTIVE);
                    break;

                case 4:
                case 5:
                case 6:
                    int heroSlot = slotIdx - 4;

                    // Empty hand slots ignore touches and get no press animation.
                    if (getSlotUnit(heroSlot) >= 0)
                    {
                        if (game.heroLevels[heroSlot] == -1)
                        {
                            if (game.levelGold[1] < slotCosts[slotIdx])
                            {
                                MessageDialog.showMessage("\uc900P\uac00 \ubd80\uc871\ud569\ub2c8\ub2e4.", 1);
                            }
                            else if (cooldowns[slotIdx][0] <= 0 && GameView.saveData.handSlots[heroSlot] >= 0)
                            {
                                Sound.PlayEffSnd(0);
                                UnitSlot unitSlot = GameView.saveData.unitSlots.get(GameView.saveData.handSlots[heroSlot]);
                                // Summons the hand unit with its star level, hand slot and extra
                                // value. No wait is set here; tickSlots keeps the wait at full
                                // while heroLevels for the slot is 0 or more.
                                game.spawner.spawnUnit(unitSlot.unitType, false, true, unitSlot.starLevel, heroSlot, -1, unitSlot.extraValue);
                                game.spawner.setLastUnitState(4);

                                if (game.encodedGold != NativeUtils.Net_Encode(game.levelGold[1]))
                                {
                                    GameView.requestScene(10000);
                                    game.bossDefeated = true;
                                }

                                game.levelGold[1] -= slotCosts[slotIdx];
                                game.encodedGold = NativeUtils.Net_Encode(game.levelGold[1]);
                                resources.spawnBullet(15, 160 + MathUtil.randomInt(50), 58 - MathUtil.randomInt(10), slotCosts[slotIdx]);
                            }
                        }
                        else
                        {
                            // Touching a unit already on the field calls tryRetreat, but only when
                            // its deathTimer is above 0 and rangeBuf[0] has run out.
                            UnitState unit = game.spawner.units[game.heroLevels[heroSlot]];

                            if (unit.deathTimer > 0 && unit.rangeBuf[0] <= 0)
                            {
                                game.spawner.tryRetreat(game.heroLevels[heroSlot]);
                            }
                        }

                        setSlotState(slotIdx, STATE_ACTIVE);
                    }

                    break;

                case 7:
                    Sound.PlayEffSnd(0);
                    // Slot 7 has no price or wait: it sets hitFlag and queues delayed event 141.
                    game.hitFlag = true;
                    game.game.eventQueue.queueDelayEvent(141);
                    setSlotState(slotIdx, STATE_ACTIVE);
                    break;
            }
        }
    }

    /**
     * Acts on the first slot whose widened box holds the touch and returns its index, or -1 when
     * no box does.
     */
    public int handleTouch(float touchX, float touchY)
    {
        for (int i = 0; i < SLOT_COUNT; i++)
        {
            // Each box grows 5 pixels per side. Slot 0's widened box spans x 63 to 215 while slot
            // 1's starts at 214, and the loop order gives that overlap to slot 0.
            if (MathUtil.containsPoint(slotRects[i][0] - 5, slotRects[i][1] - 5, slotRects[i][2] + 10,
                                       slotRects[i][3] + 10, touchX, touchY))
            {
                useSlot(i);
                return i;
            }
        }

        return -1;
    }

    // The HUD, the trap mode and the slot calls under the names the tower's units use.
    public com.obreto.ms.kr.battle.BattleScene2 effectLayer;
    public int mode;

    public void drawUnitUi(UnitState unit) {
        drawUnit(unit);
    }

    /**
     * releaseSlot and getUnitId forward the same hand slot index to resetCooldown and getSlotUnit.
     */
    public void releaseSlot(int heroSlot) {
        resetCooldown(heroSlot);
    }

    public int getUnitId(int heroSlot) {
        return getSlotUnit(heroSlot);
    }
}
