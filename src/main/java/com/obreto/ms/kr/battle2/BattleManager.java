/*
 * Runs one battle's units out of a fixed pool of 121 UnitState records, of which the first
 * unitCount are live. Each frame, update calls updateTimers on a unit and then dispatches on its
 * levelA (written by setUnitState) to the idle, walk, attack, dying, drop, skill or knockback
 * handler; draw then renders the live units in two layers. Attacks go from autoAttack through
 * setUnitState state 2 into updateAttack, which strikes directly, sweeps an area or fires
 * projectiles; strikeTarget, applySkillEffect and strikeWithSkill end in applyDamage and
 * computeDamage, and a kill goes back into setUnitState. spawnUnit fills the next record from a
 * StageRecord row plus save and item bonuses, and removeUnit closes the gap and repairs target and
 * projectile indices. saveLaneState, summonSlots and refreshSlotIndices keep the battle scene's
 * three lane slots pointing at enemy generals. loadAssets must run before generals spawn, because
 * spawnUnit reads generalTiers, and releaseAssets only after it.
 */
package com.obreto.ms.kr.battle2;

import com.obreto.ms.battle.StageRecord;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleScene;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.ActorState;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitManager;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.GuildConfig;
import com.obreto.ms.kr.ui.QuestRecord;

/**
 * One manager belongs to a BattleScene and fills the scene's shared unitAssets holder. Other code
 * reads the public units array and unitCount directly, and setUnitState may also consult the unit
 * controllers of the scenes for game states 60, 70 and 80.
 */
public class BattleManager {

    public static int maxSummonCount = 10;
    /**
     * Sizes the soldier model and sheet arrays in loadAssets and bounds the release loop. The
     * switch in loadAssets names files for three soldier types only, so with a larger count the
     * extra entries would be created with no file queued.
     */
    public static int soldierTypeCount = 3;
    /**
     * Sizes the cat arrays in loadAssets; releaseAssets walks a literal 3 rather than this field,
     * so the two have to stay equal.
     */
    public static int catTypeCount = 3;

    /**
     * Number of live records at the front of units. spawnUnit writes at this index and then raises
     * it; removeUnit shifts later records down and lowers it, so any index held elsewhere can
     * change on every removal.
     */
    public int unitCount;
    /**
     * Count of live player-side units, raised in spawnUnit only after the capacity check and
     * lowered in removeUnit. computeDamage multiplies all damage by 1.1 when this is above 25 and
     * by 1.2 when it is above 35.
     */
    public int friendlyCount;
    /**
     * Delay counter for the end-of-battle report in refreshSlotIndices. reset sets it to 0, so the
     * first call with every lane used only lowers it to -1; the second call sends the report and
     * sets it to 400, and a repeat then needs about 400 more calls.
     */
    int fallbackTimer;
    /**
     * True while summonSlots replaces a lane's generals. removeUnit and spawnUnit both call
     * refreshSlotIndices, which returns early while this is set, so its lane switch cannot start
     * summonSlots again in the middle of a refill.
     */
    boolean refreshing;
    BattleScene game;
    SpriteRenderer view;
    public UnitState[] units;
    UnitManager assets;
    /**
     * Per hero index, which general model files loadAssets queues: 1 queues only the _0 file, 2
     * only the _1 file and 3 both. spawnUnit copies the entry into a general's stunTurns, which
     * then offsets its skill and death sounds.
     */
    public int[] generalTiers;
    /**
     * Flags per enemy type, special type and hero index, cleared and then set in loadAssets. Only
     * flagged entries get a model created; the rest stay null for releaseAssets to skip.
     */
    public boolean[] enemyPresent;
    public boolean[] specialEnemyPresent;
    public boolean[] generalPresent;
    /**
     * Design screen size captured at construction. autoAttack ignores units at or beyond baseX +
     * 20, player units spawn at baseX + 150, and updateDrop uses baseX as the reach of its landing
     * push.
     */
    int baseX;
    int baseY;

    /**
     * Creates all 121 records once and reuses them. removeUnit copies record contents down instead
     * of moving the objects, so each record object stays at its index for the life of the manager.
     */
    public BattleManager(final BattleScene game) {
        this.refreshing = false;
        this.game = game;
        this.view = game.graphics;
        this.units = new UnitState[121];
        for (int i = 0; i < 121; ++i) {
            this.units[i] = new UnitState();
        }
        // The asset holder is the battle scene's unitAssets, so loadAssets and releaseAssets fill
        // and empty the same object that draw calls drawUnit on.
        this.assets = this.game.game.battleScene.unitAssets;
        this.baseX = Screen.designWidth;
        this.baseY = Screen.designHeight;
    }

    /**
     * Prepares for a new battle by zeroing the counters and setting both DamageCalc scales to 350.
     * The records keep their old field values; unitCount 0 hides them until spawnUnit refills each
     * one.
     */
    public void reset() {
        StageText.initTextPool();
        DamageCalc.dmgScaleA = 350;
        DamageCalc.dmgScaleB = 350;
        this.unitCount = 0;
        this.refreshing = false;
        this.friendlyCount = 0;
        this.fallbackTimer = 0;
    }

    /**
     * Creates empty SpriteList and ImageSheet holders and hands each one with its file name to
     * GameView's queue; nothing is read here. It also builds the presence and tier tables, so
     * enemy, special and general models are queued only for types flagged for this battle.
     */
    public void loadAssets() {
        this.assets.soldierModels = new SpriteList[BattleManager.soldierTypeCount];
        this.assets.soldierAnims = new ImageSheet[BattleManager.soldierTypeCount];
        for (int i = 0; i < BattleManager.soldierTypeCount; ++i) {
            this.assets.soldierModels[i] = new SpriteList();
            this.assets.soldierAnims[i] = new ImageSheet();
            // The soldier model changes every five levels of the hero's unit. Level 12 gives k =
            // 2, so type 0 queues soldier_a02.fda and soldier_a02_part00.ida.
            int k = GameView.saveData.unitLevels[GameView.saveData.heroIndex][i] / 5;
            switch (i) {
                case 0: {
                    GameView.queueDrawTextEvent(this.assets.soldierModels[i], String.format("soldier_a%02d.fda", new Object[]{k}));
                    GameView.queueImageTextEvent(this.assets.soldierAnims[i], String.format("soldier_a%02d_part00.ida", new Object[]{k}));
                    break;
                }
                case 1: {
                    GameView.queueDrawTextEvent(this.assets.soldierModels[i], String.format("soldier_b%02d.fda", new Object[]{k}));
                    GameView.queueImageTextEvent(this.assets.soldierAnims[i], String.format("soldier_b%02d_part00.ida", new Object[]{k}));
                    break;
                }
                case 2: {
                    GameView.queueDrawTextEvent(this.assets.soldierModels[i], String.format("soldier_c%02d.fda", new Object[]{k}));
                    GameView.queueImageTextEvent(this.assets.soldierAnims[i], String.format("soldier_c%02d_part00.ida", new Object[]{k}));
                    break;
                }
            }
        }
        // Sized from the tables, which load after the scenes are made.
        this.generalTiers = new int[GameView.heroCount];
        this.enemyPresent = new boolean[GameView.heroCount];
        this.specialEnemyPresent = new boolean[GameView.heroCount];
        this.generalPresent = new boolean[GameView.heroCount];
        MathUtil.fill(this.enemyPresent, false);
        MathUtil.fill(this.specialEnemyPresent, false);
        MathUtil.fill(this.generalPresent, false);
        MathUtil.fillInts(this.generalTiers, 0);
        // For each hero index, every board slot that holds a unit (setSlot not negative) and whose
        // toIndex matches marks the general present and raises its tier. A first match at
        // normalized level 3 or more gives 2, and a lower one gives 1. Any later match then gives
        // 3, unless every match so far is below level 3, which keeps 1. Example: level 1 then
        // level 4 ends at 3; two level 1 slots stay at 1.
        for (int j = 0; j < GameView.heroCount; ++j) {
            for (int l = 0; l < 9; ++l) {
                int n = this.game.board.setSlot(l);
                if (n >= 0) {
                    int j2 = DamageCalc.toIndex(n, true);
                    int l2 = DamageCalc.normalizeLevel(false, n, 1, true);
                    if (j2 == j) {
                        this.generalPresent[j] = true;
                        if (l2 >= 3) {
                            if (this.generalTiers[j] >= 1) {
                                this.generalTiers[j] = 3;
                            } else {
                                this.generalTiers[j] = 2;
                            }
                        } else if (this.generalTiers[j] > 1) {
                            this.generalTiers[j] = 3;
                        } else {
                            this.generalTiers[j] = 1;
                        }
                    }
                }
            }
        }
        // battleTurn.tallyTargets receives the four arrays before they are read below, so any
        // entries it sets also get their models queued.
        this.game.game.battleScene.battleTurn.tallyTargets(this.enemyPresent, this.specialEnemyPresent, this.generalPresent, this.generalTiers);
        this.assets.enemyModels = new SpriteList[GameView.enemyTypeCount];
        this.assets.enemyAnims = new ImageSheet[GameView.enemyTypeCount];
        // Enemy model names use three digits and sheet names two. Type 7 queues enemy_007.fda and
        // enemy07_part00.ida.
        for (int k2 = 0; k2 < GameView.enemyTypeCount; ++k2) {
            if (this.enemyPresent[k2]) {
                this.assets.enemyModels[k2] = new SpriteList();
                GameView.queueDrawTextEvent(this.assets.enemyModels[k2], String.format("enemy_%03d.fda", new Object[]{k2}));
                this.assets.enemyAnims[k2] = new ImageSheet();
                GameView.queueImageTextEvent(this.assets.enemyAnims[k2], String.format("enemy%02d_part00.ida", new Object[]{k2}));
            }
        }
        this.assets.specialModels = new SpriteList[GameView.specialCount];
        for (int l2 = 0; l2 < GameView.specialCount; ++l2) {
            if (this.specialEnemyPresent[l2]) {
                this.assets.specialModels[l2] = new SpriteList();
                GameView.queueDrawTextEvent(this.assets.specialModels[l2], String.format("enemy_s%02d.fda", new Object[]{l2}));
            }
        }
        this.assets.generalModelA = new SpriteList[GameView.heroCount];
        this.assets.generalModelB = new SpriteList[GameView.heroCount];
        for (int i2 = 0; i2 < GameView.heroCount; ++i2) {
            // Tier 2 queues only the _1 file into generalModelB, tier 3 queues both, and any other
            // tier queues only the _0 file into generalModelA. Both holders are created either
            // way, so releaseAssets finds two non-null entries for every present general.
            if (this.generalPresent[i2]) {
                this.assets.generalModelA[i2] = new SpriteList();
                this.assets.generalModelB[i2] = new SpriteList();
                if (this.generalTiers[i2] == 2) {
                    GameView.queueDrawTextEvent(this.assets.generalModelB[i2], String.format("general%03d_1.fda", new Object[]{i2}));
                } else if (this.generalTiers[i2] == 3) {
                    GameView.queueDrawTextEvent(this.assets.generalModelB[i2], String.format("general%03d_1.fda", new Object[]{i2}));
                    GameView.queueDrawTextEvent(this.assets.generalModelA[i2], String.format("general%03d_0.fda", new Object[]{i2}));
                } else {
                    GameView.queueDrawTextEvent(this.assets.generalModelA[i2], String.format("general%03d_0.fda", new Object[]{i2}));
                }
            }
        }
        // Shared effect models. updateDrop ends a drop-in when its stateTimer reaches
        // dropEffectModel.frameCount, and updateTimers bounds resurrection timing by
        // reviveEffectModel.frameCount, so these frame counts set those durations.
        this.assets.dropEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(this.assets.dropEffectModel, "ef_unitdrop.fda");
        this.assets.passiveEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(this.assets.passiveEffectModel, "ef_passive.fda");
        this.assets.catModels = new SpriteList[BattleManager.catTypeCount];
        this.assets.catAnims = new ImageSheet[BattleManager.catTypeCount];
        for (int j3 = 0; j3 < BattleManager.catTypeCount; ++j3) {
            this.assets.catModels[j3] = new SpriteList();
            GameView.queueDrawTextEvent(this.assets.catModels[j3], String.format("cat%02d.fda", new Object[]{j3}));
            this.assets.catAnims[j3] = new ImageSheet();
            GameView.queueImageTextEvent(this.assets.catAnims[j3], String.format("cat%02d_part00.ida", new Object[]{j3}));
        }
        this.assets.reviveEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(this.assets.reviveEffectModel, "ef_resurrect.fda");
    }

    /**
     * Releases everything loadAssets created and nulls the arrays, so it has to follow a
     * loadAssets call. Soldier and cat entries are released without null checks because loadAssets
     * creates each of them. Enemy, special and general entries are checked because only flagged
     * types were created.
     */
    public void releaseAssets() {
        for (int i = 0; i < BattleManager.soldierTypeCount; ++i) {
            ResourceLoader.releaseSprite(this.assets.soldierModels[i]);
            ResourceLoader.releaseAtlas(this.assets.soldierAnims[i]);
            this.assets.soldierModels[i] = null;
            this.assets.soldierAnims[i] = null;
        }
        this.assets.soldierAnims = null;
        this.assets.soldierModels = null;
        for (int j = 0; j < GameView.enemyTypeCount; ++j) {
            if (this.assets.enemyModels[j] != null) {
                ResourceLoader.releaseSprite(this.assets.enemyModels[j]);
            }
            if (this.assets.enemyAnims[j] != null) {
                ResourceLoader.releaseAtlas(this.assets.enemyAnims[j]);
            }
            this.assets.enemyAnims[j] = null;
            this.assets.enemyModels[j] = null;
        }
        this.assets.enemyAnims = null;
        this.assets.enemyModels = null;
        for (int k = 0; k < GameView.specialCount; ++k) {
            if (this.assets.specialModels[k] != null) {
                ResourceLoader.releaseSprite(this.assets.specialModels[k]);
            }
            this.assets.specialModels[k] = null;
        }
        this.assets.specialModels = null;
        for (int l = 0; l < GameView.heroCount; ++l) {
            if (this.assets.generalModelA[l] != null) {
                ResourceLoader.releaseSprite(this.assets.generalModelA[l]);
            }
            this.assets.generalModelA[l] = null;
            if (this.assets.generalModelB[l] != null) {
                ResourceLoader.releaseSprite(this.assets.generalModelB[l]);
            }
            this.assets.generalModelB[l] = null;
        }
        this.assets.generalModelA = null;
        this.assets.generalModelB = null;
        ResourceLoader.releaseSprite(this.assets.dropEffectModel);
        this.assets.dropEffectModel = null;
        ResourceLoader.releaseSprite(this.assets.passiveEffectModel);
        this.assets.passiveEffectModel = null;
        for (int n = 0; n < 3; ++n) {
            ResourceLoader.releaseSprite(this.assets.catModels[n]);
            ResourceLoader.releaseAtlas(this.assets.catAnims[n]);
            this.assets.catModels[n] = null;
            this.assets.catAnims[n] = null;
        }
        this.assets.catAnims = null;
        this.assets.catModels = null;
        ResourceLoader.releaseSprite(this.assets.reviveEffectModel);
        this.assets.reviveEffectModel = null;
    }

    /**
     * Removes each unit whose turnOrder is zero or more, which covers units spawned with an
     * ordinary slotID; units from slot 100 or 1000 have turnOrder -1 and stay. The index steps
     * back after a removal because removeUnit moves the next record into the same index.
     */
    public void removeSummons() {
        for (int i = 0; i < this.unitCount; ++i) {
            if (this.units[i].turnOrder >= 0) {
                removeUnit(i);
                --i;
            }
        }
    }

    /**
     * Picks the nearest opposing unit within reach and puts the attacker into state 2 aimed at it.
     * Reach is critRate, plus a roll of MathUtil.random(defense), plus the defender's zone. With
     * critRate 100, a roll of 20 and zone 30, a target must be closer than 150 in hpRatio.
     */
    public void autoAttack(final int atkIdx) {
        final UnitState unit = this.units[atkIdx];
        // No attack while the unit is at or right of baseX + 20, which includes player units still
        // at their spawn point, baseX + 150.
        if (unit.hpRatio >= this.baseX + 20) {
            return;
        }
        if (unit.guardMode > 0) {
            return;
        }
        if (unit.slots[0] > 0) {
            return;
        }
        int defIdx = -1;
        final int atkRange = MathUtil.random(unit.defense);
        // lineSlot is recounted from zero on every call; setUnitState case 2 reads it to decide
        // whether a general switches to its skill.
        unit.lineSlot = 0;
        // Units in these CombatMath states pick no target here; updateWalk pushes opponents with
        // knockbackArea for the same five states instead.
        if (CombatMath.isState19(unit) || CombatMath.isState3(unit) || CombatMath.isState5(unit) || CombatMath.isState10(unit) || CombatMath.isState18(unit)) {
            defIdx = -1;
        }
        else {
            float minDist = 99999.0f;
            defIdx = -1;
            for (int i = 0; i < this.unitCount; ++i) {
                final UnitState defUnit = this.units[i];
                // Opponents in state 3 or 6 are skipped, and the mpRatio test below also skips
                // opponents at -50 or lower. The fall handlers move mpRatio from negative values
                // up to 0.
                if (defUnit.isPlayer != unit.isPlayer && defUnit.levelA != 6 && defUnit.levelA != 3) {
                    final float dist = Math.abs(unit.hpRatio - defUnit.hpRatio);
                    if (defUnit.mpRatio > -50.0f) {
                        if (dist < unit.critRate + atkRange + defUnit.zone && dist < minDist) {
                            defIdx = i;
                            minDist = dist;
                        }
                        // A player general whose gauge rangeBuf[0] is at or below 0 counts
                        // opponents into lineSlot. Every opponent closer than 440 counts; a
                        // farther one counts only if it is inside its zone plus this unit's reach.
                        // The continue skips only the count, not the nearest-target test above.
                        if (unit.isPlayer && unit.isBoosted && unit.rangeBuf[0] <= 0.0f) {
                            if (!(dist < 440.0f)) {
                                final float reach = unit.critRate + atkRange;
                                if (!(dist < defUnit.zone + reach)) {
                                    continue;
                                }
                            }
                            unit.lineSlot++;
                        }
                    }
                }
            }
        }
        // The guard and slots tests are repeated before committing, and units at or beyond x 1150
        // do not attack. defIdx becomes targetIndex through setUnitState; removeUnit shifts or
        // clears targetIndex so that it stays valid.
        if (defIdx < 0) {
            return;
        }
        if (unit.guardMode > 0) {
            return;
        }
        if (unit.slots[0] > 0) {
            return;
        }
        if (unit.hpRatio >= 1150.0f) {
            return;
        }
        setUnitState(unit, 2, defIdx);
    }

    /**
     * Fills units[unitCount] for a new unit and makes it live. unitId is decoded by side and kind,
     * and a StageRecord row supplies the base stats. Enemy generals add item upgrades from save
     * data, and player units get fixed multipliers plus a boost based on battle power. The unit
     * starts in state 0 with a 10-frame wait, and only then are unitCount raised and the lane
     * slots refreshed.
     */
    public void spawnUnit(final int unitId, final boolean playerSide, final boolean boosted, final int level, final int slotID, final int element, final int grade) {
        boolean isMidRange = false;
        // The record is taken and partly written before the capacity check below. The pool has 121
        // entries, so index 120 exists, and a spawn refused there leaves that record written but
        // not counted.
        final UnitState unit = this.units[this.unitCount];
        if (playerSide) {
            // Generals pack two indices into unitId: 2005 gives levelB 5 and levelC 2. The quest
            // check in setUnitState rebuilds the same number as levelB + levelC * 1000.
            if (boosted) {
                unit.levelB = unitId % 1000;
                unit.levelC = unitId / 1000;
            }
            else {
                // Ordinary player units go through DamageCalc. isMidRange is taken from the raw
                // id, then levelB becomes the table index and levelC the normalized level row.
                unit.levelB = unitId;
                isMidRange = DamageCalc.isMidRange(unit.levelB);
                unit.levelB = DamageCalc.toIndex(unit.levelB, boosted);
                unit.levelC = DamageCalc.normalizeLevel(isMidRange, unit.levelB, level, boosted);
            }
        }
        else if (boosted) {
            unit.levelB = unitId % 1000;
            unit.levelC = unitId / 1000;
        }
        else {
            unit.levelB = unitId;
            unit.levelC = DamageCalc.rowIndex(unitId, level);
        }
        // Slot ids 100 and 1000 mark summons. turnOrder -1 keeps them out of lane tracking in
        // refreshSlotIndices, out of removeSummons, and past draw's lane delay test. Their row
        // comes from rowIndex on whichever side they join.
        if (slotID != 100 && slotID != 1000) {
            unit.isSummoned = false;
            unit.turnOrder = slotID;
        }
        else {
            unit.isSummoned = true;
            unit.turnOrder = -1;
            unit.levelB = unitId;
            unit.levelC = DamageCalc.rowIndex(unitId, level);
        }
        unit.isHidden = false;
        unit.statusA = level;
        unit.isPlayer = playerSide;
        unit.isBoosted = boosted;
        unit.gaugeRate = 1.0f;
        unit.silenced = false;
        // The stat row is chosen by summon flag, side, general flag and game state 70, which
        // selects the alternate tables. setUnitState repeats a similar selection on every state
        // change to find animation frames, but it tests CombatMath.isIdle where this branch tests
        // isMidRange.
        StageRecord data = null;
        if (unit.isSummoned) {
            data = GameView.summonData[unit.levelC];
            unit.silenced = true;
        }
        else if (playerSide) {
            if (boosted) {
                data = GameView.boostedData[unit.levelB][unit.levelC];
            }
            else if (!isMidRange) {
                if (GameView.gameState == 70) {
                    data = GameView.playerDataAlt[unit.levelB][unit.levelC];
                }
                else {
                    data = GameView.unitDataBase[unit.levelB][unit.levelC];
                }
                unit.silenced = true;
            }
            else {
                data = GameView.playerDataFlat[unit.levelC];
            }
        }
        else {
            if (boosted) {
                data = GameView.boostedData[unit.levelB][unit.levelC];
            }
            else {
                if (GameView.gameState == 70) {
                    data = GameView.enemyDataAlt[unit.levelC];
                }
                else {
                    data = GameView.enemyData[unit.levelC];
                }
                unit.silenced = true;
            }
        }
        // A negative element takes the row's typeId; summonSlots passes 0 and the timed summons in
        // updateTimers pass -1. statusB is the element that computeDamage and applyElementBonus
        // compare.
        if (element >= 0) {
            unit.statusB = element;
        }
        else {
            unit.statusB = data.typeId;
        }
        // With 120 or more live units the spawn stops here, before friendlyCount or unitCount
        // change.
        if (this.unitCount >= 120) {
            return;
        }
        if (playerSide) {
            ++this.friendlyCount;
        }
        unit.hitRange = data.hitRangeBase + 1;
        unit.statusC = data.kindId;
        unit.zone = data.width;
        unit.pullForce = data.pullPower;
        unit.quickness = data.quickRate;
        unit.xOffset = data.xOffsetBase;
        unit.formation = data.formationType;
        unit.critRate = data.attackRange;
        unit.defense = data.defenseBase;
        unit.attackPower = data.attackBase;
        unit.slotA = data.slotCode;
        // moveSpeedPct is a percentage, so 150 gives 1.5. strikeTarget and applySkillEffect pass
        // this value to addMomentum as knockback.
        unit.moveSpeed = data.moveSpeedPct / 100.0f;
        unit.coordV = DamageCalc.scaledStat(unit.levelC, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
        // updateWalk advances the walk animation by 1 + coordU / 5 per frame, so coordV 20 gives
        // coordU 2 and a rate of 1.4.
        unit.coordU = unit.coordV / 10.0f;
        unit.targets[0] = data.targetOffsets[0];
        unit.targets[1] = data.targetOffsets[1];
        unit.targets[2] = data.targetOffsets[2];
        unit.orderSlot = data.orderBase;
        // Generals register their name and level text with StageText and take their sound offset
        // from generalTiers, so loadAssets must have run. They also get a skill multiplier of 1.5:
        // strikeTarget applies skillRatio when skillTarget is greater than a roll of
        // MathUtil.random(100), so with skillTarget 5 the roll must come out below 5.
        if (boosted) {
            unit.parryCount = StageText.internText(data.name);
            StageText.internText(" " + unit.statusA);
            unit.unitKind = data.weaponKind;
            unit.stunTurns = this.generalTiers[unit.levelB];
            unit.skillTarget = 5;
            unit.skillRatio = 1.5f;
        }
        else {
            // unitKind 1 sends updateAttack down its projectile branch; a row with orderBase above
            // 0 gives a unit that kind.
            if (unit.orderSlot > 0) {
                unit.unitKind = 1;
            }
            else {
                unit.unitKind = 0;
            }
            unit.skillTarget = 0;
            unit.skillRatio = 0.0f;
        }
        // chainCount -1 means no chain is running. applyDebuffNearby starts one only on units in
        // that state, and updateTimers sets it back to -1 when chainDuration runs out.
        unit.chainCount = -1;
        unit.attackCount = 0;
        unit.unitSlot = data.frameStart;
        unit.evadeRate = 1.0f;
        unit.jumpHeight = 0.0f;
        unit.fireResist = data.fireResistBase;
        unit.lateralSpeed = data.lateralBase;
        // baseDamage first takes the level value and is then recomputed by computeBaseDamage,
        // which receives the whole record and so sees the fields set above. posXY[1] is the
        // maximum; posXY[0], the current amount that damage subtracts from, is set from it at the
        // end.
        unit.baseDamage = DamageCalc.levelValue(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
        unit.baseDamage = DamageCalc.computeBaseDamage(unit);
        unit.posXY[1] = DamageCalc.growthValue(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
        unit.baseAttack = unit.baseDamage;
        unit.isFlying = false;
        unit.weaponType = 0;
        unit.hpMax = 0;
        if (isMidRange) {
            unit.visualId = data.visualA;
        }
        else {
            unit.visualId = data.visualB;
        }
        unit.blockCount = com.obreto.ms.kr.battle.BattleScene.hitFlashFrames;
        unit.aiWeightP = 0.0f;
        // Only generals whose row has bossFlag above 0 start with an ability in slot 0; otherwise
        // slot 0 is empty (-1). Slot 1 starts empty and may be filled from save data below.
        if (unit.isBoosted && data.bossFlag > 0) {
            unit.buffSlotA[0] = data.abilityCodeA;
            unit.buffSlotB[0] = data.abilityValueA;
        }
        else {
            unit.buffSlotA[0] = -1;
            unit.buffSlotB[0] = 0;
        }
        unit.buffSlotC[0] = 0;
        unit.buffSlotC[1] = 0;
        unit.buffSlotA[1] = -1;
        unit.buffSlotB[1] = 0;
        // rangeBuf[1] is a general's gauge length. updateTimers lowers rangeBuf[0] by 1 per frame
        // down to -200, autoAttack counts nearby opponents only once it is at or below 0, and
        // state 7 refills it from rangeBuf[1].
        if (unit.isBoosted) {
            unit.rangeBuf[1] = CombatMath.getInitialValue(data, grade);
        }
        else {
            unit.rangeBuf[1] = 0.0f;
        }
        // attackMult becomes the damage multiplier of applyAreaAbility and must be above 0 for
        // case 2 to switch a general to its skill. Units in the listed CombatMath states, which
        // attack through the area path, use exactly 1.
        unit.attackMult = CombatMath.getInitialRate(data, grade);
        if (CombatMath.isState2(unit) || CombatMath.isState6Or16(unit) || CombatMath.isState8(unit) || CombatMath.isState9(unit) || CombatMath.isState14(unit) || CombatMath.isState7(unit) || CombatMath.isState9(unit) || CombatMath.isState11(unit) || CombatMath.isState12(unit) || CombatMath.isState15(unit) || CombatMath.isState17(unit) || CombatMath.isState20Or21(unit)) {
            unit.attackMult = 1.0f;
        }
        unit.dodgeCount = data.dodgeBase;
        unit.slots[0] = 0;
        unit.slots[1] = 0;
        unit.guardMode = 0;
        unit.lanes[0] = 0;
        unit.lanes[1] = 0;
        unit.sortKey = 0;
        // actionPoints guards against damage. applyDamage acts only at 0 or below, and
        // updateTimers lowers it by 1 per frame while it is above -90, so the 120 set below keeps
        // player units immune for 120 frames, plus 5 per power step.
        unit.actionPoints = -90;
        unit.aimDelay = unit.gaugeRate;
        unit.autoAttack = false;
        unit.skillLevel = 0;
        unit.skillCooldown = 0;
        unit.skillRange = 0;
        unit.skillPower = 0;
        unit.resistances[0] = 0.0f;
        unit.resistances[1] = 0.0f;
        unit.resistances[2] = 0.0f;
        unit.resistances[3] = 0.0f;
        unit.reviveCount = 0;
        unit.cooldownRate = 0.0f;
        unit.counterChance = 200;
        unit.burnTurns = 0;
        unit.burnPower = 0;
        unit.buffTurns = 0;
        unit.buffPower = 0;
        unit.debuffTurns = 0;
        unit.debuffPower = 0;
        unit.shieldValue = 0;
        unit.shieldTurns = 0;
        unit.healPower = 0;
        unit.chillTurns = 0;
        unit.chillPower = 0;
        // Enemy generals read the item saved for their slot, and each positive count is copied.
        // buffTurns of 5 or more adds 10 to resistances[3], the general resistance in
        // computeDamage. buffTurns of 10 or more raises the other six counts by one before they
        // scale damage, maximum, gauge length, the wait after an attack, skill chance and skill
        // multiplier.
        if (!playerSide && boosted) {
            final int itemIndex = GameView.saveData.slotItemIndex[slotID];
            if (GameView.saveData.items.get(itemIndex).countLimit > 0) {
                unit.buffTurns = GameView.saveData.items.get(itemIndex).countLimit;
            }
            if (GameView.saveData.items.get(itemIndex).rollCount > 0) {
                unit.buffPower = GameView.saveData.items.get(itemIndex).rollCount;
            }
            if (GameView.saveData.items.get(itemIndex).hitCount > 0) {
                unit.debuffTurns = GameView.saveData.items.get(itemIndex).hitCount;
            }
            if (GameView.saveData.items.get(itemIndex).buffCount > 0) {
                unit.debuffPower = GameView.saveData.items.get(itemIndex).buffCount;
            }
            if (GameView.saveData.items.get(itemIndex).defenseCount > 0) {
                unit.shieldValue = GameView.saveData.items.get(itemIndex).defenseCount;
            }
            if (GameView.saveData.items.get(itemIndex).healCount > 0) {
                unit.shieldTurns = GameView.saveData.items.get(itemIndex).healCount;
            }
            if (GameView.saveData.items.get(itemIndex).attackCount > 0) {
                unit.healPower = GameView.saveData.items.get(itemIndex).attackCount;
            }
            if (unit.buffTurns >= 5) {
                unit.resistances[3] += 10.0f;
            }
            if (unit.buffTurns >= 10) {
                ++unit.buffPower;
                ++unit.debuffTurns;
                ++unit.debuffPower;
                ++unit.shieldValue;
                ++unit.shieldTurns;
                ++unit.healPower;
            }
            if (unit.buffPower > 0) {
                // Each step adds a table percentage of the current value. With a table entry of 5
                // and buffPower 2, baseDamage 1000 becomes 1000 + 1000 × 5 / 100 × 2 = 1100.
                unit.baseDamage += unit.baseDamage * GameConfig2.UPGRADE_CHANCES[0][1] / 100.0f * unit.buffPower;
            }
            if (unit.debuffTurns > 0) {
                unit.posXY[1] += unit.posXY[1] * GameConfig2.UPGRADE_CHANCES[1][1] / 100.0f * unit.debuffTurns;
            }
            if (unit.debuffPower > 0) {
                unit.rangeBuf[1] -= unit.rangeBuf[1] * GameConfig2.UPGRADE_CHANCES[2][1] / 100.0f * unit.debuffPower;
            }
            if (unit.shieldValue > 0) {
                // fireResist is the idle wait set after each attack, so cutting it by a share of
                // the row's base makes the general attack more often. The int cast drops any
                // fraction.
                unit.fireResist = (int) (unit.fireResist - data.fireResistBase * GameConfig2.UPGRADE_CHANCES[3][1] / 100.0f * unit.shieldValue);
            }
            if (unit.shieldTurns > 0) {
                unit.skillTarget += GameConfig2.UPGRADE_CHANCES[4][1] * unit.shieldTurns;
            }
            if (unit.healPower > 0) {
                unit.skillRatio += GameConfig2.UPGRADE_CHANCES[5][1] / 100.0f * unit.healPower;
            }
            // bonusA and bonusB add growthRate and decayRate shares of the already upgraded damage
            // and maximum, once per point of bonus. bonusA 3 with growthRate 0.1 multiplies
            // baseDamage by 1.3.
            if (GameView.saveData.items.get(itemIndex).bonusA > 0) {
                final float damage = unit.baseDamage;
                final float bonus = GuildConfig.growthRate * unit.baseDamage;
                unit.baseDamage = GameView.saveData.items.get(itemIndex).bonusA * bonus + damage;
            }
            if (GameView.saveData.items.get(itemIndex).bonusB > 0) {
                final float[] hp = unit.posXY;
                final float current = hp[1];
                final float bonus = GuildConfig.decayRate * unit.posXY[1];
                hp[1] = GameView.saveData.items.get(itemIndex).bonusB * bonus + current;
            }
            // A saved extra ability goes into slot 1. If it repeats slot 0's code, its UNIT_COSTS
            // value is added to slot 0's value and slot 1 is cleared. Codes 18, 15, 28, 32, 35 and
            // 33 are excepted: for them both slots stay filled and are handled separately.
            if (GameView.saveData.slotExtraCode[slotID] >= 0) {
                unit.buffSlotA[1] = GameView.saveData.slotExtraCode[slotID];
                if (unit.buffSlotA[0] == unit.buffSlotA[1] && unit.buffSlotA[0] != 18 && unit.buffSlotA[0] != 15 && unit.buffSlotA[0] != 28 && unit.buffSlotA[0] != 32 && unit.buffSlotA[0] != 35 && unit.buffSlotA[0] != 33) {
                    unit.buffSlotB[0] += GameConstants.UNIT_COSTS[GameView.saveData.slotExtraCode[slotID]];
                    unit.buffSlotA[1] = -1;
                }
                else {
                    unit.buffSlotB[1] = GameConstants.UNIT_COSTS[GameView.saveData.slotExtraCode[slotID]];
                }
            }
        }
        // Starting hpRatio: player units at baseX + 150 and enemy generals in one of three columns
        // by slot, so slot 4 gives 4 % 3 × 90 + 37 = 127. Other enemies start at a random spot
        // from 30 onward.
        if (playerSide) {
            unit.hpRatio = this.baseX + 150;
        }
        else if (unit.isBoosted) {
            unit.hpRatio = slotID % 3 * 90 + 37;
        }
        else {
            unit.hpRatio = MathUtil.random(500) + 30;
        }
        unit.mpRatio = 0.0f;
        unit.levelA = 0;
        unit.drawFrame = 0;
        // State 0 with value 10 gives a short idle wait and sets moveStep from the row, which
        // speedLimit then copies so the animation starts on the idle frame.
        setUnitState(unit, 0, 10);
        unit.speedLimit = unit.moveStep;
        // unitCount still equals this unit's index here, so findSupportTarget and the loop in
        // applyDebuffNearby see only the units already live. Codes 13 and 27 on the new unit start
        // a chain on matching allies, and the same codes on an existing ally start one on the new
        // unit.
        final int supportIdx = findSupportTarget(unit);
        for (int c = 0; c < 2; ++c) {
            if (unit.buffSlotA[c] == 13 || unit.buffSlotA[c] == 27) {
                applyDebuffNearby(this.unitCount, 0, unit.buffSlotB[c], unit.buffSlotA[c]);
            }
            if (supportIdx >= 0 && (this.units[supportIdx].buffSlotA[c] == 13 || this.units[supportIdx].buffSlotA[c] == 27)) {
                CombatMath.startAttack(unit, 0, 58, this.units[supportIdx].buffSlotB[c]);
            }
        }
        // Player units are scaled after the row stats. A general's maximum is multiplied by 5 to
        // 5.9 depending on slotA, its damage by 2.7, and its gauge length is halved. Other units
        // get 2.7 and 5, or 1.8 and 2.5 when CombatMath.isIdle holds.
        if (unit.isPlayer) {
            if (unit.isBoosted) {
                switch (unit.slotA) {
                    case 0: {
                        unit.posXY[1] *= 5.0f;
                        break;
                    }
                    case 1: {
                        unit.posXY[1] *= 5.2f;
                        break;
                    }
                    case 2: {
                        unit.posXY[1] *= 5.4f;
                        break;
                    }
                    case 3: {
                        unit.posXY[1] *= 5.9f;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                unit.baseDamage *= 2.7f;
                unit.rangeBuf[1] *= 0.5f;
                unit.rangeBuf[0] = unit.rangeBuf[1];
            }
            else if (!CombatMath.isIdle(unit)) {
                unit.baseDamage *= 2.7f;
                unit.posXY[1] *= 5.0f;
            }
            else {
                unit.baseDamage *= 1.8f;
                unit.posXY[1] *= 2.5f;
            }
            unit.coordV *= 1.6f;
            unit.coordU *= 1.6f;
            unit.actionPoints = 120;
            // Strengthen the unit once more for every step the battle power exceeds 600.
            for (int step = 1; this.game.power / step > 600.0f; ++step) {
                // With power 1500 the body runs for step 1 (1500 > 600) and step 2 (750 > 600) and
                // the loop stops at step 3 (500). That gives two rounds of 5 percent boosts, each
                // also shortening the gauge by 10 percent; at power 600 or less there are none.
                unit.coordV *= 1.05f;
                unit.coordU *= 1.05f;
                unit.baseDamage *= 1.05f;
                unit.posXY[1] *= 1.05f;
                unit.rangeBuf[1] *= 0.9f;
                unit.rangeBuf[0] = unit.rangeBuf[1];
                unit.lateralSpeed += 1.0f;
                unit.actionPoints += 5;
            }
        }
        // strikeTarget adds the code-0 bonus when buffSlotC reaches 6, so a counter starting at 1
        // gets there one hit sooner.
        for (int d = 0; d < 2; ++d) {
            if (unit.buffSlotA[d] == 0 && unit.unitKind == 1) {
                unit.buffSlotC[d] = 1;
            }
        }
        // Slot 1000 summons, made by code 32, are 1.5 times stronger. They set autoAttack, which
        // makes updateTimers raise gaugeRate to 2 and then let it settle back to aimDelay 1.4.
        if (slotID == 1000) {
            unit.posXY[1] = unit.posXY[1] * 1.5f;
            unit.baseDamage *= 1.5f;
            unit.aimDelay = 1.4f;
            unit.autoAttack = true;
        }
        // Generals spawned into a lane slot restore the shares saveLaneState stored. laneOffsetY
        // is the percentage of maximum left, so a maximum of 2000 with 40 starts at 800, and
        // laneOffsetX does the same for the gauge. Other units start full.
        if (boosted && slotID >= 0) {
            unit.posXY[0] = unit.posXY[1] * this.game.laneOffsetY[slotID] / 100.0f;
            unit.rangeBuf[0] = unit.rangeBuf[1] * this.game.laneOffsetX[slotID] / 100.0f;
        }
        else {
            unit.posXY[0] = unit.posXY[1];
            unit.rangeBuf[0] = unit.rangeBuf[1];
        }
        unit.aiAggro = 0;
        // The count is raised only now, so the loops above did not include the half-built record.
        ++this.unitCount;
        refreshSlotIndices();
    }

    /**
     * Stores, for each of the active lane's three generals, the share of maximum left in
     * laneOffsetY and the share of gauge left in laneOffsetX, at index activeLane * 3 + i, for
     * spawnUnit to restore. A held unit (skillRange above 0) stores 0; one awaiting resurrection
     * stores its skillLevel, the percentage it would return with. If nothing is left in any slot,
     * the lane's laneActive flag is set.
     */
    public void saveLaneState() {
        this.game.laneTimers[this.game.activeLane] = 1500;
        boolean allDown = true;
        for (int i = 0; i < 3; ++i) {
            final int idx = this.game.targetIds[i];
            final int lane = this.game.activeLane * 3 + i;
            if (idx >= 0) {
                if (this.units[idx].skillRange > 0) {
                    this.game.laneOffsetY[lane] = 0.0f;
                }
                else if (this.units[idx].skillLevel > 0) {
                    this.game.laneOffsetY[lane] = this.units[idx].skillLevel;
                }
                else {
                    // Example: 300 left of 1200 stores 25.
                    this.game.laneOffsetY[lane] = this.units[idx].posXY[0] / this.units[idx].posXY[1] * 100.0f;
                }
                this.game.laneOffsetX[lane] = this.units[idx].rangeBuf[0] / this.units[idx].rangeBuf[1] * 100.0f;
                // A held unit counts as not down even though it stored 0; an empty slot, or one
                // marked -100, counts as down.
                if (this.units[idx].skillRange > 0 || this.game.laneOffsetY[lane] > 0.0f) {
                    allDown = false;
                }
            }
            else {
                this.game.laneOffsetY[lane] = 0.0f;
            }
        }
        if (allDown) {
            this.game.laneActive[this.game.activeLane] = true;
        }
        refreshSlotIndices();
    }

    /**
     * Replaces the active lane's generals with fresh ones built from saved slot items; each enters
     * with the state 4 drop-in. refreshing is set for the whole run, so the refreshSlotIndices
     * calls made by removeUnit and spawnUnit only remap slots.
     */
    public void summonSlots() {
        this.refreshing = true;
        for (int i = 0; i < 3; ++i) {
            // targetIds is read fresh on each pass because every removeUnit call remaps it: the
            // removed general's slot becomes -100 and the other indices follow the shift.
            final int idx = this.game.targetIds[i];
            if (idx >= 0) {
                removeUnit(idx);
            }
        }
        for (int i = 0; i < 3; ++i) {
            final int lane = this.game.activeLane * 3 + i;
            // Only slots with an item index of 0 or more and a stored share above 0 come back, so
            // a general stored at 0 is not respawned.
            if (GameView.saveData.slotItemIndex[lane] >= 0 && this.game.laneOffsetY[lane] > 0.0f) {
                final UnitSlot slot = GameView.saveData.items.get(GameView.saveData.slotItemIndex[lane]);
                // the skill level, as the battle's first generals are spawned (BattleScene.update)
                spawnUnit(slot.unitType, false, true, slot.starLevel, this.game.activeLane * 3 + i, 0, slot.extraValue);
                setNewestState(4);
            }
        }
        this.refreshing = false;
    }

    /**
     * Deletes the record at index by shifting later records down, after repairing every index into
     * the array: projectile owners and unit targets above it drop by one, and those equal to it
     * are cleared. A caller walking the array must step back one after calling it.
     */
    private void removeUnit(final int index) {
        // A removed enemy general marks its lane slot -100. refreshSlotIndices leaves that value
        // in place instead of resetting it to -1, until a new general takes the slot.
        if (!this.units[index].isPlayer && this.units[index].isBoosted && this.units[index].turnOrder >= 0) {
            this.game.targetIds[this.units[index].turnOrder % 3] = -100;
        }
        for (int i = 0; i < this.game.projectiles.count; ++i) {
            final ActorState actor = this.game.projectiles.projectiles[i];
            // Projectile owner indices above the removed index are decremented to follow the
            // shift. Projectiles of the removed unit lose their owner (-1).
            if (actor.ownerIndex == index) {
                actor.ownerIndex = -1;
            }
            else if (actor.ownerIndex > index) {
                actor.ownerIndex--;
            }
        }
        for (int i = 0; i < this.unitCount; ++i) {
            // targetIndex 10000 is a marker, not an index, and is left alone. Removing index 3
            // turns a target of 5 into 4 and a target of 3 into -1.
            if (i != index && this.units[i].targetIndex != 10000) {
                if (this.units[i].targetIndex == index) {
                    this.units[i].targetIndex = -1;
                }
                else if (this.units[i].targetIndex > index) {
                    this.units[i].targetIndex--;
                }
            }
        }
        final boolean wasPlayer = this.units[index].isPlayer;
        // Close the gap left by the removed unit.
        for (int i = index; i < this.unitCount - 1; ++i) {
            // The record at i + 1 is copied into i. The last old record keeps a stale copy beyond
            // the new unitCount until spawnUnit reuses it.
            UnitState.copy(this.units[i], this.units[i + 1]);
        }
        if (wasPlayer) {
            this.friendlyCount--;
        }
        this.unitCount--;
        refreshSlotIndices();
    }

    /**
     * True for a unit on the ground line (mpRatio not negative) with no guardMode and no slots[0]
     * time left. forceSkill uses it, so a skill is not started in the air or while either counter
     * runs.
     */
    public boolean canAct(final int index) {
        return !(this.units[index].mpRatio < 0.0f) && this.units[index].guardMode <= 0 && this.units[index].slots[0] <= 0;
    }

    /**
     * Only generals change; setUnitState case 7 returns without effect for other units.
     */
    public void forceSkill(final int index) {
        if (canAct(index)) {
            setUnitState(this.units[index], 7, 0);
        }
    }

    /**
     * Acts on the last live record, which right after spawnUnit is the new unit.
     */
    public void setNewestState(final int frag) {
        setUnitState(this.units[this.unitCount - 1], frag, 0);
    }

    /**
     * Places a freshly spawned summon and drops it from above. A player unit gets a random x
     * starting 50 right of its leftmost live ally and running toward the screen width, less 30. An
     * enemy unit gets a random x from 30 up to about 20 short of its rightmost live ally. levelA
     * is set straight to 8, bypassing setUnitState, so update hands the unit to updateKnockback,
     * where it falls from -600 at speed 10, gaining 0.8 per frame.
     */
    public void positionNewest() {
        float f = 0.0f;
        if (this.units[this.unitCount - 1].isPlayer) {
            f = Screen.designWidth;
            for (int i = 0; i < this.unitCount - 1; ++i) {
                if (this.units[i].isPlayer == this.units[this.unitCount - 1].isPlayer && this.units[i].levelA != 3 && this.units[i].levelA != 6 && this.units[i].hpRatio < f) {
                    f = this.units[i].hpRatio;
                }
            }
            final float start = f + 50.0f;
            this.units[this.unitCount - 1].hpRatio = start + MathUtil.random(Screen.designWidth - (int) start) - 30.0f;
            this.units[this.unitCount - 1].mpRatio = -600.0f;
        }
        else {
            float g = 0.0f;
            for (int j = 0; j < this.unitCount - 1; ++j) {
                if (this.units[j].isPlayer == this.units[this.unitCount - 1].isPlayer && this.units[j].levelA != 3 && this.units[j].levelA != 6 && this.units[j].hpRatio > g) {
                    g = this.units[j].hpRatio;
                }
            }
            this.units[this.unitCount - 1].hpRatio = MathUtil.random((int) (g - 50.0f)) + 30;
            this.units[this.unitCount - 1].mpRatio = -600.0f;
        }
        this.units[this.unitCount - 1].levelA = 8;
        this.units[this.unitCount - 1].aiWeightP = 10.0f;
    }

    /**
     * Rebuilds the battle scene's three lane slots from the enemy generals in the array; each goes
     * to slot turnOrder % 3, so a later record with the same slot wins. Entries of -100 survive
     * the reset. When no enemy general remains and no refill is running, the active lane is
     * flagged, the next unflagged lane is filled through summonSlots, and with all three flagged
     * the result report goes out on the fallbackTimer schedule.
     */
    public void refreshSlotIndices() {
        for (int i = 0; i < 3; ++i) {
            if (this.game.targetIds[i] != -100) {
                this.game.targetIds[i] = -1;
            }
        }
        boolean flag = false;
        for (int j = 0; j < this.unitCount; ++j) {
            if (!this.units[j].isPlayer) {
                if (this.units[j].isBoosted) {
                    for (int k = 0; k < 3; ++k) {
                        if (this.units[j].turnOrder % 3 == k) {
                            this.game.targetIds[k] = j;
                            flag = true;
                            // k = 3 ends the slot loop after a match.
                            k = 3;
                        }
                    }
                }
            }
        }
        if (this.refreshing) {
            return;
        }
        if (flag) {
            return;
        }
        // No general left on the field: switch to the next unused lane, or report the end.
        this.game.laneActive[this.game.activeLane] = true;
        for (int l = 0; l < 3; ++l) {
            if (!this.game.laneActive[l]) {
                this.game.activeLane = l;
                summonSlots();
                return;
            }
        }
        // The decrement happens even while BattleScene.paused holds the report back. The report
        // sends game.power as an int and sets BattleScene.frozen.
        if (this.fallbackTimer-- < 0 && !BattleScene.paused) {
            NetworkFacade.sendFlagP((int) this.game.power);
            BattleScene.frozen = true;
            this.fallbackTimer = 400;
        }
    }

    /**
     * Returns a random opposing general that is not in state 3 or 6, chosen from at most the first
     * six found in array order, or -1 when there is none. Code 24 in updateTimers uses it as the
     * target of its gauge drain.
     */
    private int pickRandomOpponent(final UnitState attacker) {
        final int[] candidates = new int[6];
        int count = 0;
        for (int i = 0; i < this.unitCount; ++i) {
            if (attacker.isPlayer != this.units[i].isPlayer && this.units[i].isBoosted) {
                if (this.units[i].levelA != 3 && this.units[i].levelA != 6) {
                    candidates[count] = i;
                    ++count;
                    if (count == 6) {
                        i = this.unitCount;
                    }
                }
            }
        }
        if (count > 0) {
            return candidates[MathUtil.random(count)];
        }
        return -1;
    }

    /**
     * Places the hit spark at the target's front edge: three quarters of its zone to the left for
     * player units and to the right for enemies, with random scatter that is wider for generals.
     * flag adds effect 5 on top of effect 3, which strikeTarget sets for bonus hits and
     * applyWallStrike always sets; flag2 lifts the spark by 40 and comes from the attacker's
     * general flag.
     */
    private void showHitEffect(final UnitState target, final boolean flag, final boolean flag2) {
        float f = 0.0f;
        float f2 = 0.0f;
        if (target.isBoosted) {
            if (target.isPlayer) {
                f = target.hpRatio - target.zone * 3 / 4 - MathUtil.random(30);
            }
            else {
                f = target.hpRatio + target.zone * 3 / 4 + MathUtil.random(30);
            }
            f2 = target.mpRatio - 20.0f - MathUtil.random(50);
        }
        else {
            if (target.isPlayer) {
                f = target.hpRatio - target.zone * 3 / 4 - MathUtil.random(15);
            }
            else {
                f = target.hpRatio + target.zone * 3 / 4 + MathUtil.random(15);
            }
            f2 = target.mpRatio - 20.0f - MathUtil.random(30);
        }
        if (flag2) {
            f2 -= 40.0f;
        }
        if (flag) {
            this.game.board.effectRenderer.spawnEffect(5, f, com.obreto.ms.kr.battle.BattleScene.groundY + f2, 0.0f, 0);
        }
        if (target.isBoosted) {
            this.game.board.effectRenderer.spawnEffect(3, f, com.obreto.ms.kr.battle.BattleScene.groundY + f2, 1.0f, 0);
        }
        else {
            this.game.board.effectRenderer.spawnEffect(3, f, com.obreto.ms.kr.battle.BattleScene.groundY + f2, 0.0f, 0);
        }
    }

    /**
     * Used by code 12. It picks the same-side non-general that CombatMath.isIdle accepts, with
     * gaugeRate not above 1 and the highest share of maximum left, breaking ties with a coin flip.
     * It then scales that unit's current amount, maximum and damage by df percent. df 130 turns
     * 1000 into 1300 and sets aimDelay to 1.4 (1.3 + 0.1, which is also the cap), and autoAttack
     * starts gaugeRate rising. A unit at a share of 0 can be picked only through the tie roll; the
     * return value says whether anyone was picked.
     */
    private boolean buffStrongestUnit(final boolean side, final int df) {
        int best = -1;
        boolean flag = false;
        float bestScore = 0.0f;
        for (int i = 0; i < this.unitCount; ++i) {
            final UnitState unit = this.units[i];
            if (unit.isPlayer == side && !unit.isBoosted && !(unit.gaugeRate > 1.0f) && CombatMath.isIdle(unit)) {
                final float score = unit.posXY[0] * 100.0f / unit.posXY[1];
                if (score > bestScore || (score == bestScore && MathUtil.random(100) < 50)) {
                    bestScore = score;
                    best = i;
                }
            }
        }
        if (best >= 0) {
            final UnitState unit = this.units[best];
            unit.posXY[0] = unit.posXY[0] * df / 100.0f;
            unit.posXY[1] = unit.posXY[1] * df / 100.0f;
            unit.baseDamage = unit.baseDamage * df / 100.0f;
            unit.aimDelay = df / 100.0f + 0.1f;
            unit.autoAttack = true;
            if (unit.aimDelay >= 1.4f) {
                unit.aimDelay = 1.4f;
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Returns the first same-side unit carrying the support code for this unit's kind: 13 serves
     * non-generals and 27 serves generals. A code-13 carrier with statusC above 0 ends the search
     * with -1 instead of looking further. The unit itself counts if it is already live.
     */
    private int findSupportTarget(final UnitState unit) {
        for (int i = 0; i < this.unitCount; ++i) {
            for (int j = 0; j < 2; ++j) {
                if (unit.isPlayer == this.units[i].isPlayer && !unit.isBoosted && this.units[i].buffSlotA[j] == 13) {
                    if (this.units[i].statusC > 0) {
                        i = -1;
                    }
                    return i;
                }
                if (unit.isPlayer == this.units[i].isPlayer && unit.isBoosted && this.units[i].buffSlotA[j] == 27) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Starts CombatMath.startAttack chains on every other live unit of the same side that has
     * chainCount -1, a general flag matching the code (27 for generals, 13 otherwise) and statusC
     * of 0 or below. frag 0 passes the value 58 along; any other frag passes 0.
     */
    private void applyDebuffNearby(final int i, final int frag, final float df, final int n) {
        final UnitState self = this.units[i];
        final boolean isPlayer = self.isPlayer;
        final boolean isBoosted = n == 27;
        int n2 = 0;
        switch (frag) {
            case 0: {
                n2 = 58;
                break;
            }
        }
        for (int j = 0; j < this.unitCount; ++j) {
            if (j != i) {
                final UnitState other = this.units[j];
                if (isPlayer == other.isPlayer) {
                    if (other.chainCount == -1 && other.isBoosted == isBoosted && other.statusC <= 0) {
                        CombatMath.startAttack(other, frag, n2, df);
                    }
                }
            }
        }
    }

    /**
     * Hits every opponent inside a window that ends at srcHP and extends locRange to the left, or
     * every opponent at all for effects 13 to 15, through applySkillEffect at baseDamage times
     * locDmg. Because the window only extends leftward, callers place srcHP to the right of an
     * enemy unit by its reach. With srcHP 600 and locRange 150, opponents from x 450 to 600 are
     * hit, provided their mpRatio is above -300.
     */
    private void applyAreaAbility(final int sourceIdx, final float srcHP, final float rangeRatio, int effect) {
        final UnitState actor = this.units[sourceIdx];
        boolean flag = false;
        float locRange;
        float locDmg = actor.attackMult;

        // Outside the listed states the caller's range is used; inside them, the range is the x
        // value of the unit's current frame in its playerDataFlat row.
        if (!CombatMath.isState2(actor) && !CombatMath.isState6Or16(actor) && !CombatMath.isState8(actor) && !CombatMath.isState9(actor) && !CombatMath.isState7(actor) && !CombatMath.isState11(actor) && !CombatMath.isState12(actor) && !CombatMath.isState15(actor) && !CombatMath.isState17(actor) && !CombatMath.isState14(actor) && !CombatMath.isState20Or21(actor)) {
            locRange = rangeRatio;
        }
        else {
            locRange = GameView.playerDataFlat[actor.levelC].frames[(int) actor.speedLimit].x;
        }
        // effect -100 is the extra sweep updateAttack makes for code 11. Range grows by 100 and
        // damage becomes buffSlotB percent of baseDamage, so 50 gives half. That call also skips
        // the unit's own target, which the ordinary hit already struck, and -100 reaches
        // applySkillEffect's default branch, a plain push.
        for (int j = 0; j < 2; ++j) {
            if (effect == -100 && actor.buffSlotA[j] == 11) {
                locRange = rangeRatio + 100.0f;
                locDmg = actor.buffSlotB[j] / 100.0f;
            }
        }
        for (int i = 0; i < this.unitCount; ++i) {
            if ((effect != -100 || actor.targetIndex != i) && i != sourceIdx) {
                final UnitState other = this.units[i];
                if (other.isPlayer != actor.isPlayer) {
                    // These state tests overwrite effect inside the loop, and the new value stays
                    // for the remaining opponents. The first test also shakes the screen when
                    // dodgeCount equals the current frame.
                    if (CombatMath.isState6Or16(actor) && actor.dodgeCount == (int) actor.speedLimit) {
                        effect = 4;
                        Screen.shakeStrength = 60.0f;
                    }
                    if (CombatMath.isState11(actor) || CombatMath.isState17(actor)) {
                        effect = 3;
                    }
                    if (CombatMath.isState20Or21(actor)) {
                        effect = 10;
                    }
                    if (CombatMath.isState15(actor)) {
                        effect = 100;
                    }
                    if ((other.mpRatio > -300.0f && other.hpRatio <= srcHP && other.hpRatio >= srcHP - locRange) || effect == 13 || effect == 14 || effect == 15) {
                        applySkillEffect(actor, other, actor.baseDamage * locDmg, effect);
                        flag = true;
                    }
                }
            }
        }
        // After the sweep, player units in the listed states whose window reaches below x 193
        // spawn effect 3 at a randomized point near x 173, y 384. State 14 does this only when it
        // hit nobody.
        if ((CombatMath.isState2(actor) || CombatMath.isState8(actor) || CombatMath.isState9(actor) || CombatMath.isState7(actor) || CombatMath.isState11(actor) || CombatMath.isState15(actor) || CombatMath.isState17(actor) || (!flag && CombatMath.isState14(actor)) || CombatMath.isState20Or21(actor)) && actor.isPlayer && actor.hpRatio - locRange < 193.0f) {
            float px = 173 - MathUtil.random(15);
            float py = MathUtil.random(30) + 384;
            this.game.board.effectRenderer.spawnEffect(3, px, py, 0.0f, 0);
        }
    }

    /**
     * For each code-29 slot of a general attacker whose element beats the target's, adds buffSlotB
     * percent of the incoming damage. 0 beats 2, 1 beats 0 and 2 beats 1, the same cycle
     * computeDamage uses. Each slot adds on the original amount, so 200 with 25 in both slots
     * becomes 300, not 312.5.
     */
    public float applyElementBonus(final UnitState attacker, final UnitState target, final float damage) {
        float result = damage;
        for (int i = 0; i < 2; ++i) {
            if (attacker.isBoosted && attacker.buffSlotA[i] == 29) {
                switch (attacker.statusB) {
                    case 0:
                        if (target.statusB == 2) {
                            result += attacker.buffSlotB[i] * damage / 100.0f;
                        }
                        break;
                    case 1:
                        if (target.statusB == 0) {
                            result += attacker.buffSlotB[i] * damage / 100.0f;
                        }
                        break;
                    case 2:
                        if (target.statusB == 1) {
                            result += attacker.buffSlotB[i] * damage / 100.0f;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Projectile version of applyElementBonus: the actor's fromGeneral, element, buffCodes and
     * buffValues play the role of the shooter's fields.
     */
    public float applyActorElementBonus(final ActorState actor, final UnitState target, final float damage) {
        float result = damage;
        for (int i = 0; i < 2; ++i) {
            if (actor.fromGeneral && actor.buffCodes[i] == 29) {
                switch (actor.element) {
                    case 0:
                        if (target.statusB == 2) {
                            result += actor.buffValues[i] * damage / 100.0f;
                        }
                        break;
                    case 1:
                        if (target.statusB == 0) {
                            result += actor.buffValues[i] * damage / 100.0f;
                        }
                        break;
                    case 2:
                        if (target.statusB == 1) {
                            result += actor.buffValues[i] * damage / 100.0f;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Applies one area hit: first a side effect chosen by effect, then the element bonus, a spark
     * and applyDamage with the attacker's element. Effects 13 to 15 only shake the screen and deal
     * no damage. Damage is the chain-scaled power but never less than 1.
     */
    public void applySkillEffect(final UnitState attacker, final UnitState target, final float power, final int effect) {
        float damage = 1.0f;
        final float scaled = CombatMath.scaleDamage(attacker.chainCount, attacker.chainLevel, power);
        final float knockback = attacker.moveSpeed;
        if (!(scaled < 1.0f)) {
            damage = scaled;
        }
        switch (effect) {
            case 3:
                CombatMath.applySlow(target, 120, MathUtil.random(10000));
                break;
            case 4:
                CombatMath.addShield(target, 120, MathUtil.random(10000));
                break;
            // Effects 6 to 9 push harder in steps, each with a small random extra, and 9 also
            // knocks the target into state 8.
            case 6:
                CombatMath.addMomentum(target, 2.0f + MathUtil.random(5) * 0.1f);
                break;
            case 7:
                CombatMath.addMomentum(target, 7.0f + MathUtil.random(5) * 0.1f);
                break;
            case 8:
                CombatMath.addMomentum(target, 12.0f + MathUtil.random(5) * 0.1f);
                break;
            case 9:
                CombatMath.addMomentum(target, 20.0f + MathUtil.random(5) * 0.1f);
                setUnitState(target, 8, MathUtil.random(50) + 150);
                break;
            case 10:
                setUnitState(target, 8, MathUtil.random(20) + 90);
                break;
            case 11:
                setUnitState(target, 8, MathUtil.random(40) + 120);
                break;
            case 12:
                setUnitState(target, 8, MathUtil.random(50) + 150);
                break;
            case 13:
                Screen.shakeStrength = 60.0f;
                break;
            case 14:
                Screen.shakeStrength = 120.0f;
                break;
            case 15:
                Screen.shakeStrength = 180.0f;
                break;
            case 16:
                CombatMath.raiseAiLevel(target, 300);
                break;
            // Effect 17 heals the attacker over 44 frames through updateTimers, which adds
            // cooldownRate to posXY[0] each frame. Damage 880 adds 2 per frame, 88 in all, a tenth
            // of the hit.
            case 17:
                attacker.reviveCount = 44;
                attacker.cooldownRate += 0.1f * damage / attacker.reviveCount;
                break;
            case 18:
                // Effect 18 knocks down the attacker, not the target.
                CombatMath.applyKnockdown(attacker, 180);
                break;
            case 19:
                CombatMath.applyFreeze(target, 360);
                break;
            case 100:
                setUnitState(target, 8, MathUtil.random(20) + 60);
                CombatMath.addMomentum(target, 6.0f + MathUtil.random(10) * 0.1f);
                Screen.shakeStrength = 50.0f;
                break;
            // Any other effect, including -100 from code 11, only pushes the target by the
            // attacker's moveSpeed.
            default:
                CombatMath.addMomentum(target, knockback);
                break;
        }
        if (effect != 13 && effect != 14 && effect != 15) {
            final float finalDamage = applyElementBonus(attacker, target, damage);
            showHitEffect(target, false, attacker.isBoosted);
            applyDamage(target, finalDamage, 3, attacker.statusB);
            // The damage number shows only when the target's actionPoints are 0 or less after the
            // hit, the attacker is a general and flags[6] is 0.
            if (target.actionPoints <= 0 && attacker.isBoosted && GameView.saveData.flags[6] == 0) {
                this.game.board.effectRenderer.spawnDamageText(6, target.posPrev[0], target.posPrev[1] - 40.0f, (int) finalDamage);
            }
        }
    }

    /**
     * Resolves a melee hit on unit.targetIndex in a fixed order: the attacker's own hit codes, a
     * floor of 1, CombatMath bonus damage, bonuses against generals or others, proc and reflection
     * codes, the skill multiplier, push and spark, the element bonus, then applyDamage and, if the
     * target survives, status chances. Nothing happens while game.selected is 0 or more.
     */
    private void strikeTarget(final UnitState unit) {
        if (unit.targetIndex >= 0 && this.game.selected < 0) {
            float f = unit.moveSpeed;
            float dmg = CombatMath.scaleDamage(unit.chainCount, unit.chainLevel, unit.baseDamage);
            boolean flag2 = false;
            // Code 0 counts hits in buffSlotC, and every sixth hit adds buffSlotB percent. Code 9
            // starts, on every fourth hit, a 44-frame heal of buffSlotB percent of this hit,
            // replacing any heal already running. Code 19 is a chance to stun the attacker itself,
            // and code 21 a chance of five times the push. Code 23 multiplies damage by buffSlotB
            // percent while the attacker is below 30 percent of its maximum.
            for (int j = 0; j < 2; ++j) {
                switch (unit.buffSlotA[j]) {
                    case 0: {
                        if (++unit.buffSlotC[j] >= 6) {
                            unit.buffSlotC[j] = 0;
                            dmg += unit.buffSlotB[j] * dmg / 100.0f;
                            flag2 = true;
                        }
                        break;
                    }
                    case 9: {
                        if (++unit.buffSlotC[j] >= 4) {
                            unit.reviveCount = 44;
                            unit.cooldownRate = unit.buffSlotB[j] * dmg / 100.0f / unit.reviveCount;
                            unit.buffSlotC[j] = 0;
                        }
                        break;
                    }
                    case 19: {
                        if (MathUtil.random(100) < unit.buffSlotB[j]) {
                            CombatMath.applyHitStun(unit, 180);
                        }
                        break;
                    }
                    case 21: {
                        if (MathUtil.random(100) < unit.buffSlotB[j]) {
                            f *= 5.0f;
                        }
                        break;
                    }
                    case 23: {
                        if (unit.posXY[0] < unit.posXY[1] * 0.3f) {
                            dmg *= unit.buffSlotB[j] / 100.0f;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            final UnitState target = this.units[unit.targetIndex];
            if (dmg < 1.0f) {
                dmg = 1.0f;
            }
            final int bonus = CombatMath.computeBonusDamage(unit, target);
            float dmg2 = dmg + bonus;
            if (bonus > 0) {
                flag2 = true;
            }
            // In each slot, code 1 adds its percent against generals and code 2 against others.
            // Against others without code 2 in that slot, chillPower percent is added instead,
            // once per such slot and compounding, so chillPower 20 with neither slot at code 2
            // gives 1.2 × 1.2 = 1.44.
            for (int n9 = 0; n9 < 2; ++n9) {
                if (target.isBoosted) {
                    if (unit.buffSlotA[n9] == 1) {
                        dmg2 += unit.buffSlotB[n9] * dmg2 / 100.0f;
                        flag2 = true;
                    }
                }
                else if (unit.buffSlotA[n9] == 2) {
                    dmg2 += unit.buffSlotB[n9] * dmg2 / 100.0f;
                    flag2 = true;
                }
                else if (unit.chillPower > 0) {
                    dmg2 += unit.chillPower * dmg2 / 100.0f;
                    flag2 = true;
                }
                // Code 31 is a chance to triple the damage; it also sets the target's burnPower to
                // 13, which updateTimers counts down. Code 30 on the target reflects its percent
                // of the damage so far back onto the attacker with the target's element, and sets
                // the attacker's burnTurns to 11.
                if (unit.buffSlotA[n9] == 31 && MathUtil.random(100) < unit.buffSlotB[n9]) {
                    dmg2 += 2.0f * dmg2;
                    target.burnPower = 13;
                }
                if (target.buffSlotA[n9] == 30) {
                    applyDamage(unit, target.buffSlotB[n9] * dmg2 / 100.0f, 3, target.statusB);
                    unit.burnTurns = 11;
                    if (GameView.saveData.flags[6] == 0) {
                        this.game.board.effectRenderer.spawnDamageText(6, unit.posPrev[0], unit.posPrev[1] - 40.0f, (int) (target.buffSlotB[n9] * dmg2 / 100.0f));
                    }
                }
                if (unit.buffSlotA[n9] == 22 && MathUtil.random(100) < unit.buffSlotB[n9]) {
                    setUnitState(target, 8, MathUtil.random(20) + 150);
                }
            }
            CombatMath.applyAbilityEffect(target, unit);
            boolean flag3 = false;
            // If skillTarget is greater than a roll of MathUtil.random(100), the damage is
            // multiplied by skillRatio and the number later shows in text style 7.
            if (unit.skillTarget > MathUtil.random(100)) {
                dmg2 *= unit.skillRatio;
                flag3 = true;
            }
            CombatMath.addMomentum(target, f);
            showHitEffect(target, flag2, unit.isBoosted);
            final float dmgResist = applyElementBonus(unit, target, dmg2);
            // applyDamage returns true on a kill, so the status effects below are tried only on a
            // survivor. In each slot, the target's codes 6, 10 and 16 and the attacker's code 20
            // form one else-if chain, so at most one of those four fires per slot. The attacker's
            // codes 3, 4 and 5 only set durations, which are applied once after the loop; code 3's
            // 240 replaces the 180 from state 1.
            if (!applyDamage(target, dmgResist, 3, unit.statusB)) {
                int slowDuration = 0;
                if (CombatMath.isState1(unit)) {
                    slowDuration = 180;
                }
                if (CombatMath.isState13(unit)) {
                    setUnitState(target, 8, MathUtil.random(20) + 250);
                }
                int freezeDuration = 0;
                int shieldDuration = 0;
                for (int c = 0; c < 2; ++c) {
                    if (unit.buffSlotA[c] == 3 && MathUtil.random(100) < unit.buffSlotB[c]) {
                        slowDuration = 240;
                    }
                    if (unit.buffSlotA[c] == 4 && MathUtil.random(100) < unit.buffSlotB[c]) {
                        shieldDuration = 240;
                    }
                    if (unit.buffSlotA[c] == 5 && MathUtil.random(100) < unit.buffSlotB[c]) {
                        freezeDuration = 360;
                    }
                    if (target.buffSlotA[c] == 6 && MathUtil.random(100) < target.buffSlotB[c]) {
                        CombatMath.addShield(unit, 240, MathUtil.random(10000));
                    }
                    else if (target.buffSlotA[c] == 10 && MathUtil.random(100) < target.buffSlotB[c]) {
                        CombatMath.applyHitStun(target, 180);
                    }
                    else if (target.actionPoints < 60 && target.buffSlotA[c] == 16 && MathUtil.random(100) < target.buffSlotB[c]) {
                        CombatMath.applyKnockdown(target, 180);
                    }
                    else if (target.isBoosted && unit.buffSlotA[c] == 20 && MathUtil.random(100) < unit.buffSlotB[c]) {
                        CombatMath.raiseAiLevel(target, 300);
                    }
                }
                if (shieldDuration > 0) {
                    CombatMath.addShield(target, shieldDuration, MathUtil.random(10000));
                }
                if (slowDuration > 0) {
                    CombatMath.applySlow(target, slowDuration, MathUtil.random(10000));
                }
                if (freezeDuration > 0) {
                    CombatMath.applyFreeze(target, freezeDuration);
                }
            }
            if (target.actionPoints <= 0 && unit.isBoosted && GameView.saveData.flags[6] == 0) {
                if (flag3) {
                    this.game.board.effectRenderer.spawnDamageText(7, target.posPrev[0], target.posPrev[1] - 40.0f, (int) dmgResist);
                }
                else {
                    this.game.board.effectRenderer.spawnDamageText(6, target.posPrev[0], target.posPrev[1] - 40.0f, (int) dmgResist);
                }
            }
        }
    }

    /**
     * Resolves a projectile hit from an ActorState on units[targetIdx] and places its spark at x,
     * y. It follows strikeTarget's order, using the actor's buff codes and values, the target's
     * code 25 reduction and the actor's critMultiplier. Reflection goes to the shooter only while
     * ownerIndex is valid. Nothing happens while game.selected is 0 or more, and an actor of kind
     * 5 deals no hit.
     */
    public void strikeWithSkill(final ActorState attacker, final int targetIdx, final float x, final float y) {
        if (this.game.selected < 0) {
            float dmg = CombatMath.scaleDamage(attacker.chainCount, attacker.chainLevel, attacker.baseDamage);
            int freezeDuration = 0;
            boolean boostedHit = false;
            float knockback = attacker.moveSpeed;
            for (int i = 0; i < 2; ++i) {
                switch (attacker.buffCodes[i]) {
                    case 0:
                        // The code-0 counter is only read here, not advanced, and code 21
                        // multiplies the push by 10 where strikeTarget uses 5.
                        if (attacker.buffCounters[i] >= 6) {
                            dmg += attacker.buffValues[i] * dmg / 100.0f;
                            boostedHit = true;
                        }
                        break;
                    case 21:
                        if (MathUtil.random(100) < attacker.buffValues[i]) {
                            knockback *= 10.0f;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (attacker.kind != 5) {
                final UnitState target = this.units[targetIdx];
                CombatMath.addMomentum(target, knockback);
                final float base = dmg < 1.0f ? 1.0f : dmg;
                final int bonus = CombatMath.computeActorBonusDamage(attacker, target);
                float total = base + bonus;
                boolean emphasized = bonus > 0 ? true : boostedHit;
                for (int i = 0; i < 2; ++i) {
                    if (target.isBoosted) {
                        if (attacker.buffCodes[i] == 1) {
                            total += attacker.buffValues[i] * total / 100.0f;
                            emphasized = true;
                        }
                    }
                    else if (attacker.buffCodes[i] == 2) {
                        total += attacker.buffValues[i] * total / 100.0f;
                        emphasized = true;
                    }
                    // Target code 25 takes its percent off the running total, so 20 turns 500 into
                    // 400.
                    if (target.buffSlotA[i] == 25) {
                        total -= target.buffSlotB[i] * total / 100.0f;
                    }
                    if (attacker.buffCodes[i] == 31 && MathUtil.random(100) < attacker.buffValues[i]) {
                        total += 2.0f * total;
                        target.burnPower = 13;
                    }
                    // removeUnit sets ownerIndex to -1 when the shooter is removed, so reflection
                    // here and CombatMath.applyAbilityEffect below are skipped for such
                    // projectiles.
                    if (target.buffSlotA[i] == 30 && attacker.ownerIndex >= 0) {
                        applyDamage(this.units[attacker.ownerIndex], target.buffSlotB[i] * total / 100.0f, 3, target.statusB);
                        this.units[attacker.ownerIndex].burnTurns = 11;
                        if (GameView.saveData.flags[6] == 0) {
                            this.game.board.effectRenderer.spawnDamageText(6, this.units[attacker.ownerIndex].posPrev[0], this.units[attacker.ownerIndex].posPrev[1] - 40.0f, (int) (target.buffSlotB[i] * total / 100.0f));
                        }
                    }
                    if (attacker.buffCodes[i] == 22 && MathUtil.random(100) < attacker.buffValues[i]) {
                        setUnitState(target, 8, MathUtil.random(20) + 150);
                    }
                }
                if (attacker.ownerIndex >= 0) {
                    CombatMath.applyAbilityEffect(target, this.units[attacker.ownerIndex]);
                }
                boolean critical;
                // A positive critMultiplier scales the hit and selects text style 7 for its
                // number.
                if (attacker.critMultiplier > 0.0f) {
                    total *= attacker.critMultiplier;
                    critical = true;
                }
                else {
                    critical = false;
                }
                final float finalDamage = applyActorElementBonus(attacker, target, total);
                if (!applyDamage(target, finalDamage, 3, attacker.element)) {
                    int shieldDuration = 0;
                    int slowDuration = 0;
                    for (int i = 0; i < 2; ++i) {
                        if (attacker.buffCodes[i] == 3 && MathUtil.random(100) < attacker.buffValues[i]) {
                            slowDuration = 240;
                        }
                        if (attacker.buffCodes[i] == 4 && MathUtil.random(100) < attacker.buffValues[i]) {
                            shieldDuration = 240;
                        }
                        if (attacker.buffCodes[i] == 5 && MathUtil.random(100) < attacker.buffValues[i]) {
                            freezeDuration = 360;
                        }
                        if (target.buffSlotA[i] == 10 && MathUtil.random(100) < target.buffSlotB[i]) {
                            CombatMath.applyHitStun(target, 180);
                        }
                        else if (target.actionPoints < 60 && target.buffSlotA[i] == 16 && MathUtil.random(100) < target.buffSlotB[i]) {
                            CombatMath.applyKnockdown(target, 180);
                        }
                        else if (target.isBoosted && attacker.buffCodes[i] == 20 && MathUtil.random(100) < attacker.buffValues[i]) {
                            CombatMath.raiseAiLevel(target, 300);
                        }
                    }
                    if (shieldDuration > 0) {
                        CombatMath.addShield(target, shieldDuration, MathUtil.random(10000));
                    }
                    if (slowDuration > 0) {
                        CombatMath.applySlow(target, slowDuration, MathUtil.random(10000));
                    }
                    if (freezeDuration > 0) {
                        CombatMath.applyFreeze(target, freezeDuration);
                    }
                }
                if (target.actionPoints <= 0 && attacker.fromGeneral && GameView.saveData.flags[6] == 0) {
                    if (critical) {
                        this.game.board.effectRenderer.spawnDamageText(7, target.posPrev[0], target.posPrev[1] - 40.0f, (int) finalDamage);
                    }
                    else {
                        this.game.board.effectRenderer.spawnDamageText(6, target.posPrev[0], target.posPrev[1] - 40.0f, (int) finalDamage);
                    }
                }
                // An actor with impactType above 0 spawns effect 6, mirrored when isFlipped is
                // set, and returns before the effect 5 and effect 3 sparks below.
                if (attacker.impactType > 0) {
                    if (attacker.isFlipped) {
                        this.game.board.effectRenderer.spawnEffect(6, x, com.obreto.ms.kr.battle.BattleScene.groundY + y, 0.0f, 1);
                        return;
                    }
                    this.game.board.effectRenderer.spawnEffect(6, x, com.obreto.ms.kr.battle.BattleScene.groundY + y, 0.0f, 0);
                    return;
                }
                if (emphasized) {
                    this.game.board.effectRenderer.spawnEffect(5, x, com.obreto.ms.kr.battle.BattleScene.groundY + y, 0.0f, 0);
                }
                this.game.board.effectRenderer.spawnEffect(3, x, com.obreto.ms.kr.battle.BattleScene.groundY + y, 0.0f, 0);
            }
        }
    }

    /**
     * Pushes every opponent of side within range, with distance measured from x to the unit's
     * hpRatio plus its zone and force falling off linearly over 1000: power 20 at distance 200
     * gives 16. excludeIdx skips one index, and units in the listed CombatMath states are not
     * pushed here.
     */
    public void knockbackArea(final boolean side, final float x, final float power, final int excludeIdx, final float extra, final float range, final int variant) {
        for (int i = 0; i < this.unitCount; ++i) {
            if (i != excludeIdx) {
                final UnitState unit = this.units[i];
                if (unit.isPlayer != side && !CombatMath.isState3(unit) && !CombatMath.isState5(unit) && !CombatMath.isState10(unit) && !CombatMath.isState19(unit) && !CombatMath.isState18(unit)) {
                    final float dist = Math.abs(x - unit.hpRatio - unit.zone);
                    if (dist < range) {
                        CombatMath.addMomentum(unit, (1000.0f - dist) * power / 1000.0f);
                    }
                }
            }
        }
    }

    /**
     * When a general falls, the first same-side general in array order with an unused code 28 or
     * 33 grants it a resurrection. skillLevel takes the donor's value, which updateTimers uses as
     * the percentage of maximum to come back with, and the donor slot is marked used. Code 33 also
     * sets chillPower to that value for 999999999 frames. A record equal to the fallen unit in
     * levelB, current amount and gauge counts as the unit itself and cannot donate, and a
     * skillLevel above 0 blocks a second grant.
     */
    public void triggerRevive(final UnitState unit) {
        if (unit.isBoosted) {
            for (int i = 0; i < this.unitCount; ++i) {
                final UnitState other = this.units[i];
                if (other.isBoosted && unit.isPlayer == other.isPlayer && (other.levelB != unit.levelB || other.posXY[0] != unit.posXY[0] || other.rangeBuf[0] != unit.rangeBuf[0])) {
                    for (int j = 0; j < 2; ++j) {
                        if (other.isBoosted && (other.buffSlotA[j] == 28 || other.buffSlotA[j] == 33) && other.buffSlotC[j] == 0 && unit.skillLevel <= 0) {
                            Sound.PlayEffSnd(22);
                            unit.skillLevel = other.buffSlotB[j];
                            other.buffSlotC[j] = 1;
                            unit.skillCooldown = 0;
                            unit.aiAggro = 0;
                            CombatMath.applyKnockdown(unit, 180);
                            unit.chillPower = 0;
                            unit.chillTurns = 0;
                            if (other.buffSlotA[j] == 33) {
                                unit.chillPower = other.buffSlotB[j];
                                unit.chillTurns = 999999999;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves a unit into a new state (levelA): it looks up the unit's StageRecord row again, sets
     * the frame range from moveStep to frameLimit and any timer for that state, and carries out
     * the side effects of death. Units already in state 3 or 6 are ignored, which is why
     * resurrection in updateTimers clears levelA before calling this. Case 2 can turn into 7, and
     * cases 7 and 8 can return without any change.
     */
    public void setUnitState(final UnitState unit, int state, final int value) {
        if (unit.levelA != 3 && unit.levelA != 6) {
            StageRecord data;
            if (unit.isSummoned) {
                data = GameView.summonData[unit.levelC];
            }
            else if (unit.isPlayer) {
                if (unit.isBoosted) {
                    data = GameView.boostedData[unit.levelB][unit.levelC];
                }
                else if (CombatMath.isIdle(unit)) {
                    if (GameView.gameState == 70) {
                        data = GameView.playerDataAlt[unit.levelB][unit.levelC];
                    }
                    else {
                        data = GameView.unitDataBase[unit.levelB][unit.levelC];
                    }
                }
                else {
                    data = GameView.playerDataFlat[unit.levelC];
                }
            }
            else if (unit.isBoosted) {
                data = GameView.boostedData[unit.levelB][unit.levelC];
            }
            else if (GameView.gameState == 70) {
                data = GameView.enemyDataAlt[unit.levelC];
            }
            else {
                data = GameView.enemyData[unit.levelC];
            }
            switch (state) {
                case 0:
                    if (unit.isBoosted) {
                        unit.moveStep = data.idleStart;
                        unit.frameLimit = data.idleEnd;
                        unit.drawFrame = unit.moveStep;
                    }
                    else if (!CombatMath.isState3(unit) && !CombatMath.isState19(unit) || !unit.isFlying) {
                        unit.moveStep = data.idleStart;
                        unit.frameLimit = data.idleEnd;
                    }
                    else {
                        unit.moveStep = 148;
                        unit.frameLimit = 148;
                    }
                    // While lanes[0] runs, the wait grows by half the row's fireResistBase: base
                    // 60 with value 0 gives 30 frames.
                    if (unit.lanes[0] > 0) {
                        unit.stateTimer = data.fireResistBase / 2 + value;
                        break;
                    }
                    unit.stateTimer = value;
                    break;
                case 1:
                    unit.moveStep = data.walkStart;
                    unit.frameLimit = data.walkEnd;
                    break;
                case 2:
                    // A general with enemies close by may switch to its skill instead.
                    if (unit.isBoosted && unit.lineSlot > 0 && unit.attackMult > 0.0f && unit.aiWeightP == 0.0f
                            && (unit.lineSlot > 0 || unit.rangeBuf[0] < -120.0f || unit.posXY[0] < unit.posXY[1] / 2.0f) && (GameView.gameState != 70 || unit.isPlayer)) {
                        // The switch needs lineSlot above 0, which autoAttack counts only for
                        // player generals with an empty gauge, plus a positive attackMult and
                        // aiWeightP of exactly 0. In game state 70 enemy generals never switch.
                        state = 7;
                    }
                    if (state == 2) {
                        // Read as: the normal frames unless isState3 or isState19 holds and
                        // isFlying is set, in which case the animation starts at frame 148; case 0
                        // uses the same test.
                        if (!CombatMath.isState3(unit) && !CombatMath.isState19(unit) || !unit.isFlying) {
                            unit.moveStep = data.slotRangeStart;
                            unit.frameLimit = data.slotRangeEnd;
                        }
                        else {
                            unit.moveStep = 148;
                            unit.frameLimit = data.slotRangeEnd;
                        }
                        // value is the target index from autoAttack. attackRepeats 1 means one
                        // swing, and code 8 below is a chance to make it 2.
                        unit.isFlying = true;
                        unit.attackRepeats = 1;
                        unit.targetIndex = value;
                        unit.weaponType = 0;
                        int support;
                        // For game states 60, 70 and 80 the support lookup goes to that scene's
                        // unit controller, and the returned index is read from that controller's
                        // units; otherwise it uses this manager.
                        switch (GameView.gameState) {
                            case 60:
                                support = GameView.instance.mode60Scene.unitController.findSupportTarget(unit);
                                break;
                            case 70:
                                support = GameView.instance.mode70Scene.unitController.findSupportTarget(unit);
                                break;
                            case 80:
                                support = GameView.instance.mode80Scene.unitController.findSupportTarget(unit);
                                break;
                            default:
                                support = findSupportTarget(unit);
                                break;
                        }
                        for (int i = 0; i < 2; ++i) {
                            if (support >= 0) {
                                switch (GameView.gameState) {
                                    case 60:
                                        if (GameView.instance.mode60Scene.unitController.units[support].buffSlotA[i] != 13 && GameView.instance.mode60Scene.unitController.units[support].buffSlotA[i] != 27) {
                                            break;
                                        }
                                        CombatMath.startAttack(unit, 0, 58, GameView.instance.mode60Scene.unitController.units[support].buffSlotB[i]);
                                        break;
                                    case 70:
                                        if (GameView.instance.mode70Scene.unitController.units[support].buffSlotA[i] != 13 && GameView.instance.mode70Scene.unitController.units[support].buffSlotA[i] != 27) {
                                            break;
                                        }
                                        CombatMath.startAttack(unit, 0, 58, GameView.instance.mode70Scene.unitController.units[support].buffSlotB[i]);
                                        break;
                                    case 80:
                                        if (GameView.instance.mode80Scene.unitController.units[support].buffSlotA[i] != 13 && GameView.instance.mode80Scene.unitController.units[support].buffSlotA[i] != 27) {
                                            break;
                                        }
                                        CombatMath.startAttack(unit, 0, 58, GameView.instance.mode80Scene.unitController.units[support].buffSlotB[i]);
                                        break;
                                    default:
                                        if (this.units[support].buffSlotA[i] != 13 && this.units[support].buffSlotA[i] != 27) {
                                            break;
                                        }
                                        CombatMath.startAttack(unit, 0, 58, this.units[support].buffSlotB[i]);
                                        break;
                                }
                            }
                            if (unit.buffSlotA[i] == 8 && MathUtil.random(100) < unit.buffSlotB[i]) {
                                unit.attackRepeats = 2;
                            }
                        }
                    }
                    break;
                // Death: the unit freezes on deathFrame with stateTimer = value for updateDying,
                // and slots and guard are cleared. triggerRevive, CombatMath.onUnitDeath and
                // clearEffects then react, and after that the fallen unit's own codes run.
                case 3:
                    if (unit.slots[0] > 0) {
                        this.game.board.effectRenderer.spawnEffect(7, unit.hpRatio, com.obreto.ms.kr.battle.BattleScene.groundY + unit.mpRatio, 0.0f, 0);
                    }
                    unit.moveStep = data.deathFrame;
                    unit.frameLimit = data.deathFrame;
                    unit.stateTimer = value;
                    unit.drawFrame = unit.moveStep;
                    unit.slots[0] = 0;
                    unit.guardMode = 0;
                    unit.aimDelay = unit.gaugeRate;
                    triggerRevive(unit);
                    CombatMath.onUnitDeath(unit, this.units, this.unitCount);
                    CombatMath.clearEffects(unit);
                    // Code 18 gives a one-time self resurrection at buffSlotB percent, and a code
                    // 17 that has already fired (buffSlotC 1) turns into code 2. Code 14 pays
                    // buffSlotB × 15 into bonusPoints once, into index 1 for player units and
                    // index 0 otherwise, so a value of 4 pays 60.
                    for (int i = 0; i < 2; ++i) {
                        if (unit.isBoosted && unit.buffSlotA[i] == 18 && unit.buffSlotC[i] == 0 && unit.skillLevel <= 0) {
                            Sound.PlayEffSnd(22);
                            unit.skillLevel = unit.buffSlotB[i];
                            unit.buffSlotC[i] = 1;
                            unit.skillCooldown = 0;
                            unit.aiAggro = 0;
                            unit.chillPower = 0;
                            unit.chillTurns = 0;
                        }
                        if (unit.buffSlotA[i] == 17 && unit.buffSlotC[i] == 1) {
                            unit.buffSlotA[i] = 2;
                        }
                        if (unit.buffSlotA[i] == 14 && unit.buffSlotC[i] == 0) {
                            if (unit.isPlayer) {
                                this.game.bonusPoints[1] += unit.buffSlotB[i] * 15;
                            }
                            else {
                                this.game.bonusPoints[0] += unit.buffSlotB[i] * 15;
                            }
                            unit.buffSlotC[i] = 1;
                        }
                    }
                    // The sounds, achievements and quest progress below happen only while no
                    // resurrection is pending (skillLevel 0 or less).
                    if (unit.isBoosted && unit.skillLevel <= 0) {
                        Sound.PlayEffSnd(unit.stunTurns + 2);
                    }
                    if (unit.isPlayer && unit.skillLevel <= 0) {
                        if (unit.statusC > 0) {
                            PacketSender.sendAchievement(2, 2, 1, 0);
                        }
                        if (unit.isBoosted) {
                            PacketSender.sendAchievement(0, 1, 1, 0);
                        }
                        else if (CombatMath.isIdle(unit)) {
                            PacketSender.sendAchievement(0, 0, 1, 0);
                        }
                        if (Screen.recordPending) {
                            final QuestRecord quest = GameView.saveData.quests[GameView.saveData.heroIndex][Screen.recordSlot];
                            switch (Screen.recordFlag) {
                                case 1:
                                    // recordFlag 1 counts a general whose levelB + levelC × 1000
                                    // equals spareValue, the packing spawnUnit splits, so levelB 5
                                    // with levelC 2 matches 2005. recordFlag 2 counts a
                                    // non-general whose statusC equals spareValue.
                                    if (unit.isBoosted && unit.levelB + unit.levelC * 1000 == Screen.spareValue) {
                                        quest.progress++;
                                        Screen.spareIndex++;
                                        PacketSender.sendQuestProgress(Screen.recordSlot, Screen.recordIndex, 1, Screen.spareIndex, 0);
                                        StageText.buildObjectiveText(Screen.recordSlot, true);
                                    }
                                    break;
                                case 2:
                                    if (!unit.isBoosted && Screen.spareValue == unit.statusC) {
                                        Screen.spareIndex++;
                                        quest.progress++;
                                        PacketSender.sendQuestProgress(Screen.recordSlot, Screen.recordIndex, 1, Screen.spareIndex, 0);
                                        StageText.buildObjectiveText(Screen.recordSlot, true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // In game state 70 with the server bonus flag set, an effect 6 carrying
                        // mode70Scene.bonusValue is spawned where the unit fell.
                        if (GameView.gameState == 70 && unit.isPlayer && this.game.game.mode70Scene.unitController.isBonusActive()) {
                            this.game.board.effectRenderer.spawnEffect(6, unit.hpRatio, com.obreto.ms.kr.battle.BattleScene.groundY + unit.mpRatio, this.game.game.mode70Scene.bonusValue, 5);
                        }
                        unit.counterChance = 200;
                    }
                    break;
                // Drop-in: player units move to x 1073, and every unit gets mpRatio -(groundY +
                // 50), so groundY + mpRatio is -50. aiWeightP 5 is the fall speed that updateDrop
                // multiplies by 1.5 per frame, and stateTimer 0 lets it shake the screen once on
                // landing.
                case 4:
                    if (unit.isBoosted) {
                        unit.moveStep = data.walkStart;
                        unit.frameLimit = data.walkStart;
                    }
                    else {
                        unit.moveStep = data.skillStart;
                        unit.frameLimit = data.skillEnd;
                    }
                    if (unit.isPlayer) {
                        unit.hpRatio = 1073.0f;
                    }
                    unit.mpRatio = -(com.obreto.ms.kr.battle.BattleScene.groundY + 50);
                    unit.aiWeightP = 5.0f;
                    unit.stateTimer = 0;
                    unit.drawFrame = unit.moveStep;
                    if (unit.isBoosted) {
                        Sound.PlayEffSnd(23);
                    }
                    break;
                // Puts the unit at x 1073 with mpRatio -250, a driftSpeed of 0.15 times a random
                // roll, and aiWeightP 15.
                case 5:
                    unit.moveStep = data.idleStart;
                    unit.frameLimit = data.idleEnd;
                    unit.stateTimer = value;
                    unit.drawFrame = unit.moveStep;
                    unit.mpRatio = -250.0f;
                    unit.hpRatio = 1073.0f;
                    unit.driftSpeed = 0.15f * MathUtil.random(10);
                    unit.aiWeightP = 15.0f;
                    break;
                // Launch death: frames from frameStart to frameEnd and a velocity at angle -90 +
                // 10 + random(20) degrees. A roll of 5 gives -75 degrees, and with speed 30 that
                // makes driftSpeed about 30 × cos(-75°) = 7.8 and aiWeightP about 30 × sin(-75°) =
                // -29, with driftDecay about 0.145. Unlike case 3, it does not call
                // CombatMath.onUnitDeath, code 18 also calls applyKnockdown, and player units add
                // achievement 0, 5.
                case 6: {
                    if (unit.slots[0] > 0) {
                        this.game.board.effectRenderer.spawnEffect(7, unit.hpRatio, com.obreto.ms.kr.battle.BattleScene.groundY + unit.mpRatio, 0.0f, 0);
                    }
                    unit.moveStep = data.frameStart;
                    unit.frameLimit = data.frameEnd;
                    unit.guardMode = 0;
                    // Launch the unit at a random upward angle.
                    final float angle = MathUtil.random(20) + 10 - 90;
                    final float speed = MathUtil.random(20) + 20;
                    unit.driftSpeed = (float) Math.cos(angle * 3.141592653589793 / 180.0) * speed;
                    unit.aiWeightP = (float) Math.sin(angle * 3.141592653589793 / 180.0) * speed;
                    unit.driftDecay = -unit.aiWeightP * 0.005f;
                    unit.stateTimer = 0;
                    unit.aimDelay = unit.gaugeRate;
                    triggerRevive(unit);
                    CombatMath.clearEffects(unit);
                    for (int i = 0; i < 2; ++i) {
                        if (unit.isBoosted && unit.buffSlotA[i] == 18 && unit.buffSlotC[i] == 0 && unit.skillLevel <= 0) {
                            Sound.PlayEffSnd(22);
                            unit.skillLevel = unit.buffSlotB[i];
                            unit.buffSlotC[i] = 1;
                            unit.skillCooldown = 0;
                            unit.aiAggro = 0;
                            unit.chillPower = 0;
                            unit.chillTurns = 0;
                            CombatMath.applyKnockdown(unit, 180);
                        }
                        if (unit.buffSlotA[i] == 17 && unit.buffSlotC[i] == 1) {
                            unit.buffSlotA[i] = 2;
                        }
                        if (unit.buffSlotA[i] == 14 && unit.buffSlotC[i] == 0) {
                            if (unit.isPlayer) {
                                this.game.bonusPoints[1] += unit.buffSlotB[i] * 15;
                            }
                            else {
                                this.game.bonusPoints[0] += unit.buffSlotB[i] * 15;
                            }
                            unit.buffSlotC[i] = 1;
                        }
                    }
                    if (unit.isPlayer && unit.skillLevel <= 0) {
                        if (unit.statusC > 0) {
                            PacketSender.sendAchievement(2, 2, 1, 0);
                        }
                        PacketSender.sendAchievement(0, 5, 1, 0);
                        if (unit.isBoosted) {
                            Sound.PlayEffSnd(unit.stunTurns + 2);
                            PacketSender.sendAchievement(0, 1, 1, 0);
                        }
                        else if (CombatMath.isIdle(unit)) {
                            PacketSender.sendAchievement(0, 0, 1, 0);
                        }
                        unit.counterChance = 200;
                    }
                    break;
                }
                case 7:
                    if (!unit.isBoosted) {
                        return;
                    }
                    break;
                // Knockback applies only to units with skillRange 0 or less that CombatMath.isIdle
                // accepts, and starts on a random frame. value / 10 is taken off aiWeightP, so 160
                // gives an upward speed of 16, which updateKnockback then slows by 0.8 per frame.
                // Other units keep their state untouched.
                case 8:
                    if (unit.skillRange <= 0 && CombatMath.isIdle(unit)) {
                        if (unit.isBoosted) {
                            unit.moveStep = data.frameStart + MathUtil.random(data.frameEnd - data.frameStart);
                            unit.frameLimit = data.frameEnd;
                        }
                        else {
                            unit.moveStep = data.frameStart + MathUtil.random(data.frameEnd - data.frameStart);
                            unit.frameLimit = data.frameStart;
                        }
                        unit.aiWeightP -= value / 10.0f;
                        break;
                    }
                    return;
                default:
                    break;
            }
            // Entering state 7, whether from case 2 or a direct call, resets the gauge to full,
            // starts skillTicks and plays the general's skill sound at stunTurns + 1.
            if (state == 7) {
                unit.moveStep = data.skillStart;
                unit.frameLimit = data.skillEnd;
                unit.weaponType = 0;
                unit.skillTicks = 0;
                Sound.PlayEffSnd(unit.stunTurns + 1);
                unit.rangeBuf[0] = unit.rangeBuf[1];
            }
            unit.levelA = state;
            // speedLimit, the frame position that drawFrame follows, restarts at moveStep unless
            // slots[0] or guardMode is running; in that case it restarts only for a dying unit or
            // one with skillLevel above 0.
            if (unit.slots[0] <= 0 && unit.guardMode <= 0) {
                unit.speedLimit = unit.moveStep;
            }
            else if (unit.levelA != 3 && unit.levelA != 6) {
                if (unit.skillLevel > 0) {
                    unit.speedLimit = unit.moveStep;
                }
            }
            else {
                unit.speedLimit = unit.moveStep;
            }
        }
    }

    /**
     * Generals play visualId + 16. Non-generals accepted by CombatMath.isIdle use levelB, with
     * levelB 1 differing by side. The rest use levelC: listed rows have fixed sounds and any other
     * row plays levelC + 7. updateAttack repeats the levelC table, so the two need changing
     * together.
     */
    private void playAttackSound(final UnitState unit) {
        if (unit.isBoosted) {
            Sound.PlayEffSnd(unit.visualId + 16);
        }
        else if (!unit.isBoosted) {
            if (CombatMath.isIdle(unit)) {
                switch (unit.levelB) {
                    case 0:
                    case 2:
                        Sound.PlayEffSnd(4);
                        break;
                    case 1:
                        if (!unit.isPlayer) {
                            Sound.PlayEffSnd(5);
                            break;
                        }
                        Sound.PlayEffSnd(6);
                        break;
                    default:
                        break;
                }
            }
            else {
                switch (unit.levelC) {
                    case 10:
                        Sound.PlayEffSnd(26);
                        break;
                    case 11:
                        Sound.PlayEffSnd(8);
                        break;
                    case 12:
                    case 14:
                        Sound.PlayEffSnd(27);
                        break;
                    case 13:
                    case 19:
                        Sound.PlayEffSnd(9);
                        break;
                    case 15:
                        Sound.PlayEffSnd(28);
                        break;
                    case 16:
                        Sound.PlayEffSnd(12);
                        break;
                    case 17:
                        Sound.PlayEffSnd(29);
                        break;
                    case 18:
                        Sound.PlayEffSnd(11);
                        break;
                    case 20:
                        Sound.PlayEffSnd(30);
                        break;
                    case 21:
                        Sound.PlayEffSnd(31);
                        break;
                    default:
                        Sound.PlayEffSnd(unit.levelC + 7);
                        break;
                }
            }
        }
    }

    /**
     * While the unit is in the air (mpRatio below 0 and no resurrection count running), it falls
     * at aiWeightP, which grows by 0.8 per frame, and its wait does not count down until it lands.
     * When stateTimer runs out the unit starts walking, unless it is an enemy whose hpRatio plus
     * critRate already reaches 1180, and autoAttack may at once switch it to an attack.
     */
    public void updateIdle(final int index) {
        final UnitState unit = this.units[index];
        float step;
        if (unit.mpRatio < 0.0f && unit.skillCooldown <= 0) {
            unit.mpRatio += unit.aiWeightP;
            unit.aiWeightP += 0.8f;
            if (unit.mpRatio >= 0.0f) {
                unit.mpRatio = 0.0f;
                step = 1.0f;
            }
            else {
                // Zero: no wait time passes while the unit is still in the air.
                step = 1.0f - 1.0f;
            }
        }
        else {
            step = 1.0f;
        }
        CombatMath.advanceAnimation(unit, 1.0f);
        if (CombatMath.updateFrame(unit, false) == 0 && !CombatMath.isState3(unit) && !CombatMath.isState19(unit) && !CombatMath.isState5(unit)) {
            unit.drawFrame = unit.unitSlot;
        }
        else {
            unit.drawFrame = (int) unit.speedLimit;
        }
        // A sortKey, skillRange or chillPower above 0 adds 4 to each tick, so a 30-frame wait ends
        // after 6 frames on the ground.
        final float tick = unit.sortKey > 0 || unit.skillRange > 0 || unit.chillPower > 0 ? step + 4.0f : step;
        unit.stateTimer = (int) (unit.stateTimer - tick);
        if (unit.stateTimer <= 0) {
            if (unit.isPlayer || unit.hpRatio + unit.critRate < 1180.0f) {
                setUnitState(unit, 1, 0);
            }
            autoAttack(index);
        }
    }

    /**
     * Speeds the walk animation up with coordU. On frames where CombatMath.updateFrame returns 1,
     * an enemy whose hpRatio plus critRate reaches 1180 stops, units in the states that skip
     * autoAttack's target search push opponents within their zone, and autoAttack looks for a
     * target. On other frames, ordinary units reset speedLimit to unitSlot while those states keep
     * drawing their current frame.
     */
    public void updateWalk(final int index) {
        final UnitState unit = this.units[index];
        CombatMath.advanceAnimation(unit, 1.0f + unit.coordU / 5.0f);
        if (CombatMath.updateFrame(unit, true) == 1) {
            if (!unit.isPlayer && unit.hpRatio + unit.critRate >= 1180.0f) {
                setUnitState(unit, 0, 0);
            }
            if (!CombatMath.isState3(unit) && !CombatMath.isState19(unit)) {
                if (CombatMath.isState5(unit) || CombatMath.isState10(unit) || CombatMath.isState18(unit)) {
                    knockbackArea(unit.isPlayer, unit.hpRatio, 4.0f, -1, 0.0f, unit.zone, 0);
                }
            }
            else {
                knockbackArea(unit.isPlayer, unit.hpRatio, 5.0f, -1, 0.0f, unit.zone, 0);
            }
            autoAttack(index);
        }
        else if (!CombatMath.isState3(unit) && !CombatMath.isState19(unit) && !CombatMath.isState5(unit) && !CombatMath.isState10(unit) && !CombatMath.isState18(unit)) {
            unit.speedLimit = unit.unitSlot;
        }
        else {
            unit.drawFrame = (int) unit.speedLimit;
        }
    }

    /**
     * Runs an attack animation while slots[0] is not running. guardMode cancels it to idle, ranged
     * units (unitKind 1) fire up to three projectiles at their shot frames, and others strike or
     * sweep on hit frames. When advanceAnimation returns true, the attack repeats from moveStep if
     * attackRepeats is above 1; otherwise it ends in idle with the fireResist wait.
     */
    public void updateAttack(final int index) {
        final float rate = 1.0f;
        final UnitState unit = this.units[index];
        if (unit.slots[0] <= 0) {
            if (!CombatMath.isIdle(unit) && unit.drawFrame == unit.visualId) {
                switch (unit.levelC) {
                    case 10:
                        Sound.PlayEffSnd(26);
                        break;
                    case 11:
                        Sound.PlayEffSnd(8);
                        break;
                    case 12:
                    case 14:
                        Sound.PlayEffSnd(27);
                        break;
                    case 13:
                    case 19:
                        Sound.PlayEffSnd(9);
                        break;
                    case 15:
                        Sound.PlayEffSnd(28);
                        break;
                    case 16:
                        Sound.PlayEffSnd(12);
                        break;
                    case 17:
                        Sound.PlayEffSnd(29);
                        break;
                    case 18:
                        Sound.PlayEffSnd(11);
                        break;
                    case 20:
                        Sound.PlayEffSnd(30);
                        break;
                    case 21:
                        Sound.PlayEffSnd(31);
                        break;
                    default:
                        Sound.PlayEffSnd(unit.levelC + 7);
                        break;
                }
            }
            CombatMath.updateFrame(unit, false);
            if (unit.guardMode > 0) {
                if (!CombatMath.isState5(unit)) {
                    unit.drawFrame = unit.unitSlot;
                    unit.speedLimit = unit.unitSlot;
                }
                setUnitState(unit, 0, unit.fireResist);
            }
            else if (unit.unitKind == 1) {
                // Ranged unit: fire a projectile at each of its shot frames.
                if (unit.weaponType < 3 && unit.targets[unit.weaponType] >= 0 && unit.speedLimit >= unit.targets[unit.weaponType]) {
                    // weaponType counts shots already fired, so each of targets[0] to targets[2]
                    // fires once; a negative entry stops the volley. The spawn frame passed is the
                    // shot frame minus 1.
                    this.game.projectiles.spawnFromUnit(unit, unit.targets[unit.weaponType] - 1, 16, index);
                    playAttackSound(unit);
                    unit.weaponType++;
                }
                // A double attack plays at speed 2. On the step that ends the animation one more
                // shot check runs, without advancing weaponType, because the attack then restarts
                // at 0 or ends.
                if (CombatMath.advanceAnimation(unit, unit.attackRepeats > 1 ? 1.0f + 1.0f : rate)) {
                    if (unit.weaponType < 3 && unit.targets[unit.weaponType] >= 0 && unit.speedLimit >= unit.targets[unit.weaponType]) {
                        this.game.projectiles.spawnFromUnit(unit, unit.targets[unit.weaponType] - 1, 16, index);
                        playAttackSound(unit);
                    }
                    if (unit.attackRepeats > 1) {
                        unit.attackRepeats--;
                        unit.speedLimit = unit.moveStep;
                        unit.weaponType = 0;
                    }
                    else {
                        setUnitState(unit, 0, unit.fireResist);
                    }
                }
            }
            else {
                // Hit frames come from CombatMath.getHitFrame. Units outside the listed states
                // strike their target directly; the rest sweep with applyAreaAbility using the
                // effect in attackEffectTable for that frame, and state 12 strikes directly only
                // with targetIndex 10000. Code 11 adds a second sweep, moved right by critRate +
                // 100 for enemies.
                int hitFrame = CombatMath.getHitFrame(unit);
                if (hitFrame > 0) {
                    if (!CombatMath.isState2(unit) && !CombatMath.isState6Or16(unit) && !CombatMath.isState8(unit) && !CombatMath.isState9(unit) && !CombatMath.isState7(unit) && !CombatMath.isState11(unit)
                            && (!CombatMath.isState12(unit) || unit.targetIndex == 10000) && !CombatMath.isState15(unit) && !CombatMath.isState17(unit) && !CombatMath.isState14(unit) && !CombatMath.isState20Or21(unit)) {
                        strikeTarget(unit);
                    }
                    else {
                        applyAreaAbility(index, unit.hpRatio, unit.critRate, GameView.attackEffectTable[unit.levelC][hitFrame][1]);
                    }
                    for (int j = 0; j < 2; ++j) {
                        if (unit.buffSlotA[j] == 11) {
                            applyAreaAbility(index, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100.0f, unit.critRate, -100);
                        }
                    }
                }
                // When no hit frame came before the step that ends the animation, getLateHitFrame
                // is asked instead, and the attack sound below plays for a hit from either source.
                if (CombatMath.advanceAnimation(unit, unit.evadeRate)) {
                    if (hitFrame == 0) {
                        hitFrame = CombatMath.getLateHitFrame(unit);
                        if (hitFrame > 0) {
                            if (!CombatMath.isState2(unit) && !CombatMath.isState6Or16(unit) && !CombatMath.isState8(unit) && !CombatMath.isState14(unit) && !CombatMath.isState9(unit) && !CombatMath.isState7(unit) && !CombatMath.isState11(unit)
                                    && (!CombatMath.isState12(unit) || unit.targetIndex == 10000) && !CombatMath.isState15(unit) && !CombatMath.isState17(unit) && !CombatMath.isState20Or21(unit)) {
                                strikeTarget(unit);
                            }
                            else {
                                applyAreaAbility(index, unit.hpRatio, unit.critRate, GameView.attackEffectTable[unit.levelC][hitFrame][1]);
                            }
                            for (int j = 0; j < 2; ++j) {
                                if (unit.buffSlotA[j] == 11) {
                                    applyAreaAbility(index, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100.0f, unit.critRate, -100);
                                }
                            }
                        }
                    }
                    if (unit.attackRepeats > 1) {
                        unit.attackRepeats--;
                        unit.speedLimit = unit.moveStep;
                        unit.weaponType = 0;
                    }
                    else {
                        setUnitState(unit, 0, unit.fireResist);
                    }
                }
                if (hitFrame > 0) {
                    playAttackSound(unit);
                }
            }
        }
    }

    /**
     * Keeps the fall of a dying unit going and lowers stateTimer by 1 per frame. It reports the
     * unit for removal when the timer reaches 0 and no resurrection is pending, so the value 100
     * passed by applyDamage or updateTimers keeps the body for 100 frames.
     */
    private boolean updateDying(final int index) {
        final boolean done = false;
        final UnitState unit = this.units[index];
        CombatMath.updateFrame(unit, false);
        if (unit.mpRatio < 0.0f) {
            unit.mpRatio += unit.aiWeightP;
            unit.aiWeightP += 0.8f;
            if (unit.mpRatio >= 0.0f) {
                unit.mpRatio = 0.0f;
            }
        }
        return --unit.stateTimer <= 0 && unit.skillLevel <= 0 ? true : done;
    }

    /**
     * Per-frame bookkeeping run before a unit's state handler. It counts down status timers,
     * drains a general's gauge, applies healing over time and gaugeRate easing, kills units at 0
     * or less, and runs the timed ability codes. For a dying unit it counts down a pending
     * resurrection instead.
     */
    private void updateTimers(final int index) {
        final UnitState unit = this.units[index];
        if (unit.levelA != 3 && unit.levelA != 6) {
            // slots[1] climbs only once it has reached 442 and wraps to 0 at 501; lanes[1] climbs
            // while lanes[0] runs and wraps to 343 past 440.
            if (unit.slots[0] > 0) {
                unit.slots[0]--;
                if (unit.slots[1] >= 442) {
                    unit.slots[1]++;
                }
                if (unit.slots[1] >= 501) {
                    unit.slots[1] = 0;
                }
            }
            if (unit.guardMode > 0) {
                unit.guardMode--;
            }
            // A general's gauge falls by 1 per frame down to -200 while neither skillRange nor
            // skillPower runs.
            if (unit.isBoosted && unit.rangeBuf[0] > -200.0f && unit.skillRange <= 0 && unit.skillPower <= 0) {
                unit.rangeBuf[0] -= 1.0f;
            }
            if (unit.lanes[0] > 0) {
                unit.lanes[0]--;
                if (unit.lanes[1]++ > 440) {
                    unit.lanes[1] = 343;
                }
            }
            if (unit.actionPoints > -90) {
                unit.actionPoints--;
            }
            // A current amount at 0 or less that no hit path turned into a death ends here in
            // state 3 with value 100.
            if (unit.posXY[0] <= 0.0f) {
                setUnitState(unit, 3, 100);
            }
            if (unit.blockCount > 0) {
                unit.blockCount--;
            }
            // After a resurrection, skillCooldown keeps counting up to
            // reviveEffectModel.frameCount - 1. For counts 19 to 100 it pulls mpRatio toward 0 by
            // 11500 / c², about 28.8 at c = 20 and 4.6 at c = 50, stopping at the ground, and at
            // the end it clears skillLevel.
            if (unit.skillCooldown > 0 && unit.skillCooldown < this.assets.reviveEffectModel.frameCount) {
                if (unit.skillCooldown > 18 && unit.skillCooldown <= 100) {
                    unit.mpRatio = 11500.0f / (unit.skillCooldown * unit.skillCooldown) + unit.mpRatio;
                    if (unit.mpRatio > 0.0f) {
                        unit.mpRatio = 0.0f;
                        unit.aiWeightP = 0.0f;
                        unit.driftDecay = 0.0f;
                    }
                }
                unit.skillCooldown++;
                if (unit.skillCooldown == this.assets.reviveEffectModel.frameCount - 1) {
                    unit.skillLevel = 0;
                    unit.aiWeightP = 0.0f;
                    unit.driftDecay = 0.0f;
                    unit.skillCooldown = 0;
                }
            }
            // A running chain ends when chainTicks reaches chainDuration, but only while
            // attackCount is above 0; ending it lowers attackCount.
            if (unit.chainCount != -1 && unit.attackCount > 0 && ++unit.chainTicks >= unit.chainDuration) {
                unit.chainCount = -1;
                unit.attackCount--;
            }
            // reviveCount is the heal-over-time counter set by code 9, effect 17 and shareHeal.
            // Each frame adds cooldownRate up to the maximum and keeps the hit flash lit, and
            // above 30 percent of maximum aiAggro is reset for code 23.
            if (unit.reviveCount > 0) {
                unit.posXY[0] += unit.cooldownRate;
                if (unit.posXY[0] > unit.posXY[1]) {
                    unit.posXY[0] = unit.posXY[1];
                }
                else if (unit.posXY[0] > unit.posXY[1] * 0.3f) {
                    unit.aiAggro = 0;
                }
                unit.blockCount = com.obreto.ms.kr.battle.BattleScene.hitFlashFrames;
                unit.reviveCount--;
                if (unit.reviveCount == 0) {
                    unit.cooldownRate = 0.0f;
                }
            }
            // autoAttack raises gaugeRate by 5 percent per frame until it is within 0.005 of 2,
            // about 15 frames from 1, then clears itself. After that gaugeRate falls by 5 percent
            // per frame back to aimDelay.
            if (unit.gaugeRate < 2.0f && unit.autoAttack) {
                unit.gaugeRate += unit.gaugeRate / 20.0f;
                if (2.0f - unit.gaugeRate < 0.005f) {
                    unit.gaugeRate = 2.0f;
                    unit.autoAttack = false;
                }
            }
            else if (!unit.autoAttack && unit.gaugeRate > unit.aimDelay) {
                unit.gaugeRate -= unit.gaugeRate / 20.0f;
                if (unit.gaugeRate - unit.aimDelay < 0.005f) {
                    unit.gaugeRate = unit.aimDelay;
                }
            }
            if (unit.sortKey > 0) {
                unit.sortKey--;
            }
            // When skillRange runs out on a unit whose code 17 has fired (buffSlotC 1), the code
            // is marked spent and the held unit dies.
            if (unit.skillRange > 0) {
                unit.skillRange--;
            }
            else if (unit.buffSlotA[0] == 17 && unit.buffSlotC[0] == 1) {
                unit.buffSlotC[0] = 2;
                if (unit.levelA != 3) {
                    setUnitState(unit, 3, 100);
                }
            }
            else if (unit.buffSlotA[1] == 17 && unit.buffSlotC[1] == 1) {
                unit.buffSlotC[1] = 2;
                if (unit.levelA != 3) {
                    setUnitState(unit, 3, 100);
                }
            }
            if (unit.skillPower > 0) {
                unit.skillPower--;
            }
            if (unit.burnTurns > 0) {
                unit.burnTurns--;
            }
            if (unit.chillPower > 0) {
                unit.chillTurns--;
            }
            for (int j = 0; j < 2; ++j) {
                switch (unit.buffSlotA[j]) {
                    // Code 12 boosts the strongest ally every 720 frames through buffStrongestUnit
                    // with df = buffSlotB + 100, so 30 gives 130 percent. If nobody qualifies, the
                    // counter steps back 60 frames and tries again.
                    case 12:
                        if (++unit.buffSlotC[j] >= 720) {
                            if (buffStrongestUnit(unit.isPlayer, unit.buffSlotB[j] + 100)) {
                                unit.buffSlotC[j] = 0;
                                break;
                            }
                            unit.buffSlotC[j] -= 60;
                        }
                        break;
                    case 15:
                        // Codes 15 and 32 spawn a random summon every value × 60 frames, for
                        // example 10 gives 600 frames, while fewer than 120 units are live. Code
                        // 32 uses slot 1000 for stronger summons.
                        if (this.unitCount < 120) {
                            if (++unit.buffSlotC[j] >= unit.buffSlotB[j] * 60) {
                                final int type = MathUtil.random(3);
                                unit.buffSlotC[j] = 0;
                                if (unit.isPlayer) {
                                    // Player summons take camera.averageDamage as their level and
                                    // enemy summons the saved level of their type; positionNewest
                                    // then drops the new record into place.
                                    spawnUnit(type, true, false, this.game.camera.averageDamage, 100, -1, 0);
                                }
                                else {
                                    spawnUnit(type, false, false, GameView.saveData.unitLevels[GameView.saveData.heroIndex][type], 100, -1, 0);
                                }
                                positionNewest();
                            }
                            break;
                        }
                        break;
                    case 23:
                        // Below 30 percent of maximum, code 23 keeps aiAggro counting within 651
                        // to 701, restarting at 651 from any other value.
                        if (unit.posXY[0] < unit.posXY[1] * 0.3f) {
                            unit.aiAggro++;
                            if (unit.aiAggro >= 651 && unit.aiAggro < 702) {
                                break;
                            }
                            unit.aiAggro = 651;
                        }
                        break;
                    case 24:
                        // Code 24 fires while the gauge is within 1 of full. The drain is the
                        // opponent's missing share times this gauge's length times the percent: an
                        // opponent at 600 of 1000, a length of 800 and 50 percent take 0.4 × 800 ×
                        // 0.5 = 160 off this gauge (shown as 26). The opponent gains half of its
                        // missing 400, which is 200. Since updateTimers only lowers rangeBuf[0], a
                        // drain that moves the gauge off full does not repeat until state 7
                        // refills it.
                        if (unit.rangeBuf[0] >= unit.rangeBuf[1] - 1.0f) {
                            final int opponent = pickRandomOpponent(unit);
                            if (opponent >= 0) {
                                final float drain = (this.units[opponent].rangeBuf[1] - this.units[opponent].rangeBuf[0]) / this.units[opponent].rangeBuf[1] * unit.rangeBuf[1] * (unit.buffSlotB[j] / 100.0f);
                                unit.rangeBuf[0] -= drain;
                                this.game.board.effectRenderer.spawnDamageText(12, unit.posPrev[0], unit.posPrev[1] - 40.0f, (int) (drain * 10.0f / 60.0f));
                                final float gain = (this.units[opponent].rangeBuf[1] - this.units[opponent].rangeBuf[0]) * (unit.buffSlotB[j] / 100.0f);
                                this.units[opponent].rangeBuf[0] += gain;
                                this.game.board.effectRenderer.spawnDamageText(13, this.units[opponent].posPrev[0], this.units[opponent].posPrev[1] - 40.0f, (int) (gain * 10.0f / 60.0f));
                            }
                        }
                        break;
                    case 32:
                        if (this.unitCount < 120) {
                            if (++unit.buffSlotC[j] >= unit.buffSlotB[j] * 60) {
                                final int type = MathUtil.random(3);
                                unit.buffSlotC[j] = 0;
                                if (unit.isPlayer) {
                                    spawnUnit(type, true, false, this.game.camera.averageDamage, 1000, -1, 0);
                                }
                                else {
                                    spawnUnit(type, false, false, GameView.saveData.unitLevels[GameView.saveData.heroIndex][type], 1000, -1, 0);
                                }
                                positionNewest();
                            }
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        else if (unit.skillLevel > 0 && unit.skillCooldown < this.assets.reviveEffectModel.frameCount) {
            // Resurrection in progress: bring the unit back after 18 frames.
            unit.skillCooldown++;
            if (unit.skillCooldown >= 18) {
                // levelA is cleared first because setUnitState ignores units in state 3 or 6. The
                // unit returns at skillLevel percent of maximum (40 gives 400 of 1000), 490 above
                // the ground, with 150 frames of immunity, and skillCooldown keeps counting for
                // the descent in the branch above.
                unit.levelA = 0;
                unit.mpRatio = -490.0f;
                unit.posXY[0] = unit.posXY[1] * unit.skillLevel / 100.0f;
                setUnitState(unit, 0, 150);
                unit.skillLevel = 0;
                unit.actionPoints = 150;
            }
        }
        if (unit.burnPower > 0) {
            unit.burnPower--;
        }
        // An x below -120 also counts as a death.
        if (unit.hpRatio < -120.0f) {
            setUnitState(unit, 3, 100);
        }
    }

    /**
     * Runs a general's skill animation while slots[0] and guardMode are clear, sweeping on the hit
     * frames in skillHitTable, whose columns hold the effect [1], offset [2] and range [3]. A
     * player unit sweeps leftward from x minus the offset; an enemy's window is shifted right, so
     * x 200, offset 50 and range 100 cover 250 to 350. At the end, a late hit frame is checked if
     * none fired, and the unit returns to idle.
     */
    public void updateSkill(final int index) {
        final UnitState unit = this.units[index];
        if (unit.guardMode <= 0 && unit.slots[0] <= 0) {
            final int hitFrame = CombatMath.getSkillHitFrame(unit);
            if (hitFrame >= 0) {
                final float range = GameView.skillHitTable[unit.levelB][unit.levelC][hitFrame][3];
                applyAreaAbility(index, unit.isPlayer ? unit.hpRatio - GameView.skillHitTable[unit.levelB][unit.levelC][hitFrame][2] : unit.hpRatio + GameView.skillHitTable[unit.levelB][unit.levelC][hitFrame][2] + range, range,
                        GameView.skillHitTable[unit.levelB][unit.levelC][hitFrame][1]);
            }
            unit.skillTicks++;
            if (CombatMath.advanceAnimation(unit, 1.0f)) {
                if (hitFrame < 0) {
                    final int lateFrame = CombatMath.getSkillLateHitFrame(unit);
                    if (lateFrame >= 0) {
                        final float range = GameView.skillHitTable[unit.levelB][unit.levelC][lateFrame][3];
                        applyAreaAbility(index, unit.isPlayer ? unit.hpRatio - GameView.skillHitTable[unit.levelB][unit.levelC][lateFrame][2] : unit.hpRatio + GameView.skillHitTable[unit.levelB][unit.levelC][lateFrame][2] + range, range,
                                GameView.skillHitTable[unit.levelB][unit.levelC][lateFrame][1]);
                    }
                }
                setUnitState(unit, 0, unit.fireResist);
            }
        }
    }

    /**
     * Moves a unit that CombatMath.isIdle accepts under 0.8 per frame of gravity. Landing faster
     * than 20 bounces it back up through state 8 with value fallSpeed × 4, which gives 40 percent
     * of the speed upward. Landing at 30 rebounds at 12, and the next landing settles into idle.
     */
    public void updateKnockback(final int index) {
        final UnitState unit = this.units[index];
        if (CombatMath.isIdle(unit)) {
            unit.mpRatio += unit.aiWeightP;
            unit.aiWeightP += 0.8f;
            CombatMath.updateFrame(unit, false);
            if (unit.mpRatio >= 0.0f) {
                unit.mpRatio = 0.0f;
                if (unit.aiWeightP > 20.0f) {
                    final float fallSpeed = unit.aiWeightP;
                    unit.aiWeightP = 0.0f;
                    setUnitState(unit, 8, (int) (fallSpeed * 4.0f));
                }
                else {
                    unit.aiWeightP = 0.0f;
                    setUnitState(unit, 0, 0);
                }
            }
        }
    }

    /**
     * The fall speed grows by half each frame: 5, 7.5, 11.25, about 16.9. On landing, the frame
     * with stateTimer 0 shakes the screen and pushes opponents within baseX by up to 20;
     * stateTimer then counts up to dropEffectModel.frameCount before the unit turns idle.
     */
    public void updateDrop(final int index) {
        final UnitState unit = this.units[index];
        unit.mpRatio += unit.aiWeightP;
        unit.aiWeightP *= 1.5f;
        if (unit.mpRatio >= 0.0f) {
            unit.mpRatio = 0.0f;
            unit.aiWeightP = 0.0f;
            if (unit.stateTimer == 0) {
                Screen.shakeStrength = 80.0f;
                knockbackArea(unit.isPlayer, unit.hpRatio, 20.0f, index, 0.0f, this.baseX, 0);
            }
            if (++unit.stateTimer >= this.assets.dropEffectModel.frameCount) {
                setUnitState(unit, 0, 0);
            }
        }
    }

    /**
     * Advances all live units one frame in array order, timers first and then the state handler. A
     * removal steps i back so the shifted record is not skipped, and units summoned during the
     * pass are appended and handled in the same pass.
     */
    public void update() {
        for (int i = 0; i < this.unitCount; ++i) {
            final UnitState unit = this.units[i];
            updateTimers(i);
            switch (unit.levelA) {
                case 0:
                    updateIdle(i);
                    break;
                case 1:
                    updateWalk(i);
                    break;
                case 2:
                    updateAttack(i);
                    break;
                case 3:
                case 6:
                    if (updateDying(i)) {
                        removeUnit(i);
                        i--;
                    }
                    break;
                case 4:
                    updateDrop(i);
                    break;
                case 7:
                    updateSkill(i);
                    break;
                case 8:
                    updateKnockback(i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws each live unit with its effects and labels in two passes for layering. A unit whose
     * lane (turnOrder % 3) still has laneDelays above 0 is hidden, while summons with turnOrder -1
     * are shown. Attacks by units that CombatMath.isIdle accepts stay in the first pass, and units
     * in state 6 are in neither pass.
     */
    public void draw() {
        // Units attacking, using skills or dropping in are drawn last, on top of the rest.
        for (int i = 0; i < this.unitCount; ++i) {
            if (this.units[i].levelA != 7 && this.units[i].levelA != 4 && this.units[i].levelA != 6 && (this.units[i].levelA != 2 || CombatMath.isIdle(this.units[i]))) {
                final int order = this.units[i].turnOrder;
                if (order < 0 || this.game.laneDelays[order % 3] <= 0) {
                    this.assets.drawUnit(this.units[i], true);
                    this.game.board.effectRenderer.drawUnitEffects(this.units[i]);
                    this.game.board.effectRenderer.drawUnitLabels(this.units[i]);
                }
            }
        }
        for (int i = 0; i < this.unitCount; ++i) {
            if (this.units[i].levelA == 7 || this.units[i].levelA == 4 || this.units[i].levelA == 2 && !CombatMath.isIdle(this.units[i])) {
                final int order = this.units[i].turnOrder;
                if (order < 0 || this.game.laneDelays[order % 3] <= 0) {
                    this.assets.drawUnit(this.units[i], true);
                    this.game.board.effectRenderer.drawUnitEffects(this.units[i]);
                    this.game.board.effectRenderer.drawUnitLabels(this.units[i]);
                }
            }
        }
    }

    /**
     * Called by applyDamage for code 26. Every same-side general without code 26 heals
     * buffSlotB[slot] percent of amount over 44 frames, replacing any heal it had running. An
     * amount of 440 with 50 gives 220, 5 per frame; an amount of 0 or less does nothing.
     */
    public void shareHeal(final UnitState source, final float amount, final int count, final UnitState[] list, final int slot) {
        if (!(amount <= 0.0f)) {
            for (int i = 0; i < count; ++i) {
                if (source.isPlayer == list[i].isPlayer && list[i].isBoosted) {
                    boolean eligible = true;
                    for (int j = 0; j < 2; ++j) {
                        if (list[i].buffSlotA[j] == 26) {
                            eligible = false;
                        }
                    }
                    if (eligible) {
                        list[i].reviveCount = 44;
                        list[i].cooldownRate = source.buffSlotB[slot] * amount / 100.0f / list[i].reviveCount;
                    }
                }
            }
        }
    }

    /**
     * Applies the element cycle (times 1.3 with the advantage, divided by 1.3 against it), then
     * the target's resistance for the attacker's element and its general resistance resist[3],
     * then a crowd bonus by friendlyCount. Element 0 against 2 with 100 damage, resist[0] 20,
     * resist[3] 10 and 30 friendly units gives 130, 104, 93.6 and finally 102.96. element indexes
     * resist, so it has to lie within the target's resistances.
     */
    public float computeDamage(float damage, final int element, final int targetElement, final float[] resist) {
        // Elements 0, 1 and 2 each beat one and lose to another.
        switch (element) {
            case 0:
                if (targetElement == 2) {
                    damage *= 1.3f;
                    break;
                }
                if (targetElement == 1) {
                    damage /= 1.3f;
                }
                break;
            case 1:
                if (targetElement == 0) {
                    damage *= 1.3f;
                    break;
                }
                if (targetElement == 2) {
                    damage /= 1.3f;
                }
                break;
            case 2:
                if (targetElement == 1) {
                    damage *= 1.3f;
                    break;
                }
                if (targetElement == 0) {
                    damage /= 1.3f;
                }
                break;
            default:
                break;
        }
        final float afterElement = damage - resist[element] * damage / 100.0f;
        float result = afterElement - resist[3] * afterElement / 100.0f;
        if (this.friendlyCount > 35) {
            result *= 1.2f;
        }
        else if (this.friendlyCount > 25) {
            result *= 1.1f;
        }
        return result;
    }

    /**
     * Lowers the current amount through computeDamage when the target is vulnerable (actionPoints
     * 0 or less) and not dying, then handles the target's codes. Code 17 holds a unit that drops
     * below 1 at exactly 1 for buffSlotB frames and refills its gauge. Code 26 shares the amount
     * dealt with other generals. It returns true only when this hit killed, after moving the
     * target into deathState.
     */
    private boolean applyDamage(final UnitState target, final float damage, final int deathState, final int element) {
        if (target.actionPoints <= 0 && target.levelA != 3 && target.levelA != 6) {
            float dealt = computeDamage(damage, element, target.statusB, target.resistances);
            target.posXY[0] -= dealt;
            target.blockCount = com.obreto.ms.kr.battle.BattleScene.hitFlashFrames;
            for (int j = 0; j < 2; ++j) {
                if (target.buffSlotA[j] == 17 && target.buffSlotC[j] == 0 && target.posXY[0] < 1.0f) {
                    target.buffSlotC[j] = 1;
                    target.rangeBuf[0] = target.rangeBuf[1];
                    target.skillRange = target.buffSlotB[j];
                }
                // Overkill is not shared: 50 left and 80 dealt end at -30, so 50 is shared, and a
                // held unit shares nothing.
                if (target.buffSlotA[j] == 26) {
                    if (target.skillRange > 0) {
                        dealt = 0.0f;
                    }
                    else if (target.posXY[0] < 0.0f) {
                        dealt += target.posXY[0];
                    }
                    shareHeal(target, dealt, this.unitCount, this.units, j);
                }
            }
            if (target.skillRange > 0) {
                target.posXY[0] = 1.0f;
            }
            if (target.posXY[0] <= 0.0f) {
                setUnitState(target, deathState, 100);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Hits player units strictly between minX and maxX with a fixed amount, the hero's skill bonus
     * times projectiles.baseSpeed, plus a push of 30 and a knockback. It subtracts directly, so
     * actionPoints and computeDamage play no part, and a kill uses state 6.
     */
    public void applyWallStrike(final float minX, final float maxX) {
        final float damage = UpgradeCurve.calcBonus(GameView.saveData.heroIndex, GameView.saveData.skillLevels[GameView.saveData.heroIndex], true) / 100.0f * this.game.projectiles.baseSpeed;
        for (int i = 0; i < this.unitCount; ++i) {
            final UnitState unit = this.units[i];
            if (unit.isPlayer && unit.hpRatio > minX && unit.hpRatio < maxX) {
                CombatMath.addMomentum(unit, 30.0f);
                setUnitState(unit, 8, MathUtil.random(30) + 120);
                showHitEffect(unit, true, false);
                this.game.board.effectRenderer.spawnDamageText(9, unit.hpRatio, com.obreto.ms.kr.battle.BattleScene.groundY + unit.mpRatio - 40.0f, (int) damage);
                unit.posXY[0] -= damage;
                unit.blockCount = com.obreto.ms.kr.battle.BattleScene.hitFlashFrames;
                if (unit.levelA != 3 && unit.levelA != 6) {
                    for (int j = 0; j < 2; ++j) {
                        if (unit.buffSlotA[j] == 17 && unit.buffSlotC[j] == 0 && unit.posXY[0] < 1.0f) {
                            unit.buffSlotC[j] = 1;
                            unit.rangeBuf[0] = unit.rangeBuf[1];
                            unit.skillRange = unit.buffSlotB[j];
                        }
                    }
                    if (unit.skillRange > 0) {
                        unit.posXY[0] = 1.0f;
                    }
                    if (unit.posXY[0] <= 0.0f) {
                        setUnitState(unit, 6, 100);
                    }
                }
            }
        }
    }

    // The names the battle scene, its HUD and the other unit managers call these by.
    public void updateAll() {
        update();
    }

    /**
     * Under this name the call draws the units; nothing is removed here.
     */
    public void cleanupDead() {
        draw();
    }

    public void applyToNewest(final int state) {
        setNewestState(state);
    }

    public void updateSlotStats() {
        refreshSlotIndices();
    }

    public void activateUnit(final int index) {
        forceSkill(index);
    }

    public int findSupportSource(final UnitState unit) {
        return findSupportTarget(unit);
    }

    public void applyChainBonus(final UnitState unit) {
        triggerRevive(unit);
    }

    /** The server's bonus event (ResponseHandler sets BattleScene2.bonusActive). */
    public boolean isBonusActive() {
        return com.obreto.ms.kr.battle.BattleScene2.bonusActive;
    }

    /**
     * Reports the same server bonus flag as isBonusActive.
     */
    public boolean summonsReady() {
        return isBonusActive();
    }

    /** The hero skill's hit, as the HUD casts it: the units between from and to are struck. */
    public void castSkill(final int from, final int to) {
        applyWallStrike(from, to);
    }
}
