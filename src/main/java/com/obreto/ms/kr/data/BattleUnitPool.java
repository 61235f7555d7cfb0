package com.obreto.ms.kr.data;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.BattleField;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.kr.battle.ActorState;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.UnitManager;
import com.obreto.ms.kr.battle.UnitState;

/**
 * The guild raid's units (game state 60): the player's deck heroes march from the left toward the
 * raid boss at bossX, and enemy waves come from the right. Heroes fight the waves they meet and
 * otherwise strike the boss; every hit on the boss lowers BattleField.hpBase and adds to the damage
 * dealt (BattleField.netKey, kept with its encoding netHash). Enemies that reach the left edge are
 * lost. Like the other unit pools, live units stay packed at units[0..unitCount) and removal
 * copies the later units down. The unit sprites are the stage battle's shared models.
 */
public class BattleUnitPool {
	static final int CAPACITY = 120;
	static final float HERO_START_X = 150.0F;
	static final float ENEMY_START_X = 1150.0F;
	/** The wave kinds that BattleField sends: 0 to 5. */
	static final int WAVE_KINDS = 6;

	BattleField field;
	public UnitState[] units;
	/** The same array as units: the raid's clear check reads each unit's active flag through it. */
	public UnitState[] unitSlots;
	public int unitCount;
	/** Gold cost of the raid's upgrade, set by BattleField.start. */
	public int upgradeCost;
	/** Heroes whose sounds this raid uses, and the sound id of each one's drop. */
	public boolean[] enabled;
	public int[] dropSpriteIds;
	/** 0 running, 2 boss down, 10 ended: no more bonus waves in either of the last two. */
	public int phaseState;
	/** The wave's units on the field, which BattleField tops up to six. */
	public int waveCount;
	public float bossX = 1000.0F;
	/** Frames the skill flash shows after triggerSkill. */
	public int effectTimer;
	/** The shared unit sprites, whose status sheet (statusAnim) the raid HUD draws. */
	public UnitManager effectSet;
	int[][] spawnQueue = new int[CAPACITY][7];
	int queueCount;
	int targetIndex = -1;

	public BattleUnitPool(BattleField field) {
		this.field = field;
		units = new UnitState[CAPACITY + 1];
		for (int i = 0; i < units.length; i++)
			units[i] = new UnitState();
		unitSlots = units;
		enabled = new boolean[GameView.heroCount];
		dropSpriteIds = new int[GameView.heroCount];
	}

	public void reset() {
		unitCount = 0;
		queueCount = 0;
		waveCount = 0;
		phaseState = 0;
		effectTimer = 0;
		targetIndex = -1;
		// Like the stage's turn, whose shared unit set the raid uses: the speed scales that
		// DamageCalc.scaledStat reads (each pool sets its own; left at 0 no unit would move).
		DamageCalc.dmgScaleA = 100;
		DamageCalc.dmgScaleB = 100;
		// The hero table may load after the scene is made: the flags follow its size.
		if (enabled.length != GameView.heroCount) {
			enabled = new boolean[GameView.heroCount];
			dropSpriteIds = new int[GameView.heroCount];
		}
		MathUtil.fill(enabled, false);
		for (int i = 0; i < field.activeSlotCount; i++) {
			int type = field.slots[i].unitType % 1000;
			if (type >= 0 && type < enabled.length)
				enabled[type] = true;
		}
	}

	UnitManager shared() {
		return GameView.instance.battleScene.unitManager;
	}

	/**
	 * Loads the models of the raid's units into the shared set that drawUnit reads: the enemy
	 * kinds of the waves (BattleField sends kinds 0 to 5), the deck's heroes and the summoned
	 * cats, with the shared effects. The stage's loadSprites is not used: it sizes its models by the
	 * stage's wave queue (BattleTurn.tallyTargets), and the raid has none.
	 */
	public void loadResources() {
		UnitManager m = shared();
		m.soldierModels = new SpriteList[3];
		m.soldierAnims = new ImageSheet[3];
		m.specialModels = new SpriteList[GameView.SPECIAL_TYPE_COUNT];
		m.enemyModels = new SpriteList[Math.max(GameView.ENEMY_TYPE_COUNT, WAVE_KINDS)];
		m.enemyAnims = new ImageSheet[m.enemyModels.length];
		for (int k = 0; k < WAVE_KINDS; k++) {
			m.enemyModels[k] = new SpriteList();
			GameView.queueDrawTextEvent(m.enemyModels[k], String.format("enemy_%03d.fda", k));
			m.enemyAnims[k] = new ImageSheet();
			GameView.queueImageTextEvent(m.enemyAnims[k], String.format("enemy%02d_part00.ida", k));
		}
		m.generalModelA = new SpriteList[GameView.heroCount];
		m.generalModelB = new SpriteList[GameView.heroCount];
		for (int k = 0; k < GameView.heroCount; k++) {
			if (enabled[k]) {
				m.generalModelA[k] = new SpriteList();
				GameView.queueDrawTextEvent(m.generalModelA[k], String.format("general%03d_0.fda", k));
				m.generalModelB[k] = new SpriteList();
				GameView.queueDrawTextEvent(m.generalModelB[k], String.format("general%03d_1.fda", k));
			}
		}
		m.catModels = new SpriteList[3];
		m.catAnims = new ImageSheet[3];
		for (int k = 0; k < 3; k++) {
			m.catModels[k] = new SpriteList();
			GameView.queueDrawTextEvent(m.catModels[k], String.format("cat%02d.fda", k));
			m.catAnims[k] = new ImageSheet();
			GameView.queueImageTextEvent(m.catAnims[k], String.format("cat%02d_part00.ida", k));
		}
		m.dropEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(m.dropEffectModel, "ef_unitdrop.fda");
		m.passiveEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(m.passiveEffectModel, "ef_passive.fda");
		m.reviveEffectModel = new SpriteList();
		GameView.queueDrawTextEvent(m.reviveEffectModel, "ef_resurrect.fda");
		m.effectSprite = new SpriteList();
		GameView.queueDrawTextEvent(m.effectSprite, "ef_state.fda");
		m.effectSprites = m.effectAnim = m.statusAnim = m.effectSprite;
		effectSet = m;
	}

	public void releaseResources() {
		UnitManager m = shared();
		// The wave kinds past the table's own count are released here; releaseSprites does the rest.
		for (int k = GameView.ENEMY_TYPE_COUNT; k < m.enemyModels.length; k++) {
			ResourceLoader.releaseSprite(m.enemyModels[k]);
			ResourceLoader.releaseParts(m.enemyAnims[k]);
		}
		m.releaseSprites();
	}

	/**
	 * Queues a unit; it joins the field at the next flushSpawnQueue or updateAll. enemy marks the
	 * wave side, boosted a hero (code packs rank * 1000 + kind), slot the deck slot (100 for a
	 * summon), element -1 for the table's own.
	 */
	public void spawnUnit(int code, boolean enemy, boolean boosted, int level, int slot, int element, int skillLevel) {
		if (queueCount >= CAPACITY)
			return;
		int[] q = spawnQueue[queueCount++];
		q[0] = code;
		q[1] = enemy ? 1 : 0;
		q[2] = boosted ? 1 : 0;
		q[3] = level;
		q[4] = slot;
		q[5] = element;
		q[6] = skillLevel;
		if (enemy)
			waveCount++;
	}

	public void flushSpawnQueue() {
		for (int i = 0; i < queueCount && unitCount < CAPACITY; i++) {
			int[] q = spawnQueue[i];
			place(q[0], q[1] == 1, q[2] == 1, q[3], q[4], q[5]);
		}
		queueCount = 0;
	}

	private void place(int code, boolean enemy, boolean boosted, int level, int slot, int element) {
		UnitState u = units[unitCount];
		int kind = boosted ? code % 1000 : code;
		int rank = boosted ? code / 1000 : DamageCalc.rowIndex(code, level);
		StageRecord data = boosted ? GameView.generalData[kind][rank] : GameView.enemyDataBase[rank];
		u.levelB = kind;
		u.levelC = rank;
		u.level = level;
		u.isPlayer = enemy;
		// The clear check's flag: the raid ends once no unit of the deck's side is left.
		u.active = enemy;
		u.isBoosted = boosted;
		u.isSummoned = slot == 100;
		u.slot = slot;
		u.element = element >= 0 ? element : data.element;
		u.critRate = data.attackRange;
		u.width = data.width;
		u.armor = data.armor;
		u.baseDamage = DamageCalc.levelValue(rank, level, boosted, !enemy, kind, data.code, u.isSummoned);
		u.hp[1] = DamageCalc.growthValue(rank, level, boosted, !enemy, kind, data.code, u.isSummoned);
		u.hp[0] = u.hp[1];
		u.coordV = DamageCalc.scaledStat(rank, boosted, !enemy, kind, data.code, u.isSummoned);
		u.hpRatio = enemy ? ENEMY_START_X + MathUtil.randomInt(40) : HERO_START_X - MathUtil.randomInt(40);
		u.posY = 0.0F;
		u.levelA = 0;
		u.attackTimer = 0;
		u.attackDelay = data.attackDelay > 0 ? data.attackDelay : 30;
		u.targetIndex = -1;
		u.hpBarTimer = 0;
		u.skillType[0] = boosted && data.skillCount > 0 ? data.skillType : -1;
		u.skillValue[0] = boosted && data.skillCount > 0 ? data.skillValue : 0;
		u.skillType[1] = -1;
		u.skillValue[1] = 0;
		u.skillState[0] = u.skillState[1] = 0;
		unitCount++;
	}

	/** Starts n more units of the next wave by sending the deck's queued heroes in. */
	public void startWave(int n) {
		flushSpawnQueue();
		pickTarget(n);
	}

	/** Aims the heroes at the n-th enemy from the front, or at the boss when there are fewer. */
	public void pickTarget(int n) {
		targetIndex = -1;
		int seen = 0;
		for (int i = 0; i < unitCount; i++) {
			if (units[i].isPlayer && ++seen == n) {
				targetIndex = i;
				return;
			}
		}
	}

	public void updateAll() {
		flushSpawnQueue();
		if (effectTimer > 0)
			effectTimer--;
		for (int i = 0; i < unitCount; i++) {
			UnitState u = units[i];
			if (u.hp[0] <= 0.0F) {
				remove(i);
				i--;
				continue;
			}
			if (u.hpBarTimer > 0)
				u.hpBarTimer--;
			int foe = nearestFoe(i);
			float reach = u.critRate + u.width / 2.0F;
			if (foe >= 0 && Math.abs(units[foe].hpRatio - u.hpRatio) <= reach) {
				if (++u.attackTimer >= u.attackDelay) {
					u.attackTimer = 0;
					strike(u, units[foe]);
				}
			} else if (!u.isPlayer && bossX - u.hpRatio <= reach) {
				if (++u.attackTimer >= u.attackDelay) {
					u.attackTimer = 0;
					hit(u.baseDamage, 0.0F, bossX, BattleScene.groundY - 60.0F, u.isBoosted, false);
				}
			} else {
				u.hpRatio += !u.isPlayer ? u.coordV : -u.coordV;
				if (u.isPlayer && u.hpRatio < 0.0F) {
					// An enemy that gets through is lost.
					u.hp[0] = 0.0F;
				}
			}
		}
		if (BattleField.hpBase <= 0.0F)
			phaseState = 2;
	}

	private int nearestFoe(int index) {
		UnitState u = units[index];
		int best = -1;
		float bestDist = Float.MAX_VALUE;
		for (int i = 0; i < unitCount; i++) {
			UnitState o = units[i];
			if (o.isPlayer == u.isPlayer || o.hp[0] <= 0.0F)
				continue;
			if (!u.isPlayer && targetIndex >= 0 && i == targetIndex)
				return i;
			float d = Math.abs(o.hpRatio - u.hpRatio);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	private void strike(UnitState attacker, UnitState target) {
		float damage = attacker.baseDamage * (100.0F - target.armor) / 100.0F;
		if (damage < 1.0F)
			damage = 1.0F;
		target.hp[0] -= damage;
		target.hpBarTimer = BattleScene.hpBarDuration;
		CombatMath.applyAbilityEffect(attacker, target);
		GameView.instance.battleScene.battleScene.spawnBullet(6, target.hpRatio, BattleScene.groundY + target.posY - 40.0F, (int) damage);
	}

	private void remove(int index) {
		if (units[index].isPlayer)
			waveCount--;
		for (int i = index; i < unitCount - 1; i++)
			UnitState.copyFrom(units[i], units[i + 1]);
		unitCount--;
		if (targetIndex == index)
			targetIndex = -1;
		else if (targetIndex > index)
			targetIndex--;
	}

	/** A projectile of the raid (type 4) touched unit u at (x, y). */
	public void attach(ActorState actor, int u, float x, float y) {
		UnitState target = units[u];
		float damage = actor.damage * (100.0F - target.armor) / 100.0F;
		target.hp[0] -= damage < 1.0F ? 1.0F : damage;
		target.hpBarTimer = BattleScene.hpBarDuration;
		GameView.instance.battleScene.battleScene.spawnEffect(1, x, y, actor.angle, 0);
	}

	/** Whether a shot at (x + offsetX, y + offsetY) is inside the boss, 200 wide and 300 high. */
	public boolean contains(float x, float y, float offsetX, float offsetY) {
		float px = x + offsetX;
		float py = y + offsetY;
		return px >= bossX - 100.0F && px <= bossX + 100.0F && py >= BattleScene.groundY - 300.0F && py <= BattleScene.groundY;
	}

	/**
	 * Damage to the raid boss. It is counted into the damage dealt together with its encoding,
	 * which BattleField checks before sending the result.
	 */
	public void hit(float damage, float angle, float x, float y, boolean general, boolean critical) {
		if (phaseState == 2 || phaseState == 10)
			return;
		BattleField.hpBase -= damage;
		field.netKey += damage;
		field.netHash = com.landetix.nativeengine.NativeUtils.Net_Encode((int) field.netKey);
		Screen.shakeStrength = general ? 20.0F : 5.0F;
		GameView.instance.battleScene.battleScene.spawnBullet(general ? 7 : 6, x, y - 40.0F, (int) damage);
	}

	/** X of the heroes' front line, where the HUD draws the progress marker. */
	public float getTargetX() {
		float front = HERO_START_X;
		for (int i = 0; i < unitCount; i++)
			if (!units[i].isPlayer && units[i].hpRatio > front)
				front = units[i].hpRatio;
		return front;
	}

	/** The raid skill: every hero strikes the boss at once. */
	public void triggerSkill() {
		for (int i = 0; i < unitCount; i++)
			if (!units[i].isPlayer)
				hit(units[i].baseDamage * 2.0F, 0.0F, bossX, BattleScene.groundY - 60.0F, true, false);
		effectTimer = 30;
	}

	/** A hero that dies passes its chain bonus (skill 33) to the other heroes. */
	public void applyChainBonus(UnitState unit) {
		for (int k = 0; k < 2; k++) {
			if (unit.skillType[k] != 33)
				continue;
			for (int i = 0; i < unitCount; i++)
				if (units[i] != unit && units[i].isPlayer == unit.isPlayer)
					units[i].baseDamage += unit.skillValue[k];
		}
	}

	/** The nearest living unit of the same side with a support skill, or -1. */
	public int findSupportSource(UnitState unit) {
		int best = -1;
		float bestDist = Float.MAX_VALUE;
		for (int i = 0; i < unitCount; i++) {
			UnitState o = units[i];
			if (o == unit || o.isPlayer != unit.isPlayer || !o.isBoosted || o.hp[0] <= 0.0F)
				continue;
			float d = Math.abs(o.hpRatio - unit.hpRatio);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	public int findSupportTarget(UnitState unit) {
		return findSupportSource(unit);
	}

	public void drawUnits() {
		UnitManager models = shared();
		for (int i = 0; i < unitCount; i++)
			models.drawUnit(units[i], true);
	}

	/** A dark oval under each unit. */
	public void drawShadows() {
		SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.3F);
		for (int i = 0; i < unitCount; i++)
			GameView.renderer.fillRect(units[i].hpRatio - 25.0F, BattleScene.groundY - 4.0F, 50.0F, 8.0F);
		SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	public void drawUnitLabels() {
		for (int i = 0; i < unitCount; i++)
			if (units[i].isBoosted)
				GameView.instance.battleScene.battleScene.drawUnitStatus(units[i]);
	}

	/** Health bars of the units hit in the last hpBarDuration frames. */
	public void drawHealthBars() {
		for (int i = 0; i < unitCount; i++) {
			UnitState u = units[i];
			if (u.hpBarTimer <= 0 || u.hp[1] <= 0.0F)
				continue;
			float x = u.hpRatio - 30.0F;
			float y = BattleScene.groundY + u.posY - 110.0F;
			SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
			GameView.renderer.fillRect(x, y, 60.0F, 6.0F);
			if (!u.isPlayer)
				SpriteRenderer.setColor(0.2F, 0.8F, 0.2F, 1.0F);
			else
				SpriteRenderer.setColor(0.9F, 0.2F, 0.2F, 1.0F);
			GameView.renderer.fillRect(x, y, 60.0F * u.hp[0] / u.hp[1], 6.0F);
		}
		SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	/** The skill flash over every hero while effectTimer runs. */
	public void drawOverlays() {
		if (effectTimer <= 0 || effectSet == null)
			return;
		for (int i = 0; i < unitCount; i++)
			if (!units[i].isPlayer)
				GameView.renderer.drawAnim(effectSet.statusAnim, units[i].hpRatio, BattleScene.groundY + units[i].posY, 30 - effectTimer);
	}
}
