/*
 * Runs the battle units: it spawns them from board slots using the unit tables, moves each one
 * through a state machine, resolves melee, area and projectile hits, and draws them. spawnUnit
 * fills the next entry of a fixed pool of 120 UnitState objects. updateAll then ticks one side and
 * then the other, swapping which side goes first on every call, and each unit's levelA picks its
 * per-state update method; changeState is where states are switched and motion frames are set.
 * Hits flow from performAttack, applySkillAttack or applyAttack through the unit manager's bonus
 * into applyDamage and applyDefense. A unit whose health reaches zero enters state 3, counts down
 * in tickLifetime and is removed by shifting the pool down, which also renumbers target and
 * projectile owner indices. reset and loadAssets must run before units are spawned, because
 * spawnUnit reads deployedSlots and unitLevel.
 */
package com.obreto.ms.kr.battle4;

import com.obreto.ms.battle.StageRecord;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ResourceLoader;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.kr.battle.ActorState;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitManager;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.GuildConfig;

public class BattleManager {
    /**
     * Number of live entries at the front of units. Entries from unitCount up to 119 are leftover
     * pool objects that spawnUnit overwrites, and every loop here stops at unitCount.
     */
    public int unitCount;
    /**
     * Chooses which side updateAll ticks first. It is flipped after every updateAll so neither
     * side always acts first, and reset sets it back to false.
     */
    public boolean playerTurn;

    /**
     * Battle context from the constructor. It supplies the random draws (randomScaled), the HUD,
     * the energy pools and the other state these methods share.
     */
    BattleInfo round;
    SpriteRenderer painter;
    TextRenderer battleMap;
    /**
     * Projectile manager of the scene. updateAttacking spawns shots through it, and tickLifetime
     * renumbers the owner indices of its projectiles.
     */
    ProjectileManager resources;
    /**
     * Unit manager of the scene. loadAssets fills its sprite arrays, and the damage paths call its
     * bonus and draw methods.
     */
    UnitManager assets;

    /**
     * Indexed by general id and sized to GameView.heroCount in loadAssets. unitPresent marks
     * generals found on either board. unitLevel is a code for the sprite files to load: 1 loads
     * the _0 set, 2 the _1 set and 3 both. spawnUnit also copies it into stunTurns, which offsets
     * sound ids.
     */
    public boolean[] unitPresent;
    public int[] unitLevel;
    /**
     * Scratch array of 11 gear totals, refilled by fillBonus for each summoned unit in spawnUnit.
     * Indices 0 to 10 feed attack, maximum health, rangeBuf, attack delay, skillTarget,
     * skillRatio, the four resistances and a passive value, so it is only meaningful right after
     * that call.
     */
    private float[] bonusStats;
    /**
     * Fixed pool of preallocated units. spawnUnit writes units[unitCount] in place, and removeUnit
     * copies later entries down by one, so a stored index shifts whenever an earlier unit is
     * removed.
     */
    public UnitState[] units;

    /**
     * Six per-unit entries used by updatePositions for the opening shuffle; reset randomizes the
     * directions and zeroes the timers. After hud.timer reaches 160, moveTimers holds a signed
     * step per frame instead of a countdown.
     */
    private float[] moveTimers;
    private boolean[] moveDirections;

    /**
     * One slot per side; the unit spawned into that slot shows a speech bubble.
     */
    private int[] deployedSlots;
    /**
     * X positions of the six board slots, indexed by turnOrder. Row 0 is for non-player units and
     * row 1 for player units, which is the row spawnUnit and updatePositions pick when isPlayer is
     * true.
     */
    public float[][] spawnPositions;
    /**
     * Speech-bubble texts, one row per GameView.language. A unit's counterPower is drawn from the
     * length of its language row and then indexes that row in render, so the rows must stay the
     * same length.
     */
    private String[][] messages;

    /**
     * Caches the renderer, stage text, projectile manager and unit manager from the battle context
     * and preallocates the pools. unitPresent and unitLevel are left unallocated until loadAssets
     * runs.
     */
    public BattleManager(BattleInfo bs) {
        this.spawnPositions = new float[][]{{196.0f, 114.0f, 32.0f, 496.0f, 434.0f, 332.0f},
                                            {1004.0f, 1086.0f, 1168.0f, 704.0f, 786.0f, 868.0f}};
        this.messages = new String[][]{
            {// Korean
                "내 뒤에$n숨어있어라!",                         "뭐하냐?",                      "벌써$n끝난거야?",
                "싸움난 곳이$n여기야?",                         "나왔어!",                               "내가 왔다!",
                "시간을$n너무 끌었군!",                   "고전하고$n있었군!",                                "쟤들이냐?",
                "미안~ 머리$n하고 오느라!",               "저런 놈들에게$n당하고 있었냐?", "비켜! 이건$n내 싸움이다!"
            },
            {// English
                "Come and get$nbehind me!",         "What are you$ndoing?",     "Is it $nover already?",
                "Is this the$nbattle field?",       "I’m here!",                    "I’m back!",
                "I think I took$ntoo much time!",   "You’ve been$nstruggling!", "So is it them?",
                "I’m here!", "I’m back!", "Move! This is$nmy fight!"
            }
        };

        this.round = bs;
        painter = this.round.painter;
        battleMap = this.round.stage;
        resources = this.round.game.scene.projectileManager;
        assets = this.round.game.scene.unitManager;

        // 10 + 1 = 11 entries, matching bonusStats[0] through bonusStats[10] read in spawnUnit.
        bonusStats = new float[10+1];
        this.units = new UnitState[120];
        // Every pool entry exists from the start, so spawnUnit only overwrites fields and never
        // allocates during a battle.
        for (int u = 0; u < 120; u++) {
            this.units[u] = new UnitState();
        }

        moveTimers = new float[6];
        moveDirections = new boolean[6];
        deployedSlots = new int[2];
    }

    /**
     * Prepares a new battle. It empties the pool, picks for each board one occupied slot from 3 to
     * 5 whose unit will show a speech bubble, randomizes the wander directions and restores the
     * two static damage scales in DamageCalc to 100.
     */
    public void reset() {
        unitCount = 0;

        int enemyCardCount = 0;
        int playerCardCount = 0;
        // Only slots 3, 4 and 5 are counted; c + 3 maps c = 0..2 onto them.
        for (int c = 0; c < 3; c++) {
            if (BattleInfo.boards[0].slots[c+3].unitType >= 0) {
                playerCardCount ++;
            }
            if (BattleInfo.boards[1].slots[c+3].unitType >= 0) {
                enemyCardCount ++;
            }
        }

        this.deployedSlots[0] = -1;
        // The retry loop needs at least one occupied slot among 3 to 5 or it would never end,
        // which is why it runs only when the count is positive. For example, with only slot 4
        // occupied, only a draw of 1 ends the loop and 4 is stored.
        if (playerCardCount > 0){
            int rem;
            do {
                rem = this.round.randomScaled(3);
            } while (BattleInfo.boards[0].slots[rem + 3].unitType < 0);
            this.deployedSlots[0] = rem + 3;
        }

        this.deployedSlots[1] = -1;
        if (enemyCardCount > 0){
            int rem;
            do {
                rem = this.round.randomScaled(3);
            } while (BattleInfo.boards[1].slots[rem + 3].unitType < 0);
            this.deployedSlots[1] = rem + 3;
        }

        // Each of the six entries gets a random starting direction. The timers start at 0, so on
        // its first frame updatePositions flips the direction and draws a fresh timer.
        for (int k = 0; k < 6; k++) {
            if (this.round.randomScaled(2) == 0) {
                this.moveDirections[k] = false;
            } else {
                this.moveDirections[k] = true;
            }
            this.moveTimers[k] = 0.0f;
        }
        // These scales are static fields shared across battles, so they are set back to 100 at
        // every reset.
        DamageCalc.dmgScaleA = 100;
        DamageCalc.dmgScaleB = 100;
        playerTurn = false;
    }

    /**
     * Loads the sprite data for the generals on both boards,
     * the effects and the cat assistants.
     *
     * @see UnitManager
     */
    public void loadAssets() {
        // Sized from the tables, which load after the scenes are made.
        unitPresent = new boolean[GameView.heroCount];
        unitLevel = new int[GameView.heroCount];
        MathUtil.fillBooleans(unitPresent, false);
        MathUtil.fillInts(unitLevel, 0);

        // For each general id, scans all six slots of both boards. A slot matches when
        // DamageCalc.toIndex of its unitType equals the id, so the cost is heroCount times twelve
        // checks.
        for (int general = 0; general < GameView.heroCount; general ++) {
            for (int x = 0; x < 6; x ++) {
                if ((BattleInfo.boards[0].slots[x].unitType >= 0)) {
                    int generalId = DamageCalc.toIndex(BattleInfo.boards[0].slots[x].unitType, true);
                    // Only whether normalizeLevel returns below 3 or at least 3 matters here; that
                    // decides which sprite set the general needs.
                    int level = DamageCalc.normalizeLevel(false, BattleInfo.boards[0].slots[x].unitType, BattleInfo.boards[0].slots[x].starLevel, true);

                    if (generalId == general) {
                        unitPresent[general] = true;
                        // unitLevel merges the copies seen so far. The first low copy sets 1 and
                        // the first high copy sets 2. A high copy after 1 gives 3, and a low copy
                        // after 2 or 3 gives 3. For example, a level-1 copy on board 0 followed by
                        // a level-4 copy of the same general on board 1 yields 1 and then 3, so
                        // both sets load.
                        if (level >= 3) {
                            if (unitLevel[general] == 1) {
                                unitLevel[general] = 3;
                            } else {
                                unitLevel[general] = 2;
                            }
                        } else {
                            if (unitLevel[general] > 1) {
                                unitLevel[general] = 3;
                            } else {
                                unitLevel[general] = 1;
                            }
                        }
                    }
                }

                if ((BattleInfo.boards[1].slots[x].unitType >= 0)) {
                    int generalId = DamageCalc.toIndex(BattleInfo.boards[1].slots[x].unitType, true);
                    int level = DamageCalc.normalizeLevel(false, BattleInfo.boards[1].slots[x].unitType, BattleInfo.boards[1].slots[x].starLevel, true);

                    if (generalId == general) {
                        unitPresent[general] = true;
                        if (level >= 3) {
                            if (unitLevel[general] == 1) {
                                unitLevel[general] = 3;
                            } else {
                                unitLevel[general] = 2;
                            }
                        } else {
                            if (unitLevel[general] > 1) {
                                unitLevel[general] = 3;
                            } else {
                                unitLevel[general] = 1;
                            }
                        }
                    }
                }
            }
        }

        // Fresh arrays on every call. Only present generals get SpriteList objects and the rest
        // stay null, which is why unloadAssets checks for null before releasing.
        assets.generalModelA = new SpriteList[GameView.heroCount];
        assets.generalModelB = new SpriteList[GameView.heroCount];

        for (int generalX = 0; generalX < GameView.heroCount; generalX ++) {
            if (this.unitPresent[generalX]) {
                assets.generalModelA[generalX] = new SpriteList();
                assets.generalModelB[generalX] = new SpriteList();

                // Code 2 hands only the _1 file to generalModelB. Code 3 hands _1 to B and _0 to
                // A. Any other code hands only _0 to A. The %03d format pads the id, so general 7
                // uses "general007_1.fda".
                if (this.unitLevel[generalX] == 2) {
                    GameView.queueDrawTextEvent(
                            assets.generalModelB[generalX], String.format("general%03d_1.fda", generalX)
                    );
                } else if (this.unitLevel[generalX] == 3) {
                    GameView.queueDrawTextEvent(
                            assets.generalModelB[generalX], String.format("general%03d_1.fda", generalX)
                    );
                    GameView.queueDrawTextEvent(
                            assets.generalModelA[generalX], String.format("general%03d_0.fda", generalX)
                    );
                } else {
                    GameView.queueDrawTextEvent(
                            assets.generalModelA[generalX], String.format("general%03d_0.fda", generalX)
                    );
                }
            }
        }
        assets.dropEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(assets.dropEffectModel, "ef_unitdrop.fda");
        assets.passiveEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(assets.passiveEffectModel, "ef_passive.fda");

        // Three assistants, each with a sprite list and an image sheet. The %02d format gives
        // names such as "cat02.fda" and "cat02_part00.ida" for z = 2.
        assets.catModels = new SpriteList[3];
        assets.catAnims = new ImageSheet[3];
        for (int z = 0; z < 3; z++) {
            assets.catModels[z] = new SpriteList();
            GameView.queueDrawTextEvent(assets.catModels[z], String.format("cat%02d.fda", z));
            assets.catAnims[z] = new ImageSheet();
            GameView.queueImageTextEvent(assets.catAnims[z], String.format("cat%02d_part00.ida", z));
        }
        assets.reviveEffectModel = new SpriteList();
        GameView.queueDrawTextEvent(assets.reviveEffectModel, "ef_resurrect.fda");
    }

    /**
     * Releases the sprite data loaded by {@link #loadAssets()}.
     *
     * @see UnitManager
     */
    public void unloadAssets() {
        // Expects loadAssets to have run: it loops over heroCount and reads the general arrays and
        // effect lists that loadAssets created. Every reference is set to null afterwards so a
        // later loadAssets starts from empty arrays.
        for (int general = 0; general < GameView.heroCount; general ++) {
            if (assets.generalModelA[general] != null) {
                ResourceLoader.releaseSprite(assets.generalModelA[general]);
            }
            assets.generalModelA[general] = null;
            if (assets.generalModelB[general] != null) {
                ResourceLoader.releaseSprite(assets.generalModelB[general]);
            }
            assets.generalModelB[general] = null;
        }
        assets.generalModelA = null;
        assets.generalModelB = null;
        // The effect lists and assistant lists are released without null checks because loadAssets
        // creates all of them unconditionally.
        ResourceLoader.releaseSprite(assets.dropEffectModel);
        assets.dropEffectModel = null;
        ResourceLoader.releaseSprite(assets.passiveEffectModel);
        assets.passiveEffectModel = null;
        for (int x = 0; x < 3; x ++) {
            ResourceLoader.releaseSprite(assets.catModels[x]);
            assets.catModels[x] = null;
            ResourceLoader.releaseImage(assets.catAnims[x]);
            assets.catAnims[x] = null;
        }
        assets.catModels = null;
        ResourceLoader.releaseSprite(assets.reviveEffectModel);
        assets.reviveEffectModel = null;
    }

    /**
     * Fills units[unitCount] from the stat tables and the board slot and then grows unitCount.
     * With 120 units already present the call does nothing, which callers detect by comparing
     * unitCount before and after. The work runs in order: base stats, then enhancements and gear
     * bonuses for summoned cards, then the grade health bonus, then the slot-1000 multiplier, and
     * only after that is current health set to the final maximum.
     */
    public void spawnUnit
            (int unitId, boolean isPlayer, boolean isSummon, int level, int slot, int leaderLevel) {
        if (this.unitCount < 120) {
            UnitState unit = this.units[this.unitCount];
            // For board units, unitId packs the table row and column. For example, unitId 2005
            // gives levelB 5 and levelC 2.
            unit.levelB = unitId % 1000;
            unit.levelC = unitId / 1000;
            unit.spawnedFlag = false;
            // Slots 100 and 1000 are the markers updateUnit passes for units created by passives
            // 15 and 32. These units get turnOrder -1, so removeUnit and applyDamage skip the
            // board-slot bookkeeping, and their row comes from DamageCalc.levelValue into
            // spawnedUnitData.
            if (slot == 100 || slot == 1000) {
                unit.isSpawned = true;
                unit.turnOrder = -1;
                unit.levelB = unitId;
                unit.levelC = DamageCalc.levelValue(unitId, level);
                unit.spawnedFlag = true;
            } else {
                unit.isSpawned = false;
                unit.turnOrder = slot;
            }
            unit.statusA = level;
            unit.isPlayer = isPlayer;
            // The isSummon argument is stored as isBoosted. That flag selects card behaviour
            // throughout this class: passives, gauge drain, speech bubbles, draw order and the
            // freeing of slots in tickLifetime.
            unit.isBoosted = isSummon;
            unit.scaleMult = 1.0f;
            unit.isHidden = false;

            // changeState repeats the same lookup, so levelB, levelC and isSpawned must keep
            // pointing at valid table rows for as long as the unit lives.
            StageRecord stats;
            if (unit.isSpawned) {
                stats = GameView.spawnedUnitData[unit.levelC];
            } else {
                stats = GameView.unitTable[unit.levelB][unit.levelC];
            }
            // grade is stored one above the table value, so the health switch below treats table
            // grades 3 to 7 as 4 to 8.
            unit.grade = stats.grade + 1;
            unit.statusB = stats.typeId;
            unit.statusC = stats.classId;
            unit.bodyWidth = stats.bodyWidth;
            unit.pullForce = stats.pullForce;
            unit.quickness = stats.quickness;
            unit.xOffset = stats.xOffset;
            unit.formation = stats.formation;
            // critRate receives the table's attackRange and defense its rangeVariance.
            // findNearestEnemy computes reach as critRate plus randomScaled(defense) plus the
            // target's bodyWidth.
            unit.critRate = stats.attackRange;
            unit.defense = stats.rangeVariance;
            unit.attackPower = stats.attackPower;
            // These are the base critical chance and multiplier. performAttack multiplies damage
            // by skillRatio when skillTarget exceeds randomScaled(100), so 5 succeeds only on
            // draws below 5.
            unit.skillTarget = 5;
            unit.skillRatio = 1.5f;
            // The table speed is divided by 50, so 100 becomes 2.0. The attack methods pass this
            // value to boostUnit as knockback.
            unit.moveSpeed = stats.moveSpeed / 50.0f;

            // coordV drives the opening walk in updatePositions, both as the x step per frame and
            // in the animation rate. Summoned cards use 2.5 times the scaled stat and other units
            // use 2 times.
            unit.coordV =
                    DamageCalc.scaledStat(unit.levelC, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSpawned);
            if (isSummon) {
                unit.coordV = unit.coordV * 2.5f;
            } else {
                unit.coordV = unit.coordV * 2.00f;
            }
            unit.coordU = 0.0f;

            // Three frame numbers at which updateAttacking spawns a projectile for ranged units; a
            // negative entry ends the sequence.
            unit.targets[0] = stats.hitFrames[0];
            unit.targets[1] = stats.hitFrames[1];
            unit.targets[2] = stats.hitFrames[2];
            unit.orderSlot = stats.projectileType;
            // Summoned cards keep the table attackKind and take unitLevel as stunTurns, which
            // changeState and updateLaunch add to sound ids. Any other unit is ranged (1) when
            // projectileType is positive and melee (0) otherwise.
            if (isSummon) {
                unit.parryCount = StageText.formatNumbers(stats.name);
                StageText.internText(" " + unit.statusA);
                unit.unitKind = stats.attackKind;
                unit.stunTurns = this.unitLevel[unit.levelB];
            } else {
                if (unit.orderSlot <= 0) {
                    unit.unitKind = 0;
                } else {
                    unit.unitKind = 1;
                }
            }
            unit.chainCount = -1;
            unit.attackCount = 0;
            unit.unitSlot = stats.hurtStart;
            unit.evadeRate = 1.0f;
            unit.jumpHeight = 0.0f;
            unit.fireResist = stats.attackDelay;
            unit.lateralSpeed = stats.lateralSpeed;
            // adjustAttack receives the whole unit, so the fields above must already be set.
            // health[1] is the maximum and health[0] the current value; health[0] is set again
            // further down, after every bonus.
            unit.baseDamage =
                    DamageCalc.attackValue(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSpawned);
            unit.baseDamage = DamageCalc.adjustAttack(unit);
            unit.health[1] =
                    DamageCalc.growthValue(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSpawned);
            unit.health[0] = unit.health[1];
            // baseAttack keeps the attack as it was before the enhancement, gear, guild and
            // slot-1000 bonuses applied below.
            unit.baseAttack = unit.baseDamage;
            unit.hasActed = false;
            unit.weaponType = 0;
            unit.comboCount = 0;
            unit.visualId = stats.soundId;
            unit.hpBarTimer = BattleScene.hpBarDuration;
            unit.aiWeightP = 0.0f;

            unit.reflectTimer = 0;
            unit.critFlashTimer = 0;
            // Each unit has two passive slots. buffSlotA holds the passive id, buffSlotB its value
            // and buffSlotC a counter or used flag. Slot 0 carries the card's own table skill and
            // slot 1 the passive granted by gear.
            if (unit.isBoosted && stats.skillCount > 0) {
                unit.buffSlotA[0] = stats.skillId;
                unit.buffSlotB[0] = stats.skillValue;
            } else {
                unit.buffSlotA[0] = -1;
                unit.buffSlotB[0] = 0;
            }
            unit.buffSlotC[0] = 0;
            unit.buffSlotC[1] = 0;
            unit.buffSlotA[1] = -1;
            unit.buffSlotB[1] = 0;
            if (unit.isBoosted) {
                // rangeBuf is a skill gauge: [1] is its maximum and [0] the current value.
                // updateUnit lowers [0] by one per frame for cards, down to -200. findNearestEnemy
                // lets a skill start once [0] is at or below 0, and changeState refills [0] to [1]
                // when the skill starts.
                unit.rangeBuf[1] = CombatMath.getInitialValue(stats, leaderLevel);
            } else {
                unit.rangeBuf[1] = 0.0f;
            }
            unit.skillDamageRate = CombatMath.getInitialRate(stats, leaderLevel);
            unit.dodgeCount = stats.dodgeCount;

            unit.slots[0] = 0;
            unit.slots[1] = 0;
            unit.guardMode = 0;

            unit.lanes[0] = 0;
            unit.lanes[1] = 0;

            unit.sortKey = 0;
            // -90 is the floor below which updateUnit stops decrementing. applyDamage only hurts
            // units with actionPoints at or below 0, so the 150 set on revival gives 150 frames
            // without damage.
            unit.actionPoints = -90;
            // aimDelay is the resting size that scaleMult eases back to in updateUnit. Setting
            // autoAttack to true makes scaleMult first grow toward 2.0.
            unit.aimDelay = unit.scaleMult;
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
            unit.buffTurns = 0;
            unit.buffPower = 0;
            unit.debuffTurns = 0;
            unit.debuffPower = 0;
            unit.shieldValue = 0;
            unit.shieldTurns = 0;
            unit.healPower = 0;
            unit.chillPower = 0;
            unit.chillTurns = 0;
            // Summoned cards copy their enhancement counts from their board slot. Player units
            // read board 1 and the others board 0, the same mapping used for slotReady and
            // hitFlash.
            if (isSummon) {
                int player;
                if (isPlayer) {
                    player = 1;
                } else {
                    player = 0;
                }
                unit.buffTurns = BattleInfo.boards[player].slots[slot].starLevel;
                unit.buffPower = BattleInfo.boards[player].slots[slot].rollCount;
                unit.debuffTurns = BattleInfo.boards[player].slots[slot].hitCount;
                unit.debuffPower = BattleInfo.boards[player].slots[slot].buffCount;
                unit.shieldValue = BattleInfo.boards[player].slots[slot].defenseCount;
                unit.shieldTurns = BattleInfo.boards[player].slots[slot].healCount;
                unit.healPower = BattleInfo.boards[player].slots[slot].attackCount;
                // Star thresholds: 5 or more stars adds 10 to resistances[3], and 10 or more stars
                // adds one level to each of the six enhancement counts.
                if (unit.buffTurns >= 5) {
                    unit.resistances[3] += 10.0f;
                }
                if (unit.buffTurns >= 10) {
                    unit.buffPower++;
                    unit.debuffTurns++;
                    unit.debuffPower++;
                    unit.shieldValue++;
                    unit.shieldTurns++;
                    unit.healPower++;
                }
                // Each enhancement scales by enhanceTable[n][1] percent per level. For example,
                // with 5 in the table and buffPower 2, a baseDamage of 100 becomes 100 + 100 * 5 /
                // 100 * 2 = 110. The gauge maximum and the attack delay are reduced rather than
                // raised.
                if (unit.buffPower > 0) {
                    unit.baseDamage += unit.baseDamage * GameConfig2.enhanceTable[0][1] / 100.0f * unit.buffPower;
                }
                if (unit.debuffTurns > 0) {
                    unit.health[1] += unit.health[1] * GameConfig2.enhanceTable[1][1] / 100.0f * unit.debuffTurns;
                }
                if (unit.debuffPower > 0) {
                    unit.rangeBuf[1] -= unit.rangeBuf[1] * GameConfig2.enhanceTable[2][1] / 100.0f * unit.debuffPower;
                }
                if (unit.shieldValue > 0) {
                    // fireResist is the stand wait passed to changeState after each attack, so
                    // lowering it shortens the pause between attacks. The cut is based on the
                    // table attackDelay, not on the current value.
                    unit.fireResist -= stats.attackDelay * GameConfig2.enhanceTable[3][1] / 100.0f * unit.shieldValue;
                }
                if (unit.shieldTurns > 0) {
                    unit.skillTarget += GameConfig2.enhanceTable[4][1] * unit.shieldTurns;
                }
                if (unit.healPower > 0) {
                    unit.skillRatio += (GameConfig2.enhanceTable[5][1] / 100.0f * unit.healPower);
                }

                // fillBonus writes the gear totals into bonusStats, and its return value becomes
                // the passive id in slot 1.
                unit.buffSlotA[1] = GameView.uiManager.gearTable.fillBonus(bonusStats, BattleInfo.boards[player].slots[slot].posGrid, BattleInfo.boards[player].runes);
                if (bonusStats[0] > 0.0f) {
                    unit.baseDamage += bonusStats[0];
                }
                if (bonusStats[1] > 0.0f) {
                    unit.health[1] += bonusStats[1];
                }
                if (bonusStats[2] > 0.0f) {
                    // The gear value is multiplied by 60 before it is taken off the gauge maximum,
                    // so a value of 2 removes 120.
                    unit.rangeBuf[1] -= bonusStats[2] * 60;
                }
                if (bonusStats[3] > 0.0f) {
                    unit.fireResist -= stats.attackDelay * bonusStats[3] / 100.0f;
                }
                if (bonusStats[4] > 0.0f) {
                    unit.skillTarget += bonusStats[4];
                }
                if (bonusStats[5] > 0.0f) {
                    unit.skillRatio += bonusStats[5] / 100.0f;
                }
                if (bonusStats[6] > 0.0f) {
                    unit.resistances[0] += bonusStats[6];
                }
                if (bonusStats[7] > 0.0f) {
                    unit.resistances[1] += bonusStats[7];
                }
                if (bonusStats[8] > 0.0f) {
                    unit.resistances[2] += bonusStats[8];
                }
                if (bonusStats[9] > 0.0f) {
                    unit.resistances[3] += bonusStats[9];
                }
                // When gear grants the same passive as the card's own, the gear value is added to
                // slot 0 and slot 1 is cleared to -1, so the passive runs once with the sum.
                // Passives 15, 18, 28, 32, 33 and 35 are excluded and keep a separate slot. For
                // example, own passive 0 at 20 plus gear passive 0 at 10 yields one slot-0 passive
                // at 30.
                if (bonusStats[10] > 0) {
                    if (unit.buffSlotA[0] == unit.buffSlotA[1]
                            && unit.buffSlotA[0] != 18
                            && unit.buffSlotA[0] != 15
                            && unit.buffSlotA[0] != 28
                            && unit.buffSlotA[0] != 32
                            && unit.buffSlotA[0] != 35
                            && unit.buffSlotA[0] != 33) {
                        unit.buffSlotB[0] += (int) bonusStats[10];
                        unit.buffSlotA[1] = -1;
                    } else {
                        unit.buffSlotB[1] = (int) bonusStats[10];
                    }
                }
                // Guild bonuses: bonusA adds growthRate times bonusA of the current attack, and
                // bonusB adds decayRate times bonusB of the current maximum health.
                if (BattleInfo.boards[player].slots[slot].bonusA > 0) {
                    unit.baseDamage +=
                            unit.baseDamage * GuildConfig.growthRate * BattleInfo.boards[player].slots[slot].bonusA;
                }
                if (BattleInfo.boards[player].slots[slot].bonusB > 0) {
                    unit.health[1] =
                            BattleInfo.boards[player].slots[slot].bonusB * (unit.health[1] * GuildConfig.decayRate) + unit.health[1];
                }
            }

            // Higher grades raise the maximum health
            switch (unit.grade) {
                // Each grade step from 4 to 8 adds 5 percent, so grade 6 turns 2000 into 2300.
                // Grades below 4 or above 8 get no bonus.
                case 4:
                    unit.health[1] = unit.health[1] * 1.05f;
                    break;

                case 5:
                    unit.health[1] = unit.health[1] * 1.10f;
                    break;

                case 6:
                    unit.health[1] = unit.health[1] * 1.15f;
                    break;

                case 7:
                    unit.health[1] = unit.health[1] * 1.20f;
                    break;

                case 8:
                    unit.health[1] = unit.health[1] * 1.25f;
                    break;
            }

            // Ranged units start the passive-0 counter at 1 instead of 0.
            for (int q = 0; q < 2; q++) {
                if ((unit.buffSlotA[q] == 0) && (unit.unitKind == 1)) {
                    unit.buffSlotC[q] = 1;
                }
            }
            // Units spawned by passive 32 get 1.5 times health and attack. They also grow, because
            // autoAttack makes scaleMult rise to 2.0 before settling at 1.4.
            if (slot == 1000) {
                unit.health[1] = unit.health[1] * 1.5f;
                unit.baseDamage = unit.baseDamage * 1.5f;

                unit.aimDelay = 1.4f;
                unit.autoAttack = true;
            }

            // Current health starts at the final maximum only now, after every multiplier above
            // has been applied.
            unit.health[0] = unit.health[1];
            // The gauge starts 180 below its maximum. For example, a maximum of 600 starts at 420,
            // so after 420 frames of drain the first skill is ready.
            unit.rangeBuf[0] = unit.rangeBuf[1] - 180;
            // updateUnit counts counterChance up to 200, and render draws the bubble while it is
            // below 200. Setting it to 0 therefore shows the bubble for 200 frames, and 200 keeps
            // it hidden.
            unit.counterChance = 200;
            if (unit.isSpawned) {
                if (isPlayer) {
                    // Spawned helpers appear 90 units inside the screen edge on their own side.
                    // Board units start at their slot's x position.
                    unit.hpRatio = (float) (BattleInfo.screenWidth - 90);
                } else {
                    unit.hpRatio = 90.0f;
                }
            } else if (isPlayer) {
                unit.hpRatio = this.spawnPositions[1][unit.turnOrder];
                // Only the unit placed in the slot that reset chose gets a random message index
                // and a visible bubble.
                if (unit.turnOrder == this.deployedSlots[1]) {
                    unit.counterPower = round.randomScaled(this.messages[GameView.language].length);
                    unit.counterChance = 0;
                }
            } else {
                unit.hpRatio = this.spawnPositions[0][unit.turnOrder];
                if (unit.turnOrder == this.deployedSlots[0]) {
                    unit.counterPower = round.randomScaled(this.messages[GameView.language].length);
                    unit.counterChance = 0;
                }
            }
            unit.mpRatio = 0;
            unit.levelA = 0;
            unit.drawFrame = 0;
            unit.speedLimit = unit.motionStart;
            // Passives 13 and 27 act as side auras: 13 reaches non-card allies and 27 reaches card
            // allies. The new unit broadcasts its own aura to existing allies, and it also takes
            // the aura of the first matching ally. this.unitCount is its own index, because
            // unitCount is only incremented at the end.
            int summonerId = findCounterUnit(unit);
            for (int slotIdx = 0; slotIdx < 2; slotIdx += 1) {
                if (unit.buffSlotA[slotIdx] == 13 || unit.buffSlotA[slotIdx] == 27) {
                    broadcastSkill(this.unitCount, 0, unit.buffSlotB[slotIdx], unit.buffSlotA[slotIdx]);
                }

                if ((summonerId >= 0) &&
                        (units[summonerId].buffSlotA[slotIdx] == 13
                        || units[summonerId].buffSlotA[slotIdx] == 27)) {
                    CombatMath.startAttack(unit, 0, 58, units[summonerId].buffSlotB[slotIdx]);
                }
            }
            // skillCost is the low-health counter that passive 23 advances in updateUnit, so it
            // starts at 0.
            unit.skillCost = 0;
            this.unitCount ++;
        }
    }

    /**
     * Frees the unit's board slot and compacts the pool. Later units are copied down by one, and
     * each nodeIndex (attack target) that pointed at the removed unit becomes -1, while targets
     * above it drop by one; values of 10000 are left alone. For example, with units 0 to 4 and
     * unitId 2, a target of 4 becomes 3 and a target of 2 becomes -1. Projectile owners are
     * renumbered in tickLifetime, which runs just before this.
     */
    private void removeUnit(int unitId) {
        if (units[unitId].turnOrder >= 0) {
            int player;
            if (units[unitId].isPlayer) {
                player = 1;
            } else {
                player = 0;
            }
            // Player units free a slot on board 1 and the others on board 0, with turnOrder as the
            // slot index.
            BattleInfo.boards[player].slotReady[units[unitId].turnOrder] = true;
        }
        for (int x = 0; x < unitCount; x ++) {
            if (x != unitId && units[x].nodeIndex != 10000) {
                if (units[x].nodeIndex == unitId) {
                    units[x].nodeIndex = -1;
                } else if (units[x].nodeIndex > unitId) {
                    units[x].nodeIndex--;
                }
            }
        }
        for (int x = unitId; x < unitCount - 1; x++) {
            UnitState.copy(this.units[x], this.units[x + 1]);
        }
        unitCount --;
    }

    /**
     * Collects up to six enemy cards that are neither dead nor escaping and picks one at random,
     * or returns -1 when there are none. Setting unitIdx to unitCount ends the loop once six are
     * found, so the six-entry array is never overrun.
     */
    private int findRandomTarget(UnitState unit) {
        int[] array = new int[6];
        int count = 0;
        for (int unitIdx = 0; unitIdx < unitCount; unitIdx++) {
            if ((unit.isPlayer != units[unitIdx].isPlayer)
                    && (units[unitIdx].isBoosted
                        && units[unitIdx].levelA != STATUS_DEAD && units[unitIdx].levelA != STATUS_ESCAPING)) {
                array[count] = unitIdx;
                count ++;
                if (count == 6) {
                    unitIdx = unitCount;
                }
            }
        }
        if (count > 0) {
            return array[this.round.randomScaled(count)];
        }
        return -1;
    }

    /**
     * Values of levelA; changeState refuses to change a unit that is in either state.
     */
    private static final int STATUS_DEAD = 3;
    private static final int STATUS_ESCAPING = 6;

    /**
     * Only units no further right than screenWidth + 20, and with guardMode and slots[0] both at
     * or below 0, search for a target. The search finds the closest living enemy within reach
     * whose mpRatio is above -50, switches the unit to attack state 2 on it and returns its index,
     * or -1. For example, critRate 80, an extra of 10 and bodyWidth 30 give a reach of 120, so an
     * enemy 100 away qualifies.
     */
    public int findNearestEnemy(int unitId) {
        int result = -1;

        UnitState unit = this.units[unitId];
        if (unit.hpRatio < (BattleInfo.screenWidth + 20)) {
            if ((unit.guardMode <= 0) && (unit.slots[0] <= 0)) {
                int extraRange = this.round.randomScaled(unit.defense);
                unit.lineSlot = 0;
                int nearestIndex = -1;
                float nearestDistance = 99999.0f;
                for (int i = 0; i < this.unitCount; i++)  {
                    UnitState other = this.units[i];
                    if (unit.isPlayer != other.isPlayer) {
                        if (other.levelA != STATUS_DEAD) {
                            float distance = Math.abs(unit.hpRatio - other.hpRatio);
                            if (other.mpRatio > -50.0f) {
                                if ((distance < ((unit.critRate + extraRange) + other.bodyWidth))
                                        && (distance < nearestDistance)) {
                                    nearestIndex = i;
                                    nearestDistance = distance;
                                }
                                // count enemies within skill reach
                                if (unit.isBoosted && unit.rangeBuf[0] <= 0) {
                                    if (distance < 440
                                            || distance < ((unit.critRate + extraRange) + other.bodyWidth)) {
                                        unit.lineSlot++;
                                    }
                                }
                            }
                        }
                    }
                }
                if (nearestIndex >= 0) {
                    if ((unit.guardMode <= 0) && (unit.slots[0] <= 0)) {
                        this.changeState(unit, 2, nearestIndex);
                        result = nearestIndex;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first same-side unit by index that carries aura 13 when the given unit is not a
     * card, or aura 27 when it is, and -1 if there is none. The ally's state is not checked.
     */
    private int findCounterUnit(UnitState unit) {
        UnitState other;
        for (int i = 0; i < this.unitCount; i++) {
            other = this.units[i];
            for (int jk = 0; jk < 2; jk++) {
                if (((unit.isPlayer == other.isPlayer)
                        && ((!(unit.isBoosted) && other.buffSlotA[jk] == 13)
                        || ((unit.isBoosted) && other.buffSlotA[jk] == 27)))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Calls CombatMath.startAttack with event 58 on every same-side unit other than unitId whose
     * card flag matches: cards for 27, non-cards for 13. Allies whose chainCount is not -1 are
     * skipped; updateUnit returns chainCount to -1 once chainTimer reaches chainDuration. Modes
     * other than 0 pass event 0.
     */
    private void broadcastSkill(int unitId, int mode, float value, int skillId) {
        int index = 0;
        UnitState source = this.units[unitId];
        boolean side = source.isPlayer;
        boolean boostedOnly = (skillId == 27);
        int event;
        switch (mode) {
            case 0:
                side = source.isPlayer;
                event = 58;
                break;
            default:
                event = 0;
                break;
        }
        for (; index < this.unitCount; index++) {
            if (index != unitId) {
                UnitState other = this.units[index];
                if (side == other.isPlayer) {
                    if (other.chainCount == -1) {
                        if (other.isBoosted == boostedOnly) {
                            CombatMath.startAttack(other, mode, event, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the newest unit just behind its side's front line, 600 above the ground, and sets
     * levelA to 8 directly without changeState, so the motion frames are not touched. For player
     * units the front is the smallest x among living allies, starting from Screen.designWidth, and
     * the drop lands 50 to its right; the other side uses the largest x, starting from 0, and
     * lands 50 to its left. For example, player allies at 500 and 620 give a drop at 550.
     */
    public void dropLastUnit() {
        int index = 0;
        if (this.units[this.unitCount - 1].isPlayer) {
            float edge = Screen.designWidth;
            for (; index < this.unitCount - 1; index++) {
                if (this.units[index].isPlayer == this.units[this.unitCount - 1].isPlayer
                        && this.units[index].levelA != STATUS_DEAD
                        && this.units[index].levelA != STATUS_ESCAPING
                        && this.units[index].hpRatio < edge) {
                    edge = this.units[index].hpRatio;
                }
            }
            float dropX = edge + 50.0f;
            this.units[this.unitCount - 1].hpRatio = dropX;
            this.units[this.unitCount - 1].mpRatio = -600.0f;
        } else {
            float edge = 0.0f;
            for (; index < this.unitCount - 1; index++) {
                if (this.units[index].isPlayer == this.units[this.unitCount - 1].isPlayer
                        && this.units[index].levelA != STATUS_DEAD
                        && this.units[index].levelA != STATUS_ESCAPING
                        && this.units[index].hpRatio > edge) {
                    edge = this.units[index].hpRatio;
                }
            }
            float dropX = edge - 50.0f;
            this.units[this.unitCount - 1].hpRatio = dropX;
            this.units[this.unitCount - 1].mpRatio = -600.0f;
        }
        this.units[this.unitCount - 1].levelA = 8;
        // aiWeightP is the fall speed: updateHurt adds it to mpRatio and raises it by 0.8 each
        // frame until the unit lands.
        this.units[this.unitCount - 1].aiWeightP = 10.0f;
    }

    /**
     * Like dropLastUnit, this reads units[unitCount - 1], so it must follow a spawn that
     * succeeded.
     */
    public void launchLastUnit(int state) {
        changeState(units[unitCount - 1], state, 0);
    }

    /**
     * Hits each enemy whose x lies in [x - areaRange, x] and whose mpRatio is above -300, through
     * applyAttack, with baseDamage times skillDamageRate. Codes 13 to 15 hit every enemy
     * regardless of position. Code -100 is the passive-11 splash from updateAttacking: it widens
     * the range by 100, uses buffSlotB / 100 as the multiplier and skips the attacker's own
     * target. For example, range 80 at x 500 covers 420 to 500; with passive 11 at 40 it covers
     * 400 to 500 at 0.4 times damage.
     */
    private void applyAreaAttack(int unitId, float x, float range, int code) {
        int a = 0;
        UnitState attacker = this.units[unitId];
        float multiplier = attacker.skillDamageRate;
        float areaRange = range;
        for (int j = 0; j < 2; j++) {
            if (code == -100 && attacker.buffSlotA[j] == 11) {
                areaRange = range + 100.0f;
                multiplier = attacker.buffSlotB[j] / 100.0f;
            }
        }
        for (; a < this.unitCount; a++) {
            if ((code != -100 || attacker.nodeIndex != a) && a != unitId) {
                UnitState other = this.units[a];
                if (other.isPlayer != attacker.isPlayer
                        && (other.mpRatio > -300.0f && other.hpRatio <= x && other.hpRatio >= x - areaRange
                        || code == 13 || code == 14 || code == 15)) {
                    this.applyAttack(attacker, other, attacker.baseDamage * multiplier, code);
                }
            }
        }
    }

    /**
     * The damage argument only reaches applyBonus. Its result is kept as damageMult when it is at
     * least 1 and otherwise replaced by 1, and damageMult is what goes to applyUnitBonus. For
     * example, a bonus of 0.5 still yields a multiplier of 1.
     */
    public void applyAttack(UnitState attacker, UnitState target, float damage, int effect) {
        float damageMult = 1.0f;
        float bonus = this.round.applyBonus(damage, attacker.chainCount, attacker.aiAggro);
        float knockback = attacker.moveSpeed;
        if (!(bonus < 1.0f)) {
            damageMult = bonus;
        }
        // The effect code from the hitbox table picks one side effect: slow or shield for 120
        // frames, knockback with small random tenths added, hurt states with random durations,
        // screen shakes, an AI level raise, a heal over time, a knockdown or a buff.
        switch (effect) {
            case 3:
                CombatMath.applySlow(target, 120, this.round.randomScaled(10000));
                break;

            case 4:
                CombatMath.addShield(target, 120, this.round.randomScaled(10000));
                break;

            case 6:
                this.round.boostUnit(target, 2 + (this.round.randomScaled(5) * 0.1f));
                break;

            case 7:
                this.round.boostUnit(target, 7 + (this.round.randomScaled(5) * 0.1f));
                break;

            case 8:
                this.round.boostUnit(target, 12 + (this.round.randomScaled(5) * 0.1f));
                break;

            case 9:
                this.round.boostUnit(target, 20 + (this.round.randomScaled(5) * 0.1f));
                this.changeState(target, 8, this.round.randomScaled(50) + 150);
                break;

            case 10:
                this.changeState(target, 8, this.round.randomScaled(20) + 90);
                break;

            case 11:
                this.changeState(target, 8, this.round.randomScaled(40) + 120);
                break;

            case 12:
                this.changeState(target, 8, this.round.randomScaled(50) + 150);
                break;

            case 13: // screen shake
                BattleInfo.shakeStrength = 60.0f;
                break;

            case 14: // screen shake
                BattleInfo.shakeStrength = 120.0f;
                break;

            case 15: // screen shake
                BattleInfo.shakeStrength = 180.0f;
                break;

            case 16:
                CombatMath.raiseAiLevel(target, 300);
                break;

            case 17:
                attacker.reviveCount = 44;
                // Heal over time: updateUnit adds cooldownRate to health for the 44 frames of
                // reviveCount. For example, a damageMult of 440 adds 1 per frame, 44 in total.
                attacker.cooldownRate += ((0.1f * damageMult) / attacker.reviveCount);
                break;

            case 18:
                CombatMath.applyKnockdown(attacker, 180);
                break;

            case 19:
                CombatMath.applyBuff(target, 360);
                break;

            default:
                // Codes without a case use the attacker's moveSpeed as the knockback.
                this.round.boostUnit(target, knockback);
                break;
        }
        // Shake codes skip the hit effect and damage entirely. The damage number appears only when
        // the target can be damaged (actionPoints at or below 0), the attacker is a card and
        // settings[6] is 0.
        if ((effect != 13) && (effect != 14) && (effect != 15)) {
            this.showHitText(target, false, attacker.isBoosted);

            float finalDamage = this.round.game.scene.unitManager.applyUnitBonus(attacker, target, damageMult);
            applyDamage(target, finalDamage, 3, attacker.statusB);

            if (target.actionPoints <= 0) {
                if (attacker.isBoosted) {
                    if (this.round.data.settings[6] == 0) {
                        this.round.hud.showNumber(6, target.posPrev[0], target.posPrev[1] - 40.0f, (int) finalDamage, false);
                    }
                }
            }
        }
    }

    /**
     * Spawns the hit effects next to the <code>unit</code>.
     *
     * @param unit the unit that was hit
     * @param isCritical also spawns the bonus hit effect
     * @param raised moves the effects upward
     */
    private void showHitText(UnitState unit, boolean isCritical, boolean raised) {
        float coordinateX;
        float coordinateY;
        // Effects appear three quarters of a body width in front of the unit, toward the enemy
        // side. Cards get a wider random spread (30 across, 50 up) than other units (15 and 30).
        if (unit.isBoosted) {
            if (unit.isPlayer) {
                coordinateX = unit.hpRatio - ((unit.bodyWidth * 3) / 4) - this.round.randomScaled(30);
            } else {
                coordinateX = unit.hpRatio + ((unit.bodyWidth * 3) / 4) + this.round.randomScaled(30);
            }
            coordinateY = unit.mpRatio - 20.0f - this.round.randomScaled(50);
        } else {
            if (unit.isPlayer) {
                coordinateX = unit.hpRatio - ((unit.bodyWidth * 3) / 4) - this.round.randomScaled(15);
            } else {
                coordinateX = unit.hpRatio + ((unit.bodyWidth * 3) / 4) + this.round.randomScaled(15);
            }
            coordinateY = unit.mpRatio - 20.0f - this.round.randomScaled(30);
        }
        if (raised) {
            coordinateY -= 40.0f;
        }
        if (isCritical) {
            // mpRatio is an offset from the ground line, so BattleScene.groundY is added to place
            // the effects on screen.
            this.round.hud.spawnEffect(5, coordinateX, BattleScene.groundY + coordinateY, 0.0f, 0);
        }
        if (unit.isBoosted) {
            this.round.hud.spawnEffect(3, coordinateX, BattleScene.groundY + coordinateY, 1.0f, 0);
        } else {
            this.round.hud.spawnEffect(3, coordinateX, BattleScene.groundY + coordinateY, 0.0f, 0);
        }
    }

    /**
     * Only units with actionPoints at or below 0 that are not dead take damage. The damage passes
     * through applyDefense with the attacker's type against the unit's statusB and resistances. It
     * returns true only when this hit sends the unit into state c, which is 3 (death) at every
     * call here.
     */
    private boolean applyDamage(UnitState unit, float damage, int c, int type) {
        if ((unit.actionPoints <= 0) && (unit.levelA != STATUS_DEAD)) {
            float dealt = applyDefense(damage,
                    type,
                    unit.statusB,
                    unit.resistances);

            unit.health[0] -= dealt;
            if (unit.turnOrder >= 0) {
                if (!unit.isPlayer) {
                    // hitFlash is indexed by board slot, so only board units with turnOrder 0 or
                    // above flash, and only for 10 frames.
                    BattleInfo.boards[0].hitFlash[unit.turnOrder] = 10;
                } else {
                    BattleInfo.boards[1].hitFlash[unit.turnOrder] = 10;
                }
            }

            unit.hpBarTimer = BattleScene.hpBarDuration;
            // Passive 17 acts once per unit, while its counter is 0. The first time health drops
            // below 1, it refills the gauge and sets skillRange to buffSlotB frames, during which
            // health is pinned to 1 and hurt reactions are ignored; updateUnit kills the unit when
            // that time runs out. Passive 26 passes the damage taken to boostAllies: zero while
            // the pin is active, and minus the overkill when health went negative. For example, 50
            // health hit for 80 leaves -30 and passes 50.
            for (int k = 0; k < 2; k++) {
                if ((unit.buffSlotA[k] == 17) &&
                        (unit.buffSlotC[k] == 0) &&
                        (unit.health[0] < 1.0f)) {
                    unit.buffSlotC[k] = 1;
                    unit.rangeBuf[0] = unit.rangeBuf[1];
                    unit.skillRange = unit.buffSlotB[k];
                }
                if (unit.buffSlotA[k] == 26) {
                    if (unit.skillRange > 0) {
                        dealt = 0.0f;
                    } else if (unit.health[0] < 0.0f) {
                        dealt += unit.health[0];
                    }
                    this.assets.boostAllies(unit, dealt, this.unitCount, this.units, k);
                }
            }
            // Pinning health to 1 keeps the death check below from firing while the passive-17
            // time lasts.
            if (unit.skillRange > 0) {
                unit.health[0] = 1.0f;
            }
            if (unit.health[0] <= 0.0f) {
                changeState(unit, c, 100);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Types form a cycle: type 0 deals 1.2 times damage to defense type 2, type 1 to 0 and type 2
     * to 1, and the reverse pairings divide by 1.2. Then resistances[attackType] and
     * resistances[3] each take off their percentage in turn, so attackType must be between 0 and
     * 3. For example, 100 of type 1 against 0 becomes 120, then 108 at 10 resistance and 97.2 at
     * 10 more in slot 3.
     */
    public float applyDefense(float baseDamage, int attackType, int defenseType, float[] resistances) {
        float a;
        switch (attackType) {
            case 0:
                if (defenseType == 2) {
                    baseDamage *= 1.2f;
                } else if (defenseType == 1) {
                    baseDamage /= 1.2f;
                }
                break;

            case 1:
                if (defenseType == 0) {
                    baseDamage *= 1.2f;
                } else if (defenseType == 2) {
                    baseDamage /= 1.2f;
                }
                break;

            case 2:
                if (defenseType == 1) {
                    baseDamage *= 1.2f;
                } else if (defenseType == 0) {
                    baseDamage /= 1.2f;
                }
                break;
        }
        a = baseDamage - ((resistances[attackType] * baseDamage) / 100.0f);
        a -= ((resistances[3] * a) / 100.0f);
        return a;
    }

    /**
     * Resolves a melee hit on the attacker's nodeIndex target and does nothing once removeUnit has
     * set that index to -1. Attacker passives adjust damage first, then the result is clamped to
     * at least 1 and bonus damage is added. Target-type, triple-hit and reflect passives follow,
     * then the critical roll, knockback, the unit manager bonus and applyDamage. Status effects
     * apply only if the target survives, and the number is shown last.
     */
    private void performAttack(UnitState attacker) {
        if (attacker.nodeIndex >= 0) {
            float knockback = attacker.moveSpeed;
            float damage = this.round.applyBonus(attacker.baseDamage, attacker.chainCount, attacker.aiAggro);
            boolean bonusHit = false;
            // Per-slot attacker passives: 0 adds buffSlotB percent on every sixth hit, so 100
            // becomes 150 at 50. 9 starts a heal over time every fourth hit. 19 and 21 roll their
            // chance; 21 gives five times the knockback. 23 adds buffSlotB percent while health is
            // below 30 percent.
            for (int slot = 0; slot < 2; slot ++) {
                switch (attacker.buffSlotA[slot]) {
                    case 0:
                        attacker.buffSlotC[slot]++;
                        if (attacker.buffSlotC[slot] >= 6) {
                            attacker.buffSlotC[slot] = 0;
                            damage += ((attacker.buffSlotB[slot] * damage) / 100.0f);
                            bonusHit = true;
                        }
                        break;

                    case 9:
                        attacker.buffSlotC[slot] ++;
                        if (attacker.buffSlotC[slot] >= 4) {
                            attacker.reviveCount = 44;
                            // For example, buffSlotB 30 on 200 damage heals 60 in total, about
                            // 1.36 per frame over the 44 frames of reviveCount.
                            attacker.cooldownRate = ((attacker.buffSlotB[slot] * damage) / 100.0f) / attacker.reviveCount;
                            attacker.buffSlotC[slot] = 0;
                        }
                        break;

                    case 19:
                        if (this.round.randomScaled(100) < attacker.buffSlotB[slot]) {
                            CombatMath.raiseLimit(attacker, 180);
                        }
                        break;

                    case 21:
                        if (this.round.randomScaled(100) < attacker.buffSlotB[slot]) {
                            knockback = 5.0f * knockback;
                        }
                        break;

                    case 23:
                        if (attacker.health[0] < (attacker.health[1] * 0.3f)) {
                            damage += ((attacker.buffSlotB[slot] * damage) / 100.0f);
                        }
                        break;

                    default:
                        break;
                }
            }
            UnitState target = this.units[attacker.nodeIndex];
            // Damage is clamped to at least 1 before CombatMath.bonusDamage is added. A positive
            // bonus also turns on the bonus hit effect.
            float clamped = damage < 1.0f ? 1.0f : damage;
            int extra = CombatMath.bonusDamage(attacker, target);
            float total = clamped + extra;
            boolean showBonus = extra > 0 ? true : bonusHit;
            // Passive 1 adds its percentage only against cards and passive 2 only against
            // non-cards. The chillTurns percentage sits in the same chain, so it applies against
            // non-card targets for each slot whose passive is not 2.
            for (int slot = 0; slot < 2; slot ++) {
                if (target.isBoosted) {
                    if (attacker.buffSlotA[slot] == 1) {
                        total += ((attacker.buffSlotB[slot] * total) / 100.0f);
                        showBonus = true;
                    }
                } else if (attacker.buffSlotA[slot] == 2) {
                    total += ((attacker.buffSlotB[slot] * total) / 100.0f);
                    showBonus = true;
                } else if (attacker.chillTurns > 0) {
                    total += ((attacker.chillTurns * total) / 100.0f);
                    showBonus = true;
                }
                // Passive 31 triples the total on a successful roll (100 becomes 300) and starts
                // the target's 13-frame critical flash.
                if ((attacker.buffSlotA[slot] == 31)
                        && (this.round.randomScaled(100) < attacker.buffSlotB[slot])) {
                    total += (2.0f * total);
                    target.critFlashTimer = 13;
                }
                // A target with passive 30 reflects buffSlotB percent of the current total back to
                // the attacker through applyDamage, using the target's own type, and starts the
                // attacker's 11-frame reflect timer.
                if (target.buffSlotA[slot] == 30) {
                    applyDamage(attacker, ((target.buffSlotB[slot] * total) / 100.0f), 3, target.statusB);
                    attacker.reflectTimer = 11;
                    if (GameView.saveData.settings[6] == 0) {
                        this.round.hud.showNumber(6, attacker.posPrev[0], attacker.posPrev[1] - 40.0f, (int) ((target.buffSlotB[slot] * total) / 100.0f), false);
                    }
                }
                if (attacker.buffSlotA[slot] == 22) {
                    if (this.round.randomScaled(100) < attacker.buffSlotB[slot]) {
                        changeState(target, 8, this.round.randomScaled(20) + 150);
                    }
                }
            }
            CombatMath.applyAbilityEffect(target, attacker);

            boolean critical;
            // The critical roll multiplies the total by skillRatio, which defaults to 1.5, and
            // switches the number style from 6 to 7.
            if (attacker.skillTarget > this.round.randomScaled(100)) {
                total *= attacker.skillRatio;
                critical = true;
            } else {
                critical = false;
            }
            this.round.boostUnit(target, knockback);
            this.showHitText(target, showBonus, attacker.isBoosted);
            float finalDamage = this.round.game.scene.unitManager.applyUnitBonus(attacker, target, total);
            // Status effects apply only if the target survived. The attacker's passives 3, 4 and 5
            // set fixed durations of 240, 240 and 360 frames. The target's reactions 6, 10 and 16,
            // and the attacker's 20 against cards, form an else-if chain, so at most one of them
            // fires per slot.
            if (!this.applyDamage(target, finalDamage, 3, attacker.statusB)) {
                int buffTime = 0;
                int shieldTime = 0;
                int slowTime = 0;

                for (int slot = 0; slot < 2; slot++) {
                    if ((attacker.buffSlotA[slot] == 3)
                            && (this.round.randomScaled(100) < attacker.buffSlotB[slot])) {
                        slowTime = 240;
                    }
                    if ((attacker.buffSlotA[slot] == 4)
                            && (this.round.randomScaled(100) < attacker.buffSlotB[slot])) {
                        shieldTime = 240;
                    }
                    if ((attacker.buffSlotA[slot] == 5)
                            && (this.round.randomScaled(100) < attacker.buffSlotB[slot])) {
                        buffTime = 360;
                    }

                    if ((target.buffSlotA[slot] == 6)
                            && (this.round.randomScaled(100) < target.buffSlotB[slot])) {
                        CombatMath.addShield(attacker, 240, this.round.randomScaled(10000));
                    } else if ((target.buffSlotA[slot] == 10)
                            && (this.round.randomScaled(100) < target.buffSlotB[slot])) {
                        CombatMath.raiseLimit(target, 180);
                    } else if ((target.actionPoints < 60)
                            && (target.buffSlotA[slot] == 16)
                            && (this.round.randomScaled(100) < target.buffSlotB[slot])) {
                        CombatMath.applyKnockdown(target, 180);
                    } else if ((target.isBoosted)
                            && (attacker.buffSlotA[slot] == 20)
                            && (this.round.randomScaled(100) < attacker.buffSlotB[slot])) {
                        CombatMath.raiseAiLevel(target, 300);
                    }
                }
                if (shieldTime > 0) {
                    CombatMath.addShield(target, shieldTime, this.round.randomScaled(10000));
                }
                if (slowTime > 0) {
                    CombatMath.applySlow(target, slowTime, this.round.randomScaled(10000));
                }
                if (buffTime > 0) {
                    CombatMath.applyBuff(target, buffTime);
                }
            }
            // Numbers appear only for card attackers and for targets that could be damaged; a
            // critical hit uses style 7.
            if ((target.actionPoints <= 0)
                    && (attacker.isBoosted)) {
                if (critical) {
                    this.round.hud.showNumber(7, target.posPrev[0], target.posPrev[1] - 40.0f, (int) finalDamage, false);
                } else {
                    this.round.hud.showNumber(6, target.posPrev[0], target.posPrev[1] - 40.0f, (int) finalDamage, false);
                }
            }
        }
    }

    /**
     * Mirrors performAttack for a projectile hit using the projectile's fields. posX, defense and
     * moveSpeed go to applyBonus, equipIds and skillLevels are read as passive ids and values, and
     * statBonuses as counters. In contrast to the melee path, knockback applies before damage, the
     * target's passive 25 reduces damage by its percentage, critMultiplier replaces the critical
     * roll, and owner-based effects run only while ownerIndex is 0 or above.
     */
    public void applySkillAttack(ActorState projectile, int targetIndex, float effectX, float effectY) {
        float damage = this.round.applyBonus(projectile.posX, projectile.defense, projectile.moveSpeed);
        int bonusFlag = 0;
        float knockback = projectile.knockback;
        for (int slot = 0; slot < 2; slot++) {
            switch (projectile.equipIds[slot]) {
                case 0:
                    // The passive-0 counter here comes from the projectile and is only compared,
                    // not advanced.
                    if (projectile.statBonuses[slot] >= 6) {
                        damage += ((projectile.skillLevels[slot] * damage) / 100.0f);
                        bonusFlag = 1;
                    }
                    break;

                case 21:
                    if (this.round.randomScaled(100) < projectile.skillLevels[slot]) {
                        knockback *= 5.0f;
                    }
                    break;

                default:
                    break;
            }
        }
        UnitState target = this.units[targetIndex];
        this.round.boostUnit(target, knockback);

        float clamped = damage < 1.0f ? 1.0f : damage;
        int extra = CombatMath.projectileBonusDamage(projectile, target);
        int showBonus = extra > 0 ? 1 : bonusFlag;
        float total = clamped + extra;
        for (int slot = 0; slot < 2; slot++) {
            if (target.isBoosted) {
                if (projectile.equipIds[slot] == 1) {
                    total = projectile.skillLevels[slot] * total / 100.0f + total;
                    showBonus = 1;
                }
            } else if (projectile.equipIds[slot] == 2) {
                total = projectile.skillLevels[slot] * total / 100.0f + total;
                showBonus = 1;
            }
            if (target.buffSlotA[slot] == 25) {
                total -= ((target.buffSlotB[slot] * total) / 100.0f);
            }
            if ((projectile.equipIds[slot] == 31)
                    && (this.round.randomScaled(100) < projectile.skillLevels[slot])) {
                total += (2.0f * total);
                target.critFlashTimer = 13;
            }
            // tickLifetime sets ownerIndex to -1 when the owner is removed, so reflection and
            // ability effects are skipped for orphaned shots.
            if (target.buffSlotA[slot] == 30 && projectile.ownerIndex >= 0) {
                applyDamage(units[projectile.ownerIndex], ((target.buffSlotB[slot] * total) / 100.0f), 3, target.statusB);
                units[projectile.ownerIndex].reflectTimer = 11;
                if (GameView.saveData.settings[6] == 0) {
                    this.round.hud.showNumber(6, units[projectile.ownerIndex].posPrev[0], units[projectile.ownerIndex].posPrev[1] - 40.0f, (int) ((target.buffSlotB[slot] * total) / 100.0f), false);
                }
            }
            if (projectile.equipIds[slot] == 22) {
                if (this.round.randomScaled(100) < projectile.skillLevels[slot]) {
                    changeState(target, 8, this.round.randomScaled(20) + 150);
                }
            }
        }
        if (projectile.ownerIndex >= 0) {
            CombatMath.applyAbilityEffect(target, units[projectile.ownerIndex]);
        }

        boolean critical;
        // A positive critMultiplier scales the total and marks the hit as critical; zero or less
        // leaves it unchanged.
        if (projectile.critMultiplier > 0.0f) {
            total = projectile.critMultiplier * total;
            critical = true;
        } else {
            critical = false;
        }
        float finalDamage = this.round.game.scene.unitManager.applyAbilityBonus(projectile, target, total);
        if (!this.applyDamage(target, finalDamage, 3, projectile.attackType)) {
            int buffTime = 0;
            int shieldTime = 0;
            int slowTime = 0;

            for (int slot = 0; slot < 2; slot++) {
                if ((projectile.equipIds[slot] == 3)
                        && (this.round.randomScaled(100) < projectile.skillLevels[slot])) {
                    slowTime = 240;
                }
                if ((projectile.equipIds[slot] == 4)
                        && (this.round.randomScaled(100) < projectile.skillLevels[slot])) {
                    shieldTime = 240;
                }
                if ((projectile.equipIds[slot] == 5)
                        && (this.round.randomScaled(100) < projectile.skillLevels[slot])) {
                    buffTime = 360;
                }

                if ((target.buffSlotA[slot] == 10)
                        && (this.round.randomScaled(100) < target.buffSlotB[slot])) {
                    CombatMath.raiseLimit(target, 180);
                } else if ((target.actionPoints < 60)
                        && (target.buffSlotA[slot] == 16)
                        && (this.round.randomScaled(100) < target.buffSlotB[slot])) {
                    CombatMath.applyKnockdown(target, 180);
                } else if ((target.isBoosted)
                        && (projectile.equipIds[slot] == 20)
                        && (this.round.randomScaled(100) < projectile.skillLevels[slot])) {
                    CombatMath.raiseAiLevel(target, 300);
                }
            }
            if (shieldTime > 0) {
                CombatMath.addShield(target, shieldTime, this.round.randomScaled(10000));
            }
            if (slowTime > 0) {
                CombatMath.applySlow(target, slowTime, this.round.randomScaled(10000));
            }
            if (buffTime > 0) {
                CombatMath.applyBuff(target, buffTime);
            }
        }
        // Numbers depend on the projectile's isVisible flag rather than on the attacker being a
        // card.
        if ((target.actionPoints <= 0)
                && (projectile.isVisible)) {
            if (critical) {
                this.round.hud.showNumber(7, target.posPrev[0], target.posPrev[1] - 40.0f, (int) finalDamage, false);
            } else {
                this.round.hud.showNumber(6, target.posPrev[0], target.posPrev[1] - 40.0f, (int) finalDamage, false);
            }
        }

        // A projectile with hitEffect shows effect 6, mirrored when isFlipped. Otherwise it shows
        // the standard hit 3, preceded by the bonus effect 5 when a bonus applied.
        if (projectile.hitEffect > 0) {
            if (projectile.isFlipped) {
                this.round.hud.spawnEffect(6, effectX, BattleScene.groundY + effectY, 0.0f, 1);
            } else {
                this.round.hud.spawnEffect(6, effectX, BattleScene.groundY + effectY, 0.0f, 0);
            }
        } else {
            if (showBonus != 0) {
                this.round.hud.spawnEffect(5, effectX, BattleScene.groundY + effectY, 0.0f, 0);
            }
            this.round.hud.spawnEffect(3, effectX, BattleScene.groundY + effectY, 0.0f, 0);
        }
    }

    /**
     * Once per board, knocks back the opposing units near <code>x</code>.
     *
     * @param isPlayer side that causes the impact
     * @param x impact position
     * @param strength scales the knockback
     * @param skipIndex unit that is left out
     * @param yOffset not used
     * @param range distance within which units are hit
     * @param variant not used
     */
    public void rallyAllies(boolean isPlayer, float x, float strength, int skipIndex, float yOffset, float range, int variant) {
        int a = 0;
        int player;
        if (isPlayer) {
            player = 1;
        } else {
            player = 0;
        }
        // The flag on the causing side's board (board 1 for player) makes this run at most once
        // per board until something clears quakeUsed.
        if (!BattleInfo.boards[player].quakeUsed) {
            BattleInfo.boards[player].quakeUsed = true;
            for (; a < this.unitCount; a++) {
                if (a != skipIndex) {
                    if (this.units[a].isPlayer != isPlayer) {
                        float distance = Math.abs(x - this.units[a].hpRatio);
                        // Only enemies with turnOrder below 3 are hit, which includes spawned
                        // helpers at -1 and board slots 0 to 2.
                        if (distance < range
                                && (this.units[a].turnOrder < 3)) {
                            // Knockback falls off with distance: (1000 - distance) * strength /
                            // 750. For example, strength 20 at distance 250 gives 20, and at
                            // distance 100 gives 24.
                            this.round.boostUnit(this.units[a],
                                    (((1000.0f - distance) * strength) / 750));
                            this.changeState(this.units[a],
                                    8,
                                    this.round.randomScaled(30) + 120);
                        }
                    }
                }
            }
        }
    }

    /**
     * Among same-side non-card units with scaleMult at most 1 and CombatMath.isState1 true, picks
     * the highest health percentage; equal percentages replace the current pick on a 50 percent
     * roll. It scales current health, maximum health and attack by boost percent and starts the
     * unit growing. For example, passive 12 with value 50 passes 150, so health and attack rise by
     * half and aimDelay 1.6 is capped at 1.4. With a boost of 100 or more the unit rests above 1,
     * so it is not picked again.
     */
    private boolean boostHealthiestAlly(boolean isPlayer, int boost) {
        boolean boosted = false;
        int bestIndex = -1;
        float bestRatio = 0.0f;
        for (int i = 0; i < this.unitCount; i++) {
            UnitState unit = this.units[i];
            if (unit.isPlayer == isPlayer
                    && !unit.isBoosted
                    && !(unit.scaleMult > 1.0f)
                    && CombatMath.isState1(unit)) {
                float ratio = unit.health[0] * 100.0f / unit.health[1];
                if ((ratio > bestRatio)
                        || ((ratio == bestRatio)
                        && (this.round.randomScaled(100) < 50))) {
                    bestRatio = ratio;
                    bestIndex = i;
                }
            }
        }
        if (bestIndex >= 0) {
            this.units[bestIndex].health[0] = (this.units[bestIndex].health[0] * boost) / 100.0f;
            this.units[bestIndex].health[1] = (this.units[bestIndex].health[1] * boost) / 100.0f;
            this.units[bestIndex].baseDamage = (this.units[bestIndex].baseDamage * boost) / 100.0f;
            this.units[bestIndex].aimDelay = (boost / 100.0f) + 0.1f;
            this.units[bestIndex].autoAttack = true;

            if (this.units[bestIndex].aimDelay >= 1.4f) {
                this.units[bestIndex].aimDelay = 1.4f;
            }
            boosted = true;
        }
        return boosted;
    }

    /**
     * Called when a card dies (state 3). The first same-side card holding an unused passive 28 or
     * 33 revives it: skillLevel becomes the revive percent, the ally's counter is marked used and
     * the revive timer restarts. Passive 33 also sets chillTurns, which performAttack adds as a
     * damage percentage. Because skillLevel must be at or below 0, only one ally can claim each
     * death.
     */
    public void applyOnHitBuffs(UnitState unit) {
        if (unit.isBoosted) {
            for (int i = 0; i < this.unitCount; i++) {
                UnitState other = this.units[i];
                if (other.isBoosted) {
                    if (unit.isPlayer == other.isPlayer) {
                        // skip the unit itself
                        if ((other.levelB != unit.levelB
                            || other.health[0] != unit.health[0]
                            || other.rangeBuf[0] != unit.rangeBuf[0])) {
                            for (int k = 0; k < 2; k += 1)  {
                                if ((other.isBoosted)
                                        && (other.buffSlotA[k] == 28
                                        || other.buffSlotA[k] == 33)) {
                                    if ((other.buffSlotC[k] == 0) && (unit.skillLevel <= 0)) {
                                        Sound.PlayEffSnd(5);

                                        unit.skillLevel = other.buffSlotB[k];
                                        other.buffSlotC[k] = 1;
                                        unit.skillCooldown = 0;
                                        unit.skillCost = 0;
                                        CombatMath.applyKnockdown(unit, 180);
                                        unit.chillTurns = 0;
                                        unit.chillPower = 0;
                                        if (other.buffSlotA[k] == 33) {
                                            unit.chillTurns = other.buffSlotB[k];
                                            unit.chillPower = 999999999;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void applyLeaderBuff(UnitState unit) {
        // The leader revive fires when the first backdrop entry has effect type 7 and hitCount 0,
        // and the unit's isPlayer differs from that entry's isEnemy flag. Setting hitCount to 1
        // limits it to one use, with effectChance as the revive percent.
        if ((unit.isBoosted)
                && (unit.isPlayer != this.round.backdrop.playerUnits[0].isEnemy)
                && (this.round.backdrop.playerUnits[0].effectType
                == 7)
                && (this.round.backdrop.playerUnits[0].hitCount == 0)
                && (unit.skillLevel <= 0)) {
            Sound.PlayEffSnd(5);

            unit.skillLevel = this.round.backdrop.playerUnits[0].effectChance;
            this.round.backdrop.playerUnits[0].hitCount = 1;
            unit.skillCooldown = 0;
            unit.skillCost = 0;
            unit.chillTurns = 0;
            unit.chillPower = 0;
            CombatMath.applyKnockdown(unit, 180);
        }
    }

    /**
     * Switches the unit to a new state and sets the motion frames
     * for it. Dead units are left unchanged.
     *
     * @param unit which will have its state changed
     * @param newState the new state
     * @param m is used in different ways depending
     *          on the <code>newState</code> value
     *
     * @see BattleManager#updateAll()
     */
    public void changeState(UnitState unit, int newState, int m) {
        // Escaping units (6) are also left unchanged. The stats row is looked up the same way as
        // in spawnUnit.
        if ((unit.levelA != STATUS_DEAD && unit.levelA != STATUS_ESCAPING)) {
            StageRecord stats;
            if (unit.isSpawned) {
                stats = GameView.spawnedUnitData[unit.levelC];
            } else {
                stats = GameView.unitTable[unit.levelB][unit.levelC];
            }
            switch (newState) {
                case 0: //Stand
                    if (unit.isBoosted) {
                        unit.motionStart = stats.idleStart;
                        unit.motionEnd = stats.idleEnd;
                        unit.drawFrame = unit.motionStart;
                    } else {
                        unit.motionStart = stats.idleStart;
                        unit.motionEnd = stats.idleEnd;
                    }
                    // With lanes[0] active, the stand wait grows by half the table attackDelay.
                    // For example, attackDelay 60 and m 30 give a wait of 60.
                    if (unit.lanes[0] > 0) {
                        unit.stateTimer = (stats.attackDelay / 2) + m;
                    } else {
                        unit.stateTimer = m;
                    }
                    break;

                case 1: //Move
                    unit.motionStart = stats.moveStart;
                    unit.motionEnd = stats.moveEnd;
                    break;

                case 2: //Attack
                    // An attack becomes skill state 7 for a card when findNearestEnemy saw enemies
                    // in skill reach, the card has a positive skill rate and aiWeightP is 0.
                    if (unit.isBoosted
                            && unit.lineSlot > 0
                            && unit.skillDamageRate > 0.0f
                            && unit.aiWeightP == 0.0f) {
                        if (unit.lineSlot > 0
                                || unit.rangeBuf[0] < -120
                                || unit.health[0] < (unit.health[1] / 2.0f)) {
                            newState = 7;
                        }
                    }
                    // For a plain attack, m is the target index. Passive 8 may set repeatCount to
                    // 2, which makes updateAttacking replay the motion once. Side auras from
                    // findCounterUnit are applied again on each attack.
                    if (newState == 2) {
                        unit.motionStart = stats.attackStart;
                        unit.motionEnd = stats.attackEnd;
                        unit.repeatCount = 1;
                        unit.nodeIndex = m;
                        unit.weaponType = 0;
                        int summonerId = findCounterUnit(unit);
                        for (int i = 0; i < 2; i++) {
                            if ((summonerId >= 0) &&
                                    (units[summonerId].buffSlotA[i] == 13
                                            || units[summonerId].buffSlotA[i] == 27)) {
                                CombatMath.startAttack(unit, 0, 58,
                                        units[summonerId].buffSlotB[i]);
                            }
                            if (unit.buffSlotA[i] == 8) {
                                if (this.round.randomScaled(100) < unit.buffSlotB[i]) {
                                    unit.repeatCount = 2;
                                }
                            }
                        }
                    }
                    break;

                // Death: m becomes the countdown that tickLifetime waits on. Revives are tried in
                // order: ally passives 28 and 33, then the leader, then the unit's own passive 18;
                // each requires skillLevel at or below 0, so the first one wins. A used passive 17
                // is turned into passive 2. Passive 14 adds buffSlotB * 15 once to energy[1] for
                // player units and to energy[0] otherwise.
                case 3:
                    if (unit.slots[0] > 0) {
                        this.round.hud.spawnEffect(7, unit.hpRatio, BattleScene.groundY + unit.mpRatio, 0.0f, 0);
                    }
                    unit.motionStart = stats.deathFrame;
                    unit.motionEnd = stats.deathFrame;
                    unit.stateTimer = m;
                    unit.drawFrame = unit.motionStart;
                    unit.slots[0] = 0;
                    unit.guardMode = 0;
                    unit.aimDelay = unit.scaleMult;
                    applyOnHitBuffs(unit);
                    applyLeaderBuff(unit);
                    CombatMath.nextHitEvent(unit);

                    CombatMath.applyGroupBuff(unit, this.units, this.unitCount);
                    for (int k = 0; k < 2; k++) {
                        if ((unit.isBoosted)
                                && (unit.buffSlotA[k]
                                == 18)) {

                            if (unit.buffSlotC[k] == 0) {
                                if (unit.skillLevel <= 0) {
                                    unit.skillLevel = unit.buffSlotB[k];
                                    unit.buffSlotC[k] = 1;
                                    unit.skillCooldown = 0;
                                    unit.skillCost = 0;
                                    unit.chillTurns = 0;
                                    unit.chillPower = 0;
                                    Sound.PlayEffSnd(5);
                                }
                            }
                        }
                        if (unit.buffSlotA[k]
                                == 17) {
                            if (unit.buffSlotC[k] == 1) {
                                unit.buffSlotA[k] = 2;
                            }
                        }
                        if (unit.buffSlotA[k]
                                == 14) {
                            if (unit.buffSlotC[k] == 0) {
                                if (unit.isPlayer) {
                                    this.round.energy[1] += unit.buffSlotB[k] * 15;
                                } else {
                                    this.round.energy[0] += unit.buffSlotB[k] * 15;
                                }
                                unit.buffSlotC[k] = 1;
                            }
                        }
                    }
                    // The death sound plays only when no revive is pending.
                    if (unit.isBoosted) {
                        if (unit.skillLevel <= 0) {
                            Sound.PlayEffSnd(unit.stunTurns + 2);
                        }
                    }
                    break;

                case 4:
                    // Drop from above: the unit starts 50 above the top of the ground area with
                    // aiWeightP 5 as fall speed, which updateLaunch multiplies by 1.5 each frame
                    // (5, then 7.5, then 11.25). stateTimer 0 marks the first landing frame.
                    if (unit.isBoosted) {
                        unit.motionStart = stats.moveStart;
                        unit.motionEnd = stats.moveStart;
                    } else {
                        unit.motionStart = stats.skillStart;
                        unit.motionEnd = stats.skillEnd;
                    }
                    unit.mpRatio = -(BattleScene.groundY + 50);
                    unit.aiWeightP = 5.0f;
                    unit.stateTimer = 0;
                    unit.drawFrame = unit.motionStart;
                    Sound.PlayEffSnd(6);
                    break;

                case 5:
                    // Places the unit at x 1073, 250 above the ground, with a random spin of 0.15
                    // steps and aiWeightP 15.
                    unit.motionStart = stats.idleStart;
                    unit.motionEnd = stats.idleEnd;
                    unit.stateTimer = m;
                    unit.drawFrame = unit.motionStart;
                    unit.mpRatio = -250.0f;
                    unit.hpRatio = 1073.0f;
                    unit.spinSpeed = 0.15f * this.round.randomScaled(10);
                    unit.aiWeightP = 15.0f;
                    break;

                case 7:
                    // For a non-card unit, state 7 returns without any change, so the unit keeps
                    // its current state.
                    if (!unit.isBoosted) {
                        return;
                    }
                    break;

                case 8:
                    // Hurt reactions are ignored while the passive-17 pin runs or while
                    // CombatMath.isState1 is false. m lowers aiWeightP by m / 10, which updateHurt
                    // reads as upward speed; m 150 from rest gives -15, and gravity then adds 0.8
                    // per frame.
                    if (unit.skillRange <= 0 && CombatMath.isState1(unit)) {
                        if (unit.isBoosted) {
                            unit.motionStart = stats.hurtStart + this.round.randomScaled(stats.hurtEnd - stats.hurtStart);
                            unit.motionEnd = stats.hurtEnd;
                        } else {
                            unit.motionStart = stats.hurtStart + this.round.randomScaled(stats.hurtEnd - stats.hurtStart);
                            unit.motionEnd = stats.hurtStart;
                        }
                        unit.aiWeightP -= m / 10.0f;
                        break;
                    }
                    return;

                default:
                    break;
            }
            // Starting a skill refills the gauge to its maximum, clears the projectile and hit
            // counters and plays the skill sound at stunTurns + 1.
            if (newState == 7) {
                unit.motionStart = stats.skillStart;
                unit.motionEnd = stats.skillEnd;
                unit.weaponType = 0;
                unit.hitStreak = 0;
                Sound.PlayEffSnd(unit.stunTurns + 1);
                unit.rangeBuf[0] = unit.rangeBuf[1];
            }
            // levelA is the state updateSide dispatches on. The animation restarts at motionStart
            // when guardMode and slots[0] are inactive, when a revive is pending, or when the new
            // state is dead or escaping.
            unit.levelA = newState;
            if ((unit.slots[0] <= 0) && (unit.guardMode <= 0)) {
                unit.speedLimit = unit.motionStart;
            } else if ((unit.levelA != STATUS_DEAD && unit.levelA != STATUS_ESCAPING)) {
                if (unit.skillLevel > 0) {
                    unit.speedLimit = unit.motionStart;
                }
            } else {
                unit.speedLimit = unit.motionStart;
            }
        }
    }

    /**
     * Plays the hit sound of the unit's attack.
     *
     * @param unit which is checked for the sound to play
     */
    private void playStateSound(UnitState unit) {
        if (unit.isBoosted) {
            Sound.PlayEffSnd(unit.visualId + 8);
        } else {
            if (unit.isSpawned) {
                Sound.PlayEffSnd(7);
            }
        }
    }

    /**
     * Updates a standing unit: lands it, counts down its wait
     * and then looks for a target.
     *
     * @param unitId index of the unit
     */
    public void updateKnockback(int unitId) {
        UnitState unit = this.units[unitId];
        float step;
        // While the unit is in the air and no revive rise is running, it falls with gravity 0.8
        // and the wait step is 0, so the stand timer only runs on the ground.
        if ((unit.mpRatio < 0.0f)
                && (unit.skillCooldown <= 0)) {
            unit.mpRatio += unit.aiWeightP;
            unit.aiWeightP += 0.8f;
            if (unit.mpRatio >= 0.0f) {
                unit.mpRatio = 0.0f;
                step = 1.0f;
            } else {
                step = 1.0f - 1.0f;
            }
        } else {
            step = 1.0f;
        }
        CombatMath.advanceFrame(unit, 1.0f);
        // When updateMovement returns 0, the frame shown is unitSlot (the table's hurtStart);
        // otherwise it is the current animation frame.
        if (CombatMath.updateMovement(unit, false) == 0) {
            unit.drawFrame = unit.unitSlot;
        } else {
            unit.drawFrame = (int) unit.speedLimit;
        }
        // sortKey, skillRange and chillTurns each speed up the wait by 4 per frame. With step 1
        // that is 5 per frame, so a 100-frame wait ends in 20 frames.
        float total = unit.sortKey > 0 || unit.skillRange > 0 || unit.chillTurns > 0 ? step + 4.0f : step;
        unit.stateTimer = (int) (unit.stateTimer - total);
        if (unit.stateTimer <= 0) {
            // Non-player units only start moving once hpRatio + critRate is below 1180, but the
            // target search runs either way.
            if ((unit.isPlayer)
                    || ((unit.hpRatio + unit.critRate) < 1180.0f)) {
                changeState(unit, 1, 0);
            }
            findNearestEnemy(unitId);
        }
    }

    /**
     * Updates a moving unit and looks for a target while it moves.
     *
     * @param unitId index of the unit
     */
    public void updateCharge(int unitId) {
        UnitState unit = this.units[unitId];
        // Animation speed grows with coordU; a coordU of 5 doubles it.
        CombatMath.advanceFrame(unit, 1.0f + (unit.coordU / 5.0f));
        if (unit.coordU < 0.0f) {
            unit.drawFrame = unit.unitSlot;
        }
        // In phase 2, a moving unit whose coordU is between 0 and 0.1 stops and stands for 100
        // frames.
        if ((BattleInfo.phase == 2) && (unit.levelA == 1)
                && unit.coordU >= 0.0f && unit.coordU <= 0.1f) {
            changeState(unit, 0, 100);
            unit.coordU = 0.0f;
        } else if (CombatMath.updateMovement(unit, true) == 1) {
            findNearestEnemy(unitId);
        } else {
            unit.drawFrame = (int) unit.speedLimit;
        }
    }

    /**
     * Nothing happens while slots[0] is positive. If guardMode is set, the attack is dropped and
     * the unit stands for its fireResist wait. Ranged units fire a projectile each time the
     * animation frame reaches the next entry of targets, and weaponType counts the shots fired in
     * the current swing, up to 3. When advanceFrame returns true, a repeat restarts the motion
     * from motionStart and otherwise the unit stands.
     */
    public void updateAttacking(int unitId) {
        UnitState unit = this.units[unitId];
        if (unit.slots[0] <= 0) {
            float speed = unit.evadeRate;
            CombatMath.updateMovement(unit, false);
            if (unit.guardMode > 0) {
                unit.drawFrame = unit.unitSlot;
                unit.speedLimit = unit.unitSlot;
                changeState(unit, 0, unit.fireResist);
            } else {
                if (unit.unitKind == 1) {
                    if (unit.weaponType < 3) {
                        if (unit.targets[unit.weaponType] >= 0) {
                            if (unit.speedLimit >= unit.targets[unit.weaponType]) {
                                resources.spawnFromUnit(unit,
                                        unit.targets[unit.weaponType] - 1, 2, unitId);
                                playStateSound(unit);
                                unit.weaponType++;
                            }
                        }
                    }
                    // While a repeat is pending, ranged units animate one step faster per frame.
                    if (CombatMath.advanceFrame(unit,
                                unit.repeatCount > 1 ? speed + 1.0f : speed)) {
                        if (unit.weaponType < 3) {
                            if (unit.targets[unit.weaponType] >= 0) {
                                if (unit.speedLimit >= unit.targets[unit.weaponType]) {
                                    resources.spawnFromUnit(unit,
                                            unit.targets[unit.weaponType] - 1, 2, unitId);
                                    playStateSound(unit);
                                }
                            }
                        }
                        if (unit.repeatCount > 1) {
                            unit.repeatCount--;
                            unit.speedLimit = unit.motionStart;
                            unit.weaponType = 0;
                        } else {
                            changeState(unit, 0, unit.fireResist);
                        }
                    }
                } else {
                    // Melee units strike through performAttack on each hurt event. Passive 11 adds
                    // a splash whose right edge is the unit's x for player units, or x + critRate
                    // + 100 for the other side. For example, a player at 500 with critRate 80
                    // splashes 320 to 500 once applyAreaAttack adds its extra 100.
                    int hurtEvent = CombatMath.nextHurtEvent(unit);
                    if (hurtEvent > 0) {
                        performAttack(unit);
                        playStateSound(unit);
                        for (int k = 0; k < 2; k ++) {
                            if ((unit.buffSlotA[k]
                                == 11)) {
                                applyAreaAttack(unitId, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100.0f, unit.critRate, -100);
                            }
                        }
                    }
                    if (CombatMath.advanceFrame(unit, unit.evadeRate)) {
                        if (hurtEvent == 0) {
                            // If no hurt event fired on the frame the motion ends, a hit reported
                            // by peekHitEvent is still resolved before the unit stands or repeats.
                            if (CombatMath.peekHitEvent(unit) > 0) {
                                performAttack(unit);
                                playStateSound(unit);
                                for (int k = 0; k < 2; k ++) {
                                    if ((unit.buffSlotA[k]
                                        == 11)) {
                                        applyAreaAttack(unitId, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100.0f, unit.critRate, -100);
                                    }
                                }
                            }
                        }
                        if (unit.repeatCount > 1) {
                            unit.repeatCount--;
                            unit.speedLimit = unit.motionStart;
                            unit.weaponType = 0;
                        } else {
                            changeState(unit, 0, unit.fireResist);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts down a dead unit and shifts the owner indices
     * of the projectiles.
     *
     * @param unitId is the index of the unit
     * @return whether the unit can be removed
     */
    private boolean tickLifetime(int unitId) {
        boolean done = false;
        UnitState unit = this.units[unitId];
        // A dead unit still airborne keeps falling with gravity 0.8 until it reaches the ground.
        if (unit.mpRatio < 0.0f) {
            unit.mpRatio += unit.aiWeightP;
            unit.aiWeightP += 0.8f;
            if (unit.mpRatio >= 0.0f) {
                unit.mpRatio = 0.0f;
            }
        }
        unit.stateTimer--;
        // Removal waits for skillLevel to return to 0, so a pending revive keeps the unit in the
        // pool.
        if ((unit.stateTimer <= 0) && (unit.skillLevel <= 0)) {
            if (unit.isBoosted) {
                if (unit.isPlayer) {
                    BattleInfo.boards[1].slotReady[unit.turnOrder] = true;
                } else {
                    BattleInfo.boards[0].slotReady[unit.turnOrder] = true;
                }
            }
            // Projectile owners are renumbered the same way removeUnit renumbers nodeIndex: the
            // owner's shots get -1 and higher owners drop by one. updateSide calls removeUnit
            // right after this returns true.
            for (int y = 0; y < resources.count; y++) {
                ActorState projectile = resources.projectiles[y];
                if (projectile.ownerIndex == unitId) {
                    projectile.ownerIndex = -1;
                } else if (projectile.ownerIndex > unitId) {
                    projectile.ownerIndex--;
                }
            }
            done = true;
        }
        return done;
    }

    /**
     * Updates a unit using its skill and applies area hits
     * on the skill's hit frames.
     *
     * @param unitId is the index of the unit
     */
    public void updateMoving(int unitId) {
        int hitIndex;
        UnitState unit = this.units[unitId];
        if ((unit.guardMode <= 0) && (unit.slots[0] <= 0)) {
            // hitBoxes entries hold the effect code at [1], the offset at [2] and the width at
            // [3]. For a player unit the box ends at x - offset; for the other side it ends at x +
            // offset + width. For example, a player at 600 with offset 20 and width 150 covers 430
            // to 580.
            hitIndex = CombatMath.peekNextFrame(unit);
            if (hitIndex >= 0) {
                float width = GameView.hitBoxes[unit.levelB][unit.levelC][hitIndex][3];
                applyAreaAttack(unitId,
                        unit.isPlayer ?
                                unit.hpRatio - (GameView.hitBoxes[unit.levelB][unit.levelC][hitIndex][2])
                                        :
                                unit.hpRatio + (GameView.hitBoxes[unit.levelB][unit.levelC][hitIndex][2]) + width,
                        width,
                        GameView.hitBoxes[unit.levelB][unit.levelC][hitIndex][1]);
            }
            // hitStreak counts the frames spent in the skill; changeState resets it to 0 when the
            // skill starts.
            unit.hitStreak++;
            if (CombatMath.advanceFrame(unit, 1.0f)) {
                // If the last frame produced no hit, takeNextHit may supply one before the unit
                // stands for its fireResist wait.
                if (hitIndex < 0) {
                    hitIndex = CombatMath.takeNextHit(unit);
                    if (hitIndex >= 0) {
                        float width = GameView.hitBoxes[unit.levelB][unit.levelC][hitIndex][3];
                        applyAreaAttack(unitId,
                                unit.isPlayer ?
                                unit.hpRatio - (GameView.hitBoxes[unit.levelB][unit.levelC][hitIndex][2])
                                        :
                                unit.hpRatio + (GameView.hitBoxes[unit.levelB][unit.levelC][hitIndex][2]) + width,
                                width,
                                GameView.hitBoxes[unit.levelB][unit.levelC][hitIndex][1]);
                    }
                }
                changeState(unit, 0, unit.fireResist);
            }
        }
    }

    /**
     * Drops a unit from above. On landing it shakes the screen
     * and knocks back the nearby enemies.
     *
     * @param unitId is the index of the unit
     */
    public void updateLaunch(int unitId) {
        UnitState unit = this.units[unitId];
        unit.mpRatio += unit.aiWeightP;
        // Fall speed grows by half each frame, so the drop speeds up sharply.
        unit.aiWeightP *= 1.5f;
        if (unit.mpRatio >= 0.0f) {
            unit.mpRatio = 0.0f;
            unit.aiWeightP = 0.0f;
            // Only on the first landing frame: the sound at stunTurns, a shake of 80, and a
            // knockback across the whole screen width with strength 20 that leaves the falling
            // unit itself out.
            if (unit.stateTimer == 0) {
                Sound.PlayEffSnd(unit.stunTurns);

                BattleInfo.shakeStrength = 80.0f;
                rallyAllies(unit.isPlayer, unit.hpRatio, 20.0f, unitId, 0.0f, BattleInfo.screenWidth, 0);
            }
            unit.stateTimer++;
            // The unit stays in place until the drop effect has played all its frames, then
            // stands.
            if (unit.stateTimer >= this.assets.dropEffectModel.frameCount) {
                unit.jumpHeight = 0.0f;
                changeState(unit, 0, 0);
            }
        }
    }

    /**
     * Updates a unit falling after a hit.
     *
     * @param unitId is the index of the unit
     */
    public void updateHurt(int unitId) {
        UnitState unit = this.units[unitId];
        unit.mpRatio += unit.aiWeightP;
        unit.aiWeightP += 0.8f;
        CombatMath.updateMovement(unit, false);
        if (unit.mpRatio >= 0.0f) {
            unit.mpRatio = 0.0f;
            // A landing faster than 20 bounces: the speed times 4 goes to changeState as m, so a
            // landing at 30 gives m 120 and an upward speed of 12. Each bounce is smaller, until a
            // landing at 20 or less lets the unit stand.
            if (unit.aiWeightP > 20.0f) {
                float speed = unit.aiWeightP;
                unit.aiWeightP = 0.0f;
                changeState(unit,
                        8,
                        (int) (speed * 4.0f));
            } else {
                unit.aiWeightP = 0.0f;
                changeState(unit,
                        0,
                        0);
            }
        }
    }

    /**
     * Updates the timers and passive skills of a unit,
     * or the revive of a dead one.
     *
     * @param unitId is the index of the unit
     */
    private void updateUnit(int unitId) {
        UnitState unit = this.units[unitId];
        if (unit.levelA != STATUS_DEAD && unit.levelA != STATUS_ESCAPING) {
            // Counts the bubble timer up to 200, where render stops drawing the bubble.
            if (unit.counterChance < 200) {
                unit.counterChance ++;
            }
            // slots[0] is a countdown. While it runs, slots[1] climbs from 442 and wraps to 0
            // after reaching 501; below 442 it stays put.
            if (unit.slots[0] > 0) {
                unit.slots[0]--;
                if (unit.slots[1] >= 442) {
                    unit.slots[1]++;
                }
                if (unit.slots[1] >= 501) {
                    unit.slots[1] = 0;
                }
                unit.jumpHeight = 0.0f;
            }

            if (unit.guardMode > 0) {
                unit.guardMode--;
            }
            // Cards drain their gauge by one per frame down to -200, except while the passive-17
            // pin or skillPower is active.
            if ((unit.isBoosted)
                    && (unit.rangeBuf[0] > -200.0f)
                    && (unit.skillRange <= 0)
                    && (unit.skillPower <= 0)) {
                unit.rangeBuf[0] -= 1.0f;
            }

            // While lanes[0] counts down, lanes[1] cycles: once the value read is 440 or more, it
            // resets to 343.
            if (unit.lanes[0] > 0) {
                unit.lanes[0]--;
                if (unit.lanes[1]++ >= 440) {
                    unit.lanes[1] = 343;
                }
            }

            if (unit.actionPoints > -90) {
                unit.actionPoints--;
            }

            // Any living unit whose health is at or below 0 here enters state 3 with a 100-frame
            // countdown.
            if (unit.health[0] <= 0.0f) {
                changeState(unit, 3, 100);
            }
            if (unit.hpBarTimer > 0) {
                unit.hpBarTimer--;
            }
            // After a revive, the dead branch leaves skillCooldown at 18, so this branch keeps
            // counting. From 19 to 100 it adds 11500 / skillCooldown squared to mpRatio, which the
            // revive set to -490, bringing the unit down; at 50 that is 4.6. One frame before the
            // revive effect ends, the revive fields are cleared.
            if (unit.skillCooldown > 0 && unit.skillCooldown < assets.reviveEffectModel.frameCount) {
                if (unit.skillCooldown > 18 && unit.skillCooldown <= 100) {
                    unit.mpRatio = 11500.0f / (unit.skillCooldown * unit.skillCooldown) + unit.mpRatio;
                    if (unit.mpRatio > 0.0f) {
                        unit.mpRatio = 0.0f;
                        unit.aiWeightP = 0.0f;
                        unit.spinAngle = 0.0f;
                    }
                }
                unit.skillCooldown++;
                if (unit.skillCooldown == assets.reviveEffectModel.frameCount - 1) {
                    unit.skillLevel = 0;
                    unit.aiWeightP = 0.0f;
                    unit.spinAngle = 0.0f;
                    unit.skillCooldown = 0;
                }
            }

            // Chain effects end once chainTimer reaches chainDuration, which also frees the unit
            // to receive aura broadcasts again.
            if ((unit.chainCount != -1) && (unit.attackCount > 0)) {
                unit.chainTimer++;
                if (unit.chainTimer >= unit.chainDuration) {
                    unit.chainCount = -1;
                    unit.attackCount--;
                }
            }

            // Heal over time from passive 9 or effect 17, capped at maximum health. Rising above
            // 30 percent resets the passive-23 counter.
            if (unit.reviveCount > 0) {
                unit.health[0] += unit.cooldownRate;
                if (unit.health[0] > unit.health[1]) {
                    unit.health[0] = unit.health[1];
                } else {
                    if (unit.health[0] > (unit.health[1] * 0.3f)) {
                        unit.skillCost = 0;
                    }
                }
                unit.hpBarTimer = BattleScene.hpBarDuration;
                unit.reviveCount--;
                if (unit.reviveCount == 0) {
                    unit.cooldownRate = 0.0f;
                }
            }
            // scaleMult grows by a twentieth of itself per frame (1.0, 1.05, 1.1025) until it is
            // within 0.005 of 2.0, then shrinks the same way to aimDelay.
            if ((unit.scaleMult < 2.0f)
                    && (unit.autoAttack)) {
                unit.scaleMult += unit.scaleMult / 20.0f;
                if (2.0f - unit.scaleMult < 0.005f) {
                    unit.scaleMult = 2.0f;
                    unit.autoAttack = false;
                }
            } else if ((!unit.autoAttack)
                    && (unit.scaleMult > unit.aimDelay)) {
                unit.scaleMult -= unit.scaleMult / 20.0f;
                if (unit.scaleMult - unit.aimDelay < 0.005f) {
                    unit.scaleMult = unit.aimDelay;
                }
            }
            if (unit.sortKey > 0) {
                unit.sortKey--;
            }
            // When the passive-17 pin has run out and its counter is 1, the counter becomes 2 and
            // the unit dies, unless it is already in state 3.
            if (unit.skillRange > 0) {
                unit.skillRange--;
            } else if ((unit.buffSlotA[0] == 17)
                    && (unit.buffSlotC[0]
                    == 1)) {
                unit.buffSlotC[0] = 2;
                if (unit.levelA != 3) {
                    changeState(unit, 3, 100);
                }
            } else if (unit.buffSlotA[1]
                    == 17 && (unit.buffSlotC[1]
                    == 1)) {
                unit.buffSlotC[1] = 2;
                if (unit.levelA != 3) {
                    changeState(unit, 3, 100);
                }
            }
            if (unit.skillPower > 0) {
                unit.skillPower--;
            }
            if (unit.reflectTimer > 0) {
                unit.reflectTimer--;
            }
            if (unit.chillTurns > 0) {
                unit.chillPower--;
            }

            // Periodic passives. 12 runs every 720 frames, and when no ally qualifies it retries
            // 60 frames later. 15 and 32 spawn a helper every buffSlotB * 60 frames, with a random
            // type from 0 to 2 at the board's level, and drop it in only if the pool had room. 23
            // holds skillCost between 651 and 701 while health is below 30 percent. 24 works on
            // the gauge.
            for (int slot = 0; slot < 2; slot++) {
                switch (unit.buffSlotA[slot]) {
                    case 12:
                        unit.buffSlotC[slot]++;
                        if (unit.buffSlotC[slot] >= 720) {
                            if (boostHealthiestAlly(unit.isPlayer,
                                    unit.buffSlotB[slot] + 100)) {
                                unit.buffSlotC[slot] = 0;
                                break;
                            }
                            unit.buffSlotC[slot] = unit.buffSlotC[slot] - 60;
                        }
                        break;

                    case 15:
                        unit.buffSlotC[slot]++;
                        // For example, buffSlotB 10 spawns a helper every 600 frames, marked with
                        // slot 100 so spawnUnit reads spawnedUnitData.
                        if (unit.buffSlotC[slot] >= unit.buffSlotB[slot] * 60) {
                            int rem = round.randomScaled(3);
                            unit.buffSlotC[slot] = 0;
                            int countBefore = this.unitCount;
                            if (unit.isPlayer) {
                                this.spawnUnit(rem, true, false,
                                        BattleInfo.boards[1].levels[rem], 100, 0);
                            } else {
                                this.spawnUnit(rem, false, false,
                                        BattleInfo.boards[0].levels[rem], 100, 0);
                            }
                            if (this.unitCount > countBefore) {
                                this.dropLastUnit();
                            }
                        }
                        break;

                    case 23:
                        if (unit.health[0] < (unit.health[1] * 0.3f)) {
                            unit.skillCost++;
                            // The counter runs from 651 to 702 and then jumps back to 651, cycling
                            // while health stays low.
                            if ((unit.skillCost >= 651)
                                    && (unit.skillCost < 702)) {
                                break;
                            }
                            unit.skillCost = 651;
                        }
                        break;

                    case 24:
                        // Runs only while the unit's gauge is within 1 of its maximum. drained is
                        // the target's missing gauge share, times the unit's maximum, times the
                        // passive percent. For example, a target at 300 of 600, a unit maximum of
                        // 800 and a passive of 50 give 200 taken off the unit's gauge and 150
                        // added to the target's, shown as 33 and 25.
                        if (unit.rangeBuf[0] >= unit.rangeBuf[1] - 1.0f) {
                            int targetIndex = findRandomTarget(unit);
                            if (targetIndex >= 0) {
                                float drained = (this.units[targetIndex].rangeBuf[1] - this.units[targetIndex].rangeBuf[0])
                                        / this.units[targetIndex].rangeBuf[1] * unit.rangeBuf[1] * (unit.buffSlotB[slot] / 100.0f);
                                unit.rangeBuf[0] -= drained;
                                this.round.hud.showNumber(12, unit.posPrev[0], unit.posPrev[1] - 40.0f, (int) (drained / 60.0f * 10.0f), false);
                                float given = (this.units[targetIndex].rangeBuf[1] - this.units[targetIndex].rangeBuf[0])
                                        * (unit.buffSlotB[slot] / 100.0f);
                                this.units[targetIndex].rangeBuf[0] += given;
                                this.round.hud.showNumber(13, this.units[targetIndex].posPrev[0], this.units[targetIndex].posPrev[1] - 40.0f, (int) (given / 60.0f * 10.0f), false);
                            }
                        }
                        break;

                    case 32:
                        unit.buffSlotC[slot]++;
                        if (unit.buffSlotC[slot] >= unit.buffSlotB[slot] * 60) {
                            int rem = round.randomScaled(3);
                            unit.buffSlotC[slot] = 0;
                            int countBefore = this.unitCount;
                            if (unit.isPlayer) {
                                this.spawnUnit(rem, true, false,
                                        BattleInfo.boards[1].levels[rem], 1000, 0);
                            } else {
                                this.spawnUnit(rem, false, false,
                                        BattleInfo.boards[0].levels[rem], 1000, 0);
                            }
                            if (this.unitCount > countBefore) {
                                this.dropLastUnit();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        } else if (unit.skillLevel > 0 && unit.skillCooldown < assets.reviveEffectModel.frameCount) {
            unit.skillCooldown++;
            if (unit.skillCooldown >= 18) {
                unit.mpRatio = -490.0f;
                unit.levelA = 0;
                unit.health[0] = ((unit.health[1] * unit.skillLevel) / 100.0f);
                changeState(unit, 0, 150);
                unit.skillLevel = 0;
                unit.actionPoints = 150;
            }
        }

        // The critical flash counts down for every unit, living or dead.
        if (unit.critFlashTimer > 0) {
            unit.critFlashTimer--;
        }
    }

    /**
     * Updates timers and then dispatches by levelA for one side's units. x is decremented after a
     * removal so the unit shifted into slot x is not skipped.
     */
    private void updateSide(boolean c) {
        for (int x = 0; x < this.unitCount; x++) {
            if (this.units[x].isPlayer
                    == c) {
                this.updateUnit(x);
                switch (this.units[x].levelA) {
                    case 0:
                        this.updateKnockback(x);
                        break;

                    case 1:
                        this.updateCharge(x);
                        break;

                    case 2:
                        this.updateAttacking(x);
                        break;

                    case 3:
                        if (tickLifetime(x)) {
                            removeUnit(x);
                            x--;
                        }
                        break;

                    case 4:
                        this.updateLaunch(x);
                        break;

                    case 7:
                        this.updateMoving(x);
                        break;

                    case 8:
                        this.updateHurt(x);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void updateAll() {
        // Bounds are refreshed once for all units before either side acts.
        CombatMath.updateBounds(this.units, this.unitCount);

        this.updateSide(playerTurn);
        this.updateSide(!playerTurn);

        playerTurn = !playerTurn;
    }

    /**
     * Plays the opening walk driven by hud.timer. Before 160, each unit wanders back and forth at
     * coordV for random runs of 7 to 16 frames. At 160 it stores (x - slot x) / 13 as a step, so a
     * unit at 900 heading for 786 moves 8.77 per frame and arrives in 13 frames. Within one step
     * it snaps to the slot and stands with a wait of 174 - timer. Indexes into six-entry arrays
     * and turnOrder, so it expects only board units at indexes 0 to 5.
     */
    public void updatePositions() {
        for (int index = 0; index < this.unitCount; index++) {
            CombatMath.advanceFrame(this.units[index], this.units[index].coordV / 5.0f + 1.0f);

            if (this.round.hud.timer < 160) {
                if (this.moveTimers[index] <= 0) {
                    // Each run lasts randomScaled(10) + 7 frames, and the direction flips between
                    // runs.
                    this.moveTimers[index] = (this.round.randomScaled(10) + 7);
                    this.moveDirections[index] = !this.moveDirections[index];
                } else if (this.moveTimers[index] > 0) {
                    if (this.moveDirections[index]) {
                        this.units[index].hpRatio += this.units[index].coordV;
                    } else {
                        this.units[index].hpRatio -= this.units[index].coordV;
                    }
                    this.moveTimers[index]--;
                }
            } else {
                int side = this.units[index].isPlayer ? 1 : 0;
                if (this.round.hud.timer == 160) {
                    // Step per frame that reaches the spawn position in 13 frames.
                    this.moveTimers[index] = (this.units[index].hpRatio - this.spawnPositions[side][this.units[index].turnOrder]) / 13;
                }
                if (this.moveTimers[index] > 0) {
                    if (this.units[index].hpRatio > this.spawnPositions[side][this.units[index].turnOrder] - this.moveTimers[index]
                            && this.units[index].hpRatio < this.spawnPositions[side][this.units[index].turnOrder] + this.moveTimers[index]) {
                        // reached the destination
                        this.units[index].hpRatio = this.spawnPositions[side][this.units[index].turnOrder];
                        this.changeState(this.units[index], 0, 174 - this.round.hud.timer);
                    } else {
                        this.units[index].hpRatio -= this.moveTimers[index];
                    }
                } else {
                    // For a negative step, pos + step is the lower bound and pos - step the upper
                    // one; a step of -10 arrives when x is within 10 of the slot.
                    if (this.units[index].hpRatio > this.spawnPositions[side][this.units[index].turnOrder] + this.moveTimers[index]
                            && this.units[index].hpRatio < this.spawnPositions[side][this.units[index].turnOrder] - this.moveTimers[index]) {
                        // reached the destination
                        this.units[index].hpRatio = this.spawnPositions[side][this.units[index].turnOrder];
                        this.changeState(this.units[index], 0, 174 - this.round.hud.timer);
                    } else {
                        this.units[index].hpRatio -= this.moveTimers[index];
                    }
                }
            }
        }
    }

    public void render() {
        // Four passes set the draw order: cards not in a skill or revive first, then non-card
        // units, then cards in a skill or reviving on top, then the speech bubbles last.
        // Everything is clipped to the screen width and the ground line.
        painter.setClip(0, 0, BattleInfo.screenWidth, BattleScene.groundY);
        for (int i = 0; i < this.unitCount; i++) {
            if ((this.units[i].isBoosted)
                    && (this.units[i].levelA
                    != 7
                    && this.units[i].skillCooldown <= 0)) {
                this.assets.draw(this.units[i], false);
                this.round.hud.drawStatus(units[i]);
                this.round.game.scene.statusLayer.draw(units[i]);
            }
        }
        for (int i = 0; i < this.unitCount; i++) {
            if (!this.units[i].isBoosted) {
                this.assets.draw(this.units[i], false);
                this.round.hud.drawStatus(units[i]);
                this.round.game.scene.statusLayer.draw(units[i]);
            }
        }
        for (int i = 0; i < this.unitCount; i++) {
            if ((this.units[i].isBoosted)
                    && ((this.units[i].levelA
                    == 7) || (this.units[i].skillCooldown > 0))) {
                this.assets.draw(this.units[i], false);
                this.round.hud.drawStatus(units[i]);
                this.round.game.scene.statusLayer.draw(units[i]);
            }
        }
        for (int i = 0; i < this.unitCount; i++) {
            if ((this.units[i].isBoosted)
                    && (this.units[i].counterChance < 200)) {
                // counterChance is passed against 200; the bubble sits 20 above the unit's last
                // drawn position.
                GameView.uiManager.drawBubble(this.units[i].posPrev[0],
                        this.units[i].posPrev[1] - 20,
                        this.messages[GameView.language][this.units[i].counterPower],
                        20,
                        this.units[i].counterChance,
                        200);
            }
        }
        painter.resetClip();
    }

    /**
     * Public entry to changeState for other classes, with the same rules: dead and escaping units
     * are ignored.
     */
    public void setUnitState(UnitState unit, int state, int value) {
        changeState(unit, state, value);
    }
}
