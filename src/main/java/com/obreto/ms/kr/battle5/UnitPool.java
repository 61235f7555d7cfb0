/*
 * Runs a fixed pool of battle units: spawnUnit fills the next free UnitState from the stat tables,
 * updateAll advances each live unit one tick, and drawAll renders them in layers. Live units
 * always sit in units[0] to units[unitCount - 1], and removeUnit keeps this by shifting the array
 * and renumbering every stored unit index. Each tick, tickUnit handles timers and buffs, then a
 * handler chosen by levelA runs. Most state changes go through resourceCache.setUnitState. Hits
 * resolve through performAttack, applyAreaEffect, applyActorHit and the hero-skill methods into
 * applyElementDamage or applyDamage.
 */
package com.obreto.ms.kr.battle5;

import com.obreto.ms.battle.StageRecord;
import android.opengl.GLES11;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleStage;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.kr.battle.ActorState;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitManager;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.GuildConfig;

public class UnitPool {

    /**
     * The owning stage, whose view, hud, timer, ui, slotIndices and gameContext the methods below
     * read and write directly.
     */
    BattleStage stage;
    /**
     * Renderer taken from the stage's screen at construction; drawUnit issues every sprite draw
     * through it.
     */
    SpriteRenderer renderer;
    /**
     * Shared UnitManager of the scene. It holds every model and image array that loadResources
     * fills, and most state changes in this class go through its setUnitState. positionNewUnit and
     * the revive step in tickUnit write levelA directly instead.
     */
    UnitManager resourceCache;

    /**
     * Number of live units. They occupy units[0] to units[unitCount - 1] because removeUnit closes
     * gaps by shifting. Entries at and above this index hold leftover data that spawnUnit
     * overwrites.
     */
    public int unitCount;

    /**
     * Fixed pool created once in the constructor. spawnUnit refuses new units at 120, so battle
     * reuses these UnitState objects instead of allocating new ones.
     */
    public UnitState[] units;

    /**
     * Count of speech bubbles currently running. updateSpawnCooldown raises it when a unit starts
     * one and lowers it when that unit's speechTimer reaches 199. No new bubble starts while it is
     * 3 or more.
     */
    int pendingSpawns;

    public int spawnLimit;

    /**
     * Shared roll counter for speech bubbles. updateSpawnCooldown advances it once per player or
     * boosted unit per tick, rolls when it is a multiple of 30, and then sets it back to 0.
     */
    int spawnTimer;

    /**
     * Number of soldier model and animation pairs that loadResources creates; its switch only has
     * file names for kinds 0 to 2.
     */
    int soldierKinds = 3;

    /**
     * Number of cat summon models. releaseResources frees them with a literal 3, so the two have
     * to stay equal.
     */
    public int catKinds = 3;

    /**
     * Two unit indices that updateKnockBack treats as still rising in state 5. A slot is freed by
     * writing -1 once its unit has risen past -350 or slowed below 1.
     */
    public int[] knockedUnits;

    /**
     * Per enemy type: true when the stage uses it. Only true entries get an enemy model and
     * animation in loadResources, and drawUnit reads those entries by levelB.
     */
    public boolean[] enemyActive;

    /**
     * Per special enemy type, set the same way; a true entry loads a model but no animation sheet.
     */
    public boolean[] specialEnemyActive;

    /**
     * Per general index: true when a deployed slot or tallyTargets asks for that general. This
     * decides whether loadResources creates its two model slots.
     */
    public boolean[] generalActive;

    /**
     * Which general model files to load: 2 loads only the _1 file into generalModelB, 3 loads both
     * files, and any other value loads the _0 file into generalModelA. spawnUnit copies it into
     * stunTurns for general units, and updateLaunched plays that value as a sound id.
     */
    public int[] generalForm;

    /**
     * Count of player units spawned. updateSpawnCooldown rolls MathUtil.random(playerSpawns * 7 +
     * 15), so each spawn makes idle chatter rarer. reset() does not clear it.
     */
    public int playerSpawns;

    /**
     * One-shot flag read by the next spawnUnit call. That unit starts at gaugeRate 2 with triple
     * maximum hp and 1.5 times damage, and the flag is then cleared.
     */
    public boolean doubleSpeedNext;

    /**
     * Scratch buffer of 11 values that computeSkillBonus fills for each enemy general spawn.
     * spawnUnit reads index 0 as damage, 1 as hp, 2 as gauge, 3 as cooldown percent, 4 as crit
     * chance, 5 as crit damage percent, 6 to 9 as the four resistances, and 10 as a passive value.
     */
    private float[] skillBonus;

    /**
     * Design width of the screen, copied at construction. Player units spawn at baseX + 150 and
     * cannot pick targets until they are left of baseX + 20. A landing general pushes units within
     * this distance.
     */
    int baseX;

    int baseY;

    /**
     * Binds the pool to the stage and its shared UnitManager, and preallocates all 121 UnitState
     * objects. The model arrays stay empty until loadResources runs.
     */
    public UnitPool(BattleStage stage1) {
        this.stage = stage1;
        this.renderer = stage1.screen;
        this.resourceCache = stage1.gameContext.scene.unitManager;
        // effects and resourceCache name the same UnitManager, so a write through either is seen
        // through both.
        this.effects = this.resourceCache;
        units = new UnitState[121];
        int idx = 0;
        while (idx < 121) {
            units[idx] = new UnitState();
            ++idx;
        }
        // Eleven entries, to match the indices 0 to 10 that spawnUnit reads after
        // computeSkillBonus.
        this.skillBonus = new float[11];
        this.baseX = Screen.designWidth;
        this.baseY = Screen.designHeight;
        // Only two units can be in the rising phase of knockback at once; see updateKnockBack.
        this.knockedUnits = new int[2];
    }

    /**
     * Empties the pool for a new battle by zeroing the counters; the UnitState objects and loaded
     * models are kept. updateSlotOwners then finds no live units, so every slot index not marked
     * -100 becomes -1.
     */
    public void reset() {
        unitCount = 0;
        pendingSpawns = 0;
        spawnTimer = 0;
        doubleSpeedNext = false;
        queueCount = 0;
        updateSlotOwners();
    }

    /**
     * Creates the model and image objects for the battle and passes each one, with its file name,
     * to GameView's queue calls. Soldier, cat and effect files are always requested; enemy,
     * special and general files only for the types flagged below. Spawning and drawing index these
     * arrays by levelB, so this has to run before either.
     */
    public void loadResources() {
        this.resourceCache.soldierModels = new SpriteList[soldierKinds];
        this.resourceCache.soldierAnims = new ImageSheet[soldierKinds];

        int spriteIndex = 0;
        while (spriteIndex < soldierKinds) {
            this.resourceCache.soldierModels[spriteIndex] = new SpriteList();
            this.resourceCache.soldierAnims[spriteIndex] = new ImageSheet();
            // The file tier is the hero's stage level for that kind divided by 5 with integer
            // division. Levels 0 to 4 use tier 00, and a level of 12 gives tier 2 and the file
            // soldier_a02.fda.
            int tierIndex = GameView.saveData.stageLevels[GameView.saveData.heroIndex][spriteIndex] / 5;
            switch (spriteIndex) {
                case 0: {
                    GameView.queueDrawTextEvent(this.resourceCache.soldierModels[spriteIndex], String.format("soldier_a%02d.fda", new Object[]{tierIndex}));
                    GameView.queueImageTextEvent(this.resourceCache.soldierAnims[spriteIndex], String.format("soldier_a%02d_part00.ida", new Object[]{tierIndex}));
                    break;
                }
                case 1: {
                    GameView.queueDrawTextEvent(this.resourceCache.soldierModels[spriteIndex], String.format("soldier_b%02d.fda", new Object[]{tierIndex}));
                    GameView.queueImageTextEvent(this.resourceCache.soldierAnims[spriteIndex], String.format("soldier_b%02d_part00.ida", new Object[]{tierIndex}));
                    break;
                }
                case 2: {
                    GameView.queueDrawTextEvent(this.resourceCache.soldierModels[spriteIndex], String.format("soldier_c%02d.fda", new Object[]{tierIndex}));
                    GameView.queueImageTextEvent(this.resourceCache.soldierAnims[spriteIndex], String.format("soldier_c%02d_part00.ida", new Object[]{tierIndex}));
                    break;
                }
            }
            ++spriteIndex;
        }
        // All flags are cleared before the slots are scanned and tallyTargets is called. Only
        // entries set at that point get a model below.
        // Sized from the tables, which load after the scenes are made.
        this.enemyActive = new boolean[GameView.enemyCount];
        this.specialEnemyActive = new boolean[GameView.specialEnemyCount];
        this.generalActive = new boolean[GameView.heroCount];
        this.generalForm = new int[GameView.heroCount];
        MathUtil.fill(this.enemyActive, false);
        MathUtil.fill(this.specialEnemyActive, false);
        MathUtil.fill(this.generalActive, false);
        MathUtil.fill(this.generalForm, 0);

        int actorIdx = 0;
        int spawnIdx;
        int actorId;
        int generalTypeIdx;
        int generalTierVal;
        // For each general index, checks the three deployment slots. Negative ids are skipped. A
        // slot whose unit maps to this index marks it active, and normalizeLevel gives the tier. A
        // tier of 3 or more sets form 2, or 3 if a form of 1 or more was already set. A lower tier
        // sets 1, or 3 if a form above 1 was already set. Tiers 1 then 4 give 1 then 3; tiers 4
        // then 1 give 2 then 3.
        while (actorIdx < GameView.heroCount) {
            spawnIdx = 0;
            while (spawnIdx < 3) {
                actorId = this.stage.view.findSlotUnit(spawnIdx);
                if (actorId >= 0) {
                    generalTypeIdx = DamageCalc.toIndex(actorId, true);
                    generalTierVal = DamageCalc.normalizeLevel(false, actorId, 1, true);
                    if (generalTypeIdx == actorIdx) {
                        this.generalActive[actorIdx] = true;
                        if (generalTierVal >= 3) {
                            if (this.generalForm[actorIdx] >= 1) {
                                this.generalForm[actorIdx] = 3;
                            } else {
                                this.generalForm[actorIdx] = 2;
                            }
                        } else if (this.generalForm[actorIdx] > 1) {
                            this.generalForm[actorIdx] = 3;
                        } else {
                            this.generalForm[actorIdx] = 1;
                        }
                    }
                }
                ++spawnIdx;
            }
            ++actorIdx;
        }
        this.stage.timer.tallyTargets(this.enemyActive, this.specialEnemyActive, this.generalActive, this.generalForm);
        // Arrays are sized to all enemy types but filled only for flagged ones. The rest stay
        // null, which releaseResources tests for before freeing.
        this.resourceCache.enemyModels = new SpriteList[GameView.enemyCount];
        this.resourceCache.enemyAnims = new ImageSheet[GameView.enemyCount];

        int enemyIdx = 0;
        while (enemyIdx < GameView.enemyCount) {
            if (this.enemyActive[enemyIdx]) {
                this.resourceCache.enemyModels[enemyIdx] = new SpriteList();
                // Model and sheet names use different patterns: type 7 requests enemy_007.fda and
                // enemy07_part00.ida.
                GameView.queueDrawTextEvent(this.resourceCache.enemyModels[enemyIdx], String.format("enemy_%03d.fda", new Object[]{enemyIdx}));
                this.resourceCache.enemyAnims[enemyIdx] = new ImageSheet();
                GameView.queueImageTextEvent(this.resourceCache.enemyAnims[enemyIdx], String.format("enemy%02d_part00.ida", new Object[]{enemyIdx}));
            }
            ++enemyIdx;
        }
        // Special enemies get a model but no animation sheet.
        this.resourceCache.specialModels = new SpriteList[GameView.specialEnemyCount];

        enemyIdx = 0;
        while (enemyIdx < GameView.specialEnemyCount) {
            if (this.specialEnemyActive[enemyIdx]) {
                this.resourceCache.specialModels[enemyIdx] = new SpriteList();
                GameView.queueDrawTextEvent(this.resourceCache.specialModels[enemyIdx], String.format("enemy_s%02d.fda", new Object[]{enemyIdx}));
            }
            ++enemyIdx;
        }
        this.resourceCache.generalModelA = new SpriteList[GameView.heroCount];
        this.resourceCache.generalModelB = new SpriteList[GameView.heroCount];

        enemyIdx = 0;
        while (enemyIdx < GameView.heroCount) {
            // Both SpriteList objects exist for each active general even when only one file is
            // requested, so drawUnit can pick A or B by levelC without meeting a null entry. A
            // flagged general whose form is still 0 takes the else branch and loads the _0 file,
            // like form 1.
            if (this.generalActive[enemyIdx]) {
                this.resourceCache.generalModelA[enemyIdx] = new SpriteList();
                this.resourceCache.generalModelB[enemyIdx] = new SpriteList();
                if (this.generalForm[enemyIdx] == 2) {
                    GameView.queueDrawTextEvent(this.resourceCache.generalModelB[enemyIdx], String.format("general%03d_1.fda", new Object[]{enemyIdx}));
                } else if (this.generalForm[enemyIdx] == 3) {
                    GameView.queueDrawTextEvent(this.resourceCache.generalModelB[enemyIdx], String.format("general%03d_1.fda", new Object[]{enemyIdx}));
                    GameView.queueDrawTextEvent(this.resourceCache.generalModelA[enemyIdx], String.format("general%03d_0.fda", new Object[]{enemyIdx}));
                } else {
                    GameView.queueDrawTextEvent(this.resourceCache.generalModelA[enemyIdx], String.format("general%03d_0.fda", new Object[]{enemyIdx}));
                }
            }
            ++enemyIdx;
        }
        // Effect models used elsewhere. The drop effect's frame count ends state 4 in
        // updateLaunched, the passive sheet supplies drawUnit's status overlays, and the revive
        // effect's frame count bounds the revive timer in tickUnit.
        this.resourceCache.dropEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(this.resourceCache.dropEffectModel, "ef_unitdrop.fda");

        this.resourceCache.passiveEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(this.resourceCache.passiveEffectModel, "ef_passive.fda");

        this.resourceCache.catModels = new SpriteList[catKinds];
        this.resourceCache.catAnims = new ImageSheet[catKinds];

        spawnIdx = 0;
        // Cat models and sheets serve summoned units, which spawnUnit marks for slot 100 and 1000.
        // drawUnit picks them by levelB, the kind that tickUnit rolls with MathUtil.random(3).
        while (spawnIdx < catKinds) {
            this.resourceCache.catModels[spawnIdx] = new SpriteList();
            GameView.queueDrawTextEvent(this.resourceCache.catModels[spawnIdx], String.format("cat%02d.fda", new Object[]{spawnIdx}));
            this.resourceCache.catAnims[spawnIdx] = new ImageSheet();
            GameView.queueImageTextEvent(this.resourceCache.catAnims[spawnIdx], String.format("cat%02d_part00.ida", new Object[]{spawnIdx}));
            ++spawnIdx;
        }
        this.resourceCache.reviveEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(this.resourceCache.reviveEffectModel, "ef_resurrect.fda");
    }

    /**
     * Frees what loadResources created and leaves every array field null. It dereferences each
     * array without a null check, so it has to follow a loadResources call. Only the per-type
     * entries of the enemy, special and general arrays may be null, and those are skipped.
     */
    public void releaseResources() {
        int soldierIdx = 0;
        while (soldierIdx < soldierKinds) {
            ResourceLoader.releaseSprite(this.resourceCache.soldierModels[soldierIdx]);
            ResourceLoader.releaseImage(this.resourceCache.soldierAnims[soldierIdx]);
            this.resourceCache.soldierModels[soldierIdx] = null;
            this.resourceCache.soldierAnims[soldierIdx] = null;
            ++soldierIdx;
        }
        this.resourceCache.soldierAnims = null;
        this.resourceCache.soldierModels = null;

        soldierIdx = 0;
        while (soldierIdx < GameView.enemyCount) {
            if (this.resourceCache.enemyModels[soldierIdx] != null) {
                ResourceLoader.releaseSprite(this.resourceCache.enemyModels[soldierIdx]);
            }
            if (this.resourceCache.enemyAnims[soldierIdx] != null) {
                ResourceLoader.releaseImage(this.resourceCache.enemyAnims[soldierIdx]);
            }
            this.resourceCache.enemyAnims[soldierIdx] = null;
            this.resourceCache.enemyModels[soldierIdx] = null;
            ++soldierIdx;
        }
        this.resourceCache.enemyAnims = null;
        this.resourceCache.enemyModels = null;

        soldierIdx = 0;
        while (soldierIdx < GameView.specialEnemyCount) {
            if (this.resourceCache.specialModels[soldierIdx] != null) {
                ResourceLoader.releaseSprite(this.resourceCache.specialModels[soldierIdx]);
            }
            this.resourceCache.specialModels[soldierIdx] = null;
            ++soldierIdx;
        }
        this.resourceCache.specialModels = null;

        soldierIdx = 0;
        while (soldierIdx < GameView.heroCount) {
            if (this.resourceCache.generalModelA[soldierIdx] != null) {
                ResourceLoader.releaseSprite(this.resourceCache.generalModelA[soldierIdx]);
            }
            this.resourceCache.generalModelA[soldierIdx] = null;
            if (this.resourceCache.generalModelB[soldierIdx] != null) {
                ResourceLoader.releaseSprite(this.resourceCache.generalModelB[soldierIdx]);
            }
            this.resourceCache.generalModelB[soldierIdx] = null;
            ++soldierIdx;
        }
        this.resourceCache.generalModelA = null;
        this.resourceCache.generalModelB = null;

        ResourceLoader.releaseSprite(this.resourceCache.dropEffectModel);
        this.resourceCache.dropEffectModel = null;

        ResourceLoader.releaseSprite(this.resourceCache.passiveEffectModel);
        this.resourceCache.passiveEffectModel = null;
        soldierIdx = 0;
        while (soldierIdx < 3) {
            ResourceLoader.releaseSprite(this.resourceCache.catModels[soldierIdx]);
            ResourceLoader.releaseImage(this.resourceCache.catAnims[soldierIdx]);
            this.resourceCache.catModels[soldierIdx] = null;
            this.resourceCache.catAnims[soldierIdx] = null;
            ++soldierIdx;
        }
        this.resourceCache.catAnims = null;
        this.resourceCache.catModels = null;

        ResourceLoader.releaseSprite(this.resourceCache.reviveEffectModel);
        this.resourceCache.reviveEffectModel = null;
    }

    /**
     * Picks what the unit at slotIdx attacks and moves it to state 2. hpRatio serves as the x
     * position. A candidate is in reach when the x gap is below critRate + random(defense) +
     * candidate.zone, and the nearest one in reach wins. With critRate 100, a roll of 7 and zone
     * 30, only gaps under 137 count. If no unit is in reach, a player unit near the left edge
     * targets the base.
     */
    public void chooseTarget(int slotIdx) {
        UnitState actor = this.units[slotIdx];
        // Units at or to the right of baseX + 20 do not target yet. Player units start at baseX +
        // 150 in spawnUnit, so they walk in first.
        if (actor.hpRatio >= this.baseX + 20) {
            return;
        }
        // A unit under guardMode or slots[0] cannot start an attack; updateAction also freezes on
        // slots[0].
        if (actor.guardMode > 0 || actor.slots[0] > 0) {
            return;
        }
        int selectedTarget = -1;
        // One range roll per call, shared by every candidate, so all gaps are compared against the
        // same reach apart from each candidate's zone.
        int rangeBonus = MathUtil.random(actor.defense);
        // lineSlot is recounted from zero on every call, in the loop below.
        actor.lineSlot = 0;
        // Units for which any of these five CombatMath checks holds skip the unit search and can
        // only pick the base below.
        if (!CombatMath.isState19(actor) && !CombatMath.isState3(actor) && !CombatMath.isState5(actor) && !CombatMath.isState10(actor) && !CombatMath.isState18(actor)) {
            float bestGap = 99999.0F;
            selectedTarget = -1;

            int targetIdx = 0;
            while (targetIdx < this.unitCount) {
                UnitState candidate = this.units[targetIdx];
                // Allies and units in levelA 3 or 6, the two states that updateAll removes units
                // from, are never targets.
                if (candidate.isPlayer != actor.isPlayer && candidate.levelA != 6 && candidate.levelA != 3) {
                    float gap = Math.abs(actor.hpRatio - candidate.hpRatio);
                    // Only units with mpRatio above -50, near the ground line, can be targeted. A
                    // unit dropped in by positionNewUnit at -600 is ignored until it comes down.
                    if (candidate.mpRatio > -50.0F) {
                        // The strict comparison keeps the earlier index when two gaps are equal.
                        if (gap < actor.critRate + rangeBonus + candidate.zone && gap < bestGap) {
                            bestGap = gap;
                            selectedTarget = targetIdx;
                        }
                        // For a boosted player unit whose rangeBuf[0] is 0 or less, lineSlot
                        // counts the grounded enemies within 440 or within reach, whether or not
                        // they are the nearest.
                        if (actor.isPlayer && actor.isBoosted && actor.rangeBuf[0] <= 0.0F && (gap < 440.0F || gap < actor.critRate + rangeBonus + candidate.zone)) {
                            ++actor.lineSlot;
                        }
                    }
                }
                ++targetIdx;
            }
        }

        // 10000 marks the enemy base as the target
        if (!CombatMath.isState6Or16(actor) && selectedTarget < 0 && actor.isPlayer && actor.hpRatio - (actor.critRate + rangeBonus) < 193.0F) {
            // A player unit whose x minus (critRate + roll) falls below 193 reaches the base. At x
            // 280 with reach 100 that gives 180, so the base is chosen. Units matching
            // isState6Or16 never pick the base.
            selectedTarget = 10000;
        }

        if (selectedTarget < 0) {
            return;
        }
        if (actor.guardMode > 0 || actor.slots[0] > 0) {
            return;
        }
        // Units at x 1150 or more are not sent into state 2, even with a target.
        if (actor.hpRatio >= 1150.0F) {
            return;
        }
        // The target index is handed over with state 2; performAttack and removeUnit then treat
        // targetIndex as that index, with 10000 for the base.
        this.resourceCache.setUnitState(actor, 2, selectedTarget);
    }

    /**
     * Fills units[unitCount] from the stat tables and appends it. With useGeneralData the id packs
     * row and type, so 2003 gives levelB 3 and levelC 2. slotOverride 100 makes a summon and 1000
     * a larger summon; any other value is the deployment slot, kept in turnOrder. A formOverride
     * of 0 or more replaces the table element. Returns false only when 120 units are live.
     */
    public boolean spawnUnit(int unitTypeId, boolean isPlayerUnit, boolean useGeneralData, int level, int slotOverride, int formOverride, int areaId) {
        // At 120 live units the spawn is refused. The decrement cancels the increment that the
        // player summon paths in tickUnit make after calling here, so a refused summon there
        // leaves stage.view.killCount unchanged.
        if (this.unitCount >= 120) {
            --this.stage.view.killCount;
            return false;
        }

        // This slot may still hold a removed unit's copy, which is why every field read later is
        // assigned below.
        UnitState unit = this.units[this.unitCount];
        boolean midRange = false;
        if (isPlayerUnit) {
            if (useGeneralData) {
                unit.levelB = unitTypeId % 1000;
                unit.levelC = unitTypeId / 1000;
            } else {
                unit.levelB = unitTypeId;
                // For ordinary player units isMidRange is asked first, then toIndex and
                // normalizeLevel turn the id and level into the type and table row. The flag also
                // picks the stat table and the voice field below.
                midRange = DamageCalc.isMidRange(unit.levelB);
                unit.levelB = DamageCalc.toIndex(unit.levelB, false);
                unit.levelC = DamageCalc.normalizeLevel(midRange, unit.levelB, level, false);
            }
            ++this.playerSpawns;
        } else if (useGeneralData) {
            unit.levelB = unitTypeId % 1000;
            unit.levelC = unitTypeId / 1000;
        } else {
            unit.levelB = unitTypeId;
            unit.levelC = DamageCalc.rowIndex(unitTypeId, level);
        }
        // Summons override the type and row resolved above with rowIndex, on either side. They
        // take turnOrder -1, so updateSlotOwners and removeUnit never tie them to a deployment
        // slot.
        if (slotOverride == 100 || slotOverride == 1000) {
            unit.isSummoned = true;
            unit.turnOrder = -1;
            unit.levelB = unitTypeId;
            unit.levelC = DamageCalc.rowIndex(unitTypeId, level);
        } else {
            unit.isSummoned = false;
            unit.turnOrder = slotOverride;
        }
        // statusA keeps the raw level passed in; scaledStat and growthValue read it below.
        unit.statusA = level;
        unit.isPlayer = isPlayerUnit;
        unit.isBoosted = useGeneralData;
        unit.gaugeRate = 1.0F;
        unit.silenced = false;
        unit.isHidden = false;
        StageRecord unitDef;
        // The stat record is chosen by side and kind: summons from bossDataList, generals from
        // unitDataGrid, and ordinary units from per-side tables, with an alternate table when
        // gameState is 70. silenced is set for summons, non-midrange player units and enemy
        // soldiers, and it makes drawUnit draw them as a base model plus an animation sheet.
        if (unit.isSummoned) {
            unitDef = GameView.bossDataList[unit.levelC];
            unit.silenced = true;
        } else if (isPlayerUnit) {
            if (useGeneralData) {
                unitDef = GameView.unitDataGrid[unit.levelB][unit.levelC];
            } else {
                if (!midRange) {
                    if (GameView.gameState == 70) {
                        unitDef = GameView.unitDataGridAlt[unit.levelB][unit.levelC];
                    } else {
                        unitDef = GameView.unitDataGridB[unit.levelB][unit.levelC];
                    }
                    unit.silenced = true;
                } else {
                    unitDef = GameView.unitDataListC[unit.levelC];
                }
            }
        } else if (useGeneralData) {
            unitDef = GameView.unitDataGrid[unit.levelB][unit.levelC];
        } else {
            if (GameView.gameState == 70) {
                unitDef = GameView.enemyDataAlt[unit.levelC];
            } else {
                unitDef = GameView.unitDataListB[unit.levelC];
            }
            unit.silenced = true;
        }
        if (formOverride >= 0) {
            unit.statusB = formOverride;
        } else {
            unit.statusB = unitDef.element;
        }
        // frameCount holds the number of frames, one more than the record's last frame index.
        unit.frameCount = unitDef.lastFrame + 1;
        unit.statusC = unitDef.weaponType;
        unit.zone = unitDef.bodyWidth;
        unit.pullForce = unitDef.pullForce;
        unit.quickness = unitDef.quickness;
        unit.xOffset = unitDef.xOffset;
        unit.formation = unitDef.formation;
        unit.critRate = unitDef.attackRange;
        unit.defense = unitDef.rangeVariance;
        unit.attackPower = unitDef.attackPower;
        unit.slotA = unitDef.grade;
        // knockback is stored in hundredths, so 250 becomes a push of 2.5, the default momentum in
        // attackUnit and performAttack.
        unit.moveSpeed = unitDef.knockback / 100.0F;
        unit.coordV = DamageCalc.levelValue(unit.levelC, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
        // coordU is a tenth of coordV. updateMoving advances the walk animation by 1 + coordU / 5
        // per tick, so coordV 20 gives a step of 1.4.
        unit.coordU = unit.coordV / 10.0F;
        // Three event frames for units of unitKind 1. updateAction fires one hud event each time
        // speedLimit reaches the next entry, and -1 ends the list.
        unit.targets[0] = unitDef.eventFrames[0];
        unit.targets[1] = unitDef.eventFrames[1];
        unit.targets[2] = unitDef.eventFrames[2];
        unit.orderSlot = unitDef.eventType;
        // Generals keep the record's attack mode, the loaded general form in stunTurns, and a base
        // crit of 5 percent at 1.5 times. Other units start with no crit.
        if (useGeneralData) {
            unit.parryCount = StageText.internText(unitDef.name);
            StageText.internText(" " + unit.statusA);
            unit.unitKind = unitDef.attackMode;
            unit.stunTurns = this.generalForm[unit.levelB];
            unit.critChance = 5;
            unit.critMultiplier = 1.5F;
        } else {
            // Ordinary units that have an event type fire hud events, like generals of unitKind 1.
            if (unit.orderSlot > 0) {
                unit.unitKind = 1;
            } else {
                unit.unitKind = 0;
            }
            unit.critChance = 0;
            unit.critMultiplier = 0.0F;
        }
        // chainCount -1 marks no active chain. applyEffectToOthers only reaches units in that
        // state, and tickUnit returns units to it when a chain expires.
        unit.chainCount = -1;
        unit.chainStacks = 0;
        // unitSlot is the idle frame that updateUnit, updateMoving and updateAction fall back to.
        unit.unitSlot = unitDef.idleFrame;

        unit.attackAnimSpeed = 1.0F;
        unit.angle = 0.0F;
        unit.cooldown = unitDef.cooldown;
        unit.motionType = unitDef.motionType;
        // computeBaseDamage reads the unit itself, so the fields above must be set before it runs.
        // baseAttack keeps this value as it is before the side, upgrade and summon multipliers
        // below.
        unit.baseDamage = DamageCalc.scaledStat(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
        unit.baseDamage = DamageCalc.computeBaseDamage(unit);
        // hp[1] is the maximum. hp[0], the current value, is copied from it only after every
        // multiplier below.
        unit.hp[1] = DamageCalc.growthValue(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
        unit.baseAttack = unit.baseDamage;
        unit.isFlying = false;
        unit.moveStep = 0;
        unit.hitCount = 0;
        // The voice field doubles as a frame number: updateAction plays the weapon sound when
        // frameIndex equals it, and playAttackSound plays voiceId + 30 for boosted units.
        if (midRange) {
            unit.voiceId = unitDef.voiceIdAlt;
        } else {
            unit.voiceId = unitDef.voiceId;
        }
        // blockCount counts down in tickUnit and is set full again on every hit and every heal
        // tick.
        unit.blockCount = BattleScene.hitDisplayTime;
        unit.aiWeightP = 0.0F;
        // Buff slots hold a type in buffSlotA, a value in buffSlotB and a counter in buffSlotC; -1
        // is an empty type. Slot 0 takes the record's passive only for boosted units. Slot 1 is
        // filled from skills, for enemy generals only.
        if (!unit.isBoosted || unitDef.passiveCount <= 0) {
            unit.buffSlotA[0] = -1;
            unit.buffSlotB[0] = 0;
        } else {
            unit.buffSlotA[0] = unitDef.passiveType;
            unit.buffSlotB[0] = unitDef.passiveValue;
        }
        unit.buffSlotC[0] = 0;
        unit.buffSlotC[1] = 0;
        unit.buffSlotA[1] = -1;
        unit.buffSlotB[1] = 0;
        // rangeBuf[1] is the gauge length, zero for non-boosted units. tickUnit lowers rangeBuf[0]
        // by 1 per tick down to -200, and chooseTarget checks for 0 or below.
        if (unit.isBoosted) {
            unit.rangeBuf[1] = CombatMath.getInitialValue(unitDef, areaId);
        } else {
            unit.rangeBuf[1] = 0.0F;
        }
        unit.attackScale = CombatMath.getInitialRate(unitDef, areaId);
        // The table rate only scales the damage of kinds outside this list; these area kinds
        // always use 1 in applyAreaEffect.
        if (CombatMath.isState2(unit) || CombatMath.isState6Or16(unit) || CombatMath.isState8(unit) || CombatMath.isState9(unit)
                || CombatMath.isState14(unit) || CombatMath.isState11(unit) || CombatMath.isState9(unit) || CombatMath.isState12(unit)
                || CombatMath.isState13(unit) || CombatMath.isState15(unit) || CombatMath.isState17(unit) || CombatMath.isState20Or21(unit)) {
            unit.attackScale = 1.0F;
        }
        // dodgeCount is the record's shake frame. For isState6Or16 kinds, applyAreaEffect turns
        // the hit into effect 4 with a screen shake when speedLimit reaches it.
        unit.dodgeCount = unitDef.shakeFrame;
        unit.slots[0] = 0;
        unit.slots[1] = 0;
        unit.guardMode = 0;
        unit.lanes[0] = 0;
        unit.lanes[1] = 0;
        unit.sortKey = 0;
        // While actionPoints is above 0, applyElementDamage and applyDamage leave the unit
        // untouched. tickUnit counts it down to -90 and stops there, so -90 is its resting value.
        unit.actionPoints = -90;
        if (this.doubleSpeedNext) {
            unit.gaugeRate = 2.0F;
            unit.hp[1] *= 3.0F;
            unit.baseDamage *= 1.5F;
            this.doubleSpeedNext = false;
        }
        // targetScale equal to gaugeRate means no grow or shrink animation until something raises
        // targetScale.
        unit.targetScale = unit.gaugeRate;
        unit.growing = false;
        unit.revivePercent = 0;
        unit.reviveTimer = 0;
        unit.lastStandTimer = 0;
        unit.gaugeLockTimer = 0;
        unit.resistances[0] = 0.0F;
        unit.resistances[1] = 0.0F;
        unit.resistances[2] = 0.0F;
        unit.resistances[3] = 0.0F;
        unit.reviveCount = 0;
        unit.cooldownRate = 0.0F;
        // A speechTimer of 200 means no bubble is showing; updateSpawnCooldown sets it to 0 to
        // start one.
        unit.speechTimer = 200;
        unit.burnTurns = 0;
        unit.burnPower = 0;
        unit.upgradeLevel = 0;
        unit.damageUpgrade = 0;
        unit.hpUpgrade = 0;
        unit.gaugeUpgrade = 0;
        unit.cooldownUpgrade = 0;
        unit.critChanceUpgrade = 0;
        unit.critDamageUpgrade = 0;
        unit.chillPower = 0;
        unit.chillTurns = 0;
        // Enemy generals take upgrades from the item chosen by spawnIndex[slotOverride] and skills
        // from skillIndices[slotOverride], so for them slotOverride must be a valid slot and not
        // 100 or 1000. Only positive counts are copied.
        if (!isPlayerUnit && useGeneralData) {
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).countLimit > 0) {
                unit.upgradeLevel = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).countLimit;
            }
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).rollCount > 0) {
                unit.damageUpgrade = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).rollCount;
            }
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).hitCount > 0) {
                unit.hpUpgrade = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).hitCount;
            }
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).buffCount > 0) {
                unit.gaugeUpgrade = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).buffCount;
            }
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).defenseCount > 0) {
                unit.cooldownUpgrade = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).defenseCount;
            }
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).healCount > 0) {
                unit.critChanceUpgrade = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).healCount;
            }
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).attackCount > 0) {
                unit.critDamageUpgrade = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).attackCount;
            }
            // Upgrade level 5 adds 10 percent to resistances[3], which computeAdjustedDamage
            // applies to every hit. Level 10 also adds one to each of the other counts.
            if (unit.upgradeLevel >= 5) {
                unit.resistances[3] += 10.0F;
            }
            if (unit.upgradeLevel >= 10) {
                ++unit.damageUpgrade;
                ++unit.hpUpgrade;
                ++unit.gaugeUpgrade;
                ++unit.cooldownUpgrade;
                ++unit.critChanceUpgrade;
                ++unit.critDamageUpgrade;
            }
            // Each damage count adds a fixed percent of the current base. At 5 percent and 3
            // counts the damage rises by 15 percent, so 100 becomes 115.
            if (unit.damageUpgrade > 0) {
                unit.baseDamage += unit.baseDamage * GameConfig2.UPGRADE_CHANCES[0][1] / 100.0F * unit.damageUpgrade;
            }
            if (unit.hpUpgrade > 0) {
                unit.hp[1] += unit.hp[1] * GameConfig2.UPGRADE_CHANCES[1][1] / 100.0F * unit.hpUpgrade;
            }
            if (unit.gaugeUpgrade > 0) {
                // Gauge counts shorten rangeBuf[1] by the percent times the count.
                unit.rangeBuf[1] -= unit.rangeBuf[1] * GameConfig2.UPGRADE_CHANCES[2][1] / 100.0F * unit.gaugeUpgrade;
            }
            if (unit.cooldownUpgrade > 0) {
                // Cooldown counts are subtracted from the record's cooldown, so each count removes
                // the same amount, and the cast truncates to whole ticks. A record cooldown of 120
                // at 10 percent with 2 counts gives 96.
                unit.cooldown = (int) (unit.cooldown - unitDef.cooldown * GameConfig2.UPGRADE_CHANCES[3][1] / 100.0F * unit.cooldownUpgrade);
            }
            if (unit.critChanceUpgrade > 0) {
                unit.critChance += GameConfig2.UPGRADE_CHANCES[4][1] * unit.critChanceUpgrade;
            }
            if (unit.critDamageUpgrade > 0) {
                unit.critMultiplier += GameConfig2.UPGRADE_CHANCES[5][1] / 100.0F * unit.critDamageUpgrade;
            }
            // computeSkillBonus fills skillBonus and returns the buff type for slot 1. The values
            // below are added only when positive.
            unit.buffSlotA[1] = GameView.uiManager.skillCalc.computeSkillBonus(this.skillBonus, GameView.saveData.skillIndices[slotOverride], GameView.saveData.skillTable);
            if (this.skillBonus[0] > 0.0F) {
                unit.baseDamage += this.skillBonus[0];
            }
            if (this.skillBonus[1] > 0.0F) {
                unit.hp[1] += this.skillBonus[1];
            }
            if (this.skillBonus[2] > 0.0F) {
                // Each point of skillBonus[2] shortens the gauge by 60, which is what tickUnit
                // drains over 60 ticks.
                unit.rangeBuf[1] -= this.skillBonus[2] * 60.0F;
            }
            if (this.skillBonus[3] > 0.0F) {
                // As with upgrades, the cooldown percent is taken of the record's cooldown, not
                // the current one.
                unit.cooldown = (int) (unit.cooldown - unitDef.cooldown * this.skillBonus[3] / 100.0F);
            }
            if (this.skillBonus[4] > 0.0F) {
                unit.critChance = (int) (unit.critChance + this.skillBonus[4]);
            }
            if (this.skillBonus[5] > 0.0F) {
                unit.critMultiplier += this.skillBonus[5] / 100.0F;
            }
            if (this.skillBonus[6] > 0.0F) {
                unit.resistances[0] += this.skillBonus[6];
            }
            if (this.skillBonus[7] > 0.0F) {
                unit.resistances[1] += this.skillBonus[7];
            }
            if (this.skillBonus[8] > 0.0F) {
                unit.resistances[2] += this.skillBonus[8];
            }
            if (this.skillBonus[9] > 0.0F) {
                unit.resistances[3] += this.skillBonus[9];
            }
            // Skill value 10 either goes to slot 1 or merges into the passive. When slot 1 holds
            // the same type as slot 0 and that type is not 15, 18, 28, 32, 33 or 35, the value is
            // added to slot 0 and slot 1 is emptied. Otherwise slot 1 keeps its type with this
            // value. Type 3 in both slots therefore gives one stronger slot 0.
            if (this.skillBonus[10] > 0.0F) {
                switch (unit.buffSlotA[0] == unit.buffSlotA[1] && unit.buffSlotA[0] != 18 && unit.buffSlotA[0] != 15 && unit.buffSlotA[0] != 28 && unit.buffSlotA[0] != 32 && unit.buffSlotA[0] != 35 && unit.buffSlotA[0] != 33 ? 0 : 1) {
                    case 1: {
                        unit.buffSlotB[1] = (int) this.skillBonus[10];
                        break;
                    }
                    default: {
                        unit.buffSlotB[0] += (int) this.skillBonus[10];
                        unit.buffSlotA[1] = -1;
                        break;
                    }
                }
            }
            // Item bonus A raises damage by bonusA times GuildConfig.growthRate of the current
            // damage: with bonusA 2 and a rate of 0.05, 200 becomes 220.
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).bonusA > 0) {
                float damage = unit.baseDamage;
                float growth = GuildConfig.growthRate * unit.baseDamage;
                unit.baseDamage = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).bonusA * growth + damage;
            }
            // Bonus B does the same for maximum hp, using decayRate.
            if (GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).bonusB > 0) {
                float maxHp = unit.hp[1];
                float decay = GuildConfig.decayRate * unit.hp[1];
                unit.hp[1] = GameView.saveData.itemDefs.get(GameView.saveData.spawnIndex[slotOverride]).bonusB * decay + maxHp;
            }
        }
        // Start x: player units begin at baseX + 150 and enemies at 200.
        if (isPlayerUnit) {
            unit.hpRatio = this.baseX + 150;
        } else {
            unit.hpRatio = 200.0F;
        }
        unit.mpRatio = 0.0F;
        unit.levelA = 0;
        unit.frameIndex = 0;
        // With autoDeploy, player units start in state 5 instead of the idle state 0.
        if (this.stage.view.autoDeploy && isPlayerUnit) {
            this.resourceCache.setUnitState(unit, 5, 10);
        } else {
            this.resourceCache.setUnitState(unit, 0, 10);
        }
        unit.speedLimit = unit.moveStep;
        // Support buffs. Types 13 and 27 carried by the new unit go to its allies through
        // applyEffectToOthers. An ally found by findSupportIndex gives its buff to the new unit
        // through startAttack state 58. unitCount is still the new unit's index here, so the loop
        // in applyEffectToOthers never reaches it.
        int supportTargetIndex = this.findSupportIndex(unit);
        int slot = 0;
        while (slot < 2) {
            if (unit.buffSlotA[slot] == 13 || unit.buffSlotA[slot] == 27) {
                this.applyEffectToOthers(this.unitCount, 0, unit.buffSlotB[slot], unit.buffSlotA[slot]);
            }
            if (supportTargetIndex >= 0 && (this.units[supportTargetIndex].buffSlotA[slot] == 13 || this.units[supportTargetIndex].buffSlotA[slot] == 27)) {
                CombatMath.startAttack(unit, 0, 58, this.units[supportTargetIndex].buffSlotB[slot]);
            }
            ++slot;
        }
        // Player-side multipliers apply after all table, upgrade and support values. Boosted units
        // scale hp by grade (0 gives 2.5, 1 gives 2.7, 2 gives 2.9, 3 gives 3.4, other grades 1),
        // then damage by 1.4, gauge by 0.7 and both coord values by 1.3. Non-idle ordinary units
        // get 1.2 damage and 1.1 hp; idle ones get 1.4 and 2.4.
        if (unit.isPlayer) {
            if (unit.isBoosted) {
                switch (unit.slotA) {
                    case 0: {
                        unit.hp[1] *= 2.5F;
                        break;
                    }
                    case 1: {
                        unit.hp[1] *= 2.7F;
                        break;
                    }
                    case 2: {
                        unit.hp[1] *= 2.9F;
                        break;
                    }
                    case 3: {
                        unit.hp[1] *= 3.4F;
                    }
                }
                unit.baseDamage *= 1.4F;
                unit.rangeBuf[1] *= 0.7F;
                unit.rangeBuf[0] = unit.rangeBuf[1];
                unit.coordV *= 1.3F;
                unit.coordU *= 1.3F;
            } else if (!CombatMath.isIdle(unit)) {
                unit.baseDamage *= 1.2F;
                unit.hp[1] *= 1.1F;
                unit.coordV *= 1.3F;
                unit.coordU *= 1.3F;
            } else {
                unit.baseDamage *= 1.4F;
                unit.hp[1] *= 2.4F;
                unit.coordV *= 1.4F;
                unit.coordU *= 1.4F;
            }
        }
        // Buff type 0 on units of unitKind 1 starts its counter at 1, one hit ahead in the six-hit
        // cycle.
        slot = 0;
        while (slot < 2) {
            if (unit.buffSlotA[slot] == 0 && unit.unitKind == 1) {
                unit.buffSlotC[slot] = 1;
            }
            ++slot;
        }
        // Large summons get 1.5 times hp and damage, a final scale of 1.4, and growing. tickUnit
        // therefore first grows gaugeRate to 2 and then shrinks it to 1.4.
        if (slotOverride == 1000) {
            unit.hp[1] = unit.hp[1] * 1.5F;
            unit.baseDamage *= 1.5F;
            unit.targetScale = 1.4F;
            unit.growing = true;
        }
        // Current hp and gauge start full, after every multiplier.
        unit.hp[0] = unit.hp[1];
        unit.rangeBuf[0] = unit.rangeBuf[1];
        unit.lowHpTimer = 0;
        // The count is raised only after the unit is complete. updateSlotOwners then records it if
        // it is an enemy general with a slot.
        ++this.unitCount;
        this.updateSlotOwners();
        return true;
    }

    /**
     * Deletes units[index] by shifting later units down, after renumbering every stored unit index
     * so each still names the same unit. A caller that is iterating must revisit index, as
     * updateAll does.
     */
    private void removeUnit(int index) {
        int i;
        // An enemy general with a deployment slot marks that slot -100, which updateSlotOwners
        // keeps instead of resetting it to -1.
        if (!this.units[index].isPlayer && this.units[index].isBoosted && this.units[index].turnOrder >= 0) {
            this.stage.slotIndices[this.units[index].turnOrder] = -100;
        }

        // actor.experience holds a unit index, which applyActorHit reads as
        // units[actor.experience]. An entry equal to the removed index becomes -1, so it links to
        // no unit, and higher entries drop by one.
        for (i = 0; i < this.stage.hud.count; ++i) {
            ActorState actor = this.stage.hud.projectiles[i];
            if (actor.experience == index) {
                actor.experience = -1;
            } else if (actor.experience > index) {
                --actor.experience;
            }
        }

        // targetIndex gets the same renumbering, except 10000 for the base. Removing unit 3 turns
        // a target 3 into -1 and a target 5 into 4.
        for (i = 0; i < this.unitCount; ++i) {
            if (i != index) {
                if (this.units[i].targetIndex != 10000) {
                    if (this.units[i].targetIndex == index) {
                        this.units[i].targetIndex = -1;
                    } else if (this.units[i].targetIndex > index) {
                        --this.units[i].targetIndex;
                    }
                }
            }
        }

        // The copy runs upward, so each source is read before it is overwritten. The old last slot
        // keeps a duplicate until spawnUnit reuses it.
        for (i = index; i < this.unitCount - 1; ++i) {
            UnitState.copyUnit(this.units[i], this.units[i + 1]);
        }

        --this.unitCount;
        this.updateSlotOwners();
        // The stage is told only after the count and slots are updated.
        this.stage.onUnitRemoved();
    }

    /**
     * Rebuilds stage.slotIndices, the unit index of the enemy general in each of the three
     * deployment slots. Entries are reset to -1 except those at -100. A live enemy general whose
     * turnOrder matches a slot then writes its index, even over -100, and the later index wins
     * when two share a slot.
     */
    private void updateSlotOwners() {
        int i;
        for (i = 0; i < 3; ++i) {
            if (this.stage.slotIndices[i] != -100) {
                this.stage.slotIndices[i] = -1;
            }
        }

        for (i = 0; i < this.unitCount; ++i) {
            if (!this.units[i].isPlayer && this.units[i].isBoosted) {
                for (int j = 0; j < 3; ++j) {
                    if (this.units[i].turnOrder == j) {
                        this.stage.slotIndices[j] = i;
                        // Setting j to 3 ends the inner loop once the slot is found.
                        j = 3;
                    }
                }
            }
        }

    }

    /**
     * Finds the first same-side unit that can lend a support buff: type 13 for a non-boosted unit,
     * type 27 for a boosted one. A type 13 holder with statusC above 0 ends the search with -1,
     * even if a later unit would qualify. Returns -1 when none is found.
     */
    public int findSupportIndex(UnitState unit) {
        for (int j = 0; j < this.unitCount; ++j) {
            UnitState other = this.units[j];

            for (int i = 0; i < 2; ++i) {
                if (unit.isPlayer == other.isPlayer) {
                    if (!unit.isBoosted && other.buffSlotA[i] == 13) {
                        if (other.statusC > 0) {
                            j = -1;
                        }

                        return j;
                    }

                    if (unit.isBoosted && other.buffSlotA[i] == 27) {
                        return j;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Gives the effect, through startAttack, to every other same-side unit that has no active
     * chain, the matching boost kind and statusC of 0 or less. Buff 27 reaches boosted units and
     * any other type reaches non-boosted ones, matching findSupportIndex. attackType 0 selects
     * state 58; other values pass state 0.
     */
    public void applyEffectToOthers(int sourceIdx, int attackType, float value, int buffType) {
        UnitState source = this.units[sourceIdx];
        boolean flag = source.isPlayer;
        boolean flag2 = buffType == 27;
        int state = 0;
        switch (attackType) {
            case 0:
                state = 58;
                flag = source.isPlayer;
        }

        for (int i = 0; i < this.unitCount; ++i) {
            if (i != sourceIdx) {
                UnitState other = this.units[i];
                if (flag == other.isPlayer && other.chainCount == -1 && other.isBoosted == flag2 && other.statusC <= 0) {
                    CombatMath.startAttack(other, attackType, state, value);
                }
            }
        }

    }

    /**
     * Ready when mpRatio is not negative, so the unit is not above the ground line, and neither
     * guardMode nor slots[0] is running.
     */
    public boolean isActive(int slotIdx) {
        return !(this.units[slotIdx].mpRatio < 0.0F) && this.units[slotIdx].guardMode <= 0 && this.units[slotIdx].slots[0] <= 0;

    }

    /**
     * For a boosted unit, lets boosted allies on its side grant a revive through an unused buff 28
     * or 33. An ally counts as another unit when its type, current hp or current gauge differs.
     * Only the first grant applies, since revivePercent is then above 0. The ally's counter
     * becomes 1, so each ally grants once, and tickUnit later revives the unit at revivePercent of
     * its maximum hp.
     */
    public void applyStatusEffects(UnitState unit) {
        if (unit.isBoosted) {
            for (int i = 0; i < this.unitCount; ++i) {
                UnitState ally = this.units[i];
                if (ally.isBoosted && unit.isPlayer == ally.isPlayer && (ally.levelB != unit.levelB || ally.hp[0] != unit.hp[0] || ally.rangeBuf[0] != unit.rangeBuf[0])) {
                    for (int j = 0; j < 2; ++j) {
                        if (ally.isBoosted && (ally.buffSlotA[j] == 28 || ally.buffSlotA[j] == 33) && ally.buffSlotC[j] == 0 && unit.revivePercent <= 0) {
                            // The grant sound depends on the mode: 3 in gameState 60, 14 in 30,
                            // and 22 otherwise.
                            if (GameView.gameState == 60) {
                                Sound.PlayEffSnd(3);
                            } else if (GameView.gameState == 30) {
                                Sound.PlayEffSnd(14);
                            } else {
                                Sound.PlayEffSnd(22);
                            }

                            unit.revivePercent = ally.buffSlotB[j];
                            ally.buffSlotC[j] = 1;
                            unit.reviveTimer = 0;
                            unit.lowHpTimer = 0;
                            CombatMath.applyKnockdown(unit, 180);
                            unit.chillTurns = 0;
                            unit.chillPower = 0;
                            // Type 33 also sets chill. chillTurns takes the buff value, and
                            // performAttack adds that many percent to the unit's hits on
                            // non-boosted targets without buff 2. The large chillPower drives the
                            // overlay frame; tickUnit lowers chillPower but not chillTurns.
                            if (ally.buffSlotA[j] == 33) {
                                unit.chillTurns = ally.buffSlotB[j];
                                unit.chillPower = 999999999;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Starts the special ability, state 7, only when isActive allows it; otherwise the call does
     * nothing.
     */
    public void chooseAbility(int slotIdx) {
        if (this.isActive(slotIdx)) {
            this.resourceCache.setUnitState(this.units[slotIdx], 7, 0);
        }
    }

    /**
     * Changes the state of the most recently spawned unit; unitCount must be above 0.
     */
    public void commandNewestUnit(int type) {
        this.resourceCache.setUnitState(this.units[this.unitCount - 1], type, 0);
    }

    /**
     * Moves the newest unit to a random x behind its side's front and lifts it to mpRatio -600, in
     * state 8 with a fall speed of 10. For player units the front is the smallest x among other
     * standing allies, starting from the design width. With width 1280 and a front at 400, x is
     * 420 plus random(830). Enemies use the largest ally x, starting from 0, and x is 30 plus
     * random(front - 50).
     */
    public void positionNewUnit() {
        float minHp;
        if (this.units[this.unitCount - 1].isPlayer) {
            minHp = Screen.designWidth;

            for (int j = 0; j < this.unitCount - 1; ++j) {
                if (this.units[j].isPlayer == this.units[this.unitCount - 1].isPlayer && this.units[j].levelA != 3 && this.units[j].levelA != 6 && this.units[j].hpRatio < minHp) {
                    minHp = this.units[j].hpRatio;
                }
            }

            float spawnX = minHp + 50.0F;
            this.units[this.unitCount - 1].hpRatio = spawnX + MathUtil.random(Screen.designWidth - (int) spawnX) - 30.0F;
            this.units[this.unitCount - 1].mpRatio = -600.0F;
        } else {
            minHp = 0.0F;

            for (int j = 0; j < this.unitCount - 1; ++j) {
                if (this.units[j].isPlayer == this.units[this.unitCount - 1].isPlayer && this.units[j].levelA != 3 && this.units[j].levelA != 6 && this.units[j].hpRatio > minHp) {
                    minHp = this.units[j].hpRatio;
                }
            }

            this.units[this.unitCount - 1].hpRatio = MathUtil.random((int) (minHp - 50.0F)) + 30;
            this.units[this.unitCount - 1].mpRatio = -600.0F;
        }

        // levelA is written directly here, so setUnitState does not run for this state.
        this.units[this.unitCount - 1].levelA = 8;
        this.units[this.unitCount - 1].aiWeightP = 10.0F;
    }

    /**
     * Collects up to six opposing boosted units that are not in state 3 or 6, stops scanning at
     * six, and returns one of them at random, or -1 if there are none.
     */
    private int findEnemyTarget(UnitState unit) {
        int[] found = new int[6];
        int count = 0;

        for (int j = 0; j < this.unitCount; ++j) {
            if (unit.isPlayer != this.units[j].isPlayer && this.units[j].isBoosted && this.units[j].levelA != 3 && this.units[j].levelA != 6) {
                found[count] = j;
                ++count;
                if (count == 6) {
                    j = this.unitCount;
                }
            }
        }

        return count > 0 ? found[MathUtil.random(count)] : -1;
    }

    /**
     * Spawns hit effects at the unit's front. x is offset by three quarters of its zone toward the
     * opposing side (lower x for player units, higher for enemies), plus jitter that is larger for
     * boosted units. lowered subtracts 40 more from y. The spark, effect 5, appears only with
     * showSpark; effect 3 always appears, with parameter 1 for boosted units.
     */
    private void spawnDamageText(UnitState unit, boolean showSpark, boolean lowered) {
        float x;
        float y;
        if (unit.isBoosted) {
            if (unit.isPlayer) {
                x = unit.hpRatio - unit.zone * 3 / 4 - MathUtil.random(30);
            } else {
                x = unit.hpRatio + unit.zone * 3 / 4 + MathUtil.random(30);
            }

            y = unit.mpRatio - 20.0F - MathUtil.random(50);
        } else {
            if (unit.isPlayer) {
                x = unit.hpRatio - unit.zone * 3 / 4 - MathUtil.random(15);
            } else {
                x = unit.hpRatio + unit.zone * 3 / 4 + MathUtil.random(15);
            }

            y = unit.mpRatio - 20.0F - MathUtil.random(30);
        }

        if (lowered) {
            y -= 40.0F;
        }

        if (showSpark) {
            this.stage.gameContext.scene.effects.spawnEffect(5, x, BattleScene.groundY + y, 0.0F, 0);
        }

        if (unit.isBoosted) {
            this.stage.gameContext.scene.effects.spawnEffect(3, x, BattleScene.groundY + y, 1.0F, 0);
        } else {
            this.stage.gameContext.scene.effects.spawnEffect(3, x, BattleScene.groundY + y, 0.0F, 0);
        }

    }

    /**
     * Enlarges one same-side ordinary unit that is idle, not boosted and at gaugeRate 1 or less.
     * The highest hp percentage wins, and an equal one replaces the choice half the time. Its hp,
     * maximum hp and damage scale by buff percent, and it grows toward buff / 100 + 0.1, capped at
     * 1.4. Buff 120 gives 1.2 times and a target of 1.3. Returns false when no unit qualifies.
     */
    private boolean boostStrongest(boolean isPlayer, int buff) {
        boolean done = false;
        int idx = -1;
        float maxRatio = 0.0F;

        for (int i = 0; i < this.unitCount; ++i) {
            UnitState candidate = this.units[i];
            if (candidate.isPlayer == isPlayer && !candidate.isBoosted && !(candidate.gaugeRate > 1.0F) && CombatMath.isIdle(candidate)) {
                float ratio = candidate.hp[0] * 100.0F / candidate.hp[1];
                if (ratio > maxRatio || ratio == maxRatio && MathUtil.random(100) < 50) {
                    maxRatio = ratio;
                    idx = i;
                }
            }
        }

        if (idx < 0) {
            return false;
        } else {
            UnitState boosted = this.units[idx];
            boosted.hp[0] = boosted.hp[0] * buff / 100.0F;
            boosted.hp[1] = boosted.hp[1] * buff / 100.0F;
            boosted.baseDamage = boosted.baseDamage * buff / 100.0F;
            boosted.targetScale = buff / 100.0F + 0.1F;
            boosted.growing = true;
            if (boosted.targetScale >= 1.4F) {
                boosted.targetScale = 1.4F;
            }

            done = true;
            return done;
        }
    }

    /**
     * Stuns player units near the ground within range / 2 of centerX. Each goes to state 8 for 110
     * plus random(20), the screen shakes, and applyDamage deals hud.baseSpeed, using state 6 on
     * death. With centerX 600 and range 200, units from 500 to 700 are hit.
     */
    public void stunUnitsInRange(float centerX, float range) {
        for (int i = 0; i < this.unitCount; ++i) {
            UnitState unit = this.units[i];
            if (unit.isPlayer && unit.mpRatio > -300.0F && unit.hpRatio <= range / 2.0F + centerX && unit.hpRatio >= centerX - range / 2.0F) {
                this.resourceCache.setUnitState(unit, 8, MathUtil.random(20) + 110);
                BattleStage.shakePower = 50.0F;
                this.applyDamage(unit, this.stage.hud.baseSpeed);
            }
        }
    }

    /**
     * Hits, through attackUnit with actor.baseDamage times multiplier, every opposing unit whose x
     * lies from x - rangeMax to x and whose mpRatio is above -300. y is the width unless the actor
     * is an area kind, which reads the width from its current frame. Effect -100 is the buff 11
     * splash: it skips the actor's main target, widens the span by 100 and uses the buff value as
     * a percent.
     */
    private void applyAreaEffect(int unitIndex, float x, float y, int effect) {
        UnitState actor = this.units[unitIndex];
        float multiplier = actor.attackScale;
        boolean spawnPenalty = false;
        float rangeMax = y;
        if (CombatMath.isState2(actor) || CombatMath.isState6Or16(actor) || CombatMath.isState8(actor) ||
            CombatMath.isState9(actor) || CombatMath.isState11(actor) || CombatMath.isState12(actor) ||
            CombatMath.isState13(actor) || CombatMath.isState15(actor) || CombatMath.isState17(actor) ||
            CombatMath.isState14(actor)) {
            // Area kinds take their span from the x of the frame record at speedLimit in
            // unitDataListC.
            rangeMax = GameView.unitDataListC[actor.levelC].frames[(int) actor.speedLimit].x;
        }

        for (int i = 0; i < 2; ++i) {
            if (effect == -100 && actor.buffSlotA[i] == 11) {
                rangeMax = y + 100.0F;
                multiplier = actor.buffSlotB[i] / 100.0F;
            }
        }

        for (int i = 0; i < this.unitCount; ++i) {
            if (effect == -100 && actor.targetIndex == i || i == unitIndex) {
                continue;
            }

            UnitState target = this.units[i];
            if (target.isPlayer == actor.isPlayer) {
                continue;
            }

            // These overrides run for each target, so the actor's state fixes one effect for every
            // unit hit in this call.
            if (CombatMath.isState6Or16(actor) && actor.dodgeCount == (int) actor.speedLimit) {
                effect = 4;
                BattleStage.shakePower = 60.0F;
            }

            if (CombatMath.isState12(actor) || CombatMath.isState17(actor)) {
                effect = 3;
            }

            if (CombatMath.isState20Or21(actor)) {
                effect = 10;
            }

            if (CombatMath.isState15(actor)) {
                effect = 100;
            }

            // Effects 13 to 15 hit every opposing unit, in or out of the span, because the test is
            // an or; attackUnit only shakes the screen for them.
            if (target.mpRatio > -300.0F && target.hpRatio <= x && target.hpRatio >= x - rangeMax || effect == 13 || effect == 14 || effect == 15) {
                this.attackUnit(actor, target, actor.baseDamage * multiplier, effect);
                spawnPenalty = true;
            }
        }

        // area attacks that reach the enemy base also hit it
        if (CombatMath.isState2(actor) || CombatMath.isState8(actor) || CombatMath.isState9(actor) ||
            CombatMath.isState11(actor) || CombatMath.isState12(actor) || CombatMath.isState15(actor) ||
            CombatMath.isState17(actor) || !spawnPenalty && CombatMath.isState14(actor) || CombatMath.isState20Or21(actor)) {
            // Only player units reach the base, when the far end of the span, x - rangeMax, is
            // under 193. State 14 counts only when no unit was hit. The base takes the unscaled
            // baseDamage, and the effect spawns near x 173, y 384.
            if (actor.isPlayer && actor.hpRatio - rangeMax < 193.0F) {
                float spawnX = 173 - MathUtil.random(15);
                float spawnY = MathUtil.random(30) + 384;
                this.stage.updateEntrance(actor.baseDamage);
                this.stage.gameContext.scene.effects.spawnEffect(3, spawnX, spawnY, 0.0F, 0);
            }
        }
    }

    /**
     * Adds percentage bonuses to a unit's hit. Each bonus is taken of the original base, so
     * bonuses add rather than compound. Buff 29 uses the element cycle of computeAdjustedDamage: 0
     * beats 2, 1 beats 0, 2 beats 1. A base of 200 with a 20 percent buff 29 from element 0 on an
     * element 2 target gives 240.
     */
    public float applyAttackBonus(UnitState attacker, UnitState target, float base) {
        float bonus = base;

        for (int i = 0; i < 2; ++i) {
            if (attacker.isBoosted && attacker.buffSlotA[i] == 29) {
                switch (attacker.statusB) {
                    case 0:
                        if (target.statusB == 2) {
                            bonus += attacker.buffSlotB[i] * base / 100.0F;
                        }
                        break;
                    case 1:
                        if (target.statusB == 0) {
                            bonus += attacker.buffSlotB[i] * base / 100.0F;
                        }
                        break;
                    case 2:
                        if (target.statusB == 1) {
                            bonus += attacker.buffSlotB[i] * base / 100.0F;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // In gameState 40, effect types 8 to 10 of the opposite side's first ui unit add
        // effectChance percent. Enemy attacks test the attacker's element; player attacks test the
        // target's.
        if (GameView.gameState == 40) {
            if (!attacker.isPlayer) {
                switch (this.stage.ui.playerUnits[0].effectType) {
                    case 8:
                        if (attacker.statusB == 0) {
                            bonus += this.stage.ui.playerUnits[0].effectChance * base / 100.0F;
                        }
                        break;
                    case 9:
                        if (attacker.statusB == 1) {
                            bonus += this.stage.ui.playerUnits[0].effectChance * base / 100.0F;
                        }
                        break;
                    case 10:
                        if (attacker.statusB == 2) {
                            bonus += this.stage.ui.playerUnits[0].effectChance * base / 100.0F;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch (this.stage.ui.enemyUnits[0].effectType) {
                    case 8:
                        if (target.statusB == 0) {
                            bonus += this.stage.ui.enemyUnits[0].effectChance * base / 100.0F;
                        }
                        break;
                    case 9:
                        if (target.statusB == 1) {
                            bonus += this.stage.ui.enemyUnits[0].effectChance * base / 100.0F;
                        }
                        break;
                    case 10:
                        if (target.statusB == 2) {
                            bonus += this.stage.ui.enemyUnits[0].effectChance * base / 100.0F;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return bonus;
    }

    /**
     * The same element-cycle bonus as applyAttackBonus, for projectiles, read from a general
     * actor's skill types and values. No gameState 40 bonus applies here.
     */
    public float applyActorBonus(ActorState actor, UnitState target, float base) {
        float bonus = base;

        for (int i = 0; i < 2; ++i) {
            if (actor.isGeneral && actor.skillTypes[i] == 29) {
                switch (actor.element) {
                    case 0:
                        if (target.statusB == 2) {
                            bonus += actor.skillValues[i] * base / 100.0F;
                        }
                        break;
                    case 1:
                        if (target.statusB == 0) {
                            bonus += actor.skillValues[i] * base / 100.0F;
                        }
                        break;
                    case 2:
                        if (target.statusB == 1) {
                            bonus += actor.skillValues[i] * base / 100.0F;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return bonus;
    }

    /**
     * Applies one area hit: the effect code first, then the damage. Damage is chain-scaled and
     * kept at 1 or more. Effects 13 to 15 only shake the screen and deal no damage. The other
     * codes apply a status or a push before the damage, and unlisted codes push by the attacker's
     * moveSpeed.
     */
    public void attackUnit(UnitState attacker, UnitState target, float damage, int effect) {
        float adjustedDamage = 1.0F;
        float scaled = CombatMath.scaleDamage(attacker.chainCount, attacker.chainValue, damage);
        float baseMult = attacker.moveSpeed;
        // adjustedDamage starts at 1, so a scaled value below 1 leaves it at 1.
        if (!(scaled < 1.0F)) {
            adjustedDamage = scaled;
        }

        switch (effect) {
            case 3:
                CombatMath.applySlow(target, 120, MathUtil.random(10000));
                break;
            case 4:
                CombatMath.addShield(target, 120, MathUtil.random(10000));
                break;
            case 6:
                CombatMath.addMomentum(target, 2.0F + MathUtil.random(5) * 0.1F);
                break;
            case 7:
                CombatMath.addMomentum(target, 7.0F + MathUtil.random(5) * 0.1F);
                break;
            case 8:
                CombatMath.addMomentum(target, 12.0F + MathUtil.random(5) * 0.1F);
                break;
            case 9:
                CombatMath.addMomentum(target, 20.0F + MathUtil.random(5) * 0.1F);
                this.resourceCache.setUnitState(target, 8, MathUtil.random(50) + 150);
                break;
            case 10:
                this.resourceCache.setUnitState(target, 8, MathUtil.random(20) + 90);
                break;
            case 11:
                this.resourceCache.setUnitState(target, 8, MathUtil.random(40) + 120);
                break;
            case 12:
                this.resourceCache.setUnitState(target, 8, MathUtil.random(50) + 150);
                break;
            case 13:
                BattleStage.shakePower = 60.0F;
                break;
            case 14:
                BattleStage.shakePower = 120.0F;
                break;
            case 15:
                BattleStage.shakePower = 180.0F;
                break;
            case 16:
                CombatMath.raiseAiLevel(target, 300);
                break;
            case 17:
                // Effect 17 heals the attacker over 44 ticks, with tickUnit adding the rate each
                // tick, for 10 percent of the hit in total. A hit of 440 adds 1 per tick, 44 hp in
                // all, on top of any rate still running.
                attacker.reviveCount = 44;
                attacker.cooldownRate += 0.1F * adjustedDamage / attacker.reviveCount;
                break;
            case 18:
                CombatMath.applyKnockdown(attacker, 180);
                break;
            case 19:
                CombatMath.applyFreeze(target, 360);
                break;
            case 100:
                this.resourceCache.setUnitState(target, 8, MathUtil.random(20) + 60);
                CombatMath.addMomentum(target, 6.0F + MathUtil.random(10) * 0.1F);
                BattleStage.shakePower = 50.0F;
                break;
            default:
                CombatMath.addMomentum(target, baseMult);
                break;
        }

        if (effect != 13 && effect != 14 && effect != 15) {
            float modifiedDamage = this.applyAttackBonus(attacker, target, adjustedDamage);
            this.spawnDamageText(target, false, attacker.isBoosted);
            this.applyElementDamage(target, modifiedDamage, 3, attacker.statusB);
            // The number shows only for a boosted attacker against a target without actionPoints,
            // and only while saveData.flags[6] is 0.
            if (target.actionPoints <= 0 && attacker.isBoosted && GameView.saveData.flags[6] == 0) {
                this.stage.gameContext.scene.effects.spawnNumber(6, target.screenPos[0], target.screenPos[1] - 40.0F, (int) modifiedDamage);
            }
        }
    }

    /**
     * Resolves one hit of a single-target attack on attacker.targetIndex. Nothing happens while
     * stage.activeTarget is set.
     */
    private void performAttack(UnitState attacker) {
        if (attacker.targetIndex >= 0 && this.stage.activeTarget < 0) {
            // effectBase is the push on the target: moveSpeed, or five times that when buff 21
            // rolls.
            float effectBase = attacker.moveSpeed;
            float totalDamage = CombatMath.scaleDamage(attacker.chainCount, attacker.chainValue, attacker.baseDamage);
            boolean multiHit = false;

            int i;
            for (i = 0; i < 2; ++i) {
                // Attacker buffs that act on every swing. Type 0 adds its percent on every sixth
                // hit. Type 9 starts a 44-tick heal worth its percent of the damage on every
                // fourth hit. Types 19 and 21 roll their percent. Type 23 multiplies damage by
                // value / 100 below 30 percent hp, so 150 gives 1.5 times.
                switch (attacker.buffSlotA[i]) {
                    case 0:
                        ++attacker.buffSlotC[i];
                        if (attacker.buffSlotC[i] >= 6) {
                            attacker.buffSlotC[i] = 0;
                            totalDamage += attacker.buffSlotB[i] * totalDamage / 100.0F;
                            multiHit = true;
                        }
                        break;
                    case 9:
                        ++attacker.buffSlotC[i];
                        if (attacker.buffSlotC[i] >= 4) {
                            attacker.reviveCount = 44;
                            // This replaces any running heal rate instead of adding to it. With
                            // value 20 and damage 220 the rate is 1 per tick, 44 hp in all.
                            attacker.cooldownRate = attacker.buffSlotB[i] * totalDamage / 100.0F / attacker.reviveCount;
                            attacker.buffSlotC[i] = 0;
                        }
                        break;
                    case 19:
                        if (MathUtil.random(100) < attacker.buffSlotB[i]) {
                            CombatMath.raiseLimit(attacker, 180);
                        }
                        break;
                    case 21:
                        if (MathUtil.random(100) < attacker.buffSlotB[i]) {
                            effectBase *= 5.0F;
                        }
                        break;
                    case 23:
                        if (attacker.hp[0] < attacker.hp[1] * 0.3F) {
                            totalDamage *= attacker.buffSlotB[i] / 100.0F;
                        }
                        break;
                    default:
                        break;
                }
            }

            // 10000 is the enemy base rather than a unit
            if (attacker.targetIndex == 10000) {
                // The base takes attacker.baseDamage, so the buff adjustments above do not reach
                // it, and no unit is looked up.
                float spawnX = 173 - MathUtil.random(15);
                float spawnY = MathUtil.random(30) + 384;
                this.stage.updateEntrance(attacker.baseDamage);
                this.stage.gameContext.scene.effects.spawnEffect(3, spawnX, spawnY, 0.0F, 0);
            } else {
                UnitState target = this.units[attacker.targetIndex];
                // Damage is floored at 1 before the bonuses. computeBonusDamage adds a whole
                // number, and a positive bonus shows the spark.
                totalDamage = totalDamage < 1.0F ? 1.0F : totalDamage;
                i = CombatMath.computeBonusDamage(attacker, target);
                totalDamage += i;
                if (i > 0) {
                    multiHit = true;
                }

                // Per buff slot: type 1 adds its percent against boosted targets and type 2
                // against others; without type 2, a chilled attacker adds chillTurns percent. Type
                // 31 triples the damage on its roll and sets the target's burnPower. A target with
                // type 30 reflects its percent to the attacker, using the target's element, and
                // sets the attacker burning. Type 22 stuns on its roll.
                for (int j = 0; j < 2; ++j) {
                    if (target.isBoosted) {
                        if (attacker.buffSlotA[j] == 1) {
                            totalDamage += attacker.buffSlotB[j] * totalDamage / 100.0F;
                            multiHit = true;
                        }
                    } else if (attacker.buffSlotA[j] == 2) {
                        totalDamage += attacker.buffSlotB[j] * totalDamage / 100.0F;
                        multiHit = true;
                    } else if (attacker.chillTurns > 0) {
                        totalDamage += attacker.chillTurns * totalDamage / 100.0F;
                        multiHit = true;
                    }

                    if (attacker.buffSlotA[j] == 31 && MathUtil.random(100) < attacker.buffSlotB[j]) {
                        totalDamage += 2.0F * totalDamage;
                        target.burnPower = 13;
                    }

                    if (target.buffSlotA[j] == 30) {
                        this.applyElementDamage(attacker, target.buffSlotB[j] * totalDamage / 100.0F, 3, target.statusB);
                        attacker.burnTurns = 11;
                        if (GameView.saveData.flags[6] == 0) {
                            this.stage.gameContext.scene.effects.spawnNumber(6, attacker.screenPos[0], attacker.screenPos[1] - 40.0F, (int) (target.buffSlotB[j] * totalDamage / 100.0F));
                        }
                    }

                    if (attacker.buffSlotA[j] == 22 && MathUtil.random(100) < attacker.buffSlotB[j]) {
                        this.resourceCache.setUnitState(target, 8, MathUtil.random(20) + 150);
                    }
                }

                CombatMath.applyAbilityEffect(target, attacker);
                boolean deathStatus = false;
                // critChance is compared with MathUtil.random(100). The crit multiplies before
                // applyAttackBonus, so the element bonuses use the larger value.
                if (attacker.critChance > MathUtil.random(100)) {
                    totalDamage *= attacker.critMultiplier;
                    deathStatus = true;
                }

                CombatMath.addMomentum(target, effectBase);
                this.spawnDamageText(target, multiHit, attacker.isBoosted);
                totalDamage = this.applyAttackBonus(attacker, target, totalDamage);
                // Status effects follow only when the hit did not kill. Later rolls overwrite
                // earlier ones, so a buff 3 roll replaces the 180-tick slow of isState7 with 240.
                // In each slot only the first matching reaction runs: target buff 6 shields the
                // attacker, 10 raises the target's limit, 16 knocks the target down below 60
                // actionPoints, and attacker buff 20 raises a boosted target's ai level.
                if (!this.applyElementDamage(target, totalDamage, 3, attacker.statusB)) {
                    i = 0;
                    if (CombatMath.isState7(attacker)) {
                        i = 180;
                    }

                    if (CombatMath.isState4(attacker)) {
                        this.resourceCache.setUnitState(target, 8, MathUtil.random(20) + 250);
                    }

                    int slowStack = 0;
                    int hitStack = 0;

                    for (int j = 0; j < 2; ++j) {
                        if (attacker.buffSlotA[j] == 3 && MathUtil.random(100) < attacker.buffSlotB[j]) {
                            i = 240;
                        }

                        if (attacker.buffSlotA[j] == 4 && MathUtil.random(100) < attacker.buffSlotB[j]) {
                            hitStack = 240;
                        }

                        if (attacker.buffSlotA[j] == 5 && MathUtil.random(100) < attacker.buffSlotB[j]) {
                            slowStack = 360;
                        }

                        if (target.buffSlotA[j] == 6 && MathUtil.random(100) < target.buffSlotB[j]) {
                            CombatMath.addShield(attacker, 240, MathUtil.random(10000));
                        } else if (target.buffSlotA[j] == 10 && MathUtil.random(100) < target.buffSlotB[j]) {
                            CombatMath.raiseLimit(target, 180);
                        } else if (target.actionPoints < 60 && target.buffSlotA[j] == 16 && MathUtil.random(100) < target.buffSlotB[j]) {
                            CombatMath.applyKnockdown(target, 180);
                        } else if (target.isBoosted && attacker.buffSlotA[j] == 20 && MathUtil.random(100) < attacker.buffSlotB[j]) {
                            CombatMath.raiseAiLevel(target, 300);
                        }
                    }

                    if (hitStack > 0) {
                        CombatMath.addShield(target, hitStack, MathUtil.random(10000));
                    }

                    if (i > 0) {
                        CombatMath.applySlow(target, i, MathUtil.random(10000));
                    }

                    if (slowStack > 0) {
                        CombatMath.applyFreeze(target, slowStack);
                    }
                }

                // Kind 7 marks a critical hit and kind 6 a normal one. Both need a boosted
                // attacker, a target without actionPoints, and flags[6] at 0.
                if (target.actionPoints <= 0 && attacker.isBoosted && GameView.saveData.flags[6] == 0) {
                    if (deathStatus) {
                        this.stage.gameContext.scene.effects.spawnNumber(7, target.screenPos[0], target.screenPos[1] - 40.0F, (int) totalDamage);
                    } else {
                        this.stage.gameContext.scene.effects.spawnNumber(6, target.screenPos[0], target.screenPos[1] - 40.0F, (int) totalDamage);
                    }
                }
            }

        }
    }

    /**
     * Resolves a projectile hit from the hud; actorId is a unit index, or 10000 for the base.
     * actor.experience is a unit index, or -1, that takes reflect damage and is passed to
     * applyAbilityEffect. Nothing happens while stage.activeTarget is 0 or more.
     */
    public void applyActorHit(ActorState actor, int actorId, float x, float y) {
        if (this.stage.activeTarget < 0) {
            float baseDamage = CombatMath.scaleDamage(actor.chainType, actor.chainValue, actor.damage);
            int freezeTime = 0;
            int spark = 0;
            float bound = actor.knockback;

            for (int k = 0; k < 2; ++k) {
                // Skill type 0 only checks its counter here, adding its percent once the counter
                // has reached 6. Type 21 multiplies the push by 10 on its roll.
                switch (actor.skillTypes[k]) {
                    case 0:
                        if (actor.skillCounters[k] >= 6) {
                            baseDamage += actor.skillValues[k] * baseDamage / 100.0F;
                            spark = 1;
                        }
                        break;
                    case 21:
                        if (MathUtil.random(100) < actor.skillValues[k]) {
                            bound *= 10.0F;
                        }
                        break;
                    default:
                        break;
                }
            }

            if (actorId != 10000) {
                // An actor in state 5 returns here against units, with no damage and no hit
                // effect. Against the base it still deals damage.
                if (actor.state == 5) {
                    return;
                }

                UnitState target = this.units[actorId];
                CombatMath.addMomentum(target, bound);

                // Same order as performAttack: floor at 1, the host bonus, then the per-slot
                // bonuses. Target buff 25 removes its percent of the running damage, so 100 with
                // 20 becomes 80.
                float damage = baseDamage < 1.0F ? 1.0F : baseDamage;
                int abilityBonus = CombatMath.computeBonusFromHost(actor, target);
                damage += abilityBonus;
                spark = abilityBonus > 0 ? 1 : spark;

                for (int k = 0; k < 2; ++k) {
                    if (target.isBoosted) {
                        if (actor.skillTypes[k] == 1) {
                            damage += actor.skillValues[k] * damage / 100.0F;
                            spark = 1;
                        }
                    } else if (actor.skillTypes[k] == 2) {
                        damage += actor.skillValues[k] * damage / 100.0F;
                        spark = 1;
                    }

                    if (target.buffSlotA[k] == 25) {
                        damage -= target.buffSlotB[k] * damage / 100.0F;
                    }

                    if (actor.skillTypes[k] == 31 && MathUtil.random(100) < actor.skillValues[k]) {
                        damage += 2.0F * damage;
                        target.burnPower = 13;
                    }

                    // Reflect needs a linked unit, so it is skipped when experience is -1.
                    if (target.buffSlotA[k] == 30 && actor.experience >= 0) {
                        this.applyElementDamage(this.units[actor.experience], target.buffSlotB[k] * damage / 100.0F, 3, target.statusB);
                        this.units[actor.experience].burnTurns = 11;
                        if (GameView.saveData.flags[6] == 0) {
                            this.stage.gameContext.scene.effects.spawnNumber(6, this.units[actor.experience].screenPos[0], this.units[actor.experience].screenPos[1] - 40.0F, (int) (target.buffSlotB[k] * damage / 100.0F));
                        }
                    }

                    if (actor.skillTypes[k] == 22 && MathUtil.random(100) < actor.skillValues[k]) {
                        this.resourceCache.setUnitState(target, 8, MathUtil.random(20) + 150);
                    }
                }

                if (actor.experience >= 0) {
                    CombatMath.applyAbilityEffect(target, this.units[actor.experience]);
                }

                boolean critical = false;
                // Any positive critMultiplier applies, and the hit then counts as critical for the
                // number shown.
                if (actor.critMultiplier > 0.0F) {
                    damage *= actor.critMultiplier;
                    critical = true;
                }

                float finalDamage = this.applyActorBonus(actor, target, damage);
                if (!this.applyElementDamage(target, finalDamage, 3, actor.element)) {
                    int hitStun = 0;
                    int slow = 0;

                    for (int k = 0; k < 2; ++k) {
                        if (actor.skillTypes[k] == 3 && MathUtil.random(100) < actor.skillValues[k]) {
                            slow = 240;
                        }

                        if (actor.skillTypes[k] == 4 && MathUtil.random(100) < actor.skillValues[k]) {
                            hitStun = 240;
                        }

                        if (actor.skillTypes[k] == 5 && MathUtil.random(100) < actor.skillValues[k]) {
                            freezeTime = 360;
                        }

                        if (target.buffSlotA[k] == 10 && MathUtil.random(100) < target.buffSlotB[k]) {
                            CombatMath.raiseLimit(target, 180);
                        } else if (target.actionPoints < 60 && target.buffSlotA[k] == 16 && MathUtil.random(100) < target.buffSlotB[k]) {
                            CombatMath.applyKnockdown(target, 180);
                        } else if (target.isBoosted && actor.skillTypes[k] == 20 && MathUtil.random(100) < actor.skillValues[k]) {
                            CombatMath.raiseAiLevel(target, 300);
                        }
                    }

                    if (hitStun > 0) {
                        CombatMath.addShield(target, hitStun, MathUtil.random(10000));
                    }

                    if (slow > 0) {
                        CombatMath.applySlow(target, slow, MathUtil.random(10000));
                    }

                    if (freezeTime > 0) {
                        CombatMath.applyFreeze(target, freezeTime);
                    }
                }

                // Numbers show only for general actors.
                if (target.actionPoints <= 0 && actor.isGeneral && GameView.saveData.flags[6] == 0) {
                    if (critical) {
                        this.stage.gameContext.scene.effects.spawnNumber(7, target.screenPos[0], target.screenPos[1] - 40.0F, (int) finalDamage);
                    } else {
                        this.stage.gameContext.scene.effects.spawnNumber(6, target.screenPos[0], target.screenPos[1] - 40.0F, (int) finalDamage);
                    }
                }
            } else {
                // The base takes the chain-scaled damage with the type 0 bonus, without the floor
                // at 1.
                this.stage.updateEntrance(baseDamage);
            }

            // Actors with hitCount above 0 spawn effect 6, mirrored when isFlipped. Others spawn
            // effect 3, plus the spark when a bonus applied.
            if (actor.hitCount > 0) {
                if (actor.isFlipped) {
                    this.stage.gameContext.scene.effects.spawnEffect(6, x, BattleScene.groundY + y, 0.0F, 1);
                } else {
                    this.stage.gameContext.scene.effects.spawnEffect(6, x, BattleScene.groundY + y, 0.0F, 0);
                }
            } else {
                if (spark != 0) {
                    this.stage.gameContext.scene.effects.spawnEffect(5, x, BattleScene.groundY + y, 0.0F, 0);
                }

                this.stage.gameContext.scene.effects.spawnEffect(3, x, BattleScene.groundY + y, 0.0F, 0);
            }

        }
    }

    /**
     * Pushes opposing units within range of x, skipping sourceIdx and units that match the five
     * excluded CombatMath states. The push falls off linearly: momentum is (1000 - distance) *
     * power / 1000, with distance taken to hpRatio + zone. Power 20 at distance 200 gives 16.
     */
    public void stunEnemiesInRange(boolean isPlayer, float x, float power, int sourceIdx, float direction, float range, int stunMode) {
        for (int i = 0; i < this.unitCount; ++i) {
            if (i != sourceIdx) {
                UnitState victim = this.units[i];
                if (victim.isPlayer != isPlayer && !CombatMath.isState3(victim) && !CombatMath.isState5(victim) && !CombatMath.isState10(victim) && !CombatMath.isState19(victim) && !CombatMath.isState18(victim)) {
                    float distance = Math.abs(x - victim.hpRatio - victim.zone);
                    if (distance < range) {
                        CombatMath.addMomentum(victim, (1000.0F - distance) * power / 1000.0F);
                    }
                }
            }
        }
    }

    /**
     * State 5. A unit held in knockedUnits rises: mpRatio drops by aiWeightP, the speed decays by
     * 0.95 once above -280, and the slot is freed above -350 or below speed 1. Without a slot the
     * unit falls, gaining 12 percent speed per tick, and lands at 0 in state 0. Every tick its x
     * also decreases by 4 + aiWeightQ.
     */
    private void updateKnockBack(int index) {
        UnitState unit = this.units[index];
        int knockbackSlot = -1;

        for (int i = 0; i < 2; ++i) {
            if (this.knockedUnits[i] == index) {
                knockbackSlot = i;
                break;
            }
        }

        if (knockbackSlot < 0) {
            unit.mpRatio += unit.aiWeightP;
            unit.aiWeightP *= 1.12F;
            if (unit.mpRatio >= 0.0F) {
                unit.mpRatio = 0.0F;
                unit.aiWeightP = 0.0F;
                this.resourceCache.setUnitState(unit, 0, 10);
            }
        } else if (this.knockedUnits[knockbackSlot] == index) {
            unit.mpRatio -= unit.aiWeightP;
            if (unit.mpRatio < -280.0F) {
                unit.aiWeightP *= 0.95F;
            }

            if (unit.mpRatio < -350.0F || unit.aiWeightP < 1.0F) {
                this.knockedUnits[knockbackSlot] = -1;
            }
        }

        unit.hpRatio -= 4.0F + unit.aiWeightQ;
    }

    /**
     * State 3. An airborne unit keeps falling, with gravity 0.8 per tick, until mpRatio reaches 0,
     * while unitGroup counts down. Returns true, so that updateAll removes the unit, once
     * unitGroup reaches 0 and no revive is pending. drawUnit fades the unit as unitGroup drops
     * below 50.
     */
    private boolean updateDeathFall(int index) {
        boolean done = false;
        UnitState unit = this.units[index];
        CombatMath.updateSpeed(unit, false);
        if (unit.mpRatio < 0.0F) {
            unit.mpRatio += unit.aiWeightP;
            unit.aiWeightP += 0.8F;
            if (unit.mpRatio >= 0.0F) {
                unit.mpRatio = 0.0F;
            }
        }

        --unit.unitGroup;
        if (unit.unitGroup <= 0 && unit.revivePercent <= 0) {
            done = true;
        }

        return done;
    }

    /**
     * State 6, a ballistic fall off the field. x moves by aiWeightQ and y by aiWeightP, and the
     * vertical speed grows by aiWeightR + 0.4 per tick; unitGroup climbs to at most 100. Done once
     * mpRatio reaches groundY + 100, unless a revive is pending.
     */
    private boolean updateFallDown(int index) {
        boolean done = false;
        UnitState unit = this.units[index];
        CombatMath.advanceFrame(unit, 1.0F);
        unit.hpRatio = unit.hpRatio + unit.aiWeightQ;
        unit.mpRatio = unit.mpRatio + unit.aiWeightP;
        unit.aiWeightP += unit.aiWeightR;
        unit.aiWeightP += 0.4F;
        if (unit.unitGroup < 100) {
            ++unit.unitGroup;
        }

        if (unit.revivePercent <= 0 && unit.mpRatio >= BattleScene.groundY + 100) {
            done = true;
        }

        return done;
    }

    /**
     * Per-tick timers and buffs, run before the state handler. Units in state 3 or 6 only advance
     * a pending revive. The rest count down their effect timers, drain the gauge, heal over time,
     * animate their scale and run the periodic buffs 12, 15, 23, 24 and 32. burnPower is lowered
     * at the end, which the full-pool return of buff 15 or 32 skips.
     */
    private void tickUnit(int index) {
        UnitState actor = this.units[index];
        float speedScale = 0.0F;
        if (actor.levelA == 3 || actor.levelA == 6) {
            // A revive pending on a dead unit counts up reviveTimer. At 18 the unit returns in
            // state 0 at revivePercent of its maximum hp, with 150 ticks of actionPoints
            // protection and mpRatio -490, so it drops back in. 40 percent of 800 restores 320 hp.
            if (actor.revivePercent > 0 && actor.reviveTimer < this.resourceCache.reviveEffectModel.frameCount) {
                ++actor.reviveTimer;
                if (actor.reviveTimer >= 18) {
                    actor.levelA = 0;
                    actor.mpRatio = -490.0F;
                    actor.hp[0] = actor.hp[1] * actor.revivePercent / 100.0F;
                    this.resourceCache.setUnitState(actor, 0, 150);
                    actor.revivePercent = 0;
                    actor.actionPoints = 150;
                }
            }
        } else {
            // Each enemy adds to stage.timer.speedScale according to its x: 0.3 from 1000, 0.2
            // from 800, 0.1 from 600, and four times that for boosted enemies.
            if (!actor.isPlayer) {
                if (actor.hpRatio >= 1000.0F) {
                    speedScale = 0.3F;
                } else if (actor.hpRatio >= 800.0F) {
                    speedScale = 0.2F;
                } else if (actor.hpRatio >= 600.0F) {
                    speedScale = 0.1F;
                }

                float scale = actor.isBoosted ? speedScale * 4.0F : speedScale;
                this.stage.timer.speedScale += scale;
            }

            // slots[1] is a frame of the passive sheet. Once it is at 442 or more it advances each
            // tick and wraps to 0 after 500, and drawUnit draws it while slots[0] lasts.
            if (actor.slots[0] > 0) {
                --actor.slots[0];
                if (actor.slots[1] >= 442) {
                    ++actor.slots[1];
                }

                if (actor.slots[1] >= 501) {
                    actor.slots[1] = 0;
                }
            }

            if (actor.guardMode > 0) {
                --actor.guardMode;
            }

            // The gauge drains 1 per tick down to -200, paused during last stand and while
            // gaugeLockTimer runs.
            if (actor.isBoosted && actor.rangeBuf[0] > -200.0F && actor.lastStandTimer <= 0 && actor.gaugeLockTimer <= 0) {
                actor.rangeBuf[0] -= 1.0F;
            }

            // While lanes[0] lasts, lanes[1] cycles from 343 to 441. The old value is the one
            // compared, so 441 steps to 442 and is then reset to 343.
            if (actor.lanes[0] > 0) {
                --actor.lanes[0];
                if (actor.lanes[1]++ > 440) {
                    actor.lanes[1] = 343;
                }
            }

            if (actor.actionPoints > -90) {
                --actor.actionPoints;
            }

            // Any living unit at 0 hp or less is sent to state 3 here, which also catches hp lost
            // without a death check.
            if (actor.hp[0] <= 0.0F) {
                this.resourceCache.setUnitState(actor, 3, 100);
            }

            if (actor.blockCount > 0) {
                --actor.blockCount;
            }

            // After a revive the timer keeps running. From tick 19 to 100, mpRatio gains 11500 /
            // t², about 32 at t 19, until the unit touches the ground. One tick before the
            // effect's last frame, the revive state is cleared.
            if (actor.reviveTimer > 0 && actor.reviveTimer < this.resourceCache.reviveEffectModel.frameCount) {
                if (actor.reviveTimer > 18 && actor.reviveTimer <= 100) {
                    actor.mpRatio = 11500.0F / (actor.reviveTimer * actor.reviveTimer) + actor.mpRatio;
                    if (actor.mpRatio > 0.0F) {
                        actor.mpRatio = 0.0F;
                        actor.aiWeightP = 0.0F;
                        actor.aiWeightR = 0.0F;
                    }
                }

                ++actor.reviveTimer;
                if (actor.reviveTimer == this.resourceCache.reviveEffectModel.frameCount - 1) {
                    actor.revivePercent = 0;
                    actor.aiWeightP = 0.0F;
                    actor.aiWeightR = 0.0F;
                    actor.reviveTimer = 0;
                }
            }

            if (GameView.saveData.flags[6] == 0) {
                this.updateSpawnCooldown(actor);
            }

            // chainTimer advances only while a chain is active with stacks left. Reaching
            // chainDuration ends the chain and removes one stack.
            if (actor.chainCount != -1 && actor.chainStacks > 0 && ++actor.chainTimer >= actor.chainDuration) {
                actor.chainCount = -1;
                --actor.chainStacks;
            }

            // Heal over time from effect 17 and buff 9: cooldownRate is added each tick for
            // reviveCount ticks, capped at the maximum. Rising above 30 percent clears lowHpTimer,
            // and blockCount is kept full.
            if (actor.reviveCount > 0) {
                actor.hp[0] += actor.cooldownRate;
                if (actor.hp[0] > actor.hp[1]) {
                    actor.hp[0] = actor.hp[1];
                } else if (actor.hp[0] > actor.hp[1] * 0.3F) {
                    actor.lowHpTimer = 0;
                }

                actor.blockCount = BattleScene.hitDisplayTime;
                --actor.reviveCount;
                if (actor.reviveCount == 0) {
                    actor.cooldownRate = 0.0F;
                }
            }

            // gaugeRate is the drawn scale. While growing it rises 5 percent per tick and snaps to
            // 2 within 0.005; from 1 that takes 15 ticks. Afterwards it shrinks 5 percent per tick
            // to targetScale and snaps within 0.005.
            if (actor.gaugeRate < 2.0F && actor.growing) {
                actor.gaugeRate += actor.gaugeRate / 20.0F;
                if (2.0F - actor.gaugeRate < 0.005F) {
                    actor.gaugeRate = 2.0F;
                    actor.growing = false;
                }
            } else if (!actor.growing && actor.gaugeRate > actor.targetScale) {
                actor.gaugeRate -= actor.gaugeRate / 20.0F;
                if (actor.gaugeRate - actor.targetScale < 0.005F) {
                    actor.gaugeRate = actor.targetScale;
                }
            }

            if (actor.sortKey > 0) {
                --actor.sortKey;
            }

            // When a last stand ends, a buff 17 slot marked 1 becomes 2, spent, and the unit dies
            // in state 3. Slot 0 is checked first, so only one slot changes per tick.
            if (actor.lastStandTimer > 0) {
                --actor.lastStandTimer;
            } else if (actor.buffSlotA[0] == 17 && actor.buffSlotC[0] == 1) {
                actor.buffSlotC[0] = 2;
                if (actor.levelA != 3) {
                    this.resourceCache.setUnitState(actor, 3, 100);
                }
            } else if (actor.buffSlotA[1] == 17 && actor.buffSlotC[1] == 1) {
                actor.buffSlotC[1] = 2;
                if (actor.levelA != 3) {
                    this.resourceCache.setUnitState(actor, 3, 100);
                }
            }

            if (actor.gaugeLockTimer > 0) {
                --actor.gaugeLockTimer;
            }

            if (actor.burnTurns > 0) {
                --actor.burnTurns;
            }

            // Only chillPower counts down; chillTurns keeps the value it was given.
            if (actor.chillTurns > 0) {
                --actor.chillPower;
            }

            for (int i = 0; i < 2; ++i) {
                switch (actor.buffSlotA[i]) {
                    // Type 12: every 720 ticks, enlarges an ally by value + 100 percent. With no
                    // candidate, the counter steps back 60 ticks and tries again.
                    case 12:
                        ++actor.buffSlotC[i];
                        if (actor.buffSlotC[i] >= 720) {
                            if (this.boostStrongest(actor.isPlayer, actor.buffSlotB[i] + 100)) {
                                actor.buffSlotC[i] = 0;
                            } else {
                                actor.buffSlotC[i] -= 60;
                            }
                        }
                        break;
                    case 15:
                        // With a full pool the whole method returns here, skipping the other slot
                        // and the burnPower countdown.
                        if (this.unitCount >= 120) {
                            return;
                        }

                        // Type 15: every value × 60 ticks, summons a kind from MathUtil.random(3)
                        // with slot 100. Player summons take stage.timer.averageDamage as level
                        // and raise killCount, which spawnUnit gives back on a refused spawn.
                        // Enemy summons use the hero's stage level for that kind. positionNewUnit
                        // then drops the summon in behind the front.
                        ++actor.buffSlotC[i];
                        if (actor.buffSlotC[i] >= actor.buffSlotB[i] * 60) {
                            int unitTypeId = MathUtil.random(3);
                            actor.buffSlotC[i] = 0;
                            if (actor.isPlayer) {
                                this.spawnUnit(unitTypeId, true, false, this.stage.timer.averageDamage, 100, -1, 0);
                                ++this.stage.view.killCount;
                            } else {
                                this.spawnUnit(unitTypeId, false, false, GameView.saveData.stageLevels[GameView.saveData.heroIndex][unitTypeId], 100, -1, 0);
                            }

                            this.positionNewUnit();
                        }
                        break;
                    case 23:
                        // Type 23: below 30 percent hp, lowHpTimer loops from 651 to 701.
                        if (actor.hp[0] < actor.hp[1] * 0.3F) {
                            ++actor.lowHpTimer;
                            if (actor.lowHpTimer < 651 || actor.lowHpTimer >= 702) {
                                actor.lowHpTimer = 651;
                            }
                        }
                        break;
                    case 24:
                        // Type 24 acts when rangeBuf[0] is within 1 of the gauge length. Against a
                        // random enemy general it lowers its own rangeBuf[0] by the enemy's
                        // drained fraction times its own length times value percent, and raises
                        // the enemy's by the enemy's drained amount times value percent. An enemy
                        // at 300 of 600, an own length of 900 and value 20 give 90, shown as 15,
                        // and 60, shown as 10.
                        if (actor.rangeBuf[0] >= actor.rangeBuf[1] - 1.0F) {
                            int enamyUnitIndex = this.findEnemyTarget(actor);
                            if (enamyUnitIndex >= 0) {
                                float drain = (this.units[enamyUnitIndex].rangeBuf[1] - this.units[enamyUnitIndex].rangeBuf[0]) / this.units[enamyUnitIndex].rangeBuf[1] * actor.rangeBuf[1] * (actor.buffSlotB[i] / 100.0F);
                                actor.rangeBuf[0] -= drain;
                                this.stage.gameContext.scene.effects.spawnNumber(12, actor.screenPos[0], actor.screenPos[1] - 40.0F, (int) (drain * 10.0F / 60.0F));
                                drain = (this.units[enamyUnitIndex].rangeBuf[1] - this.units[enamyUnitIndex].rangeBuf[0]) * (actor.buffSlotB[i] / 100.0F);
                                this.units[enamyUnitIndex].rangeBuf[0] += drain;
                                this.stage.gameContext.scene.effects.spawnNumber(13, this.units[enamyUnitIndex].screenPos[0], this.units[enamyUnitIndex].screenPos[1] - 40.0F, (int) (drain * 10.0F / 60.0F));
                            }
                        }
                        break;
                    case 32:
                        if (this.unitCount >= 120) {
                            return;
                        }

                        ++actor.buffSlotC[i];
                        // Type 32 works like 15 but uses slot 1000, the larger summon.
                        if (actor.buffSlotC[i] >= actor.buffSlotB[i] * 60) {
                            int dataKindId = MathUtil.random(3);
                            actor.buffSlotC[i] = 0;
                            if (actor.isPlayer) {
                                this.spawnUnit(dataKindId, true, false, this.stage.timer.averageDamage, 1000, -1, 0);
                                ++this.stage.view.killCount;
                            } else {
                                this.spawnUnit(dataKindId, false, false, GameView.saveData.stageLevels[GameView.saveData.heroIndex][dataKindId], 1000, -1, 0);
                            }

                            this.positionNewUnit();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        if (actor.burnPower > 0) {
            --actor.burnPower;
        }

    }

    /**
     * Runs a unit's speech bubble and rolls new ones. A running bubble counts to 200 and gives
     * back its share of pendingSpawns at 199. Otherwise, while fewer than 3 run, a roll happens
     * every 30 counts of the shared spawnTimer. Idle ordinary player units start a bubble when
     * MathUtil.random(playerSpawns * 7 + 15) is 0, and boosted units use unitCount * 3 + 15. Five
     * player spawns make the bound 50.
     */
    private void updateSpawnCooldown(UnitState actor) {
        if (actor.speechTimer < 200) {
            ++actor.speechTimer;
            if (actor.speechTimer == 199) {
                --this.pendingSpawns;
            }
        } else if (this.pendingSpawns < 3) {
            if (actor.isPlayer || actor.isBoosted) {
                ++this.spawnTimer;
            }

            if (this.spawnTimer % 30 == 0) {
                if (actor.isPlayer && !actor.isBoosted && CombatMath.isIdle(actor) && MathUtil.random(this.playerSpawns * 7 + 15) == 0) {
                    // speechIndex is rolled over the same table that drawUnitBars reads for this
                    // kind of unit, so the two have to stay matched.
                    actor.speechIndex = MathUtil.random(BattleScene.voiceLinesAlt[GameView.saveData.heroIndex].length);
                    actor.speechTimer = 0;
                    ++this.pendingSpawns;
                }

                if (actor.isBoosted && MathUtil.random(this.unitCount * 3 + 15) == 0) {
                    actor.speechIndex = MathUtil.random(BattleScene.voiceLines[GameView.saveData.heroIndex].length);
                    actor.speechTimer = 0;
                    ++this.pendingSpawns;
                }

                this.spawnTimer = 0;
            }
        }

    }

    /**
     * Draws the running speech bubbles above screenPos: boosted units from voiceLines and idle
     * ordinary player units from voiceLinesAlt, both for the current hero, passing speechTimer and
     * 200 to drawTextBubble.
     */
    private void drawUnitBars() {
        for (int i = 0; i < this.unitCount; ++i) {
            if (this.units[i].isBoosted && this.units[i].speechTimer < 200) {
                GameView.uiManager.drawTextBubble(this.units[i].screenPos[0], this.units[i].screenPos[1] - 5.0F, BattleScene.voiceLines[GameView.saveData.heroIndex][this.units[i].speechIndex], 20, this.units[i].speechTimer, 200);
            }
            if (this.units[i].isPlayer && !this.units[i].isBoosted && CombatMath.isIdle(this.units[i]) && this.units[i].speechTimer < 200) {
                GameView.uiManager.drawTextBubble(this.units[i].screenPos[0], this.units[i].screenPos[1] - 5.0F, BattleScene.voiceLinesAlt[GameView.saveData.heroIndex][this.units[i].speechIndex], 20, this.units[i].speechTimer, 200);
            }
        }

    }

    /**
     * Boosted units play voiceId + 30, and summons play 16. Idle ordinary player units play by
     * levelB: 0 gives 16, 1 and 2 give 17, 3 to 5 give 18 to 20, and other values nothing.
     * Non-idle ordinary player units play nothing, and enemy soldiers play levelB + 4.
     */
    private void playAttackSound(UnitState unit) {
        if (unit.isBoosted) {
            Sound.PlayEffSnd(unit.voiceId + 30);
        } else if (unit.isSummoned || unit.isPlayer || unit.isBoosted) {
            if (unit.isSummoned) {
                Sound.PlayEffSnd(16);
            } else if (unit.isPlayer && !unit.isBoosted) {
                if (CombatMath.isIdle(unit)) {
                    switch (unit.levelB) {
                        case 0:
                            Sound.PlayEffSnd(16);
                            break;
                        case 1:
                        case 2:
                            Sound.PlayEffSnd(17);
                            break;
                        case 3:
                            Sound.PlayEffSnd(18);
                            break;
                        case 4:
                            Sound.PlayEffSnd(19);
                            break;
                        case 5:
                            Sound.PlayEffSnd(20);
                            break;
                    }
                } else {
                    CombatMath.isIdle(unit);
                }
            }
        } else {
            Sound.PlayEffSnd(unit.levelB + 4);
        }

    }

    /**
     * State 0, the wait between actions. A unit that is airborne and not reviving falls with
     * gravity 0.8, and its base step is 0 until it lands. unitGroup is the wait: it drops by the
     * step, plus 4 while sortKey, last stand or chill is active, so a wait of 100 under chill
     * lasts 20 ticks on the ground. At 0 the unit walks, unless it is an enemy whose front is at
     * 1180 or beyond, and it looks for a target.
     */
    public void updateUnit(int actorIdx) {
        UnitState actor = this.units[actorIdx];
        float frameStep;
        if (actor.mpRatio < 0.0F && actor.reviveTimer <= 0) {
            actor.mpRatio += actor.aiWeightP;
            actor.aiWeightP += 0.8F;
            if (actor.mpRatio >= 0.0F) {
                actor.mpRatio = 0.0F;
                frameStep = 1.0F;
            } else {
                frameStep = 0.0F;
            }
        } else {
            frameStep = 1.0F;
        }

        CombatMath.advanceFrame(actor, 1.0F);
        // The idle frame is shown when updateSpeed reports 0 outside states 3, 19 and 5; otherwise
        // the current frame position is shown.
        if (CombatMath.updateSpeed(actor, false) == 0 && !CombatMath.isState3(actor) && !CombatMath.isState19(actor) && !CombatMath.isState5(actor)) {
            actor.frameIndex = actor.unitSlot;
        } else {
            actor.frameIndex = (int) actor.speedLimit;
        }

        float step = actor.sortKey > 0 || actor.lastStandTimer > 0 || actor.chillTurns > 0 ? frameStep + 4.0F : frameStep;
        actor.unitGroup = (int) (actor.unitGroup - step);
        if (actor.unitGroup <= 0) {
            if (actor.isPlayer || !(actor.hpRatio + actor.critRate >= 1180.0F)) {
                this.resourceCache.setUnitState(actor, 1, 0);
            }

            this.chooseTarget(actorIdx);
        }

    }

    /**
     * State 1, walking; the animation runs at 1 + coordU / 5. When updateSpeed reports 1, an enemy
     * whose front has reached 1180 stops in state 0, the pushing kinds shove nearby enemies (power
     * 5 for states 3 and 19, 4 for 5, 10 and 18), and a target is looked for. Otherwise, ordinary
     * kinds reset speedLimit to the idle frame.
     */
    public void updateMoving(int actorIdx) {
        UnitState actor = this.units[actorIdx];
        CombatMath.advanceFrame(actor, 1.0F + actor.coordU / 5.0F);
        if (CombatMath.updateSpeed(actor, true) == 1) {
            if (!actor.isPlayer && actor.hpRatio + actor.critRate >= 1180.0F) {
                this.resourceCache.setUnitState(actor, 0, 0);
            }

            if (CombatMath.isState3(actor) || CombatMath.isState19(actor)) {
                this.stunEnemiesInRange(actor.isPlayer, actor.hpRatio, 5.0F, -1, 0.0F, actor.zone, 0);
            } else if (CombatMath.isState5(actor) || CombatMath.isState10(actor) || CombatMath.isState18(actor)) {
                this.stunEnemiesInRange(actor.isPlayer, actor.hpRatio, 4.0F, -1, 0.0F, actor.zone, 0);
            }

            this.chooseTarget(actorIdx);
        } else if (!CombatMath.isState3(actor) && !CombatMath.isState19(actor) && !CombatMath.isState5(actor) && !CombatMath.isState10(actor) && !CombatMath.isState18(actor)) {
            actor.speedLimit = actor.unitSlot;
        } else {
            actor.frameIndex = (int) actor.speedLimit;
        }

    }

    /**
     * State 2. Generals of unitKind 1 fire hud events at the frames in targets[], where -1 marks
     * none and moveStep points at the next. Others resolve hits through performAttack or
     * applyAreaEffect. repeats replays the animation from moveStep before the cooldown wait.
     */
    public void updateAction(int actorIdx) {
        float frameCounter = 1.0F;
        UnitState actor = this.units[actorIdx];
        // Nothing advances while slots[0] is above 0.
        if (actor.slots[0] <= 0) {
            // Non-idle units play the weapon sound, chosen by statusC, when their frame equals
            // voiceId. Kinds outside 10 to 19 play levelC + 21.
            if (!CombatMath.isIdle(actor) && actor.frameIndex == actor.voiceId) {
                switch (actor.statusC) {
                    case 10:
                        Sound.PlayEffSnd(72);
                        break;
                    case 11:
                        Sound.PlayEffSnd(22);
                        break;
                    case 12:
                    case 14:
                        Sound.PlayEffSnd(73);
                        break;
                    case 13:
                    case 19:
                        Sound.PlayEffSnd(23);
                        break;
                    case 15:
                        Sound.PlayEffSnd(74);
                        break;
                    case 16:
                        Sound.PlayEffSnd(26);
                        break;
                    case 17:
                        Sound.PlayEffSnd(75);
                        break;
                    case 18:
                        Sound.PlayEffSnd(25);
                        break;
                    default:
                        Sound.PlayEffSnd(actor.levelC + 21);
                }
            }

            CombatMath.updateSpeed(actor, false);
            // guardMode cuts the attack short and starts the cooldown wait in state 0.
            if (actor.guardMode > 0) {
                if (!CombatMath.isState5(actor)) {
                    actor.frameIndex = actor.unitSlot;
                    actor.speedLimit = actor.unitSlot;
                }

                this.resourceCache.setUnitState(actor, 0, actor.cooldown);
            } else if (actor.unitKind == 1) {
                // The event is fired before the frame advances, and again on the tick the
                // animation ends, where moveStep is not advanced. hud.spawnFromUnit receives the
                // event frame minus 1. While repeats is above 1, the animation runs at double
                // speed.
                if (actor.moveStep < 3 && actor.targets[actor.moveStep] >= 0 && actor.speedLimit >= actor.targets[actor.moveStep]) {
                    this.stage.hud.spawnFromUnit(actor, actor.targets[actor.moveStep] - 1, 10, actorIdx);
                    this.playAttackSound(actor);
                    ++actor.moveStep;
                }

                if (CombatMath.advanceFrame(actor, actor.repeats > 1 ? 1.0F + 1.0F : frameCounter)) {
                    if (actor.moveStep < 3 && actor.targets[actor.moveStep] >= 0 && actor.speedLimit >= actor.targets[actor.moveStep]) {
                        this.stage.hud.spawnFromUnit(actor, actor.targets[actor.moveStep] - 1, 10, actorIdx);
                        this.playAttackSound(actor);
                    }

                    if (actor.repeats > 1) {
                        --actor.repeats;
                        actor.speedLimit = actor.moveStep;
                        actor.moveStep = 0;
                    } else {
                        this.resourceCache.setUnitState(actor, 0, actor.cooldown);
                    }
                }
            } else {
                // When there is a hit event this tick, single-target kinds go through
                // performAttack and area kinds through applyAreaEffect, with the effect code from
                // unitRangeTable. State 13 uses performAttack when its target is the base, 10000.
                int rangeIndex = CombatMath.nextHitEvent(actor);
                if (rangeIndex > 0) {
                    if (!CombatMath.isState2(actor) && !CombatMath.isState6Or16(actor) && !CombatMath.isState8(actor) &&
                        !CombatMath.isState9(actor) && !CombatMath.isState11(actor) && !CombatMath.isState12(actor) &&
                        (!CombatMath.isState13(actor) || actor.targetIndex == 10000) && !CombatMath.isState15(actor) &&
                        !CombatMath.isState17(actor) && !CombatMath.isState14(actor) && !CombatMath.isState20Or21(actor)) {
                        this.performAttack(actor);
                    } else {
                        this.applyAreaEffect(actorIdx, actor.hpRatio, actor.critRate, GameView.unitRangeTable[actor.levelC][rangeIndex][1]);
                    }

                    // Buff 11 adds one splash per slot holding it. For player units the splash
                    // ends at the unit's x; for enemies it ends at x + critRate + 100.
                    for (int k = 0; k < 2; ++k) {
                        if (actor.buffSlotA[k] == 11) {
                            this.applyAreaEffect(actorIdx, actor.isPlayer ? actor.hpRatio : actor.hpRatio + actor.critRate + 100.0F, actor.critRate, -100);
                        }
                    }
                }

                if (CombatMath.advanceFrame(actor, actor.attackAnimSpeed)) {
                    // A hit event on the animation's last frame is caught by peekHitEvent, but
                    // only if none fired this tick.
                    if (rangeIndex == 0) {
                        rangeIndex = CombatMath.peekHitEvent(actor);
                        if (rangeIndex > 0) {
                            if (!CombatMath.isState2(actor) && !CombatMath.isState6Or16(actor) && !CombatMath.isState8(actor) &&
                                !CombatMath.isState14(actor) && !CombatMath.isState9(actor) && !CombatMath.isState11(actor) &&
                                !CombatMath.isState12(actor) && (!CombatMath.isState13(actor) || actor.targetIndex == 10000) &&
                                !CombatMath.isState15(actor) && !CombatMath.isState17(actor) && !CombatMath.isState20Or21(actor)) {
                                this.performAttack(actor);
                            } else {
                                this.applyAreaEffect(actorIdx, actor.hpRatio, actor.critRate, GameView.unitRangeTable[actor.levelC][rangeIndex][1]);
                            }

                            for (int k = 0; k < 2; ++k) {
                                if (actor.buffSlotA[k] == 11) {
                                    this.applyAreaEffect(actorIdx, actor.isPlayer ? actor.hpRatio : actor.hpRatio + actor.critRate + 100.0F, actor.critRate, -100);
                                }
                            }
                        }
                    }

                    if (actor.repeats > 1) {
                        --actor.repeats;
                        actor.speedLimit = actor.moveStep;
                        actor.moveStep = 0;
                    } else {
                        this.resourceCache.setUnitState(actor, 0, actor.cooldown);
                    }
                }

                // One sound per tick that landed a hit.
                if (rangeIndex > 0) {
                    this.playAttackSound(actor);
                }
            }

        }
    }

    /**
     * State 7. Each hit event indexes unitBattleStats[levelB][levelC], where entry 1 is the
     * effect, 2 the offset and 3 the width. A player unit at 600 with offset 50 and width 200
     * strikes 350 to 550; an enemy at 300 with the same values also strikes 350 to 550, on its
     * other side. When the animation ends, a last-frame hit is resolved and the cooldown wait
     * begins.
     */
    public void updateSpecialAbility(int actorIdx) {
        UnitState actor = this.units[actorIdx];
        if (actor.guardMode <= 0 && actor.slots[0] <= 0) {
            int i = CombatMath.takeNextHit(actor);
            float rangeOffset;
            if (i >= 0) {
                rangeOffset = GameView.unitBattleStats[actor.levelB][actor.levelC][i][3];
                this.applyAreaEffect(actorIdx, actor.isPlayer ?
                    actor.hpRatio - GameView.unitBattleStats[actor.levelB][actor.levelC][i][2] :
                    actor.hpRatio + GameView.unitBattleStats[actor.levelB][actor.levelC][i][2] + rangeOffset, rangeOffset, GameView.unitBattleStats[actor.levelB][actor.levelC][i][1]);
            }

            // hitStreak counts the ticks spent in this state while not blocked.
            ++actor.hitStreak;
            if (CombatMath.advanceFrame(actor, 1.0F)) {
                if (i < 0) {
                    int finalIndex = CombatMath.peekNextFrame(actor);
                    if (finalIndex >= 0) {
                        rangeOffset = GameView.unitBattleStats[actor.levelB][actor.levelC][finalIndex][3];
                        this.applyAreaEffect(actorIdx, actor.isPlayer ?
                            actor.hpRatio - GameView.unitBattleStats[actor.levelB][actor.levelC][finalIndex][2] :
                            actor.hpRatio + GameView.unitBattleStats[actor.levelB][actor.levelC][finalIndex][2] + rangeOffset,
                            rangeOffset, GameView.unitBattleStats[actor.levelB][actor.levelC][finalIndex][1]);
                    }
                }

                this.resourceCache.setUnitState(actor, 0, actor.cooldown);
            }

        }
    }

    /**
     * State 8, for units that CombatMath.isIdle accepts: they fall with gravity 0.8. Landing
     * faster than 20 re-enters state 8 with four times the speed, so 25 gives 100; a softer
     * landing returns to state 0. Other units in state 8 are not moved here.
     */
    public void updateSpawnFall(int actorIdx) {
        UnitState actor = this.units[actorIdx];
        if (CombatMath.isIdle(actor)) {
            actor.mpRatio += actor.aiWeightP;
            actor.aiWeightP += 0.8F;
            CombatMath.updateSpeed(actor, false);
            if (actor.mpRatio >= 0.0F) {
                actor.mpRatio = 0.0F;
                if (actor.aiWeightP > 20.0F) {
                    float landingSpeed = actor.aiWeightP;
                    actor.aiWeightP = 0.0F;
                    this.resourceCache.setUnitState(actor, 8, (int) (landingSpeed * 4.0F));
                } else {
                    actor.aiWeightP = 0.0F;
                    this.resourceCache.setUnitState(actor, 0, 0);
                }
            }
        }

    }

    /**
     * State 4, a general's drop. The fall speed grows 50 percent per tick. On the first landing
     * tick the screen shakes, the sound stunTurns plays, and opposing units within baseX are
     * pushed with power 20. unitGroup then counts through the drop effect's frames, which drawUnit
     * shows, and the unit returns to state 0 at the last frame.
     */
    public void updateLaunched(int actorIdx) {
        UnitState actor = this.units[actorIdx];
        actor.mpRatio += actor.aiWeightP;
        actor.aiWeightP *= 1.5F;
        if (actor.mpRatio >= 0.0F) {
            actor.mpRatio = 0.0F;
            actor.aiWeightP = 0.0F;
            if (actor.unitGroup == 0) {
                BattleStage.shakePower = 80.0F;
                Sound.PlayEffSnd(actor.stunTurns);
                this.stunEnemiesInRange(actor.isPlayer, actor.hpRatio, 20.0F, actorIdx, 0.0F, this.baseX, 0);
            }

            ++actor.unitGroup;
            if (actor.unitGroup >= this.resourceCache.dropEffectModel.frameCount) {
                this.resourceCache.setUnitState(actor, 0, 0);
            }
        }

    }

    /**
     * Advances every live unit one tick: timers first in tickUnit, then the handler for its
     * levelA. Units that have finished state 3 or 6 are removed, and i steps back so the unit
     * shifted into that index is handled in the same pass. Summons added during the loop are
     * reached too, since unitCount is read on each iteration.
     */
    public void updateAll() {
        for (int i = 0; i < this.unitCount; ++i) {
            UnitState unit = this.units[i];
            this.tickUnit(i);
            switch (unit.levelA) {
                case 0:
                    this.updateUnit(i);
                    break;
                case 1:
                    this.updateMoving(i);
                    break;
                case 2:
                    this.updateAction(i);
                    break;
                case 3:
                    if (this.updateDeathFall(i)) {
                        this.removeUnit(i);
                        --i;
                    }
                    break;
                case 4:
                    this.updateLaunched(i);
                    break;
                case 5:
                    this.updateKnockBack(i);
                    break;
                case 6:
                    if (this.updateFallDown(i)) {
                        this.removeUnit(i);
                        --i;
                    }
                    break;
                case 7:
                    this.updateSpecialAbility(i);
                    break;
                case 8:
                    this.updateSpawnFall(i);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Draws one unit with its overlays. Summons use cat models. Generals use model B from levelC 3
     * and model A below that. Enemy soldiers use soldier models. Ordinary player units use enemy
     * models when idle and special models otherwise. Silenced units are drawn as a base model plus
     * an animation part, others as one sprite. Colour and blend changes are set back before the
     * method ends.
     */
    public void drawUnit(UnitState unit, boolean lowered) {
        SpriteList model;

        // Dying units fade: colour and alpha are unitGroup × 0.02, so 25 gives 0.5.
        if (unit.levelA == 3 && unit.unitGroup < 50) {
            float n2 = unit.unitGroup * 0.02F;
            SpriteRenderer.setColor(n2, n2, n2, n2);
        }

        if (unit.isSummoned) {
            model = this.resourceCache.catModels[unit.levelB];
        } else if (!unit.isPlayer) {
            if (unit.isBoosted) {
                if (unit.levelC >= 3) {
                    model = this.resourceCache.generalModelB[unit.levelB];
                } else {
                    model = this.resourceCache.generalModelA[unit.levelB];
                }
            } else {
                model = this.resourceCache.soldierModels[unit.levelB];
            }
        } else if (unit.isBoosted) {
            if (unit.levelC >= 3) {
                model = this.resourceCache.generalModelB[unit.levelB];
            } else {
                model = this.resourceCache.generalModelA[unit.levelB];
            }
        } else if (CombatMath.isIdle(unit)) {
            model = this.resourceCache.enemyModels[unit.levelB];
        } else {
            model = this.resourceCache.specialModels[unit.levelB];
        }

        // Enemies take the unflipped draw calls and player units the flipped ones.
        boolean flipped = unit.isPlayer ? false : true;
        // State 4 draws the drop effect at frame unitGroup. drawAll always passes lowered as true,
        // so the fixed spots at x 1100 and 170 are the ones used there.
        if (unit.levelA == 4) {
            if (lowered) {
                if (unit.isPlayer) {
                    this.renderer.drawFrame(this.resourceCache.dropEffectModel, 1100.0F, 600.0F, unit.unitGroup);
                } else {
                    this.renderer.drawFrameFlipped(this.resourceCache.dropEffectModel, 170.0F, 600.0F, unit.unitGroup);
                }
            } else if (unit.isPlayer) {
                this.renderer.drawFrame(this.resourceCache.dropEffectModel, unit.hpRatio - 30.0F, 600.0F, unit.unitGroup);
            } else {
                this.renderer.drawFrameFlipped(this.resourceCache.dropEffectModel, unit.hpRatio - 30.0F, 600.0F, unit.unitGroup);
            }
        }

        ImageSheet animSet;
        // Last stand tints red and chill tints yellow. Chill is set second, so it wins when both
        // apply.
        if (unit.lastStandTimer > 0) {
            SpriteRenderer.setColor(1.0F, 0.3F, 0.3F, 1.0F);
        }

        if (unit.chillTurns > 0) {
            SpriteRenderer.setColor(1.0F, 0.9F, 0.0F, 1.0F);
        }

        int frameIdx;
        if (unit.silenced) {
            if (unit.isSummoned) {
                animSet = this.resourceCache.catAnims[unit.levelB];
            } else if (unit.isPlayer) {
                animSet = this.resourceCache.enemyAnims[unit.levelB];
            } else {
                animSet = this.resourceCache.soldierAnims[unit.levelB];
            }

            // Frames past the end of the sheet are clamped to its last frame and drawn rotated by
            // (frameCount - frameIndex + 1) × 18: frameIndex 22 on a 20-frame sheet gives -18.
            frameIdx = unit.frameIndex >= animSet.frameCount ? animSet.frameCount - 1 : unit.frameIndex;
            this.renderer.drawUnitBase(model, unit, unit.hpRatio, BattleScene.groundY + unit.mpRatio, frameIdx, unit.gaugeRate);
            if (flipped) {
                if (unit.frameIndex >= animSet.frameCount) {
                    int offsetIdx = animSet.frameCount;
                    int offsetFrame = (offsetIdx - unit.frameIndex + 1) * 18;
                    this.renderer.drawPartRotated(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, animSet.frames[frameIdx].pivotX, animSet.frames[frameIdx].pivotY - 40, offsetFrame, unit.gaugeRate);
                } else {
                    this.renderer.drawPart(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.gaugeRate);
                }

                // While gaugeRate is below targetScale, an additive copy (GL_ONE, GL_ONE) is drawn
                // at a scale past the target by the same gap, so a target of 1.4 at 1.2 gives 1.6.
                // The blend then returns to GL_ONE, GL_ONE_MINUS_SRC_ALPHA.
                if (unit.targetScale > unit.gaugeRate) {
                    float gaugeRate2 = unit.targetScale + (unit.targetScale - unit.gaugeRate);
                    GLES11.glBlendFunc(1, 1);
                    if (unit.frameIndex >= animSet.frameCount) {
                        frameIdx = animSet.frameCount;
                        int offsetIdx = (frameIdx - unit.frameIndex + 1) * 18;
                        this.renderer.drawPartRotated(animSet, frameIdx - 1, unit.hpRatio, BattleScene.groundY + unit.mpRatio, animSet.frames[frameIdx - 1].pivotX, animSet.frames[frameIdx - 1].pivotY - 40, offsetIdx, unit.gaugeRate);
                    } else {
                        this.renderer.drawPart(animSet, unit.frameIndex, unit.hpRatio, BattleScene.groundY + unit.mpRatio, gaugeRate2);
                    }

                    GLES11.glBlendFunc(1, 771);
                }
            } else {
                // Player units in state 6 always take the rotated draw.
                if (unit.levelA != 6 && unit.frameIndex < animSet.frameCount) {
                    this.renderer.drawPartFlipped(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.gaugeRate);
                } else {
                    int offsetIdx = animSet.frameCount;
                    int offsetFrame = -(offsetIdx - unit.frameIndex + 1) * 18;
                    this.renderer.drawPartRotatedFlipped(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, animSet.frames[frameIdx].pivotX, animSet.frames[frameIdx].pivotY - 40, offsetFrame, unit.gaugeRate);
                }

                if (unit.targetScale > unit.gaugeRate) {
                    float gaugeRate2 = unit.targetScale + (unit.targetScale - unit.gaugeRate);
                    GLES11.glBlendFunc(1, 1);
                    if (unit.levelA != 6 && unit.frameIndex < animSet.frameCount) {
                        this.renderer.drawPartFlipped(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, gaugeRate2);
                    } else {
                        int offsetIdx = animSet.frameCount;
                        int offsetFrame = -(offsetIdx - unit.frameIndex + 1) * 18;
                        this.renderer.drawPartRotatedFlipped(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, animSet.frames[frameIdx].pivotX, animSet.frames[frameIdx].pivotY - 40, offsetFrame, gaugeRate2);
                    }

                    GLES11.glBlendFunc(1, 771);
                }
            }
        } else if (flipped) {
            this.renderer.drawUnitSprite(model, unit, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.frameIndex, unit.gaugeRate);
        } else {
            this.renderer.drawUnitSpriteFlipped(model, unit, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.frameIndex, unit.gaugeRate);
        }

        if (unit.lastStandTimer > 0) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        if (unit.chillTurns > 0) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        // While slots[0] lasts, the unit is drawn again in additive cyan, then the passive overlay
        // follows: 0.8 scale for idle ordinary units, 1.3 for non-idle ones, and the plain draw
        // for idle boosted units. Frame slots[1] is added from 442.
        if (unit.slots[0] > 0) {
            SpriteRenderer.setColor(0.0F, 1.0F, 1.0F, 1.0F);
            GLES11.glBlendFunc(1, 1);
            if (unit.silenced) {
                if (unit.isSummoned) {
                    animSet = this.resourceCache.catAnims[unit.levelB];
                } else if (unit.isPlayer) {
                    animSet = this.resourceCache.enemyAnims[unit.levelB];
                } else {
                    animSet = this.resourceCache.soldierAnims[unit.levelB];
                }

                frameIdx = unit.frameIndex >= animSet.frameCount ? animSet.frameCount - 1 : unit.frameIndex;
                this.renderer.drawUnitBase(model, unit, unit.hpRatio, BattleScene.groundY + unit.mpRatio, frameIdx, unit.gaugeRate);
                if (flipped) {
                    if (unit.frameIndex >= animSet.frameCount) {
                        frameIdx = animSet.frameCount - 1;
                        int offsetIdx = (animSet.frameCount - unit.frameIndex + 1) * 18;
                        this.renderer.drawPartRotated(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, animSet.frames[frameIdx].pivotX, animSet.frames[frameIdx].pivotY - 40, offsetIdx, unit.gaugeRate);
                    } else {
                        this.renderer.drawPart(animSet, unit.frameIndex, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.gaugeRate);
                    }

                    if (unit.targetScale > unit.gaugeRate) {
                        float gaugeRate2 = unit.targetScale + (unit.targetScale - unit.gaugeRate);
                        GLES11.glBlendFunc(1, 1);
                        if (unit.frameIndex >= animSet.frameCount) {
                            frameIdx = animSet.frameCount - 1;
                            int offsetIdx = (animSet.frameCount - unit.frameIndex + 1) * 18;
                            this.renderer.drawPartRotated(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, animSet.frames[frameIdx].pivotX, animSet.frames[frameIdx].pivotY - 40, offsetIdx, unit.gaugeRate);
                        } else {
                            this.renderer.drawPart(animSet, unit.frameIndex, unit.hpRatio, BattleScene.groundY + unit.mpRatio, gaugeRate2);
                        }

                        GLES11.glBlendFunc(1, 771);
                    }
                } else {
                    if (unit.levelA != 6 && unit.frameIndex < animSet.frameCount) {
                        this.renderer.drawPartFlipped(animSet, unit.frameIndex, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.gaugeRate);
                    } else {
                        frameIdx = animSet.frameCount - 1;
                        int offsetIdx = -(animSet.frameCount - unit.frameIndex + 1) * 18;
                        this.renderer.drawPartRotatedFlipped(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, animSet.frames[frameIdx].pivotX, animSet.frames[frameIdx].pivotY - 40, offsetIdx, unit.gaugeRate);
                    }

                    if (unit.targetScale > unit.gaugeRate) {
                        float gaugeRate2 = unit.targetScale + (unit.targetScale - unit.gaugeRate);
                        GLES11.glBlendFunc(1, 1);
                        if (unit.levelA != 6 && unit.frameIndex < animSet.frameCount) {
                            this.renderer.drawPartFlipped(animSet, unit.frameIndex, unit.hpRatio, BattleScene.groundY + unit.mpRatio, gaugeRate2);
                        } else {
                            frameIdx = animSet.frameCount - 1;
                            int offsetIdx = -(animSet.frameCount - unit.frameIndex + 1) * 18;
                            this.renderer.drawPartRotatedFlipped(animSet, frameIdx, unit.hpRatio, BattleScene.groundY + unit.mpRatio, animSet.frames[frameIdx].pivotX, animSet.frames[frameIdx].pivotY - 40, offsetIdx, gaugeRate2);
                        }

                        GLES11.glBlendFunc(1, 771);
                    }
                }
            } else if (flipped) {
                this.renderer.drawUnitSprite(model, unit, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.frameIndex, unit.gaugeRate);
            } else {
                this.renderer.drawUnitSpriteFlipped(model, unit, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.frameIndex, unit.gaugeRate);
            }

            GLES11.glBlendFunc(1, 771);
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            if (!unit.isBoosted && CombatMath.isIdle(unit)) {
                this.renderer.drawScaled(this.resourceCache.passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.mpRatio, 0.0F, 0.0F, 0.8F);
            } else if (!CombatMath.isIdle(unit)) {
                this.renderer.drawScaled(this.resourceCache.passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.mpRatio, 0.0F, 0.0F, 1.3F);
            } else {
                this.renderer.drawAt(this.resourceCache.passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.mpRatio, 0.0F);
            }

            if (unit.slots[1] >= 442) {
                this.renderer.drawFrame(this.resourceCache.passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.slots[1]);
            }
        }

        if (unit.levelA == 3 && unit.unitGroup < 50) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        // An active chain with stacks left shows passive frame chainTimer, 60 above screenPos for
        // boosted units and 35 for others.
        if (unit.chainCount == 0 && unit.chainStacks > 0) {
            if (unit.isBoosted) {
                this.renderer.drawFrame(this.resourceCache.passiveEffectModel, unit.screenPos[0], unit.screenPos[1] - 60.0F, unit.chainTimer);
            } else {
                this.renderer.drawFrame(this.resourceCache.passiveEffectModel, unit.screenPos[0], unit.screenPos[1] - 35.0F, unit.chainTimer);
            }
        }

        // actionPoints protection shows frames 62 to 119, from 119 - actionPoints % 58, at the
        // unit's front. The y used is the average of groundY + mpRatio and screenPos[1] + 30.
        if (unit.actionPoints > 0) {
            frameIdx = 120 - unit.actionPoints % 58 - 1;
            float halfWidth = (unit.mpRatio + BattleScene.groundY + unit.screenPos[1] + 30.0F) / 2.0F;
            if (flipped) {
                this.renderer.drawEffect(this.resourceCache.passiveEffectModel, unit.hpRatio + unit.zone, halfWidth, 1.0F, frameIdx);
            } else {
                this.renderer.drawEffectFlipped(this.resourceCache.passiveEffectModel, unit.hpRatio - unit.zone, halfWidth, 1.0F, frameIdx);
            }
        }

        if (unit.lastStandTimer > 0) {
            // Last stand loops frames 546 to 604 from 604 - lastStandTimer % 59.
            frameIdx = 605 - unit.lastStandTimer % 59 - 1;
            float halfWidth = (unit.mpRatio + BattleScene.groundY + unit.screenPos[1] + 30.0F) / 2.0F;
            if (flipped) {
                this.renderer.drawEffect(this.resourceCache.passiveEffectModel, unit.hpRatio, halfWidth, 1.0F, frameIdx);
            } else {
                this.renderer.drawEffectFlipped(this.resourceCache.passiveEffectModel, unit.hpRatio, halfWidth, 1.0F, frameIdx);
            }
        }

        if (unit.chillTurns > 0 && unit.levelA != 3 && unit.levelA != 6) {
            // Chill loops frames 652 to 702 from chillPower, and is not shown in states 3 and 6.
            frameIdx = 702 - unit.chillPower % 51;
            float halfWidth = (unit.mpRatio + BattleScene.groundY + unit.screenPos[1] + 30.0F) / 2.0F;
            this.renderer.drawEffect(this.resourceCache.passiveEffectModel, unit.hpRatio, halfWidth, 1.0F, frameIdx);
        }

        // The revive effect shows at frame reviveTimer for boosted units while both reviveTimer
        // and unitGroup are within its frame count.
        if (unit.isBoosted && unit.reviveTimer > 0 && unit.reviveTimer < this.resourceCache.reviveEffectModel.frameCount && unit.unitGroup > 0 && unit.unitGroup <= this.resourceCache.reviveEffectModel.frameCount) {
            this.renderer.drawFrame(this.resourceCache.reviveEffectModel, unit.hpRatio + 30.0F, 0.0F, unit.reviveTimer);
        }

    }

    /**
     * Draws in three passes for layering: units in state 6 first, then the rest, then units in
     * states 7 and 4 and non-idle units in state 2 on top. Each unit falls into exactly one pass
     * and is drawn with its hp bar and status icons. Speech bubbles come last, unless flags[6] is
     * nonzero.
     */
    public void drawAll() {
        for (int i = 0; i < this.unitCount; ++i) {
            if (this.units[i].levelA == 6) {
                this.drawUnit(this.units[i], true);
                this.stage.view.drawHpBar(this.units[i]);
                this.stage.view.drawStatusIcons(this.units[i]);
            }
        }

        int i;

        for (i = 0; i < this.unitCount; ++i) {
            if (this.units[i].levelA != 7 && this.units[i].levelA != 4 && this.units[i].levelA != 6 && (this.units[i].levelA != 2 || CombatMath.isIdle(this.units[i]))) {
                this.drawUnit(this.units[i], true);
                this.stage.view.drawHpBar(this.units[i]);
                this.stage.view.drawStatusIcons(this.units[i]);
            }
        }

        for (i = 0; i < this.unitCount; ++i) {
            if (this.units[i].levelA == 7 || this.units[i].levelA == 4 || this.units[i].levelA == 2 && !CombatMath.isIdle(this.units[i])) {
                this.drawUnit(this.units[i], true);
                this.stage.view.drawHpBar(this.units[i]);
                this.stage.view.drawStatusIcons(this.units[i]);
            }
        }

        if (GameView.saveData.flags[6] == 0) {
            this.drawUnitBars();
        }

    }

    /**
     * Applies the element cycle and then resistances. An attack of element typeIndex does 1.3
     * times damage against the element it beats and is divided by 1.3 against the one that beats
     * it. The two resistances then remove their percents in turn: 100 from element 0 on element 2
     * is 130, less 10 percent is 117, and less another 10 percent is 105.3.
     */
    public float computeAdjustedDamage(float baseDamage, int typeIndex, int statusId, float[] resists) {
        float reductionRate = baseDamage;
        switch (typeIndex) {
            case 0:
                if (statusId == 2) {
                    reductionRate = baseDamage * 1.3F;
                } else if (statusId == 1) {
                    reductionRate = baseDamage / 1.3F;
                }
                break;
            case 1:
                if (statusId == 0) {
                    reductionRate = baseDamage * 1.3F;
                } else if (statusId == 2) {
                    reductionRate = baseDamage / 1.3F;
                }
                break;
            case 2:
                if (statusId == 1) {
                    reductionRate = baseDamage * 1.3F;
                } else if (statusId == 0) {
                    reductionRate = baseDamage / 1.3F;
                }
        }

        reductionRate -= resists[typeIndex] * reductionRate / 100.0F;
        reductionRate -= resists[3] * reductionRate / 100.0F;
        return reductionRate;
    }

    /**
     * Deals damage to one unit after elements and resistances, and returns true only when this hit
     * sent the unit into deathState. Units with actionPoints above 0, or in states 3 and 6, take
     * nothing and return false. Buff 17 starts a last stand the first time hp drops below 1: the
     * gauge refills, and hp is held at 1 until tickUnit sees lastStandTimer end.
     */
    private boolean applyElementDamage(UnitState unit, float damage, int deathState, int element) {
        if (unit.actionPoints > 0) {
            return false;
        } else if (unit.levelA != 3 && unit.levelA != 6) {
            damage = this.computeAdjustedDamage(damage, element, unit.statusB, unit.resistances);
            unit.hp[0] -= damage;
            unit.blockCount = BattleScene.hitDisplayTime;

            for (int i = 0; i < 2; ++i) {
                if (unit.buffSlotA[i] == 17 && unit.buffSlotC[i] == 0 && unit.hp[0] < 1.0F) {
                    unit.buffSlotC[i] = 1;
                    unit.rangeBuf[0] = unit.rangeBuf[1];
                    unit.lastStandTimer = unit.buffSlotB[i];
                }

                // Buff 26 passes the absorbed damage to boostAllies, limited to the hp the hit
                // found and zero during last stand.
                if (unit.buffSlotA[i] == 26) {
                    if (unit.lastStandTimer > 0) {
                        damage = 0.0F;
                    } else if (unit.hp[0] < 0.0F) {
                        damage += unit.hp[0];
                    }

                    this.resourceCache.boostAllies(unit, damage, this.unitCount, this.units, i);
                }
            }

            if (unit.lastStandTimer > 0) {
                unit.hp[0] = 1.0F;
            }

            if (unit.hp[0] <= 0.0F) {
                this.resourceCache.setUnitState(unit, deathState, 100);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The same as applyElementDamage without element or resistance changes; a killed unit goes to
     * state 6.
     */
    private boolean applyDamage(UnitState unit, float damage) {
        if (unit.actionPoints > 0) {
            return false;
        } else if (unit.levelA != 3 && unit.levelA != 6) {
            unit.hp[0] -= damage;
            unit.blockCount = BattleScene.hitDisplayTime;

            for (int i = 0; i < 2; ++i) {
                if (unit.buffSlotA[i] == 17 && unit.buffSlotC[i] == 0 && unit.hp[0] < 1.0F) {
                    unit.buffSlotC[i] = 1;
                    unit.rangeBuf[0] = unit.rangeBuf[1];
                    unit.lastStandTimer = unit.buffSlotB[i];
                }

                if (unit.buffSlotA[i] == 26) {
                    if (unit.lastStandTimer > 0) {
                        damage = 0.0F;
                    } else if (unit.hp[0] < 0.0F) {
                        damage += unit.hp[0];
                    }

                    this.resourceCache.boostAllies(unit, damage, this.unitCount, this.units, i);
                }
            }

            if (unit.lastStandTimer > 0) {
                unit.hp[0] = 1.0F;
            }

            if (unit.hp[0] <= 0.0F) {
                this.resourceCache.setUnitState(unit, 6, 100);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Lands one hero-skill hit on the unit: a push, then chain-scaled damage through applyDamage.
     * A surviving target plays a hit sound while the actor has hitSounds left. While netStatus is
     * 0 or less, the net counter advances and is encoded again on each hit. The number shows
     * unless flags[6] is 2 or more, and the effect shows only on the actor's first five hits.
     * Returns true when the hit killed.
     */
    public boolean applyActorSkill(ActorState actor, int targetUnitIndex, float centerX, float predictX) {
        UnitState target = this.units[targetUnitIndex];
        CombatMath.addMomentum(target, actor.knockback);
        float damage = CombatMath.scaleDamage(actor.chainType, actor.chainValue, actor.damage);
        boolean effective = this.applyDamage(target, damage);
        if (!effective && actor.hitSounds > 0) {
            Sound.PlayEffSnd(MathUtil.random(2) + 11);
            --actor.hitSounds;
        }

        if (this.stage.view.netStatus <= 0) {
            this.stage.view.netCounter++;
            this.stage.view.netCode = NativeUtils.Net_Encode(this.stage.view.netCounter);
        }

        if (target.actionPoints <= 0 && GameView.saveData.flags[6] < 2) {
            this.stage.gameContext.scene.effects.spawnNumber(0, centerX, predictX - 40.0F, (int) damage);
        }

        if (actor.hitCount++ < 5) {
            this.stage.gameContext.scene.effects.spawnEffect(1, centerX, predictX, actor.effectType, 0);
        }

        return effective;
    }

    /**
     * Strikes player units strictly between minX and maxX for calcBonus / 100 × hud.baseSpeed, so
     * a bonus of 150 at speed 40 deals 60. Each unit is stunned in state 8 for 120 plus
     * random(30), pushed by 50 in damageMode 1, and shown number 9. The hp is cut directly, so
     * actionPoints do not protect, and units in state 3 or 6 skip the last-stand and death checks.
     */
    public void damageInRange(float minX, float maxX) {
        float baseDamage = UpgradeCurve.calcBonus(GameView.saveData.heroIndex, GameView.saveData.chapterStars[GameView.saveData.heroIndex], true) / 100.0F * this.stage.hud.baseSpeed;

        for (int i = 0; i < this.unitCount; ++i) {
            UnitState unit = this.units[i];
            if (unit.isPlayer && unit.hpRatio > minX && unit.hpRatio < maxX) {
                if (this.stage.view.damageMode == 1) {
                    CombatMath.addMomentum(unit, 50.0F);
                }

                this.resourceCache.setUnitState(unit, 8, MathUtil.random(30) + 120);
                this.spawnDamageText(unit, true, false);
                this.stage.gameContext.scene.effects.spawnNumber(9, unit.hpRatio, BattleScene.groundY + unit.mpRatio - 40.0F, (int) baseDamage);
                unit.hp[0] -= baseDamage;
                unit.blockCount = BattleScene.hitDisplayTime;
                if (unit.levelA != 3 && unit.levelA != 6) {
                    for (int k = 0; k < 2; ++k) {
                        if (unit.buffSlotA[k] == 17 && unit.buffSlotC[k] == 0 && unit.hp[0] < 1.0F) {
                            unit.buffSlotC[k] = 1;
                            unit.rangeBuf[0] = unit.rangeBuf[1];
                            unit.lastStandTimer = unit.buffSlotB[k];
                        }
                    }

                    if (unit.lastStandTimer > 0) {
                        unit.hp[0] = 1.0F;
                    }

                    if (unit.hp[0] <= 0.0F) {
                        this.resourceCache.setUnitState(unit, 6, 100);
                    }
                }
            }
        }

    }

    // The shared unit sprites under the name the HUD draws the status sheet by.
    public UnitManager effects;

    /** Next free entry of knockedUnits, filled by the shared unit manager's state 5. */
    public int queueCount;

    // The names the HUD, the turn queue and the other unit managers call these by.
    public void selectSlot(int type) {
        commandNewestUnit(type);
    }

    public void setNewestState(int type) {
        commandNewestUnit(type);
    }

    public boolean isUnitReady(int slotIdx) {
        return isActive(slotIdx);
    }

    public void releaseUnit(int slotIdx) {
        chooseAbility(slotIdx);
    }

    /** A scheduled hit of the hero skill: the units between the two x values are struck. */
    public void playEvent(int minX, int maxX) {
        damageInRange(minX, maxX);
    }

    /**
     * Runs the revive grant of applyStatusEffects for the unit; no chain field is read.
     */
    public void applyChainBonus(UnitState unit) {
        applyStatusEffects(unit);
    }

    public int findSupportSource(UnitState unit) {
        return findSupportIndex(unit);
    }

    /**
     * The same search as findSupportSource: both return the index of the supporting unit, or -1.
     */
    public int findSupportTarget(UnitState unit) {
        return findSupportIndex(unit);
    }
}
