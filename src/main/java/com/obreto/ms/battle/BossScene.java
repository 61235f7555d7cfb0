/*
 * Runs a timed, distance-scored battle against spawned enemies. Idle shows a result until the
 * board lets it move on. State 1 updates units, shots and effects and spawns enemies on two
 * cooldowns. State 2 shows an overlay whose button sends command 355, after which the next frame
 * releases assets, shows screen 23 and ends the scene. advance turns accumulated distance into a
 * level and that level's score range.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle3.OverLevelScreen;
import com.obreto.ms.kr.battle3.UnitManager;

public class BossScene {
	public static final int MAX_TIME = 90;
	public GameView game;
	public SpriteRenderer graphics;
	public TextRenderer view;
	public OverLevelScreen board;
	/**
	 * Sounds z00 to z13 take ids 0 to 13, so general sounds start at 14.
	 */
	static final int BASE_ID = 14;
	public UnitManager enemies;
	public ProjectileManager hud;
	public int[] spawnCounts;
	public int timer;
	int fireCooldown;
	int bombCooldown;
	public int state;
	public boolean finishRequested;
	boolean ended;
	public boolean started;
	public int[] slotIds;
	/**
	 * These arrays are static and reallocated by every constructor, so all instances share the
	 * newest ones.
	 */
	public static int[] comboCounts;
	public static int sharedIndex;
	public float shakeX;
	public float shakeY;
	public float shakeAmount;
	public int encodedScore;
	public static final int STATE_IDLE = 0;
	public static final int STATE_SHOW = 1;
	public static final int STATE_PLAY = 2;
	public int totalDistance;
	int baseScore;
	public int rangeStart;
	public int rangeEnd;
	public int spawnInterval;
	public int encodedLevel;

	public BossScene(GameView game) {
		this.game = game;
		graphics = GameView.renderer;
		view = game.sceneDrawer;
		board = new OverLevelScreen(this);
		enemies = new UnitManager(this);
		hud = this.game.battleScene.projectiles;
		actorManager = hud;
		spawnCounts = new int[2];
		slotIds = new int[4];
		comboCounts = new int[3];
		sharedIndex = 0;
	}

	public void reset() {
		// groundY belongs to the imported battle scene class, not to this one.
		BattleScene.groundY = 491;
		slotIds[3] = slotIds[2] = slotIds[1] = slotIds[0] = -1;
		hud.clear();
		board.reset();
		enemies.reset();
		// At 60000, the spawn cooldowns below use their longest ranges for as long as
		// spawnCounts[0] stays at or above 40000.
		spawnCounts[1] = spawnCounts[0] = 60000;
		encodedScore = NativeUtils.Net_Encode(spawnCounts[0]);
		finishRequested = false;
		encodedLevel = NativeUtils.Net_Encode(board.scores[1]);
		timer = MAX_TIME;
		totalDistance = 0;
		shakeX = shakeY = shakeAmount = 0;
		bombCooldown = fireCooldown = 0;
		bombCooldown = MathUtil.random(40) + 20;
		started = false;
		state = STATE_IDLE;
		ended = false;
		comboCounts[2] = comboCounts[1] = comboCounts[0] = 0;
		spawnInterval = 250;
	}

	public void onEnter() {
		board.loadTextures();
		enemies.loadSprites();
		loadSprites();
	}

	public void release() {
		board.releaseTextures();
		enemies.releaseSprites();
		Sound.DeleteAllSound();
	}

	private void loadSprites() {
		int set = BASE_ID;
		for (int i = 0; i < BASE_ID; i++)
			game.queueSoundEvent(String.format("z%02d", i), i);

		MathUtil.fill(enemies.generalUnitIds, 0);
		// Each slot with a block gets three ids in a row, named by block % 1000. With 1005 in slot
		// 0 and 3 in slot 2, slot 0 gets 14 to 16 (h_drop_05 first) and slot 2 gets 17 to 19,
		// while slots 1 and 3 keep -1.
		for (int i = 0; i < 4; i++) {
			int idx = board.getSlotBlock(i);
			enemies.generalUnitIds[i] = -1;
			if (idx >= 0) {
				game.queueSoundEvent(String.format("h_drop_%02d", idx % 1000),
						set);
				enemies.generalUnitIds[i] = set;
				set++;
				game.queueSoundEvent(String.format("h_skill_%02d", idx % 1000),
						set);
				set++;
				game.queueSoundEvent(String.format("h_die_%02d", idx % 1000),
						set);
				set++;
			}
		}
		MessageDialog.game.setBackgroundMusic(6, true);
	}

	public void advance(float amount) {
		board.gaugeValues[0] = distanceScore(totalDistance);
		totalDistance += (int) amount;
		int level = distanceScore(totalDistance);
		// The level is rebuilt from zero on every call. Levels up to 30 cost 250 each, up to 60
		// cost 500, up to 90 cost 800, up to 120 cost 1200, up to 150 cost 1500, and later ones
		// 1800. A score of 10000 fills the first tier with 7500, then adds 2500 / 500 = 5 for
		// level 35, with range 10000 to 10500 and spawn interval 500.
		board.scores[1] = 0;
		baseScore = 0;
		level = addProgress(level, 30, 250);
		level = addProgress(level, 60, 500);
		level = addProgress(level, 90, 800);
		level = addProgress(level, 120, 1200);
		level = addProgress(level, 150, 1500);
		int remaining = level;
		// Only score left over after level 150 reaches here, and it is counted in steps of 1800
		// from baseScore.
		if (remaining > 0) {
			board.scores[1] = (int) (remaining / 1800.0f) + board.scores[1];
			rangeStart = baseScore
					+ (board.scores[1] - 150)
					* 1800;
			rangeEnd = baseScore
					+ (board.scores[1] + 1 - 150)
					* 1800;
		}
		// No branch covers levels up to 30, so spawnInterval keeps its earlier value there (250
		// after reset).
		if (board.scores[1] > 150)
			spawnInterval = 1800;
		else if (board.scores[1] > 120)
			spawnInterval = 1500;
		else if (board.scores[1] > 90)
			spawnInterval = 1200;
		else if (board.scores[1] > 60)
			spawnInterval = 800;
		else if (board.scores[1] > 30)
			spawnInterval = 500;
		encodedLevel = NativeUtils
				.Net_Encode(board.scores[1]);
		board.gaugeValues[1] = distanceScore(totalDistance);
		board.flashTimer = 10;
		// scores[0] is not updated here, so the tick is raised on every advance while the levels
		// differ.
		if (board.scores[0] != board.scores[1] && board.frameTick < 200) {
			board.frameTick = 200;
		}
	}

	// d / ln d, or 0 where ln d is not positive.
	private int distanceScore(int d) {
		// 100 gives 21 and 1000 gives 144.
		return d <= 1 ? 0 : (int) (d / Math.log(d));
	}

	// Adds levels for one tier (30 levels of "base" each, capped at
	// "threshold"); returns what is left over once the tier is full, else 0.
	private int addProgress(int remaining, int threshold, int base) {
		int result = 0;
		if (remaining > 0) {
			board.scores[1] += remaining / base;
			if (board.scores[1] >= threshold) {
				result = remaining - base * 30;
				baseScore += base * 30;
				board.scores[1] = threshold;
			} else {
				// The range is the score interval of the current level: baseScore plus the tier's
				// levels reached so far, times base.
				rangeStart = baseScore
						+ (board.scores[1]
								- threshold + 30)
						* base;
				rangeEnd = baseScore
						+ (board.scores[1]
								+ 1 - threshold + 30)
						* base;
			}
		}
		return result;
	}

	public void updateFrame() {
		if (ended) {
			game.drawLoading();
			return;
		}
		graphics.setColor(0, 0, 0, 255);
		graphics.fillRect(0, 0,
				Screen.designWidth, Screen.designHeight);
		if (shakeAmount > 0.0f)
			graphics.setOffset(shakeX, shakeY);
		board.drawGauge();
		enemies.drawEnemyUnits();
		board.drawPassiveFlash();
		enemies.drawPlayerUnits();
		enemies.drawSpecialUnits();
		board.drawSequence();
		board.drawScoreBar();
		game.battleScene.effects
				.drawEffects();
		game.battleScene.projectiles
				.drawAll();
		board.drawWarpEffect();
		if (shakeAmount > 0.0f)
			graphics.setOffset(0, 0);
		// Idle draws the result until advanceResult returns true, then moves to state 1.
		switch (state) {
		case STATE_IDLE:
			board.drawResult();
			if (board.advanceResult())
				state = 1;
			break;
		case STATE_SHOW:
			board.update();
			enemies.updateUnits();
			game.battleScene.projectiles.updateAll();
			game.battleScene.effects.updateEffects();
			// Spawning needs fewer than 21 units and adds at most one enemy per frame; the bomb
			// counter counts down only on frames when the fire check fails.
			if (enemies.unitCount < 5 * 4 + 1) {
				// The post-decrement tests the old value, so a cooldown of 90 spawns on the 92nd
				// frame.
				if (fireCooldown-- < 0) {
					enemies.spawnEnemy();
					// A higher spawnCounts[0] gives longer pauses: fire waits 90, 110 or 130 plus
					// a random part, and bombs 170, 200 or 250.
					if (spawnCounts[0] < 15000)
						fireCooldown = MathUtil.random(20) + 90;
					else if (spawnCounts[0] < 30000)
						fireCooldown = MathUtil.random(25) + 110;
					else
						fireCooldown = MathUtil.random(30) + 130;
				} else if (bombCooldown-- < 0) {
					enemies.spawnEnemy();
					if (spawnCounts[0] < 20000)
						bombCooldown = MathUtil.random(20) + 170;
					else if (spawnCounts[0] < 40000)
						bombCooldown = MathUtil.random(30) + 200;
					else
						bombCooldown = MathUtil.random(40) + 250;
				}
			}
			break;
		case STATE_PLAY:
			board.drawOverlay();
			board.updateIntro();
			game.uiManager.popupLayer.refresh();
			if (finishRequested) {
				release();
				game.showScreen(23);
				ended = true;
			}
			break;
		default:
			break;
		}
	}

	public void setState(int s) {
		state = s;
	}

	/** The answer to the battle's end (type 233) shows its result: state 2, STATE_PLAY. */
	public void refreshMine(int s) {
		setState(s);
	}

	public void onCommand(int commandId) {
		switch (commandId) {
		// alert accepted: leave the scene on the next frame
		case 355:
			finishRequested = true;
			break;
		}
	}

	public void onTouch(TouchEvent inputEvent) {
		// Touches are dropped after the finish request or the end, and only state 0 is handled.
		if (finishRequested)
			return;
		if (ended)
			return;
		if (inputEvent.state == 0) {
			if (state == STATE_PLAY && board.introState == 1) {
				// Frame 25 is centred across the 1200-wide layout around y 358; frame 26 at 491,
				// 210 inside it sends command 355, and the method returns so the slots get
				// nothing.
				float offX = (1200 - board.overlevelImage.frames[25].width) / 2;
				float offY = 358 - (board.overlevelImage.frames[25].height / 2);
				game.uiManager.popupLayer
						.handleTouch(board.overlevelImage,
								26, offX + 491, offY + 210,
								355,
								inputEvent);
				return;
			}
			// Slots react to touches only in state 1.
			if (state == STATE_SHOW)
				board.hitTestSlot(
						inputEvent.posX,
						inputEvent.posY);

		}
	}

	/** The shots of the boss battle under the name its unit manager uses. */
	public ProjectileManager actorManager;
}
