/*
 * Runs the hero inventory menu. MessageDialog.currentScene picks the live page: 2 is the roster
 * with its formation tabs, 3 to 5, 18 and 19 are the material-based upgrades, and 6 is the hero
 * catalogue. That scene number routes drawCurrentState, draw (hit areas and list touches), tick
 * (animations) and selectHero. slots holds five RosterSorter lists of unit indices. slots[0] is
 * the whole roster and the others are material lists rebuilt from it, so any removal of units must
 * shift slots[0].cursor and rebuild them. Each page's setup caches the hero's stats for the draws,
 * button ids reach handleCommand, and server answers arrive as static flags that tick turns into
 * finishing animations.
 */
package com.obreto.ms.kr.ui;

import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;

import com.obreto.ms.battle.UnitSlot;
import android.opengl.GLES11;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.kr.network.PacketDispatcher;
import com.obreto.ms.battle.ByteReader;
import com.landetix.graphics.FrameAnchors;

import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;
import com.naver.glink.android.sdk.Glink;

public class HeroScreen {
    public static int[] arrangement;   // {r0c0, r1c0, r2c0, r0c1, r1c1, r2c1}
    /**
     * Which stat counter applyStatPoint raises alongside countLimit: 0 rollCount, 1 hitCount, 2
     * buffCount, 3 defenseCount, 4 healCount, 5 attackCount. reset sets it to -1 and
     * applyStatPoint clears it after use, so it only means something between the player's choice
     * and the server's answer.
     */
    public static int pendingSlot;
    /**
     * Works with pendingSlot2 in the scene 2 tick. -1 asks for party slot pendingSlot2 to be
     * emptied, and any other value is the unit index to put into it. Both go back to -1 once tick
     * has applied the change.
     */
    public static int hoveredIndex;
    public static final int NO_SLOT = 0;
    public static final int GROUP_ONE = 1;
    public static final int GROUP_TWO = 2;
    public static final int SCROLL_LIMIT = 50;
    /**
     * Set outside this class and consumed by tick in scene 3. tick clears it, rebuilds the roster,
     * takes animFrame as the new EXP target, predicts the level and starts the feeding animation
     * through beginMove.
     */
    public static boolean isDragging = false;
    /**
     * Consumed by tick in scene 4, which clears it and starts the fuse animation through
     * requestUpgrade.
     */
    public static boolean evolveRequested = false;
    /**
     * Consumed by tick in scene 5, which clears it and starts the evolve animation through
     * beginSwap.
     */
    public static boolean exitRequested = false;
    /**
     * Countdown in scene 2 between checks for locked party slots that the player's levels now
     * open. tick keeps decrementing it while actions or a countdown are pending, so it can drop
     * below zero, and the check then runs as soon as both are clear. Each check restarts it at 300
     * ticks.
     */
    public static int cooldownTimer = 0;
    /**
     * When tick sees this set, it clears the flag and removes the selected hero through
     * removeHero.
     */
    public static boolean needsRefresh = false;
    public static boolean refreshPending = false;
    /**
     * A level shown beside the passive icon. selectHero takes it from card.attackPower and setHero
     * from ch.cost. drawHeroPreview shows it and the same value plus one as the before and after
     * levels.
     */
    int attackPower;
    float attackSpeed;
    int bonusBase;
    /**
     * Skill cooldown in ticks. Texts divide it by 60 and show one decimal, so 330 reads 5.5.
     */
    float skillCooldown;
    /**
     * maxLevel of the hero's record. Added to bonusLevel (the unit's baseValue), it forms the
     * level cap that drawDetails and drawFormation compare cardWidth with to choose the action
     * button.
     */
    int baseLevel;
    int maxCount;
    String heroName;
    /**
     * How many leading entries of itemIndices are picked materials. selectHero caps it at 10 on
     * the enhance page (scene 3) and at 5 on the awaken page (scene 18).
     */
    public int selectedCount;
    /**
     * Level the hero would reach with the chosen materials. tick derives it from the eased EXP,
     * and whenever it differs from cardWidth the enhance page draws an arrow followed by the new
     * level and stats.
     */
    public int currentStep;
    /**
     * Means different things per page. On the enhance and fuse pages it is the attack after the
     * change, shown after the arrow. setupTranscendence sets it to the unit's rollCount, which
     * drawStatsPanel turns into a percentage.
     */
    public int attackBonus;
    /**
     * Same pattern as attackBonus for HP. It holds the HP after the change on the enhance and fuse
     * pages, and the unit's hitCount on the evolve page.
     */
    public int offsetY;
    public int cooldownBonus;
    /**
     * Stage of the current page's finishing animation. -1 is idle. 0, 1 and 2 are the steps that
     * tick walks through per scene, each step ending when the frame loop returns to baseXTarget.
     */
    public int animPhase;
    public int bonusRate;
    /**
     * On the evolve page this is the cost from transcendLevels, drawn large by drawStatsPanel.
     * Command 353 compares it with the player's keys before sending the request.
     */
    public int requiredLevel;
    /**
     * Current frame of the page's background and border animation. tick advances it and wraps it
     * back to baseXTarget after baseY - 1. The animation steps detect the end of a loop by
     * frameIndex being equal to baseXTarget again.
     */
    public int frameIndex;
    public int baseXTarget;
    public int baseY;
    /**
     * Frame index that drawHeroDetail passes for the hero sprite. On the frame equal to
     * frameCount, that sprite is drawn fully black.
     */
    public int fadeAlpha;
    /**
     * Hero sprite frame used by several pages. tick loops it from baseXTarget2 up to frameH - 1,
     * then wraps it.
     */
    public int frameWTarget;
    public int frameH;
    public int frameCount;
    private int touchIndex;
    private int lastTouch;
    /**
     * Selected cell of the scene 6 catalogue, equal to hero row * 4 + star column. For example, 37
     * is hero 9 in column 1.
     */
    private int cursorCell;
    /**
     * Pixels that the scene 6 and scene 19 lists are scrolled by. tick eases it toward scrollPos,
     * which counts rows.
     */
    private float scrollOffset;
    /**
     * Largest scroll in pixels, four rows fewer than the list holds. It is used as the divisor
     * that places the scroll bar thumb.
     */
    private float contentHeight;
    private boolean touchHeld;
    /**
     * Target scroll in rows. Drags change it by one row per 60 pixels, and tick moves scrollOffset
     * toward it.
     */
    private float scrollPos;
    /**
     * Angle of the rotating glow behind a claimable set reward. tick advances it by 0.7 degrees
     * per tick, modulo 360.
     */
    private float rotation;
    /**
     * True when a hero set reward can be claimed. drawSlotQueue then draws a pointer over the
     * catalogue button.
     */
    private boolean hasPendingEvent;
    /**
     * Ticks left for the hint image that drawSlotQueue shows on a freshly opened page. The setups
     * start it at 180, and it fades over its last 30 ticks.
     */
    private int flashTimer;
    /**
     * The single material of the fuse and evolve pages, as a unit index, or -1 when none is
     * chosen. The unit's hasSkill mark stays set while it is chosen.
     */
    public int selectedIndex;
    /**
     * Tint applied to the hero in drawHeroPreview. tick fades it during the fuse animation.
     */
    float fadeAlpha2;
    /**
     * Alpha that drawHeroPreview passes with the hero sprite. tick lowers and raises it around the
     * sprite swap in scene 4.
     */
    float glowAlpha;
    /**
     * The setups set it to -1. drawHeroDetail draws an overlay when it is 1, and another when it
     * is not negative while autoInsert is on.
     */
    public int autoInsertMode;
    /**
     * EXP still to be fed into the hero in scene 3, phase 1. tick moves it into unit.slotIndex a
     * step at a time and counts it down.
     */
    public int animFrame;
    /**
     * Toggled between 0 and 180 by command 94.
     */
    int animState;
    /**
     * First occupied cell of the hero's 3x3 placement grid, taken from findIndex when a hero is
     * selected in scene 2.
     */
    int animTarget;
    /**
     * Party slot to change on the next scene 2 tick, or -1. See hoveredIndex for what is put into
     * it.
     */
    public static int pendingSlot2;
    /**
     * Ticks the scene 6 skill tooltip stays open. Command 238 toggles it between 0 and 180, and
     * tick counts it down.
     */
    int autoTimer;
    /**
     * Ticks the scene 6 buff tooltip stays open. Command 239 toggles it between 0 and 180, and
     * tick counts it down.
     */
    int buffCharges;
    /**
     * Sprites of the current upgrade page. background is drawn behind the hero and borderSprites
     * in front of it, both on frameIndex. freeSprites releases these four.
     */
    com.landetix.graphics.SpriteList background;
    com.landetix.graphics.SpriteList borderSprites;
    /**
     * The hero's own sprite on the upgrade pages and in the catalogue, drawn on the hero frame
     * loop.
     */
    com.landetix.graphics.SpriteList backgroundSprite;
    /**
     * The hero's next form, loaded only for column 2 heroes on the fuse page.
     */
    com.landetix.graphics.SpriteList generalImage2;
    /**
     * Level-up effect sprite. Each live effect in buffer/effectSpeeds draws one of its frames.
     */
    com.landetix.graphics.SpriteList cursorSprite;
    /**
     * Second sheet, loaded once by loadAtlases. The upgrade pages draw it as bonusIcons.
     */
    com.landetix.graphics.ImageSheet atlas2;
    /**
     * One sprite per limit-break target, indexed from firstGeneralId, so sprites[i] belongs to
     * hero firstGeneralId + i.
     */
    com.landetix.graphics.SpriteList[] sprites;
    /**
     * Angle in degrees of the rotating selection glow. tick advances it by 5 per tick, modulo 360.
     */
    int glowFrame;
    /**
     * Hero id (unitType % 1000) of the hero a page works on. It picks the sprite file general%03d.
     */
    int heroId;
    /**
     * Star column (unitType / 1000) of the hero a page works on. Columns 3 and up use the _1
     * sprite files.
     */
    int column;
    int moveTimer;
    int waitTimer;
    /**
     * The record's skillId. It serves as the passive icon frame and as the index into
     * SkillTables.skillNames.
     */
    int cardHeight;
    /**
     * Level (starLevel) of the selected hero. It is shown as Lv. and passed to DamageCalc for the
     * current stats.
     */
    int cardWidth;
    /**
     * Current attack from DamageCalc.levelValue for column and cardWidth.
     */
    int attackPower2;
    /**
     * Current HP from DamageCalc.growthValue for column and cardWidth.
     */
    int defenseValue;
    int effectTimer;
    /**
     * Main hero screen sheet. loadAtlases loads it only while null, and freeAtlas frees it and
     * sets it back to null so the next load happens.
     */
    com.landetix.graphics.ImageSheet atlas = null;
    /**
     * Frame counters of up to 30 live level-up effects, in step with effectSpeeds. On the evolve
     * page, buffer[0] is also the delay counter.
     */
    private int[] buffer = new int[30];
    /**
     * Rise offsets of the live level-up effects. On the evolve page, effectSpeeds[1] holds the
     * number of ticks to wait before applyStatPoint.
     */
    private float[] effectSpeeds = new float[30];
    /**
     * Added to firstGeneralId for the portrait and passive buttons of scene 19. setupEvolution
     * sets it to 0.
     */
    private int countA = 0;
    /**
     * Number of limit-break targets found by setupEvolution. loadEvolutionSprites and the scene 19
     * loops run over it.
     */
    private int generalCount = 0;
    /**
     * Hero id of the first limit-break target. The code treats the targets as the consecutive ids
     * from here.
     */
    private int firstGeneralId = 0;
    /**
     * Ticks the scene 19 skill tooltip stays open. Command 200002 toggles it between 0 and 180.
     */
    private int blinkTimer = 0;
    /**
     * Ticks the scene 19 stat tooltip stays open. Command 200003 toggles it between 0 and 180.
     */
    private int countC = 0;
    /**
     * Formation tab shown in scene 2: 0 the three squad slots, 1 the editable 3x2 arrangement, 2
     * the 4x2 grid. Commands 501 to 503 switch it.
     */
    public int activeTab = 0;
    boolean flagX = false;
    /**
     * Payment mode of the enhance. Toggling it changes the price (LevelUtils.calcBonus), the EXP
     * sum, the coin icon, and whether command 98 checks gems or gold.
     */
    boolean autoInsert = false;
    boolean flagZ = false;
    // Level a captain must reach before the locked slots open
    public int[] iconIds = {4, 7};
    /**
     * Owning dialog. The renderers, the button system and the player's data are all reached
     * through it.
     */
    MessageDialog game;
    com.landetix.graphics.SpriteRenderer renderer;
    TextRenderer textRenderer;
    /**
     * Five sorted lists of unit indices: 0 the roster, 1 enhance materials, 2 fuse materials, 3
     * same-type materials, 4 awaken materials.
     */
    public RosterSorter[] slots;
    /**
     * [0] is the vertical bob of the hero or drop arrow in pixels. [1] is its direction: 0 rising,
     * 1 falling.
     */
    public float[] yOffsets;
    /**
     * Unit indices of the picked materials, in pick order. Only the first selectedCount entries
     * count; a rebuild fills all ten with -1.
     */
    public int[] itemIndices;
    /**
     * [0] is the EXP shown, eased by tick toward [1], the hero's EXP plus all material EXP. [2] is
     * the part of [0] inside the current level, which sizes the preview bar.
     */
    public int[] expInfo;
    public int[] markers;
    public float[] angles;
    /**
     * Record shown in the scene 6 info panel, set by updateGeneral from the selected cell.
     */
    StageRecord cardView;
    public int viewMode;

    /**
     * Takes the renderers from the dialog, builds the five lists with the same layout range, and
     * allocates the per-screen arrays. The static arrangement is allocated here too, so a second
     * HeroScreen replaces the array the first one uses.
     */
    public HeroScreen(MessageDialog game) {
        this.game = game;
        this.renderer     = game.spriteRenderer;
        this.textRenderer = game.textRenderer;

        slots = new RosterSorter[5];
        for (int i = 0; i < 5; i++) slots[i] = new RosterSorter();
        RosterSorter.setRange(slots[0], 4, 517, 128f, 125f);
        RosterSorter.setRange(slots[1], 4, 517, 128f, 125f);
        RosterSorter.setRange(slots[2], 4, 517, 128f, 125f);
        RosterSorter.setRange(slots[3], 4, 517, 128f, 125f);
        RosterSorter.setRange(slots[4], 4, 517, 128f, 125f);
        yOffsets = new float[2];
        // The two tooltip timers (skill and passive) of the hero detail, counted down by tick.
        cooldowns = new int[2];

        itemIndices = new int[10];
        expInfo = new int[3];
        markers = new int[2];
        arrangement = new int[6];
        angles = new float[11];
        cardView = new StageRecord();
        viewMode = 0;
    }

    /**
     * Обновляет флаг подсветки вкладки 1.
     */
    void updateUnlockFlags() {
        // Sets badgeVisible[1], the badge of tab 1 in MainScreen, from two checks in order. First,
        // any collection row still unclaimed (state 0) with all four pieces owned lights the badge
        // and also sets hasPendingEvent, which drawSlotQueue turns into a pointer. Only when no
        // set qualifies are the party slots checked; lighting the badge from them leaves
        // hasPendingEvent false.
        hasPendingEvent = false;
        for (int i = 0; i < GameView.heroCount; i++) {
            UnitSlot iv = GameView.collections[i];
            if (iv.state == 0 && iv.pieces[0] > 0 && iv.pieces[1] > 0 && iv.pieces[2] > 0 && iv.pieces[3] > 0) {
                hasPendingEvent = true;
                MainScreen.badgeVisible[1] = true;
                return;
            }
        }
        // слот ещё не открыт (-100), но уровень для него уже достигнут
        for (int slotIdx = 0; slotIdx < 2; slotIdx++) {
            if (GameView.saveData.slotStates[slotIdx + 1] == -100
                    && game.player.levels[game.player.heroIndex] >= iconIds[slotIdx]) {
                MainScreen.badgeVisible[1] = true;
                return;
            }
        }
        MainScreen.badgeVisible[1] = false;
    }

    /**
     * Returns the roster page to its resting state. Selection and animation fields go back to
     * their idle markers. arrangement is copied from the saved formation so isLayoutMatched holds
     * again. refreshRoster then rebuilds slots[0], which also clears every material mark, and
     * reselects the hero.
     */
    public void reset() {
        game.selectedTab = 1;
        glowFrame = 0;
        yOffsets[0] = yOffsets[1] = 0;
        animState = 0;
        animTarget = -1;
        scrollPos = 0;
        rotation = 0.0f;
        cooldownTimer = 0;
        pendingSlot = -1;
        flashTimer = 0;
        pendingSlot2 = -1;
        hoveredIndex = -1;
        requiredLevel = 0;
        copyFormation();
        refreshRoster();
    }

    /**
     * Transposes the saved stepTable[row][col] (3 rows, 2 columns) into the flat arrangement at
     * col * 3 + row, the same index isLayoutMatched compares. For example, stepTable[2][1] lands
     * in arrangement[5].
     */
    public void copyFormation() {
        for (int col = 0; col < 2; col++)
            for (int row = 0; row < 3; row++)
                arrangement[col * 3 + row] = game.player.stepTable[row][col];
    }

    /**
     * Loads each sheet only while its field is null, so repeated calls reuse what is already
     * loaded. freeAtlas clears only atlas, so atlas2 stays loaded once read.
     */
    public void loadAtlases() {
        if (atlas == null) {
            this.atlas = new com.landetix.graphics.ImageSheet();
            com.landetix.graphics.ResourceLoader.loadAtlas(this.atlas, "hero_img.ida");
        }
        if (this.atlas2 == null) {
            this.atlas2 = new com.landetix.graphics.ImageSheet();
            com.landetix.graphics.ResourceLoader.loadAtlas(this.atlas2, "hero_img2.ida");
        }
        bonusIcons = atlas2; // the pages draw hero_img2 as bonusIcons
        MessageDialog.game.refresh(0, false);
    }

    /**
     * Prepares the enhance page for the hero at slots[0].cursor. unitType splits into hero id and
     * column: 3012 gives hero 12 in column 3. rebuildListsExcluding must run before the stat lines
     * because it sets cardWidth to the hero's starLevel, which DamageCalc reads. attackBonus and
     * offsetY start equal to the current stats, so no after values show until materials raise
     * currentStep.
     */
    public void setupPowerup() {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        heroId   = iv.unitType % 1000;
        column = iv.unitType / 1000;
        StageRecord ch = GameView.unitTable[heroId][column];
        fadeAlpha = frameWTarget = ch.frameWidth;
        frameH = ch.frameHeight;
        frameCount = ch.frameCount;
        bonusBase = ch.rank + 1;
        baseLevel = ch.maxLevel;


        rebuildListsExcluding(slots[0].cursor);

        attackBonus = attackPower2 = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column, cardWidth, true, false, heroId, 0, false);
        offsetY = defenseValue = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column, cardWidth, true, false, heroId, 0, false);
        heroName = ch.name;

        bonusRate  = 0;
        requiredLevel  = 0;
        // The page idles on the ENHANCE_RANGES[0] frames until an enhance starts.
        frameIndex = baseXTarget = GameConfig2.ENHANCE_RANGES[0][0];
        baseY = GameConfig2.ENHANCE_RANGES[0][1];
        animFrame  = 0;
        animPhase  = -1;
        // 180 ticks of the hint image in drawSlotQueue. Clearing the bob and setting autoInsert
        // off means a reopened page starts paying in gold.
        flashTimer = 180;
        yOffsets[0] = yOffsets[1] = 0;
        autoInsertMode = -1;
        autoInsert     = false;
    }

    /**
     * Loads the enhance page's sprites fresh on each call, reading heroId and column as they
     * currently stand. Heroes in column 3 or above use the _1 sprite file, others use _0.
     * freeSprites releases the four lists.
     */
    public void loadPowerupSprites() {
        background = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(background, "hero_powerup_b.fda");
        borderSprites = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(borderSprites, "hero_powerup_f.fda");
        backgroundSprite = new com.landetix.graphics.SpriteList();
        if (column >= 3) {
            com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, String.format("general%03d_1.fda", heroId));
        } else {
            com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, String.format("general%03d_0.fda", heroId));
        }
        cursorSprite = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(cursorSprite, "levelup.fda");
    }

    /**
     * Prepares the fuse page. The current stats come from the unit's starLevel. With isPlusClick,
     * the after values are those of the next column at level 1; otherwise attackBonus and offsetY
     * keep what they held. The material list rebuilt at the end holds heroes of the same rank at
     * their highest level.
     */
    public void setHero(boolean isPlusClick) {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        heroId = iv.unitType % 1000;
        column = iv.unitType / 1000;
        StageRecord ch = GameView.unitTable[heroId][column];

        // Hero frames start at the record's frame width and loop up to its frame height field, as
        // drawn by the hero loop in tick.
        fadeAlpha = frameWTarget = ch.frameWidth;
        frameH = ch.frameHeight;
        cardHeight = ch.skillId;
        cardWidth = iv.starLevel;
        attackPower2 = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column, cardWidth, true, false, heroId, 0, false);
        defenseValue = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column, cardWidth, true, false, heroId, 0, false);

        // значения следующей звезды на уровне 1
        if (isPlusClick) {
            attackBonus = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column + 1, 1, true, false, heroId, 0, false);
            offsetY = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column + 1, 1, true, false, heroId, 0, false);
        }
        heroName = ch.name;


        frameIndex = baseXTarget = GameConfig2.FUSION_RANGES[0][0];
        baseY = GameConfig2.FUSION_RANGES[0][1];

        attackPower = ch.cost;
        // bonusRate comes from transformRates by rank. bonusBase, rank + 1, picks the star icon
        // (commonImage frame bonusBase + 4) and feeds the price formula.
        bonusRate = GameConfig2.transformRates[ch.rank];
        bonusBase = ch.rank + 1;

        yOffsets[0] = yOffsets[1] = 0;
        fadeAlpha2 = glowAlpha = 1;
        flashTimer = 180;

        animPhase = -1;
        rebuildCompareLists(slots[0].cursor);
    }


    /**
     * Like loadPowerupSprites, but with the transformation frames. For a column 2 hero, the _1
     * sprite also goes into generalImage2; drawHeroPreview switches to it once frameIndex reaches
     * ENHANCE_RANGES[2][1].
     */
    public void loadTransformationSprites() {
        background = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(background, "hero_transformation_b.fda");
        borderSprites = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(borderSprites, "hero_transformation_f.fda");
        backgroundSprite = new com.landetix.graphics.SpriteList();
        if (column >= 3) {
            com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, String.format("general%03d_1.fda", heroId));
        } else {
            com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, String.format("general%03d_0.fda", heroId));
        }
        cursorSprite = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(cursorSprite, "levelup.fda");
        if (column == 2) {
            generalImage2 = new com.landetix.graphics.SpriteList();
            com.landetix.graphics.ResourceLoader.loadSprite(generalImage2, String.format("general%03d_1.fda", heroId));
        }
    }


    /**
     * Prepares the evolve page. cardWidth is read as the last selection left it, since this setup
     * does not set it. attackBonus, offsetY and cooldownBonus take the unit's roll, hit and buff
     * counts, which drawStatsPanel turns into percentages.
     */
    public void setupTranscendence() {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        heroId = iv.unitType % 1000;
        column = iv.unitType / 1000;
        StageRecord ch = GameView.unitTable[heroId][column];
        fadeAlpha = frameWTarget = ch.frameWidth;
        frameH = ch.frameHeight;
        cardHeight = ch.skillId;
        attackPower2 = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column, cardWidth, true, false, heroId, 0, false);
        defenseValue = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column, cardWidth, true, false, heroId, 0, false);
        skillCooldown = com.obreto.ms.kr.battle.CombatMath.getInitialValue(ch, iv.extraValue);
        attackSpeed = ch.attackSpeed;
        attackBonus = iv.rollCount;
        offsetY = iv.hitCount;
        cooldownBonus = iv.buffCount;



        frameIndex = baseXTarget = GameConfig2.MISSION_RANGES[0][0];
        baseY = GameConfig2.MISSION_RANGES[0][1];

        heroName = ch.name;

        bonusBase = ch.rank + 1;

        yOffsets[0] = yOffsets[1] = 0;

        // Both tables are indexed by bonusBase - 4, so this page needs a hero of rank 3 or above
        // (bonusBase 4 or more). They are also indexed by countLimit, the evolutions done so far,
        // which must stay inside the table.
        bonusRate  = GameConfig2.transcendRates[bonusBase - 4][iv.countLimit];
        requiredLevel  = GameConfig2.transcendLevels[bonusBase - 4][iv.countLimit];
        // These drive the scene 5 delay. In phase 1, tick raises buffer[0] once per tick and
        // applies the stat once it reaches effectSpeeds[1]. buffer[0] is also the effect frame
        // that drawStatsPanel shows meanwhile.
        buffer[0] = MessageTable.bonusValues[1] + 1;
        effectSpeeds[0] = MessageTable.bonusValues[1] + 1;
        effectSpeeds[1] = MessageTable.bonusValues[2];

        flashTimer = 180;

        animPhase = -1;
        rebuildSameLists(slots[0].cursor);
    }


    /**
     * Same sprite set as the other pages, but the hero sprite is always the _1 file, whatever the
     * column.
     */
    public void loadTranscendenceSprites() {
        background = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(background, "hero_transcendence_b.fda");
        borderSprites = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(borderSprites, "hero_transcendence_f.fda");
        backgroundSprite = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, String.format("general%03d_1.fda", heroId));
        cursorSprite = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(cursorSprite, "levelup.fda");
    }

    /**
     * Releases what the page loaders loaded. generalImage2 only exists after a column 2 fuse page,
     * hence the null check.
     */
    public void freeSprites() {
        com.landetix.graphics.ResourceLoader.freeSprite(background );
        com.landetix.graphics.ResourceLoader.freeSprite(borderSprites );
        com.landetix.graphics.ResourceLoader.freeSprite(backgroundSprite );
        com.landetix.graphics.ResourceLoader.freeSprite(cursorSprite );
        if (generalImage2 != null) com.landetix.graphics.ResourceLoader.freeSprite(generalImage2 );

    }

    /**
     * Frees the main sheet and clears the field, so the next loadAtlases reads it again.
     */
    public void freeAtlas() {
        com.landetix.graphics.ResourceLoader.freeAtlas(this.atlas);
        atlas = null;
    }

    /**
     * Rebuilds slots[0] from the whole unit list. The order starts as 0..n-1, every unit's
     * hasSkill material mark is cleared, sortRoster orders the list, and the scroll bounds follow
     * its length. size is the player's capacity, so drawSlotQueue pads the grid with empty frames
     * up to it.
     */
    public void refreshRoster() {
        slots[0].sortLimit = game.player.units.size();
        slots[0].size = game.player.capacity;
        slots[0].order = null;
        slots[0].order = new int[slots[0].sortLimit];
        for ( int i = 0 ; i < slots[0].sortLimit ; i++)
        {
            slots[0].order[i] = i;
            game.player.units.get(i).hasSkill = false;

        }
        slots[0].sortRoster(game.player);
        slots[0].computeScrollBounds();

        animPhase = -1;


        // In scene 3 the cursor and the enhance state are left alone. Elsewhere the cursor is made
        // valid and the hero reselected: with 5 units and cursor 7 it becomes -1 and then
        // order[0], the first card in sort order. An empty roster keeps -1 and selects nothing.
        if (MessageDialog.currentScene != 3) {
            if (slots[0].sortLimit <= slots[0].cursor) slots[0].cursor = -1;
            if (slots[0].sortLimit <= 0) {
                slots[0].cursor = -1;
            } else {
                if (slots[0].cursor < 0) {
                    slots[0].cursor = slots[0].order[0];
                    this.selectHero(slots[0].cursor);
                } else {
                    this.selectHero(slots[0].cursor);
                }
            }
        }
    }



    
    /**
     * Builds slots[1], the enhance materials: every roster unit except the master, with no busy
     * flag set and grade 0. It counts first and fills second because order is a fixed-size array.
     * sortLimit doubles as the fill position, so it is zeroed between the passes; both passes must
     * keep identical conditions.
     */
    public void rebuildListsExcluding(int masterIndex) {
        
        int rowCount = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            if (slots[0].order[i] != masterIndex
                    && !iv.locked
                    && !iv.dead
                    && !iv.visible
                    && !iv.hidden
                    && !iv.frozen
                    && !iv.stunned
                    && !iv.burning
                    && !iv.reserved
                    && iv.grade == 0) rowCount++;
        }
        slots[1].sortLimit = rowCount;
        // size is the capacity, so the materials panel pads with empty frames like the roster
        // does.
        slots[1].size = game.player.capacity;
        slots[1].order = null;
        slots[1].order = new int[slots[1].sortLimit];
        slots[1].sortLimit = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            if (slots[0].order[i] != masterIndex
                            && !iv.locked
                            && !iv.dead
                            && !iv.visible
                            && !iv.hidden
                            && !iv.frozen
                            && !iv.stunned
                            && !iv.burning
                            && !iv.reserved
                            && iv.grade == 0) {
                    slots[1].order[slots[1].sortLimit] = slots[0].order[i];
                    slots[1].sortLimit++;
                }
            // Indexed by i rather than order[i]. Since order covers every index 0..n-1, each
            // unit's mark is still cleared exactly once.
            game.player.units.get(i).hasSkill = false;
        }

        slots[1].sortRoster(game.player);
        slots[1].cursor = -1;
        slots[1].computeScrollBounds();
        // Choosing starts over. Picks are cleared, all three EXP values become the master's EXP
        // within its level (slotIndex), and currentStep and cardWidth become its level, so the
        // display shows no gain.
        for (int i = 0; i < 10; i++) itemIndices[i] = -1;
        selectedCount = 0;
        expInfo[0] = game.player.units.get(masterIndex).slotIndex;
        expInfo[1] = expInfo[0];
        expInfo[2] = expInfo[0];
        currentStep = cardWidth = game.player.units.get(masterIndex).starLevel;
        animPhase = -1;

    }

    /**
     * Builds slots[2], the fuse materials: free, grade 0 heroes other than the master whose rank
     * equals the master's and whose level is at least their record's maxLevel. size equals the
     * count, so this panel draws no empty frames. Like the other builders, it counts first and
     * fills second with the same conditions.
     */
    public void rebuildCompareLists(int masterIndex) {
        
        int rowCount = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            if (slots[0].order[i] != masterIndex
                    && !iv.locked
                    && !iv.dead
                    && !iv.visible
                    && !iv.hidden
                    && !iv.frozen
                    && !iv.stunned
                    && !iv.burning
                    && !iv.reserved
                    && iv.grade == 0) {
                StageRecord ch = GameView.unitTable[iv.unitType % 1000][iv.unitType / 1000];
                StageRecord ch2 = GameView.unitTable[game.player.units.get(masterIndex).unitType % 1000][game.player.units.get(masterIndex).unitType / 1000];
                if (ch.rank == ch2.rank && iv.starLevel >= ch.maxLevel) rowCount++;
            }
        }
        slots[2].sortLimit = rowCount;
        slots[2].size = slots[2].sortLimit;
        
        slots[2].order = null;
        slots[2].order = new int[slots[2].sortLimit];
        slots[2].sortLimit = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            if (slots[0].order[i] != masterIndex
                && !iv.locked
                && !iv.dead
                && !iv.visible
                && !iv.hidden
                && !iv.frozen
                && !iv.stunned
                && !iv.burning
                && !iv.reserved
                && iv.grade == 0) {
                StageRecord ch = GameView.unitTable[iv.unitType % 1000][iv.unitType / 1000];
                StageRecord ch2 = GameView.unitTable[game.player.units.get(masterIndex).unitType % 1000][game.player.units.get(masterIndex).unitType / 1000];
                if (ch.rank == ch2.rank && iv.starLevel >= ch.maxLevel ) {
                    slots[2].order[slots[2].sortLimit++] = slots[0].order[i];
                }
            }
            game.player.units.get(i).hasSkill = false;
        }

        slots[2].sortRoster(game.player);
        slots[2].cursor = -1;
        slots[2].computeScrollBounds();
        animPhase = -1;
        // No fuse material is chosen after a rebuild.
        selectedIndex = -1;
    }

    /**
     * Builds slots[3]: free, grade 0 heroes other than the master with exactly the master's
     * unitType, hero and column alike, so 3012 only matches 3012.
     */
    public void rebuildSameLists(int masterIndex) {
        
        int rowCount = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            if (slots[0].order[i] != masterIndex
                    && !iv.locked
                    && !iv.dead
                    && !iv.visible
                    && !iv.hidden
                    && !iv.frozen
                    && !iv.stunned
                    && !iv.burning
                    && !iv.reserved
                    && iv.grade == 0
                    && iv.unitType == game.player.units.get(masterIndex).unitType) rowCount++;
        }
        slots[3].sortLimit = rowCount;
        slots[3].size = slots[3].sortLimit;

        slots[3].order = null;
        slots[3].order = new int[slots[3].sortLimit];
        slots[3].sortLimit = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            if (slots[0].order[i] != masterIndex
                    && !iv.locked
                    && !iv.dead
                    && !iv.visible
                    && !iv.hidden
                    && !iv.frozen
                    && !iv.stunned
                    && !iv.burning
                    && !iv.reserved
                    && iv.grade == 0
                    && iv.unitType == game.player.units.get(masterIndex).unitType) {
                slots[3].order[slots[3].sortLimit++] = slots[0].order[i];
            }
            game.player.units.get(i).hasSkill = false;
        }

        slots[3].sortRoster(game.player);
        slots[3].cursor = -1;
        slots[3].computeScrollBounds();


        animPhase = -1;
        selectedIndex = -1;
    }

    /**
     * Opens the catalogue (scene 6) on cell. The list scrolls to the cell's hero row at 122 pixels
     * a row, and its maximum leaves four rows on screen. Cell 37 gives row 9 and offset 1098; with
     * 20 heroes, contentHeight is 1952. Both tooltips start closed.
     */
    public void setScroll(int cell) {
        // cell / 4 is integer division, so the scroll target is a whole row.
        scrollPos = cell / 4;
        scrollOffset = scrollPos * 122.0F;
        contentHeight = (GameView.heroCount - 4) * 122;
        cursorCell = cell;
        updateGeneral();
        autoTimer = 0;
        buffCharges = 0;
    }

    /**
     * The cell splits into star column x (cell % 4) and hero row y (cell / 4). loadGeneral
     * receives the hero first, so inside it x is the hero id and y the column. The old hero sprite
     * is freed before the new one loads.
     */
    public void  updateGeneral() {
        int x = (cursorCell %  4);
        int y =  cursorCell / 4;
        cardView = GameView.unitTable[y][x];
        releaseGeneral();
        loadGeneral(y, x);
    }

    /**
     * x is the hero id and y the star column; column 3 or above loads the _1 sprite. The hero loop
     * frames come from cardView, so updateGeneral must set cardView before calling this.
     */
    public void loadGeneral(int x, int y) {
        backgroundSprite = new com.landetix.graphics.SpriteList();
        if (y >= 3) {
            com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, String.format("general%03d_1.fda", x));
        } else {
            com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, String.format("general%03d_0.fda", x));
        }
        fadeAlpha = frameWTarget = cardView.frameWidth;
        frameH = cardView.frameHeight;
    }

    public void releaseGeneral() {
        com.landetix.graphics.ResourceLoader.freeSprite(backgroundSprite);
    }

    
    /**
     * Prepares the awaken page. Hero frames start at 0 and the picks are cleared before
     * rebuildMaterialLists collects the candidates. cardWidth is read as the last selection left
     * it.
     */
    public void setupCombine() {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        heroId  = iv.unitType % 1000;
        column = iv.unitType / 1000;
        StageRecord ch = GameView.unitTable[heroId][column];
        frameWTarget = fadeAlpha = 0;
        frameH = ch.frameHeight;
        attackPower2 = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column, cardWidth, true, false, heroId, 0, false);
        defenseValue = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column, cardWidth, true, false, heroId, 0, false);
        skillCooldown = com.obreto.ms.kr.battle.CombatMath.getInitialValue(ch, iv.extraValue);
        attackSpeed = ch.attackSpeed;
        heroName = ch.name;

        bonusBase = ch.rank + 1;

        yOffsets[0] = yOffsets[1] = 0.0f;
        for (int i = 0; i < 10; i++) itemIndices[i] = -1;
        selectedCount = 0;
        rebuildMaterialLists(slots[0].cursor);

    }


    public void loadCombineSprite() {
        backgroundSprite = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, "combine.fda");
    }

    /**
     * Prepares the limit-break page by counting the targets, heroes whose column 3 record has rank
     * 7, and remembering the first id. loadEvolutionSprites and drawCraftPanel then treat the
     * targets as the consecutive ids starting there. firstGeneralId uses 0 as its not-yet-set
     * marker.
     */
    public void setupEvolution() {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        int unitType = iv.unitType;
        heroId   = unitType % 1000;
        column = unitType / 1000;
        StageRecord ch = GameView.unitTable[heroId][column];

        bonusBase  = ch.rank + 1;
        baseLevel  = ch.maxLevel;

        heroName = ch.name;


        fadeAlpha = frameWTarget = ch.frameWidth;
        frameH = ch.frameHeight;
        frameCount = ch.frameCount;
        attackBonus = attackPower2 = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column, cardWidth, true, false, heroId, 0, false);
        offsetY = defenseValue = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column, cardWidth, true, false, heroId, 0, false);


        bonusRate = 0;
        countA = 0;
        generalCount = 0;
        firstGeneralId = 0;
        blinkTimer       = 0;
        countC       = 0;
        // герои, у которых в 4-й звезде ранг 7
        for (int i = 0; i < GameView.heroCount; i++) {
            if (GameView.unitTable[i][3].rank == 7) {
                if (firstGeneralId == 0) firstGeneralId = i;
                generalCount++;
            }
        }
        // Rows are 115 pixels apart here. The maximum scroll leaves four rows visible, so 6
        // targets give a contentHeight of 230.
        scrollOffset = 115 * scrollPos;
        contentHeight = 115 * (generalCount - 4);


        yOffsets[0] = yOffsets[1] = 0.0f;
        autoInsertMode = -1;
    }

    /**
     * Frees whatever an earlier call loaded, then loads one _1 sprite per target id firstGeneralId
     * + i. generalCount must already be set, as it sizes the array.
     */
    public void loadEvolutionSprites() {
        if (sprites != null) {
            for (int i = 0; i < generalCount; i++) {
                if (sprites[i] != null) {
                    com.landetix.graphics.ResourceLoader.freeSprite(sprites[i]);
                    sprites[i] = null;
                }
            }
        }
        sprites = null;
        sprites = new com.landetix.graphics.SpriteList[generalCount];
        for (int i = 0; i < generalCount; i++) {
            sprites[i] = new com.landetix.graphics.SpriteList();
            com.landetix.graphics.ResourceLoader.loadSprite(sprites[i], String.format("general%03d_1.fda", firstGeneralId + i));
        }

    }

    /**
     * Needs sprites to be non-null whenever generalCount is above 0. Zeroing the count makes a
     * second call loop over nothing.
     */
    public void freeEvolutionSprites() {
        for (int i = 0; i < generalCount; i++) {
            if (sprites[i] != null) {
                com.landetix.graphics.ResourceLoader.freeSprite(sprites[i]);
                sprites[i] = null;
            }
        }
        sprites = null;
        generalCount = 0;
    }

    /**
     * Builds slots[4], the awaken materials: column 3 heroes at level 35 with no busy flag, grade
     * 0, and a record of rank 6. It uses the same count-then-fill passes as the other builders.
     */
    public void rebuildMaterialLists(int masterIndex) {
        int rowCount = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            int ep = iv.unitType / 1000;

            if (ep == 3
                    && iv.starLevel == 35
                    && !iv.locked
                    && !iv.dead
                    && !iv.visible
                    && !iv.hidden
                    && !iv.reserved
                    && !iv.frozen
                    && !iv.stunned
                    && !iv.burning
                    && iv.grade == 0
                    && GameView.unitTable[iv.unitType % 1000][ep].rank == 6) rowCount++;
        }
        slots[4].sortLimit = rowCount;
        slots[4].size = slots[4].sortLimit;
        slots[4].order = null;
        slots[4].order = new int[slots[4].sortLimit];
        slots[4].sortLimit = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            int ep = iv.unitType / 1000;

            if (ep == 3
                    && iv.starLevel == 35
                    && !iv.locked
                    && !iv.dead
                    && !iv.visible
                    && !iv.hidden
                    && !iv.reserved
                    && !iv.frozen
                    && !iv.stunned
                    && !iv.burning
                    && iv.grade == 0
                    && GameView.unitTable[iv.unitType % 1000][ep].rank == 6) {
                slots[4].order[slots[4].sortLimit++] = slots[0].order[i];
            }
            game.player.units.get(i).hasSkill = false;
        }

        slots[4].sortRoster(game.player);
        slots[4].cursor = -1;
        slots[4].computeScrollBounds();
    }


    /**
     * Removes the selected hero and returns to scene 2. cursor >= pix always holds here, so the
     * cursor steps back one: removing index 4 points it at 3, and removing index 0 gives -1, which
     * refreshRoster (via reset) replaces with the first card. The limit-break sprites are freed as
     * that page closes.
     */
    public void removeSelected() {
        int pix = slots[0].cursor;
        UnitSlot.removeSlot(pix);
        if (slots[0].cursor >= pix) slots[0].cursor -= 1;

        MessageDialog.game.messages.show(201);
        MessageDialog.currentScene = 2;
        this.reset();
        this.freeEvolutionSprites();

        Sound.PlayEffSnd(24);
    }
	/**
	 * Frame of the selected hero's icon in its sheet, (hero % 7) * 5 + 4. frameIndex2 names the
	 * sheet.
	 */
	public int costX;
	SpriteList heroSprites;
	ImageSheet bonusIcons;
	/**
	 * Row chosen in the limit-break list, relative to firstGeneralId. Button ids 210000 + row set
	 * it.
	 */
	private int selectedEntry = 0;

	/**
	 * Removes the awaken materials after the server answered. Picks {3, 7, 5} remove unit 3, then
	 * 6 (formerly 7), then 4 (formerly 5). Once the roster is rebuilt and the screen reset, scene
	 * 2 is current again.
	 */
	public void finishCombine() {
		for (int i = 0; i < selectedCount; i++) {
			UnitSlot.removeSlot(itemIndices[i]);
			// later indices shift down once an earlier slot is removed
			for (int j = i + 1; j < selectedCount; j++) {
				if (itemIndices[j] >= itemIndices[i]) {
					itemIndices[j]--;
				}
			}
			// A cursor at or past the removed index moves back one, so it stays on the same hero
			// unless that hero itself was removed.
			if (slots[0].cursor >= itemIndices[i]) {
				slots[0].cursor--;
			}
		}
		selectedCount = 0;
		MessageDialog.game.resultPopup.open(200);
		MessageDialog.currentScene = 2;
		refreshRoster();
		refreshHeroView();
		Sound.PlayEffSnd(24);
	}

	/**
	 * Draws the awaken page for the hero at index: the page frame, a success rate of successBonus
	 * + 50 percent, the awaken button with its price, and the picked materials. The price is fixed
	 * at 1,000,000, matching the gold check of command 200001.
	 */
	public void drawCombinePanel(int index) {
		UnitSlot unit = game.userData.units.get(index);
		StageRecord record = GameView.stageRecords[unit.unitType % 1000][unit.unitType / 1000];
		renderer.drawFrame(bonusIcons, 9, 0.0F, 65.0F);
		renderer.drawSprite(backgroundSprite, 0.0F, 0.0F, frameIndex);
		renderer.drawFrame(bonusIcons, 11, 296.0F, 87.0F);
		textRenderer.setFont(1, 32, 40, 61, 109, 255);
		textRenderer.drawText((game.userData.successBonus + 50) + "%", 355.0F, 133.0F, -1, 20);
		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String cost = MathUtil.formatNumber(1000000);
		// the combine button stays dimmed until more than four heroes are chosen
		if (selectedCount <= 4) {
			// Until five materials are picked, the button and its price are drawn at tint 0.3 as
			// plain images, so they take no touch. The tint is reset after them.
			SpriteRenderer.setTint(0.3F, 0.3F, 0.3F, 0.3F);
			renderer.drawFrame(bonusIcons, 10, 99.0F, 497.0F);
			renderer.drawFrameScaled(GameView.commonImage, 14, 207.0F, 505.0F, 0.4F);
			textRenderer.drawTextScaled(cost, 249.0F, 517.0F, 0, -1, 1.0F, 1.0F);
		} else {
			game.buttons.drawButton(bonusIcons, 10, 99.0F, 497.0F, 200001, 0);
			// In the enabled branch, the coin and price are placed from MainScreen.drawX, drawY
			// and drawScale as they stand after drawButton; the dimmed branch uses fixed
			// coordinates.
			renderer.drawFrameScaled(GameView.commonImage, 14, MainScreen.drawX + 108 * MainScreen.drawScale,
					MainScreen.drawY + 8 * MainScreen.drawScale, MainScreen.drawScale * 0.4F);
			textRenderer.drawTextScaled(cost, MainScreen.drawX + 150 * MainScreen.drawScale,
					MainScreen.drawY + 20 * MainScreen.drawScale, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
		}
		if (selectedCount <= 4) {
			SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
		}
		textRenderer.setFont(1, 17, 255, 255, 255, 255);
		textRenderer.drawText("7성 최대레벨(35레벨)히어로 5개를$n조합하여 $04 7~8성중 1개의 히어로를 $n$01랜덤으로 획득합니다.",
				376.0F, 497.0F, -1, 0);
		if (selectedCount <= 4) {
			// Up to four cards sit 133 pixels apart from x 89. Each has a remove button with id
			// 110 + i, which handleCommand turns into removeMaterial(i).
			for (int i = 0; i < selectedCount; i++) {
				float cardX = i * 133 + 89;
				drawUnitCard(game.userData.units.get(itemIndices[i]), cardX, 352.0F, 0.81F, -100, false, -1);
				game.buttons.drawButton(MainScreen.menuTexture, 45, cardX - 4.0F, 350.0F, i + 110, 0);
			}
			return;
		}
		// spread the cards over a fixed width once they no longer fit side by side
		for (int i = 0; i < selectedCount; i++) {
			// With five cards, 400 / 4 puts them 100 pixels apart, at 89, 189, 289, 389 and 489.
			float cardX = i * 400 / (selectedCount - 1) + 89;
			drawUnitCard(game.userData.units.get(itemIndices[i]), cardX, 352.0F, 0.81F, -100, false, -1);
			game.buttons.drawButton(MainScreen.menuTexture, 45, cardX - 4.0F, 350.0F, i + 110, 0);
		}
	}

	/**
	 * Draws the limit-break page (scene 19). On the left is the list of targets, clipped to y
	 * 111..581 and scrolled by scrollOffset. On the right are the chosen target's stats, tooltips
	 * and the limit-break button with its fixed price.
	 */
	public void drawCraftPanel(int index) {
		renderer.setColor(0.0F, 0.0F, 0, 4/10f);
		renderer.fillRect(0, 68, 1200, 644);
		renderer.setColor(0.0F, 0.0F, 0, 4/10F);
		renderer.fillRect(0, 68, 600, 644);
		renderer.setColor(0.0F, 0.0F, 0, 4/10F);
		renderer.fillRect(600, 420, 600, 163);
		textRenderer.setFont(1, 17, 255, 255, 0, 255);
		textRenderer.drawText("* 원하는 5~8성 히어로로 진화할 수 있습니다.", 135, 83, 0, 0);
		UnitSlot unit = GameView.saveData.units.get(index);
		renderer.setClip(60, 111, 540, 470);
		float rowY;
		int heroId;
		for (int offset = 0; offset < generalCount; offset++) {
			// Rows are 115 pixels apart from y 125. A row wholly above 112, or one starting at 582
			// or below, is skipped.
			rowY = 125 + offset * 115 - scrollOffset;
			if ((rowY + 115 <= 112) || (rowY >= 582)) {
				continue;
			}
			heroId = firstGeneralId + offset;
			drawEvolveEntry(132, rowY, heroId, offset);
		}
		renderer.setColor(0, 0, 0, 1.0F);
		renderer.fillRect(581, 118, 2, 470);
		// The track is 470 pixels tall and the thumb 51, so 419 = 470 - 51 is the thumb's travel,
		// and at full scroll the thumb touches the bottom.
		float barY = 419 * scrollOffset / contentHeight;
		if (barY <= 0.0F) {
			barY = 0;
		}
		renderer.setColor(195/255f, 236/255f, 0, 1);
		renderer.fillRect(581, barY + 118, 2, 51);
		renderer.clearClip();
		renderer.drawFrame(bonusIcons, 17, 979, 92);
		// The details show the target's column 3 record. Icon sheets hold 7 heroes with 5 frames
		// each: hero 16 uses sheet 2, frame 4 + 2 * 5 = 14.
		StageRecord record = GameView.stageRecords[firstGeneralId + selectedEntry][3];
		int grade = (firstGeneralId + selectedEntry) / 7;
		int heroIcon = 4 + ((firstGeneralId + selectedEntry) % 7) * 5;
		renderer.drawSprite(sprites[selectedEntry], 738, 381, frameIndex);
		game.buttons.drawButtonScaled(GameView.iconImages[grade], heroIcon, 828, 179, 200002, 1, 0.56F);

		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		// Each Lv. text is placed from MainScreen.drawX, drawY and drawScale as left by the scaled
		// button drawn just before it.
		textRenderer.drawTextScaled("Lv." + record.level, MainScreen.drawX + 27 * MainScreen.drawScale, MainScreen.drawY + 62 * MainScreen.drawScale, 0,
				-1, MainScreen.drawScale, MainScreen.drawScale);
		game.buttons.drawButtonScaled(GameView.buffIconImage, record.kindIndex, 828, 278, 200003, 1, 0.72F);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("Lv." + record.subLevel, MainScreen.drawX + 27 * MainScreen.drawScale, MainScreen.drawY + 62 * MainScreen.drawScale, 0,
				-1, MainScreen.drawScale, MainScreen.drawScale);
		renderer.drawFrame(GameView.commonImage, record.iconIndex + 4 + 1, 939, 167);

		String name = record.name;
		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(name, 976, 176, 0, 0);
		textRenderer.setFont(1, 19, 205, 189, 132, 255);
		textRenderer.drawText("* 위의 히어로 정보는 8성 1레벨의 정보입니다.", 738, 389, -1, 0);

		drawUnitCard(unit, 654.0F, 464.0F, 0.75F, -100, false, -1);

		textRenderer.setFont(1, 17, 255, 255, 255, 255);
		String description = "아래 재료를 사용하여 $04" + name + "(5성 단계로 획득) $01으로 진화합니다.";
		textRenderer.drawText(description, 633, 433, -1, 0);

		String attackText = GameConfig2.STAT_NAMES_SHORT[GameView.language]+ ": " + record.attackValue;
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(attackText, 949, 212, -1, 0);

		String defenseText = GameConfig2.STAT_NAMES[GameView.language]+ ": " + record.defenseValue;
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(defenseText, 949, 234, -1, 0);

		String cooldownLabel = (GameView.language == 0) ? "스킬 쿨타임: " : "Skill Cooldown: ";
		// cooldownTicks / 60 gives the seconds shown, so 330 reads 5.5.
		String cooldownText =cooldownLabel+ String.format("%.1f", record.cooldownTicks / 60.0F) + "초";
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(cooldownText, 946, 257, -1, 0);

		String attackSpeedLabel = (GameView.language == 0) ? "공격속도: " : "Attack Speed: ";
		String attackSpeedText = attackSpeedLabel + record.attackSpeed;
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(attackSpeedText,946, 280, -1, 0);

		String moveSpeedLabel = (GameView.language == 0) ? "이동속도: " : "Movement Speed: ";
		String moveSpeedText = moveSpeedLabel + String.format("%.1f", record.moveSpeed);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(moveSpeedText, 946, 302, -1, 0);

		String knockbackLabel = (GameView.language == 0) ? "넉백: " : "Knock-back: ";
		String knockbackText = knockbackLabel + String.format("%.1f", record.knockback);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(knockbackText, 946, 324, -1, 0);

		String resistLabel = (GameView.language == 0 )? "넉백저항: " : "Knock-back Resistance: ";
		String resistText = resistLabel + record.knockbackResist;
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(resistText, 946, 346, -1, 0);

		textRenderer.setFont(1, 16, 191, 201, 222, 255);
		String skillTooltip;
		// Tooltips show while their timers run. Commands 200002 and 200003 toggle the timers
		// between 0 and 180, and tick counts them down in scene 19.
		if (blinkTimer > 0) {
			skillTooltip = "$15 " + record.skillName + " Lv." + record.level + "$n $01" + record.descriptions[0];
			game.drawTooltip(923, 186, 258, 112, skillTooltip, 16, blinkTimer, -2);
		}
		// replaceToken puts the stat value into the placeholder of the description. statValue
		// returns the level itself as text.
		String statDescription = MathUtil.replaceToken(record.descriptions[1], "스텟", statValue(record.kindIndex, record.gradeLevel));
		if (countC > 0) {
			String statTooltip = "$15 " + SkillTables.skillNames[GameView.language][record.kindIndex] + "Lv."
					+ record.subLevel + "$n $01" + statDescription;
			game.drawTooltip(923, 285, 258, 112, statTooltip, 16, countC, -2);
		}

		renderer.drawFrame(bonusIcons, 16, 783, 488);
		game.buttons.drawButton(bonusIcons, 18, 856, 491, 200000, 0);
		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);

		String cost = MathUtil.formatNumber(1000000);
		renderer.drawFrameScaled(GameView.commonImage, 14, MainScreen.drawX + 108 * MainScreen.drawScale, MainScreen.drawY + 8 * MainScreen.drawScale,(0.4F * MainScreen.drawScale));
		textRenderer.drawTextScaled(cost, MainScreen.drawX + 155 * MainScreen.drawScale, MainScreen.drawY + 18 * MainScreen.drawScale, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
	}

	/**
	 * Draws one limit-break row: its button (210000 + row, which handleCommand turns into
	 * selectedEntry), the hero icon at 0.73 scale, name, attack, HP and cooldown, and two small
	 * icon buttons with levels. The icon frame here is 3 + (id % 7) * 5, one below the frame the
	 * detail panel uses.
	 */
	private void drawEvolveEntry(float x, float y, int heroId, int row) {
		StageRecord record = GameView.stageRecords[heroId][3];
		int i = heroId / 7;
		int iconIndex = 3 + heroId % 7 * 5;
		float customW = GameView.iconImages[i].frames[iconIndex].width * 0.73F;
		float customH = GameView.iconImages[i].frames[iconIndex].height * 0.73F;
		game.buttons.drawButton(bonusIcons, 14, x, y, 210000 + row, 4);
		renderer.drawFrameSized(GameView.iconImages[i], iconIndex, 69, y, customW, customH);
		// This sets the shared MainScreen.drawScale, which the scaled text calls below and later
		// draws elsewhere still read.
		MainScreen.drawScale = 0.73F;
		if (selectedEntry == row) {
			// Additive blending (GL_ONE, GL_ONE) makes the highlight and glow brighten what lies
			// under them. The later call restores GL_ONE, GL_ONE_MINUS_SRC_ALPHA for the rest of
			// the drawing.
			GLES11.glBlendFunc(1, 1);
			renderer.drawFrameSized(bonusIcons, 15, 53, y - 17, 536, 139);
			renderer.drawFrameGlow(GameView.commonImage, 4, x - 8, 56 + y,
					GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2,
					glowFrame, 0.85F);
			GLES11.glBlendFunc(1, 771);
		}
		textRenderer.setFont(1, 21, 31, 58, 121, 255);
		textRenderer.drawText(record.name, 70 + x, 10 + y, -1, 0);
		textRenderer.setFont(1, 19, 0, 0, 0, 255);
		String attackText = GameConfig2.STAT_NAMES_SHORT[GameView.language]+ ": " + record.attackValue;
		textRenderer.drawText(attackText, 70 + x, 37 + y, -1, 0);
		String defenseText = GameConfig2.STAT_NAMES[GameView.language]+ ": " + record.defenseValue;
		textRenderer.drawText(defenseText, 70 + x, 57 + y, -1, 0);
		String cooldownLabel = (GameView.language == 0) ? "스킬 쿨타임: " : "Skill Cooldown: ";
		String cooldownText = cooldownLabel + String.format("%.1f", record.cooldownTicks / 60.0F) + "초";
		textRenderer.drawText(cooldownText, 70 + x, 78 + y, -1, 0);
		game.buttons.drawButtonScaled(GameView.iconImages[i], iconIndex + 1,
				214 + 25 + x, 9 + y, 64, 1, 0.56F);
		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("Lv." + record.level, MainScreen.drawX + 27 * MainScreen.drawScale, MainScreen.drawY + 62 * MainScreen.drawScale,
				0, -1, MainScreen.drawScale, MainScreen.drawScale);
		game.buttons.drawButtonScaled(GameView.buffIconImage, record.kindIndex,
				307 + 28 + x, 9 + y, 65, 1, 0.72F);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("Lv." + record.subLevel, MainScreen.drawX + 27 * MainScreen.drawScale, MainScreen.drawY + 62 * MainScreen.drawScale,
				0, -1, MainScreen.drawScale, MainScreen.drawScale);

	}

	/**
	 * Starts the enhance finish in scene 3. animPhase 1 makes tick feed animFrame EXP into the
	 * hero over the MISSION_RANGES[2] frames. Input stays locked until finishSell unlocks it after
	 * phase 2.
	 */
	public void beginMove() {
		MessageDialog.menuState = 0;
		frameIndex = GameConfig2.MISSION_RANGES[2][0];
		baseXTarget = GameConfig2.MISSION_RANGES[2][0];
		baseY = GameConfig2.MISSION_RANGES[2][1];
		animPhase = 1;
		MessageDialog.inputLocked = true;
		Sound.PlayEffSnd(13);
	}

	/**
	 * Ends the enhance. The consumed materials are removed with the same index shifting as
	 * finishCombine, the roster is rebuilt, the page is set up again for the hero, and input is
	 * unlocked. tick calls it when the phase 2 loop has finished.
	 */
	private void finishSell() {
		for (int i = 0; i < selectedCount; i++) {
			UnitSlot.removeSlot(itemIndices[i]);
			// later indices shift down once an earlier slot is removed
			for (int j = i + 1; j < selectedCount; j++) {
				if (itemIndices[j] >= itemIndices[i]) {
					itemIndices[j]--;
				}
			}
			if (slots[0].cursor >= itemIndices[i]) {
				slots[0].cursor--;
			}
		}
		selectedCount = 0;
		rebuildLists();
		setHeroFromSelection();
		MessageDialog.inputLocked = false;
	}

	/**
	 * Starts the fuse animation (scene 4). The next column's resources (unitType + 1000) are
	 * loaded ahead, and animPhase 0 plays ENHANCE_RANGES[1] with input locked. tick calls
	 * commitUpgrade when that loop returns to its first frame.
	 */
	public void requestUpgrade() {
		MessageDialog.menuState = 0;
		int slot = game.userData.units.get(slots[0].cursor).unitType + 1000;
		PacketDispatcher.ensureItemLoaded(slot);
		animPhase = 0;
		frameIndex = GameConfig2.ENHANCE_RANGES[1][0];
		baseXTarget = GameConfig2.ENHANCE_RANGES[1][0];
		baseY = GameConfig2.ENHANCE_RANGES[1][1];
		MessageDialog.inputLocked = true;
		Sound.PlayEffSnd(14);
	}

	/**
	 * Applies the fuse locally: the hero moves to the next column (+1000) at level 1 with no EXP,
	 * its saved state is re-encoded, and then the material is removed. The promotion comes first
	 * because it addresses the hero through slots[0].cursor, which the removal may shift.
	 * setHero(false) refreshes the cached stats without after values.
	 */
	private void commitUpgrade() {
		game.userData.units.get(slots[0].cursor).unitType += 1000;
		game.userData.units.get(slots[0].cursor).starLevel = 1;
		game.userData.units.get(slots[0].cursor).slotIndex = 0;
		UnitSlot.encodeState(game.userData.units.get(slots[0].cursor));
		UnitSlot.removeSlot(selectedIndex);
		if (slots[0].cursor >= selectedIndex) {
			slots[0].cursor -= 1;
		}
		animPhase = -1;
		fadeAlpha = 1;
		rebuildLists();
		setHero(false);
		MessageDialog.game.resultPopup.open(7);
		MessageDialog.inputLocked = false;
	}

	/**
	 * Starts the evolve animation in scene 5. animPhase 0 plays FUSION_RANGES[1]; when it loops,
	 * tick moves on to the delay and then applyStatPoint.
	 */
	public void beginSwap() {
		MessageDialog.menuState = 0;
		animPhase = 0;
		frameIndex = GameConfig2.FUSION_RANGES[1][0];
		baseXTarget = GameConfig2.FUSION_RANGES[1][0];
		baseY = GameConfig2.FUSION_RANGES[1][1];
		MessageDialog.inputLocked = true;
		Sound.PlayEffSnd(15);
	}

	/**
	 * Applies one evolve step to the selected hero. countLimit always rises by one, and
	 * pendingSlot picks the counter that rises with it; any other value raises only countLimit.
	 * The state is re-encoded before the material is removed, since the removal can shift the
	 * cursor.
	 */
	public void applyStatPoint() {
		game.userData.units.get(slots[0].cursor).countLimit = (game.userData.units.get(slots[0].cursor).countLimit + 1);
		switch (pendingSlot) {
		case 0:
			game.userData.units.get(slots[0].cursor).rollCount = (game.userData.units.get(slots[0].cursor).rollCount + 1);
			break;
		case 1:
			game.userData.units.get(slots[0].cursor).hitCount = (game.userData.units.get(slots[0].cursor).hitCount + 1);
			break;
		case 2:
			game.userData.units.get(slots[0].cursor).buffCount = (game.userData.units.get(slots[0].cursor).buffCount + 1);
			break;
		case 3:
			game.userData.units.get(slots[0].cursor).defenseCount = (game.userData.units.get(slots[0].cursor).defenseCount + 1);
			break;
		case 4:
			game.userData.units.get(slots[0].cursor).healCount = (game.userData.units.get(slots[0].cursor).healCount + 1);
			break;
		case 5:
			game.userData.units.get(slots[0].cursor).attackCount = (game.userData.units.get(slots[0].cursor).attackCount + 1);
			break;
		default:
			break;
		}
		UnitSlot.encodeState(game.userData.units.get(slots[0].cursor));
		// A negative selectedIndex means no material is used up.
		if (selectedIndex >= 0) {
			UnitSlot.removeSlot(selectedIndex);
			if (slots[0].cursor >= selectedIndex) {
				slots[0].cursor -= 1;
			}
		}
		animPhase = -1;
		// The roster and page are rebuilt, and the result popup is told which stat rose before
		// pendingSlot is cleared.
		rebuildLists();
		setHeroFromStats();
		MessageDialog.game.resultPopup.mode = 2;
		MessageDialog.game.resultPopup.selectStat(pendingSlot);
		pendingSlot = -1;
		MessageDialog.game.resultPopup.open(8);
		MessageDialog.inputLocked = false;
	}

	/**
	 * Applies a sort key to the list of the current scene and rebuilds that list; scene 23
	 * forwards it to the mail screen. Switching to another key keeps the direction last stored for
	 * that key in sortOrders.
	 */
	public void selectOption(int key) {
		// choosing the active sort key again flips its order
		switch (MessageDialog.currentScene) {
		case 2:
			if (slots[0].sortMode != key) {
				slots[0].sortMode = key;
			} else {
				slots[0].sortOrders[slots[0].sortMode] = (slots[0].sortOrders[slots[0].sortMode] + 1) % 2;
			}
			rebuildLists();
			break;
		case 3:
			if (slots[1].sortMode != key) {
				slots[1].sortMode = key;
			} else {
				slots[1].sortOrders[slots[1].sortMode] = (slots[1].sortOrders[slots[1].sortMode] + 1) % 2;
			}
			rebuildListsExcluding(slots[0].cursor);
			break;
		case 4:
			if (slots[2].sortMode != key) {
				slots[2].sortMode = key;
			} else {
				slots[2].sortOrders[slots[2].sortMode] = (slots[2].sortOrders[slots[2].sortMode] + 1) % 2;
			}
			rebuildCompareLists(slots[0].cursor);
			break;
		case 5:
			if (slots[3].sortMode != key) {
				slots[3].sortMode = key;
			} else {
				slots[3].sortOrders[slots[3].sortMode] = (slots[3].sortOrders[slots[3].sortMode] + 1) % 2;
			}
			rebuildSameLists(slots[0].cursor);
			break;
		case 23:
			if (game.mailScreen.slotModel.sortMode != key) {
				game.mailScreen.slotModel.sortMode = key;
			} else {
				game.mailScreen.slotModel.sortOrders[game.mailScreen.slotModel.sortMode] = (game.mailScreen.slotModel.sortOrders[game.mailScreen.slotModel.sortMode] + 1) % 2;
			}
			game.mailScreen.rebuildList();
			break;
		default:
			break;
		}
	}

    // Hero screen: draws the detail panel for the selected hero and builds its tooltip text.

    SpriteList detailSprites;
    
    boolean enabled = false;

    /**
     * Icon sheet of the selected hero, hero id / 7.
     */
    int frameIndex2;
    int bonusLevel;  // 보너스 레벨
    /**
     * The record's typeIndex. It is added to the unit's extraValue for the skill level shown in
     * the detail and its tooltip.
     */
    int languageIndex;
    int pageIndex;
    
    
    /**
     * Builds the selected hero's stat text for the text renderer, with its $ codes. Each stat line
     * adds the evolve bonus, count * UPGRADE_CHANCES[k][1], with one extra count once countLimit
     * reaches 10. With a rate of 3 and rollCount 2, that is +6% below ten evolutions and +9% at
     * ten. With rollCount 0 it shows +3% only at ten.
     */
    public String buildTooltip() {
        UnitSlot unit = game.battleData.units.get(slots[0].cursor);
        String text = "";

        text += "$22" + heroName + " Lv." + cardWidth + "$n";
        
        switch (GameView.language) {
        case 0:
            text += "$s017$01 공격력:" + attackPower2;
            break;
        case 1:
            text += "$s017$01 AP:" + attackPower2;
            break;
        }

       // Pairing used below: rollCount with UPGRADE_CHANCES[0] (attack), hitCount [1] (HP),
       // buffCount [2] (cooldown, shown as minus), defenseCount [3] (attack speed, minus),
       // attackCount [4] (critical rate) and healCount [5] (critical damage).
       if (unit.rollCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21+" + (unit.rollCount+1)*GameConfig2.UPGRADE_CHANCES[0][1] + "%";
           } else {
                text += " $21+" + unit.rollCount*GameConfig2.UPGRADE_CHANCES[0][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21+" + (unit.rollCount+1)*GameConfig2.UPGRADE_CHANCES[0][1] + "%";
            }
        }
        
        // bonusA scaled by GuildConfig.growthRate is shown as a percentage with one decimal: 3
        // with a rate of 0.01 reads +3.0%.
        if ( unit.bonusA > 0) {
            text += " $46+" + String.format("%.1f", (unit.bonusA * GuildConfig.growthRate * 100.0f)) + "%";
        }

        text += "$n";
        
        switch (GameView.language) {
        case 0:
            text += "$01체력: " + defenseValue;
            break;
        case 1:
            text += "$01HP: " + defenseValue;
            break;
        }

        if (unit.hitCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21+" + (unit.hitCount+1)*GameConfig2.UPGRADE_CHANCES[1][1] + "%";
           } else {
                text += " $21+" + unit.hitCount*GameConfig2.UPGRADE_CHANCES[1][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21+" + (unit.hitCount+1)*GameConfig2.UPGRADE_CHANCES[1][1] + "%";
            }
        }
        
        if ( unit.bonusB > 0) {
            text += " $46+" + String.format("%.1f", (unit.bonusB * GuildConfig.decayRate * 100.0f)) + "%";
        }

        text += "$n";
        
        switch (GameView.language) {
        case 0:
            // Cooldown and attack speed are held in ticks and divided by 60 for seconds. Only the
            // Korean text appends a unit here.
            text += "$01스킬쿨: " +  String.format("%.1f", skillCooldown/60.0f) + "초";
            break;
        case 1:
            text += "$01Skill Cooldown: " +  String.format("%.1f", skillCooldown/60.0f);
            break;
        }
        if (unit.buffCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21-" + (unit.buffCount+1)*GameConfig2.UPGRADE_CHANCES[2][1] + "%";
           } else {
                text += " $21-" + unit.buffCount*GameConfig2.UPGRADE_CHANCES[2][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21-" + (unit.buffCount+1)*GameConfig2.UPGRADE_CHANCES[2][1] + "%";
            }
        }


        text += "$n";
        
        switch (GameView.language) {
        case 0:
            text += "$01공속: " +  String.format("%.1f", attackSpeed/60.0f) + "초";
            break;
        case 1:
            text += "$01Attack Speed: " +  String.format("%.1f", attackSpeed/60.0f);
            break;
        }
        if (unit.defenseCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21-" + (unit.defenseCount+1)*GameConfig2.UPGRADE_CHANCES[3][1] + "%";
           } else {
                text += " $21-" + unit.defenseCount*GameConfig2.UPGRADE_CHANCES[3][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21-" + (unit.defenseCount+1)*GameConfig2.UPGRADE_CHANCES[3][1] + "%";
            }
        }


       text += "$n";
       
        switch (GameView.language) {
        case 0:
            // Critical rate and damage are fixed base values; only the bonus after them varies.
            text += "$01치명타확률: 5%";
            break;
        case 1:
            text += "$01Critical Rate: 5%" ;
            break;
        }
        if (unit.attackCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21+" + (unit.attackCount+1)*GameConfig2.UPGRADE_CHANCES[4][1] + "%";
           } else {
                text += " $21+" + unit.attackCount*GameConfig2.UPGRADE_CHANCES[4][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21+" + (unit.attackCount+1)*GameConfig2.UPGRADE_CHANCES[4][1] + "%";
            }
        }


       text += "$n";
        switch (GameView.language) {
        case 0:
            text += "$01치명타공격력: 150%";
            break;
        case 1:
            text += "$01Critical Damage: 150%" ;
            break;
        }  
        if (unit.healCount > 0) {
           if (unit.countLimit >= 10) {
                text += " $21+" + (unit.healCount+1)*GameConfig2.UPGRADE_CHANCES[5][1] + "%";
           } else {
                text += " $21+" + unit.healCount*GameConfig2.UPGRADE_CHANCES[5][1] + "%";
           }
        } else {
            if (unit.countLimit >= 10) {
                text += " $21+" + (game.battleData.units.get(slots[0].cursor).healCount+1)*GameConfig2.UPGRADE_CHANCES[5][1] + "%";
            }
        }


        text += "$n";

        // The text ends with the passive's name, looked up from skillNames by cardHeight, and a
        // heading for the evolve effects. A language other than 0 or 1 adds nothing here.
        switch (GameView.language) {
        case 0:
            text += "$01패시브:  "+ SkillTables.skillNames[GameView.language][cardHeight];   
            text += "$n";
            text += "$21[초월효과]";
            break;
        case 1:
            text += "$01Passive:  "+ SkillTables.skillNames[GameView.language][cardHeight];   
            text += "$n";
            text += "$21 [Trans effect]";
            break;
        }    
        return text;
    }
    
    /**
     * Draws the scene 2 detail for the hero at slots[0].cursor: card, skill and passive icons,
     * name, stats with evolve bonuses, and the action buttons. With no hero selected, only the
     * frame and button 66 are drawn.
     */
    public void drawDetails() {
        int n4 = slots[0].cursor;
        
        renderer.drawSprite(atlas, 0, 78.0f, 88.0f);
        game.buttons.drawButton(ScreenLayout.menuTexture, 41, 509.0f, 266.0f, 66, 0);

        
        if (n4 >= 0) {
            drawCard(game.battleData.units.get(n4), 87.0f, 101.0f, 1.0f, -1, false, -1);
            
             
            game.buttons.drawButton(atlas, 13, 57.0f, 69.0f, 67, 0);

            
            if (game.battleData.units.get(n4).bonusB > 0 || game.battleData.units.get(n4).bonusA > 0) {
                game.buttons.drawButton(atlas, 68, 185.0f, 211.0f, 330, 0);
            }
            
            // Skill icon from sheet frameIndex2 at frame costX, as button 64, which toggles the
            // skill tooltip. Its level, extraValue + languageIndex, is placed from
            // MainScreen.drawX, drawY and drawScale left by that button.
            game.buttons.drawScaledButton(GameView.iconImages[frameIndex2], costX, 237.0f, 92.0f, 64, 1, 0.56f);

            textRenderer.setFont(1, 20, 255, 255, 255, 255);
            textRenderer.setOutline(0, 0, 0, 255);
            textRenderer.drawScaledText("Lv." + (game.battleData.units.get(n4).extraValue + languageIndex), ScreenLayout.drawX + 27.0f * ScreenLayout.drawScale, ScreenLayout.drawY + 62.0f * ScreenLayout.drawScale, 0, -1, ScreenLayout.drawScale, ScreenLayout.drawScale);

            
            
            // Column 3 heroes with extraValue below 6 get an extra button (190) on the skill icon.
            if ((game.battleData.units.get(n4).unitType/1000) >= 3 && game.battleData.units.get(n4).extraValue < 6) {
                game.buttons.drawButton(atlas, 69, 224.0f, 83.0f, 190, 1);
            }

            
            // Passive icon by cardHeight, as button 65, which toggles the passive tooltip.
            game.buttons.drawScaledButton(GameView.buffIconImage, cardHeight, 239.0f, 174.0f, 65, 1, 0.72f);

            textRenderer.setOutline(0, 0, 0, 255);
            textRenderer.drawScaledText("Lv." + attackPower, ScreenLayout.drawX + 27.0f * ScreenLayout.drawScale, ScreenLayout.drawY + 62.0f * ScreenLayout.drawScale, 0, -1, ScreenLayout.drawScale, ScreenLayout.drawScale);
            

            String text = heroName + " Lv." + cardWidth;

            int titleSize = 22;
            textRenderer.setFont(1, titleSize, 31, 58, 121, 255);
            textRenderer.drawText(text, 337.0f, 102.0f, 0, 0);
            
            
           textRenderer.setFont(1, 17, 0, 0, 0, 255);

            text = GameConfig2.STAT_NAMES_SHORT[GameView.language] + ": " + attackPower2;
            textRenderer.drawText(text, 336.0f, 128.0f, -1, 0);
            
            // The bonus suffix starts 3 pixels after the measured stat text, on the same line.
            float textLen =  TextRenderer.textWidth(text, -1.0f);
            
            textLen += 3.0f;

            
            UnitSlot unit = game.battleData.units.get(n4);
            text = "";
            if (unit.rollCount > 0) {   
                if (unit.countLimit >= 10) {
                     text += " $21+" + (unit.rollCount+1)*GameConfig2.UPGRADE_CHANCES[0][1] + "%";
                } else {
                     text += " $21+" + unit.rollCount*GameConfig2.UPGRADE_CHANCES[0][1] + "%";
                }
            } else {
                if (unit.countLimit >= 10) {
                     text += " $21+" + (unit.rollCount+1)*GameConfig2.UPGRADE_CHANCES[0][1] + "%";
                }
            }
            if ( unit.bonusA > 0) {
                text += " $46+" + String.format("%.1f", (unit.bonusA * GuildConfig.growthRate * 100.0f)) + "%";
            }
            // The suffix line is drawn only when a bonus applied.
            if (text != "") {
                textRenderer.setFont(1, 15, 0, 0, 0, 255);
                textRenderer.setOutline(0, 0, 0, 255);
                textRenderer.drawText(text, 336.0f + textLen, 131.0f, -1, 0);
            }
           
            textRenderer.setFont(1, 17, 0, 0, 0, 255);

            text = GameConfig2.STAT_NAMES[GameView.language] + ": " + defenseValue;
            textRenderer.drawText(text, 336.0f, 148.0f, -1, 0);
            textLen =  TextRenderer.textWidth(text, -1.0f);
            textLen += 3.0f;
            
            textRenderer.setFont(1, 15, 0, 0, 0, 255);
           text = "";
           if (unit.hitCount > 0) {   
               if (unit.countLimit >= 10) {
                    text += " $21+" + (unit.hitCount+1)*GameConfig2.UPGRADE_CHANCES[1][1] + "%";
               } else {
                    text += " $21+" + unit.hitCount*GameConfig2.UPGRADE_CHANCES[1][1] + "%";
               }
           } else {
               if (unit.countLimit >= 10) {
                    text += " $21+" + (unit.hitCount+1)*GameConfig2.UPGRADE_CHANCES[1][1] + "%";
               }
           }
           if ( unit.bonusB > 0) {
               text += " $46+" + String.format("%.1f", (unit.bonusB * GuildConfig.decayRate * 100.0f)) + "%";
           }
           if (text != "") {
               textRenderer.setFont(1, 15, 0, 0, 0, 255);
               textRenderer.setOutline(0, 0, 0, 255);
               textRenderer.drawText(text, 336.0f + textLen, 148.0f, -1, 0);
           }
           
            
           textRenderer.setFont(1, 17, 0, 0, 0, 255);
           
            switch (GameView.language) {
            case 0:
                text = "스킬쿨: " +  String.format("%.1f", skillCooldown/60.0f) + "초";
                break;
            case 1:
                text = "Skill Cooldown: " +  String.format("%.1f", skillCooldown/60.0f) + "s";
                break;
            }
            textRenderer.drawText(text, 336.0f, 168.0f, -1, 0);
            textLen =  TextRenderer.textWidth(text, -1.0f);
            textLen += 3.0f;
            
            text = "";
            if (unit.buffCount > 0) {   
               if (unit.countLimit >= 10) {
                    text += " $21-" + (unit.buffCount+1)*GameConfig2.UPGRADE_CHANCES[2][1] + "%";
               } else {
                    text += " $21-" + unit.buffCount*GameConfig2.UPGRADE_CHANCES[2][1] + "%";
               }
            } else {
               if (unit.countLimit >= 10) {
                  text += " $21-" + (unit.buffCount+1)*GameConfig2.UPGRADE_CHANCES[2][1] + "%";
               }
            }
            
            if (text != "") {
                textRenderer.setOutline(0, 0, 0, 255);
                textRenderer.drawText(text, 336.0f + textLen, 168.0f, -1, 0);
            }
  
            textRenderer.setFont(1, 17, 0, 0, 0, 255);

            switch (GameView.language) {
            case 0:
                text = "공속: " +  String.format("%.1f", attackSpeed/60.0f) + "초";
                break;
            case 1:
                text = "Attack Speed: " +  String.format("%.1f", attackSpeed/60.0f) + "s";
                break;
            }

            textRenderer.drawText(text, 336.0f, 188.0f, -1, 0);
            textLen =  TextRenderer.textWidth(text, -1.0f);
            textLen += 3.0f;
            text = "";
            if (unit.defenseCount > 0) {   
               if (unit.countLimit >= 10) {
                    text += " $21-" + (unit.defenseCount+1)*GameConfig2.UPGRADE_CHANCES[3][1] + "%";
               } else {
                    text += " $21-" + unit.defenseCount*GameConfig2.UPGRADE_CHANCES[3][1] + "%";
               }
            } else {
                if (unit.countLimit >= 10) {
                    text += " $21-" + (unit.defenseCount+1)*GameConfig2.UPGRADE_CHANCES[3][1] + "%";
                 }
            }
            if (text != "") {

                textRenderer.setOutline(0, 0, 0, 255);
                textRenderer.drawText(text, 336.0f + textLen, 188.0f, -1, 0);    
            }
            
            
 
            // Button 94 toggles animState.
            game.buttons.drawButton(atlas, 15, 331.0f, 210.0f, 94, 0);
            
            // Button 63 sends the lock request through NetworkFacade.sendPhase. Its image is frame
            // 40 for grade 0 and frame 31 otherwise.
            if (game.battleData.units.get(n4).grade == 0) {
            game.buttons.drawButton(ScreenLayout.menuTexture, 40, 396.0f, 210.0f, 63, 0);
            } else {
            game.buttons.drawButton(ScreenLayout.menuTexture, 31, 396.0f, 210.0f, 63, 0);
            }
            
            // The action button depends on level. Below the cap (baseLevel + bonusLevel) it is
            // enhance (68, scene 3). At the cap, columns below 3 get fuse (69, scene 4). Column 3
            // gets evolve (70, scene 5) until countLimit reaches 10. With a cap of 35 it also gets
            // awaken (74, scene 18) and, after ten evolutions, limit break (73, scene 19).
            if (baseLevel + bonusLevel == cardWidth) {
                if (column == 3) {
                    if (baseLevel == 35) {
                        // A hero with any busy flag, or grade 1, gets awaken and limit break as
                        // grey images without buttons.
                        if (!game.battleData.units.get(n4).locked && !game.battleData.units.get(n4).dead && game.battleData.units.get(n4).grade != 1 && !game.battleData.units.get(n4).visible && !game.battleData.units.get(n4).hidden && !game.battleData.units.get(n4).frozen && !game.battleData.units.get(n4).stunned && !game.battleData.units.get(n4).burning && !game.battleData.units.get(n4).reserved) {
                            game.buttons.drawButton(bonusIcons, 13, 529.0f, 94.0f, 74, 0);
                        } else {
                            SpriteRenderer.setColor(0.55f, 0.55f, 0.55f, 1.0f);
                            renderer.drawSprite(bonusIcons, 13, 529.0f, 94.0f);
                            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        }
                        if (game.battleData.units.get(n4).countLimit < 10) {
                            game.buttons.drawButton(atlas, 19, 467.0f, 210.0f, 70, 0);
                        } else {
                            if (!game.battleData.units.get(n4).locked && !game.battleData.units.get(n4).dead && game.battleData.units.get(n4).grade != 1 && !game.battleData.units.get(n4).visible && !game.battleData.units.get(n4).hidden && !game.battleData.units.get(n4).frozen && !game.battleData.units.get(n4).stunned && !game.battleData.units.get(n4).burning && !game.battleData.units.get(n4).reserved) {
                                game.buttons.drawButton(bonusIcons, 12, 467.0f, 210.0f, 73, 0);
                            } else {
                                SpriteRenderer.setColor(0.55f, 0.55f, 0.55f, 1.0f);
                                renderer.drawSprite(bonusIcons, 12, 467.0f, 210.0f);
                                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            }
                        }

                    } else {
                        if (game.battleData.units.get(n4).countLimit < 10) {
                            game.buttons.drawButton(atlas, 19, 467.0f, 210.0f, 70, 0);
                        } else {
                             renderer.drawSprite(atlas, 20, 467.0f, 210.0f);
                        }
                    }
                    // Button 364 shows while bonusLevel is below 10 for column 3 heroes whose cap
                    // is 35 or more.
                    if (bonusLevel < 10 && baseLevel >= 35) {
                        game.buttons.drawButton(atlas, 66, 529.0f, 155.0f, 364, 0);
                    }
                } else {
                    game.buttons.drawButton(atlas, 18, 467.0f, 210.0f, 69, 0);
                }
            } else {
                game.buttons.drawButton(atlas, 17, 467.0f, 210.0f, 68, 0);
            }  
            
            
            // A hero with evolutions gets button 96 and a badge, commonImage frame countLimit +
            // 36, positioned from that button's draw.
            if (game.battleData.units.get(slots[0].cursor).countLimit > 0) {
                game.buttons.drawButton(atlas, 14, 77.0f, 218.0f, 96, 0);
                 renderer.drawScaledSprite(GameView.commonImage, game.battleData.units.get(slots[0].cursor).countLimit+36, ScreenLayout.drawX + 11.0f * ScreenLayout.drawScale, ScreenLayout.drawY + 7.0f * ScreenLayout.drawScale, ScreenLayout.drawScale);
               } 
        }
    }


    /**
     * Hero id of the selected hero, set by selectHero in scene 2. tick uses it with column for the
     * stat formulas and frames, and command 67 uses it for the catalogue cell.
     */
    int row;

    /**
     * Draws the formation tabs of scene 2 and the body of the active tab. Tab 0 shows the gems and
     * three squad slots, tab 1 the editable 3x2 arrangement with its save button, and tab 2 a 4x2
     * grid. Every slot value is -100 (locked), -1 (empty) or a unit index.
     */
    public void drawContent() {
        // 탭 버튼
        for (int tab = 0; tab < 3; ++tab) {
            // The active tab is a plain image. The other tabs are buttons 501 to 503, which
            // handleCommand switches to.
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
                String amountText = "" + ByteReader.formatNumber(this.game.player.gems);
                this.textRenderer.drawText(amountText, 545.0F, 345.0F, -1, 20);

                int slot;
                for (slot = 0; slot < 3; ++slot) {
                    // Squad slots sit 171 pixels apart from x 111.
                    float slotX = (float)(slot * 171 + 111);
                    switch(this.game.player.slotUnits[slot]) {
                        case -100: // 잠긴 슬롯
                            this.renderer.draw(this.atlas, 4, slotX, 390.0F);
                            // A locked slot shows the level it needs while the hero's level does
                            // not exceed it: slot 1 reads iconIds[0] and slot 2 reads iconIds[1].
                            if (this.game.player.levels[this.game.player.heroIndex] <= this.iconIds[slot - 1]) {
                                this.textRenderer.setFont(1, 17, 255, 255, 255, 255);
                                this.textRenderer.setOutline(0, 0, 0, 255);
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

                            // An empty slot bobs a drop arrow (yOffsets[0]) when the selected unit
                            // has its locked flag set and no unit of its kind is in the squad.
                            if (this.game.player.units.size() > 0 && this.game.player.units.get(this.slots[0].cursor).locked && this.countSameType(this.game.player.slotUnits, this.slots[0].cursor) == 0) {
                                this.renderer.drawScaled(this.atlas, 5, MainScreen.drawX + 3.0F * MainScreen.drawScale, MainScreen.drawY + 2.0F * MainScreen.drawScale, MainScreen.drawScale);
                                this.renderer.draw(GameView.uiAtlas, 57, 42.0F + slotX, 390.0F - 46.0F + this.yOffsets[0]);
                            }
                            break;
                        default: // 장착된 카드
                            if (this.game.player.units.size() > 0) {
                                this.drawCard(this.game.player.units.get(this.game.player.slotUnits[slot]), slotX, 390.0F, 1.0F, -100, false, -1);
                                this.game.buttons.drawButton(MainScreen.menuTexture, 45, 117.0F + slotX, 11.0F + 390.0F, slot + 78, 0);
                                // The selected hero's slot gets the rotating additive glow,
                                // turning with glowFrame.
                                if (this.slots[0].cursor == this.game.player.slotUnits[slot]) {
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
                        // Second-row cells shift 67 pixels right, staggering the rows. cellY steps
                        // 116 per row.
                        float cellX = (float)(gridCol * 140 + 115 + gridRow * 67);
                        float cellY = (float)(gridRow * 116 + 333);
                        // arrangement index is row * 3 + col. It matches the ids 81 + index
                        // (place) and 87 + index (remove) that handleCommand decodes.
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
                                // Empty cells show the drop arrow while no unit of the selected
                                // hero's kind is in the arrangement.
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
                // Save button 93 shows frame 44 when the layout equals the saved one and frame 172
                // when it has changed.
                if (this.isLayoutMatched()) {
                    this.game.buttons.drawButton(MainScreen.menuTexture, 44, 529.0F, 329.0F, 93, 0);
                } else {
                    this.game.buttons.drawButton(MainScreen.menuTexture, 172, 529.0F, 329.0F, 93, 0);
                }
                break;
            case 2:
                    for (int gridCol = 0; gridCol < 4; ++gridCol) {
                        for (int gridRow = 0; gridRow < 2; ++gridRow) {
                            // Tab 2 cells sit 120 pixels apart, with the second row shifted 50.
                            // Ids are 504 + row * 4 + col to place and 512 + row * 4 + col to
                            // remove.
                            float cellX = (float)(gridCol * 120 + 93 + gridRow * 50);
                            float cellY = (float)(gridRow * 116 + 333);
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

    /**
     * Scrolls list listIndex so the card of unitIndex comes into view. The card's position in
     * order gives a target of (pos / rangeStart - 1) row heights, clamped between -1 and the
     * largest scroll, scores[1]. The target goes into scores[3]; a drag in handleTouch clears it.
     */
    public void updateSlotScroll(int listIndex, int unitIndex) {
        if (unitIndex >= 0) {
            for (int pos = 0; pos < this.slots[listIndex].sortLimit; ++pos) {
                if (this.slots[listIndex].order[pos] == unitIndex) {
                    float offset = pos / this.slots[listIndex].rangeStart * this.slots[listIndex].bounds[1] - this.slots[listIndex].bounds[1];
                    if (offset <= 0.0F) {
                        offset = -1.0F;
                    }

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

    /**
     * Draws an empty slot frame. With panelFrame false it is frame 3 of the hero sheet; otherwise
     * it is frame 45 of the slot panel with a label. slotNumber counts from 1, so a locked panel
     * slot in view mode 0 reads its needed level from iconIds[slotNumber - 2]: slot 3 reads
     * iconIds[1].
     */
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

        if (panelFrame) {
            if (this.game.slotPanel.viewMode == 0 && this.game.player.slotUnits[slotNumber - 1] == -100) {
                if (slotNumber >= 2 && this.game.player.levels[this.game.player.heroIndex] <= this.iconIds[slotNumber - 2]) {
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
     * Draws a hero card at x, y. buttonId -1 draws only the image. Other negative ids add the
     * level texts but none of the overlays that need buttonId >= 0. mode 1 or 5 dims the card, 2
     * and 3 mark a hero already placed on tabs 1 and 2, 0 adds a cost badge, and 4 or 5 add a
     * price. Tints are set one after another, so the last one set wins.
     */
    public void drawCard(UnitSlot unit, float x, float y, float scale, int buttonId, boolean plain, int mode) {
        // unitType holds the kind in its last three digits and the rank in the thousands
        int kind = unit.unitType % 1000;
        int rank = unit.unitType / 1000;
        StageRecord record = GameView.records[kind][rank];
        int atlasIndex = kind / 7;
        // For example, unitType 3012 gives kind 12 and rank 3: sheet 12 / 7 = 1, frame 3 + 5 * 5 =
        // 28.
        int frameIndex = rank + kind % 7 * 5;
        float drawScale;
        if (buttonId == this.game.buttons.selectedId) {
            // A pressed card pulses through Easing.pulse. Half of the size change is added to x
            // and y, so it grows around its middle.
            drawScale = Easing.pulse(this.game.buttons.pressTicks, 0.02F) * scale;
        } else {
            drawScale = scale;
        }

        float width = (float)GameView.unitAtlases[atlasIndex].frames[frameIndex].width * drawScale;
        float height = (float)GameView.unitAtlases[atlasIndex].frames[frameIndex].height * drawScale;
        x += ((float)GameView.unitAtlases[atlasIndex].frames[frameIndex].width * scale - width) / 2.0F;
        y += ((float)GameView.unitAtlases[atlasIndex].frames[frameIndex].height * scale - height) / 2.0F;
        if (mode == 1 || mode == 5) {
            SpriteRenderer.setColor(0.55F, 0.55F, 0.55F, 1.0F);
        }

        // Scenes 15 and 24 only dim reserved units. Elsewhere a card with a busy flag is dimmed to
        // 0.3, except in the tab-specific cases, which use 0.6.
        if (MessageDialog.currentScene != 15 && MessageDialog.currentScene != 24) {
            if (!plain && buttonId >= 0 && (this.activeTab == 0 && unit.locked || this.activeTab == 1 && mode == 2 || this.activeTab == 2 && mode == 3)) {
                SpriteRenderer.setColor(0.6F, 0.6F, 0.6F, 1.0F);
            } else if (!plain && buttonId >= 0 && (unit.locked || unit.dead || unit.hasSkill || unit.visible || unit.hidden || unit.frozen || unit.stunned || unit.burning || unit.reserved)) {
                SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
            }
        } else if (unit.reserved) {
            SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
        }

        if (mode == 0) {
            SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 1.0F);
        }

        this.renderer.drawSized(GameView.unitAtlases[atlasIndex], frameIndex, x, y, width, height);
        if (buttonId != -1) {
            // Purple level text marks a unit whose starLevel equals maxLevel + baseValue.
            if (record.maxLevel + unit.baseValue == unit.starLevel) {
                this.textRenderer.setFont(1, 20, 143, 44, 255, 255);
            } else {
                this.textRenderer.setFont(1, 20, 255, 255, 255, 255);
            }

            this.textRenderer.setOutline(0, 0, 0, 255);
            String levelText = "Lv." + unit.starLevel;
            // A unit with stat points shows them after its level.
            if (unit.totalStats() > 0) {
                levelText = levelText + " $02Pt. " + unit.totalStats();
            }

            this.textRenderer.drawTextScaled(levelText, x + width / 2.0F, y + 120.0F * drawScale, 20, 0, drawScale / scale, drawScale / scale);
            if (mode == 4 || mode == 5) {
                this.renderer.drawScaled(this.game.heroScreen.atlas, 14, x - 2.0F * drawScale, y + 115.0F * drawScale, drawScale / scale);
                this.textRenderer.setFont(1, 20, 255, 255, 255, 255);
                this.textRenderer.drawTextScaled(ByteReader.formatNumber(com.obreto.ms.kr.battle6.BattleTable.amounts[record.tier]), x + 103.0F * drawScale, y + 144.0F * drawScale, 20, -1, drawScale / scale, drawScale / scale);
            }

            if (unit.countLimit > 0) {
                this.renderer.drawScaled(GameView.uiAtlas, unit.countLimit + 36, x + 14.0F * drawScale, y + 78.0F * drawScale, drawScale / scale);
            }

            if (!plain && buttonId >= 0 && MessageDialog.currentScene != 15 && MessageDialog.currentScene != 24) {
                // A maxed hero gets a marker: frame 56 below column 3, and frame 57 in column 3
                // while it has fewer than ten evolutions.
                if (record.maxLevel <= unit.starLevel && rank < 3) {
                    this.renderer.drawScaled(this.atlas, 56, x + 31.0F * drawScale, y + 57.0F * drawScale, drawScale / scale);
                } else if (record.maxLevel <= unit.starLevel && rank == 3 && unit.countLimit < 10) {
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
                // The cost badge shows costValues of the record's tier.
                this.textRenderer.drawTextScaled("+" + GameConfig.costValues[record.tier], width / 2.0F + x - 3.0F * drawScale, y + 97.0F * drawScale, 20, 0, drawScale / scale, drawScale / scale);
            }

            if (MessageDialog.currentScene != 15 && MessageDialog.currentScene != 24) {
                if (!plain && buttonId >= 0 && (unit.locked || unit.dead || unit.hasSkill || unit.visible || unit.hidden || unit.frozen || unit.stunned || unit.burning || unit.reserved)) {
                    SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    this.renderer.drawScaled(this.atlas, 55, x + 57.0F * drawScale, y + 41.0F * drawScale, drawScale);
                    if (buttonId >= 0) {
                        this.textRenderer.setFont(1, 18, 255, 255, 255, 255);
                        this.textRenderer.setOutline(0, 0, 0, 255);
                        // The label gets one short coloured letter per busy flag, in a fixed
                        // order; reserved units get their own label lower down.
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

                        this.textRenderer.drawTextScaled(statusText, x + width / 2.0F, y + 89.0F * drawScale, 20, 0, drawScale / scale, drawScale / scale);
                    }
                } else if (!plain && buttonId >= 0 && (this.activeTab == 1 && mode == 2 || this.activeTab == 2 && mode == 3)) {
                    SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
            } else if (unit.reserved) {
                SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            if (!plain && unit.grade == 1 && buttonId >= 0) {
                this.renderer.drawScaled(MainScreen.menuTexture, 43, x + 111.0F * drawScale, y + 15.0F * drawScale, drawScale / scale);
            }

            if (buttonId >= 0 && unit.reserved) {
                this.textRenderer.setFont(1, 16, 255, 255, 255, 255);
                this.textRenderer.drawTextScaled("단련 중", width / 2.0F + x, 100.0F * drawScale + y, 20, 0, drawScale / scale, drawScale / scale);
            }
        }

    }


    public int price;
    /**
     * Number of live level-up effects in buffer and effectSpeeds. tick adds one per level gained
     * and removes them as they expire.
     */
    private int effectCount;

    /**
     * Draws the enhance page (scene 3) for the hero at index: the animated hero with its level-up
     * effects, the EXP bar with the gain preview, level and stats with after values, the enhance
     * button with its price, and the picked materials. EXP per level is (grade + 1) * 100, so a
     * grade 2 hero needs 300.
     */
    public void drawHeroDetail(int index) {
        UnitSlot unitSlot = this.game.userData.heroes.get(index);
        StageRecord unitData = GameView.unitTable[unitSlot.unitType % 1000][unitSlot.unitType / 1000];
        this.renderer.drawAnimation(this.background, 0.0f, 0.0f, this.frameIndex);
        FrameAnchors.anchorLayer = unitData.anchorId;
        if (this.frameCount == this.fadeAlpha) {
            SpriteRenderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        }
        this.renderer.drawAnimation(this.backgroundSprite, 185.0f, 374.0f - this.yOffsets[0], this.fadeAlpha);
        if (this.frameCount == this.fadeAlpha) {
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        this.renderer.drawAnimation(this.borderSprites, 0.0f, 0.0f, this.frameIndex);
        for (int effect = 0; effect < this.effectCount; effect++) {
            this.renderer.drawAnimation(this.cursorSprite, FrameAnchors.anchorX, FrameAnchors.anchorY + 35.0f - this.effectSpeeds[effect], this.buffer[effect]);
            // keep each effect at least 40 units above the next one
            if (effect < this.effectCount - 1 && this.effectSpeeds[effect] < this.effectSpeeds[effect + 1] + 40.0f) {
                float[] speeds = this.effectSpeeds;
                // Each frame the effect closes a twentieth of the gap. Two effects at 0 are 40
                // apart from the target, so the step is 2.
                speeds[effect] = speeds[effect] + ((this.effectSpeeds[effect + 1] + 40.0f) - this.effectSpeeds[effect]) / 20.0f;
            }
        }
        if (this.selectedCount > 0) {
            this.game.buttons.drawButton(this.atlas, 64, 436.0f, 88.0f, 127, 0);
            if (this.autoInsert) {
                this.renderer.drawImage(this.atlas, 55, 571.0f, 92.0f);
            }
        }
        int levelCap = (unitData.grade + 1) * 100;
        this.renderer.drawImage(this.atlas, 43, 312.0f, 192.0f);
        if (this.animPhase < 1) {
            // Before feeding there are two bars. The preview bar (frame 45) is sized by expInfo[2]
            // whenever the eased EXP differs from the hero's own. The current bar (frame 44) shows
            // while the preview is still inside the hero's level. With levelCap 300 and expInfo[2]
            // 150, the preview fills half.
            if (this.expInfo[0] != unitSlot.slotIndex) {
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
            // The gain, expInfo[1] - slotIndex, is drawn as a number, with menuTexture frame 59
            // placed just left of it.
            if (this.expInfo[1] > unitSlot.slotIndex) {
                float width3 = this.renderer.drawNumber(609.0f, 147.0f, this.expInfo[1] - unitSlot.slotIndex, MainScreen.menuTexture, 0, 0, 10, 49);
                this.renderer.drawImage(MainScreen.menuTexture, 59, (609.0f - width3) - MainScreen.menuTexture.frames[59].width, 153.0f);
            }
        } else {
            // During feeding the bar follows the hero's real EXP, and the number counts down what
            // animFrame still holds.
            float width4 = this.atlas.frames[44].width * unitSlot.slotIndex / levelCap;
            this.renderer.drawImageRegion(this.atlas, 44, 312.0f, 193.0f, 0.0f, 0.0f, width4, this.atlas.frames[45].height, width4, this.atlas.frames[45].height);
            this.textRenderer.setFont(2, 20, 255, 255, 255, 255);
            this.textRenderer.setOutline(0, 0, 0, 255);
            this.textRenderer.drawString(String.valueOf(unitSlot.slotIndex) + "/" + levelCap, 321.0f, 167.0f, -1, 0);
            if (this.expInfo[1] > this.animFrame) {
                float width5 = this.renderer.drawNumber(609.0f, 147.0f, this.expInfo[1] - this.animFrame, MainScreen.menuTexture, 0, 0, 10, 49);
                this.renderer.drawImage(MainScreen.menuTexture, 59, (609.0f - width5) - MainScreen.menuTexture.frames[59].width, 153.0f);
            }
        }
        this.renderer.drawImageSized(this.atlas, 39, 309.0f, 217.0f, this.atlas.frames[39].width * 0.61f, this.atlas.frames[39].height * 1.2f);
        this.renderer.drawImage(GameView.commonImage, this.bonusBase + 4, 330.0f, 228.0f);
        float nameX = GameView.commonImage.frames[5].width + 330 + 2;
        String title = this.heroName + " Lv." + this.cardWidth;
        this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
        this.textRenderer.drawString(title, nameX, 232.0f, -2, 0);
        if (this.currentStep != this.cardWidth) {
            float arrowX = nameX + TextRenderer.getTextWidth(title, -2.0f) + 11.0f;
            this.renderer.drawImage(MainScreen.menuTexture, 34, arrowX, 234.0f);
            float valueX = arrowX + (MainScreen.menuTexture.frames[34].width + 2);
            this.textRenderer.setFont(1, 18, 207, 0, 0, 255);
            this.textRenderer.drawString("" + this.currentStep, valueX, 232.0f, -1, 0);
        }
        this.textRenderer.setFont(1, 15, 31, 58, 121, 255);
        switch (GameView.language) {
            case 0:
                this.textRenderer.drawString("최대레벨: " + (this.baseLevel + unitSlot.baseValue), 365.0f, 256.0f, -1, 0);
                break;
            case 1:
                this.textRenderer.drawString("Max level: " + (this.baseLevel + unitSlot.baseValue), 365.0f, 256.0f, -1, 0);
                break;
        }
        this.textRenderer.setFont(1, 16, 31, 58, 121, 255);
        String attackText = GameConfig2.STAT_NAMES_SHORT[GameView.language] + ": " + this.attackPower2;
        this.textRenderer.drawString(attackText, 332.0f, 273.0f, -1, 0);
        if (this.currentStep != this.cardWidth) {
            float attackArrowX = 332.0f + TextRenderer.getTextWidth(attackText, -1.0f) + 8.0f;
            this.renderer.drawImage(MainScreen.menuTexture, 34, attackArrowX, 275.0f);
            float attackValueX = attackArrowX + (MainScreen.menuTexture.frames[34].width + 2);
            this.textRenderer.setFont(1, 17, 207, 0, 0, 255);
            this.textRenderer.drawString("" + this.attackBonus, attackValueX, 273.0f, -1, 0);
        }
        this.textRenderer.setFont(1, 16, 31, 58, 121, 255);
        String defenseText = GameConfig2.STAT_NAMES[GameView.language] + ": " + this.defenseValue;
        this.textRenderer.drawString(defenseText, 332.0f, 294.0f, -1, 0);
        if (this.currentStep != this.cardWidth) {
            float defenseArrowX = 332.0f + TextRenderer.getTextWidth(defenseText, -1.0f) + 8.0f;
            this.renderer.drawImage(MainScreen.menuTexture, 34, defenseArrowX, 296.0f);
            float defenseValueX = defenseArrowX + (MainScreen.menuTexture.frames[34].width + 2);
            this.textRenderer.setFont(1, 17, 207, 0, 0, 255);
            this.textRenderer.drawString("" + this.offsetY, defenseValueX, 294.0f, -1, 0);
        }
        this.game.buttons.drawButton(this.atlas, 40, 315.0f, 320.0f, 97, 0);
        // Enhance button 98 is a dimmed image, with no touch, while nothing is picked or the hero
        // is at its cap.
        if (this.selectedCount <= 0 || unitData.maxLevel + unitSlot.baseValue == unitSlot.starLevel) {
            SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
            this.renderer.drawImage(MainScreen.menuTexture, 30, 443.0f, 319.0f);
        } else {
            this.game.buttons.drawButton(MainScreen.menuTexture, 30, 443.0f, 319.0f, 98, 0);
        }
        this.textRenderer.setFont(1, 20, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        String priceText = MathUtil.formatNumber(this.expBonus);
        // Coin and price are centred on the button as one group. halfWidth is half the price width
        // plus 4, so the coin starts that far left of centre.
        float halfWidth = (TextRenderer.measureWidth(priceText, -1.0f) / 2.0f) + 4.0f;
        float centerX = 443.0f + (MainScreen.menuTexture.frames[30].width / 2);
        float centerY = 319.0f + (MainScreen.menuTexture.frames[30].height / 2);
        if (this.selectedCount > 0) {
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageScaled(this.atlas, 41, centerX - 1.0f, centerY - 2.0f, MainScreen.drawScale * 1.42f);
            GLES11.glBlendFunc(1, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        }
        // Coin frame 19 shows while auto insert is on and frame 14 otherwise. Command 98 checks
        // gems or gold accordingly.
        if (this.autoInsert) {
            this.renderer.drawImageScaled(GameView.commonImage, 19, centerX - (MainScreen.drawScale * halfWidth), centerY - 3.0f, MainScreen.drawScale * 0.4f);
        } else {
            this.renderer.drawImageScaled(GameView.commonImage, 14, centerX - (MainScreen.drawScale * halfWidth), centerY - 3.0f, MainScreen.drawScale * 0.4f);
        }
        float textOffset = halfWidth - (GameView.commonImage.frames[14].width * 0.4f / 2.0f + 2.0f);
        this.textRenderer.drawStringScaled(priceText, centerX - textOffset, centerY - 11.0f, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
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
                switch (GameView.language) {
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
                switch (GameView.language) {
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
        // The picked materials are placed as on the awaken page, at y 414: 133 apart up to four,
        // spread over 400 pixels beyond that.
        if (this.selectedCount <= 4) {
            for (int card = 0; card < this.selectedCount; card++) {
                float cardX = (card * 133) + 89;
                drawCard(this.game.userData.heroes.get(this.itemIndices[card]), cardX, 414.0f, 0.81f, -100, false, -1);
                this.game.buttons.drawButton(MainScreen.menuTexture, 45, cardX - 4.0f, 413.0f, card + 110, 0);
            }
        } else {
            // more than four cards: spread them over the same width
            for (int card = 0; card < this.selectedCount; card++) {
                float cardX = (((card * 400) / (this.selectedCount - 1)) + 89);
                drawCard(this.game.userData.heroes.get(this.itemIndices[card]), cardX, 414.0f, 0.81f, -100, false, -1);
                this.game.buttons.drawButton(MainScreen.menuTexture, 45, cardX - 4.0f, 413.0f, card + 110, 0);
            }
        }
    }

    /**
     * Draws list i on the right: sort buttons (lists 0 and 1 only), a clipped four-column grid of
     * cards scrolled by scores[0], a scroll bar, and the fading hint. Card ids are order + 10000,
     * the same ids hitTestSlot and handleTouch produce.
     */
    public void drawSlotQueue(int i) {
        // An empty list drops its cursor to -1.
        if (this.slots[i].sortLimit <= 0) {
            this.slots[i].cursor = -1;
        }
        this.renderer.drawImageSized(this.atlas, 2, 649.0f, 0.0f, this.atlas.frames[2].width, this.atlas.frames[2].height * 17);
        if (i == 0 || i == 1) {
            for (int mode = 0; mode < 2; mode++) {
                float buttonX = 878 - (mode * 124);
                if (this.slots[i].sortMode == mode) {
                    // The active sort button's frame also encodes its direction: (mode * 2) + 7 +
                    // that key's sortOrders value.
                    this.game.buttons.drawButton(this.atlas, ((mode * 2) + 7) + this.slots[i].sortOrders[this.slots[i].sortMode], buttonX, 589.0f, mode + 60, 0);
                } else {
                    this.game.buttons.drawButton(this.atlas, mode + 11, buttonX, 589.0f, mode + 60, 0);
                }
            }
        }
        this.renderer.beginClip(653, 70, this.game.screenWidth - 653, this.slots[i].rangeEnd);
        float selectedX = -999.0f;
        float selectedY = -999.0f;
        for (int slot = 0; slot < this.slots[i].size; slot++) {
            // Cell slot sits at column slot % 4 and row slot / 4. Rows wholly above the top or
            // below rangeEnd are skipped.
            float x = slot % 4 * this.slots[i].bounds[0] + 662.0f;
            float y = 78.0f + slot / 4 * this.slots[i].bounds[1] - this.slots[i].scores[0];
            if (113.0f + y <= 78.0f) {
                continue;
            }
            if (30.0f + y >= this.slots[i].rangeEnd + 78) {
                continue;
            }
            // Positions from sortLimit up to size are empty frames, numbered from 1.
            if (slot >= this.slots[i].sortLimit) {
                drawSlotFrame(x, y, false, 1.0f, slot + 1);
            } else if (this.slots[i].cursor == this.slots[i].order[slot]) {
                // the selected card is drawn after the loop so it stays on top
                selectedX = x;
                selectedY = y;
            } else {
                switch (this.activeTab) {
                    case 0:
                        // Tab 0 dims (mode 1) heroes whose kind is already in the squad, but only
                        // in the roster list. Tabs 1 and 2 also mark a hero that is itself placed
                        // (countSameType 2) with modes 2 and 3.
                        if (countSameType(this.game.userData.teamSlots, this.slots[i].order[slot]) == 1 && i == 0) {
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
                        int guardState = countSameTypeGrid(this.game.userData.formationGrid, this.slots[i].order[slot]);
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
        if (!(selectedX == -999.0f || selectedY == -999.0f)) {
            switch (this.activeTab) {
                case 0:
                    if (countSameType(this.game.userData.teamSlots, this.slots[i].cursor) != 1 || i != 0) {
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
                    int selectedGuardState = countSameTypeGrid(this.game.userData.formationGrid, this.slots[i].cursor);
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
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageTransformed(GameView.commonImage, 4, selectedX + 64.0f, selectedY + 62.0f, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, this.glowFrame, 0.95f);
            GLES11.glBlendFunc(1, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        }
        // scroll bar
        if (this.slots[i].scores[1] > 0.0f) {
            this.renderer.setFillColor(0.0f, 0.0f, 0.0f, 1.0f);
            this.renderer.fillRect(1183.0f, 122.0f, 2.0f, 424.0f);
            // The track is 424 pixels tall from y 122 and the thumb 53, so 371 = 424 - 53 is its
            // travel.
            float barY = 122.0f + ((371.0f * this.slots[i].scores[0]) / this.slots[i].scores[1]);
            this.renderer.setFillColor(0.7647059f, 0.9254902f, 0.0f, 1.0f);
            this.renderer.fillRect(1183.0f, barY, 2.0f, 53.0f);
        }
        if (this.flashTimer > 0) {
            if (this.flashTimer < 30) {
                // Over the last 30 ticks the hint fades: the tint is 0.03 * flashTimer, from 0.87
                // at 29 down to 0.03 at 1.
                float alpha = 0.03f * this.flashTimer;
                SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
            }
            this.renderer.drawImage(this.atlas, 58, 682.0f, 305.0f);
            if (this.flashTimer < 30) {
                SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        this.renderer.endClip();
        if (i == 0) {
            this.game.buttons.drawButton(this.atlas, 16, 1005.0f, 588.0f, 71, 0);
            // The pointer marks the catalogue button while a set reward is waiting.
            if (this.hasPendingEvent) {
                this.game.buttons.drawPointer(MainScreen.drawX + (MainScreen.drawScale * 130.0f), MainScreen.drawY - (MainScreen.drawScale * 16.0f), MainScreen.drawScale);
            }
        }
    }
    /**
     * Price of the fuse, drawn on the fuse button.
     */
    public int gold;
    /**
     * Buff icon frame drawn beside the before and after skill levels of the fuse page.
     */
    int skillIconIndex;

    /**
     * Draws the fuse page (scene 4): the hero animation, the chosen material, name and stats,
     * skill level, a speech bubble while idle, the fuse button with its price, and the material
     * requirement. After values and their arrows appear only while a material is chosen.
     */
    public void drawHeroPreview(int slotIndex) {
        final UnitSlot slot=this.game.player.units.get(slotIndex);
        final StageRecord heroData = GameView.unitTable[slot.unitType % 1000][slot.unitType / 1000];

        // 1. Draw background
        this.renderer.drawImage(this.atlas, 48, 37.0f, 85.0f);
        this.renderer.drawSprite(this.background, 0.0f, 0.0f, this.frameIndex);

        // 2. Tint with the fade alpha
        float alpha = this.fadeAlpha2;
        if (alpha < 1.0f) {
            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
        }

        // 3. Set texture
        FrameAnchors.anchorLayer = heroData.anchorId;

        // 4. Draw card background
        if ((GameConfig2.ENHANCE_RANGES[2][1] <= this.frameIndex && this.column == 2) || this.column == 3) {
            this.renderer.drawSpriteWithAlpha(this.generalImage2, 258.0f, 388.0f - this.yOffsets[0], this.cardWidth, this.glowAlpha);}
        else{
            this.renderer.drawSpriteWithAlpha(this.backgroundSprite, 258.0f, 388.0f - this.yOffsets[0], this.cardWidth, this.glowAlpha);}

        // 5. Reset tint
        if (alpha < 1.0f) {
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // 6. Draw card border
        this.renderer.drawSprite(this.borderSprites, 0.0f, 0.0f, this.frameIndex);

        // 7. Draw line
        this.renderer.drawImage(this.atlas, 49, 444.0f, 230.0f);

        // Draw second card
        if (this.selectedIndex >= 0) {
            this.drawCard(this.game.player.units.get(this.selectedIndex), 463.0f, 252.0f, 0.82f, -100, false, -1);
            this.game.buttons.drawButton(MainScreen.menuTexture, 45, 459.0f, 251.0f, 120, 0);
        }
        this.renderer.drawImageSized(atlas, 39, 107.0f, 406.0f,this.atlas.frames[39].width* 0.61f,this.atlas.frames[39].height* 1.2f);

        // 10. Draw hero name
        this.renderer.drawImage(GameView.commonImage, this.bonusBase + 4, 126.0f, 418.0f);
        final float nameX = (float)(GameView.commonImage.frames[5].width + 126 + 2);
        final String nameText = String.valueOf(this.heroName) + " $11Lv." + this.cardWidth;
        this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
        this.textRenderer.drawText(nameText, nameX, 423.0f, -2, 0);
        if (this.selectedIndex >= 0) {
            float x = TextRenderer.getWidth(nameText, -2.0f) + 5.0f + nameX;
            this.renderer.drawImage(MainScreen.menuTexture, 34, x, 428.0f);
            x += MainScreen.menuTexture.frames[34].width + 3;
            // The after name uses the next star icon, bonusBase + 5, at level 1.
            this.renderer.drawImage(GameView.commonImage, this.bonusBase + 5, x, 418.0f);
            x += GameView.commonImage.frames[5].width + 2;
            this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
            this.textRenderer.drawText("Lv.1", x, 423.0f, -2, 0);
        }

        // 11. Draw power
        this.textRenderer.setFont(1, 17, 31, 58, 121, 255);
        final String powerText = String.valueOf(GameConfig2.STAT_NAMES_SHORT[GameView.language]) + ": " + this.attackPower2;
        this.textRenderer.drawText(powerText, 128.0f, 456.0f, -1, 0);
        if (this.selectedIndex >= 0) {
            float powerX = 128.0f + TextRenderer.getWidth(powerText, -1.0f) + 8.0f;
            this.renderer.drawImage(MainScreen.menuTexture, 34, powerX, 458.0f);
            powerX += MainScreen.menuTexture.frames[34].width + 2;
            this.textRenderer.setFont(1, 17, 207, 0, 0, 255);
            this.textRenderer.drawText(new StringBuilder().append(this.attackBonus).toString(), powerX, 456.0f, -1, 0);
        }

        // 12. Draw defense
        this.textRenderer.setFont(1, 17, 31, 58, 121, 255);
        final String defenseText = String.valueOf(GameConfig2.STAT_NAMES[GameView.language]) + ": " + this.defenseValue;
        this.textRenderer.drawText(defenseText, 128.0f, 478.0f, -1, 0);
        if (this.selectedIndex >= 0) {
            float defenseX = 128.0f + TextRenderer.getWidth(defenseText, -1.0f) + 8.0f;
            this.renderer.drawImage(MainScreen.menuTexture, 34, defenseX, 480.0f);
            defenseX += MainScreen.menuTexture.frames[34].width + 2;
            this.textRenderer.setFont(1, 17, 207, 0, 0, 255);
            this.textRenderer.drawText(new StringBuilder().append(this.offsetY).toString(), defenseX, 478.0f, -1, 0);
        }

        // 13. Draw skill level
        this.renderer.drawIcon(GameView.buffIconImage, this.skillIconIndex, 135.0f, 497.0f, 0.57f);
        float levelX = 135.0f + GameView.buffIconImage.frames[this.skillIconIndex].width * 0.57f + 2.0f;
        final String levelText = "Lv." + this.attackPower;
        this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
        this.textRenderer.drawText(levelText, levelX, 522.0f, -1, 0);
        if (this.selectedIndex >= 0) {
            final float arrowX = TextRenderer.getWidth(levelText, -1.0f) + 5.0f + levelX;
            this.renderer.drawImage(MainScreen.menuTexture, 34, arrowX, 525.0f);
            levelX = arrowX + (MainScreen.menuTexture.frames[34].width + 3);
            this.renderer.drawIcon(GameView.buffIconImage, this.skillIconIndex, levelX, 497.0f, 0.57f);
            final float nextLevelX = levelX + (GameView.buffIconImage.frames[this.skillIconIndex].width * 0.57f + 2.0f);
            final String nextLevelText = "Lv." + (this.attackPower + 1);
            this.textRenderer.setFont(1, 21, 31, 58, 121, 255);
            this.textRenderer.drawText(nextLevelText, nextLevelX, 522.0f, -1, 0);
        }

        // 돌파 말풍선
        if(animPhase<0){
            // While idle, the bubble counts the fuses left, 3 - column, so a column 1 hero reads
            // 2.
            this.renderer.drawImage(MainScreen.menuTexture,47,300.0f,117.0f);

            switch (GameView.language){
                case 0: {
                    this.textRenderer.setFont(1, 19, 0, 0, 0, 255);
                    this.textRenderer.drawText("나에게는 아직 $14" + (3 - column) + "번$00의", 398, 150, 0, 20);
                    this.textRenderer.drawText("변신이 남아있다!", 398, 173, 0, 20);
                    break;
                }
                case 1: {
                    this.textRenderer.setFont(1, 16, 0, 0, 0, 255);
                    this.textRenderer.drawText("I still have $14 "+(3-column)+"time of  $00", 398, 150, 0, 20);
                    this.textRenderer.drawText("transformation left! ", 398, 173, 0, 20);
                    break;
                }
            }
        }

        // 14. Draw upgrade button
        if (this.selectedIndex < 0) {
            // Without a material the fuse button is only an image, so drawScale is set to 1 for
            // the price placement that follows.
            SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
            this.renderer.drawImage(MainScreen.menuTexture, 30, 443.0f, 409.0f);
            MainScreen.drawScale = 1.0f;
        }
        else {
            this.game.buttons.drawButton(MainScreen.menuTexture, 30, 443.0f, 409.0f, 121, 0);
        }

        // 17 .Draw buy button
        this.textRenderer.setFont(1, 20, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        String priceText = MathUtil.formatNumber(this.gold);
        float priceOffset = TextRenderer.getOutlinedWidth(priceText, -1.0f) / 2.0f + 4.0f;
        // Coin and price are centred on the button as in drawHeroDetail, with the additive glow
        // behind them only while the button is live.
        final float buttonCenterX = (float)(MainScreen.menuTexture.frames[30].width / 2 + 443);
        final float buttonCenterY = (float)(MainScreen.menuTexture.frames[30].height / 2 + 409);
        if (this.selectedIndex >= 0) {
            GLES11.glBlendFunc(1, 1);
            this.renderer.drawImageScaled(this.atlas, 41, buttonCenterX - 1.0f,buttonCenterY - 1.0f, 1.42f * MainScreen.drawScale);
            GLES11.glBlendFunc(1, 771);
        }
        this.renderer.drawImageScaled(GameView.commonImage, 14, buttonCenterX - priceOffset * MainScreen.drawScale, buttonCenterY - 3.0f, 0.4f * MainScreen.drawScale);
        priceOffset -= GameView.commonImage.frames[14].width * 0.4f / 2.0f + 2.0f;
        this.textRenderer.drawTextScaled(priceText, buttonCenterX - priceOffset, buttonCenterY - 11.0f, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
        if (this.selectedIndex < 0) {
            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        // 렙제 표시
        switch (GameView.language){
            case 0: {
                this.textRenderer.setFont(1, 17, 255, 204, 0, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                // The materials are heroes of this rank at their highest level (rebuildCompareLists).
                // Without a string on the left, rank + 1 is added as numbers first, so a rank of 4
                // reads "5성". The English line needs parentheses because a string comes first.
                String spr = heroData.rank + 1 + "성 최대 레벨 $01히어로를";
                this.textRenderer.drawText(spr, 446, 477, -1, 0);
                this.textRenderer.setFont(1, 17, 255, 255, 255, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                priceText = "재료로 사용합니다.";
                break;
            }
            case 1: {
                this.textRenderer.setFont(1, 16, 255, 204, 0, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                String spr = "Maximum "+(heroData.rank + 1) + "★ level grade";
                this.textRenderer.drawText(spr, 446, 477, -1, 0);
                this.textRenderer.setFont(1, 16, 255, 255, 255, 255);
                this.textRenderer.setOutline(0, 0, 0, 255);
                priceText = "hero will be used as material";
                break;
            }
        }
        this.textRenderer.drawText(priceText, 446, 499, -1, 0);
    }

    /**
     * 영웅 스텟창
     * @param slotIndex 영웅 슬롯 인덱스
     */
    public void drawStatsPanel(int slotIndex){
        // Draws the evolve page (scene 5) for the hero at slotIndex: the animated hero, the cost,
        // the current and next grade icons, stats with evolve bonuses, and the table of stats
        // evolving can raise. Only the evolve (353) and info (352) buttons are live here.
        final UnitSlot slot=this.game.player.units.get(slotIndex);
        final StageRecord heroData = GameView.unitTable[slot.unitType % 1000][slot.unitType / 1000];

        renderer.drawImage(atlas, 50, 37, 85);
        renderer.drawSprite(background, 0, 0, this.frameIndex);

        // 카드 그리기
        FrameAnchors.anchorLayer = heroData.anchorId;
        renderer.drawSprite(backgroundSprite,258,388-this.yOffsets[0],this.cardWidth);
        renderer.drawSprite(borderSprites,0,0,this.frameIndex);

        // 돌파 연출 중 포커스 연출
        if (this.animPhase == 1) {
            // The effect frame in phase 1 is buffer[0], the same counter that times the delay.
            this.renderer.drawSprite(cursorSprite,FrameAnchors.anchorX,
                    FrameAnchors.anchorY,buffer[0]);
        }

        // 돌파레벨제한 mini창
        this.renderer.drawImage(MainScreen.menuTexture,174,94,387);
        this.game.buttons.drawButton(MainScreen.menuTexture,14,220,401,352,0);

        // 소지 골드
        renderer.drawImage(atlas,73,418,90);
        textRenderer.setFont(1,20,0,0,0,255);
        textRenderer.drawText(""+MathUtil.formatNumber(game.player.gold),176,419,-1,20);

        // 돌파 버튼
        game.buttons.drawButton(atlas,74,443,340,353,0);

        // 필요 레벨
        textRenderer.setFont(1,42,240,116,255,255);
        textRenderer.setOutline(0,0,0,255);
        textRenderer.drawText(String.valueOf(requiredLevel),531,261,-1,20);

        // 돌파 배너
        renderer.drawImage(atlas,39,107,442);
        // Grade icons are commonImage frames from 36 on: grade 2 shows frame 38, an arrow, then
        // frame 39.
        renderer.drawImage(GameView.commonImage,slot.grade + 36,495,459);
        renderer.drawImage(MainScreen.menuTexture,34,536,468);
        renderer.drawImage(GameView.commonImage,slot.grade + 36 + 1,552,459);
        renderer.drawImage(GameView.commonImage,this.bonusBase + 4,135,457);
        float statX = (float)(GameView.commonImage.frames[5].width + 135 + 2);
        final String heroNameInfo = String.valueOf(this.heroName) + " $11Lv." + this.cardWidth;
        textRenderer.setFont(1, 21, 31, 58, 121, 255);
        textRenderer.drawText(heroNameInfo, statX, 462, -2, 0);

        // 히어로 능력치
        int fontSize = 0;
        // English uses a smaller font and starts 15 pixels further left. Other languages keep the
        // name's x position.
        switch (GameView.language){
            case 0:{
                fontSize=17;
                statX=162.0f;
                break;
            }
            case 1:{
                fontSize=16;
                statX=147.0f;
                break;
            }
            default:{
                fontSize=17;
                break;
            }
        }
        this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);

        // 공격력 String 편집
        final String attackText = (attackBonus > 0)
                ? (String.valueOf(GameConfig2.STAT_NAMES_SHORT[GameView.language]) + ": " + this.attackPower2 + " $13" + "(+" + GameConfig2.UPGRADE_CHANCES[0][1] * this.attackBonus + "%)")
                : (String.valueOf(GameConfig2.STAT_NAMES_SHORT[GameView.language]) + ": " + this.attackPower2);
        this.textRenderer.drawText(attackText, statX, 502.0f,-1, 0);

        // 방어력 String 편집
        this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
        String statText=(this.offsetY>0) ? (String.valueOf(GameConfig2.STAT_NAMES[GameView.language]) + ": " + this.defenseValue + " $13" + "(+" + GameConfig2.UPGRADE_CHANCES[1][1] * this.offsetY + "%)") :
                (String.valueOf(GameConfig2.STAT_NAMES[GameView.language]) + ": " + this.defenseValue);
        this.textRenderer.drawText(statText, statX, 524.0f, -1, 0);

        // 스킬 쿨타임, 공격 속도, 치명타 String 편집
         switch (GameView.language){
             case 0:{
                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (this.cooldownBonus>0)
                         ? ("스킬쿨: " + String.format("%.1f", this.skillCooldown / 60.0f) + "초 $13" + "(-" + GameConfig2.UPGRADE_CHANCES[2][1] * this.cooldownBonus + "%)")
                         : ("스킬쿨: " + String.format("%.1f", this.skillCooldown / 60.0f) + "초");
                 this.textRenderer.drawText(statText, statX, 546.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.defenseCount>0)
                         ? ("공격속도: " + String.format("%.1f", this.attackSpeed / 60.0f) + "초 $13" + "(-" + GameConfig2.UPGRADE_CHANCES[3][1] * slot.defenseCount + "%)")
                         : ("공격속도: " + String.format("%.1f", this.attackSpeed / 60.0f) + "초");
                 this.textRenderer.drawText(statText, 365.0f, 502.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 // On this page critical rate goes with healCount and critical damage with
                 // attackCount.
                 statText = (slot.healCount>0)
                         ? ("치명타확률: 5%" + " $13" + "(+" + GameConfig2.UPGRADE_CHANCES[4][1] * slot.healCount + "%)")
                         : "치명타확률: 5%";
                 this.textRenderer.drawText(statText, 365.0f, 524.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.attackCount>0)
                         ? ("치명타공격력: " + 1.5f * 100.0f + "% $13" + "(+" + GameConfig2.UPGRADE_CHANCES[5][1] * slot.attackCount + "%)")
                         : ("치명타공격력: " + 1.5f * 100.0f + "%");
                 break;
             }
             case 1:{
                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (this.cooldownBonus>0)
                         ? ("Skill Cooldown: " + String.format("%.1f", this.skillCooldown / 60.0f) + "s $13" + "(-" + GameConfig2.UPGRADE_CHANCES[2][1] * this.cooldownBonus + "%)")
                         : ("Skill Cooldown: " + String.format("%.1f", this.skillCooldown / 60.0f) + "s");
                 this.textRenderer.drawText(statText, statX, 546.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.defenseCount>0)
                         ? ("Attack Speed: " + String.format("%.1f", this.attackSpeed / 60.0f) + "s $13" + "(-" + GameConfig2.UPGRADE_CHANCES[3][1] * slot.defenseCount + "%)")
                         : ("Attack Speed: " + String.format("%.1f", this.attackSpeed / 60.0f) + "s");
                 this.textRenderer.drawText(statText, 365.0f, 502.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.healCount>0)
                         ? ("Critical Rate: 5%" + " $13" + "(+" + GameConfig2.UPGRADE_CHANCES[4][1] * slot.healCount + "%)")
                         : "Critical Rate: 5%";
                 this.textRenderer.drawText(statText, 365.0f, 524.0f, -1, 0);

                 this.textRenderer.setFont(1, fontSize, 31, 58, 121, 255);
                 statText = (slot.attackCount>0)
                         ? ("Critical Damage: 150.0% $13" + "(+" + GameConfig2.UPGRADE_CHANCES[5][1] * slot.attackCount + "%)")
                         : "Critical Damage: 150.0%";
                 break;
             }
         }
        // The last stat line is drawn after the switch, so both language branches share this one
        // call.
        this.textRenderer.drawText(statText, 365.0f, 546.0f, -1, 0);

        // 초월시 능력치
        this.textRenderer.setFont(1, 26, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        this.textRenderer.drawText("초월하기로 올릴 수 있는 능력치", 908, 113, -1, 20);

        // 초월 능력치 아이콘 렌더링
        for (int index = 0; index < 6; ++index) {
            // Six icons in 3 columns, 118 pixels apart, and 2 rows, 142 pixels apart.
            final float iconX = index % 3 * 118 + 737;
            final float iconY = index / 3 * 142 + 139;
            this.renderer.drawIcon(this.bonusIcons,index,iconX,iconY,0.75f);
        }

        // 초월시 +5, +10 보너스 능력치
        this.textRenderer.setFont(1, 26, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        this.textRenderer.drawText("+5, +10 초월시 아래의 보너스를 받습니다.",908,439,-1,20);
        this.renderer.drawIcon(this.bonusIcons, 6, 784, 465, 0.75f);
        this.renderer.drawIcon(this.bonusIcons, 7, 922, 465, 0.75f);

        // 추가 스텟 전시
        this.textRenderer.setFont(1, 26, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        this.textRenderer.drawText("+5", 833, 608, -1, 20);
        this.textRenderer.setFont(1, 26, 255, 255, 255, 255);
        this.textRenderer.setOutline(0, 0, 0, 255);
        this.textRenderer.drawText("+10", 973, 608, -1, 20);
    }

    // Hero screen: hero info panel, hero set rows and scene-driven drawing.

	public static final int DEFAULT_STATE = 0;
	/**
	 * Sprite drawn for the catalogue hero, on frame fadeAlpha.
	 */
	SpriteList panelImage;
	SpriteList overlayImage;
	/**
	 * Tooltip timers of scene 2. Commands 64 and 65 toggle them, and opening one closes the other.
	 */
	public int[] cooldowns;
	int auxIndex;

	/**
	 * Draws the catalogue (scene 6). On the left are panels with the selected cell's base stats
	 * and tooltips. On the right is one row per hero set, clipped and scrolled, with a scroll bar
	 * and a button (264) that opens an article through Glink.
	 */
	public void drawHeroInfoPanel() {
		renderer.setColor(0.1882353f, 0.21960784f, 0.34901962f, 1);
		renderer.fillRect(0, 68, 560, 644);
		renderer.setColor(0.8745098f, 0.8745098f, 0.8745098f, 1);
		renderer.fillRect(0, 121, 560, 385);
		renderer.setColor(0.12156863f, 0.14509805f, 0.23921569f, 1);
		renderer.fillRect(560, 68, 641, 579);

		if (cursorCell >= 0) {
			renderer.drawImage(panelImage, 186, 361, fadeAlpha);

			// cursorCell / 4 is the hero row. The icon is in sheet row / 7 at frame (row % 7) * 5
			// + 4, so cell 37 (row 9) uses sheet 1, frame 14.
			int frameIndex3 = cursorCell / 4 / 7;
			int costX2 = (cursorCell / 4 % 7) * 5 + 4;
			game.buttons.drawButton(GameView.iconImages[frameIndex3], costX2, 81, 374, 238,
					1, 0.64f);

			textRenderer.setFont(1, 27, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawTextScaled("Lv." + cardView.skillLevel, MainScreen.drawX + 23 * MainScreen.drawScale,
					MainScreen.drawY + 62 * MainScreen.drawScale, 0, -1, MainScreen.drawScale, MainScreen.drawScale);

			game.buttons.drawButton(GameView.buffIconImage,
					cardView.buffId, 199, 375, 239,
					1, 0.81f);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawTextScaled("Lv." + cardView.buffLevel, MainScreen.drawX + 23 * MainScreen.drawScale,
					MainScreen.drawY + 62 * MainScreen.drawScale, 0, -1, MainScreen.drawScale, MainScreen.drawScale);

			textRenderer.setFont(1, 17, 40, 61, 109, 255);

			String costStr = "";
			switch (GameView.language) {
			case 0:
				textRenderer.drawText("스킬", 129, 486, -1, 20);
				textRenderer.drawText("기본버프", 247, 486, -1, 20);
				break;
			case 1:
				textRenderer.drawText("Skill", 129, 486, -1, 20);
				textRenderer.drawText("Basic Buff", 247, 486, -1, 20);
				break;
			}
			renderer.drawAtlasFrame(atlas, 51, 323, 143);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);

			// Star icon and name are centred as one group over frame 51.
			float costWidth = atlas.frames[51].width / 2 + 306 - (GameView.commonImage.frames[5].width + TextRenderer.measureWidth(cardView.name, -1.0f)) / 2.0f;
			renderer.drawFrame(GameView.commonImage, 5 + cardView.starBase, costWidth, 153);
			costWidth += GameView.commonImage.frames[5].width;
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(cardView.name, costWidth, 160, -1, 0);

			switch (GameView.language) {
			case 0:
				// Star range of the cell, starBase - col + 1 to starBase - col + 4. With starBase
				// 5 in column 2 it reads 4~7.
				costStr = String.valueOf(cardView.starBase - cursorCell % 4 + 1) + "~"
						+ (cardView.starBase - cursorCell % 4 + 4) + "성";
				break;
			case 1:
				costStr = String.valueOf(cardView.starBase - cursorCell % 4 + 1) + "~"
						+ (cardView.starBase - cursorCell % 4 + 4) + "★";
				break;
			}

			textRenderer.setFont(1, 17, 40, 61, 109, 255);
			textRenderer.drawText(costStr, 326, 212, -1, 0);
			// Stat range from level 1 to maxLevel, base to base + growth * (maxLevel - 1). Base
			// 100, growth 5 and maxLevel 30 read 100~245.
			costStr = String.valueOf(GameConfig2.STAT_NAMES_SHORT[GameView.language])
					+ ": "
					+ cardView.firstStatBase
					+ "~"
					+ (cardView.firstStatGrowth * (cardView.maxLevel - 1) + cardView.firstStatBase);
			textRenderer.drawText(costStr, 326, 234, -1, 0);
			costStr = String.valueOf(GameConfig2.STAT_NAMES[GameView.language])
					+ ": "
					+ cardView.secondStatBase
					+ "~"
					+ (cardView.secondStatGrowth * (cardView.maxLevel - 1) + cardView.secondStatBase);
			textRenderer.drawText(costStr, 326, 256, -1, 0);

			switch (GameView.language) {
			case 0:
				costStr = "스킬 쿨타임: " + String.format("%.1f", (cardView.skillCooldown / 60.0F)) + "초";
				textRenderer.drawText(costStr, 326, 278, -1, 0);
				costStr = "공격속도: " + cardView.attackSpeed;
				textRenderer.drawText(costStr, 326, 300, -1, 0);
				costStr = "이동속도: " + cardView.moveSpeed;
				textRenderer.drawText(costStr, 326, 322, -1, 0);
				costStr = "넉백: " + cardView.knockback;
				textRenderer.drawText(costStr, 326, 344, -1, 0);
				costStr = "넉백저항: " + cardView.knockbackResist;
				textRenderer.drawText(costStr, 326, 366, -1, 0);
				costStr = "스킬: " + cardView.skillName + " Lv." + cardView.skillLevel;
				textRenderer.drawText(costStr, 326, 388, -1, 0);
				costStr = "기본버프: "
						+ SkillTables.skillNames[GameView.language][cardView.buffId]
						+ " Lv." + cardView.buffLevel;
				textRenderer.drawText(costStr, 326, 410, -1, 0);
				costStr = "코드명: " + cardView.codeName;
				textRenderer.drawText(costStr, 326, 432, -1, 0);

				textRenderer.setFont(1, 16, 191, 201, 222, 255);

				textRenderer.drawText("* 위 수치는 히어로의 고유 능력치입니다. ", 409, 528, -1,
						20);

				// The tooltips show while autoTimer and buffCharges run. Commands 238 and 239 open
				// them, and tick counts them down.
				if (autoTimer > 0) {
					game.showTooltip(81, 473, 258, 112,
							"$15 " + cardView.skillName + " Lv." + cardView.skillLevel
									+ "$n $01" + cardView.descriptions[0], 16, autoTimer,
							-2);
				}
				break;
			case 1:
				costStr = "Skill Cooldown: "
						+ String.format("%.1f", (cardView.skillCooldown / 60.0F)) + "s";
				textRenderer.drawText(costStr, 326, 278, -1, 0);
				costStr = "Attack Speed: " + cardView.attackSpeed;
				textRenderer.drawText(costStr, 326, 300, -1, 0);
				costStr = "Movement Speed: " + cardView.moveSpeed;
				textRenderer.drawText(costStr, 326, 322, -1, 0);
				costStr = "Knock-back: " + cardView.knockback;
				textRenderer.drawText(costStr, 326, 344, -1, 0);
				costStr = "Knock-back Resistance: " + cardView.knockbackResist;
				textRenderer.drawText(costStr, 326, 366, -1, 0);
				costStr = "Skill: " + cardView.skillName + " Lv." + cardView.skillLevel;
				textRenderer.drawText(costStr, 326, 388, -1, 0);
				costStr = "Basic Buff: "
						+ SkillTables.skillNames[GameView.language][cardView.buffId]
						+ " Lv." + cardView.buffLevel;
				textRenderer.drawText(costStr, 326, 410, -1, 0);
				costStr = "Code Name: " + cardView.codeName;
				textRenderer.drawText(costStr, 326, 432, -1, 0);

				textRenderer.setFont(1, 16, 191, 201, 222, 255);

				textRenderer.drawText("* Above numbers are the hero's basic stats",
						409, 528, -1, 20);

				if (autoTimer > 0) {
					game.showTooltip(81, 473, 258, 112,
							"$15 " + cardView.skillName + " Lv." + cardView.skillLevel
									+ "$n $01" + cardView.descriptions[0], 14, autoTimer,
							-1);
				}
				break;
			}

			// Fill the stat placeholder in the buff description with the current buff value
			costStr = MathUtil.replaceToken(cardView.descriptions[1], "스텟",
					String.valueOf(
							buffValue(cardView.buffId, (float)
									(cardView.buffPower))));
			if (buffCharges > 0) {
				switch (GameView.language) {
				case 0:
					game.showTooltip(305, 354, 258, 112, "$15 "
							+ SkillTables.skillNames[GameView.language][cardView.buffId]
							+ "Lv." + cardView.buffLevel + "$n $01"
							+ costStr
							, 16, buffCharges, -2);
					break;
				case 1:
					game.showTooltip(305, 354, 258, 112,
							"$15 "
									+ SkillTables.skillNames[GameView.language][cardView.buffId]
									+ "Lv." + cardView.buffLevel + "$n $01"
									+ costStr
									,
							14, buffCharges, -1);
					break;
				}
			}
		}

		renderer.beginClip(570, 74, 601, 488);
		for (int i = 0; i < GameView.heroCount; i++) {
			// Rows are 122 pixels apart from y 75. A row wholly above 75, or one starting at 563
			// or below, is skipped, matching the clip.
			float rowY = 75 + i * 122 - scrollOffset;
			if (122 + rowY <= 75)
				continue;
			if (rowY >= 563)
				continue;
			this.drawHeroSlotRow(571, rowY, i);
		}

		renderer.endClip();

		renderer.setColor(0, 0, 0, 1);
		renderer.fillRect(1172, 85, 2, 479);

		// The track is 479 pixels tall and the thumb 51, so 428 = 479 - 51.
		float scrollBarY = 85 + 428 * scrollOffset / contentHeight;
		renderer.setColor(0.7647059f, 0.9254902f, 0, 1);
		renderer.fillRect(1172, scrollBarY, 2, 51);

		textRenderer.setFont(1, 18, 255, 255, 255, 255);

		switch (GameView.language) {
		case 0:
			textRenderer.drawText("4개 히어로 세트를 모두 모으고 보석 받으세요~!",
					764, 585, -1, 0);
			break;
		case 1:
			textRenderer.drawText("Collect all 4 Hero sets and receive Germs~!", 764,
					585, -1, 0);
			break;
		}

		game.buttons.drawAtlasButton(atlas, 67, 315.0f, 83.0f, 264,
				0);
	}

	/**
	 * Draws one hero set row. It shows four heroes as buttons 100000 + set * 4 + i, which
	 * handleCommand turns into cursorCell, each dimmed while not owned. The reward column then
	 * shows a marker when count is 1. When all four are owned it shows a claim button (110000 +
	 * set) with a rotating glow. Otherwise it shows the reward amount.
	 */
	private void drawHeroSlotRow(float x, float y, int slotIndex) {

		float sx = -999.0F;
		float sy = -999.0F;
		int selectedSlot = -1;

		GuildCounters c = GameView.heroSets[slotIndex];

		renderer.drawAtlasFrame(atlas, 53, x, y);

		int i;
		for (i = 0; i < 4; i++) {
			boolean f = false;
			// Heroes not yet owned are drawn dimmed
			if (c.slots[i] == 0) {
				SpriteRenderer.setTint(0.15f, 0.15f, 0.15f, 0.15f);
				f = true;
			}

			if (cursorCell == slotIndex * 4 + i) {
				sx = 13 + x + i * 113;
				sy = 7 + y;
				selectedSlot = i;
			} else {
				this.drawScaledFrame(i, slotIndex, 13 + x + i * 113, 7 + y,
						100000 + slotIndex * 4 + i, 0.71f);
			}
			if (f) {
				SpriteRenderer.setTint(1, 1, 1, 1);
			}
		}

		// The selected hero is drawn last so it stays on top, with a glow
		if (selectedSlot >= 0) {
			boolean f = false;
			if (c.slots[selectedSlot] == 0) {
				SpriteRenderer.setTint(0.15f, 0.15f, 0.15f, 0.15f);
				f = true;
			}
			this.drawScaledFrame(selectedSlot, slotIndex, sx, sy,
					100000 + slotIndex * 4 + selectedSlot, 0.71f);
			if (f) {
				SpriteRenderer.setTint(1, 1, 1, 1);
			}

			GLES11.glBlendFunc(1, 1);
			renderer.drawFrameRotated(GameView.commonImage,
					4,
					56 + sx,
					52 + sy,
					GameView.commonImage.frames[4].width / 2,
					GameView.commonImage.frames[4].height / 2,
					glowFrame,
					0.85f);
			GLES11.glBlendFunc(1, 771);
		}

		if (c.count == 1) {
			renderer.drawFrameScaled(GameView.effectImage, 48, 486 + x, 19 + y, 0.9f);
		} else if (c.slots[0] > 0 && c.slots[1] > 0 && c.slots[2] > 0
				&& c.slots[3] > 0) {
			// Glow, coin and amount are placed from MainScreen.drawX, drawY and drawScale as left
			// by the claim button.
			game.buttons.drawAtlasButton(atlas, 54, 471 + x, 8 + y, 110000 + slotIndex,
					1);

			GLES11.glBlendFunc(1, 1);
			renderer.drawFrameRotated(
					GameView.commonImage
					, 16,
					MainScreen.drawX + 60 * MainScreen.drawScale * 0.93f,
					MainScreen.drawY + 60 * MainScreen.drawScale * 0.93f,
					GameView.commonImage.frames[16].width / 2,
					GameView.commonImage.frames[16].height / 2,
					rotation,
					MainScreen.drawScale * 0.93f);

			GLES11.glBlendFunc(1, 771);
			renderer.drawFrameScaled(GameView.commonImage, 19, MainScreen.drawX + 57 * MainScreen.drawScale * 0.51f,
					MainScreen.drawY + 28 * MainScreen.drawScale * 0.51f, MainScreen.drawScale * 0.51f);

			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawTextScaled(new StringBuilder().append(GameView.setRewards[slotIndex]).toString(),
					MainScreen.drawX + 55 * MainScreen.drawScale, MainScreen.drawY + 76 * MainScreen.drawScale, 20, -1,
					MainScreen.drawScale, MainScreen.drawScale);

			game.buttons.drawNotice(MainScreen.drawX + 80 * MainScreen.drawScale, MainScreen.drawY + 2 * MainScreen.drawScale,
					MainScreen.drawScale);
		} else {
			renderer.drawFrameScaled(GameView.commonImage, 19, 500 + x, 23 + y, 0.51f);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(new StringBuilder().append(GameView.setRewards[slotIndex])
					.toString(), 526 + x, 84 + y, -1, 20);
		}
	}

	/**
	 * Draws hero i of set j from the icon sheets. Each sheet holds 7 sets with 5 frames per set.
	 * For example, set 9, hero 2 uses sheet 1, frame 2*5+2=12. Leaves MainScreen.drawScale at the scale
	 * actually used.
	 */
	public void drawScaledFrame(int i, int j, float sx, float sy, int buttonId,
			float scale) {
		int costX2 = j / 7;
		int costY = j % 7 * 5 + i;
		float finalScale;
		// A pressed button pulses
		if (buttonId == game.buttons.selectedId) {
			finalScale = Easing.pulse(game.buttons.pressTicks,
					0.02f)
					* scale;
		} else {
			finalScale = scale;
		}

		float w = GameView.iconImages[costX2].frames[costY].width * finalScale;
		float h = GameView.iconImages[costX2].frames[costY].height * finalScale;

		// Offsetting by half the size change keeps a pulsed icon centred on its unpulsed box.
		float x = sx
				+ (GameView.iconImages[costX2].frames[costY].width * scale - w) / 2.0F;
		float y = sy
				+ (GameView.iconImages[costX2].frames[costY].height * scale - h) / 2.0F;

		int frame = costY;
		int sheet = costX2;

		renderer.drawFrameSized(GameView.iconImages[sheet],
				frame, x, y, w, h);
		MainScreen.drawScale = finalScale;
	}

	/**
	 * Draws the page of the current scene. Scenes 3, 4 and 18 pair their page with its material
	 * list and scene 2 with the roster; scenes 5, 6 and 19 draw no list. In scene 2 the skill and
	 * passive tooltips are drawn last, so they lie over the list.
	 */
	public void drawCurrentState() {
		int selected = this.slots[0].cursor;
		switch (MessageDialog.currentScene) {
		case 2:
			this.drawDetails();
			this.drawContent();
			this.drawSlotQueue(0);
			// The tooltips read the record of the selected hero, so they need a valid cursor while
			// open.
			if (this.cooldowns[0] > 0) {
				StageRecord r = GameView.heroTable[game.saveData.units
						.get(selected).unitType % 1000][game.saveData.units
						.get(selected).unitType / 1000];
				switch (GameView.language) {
				case 0:
					game.showTooltip(
							333,
							95,
							278,
							112,
							"$15 "
									+ r.skillName
									+ " Lv."
									+ (game.saveData.units
											.get(selected).extraValue + languageIndex)
									+ "$n $01" + r.descriptions[0], 16,
							cooldowns[0], -2);
					break;
				case 1:
					game.showTooltip(333, 95, 278, 112, "$15 "
							+ r.skillName + " Lv."
							+ (game.saveData.units.get(selected).extraValue + languageIndex)
							+ "$n $01" + r.descriptions[0], 14, cooldowns[0],
							-1);
					break;
				}
			}
			if (this.cooldowns[1] > 0) {
				StageRecord r_2 = GameView.heroTable[game.saveData.units
						.get(selected).unitType % 1000][game.saveData.units
						.get(selected).unitType / 1000];

				String costStr2 = MathUtil.replaceToken(r_2.descriptions[1], "스텟",
						String.valueOf(buffValue(r_2.buffId, (float) (r_2.buffPower))));

				switch (GameView.language) {
				case 0:
					game.showTooltip(333, 177, 278, 112, "$15 "
							+ SkillTables.skillNames[GameView.language][r_2.buffId]
							+ "Lv." + this.attackPower + "$n $01"
							+ costStr2, 16, this.cooldowns[1],
							-2);
					break;
				case 1:
					game.showTooltip(333, 177, 278, 112, "$15 "
							+ SkillTables.skillNames[GameView.language][r_2.buffId]
							+ "Lv." + this.attackPower + "$n $01"
							+ costStr2, 14, this.cooldowns[1],
							-1);
					break;
				}
			}
			break;
		case 3:
			this.drawHeroDetail(selected);
			this.drawSlotQueue(1);
			break;
		case 4:
			this.drawHeroPreview(selected);
			this.drawSlotQueue(2);
			break;
		case 5:
			this.drawStatsPanel(selected);
			break;
		case 6:
			this.drawHeroInfoPanel();
			break;
		case 18:
			this.drawSelectedItems(selected);
			this.drawSlotQueue(4);
			break;
		case 19:
			this.drawCraftPanel(selected);
			break;
		}
	}

	/**
	 * Removes the units in indices[0..count) with the same shifting as finishCombine, then
	 * rebuilds the roster and the tab badge. The caller's array is changed in place.
	 */
	public void removeSlots(int[] indices, int count) {
		int i;
		int j;

		for (i = 0; i < count; i++) {
			UnitSlot.removeSlot(indices[i]);
			for (j = i + 1; j < count; j++) {
				if (indices[j] >= indices[i]) {
					indices[j] = indices[j] - 1;
				}
			}

			// 선택된 HERO 인덱스보다 삭제 HERO가 작으면 선택 인덱스 조정
			if (this.slots[0].cursor >= indices[i]) {
				this.slots[0].cursor = this.slots[0].cursor - 1;
			}
		}
		this.rebuildLists();
		updateUnlockFlags();
	}

	/**
	 * Points the cursor at the saved unit that matches the chosen hero and
	 * opens the selection popup for it.
	 */
	public void selectDefaultHero() {
		// Finds the saved unit whose uid is selectedHeroUid, makes it the cursor, and caches its
		// hero id, column, icon frame, level and bonus level. The loop runs over all units without
		// stopping at the match. The popup then opens on heroChoice.
		for (int i = 0; i < GameView.saveData.units.size(); i++) {
			UnitSlot us = GameView.saveData.units.get(i);
			if (us.uid == MessageDialog.game.selectedHeroUid) {
				this.slots[0].cursor = i;
				this.heroId = us.unitType % 1000;
				this.column = us.unitType / 1000;
				this.frameIndex2 = this.heroId / 7;
				this.costX = this.heroId % 7 * 5 + 4;
				this.cardWidth = us.starLevel;
				this.bonusLevel = us.baseValue;
			}
		}
		MessageDialog.game.popup.state = 2;
		MessageDialog.game.popup.select(MessageDialog.game.heroChoice);
	}

	/**
	 * Clears the hero choice and requests a sync.
	 */
	public void cancelSelection() {
		// Clears the choice and empties all six partySlots (-1) before asking the server to sync.
		MessageDialog.game.heroChoice = -1;
		for (int i = 0; i < 6; i++)
		{
			GameView.saveData.partySlots[i] = -1;
		}
		com.obreto.ms.kr.network.NetworkFacade.requestSync();
	}

	/**
	 * Confirms the chosen hero, if any.
	 */
	public void confirmSelection() {
		// Acts only when a hero is chosen. nextState 5 makes selectHero treat picks as on the
		// evolve page until that state is cleared.
		if (MessageDialog.game.heroChoice >= 0) {
			selectDefaultHero();
			game.buttons.nextState = 5;
			MessageDialog.game.popup.open(36);
		}
	}
    /**
     * Consumed at the end of tick, which clears it and completes the awaken through sellSelected.
     */
    public static boolean isBusy = false;
    /**
     * Price of the current enhance from LevelUtils.calcBonus. It is paid in gems with autoInsert
     * and in gold otherwise, as command 98 checks.
     */
    public int expBonus;
    /**
     * First frame of the hero sprite loop; tick wraps frameWTarget back to it.
     */
    public int baseXTarget2;
    int level;
    /**
     * Makes the first tick run confirmSelection exactly once.
     */
    boolean initialized = false;
    public int viewState;

    /**
     * Reacts to a tapped card by unit index. The scene used is nextState while a switch is pending
     * (0 or more), otherwise the current scene. In scene 2 the card becomes the selection and its
     * stats are cached. In scenes 3 and 18 it toggles as a material. In 4 and 5 it becomes the
     * single material, or is removed when tapped again.
     */
    public void selectHero(int index) {
        StageRecord card;
        int idx;
        switch (game.buttons.nextState >= 0 ? game.buttons.nextState : MessageDialog.currentScene) {
            case 2:
                slots[0].cursor = index;
                UnitSlot unit = game.user.heroes.get(index);
                row = unit.unitType % 1000;
                column = unit.unitType / 1000;
                card = GameView.heroCards[row][column];
                frameIndex2 = row / 7;
                // Rows come in groups of 7. For example, row 9 gives frameIndex2 1 and costX 14.
                costX = row % 7 * 5 + 4;
                level = card.level;
                cardWidth = unit.starLevel;
                bonusLevel = unit.baseValue;
                attackPower2 = (int) (DamageCalc.levelValue(column, cardWidth, true, false, row, 0, false));
                defenseValue = (int) (DamageCalc.growthValue(column, cardWidth, true, false, row, 0, false));
                attackSpeed = card.attackSpeed;
                skillCooldown = CombatMath.getInitialValue(card, unit.extraValue);
                heroName = card.name;
                baseLevel = card.maxLevel;
                languageIndex = card.typeIndex;
                attackPower = card.attackPower;
                // animTarget is the first cell of the hero's placement grid that it occupies.
                animTarget = findIndex(angles, unit.posGrid, game.user.formationType);
                break;
            case 3: // 영웅 강화
                unit = game.user.heroes.get(slots[0].cursor);
                idx = unit.unitType / 1000;
                int i = unit.unitType % 1000;
                int attackSpeed = unit.starLevel;
                int maxSpeed = GameView.heroCards[i][idx].maxLevel;
                // A hero at its cap (maxLevel + baseValue) takes no materials; the player gets a
                // message and nothing changes.
                if (attackSpeed >= (unit.baseValue + maxSpeed)) {
                    // 레벨 최대치
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showMessage("히어로 레벨이 최대치 입니다.", 1);
                            break;
                        case 1:
                            MessageDialog.showMessage("Hero has reached the maximum level.", 1);
                            break;
                    }
                    break;
                }
                // hasSkill marks a unit already picked, so a second tap on it removes it instead
                // of adding it.
                if (!game.user.heroes.get(index).hasSkill) {
                    // A new material is accepted only while the picked EXP is not yet enough
                    // (LevelUtils.hasEnoughExp on expInfo[1]) and fewer than 10 are picked.
                    if (!LevelUtils.hasEnoughExp(slots[0].cursor, expInfo[1], game.user)) {
                        if (selectedCount < 10) {
                            itemIndices[selectedCount] = index;
                            game.user.heroes.get(index).hasSkill = true;
                            // grade + 1 above 4 means a 5-star or higher hero. The player is
                            // warned, but the pick stands.
                            if (GameView.heroCards[game.user.heroes.get(index).unitType % 1000][game.user.heroes.get(index).unitType / 1000].grade + 1 > 4) {
                                switch (GameView.language) {
                                    case 0:
                                        MessageDialog.showMessage("5성 이상의 히어로가 재료로 들어갔습니다.", 1);
                                        break;
                                    case 1:
                                        MessageDialog.showMessage("5 star or above hero has been added as material.", 1);
                                        break;
                                }
                            }
                            selectedCount++;
                            // 최대 경험치 계산
                            expInfo[1] = game.user.heroes.get(slots[0].cursor).slotIndex + LevelUtils.calcTotalCost(itemIndices, selectedCount, game.user, autoInsert);
                            // 보너스
                            expBonus = LevelUtils.calcBonus(bonusBase, selectedCount, autoInsert);
                        } else {
                            // 재료 최대
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showMessage("10명 이상의 히어로를 재료로 사용할 수 없습니다.", 0);
                                    break;
                                case 1:
                                    MessageDialog.showMessage("You can’t use more than 10 heroes as material.", 0);
                                    break;
                            }
                        }
                        break;
                    } else {
                        // 최대 레벨 경험치 초과
                        switch (GameView.language) {
                            case 0:
                                MessageDialog.showMessage("히어로 최대레벨 경험치를 넘어섰습니다.", 0);
                                break;
                            case 1:
                                MessageDialog.showMessage("You’ve exceeded maximum hero EXP.", 0);
                                break;
                        }
                        break;
                    }
                } else {
                    for (int e = 0; e < selectedCount; e++) {
                        if (itemIndices[e] == index) {
                            removeMaterial(e);
                            break;
                        }
                    }
                }
                break;
            case 4:
                // Tapping a different card while one is chosen does nothing; the first must be
                // removed before another can be chosen.
                if (selectedIndex == -1) {
                    selectedIndex = index;
                    game.user.heroes.get(selectedIndex).hasSkill = true;
                } else {
                    if (selectedIndex == index) {
                        removeMaterial(0);
                        break;
                    }
                }
                break;
            case 5:
                if (selectedIndex == -1) {
                    selectedIndex = index;
                    game.user.heroes.get(selectedIndex).hasSkill = true;

                } else {
                    if (selectedIndex == index) {
                        removeMaterial(0);
                        break;
                    }
                }
                break;
            case 18:
                if (!game.user.heroes.get(index).hasSkill) {
                    // The awaken page takes at most five; the awaken command then requires exactly
                    // five.
                    if (selectedCount < 5) {
                        itemIndices[selectedCount] = index;
                        game.user.heroes.get(index).hasSkill = true;
                        selectedCount++;
                        // 최대 경험치 계산
                        expInfo[1] = game.user.heroes.get(slots[0].cursor).slotIndex + LevelUtils.calcTotalCost(itemIndices, selectedCount, game.user, autoInsert);
                        // 보너스
                        expBonus = LevelUtils.calcBonus(bonusBase, selectedCount, autoInsert);
                    } else {
                        // 재료 최대
                        MessageDialog.showMessage(GameView.language == 0 ? "5명 이상의 히어로를 재료로 사용할 수 없습니다." : "You can't use more than 5 heroes as material.", 0);
                        break;
                    }
                } else {
                    for (int e = 0; e < selectedCount; e++) {
                        if (itemIndices[e] == index) {
                            removeMaterial(e);
                            break;
                        }
                    }
                }
                break;
        }

    }

    /**
     * Picks materials automatically, in the sorted order of slots[1], skipping units already
     * picked, until the EXP is enough or ten are picked. The loop is stopped by setting i to
     * sortLimit. Because the check runs before each pick, the last pick can carry the total past
     * what is needed. Reaching enough EXP ends the loop with the over-limit message.
     */
    public void addAllMaterials() {
        for (int i = 0; i < slots[1].sortLimit; i++) {
            if (!game.user.heroes.get(slots[1].order[i]).hasSkill) {
                if (!LevelUtils.hasEnoughExp(slots[0].cursor, expInfo[1], game.user)) {
                    if (selectedCount < 10) {
                        itemIndices[selectedCount] = slots[1].order[i];
                        game.user.heroes.get(slots[1].order[i]).hasSkill = true;
                        if (GameView.heroCards[game.user.heroes.get(slots[1].order[i]).unitType % 1000][game.user.heroes.get(slots[1].order[i]).unitType / 1000].grade + 1 > 4) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showMessage("5성 이상의 히어로가 재료로 들어갔습니다.", 1);
                                    break;
                                case 1:
                                    MessageDialog.showMessage("5 star or above hero has been added as material.", 1);
                                    break;
                            }
                        }
                        selectedCount++;
                        // 최대 경험치 계산
                        expInfo[1] = game.user.heroes.get(slots[0].cursor).slotIndex + LevelUtils.calcTotalCost(itemIndices, selectedCount, game.user, autoInsert);
                        // 보너스
                        expBonus = LevelUtils.calcBonus(bonusBase, selectedCount, autoInsert);
                    } else {
                        // 재료 최대
                        i = slots[1].sortLimit;
                    }
                } else {
                    // 최대 레벨 경혐치 초과
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showMessage("히어로의 최대레벨 경험치를 넘어섰습니다.", 0);
                            break;
                        case 1:
                            MessageDialog.showMessage("Hero's maximum level of EXP has exceeded.", 0);
                            break;
                    }
                    i = slots[1].sortLimit;
                }
            }
        }
    }

    /**
     * Removes the material at position index in scenes 3 and 18 by clearing its mark and shifting
     * the later picks down one: picks {4, 9, 2} without position 1 become {4, 2}. Scene 3 also
     * recomputes the EXP target and price. Scenes 4 and 5 ignore index and clear the single
     * material. An index at or past selectedCount does nothing.
     */
    public void removeMaterial(int index) {

        switch (MessageDialog.currentScene) {
            case 3: // 강화
                if (index < selectedCount) {
                    game.user.heroes.get(itemIndices[index]).hasSkill = false;
                    for (; index < selectedCount - 1; ++index) {
                        itemIndices[index] = itemIndices[index + 1];
                    }
                    selectedCount--;
                    expInfo[1] = game.user.heroes.get(slots[0].cursor).slotIndex + LevelUtils.calcTotalCost(itemIndices, selectedCount, game.user, autoInsert);
                    // 보너스
                    expBonus = LevelUtils.calcBonus(bonusBase, selectedCount, autoInsert);
                }
                break;
            case 18:
                if (index < selectedCount) {
                    game.user.heroes.get(itemIndices[index]).hasSkill = false;
                    for (; index < selectedCount - 1; ++index) {
                        itemIndices[index] = itemIndices[index + 1];
                    }
                    selectedCount--;
                }
                break;
            case 4:
            case 5:
            {
                if (selectedIndex >= 0) {
                    game.user.heroes.get(selectedIndex).hasSkill = false;
                    selectedIndex = -1;
                }
                break;
            }
        }
    }

    /**
     * Advances the hero screen one frame: the hint timer first, then the current scene's animation
     * and timers, then the static request flags. The first call also runs confirmSelection.
     */
    public void tick() {
        if (!initialized) {
            confirmSelection();
            initialized = true;
        }

        if (flashTimer > 0) {
            flashTimer--;
        }

        switch (MessageDialog.currentScene) {
            case 2:
                // Scene 2: the roster's scroll spring, the glow angle, and a bob between 0 and 10
                // at 0.5 pixels per tick.
                LevelUtils.stepSpring(slots[0].scores);
                glowFrame = 5 + glowFrame;
                glowFrame = glowFrame % 360;

                // yOffsets[1] holds the bob direction
                if (yOffsets[1] == 0) {
                    yOffsets[0] += 5.0f * 0.1f;
                    if (yOffsets[0] >= 10) {
                        yOffsets[1] = 1;
                    }
                } else {
                    yOffsets[0] -= 0.5f;
                    if (yOffsets[0] <= 0) {
                        yOffsets[1] = 0;
                    }
                }
                if (cooldowns[0] > 0) {
                    cooldowns[0]--;
                }
                if (cooldowns[1] > 0) {
                    cooldowns[1]--;
                }

                if ((cooldownTimer > 0) || game.user.pendingActions > 0 || MessageDialog.countdownTicks > 0) {
                    cooldownTimer--;
                }
                else {
                    // Every 300 ticks, when nothing is pending, the code checks whether a locked
                    // party slot can open. Slot 1 opens when either of the first two levels
                    // reaches iconIds[0]; otherwise slot 2 is checked against iconIds[1]. sendPair
                    // asks the server, and i = 2 stops after the first request.
                    cooldownTimer = 300;
                    if (game.user.partySlots[1] == -100) {
                        for (int i = 0; i < 2; i++) {
                            if (game.user.levels[i] >= iconIds[0]) {
                                PacketSender.sendPair(1, -1);
                                i = 2;
                            }
                        }
                    } else if (game.user.partySlots[2] == -100) {
                        for (int i = 0; i < 2; i++) {
                            if (game.user.levels[i] >= iconIds[1]) {
                                PacketSender.sendPair(2, -1);
                                i = 2;
                            }
                        }
                    }
                }

                // Applies a party slot change queued elsewhere. hoveredIndex -1 empties slot
                // pendingSlot2: a locked slot (-100) becomes empty and fires event pendingSlot2 +
                // 28, while a held unit is released (dead false). Any other hoveredIndex puts that
                // unit into the slot and sets its dead flag.
                if (pendingSlot2 >= 0) {
                    if (hoveredIndex == -1) {
                        if (GameView.saveData.partySlots[pendingSlot2] == -100) {
                            GameView.saveData.partySlots[pendingSlot2] = -1;
                            MessageDialog.game.events.trigger(pendingSlot2 + 29 - 1);
                        } else {
                            GameView.saveData.heroes.get(GameView.saveData.partySlots[pendingSlot2]).dead = false;
                            GameView.saveData.partySlots[pendingSlot2] = -1;
                        }
                    } else {
                        GameView.saveData.heroes.get(hoveredIndex).dead = true;
                        GameView.saveData.partySlots[pendingSlot2] = hoveredIndex;
                    }
                    pendingSlot2 = -1;
                    hoveredIndex = -1;
                }
                break;
            case 3: // 영웅강화
                LevelUtils.stepSpring(slots[1].scores);

                // Scene 3: the hero holds frame frameCount while the background is inside
                // MISSION_RANGES[4], and loops its frames otherwise.
                if (frameIndex <= GameConfig2.MISSION_RANGES[4][1] && frameIndex >= GameConfig2.MISSION_RANGES[4][0]) {
                    frameWTarget = frameCount;
                } else {
                    if (frameWTarget++ >= frameH - 1) {
                        frameWTarget = baseXTarget2;
                    }
                }

                if (frameIndex++ >= baseY - 1) {
                    frameIndex = baseXTarget;
                }

                UnitSlot unit = game.user.heroes.get(slots[0].cursor);
                int index = unit.unitType % 1000;
                int card = unit.unitType / 1000;
                StageRecord cardCl = GameView.heroCards[index][card];
                int ep = (cardCl.grade + 1) * 100; // 필요한 경험치 * 100

                // ease the displayed EXP toward the target value
                if ((expInfo[0] != expInfo[1]) && (animPhase < 1)) {
                    if (Math.abs(expInfo[1] - expInfo[0]) < 2) {
                        expInfo[0] = expInfo[1];
                    } else if (Math.abs(expInfo[1] - expInfo[0]) < 5) {
                        expInfo[0] = (expInfo[1] - expInfo[0]) / 2 + expInfo[0];
                    } else if (Math.abs(expInfo[1] - expInfo[0]) < 15) {
                        expInfo[0] = (expInfo[1] - expInfo[0]) / 5 + expInfo[0];
                    } else if (Math.abs(expInfo[1] - expInfo[0]) < 30) {
                        expInfo[0] = (expInfo[1] - expInfo[0]) / 8 + expInfo[0];
                    } else {
                        expInfo[0] = (expInfo[1] - expInfo[0]) / 10 + expInfo[0];
                    }
                    // The eased EXP splits into levels gained (expInfo[0] / ep) and the rest. At
                    // the hero's cap the level is clamped and the bar is emptied.
                    expInfo[2] = expInfo[0] % ep;
                    currentStep = unit.starLevel + expInfo[0] / ep;
                    if (currentStep >= (cardCl.maxLevel + unit.baseValue)) {
                        currentStep = cardCl.maxLevel + unit.baseValue;
                        expInfo[2] = 0;
                    }
                    // After values are recomputed only when the level would change.
                    if (currentStep != cardWidth) {
                        attackBonus = (int) DamageCalc.levelValue(column, currentStep, true, false, row, 0, false);
                        offsetY = (int) DamageCalc.growthValue(column, currentStep, true, false, row, 0, false);
                    }
                }

                // age level-up effects and drop the expired ones
                for (int p = 0; p < effectCount; p++) {
                    buffer[p]++;
                    if (buffer[p] >= GameConfig.tierBreakpoints[0] - 1) {
                        for (int n = 0; n < effectCount - 1; n++) {
                            buffer[n] = buffer[n + 1];
                            effectSpeeds[n] = effectSpeeds[n + 1];
                        }
                        effectCount--;
                    }
                }

                // While animating, the hero rises to 30 at MISSION_RANGES[4][0], bobs between 30
                // and 40 inside the range, and drops back to 0 at its end.
                if (animPhase >= 0) {
                    if (frameIndex == GameConfig2.MISSION_RANGES[4][0]) {
                        yOffsets[0] = 30;
                    } else if (frameIndex == GameConfig2.MISSION_RANGES[4][1]) {
                        {
                            yOffsets[0] = 0;
                        }
                    } else if ((frameIndex < GameConfig2.MISSION_RANGES[4][1]) && (frameIndex > GameConfig2.MISSION_RANGES[4][0])) {
                        if (yOffsets[1] == 0) {
                            yOffsets[0] += 1;
                            if (yOffsets[0] >= 40)
                            {
                                yOffsets[1] = 1;
                            }
                        } else {
                            yOffsets[0] -= 1;
                            if (yOffsets[0] <= 30)
                            {
                                yOffsets[1] = 0;
                            }
                        }
                    }
                }

                switch (animPhase) {
                    case 1:
                    {
                        // feed the pending EXP into the hero a step at a time
                        if (animFrame > 0) {
                            // The step is 1 while fewer than 20 remain, otherwise a twentieth, at
                            // most 30: 450 left gives 22 and 700 gives 30. Since ep is at least
                            // 100, one tick crosses at most one level.
                            int j = 0;

                            if (animFrame < 20) {
                                j = 1;
                            } else {
                                j = animFrame / 20;
                            }
                            if (j >= 30) {
                                j = 30;
                            }
                            unit.slotIndex += j;
                            animFrame -= j;

                            // A level up carries the rest of the EXP over. At the cap, feeding
                            // stops and the EXP is zeroed. Each level up starts one effect at the
                            // bottom.
                            if (unit.slotIndex >= ep) {
                                unit.starLevel++;
                                unit.slotIndex -= ep;
                                if (unit.starLevel >= cardCl.maxLevel + unit.baseValue) {
                                    animFrame = 0;
                                    unit.slotIndex = 0;
                                }
                                buffer[effectCount] = 0; // 레벨업 이펙트
                                effectSpeeds[effectCount] = 0;
                                effectCount++;
                            }
                        } else {
                            // With nothing left to feed, the end of the current loop switches to
                            // the MISSION_RANGES[3] frames and phase 2, whose own loop end
                            // completes the enhance.
                            if (frameIndex == baseXTarget) {
                                frameIndex = baseXTarget = GameConfig2.MISSION_RANGES[3][0];
                                baseY = GameConfig2.MISSION_RANGES[3][1];
                                animPhase = 2;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (frameIndex == baseXTarget) {
                            finishSell();
                            UnitSlot.encodeState(unit);
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (isDragging) {
                    isDragging = false;
                    rebuildLists();
                    // expInfo[1] becomes the granted EXP, and currentStep the level it will reach,
                    // capped at the hero's maximum.
                    expInfo[1] = animFrame;
                    currentStep = unit.starLevel + (expInfo[1] + unit.slotIndex) / ep;
                    if (currentStep >= cardCl.maxLevel + unit.baseValue) {
                        currentStep = cardCl.maxLevel + unit.baseValue;
                    }
                    // The enhance reply (type 53) set the flag: the granted EXP is fed in (phase 1).
                    beginMove();
                }
                break;
            case 4:
                LevelUtils.stepSpring(slots[2].scores);

                // Scene 4: both loops advance. In phase 0, the loop end applies the fuse and
                // switches to the idle ENHANCE_RANGES[0] frames.
                if (frameWTarget++ >= frameH - 1) {
                    frameWTarget = baseXTarget2;
                }
                if (frameIndex++ >= baseY - 1) {
                    frameIndex = baseXTarget;
                }

                if (animPhase == 0) {
                    if (frameIndex == baseXTarget) {
                        commitUpgrade();
                        frameIndex = baseXTarget = GameConfig2.ENHANCE_RANGES[0][0];
                        baseY = GameConfig2.ENHANCE_RANGES[0][1];
                        animPhase = 1;
                    }
                    // The hero bobs between 25 and 35 before ENHANCE_RANGES[2][0]. From there it
                    // switches to its evolve frames and fades over 20 frames, with fadeAlpha2
                    // dropping by 0.05 per frame to 0 at 20, while rising 7 pixels a frame.
                    if ((frameIndex == GameConfig2.ENHANCE_RANGES[1][0])) {
                        yOffsets[0] = 25;
                    } else if ((frameIndex < GameConfig2.ENHANCE_RANGES[2][0]) && (frameIndex > GameConfig2.ENHANCE_RANGES[1][0])) {
                        if (yOffsets[1] == 0) {
                            yOffsets[0] += 1;
                            if (yOffsets[0] >= 35)
                            {
                                yOffsets[1] = 1;
                            }
                        } else {
                            yOffsets[0] -= 1;
                            if (yOffsets[0] <= 25)
                            {
                                yOffsets[1] = 0;
                            }
                        }
                    } else if (frameIndex < GameConfig2.ENHANCE_RANGES[2][1]) {
                        if (GameConfig2.ENHANCE_RANGES[2][0] == frameIndex) {
                            frameWTarget = baseXTarget2 = GameView.heroCards[row][column].evolveFrameStart;
                            frameH = GameView.heroCards[row][column].evolveFrameEnd;
                        }
                        if (frameIndex <= GameConfig2.ENHANCE_RANGES[2][0] + 20) {
                            glowAlpha -= 0.04f;
                            fadeAlpha2 = 1.0f - (0.05f * (frameIndex - GameConfig2.ENHANCE_RANGES[2][0]));
                            yOffsets[0] += 7;
                        }
                    } else if (GameConfig2.ENHANCE_RANGES[2][1] == frameIndex) {
                        // At ENHANCE_RANGES[2][1] the idle frames return at half alpha. The hero
                        // then rises 6 a frame for 5 frames, falls 7 for 10, and settles by 3 up
                        // and 3 down.
                        frameWTarget = baseXTarget2 = GameView.heroCards[row][column].idleStart;
                        frameH = GameView.heroCards[row][column].idleEnd;
                        glowAlpha = 0.5f;
                        fadeAlpha2 = 1.0f;
                        yOffsets[0] = 30;
                    } else if (frameIndex <= GameConfig2.ENHANCE_RANGES[2][1] + 5) {
                        glowAlpha += 0.1f;
                        yOffsets[0] += 6;
                    } else if (frameIndex <= GameConfig2.ENHANCE_RANGES[2][1] + 15) {
                        yOffsets[0] -= 7;
                    } else if (frameIndex <= GameConfig2.ENHANCE_RANGES[2][1] + 20) {
                        yOffsets[0] += 3;
                    } else if (frameIndex <= GameConfig2.ENHANCE_RANGES[2][1] + 25) {
                        yOffsets[0] -= 3;
                    }
                }

                if (evolveRequested) {
                    evolveRequested = false;
                    requestUpgrade();
                }
                break;
            case 5:
                LevelUtils.stepSpring(slots[3].scores);

                if (frameWTarget++ >= frameH - 1) {
                    frameWTarget = baseXTarget2;
                }
                if (frameIndex++ >= baseY - 1) {
                    frameIndex = baseXTarget;
                }

                // Scene 5: phase 0 plays the swap with its own bob. Its loop end switches to
                // FUSION_RANGES[0] and phase 1, which waits out the delay and then applies the
                // stat.
                if (animPhase == 0) {
                    if (frameIndex == baseXTarget) {
                        frameIndex = baseXTarget = GameConfig2.FUSION_RANGES[0][0];
                        baseY = GameConfig2.FUSION_RANGES[0][1];
                        animPhase = 1;
                    }

                    if ((frameIndex < GameConfig2.FUSION_RANGES[1][0] + 10)) {
                        yOffsets[0] += 3;
                    } else if ((frameIndex < GameConfig2.FUSION_RANGES[2][0])) {
                        if (yOffsets[1] == 0) {
                            yOffsets[0] += 1;
                            if (yOffsets[0] >= 35)
                            {
                                yOffsets[1] = 1;
                            }
                        } else {
                            yOffsets[0] -= 1;
                            if (yOffsets[0] <= 25)
                            {
                                yOffsets[1] = 0;
                            }
                        }
                    } else if ((frameIndex < GameConfig2.FUSION_RANGES[2][0] + 10)) {
                        yOffsets[0] += 3;
                    } else if ((frameIndex < GameConfig2.FUSION_RANGES[2][0] + 20)) {
                        yOffsets[0] -= 6;
                        if (yOffsets[0] < 0) {
                            yOffsets[0] = 0;
                        }
                    } else if ((frameIndex < GameConfig2.FUSION_RANGES[2][0] + 25)) {
                        yOffsets[0] += 4;
                    } else if ((frameIndex < GameConfig2.FUSION_RANGES[2][0] + 30)) {
                        yOffsets[0] -= 4;
                    }
                } else if (animPhase == 1) {
                    // buffer[0] counts frames up to the delay in effectSpeeds[1]
                    if (buffer[0]++ >= effectSpeeds[1]) {
                        applyStatPoint();
                        animPhase = 2;
                    }
                }
                if (exitRequested) {
                    exitRequested = false;
                    beginSwap();
                }
                break;
            case 6:
                glowFrame = 5 + glowFrame;
                glowFrame = glowFrame % 360;

                rotation += 0.7f;
                rotation = rotation % 360;

                // Scene 6: scrollOffset eases toward scrollPos rows of 122 pixels.
                scrollOffset = LevelUtils.moveTowards(scrollOffset, scrollPos, 122.0f, 4);

                if (cursorCell >= 0) {
                    if (frameWTarget++ >= frameH - 1) {
                        frameWTarget = baseXTarget2;
                    }
                    if (autoTimer > 0) {
                        autoTimer--;
                    }
                    if (buffCharges > 0) {
                        buffCharges--;
                    }
                }
                break;
            case 18:
                LevelUtils.stepSpring(slots[4].scores);
                if (frameWTarget++ >= frameH - 1) {
                    frameWTarget = baseXTarget2;
                }
                break;
            case 19:
                glowFrame = 5 + glowFrame;
                glowFrame = glowFrame % 360;

                rotation += 0.7f;
                rotation = rotation % 360;

                // Scene 19 works the same way, with rows of 115 pixels.
                scrollOffset = LevelUtils.moveTowards(scrollOffset, scrollPos, 115.0f, 4);

                if (countA >= 0) {
                    if (frameWTarget++ >= frameH - 1) {
                        frameWTarget = baseXTarget2;
                    }
                    if (blinkTimer > 0) {
                        blinkTimer--;
                    }
                    if (countC > 0) {
                        countC--;
                    }
                }
                break;
            default:
        }

        // The static flags are handled after the scene, in this order, so a removal or completion
        // sees the frame's final state.
        if (MainScreen.pendingRefresh) {
            MainScreen.pendingRefresh = false;
        }

        if (needsRefresh) {
            needsRefresh = false;
            removeHero();
        }

        if (isBusy) {
            isBusy = false;
            sellSelected();
        }
    }

    /**
     * Checks whether unit attackSpeed, a unit index, or another unit of its kind sits in ids. It
     * returns 2 when the unit itself is found and 1 when a unit of the same kind (unitType % 1000)
     * is found first. Otherwise it returns 0. It stops at the first hit and skips negative entries
     * (-1 empty, -100 locked).
     */
    public int countSameType(int[] ids, int attackSpeed) {
        int result = 0;
        int unitType = game.user.heroes.get(attackSpeed).unitType % 1000;
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == attackSpeed) {
                result = 2;
                break;
            }
            if (ids[i] >= 0) {
                if (game.user.heroes.get(ids[i]).unitType % 1000 == unitType) { // 유닛 타입체크
                    result = 1;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same rule as countSameType over a two-dimensional grid, scanning ids[0] first.
     */
    public int countSameTypeGrid(int[][] ids, int attackSpeed) {
        int result = 0;
        int unitType = game.user.heroes.get(attackSpeed).unitType % 1000;
        for (int i = 0; i < ids.length; ++i) {
            for (int j = 0; j < ids[i].length; ++j) {
                if (ids[i][j] == attackSpeed) {
                    return 2;
                }
                if (ids[i][j] >= 0) {
                    if (game.user.heroes.get(ids[i][j]).unitType % 1000 == unitType) { // 유닛 타입체크
                        return 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when every arrangement cell equals the saved stepTable, with the same index mapping as
     * copyFormation. Commands that leave scene 2 check it first.
     */
    public boolean isLayoutMatched() {
        boolean result = false;
        for (int i = 0; i < 6; i++) {
            if (game.user.stepTable[i % 3][i / 3] != arrangement[i]) {
                return result;
            }
        }
        result = true;
        return result;
    }

    // Hero screen: command dispatch and touch hit-testing for the hero list.

    public int bonus;
    /**
     * Target under the finger at touch-down, kept until release. It is set to -1 once the finger
     * moves, so a drag never clicks.
     */
    private int hoverIndex;
    int minVisible;
    private int selectedOffset = 0;

    /**
     * True when at least one arrangement cell holds a unit; saving an empty arrangement is
     * refused.
     */
    private boolean hasEquippedHero() {
        boolean found = false;
        for (int i = 0; i < 6; i++) {
            if (arrangement[i] >= 0) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Performs the action of button id. Page switches from scene 2 first check that the
     * arrangement on screen is saved; if not, popup 28 opens and the id is kept in savedAction.
     * Squad and grid commands send their change to the server, while the 3x2 arrangement is edited
     * locally until command 93 saves it.
     */
    public void handleCommand(int id) {
        int baseCell;
        int baseCell2;
        int baseCell3;

        switch (id) {
            // 60 and 61 are the two sort keys.
            case 60: case 61:
                this.selectOption(id - 60);
                break;

            case 63:
                // The lock request (63) is refused for heroes in training.
                if (this.game.user.heroes.get(this.slots[0].cursor).inTraining) {
                    MessageDialog.showToast("\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a0\uae08\uc124\uc815\uc744 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 0);
                } else {
                    NetworkFacade.sendPhase(this.slots[0].cursor);
                }
                break;

            case 64: case 65:
                // 64 and 65 toggle the skill and passive tooltips for 180 ticks. (cell + 1) % 2 is
                // the other tooltip, which opening one closes.
                baseCell = id - 64;
                if (this.cooldowns[baseCell] > 0) {
                    this.cooldowns[baseCell] = 0;
                } else {
                    this.cooldowns[baseCell] = 180;
                    int[] timers = this.cooldowns;
                    int other = baseCell + 1;
                    timers[other % 2] = 0;
                }
                break;

            case 66:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

                MessageDialog.game.popup.open(9);
                break;

            case 67:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

                MessageDialog.currentScene = 6;
                // Opens the catalogue on the selected hero's cell, row * 4 + column.
                this.setScroll(this.row * 4 + this.column);
                break;

            case 68:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

            	// nextState names the next page: 3 here, and 4, 5, 19 and 18 for the following
            	// ids.
            	this.game.buttons.nextState = 3;
            	this.game.buttons.pendingOpen = false;
                break;

            case 69:
                if (MessageDialog.currentScene == 2 && !this.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

            	this.game.buttons.nextState = 4;
            	this.game.buttons.pendingOpen = false;
                break;

            case 70:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

            	this.game.buttons.nextState = 5;
            	this.game.buttons.pendingOpen = false;
                break;

            case 71:
                if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

                MessageDialog.currentScene = 6;
                this.setScroll(0);
                break;

            case 73:
                if (MessageDialog.currentScene == 2 && !this.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

            	this.game.buttons.nextState = 19;
            	this.game.buttons.pendingOpen = false;
                break;

            case 74:
                if (MessageDialog.currentScene == 2 && !this.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

            	this.game.buttons.nextState = 18;
            	this.game.buttons.pendingOpen = false;
                break;

            case 75: case 76: case 77:
                baseCell = id - 75;
                // 75 to 77: a filled squad slot selects its hero and scrolls the list to it. An
                // empty slot takes the selected hero unless it is reserved, in training, or shares
                // its kind with a squad member. A hero already in the squad (result 2) is ignored.
                // The voice file is named by hero id, so hero 7 plays h_drop_07.
                if (this.game.user.teamSlots[baseCell] >= 0) {
                    this.selectHero(this.game.user.teamSlots[baseCell]);
                    this.updateSlotScroll(0, this.game.user.teamSlots[baseCell]);
                    Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(this.game.user.teamSlots[baseCell]).unitType % 1000));
                } else if (this.slots[0].cursor >= 0
                        && !this.game.user.heroes.get(this.slots[0].cursor).reserved) {
                    if (this.game.user.heroes.get(this.slots[0].cursor).inTraining) {
                        MessageDialog.showToast(GameView.language == 0
                                ? "\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a5\ucc29\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
                                : "Same type of hero has been equipped already.",
                                1);
                    } else {
                        int sameType = this.countSameType(this.game.user.teamSlots,
                                this.slots[0].cursor);
                        if (sameType == 1) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showToast("\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.",
                                            1);
                                    break;
                                case 1:
                                    MessageDialog.showToast("Same type of hero has been equipped already.", 1);
                                    break;
                                default:
                                    break;
                            }
                        } else if (sameType == 0) {
                            NetworkFacade.sendPairOffset(baseCell,
                                    this.slots[0].cursor);
                            Sound.PlayFlashEffect(String.format(
                                    "h_drop_%02d",
                                    this.game.user.heroes
                                            .get(this.slots[0].cursor).unitType % 1000));
                        }
                    }
                }
                break;

            case 78: case 79: case 80:
                // 78 to 80 ask the server to empty squad slot id - 78.
                baseCell = id - 78;
                Sound.PlayEffSnd(18);
                NetworkFacade.sendPairOffset(baseCell, -1);
                break;

            case 81: case 82: case 83: case 84: case 85: case 86:
                // 81 to 86 put the selected hero into arrangement cell id - 81 locally, with the
                // same checks as the squad slots.
                baseCell = id - 81;
                if (arrangement[baseCell] >= 0) {
                    if (this.slots[0].cursor != arrangement[baseCell]) {
                        this.selectHero(arrangement[baseCell]);
                        this.updateSlotScroll(0, arrangement[baseCell]);
                        Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(arrangement[baseCell]).unitType % 1000));
                    }
                } else if (this.slots[0].cursor >= 0) {
                    if (this.game.user.heroes.get(this.slots[0].cursor).inTraining) {
                        MessageDialog.showToast(GameView.language == 0
                                ? "\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a5\ucc29\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
                                : "Same type of hero has been equipped already.", 1);
                    } else {
                        int sameType = this.countSameType(arrangement, this.slots[0].cursor);
                        if (sameType == 1) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showToast("\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.",
                                            1);
                                    break;
                                case 1:
                                    MessageDialog.showToast("Same type of hero has been equipped already.", 1);
                                    break;
                                default:
                                    break;
                            }
                        } else if (sameType == 0) {
                            arrangement[baseCell] = this.slots[0].cursor;
                            Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(arrangement[baseCell]).unitType % 1000));
                        }
                    }
                }
                break;

            case 87: case 88: case 89: case 90: case 91: case 92:
                baseCell = id - 87;
                Sound.PlayEffSnd(18);
                arrangement[baseCell] = -1;
                break;

            case 93:
                // 93 saves a changed arrangement that holds at least one hero.
                if (!this.isLayoutMatched()) {
                    if (this.hasEquippedHero()) {
                        NetworkFacade.syncState();
                    } else {
                        MessageDialog.showToast("\ud788\uc5b4\ub85c\uac00 \ud55c\uba85 \uc774\uc0c1 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc5b4\uc57c \uc800\uc7a5\uc774 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
                                1);
                    }
                } else {
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("\uc774\ubbf8 \ud788\uc5b4\ub85c \ubc30\uce58\uac00 \uc800\uc7a5\ub418\uc5c8\uc2b5\ub2c8\ub2e4.",
                                    0);
                            break;
                        case 1:
                            MessageDialog.showToast("You already saved the formation.", 0);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 94:
                if (this.animState > 0) {
                    this.animState = 0;
                } else {
                    this.animState = 180;
                }
                break;

            case 96:
                MessageDialog.game.popup.open(10);
                break;

            case 97:
                this.addAllMaterials();
                break;

            case 98:
                if (this.selectedCount > 0) {
                    // 98: the price is checked against gems with auto insert and against gold
                    // otherwise. The request carries the hero, the joined material ids and the
                    // mode.
                    if (this.autoInsert && this.expBonus > this.game.user.gems) {
                        this.game.prompt.show(5);
                    } else if (!this.autoInsert && this.expBonus > this.game.user.gold) {
                        this.game.prompt.show(4);
                    } else {
                        NetworkFacade.sendTriple(this.slots[0].cursor, LevelUtils.joinItemIds(this.itemIndices, this.selectedCount, this.game.user), this.autoInsert ? 1 : 0);
                    }
                }
                break;

            case 99:
                this.reset();
                // Back (99) resets the screen and frees the page's sprites; leaving the catalogue
                // frees nothing here.
                if (MessageDialog.currentScene == 19) {
                    this.releaseGeneralList();
                } else if (MessageDialog.currentScene != 6) {
                    this.releaseEffects();
                }
                MessageDialog.currentScene = 2;
                break;

            // Material remove buttons carry the position, so 112 removes the third pick.
            case 110: case 111: case 112: case 113: case 114: case 115: case 116: case 117: case 118: case 119:
                this.removeMaterial(id - 110);
                break;

            case 120: case 124:
                this.removeMaterial(0);
                break;

            case 121:
                // 121 and 125 send only when bonus does not exceed the gold and a material is
                // chosen.
                if (this.bonus <= this.game.user.gold) {
                    if (this.selectedIndex >= 0)
                        NetworkFacade.sendPairLimit(this.slots[0].cursor, this.selectedIndex);
                } else {
                    this.game.prompt.show(4);
                }
                break;

            case 125:
                if (this.bonus <= this.game.user.gold) {
                    if (this.selectedIndex >= 0)
                        NetworkFacade.sendTriple(this.slots[0].cursor, this.selectedIndex, 0);
                } else {
                    this.game.prompt.show(4);
                }
                break;

            case 127:
                // Toggling auto insert updates price and EXP sum together.
                this.autoInsert = !this.autoInsert;
                this.expBonus = LevelUtils.calcBonus(this.bonusBase, this.selectedCount, this.autoInsert);
                this.expInfo[1] = this.game.user.heroes.get(this.slots[0].cursor).slotIndex + LevelUtils.calcTotalCost(this.itemIndices, this.selectedCount, this.game.user, this.autoInsert);
                break;
            case 190:
            	MessageDialog.game.popup.open(263);
            	break;
            case 238:
		        if (this.autoTimer > 0) {
		        	this.autoTimer = 0;
	            } else {
	            	this.autoTimer = 180;
	            }
            	break;
            case 239:
		        if (this.buffCharges > 0) {
		        	this.buffCharges = 0;
	            } else {
	            	this.buffCharges = 180;
	            }
            	break;
            case 264:
            	Glink.startArticle(GameView.activityRef, 234410);
            	break;
            case 330:
            	this.game.prompt.show(82);
            	break;
            case 352:
            	MessageDialog.game.popup.open(23);
            	break;
            case 353:
                // 353 starts an evolve without a material (selectedIndex -1, which applyStatPoint
                // then skips) once the keys cover requiredLevel.
                if (this.requiredLevel > this.game.user.keys) {
                    MessageDialog.game.popup.open(23);
                } else {
                    this.selectedIndex = -1;
                    NetworkFacade.sendTriple(this.slots[0].cursor, this.selectedIndex, 1);
                }
            	break;
            case 364:
            	MessageDialog.game.popup.open(261);
            	break;
            case 501:
            	if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

            	this.game.heroScreen.activeTab = id - 501;
            	break;
            case 502:
                // The check passes 16 while the message names stage 17, one higher; 503 likewise
                // passes 19 for stage 20.
                if (this.game.isStageCleared(16)) {
                	this.game.heroScreen.activeTab = id - 501;
                } else {
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("17\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc774\uc6a9\ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
                                    1);
                            break;
                        case 1:
                            MessageDialog.showToast("Available after completing stage 17.", 1);
                            break;
                        default:
                            break;
                    }
                }
            	break;
            case 503:
            	if (MessageDialog.currentScene == 2 && !this.game.heroScreen.isLayoutMatched()) {
                    MessageDialog.game.popup.open(28);
                    this.game.buttons.savedAction = id;
                    this.game.buttons.selectedId = -1;
                    break;
                }

                if (this.game.isStageCleared(19)) {
                	this.game.heroScreen.activeTab = id - 501;
                } else {
                    switch (GameView.language) {
                        case 0:
                            MessageDialog.showToast("20\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc774\uc6a9\ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
                                    1);
                            break;
                        case 1:
                            MessageDialog.showToast("Available after completing stage 20.", 1);
                            break;
                        default:
                            break;
                    }
                }
            	break;
            case 504: case 505: case 506: case 507:
            case 508: case 509: case 510: case 511:
                baseCell2 = id - 504;
                // Grid cell id - 504 runs row by row over four columns, so 509 is cell 5,
                // formationGrid[1][1].
                if (this.game.user.formationGrid[baseCell2 % 4][baseCell2 / 4] >= 0) {
                    this.selectHero(this.game.user.formationGrid[baseCell2 % 4][baseCell2 / 4]);
                    this.updateSlotScroll(0, this.game.user.formationGrid[baseCell2 % 4][baseCell2 / 4]);
                    Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(this.game.user.formationGrid[baseCell2 % 4][baseCell2 / 4]).unitType % 1000));
                } else if (this.slots[0].cursor >= 0) {
                    if (this.game.user.heroes.get(this.slots[0].cursor).inTraining) {
                        MessageDialog.showToast(GameView.language == 0
                                ? "\ub2e8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\ub294 \uc7a5\ucc29\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."
                                : "Same type of hero has been equipped already.", 1);
                    } else {
                        int sameType = this.countSameTypeGrid(this.game.user.formationGrid, this.slots[0].cursor);
                        if (sameType == 1) {
                            switch (GameView.language) {
                                case 0:
                                    MessageDialog.showToast("\uac19\uc740 \uc885\ub958\uc758 \ud788\uc5b4\ub85c\uac00 \uc774\ubbf8 \uc7a5\ucc29\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.",
                                            1);
                                    break;
                                case 1:
                                    MessageDialog.showToast("Same type of hero has been equipped already.", 1);
                                    break;
                                default:
                                    break;
                            }
                        } else if (sameType == 0) {
                            NetworkFacade.sendPairCount(baseCell2, this.slots[0].cursor);
                            Sound.PlayFlashEffect(String.format("h_drop_%02d", this.game.user.heroes.get(this.slots[0].cursor).unitType % 1000));
                        }
                    }
                }
                break;

            case 512: case 513: case 514: case 515: case 516: case 517: case 518: case 519:
                baseCell2 = id - 512;
                Sound.PlayEffSnd(18);
                NetworkFacade.sendPairCount(baseCell2, -1);
                break;

            case 200000:
            	if (1000000 <= this.game.user.gold) {
            		// Limit break costs 1,000,000 gold and names the target by its hero id.
            		NetworkFacade.sendPairMode(this.slots[0].cursor, this.firstGeneralId + this.selectedEntry);
            	} else {
            		this.game.prompt.show(4);
            	}
            	break;

            case 200001:
            	if (1000000 <= this.game.user.gold) {
            		// Awaken needs exactly five materials; with fewer, nothing is sent.
            		if (this.selectedCount == 5)
            			NetworkFacade.sendKind(LevelUtils.joinItemIds(this.itemIndices, this.selectedCount, this.game.user));
            	} else
            		this.game.prompt.show(4);
            	break;

            case 200002:
		        if (this.blinkTimer > 0) {
		        	this.blinkTimer = 0;
	            } else {
	            	this.blinkTimer = 180;
	            }
            	break;

            case 200003:
		        if (this.countC > 0) {
		        	this.countC = 0;
	            } else {
	            	this.countC = 180;
	            }
            	break;

            default:
                // Ranged ids: 100000 + cell selects a catalogue cell, 110000 + set claims a set
                // reward (refused once claimed), and 210000 + row picks a limit-break target.
                if (id >= 100000 && id < 110000) {
                    this.cursorCell = id - 100000;
                    this.updateGeneral();
                } else if (id >= 110000 && id < 120000) {
                    baseCell3 = id - 110000;
                    if (GameView.collections[baseCell3].state == 0) {
                        NetworkFacade.sendEquip(baseCell3);
                    } else {
                        switch (GameView.language) {
                            case 0:
                                MessageDialog.showToast("\uc774\ubbf8 \ud574\ub2f9 \ud788\uc5b4\ub85c \uc218\uc9d1 \ubcf4\uc0c1\uc744 \ubc1b\uc558\uc2b5\ub2c8\ub2e4.",
                                        0);
                                break;
                            case 1:
                                MessageDialog.showToast("You already received the collection reward for this hero.", 0);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (id >= 210000) {
                    this.selectedEntry = id - 210000;
                }
            	break;
        }
    }

    // Returns the hero id under the touch, 17000 + cell for cells past the owned entries, or -1.
    private int hitTestSlot(int idx, float touchX, float touchY) {
        // Returns the unit index of the list card under touchX, touchY, using drawSlotQueue's grid
        // with 129 by 134 cells. It returns -1 when nothing is hit or a button is already pressed.
        if (this.game.buttons.selectedId == -1) {
            for (int cell = 0; cell < this.slots[idx].sortLimit; cell++) {
                float cellX = 662.0F + cell % 4 * this.slots[idx].bounds[0];
                float cellY = 78.0F + cell / 4 * this.slots[idx].bounds[1] - this.slots[idx].scores[0];
                if (!(113.0F + cellY <= 100.0F) && !(30.0F + cellY >= this.slots[idx].rangeEnd + 78)
                        && MathUtil.inRect(cellX, cellY, 129.0F, 134.0F, touchX, touchY)) {
                    return cell >= this.slots[idx].sortLimit ? cell + 17000 : this.slots[idx].order[cell];
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Turns touches on list idx into taps and scrolling. At touch-down (state 0) the card under
     * the finger is remembered, and dragging is armed when the list can scroll. On release, the
     * card is clicked as button index + 10000 only if the same card is still under the finger.
     * While dragging, leaving the list area stops the drag.
     */
    private void handleTouch(int idx, TouchEvent ts) {
        if (this.game.buttons.selectedId == -1) {
            if (ts.state == 0) {
                this.slots[0].dragging = false;
                this.hoverIndex = -1;

                if (this.game.buttons.selectedId == -1 && ts.posX >= 661.0f) {
                    this.hoverIndex = hitTestSlot(
                            idx, ts.posX, ts.posY);
                    if (this.slots[idx].scores[1] > 0.0f) {
                        this.slots[idx].dragging = true;
                    }
                }

            } else if (ts.finished) {
                if (this.hoverIndex >= 0) {
                    if (this.hoverIndex == hitTestSlot(idx, ts.posX,
                            ts.posY)) {
                        if (this.hoverIndex >= 17000) {
                            this.game.buttons.selectButton(this.hoverIndex);
                        } else {
                            this.game.buttons.selectButton(this.hoverIndex + 10000);
                        }
                    }
                }
            } else if (this.slots[idx].dragging) {
                if (ts.posX < 661.0f) {
                    this.slots[idx].dragging = false;
                }

                // a drag of 5 or more pixels cancels the pending tap
                if (Math.abs(ts.velY - ts.posY) >= 5.0f) {
                    this.hoverIndex = -1;
                }

                if (this.hoverIndex == -1) {
                    // The movement goes into the list's scroll speed scores[2] divided by 1.5.
                    // scores[3] is cleared, dropping the target set by updateSlotScroll.
                    this.slots[idx].scores[2] += (ts.velY - ts.posY) / 1.5f;
                    this.slots[idx].scores[3] = 0.0f;
                }
            }
        }
    }


	/**
	 * Whether the current touch scrolls the scene 6 or scene 19 list.
	 */
	private boolean dragging;

	/**
	 * Scene 2 touch handling. At touch-down, each button drawn by drawContent, drawDetails and
	 * drawSlotQueue is offered the touch with the same image, position and id. The roster list
	 * then gets it. Slot buttons exist only for slots not locked, and remove buttons only for
	 * filled slots.
	 */
	private void drawFormation(final TouchEvent frameState) {
		if (frameState.state == 0) {
			for (int tab = 0; tab < 2; tab++) {
				final float tabX = 878 - tab * 124;
				if (slots[0].sortMode == tab) {
					game.buttons.draw(atlas, tab * 2 + 7 + slots[0].sortOrders[slots[0].sortMode], tabX, 589.0f, tab + 60, frameState);
				} else {
					game.buttons.draw(atlas, tab + 11, tabX, 589.0f, tab + 60, frameState);
				}
			}
			for (int page = 0; page < 3; ++page) {
				if (activeTab != page) {
					game.buttons.draw(atlas, page * 2 + 27, page * 106 + 102, 274.0f, page + 501, frameState);
				}
			}
			game.buttons.draw(atlas, 16, 1005.0f, 588.0f, 71, frameState);
			if (slots[0].cursor >= 0) {
				game.buttons.draw(MainScreen.menuTexture, 40, 396.0f, 210.0f, 63, frameState);
				if (game.player.units.get(slots[0].cursor).unitType / 1000 >= 3 && game.player.units.get(slots[0].cursor).grade < 6) {
					game.buttons.draw(atlas, 69, 224.0f, 83.0f, 190, frameState);
				}
				game.buttons.drawScaled(GameView.portraitSheets[frameIndex2], costX, 237.0f, 88.0f, 64, frameState, 0.56f);
				game.buttons.drawScaled(GameView.nameSheet, cardHeight, 237.0f, 173.0f, 65, frameState, 0.72f);
				game.buttons.draw(atlas, 15, 331.0f, 210.0f, 94, frameState);
				game.buttons.draw(atlas, 13, 57.0f, 69.0f, 67, frameState);
				if (game.player.units.get(slots[0].cursor).bonusA > 0 || game.player.units.get(slots[0].cursor).bonusB > 0) {
					game.buttons.draw(atlas, 68, 185.0f, 211.0f, 330, frameState);
				}
				if (baseLevel + bonusLevel == cardWidth) {
					final UnitSlot unit = game.player.units.get(slots[0].cursor);
					if (column == 3) {
						if (baseLevel == 35) {
							if (!unit.dead && !unit.inDefense && unit.taskId == 0 && !unit.onExpedition && !unit.inTraining && !unit.locked && !unit.inRaid && !unit.inEvent
									&& !unit.inArena) {
								game.buttons.draw(bonusIcons, 13, 529.0f, 94.0f, 74, frameState);
							}
							if (unit.countLimit < 10) {
								game.buttons.draw(atlas, 19, 467.0f, 210.0f, 70, frameState);
							} else if (!unit.dead && !unit.inDefense && unit.taskId == 0 && !unit.onExpedition && !unit.inTraining && !unit.locked && !unit.inRaid && !unit.inEvent
									&& !unit.inArena) {
								game.buttons.draw(bonusIcons, 12, 467.0f, 210.0f, 73, frameState);
							}
						} else if (unit.countLimit < 10) {
							game.buttons.draw(atlas, 19, 467.0f, 210.0f, 70, frameState);
						}
						if (bonusLevel < 10 && baseLevel >= 35) {
							game.buttons.draw(atlas, 66, 529.0f, 155.0f, 364, frameState);
						}
					} else {
						game.buttons.draw(atlas, 18, 467.0f, 210.0f, 69, frameState);
					}
				} else {
					game.buttons.draw(atlas, 17, 467.0f, 210.0f, 68, frameState);
				}
			}
			switch (activeTab) {
			case 2: {
				for (int col = 0; col < 4; ++col) {
					for (int row = 0; row < 2; ++row) {
						final float cellX = col * 120 + 93 + row * 50;
						final float cellY = row * 116 + 333;
						if (game.player.teams[col][row] >= 0) {
							game.buttons.draw(MainScreen.menuTexture, 45, cellX + 85.0f, cellY + 9.0f, col + 512 + row * 4, frameState);
						}
						if (game.player.teams[col][row] != -100) {
							game.buttons.draw(atlas, 3, cellX, cellY, col + 504 + row * 4, frameState);
						}
					}
				}
				break;
			}
			case 0: {
				game.buttons.draw(MainScreen.menuTexture, 14, 589.0f, 327.0f, 352, frameState);
				for (int member = 0; member < 3; ++member) {
					final float memberX = member * 171 + 111;
					if (game.player.squad[member] >= 0) {
						game.buttons.draw(MainScreen.menuTexture, 45, 117.0f + memberX, 11.0f + 390.0f, member + 78, frameState);
					}
					if (game.player.squad[member] != -100) {
						game.buttons.draw(atlas, 4, memberX, 390.0f, member + 75, frameState);
					}
				}
				break;
			}
			case 1: {
				for (int col = 0; col < 3; ++col) {
					for (int row = 0; row < 2; ++row) {
						final float cellX = col * 140 + 115 + row * 67;
						final float cellY = row * 116 + 333;
						if (arrangement[row * 3 + col] >= 0) {
							game.buttons.draw(MainScreen.menuTexture, 45, 90.0f + cellX, 9.0f + cellY, col + 87 + row * 3, frameState);
						}
						if (arrangement[row * 3 + col] != -100) {
							game.buttons.draw(atlas, 3, cellX, cellY, col + 81 + row * 3, frameState);
						}
					}
				}
				game.buttons.draw(MainScreen.menuTexture, 44, 529.0f, 329.0f, 93, frameState);
				break;
			}
			default: {
				break;
			}
			}
			game.buttons.draw(MainScreen.menuTexture, 41, 509.0f, 266.0f, 66, frameState);
			if (slots[0].cursor >= 0 && game.player.units.get(slots[0].cursor).countLimit > 0) {
				game.buttons.draw(atlas, 14, 77.0f, 218.0f, 96, frameState);
			}
		}
		this.handleTouch(0, frameState);
	}

	/**
	 * Scene 3 offers the sort buttons, the remove buttons of the picks at drawHeroDetail's
	 * positions, add-all (97), enhance (98) and auto insert (127), then passes the touch to list
	 * 1.
	 */
	private void drawSelection(final TouchEvent frameState) {
		if (frameState.state == 0) {
			for (int tab = 0; tab < 2; ++tab) {
				final float tabX = 856 - tab * 124;
				if (slots[0].sortMode == tab) {
					game.buttons.draw(atlas, tab * 2 + 7 + slots[0].sortOrders[slots[0].sortMode], tabX, 590.0f, tab + 60, frameState);
				} else {
					game.buttons.draw(atlas, tab + 11, tabX, 590.0f, tab + 60, frameState);
				}
			}
			if (selectedCount <= 4) {
				for (int index = 0; index < selectedCount; ++index) {
					game.buttons.draw(MainScreen.menuTexture, 45, index * 133 + 89 - 4.0f, 413.0f, index + 110, frameState);
				}
			} else {
				for (int index = 0; index < selectedCount; ++index) {
					final float markerX = index * 400 / (selectedCount - 1) + 89;
					game.buttons.draw(MainScreen.menuTexture, 45, markerX - 4.0f, 413.0f, index + 110, frameState);
				}
			}
			game.buttons.draw(atlas, 40, 315.0f, 320.0f, 97, frameState);
			game.buttons.draw(MainScreen.menuTexture, 30, 443.0f, 319.0f, 98, frameState);
			game.buttons.draw(atlas, 64, 436.0f, 88.0f, 127, frameState);
		}
		this.handleTouch(1, frameState);
	}

	/**
	 * Scene 4: the remove (120) and fuse (121) buttons exist only while a material is chosen.
	 */
	private void drawConfirm(final TouchEvent frameState) {
		if (frameState.state == 0 && selectedIndex >= 0) {
			game.buttons.draw(MainScreen.menuTexture, 45, 459.0f, 251.0f, 120, frameState);
			game.buttons.draw(MainScreen.menuTexture, 30, 443.0f, 409.0f, 121, frameState);
		}
		this.handleTouch(2, frameState);
	}

	/**
	 * Scene 5 has no list, only the evolve (353) and info (352) buttons.
	 */
	private void drawNotice(final TouchEvent frameState) {
		if (frameState.state == 0) {
			game.buttons.draw(atlas, 74, 443.0f, 340.0f, 353, frameState);
			game.buttons.draw(MainScreen.menuTexture, 14, 220.0f, 401.0f, 352, frameState);
		}
	}

	// Returns 100000 + row * 4 + cell for a grid cell, 110000 + row for a row's side button, -1 for none.
	private int hitTestSlot(final float touchX, final float touchY) {
		// Catalogue hit test over the visible set rows, using drawHeroInfoPanel's row and cell
		// layout. The claim area counts only while that set can be claimed.
		if (game.buttons.selectedId == -1) {
			for (int row = 0; row < GameView.heroCount; ++row) {
				final float rowY = row * 122 + 75 - scrollOffset;
				if (!(122.0f + rowY <= 75.0f) && !(rowY >= 563.0f)) {
					for (int cell = 0; cell < 4; ++cell) {
						if (MathUtil.inRect(13.0f + 571.0f + cell * 113, 7.0f + rowY, 111.0f, 105.0f, touchX,
								touchY)) {
							return 100000 + row * 4 + cell;
						}
					}
					if (GameView.collections[row].state == 0 && GameView.collections[row].pieces[0] > 0
							&& GameView.collections[row].pieces[1] > 0
							&& GameView.collections[row].pieces[2] > 0
							&& GameView.collections[row].pieces[3] > 0
							&& MathUtil.inRect(471.0f + 571.0f, 8.0f + rowY,
									atlas.frames[54].width,
									atlas.frames[54].height, touchX, touchY)) {
						return 110000 + row;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Scene 6: at touch-down, dragging is armed inside the list and the target remembered; on
	 * release it is clicked if still under the finger. Dragging moves scrollPos one row per 60
	 * pixels and clamps it through LevelUtils.clampRounded, which is told whether the touch ended.
	 */
	private void drawIconGrid(final TouchEvent frameState) {
		if (frameState.state == 0) {
			dragging = false;
			if (game.buttons.selectedId == -1 && frameState.posX >= 571.0f
					&& frameState.posY >= 75.0f
					&& frameState.posY <= 563.0f) {
				dragging = true;
			}
			hoverIndex = hitTestSlot(frameState.posX, frameState.posY);
			final int sheetIndex = cursorCell / 4 / 7;
			final int frame = cursorCell / 4 % 7 * 5 + 4;
			game.buttons.drawScaled(GameView.portraitSheets[sheetIndex], frame, 81.0f, 374.0f, 238, frameState,
					0.64f);
			game.buttons.drawScaled(GameView.nameSheet, cardView.nameFrame,
					199.0f, 375.0f, 239, frameState, 0.81f);
			game.buttons.draw(atlas, 67, 315.0f, 83.0f, 264, frameState);
		} else {
			if (frameState.finished && hoverIndex >= 0
					&& hoverIndex == hitTestSlot(frameState.posX, frameState.posY)) {
				game.buttons.click(hoverIndex);
			}
			if (dragging) {
				if (Math.abs(frameState.velY - frameState.posY) > 5.0f) {
					hoverIndex = -1;
				}
				if (hoverIndex == -1) {
					scrollPos += (frameState.velY - frameState.posY) / 60.0f;
				}
				scrollPos = LevelUtils.clampRounded(
						scrollPos, 4,
						GameView.heroCount, frameState.finished);
			}
		}
	}

	/**
	 * Scene 18 handles touches like scene 3, with the material remove buttons at y 350 and the
	 * awaken button (200001), then list 4.
	 */
	private void drawSelectionList(final TouchEvent frameState) {
		if (frameState.state == 0) {
			for (int tab = 0; tab < 2; ++tab) {
				final float tabX = 856 - tab * 124;
				if (slots[0].sortMode == tab) {
					game.buttons.draw(atlas, tab * 2 + 7 + slots[0].sortOrders[slots[0].sortMode], tabX, 590.0f, tab + 60, frameState);
				} else {
					game.buttons.draw(atlas, tab + 11, tabX, 590.0f, tab + 60, frameState);
				}
			}
			if (selectedCount <= 4) {
				for (int index = 0; index < selectedCount; ++index) {
					game.buttons.draw(MainScreen.menuTexture, 45, index * 133 + 89 - 4.0f, 350.0f, index + 110, frameState);
				}
			} else {
				for (int index = 0; index < selectedCount; ++index) {
					final float markerX = index * 400 / (selectedCount - 1) + 89;
					game.buttons.draw(MainScreen.menuTexture, 45, markerX - 4.0f, 350.0f, index + 110, frameState);
				}
			}
			game.buttons.draw(bonusIcons, 10, 99.0f, 497.0f, 200001, frameState);
		}
		this.handleTouch(4, frameState);
	}

	/**
	 * Scene 19: row buttons and the detail buttons at touch-down. Dragging scrolls with a visible
	 * count of min(generalCount, 4).
	 */
	private void drawGeneralList(final TouchEvent frameState) {
		if (game.buttons.selectedId == -1) {
			if (frameState.state == 0) {
				dragging = false;
				if (frameState.posX >= 60.0f && frameState.posX <= 540.0f && frameState.posY >= 111.0f && frameState.posY <= 582.0f) {
					dragging = true;
				}
				for (int row = 0; row < generalCount; ++row) {
					final float rowY = row * 115 + 125 - scrollOffset;
					if (!(115.0f + rowY <= 112.0f) && !(rowY >= 582.0f)) {
						game.buttons.draw(bonusIcons, 14, 132.0f, rowY, 210000 + row, frameState);
					}
				}
				game.buttons.draw(bonusIcons, 18, 856.0f, 491.0f, 200000, frameState);
				final StageRecord unit = GameView.unitTable[firstGeneralId + countA][3];
				final int sheetIndex = (firstGeneralId + countA) / 7;
				final int frame = (firstGeneralId + countA) % 7 * 5 + 4;
				game.buttons.drawScaled(GameView.portraitSheets[sheetIndex], frame, 828.0f, 179.0f, 200002, frameState, 0.56f);
				game.buttons.drawScaled(GameView.nameSheet, unit.nameFrame, 828.0f, 278.0f, 200003, frameState, 0.72f);
			} else if (dragging) {
				final float dragDelta = frameState.velY - frameState.posY;
				if (Math.abs(dragDelta) > 5.0f) {
					hoverIndex = -1;
				}
				if (hoverIndex == -1) {
					scrollPos = dragDelta / 60.0f + scrollPos;
				}
				scrollPos = LevelUtils.clampRounded(scrollPos, (generalCount < 4) ? generalCount : 4, generalCount, frameState.finished);
			}
		}
	}

	/**
	 * Routes the touch to the current scene's handler; scenes without a case ignore it.
	 */
	public void draw(final TouchEvent unitAnimState) {
		switch (MessageDialog.currentScene) {
		case 2: {
			drawFormation(unitAnimState);
			break;
		}
		case 3: {
			drawSelection(unitAnimState);
			break;
		}
		case 4: {
			drawConfirm(unitAnimState);
			break;
		}
		case 5: {
			drawNotice(unitAnimState);
			break;
		}
		case 6: {
			drawIconGrid(unitAnimState);
			break;
		}
		case 18: {
			drawSelectionList(unitAnimState);
			break;
		}
		case 19: {
			drawGeneralList(unitAnimState);
			break;
		}
		}
	}

    // Entry points of menu scenes 2 to 6, 18 and 19 (MainScreen), and the names the parts of
    // this class call each other by. Scene 3 enhances (powerup), 4 fuses (transformation),
    // 5 evolves (transcendence), 18 awakens (combine) and 19 breaks the limit (evolution).

    public void load() {
        // Loading only makes sure the sheets are present; already loaded sheets are kept.
        loadAtlases();
    }

    public void reloadImages() {
        loadAtlases();
    }

    public void open() {
        // Over the awaken page (18) the list's first selection picks the hero as the page's first
        // material, priced by its rank (bonusBase), which the page's setup sets.
        if (MessageDialog.currentScene == 18)
            openAwaken();
        // reset then rebuilds the roster and reselects the hero, which also clears every material
        // mark.
        reset();
    }

    /**
     * Leaves the inventory. The hero sheets stay: the menus load them on entry
     * (MainScreen.reloadAssets) and the rune and war screens draw with them.
     */
    public void close() {
        releaseGeneralList();
    }

    /** Leaves the hero detail (scene 6). */
    public void closeDetail() {
        releaseGeneral();
    }

    /** Leaves scenes 3 to 5. */
    public void closeSubScene() {
        freeSprites();
    }

    public void releaseEffects() {
        freeSprites();
    }

    public void releaseGeneralList() {
        freeEvolutionSprites();
    }

    /** The inventory can be left only while the arrangement on screen is the saved one. */
    public boolean canLeave() {
        return isLayoutMatched();
    }

    public void handleButton(int id) {
        handleCommand(id);
    }

    public void selectItem(int index) {
        selectHero(index);
    }

    /** The heroes picked as materials. */
    public int[] selectedItems() {
        return itemIndices;
    }

    public void loadEnhance() {
        loadPowerupSprites();
    }

    public void openEnhance() {
        setupPowerup();
    }

    public void loadFusion() {
        loadTransformationSprites();
    }

    public void openFusion(boolean isPlusClick) {
        setHero(isPlusClick);
    }

    public void loadEvolve() {
        loadTranscendenceSprites();
    }

    public void openEvolve() {
        setupTranscendence();
    }

    public void loadAwaken() {
        loadCombineSprite();
    }

    public void openAwaken() {
        setupCombine();
    }

    /** The generals are counted (setupEvolution) before their sprites load (MainScreen loads, then opens). */
    public void loadLimitBreak() {
        setupEvolution();
    }

    public void openLimitBreak() {
        loadEvolutionSprites();
    }

    /**
     * Only slots[0] is rebuilt here; the page material lists come from the page setups.
     */
    public void rebuildLists() {
        refreshRoster();
    }

    public void refreshHeroView() {
        reset();
    }

    public void setHeroFromSelection() {
        // After an enhance this re-reads the hero and rebuilds the enhance materials.
        setupPowerup();
    }

    public void setHeroFromStats() {
        // After an evolve this re-reads the hero's counts and the next cost.
        setupTranscendence();
    }

    public void removeHero() {
        removeSelected();
    }

    /** The combine's answer (151) came with the granted hero: the five materials go (scene 18). */
    public void sellSelected() {
        finishCombine();
    }

    public void drawSelectedItems(int index) {
        drawCombinePanel(index);
    }

    public void drawUnitCard(UnitSlot unit, float x, float y, float scale, int buttonId, boolean plain, int mark) {
        drawCard(unit, x, y, scale, buttonId, plain, mark);
    }

    /** The value a buff adds at the given power: the power itself, shown in the buff's text. */
    public float buffValue(int buffId, float power) {
        return power;
    }

    /** The value a skill stat has at a level: the level itself, put into the skill's text. */
    public String statValue(int kind, int level) {
        return String.valueOf(level);
    }

    /** The first cell of a hero's 3x3 placement grid that it occupies (row by row), or -1. */
    public int findIndex(float[] angles, int[][] grid, int formationType) {
        // Scans row by row, so a grid whose only filled cell is [1][0] gives 3.
        for (int i = 0; i < 9; i++) {
            if (grid[i / 3][i % 3] >= 0) {
                return i;
            }
        }
        return -1;
    }

    // The arena and guild war battles draw their heroes' cards with the card renderer.
    public void drawItem(UnitSlot unit, float x, float y, float scale, int buttonId, boolean plain, int mode) {
        drawCard(unit, x, y, scale, buttonId, plain, mode);
    }

    public void drawSlot(UnitSlot unit, float x, float y, float scale, int buttonId, boolean plain, int mode) {
        drawCard(unit, x, y, scale, buttonId, plain, mode);
    }

    /** The unit type that the last item grant gave (HeroRuneResponseHandler). */
    public int speed;

    /** The hero list changed on the server: the lists are built again. */
    public void refresh() {
        refreshRoster();
    }
}
