/*
 * Runs one lane battle scene. The constructor borrows the game's shot manager and turn. reset
 * clears all counters and must come before update, and onEnter loads assets and queues sounds. On
 * its first call after reset, update spawns the party. Each update then draws the layers and,
 * unless frozen, runs stepCount simulation steps. Command 354 sets startExit, which update acts on
 * only while paused: it releases assets, shows screen 24 and ends the scene, so later updates draw
 * only the loading screen and touches are ignored.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.battle.BattleTurn;
import com.obreto.ms.kr.battle2.BattleHud;
import com.obreto.ms.kr.battle2.BattleManager;

public class BattleScene {
	/**
	 * Sounds w00 to w31 take ids 0 to 31, so hero sounds are queued from id 32.
	 */
	public static final int WINDOW_COUNT = 32;
	public static boolean paused;
	public static float shake;
	public static boolean frozen;
	public GameView game;
	public SpriteRenderer graphics;
	public TextRenderer view;
	public BattleHud board;
	public BattleManager effects;
	public ProjectileManager hud;
	public BattleTurn camera;
	public int selected;
	public float power;
	public int[] targetIds;
	public int encodedPower;
	public int[] lastPos;
	public int[] spriteIds;
	public float shakeY;
	public float shakeX;
	public boolean startExit;
	boolean initialized;
	public boolean ended;
	int stepCount;
	public int activeLane;
	public int[] laneHits;
	public int slot;
	public float[] laneOffsetX;
	public float[] laneOffsetY;
	public boolean laneActive[];
	public int[] laneCount;

	public BattleScene(GameView game) {
		ended = false;
		this.game = game;
		graphics = GameView.renderer;
		view = game.sceneDrawer;
		board = new BattleHud(this);
		effects = new BattleManager(this);
		// Shots and turn are taken from game.battleScene, not created here, so that object must
		// exist before this constructor runs, and both scenes then work on the same managers.
		hud = this.game.battleScene.projectiles;
		camera = this.game.battleScene.turn;
		summons = unitManager = unitController = effects;
		projectiles = hud;
		stage = camera;
		// laneDelays already holds its array here because Java runs field initializers before the
		// constructor body; laneTimers becomes that same array.
		laneTimers = laneDelays;
		targetIds = new int[3];
		lastPos = new int[2];
		spriteIds = new int[2];
		// Nine offsets, three per lane, indexed lane * 3 + col as decayOffsets reads them.
		laneOffsetX = new float[9];
		laneOffsetY = new float[9];
		laneActive = new boolean[3];
		laneHits = new int[3];
		laneCount = new int[3];
	}

	public void reset() {
		shake = shakeX = shakeY = 0;
		lastPos[1] = lastPos[0] = 0;
		camera.startBoss();
		hud.clear();
		// Both sprite ids get one value computed from the selected hero and that hero's level.
		spriteIds[1] = spriteIds[0] = UpgradeCurve.calcTimeLimit(
				game.saveData.heroIndex,
				game.saveData.levels[game.saveData.heroIndex]);
		targetIds[2] = targetIds[1] = targetIds[0] = -1;
		board.reset();
		startExit = frozen = paused = ended = false;
		selected = -1;
		// Two simulation steps run per update call.
		stepCount = 2;
		activeLane = 0;
		slot = 0;
		power = 0;
		encodedPower = NativeUtils.Net_Encode((int) power);
		for (int i = 0; i < 9; i++)
			laneOffsetX[i] = laneOffsetY[i] = 100;
		for (int i = 0; i < 3; i++) {
			laneHits[i] = -1;
			laneActive[i] = false;
			laneCount[i] = 0;
		}
		effects.reset();
		// Cleared last so the next update spawns the party again.
		initialized = false;
	}

	public void release() {
		effects.releaseAssets();
		board.releaseResources();
		Sound.DeleteAllSound();
		game.uiManager.popupLayer.clear();
	}

	public void onEnter() {
		effects.loadAssets();
		board.loadResources();
		loadSprites();
	}

	public void loadSprites() {
		for (int i = 0; i < WINDOW_COUNT; i++)
			game.queueSoundEvent(String.format("w%02d", i), i);
		MathUtil.fill(effects.generalTiers, 0);
		// Each hero takes three ids in a row after the window sounds: hero 0 gets 32, 33 and 34
		// for drop, skill and die, and hero 1 gets 35 to 37; generalTiers keeps each drop id and
		// stays 0 past heroCount.
		int set = WINDOW_COUNT;
		for (int i = 0; i < game.heroCount; i++) {
			game.queueSoundEvent(String.format("h_drop_%02d", i), set);
			effects.generalTiers[i] = set;
			set++;
			game.queueSoundEvent(String.format("h_skill_%02d", i), set);
			set++;
			game.queueSoundEvent(String.format("h_die_%02d", i), set);
			set++;
		}
		MessageDialog.game.setBackgroundMusic(7, true);
	}

	public boolean validateData() {
		boolean pass = true;
		int i;
		for (i = 0; i < 3; i++) {
			// A negative party index marks an empty slot; the first invalid unit requests scene
			// 10000 and returns false without the save-wide check below.
			if (game.saveData.partyIndices[i] >= 0) {
				if (!UnitSlot.isEncodedValid(game.saveData.units
						.get(game.saveData.partyIndices[i]))) {
					System.err.println("ERROR_WRONG_DATA H= " + game.saveData.partyIndices[i]);
					game.requestScene(10000);
					pass = false;
					return pass;
				}
			}
		}
		if (BattleSettings.verifyEncoded(game.saveData) == false) {
			System.err.println("ERROR_WRONG_DATA U = " + i);
			game.requestScene(10000);
			pass = false;
		}
		return pass;
	}

	public void setSlot(int index) {
		// Negative indexes are ignored; otherwise lane hit counts go from -1 after reset to 0.
		if (index >= 0) {
			slot = index;
			board.cycleTime = 0;
			for (int k = 0; k < 3; k++)
				laneHits[k] = 0;
		}
	}

	private void decayOffsets() {
		// Called once per step, it lowers by 0.005 the three X offsets of each lane except
		// activeLane; at two steps per update, an offset falls from 100 by 0.01 per update, and Y
		// offsets stay as they are.
		for (int lane = 0; lane < 3; lane++) {
			if (activeLane != lane) {
				for (int col = 0; col < 3; col++) {
					laneOffsetX[lane * 3 + col] -= 0.005f;
				}
			}
		}
	}

	public void update() {
		int step;
		// Plays effect 1 and spawns one unit per filled party slot into the lane of the same
		// index, then applies 4 to the unit just spawned.
		if (!initialized) {
			Sound.PlayEffSnd(1);
			initialized = true;
			for (int lane = 0; lane < 3; lane++) {
				if (game.saveData.partyIndices[lane] >= 0) {
					UnitSlot info = game.saveData.units
							.get(game.saveData.partyIndices[lane]);
					effects.spawnUnit(info.unitType,
							false, true, info.starLevel, lane, 0,
							info.extraValue);
					effects.applyToNewest(4);
				}
			}
		}
		if (ended) {
			game.drawLoading();
			return;
		}
		board.drawBackdrop();
		// The shake offset wraps only world layers and is cleared before the HUD and slots are
		// drawn, so the interface stays still.
		if (shake > 0.0f)
			graphics.setOffset(shakeX, shakeY);
		effects.cleanupDead();
		hud.drawAll();
		if (shake > 0.0f)
			graphics.setOffset(0, 0);
		board.drawSkillEffect();
		board.drawHud();
		board.drawSlots();
		game.battleScene.effects.drawEffects();
		if (shake > 0.0f)
			graphics.setOffset(shakeX, shakeY);
		board.drawEffects();
		if (shake > 0.0f)
			graphics.setOffset(0, 0);
		if (paused) {
			board.drawIntro();
			board.updateIntro();
			game.uiManager.popupLayer.refresh();
			if (startExit) {
				release();
				game.showScreen(24);
				ended = true;
			}
		}
		if (!frozen) {
			for (step = 0; step < stepCount; step++) {
				// slow the turn down as more friendly units are on the field
				camera.speedScale = 1.0f;
				// More than 45 friendly units give 0.005, 31 to 45 give 0.05, 16 to 30 give 0.3,
				// and up to 15 keep 1.0.
				if (effects.friendlyCount > 45)
					camera.speedScale = 0.005f;
				else if (effects.friendlyCount > 30)
					camera.speedScale = 0.05f;
				else if (effects.friendlyCount > 15)
					camera.speedScale = 0.3f;
				board.update();
				hud.updateAll();
				effects.updateAll();
				game.battleScene.effects.updateEffects();
				game.uiManager.popupLayer.refresh();
				if (shake > 0.0f) {
					shakeX = -shake / 2 + MathUtil.random((int) shake);
					shakeY = -shake / 2 + MathUtil.random((int) shake);
					// Starting at 10, shake runs 7.69, 5.92, 4.55, 3.50, 2.69, 2.07, 1.59, 1.23,
					// then 0.94, so it is zeroed on the ninth step.
					shake /= 1.30f;
					if (shake <= 1.0f) {
						shakeX = shakeY = shake = 0;
					}
				}
				camera.isFinished();
				decayOffsets();
			}
		}
		// Mode -1 means no overlay; any other mode is updated and drawn on top.
		if (game.overlay.mode != -1) {
			game.overlay.updateFrame();
			game.overlay.draw();
			game.uiManager.popupLayer.refresh();
		}
	}

	public void onCommand(int commandId) {
		switch (commandId) {
		// alert accepted: leave the scene on the next update
		case 354:
			startExit = true;
			break;
		}
	}

	public void onTouch(TouchEvent e) {
		// A pending popup blocks input, and an active overlay takes touches even after the scene
		// ended.
		if (game.uiManager.pendingPopup >= 0)
			return;
		if (game.overlay.mode != -1) {
			game.overlay.onTouch(e);
			return;
		}
		if (ended)
			return;
		if (e.state == 0) {
			if (paused && board.introState == 1) {
				// Frame 28 is centred across the 1200-wide layout with its middle at y 358; frame
				// 29 at 339, 216 inside it sends command 354, and the board still gets the touch.
				float offX = (1200 - board.mainSprites.frames[28].width) / 2;
				float offY = 358 - (board.mainSprites.frames[28].height / 2);
				game.uiManager.popupLayer
						.handleTouch(board.mainSprites,
								29, offX + 339, offY + 216,
								354, e);
			}
			board.onTouch(e.posX, e.posY);
		}
	}

	// The unit engine, shots and turn under the names that the unit managers use.
	public BattleManager summons;
	public BattleManager unitManager;
	public BattleManager unitController;
	public ProjectileManager projectiles;
	public BattleTurn stage;

	// Frames each lane stays hidden after its generals were stored (BattleManager.saveLaneState),
	// the spawn counters that generals add to when they fall, and the worth of the bonus drop
	// while the server's bonus event runs.
	public int[] laneDelays = new int[3];
	public int[] laneTimers;
	public int[] bonusPoints = new int[2];
	public int bonusValue;

	/** The stage battle replays an arena battle (the guild chat's replay link). */
	public static boolean replayMode;
}
