/*
 * Runs three summoned pets per side as a small state machine beside the main battle. initBattle,
 * initFromSnapshot or setPhase build the SummonUnit slots from save, board or panel data, and
 * loadSprites queues their image sheets. Each tick, updateUnits moves every deployed unit through
 * move, fight, wait, retreat and cooldown, and drawUnits renders them. The phase field is shared
 * state: it picks which mode's unit list targeting and damage read and which sides get drawn.
 * Fighting units fire projectiles through the owner, while attackUnit and applyDamage resolve a
 * hit on a battle unit.
 */
package com.obreto.ms.kr.battle;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.BattleField;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.BattleScreen;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.PetSlotInfo;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.data.GameTableData;

public class PetBattle {
    /**
     * Player-side sheets, one per lane, indexed by laneIndex for drawing and for the projectile
     * origin in updateFight.
     */
    public ImageSheet[] sprites;
    /**
     * Enemy-side sheets, one per lane; only created in phases 1 and 4, and the entries stay null
     * in other phases.
     */
    public ImageSheet[] frameSources;
    /**
     * Selects the unit list for targeting and damage (1 versus, 2 boss, 3 raid, 4 replay, 5 event,
     * any other value the owner's unit manager) and which sides drawUnits shows.
     */
    public int phase;
    Screen owner;
    SpriteRenderer battleData;
    UnitManager battleState;
    public SummonUnit[] playerUnits;
    public SummonUnit[] enemyUnits;

    /**
     * These name the action codes that setAction and updateUnits switch on; the code itself uses
     * the literal values.
     */
    static final int ACTION_MOVE = 0;
    static final int ACTION_FIGHT = 1;
    static final int ACTION_RETREAT = 2;
    static final int ACTION_COOLDOWN = 3;
    static final int ACTION_WAIT = 4;

    static final float HALF_TURN = 180.0f;
    /**
     * Retreat end points: player units walk left until posX is at most FRONT_X, and enemy units
     * walk right until posX reaches BACK_X.
     */
    static final float FRONT_X = 100.0f;
    static final float BACK_X = 1100.0f;

    /**
     * Both slot arrays hold three lanes and stay full of nulls until initBattle, initFromSnapshot
     * or loadPhase fill them.
     */
    public PetBattle(Screen owner) {
        this.owner = owner;
        this.battleData = owner.renderer;
        this.battleState = owner.unitManager;
        this.playerUnits = new SummonUnit[3];
        this.enemyUnits = new SummonUnit[3];
    }

    /**
     * Rebuilds only the player units, using phase as the saved team index (phase 5 reads team 0);
     * enemy slots are left as they were.
     */
    public void setPhase(int phase) {
        this.phase = phase;
        loadPhase(phase);
    }

    /**
     * Versus setup, using player team 1 against enemy board 1. A player lane is deployed only when
     * both the saved team and board 0 have a pet in that slot. Lanes left with a negative petId
     * stay inert, because updateUnits and drawUnits skip them.
     */
    public void initBattle() {
        int i;
        int effect;
        PetSlotInfo pet;
        this.phase = 1;
        for (i = 0; i < 3; i++) {
            this.playerUnits[i] = new SummonUnit();
            this.playerUnits[i].petId = GameView.saveData.teamPets[1][i];
            if (BattleInfo.boards[0].petIds[i] >= 0 && this.playerUnits[i].petId >= 0) {
                // The pet table holds five consecutive entries per pet id, starting with level 1,
                // so pet 3 at level 2 reads index 3*5+2-1 = 16; the level must be 1 to 5 to stay
                // within that pet's entries.
                pet = GameView.pets[(this.playerUnits[i].petId * 5) + GameView.saveData.petLevels[this.playerUnits[i].petId] - 1];
                // Lanes fan out diagonally: lane 0 starts at (180,150), lane 1 at (210,180) and
                // lane 2 at (240,210).
                this.playerUnits[i].posX = 180.0f + ((float) (i * 30));
                this.playerUnits[i].posY = (float) ((i * 30) + 150);
                this.playerUnits[i].attackRange = 200;
                this.playerUnits[i].pushOffset = 0.0f;
                this.playerUnits[i].spriteId = pet.petId;
                // Lane time budgets are 1220, 860 and 500 ticks; once a budget runs out during
                // move or wait, the unit retreats.
                this.playerUnits[i].ticksLeft = 1220 - (i * 360);
                this.playerUnits[i].cooldown = 0;
                // Looked up by lane and by the slot's saved reload level; setAction copies this
                // into cooldown each time the unit finishes retreating.
                this.playerUnits[i].reloadTime = BattleConfig.RELOAD_FRAMES[i][GameView.saveData.reloadLevels[1][i]];
                this.playerUnits[i].isMovingLeft = false;
                this.playerUnits[i].isEnemy = false;
                this.playerUnits[i].animFrame = 0;
                this.playerUnits[i].animSpeed = 1;
                this.playerUnits[i].curSpeed = 0.0f;
                // Top speeds fall by lane: 6, 4.5 and 3 per tick.
                this.playerUnits[i].maxSpeed = 6.0f - (((float) i) * 1.5f);
                this.playerUnits[i].laneIndex = i;
                // Only lane 0 carries the pet's first option as an effect, and attackUnit reads it
                // from playerUnits[0]; other lanes get -1, and hitCount ends up 0 in both
                // branches.
                if (i == 0) {
                    effect = 0;
                    this.playerUnits[i].effectType = pet.optionTypes[0];
                    this.playerUnits[i].effectChance = pet.optionValues[0];
                } else {
                    effect = 0;
                    this.playerUnits[i].effectType = -1;
                    this.playerUnits[i].effectChance = -1;
                }
                this.playerUnits[i].hitCount = effect;
                // Every deployed unit starts in the move action, cycling frames 0 to 38.
                setAction(this.playerUnits[i], 0);
            }
            this.enemyUnits[i] = new SummonUnit();
            this.enemyUnits[i].petId = BattleInfo.boards[1].petIds[i];
            if (BattleInfo.boards[1].petIds[i] >= 0 && this.enemyUnits[i].petId >= 0) {
                pet = GameView.pets[(this.enemyUnits[i].petId * 5) + BattleInfo.boards[1].petLevels[i] - 1];
                // Enemies mirror the player layout, measured in from the right edge of the design
                // width, and start facing left.
                this.enemyUnits[i].posX = Screen.designWidth - 180.0f - ((float) (i * 30));
                this.enemyUnits[i].posY = (float) ((i * 30) + 150);
                this.enemyUnits[i].attackRange = 200;
                this.enemyUnits[i].pushOffset = 0.0f;
                this.enemyUnits[i].spriteId = pet.petId;
                this.enemyUnits[i].ticksLeft = 1220 - (i * 360);
                this.enemyUnits[i].cooldown = 0;
                this.enemyUnits[i].reloadTime = BattleConfig.RELOAD_FRAMES[i][BattleInfo.boards[1].reloadLevels[i]];
                this.enemyUnits[i].isMovingLeft = true;
                this.enemyUnits[i].isEnemy = true;
                this.enemyUnits[i].animFrame = 0;
                this.enemyUnits[i].animSpeed = 1;
                this.enemyUnits[i].curSpeed = 0.0f;
                this.enemyUnits[i].maxSpeed = 6.0f - (((float) i) * 1.5f);
                this.enemyUnits[i].laneIndex = i;
                if (i == 0) {
                    effect = 0;
                    this.enemyUnits[i].effectType = pet.optionTypes[0];
                    this.enemyUnits[i].effectChance = pet.optionValues[0];
                } else {
                    effect = 0;
                    this.enemyUnits[i].effectType = -1;
                    this.enemyUnits[i].effectChance = -1;
                }
                this.enemyUnits[i].hitCount = effect;
                setAction(this.enemyUnits[i], 0);
            }
        }
    }

    /**
     * Replay setup for phase 4: player slots are created but not filled, and loadSprites and
     * drawUnits skip the player side in this phase. Enemies come from BattleScreen panel 1, using
     * the same layout and stats as initBattle.
     */
    public void initFromSnapshot() {
        int i;
        int effect;
        PetSlotInfo pet;
        this.phase = 4;

        for (i = 0; i < 3; i++) {
            this.playerUnits[i] = new SummonUnit();
            this.enemyUnits[i] = new SummonUnit();
            this.enemyUnits[i].petId = BattleScreen.panels[1].petIds[i];
            if (this.enemyUnits[i].petId >= 0) {
                pet = GameView.pets[(this.enemyUnits[i].petId * 5) + BattleScreen.panels[1].petLevels[i] - 1];
                this.enemyUnits[i].posX = Screen.designWidth - 180.0f - ((float) (i * 30));
                this.enemyUnits[i].posY = (float) ((i * 30) + 150);
                this.enemyUnits[i].attackRange = 200;
                this.enemyUnits[i].pushOffset = 0.0f;
                this.enemyUnits[i].spriteId = pet.petId;
                this.enemyUnits[i].ticksLeft = 1220 - (i * 360);
                this.enemyUnits[i].cooldown = 0;
                this.enemyUnits[i].reloadTime = BattleConfig.RELOAD_FRAMES[i][BattleScreen.panels[1].reloadLevels[i]];
                this.enemyUnits[i].isMovingLeft = true;
                this.enemyUnits[i].isEnemy = true;
                this.enemyUnits[i].animFrame = 0;
                this.enemyUnits[i].animSpeed = 1;
                this.enemyUnits[i].curSpeed = 0.0f;
                this.enemyUnits[i].maxSpeed = 6.0f - (((float) i) * 1.5f);
                this.enemyUnits[i].laneIndex = i;
                if (i == 0) {
                    effect = 0;
                    this.enemyUnits[i].effectType = pet.optionTypes[0];
                    this.enemyUnits[i].effectChance = pet.optionValues[0];
                } else {
                    effect = 0;
                    this.enemyUnits[i].effectType = -1;
                    this.enemyUnits[i].effectChance = -1;
                }
                this.enemyUnits[i].hitCount = effect;
                setAction(this.enemyUnits[i], 0);
            }
        }
    }

    /**
     * Unlike initBattle, a player lane here depends only on the saved team, not on board 0, and no
     * enemy slots are created.
     */
    public void loadPhase(int phase) {
        int i;
        int effect;
        PetSlotInfo pet;
        int teamIndex = phase;
        if (5 == teamIndex) {
            teamIndex = 0;
        }
        for (i = 0; i < 3; i++) {
            this.playerUnits[i] = new SummonUnit();
            this.playerUnits[i].petId = GameView.saveData.teamPets[teamIndex][i];
            if (this.playerUnits[i].petId >= 0) {
                pet = GameView.pets[(this.playerUnits[i].petId * 5) + GameView.saveData.petLevels[this.playerUnits[i].petId] - 1];
                this.playerUnits[i].posX = 180.0f + ((float) (i * 30));
                this.playerUnits[i].posY = (float) ((i * 30) + 150);
                this.playerUnits[i].attackRange = 200;
                this.playerUnits[i].pushOffset = 0.0f;
                this.playerUnits[i].spriteId = pet.petId;
                this.playerUnits[i].ticksLeft = 1220 - (i * 360);
                this.playerUnits[i].cooldown = 0;
                this.playerUnits[i].reloadTime = BattleConfig.RELOAD_FRAMES[i][GameView.saveData.reloadLevels[teamIndex][i]];
                this.playerUnits[i].isMovingLeft = false;
                this.playerUnits[i].isEnemy = false;
                this.playerUnits[i].animFrame = 0;
                this.playerUnits[i].animSpeed = 1;
                this.playerUnits[i].curSpeed = 0.0f;
                this.playerUnits[i].maxSpeed = 6.0f - (((float) i) * 1.5f);
                this.playerUnits[i].laneIndex = i;
                if (i == 0) {
                    effect = 0;
                    this.playerUnits[i].effectType = pet.optionTypes[0];
                    this.playerUnits[i].effectChance = pet.optionValues[0];
                } else {
                    effect = 0;
                    this.playerUnits[i].effectType = -1;
                    this.playerUnits[i].effectChance = -1;
                }
                this.playerUnits[i].hitCount = effect;
                setAction(this.playerUnits[i], 0);
            }
        }
    }

    /**
     * Player sheets follow the team given by the argument, but the enemy sheets and the phase-4
     * skip read the phase field, so the field should be set first. Each sheet is queued by file
     * name; for example, pet 7 gives "pet007_part00.ida". Slots without a pet keep an unfilled
     * ImageSheet.
     */
    public void loadSprites(int phase) {
        int i;
        int teamIndex = phase;
        this.sprites = new ImageSheet[3];
        this.frameSources = new ImageSheet[3];
        if (5 == teamIndex) {
            teamIndex = 0;
        }
        for (i = 0; i < 3; i++) {
            this.sprites[i] = new ImageSheet();
            // In phase 4 the player sprite stays an empty ImageSheet, which matches drawUnits skipping
            // players in that phase.
            if (GameView.saveData.teamPets[teamIndex][i] >= 0 && this.phase != 4) {
                GameView.queueImageTextEvent(this.sprites[i], String.format("pet%03d_part00.ida", new Object[]{Integer.valueOf(GameView.saveData.teamPets[teamIndex][i])}));
            }
            // Phases other than 1 and 4 create no enemy sheets, which leaves the frameSources
            // entries null.
            switch (this.phase) {
                case 1:
                    this.frameSources[i] = new ImageSheet();
                    if (BattleInfo.boards[1].petIds[i] >= 0) {
                        GameView.queueImageTextEvent(this.frameSources[i], String.format("pet%03d_part00.ida", new Object[]{Integer.valueOf(BattleInfo.boards[1].petIds[i])}));
                        break;
                    }
                    break;
                case 4:
                    this.frameSources[i] = new ImageSheet();
                    if (BattleScreen.panels[1].petIds[i] >= 0) {
                        GameView.queueImageTextEvent(this.frameSources[i], String.format("pet%03d_part00.ida", new Object[]{Integer.valueOf(BattleScreen.panels[1].petIds[i])}));
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * loadSprites must have run first, because the loop indexes sprites without checking the array
     * itself. Player sheets and slots are always dropped, but enemy sheets and slots are dropped
     * only in phases 1 and 4, matching where loadSprites created them.
     */
    public void releaseSprites() {
        int i;
        for (i = 0; i < 3; i++) {
            if (this.sprites[i] != null) {
                ResourceLoader.release(this.sprites[i]);
                this.sprites[i] = null;
            }
            this.playerUnits[i] = null;
            if (this.phase == 1 || this.phase == 4) {
                if (this.frameSources[i] != null) {
                    ResourceLoader.release(this.frameSources[i]);
                    this.frameSources[i] = null;
                }
                this.enemyUnits[i] = null;
            }
        }
        this.sprites = null;
        this.frameSources = null;
    }

    /**
     * Each action sets the frame range that advanceFrame loops over: fight uses 40 to 69 and the
     * others 0 to 38. Retreat zeroes speed so the walk back accelerates from rest, cooldown loads
     * reloadTime and turns the unit around, and wait arms a 50-tick timer. An unknown code changes
     * only unit.action.
     */
    public void setAction(SummonUnit unit, int action) {
        switch (action) {
            case 0:
                unit.animFrame = 0;
                unit.frameStart = 0;
                unit.frameEnd = 38;
                break;
            case 1:
                unit.animFrame = 40;
                unit.frameStart = 40;
                unit.frameEnd = 69;
                break;
            case 2:
                unit.animFrame = 0;
                unit.frameStart = 0;
                unit.frameEnd = 38;
                unit.curSpeed = 0.0f;
                break;
            case 3:
                unit.animFrame = 0;
                unit.frameStart = 0;
                unit.frameEnd = 38;
                unit.cooldown = unit.reloadTime;
                unit.isMovingLeft = !unit.isMovingLeft;
                break;
            case 4:
                unit.waitTicks = 50;
                unit.animFrame = 0;
                unit.frameStart = 0;
                unit.frameEnd = 38;
                break;
        }
        unit.action = action;
    }

    /**
     * Resolves one hit on the unit at targetIndex in the list the phase selects. Phase 1 uses the
     * versus formula for damage and the other phases use CombatMath.scaleDamage. In phase 3 and
     * the default case, lane 0's player effect adds splash, a shield or a slow before the main
     * hit. The buff is then applied, the damage added to the owner's elapsed total and dealt.
     * Returns applyDamage's kill result.
     */
    public boolean attackUnit(ActorState attacker, int targetIndex, float soundId, float colorId) {
        boolean killed;
        UnitState target = null;
        float damage = 0.0f;
        switch (this.phase) {
            case 1:
                target = this.owner.modes.versus.unitList.units[targetIndex];
                damage = this.owner.modes.versus.calcDamage(attacker.posX, attacker.defense, attacker.moveSpeed);
                break;
            case 2:
                target = this.owner.modes.boss.unitList.units[targetIndex];
                damage = CombatMath.scaleDamage(attacker.defense, attacker.moveSpeed, attacker.posX);
                break;
            case 3:
                target = this.owner.modes.raid.unitList.units[targetIndex];
                damage = CombatMath.scaleDamage(attacker.defense, attacker.moveSpeed, attacker.posX);
                if (this.playerUnits[0].petId >= 0) {
                    int i;
                    switch (this.playerUnits[0].effectType) {
                        case 0:
                            // Splash damage to other units close to the target
                            for (i = 0; i < this.owner.modes.raid.unitList.unitCount; i++) {
                                if (i != targetIndex && Math.abs(target.hpRatio - this.owner.modes.raid.unitList.units[i].hpRatio) < 30.0f) {
                                    // Splash example: posX 200 with effectChance 25 deals
                                    // 200*25/100 = 50 to every other listed unit whose hpRatio is
                                    // within 30 of the target's.
                                    applyDamage(attacker, this.owner.modes.raid.unitList.units[i], (attacker.posX * ((float) this.playerUnits[0].effectChance)) / 100.0f);
                                }
                            }
                            break;
                        case 1:
                            // effectChance works as a percentage: the shield is added only when
                            // MathUtil.random(100) rolls below it.
                            if (MathUtil.random(100) < this.playerUnits[0].effectChance) {
                                CombatMath.addShield(target, 120, MathUtil.random(10000));
                            }
                            break;
                        case 2:
                            // Same percentage roll as the shield case, applying a slow to the main
                            // target instead.
                            if (MathUtil.random(100) < this.playerUnits[0].effectChance) {
                                CombatMath.applySlow(target, 120, MathUtil.random(10000));
                                break;
                            }
                            break;
                    }
                    break;
                }
                break;
            case 4:
                target = this.owner.modes.replay.unitList.units[targetIndex];
                damage = CombatMath.scaleDamage(attacker.defense, attacker.moveSpeed, attacker.posX);
                break;
            case 5:
                target = this.owner.modes.event.unitList.units[targetIndex];
                damage = CombatMath.scaleDamage(attacker.defense, attacker.moveSpeed, attacker.posX);
                break;
            default:
                target = this.battleState.units[targetIndex];
                damage = CombatMath.scaleDamage(attacker.defense, attacker.moveSpeed, attacker.posX);
                if (this.playerUnits[0].petId >= 0) {
                    switch (this.playerUnits[0].effectType) {
                        case 0:
                            // Splash damage to other units close to the target
                            for (int i = 0; i < this.battleState.unitCount; i++) {
                                if (i != targetIndex && Math.abs(target.hpRatio - this.battleState.units[i].hpRatio) < 30.0f) {
                                    applyDamage(attacker, this.battleState.units[i], (attacker.posX * ((float) this.playerUnits[0].effectChance)) / 100.0f);
                                }
                            }
                            break;
                        case 1:
                            if (MathUtil.random(100) < this.playerUnits[0].effectChance) {
                                CombatMath.addShield(target, 120, MathUtil.random(10000));
                            }
                            break;
                        case 2:
                            if (MathUtil.random(100) < this.playerUnits[0].effectChance) {
                                CombatMath.applySlow(target, 120, MathUtil.random(10000));
                                break;
                            }
                            break;
                    }
                    break;
                }
                break;
        }
        // Buff and elapsed total are applied before applyDamage, so they happen even when
        // applyDamage leaves the target untouched.
        CombatMath.applyBuff(target, attacker.knockback);
        this.owner.addElapsed(damage);
        killed = applyDamage(attacker, target, damage);
        // Effect 16 spawns only when the target has no action points left. soundId is added to the
        // attacker's velocityY and colorId to its jumpPower less 20 to place it, and the versus
        // HUD also gets the attacker's facing.
        if (target.actionPoints <= 0) {
            if (this.phase == 1) {
                this.owner.modes.versus.hud.spawnEffect(16, attacker.velocityY + soundId, (colorId - 20.0f) + attacker.jumpPower, attacker.ammo, attacker.isFlipped);
            } else {
                this.owner.effects.spawnEffect(16, attacker.velocityY + soundId, (colorId - 20.0f) + attacker.jumpPower, attacker.ammo);
            }
        }
        return killed;
    }

    /**
     * Subtracts damage from posXY[0] and reports a kill. Targets that still have action points, or
     * whose levelA is 3 or 6, are left untouched and return false. The two buff slots are checked
     * in order, so a slot-0 type 17 that triggers zeroes what a slot-1 type 26 passes on.
     */
    private boolean applyDamage(ActorState attacker, UnitState target, float damage) {
        if (target.actionPoints > 0 || target.levelA == 3 || target.levelA == 6) {
            return false;
        }
        float healthBefore = target.posXY[0];
        target.posXY[0] = target.posXY[0] - damage;
        // Stamps the hit with the current scene frame count.
        target.blockCount = BattleScene.frameCount;
        int i = 0;
        while (i < 2) {
            // Slot type 17 fires once, when this hit takes posXY[0] below 1. It marks the slot
            // used, copies rangeBuf[1] into rangeBuf[0] and stores buffSlotB as skillRange, which
            // then holds posXY[0] at 1 below.
            if (target.buffSlotA[i] == 17 && target.buffSlotC[i] == 0 && target.posXY[0] < 1.0f) {
                target.buffSlotC[i] = 1;
                target.rangeBuf[0] = target.rangeBuf[1];
                target.skillRange = target.buffSlotB[i];
            }
            if (target.buffSlotA[i] == 26) {
                // The amount passed on is capped by what the target had left
                if (target.skillRange > 0) {
                    damage = 0.0f;
                } else if (healthBefore < damage) {
                    // The cap uses the health from before this hit: 30 damage on 50 left passes on
                    // 30, and 30 damage on 20 left passes on 20.
                    damage = healthBefore;
                }
                // Passes the zeroed or capped amount and the slot index to boostAllies over all of
                // the owner's units.
                this.owner.unitManager.boostAllies(target, damage, this.owner.unitManager.unitCount, this.owner.unitManager.units, i);
            }
            i++;
        }
        // A positive skillRange pins the target at 1 whatever the damage, so it cannot reach the
        // kill branch.
        if (target.skillRange > 0) {
            target.posXY[0] = 1.0f;
        }
        // A kill sets state 3 with 100 on the versus list in phase 1, or on the owner's unit
        // manager otherwise.
        if (target.posXY[0] <= 0.0f) {
            if (this.phase == 1) {
                this.owner.modes.versus.unitList.setUnitState(target, 3, 100);
            } else {
                this.owner.unitManager.setUnitState(target, 3, 100);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the x to head for and stores the chosen unit's hpRatio and mpRatio in unit.targetX
     * and targetY. Candidates have a levelA that is neither 3 nor 6 and an isPlayer flag that
     * differs from the summon's isEnemy. Player summons take the lowest hpRatio below the start
     * value, and enemy summons the highest above it. With no candidate, the start value comes back
     * and the stored target keeps its earlier value.
     */
    private float findTarget(SummonUnit unit) {
        int unitCount;
        int i;
        // Start at the far end so that any opposing unit is nearer
        float targetX = !unit.isEnemy ? 1200.0f : 0.0f;
        UnitState current = null;
        switch (this.phase) {
            case 1:
                unitCount = this.owner.modes.versus.unitList.unitCount;
                break;
            case 2:
                unitCount = this.owner.modes.boss.unitList.unitCount;
                // Within attackRange plus the stage group's cooldowns entry of bossX, a player
                // summon starts from the boss with targetY 0; a unit with a lower hpRatio can
                // still replace it.
                if (!unit.isEnemy && Math.abs(unit.posX - this.owner.modes.boss.unitList.bossX) < ((float) (unit.attackRange + GameTableData.cooldowns[BattleField.stageGroup]))) {
                    targetX = this.owner.modes.boss.unitList.bossX;
                    unit.targetX = targetX;
                    unit.targetY = 0.0f;
                }
                break;
            case 3:
                unitCount = this.owner.modes.raid.unitList.unitCount;
                break;
            case 4:
                unitCount = this.owner.modes.replay.unitList.unitCount;
                break;
            case 5:
                unitCount = this.owner.modes.event.unitList.unitCount;
                break;
            default:
                unitCount = this.battleState.unitCount;
                break;
        }
        for (i = 0; i < unitCount; i++) {
            switch (this.phase) {
                case 1:
                    current = this.owner.modes.versus.unitList.units[i];
                    break;
                case 2:
                    current = this.owner.modes.boss.unitList.units[i];
                    break;
                case 3:
                    current = this.owner.modes.raid.unitList.units[i];
                    break;
                case 4:
                    current = this.owner.modes.replay.unitList.units[i];
                    break;
                case 5:
                    current = this.owner.modes.event.unitList.units[i];
                    break;
                default:
                    current = this.battleState.units[i];
                    break;
            }
            if (current.levelA != 3 && current.levelA != 6 && unit.isEnemy != current.isPlayer) {
                if (unit.isEnemy && targetX < current.hpRatio) {
                    targetX = current.hpRatio;
                    unit.targetX = targetX;
                    unit.targetY = current.mpRatio;
                } else if (!unit.isEnemy && targetX > current.hpRatio) {
                    targetX = current.hpRatio;
                    unit.targetX = targetX;
                    unit.targetY = current.mpRatio;
                }
            }
        }
        return targetX;
    }

    /**
     * Moves by the current speed, then accelerates, so the first call from rest moves nothing.
     * Speed jumps from 0 to maxSpeed/15, then grows 7% per call until capped: lane 0 (max 6) goes
     * 0.4*1.07 = 0.428, 0.458, and so on, reaching 6 after about 40 calls.
     */
    private void moveStep(SummonUnit unit, boolean moveLeft) {
        if (moveLeft) {
            unit.isMovingLeft = true;
            unit.posX -= unit.curSpeed;
        } else {
            unit.posX += unit.curSpeed;
            unit.isMovingLeft = false;
        }
        if (unit.curSpeed < unit.maxSpeed) {
            if (unit.curSpeed == 0.0f) {
                unit.curSpeed = unit.maxSpeed / 15.0f;
            }
            unit.curSpeed *= 1.07f;
            if (unit.curSpeed > unit.maxSpeed) {
                unit.curSpeed = unit.maxSpeed;
            }
        }
        // While advancing, units may not pass their own side's edge
        if (unit.action == 0) {
            // The check is limited to action 0 because retreat must walk past 180 to reach FRONT_X
            // or BACK_X.
            if (moveLeft && unit.posX < 180.0f) {
                unit.posX += unit.curSpeed;
            } else if (!moveLeft && unit.posX > Screen.designWidth - 180.0f) {
                unit.posX -= unit.curSpeed;
            }
        }
    }

    /**
     * The time budget is checked before decrementing, so a unit whose ticksLeft is 0 retreats on
     * this call. Otherwise it walks toward the attack point, which lies attackRange plus
     * pushOffset short of the target.
     */
    private void updateMove(SummonUnit unit) {
        boolean moveLeft = true;
        if (unit.ticksLeft-- <= 0) {
            setAction(unit, 2);
            return;
        }
        float targetX = findTarget(unit);
        float attackX;
        if (!unit.isEnemy) {
            attackX = (unit.posX + ((float) unit.attackRange)) + unit.pushOffset;
        } else {
            attackX = (unit.posX - ((float) unit.attackRange)) - unit.pushOffset;
        }
        // Example: a player at posX 300 with range 200 and no push has attackX 500; a target at
        // 503 gives a distance of 3, which is under 5, so the unit switches to fight.
        if (targetX > attackX) {
            moveStep(unit, false);
        } else {
            moveStep(unit, true);
        }
        float distance = targetX - attackX;
        // The unit also fights when pinned at its own edge with the target behind it, or when
        // targetX is 10000 or more. On switching, players face right and enemies face left.
        if (Math.abs(distance) < 5.0f || ((!unit.isEnemy && distance <= 0.0f && unit.posX <= 180.0f) || targetX >= 10000.0f || (unit.isEnemy && distance > 0.0f && unit.posX >= Screen.designWidth - 180.0f))) {
            setAction(unit, 1);
            if (!unit.isEnemy) {
                moveLeft = false;
            }
            unit.isMovingLeft = moveLeft;
        }
    }

    /**
     * Fires at frame 56: the origin is the unit position plus frame 70's pivot from that side's
     * sheet, aimed at the stored target raised by the ground y. At frameEnd (69 in fight), the
     * unit switches to wait.
     */
    private void updateFight(SummonUnit unit) {
        if (unit.animFrame == 56) {
            float spriteX;
            float spriteY;
            if (!unit.isEnemy) {
                spriteX = unit.posX + this.sprites[unit.laneIndex].frames[70].pivotX;
                spriteY = unit.posY + this.sprites[unit.laneIndex].frames[70].pivotY;
            } else {
                spriteX = unit.posX + this.frameSources[unit.laneIndex].frames[70].pivotX;
                spriteY = unit.posY + this.frameSources[unit.laneIndex].frames[70].pivotY;
            }
            float colorId = MathUtil.angleBetween(spriteX, spriteY, unit.targetX, unit.targetY + BattleScene.groundY);
            this.owner.projectiles.spawnFromSummon(unit, colorId, unit.isEnemy);
        } else if (unit.animFrame == unit.frameEnd) {
            setAction(unit, 4);
        }
        // Push apart fighting units of the same side that stand too close
        for (int i = 0; i < 3; i++) {
            float dist;
            float speed;
            if (!unit.isEnemy) {
                if (this.playerUnits[i].action == 1) {
                    dist = Math.abs(unit.posX - this.playerUnits[i].posX);
                    if (this.playerUnits[i].laneIndex > unit.laneIndex) {
                        if (dist < 50.0f) {
                            // Overlap under 50 pushes by (50-dist)/90, at least 0.01, so a dist of
                            // 20 gives 0.333. The higher lane moves to lower x and the lower lane
                            // to higher x. The higher lane's pushOffset grows, which widens the
                            // gap updateMove keeps to its target.
                            speed = (50.0f - dist) / 90.0f;
                            dist = speed < 0.01f ? 0.01f : speed;
                            unit.posX += dist;
                            this.playerUnits[i].posX -= dist;
                            SummonUnit other = this.playerUnits[i];
                            other.pushOffset += dist;
                        }
                    } else if (this.playerUnits[i].laneIndex < unit.laneIndex && dist < 50.0f) {
                        speed = (50.0f - dist) / 90.0f;
                        dist = speed < 0.01f ? 0.01f : speed;
                        unit.posX -= dist;
                        this.playerUnits[i].posX += dist;
                        unit.pushOffset += dist;
                    }
                }
            } else if (this.enemyUnits[i].action == 1) {
                dist = Math.abs(unit.posX - this.enemyUnits[i].posX);
                if (this.enemyUnits[i].laneIndex > unit.laneIndex) {
                    if (dist < 50.0f) {
                        speed = (50.0f - dist) / 90.0f;
                        dist = speed < 0.01f ? 0.01f : speed;
                        unit.posX += dist;
                        this.enemyUnits[i].posX -= dist;
                        SummonUnit other = this.enemyUnits[i];
                        other.pushOffset += dist;
                    }
                } else if (this.enemyUnits[i].laneIndex < unit.laneIndex && dist < 50.0f) {
                    speed = (50.0f - dist) / 90.0f;
                    dist = speed < 0.01f ? 0.01f : speed;
                    unit.posX -= dist;
                    this.enemyUnits[i].posX += dist;
                    unit.pushOffset += dist;
                }
            }
        }
        // Fight spends the time budget too, but only move and wait check it, so a fighting unit
        // finishes its attack cycle before it can retreat.
        unit.ticksLeft--;
    }

    /**
     * Walks back at the accelerating moveStep pace, then enters cooldown, which also flips the
     * facing.
     */
    private void updateRetreat(SummonUnit unit) {
        if (!unit.isEnemy) {
            if (unit.posX > FRONT_X) {
                moveStep(unit, true);
            } else {
                setAction(unit, 3);
            }
        } else if (unit.posX < BACK_X) {
            moveStep(unit, false);
        } else {
            setAction(unit, 3);
        }
    }

    private void updateCooldown(SummonUnit unit) {
        // The check happens before decrementing, so a cooldown of 300 takes 301 calls; the lane
        // budget (1220, 860 or 500) is then refilled for the next advance.
        if (unit.cooldown-- <= 0) {
            setAction(unit, 0);
            unit.ticksLeft = 1220 - (unit.laneIndex * 360);
        }
    }

    /**
     * Waits up to 51 ticks (waitTicks 50, checked before decrementing) before moving again, unless
     * the time budget runs out first and sends the unit into retreat.
     */
    private void updateWait(SummonUnit unit) {
        if (unit.ticksLeft-- <= 0) {
            setAction(unit, 2);
            return;
        }
        if (unit.waitTicks-- <= 0) {
            setAction(unit, 0);
        }
    }

    private void advanceFrame(SummonUnit unit) {
        // The comparison uses the value from before the increment, so with frameEnd 38 the frame
        // reaches 39 and the next call wraps it to frameStart.
        if (unit.animFrame++ > unit.frameEnd) {
            unit.animFrame = unit.frameStart;
        }
    }

    /**
     * Steps all six slots regardless of petId, so both arrays must be fully populated, as after
     * initBattle.
     */
    public void advanceFrames() {
        int i;
        for (i = 0; i < 3; i++) {
            SummonUnit unit = this.playerUnits[i];
            if (unit.animFrame++ > unit.frameEnd) {
                unit.animFrame = unit.frameStart;
            }
            unit = this.enemyUnits[i];
            if (unit.animFrame++ > unit.frameEnd) {
                unit.animFrame = unit.frameStart;
            }
        }
    }

    /**
     * Handles one side per call. Lanes without a pet are skipped, and each deployed unit runs its
     * action handler and then one frame step. A switch to fight therefore shows frame 41 after
     * this call.
     */
    public void updateUnits(boolean isEnemy) {
        int i;
        for (i = 0; i < 3; i++) {
            SummonUnit unit;
            if (!isEnemy) {
                unit = this.playerUnits[i];
            } else {
                unit = this.enemyUnits[i];
            }
            if (unit.petId >= 0) {
                switch (unit.action) {
                    case 0:
                        updateMove(unit);
                        break;
                    case 1:
                        updateFight(unit);
                        break;
                    case 2:
                        updateRetreat(unit);
                        break;
                    case 3:
                        updateCooldown(unit);
                        break;
                    case 4:
                        updateWait(unit);
                        break;
                }
                advanceFrame(unit);
            }
        }
    }

    /**
     * Enemies are drawn only in phases 1 and 4, and players in every phase except 4. Units facing
     * left use drawFlipped. A retreating unit gets effect-sheet frame 84 overhead, and a cooling
     * unit gets frame 85 plus a countdown in seconds.
     */
    public void drawUnits() {
        ImageSheet effectSheet;
        int i;
        // The effect sheet comes from the versus HUD in phase 1, the replay panel in phase 4 and
        // the battle scene otherwise.
        switch (this.phase) {
            case 1:
                effectSheet = this.owner.modes.versus.hud.defaultSprites;
                break;
            case 4:
                effectSheet = this.owner.modes.replay.panelView.defaultSprites;
                break;
            default:
                effectSheet = this.owner.battleScene.defaultSprites;
                break;
        }
        for (i = 0; i < 3; i++) {
            int cd;
            if ((this.phase == 1 || this.phase == 4) && this.enemyUnits[i].petId >= 0) {
                if (this.enemyUnits[i].isMovingLeft) {
                    this.battleData.drawFlipped(this.frameSources[i], this.enemyUnits[i].animFrame, this.enemyUnits[i].posX, this.enemyUnits[i].posY, this.enemyUnits[i].animSpeed);
                } else {
                    this.battleData.draw(this.frameSources[i], this.enemyUnits[i].animFrame, this.enemyUnits[i].posX, this.enemyUnits[i].posY, this.enemyUnits[i].animSpeed);
                }
                switch (this.enemyUnits[i].action) {
                    case 2:
                        this.battleData.drawFrame(effectSheet, 84, this.enemyUnits[i].posX - 45.0f, this.enemyUnits[i].posY - 150.0f);
                        break;
                    case 3:
                        this.battleData.drawFrame(effectSheet, 85, this.enemyUnits[i].posX + 15.0f, this.enemyUnits[i].posY - 150.0f);
                        // The countdown shows cooldown/60+1, so 125 ticks shows 3. As cooldown
                        // falls from 129 to 120, cd runs from 9 to 0, alpha drops from 0.9 to 0
                        // and the number rises from posY-147 to posY-165. At 119, the next number
                        // appears at full alpha at posY-145.
                        cd = this.enemyUnits[i].cooldown % 60;
                        // Fade the countdown number in at the start of each second
                        if (cd < 10) {
                            float a = 0.1f * ((float) cd);
                            SpriteRenderer.setColor(a, a, a, a);
                            this.battleData.drawNumber(this.enemyUnits[i].posX - 35.0f, cd * 2 + (this.enemyUnits[i].posY - 145.0f - 20.0f), (this.enemyUnits[i].cooldown / 60) + 1, effectSheet, -1, 0, 0, 69, 1.0f);
                            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            break;
                        } else {
                            this.battleData.drawNumber(this.enemyUnits[i].posX - 35.0f, this.enemyUnits[i].posY - 145.0f, (this.enemyUnits[i].cooldown / 60) + 1, effectSheet, -1, 0, 0, 69, 1.0f);
                            break;
                        }
                }
            }
            // Phase 4 player slots were never filled by initFromSnapshot, so the player side is
            // skipped there.
            if (this.phase != 4 && this.playerUnits[i].petId >= 0) {
                if (this.playerUnits[i].isMovingLeft) {
                    this.battleData.drawFlipped(this.sprites[i], this.playerUnits[i].animFrame, this.playerUnits[i].posX, this.playerUnits[i].posY, this.playerUnits[i].animSpeed);
                } else {
                    this.battleData.draw(this.sprites[i], this.playerUnits[i].animFrame, this.playerUnits[i].posX, this.playerUnits[i].posY, this.playerUnits[i].animSpeed);
                }
                switch (this.playerUnits[i].action) {
                    case 2:
                        this.battleData.drawFrame(effectSheet, 84, this.playerUnits[i].posX - 45.0f, this.playerUnits[i].posY - 150.0f);
                        break;
                    case 3:
                        this.battleData.drawFrame(effectSheet, 85, this.playerUnits[i].posX - 35.0f, this.playerUnits[i].posY - 150.0f);
                        // Same countdown as the enemy branch, but drawn to the right at posX+45,
                        // with frame 85 to the left at posX-35.
                        cd = this.playerUnits[i].cooldown % 60;
                        // Fade the countdown number in at the start of each second
                        if (cd < 10) {
                            float a = 0.1f * ((float) cd);
                            SpriteRenderer.setColor(a, a, a, a);
                            this.battleData.drawNumber(this.playerUnits[i].posX + 45.0f, cd * 2 + (this.playerUnits[i].posY - 145.0f - 20.0f), (this.playerUnits[i].cooldown / 60) + 1, effectSheet, -1, 0, 0, 69, 1.0f);
                            SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            break;
                        } else {
                            this.battleData.drawNumber(this.playerUnits[i].posX + 45.0f, this.playerUnits[i].posY - 145.0f, (this.playerUnits[i].cooldown / 60) + 1, effectSheet, -1, 0, 0, 69, 1.0f);
                            break;
                        }
                }
            }
        }
    }
}
