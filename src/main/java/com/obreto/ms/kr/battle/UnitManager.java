/*
 * Owns the battle's units as a fixed pool of 121 UnitState records, of which the first unitCount
 * entries are live, plus the sprite sheets they are drawn with. spawnUnit fills the next record
 * from the stage tables and applies upgrade, rolled and difficulty bonuses. Each frame update()
 * runs updateTimers and then the handler for the state number held in levelA, and removeUnit
 * compacts the pool while renumbering projectile owners, targets and lanes. setUnitState loads a
 * state's animation range and runs its side effects, including deaths, revives and objective
 * reports; attacks go from pickTarget into state 2, then through performAttack, applyAreaEffect or
 * attackUnit into applyDamage, which moves a killed unit into a death state. loadSprites must run
 * before draw(), which paints the live units in three layered passes.
 */
package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.StageRecord;
import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.ui.CellTriple;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.GuildConfig;
import com.obreto.ms.kr.ui.WorldMapScreen;

public class UnitManager {

	/**
	 * The owning screen; it supplies the player profile, the battle scenes, the projectile list,
	 * focusIndex and slotCounts that this class reads and updates.
	 */
	Screen game;
	/**
	 * Next write position in reviveQueue; setUnitState case 5 advances it modulo the queue length,
	 * so with two slots it alternates 0, 1, 0.
	 */
	public int reviveQueueCount;
	/**
	 * Live player units: raised by spawnUnit, lowered when a spawn is refused or a player unit
	 * dies finally in state 3 or 6; updateTalk uses it to thin out soldier speech as the army
	 * grows.
	 */
	public int allyCount;
	public ImageSheet[] soldierAnims;
	public ImageSheet[] enemyAnims;
	public ImageSheet[] catAnims;
	public SpriteList[] soldierModels;
	public SpriteList[] enemyModels;
	public SpriteList[] specialModels;
	public SpriteList[] generalModelA;
	public SpriteList[] generalModelB;
	public SpriteList[] catModels;
	/**
	 * Entries 0 to unitCount-1 are live and kept contiguous, because removeUnit copies later
	 * records down instead of leaving gaps.
	 */
	public UnitState[] units;
	public int unitCount;
	/**
	 * One-shot: the next unit spawnUnit finishes gets scale 2, three times the HP and 1.5 times
	 * the damage, and the flag is cleared.
	 */
	public boolean boostNext;
	/**
	 * Counts landings finished while tutorialStep is 7; see updateLanding.
	 */
	public int bossKills;
	/**
	 * Per-type flags filled by loadSprites; only flagged types get models queued.
	 */
	public boolean[] enemyPresent;
	public boolean[] specialPresent;
	public boolean[] generalPresent;
	/**
	 * Per hero type: 1 means only the general%03d_0 model is needed, 2 only the _1 model, 3 both;
	 * drawUnit picks the _1 model for levelC 3 and up.
	 */
	public int[] generalTier;
	public int catTypes;
	public SpriteList dropEffectModel;
	public SpriteList passiveEffectModel;
	public SpriteList reviveEffectModel;
	/**
	 * Two-entry ring of unit indices sent into state 5; updateDropIn makes a unit found here rise
	 * and clears its entry, while a unit not found falls to the ground.
	 */
	int[] reviveQueue;

	SpriteRenderer renderer;
	/**
	 * Scratch array that rollBonus fills for each enemy general spawned from tutorial step 10 on;
	 * spawnUnit reads index 0 as damage, 1 as HP, 2 as cooldown seconds, 3 as delay percent, 4 as
	 * crit chance, 5 as crit damage percent, 6 to 9 as resistances and 10 as a skill value.
	 */
	private float[] abilityBonus;
	/**
	 * Copied from the design width. Player units spawn at spawnBaseX + 150, and pickTarget does
	 * nothing for a unit at or beyond spawnBaseX + 20, so new player units walk in before they
	 * look for targets; updateLanding also uses it as the push radius.
	 */
	int spawnBaseX;
	int spawnBaseY;
	/**
	 * Three soldier lines, lettered a, b and c in the file names loadSprites builds.
	 */
	int soldierTypes = 3;
	// number of speech bubbles currently shown
	int spawnCount;
	// frame counter between speech bubble rolls
	int spawnTimer;

	/**
	 * Allocates all 121 UnitState records once; spawnUnit refills the record at unitCount instead
	 * of creating one.
	 */
	public UnitManager(Screen screen) {
		catTypes = 3;
		game = screen;
		renderer = screen.renderer;
		// One record more than the 120-unit cap: spawnUnit writes a few fields into
		// units[unitCount] before it tests the cap, so at 120 live units those writes land in this
		// spare record.
		units = new UnitState[121];
		for (int i = 0; i < 121; i++)
			units[i] = new UnitState();

		unitCount = 0;
		reviveQueue = new int[2];
		abilityBonus = new float[11];
		spawnBaseX = Screen.designWidth;
		spawnBaseY = Screen.designHeight;
	}

	/**
	 * Resets counters for a new battle. The records themselves are not cleared; with unitCount 0
	 * they are simply ignored until spawnUnit refills them, and updateLaneOwners then sets each
	 * focusIndex lane that is not -100 back to -1.
	 */
	public void resetBattle() {
		allyCount = 0;
		unitCount = 0;
		boostNext = false;
		bossKills = 0;
		spawnCount = 0;
		spawnTimer = 0;
		updateLaneOwners();
	}

	/**
	 * Queues loads through GameView rather than loading in place. Entries left null mark types
	 * this battle does not use, and releaseSprites checks for them.
	 */
	public void loadSprites() {
		soldierModels = new SpriteList[soldierTypes];
		soldierAnims = new ImageSheet[soldierTypes];
		// Each soldier line j loads one model and one part sheet, chosen by the player's level for
		// that line on the current hero.
		for (int j = 0; j < soldierTypes; j++) {
			soldierModels[j] = new SpriteList();
			soldierAnims[j] = new ImageSheet();
			// The sheet number is the slot level divided by 5, so level 12 gives soldier_a02.
			// Below tutorial step 10, sheet 4 is always used.
			int sheetIdx = game.player.unitLevels[game.player.heroIndex][j] / 5;
			if (game.player.tutorialStep < 10)
				sheetIdx = 4;
			switch (j) {
				case 0:
					GameView.queueDrawTextEvent(soldierModels[j],
							String.format("soldier_a%02d.fda", new Object[] { Integer.valueOf(sheetIdx) }));
					GameView.queueImageTextEvent(soldierAnims[j],
							String.format("soldier_a%02d_part00.ida", new Object[] { Integer.valueOf(sheetIdx) }));
					break;

				case 1:
					GameView.queueDrawTextEvent(soldierModels[j],
							String.format("soldier_b%02d.fda", new Object[] { Integer.valueOf(sheetIdx) }));
					GameView.queueImageTextEvent(soldierAnims[j],
							String.format("soldier_b%02d_part00.ida", new Object[] { Integer.valueOf(sheetIdx) }));
					break;

				case 2:
					GameView.queueDrawTextEvent(soldierModels[j],
							String.format("soldier_c%02d.fda", new Object[] { Integer.valueOf(sheetIdx) }));
					GameView.queueImageTextEvent(soldierAnims[j],
							String.format("soldier_c%02d_part00.ida", new Object[] { Integer.valueOf(sheetIdx) }));
					break;

				default:
					break;
			}
		}

		// Sized from the tables, which load after the scenes are made.
		enemyPresent = new boolean[GameView.ENEMY_TYPE_COUNT];
		specialPresent = new boolean[GameView.SPECIAL_TYPE_COUNT];
		generalPresent = new boolean[GameView.heroCount];
		generalTier = new int[GameView.heroCount];
		MathUtil.fill(enemyPresent, false);
		MathUtil.fill(specialPresent, false);
		MathUtil.fill(generalPresent, false);
		MathUtil.fill(generalTier, 0);
		// For each hero type k, scans the three unit frames of battleScene2; a frame whose code
		// maps to k marks the type present and raises its tier. Trace: levels 1 then 3 give tier 1
		// then 3; levels 3 then 1 give 2 then 3; two level-1 frames leave 1; two level-3 frames
		// give 2 then 3.
		for (int k = 0; k < GameView.heroCount; k++) {
			for (int slot = 0; slot < 3; slot++) {
				int code = game.battleScene2.getUnitFrame(slot);
				if (code >= 0) {
					int index = DamageCalc.toIndex(code, true);
					int level = DamageCalc.normalizeLevel(false, code, 1, true);
					if (index == k) {
						generalPresent[k] = true;
						if (level >= 3) {
							if (generalTier[k] >= 1)
								generalTier[k] = 3;
							else
								generalTier[k] = 2;
						} else if (generalTier[k] > 1)
							generalTier[k] = 3;
						else
							generalTier[k] = 1;
					}
				}
			}
		}

		// The flags go to battleTurn.tallyTargets before the model loops below read them, so any
		// flag it sets also gets its models queued.
		game.battleTurn.tallyTargets(enemyPresent, specialPresent, generalPresent, generalTier);
		enemyModels = new SpriteList[GameView.ENEMY_TYPE_COUNT];
		enemyAnims = new ImageSheet[GameView.ENEMY_TYPE_COUNT];
		// Types not present keep null entries in enemyModels and enemyAnims; releaseSprites tests
		// for them.
		for (int l = 0; l < GameView.ENEMY_TYPE_COUNT; l++)
			if (enemyPresent[l]) {
				enemyModels[l] = new SpriteList();
				GameView.queueDrawTextEvent(enemyModels[l],
						String.format("enemy_%03d.fda", new Object[] { Integer.valueOf(l) }));
				enemyAnims[l] = new ImageSheet();
				GameView.queueImageTextEvent(enemyAnims[l],
						String.format("enemy%02d_part00.ida", new Object[] { Integer.valueOf(l) }));
			}

		specialModels = new SpriteList[GameView.SPECIAL_TYPE_COUNT];
		for (int i2 = 0; i2 < GameView.SPECIAL_TYPE_COUNT; i2++)
			if (specialPresent[i2]) {
				specialModels[i2] = new SpriteList();
				GameView.queueDrawTextEvent(specialModels[i2],
						String.format("enemy_s%02d.fda", new Object[] { Integer.valueOf(i2) }));
			}

		generalModelA = new SpriteList[GameView.heroCount];
		generalModelB = new SpriteList[GameView.heroCount];
		for (int j3 = 0; j3 < GameView.heroCount; j3++)
			if (generalPresent[j3]) {
				generalModelA[j3] = new SpriteList();
				generalModelB[j3] = new SpriteList();
				// Tier 2 queues only the _1 model into generalModelB, tier 3 both, and tier 1 only
				// the _0 model into generalModelA.
				if (generalTier[j3] == 2) {
					GameView.queueDrawTextEvent(generalModelB[j3],
							String.format("general%03d_1.fda", new Object[] { Integer.valueOf(j3) }));
				} else if (generalTier[j3] == 3) {
					GameView.queueDrawTextEvent(generalModelB[j3],
							String.format("general%03d_1.fda", new Object[] { Integer.valueOf(j3) }));
					GameView.queueDrawTextEvent(generalModelA[j3],
							String.format("general%03d_0.fda", new Object[] { Integer.valueOf(j3) }));
				} else {
					GameView.queueDrawTextEvent(generalModelA[j3],
							String.format("general%03d_0.fda", new Object[] { Integer.valueOf(j3) }));
				}
			}

		dropEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(dropEffectModel, "ef_unitdrop.fda");
		passiveEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(passiveEffectModel, "ef_passive.fda");
		catModels = new SpriteList[catTypes];
		catAnims = new ImageSheet[catTypes];
		// catTypes is 3, set in the constructor; releaseSprites walks the same three entries.
		for (int k3 = 0; k3 < catTypes; k3++) {
			catModels[k3] = new SpriteList();
			GameView.queueDrawTextEvent(catModels[k3], String.format("cat%02d.fda", new Object[] { Integer.valueOf(k3) }));
			catAnims[k3] = new ImageSheet();
			GameView.queueImageTextEvent(catAnims[k3],
					String.format("cat%02d_part00.ida", new Object[] { Integer.valueOf(k3) }));
		}

		reviveEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(reviveEffectModel, "ef_resurrect.fda");
		// One status sheet serves all four names below; releaseSprites releases it once and nulls
		// all four together.
		effectSprite = new SpriteList();
		GameView.queueDrawTextEvent(effectSprite, "ef_state.fda");
		effectSprites = effectAnim = statusAnim = effectSprite;
	}

	/**
	 * Must follow loadSprites: soldier, cat and effect entries are released without null tests,
	 * while enemy, special and general entries are tested because only present types were loaded.
	 */
	public void releaseSprites() {
		for (int i = 0; i < soldierTypes; i++) {
			ResourceLoader.releaseSprite(soldierModels[i]);
			ResourceLoader.releaseParts(soldierAnims[i]);
			soldierModels[i] = null;
			soldierAnims[i] = null;
		}

		soldierAnims = null;
		soldierModels = null;
		for (int j = 0; j < GameView.ENEMY_TYPE_COUNT; j++) {
			if (enemyModels[j] != null)
				ResourceLoader.releaseSprite(enemyModels[j]);
			if (enemyAnims[j] != null)
				ResourceLoader.releaseParts(enemyAnims[j]);
			enemyAnims[j] = null;
			enemyModels[j] = null;
		}

		enemyAnims = null;
		enemyModels = null;
		for (int k = 0; k < GameView.SPECIAL_TYPE_COUNT; k++) {
			if (specialModels[k] != null)
				ResourceLoader.releaseSprite(specialModels[k]);
			specialModels[k] = null;
		}

		specialModels = null;
		for (int l = 0; l < GameView.heroCount; l++) {
			if (generalModelA[l] != null)
				ResourceLoader.releaseSprite(generalModelA[l]);
			generalModelA[l] = null;
			if (generalModelB[l] != null)
				ResourceLoader.releaseSprite(generalModelB[l]);
			generalModelB[l] = null;
		}

		generalModelA = null;
		generalModelB = null;
		ResourceLoader.releaseSprite(dropEffectModel);
		dropEffectModel = null;
		ResourceLoader.releaseSprite(passiveEffectModel);
		passiveEffectModel = null;
		for (int i1 = 0; i1 < 3; i1++) {
			ResourceLoader.releaseSprite(catModels[i1]);
			ResourceLoader.releaseParts(catAnims[i1]);
			catModels[i1] = null;
			catAnims[i1] = null;
		}

		catAnims = null;
		catModels = null;
		ResourceLoader.releaseSprite(reviveEffectModel);
		reviveEffectModel = null;
		ResourceLoader.releaseSprite(effectSprite);
		effectSprite = effectSprites = effectAnim = statusAnim = null;
	}

	/**
	 * Removes every live unit whose slot is 0 or more, which leaves summoned units since spawnUnit
	 * gives them slot -1. The i-- re-checks the same index because removeUnit shifts the next
	 * record into it; each removal also updates lanes and calls tryFinishStage.
	 */
	public void releaseQueuedUnits() {
		for (int i = 0; i < unitCount; i++)
			if (units[i].slot >= 0)
				removeUnit(i--);

	}

	/**
	 * Looks for something for units[index] to attack and, if found, puts it in state 2 with that
	 * target. Nothing happens for a unit at or past spawnBaseX + 20, guarding, or with slots[0]
	 * running. hpRatio serves as the horizontal position throughout, and reach is critRate plus a
	 * random extra drawn from rangeRandom.
	 */
	public void pickTarget(int index) {
		UnitState unit = units[index];
		if (!(unit.hpRatio >= spawnBaseX + 20) && unit.guardMode <= 0 && unit.slots[0] <= 0) {
			int target = -1;
			int extraRange = MathUtil.randomInt(unit.rangeRandom);
			unit.enemiesInRange = 0;
			// Charging types (chariot, rammer, charger, rider, stampede) skip the scan, so only
			// the base check below can give them a target.
			if (!CombatMath.isChariot(unit) && !CombatMath.isRammer(unit) && !CombatMath.isCharger(unit) && !CombatMath.isRider(unit)
					&& !CombatMath.isStampede(unit)) {
				float nearest = 99999F;
				target = -1;
				for (int i = 0; i < unitCount; i++) {
					UnitState other = units[i];
					// Only opposing units that are not in state 3 (ground death) or state 6
					// (flying death) count.
					if (other.isPlayer != unit.isPlayer && other.levelA != 6 && other.levelA != 3) {
						float distance = Math.abs(unit.hpRatio - other.hpRatio);
						// Units more than 50 above the ground (posY -50 or less) are skipped, so
						// ones still dropping in cannot be targeted.
						if (other.posY > -50F) {
							// The nearest opponent inside reach plus its own width wins. Example:
							// critRate 100, extra 10 and other.width 40 accept any distance under
							// 150.
							if (distance < unit.critRate + extraRange + other.width && distance < nearest) {
								target = i;
								nearest = distance;
							}
							// For generals on the player side or under autoRun whose skill gauge
							// has run down to 0, opponents within 440 or within reach are counted
							// in enemiesInRange; setUnitState reads this count to choose the skill
							// state 7 over a plain attack.
							if ((unit.isPlayer || game.autoRun) && unit.isBoosted && unit.skillGauge[0] <= 0.0F) {
								if (!(distance < 440F)) {
									float reach = unit.critRate + extraRange;
									if (!(distance < other.width + reach)) {
										continue;
									}
								}
								unit.enemiesInRange++;
							}
						}
					}
				}
			}
			// 10000 means the enemy base
			if (!CombatMath.isBomber(unit) && target < 0 && unit.isPlayer && unit.hpRatio - (unit.critRate + extraRange) < 193F)
				target = 10000;
			// The base check above makes a player unit other than a bomber with no unit target
			// attack the base (10000) when its reach passes x 193: hpRatio 300 with reach 120
			// gives 180, under 193. Targets are only taken below x 1150, and only while the unit
			// is still free to act.
			if (target >= 0 && unit.guardMode <= 0 && unit.slots[0] <= 0 && unit.hpRatio < 1150F)
				setUnitState(unit, 2, target);
		}
	}

	/**
	 * Fills units[unitCount] for a new unit and makes it live. For generals (isBoosted) code
	 * splits as code % 1000 and code / 1000, so 3005 gives levelB 5 and levelC 3; for others
	 * levelB and levelC come from DamageCalc. slot 100 or 1000 marks a summon, a negative element
	 * takes the table element, and skillLevel feeds the general's cooldown and area rate.
	 */
	public void spawnUnit(int code, boolean isPlayer, boolean isBoosted, int level, int slot, int element, int skillLevel) {
		// The record is taken before the cap test at 120, so when the pool is full the partly
		// written fields land in the spare record.
		UnitState unit = units[unitCount];
		boolean isSpecial = false;
		if (isPlayer) {
			if (isBoosted) {
				unit.levelB = code % 1000;
				unit.levelC = code / 1000;
			} else {
				unit.levelB = code;
				isSpecial = DamageCalc.isMidRange(unit.levelB);
				unit.levelB = DamageCalc.toIndex(unit.levelB, isBoosted);
				unit.levelC = DamageCalc.normalizeLevel(isSpecial, unit.levelB, level, isBoosted);
			}
			// Counted now and taken back at the end if the pool is full.
			allyCount++;
		} else if (isBoosted) {
			unit.levelB = code % 1000;
			unit.levelC = code / 1000;
			isSpecial = false;
		} else {
			unit.levelB = code;
			unit.levelC = DamageCalc.rowIndex(code, level);
			isSpecial = false;
		}
		// slot 100 and 1000 mark summoned units
		if (slot != 100 && slot != 1000) {
			unit.isSummoned = false;
			unit.slot = slot;
		} else {
			unit.isSummoned = true;
			unit.slot = -1;
			// A summon reads bossData and draws with the cat models, whatever side it is on, so
			// its code and level replace the values derived above.
			unit.levelB = code;
			unit.levelC = DamageCalc.rowIndex(code, level);
		}
		unit.isHidden = false;
		unit.level = level;
		unit.isPlayer = isPlayer;
		unit.isBoosted = isBoosted;
		unit.scale = 1.0F;
		unit.hasParts = false;
		StageRecord data;
		// The same table choice is repeated in setUnitState; gameState 70 reads the Alt tables.
		// hasParts marks the unit as drawn from part sheets.
		if (unit.isSummoned) {
			data = GameView.bossData[unit.levelC];
			unit.hasParts = true;
		} else if (isPlayer) {
			if (isBoosted) {
				data = GameView.generalData[unit.levelB][unit.levelC];
			} else if (!isSpecial) {
				data = GameView.gameState == 70 ? GameView.unitDataAlt[unit.levelB][unit.levelC] : GameView.unitDataBase[unit.levelB][unit.levelC];
				unit.hasParts = true;
			} else {
				data = GameView.specialData[unit.levelC];
			}
		} else if (isBoosted) {
			data = GameView.generalData[unit.levelB][unit.levelC];
		} else {
			data = GameView.gameState == 70 ? GameView.enemyDataAlt[unit.levelC] : GameView.enemyDataBase[unit.levelC];
			unit.hasParts = true;
		}
		if (element >= 0)
			unit.element = element;
		else
			unit.element = data.element;
		// At 120 live units the spawn is refused and falls through to the undo below.
		if (unitCount < 120) {
			unit.maxLevel = data.maxLevel + 1;
			unit.statusC = data.code;
			unit.width = data.width;
			unit.pullForce = data.pullForce;
			unit.pullStep = data.pullStep;
			unit.offsetX = data.offsetX;
			unit.formation = data.formation;
			unit.critRate = data.attackRange;
			unit.rangeRandom = data.rangeRandom;
			unit.armor = data.armor;
			unit.grade = data.grade;
			// Stored as a fraction: a table value of 250 gives momentum 2.5 per hit.
			unit.knockback = data.knockback / 100F;
			unit.coordV = DamageCalc.scaledStat(unit.levelC, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
			// coordU is a tenth of coordV; updateAttack speeds the walk animation by coordU / 5,
			// so coordV 30 gives 1.6 times speed.
			unit.coordU = unit.coordV / 10F;
			unit.hitFrames[0] = data.hitFrames[0];
			unit.hitFrames[1] = data.hitFrames[1];
			unit.hitFrames[2] = data.hitFrames[2];
			unit.projectileCount = data.projectileCount;
			if (isBoosted) {
				unit.name = StageText.internText(data.name);
				StageText.internText(" " + unit.level);
				unit.attackType = data.attackType;
				// Generals take their sound base from the tier; the landing plays soundBase, the
				// skill soundBase + 1 and death soundBase + 2.
				unit.soundBase = generalTier[unit.levelB];
				// performAttack tests critChance > randomInt(100), so 5 means a crit when the roll
				// is below 5.
				unit.critChance = 5;
				unit.critMultiplier = 1.5F;
			} else {
				// attackType 1 sends the unit down the projectile path of updateAction; 0 uses hit
				// frames.
				if (unit.projectileCount > 0)
					unit.attackType = 1;
				else
					unit.attackType = 0;
				unit.critChance = 0;
				unit.critMultiplier = 0.0F;
			}
			unit.effectId = -1;
			unit.effectCount = 0;
			// The frame updateMovement shows when the unit is not moving.
			unit.restFrame = data.hurtFrom;
			unit.attackAnimSpeed = 1.0F;
			unit.jumpHeight = 0.0F;
			unit.attackDelay = data.attackDelay;
			unit.lateralSpeed = data.lateralSpeed;
			unit.baseDamage = DamageCalc.levelValue(unit.levelC, unit.level, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC,
					unit.isSummoned);
			// computeBaseDamage is handed the unit after baseDamage already holds the levelValue
			// result.
			unit.baseDamage = DamageCalc.computeBaseDamage(unit);
			unit.hp[1] = DamageCalc.growthValue(unit.levelC, unit.level, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC,
					unit.isSummoned);
			// baseAttack keeps the damage before the boostNext, upgrade, roll and difficulty
			// multipliers applied below.
			unit.baseAttack = unit.baseDamage;
			unit.isFlying = false;
			unit.weaponType = 0;
			unit.comboCount = 0;
			if (isSpecial)
				unit.voiceId = data.voiceA;
			else
				unit.voiceId = data.voiceB;
			unit.hpBarTimer = BattleScene.hitFlashTime;
			unit.velY = 0.0F;
			// Only generals carry an innate skill in slot 0; slot 1 is left for the rolled
			// ability.
			if (unit.isBoosted && data.skillCount > 0) {
				unit.skillType[0] = data.skillType;
				unit.skillValue[0] = data.skillValue;
			} else {
				unit.skillType[0] = -1;
				unit.skillValue[0] = 0;
			}
			unit.skillState[0] = 0;
			unit.skillState[1] = 0;
			unit.skillType[1] = -1;
			unit.skillValue[1] = 0;
			// skillGauge[1] is the skill cooldown in frames; updateTimers counts skillGauge[0]
			// down by one per frame for generals and state 7 resets it to skillGauge[1].
			if (unit.isBoosted)
				unit.skillGauge[1] = CombatMath.getInitialValue(data, skillLevel);
			else
				unit.skillGauge[1] = 0.0F;
			// areaRate multiplies damage in applyAreaEffect and must be above 0 for setUnitState
			// to pick a general's skill; the area-attacking types listed get a flat 1.0.
			unit.areaRate = CombatMath.getInitialRate(data, skillLevel);
			if (CombatMath.isMage(unit) || CombatMath.isBomber(unit) || CombatMath.isLancer(unit) || CombatMath.isSpearman(unit)
					|| CombatMath.isArcher(unit) || CombatMath.isCannon(unit) || CombatMath.isSpearman(unit) || CombatMath.isPoisoner(unit)
					|| CombatMath.isGunner(unit) || CombatMath.isCatapult(unit) || CombatMath.isVenomThrower(unit)
					|| CombatMath.isStunner(unit))
				unit.areaRate = 1.0F;
			unit.skillFrame = data.skillFrame;
			unit.slots[0] = 0;
			unit.slots[1] = 0;
			unit.guardMode = 0;
			unit.lanes[0] = 0;
			unit.lanes[1] = 0;
			unit.speedBuffTimer = 0;
			// -90 is the floor updateTimers counts down to; only values above 0 make the unit
			// immune in applyDamage.
			unit.invincibleTimer = -90;
			if (boostNext) {
				unit.scale = 2.0F;
				unit.hp[1] *= 3F;
				unit.baseDamage *= 1.5F;
				boostNext = false;
			}
			// Equal scales mean no grow, shrink or glow for a fresh unit.
			unit.targetScale = unit.scale;
			unit.growing = false;
			unit.reviveRate = 0;
			unit.reviveFrame = 0;
			unit.skillRange = 0;
			unit.skillLock = 0;
			unit.resistances[0] = 0.0F;
			unit.resistances[1] = 0.0F;
			unit.resistances[2] = 0.0F;
			unit.resistances[3] = 0.0F;
			unit.healTicks = 0;
			unit.healPerTick = 0.0F;
			// 200 marks no speech bubble; updateTalk starts one by setting it to 0.
			unit.talkTimer = 200;
			unit.reflectFlash = 0;
			unit.critFlash = 0;
			unit.stars = 0;
			unit.attackUp = 0;
			unit.hpUp = 0;
			unit.cooldownUp = 0;
			unit.delayUp = 0;
			unit.critChanceUp = 0;
			unit.critDamageUp = 0;
			unit.berserkTimer = 0;
			unit.chillTurns = 0;
			// Upgrades and rolled bonuses apply only to enemy-side generals, and only once the
			// tutorial step has reached 10. Each upgrade level adds the percent in
			// UPGRADE_CHANCES[n][1]; with 5 there and attackUp 2, attack 100 becomes 110.
			if (!isPlayer && isBoosted && game.player.tutorialStep >= 10) {
				int skillSlot = game.player.skillIndex[slot];
				if (game.player.skillList.get(skillSlot).countLimit > 0)
					unit.stars = game.player.skillList.get(skillSlot).countLimit;
				if (game.player.skillList.get(skillSlot).rollCount > 0)
					unit.attackUp = game.player.skillList.get(skillSlot).rollCount;
				if (game.player.skillList.get(skillSlot).hitCount > 0)
					unit.hpUp = game.player.skillList.get(skillSlot).hitCount;
				if (game.player.skillList.get(skillSlot).buffCount > 0)
					unit.cooldownUp = game.player.skillList.get(skillSlot).buffCount;
				if (game.player.skillList.get(skillSlot).defenseCount > 0)
					unit.delayUp = game.player.skillList.get(skillSlot).defenseCount;
				if (game.player.skillList.get(skillSlot).healCount > 0)
					unit.critChanceUp = game.player.skillList.get(skillSlot).healCount;
				if (game.player.skillList.get(skillSlot).attackCount > 0)
					unit.critDamageUp = game.player.skillList.get(skillSlot).attackCount;
				// 5 stars add 10 to resistances[3], which applyElementModifier applies to every
				// hit; 10 stars also add one level to each of the six upgrades.
				if (unit.stars >= 5)
					unit.resistances[3] += 10F;
				if (unit.stars >= 10) {
					unit.attackUp++;
					unit.hpUp++;
					unit.cooldownUp++;
					unit.delayUp++;
					unit.critChanceUp++;
					unit.critDamageUp++;
				}
				if (unit.attackUp > 0)
					unit.baseDamage += unit.baseDamage * GameConfig2.UPGRADE_CHANCES[0][1] / 100F * unit.attackUp;
				if (unit.hpUp > 0)
					unit.hp[1] += unit.hp[1] * GameConfig2.UPGRADE_CHANCES[1][1] / 100F * unit.hpUp;
				if (unit.cooldownUp > 0)
					unit.skillGauge[1] -= unit.skillGauge[1] * GameConfig2.UPGRADE_CHANCES[2][1] / 100F * unit.cooldownUp;
				// The cut is taken from the table delay, not the current one: table delay 60,
				// UPGRADE_CHANCES[3][1] 5 and delayUp 2 take 6 frames off, giving 54.
				if (unit.delayUp > 0)
					unit.attackDelay = (int) (unit.attackDelay - data.attackDelay * GameConfig2.UPGRADE_CHANCES[3][1] / 100F * unit.delayUp);
				if (unit.critChanceUp > 0)
					unit.critChance += GameConfig2.UPGRADE_CHANCES[4][1] * unit.critChanceUp;
				if (unit.critDamageUp > 0)
					unit.critMultiplier += GameConfig2.UPGRADE_CHANCES[5][1] / 100F * unit.critDamageUp;
				// rollBonus fills abilityBonus and returns the rolled skill type for slot 1.
				unit.skillType[1] = GameView.uiManager.rollHelper.rollBonus(abilityBonus, game.player.heroIds[slot], game.player.heroFlag);
				if (abilityBonus[0] > 0.0F)
					unit.baseDamage += abilityBonus[0];
				if (abilityBonus[1] > 0.0F)
					unit.hp[1] += abilityBonus[1];
				// abilityBonus[2] is in seconds and the gauge in frames, so 2 seconds takes 120
				// frames off.
				if (abilityBonus[2] > 0.0F)
					unit.skillGauge[1] -= abilityBonus[2] * 60F;
				if (abilityBonus[3] > 0.0F)
					unit.attackDelay = (int) (unit.attackDelay - data.attackDelay * abilityBonus[3] / 100F);
				if (abilityBonus[4] > 0.0F)
					unit.critChance = (int) (unit.critChance + abilityBonus[4]);
				if (abilityBonus[5] > 0.0F)
					unit.critMultiplier += abilityBonus[5] / 100F;
				if (abilityBonus[6] > 0.0F)
					unit.resistances[0] += abilityBonus[6];
				if (abilityBonus[7] > 0.0F)
					unit.resistances[1] += abilityBonus[7];
				if (abilityBonus[8] > 0.0F)
					unit.resistances[2] += abilityBonus[8];
				if (abilityBonus[9] > 0.0F)
					unit.resistances[3] += abilityBonus[9];
				if (abilityBonus[10] > 0.0F) {
					// a rolled skill equal to the innate one stacks onto it, except for these types
					if (unit.skillType[0] == unit.skillType[1] && unit.skillType[0] != 18 && unit.skillType[0] != 15
							&& unit.skillType[0] != 28 && unit.skillType[0] != 32 && unit.skillType[0] != 35 && unit.skillType[0] != 33) {
						unit.skillValue[0] += (int) abilityBonus[10];
						unit.skillType[1] = -1;
					} else {
						unit.skillValue[1] = (int) abilityBonus[10];
					}
				}
				// Guild bonus: damage grows by bonusA times growthRate of itself; with growthRate
				// 0.02 and bonusA 3, damage 100 becomes 106.
				if (game.player.skillList.get(skillSlot).bonusA > 0) {
					float growth = GuildConfig.growthRate * unit.baseDamage;
					unit.baseDamage = game.player.skillList.get(skillSlot).bonusA * growth + unit.baseDamage;
				}
				if (game.player.skillList.get(skillSlot).bonusB > 0) {
					float growth = GuildConfig.decayRate * unit.hp[1];
					unit.hp[1] = game.player.skillList.get(skillSlot).bonusB * growth + unit.hp[1];
				}
			}
			// Player units start right of spawnBaseX + 20 and enemies at x 200; player units fight
			// toward the base near x 193, while enemies stop starting walks once their x plus
			// range reaches 1180.
			if (isPlayer)
				unit.hpRatio = spawnBaseX + 150;
			else
				unit.hpRatio = 200F;
			unit.posY = 0.0F;
			unit.levelA = 0;
			unit.drawFrame = 0;
			// In bossMode player units arrive through the state 5 arc; otherwise they idle for 10
			// frames.
			if (game.battleScene2.bossMode && isPlayer)
				setUnitState(unit, 5, 10);
			else
				setUnitState(unit, 0, 10);
			// speedLimit is the animation cursor; setUnitState has just set moveStep to the first
			// frame of the state's range.
			unit.speedLimit = unit.moveStep;
			// Runs before unitCount++, so the new unit's own record is outside the scan.
			int source = findSupportSource(unit);

			// Skill 13 (for regular units) and 27 (for generals) are auras: a new carrier spreads
			// aura 58 to allies already on the field, and a new unit picks it up from an existing
			// carrier.
			for (int l1 = 0; l1 < 2; l1++) {
				if (unit.skillType[l1] == 13 || unit.skillType[l1] == 27)
					applyEffectToOthers(unitCount, 0, unit.skillValue[l1], unit.skillType[l1]);
				if (source >= 0 && (units[source].skillType[l1] == 13 || units[source].skillType[l1] == 27))
					CombatMath.applyAura(unit, 0, 58, units[source].skillValue[l1]);
			}

			// Only player-side units are scaled by difficulty, with one table for stage indices
			// below 200 and a larger one from 200 on. Example: stage 50, difficulty 1, a grade 2
			// general with 1000 HP and 100 damage gets 2400 HP, 120 damage and its cooldown cut to
			// 0.75 of its length.
			if (Screen.stageIndex < 200) {
				if (WorldMapScreen.difficulty == 1 && unit.isPlayer) {
					if (unit.isBoosted) {
						switch (unit.grade) {
							case 0:
								unit.hp[1] *= 2.0F;
								break;

							case 1:
								unit.hp[1] *= 2.2F;
								break;

							case 2:
								unit.hp[1] *= 2.4F;
								break;

							case 3:
								unit.hp[1] *= 3F;
								break;

							default:
								break;
						}
						unit.baseDamage *= 1.2F;
						unit.skillGauge[1] *= 0.75F;
						unit.skillGauge[0] = unit.skillGauge[1];
					} else if (!CombatMath.isRegular(unit)) {
						unit.baseDamage *= 1.1F;
					} else {
						unit.baseDamage *= 1.2F;
						unit.hp[1] *= 2.0F;
					}
					unit.coordV *= 1.3F;
					unit.coordU *= 1.3F;
				} else if (WorldMapScreen.difficulty == 0 && unit.isPlayer) {
					if (unit.isBoosted) {
						switch (unit.grade) {
							case 0:
								unit.hp[1] *= 1.2F;
								break;

							case 1:
								unit.hp[1] *= 1.4F;
								break;

							case 2:
								unit.hp[1] *= 1.6F;
								break;

							case 3:
								unit.hp[1] *= 2.0F;
								break;

							default:
								break;
						}
						unit.skillGauge[1] *= 0.9F;
					}
					unit.coordV *= 1.1F;
					unit.coordU *= 1.1F;
				} else if (WorldMapScreen.difficulty == 2 && unit.isPlayer) {
					if (unit.isBoosted) {
						switch (unit.grade) {
							case 0:
								unit.hp[1] *= 4.4F;
								break;

							case 1:
								unit.hp[1] *= 4.6F;
								break;

							case 2:
								unit.hp[1] *= 4.8F;
								break;

							case 3:
								unit.hp[1] *= 5.3F;
								break;

							default:
								break;
						}
						unit.baseDamage *= 2.5F;
						unit.skillGauge[1] *= 0.55F;
					} else if (!CombatMath.isRegular(unit)) {
						unit.baseDamage *= 2.5F;
						unit.hp[1] *= 4.3F;
					} else {
						unit.baseDamage *= 1.6F;
						unit.hp[1] *= 2.0F;
					}
					unit.coordV *= 1.5F;
					unit.coordU *= 1.5F;
				}
			} else if (WorldMapScreen.difficulty == 1 && unit.isPlayer) {
				if (unit.isBoosted) {
					switch (unit.grade) {
						case 0:
							unit.hp[1] *= 3F;
							break;

						case 1:
							unit.hp[1] *= 3.2F;
							break;

						case 2:
							unit.hp[1] *= 3.4F;
							break;

						case 3:
							unit.hp[1] *= 3.9F;
							break;

						default:
							break;
					}
					unit.baseDamage *= 1.4F;
					unit.skillGauge[1] *= 0.65F;
					unit.skillGauge[0] = unit.skillGauge[1];
				} else if (!CombatMath.isRegular(unit)) {
					unit.baseDamage *= 1.15F;
					unit.hp[1] *= 1.5F;
				} else {
					unit.baseDamage *= 1.3F;
					unit.hp[1] *= 2.6F;
				}
				unit.coordV *= 1.4F;
				unit.coordU *= 1.4F;
			} else if (WorldMapScreen.difficulty == 0 && unit.isPlayer) {
				if (unit.isBoosted) {
					switch (unit.grade) {
						case 0:
							unit.hp[1] *= 2.0F;
							break;

						case 1:
							unit.hp[1] *= 2.2F;
							break;

						case 2:
							unit.hp[1] *= 2.4F;
							break;

						case 3:
							unit.hp[1] *= 2.9F;
							break;

						default:
							break;
					}
					unit.baseDamage *= 1.2F;
					unit.skillGauge[1] *= 0.8F;
					unit.skillGauge[0] = unit.skillGauge[1];
				} else if (!CombatMath.isRegular(unit)) {
					unit.baseDamage *= 1.05F;
					unit.hp[1] *= 1.2F;
				} else {
					unit.baseDamage *= 1.2F;
					unit.hp[1] *= 2.0F;
				}
				unit.coordV *= 1.2F;
				unit.coordU *= 1.2F;
			} else if (WorldMapScreen.difficulty == 2 && unit.isPlayer) {
				if (unit.isBoosted) {
					switch (unit.grade) {
						case 0:
							unit.hp[1] *= 5F;
							break;

						case 1:
							unit.hp[1] *= 5.2F;
							break;

						case 2:
							unit.hp[1] *= 5.4F;
							break;

						case 3:
							unit.hp[1] *= 5.9F;
							break;

						default:
							break;
					}
					unit.baseDamage *= 2.7F;
					unit.skillGauge[1] *= 0.5F;
					unit.skillGauge[0] = unit.skillGauge[1];
				} else if (!CombatMath.isRegular(unit)) {
					unit.baseDamage *= 2.7F;
					unit.hp[1] *= 5F;
				} else {
					unit.baseDamage *= 1.8F;
					unit.hp[1] *= 2.5F;
				}
				unit.coordV *= 1.6F;
				unit.coordU *= 1.6F;
			}

			// A projectile unit with skill 0 starts its counter at 1; performAttack and
			// attackWithAbility test that counter against 6.
			for (int i2 = 0; i2 < 2; i2++)
				if (unit.skillType[i2] == 0 && unit.attackType == 1)
					unit.skillState[i2] = 1;

			// Summons made with slot 1000 are 1.5 times stronger and grow: updateTimers raises
			// scale to 2.0 and then shrinks it to the 1.4 target.
			if (slot == 1000) {
				unit.hp[1] = unit.hp[1] * 1.5F;
				unit.baseDamage *= 1.5F;
				unit.targetScale = 1.4F;
				unit.growing = true;
			}
			// HP and the skill cooldown start full.
			unit.hp[0] = unit.hp[1];
			unit.skillGauge[0] = unit.skillGauge[1];
			unit.rageFrame = 0;
			// Below tutorial step 10 the first skill is ready at once.
			if (game.player.tutorialStep < 10)
				unit.skillGauge[0] = 0.0F;
			// The count grows before updateLaneOwners so a new enemy general is seen and takes its
			// lane.
			unitCount++;
			updateLaneOwners();
			return;
		}
		// Undo of a refused player spawn: the ally count and the element's slot count go back
		// down.
		if (isPlayer) {
			if (game.slotCounts[unit.element] > 0)
				game.slotCounts[unit.element]--;
			allyCount--;
		}
	}

	/**
	 * Removes units[index] and keeps every stored index valid. An enemy general frees its lane
	 * with -100, which updateLaneOwners then leaves alone. Projectiles and targets pointing at the
	 * removed unit get -1, and those pointing higher move down one: removing 3 turns 3 into -1 and
	 * 5 into 4. Target 10000, the base, is left as is.
	 */
	private void removeUnit(int index) {
		if (!units[index].isPlayer && units[index].isBoosted && units[index].slot >= 0)
			game.focusIndex[units[index].slot] = -100;
		for (int j = 0; j < game.projectiles.count; j++) {
			ActorState actor = game.projectiles.projectiles[j];
			if (actor.ownerIndex == index)
				actor.ownerIndex = -1;
			else if (actor.ownerIndex > index)
				actor.ownerIndex--;
		}

		for (int k = 0; k < unitCount; k++)
			if (k != index && units[k].targetIndex != 10000)
				if (units[k].targetIndex == index)
					units[k].targetIndex = -1;
				else if (units[k].targetIndex > index)
					units[k].targetIndex--;

		// Copies each later record down one place; the UnitState objects stay in their slots, so
		// the one past the new end is simply no longer live.
		for (; index < unitCount - 1; index++)
			UnitState.copyFrom(units[index], units[index + 1]);

		unitCount--;
		updateLaneOwners();
		// Each removal gives the screen a chance to end the stage.
		game.tryFinishStage();
	}

	/**
	 * A unit can act only on the ground, not guarding and with slots[0] spent.
	 */
	public boolean canAct(int i) {
		return !(units[i].posY < 0.0F) && units[i].guardMode <= 0 && units[i].slots[0] <= 0;
	}

	/**
	 * State 7 is the skill; setUnitState returns without change for non-generals.
	 */
	public void wakeUnit(int i) {
		if (canAct(i))
			setUnitState(units[i], 7, 0);
	}

	public void setNewestState(int i) {
		setUnitState(units[unitCount - 1], i, 0);
	}

	/**
	 * Scatters the unit just added by spawnUnit behind its own side's line and drops it from posY
	 * -600. A player unit lands right of the leftmost living ally: with that ally at 400 it lands
	 * at 420 or more. An enemy lands left of the rightmost living enemy, from x 30 upward.
	 */
	public void placeNewUnit() {
		if (units[unitCount - 1].isPlayer) {
			float minX = Screen.designWidth;
			for (int j = 0; j < unitCount - 1; j++)
				if (units[j].isPlayer == units[unitCount - 1].isPlayer && units[j].levelA != 3 && units[j].levelA != 6 && units[j].hpRatio < minX)
					minX = units[j].hpRatio;
			float start = minX + 50F;
			units[unitCount - 1].hpRatio = start + MathUtil.randomInt(Screen.designWidth - (int) start) - 30F;
			units[unitCount - 1].posY = -600F;
		} else {
			float maxX = 0.0F;
			for (int k = 0; k < unitCount - 1; k++)
				if (units[k].isPlayer == units[unitCount - 1].isPlayer && units[k].levelA != 3 && units[k].levelA != 6 && units[k].hpRatio > maxX)
					maxX = units[k].hpRatio;
			units[unitCount - 1].hpRatio = MathUtil.randomInt((int) (maxX - 50F)) + 30;
			units[unitCount - 1].posY = -600F;
		}
		// State 8 is set directly, without setUnitState, so updateKnockback brings it down under
		// gravity 0.8 from velY 10 while the animation stays as spawnUnit set it.
		units[unitCount - 1].levelA = 8;
		units[unitCount - 1].velY = 10F;
	}

	/**
	 * Rebuilds which unit index owns each of the three lanes in focusIndex: lanes marked -100 are
	 * kept, the rest reset to -1, and each live enemy general writes its index into the lane
	 * matching its slot. It runs after every spawn and removal because removal shifts indices.
	 */
	private void updateLaneOwners() {
		for (int i = 0; i < 3; i++)
			if (game.focusIndex[i] != -100)
				game.focusIndex[i] = -1;

		for (int j = 0; j < unitCount; j++) {
			if (!units[j].isPlayer && units[j].isBoosted) {
				for (int k = 0; k < 3; k++)
					if (units[j].slot == k) {
						game.focusIndex[k] = j;
						// k = 3 ends the inner loop once the lane is found.
						k = 3;
					}
			}
		}

	}

	/**
	 * Picks one opposing general at random from the first six that are not dead, or -1 when there
	 * are none.
	 */
	private int findEnemyTarget(UnitState unit) {
		int[] candidates = new int[6];
		int count = 0;
		for (int j = 0; j < unitCount; j++) {
			if (unit.isPlayer != units[j].isPlayer && units[j].isBoosted && units[j].levelA != 3 && units[j].levelA != 6) {
				candidates[count] = j;
				if (++count == 6)
					j = unitCount;
			}
		}

		return count > 0 ? candidates[MathUtil.randomInt(count)] : -1;
	}

	/**
	 * Places hit sparks beside the unit's front edge, three quarters of its width out, with more
	 * random spread for generals; raised lifts them 40 higher and strong adds effect 5.
	 */
	private void drawHitEffect(UnitState unit, boolean strong, boolean raised) {
		float hitX;
		float hitY;
		if (unit.isBoosted) {
			hitX = unit.isPlayer ? unit.hpRatio - unit.width * 3 / 4 - MathUtil.randomInt(30)
					: unit.hpRatio + unit.width * 3 / 4 + MathUtil.randomInt(30);
			hitY = unit.posY - 20F - MathUtil.randomInt(50);
		} else {
			hitX = unit.isPlayer ? unit.hpRatio - unit.width * 3 / 4 - MathUtil.randomInt(15)
					: unit.hpRatio + unit.width * 3 / 4 + MathUtil.randomInt(15);
			hitY = unit.posY - 20F - MathUtil.randomInt(30);
		}
		if (raised)
			hitY -= 40F;
		if (strong)
			game.battleScene2.spawnEffect(5, hitX, BattleScene.groundY + hitY, 0.0F, 0);
		if (unit.isBoosted)
			game.battleScene2.spawnEffect(3, hitX, BattleScene.groundY + hitY, 1.0F, 0);
		else
			game.battleScene2.spawnEffect(3, hitX, BattleScene.groundY + hitY, 0.0F, 0);
	}

	public boolean isPastLine(float line) {
		boolean passed = false;
		for (int i = 0; i < unitCount; i++) {
			if (units[i].isPlayer && units[i].levelA != 3 && units[i].levelA != 6) {
				float distance = line - units[i].hpRatio;
				if (!(distance < 0.0F) && distance / units[i].scale >= line / 5F)
					return true;
			}
		}

		return passed;
	}

	/**
	 * Grows the healthiest regular, unscaled, non-general unit on the given side, ties broken by
	 * coin flip. HP, max HP and damage are multiplied by percent / 100 and the target scale is
	 * percent / 100 + 0.1, capped at 1.4: percent 120 gives 1.3, percent 150 gives 1.4. A unit
	 * buffed once keeps a scale above 1 and is not picked again. Returns false when no unit
	 * qualifies.
	 */
	private boolean buffStrongestUnit(boolean side, int percent) {
		boolean buffed = false;
		int best = -1;
		float bestRatio = 0.0F;
		for (int k = 0; k < unitCount; k++) {
			UnitState unit = units[k];
			if (unit.isPlayer == side && !unit.isBoosted && !(unit.scale > 1.0F) && CombatMath.isRegular(unit)) {
				float ratio = unit.hp[0] * 100F / unit.hp[1];
				if (ratio > bestRatio || ratio == bestRatio && MathUtil.randomInt(100) < 50) {
					bestRatio = ratio;
					best = k;
				}
			}
		}

		if (best >= 0) {
			UnitState unit = units[best];
			unit.hp[0] = unit.hp[0] * percent / 100F;
			unit.hp[1] = unit.hp[1] * percent / 100F;
			unit.baseDamage = unit.baseDamage * percent / 100F;
			unit.targetScale = percent / 100F + 0.1F;
			unit.growing = true;
			if (unit.targetScale >= 1.4F)
				unit.targetScale = 1.4F;
			buffed = true;
		}
		return buffed;
	}

	/**
	 * Finds the first same-side unit carrying the aura matching the unit's kind: 13 for regular
	 * units, 27 for generals. For regular units the scan stops at the first carrier and returns -1
	 * if that carrier has statusC above 0. The unit itself can be the result when it is in the
	 * pool.
	 */
	private int findSupportSource(UnitState unit) {
		for (int i = 0; i < unitCount; i++) {
			UnitState other = units[i];
			for (int j = 0; j < 2; j++)
				if (unit.isPlayer == other.isPlayer) {
					if (!unit.isBoosted && other.skillType[j] == 13)
						return other.statusC > 0 ? -1 : i;
					if (unit.isBoosted && other.skillType[j] == 27)
						return i;
				}

		}

		return -1;
	}

	/**
	 * Gives aura 58 (mode 0) with the given value to every other same-side unit that has no effect
	 * running and statusC at most 0; type 27 reaches generals only, any other type reaches
	 * non-generals only.
	 */
	private void applyEffectToOthers(int index, int mode, float value, int type) {
		UnitState source = units[index];
		boolean side = source.isPlayer;
		boolean forGenerals = type == 27;
		int auraId;
		switch (mode) {
			case 0:
				side = source.isPlayer;
				auraId = 58;
				break;

			default:
				auraId = 0;
				break;
		}
		for (int i = 0; i < unitCount; i++) {
			if (i != index) {
				UnitState other = units[i];
				if (side == other.isPlayer && other.effectId == -1 && other.isBoosted == forGenerals && other.statusC <= 0)
					CombatMath.applyAura(other, mode, auraId, value);
			}
		}

	}

	/**
	 * Hits every opponent inside [x - reach, x] with baseDamage times areaRate. For the area types
	 * the reach comes from the special table at the current animation frame instead of range.
	 * effect -100 is the skill 11 splash: it spares the main target, reaches 100 further and hits
	 * at skillValue percent.
	 */
	private void applyAreaEffect(int index, float x, float range, int effect) {
		UnitState unit = units[index];
		float rate = unit.areaRate;
		int hitAny = 0;
		float reach = !CombatMath.isMage(unit) && !CombatMath.isBomber(unit) && !CombatMath.isLancer(unit) && !CombatMath.isSpearman(unit)
				&& !CombatMath.isCannon(unit) && !CombatMath.isPoisoner(unit) && !CombatMath.isGunner(unit) && !CombatMath.isCatapult(unit)
				&& !CombatMath.isVenomThrower(unit) && !CombatMath.isArcher(unit) && !CombatMath.isStunner(unit) ? range
						: GameView.specialData[unit.levelC].frames[(int) unit.speedLimit].x;

		for (int l1 = 0; l1 < 2; l1++)
			if (effect == -100 && unit.skillType[l1] == 11) {
				reach = range + 100F;
				rate = unit.skillValue[l1] / 100F;
			}
		for (int l3 = 0; l3 < unitCount; l3++) {
			if ((effect != -100 || unit.targetIndex != l3) && l3 != index) {
				UnitState other = units[l3];
				if (other.isPlayer != unit.isPlayer) {
					// The unit type can replace the effect: a bomber on its skill frame shakes the
					// screen and uses effect 4, poisoners use 3, stunners 10 and catapults 100.
					if (CombatMath.isBomber(unit) && unit.skillFrame == (int) unit.speedLimit) {
						effect = 4;
						Screen.shakeStrength = 60F;
					}
					if (CombatMath.isPoisoner(unit) || CombatMath.isVenomThrower(unit))
						effect = 3;
					if (CombatMath.isStunner(unit))
						effect = 10;
					if (CombatMath.isCatapult(unit))
						effect = 100;
					// Targets must be above posY -300 to be hit; effects 13 to 15 hit every
					// opponent wherever it is.
					if (other.posY > -300F && other.hpRatio <= x && other.hpRatio >= x - reach || effect == 13 || effect == 14 || effect == 15) {
						attackUnit(unit, other, unit.baseDamage * rate, effect);
						hitAny = 1;
					}
				}
			}
		}

		// Listed area attackers on the player side whose reach passes x 193 also strike the base
		// with full baseDamage; archers do so only when they hit no unit.
		if ((CombatMath.isMage(unit) || CombatMath.isLancer(unit) || CombatMath.isSpearman(unit) || CombatMath.isCannon(unit)
				|| CombatMath.isPoisoner(unit) || CombatMath.isCatapult(unit) || CombatMath.isVenomThrower(unit)
				|| hitAny == 0 && CombatMath.isArcher(unit) || CombatMath.isStunner(unit)) && unit.isPlayer && unit.hpRatio - reach < 193F) {
			float effectX = 173 - MathUtil.randomInt(15);
			float effectY = MathUtil.randomInt(30) + 384;
			game.updateCountdown(unit.baseDamage);
			game.battleScene2.spawnEffect(3, effectX, effectY, 0.0F, 0);
		}
	}

	/**
	 * Adds percentage bonuses, each taken from the original damage so they add rather than
	 * compound. Skill 29 favours elements in a cycle, 0 over 2, 1 over 0 and 2 over 1: skillValue
	 * 20 turns 100 into 120 when a type-0 general hits type 2. In gameState 40 pet effect types 8
	 * to 10 add effectChance percent, keyed on the attacker's element for enemy attackers and on
	 * the target's element for player attackers.
	 */
	public float applyUnitBonus(UnitState attacker, UnitState target, float damage) {
		float total = damage;
		for (int i = 0; i < 2; i++)
			if (attacker.isBoosted && attacker.skillType[i] == 29)
				switch (attacker.element) {
					case 0:
						if (target.element == 2)
							total += attacker.skillValue[i] * damage / 100F;
						break;

					case 1:
						if (target.element == 0)
							total += attacker.skillValue[i] * damage / 100F;
						break;

					case 2:
						if (target.element == 1)
							total += attacker.skillValue[i] * damage / 100F;
						break;

					default:
						break;
				}

		if (GameView.gameState == 40) {
			if (!attacker.isPlayer) {
				switch (game.petBattle.enemyUnits[0].effectType) {
					case 8:
						if (attacker.element == 0)
							total += game.petBattle.enemyUnits[0].effectChance * damage / 100F;
						break;

					case 9:
						if (attacker.element == 1)
							total += game.petBattle.enemyUnits[0].effectChance * damage / 100F;
						break;

					case 10:
						if (attacker.element == 2)
							total += game.petBattle.enemyUnits[0].effectChance * damage / 100F;
						break;

					default:
						break;
				}
			} else {
				switch (game.petBattle.playerUnits[0].effectType) {
					case 8:
						if (target.element == 0)
							total += game.petBattle.playerUnits[0].effectChance * damage / 100F;
						break;

					case 9:
						if (target.element == 1)
							total += game.petBattle.playerUnits[0].effectChance * damage / 100F;
						break;

					case 10:
						if (target.element == 2)
							total += game.petBattle.playerUnits[0].effectChance * damage / 100F;
						break;

					default:
						break;
				}
			}
		}
		return total;
	}

	/**
	 * The projectile version of applyUnitBonus; here the player-side pet branch keys on the
	 * actor's element as well.
	 */
	public float applyAbilityBonus(ActorState actor, UnitState target, float damage) {
		float total = damage;
		for (int i = 0; i < 2; i++)
			if (actor.isBoosted && actor.skillType[i] == 29)
				switch (actor.element) {
					case 0:
						if (target.element == 2)
							total += actor.skillValue[i] * damage / 100F;
						break;

					case 1:
						if (target.element == 0)
							total += actor.skillValue[i] * damage / 100F;
						break;

					case 2:
						if (target.element == 1)
							total += actor.skillValue[i] * damage / 100F;
						break;

					default:
						break;
				}

		if (GameView.gameState == 40) {
			if (!actor.isPlayer) {
				switch (game.petBattle.enemyUnits[0].effectType) {
					case 8:
						if (actor.element == 0)
							total += game.petBattle.enemyUnits[0].effectChance * damage / 100F;
						break;

					case 9:
						if (actor.element == 1)
							total += game.petBattle.enemyUnits[0].effectChance * damage / 100F;
						break;

					case 10:
						if (actor.element == 2)
							total += game.petBattle.enemyUnits[0].effectChance * damage / 100F;
						break;

					default:
						break;
				}
			} else {
				switch (game.petBattle.playerUnits[0].effectType) {
					case 8:
						if (actor.element == 0)
							total += game.petBattle.playerUnits[0].effectChance * damage / 100F;
						break;

					case 9:
						if (actor.element == 1)
							total += game.petBattle.playerUnits[0].effectChance * damage / 100F;
						break;

					case 10:
						if (actor.element == 2)
							total += game.petBattle.playerUnits[0].effectChance * damage / 100F;
						break;

					default:
						break;
				}
			}
		}
		return total;
	}

	/**
	 * Applies one area hit of the given effect and then deals damage, floored at 1. Effects 6 to 9
	 * push with growing momentum, 9 to 12 and 100 stun for a random number of frames through state
	 * 8, and 13 to 15 only set the shake strength. Other effects push by the attacker's knockback.
	 */
	public void attackUnit(UnitState attacker, UnitState target, float power, int effect) {
		float damage = 1.0F;
		float scaled = CombatMath.scaleDamage(attacker.effectId, attacker.effectLevel, power);
		float knock = attacker.knockback;
		if (!(scaled < 1.0F))
			damage = scaled;
		switch (effect) {
			case 3:
				CombatMath.applySlow(target, 120, MathUtil.randomInt(10000));
				break;

			case 4:
				CombatMath.addShield(target, 120, MathUtil.randomInt(10000));
				break;

			case 6:
				CombatMath.addMomentum(target, 2.0F + MathUtil.randomInt(5) * 0.1F);
				break;

			case 7:
				CombatMath.addMomentum(target, 7F + MathUtil.randomInt(5) * 0.1F);
				break;

			case 8:
				CombatMath.addMomentum(target, 12F + MathUtil.randomInt(5) * 0.1F);
				break;

			case 9:
				CombatMath.addMomentum(target, 20F + MathUtil.randomInt(5) * 0.1F);
				setUnitState(target, 8, MathUtil.randomInt(50) + 150);
				break;

			case 10:
				setUnitState(target, 8, MathUtil.randomInt(20) + 90);
				break;

			case 11:
				setUnitState(target, 8, MathUtil.randomInt(40) + 120);
				break;

			case 12:
				setUnitState(target, 8, MathUtil.randomInt(50) + 150);
				break;

			case 13:
				Screen.shakeStrength = 60F;
				break;

			case 14:
				Screen.shakeStrength = 120F;
				break;

			case 15:
				Screen.shakeStrength = 180F;
				break;

			case 16:
				CombatMath.raiseAiLevel(target, 300);
				break;

			case 17:
				// Effect 17 drains: a tenth of the damage returns to the attacker over 44 ticks,
				// so 440 damage adds 1 HP per tick on top of any heal running.
				attacker.healTicks = 44;
				attacker.healPerTick += 0.1F * damage / attacker.healTicks;
				break;

			case 18:
				// Effect 18 knocks down the attacker itself.
				CombatMath.applyKnockdown(attacker, 180);
				break;

			case 19:
				CombatMath.applyFreeze(target, 360);
				break;

			case 100:
				setUnitState(target, 8, MathUtil.randomInt(20) + 60);
				CombatMath.addMomentum(target, 6F + MathUtil.randomInt(10) * 0.1F);
				Screen.shakeStrength = 50F;
				break;

			default:
				CombatMath.addMomentum(target, knock);
				break;
		}
		// 13 to 15 only shake the screen
		if (effect != 13 && effect != 14 && effect != 15) {
			// Bonuses come first, then score, spark and applyDamage with death state 3; the number
			// only shows when the target is not immune and the attacker is a general.
			float total = applyUnitBonus(attacker, target, damage);
			game.addElapsed(total);
			drawHitEffect(target, false, attacker.isBoosted);
			applyDamage(target, total, 3, attacker.element);
			if (target.invincibleTimer <= 0 && attacker.isBoosted && game.player.flags[6] == 0)
				game.battleScene2.spawnBullet(6, target.headPos[0], target.headPos[1] - 40F, (int) total);
		}
	}

	/**
	 * Resolves a melee hit of unit on its target, only while actionKind is below 0. Skill effects
	 * in either slot raise the damage, then the target's reflection, on-hit effects, a crit roll
	 * and the element bonus follow, and statuses land only if the target survives.
	 */
	private void performAttack(UnitState unit) {
		if (unit.targetIndex >= 0 && game.actionKind < 0) {
			float knock = unit.knockback;
			float damage = CombatMath.scaleDamage(unit.effectId, unit.effectLevel, unit.baseDamage);
			boolean strong = false;
			for (int i1 = 0; i1 < 2; i1++)
				switch (unit.skillType[i1]) {
					case 0:
						// Skill 0 fires every sixth attack: with skillValue 50, damage 80 becomes
						// 120 on that hit.
						if (++unit.skillState[i1] >= 6) {
							unit.skillState[i1] = 0;
							damage += unit.skillValue[i1] * damage / 100F;
							strong = true;
						}
						break;

					case 9:
						// Skill 9 heals every fourth attack: skillValue percent of the damage,
						// spread over 44 ticks.
						if (++unit.skillState[i1] >= 4) {
							unit.healTicks = 44;
							unit.healPerTick = unit.skillValue[i1] * damage / 100F / unit.healTicks;
							unit.skillState[i1] = 0;
						}
						break;

					case 19:
						if (MathUtil.randomInt(100) < unit.skillValue[i1])
							CombatMath.applyRage(unit, 180);
						break;

					case 21:
						if (MathUtil.randomInt(100) < unit.skillValue[i1])
							knock *= 5F;
						break;

					case 23:
						// Skill 23 scales damage by skillValue percent while below 30 percent HP,
						// so 150 means 1.5 times.
						if (unit.hp[0] < unit.hp[1] * 0.3F)
							damage *= unit.skillValue[i1] / 100F;
						break;

					default:
						break;
				}

			// Base hits use baseDamage, not the skill-adjusted damage, and end the attack.
			if (unit.targetIndex == 10000) {
				float effectX = 173 - MathUtil.randomInt(15);
				float effectY = MathUtil.randomInt(30) + 384;
				game.updateCountdown(unit.baseDamage);
				game.battleScene2.spawnEffect(3, effectX, effectY, 0.0F, 0);
				return;
			}
			UnitState target = units[unit.targetIndex];
			float base = damage < 1.0F ? 1.0F : damage;
			int bonus = CombatMath.computeBonusDamage(unit, target);
			float total = base + bonus;
			if (bonus > 0)
				strong = true;
			// Per slot, skill 1 adds against generals and skill 2 against others; a non-general
			// target with no skill 2 in that slot takes the chillTurns percent instead, so
			// chillTurns 10 with no skill 2 in either slot raises 100 to 110 and then 121.
			for (int j1 = 0; j1 < 2; j1++) {
				if (target.isBoosted) {
					if (unit.skillType[j1] == 1) {
						total += unit.skillValue[j1] * total / 100F;
						strong = true;
					}
				} else if (unit.skillType[j1] == 2) {
					total += unit.skillValue[j1] * total / 100F;
					strong = true;
				} else if (unit.chillTurns > 0) {
					total += unit.chillTurns * total / 100F;
					strong = true;
				}
				// Skill 31 triples the hit by chance and flashes the target.
				if (unit.skillType[j1] == 31 && MathUtil.randomInt(100) < unit.skillValue[j1]) {
					total += 2.0F * total;
					target.critFlash = 13;
				}
				// A target with skill 30 reflects skillValue percent of the current total back at
				// the attacker with its own element.
				if (target.skillType[j1] == 30) {
					applyDamage(unit, target.skillValue[j1] * total / 100F, 3, target.element);
					unit.reflectFlash = 11;
					if (game.player.flags[6] == 0)
						game.battleScene2.spawnBullet(6, unit.headPos[0], unit.headPos[1] - 40F, (int) (target.skillValue[j1] * total / 100F));
				}
				if (unit.skillType[j1] == 22 && MathUtil.randomInt(100) < unit.skillValue[j1])
					setUnitState(target, 8, MathUtil.randomInt(20) + 150);
			}

			CombatMath.applyOnHit(target, unit);
			int critical;
			// The roll happens after all additions, so the multiplier applies to the full total.
			if (unit.critChance > MathUtil.randomInt(100)) {
				total *= unit.critMultiplier;
				critical = 1;
			} else {
				critical = 0;
			}
			CombatMath.addMomentum(target, knock);
			drawHitEffect(target, strong, unit.isBoosted);
			float finalDamage = applyUnitBonus(unit, target, total);
			game.addElapsed(finalDamage);
			// applyDamage returns true only when this hit killed, so statuses are skipped on a
			// dead target.
			if (!applyDamage(target, finalDamage, 3, unit.element)) {
				int slowTime;
				if (CombatMath.isSlower(unit))
					slowTime = 180;
				else
					slowTime = 0;
				if (CombatMath.isPusher(unit))
					setUnitState(target, 8, MathUtil.randomInt(20) + 250);
				int freezeTime = 0;
				int shieldTime = 0;
				for (int k1 = 0; k1 < 2; k1++) {
					if (unit.skillType[k1] == 3 && MathUtil.randomInt(100) < unit.skillValue[k1])
						slowTime = 240;
					if (unit.skillType[k1] == 4 && MathUtil.randomInt(100) < unit.skillValue[k1])
						shieldTime = 240;
					if (unit.skillType[k1] == 5 && MathUtil.randomInt(100) < unit.skillValue[k1])
						freezeTime = 360;
					// Target skills answer: 6 shields the attacker, 10 enrages the target, 16
					// knocks it down unless its immunity has 60 or more frames left, and attacker
					// skill 20 calls raiseAiLevel on a general target; only the first matching
					// answer per slot applies.
					if (target.skillType[k1] == 6 && MathUtil.randomInt(100) < target.skillValue[k1])
						CombatMath.addShield(unit, 240, MathUtil.randomInt(10000));
					else if (target.skillType[k1] == 10 && MathUtil.randomInt(100) < target.skillValue[k1])
						CombatMath.applyRage(target, 180);
					else if (target.invincibleTimer < 60 && target.skillType[k1] == 16 && MathUtil.randomInt(100) < target.skillValue[k1])
						CombatMath.applyKnockdown(target, 180);
					else if (target.isBoosted && unit.skillType[k1] == 20 && MathUtil.randomInt(100) < unit.skillValue[k1])
						CombatMath.raiseAiLevel(target, 300);
				}

				if (shieldTime > 0)
					CombatMath.addShield(target, shieldTime, MathUtil.randomInt(10000));
				if (slowTime > 0)
					CombatMath.applySlow(target, slowTime, MathUtil.randomInt(10000));
				if (freezeTime > 0)
					CombatMath.applyFreeze(target, freezeTime);
			}
			// Crits show bullet 7 and return; other hits show bullet 6.
			if (target.invincibleTimer <= 0 && unit.isBoosted && game.player.flags[6] == 0) {
				if (critical != 0) {
					game.battleScene2.spawnBullet(7, target.headPos[0], target.headPos[1] - 40F, (int) finalDamage);
					return;
				}
				game.battleScene2.spawnBullet(6, target.headPos[0], target.headPos[1] - 40F, (int) finalDamage);
			}
		}
	}

	/**
	 * Resolves a projectile or ability hit from actor at point (x, y), only while actionKind is
	 * below 0; targetIndex 10000 damages the base. The flow mirrors performAttack, except that
	 * skill 0 is tested without counting, skill 21 multiplies knockback by 10, target skill 25
	 * reduces damage, the reflection hits the owner unit, and any positive critMultiplier applies
	 * without a roll.
	 */
	public void attackWithAbility(ActorState actor, int targetIndex, float x, float y) {
		if (game.actionKind < 0) {
			float damage = CombatMath.scaleDamage(actor.effectId, actor.effectLevel, actor.damage);
			int freezeTime = 0;
			int strong = 0;
			float knock = actor.knockback;
			for (int i1 = 0; i1 < 2; i1++)
				switch (actor.skillType[i1]) {
					case 0:
						if (actor.skillState[i1] >= 6) {
							damage += actor.skillValue[i1] * damage / 100F;
							strong = 1;
						}
						break;

					case 21:
						if (MathUtil.randomInt(100) < actor.skillValue[i1])
							knock *= 10F;
						break;

					default:
						break;
				}

			if (targetIndex != 10000) {
				// An actor in state 5 deals no unit damage and shows no effect.
				if (actor.state == 5)
					return;
				UnitState target = units[targetIndex];
				CombatMath.addMomentum(target, knock);
				float base = damage < 1.0F ? 1.0F : damage;
				int bonus = CombatMath.computeBonusFromHost(actor, target);
				float total = base + bonus;
				strong = bonus > 0 ? 1 : strong;
				for (int j1 = 0; j1 < 2; j1++) {
					if (target.isBoosted) {
						if (actor.skillType[j1] == 1) {
							total += actor.skillValue[j1] * total / 100F;
							strong = 1;
						}
					} else if (actor.skillType[j1] == 2) {
						total += actor.skillValue[j1] * total / 100F;
						strong = 1;
					}
					if (target.skillType[j1] == 25)
						total -= target.skillValue[j1] * total / 100F;
					if (actor.skillType[j1] == 31 && MathUtil.randomInt(100) < actor.skillValue[j1]) {
						total += 2.0F * total;
						target.critFlash = 13;
					}
					// Reflection needs an owner index; removeUnit sets it to -1 when the owner is
					// removed.
					if (target.skillType[j1] == 30 && actor.ownerIndex >= 0) {
						applyDamage(units[actor.ownerIndex], target.skillValue[j1] * total / 100F, 3, target.element);
						units[actor.ownerIndex].reflectFlash = 11;
						if (game.player.flags[6] == 0)
							game.battleScene2.spawnBullet(6, units[actor.ownerIndex].headPos[0], units[actor.ownerIndex].headPos[1] - 40F,
									(int) (target.skillValue[j1] * total / 100F));
					}
					if (actor.skillType[j1] == 22 && MathUtil.randomInt(100) < actor.skillValue[j1])
						setUnitState(target, 8, MathUtil.randomInt(20) + 150);
				}

				if (actor.ownerIndex >= 0)
					CombatMath.applyOnHit(target, units[actor.ownerIndex]);
				int critical;
				if (actor.critMultiplier > 0.0F) {
					total *= actor.critMultiplier;
					critical = 1;
				} else {
					critical = 0;
				}
				float finalDamage = applyAbilityBonus(actor, target, total);
				game.addElapsed(finalDamage);
				if (!applyDamage(target, finalDamage, 3, actor.element)) {
					int shieldTime = 0;
					int slowTime = 0;
					for (int k1 = 0; k1 < 2; k1++) {
						if (actor.skillType[k1] == 3 && MathUtil.randomInt(100) < actor.skillValue[k1])
							slowTime = 240;
						if (actor.skillType[k1] == 4 && MathUtil.randomInt(100) < actor.skillValue[k1])
							shieldTime = 240;
						if (actor.skillType[k1] == 5 && MathUtil.randomInt(100) < actor.skillValue[k1])
							freezeTime = 360;
						if (target.skillType[k1] == 10 && MathUtil.randomInt(100) < target.skillValue[k1]) {
							CombatMath.applyRage(target, 180);
						} else if (target.invincibleTimer < 60 && target.skillType[k1] == 16
								&& MathUtil.randomInt(100) < target.skillValue[k1])
							CombatMath.applyKnockdown(target, 180);
						else if (target.isBoosted && actor.skillType[k1] == 20 && MathUtil.randomInt(100) < actor.skillValue[k1])
							CombatMath.raiseAiLevel(target, 300);
					}

					if (shieldTime > 0)
						CombatMath.addShield(target, shieldTime, MathUtil.randomInt(10000));
					if (slowTime > 0)
						CombatMath.applySlow(target, slowTime, MathUtil.randomInt(10000));
					if (freezeTime > 0)
						CombatMath.applyFreeze(target, freezeTime);
				}
				if (target.invincibleTimer <= 0 && actor.isBoosted && game.player.flags[6] == 0)
					if (critical != 0)
						game.battleScene2.spawnBullet(7, target.headPos[0], target.headPos[1] - 40F, (int) finalDamage);
					else
						game.battleScene2.spawnBullet(6, target.headPos[0], target.headPos[1] - 40F, (int) finalDamage);
			} else {
				// Base damage uses the scaled damage with skill 0, without unit bonuses.
				game.updateCountdown(damage);
			}
			// Actors with hitCount above 0 show effect 6, with last argument 1 for the player
			// side; others show the strong and normal sparks.
			if (actor.hitCount > 0) {
				if (actor.isPlayer) {
					game.battleScene2.spawnEffect(6, x, BattleScene.groundY + y, 0.0F, 1);
					return;
				}
				game.battleScene2.spawnEffect(6, x, BattleScene.groundY + y, 0.0F, 0);
				return;
			}
			if (strong != 0)
				game.battleScene2.spawnEffect(5, x, BattleScene.groundY + y, 0.0F, 0);
			game.battleScene2.spawnEffect(3, x, BattleScene.groundY + y, 0.0F, 0);
		}
	}

	/**
	 * Pushes opponents near x with momentum (1000 - d) * power / 1000, where d is measured from x
	 * to hpRatio + width, so d 200 with power 5 gives 4. Charging types are not pushed, skip
	 * excludes one index, and pushed player units add score to the elapsed counter.
	 */
	public void stunEnemiesInRange(boolean side, float x, float power, int skip, float score, float radius, int unused) {
		for (int k = 0; k < unitCount; k++) {
			if (k != skip) {
				UnitState unit = units[k];
				if (unit.isPlayer != side && !CombatMath.isRammer(unit) && !CombatMath.isCharger(unit) && !CombatMath.isRider(unit)
						&& !CombatMath.isChariot(unit) && !CombatMath.isStampede(unit)) {
					float distance = Math.abs(x - unit.hpRatio - unit.width);
					if (distance < radius) {
						CombatMath.addMomentum(unit, (1000F - distance) * power / 1000F);
						if (unit.isPlayer)
							game.addElapsed(score);
					}
				}
			}
		}

	}

	/**
	 * Pet effect 7 revives one general per battle: the first general of the side opposite
	 * enemyUnits[0].isEnemy to die on the ground without a pending revive gets effectChance
	 * percent of its HP back, and hitCount 1 marks the effect used.
	 */
	public void activateTrait(UnitState unit) {
		if (unit.isBoosted && unit.isPlayer != game.petBattle.enemyUnits[0].isEnemy && game.petBattle.enemyUnits[0].effectType == 7
				&& game.petBattle.enemyUnits[0].hitCount == 0 && unit.reviveRate <= 0) {
			if (GameView.gameState == 60)
				Sound.PlayEffSnd(3);
			else if (GameView.gameState == 30)
				Sound.PlayEffSnd(14);
			else
				Sound.PlayEffSnd(22);
			unit.reviveRate = game.petBattle.enemyUnits[0].effectChance;
			game.petBattle.enemyUnits[0].hitCount = 1;
			unit.reviveFrame = 0;
			unit.rageFrame = 0;
			unit.chillTurns = 0;
			unit.berserkTimer = 0;
			CombatMath.applyKnockdown(unit, 180);
		}
	}

	/**
	 * When a general dies, each other same-side general with unused skill 28 or 33 grants it a
	 * revive at skillValue percent and marks its own skill used; 33 also sets chillTurns to
	 * skillValue and berserkTimer to a huge count. The levelB, HP and gauge test keeps the dying
	 * unit from granting itself, and once reviveRate is positive later carriers do not fire.
	 */
	public void applyChainBonus(UnitState unit) {
		if (unit.isBoosted) {
			for (int i = 0; i < unitCount; i++) {
				UnitState other = units[i];
				if (other.isBoosted && unit.isPlayer == other.isPlayer
						&& (other.levelB != unit.levelB || other.hp[0] != unit.hp[0] || other.skillGauge[0] != unit.skillGauge[0])) {
					for (int j = 0; j < 2; j++) {
						if (other.isBoosted && (other.skillType[j] == 28 || other.skillType[j] == 33) && other.skillState[j] == 0
								&& unit.reviveRate <= 0) {
							if (GameView.gameState == 60)
								Sound.PlayEffSnd(3);
							else if (GameView.gameState == 30)
								Sound.PlayEffSnd(14);
							else
								Sound.PlayEffSnd(22);
							unit.reviveRate = other.skillValue[j];
							other.skillState[j] = 1;
							unit.reviveFrame = 0;
							unit.rageFrame = 0;
							CombatMath.applyKnockdown(unit, 180);
							unit.chillTurns = 0;
							unit.berserkTimer = 0;
							if (other.skillType[j] == 33) {
								unit.chillTurns = other.skillValue[j];
								unit.berserkTimer = 999999999;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Switches unit to newState and loads the state's animation range; value is state-specific:
	 * timer frames for 0, 3 and 5, the target index for 2, and stun strength for 8. Units in state
	 * 3 or 6 are ignored, so a death cannot be overwritten. State 2 may turn into 7, while 7 and 8
	 * may return without change.
	 */
	public void setUnitState(UnitState unit, int newState, int value) {
		if (unit.levelA != 3 && unit.levelA != 6) {
			StageRecord data;
			if (unit.isSummoned) {
				data = GameView.bossData[unit.levelC];
			} else if (unit.isPlayer) {
				if (unit.isBoosted) {
					data = GameView.generalData[unit.levelB][unit.levelC];
				} else if (CombatMath.isRegular(unit)) {
					if (GameView.gameState == 70)
						data = GameView.unitDataAlt[unit.levelB][unit.levelC];
					else
						data = GameView.unitDataBase[unit.levelB][unit.levelC];
				} else {
					data = GameView.specialData[unit.levelC];
				}
			} else if (unit.isBoosted) {
				data = GameView.generalData[unit.levelB][unit.levelC];
			} else if (GameView.gameState == 70) {
				data = GameView.enemyDataAlt[unit.levelC];
			} else {
				data = GameView.enemyDataBase[unit.levelC];
			}
			switch (newState) {
				case 0:
					if (unit.isBoosted) {
						unit.moveStep = data.idleFrom;
						unit.moveCount = data.idleTo;
						unit.drawFrame = unit.moveStep;
					} else if (!CombatMath.isRammer(unit) && !CombatMath.isChariot(unit) || !unit.isFlying) {
						unit.moveStep = data.idleFrom;
						unit.moveCount = data.idleTo;
					} else {
						unit.moveStep = 148;
						unit.moveCount = 148;
					}
					// With lanes[0] running, the idle wait gains half the attack delay.
					if (unit.lanes[0] > 0) {
						unit.timer = data.attackDelay / 2 + value;
						break;
					}
					unit.timer = value;
					break;

				case 1:
					unit.moveStep = data.walkFrom;
					unit.moveCount = data.walkTo;
					break;

				case 2:
					// A general with enemies counted by pickTarget, a positive areaRate and no
					// vertical speed uses its skill (state 7) instead; in gameState 70 only player
					// generals do.
					if (unit.isBoosted && unit.enemiesInRange > 0 && unit.areaRate > 0.0F && unit.velY == 0.0F
							&& (unit.enemiesInRange > 0 || unit.skillGauge[0] < -120F || unit.hp[0] < unit.hp[1] / 2F)
							&& (GameView.gameState != 70 || unit.isPlayer))
						newState = 7;
					if (newState == 2) {
						if (!CombatMath.isRammer(unit) && !CombatMath.isChariot(unit) || !unit.isFlying) {
							unit.moveStep = data.slotRangeStart;
							unit.moveCount = data.slotRangeEnd;
						} else {
							unit.moveStep = 148;
							unit.moveCount = data.slotRangeEnd;
						}
						// isFlying marks that the unit has attacked; a rammer or chariot uses
						// frame 148 from then on.
						unit.isFlying = true;
						unit.repeatCount = 1;
						unit.targetIndex = value;
						unit.weaponType = 0;
						int source;
						// Battle modes 60, 70 and 80 keep their units in other managers, so the
						// aura source is looked up there.
						switch (GameView.gameState) {
							case 60:
								source = MessageDialog.game.modeA.summons.findSupportSource(unit);
								break;

							case 70:
								source = MessageDialog.game.modeB.summons.findSupportSource(unit);
								break;

							case 80:
								source = MessageDialog.game.modeC.summons.findSupportSource(unit);
								break;

							default:
								source = findSupportSource(unit);
								break;
						}
						for (int i3 = 0; i3 < 2; i3++) {
							if (source >= 0) {
								switch (GameView.gameState) {
									case 60:
										if (MessageDialog.game.modeA.summons.units[source].skillType[i3] != 13
												&& MessageDialog.game.modeA.summons.units[source].skillType[i3] != 27)
											break;
										CombatMath.applyAura(unit, 0, 58, MessageDialog.game.modeA.summons.units[source].skillValue[i3]);
										break;

									case 70:
										if (MessageDialog.game.modeB.summons.units[source].skillType[i3] != 13
												&& MessageDialog.game.modeB.summons.units[source].skillType[i3] != 27)
											break;
										CombatMath.applyAura(unit, 0, 58, MessageDialog.game.modeB.summons.units[source].skillValue[i3]);
										break;

									case 80:
										if (MessageDialog.game.modeC.summons.units[source].skillType[i3] != 13
												&& MessageDialog.game.modeC.summons.units[source].skillType[i3] != 27)
											break;
										CombatMath.applyAura(unit, 0, 58, MessageDialog.game.modeC.summons.units[source].skillValue[i3]);
										break;

									default:
										if (units[source].skillType[i3] != 13 && units[source].skillType[i3] != 27)
											break;
										CombatMath.applyAura(unit, 0, 58, units[source].skillValue[i3]);
										break;
								}
							}
							// Skill 8 gives a chance of attacking twice in one cycle.
							if (unit.skillType[i3] == 8 && MathUtil.randomInt(100) < unit.skillValue[i3])
								unit.repeatCount = 2;
						}
					}
					break;

				// Ground death: value is the fade timer, 100 when applyDamage or updateTimers
				// calls it. Pet and chain revives, group buffs and the unit's own revive skill run
				// first, so reviveRate tells the code below whether the death is final.
				case 3:
					if (unit.slots[0] > 0)
						game.battleScene2.spawnEffect(7, unit.hpRatio, BattleScene.groundY + unit.posY, 0.0F, 0);
					unit.moveStep = data.deathFrame;
					unit.moveCount = data.deathFrame;
					unit.timer = value;
					unit.drawFrame = unit.moveStep;
					unit.slots[0] = 0;
					unit.guardMode = 0;
					unit.targetScale = unit.scale;
					activateTrait(unit);
					switch (GameView.gameState) {
						case 60:
							game.menu.modeA.summons.applyChainBonus(unit);
							CombatMath.applyGroupBuff(unit, game.menu.modeA.summons.units, game.menu.modeA.summons.unitCount);
							break;

						case 70:
							game.menu.modeB.summons.applyChainBonus(unit);
							CombatMath.applyGroupBuff(unit, game.menu.modeB.summons.units, game.menu.modeB.summons.unitCount);
							break;

						case 80:
							game.menu.modeC.summons.applyChainBonus(unit);
							CombatMath.applyGroupBuff(unit, game.menu.modeC.summons.units, game.menu.modeC.summons.unitCount);
							break;

						default:
							applyChainBonus(unit);
							CombatMath.applyGroupBuff(unit, units, unitCount);
							break;
					}
					CombatMath.onDeath(unit);
					for (int k = 0; k < 2; k++) {
						if (unit.isBoosted && unit.skillType[k] == 18 && unit.skillState[k] == 0 && unit.reviveRate <= 0) {
							if (GameView.gameState == 60)
								Sound.PlayEffSnd(3);
							else if (GameView.gameState == 30)
								Sound.PlayEffSnd(14);
							else
								Sound.PlayEffSnd(22);
							unit.reviveRate = unit.skillValue[k];
							unit.skillState[k] = 1;
							unit.reviveFrame = 0;
							unit.rageFrame = 0;
							unit.chillTurns = 0;
							unit.berserkTimer = 0;
						}
						// A skill 17 that has been used turns into skill 2.
						if (unit.skillType[k] == 17 && unit.skillState[k] == 1)
							unit.skillType[k] = 2;
						// Skill 14 pays skillValue times 15 into deathBonus once: index 1 for a
						// player unit, index 0 for an enemy.
						if (unit.skillType[k] == 14 && unit.skillState[k] == 0) {
							if (unit.isPlayer)
								game.deathBonus[1] += unit.skillValue[k] * 15;
							else
								game.deathBonus[0] += unit.skillValue[k] * 15;
							unit.skillState[k] = 1;
						}
					}

					if (unit.isBoosted && unit.reviveRate <= 0)
						Sound.PlayEffSnd(unit.soundBase + 2);
					// Final player deaths are reported and counted toward objectives from tutorial
					// step 10 on.
					if (unit.isPlayer && unit.reviveRate <= 0) {
						if (unit.statusC > 0)
							PacketSender.storeReserve(2, 2, 1, 0);
						if (game.player.tutorialStep >= 10) {
							if (unit.isBoosted)
								PacketSender.storeReserve(0, 1, 1, 0);
							else if (CombatMath.isRegular(unit))
								PacketSender.storeReserve(0, 0, 1, 0);
							if (Screen.recordPending) {
								CellTriple cell = game.player.cells[game.player.heroIndex][Screen.recordSlot];
								switch (Screen.recordFlag) {
									case 1:
										// recordFlag 1 counts a general whose levelB + levelC *
										// 1000 rebuilds its spawn code, e.g. 3005 for levelB 5 and
										// levelC 3; recordFlag 2 counts non-generals by statusC.
										if (unit.isBoosted && unit.levelB + unit.levelC * 1000 == Screen.spareValue) {
											cell.value++;
											Screen.spareIndex++;
											PacketSender.storeFormation(Screen.recordSlot, Screen.recordIndex, 1, Screen.spareIndex, 0);
											StageText.buildObjectiveText(Screen.recordSlot, true);
										}
										break;

									case 2:
										if (!unit.isBoosted && Screen.spareValue == unit.statusC) {
											Screen.spareIndex++;
											cell.value++;
											PacketSender.storeFormation(Screen.recordSlot, Screen.recordIndex, 1, Screen.spareIndex, 0);
											StageText.buildObjectiveText(Screen.recordSlot, true);
										}
										break;

									default:
										break;
								}
							}
						}
						if (GameView.gameState == 70 && unit.isPlayer && game.menu.modeB.summons.summonsReady())
							game.battleScene2.spawnItem(6, unit.hpRatio, BattleScene.groundY + unit.posY, game.menu.modeB.bonusValue, 5);
						unit.talkTimer = 200;
						allyCount--;
						// In gameState 80 the mode host's kill count drops and slot counts are
						// left alone.
						if (GameView.gameState == 80) {
							game.menu.modeC.host.killCount--;
							break;
						}
						if (game.slotCounts[unit.element] > 0)
							game.slotCounts[unit.element]--;
					}
					break;

				// Landing from above: a player unit starts at x 1073 and posY -(groundY + 50), and
				// updateLanding accelerates it down.
				case 4:
					if (unit.isBoosted) {
						unit.moveStep = data.walkFrom;
						unit.moveCount = data.walkFrom;
					} else {
						unit.moveStep = data.levelRangeStart;
						unit.moveCount = data.levelRangeEnd;
					}
					if (unit.isPlayer)
						unit.hpRatio = 1073F;
					unit.posY = -(BattleScene.groundY + 50);
					unit.velY = 5F;
					unit.timer = 0;
					unit.drawFrame = unit.moveStep;
					if (GameView.gameState == 30) {
						Sound.PlayEffSnd(15);
						break;
					}
					if (GameView.gameState == 70 && unit.isBoosted)
						Sound.PlayEffSnd(23);
					break;

				// Arc used for bossMode spawns: the unit starts at posY -250 and x 1073 with velY
				// 15 and a random sideways drift, and its index goes into the revive queue. During
				// spawnUnit this runs before unitCount++, so unitCount is the unit's own index.
				case 5:
					unit.moveStep = data.idleFrom;
					unit.moveCount = data.idleTo;
					unit.timer = value;
					unit.drawFrame = unit.moveStep;
					unit.posY = -250F;
					unit.hpRatio = 1073F;
					unit.velX = 0.15F * MathUtil.randomInt(10);
					unit.velY = 15F;
					if (GameView.gameState == 80) {
						game.menu.modeC.summons.knockedUnits[game.menu.modeC.summons.queueCount] = unitCount;
						game.menu.modeC.summons.queueCount = (game.menu.modeC.summons.queueCount + 1) % game.menu.modeC.summons.knockedUnits.length;
						break;
					}
					reviveQueue[reviveQueueCount] = unitCount;
					reviveQueueCount = (reviveQueueCount + 1) % reviveQueue.length;
					break;

				case 6: {
					if (unit.slots[0] > 0)
						game.battleScene2.spawnEffect(7, unit.hpRatio, BattleScene.groundY + unit.posY, 0.0F, 0);
					unit.moveStep = data.hurtFrom;
					unit.moveCount = data.hurtTo;
					unit.guardMode = 0;
					// Launch angle is randomInt(20) + 10 - 90 degrees: a roll of 5 gives -75, and
					// with launch 30 that is velX about 7.8 and velY about -29, with accelY =
					// -velY * 0.005, about 0.14.
					float angle = MathUtil.randomInt(20) + 10 - 90;
					float launch = MathUtil.randomInt(20) + 20;
					unit.velX = (float) Math.cos(angle * 3.141592653589793 / 180.0) * launch;
					unit.velY = (float) Math.sin(angle * 3.141592653589793 / 180.0) * launch;
					unit.accelY = -unit.velY * 0.005F;
					unit.timer = 0;
					unit.targetScale = unit.scale;
					switch (GameView.gameState) {
						case 60:
							game.menu.modeA.summons.applyChainBonus(unit);
							CombatMath.applyGroupBuff(unit, game.menu.modeA.summons.units, game.menu.modeA.summons.unitCount);
							break;

						case 70:
							game.menu.modeB.summons.applyChainBonus(unit);
							CombatMath.applyGroupBuff(unit, game.menu.modeB.summons.units, game.menu.modeB.summons.unitCount);
							break;

						case 80:
							game.menu.modeC.summons.applyChainBonus(unit);
							CombatMath.applyGroupBuff(unit, game.menu.modeC.summons.units, game.menu.modeC.summons.unitCount);
							break;

						default:
							applyChainBonus(unit);
							CombatMath.applyGroupBuff(unit, units, unitCount);
							break;
					}
					CombatMath.onDeath(unit);
					for (int l = 0; l < 2; l++) {
						if (unit.isBoosted && unit.skillType[l] == 18 && unit.skillState[l] == 0 && unit.reviveRate <= 0) {
							if (GameView.gameState == 60)
								Sound.PlayEffSnd(3);
							else if (GameView.gameState == 30)
								Sound.PlayEffSnd(14);
							else
								Sound.PlayEffSnd(22);
							unit.reviveRate = unit.skillValue[l];
							unit.skillState[l] = 1;
							unit.reviveFrame = 0;
							unit.rageFrame = 0;
							unit.chillTurns = 0;
							unit.berserkTimer = 0;
							CombatMath.applyKnockdown(unit, 180);
						}
						if (unit.skillType[l] == 17 && unit.skillState[l] == 1)
							unit.skillType[l] = 2;
						if (unit.skillType[l] == 14 && unit.skillState[l] == 0) {
							if (unit.isPlayer)
								game.deathBonus[1] += unit.skillValue[l] * 15;
							else
								game.deathBonus[0] += unit.skillValue[l] * 15;
							unit.skillState[l] = 1;
						}
					}

					// Flying deaths also report storeReserve(0, 5, ...), and recordFlag 3 counts
					// any such death.
					if (unit.isPlayer && unit.reviveRate <= 0) {
						if (game.player.tutorialStep >= 10) {
							if (unit.statusC > 0)
								PacketSender.storeReserve(2, 2, 1, 0);
							PacketSender.storeReserve(0, 5, 1, 0);
							if (unit.isBoosted) {
								Sound.PlayEffSnd(unit.soundBase + 2);
								PacketSender.storeReserve(0, 1, 1, 0);
							} else if (CombatMath.isRegular(unit)) {
								PacketSender.storeReserve(0, 0, 1, 0);
							}
							if (Screen.recordPending) {
								CellTriple cell = game.player.cells[game.player.heroIndex][Screen.recordSlot];
								switch (Screen.recordFlag) {
									case 1:
										if (unit.isBoosted && unit.levelB + unit.levelC * 1000 == Screen.spareValue) {
											Screen.spareIndex++;
											cell.value++;
											PacketSender.storeFormation(Screen.recordSlot, Screen.recordIndex, 1, Screen.spareIndex, 0);
											StageText.buildObjectiveText(Screen.recordSlot, true);
										}
										break;

									case 2:
										if (!unit.isBoosted && Screen.spareValue == unit.statusC) {
											Screen.spareIndex++;
											cell.value++;
											PacketSender.storeFormation(Screen.recordSlot, Screen.recordIndex, 1, Screen.spareIndex, 0);
											StageText.buildObjectiveText(Screen.recordSlot, true);
										}
										break;

									case 3:
										Screen.spareIndex++;
										cell.value++;
										PacketSender.storeFormation(Screen.recordSlot, Screen.recordIndex, 1, Screen.spareIndex, 0);
										StageText.buildObjectiveText(Screen.recordSlot, true);
										break;

									default:
										break;
								}
							}
						}
						unit.talkTimer = 200;
						allyCount--;
						if (GameView.gameState == 80) {
							game.menu.modeC.host.killCount--;
							break;
						}
						if (game.slotCounts[unit.element] > 0)
							game.slotCounts[unit.element]--;
					}
					break;
				}

				// Only generals have a skill state.
				case 7:
					if (!unit.isBoosted)
						return;
					break;

				case 8:
					// Only regular units without undying time can be stunned; value lifts them,
					// 150 subtracting 15 from velY, and updateKnockback lands them.
					if (unit.skillRange <= 0 && CombatMath.isRegular(unit)) {
						if (unit.isBoosted) {
							unit.moveStep = data.hurtFrom + MathUtil.randomInt(data.hurtTo - data.hurtFrom);
							unit.moveCount = data.hurtTo;
						} else {
							unit.moveStep = data.hurtFrom + MathUtil.randomInt(data.hurtTo - data.hurtFrom);
							unit.moveCount = data.hurtFrom;
						}
						unit.velY -= value / 10F;
						break;
					}
					return;

				default:
					break;
			}
			// Entering the skill restarts the cooldown from skillGauge[1].
			if (newState == 7) {
				unit.moveStep = data.levelRangeStart;
				unit.moveCount = data.levelRangeEnd;
				unit.weaponType = 0;
				unit.skillTimer = 0;
				Sound.PlayEffSnd(unit.soundBase + 1);
				unit.skillGauge[0] = unit.skillGauge[1];
			}
			unit.levelA = newState;
			// The animation cursor restarts on the new range unless the unit is frozen or
			// guarding; even then reviving or dying units restart it.
			if (unit.slots[0] <= 0 && unit.guardMode <= 0) {
				unit.speedLimit = unit.moveStep;
			} else if (unit.levelA != 3 && unit.levelA != 6) {
				if (unit.reviveRate > 0)
					unit.speedLimit = unit.moveStep;
			} else {
				unit.speedLimit = unit.moveStep;
			}
		}
	}

	/**
	 * Plays the attack sound: generals by voiceId + 30, enemy soldiers by levelB + 4, summons 16,
	 * and player regular units by line.
	 */
	private void playAttackSound(UnitState unit) {
		if (unit.isBoosted) {
			Sound.PlayEffSnd(unit.voiceId + 30);
		} else if (!unit.isSummoned && !unit.isPlayer && !unit.isBoosted) {
			Sound.PlayEffSnd(unit.levelB + 4);
		} else if (unit.isSummoned) {
			Sound.PlayEffSnd(16);
		} else if (unit.isPlayer && !unit.isBoosted) {
			if (CombatMath.isRegular(unit)) {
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

					default:
						break;
				}
			} else {
				CombatMath.isRegular(unit);
			}
		}
	}

	/**
	 * State 0 handler: waits out timer, then starts walking and looks for a target. While in the
	 * air the unit falls with gravity 0.8 and the timer does not advance; speed buffs, undying
	 * time and chillTurns add 4 per frame, so a 60-frame wait takes 12 frames.
	 */
	public void updateMovement(int index) {
		UnitState unit = units[index];
		float step;
		if (unit.posY < 0.0F && unit.reviveFrame <= 0) {
			unit.posY += unit.velY;
			unit.velY += 0.8F;
			if (unit.posY >= 0.0F) {
				unit.posY = 0.0F;
				step = 1.0F;
			} else {
				step = 1.0F - 1.0F;
			}
		} else {
			step = 1.0F;
		}
		CombatMath.advanceFrame(unit, 1.0F);
		if (CombatMath.updateSpeed(unit, false) == 0 && !CombatMath.isRammer(unit) && !CombatMath.isChariot(unit) && !CombatMath.isCharger(unit))
			unit.drawFrame = unit.restFrame;
		else
			unit.drawFrame = (int) unit.speedLimit;
		float tick = unit.speedBuffTimer > 0 || unit.skillRange > 0 || unit.chillTurns > 0 ? step + 4F : step;
		unit.timer = (int) (unit.timer - tick);
		if (unit.timer <= 0) {
			// Enemies whose reach already meets x 1180 do not start walking, though pickTarget
			// still runs.
			if (unit.isPlayer || unit.hpRatio + unit.critRate < 1180F)
				setUnitState(unit, 1, 0);
			pickTarget(index);
		}
	}

	/**
	 * State 1 handler: walks with animation speed 1 + coordU / 5.
	 */
	public void updateAttack(int index) {
		UnitState unit = units[index];
		CombatMath.advanceFrame(unit, 1.0F + unit.coordU / 5F);
		// When updateSpeed reports 1, charging types push opponents within their own width, and
		// pickTarget runs each such frame.
		if (CombatMath.updateSpeed(unit, true) == 1) {
			if (!unit.isPlayer && unit.hpRatio + unit.critRate >= 1180F)
				setUnitState(unit, 0, 0);
			if (!CombatMath.isRammer(unit) && !CombatMath.isChariot(unit)) {
				if (CombatMath.isCharger(unit) || CombatMath.isRider(unit) || CombatMath.isStampede(unit))
					stunEnemiesInRange(unit.isPlayer, unit.hpRatio, 4F, -1, 0.0F, unit.width, 0);
			} else {
				stunEnemiesInRange(unit.isPlayer, unit.hpRatio, 5F, -1, 0.0F, unit.width, 0);
			}
			pickTarget(index);
		} else if (!CombatMath.isRammer(unit) && !CombatMath.isChariot(unit) && !CombatMath.isCharger(unit) && !CombatMath.isRider(unit)
				&& !CombatMath.isStampede(unit)) {
			unit.speedLimit = unit.restFrame;
		} else {
			unit.drawFrame = (int) unit.speedLimit;
		}
	}

	/**
	 * State 2 handler for one attack cycle. Projectile units (attackType 1) fire at each frame in
	 * hitFrames as the cursor passes it, up to three shots per cycle; others deal a direct or area
	 * hit when checkHitFrame reports one. At the end of the animation a repeatCount of 2 replays
	 * the cycle once, and otherwise the unit idles for attackDelay frames.
	 */
	public void updateAction(int index) {
		float speed = 1.0F;
		UnitState unit = units[index];
		if (unit.slots[0] <= 0) {
			// Non-regular units play a statusC-specific sound on the frame matching voiceId.
			if (!CombatMath.isRegular(unit) && unit.drawFrame == unit.voiceId) {
				switch (unit.statusC) {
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

					case 20:
						Sound.PlayEffSnd(76);
						break;

					case 21:
						Sound.PlayEffSnd(77);
						break;

					default:
						Sound.PlayEffSnd(unit.levelC + 21);
						break;
				}
			}
			CombatMath.updateSpeed(unit, false);
			if (unit.guardMode > 0) {
				if (!CombatMath.isCharger(unit)) {
					unit.drawFrame = unit.restFrame;
					unit.speedLimit = unit.restFrame;
				}
				setUnitState(unit, 0, unit.attackDelay);
			} else if (unit.attackType == 1) {
				// weaponType counts shots fired this cycle and picks the next hit frame; a
				// negative hit frame ends the shots.
				if (unit.weaponType < 3 && unit.hitFrames[unit.weaponType] >= 0 && unit.speedLimit >= unit.hitFrames[unit.weaponType]) {
					game.projectiles.spawnFromUnit(unit, unit.hitFrames[unit.weaponType] - 1, 1, index);
					playAttackSound(unit);
					unit.weaponType++;
				}
				// A double attack plays the animation at twice speed.
				if (CombatMath.advanceFrame(unit, unit.repeatCount > 1 ? 1.0F + 1.0F : speed)) {
					if (unit.weaponType < 3 && unit.hitFrames[unit.weaponType] >= 0 && unit.speedLimit >= unit.hitFrames[unit.weaponType]) {
						game.projectiles.spawnFromUnit(unit, unit.hitFrames[unit.weaponType] - 1, 1, index);
						playAttackSound(unit);
					}
					if (unit.repeatCount > 1) {
						unit.repeatCount--;
						unit.speedLimit = unit.moveStep;
						unit.weaponType = 0;
					} else {
						setUnitState(unit, 0, unit.attackDelay);
					}
				}
			} else {
				int hit = CombatMath.checkHitFrame(unit);
				if (hit > 0) {
					// Gunners hit directly only when aiming at the base; the other listed types
					// deal area damage with the effect from attackInfo.
					if (!CombatMath.isMage(unit) && !CombatMath.isBomber(unit) && !CombatMath.isLancer(unit) && !CombatMath.isSpearman(unit)
							&& !CombatMath.isCannon(unit) && !CombatMath.isPoisoner(unit)
							&& (!CombatMath.isGunner(unit) || unit.targetIndex == 10000) && !CombatMath.isCatapult(unit)
							&& !CombatMath.isVenomThrower(unit) && !CombatMath.isArcher(unit) && !CombatMath.isStunner(unit))
						performAttack(unit);
					else
						applyAreaEffect(index, unit.hpRatio, unit.critRate, GameView.attackInfo[unit.levelC][hit][1]);
					for (int j1 = 0; j1 < 2; j1++)
						if (unit.skillType[j1] == 11)
							applyAreaEffect(index, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100F, unit.critRate, -100);

				}
				// A hit frame passed during the frame that ends the animation is caught by
				// checkSecondHitFrame.
				if (CombatMath.advanceFrame(unit, unit.attackAnimSpeed)) {
					if (hit == 0) {
						hit = CombatMath.checkSecondHitFrame(unit);
						if (hit > 0) {
							if (!CombatMath.isMage(unit) && !CombatMath.isBomber(unit) && !CombatMath.isLancer(unit) && !CombatMath.isArcher(unit)
									&& !CombatMath.isSpearman(unit) && !CombatMath.isCannon(unit) && !CombatMath.isPoisoner(unit)
									&& (!CombatMath.isGunner(unit) || unit.targetIndex == 10000) && !CombatMath.isCatapult(unit)
									&& !CombatMath.isVenomThrower(unit) && !CombatMath.isStunner(unit))
								performAttack(unit);
							else
								applyAreaEffect(index, unit.hpRatio, unit.critRate, GameView.attackInfo[unit.levelC][hit][1]);
							for (int k = 0; k < 2; k++)
								if (unit.skillType[k] == 11)
									applyAreaEffect(index, unit.isPlayer ? unit.hpRatio : unit.hpRatio + unit.critRate + 100F, unit.critRate, -100);

						}
					}
					if (unit.repeatCount > 1) {
						unit.repeatCount--;
						unit.speedLimit = unit.moveStep;
						unit.weaponType = 0;
					} else {
						setUnitState(unit, 0, unit.attackDelay);
					}
				}
				if (hit > 0)
					playAttackSound(unit);
			}
		}
	}

	/**
	 * State 5 handler. A unit found in reviveQueue rises by velY each frame, slowing by 5 percent
	 * past -280, and its entry is cleared above -350 or once velY drops under 1; from then it
	 * falls, accelerating 12 percent a frame, until it lands and idles 10 frames. Every frame it
	 * drifts left by 4 + velX.
	 */
	private void updateDropIn(int index) {
		UnitState unit = units[index];
		int queueSlot = 0;
		while (true) {
			if (queueSlot >= 2) {
				queueSlot = -1;
				break;
			}
			if (reviveQueue[queueSlot] == index)
				break;
			queueSlot++;
		}
		if (queueSlot < 0) {
			unit.posY += unit.velY;
			unit.velY *= 1.12F;
			if (unit.posY >= 0.0F) {
				unit.posY = 0.0F;
				unit.velY = 0.0F;
				setUnitState(unit, 0, 10);
			}
		} else if (reviveQueue[queueSlot] == index) {
			unit.posY -= unit.velY;
			if (unit.posY < -280F)
				unit.velY *= 0.95F;
			if (unit.posY < -350F || unit.velY < 1.0F)
				reviveQueue[queueSlot] = -1;
		}
		unit.hpRatio -= 4.0F + unit.velX;
	}

	/**
	 * State 3 handler: settles the body to the ground and reports true when the fade timer runs
	 * out with no revive pending, so update() removes the unit.
	 */
	private boolean updateDying(int index) {
		boolean done = false;
		UnitState unit = units[index];
		CombatMath.updateSpeed(unit, false);
		if (unit.posY < 0.0F) {
			unit.posY += unit.velY;
			unit.velY += 0.8F;
			if (unit.posY >= 0.0F)
				unit.posY = 0.0F;
		}
		return --unit.timer <= 0 && unit.reviveRate <= 0 ? true : done;
	}

	/**
	 * State 6 handler: the body flies along its launch arc with gravity 0.4 plus accelY and is
	 * removed once posY reaches groundY + 100, unless a revive is pending; timer counts up to 100.
	 */
	private boolean updateFlyingDeath(int index) {
		boolean done = false;
		UnitState unit = units[index];
		CombatMath.advanceFrame(unit, 1.0F);
		unit.hpRatio += unit.velX;
		unit.posY += unit.velY;
		unit.velY += unit.accelY;
		unit.velY += 0.4F;
		if (unit.timer < 100)
			unit.timer++;
		return unit.reviveRate <= 0 && unit.posY >= BattleScene.groundY + 100 ? true : done;
	}

	/**
	 * Per-frame bookkeeping run before the state handler: enemy pressure, status countdowns, death
	 * at HP 0, revive, heal, scale and passive skills for live units, and the revive count for
	 * dead ones.
	 */
	private void updateTimers(int index) {
		UnitState unit = units[index];
		float pressure = 0.0F;
		if (unit.levelA != 3 && unit.levelA != 6) {
			if (!unit.isPlayer) {
				// Enemies far along raise battleTurn.speedScale every frame: 0.1 from x 600, 0.2
				// from 800, 0.3 from 1000, four times that for generals, so a general at 850 adds
				// 0.8.
				if (unit.hpRatio >= 1000F)
					pressure = 0.3F;
				else if (unit.hpRatio >= 800F)
					pressure = 0.2F;
				else if (unit.hpRatio >= 600F)
					pressure = 0.1F;
				float added = unit.isBoosted ? pressure * 4F : pressure;
				game.battleTurn.speedScale = added + game.battleTurn.speedScale;
			}
			if (unit.slots[0] > 0) {
				unit.slots[0]--;
				// slots[1] steps the frozen overlay frame from 442 up to 500 and then resets to 0.
				if (unit.slots[1] >= 442)
					unit.slots[1]++;
				if (unit.slots[1] >= 501)
					unit.slots[1] = 0;
			}
			if (unit.guardMode > 0)
				unit.guardMode--;
			if (unit.isBoosted && unit.skillGauge[0] > -200F && unit.skillRange <= 0 && unit.skillLock <= 0)
				unit.skillGauge[0] -= 1.0F;
			if (unit.lanes[0] > 0) {
				unit.lanes[0]--;
				// lanes[1] cycles frames 343 to 441 while lanes[0] runs.
				if (unit.lanes[1]++ > 440)
					unit.lanes[1] = 343;
			}
			if (unit.invincibleTimer > -90)
				unit.invincibleTimer--;
			// HP at 0 starts ground death with a 100-frame fade.
			if (unit.hp[0] <= 0.0F)
				setUnitState(unit, 3, 100);
			if (unit.hpBarTimer > 0)
				unit.hpBarTimer--;
			if (unit.reviveFrame > 0 && unit.reviveFrame < reviveEffectModel.frameCount) {
				// Revive landing: from frame 19 to 100 the unit is pulled down by 11500 / f², 4.6
				// at f 50, until it reaches the ground.
				if (unit.reviveFrame > 18 && unit.reviveFrame <= 100) {
					unit.posY = 11500F / (unit.reviveFrame * unit.reviveFrame) + unit.posY;
					if (unit.posY > 0.0F) {
						unit.posY = 0.0F;
						unit.velY = 0.0F;
						unit.accelY = 0.0F;
					}
				}
				unit.reviveFrame++;
				if (unit.reviveFrame == reviveEffectModel.frameCount - 1) {
					unit.reviveRate = 0;
					unit.velY = 0.0F;
					unit.accelY = 0.0F;
					unit.reviveFrame = 0;
				}
			}
			if (game.player.flags[6] == 0)
				updateTalk(unit);
			if (unit.effectId != -1 && unit.effectCount > 0 && ++unit.effectFrame >= unit.effectEnd) {
				unit.effectId = -1;
				unit.effectCount--;
			}
			// Heal ticks add healPerTick up to max HP; rising above 30 percent ends rage.
			if (unit.healTicks > 0) {
				unit.hp[0] += unit.healPerTick;
				if (unit.hp[0] > unit.hp[1])
					unit.hp[0] = unit.hp[1];
				else if (unit.hp[0] > unit.hp[1] * 0.3F)
					unit.rageFrame = 0;
				unit.hpBarTimer = BattleScene.hitFlashTime;
				unit.healTicks--;
				if (unit.healTicks == 0)
					unit.healPerTick = 0.0F;
			}
			// Growing units gain 5 percent scale per frame up to 2.0, 15 frames from 1.0, then
			// shrink 5 percent per frame to targetScale.
			if (unit.scale < 2.0F && unit.growing) {
				unit.scale += unit.scale / 20F;
				if (2.0F - unit.scale < 0.005F) {
					unit.scale = 2.0F;
					unit.growing = false;
				}
			} else if (!unit.growing && unit.scale > unit.targetScale) {
				unit.scale -= unit.scale / 20F;
				if (unit.scale - unit.targetScale < 0.005F)
					unit.scale = unit.targetScale;
			}
			if (unit.speedBuffTimer > 0)
				unit.speedBuffTimer--;
			// skillRange holds the undying time from skill 17; when it runs out the skill is
			// marked 2 and the unit dies.
			if (unit.skillRange > 0) {
				unit.skillRange--;
			} else if (unit.skillType[0] == 17 && unit.skillState[0] == 1) {
				unit.skillState[0] = 2;
				if (unit.levelA != 3)
					setUnitState(unit, 3, 100);
			} else if (unit.skillType[1] == 17 && unit.skillState[1] == 1) {
				unit.skillState[1] = 2;
				if (unit.levelA != 3)
					setUnitState(unit, 3, 100);
			}
			if (unit.skillLock > 0)
				unit.skillLock--;
			if (unit.reflectFlash > 0)
				unit.reflectFlash--;
			if (unit.chillTurns > 0)
				unit.berserkTimer--;
			for (int i = 0; i < 2; i++) {
				switch (unit.skillType[i]) {
					case 12:
						// Skill 12 fires every 720 frames; if no unit qualifies it retries 60
						// frames later.
						if (++unit.skillState[i] >= 720) {
							if (buffStrongestUnit(unit.isPlayer, unit.skillValue[i] + 100)) {
								unit.skillState[i] = 0;
								break;
							}
							unit.skillState[i] -= 60;
						}
						break;

					case 15:
						// Skills 15 and 32 summon a random soldier line every skillValue seconds,
						// with slot 100 or 1000. At 120 units the return skips the rest of this
						// method for the frame, including the other skill slot and critFlash.
						if (unitCount < 120) {
							if (++unit.skillState[i] >= unit.skillValue[i] * 60) {
								int type = MathUtil.randomInt(3);
								unit.skillState[i] = 0;
								if (unit.isPlayer) {
									// Player summons take battleTurn.averageDamage as level and
									// count toward that line's slot count; enemy summons use the
									// rival's line level.
									spawnUnit(type, true, false, game.battleTurn.averageDamage, 100, -1, 0);
									game.slotCounts[type]++;
									game.battleScene2.summonCount++;
								} else {
									spawnUnit(type, false, false, GameView.rivalPlayer.unitLevels[GameView.rivalPlayer.heroIndex][type], 100, -1, 0);
								}
								placeNewUnit();
							}
							break;
						}
						return;

					case 23:
						// Below 30 percent HP, skill 23 loops rageFrame between 651 and 701.
						if (unit.hp[0] < unit.hp[1] * 0.3F) {
							unit.rageFrame++;
							if (unit.rageFrame >= 651 && unit.rageFrame < 702)
								break;
							unit.rageFrame = 651;
						}
						break;

					case 24:
						// Skill 24 drains when the own gauge is at full cooldown: with an enemy
						// general at 150 of 600 and own cooldown 900, skillValue 20 cuts 0.75 *
						// 900 * 0.2 = 135 frames off its own wait and adds 450 * 0.2 = 90 to the
						// enemy's; bullets show frames * 10 / 60.
						if (unit.skillGauge[0] >= unit.skillGauge[1] - 1.0F) {
							int enemy = findEnemyTarget(unit);
							if (enemy >= 0) {
								float drained = (units[enemy].skillGauge[1] - units[enemy].skillGauge[0]) / units[enemy].skillGauge[1]
										* unit.skillGauge[1] * (unit.skillValue[i] / 100F);
								unit.skillGauge[0] -= drained;
								game.battleScene2.spawnBullet(12, unit.headPos[0], unit.headPos[1] - 40F, (int) (drained * 10F / 60F));
								float given = (units[enemy].skillGauge[1] - units[enemy].skillGauge[0]) * (unit.skillValue[i] / 100F);
								units[enemy].skillGauge[0] += given;
								game.battleScene2.spawnBullet(13, units[enemy].headPos[0], units[enemy].headPos[1] - 40F, (int) (given * 10F / 60F));
							}
						}
						break;

					case 32:
						if (unitCount < 120) {
							if (++unit.skillState[i] >= unit.skillValue[i] * 60) {
								int type = MathUtil.randomInt(3);
								unit.skillState[i] = 0;
								if (unit.isPlayer) {
									spawnUnit(type, true, false, game.battleTurn.averageDamage, 1000, -1, 0);
									game.slotCounts[type]++;
									game.battleScene2.summonCount++;
								} else {
									spawnUnit(type, false, false, GameView.rivalPlayer.unitLevels[GameView.rivalPlayer.heroIndex][type], 1000, -1, 0);
								}
								placeNewUnit();
							}
							break;
						}
						return;

					default:
						break;
				}
			}
		} else if (unit.reviveRate > 0 && unit.reviveFrame < reviveEffectModel.frameCount) {
			unit.reviveFrame++;
			if (unit.reviveFrame >= 18) {
				unit.levelA = 0;
				unit.posY = -490F;
				unit.hp[0] = unit.hp[1] * unit.reviveRate / 100F;
				setUnitState(unit, 0, 150);
				unit.reviveRate = 0;
				unit.invincibleTimer = 150;
			}
		}
		if (unit.critFlash > 0)
			unit.critFlash--;
	}

	/**
	 * A bubble lasts 200 frames and frees its place at 199. When the shared spawnTimer is a
	 * multiple of 30 and fewer than three show, a unit without a bubble may start one: soldiers
	 * with odds 1 in allyCount * 7 + 15, generals 1 in unitCount * 3 + 15.
	 */
	private void updateTalk(UnitState unit) {
		if (unit.talkTimer < 200) {
			unit.talkTimer++;
			if (unit.talkTimer == 199)
				spawnCount--;
		} else if (spawnCount < 3) {
			if (unit.isPlayer || unit.isBoosted)
				spawnTimer++;
			if (spawnTimer % 30 == 0) {
				if (unit.isPlayer && !unit.isBoosted && CombatMath.isRegular(unit) && MathUtil.randomInt(allyCount * 7 + 15) == 0) {
					unit.talkIndex = MathUtil.randomInt(BattleScene.soldierLines[GameView.language].length);
					unit.talkTimer = 0;
					spawnCount++;
				}
				if (unit.isBoosted && MathUtil.randomInt(unitCount * 3 + 15) == 0) {
					unit.talkIndex = MathUtil.randomInt(BattleScene.generalLines[GameView.language].length);
					unit.talkTimer = 0;
					spawnCount++;
				}
				spawnTimer = 0;
			}
		}
	}

	/**
	 * Draws each bubble above the head with the line for the current language.
	 */
	private void drawTalk() {
		for (int i = 0; i < unitCount; i++) {
			if (units[i].isBoosted && units[i].talkTimer < 200)
				GameView.uiManager.drawSpeechBubble(units[i].headPos[0], units[i].headPos[1] - 5F,
						BattleScene.generalLines[GameView.language][units[i].talkIndex], 20, units[i].talkTimer, 200);
			if (units[i].isPlayer && !units[i].isBoosted && CombatMath.isRegular(units[i]) && units[i].talkTimer < 200)
				GameView.uiManager.drawSpeechBubble(units[i].headPos[0], units[i].headPos[1] - 5F,
						BattleScene.soldierLines[GameView.language][units[i].talkIndex], 20, units[i].talkTimer, 200);
		}
	}

	/**
	 * State 7 handler: a hit frame's row in skillHitInfo gives effect [1], offset [2] and reach
	 * [3]. applyAreaEffect covers [x - reach, x], so a player at 600 with offset 50 and reach 200
	 * covers 350 to 550, and an enemy's window is shifted right by offset + reach to lie in front
	 * of it. The unit idles for attackDelay frames when the animation ends.
	 */
	public void updateSkill(int index) {
		UnitState unit = units[index];
		if (unit.guardMode <= 0 && unit.slots[0] <= 0) {
			int hit = CombatMath.skillHitIndex(unit);
			if (hit >= 0) {
				float reach = GameView.skillHitInfo[unit.levelB][unit.levelC][hit][3];
				applyAreaEffect(index, unit.isPlayer ? unit.hpRatio - GameView.skillHitInfo[unit.levelB][unit.levelC][hit][2]
						: unit.hpRatio + GameView.skillHitInfo[unit.levelB][unit.levelC][hit][2] + reach, reach,
						GameView.skillHitInfo[unit.levelB][unit.levelC][hit][1]);
			}
			unit.skillTimer++;
			if (CombatMath.advanceFrame(unit, 1.0F)) {
				if (hit < 0) {
					int lastHit = CombatMath.skillEndHitIndex(unit);
					if (lastHit >= 0) {
						float reach = GameView.skillHitInfo[unit.levelB][unit.levelC][lastHit][3];
						applyAreaEffect(index, unit.isPlayer ? unit.hpRatio - GameView.skillHitInfo[unit.levelB][unit.levelC][lastHit][2]
								: unit.hpRatio + GameView.skillHitInfo[unit.levelB][unit.levelC][lastHit][2] + reach, reach,
								GameView.skillHitInfo[unit.levelB][unit.levelC][lastHit][1]);
					}
				}
				setUnitState(unit, 0, unit.attackDelay);
			}
		}
	}

	/**
	 * State 8 handler for regular units: falls with gravity 0.8; a landing faster than 20 bounces
	 * back into state 8 with value four times the speed, so velY 25 becomes a lift of 10, while a
	 * soft landing idles.
	 */
	public void updateKnockback(int index) {
		UnitState unit = units[index];
		if (CombatMath.isRegular(unit)) {
			unit.posY += unit.velY;
			unit.velY += 0.8F;
			CombatMath.updateSpeed(unit, false);
			if (unit.posY >= 0.0F) {
				unit.posY = 0.0F;
				if (unit.velY > 20F) {
					float impact = unit.velY;
					unit.velY = 0.0F;
					setUnitState(unit, 8, (int) (impact * 4F));
				} else {
					unit.velY = 0.0F;
					setUnitState(unit, 0, 0);
				}
			}
		}
	}

	/**
	 * State 4 handler: velY grows 50 percent per frame until touchdown. On the first grounded
	 * frame the screen shakes, the landing sound plays and opponents within spawnBaseX are pushed
	 * hard; the unit idles once the drop effect's frames have run.
	 */
	public void updateLanding(int index) {
		UnitState unit = units[index];
		unit.posY += unit.velY;
		unit.velY *= 1.5F;
		if (unit.posY >= 0.0F) {
			unit.posY = 0.0F;
			unit.velY = 0.0F;
			if (unit.timer == 0) {
				Screen.shakeStrength = 80F;
				Sound.PlayEffSnd(unit.soundBase);
				stunEnemiesInRange(unit.isPlayer, unit.hpRatio, 20F, index, 0.0F, spawnBaseX, 0);
			}
			if (++unit.timer >= dropEffectModel.frameCount) {
				setUnitState(unit, 0, 0);
				// At tutorial step 7, the third landing, when made by a player unit, triggers menu
				// event 7.
				if (game.player.tutorialStep == 7) {
					bossKills++;
					if (unit.isPlayer && bossKills == 3)
						game.menu.triggerEvent(7, 15, 0);
				}
			}
		}
	}

	/**
	 * Timers run first, then the handler for the unit's state. Removal shifts the next unit into
	 * index i, so i-- keeps it from being skipped.
	 */
	public void update() {
		for (int i = 0; i < unitCount; i++) {
			UnitState unit = units[i];
			updateTimers(i);
			switch (unit.levelA) {
				case 0:
					updateMovement(i);
					break;

				case 1:
					updateAttack(i);
					break;

				case 2:
					updateAction(i);
					break;

				case 3:
					if (updateDying(i)) {
						removeUnit(i);
						i--;
					}
					break;

				case 4:
					updateLanding(i);
					break;

				case 5:
					updateDropIn(i);
					break;

				case 6:
					if (updateFlyingDeath(i)) {
						removeUnit(i);
						i--;
					}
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
	 * Draws one unit with its model, facing, tints and overlays. Player units face the flipped
	 * way, isHidden swaps facing, and onField decides whether a landing effect is drawn at fixed
	 * points or at the unit.
	 */
	public void drawUnit(UnitState unit, boolean onField) {
		if (unit.levelA == 3 && unit.timer < 50) {
			float alpha = unit.timer * 0.02F;
			SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
		}
		SpriteList model;
		// Summons use cat models, generals of both sides the A or B general model by levelC, enemy
		// soldiers soldierModels, player regular units enemyModels and player specials
		// specialModels.
		if (unit.isSummoned) {
			model = catModels[unit.levelB];
		} else if (!unit.isPlayer) {
			if (unit.isBoosted) {
				if (unit.levelC >= 3)
					model = generalModelB[unit.levelB];
				else
					model = generalModelA[unit.levelB];
			} else {
				model = soldierModels[unit.levelB];
			}
		} else if (unit.isBoosted) {
			if (unit.levelC >= 3)
				model = generalModelB[unit.levelB];
			else
				model = generalModelA[unit.levelB];
		} else if (CombatMath.isRegular(unit)) {
			model = enemyModels[unit.levelB];
		} else {
			model = specialModels[unit.levelB];
		}
		int facing;
		if (unit.isPlayer)
			facing = 0;
		else
			facing = 1;
		if (unit.isHidden)
			facing = facing != 0 ? 0 : 1;
		if (unit.levelA == 4) {
			if (onField) {
				if (unit.isPlayer)
					renderer.drawEffect(dropEffectModel, 1100F, 600F, unit.timer);
				else
					renderer.drawEffectFlipped(dropEffectModel, 170F, 600F, unit.timer);
			} else if (unit.isPlayer) {
				renderer.drawEffect(dropEffectModel, unit.hpRatio - 30F, 600F, unit.timer);
			} else {
				renderer.drawEffectFlipped(dropEffectModel, unit.hpRatio - 30F, 600F, unit.timer);
			}
		}
		// Undying time tints red and chillTurns yellow; both reset to white after drawing.
		if (unit.skillRange > 0)
			SpriteRenderer.setColor(1.0F, 0.3F, 0.3F, 1.0F);
		if (unit.chillTurns > 0)
			SpriteRenderer.setColor(1.0F, 0.9F, 0.0F, 1.0F);
		if (unit.hasParts) {
			ImageSheet parts;
			if (unit.isSummoned)
				parts = catAnims[unit.levelB];
			else if (unit.isPlayer)
				parts = enemyAnims[unit.levelB];
			else
				parts = soldierAnims[unit.levelB];
			int partFrame;
			// Frames past the sheet's end draw a clamped frame rotated 18 degrees per extra frame:
			// frameCount 20 at drawFrame 22 gives -18.
			if (unit.drawFrame >= parts.frameCount)
				partFrame = parts.frameCount - 1;
			else
				partFrame = unit.drawFrame;
			renderer.prepareParts(model, unit, unit.hpRatio, unit.posY + BattleScene.groundY, partFrame, unit.scale);
			if (facing != 0) {
				if (unit.drawFrame >= parts.frameCount) {
					int angle = (parts.frameCount - unit.drawFrame + 1) * 18;
					renderer.drawPartsRotated(parts, partFrame, unit.hpRatio, BattleScene.groundY + unit.posY, parts.frames[partFrame].pivotX,
							parts.frames[partFrame].pivotY - 40, angle, unit.scale);
				} else {
					renderer.drawParts(parts, partFrame, unit.hpRatio, BattleScene.groundY + unit.posY, unit.scale);
				}
				// additive glow while the unit is still growing to its target size
				if (unit.targetScale > unit.scale) {
					float glowScale = unit.targetScale + (unit.targetScale - unit.scale);
					// glBlendFunc(1, 1) is GL_ONE, GL_ONE additive blending, and 771 restores
					// GL_ONE_MINUS_SRC_ALPHA. The glow overshoots by the gap: target 1.4 at scale
					// 1.2 draws at 1.6.
					GLES11.glBlendFunc(1, 1);
					if (unit.drawFrame >= parts.frameCount) {
						int lastFrame = parts.frameCount - 1;
						int angle = (parts.frameCount - unit.drawFrame + 1) * 18;
						renderer.drawPartsRotated(parts, lastFrame, unit.hpRatio, BattleScene.groundY + unit.posY, parts.frames[lastFrame].pivotX,
								parts.frames[lastFrame].pivotY - 40, angle, glowScale);
					} else {
						renderer.drawParts(parts, unit.drawFrame, unit.hpRatio, BattleScene.groundY + unit.posY, glowScale);
					}
					GLES11.glBlendFunc(1, 771);
				}
			} else {
				if (unit.levelA != 6 && unit.drawFrame < parts.frameCount) {
					renderer.drawPartsFlipped(parts, partFrame, unit.hpRatio, BattleScene.groundY + unit.posY, unit.scale);
				} else {
					int angle = -(parts.frameCount - unit.drawFrame + 1) * 18;
					renderer.drawPartsRotatedFlipped(parts, partFrame, unit.hpRatio, BattleScene.groundY + unit.posY,
							parts.frames[partFrame].pivotX, parts.frames[partFrame].pivotY - 40, angle, unit.scale);
				}
				if (unit.targetScale > unit.scale) {
					float glowScale = unit.targetScale + (unit.targetScale - unit.scale);
					GLES11.glBlendFunc(1, 1);
					if (unit.levelA != 6 && unit.drawFrame < parts.frameCount) {
						renderer.drawPartsFlipped(parts, partFrame, unit.hpRatio, BattleScene.groundY + unit.posY, glowScale);
					} else {
						int angle = -(parts.frameCount - unit.drawFrame + 1) * 18;
						renderer.drawPartsRotatedFlipped(parts, partFrame, unit.hpRatio, BattleScene.groundY + unit.posY,
								parts.frames[partFrame].pivotX, parts.frames[partFrame].pivotY - 40, angle, glowScale);
					}
					GLES11.glBlendFunc(1, 771);
				}
			}
		} else if (facing != 0) {
			renderer.drawModel(model, unit, unit.hpRatio, unit.posY + BattleScene.groundY, unit.drawFrame, unit.scale);
		} else {
			renderer.drawModelFlipped(model, unit, unit.hpRatio, unit.posY + BattleScene.groundY, unit.drawFrame, unit.scale);
		}
		if (unit.skillRange > 0)
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		if (unit.chillTurns > 0)
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		if (unit.slots[0] > 0) {
			// frozen units are drawn a second time with a cyan additive tint
			SpriteRenderer.setColor(0.0F, 1.0F, 1.0F, 1.0F);
			GLES11.glBlendFunc(1, 1);
			if (unit.hasParts) {
				ImageSheet parts;
				if (unit.isSummoned)
					parts = catAnims[unit.levelB];
				else if (unit.isPlayer)
					parts = enemyAnims[unit.levelB];
				else
					parts = soldierAnims[unit.levelB];
				int partFrame = unit.drawFrame >= parts.frameCount ? parts.frameCount - 1 : unit.drawFrame;
				renderer.prepareParts(model, unit, unit.hpRatio, BattleScene.groundY + unit.posY, partFrame, unit.scale);
				if (facing != 0) {
					if (unit.drawFrame >= parts.frameCount) {
						int lastFrame = parts.frameCount - 1;
						int angle = (parts.frameCount - unit.drawFrame + 1) * 18;
						renderer.drawPartsRotated(parts, lastFrame, unit.hpRatio, BattleScene.groundY + unit.posY, parts.frames[lastFrame].pivotX,
								parts.frames[lastFrame].pivotY - 40, angle, unit.scale);
					} else {
						renderer.drawParts(parts, unit.drawFrame, unit.hpRatio, unit.posY + BattleScene.groundY, unit.scale);
					}
					if (unit.targetScale > unit.scale) {
						float glowScale = unit.targetScale + (unit.targetScale - unit.scale);
						GLES11.glBlendFunc(1, 1);
						if (unit.drawFrame >= parts.frameCount) {
							int lastFrame = parts.frameCount - 1;
							int angle = (parts.frameCount - unit.drawFrame + 1) * 18;
							renderer.drawPartsRotated(parts, lastFrame, unit.hpRatio, BattleScene.groundY + unit.posY,
									parts.frames[lastFrame].pivotX, parts.frames[lastFrame].pivotY - 40, angle, unit.scale);
						} else {
							renderer.drawParts(parts, unit.drawFrame, unit.hpRatio, unit.posY + BattleScene.groundY, glowScale);
						}
						GLES11.glBlendFunc(1, 771);
					}
				} else {
					if (unit.levelA != 6 && unit.drawFrame < parts.frameCount) {
						renderer.drawPartsFlipped(parts, unit.drawFrame, unit.hpRatio, unit.posY + BattleScene.groundY, unit.scale);
					} else {
						int lastFrame = parts.frameCount - 1;
						int angle = -(parts.frameCount - unit.drawFrame + 1) * 18;
						renderer.drawPartsRotatedFlipped(parts, lastFrame, unit.hpRatio, BattleScene.groundY + unit.posY,
								parts.frames[lastFrame].pivotX, parts.frames[lastFrame].pivotY - 40, angle, unit.scale);
					}
					if (unit.targetScale > unit.scale) {
						float glowScale = unit.targetScale + (unit.targetScale - unit.scale);
						GLES11.glBlendFunc(1, 1);
						if (unit.levelA != 6 && unit.drawFrame < parts.frameCount) {
							renderer.drawPartsFlipped(parts, unit.drawFrame, unit.hpRatio, BattleScene.groundY + unit.posY, glowScale);
						} else {
							int lastFrame = parts.frameCount - 1;
							int angle = -(parts.frameCount - unit.drawFrame + 1) * 18;
							renderer.drawPartsRotatedFlipped(parts, lastFrame, unit.hpRatio, BattleScene.groundY + unit.posY,
									parts.frames[lastFrame].pivotX, parts.frames[lastFrame].pivotY - 40, angle, glowScale);
						}
						GLES11.glBlendFunc(1, 771);
					}
				}
			} else if (facing != 0) {
				renderer.drawModel(model, unit, unit.hpRatio, unit.posY + BattleScene.groundY, unit.drawFrame, unit.scale);
			} else {
				renderer.drawModelFlipped(model, unit, unit.hpRatio, unit.posY + BattleScene.groundY, unit.drawFrame, unit.scale);
			}
			GLES11.glBlendFunc(1, 771);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			// After the overlay a passive effect is drawn at 0.8 size for regular soldiers, 1.3
			// for non-regular units, and rotated for regular generals.
			if (!unit.isBoosted && CombatMath.isRegular(unit))
				renderer.drawEffectScaled(passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.posY, 0.0F, 0.0F, 0.8F);
			else if (!CombatMath.isRegular(unit))
				renderer.drawEffectScaled(passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.posY, 0.0F, 0.0F, 1.3F);
			else
				renderer.drawEffectRotated(passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.posY, 0.0F);
			// slots[1] at 442 or more draws the frozen overlay frame stepped by updateTimers.
			if (unit.slots[1] >= 442)
				renderer.drawEffect(passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.posY, unit.slots[1]);
		}
		if (unit.levelA == 3 && unit.timer < 50)
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		if (unit.effectId == 0 && unit.effectCount > 0) {
			if (unit.isBoosted)
				renderer.drawEffect(passiveEffectModel, unit.headPos[0], unit.headPos[1] - 60F, unit.effectFrame);
			else
				renderer.drawEffect(passiveEffectModel, unit.headPos[0], unit.headPos[1] - 35F, unit.effectFrame);
		}
		if (unit.invincibleTimer > 0) {
			// The immunity effect frame is 120 - t % 58 - 1, cycling backwards through 58 frames;
			// the undying and chill effects below work the same way with their own ranges.
			int frame = 120 - unit.invincibleTimer % 58 - 1;
			float effectY = (unit.posY + BattleScene.groundY + unit.headPos[1] + 30F) / 2F;
			if (facing != 0)
				renderer.drawEffectScaledFrame(passiveEffectModel, unit.hpRatio + unit.width, effectY, 1.0F, frame);
			else
				renderer.drawEffectScaledFrameFlipped(passiveEffectModel, unit.hpRatio - unit.width, effectY, 1.0F, frame);
		}
		if (unit.skillRange > 0) {
			int frame = 605 - unit.skillRange % 59 - 1;
			float effectY = (unit.posY + BattleScene.groundY + unit.headPos[1] + 30F) / 2F;
			if (facing != 0)
				renderer.drawEffectScaledFrame(passiveEffectModel, unit.hpRatio, effectY, 1.0F, frame);
			else
				renderer.drawEffectScaledFrameFlipped(passiveEffectModel, unit.hpRatio, effectY, 1.0F, frame);
		}
		if (unit.chillTurns > 0 && unit.levelA != 3 && unit.levelA != 6) {
			int frame = 702 - unit.berserkTimer % 51;
			float effectY = (unit.posY + BattleScene.groundY + unit.headPos[1] + 30F) / 2F;
			renderer.drawEffectScaledFrame(game.units.passiveEffectModel, unit.hpRatio, effectY, 1.0F, frame);
		}
		// The revive effect shows while reviveFrame runs and timer is within the effect's frame
		// count.
		if (unit.isBoosted && unit.reviveFrame > 0 && unit.reviveFrame < reviveEffectModel.frameCount && unit.timer > 0
				&& unit.timer <= reviveEffectModel.frameCount)
			renderer.drawEffect(reviveEffectModel, unit.hpRatio + 30F, 0.0F, unit.reviveFrame);
	}

	public void draw() {
		int i = 0;
		// flying corpses first, then ground units, then units using skills or attacking specials on top
		for (int j = 0; j < unitCount; j++) {
			if (units[j].levelA == 6) {
				drawUnit(units[j], true);
				game.battleScene2.drawHpGauge(units[j]);
				game.battleScene2.drawStatusIcons(units[j]);
			}
		}
		for (int j = 0; j < unitCount; j++) {
			// The middle pass leaves out states 7 and 4 and non-regular units in state 2, which
			// the last pass draws on top.
			if (units[j].levelA != 7 && units[j].levelA != 4 && units[j].levelA != 6 && (units[j].levelA != 2 || CombatMath.isRegular(units[j]))) {
				drawUnit(units[j], true);
				game.battleScene2.drawHpGauge(units[j]);
				game.battleScene2.drawStatusIcons(units[j]);
			}
		}
		for (; i < unitCount; i++) {
			if (units[i].levelA == 7 || units[i].levelA == 4 || units[i].levelA == 2 && !CombatMath.isRegular(units[i])) {
				drawUnit(units[i], true);
				game.battleScene2.drawHpGauge(units[i]);
				game.battleScene2.drawStatusIcons(units[i]);
			}
		}
		if (game.player.flags[6] == 0)
			drawTalk();
	}

	/**
	 * Every same-side general in list without skill 26 gets skillValue percent of amount over 44
	 * ticks, replacing any heal running; 440 with skillValue 50 gives 5 per tick. Nothing happens
	 * for amount 0 or less.
	 */
	public void shareDamageAsHeal(UnitState unit, float amount, int count, UnitState[] list, int skillSlot) {
		if (!(amount <= 0.0F)) {
			for (int i = 0; i < count; i++) {
				if (unit.isPlayer == list[i].isPlayer && list[i].isBoosted) {
					int allowed = 1;
					for (int j = 0; j < 2; j++) {
						if (list[i].skillType[j] == 26)
							allowed = 0;
					}
					if (allowed != 0) {
						list[i].healTicks = 44;
						list[i].healPerTick = unit.skillValue[skillSlot] * amount / 100F / list[i].healTicks;
					}
				}
			}
		}
	}

	/**
	 * Advantage in the element cycle multiplies by 1.1 on difficulty 0 and 1.3 otherwise,
	 * disadvantage divides. Then the resistance for the attacker's element and resistances[3] take
	 * their percents in turn: 100 from element 0 on element 2 at difficulty 1 is 130, 117 after 10
	 * resistance and 105.3 after 10 more in resistances[3].
	 */
	public float applyElementModifier(float damage, int attackerElement, int targetElement, float[] resistances) {
		float factor;
		if (WorldMapScreen.difficulty == 0)
			factor = 1.1F;
		else
			factor = 1.3F;
		switch (attackerElement) {
			case 0:
				if (targetElement == 2) {
					damage *= factor;
					break;
				}
				if (targetElement == 1)
					damage /= factor;
				break;

			case 1:
				if (targetElement == 0) {
					damage *= factor;
					break;
				}
				if (targetElement == 2)
					damage /= factor;
				break;

			case 2:
				if (targetElement == 1) {
					damage *= factor;
					break;
				}
				if (targetElement == 0)
					damage /= factor;
				break;

			default:
				break;
		}
		float reduced = damage - resistances[attackerElement] * damage / 100F;
		return reduced - resistances[3] * reduced / 100F;
	}

	/**
	 * Skill 17 fires the first time HP drops below 1, and while undying HP is held at 1. Skill 26
	 * shares the damage taken, capped at the hp[0] the hit found. Returns true only when this hit
	 * killed.
	 */
	private boolean applyDamage(UnitState target, float damage, int deathState, int attackerElement) {
		if (target.invincibleTimer <= 0 && target.levelA != 3 && target.levelA != 6) {
			float dealt = applyElementModifier(damage, attackerElement, target.element, target.resistances);
			target.hp[0] -= dealt;
			target.hpBarTimer = BattleScene.hitFlashTime;
			for (int i = 0; i < 2; i++) {
				if (target.skillType[i] == 17 && target.skillState[i] == 0 && target.hp[0] < 1.0F) {
					target.skillState[i] = 1;
					target.skillGauge[0] = target.skillGauge[1];
					target.skillRange = target.skillValue[i];
				}
				// Skill 26 shares only the damage the HP could absorb: an overshoot below 0 is
				// taken off, and nothing is shared while undying.
				if (target.skillType[i] == 26) {
					if (target.skillRange > 0)
						dealt = 0.0F;
					else if (target.hp[0] < 0.0F)
						dealt += target.hp[0];
					shareDamageAsHeal(target, dealt, unitCount, units, i);
				}
			}
			// While undying, HP is pinned to 1 whatever the hit.
			if (target.skillRange > 0)
				target.hp[0] = 1.0F;
			if (target.hp[0] <= 0.0F) {
				setUnitState(target, deathState, 100);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Damage from actors, without the element modifier; death is the flying kind (state 6) and
	 * drops item 0 where the unit was.
	 */
	private boolean applyActorDamage(ActorState actor, UnitState target, float damage) {
		if (target.invincibleTimer <= 0 && target.levelA != 3 && target.levelA != 6) {
			target.hp[0] -= damage;
			target.hpBarTimer = BattleScene.hitFlashTime;
			for (int i = 0; i < 2; i++) {
				if (target.skillType[i] == 17 && target.skillState[i] == 0 && target.hp[0] < 1.0F) {
					target.skillState[i] = 1;
					target.skillGauge[0] = target.skillGauge[1];
					target.skillRange = target.skillValue[i];
				}
				if (target.skillType[i] == 26) {
					if (target.skillRange > 0)
						damage = 0.0F;
					else if (target.hp[0] < 0.0F)
						damage += target.hp[0];
					shareDamageAsHeal(target, damage, unitCount, units, i);
				}
			}
			if (target.skillRange > 0)
				target.hp[0] = 1.0F;
			if (target.hp[0] <= 0.0F) {
				setUnitState(target, 6, 100);
				game.battleScene2.spawnItem(0, target.hpRatio, target.posY + BattleScene.groundY, 1, -1);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Applies an actor's hit at (x, y): momentum, scaled damage, score of (bonusLevel + 1) times
	 * the damage, and lastHits on a kill. Hit sounds play while soundCount lasts, and item 1
	 * spawns only for the first five hits of the actor.
	 */
	public boolean hitByActor(ActorState actor, int index, float x, float y) {
		UnitState target = units[index];
		CombatMath.addMomentum(target, actor.knockback);
		float damage = CombatMath.scaleDamage(actor.effectId, actor.effectLevel, actor.damage);
		game.addElapsed((actor.bonusLevel + 1) * damage);
		boolean killed = applyActorDamage(actor, target, damage);
		if (killed) {
			game.lastHits++;
		} else if (actor.soundCount > 0) {
			Sound.PlayEffSnd(MathUtil.randomInt(2) + 11);
			actor.soundCount--;
		}
		if (target.invincibleTimer <= 0 && game.player.flags[6] < 2)
			game.battleScene2.spawnBullet(0, x, y - 40F, (int) damage);
		if (actor.hitCount++ < 5)
			game.battleScene2.spawnItem(1, x, y, actor.hitEffect, 0);
		return killed;
	}

	/**
	 * Damage for each player unit strictly between from and to is the trap bonus percent times
	 * projectiles.baseSpeed. Each is stunned for 120 or more frames first, then damaged without
	 * element or immunity checks; undying still pins HP at 1 and a death is the flying kind.
	 */
	public void hitPlayerUnitsInRange(float from, float to) {
		float damage = UpgradeCurve.calcBonus(game.player.heroIndex, game.player.trapLevels[game.player.heroIndex], true) / 100F
				* game.projectiles.baseSpeed;
		for (int i = 0; i < unitCount; i++) {
			UnitState unit = units[i];
			if (unit.isPlayer && unit.hpRatio > from && unit.hpRatio < to) {
				// debuffFlag 1 adds a strong push.
				if (game.battleScene2.debuffFlag == 1)
					CombatMath.addMomentum(unit, 50F);
				setUnitState(unit, 8, MathUtil.randomInt(30) + 120);
				drawHitEffect(unit, true, false);
				game.battleScene2.spawnBullet(9, unit.hpRatio, BattleScene.groundY + unit.posY - 40F, (int) damage);
				game.addElapsed(damage);
				unit.hp[0] -= damage;
				unit.hpBarTimer = BattleScene.hitFlashTime;
				if (unit.levelA != 3 && unit.levelA != 6) {
					for (int j = 0; j < 2; j++) {
						if (unit.skillType[j] == 17 && unit.skillState[j] == 0 && unit.hp[0] < 1.0F) {
							unit.skillState[j] = 1;
							unit.skillGauge[0] = unit.skillGauge[1];
							unit.skillRange = unit.skillValue[j];
						}
					}
					if (unit.skillRange > 0)
						unit.hp[0] = 1.0F;
					if (unit.hp[0] <= 0.0F)
						setUnitState(unit, 6, 100);
				}
			}
		}
	}

	/**
	 * The status effects drawn over units (stun, slow, shields, skills); every battle mode draws
	 * them from this sheet, under the names below.
	 */
	public SpriteList effectSprite;
	public SpriteList effectSprites;
	public SpriteList effectAnim;
	public SpriteList statusAnim;

	// The names the HUD and the other battle modes call these by.
	public void boostAllies(UnitState unit, float amount, int count, UnitState[] list, int skillSlot) {
		shareDamageAsHeal(unit, amount, count, list, skillSlot);
	}

	public void applyDamageEffect(UnitState unit, float amount, int count, UnitState[] list, int skillSlot) {
		shareDamageAsHeal(unit, amount, count, list, skillSlot);
	}

	public float applySkillDamage(ActorState actor, UnitState target, float damage) {
		return applyAbilityBonus(actor, target, damage);
	}

	public void setupAnimation(UnitState unit, int newState, int value) {
		setUnitState(unit, newState, value);
	}

	/** The hero skill's hit: the units between from and to are struck. */
	public void skillHit(int from, int to) {
		hitPlayerUnitsInRange(from, to);
	}

	public boolean isSkillReady(int i) {
		return canAct(i);
	}

	public void useSkill(int i) {
		wakeUnit(i);
	}

	public void notifySpawn(int state) {
		setNewestState(state);
	}

	public boolean reachedTarget(float line) {
		return isPastLine(line);
	}

	/** The arena draws its units with the shared models under this name. */
	public void draw(UnitState unit, boolean onField) {
		drawUnit(unit, onField);
	}
}
