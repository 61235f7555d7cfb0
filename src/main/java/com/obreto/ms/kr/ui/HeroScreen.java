package com.obreto.ms.kr.ui;

import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;

public class HeroScreen {
    public static int[] arrangement;   // {r0c0, r1c0, r2c0, r0c1, r1c1, r2c1}
    public static int pendingSlot;
    public static int hoveredIndex;
    public static final int NO_SLOT = 0;
    public static final int GROUP_ONE = 1;
    public static final int GROUP_TWO = 2;
    public static final int SCROLL_LIMIT = 50;
    public static boolean isDragging = false;
    public static boolean evolveRequested = false;
    public static boolean exitRequested = false;
    public static int cooldownTimer = 0;
    public static boolean needsRefresh = false;
    public static boolean refreshPending = false;
    int attackPower;
    float attackSpeed;
    int bonusBase;
    float skillCooldown;
    int baseLevel;
    int maxCount;
    String heroName;
    public int selectedCount;
    public int currentStep;
    public int attackBonus;
    public int offsetY;
    public int cooldownBonus;
    public int animPhase;
    public int bonusRate;
    public int requiredLevel;
    public int frameIndex;
    public int baseXTarget;
    public int baseY;
    public int fadeAlpha;
    public int frameWTarget;
    public int frameH;
    public int frameCount;
    private int touchIndex;
    private int lastTouch;
    private int cursorCell;
    private float scrollOffset;
    private float contentHeight;
    private boolean touchHeld;
    private float scrollPos;
    private float rotation;
    private boolean hasPendingEvent;
    private int flashTimer;
    public int selectedIndex;
    float fadeAlpha2;
    float glowAlpha;
    public int autoInsertMode;
    public int animFrame;
    int animState;
    int animTarget;
    public int pendingSlot2;
    int autoTimer;
    int buffCharges;
    com.landetix.graphics.SpriteList background;
    com.landetix.graphics.SpriteList borderSprites;
    com.landetix.graphics.SpriteList backgroundSprite;
    com.landetix.graphics.SpriteList generalImage2;
    com.landetix.graphics.SpriteList cursorSprite;
    com.landetix.graphics.ImageSheet atlas2;
    com.landetix.graphics.SpriteList[] sprites;
    int glowFrame;
    int heroId;
    int column;
    int moveTimer;
    int waitTimer;
    int cardHeight;
    int cardWidth;
    int attackPower2;
    int defenseValue;
    int effectTimer;
    com.landetix.graphics.ImageSheet atlas = null;
    private int[] buffer = new int[30];
    private float[] effectSpeeds = new float[30];
    private int countA = 0;
    private int generalCount = 0;
    private int firstGeneralId = 0;
    private int blinkTimer = 0;
    private int countC = 0;
    public int activeTab = 0;
    boolean flagX = false;
    boolean autoInsert = false;
    boolean flagZ = false;
    public int[] iconIds = {4, 7};
    MessageDialog game;
    com.landetix.graphics.SpriteRenderer renderer;
    TextRenderer textRenderer;
    public RosterSorter[] slots;
    public float[] yOffsets;
    public int[] itemIndices;
    public int[] expInfo;
    public int[] markers;
    public float[] angles;
    UnitData cardView;
    public int viewMode;

    public HeroScreen(MessageDialog game) {
        this.game = game;
        this.renderer     = game.spriteRenderer;
        this.textRenderer = game.textRenderer;

        // Five sorted lists share one range: 0 is the full roster, 1 powerup materials, 2
        // transformation candidates, 3 same-type transcendence materials, 4 combine materials.
        slots = new RosterSorter[5];
        for (int i = 0; i < 5; i++) slots[i] = new RosterSorter();
        RosterSorter.setRange(slots[0], 4, 517, 128f, 125f);
        RosterSorter.setRange(slots[1], 4, 517, 128f, 125f);
        RosterSorter.setRange(slots[2], 4, 517, 128f, 125f);
        RosterSorter.setRange(slots[3], 4, 517, 128f, 125f);
        RosterSorter.setRange(slots[4], 4, 517, 128f, 125f);
        yOffsets = new float[2];

        itemIndices = new int[10];
        expInfo = new int[3];
        markers = new int[2];
        // arrangement is static, so each new HeroScreen replaces the array for all users.
        arrangement = new int[6];
        angles = new float[11];
        cardView = new UnitData();
        viewMode = 0;
    }

    /**
     * Обновляет флаг подсветки вкладки 1.
     */
    void updateUnlockFlags() {
        // Only the collection check sets hasPendingEvent. Both checks raise the tab-1 alert and
        // stop at the first hit.
        hasPendingEvent = false;
        for (int i = 0; i < GameView.iconCount; i++) {
            CollectionEntry iv = GameView.collections[i];
            // A collection is ready when it is still in state 0 and all four pieces have a count
            // above zero.
            if (iv.state == 0 && iv.pieces[0] > 0 && iv.pieces[1] > 0 && iv.pieces[2] > 0 && iv.pieces[3] > 0) {
                hasPendingEvent = true;
                LayoutMetrics.tabAlerts[1] = true;
                return;
            }
        }
        // слот ещё не открыт (-100), но уровень для него уже достигнут
        for (int slotIdx = 0; slotIdx < 2; slotIdx++) {
            // slotStates is read from index 1, so slot 0 is never checked. iconIds gives the level
            // needed: 4 for the first slot, 7 for the second.
            if (GameView.saveData.slotStates[slotIdx + 1] == -100
                    && game.player.levels[game.player.currentSlot] >= iconIds[slotIdx]) {
                LayoutMetrics.tabAlerts[1] = true;
                return;
            }
        }
        // Reached only when neither check matched, so the alert also clears once the condition
        // goes away.
        LayoutMetrics.tabAlerts[1] = false;
    }

    public void reset() {
        game.mode = 1;
        glowFrame = 0;
        yOffsets[0] = yOffsets[1] = 0;
        animState = 0;
        animTarget = -1;
        scrollPos = 0;
        rotation = 0.0f;
        cooldownTimer = 0;
        // -1 marks "no slot" for the pending and hovered indices.
        pendingSlot = -1;
        flashTimer = 0;
        pendingSlot2 = -1;
        hoveredIndex = -1;
        requiredLevel = 0;
        // Must run before refreshRoster, since the formation grid is read from player state
        // independently of the roster sort.
        copyFormation();
        refreshRoster();
    }

    /**
     * Transposes formation[row][col] into the column-major layout of arrangement, e.g. row 2, col
     * 1 goes to index 5.
     */
    public void copyFormation() {
        for (int col = 0; col < 2; col++)
            for (int row = 0; row < 3; row++)
                arrangement[col * 3 + row] = game.player.formation[row][col];
    }

    public void loadAtlases() {
        // Each atlas loads once. freeAtlas nulls only atlas, so only that one is reloaded on the
        // next call.
        if (atlas == null) {
            this.atlas = new com.landetix.graphics.ImageSheet();
            com.landetix.graphics.ResourceLoader.loadAtlas(this.atlas, "hero_img.ida");
        }
        if (this.atlas2 == null) {
            this.atlas2 = new com.landetix.graphics.ImageSheet();
            com.landetix.graphics.ResourceLoader.loadAtlas(this.atlas2, "hero_img2.ida");
        }
        MessageDialog.game.refresh(0, false);
    }

    public void setupPowerup() {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        // unitType packs the star column in the thousands and the hero index below, e.g. 3012
        // gives heroId 12 and column 3. Both index unitTable[heroId][column].
        heroId   = iv.unitType % 1000;
        column = iv.unitType / 1000;
        UnitData ch = GameView.unitTable[heroId][column];
        // Both start at the hero's frame width.
        fadeAlpha = frameWTarget = ch.frameWidth;
        frameH = ch.frameHeight;
        frameCount = ch.frameCount;
        bonusBase = ch.rank + 1;
        baseLevel = ch.maxLevel;


        // Must run before the DamageCalc calls below, because it sets cardWidth to the master's
        // star level.
        rebuildListsExcluding(slots[0].cursor);

        attackBonus = attackPower2 = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column, cardWidth, true, false, heroId, 0, false);
        offsetY = defenseValue = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column, cardWidth, true, false, heroId, 0, false);
        heroName = ch.name;

        bonusRate  = 0;
        requiredLevel  = 0;
        // Powerup, transformation and transcendence each take their start frame from row 0 of
        // their own table.
        frameIndex = baseXTarget = ErrorHandler.powerupFrames[0][0];
        baseY = ErrorHandler.powerupFrames[0][1];
        animFrame  = 0;
        animPhase  = -1;
        flashTimer = 180;
        yOffsets[0] = yOffsets[1] = 0;
        autoInsertMode = -1;
        autoInsert     = false;
    }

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

    public void setHero(boolean isPlusClick) {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        heroId = iv.unitType % 1000;
        column = iv.unitType / 1000;
        UnitData ch = GameView.unitTable[heroId][column];

        fadeAlpha = frameWTarget = ch.frameWidth;
        frameH = ch.frameHeight;
        cardHeight = ch.skillId;
        attackPower2 = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column, cardWidth, true, false, heroId, 0, false);
        defenseValue = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column, cardWidth, true, false, heroId, 0, false);

        // значения следующей звезды на уровне 1
        if (isPlusClick) {
            attackBonus = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column + 1, 1, true, false, heroId, 0, false);
            offsetY = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column + 1, 1, true, false, heroId, 0, false);
        }
        heroName = ch.name;


        frameIndex = baseXTarget = ErrorHandler.transformFrames[0][0];
        baseY = ErrorHandler.transformFrames[0][1];

        attackPower = ch.cost;
        // transformRates is indexed directly by rank.
        bonusRate = ErrorHandler.transformRates[ch.rank];
        bonusBase = ch.rank + 1;

        yOffsets[0] = yOffsets[1] = 0;
        fadeAlpha2 = glowAlpha = 1;
        flashTimer = 180;

        animPhase = -1;
        rebuildCompareLists(slots[0].cursor);
    }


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
        // Column 2 also loads the _1 art, the one used from column 3 up, into generalImage2.
        if (column == 2) {
            generalImage2 = new com.landetix.graphics.SpriteList();
            com.landetix.graphics.ResourceLoader.loadSprite(generalImage2, String.format("general%03d_1.fda", heroId));
        }
    }


    public void setupTranscendence() {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        heroId = iv.unitType % 1000;
        column = iv.unitType / 1000;
        UnitData ch = GameView.unitTable[heroId][column];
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



        frameIndex = baseXTarget = ErrorHandler.transcendFrames[0][0];
        baseY = ErrorHandler.transcendFrames[0][1];

        heroName = ch.name;

        bonusBase = ch.rank + 1;

        yOffsets[0] = yOffsets[1] = 0;

        // Rows start at bonusBase 4, i.e. rank 3, so e.g. rank 4 reads row 1. A rank below 3 gives
        // a negative index and throws.
        bonusRate  = ErrorHandler.transcendRates[bonusBase - 4][iv.countLimit];
        requiredLevel  = ErrorHandler.transcendLevels[bonusBase - 4][iv.countLimit];
        // Both arrays take the same base value, bonusValues[1] plus one, in slot 0.
        buffer[0] = MessageTable.bonusValues[1] + 1;
        effectSpeeds[0] = MessageTable.bonusValues[1] + 1;
        effectSpeeds[1] = MessageTable.bonusValues[2];

        flashTimer = 180;

        animPhase = -1;
        rebuildSameLists(slots[0].cursor);
    }


    public void loadTranscendenceSprites() {
        background = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(background, "hero_transcendence_b.fda");
        borderSprites = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(borderSprites, "hero_transcendence_f.fda");
        backgroundSprite = new com.landetix.graphics.SpriteList();
        // Transcendence always uses the _1 art, whatever the column.
        com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, String.format("general%03d_1.fda", heroId));
        cursorSprite = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(cursorSprite, "levelup.fda");
    }

    public void freeSprites() {
        com.landetix.graphics.ResourceLoader.freeSprite(background );
        com.landetix.graphics.ResourceLoader.freeSprite(borderSprites );
        com.landetix.graphics.ResourceLoader.freeSprite(backgroundSprite );
        com.landetix.graphics.ResourceLoader.freeSprite(cursorSprite );
        // generalImage2 is only loaded for column-2 transformation, hence the null check.
        if (generalImage2 != null) com.landetix.graphics.ResourceLoader.freeSprite(generalImage2 );

    }

    public void freeAtlas() {
        com.landetix.graphics.ResourceLoader.freeAtlas(this.atlas);
        atlas = null;
    }

    public void refreshRoster() {
        slots[0].sortLimit = game.player.units.size();
        slots[0].size = game.player.capacity;
        slots[0].order = null;
        // Identity order first. sortRoster then permutes these indices, not the units.
        slots[0].order = new int[slots[0].sortLimit];
        for ( int i = 0 ; i < slots[0].sortLimit ; i++)
        {
            slots[0].order[i] = i;
            game.player.units.get(i).hasSkill = false;

        }
        slots[0].sortRoster(game.player);
        slots[0].computeScrollBounds();

        animPhase = -1;


        // Scene 3 leaves the cursor untouched. Otherwise an out-of-range cursor becomes -1, an
        // empty roster keeps -1, and a -1 cursor takes the first unit in sorted order.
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
     * Two passes over the full roster: the first counts matches to size the array, the second
     * fills it with sortLimit reused as the write index. The two filters must stay identical, or
     * the fill overruns the array or leaves unfilled entries at 0, which points at unit 0.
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
            // Runs for every i below slots[0].sortLimit, which equals units.size() after
            // refreshRoster, so the flag is cleared on every unit and not only on matches.
            game.player.units.get(i).hasSkill = false;
        }

        slots[1].sortRoster(game.player);
        slots[1].cursor = -1;
        slots[1].computeScrollBounds();
        // Ten material picks, all set to -1 (empty). expInfo starts with all three entries at the
        // master's slotIndex.
        for (int i = 0; i < 10; i++) itemIndices[i] = -1;
        selectedCount = 0;
        expInfo[0] = game.player.units.get(masterIndex).slotIndex;
        expInfo[1] = expInfo[0];
        expInfo[2] = expInfo[0];
        // cardWidth holds the master's star level, and the DamageCalc calls in setupPowerup read
        // it. That is why setupPowerup rebuilds this list before computing stats.
        currentStep = cardWidth = game.player.units.get(masterIndex).starLevel;
        animPhase = -1;

    }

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
                UnitData ch = GameView.unitTable[iv.unitType % 1000][iv.unitType / 1000];
                UnitData ch2 = GameView.unitTable[game.player.units.get(masterIndex).unitType % 1000][game.player.units.get(masterIndex).unitType / 1000];
                // A compare candidate has the same rank as the master and has reached its own max
                // level.
                if (ch.rank == ch2.rank && iv.starLevel >= ch.maxLevel) rowCount++;
            }
        }
        slots[2].sortLimit = rowCount;
        // Unlike slots[1], whose size is the player's capacity, this list's size is its own match
        // count.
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
                UnitData ch = GameView.unitTable[iv.unitType % 1000][iv.unitType / 1000];
                UnitData ch2 = GameView.unitTable[game.player.units.get(masterIndex).unitType % 1000][game.player.units.get(masterIndex).unitType / 1000];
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
        selectedIndex = -1;
    }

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

    public void setScroll(int cell) {
        // Integer division happens before the float store. Four cells per row, so cell 9 gives row
        // 2 and an offset of 244.
        scrollPos = cell / 4;
        scrollOffset = scrollPos * 122.0F;
        // Scroll range leaves the last four rows visible. It goes negative when iconCount is below
        // 4.
        contentHeight = (GameView.iconCount - 4) * 122;
        cursorCell = cell;
        updateGeneral();
        autoTimer = 0;
        buffCharges = 0;
    }

    /**
     * cursorCell is row-major with four columns: cell 14 is hero row 3, column 2.
     */
    public void  updateGeneral() {
        int x = (cursorCell %  4);
        int y =  cursorCell / 4;
        cardView = GameView.unitTable[y][x];
        // The previous hero sprite is freed before a new list replaces the field, so it is not
        // lost.
        releaseGeneral();
        // Arguments are passed as (row, column), so inside loadGeneral x is the hero index and y
        // the star column.
        loadGeneral(y, x);
    }

    public void loadGeneral(int x, int y) {
        backgroundSprite = new com.landetix.graphics.SpriteList();
        // Star columns 3 and up use the _1 art. For example hero 3 at column 2 loads
        // "general003_0.fda".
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

    
    public void setupCombine() {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        heroId  = iv.unitType % 1000;
        column = iv.unitType / 1000;
        UnitData ch = GameView.unitTable[heroId][column];
        // Width starts at 0 here, whereas the other setups start at the hero's frame width.
        frameWTarget = fadeAlpha = 0;
        frameH = ch.frameHeight;
        attackPower2 = (int) com.obreto.ms.kr.battle.DamageCalc.levelValue(column, cardWidth, true, false, heroId, 0, false);
        defenseValue = (int) com.obreto.ms.kr.battle.DamageCalc.growthValue(column, cardWidth, true, false, heroId, 0, false);
        skillCooldown = com.obreto.ms.kr.battle.CombatMath.getInitialValue(ch, iv.extraValue);
        attackSpeed = ch.attackSpeed;
        heroName = ch.name;

        bonusBase = ch.rank + 1;

        yOffsets[0] = yOffsets[1] = 0.0f;
        // Clears the picked material indices. -1 marks an empty pick.
        for (int i = 0; i < 10; i++) itemIndices[i] = -1;
        selectedCount = 0;
        rebuildMaterialLists(slots[0].cursor);

    }


    public void loadCombineSprite() {
        backgroundSprite = new com.landetix.graphics.SpriteList();
        com.landetix.graphics.ResourceLoader.loadSprite(backgroundSprite, "combine.fda");
    }

    public void setupEvolution() {
        UnitSlot iv = game.player.units.get(slots[0].cursor);
        int unitType = iv.unitType;
        heroId   = unitType % 1000;
        column = unitType / 1000;
        UnitData ch = GameView.unitTable[heroId][column];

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
        for (int i = 0; i < GameView.iconCount; i++) {
            // Only the column-3 entry is checked. firstGeneralId is the first match and
            // generalCount counts every match.
            if (GameView.unitTable[i][3].rank == 7) {
                if (firstGeneralId == 0) firstGeneralId = i;
                generalCount++;
            }
        }
        scrollOffset = 115 * scrollPos;
        contentHeight = 115 * (generalCount - 4);


        yOffsets[0] = yOffsets[1] = 0.0f;
        autoInsertMode = -1;
    }

    public void loadEvolutionSprites() {
        // Frees using the current generalCount, so setupEvolution must have set it for the array
        // being freed.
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
            // Files are taken by consecutive ids from firstGeneralId, so this assumes the rank-7
            // heroes sit in one contiguous run of ids.
            com.landetix.graphics.ResourceLoader.loadSprite(sprites[i], String.format("general%03d_1.fda", firstGeneralId + i));
        }

    }

    /**
     * sprites must be non-null here. Call this only after loadEvolutionSprites.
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

    public void rebuildMaterialLists(int masterIndex) {
        int rowCount = 0;
        for (int i = 0; i < slots[0].sortLimit; i++) {
            UnitSlot iv = game.player.units.get(slots[0].order[i]);
            int ep = iv.unitType / 1000;

            // Combine material: column 3 at star level 35 whose column-3 entry has rank 6.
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
        // Combine material selection ends by reselecting the master from slots[0].
        selectHero(slots[0].cursor);
    }


    public void removeSelected() {
        int pix = slots[0].cursor;
        UnitSlot.removeSlot(pix);
        // pix is the cursor itself, so this always steps back one. From 0 it becomes -1, and
        // refreshRoster (via reset) then picks the first sorted unit.
        if (slots[0].cursor >= pix) slots[0].cursor -= 1;

        MessageDialog.game.messages.show(201);
        // Set before reset: refreshRoster only reselects a hero when the scene is not 3.
        MessageDialog.currentScene = 2;
        // Runs after removeSlot so refreshRoster rebuilds the order from the shortened list.
        this.reset();
        this.freeEvolutionSprites();

        Sound.PlayEffSnd(24);
    }

}
