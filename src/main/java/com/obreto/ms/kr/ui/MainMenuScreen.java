/*
 * Runs the lobby main menu: it loads the sprite sheets for the background, the chosen hero, three
 * soldiers, up to three assigned generals and the daily effects, and then animates and draws them
 * each frame. open() chains loadBackground, loadTextures and resetState, and resetState builds the
 * six units from the data that was just loaded; close() releases everything again. Each frame,
 * update() advances the frame counters and eases the sliding panels, slots and banner toward
 * target coordinates, and draw() paints the background, then the units, then the HUD. onTouch
 * registers button areas with mainScreen using numeric ids, and those ids reach handleButton.
 * Static flags such as needGemFxReset are set from outside and are consumed by update().
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.FrameAnchors;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.google.android.gms.games.Games;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.PlayerStats;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkState;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.naver.glink.android.sdk.Glink;

/**
 * Holds the lobby state. Most positions are eased toward entries of the *Target* arrays, where
 * index 0 is the resting position and a higher index is the open position.
 */
public class MainMenuScreen {
	/**
	 * Message type 2 shows the top player only while this is true and topPlayerName is non-null
	 * and non-empty.
	 */
	public static boolean hasTopPlayer = false;
	public static String topPlayerName;
	public static int eventCount = 0;
	public static boolean isDailyGemActive = false;
	public static boolean isDailySeActive = false;
	/**
	 * Set from outside; update() clears it and then calls resetDailyGem once, so a flag raised
	 * several times before the next frame triggers a single reload.
	 */
	public static boolean needGemFxReset = false;
	/**
	 * Same handshake as needGemFxReset, but for resetDailySe.
	 */
	public static boolean needSeReset = false;
	/**
	 * Bounds the hero slide loops over heroSlideX. Each entry i eases toward heroSlideTargetX[i +
	 * 1], so the count must stay below 8.
	 */
	public static int heroSlotCount = 3;
	/**
	 * Bounds the skill slide loops over skillSlideX, which share heroSlideTargetX as their
	 * targets.
	 */
	public static int skillSlotCount = 2;
	/**
	 * Toggled by button 30. While true, update() eases each slot toward its open position. While
	 * false, the slots return to slotTargetY[0].
	 */
	boolean isAutoScroll;
	/**
	 * Rises by 0.3 per frame until it passes 7, then falls until it drops below 0, with bobDown
	 * giving the direction.
	 */
	float bobOffset;
	boolean bobDown;
	/**
	 * Eased toward bannerTargetX[1] while feverPhase is 1 and toward bannerTargetX[0] otherwise.
	 * drawSlots draws the banner only while it is left of bannerTargetX[0].
	 */
	float bannerX;
	/**
	 * Current positions of the seven menu slots. resetState starts every slot at slotTargetX[0],
	 * slotTargetY[0].
	 */
	float[] slotX;
	float[] slotY;
	/**
	 * Indexes 0 to 2 are the hero's soldiers and 3 to 5 the general slots. Rebuilt by initUnits
	 * and set to null by unloadTextures.
	 */
	public AnimState[] units;
	ImageSheet mainImage;
	SpriteList backgroundTexture;
	SpriteList seasonTexture;
	SpriteList characterTexture;
	SpriteList characterBgTexture;
	SpriteList fxTexture;
	SpriteList dailyIconTexture;
	/**
	 * Frame counters for the four full-screen animations. update() wraps each one at its sheet's
	 * frameCount.
	 */
	int bgFrame;
	int seasonFrame;
	int characterFrame;
	int characterBgFrame;
	/**
	 * Advances by 1.5 per frame and wraps by subtracting 360, so it stays within 0 to 360.
	 */
	float waveAngle;
	/**
	 * 0 means idle, 1 means the fever banner is sliding in while feverTimer counts to 1200, and 2
	 * means it is done, which lets the banner slide back out.
	 */
	public static int feverPhase = 0;
	int feverTimer;
	public static boolean isSeasonEnded;
	/**
	 * Loops over the frames of fxTexture in update().
	 */
	int animFrame;
	/**
	 * Set to 300 by button 727 when no invite is ready. While it is positive, drawHud shows the
	 * notice sprite, and update() lowers it by one per frame.
	 */
	int noticeTimer;
	/**
	 * The next message kind buildMessage will try, cycling through 0 to 4.
	 */
	private int messageType;
	/**
	 * 0 shows messageLines[0] still; 1 scrolls messageLines[0] out while messageLines[1] scrolls
	 * in.
	 */
	private int messageMode;
	/**
	 * Frames left in the current message mode: 210 while still and 60 while scrolling.
	 */
	private int messageTimer;
	MessageDialog game;
	SpriteRenderer graphics;
	TextRenderer textPainter;
	/**
	 * Level printed under each unit: soldier counts for indexes 0 to 2 and general star levels for
	 * 3 to 5.
	 */
	int[] soldierLevels;
	/**
	 * Stored as badgeIndex + 1 and drawn as commonImage frame value + 4.
	 */
	int[] generalBadgeFrame;
	/**
	 * Holds the general's countLimit. When it is positive, commonImage frame value + 36 is drawn
	 * above the general.
	 */
	int[] generalMarkFrame;
	/**
	 * Copied into FrameAnchors.anchorLayer just before each unit's frame is drawn.
	 */
	int[] unitIconIndex;
	/**
	 * Stage index checked by game.isUnlocked for each slot. The lock label prints the value plus
	 * one, so slot 0 shows "17 Stage Clear" in language 1.
	 */
	int[] stageNumbers = new int[] { 16, 12, 24, 0, 0, 99, 119 };
	/**
	 * Index 0 is the resting x of every slot, and index stage + 1 is the open x of slot stage.
	 */
	float[] slotTargetX = { 772, 960, 770, 581, 865, 674, 483, 390 };
	float[] slotTargetY = { 592, 473, 468, 473, 350, 350, 350, 473 };
	/**
	 * [0] is the resting x of the fever banner and [1] its shown x.
	 */
	float[] bannerTargetX = { 1200, 976 };
	/**
	 * Per-general speech line index, elapsed timer (200 means silent) and which table the line
	 * comes from.
	 */
	int[] speechIndex;
	int[] speechTimer;
	boolean[] speechIsCustom;
	/**
	 * [0] is the line on display and [1] the line scrolling in.
	 */
	private String[] messageLines = new String[2];
	/**
	 * [0] is the closed x of the achievement panel and [1] its open x. onTouch accepts the inner
	 * button only when panelX equals [1].
	 */
	float[] panelTargetX = { 1065, 975 };
	float panelX;
	/**
	 * [0] is the collapsed x shared by hero and skill slides, and [i + 1] is the open x of entry
	 * i.
	 */
	float[] heroSlideTargetX = { 57, 165, 281, 397, 513, 629, 737, 845 };
	float[] heroSlideX;
	float[] skillSlideX;
	/**
	 * [0] counts down the frames until the weekly banner wobbles, and [1] is the wobble phase, 1
	 * to 25, while it runs.
	 */
	private int[] shimmer;
	/**
	 * Each toggles between 0 and 1 through buttons 675 and 685. It opens or closes its slide-out
	 * row and picks the icon frame for the toggle button.
	 */
	private int eventIconState1;
	private int eventIconState2;
	boolean isAchievementMode;
	/**
	 * One counter shared by all three generals. Each silent general adds one per frame, so with
	 * three silent generals it reaches 50 three times faster.
	 */
	int idleTimer;
	public static boolean isEventHidden;
	/**
	 * Time in milliseconds, compared with GameView.nowMillis, after which the ticket cloud shows
	 * its expired frames.
	 */
	public static long ticketEndTime;
	public static boolean isTicketActive;
	/**
	 * Frame range and current frame of the ticket cloud on dailyIconTexture, chosen in resetState
	 * and advanced in update().
	 */
	public int cloudStart;
	public int cloudEnd;
	public int cloudFrame;
	public static ImageSheet eventImage;
	public static ImageSheet missionImage;
	SpriteList soldierTextures[];
	SpriteList dailyGemTexture;
	SpriteList dailySeTexture;
	/**
	 * Request code for the achievements activity. handleButton passes the same literal value.
	 */
	public final int achievementRequestCode = 10001;
	/**
	 * Daily gem animation: current frame and the start and end of its range, chosen by resetState,
	 * update() or resetDailyGem.
	 */
	public int dailyGemFrame;
	public int dailyGemFrameStart;
	public int dailyGemFrameEnd;
	/**
	 * Daily effect animation, handled the same way as the daily gem fields.
	 */
	public int dailySeFrame;
	public int dailySeFrameStart;
	public int dailySeFrameEnd;
	ImageSheet eventIconImage;
	public static boolean isInviteReady;

	/**
	 * Allocates the fixed-size per-unit and per-slide arrays. units is left unset until initUnits,
	 * so resetState must run before update or draw. It also resets the shared static feverPhase.
	 */
	public MainMenuScreen(MessageDialog game2) {
		game = game2;
		graphics = game.graphics;
		textPainter = game.textRenderer;
		soldierLevels = new int[6];
		generalBadgeFrame = new int[3];
		generalMarkFrame = new int[3];
		unitIconIndex = new int[6];
		slotX = new float[7];
		slotY = new float[7];
		speechIndex = new int[3];
		speechTimer = new int[3];
		speechIsCustom = new boolean[3];
		shimmer = new int[2];
		heroSlideX = new float[8];
		skillSlideX = new float[8];
		feverPhase = 0;
	}

	public void loadTextures() {
		mainImage = new ImageSheet();
		GameView.loadAsset(mainImage, "mainmenu_img.ida");
		backgroundTexture = new SpriteList();
		GameView.loadAsset(backgroundTexture, "main_bg.fda");
		seasonTexture = new SpriteList();
		GameView.loadAsset(seasonTexture, "season3.fda");
		characterTexture = new SpriteList();
		characterBgTexture = new SpriteList();
		// Hero 0 uses one pair of character sheets, and any other hero index uses the second pair.
		if (game.playerData.heroIndex == 0) {
			GameView.loadAsset(characterTexture, "main_josuck.fda");
			GameView.loadAsset(characterBgTexture, "main_bgjosuck.fda");
		} else {
			GameView.loadAsset(characterTexture, "main_aebong.fda");
			GameView.loadAsset(characterBgTexture, "main_bgaebong.fda");
		}
		soldierTextures = new SpriteList[6];
		soldierTextures[0] = new SpriteList();
		// The sheet number is the soldier count divided by 5 with integer division, so a count of
		// 12 loads "soldier_a02.fda".
		String filename = String.format("soldier_a%02d.fda",
				game.playerData.soldierCounts[game.playerData.heroIndex][0] / 5);
		GameView.loadAsset(soldierTextures[0], filename);
		soldierTextures[1] = new SpriteList();
		filename = String.format("soldier_b%02d.fda",
				game.playerData.soldierCounts[game.playerData.heroIndex][1] / 5);
		GameView.loadAsset(soldierTextures[1], filename);
		soldierTextures[2] = new SpriteList();
		filename = String.format("soldier_c%02d.fda",
				game.playerData.soldierCounts[game.playerData.heroIndex][2] / 5);
		GameView.loadAsset(soldierTextures[2], filename);
		// General slots with no list entry or a negative index keep a null texture. drawUnits and
		// onTouch skip those slots.
		for (int i = 0; i < 3; i++) {
			if (game.playerData.generalList.size() > 0) {
				if (game.playerData.generalIndexes[i] >= 0) {
					soldierTextures[i + 3] = new SpriteList();
					UnitSlot unit = game.playerData.generalList
							.get(game.playerData.generalIndexes[i]);
					int iconIndex = DamageCalc.toIndex(unit.unitType, true);
					int level = DamageCalc.normalizeLevel(false, unit.unitType,
							unit.starLevel, true);
					// A normalized level of 3 or more selects the _1 variant of the general's
					// sheet, and lower levels select _0.
					if (level >= 3) {
						filename = String.format("general%03d_1.fda",
								iconIndex);
						GameView.loadAsset(soldierTextures[i + 3], filename);
					} else {
						filename = String.format("general%03d_0.fda",
								iconIndex);
						GameView.loadAsset(soldierTextures[i + 3], filename);
					}
				}
			}
		}
		dailyGemTexture = new SpriteList();
		// The current dailyGemIndex selects the DEFAULT_COUNTS entry whose value numbers the
		// sheet. resetDailyGem advances this index.
		filename = String.format("dailygemfxg%03d.fda", new Object[] { Integer
				.valueOf(GameConfig2.DEFAULT_COUNTS[GameView.saveData.dailyGemIndex]) });
		ResourceLoader.load(dailyGemTexture, filename);
		dailySeTexture = new SpriteList();
		filename = "dailygem_se.fda";
		ResourceLoader.load(dailySeTexture, filename);
		eventImage = new ImageSheet();
		GameView.loadAsset(eventImage, "chuseok_event.ida");
		missionImage = new ImageSheet();
		GameView.loadAsset(missionImage, "special_mission.ida");
		eventIconImage = new ImageSheet();
		GameView.loadAsset(eventIconImage, "event_icon.ida");
		fxTexture = new SpriteList();
		filename = "fx_lh.fda";
		ResourceLoader.load(fxTexture, filename);
		dailyIconTexture = new SpriteList();
		filename = "10daily_icon.fda";
		ResourceLoader.load(dailyIconTexture, filename);
	}

	/**
	 * Kept apart from loadTextures so the background pair can be loaded and released separately,
	 * through unloadBackground.
	 */
	public void loadBackground() {
		backgroundTexture = new SpriteList();
		GameView.loadAsset(backgroundTexture, "main_bg.fda");
		seasonTexture = new SpriteList();
		GameView.loadAsset(seasonTexture, "season3.fda");
	}

	/**
	 * Reloads the lobby sheets for state 0, the same set as loadTextures minus the background
	 * pair. It also starts background music track 0. Any other stateIndex matches no case and
	 * loads nothing.
	 */
	public void loadStateTextures(int stateIndex) {
		switch (stateIndex) {
		case 0:
			mainImage = new ImageSheet();
			ResourceLoader.load(mainImage, "mainmenu_img.ida");
			characterTexture = new SpriteList();
			if (game.playerData.heroIndex == 0) {
				ResourceLoader.load(characterTexture, "main_josuck.fda");
			} else {
				ResourceLoader.load(characterTexture, "main_aebong.fda");
			}
			characterBgTexture = new SpriteList();
			if (game.playerData.heroIndex == 0) {
				ResourceLoader.load(characterBgTexture, "main_bgjosuck.fda");
			} else {
				ResourceLoader.load(characterBgTexture, "main_bgaebong.fda");
			}
			// A fresh array replaces any earlier one, so general slots without an assignment stay
			// null here too.
			soldierTextures = new SpriteList[6];
			soldierTextures[0] = new SpriteList();
			String filename = String.format(
					"soldier_a%02d.fda",
					new Object[] { Integer
							.valueOf(game.playerData.soldierCounts[game.playerData.heroIndex][0] / 5) });
			ResourceLoader.load(soldierTextures[0], filename);
			soldierTextures[1] = new SpriteList();
			filename = String.format(
					"soldier_b%02d.fda",
					new Object[] { Integer
							.valueOf(game.playerData.soldierCounts[game.playerData.heroIndex][1] / 5) });
			ResourceLoader.load(soldierTextures[1], filename);
			soldierTextures[2] = new SpriteList();
			filename = String.format(
					"soldier_c%02d.fda",
					new Object[] { Integer
							.valueOf(game.playerData.soldierCounts[game.playerData.heroIndex][2] / 5) });
			ResourceLoader.load(soldierTextures[2], filename);
			for (int i = 0; i < 3; i++) {
				if (game.playerData.generalList.size() > 0 && game.playerData.generalIndexes[i] >= 0) {
					soldierTextures[i + 3] = new SpriteList();
					UnitSlot unit = game.playerData.generalList
							.get(game.playerData.generalIndexes[i]);
					int iconIdx = DamageCalc.toIndex(unit.unitType, true);
					int starLevel = DamageCalc.normalizeLevel(false,
							unit.unitType, unit.starLevel, true);
					if (starLevel >= 3) {
						filename = String.format("general%03d_1.fda", iconIdx);
						ResourceLoader.load(soldierTextures[i + 3], filename);
					} else {
						filename = String.format("general%03d_0.fda", iconIdx);
						ResourceLoader.load(soldierTextures[i + 3], filename);
					}
				}
			}
			dailyGemTexture = new SpriteList();
			filename = String
					.format("dailygemfxg%03d.fda",
							new Object[] { Integer
									.valueOf(GameConfig2.DEFAULT_COUNTS[GameView.saveData.dailyGemIndex]) });
			ResourceLoader.load(dailyGemTexture, filename);
			dailySeTexture = new SpriteList();
			filename = "dailygem_se.fda";
			ResourceLoader.load(dailySeTexture, filename);
			eventImage = new ImageSheet();
			ResourceLoader.load(eventImage, "chuseok_event.ida");
			missionImage = new ImageSheet();
			ResourceLoader.load(missionImage, "special_mission.ida");
			eventIconImage = new ImageSheet();
			ResourceLoader.load(eventIconImage, "event_icon.ida");
			// Music starts after the event images have loaded and before the effect sheets load.
			MessageDialog.game.setBackgroundMusic(0, false);
			fxTexture = new SpriteList();
			filename = "fx_lh.fda";
			ResourceLoader.load(fxTexture, filename);
			dailyIconTexture = new SpriteList();
			filename = "10daily_icon.fda";
			ResourceLoader.load(dailyIconTexture, filename);
			return;
		}
	}

	/**
	 * Must follow loadTextures and initUnits, because the loop indexes both six-entry arrays
	 * before the null checks. The background and season sheets stay loaded; unloadBackground
	 * releases them.
	 */
	public void unloadTextures() {
		ResourceLoader.release(mainImage);
		mainImage = null;
		ResourceLoader.release(characterTexture);
		characterTexture = null;
		ResourceLoader.release(characterBgTexture);
		characterBgTexture = null;
		ResourceLoader.release(dailyGemTexture);
		dailyGemTexture = null;
		ResourceLoader.release(dailySeTexture);
		dailySeTexture = null;
		// Releases each soldier or general sheet and clears the matching unit. draw and update
		// cannot run again until units is rebuilt.
		for (int i = 0; i < 6; i++) {
			ResourceLoader.release(soldierTextures[i]);
			if (soldierTextures[i] != null) {
				soldierTextures[i] = null;
			}
			if (units[i] != null) {
				units[i] = null;
			}
		}
		if (soldierTextures != null) {
			soldierTextures = null;
		}
		if (units != null) {
			units = null;
		}
		ResourceLoader.release(eventImage);
		ResourceLoader.release(missionImage);
		eventImage = null;
		missionImage = null;
		ResourceLoader.release(eventIconImage);
		eventIconImage = null;
		ResourceLoader.release(fxTexture);
		fxTexture = null;
		ResourceLoader.release(dailyIconTexture);
		dailyIconTexture = null;
	}

	public void unloadBackground() {
		ResourceLoader.release(backgroundTexture);
		backgroundTexture = null;
		ResourceLoader.release(seasonTexture);
		seasonTexture = null;
	}

	/**
	 * Returns every animation, slide and timer to its start for a fresh entry into the lobby. It
	 * also picks the frame ranges of the daily gem, daily effect and ticket cloud from the saved
	 * event state and current time. It ends by building the units and the first ticker line.
	 */
	public void resetState() {
		bgFrame = 0;
		characterFrame = 0;
		waveAngle = 0.0F;
		characterBgFrame = 0;
		game.selectedTab = -1;
		isAutoScroll = false;
		panelX = 1065.0F;
		idleTimer = 0;
		// The banner waits random(200) + 200 frames before its first wobble.
		shimmer[0] = (MathUtil.random(200) + 200);
		shimmer[1] = 0;
		bannerX = bannerTargetX[0];
		// Coming back with isResumed set starts the fever banner, unless it is already running,
		// and consumes the flag. A plain entry leaves it idle.
		if (GameView.isResumed) {
			if (feverPhase <= 0) {
				feverPhase = 1;
				feverTimer = 0;
			}
			GameView.isResumed = false;
		} else {
			feverPhase = 0;
			feverTimer = 0;
		}
		// Row 0 is used for an expired event and row 1 for a running event whose state is not 1.
		// State 1 marks the gem active at frame 0. update() advances that frame only once it
		// reaches dailyGemFrameStart, and drawSlots skips it while it is below.
		if (GameView.saveData.eventAExpire < GameView.nowMillis) {
			dailyGemFrameStart = GameConfig2.DAILY_FRAMES[0][0];
			dailyGemFrameEnd = GameConfig2.DAILY_FRAMES[0][1];
			dailyGemFrame = dailyGemFrameStart;
		} else if (GameView.saveData.eventAState != 1) {
			dailyGemFrameStart = GameConfig2.DAILY_FRAMES[1][0];
			dailyGemFrameEnd = GameConfig2.DAILY_FRAMES[1][1];
			dailyGemFrame = dailyGemFrameStart;
		} else {
			isDailyGemActive = true;
			dailyGemFrameStart = GameConfig2.DAILY_FRAMES[2][0];
			dailyGemFrame = 0;
		}
		// Same three-way choice for the daily effect, based on event B.
		if (GameView.saveData.eventBExpire < GameView.nowMillis) {
			dailySeFrameStart = GameConfig2.DAILY_FRAMES[0][0];
			dailySeFrameEnd = GameConfig2.DAILY_FRAMES[0][1];
			dailySeFrame = dailySeFrameStart;
		} else if (GameView.saveData.eventBState != 1) {
			dailySeFrameStart = GameConfig2.DAILY_FRAMES[1][0];
			dailySeFrameEnd = GameConfig2.DAILY_FRAMES[1][1];
			dailySeFrame = dailySeFrameStart;
		} else {
			isDailySeActive = true;
			dailySeFrameStart = GameConfig2.DAILY_FRAMES[2][0];
			dailySeFrame = 0;
		}
		// Row 0 is used for an expired ticket, row 1 for a running season and row 3 once the
		// season has ended.
		if (ticketEndTime < GameView.nowMillis) {
			cloudStart = GameConfig2.TICKET_FRAMES[0][0];
			cloudEnd = GameConfig2.TICKET_FRAMES[0][1];
			cloudFrame = cloudStart;
		} else if (!isSeasonEnded) {
			cloudStart = GameConfig2.TICKET_FRAMES[1][0];
			cloudEnd = GameConfig2.TICKET_FRAMES[1][1];
			cloudFrame = cloudStart;
		} else {
			cloudStart = GameConfig2.TICKET_FRAMES[3][0];
			cloudEnd = GameConfig2.TICKET_FRAMES[3][1];
			cloudFrame = cloudStart;
		}
		// All seven slots start at the resting coordinates of index 0.
		for (int i = 0; i < 7; i++) {
			slotY[i] = slotTargetY[0];
			slotX[i] = slotTargetX[0];
		}
		bobOffset = 0.0F;
		bobDown = false;
		// initUnits must run before the first update or draw, because both index units without
		// null checks.
		initUnits();
		setMessageMode(0);
		eventIconState2 = 0;
		eventIconState1 = 0;
		// Counts whole days since install, using 86,400,000 ms per day, so 2.5 days gives 2.
		// drawSlots and handleButton use the value as the daily claim index while it is below 3.
		// An install time in the future leaves the old value in place.
		if (GameView.installTime <= GameView.nowMillis) {
			GameView.loadingSpeed = ((int) ((GameView.nowMillis - GameView.installTime) / 86400000L));
		}
		animFrame = 0;
		seasonFrame = 0;
	}

	/**
	 * Tries messageType, then advances it modulo 5, and repeats until a kind yields text. Types 0
	 * and 1 always produce text for languages 0 and 1. For example, starting at 2 with no top
	 * player, no top guild and no friends returns the season text from type 0 and leaves
	 * messageType at 1.
	 */
	private String buildMessage() {
		String label = "";
		long msg;
		// Cycle through the message types until one yields text
		while (label.length() <= 0) {
			switch (GameView.language) {
			case 0:
				switch (messageType) {
				case 0:
					label = "\uc2dc\uc98c\uc885\ub8cc\uac00 $08"
							+ MathUtil.formatDuration(NetworkWatchdog.pingDeadline
									- GameView.nowMillis) + "$01\ub0a8\uc558\uc2b5\ub2c8\ub2e4.";
					break;
				case 1:
					// Milliseconds left until the fever deadline. timerActive selects the wording
					// for the wait before the next fever or the countdown to its end.
					msg = GameView.timerDeadline - GameView.nowMillis;
					if (GameView.timerActive == 0)
						label = "\ub2e4\uc74c \ud56b\ud0c0\uc784\uae4c\uc9c0 $35"
								+ MathUtil.formatDuration(msg) + "$01\ub0a8\uc558\uc2b5\ub2c8\ub2e4.";
					else
						label = "\ud56b\ud0c0\uc784 \uc885\ub8cc\uae4c\uc9c0 $35"
								+ MathUtil.formatDuration(msg) + "$01\ub0a8\uc558\uc2b5\ub2c8\ub2e4.";
					break;
				case 2:
					// Kinds 2 to 4 produce text only when their data exists, so the loop moves
					// past them otherwise.
					if (hasTopPlayer && topPlayerName != null
							&& topPlayerName.length() > 0)
						label = "\uc9c0\ub09c\uc8fc 1\uc704 $08"
								+ topPlayerName + "$01\ub2d8 \ucd95\ud558\ub4dc\ub9bd\ub2c8\ub2e4!";
					break;
				case 3:
					if (GuildScreen.topGuildValue > 0L && GuildScreen.rankLabel != null
							&& GuildScreen.rankLabel.length() > 0)
						label = "\uc9c0\ub09c\uc8fc 1\uc704 \ubd80\ub300\ub294 $36" + GuildScreen.rankLabel + "$01\uc785\ub2c8\ub2e4!";
					break;
				case 4:
					if (GameView.saveData.friendCount > 0)
						label = "\ub098\ub97c \uce5c\uad6c\ub85c \ub4f1\ub85d\ud55c \ube68\ub85c\ubbf8\ub294 $36"
								+ GameView.saveData.friendCount + "$01\uba85 \uc785\ub2c8\ub2e4.";
					break;
				}
				break;
			case 1:
				switch (messageType) {
				case 0:
					label = "$08"
							+ MathUtil.formatDuration(NetworkWatchdog.pingDeadline
									- GameView.nowMillis) + "$01 left till the season end";
					break;
				case 1:
					msg = GameView.timerDeadline - GameView.nowMillis;
					if (GameView.timerActive == 0) {
						label = "$35" + MathUtil.formatDuration(msg)
								+ "$01 left till next FEVER TIME";
					} else {
						label = "$35" + MathUtil.formatDuration(msg)
								+ "$01 left till FEVER TIME ends.";
					}
					break;
				case 2:
					if (hasTopPlayer && topPlayerName != null
							&& topPlayerName.length() > 0) {
						label = "Last week\u2019s No. 1 $08 Congratulations, user "
								+ topPlayerName;
					}

					break;
				case 3:
					if (GuildScreen.topGuildValue > 0L && GuildScreen.rankLabel != null
							&& GuildScreen.rankLabel.length() > 0) {
						label = "Last week\u2019s top guild is $36"
								+ GuildScreen.rankLabel;
					}

					break;
				case 4:
					if (GameView.saveData.friendCount > 0) {
						label = "$36" + GameView.saveData.friendCount
								+ "$01 users have added me as a friend.";
					}
					break;
				}
				break;
			}
			// Advances even after a hit, so the next call starts with the following kind.
			messageType = ((messageType + 1) % 5);
		}
		return label;
	}

	/**
	 * Mode 0 picks a random starting kind and shows the result for 210 frames. Mode 1 builds the
	 * next line into slot 1 for a 60-frame scroll. Mode 2 promotes that line to slot 0 without
	 * building a new one.
	 */
	private void setMessageMode(int mode) {
		switch (mode) {
		case 0:
			messageType = MathUtil.random(5);
			messageLines[0] = buildMessage();
			messageMode = 0;
			messageTimer = 210;
			break;
		case 1:
			messageLines[1] = buildMessage();
			messageMode = 1;
			messageTimer = 60;
			break;
		case 2:
			messageLines[0] = messageLines[1];
			messageMode = 0;
			messageTimer = 210;
			break;
		}
	}

	/**
	 * Both draws drive the ticker timing: the timer drops by one per call, and reaching zero moves
	 * still to scroll (mode 1) or scroll to still (mode 2).
	 */
	private void drawMessage() {
		graphics.drawSprite(mainImage, 5, 83, 142);
		if (messageMode == 0) {
			textPainter.setStyle(1, 18, 255, 255, 255, 255);
			textPainter.setShadow(0, 0, 0, 255);
			textPainter.drawText(messageLines[0], 112, 144, -2,
					0);
			messageTimer -= 1;
			if (messageTimer <= 0) {
				setMessageMode(1);
			}
		} else {
			// The clip keeps each line hidden outside the 29-pixel strip while it moves.
			graphics.setClip(111, 139, 442, 29);
			textPainter.setStyle(1, 18, 255, 255, 255, 255);
			textPainter.setShadow(0, 0, 0, 255);
			// Both lines rise 28 pixels over the 60 frames. With messageTimer at 30 the shift is
			// 14, putting the old line at y 130 and the new one at 158.
			textPainter.drawText(
					messageLines[0],
					112.0F,
					144.0F - 28.0F * (60 - messageTimer) / 60.0F, -2, 0);
			textPainter.setStyle(1, 18, 255, 255, 255, 255);
			textPainter.setShadow(0, 0, 0, 255);
			textPainter.drawText(
					messageLines[1],
					112.0F,
					172.0F - 28.0F * (60 - messageTimer) / 60.0F, -2, 0);
			graphics.clearClip();
			messageTimer -= 1;
			if (messageTimer <= 0) {
				setMessageMode(2);
			}
		}
	}

	/**
	 * While bannerStage is below 2, this draws the weekly event button with a shake offset and a
	 * countdown. From stage 2 on, it draws a fixed sprite instead.
	 */
	private void drawWeeklyBanner() {
		float offset = 0.0F;
		if (GameView.saveData.bannerStage < 2) {
			float var5;
			// The offset follows a triangle wave over shimmer[1] that changes sign by half-cycle.
			// At phase 5, 5 % 12 is 5 (6 or less), so the offset is -(6 - |5 - 3| * 2) = -2. At
			// phase 9 it is 6 - 0 = 6.
			if (shimmer[1] > 0) {
				if (shimmer[1] % 12 <= 6) {
					var5 = -(6 - Math.abs(shimmer[1] % 6 - 3) * 2);
				} else {
					var5 = (float) (6 - Math.abs(shimmer[1] % 6 - 3) * 2);
				}
				offset = var5;
			}
			game.mainScreen.drawCenteredScaledButton(
					game.mainScreen.eventBannerTexture, 15, 933.0F,
					132.0F, 500, 0, offset);
			graphics.drawSprite(game.mainScreen.eventBannerTexture, 17,
					832.0F, 137.0F);
			textPainter.setStyle(1, 15, 162, 0, 0, 255);
			// Counts down to NetworkWatchdog.lastPingTime, formatted by MathUtil.formatClock.
			String progress = MathUtil
					.formatClock(NetworkWatchdog.lastPingTime - GameView.nowMillis);
			textPainter.drawText(progress, 878.0F, 184.0F, -1, 20);
		} else {
			graphics.drawSprite(game.mainScreen.eventBannerTexture, 16,
					933.0F, 132.0F);
		}
	}

	/**
	 * Each CHAPTER_REWARDS row gives a min x in [0], a max x in [1], a y in [2] and a draw layer
	 * in [3]. Units 0 to 2 are soldiers looked up through heroRecords. Units 3 to 5 are the
	 * assigned generals from unitTable[type][level]. frames[0..1] bound the idle frames and
	 * frames[2..3] the action frames.
	 */
	private void initUnits() {
		units = new AnimState[6];
		for (int i = 0; i < 6; i++) {
			units[i] = new AnimState();
			// Picks a start x from the row's minimum up to a random span of width (max - min).
			units[i].x = (GameConfig2.CHAPTER_REWARDS[i][0] + MathUtil
					.random(GameConfig2.CHAPTER_REWARDS[i][1]
							- GameConfig2.CHAPTER_REWARDS[i][0]));
			units[i].y = GameConfig2.CHAPTER_REWARDS[i][2];
			units[i].rows = GameConfig2.CHAPTER_REWARDS[i][3];
			units[i].moveState = 0;
			// A placeholder; the unit's frame is set from frames[0] once the frame ranges are
			// known.
			units[i].frame = -1;
			// path holds the two end points of the row, (min, y) and (max, y), which are passed to
			// the animator along with the unit.
			units[i].path[0] = GameConfig2.CHAPTER_REWARDS[i][0];
			units[i].path[1] = GameConfig2.CHAPTER_REWARDS[i][2];
			units[i].path[2] = GameConfig2.CHAPTER_REWARDS[i][1];
			units[i].path[3] = GameConfig2.CHAPTER_REWARDS[i][2];
			if (i < 3) {
				int heroIndex = DamageCalc.rowIndex(
						i,
						game.playerData.soldierCounts[game.playerData.heroIndex][i]);
				StageRecord unit = GameView.unitInfos[heroIndex];
				units[i].frames[0] = unit.frameA;
				units[i].frames[1] = unit.frameB;
				units[i].frames[2] = unit.frameC;
				units[i].frames[3] = unit.frameD;
				soldierLevels[i] = game.playerData.soldierCounts[game.playerData.heroIndex][i];
				unitIconIndex[i] = unit.iconIndex;
			} else {
				// With no generals at all, the continue skips the frame assignment below, so these
				// units keep frame -1.
				if (game.playerData.generalList.size() <= 0) {
					continue;
				}
				if (game.playerData.generalIndexes[(i - 3)] >= 0) {
					UnitSlot custombg = game.playerData.generalList
							.get(game.playerData.generalIndexes[(i - 3)]);
					int idx = DamageCalc.toIndex(custombg.unitType, true);
					int starLevel = DamageCalc.normalizeLevel(false,
							custombg.unitType, custombg.starLevel, true);
					StageRecord unit = GameView.unitTable[idx][starLevel];
					units[i].frames[0] = unit.frameA;
					units[i].frames[1] = unit.frameB;
					units[i].frames[2] = unit.frameC;
					units[i].frames[3] = unit.frameD;
					soldierLevels[i] = custombg.starLevel;
					generalBadgeFrame[(i - 3)] = (unit.badgeIndex + 1);
					generalMarkFrame[(i - 3)] = custombg.countLimit;
					unitIconIndex[i] = unit.iconIndex;
					// 200 marks the general as silent, so no speech bubble shows until updateUnits
					// or handleButton restarts the timer.
					speechTimer[(i - 3)] = 200;
				}
			}
			units[i].frame = units[i].frames[0];
		}
	}

	/**
	 * The outer loop walks draw layers 0 to 5, so units on a lower rows value are painted first
	 * and lie underneath. Units without a loaded sheet are skipped.
	 */
	private void drawUnits() {
		for (int d = 0; d < 6; d++) {
			for (int i = 0; i < 6; i++) {
				if (soldierTextures[i] != null) {
					if (units[i].rows == d) {
						float unitX = units[i].x;
						float unitY = units[i].y;
						FrameAnchors.anchorLayer = unitIconIndex[i];
						if (!units[i].flipped) {
							graphics.drawScaledFrame(soldierTextures[i],
									unitX, unitY, units[i].frame,
									0.9F);
						} else {
							graphics.drawFlippedFrame(soldierTextures[i],
									unitX, unitY, units[i].frame,
									0.9F);
						}
						// The name label is placed at FrameAnchors.anchorX and anchorY as they are left
						// after the frame draw.
						unitX = FrameAnchors.anchorX;
						unitY = FrameAnchors.anchorY;
						// Soldiers get a centered "Lv." label. Generals get a badge followed by
						// the label, plus an optional mark above them.
						if (i < 3) {
							textPainter.setStyle(1, 17, 255, 244, 197,
									255);
							textPainter.setShadow(0, 0, 0, 255);
							textPainter.drawText("Lv. " + soldierLevels[i],
									unitX, unitY + 2.0F, 0, 20);
						} else {
							textPainter.setStyle(1, 17, 255, 244, 197,
									255);
							textPainter.setShadow(0, 0, 0, 255);
							if (generalMarkFrame[(i - 3)] > 0) {
								graphics.drawSpriteEx(GameView.commonImage,
										generalMarkFrame[(i - 3)] + 36,
										unitX
												- GameView.commonImage.frames[37].width
												/ 2, unitY - 36.0F,
										1.0F);
							}
							// The total width of badge, text and 12 pixels of padding is halved
							// and subtracted from the anchor x, which centers the badge and text
							// as one group.
							float unitW = GameView.commonImage.frames[5].width
									+ TextRenderer.measureText(
									"Lv. " + soldierLevels[i], 0.0F)
									+ 12.0F;
							unitX -= unitW / 2.0F;
							graphics.drawSpriteEx(GameView.commonImage,
									generalBadgeFrame[(i - 3)] + 4,
									unitX, unitY - 16.0F, 1.0F);
							unitX += GameView.commonImage.frames[5].width + 3;
							textPainter.drawText("Lv. " + soldierLevels[i],
									unitX, unitY - 8.0F, 0, 0);
							// A speech bubble shows while the timer is below 200. speechIsCustom
							// chooses between the tapped-speech table and the battle text table.
							if (speechTimer[(i - 3)] < 200) {
								String speech = speechIsCustom[(i - 3)] ? GameConfig2.SPEECH_LINES[GameView.language][speechIndex[(i - 3)]]
										: BattleScene.battleTexts[GameView.language][speechIndex[(i - 3)]];
								GameView.uiManager.drawFloatingText(
										5.0F + unitX, unitY - 5.0F,
										speech, 20,
										speechTimer[(i - 3)], 200);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Steps each soldier, and each general with an assigned index, through idle and action frame
	 * loops. It also runs the random speech timers of the generals.
	 */
	public void updateUnits() {
		for (int i = 0; i < 6; i++) {
			if ((i < 3) || (game.playerData.generalIndexes[(i - 3)] >= 0)) {
				// moveState 0 is idle: the unit loops frames frames[0] up to frames[1] - 1 while
				// timer counts down. At zero, timer is reloaded with random(120) + 60 and the unit
				// switches to action 1 or 2 with even odds, jumping to the action frame range.
				switch (units[i].moveState) {
				case 0:
					units[i].frame += 1;
					if (units[i].frame >= units[i].frames[1])
						units[i].frame = units[i].frames[0];
					units[i].timer -= 1;
					if (units[i].timer <= 0) {
						units[i].timer = (MathUtil.random(120) + 60);
						if (MathUtil.random(100) < 50)
							units[i].moveState = 1;
						else {
							units[i].moveState = 2;
						}
						units[i].frame = units[i].frames[2];
					}
					break;
				default:
					// Any nonzero moveState loops the action range frames[2] to frames[3] - 1 and
					// hands the unit to the animator with that state.
					units[i].frame += 1;
					if (units[i].frame >= units[i].frames[3])
						units[i].frame = units[i].frames[2];
					game.animator.animate(units[i],
							units[i].moveState, 1);
				}
				if (i >= 3) {
					// Speech runs until its timer reaches 200. After that, every 50th tick of the
					// shared idleTimer draws random(40), and only a 0 starts a new battle text
					// line.
					if (speechTimer[(i - 3)] < 200) {
						speechTimer[(i - 3)] += 1;
					} else {
						if (idleTimer == 50) {
							int temp = MathUtil.random(40);
							idleTimer = 0;
							if (temp == 0) {
								speechIndex[(i - 3)] = MathUtil.random(BattleScene.battleTexts[GameView.language].length);
								speechTimer[(i - 3)] = 0;
								speechIsCustom[(i - 3)] = false;
							}
						}
						idleTimer += 1;
					}
				}
			}
		}
	}

	/**
	 * Draws the four top buttons, with ids 370 to 373, the ticker, menu buttons, the achievement
	 * panel, and the hero and skill slide rows. Badges are placed from MainScreen.drawX, drawY and
	 * drawScale.
	 */
	public void drawHud() {
		for (int i = 0; i < 4; i++) {
			game.mainScreen.drawAnimatedButton(mainImage, i + 1,
					i * 113 + 585, 78.0F, i + 370, 0);
			// The second top button shows the node count when any nodes exist. The third shows a
			// badge when any of the three tracked events is available.
			if (i == 1 && game.nodeScreen.nodes.size() > 0) {
				game.mainScreen.drawCountIcon(MainScreen.drawX + MainScreen.drawScale * 80.0F,
						MainScreen.drawY - MainScreen.drawScale * 8.0F, MainScreen.drawScale,
						game.nodeScreen.nodes.size());
			}
			if (i == 2 && (game.eventScreen.isAvailable(GameView.firstEvent)
					|| game.eventScreen.isAvailable(GameView.secondEvent)
					|| game.eventScreen.isAvailable(GameView.thirdEvent))) {
				game.mainScreen.drawIcon(MainScreen.drawX + MainScreen.drawScale * 80.0F,
						MainScreen.drawY - MainScreen.drawScale * 8.0F, MainScreen.drawScale);
			}
		}
		// The weekly banner appears only once its start time has passed.
		if (GameView.bannerStartTime <= GameView.nowMillis) {
			drawWeeklyBanner();
		}
		drawMessage();
		game.mainScreen.drawAnimatedButton(mainImage, 8, 472.0F, 79.0F, 43, 0);
		game.mainScreen.drawAnimatedButton(eventIconImage, 20, 74.0F, 72.0F, 265, 0);
		if (!GameView.saveData.menuBadgeSeen) {
			game.mainScreen.drawIcon(MainScreen.drawX + 314.0F * MainScreen.drawScale,
					MainScreen.drawY - 3.0F * MainScreen.drawScale, MainScreen.drawScale);
		}
		game.mainScreen.drawMenuButton(1034.0F, 75.0F, true);
		// The achievement panel exists only in screen modes 0 and 2. Its inner button is drawn
		// only while panelX is left of the closed position.
		if (GameView.screenMode == 0 || GameView.screenMode == 2) {
			if (panelX < panelTargetX[0]) {
				game.mainScreen.drawAnimatedButton(mainImage, 33, panelX, 288.0F, 591, 0);
			}
			game.mainScreen.drawAnimatedButton(mainImage, 31, 1063.0F, 293.0F, 590, 0);
		}
		// A slide entry is drawn only after it has moved out past the collapsed x of 57.
		for (int i = 0; i < heroSlotCount; i++) {
			if (heroSlideX[i] > heroSlideTargetX[0]) {
				game.mainScreen.drawAnimatedButton(eventIconImage, i + 2,
						heroSlideX[i], 178.0F, i + 676, 0);
			}
		}
		for (int i = 0; i < heroSlotCount; i++) {
			if (heroSlideX[i] > heroSlideTargetX[0] && i >= 1) {
				game.mainScreen.drawIcon(heroSlideX[i] + 90.0F, 170.0F, 1.0F);
			}
		}
		game.mainScreen.drawAnimatedButton(eventIconImage,
				eventIconState1 + 0, 57.0F, 172.0F, 675, 0);
		if (!GameView.saveData.eventBadgeSeen) {
			game.mainScreen.drawIcon(MainScreen.drawX + MainScreen.drawScale * 80.0F,
					MainScreen.drawY - MainScreen.drawScale * 8.0F, MainScreen.drawScale);
		}
		for (int i = 0; i < skillSlotCount; i++) {
			if (skillSlideX[i] > heroSlideTargetX[0]) {
				game.mainScreen.drawAnimatedButton(eventIconImage, i + 12,
						skillSlideX[i], 278.0F, i + 686, 0);
			}
		}
		for (int i = 0; i < skillSlotCount; i++) {
			if (skillSlideX[i] > heroSlideTargetX[0] && i >= 5) {
				game.mainScreen.drawIcon(skillSlideX[i] + 90.0F, 270.0F, 1.0F);
			}
		}
		game.mainScreen.drawAnimatedButton(eventIconImage,
				eventIconState2 + 10, 57.0F, 272.0F, 685, 0);
		game.mainScreen.drawIcon(MainScreen.drawX + MainScreen.drawScale * 80.0F,
				MainScreen.drawY - MainScreen.drawScale * 8.0F, MainScreen.drawScale);
		// The invite sprite takes priority over the notice sprite that noticeTimer shows after a
		// refused tap.
		if (!isEventHidden) {
			game.mainScreen.drawAnimatedButton(eventIconImage, 29, 900.0F, 137.0F, 727, 0);
			if (isInviteReady) {
				graphics.drawSprite(eventIconImage, 31, 839.0F, 130.0F);
			} else if (noticeTimer > 0) {
				graphics.drawSprite(eventIconImage, 30, 825.0F, 130.0F);
			}
		}
	}

	/**
	 * Returns true on the first reward, at indexes 1 to 10, whose required level the player has
	 * reached and whose claim flag at index i - 1 is still 0.
	 */
	private boolean hasUnclaimedReward() {
		boolean found = true;
		for (int i = 1; i < 11; i++) {
			if (RewardTable.requiredLevels[i] <= PlayerStats.getLevel()
					&& GameView.saveData.rewardClaimed[i - 1] == 0) {
				return found;
			}
		}
		found = false;
		return found;
	}

	/**
	 * A story qualifies when both star ranges j = 0 and 1 starting at i * 10 sum to at least 30
	 * and its chapter is not yet cleared. The first qualifying story returns true.
	 */
	public boolean hasClaimableQuest() {
		boolean b = false;
		for (int i = 0; i < EpisodeSelectScreen.storyCount; i++) {
			int count = 0;
			for (int j = 0; j < 2; j++) {
				if (LevelData.sumStarsInRange(game.playerData, i * 10, j) >= 30)
					count += 1;
			}
			if ((!GameView.chapters[i].cleared) && (count >= 2)) {
				b = true;
				break;
			}
		}
		return b;
	}

	public void drawSlots() {
		// Mirrors the three event A states of resetState: expired shows button 45, running with
		// state 1 shows the remaining time, and otherwise it shows button 422.
		if (GameView.saveData.eventAExpire < GameView.nowMillis) {
			game.mainScreen.drawAnimatedButton(
					game.mainScreen.eventBannerTexture, 6, 1046.0F,
					432.0F, 45, 0);
		} else {
			if (GameView.saveData.eventAState == 1) {
				graphics.drawSprite(game.mainScreen.eventBannerTexture, 8,
						1046.0F, 432.0F);
				textPainter.setStyle(1, 16, 255, 255, 255, 255);
				textPainter.setShadow(0, 0, 0, 255);
				String txt = MathUtil.formatRemaining(GameView.saveData.eventAExpire
						- GameView.nowMillis);
				// Language 1 places the remaining-time text 16 pixels lower than language 0.
				switch (GameView.language) {
				case 0:
					textPainter.drawText(txt, 1106.0F, 498.0F, -1, 20);
					break;
				case 1:
					textPainter.drawText(txt, 1106.0F, 514.0F, -1, 20);
				}
			} else {
				game.mainScreen.drawAnimatedButton(
						game.mainScreen.eventBannerTexture, 7, 1046.0F, 432.0F, 422, 0);
			}
		}
		// An active effect is drawn only once its frame has reached the start of its range.
		if (!isDailyGemActive || dailyGemFrame >= dailyGemFrameStart) {
			graphics.drawAnimFrame(dailyGemTexture, 0, 0, dailyGemFrame);
		}
		if (!isDailySeActive || dailySeFrame >= dailySeFrameStart) {
			graphics.drawAnimFrame(dailySeTexture, 0, 0, dailySeFrame);
		}
		if (!isTicketActive || ticketEndTime >= GameView.nowMillis) {
			graphics.drawAnimFrame(dailyIconTexture, 0, 0, cloudFrame);
		}
		float slotLockY;
		// A slot is drawn only after it has moved above the resting y of 592. Locked slots are
		// tinted grey, and the colour is restored before the lock sprite so later draws are not
		// dimmed.
		for (int i = 0; i < 7; i++) {
			if (slotY[i] < slotTargetY[0]) {
				boolean slotUnlocked = game.isUnlocked(stageNumbers[i]);
				if (!slotUnlocked) {
					SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 1.0F);
				}
				game.mainScreen.drawAnimatedButton(mainImage,
						i + 24, slotX[i], slotY[i], i + 32, 0);
				// Per-slot badges: slot 1 when items are pending, 0 with a VIP pass, 2 below shop
				// level 4, 3 when a quest is claimable, and 4 when reserveCount is under 1. Slots
				// 0 to 2 also need to be unlocked.
				if (((i == 1) && (slotUnlocked) && (game.playerData.pendingCount > 0))
						|| ((i == 0) && (slotUnlocked) && (GameView.hasVipPass))
						|| ((i == 2) && (slotUnlocked) && (game.playerData.shopLevel < 4))
						|| ((i == 3) && (hasClaimableQuest()))
						|| ((i == 4) && (game.playerData.reserveCount < 1))) {
					game.mainScreen.drawIcon(slotX[i] + 146.0F,
							slotY[i] + 2.0F, MainScreen.drawScale);
				}
				if (!slotUnlocked) {
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					graphics.drawSprite(MainScreen.menuTexture, 35,
							slotX[i] + 77.0F, slotY[i] + 33.0F);
					textPainter.setStyle(1, 19, 255, 255, 255, 255);
					textPainter.setShadow(0, 0, 0, 255);
					switch (GameView.language) {
					case 0:
						textPainter.drawText(stageNumbers[i] + 1
								+ "\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4", slotX[i] + 92.0F,
								slotY[i] + 72.0F, -1, 20);
						break;
					case 1:
						textPainter.drawText(stageNumbers[i] + 1
								+ " Stage Clear", slotX[i] + 92.0F,
								slotY[i] + 72.0F, -1, 20);
					}
				}
			}
		}
		// Draws the two lower buttons, ids 30 and 31, at x 770 and 960. Setting j to 3 stops the
		// badge scan after the first slot that qualifies.
		for (int i = 0; i < 2; i++) {
			slotLockY = 770 + i * 190;
			game.mainScreen.drawAnimatedButton(mainImage,
					i + 6, slotLockY, 592.0F, i + 30, 0);
			for (int j = 0; j < 3; j++) {
				boolean slotUnlocked = game.isUnlocked(stageNumbers[j]);
				if (((j == 1) && (slotUnlocked) && (game.playerData.pendingCount > 0))
						|| ((j == 0) && (slotUnlocked) && (GameView.hasVipPass))
						|| ((j == 2) && (slotUnlocked) && (game.playerData.shopLevel < 4))) {
					game.mainScreen.drawIcon(918.0F, 594.0F,
							MainScreen.drawScale);
					j = 3;
				}
			}
		}
		if (bannerX < bannerTargetX[0]) {
			graphics.drawSprite(mainImage, 9, bannerX, 276.0F);
		}
		// The hero draw button stays grey with a lock label until stage index 49 is unlocked. The
		// same check gates button 700 in handleButton.
		boolean sHeroDraw = game.isUnlocked(49);
		if (!sHeroDraw) {
			SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 1.0F);
		}
		game.mainScreen.drawAnimatedButton(mainImage, 23, 50.0F,
				454.0F, 700, 0);
		if (!sHeroDraw) {
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			textPainter.setStyle(1, 17, 255, 255, 255, 255);
			textPainter.setShadow(0, 0, 0, 255);
			textPainter.drawText("50\uc2a4\ud14c\uc774\uc9c0$n\ud074\ub9ac\uc5b4", 115.0F,
					512.0F, -1, 20);
		}
		boolean percent = false;
		// Scans the first inventorySize / 5 entries. Assigning the loop bound ends the scan at the
		// first owned one.
		for (int i = 0; i < GameView.inventorySize / 5; i++) {
			if (game.inventory.isOwned(i)) {
				percent = true;
				i = GameView.inventorySize / 5;
			}
		}
		if (percent) {
			game.mainScreen.drawIcon(133.0F, 450.0F, MainScreen.drawScale);
		}
		// The daily claim button for day index loadingSpeed is shown only for days 0 to 2 that are
		// not yet claimed.
		if (GameView.loadingSpeed < 3) {
			if (GameView.saveData.dailyClaimed[GameView.loadingSpeed] == 0)
				game.mainScreen.drawAnimatedButton(eventIconImage,
						GameView.loadingSpeed + 21, 57.0F, 366.0F, 356, 0);
		}
	}

	/**
	 * Paints back to front: background, season overlay, character backdrop, character, units and
	 * HUD. drawSlots is not called here; it runs through drawButtons.
	 */
	public void draw() {
		graphics.drawAnimFrame(backgroundTexture, 0, 0, bgFrame);
		graphics.drawAnimFrame(seasonTexture, 0, 0, seasonFrame);
		graphics.drawAnimFrame(characterBgTexture, 0, 0,
				characterBgFrame);
		if (game.playerData.heroIndex == 0) {
			graphics.drawAnimFrame(characterTexture, 0, 0,
					characterFrame);
		} else {
			// The second hero's character sheet is drawn 117 pixels lower.
			graphics.drawAnimFrame(characterTexture, 0, 117,
					characterFrame);
		}
		drawUnits();
		drawHud();
	}

	public void update() {
		// The post-increment compares the old value. With 10 frames, frame 9 passes the test and
		// resets to 0, so the loop covers 0 to 9.
		if (bgFrame++ >= backgroundTexture.frameCount - 1)
			bgFrame = 0;
		if (seasonFrame++ >= seasonTexture.frameCount - 1)
			seasonFrame = 0;
		if (characterFrame++ >= characterTexture.frameCount - 1)
			characterFrame = 0;
		waveAngle += 1.5F;
		if (waveAngle > 360.0F)
			waveAngle -= 360.0F;
		if (characterBgFrame++ >= characterBgTexture.frameCount - 1)
			characterBgFrame = 0;
		if (!bobDown) {
			bobOffset += 0.3F;
			if (bobOffset > 7.0F)
				bobDown = true;
		} else {
			bobOffset -= 0.3F;
			if (bobOffset < 0.0F) {
				bobDown = false;
			}
		}
		float speed;
		// Once the wait drops below zero, the phase counts up each frame. When it exceeds 24, both
		// counters restart with a new random(200) + 200 wait.
		if (shimmer[0]-- < 0) {
			if (shimmer[1]++ > 24) {
				shimmer[0] = (MathUtil.random(200) + 200);
				shimmer[1] = 0;
			}
		}
		// Each eased value moves a third of its remaining distance when that is 10 or more, half
		// when it is between 2 and 10, and snaps when it is under 2. For the banner, 1200 toward
		// 976 is 224 away, so the first step moves about 74.7 to 1125.3.
		if (feverPhase == 1) {
			if (bannerX > bannerTargetX[1]) {
				if (bannerX - bannerTargetX[1] < 2.0F) {
					bannerX = bannerTargetX[1];
				} else if (bannerX - bannerTargetX[1] < 10.0F) {
					bannerX -= (bannerX - bannerTargetX[1]) / 2.0F;
				} else {
					bannerX -= (bannerX - bannerTargetX[1]) / 3.0F;
				}
			}
			// After 1200 frames of phase 1, the phase becomes 2 and the banner eases back out.
			if (feverTimer < 1200) {
				feverTimer += 1;
				if (feverTimer == 1200) {
					feverPhase = 2;
				}
			}
		} else if (bannerX < bannerTargetX[0]) {
			if (bannerTargetX[0] - bannerX < 2.0F) {
				bannerX = bannerTargetX[0];
			} else if (bannerTargetX[0] - bannerX < 10.0F) {
				bannerX += (bannerTargetX[0] - bannerX) / 2.0F;
			} else {
				bannerX += (bannerTargetX[0] - bannerX) / 3.0F;
			}
		}
		for (int stage = 0; stage < 7; stage++) {
			// Auto scroll eases each slot toward its open entry, stage + 1, while the slot is
			// still below that y. Otherwise the y eases back toward the resting entry 0.
			if (isAutoScroll) {
				if (slotY[stage] > slotTargetY[(stage + 1)]) {
					if (slotY[stage] - slotTargetY[(stage + 1)] < 2.0F) {
						slotY[stage] = slotTargetY[(stage + 1)];
					} else if (slotY[stage] - slotTargetY[(stage + 1)] < 10.0F) {
						slotY[stage] -= (slotY[stage] - slotTargetY[(stage + 1)])
								/ 2.0F;
					} else {
						slotY[stage] -= (slotY[stage] - slotTargetY[(stage + 1)])
								/ 3.0F;
					}
					speed = Math.abs(slotTargetX[(stage + 1)]
							- slotX[stage]);
					if (speed < 2.0F) {
						slotX[stage] = slotTargetX[(stage + 1)];
					} else if (speed < 10.0F) {
						slotX[stage] -= (slotX[stage] - slotTargetX[(stage + 1)]) / 2.0F;
					} else {
						slotX[stage] -= (slotX[stage] - slotTargetX[(stage + 1)]) / 3.0F;
					}
				}
			} else {
				if (slotY[stage] < slotTargetY[0]) {
					if (slotTargetY[0] - slotY[stage] < 2.0F) {
						slotY[stage] = slotTargetY[0];
					} else if (slotTargetY[0] - slotY[stage] < 10.0F) {
						slotY[stage] += (slotTargetY[0] - slotY[stage]) / 2.0F;
					} else {
						slotY[stage] += (slotTargetY[0] - slotY[stage]) / 3.0F;
					}
				}
				if (slotX[stage] != slotTargetX[0]) {
					speed = Math.abs(slotTargetX[(stage + 1)]
							- slotX[stage]);
					if (speed < 2.0F) {
						slotX[stage] = slotTargetX[0];
					} else if (speed < 10.0F) {
						slotX[stage] += (slotTargetX[(stage + 1)] - slotX[stage]) / 2.0F;
					} else {
						slotX[stage] += (slotTargetX[(stage + 1)] - slotX[stage]) / 3.0F;
					}
				}
			}
		}
		// An open hero row moves each entry right toward heroSlideTargetX[i + 1]; subtracting a
		// negative difference adds distance. A closed row eases back to x 57.
		for (int i = 0; i < heroSlotCount; i++) {
			if (eventIconState1 > 0) {
				if (heroSlideX[i] < heroSlideTargetX[(i + 1)]) {
					speed = Math.abs(heroSlideTargetX[(i + 1)]
							- heroSlideX[i]);
					if (speed < 2.0F) {
						heroSlideX[i] = heroSlideTargetX[(i + 1)];
					} else if (speed < 10.0F) {
						heroSlideX[i] -= (heroSlideX[i] - heroSlideTargetX[(i + 1)]) / 2.0F;
					} else {
						heroSlideX[i] -= (heroSlideX[i] - heroSlideTargetX[(i + 1)]) / 3.0F;
					}
				}
			} else if (heroSlideX[i] > heroSlideTargetX[0]) {
				if (heroSlideX[i] - heroSlideTargetX[0] < 2.0F) {
					heroSlideX[i] = heroSlideTargetX[0];
				} else if (heroSlideX[i] - heroSlideTargetX[0] < 10.0F) {
					heroSlideX[i] += (heroSlideTargetX[0] - heroSlideX[i]) / 2.0F;
				} else {
					heroSlideX[i] += (heroSlideTargetX[0] - heroSlideX[i]) / 3.0F;
				}
			}
		}
		// The skill row uses the same targets and rules as the hero row, driven by
		// eventIconState2.
		for (int i = 0; i < skillSlotCount; i++) {
			if (eventIconState2 > 0) {
				if (skillSlideX[i] < heroSlideTargetX[(i + 1)]) {
					speed = Math.abs(heroSlideTargetX[(i + 1)]
							- skillSlideX[i]);
					if (speed < 2.0F) {
						skillSlideX[i] = heroSlideTargetX[(i + 1)];
					} else if (speed < 10.0F) {
						skillSlideX[i] -= (skillSlideX[i] - heroSlideTargetX[(i + 1)]) / 2.0F;
					} else {
						skillSlideX[i] -= (skillSlideX[i] - heroSlideTargetX[(i + 1)]) / 3.0F;
					}
				}
			} else if (skillSlideX[i] > heroSlideTargetX[0]) {
				if (skillSlideX[i] - heroSlideTargetX[0] < 2.0F) {
					skillSlideX[i] = heroSlideTargetX[0];
				} else if (skillSlideX[i] - heroSlideTargetX[0] < 10.0F) {
					skillSlideX[i] += (heroSlideTargetX[0] - skillSlideX[i]) / 2.0F;
				} else {
					skillSlideX[i] += (heroSlideTargetX[0] - skillSlideX[i]) / 3.0F;
				}
			}
		}
		// The achievement panel eases to 975 while open and back to 1065 while closed.
		if (isAchievementMode) {
			if (panelX > panelTargetX[1]) {
				if (panelX - panelTargetX[1] < 2.0F) {
					panelX = panelTargetX[1];
				} else if (panelX - panelTargetX[1] < 10.0F) {
					panelX -= (panelX - panelTargetX[1]) / 2.0F;
				} else {
					panelX -= (panelX - panelTargetX[1]) / 3.0F;
				}
			}
		} else if (panelX < panelTargetX[0]) {
			if (panelTargetX[0] - panelX < 2.0F) {
				panelX = panelTargetX[0];
			} else if (panelTargetX[0] - panelX < 10.0F) {
				panelX += (panelTargetX[0] - panelX) / 2.0F;
			} else {
				panelX += (panelTargetX[0] - panelX) / 3.0F;
			}
		}
		String filename;
		// An active gem plays its range once. At dailyGemFrameEnd it swaps to the unnumbered
		// sheet, resets to frame 0 and takes its start from DAILY_FRAMES row 2. An inactive gem
		// loops from its start to its end.
		if (isDailyGemActive) {
			if (dailyGemFrame >= dailyGemFrameStart) {
				dailyGemFrame += 1;
				if (dailyGemFrame == dailyGemFrameEnd) {
					ResourceLoader.release(dailyGemTexture);
					dailyGemTexture = null;
					dailyGemTexture = new SpriteList();
					filename = "dailygemfxg.fda";
					ResourceLoader.load(dailyGemTexture, filename);
					dailyGemFrame = 0;
					dailyGemFrameStart = GameConfig2.DAILY_FRAMES[2][0];
				}
			}
		} else if (dailyGemFrame++ >= dailyGemFrameEnd) {
			dailyGemFrame = dailyGemFrameStart;
		}
		// The daily effect follows the same pattern as the gem but reloads the same file name.
		if (isDailySeActive) {
			if (dailySeFrame >= dailySeFrameStart) {
				dailySeFrame += 1;
				if (dailySeFrame == dailySeFrameEnd) {
					ResourceLoader.release(dailySeTexture);
					dailySeTexture = null;
					dailySeTexture = new SpriteList();
					filename = "dailygem_se.fda";
					ResourceLoader.load(dailySeTexture, filename);
					dailySeFrame = 0;
					dailySeFrameStart = GameConfig2.DAILY_FRAMES[2][0];
				}
			}
		} else if (dailySeFrame++ >= dailySeFrameEnd) {
			dailySeFrame = dailySeFrameStart;
		}
		// When the range DAILY_FRAMES... the range TICKET_FRAMES row 2 finishes, playback switches
		// to row 3, so row 2 plays once before row 3 loops. Other rows simply loop.
		if (cloudFrame++ >= cloudEnd) {
			if (cloudEnd == GameConfig2.TICKET_FRAMES[2][1]) {
				cloudStart = GameConfig2.TICKET_FRAMES[3][0];
				cloudEnd = GameConfig2.TICKET_FRAMES[3][1];
			}
			cloudFrame = cloudStart;
		}
		updateUnits();
		// Both flags are cleared before their reset runs, so each request is handled once.
		if (needGemFxReset) {
			needGemFxReset = false;
			resetDailyGem();
		}
		if (needSeReset) {
			needSeReset = false;
			resetDailySe();
		}
		if (animFrame++ >= fxTexture.frameCount - 1)
			animFrame = 0;
		if (noticeTimer > 0) {
			noticeTimer -= 1;
		}
	}

	/**
	 * Reloads the numbered gem sheet for the current dailyGemIndex and plays the whole sheet, from
	 * 0 to frameCount - 1. The index is advanced afterwards, so the file name uses the old value;
	 * index 0 loads the sheet numbered DEFAULT_COUNTS[0], and the next reset uses entry 1.
	 */
	public void resetDailyGem() {
		ResourceLoader.release(dailyGemTexture);
		dailyGemTexture = null;
		dailyGemTexture = new SpriteList();
		String filename = String
				.format("dailygemfxg%03d.fda",
						new Object[] { Integer
								.valueOf(GameConfig2.DEFAULT_COUNTS[GameView.saveData.dailyGemIndex]) });
		ResourceLoader.load(dailyGemTexture, filename);
		isDailyGemActive = true;
		dailyGemFrameStart = 0;
		dailyGemFrameEnd = (dailyGemTexture.frameCount - 1);
		GameView.saveData.dailyGemIndex += 1;
	}

	/**
	 * Reloads the fixed effect sheet and plays all of its frames. It advances dailySeIndex, which
	 * does not affect the file name.
	 */
	public void resetDailySe() {
		ResourceLoader.release(dailySeTexture);
		dailySeTexture = null;
		dailySeTexture = new SpriteList();
		String filename = "dailygem_se.fda";
		ResourceLoader.load(dailySeTexture, filename);
		isDailySeActive = true;
		dailySeFrameStart = 0;
		dailySeFrameEnd = (dailySeTexture.frameCount - 1);
		GameView.saveData.dailySeIndex += 1;
	}

	/**
	 * Maps the button ids registered in drawHud, drawSlots and onTouch to actions. Most either set
	 * mainScreen.nextState and clear pendingOpen, open a popup or prompt by id, or switch
	 * MessageDialog.currentScene after unloading the lobby sheets.
	 */
	public void handleButton(int var) {
		switch (var) {
		case 30:
			isAutoScroll = (!isAutoScroll);
			break;
		case 31:
			// Leaving for state 100 first sends an empty subject and turns pinging off, if pinging
			// was enabled.
			game.mainScreen.nextState = 100;
			if (NetworkState.pingEnabled) {
				NetworkFacade.sendSubject("");
				NetworkState.pingEnabled = false;
			}
			game.mainScreen.pendingOpen = false;
			MessageDialog.menuState = 0;
			break;
		case 32:
			game.overlay.setEnabled(true);
			// A scene change leaves the lobby, so the lobby sheets are released here; open() has
			// to reload them on return.
			MessageDialog.currentScene = 10;
			unloadTextures();
			game.mainScreen.pendingOpen = false;
			break;
		case 33:
			game.mainScreen.nextState = 14;
			game.mainScreen.pendingOpen = false;
			break;
		case 34:
			game.mainScreen.nextState = 15;
			game.mainScreen.pendingOpen = false;
			break;
		case 35:
			game.mainScreen.nextState = 20;
			game.mainScreen.pendingOpen = false;
			break;
		case 36:
			game.mainScreen.nextState = 21;
			game.mainScreen.pendingOpen = false;
			break;
		case 37:
			// Entry requires stage index 99, and for button 38 stage index 119, the same indexes
			// that stageNumbers gives slots 5 and 6.
			if (game.isUnlocked(99)) {
				game.mainScreen.nextState = 23;
				game.mainScreen.pendingOpen = false;
			} else {
				MessageDialog.showMessage("100\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc785\uc7a5 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
						1);
			}
			break;
		case 38:
			if (game.isUnlocked(119)) {
				game.mainScreen.nextState = 24;
				game.mainScreen.pendingOpen = false;
			} else {
				MessageDialog.showMessage("120\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc785\uc7a5 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
						1);
			}
			break;
		case 39:
			MessageDialog.game.popupScreen.show(114);
			break;
		case 40:
			game.mainScreen.nextState = 7;
			game.mainScreen.pendingOpen = false;
			break;
		case 43:
			Glink.startNotice(GameView.activityRef);
			break;
		case 45:
			MessageDialog.game.popupScreen.show(33);
			break;
		case 47:
			MessageDialog.game.popupScreen.show(25);
			break;
		case 48:
			game.prompt.popupId = GameView.popupIds[5];
			game.prompt.open(20);
			break;
		case 265:
			GameView.uiManager.prompt.popupId = GameView.popupIds[0];
			game.prompt.keepOpen = true;
			game.prompt.open(20);
			break;
		case 356:
			if (GameView.loadingSpeed < 3) {
				GameView.uiManager.prompt.popupId = GameView.popupIds[(GameView.loadingSpeed + 5)];
				game.prompt.open(20);
			}
			break;
		case 360:
		case 361:
		case 362: {
			// Ids 360 to 362 map to generals 0 to 2. A tap restarts speech only after 30 frames of
			// the previous line, and the line comes from the custom speech table.
			int default_selection = var - 360;
			if (speechTimer[default_selection] >= 30) {
				speechIndex[default_selection] = MathUtil.random(GameConfig2.SPEECH_LINES[GameView.language].length);
				speechTimer[default_selection] = 0;
				speechIsCustom[default_selection] = true;
			}
		}
			break;
		case 370:
			if (NetworkState.pingEnabled) {
				NetworkFacade.sendSubject("");
				NetworkState.pingEnabled = false;
			}
			MessageDialog.currentScene = 11;
			unloadTextures();
			game.mainScreen.pendingOpen = false;
			break;
		case 371:
			game.nodeScreen.openQuests();
			MessageDialog.currentScene = 12;
			unloadTextures();
			game.mainScreen.pendingOpen = false;
			break;
		case 372:
			game.eventScreen.openEvent();
			MessageDialog.currentScene = 13;
			unloadTextures();
			game.mainScreen.pendingOpen = false;
			break;
		case 373:
			MessageDialog.game.popupScreen.show(24);
			break;
		case 379:
			MessageDialog.game.popupScreen.show(255);
			break;
		case 422:
			// Language 0 sends one network request and language 1 another. Other languages do
			// nothing.
			switch (GameView.language) {
			case 0:
				NetworkFacade.requestSkipAll();
				break;
			case 1:
				NetworkFacade.requestLoad();
			}
			break;
		case 423:
			MessageDialog.game.popupScreen.show(37);
			break;
		case 424:
			NetworkFacade.requestCancel();
			break;
		case 425:
			MessageDialog.game.popupScreen.show(264);
			break;
		case 426:
			NetworkFacade.requestTerminate();
			break;
		case 500:
			MessageDialog.game.popupScreen.show(110);
			break;
		case 590:
			// Toggles the panel and starts connecting the Google API client if it is not
			// connected. The achievements screen itself opens only through button 591.
			isAchievementMode = (!isAchievementMode);
			if (!MessageDialog.game.googleApiClient.isConnected()) {
				MessageDialog.game.googleApiClient.connect();
			}
			break;
		case 591:
			if (MessageDialog.game.googleApiClient.isConnected()) {
				// Uses request code 10001, the same value as achievementRequestCode, for the
				// result callback.
				GameView.activityRef.startActivityForResult(Games.Achievements
						.getAchievementsIntent(MessageDialog.game.googleApiClient), 10001);
			}
			break;
		case 675:
			eventIconState1 = ((eventIconState1 + 1) % 2);
			break;
		case 676:
			MessageDialog.game.popupScreen.show(256);
			break;
		case 677:
			MessageDialog.game.popupScreen.show(114);
			break;
		case 678:
			MessageDialog.game.popupScreen.show(165);
			break;
		case 685:
			eventIconState2 = ((eventIconState2 + 1) % 2);
			break;
		case 686:
			game.mainScreen.nextState = 16;
			game.mainScreen.pendingOpen = false;
			break;
		case 687:
			MessageDialog.game.popupScreen.show(113);
			break;
		case 688:
			GameView.uiManager.prompt.popupId = GameView.popupIds[0];
			game.prompt.open(20);
			break;
		case 689:
			MessageDialog.game.popupScreen.show(257);
			break;
		case 690:
			// Opens the purchase prompt only when freeRolls is 0. Otherwise it shows a
			// one-time-purchase message.
			if (GameView.saveData.freeRolls == 0) {
				GameView.uiManager.prompt.popupId = GameView.popupIds[1];
				game.prompt.open(20);
			} else {
				MessageDialog.showMessage("\uac8c\ub9b4\ub77c \uc0c1\ud488\uc740 \ud55c\ubc88\ub9cc \uad6c\ub9e4\uac00 \uac00\ub2a5\ud569\ub2c8\ub2e4.", 1);
			}
			break;
		case 691:
			MessageDialog.game.popupScreen.show(255);
			break;
		case 692:
			GameView.uiManager.prompt.popupId = GameView.popupIds[2];
			game.prompt.keepOpen = true;
			game.prompt.open(20);
			break;
		case 699:
			GameView.uiManager.prompt.popupId = GameView.popupIds[5];
			game.prompt.keepOpen = true;
			game.prompt.open(20);
			break;
		case 700:
			if (game.isUnlocked(49)) {
				game.mainScreen.nextState = 17;
				game.mainScreen.pendingOpen = false;
			} else {
				MessageDialog.showMessage("50\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 \uc774\ud6c4 \uc774\uc6a9\ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", 1);
			}
			break;
		case 727:
			// Sends the invite request when one is ready. Otherwise it starts the 300-frame notice
			// shown in drawHud.
			if (isInviteReady)
				NetworkFacade.requestInvite();
			else {
				noticeTimer = 300;
			}
			break;
		case 807:
			GameView.uiManager.prompt.popupId = GameView.popupIds[8];
			GameView.uiManager.prompt.forceShow = true;
			game.prompt.open(20);
			break;
		}
	}

	/**
	 * Registers hit areas only for press events, state 0. Each touchButton call passes the id that
	 * handleButton later receives.
	 */
	public void onTouch(TouchEvent e) {
		if (e.state == 0) {
			for (int i = 0; i < 7; i++) {
				// A slot is touchable only after it has arrived exactly at its open y, not while
				// it is moving.
				if (slotY[i] == slotTargetY[(i + 1)]) {
					game.mainScreen.touchButton(mainImage, i + 24, slotX[i],
							slotY[i], i + 32, e);
				}
			}
			for (int i = 0; i < 2; i++) {
				game.mainScreen.touchButton(mainImage, i + 6,
						770 + i * 190, 592.0F, i + 30, e);
			}
			for (int i = 0; i < 4; i++) {
				game.mainScreen.touchButton(mainImage, i + 1,
						585 + i * 113, 78.0F, i + 370, e);
			}
			if (GameView.saveData.eventAExpire < GameView.nowMillis) {
				game.mainScreen.touchButton(
						game.mainScreen.eventBannerTexture, 6, 1046.0F,
						432.0F, 45, e);
			} else if (GameView.saveData.eventAState != 1) {
				game.mainScreen.touchButton(
						game.mainScreen.eventBannerTexture, 7, 1046.0F, 432.0F, 422, e);
			}
			// The ticket cloud uses id 425 when the ticket has expired and 426 while it runs. No
			// area is registered once the season has ended.
			if ((!isTicketActive) || (ticketEndTime >= GameView.nowMillis)) {
				if (ticketEndTime < GameView.nowMillis) {
					game.mainScreen.touchButton(
							game.mainScreen.eventBannerTexture, 32, 926.0F,
							432.0F, 425, e);
				} else if (!isSeasonEnded) {
					game.mainScreen.touchButton(
							game.mainScreen.eventBannerTexture, 32, 926.0F,
							432.0F, 426, e);
				}
			}
			game.mainScreen.touchButton(mainImage, 8, 472.0F,
					79.0F, 43, e);
			game.mainScreen.touchButton(eventIconImage, 20, 74.0F,
					72.0F, 265, e);
			if (GameView.saveData.bannerStage < 2) {
				if (GameView.bannerStartTime <= GameView.nowMillis) {
					game.mainScreen.touchButton(
							game.mainScreen.eventBannerTexture, 15, 933.0F,
							132.0F, 500, e);
				}
			}
			game.mainScreen.touchButton(mainImage, 23, 50.0F,
					454.0F, 700, e);
			game.mainScreen.touchButton(GameView.commonImage, 35, 1034.0F,
					75.0F, 47, e);
			game.mainScreen.touchButton(eventIconImage,
					eventIconState1 + 0, 57.0F, 172.0F, 675, e);
			if (eventIconState1 > 0) {
				for (int i = 0; i < heroSlotCount; i++) {
					game.mainScreen.touchButton(eventIconImage,
							i + 2, heroSlideX[i], 178.0F, i + 676, e);
				}
			}
			game.mainScreen.touchButton(eventIconImage,
					eventIconState2 + 10, 57.0F, 272.0F, 685, e);
			if (!isEventHidden) {
				game.mainScreen.touchButton(eventIconImage, 29,
						900.0F, 137.0F, 727, e);
			}
			if (eventIconState2 > 0) {
				for (int i = 0; i < skillSlotCount; i++) {
					game.mainScreen.touchButton(eventIconImage,
							i + 12, skillSlideX[i], 278.0F, i + 686, e);
				}
			}
			// The hit box of each loaded general is 120 by 160 pixels, centered on its x and
			// extending upward from its y. It selects id 360 + i only when no other button is
			// already selected.
			for (int i = 0; i < 3; i++) {
				if (soldierTextures[(i + 3)] != null) {
					if ((game.mainScreen.selectedId == -1)
							&& (MathUtil.isInRect(units[(i + 3)].x - 60.0F, units[(i + 3)].y - 160.0F, 120.0F, 160.0F, e.posX, e.posY))) {
						game.mainScreen.selectButton(i + 360);
					}
				}
			}
			if (GameView.loadingSpeed < 3) {
				if (GameView.saveData.dailyClaimed[GameView.loadingSpeed] == 0)
					game.mainScreen.touchButton(
							eventIconImage, GameView.loadingSpeed + 21, 57.0F, 366.0F, 356, e);
			}
			if ((GameView.screenMode == 0) || (GameView.screenMode == 2)) {
				// The inner achievement button accepts touches only when the panel sits exactly at
				// its open x.
				if (panelX == panelTargetX[1]) {
					game.mainScreen.touchButton(mainImage, 33,
							panelX, 288.0F, 591, e);
				}
				game.mainScreen.touchButton(mainImage, 31,
						1063.0F, 293.0F, 590, e);
			}
		}
	}

	// Entry points of menu scene 0 (MainScreen).

	int pressTicks;

	/**
	 * The order matters: resetState builds units from the soldier and general data, and drawing
	 * needs both the sheets and the units.
	 */
	public void open() {
		loadBackground();
		loadTextures();
		resetState();
	}

	/**
	 * Releases both the lobby sheets and the background pair; open() must run before the next
	 * draw.
	 */
	public void close() {
		unloadTextures();
		unloadBackground();
	}

	/**
	 * Slot and event buttons are drawn through this call, separately from draw().
	 */
	public void drawButtons() {
		drawSlots();
	}

	public void setPressTicks(int ticks) {
		pressTicks = ticks;
	}

	/** A purchase changed the rewards: the lobby reads its reward badges again. */
	public static boolean needRewardRefresh;
	/** The watchdog asks the lobby to read its data again. */
	public boolean refreshRequested;
}
