package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.WorldUnit;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.network.PacketSender;

public class HeroScreen {

    public static int[] arrangement;
    public static int pendingSlot2;
    public static int hoveredIndex;
    public static final int NO_SLOT = 0;
    public static boolean isDragging = false;
    public static boolean evolveRequested = false;
    public static boolean exitRequested = false;
    public static int cooldownTimer = 0;
    public static boolean needsRefresh = false;
    public static boolean isBusy = false;
    int attackPower;
    float attackSpeed;
    int bonusBase;
    float skillCooldown;
    int bonusLevel;
    int baseLevel;
    String heroName;
    public int selectedCount;
    public int currentStep;
    public int attackBonus;
    public int offsetY;
    public int animPhase;
    public int expBonus;
    public int frameIndex;
    public int baseXTarget;
    public int baseY;
    public int frameWTarget;
    public int baseXTarget2;
    public int frameH;
    public int frameCount;
    private int effectCount;
    private int cursorCell;
    private float scrollOffset;
    private float scrollPos;
    private float rotation;
    private int flashTimer;
    public int selectedIndex;
    float fadeAlpha2;
    float glowAlpha;
    public int animFrame;
    int animTarget;
    int autoTimer;
    int buffCharges;
    SpriteList background;
    SpriteList cursorSprite;
    SpriteList[] sprites;
    int glowFrame;
    int row;
    int column;
    int rowGroup;
    int iconOffset;
    int level;
    int baseValue;
    int attackPower2;
    int defenseValue;
    int languageIndex;
    ImageSheet atlas = null;
    private int[] buffer = new int[30];
    private float[] effectSpeeds = new float[30];
    private int countA = 0;
    private int blinkTimer = 0;
    private int countC = 0;
    boolean initialized = false;
    boolean autoInsert = false;
    public int[] iconIds = {4, 7};
    MessageDialog game;
    SpriteRenderer renderer;
    public UnitSlot[] slots;
    public float[] yOffsets;
    public int[] itemIndices;
    public int[] expInfo;
    public int[] cooldowns;
    public float[] angles;
    public int viewState;

    public void selectHero(int index) {
        StageRecord card;
        int idx;
        // A non-negative sceneOverride takes precedence over the current scene.
        switch (game.menu.sceneOverride >= 0 ? game.menu.sceneOverride : MessageDialog.currentScene) {
            case 2:
                slots[0].cursor = index;
                WorldUnit unit = game.user.heroes.get(index);
                // unitType packs the card row below 1000 and the column above it. For example,
                // 2005 selects heroCards[5][2].
                row = unit.unitType % 1000;
                column = unit.unitType / 1000;
                card = GameView.heroCards[row][column];
                rowGroup = row / 7;
                // Rows come in groups of 7. For example, row 9 gives rowGroup 1 and iconOffset 14.
                iconOffset = row % 7 * 5 + 4;
                level = card.level;
                baseValue = unit.starLevel;
                baseLevel = unit.baseValue;
                attackPower2 = (int) (DamageCalc.levelValue(column, baseValue, true, false, row, 0, false));
                defenseValue = (int) (DamageCalc.growthValue(column, baseValue, true, false, row, 0, false));
                attackSpeed = card.attackSpeed;
                skillCooldown = CombatMath.getInitialValue(card, unit.extraValue);
                heroName = card.name;
                bonusLevel = card.maxLevel;
                languageIndex = card.typeIndex;
                attackPower = card.attackPower;
                animTarget = game.layout.findIndex(angles, unit.posGrid, game.user.formationType);
                break;
            case 3: // 영웅 강화
                unit = game.user.heroes.get(slots[0].cursor);
                idx = unit.unitType / 1000;
                int i = unit.unitType % 1000;
                int attackSpeed = unit.starLevel;
                int maxSpeed = GameView.heroCards[i][idx].maxLevel;
                // A hero already at baseValue + maxLevel takes no material, and nothing is
                // changed.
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
                // Tapping an already chosen material toggles it back out.
                if (!game.user.heroes.get(index).selected) {
                    // New material is refused once the gathered EXP reaches the level cap.
                    if (!LevelUtils.hasEnoughExp(slots[0].cursor, expInfo[1], game.user)) {
                        if (selectedCount < 10) {
                            itemIndices[selectedCount] = index;
                            game.user.heroes.get(index).selected = true;
                            // grade + 1 is the star count, so this warns for grade 4 and above.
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
                // Scenes 4 and 5 keep a single pick in selectedIndex, where -1 means none. Picking
                // the same hero again clears it.
                if (selectedIndex == -1) {
                    selectedIndex = index;
                    game.user.heroes.get(selectedIndex).selected = true;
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
                    game.user.heroes.get(selectedIndex).selected = true;

                } else {
                    if (selectedIndex == index) {
                        removeMaterial(0);
                        break;
                    }
                }
                break;
            case 18:
                if (!game.user.heroes.get(index).selected) {
                    // This scene caps material at 5 and skips the EXP-cap check and the star
                    // warning.
                    if (selectedCount < 5) {
                        itemIndices[selectedCount] = index;
                        game.user.heroes.get(index).selected = true;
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
     * Adds unselected heroes in slots[1] display order. It stops at 10 materials or once the EXP
     * cap is reached.
     */
    public void addAllMaterials() {
        for (int i = 0; i < slots[1].sortLimit; i++) {
            if (!game.user.heroes.get(slots[1].order[i]).selected) {
                if (!LevelUtils.hasEnoughExp(slots[0].cursor, expInfo[1], game.user)) {
                    if (selectedCount < 10) {
                        itemIndices[selectedCount] = slots[1].order[i];
                        game.user.heroes.get(slots[1].order[i]).selected = true;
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
     * Keeps itemIndices[0..selectedCount) packed by shifting later entries left. For example,
     * [3,8,5] with index 1 becomes [3,5]. An index at or past selectedCount is ignored.
     */
    public void removeMaterial(int index) {

        switch (MessageDialog.currentScene) {
            case 3: // 강화
                if (index < selectedCount) {
                    game.user.heroes.get(itemIndices[index]).selected = false;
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
                // Unlike scene 3, this does not recompute expInfo or expBonus.
                if (index < selectedCount) {
                    game.user.heroes.get(itemIndices[index]).selected = false;
                    for (; index < selectedCount - 1; ++index) {
                        itemIndices[index] = itemIndices[index + 1];
                    }
                    selectedCount--;
                }
                break;
            // In these scenes the index argument is not used, and the single pick is cleared.
            case 4:
            case 5:
            {
                if (selectedIndex >= 0) {
                    game.user.heroes.get(selectedIndex).selected = false;
                    selectedIndex = -1;
                }
                break;
            }
        }
    }

    public void tick() {
        // confirmSelection runs once, on the first tick.
        if (!initialized) {
            confirmSelection();
            initialized = true;
        }

        if (flashTimer > 0) {
            flashTimer--;
        }

        switch (MessageDialog.currentScene) {
            case 2:
                LevelUtils.stepSpring(slots[0].scores);
                // Advances 5 degrees per tick, so a full cycle takes 72 ticks.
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

                // The countdown runs while any pending action or notice is active. Only when all
                // are idle does it reset to 300 and check slot unlocks.
                if ((cooldownTimer > 0) || game.user.pendingActions > 0 || MessageDialog.game.notice.timer > 0) {
                    cooldownTimer--;
                }
                else {
                    cooldownTimer = 300;
                    // -100 marks a party slot that is still locked. Only one slot is checked per
                    // reset, and slot 1 goes first.
                    if (game.user.partySlots[1] == -100) {
                        for (int i = 0; i < 2; i++) {
                            if (game.user.slotLevels[i] >= iconIds[0]) {
                                PacketSender.sendPair(1, -1);
                                // Setting i to 2 stops after the first request is sent.
                                i = 2;
                            }
                        }
                    } else if (game.user.partySlots[2] == -100) {
                        for (int i = 0; i < 2; i++) {
                            if (game.user.slotLevels[i] >= iconIds[1]) {
                                PacketSender.sendPair(2, -1);
                                i = 2;
                            }
                        }
                    }
                }

                // A pending slot change is applied once and then both markers go back to -1. A
                // hoveredIndex of -1 empties the slot. Otherwise the hovered hero joins the party.
                if (pendingSlot2 >= 0) {
                    if (hoveredIndex == -1) {
                        // Opening a locked slot fires event pendingSlot2 + 28.
                        if (GameView.userData.partySlots[pendingSlot2] == -100) {
                            GameView.userData.partySlots[pendingSlot2] = -1;
                            MessageDialog.game.events.trigger(pendingSlot2 + 29 - 1);
                        } else {
                            GameView.userData.heroes.get(GameView.userData.partySlots[pendingSlot2]).inParty = false;
                            GameView.userData.partySlots[pendingSlot2] = -1;
                        }
                    } else {
                        GameView.userData.heroes.get(hoveredIndex).inParty = true;
                        GameView.userData.partySlots[pendingSlot2] = hoveredIndex;
                    }
                    pendingSlot2 = -1;
                    hoveredIndex = -1;
                }
                break;
            case 3: // 영웅강화
                LevelUtils.stepSpring(slots[1].scores);

                // While frameIndex is inside MISSION_RANGES[4], the second clip holds at
                // frameCount.
                if (frameIndex <= GameConfig2.MISSION_RANGES[4][1] && frameIndex >= GameConfig2.MISSION_RANGES[4][0]) {
                    frameWTarget = frameCount;
                } else {
                    if (frameWTarget++ >= frameH - 1) {
                        frameWTarget = baseXTarget2;
                    }
                }

                // The post-increment tests the old value, so the clip loops from baseXTarget up to
                // baseY - 1 and then restarts. For example, with 10 and 20, frameIndex wraps back
                // to 10 after reaching 19.
                if (frameIndex++ >= baseY - 1) {
                    frameIndex = baseXTarget;
                }

                WorldUnit unit = game.user.heroes.get(slots[0].cursor);
                int index = unit.unitType % 1000;
                int card = unit.unitType / 1000;
                StageRecord cardCl = GameView.heroCards[index][card];
                // EXP needed per level. For example, grade 2 gives 300.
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
                    // expInfo[0] already includes the hero's own slotIndex. With ep 300, starLevel
                    // 5 and expInfo[0] 750, the preview shows level 7 with 150 into it.
                    expInfo[2] = expInfo[0] % ep;
                    currentStep = unit.starLevel + expInfo[0] / ep;
                    if (currentStep >= (cardCl.maxLevel + unit.baseValue)) {
                        currentStep = cardCl.maxLevel + unit.baseValue;
                        expInfo[2] = 0;
                    }
                    // Stats are recomputed only when the previewed level differs from the
                    // starLevel captured in selectHero.
                    if (currentStep != baseValue) {
                        attackBonus = (int) DamageCalc.levelValue(column, currentStep, true, false, row, 0, false);
                        offsetY = (int) DamageCalc.growthValue(column, currentStep, true, false, row, 0, false);
                    }
                }

                // age level-up effects and drop the expired ones
                for (int p = 0; p < effectCount; p++) {
                    buffer[p]++;
                    if (buffer[p] >= GameConfig.tierBreakpoints[0] - 1) {
                        // The shift always starts at slot 0 and drops the front entry. Entries are
                        // appended in the order they are made, so the front one is the oldest and
                        // expires first.
                        for (int n = 0; n < effectCount - 1; n++) {
                            buffer[n] = buffer[n + 1];
                            effectSpeeds[n] = effectSpeeds[n + 1];
                        }
                        effectCount--;
                    }
                }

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
                            // The step is 1 below 20, else a twentieth of what is left, capped at
                            // 30. For example, 250 left feeds 12 and 900 feeds 30. Since ep is at
                            // least 100 for a non-negative grade, one tick never crosses more than
                            // one level.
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

                            if (unit.slotIndex >= ep) {
                                unit.starLevel++;
                                // The overflow carries into the next level. At the level cap the
                                // rest of the feed is dropped, so slotIndex never holds EXP past
                                // the cap.
                                unit.slotIndex -= ep;
                                if (unit.starLevel >= cardCl.maxLevel + unit.baseValue) {
                                    animFrame = 0;
                                    unit.slotIndex = 0;
                                }
                                // Each level-up adds one effect entry. buffer and effectSpeeds
                                // hold 30 entries, so at most 30 level-ups can have effects alive
                                // at once.
                                buffer[effectCount] = 0; // 레벨업 이펙트
                                effectSpeeds[effectCount] = 0;
                                effectCount++;
                            }
                        } else {
                            // Only once the feed is drained and the current clip has wrapped does
                            // it switch to the MISSION_RANGES[3] clip and enter phase 2.
                            if (frameIndex == baseXTarget) {
                                frameIndex = baseXTarget = GameConfig2.MISSION_RANGES[3][0];
                                baseY = GameConfig2.MISSION_RANGES[3][1];
                                animPhase = 2;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Phase 2 finishes when the new clip wraps back to its start.
                        if (frameIndex == baseXTarget) {
                            finishSell();
                            WorldUnit.encodeState(unit);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // This static flag is consumed once. The preview target then becomes the EXP still
                // waiting to be fed.
                if (isDragging) {
                    isDragging = false;
                    game.listView.refresh();
                    expInfo[1] = animFrame;
                    currentStep = unit.starLevel + (expInfo[1] + unit.slotIndex) / ep;
                    if (currentStep >= cardCl.maxLevel + unit.baseValue) {
                        currentStep = cardCl.maxLevel + unit.baseValue;
                    }
                }
                break;
            case 4:
                LevelUtils.stepSpring(slots[2].scores);

                if (frameWTarget++ >= frameH - 1) {
                    frameWTarget = baseXTarget2;
                }
                if (frameIndex++ >= baseY - 1) {
                    frameIndex = baseXTarget;
                }

                // The upgrade is committed when the first clip wraps, and playback then moves to
                // the ENHANCE_RANGES[0] clip.
                if (animPhase == 0) {
                    if (frameIndex == baseXTarget) {
                        commitUpgrade();
                        frameIndex = baseXTarget = GameConfig2.ENHANCE_RANGES[0][0];
                        baseY = GameConfig2.ENHANCE_RANGES[0][1];
                        animPhase = 1;
                    }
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
                        // Switches to the evolve clip of the selected card at the start of this
                        // range.
                        if (GameConfig2.ENHANCE_RANGES[2][0] == frameIndex) {
                            frameWTarget = baseXTarget2 = GameView.heroCards[row][column].evolveFrameStart;
                            frameH = GameView.heroCards[row][column].evolveFrameEnd;
                        }
                        // This runs over 21 frames. fadeAlpha2 falls 0.05 per frame to 0 at 20
                        // frames in, and glowAlpha loses 0.04 per frame.
                        if (frameIndex <= GameConfig2.ENHANCE_RANGES[2][0] + 20) {
                            glowAlpha -= 0.04f;
                            fadeAlpha2 = 1.0f - (0.05f * (frameIndex - GameConfig2.ENHANCE_RANGES[2][0]));
                            yOffsets[0] += 7;
                        }
                    } else if (GameConfig2.ENHANCE_RANGES[2][1] == frameIndex) {
                        frameWTarget = baseXTarget2 = GameView.heroCards[row][column].idleFrameStart;
                        frameH = GameView.heroCards[row][column].idleFrameEnd;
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
                    // The flag is cleared before the call, so setting it again inside the call
                    // queues one more run on the next tick.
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

                if (animPhase == 0) {
                    // When the first clip wraps, playback moves to the FUSION_RANGES[0] clip and
                    // phase 1 begins.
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

                // Eases the scroll toward scrollPos in steps tied to a 122-wide cell.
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

                // Same easing as scene 6, with a 115-wide cell.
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

        if (MainScreen.pendingRefresh) {
            MainScreen.pendingRefresh = false;
        }

        // Static requests set elsewhere are cleared before they are acted on, so each one runs
        // once per tick.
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
     * Returns 2 if the hero itself is in ids and 1 if another hero with the same card row is.
     * Otherwise it returns 0. The first match wins, so a same-row hero listed before the hero
     * itself gives 1. Negative ids are empty slots. The second parameter is a hero index.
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
     * Grid form of countSameType, with the same return values and scan order row by row.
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
     * arrangement is read column by column against a 3-by-2 formation. For example, entry 4 is
     * compared with formation[1][1]. arrangement must hold at least 6 entries. It returns false at
     * the first mismatch.
     */
    public boolean isLayoutMatched() {
        boolean result = false;
        for (int i = 0; i < 6; i++) {
            if (game.user.formation[i % 3][i / 3] != arrangement[i]) {
                return result;
            }
        }
        result = true;
        return result;
    }

}
