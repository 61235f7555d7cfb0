/*
 * Runs the battle HUD for one stage. It loads and frees the stage's sprite sheets and keeps three
 * fixed pools of 30 entries: effects, floating numbers or flying icons (the "bullets"), and drops.
 * It draws the lane buttons, the gauges, the hero, the intro bubble, the clear and fail panels and
 * the pause settings screen. updateFrame is the per-frame step: it advances the hero's
 * run/stop/idle state, the skill animation, the pools, the spending and health gauges, the lane
 * button animations, the scripted intro and the auto modes. Most draw methods only read that
 * state, but drawControls also advances the pending-start sequence, and several register buttons
 * with the UI manager every frame. reset and loadResources must run before the first frame,
 * release frees what loadResources made, and the clear and fail panels step their own resultPhase
 * counter, read by the matching draw and touch methods.
 */
package com.obreto.ms.kr.battle;

import android.opengl.GLES11;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.WeaponOverlay;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.ResultScene;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.ui.GameConfig;
import com.obreto.ms.kr.ui.PriceTables;
import com.obreto.ms.kr.ui.WorldMapScreen;

public class BattleScene2 {
	/**
	 * Item type codes 0 to 8, which spawnItem, updateItems and drawItems switch on. updateItems
	 * rewrites an item's type field as it moves from falling to bobbing to flying home, so the
	 * type names both the kind of drop and the stage it is in.
	 */
	public static final int ITEM_GOLD_DROP = 0;
	public static final int ITEM_GOLD_IDLE = 1;
	public static final int ITEM_GOLD_COLLECT = 2;
	public static final int ITEM_BONUS_DROP = 3;
	public static final int ITEM_BONUS_IDLE = 4;
	public static final int ITEM_BONUS_COLLECT = 5;
	public static final int ITEM_POINT_DROP = 6;
	public static final int ITEM_POINT_IDLE = 7;
	public static final int ITEM_POINT_COLLECT = 8;
	/**
	 * Capacity of each pool. The constructor and the spawn methods use the literal 30 rather than
	 * this name, so a change must be made in all of those places.
	 */
	public static final int POOL_SIZE = 30;

	/**
	 * Effect type codes 0 to 7, which spawnEffect, updateEffect and drawEffect switch on.
	 * updateBullet spawns EFFECT_BLAST from the type 17 animation.
	 */
	public static final int EFFECT_SHOT = 0;
	public static final int EFFECT_SHOT_HIT = 1;
	public static final int EFFECT_DEBRIS = 2;
	public static final int EFFECT_SPARK = 3;
	public static final int EFFECT_FRAGMENT = 4;
	public static final int EFFECT_BURST = 5;
	public static final int EFFECT_FLASH = 6;
	public static final int EFFECT_BLAST = 7;

	/**
	 * Codes 0 to 17. spawnBullet, updateBullet and drawBullet switch on bullet types over the same
	 * range, and spawnNumber and spawnDamageText pass their type straight through to spawnBullet.
	 */
	public static final int POPUP_DAMAGE = 0;
	public static final int POPUP_GUARD = 1;
	public static final int POPUP_BADGE_FIRST = 2;
	public static final int POPUP_BADGE_SECOND = 3;
	public static final int POPUP_BADGE_THIRD = 4;
	public static final int POPUP_BADGE_FOURTH = 5;
	public static final int POPUP_HEAL = 6;
	public static final int POPUP_CRITICAL = 7;
	public static final int POPUP_ITEM_GUARD = 8;
	public static final int POPUP_SCORE = 9;
	public static final int POPUP_RESERVED = 10;
	public static final int POPUP_BIG_DAMAGE = 11;
	public static final int POPUP_LABEL_FIRST = 12;
	public static final int POPUP_LABEL_SECOND = 13;
	public static final int POPUP_POINT_GAIN = 14;
	public static final int POPUP_POINT_LOSS = 15;
	public static final int POPUP_SPIN = 16;
	public static final int POPUP_ANIMATION = 17;

	/**
	 * Lane count. lineStates, lineValues, lineGlow, lineAngles and lineCooldown all have 11
	 * entries, one per HUD button, indexed like BattleScene.slotRects.
	 */
	private static final int SLOT_COUNT = 11;
	/**
	 * Values of state as setHeroState handles them: 0 runs, 1 stops, 2 idles. Any other value
	 * leaves the frame range unchanged and only clears the camera offsets.
	 */
	private static final int HERO_NONE = -1;
	private static final int HERO_RUN = 0;
	private static final int HERO_STOP = 1;
	private static final int HERO_IDLE = 2;

	/**
	 * Static, so every instance shares it. When it is set, drawBannerAt shows a fourth reward icon
	 * and moves the other three 58 pixels left.
	 */
	public static boolean showExtraPanel;
	/**
	 * Static and replaced by each constructor call. drawHero, drawHeroSkill, drawFrame and
	 * updateHeroSway find their entries in it by id through findHudIndex.
	 */
	public static SpriteGroup hudLayout;
	public static boolean pendingFlag = false;
	/**
	 * Static shake countdown for the hint bubble. updateHintStrip starts it at 60 when a hint
	 * begins and divides it by 1.2 each frame.
	 */
	private static float flashTimer;

	final int STEP_DROP = 0;
	final int STEP_BOUNCE = 1;
	final int STEP_SETTLE = 2;
	final int STEP_GROW = 3;
	final int STEP_SHRINK = 4;
	final int STEP_SHOW = 5;
	/**
	 * Values held in lineStates: -1 hidden, 0 sliding up into place, 1 resting, 2 playing the
	 * press bounce. setLineState writes them and drawHudIcon and updateFrame read them.
	 */
	public final int LINE_HIDDEN = -1;
	public final int LINE_SLIDE_IN = 0;
	public final int LINE_IDLE = 1;
	public final int LINE_PRESSED = 2;

	public ImageSheet interfaceSprites;
	public ImageSheet defaultSprites;
	public ImageSheet soldierSprites;

	SpriteList heroSprite;
	public SpriteList shotSprite;
	public SpriteList shotHitSprite;
	SpriteList startSprite;
	public SpriteList heroSkillSprite;
	SpriteList endSprite;
	SpriteList levelUpSprite;
	SpriteList robotSprite;
	SpriteList starSprite;
	SpriteList macroTouchSprite;
	ImageSheet rifleImage;
	ImageSheet[] bubbleImages;
	SpriteList macroBlackSprite;
	public SpriteList resultSprite;

	/**
	 * Frame of heroSprite drawn by drawMacroCursor. It stays within phaseFrom..phaseTo of the
	 * current hero state; the run state holds it at phaseTo once the animation ends.
	 */
	int spriteFrame;
	/**
	 * Hero state, one of the HERO_ values. Only setHeroState writes it, and updateHero and
	 * drawWaveInfo read it.
	 */
	int state;
	int phaseFrom;
	int phaseTo;
	/**
	 * x position on the ground line of the point that the running hero tracks. It starts at 125 on
	 * each run and gains speed * 1.06 pixels per running frame.
	 */
	float orbitPos;
	/**
	 * Angle from the pivot (125, 183) to (orbitPos, groundY), from MathUtil.angle. drawWaveInfo
	 * rotates sprite frame 0 by it, and notifyOrbitStop passes it on when the run stops.
	 */
	float orbitY;
	/**
	 * Spin of sprite frame 1 at the tracked point: +10 degrees per running frame, kept below 360.
	 */
	float orbitAngle;
	/**
	 * Index of the touch held on the field, negative when there is none. Without auto-run, a touch
	 * starts the hero's run and its release stops it.
	 */
	public int touchIndex;
	/**
	 * Run speed factor: 15 normally and 11 with auto-run or ResultScene.pendingSkip. reset sets
	 * it, and lane 10 switches it when auto-run is toggled.
	 */
	public float speed;
	public int stageTimer;
	float heroSwayX;
	float heroSwayBob;
	boolean swayDown;
	public int effectCount;
	public int bulletCount;
	public int itemCount;
	/**
	 * Frames left of the ground shake. Above 10, updateFrame jitters shakeX and shakeY; drawFrame
	 * fades the flash layer by 0.05 per remaining frame.
	 */
	public int shakeTimer;
	/**
	 * updateFrame counts this down only once tutorialStep has reached 10.
	 */
	public int reviveTimer;
	/**
	 * While above zero, drawFrame shows the health bar over the flash layer; during the last 20
	 * frames the bar fades out.
	 */
	public int barFlashTimer;
	/**
	 * Frame of macroBlackSprite while updateEndPhase is in phase 0 or 2. Phase 1 keeps it at 29.
	 */
	int macroStep;
	/**
	 * 0 when idle, 1 while waiting to jump the clear panel to its end, and 2 while waiting to
	 * request the next start. drawControls moves to the next step only after each full run of
	 * macroTouchSprite.
	 */
	public int pendingStart;
	public int pendingTimer;

	private float shakeX;
	private float shakeY;
	/**
	 * Previous floating number handled in the current update pass, and its y. updateBullet uses
	 * them to push close numbers apart; -1 means none yet.
	 */
	private int lastBulletIndex;
	private float lastBulletY;
	/**
	 * The same tracking for bullet types 14 and 15, kept separately with a 10 pixel gap.
	 */
	private int lastUnitIndex;
	private float lastUnitY;
	/**
	 * Soldier lane (0 to 2) that auto-deploy buys next, and the frames it must wait before trying
	 * again.
	 */
	private int queueSlot;
	private int queueDelay;
	/**
	 * Tick of the running hero skill animation, and the index of its next hit in
	 * BattleScene.skillHits.
	 */
	private int commandTick;
	private int commandSlot;
	/**
	 * Passed to drawCenterScaled as the intro bubble's scale. updateBanner grows it to about 1.5,
	 * settles it at 1 and then shrinks it.
	 */
	private float hintAlpha;
	private int hintSprite;
	/**
	 * Bounce counter for result phases 0 to 2. It starts at 700 and settles at 0 before the panel
	 * grows.
	 */
	private float popY;
	/**
	 * Passed to drawBannerAt and drawResultPanelAt as the horizontal and vertical scale. Both
	 * reach exactly 1 when phase 5 begins.
	 */
	private float panelScale;
	private float panelAlpha;
	private float popSpeed;
	/**
	 * Counts up to 30 in phases 6 and 10. It is not reset between those phases.
	 */
	private int rewardWaitTimer;

	/**
	 * Frames since reset. It drives the scripted intro events in updateFrame and is the frame of
	 * the start animation.
	 */
	public int frameCount;
	/**
	 * Next row of battleTurn.pendingEvents to spawn at frames 15 and 90.
	 */
	public int spawnIndex;
	/**
	 * True until the start animation has played. Clearing it also sets battleTurn.running.
	 */
	public boolean introPlaying;
	/**
	 * -1 while no hero skill animation runs; otherwise the type that startMacro received.
	 */
	public int commandIndex;
	/**
	 * Frame counter, step and visibility of the intro speech bubble. A step of 0 to 2 picks the
	 * image set, and -1 marks that the bubble has finished growing.
	 */
	public int introFrame;
	public int introStep;
	public boolean introVisible;
	public float viewOffsetY;
	/**
	 * Phase of the clear panel (0 to 11) or the fail panel (0 to 5). The draw and touch methods
	 * test it with >= to reveal parts step by step.
	 */
	public int resultPhase;
	int bannerFrame;
	/**
	 * Rotations of the two glows behind the reward icons, their shared alpha, and the fade of the
	 * burst behind the earned reward.
	 */
	float glowAngleA;
	float glowAngleB;
	float glowAlpha;
	float rewardFade;
	/**
	 * Countdown before auto-deploy places the next equipped unit. reset starts it at 120, and -1
	 * stops it until the next reset.
	 */
	public int autoDeployTimer;
	/**
	 * x of the "appeared" banner, which updateFrame moves piecewise linearly through
	 * BattleScene.fanfarePositions.
	 */
	public float fanfareX;
	/**
	 * Pixels that a settings slider knob can travel; reset computes it from the track and knob
	 * frames.
	 */
	public float sliderRange;
	/**
	 * Full tower health that updateFrame measures its 70, 40 and 20 percent warnings against.
	 */
	public int towerTotal;

	/**
	 * Score as counted up on the clear panel. It never exceeds context.score.
	 */
	private int displayedScore;
	/**
	 * Frame of the level-up animation, or -1 when none is playing.
	 */
	private int levelUpTimer;
	/**
	 * Makes the count-up sound play on every third frame of the score count.
	 */
	private int sfxTick;
	/**
	 * Frame of the "appeared" banner (-1 when none), its text index into StageText.textPool, and
	 * its icon; an icon of 0 or less means no icon.
	 */
	private int fanfareFrame;
	private int fanfareIndex;
	private int fanfareIconIndex;
	/**
	 * Frame counter for the tutorial prompts in updateEventTrigger, restarted after each prompt.
	 */
	private int macroTick;
	/**
	 * Which bubble image drawHintStrip shows, and how long it has been shown. A timer of 100 means
	 * the bubble is hidden.
	 */
	private int hintIndex;
	private int hintTimer;
	/**
	 * Random offset of the hint bubble while flashTimer runs.
	 */
	private float shakeOffsetX;
	private float shakeOffsetY;

	/**
	 * When set, drawTopBar draws this button and a highlight over it. The highlight's alpha is
	 * macroFade, which updateFrame lowers by 0.1 a frame.
	 */
	public boolean showMacroButton = false;
	public float macroFade = 0.0F;

	Screen context;
	SpriteRenderer painter;
	TextRenderer textPainter;
	int screenWidth;
	int screenHeight;

	/**
	 * [0] is the x nudge of the hero sprite and [1] the direction flag of its wobble. setHeroState
	 * clears both.
	 */
	float[] cameraOffset;
	/**
	 * Preallocated pools. The live entries are the first effectCount, bulletCount and itemCount
	 * slots, kept packed by the remove methods.
	 */
	SpriteEffect[] effects;
	SpriteEffect[] bullets;
	SpriteEffect[] items;
	/**
	 * Health gauge: [0] current, [1] maximum, [2] the value shown (it eases toward [0]), [3] gain
	 * per frame.
	 */
	public float[] progressBar;
	/**
	 * Per lane: its LINE_ state, the value its animation runs on, its glow alpha, and its glow
	 * rotation in degrees.
	 */
	private int[] lineStates;
	private float[] lineValues;
	private float[] lineGlow;
	private int[] lineAngles;
	/**
	 * Per lane {frames left, full cooldown}. Lanes 1 to 3 are the soldier buttons and lanes 4 to 6
	 * the unit buttons.
	 */
	private int[][] lineCooldown;
	/**
	 * Spending gauge: [0] current, [1] maximum, [2] the value shown, [3] regeneration per frame.
	 * Buying a soldier subtracts its lineCost from [0].
	 */
	public float[] hpBar;
	/**
	 * Cost of soldier lanes 1 to 3, stored at indices 0 to 2.
	 */
	private int[] lineCost;
	/**
	 * Indexed [side][entry][field]: side 0 is allies and side 1 enemies. Each side holds up to 5
	 * entries of {row, col, 0, frame, slot}, and queueCounts holds how many are used.
	 */
	private int[][][] queuedUnits;
	public int[] queueCounts;
	/**
	 * [0] is the robotSprite frame on the clear panel; [1] counts the frames since phase 8 began.
	 */
	int[] resultAnim;
	int gearFrame;
	/**
	 * Knob offsets of the music and effect sliders on the settings screen.
	 */
	public float[] sliderOffsets;
	public boolean[] flags;
	/**
	 * Hints already shown: entry 1 for low health, entries 2 to 4 for the tower thresholds.
	 */
	private boolean[] warnedFlags;
	/**
	 * Vertical shift of the control panel. Button id 7 is only placed while it is zero.
	 */
	public float hudOffsetY;
	/**
	 * -1 when off, 0 while the black screen fades in, 1 while it is held, 2 while it fades out;
	 * see updateEndPhase.
	 */
	public int endPhase;
	/**
	 * Frames spent in end phase 1 since the last "finished" message.
	 */
	int idleTimer;

	/**
	 * Preallocates the three 30 slot pools so that spawning never allocates. The remove methods
	 * copy entries down rather than moving objects, so every slot object lives as long as this
	 * HUD. Sizes come from the design resolution, not the device.
	 */
	public BattleScene2(Screen screen) {
		context = screen;
		painter = screen.renderer;
		textPainter = screen.textRenderer;
		screenWidth = Screen.designWidth;
		screenHeight = Screen.designHeight;
		cameraOffset = new float[2];
		effects = new SpriteEffect[30];

		for (int i = 0; i < 30; i++)
			effects[i] = new SpriteEffect();

		bullets = new SpriteEffect[30];

		for (int i = 0; i < 30; i++)
			bullets[i] = new SpriteEffect();

		items = new SpriteEffect[30];

		for (int i = 0; i < 30; i++)
			items[i] = new SpriteEffect();

		progressBar = new float[4];
		lineStates = new int[11];
		lineValues = new float[11];
		lineGlow = new float[11];
		lineAngles = new int[11];
		lineCooldown = new int[11][2];
		hpBar = new float[4];
		lineCost = new int[7];
		queuedUnits = new int[2][5][5];
		queueCounts = new int[2];
		resultAnim = new int[2];
		gearFrame = 0;
		sliderOffsets = new float[2];
		flags = new boolean[2];
		// Overwrites the static layout that every instance shares.
		hudLayout = new SpriteGroup();
		warnedFlags = new boolean[5];

		hudOffsetY = 0.0F;
		// The black-screen overlay starts off.
		endPhase = -1;
		idleTimer = 0;
	}

	/**
	 * Prepares a new stage and must run before the first updateFrame. It reads this hero's
	 * upgrades for the health and spending maxima and the unit levels for lane costs and
	 * cooldowns, then calls resetWaveState. The real spending value starts full while the shown
	 * value starts at 0, so the bar visibly fills over the first frames.
	 */
	public void reset() {
		if (ResultScene.pendingSkip) {
			speed = 11.0F;
		} else {
			speed = 15.0F;
		}

		BattleScene.groundY = 488;
		spriteFrame = 0;
		setHeroState(2);
		touchIndex = -1;
		heroSwayX = 0.0F;
		heroSwayBob = 0.0F;
		swayDown = false;
		shakeTimer = 0;
		viewOffsetY = 0.0F;
		reviveTimer = 0;

		// progressBar[2] only carries the computed health until [0] and [1] are set from it. A
		// gain of 0 in [3] means health does not regenerate unless other code sets [3].
		progressBar[2] = UpgradeCurve.calcHealth(context.player.heroIndex,
				context.player.upgrades[context.player.heroIndex][2]);
		progressBar[1] = progressBar[2];
		progressBar[0] = progressBar[2];
		progressBar[3] = 0.0F;

		// Before tutorial step 10 the spending gauge is fixed at 300, whatever the upgrades are.
		if (context.player.tutorialStep < 10) {
			hpBar[1] = (hpBar[2] = (hpBar[0] = 300.0F));
		} else {
			hpBar[1] = (hpBar[2] = (hpBar[0] = UpgradeCurve.calcCost(context.player.heroIndex,
					context.player.upgrades[context.player.heroIndex][1])));
		}

		// Regeneration per frame is 1/1500 of the maximum. A maximum of 300 gives 0.2 a frame, so
		// an empty gauge refills in 1500 frames.
		hpBar[3] = hpBar[1] / 1500.0F;
		hpBar[2] = 0.0F;
		queueCounts[1] = (queueCounts[0] = 0);
		stageTimer = 0;
		frameCount = 0;
		spawnIndex = 0;
		introPlaying = true;
		commandTick = 0;
		commandSlot = 0;
		commandIndex = -1;
		barFlashTimer = 0;
		introFrame = 0;
		hintAlpha = 0.0F;
		hintSprite = 55;
		introStep = 0;
		introVisible = true;
		fanfareIconIndex = 0;
		queueSlot = 0;

		// Every lane starts hidden with no glow.
		for (int i = 0; i < 11; i++) {
			lineStates[i] = -1;
			lineValues[i] = 0.0F;
			lineGlow[i] = 0.0F;
			lineAngles[i] = 0;
		}

		// Lanes 8 to 10 show at once, and lane 0 starts sliding in below. updateFrame starts the
		// next hidden lane once the previous one is within 120 pixels, so the cascade ends at lane
		// 7 because lane 8 is already showing.
		lineStates[8] = 1;
		lineStates[9] = 1;
		lineStates[10] = 1;
		lineCooldown[0][0] = 0;
		autoDeployTimer = 120;
		fanfareX = 0.0F;
		fanfareIndex = -1;
		// No banner until showFanfare starts one.
		fanfareFrame = -1;
		effectCount = 0;
		bulletCount = 0;
		itemCount = 0;

		// Soldier lanes 1 to 3 take their cost and cooldown from the unit table row for this
		// hero's level of that soldier. Each lane starts ready.
		for (int i = 0; i < 3; i++) {
			int idx = DamageCalc.rowIndex(i, context.player.unitLevels[context.player.heroIndex][i]);
			lineCost[i] = GameView.unitInfos[idx].cost;
			lineCooldown[i + 1][0] = 0;
			lineCooldown[i + 1][1] = GameView.unitInfos[idx].cooldown;
		}

		setLineState(0, 0);
		StageText.formatNumbers(lineCost);
		StageText.initStageText();
		StageText.buildObjectiveText(Screen.recordSlot, true);
		macroTick = 0;

		resetWaveState();

		// Knob travel is the track width minus the knob width. For example, a 200 wide track and a
		// 40 wide knob give 160, and a stored value of 50 puts the knob 80 pixels in.
		sliderRange = GameView.commonImage.frames[25].width - GameView.commonImage.frames[27].width;
		sliderOffsets[0] = sliderRange * GameView.saveData.statValues[1] / 100.0F;
		sliderOffsets[1] = sliderRange * GameView.saveData.statValues[2] / 100.0F;

		// 100 means the hint bubble starts hidden.
		hintTimer = 100;
		hintIndex = 0;
		flashTimer = 0.0F;
		shakeOffsetX = 0.0F;
		shakeOffsetY = 0.0F;
		MathUtil.fill(warnedFlags, false);

		pendingStart = 0;
		pendingTimer = 0;
	}

	/**
	 * Loads every sheet this HUD draws. Each call creates new objects, and release frees exactly
	 * these, so calls must alternate with release.
	 */
	public void loadResources(int stage) {
		// Background music is a base resource number plus the stage index, with one base for
		// difficulty 0 and another for every other difficulty.
		if (WorldMapScreen.difficulty == 0) {
			GameView.playBgm(2131034114 + stage);
		} else {
			GameView.playBgm(2131034127 + stage);
		}

		interfaceSprites = new ImageSheet();
		GameView.loadImage(interfaceSprites, "game_interface0.ida");

		defaultSprites = new ImageSheet();
		GameView.loadImage(defaultSprites, "game_default.ida");

		heroSprite = new SpriteList();
		heroSkillSprite = new SpriteList();
		endSprite = new SpriteList();

		// Hero 0 and every other hero index use separate sheets for the hero, its skill animation
		// and the clear-panel figure.
		if (context.player.heroIndex == 0) {
			GameView.loadSprite(heroSprite, "josuck.fda");
			GameView.loadSprite(heroSkillSprite, "josuck_skill.fda");
			GameView.loadSprite(endSprite, "gameend_josuk.fda");
		} else {
			GameView.loadSprite(heroSprite, "aebong.fda");
			GameView.loadSprite(heroSkillSprite, "aebong_skill.fda");
			GameView.loadSprite(endSprite, "gameend_aebong.fda");
		}

		shotSprite = new SpriteList();
		GameView.loadSprite(shotSprite, "ef_shot00.fda");

		shotHitSprite = new SpriteList();
		GameView.loadSprite(shotHitSprite, "ef_shothit.fda");

		startSprite = new SpriteList();
		GameView.loadSprite(startSprite, "start_ufo.fda");

		soldierSprites = new ImageSheet();
		GameView.loadImage(soldierSprites, "soldierlv.ida");

		levelUpSprite = new SpriteList();
		GameView.loadSprite(levelUpSprite, "gameend_lvup.fda");

		robotSprite = new SpriteList();
		GameView.loadSprite(robotSprite, "gameend_robot.fda");

		starSprite = new SpriteList();
		GameView.loadSprite(starSprite, "gameend_star.fda");

		macroTouchSprite = new SpriteList();
		GameView.loadSprite(macroTouchSprite, "macro_touch.fda");

		macroBlackSprite = new SpriteList();
		GameView.loadSprite(macroBlackSprite, "macro_black.fda");

		// Rifle sheet chosen by this hero's rifle index, written with two digits.
		String resName = String.format("rifle%02d.ida", context.player.rifleIndex[context.player.heroIndex]);

		rifleImage = new ImageSheet();
		GameView.loadImage(rifleImage, resName);

		// Five bubble images whose indices are the hintIndex values that showHint sets (0 to 4).
		// Each image is a variant picked by MathUtil.random.
		bubbleImages = new ImageSheet[5];
		bubbleImages[0] = new ImageSheet();

		resName = String.format("buble_start%03d.ida", MathUtil.random(16));
		GameView.loadImage(bubbleImages[0], resName);

		resName = String.format("buble_tower%03d.ida", MathUtil.random(15));
		bubbleImages[1] = new ImageSheet();
		GameView.loadImage(bubbleImages[1], resName);

		resName = String.format("buble_unit0_%03d.ida", MathUtil.random(15));
		bubbleImages[2] = new ImageSheet();
		GameView.loadImage(bubbleImages[2], resName);

		resName = String.format("buble_unit1_%03d.ida", MathUtil.random(15));
		bubbleImages[3] = new ImageSheet();
		GameView.loadImage(bubbleImages[3], resName);

		resName = String.format("buble_unit2_%03d.ida", MathUtil.random(15));
		bubbleImages[4] = new ImageSheet();
		GameView.loadImage(bubbleImages[4], resName);
	}

	/**
	 * Frees everything loadResources made and nulls the fields, flushing the loader first. Any
	 * draw method would then dereference null, so drawing must wait for the next loadResources.
	 */
	public void release() {
		ResourceLoader.flush();
		ResourceLoader.releaseImage(interfaceSprites);
		interfaceSprites = null;
		ResourceLoader.releaseImage(defaultSprites);
		defaultSprites = null;
		ResourceLoader.releaseSprite(heroSprite);
		heroSprite = null;
		ResourceLoader.releaseSprite(heroSkillSprite);
		heroSkillSprite = null;
		ResourceLoader.releaseSprite(endSprite);
		endSprite = null;
		ResourceLoader.releaseSprite(shotSprite);
		shotSprite = null;
		ResourceLoader.releaseSprite(shotHitSprite);
		shotHitSprite = null;
		ResourceLoader.releaseSprite(startSprite);
		startSprite = null;
		ResourceLoader.releaseImage(soldierSprites);
		soldierSprites = null;
		ResourceLoader.releaseSprite(levelUpSprite);
		levelUpSprite = null;
		ResourceLoader.releaseSprite(robotSprite);
		robotSprite = null;
		ResourceLoader.releaseSprite(starSprite);
		starSprite = null;
		ResourceLoader.releaseSprite(macroTouchSprite);
		macroTouchSprite = null;
		ResourceLoader.releaseSprite(macroBlackSprite);
		macroBlackSprite = null;
		ResourceLoader.releaseImage(rifleImage);
		rifleImage = null;

		for (int i = 0; i < 5; i++) {
			ResourceLoader.releaseImage(bubbleImages[i]);
			bubbleImages[i] = null;
		}
		bubbleImages = null;
	}

	/**
	 * Returns the clear and fail panel animations to their start. reset and resetForContinue both
	 * call it.
	 */
	public void resetWaveState() {
		resultPhase = 0;
		panelScale = 0.0F;
		panelAlpha = 1.0F;
		// The bounce of phases 0 to 2 starts 700 below and settles at 0.
		popY = 700.0F;
		rewardWaitTimer = 0;
		displayedScore = 0;
		levelUpTimer = -1;
		gearFrame = 0;
		bannerFrame = 0;
		// The two glows start at independent random angles.
		glowAngleA = MathUtil.random(360);
		glowAngleB = MathUtil.random(360);
		glowAlpha = 0.0F;
		resultAnim[0] = 0;
		resultAnim[1] = 0;
		rewardFade = 1.0F;
	}

	/**
	 * Draws the gauges and status effects over one unit. Units whose screenPos[0] is the -999
	 * sentinel, and units with levelB 3 or 6, are skipped. Heroes get a large health bar, a skill
	 * gauge and, at statValues[6] 0, a two-part name. Other units get a small bar with their level
	 * icon.
	 */
	public void drawUnitStatus(UnitState unit) {
		if (unit.screenPos[0] != -999.0F && unit.levelB != 3 && unit.levelB != 6) {
			float gradient;
			float barWidth;

			// Fade-in: a fadeTimer of 10 gives 0.5 on all four channels. The color is set back to
			// white further down only under the same condition.
			if (unit.fadeTimer < 20) {
				gradient = 0.05F * unit.fadeTimer;
				SpriteRenderer.setColor(gradient, gradient, gradient, gradient);
			}
			if (unit.fadeTimer > 0) {
				if (unit.isHero) {
					float barX;
					float barY;
					// A grade of 0 or less centers just the bar. A higher grade puts a grade icon
					// (commonImage frame grade + 36) to the bar's left and centers the pair, so
					// the bar moves right by the icon width plus 2.
					if (unit.grade <= 0) {
						barX = unit.screenPos[0] - defaultSprites.frames[11].width / 2;
						barY = unit.screenPos[1] - defaultSprites.frames[11].height / 2;
						// Fill width scales with hp[0]/hp[1]; for example, a 100 pixel fill at 30
						// of 120 health draws 25 pixels. Frame 13 fills enemy bars and frame 12
						// ally bars.
						barWidth = defaultSprites.frames[12].width * unit.hp[0] / unit.hp[1];
						painter.draw(defaultSprites, 11, barX, barY);
						if (unit.isEnemy)
							painter.drawPart(defaultSprites, 13, 4.0F + barX, 2.0F + barY, 0.0F, 0.0F, barWidth, defaultSprites.frames[13].height);
						else
							painter.drawPart(defaultSprites, 12, 4.0F + barX, 2.0F + barY, 0.0F, 0.0F, barWidth, defaultSprites.frames[12].height);

						// skillGauge[0] is the cooldown left out of skillGauge[1], and the drawn
						// part is the recharged share: 25 of 100 left draws three quarters of
						// frame 14. With nothing left, frame 15 shows the full gauge.
						if (unit.skillGauge[0] > 0.0F) {
							float coolWidth = defaultSprites.frames[14].width * (1.0F - unit.skillGauge[0] / unit.skillGauge[1]);
							painter.drawPart(defaultSprites, 14, 4.0F + barX, 13.0F + barY, 0.0F, 0.0F, coolWidth, defaultSprites.frames[14].height);
						} else {
							painter.draw(defaultSprites, 15, 4.0F + barX, 13.0F + barY);
						}
					} else {
						barX = unit.screenPos[0] - (defaultSprites.frames[11].width + GameView.commonImage.frames[37].width + 2) / 2;
						barY = unit.screenPos[1] - defaultSprites.frames[11].height / 2;
						barWidth = defaultSprites.frames[12].width * unit.hp[0] / unit.hp[1];
						painter.draw(GameView.commonImage, unit.grade + 36, barX, barY);
						barX = barX + (GameView.commonImage.frames[37].width + 2);
						painter.draw(defaultSprites, 11, barX, barY);
						if (unit.isEnemy)
							painter.drawPart(defaultSprites, 13, 4.0F + barX, 2.0F + barY, 0.0F, 0.0F, barWidth, defaultSprites.frames[13].height);
						else
							painter.drawPart(defaultSprites, 12, 4.0F + barX, 2.0F + barY, 0.0F, 0.0F, barWidth, defaultSprites.frames[12].height);

						if (unit.skillGauge[0] > 0.0F) {
							float coolWidth = defaultSprites.frames[14].width * (1.0F - unit.skillGauge[0] / unit.skillGauge[1]);
							painter.drawPart(defaultSprites, 14, 4.0F + barX, 13.0F + barY, 0.0F, 0.0F, coolWidth, defaultSprites.frames[14].height);
						} else {
							painter.draw(defaultSprites, 15, 4.0F + barX, 13.0F + barY);
						}
					}
					// statValues[6] of 0 draws the name and the status icon, 1 draws only the
					// icon, and 2 or more draws neither.
					if (context.player.statValues[6] == 0) {
						textPainter.setFont(2, 20, 255, 255, 255, 255);
						textPainter.setOutline(0, 0, 0, 255);

						// The class icon, the white first text and the yellow second text are
						// centered as one line by taking half their total width off the unit's x.
						float textW1 = TextRenderer.textWidth(StageText.textPool[unit.nameIndex], -2.0F);
						barX = unit.screenPos[0] - (GameView.commonImage.frames[5].width + textW1
								+ TextRenderer.textWidth(StageText.textPool[unit.nameIndex + 1], -2.0F)) / 2.0F;
						painter.drawScaled(GameView.commonImage, unit.classIcon + 4, barX, unit.screenPos[1] - 42.0F, 1.0F);
						barX += GameView.commonImage.frames[5].width;
						textPainter.drawText(StageText.textPool[unit.nameIndex], barX, unit.screenPos[1] - 32.0F, -2, 0);

						textPainter.setFont(2, 20, 255, 222, 13, 255);
						textPainter.setOutline(0, 0, 0, 255);
						textPainter.drawText(StageText.textPool[unit.nameIndex + 1], barX + (1.0F + textW1), unit.screenPos[1] - 32.0F, -2, 0);
						// A status icon shows only once the unit has finished spawning and while
						// it is neither stunned, hit nor frozen.
						if (unit.spawnTimer <= 0 && unit.stunEffect[0] <= 0 && unit.statusFlag != 0 && unit.hitTimer <= 0 && unit.freezeTimer <= 0) {
							barX = unit.screenPos[0] - GameView.commonImage.frames[unit.statusIcon].pivotX;
							barY = unit.screenPos[1] - 35.0F - GameView.commonImage.frames[unit.statusIcon].pivotY;
							painter.draw(GameView.commonImage, unit.statusIcon, barX, barY);
						}
					} else if (unit.spawnTimer <= 0 && unit.stunEffect[0] <= 0 && unit.statusFlag != 0 && unit.hitTimer <= 0 && unit.freezeTimer <= 0
							&& context.player.statValues[6] < 2) {
						barX = unit.screenPos[0] - GameView.commonImage.frames[unit.statusIcon].pivotX;
						barY = unit.screenPos[1] - 17.0F - GameView.commonImage.frames[unit.statusIcon].pivotY;
						painter.draw(GameView.commonImage, unit.statusIcon, barX, barY);
					}
				} else {
					// Other units: frame 8 as background, the level icon from soldierSprites
					// (level 1 uses frame 0), and the fill 25 pixels in.
					float barX = unit.screenPos[0] - defaultSprites.frames[8].width / 2;
					float barY = unit.screenPos[1] - defaultSprites.frames[8].height / 2;
					barWidth = defaultSprites.frames[9].width * unit.hp[0] / unit.hp[1];

					painter.draw(defaultSprites, 8, barX, barY);
					painter.draw(soldierSprites, unit.level - 1, 3.0F + barX, 1.0F + barY);
					if (unit.isEnemy)
						painter.drawPart(defaultSprites, 10, barX + 25.0F, barY + 5.0F, 0.0F, 0.0F, barWidth, defaultSprites.frames[10].height);
					else
						painter.drawPart(defaultSprites, 9, barX + 25.0F, barY + 5.0F, 0.0F, 0.0F, barWidth, defaultSprites.frames[9].height);

					if (unit.spawnTimer <= 0 && unit.stunEffect[0] <= 0 && unit.statusFlag != 0 && unit.hitTimer <= 0 && unit.freezeTimer <= 0) {
						barX = unit.screenPos[0] - GameView.commonImage.frames[unit.statusIcon].pivotX;
						barY = unit.screenPos[1] - 10.0F - GameView.commonImage.frames[unit.statusIcon].pivotY;
						painter.draw(GameView.commonImage, unit.statusIcon, barX, barY);
					}
				}
			}
			if (unit.fadeTimer < 20) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			// Spawn effect: it fades over the last 10 frames (a spawnTimer of 5 gives 0.5) and
			// shows frame 360 - 3 * spawnTimer. A timer of 10 shows frame 330, and each step down
			// in the timer moves three frames on.
			if (unit.spawnTimer > 0) {
				float scale;
				if (unit.spawnTimer < 10) {
					scale = unit.spawnTimer * 0.1F;
				} else {
					scale = 1.0F;
				}
				SpriteRenderer.setColor(scale, scale, scale, scale);
				if (unit.isHero) {
					painter.drawAnimScaled(context.field.effectSprite, unit.screenPos[0], unit.screenPos[1] - 70.0F, 1.0F, 360 - unit.spawnTimer * 3);
				} else {
					painter.drawAnimScaled(context.field.effectSprite, unit.screenPos[0], unit.screenPos[1] - 40.0F, 1.0F, 360 - unit.spawnTimer * 3);
				}

				if (unit.spawnTimer < 10) {
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				}
			}
			// stunEffect[1] is the frame to show while stunEffect[0] is positive.
			if (unit.stunEffect[0] > 0) {
				if (unit.isHero) {
					painter.drawAnim(context.field.effectSprite, unit.screenPos[0], unit.screenPos[1] - 60.0F, unit.stunEffect[1]);
				} else {
					painter.drawAnim(context.field.effectSprite, unit.screenPos[0], unit.screenPos[1] - 30.0F, unit.stunEffect[1]);
				}
			}
			if (unit.auraTimer > 0) {
				// Cycles through the 59 frames 204 to 262, with a period of 59 in auraTimer.
				int anim = 262 - unit.auraTimer % 59;
				painter.drawAnim(context.field.effectSprite, unit.screenPos[0], unit.screenPos[1] + 30.0F, anim);
			}
			// These ground-level effects use unit.hpRatio as the x position and groundY plus
			// groundOffset as the y position.
			if (unit.groundEffectFrame > 0) {
				painter.drawAnim(context.field.effectSprite, unit.hpRatio, BattleScene.groundY + unit.groundOffset, unit.groundEffectFrame);
			}
			if (unit.freezeTimer > 0) {
				// 60 - freezeTimer % 58 cycles through frames 3 to 60.
				int anim = 60 - unit.freezeTimer % 58;
				painter.drawAnim(context.field.effectSprite, unit.screenPos[0], unit.screenPos[1] - 50.0F, anim);
			}
			// Beam frames are 772 - beamTimer, drawn halfway between the ground and the unit.
			// Blast frames below are 650 - blastTimer.
			if (unit.beamTimer > 0) {
				painter.drawAnim(context.field.effectSprite, unit.hpRatio, (BattleScene.groundY + unit.screenPos[1]) / 2.0F, 772 - unit.beamTimer);
			}
			if (unit.blastTimer > 0) {
				painter.drawAnim(context.field.effectSprite, unit.hpRatio, BattleScene.groundY + unit.groundOffset, 650 - unit.blastTimer);
			}
		}
	}

	/**
	 * Draws only the overlay animation, frame 786 - overlayTimer, at the unit's ground point.
	 * Several of the forwarding methods at the end call this.
	 */
	public void drawUnitOverlay(UnitState unit) {
		if (unit.overlayTimer > 0) {
			painter.drawAnim(context.field.effectSprite, unit.hpRatio, BattleScene.groundY + unit.groundOffset, 786 - unit.overlayTimer);
		}
	}

	/**
	 * Switches the hero animation to a state and restarts it at the first frame of its range: run
	 * uses frames 40 to 90, stop 91 to 139, idle 0 to 38. Entering run puts the tracked point back
	 * at x 125. Entering stop first reports the current angle to context.projectiles. Every call
	 * clears both camera offsets.
	 */
	public void setHeroState(int state) {
		this.state = state;

		switch (state) {
		case 0:
			phaseFrom = 40;
			phaseTo = 90;
			orbitPos = 125.0F;
			orbitY = MathUtil.angle(125.0F, 183.0F, orbitPos, BattleScene.groundY);
			orbitAngle = 0.0F;
			break;
		case 1:
			notifyOrbitStop();
			phaseFrom = 91;
			phaseTo = 139;
			break;
		case 2:
			phaseFrom = 0;
			phaseTo = 38;
			break;
		default:
			break;
		}
		cameraOffset[1] = 0.0F;
		cameraOffset[0] = 0.0F;

		spriteFrame = phaseFrom;
	}

	/**
	 * Sets a lane's LINE_ state and the value its animation starts from: 190 pixels below for a
	 * slide-in, 0 for rest and for a press.
	 */
	private void setLineState(int index, int kind) {
		switch (kind) {
		case 0:
			lineValues[index] = 190.0F;
			break;
		case 1:
			lineValues[index] = 0.0F;
			break;
		case 2:
			lineValues[index] = 0.0F;
			break;
		default:
			break;
		}
		lineStates[index] = kind;
	}

	/**
	 * Passes the tracked angle, with 0, to projectiles.spawnAtAngle. setHeroState calls it each
	 * time the hero enters the stop state.
	 */
	private void notifyOrbitStop() {
		context.projectiles.spawnAtAngle(orbitY, 0);
	}

	/**
	 * Advances the hero state machine by one frame. A run holds its last frame and wobbles while
	 * it moves the tracked point, ending at the field target (with auto-run), past the right edge,
	 * or (without auto-run) when the touch ends. The stop animation plays once and then the hero
	 * idles. From stop or idle, a touch restarts the run, or with auto-run a field where unitCount
	 * exceeds allyCount and no action runs.
	 */
	private void updateHero() {
		switch (state) {
		case 0:
			if (++spriteFrame > phaseTo) {
				spriteFrame = phaseTo;

				// At the last run frame cameraOffset[0] wobbles: 0, -0.5, -1 (flag set), -0.5
				// (flag cleared), -1, and so on, so it alternates between -0.5 and -1.
				if (cameraOffset[1] == 0.0F) {
					cameraOffset[0] -= 0.5F;
					if (cameraOffset[0] <= -1.0F) {
						cameraOffset[1] = 1.0F;
					}
				} else {
					cameraOffset[0] += 0.5F;
					cameraOffset[1] = 0.0F;
				}
			}

			if (context.autoRun) {
				if (context.field.reachedTarget(orbitPos)) {
					setHeroState(1);
					break;
				}
				// At speed 15 the point moves 15.9 pixels a frame; at 11 it moves 11.66.
				orbitPos += speed + speed * 0.06F;
				orbitY = MathUtil.angle(125.0F, 183.0F, orbitPos, BattleScene.groundY);
				orbitAngle = (orbitAngle + 10.0F) % 360.0F;

				// Once the point is more than 50 pixels past the right edge, the run stops.
				if (orbitPos > screenWidth + 50) {
					setHeroState(1);
				}
				break;
			}
			if (touchIndex < 0) {
				setHeroState(1);
				break;
			}
			orbitPos += speed + speed * 0.06F;
			orbitY = MathUtil.angle(125.0F, 183.0F, orbitPos, BattleScene.groundY);
			orbitAngle = (orbitAngle + 10.0F) % 360.0F;

			if (orbitPos > screenWidth + 50) {
				setHeroState(1);
			}
			break;
		case 1:
			// When the stop animation ends the hero idles. setHeroState(2) replaces the range
			// assigned just before it.
			if (++spriteFrame > phaseTo) {
				phaseFrom = 123;
				spriteFrame = 123;
				phaseTo = 139;
				setHeroState(2);
			}

			if (context.autoRun) {
				// With auto-run, the hero starts running again when unitCount exceeds allyCount
				// and no action is running (actionKind < 0).
				if (context.field.unitCount > context.field.allyCount && context.actionKind < 0) {
					setHeroState(0);
				}
				break;
			}
			if (touchIndex >= 0) {
				setHeroState(0);
			}
			break;
		case 2:
			if (++spriteFrame > phaseTo) {
				spriteFrame = phaseFrom;
			}

			if (context.autoRun) {
				if (context.field.unitCount > context.field.allyCount && context.actionKind < 0) {
					setHeroState(0);
				}
				break;
			}
			if (touchIndex >= 0) {
				setHeroState(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the "appeared" banner at frame 0; updateFrame places it on its first frame. textIndex
	 * points into StageText.textPool. When iconIndex is above 0, the next pool entry and
	 * commonImage frame iconIndex + 4 are shown too.
	 */
	public void showFanfare(int textIndex, int iconIndex) {
		fanfareFrame = 0;
		fanfareIndex = textIndex;
		fanfareIconIndex = iconIndex;
	}

	/**
	 * Appends an entry to the ally (0) or enemy (1) queue, with its third field always 0. A queue
	 * holds 5 entries, and calls beyond that are ignored without notice.
	 */
	public void queueUnit(int row, int col, boolean isEnemy, int frameIdx, int slot) {
		int queueIdx;

		if (isEnemy)
			queueIdx = 1;
		else
			queueIdx = 0;

		if (queueCounts[queueIdx] < 5) {
			queuedUnits[queueIdx][queueCounts[queueIdx]][0] = row;
			queuedUnits[queueIdx][queueCounts[queueIdx]][1] = col;
			queuedUnits[queueIdx][queueCounts[queueIdx]][2] = 0;
			queuedUnits[queueIdx][queueCounts[queueIdx]][3] = frameIdx;
			queuedUnits[queueIdx][queueCounts[queueIdx]][4] = slot;
			queueCounts[queueIdx]++;
		}
	}

	/**
	 * Adds a floating number or flying icon at the end of the 30 slot pool; when the pool is full
	 * the call is dropped. frame holds the number shown for number types, or a sprite or animation
	 * index for the others. Types 11 to 13 fall through: they double the scale and then store
	 * frame like types 0, 6, 7, 9, 14 and 15.
	 */
	public void spawnBullet(int type, float startX, float startY, int frame) {
		if (bulletCount < 30) {
			SpriteEffect bullet = bullets[bulletCount];
			bullet.type = type;
			bullet.x = startX;
			bullet.y = startY;
			bullet.scale = 1.0F;
			switch (type) {
			case 11:
			case 12:
			case 13:
				bullet.scale = 2.0F;
			case 0:
			case 6:
			case 7:
			case 9:
			case 14:
			case 15:
				bullet.frame = frame;
				break;
			case 1:
				// Type 1 and type 8 icons get a velocity of a seventh of their frame size.
				// updateBullet divides it by the timer, which gives a jolt that dies away.
				bullet.velocityX = interfaceSprites.frames[9].width / 7.0F;
				bullet.velocityY = interfaceSprites.frames[9].height / 7.0F;
				Sound.PlayEffSnd(41);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// Types 2 to 5 use interfaceSprites frames 15 to 18 and sounds 42 to 45, and are
				// kept at least 100 pixels from the right edge.
				bullet.angle = 0.0F;
				bullet.scale = 1.4F;
				bullet.frame = type + 15 - 2;

				if (bullet.x >= screenWidth - 100) {
					bullet.x = screenWidth - 100;
				}
				Sound.PlayEffSnd(type + 42 - 2);
				break;
			case 8:
				bullet.velocityX = context.battle.collectorField.hud.buttons.frames[4].width / 7.0F;
				bullet.velocityY = context.battle.collectorField.hud.buttons.frames[4].height / 7.0F;
				break;
			case 16:
				bullet.frame = frame;
				// Type 16 starts at a random angle.
				bullet.angle = MathUtil.random(360);
				break;
			case 17:
				bullet.frame = frame;
				bullet.scale = 1.0F;
				break;
			default:
				break;
			}
			// Every bullet starts at timer 0, and all lifetimes in updateBullet count from here.
			bullet.timer = 0;
			bulletCount++;
		}
	}

	/**
	 * Closes the gap by copying each later entry one slot down, which keeps the order. The last
	 * slot keeps a stale copy until it is reused.
	 */
	private void removeBullet(int index) {
		for (int i = index; i < bulletCount - 1; i++)
			SpriteEffect.copy(bullets[i], bullets[i + 1]);

		bulletCount--;
	}

	/**
	 * Draws one pool entry by type. Fades lower all four channels by 0.1 per frame after a
	 * threshold, and the shared SpriteRenderer color is set back to white afterwards so later
	 * draws are not tinted.
	 */
	private void drawBullet(int index) {
		SpriteEffect b = bullets[index];
		switch (b.type) {
		case 0:
		case 9:
		case 11:
			// Fades after 30 frames: a timer of 31 gives 0.9 and 39 gives 0.1. updateBullet
			// removes these at 40.
			if (b.timer > 30) {
				float temp = 1.0F - (b.timer - 30) * 0.1F;
				SpriteRenderer.setColor(temp, temp, temp, temp);
			}
			painter.drawNumberScaled(b.x, b.y, b.frame, defaultSprites, -5, 0, 20, 38, b.scale, b.scale);

			if (b.timer > 30)
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 1:
			painter.draw(interfaceSprites, 9, b.x, b.y);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			// These fade after 50 frames and are removed at 60. They are drawn at 1.2 times their
			// scale, centered on x, y.
			if (b.timer > 50) {
				float temp = 1.0F - (b.timer - 50) * 0.1F;
				SpriteRenderer.setColor(temp, temp, temp, temp);
			}
			float dx = b.x - interfaceSprites.frames[b.frame].width * b.scale / 2.0F * 1.2F;
			float dy = b.y - interfaceSprites.frames[b.frame].height * b.scale / 2.0F * 1.2F;
			painter.drawScaled(interfaceSprites, b.frame, dx, dy, b.scale * 1.2F);

			if (b.timer > 50)
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 6:
			if (b.timer > 30) {
				float temp = 1.0F - (b.timer - 30) * 0.1F;
				SpriteRenderer.setColor(temp, temp, temp, temp);
			}
			painter.drawNumberScaled(b.x, b.y, b.frame, GameView.commonImage, -5, 0, 20, 91, b.scale, b.scale);

			if (b.timer > 30)
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 7:
			// Red number: full red until frame 30, then red and alpha fall together.
			if (b.timer > 30) {
				float temp = 1.0F - (b.timer - 30) * 0.1F;
				SpriteRenderer.setColor(temp, 0.0F, 0.0F, temp);
			} else {
				SpriteRenderer.setColor(1.0F, 0.0F, 0.0F, 1.0F);
			}
			painter.drawNumberScaled(b.x, b.y, b.frame, GameView.commonImage, -5, 0, 20, 91, b.scale, b.scale);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 8:
			painter.draw(context.battle.collectorField.hud.buttons, 4, b.x, b.y);
			break;
		case 12:
		case 13:
			// Label frame 80 or 81 with its number 2 pixels to its right. It fades after 140
			// frames and is removed at 150.
			if (b.timer > 140) {
				float temp = 1.0F - (b.timer - 140) * 0.1F;
				SpriteRenderer.setColor(temp, temp, temp, temp);
			}
			painter.drawScaled(defaultSprites, b.type + 80 - 12, b.x, b.y, b.scale);

			float tempX = 2.0F + defaultSprites.frames[b.type + 80 - 12].width * b.scale;
			painter.drawNumberPadded(tempX + b.x, b.y, b.frame, defaultSprites, -1, 0, 0, 69, 79, b.scale, b.scale);

			if (b.timer > 140)
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 14:
			// Types 14 and 15 are tinted yellow and red, and use the defaultSprites digits that
			// start at frame 17.
			if (b.timer > 30) {
				float temp = 1.0F - (b.timer - 30) * 0.1F;
				SpriteRenderer.setColor(temp, 0.81960785F * temp, 0.0F, temp);
			} else {
				SpriteRenderer.setColor(1.0F, 0.81960785F, 0.0F, 1.0F);
			}
			painter.drawNumberScaled(b.x, b.y, b.frame, defaultSprites, -1, 0, 20, 17, b.scale, b.scale);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 15:
			if (b.timer > 30) {
				float temp = 1.0F - (b.timer - 30) * 0.1F;
				SpriteRenderer.setColor(temp, 0.0F, 0.0F, temp);
			} else {
				SpriteRenderer.setColor(1.0F, 0.0F, 0.0F, 1.0F);
			}
			painter.drawNumberScaled(b.x, b.y, b.frame, defaultSprites, -1, 0, 20, 17, b.scale, b.scale);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 16:
			// Fades from frame 4: 1.0, 0.67 and 0.34 at timers 4, 5 and 6, and is removed at 7.
			if (b.timer >= 4) {
				float temp = 1.0F - (b.timer - 4) * 0.33F;
				SpriteRenderer.setColor(temp, temp, temp, temp);
			}
			painter.drawRotatedCentered(context.units.soldierAnims[b.frame], 71, b.x, b.y, b.angle, b.scale);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 17:
			// Type 17 plays resultSprite with the timer as its frame.
			painter.drawAnim(resultSprite, b.x, b.y, b.timer);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the control panel and registers its buttons with the UI manager every frame, then
	 * advances the pending-start sequence. The panel is hidden during end phase 1, but the pending
	 * steps still run then.
	 */
	public void drawControls() {
		if (endPhase != 1) {
			painter.draw(interfaceSprites, 10, 4.0F, 558.0F + hudOffsetY);
			GameView.uiManager.buttons.addButton(interfaceSprites, 11, 167.0F, 622.0F + hudOffsetY, 6, 0);

			// Button 7 is only placed while the panel is not shifted.
			if (hudOffsetY == 0.0F) {
				GameView.uiManager.buttons.addButton(interfaceSprites, 12, 240.0F, 564.0F + hudOffsetY, 7, 1);
			}
			painter.draw(interfaceSprites, 79, 290.0F, 558.0F + hudOffsetY);
			GameView.uiManager.buttons.addButton(interfaceSprites, 80, 310.0F, 659.0F + hudOffsetY, 9, 0);
			painter.draw(interfaceSprites, 82, 577.0F, 558.0F + hudOffsetY);

			// Button 19 uses frame 11 or frame 80 depending on WorldMapScreen.tutorialShown.
			if (WorldMapScreen.tutorialShown)
				GameView.uiManager.buttons.addButton(interfaceSprites, 11, 589.0F, 601.0F + hudOffsetY, 19, 0);
			else
				GameView.uiManager.buttons.addButton(interfaceSprites, 80, 589.0F, 601.0F + hudOffsetY, 19, 0);
		}
		// The touch animation sits at x 606 during step 1 and at 710 during step 2. The step only
		// happens after a full run of its frames, and pendingTimer then restarts at 0.
		if (pendingStart > 0) {
			if (endPhase != 1)
				painter.drawAnim(macroTouchSprite, (pendingStart - 1) * 104 + 606, 510.0F, pendingTimer);
			pendingTimer++;

			if (pendingTimer >= macroTouchSprite.frameCount - 1) {
				switch (pendingStart) {
				case 1:
					// Step 1 records the session start time, jumps the clear panel to its final
					// state and moves on to step 2.
					NetworkWatchdog.sessionStartTime = GameView.serverTime;
					applyReward();
					pendingStart = 2;
					break;
				case 2:
					// Step 2 asks for another start only when a retry is allowed, the inventory is
					// not full and energy remains; a full inventory shows a message in the current
					// language instead. pendingStart returns to 0 in every case.
					if (context.canRetry()) {
						if (!GameView.uiManager.isInventoryFull(WorldMapScreen.difficulty, 0)) {
							if (context.player.energy > 0) {
								NetworkFacade.requestAction42(Screen.stageIndex);
							}
						} else {
							switch (GameView.language) {
							case 0:
								MessageDialog.show("인벤토리가 가득 찼습니다. 게임을 시작할 수 없습니다.", 1);
								break;
							case 1:
								MessageDialog.show("Your inventory is full. You cannot start the game.", 1);
								break;
							default:
								break;
							}
						}
					}
					pendingStart = 0;
					break;
				default:
					break;
				}
				pendingTimer = 0;
			}
		}
	}

	/**
	 * Advances and draws the black-screen overlay. Phase 0 plays the first 29 frames of
	 * macroBlackSprite, then holds them (phase 1) and shows a message. Phase 2 plays on to the
	 * last frame and turns the overlay off. This method never enters phase 0 or 2 itself.
	 */
	public void updateEndPhase() {
		switch (endPhase) {
		case 0:
			macroStep++;
			if (macroStep >= 29) {
				endPhase = 1;
				switch (GameView.language) {
				case 0:
					MessageDialog.show("철왕클리너가 실행되었습니다. 검은화면 뒤에서 게임이 계속 진행중입니다.", 0);
					break;
				case 1:
					MessageDialog.show("Cheolwang Cleaner is activated. Game is proceeding behind the black screen", 0);
					break;
				default:
					break;
				}
			}
			break;
		case 1:
			// In phase 1, while bombReady is false, the "finished" message repeats. idleTimer++ >
			// 3000 first holds on the 3002nd call, and idleTimer then restarts at 0.
			if (!WorldMapScreen.bombReady && idleTimer++ > 3000) {
				idleTimer = 0;
				switch (GameView.language) {
				case 0:
					MessageDialog.show("매크로가 종료되었습니다.", 1);
					break;
				case 1:
					MessageDialog.show("Macro is finished.", 1);
					break;
				default:
					break;
				}
			}
			break;
		case 2:
			macroStep++;
			if (macroStep >= macroBlackSprite.frameCount - 1) {
				endPhase = -1;
				macroStep = 0;
			}
			break;
		default:
			break;
		}
		if (endPhase > -1) {
			painter.drawAnim(macroBlackSprite, 0.0F, 0.0F, macroStep);
		}
	}

	/**
	 * Advances one entry and returns true when it should be removed. Number types rise and push
	 * the previous nearby number of the same pass upward so stacked numbers spread out, which is
	 * why the tracking fields must be cleared before each pass.
	 */
	private boolean updateBullet(int index) {
		SpriteEffect b = bullets[index];

		switch (b.type) {
		case 0:
		case 6:
		case 7:
		case 9:
		case 11:
			// Numbers rise 1 pixel a frame, grow 0.01 a frame from frame 30, and live for 40
			// frames.
			if (b.timer >= 30) {
				b.scale += 0.01F;
			}
			b.y -= 1.0F;
			if (++b.timer < 40) {
				// If the previous number of this pass is within 30 pixels vertically, it moves up
				// by (30 - dist) / 10. Numbers 10 apart push it up 2 pixels.
				if (lastBulletIndex >= 0) {
					float dist = Math.abs(lastBulletY - b.y);
					if (dist < 30.0F) {
						bullets[lastBulletIndex].y -= (30.0F - dist) / 10.0F;
					}
				}
				lastBulletIndex = index;
				lastBulletY = b.y;
				break;
			}
			return true;
		case 1:
		case 8:
			// Types 1 and 8 jolt: on frames 1 to 6 they move left and down by velocity / timer
			// (the full velocity, then a half, a third, and so on); on frames 7 and 8 they move
			// back by a seventh and an eighth. They then rest until removed at frame 30.
			if (++b.timer < 30) {
				if (b.timer < 7) {
					b.x -= b.velocityX / b.timer;
					b.y += b.velocityY / b.timer;
					break;
				}
				if (b.timer < 9) {
					b.x += b.velocityX / b.timer;
					b.y -= b.velocityY / b.timer;
				}
				break;
			}
			return true;
		case 2:
		case 3:
		case 4:
		case 5:
			// Spin slows as the timer grows: 20 - timer / 2 degrees in integer division, so 20 at
			// first and 1 at timer 38. During the first 12 frames the entry rises (12 - timer) * 2
			// pixels: 24, 22, down to 2.
			if (b.timer < 40) {
				b.scale -= 0.01F;
				b.angle += (float) (20 - b.timer / 2);
			}
			if (b.timer < 12) {
				b.y -= (float) ((12 - b.timer) * 2);
			}
			if (++b.timer >= 60) {
				return true;
			}
			break;
		case 12:
		case 13:
			// Labels rise 0.4 a frame for 150 frames and spread apart like numbers.
			b.y -= 0.4F;
			if (++b.timer < 150) {
				if (lastBulletIndex >= 0) {
					float dist = Math.abs(lastBulletY - b.y);
					if (dist < 30.0F) {
						bullets[lastBulletIndex].y -= (30.0F - dist) / 10.0F;
					}
				}
				lastBulletIndex = index;
				lastBulletY = b.y;
				break;
			}
			return true;
		case 14:
		case 15:
			b.y -= 1.2F;
			if (++b.timer < 40) {
				// Types 14 and 15 use their own tracker with a 10 pixel gap and never push
				// themselves.
				if (lastUnitIndex >= 0 && lastUnitIndex != index) {
					float dist = Math.abs(lastUnitY - b.y);
					if (dist < 10.0F) {
						bullets[lastUnitIndex].y -= (10.0F - dist) / 10.0F;
					}
				}
				lastUnitIndex = index;
				lastUnitY = b.y;
				break;
			}
			return true;
		case 16:
			b.scale += 0.15F;
			if (++b.timer >= 7) {
				return true;
			}
			break;
		case 17:
			// On its fourth frame (timer 3) the type 17 animation spawns a blast effect at its x
			// and at y 320.
			if (b.timer == 3)
				spawnEffect(EFFECT_BLAST, b.x, 320.0F, 0.0F, 0);
			if (++b.timer >= resultSprite.frameCount) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void drawBullets() {
		for (int i = 0; i < bulletCount; i++)
			drawBullet(i);
	}

	/**
	 * Only lastUnitIndex is cleared here; updateFrame clears lastBulletIndex before it calls this.
	 * After a removal the index steps back, because the next entry has moved into this slot.
	 */
	public void updateBullets() {
		lastUnitIndex = -1;
		for (int i = 0; i < bulletCount; i++) {
			if (updateBullet(i)) {
				removeBullet(i);
				i--;
			}
		}
	}

	/**
	 * Adds an effect to the 30 slot pool and drops it when the pool is full. For type 3, angle
	 * selects the size. frame is the sprite frame for types 0 and 4, and for type 6 it selects
	 * mirroring.
	 */
	public void spawnEffect(int type, float x, float y, float angle, int frame) {
		if (effectCount < 30) {
			SpriteEffect ef = effects[effectCount];
			ef.type = type;
			ef.x = x;
			ef.y = y;
			ef.scale = 1.0F;
			ef.angle = angle;
			ef.timer = 0;

			switch (type) {
			case 0:
				ef.frame = frame;
				break;
			case 1:
				ef.angle = MathUtil.random(360);
				ef.scale = MathUtil.random(20) * 0.01F + 0.9F;
				break;
			case 2:
				// at most three debris effects at a time
				int cnt = 0;
				for (int i = 0; i < effectCount; i++) {
					if (effects[i].type == 2) {
						cnt++;
						if (cnt >= 3)
							return;
					}
				}
				// Debris gets a random frame from 23, a spin of 5 degrees plus a random amount per
				// frame in either direction, and an upward start speed that updateEffect turns
				// into a fall.
				ef.frame = MathUtil.random(5) + 23;
				ef.angle = MathUtil.random(360);
				ef.spinSpeed = MathUtil.random(5) + 5;

				if (MathUtil.random(100) < 50)
					ef.spinSpeed = -ef.spinSpeed;

				ef.riseSpeed = -(0.1F * MathUtil.random(15));
				break;
			case 3:
				ef.frame = MathUtil.random(3) + 4;
				ef.angle = MathUtil.random(360);

				// For type 3 the angle argument picks the size (1 gives 1.5, 2 gives 2.0, anything
				// else 1.3) and is then replaced by a random angle.
				if (angle == 1.0F) {
					ef.scale = 1.5F;
				} else if (angle == 2.0F) {
					ef.scale = 2.0F;
				} else {
					ef.scale = 1.3F;
				}
				break;
			case 4:
				ef.frame = frame;
				ef.angle = MathUtil.random(360);
				// Type 4 shards fly right at 12 or more pixels a frame and upward for their 5
				// frames.
				ef.riseSpeed = -(0.5F * MathUtil.random(20) + 1.0F);
				ef.velocityX = 12.0F + 0.5F * MathUtil.random(20);
				ef.spinSpeed = MathUtil.random(5) + 5;
				ef.scale = MathUtil.random(60) * 0.01F + 0.9F;
				break;
			case 5:
				// Types 5, 6 and 7 play ranges of the field's shared effect sprite by starting the
				// timer inside it. Type 5 covers frames 279 to 287, type 6 frames 271 to 277 and
				// type 7 frames 502 to 544, ending at the limits in updateEffect.
				ef.angle = MathUtil.random(360);
				ef.timer = 279;
				break;
			case 6:
				ef.frame = frame;
				ef.timer = 271;
				ef.scale = MathUtil.random(30) * 0.01F + 0.9F;
				break;
			case 7:
				ef.timer = 502;
				break;
			default:
				break;
			}
			effectCount++;
		}
	}

	/**
	 * Draws one effect by type. Type 3 is drawn additively, and type 4 is clipped to the area
	 * above the ground line.
	 */
	private void drawEffect(int index) {
		SpriteEffect ef = effects[index];
		switch (ef.type) {
		case 0:
			painter.drawAnim(shotSprite, ef.x, ef.y, ef.timer);
			break;
		case 1:
			painter.drawAnimTransformed(shotHitSprite, ef.x, ef.y, ef.timer, ef.angle, ef.scale);
			break;
		case 2:
			float temp;
			// Debris fades after frame 30 by 0.05 a frame, down to 0.05 at frame 49, just before
			// it is removed at 50.
			if (ef.timer > 30) {
				temp = 1.0F - (ef.timer - 30) * 0.05F;
			} else {
				temp = 1.0F;
			}
			SpriteRenderer.setColor(temp, temp, temp, temp);
			painter.drawRotated(interfaceSprites, ef.frame, ef.x, ef.y,
					interfaceSprites.frames[ef.frame].width / 2,
					interfaceSprites.frames[ef.frame].height / 2, ef.angle, ef.scale);

			if (temp < 1.0F)
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		case 3:
			// glBlendFunc(1, 1) is GL_ONE, GL_ONE, which blends additively. (1, 771) is GL_ONE,
			// GL_ONE_MINUS_SRC_ALPHA, the mode every other draw here uses, so it is restored
			// straight after.
			GLES11.glBlendFunc(1, 1);
			painter.drawRotatedCentered(defaultSprites, ef.frame, ef.x, ef.y, ef.angle, ef.scale);
			GLES11.glBlendFunc(1, 771);
			break;
		case 4:
			// Shards are clipped to the area above the ground line and fade by 0.2 a frame: 1.0,
			// 0.8, down to 0.2 over their 5 frames.
			painter.setClip(0, 0, screenWidth, BattleScene.groundY);

			float alpha = 1.0F - ef.timer * 0.2F;
			if (alpha < 1.0F) {
				SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
			}
			float left = ef.x - defaultSprites.frames[65].pivotX;
			float top = ef.y - defaultSprites.frames[65].pivotY;
			painter.drawRotated(defaultSprites, ef.frame, ef.x, ef.y,
					defaultSprites.frames[ef.frame].width / 2,
					defaultSprites.frames[ef.frame].height / 2, ef.angle, ef.scale);

			if (alpha < 1.0F) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			painter.clearClip();
			break;
		case 5:
		case 7:
			painter.drawAnim(context.field.effectSprite, ef.x, ef.y, ef.timer);
			break;
		case 6:
			// Type 6 with frame 0 draws normally; any other frame value draws it mirrored.
			if (ef.frame == 0) {
				painter.drawAnim(context.field.effectSprite, ef.x, ef.y, ef.timer);
				break;
			}
			painter.drawAnimMirrored(context.field.effectSprite, ef.x, ef.y, ef.timer);
			break;
		default:
			break;
		}
	}

	public void drawEffects() {
		for (int i = 0; i < effectCount; i++)
			drawEffect(i);
	}

	/**
	 * Packs the pool the same way removeBullet does.
	 */
	private void removeEffect(int index) {
		for (int i = index; i < effectCount - 1; i++)
			SpriteEffect.copy(effects[i], effects[i + 1]);

		effectCount--;
	}

	/**
	 * Effects are drawn first, so numbers and icons land on top of them.
	 */
	public void drawAll() {
		for (int i = 0; i < effectCount; i++)
			drawEffect(i);
		for (int i = 0; i < bulletCount; i++)
			drawBullet(i);
	}

	/**
	 * Steps effects and then bullets in one call. Like updateBullets, it leaves lastBulletIndex as
	 * the previous pass left it.
	 */
	public void updateAll() {
		lastUnitIndex = -1;
		for (int i = 0; i < effectCount; i++) {
			if (updateEffect(i)) {
				removeEffect(i);
				i--;
			}
		}
		for (int i = 0; i < bulletCount; i++) {
			if (updateBullet(i)) {
				removeBullet(i);
				i--;
			}
		}
	}

	/**
	 * Returns true when the effect has ended. Sprite-driven types end when their timer passes the
	 * sprite's frame count or the end of their range.
	 */
	private boolean updateEffect(int index) {
		SpriteEffect ef = effects[index];
		switch (ef.type) {
		case 0:
			if (++ef.timer >= shotSprite.frameCount)
				return true;
			break;
		case 1:
			if (++ef.timer >= shotHitSprite.frameCount)
				return true;
			break;
		case 2:
			// riseSpeed grows by 0.2 a frame until it is at least 5. A start of -1.4 reaches 0
			// after 7 frames, and the piece then falls faster and faster, up to about 5 pixels a
			// frame. Debris lasts 50 frames.
			ef.y += ef.riseSpeed;
			if (ef.riseSpeed < 5.0F) {
				ef.riseSpeed += 0.2F;
			}
			ef.angle += ef.spinSpeed;
			if (++ef.timer >= 50)
				return true;
			break;
		case 3:
			// Sparks grow 0.2 a frame for 4 frames (1.3 becomes 2.1) and last 7 frames.
			if (ef.timer < 4) {
				ef.scale += 0.2F;
			}
			if (++ef.timer >= 7)
				return true;
			break;
		case 4:
			if (++ef.timer < 5) {
				ef.y += ef.riseSpeed;
				ef.angle += ef.spinSpeed;
				ef.x += ef.velocityX;
				break;
			}
			return true;
		case 5:
			if (++ef.timer >= 288)
				return true;
			break;
		case 6:
			if (++ef.timer >= 278)
				return true;
			break;
		case 7:
			if (++ef.timer >= 545)
				return true;
			break;
		default:
			break;
		}
		return false;
	}

	public void updateEffects() {
		for (int i = 0; i < effectCount; i++) {
			if (updateEffect(i)) {
				removeEffect(i);
				i--;
			}
		}
	}

	/**
	 * True while any point drop (types 6 to 8) is in the pool. It also prints the count and the
	 * type to standard error.
	 */
	public boolean hasSpecialItem() {
		for (int i = 0; i < itemCount; i++) {
			int kind = items[i].type;
			if (kind == 6 || kind == 7 || kind == 8) {
				System.err.println("itemcount = " + itemCount + " : " + kind);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a drop that jumps out from (x, y). Only types 0, 3 and 6 set the velocity, frame and
	 * param here. value is the amount added on collection, and param is the HUD button frame to
	 * draw, where -1 means the default coin for bonus drops.
	 */
	public void spawnItem(int type, float x, float y, int value, int param) {
		if (itemCount < 30) {
			SpriteEffect it = items[itemCount];

			it.type = type;
			it.x = x;
			it.y = y;
			it.scale = 1.0F;

			switch (type) {
			case 0:
				it.type = 0;
				// Launch angle is -315 degrees plus a random multiple of 0.1 from
				// MathUtil.random(900). The x speed is 15 cos and the y speed -18 sin, so -270
				// degrees gives (0, -18), straight up.
				float ang0 = MathUtil.random(900) * 0.1F + -315.0F;
				it.velocityX = (float) Math.cos(ang0 * Math.PI / 180.0D) * 15.0F;
				it.velocityY = -((float) Math.sin(ang0 * Math.PI / 180.0D) * 18.0F);

				it.frame = value;
				break;
			case 3:
				it.type = 3;
				float ang3 = MathUtil.random(900) * 0.1F + -315.0F;
				it.velocityX = (float) Math.cos(ang3 * Math.PI / 180.0D) * 15.0F;
				it.velocityY = -((float) Math.sin(ang3 * Math.PI / 180.0D) * 18.0F);

				it.frame = value;
				it.param = param;
				break;
			case 6:
				it.type = 6;
				float ang6 = MathUtil.random(900) * 0.1F + -315.0F;
				it.velocityX = (float) Math.cos(ang6 * Math.PI / 180.0D) * 15.0F;
				it.velocityY = -((float) Math.sin(ang6 * Math.PI / 180.0D) * 18.0F);

				it.frame = value;
				it.param = param;
				break;
			default:
				break;
			}

			it.timer = 0;
			itemCount++;
		}
	}

	private void removeItem(int index) {
		for (int i = index; i < itemCount - 1; i++)
			SpriteEffect.copy(items[i], items[i + 1]);

		itemCount--;
	}

	/**
	 * Gold drops use defaultSprites frame 66, and frame 67 once collecting. Bonus and point drops
	 * use the HUD button frame in param, and bonus drops fall back to frame 66 or 67 at 0.8 scale
	 * when param is -1.
	 */
	public void drawItems() {
		for (int i = 0; i < itemCount; i++) {
			SpriteEffect it = items[i];
			float dx;
			float dy;
			switch (it.type) {
			case 0:
			case 1:
				dx = it.x - defaultSprites.frames[66].width / 2;
				dy = it.y - defaultSprites.frames[66].height / 2;
				painter.drawScaled(defaultSprites, 66, dx, dy, 1.0F);
				break;
			case 2:
				dx = it.x - defaultSprites.frames[67].width / 2;
				dy = it.y - defaultSprites.frames[67].height / 2;
				painter.drawScaled(defaultSprites, 67, dx, dy, 1.0F);
				break;
			case 3:
			case 4:
				if (it.param == -1) {
					dx = it.x - defaultSprites.frames[66].width / 2;
					dy = it.y - defaultSprites.frames[66].height / 2;
					painter.drawScaled(defaultSprites, 66, dx, dy, 0.8F);
					break;
				}
				dx = it.x - context.battle.collectorField.hud.buttons.frames[it.param].width / 2;
				dy = it.y - context.battle.collectorField.hud.buttons.frames[it.param].height / 2;
				painter.draw(context.battle.collectorField.hud.buttons, it.param, dx, dy);
				break;
			case 5:
				if (it.param == -1) {
					dx = it.x - defaultSprites.frames[67].width / 2;
					dy = it.y - defaultSprites.frames[67].height / 2;
					painter.drawScaled(defaultSprites, 67, dx, dy, 0.8F);
					break;
				}
				dx = it.x - context.battle.collectorField.hud.buttons.frames[it.param].width / 2;
				dy = it.y - context.battle.collectorField.hud.buttons.frames[it.param].height / 2;
				painter.draw(context.battle.collectorField.hud.buttons, it.param, dx, dy);
				break;
			case 6:
			case 7:
			case 8:
				dx = it.x - context.battle.collectorField.hud.buttons.frames[it.param].width / 2;
				dy = it.y - context.battle.collectorField.hud.buttons.frames[it.param].height / 2;
				painter.draw(context.battle.collectorField.hud.buttons, it.param, dx, dy);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Moves every drop through three stages: a fall with gravity of 1 per frame until it lands, 30
	 * frames of bobbing, then a curved flight to (95, 180), where it is collected within 20
	 * pixels. Collection adds the drop's value, keeps a matching check value, removes the drop and
	 * steps i back.
	 */
	public void updateItems() {
		for (int i = 0; i < itemCount; i++) {
			SpriteEffect it = items[i];
			float spd;
			float ang;
			float dist;
			switch (it.type) {
			case 0:
				it.x += it.velocityX;
				it.y += it.velocityY;
				it.velocityY += 1.0F;
				// A drop lands only while falling (velocityY > 0), and settles 40 pixels above the
				// ground line; bonus drops settle 20 pixels above it.
				if (it.velocityY > 0.0F && it.y >= BattleScene.groundY - 40) {
					it.y = BattleScene.groundY - 40;
					it.type = 1;
					it.timer = 0;
				}
				break;
			case 1:
				// Bobbing moves up 0.2 for the first 15 frames of each 30 and down 0.2 for the
				// rest. After 30 frames the drop starts flying, aimed 40 degrees off the bearing
				// to (95, 180).
				if (it.timer % 30 < 15) {
					it.y -= 0.2F;
				} else {
					it.y += 0.2F;
				}

				if (++it.timer >= 30) {
					it.type = 2;
					it.angle = MathUtil.angle(95.0F, 180.0F, it.x, it.y) - 40.0F;
					it.timer = 0;
				}
				break;
			case 2:
				// Speed is timer / 2 in integers, capped at 20: 0, 0, 1, 1, 2 and so on, reaching
				// 20 at timer 40. The heading is bent back toward the target by one degree a frame
				// and meets the direct bearing at timer 40.
				spd = it.timer / 2;
				if (spd > 20.0F)
					spd = 20.0F;
				it.x -= (float) Math.cos(it.angle * Math.PI / 180.0D) * spd;
				it.y -= spd * (float) Math.sin(it.angle * Math.PI / 180.0D);

				ang = MathUtil.angle(95.0F, 180.0F, it.x, it.y);
				if (it.timer < 40) {
					it.angle = ang + 40.0F - it.timer;
					it.timer++;
				}
				dist = MathUtil.distance(95.0F, 180.0F, it.x, it.y);
				// Within 120 pixels the drop shrinks to (dist - 20) * 0.01: 70 pixels gives 0.5,
				// and 20 gives 0.
				if (dist < 120.0F) {
					it.scale = (dist - 20.0F) * 0.01F;
				}
				if (dist <= 20.0F) {
					// the gold bonus is mirrored in a checksum to detect tampering
					if (context.player.tutorialStep >= 10 && Screen.bonusGoldCheck != 134317298 - Screen.bonusGold) {
						GameView.reportHack(10000);
						context.blocked = true;
					}
					// bonusGold grows by the drop's value and the check value is rewritten to
					// match it. The comparison above runs only from tutorial step 10; a mismatch
					// reports and sets context.blocked, but the amount is still added.
					Screen.bonusGold += it.frame;
					Screen.bonusGoldCheck = 134317298 - Screen.bonusGold;
					removeItem(i);
					i--;
				}
				break;
			case 3:
				it.x += it.velocityX;
				it.y += it.velocityY;
				it.velocityY += 1.0F;
				if (it.velocityY > 0.0F && it.y >= BattleScene.groundY - 20) {
					it.y = BattleScene.groundY - 20;
					it.type = 4;
					it.timer = 0;
				}
				break;
			case 4:
				if (it.timer % 30 < 15) {
					it.y -= 0.2F;
				} else {
					it.y += 0.2F;
				}

				if (++it.timer >= 30) {
					it.type = 5;
					it.angle = MathUtil.angle(95.0F, 180.0F, it.x, it.y) - 40.0F;
					it.timer = 0;
				}
				break;
			case 5:
				spd = it.timer / 2;
				if (spd > 20.0F)
					spd = 20.0F;
				it.x -= (float) Math.cos(it.angle * Math.PI / 180.0D) * spd;
				it.y -= spd * (float) Math.sin(it.angle * Math.PI / 180.0D);

				ang = MathUtil.angle(95.0F, 180.0F, it.x, it.y);
				if (it.timer < 40) {
					it.angle = ang + 40.0F - it.timer;
					it.timer++;
				}
				dist = MathUtil.distance(95.0F, 180.0F, it.x, it.y);
				if (dist < 120.0F) {
					it.scale = (dist - 20.0F) * 0.01F;
				}
				// Bonus drops are not collected while ResultScene.fieldReady is set, and stay in
				// flight. The stored encoding of hud.positions[1] is compared before the addition
				// of frame / 100 and rewritten after it.
				if (dist <= 20.0F && !ResultScene.fieldReady) {
					if (context.battle.collectorField.encodedBonus != NativeUtils.Net_Encode((int) context.battle.collectorField.hud.positions[1])) {
						GameView.reportHack(10000);
						context.battle.collectorField.tampered = true;
					}

					context.battle.collectorField.hud.positions[1] += it.frame / 100.0F;
					context.battle.collectorField.encodedBonus = NativeUtils.Net_Encode((int) context.battle.collectorField.hud.positions[1]);
					removeItem(i);
					i--;
				}
				break;
			case 6:
				it.x += it.velocityX;
				it.y += it.velocityY;
				it.velocityY += 1.0F;
				if (it.velocityY > 0.0F && it.y >= BattleScene.groundY - 40) {
					it.y = BattleScene.groundY - 40;
					it.type = 7;
					it.timer = 0;
				}
				break;
			case 7:
				if (it.timer % 30 < 15) {
					it.y -= 0.2F;
				} else {
					it.y += 0.2F;
				}

				if (++it.timer >= 30) {
					it.type = 8;
					it.angle = MathUtil.angle(95.0F, 180.0F, it.x, it.y) - 40.0F;
					it.timer = 0;
				}
				break;
			case 8:
				spd = it.timer / 2;
				if (spd > 20.0F)
					spd = 20.0F;
				it.x -= (float) Math.cos(it.angle * Math.PI / 180.0D) * spd;
				it.y -= spd * (float) Math.sin(it.angle * Math.PI / 180.0D);

				ang = MathUtil.angle(95.0F, 180.0F, it.x, it.y);
				if (it.timer < 40) {
					it.angle = ang + 40.0F - it.timer;
					it.timer++;
				}
				dist = MathUtil.distance(95.0F, 180.0F, it.x, it.y);
				if (dist < 120.0F) {
					it.scale = (dist - 20.0F) * 0.01F;
				}
				if (dist <= 20.0F) {
					// Point drops add frame to values[1] under the same encoded check and show the
					// new total as a type 14 number near the top left.
					if (context.battle.collectorField.encodedScore != NativeUtils.Net_Encode(context.battle.collectorField.values[1])) {
						GameView.reportHack(10000);
						context.battle.collectorField.tampered = true;
					}

					context.battle.collectorField.values[1] += it.frame;
					context.battle.collectorField.encodedScore = NativeUtils.Net_Encode(context.battle.collectorField.values[1]);
					spawnBullet(14, MathUtil.random(50) + 160, 58 - MathUtil.random(10), context.battle.collectorField.values[1]);
					it.type = -1;
					removeItem(i);
					i--;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws the clear panel at the current animation scale.
	 */
	public void drawResultBanner() {
		drawBannerAt(panelScale, panelAlpha);
	}

	/**
	 * Draws the clear panel at the given horizontal and vertical scale, centered on the design
	 * screen. Parts appear as resultPhase grows: the score and gear from 3, the stars, glows,
	 * gains and buttons from 5, the robot from 7, and the 3-star reward from 8.
	 */
	private void drawBannerAt(float sx, float sy) {
		float width = interfaceSprites.frames[41].width * sx;
		float height = interfaceSprites.frames[41].height * sy;
		float x = (Screen.designWidth - width) / 2.0F;
		float y = (Screen.designHeight - height) / 2.0F;

		painter.drawSized(interfaceSprites, 41, x, y, width, height);
		textPainter.setFont(1, 18, 191, 163, 215, 255);
		textPainter.setOutline(0, 0, 0, 255);

		String hint;
		// The reward hint depends on difficulty. The English text has two variants (hero for
		// difficulty 0, rune otherwise), and any other language draws an empty string.
		switch (GameView.language) {
		case 0:
			switch (WorldMapScreen.difficulty) {
			case 0:
				hint = "* 3별을 1회 이상 달성해야 히어로 보상을 획득할 수 있습니다.";
				break;
			case 1:
				hint = "* 3별을 1회 이상 달성해야 룬 보상을 획득할 수 있습니다.";
				break;
			default:
				hint = "* 3별을 1회 이상 달성해야 보상을 획득할 수 있습니다.";
				break;
			}
			break;
		case 1:
			hint = WorldMapScreen.difficulty == 0
					? "* You can get Hero reward after achieving 3 stars more than once in a battle."
					: "* You can get Rune reward after achieving 3 stars more than once in a battle.";
			break;
		default:
			hint = "";
			break;
		}
		textPainter.drawTextScaled(hint, screenWidth / 2, y + 461.0F * sy, 20, -2, sx, sy);

		if (resultPhase >= 5) {
			painter.drawAnimTransformed(starSprite, screenWidth / 2 + 4, y + 121.0F * sy, bannerFrame, 0.0F, sy);

			// The goal labels appear from banner frame 12. Frames 12 and 13 fade them in at 0.34
			// and 0.68, and from frame 14 on they are drawn fully.
			if (bannerFrame > 11) {
				if (bannerFrame < 14) {
					float fade = (bannerFrame - 11) * 0.34F;
					if (fade > 1.0F) {
						fade = 1.0F;
					}
					SpriteRenderer.setAlpha(fade, fade, fade, fade);
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				}
				textPainter.setFont(1, 17, 238, 229, 200, 255);
				textPainter.setOutline(0, 0, 0, 255);

				switch (GameView.language) {
				case 0:
					textPainter.drawTextScaled("승리", x + 346.0F * sx, y + 59.0F * sy, 0, -2, sx, sy);
					textPainter.setFont(1, 17, 238, 229, 200, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawTextScaled("닭집 방어", screenWidth / 2 + 4, y + 37.0F * sy, 20, -2, sx, sy);
					textPainter.setFont(1, 23, 255, 213, 45, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawTextScaled(context.goals[0] + "%", screenWidth / 2 + 4, y + 60.0F * sy, 20, -2, sx, sy);
					textPainter.setFont(1, 17, 238, 229, 200, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawTextScaled("막타", x + 581.0F * sx, y + 52.0F * sy, 20, -2, sx, sy);
					textPainter.setFont(1, 23, 255, 213, 45, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawTextScaled(context.goals[1] + "회", x + 581.0F * sx, y + 75.0F * sy, 20, -2, sx, sy);
					break;
				case 1:
					textPainter.drawTextScaled("WIN", x + 346.0F * sx, y + 59.0F * sy, 0, -2, sx, sy);
					textPainter.setFont(1, 17, 238, 229, 200, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawTextScaled("Defense HQ", screenWidth / 2 + 4, y + 37.0F * sy, 20, -2, sx, sy);
					textPainter.setFont(1, 23, 255, 213, 45, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawTextScaled(context.goals[0] + "%", screenWidth / 2 + 4, y + 60.0F * sy, 20, -2, sx, sy);
					textPainter.setFont(1, 17, 238, 229, 200, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawTextScaled("Last Hit", x + 581.0F * sx, y + 52.0F * sy, 20, -2, sx, sy);
					textPainter.setFont(1, 23, 255, 213, 45, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawTextScaled(String.valueOf(context.goals[1]), x + 581.0F * sx, y + 75.0F * sy, 20, -2, sx, sy);
					break;
				default:
					break;
				}

				if (bannerFrame < 14) {
					SpriteRenderer.setAlpha(1.0F, 1.0F, 1.0F, 1.0F);
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				}
			}
		}
		textPainter.setFont(1, 21, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		textPainter.drawTextScaled("Stage$04 " + (Screen.stageIndex + 1), screenWidth / 2 + 6, y + 109.0F * sy, 20, -2, sx, sy);
		painter.drawZoomedXY(interfaceSprites, 33, x + 436.0F * sx, y + 132.0F * sy, sx, sy);

		if (resultPhase >= 3) {
			painter.drawNumberScaled(x + 466.0F * sx, y + 158.0F * sy, displayedScore, defaultSprites, -6, 0, 20, 53, sx, sy);
		}
		float shiftX = 0.0F;

		// With the extra panel, a fourth "+1" icon sits at 640 - 58 and the other three icons
		// shift 58 pixels left.
		if (showExtraPanel) {
			shiftX = -58.0F;
			if (resultPhase >= 5) {
				SpriteRenderer.setColor(glowAlpha, glowAlpha, glowAlpha, glowAlpha);
				// The glows are drawn additively at glowAlpha, then the normal blend is restored.
				GLES11.glBlendFunc(1, 1);
				painter.drawRotated(GameView.commonImage, 18, 640.0F + x + -58.0F, y + 277.0F,
						GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, glowAngleB, 2.3F);
				GLES11.glBlendFunc(1, 771);

				if (glowAlpha < 1.0F) {
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				}

				textPainter.setFont(1, 20, 255, 255, 255, 255);
				textPainter.setOutline(0, 0, 0, 255);
				textPainter.drawTextScaled("+1", x + (635.0F + -58.0F) * sx, y + 330.0F * sy, 20, -1, sx, sy);
			}
			painter.drawZoomedXY(GameView.commonImage, 65, x + (596.0F + -58.0F) * sx, y + 228.0F * sy, sx, sy);
		}
		if (resultPhase >= 5) {
			SpriteRenderer.setColor(glowAlpha, glowAlpha, glowAlpha, glowAlpha);
			GLES11.glBlendFunc(1, 1);
			painter.drawRotated(GameView.commonImage, 18, 410.0F + x + shiftX, y + 277.0F,
					GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, glowAngleA, 2.3F);
			GLES11.glBlendFunc(1, 771);

			if (glowAlpha < 1.0F) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}

			textPainter.setFont(1, 20, 255, 255, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawTextScaled("+" + MathUtil.formatNumber(context.exp[3]), x + (405.0F + shiftX) * sx, y + 330.0F * sy, 20, -1, sx, sy);
		}
		painter.drawZoomedXY(GameView.commonImage, 63, x + (366.0F + shiftX) * sx, y + 227.0F * sy, sx, sy);

		if (resultPhase >= 5) {
			SpriteRenderer.setColor(glowAlpha, glowAlpha, glowAlpha, glowAlpha);
			GLES11.glBlendFunc(1, 1);
			painter.drawRotated(GameView.commonImage, 18, 525.0F + x + shiftX, y + 277.0F,
					GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, glowAngleB, 2.3F);
			GLES11.glBlendFunc(1, 771);

			if (glowAlpha < 1.0F) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}

			String scoreStr;
			// The gold line shows bonusGold in brackets when any bonus gold was collected.
			if (Screen.bonusGold > 0) {
				scoreStr = "+" + MathUtil.formatNumber(context.goldEarned) + " $15$s018(+" + Screen.bonusGold + ")";
			} else {
				scoreStr = "+" + MathUtil.formatNumber(context.goldEarned);
			}

			textPainter.setFont(1, 20, 255, 255, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawTextScaled(scoreStr, x + (520.0F + shiftX) * sx, y + 330.0F * sy, 20, -1, sx, sy);
		}
		painter.drawZoomedXY(GameView.commonImage, 64, x + (shiftX + 481.0F) * sx, y + 228.0F * sy, sx, sy);

		if (resultPhase >= 3) {
			painter.drawAnimTransformed(endSprite, x + 143.0F * sx, y + 324.0F * sy, gearFrame, 0.0F, sy);
		}
		textPainter.setFont(1, 19, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		textPainter.drawTextScaled("Lv.$05 " + context.level, x + 126.0F * sx, y + 336.0F * sy, 10, -1, sx, sy);

		if (resultPhase >= 5) {
			GameView.uiManager.buttons.placeCoinPanel(163.0F, 155.0F, false);
			GameView.uiManager.buttons.placeCashPanel(908.0F, 78.0F, false);
			painter.drawZoomedXY(interfaceSprites, 39, x + 135.0F * sx, y + 337.0F * sy, sx, sy);

			// At level 100 or more the experience bar is drawn empty; below that its width is
			// exp[0]/exp[1] of frame 40.
			float expWidth = context.level >= 100 ? 0.0F
					: interfaceSprites.frames[40].width * ((float) context.exp[0] / context.exp[1]);
			painter.drawPart(interfaceSprites, 40, x + 138.0F * sx, y + 340.0F * sy, 0.0F, 0.0F, expWidth, interfaceSprites.frames[40].height);
			if (Screen.showLevelUpArrow) {
				// The arrow bobs as a triangle wave: levelArrowTimer % 30 values of 0 to 14 move
				// it down 0 to 14 pixels, and 15 to 29 bring it back from 15 to 1.
				if (context.levelArrowTimer % 30 < 15) {
					painter.draw(GameView.commonImage, 120, 185.0F + x, 77.0F + y + context.levelArrowTimer % 30);
				} else {
					painter.draw(GameView.commonImage, 120, 185.0F + x, 77.0F + y + (30 - context.levelArrowTimer % 30));
				}
			}
		}
		if (levelUpTimer >= 0) {
			painter.drawAnim(levelUpSprite, 138.0F + x, 317.0F + y, levelUpTimer);
		}
		painter.drawZoomedXY(GameView.commonImage, 14, x + 49.0F * sx, y + 381.0F * sy, 0.43F * sx, 0.43F * sy);
		textPainter.setFont(1, 20, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		textPainter.drawTextScaled(MathUtil.formatNumber(context.goldTotal), x + 104.0F * sx, y + 394.0F * sy, 0, -1, sx, sy);

		painter.drawZoomedXY(GameView.commonImage, 15, x + 794.0F * sx, y + 377.0F * sy, 0.72F * sx, 0.72F * sy);
		textPainter.setFont(1, 20, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		textPainter.drawTextScaled(MathUtil.formatNumber(context.player.energy), x + 840.0F * sx, y + 394.0F * sy, 0, -1, sx, sy);

		if (resultPhase >= 7) {
			painter.drawAnimTransformed(robotSprite, x + 764.0F * sx, y + 343.0F * sy, resultAnim[0], 0.0F, sy);

			// The reward shows only for a stage with 3 stars for this hero and difficulty. While
			// resultAnim[1] is under 10 the reward slides up 2 pixels a frame from 20 pixels
			// below. From 10 on, a glow and a fading burst appear behind it, the burst growing
			// 0.03 in scale per frame.
			if (resultPhase >= 8 && context.player.stageStars[WorldMapScreen.difficulty][context.player.heroIndex][Screen.stageIndex] == 3) {
				if (resultAnim[1] >= 10) {
					GLES11.glBlendFunc(1, 1);
					painter.drawRotated(GameView.commonImage, 16, x + 724.0F, y + 137.0F,
							GameView.commonImage.frames[16].width / 2, GameView.commonImage.frames[16].height / 2, glowAngleB, 1.2F);
					float burstScale = 1.0F + 0.03F * resultAnim[1];
					if (rewardFade > 0.0F) {
						SpriteRenderer.setColor(rewardFade, rewardFade, rewardFade, rewardFade);
						painter.drawRotated(GameView.commonImage, 17, x + 724.0F, y + 137.0F,
								GameView.commonImage.frames[17].width / 2, GameView.commonImage.frames[17].height / 2, 0.0F, burstScale);
						SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					}
					GLES11.glBlendFunc(1, 771);
				}
				if (context.resultKind == 0) {
					if (resultAnim[1] < 10) {
						painter.draw(GameView.commonImage, 14, 677.0F + x, 110.0F + y - resultAnim[1] * 2);
					} else {
						painter.draw(GameView.commonImage, 14, 677.0F + x, 90.0F + y);
					}
					textPainter.setFont(1, 20, 255, 255, 255, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawText("+" + context.rewardValue, x + 725.0F, y + 171.0F, -1, 20);
				} else if (context.resultKind == 1) {
					if (context.extraKind > 0) {
						if (resultAnim[1] < 10) {
							GameView.uiManager.itemView.drawItem(context.player.effectList.get(context.extraIndex), x + 676.0F, 148.0F + y - resultAnim[1] * 2, 0.7F, -1);
						} else {
							GameView.uiManager.itemView.drawItem(context.player.effectList.get(context.extraIndex), x + 676.0F, y + 128.0F, 0.7F, -1);
						}
						// rewardValue packs a unit: the thousands are the grade and the rest is
						// the unit id, with row = id / 7 and frame = id % 7 * 5 + grade. For
						// example, 2009 gives id 9, grade 2, row 1 and frame 12.
						int row = context.rewardValue % 1000 / 7;
						int frame = context.rewardValue % 1000 % 7 * 5 + context.rewardValue / 1000;
						if (resultAnim[1] < 10) {
							painter.drawScaled(GameView.unitSheets[row], frame, x + 707.0F, 103.0F + y - resultAnim[1] * 2, 0.6F);
						} else {
							painter.drawScaled(GameView.unitSheets[row], frame, x + 707.0F, y + 83.0F, 0.6F);
						}
					} else {
						int row = context.rewardValue % 1000 / 7;
						int frame = context.rewardValue % 1000 % 7 * 5 + context.rewardValue / 1000;
						if (resultAnim[1] < 10) {
							painter.drawScaled(GameView.unitSheets[row], frame, x + 672.0F, 103.0F + y - resultAnim[1] * 2, 0.7F);
						} else {
							painter.drawScaled(GameView.unitSheets[row], frame, x + 672.0F, y + 83.0F, 0.7F);
						}
					}
				} else if (context.resultKind == 2) {
					if (resultAnim[1] < 10) {
						GameView.uiManager.itemView.drawItem(context.player.effectList.get(context.rewardValue), x + 726.0F, 148.0F + y - resultAnim[1] * 2, 1.0F, -1);
					} else {
						GameView.uiManager.itemView.drawItem(context.player.effectList.get(context.rewardValue), x + 726.0F, y + 128.0F, 1.0F, -1);
					}
				}
			}
		}
		// Phases 5 to 10 offer a single button (id 5). Phase 11 offers button 1, whose frame
		// depends on the event and sale state, and retry (id 4), drawn dimmed when energy is 0.
		if (resultPhase >= 5 && resultPhase < 11) {
			GameView.uiManager.buttons.addButton(interfaceSprites, 38, x + 377.0F, y + 347.0F, 5, 0);
		} else if (resultPhase == 11) {
			if (!GameView.uiManager.eventInfo.eventActive && !GameView.uiManager.eventInfo.saleActive) {
				GameView.uiManager.buttons.addButton(defaultSprites, 64, x + 271.0F, y + 347.0F, 1, 0);
			} else {
				GameView.uiManager.buttons.addButton(interfaceSprites, 68, x + 271.0F, y + 347.0F, 1, 0);
			}

			if (context.player.energy <= 0) {
				SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 0.3F);
			}
			GameView.uiManager.buttons.addButton(interfaceSprites, 37, x + 486.0F, y + 347.0F, 4, 0);

			if (context.player.energy <= 0) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
	}

	/**
	 * Jumps the clear panel to its final state at once: the full score, the last star frame for
	 * the grade, phase 11, the reward fully shown with its burst faded, and the pending experience
	 * added in one step. For example, 80 of 100 with 50 pending gives 30 and one level up.
	 */
	public void applyReward() {
		displayedScore = (int) context.score;
		resultPhase = 11;
		// starFrames[resultGrade - 1] is the frame where that grade's star animation stops.
		bannerFrame = BattleScene.starFrames[context.resultGrade - 1];
		if (displayedScore > (int) context.score) {
			displayedScore = (int) context.score;
		}
		if (context.player.stageStars[WorldMapScreen.difficulty][context.player.heroIndex][Screen.stageIndex] != 3) {
			// Robot frame 86 is used without 3 stars, and 85 with them.
			resultAnim[0] = 86;
		} else {
			resultAnim[0] = 85;
		}

		resultAnim[1] = 100;
		rewardFade = 0.0F;
		context.exp[0] += context.exp[2];
		if (context.exp[0] >= context.exp[1]) {
			context.exp[0] -= context.exp[1];
			context.level++;
			context.exp[1] = UpgradeCurve.levelExp[context.level - 1];
			if (levelUpTimer < 0) {
				levelUpTimer = 0;
			}
		}
		// A value of 90 stops updateResultPhase from advancing the arrow timer any further.
		context.levelArrowTimer = 90;
	}

	/**
	 * Steps the clear panel by one frame: a bounce (phases 0 to 2), the panel grow, overshoot and
	 * settle (3 and 4), the stars (5), the score count (6), the robot (7), the reward (8 and 9),
	 * the experience transfer (10), and an idle state at 11. Shared animations (gear, glows,
	 * reward timer, level-up) run after the switch, depending on the phase reached.
	 */
	public void updateResultPhase() {
		switch (resultPhase) {
		case 0:
			// Eases popY toward -10 by a third of the gap each frame (700 becomes 463.3, then
			// 305.6, and so on) and moves on once it passes -9.
			popY -= (popY + 10.0F) / 3.0F;
			if (popY <= -9.0F) {
				popSpeed = 0.5F;
				resultPhase = 1;
			}
			break;
		case 1:
			// A small rise and then a fall, with the speed starting at 0.5 and growing 5% a frame.
			popY += popSpeed;
			popSpeed *= 1.05F;
			if (popY >= 3.0F) {
				popSpeed = 0.5F;
				resultPhase = 2;
			}
			break;
		case 2:
			popY -= popSpeed;
			popSpeed *= 1.05F;
			if (popY <= 0.0F) {
				panelScale = 0.0F;
				panelAlpha = 1.0F;
				resultPhase = 3;
			}
			break;
		case 3:
			// Scale chases 1.2 by a fifth of the gap: 0, 0.24, 0.43, 0.59 and so on, reaching 1.18
			// on the 19th frame. Phase 4 then settles it toward 1 by a tenth of the gap and snaps
			// it to 1 below 1.01.
			panelScale += (1.2F - panelScale) / 5.0F;
			panelAlpha -= (panelAlpha - 0.95F) / 5.0F;
			if (panelScale >= 1.18F) {
				resultPhase = 4;
			}
			break;
		case 4:
			panelScale -= (panelScale - 1.0F) / 10.0F;
			panelAlpha += (1.0F - panelAlpha) / 10.0F;
			if (panelScale <= 1.01F) {
				panelScale = 1.0F;
				panelAlpha = 1.0F;
				resultPhase = 5;
			}
			break;
		case 5:
			// Grades 1 to 3 count bannerFrame up to their stop frame. Grade 4 skips from
			// starFrames[0] to one past starFrames[2] and stops at starFrames[3].
			if (context.resultGrade < 4) {
				if (++bannerFrame == BattleScene.starFrames[context.resultGrade - 1]) {
					resultPhase = 6;
				}
			} else {
				bannerFrame++;
				if (bannerFrame == BattleScene.starFrames[0]) {
					bannerFrame = BattleScene.starFrames[2] + 1;
				} else if (bannerFrame == BattleScene.starFrames[3]) {
					resultPhase = 6;
				}
			}
			// While bombReady holds, every star frame sets pendingStart to 1, so drawControls runs
			// the pending-start sequence.
			if (WorldMapScreen.bombReady) {
				pendingStart = 1;
			}
			// Sound 1 plays 20 frames before each star frame.
			for (int i = 0; i < 4; i++) {
				if (bannerFrame == BattleScene.starFrames[i] - 20) {
					Sound.PlayEffSnd(1);
				}
			}
			break;
		case 6:
			if (rewardWaitTimer < 30) {
				rewardWaitTimer++;
			}
			// The count-up step depends on the displayed score (score - diff equals
			// displayedScore): a thirtieth over 100000, a twentieth over 10000, a tenth over 1000,
			// a fifth over 100, a third over 10, and 1 otherwise. From 0 it counts 1 a frame up to
			// 11, then 14, 18, 24 and so on; at 5000 it steps by 500.
			if (displayedScore < (int) context.score) {
				int diff = (int) context.score - displayedScore;
				displayedScore = (context.score - diff > 100000.0F ? (int) (context.score - diff) / 30
						: (int) context.score - diff > 10000 ? (int) (context.score - diff) / 20
						: (int) context.score - diff > 1000 ? (int) (context.score - diff) / 10
						: (int) context.score - diff > 100 ? (int) (context.score - diff) / 5
						: (int) context.score - diff > 10 ? (int) (context.score - diff) / 3 : 1) + displayedScore;
				if (displayedScore > (int) context.score) {
					displayedScore = (int) context.score;
				}
				if (sfxTick == 0) {
					Sound.PlayEffSnd(38);
				}
				sfxTick = (sfxTick + 1) % 3;
			} else {
				// The phase moves on only once the count has finished and 30 frames have passed in
				// it.
				if (rewardWaitTimer >= 30) {
					if (displayedScore > (int) context.score) {
						displayedScore = (int) context.score;
					}
					resultPhase = 7;
				}
			}
			break;
		case 7:
			// The robot plays until two frames before its end, then rests on frame 86 without 3
			// stars. Sound 39 plays and phase 8 begins.
			if (++resultAnim[0] >= robotSprite.frameCount - 2) {
				if (context.player.stageStars[WorldMapScreen.difficulty][context.player.heroIndex][Screen.stageIndex] != 3) {
					resultAnim[0] = 86;
				}
				Sound.PlayEffSnd(39);
				resultPhase = 8;
			}
			break;
		case 8:
			// resultAnim[1] counts from 0 at phase 8, so this phase waits 10 frames.
			if (resultAnim[1] >= 10) {
				resultPhase = 9;
			}
			break;
		case 9:
			// rewardFade drops 0.02 a frame from phase 9 on, so this phase lasts 50 frames.
			if (rewardFade <= 0.0F)
				resultPhase = 10;
			break;
		case 10:
			if (rewardWaitTimer < 30) {
				rewardWaitTimer++;
			}
			// Experience moves over in steps of a sixth of what is pending, at least 1: with 60
			// pending it moves 10, then 8, then 7, and so on. Each crossing of exp[1] raises the
			// level and plays sound 7. rewardWaitTimer is already 30 from phase 6, so phase 11
			// follows as soon as nothing is pending.
			if (context.exp[2] > 0) {
				int step;
				if (context.exp[2] > 6) {
					step = context.exp[2] / 6;
				} else {
					step = 1;
				}
				context.exp[0] += step;
				context.exp[2] -= step;
				if (context.exp[0] >= context.exp[1]) {
					context.exp[0] -= context.exp[1];
					context.level++;
					context.exp[1] = UpgradeCurve.levelExp[context.level - 1];
					Sound.PlayEffSnd(7);
					if (levelUpTimer < 0) {
						levelUpTimer = 0;
					}
				}
			} else {
				if (rewardWaitTimer >= 30) {
					resultPhase = 11;
				}
			}
			break;
		default:
			break;
		}
		// The gear animation loops endSprite for as long as the panel runs.
		if (gearFrame < endSprite.frameCount - 1) {
			gearFrame++;
		} else {
			gearFrame = 0;
		}
		if (resultPhase >= 5) {
			glowAngleA += 0.5F;
			glowAngleA %= 360.0F;
			glowAngleB += 0.5F;
			glowAngleB %= 360.0F;
			if (glowAlpha < 1.0F)
				glowAlpha += 0.05F;
			if (context.levelArrowTimer < 90) {
				context.levelArrowTimer++;
			}
		}
		if (resultPhase >= 8) {
			resultAnim[1]++;
			if (rewardFade > 0.0F && resultPhase >= 9) {
				rewardFade -= 0.02F;
			}
		}
		// The level-up animation advances only from phase 10 on, and returns to -1 after its last
		// frame.
		if (resultPhase >= 10 && levelUpTimer >= 0 && ++levelUpTimer >= levelUpSprite.frameCount) {
			levelUpTimer = -1;
		}
	}

	public void drawResultPanel() {
		drawResultPanelAt(panelScale, panelAlpha);
	}

	/**
	 * Draws the fail panel: the continue question and, per hero, what continuing does. Decorations
	 * appear from phase 3, and from phase 5 the ticket count and buttons 3 and 2.
	 */
	private void drawResultPanelAt(float sx, float sy) {
		float width = interfaceSprites.frames[41].width * sx;
		float height = interfaceSprites.frames[41].height * sy;
		float x = (Screen.designWidth - width) / 2.0F;
		float y = (Screen.designHeight - height) / 2.0F;

		painter.drawSized(interfaceSprites, 41, x, y, width, height);
		textPainter.setFont(1, 21, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			textPainter.drawTextScaled("방어에 실패 하였습니다. 이어 하시겠습니까?", screenWidth / 2, y + 70.0F * sy, 20, -2, sx, sy);
			break;
		case 1:
			textPainter.drawTextScaled("You failed to defend your HQ. Continue?", screenWidth / 2, y + 70.0F * sy, 20, -2, sx, sy);
			break;
		default:
			break;
		}
		if (context.player.heroIndex != 0) {
			textPainter.setFont(1, 16, 255, 240, 225, 255);
			textPainter.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				textPainter.drawTextScaled("닭집 체력이 가득차며, 애봉이의 $02애봉이들 $03스킬이 바로 발동됩니다.", screenWidth / 2, y + 104.0F * sy, 20, -2, sx, sy);
				break;
			case 1:
				textPainter.drawTextScaled("The HQ HP will get refilled and Aebong’s $02GatherUp $03 skill will be activated right away.", screenWidth / 2, y + 104.0F * sy, 20, -2, sx, sy);
				break;
			default:
				break;
			}
			// Ten frame 44 pieces in a row, each (width - 8) apart, starting at 64.
			for (int i = 0; i < 10; i++) {
				if (resultPhase >= 3) {
					painter.drawZoomedXY(interfaceSprites, 44, x + ((interfaceSprites.frames[44].width - 8) * i + 64) * sx, y + 133.0F * sy, sx, sy);
				}
			}
			if (resultPhase >= 5)
				painter.drawZoomedXY(interfaceSprites, 43, x + 365.0F, y + 174.0F, sx, sy);
		} else {
			textPainter.setFont(1, 16, 255, 240, 225, 255);
			textPainter.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				textPainter.drawTextScaled("닭집 체력이 가득차며, 조석의 $02폭주 $03스킬이 바로 발동됩니다.", screenWidth / 2, y + 104.0F * sy, 20, -2, sx, sy);
				break;
			case 1:
				textPainter.drawTextScaled("The HQ HP will get refilled and Choseok’s $02Biker $03 skill will be activated right away.", screenWidth / 2, y + 104.0F * sy, 20, -2, sx, sy);
				break;
			default:
				break;
			}
			if (resultPhase >= 3) {
				painter.drawZoomedXY(interfaceSprites, 49, x + 646.0F * sx, y + 155.0F * sy, sx, sy);
				painter.drawZoomedXY(interfaceSprites, 49, x + 466.0F * sx, y + 158.0F * sy, sx, sy);
				painter.drawZoomedXY(interfaceSprites, 49, x + 226.0F * sx, y + 155.0F * sy, sx, sy);
				painter.drawZoomedXY(interfaceSprites, 49, x + 2.0F * sx, y + 159.0F * sy, sx, sy);
				painter.drawZoomedXY(interfaceSprites, 49, x + 162.0F * sx, y + 168.0F * sy, sx, sy);
				painter.drawZoomedXY(interfaceSprites, 49, x + 382.0F * sx, y + 155.0F * sy, sx, sy);
				painter.drawZoomedXY(interfaceSprites, 49, x + 105.0F * sx, y + 171.0F * sy, sx, sy);
				painter.drawZoomedXY(interfaceSprites, 49, x + 327.0F * sx, y + 168.0F * sy, sx, sy);
				painter.drawZoomedXY(interfaceSprites, 49, x + 564.0F * sx, y + 162.0F * sy, sx, sy);
			}
		}
		if (resultPhase >= 5) {
			GameView.uiManager.buttons.placeCoinPanel(163.0F, 155.0F, false);
			GameView.uiManager.buttons.placeCashPanel(908.0F, 78.0F, false);
			painter.drawCenterScaled(GameView.commonImage, 19, x + 43.0F, y + 374.0F, 0.49F);
			textPainter.setFont(1, 20, 255, 255, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawTextScaled("" + context.player.tickets, x + 100.0F, y + 394.0F, 0, -2, 1.0F, 1.0F);
			GameView.uiManager.buttons.addButton(interfaceSprites, 67, x + 251.0F, y + 347.0F, 3, 0);
			painter.drawCenterScaled(GameView.commonImage, 19, x + 401.0F, y + 357.0F, 0.49F);
			textPainter.setFont(1, 20, 255, 255, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawTextScaled("" + PriceTables.maxItems, x + 408.0F, y + 374.0F, 0, -2, 1.0F, 1.0F);
			GameView.uiManager.buttons.addButton(defaultSprites, 64, x + 506.0F, y + 347.0F, 2, 0);
		}
	}

	/**
	 * Runs phases 0 to 4 exactly as updateResultPhase does and then stays at 5. The fail panel
	 * uses it, and its touches start at phase 5.
	 */
	public void updateBannerPhase() {
		switch (resultPhase) {
		case 0:
			popY -= (popY + 10.0F) / 3.0F;
			if (popY <= -9.0F) {
				popSpeed = 0.5F;
				resultPhase = 1;
			}
			break;
		case 1:
			popY += popSpeed;
			popSpeed *= 1.05F;

			if (popY >= 3.0F) {
				popSpeed = 0.5F;
				resultPhase = 2;
			}
			break;
		case 2:
			popY -= popSpeed;
			popSpeed *= 1.05F;
			if (popY <= 0.0F) {
				panelScale = 0.0F;
				panelAlpha = 1.0F;
				resultPhase = 3;
			}
			break;
		case 3:
			panelScale += (1.2F - panelScale) / 5.0F;
			panelAlpha -= (panelAlpha - 0.95F) / 5.0F;
			if (panelScale >= 1.18F) {
				resultPhase = 4;
			}
			break;
		case 4:
			panelScale -= (panelScale - 1.0F) / 10.0F;
			panelAlpha += (1.0F - panelAlpha) / 10.0F;
			if (panelScale <= 1.01F) {
				panelScale = 1.0F;
				panelAlpha = 1.0F;
				resultPhase = 5;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hit-tests the clear panel's buttons at their unscaled places. From phase 5 the panel scale
	 * is exactly 1, so these places match the drawn buttons. Retry is not tested when the player
	 * has no energy.
	 */
	public void onResultTouch(TouchEvent event) {
		if (resultPhase >= 5) {
			float width = interfaceSprites.frames[41].width;
			float height = interfaceSprites.frames[41].height;
			float x = (Screen.designWidth - width) / 2.0F;
			float y = (Screen.designHeight - height) / 2.0F;
			if (resultPhase < 9) {
				GameView.uiManager.buttons.touchButton(interfaceSprites, 38, 377.0F + x, y + 347.0F, 5, event);
			} else if (resultPhase == 11) {
				GameView.uiManager.buttons.touchButton(defaultSprites, 64, 271.0F + x, y + 347.0F, 1, event);

				if (context.player.energy > 0)
					GameView.uiManager.buttons.touchButton(interfaceSprites, 37, 486.0F + x, y + 347.0F, 4, event);
			}
		}
	}

	/**
	 * Hit-tests the fail panel's two buttons once the panel has settled at phase 5.
	 */
	public void onFailTouch(TouchEvent event) {
		if (resultPhase >= 5) {
			float width = interfaceSprites.frames[41].width;
			float height = interfaceSprites.frames[41].height;
			float x = (Screen.designWidth - width) / 2.0F;
			float y = (Screen.designHeight - height) / 2.0F;

			GameView.uiManager.buttons.touchButton(interfaceSprites, 67, 251.0F + x, y + 347.0F, 3, event);
			GameView.uiManager.buttons.touchButton(defaultSprites, 64, 506.0F + x, y + 347.0F, 2, event);
		}
	}

	/**
	 * Draws, in order, the three goal gauges at the top right (for stage index 0 or above), the
	 * stage title, the fanfare banner, the hero's aim sprites while it runs, and finally the
	 * effects, numbers, drops and hint bubble, so each later layer covers the earlier ones.
	 */
	public void drawWaveInfo() {
		if (Screen.stageIndex >= 0) {
			painter.draw(interfaceSprites, 72, 890.0F, 8.0F);
			for (int i = 0; i < 3; i++) {
				float dx = i * 100 + 893;
				switch (i) {
				case 0: {
					// Share of tower health removed: (sum of base health - sum remaining) / sum of
					// base health. Bases of 1000 each with 500, 1000 and 0 left give 0.5, shown as
					// 50.
					float progress = (float) (context.battleTurn.baseA + context.battleTurn.baseB + context.battleTurn.baseC
							- (context.towerHp[0] + context.towerHp[1] + context.towerHp[2]))
							/ (context.battleTurn.baseA + context.battleTurn.baseB + context.battleTurn.baseC);
					int pct = (int) (100.0F * progress);
					float barH = interfaceSprites.frames[69].height * progress;
					// Gauges fill upward: the region is drawn from the frame's bottom with a
					// negative height.
					painter.drawRegion(interfaceSprites, 69, dx, interfaceSprites.frames[69].height + 11.0F, 0.0F, interfaceSprites.frames[69].height,
							interfaceSprites.frames[69].width, -barH, interfaceSprites.frames[69].width, -barH);
					// The number and its sign are centered on dx + 46. Half their total width is
					// computed first, the number is drawn from the left of that, and the sign is
					// placed after it using the value that drawNumber returns.
					float halfW = (GameView.commonImage.frames[101].width + painter.numberWidth(pct, GameView.commonImage, -6, 0, 91, 1.0F)) / 2.0F;
					float textX = halfW - painter.drawNumber(46.0F + dx - halfW, 11.0F + 53.0F, pct, GameView.commonImage, -6, 0, 0, 91);
					painter.draw(GameView.commonImage, 101, dx + 46.0F - textX, 53.0F + 11.0F);
					break;
				}
				case 1: {
					// Health kept, measured against goals[0].
					float progress = progressBar[0] / progressBar[1];
					int pct = (int) (100.0F * progress);
					int goal = context.goals[i - 1];
					float barH = interfaceSprites.frames[70].height * progress;
					painter.drawRegion(interfaceSprites, 70, dx, interfaceSprites.frames[70].height + 11.0F, 0.0F, interfaceSprites.frames[70].height,
							interfaceSprites.frames[70].width, -barH, interfaceSprites.frames[70].width, -barH);
					float halfW = (GameView.commonImage.frames[101].width + GameView.commonImage.frames[102].width
							+ painter.numberWidth(pct, GameView.commonImage, -6, 0, 91, 1.0F)
							+ painter.numberWidth(goal, GameView.commonImage, -6, 0, 91, 1.0F)) / 2.0F;
					float textX = halfW - painter.drawNumber(46.0F + dx - halfW, 11.0F + 53.0F, pct, GameView.commonImage, -6, 0, 0, 91);
					painter.draw(GameView.commonImage, 102, 46.0F + dx - textX, 53.0F + 11.0F);
					float slashX = textX - (GameView.commonImage.frames[102].width - 5);
					float goalX = slashX - painter.drawNumber(46.0F + dx - slashX, 11.0F + 53.0F, goal, GameView.commonImage, -6, 0, 0, 91);
					painter.draw(GameView.commonImage, 101, dx + 46.0F - goalX, 53.0F + 11.0F);
					break;
				}
				case 2: {
					// Last hits measured against goals[1]; the bar is capped at full once the goal
					// is passed.
					int hits = context.lastHits;
					int goal = context.goals[i - 1];
					float barH = interfaceSprites.frames[71].height * hits / goal;
					if (barH >= interfaceSprites.frames[71].height) {
						barH = interfaceSprites.frames[71].height;
					}
					painter.drawRegion(interfaceSprites, 71, dx, interfaceSprites.frames[71].height + 11.0F, 0.0F, interfaceSprites.frames[71].height,
							interfaceSprites.frames[71].width, -barH, interfaceSprites.frames[71].width, -barH);
					float halfW = (GameView.commonImage.frames[102].width
							+ painter.numberWidth(hits, GameView.commonImage, -6, 0, 91, 1.0F)
							+ painter.numberWidth(goal, GameView.commonImage, -6, 0, 91, 1.0F)) / 2.0F;
					float textX = halfW - painter.drawNumber(46.0F + dx - halfW, 11.0F + 53.0F, hits, GameView.commonImage, -6, 0, 0, 91);
					painter.draw(GameView.commonImage, 102, 46.0F + dx - textX, 53.0F + 11.0F);
					float slashX = textX - (GameView.commonImage.frames[102].width - 5);
					float goalX = slashX - painter.drawNumber(46.0F + dx - slashX, 53.0F + 11.0F, goal, GameView.commonImage, -6, 0, 0, 91);
					break;
				}
				default:
					break;
				}
			}
		}
		if (Screen.showStageInfo) {
			textPainter.setFont(1, 18, 222, 255, 0, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawText(StageText.stageTitle, 164.0F, 19.0F, -1, 0);
			textPainter.setFont(1, 18, 255, 255, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				textPainter.drawText(StageText.submissionResult, 240.0F, 19.0F, -1, 0);
				break;
			case 1:
				textPainter.drawText(StageText.submissionResult, 256.0F, 19.0F, -1, 0);
				break;
			default:
				break;
			}
		}
		// The banner fades in over fanfareTimes[1] frames and out between fanfareTimes[2] and
		// fanfareTimes[3]. For example, with 10 fade-in frames, frame 5 has alpha 0.5.
		if (fanfareFrame >= 0) {
			if (fanfareFrame < BattleScene.fanfareTimes[1]) {
				float temp = fanfareFrame * (1.0F / BattleScene.fanfareTimes[1]);
				SpriteRenderer.setAlpha(temp, temp, temp, temp);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}

			if (fanfareFrame > BattleScene.fanfareTimes[2]) {
				float temp = 1.0F - (fanfareFrame - BattleScene.fanfareTimes[2]) * (1.0F / (BattleScene.fanfareTimes[3] - BattleScene.fanfareTimes[2]));
				SpriteRenderer.setAlpha(temp, temp, temp, temp);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			painter.draw(interfaceSprites, 77, fanfareX, 29.0F);
			textPainter.setFont(1, 23, 69, 0, 255, 255);
			switch (GameView.language) {
			case 0:
				// With an icon, the icon and the two-part title are centered together on fanfareX
				// + 190; without one, the title alone is drawn centered there.
				if (fanfareIconIndex > 0) {
					String title = StageText.textPool[fanfareIndex] + StageText.textPool[fanfareIndex + 1] + " $00등장!";
					float titleW = (TextRenderer.textWidthBold(title, -1.0F) + GameView.commonImage.frames[fanfareIconIndex + 4].width) / 2.0F;
					painter.draw(GameView.commonImage, fanfareIconIndex + 4, fanfareX + 190.0F - titleW, 55.0F);
					titleW -= (GameView.commonImage.frames[fanfareIconIndex + 4].width + 2);
					textPainter.drawText(title, fanfareX + 190.0F - titleW, 61.0F, -1, 0);
					break;
				}
				String title = StageText.textPool[fanfareIndex] + " $00등장!";
				textPainter.drawText(title, fanfareX + 190.0F, 74.0F, -1, 20);
				break;
			case 1:
				if (fanfareIconIndex > 0) {
					String titleEn = StageText.textPool[fanfareIndex] + StageText.textPool[fanfareIndex + 1] + " $00appeared!";
					float titleW = (TextRenderer.textWidthBold(titleEn, -1.0F) + GameView.commonImage.frames[fanfareIconIndex + 4].width) / 2.0F;
					painter.draw(GameView.commonImage, fanfareIconIndex + 4, fanfareX + 190.0F - titleW, 55.0F);
					titleW -= (GameView.commonImage.frames[fanfareIconIndex + 4].width + 2);
					textPainter.drawText(titleEn, fanfareX + 190.0F - titleW, 61.0F, -1, 0);
					break;
				}
				String titleEn = StageText.textPool[fanfareIndex] + " $00appeared!";
				textPainter.drawText(titleEn, fanfareX + 190.0F, 74.0F, -1, 20);
				break;
			default:
				break;
			}
			if (fanfareFrame < BattleScene.fanfareTimes[1] || fanfareFrame > BattleScene.fanfareTimes[2]) {
				SpriteRenderer.setAlpha(1.0F, 1.0F, 1.0F, 1.0F);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
		// While running with no action: sprite frame 0 rotated by orbitY about (125, 183) and
		// clipped above the ground, and frame 1 at the tracked point, spun by orbitAngle.
		if (state == 0 && context.actionKind < 0) {
			painter.setClip(0, 0, screenWidth, BattleScene.groundY);
			painter.drawRotatedAround(defaultSprites, 0, 125 - defaultSprites.frames[0].pivotX, 183 - defaultSprites.frames[0].pivotY,
					defaultSprites.frames[0].pivotX, defaultSprites.frames[0].pivotY, orbitY);
			painter.clearClip();
			float dx = orbitPos - defaultSprites.frames[1].pivotX;
			float dy = BattleScene.groundY - defaultSprites.frames[1].pivotY;
			painter.drawRotatedAround(defaultSprites, 1, dx, dy, defaultSprites.frames[1].pivotX, defaultSprites.frames[1].pivotY, orbitAngle);
		}
		// Effects go first, then numbers, drops and the hint bubble, each layer drawn over the one
		// before.
		drawEffects();
		drawBullets();
		drawItems();
		drawHintStrip();
	}

	/**
	 * Draws the bottom strip, every lane button that is not hidden, the spending gauge with its
	 * current and maximum numbers, the tower health, and the auto button's highlight.
	 */
	public void drawTopBar() {
		painter.draw(interfaceSprites, 1, 0.0F, 487.0F);

		if (context.player.tutorialStep >= 10) {
			painter.draw(interfaceSprites, 2, 474.0F, 507.0F);
		}
		for (int i = 0; i < 11; i++) {
			if (lineStates[i] != -1) {
				drawHudIcon(i);
			}
		}

		float barWidth;
		// While the shown value lags behind the real one, both widths are drawn with the same
		// frame, so the longer one is what shows; otherwise only the shown value is drawn.
		if (hpBar[2] < hpBar[0]) {
			barWidth = interfaceSprites.frames[5].width * hpBar[0] / hpBar[1];
			painter.drawPart(interfaceSprites, 5, 221.0F, 552.0F, 0.0F, 0.0F, barWidth, interfaceSprites.frames[5].height);
			barWidth = interfaceSprites.frames[5].width * hpBar[2] / hpBar[1];
			painter.drawPart(interfaceSprites, 5, 221.0F, 552.0F, 0.0F, 0.0F, barWidth, interfaceSprites.frames[5].height);
		} else {
			barWidth = interfaceSprites.frames[5].width * hpBar[2] / hpBar[1];
			painter.drawPart(interfaceSprites, 5, 221.0F, 552.0F, 0.0F, 0.0F, barWidth, interfaceSprites.frames[5].height);
		}
		// The slash sits at 365 plus the width of the maximum's digits. The current value is drawn
		// against the slash and the maximum just to its right.
		float slashX = 365.0F + painter.numberWidth((int) hpBar[1], defaultSprites, -5, 0, 26, 1.0F);
		painter.drawScaled(defaultSprites, 26, slashX, 521.0F, 1.0F);
		painter.drawNumber(slashX, 521.0F, (int) hpBar[2], defaultSprites, -3, 0, 10, 16);
		painter.drawNumber(defaultSprites.frames[26].width + slashX - 1.0F, 521.0F, (int) hpBar[1], defaultSprites, -3, 0, 0, 16);
		// Difficulty 0 shows the total tower health; other difficulties show each of the three
		// towers, 80 pixels apart.
		if (WorldMapScreen.difficulty == 0) {
			painter.draw(interfaceSprites, 73, 1008.0F, 503.0F);
			int total = context.towerHp[0] + context.towerHp[1] + context.towerHp[2];
			painter.drawNumber(1132.0F, 511.0F, total, defaultSprites, -3, 0, 20, 27);
		} else {
			painter.draw(interfaceSprites, 74, 824.0F, 503.0F);
			for (int i = 0; i < 3; i++) {
				painter.drawNumber(i * 80 + 964, 511.0F, context.towerHp[i], defaultSprites, -3, 0, 0, 27);
			}
		}
		if (showMacroButton) {
			painter.draw(interfaceSprites, 52, 1126.0F, 598.0F);
			if (macroFade > 0.0F) {
				// macroFade above 1 is clamped to 1 when drawn.
				float energy = macroFade;
				if (energy > 1.0F) {
					energy = 1.0F;
				}
				SpriteRenderer.setColor(energy, energy, energy, energy);
				painter.draw(interfaceSprites, 53, 1126.0F, 598.0F);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
	}

	/**
	 * Draws the layout's backdrop (id 3) scaled 11 times from (-8, -8), the scrolling strip and
	 * sign at statValues[6] 0, and then the hero (id 0) at its layout position. Ids missing from
	 * the layout are skipped.
	 */
	public void drawHero() {
		int chatIdx = findHudIndex(3);
		if (chatIdx >= 0) {
			painter.drawSized(hudLayout.sheet, chatIdx, -8.0F, -8.0F, hudLayout.sheet.frames[chatIdx].width * 11, hudLayout.sheet.frames[chatIdx].height * 11);
		}

		if (context.player.statValues[6] == 0) {
			drawHeroSkill();
		}

		int heroIdx = findHudIndex(0);
		if (heroIdx >= 0) {
			painter.draw(hudLayout.sheet, heroIdx, hudLayout.positions[heroIdx][0], hudLayout.positions[heroIdx][1]);
		}
	}

	/**
	 * Linear search of hudLayout.ids. Returns the first entry with the id, or -1 when there is
	 * none.
	 */
	private int findHudIndex(int id) {
		int i = 0;
		while (i < hudLayout.count) {
			if (hudLayout.ids[i] == id) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Scrolls the strip 0.5 a frame after the tutorial and wraps it once it has moved one tile: at
	 * 2.4 tile widths it restarts at 0 for difficulty 0, and at 2 widths - 34 it restarts at -32
	 * otherwise. heroSwayBob moves 0.125 a frame between 0 and 7, turning at each end, so one
	 * sweep takes about 56 frames.
	 */
	public void updateHeroSway() {
		if (context.player.tutorialStep >= 10) {
			heroSwayX += 0.5F;
		}

		int skillIdx = findHudIndex(4);
		if (skillIdx >= 0) {
			if (WorldMapScreen.difficulty == 0 && hudLayout.sheet.frames[skillIdx].width * 2.4F < heroSwayX) {
				heroSwayX = 0.0F;
			} else if (WorldMapScreen.difficulty >= 1 && hudLayout.sheet.frames[skillIdx].width * 2 - 34 < heroSwayX) {
				heroSwayX = -32.0F;
			}
		}

		if (swayDown) {
			heroSwayBob -= 0.125F;
			if (heroSwayBob < 0.0F)
				swayDown = !swayDown;
		} else {
			heroSwayBob += 0.125F;
			if (heroSwayBob > 7.0F)
				swayDown = !swayDown;
		}
	}

	/**
	 * Draws two copies of the strip tile side by side, shifted left by heroSwayX. At difficulty 0
	 * the wrap happens after exactly one drawn tile, so the second copy takes the first one's
	 * place and the scroll has no visible jump. At other difficulties the copies overlap by 2
	 * pixels.
	 */
	public void drawHeroSkill() {
		float matX = -32.0F - heroSwayX;
		int skillIdx = findHudIndex(4);
		if (skillIdx >= 0) {
			if (WorldMapScreen.difficulty == 0) {
				painter.drawSized(hudLayout.sheet, skillIdx, matX, 182.0F, hudLayout.sheet.frames[skillIdx].width * 2.4F, hudLayout.sheet.frames[skillIdx].height * 2);
				float nextX = matX + hudLayout.sheet.frames[skillIdx].width * 2.4F;
				painter.drawSized(hudLayout.sheet, skillIdx, nextX, 182.0F, hudLayout.sheet.frames[skillIdx].width * 2.4F, hudLayout.sheet.frames[skillIdx].height * 2);
			} else {
				painter.drawSized(hudLayout.sheet, skillIdx, matX, 112.0F, hudLayout.sheet.frames[skillIdx].width * 2.0F, hudLayout.sheet.frames[skillIdx].height * 2);
				float nextX = matX + (hudLayout.sheet.frames[skillIdx].width * 2.0F - 2.0F);
				painter.drawSized(hudLayout.sheet, skillIdx, nextX, 112.0F, hudLayout.sheet.frames[skillIdx].width * 2.0F, hudLayout.sheet.frames[skillIdx].height * 2);
			}
		}

		int signIdx = findHudIndex(5);
		if (signIdx >= 0) {
			// The sign bobs up and down by heroSwayBob.
			painter.draw(hudLayout.sheet, signIdx, 974.0F, 160.0F + heroSwayBob);
		}
	}

	/**
	 * Drives the intro speech bubble. At frame 60 it picks one of two images for this hero and
	 * introStep and plays its voice. From frame 61 the bubble's scale grows by 0.15 to 1.5 and
	 * settles back to 1. After frame 180 it shrinks until below 0.2, then hides and, for the start
	 * images 55 to 58, shows hint 0.
	 */
	public void updateBanner() {
		if (introVisible) {
			if (introFrame > 60) {
				if (hintAlpha < 1.5F && introStep >= 0) {
					hintAlpha += 0.15F;
				} else {
					introStep = -1;
				}
				if (introStep < 0 && hintAlpha > 1.0F) {
					hintAlpha -= 0.15F;
					if (hintAlpha < 1.0F) {
						hintAlpha = 1.0F;
					}
				}
				if (introFrame > 180) {
					hintAlpha -= 0.15F;
					if (hintAlpha < 0.2F) {
						introVisible = false;
						if (hintSprite >= 55 && hintSprite < 59) {
							showHint(0);
						}
					}
				}
			} else if (introFrame == 60) {
				switch (introStep) {
				case 0:
					// The image index is 55, 59 or 63 by step, plus 2 per hero index, plus
					// MathUtil.random(2).
					hintSprite = context.player.heroIndex * 2 + 55 + MathUtil.random(2);
					break;
				case 1:
					hintSprite = context.player.heroIndex * 2 + 59 + MathUtil.random(2);
					break;
				case 2:
					hintSprite = context.player.heroIndex * 2 + 63 + MathUtil.random(2);
					break;
				default:
					break;
				}
				// The voice sound number is the image index minus 9.
				Sound.PlayEffSnd(hintSprite - 9);
			}
			introFrame++;
		}
	}

	public void drawBanner() {
		if (introVisible && introFrame > 60) {
			painter.drawCenterScaled(interfaceSprites, hintSprite, 228.0F, 169.0F + viewOffsetY, hintAlpha);
		}
	}

	/**
	 * Starts the hero skill animation at its first tick and first hit. Type 0 also resets the
	 * skill cooldown to full. The sound is chosen by hero index.
	 */
	public void startMacro(int type) {
		if (type == 0) {
			context.skillCooldown[0] = context.skillCooldown[1];
		}
		commandTick = 0;
		commandSlot = 0;
		commandIndex = type;
		Sound.PlayEffSnd(context.player.heroIndex + 2);
	}

	/**
	 * Each tick, when it equals the next entry of BattleScene.skillHits for this hero, applies
	 * that hit to the field and shakes the screen. The slot index stops at 5, so a hero has at
	 * most six hits. The animation ends after heroSkillSprite's last frame.
	 */
	public void updateCommand() {
		if (commandIndex >= 0) {
			if (BattleScene.skillHits[context.player.heroIndex][commandSlot][0] == commandTick) {
				context.field.skillHit(BattleScene.skillHits[context.player.heroIndex][commandSlot][1],
						BattleScene.skillHits[context.player.heroIndex][commandSlot][2]);
				Screen.shakeStrength = 60.0F;
				if (commandSlot < 5) {
					commandSlot++;
				}
			}
			if (commandTick < heroSkillSprite.frameCount - 1) {
				commandTick++;
			} else {
				commandIndex = -1;
			}
		}
	}

	public void drawCommand() {
		if (commandIndex >= 0) {
			painter.drawAnim(heroSkillSprite, 0.0F, 0.0F, commandTick);
		}
	}

	/**
	 * Draws the hero sprite with the rifle sheet bound as its weapon overlay in slot heroIndex * 2
	 * + 6, offset by the wobble and the view offset.
	 */
	public void drawMacroCursor() {
		SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);

		WeaponOverlay.setImage(rifleImage);
		WeaponOverlay.setSlot(context.player.heroIndex * 2 + 6, 0);
		painter.drawAnim(heroSprite, cameraOffset[0] + 0.0F, viewOffsetY + 0.0F, spriteFrame);
	}

	/**
	 * Restarts the hint bubble with image index 0 to 4. It does nothing at statValues[6] of 2 or
	 * more.
	 */
	public void showHint(int index) {
		if (context.player.statValues[6] < 2) {
			hintTimer = 0;
			hintIndex = index;
		}
	}

	/**
	 * Shows the bubble for 100 frames centered at (462, 110), fading over the last 20 (a timer of
	 * 90 gives 0.5), and shakes it while flashTimer runs.
	 */
	private void drawHintStrip() {
		if (hintTimer < 100) {
			if (hintTimer > 80) {
				float temp = (100 - hintTimer) * 0.05F;
				SpriteRenderer.setColor(temp, temp, temp, temp);
			}
			if (flashTimer > 0.0F) {
				painter.setOffset(shakeOffsetX, shakeOffsetY);
			}
			painter.draw(bubbleImages[hintIndex], 0,
					462 - bubbleImages[hintIndex].frames[0].width / 2,
					110 - bubbleImages[hintIndex].frames[0].height / 2);

			if (flashTimer > 0.0F) {
				painter.setOffset(0.0F, 0.0F);
			}
			if (hintTimer > 80)
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/**
	 * When a new hint starts, the shake spread starts at 60 and is divided by 1.2 each frame: 60,
	 * 50, 41.7 and so on. It falls to 1 after 23 frames and then stops. The offset is random
	 * within plus or minus half the spread.
	 */
	private void updateHintStrip() {
		if (hintTimer == 0) {
			flashTimer = 60.0F;
		}

		if (flashTimer > 0.0F) {
			shakeOffsetX = -flashTimer / 2.0F + MathUtil.random((int) flashTimer);
			shakeOffsetY = -flashTimer / 2.0F + MathUtil.random((int) flashTimer);
			flashTimer /= 1.2F;
			if (flashTimer <= 1.0F)
				flashTimer = 0.0F;
			painter.setOffset(0.0F, 0.0F);
		}
		if (hintTimer < 100) {
			hintTimer++;
		}
	}

	/**
	 * Draws the pause screen. The chat is on the left, dimmed without a guild. The goal gauges and
	 * the settings for music, effects, vibration and quality are on the right, and each button is
	 * registered with its id.
	 */
	public void drawGuildScreen() {
		painter.setFillColor(0.0F, 0.0F, 0.0F, 1.0F);
		painter.fillRect(-1.0F, -1.0F, 757.0F, 722.0F);
		painter.setFillColor(0.15294118F, 0.24313726F, 0.45882353F, 1.0F);
		painter.fillRect(755.0F, -1.0F, 446.0F, 722.0F);
		textPainter.setFont(1, 16, 198, 198, 198, 255);
		switch (GameView.language) {
		case 0:
			if (GameView.guild.id <= 0L) {
				textPainter.drawText("가입된 부대가 없습니다.", 45.0F, 40.0F, -1, 0);
				break;
			}
			textPainter.drawText("게임중 채팅에서는 기본적인 대화만 가능합니다.", 45.0F, 40.0F, -1, 0);
			break;
		case 1:
			if (GameView.guild.id <= 0L) {
				textPainter.drawText("You haven't joined any guild yet.", 45.0F, 40.0F, -1, 0);
				break;
			}
			textPainter.drawText("Only basic chats are available during the game.", 45.0F, 40.0F, -1, 0);
			break;
		default:
			break;
		}
		if (GameView.guild.id <= 0L) {
			SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 0.3F);
		}
		painter.draw(GameView.commonImage, 60, 43.0F, 69.0F);
		GameView.uiManager.buttons.addButton(GameView.commonImage, 61, 433.0F, 67.0F, 440, 0);
		if (GameView.guild.id <= 0L) {
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		// System chat lines go down in 30 pixel steps from y 130.
		for (int i = 0; i < GuildChat.systemLines.size(); i++) {
			textPainter.setFont(1, 17, 255, 255, 255, 255);
			textPainter.drawText(GuildChat.systemLines.get(i), 45.0F, i * 30 + 130, -1, 0);
		}
		GameView.uiManager.buttons.placeCoinPanel(776.0F, 14.0F, true);
		GameView.uiManager.buttons.placeCashPanel(585.0F, 510.0F, false);
		for (int i = 0; i < 3; i++) {
			float dx = i * 120 + 800;
			painter.draw(interfaceSprites, 51, dx, 116.0F);

			switch (i) {
			case 0: {
				float progress = (float) (context.battleTurn.baseA + context.battleTurn.baseB + context.battleTurn.baseC
						- (context.towerHp[0] + context.towerHp[1] + context.towerHp[2]))
						/ (context.battleTurn.baseA + context.battleTurn.baseB + context.battleTurn.baseC);
				float barH = interfaceSprites.frames[50].height * progress;
				painter.drawRegion(interfaceSprites, 50, dx, interfaceSprites.frames[50].height + 116.0F, 0.0F, interfaceSprites.frames[50].height,
						interfaceSprites.frames[50].width, -barH, interfaceSprites.frames[50].width, -barH);
				textPainter.setFont(1, 16, 238, 229, 200, 255);
				textPainter.setOutline(0, 0, 0, 255);
				switch (GameView.language) {
				case 0:
					textPainter.drawText("승리", dx + 56.0F, 116.0F + 61.0F, -1, 20);
					break;
				case 1:
					textPainter.drawText("WIN", dx + 56.0F, 116.0F + 61.0F, -1, 20);
					break;
				default:
					break;
				}
				textPainter.setOutline(0, 0, 0, 255);
				textPainter.drawText((int) (100.0F * progress) + "%", 56.0F + dx, 118.0F + 116.0F, -1, 20);
				break;
			}
			case 1: {
				float progress = progressBar[0] / progressBar[1];
				float barH = interfaceSprites.frames[50].height * progress;
				painter.drawRegion(interfaceSprites, 50, dx, interfaceSprites.frames[50].height + 116.0F, 0.0F, interfaceSprites.frames[50].height,
						interfaceSprites.frames[50].width, -barH, interfaceSprites.frames[50].width, -barH);
				textPainter.setFont(1, 16, 238, 229, 200, 255);
				textPainter.setOutline(0, 0, 0, 255);

				switch (GameView.language) {
				case 0:
					textPainter.drawText("통닭방어", dx + 56.0F, 116.0F + 49.0F, -1, 20);
					break;
				case 1:
					textPainter.drawText("Defense HQ", dx + 56.0F, 116.0F + 49.0F, -1, 20);
					break;
				default:
					break;
				}
				textPainter.setFont(1, 23, 255, 213, 45, 255);
				textPainter.setOutline(0, 0, 0, 255);
				textPainter.drawText(context.goals[i - 1] + "%", dx + 56.0F, 116.0F + 73.0F, -1, 20);
				// The value text turns red while the goal is not met.
				if (context.goals[i - 1] <= 100.0F * progress) {
					textPainter.setFont(1, 16, 238, 229, 200, 255);
				} else {
					textPainter.setFont(1, 16, 255, 0, 0, 255);
				}
				textPainter.setOutline(0, 0, 0, 255);
				textPainter.drawText((int) (100.0F * progress) + "%", 56.0F + dx, 118.0F + 116.0F, -1, 20);
				break;
			}
			case 2: {
				float barH = (float) context.lastHits / context.goals[1] * interfaceSprites.frames[50].height;
				if (barH > interfaceSprites.frames[50].height)
					barH = interfaceSprites.frames[50].height;
				painter.drawRegion(interfaceSprites, 50, dx, interfaceSprites.frames[50].height + 116.0F, 0.0F, interfaceSprites.frames[50].height,
						interfaceSprites.frames[50].width, -barH, interfaceSprites.frames[50].width, -barH);
				textPainter.setFont(1, 16, 238, 229, 200, 255);
				textPainter.setOutline(0, 0, 0, 255);
				switch (GameView.language) {
				case 0:
					textPainter.drawText("막타", dx + 56.0F, 116.0F + 49.0F, -1, 20);
					textPainter.setFont(1, 23, 255, 213, 45, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawText(context.goals[i - 1] + "회", dx + 56.0F, 116.0F + 73.0F, -1, 20);
					if (context.goals[i - 1] <= context.lastHits) {
						textPainter.setFont(1, 16, 238, 229, 200, 255);
					} else {
						textPainter.setFont(1, 16, 255, 0, 0, 255);
					}
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawText(context.lastHits + "회", 56.0F + dx, 118.0F + 116.0F, -1, 20);
					break;
				case 1:
					textPainter.drawText("Last Hit", dx + 56.0F, 116.0F + 49.0F, -1, 20);
					textPainter.setFont(1, 23, 255, 213, 45, 255);
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawText(String.valueOf(context.goals[i - 1]), dx + 56.0F, 116.0F + 73.0F, -1, 20);
					if (context.goals[i - 1] <= context.lastHits) {
						textPainter.setFont(1, 16, 238, 229, 200, 255);
					} else {
						textPainter.setFont(1, 16, 255, 0, 0, 255);
					}
					textPainter.setOutline(0, 0, 0, 255);
					textPainter.drawText(String.valueOf(context.lastHits), 56.0F + dx, 118.0F + 116.0F, -1, 20);
					break;
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
		}
		painter.draw(interfaceSprites, 54, 780.0F, 270.0F);
		if (Screen.showStageInfo) {
			textPainter.setFont(1, 18, 255, 255, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawText(StageText.submissionResult, 882.0F, 279.0F, -1, 0);
		}

		textPainter.setFont(1, 19, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			textPainter.drawText("배경음", 804.0F, 333.0F, -1, 0);
			break;
		case 1:
			textPainter.drawText("BGM", 804.0F, 333.0F, -1, 0);
			break;
		default:
			break;
		}
		painter.draw(GameView.commonImage, 25, 930.0F, 329.0F);
		// The knob sits at the track's x plus its offset. A statValues[1] of 0 labels it with the
		// "on" text, anything else with "off".
		painter.draw(GameView.commonImage, 27, 930.0F + sliderOffsets[0], 329.0F);
		textPainter.setFont(1, 18, 73, 50, 33, 255);
		if (context.player.statValues[1] == 0) {
			textPainter.drawText(GameConfig.onLabels[GameView.language], 976.0F + sliderOffsets[0], 346.0F, -1, 20);
		} else {
			textPainter.drawText(GameConfig.offLabels[GameView.language], 976.0F + sliderOffsets[0], 346.0F, -1, 20);
		}
		textPainter.setFont(1, 19, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			textPainter.drawText("효과음", 804.0F, 384.0F, -1, 0);
			break;
		case 1:
			textPainter.drawText("sound effect", 804.0F, 384.0F, -1, 0);
			break;
		default:
			break;
		}
		painter.draw(GameView.commonImage, 25, 930.0F, 379.0F);
		painter.draw(GameView.commonImage, 27, 930.0F + sliderOffsets[1], 379.0F);
		textPainter.setFont(1, 18, 73, 50, 33, 255);
		if (context.player.statValues[2] == 0) {
			textPainter.drawText(GameConfig.onLabels[GameView.language], 976.0F + sliderOffsets[1], 396.0F, -1, 20);
		} else {
			textPainter.drawText(GameConfig.offLabels[GameView.language], 976.0F + sliderOffsets[1], 396.0F, -1, 20);
		}
		textPainter.setFont(1, 19, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			textPainter.drawText("결과창 진동", 804.0F, 434.0F, -1, 0);
			break;
		case 1:
			textPainter.drawText("Vibration", 804.0F, 434.0F, -1, 0);
			break;
		default:
			break;
		}
		// Two vibration buttons, ids 1101 (on) and 1100 (off). The selected one uses frame 27.
		for (int i = 0; i < 2; i++) {
			if (context.player.statValues[3] == i) {
				GameView.uiManager.buttons.addButton(GameView.commonImage, 27, i * 124 + 930, 429.0F, 1101 - i, 0);
				textPainter.setFont(1, 18, 73, 50, 33, 255);
			} else {
				GameView.uiManager.buttons.addButton(GameView.commonImage, 26, i * 124 + 930, 429.0F, 1101 - i, 0);
				textPainter.setFont(1, 18, 190, 207, 245, 255);
			}

			if (i == 0) {
				textPainter.drawText(GameConfig.onLabels[GameView.language], 976.0F, 446.0F, -2, 20);
			} else {
				textPainter.drawText(GameConfig.offLabels[GameView.language], 1100.0F, 446.0F, -2, 20);
			}
		}
		textPainter.setFont(1, 19, 255, 255, 255, 255);
		textPainter.setOutline(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			textPainter.drawText("속도개선", 804.0F, 484.0F, -1, 0);
			break;
		case 1:
			textPainter.drawText("Reduce Lags", 804.0F, 484.0F, -1, 0);
			break;
		default:
			break;
		}
		// Three quality buttons, ids 1133 to 1135, with the selection read from
		// saveData.statValues[6].
		for (int i = 0; i < 3; i++) {
			if (GameView.saveData.statValues[6] == i) {
				GameView.uiManager.buttons.addButton(GameView.commonImage, 29, i * 73 + 930, 479.0F, i + 1133, 0);
				textPainter.setFont(1, 18, 73, 50, 33, 255);
			} else {
				GameView.uiManager.buttons.addButton(GameView.commonImage, 28, i * 73 + 930, 479.0F, i + 1133, 0);
				textPainter.setFont(1, 18, 190, 207, 245, 255);
			}

			textPainter.drawTextScaled(GameConfig.qualityLabels[GameView.language][i], i * 73 + 965, 495.0F, 20, -2, 1.0F, 1.0F);
		}
		switch (GameView.language) {
		case 0:
			textPainter.setFont(1, 17, 156, 231, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawText("* 배경이나 UI등의 출력을 제한합니다. 게임이 느릴 $n때에는 \"중/하\" 옵션으로 변경하세요. ", 807.0F, 535.0F, -1, 0);
			break;
		case 1:
			textPainter.setFont(1, 16, 156, 231, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawText("* Some of the UI or effects will be limited. $nChange the option to 'Medium/Low' to reduce lags", 807.0F, 535.0F, -1, 0);
			break;
		default:
			break;
		}
		GameView.uiManager.buttons.addButton(defaultSprites, 64, 795.0F, 603.0F, 181, 0);
		GameView.uiManager.buttons.addButton(interfaceSprites, 36, 989.0F, 603.0F, 182, 0);
	}

	/**
	 * Draws a lane button scaled about its own center, then extra layers by kind. Mode 1 adds a
	 * dark copy with the recharged share of a unit skill. Lanes 4 to 6 add a grade icon, lane 7
	 * the hero skill cooldown, and lanes 1 to 3 their price and cooldown. The rotating glow comes
	 * last. idx is the lane index.
	 */
	private void drawSlot(ImageSheet sprite, int frame, int idx, float x, float y, float scale, boolean glow, float glowScale, int mode) {
		float scaledW = sprite.frames[frame].width * scale;
		float scaledH = sprite.frames[frame].height * scale;
		// Scaling about the center: a 100 wide frame at scale 1.1 is drawn 110 wide, starting 5
		// pixels further left.
		float cx = x - (scaledW - sprite.frames[frame].width) / 2.0F;
		float cy = y - (scaledH - sprite.frames[frame].height) / 2.0F;
		painter.drawSized(sprite, frame, cx, cy, scaledW, scaledH);
		if (mode == 1) {
			UnitState u = context.field.units[context.unitSlots[idx - 4]];
			if (u.skillGauge[0] > 0.0F) {
				// A dark copy is drawn first, then the top part in full color with the recharged
				// share of the height. With 25 of 100 left, the top three quarters are bright.
				float coolH = u.skillGauge[0] * scaledH / u.skillGauge[1];
				SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
				painter.drawSized(sprite, frame, cx, cy, scaledW, scaledH);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				painter.drawRegion(sprite, frame, cx, cy, 0.0F, 0.0F, sprite.frames[frame].width,
						sprite.frames[frame].height - sprite.frames[frame].height * u.skillGauge[0] / u.skillGauge[1],
						scaledW, scaledH - coolH);
			} else {
				// Without a positive glow scale, the ready skill icon is drawn dark.
				if (glowScale <= 0.0F)
					SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 1.0F);
				painter.drawSized(sprite, frame, cx, cy, scaledW, scaledH);

				if (glowScale <= 0.0F)
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		} else if (idx >= 4 && idx <= 6 && context.player.equipped[idx - 4] >= 0 && context.unitSlots[idx - 4] != -100
				&& context.player.units.get(context.player.equipped[idx - 4]).grade > 0) {
			painter.drawScaled(GameView.commonImage, context.player.units.get(context.player.equipped[idx - 4]).grade + 36,
					cx + 14.0F * scale, cy + 78.0F * scale, scale);
		}

		if (idx == 7) {
			// Hero skill cooldown: frame + 2 is drawn over the bottom part with fillH = height *
			// left / full, so half the cooldown left covers the lower half.
			if (context.skillCooldown[0] > 0) {
				float fillH = sprite.frames[frame + 2].height * context.skillCooldown[0] / context.skillCooldown[1];
				float offY = sprite.frames[frame + 2].height - fillH;
				painter.drawRegion(sprite, frame + 2, cx, cy + offY * scale, 0.0F, offY, sprite.frames[frame + 2].width, fillH,
						sprite.frames[frame + 2].width * scale, fillH * scale);
			}
		} else if (idx >= 1 && idx < 4) {
			// The button is dimmed when unaffordable or still cooling down, and the price is red
			// when unaffordable.
			if (hpBar[0] < lineCost[idx - 1] || lineCooldown[idx][1] > 0 && lineCooldown[idx][0] > 0) {
				SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 1.0F);
			}
			painter.drawSized(sprite, frame, cx, cy, scaledW, scaledH);

			if (hpBar[0] < lineCost[idx - 1]) {
				textPainter.setFont(1, 25, 223, 70, 70, 255);
			} else {
				textPainter.setFont(1, 25, 232, 227, 140, 255);
			}
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawTextScaled(StageText.numberStrings[idx - 1], cx + 52.0F * scale, cy + 85.0F * scale, 0, -1, scale, scale);
			if (hpBar[0] < lineCost[idx - 1] || lineCooldown[idx][1] > 0 && lineCooldown[idx][0] > 0) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			if (lineCooldown[idx][1] > 0 && lineCooldown[idx][0] > 0) {
				painter.drawZoomed(interfaceSprites, 31, cx + 8.0F * scale, cy + 49.0F * scale, scale);

				// The cooldown bar shrinks from full width to 0 as the frames left count down.
				float coolW = interfaceSprites.frames[32].width * lineCooldown[idx][0] / lineCooldown[idx][1];
				painter.drawPart(interfaceSprites, 32, cx + 10.0F * scale, cy + 53.0F * scale, 0.0F, 0.0F, coolW, interfaceSprites.frames[32].height);
			}
		}
		// Glow: commonImage frame 4, drawn additively at lineGlow alpha, rotated by lineAngles and
		// sized by glowScale.
		if (glow && lineGlow[idx] > 0.0F) {
			float alpha = lineGlow[idx];
			GLES11.glBlendFunc(1, 1);
			SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
			float centerX = cx + sprite.frames[frame].width / 2 * scale;
			float centerY = cy + sprite.frames[frame].height / 2 * scale;
			painter.drawRotated(GameView.commonImage, 4, centerX, centerY, GameView.commonImage.frames[4].width / 2,
					GameView.commonImage.frames[4].height / 2, lineAngles[idx], scale * glowScale);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			GLES11.glBlendFunc(1, 771);
		}
	}

	/**
	 * Positions a lane button by its state, then picks the sprite and layers for it.
	 */
	private void drawHudIcon(int slot) {
		float baseX = BattleScene.slotRects[slot][0];
		float baseY = BattleScene.slotRects[slot][1];
		float scale = 1.0F;
		switch (lineStates[slot]) {
		case 0:
			// During a slide-in the button is drawn lineValues pixels below its place; updateFrame
			// eases that from 190 to 0.
			baseY += lineValues[slot];
			break;
		case 1:
			if (slot == 0) {
				// At rest only lane 0 grows, to about 1.1 while the field is touched.
				scale = 1.0F + lineValues[slot];
			}
			break;
		case 2:
			// Press bounce over lineValues 0 to 9: scales 1.0, 1.02 up to 1.08 at 4, 1.1 at 5,
			// then back to 1.02 at 9.
			if (lineValues[slot] < 5.0F) {
				scale = 1.0F + 0.02F * lineValues[slot];
				break;
			}
			scale = 1.0F + 0.02F * (10.0F - lineValues[slot]);
			break;
		default:
			break;
		}
		// Lanes 7 and up stay hidden during the tutorial.
		if (slot >= 7 && context.player.tutorialStep < 10)
			return;
		switch (slot) {
		case 0:
			if (context.player.heroIndex == 0) {
				drawSlot(interfaceSprites, 6, slot, baseX, baseY, scale, true, 1.35F, 0);
				break;
			}
			drawSlot(interfaceSprites, 42, slot, baseX, baseY, scale, true, 1.35F, 0);
			break;
		case 1:
		case 2:
		case 3:
			drawSlot(interfaceSprites, slot + 28 - 1, slot, baseX, baseY, scale, true, 1.0F, 0);
			break;
		case 4:
		case 5:
		case 6:
			// Uses the same packing as the reward: 2009 gives id 9, grade 2, sheet row 1, frame 12
			// when not deployed and frame 14 when deployed.
			int unitIdx = slot - 4;
			int unitFrame = getUnitFrame(unitIdx);
			if (unitFrame >= 0) {
				int unitId = unitFrame % 1000;
				int grade = unitFrame / 1000;
				int frameOff = unitId % 7 * 5 + grade;
				int frameOnIdle = unitId % 7 * 5 + 4;
				int row = unitId / 7;

				// unitSlots values: -100 means locked (drawn dim), -1 means not on the field
				// (deployable), and any other value is the field index of the deployed unit. A
				// deployed unit with a skill shows its skill gauge; one without a skill is drawn
				// dim.
				if (context.unitSlots[unitIdx] == -100) {
					SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 0.2F);
					painter.draw(GameView.unitSheets[row], frameOff, baseX, baseY);
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					break;
				}
				if (context.unitSlots[unitIdx] == -1) {
					drawSlot(GameView.unitSheets[row], frameOff, slot, baseX, baseY, scale, true, 1.0F, 0);
					break;
				}
				if (GameView.unitStats[unitId][grade].skillType > 0) {
					if (context.field.isSkillReady(context.unitSlots[unitIdx])) {
						drawSlot(GameView.unitSheets[row], frameOnIdle, slot, baseX, baseY, scale, true, 1.15F, 1);
						break;
					}
					drawSlot(GameView.unitSheets[row], frameOnIdle, slot, baseX, baseY, scale, false, 1.15F, 1);
					break;
				}
				SpriteRenderer.setColor(0.2F, 0.2F, 0.2F, 0.2F);
				painter.draw(GameView.unitSheets[row], frameOff, baseX, baseY);
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				break;
			}
			// Image for an empty slot.
			painter.draw(interfaceSprites, 76, baseX, baseY);
			break;
		case 7:
			if (context.player.skillLevel[context.player.heroIndex] > 0) {
				if (context.player.heroIndex == 0) {
					drawSlot(interfaceSprites, 45, slot, baseX, baseY, scale, true, 0.87F, 0);
					break;
				}
				drawSlot(interfaceSprites, 46, slot, baseX, baseY, scale, true, 0.87F, 0);
			}
			break;
		case 8:
			if (context.autoDeploy) {
				drawSlot(interfaceSprites, 4, slot, baseX, baseY, scale, false, 1.0F, 0);
			}
			break;
		case 9:
			drawSlot(defaultSprites, 2, slot, baseX, baseY, scale, false, 1.0F, 0);
			break;
		case 10:
			if (context.autoRun) {
				drawSlot(interfaceSprites, 3, slot, baseX, baseY, scale, false, 1.0F, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Buys soldiers in turn from lanes 0, 1 and 2. It waits 30 frames after each buy, and
	 * otherwise waits on the current lane until that lane is affordable and cooled down; it never
	 * skips a lane.
	 */
	private void updateAutoDeploy() {
		if (queueDelay > 0) {
			queueDelay--;
		} else if (hpBar[0] >= lineCost[queueSlot] && lineCooldown[queueSlot + 1][0] <= 0) {
			Sound.PlayEffSnd(13);
			context.field.spawnUnit(queueSlot, false, false, context.player.unitLevels[context.player.heroIndex][queueSlot], -1, -1, 0);

			hpBar[0] -= (float) lineCost[queueSlot];
			lineCooldown[queueSlot + 1][0] = lineCooldown[queueSlot + 1][1];
			queueDelay = 30;
			queueSlot = (queueSlot + 1) % 3;
		}
	}

	/**
	 * After 120 frames from reset, deploys the first equipped unit that is not on the field, then
	 * checks again every 60 frames. When none is left it stops (-1) until the next reset. Setting
	 * i to 30 ends the loop after one deployment.
	 */
	private void updateQueuedUnit() {
		if (autoDeployTimer < 0)
			return;
		if (autoDeployTimer <= 0) {
			boolean deployed = false;
			for (int i = 0; i < 3; i++) {
				if (context.player.equipped[i] >= 0 && context.unitSlots[i] == -1) {
					Sound.PlayEffSnd(13);
					deployUnit(i);
					autoDeployTimer = 60;
					deployed = true;
					i = 30;
				}
			}
			if (!deployed) {
				autoDeployTimer = -1;
			}
			return;
		}
		autoDeployTimer--;
	}

	/**
	 * Spawns the unit equipped in this slot from the save data's unit list, with its type, stars
	 * and extra value, then notifies the field.
	 */
	public void deployUnit(int slot) {
		UnitSlot it = GameView.saveData.units.get(context.player.equipped[slot]);
		context.field.spawnUnit(it.unitType, false, true, it.starLevel, slot, -1, it.extraValue);
		context.field.notifySpawn(4);
	}

	/**
	 * Shows tutorial prompts by step, only while no reward popup choice is open: step 4 after the
	 * intro and 180 frames, step 5 when last hits reach 2 and 60 more frames have passed, steps 6
	 * and 8 after 1000 and 800 frames. The counter restarts after each prompt.
	 */
	private void updateEventTrigger() {
		if (MessageDialog.game.rewardPopup.selectedIndex < 0) {
			switch (context.player.tutorialStep) {
			case 4:
				if (!introPlaying && frameCount >= 180) {
					GameView.uiManager.showTutorial(4, 12, 0);
				}
				break;
			case 5:
				if (context.lastHits == 2 && macroTick++ >= 60) {
					GameView.uiManager.showTutorial(5, 13, 0);
					macroTick = 0;
				}
				break;
			case 6:
				if (macroTick++ >= 1000) {
					GameView.uiManager.showTutorial(6, 14, 0);
					macroTick = 0;
				}
				break;
			case 8:
				if (macroTick++ >= 800) {
					GameView.uiManager.showTutorial(8, 17, 0);
					macroTick = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The HUD's per-frame step. It updates the hero, the intro bubble, the skill animation,
	 * effects, bullets, drops and the hint shake, then the warnings, the gauges and the scripted
	 * intro. If a popup choice is open after the intro, the frame ends early. Otherwise it goes on
	 * to tutorial prompts, cooldowns, the fanfare, the lane animations and the auto modes.
	 */
	public void updateFrame() {
		if (shakeTimer > 0) {
			shakeTimer--;
		}
		// The stage banner's time (the base's immunity after the tutorial's start or a continue)
		// runs out a frame at a time.
		if (bannerDuration > 0) {
			bannerDuration--;
		}
		if (context.player.statValues[6] == 0) {
			updateHeroSway();
		}
		updateHero();
		updateBanner();
		updateCommand();
		updateEffects();
		// The ground shakes only during the early part of shakeTimer (above 10), with even offsets
		// picked by MathUtil.random.
		if (shakeTimer > 10) {
			shakeX = MathUtil.random(2) * 2 - 2;
			shakeY = MathUtil.random(3) * 2 - 2;
		} else {
			shakeY = 0.0F;
			shakeX = 0.0F;
		}
		lastBulletIndex = -1;
		updateBullets();
		updateItems();
		updateHintStrip();
		int totalTower = context.towerHp[0] + context.towerHp[1] + context.towerHp[2];

		// Tower warnings show once each at 70, 40 and 20 percent of towerTotal. The chain tests
		// the lowest threshold first, so a drop straight from above 70 to 30 percent shows only
		// hint 3, and hint 2's branch is no longer reached while health stays below 40 percent.
		if (totalTower <= towerTotal * 0.2F) {
			if (!warnedFlags[4]) {
				showHint(4);
				warnedFlags[4] = true;
			}
		} else if (totalTower <= towerTotal * 0.4F) {
			if (!warnedFlags[3]) {
				showHint(3);
				warnedFlags[3] = true;
			}
		} else if (totalTower <= towerTotal * 0.7F && !warnedFlags[2]) {
			showHint(2);
			warnedFlags[2] = true;
		}

		// The shown health eases a tenth of the gap per frame and snaps once within 1: going from
		// 100 toward 50 it shows 95, 90.5, 86.45 and so on.
		if (progressBar[0] != progressBar[2]) {
			if (progressBar[2] < progressBar[0]) {
				progressBar[2] += (progressBar[0] - progressBar[2]) / 10.0F;
				if (progressBar[2] > progressBar[0] - 1.0F)
					progressBar[2] = progressBar[0];
			} else {
				progressBar[2] += (progressBar[0] - progressBar[2]) / 10.0F;
				if (progressBar[2] < progressBar[0] + 1.0F) {
					progressBar[2] = progressBar[0];
				}
			}
		}

		if (progressBar[0] < progressBar[1]) {
			progressBar[0] += progressBar[3];
			if (progressBar[0] > progressBar[1]) {
				progressBar[0] = progressBar[1];
			}
		}
		// The low-health hint shows once, when the shown value drops below 60 percent of the
		// maximum.
		if (progressBar[2] < progressBar[1] * 0.6F && !warnedFlags[1]) {
			showHint(1);
			warnedFlags[1] = true;
		}
		if (barFlashTimer > 0) {
			barFlashTimer--;
		}
		// The spending gauge regenerates by hpBar[3] and is clamped to 0..maximum, then the shown
		// value eases toward it the same way as health.
		hpBar[0] += hpBar[3];

		if (hpBar[0] >= hpBar[1]) {
			hpBar[0] = hpBar[1];
		} else if (hpBar[0] < 0.0F) {
			hpBar[0] = 0.0F;
		}
		if (hpBar[0] != hpBar[2]) {
			if (hpBar[2] < hpBar[0]) {
				hpBar[2] += (hpBar[0] - hpBar[2]) / 10.0F;
				if (hpBar[2] > hpBar[0] - 1.0F)
					hpBar[2] = hpBar[0];
			} else {
				hpBar[2] += (hpBar[0] - hpBar[2]) / 10.0F;
				if (hpBar[2] < hpBar[0] + 1.0F) {
					hpBar[2] = hpBar[0];
				}
			}
		}
		if (reviveTimer > 0 && context.player.tutorialStep >= 10) {
			reviveTimer--;
		}

		// Intro script by frame: tutorial prompts at frame 0 (plus an extra one on stage 0), a
		// sound at 1, the first two enemy spawns from battleTurn.pendingEvents at 15 and 90, and a
		// random voice at 115 and 210.
		switch (frameCount) {
		case 0:
			GameView.uiManager.showTutorial(3, 3, 0);
			if (Screen.stageIndex == 0) {
				GameView.uiManager.showTutorial(1100, 53, 0);
			}
			break;
		case 1:
			Sound.PlayEffSnd(8);
			break;
		case 15:
		case 90:
			context.field.spawnUnit(context.battleTurn.pendingEvents[spawnIndex][0], true, false, context.battleTurn.pendingEvents[spawnIndex][1], -1,
					context.battleTurn.pendingEvents[spawnIndex][2], 0);
			spawnIndex++;
			break;
		case 115:
		case 210:
			Sound.PlayEffSnd(MathUtil.random(12) + 60);
			break;
		default:
			break;
		}

		// frameCount increases here on every call. The intro ends after the start animation's last
		// frame and lets battleTurn run.
		if (frameCount++ >= startSprite.frameCount - 1 && introPlaying) {
			introPlaying = false;
			context.battleTurn.running = true;
		}

		// From frame 180 after the intro, an open popup choice ends the frame at this point, so
		// the tutorial trigger, cooldowns, fanfare, lanes and auto modes wait.
		if (!introPlaying && frameCount >= 180) {
			// while a tutorial is shown the rest of the frame is skipped
			if (MessageDialog.game.rewardPopup.selectedIndex >= 0)
				return;
			if (context.player.tutorialStep == 4) {
				GameView.uiManager.showTutorial(4, 12, 0);
			}
		}
		updateEventTrigger();
		if (context.skillCooldown[0] > 0)
			context.skillCooldown[0]--;
		// The fanfare moves piecewise linearly through fanfarePositions at fanfareTimes: each
		// frame adds (next position - this position) / (next time - this time). For example, 1280
		// to 400 over 20 frames moves it 44 pixels left a frame. Frame 0 only places it, reaching
		// the last segment ends it, and it advances only at statValues[6] 0.
		if (fanfareFrame >= 0 && context.player.statValues[6] == 0) {
			int segment = 0;
			for (int i = 0; i < 4; i++) {
				if (fanfareFrame >= BattleScene.fanfareTimes[i]) {
					segment = i;
				}
				if (fanfareFrame == 0) {
					fanfareX = BattleScene.fanfarePositions[0];
					i = 4;
				}
			}
			if (fanfareFrame > 0 && segment != 3) {
				fanfareX += (BattleScene.fanfarePositions[segment + 1] - BattleScene.fanfarePositions[segment])
						/ (BattleScene.fanfareTimes[segment + 1] - BattleScene.fanfareTimes[segment]);
			}
			fanfareFrame++;
			if (segment == 3) {
				fanfareFrame = -1;
			}
		}
		// Lane animations: a slide-in shrinks the gap by a tenth a frame, so 190 falls under 120
		// after 5 frames (starting the next lane) and under 0.5 after 57, when the lane rests.
		// Lane 0 grows while touched, lane 7 glows while the skill is ready, and a press counts 10
		// frames.
		for (int i = 0; i < 11; i++) {
			switch (lineStates[i]) {
			case 0:
				lineValues[i] -= lineValues[i] / 10.0F;
				if (lineValues[i] < 0.5F) {
					lineValues[i] = 0.0F;
					setLineState(i, 1);
				}
				if (i < 10 && lineValues[i] < 120.0F && lineStates[i + 1] == -1) {
					setLineState(i + 1, 0);
				}
				break;
			case 1:
				if (i == 0) {
					if (touchIndex >= 0) {
						if (lineValues[i] < 0.1F) {
							lineValues[i] += 0.01F;
							lineGlow[i] += 0.1F;
						}
						lineAngles[i] = (lineAngles[i] + 5) % 360;
					} else if (lineValues[i] > 0.0F) {
						lineValues[i] -= 0.01F;
						lineGlow[i] -= 0.1F;
						if (lineValues[i] <= 0.0F) {
							lineGlow[i] = 0.0F;
						}
						lineAngles[i] = (lineAngles[i] + 5) % 360;
					}
				} else if (i == 7) {
					if (context.skillCooldown[0] <= 0) {
						lineAngles[i] = (lineAngles[i] + 5) % 360;
						if (lineGlow[i] < 1.0F) {
							lineGlow[i] += 0.1F;
						}
					} else if (lineGlow[i] > 0.0F) {
						lineGlow[i] -= 0.1F;
					}
				}
				break;
			case 2:
				if ((lineValues[i] += 1.0F) >= 10.0F) {
					setLineState(i, 1);
				}
				break;
			default:
				break;
			}
			// Every lane's cooldown counts down here, including lanes 4 to 6.
			if (lineCooldown[i][0] > 0)
				lineCooldown[i][0]--;
		}
		// Unit lanes glow while the deployed unit's skill is ready. While a unit is deployed its
		// redeploy cooldown is held full, so the countdown starts only after it leaves the field.
		// Unequipped slots are skipped after the tutorial.
		for (int i = 0; i < 3; i++) {
			if (context.player.equipped[i] < 0 && context.player.tutorialStep >= 10)
				continue;
			if (context.unitSlots[i] >= 0) {
				if (context.field.units[context.unitSlots[i]].skillGauge[0] <= 0.0F) {
					lineAngles[i + 4] = (lineAngles[i + 4] + 5) % 360;
					if (lineGlow[i + 4] < 1.0F)
						lineGlow[i + 4] += 0.1F;
				} else if (lineGlow[i + 4] > 0.0F) {
					lineGlow[i + 4] -= 0.1F;
				}
				lineCooldown[i + 4][0] = lineCooldown[i + 4][1];
			} else if (lineGlow[i + 4] > 0.0F) {
				lineGlow[i + 4] -= 0.1F;
			}
		}
		// Auto mode buys soldiers, deploys units and fires the hero skill whenever each is
		// available.
		if (context.autoDeploy) {
			updateAutoDeploy();
			updateQueuedUnit();
			if (context.player.skillLevel[context.player.heroIndex] > 0 && context.skillCooldown[0] <= 0 && commandIndex < 0) {
				startMacro(0);
			}
		}
		if (showMacroButton && macroFade > 0.0F) {
			macroFade -= 0.1F;
		}
	}

	/**
	 * Draws the stage title plate (after the tutorial, at statValues[6] 0), the hero, the layout's
	 * ground (id 1) shaken by shakeX and shakeY, and the flash layer (id 2) at double size, faded
	 * with shakeTimer. It then draws the health bar over that layer while barFlashTimer runs, and
	 * the start animation during the intro.
	 */
	public void drawFrame() {
		if (context.player.tutorialStep >= 10 && context.player.statValues[6] == 0) {
			painter.draw(interfaceSprites, 75, 12.0F, 10.0F);
			textPainter.setFont(1, 20, 255, 255, 255, 255);
			textPainter.setOutline(0, 0, 0, 255);
			textPainter.drawText(StageText.stageTitle, 77.0F, 28.0F, -1, 20);
		}

		drawMacroCursor();

		int idx = findHudIndex(1);
		if (idx >= 0) {
			painter.draw(hudLayout.sheet, idx, -4.0F + shakeX, 493 - hudLayout.sheet.frames[idx].height + shakeY + viewOffsetY);
		}

		int flashIdx = findHudIndex(2);
		if (flashIdx >= 0 && shakeTimer > 0) {
			float alpha = 0.05F * shakeTimer;
			SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
			float drawX = shakeX + hudLayout.positions[flashIdx][0];
			float drawY = hudLayout.positions[flashIdx][1] + shakeY;
			painter.drawSized(hudLayout.sheet, flashIdx, drawX, viewOffsetY + drawY,
					hudLayout.sheet.frames[flashIdx].width * 2, hudLayout.sheet.frames[flashIdx].height * 2);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		if (barFlashTimer > 0) {
			if (barFlashTimer < 20) {
				float flicker = 0.05F * barFlashTimer;
				SpriteRenderer.setColor(flicker, flicker, flicker, flicker);
			}
			// The health bar is positioned from the flash layer's entry, flashIdx.
			float slotX = hudLayout.positions[flashIdx][0] + hudLayout.sheet.frames[flashIdx].width - interfaceSprites.frames[20].width / 2;
			float slotY = hudLayout.positions[flashIdx][1] + 13.0F;

			painter.draw(interfaceSprites, 20, slotX, viewOffsetY + slotY);

			float barW = interfaceSprites.frames[21].width * progressBar[2] / progressBar[1];
			painter.drawPart(interfaceSprites, 21, slotX + 3.0F, viewOffsetY + (4.0F + slotY), 0.0F, 0.0F, barW, interfaceSprites.frames[21].height);

			float textX = slotX + interfaceSprites.frames[20].width / 2;
			painter.drawNumber(textX, slotY - 1.0F + viewOffsetY, (int) progressBar[2], defaultSprites, -3, 0, 20, 16);

			if (barFlashTimer < 20) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
		if (introPlaying) {
			painter.drawAnim(startSprite, 0.0F, 0.0F, frameCount);
		}
	}

	/**
	 * Returns the packed unit (grade * 1000 + id) for a unit lane, or -1 when nothing is equipped.
	 * In the tutorial it uses fixed units, and slot 0 adds (heroIndex + 1) % 2, which is 1 for
	 * hero 0 and 0 for hero 1.
	 */
	public int getUnitFrame(int slot) {
		if (context.player.tutorialStep < 10) {
			if (slot == 0) {
				return BattleScene.tutorialUnits[slot] + (context.player.heroIndex + 1) % 2;
			}
			return BattleScene.tutorialUnits[slot];
		}
		if (context.player.equipped[slot] >= 0) {
			return context.player.units.get(context.player.equipped[slot]).unitType;
		}
		return -1;
	}

	/**
	 * Acts on a lane press only while the lane rests and no action runs. The press bounce starts
	 * first, so a press that does nothing (unaffordable, cooling down, locked, or lanes 7 and up
	 * during the tutorial) still bounces.
	 */
	private void triggerLane(int lane) {
		if (lineStates[lane] == 1 && context.actionKind < 0) {
			setLineState(lane, 2);
			if (lane >= 7 && context.player.tutorialStep < 10)
				return;
			switch (lane) {
			case 1:
			case 2:
			case 3: {
				int index = lane - 1;
				// Soldiers are bought only outside auto-deploy, when affordable and cooled down.
				// The tutorial uses level 20; otherwise this hero's level for the lane is used.
				// The cost is taken from the gauge and the cooldown restarts.
				if (!context.autoDeploy && hpBar[0] >= lineCost[index] && lineCooldown[lane][0] <= 0) {
					Sound.PlayEffSnd(13);
					if (context.player.tutorialStep < 10) {
						context.field.spawnUnit(index, false, false, 20, -1, -1, 0);
					} else {
						context.field.spawnUnit(index, false, false, context.player.unitLevels[context.player.heroIndex][index], -1, -1, 0);
					}
					hpBar[0] -= (float) lineCost[lane - 1];
					lineCooldown[lane][0] = lineCooldown[lane][1];
				}
				break;
			}
			case 4:
			case 5:
			case 6: {
				int index = lane - 4;
				int unitFrame = getUnitFrame(index);
				// Locked (-100) and empty unit slots do nothing. An undeployed unit spawns if its
				// cooldown is over (at level 30 in the tutorial), and a deployed unit uses its
				// skill when charged and ready.
				if (unitFrame >= 0 && context.unitSlots[index] != -100) {
					if (context.unitSlots[index] == -1) {
						if (lineCooldown[lane][0] <= 0) {
							Sound.PlayEffSnd(13);
							if (context.player.tutorialStep < 10) {
								context.field.spawnUnit(unitFrame, false, true, 30, index, -1, 0);
								context.field.notifySpawn(4);
								break;
							}
							UnitSlot it = context.player.units.get(context.player.equipped[index]);
							context.field.spawnUnit(it.unitType, false, true, it.starLevel, index, -1, it.extraValue);
							context.field.notifySpawn(4);
						}
						break;
					}
					UnitState s = context.field.units[context.unitSlots[index]];
					if (s.skillCharge > 0.0F && s.skillGauge[0] <= 0.0F) {
						context.field.useSkill(context.unitSlots[index]);
					}
				}
				break;
			}
			case 7:
				if (context.player.skillLevel[context.player.heroIndex] > 0 && context.skillCooldown[0] <= 0 && commandIndex < 0) {
					startMacro(0);
				}
				break;
			case 8:
				// Auto toggles are refused with a message while bombReady holds. autoUsed becomes
				// true once any auto mode is on and stays true from then on.
				if (!WorldMapScreen.bombReady) {
					Sound.PlayEffSnd(0);
					context.autoDeploy = !context.autoDeploy;
					if (context.autoUsed || context.autoRun || context.autoDeploy) {
						context.autoUsed = true;
					} else {
						context.autoUsed = false;
					}
					break;
				}
				switch (GameView.language) {
				case 0:
					MessageDialog.show("매크로 사용중입니다.", 0);
					break;
				case 1:
					MessageDialog.show("Macro in Use.", 0);
					break;
				default:
					break;
				}
				break;
			case 9:
				// Pause sets the volume to 0, marks the stage as ended and in manual mode, and
				// opens menu 5.
				Sound.SetVolume(0, 0);
				Screen.stageEnded = true;
				Screen.manualMode = true;
				GameView.uiManager.openMenu(5, 0);
				break;
			case 10:
				if (!WorldMapScreen.bombReady) {
					Sound.PlayEffSnd(0);
					context.autoRun = !context.autoRun;
					// Auto-run moves slower: 11 against 15.
					if (context.autoRun) {
						speed = 11.0F;
					} else {
						speed = 15.0F;
					}
					if (context.autoUsed || context.autoRun || context.autoDeploy) {
						context.autoUsed = true;
					} else {
						context.autoUsed = false;
					}
					break;
				}
				switch (GameView.language) {
				case 0:
					MessageDialog.show("매크로 사용중입니다.", 0);
					break;
				case 1:
					MessageDialog.show("Macro in Use.", 0);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Tests lanes 1 to 10 in order (lane 0 is not tested here) against their rectangles widened by
	 * 5 pixels on each side, and returns true when one takes the touch. Tutorial steps gate them:
	 * before step 8 no soldiers, before step 9 no units. Locked unit lanes are checked first and
	 * open only from step 9.
	 */
	public boolean handleTouch(float x, float y) {
		for (int lane = 1; lane < 11; lane++) {
			if (lane >= 4 && lane <= 6 && context.unitSlots[lane - 4] == -100
					&& MathUtil.inRect(BattleScene.slotRects[lane][0] - 5.0F, BattleScene.slotRects[lane][1] - 5.0F,
							BattleScene.slotRects[lane][2] + 10.0F, BattleScene.slotRects[lane][3] + 10.0F, x, y)) {
				if (context.player.tutorialStep < 9)
					return false;
				triggerLane(lane);
				return true;
			}
			if (MathUtil.inRect(BattleScene.slotRects[lane][0] - 5.0F, BattleScene.slotRects[lane][1] - 5.0F,
					BattleScene.slotRects[lane][2] + 10.0F, BattleScene.slotRects[lane][3] + 10.0F, x, y)) {
				if (context.player.tutorialStep < 8 && lane >= 1 && lane <= 3)
					return false;
				if (context.player.tutorialStep < 9 && lane >= 4 && lane <= 6)
					return false;
				triggerLane(lane);
				return true;
			}
		}
		return false;
	}

	// ==== what the stage battle (Screen) and the other battles call on this HUD ====
	public static boolean resumeRequested;
	public static boolean bonusActive;
	public static boolean showSecondary;
	public boolean resuming;
	public float resumeSpeed;
	public float swayOffset;
	public int bannerDuration;
	public int timeoutTicks;
	public int resetDelay;
	public boolean popupActive;
	public int popupKind;
	public int popupTimer;
	public boolean[] sliderDragging = new boolean[2];
	public int debuffFlag;
	public boolean bossMode;
	public int summonCount;
	// Sprites that the tower and stage-5 battles load into this HUD for their own shots.
	public SpriteList skillSprites;
	public SpriteList shotEffect;
	public SpriteList hitEffect;
	public SpriteList boomSprites;

	/** The hero at the base, drawn behind the units. */
	public void drawBackground() {
		drawHero();
	}

	/** The ground strip and the lane icons. */
	public void drawGround() {
		drawTopBar();
	}

	/** Wave progress, the fanfare, the aiming arm, and the effects, numbers and drops in front. */
	public void drawFrontEffects() {
		drawWaveInfo();
	}

	/** The control panel with its buttons. */
	public void drawGauges() {
		drawControls();
	}

	/**
	 * Order: the field frame first, then the intro bubble, then the hero skill animation on top.
	 */
	public void drawHud() {
		drawFrame();
		drawBanner();
		drawCommand();
	}

	/** The chat and settings screen shown while the battle is paused (Screen.manualMode). */
	public void drawSettingsMenu() {
		drawGuildScreen();
	}

	/**
	 * Draws the clear panel only; drawClearResult is what advances it.
	 */
	public void drawClearPanel() {
		drawResultBanner();
	}

	/**
	 * Steps the clear panel by one frame through updateResultPhase and draws nothing.
	 */
	public void drawClearResult() {
		updateResultPhase();
	}

	/**
	 * Draws the fail panel only; drawFailResult is what advances it.
	 */
	public void drawFailPanel() {
		drawResultPanel();
	}

	/**
	 * Steps the fail panel through phases 0 to 4 and draws nothing.
	 */
	public void drawFailResult() {
		updateBannerPhase();
	}

	/** While auto-play runs, the black screen can be faded in over the battle. */
	public void triggerBomb() {
		updateEndPhase();
	}

	/** Effects and drops keep moving every frame, also once the stage has ended. */
	public void updateEnvironment() {
		updateEffects();
		updateItems();
	}

	/**
	 * Only the panel animation is reset for a continue; the gauges and lanes keep their state.
	 */
	public void resetForContinue() {
		resetWaveState();
	}

	/**
	 * Hit-tests the clear panel's buttons.
	 */
	public void handleTouchEvent(TouchEvent event) {
		onResultTouch(event);
	}

	/**
	 * Hit-tests the fail panel's buttons.
	 */
	public void handleRelease(TouchEvent event) {
		onFailTouch(event);
	}

	public void drawHpGauge(UnitState unit) {
		drawUnitStatus(unit);
	}

	public void drawStatusIcons(UnitState unit) {
		drawUnitOverlay(unit);
	}

	public void drawShots() {
		drawBullets();
	}

	public void updateShots() {
		updateBullets();
	}

	/** A floating number: the bullets of this HUD are its damage and score numbers. */
	public void spawnNumber(int type, float x, float y, int value) {
		spawnBullet(type, x, y, value);
	}

	public void drawUnitEffects(UnitState unit) {
		drawUnitOverlay(unit);
	}

	public void drawUnitSprite(UnitState unit) {
		drawUnitOverlay(unit);
	}

	public void drawUnitBubble(UnitState unit) {
		drawUnitStatus(unit);
	}

	// The other battles draw and step this HUD's effect pools around their own projectiles.
	public void beginDraw() {
		// Effects go first, so the bullets and drops that endDraw draws cover them.
		drawEffects();
	}

	public void endDraw() {
		drawBullets();
		drawItems();
	}

	public void drawBackdrop() {
		drawItems();
	}

	public void drawFront() {
		drawBullets();
	}

	/**
	 * Steps the effect pool only.
	 */
	public void prepareRound() {
		updateEffects();
	}

	public void finishRound() {
		updateBullets();
	}

	public void updateBackdrop() {
		updateItems();
	}

	/**
	 * Steps the effect pool and draws nothing.
	 */
	public void drawOverlay() {
		updateEffects();
	}

	public void spawnDamageText(int type, float x, float y, int value) {
		spawnBullet(type, x, y, value);
	}

	public void drawUnitLabels(UnitState unit) {
		drawUnitStatus(unit);
	}

	/** The status effects over one unit of the arena. */
	public void draw(UnitState unit) {
		drawUnitOverlay(unit);
	}

	/** The pets' hit effect: angle is the pet's shot, frame 0. */
	public void spawnEffect(int type, float x, float y, int angle) {
		spawnEffect(type, x, y, (float) angle, 0);
	}

	// ==== set by the network replies and the guild chat ====
	/** A guild chat line came while a battle runs. */
	public static boolean chatUnread;
	/** The stage battle reply allowed the start (GameProcessHandler); PvP rewards are on. */
	public static boolean battleStarted, rewardEnabled;
	/** The stage gives a fourth drop (the world map then counts four reward bursts). */
	public static boolean extraDrop;

	/** The reset reply sets the hero's animation state (setHeroState). */
	public void setMode(int state) {
		setHeroState(state);
	}

	/** The passive skill effect that the boss battle's HUD loads here while it runs. */
	public SpriteList passiveEffect;
}
