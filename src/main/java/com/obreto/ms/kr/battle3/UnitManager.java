/*
 * Runs the units of a boss battle in one fixed pool of 121 UnitState objects, of which the first
 * unitCount are live and at most 120 may be filled. reset spawns the boosted party from the save
 * data's equipped slots, spawnEnemy adds plain units at the right edge, and updateUnits ticks each
 * live unit once per call: tickStatus counts down its timers, then a handler chosen by levelA, the
 * state that setState writes, moves, attacks, fires or falls. Hits become damage through
 * attackTarget, applySkill, applyActorSkill and hitUnitsInRange, each of which can call
 * bossScene.advance. removeUnit compacts the pool and shifts every stored index
 * (bossScene.slotIds, actor owners, targetIndex) to match. loadSprites must run before any
 * drawing, and releaseSprites frees what it loaded.
 */
package com.obreto.ms.kr.battle3;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BossScene;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.ActorState;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.GuildConfig;
import com.obreto.ms.kr.config.ReviveTiming;

public class UnitManager {
	final static int MAX_STAGE = 4;
	final static int ENEMY_OVER_COUNT = 3; 
	/**
	 * Starting x for party slots 0..3, stored in hpRatio, which this class uses as the unit's x
	 * position throughout; slot 2 starts at 552.
	 */
	final static float LANE_X_POSITIONS[] = { 192f, 372f, 552f, 732f };

	/**
	 * Preallocated pool. Entries at unitCount and beyond keep stale data from earlier occupants,
	 * so each spawn writes every field the updates rely on.
	 */
	public UnitState units[];
	/**
	 * Indexed by party slot (turnOrder); a slot with no selected unit stays null, and drawUnit
	 * reads this array only for boosted units.
	 */
	public SpriteList generalSprites[];
	/**
	 * One sprite list per plain enemy type, indexed by levelB 0..2.
	 */
	public SpriteList enemyOverSprites[];
	public SpriteList passiveSprite;

	/**
	 * Number of live units; removeUnit keeps them packed in units[0..unitCount).
	 */
	public int unitCount;
	/**
	 * Unit id chosen for each party slot by loadSprites, or -1 when the slot is empty.
	 */
	public int[] generalUnitIds;
	com.obreto.ms.kr.battle.UnitManager battleUnits;

	SpriteRenderer renderer;
	BossScene bossScene;
	/**
	 * Countdowns, measured in spawnEnemy calls, to the next levelB 2 and levelB 1 enemy.
	 */
	int nextSpawnTimer;
	int nextSpecialSpawnTimer;

	/**
	 * Reads graphics and the battle scene's unit manager from bossScene, so both must exist before
	 * construction; the 121 states are created once here and reused by every later spawn.
	 */
	public UnitManager(BossScene bossScene) {
		this.bossScene = bossScene;
		this.renderer = bossScene.graphics;
		this.units = new UnitState[121];
		for (int i = 0; i < 121; i++) {
			this.units[i] = new UnitState();
		}
		this.battleUnits = this.bossScene.game.battleScene.unitManager;
		this.generalUnitIds = new int[4];
	}

	/**
	 * Rebuilds the party from the boss formation's slots 0..3 (equippedSlots) as boosted,
	 * non-player units. A negative party slot gets no unit. Only unitCount is reset; the pooled
	 * states are reused.
	 */
	public void reset() {
		// Reset before any spawn, because spawnUnit passes each unit's name and star text through
		// StageText.
		StageText.initTextPool();
		// Both damage scales are set before the spawns below make their DamageCalc calls.
		DamageCalc.dmgScaleA = 350;
		DamageCalc.dmgScaleB = 350;

		// Only the count is cleared; the pooled states keep old values until spawnUnit overwrites
		// them.
		this.unitCount = 0;
		for (int slot = 0; slot < 4; slot++) {
			// A negative entry means the party slot is empty, so no unit is made and this reset
			// does not write bossScene.slotIds for that slot.
			if (GameView.saveData.equippedSlots[slot] >= 0) {
				UnitSlot unitSlot = GameView.saveData.unitSlots
						.get(GameView.saveData.equippedSlots[slot]);
				// Party units are spawned boosted and outside the isPlayer side; spawnEnemy's
				// plain units take the isPlayer side.
				this.spawnUnit(unitSlot.unitType, false, true, unitSlot.starLevel, slot, unitSlot.extraValue);
			}
		}

		// The first levelB 2 enemy comes after 10 plus randomInt(3) spawnEnemy calls, and the
		// first levelB 1 after 6 plus randomInt(3) calls in which the first countdown does not
		// fire.
		this.nextSpawnTimer = MathUtil.randomInt(3) + 10;
		this.nextSpecialSpawnTimer = MathUtil.randomInt(3) + 6;
	}

	/**
	 * Builds sprite lists from the board's current selection, not from the save data that reset
	 * reads. Each non-empty slot asks for general plus its zero-padded sprite index, with suffix
	 * _1 once normalizeLevel reaches 3, so index 7 at level 2 asks for general007_0.fda.
	 */
	public void loadSprites() {
		this.generalSprites = new SpriteList[4];
		for (int slot = 0; slot < 4; slot++) {
			int unitId = this.bossScene.board.selectedUnitId(slot);
			// Set to -1 first, so an empty slot replaces the id left from an earlier load.
			this.generalUnitIds[slot] = -1;
			if (unitId >= 0) {
				int spriteIndex = DamageCalc.toIndex(unitId, true);
				int evolutionLevel = DamageCalc.normalizeLevel(false, unitId, 1, true);
				this.generalSprites[slot] = new SpriteList();
				this.generalUnitIds[slot] = unitId;
				if (evolutionLevel >= 3) {
					GameView.queueDrawTextEvent(this.generalSprites[slot],
							String.format("general%03d_1.fda", spriteIndex));
				} else {
					GameView.queueDrawTextEvent(this.generalSprites[slot],
							String.format("general%03d_0.fda", spriteIndex));
				}
			}
		}

		// One list each for enemy_over00 to enemy_over02; drawUnit picks one by the unit's levelB.
		this.enemyOverSprites = new SpriteList[3];
		for (int i = 0; i < 3; i++) {
			this.enemyOverSprites[i] = new SpriteList();
			GameView.queueDrawTextEvent(this.enemyOverSprites[i],
					String.format("enemy_over%02d.fda", i));
		}

		// Shared effect sheet: drawUnit takes the freeze overlay, head markers and frame-numbered
		// overlays from it.
		this.passiveSprite = new SpriteList();
		GameView.queueDrawTextEvent(this.passiveSprite, "ef_passive.fda");
	}

	/**
	 * Must follow loadSprites, since it indexes the arrays that call creates; after it, drawUnit
	 * cannot run until sprites are loaded again.
	 */
	public void releaseSprites() {
		for (int slot = 0; slot < 4; slot++) {
			if (this.generalSprites[slot] != null) {
				ResourceLoader.release(this.generalSprites[slot]);
				this.generalSprites[slot] = null;
			}
		}
		this.generalSprites = null;
		for (int i = 0; i < 3; i++) {
			if (this.enemyOverSprites[i] != null) {
				ResourceLoader.release(this.enemyOverSprites[i]);
				this.enemyOverSprites[i] = null;
			}
		}
		this.enemyOverSprites = null;
		ResourceLoader.release(this.passiveSprite);
		this.passiveSprite = null;
	}

	/**
	 * Fills the next pool slot, or returns false with no effect once 120 units are live. spawnCode
	 * packs two table indices: 2005 gives levelB 5 and levelC 2, which select
	 * GameView.stageRecords. slot must be 0..3, because it indexes generalUnitIds and
	 * LANE_X_POSITIONS.
	 */
	public boolean spawnUnit(int spawnCode, boolean isPlayer, boolean isBoosted, int starLevel, int slot, int extraValue) {
		// The limit is 120 while the pool holds 121 entries.
		if (this.unitCount < 120) {
			UnitState unit = this.units[this.unitCount];
			unit.levelB = spawnCode % 1000;
			unit.levelC = spawnCode / 1000;
			unit.isSummoned = false;
			unit.turnOrder = slot;
			unit.statusA = starLevel;
			unit.isPlayer = isPlayer;
			unit.isBoosted = isBoosted;
			unit.gaugeRate = 1.0f;
			unit.silenced = false;
			unit.isHidden = false;
			// Every table-driven stat comes from this one record; setState reads the same record
			// again for frame ranges.
			StageRecord record = GameView.stageRecords[unit.levelB][unit.levelC];
			unit.statusB = record.statusB;
			unit.levelLimit = record.levelLimit + 1;
			unit.statusC = record.statusC;
			unit.zone = record.zone;
			unit.pullForce = record.pullForce;
			unit.quickness = record.quickness;
			unit.xOffset = record.xOffset;
			unit.formation = record.formation;
			unit.critRate = record.critRate;
			unit.defense = record.defense;
			unit.attackPower = record.attackPower;
			unit.slotA = record.slotA;
			unit.unitKind = record.unitKind;
			// Record speed is in hundredths and then scaled by 4, so 250 becomes 2.5 and then 10;
			// attackTarget and applySkill use moveSpeed as the base push.
			unit.moveSpeed = record.moveSpeed / 100f;
			unit.moveSpeed *= 4f;
			unit.coordV = DamageCalc.scaledStatAlt(unit.levelC,
					unit.isBoosted, unit.isPlayer, unit.levelB,
					unit.statusC, unit.isSummoned);
			// coordU is a tenth of coordV; updateMelee plays the walk at 1 + coordU / 5, so coordV
			// 50 gives coordU 5 and a rate of 2.
			unit.coordU = unit.coordV / 10f;
			// Up to three hit frames for ranged units; updateAttack fires an actor when the frame
			// cursor reaches each one that is not negative.
			unit.targets[0] = record.hitFrames[0];
			unit.targets[1] = record.hitFrames[1];
			unit.targets[2] = record.hitFrames[2];
			unit.orderSlot = record.orderSlot;
			// Registers the record name and the star text with StageText; a star level of 3
			// becomes the text " 3". The value formatNumbers returns goes into parryCount.
			unit.parryCount = StageText.formatNumbers(record.name);
			StageText.internText(" " + unit.statusA);
			unit.unitKind = record.unitKind;
			unit.weaponType = this.generalUnitIds[slot];
			// Defaults for bursts: 5 is the percent chance attackTarget rolls against and 1.5 the
			// damage multiplier; save-data upgrades below raise both.
			unit.skillTarget = 5;
			unit.skillRatio = 1.5f;
			unit.attackRange = -1;
			unit.attackCount = 0;
			// unitSlot holds record.hurtFrom, the frame that updateAttack, updateMelee and
			// updateWalk pin the drawing to in their fallback cases.
			unit.unitSlot = record.hurtFrom;
			unit.attackAnimSpeed = 1.0f;
			unit.extraOffset = 0.0f;
			unit.attackDelay = record.attackDelay;
			unit.scale = record.scale;
			// computeBaseDamage is handed the unit only after the level value is stored in
			// baseDamage, so these two steps must stay in this order.
			unit.baseDamage = DamageCalc.levelValue(unit.levelC,
					unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB,
					unit.statusC, unit.isSummoned);
			unit.baseDamage = DamageCalc.computeBaseDamage(unit);
			// hp[1] is the maximum; hp[0], the current value, is copied from it only after every
			// bonus below.
			unit.hp[1] = DamageCalc.growthValueAlt(unit.levelC,
					unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB,
					unit.statusC, unit.isSummoned);
			// baseAttack keeps the value from before any upgrade or guild bonus.
			unit.baseAttack = unit.baseDamage;
			unit.isFlying = false;
			unit.weaponType = 0;
			unit.comboCount = 0;
			unit.soundId = record.soundId;
			unit.blockCount = BattleScene.defaultCount;
			unit.velocityY = 0f;
			// Slot 0 gets the record's passive only for a boosted unit whose record has
			// passiveLevel above 0; otherwise -1 marks the slot empty. Slot 1 is always emptied
			// here.
			label0: {
				if (unit.isBoosted && record.passiveLevel > 0) {
					unit.buffSlotA[0] = record.passiveType;
					unit.buffSlotB[0] = record.passiveValue;
					break label0;
				}
				unit.buffSlotA[0] = -1;
				unit.buffSlotB[0] = 0;
			}
			unit.burnTurns = 0;
			unit.burnPower = 0;
			unit.buffSlotC[0] = 0;
			unit.buffSlotC[1] = 0;
			unit.buffSlotA[1] = -1;
			unit.buffSlotB[1] = 0;
			// Only boosted units start with a range buffer; tickStatus drains rangeBuf[0] for
			// them, and findClosestTarget counts nearby foes once it is at or below 0.
			if (unit.isBoosted) {
				unit.rangeBuf[1] = CombatMath.getInitialValue(record, extraValue);
			} else {
				unit.rangeBuf[1] = 0.0f;
			}
			unit.bonusRate = CombatMath.getInitialRate(record, extraValue);
			unit.cooldownRate = record.cooldownRate;
			unit.slots[0] = 0;
			unit.slots[1] = 0;
			unit.guardMode = 0;
			unit.lanes[0] = 0;
			unit.lanes[1] = 0;
			unit.sortKey = 0;
			// -90 is the floor tickStatus counts actionPoints down to; drawUnit shows its overlay
			// only while the value is above 0.
			unit.actionPoints = -90;
			unit.aimDelay = unit.gaugeRate;
			unit.autoAttack = false;
			unit.skillLevel = 0;
			unit.skillCooldown = 0;
			unit.skillRange = 0;
			unit.holdTimer = 0;
			unit.resistances[0] = 0.0f;
			unit.resistances[1] = 0.0f;
			unit.resistances[2] = 0.0f;
			unit.resistances[3] = 0.0f;
			unit.reviveCount = 0;
			unit.healPerTick = 0f;
			// 200 is the cap that tickStatus refills counterChance to.
			unit.counterChance = 200;
			unit.buffTurns = 0;
			unit.buffPower = 0;
			unit.debuffTurns = 0;
			unit.debuffPower = 0;
			unit.shieldValue = 0;
			unit.shieldTurns = 0;
			unit.healPower = 0;
			unit.chillPower = 0;
			unit.chillTurns = 0;
			// The party slot indexes equippedSlots, so upgrade and guild bonuses come from the
			// save entry equipped in that slot.
			if (slot >= 0 && slot < 100) {
				int unitSlotIndex = GameView.saveData.equippedSlots[slot];
				// Upgrades apply only to boosted units outside the isPlayer side that have a save
				// entry. The save counters land in fields with other names, for example countLimit
				// in buffTurns and rollCount in buffPower.
				if (!unit.isPlayer && unit.isBoosted && unitSlotIndex >= 0) {
					if (GameView.saveData.unitSlots.get(unitSlotIndex).countLimit > 0) {
						unit.buffTurns = GameView.saveData.unitSlots.get(unitSlotIndex).countLimit;
					}
					if (GameView.saveData.unitSlots.get(unitSlotIndex).rollCount > 0) {
						unit.buffPower = GameView.saveData.unitSlots.get(unitSlotIndex).rollCount;
					}
					if (GameView.saveData.unitSlots.get(unitSlotIndex).hitCount > 0) {
						unit.debuffTurns = GameView.saveData.unitSlots.get(unitSlotIndex).hitCount;
					}
					if (GameView.saveData.unitSlots.get(unitSlotIndex).buffCount > 0) {
						unit.debuffPower = GameView.saveData.unitSlots.get(unitSlotIndex).buffCount;
					}
					if (GameView.saveData.unitSlots.get(unitSlotIndex).defenseCount > 0) {
						unit.shieldValue = GameView.saveData.unitSlots.get(unitSlotIndex).defenseCount;
					}
					if (GameView.saveData.unitSlots.get(unitSlotIndex).healCount > 0) {
						unit.shieldTurns = GameView.saveData.unitSlots.get(unitSlotIndex).healCount;
					}
					if (GameView.saveData.unitSlots.get(unitSlotIndex).attackCount > 0) {
						unit.healPower = GameView.saveData.unitSlots.get(unitSlotIndex).attackCount;
					}
					// Milestones: 5 levels of the first counter add 10 to resistances[3], and 10
					// levels add one extra level to each of the six other upgrades.
					if (unit.buffTurns >= 5) {
						unit.resistances[3] += 10.0f;
					}
					if (unit.buffTurns >= 10) {
						unit.buffPower += 1;
						unit.debuffTurns += 1;
						unit.debuffPower += 1;
						unit.shieldValue += 1;
						unit.shieldTurns += 1;
						unit.healPower += 1;
					}
					// Each upgrade is a percent per level, taken from column 1 of
					// GameConfig2.UPGRADE_CHANCES. For example, 5 per level at 3 levels raises
					// baseDamage by 15%.
					if (unit.buffPower > 0) {
						unit.baseDamage += unit.baseDamage * GameConfig2.UPGRADE_CHANCES[0][1] / 100.0f
								* unit.buffPower;
					}
					if (unit.debuffTurns > 0) {
						unit.hp[1] += unit.hp[1] * GameConfig2.UPGRADE_CHANCES[1][1] / 100.0f
								* unit.debuffTurns;
					}
					// The range buffer shrinks by a percent per level: 4 per level at 2 levels
					// turns 100 into 92.
					if (unit.debuffPower > 0) {
						unit.rangeBuf[1] -= unit.rangeBuf[1] * GameConfig2.UPGRADE_CHANCES[2][1] / 100.0f
								* unit.debuffPower;
					}
					// The cut is taken from the record's delay, not the running value, so it is
					// linear: delay 60 at 10 percent and 2 levels gives 60 - 12 = 48.
					if (unit.shieldValue > 0) {
						unit.attackDelay -= (float) record.attackDelay * GameConfig2.UPGRADE_CHANCES[3][1] / 100.0f
								* unit.shieldValue;
					}
					// Adds whole percentage points to the burst chance: 2 per level at 3 levels
					// lifts 5 to 11.
					if (unit.shieldTurns > 0) {
						unit.skillTarget += GameConfig2.UPGRADE_CHANCES[4][1] * unit.shieldTurns;
					}
					// The multiplier grows by the column value as a fraction: 10 per level at 2
					// levels lifts 1.5 to 1.7.
					if (unit.healPower > 0) {
						unit.skillRatio += GameConfig2.UPGRADE_CHANCES[5][1] / 100.0f
								* unit.healPower;
					}
				}
				// Guild bonuses multiply the already upgraded values: with growthRate 0.02 and
				// bonusA 5, baseDamage 100 becomes 110.
				if (GameView.saveData.unitSlots.get(unitSlotIndex).bonusA > 0) {
					unit.baseDamage += unit.baseDamage * GuildConfig.growthRate
							* GameView.saveData.unitSlots.get(unitSlotIndex).bonusA;
				}
				if (GameView.saveData.unitSlots.get(unitSlotIndex).bonusB > 0) {
					unit.hp[1] += unit.hp[1] * GuildConfig.decayRate
							* GameView.saveData.unitSlots.get(unitSlotIndex).bonusB;
				}
			}
			unit.speedBoostTimer = 0;
			// The slot picks the lane, so slot 0 starts at x 192.
			unit.hpRatio = LANE_X_POSITIONS[slot];
			unit.posY = 0.0f;
			unit.levelA = 0;
			unit.drawFrame = 0;
			// Starts in state 0 with a 10-tick wait before updateWalk first searches for a target.
			this.setState(unit, 0, 10);
			unit.speedLimit = unit.moveStep;
			// findOpponentIndex looks for a same-side unit carrying passive 13 or 27, and the loop
			// below links the newcomer with such auras in both directions.
			int opponent = this.findOpponentIndex(unit);
			for (int i = 0; i < 2; i++) {
				// A newcomer with passive 13 or 27 pushes it to matching units on its side through
				// applyAreaAttack; this.unitCount is still the newcomer's own index here because
				// the count rises only at the end.
				if (unit.buffSlotA[i] == 13 || unit.buffSlotA[i] == 27) {
					this.applyAreaAttack(this.unitCount, 0, unit.buffSlotB[i],
							unit.buffSlotA[i]);
				}
				if (opponent >= 0 && (this.units[opponent].buffSlotA[i] == 13 || this.units[opponent].buffSlotA[i] == 27)) {
					CombatMath.startAttack(unit, 0, 58,
							this.units[opponent].buffSlotB[i]);
				}
			}
			// Passive 0 counts hits in buffSlotC toward a bonus on the sixth; ranged units
			// (unitKind 1) start that count at 1.
			for (int i = 0; i < 2; i++) {
				if (unit.buffSlotA[i] == 0 && unit.unitKind == 1) {
					unit.buffSlotC[i] = 1;
				}
			}
			if (slot == 1000) {
				unit.hp[1] *= 1.5f;
				unit.baseDamage *= 1.5f;
				unit.aimDelay = 1.4f;
				unit.autoAttack = true;
			}
			// Current hp and range buffer start full.
			unit.hp[0] = unit.hp[1];
			unit.rangeBuf[0] = unit.rangeBuf[1];
			unit.lowHpFrame = 0;
			// Records the pool index for party slots 0..3, so markCharged and removeUnit can find
			// the unit by slot.
			if (slot <= 3) {
				this.bossScene.slotIds[slot] = this.unitCount;
			}
			this.unitCount++;
			return true;
		}
		return false;
	}

	/**
	 * Adds a plain isPlayer-side unit just past the right edge in state 1. Its hp of 100000000 and
	 * base damage of 0 are constants, and setState turns any attack attempt by an isPlayer unit
	 * into walking. Does nothing once 120 units are live.
	 */
	public void spawnEnemy() {
		if (this.unitCount < 120) {
			UnitState unit = this.units[this.unitCount];
			unit.levelB = 0;
			// the two countdowns decide when a stronger enemy type appears
			if (--this.nextSpawnTimer <= 0) {
				unit.levelB = 2;
				// Strong enemies are spaced further apart as spawnCounts[0] grows: at 12000 the
				// next wait is 7 plus randomInt(3) calls, at 35000 it is 9 plus randomInt(3).
				if (this.bossScene.spawnCounts[0] < 10000) {
					this.nextSpawnTimer = MathUtil.randomInt(3) + 4;
				} else if (this.bossScene.spawnCounts[0] < 30000) {
					this.nextSpawnTimer = MathUtil.randomInt(3) + 7;
				} else {
					this.nextSpawnTimer = MathUtil.randomInt(3) + 9;
				}
			} else if (--this.nextSpecialSpawnTimer <= 0) {
				unit.levelB = 1;
				// Same pattern for levelB 1 with its own thresholds: below 15000 the wait is 2
				// plus randomInt(2) calls.
				if (this.bossScene.spawnCounts[0] < 15000) {
					this.nextSpecialSpawnTimer = MathUtil.randomInt(2) + 2;
				} else if (this.bossScene.spawnCounts[0] < 40000) {
					this.nextSpecialSpawnTimer = MathUtil.randomInt(3) + 4;
				} else {
					this.nextSpecialSpawnTimer = MathUtil.randomInt(3) + 6;
				}
			}
			unit.levelC = 0;
			unit.isSummoned = false;
			// turnOrder -1 keeps updateUnits and drawUnit from checking a board slot state for
			// this unit.
			unit.turnOrder = -1;
			unit.statusA = 1;
			unit.isPlayer = true;
			unit.isBoosted = false;
			unit.gaugeRate = 1.0f;
			unit.silenced = false;
			unit.isHidden = false;
			unit.statusB = 4;
			unit.levelLimit = 0;
			unit.statusC = 0;
			unit.zone = 1;
			unit.pullForce = 0.0f;
			unit.quickness = 0.0f;
			unit.xOffset = 0;
			unit.formation = 0;
			unit.critRate = 0.0f;
			unit.defense = 0;
			unit.attackPower = 5;
			unit.slotA = 0;
			unit.moveSpeed = 10.0f;
			// levelB selects coordV, scale and, in drawUnit, the enemy_over sprite list.
			unit.coordV = LayoutConstants.levelCounts[unit.levelB];
			unit.coordU = unit.coordV / 10.0f;
			unit.targets[0] = 0;
			unit.targets[1] = 0;
			unit.targets[2] = 0;
			unit.orderSlot = 0;
			unit.parryCount = -1;
			unit.unitKind = 0;
			unit.weaponType = 0;
			unit.skillTarget = 5;
			unit.skillRatio = 1.5f;
			unit.attackRange = -1;
			unit.attackCount = 0;
			// 40 is the frame the idle fallbacks pin to; setState's hurt state also uses frame 40
			// for non-boosted units.
			unit.unitSlot = 40;
			unit.attackAnimSpeed = 1.0f;
			unit.extraOffset = 0.0f;
			unit.attackDelay = 0;
			unit.scale = LayoutConstants.scaleSteps[unit.levelB];
			unit.baseDamage = 0.0f;
			unit.hp[1] = 100000000.0f;
			unit.baseAttack = unit.baseDamage;
			unit.isFlying = false;
			unit.weaponType = 0;
			unit.comboCount = 0;
			unit.soundId = 0;
			unit.blockCount = BattleScene.defaultCount;
			unit.velocityY = 0.0f;
			unit.buffSlotA[0] = -1;
			unit.buffSlotB[0] = 0;
			unit.burnTurns = 0;
			unit.burnPower = 0;
			unit.buffSlotC[0] = 0;
			unit.buffSlotC[1] = 0;
			unit.buffSlotA[1] = -1;
			unit.buffSlotB[1] = 0;
			unit.rangeBuf[1] = 0.0f;
			unit.bonusRate = 0.0f;
			unit.cooldownRate = 0;
			unit.slots[0] = 0;
			unit.slots[1] = 0;
			unit.guardMode = 0;
			unit.lanes[0] = 0;
			unit.lanes[1] = 0;
			unit.sortKey = 0;
			unit.actionPoints = -90;
			unit.aimDelay = unit.gaugeRate;
			unit.autoAttack = false;
			unit.skillLevel = 0;
			unit.skillCooldown = 0;
			unit.skillRange = 0;
			unit.holdTimer = 0;
			unit.resistances[0] = 0.0f;
			unit.resistances[1] = 0.0f;
			unit.resistances[2] = 0.0f;
			unit.resistances[3] = 0.0f;
			unit.reviveCount = 0;
			unit.healPerTick = 0f;
			unit.counterChance = 200;
			unit.buffTurns = 0;
			unit.buffPower = 0;
			unit.debuffTurns = 0;
			unit.debuffPower = 0;
			unit.shieldValue = 0;
			unit.shieldTurns = 0;
			unit.healPower = 0;
			unit.chillPower = 0;
			unit.chillTurns = 0;
			unit.speedBoostTimer = 0;
			// hpRatio is the x position; designWidth + 100 places the unit beyond the right edge.
			unit.hpRatio = Screen.designWidth + 100;
			unit.posY = 0.0f;
			unit.drawFrame = 0;
			// setState below recomputes speedLimit anyway, since slots[0] and guardMode were just
			// cleared.
			unit.speedLimit = unit.moveStep;
			unit.hp[0] = unit.hp[1];
			unit.rangeBuf[0] = unit.rangeBuf[1];
			unit.lowHpFrame = 0;
			this.setState(unit, 1, 10);
			this.unitCount++;
		}
	}

	/**
	 * Scans for a unit on the same isPlayer side as sourceUnit, which may be sourceUnit itself:
	 * passive 13 counts when sourceUnit is not boosted, 27 when it is. The first match is
	 * returned, and a 13 match whose statusC is above 0 makes the search return -1 instead of
	 * looking further.
	 */
	public int findOpponentIndex(UnitState sourceUnit) {
		for (int index = 0; index < this.unitCount; index++) {
			UnitState unit = this.units[index];
			for (int i = 0; i < 2; i++) {
				if (sourceUnit.isPlayer == unit.isPlayer) {
					if (!sourceUnit.isBoosted
							&& unit.buffSlotA[i] == 13) {
						if (unit.statusC > 0) {
							index = -1;
						}
						return index;
					}
					if (sourceUnit.isBoosted
							&& unit.buffSlotA[i] == 27) {
						return index;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Passes value to CombatMath.startAttack with attack type 58 for every other unit on the
	 * source's side that has no active effect (attackRange -1), whose boosted flag matches the
	 * aura kind (boosted for 27, plain for 13) and whose statusC is at most 0. Only mode 0 sets
	 * the attack type; any other mode leaves it 0.
	 */
	private void applyAreaAttack(int sourceIndex, int mode, float value, int passiveType) {
		UnitState source = this.units[sourceIndex];
		boolean side = source.isPlayer;
		boolean boosted = passiveType == 27;
		int attackType = 0;
		switch (mode) {
			case 0:
				side = source.isPlayer;
				attackType = 58;
				break;
		}
		for (int index = 0; index < this.unitCount; index++) {
			if (index != sourceIndex) {
				UnitState other = this.units[index];
				if (side == other.isPlayer && other.attackRange == -1
						&& other.isBoosted == boosted
						&& other.statusC <= 0) {
					CombatMath.startAttack(other, mode, attackType, value);
				}
			}
		}
	}

	/**
	 * Enters state 7, which updateUnits drives through updateRanged; setState leaves a non-boosted
	 * unit unchanged.
	 */
	public void playDeath(int index) {
		this.setState(this.units[index], 7, 0);
	}

	/**
	 * Switches a unit's state (levelA) and takes its frame range moveStep..moveCount from the
	 * unit's stage record. value is a wait in ticks for states 0 and 3, a target index for state 2
	 * and a hurt strength for state 8. updateUnits maps 0 to updateWalk, 1 to updateMelee, 2 to
	 * updateAttack, 3 to dying, 7 to updateRanged and 8 to updateKnockback.
	 */
	public void setState(UnitState unit, int newState, int value) {
		StageRecord record = GameView.stageRecords[unit.levelB][unit.levelC];
		switch (newState) {
			case 0:
				if (unit.isBoosted) {
					unit.moveStep = record.idleFrom;
					unit.moveCount = record.idleTo;
					unit.drawFrame = unit.moveStep;
				} else {
					unit.moveStep = 0;
					unit.moveCount = 38;
					unit.drawFrame = 0;
				}
				if (unit.lanes[0] > 0) {
					// With lanes[0] active the wait grows by half the record delay: delay 40 and
					// value 10 give 30.
					unit.stateTimer = record.attackDelay / 2 + value;
					break;
				} else {
					unit.stateTimer = value;
					break;
				}
			case 1:
				if (unit.isBoosted) {
					unit.moveStep = record.walkFrom;
					unit.moveCount = record.walkTo;
					break;
				} else {
					unit.moveStep = 0;
					unit.moveCount = 38;
					break;
				}
			case 2:
				// units on the player's side only move instead of attacking
				if (unit.isPlayer) {
					newState = 1;
				}
				// For an isPlayer unit newState is now 1, but case 1's frame range is not applied;
				// only levelA changes below.
				if (newState == 2) {
					unit.moveStep = record.slotRangeStart;
					unit.moveCount = record.slotRangeEnd;
					unit.isFlying = true;
					unit.attackRepeat = 1;
					unit.targetIndex = value;
					unit.weaponType = 0;
					// The attacker picks up a same-side aura each time it starts an attack, not
					// only at spawn.
					int opponent = this.findOpponentIndex(unit);
					for (int i = 0; i < 2; i++) {
						if (opponent >= 0 && (this.units[opponent].buffSlotA[i] == 13 || this.units[opponent].buffSlotA[i] == 27)) {
							CombatMath.startAttack(unit, 0, 58, this.units[opponent].buffSlotB[i]);
						}
						// Passive 8 gives a buffSlotB percent chance that this attack plays twice;
						// updateAttack counts attackRepeat down.
						if (unit.buffSlotA[i] == 8 && MathUtil.randomInt(100) < unit.buffSlotB[i]) {
							unit.attackRepeat = 2;
						}
					}
					break;
				}
				break;
			case 3:
				unit.slots[0] = 0;
				unit.guardMode = 0;
				// Dying clears freeze and guard and returns gaugeRate, the draw size, to aimDelay.
				unit.aimDelay = unit.gaugeRate;
				unit.stateTimer = value;
				break;
			case 7:
				// setState does not put non-boosted units into state 7: returning here skips every
				// change below.
				if (!unit.isBoosted) {
					return;
				}
				break;
			case 8:
				if (unit.isBoosted) {
					// Starts the hurt animation at a random frame inside the record's hurt range.
					unit.moveStep = record.hurtFrom + MathUtil.randomInt(record.hurtTo - record.hurtFrom);
					unit.moveCount = record.hurtTo;
				} else {
					unit.moveStep = 40;
					unit.moveCount = 40;
				}
				// Negative posY is up, so this throws the unit upward: value 100 subtracts 10 from
				// velocityY, and updateKnockback pulls it back by 0.8 a tick.
				unit.velocityY -= (float) value / 10.0f;
				break;
		}
		// State 7 restarts its action tick count and refills the range buffer to its maximum.
		if (newState == 7) {
			unit.moveStep = record.levelRangeStart;
			unit.moveCount = record.levelRangeEnd;
			unit.weaponType = 0;
			unit.actionTicks = 0;
			Sound.PlayEffSnd(unit.weaponType + 1);
			unit.rangeBuf[0] = unit.rangeBuf[1];
		}
		unit.levelA = newState;
		// speedLimit follows the new start frame unless a freeze (slots[0]) or guard is active;
		// even then it follows while down (states 3 and 6) or reviving (skillLevel above 0).
		if (unit.slots[0] <= 0 && unit.guardMode <= 0) {
			unit.speedLimit = unit.moveStep;
		} else if (unit.levelA == 3 || unit.levelA == 6) {
			unit.speedLimit = unit.moveStep;
		} else if (unit.skillLevel > 0) {
			unit.speedLimit = unit.moveStep;
		}
	}

	/**
	 * Draws isPlayer units from the newest down, clipped to the area above BattleScene.groundY,
	 * each with its board overlay and bubble.
	 */
	public void drawPlayerUnits() {
		this.renderer.beginClip(0, 0, Screen.designWidth, BattleScene.groundY);
		for (int index = this.unitCount - 1; index >= 0; index--) {
			if (this.units[index].isPlayer) {
				this.drawUnit(this.units[index], false);
				this.bossScene.board.drawUnit(this.units[index]);
				this.bossScene.game.battleScene.effectLayer.drawUnitBubble(this.units[index]);
			}
		}
		this.renderer.endClip();
	}

	/**
	 * Draws boosted units outside the isPlayer side that are not in state 7; drawBoostedSkillUnits
	 * draws those in state 7 in a separate pass without the board overlay.
	 */
	public void drawBoostedUnits() {
		this.renderer.beginClip(0, 0, Screen.designWidth, BattleScene.groundY);
		for (int index = 0; index < this.unitCount; index++) {
			if (!this.units[index].isPlayer
					&& this.units[index].isBoosted
					&& this.units[index].levelA != 7) {
				this.drawUnit(this.units[index], false);
				this.bossScene.board.drawUnit(this.units[index]);
				this.bossScene.game.battleScene.effectLayer.drawUnitBubble(this.units[index]);
			}
		}
		this.renderer.endClip();
	}

	public void drawBoostedSkillUnits() {
		this.renderer.beginClip(0, 0, Screen.designWidth, BattleScene.groundY);
		for (int index = 0; index < this.unitCount; index++) {
			if (!this.units[index].isPlayer
					&& this.units[index].isBoosted
					&& this.units[index].levelA == 7) {
				this.drawUnit(this.units[index], false);
				this.bossScene.game.battleScene.effectLayer.drawUnitBubble(this.units[index]);
			}
		}
		this.renderer.endClip();
	}

	public void drawUnit(UnitState unit, boolean flipped) {
		int slot = unit.turnOrder;
		// Party units whose board slot state lies in 0..45 are not drawn, the same test that makes
		// updateUnits skip them.
		if (slot < 0 || this.bossScene.board.slotStates[slot] < 0
				|| this.bossScene.board.slotStates[slot] >= 46) {
			// In the last 50 ticks of dying the sprite fades: stateTimer 25 gives color and alpha
			// 0.5.
			if (unit.levelA == 3 && unit.stateTimer < 50) {
				float f = unit.stateTimer * 0.02f;
				SpriteRenderer.setColor(f, f, f, f);
			}
			SpriteList sprite;
			if (unit.isBoosted) {
				sprite = this.generalSprites[unit.turnOrder];
			} else {
				sprite = this.enemyOverSprites[unit.levelB];
			}
			// Units outside the isPlayer side use drawSprite and isPlayer units the flipped call;
			// isHidden swaps the two.
			boolean mirror = !unit.isPlayer;
			if (unit.isHidden) {
				mirror = !mirror;
			}
			if (unit.skillRange > 0) {
				SpriteRenderer.setColor(1.0f, 0.3f, 0.3f, 1.0f);
			}
			// The charge tint is set after the red skill tint, so a unit with both shows yellow.
			if (unit.chillTurns > 0) {
				SpriteRenderer.setColor(1.0f, 0.9f, 0.0f, 1.0f);
			}
			if (mirror) {
				this.renderer.drawSprite(sprite, unit, unit.hpRatio, unit.posY
						+ BattleScene.groundY, unit.drawFrame, unit.gaugeRate);
			} else {
				this.renderer.drawSpriteFlipped(sprite, unit, unit.hpRatio, unit.posY
						+ BattleScene.groundY, unit.drawFrame, unit.gaugeRate);
			}
			if (unit.skillRange > 0) {
				SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			}
			if (unit.chillTurns > 0) {
				SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			}
			// A frozen unit (slots[0] above 0) gets a cyan additive copy and an overlay from the
			// effect sheet.
			if (unit.slots[0] > 0) {
				SpriteRenderer.setColor(0.0f, 1.0f, 1.0f, 1.0f);
				// additive pass over the sprite
				GLES11.glBlendFunc(1, 1);
				if (mirror) {
					this.renderer.drawSprite(sprite, unit, unit.hpRatio, unit.posY
							+ BattleScene.groundY, unit.drawFrame, unit.gaugeRate);
				} else {
					this.renderer.drawSpriteFlipped(sprite, unit, unit.hpRatio, unit.posY
							+ BattleScene.groundY, unit.drawFrame, unit.gaugeRate);
				}
				// Returns to GL_ONE, GL_ONE_MINUS_SRC_ALPHA blending and a white tint before the
				// overlays.
				GLES11.glBlendFunc(1, 771);
				SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				// The overlay is scaled 0.8 for an idle plain unit and 1.3 for any unit that is
				// not idle; an idle party unit gets frame 0 unscaled.
				if (!unit.isBoosted && CombatMath.isIdle(unit)) {
					this.renderer.drawEffect(this.passiveSprite, unit.hpRatio, unit.posY
							+ BattleScene.groundY, 0.0f, 0.0f, 0.8f);
				} else if (!CombatMath.isIdle(unit)) {
					this.renderer.drawEffect(this.passiveSprite, unit.hpRatio, unit.posY
							+ BattleScene.groundY, 0.0f, 0.0f, 1.3f);
				} else {
					this.renderer.drawFrame(this.passiveSprite, unit.hpRatio, unit.posY
							+ BattleScene.groundY, 0.0f);
				}
				// tickStatus moves slots[1] from 442 to 500 one frame a tick and then sets it to
				// 0, which ends this overlay.
				if (unit.slots[1] >= 442) {
					this.renderer.drawFrame(this.passiveSprite, unit.hpRatio, unit.posY
							+ BattleScene.groundY, unit.slots[1]);
				}
			}
			if (unit.levelA == 3 && unit.stateTimer < 50) {
				SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			}
			// A head marker while an effect with attackRange 0 has uses left; it sits 60 above the
			// head point for party units and 35 for plain ones.
			if (unit.attackRange == 0 && unit.attackCount > 0) {
				if (unit.isBoosted) {
					this.renderer.drawFrame(this.passiveSprite, unit.headPos[0], unit.headPos[1]
							- 60.0f, unit.effectFrame);
				} else {
					this.renderer.drawFrame(this.passiveSprite, unit.headPos[0], unit.headPos[1]
							- 35.0f, unit.effectFrame);
				}
			}
			if (unit.actionPoints > 0) {
				// The frame cycles backward over 58 frames: actionPoints 150 gives 150 % 58 = 34
				// and frame 85. The overlay sits midway between the foot point and headPos[1] +
				// 30, shifted by zone toward the facing side.
				int frame = 120 - unit.actionPoints % 58 - 1;
				float cy = (unit.posY + BattleScene.groundY + unit.headPos[1] + 30f) / 2f;
				if (mirror) {
					this.renderer.drawFrameScaled(this.passiveSprite, unit.hpRatio + unit.zone, cy, 1.0f, frame);
				} else {
					this.renderer.drawFrameScaledFlipped(this.passiveSprite, unit.hpRatio - unit.zone, cy, 1.0f, frame);
				}
			}
			if (unit.skillRange > 0) {
				// skillRange 100 gives 100 % 59 = 41 and frame 563.
				int frame = 605 - unit.skillRange % 59 - 1;
				float cy = (unit.posY + BattleScene.groundY + unit.headPos[1] + 30f) / 2f;
				if (mirror) {
					this.renderer.drawFrameScaled(this.passiveSprite, unit.hpRatio, cy, 1.0f, frame);
				} else {
					this.renderer.drawFrameScaledFlipped(this.passiveSprite, unit.hpRatio, cy, 1.0f, frame);
				}
			}
			// Charge overlay, hidden while down; chillPower 240 gives 240 % 51 = 36 and frame 666.
			if (unit.chillTurns > 0 && unit.levelA != 3 && unit.levelA != 6) {
				int frame = 702 - unit.chillPower % 51;
				float cy = (unit.posY + BattleScene.groundY + unit.headPos[1] + 30f) / 2f;
				this.renderer.drawFrameScaled(this.passiveSprite, unit.hpRatio, cy, 1.0f, frame);
			}
		}
	}

	/**
	 * Spawns hit effects near the struck unit: x moves three quarters of zone to the left for
	 * isPlayer units and to the right for others, plus jitter that is wider for party units (30
	 * across, 50 up) than for plain ones (15, 30); zone 40 gives a 30 shift. shifted lifts the
	 * point 40 more, and isLarge replaces the normal effects with a single effect 3 at parameter
	 * 2.
	 */
	private void showDamageText(UnitState unit, boolean hasBonus, boolean shifted, boolean isLarge) {
		float x, y;
		if (unit.isBoosted) {
			if (unit.isPlayer) {
				x = unit.hpRatio - unit.zone * 3 / 4 - MathUtil.randomInt(30);
			} else {
				x = unit.hpRatio + unit.zone * 3 / 4 + MathUtil.randomInt(30);
			}
			y = unit.posY - 20.0f - MathUtil.randomInt(50);
		} else {
			if (unit.isPlayer) {
				x = unit.hpRatio - unit.zone * 3 / 4 - MathUtil.randomInt(15);
			} else {
				x = unit.hpRatio + unit.zone * 3 / 4 + MathUtil.randomInt(15);
			}
			y = unit.posY - 20.0f - MathUtil.randomInt(30);
		}
		if (shifted) {
			y -= 40.0f;
		}
		if (isLarge) {
			this.bossScene.game.battleScene.effectLayer.spawnEffect(3, x, y + BattleScene.groundY, 2.0f, 0);
		} else {
			if (hasBonus) {
				this.bossScene.game.battleScene.effectLayer.spawnEffect(5, x, y + BattleScene.groundY, 0.0f, 0);
			}
			if (unit.isBoosted) {
				this.bossScene.game.battleScene.effectLayer.spawnEffect(3, x, y + BattleScene.groundY, 1.0f, 0);
			} else {
				this.bossScene.game.battleScene.effectLayer.spawnEffect(3, x, y + BattleScene.groundY, 0.0f, 0);
			}
		}
	}

	/**
	 * Hits every opposing unit whose posX lies in [rightX - reach, rightX] and which is not above
	 * y = -300. Types 13..15 hit every opposing unit regardless of position. Damage is baseDamage
	 * times bonusRate.
	 */
	private void applyLaneAttack(int attackerIndex, float rightX, float range, int attackType) {
		UnitState attacker = this.units[attackerIndex];
		float rate = attacker.bonusRate;
		float reach = range;
		// Type -100 is the passive 11 splash from updateAttack: it widens the reach by 100 and
		// takes the passive value as the rate, so range 150 and value 40 cover 250 at 0.4 times
		// baseDamage.
		for (int i = 0; i < 2; i++) {
			if (attackType == -100 && attacker.buffSlotA[i] == 11) {
				reach = range + 100.0f;
				rate = (float) attacker.buffSlotB[i] / 100.0f;
			}
		}
		for (int index = 0; index < this.unitCount; index++) {
			// The splash skips the attacker's main target, which attackTarget already hit.
			if ((attackType != -100 || attacker.targetIndex != index) && index != attackerIndex) {
				UnitState enemy = this.units[index];
				// The && binds before the ||, so types 13 to 15 hit every opposing unit even when
				// airborne or out of range.
				if (enemy.isPlayer != attacker.isPlayer && (enemy.posY > -300.0f && (enemy.hpRatio <= rightX && enemy.hpRatio >= rightX - reach) || attackType == 13 || attackType == 14 || attackType == 15)) {
					this.applySkill(attacker, enemy, attacker.baseDamage * rate, attackType);
				}
			}
		}
	}

	/**
	 * Turns one lane hit into a side effect and damage. attackRate is the damage as scaled by the
	 * attacker's active effect, raised to at least 1, and skillType picks what happens to the
	 * target. Types 13 to 15 only shake the screen; every other type also shows the hit and adds
	 * the bonus-adjusted damage through bossScene.advance.
	 */
	public void applySkill(UnitState unit, UnitState target, float damage, int skillType) {
		float attackRate = CombatMath.scaleDamage(unit.attackRange, unit.effectValue, damage);
		float momentumGain = unit.moveSpeed;
		if (attackRate < 1.0f) {
			attackRate = 1.0f;
		}
		switch (skillType) {
			case 3:
				CombatMath.applySlow(target, 120, MathUtil.randomInt(10000));
				break;
			case 4:
				CombatMath.addShield(target, 120, MathUtil.randomInt(10000));
				break;
			case 6:
				// Types 6 to 9 push with fixed forces plus randomInt(5) tenths; type 9 also starts
				// a hurt state of strength 80 or more.
				CombatMath.addMomentum(target, 1.0f + MathUtil.randomInt(5) * 0.1f);
				break;
			case 7:
				CombatMath.addMomentum(target, 3.0f + MathUtil.randomInt(5) * 0.1f);
				break;
			case 8:
				CombatMath.addMomentum(target, 5.0f + MathUtil.randomInt(5) * 0.1f);
				break;
			case 9:
				CombatMath.addMomentum(target, 6.0f + MathUtil.randomInt(5) * 0.1f);
				this.setState(target, 8, MathUtil.randomInt(30) + 80);
				break;
			case 10:
				this.setState(target, 8, MathUtil.randomInt(10) + 40);
				break;
			case 11:
				this.setState(target, 8, MathUtil.randomInt(20) + 50);
				break;
			case 12:
				this.setState(target, 8, MathUtil.randomInt(25) + 60);
				break;
			case 13:
				this.bossScene.shakeAmount = 60.0f;
				break;
			case 14:
				this.bossScene.shakeAmount = 120.0f;
				break;
			case 15:
				this.bossScene.shakeAmount = 180.0f;
				break;
			case 16:
				CombatMath.raiseAiLevel(target, 300);
				break;
			case 17:
				// Heals the attacker over 44 ticks: tickStatus adds healPerTick each tick, so
				// attackRate 4400 adds 10 a tick and 440 in all, a tenth of the hit.
				unit.reviveCount = 44;
				unit.healPerTick += 0.1f * attackRate / (float) unit.reviveCount;
				break;
			case 18:
				CombatMath.applyKnockdown(unit, 180);
				break;
			case 19:
				CombatMath.applyBuff(target, 360);
				break;
			default:
				// Any other type pushes by the attacker's moveSpeed.
				CombatMath.addMomentum(target, momentumGain);
				break;
		}
		if (skillType != 13 && skillType != 14 && skillType != 15) {
			this.showDamageText(target, false, unit.isBoosted, false);
			// The battle scene's unit manager applies unit bonuses to the raw rate before it
			// counts toward the boss.
			float scaledDamage = this.bossScene.game.battleScene.unitManager.applyUnitBonus(unit, target, attackRate);
			this.bossScene.advance(scaledDamage);
			// Damage numbers appear only for a target with actionPoints <= 0 hit by a boosted
			// unit, and only while saveData.statValues[6] is 0.
			if (target.actionPoints <= 0 && unit.isBoosted && GameView.saveData.statValues[6] == 0) {
				this.bossScene.game.battleScene.effectLayer.spawnBullet(6, target.headPos[0], target.headPos[1] - 40.0f, (int) scaledDamage);
			}
		}
	}

	/**
	 * Puts the unit in party slot slot into the charged state: chillTurns 1 with a countdown of
	 * 240 ticks, or 230 when already charged. extended adds 60 (300 from fresh) and leaves the
	 * board alone; otherwise the board slot state becomes 61, which is at or above 46 so the unit
	 * keeps updating and drawing. Negative slot ids, such as the -100 removeUnit writes, are
	 * ignored.
	 */
	public void markCharged(int slot, boolean extended) {
		int unitIndex = this.bossScene.slotIds[slot];
		if (unitIndex >= 0) {
			if (this.units[unitIndex].chillTurns > 0) {
				this.units[unitIndex].chillPower = 230;
			} else {
				this.units[unitIndex].chillPower = 240;
			}
			this.units[unitIndex].chillTurns = 1;
			if (!extended) {
				this.bossScene.board.slotStates[slot] = 61;
			} else {
				this.units[unitIndex].chillPower += 60;
			}
			Sound.PlayEffSnd(10);
		}
	}

	/**
	 * Resolves one melee hit on units[targetIndex]; nothing happens when targetIndex is negative.
	 * The rate starts from baseDamage scaled by the active effect, is changed by the attacker's
	 * two passive slots, floored at 1, may become a burst, and then goes through applyUnitBonus
	 * into bossScene.advance; status passives of both sides roll afterwards.
	 */
	private void attackTarget(UnitState unit) {
		if (unit.targetIndex >= 0) {
			// Holds moveSpeed, the base push; momentumGain adds randomInt(10) tenths to it.
			float baseDamage = unit.moveSpeed;
			float momentumGain = MathUtil.randomInt(10) * 0.1f + baseDamage;
			float attackRate = CombatMath.scaleDamage(unit.attackRange, unit.effectValue, unit.baseDamage);
			boolean hasBoost = false;
			for (int i = 0; i < 2; i++) {
				switch (unit.buffSlotA[i]) {
					case 0:
						// every sixth hit gets the passive bonus
						unit.buffSlotC[i]++;
						if (unit.buffSlotC[i] >= 6) {
							unit.buffSlotC[i] = 0;
							attackRate += (unit.buffSlotB[i] * attackRate / 100);
							hasBoost = true;
						}
						break;
					case 19:
						if (MathUtil.randomInt(100) < unit.buffSlotB[i]) {
							CombatMath.applyHitStun(unit, 180);
						}
						break;
					case 21:
						if (MathUtil.randomInt(100) < unit.buffSlotB[i]) {
							momentumGain *= 5.0f;
						}
						break;
					case 23:
						// Below 30% hp the rate is scaled by the passive value as a percent, so
						// 150 gives 1.5 times.
						if (unit.hp[0] < unit.hp[1] * 0.3f) {
							attackRate *= (float) unit.buffSlotB[i] / 100.0f;
						}
						break;
				}
			}
			UnitState target = this.units[unit.targetIndex];
			if (attackRate < 1.0f) {
				attackRate = 1.0f;
			}
			for (int i = 0; i < 2; i++) {
				// Passive 2 adds its value as a percent; each slot without it adds chillTurns
				// percent while charged, so a charged 1000 with no passive 2 becomes 1010 and then
				// 1020.1.
				if (unit.buffSlotA[i] == 2) {
					attackRate += (unit.buffSlotB[i] * attackRate / 100);
					hasBoost = true;
				} else if (unit.chillTurns > 0) {
					attackRate += (unit.chillTurns * attackRate / 100);
					hasBoost = true;
				}
				// Passive 31 triples the rate on a successful roll and sets the target's burnPower
				// to 13, which tickStatus counts down.
				if (unit.buffSlotA[i] == 31 && MathUtil.randomInt(100) < unit.buffSlotB[i]) {
					attackRate += (2 * attackRate);
					target.burnPower = 13;
				}
				// A target with passive 30 sends its value as a percent of the rate to
				// bossScene.advance and sets the attacker's burnTurns to 11.
				if (target.buffSlotA[i] == 30) {
					unit.burnTurns = 11;
					this.bossScene.advance((float) target.buffSlotB[i] * attackRate / 100.0f);
					if (GameView.saveData.statValues[6] == 0) {
						this.bossScene.game.battleScene.effectLayer.spawnBullet(6, unit.headPos[0], unit.headPos[1] - 40.0f, (int) ((float) target.buffSlotB[i] * attackRate / 100.0f));
					}
				}
				if (unit.buffSlotA[i] == 22 && MathUtil.randomInt(100) < unit.buffSlotB[i]) {
					this.setState(target, 8, MathUtil.randomInt(20) + 110);
				}
			}
			CombatMath.applyAbilityEffect(target, unit);
			boolean isBurst = false;
			int stunDuration = 100;
			// Burst: skillTarget is the percent chance. It multiplies the rate by skillRatio,
			// doubles the push, lengthens the hurt state and charges the attacker's party slot.
			if (unit.skillTarget > MathUtil.randomInt(100)) {
				attackRate *= unit.skillRatio;
				momentumGain *= 2.0f;
				stunDuration = 200;
				this.markCharged(unit.turnOrder, false);
				isBurst = true;
			}
			CombatMath.addMomentum(target, momentumGain);
			// levelB 2 targets take the push but are not put into the hurt state.
			if (target.levelB != 2) {
				this.setState(target, 8, stunDuration + MathUtil.randomInt(40));
			}
			this.showDamageText(target, hasBoost, unit.isBoosted, false);
			float scaledDamage = this.bossScene.game.battleScene.unitManager.applyUnitBonus(unit, target, attackRate);
			this.bossScene.advance(scaledDamage);
			int stunDuration2 = 0;
			int chillDuration = 0;
			int armorDuration = 0;
			for (int i = 0; i < 2; i++) {
				if (unit.buffSlotA[i] == 3 && MathUtil.randomInt(100) < unit.buffSlotB[i]) {
					stunDuration2 = 240;
				}
				if (unit.buffSlotA[i] == 4 && MathUtil.randomInt(100) < unit.buffSlotB[i]) {
					chillDuration = 240;
				}
				if (unit.buffSlotA[i] == 5 && MathUtil.randomInt(100) < unit.buffSlotB[i]) {
					armorDuration = 360;
				}
				// A successful defensive roll on the target ends that slot's checks, so the
				// attacker's passive 20 in the same slot is not tried.
				if (target.buffSlotA[i] == 6 && MathUtil.randomInt(100) < target.buffSlotB[i]) {
					CombatMath.addShield(unit, 240, MathUtil.randomInt(10000));
					continue;
				}
				if (target.buffSlotA[i] == 10 && MathUtil.randomInt(100) < target.buffSlotB[i]) {
					CombatMath.applyHitStun(target, 180);
					continue;
				}
				if (target.actionPoints < 60 && target.buffSlotA[i] == 16 && MathUtil.randomInt(100) < target.buffSlotB[i]) {
					CombatMath.applyKnockdown(target, 180);
					continue;
				}
				if (target.isBoosted && unit.buffSlotA[i] == 20 && MathUtil.randomInt(100) < unit.buffSlotB[i]) {
					CombatMath.raiseAiLevel(target, 300);
				}
			}
			if (chillDuration > 0) {
				CombatMath.addShield(target, chillDuration, MathUtil.randomInt(10000));
			}
			if (stunDuration2 > 0) {
				CombatMath.applySlow(target, stunDuration2, MathUtil.randomInt(10000));
			}
			if (armorDuration > 0) {
				CombatMath.applyBuff(target, armorDuration);
			}
			// Damage numbers use bullet 7 for a burst and 6 otherwise.
			if (target.actionPoints <= 0 && unit.isBoosted && GameView.saveData.statValues[6] == 0) {
				if (isBurst) {
					this.bossScene.game.battleScene.effectLayer.spawnBullet(7, target.headPos[0], target.headPos[1] - 40.0f, (int) scaledDamage);
				} else {
					this.bossScene.game.battleScene.effectLayer.spawnBullet(6, target.headPos[0], target.headPos[1] - 40.0f, (int) scaledDamage);
				}
			}
		}
	}

	/**
	 * Resolves a hit by a projectile actor on units[targetIndex] and draws effects at x, y. It
	 * follows attackTarget using the actor's own passive arrays, but passive 1 boosts only against
	 * boosted targets and passive 2 only against others, the rate goes to bossScene.advance
	 * without applyUnitBonus, and effects go through the board's battleView.
	 */
	public void applyActorSkill(ActorState actor, int targetIndex, float x, float y) {
		float momentumGain;
		float attackRate = CombatMath.scaleDamage(actor.attackRange, actor.effectValue, actor.damage);
		boolean hasBoost = false;
		boolean isBurst = false;
		int stunDuration = 0;
		int chillDuration = 0;
		int armorDuration = 0;
		momentumGain = actor.knockback;
		for (int i = 0; i < 2; i++) {
			switch (actor.passiveTypes[i]) {
				case 0:
					// The passive 0 counter is read here but not changed.
					if (actor.passiveCounters[i] >= 6) {
						attackRate += (actor.passiveValues[i] * attackRate / 100);
						hasBoost = true;
					}
					break;
				case 21:
					if (MathUtil.randomInt(100) < actor.passiveValues[i]) {
						// Passive 21 multiplies the push by 10 here, twice the melee factor.
						momentumGain *= 10.0f;
					}
					break;
			}
		}
		UnitState target = this.units[targetIndex];
		if (attackRate < 1.0f) {
			attackRate = 1.0f;
		}
		for (int i = 0; i < 2; i++) {
			if (target.isBoosted) {
				if (actor.passiveTypes[i] == 1) {
					attackRate += (actor.passiveValues[i] * attackRate / 100);
					hasBoost = true;
				}
			} else if (actor.passiveTypes[i] == 2) {
				attackRate += (actor.passiveValues[i] * attackRate / 100);
				hasBoost = true;
			}
			if (actor.passiveTypes[i] == 31 && MathUtil.randomInt(100) < actor.passiveValues[i]) {
				attackRate += (2 * attackRate);
				target.burnPower = 13;
			}
			if (actor.passiveTypes[i] == 22 && MathUtil.randomInt(100) < actor.passiveValues[i]) {
				this.setState(target, 8, MathUtil.randomInt(20) + 150);
			}
		}
		// ownerIndex is -1 once removeUnit has taken out the owner, and then the owner's ability
		// effect is skipped.
		if (actor.ownerIndex >= 0) {
			CombatMath.applyAbilityEffect(target, this.units[actor.ownerIndex]);
		}
		// A positive critMultiplier marks a burst and charges the owner's party slot.
		if (actor.critMultiplier > 0.0f) {
			isBurst = true;
			attackRate *= actor.critMultiplier;
			momentumGain *= 2.0f;
			this.markCharged(actor.ownerSlot, false);
		}
		CombatMath.addMomentum(target, momentumGain);
		this.bossScene.advance(attackRate);
		for (int i = 0; i < 2; i++) {
			if (actor.passiveTypes[i] == 3 && MathUtil.randomInt(100) < actor.passiveValues[i]) {
				stunDuration = 240;
			}
			if (actor.passiveTypes[i] == 4 && MathUtil.randomInt(100) < actor.passiveValues[i]) {
				chillDuration = 240;
			}
			if (actor.passiveTypes[i] == 5 && MathUtil.randomInt(100) < actor.passiveValues[i]) {
				armorDuration = 360;
			}
			if (target.buffSlotA[i] == 10 && MathUtil.randomInt(100) < target.buffSlotB[i]) {
				CombatMath.applyHitStun(target, 180);
				continue;
			}
			if (target.actionPoints < 60 && target.buffSlotA[i] == 16 && MathUtil.randomInt(100) < target.buffSlotB[i]) {
				CombatMath.applyKnockdown(target, 180);
				continue;
			}
			if (target.isBoosted && actor.passiveTypes[i] == 20 && MathUtil.randomInt(100) < actor.passiveValues[i]) {
				CombatMath.raiseAiLevel(target, 300);
			}
		}
		if (chillDuration > 0) {
			CombatMath.addShield(target, chillDuration, MathUtil.randomInt(10000));
		}
		if (stunDuration > 0) {
			CombatMath.applySlow(target, stunDuration, MathUtil.randomInt(10000));
		}
		if (armorDuration > 0) {
			CombatMath.applyBuff(target, armorDuration);
		}
		if (target.actionPoints <= 0 && actor.fromGeneral && GameView.saveData.statValues[6] == 0) {
			if (isBurst) {
				this.bossScene.board.battleView.spawnBullet(7, target.headPos[0], target.headPos[1] - 40.0f, (int) attackRate);
			} else {
				this.bossScene.board.battleView.spawnBullet(6, target.headPos[0], target.headPos[1] - 40.0f, (int) attackRate);
			}
		}
		// A splash actor shows effect 6, flipped to match the actor; otherwise effect 3, preceded
		// by effect 5 when a passive raised the rate.
		if (actor.splashLevel > 0) {
			if (actor.isFlipped) {
				this.bossScene.board.battleView.spawnEffect(6, x, y+BattleScene.groundY, 0.0f, 1);
			} else {
				this.bossScene.board.battleView.spawnEffect(6, x, y+BattleScene.groundY, 0.0f, 0);
			}
		} else {
			if (hasBoost) {
				this.bossScene.board.battleView.spawnEffect(5, x, y+BattleScene.groundY, 0.0f, 0);
			}
			this.bossScene.board.battleView.spawnEffect(3, x, y+BattleScene.groundY, 0.0f, 0);
		}
	}

	/**
	 * Same placement as showDamageText without the large case, spawning through the board's
	 * battleView instead of the effect layer.
	 */
	private void showDamageNumbers(UnitState unit, boolean hasBonus, boolean shifted) {
		float x, y;
		if (unit.isBoosted) {
			if (unit.isPlayer) {
				x = unit.hpRatio - unit.zone * 3 / 4 - MathUtil.randomInt(30);
			} else {
				x = unit.hpRatio + unit.zone * 3 / 4 + MathUtil.randomInt(30);
			}
			y = unit.posY - 20.0f - MathUtil.randomInt(50);
		} else {
			if (unit.isPlayer) {
				x = unit.hpRatio - unit.zone * 3 / 4 - MathUtil.randomInt(15);
			} else {
				x = unit.hpRatio + unit.zone * 3 / 4 + MathUtil.randomInt(15);
			}
			y = unit.posY - 20.0f - MathUtil.randomInt(30);
		}
		if (shifted) {
			y -= 40.0f;
		}
		if (hasBonus) {
			this.bossScene.board.battleView.spawnEffect(5, x, y+BattleScene.groundY, 0.0f, 0);
		}
		if (unit.isBoosted) {
			this.bossScene.board.battleView.spawnEffect(3, x, y+BattleScene.groundY, 1.0f, 0);
		} else {
			this.bossScene.board.battleView.spawnEffect(3, x, y+BattleScene.groundY, 0.0f, 0);
		}
	}

	/**
	 * Applies the selected skill slot's bonus, divided by 100, to each isPlayer unit strictly
	 * between minX and maxX: a push of 60, a hurt state of strength 120 or more, a number showing
	 * the bonus cut to an int, and one bossScene.advance per unit hit, so three units in range
	 * advance it three times.
	 */
	public void hitUnitsInRange(float minX, float maxX) {
		int selectedSlot = GameView.saveData.selectedSlot;
		int slotLevel = GameView.saveData.skillLevel[selectedSlot];
		float bonus = UpgradeCurve.calcBonus(selectedSlot, slotLevel, true) / 100.0F;
		for (int i = 0; i < this.unitCount; i++) {
			UnitState target = this.units[i];
			if (!target.isPlayer) {
				continue;
			}
			if (target.hpRatio <= minX || target.hpRatio >= maxX) {
				continue;
			}
			CombatMath.addMomentum(target, 60.0F);
			this.setState(target, 8, MathUtil.randomInt(30) + 120);
			this.showDamageNumbers(target, true, false);
			this.bossScene.board.battleView.spawnBullet(9, target.hpRatio, target.posY+BattleScene.groundY-40.0f, (int) bonus);
			this.bossScene.advance(bonus);
		}
	}

	/**
	 * Runs state 8: while CombatMath.isIdle holds, the unit moves by velocityY with gravity 0.8 a
	 * tick until posY reaches the ground at 0.
	 */
	public void updateKnockback(int index) {
		UnitState unit = this.units[index];
		if (CombatMath.isIdle(unit)) {
			unit.posY += unit.velocityY;
			unit.velocityY += 0.8f;
			CombatMath.updateSpeed(unit, false);
			if (unit.posY >= 0.0f) {
				unit.posY = 0.0f;
				// a hard landing turns into a hit reaction
				if (unit.velocityY > 20.0f) {
					// The bounce is a new hurt state of strength fallSpeed * 4, so landing at 25
					// sends the unit up again at -10, because setState subtracts value / 10.
					float fallSpeed = unit.velocityY;
					unit.velocityY = 0.0f;
					this.setState(unit, 8, (int) (fallSpeed * 4.0f));
				} else {
					unit.velocityY = 0.0f;
					this.setState(unit, 0, 0);
				}
			}
		}
	}

	/**
	 * Runs state 7 unless frozen or guarding. Each hit slot's trajectory row gives attack type
	 * (column 1), offset (2) and range (3); the hit box's right edge is x minus offset for
	 * isPlayer units and x plus offset plus range for others, so a unit at 400 with offset 50 and
	 * range 200 strikes 450 to 650.
	 */
	public void updateRanged(int index) {
		float range;
		UnitState unit = this.units[index];
		if (unit.guardMode <= 0 && unit.slots[0] <= 0) {
			int hitSlot = CombatMath.takeNextHit(unit);
			if (hitSlot >= 0) {
				range = GameView.trajectories[unit.levelB][unit.levelC][hitSlot][3];
				this.applyLaneAttack(index, unit.isPlayer ? unit.hpRatio
						- GameView.trajectories[unit.levelB][unit.levelC][hitSlot][2]
						: unit.hpRatio
								+ GameView.trajectories[unit.levelB][unit.levelC][hitSlot][2]
								+ range, range,
						GameView.trajectories[unit.levelB][unit.levelC][hitSlot][1]);
			}
			unit.actionTicks += 1;
			if (CombatMath.advanceFrame(unit, 1.0f)) {
				// If the animation ends on a tick without a hit, a pending hit frame still fires
				// so it is not lost; the unit then waits attackDelay ticks in state 0.
				if (hitSlot < 0) {
					int nextSlot = CombatMath.peekNextFrame(unit);
					if (nextSlot >= 0) {
						range = GameView.trajectories[unit.levelB][unit.levelC][nextSlot][3];
						this.applyLaneAttack(index, unit.isPlayer ? unit.hpRatio
								- GameView.trajectories[unit.levelB][unit.levelC][nextSlot][2]
								: unit.hpRatio
										+ GameView.trajectories[unit.levelB][unit.levelC][nextSlot][2]
										+ range, range,
								GameView.trajectories[unit.levelB][unit.levelC][nextSlot][1]);
					}
				}
				this.setState(unit, 0, unit.attackDelay);
			}
		}
	}

	private void playHitSound(UnitState targetUnit) {
		Sound.PlayEffSnd(targetUnit.soundId + 4);
	}

	/**
	 * Runs state 2. Melee units (unitKind not 1) strike through attackTarget on each hit event,
	 * while ranged units (unitKind 1) spawn an actor at each frame listed in targets; in both
	 * cases attackRepeat above 1 restarts the frames instead of returning to state 0.
	 */
	public void updateAttack(int index) {
		UnitState unit = this.units[index];
		// A frozen unit does not advance its attack.
		if (unit.slots[0] > 0) {
			return;
		}
		float attackRate = unit.attackAnimSpeed;
		CombatMath.updateSpeed(unit, false);
		if (unit.guardMode > 0) {
			// Guard cancels the attack: the unit holds frame unitSlot and waits attackDelay ticks
			// in state 0.
			unit.drawFrame = unit.unitSlot;
			unit.speedLimit = unit.unitSlot;
			this.setState(unit, 0, unit.attackDelay);
			return;
		}
		if (unit.unitKind != 1) {
			int eventResult = CombatMath.nextHitEvent(unit);
			if (eventResult > 0) {
				this.attackTarget(unit);
				// Passive 11 also splashes critRate + 100 from posX toward the foe, excluding the
				// main target.
				for (int i = 0; i < 2; i++) {
					if (unit.buffSlotA[i] == 11) {
						this.applyLaneAttack(index, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100.0f,
								unit.critRate, -100);
					}
				}
			}
			// When the animation ends on a tick with no event, peekHitEvent catches one still due.
			if (CombatMath.advanceFrame(unit, unit.attackAnimSpeed)) {
				if (eventResult == 0) {
					eventResult = CombatMath.peekHitEvent(unit);
					if (eventResult > 0) {
						this.attackTarget(unit);
						for (int i = 0; i < 2; i++) {
							if (unit.buffSlotA[i] == 11) {
								this.applyLaneAttack(index, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100.0f,
										unit.critRate, -100);
							}
						}
					}
				}
				if (unit.attackRepeat > 1) {
					unit.attackRepeat -= 1;
					unit.speedLimit = unit.moveStep;
					unit.weaponType = 0;
				} else {
					this.setState(unit, 0, unit.attackDelay);
				}
			}
			// eventResult by now reflects either the regular event or the end-of-animation check.
			if (eventResult > 0) {
				this.playHitSound(unit);
			}
			return;
		}
		// ranged units fire an actor on each hit frame
		if (unit.weaponType < 3 && unit.targets[unit.weaponType] >= 0 && unit.speedLimit >= unit.targets[unit.weaponType]) {
			this.bossScene.actorManager.spawnFromUnit(unit,
					unit.targets[unit.weaponType] - 1, 15, index);
			this.playHitSound(unit);
			unit.weaponType += 1;
		}
		// A repeated attack plays faster: an anim speed of 1.0 becomes 2.0.
		if (unit.attackRepeat > 1) {
			attackRate += 1.0f;
		}
		if (CombatMath.advanceFrame(unit, attackRate)) {
			// The next hit frame is checked again at the end, so one reached on the final tick
			// still fires.
			if (unit.weaponType < 3 && unit.targets[unit.weaponType] >= 0 && unit.speedLimit >= unit.targets[unit.weaponType]) {
				this.bossScene.actorManager.spawnFromUnit(unit,
						unit.targets[unit.weaponType] - 1, 15, index);
				this.playHitSound(unit);
			}
			if (unit.attackRepeat > 1) {
				unit.attackRepeat -= 1;
				unit.speedLimit = unit.moveStep;
				unit.weaponType = 0;
			} else {
				this.setState(unit, 0, unit.attackDelay);
			}
		}
	}

	/**
	 * Picks the nearest opposing unit within critRate + randomInt(defense) + that unit's zone,
	 * skipping units in state 3 or at posY -50 or higher up, and puts the searcher into state 2
	 * aimed at it. Nothing is found while the searcher guards, is frozen, is in state 3 or 4, or
	 * stands left of x 0. For a boosted unit whose range buffer is at or below 0, nearbyEnemyCount
	 * also counts foes within 440 or within reach.
	 */
	private void findClosestTarget(int index) {
		float minDist = 99999.0f;
		int foundIndex = -1;
		UnitState unit = this.units[index];
		int range = MathUtil.randomInt(unit.defense);
		unit.nearbyEnemyCount = 0;
		if (unit.guardMode > 0 || unit.slots[0] > 0) {
			return;
		}
		for (int i = 0; i < this.unitCount; i++) {
			if (i == index) {
				continue;
			}
			UnitState enemy = this.units[i];
			if (unit.levelA == 3 || unit.levelA == 4 || unit.hpRatio < 0.0f) {
				continue;
			}
			if (enemy.levelA != 3 && enemy.isPlayer != unit.isPlayer) {
				float distance = Math.abs(unit.hpRatio - enemy.hpRatio);
				if (enemy.posY <= -50.0f) {
					continue;
				}
				if (distance < unit.critRate + range + enemy.zone && distance < minDist) {
					minDist = distance;
					foundIndex = i;
				}
				if (unit.isBoosted && unit.rangeBuf[0] <= 0.0f && (distance < 440.0f || distance < unit.critRate + range + enemy.zone)) {
					unit.nearbyEnemyCount += 1;
				}
			}
		}
		if (foundIndex >= 0) {
			this.setState(unit, 2, foundIndex);
		}
	}

	/**
	 * Runs state 1: the walk plays at 1 + coordU / 5, so coordU 5 gives 2. When updateSpeed(unit,
	 * true) returns 1 a charged unit searches for a target; any other result pins the frame to
	 * unitSlot.
	 */
	public void updateMelee(int index) {
		UnitState unit = this.units[index];
		CombatMath.advanceFrame(unit, 1.0f + unit.coordU / 5.0f);
		int isDone = CombatMath.updateSpeed(unit, true);
		if (isDone == 1) {
			if (unit.chillTurns > 0) {
				this.findClosestTarget(index);
			}
		} else {
			unit.speedLimit = unit.unitSlot;
		}
	}

	/**
	 * Runs state 0, the wait before the next search. A unit above ground with no skillCooldown
	 * falls with gravity 0.8, and its wait does not count down until it lands.
	 */
	public void updateWalk(int index) {
		UnitState unit = this.units[index];
		float attackRate = 1.0f;
		if (unit.posY < 0.0f && unit.skillCooldown <= 0) {
			unit.posY += unit.velocityY;
			unit.velocityY += 0.8f;
			if (unit.posY >= 0.0f) {
				unit.posY = 0.0f;
				attackRate = 1.0f;
			} else {
				// no base countdown while still in the air
				attackRate = 0.0f;
			}
		}
		CombatMath.advanceFrame(unit, 1.0f);
		if (CombatMath.updateSpeed(unit, false) == 0) {
			unit.drawFrame = unit.unitSlot;
		} else {
			unit.drawFrame = (int) unit.speedLimit;
		}
		// Charged, skill or sortKey units count down 5 a tick instead of 1, so a wait of 10 ends
		// in 2 ticks.
		if (unit.sortKey > 0 || unit.skillRange > 0 || unit.chillTurns > 0) {
			attackRate += 4.0f;
		}
		unit.stateTimer = (int) (unit.stateTimer - attackRate);
		if (unit.stateTimer <= 0) {
			this.findClosestTarget(index);
			// isPlayer and charged units go to state 1 even when the search just put them in state
			// 2; charged units then search again from updateMelee.
			if (unit.isPlayer || unit.chillTurns > 0) {
				this.setState(unit, 1, unit.attackDelay);
			}
		}
	}

	/**
	 * Advances a unit's timers once a tick before its state handler runs. Down units (states 3 and
	 * 6) only count toward a revive; the rest count down freeze, guard, range buffer, effects,
	 * heal over time, charge and boosts, and enter state 3 when hp is gone or x falls below -100.
	 * burnPower counts down in every state.
	 */
	private void tickStatus(int index) {
		UnitState unit = this.units[index];
		if (unit.levelA == 3 || unit.levelA == 6) {
			// revive: after a short delay the unit drops back in with part of its hp
			if (unit.skillLevel > 0 && unit.skillCooldown < ReviveTiming.maxFrame) {
				unit.skillCooldown++;
				if (unit.skillCooldown >= 18) {
					unit.levelA = 0;
					unit.posY = -490.0f;
					// skillLevel is the revive percent: 30 with max hp 1000 returns 300 hp, and
					// actionPoints 150 starts the overlay drawUnit shows.
					unit.hp[0] = unit.hp[1] * (float) unit.skillLevel / 100.0f;
					this.setState(unit, 0, 150);
					unit.skillLevel = 0;
					unit.actionPoints = 150;
				}
			}
		} else {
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
			// The range buffer drains 1 a tick for party units, pauses during a skill or hold, and
			// stops once it is at or below -200.
			if (unit.isBoosted && unit.rangeBuf[0] > -200.0f && unit.skillRange <= 0
					&& unit.holdTimer <= 0) {
				unit.rangeBuf[0] -= 1.0f;
			}
			if (unit.lanes[0] > 0) {
				unit.lanes[0]--;
				// lanes[1] climbs past 440 and wraps to 343, looping while lanes[0] lasts.
				if (unit.lanes[1]++ > 440) {
					unit.lanes[1] = 343;
				}
			}
			if (unit.actionPoints > -90) {
				unit.actionPoints--;
			}
			// The only place in this class that starts dying; advanceDying counts the 100-tick
			// wait down.
			if (unit.hp[0] <= 0.0f || (double) unit.hpRatio < -100.0) {
				this.setState(unit, 3, 100);
			}
			if (unit.blockCount > 0) {
				unit.blockCount--;
			}
			// skillCooldown keeps counting after a revive: from 19 to 100 the unit is pulled down
			// by 11500 / skillCooldown squared, 28.75 at 20, until it lands at 0; at
			// ReviveTiming.maxFrame the revive data is cleared.
			if (unit.skillCooldown > 0 && unit.skillCooldown < ReviveTiming.maxFrame) {
				if (unit.skillCooldown > 18 && unit.skillCooldown <= 100) {
					unit.posY += (11500.0f / (unit.skillCooldown * unit.skillCooldown));
					if (unit.posY > 0.0f) {
						unit.posY = 0.0f;
						unit.velocityY = 0.0f;
						unit.bounceSpeed = 0.0f;
					}
				}
				unit.skillCooldown++;
				if (unit.skillCooldown == ReviveTiming.maxFrame) {
					unit.skillLevel = 0;
					unit.velocityY = 0.0f;
					unit.bounceSpeed = 0.0f;
					unit.skillCooldown = 0;
				}
			}
			if (unit.counterChance < 200) {
				unit.counterChance++;
			}
			// An active effect ends when effectFrame reaches effectEndFrame, using up one of
			// attackCount.
			if (unit.attackRange != -1 && unit.attackCount > 0
					&& ++unit.effectFrame >= unit.effectEndFrame) {
				unit.attackRange = -1;
				unit.attackCount--;
			}
			// Heal over time from applySkill type 17: hp rises by healPerTick, capped at the
			// maximum, and lowHpFrame resets once hp is above 30%.
			if (unit.reviveCount > 0) {
				unit.hp[0] = unit.hp[0]
						+ unit.healPerTick;
				if (unit.hp[0] > unit.hp[1]) {
					unit.hp[0] = unit.hp[1];
				} else if (unit.hp[0] > unit.hp[1] * 0.3f) {
					unit.lowHpFrame = 0;
				}
				unit.blockCount = BattleScene.defaultCount;
				unit.reviveCount--;
				if (unit.reviveCount == 0) {
					unit.healPerTick = 0.0f;
				}
			}
			// gaugeRate grows 5% a tick up to 2.0 while autoAttack is set, taking 15 ticks from
			// 1.0, then shrinks 5% a tick back toward aimDelay.
			if (unit.gaugeRate < 2.0f && unit.autoAttack) {
				unit.gaugeRate += unit.gaugeRate / 20.0f;
				if (2.0f - unit.gaugeRate < 0.005f) {
					unit.gaugeRate = 2.0f;
					unit.autoAttack = false;
				}
			} else if (!unit.autoAttack && unit.gaugeRate > unit.aimDelay) {
				unit.gaugeRate -= unit.gaugeRate / 20.0f;
				if (unit.gaugeRate - unit.aimDelay < 0.005f) {
					unit.gaugeRate = unit.aimDelay;
				}
			}
			if (unit.sortKey > 0) {
				unit.sortKey--;
			}
			if (unit.holdTimer > 0) {
				unit.holdTimer--;
			}
			if (unit.burnTurns > 0) {
				unit.burnTurns--;
			}
			// The charge ends when chillPower reaches 0, except in state 7; the unit returns to
			// state 0 and its board slot state to 0.
			if (unit.chillTurns > 0) {
				unit.chillPower--;
				if (unit.chillPower <= 0 && unit.levelA != 7) {
					unit.chillTurns = 0;
					this.setState(unit, 0, 0);
					this.bossScene.board.slotStates[unit.turnOrder] = 0;
				}
			}
			if (unit.speedBoostTimer > 0) {
				// On the last tick of the speed boost, coordV and coordU are divided by 5.
				if (unit.speedBoostTimer == 1) {
					unit.coordV /= 5.0f;
					unit.coordU /= 5.0f;
				}
				unit.speedBoostTimer--;
			}
			for (int i = 0; i < 2; i++) {
				switch (unit.buffSlotA[i]) {
					case 23:
						// With passive 23 below 30% hp, lowHpFrame loops through 651..701; any
						// value outside that range restarts it at 651.
						if (unit.hp[0] < unit.hp[1] * 0.3f) {
							unit.lowHpFrame++;
							if (unit.lowHpFrame >= 651 && unit.lowHpFrame < 702) {
								continue;
							}
							unit.lowHpFrame = 651;
						}
						break;
				}
			}
		}
		if (unit.burnPower > 0) {
			unit.burnPower--;
		}
	}

	/**
	 * Counts stateTimer down in state 3, letting an airborne unit fall with gravity 0.8 meanwhile,
	 * and returns true on the tick it reaches 0, which is 100 ticks after tickStatus starts the
	 * state.
	 */
	private boolean advanceDying(int index) {
		boolean finished = false;
		UnitState unit = this.units[index];
		CombatMath.updateSpeed(unit, false);
		if (unit.posY < 0.0f) {
			unit.posY += unit.velocityY;
			unit.velocityY += 0.8f;
			if (unit.posY >= 0.0f) {
				unit.posY = 0.0f;
			}
			if (--unit.stateTimer <= 0) {
				finished = true;
			}
			return finished;
		}
		if (--unit.stateTimer <= 0) {
			finished = true;
		}
		return finished;
	}

	/**
	 * Removes a unit while keeping every stored pool index valid: a party unit's slot id becomes
	 * -100, higher slot ids, actor owners and target indices drop by one, references to the
	 * removed unit become -1, and later units are copied down one place. A targetIndex of 10000 is
	 * left untouched.
	 */
	private void removeUnit(int index) {
		if (!this.units[index].isPlayer && this.units[index].isBoosted
				&& this.units[index].turnOrder >= 0) {
			this.bossScene.slotIds[this.units[index].turnOrder] = -100;
		}
		for (int s = 0; s < this.bossScene.slotIds.length; s++) {
			if (this.bossScene.slotIds[s] > index) {
				this.bossScene.slotIds[s]--;
			}
		}
		for (int i = 0; i < this.bossScene.actorManager.count; i++) {
			ActorState actor = this.bossScene.actorManager.projectiles[i];
			if (actor.ownerIndex == index) {
				actor.ownerIndex = -1;
			} else if (actor.ownerIndex > index) {
				actor.ownerIndex--;
			}
		}
		for (int i = 0; i < this.unitCount; i++) {
			if (i == index || this.units[i].targetIndex == 10000) {
				continue;
			}
			if (this.units[i].targetIndex == index) {
				this.units[i].targetIndex = -1;
			} else if (this.units[i].targetIndex > index) {
				this.units[i].targetIndex--;
			}
		}
		// Entries are copied, so the old last state stays behind as stale data past the new
		// unitCount.
		for (int i = index; i < this.unitCount - 1; i++) {
			UnitState.copyFrom(this.units[i], this.units[i + 1]);
		}
		this.unitCount--;
	}

	public void updateUnits() {
		for (int index = 0; index < this.unitCount; index++) {
			int slot = this.units[index].turnOrder;
			// Party units whose board slot state lies in 0..45 are skipped entirely, including
			// tickStatus.
			if (slot >= 0 && this.bossScene.board.slotStates[slot] >= 0
					&& this.bossScene.board.slotStates[slot] < 46) {
				continue;
			}
			this.tickStatus(index);
			switch (this.units[index].levelA) {
				case 0:
					this.updateWalk(index);
					break;
				case 1:
					this.updateMelee(index);
					break;
				case 2:
					this.updateAttack(index);
					// sortKey above 0 runs the attack twice in one tick.
					if (this.units[index].sortKey > 0) {
						this.updateAttack(index);
					}
					break;
				case 3:
					if (this.advanceDying(index)) {
						this.removeUnit(index);
						// The next unit has moved into this index, so the loop visits it this
						// tick.
						index--;
					}
					break;
				// States 4, 5 and 6 have no handler; only tickStatus runs for them.
				case 4:
				case 5:
				case 6:
				default:
					break;
				case 7:
					this.updateRanged(index);
					break;
				case 8:
					this.updateKnockback(index);
					break;
			}
		}
	}

	// The names the boss scene and its HUD call these by.
	public void drawEnemyUnits() {
		drawBoostedUnits();
	}

	public void drawSpecialUnits() {
		drawBoostedSkillUnits();
	}

	public void setSkillReady(int slot, boolean extended) {
		markCharged(slot, extended);
	}

	/** A scheduled hit of the hero skill: the units between the two x values are struck. */
	public void applySequenceEvent(int minX, int maxX) {
		hitUnitsInRange(minX, maxX);
	}

	public void useSkill(int index) {
		// Skill use and playDeath share state 7, which updateRanged plays.
		playDeath(index);
	}
}
