/*
 * Pre-allocates 121 UnitState objects and treats the first unitCount of them as the live battle
 * roster. spawnUnit fills the next free slot from a table record plus save-data, guild and pet
 * bonuses. removeUnit compacts the array and remaps every stored index, and updateAll drives each
 * live unit once per tick: tickStatus counts timers and fires periodic slot skills, then the
 * unit's levelA value picks a per-state handler. Attacks flow from updateAttacking or updateRanged
 * into performAttack, handleUnitAttack or applySkill, and all of them end in
 * applyHitAndCheckDeath, which scales damage through computeDamage. loadResources must run before
 * updates, because dropEffectModel and reviveEffectModel frame counts are read every tick.
 */
package com.obreto.ms.kr.battle6;

import com.obreto.ms.battle.StageRecord;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleScene2;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.kr.battle.ActorState;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.GuildConfig;

/**
 * 전투 중 유닛 전부를 관리하는 매니저 클래스.
 * 유닛 스폰/사망/행동 상태 전환 등 전투의 핵심 로직을 담당한다.
 */
public class UnitManager {
	public static final int ENEMY_KIND_COUNT = 3;
	/**
	 * Thresholds for tryAdvanceWave: step n passes once maxHp is at or below totalHp times entry
	 * n. For example, with totalHp 50 the first step needs maxHp 40 or less and the second needs
	 * 30 or less.
	 */
	public static final float[] HP_RATIO_STEPS = { 0.8F, 0.6F, 0.4F, 0.2F, 0.0F };
	/**
	 * Number of HP_RATIO_STEPS thresholds already passed; reset sets it to 0 and tryAdvanceWave
	 * stops advancing it at 5.
	 */
	public int unlockStep;
	BattleScene2 state;
	SpriteRenderer drawer;
	/**
	 * Only indices below unitCount are live. The remaining objects are reused by spawnUnit, so any
	 * field it does not assign keeps the value left by the slot's previous occupant.
	 */
	public UnitState[] units;
	public int unitCount;
	public boolean[] loadedFlags;
	public boolean[] enemySpawnable;
	public boolean[] generalPresent;
	/**
	 * Per general index: 1 when only low-stage copies are fielded, 2 when only stage 3 or above, 3
	 * when both. It picks which general model files load, and spawnUnit copies it into a general's
	 * stunTurns, which updateDeath plays as a sound id.
	 */
	public int[] generalTier;
	int screenWidth;
	int screenHeight;
	/**
	 * The battle scene's unitRenderer. This class stores sprite arrays in it and hands state
	 * changes (setUnitState) and drawing to it, so it must exist on the battle scene before this
	 * constructor runs.
	 */
	com.obreto.ms.kr.battle.UnitManager effects;

	public UnitManager(BattleScene2 owner) {
		state = owner;
		drawer = owner.graphics;
		// All 121 objects are made once here; spawnUnit refuses a new unit at 120 live ones, so
		// the last slot is never filled by a spawn.
		units = new UnitState[121];
		for (int i = 0; i < 121; ++i) {
			units[i] = new UnitState();
		}

		unitCount = 0;
		screenWidth = Screen.designWidth;
		screenHeight = Screen.designHeight;
		effects = state.game.battleScene.unitRenderer;
	}

	/**
	 * 모든 유닛을 제거하고 전투 상태를 초기화한다.
	 */
	public void reset() {
		unitCount = 0;
		StageText.initTextPool();
		// With unitCount already 0, this resets all three commander slots in heroLevels to -1.
		refreshCommanderSlots();
		unlockStep = 0;
		// Both damage scale factors return to 350 at the start of each battle.
		DamageCalc.dmgScaleA = 350;
		DamageCalc.dmgScaleB = 350;
	}

	/**
	 * 전투에 필요한 스프라이트 모델/애니메이션/이펙트를 로드한다.
	 */
	public void loadResources() {
		// Loads are only queued through GameView. The empty SpriteList and ImageSheet objects are
		// created first so each queued event has a target to fill.
		effects.reviveEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(effects.reviveEffectModel, "ef_resurrect.fda");
		effects.dropEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(effects.dropEffectModel, "ef_unitdrop.fda");
		effects.passiveEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(effects.passiveEffectModel, "ef_passive.fda");
		effects.catModels = new SpriteList[effects.catTypes];
		effects.catAnims = new ImageSheet[effects.catTypes];
		effects.soldierModels = new SpriteList[effects.catTypes];
		effects.soldierAnims = new ImageSheet[effects.catTypes];
		int i;
		// Each cat type queues the same model and part-sheet names twice, into separate soldier
		// objects and separate cat objects, and unloadResources releases both sets.
		for (i = 0; i < effects.catTypes; ++i) {
			effects.soldierModels[i] = new SpriteList();
			effects.soldierAnims[i] = new ImageSheet();
			GameView.queueDrawTextEvent(effects.soldierModels[i], String.format("cat_t%02d.fda", new Object[] { i }));
			GameView.queueImageTextEvent(effects.soldierAnims[i],
					String.format("cat_t%02d_part00.ida", new Object[] { i }));
			effects.catModels[i] = new SpriteList();
			GameView.queueDrawTextEvent(effects.catModels[i], String.format("cat_t%02d.fda", new Object[] { i }));
			effects.catAnims[i] = new ImageSheet();
			GameView.queueImageTextEvent(effects.catAnims[i], String.format("cat_t%02d_part00.ida", new Object[] { i }));
		}

		// collectRequirements can add to these flags after the reset. The loop below then merges
		// the fielded generals into them.
		// Sized from the tables, which load after the scenes are made.
		loadedFlags = new boolean[GameView.flagCount];
		enemySpawnable = new boolean[GameView.specialEnemyCount];
		generalPresent = new boolean[GameView.heroCount];
		generalTier = new int[GameView.heroCount];
		MathUtil.fill(generalPresent, false);
		MathUtil.fill(generalTier, 0);
		// tallyTargets marks what this battle needs; enemySpawnable then decides which special
		// enemy models are queued below.
		state.game.battleScene.battleTurn.tallyTargets(loadedFlags, enemySpawnable, generalPresent, generalTier);
		effects.enemyModels = new SpriteList[3];
		effects.enemyAnims = new ImageSheet[3];

		for (i = 0; i < 3; ++i) {
			effects.enemyModels[i] = new SpriteList();
			GameView.queueDrawTextEvent(effects.enemyModels[i], String.format("t_enemy%02d.fda", new Object[] { i }));
			effects.enemyAnims[i] = new ImageSheet();
			GameView.queueImageTextEvent(effects.enemyAnims[i],
					String.format("t_enemy%02d_part00.ida", new Object[] { i }));
		}

		// Entries stay null for special enemies that are not marked spawnable, which is why
		// unloadResources checks for null before releasing.
		effects.specialModels = new SpriteList[GameView.specialEnemyCount];

		for (i = 0; i < GameView.specialEnemyCount; ++i) {
			if (enemySpawnable[i]) {
				effects.specialModels[i] = new SpriteList();
				GameView.queueDrawTextEvent(effects.specialModels[i],
						String.format("enemy_s%02d.fda", new Object[] { i }));
			}
		}

		int j;
		// Merges the three food panel slots into the general arrays. A slot's unit id maps to a
		// general index through toIndex, and its normalized stage picks the tier.
		for (i = 0; i < GameView.heroCount; ++i) {
			for (j = 0; j < 3; ++j) {
				int unitId = state.foodPanel.getUnitId(j);
				if (unitId >= 0) {
					int idx = DamageCalc.toIndex(unitId, true);
					int stage = DamageCalc.normalizeLevel(false, unitId, 1, true);
					if (idx == i) {
						generalPresent[i] = true;
						// Tier trace: a stage-3 copy on an empty entry gives 2, and on an entry
						// that already has a tier gives 3. A lower-stage copy keeps 1, but turns 2
						// into 3.
						if (stage >= 3) {
							if (generalTier[i] >= 1) {
								generalTier[i] = 3;
							} else {
								generalTier[i] = 2;
							}
						} else if (generalTier[i] > 1) {
							generalTier[i] = 3;
						} else {
							generalTier[i] = 1;
						}
					}
				}
			}
		}

		effects.generalModelA = new SpriteList[GameView.heroCount];
		effects.generalModelB = new SpriteList[GameView.heroCount];

		// Both objects are made for every present general. Tier 1 fills only A with the _0 model,
		// tier 2 only B with _1, and tier 3 fills both; the other stays empty but is still
		// released later.
		for (i = 0; i < GameView.heroCount; ++i) {
			if (generalPresent[i]) {
				effects.generalModelA[i] = new SpriteList();
				effects.generalModelB[i] = new SpriteList();
				if (generalTier[i] == 2) {
					GameView.queueDrawTextEvent(effects.generalModelB[i],
							String.format("general%03d_1.fda", new Object[] { i }));
				} else if (generalTier[i] == 3) {
					GameView.queueDrawTextEvent(effects.generalModelB[i],
							String.format("general%03d_1.fda", new Object[] { i }));
					GameView.queueDrawTextEvent(effects.generalModelA[i],
							String.format("general%03d_0.fda", new Object[] { i }));
				} else {
					GameView.queueDrawTextEvent(effects.generalModelA[i],
							String.format("general%03d_0.fda", new Object[] { i }));
				}
			}
		}

	}

	/**
	 * 로드한 이펙트, 유닛, 장수 리소스를 해제한다.
	 */
	public void unloadResources() {
		// Everything is released and then nulled, so a later loadResources starts from fresh
		// objects and arrays.
		ResourceLoader.release(effects.reviveEffectModel);
		effects.reviveEffectModel = null;
		ResourceLoader.release(effects.dropEffectModel);
		effects.dropEffectModel = null;
		ResourceLoader.release(effects.passiveEffectModel);
		effects.passiveEffectModel = null;

		int i;
		for (i = 0; i < effects.catTypes; ++i) {
			ResourceLoader.release(effects.soldierModels[i]);
			effects.soldierModels[i] = null;
			ResourceLoader.release(effects.soldierAnims[i]);
			effects.soldierAnims[i] = null;
			ResourceLoader.release(effects.catModels[i]);
			effects.catModels[i] = null;
			ResourceLoader.release(effects.catAnims[i]);
			effects.catAnims[i] = null;
		}

		effects.soldierModels = null;
		effects.soldierAnims = null;
		effects.catModels = null;
		effects.catAnims = null;

		for (i = 0; i < 3; ++i) {
			ResourceLoader.release(effects.enemyModels[i]);
			effects.enemyModels[i] = null;
			ResourceLoader.release(effects.enemyAnims[i]);
			effects.enemyAnims[i] = null;
		}

		effects.enemyModels = null;
		effects.enemyAnims = null;

		// Null entries mark special enemies that were never loaded, so only the filled ones are
		// released.
		for (i = 0; i < effects.specialModels.length; ++i) {
			if (effects.specialModels[i] != null) {
				ResourceLoader.release(effects.specialModels[i]);
			}

			effects.specialModels[i] = null;
		}

		effects.specialModels = null;

		// Iterates over GameView.heroCount, so that count must match the one loadResources used to
		// size these arrays.
		for (i = 0; i < GameView.heroCount; ++i) {
			if (effects.generalModelA[i] != null) {
				ResourceLoader.release(effects.generalModelA[i]);
			}

			effects.generalModelA[i] = null;
			if (effects.generalModelB[i] != null) {
				ResourceLoader.release(effects.generalModelB[i]);
			}

			effects.generalModelB[i] = null;
		}

		effects.generalModelA = null;
		effects.generalModelB = null;
	}

	/**
	 * 유닛 하나를 목록 끝에 새로 배치한다.
	 * @return 배치에 성공하면 true, 유닛 수가 이미 120이면 false
	 */
	public boolean spawnUnit(int unitType, boolean isPlayer, boolean isEnemy, int level, int starRank, int hpPercent,
			int upgradeLevel) {
		// The live-unit cap is 120 even though 121 slots exist; callers such as the summon skills
		// check the boolean result.
		if (unitCount >= 120) {
			return false;
		} else {
			// Every field read later must be set below, because this object keeps whatever the
			// previous occupant left in it.
			UnitState unit = units[unitCount];
			boolean midRange;
			// For generals (isEnemy), unitType packs the row as unitType % 1000 and the level
			// column as unitType / 1000, so 2005 gives levelB 5 and levelC 2. Player soldiers map
			// through DamageCalc and may be mid-range; enemy soldiers take their row from
			// rowIndex.
			if (isPlayer) {
				if (isEnemy) {
					unit.levelB = unitType % 1000;
					unit.levelC = unitType / 1000;
					midRange = false;
				} else {
					unit.levelB = unitType;
					midRange = DamageCalc.isMidRange(unit.levelB);
					unit.levelB = DamageCalc.toIndex(unit.levelB, isEnemy);
					unit.levelC = DamageCalc.normalizeLevel(midRange, unit.levelB, level, isEnemy);
				}
			} else if (isEnemy) {
				unit.levelB = unitType % 1000;
				unit.levelC = unitType / 1000;
				midRange = false;
			} else {
				unit.levelB = unitType;
				unit.levelC = DamageCalc.rowIndex(unitType, level);
				midRange = false;
			}
			unit.isSummoned = false;
			unit.turnOrder = starRank;
			unit.statusA = level;
			unit.isPlayer = isPlayer;
			unit.isBoosted = isEnemy;
			unit.gaugeRate = 1.0F;
			unit.silenced = false;
			unit.isHidden = false;
			StageRecord record;
			// Generals on either side read generalData. Player soldiers read midUnitData or
			// unitDataBase, and enemy soldiers read enemyUnitData. Non-mid soldiers also start
			// silenced.
			if (isPlayer) {
				if (isEnemy) {
					record = GameView.generalData[unit.levelB][unit.levelC];
				} else if (!midRange) {
					record = GameView.unitDataBase[unit.levelB][unit.levelC];
					unit.silenced = true;
				} else {
					record = GameView.midUnitData[unit.levelC];
				}
			} else if (isEnemy) {
				record = GameView.generalData[unit.levelB][unit.levelC];
			} else {
				record = GameView.enemyUnitData[unit.levelC];
				unit.silenced = true;
			}

			// A non-negative hpPercent overrides the record's element. statusB is used as the
			// attacking element and the defending element in computeDamage.
			if (hpPercent >= 0) {
				unit.statusB = hpPercent;
			} else {
				unit.statusB = record.element;
			}

			unit.gradeLevel = record.grade + 1;
			unit.statusC = record.tier;
			unit.zone = record.bodyWidth;
			unit.pullForce = record.pullForce;
			unit.quickness = record.quickness;
			unit.xOffset = record.xOffset;
			unit.formation = record.formation;
			unit.critRate = record.attackRange;
			unit.defense = record.rangeVariance;
			unit.attackPower = record.attackPower;
			unit.slotA = record.slotA;
			// For example, a record moveSpeed of 50 gives 1.5. This value is the default knockback
			// in applySkill and performAttack.
			unit.moveSpeed = record.moveSpeed / 100.0F;
			unit.moveSpeed *= 3.0F;
			unit.coordV = DamageCalc.scaledStatAlt(unit.levelC, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC,
					unit.isSummoned);
			// updateWalking advances walk frames by 1 + coordU / 5 per tick, so coordV 50 gives
			// coordU 5 and two frames per tick.
			unit.coordU = unit.coordV / 10.0F;
			unit.targets[0] = record.hitFrames[0];
			unit.targets[1] = record.hitFrames[1];
			unit.targets[2] = record.hitFrames[2];
			unit.orderSlot = record.orderSlot;
			// Generals get their name interned for display, their general tier as the death sound
			// id, and a crit setup: skillTarget 5 is compared with MathUtil.random(100) in
			// performAttack, and skillRatio 1.5 is the multiplier. Soldiers get kind 1 when the
			// record has an order slot, which makes updateAttacking fire projectiles instead of
			// striking.
			if (isEnemy) {
				unit.parryCount = StageText.internText(record.name);
				StageText.internText(" " + unit.statusA);
				unit.unitKind = record.unitKind;
				unit.stunTurns = generalTier[unit.levelB];
				unit.skillTarget = 5;
				unit.skillRatio = 1.5F;
			} else {
				if (unit.orderSlot > 0) {
					unit.unitKind = 1;
				} else {
					unit.unitKind = 0;
				}

				unit.skillTarget = 0;
				unit.skillRatio = 0.0F;
			}

			unit.chainCount = -1;
			unit.attackCount = 0;
			unit.unitSlot = record.idleFrame;
			unit.evadeRate = 1.0F;
			unit.jumpHeight = 0.0F;
			unit.fireResist = record.attackDelay;
			unit.lateralSpeed = record.lateralSpeed;
			unit.baseDamage = DamageCalc.levelValueAlt(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer,
					unit.levelB, unit.statusC, unit.isSummoned);
			unit.baseDamage = DamageCalc.applyBonuses(unit);
			unit.posXY[1] = DamageCalc.growthValueAlt(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB,
					unit.statusC, unit.isSummoned);
			// Only hero slots 0..3 get the tower rows' bonus (704's levels): 2% damage and 4% HP
			// per level. For example, level 5 gives +10% damage and +20% HP.
			if (starRank >= 0 && starRank < 4) {
				unit.baseDamage += unit.baseDamage * (float) GameView.saveData.handCosts[starRank] * 2.0F / 100.0F;
				unit.posXY[1] += unit.posXY[1] * (float) GameView.saveData.handCosts[starRank] * 4.0F / 100.0F;
			}

			// baseAttack keeps the damage after the slot bonus, before the hero upgrade, guild,
			// pet, player-side and summon multipliers applied below.
			unit.baseAttack = unit.baseDamage;
			unit.isFlying = false;
			unit.weaponType = 0;
			unit.hpMax = 0;
			if (midRange) {
				unit.visualId = record.visualIdAlt;
			} else {
				unit.visualId = record.visualId;
			}

			// The hit-flash countdown starts full, and tickStatus lowers it by one each tick.
			unit.blockCount = BattleScene.hitFlashFrames;
			unit.aiWeightP = 0.0F;
			// Only generals take their first skill slot from the record. Soldiers and the second
			// slot start with -1, meaning no skill.
			if (unit.isBoosted && record.skillCount > 0) {
				unit.buffSlotA[0] = record.skillType;
				unit.buffSlotB[0] = record.skillValue;
			} else {
				unit.buffSlotA[0] = -1;
				unit.buffSlotB[0] = 0;
			}

			unit.burnTurns = 0;
			unit.burnPower = 0;
			unit.buffSlotC[0] = 0;
			unit.buffSlotC[1] = 0;
			unit.buffSlotA[1] = -1;
			unit.buffSlotB[1] = 0;
			if (unit.isBoosted) {
				// rangeBuf works as a per-general countdown. Index 1 is its start value and index
				// 0 is lowered by tickStatus toward -200. updateTarget counts nearby enemies into
				// lineSlot only once index 0 is at or below 0.
				unit.rangeBuf[1] = CombatMath.getInitialValue(record, upgradeLevel);
			} else {
				unit.rangeBuf[1] = 0.0F;
			}

			unit.damageRate = CombatMath.getInitialRate(record, upgradeLevel);
			unit.dodgeCount = record.dodgeFrame;
			unit.slots[0] = 0;
			unit.slots[1] = 0;
			unit.guardMode = 0;
			unit.lanes[0] = 0;
			unit.lanes[1] = 0;
			unit.sortKey = 0;
			// actionPoints above 0 blocks all hits in applyHitAndCheckDeath. tickStatus lowers it
			// only while it is above -90, so -90 is the resting value, and a revival sets 150
			// ticks of immunity.
			unit.actionPoints = -90;
			unit.aimDelay = unit.gaugeRate;
			unit.autoAttack = false;
			unit.skillLevel = 0;
			unit.skillCooldown = 0;
			unit.skillRange = 0;
			unit.skillPower = 0;
			unit.resistances[0] = 0.0F;
			unit.resistances[1] = 0.0F;
			unit.resistances[2] = 0.0F;
			unit.resistances[3] = 0.0F;
			unit.reviveCount = 0;
			unit.cooldownRate = 0.0F;
			// counterChance at 200 hides the fading death message. updateDeath sets it to 0 for
			// generals, and tickStatus counts it back up to 200.
			unit.counterChance = 200;
			// For these attack kinds, damageRate is fixed at 1.0 instead of the record's
			// upgrade-based rate. handleUnitAttack also takes their hit range from the mid-unit
			// frame table.
			if (CombatMath.isState2(unit) || CombatMath.isState6Or16(unit) || CombatMath.isState8(unit)
					|| CombatMath.isState9(unit) || CombatMath.isState14(unit) || CombatMath.isState7(unit) || CombatMath.isState9(unit) || CombatMath.isState11(unit)
					|| CombatMath.isState12(unit) || CombatMath.isState15(unit) || CombatMath.isState17(unit) || CombatMath.isState20Or21(unit)) {
				unit.damageRate = 1.0F;
			}

			unit.buffTurns = 0;
			unit.buffPower = 0;
			unit.debuffTurns = 0;
			unit.debuffPower = 0;
			unit.shieldValue = 0;
			unit.shieldTurns = 0;
			unit.healPower = 0;
			unit.chillPower = 0;
			unit.chillTurns = 0;
			// starRank also serves as a hero-slot index here. Values 0 to 99 read heroSlots, while
			// summons spawned with 100 or 1000 skip this whole block.
			if (starRank >= 0 && starRank < 100) {
				int heroSlot = GameView.saveData.heroSlots[starRank];
				// Per-hero upgrade counts apply only to enemy-side generals. Each count is stored
				// in a unit field and then scales one stat by the matching UPGRADE_CHANCES row:
				// damage, HP, rangeBuf, attack delay, crit chance and crit ratio.
				if (!isPlayer && isEnemy && heroSlot >= 0) {
					if (GameView.saveData.heroes.get(heroSlot).countLimit > 0) {
						unit.buffTurns = GameView.saveData.heroes.get(heroSlot).countLimit;
					}

					if (GameView.saveData.heroes.get(heroSlot).rollCount > 0) {
						unit.buffPower = GameView.saveData.heroes.get(heroSlot).rollCount;
					}

					if (GameView.saveData.heroes.get(heroSlot).hitCount > 0) {
						unit.debuffTurns = GameView.saveData.heroes.get(heroSlot).hitCount;
					}

					if (GameView.saveData.heroes.get(heroSlot).buffCount > 0) {
						unit.debuffPower = GameView.saveData.heroes.get(heroSlot).buffCount;
					}

					if (GameView.saveData.heroes.get(heroSlot).defenseCount > 0) {
						unit.shieldValue = GameView.saveData.heroes.get(heroSlot).defenseCount;
					}

					if (GameView.saveData.heroes.get(heroSlot).healCount > 0) {
						unit.shieldTurns = GameView.saveData.heroes.get(heroSlot).healCount;
					}

					if (GameView.saveData.heroes.get(heroSlot).attackCount > 0) {
						unit.healPower = GameView.saveData.heroes.get(heroSlot).attackCount;
					}

					// A first count of 5 or more adds 10 to resistances[3], the all-element
					// percentage in computeDamage. A first count of 10 or more adds one level to
					// each of the six other counts, including ones that were 0.
					if (unit.buffTurns >= 5) {
						unit.resistances[3] += 10.0F;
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
						// For example, a row value of 5 with buffPower 2 raises damage by 10
						// percent.
						unit.baseDamage += unit.baseDamage * (float) GameConfig2.UPGRADE_CHANCES[0][1] / 100.0F * (float) unit.buffPower;
					}

					if (unit.debuffTurns > 0) {
						float[] hp = unit.posXY;
						hp[1] += hp[1] * (float) GameConfig2.UPGRADE_CHANCES[1][1] / 100.0F * (float) unit.debuffTurns;
					}

					if (unit.debuffPower > 0) {
						unit.rangeBuf[1] -= unit.rangeBuf[1] * (float) GameConfig2.UPGRADE_CHANCES[2][1] / 100.0F * (float) unit.debuffPower;
					}

					if (unit.shieldValue > 0) {
						// fireResist is the wait in state 0 after an attack. For example,
						// attackDelay 60 with a row value of 5 and shieldValue 2 gives 60 - 6 =
						// 54.
						unit.fireResist = (int) ((float) unit.fireResist
								- (float) record.attackDelay * (float) GameConfig2.UPGRADE_CHANCES[3][1] / 100.0F * (float) unit.shieldValue);
					}

					if (unit.shieldTurns > 0) {
						unit.skillTarget += GameConfig2.UPGRADE_CHANCES[4][1] * unit.shieldTurns;
					}

					if (unit.healPower > 0) {
						unit.skillRatio += (float) GameConfig2.UPGRADE_CHANCES[5][1] / 100.0F * (float) unit.healPower;
					}
				}

				if (heroSlot >= 0 && GameView.saveData.heroes.get(heroSlot).bonusA > 0) {
					// This multiplies damage by 1 + bonusA * growthRate; for example, a growthRate
					// of 0.02 and bonusA 3 give 1.06 times the damage.
					float attackGrowth = GuildConfig.growthRate * unit.baseDamage;
					unit.baseDamage = GameView.saveData.heroes.get(heroSlot).bonusA * attackGrowth + unit.baseDamage;
				}

				if (heroSlot >= 0 && GameView.saveData.heroes.get(heroSlot).bonusB > 0) {
					float[] hp = unit.posXY;
					float hpGrowth = GuildConfig.decayRate * unit.posXY[1];
					hp[1] = GameView.saveData.heroes.get(heroSlot).bonusB * hpGrowth + hp[1];
				}
			}

			// Pet effects apply only to non-player units, and only when pet slot [3][0] is
			// equipped. The first gauge unit's effectType selects the effect: 3 raises general
			// damage, 4 raises general HP, 11 raises coordV and cuts fireResist for all, and 12
			// raises soldier HP and damage, each by effectChance percent.
			if (GameView.saveData.equippedPets[3][0] >= 0 && !unit.isPlayer) {
				switch (state.gauge.playerUnits[0].effectType) {
				case 3:
					if (unit.isBoosted) {
						unit.baseDamage += unit.baseDamage * state.gauge.playerUnits[0].effectChance / 100.0F;
					}
					break;
				case 4:
					if (unit.isBoosted) {
						unit.posXY[1] += unit.posXY[1] * state.gauge.playerUnits[0].effectChance / 100.0F;
					}
					break;
				case 11:
					unit.coordV += unit.coordV * state.gauge.playerUnits[0].effectChance / 100.0F;
					unit.fireResist = (int) ((float) unit.fireResist - (float) unit.fireResist * state.gauge.playerUnits[0].effectChance / 100.0F);
					break;
				case 12:
					if (!unit.isPlayer && !unit.isBoosted) {
						unit.posXY[1] += unit.posXY[1] * state.gauge.playerUnits[0].effectChance / 100.0F;
						unit.baseDamage += unit.baseDamage * state.gauge.playerUnits[0].effectChance / 100.0F;
					}
					break;
				default:
					break;
				}
			}

			unit.poisonPower = 0;
			// Player units start at designWidth - 50 and enemy units at x 120, with hpRatio
			// serving as the horizontal position. Player HP is multiplied by 2.5 for mid-range
			// units and by 3 otherwise, and player damage by 1.8.
			if (isPlayer) {
				unit.hpRatio = (float) (Screen.designWidth - 50);
				if (midRange) {
					unit.posXY[1] *= 2.5F;
				} else {
					unit.posXY[1] *= 3.0F;
				}

				unit.baseDamage *= 1.8F;
			} else {
				unit.hpRatio = 120.0F;
			}

			unit.mpRatio = 0.0F;
			unit.levelA = 0;
			unit.drawFrame = 0;
			effects.setUnitState(unit, 0, 10);
			// speedLimit acts as the animation frame cursor and is cast to int wherever it indexes
			// frames.
			unit.speedLimit = (float) unit.moveStep;
			// Runs before unitCount grows, so the new unit cannot find itself as the aura holder.
			int linkedIndex = this.findTargetIndex(unit);

			int i;
			// Auras apply in both directions. A new holder of skill 13 or 27 applies it to
			// existing matching units through applyAreaHit, and a new unit receives an existing
			// holder's aura through startAttack with effect 58.
			for (i = 0; i < 2; ++i) {
				if (unit.buffSlotA[i] == 13 || unit.buffSlotA[i] == 27) {
					this.applyAreaHit(unitCount, 0, unit.buffSlotB[i], unit.buffSlotA[i]);
				}

				if (linkedIndex >= 0 && (units[linkedIndex].buffSlotA[i] == 13 || units[linkedIndex].buffSlotA[i] == 27)) {
					CombatMath.startAttack(unit, 0, 58, units[linkedIndex].buffSlotB[i]);
				}
			}

			for (i = 0; i < 2; ++i) {
				// A kind-1 unit with skill 0 starts that slot's counter at 1. performAttack fires
				// skill 0 on every sixth count.
				if (unit.buffSlotA[i] == 0 && unit.unitKind == 1) {
					unit.buffSlotC[i] = 1;
				}
			}

			// starRank 1000 marks the stronger summon from skill 32. It gets 1.5 times HP and
			// damage, and autoAttack makes tickStatus grow gaugeRate to 2 and then settle at
			// aimDelay 1.4.
			if (starRank == 1000) {
				unit.posXY[1] *= 1.5F;
				unit.baseDamage *= 1.5F;
				unit.aimDelay = 1.4F;
				unit.autoAttack = true;
			}

			// Current HP and the current rangeBuf are copied from their maximums only after every
			// multiplier, so new units start full.
			unit.posXY[0] = unit.posXY[1];
			unit.rangeBuf[0] = unit.rangeBuf[1];
			unit.skillCost = 0;
			++unitCount;
			// Runs after the count grows so that a new enemy general is registered in heroLevels.
			refreshCommanderSlots();
			return true;
		}
	}

	/**
	 * Returns the first same-side unit whose slot holds the aura matching the new unit: 13 for
	 * soldiers, 27 for generals. A skill-13 holder with statusC above 0 makes the whole search
	 * return -1 instead of continuing.
	 */
	public int findTargetIndex(UnitState unit) {
		for (int i = 0; i < unitCount; ++i) {
			UnitState other = units[i];

			for (int slot = 0; slot < 2; ++slot) {
				if (unit.isPlayer == other.isPlayer) {
					if (!unit.isBoosted && other.buffSlotA[slot] == 13) {
						if (other.statusC > 0) {
							i = -1;
						}

						return i;
					}

					if (unit.isBoosted && other.buffSlotA[slot] == 27) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Applies effect 58 with the given amount to every other same-side unit that has chainCount
	 * -1, statusC at or below 0, and the same general or soldier kind as the skill (27 for
	 * generals, 13 for soldiers). spawnUnit passes mode 0; any other mode uses effect id 0.
	 */
	private void applyAreaHit(int sourceIndex, int mode, float amount, int skillType) {
		UnitState source = units[sourceIndex];
		boolean side = source.isPlayer;
		boolean boosted = skillType == 27;
		int effectId;
		switch (mode) {
		case 0:
			side = source.isPlayer;
			effectId = 58;
			break;
		default:
			effectId = 0;
			break;
		}

		for (int i = 0; i < unitCount; ++i) {
			if (i != sourceIndex) {
				UnitState other = units[i];
				if (side == other.isPlayer && other.chainCount == -1 && other.isBoosted == boosted
						&& other.statusC <= 0) {
					CombatMath.startAttack(other, mode, effectId, amount);
				}
			}
		}

	}

	public void setLastUnitState(int stateId) {
		// Targets units[unitCount - 1], the newest unit, so unitCount must be above 0.
		effects.setUnitState(units[unitCount - 1], stateId, 0);
	}

	public boolean canAct(int unitIndex) {
		// A unit can act only on the ground (mpRatio not negative) and with neither the guardMode
		// timer nor the slots[0] timer running.
		return !(units[unitIndex].mpRatio < 0.0F) && units[unitIndex].guardMode <= 0 && units[unitIndex].slots[0] <= 0;
	}

	/**
	 * Gives a general a pending revival from another same-side general's skill 28 or 33. Each
	 * granting slot fires once (its counter becomes 1), and a unit that already has skillLevel
	 * above 0 is skipped. The self-test compares levelB, current HP and rangeBuf rather than
	 * object identity.
	 */
	public void applyDebuffEffects(UnitState unit) {
		if (unit.isBoosted) {
			for (int i = 0; i < unitCount; ++i) {
				UnitState other = units[i];
				if (other.isBoosted && unit.isPlayer == other.isPlayer
						&& (other.levelB != unit.levelB || other.posXY[0] != unit.posXY[0] || other.rangeBuf[0] != unit.rangeBuf[0])) {
					for (int slot = 0; slot < 2; ++slot) {
						if (other.isBoosted) {
							if ((other.buffSlotA[slot] == 28 || other.buffSlotA[slot] == 33) && other.buffSlotC[slot] == 0
									&& unit.skillLevel <= 0) {
								Sound.PlayEffSnd(22);
								unit.skillLevel = other.buffSlotB[slot];
								other.buffSlotC[slot] = 1;
								unit.skillCooldown = 0;
								unit.skillCost = 0;
								CombatMath.applyKnockdown(unit, 180);
								unit.chillTurns = 0;
								unit.chillPower = 0;
								if (other.buffSlotA[slot] == 33) {
									unit.chillTurns = other.buffSlotB[slot];
									// Skill 33 also sets chillTurns to the skill value, which
									// performAttack adds as a damage percentage against soldiers.
									unit.chillPower = 999999999;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Rebuilds heroLevels from scratch. Each enemy-side general whose turnOrder is 0, 1 or 2
	 * stores its unit index in that slot, and setting slot to 3 ends the inner search. If two
	 * generals share a turnOrder, the later index wins. It must rerun whenever indices change.
	 */
	private void refreshCommanderSlots() {

		for (int i = 0; i < 3; ++i) {
			state.heroLevels[i] = -1;
		}

		for (int unitIndex = 0; unitIndex < unitCount; ++unitIndex) {
			if (!(units[unitIndex].isPlayer) && units[unitIndex].isBoosted) {
				for (int slot = 0; slot < 3; ++slot) {
					if (units[unitIndex].turnOrder == slot) {
						state.heroLevels[slot] = unitIndex;
						slot = 3;
					}
				}
			}
		}

	}

	/**
	 * Collects up to six opposing generals that are not in state 3 or 6, stopping at the sixth,
	 * and returns one chosen by MathUtil.random(found), or -1 if none qualify.
	 */
	private int pickRandomEnemyIndex(UnitState unit) {
		int found = 0;
		int[] candidates = new int[6];

		for (int i = 0; i < unitCount; ++i) {
			if (unit.isPlayer != units[i].isPlayer && units[i].isBoosted && units[i].levelA != 3
					&& units[i].levelA != 6) {
				candidates[found] = i;
				++found;
				if (found == 6) {
					i = unitCount;
				}
			}
		}

		return found > 0 ? candidates[MathUtil.random(found)] : -1;
	}

	public void drawAllies() {
		// Clipping to groundY keeps units and their overlays out of the area below the ground
		// line.
		drawer.setClip(0, 0, Screen.designWidth, BattleScene.groundY);

		int i;
		// Walks backward so lower-indexed units are drawn last and appear on top.
		for (i = unitCount - 1; i >= 0; --i) {
			if (units[i].isPlayer) {
				effects.drawUnit(units[i], false);
				state.foodPanel.drawUnitUi(units[i]);
				state.game.battleScene.effectLayer.drawUnitEffects(units[i]);
			}
		}

		drawer.clearClip();

	}

	/**
	 * Draws in three passes: enemy generals not in state 7, then every soldier on either side back
	 * to front, then the fading death messages of generals. drawSpecialUnits draws state-7 enemy
	 * generals separately so they can be layered differently.
	 */
	public void drawEnemies() {
		drawer.setClip(0, 0, Screen.designWidth, BattleScene.groundY);

		int i;
		for (i = 0; i < unitCount; ++i) {
			if (!units[i].isPlayer && units[i].isBoosted && units[i].levelA != 7) {
				effects.drawUnit(units[i], false);
				state.foodPanel.drawUnitUi(units[i]);
				state.game.battleScene.effectLayer.drawUnitEffects(units[i]);
			}
		}

		for (i = unitCount - 1; i >= 0; --i) {
			if (!units[i].isBoosted) {
				effects.drawUnit(units[i], false);
				state.foodPanel.drawUnitUi(units[i]);
				state.game.battleScene.effectLayer.drawUnitEffects(units[i]);
			}
		}

		for (i = 0; i < unitCount; ++i) {
			// counterChance runs from 0 to 200 after a general's death, so the message fades over
			// 200 ticks; counterPower picks the message line.
			if (units[i].isBoosted && units[i].counterChance < 200) {
				GameView.uiManager.drawFadingText(units[i].posPrev[0], units[i].posPrev[1] - 20.0F,
						BattleScene.messages[GameView.language][units[i].counterPower], 20, units[i].counterChance, 200);
			}
		}

		drawer.clearClip();

	}

	public void drawSpecialUnits() {
		drawer.setClip(0, 0, Screen.designWidth, BattleScene.groundY);

		for (int i = 0; i < unitCount; ++i) {
			if (!units[i].isPlayer && units[i].isBoosted && units[i].levelA == 7) {
				effects.drawUnit(units[i], false);
				state.foodPanel.drawUnitUi(units[i]);
				state.game.battleScene.effectLayer.drawUnitEffects(units[i]);
			}
		}

		drawer.clearClip();

	}

	/**
	 * Picks the nearest opposing unit within reach and switches to state 2 with its index. Reach
	 * is critRate plus a random extra up to defense plus the target's zone; for example, 100 + 20
	 * + 30 gives 150. Targets must not be in state 3 and must have mpRatio above -50.
	 */
	private void updateTarget(int unitIndex) {
		int i;
		float minDist = 99999.0F;
		int targetIdx = -1;
		UnitState self = units[unitIndex];
		int rangeBonus = MathUtil.random(self.defense);
		self.lineSlot = 0;
		if (self.guardMode <= 0 && self.slots[0] <= 0) {
			if (!CombatMath.isState3(self) && !CombatMath.isState19(self) && !CombatMath.isState5(self) && !CombatMath.isState10(self)
					&& !CombatMath.isState18(self)) {
				for (i = 0; i < unitCount; ++i) {
					if (i != unitIndex) {
						UnitState target = units[i];
						// Self conditions: a unit in state 3 or 4, or with a negative hpRatio,
						// finds no unit target.
						if (self.levelA != 3 && self.levelA != 4 && !(self.hpRatio < 0.0F)) {
							if (target.levelA != 3 && target.isPlayer != self.isPlayer) {
								float hpDelta = Math.abs(self.hpRatio - target.hpRatio);
								if (target.mpRatio > -50.0F) {
									if (hpDelta < self.critRate + (float) rangeBonus + (float) target.zone && hpDelta < minDist) {
										targetIdx = i;
										minDist = hpDelta;
									}

									// For a general whose rangeBuf[0] has run out, lineSlot counts
									// opposing units within 440 or within reach, without affecting
									// the target choice.
									if (self.isBoosted && self.rangeBuf[0] <= 0.0F && (hpDelta < 440.0F
											|| hpDelta < self.critRate + (float) rangeBonus + (float) target.zone)) {
										++self.lineSlot;
									}
								}
							}
						}
					}
				}
			}

			// 대상 인덱스 10000은 유닛 대신 state.takeDamage로 처리된다.
			if (!CombatMath.isState6Or16(self) && targetIdx < 0 && self.isPlayer && self.hpRatio - (self.critRate + rangeBonus) < 193.0F) {
				targetIdx = 10000;
			}

			if (targetIdx >= 0) {
				effects.setUnitState(self, 2, targetIdx);
			}

		}
	}

	/**
	 * Despite the name, this applies momentum rather than HP loss. Each opposing unit within range
	 * of centerX, measured to hpRatio + zone, is pushed by force * (1000 - distance) / 1000, so
	 * force 20 at distance 500 gives 10. Units in state 3 or in the listed CombatMath states are
	 * skipped.
	 */
	public void damageUnitsInRange(boolean side, float centerX, float force, int excludeIndex, float offsetY, float range, int mode) {
		for (int i = 0; i < unitCount; ++i) {
			if (i != excludeIndex) {
				UnitState unit = units[i];
				if (unit.isPlayer != side && !CombatMath.isState3(unit) && !CombatMath.isState19(unit) && !CombatMath.isState5(unit) && !CombatMath.isState10(unit)
						&& !CombatMath.isState18(unit) && unit.levelA != 3) {
					float distance = Math.abs(centerX - unit.hpRatio - (float) unit.zone);
					if (distance < range) {
						CombatMath.addMomentum(unit, (1000.0F - distance) * force / 1000.0F);
					}
				}
			}
		}

	}

	/**
	 * Among same-side soldiers with gaugeRate not above 1 that pass isIdle, finds the highest
	 * current HP percentage, breaking ties randomly. It scales that unit's HP, max HP and damage
	 * by percent / 100 (130 gives 1.3 times) and sets aimDelay to percent / 100 + 0.1, capped at
	 * 1.4. It returns false when no unit qualifies.
	 */
	private boolean buffStrongestUnit(boolean side, int percent) {
		int bestIndex = -1;
		float bestRatio = 0.0F;

		for (int i = 0; i < unitCount; ++i) {
			UnitState unit = units[i];
			if (unit.isPlayer == side && !unit.isBoosted && !(unit.gaugeRate > 1.0F) && CombatMath.isIdle(unit)) {
				float ratio = unit.posXY[0] * 100.0F / unit.posXY[1];
				if (ratio > bestRatio || ratio == bestRatio && MathUtil.random(100) < 50) {
					bestRatio = ratio;
					bestIndex = i;
				}
			}
		}

		boolean buffed = false;
		if (bestIndex >= 0) {
			UnitState best = units[bestIndex];
			best.posXY[0] = best.posXY[0] * (float) percent / 100.0F;
			best.posXY[1] = best.posXY[1] * (float) percent / 100.0F;
			best.baseDamage = best.baseDamage * (float) percent / 100.0F;
			best.aimDelay = (float) percent / 100.0F + 0.1F;
			best.autoAttack = true;
			if (best.aimDelay >= 1.4F) {
				best.aimDelay = 1.4F;
			}

			buffed = true;
		}

		return buffed;
	}

	/**
	 * Hits every opposing unit whose hpRatio lies in [hitX - hitRange, hitX] and whose mpRatio is
	 * above -300, calling applySkill with baseDamage * rate. Hit types 13 to 15 reach every
	 * opposing unit regardless of position, but applySkill only shakes the screen for them.
	 */
	private void handleUnitAttack(int attackerIndex, float hitX, float range, int hitType) {
		boolean hitAny = false;
		UnitState attacker = units[attackerIndex];
		float rate = attacker.damageRate;
		float hitRange = range;
		if (CombatMath.isState2(attacker) || CombatMath.isState6Or16(attacker) || CombatMath.isState8(attacker) || CombatMath.isState14(attacker) || CombatMath.isState9(attacker) || CombatMath.isState7(attacker) || CombatMath.isState11(attacker)
				|| CombatMath.isState12(attacker) || CombatMath.isState15(attacker) || CombatMath.isState17(attacker) || CombatMath.isState20Or21(attacker)) {
			hitRange = (float) GameView.midUnitData[attacker.levelC].frames[(int) attacker.speedLimit].x;
		}

		// hitType -100 is the extra sweep from skill 11. It adds 100 to the range, uses the skill
		// value as a damage percentage, and skips the attacker's stored target, which the main hit
		// already covered.
		for (int slot = 0; slot < 2; ++slot) {
			if (hitType == -100 && attacker.buffSlotA[slot] == 11) {
				hitRange = range + 100.0F;
				rate = (float) attacker.buffSlotB[slot] / 100.0F;
			}
		}

		for (int i = 0; i < unitCount; ++i) {
			if ((hitType != -100 || attacker.targetIndex != i) && i != attackerIndex) {
				UnitState target = units[i];
				if (target.isPlayer != attacker.isPlayer) {
					// These overrides reassign the parameter, so once one applies it holds for
					// every remaining target in the loop.
					if (CombatMath.isState6Or16(attacker) && attacker.dodgeCount == (int) attacker.speedLimit) {
						hitType = 4;
						Screen.shakeStrength = 60.0F;
					}

					if (CombatMath.isState11(attacker) || CombatMath.isState17(attacker)) {
						hitType = 3;
					}

					if (CombatMath.isState20Or21(attacker)) {
						hitType = 10;
					}

					if (target.mpRatio > -300.0F && target.hpRatio <= hitX && target.hpRatio >= hitX - hitRange || hitType == 13 || hitType == 14 || hitType == 15) {
						applySkill(attacker, target, attacker.baseDamage * rate, hitType);
						hitAny = true;
					}
				}
			}
		}

		// Area attack kinds on the player side also damage the base when their reach passes x 193.
		// State 14 does so only if it hit no unit.
		if ((CombatMath.isState2(attacker) || CombatMath.isState8(attacker) || CombatMath.isState9(attacker) || CombatMath.isState7(attacker) || CombatMath.isState11(attacker) || CombatMath.isState15(attacker) || CombatMath.isState17(attacker)
				|| !hitAny && CombatMath.isState14(attacker) || CombatMath.isState20Or21(attacker)) && attacker.isPlayer && attacker.hpRatio - hitRange < 193.0F) {
			float effectX = (float) (173 - MathUtil.random(15));
			float effectY = (float) (MathUtil.random(30) + 384);
			state.takeDamage(attacker.baseDamage);
			state.game.battleScene.effectLayer.spawnEffect(3, effectX, effectY, 0.0F, 0);
		}

	}

	/**
	 * Scales power through scaleDamage with a floor of 1, then applies the hit type's side effect.
	 * Types 6 to 9 knock back by 2, 7, 12 or 20 plus a random tenth-step extra; 9 to 12 stun
	 * through state 8 for random durations; 13 to 15 shake the screen. The default uses the
	 * attacker's moveSpeed as knockback.
	 */
	public void applySkill(UnitState attacker, UnitState target, float power, int skillType) {
		float scaled = CombatMath.scaleDamage(attacker.chainCount, attacker.aiAggro, power);
		float knockback = attacker.moveSpeed;
		float damage;
		if (scaled < 1.0F) {
			damage = 1.0F;
		} else {
			damage = scaled;
		}

		switch (skillType) {
		case 3:
			CombatMath.applySlow(target, 120, MathUtil.random(10000));
			break;
		case 4:
			CombatMath.addShield(target, 120, MathUtil.random(10000));
			break;
		case 6:
			CombatMath.addMomentum(target, 2.0F + (float) MathUtil.random(5) * 0.1F);
			break;
		case 7:
			CombatMath.addMomentum(target, 7.0F + (float) MathUtil.random(5) * 0.1F);
			break;
		case 8:
			CombatMath.addMomentum(target, 12.0F + (float) MathUtil.random(5) * 0.1F);
			break;
		case 9:
			CombatMath.addMomentum(target, 20.0F + (float) MathUtil.random(5) * 0.1F);
			effects.setUnitState(target, 8, MathUtil.random(50) + 150);
			break;
		case 10:
			effects.setUnitState(target, 8, MathUtil.random(20) + 90);
			break;
		case 11:
			effects.setUnitState(target, 8, MathUtil.random(40) + 120);
			break;
		case 12:
			effects.setUnitState(target, 8, MathUtil.random(50) + 150);
			break;
		case 13:
			state.shakeStrength = 60.0F;
			break;
		case 14:
			state.shakeStrength = 120.0F;
			break;
		case 15:
			state.shakeStrength = 180.0F;
			break;
		case 16:
			CombatMath.raiseAiLevel(target, 300);
			break;
		case 17:
			attacker.reviveCount = 44;
			// The heal is 10 percent of the damage, spread over 44 ticks by tickStatus; for
			// example, damage 440 heals 1 per tick.
			attacker.cooldownRate += 0.1F * damage / (float) attacker.reviveCount;
			break;
		case 18:
			CombatMath.applyKnockdown(attacker, 180);
			break;
		case 19:
			CombatMath.applyBuff(target, 360);
			break;
		default:
			CombatMath.addMomentum(target, knockback);
			break;
		}

		// Hit types 13 to 15 only shake the screen; every other type deals damage with the
		// attacker's element.
		if (skillType != 13 && skillType != 14 && skillType != 15) {
			spawnHitEffect(target, false, attacker.isBoosted);
			float dealt = state.game.battleScene.unitRenderer.applyUnitBonus(attacker, target, damage);
			this.applyHitAndCheckDeath(target, dealt, 3, attacker.statusB);
			// Damage numbers appear only for general attackers, only on targets without the
			// actionPoints immunity, and only while statValues[6] is 0.
			if (target.actionPoints <= 0 && attacker.isBoosted && GameView.saveData.statValues[6] == 0) {
				state.game.battleScene.effectLayer.spawnNumber(6, target.posPrev[0], target.posPrev[1] - 40.0F, (int) dealt);
			}

		}
	}

	/**
	 * Hits every player unit strictly between minX and maxX with a flat UpgradeCurve amount for
	 * the saved upgrade type. This bypasses computeDamage and the actionPoints immunity, and also
	 * stuns the unit through state 8. Skill 17 and the death check repeat the logic of
	 * applyHitAndCheckDeath.
	 */
	public void updateUnitsInRange(float minX, float maxX) {
		float damage = UpgradeCurve.calcBonus(GameView.saveData.upgradeType, GameView.saveData.upgradeLevels[GameView.saveData.upgradeType], true);

		for (int i = 0; i < unitCount; ++i) {
			UnitState unit = units[i];
			if (unit.isPlayer && unit.hpRatio > minX && unit.hpRatio < maxX) {
				if (state.foodPanel.mode == 1) {
					CombatMath.addMomentum(unit, 50.0F);
				}

				effects.setUnitState(unit, 8, MathUtil.random(30) + 120);
				spawnHitEffect(unit, true, false);
				state.game.battleScene.effectLayer.spawnNumber(9, unit.hpRatio, BattleScene.groundY + unit.mpRatio - 40.0F, (int) damage);
				unit.posXY[0] -= damage;
				unit.blockCount = BattleScene.hitFlashFrames;
				if (unit.levelA != 3 && unit.levelA != 6) {
					for (int slot = 0; slot < 2; ++slot) {
						if (unit.buffSlotA[slot] == 17 && unit.buffSlotC[slot] == 0 && unit.posXY[0] < 1.0F) {
							unit.buffSlotC[slot] = 1;
							unit.rangeBuf[0] = unit.rangeBuf[1];
							unit.skillRange = unit.buffSlotB[slot];
						}
					}

					if (unit.skillRange > 0) {
						unit.posXY[0] = 1.0F;
					}

					if (unit.posXY[0] <= 0.0F) {
						effects.setUnitState(unit, 3, 100);
					}
				}
			}
		}

	}

	/**
	 * Worked example: 100 damage of element 0 on element 2 gives 150; resistances[0] of 20 lowers
	 * it to 120, and resistances[3] of 10 lowers it to 108. Elements outside 0 to 2 skip the
	 * triangle, but still index resistances, which has four entries.
	 */
	public float computeDamage(float damage, int attackElement, int defenseElement, float[] resistances) {
		// 속성 상성: 0은 2에, 1은 0에, 2는 1에 강하다.
		switch (attackElement) {
		case 0:
			if (defenseElement == 2) {
				damage *= 1.5F;
			} else if (defenseElement == 1) {
				damage /= 1.5F;
			}
			break;
		case 1:
			if (defenseElement == 0) {
				damage *= 1.5F;
			} else if (defenseElement == 2) {
				damage /= 1.5F;
			}
			break;
		case 2:
			if (defenseElement == 1) {
				damage *= 1.5F;
			} else if (defenseElement == 0) {
				damage /= 1.5F;
			}
			break;
		default:
			break;
		}

		// Element resistance applies first, then resistances[3] applies to what remains, so the
		// two percentages multiply rather than add.
		float reduced = damage - resistances[attackElement] * damage / 100.0F;
		return reduced - resistances[3] * reduced / 100.0F;
	}

	public boolean tryAdvanceWave() {
		boolean advanced = true;
		// maxHp drops by one on every call, even when no threshold is passed, so it acts as a
		// remaining count that the HP_RATIO_STEPS fractions are measured against.
		state.maxHp--;
		if (unlockStep < 5 && state.totalHp * HP_RATIO_STEPS[unlockStep] >= (float) state.maxHp) {
			// 인코딩된 값과 일치하지 않으면 씬 10000으로 전환한다.
			if (state.encodedCost != NativeUtils.Net_Encode(state.speedCost)) {
				GameView.requestScene(10000);
				state.bossDefeated = true;
			}

			// At most one step advances per call, so one removal cannot skip a threshold.
			++unlockStep;
		} else {
			advanced = false;
		}

		return advanced;
	}

	/**
	 * Ignores hits while the target's actionPoints is above 0 or it is in state 3 or 6. Otherwise
	 * it subtracts computeDamage's result and restarts the hit flash. It then resolves skills 17
	 * and 26, and moves a target with HP at or below 0 into deathState. It returns true only when
	 * this hit kills.
	 */
	private boolean applyHitAndCheckDeath(UnitState target, float damage, int deathState, int attackElement) {
		boolean dead = false;
		if (target.actionPoints <= 0 && target.levelA != 3 && target.levelA != 6) {
			float dealt = computeDamage(damage, attackElement, target.statusB, target.resistances);
			target.posXY[0] -= dealt;
			target.blockCount = BattleScene.hitFlashFrames;

			for (int slot = 0; slot < 2; ++slot) {
				// Skill 17 fires once, the first time HP drops below 1. It refills rangeBuf[0] and
				// stores the skill value in skillRange, which pins HP at 1 until tickStatus counts
				// it out and then kills the unit.
				if (target.buffSlotA[slot] == 17 && target.buffSlotC[slot] == 0 && target.posXY[0] < 1.0F) {
					target.buffSlotC[slot] = 1;
					target.rangeBuf[0] = target.rangeBuf[1];
					target.skillRange = target.buffSlotB[slot];
				}

				// Skill 26 forwards the incoming damage to boostAllies. The amount is zero while
				// the hold-at-1-HP window is active, and is otherwise clamped to the current HP the
				// hit found.
				if (target.buffSlotA[slot] == 26) {
					if (target.skillRange > 0) {
						damage = 0.0F;
					} else if (target.posXY[0] + dealt < damage) {
						// For example, a target at 30 HP taking a raw 50 forwards only 30, because
						// HP plus the dealt amount equals the HP before the hit.
						damage = target.posXY[0] + dealt;
					}

					effects.boostAllies(target, damage, unitCount, units, slot);
				}
			}

			if (target.skillRange > 0) {
				target.posXY[0] = 1.0F;
			}

			if (target.posXY[0] <= 0.0F) {
				effects.setUnitState(target, deathState, 100);
				dead = true;
			}

			return dead;
		} else {
			return dead;
		}
	}

	/**
	 * Places the spark on the unit's front edge, three quarters of its zone from hpRatio (zone 40
	 * gives 30), with random jitter that is wider for generals. It sits 20 or more above the
	 * unit's height and 40 higher when raised is set. combo adds effect 5 under effect 3.
	 */
	private void spawnHitEffect(UnitState unit, boolean combo, boolean raised) {
		float effectX;
		float effectY;
		if (unit.isBoosted) {
			if (unit.isPlayer) {
				effectX = unit.hpRatio - (float) (unit.zone * 3 / 4) - (float) MathUtil.random(30);
			} else {
				effectX = unit.hpRatio + (float) (unit.zone * 3 / 4) + (float) MathUtil.random(30);
			}

			effectY = unit.mpRatio - 20.0F - (float) MathUtil.random(50);
		} else {
			if (unit.isPlayer) {
				effectX = unit.hpRatio - (float) (unit.zone * 3 / 4) - (float) MathUtil.random(15);
			} else {
				effectX = unit.hpRatio + (float) (unit.zone * 3 / 4) + (float) MathUtil.random(15);
			}

			effectY = unit.mpRatio - 20.0F - (float) MathUtil.random(30);
		}

		if (raised) {
			effectY -= 40.0F;
		}

		if (combo) {
			state.game.battleScene.effectLayer.spawnEffect(5, effectX, BattleScene.groundY + effectY, 0.0F, 0);
		}

		if (unit.isBoosted) {
			state.game.battleScene.effectLayer.spawnEffect(3, effectX, BattleScene.groundY + effectY, 1.0F, 0);
		} else {
			state.game.battleScene.effectLayer.spawnEffect(3, effectX, BattleScene.groundY + effectY, 0.0F, 0);
		}

	}

	/**
	 * Handles state 0, a wait counted in unitGroup. While airborne with no revive animation
	 * running, the unit falls faster each tick (aiWeightP grows by 0.8), and the wait does not
	 * move until the landing tick. On the ground the wait drops by 1 per tick, or by 5 while
	 * sortKey, skillRange or chillTurns is active.
	 */
	public void updateDying(int unitIndex) {
		UnitState unit = units[unitIndex];
		float step;
		if (unit.mpRatio < 0.0F && unit.skillCooldown <= 0) {
			unit.mpRatio += unit.aiWeightP;
			unit.aiWeightP += 0.8F;
			if (unit.mpRatio >= 0.0F) {
				unit.mpRatio = 0.0F;
				step = 1.0F;
			} else {
				step = 0.0F;
			}
		} else {
			step = 1.0F;
		}

		CombatMath.advanceFrame(unit, 1.0F);
		// Units with no speed and outside the charge states show their idle frame; the others show
		// the frame cursor.
		if (CombatMath.updateSpeed(unit, false) == 0 && !CombatMath.isState3(unit)
				&& !CombatMath.isState19(unit) && !CombatMath.isState5(unit)) {
			unit.drawFrame = unit.unitSlot;
		} else {
			unit.drawFrame = (int) unit.speedLimit;
		}

		if (unit.sortKey > 0 || unit.skillRange > 0 || unit.chillTurns > 0) {
			step += 4.0F;
		}

		unit.unitGroup = (int) ((float) unit.unitGroup - step);
		if (unit.unitGroup <= 0) {
			// At the end of the wait, a player unit, or an enemy unit whose reach is short of x
			// 1180, resumes walking. An enemy that reached 1180 stays in state 0 but can still
			// pick a target.
			if (unit.isPlayer || unit.hpRatio + unit.critRate < 1180.0F) {
				effects.setUnitState(unit, 1, 0);
			}

			updateTarget(unitIndex);
		}
	}

	/**
	 * Walk frames advance faster for higher coordU. When updateSpeed reports 1, an enemy whose
	 * reach passes x 1180 stops, charge states push opposing units within their zone (force 5 for
	 * isState3/19, 4 for isState5/10/18), and targeting runs. Otherwise the frame cursor returns
	 * to the idle frame.
	 */
	public void updateWalking(int unitIndex) {
		UnitState unit = units[unitIndex];
		CombatMath.advanceFrame(unit, 1.0F + unit.coordU / 5.0F);
		if (CombatMath.updateSpeed(unit, true) == 1) {
			if (!unit.isPlayer && unit.hpRatio + unit.critRate >= 1180.0F) {
				effects.setUnitState(unit, 0, 0);
			}

			if (!CombatMath.isState3(unit) && !CombatMath.isState19(unit)) {
				if (CombatMath.isState5(unit) || CombatMath.isState10(unit) || CombatMath.isState18(unit)) {
					damageUnitsInRange(unit.isPlayer, unit.hpRatio, 4.0F, -1, 0.0F, (float) unit.zone, 0);
				}
			} else {
				damageUnitsInRange(unit.isPlayer, unit.hpRatio, 5.0F, -1, 0.0F, (float) unit.zone, 0);
			}

			updateTarget(unitIndex);
		} else if (!CombatMath.isState3(unit) && !CombatMath.isState19(unit) && !CombatMath.isState5(unit) && !CombatMath.isState10(unit) && !CombatMath.isState18(unit)) {
			unit.speedLimit = (float) unit.unitSlot;
		} else {
			unit.speedLimit = (float) unit.unitSlot;
		}

	}

	/**
	 * Generals play the sound visualId + 16. isIdle soldiers pick a sound by row: rows 0 and 2
	 * share one, and row 1 depends on side. Other soldiers pick by levelC and fall back to levelC
	 * + 7.
	 */
	private void playAttackSound(UnitState unit) {
		if (unit.isBoosted) {
			Sound.PlayEffSnd(unit.visualId + 16);
		} else if (!unit.isBoosted) {
			if (CombatMath.isIdle(unit)) {
				switch (unit.levelB) {
				case 0:
				case 2:
					Sound.PlayEffSnd(4);
					break;
				case 1:
					if (!unit.isPlayer) {
						Sound.PlayEffSnd(5);
					} else {
						Sound.PlayEffSnd(6);
					}
					break;
				default:
					break;
				}
			} else {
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
				}
			}
		}

	}

	/**
	 * Handles state 2 and does nothing while the slots[0] timer runs. It plays the swing sound
	 * when the frame reaches visualId, and returns to state 0 for fireResist ticks if guardMode is
	 * set. A completed animation replays while repeatCount is above 1 and otherwise ends in that
	 * same wait.
	 */
	public void updateAttacking(int unitIndex) {
		UnitState unit = units[unitIndex];
		if (unit.slots[0] <= 0) {
			float frameStep = unit.evadeRate;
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
				}
			}

			CombatMath.updateSpeed(unit, false);
			if (unit.guardMode > 0) {
				if (!CombatMath.isState5(unit)) {
					unit.drawFrame = unit.unitSlot;
					unit.speedLimit = (float) unit.unitSlot;
				}

				effects.setUnitState(unit, 0, unit.fireResist);
			} else if (unit.unitKind == 1) {
				if (unit.weaponType < 3 && unit.targets[unit.weaponType] >= 0 && unit.speedLimit >= (float) unit.targets[unit.weaponType]) {
					state.field.spawnFromUnit(unit, unit.targets[unit.weaponType] - 1, 5, unitIndex);
					playAttackSound(unit);
					++unit.weaponType;
				}

				// Repeated plays run one frame per tick faster. When the animation ends, a shot
				// due on the final frame is still fired.
				if (CombatMath.advanceFrame(unit, unit.repeatCount > 1 ? frameStep + 1.0F : frameStep)) {
					if (unit.weaponType < 3 && unit.targets[unit.weaponType] >= 0 && unit.speedLimit >= (float) unit.targets[unit.weaponType]) {
						state.field.spawnFromUnit(unit, unit.targets[unit.weaponType] - 1, 5, unitIndex);
						playAttackSound(unit);
					}

					if (unit.repeatCount > 1) {
						--unit.repeatCount;
						unit.speedLimit = (float) unit.moveStep;
						unit.weaponType = 0;
					} else {
						effects.setUnitState(unit, 0, unit.fireResist);
					}
				}
			} else {
				// Melee units take hurt events from the animation. Most kinds strike their stored
				// target through performAttack, while the listed area kinds (and isState12 when
				// not aimed at the base) sweep with handleUnitAttack using the hurtTable hit type.
				// Skill 11 adds a wider sweep either way.
				int hurtEvent = CombatMath.nextHurtEvent(unit);
				if (hurtEvent > 0) {
					if (!CombatMath.isState2(unit) && !CombatMath.isState6Or16(unit) && !CombatMath.isState8(unit) && !CombatMath.isState14(unit) && !CombatMath.isState9(unit)
							&& !CombatMath.isState7(unit) && !CombatMath.isState11(unit) && (!CombatMath.isState12(unit) || unit.targetIndex == 10000) && !CombatMath.isState15(unit)
							&& !CombatMath.isState17(unit) && !CombatMath.isState20Or21(unit)) {
						performAttack(unit);
					} else {
						handleUnitAttack(unitIndex, unit.hpRatio, unit.critRate, GameView.hurtTable[unit.levelC][hurtEvent][1]);
					}

					for (int slot = 0; slot < 2; ++slot) {
						if (unit.buffSlotA[slot] == 11) {
							handleUnitAttack(unitIndex, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100.0F, unit.critRate, -100);
						}
					}
				}

				if (CombatMath.advanceFrame(unit, unit.evadeRate)) {
					// If no hurt event was found this tick, peekHurtEvent is checked before the
					// animation resets, so a hit on the last frame still lands.
					if (hurtEvent == 0) {
						hurtEvent = CombatMath.peekHurtEvent(unit);
						if (hurtEvent > 0) {
							if (!CombatMath.isState2(unit) && !CombatMath.isState6Or16(unit) && !CombatMath.isState8(unit) && !CombatMath.isState14(unit) && !CombatMath.isState9(unit)
									&& !CombatMath.isState7(unit) && !CombatMath.isState11(unit) && (!CombatMath.isState12(unit) || unit.targetIndex == 10000) && !CombatMath.isState15(unit)
									&& !CombatMath.isState20Or21(unit) && !CombatMath.isState17(unit)) {
								performAttack(unit);
							} else {
								handleUnitAttack(unitIndex, unit.hpRatio, unit.critRate, GameView.hurtTable[unit.levelC][hurtEvent][1]);
							}

							for (int slot = 0; slot < 2; ++slot) {
								if (unit.buffSlotA[slot] == 11) {
									handleUnitAttack(unitIndex, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100.0F, unit.critRate, -100);
								}
							}
						}
					}

					if (unit.repeatCount > 1) {
						--unit.repeatCount;
						unit.speedLimit = (float) unit.moveStep;
						unit.weaponType = 0;
					} else {
						effects.setUnitState(unit, 0, unit.fireResist);
					}
				}

				if (hurtEvent > 0) {
					playAttackSound(unit);
				}
			}

		}
	}

	/**
	 * Handles state 7. Each rangedHitTable row gives the hit type [1], an offset [2] and a range
	 * [3]. The window [hitX - range, hitX] ends offset behind a player unit and offset plus range
	 * ahead of an enemy one; an enemy at 300 with offset 50 and range 100 hits 350 to 450.
	 */
	public void updateRanged(int unitIndex) {
		float hitRange;
		int hitIndex;
		UnitState unit = units[unitIndex];
		if (unit.guardMode <= 0 && unit.slots[0] <= 0) {
			hitIndex = CombatMath.takeNextHit(unit);
			if (hitIndex >= 0) {
				hitRange = GameView.rangedHitTable[unit.levelB][unit.levelC][hitIndex][3];
				handleUnitAttack(unitIndex,
						unit.isPlayer ? unit.hpRatio - GameView.rangedHitTable[unit.levelB][unit.levelC][hitIndex][2]
								: unit.hpRatio + GameView.rangedHitTable[unit.levelB][unit.levelC][hitIndex][2] + hitRange,
						hitRange, GameView.rangedHitTable[unit.levelB][unit.levelC][hitIndex][1]);
			}

			++unit.hitStreak;
			if (CombatMath.advanceFrame(unit, 1.0F)) {
				if (hitIndex < 0) {
					hitIndex = CombatMath.peekNextFrame(unit);
					if (hitIndex >= 0) {
						hitRange = GameView.rangedHitTable[unit.levelB][unit.levelC][hitIndex][3];
						handleUnitAttack(unitIndex, unit.isPlayer ? unit.hpRatio - GameView.rangedHitTable[unit.levelB][unit.levelC][hitIndex][2] : unit.hpRatio + GameView.rangedHitTable[unit.levelB][unit.levelC][hitIndex][2] + hitRange,
								hitRange, GameView.rangedHitTable[unit.levelB][unit.levelC][hitIndex][1]);
					}
				}

				// After the animation, the unit waits fireResist ticks in state 0.
				effects.setUnitState(unit, 0, unit.fireResist);
			}

		}
	}

	/**
	 * Handles state 4. The unit moves by aiWeightP, which grows 1.5 times per tick, until mpRatio
	 * reaches 0. On the landing tick (unitGroup 0) it shakes the screen, plays a general's
	 * stunTurns sound, and pushes opposing units across the whole screen width, with force 20 for
	 * generals and 10 for soldiers.
	 */
	public void updateDeath(int unitIndex) {
		UnitState unit = units[unitIndex];
		unit.mpRatio += unit.aiWeightP;
		unit.aiWeightP *= 1.5F;
		if (unit.mpRatio >= 0.0F) {
			unit.mpRatio = 0.0F;
			unit.aiWeightP = 0.0F;
			if (unit.unitGroup == 0) {
				state.shakeStrength = 80.0F;
				if (unit.isBoosted) {
					Sound.PlayEffSnd(unit.stunTurns);
				}

				if (unit.isBoosted) {
					damageUnitsInRange(unit.isPlayer, unit.hpRatio, 20.0F, unitIndex, 0.0F, (float) Screen.designWidth, 0);
				} else {
					damageUnitsInRange(unit.isPlayer, unit.hpRatio, 10.0F, unitIndex, 0.0F, (float) Screen.designWidth, 0);
				}
			}

			++unit.unitGroup;
			// unitGroup then counts ground ticks up to the drop effect's frame count. After that a
			// general starts its random fading message, and the unit returns to state 0.
			if (unit.unitGroup >= effects.dropEffectModel.frameCount) {
				if (unit.isBoosted) {
					unit.counterChance = 0;
					unit.counterPower = MathUtil.random(BattleScene.messages[GameView.language].length);
				}

				effects.setUnitState(unit, 0, 0);
			}
		}

	}

	/**
	 * Handles state 8 for units passing isIdle. For example, a unit dropped by placeNewUnit from
	 * -600 at speed 10 lands on the 29th tick at speed 33.2. That is above 20, so it re-enters
	 * state 8 for 132 frames; a landing at 20 or less goes straight to state 0.
	 */
	public void updateSpawnIn(int unitIndex) {
		UnitState unit = units[unitIndex];
		if (CombatMath.isIdle(unit)) {
			unit.mpRatio += unit.aiWeightP;
			unit.aiWeightP += 0.8F;
			CombatMath.updateSpeed(unit, false);
			if (unit.mpRatio >= 0.0F) {
				unit.mpRatio = 0.0F;
				if (unit.aiWeightP > 20.0F) {
					int landingFrames = (int) (unit.aiWeightP * 4.0F);
					unit.aiWeightP = 0.0F;
					this.effects.setUnitState(unit, 8, landingFrames);
				} else {
					unit.aiWeightP = 0.0F;
					this.effects.setUnitState(unit, 0, 0);
				}
			}
		}

	}

	/**
	 * Single-target hit on attacker.targetIndex; a negative index does nothing. Attacker slot
	 * skills run first, then the base target returns early. After that come damage modifiers,
	 * crit, knockback, the hit, and on-hit status effects if the target survived.
	 */
	private void performAttack(UnitState attacker) {
		if (attacker.targetIndex < 0) {
			return;
		}
		float knockback = attacker.moveSpeed;
		float power = CombatMath.scaleDamage(attacker.chainCount, attacker.aiAggro, attacker.baseDamage);
		boolean comboHit = false;

		// Slot skills: 0 adds its value as a percent every sixth attack, so 50 turns a 100 hit
		// into 150. 9 starts a heal over 44 ticks every fourth attack. 19 may stun the attacker
		// itself, 21 may multiply knockback by 5, and 23 scales power by its value below 30
		// percent HP.
		for (int slot = 0; slot < 2; ++slot) {
			switch (attacker.buffSlotA[slot]) {
			case 0:
				++attacker.buffSlotC[slot];
				if (attacker.buffSlotC[slot] >= 6) {
					attacker.buffSlotC[slot] = 0;
					power += (float) attacker.buffSlotB[slot] * power / 100.0F;
					comboHit = true;
				}
				break;
			case 9:
				++attacker.buffSlotC[slot];
				if (attacker.buffSlotC[slot] >= 4) {
					attacker.reviveCount = 44;
					attacker.cooldownRate = (float) attacker.buffSlotB[slot] * power / 100.0F / (float) attacker.reviveCount;
					attacker.buffSlotC[slot] = 0;
				}
				break;
			case 19:
				if (MathUtil.random(100) < attacker.buffSlotB[slot]) {
					CombatMath.applyHitStun(attacker, 180);
				}
				break;
			case 21:
				if (MathUtil.random(100) < attacker.buffSlotB[slot]) {
					knockback *= 5.0F;
				}
				break;
			case 23:
				if (attacker.posXY[0] < attacker.posXY[1] * 0.3F) {
					power *= (float) attacker.buffSlotB[slot] / 100.0F;
				}
				break;
			default:
				break;
			}
		}

		// A base hit uses plain baseDamage rather than the slot-modified power, and returns before
		// any unit-only effects.
		if (attacker.targetIndex == 10000) {
			float effectX = (float) (173 - MathUtil.random(15));
			float effectY = (float) (MathUtil.random(30) + 384);
			state.takeDamage(attacker.baseDamage);
			state.game.battleScene.effectLayer.spawnEffect(3, effectX, effectY, 0.0F, 0);
			return;
		} else {
			UnitState target = units[attacker.targetIndex];
			float damage = power;
			if (power < 1.0F) {
				damage = 1.0F;
			}

			int bonus = CombatMath.computeBonusDamage(attacker, target);
			damage += bonus;
			if (bonus > 0) {
				comboHit = true;
			}

			// Against generals, skill 1 adds its value as a percent. Against soldiers, skill 2
			// does, or failing that chillTurns is added as a percent.
			for (int slot = 0; slot < 2; ++slot) {
				if (target.isBoosted) {
					if (attacker.buffSlotA[slot] == 1) {
						damage += (float) attacker.buffSlotB[slot] * damage / 100.0F;
						comboHit = true;
					}
				} else if (attacker.buffSlotA[slot] == 2) {
					damage += (float) attacker.buffSlotB[slot] * damage / 100.0F;
					comboHit = true;
				} else if (attacker.chillTurns > 0) {
					damage += (float) attacker.chillTurns * damage / 100.0F;
					comboHit = true;
				}

				// Skill 31 may triple the damage, and it sets the target's burnPower to 13 ticks.
				if (attacker.buffSlotA[slot] == 31 && MathUtil.random(100) < attacker.buffSlotB[slot]) {
					damage += 2.0F * damage;
					target.burnPower = 13;
				}

				if (target.buffSlotA[slot] == 30) {
					// 반사 피해
					float reflected = (float) target.buffSlotB[slot] * damage / 100.0F;
					this.applyHitAndCheckDeath(attacker, reflected, 3, target.statusB);
					attacker.burnTurns = 11;
					if (GameView.saveData.statValues[6] == 0) {
						state.game.battleScene.effectLayer.spawnNumber(6, attacker.posPrev[0], attacker.posPrev[1] - 40.0F, (int) ((float) target.buffSlotB[slot] * damage / 100.0F));
					}
				}

				if (attacker.buffSlotA[slot] == 22 && MathUtil.random(100) < attacker.buffSlotB[slot]) {
					effects.setUnitState(target, 8, MathUtil.random(20) + 150);
				}
			}

			CombatMath.applyAbilityEffect(target, attacker);
			boolean critical;
			// The crit roll uses skillTarget as the threshold against MathUtil.random(100) and
			// multiplies by skillRatio; the flag picks damage number style 7 instead of 6.
			if (attacker.skillTarget > MathUtil.random(100)) {
				damage *= attacker.skillRatio;
				critical = true;
			} else {
				critical = false;
			}

			CombatMath.addMomentum(target, knockback);
			spawnHitEffect(target, comboHit, attacker.isBoosted);
			float dealt = state.game.battleScene.unitRenderer.applyUnitBonus(attacker, target, damage);
			// Status effects apply only if the hit did not kill. Durations are fixed per kind:
			// slow 180 from isState13 or 240 from skill 3, shield 240 from skill 4, buff 360 from
			// skill 5. The target's own skills 6, 10 and 16 can react, with 16 only while
			// actionPoints is below 60.
			if (!this.applyHitAndCheckDeath(target, dealt, 3, attacker.statusB)) {
				int slowFrames = 0;
				if (CombatMath.isState13(attacker)) {
					slowFrames = 180;
				}

				int buffFrames = 0;
				int shieldFrames = 0;

				for (int slot = 0; slot < 2; ++slot) {
					if (attacker.buffSlotA[slot] == 3 && MathUtil.random(100) < attacker.buffSlotB[slot]) {
						slowFrames = 240;
					}

					if (attacker.buffSlotA[slot] == 4 && MathUtil.random(100) < attacker.buffSlotB[slot]) {
						shieldFrames = 240;
					}

					if (attacker.buffSlotA[slot] == 5 && MathUtil.random(100) < attacker.buffSlotB[slot]) {
						buffFrames = 360;
					}

					if (target.buffSlotA[slot] == 6 && MathUtil.random(100) < target.buffSlotB[slot]) {
						CombatMath.addShield(attacker, 240, MathUtil.random(10000));
					} else if (target.buffSlotA[slot] == 10 && MathUtil.random(100) < target.buffSlotB[slot]) {
						CombatMath.applyHitStun(target, 180);
					} else if (target.actionPoints < 60 && target.buffSlotA[slot] == 16 && MathUtil.random(100) < target.buffSlotB[slot]) {
						CombatMath.applyKnockdown(target, 180);
					} else if (target.isBoosted && attacker.buffSlotA[slot] == 20 && MathUtil.random(100) < attacker.buffSlotB[slot]) {
						CombatMath.raiseAiLevel(target, 300);
					}
				}

				if (shieldFrames > 0) {
					CombatMath.addShield(target, shieldFrames, MathUtil.random(10000));
				}

				if (slowFrames > 0) {
					CombatMath.applySlow(target, slowFrames, MathUtil.random(10000));
				}

				if (buffFrames > 0) {
					CombatMath.applyBuff(target, buffFrames);
				}
			}

			if (target.actionPoints <= 0 && attacker.isBoosted && GameView.saveData.statValues[6] == 0) {
				if (critical) {
					state.game.battleScene.effectLayer.spawnNumber(7, target.posPrev[0], target.posPrev[1] - 40.0F, (int) dealt);
				} else {
					state.game.battleScene.effectLayer.spawnNumber(6, target.posPrev[0], target.posPrev[1] - 40.0F, (int) dealt);
				}
			}

		}
	}

	/**
	 * Projectile version of performAttack, driven by an ActorState. The actor carries its own
	 * skill ids (equipIds), values (skillLevels), counters (statBonuses) and element (kills), and
	 * experience holds the shooter's unit index or -1. Skill 0 fires when the carried counter is
	 * already 6 or more, and skill 21 multiplies knockback by 10.
	 */
	public void applyLinkedAttack(ActorState actor, int targetIndex, float effectX, float effectY) {
		float power = CombatMath.scaleDamage(actor.defense, actor.moveSpeed, actor.posX);
		int buffFrames = 0;
		boolean comboHit = false;
		float knockback = actor.knockback;

		for (int slot = 0; slot < 2; ++slot) {
			switch (actor.equipIds[slot]) {
			case 0:
				if (actor.statBonuses[slot] >= 6) {
					power += (float) actor.skillLevels[slot] * power / 100.0F;
					comboHit = true;
				}
				break;
			case 21:
				if (MathUtil.random(100) < actor.skillLevels[slot]) {
					knockback *= 10.0F;
				}
				break;
			default:
				break;
			}
		}

		// A base hit takes the scaled power, unlike performAttack, which passes baseDamage.
		if (targetIndex == 10000) {
			state.takeDamage(power);
		} else {
			UnitState target = units[targetIndex];
			CombatMath.addMomentum(target, knockback);
			float damage = power;
			if (power < 1.0F) {
				damage = 1.0F;
			}

			int bonus = CombatMath.computeBonusFromHost(actor, target);
			damage += bonus;
			boolean hitFlag = bonus > 0 ? true : comboHit;

			for (int slot = 0; slot < 2; ++slot) {
				if (target.isBoosted) {
					if (actor.equipIds[slot] == 1) {
						damage += (float) actor.skillLevels[slot] * damage / 100.0F;
						hitFlag = true;
					}
				} else if (actor.equipIds[slot] == 2) {
					damage += (float) actor.skillLevels[slot] * damage / 100.0F;
					hitFlag = true;
				}

				// Target skill 25 removes its value as a percent of the damage, which has no
				// counterpart in performAttack.
				if (target.buffSlotA[slot] == 25) {
					damage -= (float) target.buffSlotB[slot] * damage / 100.0F;
				}

				if (actor.equipIds[slot] == 31 && MathUtil.random(100) < actor.skillLevels[slot]) {
					damage += 2.0F * damage;
					target.burnPower = 13;
				}

				if (target.buffSlotA[slot] == 30 && actor.experience >= 0) {
					// 반사 피해는 발사한 유닛에게 돌아간다.
					float reflected = (float) target.buffSlotB[slot] * damage / 100.0F;
					this.applyHitAndCheckDeath(units[actor.experience], reflected, 3, target.statusB);
					units[actor.experience].burnTurns = 11;
					if (GameView.saveData.statValues[6] == 0) {
						state.game.battleScene.effectLayer.spawnNumber(6, units[actor.experience].posPrev[0], units[actor.experience].posPrev[1] - 40.0F, (int) ((float) target.buffSlotB[slot] * damage / 100.0F));
					}
				}

				if (actor.equipIds[slot] == 22 && MathUtil.random(100) < actor.skillLevels[slot]) {
					effects.setUnitState(target, 8, MathUtil.random(20) + 150);
				}
			}

			// With experience at -1, as after removeUnit dropped the shooter, the shooter-based
			// steps (reflection and applyAbilityEffect) are skipped.
			if (actor.experience >= 0) {
				CombatMath.applyAbilityEffect(target, units[actor.experience]);
			}

			boolean critical;
			// Any positive linkScale counts as a crit; there is no random roll here.
			if (actor.linkScale > 0.0F) {
				damage *= actor.linkScale;
				critical = true;
			} else {
				critical = false;
			}

			float dealt = state.game.battleScene.unitRenderer.applyAbilityBonus(actor, target, damage);
			if (!this.applyHitAndCheckDeath(target, dealt, 3, actor.kills)) {
				int shieldFrames = 0;
				int slowFrames = 0;

				for (int slot = 0; slot < 2; ++slot) {
					if (actor.equipIds[slot] == 3 && MathUtil.random(100) < actor.skillLevels[slot]) {
						slowFrames = 240;
					}

					if (actor.equipIds[slot] == 4 && MathUtil.random(100) < actor.skillLevels[slot]) {
						shieldFrames = 240;
					}

					if (actor.equipIds[slot] == 5 && MathUtil.random(100) < actor.skillLevels[slot]) {
						buffFrames = 360;
					}

					if (target.buffSlotA[slot] == 10 && MathUtil.random(100) < target.buffSlotB[slot]) {
						CombatMath.applyHitStun(target, 180);
					} else if (target.actionPoints < 60 && target.buffSlotA[slot] == 16 && MathUtil.random(100) < target.buffSlotB[slot]) {
						CombatMath.applyKnockdown(target, 180);
					} else if (target.isBoosted && actor.equipIds[slot] == 20 && MathUtil.random(100) < actor.skillLevels[slot]) {
						CombatMath.raiseAiLevel(target, 300);
					}
				}

				if (shieldFrames > 0) {
					CombatMath.addShield(target, shieldFrames, MathUtil.random(10000));
				}

				if (slowFrames > 0) {
					CombatMath.applySlow(target, slowFrames, MathUtil.random(10000));
				}

				if (buffFrames > 0) {
					CombatMath.applyBuff(target, buffFrames);
				}
			}

			if (target.actionPoints <= 0 && actor.isVisible && GameView.saveData.statValues[6] == 0) {
				if (critical) {
					state.game.battleScene.effectLayer.spawnNumber(7, target.posPrev[0], target.posPrev[1] - 40.0F, (int) dealt);
				} else {
					state.game.battleScene.effectLayer.spawnNumber(6, target.posPrev[0], target.posPrev[1] - 40.0F, (int) dealt);
				}
			}

			// Ranged actors spawn effect 6, mirrored when isFlipped; other actors spawn effect 3,
			// with effect 5 beneath it when a bonus applied.
			if (actor.attackRange > 0) {
				if (actor.isFlipped) {
					state.game.battleScene.effectLayer.spawnEffect(6, effectX, BattleScene.groundY + effectY, 0.0F, 1);
				} else {
					state.game.battleScene.effectLayer.spawnEffect(6, effectX, BattleScene.groundY + effectY, 0.0F, 0);
				}
			} else {
				if (hitFlag) {
					state.game.battleScene.effectLayer.spawnEffect(5, effectX, BattleScene.groundY + effectY, 0.0F, 0);
				}

				state.game.battleScene.effectLayer.spawnEffect(3, effectX, BattleScene.groundY + effectY, 0.0F, 0);
			}

		}
	}

	public void tryRetreat(int unitIndex) {
		if (canAct(unitIndex)) {
			effects.setUnitState(units[unitIndex], 7, 0);
		}
	}

	/**
	 * Drops the newest unit from mpRatio -600 behind its own side's front line, in state 8 with
	 * fall speed 10. A player front of 600 on a 1280-wide screen gives 650 + random(630) - 30. An
	 * enemy lands at random(front - 50) + 30. Units in state 3 or 6 don't count toward the front.
	 */
	public void placeNewUnit() {
		if (units[unitCount - 1].isPlayer) {
			float edgeX = (float) Screen.designWidth;

			for (int i = 0; i < unitCount - 1; ++i) {
				if (units[i].isPlayer == units[unitCount - 1].isPlayer && units[i].levelA != 3
						&& units[i].levelA != 6 && units[i].hpRatio < edgeX) {
					edgeX = units[i].hpRatio;
				}
			}

			edgeX = edgeX + 50.0F;
			units[unitCount - 1].hpRatio = edgeX + (float) MathUtil.random(Screen.designWidth - (int) edgeX) - 30.0F;
			units[unitCount - 1].mpRatio = -600.0F;
		} else {
			float edgeX = 0.0F;

			for (int i = 0; i < unitCount - 1; ++i) {
				if (units[i].isPlayer == units[unitCount - 1].isPlayer && units[i].levelA != 3
						&& units[i].levelA != 6 && units[i].hpRatio > edgeX) {
					edgeX = units[i].hpRatio;
				}
			}

			units[unitCount - 1].hpRatio = (float) (MathUtil.random((int) (edgeX - 50.0F)) + 30);
			units[unitCount - 1].mpRatio = -600.0F;
		}

		units[unitCount - 1].levelA = 8;
		units[unitCount - 1].aiWeightP = 10.0F;
	}

	/**
	 * While a revival is pending (skillLevel > 0), the unit is never reported finished. Removing a
	 * player corpse (the floor's wave) lowers curHp and advances the floor (tryAdvanceWave).
	 */
	private boolean updateCorpse(int unitIndex) {
		// Handles state 3 and keeps the corpse falling to the ground while unitGroup counts down.
		boolean finished = false;
		UnitState unit = units[unitIndex];
		CombatMath.updateSpeed(unit, false);
		if (unit.mpRatio < 0.0F) {
			unit.mpRatio += unit.aiWeightP;
			unit.aiWeightP += 0.8F;
			if (unit.mpRatio >= 0.0F) {
				unit.mpRatio = 0.0F;
			}
		}

		--unit.unitGroup;
		if (unit.unitGroup <= 0) {
			if (unit.skillLevel > 0) {
				++state.maxHp;
			} else {
				if (unit.isPlayer && state.curHp > 0) {
					--state.curHp;
					tryAdvanceWave();
				}

				finished = true;
			}
		}

		return finished;
	}

	/**
	 * Runs before the state handler each tick. Units not in state 3 or 6 count down their timers
	 * and run periodic slot skills. Dead ones with a pending revival run the revive countdown
	 * instead, and burnPower counts down in both cases.
	 */
	private void tickStatus(int unitIndex) {
		UnitState unit = units[unitIndex];
		if (unit.levelA != 3 && unit.levelA != 6) {
			if (unit.slots[0] > 0) {
				--unit.slots[0];
				// slots[1] advances only from 442 upward and wraps to 0 at 501, while lanes[1]
				// cycles from 441 back to 343.
				if (unit.slots[1] >= 442) {
					++unit.slots[1];
				}

				if (unit.slots[1] >= 501) {
					unit.slots[1] = 0;
				}
			}

			if (unit.guardMode > 0) {
				--unit.guardMode;
			}

			// A general's rangeBuf[0] stops counting at -200, and holds while skillRange or
			// skillPower is active.
			if (unit.isBoosted && unit.rangeBuf[0] > -200.0F && unit.skillRange <= 0 && unit.skillPower <= 0) {
				--unit.rangeBuf[0];
			}

			if (unit.lanes[0] > 0) {
				--unit.lanes[0];
				if (unit.lanes[1]++ > 440) {
					unit.lanes[1] = 343;
				}
			}

			if (unit.actionPoints > -90) {
				--unit.actionPoints;
			}

			// Moves any unit whose HP reached 0 by another path into state 3.
			if (unit.posXY[0] <= 0.0F) {
				effects.setUnitState(unit, 3, 100);
			}

			if (unit.blockCount > 0) {
				--unit.blockCount;
			}

			// Revive animation: from skillCooldown 19 to 100 the unit rises by 11500 /
			// skillCooldown² per tick, so 50 gives 4.6, clamped at ground level. The revival
			// clears when skillCooldown reaches the revive effect's frame count.
			if (unit.skillCooldown > 0 && unit.skillCooldown < effects.reviveEffectModel.frameCount) {
				if (unit.skillCooldown > 18 && unit.skillCooldown <= 100) {
					unit.mpRatio = 11500.0F / (float) (unit.skillCooldown * unit.skillCooldown) + unit.mpRatio;
					if (unit.mpRatio > 0.0F) {
						unit.mpRatio = 0.0F;
						unit.aiWeightP = 0.0F;
						unit.aiWeightR = 0.0F;
					}
				}

				++unit.skillCooldown;
				if (unit.skillCooldown == effects.reviveEffectModel.frameCount) {
					unit.skillLevel = 0;
					unit.aiWeightP = 0.0F;
					unit.aiWeightR = 0.0F;
					unit.skillCooldown = 0;
				}
			}

			if (unit.counterChance < 200) {
				++unit.counterChance;
			}

			if (unit.chainCount != -1 && unit.attackCount > 0) {
				++unit.chainPower;
				if (unit.chainPower >= unit.chainTurns) {
					unit.chainCount = -1;
					--unit.attackCount;
				}
			}

			// Heal over time: cooldownRate is added for reviveCount ticks, capped at max HP, and
			// rising above 30 percent resets the skill-23 counter.
			if (unit.reviveCount > 0) {
				unit.posXY[0] += unit.cooldownRate;
				if (unit.posXY[0] > unit.posXY[1]) {
					unit.posXY[0] = unit.posXY[1];
				} else if (unit.posXY[0] > unit.posXY[1] * 0.3F) {
					unit.skillCost = 0;
				}

				unit.blockCount = BattleScene.hitFlashFrames;
				--unit.reviveCount;
				if (unit.reviveCount == 0) {
					unit.cooldownRate = 0.0F;
				}
			}

			// gaugeRate grows 5 percent per tick toward 2, so from 1.0 it clamps at 2 on the 15th
			// tick. Then it shrinks 5 percent per tick down to aimDelay.
			if (unit.gaugeRate < 2.0F && unit.autoAttack) {
				unit.gaugeRate += unit.gaugeRate / 20.0F;
				if (2.0F - unit.gaugeRate < 0.005F) {
					unit.gaugeRate = 2.0F;
					unit.autoAttack = false;
				}
			} else if (!unit.autoAttack && unit.gaugeRate > unit.aimDelay) {
				unit.gaugeRate -= unit.gaugeRate / 20.0F;
				if (unit.gaugeRate - unit.aimDelay < 0.005F) {
					unit.gaugeRate = unit.aimDelay;
				}
			}

			if (unit.sortKey > 0) {
				--unit.sortKey;
			}

			if (unit.skillRange > 0) {
				// When the skill-17 hold ends, the slot's counter moves from 1 to 2 and the unit
				// dies.
				--unit.skillRange;
			} else if (unit.buffSlotA[0] == 17 && unit.buffSlotC[0] == 1) {
				unit.buffSlotC[0] = 2;
				if (unit.levelA != 3) {
					effects.setUnitState(unit, 3, 100);
				}
			} else if (unit.buffSlotA[1] == 17 && unit.buffSlotC[1] == 1) {
				unit.buffSlotC[1] = 2;
				if (unit.levelA != 3) {
					effects.setUnitState(unit, 3, 100);
				}
			}

			if (unit.skillPower > 0) {
				--unit.skillPower;
			}

			if (unit.burnTurns > 0) {
				--unit.burnTurns;
			}

			if (unit.chillTurns > 0) {
				--unit.chillPower;
			}

			for (int slot = 0; slot < 2; ++slot) {
				switch (unit.buffSlotA[slot]) {
				case 12:
					// Skill 12 tries buffStrongestUnit with 100 plus its value as the percentage
					// every 720 ticks. When nobody qualifies, it retries 60 ticks later.
					++unit.buffSlotC[slot];
					if (unit.buffSlotC[slot] >= 720) {
						if (this.buffStrongestUnit(unit.isPlayer, unit.buffSlotB[slot] + 100)) {
							unit.buffSlotC[slot] = 0;
						} else {
							unit.buffSlotC[slot] -= 60;
						}
					}
					break;
				case 15:
					// At the 120-unit cap this returns from tickStatus, so the rest of this tick's
					// countdowns, including burnPower, are skipped for this unit.
					if (unitCount >= 120) {
						return;
					}

					++unit.buffSlotC[slot];
					// Every value * 60 ticks, a random soldier type is summoned with starRank 100.
					// On the player side, a successful spawn also adds one to curHp and maxHp, and
					// placeNewUnit then drops it.
					if (unit.buffSlotC[slot] >= unit.buffSlotB[slot] * 60) {
						int summonType = MathUtil.random(3);
						unit.buffSlotC[slot] = 0;
						if (unit.isPlayer) {
							if (this.spawnUnit(summonType, true, false,
									this.state.game.battleScene.battleTurn.averageDamage, 100, -1, 0)) {
								++this.state.curHp;
								++this.state.maxHp;
							}
						} else {
							this.spawnUnit(summonType, false, false, GameView.saveData.enemyLevels[summonType], 100,
									-1, 0);
						}

						this.placeNewUnit();
					}
					break;
				case 23:
					// While HP is below 30 percent, skillCost cycles through 651 to 701.
					if (unit.posXY[0] < unit.posXY[1] * 0.3F) {
						++unit.skillCost;
						if (unit.skillCost < 651 || unit.skillCost >= 702) {
							unit.skillCost = 651;
						}
					}
					break;
				case 24:
					// Skill 24 waits until this general's rangeBuf[0] is almost full. For example,
					// an enemy with 150 of 600 left has spent 0.75, so with own max 400 and value
					// 50 this unit loses 150 and the enemy gains 225; the displayed numbers are 25
					// and 37.
					if (unit.rangeBuf[0] >= unit.rangeBuf[1] - 1.0F) {
						int enemyIndex = pickRandomEnemyIndex(unit);
						if (enemyIndex >= 0) {
							float drained = (units[enemyIndex].rangeBuf[1] - units[enemyIndex].rangeBuf[0]) / units[enemyIndex].rangeBuf[1]
									* unit.rangeBuf[1] * (unit.buffSlotB[slot] / 100.0F);
							unit.rangeBuf[0] -= drained;
							state.foodPanel.effectLayer.spawnNumber(12, unit.posPrev[0], unit.posPrev[1] - 40.0F, (int) (drained * 10.0F / 60.0F));
							float given = (units[enemyIndex].rangeBuf[1] - units[enemyIndex].rangeBuf[0]) * (unit.buffSlotB[slot] / 100.0F);
							units[enemyIndex].rangeBuf[0] += given;
							state.foodPanel.effectLayer.spawnNumber(13, units[enemyIndex].posPrev[0], units[enemyIndex].posPrev[1] - 40.0F, (int) (given * 10.0F / 60.0F));
						}
					}
					break;
				case 32:
					// Same as skill 15, but the summon uses starRank 1000 and gets spawnUnit's 1.5
					// times bonuses.
					if (unitCount >= 120) {
						return;
					}

					++unit.buffSlotC[slot];
					if (unit.buffSlotC[slot] >= unit.buffSlotB[slot] * 60) {
						int summonType = MathUtil.random(3);
						unit.buffSlotC[slot] = 0;
						if (unit.isPlayer) {
							if (this.spawnUnit(summonType, true, false,
									this.state.game.battleScene.battleTurn.averageDamage, 1000, -1, 0)) {
								++this.state.curHp;
								++this.state.maxHp;
							}
						} else {
							this.spawnUnit(summonType, false, false, GameView.saveData.enemyLevels[summonType], 1000,
									-1, 0);
						}

						this.placeNewUnit();
					}
					break;
				default:
					break;
				}
			}

		} else if (unit.skillLevel > 0 && unit.skillCooldown < effects.reviveEffectModel.frameCount) {
			// 부활 연출이 18프레임을 넘으면 체력 일부로 되살린다.
			++unit.skillCooldown;
			if (unit.skillCooldown >= 18) {
				unit.levelA = 0;
				unit.mpRatio = -490.0F;
				// For example, max HP 1000 and skillLevel 30 revive with 300, starting at height
				// -490 with 150 ticks of hit immunity.
				unit.posXY[0] = unit.posXY[1] * (float) unit.skillLevel / 100.0F;
				effects.setUnitState(unit, 0, 150);
				unit.skillLevel = 0;
				unit.actionPoints = 150;
			}
		}

		if (unit.burnPower > 0) {
			--unit.burnPower;
		}
	}

	/**
	 * An enemy-side general gives its food panel slot back first.
	 */
	private void removeUnit(int unitIndex) {
		if (!units[unitIndex].isPlayer && units[unitIndex].isBoosted && units[unitIndex].turnOrder >= 0) {
			state.foodPanel.releaseSlot(units[unitIndex].turnOrder);
		}

		int i;
		for (i = 0; i < state.field.count; ++i) {
			// Projectiles store their shooter's index in experience, and it gets the same remap as
			// targetIndex.
			ActorState actor = state.field.projectiles[i];
			if (actor.experience == unitIndex) {
				actor.experience = -1;
			} else if (actor.experience > unitIndex) {
				--actor.experience;
			}
		}

		for (i = 0; i < unitCount; ++i) {
			// targetIndex 10000 means "attack the base", not a unit index, so it is left untouched.
			// Links to the removed unit become -1. Links past it shift down by one to follow the
			// compaction below.
			if (i != unitIndex && units[i].targetIndex != 10000) {
				if (this.units[i].targetIndex == unitIndex) {
					this.units[i].targetIndex = -1;
				} else if (this.units[i].targetIndex > unitIndex) {
					--this.units[i].targetIndex;
				}
			}
		}

		// Later units are copied down one slot rather than swapped, so unit order is kept. That
		// order is what drawAllies' back-to-front pass relies on. The targetIndex and experience
		// fixes above must run before this copy, because they compare against the old indices.
		for (i = unitIndex; i < unitCount - 1; ++i) {
			UnitState.copy(this.units[i], this.units[i + 1]);
		}

		--unitCount;
		// Indices after the removed slot moved down, so the commander slots are rebuilt.
		refreshCommanderSlots();
	}

	/**
	 * One battle tick. Each live unit runs tickStatus and then its state handler. After a corpse
	 * is removed the index steps back, so the unit shifted into that slot still runs this tick.
	 * Units summoned during the loop are appended and run in the same tick, because unitCount is
	 * reread on each pass.
	 */
	public void updateAll() {
		for (int i = 0; i < unitCount; ++i) {
			tickStatus(i);
			switch (units[i].levelA) {
			case 0:
				updateDying(i);
				break;
			case 1:
				updateWalking(i);
				break;
			case 2:
				updateAttacking(i);
				// While sortKey is above 0 the attack state runs twice per tick, doubling its
				// speed.
				if (units[i].sortKey > 0) {
					this.updateAttacking(i);
				}
				break;
			case 3:
				if (updateCorpse(i)) {
					removeUnit(i);
					--i;
				}
				break;
			case 4:
				updateDeath(i);
				break;
			case 7:
				updateRanged(i);
				break;
			case 8:
				updateSpawnIn(i);
				break;
			default:
				break;
			}
		}

	}

	/** The battle turn puts a tower wave's newly spawned general into a state, as in the other pools. */
	public void setNewestState(int stateId) {
		setLastUnitState(stateId);
	}
}
