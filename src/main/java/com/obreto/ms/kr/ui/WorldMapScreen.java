/*
 * Runs the stage-selection world map: it shows one chapter page of ten stages for the current
 * difficulty and hero, animates the hero cursor, NPCs, decor layers, page slides, bomb raids and
 * flying reward particles, and turns button ids into game actions. open() loads the sheets and
 * calls enterPage; after that update() advances the timers once per frame, draw() renders the map
 * and HUD, and renderScene() registers touch areas whose ids come back through onInputAction.
 * drawStageGrid copies each stage's on-screen anchor into stageCenters while it draws, and the
 * cursor, the bomb hits and the touch areas all read those positions afterwards. Static flags such
 * as touchEnabled, pendingClaim and pendingEffect are set from outside and consumed by the next
 * update(). Two NPC and sprite slots take turns: activeNpc is the current page and the other slot
 * preloads the page a slide is heading to.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.FrameAnchors;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitRecord;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle.BattleTurn;
import com.obreto.ms.kr.battle.SpriteEffect;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;

import java.util.Calendar;

/**
 * Holds its state in plain fields that the per-frame methods share. Most timers count frames, and
 * "page" always means a block of ten consecutive stage indices, so global stage = page * 10 +
 * slot.
 */
public class WorldMapScreen {

	/**
	 * Shared by every instance and by other screens: 0, 1 or 2 picks the normal, hell or chaos
	 * background and the row of the per-difficulty save tables; the constructor resets it to 0.
	 */
	public static int difficulty;

	public static final int STATE_IDLE = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_ACTIVE = 2;
	public static final int STATE_CLEAR = 3;
	public static final int STATE_BOSS = 5;
	public static final int STATE_RESULT = 6;

	public static final int PAN_LEFT = 0;
	public static final int PAN_CENTER = 1;
	public static final int PAN_RIGHT = 2;

	/**
	 * Read once per update(): 0 opens the quest start popup, 2 opens the clear popup and moves the
	 * quest to its next column; both cases set it back to -1, and checkStageReward also clears it.
	 */
	public static int pendingClaim = -1;
	/**
	 * When true, the next update() starts a bomb hit animation on the selected stage in the first
	 * free of five slots and then clears the flag.
	 */
	public static boolean touchEnabled = false;
	/**
	 * Chapter index returned by findCompletedChapter and sent to the server by handleChapterClaim,
	 * or -1 when no chapter qualified.
	 */
	public static int claimedChapter = -1;
	public static boolean showingRewardDialog = false;
	/**
	 * Consumed at the start of update(): value 0 opens dialog 34 with sound 24, and any value is
	 * reset to -1 afterwards.
	 */
	public static int pendingEffect = -1;
	public static boolean rewardPending = false;
	public static boolean inGameRequested = false;
	public static boolean bombReady = false;
	public static boolean hasPendingNotice = false;
	public static boolean unlockPopupShown = false;

	/**
	 * Index of the chapter page on screen; pageCount is mapObjectCount / 10, so 50 map objects
	 * give pages 0 to 4.
	 */
	public int pageIndex;
	public int pageCount;
	/**
	 * Slot 0..9 of the highlighted stage within the page, or -1 when the page lies beyond the
	 * unlocked stage and nothing can be selected.
	 */
	public int selectedStage;
	/**
	 * phaseTimer is the current frame of the hero cursor sprite and loops in [phaseStart,
	 * phaseEnd), a range loaded from LevelData.rangeTable by setPhaseRange.
	 */
	int phaseTimer;
	int phaseStart;
	int phaseEnd;
	/**
	 * Counts finished loops of the cursor phase; once it passes 6, update() picks a random idle
	 * variant at the end of each loop.
	 */
	int idleCounter;
	/**
	 * Number of frames the cursor walk to the next stage is spread over; update() moves distance /
	 * scrollLength per frame.
	 */
	int scrollLength;
	/**
	 * Set from outside before enterPage when a stage was just cleared; the cursor then walks from
	 * the previous stage to the newly unlocked one, and update() clears it when the walk phase
	 * ends.
	 */
	public boolean isMovingForward;
	int pageProgress;
	/**
	 * Offset of the cursor from its stage center, built up during the walk and reset to zero when
	 * the walk ends.
	 */
	float bounceX;
	float bounceY;
	float cursorScale;
	boolean zoomDone;
	public int toastTimer;
	/**
	 * Up to five rows of {kind, sort y}: kind -1 is the cursor, 0 and 1 the decor layers, 2 the
	 * current NPC and 3 the incoming NPC.
	 */
	public float[][] drawOrder;
	/**
	 * Counts down from 20 frames for the black fade over the chapter-clear animation; at 10
	 * update() shows the chapter banner.
	 */
	public int shakeTimer;
	/**
	 * Direction of the page slide in progress (-1 back, 1 forward, 0 none); drawStageGrid also
	 * adds it to pageIndex for the incoming grid.
	 */
	public int pageDirection;
	/**
	 * Counts down from 20 during a page slide; when it reaches 0, update() calls shiftPage to
	 * commit the new page.
	 */
	public int slideTimer;
	/**
	 * Index into LevelData.dialogues of the speech bubble over the cursor, or -1 for none;
	 * hintFrame counts the frames it has been shown.
	 */
	public int hintTimer;
	float spinAngle;
	float shakeAmount;
	float shakeX;
	float shakeY;
	float pulseT;
	int iconFrame;
	/**
	 * Set whenever the page or quest changes; loadNpc reads the flag on the world map held by
	 * GameView.uiManager and skips its quest advance while it is set.
	 */
	public boolean needsRedraw;
	/**
	 * False until playStageEvent has run its stage event check; after that update() checks the
	 * unlock popup instead.
	 */
	boolean pageReady;
	/**
	 * Toggled by button 148; while true the three difficulty buttons slide down from rowYs[0] to
	 * rowYs[1..3] and become tappable.
	 */
	boolean fastMode;
	float sideY;
	/**
	 * Slot that selectionForPage chose for the page a slide is heading to, so drawCursor can show
	 * the cursor on the incoming grid.
	 */
	private int nextPageStage;
	private int drawCount;
	public int hintFrame;
	public int lockedMsgTimer;
	public boolean enemyFlip;
	boolean suppressMessage;
	boolean isBombMode;
	int footerX;
	float gearAngle;
	/**
	 * Cycles 0..41 while bomb mode is on and drives the glow scale over the selected stage in
	 * drawStageGrid.
	 */
	int bombPulseTimer;
	/**
	 * Set to 60 when a bomb animation starts; while positive it blocks stage taps and the bomb
	 * button and greys that button from the top.
	 */
	public int bombCooldown;
	int lastBombStage;
	/**
	 * Frames left for the reward tooltip; set to 180 when an experience particle reaches its
	 * target.
	 */
	int rewardTimer;
	/**
	 * Number of queued Snapshot entries in rewards; recordReward appends and updateParticles
	 * shifts the queue when an experience particle lands.
	 */
	public int rewardCount;
	/**
	 * Number of live entries at the front of particles; spawnEffect only starts a burst while it
	 * is below 40.
	 */
	public int particleCount;
	/**
	 * The reward fields are filled from outside before spawnEffect; spawnEffect copies them into
	 * the particles and recordReward into a Snapshot.
	 */
	public int expReward;
	public int goldReward;
	public int dropType;
	public int dropValue;
	public int bonusIconId;
	public int bonusSprite;
	private int chapterClearAnimTimer;
	/**
	 * bobTimer swings between -1 and 11, flipping bobDownFlag at each end, and scales the quest
	 * mark over the NPC.
	 */
	private int bobTimer;
	private boolean bobDownFlag;
	/**
	 * One row per stage: element 0 counts the friends shown on that stage (at most 5), elements
	 * 1..5 hold their indices in FriendScreen.friends.
	 */
	private int[][] stageMarks;
	/**
	 * Which of the two npcs and mapLayerAnims slots belongs to the page on screen; the other slot
	 * holds the page a slide is heading to, and shiftPage swaps them.
	 */
	private int activeNpc;

	ImageSheet bgImage;
	SpriteList fxAnim;
	ImageSheet uiImage;
	SpriteList bgOverlayAnim;
	SpriteList[] mapLayerAnims;
	SpriteList[] ojLayerAnims;
	SpriteList chapterClearAnim;
	public SpriteList fastClearAnim;
	ImageSheet bossIconImage;
	SpriteList startButton;

	/**
	 * Global index of the furthest playable stage, clamped to mapObjectCount - 1 so it stays a
	 * valid index.
	 */
	int unlockedStage;
	public boolean showChapterClear = false;
	public boolean hasChapterClear = false;
	/**
	 * rowYs[0] is the y of a collapsed difficulty button and rowYs[1..3] the expanded y of buttons
	 * 0..2; sideYs gives the start and end y of the side label.
	 */
	float[] rowYs = { 84f, 184f, 284f, 384f};
	float[] sideYs = {167f, 279f};

	MessageDialog game;
	SpriteRenderer renderer;
	TextRenderer fontRenderer;
	BattleSettings saveData;
	BattleTurn mapView;

	/**
	 * Twenty rows: 0..9 are the stage anchors of the current grid, 10..19 those of the incoming
	 * grid during a slide, refreshed on every drawStageGrid.
	 */
	float[][] stageCenters;
	public AnimState[] npcs;
	int[] loopFrames;
	float[][] slotPositions;
	/**
	 * Row 0 offsets the current page and row 1 the incoming page; a slide parks row 1 at (310,
	 * -210) or (-310, 210), and update() pulls both rows toward rest.
	 */
	public float[][] cameraOffset;
	public float[] cloudX;
	public float[] cloudY;
	public int[] damageTimers;
	public float[][] hitPositions;
	/**
	 * Queue of eight reward snapshots; only rewards[0] is shown in the reward tooltip.
	 */
	Snapshot[] rewards;
	/**
	 * Fixed pool of 40 particle objects; live ones are packed at the front and removeParticle
	 * copies later entries down.
	 */
	SpriteEffect[] particles;
	public int[] particleOrder;
	/**
	 * Three expansion slots of {global stage or -1, 1 expanding / 0 collapsing}; markerHeights
	 * holds each slot's spacing, growing from 0 toward 72.
	 */
	private int[][] markerStates;
	private float[] markerHeights;
	/**
	 * Current y of the three difficulty buttons, eased toward rowYs by update().
	 */
	float[] titleYs;

	/**
	 * Takes the renderer, text renderer and save data from the given dialog, but mapView from the
	 * static MessageDialog.game, whose stageSelect must already exist. It allocates every fixed
	 * pool once and resets the shared difficulty to normal.
	 */
	public WorldMapScreen(MessageDialog g) {
		this.game = g;
		this.renderer = g.renderer;
		this.fontRenderer = g.textRenderer;
		this.saveData = g.saveData;
		this.mapView = MessageDialog.game.stageSelect.turn;
		stageCenters = new float[20][2];
		npcs = new AnimState[2];
		npcs[0] = new AnimState();
		npcs[1] = new AnimState();
		loopFrames = new int[2];
		slotPositions = new float[2][2];
		cameraOffset = new float[2][2];
		cloudX = new float[3];
		cloudY = new float[3];
		damageTimers = new int[5];
		hitPositions = new float[5][2];
		rewards = new Snapshot[8];
		for ( int i = 0; i < 8; i++){
			rewards[i] = new Snapshot();
		}
		particles = new SpriteEffect[40];
		for ( int i = 0; i < 40; i++){
			particles[i] = new SpriteEffect();
		}
		particleOrder = new int[20];
		difficulty = 0;
		markerStates = new int[3][2];
		markerHeights = new float[3];
		titleYs = new float[3];
	}

	/**
	 * Loads every sheet the map needs. Any difficulty other than 0 or 1 gets the chaos background,
	 * the cursor sprite depends on the hero, and the two decor layers are picked at random. The
	 * chapter-clear animation is loaded only when hasChapterClear is already set, so that flag has
	 * to be set before this runs.
	 */
	public void loadAssets() {
		bgImage = new ImageSheet();
		if (difficulty == 0) {
			GameView.load(bgImage, "map_bg00.ida");
		} else if ( difficulty == 1){
			GameView.load(bgImage, "map_hell_bg00.ida");
		} else {
			GameView.load(bgImage, "map_chaos_bg.ida");
		}

		fxAnim = new SpriteList();
		GameView.load(fxAnim, "map_fxgdate.fda");

		uiImage = new ImageSheet();
		GameView.load(uiImage, "map_interface.ida");

		bgOverlayAnim = new SpriteList();
		if (saveData.heroIndex == 0) {
			GameView.load(bgOverlayAnim, "map_josuck.fda");
		} else {
			GameView.load(bgOverlayAnim, "map_aebong.fda");
		}

		ojLayerAnims = new SpriteList[2];
		int oj = MathUtil.random(4);
		ojLayerAnims[0] = new SpriteList();
		GameView.load(ojLayerAnims[0], String.format("map_oj%02d.fda", Integer.valueOf(oj)));
		// the second layer must differ from the first
		int oj2;
		// Repeats until the second random pick differs from the first.
		do {
			oj2 = MathUtil.random(4);
		} while (oj == oj2);
		ojLayerAnims[1] = new SpriteList();
		GameView.load(ojLayerAnims[1], String.format("map_oj%02d.fda", Integer.valueOf(oj2)));
		if (hasChapterClear) {
			chapterClearAnim = new SpriteList();
			GameView.load(chapterClearAnim, "map_chapterclear.fda");
		}
		fastClearAnim = new SpriteList();
		GameView.load(fastClearAnim, "ef_fastclear.fda");

		bossIconImage = new ImageSheet();
		GameView.load(bossIconImage, "map_bossicon.ida");

		startButton = new SpriteList();
		GameView.load(startButton, "startbutten.fda");
		// Clearing pageReady makes update() run the stage event check again on the next page
		// entry.
		pageReady = false;
	}

	/**
	 * Repeats only the background choice from loadAssets; releaseBackground frees it again.
	 */
	public void loadBackground() {
		bgImage = new ImageSheet();
		if (difficulty == 0) {
			GameView.load(bgImage, "map_bg00.ida");
		} else if ( difficulty == 1){
			GameView.load(bgImage, "map_hell_bg00.ida");
		} else {
			GameView.load(bgImage, "map_chaos_bg.ida");
		}
	}

	public void releaseBackground() {
		ResourceLoader.release(bgImage);
	}

	/**
	 * Reloads the same sheets as loadAssets through ResourceLoader, but draws each decor layer
	 * independently, so both layers may show the same sprite. The background is kept, the view is
	 * reset and the difficulty buttons collapse to rowYs[0].
	 */
	public void rebuildAssets() {

		ojLayerAnims = new SpriteList[2];
		int oj = MathUtil.random(4);
		ojLayerAnims[0] = new SpriteList();
		ResourceLoader.load(ojLayerAnims[0], String.format("map_oj%02d.fda", Integer.valueOf(oj)));

		fxAnim = new SpriteList();
		ResourceLoader.load(fxAnim, "map_fxgdate.fda");

		uiImage = new ImageSheet();
		ResourceLoader.load(uiImage, "map_interface.ida");

		oj = MathUtil.random(4);
		ojLayerAnims[1] = new SpriteList();
		ResourceLoader.load(ojLayerAnims[1], String.format("map_oj%02d.fda", Integer.valueOf(oj)));

		bgOverlayAnim = new SpriteList();
		if (saveData.heroIndex == 0) {
			ResourceLoader.load(bgOverlayAnim, "map_josuck.fda");
		} else {
			ResourceLoader.load(bgOverlayAnim, "map_aebong.fda");
		}

		if (hasChapterClear) {
			chapterClearAnim = new SpriteList();
			ResourceLoader.load(chapterClearAnim, "map_chapterclear.fda");
		}

		fastClearAnim = new SpriteList();
		ResourceLoader.load(fastClearAnim, "ef_fastclear.fda");

		bossIconImage = new ImageSheet();
		ResourceLoader.load(bossIconImage, "map_bossicon.ida");

		startButton = new SpriteList();
		ResourceLoader.load(startButton, "startbutten.fda");
		MessageDialog.game.resetView(0, false);
		titleYs[2] = titleYs[1] = titleYs[0] = rowYs[0];
		pageReady = false;
	}

	/**
	 * Releases every sheet except the background and nulls each reference; the two-slot arrays are
	 * checked for null because mapLayerAnims only exists after enterPage.
	 */
	public void releaseAssets() {
		ResourceLoader.release(fxAnim);
		this.fxAnim = null;
		ResourceLoader.release(uiImage);
		this.uiImage = null;
		ResourceLoader.release(bgOverlayAnim);
		this.bgOverlayAnim = null;
		if (this.mapLayerAnims != null) {
			ResourceLoader.release(mapLayerAnims[0]);
			this.mapLayerAnims[0] = null;
			ResourceLoader.release(mapLayerAnims[1]);
			this.mapLayerAnims[1] = null;
			mapLayerAnims = null;
		}
		ResourceLoader.release(startButton);
		this.startButton = null;
		if (this.ojLayerAnims != null) {
			ResourceLoader.release(ojLayerAnims[0]);
			this.ojLayerAnims[0] = null;
			ResourceLoader.release(ojLayerAnims[1]);
			this.ojLayerAnims[1] = null;
			ojLayerAnims = null;
		}
		ResourceLoader.release(chapterClearAnim);
		this.chapterClearAnim = null;
		ResourceLoader.release(fastClearAnim);
		this.fastClearAnim = null;
		ResourceLoader.release(bossIconImage);
		this.bossIconImage = null;
	}

	/**
	 * Groups the friends by stage: a friend in slot k is shown on stage k + 1, clamped to the last
	 * stage. A stage keeps at most five friends, and later friends over that limit are skipped.
	 */
	public void buildStageMarks() {
		stageMarks = null;
		this.stageMarks = new int[GameView.mapObjectCount][6];
		for (int i = 0; i < GameView.mapObjectCount; i++) {
			stageMarks[i][0] = 0;
		}
		// slot 0 holds the count, slots 1..5 the friend indices
		for (int i = 0; i < FriendScreen.friends.size(); i++) {
			int slot = FriendScreen.friends.get(i).slot + 1;
			if (slot >= GameView.mapObjectCount) {
				slot = GameView.mapObjectCount - 1;
			}
			// Once a stage row holds five friends, further friends for it are ignored.
			if (stageMarks[slot][0] >= 5)
				continue;
			stageMarks[slot][0]++;
			stageMarks[slot][stageMarks[slot][0]] = i;
		}
	}

	/**
	 * Sets up a page from scratch. Without extract and with a last played stage in
	 * stageSelect.stageIndex, that stage picks the page; otherwise the saved page from debuffTable
	 * does. For example, stageIndex 23 gives page 2 and slot 3. direction is then added to the
	 * page. Every timer, marker, NPC, decor position and cloud is reset, and the cursor either
	 * waits on its stage or is prepared for a walk or a chapter-clear slide.
	 */
	public void enterPage(int direction, boolean extract) {

		if (MessageDialog.game.stageSelect.stageIndex >= 0 && !extract) {
			this.pageIndex = MessageDialog.game.stageSelect.stageIndex / 10;
		} else {
			this.pageIndex = this.saveData.debuffTable[difficulty][this.saveData.heroIndex];
		}
		unlockedStage = saveData.buffTable[difficulty][saveData.heroIndex];

		pageCount = GameView.mapObjectCount / 10;

		// When every stage is unlocked the count equals mapObjectCount, so it is stepped back to
		// the last valid index.
		if (unlockedStage == GameView.mapObjectCount)
				unlockedStage--;

		if (this.pageIndex >= pageCount) {
			this.pageIndex = pageCount - 1;
		}

		phaseTimer = 0;
		idleCounter = 0;
		pageDirection = 0;
 		rewardTimer = 0;
 		rewardCount = 0;

		setPhaseRange(0);
		this.scrollLength = 0;
		hintFrame = 0;
		hintTimer = 0;

		// The page shifted by direction decides the slot: a page past the unlocked page has none
		// (-1), the last played stage keeps its slot, otherwise the unlocked slot is used;
		// unlocked 27 on page 2 gives slot 7.
		this.pageIndex += direction;
		if (this.unlockedStage/ 10 < pageIndex) {
			this.selectedStage = -1;
		} else if (MessageDialog.game.stageSelect.stageIndex >= 0 && !extract) {
				this.selectedStage = MessageDialog.game.stageSelect.stageIndex % 10;
 		} else {
			this.selectedStage = this.unlockedStage % 10;
		}
		if( selectedStage >= 0){
			mapView.start( selectedStage + pageIndex*10 , 0 );
		}
		// For a walk, the unlock is stepped back one stage and stageIndex forward, so the cursor
		// starts on the old stage; update() steps unlockedStage back up when the walk phase ends.
		if (isMovingForward) {
			unlockedStage--;
			scrollLength = LevelData.rangeTable[this.saveData.heroIndex][4][1]
					- LevelData.rangeTable[this.saveData.heroIndex][4][0];
			MessageDialog.game.stageSelect.stageIndex++;

			this.setPhaseRange(3);
			hintTimer = -1;
		} else {
			// A chapter clear on the last page has no next page to slide to, so the flag is
			// dropped; otherwise the same one-stage step back is made and pageDirection = 1
			// prepares advanceChapter.
			if (hasChapterClear) {
				if (pageIndex == pageCount - 1) {
					hasChapterClear = false;
				} else {
					unlockedStage--;
					MessageDialog.game.stageSelect.stageIndex++;
					chapterClearAnimTimer = 0;
					pageDirection = 1;
					hintTimer = -1;
				}
			}
		}
		bounceX = 0.0f;
		bounceY = 0.0f;
		cursorScale = 1.0f;
		zoomDone = false;

		iconFrame = 0;
		// Star total of the page's ten stages, shown against 30 because each stage can give at
		// most three stars.
		this.pageProgress = LevelData.sumStarsInRange(saveData, pageIndex * 10, difficulty);

		for (int i = 0; i < 3; i++) {
			markerStates[i][0] = -1;
		}
		activeNpc = 0;
		// Releases the previous page's NPC sprites before new lists replace them.
		if (mapLayerAnims != null) {
			ResourceLoader.release(mapLayerAnims[0]);
			ResourceLoader.release(mapLayerAnims[1]);
		}
		mapLayerAnims = new SpriteList[2];
		mapLayerAnims[0] = new SpriteList();
		mapLayerAnims[1] = new SpriteList();
		this.loadNpc(0, pageIndex);

		// Picks two different entries from LevelData.positions for the decor layers; m starts at
		// -1 so the loop always draws at least once.
		int lines = MathUtil.random(6);
		this.slotPositions[0][0] = LevelData.positions[lines][0];
		this.slotPositions[0][1] = LevelData.positions[lines][1];
		int m;
		for (m = -1; m < 0 || m == lines; m = MathUtil.random(6)) {}
		this.slotPositions[1][0] = LevelData.positions[m][0];
		this.slotPositions[1][1] = LevelData.positions[m][1];
		this.loopFrames[1] = (loopFrames[0] = 0);
		this.toastTimer = 0;

		drawOrder = null;
		drawOrder = new float[5][2];

		shakeTimer = 0;
		// The incoming page rests parked at (310, -210) until a slide starts.
		this.cameraOffset[0][0] = 0.0f;
		this.cameraOffset[0][1] = 0.0f;
		this.cameraOffset[1][0] = 310.0f;
		this.cameraOffset[1][1] = -210.0f;
		this.slideTimer = 0;
		this.resetStageState();
		shakeAmount = 0.0f;
		shakeX = (shakeY = 0.0f);
		this.spinAngle = 0.0f;
		this.enemyFlip = false;
		// The first two clouds start 650 apart horizontally and 220 apart vertically; the third
		// starts off the right edge at x 1200 or more.
		for (m = 0; m < 3; ++m) {
			if (m < 2) {
				this.cloudX[m] = MathUtil.random(250) - 75 + m * 650;
				this.cloudY[m] = MathUtil.random(100) + 350 - m * 220;
			} else {
				this.cloudX[m] = MathUtil.random(250) + 1200;
				this.cloudY[m] = MathUtil.random(100) + 350;
			}
		}
		this.bobTimer = 0;
		this.bobDownFlag = false;
		this.pageReady = false;
		this.needsRedraw = true;

		titleYs[0] = titleYs[1] = titleYs[0] = rowYs[0];
		titleYs[2] = rowYs[0];
		this.sideY = sideYs[0];
		unlockPopupShown = false;

	}

	/**
	 * Runs only while phaseTimer is at or below the start of phase row 5 for the hero, and then
	 * sets pageReady. Until that happens, update() calls it again every frame, so the event for
	 * the unlocked stage fires at most once per page entry. Hell mode raises one event whenever
	 * event flag 1 is set; normal mode has events for specific stages only.
	 */
	public void playStageEvent(int stage) {
		if (phaseTimer <= LevelData.rangeTable[saveData.heroIndex][5][0]) {
			if (difficulty == 1) {
				if (MathUtil.hasFlag(GameView.saveData.eventFlags, 1)) {
					MessageDialog.game.triggerEvent(900, 51, 0);
				}
			} else if (difficulty == 0) {
				switch (stage) {
				case 10:
					MessageDialog.game.triggerEvent(100, 34, 0);
					break;
				case 13:
					MessageDialog.game.triggerEvent(700, 48, 0);
					break;
				case 17:
					MessageDialog.game.triggerEvent(1200, 36, 0);
					break;
				case 20:
					MessageDialog.game.triggerEvent(400, 39, 0);
					break;
				case 50:
					MessageDialog.game.triggerEvent(1600, 58, 0);
					break;
				case 25:
					// Stage 25 also sends the leave packet before its event starts.
					PacketSender.sendLeave();
					MessageDialog.game.triggerEvent(1500, 57, 0);
					break;
				}
			}
			pageReady = true;
		}
	}

	/**
	 * Clears bomb mode, all five hit animations, the cooldown and every live particle, so a reward
	 * burst in flight disappears; the bomb panel is placed 75 px from the right edge.
	 */
	public void resetStageState () {

		isBombMode = false;

		suppressMessage = false;

		footerX = game.screenWidth - 75;
		gearAngle = 0;
		bombPulseTimer = 0;

		damageTimers[0] = 0;
		damageTimers[1] = 0;
		damageTimers[2] = 0;
		damageTimers[3] = 0;
		damageTimers[4] = 0;
		bombCooldown = 0;
		particleCount = 0;
	}

	/**
	 * Tries the claims in order: first a finished quest on this page; only when none was sent, a
	 * chapter with every stage at three stars; only when neither applies and a chapter clear is
	 * pending, the chapter-clear animation with sound 25.
	 */
	public void handleChapterClaim () {
		if (!checkStageReward()) {
			claimedChapter = findCompletedChapter();
			if (claimedChapter >= 0) {
				NetworkFacade.sendCount(claimedChapter);
			} else if (hasChapterClear) {
				hasChapterClear = false;
				showChapterClear = true;
				Sound.PlayEffSnd(25);
			}
		}
	}

	/**
	 * Reads the quest cell of the current page. A column of 0..2 names an active quest. A reward
	 * is sent, and true returned, only when the quest is accepted (row 1) and its value has
	 * reached the target. For any active quest the reward details are copied into Screen and the
	 * reward dialog flag is set, even when nothing was sent.
	 */
	private boolean checkStageReward() {
		boolean flag = false;
		CellTriple cell = this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex];
		pendingClaim = -1;
		if (cell.column >= 0 && cell.column < 3) {
			if (cell.value >= GameView.chapterQuests[this.pageIndex].quests[cell.column].targetCount && cell.row == 1) {
		        NetworkFacade.sendQuadruple(this.pageIndex, 2, 0, cell.column);
		        flag = true;
			} else {
				flag = false;
			}
	        Screen.recordIndex = cell.column;
	        Screen.recordSlot = this.pageIndex;
	        Screen.spareIndex = GameView.chapterQuests[this.pageIndex].quests[cell.column].rewardItem;
	        Screen.spareValue = GameView.chapterQuests[this.pageIndex].quests[cell.column].rewardAmount;
	        StageText.buildObjectiveText(this.pageIndex, false);
	        showingRewardDialog = true;
		}
		return flag;
	}

	/**
	 * Finds the chapter of the stage before stageSelect.stageIndex, so index 30 checks chapter 2.
	 * It qualifies only when that chapter's moveCost is 0 or less and all ten of its stages have
	 * three stars; with nine three-star stages the answer is -1.
	 */
	private int findCompletedChapter() {
		int result = 0;
		int i = (MessageDialog.game.stageSelect.stageIndex - 1) / 10;
        if (this.saveData.moveCost[this.saveData.heroIndex][difficulty][i] <= 0) {
           for (int j = 0; j <10; j++){
        	   if (saveData.stageStars[difficulty][saveData.heroIndex][i * 10 + j] == 3)
        		   result++;
           }
			if (result == 10)
				return i;
			else
				return -1;
		}
		return -1;
	}

	/**
	 * Starts a reward burst only while fewer than 40 particles live, and queues a reward snapshot
	 * first. Type 0 throws experience, gold and drop particles, plus a fourth "+1" particle when
	 * BattleScene2.extraDrop is set. For a random value r the angle is -315 + 0.1 * r degrees; r =
	 * 0 gives cos = sin ≈ 0.707, so the experience particle starts with velocity ≈ (-10.6, -12.7)
	 * and the gold one with ≈ (10.6, -12.7).
	 */
	public void spawnEffect( int type, float x, float y ) {
		SpriteEffect e;
		float degree;
		int limit;
		if(particleCount < 40) {
			recordReward( particleCount/4 );

			switch (type) {
			case 0:
				limit = BattleScene2.extraDrop ? 4 : 3;
				for ( int i = 0; i < limit; i++ ){
					e = particles[particleCount];
					e.state = 0;
					e.x = x;
					e.y = y;
					e.scale = 1.0f;
					degree = (-315 + MathUtil.random(360) * 0.1f);
					switch (i) {
						case 0:
							e.value = this.expReward;
							e.velocityX = (- (float)Math.cos(degree * 3.141592653589793 / 180.0)* 15.0f) ;
							break;
						case 1:
							e.value = this.goldReward;
							e.velocityX = ((float)Math.cos(degree * 3.141592653589793 / 180.0)* 15.0f) ;
							break;
						case 2:
							e.subKind = this.dropType;
							e.value = this.dropValue;
							e.velocityX = ((float)Math.cos(degree * 3.141592653589793 / 180.0)* 7.f) ;
							break;
						case 3:
							e.velocityX = (- (float)Math.cos(degree * 3.141592653589793 / 180.0)* 7.f) ;
							break;
					}

					e.velocityY = (- (float)Math.sin(degree * 3.141592653589793 / 180.0)* 18.0f) ;
					e.kind = i;
					e.groundY = 40.0f + y + MathUtil.random(50);
					e.timer = 0;
					particleCount++;
					// A bonus item rides right after the drop particle with kind 2, so
					// drawParticles renders it as a drop using bonusIconId as the sub-kind.
					if (i == 2 && this.bonusIconId > 0) {
						e = this.particles[particleCount];
						degree = (-315 + MathUtil.random(360) * 0.1f);
						e.state = 0;
						e.x = x;
						e.y = y;
						e.scale = 1.0f;
						e.subKind = this.bonusIconId;
						e.value = this.bonusSprite;
						e.kind = i;
						e.velocityX = ((float)Math.cos(degree * 3.141592653589793 / 180.0)* 7.f) ;
						e.velocityY = (- (float)Math.sin(degree * 3.141592653589793 / 180.0)* 18.0f) ;
						e.groundY = 40.0f + y + MathUtil.random(50);
						e.timer = 0;
						particleCount++;
					}
				}
			}
		}
	}

	/**
	 * Appends the current reward fields at rewardCount; the badge entry is 1 while the login badge
	 * time is positive, else 0.
	 */
	public void recordReward(int i) {

		Snapshot ref = rewards[rewardCount];
		ref.gold = this.goldReward;
		ref.exp = this.expReward;
		ref.dropType = this.dropType;
		ref.dropValue = this.dropValue;
		ref.bonusType = this.bonusIconId;
		ref.bonusValue = this.bonusSprite;
		if (GameView.loginState.badgeTime > 0L) {
			ref.badge = 1;
		} else {
			ref.badge = 0;
		}
		rewardCount++;
	}

	/**
	 * Keeps the live particles packed and in order by copying each later entry one place down into
	 * the existing pool objects.
	 */
	private void removeParticle(int i) {
		for (; i < this.particleCount - 1; ++i) {
			SpriteEffect.copy(this.particles[i], this.particles[i + 1]);
		}
		--this.particleCount;
	}

	/**
	 * Draws every live particle by kind: 0 and 1 are icons 63 and 64 with their value, 3 is icon
	 * 65 with "+1", and kind 2 depends on the sub-kind. Icons are centered on the particle and the
	 * text sits 6 px below the icon.
	 */
	public void drawParticles() {
		for (int i = 0; i < particleCount; ++i) {
			SpriteEffect entry = this.particles[i];
			switch (entry.state) {
			case 0:
			case 1:
			case 2:
				float x;
				float y;
				switch (entry.kind) {
				case 0:
					x = entry.x - (float)(GameView.commonImage.frames[63].width / 2);
					y = entry.y - (float)(GameView.commonImage.frames[63].height / 2);
					renderer.drawImageResized(GameView.commonImage, 63, x, y, 1.0f);
					fontRenderer.setFont(1, 20, 255, 255, 255, 255);
					fontRenderer.setOutline(0, 0, 0, 255);
					fontRenderer.drawText("+" + entry.value, (float)(GameView.commonImage.frames[63].width / 2) + x, (float)GameView.commonImage.frames[63].height + y + 6.0f, -1, 20);
					break;
				case 1:
					x = entry.x - (float)(GameView.commonImage.frames[64].width / 2);
					y = entry.y - (float)(GameView.commonImage.frames[64].height / 2);
					renderer.drawImageResized(GameView.commonImage, 64, x, y, 1.0f);
					fontRenderer.setFont(1, 20, 255, 255, 255, 255);
					fontRenderer.setOutline(0, 0, 0, 255);
					fontRenderer.drawText("+" + entry.value, (float)(GameView.commonImage.frames[64].width / 2) + x, (float)GameView.commonImage.frames[64].height + y + 6.0f, -1, 20);
					break;
				case 2:
					if (entry.subKind == 0) {
						x = entry.x - (float)(GameView.commonImage.frames[64].width / 2);
						y = entry.y - (float)(GameView.commonImage.frames[64].height / 2);
						renderer.drawImageResized(GameView.commonImage, 64, x, y, 1.0f);
						fontRenderer.setFont(1, 20, 255, 255, 255, 255);
						fontRenderer.setOutline(0, 0, 0, 255);
						fontRenderer.drawText("+" + entry.value, (float)(GameView.commonImage.frames[64].width / 2) + x, (float)GameView.commonImage.frames[64].height + y + 6.0f, -1, 20);
						break;
					} else if (entry.subKind == 1) {
						// value encodes the item image set and frame
						int itemSet = entry.value % 1000 / 7;
						int column = entry.value % 1000 % 7 * 5;
						int frame = entry.value / 1000 + column;
						x = entry.x - (float)(GameView.itemImages[itemSet].frames[frame].width / 2);
						y = entry.y - (float)(GameView.itemImages[itemSet].frames[frame].height / 2);
						renderer.drawImageResized(GameView.itemImages[itemSet], frame, x, y, 0.7f);
						break;
					} else if (entry.subKind == 2) {
						x = entry.x;
						y = entry.y;
						this.game.itemRenderer.drawItem(this.saveData.effectList.get(entry.value), x, y, 0.8f, -1);
						break;
					}
					break;
				case 3:
					x = entry.x - (float)(GameView.commonImage.frames[65].width / 2);
					y = entry.y - (float)(GameView.commonImage.frames[65].height / 2);
					renderer.drawImageResized(GameView.commonImage, 65, x, y, 1.0f);
					fontRenderer.setFont(1, 20, 255, 255, 255, 255);
					fontRenderer.setOutline(0, 0, 0, 255);
					fontRenderer.drawText("+1", (float)(GameView.commonImage.frames[65].width / 2) + x, (float)GameView.commonImage.frames[65].height + y + 6.0f, -1, 20);
					break;
				}
			}
		}
	}

	/**
	 * Moves each particle through three states. In state 0 it falls under gravity of 1 per frame
	 * until it is falling and reaches groundY. In state 1 it bobs 0.2 px up for 15 frames and down
	 * for 15. In state 2 it flies toward (0, 0) and shrinks. Reaching (0, 0) removes the particle,
	 * and an experience particle also shifts the reward queue and starts the 180-frame tooltip.
	 */
	public void updateParticles() {
		for (int i = 0; i < this.particleCount; ++i) {
			SpriteEffect entry = this.particles[i];
			switch (entry.state) {
			case 0:
				entry.x = entry.x + entry.velocityX;
				entry.y = entry.y + entry.velocityY;
				entry.velocityY = entry.velocityY + 1.0f;
				if (entry.velocityY > 0.0f && entry.y >= entry.groundY) {
					entry.y = entry.groundY;
					entry.state = 1;
					entry.timer = 0;
				}
				break;
			case 1:
				if (entry.timer % 30 < 15)
					entry.y = entry.y - 0.2f;
				else
					entry.y = entry.y + 0.2f;
				++entry.timer;
				if (entry.timer >= 30) {
					entry.state = 2;
					// Starting 40 degrees off the straight heading makes the flight curve; over
					// the next 40 frames the offset shrinks by one degree a frame.
					entry.angle = MathUtil.angle(0.0f, 0.0f, entry.x, entry.y) - 40.0f;
					entry.timer = 0;
				}
				break;
			case 2: {
				// fly towards the origin, speeding up over time
				float speed = (float)(entry.timer / 2);
				if (speed > 20.0f)
					speed = 20.0f;
				entry.x -= (float)Math.cos(entry.angle * 3.141592653589793 / 180.0) * speed;
				entry.y -= speed * (float)Math.sin(entry.angle * 3.141592653589793 / 180.0);
				float heading = MathUtil.angle(0.0f, 0.0f, entry.x, entry.y);
				if (entry.timer < 40) {
					entry.angle = heading + 40.0f - entry.timer;
					++entry.timer;
				}
				float dist = MathUtil.distance(0.0f, 0.0f, entry.x, entry.y);
				// Inside 120 px the scale falls linearly from 1.0 to 0 at 20 px, where the
				// particle is removed.
				if (dist < 120.0f)
					entry.scale = (dist - 20.0f) * 0.01f;
				if (dist <= 20.0f) {
					if (entry.kind == 0) {
						// The queue keeps at least one entry so the tooltip still has rewards[0]
						// to show.
						if (this.rewardCount > 1) {
							for (int rewardIdx = 0; rewardIdx < this.rewardCount - 1; rewardIdx++)
								Snapshot.copy(this.rewards[rewardIdx], this.rewards[rewardIdx + 1]);
							--this.rewardCount;
						}
						this.rewardTimer = 180;
					}
					this.removeParticle(i);
					// Steps back because removeParticle moved the next particle into slot i.
					--i;
				}
				break;
			}
			}
		}
	}

	/**
	 * Resets particleOrder to 0..count-1, then swaps the order entries of each pair i ≤ j whenever
	 * particle i lands lower than particle j.
	 */
	public void sortParticles() {
		int i;
		for ( i =0; i< particleCount; i++){
			particleOrder[i] = i;
		}

		for (i = 0; i < particleCount; i++) {
			SpriteEffect s1 = particles[i];
			for ( int j = i; j < particleCount; j++){
				SpriteEffect s2 = particles[j];
				if (s1.groundY > s2.groundY) {
					int temp = particleOrder[i];
					particleOrder[i] = particleOrder[j];
					particleOrder[j] = temp;
				}
			}
		}
	}

	/**
	 * Collects the objects that need depth sorting: the cursor at its stage center y + 51 when a
	 * stage is selected and, in normal mode only, both decor layers and both NPCs. In other modes
	 * the decor layers and NPCs are not listed, so draw() never shows them. The selection sort is
	 * ascending by y, so cursor y 300 against NPC y 250 draws the NPC first.
	 */
	private void buildDrawOrder(int pageDirOffset) {
		 	drawCount = 0;
		 	if (selectedStage >= 0) {
				drawOrder[drawCount][0] = -1;
				drawOrder[drawCount][1] = stageCenters[selectedStage % 10][1] + 51f;
				drawCount++;
			}
			if (difficulty == 0) {
				drawOrder[drawCount][0] = 0;
				drawOrder[drawCount][1] = slotPositions[0][1];
				drawCount++;

				drawOrder[drawCount][0] = 1;
				drawOrder[drawCount][1] = slotPositions[1][1];
				drawCount++;

				drawOrder[drawCount][0] = 2;
				drawOrder[drawCount][1] = npcs[activeNpc].y;
				drawCount++;

				drawOrder[drawCount][0] = 3;
				drawOrder[drawCount][1] = npcs[(activeNpc + 1) % 2].y;
				drawCount++;

			}

			// sort by y so that lower objects are drawn on top
			float temp1;
			for (int i = 0; i < drawCount; i++) {

				for (int j = i; j < drawCount; j++) {
					if (drawOrder[i][1] > drawOrder[j][1]) {
						temp1 = drawOrder[i][0];
						drawOrder[i][0] = drawOrder[j][0];
						drawOrder[j][0] = temp1;
						temp1 = drawOrder[i][1];
						drawOrder[i][1] = drawOrder[j][1];
						drawOrder[j][1] = temp1;
					}
				}
			}
    }

	/**
	 * Loads the [start, end) frame range of the phase for the current hero and rewinds the cursor
	 * to its start. A non-zero phase also restarts idleCounter, while phase 0 keeps counting
	 * toward the random idle variants.
	 */
	public void setPhaseRange(int phase) {
		if (phase != 0) {
			idleCounter = 0;
		}

		phaseStart = LevelData.rangeTable[saveData.heroIndex][phase][0];
		phaseEnd = LevelData.rangeTable[saveData.heroIndex][phase][1];
		phaseTimer = phaseStart;
	}

	/**
	 * An earlier page shows its last slot (9), a later page none (-1), and the unlocked page its
	 * unlocked slot; with unlocked 27, pages 1, 2 and 3 give 9, 7 and -1.
	 */
	private int selectionForPage(int page) {
		if (page < unlockedStage / 10) {
			return 9;
		} else if (page > unlockedStage / 10) {
			return -1;
		} else {
			return unlockedStage % 10;
		}
	}

	/**
	 * Commits a page change: any dir other than 1 goes back one page. It recomputes the selection,
	 * restarts mapView on the new global stage, resets both camera rows and swaps activeNpc, so
	 * the NPC preloaded into the spare slot becomes the current one.
	 */
	public void shiftPage(int dir) {
		if (dir == 1) {
			pageIndex++;
		} else {
			pageIndex--;
		}
		selectedStage= selectionForPage(pageIndex);
		mapView.start(selectedStage + pageIndex*10, 0);
		cameraOffset[0][0] = 0.0f;
		cameraOffset[0][1] = 0.0f;
		cameraOffset[1][0] = 310.0f;
		cameraOffset[1][1] = -210.0f;
		setPhaseRange(0);
		pageProgress = LevelData.sumStarsInRange(saveData, pageIndex * 10, difficulty);
		activeNpc = (activeNpc + 1) % 2;
		needsRedraw = true;
	}

	/**
	 * The background is swapped only when the difficulty actually changes, and any value other
	 * than 1 or 2 loads the normal one. Clearing stageSelect.stageIndex makes enterPage fall back
	 * to the saved page for the new difficulty. The objective text is rebuilt for the page shown
	 * before the switch, and the difficulty buttons collapse.
	 */
	public void setDifficulty(int diff){
		if (difficulty != diff) {
			selectedStage = -1;
			ResourceLoader.release(bgImage);
			bgImage = null;
			bgImage = new ImageSheet();
			if (diff == 1) {
				ResourceLoader.load(bgImage, "map_hell_bg00.ida");
			} else if ( diff == 2){
				ResourceLoader.load(bgImage, "map_chaos_bg.ida");
			} else {
				ResourceLoader.load(bgImage, "map_bg00.ida");
			}
		}
		difficulty = diff;

		LevelData.updateCurrentStage(saveData);
		MessageDialog.game.stageSelect.stageIndex = -1;
		StageText.buildObjectiveText(pageIndex, false);
		this.fastMode = false;
		enterPage(0, true);
	}

	/**
	 * Does work only in normal mode. It loads the NPC sprite of page stateOffset into the slot and
	 * places the NPC at a random point on its path; with path (100, 200)–(300, 250) and ratio 50
	 * it starts at (200, 225). Frames 0..1 bound the idle loop and 2..3 the walk loop used by
	 * updateNpcs.
	 */
	private void loadNpc(int slot, int stateOffset) {
		if (difficulty == 0) {
			ResourceLoader.release(mapLayerAnims[slot]);
			ResourceLoader.load(mapLayerAnims[slot], String.format("npc%02d.fda", Integer.valueOf(stateOffset)));
			npcs[slot].x = LevelData.rectangles[stateOffset][0];
			npcs[slot].y = LevelData.rectangles[stateOffset][1];
			npcs[slot].frame = 0;
			npcs[slot].npcId = stateOffset;
			npcs[slot].moveState = 0;
			npcs[slot].effectTimer = -1;
			npcs[slot].path[0] = LevelData.rectangles[stateOffset][0];
			npcs[slot].path[1] = LevelData.rectangles[stateOffset][1];
			npcs[slot].path[2] = LevelData.rectangles[stateOffset][2];
			npcs[slot].path[3] = LevelData.rectangles[stateOffset][3];
			float ratio = MathUtil.random(100);

			npcs[slot].x += (npcs[slot].path[2] - npcs[slot].path[0]) * ratio / 100.0f;
			npcs[slot].y = ratio * (npcs[slot].path[3] - npcs[slot].path[1]) / 100.0f + npcs[slot].y;
			npcs[slot].frames[0] = LevelData.stageScores[stateOffset][0];
			npcs[slot].frames[1] = LevelData.stageScores[stateOffset][1];
			npcs[slot].frames[2] = LevelData.stageScores[stateOffset][2];
			npcs[slot].frames[3] = LevelData.stageScores[stateOffset][3];

			CellTriple cTriple = saveData.cellGrid[saveData.heroIndex][stateOffset];
			// Advances a finished quest (row 2 with value at goal) to the next one, resetting
			// value to 0. After the third quest, column stays at 3 with row 2. Skipped while
			// needsRedraw is set on GameView.uiManager.worldMap.
			if (!GameView.uiManager.worldMap.needsRedraw && cTriple.column >= 0 && cTriple.column < 3 && cTriple.value >= GameView.chapterQuests[stateOffset].quests[cTriple.column].targetCount && cTriple.row == 2) {
	            ++cTriple.column;
	            if (cTriple.column ==3){
	            	cTriple.row = 2;
	            	cTriple.value = 0;
	            } else {
	            	cTriple.row = 0;
	            	cTriple.value = 0;
	            }
			}
			StageText.buildObjectiveText(stateOffset, false);
		}
	}

	/**
	 * Decor layers ignore cameraOffset, so they stay in place while a page slides.
	 */
	private void drawMapLayer(int layer) {
		renderer.drawSprite(ojLayerAnims[layer], slotPositions[layer][0], slotPositions[layer][1], loopFrames[layer]);
	}

	/**
	 * offsetIndex 0 places the NPC with the current page and 1 with the incoming one. The quest
	 * mark over the head appears on pages up to the saved page while the quest is not yet accepted
	 * (row 0), scaled 0.98 to 1.22 by bobTimer.
	 */
	private void drawNpc(int slot, int offsetIndex) {
		if (difficulty == 0) {
			float x = this.npcs[slot].x + this.cameraOffset[offsetIndex][0];
			float y = this.npcs[slot].y + this.cameraOffset[offsetIndex][1];
			if (!this.npcs[slot].flipped) {
				this.renderer.drawSprite(this.mapLayerAnims[slot], x, y, this.npcs[slot].frame);
			} else {
				this.renderer.drawSpriteFlipped(this.mapLayerAnims[slot], x, y, this.npcs[slot].frame);
			}
			if (this.pageIndex <= this.saveData.debuffTable[difficulty][this.saveData.heroIndex]
					&& this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex].row == 0) {
				this.renderer.drawImagePulse(this.uiImage, 16, x,
						y - 149.0f,
						1.0f + bobTimer * 0.02f);
			}
		}
	}

	/**
	 * Type 0 does nothing. Otherwise the move timer counts down, and when it expires the NPC idles
	 * for random(250) + 100 frames. Type 1 walks toward path point (0, 1) and type 2 toward (2,
	 * 3). Adding 450 and taking the result mod 360 turns MathUtil.angle into a heading whose sine
	 * gives the x step and negative cosine the y step. A positive x step faces right, a negative
	 * one mirrors the sprite, and zero keeps the facing.
	 */
	public void moveNpc(AnimState who, int type, int unused) {
		if (type != 0) {
			float remaining = 1.0f;
			if (--who.timer <= 0) {
				who.timer = MathUtil.random(250) + 100;
				who.moveState = 0;
				who.frame = who.frames[0];
			} else {
				// walk along the path at one unit per frame; reaching an end point flips the direction
				move: switch (type) {
				case 1: {
					float segmentLen;
					// Trace with the end 0.4 away: the first pass moves 0.4 and leaves 0.6; the
					// next pass measures 0, moves nothing and leaves the loop, so moveState
					// switches to the other end.
					do {
						if (!(remaining > 0.0f)) {
							break move;
						}
						float angleDeg = (MathUtil.angle(who.x, who.y, who.path[0], who.path[1]) + 450.0f) % 360.0f;
						segmentLen = MathUtil.distance(who.x, who.y, who.path[0], who.path[1]);
						float delta;
						if (remaining < segmentLen) {
							delta = (float)Math.sin(angleDeg * 3.141592653589793 / 180.0) * remaining;
							who.x += delta;
							who.y = who.y - (float)Math.cos(angleDeg * 3.141592653589793 / 180.0) * remaining;
							who.walked = remaining + who.walked;
							remaining = 0.0f;
						} else {
							delta = (float)Math.sin(angleDeg * 3.141592653589793 / 180.0) * segmentLen;
							who.x += delta;
							who.y = who.y - (float)Math.cos(angleDeg * 3.141592653589793 / 180.0) * segmentLen;
							who.walked += segmentLen;
							remaining -= segmentLen;
						}
						if (delta > 0.0f) {
							who.flipped = false;
						} else if (delta < 0.0f) {
							who.flipped = true;
						}
					} while (!(segmentLen <= 0.0f));
					who.moveState = 2;
					break;
				}
				case 2: {
					float segmentLen;
					do {
						if (!(remaining > 0.0f)) {
							break move;
						}
						float angleDeg = (MathUtil.angle(who.x, who.y, who.path[2], who.path[3]) + 450.0f) % 360.0f;
						segmentLen = MathUtil.distance(who.x, who.y, who.path[2], who.path[3]);
						float delta;
						if (remaining < segmentLen) {
							delta = (float)Math.sin(angleDeg * 3.141592653589793 / 180.0) * remaining;
							who.x += delta;
							who.y = who.y - (float)Math.cos(angleDeg * 3.141592653589793 / 180.0) * remaining;
							who.walked = remaining + who.walked;
							remaining = 0.0f;
						} else {
							delta = (float)Math.sin(angleDeg * 3.141592653589793 / 180.0) * segmentLen;
							who.x += delta;
							who.y = who.y - (float)Math.cos(angleDeg * 3.141592653589793 / 180.0) * segmentLen;
						}
						if (delta > 0.0f) {
							who.flipped = false;
						} else if (delta < 0.0f) {
							who.flipped = true;
						}
					} while (!(segmentLen <= 0.0f));
					who.moveState = 1;
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Animates only the NPC of the current page; the incoming NPC stays frozen during a slide.
	 * While walking it loops frames [2], [3) and moves. While idle it loops frames [0], [1), and
	 * when its timer runs out it walks toward one end or the other with even odds for random(120)
	 * + 60 frames.
	 */
	private void updateNpcs() {
		AnimState cur = this.npcs[this.activeNpc];
		int rand;
		if (difficulty == 0) {
			switch (this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex].row) {
			case 0:
			case 1:
			case 2:
				if (cur.moveState != 0) {
					if (++cur.frame >= cur.frames[3])
						cur.frame = cur.frames[2];
					this.moveNpc(cur, cur.moveState, 1);
				} else {
					if (++cur.frame >= cur.frames[1] || cur.frame < cur.frames[0])
						cur.frame = cur.frames[0];
					if (--cur.timer <= 0) {
						cur.timer = (MathUtil.random(120) + 60);
						rand = MathUtil.random(100);
						if (rand < 50)
							cur.moveState = 1;
						else
							cur.moveState = 2;
						cur.frame = cur.frames[2];
					}
				}
				break;
			}
			if (!bobDownFlag) {
				++bobTimer;
				if (bobTimer > 10)
					bobDownFlag = true;
			} else {
				--bobTimer;
				if (bobTimer < 0)
					bobDownFlag = false;
			}
			if (cur.effectTimer >= 0) {
				--cur.effectTimer;
			}
		}
	}

	/**
	 * Frame 0 is drawn 67 px down, below the top bar; frame 1 is drawn rotated by 270 at frame 0's
	 * far corner.
	 */
	private void drawBackground() {
		renderer.drawImage(bgImage, 0, 0F, 67F);
		renderer.drawImageRotated(bgImage, 1,
				bgImage.frames[0].width - 1,
				bgImage.frames[0].height + 67,
				0, 0, 270F );
	}

	/**
	 * Draws a friend's avatar inset 7 px into a 56×54 box, the friend's name below it and, for
	 * more than one friend, the count of the others; three friends show "+2". Every offset is
	 * multiplied by scale.
	 */
	private void drawStageCell(UnitRecord record, float x, float y, float scale, int nfriends) {
		renderer.drawImageSized(GameView.avataImage, record.defense,
				7 * scale + x, 7 * scale + y, 56 * scale, 54 * scale);

		if (nfriends > 1) {
			fontRenderer.setFont(1, 25, 240, 255, 0, 255);
			fontRenderer.setOutline(0, 0, 0, 255);
			String friendCount = "+" + (nfriends - 1);
			fontRenderer.drawTextScaled(friendCount, 70 * scale + x, 2 * scale + y, 10,
					-2, scale, scale);
		}
		fontRenderer.setFont(1, 14, 255, 255, 255, 255);
		fontRenderer.setOutline(0, 0, 0, 255);
		fontRenderer.drawTextScaled(record.url, 36 * scale + x, 61 * scale + y, 20, -1,
				scale, scale);
	}

	/**
	 * A stage held in one of the three marker slots shows every friend side by side, spaced by
	 * that slot's height. The offset, (n - 1) * 36 * h / 72, centers the row: three friends at h =
	 * 72 sit at mx - 72, mx and mx + 72. Any other stage shows one button with id 400 + slot, and
	 * its first friend is drawn where that button was placed.
	 */
	private void drawStageMarks ( int i, float x, float y, int marqueeIndex ) {
		if ( i >= 0 && i < GameView.mapObjectCount ) {
			if( stageMarks != null && stageMarks[i][0] > 0){
				float mx = x + 30.0f;
				float my = y + 70.0f;
				int left = -1;
				for ( int k = 0; k < 3; k++){
					if( markerStates[k][0] == i ){
						left = k;
						break;
					}
				}
				if ( left >= 0 ){
					// expanded marker: lay out every friend on this stage side by side
					float offset = ((stageMarks[i][0]-1)*36) * markerHeights[left] / 72;
					for (int k = stageMarks[i][0]-1; k >= 0; k--) {
						float sx = markerHeights[left] * k + mx - offset;
						UnitRecord record = FriendScreen.friends.get(stageMarks[i][ k+1 ]);
						renderer.drawImage(uiImage, 15, sx, my);
						drawStageCell(record, sx, my, 1.0f, 0);
					}
					return;
				}
	        	game.buttons.drawButton( uiImage, 15, mx, my, marqueeIndex + 400, 0 );
				drawStageCell(FriendScreen.friends.get(stageMarks[i][1]), MainScreen.drawX, MainScreen.drawY, MainScreen.drawScale, stageMarks[i][0]);
			}
		}
	}

	private void drawStageGrid(int direction, float alpha) {
		// Only the incoming grid (direction 1) belongs to the page pageIndex + pageDirection.
		int offset = (direction == 1) ? pageDirection : 0;

		// stage slot positions are read back from the capture filled while drawing the map sprite
		FrameAnchors.anchorLayer = 4;

		if (direction == 0){
			// The map sprite frame is the page number mod 10, so chapter art repeats after ten
			// pages.
			renderer.drawSprite(fxAnim, cameraOffset[direction][0], cameraOffset[direction][1], pageIndex%10);
		} else
			renderer.drawSprite(fxAnim, cameraOffset[direction][0], cameraOffset[direction][1], (pageIndex + pageDirection)%10);

		float selectY = -999.0f;
		float selectX = -999.0f;

		for (int i = 0; i < FrameAnchors.anchorCount; ++i) {
			float centerX = FrameAnchors.anchorPositions[i][0];
			float centerY = FrameAnchors.anchorPositions[i][1];

            stageCenters[direction * 10 + i][0] = FrameAnchors.anchorPositions[i][0];
            stageCenters[direction * 10 + i][1] = FrameAnchors.anchorPositions[i][1];

			// Stage numbers are 1-based and global: page 2, slot 4 shows 25. Locked stages use
			// button 20 with a greyed number tinted by alpha.
			if ((pageIndex + offset) * 10 + i <= unlockedStage) {
				game.buttons.drawButton(uiImage, 19, centerX, centerY, i + 100, 0);

				renderer.drawNumber( centerX + 63, centerY + 31, i+1 + (pageIndex+offset)*10, uiImage, -2, 3, 20, 0, MainScreen.drawScale);

			} else {
				game.buttons.drawButton(uiImage, 20, centerX, centerY, i + 100, 0);
				SpriteRenderer.setColor(0.57254905f * alpha, 0.54901963f * alpha, 0.50980395f * alpha, 1.0f * alpha);
				renderer.drawNumber( centerX + 63, centerY + 31, i+1 + (pageIndex+offset)*10, uiImage, -2, 3, 20, 0, MainScreen.drawScale);
				SpriteRenderer.setColor(1.0f * alpha, 1.0f * alpha, 1.0f * alpha, 1.0f * alpha);
			}

			// The selection glow is drawn with additive blending and then the normal blend is
			// restored, as drawHud does with the named constants; in bomb mode only the position
			// is kept for the bomb pulse.
			if (slideTimer <= 0 && i == selectedStage) {
				if (isBombMode) {
					selectY = centerY;
					selectX = centerX;
				} else {
					GLES11.glBlendFunc(1, 1);
					game.buttons.drawButton(uiImage, 21, centerX - 17, centerY - 18, i + 100, 0);

					GLES11.glBlendFunc(1, 771);
				}
			}
			// Star images are consecutive, so one star uses frame 11 and three stars frame 13.
			if (saveData.stageStars[difficulty][saveData.heroIndex][(pageIndex + offset) * 10 + i] > 0) {
				renderer.drawImage(uiImage,
						         saveData.stageStars[difficulty][saveData.heroIndex][(pageIndex + offset) * 10 + i] + 11 - 1,
						         centerX - 2, centerY - 30);

			} else {
				if ( unlockedStage%10 == 9){
					SpriteRenderer.setColor( 0.3f*alpha ,  0.3f*alpha , 0.3f*alpha ,  0.3f*alpha );
				}
				// Slot 9's boss icon bobs over 40 frames: pulseT 0..10 raises it from -49 to about
				// -59, and 10..20 brings it back from -59 to -49.
				if (i == 9) {
					if (pulseT < 10.0f)
						renderer.drawImage(bossIconImage, pageIndex+offset, 14 + centerX,  centerY - 49.0f   - pulseT );
					else
						renderer.drawImage(bossIconImage, pageIndex+offset, 14 + centerX,  centerY - 69.0f   + pulseT );
				}
				if ( unlockedStage%10 == 9){
					SpriteRenderer.setColor( 1.0f*alpha ,  1.0f*alpha , 1.0f*alpha ,  1.0f*alpha );
				}

			}

			// Marks the stage that is the target of the accepted quest (row 1), in normal mode
			// only.
			if (saveData.cellGrid[saveData.heroIndex][pageIndex].column < GameView.chapterQuests[pageIndex].questCount
					&& isNextTarget((pageIndex + offset) * 10 + i) && saveData.cellGrid[saveData.heroIndex][pageIndex].row == 1
					&& difficulty == 0) {
				renderer.drawImage(MainScreen.menuTexture, 17, centerX - 8, centerY + 23);
		    }
		}
		if (difficulty == 0) {
			for (int i = 0; i < FrameAnchors.anchorCount; ++i) {
				float centerX = FrameAnchors.anchorPositions[i][0];
				float centerY = FrameAnchors.anchorPositions[i][1];
				if (direction == 0) {
					drawStageMarks(pageIndex * 10 + i, centerX, centerY, i);
				} else {
					drawStageMarks((pageIndex + pageDirection) * 10 + i, centerX, centerY, i);
				}
		    }
		}

		// Resets anchorLayer and anchorCount once this grid's positions have been copied into
		// stageCenters.
		FrameAnchors.anchorLayer = -1;
		FrameAnchors.anchorCount = 0;

		// The pulse scale grows from 1.0 to 3.0 over 20 frames, then falls back to about 0.9 at
		// frame 41 before the timer wraps.
		if (this.isBombMode && selectX > 0.0f && selectY > 0.0f && this.saveData.stageStars[difficulty][this.saveData.heroIndex][this.selectedStage + this.pageIndex * 10] == 3) {
			float pulseScale;
			if (this.bombPulseTimer < 20) {
				pulseScale = 1.0f + this.bombPulseTimer * 0.1f;
			} else {
				pulseScale = 3.0f - (this.bombPulseTimer - 20) * 0.1f;
			}

			GLES11.glBlendFunc(1, 1);
			renderer.drawImageScaled(uiImage, 25, 63 + selectX, 45 + selectY, pulseScale);
			GLES11.glBlendFunc(1, 771);
		}
		// frameCount - timer plays the hit sprite forward, since timers start at frameCount - 1.
		// The rewards burst out on the same frame on which update() plays sound 21 and starts the
		// shake. They appear at the button center, offset by (63, 45).
		for (int i = 0; i < 5; ++i) {
			if (selectX > 0.0f && selectY > 0.0f && damageTimers[i] > 0) {
				if (damageTimers[i] == fastClearAnim.frameCount - 23) {
					spawnEffect(0, hitPositions[i][0] + 63f, hitPositions[i][1] + 45f);
				}

				renderer.drawSprite(fastClearAnim, hitPositions[i][0] + 63f, hitPositions[i][1] + 45f, fastClearAnim.frameCount - damageTimers[i]);
			}
		}
	}

	/**
	 * offsetIndex 0 reads the current grid's anchors and 1 the incoming grid's. The cursor is
	 * mirrored during walk phase 3 when the next stage lies to the left of the unlocked one.
	 */
	private void drawCursor (int offsetIndex, int stageIdx) {

		if (stageIdx >= 0) {
			float cursorX = stageCenters[ stageIdx % 10 + (offsetIndex * 10)][0] + 64.0f + bounceX;
			float cursorY = stageCenters[ stageIdx % 10 + (offsetIndex * 10)][1] + 51.0f + bounceY;

			if (phaseTimer >= LevelData.rangeTable[saveData.heroIndex][3][0]
					&& phaseTimer < LevelData.rangeTable[saveData.heroIndex][3][1]
					&& stageCenters[ unlockedStage % 10 ][0] >= stageCenters[(unlockedStage+1) % 10  ][0] ) {
				renderer.drawSpriteFlipped( bgOverlayAnim, cursorX, cursorY, phaseTimer);
			} else {
				renderer.drawSprite( bgOverlayAnim, cursorX, cursorY, phaseTimer);
			}
		}
	}

	/**
	 * Shows the dialogue chosen by hintTimer in a bubble over the selected stage. During a slide
	 * it fades as 1 - (20 - slideTimer) / 6, so 20 is fully shown and 14 or less invisible. Once
	 * the bubble reports it has finished, or when the fade or bomb mode hides it, the hint is
	 * cleared.
	 */
	public void drawSelector() {
		float alpha = 0.0f;
		if (this.shakeTimer <= 0 && !this.isBombMode) {
			if (this.selectedStage >= 0) {
				float x = this.stageCenters[this.selectedStage % 10][0]  + bounceX;
	            x += this.cameraOffset[0][0];
				float y = this.stageCenters[this.selectedStage % 10][1] + bounceY;
                y += this.cameraOffset[0][1];

				if (hintTimer >= 0) {
					if (slideTimer > 0) {
						float alphacolor = 1.0f - ( 20 - slideTimer) / 6.0f;
                        if (!(alphacolor < 0.0f))
                        	alpha = alphacolor;

                        SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
					}
					if (game.drawSpeechBubble(x + 65, y - 105, LevelData.dialogues[GameView.language][hintTimer][saveData.heroIndex], 20,
							this.hintFrame, 200)) {
						hintTimer = -1;
						hintFrame = 0;
					}
        			if (slideTimer > 0) {
        				SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        			}
				}
			}
		} else if ( hintTimer >= 0) {
			hintTimer = -1;
			hintFrame = 0;
		}
	}

	private void drawHud() {
		fontRenderer.setFont(1, 21, 255, 255, 255, 255);
		fontRenderer.setOutline(0, 0, 0, 255);

		// Languages other than 0 and 1 draw no chapter title.
		switch (GameView.language) {
		case 0:
			switch ( difficulty ){
			case 0:
				fontRenderer.drawText("일반모드 챕터 $08" + (this.pageIndex + 1) + " / " + this.pageCount,
						601.0f, 92.0f,
						-2, 20);
				break;
			case 1:
				fontRenderer.drawText("헬모드 챕터 $08" + (this.pageIndex + 1) + " / " + this.pageCount,
						601.0f, 92.0f,
						-2, 20);
				break;
			default:
				fontRenderer.drawText("카오스모드 챕터 $08" + (this.pageIndex + 1) + " / " + this.pageCount,
						601.0f, 92.0f,
						-2, 20);
			}
			break;
		case 1:
			if ( difficulty == 1 ) {
				fontRenderer.drawText("Hell Mode Chapter $08" + (this.pageIndex + 1) + " / " + this.pageCount,
						601.0f, 92.0f,
						-2, 20);
			} else if ( difficulty == 0 ) {
				fontRenderer.drawText("Normal Mode Chapter $08" + (this.pageIndex + 1) + " / " + this.pageCount,
						601.0f, 92.0f,
						-2, 20);
			} else {
				fontRenderer.drawText("Chaos Mode Chapter $08" + (this.pageIndex + 1) + " / " + this.pageCount,
						601.0f, 92.0f,
						-2, 20);
			}
			break;
		}

		// Additive blending makes the spinning glow brighten the difficulty button behind it.
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
		renderer.drawImageRotatedScaled( GameView.commonImage, 18, 219.0f, 133.0f,
				GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2,
				spinAngle, 2.8f);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);

		// The current difficulty's button toggles fastMode through id 148.
		game.buttons.drawButton(uiImage, difficulty + 46, 167.0f, 84.0f, 148, 0);

		// An expanded button is drawn and tappable only once it has moved below the collapsed y;
		// its side label appears only after it has settled exactly on its row.
		for (int i = 0; i < 3; i++) {
			if (titleYs[i] > rowYs[0]) {
				if (titleYs[i] == rowYs[i+1]) {
					renderer.drawImage(uiImage, i + 49, sideY, i * 100 + 199);
				}
				game.buttons.drawButton(uiImage, i + 46, 167.0f, titleYs[i], i + 365, 0);
			}
		}

		// A chapter with a positive moveCost shows the locked reward image; otherwise the reward
		// button shows the chapter's star level, the reward name and the page's stars out of 30.
		if (saveData.moveCost[saveData.heroIndex][difficulty][this.pageIndex] > 0) {
			renderer.drawImage(uiImage, 32, 26.0f, 75.0f);
		} else {

			game.buttons.drawButton(uiImage, 10, 26.0f, 75.0f, 11, 0);

			// Re-centers the pressed image: drawScale 0.9 gives (17 - 15.3) / 2 = 0.85 px.
			float amt = (17.0f - 17.0f * MainScreen.drawScale) / 2.0f;
			int imgIndex = LevelData.chapterStarLevels[pageIndex] + 37;
			int imgX = 90 - uiImage.frames[imgIndex].width / 2;
			int imgY = 124 - uiImage.frames[imgIndex].height / 2;
			renderer.drawImagePressed(uiImage, imgIndex, imgX, imgY - amt, MainScreen.drawScale);

			fontRenderer.setFont( 1, 16, 255, 255, 255, 255 );
	        fontRenderer.setOutline( 0, 0, 0, 255 );
			amt = (50.0f - 50.0f * MainScreen.drawScale) / 2.0f;
			fontRenderer.drawTextScaled(LevelData.rewardNames[difficulty][pageIndex], 90.0f,
					157.0f - amt, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			fontRenderer.setFont( 1, 21, 255, 255, 255, 255 );
	        fontRenderer.setOutline( 0, 0, 0, 255 );

			float amt2 = (30.0f - 30.0f * MainScreen.drawScale) / 2.0f;
			amt = (70.0f - 70.0f * MainScreen.drawScale) / 2.0f;
			fontRenderer.drawTextScaled(pageProgress + " / 30",
					112.0f - amt2, 185.0f - amt,
					20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}

		if (this.toastTimer > 0) {
			switch ( GameView.language ){
			case 0:
				 game.drawTooltip( 22.0f, 207.0f, 227.0f, 70.0f,
						 LevelData.messages[GameView.language], 18, this.toastTimer, -2);
				 break;
			case 1:
				 game.drawTooltip( 22.0f, 207.0f, 257.0f, 70.0f,
						 LevelData.messages[GameView.language], 18, this.toastTimer, -2);
				 break;
			}
		}
		// The back arrow is hidden on the first page and the forward arrow on the last.
		if (this.game.worldMap.pageIndex != 0) {
			game.buttons.drawButton(MainScreen.menuTexture, 162, 20.0f, 307.0f, 12, 0);
		}
		if (this.game.worldMap.pageIndex < pageCount - 1) {
			game.buttons.drawButton(MainScreen.menuTexture, 163, 1087.0f, 307.0f, 13, 0);
		}
		renderer.drawImage(uiImage, 26, this.footerX, 422.0f);
		if (!this.isBombMode) {
			renderer.drawImage(uiImage, 27, this.footerX + 8, 459.0f);
		} else {
			renderer.drawImageHighlighted(uiImage, 27, this.footerX + 8, 459.0f);
		}
		// The bomb button is drawn greyed when no bombs are left.
		if (this.game.saveData.bombCount <= 0) {
			SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
		}
		game.buttons.drawButton(uiImage, 28, this.footerX + 86, 426.0f, 15, 0);
		if (this.game.saveData.bombCount <= 0) {
			SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		if (this.bombCooldown > 0) {
			// darken the bomb button from the top while it cools down
			float coverHeight = uiImage.frames[28].height * this.bombCooldown / 60;
			SpriteRenderer.setColor(0.4f, 0.4f, 0.4f, 1.0f);
			renderer.drawImageRegion(uiImage, 28, this.footerX + 86, 426.0f, 0.0f, 0.0f, uiImage.frames[28].width, coverHeight);
			SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		if (isBombMode) {
			fontRenderer.setFont( 1, 20, 255, 246, 0, 255 );
	        fontRenderer.setOutline( 0, 0, 0, 255 );
			// Places the bomb count at the center of the button drawn last, using the position
			// MainScreen recorded.
			fontRenderer.drawTextScaled(String.valueOf(this.game.saveData.bombCount),
					MainScreen.drawX + MainScreen.drawWidth / 2.0f, MainScreen.drawY + MainScreen.drawHeight / 2.0f,
					20, -2, MainScreen.drawScale,
					MainScreen.drawScale);

			if (this.bombCooldown <= 0 && this.game.saveData.bombCount > 0
					&& this.saveData.stageStars[difficulty][this.saveData.heroIndex][this.selectedStage + this.pageIndex * 10] == 3) {
				GLES11.glBlendFunc( GLES11.GL_ONE, GLES11.GL_ONE);
				renderer.drawImageRotatedScaled(GameView.commonImage, 4, 1134.0f, 472.0f, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, this.gearAngle, 0.9f);
				GLES11.glBlendFunc( GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
		// The button with id 18 appears only for a stage that has stars; bombReady picks which of
		// its two images is used.
		if (selectedStage >= 0 && saveData.stageStars[difficulty][saveData.heroIndex][selectedStage + pageIndex * 10] > 0) {
			if (bombReady) {
				game.buttons.drawButton(uiImage, 35, 763.0f, 549.0f, 18, 4);

			} else {
				game.buttons.drawButton(uiImage, 34, 763.0f, 549.0f, 18, 4);
			}
		}
		// The start button is greyed in bomb mode or on a locked page.
		if (isBombMode || selectedStage == -1) {
			SpriteRenderer.setColor(0.3f, 0.3f, 0.3f, 0.3f);
		}
		game.buttons.drawButton(uiImage, 17, 904.0f, 542.0f, 10, 0);
        renderer.drawSpriteScaled( startButton, MainScreen.drawX + 112 * MainScreen.drawScale,
          		   MainScreen.drawY + 41 * MainScreen.drawScale, this.iconFrame, MainScreen.drawScale);

		renderer.drawImage(uiImage, 18, 1100.0f, 538.0f);
		fontRenderer.setFont( 1, 33, 255, 255, 255, 255 );
        fontRenderer.setOutline( 0, 0, 0, 255 );
		fontRenderer.drawText("-1", 1132.0f, 548.0f, -2, 0);
		if (isBombMode || selectedStage == -1) {
			SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}

        // Centers one to three bonus icons about half the screen width; with three bonuses on a
        // 1200 px screen the first starts at 600 - 28 = 572.
        if (selectedStage >= 0) {
            int bonusCount = 0;
            if (mapView.goldBonus > 0) {
                bonusCount = 1;
            }
            if (mapView.expBonus > 0) {
                ++bonusCount;
            }
            if (mapView.dropBonus > 0) {
                ++bonusCount;
            }
            // center the bonus icons on the screen
            float cx = game.screenWidth / 2;
            float cy = 122f;
            cx -= (float)((bonusCount - 1) * 14);
            if (this.mapView.goldBonus > 0) {
               renderer.drawImageScaled(GameView.commonImage, 0, cx, cy, 1f);
				cx += (float)GameView.commonImage.frames[0].width;
            }
            if (this.mapView.expBonus > 0) {
	            renderer.drawImageScaled(GameView.commonImage, 1, cx - 1, cy, 1f);
                cx += (float)(GameView.commonImage.frames[1].width + 3);
            }
            if (this.mapView.dropBonus > 0) {
        	    renderer.drawImageScaled(GameView.commonImage, 2, cx, cy, 1f);
            }
		}

		// Builds the tooltip from rewards[0]: gold and experience, then the drop, where type 0 is
		// gold, 1 an itemTable entry at [value % 1000][value / 1000] and 2 an effectList entry
		// named as a stat when its base is below 4 and as a rune otherwise. The bonus and the
		// badge follow on new lines. Other languages leave the text empty.
		String rewardText = "";
		if (rewardTimer > 0) {
			switch( GameView.language){
			case 0:
                String s = "골드 $08+"  + rewards[0].gold + "$n";
                rewardText = s +"$01경험치 $23+" + rewards[0].exp + "$n";

                switch(rewards[0].dropType) {
                case 0:
                	s = rewardText + "$01골드 $08+" + rewards[0].dropValue;
                	rewardText = s;
                	break;
                case 1:
	               	s = rewardText + "$22" + ( GameView.itemTable[rewards[0].dropValue%1000][rewards[0].dropValue/1000].grade + 1 ) +
            		"성 " + GameView.itemTable[rewards[0].dropValue%1000][rewards[0].dropValue/1000].name +   " 획득";
	               	rewardText = s;
	               	break;
                case 2:
                   if(saveData.effectList.get( rewards[0].dropValue).base  < 4){
              		s = rewardText + "$22"+ (saveData.effectList.get( rewards[0].dropValue).count+1 )+ "성 " + SkillTables.statNames[GameView.language][ saveData.effectList.get( rewards[0].dropValue).bonus ] +  " 획득";
              		rewardText = s;
                   } else {
              		s = rewardText + "$22"+ (saveData.effectList.get( rewards[0].dropValue).count+1 )+ "성 " + SkillTables.runeNames[GameView.language][ saveData.effectList.get( rewards[0].dropValue).bonus ] +  "룬 획득";
              		rewardText = s;
                   }
               		break;
                default:
                }

                switch(rewards[0].bonusType) {
                case 0:
                	s = rewardText + "$n$01골드 $08+"   + rewards[0].bonusValue;
                	rewardText = s;
                	break;
                case 1:
	               	s= rewardText + "$n$22" + ( GameView.itemTable[rewards[0].bonusValue%1000][rewards[0].bonusValue/1000].grade + 1 ) +
	            			"성 " + GameView.itemTable[rewards[0].bonusValue%1000][rewards[0].bonusValue/1000].name +   " 획득";
	               	rewardText = s;
	               	break;
                case 2:
                   if(saveData.effectList.get( rewards[0].bonusValue).base < 4){
	              		s= rewardText + "$n$22"+ (saveData.effectList.get( rewards[0].bonusValue).count+1 )+ "성 " + SkillTables.statNames[GameView.language][ saveData.effectList.get( rewards[0].bonusValue).bonus ] +  " 획득";
	              		rewardText = s;
                   } else {
	              		s= rewardText + "$n$22"+ (saveData.effectList.get( rewards[0].bonusValue).count+1 )+ "성 " + SkillTables.runeNames[GameView.language][ saveData.effectList.get( rewards[0].bonusValue).bonus ] +  "룬 획득";
	              		rewardText = s;
                   }
              		break;
                default:
                	break;
                }

                if( rewards[0].badge > 0) {
                	s = rewardText + "$n$01조석훈장 +"   + rewards[0].badge;
                	rewardText = s;
                }
				break;
			case 1:
				String eng = "GOLD $08+" + rewards[0].gold + "$n";
				rewardText = eng + "$01EXP $23+" + rewards[0].exp + "$n";

                switch(rewards[0].dropType) {
                case 0:
                	eng = rewardText + "$01GOLD $08+" + rewards[0].dropValue;
                	rewardText = eng;
                	break;
                case 1:
	               	eng = rewardText + "$22" + ( GameView.itemTable[rewards[0].dropValue%1000][rewards[0].dropValue/1000].grade + 1 ) +
            		"★ " + GameView.itemTable[rewards[0].dropValue%1000][rewards[0].dropValue/1000].name +   " Acquired";
	               	rewardText = eng;
	               	break;
                case 2:
                   if(saveData.effectList.get( rewards[0].dropValue).base  < 4){
              		eng = rewardText + "$22"+ (saveData.effectList.get( rewards[0].dropValue).count+1 )+ "★ " + SkillTables.statNames[GameView.language][ saveData.effectList.get( rewards[0].dropValue).bonus ] +  " Acquired";
              		rewardText = eng;
                   } else {
              		eng = rewardText + "$22"+ (saveData.effectList.get( rewards[0].dropValue).count+1 )+ "★ " + SkillTables.runeNames[GameView.language][ saveData.effectList.get( rewards[0].dropValue).bonus ] +  "Obtain Rune";
              		rewardText = eng;
                   }
               		break;
                default:
                }

                switch(rewards[0].bonusType) {
                case 0:
                	eng = rewardText + "$n$01GOLD $08+"   + rewards[0].bonusValue;
                	rewardText = eng;
                	break;
                case 1:
	               	eng = rewardText + "$n$22" + ( GameView.itemTable[rewards[0].bonusValue%1000][rewards[0].bonusValue/1000].grade + 1 ) +
	            			"★ " + GameView.itemTable[rewards[0].bonusValue%1000][rewards[0].bonusValue/1000].name +   " Acquired";
	               	rewardText = eng;
	               	break;
                case 2:
                   if(saveData.effectList.get( rewards[0].bonusValue).base < 4){
	              		eng = rewardText + "$n$22"+ (saveData.effectList.get( rewards[0].bonusValue).count+1 )+ "★ " + SkillTables.statNames[GameView.language][ saveData.effectList.get( rewards[0].bonusValue).bonus ] +  " Acquired";
	              		rewardText = eng;
                   } else {
	              		eng = rewardText + "$n$22"+ (saveData.effectList.get( rewards[0].bonusValue).count+1 )+ "★ " + SkillTables.runeNames[GameView.language][ saveData.effectList.get( rewards[0].bonusValue).bonus ] +  "Obtain Rune";
	              		rewardText = eng;
                   }
              		break;
                default:
                	break;
                }

                if( rewards[0].badge > 0) {
                	eng = rewardText + "$n$01Choseok Badge+"   + rewards[0].badge;
                	rewardText = eng;
                }
				break;
			}
			// A bonus line needs the taller 140 px box instead of 118.
			if( rewards[0].bonusType >= 0) {
				 game.drawTooltip(  50.0f, 72.0f, 206.0f, 140.0f,
						 rewardText, 18, this.rewardTimer, -2);

			} else {
				 game.drawTooltip(  50.0f, 72.0f, 206.0f, 118.0f,
						 rewardText, 18, this.rewardTimer, -2);

			}

		}
        game.buttons.drawGoldBox( 692.0f, 74.0f, true);
        game.buttons.drawCashBox( 1034.0f, 75.0f, true);

        // Levels below 16, 16 to 30 and 31 to 50 pick medal frames 48, 49 and 50; level 51 and
        // above shows no medal.
        int medal = saveData.levels[saveData.heroIndex];
        if ( medal < 16) {
        	renderer.drawImage(GameView.commonImage, 48, 296.0f, 74.0f );
        } else if ( medal < 31) {
        	renderer.drawImage(GameView.commonImage, 49, 296.0f, 74.0f );
        } else if ( medal < 51) {
        	renderer.drawImage(GameView.commonImage, 50, 296.0f, 74.0f );
        }

		if (this.lockedMsgTimer > 0) {
			switch( GameView.language){
			case 0:
				game.drawTooltip(400.0f, 82.0f, 144.0f, 67.0f, "해당 챕터 클리어$n 달성시 열립니다.",
						18, this.lockedMsgTimer, -2);
				break;
			case 1:
				game.drawTooltip(290.0f, 82.0f, 224.0f, 67.0f, "It will be unlocked when you $ncomplete this chapter.",
						18, this.lockedMsgTimer, -2);
				break;
			}
		}
	}

	/**
	 * Draws back to front: background, page grids, depth-sorted objects, clouds and lock overlay.
	 * The shake offset is applied only to these, then removed before particles, HUD, the black
	 * fade and the chapter-clear animation. The grids have to come before the objects because they
	 * refresh stageCenters, which the cursor reads.
	 */
	public void draw() {
		if (shakeAmount > 0) {
			renderer.setOffset( shakeX, shakeY );
		}

		drawBackground();

		float currentAlpha;
		float nextAlpha;

		// while sliding, the current page fades out and the next one fades in
		if (slideTimer > 0 ) {
			// Current page alpha 1 - (20 - s) / 12: 1 at s = 20, 0 from s = 8. The incoming page
			// appears once s < 13 with (12 - s) / 12.
			currentAlpha = 1.0f - (20 - slideTimer) / 12.0f;
			if (currentAlpha < 0.0f) currentAlpha = 0.0f;
			SpriteRenderer.setColor(currentAlpha, currentAlpha, currentAlpha, currentAlpha);
			drawStageGrid(0, currentAlpha);
			SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			if (slideTimer < 13) {
				nextAlpha = (12 - slideTimer) / 12.0f;
				SpriteRenderer.setColor(nextAlpha, nextAlpha, nextAlpha, nextAlpha);
				drawStageGrid(1, nextAlpha);
				SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			} else {
				nextAlpha = 0.0f;
			}
		}else {
			drawStageGrid(0,1.0f);
			nextAlpha = 0.0f;
			currentAlpha = 0.0f;
		}


		for (int d = 0; d < this.drawCount; ++d) {
			if (drawOrder[d][0] == -1) {
				if (slideTimer > 0) {
					SpriteRenderer.setColor(currentAlpha, currentAlpha, currentAlpha, currentAlpha);
					drawCursor(0, selectedStage);
					SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					if (slideTimer < 13) {
						SpriteRenderer.setColor(nextAlpha, nextAlpha, nextAlpha, nextAlpha);
						drawCursor(1, nextPageStage);
						SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					}
				} else {
					drawCursor(0, selectedStage);
				}
			} else if (drawOrder[d][0] <= 1){
				drawMapLayer((int) drawOrder[d][0]);

			} else if ( slideTimer >  0 ){
				if (drawOrder[d][0] == 2) {
					SpriteRenderer.setColor(currentAlpha, currentAlpha, currentAlpha, currentAlpha);
					drawNpc(activeNpc, 0);
					SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				} else if (drawOrder[d][0] == 3 && slideTimer < 13) {
					SpriteRenderer.setColor(nextAlpha, nextAlpha, nextAlpha, nextAlpha);
					drawNpc(( activeNpc+1) % 2, 1);
					SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				}
			} else {
				if (drawOrder[d][0] == 2){
					drawNpc( activeNpc, 0 );
				}
			}
		}

		if (difficulty == 1) {
			for (int i = 0; i < 3; i++) {
				renderer.drawImageResized( bgImage, 2, cloudX[i], cloudY[i], 6.0f);
			}
		}

		// Sliding back from a locked page onto the unlocked one fades the dim from 0.7 down as
		// 0.035 * slideTimer. A locked page on its own keeps a steady 0.7 dim with the lock image.
		// Sliding forward into a locked page fades the dim in.
		if (pageIndex + pageDirection == unlockedStage / 10 && slideTimer > 0 && pageDirection == -1) {
			float fade = 0.035f * slideTimer;
			renderer.setFillColor(0f, 0f, 0f, fade);
			renderer.fillRect(-1.0f, -1.0f, game.screenWidth + 2, game.screenHeight + 2);

			fade = 0.05f * slideTimer;
			SpriteRenderer.setColor(fade, fade, fade, fade);

			renderer.drawImage(uiImage, difficulty + 29, 527.0f, 290.0f);
			SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		} else if (this.pageIndex > this.unlockedStage / 10) {
			renderer.setFillColor(0f, 0f, 0f, .7f);
			renderer.fillRect(-1.0f, -1.0f, game.screenWidth + 2, game.screenHeight + 2);
			renderer.drawImage(uiImage, difficulty + 29, 527.0f, 290.0f);
		} else if (this.pageIndex + this.pageDirection > this.unlockedStage / 10 && slideTimer > 0 && pageDirection == 1) {
			renderer.setFillColor(0f, 0f, 0f, 0.7f - 0.035f * slideTimer);
			renderer.fillRect(-1.0f, -1.0f, game.screenWidth + 2, game.screenHeight + 2);

			float fade = 1.0f - 0.05f * slideTimer;
			SpriteRenderer.setColor(fade, fade, fade, fade);

			renderer.drawImage(uiImage, difficulty + 29, 527.0f, 290.0f);
			SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}

		if( shakeAmount > 0 ) {
			renderer.setOffset( 0f, 0f );
		}
		drawParticles();

		drawHud();

		if (shakeTimer > 0) {
			float fadeAlpha;
			// Frames 20..11 darken as (20 - t) * 0.1 up to 0.9; frames 10..1 clear as 1 - (10 - t)
			// * 0.1, from 1.0 down to 0.1.
			if (shakeTimer > 10) {
				fadeAlpha = (20 - shakeTimer) * 0.1f;
			} else {
				fadeAlpha = 1.0f - (10 - shakeTimer) * 0.1f;
			}

			renderer.setFillColor(0f, 0f, 0f, fadeAlpha);
			renderer.fillRect(-10.0f, -10.0f, game.screenWidth + 20, game.screenHeight + 20);
		}

		if (this.showChapterClear) {
			renderer.drawSprite(chapterClearAnim, 0.0f, 0.0f, this.chapterClearAnimTimer);
		}
	}

	/**
	 * Order matters here. unlockedStage goes up first so selectionForPage sees the new stage. The
	 * next page's NPC is loaded into the spare slot before shiftPage swaps it in. The page changes
	 * at once, with no slide, and phase 6 runs; its end triggers hint 3 and the new-chapter
	 * message in update().
	 */
	public void advanceChapter() {
		showChapterClear = false;
		unlockedStage++;
		pageDirection = 1;
		loadNpc( (activeNpc + 1) % 2, (pageIndex + 1));
		nextPageStage = selectionForPage((pageIndex + 1));
		shiftPage(pageDirection);

		setPhaseRange(6);
		chapterClearAnimTimer = 0;
		MessageDialog.game.chapterBanner.reset();
		GameView.inGameFlag = false;
	}

	/**
	 * Advances everything by one frame: the cursor walk and phase, NPCs, decor loops, the
	 * chapter-clear sequence, slide motion, bomb hits, particles, popups and pending claims, the
	 * shake and the difficulty button slide.
	 */
	public void update() {

		if(pendingEffect >= 0){
			switch( pendingEffect ){
				case 0:
					MessageDialog.game.dialogs.open( 34 );
					Sound.PlayEffSnd( 24 );
					break;
				}
			pendingEffect = -1;
		}
		float degree;
		float moveDist;
		// Spreads the walk over the walk phase: a 150 px gap with scrollLength 30 moves 5 px a
		// frame.
		if (isMovingForward && phaseTimer >= LevelData.rangeTable[saveData.heroIndex][4][0]
				&& phaseTimer < LevelData.rangeTable[saveData.heroIndex][4][1]) {
			degree = MathUtil.angle(stageCenters[(unlockedStage) % 10][0], stageCenters[(unlockedStage) % 10][1],
					stageCenters[(unlockedStage + 1) % 10][0], stageCenters[(unlockedStage + 1) % 10][1]);
			degree = (degree + 450.0f) % 360.0f;
			moveDist = MathUtil.distance( stageCenters[(unlockedStage) % 10][0], stageCenters[(unlockedStage) % 10][1],
					stageCenters[(unlockedStage + 1) % 10][0], stageCenters[(unlockedStage + 1) % 10][1]) / scrollLength;

			bounceX += (float)Math.sin(degree * 3.141592653589793 / 180.0) * moveDist;
			bounceY -= (float)Math.cos(degree * 3.141592653589793 / 180.0) * moveDist;
		}

		++phaseTimer;
		// At the end of a phase, the normal path rewinds the cursor loop. It finishes a walk by
		// selecting the new stage, and after more than seven loops it picks an idle: phase 0 with
		// odds 90/100, phase 1 with 5/100 and phase 2 with 5/100, which also sets hint 1 when none
		// is showing. During a chapter clear it waits for the animation and the fade. In bomb mode
		// it holds the last frame.
		if (phaseTimer >= phaseEnd ){
			if ( !isBombMode ) {
				if (!showChapterClear) {
					// Phase 6 is the one advanceChapter starts, so its end announces the newly
					// open chapter unless suppressMessage asks for silence once.
					if (phaseTimer == LevelData.rangeTable[saveData.heroIndex][6][1]) {
						hintTimer = 3;
						if (!suppressMessage) {
							switch( GameView.language){
							case 0:
								MessageDialog.showMessage("헬모드 " + pageIndex + "챕터에 도전할 수 있습니다.",  0);

								break;
							case 1:
								MessageDialog.showMessage("You can now challenge hell mode chapter" + pageIndex,  0);

								break;
							}
						}
						suppressMessage = false;
					}
         		    phaseTimer = phaseStart;
					if (idleCounter == 0 ) {
						setPhaseRange(PAN_LEFT);
					}
					if (isMovingForward ) {
						bounceX = (bounceY = 0.0f);
						isMovingForward = false;
						selectedStage++;
						unlockedStage ++;
						mapView.start(selectedStage + pageIndex*10, 0);
						hintTimer = 2;
					}
					// Compares the count before the increment, so the random idles start from the
					// eighth loop.
					if (idleCounter++ > 6) {
						int ct = MathUtil.random(100);
						if (ct < 90) {
							setPhaseRange(0);
						} else if (ct < 95) {
							setPhaseRange(1);
						} else {
							if ( hintTimer < 0 ) hintTimer = 1;
							setPhaseRange(2);
						}
					}
				} else {
					if (chapterClearAnimTimer >= chapterClearAnim.frameCount - 2 && shakeTimer <= 0) {
						shakeTimer = 20;
					}
					if (shakeTimer <= 0) {
						phaseTimer = phaseStart;
						setPhaseRange(0);
					}
				}
			} else {
				phaseTimer = phaseEnd;
			}
		}

		updateNpcs();

		for (int i = 0; i < 2; ++i) {
			// The post-increment keeps frames in 0..frameCount-1.
			if (loopFrames[i]++ >= ojLayerAnims[i].frameCount - 1) {
				loopFrames[i] = 0;
			}
		}

		if (slideTimer <= 0 && !showChapterClear){
			buildDrawOrder( 0 );
		} else buildDrawOrder( pageDirection );

		if( iconFrame++ >= startButton.frameCount - 1) {
			iconFrame = 0;
		}

		if ( toastTimer > 0 ) toastTimer--;
		if ( lockedMsgTimer > 0 ) lockedMsgTimer--;

		if( showChapterClear ){
			// The clear animation stops on its last frame; reaching frameCount - 2 switches the
			// cursor to phase 5.
			if( chapterClearAnimTimer < chapterClearAnim.frameCount - 1) {
				chapterClearAnimTimer++;
			}
			if (  chapterClearAnimTimer ==
					chapterClearAnim.frameCount - 2 ) {
				this.setPhaseRange(5);
			}
		}
		if ( shakeTimer > 0 ) {
			// The banner appears at frame 10, when the fade is darkest.
			if (difficulty == 0 && this.shakeTimer == 10 && this.showChapterClear) {
				MessageDialog.game.chapterBanner.show(pageIndex+1);
			}
			shakeTimer--;
		}
		if ( rewardTimer > 0 ) {
			rewardTimer--;
		}
		spinAngle += 0.3f;
		if (spinAngle > 360.0f) spinAngle = 0.0f;

		if ( slideTimer > 0 )
		{
			// The current page moves by an eighth of the incoming offset each frame; once
			// slideTimer drops below 12 the incoming offset also halves every frame. Starting from
			// (310, -210), the first frame moves the current page by (-38.75, 26.25).
			cameraOffset[0][0] -= (cameraOffset[1][0] / 8);
			cameraOffset[0][1] -= (cameraOffset[1][1] / 8);
			if (slideTimer < 12) {
				cameraOffset[1][0] -= cameraOffset[1][0] / 2;
				cameraOffset[1][1] -= cameraOffset[1][1] / 2;
			}
			slideTimer--;
			if (slideTimer == 0)  this.shiftPage(pageDirection);
		}

		if( isBombMode && bombPulseTimer++ > 40 ) {
			bombPulseTimer = 0;
		}

		// pulseT steps 0.5 a frame, so the boss icon bob repeats every 40 frames.
		pulseT += .5f;
		if (pulseT > 20.0f) pulseT = 0.0f;

		gearAngle += 5;
		if( gearAngle >= 360) gearAngle = 0;

		if (hintTimer >= 0) hintFrame++;

		if ( difficulty == 1 ) {
			for( int i= 0; i < 3; i++){
				cloudX[i] -= 0.5f;
				// A cloud leaving past -970 re-enters at 1200, alternating between a high band at
				// y 130 and a low band at 350.
				if ( cloudX[i] < -970.f ) {
					cloudX[i] = 1200f;
					if ( !enemyFlip ) cloudY[i] = MathUtil.random( 100 ) + 130;
					else cloudY[i] = MathUtil.random( 100 ) + 350;
					enemyFlip = !enemyFlip;
				}
			}
		}

		if (bombCooldown > 0) bombCooldown--;
		for (int i = 0; i < 5; ++i) {
			if ( damageTimers[i] > 0) {
				// Frame 23 of a hit: sound 21 and a 45 px shake, on the same frame drawStageGrid
				// throws the rewards.
				if (damageTimers[i] == fastClearAnim.frameCount - 23) {
					Sound.PlayEffSnd( 21 );
					shakeAmount = 45.0f;
				}
				damageTimers[i]--;
			}
		}

		updateParticles();

		// The unlock popup is chosen from the highest unlocked value: 80 or less gives (max - 1) /
		// 10, so 35 gives 3; above that it is 8. It shows only up to 100, when that package flag
		// is clear and the stored day differs from today's day of the month, and at most once per
		// page entry.
		if (!pageReady) {
			playStageEvent(unlockedStage);
		} else if (MessageDialog.game.rewardPopup.selectedIndex < 0) {
			if ( !unlockPopupShown) {
				int index = 8;
				int maxUnlocked = UpgradeCurve.findMaxUnlocked();
				if ( maxUnlocked <= 80 ) index = (maxUnlocked-1)/10;
		        if ( maxUnlocked <= 100 && GameView.saveData.packageFlags[index] == 0 && GameView.popupOptionBytes[index+10] != Calendar.getInstance().get(Calendar.DATE)) {
		        	GameView.uiManager.prompt.menuList = GameView.popupImages[index+9];
		        	this.game.prompt.show(20);
		        	PopupScreen.selectedSlot=index;
		        	unlockPopupShown = true;
		        }
			}
		}

		// Case 2 moves to the next quest; row returns to 0 only while quests remain, so after the
		// last one the row is left as it was.
		switch( pendingClaim ){
	    case 0:
	    	MessageDialog.game.rewardPopup.show(GameView.chapterQuests[pageIndex].quests[saveData.cellGrid[saveData.heroIndex][pageIndex].column].startPopup, 1);
	        pendingClaim = -1;
	        StageText.buildObjectiveText(pageIndex, false);
	        break;

        case 2:
        	MessageDialog.game.rewardPopup.show(GameView.chapterQuests[pageIndex].quests[saveData.cellGrid[this.saveData.heroIndex][pageIndex].column].clearPopup,1);
     		pendingClaim = -1;
            saveData.cellGrid[this.saveData.heroIndex][pageIndex].column++;
            if (saveData.cellGrid[this.saveData.heroIndex][pageIndex].column < GameView.chapterQuests[pageIndex].questCount){
            	saveData.cellGrid[this.saveData.heroIndex][pageIndex].row = 0;
            }

            StageText.buildObjectiveText(pageIndex, false);
            showingRewardDialog = false;
            Sound.PlayEffSnd( 24 );
            needsRedraw = true;
            break;
	    }

		// When all five slots are busy no hit starts, but the flag is still cleared.
		if (touchEnabled) {
			// start the bomb animation in the first free slot
			for (int i = 0; i < 5; i++) {
				if (damageTimers[i] <= 0) {
					damageTimers[i] = fastClearAnim.frameCount - 1;
					bombCooldown = 60;
					lastBombStage = selectedStage + pageIndex * 10;
					hitPositions[i][0] = stageCenters[selectedStage][0];
					hitPositions[i][1] = stageCenters[selectedStage][1];
					switch( GameView.language){
					case 0:
						MessageDialog.showMessage( (lastBombStage+1) + "스테이지를 습격하여 전리품을 획득하였습니다.", 0);
						break;
					case 1:
						MessageDialog.showMessage("You’ve received loots after attacking the stage" + (lastBombStage+1), 0);
						break;
					}

					break;
				}
			}
			touchEnabled = false;
		}
		// Each frame picks a random offset within half the amount either way and divides the
		// amount by 1.3; 45 falls to 1 or less after 15 frames and then stops.
		if (shakeAmount > 0) {
			shakeX = - shakeAmount / 2f + MathUtil.random(( int) shakeAmount );
			shakeY = - shakeAmount / 2f + MathUtil.random(( int) shakeAmount );
			shakeAmount = shakeAmount / 1.3f;
			if (shakeAmount <= 1) {
				shakeX = shakeY = shakeAmount = 0;
			}
		}


		updateMarkers();
		// Eases each difficulty button toward its row: it snaps within 2 px, moves half the gap
		// under 10 px, and a third otherwise; from 84 to 184 the first step reaches about 117.3.
		// The side label moves only after button 0 has arrived, and turning fastMode off collapses
		// everything at once.
		for (int i = 0; i < 3; i++) {
			if (fastMode) {
				if (titleYs[i] < rowYs[i + 1]) {
					float remain = Math.abs(titleYs[i] - rowYs[i + 1]);
					if (remain < 2.0f) {
						titleYs[i] = rowYs[i + 1];
					} else {
						if (remain < 10.0f)
							titleYs[i] = remain / 2.0f + titleYs[i];
						else
							titleYs[i] = remain / 3.0f + titleYs[i];
					}
				} else {
					if (sideY < sideYs[1] && i == 0) {
						float remain = Math.abs(sideY - sideYs[1]);
						if (remain < 2.0f) {
							sideY = sideYs[1];
						} else {
							if (remain < 10.0f)
								sideY = remain / 2.0f + sideY;
							else
								sideY = remain / 3.0f + sideY;
						}
					}
				}
			} else {
				titleYs[i] = rowYs[0];
				sideY = sideYs[0];
			}
		}
	}

	/**
	 * An expanding slot approaches 72 by an eighth of the gap each frame (0, 9, 16.9, …) and snaps
	 * within 0.1. A collapsing slot shrinks by a fifth each frame and frees itself below 0.05.
	 */
	private void updateMarkers() {
		for (int i = 0; i < 3; i++) {
			if (markerStates[i][0] >= 0) {
				if (markerStates[i][1] == 1) {
					if (markerHeights[i] < 72.0f) {
						markerHeights[i] += (72.0f - markerHeights[i]) / 8.0f;
						if (72.0f - markerHeights[i] < 0.1f)
							markerHeights[i] = 72.0f;
					}
				} else {
					markerHeights[i] -= markerHeights[i] / 5.0f;
					if (markerHeights[i] < 0.05f)
						markerStates[i][0] = -1;
				}
			}
		}
	}

	/**
	 * Maps button ids to actions: 10 start, 11 tip toggle, 12 and 13 page arrows, 15 bomb, 17
	 * quest NPC, 18 dialog 115, 100..109 stage taps, 148 difficulty panel, 365..367 difficulty,
	 * 400..409 friend markers.
	 */
	public void onInputAction(int actionId) {
		boolean fallback = false;
		switch (actionId) {
		case 10:
			if (selectedStage < 0) {
				return;
			}

			// Starting needs a selected stage, stageSelect's consent, inventory space and reward
			// points. It sends the request, locks input and, for a quest target in normal mode,
			// copies the quest reward into Screen.
			if ( MessageDialog.game.stageSelect.canEnter()) {
				if (!game.isInventoryFull(difficulty, 0)) {
					if ( saveData.rewardPoints > 0){
			            NetworkFacade.requestAction40(selectedStage + pageIndex*10);
						MessageDialog.inputLocked = true;
						this.zoomDone = false;
			            this.cursorScale = 1.0f;
			            Screen.recordPending = false;
			            if (3 > this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex].column) {
			                Screen.recordFlag = 0;
			                if (difficulty == 0) {
			                	Screen.recordPending = this.isNextTarget(this.selectedStage + this.pageIndex * 10);
			                }
			                if (Screen.recordPending) {
			                	Screen.recordIndex = this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex].column;
			                	Screen.recordSlot = this.pageIndex;
			                	Screen.spareIndex = GameView.chapterQuests[this.pageIndex].quests[this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex].column].rewardItem;
			                	Screen.spareValue = GameView.chapterQuests[this.pageIndex].quests[this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex].column].rewardAmount;
			                }
			            }
					} else {
						switch (GameView.language) {
						case 0:
							MessageDialog.showMessage("BB탄이 부족합니다.", 1);
							break;
						case 1:
							MessageDialog.showMessage("Not enough BB shots.", 1);
							break;
						}
					}
				} else {
					switch (GameView.language) {
					case 0:
						MessageDialog.showMessage("인벤토리가 가득 찼습니다. 게임을 시작할 수 없습니다.", 1);
						break;
					case 1:
						MessageDialog.showMessage("Your inventory is full. You cannot start the game.", 1);
						break;
					}
				}
			}

			break;
		case 11:
			if (this.toastTimer > 0) {
				this.toastTimer = 0;
			} else {
				this.toastTimer = 180;
				this.lockedMsgTimer = 0;
			}
			break;
		case 12:
			if (this.pageIndex == 0) {
				return;
			}
			// A tap during a slide first finishes the running slide with shiftPage, unless that
			// would leave no earlier page; then a new 20-frame slide starts and the previous
			// page's NPC is loaded into the spare slot.
			if ( this.slideTimer > 0 ) {
				if ( pageIndex <= 1) return;
				else shiftPage( this.pageDirection);
			}
			this.slideTimer = 20;
			this.pageDirection = -1;
			this.cameraOffset[0][0] = 0.0f;
			this.cameraOffset[0][1] = 0.0f;
			this.cameraOffset[1][0] = -310.0f;
			this.cameraOffset[1][1] = 210.0f;
			this.hintTimer = -1;
			this.hintFrame = 0;
			this.loadNpc((activeNpc + 1) % 2, (pageIndex - 1));
			this.nextPageStage = this.selectionForPage((this.pageIndex - 1));
			this.resetStageState();
			break;
		case 13:
			if (this.pageIndex < pageCount - 1) {
				if ( slideTimer > 0 ) {
					if ( pageIndex >= pageCount - 2) return;
					else shiftPage ( this.pageDirection );
				}
				this.slideTimer = 20;
				this.pageDirection = 1;
				this.cameraOffset[0][0] = 0.0f;
				this.cameraOffset[0][1] = 0.0f;
				this.cameraOffset[1][0] = 310.0f;
				this.cameraOffset[1][1] = -210.0f;
				this.hintTimer = -1;
				this.hintFrame = 0;
				this.loadNpc((activeNpc + 1) % 2, (pageIndex + 1));
				this.nextPageStage = this.selectionForPage((this.pageIndex + 1));
				this.resetStageState();
			}
			break;
		// Only a stage with three stars may be bombed, and it also needs bombs, reward points,
		// inventory space, no cooldown and stageSelect's consent. This sends the request; the hit
		// itself starts when touchEnabled is set later.
		case 15:
			if (saveData.stageStars[difficulty][saveData.heroIndex][selectedStage + pageIndex * 10] != 3) {
				switch( GameView.language ){
				case 0:
					MessageDialog.showMessage("3별로 클리어된 스테이지만 폭격 가능합니다.", 1);
					break;
				case 1:
					MessageDialog.showMessage("You can only bomb the stage that’s been completed with 3 stars.", 1);
					break;
				}
				return;
			}
			if (game.saveData.bombCount > 0 ) {
				if ( game.saveData.rewardPoints > 0 ) {
					if (game.isInventoryFull(difficulty, 0)) {
						switch (GameView.language) {
						case 0:
							MessageDialog.showMessage("인벤토리가 가득 찼습니다. 게임을 시작할 수 없습니다.", 1);
							break;
						case 1:
							MessageDialog.showMessage("Your inventory is full. You cannot start the game.", 1);
							break;
						}
					} else {
						if ( bombCooldown > 0 ) return;
						if (MessageDialog.game.stageSelect.canEnter()) {
							NetworkFacade.sendSlot(selectedStage + pageIndex * 10);
						}
					}
				} else {
					switch (GameView.language) {
					case 0:
						MessageDialog.showMessage("BB탄이 없어 폭격 할수 없습니다.", 1);
						break;
					case 1:
						MessageDialog.showMessage("Not enough BB shots. Unable to use bombs.", 1);
						break;
					}
				}
			} else {
				switch (GameView.language) {
				case 0:
					MessageDialog.showMessage("폭격이 없어 사용이 불가능 합니다.", 1);
					break;
				case 1:
					MessageDialog.showMessage("Unable to proceed. You have no bombs left.", 1);
					break;
				}
			}
			break;
		case 17:
			requestStageClaim();
			break;
		case 18:
			MessageDialog.game.dialogs.open(115);
			break;
		case 100:case 101:case 102:case 103:case 104:case 105:case 106:case 107:case 108:case 109:
			// Compares global stage + 100 with unlockedStage + 100: page 2, id 105 needs an
			// unlocked stage of at least 25. In bomb mode a stage without three stars shows the
			// warning but is still selected.
			if (pageIndex * 10 + actionId <= unlockedStage + 100 && bombCooldown <= 0) {
				if ( isBombMode && saveData.stageStars[difficulty][saveData.heroIndex][(actionId - 100) + pageIndex * 10] != 3) {
					switch( GameView.language ){
					case 0:
						MessageDialog.showMessage("해당 스테이지를 3별하지 못해 폭격을 사용할 수 없습니다.", 1);
						break;
					case 1:
						MessageDialog.showMessage("You cannot use Bombs since you did not get 3 stars in this stage.", 1);
						break;
					}
				}
				selectedStage = actionId - 100;
				mapView.start(selectedStage + pageIndex*10, 0);
			}
			break;
		case 148:
			// With fallback always false, this sets fastMode to the opposite of its current value.
			this.fastMode = !this.fastMode ? true : fallback;
			break;
		case 365:
			setDifficulty( 0 );
			break;
		case 366:
			// Hell mode opens once the normal save has reached page 1; otherwise the tap toggles
			// the locked tooltip and hides the tip.
			if( saveData.debuffTable[0][saveData.heroIndex] < 1 ) {
	            if (this.lockedMsgTimer > 0) {
		            this.lockedMsgTimer = 0;
	            } else {
	            	this.lockedMsgTimer = 180;
		            this.toastTimer = 0;
	            }
				return;
			}

			setDifficulty( 1 );
			break;
		case 367:
			// Chaos mode needs the hell save to have reached page 1, with the same tooltip toggle
			// otherwise.
			if( saveData.debuffTable[1][saveData.heroIndex] < 1 ) {
	            if (this.lockedMsgTimer > 0) {
		            this.lockedMsgTimer = 0;
	            } else {
	            	this.lockedMsgTimer = 180;
		            this.toastTimer = 0;
	            }
				return;
			}

			setDifficulty( 2 );
			break;
		case 400:case 401:case 402:case 403:case 404:case 405:case 406:case 407:case 408:case 409:
			assignMarker( actionId - 400 );
			break;
		}
	}

	/**
	 * Expands only stages with more than one friend, into the first free of three slots; when all
	 * three are taken, the tap is ignored.
	 */
	private void assignMarker(int slot) {
		if (stageMarks[pageIndex * 10 + slot][0] > 1) {
			for (int i = 0; i < 3; i++) {
				if (markerStates[i][0] == -1) {
					markerStates[i][0] = pageIndex * 10 + slot;
					markerStates[i][1] = 1;
					markerHeights[i] = 0.0f;
					return;
				}
			}
			return;
		}
	}

	/**
	 * Called on every touch-down, so any expanded friend group starts collapsing at the next
	 * touch.
	 */
	private void clearMarkerFlags() {
		for (int i = 0; i < 3; i++) {
			if (markerStates[i][0] >= 0) {
				markerStates[i][1] = 0;
			}
		}
	}

	/**
	 * targetStage is 1-based: target 14 matches global stage 13, that is page 1, slot 3, and only
	 * while the quest is accepted (row 1).
	 */
	private boolean isNextTarget(int i) {
		return  GameView.chapterQuests[this.pageIndex].quests[this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex].column].targetStage == i + 1&& this.saveData.cellGrid[this.saveData.heroIndex][this.pageIndex].row == 1;
	}

	/**
	 * Only pages up to the saved page react: row 0 sends the accept request, row 1 shows the
	 * progress popup, row 2 does nothing.
	 */
	private void requestStageClaim() {
		if (pageIndex <= saveData.debuffTable[difficulty][saveData.heroIndex]) {
			CellTriple cTriple = saveData.cellGrid[saveData.heroIndex][pageIndex];
			switch (cTriple.row) {
			case 0:
				NetworkFacade.sendQuadruple(pageIndex, 0, 0, cTriple.column);
				break;
			case 1:
				MessageDialog.game.rewardPopup.show(
						GameView.chapterQuests[pageIndex].quests[cTriple.column].progressPopup, 1);
				break;
			case 2:
				break;
			}
		}
	}

	/**
	 * On touch-down it clears marker expansion and registers the hit areas of every button drawn
	 * this frame. The bomb panel covers a 75×107 box and the NPC an 80×150 box above its feet.
	 * Stage buttons use stageCenters 0..9, so they match the grid drawn last.
	 */
	public void renderScene( TouchEvent e ) {

		if ( e.state == 0 ) {
			clearMarkerFlags();

			if (!isBombMode || selectedStage == -1) {
				game.buttons.touchButton(uiImage, 17, 904.0f, 542.0f, 10, e);
			}

			if (saveData.moveCost[saveData.heroIndex][difficulty][pageIndex] == 0) {
				game.buttons.touchButton(uiImage, 10, 26.0f, 75.0f, 11, e);
			}
			game.buttons.touchButton(uiImage, difficulty + 46, 167.0f, 84.0f, 148, e);

			for (int i = 0; i < 3; i++) {
				if (titleYs[i] > rowYs[0]) {
					game.buttons.touchButton(uiImage, i + 46, 167.0f, titleYs[i], i + 365, e);
				}
			}

			if ( bombCooldown <= 0 && MathUtil.contains( footerX, 422.0f, 75.0f, 107.0f, e.posX, e.posY )) {
				game.buttons.press( 16 );
			}

			if (bombCooldown <= 0) {
				game.buttons.touchButton(uiImage, 28, this.footerX + 86, 426.0f, 15, e);
			}

			if (selectedStage >= 0 && saveData.stageStars[difficulty][saveData.heroIndex][selectedStage + pageIndex * 10] > 0) {
				game.buttons.touchButton(uiImage, 35, 763.0f, 549.0f, 18, e);
			}

			for (int i = 0; i < 10; ++i) {
				if (difficulty == 0 && stageMarks != null && stageMarks[pageIndex * 10 + i][0] > 0
						&& markerStates[0][0] != (pageIndex * 10 + i)
						&& markerStates[1][0] != (pageIndex * 10 + i)
						&& markerStates[2][0] != (pageIndex * 10 + i)) {
					game.buttons.touchButton(uiImage, 15, stageCenters[i][0] + 30, stageCenters[i][1] + 70, i + 400, e);
				}

				game.buttons.touchButton(uiImage, 19, stageCenters[i][0], stageCenters[i][1], i + 100, e);
			}

			if ( game.worldMap.pageIndex != 0)
				game.buttons.touchButton(MainScreen.menuTexture, 162, 20.0f, 307.0f, 12, e);

			if (game.worldMap.pageIndex < pageCount - 1)
				game.buttons.touchButton(MainScreen.menuTexture, 163, 1087.0f, 307.0f, 13, e);

			float x = npcs[activeNpc].x + this.cameraOffset[0][0];
			float y = npcs[activeNpc].y + this.cameraOffset[0][1];
			if (difficulty == 0 && MathUtil.contains(x - 40, y - 150, 80, 150, e.posX, e.posY)) {
				game.buttons.press(17);
			}
		}
	}

	// Entry points of menu scene 100 (MainScreen).

	/** Set by the menu frame while the side panel slides, and on a difficulty change. */
	public boolean moving;
	public int fadeTimer;

	/**
	 * hasChapterClear has to be set before this, because loadAssets loads the clear animation only
	 * then and handleChapterClaim may start it.
	 */
	public void open() {
		loadAssets();
		// The progress is brought up to date (a stage just cleared) and the page of the stage
		// last played shown, as the lobby's button 31 does (MainScreen).
		ItemUtil.recalculate(saveData);
		enterPage(0, false);
		// A chapter cleared by the last stage (battle.Screen) is claimed as the map opens.
		if (hasChapterClear) handleChapterClaim();
	}

	/**
	 * Background and the other sheets are released separately because releaseAssets leaves the
	 * background alone.
	 */
	public void close() {
		releaseAssets();
		releaseBackground();
	}

	/** Collapses the side panel when another tab takes over. */
	public void hide() {
		this.fastMode = false;
	}

	/**
	 * Passes straight to enterPage.
	 */
	public void showStage(int direction, boolean extract) {
		enterPage(direction, extract);
	}

	/**
	 * Passes the id straight to onInputAction.
	 */
	public void handleButton(int id) {
		onInputAction(id);
	}

	// The lobby (animator) and the friend screen (unitMover) walk their units with moveNpc.

	public void animate(AnimState who, int type, int unused) {
		moveNpc(who, type, unused);
	}

	/**
	 * Same as animate: another name for moveNpc.
	 */
	public void move(AnimState who, int type, int unused) {
		moveNpc(who, type, unused);
	}

	// Set by the stage battle (battle.Screen): the double speed it runs at (also the
	// state of its speed button) and its one-time unlock.
	public static boolean tutorialShown, autoScroll;

	/** The episode battle draws its exit button through this name: the menu frame's button. */
	public void drawAnimated(ImageSheet texture, int frame, float x, float y, int id, int animType) {
		// Draws through MessageDialog.instance rather than the dialog given to the constructor.
		MessageDialog.instance.buttons.drawAnimatedButton(texture, frame, x, y, id, animType);
	}

	/** A pulsing button frame, as the battle HUDs draw their main button. */
	public void drawPulse(ImageSheet texture, int frame, float x, float y, int id, int animType) {
		// Draws exactly as drawAnimated does.
		drawAnimated(texture, frame, x, y, id, animType);
	}
}
