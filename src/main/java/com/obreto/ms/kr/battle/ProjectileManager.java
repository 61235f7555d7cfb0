/*
 * Keeps a fixed pool of 100 ActorState projectiles for every battle mode, and moves, draws,
 * hit-tests and removes them each frame. Spawn methods fill the slot at index count and then
 * increment count, so live projectiles sit in slots 0 to count-1. updateAll steps each live slot
 * through stepProjectile, whose per-type branch moves the shot and calls the hit test for that
 * mode's unit list; a true result sends it to a type-specific removal routine. Units keep the pool
 * indices of shots that already hit them in history, so every removal shifts the pool down and
 * renumbers those indices to match. drawAll renders the same live slots in pool order.
 */
package com.obreto.ms.kr.battle;

import android.opengl.GLES11;

import com.landetix.graphics.AnimationFrame;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpritePart;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.collector.CollectorAssets;
import com.obreto.ms.kr.collector.CollectorItem;
import com.obreto.ms.kr.network.PacketSender;

/**
 * The TYPE_ constants are the values stored in ActorState.type. The switches in stepProjectile,
 * drawProjectile and updateAll test the same numbers as bare literals, so changing a constant's
 * value also means changing those case labels.
 */
public class ProjectileManager {
    public static final int TYPE_UNIT_ARROW = 0;
    public static final int TYPE_UNIT_SHOT = 1;
    public static final int TYPE_ARENA_SHOT = 2;
    public static final int TYPE_COLLECTOR_ARROW = 3;
    public static final int TYPE_BARRIER_SHOT = 4;
    public static final int TYPE_FORT_SHOT = 5;
    public static final int TYPE_SUMMON_SHOT = 6;
    public static final int TYPE_SUMMON_ARENA_SHOT = 7;
    public static final int TYPE_SUMMON_BARRIER_SHOT = 8;
    public static final int TYPE_SUMMON_FORT_SHOT = 9;
    public static final int TYPE_RAID_SHOT = 10;
    public static final int TYPE_RAID_ARROW = 11;
    public static final int TYPE_SUMMON_RAID_SHOT = 12;
    public static final int TYPE_SQUAD_SHOT = 13;
    public static final int TYPE_SUMMON_SQUAD_SHOT = 14;
    public static final int TYPE_HERO_SHOT = 15;
    public static final int TYPE_TOWER_SHOT = 16;
    /**
     * Number of live projectiles. Slots below it are in use; slots at or above it hold leftover
     * data from earlier shots, which the next spawn overwrites. Spawns write projectiles[count]
     * and then increment it; removals copy later slots down and decrement it.
     */
    public int count;
    /**
     * spawnAtAngle uses this as the damage of every projectile it fires. Nothing in this class
     * assigns it, so callers set it before spawning.
     */
    public float baseSpeed;
    Screen state;
    SpriteRenderer renderer;
    /**
     * Right-hand limit for straight shots: a shot moving right is removed once posX passes
     * screenWidth + 150, so a design width of 800 would put the cut at 950.
     */
    int screenWidth;
    int defaultSize;
    /**
     * Preallocated slots. Spawning reuses an existing ActorState instead of allocating, and
     * removal copies contents between slots rather than moving objects, so a reference to
     * projectiles[i] kept across an updateAll can end up holding a different projectile's data.
     */
    public ActorState[] projectiles;

    /**
     * Caches the renderer and design width from the Screen, and builds all 100 slot objects up
     * front to match the 100 limit that spawnFromUnit checks before writing.
     */
    public ProjectileManager(Screen gs) {
        state = gs;
        renderer = state.renderer;
        screenWidth = Screen.designWidth;
        defaultSize = Screen.designHeight;
        projectiles = new ActorState[100];
        for (int i = 0; i < 100; i++) {
            projectiles[i] = new ActorState();
        }
    }

    /**
     * Drops every projectile at once by zeroing count. Slot contents and the history arrays held
     * by units are left as they are, and the next spawn overwrites slot 0 onward.
     */
    public void clear() {
        count = 0;
    }

    /**
     * Fills the next slot from a unit's attack. It copies stats from the unit, derives velocity
     * from unit.xOffset, places the shot on the unit's sprite part through assignFrame, and then
     * rolls the unit's two skill slots to set stun, slow, pierce and damage changes. Nothing is
     * spawned when the pool is full or the unit's shotIndex is negative.
     */
    public void spawnFromUnit(UnitState unit, int animIndex, int type, int subType) {
        // count >= 100 guards the write to projectiles[count]; without it the next line would
        // index past the end of the pool.
        if (count >= 100 || unit.shotIndex < 0) {
            return;
        }
        ActorState actor = projectiles[count];
        // isFlipped follows unit.isPlayer. stepProjectile moves a flipped shot left (posX
        // decreases), and the hit tests only consider units whose isPlayer differs from it.
        actor.isFlipped = unit.isPlayer;
        actor.isGeneral = unit.isBoosted;
        actor.modelIndex = unit.levelB;
        actor.modelLevel = unit.levelC;
        actor.subType = subType;
        actor.type = type;
        actor.heroIndex = unit.turnOrder;
        // frameIndex must be set before the assignFrame call below, which searches the animation
        // frame for the sprite part whose imageIndex equals it.
        actor.frameIndex = unit.nodeIndex;
        actor.damage = unit.attackPower;
        actor.ownerStatus = unit.statusB;
        actor.unitKind = unit.statusC;
        // Slots are reused, so every per-shot flag and timer is reset here; otherwise a hasHit or
        // timer from the slot's last occupant would carry into this shot.
        actor.isFinished = false;
        actor.hasHit = false;
        actor.spinSpeed = unit.pullForce;
        actor.glow = unit.quickness;
        actor.angle = 0.0f;
        actor.drag = unit.moveSpeed;
        actor.formation = unit.formation;
        actor.speed = unit.xOffset;
        // Speed is a percentage of a base of 5 pixels per step horizontally. xOffset 200 gives
        // velocityX 10, and a shooter that fires in an arc also gets velocityY 2 * 200 / 100 = 4.
        // The value stays positive because stepProjectile subtracts velocityX for flipped shots.
        actor.velocityX = 5.0f * (actor.speed / 100.0f);
        if (CombatMath.firesArc(unit)) {
            actor.velocityY = 2.0f * (actor.speed / 100.0f);
        } else {
            actor.velocityY = 0.0f;
        }
        actor.stunTimer = 0;
        actor.slowTimer = 0;
        actor.extraTimer = 0;
        // assignFrame sets posX, posY, scale and the hit-box offsets from the unit's current
        // animation frame, so it must run after isFlipped and frameIndex are set.
        assignFrame(actor, unit, animIndex);
        // Both skill slots are copied onto the shot before the roll loop. The loop can then
        // advance the unit's counter for skill 0, so the shot keeps the counter value from before
        // this attack.
        actor.skillIds[0] = unit.buffSlotA[0];
        actor.skillIds[1] = unit.buffSlotA[1];
        actor.skillChances[0] = unit.buffSlotB[0];
        actor.skillChances[1] = unit.buffSlotB[1];
        actor.skillCounters[0] = unit.buffSlotC[0];
        actor.skillCounters[1] = unit.buffSlotC[1];
        // pierceCount starts at 0, so the first hit ends the shot: stepProjectile decrements after
        // a hit and removes the shot at <= 0. Skill 7 can raise it by 3, or by 6 when both slots
        // hold that skill and both rolls succeed.
        actor.pierceCount = 0;
        // The loop runs once per skill slot. The three branches apply the same rules and differ
        // only in the random source: the arena's generator for type 2, the squad field's for type
        // 13, and MathUtil.randomInt for every other type.
        for (int i = 0; i < 2; ++i) {
            if (actor.type == 2) {
                // The crit roll sits inside the slot loop, so it is made once per slot and the
                // value kept is the one from the second pass. critDamage gets unit.skillRatio when
                // unit.skillTarget is greater than a roll out of 100, so skillTarget works as a
                // percent chance.
                if (unit.skillTarget > state.battle.arena.nextInt(100)) {
                    actor.critDamage = unit.skillRatio;
                } else {
                    actor.critDamage = 0.0f;
                }
                // Skill ids by case: 0 advances the unit's counter; 3 and 4 may set a 180-step
                // stun or slow timer on the shot; 7 may add three pierces; 19 may stun the
                // shooting unit through CombatMath.applyHitStun; 23 scales damage when the unit is
                // low on health. Any other id does nothing here.
                switch (unit.buffSlotA[i]) {
                    case 0:
                        // The counter runs from 1 to 6 and wraps: a value of 6 is incremented to 7
                        // and reset to 1. It advances once for each shot fired with skill 0 in
                        // that slot.
                        if (++unit.buffSlotC[i] > 6) {
                            unit.buffSlotC[i] = 1;
                        }
                        break;
                    case 3:
                        // The chance is the slot's value read through actor.skillChances. With a
                        // chance of 25, rolls of 0 to 24 out of 100 set the stun timer.
                        if (state.battle.arena.nextInt(100) < actor.skillChances[i]) {
                            actor.stunTimer = 180;
                        }
                        break;
                    case 4:
                        if (state.battle.arena.nextInt(100) < actor.skillChances[i]) {
                            actor.slowTimer = 180;
                        }
                        break;
                    case 7:
                        if (state.battle.arena.nextInt(100) < actor.skillChances[i]) {
                            actor.pierceCount += 3;
                        }
                        break;
                    case 19:
                        if (state.battle.arena.nextInt(100) < unit.buffSlotB[i]) {
                            // The stun goes to the shooter unit itself, not to the shot. Its
                            // chance is read from unit.buffSlotB, which is the same number copied
                            // into skillChances[i] above.
                            CombatMath.applyHitStun(unit, 180);
                        }
                        break;
                    case 23:
                        // Applies when current health hp[0] is below 30 percent of hp[1]; with
                        // hp[1] at 1000 the threshold is 300. buffSlotB is a percentage
                        // multiplier, so 150 turns damage 80 into 120, and two slots that both
                        // hold skill 23 multiply twice.
                        if (unit.hp[0] < unit.hp[1] * 0.3f) {
                            actor.damage *= unit.buffSlotB[i] / 100.0f;
                        }
                        break;
                    default:
                        break;
                }
            } else if (actor.type == 13) {
                // Same rules as the type 2 branch above, with every roll drawn from the squad
                // field's generator instead of the arena's.
                if (unit.skillTarget > state.battle.squadField.nextInt(100)) {
                    actor.critDamage = unit.skillRatio;
                } else {
                    actor.critDamage = 0.0f;
                }
                switch (unit.buffSlotA[i]) {
                    case 0:
                        if (++unit.buffSlotC[i] > 6) {
                            unit.buffSlotC[i] = 1;
                        }
                        break;
                    case 3:
                        if (state.battle.squadField.nextInt(100) < actor.skillChances[i]) {
                            actor.stunTimer = 180;
                        }
                        break;
                    case 4:
                        if (state.battle.squadField.nextInt(100) < actor.skillChances[i]) {
                            actor.slowTimer = 180;
                        }
                        break;
                    case 7:
                        if (state.battle.squadField.nextInt(100) < actor.skillChances[i]) {
                            actor.pierceCount += 3;
                        }
                        break;
                    case 19:
                        if (state.battle.squadField.nextInt(100) < unit.buffSlotB[i]) {
                            CombatMath.applyHitStun(unit, 180);
                        }
                        break;
                    case 23:
                        if (unit.hp[0] < unit.hp[1] * 0.3f) {
                            actor.damage *= unit.buffSlotB[i] / 100.0f;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Branch for every type other than 2 and 13, with each roll drawn from
                // MathUtil.randomInt.
                if (unit.skillTarget > MathUtil.randomInt(100)) {
                    actor.critDamage = unit.skillRatio;
                } else {
                    actor.critDamage = 0.0f;
                }
                switch (unit.buffSlotA[i]) {
                    case 0:
                        if (++unit.buffSlotC[i] > 6) {
                            unit.buffSlotC[i] = 1;
                        }
                        break;
                    case 3:
                        if (MathUtil.randomInt(100) < actor.skillChances[i]) {
                            actor.stunTimer = 180;
                        }
                        break;
                    case 4:
                        if (MathUtil.randomInt(100) < actor.skillChances[i]) {
                            actor.slowTimer = 180;
                        }
                        break;
                    case 7:
                        if (MathUtil.randomInt(100) < actor.skillChances[i]) {
                            actor.pierceCount += 3;
                        }
                        break;
                    case 19:
                        if (MathUtil.randomInt(100) < unit.buffSlotB[i]) {
                            CombatMath.applyHitStun(unit, 180);
                        }
                        break;
                    case 23:
                        if (unit.hp[0] < unit.hp[1] * 0.3f) {
                            actor.damage *= unit.buffSlotB[i] / 100.0f;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // attackRange and chainCount travel with the shot so that the barrier tests can pass them
        // to CombatMath.scaleDamage together with its damage.
        actor.attackRange = unit.attackRange;
        actor.chainCount = unit.chainCount;
        actor.isSpecial = false;
        actor.heroIndex = unit.turnOrder;
        // The slot becomes live only here, after every field above has been written.
        count++;
    }

    /**
     * Launches a shot from a fixed point toward angle degrees. The start point is 90 pixels out
     * from (125, 183) along the angle, and velocity is 40 pixels per step in the same direction:
     * angle 0 gives posX 215, posY 183 and velocity (40, 0). projectiles[count] is written
     * directly, so the caller must keep count below 100.
     */
    public void spawnAtAngle(float angle, int type) {
        ActorState actor = projectiles[count];
        actor.type = type;
        actor.isFlipped = false;
        actor.angle = angle;
        // Damage comes from baseSpeed, which the caller sets beforehand.
        actor.damage = baseSpeed;
        actor.drag = 0.7f;
        // hitCount and firstHitX track how many units this shot damaged. stepProjectile reads
        // hitCount when the arrow lands to pick a bonus branch, so it must start at 0.
        actor.hitCount = 0;
        actor.posX = 125.0f + (float) Math.cos(angle * 3.141592653589793 / 180.0) * 90.0f;
        actor.posY = 183.0f + (float) Math.sin(angle * 3.141592653589793 / 180.0) * 90.0f;
        actor.speed = 40.0f;
        actor.velocityX = (float) Math.cos(angle * 3.141592653589793 / 180.0) * actor.speed;
        actor.velocityY = (float) Math.sin(angle * 3.141592653589793 / 180.0) * actor.speed;
        actor.stunTimer = 0;
        actor.slowTimer = 0;
        actor.hasHit = false;
        // Type 3 plays sound MathUtil.randomInt(2) directly; every other type adds 9 to the same
        // roll, picking from a separate range of effect sounds.
        if (type == 3) {
            Sound.PlayEffSnd(MathUtil.randomInt(2));
        } else {
            Sound.PlayEffSnd(MathUtil.randomInt(2) + 9);
        }
        // A launch effect of kind 0 appears at the start point, aimed along the same angle.
        state.effects.spawnEffect(0, actor.posX, actor.posY, angle, 0);
        actor.pierceCount = 0;
        actor.level = 3;
        actor.isSpecial = false;
        // Only a raid arrow (type 11) can be special, and only while the raid commander's
        // chargeHalf is positive. drawProjectile then uses the commander's bazooka sheet, and
        // landing adds a bullet effect of kind 17.
        if (type == 11 && state.battle.raiderField.commander.chargeHalf > 0) {
            actor.isSpecial = true;
        }
        count++;
    }

    /**
     * Fires a summon's shot. The type depends only on state.enemies.unitCount: 1 gives 7, 2 gives
     * 8, 3 gives 9, 4 gives 14, 5 gives 12 and anything else 6. stepProjectile routes each of
     * these types to a different hit test. As with spawnAtAngle, the caller must keep count below
     * 100.
     */
    public void spawnFromSummon(SummonUnit summon, float angle, boolean isFlipped) {
        ActorState actor = projectiles[count];
        switch (state.enemies.unitCount) {
            case 1:
                actor.type = 7;
                break;
            case 2:
                actor.type = 8;
                break;
            case 3:
                actor.type = 9;
                break;
            case 4:
                actor.type = 14;
                break;
            case 5:
                actor.type = 12;
                break;
            default:
                actor.type = 6;
                break;
        }
        actor.angle = angle;
        actor.damage = summon.attackPower;
        // Speed 13 along the angle in degrees; angle 45 gives velocity of about (9.19, 9.19).
        actor.drag = 0.5f;
        actor.speed = 13.0f;
        actor.velocityX = (float) Math.cos(angle * 3.141592653589793 / 180.0) * actor.speed;
        actor.velocityY = (float) Math.sin(angle * 3.141592653589793 / 180.0) * actor.speed;
        // The start point comes from frame 56 of the summon's model, offset by half its width and
        // its full height, then advanced by one step of velocity. An unflipped summon uses
        // specialModels and subtracts; a flipped one uses generalModelA and mirrors every term.
        // The mirroring follows summon.isFlipped, while the shot's own isFlipped comes from the
        // parameter.
        if (!summon.isFlipped) {
            actor.posX = summon.posX - state.enemies.specialModels[summon.modelIndex].frames[56].width / 2 +
                    state.enemies.specialModels[summon.modelIndex].frames[56].offsetX + actor.velocityX;
            actor.posY = summon.posY - state.enemies.specialModels[summon.modelIndex].frames[56].height +
                    state.enemies.specialModels[summon.modelIndex].frames[56].offsetY + actor.velocityY;
        } else {
            actor.posX = summon.posX + state.enemies.generalModelA[summon.modelIndex].frames[56].width / 2 -
                    state.enemies.generalModelA[summon.modelIndex].frames[56].offsetX + actor.velocityX;
            actor.posY = summon.posY + state.enemies.generalModelA[summon.modelIndex].frames[56].height -
                    state.enemies.generalModelA[summon.modelIndex].frames[56].offsetY + actor.velocityY;
        }
        actor.subType = 0;
        // isFlipped decides which model drawProjectile takes frame 70 from, and which units the
        // hit tests treat as opponents.
        actor.isFlipped = isFlipped;
        actor.modelIndex = summon.modelIndex;
        actor.hasHit = false;
        actor.pierceCount = 0;
        count++;
    }

    /**
     * Draws one projectile according to its type. Arrows (0, 3, 11) rotate a single frame about
     * its pivot at absolute posX, posY. Unit shots draw the shooter's sheet at frameIndex with
     * posY measured from BattleScene.groundY. Summon shots rotate frame 70 of the summon model.
     */
    private void drawProjectile(ActorState p) {
        float tx;
        float ty;
        SpriteList drawSprite;
        switch (p.type) {
            case 0:
            case 3:
                // Subtracting the pivot from the position and passing the pivot back as the
                // rotation centre makes the pivot point land exactly on posX, posY, whatever the
                // angle.
                tx = p.posX - state.battleScene.defaultSprites.frames[3].pivotX;
                ty = p.posY - state.battleScene.defaultSprites.frames[3].pivotY;
                renderer.drawSprite(state.battleScene.defaultSprites, 3, tx, ty, state.battleScene.defaultSprites.frames[3].pivotX, state.battleScene.defaultSprites.frames[3].pivotY, p.angle);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 10:
            case 13:
            case 15:
            case 16:
                // The sprite list follows the same choice as assignFrame but reads the fields the
                // spawn copied. heroIndex picks the hero sprite, modelLevel 3 or more picks
                // generalModelB for boosted shooters, and a nonzero unitKind selects specialModels
                // by modelLevel for flipped shots.
                if (p.type == 15) {
                    drawSprite = state.battle.heroField.enemies.generalSprites[p.heroIndex];
                } else if (p.isGeneral) {
                    if (p.modelLevel >= 3) {
                        drawSprite = state.units.generalModelB[p.modelIndex];
                    } else {
                        drawSprite = state.units.generalModelA[p.modelIndex];
                    }
                } else if (!p.isFlipped) {
                    drawSprite = state.units.soldierModels[p.modelIndex];
                } else if (p.unitKind != 0) {
                    drawSprite = state.units.specialModels[p.modelLevel];
                } else {
                    drawSprite = state.units.enemyModels[p.modelIndex];
                }
                // A spinning shot (spinSpeed nonzero) is drawn scaled and rotated about its frame
                // centre, with the angle negated for flipped shots so it turns the other way. A
                // shot that does not spin uses the flipped or plain blit.
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        renderer.drawSpriteScaled(drawSprite.sheet, p.frameIndex, p.posX, BattleScene.groundY + p.posY, p.scale, p.scale, drawSprite.sheet.frames[p.frameIndex].width / 2, drawSprite.sheet.frames[p.frameIndex].height / 2, -p.angle);
                    } else {
                        renderer.drawSpriteFlipped(drawSprite.sheet, p.frameIndex, p.posX, BattleScene.groundY + p.posY, p.scale);
                    }
                } else if (p.spinSpeed != 0.0f) {
                    renderer.drawSpriteScaled(drawSprite.sheet, p.frameIndex, p.posX, BattleScene.groundY + p.posY, p.scale, p.scale, drawSprite.sheet.frames[p.frameIndex].width / 2, drawSprite.sheet.frames[p.frameIndex].height / 2, p.angle);
                } else {
                    renderer.drawSpritePlain(drawSprite.sheet, p.frameIndex, p.posX, BattleScene.groundY + p.posY, p.scale);
                }
                // The glow pass repeats the exact same draw, so the glow follows the sprite's own
                // shape. glow is only tested for being positive; its size plays no part in
                // drawing.
                if (p.glow > 0.0f) {
                    // second additive pass for glowing projectiles
                    GLES11.glBlendFunc(1, 1);
                    if (p.isFlipped) {
                        if (p.spinSpeed != 0.0f) {
                            renderer.drawSpriteScaled(drawSprite.sheet, p.frameIndex, p.posX, BattleScene.groundY + p.posY, p.scale, p.scale, drawSprite.sheet.frames[p.frameIndex].width / 2, drawSprite.sheet.frames[p.frameIndex].height / 2, -p.angle);
                        } else {
                            renderer.drawSpriteFlipped(drawSprite.sheet, p.frameIndex, p.posX, BattleScene.groundY + p.posY, p.scale);
                        }
                    } else if (p.spinSpeed != 0.0f) {
                        renderer.drawSpriteScaled(drawSprite.sheet, p.frameIndex, p.posX, BattleScene.groundY + p.posY, p.scale, p.scale, drawSprite.sheet.frames[p.frameIndex].width / 2, drawSprite.sheet.frames[p.frameIndex].height / 2, p.angle);
                    } else {
                        renderer.drawSpritePlain(drawSprite.sheet, p.frameIndex, p.posX, BattleScene.groundY + p.posY, p.scale);
                    }
                    // Switches the blend pair from (1, 1) to (1, 771), so sprites drawn after this
                    // one are not drawn with the additive pair.
                    GLES11.glBlendFunc(1, 771);
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
                // Unflipped summon shots use the specialModels sheet and flipped ones use
                // generalModelA, matching the models spawnFromSummon takes their start point from.
                if (!p.isFlipped) {
                    tx = p.posX - state.enemies.specialModels[p.modelIndex].frames[70].pivotX;
                    ty = p.posY - state.enemies.specialModels[p.modelIndex].frames[70].pivotY;
                    renderer.drawSprite(state.enemies.specialModels[p.modelIndex], 70, tx, ty, state.enemies.specialModels[p.modelIndex].frames[70].pivotX, state.enemies.specialModels[p.modelIndex].frames[70].pivotY, p.angle);
                    break;
                }
                tx = p.posX - state.enemies.generalModelA[p.modelIndex].frames[70].pivotX;
                ty = p.posY - state.enemies.generalModelA[p.modelIndex].frames[70].pivotY;
                renderer.drawSprite(state.enemies.generalModelA[p.modelIndex], 70, tx, ty, state.enemies.generalModelA[p.modelIndex].frames[70].pivotX, state.enemies.generalModelA[p.modelIndex].frames[70].pivotY, p.angle);
                break;
            case 11:
                // Special raid arrows take frame 16 of the commander's bazooka sheet; ordinary
                // ones share the default arrow frame with types 0 and 3.
                if (p.isSpecial) {
                    tx = p.posX - state.battle.raiderField.commander.bazookaSheet.frames[16].pivotX;
                    ty = p.posY - state.battle.raiderField.commander.bazookaSheet.frames[16].pivotY;
                    renderer.drawSprite(state.battle.raiderField.commander.bazookaSheet, 16, tx, ty, state.battle.raiderField.commander.bazookaSheet.frames[16].pivotX, state.battle.raiderField.commander.bazookaSheet.frames[16].pivotY, p.angle);
                    break;
                }
                tx = p.posX - state.battleScene.defaultSprites.frames[3].pivotX;
                ty = p.posY - state.battleScene.defaultSprites.frames[3].pivotY;
                renderer.drawSprite(state.battleScene.defaultSprites, 3, tx, ty, state.battleScene.defaultSprites.frames[3].pivotX, state.battleScene.defaultSprites.frames[3].pivotY, p.angle);
                break;
            default:
                break;
        }
    }

    /**
     * Draws live slots in pool order, so a later spawn is drawn over an earlier one.
     */
    public void drawAll() {
        for (int i = 0; i < count; i++) {
            drawProjectile(projectiles[i]);
        }
    }

    /**
     * Places a new unit shot on the matching sprite part of the shooter's animation frame and sets
     * its hit box. The sprite list is chosen the same way the six-point hit tests choose it for a
     * unit, and the part searched for is the one whose imageIndex equals p.frameIndex. If no part
     * matches, posX and posY stay 0.
     */
    private void assignFrame(ActorState p, UnitState u, int animIndex) {
        SpriteList drawSprite;
        // Hero shots use the hero field's general sprites. The other branches depend on
        // isSummoned, isPlayer, isBoosted and CombatMath.isIdle, and levelC >= 3 chooses the B
        // general model.
        if (p.type == 15) {
            drawSprite = state.battle.heroField.enemies.generalSprites[u.turnOrder];
        } else if (u.isSummoned) {
            drawSprite = state.units.catModels[u.levelB];
        } else if (!u.isPlayer) {
            if (u.isBoosted) {
                if (u.levelC >= 3) {
                    drawSprite = state.units.generalModelB[u.levelB];
                } else {
                    drawSprite = state.units.generalModelA[u.levelB];
                }
            } else {
                drawSprite = state.units.soldierModels[u.levelB];
            }
        } else if (u.isBoosted) {
            if (u.levelC >= 3) {
                drawSprite = state.units.generalModelB[u.levelB];
            } else {
                drawSprite = state.units.generalModelA[u.levelB];
            }
        } else if (!CombatMath.isIdle(u)) {
            drawSprite = state.units.specialModels[u.levelC];
        } else {
            drawSprite = state.units.enemyModels[u.levelB];
        }
        AnimationFrame anim = drawSprite.frames[animIndex];
        p.posY = 0.0f;
        p.posX = 0.0f;
        for (int i = 0; i < anim.partCount; i++) {
            SpritePart part = anim.parts[i];
            // For a flipped shot, hitOffsetX is the scaled frame width and hitWidth is its
            // negative, so the sample points at hitOffsetX, plus half and plus all of hitWidth run
            // from the far edge back to posX. Width 40 at scale 1.5 gives offsets 60, 30 and 0;
            // unflipped gives 0, 30 and 60.
            if (part.imageIndex == p.frameIndex) {
                if (p.isFlipped) {
                    // unit.hpRatio serves as the unit's x coordinate here and in every hit test.
                    // For flipped shooters the part's offsetX is subtracted instead of added,
                    // which mirrors the part.
                    p.posX = u.hpRatio - part.offsetX * u.scale + part.x * u.scale;
                    p.hitOffsetX = (int) (drawSprite.sheet.frames[p.frameIndex].width * u.scale);
                    p.hitWidth = (int) (-drawSprite.sheet.frames[p.frameIndex].width * u.scale);
                } else {
                    p.posX = u.hpRatio + part.offsetX * u.scale + part.x * u.scale;
                    p.hitOffsetX = 0;
                    p.hitWidth = (int) (drawSprite.sheet.frames[p.frameIndex].width * u.scale);
                }
                // hitOffsetY is half the scaled frame height, so the first row of hit samples sits
                // halfway down the sprite.
                p.hitOffsetY = (int) (drawSprite.sheet.frames[p.frameIndex].height * u.scale / 2.0f);
                // posY starts at 0 and is measured from the ground; drawProjectile adds
                // BattleScene.groundY when drawing.
                p.posY = p.posY + part.offsetY * u.scale + part.y * u.scale;
                // Setting i to partCount stops the search at the first matching part.
                i = anim.partCount;
            }
        }
        // The shooter's scale is copied so the shot is drawn at the same size.
        p.scale = u.scale;
    }

    /**
     * Hit test for straight unit shots (type 1) against state.units. A unit is eligible when its
     * isPlayer differs from the shot's isFlipped and its levelA is neither 6 nor 3; a shot whose
     * unitKind is 5 skips every unit. The first touch goes to state.units.attackWithAbility and
     * returns true. If no unit is touched, a flipped shot whose box has reached x 193 hits the
     * base instead.
     */
    private boolean hitFriendlyUnits(ActorState p, int pIdx) {
        for (int u = 0; u < state.units.unitCount; u++) {
            UnitState unit = state.units.units[u];
            if (unit.isPlayer != p.isFlipped && p.unitKind != 5 && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                // history holds the pool indices of shots that already hit this unit, with hpMax
                // as its filled length. A match lets a piercing shot pass through a unit it has
                // already damaged.
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite;
                    // The sprite list must be the one the unit is drawn with, because testHit
                    // checks against its frame. Summoned units use catModels, non-player units use
                    // soldier or general models, and player units use general, special or enemy
                    // models depending on isBoosted and CombatMath.isIdle.
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (!unit.isPlayer) {
                        if (unit.isBoosted) {
                            if (unit.levelC >= 3) {
                                drawSprite = state.units.generalModelB[unit.levelB];
                            } else {
                                drawSprite = state.units.generalModelA[unit.levelB];
                            }
                        } else {
                            drawSprite = state.units.soldierModels[unit.levelB];
                        }
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    // Six samples are tried in order: the three x points of the hit box at posY +
                    // hitOffsetY, then the same three at posY. The first touch passes its sample
                    // point to the handler and returns, so a shot hits at most one unit per step.
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.units.attackWithAbility(p, u, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
                        // The index is recorded only while more than one pierce remains.
                        // stepProjectile decrements after this returns, so with 3 pierces the
                        // first two hits record (3, then 2) and the third (1) does not, because
                        // that hit removes the shot.
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    // Middle sample of the box. hitWidth / 2 is integer division, so a width of 61
                    // gives 30 and a width of -61 gives -30.
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.units.attackWithAbility(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.units.attackWithAbility(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    // Second row: the same three x points at posY itself, without the half-height
                    // offset.
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.units.attackWithAbility(p, u, p.posX + p.hitOffsetX, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.units.attackWithAbility(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.units.attackWithAbility(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                }
            }
        }
        // Reached only when no unit was touched. 193 is an x threshold compared with the box's
        // first sample edge, and only flipped shots, which move left, are tested against it.
        boolean resolved;
        // 10000 stands for the base itself
        if (p.isFlipped && p.posX + p.hitOffsetX <= 193.0f) {
            state.units.attackWithAbility(p, 10000, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
            resolved = true;
        } else {
            resolved = false;
        }
        // A true result makes stepProjectile spend a pierce, exactly as a unit hit does.
        return resolved;
    }

    /**
     * Same six-point test as hitFriendlyUnits, for raid shots (type 10) against the raid field's
     * bossController units. Unit hits and the base fallback both go to
     * bossController.applyActorHit, while sprite lists still come from state.units.
     */
    private boolean hitArmyUnits(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.raiderField.bossController.unitCount; u++) {
            UnitState unit = state.battle.raiderField.bossController.units[u];
            if (unit.isPlayer != p.isFlipped && p.unitKind != 5 && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite;
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (!unit.isPlayer) {
                        if (unit.isBoosted) {
                            if (unit.levelC >= 3) {
                                drawSprite = state.units.generalModelB[unit.levelB];
                            } else {
                                drawSprite = state.units.generalModelA[unit.levelB];
                            }
                        } else {
                            drawSprite = state.units.soldierModels[unit.levelB];
                        }
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        // applyActorHit receives the index u within bossController's list, not
                        // within state.units, together with the sample point that touched.
                        state.battle.raiderField.bossController.applyActorHit(p, u, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.raiderField.bossController.applyActorHit(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.raiderField.bossController.applyActorHit(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.raiderField.bossController.applyActorHit(p, u, p.posX + p.hitOffsetX, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.raiderField.bossController.applyActorHit(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.raiderField.bossController.applyActorHit(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                }
            }
        }
        boolean resolved;
        // Same base threshold as the stage version, reported to bossController with the same 10000
        // target index.
        if (p.isFlipped && p.posX + p.hitOffsetX <= 193.0f) {
            state.battle.raiderField.bossController.applyActorHit(p, 10000, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
            resolved = true;
        } else {
            resolved = false;
        }
        return resolved;
    }

    /**
     * Tower shot test (type 16) against towerField.effects units, reporting hits to
     * strikeWithSkill. Unlike the stage and raid versions there is no base fallback, so a shot
     * that touches nothing returns false and keeps flying until it passes a screen edge.
     */
    private boolean hitTeamUnits(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.towerField.effects.unitCount; u++) {
            UnitState unit = state.battle.towerField.effects.units[u];
            if (unit.isPlayer != p.isFlipped && p.unitKind != 5 && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite;
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (!unit.isPlayer) {
                        if (unit.isBoosted) {
                            if (unit.levelC >= 3) {
                                drawSprite = state.units.generalModelB[unit.levelB];
                            } else {
                                drawSprite = state.units.generalModelA[unit.levelB];
                            }
                        } else {
                            drawSprite = state.units.soldierModels[unit.levelB];
                        }
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.towerField.effects.strikeWithSkill(p, u, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.towerField.effects.strikeWithSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.towerField.effects.strikeWithSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.towerField.effects.strikeWithSkill(p, u, p.posX + p.hitOffsetX, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.towerField.effects.strikeWithSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.towerField.effects.strikeWithSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                }
            }
        }
        // false lets the shot travel on; stepProjectile then removes it only at the edge limits.
        return false;
    }

    /**
     * Hero shot test (type 15) against heroField.enemies. It has no unitKind 5 check and picks
     * sprites from the hero field: generalSprites by turnOrder for non-player units, and
     * enemyOverSprites by levelB for player units. resolved stays true, so a hit returns true and
     * a miss returns false.
     */
    private boolean hitHeroUnits(ActorState p, int pIdx) {
        boolean resolved = true;
        for (int u = 0; u < state.battle.heroField.enemies.unitCount; u++) {
            UnitState unit = state.battle.heroField.enemies.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite;
                    // These lists must match how the hero field draws its units, because testHit
                    // checks against that frame.
                    if (!unit.isPlayer) {
                        drawSprite = state.battle.heroField.enemies.generalSprites[unit.turnOrder];
                    } else {
                        drawSprite = state.battle.heroField.enemies.enemyOverSprites[unit.levelB];
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.heroField.enemies.applyActorSkill(p, u, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        // Every branch that hits returns resolved, which is still true at this
                        // point.
                        return resolved;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.heroField.enemies.applyActorSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return resolved;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.heroField.enemies.applyActorSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return resolved;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.heroField.enemies.applyActorSkill(p, u, p.posX + p.hitOffsetX, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return resolved;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.heroField.enemies.applyActorSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return resolved;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.heroField.enemies.applyActorSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return resolved;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the projectile at idx for every type without its own removal routine. Which hit
     * histories get renumbered depends on GameView.gameState, not on the projectile's type.
     */
    private void removeAt(int idx) {
        // State 50 clears every collector item's hitFlag instead of renumbering, so items can be
        // hit again whenever such a projectile is removed. State 80 renumbers the raid units'
        // histories, and any other state renumbers the histories of state.units.
        switch (GameView.gameState) {
            case 50:
                // hitCollectorsStep sets hitFlag to 1 on a hit and skips items whose flag is
                // positive; this branch is where the class clears it.
                for (int i = 0; i < state.battle.collectorField.hud.collectorCount; i++) {
                    state.battle.collectorField.hud.collectorItems[i].hitFlag = 0;
                }
                break;
            case 80:
                for (int i = 0; i < state.battle.raiderField.bossController.unitCount; i++) {
                    for (int h = 0; h < state.battle.raiderField.bossController.units[i].hpMax; h++) {
                        // Renumbering example: history [3, 5, 7] with hpMax 3 and idx 5. The 5 is
                        // removed by shifting the 7 left, hpMax becomes 2 and h-- rechecks that
                        // slot, which now holds 7. Since 7 is above 5 it becomes 6, giving [3, 6].
                        // Indices below idx are untouched, matching the pool shift that follows.
                        if (state.battle.raiderField.bossController.units[i].history[h] == idx) {
                            for (int j = h; j < state.battle.raiderField.bossController.units[i].hpMax - 1; j++) {
                                state.battle.raiderField.bossController.units[i].history[j] = state.battle.raiderField.bossController.units[i].history[j + 1];
                            }
                            // h-- is needed because the shift moved an unchecked entry into slot
                            // h. Without it that entry would be skipped and could keep an index
                            // that no longer matches its shot.
                            h--;
                            state.battle.raiderField.bossController.units[i].hpMax--;
                        } else if (state.battle.raiderField.bossController.units[i].history[h] > idx) {
                            state.battle.raiderField.bossController.units[i].history[h]--;
                        }
                    }
                }
                break;
            default:
                for (int i = 0; i < state.units.unitCount; i++) {
                    for (int h = 0; h < state.units.units[i].hpMax; h++) {
                        if (state.units.units[i].history[h] == idx) {
                            for (int j = h; j < state.units.units[i].hpMax - 1; j++) {
                                state.units.units[i].history[j] = state.units.units[i].history[j + 1];
                            }
                            h--;
                            state.units.units[i].hpMax--;
                        } else if (state.units.units[i].history[h] > idx) {
                            state.units.units[i].history[h]--;
                        }
                    }
                }
                break;
        }
        // Copies each later slot down one place and shrinks count, so every pool index above idx
        // drops by one, the same change just applied to the histories.
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Removal that only shifts the pool, used for summon shot types 6, 7, 8, 9 and 14. Their hit
     * tests do not call CombatMath.recordInput, so there are no histories to renumber for them.
     */
    private void removeProjectile(int idx) {
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Advances one projectile by a step and returns true when it should be removed; it calls no
     * removal routine itself and leaves that to updateAll. Straight types (1, 2, 4, 5, 10, 13, 15,
     * 16) move, stop at the screen limits, then hit-test. Arrows (0, 3, 11) hit-test before moving
     * and stop at the ground line. Summon shots (6 to 9, 12, 14) stop on a hit, at the ground
     * line, or outside x -200 to 1400.
     */
    private boolean stepProjectile(int i) {
        boolean dirty = false;
        ActorState p = projectiles[i];
        switch (p.type) {
            case 0:
                // The test runs before the move, so its eight samples cover the path from the
                // previous position up to the current one. Arrows have no edge limit and are
                // removed only at the ground line.
                applyHitEffects(p, i);
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                // The arrow lands once posY reaches 10 above BattleScene.groundY. spread tilts the
                // debris effects: angle 30 gives 10 * 30 / 45 = 6.7, and angle 60 gives -10 * 60 /
                // 90 = -6.7. The loop bound comes from MathUtil.randomInt(3) + 3.
                if (p.posY >= BattleScene.groundY - 10) {
                    float spread = p.angle < 45.0f ? 10.0f * p.angle / 45.0f : p.angle * -10.0f / 90.0f;
                    for (int j = 0; j < MathUtil.randomInt(3) + 3; j++) {
                        state.effects.spawnEffect(4, p.posX, p.posY, p.angle + spread, 65);
                    }
                    // Landing after damaging two or more units picks a bonus by hitCount: 2, 3 and
                    // 4 have their own branches, and anything higher shares the default. Each
                    // branch stores values through PacketSender.storeReserve and spawns a bullet
                    // effect at firstHitX, the arrow's x when it first damaged a unit.
                    if (p.hitCount >= 2) {
                        switch (p.hitCount) {
                            case 2:
                                PacketSender.storeReserve(1, 1, 1, 0);
                                PacketSender.storeReserve(0, 6, 1, 0);
                                state.effects.spawnBullet(2, p.firstHitX, 350.0f, 0);
                                break;
                            case 3:
                                PacketSender.storeReserve(1, 2, 1, 0);
                                PacketSender.storeReserve(0, 7, 1, 0);
                                state.effects.spawnBullet(3, p.firstHitX, 350.0f, 0);
                                break;
                            case 4:
                                PacketSender.storeReserve(0, 8, 1, 0);
                                state.effects.spawnBullet(4, p.firstHitX, 350.0f, 0);
                                break;
                            default:
                                PacketSender.storeReserve(2, 1, 1, 0);
                                PacketSender.storeReserve(0, 9, 1, 0);
                                state.effects.spawnBullet(5, p.firstHitX, 350.0f, 0);
                                break;
                        }
                        // One kind 0 effect for each hit beyond the first, so hitCount 3 spawns
                        // two.
                        for (int j = 0; j < p.hitCount - 1; j++) {
                            state.effects.spawnEffect(0, p.firstHitX, BattleScene.groundY, 1, -1);
                        }
                    }
                    dirty = true;
                }
                break;
            case 1:
                // Flipped shots move left by velocityX and are dropped past x -50; others move
                // right and are dropped past screenWidth + 150. A nonzero spinSpeed turns the
                // sprite each step.
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX -= p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX < -50.0f) {
                        dirty = true;
                        break;
                    }
                } else {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX += p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX > screenWidth + 150) {
                        dirty = true;
                        break;
                    }
                }
                // A hit spends one pierce. The && order matters: the decrement runs only when the
                // test hit something, and a shot spawned with pierceCount 0 goes to -1 and is
                // removed on its first hit.
                if (hitFriendlyUnits(p, i) && --p.pierceCount <= 0) {
                    dirty = true;
                }
                break;
            case 2:
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX -= p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX < -50.0f) {
                        dirty = true;
                        break;
                    }
                } else {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX += p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX > screenWidth + 150) {
                        dirty = true;
                        break;
                    }
                }
                // Arena shots test against arena units through hitTeamUnitsBoth.
                if (hitTeamUnitsBoth(p, i) && --p.pierceCount <= 0) {
                    dirty = true;
                }
                break;
            case 3:
                // Collector arrows test items first. That test does not end the arrow, which is
                // removed only when it reaches the ground line.
                hitCollectorsStep(p, i);
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (p.posY >= BattleScene.groundY - 10) {
                    if (p.angle < 45.0f) {
                        float spread = 10.0f * p.angle / 45.0f;
                    } else {
                        float spread = p.angle * -10.0f / 90.0f;
                    }
                    // An arrow that lands without touching any item sets the hit streak to 0 and
                    // stores the result of NativeUtils.Net_Encode for that streak as encodedScore.
                    if (!p.hasHit) {
                        state.battle.collectorField.hud.hitStreak = 0;
                        state.battle.collectorField.encodedScore = NativeUtils.Net_Encode(state.battle.collectorField.hud.hitStreak);
                    }
                    dirty = true;
                }
                break;
            case 4:
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX -= p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX < -50.0f) {
                        dirty = true;
                        break;
                    }
                } else {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX += p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX > screenWidth + 150) {
                        dirty = true;
                        break;
                    }
                }
                // Barrier shots go through hitBarrierStep, which also tests the barrier itself for
                // unflipped shots.
                if (hitBarrierStep(p, i) && --p.pierceCount <= 0) {
                    dirty = true;
                }
                break;
            case 5:
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX -= p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX < -50.0f) {
                        dirty = true;
                        break;
                    }
                } else {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX += p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX > screenWidth + 150) {
                        dirty = true;
                        break;
                    }
                }
                // Fort shots test fortField units and fall back to the base threshold, as stage
                // shots do.
                if (hitGroundStep(p, i) && --p.pierceCount <= 0) {
                    dirty = true;
                }
                break;
            case 6:
                // Summon shot against stage units. The hit test comes first and a hit ends the
                // shot; on a miss the shot moves and is checked against the ground line and the x
                // range.
                if (hitDirectTargets(p, i)) {
                    dirty = true;
                    break;
                }
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (p.posY >= BattleScene.groundY - 10) {
                    if (p.angle < 45.0f) {
                        float spread = 10.0f * p.angle / 45.0f;
                    } else {
                        float spread = p.angle * -10.0f / 90.0f;
                    }
                    dirty = true;
                    break;
                }
                // The shot stays while posX is in [-200, 1400); at 1400 or more, or below -200, it
                // is removed.
                if (!(p.posX >= 1400.0f) && !(p.posX < -200.0f)) {
                    break;
                }
                dirty = true;
                break;
            case 7:
                // Arena summon shots move before testing, unlike types 6, 8, 9 and 12, so their
                // test samples the segment travelled in this same step.
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (p.posY >= BattleScene.groundY - 10) {
                    if (p.angle < 45.0f) {
                        float spread = 10.0f * p.angle / 45.0f;
                    } else {
                        float spread = p.angle * -10.0f / 90.0f;
                    }
                    dirty = true;
                    break;
                }
                if (!(p.posX >= 1400.0f) && !(p.posX < -200.0f)) {
                    // The unit test runs only while the shot is inside the x range; outside it the
                    // shot is removed without testing.
                    if (hitWallsAndUnits(p, i)) {
                        dirty = true;
                    }
                    break;
                }
                dirty = true;
                break;
            case 8:
                // Barrier-mode summon shot: hitCastleTargets checks the barrier and then the
                // barrier units before the shot moves.
                if (hitCastleTargets(p, i)) {
                    dirty = true;
                    break;
                }
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (p.posY >= BattleScene.groundY - 10) {
                    if (p.angle < 45.0f) {
                        float spread = 10.0f * p.angle / 45.0f;
                    } else {
                        float spread = p.angle * -10.0f / 90.0f;
                    }
                    dirty = true;
                    break;
                }
                if (!(p.posX >= 1400.0f) && !(p.posX < -200.0f)) {
                    break;
                }
                dirty = true;
                break;
            case 9:
                // Fort-mode summon shot, tested against fortField units before it moves.
                if (hitBarrierTargets(p, i)) {
                    dirty = true;
                    break;
                }
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (p.posY >= BattleScene.groundY - 10) {
                    if (p.angle < 45.0f) {
                        float spread = 10.0f * p.angle / 45.0f;
                    } else {
                        float spread = p.angle * -10.0f / 90.0f;
                    }
                    dirty = true;
                    break;
                }
                if (!(p.posX >= 1400.0f) && !(p.posX < -200.0f)) {
                    break;
                }
                dirty = true;
                break;
            case 10:
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX -= p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX < -50.0f) {
                        dirty = true;
                        break;
                    }
                } else {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX += p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX > screenWidth + 150) {
                        dirty = true;
                        break;
                    }
                }
                // Raid shots test the boss controller's units through hitArmyUnits.
                if (hitArmyUnits(p, i) && --p.pierceCount <= 0) {
                    dirty = true;
                }
                break;
            case 11:
                // Raid arrows follow type 0 against the raid units. On landing the bonus branches
                // use the same hitCount thresholds but store one value each.
                applyHitEffectsBoth(p, i);
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (p.posY >= BattleScene.groundY - 10) {
                    float spread = p.angle < 45.0f ? 10.0f * p.angle / 45.0f : p.angle * -10.0f / 90.0f;
                    for (int j = 0; j < MathUtil.randomInt(3) + 3; j++) {
                        state.effects.spawnEffect(4, p.posX, p.posY, p.angle + spread, 65);
                    }
                    if (p.hitCount >= 2) {
                        switch (p.hitCount) {
                            case 2:
                                PacketSender.storeReserve(0, 6, 1, 0);
                                state.effects.spawnBullet(2, p.firstHitX, 350.0f, 0);
                                break;
                            case 3:
                                PacketSender.storeReserve(0, 7, 1, 0);
                                state.effects.spawnBullet(3, p.firstHitX, 350.0f, 0);
                                break;
                            case 4:
                                PacketSender.storeReserve(0, 8, 1, 0);
                                state.effects.spawnBullet(4, p.firstHitX, 350.0f, 0);
                                break;
                            default:
                                PacketSender.storeReserve(0, 9, 1, 0);
                                state.effects.spawnBullet(5, p.firstHitX, 350.0f, 0);
                                break;
                        }
                    }
                    // Special arrows set by spawnAtAngle add a kind 17 bullet effect 40 below the
                    // ground line at the landing x.
                    if (p.isSpecial) {
                        state.effects.spawnBullet(17, p.posX, BattleScene.groundY + 40, 0);
                    }
                    dirty = true;
                }
                break;
            case 12:
                // Raid summon shot, tested against bossController units before it moves.
                if (hitSummonStep(p, i)) {
                    dirty = true;
                    break;
                }
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (p.posY >= BattleScene.groundY - 10) {
                    if (p.angle < 45.0f) {
                        float spread = 10.0f * p.angle / 45.0f;
                    } else {
                        float spread = p.angle * -10.0f / 90.0f;
                    }
                    dirty = true;
                    break;
                }
                if (!(p.posX >= 1400.0f) && !(p.posX < -200.0f)) {
                    break;
                }
                dirty = true;
                break;
            case 13:
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX -= p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX < -50.0f) {
                        dirty = true;
                        break;
                    }
                } else {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX += p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX > screenWidth + 150) {
                        dirty = true;
                        break;
                    }
                }
                // Squad shots test squadField units through hitCollectorTargets.
                if (hitCollectorTargets(p, i) && --p.pierceCount <= 0) {
                    dirty = true;
                }
                break;
            case 14:
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (p.posY >= BattleScene.groundY - 10) {
                    if (p.angle < 45.0f) {
                        float spread = 10.0f * p.angle / 45.0f;
                    } else {
                        float spread = p.angle * -10.0f / 90.0f;
                    }
                    dirty = true;
                    break;
                }
                if (!(p.posX >= 1400.0f) && !(p.posX < -200.0f)) {
                    // Squad summon shot: it moves first, then tests squadField units through
                    // hitOuterSummons.
                    if (hitOuterSummons(p, i)) {
                        dirty = true;
                    }
                    break;
                }
                dirty = true;
                break;
            case 15:
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX -= p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX < -50.0f) {
                        dirty = true;
                        break;
                    }
                } else {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX += p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX > screenWidth + 150) {
                        dirty = true;
                        break;
                    }
                }
                // Hero shots test hero field units through hitHeroUnits.
                if (hitHeroUnits(p, i) && --p.pierceCount <= 0) {
                    dirty = true;
                }
                break;
            case 16:
                if (p.isFlipped) {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX -= p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX < -50.0f) {
                        dirty = true;
                        break;
                    }
                } else {
                    if (p.spinSpeed != 0.0f) {
                        p.angle += p.spinSpeed;
                    }
                    p.posX += p.velocityX;
                    p.posY += p.velocityY;
                    if (p.posX > screenWidth + 150) {
                        dirty = true;
                        break;
                    }
                }
                // Tower shots test tower units; hitTeamUnits has no base fallback.
                if (hitTeamUnits(p, i) && --p.pierceCount <= 0) {
                    dirty = true;
                }
                break;
            default:
                break;
        }
        return dirty;
    }

    /**
     * Removal for arena shots (type 2). Renumbering must cover the same list hitTeamUnitsBoth
     * reads; otherwise a later shot copied into slot idx would look as if it had already hit those
     * units and would pass through them.
     */
    private void removeFromGuards(int idx) {
        for (int i = 0; i < state.battle.arena.effects.unitCount; i++) {
            for (int h = 0; h < state.battle.arena.effects.units[i].hpMax; h++) {
                if (state.battle.arena.effects.units[i].history[h] == idx) {
                    for (int j = h; j < state.battle.arena.effects.units[i].hpMax - 1; j++) {
                        state.battle.arena.effects.units[i].history[j] = state.battle.arena.effects.units[i].history[j + 1];
                    }
                    h--;
                    state.battle.arena.effects.units[i].hpMax--;
                } else if (state.battle.arena.effects.units[i].history[h] > idx) {
                    state.battle.arena.effects.units[i].history[h]--;
                }
            }
        }
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Removal for squad shots (type 13), renumbering the squadField unit histories that
     * hitCollectorTargets reads.
     */
    private void removeFromSquads(int idx) {
        for (int i = 0; i < state.battle.squadField.unitManager.unitCount; i++) {
            for (int h = 0; h < state.battle.squadField.unitManager.units[i].hpMax; h++) {
                if (state.battle.squadField.unitManager.units[i].history[h] == idx) {
                    for (int j = h; j < state.battle.squadField.unitManager.units[i].hpMax - 1; j++) {
                        state.battle.squadField.unitManager.units[i].history[j] = state.battle.squadField.unitManager.units[i].history[j + 1];
                    }
                    h--;
                    state.battle.squadField.unitManager.units[i].hpMax--;
                } else if (state.battle.squadField.unitManager.units[i].history[h] > idx) {
                    state.battle.squadField.unitManager.units[i].history[h]--;
                }
            }
        }
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Removal for fort shots (type 5), renumbering the fortField spawner histories that
     * hitGroundStep reads.
     */
    private void removeFromTroops(int idx) {
        for (int i = 0; i < state.battle.fortField.spawner.unitCount; i++) {
            for (int h = 0; h < state.battle.fortField.spawner.units[i].hpMax; h++) {
                if (state.battle.fortField.spawner.units[i].history[h] == idx) {
                    for (int j = h; j < state.battle.fortField.spawner.units[i].hpMax - 1; j++) {
                        state.battle.fortField.spawner.units[i].history[j] = state.battle.fortField.spawner.units[i].history[j + 1];
                    }
                    h--;
                    state.battle.fortField.spawner.units[i].hpMax--;
                } else if (state.battle.fortField.spawner.units[i].history[h] > idx) {
                    state.battle.fortField.spawner.units[i].history[h]--;
                }
            }
        }
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Removal for raid shots (type 10), renumbering the boss controller's unit histories that
     * hitArmyUnits reads.
     */
    private void removeFromRaiders(int idx) {
        for (int i = 0; i < state.battle.raiderField.bossController.unitCount; i++) {
            for (int h = 0; h < state.battle.raiderField.bossController.units[i].hpMax; h++) {
                if (state.battle.raiderField.bossController.units[i].history[h] == idx) {
                    for (int j = h; j < state.battle.raiderField.bossController.units[i].hpMax - 1; j++) {
                        state.battle.raiderField.bossController.units[i].history[j] = state.battle.raiderField.bossController.units[i].history[j + 1];
                    }
                    h--;
                    state.battle.raiderField.bossController.units[i].hpMax--;
                } else if (state.battle.raiderField.bossController.units[i].history[h] > idx) {
                    state.battle.raiderField.bossController.units[i].history[h]--;
                }
            }
        }
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Removal for hero shots (type 15), renumbering the hero field histories that hitHeroUnits
     * reads.
     */
    private void removeFromHeroes(int idx) {
        for (int i = 0; i < state.battle.heroField.enemies.unitCount; i++) {
            for (int h = 0; h < state.battle.heroField.enemies.units[i].hpMax; h++) {
                if (state.battle.heroField.enemies.units[i].history[h] == idx) {
                    for (int j = h; j < state.battle.heroField.enemies.units[i].hpMax - 1; j++) {
                        state.battle.heroField.enemies.units[i].history[j] = state.battle.heroField.enemies.units[i].history[j + 1];
                    }
                    h--;
                    state.battle.heroField.enemies.units[i].hpMax--;
                } else if (state.battle.heroField.enemies.units[i].history[h] > idx) {
                    state.battle.heroField.enemies.units[i].history[h]--;
                }
            }
        }
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Removal for tower shots (type 16), renumbering the tower unit histories that hitTeamUnits
     * reads.
     */
    private void removeFromTowers(int idx) {
        for (int i = 0; i < state.battle.towerField.effects.unitCount; i++) {
            for (int h = 0; h < state.battle.towerField.effects.units[i].hpMax; h++) {
                if (state.battle.towerField.effects.units[i].history[h] == idx) {
                    for (int j = h; j < state.battle.towerField.effects.units[i].hpMax - 1; j++) {
                        state.battle.towerField.effects.units[i].history[j] = state.battle.towerField.effects.units[i].history[j + 1];
                    }
                    h--;
                    state.battle.towerField.effects.units[i].hpMax--;
                } else if (state.battle.towerField.effects.units[i].history[h] > idx) {
                    state.battle.towerField.effects.units[i].history[h]--;
                }
            }
        }
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Barrier version: renumbers barrier unit histories, then shifts the pool.
     */
    private void removeFromBarriers(int idx) {
        // These are the units that hitBarrierStep compares against the shot's index, so this is
        // the list that has to be renumbered for barrier shots.
        for (int i = 0; i < state.battle.barrierField.unitPool.unitCount; i++) {
            UnitState unit = state.battle.barrierField.unitPool.units[i];
            for (int h = 0; h < unit.hpMax; h++) {
                if (unit.history[h] == idx) {
                    for (int j = h; j < unit.hpMax - 1; j++) {
                        unit.history[j] = unit.history[j + 1];
                    }
                    h--;
                    unit.hpMax--;
                } else if (unit.history[h] > idx) {
                    unit.history[h]--;
                }
            }
        }
        for (int i = idx; i < count - 1; i++) {
            ActorState.copyFrom(projectiles[i], projectiles[i + 1]);
        }
        count--;
    }

    /**
     * Steps every live projectile once and removes those whose step returns true, choosing the
     * removal routine that renumbers the unit list each type hit-tests.
     */
    public void updateAll() {
        for (int i = 0; i < count; i++) {
            if (stepProjectile(i)) {
                // The type is read after stepProjectile and before removal, so it is still the
                // removed shot's type. Types 0, 1, 3, 11 and 12, and any other value, go to
                // removeAt, which picks a list by GameView.gameState instead.
                switch (projectiles[i].type) {
                    case 2:
                        removeFromGuards(i);
                        break;
                    case 4:
                        removeFromBarriers(i);
                        break;
                    case 5:
                        removeFromTroops(i);
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 14:
                        removeProjectile(i);
                        break;
                    case 10:
                        removeFromRaiders(i);
                        break;
                    case 13:
                        removeFromSquads(i);
                        break;
                    case 15:
                        removeFromHeroes(i);
                        break;
                    case 16:
                        removeFromTowers(i);
                        break;
                    default:
                        removeAt(i);
                        break;
                }
                // A removal copies the next projectile into slot i, so i-- makes the loop step
                // that one in the same pass instead of skipping it. count shrinks at the same
                // time, so the loop still ends at the last live slot.
                i--;
            }
        }
    }

    /**
     * Arena shot test (type 2) against state.battle.arena.effects units, using the usual six
     * sample points and reporting to applySkillAttack. It applies no unitKind 5 check and has no
     * base fallback.
     */
    private boolean hitTeamUnitsBoth(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.arena.effects.unitCount; u++) {
            UnitState unit = state.battle.arena.effects.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite;
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (!unit.isPlayer) {
                        if (unit.isBoosted) {
                            if (unit.levelC >= 3) {
                                drawSprite = state.units.generalModelB[unit.levelB];
                            } else {
                                drawSprite = state.units.generalModelA[unit.levelB];
                            }
                        } else {
                            drawSprite = state.units.soldierModels[unit.levelB];
                        }
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.arena.effects.applySkillAttack(p, u, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.arena.effects.applySkillAttack(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.arena.effects.applySkillAttack(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.arena.effects.applySkillAttack(p, u, p.posX + p.hitOffsetX, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.arena.effects.applySkillAttack(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.arena.effects.applySkillAttack(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Squad shot test (type 13) against squadField.unitManager units, reporting to
     * attackWithSkill. It uses the same six points, with no unitKind 5 check and no base fallback.
     */
    private boolean hitCollectorTargets(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.squadField.unitManager.unitCount; u++) {
            UnitState unit = state.battle.squadField.unitManager.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite;
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (!unit.isPlayer) {
                        if (unit.isBoosted) {
                            if (unit.levelC >= 3) {
                                drawSprite = state.units.generalModelB[unit.levelB];
                            } else {
                                drawSprite = state.units.generalModelA[unit.levelB];
                            }
                        } else {
                            drawSprite = state.units.soldierModels[unit.levelB];
                        }
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.squadField.unitManager.attackWithSkill(p, u, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.squadField.unitManager.attackWithSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.squadField.unitManager.attackWithSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.squadField.unitManager.attackWithSkill(p, u, p.posX + p.hitOffsetX, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.squadField.unitManager.attackWithSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.squadField.unitManager.attackWithSkill(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Barrier shot test (type 4). Unflipped shots first check the barrier at three points along
     * the box, and a touch deals damage through unitPool.hit after CombatMath.scaleDamage applies
     * chainCount and attackRange. Barrier units are then tested with the six-point pattern and
     * reported to unitPool.attach.
     */
    private boolean hitBarrierStep(ActorState p, int pIdx) {
        float dmg = CombatMath.scaleDamage(p.chainCount, p.attackRange, p.damage);
        if (!p.isFlipped) {
            // contains takes posX and the box offsets as separate arguments, while hit receives
            // the combined point where the effect appears.
            if (state.battle.barrierField.unitPool.contains(p.posX, p.posY, p.hitOffsetX, p.hitOffsetY)) {
                state.battle.barrierField.unitPool.hit(dmg, 0.0f, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY, p.isGeneral, false);
                return true;
            }
            if (state.battle.barrierField.unitPool.contains(p.posX + p.hitWidth / 2, p.posY, p.hitOffsetX, p.hitOffsetY)) {
                state.battle.barrierField.unitPool.hit(dmg, 0.0f, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY, p.isGeneral, false);
                return true;
            }
            if (state.battle.barrierField.unitPool.contains(p.posX + p.hitWidth, p.posY, p.hitOffsetX, p.hitOffsetY)) {
                state.battle.barrierField.unitPool.hit(dmg, 0.0f, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY, p.isGeneral, false);
                return true;
            }
        }
        // Flipped shots skip the barrier check and come straight to this loop; no base fallback
        // follows it.
        for (int u = 0; u < state.battle.barrierField.unitPool.unitCount; u++) {
            UnitState unit = state.battle.barrierField.unitPool.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite;
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (!unit.isPlayer) {
                        if (unit.isBoosted) {
                            if (unit.levelC >= 3) {
                                drawSprite = state.units.generalModelB[unit.levelB];
                            } else {
                                drawSprite = state.units.generalModelA[unit.levelB];
                            }
                        } else {
                            drawSprite = state.units.soldierModels[unit.levelB];
                        }
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.barrierField.unitPool.attach(p, u, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.barrierField.unitPool.attach(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.barrierField.unitPool.attach(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.barrierField.unitPool.attach(p, u, p.posX + p.hitOffsetX, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.barrierField.unitPool.attach(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.barrierField.unitPool.attach(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fort shot test (type 5) against fortField.spawner units, reporting to applyLinkedAttack. The
     * unitKind 5 exclusion and the base fallback at x 193 match the stage version.
     */
    private boolean hitGroundStep(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.fortField.spawner.unitCount; u++) {
            UnitState unit = state.battle.fortField.spawner.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3 && p.unitKind != 5) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite;
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (!unit.isPlayer) {
                        if (unit.isBoosted) {
                            if (unit.levelC >= 3) {
                                drawSprite = state.units.generalModelB[unit.levelB];
                            } else {
                                drawSprite = state.units.generalModelA[unit.levelB];
                            }
                        } else {
                            drawSprite = state.units.soldierModels[unit.levelB];
                        }
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.fortField.spawner.applyLinkedAttack(p, u, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.fortField.spawner.applyLinkedAttack(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY + p.hitOffsetY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.fortField.spawner.applyLinkedAttack(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY + p.hitOffsetY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.fortField.spawner.applyLinkedAttack(p, u, p.posX + p.hitOffsetX, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth / 2, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.fortField.spawner.applyLinkedAttack(p, u, p.posX + p.hitOffsetX + p.hitWidth / 2, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) unit.posY, (int) p.posX + p.hitOffsetX + p.hitWidth, (int) p.posY, unit.drawFrame, !unit.isPlayer, unit.scale)) {
                        state.battle.fortField.spawner.applyLinkedAttack(p, u, p.posX + p.hitOffsetX + p.hitWidth, p.posY);
                        if (p.pierceCount > 1) {
                            CombatMath.recordInput(unit, pIdx);
                        }
                        return true;
                    }
                }
            }
        }
        boolean resolved;
        if (p.isFlipped && p.posX + p.hitOffsetX <= 193.0f) {
            state.battle.fortField.spawner.applyLinkedAttack(p, 10000, p.posX + p.hitOffsetX, p.posY + p.hitOffsetY);
            resolved = true;
        } else {
            resolved = false;
        }
        return resolved;
    }

    /**
     * Tests a collector arrow against each item that is not flagged and still has health above
     * zero. A touch marks the arrow as having hit, pushes the item, passes the arrow's damage to
     * hud.hitItem, spawns a kind 1 effect and flags the item. The flag blocks every later arrow
     * until removeAt clears the flags.
     */
    private void hitCollectorsStep(ActorState p, int pIdx) {
        for (int i = 0; i < state.battle.collectorField.hud.collectorCount; i++) {
            CollectorItem item = state.battle.collectorField.hud.collectorItems[i];
            if (item.hitFlag <= 0 && !(item.hp[0] <= 0.0f)) {
                // sample eight points along the last step of the path
                for (int j = 0; j < 8; j++) {
                    // Samples run from j = 0 at the current position back by j/8 of one step. With
                    // velocity (16, 8) they sit at the position, then 2 and 1 pixels back, out to
                    // 14 and 7 back.
                    float projX = p.posX - p.velocityX * j / 8.0f;
                    float projY = p.posY - p.velocityY * j / 8.0f;
                    if (renderer.testHit(CollectorAssets.spriteSets[item.kind], (int) item.posX, (int) (BattleScene.groundY + item.posY), (int) projX, (int) projY, (int) item.frame,
                            true, 1.0f)) {
                        p.hasHit = true;
                        // Kind 5 items gain only 2 plus a tenth of MathUtil.randomInt(20) in
                        // launchPower. Other items gain 5 plus that amount, doubled when
                        // jumpVelocity is already nonzero (a roll of 7 gives 5.7, then 11.4); they
                        // also lose 4 plus a tenth of randomInt(10) from jumpVelocity, and a
                        // moving item has its moveSpeed cut to a third.
                        if (item.kind == 5) {
                            item.launchPower += 2.0f + MathUtil.randomInt(20) * 0.1f;
                        } else {
                            item.launchPower += 5.0f + MathUtil.randomInt(20) * 0.1f;
                            if (item.jumpVelocity != 0.0f) {
                                item.launchPower *= 2.0f;
                            }
                            item.jumpVelocity -= 4.0f + MathUtil.randomInt(10) * 0.1f;
                            if (item.isMoving) {
                                item.moveSpeed /= 3.0f;
                            }
                        }
                        // The arrow's damage goes to the HUD together with the item; the arrow
                        // itself flies on.
                        state.battle.collectorField.hud.hitItem(item, p.damage);
                        state.effects.spawnEffect(1, p.posX, p.posY, p.angle, 0);
                        item.hitFlag = 1;
                        // j = 8 ends sampling for this item. The outer loop continues, so one
                        // arrow can hit several items in the same step.
                        j = 8;
                    }
                }
            }
        }
    }

    /**
     * Arrow test (type 0) against state.units with eight samples per unit. Unlike the six-point
     * tests, the unit's y is BattleScene.groundY + unit.posY and the frame argument is
     * unit.frameTimer. When hitByActor accepts a touch, hitCount grows, firstHitX is set on the
     * first such hit, and a kind 1 bullet effect appears 150 above the ground line at the unit.
     */
    public void applyHitEffects(ActorState p, int pIdx) {
        for (int u = 0; u < state.units.unitCount; u++) {
            UnitState unit = state.units.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite = null;
                    // This choice has no isPlayer split: boosted units on either side use general
                    // models, and unboosted ones get specialModels or enemyModels according to
                    // CombatMath.isIdle.
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    for (int j = 0; j < 8; j++) {
                        float projX = p.posX - p.velocityX * j / 8.0f;
                        float projY = p.posY - p.velocityY * j / 8.0f;
                        if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                            if (state.units.hitByActor(p, u, projX, projY)) {
                                if (p.hitCount == 0) {
                                    p.firstHitX = p.posX;
                                }
                                p.hitCount++;
                                state.effects.spawnBullet(1, unit.hpRatio, BattleScene.groundY - 150, 9);
                            }
                            // The index is recorded even when hitByActor returns false, so a
                            // rejected touch still stops this arrow from testing the unit again.
                            CombatMath.recordInput(unit, pIdx);
                            j = 8;
                        }
                    }
                }
            }
        }
    }

    /**
     * Raid arrow test (type 11) against bossController units. It also sets hasHit on any touch and
     * uses bossController.applyActorSkill to decide whether hitCount grows.
     */
    public void applyHitEffectsBoth(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.raiderField.bossController.unitCount; u++) {
            UnitState unit = state.battle.raiderField.bossController.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite = null;
                    if (unit.isSummoned) {
                        drawSprite = state.units.catModels[unit.levelB];
                    } else if (unit.isBoosted) {
                        if (unit.levelC >= 3) {
                            drawSprite = state.units.generalModelB[unit.levelB];
                        } else {
                            drawSprite = state.units.generalModelA[unit.levelB];
                        }
                    } else if (!CombatMath.isIdle(unit)) {
                        drawSprite = state.units.specialModels[unit.levelC];
                    } else {
                        drawSprite = state.units.enemyModels[unit.levelB];
                    }
                    for (int j = 0; j < 8; j++) {
                        float projX = p.posX - p.velocityX * j / 8.0f;
                        float projY = p.posY - p.velocityY * j / 8.0f;
                        if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                            p.hasHit = true;
                            if (state.battle.raiderField.bossController.applyActorSkill(p, u, projX, projY)) {
                                if (p.hitCount == 0) {
                                    p.firstHitX = p.posX;
                                }
                                p.hitCount++;
                                state.effects.spawnBullet(1, unit.hpRatio, BattleScene.groundY - 150, 9);
                            }
                            CombatMath.recordInput(unit, pIdx);
                            j = 8;
                        }
                    }
                }
            }
        }
    }

    /**
     * Summon shot test (type 6) against state.units. It neither scans nor records history, so it
     * can hit any eligible unit; the first touch goes to state.enemies.attackWithAbility and
     * returns true, and stepProjectile then removes the shot.
     */
    public boolean hitDirectTargets(ActorState p, int pIdx) {
        for (int u = 0; u < state.units.unitCount; u++) {
            UnitState unit = state.units.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                SpriteList drawSprite = null;
                if (unit.isSummoned) {
                    drawSprite = state.units.catModels[unit.levelB];
                } else if (unit.isBoosted) {
                    if (unit.levelC >= 3) {
                        drawSprite = state.units.generalModelB[unit.levelB];
                    } else {
                        drawSprite = state.units.generalModelA[unit.levelB];
                    }
                } else if (!CombatMath.isIdle(unit)) {
                    drawSprite = state.units.specialModels[unit.levelC];
                } else {
                    drawSprite = state.units.enemyModels[unit.levelB];
                }
                for (int j = 0; j < 8; j++) {
                    float projX = p.posX - p.velocityX * j / 8.0f;
                    float projY = p.posY - p.velocityY * j / 8.0f;
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                        state.enemies.attackWithAbility(p, u, projX, projY);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Arena summon shot test (type 7) against arena effects units. It reads history to skip units
     * but records nothing, and reports a hit to state.enemies.attackWithAbility with the unit's
     * index u in this list.
     */
    private boolean hitWallsAndUnits(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.arena.effects.unitCount; u++) {
            UnitState unit = state.battle.arena.effects.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    // The nested conditional makes the same sprite choice as the if chains
                    // elsewhere, including the isPlayer split.
                    SpriteList drawSprite = unit.isSummoned ? state.units.catModels[unit.levelB]
                            : !unit.isPlayer ? unit.isBoosted ? unit.levelC >= 3 ? state.units.generalModelB[unit.levelB] : state.units.generalModelA[unit.levelB] : state.units.soldierModels[unit.levelB]
                            : unit.isBoosted ? unit.levelC >= 3 ? state.units.generalModelB[unit.levelB] : state.units.generalModelA[unit.levelB] : !CombatMath.isIdle(unit) ? state.units.specialModels[unit.levelC] : state.units.enemyModels[unit.levelB];
                    for (int j = 0; j < 8; j++) {
                        float projX = p.posX - p.velocityX * j / 8.0f;
                        float projY = p.posY - p.velocityY * j / 8.0f;
                        if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                            state.enemies.attackWithAbility(p, u, projX, projY);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Squad summon shot test (type 14) against squadField units, built the same way as
     * hitWallsAndUnits.
     */
    private boolean hitOuterSummons(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.squadField.unitManager.unitCount; u++) {
            UnitState unit = state.battle.squadField.unitManager.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite = unit.isSummoned ? state.units.catModels[unit.levelB]
                            : !unit.isPlayer ? unit.isBoosted ? unit.levelC >= 3 ? state.units.generalModelB[unit.levelB] : state.units.generalModelA[unit.levelB] : state.units.soldierModels[unit.levelB]
                            : unit.isBoosted ? unit.levelC >= 3 ? state.units.generalModelB[unit.levelB] : state.units.generalModelA[unit.levelB] : !CombatMath.isIdle(unit) ? state.units.specialModels[unit.levelC] : state.units.enemyModels[unit.levelB];
                    for (int j = 0; j < 8; j++) {
                        float projX = p.posX - p.velocityX * j / 8.0f;
                        float projY = p.posY - p.velocityY * j / 8.0f;
                        if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                            state.enemies.attackWithAbility(p, u, projX, projY);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Barrier summon shot test (type 8). Unflipped shots first sample the barrier along the last
     * step, subtracting BattleScene.groundY from y because contains is given y measured from the
     * ground. A touch deals scaled damage and spawns a kind 16 effect one step ahead.
     */
    private boolean hitCastleTargets(ActorState p, int pIdx) {
        float dmg = CombatMath.scaleDamage(p.chainCount, p.attackRange, p.damage);
        if (!p.isFlipped) {
            for (int j = 0; j < 8; j++) {
                float projX = p.posX - p.velocityX * j / 8.0f;
                float projY = p.posY - p.velocityY * j / 8.0f;
                if (state.battle.barrierField.unitPool.contains(projX, projY - BattleScene.groundY, 0, 0)) {
                    state.battle.barrierField.unitPool.hit(dmg, 0.0f, projX, projY, p.isGeneral, false);
                    state.effects.spawnBullet(16, p.posX + p.velocityX, p.posY - 20.0f + p.velocityY, p.modelIndex);
                    return true;
                }
            }
        }
        // If the barrier is not touched, barrier units are sampled and any hit is reported to
        // state.enemies.attackWithAbility.
        for (int u = 0; u < state.battle.barrierField.unitPool.unitCount; u++) {
            UnitState unit = state.battle.barrierField.unitPool.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite = unit.isSummoned ? state.units.catModels[unit.levelB]
                            : !unit.isPlayer ? unit.isBoosted ? unit.levelC >= 3 ? state.units.generalModelB[unit.levelB] : state.units.generalModelA[unit.levelB] : state.units.soldierModels[unit.levelB]
                            : unit.isBoosted ? unit.levelC >= 3 ? state.units.generalModelB[unit.levelB] : state.units.generalModelA[unit.levelB] : !CombatMath.isIdle(unit) ? state.units.specialModels[unit.levelC] : state.units.enemyModels[unit.levelB];
                    for (int j = 0; j < 8; j++) {
                        float projX = p.posX - p.velocityX * j / 8.0f;
                        float projY = p.posY - p.velocityY * j / 8.0f;
                        if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                            state.enemies.attackWithAbility(p, u, projX, projY);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fort summon shot test (type 9) against fortField spawner units, built the same way as the
     * other summon tests.
     */
    private boolean hitBarrierTargets(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.fortField.spawner.unitCount; u++) {
            UnitState unit = state.battle.fortField.spawner.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                boolean alreadyHit = false;
                for (int h = 0; h < unit.hpMax; h++) {
                    if (unit.history[h] == pIdx) {
                        h = unit.hpMax;
                        alreadyHit = true;
                    }
                }
                if (!alreadyHit) {
                    SpriteList drawSprite = unit.isSummoned ? state.units.catModels[unit.levelB]
                            : !unit.isPlayer ? unit.isBoosted ? unit.levelC >= 3 ? state.units.generalModelB[unit.levelB] : state.units.generalModelA[unit.levelB] : state.units.soldierModels[unit.levelB]
                            : unit.isBoosted ? unit.levelC >= 3 ? state.units.generalModelB[unit.levelB] : state.units.generalModelA[unit.levelB] : !CombatMath.isIdle(unit) ? state.units.specialModels[unit.levelC] : state.units.enemyModels[unit.levelB];
                    for (int j = 0; j < 8; j++) {
                        float projX = p.posX - p.velocityX * j / 8.0f;
                        float projY = p.posY - p.velocityY * j / 8.0f;
                        if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                            state.enemies.attackWithAbility(p, u, projX, projY);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Raid summon shot test (type 12) against bossController units. Like hitDirectTargets, it
     * neither reads nor writes history.
     */
    public boolean hitSummonStep(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.raiderField.bossController.unitCount; u++) {
            UnitState unit = state.battle.raiderField.bossController.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                SpriteList drawSprite = null;
                if (unit.isSummoned) {
                    drawSprite = state.units.catModels[unit.levelB];
                } else if (unit.isBoosted) {
                    if (unit.levelC >= 3) {
                        drawSprite = state.units.generalModelB[unit.levelB];
                    } else {
                        drawSprite = state.units.generalModelA[unit.levelB];
                    }
                } else if (!CombatMath.isIdle(unit)) {
                    drawSprite = state.units.specialModels[unit.levelC];
                } else {
                    drawSprite = state.units.enemyModels[unit.levelB];
                }
                for (int j = 0; j < 8; j++) {
                    float projX = p.posX - p.velocityX * j / 8.0f;
                    float projY = p.posY - p.velocityY * j / 8.0f;
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                        state.enemies.attackWithAbility(p, u, projX, projY);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tests a projectile against bossController units with eight samples and reports the first
     * touch to state.enemies.attackWithAbility, returning true; no history is read or written.
     */
    public boolean hitRaiderTargets(ActorState p, int pIdx) {
        for (int u = 0; u < state.battle.raiderField.bossController.unitCount; u++) {
            UnitState unit = state.battle.raiderField.bossController.units[u];
            if (unit.isPlayer != p.isFlipped && unit.levelA != 6 && unit.levelA != 3) {
                SpriteList drawSprite = null;
                if (unit.isSummoned) {
                    drawSprite = state.units.catModels[unit.levelB];
                } else if (unit.isBoosted) {
                    if (unit.levelC >= 3) {
                        drawSprite = state.units.generalModelB[unit.levelB];
                    } else {
                        drawSprite = state.units.generalModelA[unit.levelB];
                    }
                } else if (!CombatMath.isIdle(unit)) {
                    drawSprite = state.units.specialModels[unit.levelC];
                } else {
                    drawSprite = state.units.enemyModels[unit.levelB];
                }
                for (int j = 0; j < 8; j++) {
                    float projX = p.posX - p.velocityX * j / 8.0f;
                    float projY = p.posY - p.velocityY * j / 8.0f;
                    if (renderer.testHit(drawSprite, (int) unit.hpRatio, (int) (BattleScene.groundY + unit.posY), (int) projX, (int) projY, unit.frameTimer, !unit.isPlayer, unit.scale)) {
                        state.enemies.attackWithAbility(p, u, projX, projY);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // The names the stage battle and the arena call the pool's update, draw and reset by.
    public void draw() {
        drawAll();
    }

    public void update() {
        updateAll();
    }

    public void reset() {
        clear();
    }
}
