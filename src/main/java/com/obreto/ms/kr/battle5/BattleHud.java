/*
 * Runs the battle screen's HUD: it creates and frees the HUD's sprite sheets and animations,
 * resets per-battle counters, advances them once per frame in updateFrame, draws the slot bar,
 * gauges, clock, hero, banners and popups, and turns touches into slot actions. Eleven slots share
 * parallel arrays for state, slide or scale timer, glow, spin and cooldown; updateFrame changes
 * them, drawSlot reads them, and updateFrameSlotAction both reads and changes them. The
 * constructor only sizes arrays, so resetState must run before the first update. loadAssets must
 * run before any draw call, because the draw methods dereference the sheets it creates.
 * releaseAssets sets those fields back to null.
 */
package com.obreto.ms.kr.battle5;

import android.opengl.GLES11;

import com.landetix.graphics.WeaponOverlay;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleStage;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.R;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.SpriteEffect;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.UpgradeCurve;

public class BattleHud {
	/**
	 * Length of every per-slot array. resetState makes slots 8 to 10 active at once, and slot 0
	 * enters by sliding in.
	 */
	private static final int MAX_SLOTS = 11;
	/**
	 * A slot in noSlot is skipped by drawSlotBar. slotIdle slides the slot up into place,
	 * slotActive takes input, and slotFinished plays a ten-frame press bounce. setPhase and
	 * updatePhase reuse the values 0, 1 and 2 as hero phase numbers.
	 */
	private static final int noSlot = -1;
	private static final int slotIdle = 0;
	private static final int slotActive = 1;
	private static final int slotFinished = 2;
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_COUNT = 4;
	public static final int MAX_VALUE = 100;
	public static final int barLength = 420;
	public int overheatTimer;
	public int shakeTimer;
	public int flashTimer;
	/**
	 * Frames left to show the HP bar in drawFrameOverlay. The bar fades out over its last 20
	 * frames.
	 */
	public int hpBarTimer;
	/**
	 * Width of commonImage frame 25 minus frame 27. resetState scales it by save rates 1 and 2
	 * into barMax.
	 */
	public float barWidth;
	/**
	 * First and last characterAnim frame of the current phase. phaseFrame runs between these two
	 * values.
	 */
	int phaseStart;
	int phaseEnd;
	/**
	 * Used as an x position, not an angle. It starts at 125 in phase 0, moves right each frame,
	 * and places defaultSprites frame 1 in drawScoreHud.
	 */
	float orbitAngle;
	/**
	 * Value from MathUtil.calcRadius for the point (orbitAngle, groundY). It is used as the
	 * rotation of defaultSprites frame 0 and passed to spawnAtAngle.
	 */
	float orbitRadius;
	float spinAngle;
	/**
	 * Zero or more keeps the hero in phase 0 and grows slot 0's glow; -1 lets both settle.
	 * updateTimer sets it to -1 when the clock runs out.
	 */
	public int targetSlot;
	/**
	 * Per-frame step of orbitAngle before the extra 6%; 15 becomes 15.9.
	 */
	public float sweepSpeed;
	public int hitCounter;
	int phaseFrame;
	int phase;
	/**
	 * Vertical offset added to the hero, the frame overlay, the HP bar and the intro banner.
	 */
	public float baseY;
	/**
	 * Frame of the ufoAnim intro. updateFrame fires a sound or a spawn at frames 1, 15, 90, 115
	 * and 210.
	 */
	public int introFrame;
	public int spawnIndex;
	/**
	 * True while the intro animation plays. It goes false once introFrame passes ufoAnim's last
	 * frame, and at that point game.timer.running is set.
	 */
	public boolean animRunning;
	/**
	 * -1 when no skill animation runs; otherwise the argument last given to startEffectQueue.
	 */
	public int queuedEffect;
	public int introTimer;
	private float shakeX;
	private float shakeY;
	/**
	 * queueStep is the current skillAnim frame; queueIndex is the next row of
	 * BattleScene.eventTable to fire.
	 */
	private int queueStep;
	private int queueIndex;
	private float introScale;
	/**
	 * Serves both as an interfaceSprites frame for the banner and, minus 9, as the sound played at
	 * introTimer 60.
	 */
	private int introSound;
	/**
	 * -1 means the scrolling banner is off. setTargetSlot sets it to 0, and updateFrame advances
	 * it through BattleScene.thresholds.
	 */
	private int scriptStep;
	/**
	 * rewardTarget indexes StageText.textPool. A rewardTier above zero also draws commonImage
	 * frame rewardTier + 4 and appends the following pool entry.
	 */
	private int rewardTarget;
	private int rewardTier;
	private int rewardState;
	private int rewardSlot;
	private int slotCount;
	private float fuelTimer;
	public int bonusStage;
	public boolean introActive;
	/**
	 * x position of the banner, interpolated along BattleScene.scaleTable while scriptStep runs.
	 */
	public float scrollX;
	public int timerMax;
	public ImageSheet soldierLevelSheet;
	SpriteList characterAnim;
	SpriteList ufoAnim;
	public SpriteList skillAnim;
	ImageSheet rifleSheet;
	public ImageSheet gameSheet;
	public ImageSheet bazookaSheet;
	SpriteList comboAnim;
	ImageSheet rewardSheet;
	SpriteList startAnim;
	int startFrame;
	public int killCount;
	/**
	 * Runs from 0 to 100. Once it passes 100, updateOverheat zeroes it and starts a 420-frame
	 * overheat in chargeHalf.
	 */
	public int chargeGauge;
	public int encodedSeed;
	/**
	 * Overheat frames left. While above zero, the bazooka sheet and comboAnim replace the rifle,
	 * and the gauge is drawn red.
	 */
	public int chargeHalf;
	/**
	 * Popup scale eased toward 1. panelState 0 means the popup is still growing; 1 means its
	 * button animates.
	 */
	public float panelScale;
	public int panelState;
	/**
	 * waveOffset scrolls the tiled wave, and waveTime bobs another sprite between 0 and 7. waveUp
	 * gives the direction of that bob.
	 */
	float waveOffset;
	float waveTime;
	boolean waveUp;
	public int clearCount;
	final int stateIdle;
	final int stateRun;
	final int stateHit;
	final int stateDead;
	final int stateDone;
	final int stateWin;
	BattleStage game;
	SpriteRenderer hud;
	TextRenderer screen;
	BattleScene2 resources;
	int screenWidth;
	int screenHeight;
	/**
	 * Index 0 is an x jitter for the hero animation; index 1 is a flag that alternates that
	 * jitter's direction.
	 */
	float[] phaseOffsets;
	SpriteEffect[] effectPoolA;
	SpriteEffect[] effectPoolB;
	/**
	 * Index 0 is the current value, 1 the maximum, 2 the displayed value eased toward index 0, and
	 * 3 a per-frame amount added to index 0 until it reaches index 1.
	 */
	public float[] fillLevels;
	private int[] slotStates;
	private float[] slotTimers;
	private float[] slotGlow;
	private int[] slotSpin;
	/**
	 * For each slot, index 0 holds the cooldown frames left and index 1 the full cooldown.
	 */
	private int[][] slotCooldowns;
	/**
	 * Index 0 is the current gauge, 1 the maximum, 2 the displayed value eased toward index 0, and
	 * 3 the per-frame gain.
	 */
	public float[] gauges;
	/**
	 * Entries 0 to 2 hold the deploy costs of slots 1 to 3. resetState passes the array to
	 * StageText.formatNumbers.
	 */
	private int[] slotCosts;
	/**
	 * Two queues of up to five shots each. Every entry holds index, value, 0, x and y.
	 */
	private int[][][] queuedShots;
	public int[] queueCount;
	public float[] barMax;
	public boolean[] queueFlags;

	/**
	 * Only caches references and sizes arrays; every counter stays at its default until
	 * resetState. hud draws sprites and screen draws text.
	 */
	public BattleHud(BattleStage battleStage) {
		stateIdle = 0;
		stateRun = 1;
		stateHit = 2;
		stateDead = 3;
		stateDone = 4;
		stateWin = 5;
		game = battleStage;
		hud = game.screen;
		screen = game.battleData;
		resources = game.gameContext.battleScene.scene2;
		screenWidth = Screen.designWidth;
		screenHeight = Screen.designHeight;
		phaseOffsets = new float[2];
		// Both pools hold 30 effects each, created once here and never replaced.
		effectPoolA = new SpriteEffect[30];
		for (int i = 0; i < 30; i++) {
			effectPoolA[i] = new SpriteEffect();
		}

		effectPoolB = new SpriteEffect[30];
		for (int i = 0; i < 30; i++) {
			effectPoolB[i] = new SpriteEffect();
		}

		fillLevels = new float[4];
		slotStates = new int[MAX_SLOTS];
		slotTimers = new float[MAX_SLOTS];
		slotGlow = new float[MAX_SLOTS];
		slotSpin = new int[MAX_SLOTS];
		slotCooldowns = new int[MAX_SLOTS][2];
		gauges = new float[4];
		slotCosts = new int[7];
		queuedShots = new int[2][5][5];
		queueCount = new int[2];
		barMax = new float[2];
		queueFlags = new boolean[2];
	}

	public void resetState() {
		sweepSpeed = 15F;
		// Must be set before setPhase, which reads groundY through MathUtil.calcRadius.
		BattleScene.groundY = 488;
		phaseFrame = 0;
		// Phase 2 loops characterAnim frames 0 to 38. It stays there because targetSlot is -1 on
		// the next line.
		setPhase(2);
		targetSlot = -1;
		waveOffset = 0.0F;
		waveTime = 0.0F;
		waveUp = false;
		shakeTimer = 0;
		baseY = 0.0F;
		flashTimer = 0;
		// All three fill levels start equal and the per-frame gain is zero, so the bar starts full
		// and still.
		fillLevels[2] = UpgradeCurve.calcHealth(
				GameView.saveData.heroIndex,
				GameView.saveData.rankTable[GameView.saveData.heroIndex][2]);
		fillLevels[0] = fillLevels[1] = fillLevels[2];
		fillLevels[3] = 0.0F;
		// Current and maximum both start at the cost value. gauges[3] fills an empty gauge in 1500
		// frames; a maximum of 3000, for example, gives 2 per frame. The displayed value then
		// starts at 0 and eases up to full.
		gauges[2] = gauges[1] = gauges[0] = UpgradeCurve
				.calcCost(
						GameView.saveData.heroIndex,
						GameView.saveData.rankTable[GameView.saveData.heroIndex][1]);
		gauges[3] = gauges[1] / 1500F;
		gauges[2] = 0.0F;
		queueCount[0] = queueCount[1] = 0;
		hitCounter = 0;
		introFrame = 0;
		spawnIndex = 0;
		animRunning = true;
		queueStep = 0;
		queueIndex = 0;
		queuedEffect = -1;
		hpBarTimer = 0;
		introTimer = 0;
		introScale = 0.0F;
		introSound = 55;
		bonusStage = 0;
		introActive = true;
		rewardTier = 0;
		rewardState = 0;
		for (int i = 0; i < MAX_SLOTS; i++) {
			slotStates[i] = noSlot;
			slotTimers[i] = 0.0F;
			slotGlow[i] = 0.0F;
			slotSpin[i] = 0;
		}

		slotStates[8] = slotActive;
		slotStates[9] = slotActive;
		slotStates[10] = slotActive;
		slotCooldowns[0][0] = 0;
		timerMax = 120;
		scrollX = 0.0F;
		scriptStep = -1;
		clearCount = 0;
		overheatTimer = 0;
		// Reads each unit's cost and cooldown from the unitInfos row that DamageCalc.rowIndex
		// picks for the unit's saved level. These fill slotCosts 0 to 2 and the cooldowns of slots
		// 1 to 3.
		for (int i = 0; i < 3; i++) {
			int j = DamageCalc.rowIndex(
					i,
					GameView.saveData.unitLevels[GameView.saveData.heroIndex][i]);
			slotCosts[i] = GameView.unitInfos[j].cost;
			slotCooldowns[i + 1][0] = 0;
			slotCooldowns[i + 1][1] = GameView.unitInfos[j].cooldown;
		}

		// Starts slot 0 190 pixels below its rect. updateFrame then pulls it up by 10% of the gap
		// per frame.
		setSlotState(0, slotIdle);
		StageText.formatNumbers(slotCosts);
		StageText.initChapterText();
		StageText.buildObjectiveText(Screen.recordSlot, true);
		barWidth = GameView.commonImage.frames[25].width
				- GameView.commonImage.frames[27].width;
		// barMax entries are percentages of barWidth; a rate of 50 gives half of barWidth.
		barMax[0] = barWidth * GameView.saveData.rates[1] / 100F;
		barMax[1] = barWidth * GameView.saveData.rates[2] / 100F;
		slotCount = 0;
		fuelTimer = 0.0F;
		chargeGauge = 0;
		// encodedSeed holds the NativeUtils.Net_Encode form of zero, set alongside the zeroed
		// chargeGauge.
		encodedSeed = NativeUtils.Net_Encode(0);
		chargeHalf = 0;
		startFrame = 0;
		resources.effectCount = 0;
		resources.bulletCount = 0;
	}

	/**
	 * Creates each sheet and animation object and passes it, with its file name, to a GameView
	 * queue call. Every draw method needs these fields to be non-null.
	 */
	public void loadAssets() {
		GameView.queueDelayEvent(R.raw.rac_bg);
		resources.interfaceSprites = new ImageSheet();
		GameView.queueImageTextEvent(resources.interfaceSprites,
				"game_interface0.ida");
		resources.defaultSprites = new ImageSheet();
		GameView.queueImageTextEvent(resources.defaultSprites,
				"game_default.ida");
		characterAnim = new SpriteList();
		skillAnim = new SpriteList();
		// Hero index 0 uses one pair of body and skill animations; any other index uses the second
		// pair.
		if (GameView.saveData.heroIndex == 0) {
			GameView.queueDrawTextEvent(characterAnim, "josuck.fda");
			GameView.queueDrawTextEvent(skillAnim, "josuck_skill.fda");
		} else {
			GameView.queueDrawTextEvent(characterAnim, "aebong.fda");
			GameView.queueDrawTextEvent(skillAnim, "aebong_skill.fda");
		}
		resources.shotEffect = new SpriteList();
		GameView.queueDrawTextEvent(resources.shotEffect, "ef_shot00.fda");
		resources.hitEffect = new SpriteList();
		GameView.queueDrawTextEvent(resources.hitEffect, "ef_shothit.fda");
		ufoAnim = new SpriteList();
		GameView.queueDrawTextEvent(ufoAnim, "start_ufo.fda");
		soldierLevelSheet = new ImageSheet();
		GameView.queueImageTextEvent(soldierLevelSheet, "soldierlv.ida");
		// The rifle file follows the hero's saved sheet index, padded to two digits; index 3 gives
		// "rifle03.ida".
		String s = String.format("rifle%02d.ida",
				Integer.valueOf(GameView.saveData.sheetIndex[GameView.saveData.heroIndex]));
		rifleSheet = new ImageSheet();
		GameView.queueImageTextEvent(rifleSheet, s);
		gameSheet = new ImageSheet();
		GameView.queueImageTextEvent(gameSheet, "rac_game.ida");
		bazookaSheet = new ImageSheet();
		GameView.queueImageTextEvent(bazookaSheet, "Bazooka.ida");
		comboAnim = new SpriteList();
		GameView.queueDrawTextEvent(comboAnim, "rac_combo.fda");
		rewardSheet = new ImageSheet();
		GameView.queueImageTextEvent(rewardSheet, "rac_reward.ida");
		resources.boomSprites = new SpriteList();
		GameView.queueDrawTextEvent(resources.boomSprites, "rac_boom.fda");
		startAnim = new SpriteList();
		GameView.queueDrawTextEvent(startAnim, "rac_start.fda");
	}

	/**
	 * Releases every loaded object and nulls its field. The nulls let drawFrame, updateEndingAnim
	 * and updateFrame see that startAnim or ufoAnim is gone.
	 */
	public void releaseAssets() {
		ResourceLoader.releaseAll();
		ResourceLoader.release(resources.interfaceSprites);
		resources.interfaceSprites = null;
		ResourceLoader.release(resources.defaultSprites);
		resources.defaultSprites = null;
		ResourceLoader.release(characterAnim);
		characterAnim = null;
		ResourceLoader.release(skillAnim);
		skillAnim = null;
		ResourceLoader.release(resources.shotEffect);
		resources.shotEffect = null;
		ResourceLoader.release(resources.hitEffect);
		resources.hitEffect = null;
		ResourceLoader.release(ufoAnim);
		ufoAnim = null;
		ResourceLoader.release(soldierLevelSheet);
		soldierLevelSheet = null;
		ResourceLoader.release(rifleSheet);
		rifleSheet = null;
		ResourceLoader.release(gameSheet);
		gameSheet = null;
		ResourceLoader.release(bazookaSheet);
		bazookaSheet = null;
		ResourceLoader.release(comboAnim);
		comboAnim = null;
		ResourceLoader.release(rewardSheet);
		rewardSheet = null;
		ResourceLoader.release(resources.boomSprites);
		resources.boomSprites = null;
		ResourceLoader.release(startAnim);
		startAnim = null;
	}

	/**
	 * Draws a unit's status frames from statusAnim. Each counter above zero picks its own frame,
	 * so several overlays can stack. Units whose posPrev x is -999, or whose levelA is 3 or 6,
	 * draw nothing.
	 */
	public void drawUnitOverlays(UnitState unitState) {
		if (unitState.posPrev[0] == -999F) {
			return;
		}
		if (unitState.levelA == 3 || unitState.levelA == 6) {
			return;
		}
		if (unitState.guardMode > 0) {
			float f = 1.0F;
			// Fades the overlay in over the first ten counts; guardMode 4 gives alpha 0.4. The
			// rotation is 360 - guardMode * 3, so 4 gives 348.
			if (unitState.guardMode < 10) {
				f = unitState.guardMode * 0.1F;
			}
			SpriteRenderer.setColor(f, f, f, f);
			// Boosted units draw their overlays 30 pixels higher than normal ones.
			if (unitState.isBoosted) {
				hud.drawAnimRotated(
						game.unitManager.effects.statusAnim,
						unitState.posPrev[0],
						unitState.posPrev[1]
								- 70F,
						1.0F,
						360 - unitState.guardMode * 3);
			} else {
				hud.drawAnimRotated(
						game.unitManager.effects.statusAnim,
						unitState.posPrev[0],
						unitState.posPrev[1]
								- 40F,
						1.0F,
						360 - unitState.guardMode * 3);
			}
			// White is restored only in the branch that changed the colour.
			if (unitState.guardMode < 10) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
		if (unitState.lanes[0] > 0) {
			if (unitState.isBoosted) {
				hud.drawAnim(
						game.unitManager.effects.statusAnim,
						unitState.posPrev[0],
						unitState.posPrev[1]
								- 60F,
						unitState.lanes[1]);
			} else {
				hud.drawAnim(
						game.unitManager.effects.statusAnim,
						unitState.posPrev[0],
						unitState.posPrev[1]
								- 30F,
						unitState.lanes[1]);
			}
		}
		if (unitState.sortKey > 0) {
			// The frame counts down from 262 and repeats every 59 counts; sortKey 61 gives frame
			// 260.
			int i = 262 - unitState.sortKey % 59;
			hud.drawAnim(
					game.unitManager.effects.statusAnim,
					unitState.posPrev[0],
					unitState.posPrev[1]
							+ 30F,
					i);
		}
		if (unitState.skillCost > 0) {
			hud.drawAnim(game.unitManager.effects.statusAnim, unitState.hpRatio, BattleScene.groundY
					+ unitState.mpRatio, unitState.skillCost);
		}
		if (unitState.skillPower > 0) {
			// Frame 60 - skillPower % 58; skillPower 59 gives frame 59.
			int j = 60 - unitState.skillPower % 58;
			hud.drawAnim(
					game.unitManager.effects.statusAnim,
					unitState.posPrev[0],
					unitState.posPrev[1]
							- 50F,
					j);
		}
		// Drawn at the unit's hpRatio x, halfway between the ground line and the unit's y. The
		// frame is 772 - burnTurns.
		if (unitState.burnTurns > 0) {
			hud.drawAnim(
					game.unitManager.effects.statusAnim,
					unitState.hpRatio,
					(BattleScene.groundY + unitState.posPrev[1]) / 2.0F,
					772 - unitState.burnTurns);
		}
		if (unitState.reviveCount > 0) {
			int k = 650 - unitState.reviveCount;
			hud.drawAnim(game.unitManager.effects.statusAnim, unitState.hpRatio, BattleScene.groundY
					+ unitState.mpRatio, k);
		}
	}

	/**
	 * Draws only the burnPower overlay, at frame 786 - burnPower and at the ground line plus
	 * mpRatio.
	 */
	public void drawBonusOverlay(UnitState unitState) {
		if (unitState.burnPower > 0) {
			int i = 786 - unitState.burnPower;
			hud.drawAnim(game.unitManager.effects.statusAnim, unitState.hpRatio, BattleScene.groundY
					+ unitState.mpRatio, i);
		}
	}

	/**
	 * Sets the timer that each state reads. Idle uses it as a slide offset of 190 pixels. Active
	 * uses it as extra scale for slot 0. Finished counts it up from 0 to 10 for the bounce.
	 */
	private void setSlotState(int i, int j) {
		switch (j) {
		case slotIdle:
			slotTimers[i] = 190F;
			break;

		case slotActive:
			slotTimers[i] = 0.0F;
			break;

		case slotFinished:
			slotTimers[i] = 0.0F;
			break;
		}
		slotStates[i] = j;
	}

	/**
	 * Phase 0 sweeps the aim from x 125 on frames 40 to 90. Phase 1 spawns the phase effect and
	 * plays frames 91 to 139. Phase 2 loops frames 0 to 38. Every phase clears the jitter and
	 * starts phaseFrame at phaseStart.
	 */
	public void setPhase(int newPhase) {
		phase = newPhase;
		switch (newPhase) {
		case slotIdle:
			phaseStart = 40;
			phaseEnd = 90;
			orbitAngle = 125F;
			orbitRadius = MathUtil.calcRadius(125F, 183F, orbitAngle,
					BattleScene.groundY);
			spinAngle = 0.0F;
			break;

		case slotActive:
			startPhaseEffect();
			phaseStart = 91;
			phaseEnd = 139;
			break;

		case slotFinished:
			phaseStart = 0;
			phaseEnd = 38;
			break;
		}
		phaseOffsets[0] = phaseOffsets[1] = 0.0F;
		phaseFrame = phaseStart;
	}

	private void startPhaseEffect() {
		game.hud.spawnAtAngle(orbitRadius, 11);
	}

	/**
	 * Advances the hero by one frame. Phase 0 moves to 1 when the target is lost or the aim passes
	 * screenWidth + 50. Phase 1 moves to 2 after 16 frames. Phase 2 returns to 0 as soon as
	 * targetSlot is zero or more.
	 */
	private void updatePhase() {
		switch (phase) {
		case slotIdle:
			if (++phaseFrame > phaseEnd) {
				// Holds on the last frame and jitters x. From 0 the offset goes to -0.5, then -1.0
				// (setting the flag), then back to -0.5 (clearing it), and keeps alternating
				// between -1.0 and -0.5.
				phaseFrame = phaseEnd;
				if (phaseOffsets[1] == 0.0F) {
					phaseOffsets[0] -= 0.5F;
					if (phaseOffsets[0] <= -1.0F) {
						phaseOffsets[1] = 1.0F;
					}
				} else {
					phaseOffsets[0] += 0.5F;
					phaseOffsets[1] = 0.0F;
				}
			}
			if (targetSlot < 0) {
				setPhase(1);
			} else {
				// sweepSpeed 15 moves the aim 15.9 pixels a frame. The radius is recomputed each
				// time so the rotated sprite keeps pointing at the new x.
				orbitAngle += sweepSpeed + sweepSpeed * 0.06F;
				orbitRadius = MathUtil.calcRadius(125F, 183F, orbitAngle,
						BattleScene.groundY);
				spinAngle = (spinAngle + 10F) % 360F;
				if (orbitAngle > screenWidth + 50) {
					setPhase(1);
				}
			}
			break;

		case slotActive:
			if (++phaseFrame > phaseStart + 15) {
				phaseStart = 123;
				phaseFrame = 123;
				phaseEnd = 139;
				// setPhase(2) replaces the three values set just above with 0, 38 and 0.
				setPhase(slotFinished);
			}
			break;

		case slotFinished:
			phaseFrame++;
			if (phaseFrame > phaseEnd) {
				phaseFrame = phaseStart;
			}
			if (targetSlot >= 0) {
				setPhase(slotIdle);
			}
			break;
		}
	}

	/**
	 * Starts the scrolling banner at step 0 with the text index and tier it shows. targetSlot is
	 * left unchanged.
	 */
	public void setTargetSlot(int target, int tier) {
		scriptStep = 0;
		rewardTarget = target;
		rewardTier = tier;
	}

	/**
	 * Chooses queue 1 when flag is true, else queue 0. A call on a queue that already holds five
	 * shots is dropped. The third field of each entry starts at zero.
	 */
	public void queueShot(int index, int value, boolean flag, int x, int y) {
		int i;
		if (flag) {
			i = 1;
		} else {
			i = 0;
		}
		if (queueCount[i] < 5) {
			queuedShots[i][queueCount[i]][0] = index;
			queuedShots[i][queueCount[i]][1] = value;
			queuedShots[i][queueCount[i]][2] = 0;
			queuedShots[i][queueCount[i]][3] = x;
			queuedShots[i][queueCount[i]][4] = y;
			queueCount[i]++;
		}
	}

	public void drawPurchasePopup() {
		// Dim the whole screen behind the popup
		hud.setTint(0.0F, 0.0F, 0.0F, 0.7F);
		hud.setClip(0.0F, 0.0F, screenWidth, screenHeight);
		// Centres the panel horizontally and places it around y 358. Every inner offset is
		// multiplied by panelScale, so the contents grow with the panel.
		float f = (screenWidth
				- gameSheet.frames[18].width * panelScale)
				/ 2.0F;
		float f1 = 358F
				- gameSheet.frames[18].height / 2 * panelScale;
		hud.drawSpriteScaled(gameSheet, 18, f, f1, panelScale);
		screen.setFont(1, 35, 255, 255, 255, 255);
		screen.setShadow(0, 0, 0, 255);
		screen.drawTextScaled(StageText.stageTitle, f
				+ 424F * panelScale, f1
				+ 42F * panelScale, 20, -1, panelScale,
				panelScale);
		hud.drawSpriteScaled(gameSheet, 21, f
				+ 316F * panelScale, f1
				+ 66F * panelScale, panelScale);
		screen.setFont(1, 18, 93, 232, 255, 255);
		screen.setShadow(0, 0, 0, 255);
		screen.drawTextScaled(
				"본부 체력$01을 모두 잃거나 $47시간 제한 $01안에 클리어 하지 못하면 게임오버가 됩니다."
						+ "$n" + "$38러쉬앤챕터$01"
						+ "는 실패시 이어서 할 수 없습니다.",
				f + 424F
						* panelScale,
				f1 + 161F
						* panelScale, 20, -1,
				panelScale, panelScale);
		// The button is drawn still while the panel grows, and animated once panelState reaches 1.
		if (panelState == 0) {
			hud.drawSpriteScaled(gameSheet, 19, f + 339F
					* panelScale, f1 + 216F
					* panelScale, panelScale);
		} else {
			GameView.uiManager.animator
					.drawAnimated(
							gameSheet,
							19,
							f
									+ 339F
									* panelScale,
							f1
									+ 216F
									* panelScale,
							1700, 0);
		}
	}

	/**
	 * Closes a quarter of the remaining gap each frame. From 0 the scale goes 0.25, 0.4375, and so
	 * on, and it passes 0.999 on the 25th frame. It then snaps to 1 and sets panelState to 1.
	 */
	public void animatePurchasePopup() {
		switch (panelState) {
		default:
			break;

		case 0:
			panelScale += (1.0F - panelScale) / 4F;
			if (panelScale >= 0.999F) {
				panelScale = 1.0F;
				panelState = 1;
			}
			break;
		}
	}

	public void drawRewardPopup() {
		// Dim the whole screen behind the popup
		hud.setTint(0.0F, 0.0F, 0.0F, 0.7F);
		hud.setClip(0.0F, 0.0F, screenWidth, screenHeight);
		float f = (screenWidth
				- gameSheet.frames[18].width * panelScale)
				/ 2.0F;
		float f1 = 358F
				- gameSheet.frames[18].height / 2 * panelScale;
		hud.drawSpriteScaled(gameSheet, 18, f, f1, panelScale);
		screen.setFont(1, 35, 255, 255, 255, 255);
		screen.setShadow(0, 0, 0, 255);
		screen.drawTextScaled(StageText.stageTitle, f
				+ 584F * panelScale, f1
				+ 70F * panelScale, 20, -1, panelScale,
				panelScale);
		hud.drawSpriteScaled(gameSheet, 20, f
				+ 465F * panelScale, f1
				+ 97F * panelScale, panelScale);
		// Replays show a single reward sprite and amount. Other runs show the stage's three unit
		// icons, spaced 110 pixels apart starting at offset 105.
		if (game.replayMode) {
			hud.drawSpriteScaled(rewardSheet, 14, f
					+ 215F * panelScale, f1
					+ 76F * panelScale, panelScale);
			hud.drawIndexedSprite(
					f
							+ 264F
							* panelScale,
					f1
							+ 152F
							* panelScale,
					GameView.stageDefs[BattleStage.currentSlot].replayReward,
					gameSheet, 0, 0, 20, 22, panelScale, panelScale);
		} else {
			for (int i = 0; i < 3; i++) {
				int j = GameView.uiManager.iconMapper
						.toSpriteIndex(GameView.stageDefs[BattleStage.currentSlot].unitIcons[i]);
				hud.drawSpriteScaled(
						rewardSheet,
						j,
						f + (i * 110 + 105)
								* panelScale,
						f1
								+ 76F
								* panelScale,
						panelScale);
				hud.drawIndexedSprite(
						f
								+ (i * 110 + 154)
								* panelScale,
						f1
								+ 152F
								* panelScale,
						GameView.stageDefs[BattleStage.currentSlot].unitFrames[i],
						gameSheet, 0, 0, 20, 22, panelScale, panelScale);
			}

		}
		screen.setFont(1, 18, 255, 255, 255, 255);
		screen.setShadow(0, 0, 0, 255);
		screen.drawTextScaled("보상이 지급되었습니다."
				+ "$n"
				+ " 보상은 $15수신함에서 $01확인하세요.",
				f + 263F
						* panelScale,
				f1 + 219F
						* panelScale, 20, -1,
				panelScale, panelScale);
		if (panelState == 0) {
			hud.drawSpriteScaled(gameSheet, 19, f + 491F
					* panelScale, f1 + 210F
					* panelScale, panelScale);
		} else {
			GameView.uiManager.animator
					.drawAnimated(
							gameSheet,
							19,
							f
									+ 491F
									* panelScale,
							f1
									+ 210F
									* panelScale,
							1700, 0);
		}
	}

	/**
	 * Same quarter-gap easing as animatePurchasePopup, ending with panelState 1.
	 */
	public void animateRewardPopup() {
		switch (panelState) {
		default:
			break;

		case 0:
			panelScale += (1.0F - panelScale) / 4F;
			if (panelScale >= 0.999F) {
				panelScale = 1.0F;
				panelState = 1;
			}
			break;
		}
	}

	public void drawScoreHud() {
		// Percentage of the three timer bases still not killed, truncated to an int. With a total
		// of 200 and killCount 50 it shows 75%.
		int i = (int) ((float) (game.timer.baseA
				+ game.timer.baseB + game.timer.baseC - killCount) / (game.timer.baseA
				+ game.timer.baseB + game.timer.baseC) * 100F);
		hud.drawSprite(gameSheet, 1, 935F, 11F);
		screen.setFont(1, 26, 180, 180, 180, 255);
		screen.setShadow(0, 0, 0, 255);
		screen.drawText((new StringBuilder(String.valueOf(i))).append("%")
				.toString(), 1130F, 36F, -1,
				20);
		if (scriptStep >= 0) {
			// Fade the banner in and out around the scripted thresholds
			if (scriptStep < BattleScene.thresholds[1]) {
				// The alpha rises linearly until thresholds[1]; with thresholds[1] at 20, step 5
				// gives 0.25. After thresholds[2] it falls to 0 at thresholds[3].
				float f = scriptStep * (1.0F / BattleScene.thresholds[1]);
				SpriteRenderer.setDim(f, f, f, f);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			if (scriptStep > BattleScene.thresholds[2]) {
				float f1 = 1.0F - (scriptStep - BattleScene.thresholds[2])
						* (1.0F / (BattleScene.thresholds[3] - BattleScene.thresholds[2]));
				SpriteRenderer.setDim(f1, f1, f1, f1);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			hud.drawSprite(resources.interfaceSprites, 77, scrollX, 29F);
			screen.setFont(1, 23, 69, 0, 255, 255);
			// Only language 0 and language 1 draw the banner text. For any other value, only the
			// banner sprite is drawn.
			switch (GameView.language) {
			case 0:
				if (rewardTier > 0) {
					String s = (new StringBuilder(String
							.valueOf(StageText.textPool[rewardTarget])))
							.append(StageText.textPool[rewardTarget + 1])
							.append(" $00등장!").toString();
					// Half the combined width of text and icon, so the pair is centred on scrollX
					// + 190. The text starts the icon's width plus 2 pixels to the right of the
					// icon.
					float f3 = (TextRenderer
							.measureWidth(s, -1F) + GameView.commonImage.frames[rewardTier + 4].width) / 2.0F;
					hud.drawSprite(GameView.commonImage, rewardTier + 4, scrollX
							+ 190F - f3, 55F);
					float f5 = f3 - (GameView.commonImage.frames[rewardTier + 4].width + 2);
					screen.drawText(s, scrollX + 190F - f5, 61F,
							-1, 0);
				} else {
					String s1 = (new StringBuilder(String
							.valueOf(StageText.textPool[rewardTarget])))
							.append(" $00등장!").toString();
					screen.drawText(s1, scrollX + 190F, 74F,
							-1, 20);
				}
				break;

			case 1:
				if (rewardTier > 0) {
					String s2 = (new StringBuilder(String
							.valueOf(StageText.textPool[rewardTarget])))
							.append(StageText.textPool[rewardTarget + 1])
							.append(" $00appeared!")
							.toString();
					float f7 = (TextRenderer
							.measureWidth(s2, -1F) + GameView.commonImage.frames[rewardTier + 4].width) / 2.0F;
					hud.drawSprite(GameView.commonImage, rewardTier + 4, scrollX
							+ 190F - f7, 55F);
					float f9 = f7 - (GameView.commonImage.frames[rewardTier + 4].width + 2);
					screen.drawText(s2, scrollX + 190F - f9, 61F,
							-1, 0);
				} else {
					String s3 = (new StringBuilder(String
							.valueOf(StageText.textPool[rewardTarget])))
							.append(" $00appeared!")
							.toString();
					screen.drawText(s3, scrollX + 190F, 74F,
							-1, 20);
				}
				break;

			default:
				break;
			}
			// Resets the dim only when one of the fades above changed it.
			if (scriptStep < BattleScene.thresholds[1]
					|| scriptStep > BattleScene.thresholds[2]) {
				SpriteRenderer.setDim(1.0F, 1.0F, 1.0F, 1.0F);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
		// During the sweep phase with no active target, this covers everything above the ground
		// line. It then rotates defaultSprites frame 0 about its pivot at (125, 183) by
		// orbitRadius. Frame 1 is drawn spinning at (orbitAngle, groundY).
		if (phase == 0 && game.activeTarget < 0) {
			hud.fillRect(0, 0, screenWidth, BattleScene.groundY);
			hud.drawSpriteRotated(resources.defaultSprites, 0, 125
					- resources.defaultSprites.frames[0].pivotX, 183
					- resources.defaultSprites.frames[0].pivotY,
					resources.defaultSprites.frames[0].pivotX,
					resources.defaultSprites.frames[0].pivotY, orbitRadius);
			hud.flush();
			float f11 = orbitAngle
					- resources.defaultSprites.frames[1].pivotX;
			float f12 = BattleScene.groundY
					- resources.defaultSprites.frames[1].pivotY;
			hud.drawSpriteRotated(resources.defaultSprites, 1, f11, f12,
					resources.defaultSprites.frames[1].pivotX,
					resources.defaultSprites.frames[1].pivotY, spinAngle);
		}
	}

	/**
	 * The overheat bar is drawn red with width chargeHalf / 420 of frame 3, so it shrinks as
	 * overheat counts down. The normal bar uses chargeGauge / 100; a chargeGauge of 50 fills half
	 * the frame.
	 */
	public void drawGauge() {
		if (chargeHalf > 0) {
			hud.drawSprite(gameSheet, 2, 443F, 20F);
			float f = chargeHalf / 420F * gameSheet.frames[3].width;
			SpriteRenderer.setColor(1.0F, 0.4F, 0.4F, 1.0F);
			hud.drawSpriteRegion(gameSheet, 3, 562F, 25F, 0.0F, 0.0F, f,
					gameSheet.frames[3].height);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		} else {
			hud.drawSprite(gameSheet, 2, 443F, 20F);
			float f1 = chargeGauge / 100F * gameSheet.frames[3].width;
			hud.drawSpriteRegion(gameSheet, 3, 562F, 25F, 0.0F, 0.0F, f1,
					gameSheet.frames[3].height);
		}
	}

	private void updateOverheat() {
		// Only a value above 100 triggers overheat; exactly 100 keeps the gauge full.
		if (chargeGauge > 100) {
			chargeHalf = 420;
			chargeGauge = 0;
		} else if (chargeHalf > 0) {
			chargeHalf--;
		}
	}

	public void drawClock() {
		float f;
		// Below 10000 units the digits turn red and grow to 1.2 scale.
		if (game.scoreBase < 10000) {
			f = 1.2F;
			SpriteRenderer.setColor(1.0F, 0.0F, 0.0F, 1.0F);
		} else {
			f = 1.0F;
		}
		hud.drawSprite(gameSheet, 4, 1027F, 83F);
		if (game.scoreBase >= 36000) {
			// Digits are tens of minutes, minutes, a separator, tens of seconds and seconds, at 60
			// units per second. For example, 45000 gives 1, 2, 3, 0, which is 12:30. The leading
			// digit is drawn only from 36000 units on.
			int i = game.scoreBase % 216000 / 36000;
			hud.drawSpriteScaled(gameSheet, i + 6, 1025F, 115F, f);
		}
		int j = game.scoreBase % 36000 / 3600;
		hud.drawSpriteScaled(gameSheet, j + 6, 1055F, 115F, f);
		hud.drawSpriteScaled(gameSheet, 5, 1086F, 120F, f);
		int k = game.scoreBase % 3600 / 600;
		hud.drawSpriteScaled(gameSheet, k + 6, 1102F, 115F, f);
		int l = game.scoreBase % 600 / 60;
		hud.drawSpriteScaled(gameSheet, l + 6, 1132F, 115F, f);
		if (game.scoreBase < 10000) {
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	private void updateTimer() {
		if (game.scoreBase > 0) {
			// The countdown is mirrored in encoded form to detect tampering
			if (game.scoreBase > 216000
					|| game.encodedScore != NativeUtils
							.Net_Encode(game.scoreBase)) {
				GameView.requestScene(10000);
				game.pendingExit = true;
			}
			game.scoreBase--;
			// Reaching zero also clears targetSlot, which returns the hero and slot 0 to their
			// idle look.
			if (game.scoreBase <= 0) {
				game.scoreBase = 0;
				targetSlot = -1;
			}
			// The encoded copy is refreshed after every decrement so the next frame's comparison
			// matches.
			game.encodedScore = NativeUtils
					.Net_Encode(game.scoreBase);
		} else {
			// Once the clock is at zero, setMark(0, 180) is called on every frame.
			game.setMark(0, 180);
		}
	}

	public void drawSlotBar() {
		// Draws the ground strip, then each slot whose state is not noSlot, in index order.
		hud.drawSprite(gameSheet, 0, 0.0F, 487F);
		for (int i = 0; i < MAX_SLOTS; i++) {
			if (slotStates[i] != noSlot) {
				drawSlot(i);
			}
		}

		// While the displayed value is still rising, the real width is drawn first and the eased
		// width is drawn over it. Otherwise only the eased width is drawn.
		if (gauges[2] < gauges[0]) {
			float f = resources.interfaceSprites.frames[5].width * gauges[0]
					/ gauges[1];
			hud.drawSpriteRegion(resources.interfaceSprites, 5, 221F, 552F,
					0.0F, 0.0F, f,
					resources.interfaceSprites.frames[5].height);
			float f1 = resources.interfaceSprites.frames[5].width * gauges[2]
					/ gauges[1];
			hud.drawSpriteRegion(resources.interfaceSprites, 5, 221F, 552F,
					0.0F, 0.0F, f1,
					resources.interfaceSprites.frames[5].height);
		} else {
			float f2 = resources.interfaceSprites.frames[5].width * gauges[2]
					/ gauges[1];
			hud.drawSpriteRegion(resources.interfaceSprites, 5, 221F, 552F,
					0.0F, 0.0F, f2,
					resources.interfaceSprites.frames[5].height);
		}
		// Starts at x 365 and advances by the width that drawNumberAt returns. The separator and
		// both numbers are then placed from that x.
		float f3 = 365F;
		f3 += hud.drawNumberAt((int) gauges[1], resources.defaultSprites, -5,
				0, 26, 1.0F);
		hud.drawSpriteScaled(resources.defaultSprites, 26, f3, 521F, 1.0F);
		hud.drawDigits(f3, 521F, (int) gauges[2], resources.defaultSprites, -3,
				0, 10, 16);
		float f4 = (resources.defaultSprites.frames[26].width + f3) - 1.0F;
		hud.drawDigits(f4, 521F, (int) gauges[1], resources.defaultSprites, -3,
				0, 0, 16);
		hud.drawSprite(resources.interfaceSprites, 73, 1008F, 503F);
		hud.drawDigits(1132F, 511F, killCount, resources.defaultSprites, -3, 0,
				20, 27);
		// Save rate 6 equal to zero also enables the stage title here, the wave in drawSlotIcons,
		// and the banner script in updateFrame.
		if (GameView.saveData.rates[6] == 0) {
			hud.drawSprite(resources.interfaceSprites, 75, 508F, 503F);
			screen.setFont(1, 20, 255, 255, 255, 255);
			screen.setShadow(0, 0, 0, 255);
			screen.drawText(StageText.stageTitle, 573F, 521F,
					-1, 20);
		}
	}

	public void drawSlotIcons() {
		// hudLayout id 3 is drawn 11 times its frame size from (-8, -8). Id 0 is drawn at its
		// layout position.
		int i = findSlotIndex(3);
		if (i >= 0) {
			hud.drawSpriteSized(BattleScene2.hudLayout.sheet, i, -8F, -8F,
					BattleScene2.hudLayout.sheet.frames[i].width * 11,
					BattleScene2.hudLayout.sheet.frames[i].height * 11);
		}
		if (GameView.saveData.rates[6] == 0) {
			drawWave();
		}
		int j = findSlotIndex(0);
		if (j >= 0) {
			hud.drawSprite(BattleScene2.hudLayout.sheet, j,
					BattleScene2.hudLayout.positions[j][0],
					BattleScene2.hudLayout.positions[j][1]);
		}
	}

	/**
	 * Returns the first hudLayout entry whose id matches, or -1. Every caller skips its drawing on
	 * -1.
	 */
	private int findSlotIndex(int i) {
		for (int j = 0; j < BattleScene2.hudLayout.count; j++) {
			if (BattleScene2.hudLayout.ids[j] == i) {
				return j;
			}
		}

		return -1;
	}

	public void updateWaveMotion() {
		boolean flag = false;
		// Scrolls 0.5 pixels a frame and wraps after 2.4 times id 4's frame width; a 100-pixel
		// frame wraps after 480 frames.
		waveOffset += 0.5F;
		int i = findSlotIndex(4);
		if (i >= 0) {
			if (BattleScene2.hudLayout.sheet.frames[i].width * 2.4F < waveOffset) {
				waveOffset = 0.0F;
			}
		}
		// waveTime moves by 0.125 a frame between 0 and 7, taking 56 frames each way. The
		// assignments below flip waveUp at each end.
		if (waveUp) {
			waveTime -= 0.125F;
			if (waveTime < 0.0F) {
				waveUp = !waveUp ? true : flag;
			}
		} else {
			waveTime += 0.125F;
			if (waveTime > 7F) {
				waveUp = !waveUp ? true : flag;
			}
		}
	}

	public void drawWave() {
		// Draws two stretched copies of id 4 side by side from x -32 minus the scroll, so the
		// strip stays covered as it moves. Id 5 bobs by waveTime.
		float f = -32F - waveOffset;
		int i = findSlotIndex(4);
		if (i >= 0) {
			hud.drawSpriteSized(BattleScene2.hudLayout.sheet, i, f, 182F,
					BattleScene2.hudLayout.sheet.frames[i].width * 2.4F,
					BattleScene2.hudLayout.sheet.frames[i].height * 2);
			f += BattleScene2.hudLayout.sheet.frames[i].width * 2.4F;
			hud.drawSpriteSized(BattleScene2.hudLayout.sheet, i, f, 182F,
					BattleScene2.hudLayout.sheet.frames[i].width * 2.4F,
					BattleScene2.hudLayout.sheet.frames[i].height * 2);
		}
		i = findSlotIndex(5);
		if (i >= 0) {
			hud.drawSprite(BattleScene2.hudLayout.sheet, i, 974F, 160F
					+ waveTime);
		}
	}

	/**
	 * Waits 60 frames, then picks and plays a voice. The banner grows by 0.15 a frame to 1.5,
	 * settles back to 1.0, and after frame 180 shrinks until below 0.2, when it switches off.
	 */
	public void updateIntroBanner() {
		if (!introActive) {
			return;
		}
		if (introTimer > 60) {
			if (introScale < 1.5F && bonusStage >= 0) {
				introScale += 0.15F;
			} else {
				// bonusStage also serves as the flag for the settle step. Setting it to -1 stops
				// growth for the rest of the banner.
				bonusStage = -1;
			}
			if (bonusStage < 0 && introScale > 1.0F) {
				introScale -= 0.15F;
				if (introScale < 1.0F) {
					introScale = 1.0F;
				}
			}
			if (introTimer > 180) {
				introScale -= 0.15F;
				if (introScale < 0.2F) {
					introActive = false;
				}
			}
		} else if (introTimer == 60) {
			// Base sound 55, 59 or 63 for bonus stages 0 to 2, plus twice the hero index and a
			// MathUtil.randomInt(2) offset. Stage 1 with hero 1 starts from 61. Other stage values
			// keep the previous introSound.
			switch (bonusStage) {
			case 0:
				introSound = 55 + GameView.saveData.heroIndex * 2
						+ MathUtil.randomInt(2);
				break;

			case 1:
				introSound = 59 + GameView.saveData.heroIndex * 2
						+ MathUtil.randomInt(2);
				break;

			case 2:
				introSound = 63 + GameView.saveData.heroIndex * 2
						+ MathUtil.randomInt(2);
				break;
			}
			Sound.PlayEffSnd(introSound - 9);
		}
		introTimer++;
	}

	public void drawIntroBanner() {
		if (!introActive) {
			return;
		}
		if (introTimer > 60) {
			hud.drawSpriteCentered(resources.interfaceSprites, introSound,
					228F, 169F + baseY, introScale);
		}
	}

	/**
	 * Rewinds both queue counters and plays the hero's skill sound. An argument of 0 also sets
	 * attackTimes[0] to the full attackTimes[1], which dims slot 7 and starts its refill.
	 */
	public void startEffectQueue(int i) {
		if (i == 0) {
			game.attackTimes[0] = game.attackTimes[1];
		}
		queueStep = 0;
		queueIndex = queueStep;
		queuedEffect = i;
		Sound.PlayEffSnd(GameView.saveData.heroIndex + 2);
	}

	public void updateEffectQueue() {
		if (queuedEffect >= 0) {
			// Fires the event row whose trigger frame equals the current skill frame and sets
			// shakePower to 60. queueIndex stops at 5, so at most rows 0 to 5 of the hero's table
			// are read.
			if (BattleScene.eventTable[GameView.saveData.heroIndex][queueIndex][0] == queueStep) {
				game.unitManager
						.playEvent(
								BattleScene.eventTable[GameView.saveData.heroIndex][queueIndex][1],
								BattleScene.eventTable[GameView.saveData.heroIndex][queueIndex][2]);
				BattleStage.shakePower = 60F;
				if (queueIndex < 5) {
					queueIndex++;
				}
			}
			// The queue ends when the skill animation reaches its last frame.
			if (queueStep < skillAnim.frameCount - 1) {
				queueStep++;
			} else {
				queuedEffect = -1;
			}
		}
	}

	public void drawEffectQueue() {
		if (queuedEffect >= 0) {
			hud.drawAnim(skillAnim, 0.0F, 0.0F, queueStep);
		}
	}

	/**
	 * Picks the bazooka or rifle sheet for the weapon overlay by overheat state, then draws the
	 * hero with its x jitter. During overheat, the combo animation loops with frame (420 -
	 * chargeHalf) % frameCount.
	 */
	public void drawBackground() {
		SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		if (chargeHalf > 0) {
			WeaponOverlay.setImage(bazookaSheet);
		} else {
			WeaponOverlay.setImage(rifleSheet);
		}
		WeaponOverlay.setSlot(GameView.saveData.heroIndex * 2 + 6, 0);
		hud.drawAnim(characterAnim, phaseOffsets[0] + 0.0F, baseY + 0.0F,
				phaseFrame);
		if (chargeHalf > 0) {
			hud.drawAnim(comboAnim, 0.0F, baseY + 0.0F,
					(420 - chargeHalf) % comboAnim.frameCount);
		}
	}

	private void drawSlotItem(ImageSheet spritesheet, int i, int j, float f,
			float f1, float f2, boolean flag, float f3, int k) {
		// Scales about the sprite's centre. A 100-pixel frame at scale 1.2 becomes 120 pixels and
		// shifts 10 pixels left.
		float f4 = spritesheet.frames[i].width * f2;
		float f5 = spritesheet.frames[i].height * f2;
		f -= (f4 - spritesheet.frames[i].width) / 2.0F;
		f1 -= (f5 - spritesheet.frames[i].height) / 2.0F;
		hud.drawSpriteSized(spritesheet, i, f, f1, f4, f5);
		if (k == 1) {
			UnitState unitstate = game.unitManager.units[game.slotIndices[j - 4]];
			// When the deployed unit still has queuedValue left, the icon is drawn dark and then
			// only its upper part is redrawn bright. With 25 of 100 left on a 100-pixel frame, the
			// top 75 pixels are bright.
			if (unitstate.queuedValue[0] > 0.0F) {
				float f6 = unitstate.queuedValue[0] * f5
						/ unitstate.queuedValue[1];
				SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
				hud.drawSpriteSized(spritesheet, i, f, f1, f4, f5);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				hud.drawSpriteRegionScaled(spritesheet, i, f, f1, 0.0F, 0.0F,
						spritesheet.frames[i].width,
						spritesheet.frames[i].height
								- spritesheet.frames[i].height * unitstate.queuedValue[0]
								/ unitstate.queuedValue[1], f4, f5 - f6);
			} else {
				if (f3 <= 0.0F) {
					SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
				}
				hud.drawSpriteSized(spritesheet, i, f, f1, f4, f5);
				if (f3 <= 0.0F) {
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				}
			}
		} else if (j >= 4 && j <= 6
				&& GameView.saveData.equippedSlot[j - 4] >= 0
				&& game.slotIndices[j - 4] != -100
				&& GameView.saveData.unitSlots
						.get(GameView.saveData.equippedSlot[j - 4]).countLimit > 0) {
			hud.drawSpriteScaled(
					GameView.commonImage,
					GameView.saveData.unitSlots
							.get(GameView.saveData.equippedSlot[j - 4]).countLimit + 36,
					f + 14F * f2, f1 + 78F * f2, f2);
		}
		// Slot 7 overlays frame i + 2 from the bottom up in proportion to attackTimes[0] /
		// attackTimes[1]. A half-charged cooldown on an 80-pixel frame covers the lower 40 pixels.
		if (j == 7) {
			if (game.attackTimes[0] > 0) {
				float f7 = spritesheet.frames[i + 2].height * game.attackTimes[0]
						/ game.attackTimes[1];
				float f9 = spritesheet.frames[i + 2].height - f7;
				hud.drawSpriteRegionScaled(spritesheet, i + 2, f, f1 + f9
						* f2, 0.0F, f9, spritesheet.frames[i + 2].width, f7,
						spritesheet.frames[i + 2].width * f2, f7 * f2);
			}
		} else if (j >= 1 && j < 4) {
			// Slots 1 to 3 are greyed while the gauge is below their cost or while a cooldown is
			// running. The cost text turns red only when the gauge is short.
			if (gauges[0] < slotCosts[j - 1] || slotCooldowns[j][1] > 0
					&& slotCooldowns[j][0] > 0) {
				SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 1.0F);
			}
			hud.drawSpriteSized(spritesheet, i, f, f1, f4, f5);
			if (gauges[0] < slotCosts[j - 1]) {
				screen.setFont(1, 25, 223, 70, 70, 255);
			} else {
				screen.setFont(1, 25, 232, 227, 140, 255);
			}
			screen.setShadow(0, 0, 0, 255);
			screen.drawTextScaled(StageText.numberStrings[j - 1], f + 52F * f2,
					f1 + 85F * f2, 0, -1, f2, f2);
			if (gauges[0] < slotCosts[j - 1]
					|| slotCooldowns[j][1] > 0 && slotCooldowns[j][0] > 0) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			if (slotCooldowns[j][1] > 0 && slotCooldowns[j][0] > 0) {
				hud.drawSpriteAlt(resources.interfaceSprites, 31, f + 8F * f2,
						f1 + 49F * f2, f2);
				// The cooldown bar's width is the remaining fraction of frame 32; 30 of 120 frames
				// left gives a quarter width.
				float f8 = resources.interfaceSprites.frames[32].width * slotCooldowns[j][0]
						/ slotCooldowns[j][1];
				hud.drawSpriteRegion(resources.interfaceSprites, 32,
						f + 10F * f2, f1 + 53F * f2, 0.0F,
						0.0F, f8, resources.interfaceSprites.frames[32].height);
			}
		}
		if (flag && slotGlow[j] > 0.0F) {
			float f10 = slotGlow[j];
			// Additive blending for the rotating glow
			GLES11.glBlendFunc(1, 1);
			SpriteRenderer.setColor(f10, f10, f10, f10);
			// Moves to the icon's centre so the spinning glow is centred on it. The glow is scaled
			// by the slot scale times f3.
			f += spritesheet.frames[i].width / 2 * f2;
			f1 += spritesheet.frames[i].height / 2 * f2;
			hud.drawSpriteSpin(GameView.commonImage, 4, f, f1,
					GameView.commonImage.frames[4].width / 2,
					GameView.commonImage.frames[4].height / 2, slotSpin[j], f2
							* f3);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			// Restores the usual alpha blend, GL_ONE with GL_ONE_MINUS_SRC_ALPHA, so later sprites
			// are not drawn additively.
			GLES11.glBlendFunc(1, 771);
		}
	}

	/**
	 * Returns -1 for an empty equip slot; otherwise the unitType of the equipped UnitSlot.
	 */
	public int getSlotItemType(int i) {
		if (GameView.saveData.equippedSlot[i] >= 0) {
			return GameView.saveData.unitSlots
					.get(GameView.saveData.equippedSlot[i]).unitType;
		} else {
			return -1;
		}
	}

	private void drawSlot(int i) {
		float f = BattleScene.slotRects[i][0];
		float f1 = BattleScene.slotRects[i][1];
		float f2 = 1.0F;
		// Idle slots draw lower by their slide timer. Active slot 0 scales by 1 plus its timer, up
		// to about 1.1. Finished slots bounce from scale 1 up to 1.1 at timer 5 and back to 1 at
		// timer 10.
		switch (slotStates[i]) {
		case slotIdle:
			f1 += slotTimers[i];
			break;

		case slotActive:
			if (i == 0) {
				f2 = 1.0F + slotTimers[i];
			}
			break;

		case slotFinished:
			if (slotTimers[i] < 5F) {
				f2 = 1.0F + 0.02F * slotTimers[i];
			} else {
				f2 = 1.0F + 0.02F * (10F - slotTimers[i]);
			}
			break;
		}
		// Slots 8 and 10 have no case here, so they draw nothing even while active.
		switch (i) {
		default:
			break;

		case 0:
			if (GameView.saveData.heroIndex == 0) {
				drawSlotItem(resources.interfaceSprites, 6, i, f, f1, f2,
						true, 1.35F, 0);
			} else {
				drawSlotItem(resources.interfaceSprites, 42, i, f, f1, f2,
						true, 1.35F, 0);
			}
			break;

		case 1:
		case 2:
		case 3:
			drawSlotItem(resources.interfaceSprites, (i + 28) - 1, i, f, f1, f2,
					true, 1.0F, 0);
			break;

		case 4:
		case 5:
		case 6:
			int j = i - 4;
			int k = getSlotItemType(j);
			if (k >= 0) {
				// Splits the unit code. The remainder by 1000 picks the icon sheet (divided by 7)
				// and the column group (modulo 7); the thousands pick the frame within that group,
				// while frame 4 of the group is the deployed icon. Code 2009 uses sheet 1, frame
				// 12, and deployed frame 14.
				int l = k % 1000;
				int i1 = k / 1000;
				int j1 = (l % 7) * 5 + i1;
				int k1 = (l % 7) * 5 + 4;
				int l1 = l / 7;
				// -100 draws a faded icon. -1, meaning not on the field, draws the normal icon. A
				// deployed unit whose slotDefs entry is unlocked draws the deployed icon with the
				// cooldown fill, glowing only when isUnitReady is true.
				if (game.slotIndices[j] == -100) {
					SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 0.2F);
					hud.drawSprite(GameView.iconImages[l1], j1, f, f1);
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				} else if (game.slotIndices[j] == -1) {
					drawSlotItem(GameView.iconImages[l1], j1, i, f, f1, f2,
							true, 1.0F, 0);
				} else if (GameView.slotDefs[l][i1].unlockFlag > 0) {
					if (game.unitManager.isUnitReady(game.slotIndices[j])) {
						drawSlotItem(GameView.iconImages[l1], k1, i, f, f1, f2,
								true, 1.15F, 1);
					} else {
						drawSlotItem(GameView.iconImages[l1], k1, i, f, f1, f2,
								false, 1.15F, 1);
					}
				} else {
					SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 0.2F);
					hud.drawSprite(GameView.iconImages[l1], j1, f, f1);
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				}
			} else {
				hud.drawSprite(resources.interfaceSprites, 76, f, f1);
			}
			break;

		case 7:
			if (GameView.saveData.specialCount[GameView.saveData.heroIndex] > 0) {
				if (GameView.saveData.heroIndex == 0) {
					drawSlotItem(resources.interfaceSprites, 45, i, f, f1, f2,
							true, 0.87F, 0);
				} else {
					drawSlotItem(resources.interfaceSprites, 46, i, f, f1, f2,
							true, 0.87F, 0);
				}
			}
			break;

		case 9:
			drawSlotItem(resources.defaultSprites, 2, i, f, f1, f2, false,
					1.0F, 0);
			break;
		}
	}

	/**
	 * Spawns the unit equipped in slot i and calls selectSlot(4). Unlike the touch path, it checks
	 * no cooldown, and it needs equippedSlot[i] to be zero or more.
	 */
	public void useSlotItem(int i) {
		UnitSlot unitslot = GameView.saveData.unitSlots
				.get(GameView.saveData.equippedSlot[i]);
		game.unitManager.spawnUnit(unitslot.unitType, false, true,
				unitslot.starLevel, i, -1, unitslot.extraValue);
		game.unitManager.selectSlot(4);
	}

	public void drawFrame() {
		// The null check keeps this harmless after releaseAssets.
		if (startAnim != null) {
			hud.drawAnim(startAnim, 0.0F, 0.0F, startFrame);
		}
	}

	public void updateEndingAnim() {
		if (startAnim != null) {
			// The animation holds on its last frame and sets autoPlay and unpauses on every
			// frame after that.
			if (startFrame < startAnim.frameCount - 1) {
				startFrame++;
			} else {
				game.autoPlay = true;
				BattleStage.paused = false;
			}
		}
	}

	/**
	 * Order matters: timers, phase, banner, skill queue, overheat and clock update first. The HP
	 * and gauge fills then ease, and the intro timeline runs. Once the intro is over and a battle
	 * result code is set, the method returns before the banner script and slot animations.
	 */
	public void updateFrame() {
		float f = 0.0F;
		int i = -1;
		if (shakeTimer > 0) {
			shakeTimer--;
		}
		if (GameView.saveData.rates[6] == 0) {
			updateWaveMotion();
		}
		updatePhase();
		updateIntroBanner();
		updateEffectQueue();
		updateOverheat();
		updateTimer();
		if (shakeTimer > 10) {
			// The jitter applies only while more than 10 shake frames remain, so the last 10 fade
			// without movement.
			shakeX = MathUtil.randomInt(2) * 2 - 2;
			shakeY = MathUtil.randomInt(3) * 2 - 2;
		} else {
			shakeY = shakeX = 0.0F;
		}
		slotCount = -1;
		// The displayed fill closes a tenth of the gap each frame and snaps once within 1. From 50
		// toward 100 it goes 55, 59.5, and so on.
		if (fillLevels[0] != fillLevels[2]) {
			if (fillLevels[2] < fillLevels[0]) {
				f = (fillLevels[0] - fillLevels[2]) / 10F;
				fillLevels[2] += f;
				if (fillLevels[2] > fillLevels[0] - 1.0F) {
					fillLevels[2] = fillLevels[0];
				}
			} else {
				f = (fillLevels[0] - fillLevels[2]) / 10F;
				fillLevels[2] += f;
				if (fillLevels[2] < fillLevels[0] + 1.0F) {
					fillLevels[2] = fillLevels[0];
				}
			}
		}
		if (fillLevels[0] < fillLevels[1]) {
			fillLevels[0] += fillLevels[3];
			if (fillLevels[0] > fillLevels[1]) {
				fillLevels[0] = fillLevels[1];
			}
		}
		if (hpBarTimer > 0) {
			hpBarTimer--;
		}
		// Adds the per-frame gain, then clamps the gauge between 0 and its maximum before easing
		// the displayed value.
		gauges[0] += gauges[3];
		if (gauges[0] >= gauges[1]) {
			gauges[0] = gauges[1];
		} else if (gauges[0] < 0.0F) {
			gauges[0] = 0.0F;
		}
		if (gauges[0] != gauges[2]) {
			if (gauges[2] < gauges[0]) {
				f = (gauges[0] - gauges[2]) / 10F;
				gauges[2] += f;
				if (gauges[2] > gauges[0] - 1.0F) {
					gauges[2] = gauges[0];
				}
			} else {
				f = (gauges[0] - gauges[2]) / 10F;
				gauges[2] += f;
				if (gauges[2] < gauges[0] + 1.0F) {
					gauges[2] = gauges[0];
				}
			}
		}
		if (flashTimer > 0) {
			flashTimer--;
		}
		// Everything after this point needs the intro animation, so nothing further runs once
		// ufoAnim is released.
		if (ufoAnim == null) {
			return;
		}
		switch (introFrame) {
		case 1:
			Sound.PlayEffSnd(8);
			break;

		case 15:
		case 90:
			// Frames 15 and 90 each spawn the next row of game.timer.spawnList and advance
			// spawnIndex, so the list needs at least two rows.
			game.unitManager.spawnUnit(game.timer.spawnList[spawnIndex][0], true, false,
					game.timer.spawnList[spawnIndex][1], -1,
					game.timer.spawnList[spawnIndex][2], 0);
			spawnIndex++;
			break;

		case 115:
		case 210:
			i = MathUtil.randomInt(12) + 60;
			Sound.PlayEffSnd(i);
			break;

		default:
			break;
		}
		// Compares the value before the increment. The intro stops, and the game timer starts, the
		// first time introFrame has reached ufoAnim's last frame.
		if (introFrame++ >= ufoAnim.frameCount - 1 && animRunning) {
			animRunning = false;
			game.timer.running = true;
		}
		if (!animRunning && introFrame >= 180 && game.gameContext.battleResult.code >= 0) {
			return;
		}
		if (game.attackTimes[0] > 0) {
			game.attackTimes[0]--;
		}
		if (scriptStep >= 0 && GameView.saveData.rates[6] == 0) {
			i = 0;
			// i becomes the highest threshold index already reached. At step 0 the loop stops at
			// once and places the banner at scaleTable[0].
			for (int k = 0; k < 4; k++) {
				if (scriptStep >= BattleScene.thresholds[k]) {
					i = k;
				}
				if (scriptStep == 0) {
					scrollX = BattleScene.scaleTable[0];
					break;
				}
			}

			// Moves scrollX linearly across segment i; a segment that goes from -400 to 0 over 20
			// steps moves 20 pixels a step. Reaching segment 3 ends the script by setting
			// scriptStep to -1.
			if (scriptStep > 0 && i != 3) {
				scrollX += (BattleScene.scaleTable[i + 1] - BattleScene.scaleTable[i])
						/ (BattleScene.thresholds[i + 1] - BattleScene.thresholds[i]);
			}
			scriptStep++;
			if (i == 3) {
				scriptStep = -1;
			}
		}
		for (int l = 0; l < MAX_SLOTS; l++) {
			int j1 = l;
			switch (slotStates[j1]) {
			case slotIdle:
				// An idle slot rises by a tenth of its offset each frame and becomes active below
				// 0.5. Starting at 190, it drops below 120 after five frames, at which point the
				// next hidden slot starts its own slide.
				slotTimers[j1] -= slotTimers[j1] / 10F;
				if (slotTimers[j1] < 0.5F) {
					slotTimers[j1] = 0.0F;
					setSlotState(j1, slotActive);
				}
				if (j1 < MAX_SLOTS - 1 && slotTimers[j1] < 120F
						&& slotStates[j1 + 1] == noSlot) {
					setSlotState(j1 + 1, slotIdle);
				}
				break;

			case slotActive:
				if (j1 == 0) {
					// Slot 0 grows its scale by 0.01 and its glow by 0.1 a frame, up to about 0.1
					// and 1, while targetSlot is zero or more. It shrinks back the same way
					// otherwise.
					if (targetSlot >= 0) {
						if (slotTimers[j1] < 0.1F) {
							slotTimers[j1] += 0.01F;
							slotGlow[j1] += 0.1F;
						}
						slotSpin[j1] = (slotSpin[j1] + 5) % 360;
					} else if (slotTimers[j1] > 0.0F) {
						slotTimers[j1] -= 0.01F;
						slotGlow[j1] -= 0.1F;
						if (slotTimers[j1] <= 0.0F) {
							slotGlow[j1] = 0.0F;
						}
						slotSpin[j1] = (slotSpin[j1] + 5) % 360;
					}
				} else if (j1 == 7) {
					// Slot 7 glows and spins while its attack cooldown is over, and fades while it
					// refills.
					if (game.attackTimes[0] <= 0) {
						slotSpin[j1] = (slotSpin[j1] + 5) % 360;
						if (slotGlow[j1] < 1.0F) {
							slotGlow[j1] += 0.1F;
						}
					} else if (slotGlow[j1] > 0.0F) {
						slotGlow[j1] -= 0.1F;
					}
				}
				break;

			// Ten frames after a press, the slot returns to active.
			case slotFinished:
				slotTimers[j1] += 1.0F;
				if (slotTimers[j1] >= 10F) {
					setSlotState(j1, slotActive);
				}
				break;
			}
			if (slotCooldowns[j1][0] > 0) {
				slotCooldowns[j1][0]--;
			}
		}

		// An equipped slot glows while its deployed unit has no queuedValue left. While a unit is
		// on the field, its cooldown is held at full, so the countdown above starts only once
		// slotIndices no longer refers to a unit.
		for (int i1 = 0; i1 < 3; i1++) {
			if (GameView.saveData.equippedSlot[i1] >= 0) {
				if (game.slotIndices[i1] >= 0) {
					if (game.unitManager.units[game.slotIndices[i1]].queuedValue[0] <= 0.0F) {
						slotSpin[i1 + 4] = (slotSpin[i1 + 4] + 5) % 360;
						if (slotGlow[i1 + 4] < 1.0F) {
							slotGlow[i1 + 4] += 0.1F;
						}
					} else if (slotGlow[i1 + 4] > 0.0F) {
						slotGlow[i1 + 4] -= 0.1F;
					}
					slotCooldowns[i1 + 4][0] = slotCooldowns[i1 + 4][1];
				} else if (slotGlow[i1 + 4] > 0.0F) {
					slotGlow[i1 + 4] -= 0.1F;
				}
			}
		}

	}

	/**
	 * Draws the hero, then the hudLayout id 1 frame bottom-aligned at y 493 with the shake offset.
	 * Id 2 is drawn flashing at double size with alpha 0.05 per shake frame, so 20 frames gives
	 * full alpha. The HP bar is placed from id 2's position, then the intro animation is drawn on
	 * top.
	 */
	public void drawFrameOverlay() {
		float f = 0.0F;
		int j = -1;
		drawBackground();
		j = findSlotIndex(1);
		if (j >= 0) {
			hud.drawSprite(BattleScene2.hudLayout.sheet, j, -4F
					+ shakeX, 493 - BattleScene2.hudLayout.sheet.frames[j].height
					+ shakeY + baseY);
		}
		j = findSlotIndex(2);
		if (j >= 0 && shakeTimer > 0) {
			f = 0.05F * shakeTimer;
			SpriteRenderer.setColor(f, f, f, f);
			hud.drawSpriteSized(BattleScene2.hudLayout.sheet, j,
					BattleScene2.hudLayout.positions[j][0] + shakeX,
					BattleScene2.hudLayout.positions[j][1] + shakeY
							+ baseY,
					BattleScene2.hudLayout.sheet.frames[j].width * 2,
					BattleScene2.hudLayout.sheet.frames[j].height * 2);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		// j still holds id 2's index here, so the HP bar appears only when that layout entry
		// exists. Its fill is the displayed HP over the maximum.
		if (j >= 0 && hpBarTimer > 0) {
			if (hpBarTimer < 20) {
				f = 0.05F * hpBarTimer;
				SpriteRenderer.setColor(f, f, f, f);
			}
			float f1 = BattleScene2.hudLayout.positions[j][0]
					+ BattleScene2.hudLayout.sheet.frames[j].width
					- resources.interfaceSprites.frames[20].width / 2;
			float f2 = BattleScene2.hudLayout.positions[j][1] + 13F;
			hud.drawSprite(resources.interfaceSprites, 20, f1, baseY + f2);
			float f3 = resources.interfaceSprites.frames[21].width * fillLevels[2]
					/ fillLevels[1];
			hud.drawSpriteRegion(resources.interfaceSprites, 21, 3F + f1,
					4F + f2 + baseY, 0.0F, 0.0F, f3,
					resources.interfaceSprites.frames[21].height);
			f1 = f1 + resources.interfaceSprites.frames[20].width / 2;
			hud.drawDigits(f1, f2 - 1.0F + baseY,
					(int) fillLevels[2], resources.defaultSprites, -3, 0, 20,
					16);
			if (hpBarTimer < 20) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
		if (animRunning) {
			hud.drawAnim(ufoAnim, 0.0F, 0.0F, introFrame);
		}
	}

	/**
	 * Handles only active slots while no target is active. The slot starts its press bounce even
	 * when the action below cannot run.
	 */
	private void updateFrameSlotAction(int i) {
		if (slotStates[i] != slotActive || game.activeTarget >= 0) {
			return;
		}
		setSlotState(i, slotFinished);
		switch (i) {
		case 1:
		case 2:
		case 3: {
			int j = i - 1;
			// Needs enough gauge and a finished cooldown. On success it spawns the unit at its
			// saved level, pays the cost and restarts the cooldown.
			if (gauges[0] >= slotCosts[j] && slotCooldowns[i][0] <= 0) {
				Sound.PlayEffSnd(13);
				game.unitManager.spawnUnit(j, false, false,
						GameView.saveData.unitLevels[GameView.saveData.heroIndex][j],
						-1, -1, 0);
				gauges[0] -= slotCosts[i - 1];
				slotCooldowns[i][0] = slotCooldowns[i][1];
			}
			break;
		}

		case 4:
		case 5:
		case 6: {
			int j = i - 4;
			if (getSlotItemType(j) >= 0 && game.slotIndices[j] != -100) {
				// A slot whose unit is not on the field spawns the equipped unit if its cooldown
				// is over. A deployed unit with slowTimer above zero and no queuedValue left is
				// released instead.
				if (game.slotIndices[j] == -1) {
					if (slotCooldowns[i][0] <= 0) {
						Sound.PlayEffSnd(13);
						UnitSlot unitslot = GameView.saveData.unitSlots
								.get(GameView.saveData.equippedSlot[j]);
						game.unitManager.spawnUnit(unitslot.unitType, false, true,
								unitslot.starLevel, j, -1, unitslot.extraValue);
						game.unitManager.selectSlot(4);
					}
					break;
				}
				UnitState unitstate = game.unitManager.units[game.slotIndices[j]];
				if (unitstate.slowTimer > 0.0F && unitstate.queuedValue[0] <= 0.0F) {
					game.unitManager.releaseUnit(game.slotIndices[j]);
				}
			}
			break;
		}

		case 7:
			// Needs a special charge left, a finished attack cooldown and no skill animation
			// already queued.
			if (GameView.saveData.specialCount[GameView.saveData.heroIndex] > 0
					&& game.attackTimes[0] <= 0 && queuedEffect < 0) {
				startEffectQueue(0);
			}
			break;

		case 9:
			// Only after autoPlay (the start animation played) does slot 9 pause and open popup 160.
			if (game.autoPlay) {
				BattleStage.paused = true;
				game.gameContext.popupManager.showPopup(160);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Tests slots 1 to 10 in order and handles only the first hit. Each slotRects entry is padded
	 * by 5 on its first two values and 10 on its last two. Slot 0 never receives touches.
	 */
	public boolean onTouch(float f, float f1) {
		for (int i = 1; i < MAX_SLOTS; i++) {
			if (i >= 4 && i <= 6 && game.slotIndices[i - 4] == -100
					&& MathUtil.inside(BattleScene.slotRects[i][0] - 5F,
							BattleScene.slotRects[i][1] - 5F,
							BattleScene.slotRects[i][2] + 10F,
							BattleScene.slotRects[i][3] + 10F, f, f1)) {
				updateFrameSlotAction(i);
				return true;
			}
			if (MathUtil.inside(BattleScene.slotRects[i][0] - 5F,
					BattleScene.slotRects[i][1] - 5F,
					BattleScene.slotRects[i][2] + 10F,
					BattleScene.slotRects[i][3] + 10F, f, f1)) {
				updateFrameSlotAction(i);
				return true;
			}
		}

		return false;
	}

	// Counters the unit pool keeps on this HUD: the checked hit counter with its encoding, the
	// damage display mode, auto-deploy, and the hit flash of the stage.
	public int netStatus;
	public int netCounter;
	public int netCode;
	public int damageMode;
	public boolean autoDeploy;
	public int hitFlashTimer;

	/** The unit code of the item in slot i, as the unit pool spawns it. */
	public int findSlotUnit(int i) {
		return getSlotItemType(i);
	}

	/**
	 * Draws only the burnPower overlay, through drawBonusOverlay.
	 */
	public void drawHpBar(UnitState unit) {
		drawBonusOverlay(unit);
	}

	/**
	 * Draws the status overlays through drawUnitOverlays.
	 */
	public void drawStatusIcons(UnitState unit) {
		drawUnitOverlays(unit);
	}

	/** The ground strip with its slots, the hero, and the HUD items over the field. */
	public void drawHud() {
		// Unlike drawSlotIcons, this draws the wave whatever save rate 6 holds.
		drawSlotBar();
		drawWave();
		drawFrameOverlay();
	}

	/**
	 * Draws the current frame of the start animation through drawFrame.
	 */
	public void drawEndingAnim() {
		drawFrame();
	}
}
