/*
 * Runs the guild menu as a page machine keyed by the static nextScreen: 0 candidate list, 1 create
 * form, 2 another guild's info, 3 raid, 4 own guild, 5 compact candidate list, 6 ranking, 8
 * management, with 7 and 10 handed to healthMenu and listScreen. draw, update, onTouch and
 * onButton each switch on that value. changeScreen is the one route between pages: it undoes the
 * outgoing page's panel or menu state before preparing the incoming one. Four RosterSorter objects
 * hold row order and scroll state for the lists, and public static pending flags queue work that
 * update applies and clears on its next call. Sheets must be loaded by loadAssets or
 * loadAndEnterRaid before draw, and releaseAssets frees them and leaves nextScreen at -1.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.data.GameData;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.war.WarTimer;

import java.util.ArrayList;

/**
 * Page state is split in two. nextScreen, lastScreen, the edit fields and every pending flag are
 * static and shared by all instances. Scroll state, animation frames and loaded sheets belong to
 * the instance, so a second instance shares the current page but not what is drawn for it.
 */
public class GuildScreen {

	MessageDialog game;
	SpriteRenderer batch;
	TextRenderer textRenderer;
	public int pageIndex;
	public int viewMode;
	/**
	 * Scroll state for the raid page's horizontal strip of member cards, stepped by
	 * ScrollMotion.step on page 3. Index 0 is subtracted from the first card's x. Index 1 is set
	 * by updateHeroScroll and must be above 0 before touchRaid starts a drag. Index 2 receives
	 * drag deltas, and index 3 is zeroed on each drag move.
	 */
	public float[] sliderOffsets;
	public int unusedIndex;
	/**
	 * Picks the highlighted tab. changeScreen sets 0 for page 3, 1 for page 4, 2 for page 6, 3 for
	 * page 7 and 4 for page 8. Value 3 hides the tab row entirely, and value 4 matches none of the
	 * four tabs, so on page 8 every tab uses the unselected frame 15.
	 */
	int subTab;
	/**
	 * Rows of pages 0 and 5, drawn in list order. Row button ids 20000 plus index map back into
	 * this list in onButton unless page 6 is showing.
	 */
	public ArrayList<CandidateEntry> guildCandidates;
	/**
	 * Rows of page 6. drawRankRow prints each row's place as its list index plus one, so the
	 * list's own order is the ranking shown.
	 */
	public ArrayList<CandidateEntry> rankingEntries;
	public ArrayList<MemberEntry> memberEntries;
	/**
	 * Index 0 serves the candidate lists (pages 0 and 5), 1 the member ranking of the guild shown
	 * on pages 2 and 4, 2 the guild ranking (page 6), and 3 the management member list (page 8).
	 * Each holds sortLimit, size, an order array, bounds and scores.
	 */
	RosterSorter[] listScrollers;
	/**
	 * Notice text that update copies into guildDescription and loginState.state, but only while
	 * hasPendingEdit is set.
	 */
	public static String pendingGuildName;
	/**
	 * When set, update applies pendingEmblemId, pendingGuildType and pendingGuildName to both
	 * loginState and the edit fields, so the management page sees no unsaved change afterwards.
	 */
	public static boolean hasPendingEdit = false;
	/**
	 * A requested page, or -1 for none. update calls changeScreen only when it differs from
	 * nextScreen, and clears it in both cases.
	 */
	public static int pendingScreen = -1;
	/**
	 * Honoured only while page 8 is showing: update then moves to page 0 and calls
	 * dialogs.open(-1).
	 */
	public static boolean pendingBack = false;
	/**
	 * update calls dialogs.open(-1) for this flag. It wins over pendingOpenAlert in the same
	 * update, which then waits until the next one.
	 */
	public static boolean pendingCloseAlert = false;
	public static boolean pendingOpenAlert = false;
	public static long lastUpdateTime = 0L;
	/**
	 * Raid status read across the page. 1 dims and disables the attack button and shows the
	 * settlement countdown and text. 2 draws the approaching view (drawRaidComing) in place of the
	 * raid view and disables raid touches. The constructor's -1 behaves like a running raid except
	 * that the attack button is not registered.
	 */
	public static int guildState;
	public static boolean guildDirty = false;
	/**
	 * Set by loadAssets when guildState is 2. update then calls loadRaidThumbnail, which swaps the
	 * tier-based thumbnail for one picked by rank.
	 */
	public static boolean pendingThumbnailUpdate = false;
	/**
	 * Applied by update through reloadThumbnail. That check runs after the pendingThumbnailUpdate
	 * one, so when both are set the tier-based sheet is the one left loaded.
	 */
	public static boolean pendingRaidIcon = false;
	/**
	 * update passes loginState to PartyData.refresh once and clears the flag.
	 */
	public static boolean pendingGuildSync = false;
	public static int pendingEmblemId;
	public static int pendingGuildType;
	public int lastTab;
	public static int selectedTab;
	public static int previousScreen;
	public static int currentScreen;
	/**
	 * Id of the row button under the finger when the press began: 20000, 21000, 22000 or 23000
	 * plus a row index, or -1. A release presses it only if the same id is still under the finger,
	 * and a drag of 6 px or more on the lists (5 px on the raid strip) resets it to -1.
	 */
	int touchedIndex;
	/**
	 * Frame of guildBackground drawn by drawHeader. update advances it and wraps it after the last
	 * frame.
	 */
	int animFrame;
	/**
	 * Index 0 counts update calls on page 4 down to the next shake. Index 1 counts the frames of a
	 * shake, which drawMyGuild turns into the check-in button's angle.
	 */
	private int[] idleTimers;
	/**
	 * drawRankingView draws the own-guild row above the ranking only while this is above 0, using
	 * rankIconId, rankLabel and rankValue.
	 */
	public static long rankTime;
	/** Score of the top guild the server last reported; the lobby shows it when above 0. */
	public static long topGuildValue;
	public static String rankLabel;
	public static int rankIconId;
	public static int rankValue;
	/**
	 * Raid row and column picked from loginState.rank by loadRaidThumbnail. drawRaidComing uses
	 * them for the level text and the stat lookup, at index row*5 + column.
	 */
	int raidRow;
	int raidCol;
	/**
	 * Frame of raidComingImage. update advances it only while guildState is 2.
	 */
	int comingFrame;
	/**
	 * Row and 1-based level derived from loginState.rank. They pick the stage icon (frame stageRow
	 * + 57) and the raidNames entry in drawRaidView.
	 */
	int stageRow;
	int stageLevel;
	/**
	 * Frame of warEffectImage on page 4, advanced once per update and wrapped by the list's
	 * frameCount.
	 */
	int flagFrame;
	/**
	 * enter opens page 4 when this is false and page 3 when it is true.
	 */
	public static boolean guildListLoaded;
	/**
	 * Six static effect slots, one per RaidLayout.attackerPositions row. A slot is drawn only
	 * while its pageId is above 0, and its score field is reused as that slot's animation frame.
	 */
	public static PageCache[] attackEffects;
	/**
	 * Emblem carousel offset. It is 0 at rest; buttons 430 and 431 set -1 or +1, and update eases
	 * it toward -60 or +60 before stepping emblemIndex and returning to 0. touchManage ignores the
	 * arrows until it is 0 again.
	 */
	private float emblemScroll;
	/**
	 * Horizontal slide of the check-in button. enter sets it to 300 and update shrinks it to 0.
	 */
	private float bounceOffset;
	/**
	 * Small sway subtracted from the check-in frame's x once the slide ends. It rises to 10.5 and
	 * falls to -0.5 in steps of 0.5, with bounceDown giving the direction.
	 */
	private float bounceAmplitude;
	private boolean bounceDown;
	/**
	 * True when a press on page 3 landed on the member-card strip with room to scroll. Only then
	 * do move events drag sliderOffsets.
	 */
	private boolean touchingHeroSlot;
	private boolean scrollLock;
	/**
	 * Sheets created by loadAssets or loadAndEnterRaid and nulled by releaseAssets. Draw code
	 * reads their frames directly, so it must not run between a release and the next load.
	 */
	ImageSheet guildImage;
	ImageSheet raidDefaultImage;
	SpriteList guildBackground;
	ImageSheet thumbnailImage;
	SpriteList raidInProgressImage;
	SpriteList raidComingImage;
	SpriteList warEffectImage;
	public static final int MODE_LIST = 0;
	public static final int MODE_CREATE = 1;
	public static final int MODE_JOIN = 2;
	public static final int MODE_MEMBERS = 3;
	public static final int MODE_RANKING = 4;
	/**
	 * nextScreen is the page currently shown, -1 when none, and lastScreen the one before it. Only
	 * changeScreen, enter, loadAndEnterRaid and releaseAssets write them.
	 */
	public static int lastScreen;
	public static int nextScreen;
	/**
	 * Working copies for the management page, loaded from loginState by changeScreen(8).
	 * drawManageView compares them with loginState to pick the save button's frame, and button 199
	 * does the same check. guildTypeIndex is also the create page's join-type choice.
	 */
	public static int emblemIndex;
	public static int guildTypeIndex;
	public static String guildDescription;
	
	public GuildScreen(MessageDialog game) {
		this.sliderOffsets = new float[5];
		this.game = game;
		this.batch = this.game.renderer;
		this.textRenderer = this.game.textRenderer;
		this.guildCandidates = new ArrayList();
		this.rankingEntries = new ArrayList();
		this.memberEntries = new ArrayList();
		this.listScrollers = new RosterSorter[4];
		this.idleTimers = new int[2];
		this.listScrollers[0] = new RosterSorter();
		this.listScrollers[1] = new RosterSorter();
		this.listScrollers[2] = new RosterSorter();
		this.listScrollers[3] = new RosterSorter();
		// Lists 0 and 2, whose rows span the full 720-wide clip at x 91, get 718. Lists 1 and 3
		// get 586. Every list passes the same 1, 384 and 64 for the other arguments.
		RosterSorter.setRange(this.listScrollers[0], 1, 384, 718.0F, 64.0F);
		RosterSorter.setRange(this.listScrollers[1], 1, 384, 586.0F, 64.0F);
		RosterSorter.setRange(this.listScrollers[2], 1, 384, 718.0F, 64.0F);
		RosterSorter.setRange(this.listScrollers[3], 1, 384, 586.0F, 64.0F);
		// attackEffects is static, so building a GuildScreen replaces the slots for every instance
		// and clears any effect in progress.
		attackEffects = new PageCache[6];

		int i = 0;
		while (i < attackEffects.length) {
			attackEffects[i] = new PageCache();
			++i;
		}

		// Static page state is reset here. guildState -1 makes the raid page draw the normal raid
		// view until the real state arrives.
		guildListLoaded = false;
		selectedTab = 0;
		this.lastTab = 0;
		guildState = -1;
	}
	
	/**
	 * Called when the menu opens. It sends a player without a guild (guildId 0 or less) to the
	 * candidate list, and a member to page 4 or page 3, then resets the check-in button's slide,
	 * shake and animation counters.
	 */
	public void enter() {
		lastScreen = -1;
		// Both are cleared first so changeScreen below has no outgoing page to undo. With
		// nextScreen at -1, changeScreen(0) also sends PacketSender.sendNote("").
		nextScreen = -1;
		int i = 0;
		if (GameView.loginState.guildId <= 0L) {
			if (this.guildCandidates.size() <= 0) {
				// This request goes out only when no candidates are held yet.
				PacketSender.sendNote("");
			}

			changeScreen(0);
			guildTypeIndex = 0;
			this.updateCandidateList();
			// playEffect(500, 40, 0) runs only when save flag bit 4 is set, checked with
			// MathUtil.hasFlag.
			if (MathUtil.hasFlag(GameView.saveData.flags, 4)) {
				MessageDialog.game.playEffect(500, 40, 0);
			}
		} else {
			if (!guildListLoaded) {
				changeScreen(4);
			} else {
				changeScreen(3);
			}

			// i is still 0 here, so both requests carry 0.
			PacketSender.sendIndex(i);
			PacketSender.sendCode(i);
		}

		this.game.selectedTab = 3;
		// The check-in button starts 300 px to the right and slides in. update removes a quarter
		// of the remaining distance each frame: 300, 225, 168.75 and so on. It snaps to 0 once
		// below 0.5, which takes 23 updates.
		this.bounceOffset = 300.0F;
		// The first shake comes after 200 plus MathUtil.randomInt(200) page-4 updates.
		// idleTimers[1] stays 0 until then.
		this.idleTimers[0] = MathUtil.randomInt(200) + 200;
		this.idleTimers[1] = 0;
		this.bounceAmplitude = 0.0F;
		this.bounceDown = false;
		this.animFrame = 0;
		this.scrollLock = false;
		this.comingFrame = 0;
	}

	/**
	 * Rebuilds list 0 with the identity order, so candidates are shown exactly as received. Call
	 * it whenever guildCandidates changes size, because the draw and touch loops call
	 * guildCandidates.get(i) for every i below sortLimit.
	 */
	public void updateCandidateList() {
		this.listScrollers[0].sortLimit = this.guildCandidates.size();
		this.listScrollers[0].size = this.listScrollers[0].sortLimit;
		this.listScrollers[0].order = null;
		this.listScrollers[0].order = new int[this.listScrollers[0].sortLimit];

		for (int i = 0; i < this.listScrollers[0].sortLimit; ++i) {
			this.listScrollers[0].order[i] = i;
		}

		// Scroll bounds depend on the new row count, so they are recomputed only after sortLimit
		// and the order array are set.
		this.listScrollers[0].computeScrollBounds();
	}

	/**
	 * Fills list 1's order with member indexes sorted by contribution. changeScreen uses it for
	 * page 2 (loginStateB) and page 4 (loginState), and drawMyGuild calls it again when the member
	 * count no longer matches sortLimit.
	 */
	public void sortRanking(PartyData guild) {
		this.listScrollers[1].sortLimit = guild.members.size();
		this.listScrollers[1].size = this.listScrollers[1].sortLimit;
		this.listScrollers[1].order = null;
		this.listScrollers[1].order = new int[this.listScrollers[1].sortLimit];

		int i;
		for (i = 0; i < this.listScrollers[1].sortLimit; ++i) {
			this.listScrollers[1].order[i] = i;
		}

		// order members by contribution, highest first
		for (i = 0; i < this.listScrollers[1].sortLimit; ++i) {
			for (int j = i + 1; j < this.listScrollers[1].sortLimit; ++j) {
				// Example with contributions 5, 9, 7: order starts as 0,1,2. Pass 0 swaps to 1,0,2
				// (5 < 9), and pass 1 swaps to 1,2,0 (5 < 7), giving 9, 7, 5. Equal contributions
				// are never swapped against each other, because the test is strict.
				if (guild.members.get(this.listScrollers[1].order[i]).contribution < guild.members
						.get(this.listScrollers[1].order[j]).contribution) {
					int swap = this.listScrollers[1].order[i];
					this.listScrollers[1].order[i] = this.listScrollers[1].order[j];
					this.listScrollers[1].order[j] = swap;
				}
			}
		}

		this.listScrollers[1].computeScrollBounds();
	}

	/**
	 * Fills list 2 with the identity order over rankingEntries. The shown place is index plus one,
	 * so sorting here would change the places shown.
	 */
	public void buildRankingList() {
		this.listScrollers[2].sortLimit = this.rankingEntries.size();
		this.listScrollers[2].size = this.listScrollers[2].sortLimit;
		this.listScrollers[2].order = null;
		this.listScrollers[2].order = new int[this.listScrollers[2].sortLimit];

		for (int i = 0; i < this.listScrollers[2].sortLimit; ++i) {
			this.listScrollers[2].order[i] = i;
		}

		this.listScrollers[2].computeScrollBounds();
	}

	/**
	 * Sets the strip's scroll range from the member count, with cards 183 px apart and 1090 px
	 * visible. With 8 members it is 1464 - 1090 = 374. With 5 it is 915 - 1090 = -175, so
	 * touchRaid refuses to drag, and 6 members (8) is the smallest count that scrolls.
	 */
	public void updateHeroScroll() {
		this.sliderOffsets[1] = (float) (GameView.loginState.members.size() * 183);
		this.sliderOffsets[1] -= 1090.0F;
		// Rank is split into rows of five. For rank 12, stageRow = 11 / 5 = 2 and stageLevel = 11
		// % 5 + 1 = 2.
		this.stageRow = (GameView.loginState.rank - 1) / 5;
		this.stageLevel = (GameView.loginState.rank - 1) % 5 + 1;
	}

	/**
	 * Fills list 3 with the identity order over loginState.members. drawManageRow,
	 * findManageButton and the 21000 to 23999 buttons all index that member list directly, so the
	 * rows stay unsorted.
	 */
	public void buildMemberList() {
		this.listScrollers[3].sortLimit = GameView.loginState.members.size();
		this.listScrollers[3].size = this.listScrollers[3].sortLimit;
		this.listScrollers[3].order = null;
		this.listScrollers[3].order = new int[this.listScrollers[3].sortLimit];

		for (int i = 0; i < this.listScrollers[3].sortLimit; ++i) {
			this.listScrollers[3].order[i] = i;
		}

		this.listScrollers[3].computeScrollBounds();
	}

	/**
	 * Chooses the raid thumbnail from loginState.rank rather than from the tier. For rank 12,
	 * raidRow is 2 and raidCol is 1, and raid_thumbnail2.ida is loaded.
	 */
	public void loadRaidThumbnail() {
		this.raidRow = (GameView.loginState.rank - 1) / 5;
		this.raidCol = (GameView.loginState.rank - 1) % 5;
		// Java integer division truncates toward zero. Rank 0 gives row 0 but column -1, and rank
		// -5 gives row -1, so both values are clamped to 0.
		if (this.raidRow < 0) {
			this.raidRow = 0;
		}

		if (this.raidCol < 0) {
			this.raidCol = 0;
		}

		// The old sheet is released before a new one replaces it. %01d only sets a minimum width,
		// so row 12 still loads raid_thumbnail12.ida.
		ResourceLoader.release(this.thumbnailImage);
		this.thumbnailImage = null;
		this.thumbnailImage = new ImageSheet();
		ResourceLoader.load(this.thumbnailImage, String.format("raid_thumbnail%01d.ida", new Object[] { Integer.valueOf(this.raidRow) }));
	}

	/**
	 * Same swap as loadRaidThumbnail, but the sheet number comes from loginState.tier instead of
	 * the rank.
	 */
	public void reloadThumbnail() {
		ResourceLoader.release(this.thumbnailImage);
		this.thumbnailImage = null;
		this.thumbnailImage = new ImageSheet();
		ResourceLoader.load(this.thumbnailImage,
				String.format("raid_thumbnail%01d.ida", new Object[] { Integer.valueOf(GameView.loginState.tier) }));
	}

	/**
	 * Loads every sheet at once, with the thumbnail chosen by tier. It then prepares scene 5 and
	 * the two delegated pages (healthMenu for 7 and listScreen for 10). It does not change
	 * nextScreen.
	 */
	public void loadAssets() {
		this.guildImage = new ImageSheet();
		ResourceLoader.load(this.guildImage, "guild_img.ida");
		this.guildBackground = new SpriteList();
		ResourceLoader.load(this.guildBackground, "guild_bg.fda");
		this.raidDefaultImage = new ImageSheet();
		ResourceLoader.load(this.raidDefaultImage, "raid_default.ida");
		this.thumbnailImage = new ImageSheet();
		
		ResourceLoader.load(this.thumbnailImage,
			String.format("raid_thumbnail%01d.ida", Integer.valueOf(GameView.loginState.tier)));
		
		this.raidInProgressImage = new SpriteList();
		ResourceLoader.load(this.raidInProgressImage, "raid_ing.fda");
		this.raidComingImage = new SpriteList();
		ResourceLoader.load(this.raidComingImage, "raid_coming.fda");
		this.warEffectImage = new SpriteList();
		ResourceLoader.load(this.warEffectImage, "war_px.fda");
		// While a raid is approaching (state 2), the thumbnail must follow the rank. That load is
		// left to the next update through the flag.
		if (guildState == 2) {
			pendingThumbnailUpdate = true;
		}

		MessageDialog.game.loadScene(5, false);
		this.game.healthMenu.enter();
		this.game.listScreen.load();
	}

	/**
	 * Uses the same sheets as loadAssets but queues them through GameView instead of loading them
	 * in place. nextScreen is set directly without changeScreen, so subTab and lastScreen keep
	 * their previous values.
	 */
	public void loadAndEnterRaid() {
		this.guildImage = new ImageSheet();
		GameView.queueImageTextEvent(this.guildImage, "guild_img.ida");
		this.guildBackground = new SpriteList();
		GameView.queueDrawTextEvent(this.guildBackground, "guild_bg.fda");
		this.raidDefaultImage = new ImageSheet();
		GameView.queueImageTextEvent(this.raidDefaultImage, "raid_default.ida");
		this.thumbnailImage = new ImageSheet();
		GameView.queueImageTextEvent(this.thumbnailImage,
				String.format("raid_thumbnail%01d.ida", Integer.valueOf(GameView.loginState.tier)));
		this.raidInProgressImage = new SpriteList();
		GameView.queueDrawTextEvent(this.raidInProgressImage, "raid_ing.fda");
		this.raidComingImage = new SpriteList();
		GameView.queueDrawTextEvent(this.raidComingImage, "raid_coming.fda");
		this.warEffectImage = new SpriteList();
		GameView.queueDrawTextEvent(this.warEffectImage, "war_px.fda");
		MessageDialog.game.loadScene(5, false);
		this.game.healthMenu.enter();
		this.game.listScreen.loadQueued();
		nextScreen = 3;
	}

	/**
	 * Frees every sheet loaded by loadAssets and passes 1 to panels 0, 1 and 2, as changeScreen
	 * does when leaving their pages. With nextScreen at -1, draw, update, onTouch and onButton
	 * fall through to their defaults until a page is chosen again.
	 */
	public void releaseAssets() {
		ResourceLoader.release(this.guildImage);
		this.guildImage = null;
		ResourceLoader.release(this.guildBackground);
		this.guildBackground = null;
		ResourceLoader.release(this.raidDefaultImage);
		this.raidDefaultImage = null;
		ResourceLoader.release(this.thumbnailImage);
		this.thumbnailImage = null;
		ResourceLoader.release(this.raidInProgressImage);
		this.raidInProgressImage = null;
		ResourceLoader.release(this.raidComingImage);
		this.raidComingImage = null;
		ResourceLoader.release(this.warEffectImage);
		this.warEffectImage = null;
		this.game.healthMenu.close();
		this.game.listScreen.unload();
		MessageDialog.game.setPanelVisible(0, 1);
		MessageDialog.game.setPanelVisible(1, 1);
		MessageDialog.game.setPanelVisible(2, 1);
		nextScreen = -1;
	}

	/**
	 * True if any of the 4 x 2 slots in GameView.saveData.formationSlots holds a value of 0 or
	 * more.
	 */
	private boolean hasEquippedHero() {
		boolean found = false;

		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 2; ++j) {
				if (GameView.saveData.formationGrid[i][j] >= 0) {
					return true;
				}
			}
		}

		return found;
	}

	/**
	 * Moves to another page in two steps. The first switch undoes what the outgoing page set up,
	 * passing 1 to its panel or resetting healthMenu. The second prepares the incoming page's
	 * panel, sort, request and subTab. Only after both are the page fields updated, which is why
	 * the first switch still reads the old nextScreen.
	 */
	public void changeScreen(int screen) {
		switch (nextScreen) {
		case 0:
		case 5:
			MessageDialog.game.setPanelVisible(1, 1);
			break;
		case 1:
			MessageDialog.game.setPanelVisible(0, 1);
			break;
		case 7:
			this.game.healthMenu.reset();
			break;
		case 8:
			MessageDialog.game.setPanelVisible(2, 1);
			break;
		default:
			break;
		}

		switch (screen) {
		case 0:
		case 5:
			// Going back from a viewed guild (page 2) to the list keeps the current candidates.
			// Every other arrival at page 0 or 5 sends the refresh request again.
			if (nextScreen != 2) {
				PacketSender.sendNote("");
			}

			MessageDialog.game.setPanelVisible(1, 0);
			break;
		case 1:
			MessageDialog.game.setPanelVisible(0, 0);
			break;
		case 2:
			// Page 2 shows another guild from loginStateB, while page 4 sorts the player's own
			// loginState.
			this.sortRanking(GameView.loginStateB);
			break;
		case 3:
			this.subTab = 0;
			break;
		case 4:
			this.sortRanking(GameView.loginState);
			this.subTab = 1;
			break;
		case 6:
			// Entering the ranking page sends PacketSender.sendLevel(). onButton then rebuilds
			// list 2 from whatever rankingEntries holds at that moment.
			PacketSender.sendLevel();
			this.subTab = 2;
			break;
		case 7:
			this.subTab = 3;
			break;
		case 8:
			// The saved emblem, join type and notice are copied into the edit fields, so the page
			// opens with no unsaved change.
			emblemIndex = GameView.loginState.emblem;
			guildTypeIndex = GameView.loginState.joinType;
			guildDescription = GameView.loginState.state;
			MessageDialog.game.setPanelVisible(2, 0);
			this.subTab = 4;
			break;
		default:
			break;
		}

		lastScreen = nextScreen;
		nextScreen = screen;
	}

	private void drawHeader() {
		this.batch.setBlend(0.08235294F, 0.14901961F, 0.24705882F, 1.0F);
		this.batch.fillRect(0.0F, 67.0F, 1200.0F, 157.0F);
		this.batch.drawFrame(this.guildImage, 17, 0.0F, 223.0F);
		// The animated background list is drawn on every page except the raid page.
		if (nextScreen != 3) {
			this.batch.drawList(this.guildBackground, 0.0F, 0.0F, this.animFrame);
		}

	}

	/**
	 * Draws one candidate row at (x, y). Its join button uses id 20000 plus the row index, and
	 * findListButton hit-tests frame 3 at x + 601, y + 11, the same spot as here.
	 */
	private void drawCandidateRow(CandidateEntry entry, float x, float y, int index) {
		this.batch.drawFrame(this.guildImage, 2, x, y);
		this.batch.drawFrame(MainScreen.guildIconTexture, entry.iconId, x + 26.0F, y + 10.0F);
		this.textRenderer.setStyle(1, 20, 40, 61, 109, 255);
		this.textRenderer.drawText(entry.name, x + 114.0F, y + 14.0F, -1, 0);
		this.textRenderer.setStyle(1, 17, 143, 0, 203, 255);
		this.textRenderer.drawText(GuildTables.joinModeLabels[GameView.language][entry.joinMode], x + 114.0F,
				y + 37.0F, -1, 0);
		this.batch.drawFrameScaled(GameView.commonImage, 76, x + 365.0F, y + 13.0F, 0.5F);
		this.textRenderer.setStyle(1, 22, 94, 0, 211, 255);
		this.textRenderer.drawText("" + entry.score, x + 408.0F, y + 22.0F, -1, 0);
		// Prints the head count as current/maximum, for example 12/30.
		String members = new StringBuilder(String.valueOf(entry.memberCount)).append("/").append(entry.maxMembers)
				.toString();
		this.textRenderer.setStyle(1, 20, 40, 61, 109, 255);
		this.textRenderer.drawText(members, x + 591.0F, y + 26.0F, -1, 10);
		this.game.buttons.drawButton(this.guildImage, 3, x + 601.0F, y + 11.0F, index + 20000, 0);
	}

	private void drawCandidateList() {
		this.batch.drawFrame(GameView.commonImage, 60, 91.0F, 114.0F);
		this.game.buttons.drawButton(MainScreen.menuTexture, 146, 481.0F, 112.0F, 183, 0);
		this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText("\ucd94\ucc9c \ubaa9\ub85d \uc0c8\ub85c\uace0\uce68", 604.0F, 124.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText("Refresh the list", 604.0F, 124.0F, -1, 0);
			break;
		default:
			break;
		}

		this.game.buttons.drawButton(this.guildImage, 0, 753.0F, 109.0F, 184, 0);
		// The clip's visible band runs from y 165 to 165 + 386 = 551. The tests below use the same
		// band to skip rows that cannot show.
		this.batch.setClip(90, 165, 720, 386);

		for (int i = 0; i < this.listScrollers[0].sortLimit; ++i) {
			// rowY moves up by the scroll offset scores[0]. With a pitch of 64 and an offset of
			// 100, row 0 lands at 66 and is skipped because 66 + 64 = 130 is above 165. Row 1
			// lands at 130 and is drawn because 130 + 64 = 194 reaches into the band.
			float rowY = 166.0F + i * this.listScrollers[0].bounds[1] - this.listScrollers[0].scores[0];
			if (!(this.listScrollers[0].bounds[1] + rowY < 165.0F) && !(rowY > 551.0F)) {
				this.drawCandidateRow(this.guildCandidates.get(i), 91.0F, rowY, i);
			}
		}

		this.batch.resetClip();
		this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText(
					"\ub2e4\ub978 \ubd80\ub300\uc5d0 \ucc38\uc5ec\ud558\uac70\ub098,$n\uc0c8\ub85c\uc6b4 \ubd80\ub300\ub97c \ub9cc\ub4e4 \uc218\ub3c4 \uc788\uc2b5\ub2c8\ub2e4!",
					826.0F, 174.0F, -1, 0);
			this.game.buttons.drawButton(this.guildImage, 1, 823.0F, 229.0F, 185, 0);
			this.textRenderer.setStyle(1, 22, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			// The label is placed from MainScreen.drawX, buttonY, buttonWidth, buttonHeight and
			// buttonScale, so it stays directly after the drawButton it belongs to.
			this.textRenderer.drawTextScaled("\ubd80\ub300 \ub9cc\ub4e4\uae30",
					MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F,
					20, -2, MainScreen.drawScale, MainScreen.drawScale);
			this.batch.drawFrame(GameView.commonImage, 76, 898.0F, 346.0F);
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText(
					"\ud65c\ub3d9\uc774 \ud65c\ubc1c\ud55c \ubd80\ub300\uc77c \uc218\ub85d$n\uc870\uc11d\ud6c8\uc7a5\uc774 \ub9ce\uc2b5\ub2c8\ub2e4.",
					932.0F, 436.0F, -1, 20);
			break;
		case 1:
			this.textRenderer.drawText("You can join other guilds or crate a $n new guild too!", 826.0F, 174.0F, -1,
					0);
			this.game.buttons.drawButton(this.guildImage, 1, 823.0F, 229.0F, 185, 0);
			this.textRenderer.setStyle(1, 22, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawTextScaled("Create Guild", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			this.batch.drawFrame(GameView.commonImage, 76, 898.0F, 346.0F);
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText("More Choseok Badges will$nbe provided to active guilds.", 932.0F, 436.0F, -1,
					20);
			break;
		default:
			break;
		}
	}

	/**
	 * Create form (page 1). It shows a name field panel, a create button (186) with its cost, the
	 * two join-type toggles (187, 188) and notes. submitGuildName acts on what is typed here.
	 */
	private void drawCreateGuild() {
		this.textRenderer.setStyle(1, 24, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText("\ubd80\ub300\uc758 \uc774\ub984\uc744 \uc785\ub825\ud558\uc138\uc694.", 272.0F,
					184.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText("Enter a guild name.", 272.0F, 184.0F, -1, 0);
			break;
		default:
			break;
		}

		this.batch.drawFrame(GameView.commonImage, 60, 279.0F, 223.0F);
		this.game.buttons.drawButton(this.guildImage, 1, 677.0F, 217.0F, 186, 0);
		this.textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			// The label is placed from drawX and drawY, which the drawButton just above leaves
			// behind. The offsets 31 and 14 are multiplied by drawScale so the label stays on the
			// button when the button is scaled.
			this.textRenderer.drawTextScaled("\ub9cc\ub4e4\uae30", MainScreen.drawX + 31.0F * MainScreen.drawScale,
					MainScreen.drawY + 14.0F * MainScreen.drawScale, 0, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			break;
		case 1:
			this.textRenderer.drawTextScaled("Create", MainScreen.drawX + 31.0F * MainScreen.drawScale,
					MainScreen.drawY + 14.0F * MainScreen.drawScale, 0, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			break;
		default:
			break;
		}

		this.batch.drawFrameScaled(GameView.commonImage, 14, MainScreen.drawX + 101.0F * MainScreen.drawScale,
				MainScreen.drawY + 4.0F * MainScreen.drawScale, 0.4F * MainScreen.drawScale);
		this.textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		// The cost shown is the same 50000 that submitGuildName checks against the player's gold.
		// The two numbers must change together.
		this.textRenderer.drawTextScaled(MathUtil.formatNumber(50000), MainScreen.drawX + 151.0F * MainScreen.drawScale,
				MainScreen.drawY + 15.0F * MainScreen.drawScale, 0, -2, MainScreen.drawScale, MainScreen.drawScale);
		this.textRenderer.setStyle(1, 17, 255, 168, 168, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText(
					"[\uc8fc\uc758] \ube44\uc18d\uc5b4\ub098 \ub178\uace8\uc801\uc778 \uc131\ubb18\uc0ac\uac00 \ub2f4\uae34$n\uc774\ub984\uc740 \uacbd\uace0\uc5c6\uc774 \uc0ad\uc81c\ub420 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
					281.0F, 277.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText(
					"[Caution] $n Names that are sexually offensive or otherwise inappropriate can be deleted without any notice.",
					281.0F, 277.0F, -1, 0);
			break;
		default:
			break;
		}

		// Toggles sit 141 px apart from x 277. The chosen type uses frame 20 and the other uses
		// frame 21, and their ids are 187 plus the type, which onButton maps back to
		// guildTypeIndex.
		for (int i = 0; i < 2; ++i) {
			if (i == guildTypeIndex) {
				this.game.buttons.drawButton(this.guildImage, 20, i * 141 + 277, 346.0F, i + 187, 0);
			} else {
				this.game.buttons.drawButton(this.guildImage, 21, i * 141 + 277, 346.0F, i + 187, 0);
			}
			this.textRenderer.setStyle(1, 19, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawTextScaled(GuildTables.joinModeLabels[GameView.language][i],
					MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F,
					20, -2, MainScreen.drawScale, MainScreen.drawScale);
		}

		this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText(
					"* \ud589\uc815\ud0ed\uc5d0\uc11c \uc0c1\uc138\uc124\uc815\uc744 \ubcc0\uacbd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
					281.0F, 414.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText("* You can change the detailed settings in Manage Guild menu.", 281.0F, 414.0F,
					-1, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one member row. The grade picks a rankTable row, where column 0 is the icon frame and
	 * column 1 is the number printed under it. Role 100 and role 1 each append their own tag, and
	 * the player's own row appends a self tag first.
	 */
	private void drawMemberRow(MemberEntry member, float x, float y, int index) {
		this.batch.drawFrame(MainScreen.menuTexture, 144, x, y);
		this.batch.drawFrame(this.game.guildRankIcons, GuildTables.rankTable[member.grade][0], x + 30.0F, y + 4.0F);
		this.textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		this.textRenderer.drawText(String.valueOf(GuildTables.rankTable[member.grade][1]), x + 95.0F, y + 37.0F, -1,
				10);
		String label = member.name;
		switch (GameView.language) {
		case 0:
			if (member.id == GameView.saveData.playerId) {
				label = String.valueOf(label) + "[\ub098]";
			}

			if (member.role == 100) {
				label = String.valueOf(label) + "$28[\uc0ac\ub839\uad00]";
			} else if (member.role == 1) {
				label = String.valueOf(label) + "$29[\uc791\uc804\uad00]";
			}
			break;
		case 1:
			if (member.id == GameView.saveData.playerId) {
				label = String.valueOf(label) + "[ME]";
			}

			if (member.role == 100) {
				label = String.valueOf(label) + "$28[Leader]";
			} else if (member.role == 1) {
				label = String.valueOf(label) + "$29[Co-leader]";
			}
			break;
		default:
			break;
		}

		this.textRenderer.setStyle(1, 20, 40, 61, 109, 255);
		this.textRenderer.drawText(label, x + 133.0F, y + 22.0F, -1, 0);
		this.batch.drawFrameScaled(GameView.commonImage, 76, x + 428.0F, y + 11.0F, 0.5F);
		this.textRenderer.setStyle(1, 22, 94, 0, 211, 255);
		this.textRenderer.drawText("" + member.contribution, x + 475.0F, y + 22.0F, -1, 0);
	}

	/**
	 * Turns on MainScreen badge 3 for a guild member who has not checked in (checkInState 0), or
	 * for one with fewer than 7 tickets used while guildState is 0. Otherwise it turns the badge
	 * off.
	 */
	public void updateGuildAlert() {
		if (GameView.loginState.checkInState == 0 && GameView.loginState.guildId > 0L) {
			MainScreen.badgeVisible[3] = true;
		} else if (GameView.loginState.guildId > 0L && GameView.saveData.ticketsUsed < 7 && guildState == 0) {
			MainScreen.badgeVisible[3] = true;
		} else {
			MainScreen.badgeVisible[3] = false;
		}
	}

	/**
	 * Info page (2) for the guild in loginStateB. It shows its notice, emblem, level, badge count
	 * and members by contribution (list 1, sorted in changeScreen), plus a join button and a note
	 * on whether joining is possible.
	 */
	private void drawGuildInfo() {
		PartyData guild = GameView.loginStateB;
		this.batch.drawFrame(this.guildImage, 6, 59.0F, 72.0F);
		this.batch.drawFrameRotated(MainScreen.menuTexture, 145, 97.0F, 78.0F, 12.6F, 0.77F);
		this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
		this.textRenderer.drawWrapped(guild.state, 161.0F, 91.0F, -1, 0, 340);
		this.batch.drawFrameScaled(MainScreen.guildIconTexture, guild.emblem, 505.0F, 96.0F, 1.0F);
		this.textRenderer.setStyle(1, 30, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		// Levels are stored from 0, so a stored level of 0 is printed as Lv.1.
		this.textRenderer.drawText(String.valueOf(guild.text) + " $16Lv." + (guild.level + 1), 563.0F, 105.0F, -1, 0);
		this.batch.drawFrameScaled(GameView.commonImage, 76, 845.0F, 91.0F, 0.71F);
		this.batch.drawFrame(this.guildImage, 13, 906.0F, 96.0F);
		this.textRenderer.setStyle(1, 29, 245, 164, 26, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText(String.valueOf(guild.badges) + "\uac1c", 905.0F, 121.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText(String.valueOf(guild.badges), 905.0F, 121.0F, -1, 0);
			break;
		default:
			break;
		}

		this.batch.setClip(90, 165, 720, 386);

		// Rows come through list 1's order, so each row's y follows its contribution place rather
		// than its index in members.
		for (int i = 0; i < this.listScrollers[1].sortLimit; ++i) {
			float rowY = 166.0F + i * this.listScrollers[1].bounds[1] - this.listScrollers[1].scores[0];
			if (!(this.listScrollers[1].bounds[1] + rowY < 165.0F) && !(rowY > 551.0F)) {
				this.drawMemberRow(guild.members.get(this.listScrollers[1].order[i]), 91.0F, rowY, i);
			}
		}

		this.batch.resetClip();
		this.textRenderer.setStyle(1, 19, 193, 218, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText("\uad00\ubb3c\ub300 " + guild.members.size() + "/" + guild.memberCap, 714.0F,
					176.0F, -1, 0);
			// The join button is dimmed with a 0.3 global colour when the guild takes invitations
			// only (joinType 1) or the player already has a guild. It stays touchable, and
			// onButton 189 answers those cases with a message.
			if (guild.joinType == 1 || GameView.loginState.guildId > 0L) {
				SpriteRenderer.setGlobalColor(0.3F, 0.3F, 0.3F, 0.3F);
			}
			this.game.buttons.drawButton(this.guildImage, 1, 702.0F, 206.0F, 189, 0);
			this.textRenderer.setStyle(1, 22, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawTextScaled("\uc785\ub300\ud558\uae30", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			// The global colour is reset under the same condition that dimmed it, so later drawing
			// is not tinted.
			if (guild.joinType == 1 || GameView.loginState.guildId > 0L) {
				SpriteRenderer.setGlobalColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			if (GameView.loginState.guildId > 0L) {
				this.textRenderer.drawText(
						"* \uc774\ubbf8 $06\ub2e4\ub978 \ubd80\ub300\uc5d0 \uc18c\uc18d$01\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.",
						705.0F, 271.0F, -1, 0);
			} else if (guild.joinType == 1) {
				this.textRenderer.drawText(
						"* \uc774 \ubd80\ub300\ub294 $06\ucd08\ub300\ud55c\uc815$01\uc73c\ub85c\ub9cc \uc785\ub300 \ud560 \uc218 $n\uc788\ub294 \ubd80\ub300 \uc785\ub2c8\ub2e4.",
						705.0F, 271.0F, -1, 0);
			} else {
				this.textRenderer.drawText(
						"* \uc774 \ubd80\ub300\ub294 $06\uc544\ubb34\ub098$01 \uc785\ub300\ud560 \uc218 \uc788\ub294 $n\ubd80\ub300 \uc785\ub2c8\ub2e4.",
						705.0F, 271.0F, -1, 0);
			}
			break;
		case 1:
			this.textRenderer.drawText("Members " + guild.members.size() + "/" + guild.memberCap, 714.0F, 176.0F, -1, 0);
			if (guild.joinType == 1 || GameView.loginState.guildId > 0L) {
				SpriteRenderer.setGlobalColor(0.3F, 0.3F, 0.3F, 0.3F);
			}
			this.game.buttons.drawButton(this.guildImage, 1, 702.0F, 206.0F, 189, 0);
			this.textRenderer.setStyle(1, 22, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawTextScaled("Join Guild", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			if (guild.joinType == 1 || GameView.loginState.guildId > 0L) {
				SpriteRenderer.setGlobalColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			if (GameView.loginState.guildId > 0L) {
				this.textRenderer.drawText("* You\u2019ve already joined $01another$06 guild.", 705.0F, 271.0F, -1, 0);
			} else if (guild.joinType == 1) {
				this.textRenderer.drawText("* This guild can only be joined$n via $06invitations$01", 705.0F, 271.0F,
						-1, 0);
			} else {
				this.textRenderer.drawText("* $06Anyone$01 can join this $n guild.", 705.0F, 271.0F, -1, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws up to four tabs 130 px apart from x 638, with ids 550 to 553. The whole row is hidden
	 * while healthMenu's page (subTab 3) is open.
	 */
	private void drawTabs() {
		if (this.subTab != 3) {
			for (int i = 0; i < 4; ++i) {
				// On the compact candidate list (page 5), tab 0 is left out.
				if (nextScreen != 5 || i != 0) {
					if (i == this.subTab) {
						this.game.buttons.drawButton(this.guildImage, 14, i * 130 + 638, 82.0F, i + 550, 0);
					} else {
						this.game.buttons.drawButton(this.guildImage, 15, i * 130 + 638, 82.0F, i + 550, 0);
					}
					this.textRenderer.setStyle(1, 19, 255, 255, 255, 255);
					this.textRenderer.setShadow(0, 0, 0, 255);
					this.textRenderer.drawTextScaled(GuildTables.tabLabels[GameView.language][i],
							MainScreen.drawX + MainScreen.drawWidth / 2.0F,
							MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
							MainScreen.drawScale);
					// The new-badge mark on tab 0 uses the same ticket and state test as
					// updateGuildAlert's second case. It is skipped while tab 0 is already the
					// current tab.
					if (i == 0 && GameView.loginState.guildId > 0L && GameView.saveData.ticketsUsed < 7
							&& guildState == 0 && this.subTab != 0) {
						this.game.buttons.drawNewBadge(MainScreen.drawX + 100.0F * MainScreen.drawScale,
								MainScreen.drawY + -14.0F * MainScreen.drawScale, MainScreen.drawScale);
					}
				}
			}
		}
	}

	/**
	 * Own-guild page (4). It shows the notice, members by contribution, the level and experience
	 * bar, war status text and button, badges and season countdown, two action buttons, the
	 * check-in button and the war-effect button.
	 */
	private void drawMyGuild() {
		PartyData guild = GameView.loginState;
		// A size mismatch, including the -1 that computeRanks writes, triggers a full resort
		// before any row is drawn.
		if (this.listScrollers[1].sortLimit != guild.members.size()) {
			this.sortRanking(guild);
		}

		this.batch.drawFrame(this.guildImage, 6, 59.0F, 72.0F);
		this.batch.drawFrameRotated(MainScreen.menuTexture, 145, 97.0F, 78.0F, 12.6F, 0.77F);
		this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
		this.textRenderer.drawWrapped(guild.state, 161.0F, 91.0F, -1, 0, 340);
		this.batch.setClip(90, 165, 720, 386);

		for (int i = 0; i < guild.members.size(); ++i) {
			float rowY = 166.0F + i * this.listScrollers[1].bounds[1] - this.listScrollers[1].scores[0];
			// Any order entry that points past the current member list is skipped rather than
			// read.
			if (!(this.listScrollers[1].bounds[1] + rowY < 165.0F) && !(rowY > 551.0F)
					&& this.listScrollers[1].order[i] < guild.members.size()) {
				this.drawMemberRow(guild.members.get(this.listScrollers[1].order[i]), 91.0F, rowY, i);
			}
		}

		this.batch.resetClip();
		this.textRenderer.setStyle(1, 19, 193, 218, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText("\uad00\ubb3c\ub300 " + guild.members.size() + "/" + guild.memberCap, 551.0F,
					144.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText("Members " + guild.members.size() + "/" + guild.memberCap, 551.0F, 144.0F, -1, 0);
			break;
		default:
			break;
		}

		this.batch.drawFrame(MainScreen.guildIconTexture, guild.emblem, 697.0F, 158.0F);
		this.textRenderer.setStyle(1, 30, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		this.textRenderer.drawText(String.valueOf(guild.text) + " $16Lv." + (guild.level + 1), 755.0F, 167.0F, -1, 0);
		this.batch.drawFrame(this.guildImage, 8, 697.0F, 208.0F);
		// The bar's width is the experience share of frame 9, capped at the full frame. With a
		// frame 300 wide, exp 150 and a need of 600, it draws 75 px. With exp 900 it stays at 300.
		float expWidth = this.guildImage.frames[9].width * ((float) guild.exp / GuildTables.scoreGrid[guild.level][0]);
		float barWidth = expWidth >= this.guildImage.frames[9].width ? this.guildImage.frames[9].width : expWidth;
		this.batch.drawFrameRegion(this.guildImage, 9, 699.0F, 210.0F, 0.0F, 0.0F, barWidth,
				this.guildImage.frames[9].height);
		this.textRenderer.setStyle(1, 18, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		this.textRenderer.drawText(String.valueOf(guild.exp) + "/" + GuildTables.scoreGrid[guild.level][0], 1022.0F,
				212.0F, -1, 10);
		this.batch.drawFrame(this.guildImage, 43, 694.0F, 234.0F);
		this.textRenderer.setStyle(1, 19, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		String warMessage;
		// The war text depends on WarView.phase. Phases 0 to 2 prefix a WarTimer countdown, phase
		// 2 switches to a fixed line while WarTimer.isSettling() is true, 3 is fixed text and any
		// other phase draws an empty string.
		switch (WarView.phase) {
		case 0:
			warMessage = String.valueOf(WarTimer.remainingText())
					+ "$48\ud6c4\uc5d0 $n\uc9c4\uc9c0\uc804 \uc900\ube44\uac00 \uc2dc\uc791\ub429\ub2c8\ub2e4.";
			break;
		case 1:
			warMessage = String.valueOf(WarTimer.remainingText())
					+ "$48\ud6c4\uc5d0 $n\uc9c4\uc9c0\uc804\uc774 \uc2dc\uc791\ub429\ub2c8\ub2e4.";
			break;
		case 2:
			warMessage = WarTimer.isSettling() ? "$48\uacb0\uc0b0 \uc911\uc785\ub2c8\ub2e4."
					: String.valueOf(WarTimer.remainingText())
							+ "$48\ud6c4\uc5d0 $n\uc804\ud22c\uac00 \uc885\ub8cc\ub429\ub2c8\ub2e4.";
			break;
		case 3:
			warMessage = "$48\uc9c4\uc9c0\uc804\uc774 $n\uc885\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
			break;
		default:
			warMessage = "";
			break;
		}

		this.textRenderer.drawText(warMessage, 845.0F, 332.0F, -1, 20);
		// The war button is centred on x 845 using integer division of frame 44's width.
		// touchMyGuild registers it at the same x.
		this.game.buttons.drawButton(this.guildImage, 44, 845 - this.guildImage.frames[44].width / 2, 375.0F, 193, 0);
		this.batch.setBlend(0.0F, 0.0F, 0.0F, 0.4F);
		this.batch.fillRect(694.0F, 431.0F, 303.0F, 102.0F);
		this.batch.drawFrame(GameView.commonImage, 76, 711.0F, 443.0F);
		this.batch.drawFrame(this.guildImage, 13, 789.0F, 443.0F);
		this.game.buttons.drawButton(MainScreen.menuTexture, 143, 946.0F, 436.0F, 196, 0);
		this.textRenderer.setStyle(1, 29, 245, 164, 26, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText(String.valueOf(guild.badges) + "\uac1c", 790.0F, 468.0F, -1, 0);
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			// The countdown is the gap between NetworkWatchdog.pingDeadline and
			// GameView.nowMillis, formatted by MathUtil.formatCountdown.
			this.textRenderer.drawText("\uc2dc\uc98c\ubcf4\uc0c1: "
					+ MathUtil.formatCountdown(NetworkWatchdog.pingDeadline - GameView.nowMillis) + "\ub0a8\uc74c.",
					789.0F, 504.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText(String.valueOf(guild.badges), 790.0F, 468.0F, -1, 0);
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText(
					"Season Reward: " + MathUtil.formatCountdown(NetworkWatchdog.pingDeadline - GameView.nowMillis),
					789.0F, 504.0F, -1, 0);
			break;
		default:
			break;
		}

		// Two buttons 143 px apart from x 711, with ids 194 and 195 and labels from
		// GuildTables.actionLabels.
		for (int i = 0; i < 2; ++i) {
			this.game.buttons.drawButton(MainScreen.menuTexture, 142, i * 143 + 711, 541.0F, i + 194, 0);
			this.textRenderer.setStyle(1, 19, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawTextScaled(GuildTables.actionLabels[GameView.language][i],
					MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F,
					20, -2, MainScreen.drawScale, MainScreen.drawScale);
		}

		// The check-in button and its frame show only while checkInState is 0. Both ride on
		// bounceOffset, and the frame also sways by bounceAmplitude.
		if (GameView.loginState.checkInState == 0) {
			this.batch.drawFrame(this.guildImage, 27, 877.0F + this.bounceOffset - this.bounceAmplitude, 438.0F);
			// wobble the button during the short shake phase of the idle timer
			float angle = this.idleTimers[1] > 0
					? this.idleTimers[1] % 12 <= 6 ? (float) -(6 - Math.abs(this.idleTimers[1] % 6 - 3) * 2)
							: 6 - Math.abs(this.idleTimers[1] % 6 - 3) * 2
					: 0.0F;
			// With idleTimers[1] at 3 the angle is -6, at 9 it is +6, and at 6 or 12 it is 0. The
			// button rocks between -6 and +6 in a 12-frame cycle while the counter runs, and stays
			// at 0 when the counter is 0.
			this.game.buttons.drawButtonRotated(this.guildImage, 16, 1038.0F + this.bounceOffset, 411.0F, 435, 0,
					angle);
		}

		this.game.buttons.drawButton(this.guildImage, 45, 1020.0F, 520.0F, 1712, 0);
		this.batch.drawList(this.warEffectImage, 0.0F, 0.0F, this.flagFrame);
		this.textRenderer.setStyle(1, 22, 255, 192, 0, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		// The currency text is placed from drawX and drawY, which the drawButton for id 1712 above
		// leaves behind.
		this.textRenderer.drawText(String.valueOf(GameView.saveData.warCurrency) + "$01\uac1c",
				MainScreen.drawX + 72.0F * MainScreen.drawScale, MainScreen.drawY + 89.0F * MainScreen.drawScale, -1,
				0);
	}

	/**
	 * Page 5 is the candidate list seen by a guild member, reached with button 195. It has the
	 * same rows as page 0 but only the 197 button and a hint, with no refresh or create buttons.
	 */
	private void drawCandidateListCompact() {
		this.batch.drawFrame(GameView.commonImage, 60, 91.0F, 114.0F);
		this.game.buttons.drawButton(MainScreen.menuTexture, 146, 481.0F, 112.0F, 197, 0);
		this.batch.setClip(90, 165, 720, 386);

		for (int i = 0; i < this.listScrollers[0].sortLimit; ++i) {
			float rowY = 166.0F + i * this.listScrollers[0].bounds[1] - this.listScrollers[0].scores[0];
			if (!(this.listScrollers[0].bounds[1] + rowY < 165.0F) && !(rowY > 551.0F)) {
				this.drawCandidateRow(this.guildCandidates.get(i), 91.0F, rowY, i);
			}
		}

		this.batch.resetClip();
		this.batch.drawFrame(GameView.commonImage, 76, 895.0F, 171.0F);
		this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText(
					"\ud65c\ub3d9\uc774 \ud65c\ubc1c\ud55c \ubd80\ub300\uc77c \uc218\ub85d$n\uc870\uc11d\ud6c8\uc7a5\uc774 \ub9ce\uc2b5\ub2c8\ub2e4.",
					932.0F, 263.0F, -1, 20);
			break;
		case 1:
			this.textRenderer.drawText("More Choseok Badges will be $nprovided to active guilds.", 932.0F, 263.0F, -1,
					20);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one ranking row with place index + 1 and the level stored from 0 plus one. It reuses
	 * frame 3 and id 20000 plus index for the view button, so findListButton works for list 2 as
	 * it does for list 0.
	 */
	private void drawRankRow(CandidateEntry entry, float x, float y, int index) {
		this.batch.drawFrame(this.guildImage, 2, x, y);
		this.textRenderer.setStyle(1, 22, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText(String.valueOf(index + 1) + "\uc704", x + 49.0F, y + 33.0F, -1, 20);
			break;
		case 1:
			this.textRenderer.drawText("" + (index + 1), x + 49.0F, y + 33.0F, -1, 20);
			break;
		default:
			break;
		}

		this.batch.drawFrame(MainScreen.guildIconTexture, entry.iconId, x + 122.0F, y + 10.0F);
		this.textRenderer.setStyle(1, 20, 40, 61, 109, 255);
		this.textRenderer.drawText(entry.name + " Lv." + (entry.level + 1), x + 180.0F, y + 18.0F, -1, 0);
		this.batch.drawFrameScaled(GameView.commonImage, 76, x + 426.0F, y + 13.0F, 0.5F);
		this.textRenderer.setStyle(1, 22, 94, 0, 211, 255);
		this.textRenderer.drawText("" + entry.score, x + 469.0F, y + 22.0F, -1, 0);
		this.game.buttons.drawButton(this.guildImage, 3, x + 601.0F, y + 11.0F, index + 20000, 0);
	}

	private void drawRankingView() {
		this.batch.drawFrame(this.guildImage, 18, 91.0F, 80.0F);
		// The own-guild row is shown only after rankTime has been set above 0.
		if (rankTime > 0L) {
			this.batch.drawFrameScaled(MainScreen.guildIconTexture, rankIconId, 109.0F, 116.0F, 0.8F);
			this.textRenderer.setStyle(1, 20, 40, 61, 109, 255);
			this.textRenderer.drawText(rankLabel, 150.0F, 124.0F, -1, 0);
			this.batch.drawFrameScaled(GameView.commonImage, 76, 324.0F, 120.0F, 0.4F);
			this.textRenderer.setStyle(1, 22, 94, 0, 211, 255);
			this.textRenderer.drawText(String.valueOf(rankValue), 359.0F, 124.0F, -1, 0);
		}

		// When loginState.hp is 0 or more, hp + 1 is printed as a number. drawNumber returns the
		// width it used, which places frame 11 right after the digits.
		if (GameView.loginState.hp >= 0) {
			this.batch.drawFrameRotated(MainScreen.menuTexture, 147, 719.0F, 182.0F, 6.49F, 1.06F);
			this.batch.drawFrame(this.guildImage, 10, 815.0F, 180.0F);
			float numberWidth = this.batch.drawNumber(984.0F, 189.0F, GameView.loginState.hp + 1, MainScreen.menuTexture,
					-3, 0, 0, 49);
			this.batch.drawFrame(this.guildImage, 11, numberWidth + 984.0F, 180.0F);
			this.batch.drawFrame(this.guildImage, 12, 971.0F, 229.0F);
		}

		this.batch.setClip(90, 165, 720, 386);

		// The visible band and row pitch are the same as for list 0, but rows come from
		// rankingEntries.
		for (int i = 0; i < this.listScrollers[2].sortLimit; ++i) {
			float rowY = 166.0F + (float) i * this.listScrollers[2].bounds[1]
					- this.listScrollers[2].scores[0];
			if (!(rowY + this.listScrollers[2].bounds[1] < 165.0F)
					&& !(rowY > 551.0F)) {
				this.drawRankRow(this.rankingEntries.get(i), 91.0F, rowY, i);
			}
		}

		this.batch.resetClip();
		this.textRenderer.setStyle(1, 19, 193, 218, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText("\ubd80\ub300\uc21c\uc704 1~100", 807.0F, 141.0F, -1, 10);
			this.batch.drawFrameScaled(GameView.commonImage, 76, 824.0F, 278.0F, 0.53F);
			this.textRenderer.setStyle(1, 25, 255, 210, 2, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText("" + GameView.loginState.badges + "\uac1c", 874.0F, 289.0F,
					-1, 0);
			this.game.buttons.drawButton(this.guildImage, 19, 822.0F, 330.0F, 198, 0);
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer
					.drawText(
							"\uc2dc\uc98c \ubcf4\uc0c1: "
									+ MathUtil.formatCountdown(NetworkWatchdog.pingDeadline - GameView.nowMillis)
									+ "\ub0a8\uc74c.",
									826.0F, 390.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText("Guild Ranking 1-100", 807.0F, 141.0F, -1, 10);
			this.batch.drawFrameScaled(GameView.commonImage, 76, 824.0F, 278.0F, 0.53F);
			this.textRenderer.setStyle(1, 25, 255, 210, 2, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText(String.valueOf(GameView.loginState.badges), 874.0F, 289.0F, -1, 0);
			this.game.buttons.drawButton(this.guildImage, 19, 822.0F, 330.0F, 198, 0);
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText("Season Reward: "
					+ MathUtil.formatCountdown(NetworkWatchdog.pingDeadline - GameView.nowMillis), 826.0F, 390.0F, -1,
					0);
			break;
		default:
			break;
		}

	}

	/**
	 * Gives every member of loginState a distinct damage place in order, starting at 1 for the
	 * highest. It then refreshes the strip range and stage through updateHeroScroll.
	 */
	public void rankMembersByDamage() {
		int i = 0;
		for (int j = 0; j < GameView.loginState.members.size(); j++) {
			GameView.loginState.members.get(j).order = 1;
		}

		// each member's place is one plus the number of members with more damage
		for (; i < GameView.loginState.members.size(); i++) {
			for (int j = i + 1; j < GameView.loginState.members.size(); j++) {
				// For each pair, exactly one member moves down a place, so the places form 1 to n
				// with no gaps. With damages 30, 50, 30 the result is 3, 1, 2: on equal damage the
				// earlier index moves down.
				if (GameView.loginState.members.get(j).damage < GameView.loginState.members.get(i).damage) {
					GameView.loginState.members.get(j).order++;
				} else {
					GameView.loginState.members.get(i).order++;
				}
			}
		}

		this.updateHeroScroll();
	}

	/**
	 * Raid page (3) while guildState is below 2. It shows the formation grid or a hint, three
	 * training slots, the raid thumbnail with level and HP, a countdown, the attack button with
	 * tickets, the member damage strip, and the stage header.
	 */
	private void drawRaidView() {
		this.batch.drawFrame(this.guildImage, 32, 75.0F, 75.0F);
		// The grid is drawn only when at least one slot holds a hero. Otherwise the hint text
		// replaces it.
		if (this.hasEquippedHero()) {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 2; j++) {
					// Slots form 4 columns of 2. For i = 1 and j = 1, x = 123 + 125 + 58 = 306 and
					// y = 94 + 161 = 255.
					float slotX = i * 123 + 125 + j * 58;
					float slotY = j * 94 + 161;
					if (this.game.userData.formationGrid[i][j] != -1 && this.game.userData.heroes.size() > 0) {
						this.game.inventoryScreen.drawCard(this.game.userData.heroes.get(this.game.userData.formationGrid[i][j]),
								slotX, slotY, 0.73F, -100, false, -1);
						// The formation slot index runs down the columns first: column i in row j
						// is i + j*4.
						this.game.formationView.drawSlot(2, i + j * 4, this.game.userData.slotStates, slotX - 21.0F,
								slotY - 1.0F, 1.0F);
					}
				}
			}
		} else {
			this.textRenderer.setStyle(1, 18, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				this.textRenderer.drawText(
						"\uc2ac\ub86f\uc5d0 \ud788\uc5b4\ub85c\uac00 \ube44\uc5b4\uc788\uc2b5\ub2c8\ub2e4.$n$39\ubc30\uce58\ubcc0\uacbd$01\ubc84\ud2bc\uc744 \ub20c\ub7ec \ud788\uc5b4\ub85c\ub97c \ubc30\uce58\ud558\uc138\uc694!",
						361.0F, 234.0F, -1, 20);
				break;
			case 1:
				this.textRenderer.drawText(
						"There's no hero in the slot.$nTap the $39 Rearrange $01 button to equip heroes!", 361.0F,
						234.0F, -1, 20);
				break;
			default:
				break;
			}
		}

		this.game.buttons.drawButton(this.guildImage, 35, 76.0F, 294.0F, 560, 0);
		// Three training slots 189 px apart from x 70 (70, 259 and 448). Level 0 draws frame i*2 +
		// 5, and any other level draws frame i*2 + 4 plus either the remaining time or the ready
		// frame 31.
		for (int i = 0; i < 3; i++) {
			float slotX = i * 189 + 70;
			this.batch.drawFrame(this.guildImage, 34, slotX, 365.0F);
			if (GameView.saveData.trainingLevels[i] == 0) {
				this.batch.drawFrame(this.raidDefaultImage, i * 2 + 5, 6.0F + slotX, 6.0F + 365.0F);
			} else {
				this.batch.drawFrame(this.raidDefaultImage, i * 2 + 4, 6.0F + slotX, 6.0F + 365.0F);
				if (GameView.saveData.trainingEndTimes[i] > GameView.nowMillis) {
					// shade the remaining part of the training time
					float coverHeight = (GameView.saveData.trainingEndTimes[i] - GameView.nowMillis)
							/ (GameData.slotLevels[GameView.saveData.trainingLevels[i]][4] * 1000.0F)
							* this.raidDefaultImage.frames[4].height;
					// Shade height is the remaining share of the slot level's duration (column 4,
					// in seconds) times frame 4's height. With 30000 ms left of a 60-second slot
					// and a 100-px frame, the top 50 px are shaded.
					this.batch.setBlend(0.0F, 0.0F, 0.0F, 0.5F);
					this.batch.fillRect(6.0F + slotX, 6.0F + 365.0F, this.raidDefaultImage.frames[i * 2 + 4].width,
							coverHeight);
					this.textRenderer.setStyle(1, 15, 255, 255, 255, 255);
					this.textRenderer.setShadow(0, 0, 0, 255);
					switch (GameView.language) {
					case 0:
						this.textRenderer.drawText(
								String.valueOf(MathUtil.formatTime(GameView.saveData.trainingEndTimes[i] - GameView.nowMillis))
										+ " \ub0a8\uc74c",
								48.0F + slotX, 25.0F + 365.0F, -1, 20);
						break;
					case 1:
						this.textRenderer.drawText(
								String.valueOf(MathUtil.formatTime(GameView.saveData.trainingEndTimes[i] - GameView.nowMillis)),
								48.0F + slotX, 25.0F + 365.0F, -1, 20);
						break;
					default:
						break;
					}
				} else {
					this.batch.drawFrame(this.guildImage, 31, 4.0F + slotX, 4.0F + 365.0F);
				}
			}

			// Level 40 is the cap. There the label colour changes and the upgrade button (561 + i)
			// is dimmed, and touchRaid does not register it.
			if (GameView.saveData.trainingLevels[i] < 40) {
				this.textRenderer.setStyle(1, 20, 90, 128, 0, 255);
			} else {
				this.textRenderer.setStyle(1, 20, 0, 0, 255, 255);
			}
			this.textRenderer.drawText("Lv." + GameView.saveData.trainingLevels[i] + "/40", 103.0F + slotX,
					17.0F + 365.0F, -2, 0);
			if (GameView.saveData.trainingLevels[i] >= 40) {
				SpriteRenderer.setGlobalColor(0.3F, 0.3F, 0.3F, 0.3F);
			}
			this.game.buttons.drawButton(this.guildImage, 38, 96.0F + slotX, 45.0F + 365.0F, i + 561, 0);
			if (GameView.saveData.trainingLevels[i] >= 40) {
				SpriteRenderer.setGlobalColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}

		// The thumbnail is anchored by its bottom-right corner at (1146, 380), so sheets of any
		// size line up with the level text.
		this.batch.drawFrameRaw(this.thumbnailImage, 0, 1146 - this.thumbnailImage.frames[0].width,
				380 - this.thumbnailImage.frames[0].height);
		this.textRenderer.setStyle(1, 24, 216, 255, 0, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		this.textRenderer.drawText("Lv." + (GameView.loginState.raidLevel + 1), 1117.0F, 350.0F, -1, 10);
		// The tier icon (frame tier + 28) is placed left of the level text, which is right-aligned
		// at 1117, using the text's measured width plus a 5 px gap.
		float levelWidth = TextRenderer.measureWidth("Lv." + (GameView.loginState.raidLevel + 1), -1.0F) + 5.0F;
		this.batch.drawFrame(this.raidDefaultImage, GameView.loginState.tier + 28,
				1117.0F - levelWidth - this.raidDefaultImage.frames[GameView.loginState.tier + 28].width,
				376 - this.raidDefaultImage.frames[GameView.loginState.tier + 28].height);
		this.batch.drawFrame(this.raidDefaultImage, 2, 646.0F, 373.0F);
		// raidHp is grouped five levels per tier. Tier 1 at raidLevel 2 reads entry 2 + 1*5 = 7.
		int raidHp = GameData.raidHp[GameView.loginState.raidLevel + GameView.loginState.tier * 5];
		// The HP bar is the progress share of frame 3's width. Progress 2500 of 10000 draws a
		// quarter of the frame, and the line below reads 2500/10000(25%), with the cast to int
		// dropping any fraction of a percent.
		float hpWidth = (float) GameView.loginState.raidProgress / raidHp * this.raidDefaultImage.frames[3].width;
		this.batch.drawFrameRegion(this.raidDefaultImage, 3, 651.0F, 379.0F, 0.0F, 0.0F, hpWidth,
				this.raidDefaultImage.frames[3].height);
		this.textRenderer.setStyle(1, 19, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		String text = String.valueOf(GameView.loginState.raidProgress) + "/" + raidHp + "("
				+ (int) ((float) GameView.loginState.raidProgress / raidHp * 100.0F) + "%)";
		this.textRenderer.drawText(text, 655.0F, 407.0F, -1, 0);
		this.textRenderer.setStyle(1, 20, 0, 255, 198, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			// During settlement (guildState 1) the countdown targets stallDeadline plus 5000 ms.
			// Otherwise it targets reconnectDeadline.
			if (guildState == 1) {
				text = String.valueOf(
						MathUtil.formatCountdown(NetworkWatchdog.stallDeadline + 5000L - GameView.nowMillis))
						+ "\ud6c4 \uc815\uc0b0";
				break;
			}
			text = String.valueOf(MathUtil.formatCountdown(NetworkWatchdog.reconnectDeadline - GameView.nowMillis))
					+ " \ud6c4 \uc885\ub8cc";
			break;
		case 1:
			if (guildState == 1) {
				text = String.valueOf(
						MathUtil.formatCountdown(NetworkWatchdog.stallDeadline + 5000L - GameView.nowMillis))
						+ "until calculations";
				break;
			}
			text = "Ends in " + MathUtil.formatCountdown(NetworkWatchdog.reconnectDeadline - GameView.nowMillis);
			break;
		default:
			break;
		}

		this.textRenderer.drawText(text, 655.0F, 432.0F, -1, 0);
		// The attack button is dimmed in state 1, and touchRaid registers it only in state 0.
		if (guildState == 1) {
			SpriteRenderer.setGlobalColor(0.3F, 0.3F, 0.3F, 0.3F);
		}
		this.game.buttons.drawButton(this.guildImage, 33, 920.0F, 406.0F, 564, 0);
		this.textRenderer.setStyle(1, 23, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		String caption;
		// Tickets left are 7 minus ticketsUsed. A negative ticketsUsed shows 0/7, and onButton 564
		// refuses it as well.
		if (GameView.saveData.ticketsUsed < 0) {
			caption = "0/7";
		} else {
			caption = String.valueOf(7 - GameView.saveData.ticketsUsed) + "/" + 7;
		}
		this.textRenderer.drawTextScaled(caption, MainScreen.drawX + 51.0F * MainScreen.drawScale,
				MainScreen.drawY + 37.0F * MainScreen.drawScale, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
		if (guildState == 1) {
			SpriteRenderer.setGlobalColor(1.0F, 1.0F, 1.0F, 1.0F);
		}

		PartyData guild = GameView.loginState;
		// Cards are 183 px apart and shifted left by sliderOffsets[0]. The outer loop walks places
		// and the inner one finds the member whose order equals place + 1, so rankMembersByDamage
		// must have run for the cards to appear in damage order.
		float cardX = 78.0F - this.sliderOffsets[0];
		for (int place = 0; place < guild.members.size(); place++) {
			for (int k = 0; k < guild.members.size(); k++) {
				// Cards wholly left of 0 or starting past Screen.designWidth are skipped. cardX
				// still advances for them below.
				if (place + 1 == guild.members.get(k).order && !(183.0F + cardX < 0.0F) && !(cardX > Screen.designWidth)) {
					if (guild.members.get(k).id == this.game.userData.playerId) {
						this.batch.drawFrame(this.raidDefaultImage, 1, cardX, 470.0F);
					} else {
						this.batch.drawFrame(this.raidDefaultImage, 0, cardX, 470.0F);
					}
					// Places 1 to 3 get a medal frame (place + 49), but only for members who dealt
					// damage.
					if (place < 3 && guild.members.get(k).damage > 0) {
						this.batch.drawFrame(this.raidDefaultImage, place + 49, 8.0F + cardX, 470.0F - 2.0F);
					}
					switch (GameView.language) {
					case 0: {
						this.textRenderer.setStyle(1, 22, 117, 0, 217, 255);
						String damageText = String.valueOf(guild.members.get(k).damage) + "\ub51c!";
						this.textRenderer.drawText(damageText, 186.0F + cardX, 6.0F + 470.0F, -1, 10);
						// Percent is damage times 100 over raidHp with two decimals: 1234 damage
						// against 10000 HP prints 12.34%. A negative attackCount swaps the count
						// for a fixed label.
						caption = guild.members.get(k).attackCount >= 0
								? String.valueOf(guild.members.get(k).attackCount) + "\ud68c "
										+ String.format("%.2f",
												Float.valueOf(guild.members.get(k).damage * (100.0F / raidHp)))
										+ "%"
								: "\uc2e0\ubcd1 "
										+ String.format("%.2f",
												Float.valueOf(guild.members.get(k).damage * (100.0F / raidHp)))
										+ "%";
						break;
					}
					case 1: {
						this.textRenderer.setStyle(1, 21, 117, 0, 217, 255);
						String damageText = String.valueOf(guild.members.get(k).damage) + " dmg";
						this.textRenderer.drawText(damageText, 186.0F + cardX, 6.0F + 470.0F, -1, 10);
						caption = guild.members.get(k).attackCount >= 0
								? String.valueOf(guild.members.get(k).attackCount) + " times "
										+ String.format("%.2f",
												Float.valueOf(guild.members.get(k).damage * (100.0F / raidHp)))
										+ "%"
								: "New Recruit "
										+ String.format("%.2f",
												Float.valueOf(guild.members.get(k).damage * (100.0F / raidHp)))
										+ "%";
						break;
					}
					default:
						break;
					}
					this.textRenderer.setStyle(1, 18, 40, 61, 109, 255);
					this.textRenderer.drawText(caption, cardX + 179.0F, 470.0F + 32.0F, -1, 10);
					this.batch.drawFrameZoomed(this.game.guildRankIcons,
							GuildTables.rankTable[guild.members.get(k).grade][0], 26.0F + cardX, 80.0F + 470.0F,
							0.52F);
					this.textRenderer.setStyle(1, 20, 40, 61, 109, 255);
					// The name goes through TextRenderer.ellipsize with a limit of 6 and ".."
					// before drawing.
					caption = TextRenderer.ellipsize(guild.members.get(k).name, 6, "..");
					this.textRenderer.drawText(caption, 47.0F + cardX, 71.0F + 470.0F, -1, 0);
				}
			}
			cardX = 183.0F + cardX;
		}

		// Settlement text replaces the attack effects in state 1. Frame 39 is added there only
		// when raidProgress is 0 or less.
		if (guildState == 1) {
			this.textRenderer.setStyle(1, 21, 186, 255, 0, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				this.textRenderer.drawText("\uc815\uc0b0 \uc900\ube44\uc911\uc785\ub2c8\ub2e4.", 768.0F, 254.0F, -1, 20);
				this.textRenderer.setStyle(1, 18, 255, 255, 255, 255);
				this.textRenderer.setShadow(0, 0, 0, 255);
				this.textRenderer.drawText("\uc815\uc0b0\uc2dc\uac04: 12\uc2dc 10\ubd84", 770.0F, 282.0F, -1, 20);
				break;
			case 1:
				this.textRenderer.drawText("Calculation in preparation.", 768.0F, 254.0F, -1, 20);
				this.textRenderer.setStyle(1, 18, 255, 255, 255, 255);
				this.textRenderer.setShadow(0, 0, 0, 255);
				this.textRenderer.drawText("Calculation time: 12:10 PM", 770.0F, 282.0F, -1, 20);
				break;
			default:
				break;
			}
			if (GameView.loginState.raidProgress <= 0) {
				this.batch.drawFrame(this.guildImage, 39, 906.0F, 216.0F);
			}
		} else {
			this.drawAttackEffects(0.0F, 0.0F);
		}

		this.game.buttons.drawButton(this.guildImage, 36, 808.0F, 590.0F, 565, 0);
		this.game.buttons.drawButton(this.guildImage, 37, 980.0F, 585.0F, 566, 0);
		this.batch.drawFrame(this.raidDefaultImage, 55, 348.0F, 76.0F);
		// The stage icon is centred on x 388 and sits with its bottom at y 145.
		this.batch.drawFrame(this.raidDefaultImage, this.stageRow + 57,
				388 - this.raidDefaultImage.frames[this.stageRow + 57].width / 2,
				145 - this.raidDefaultImage.frames[this.stageRow + 57].height);
		this.textRenderer.setStyle(1, 19, 0, 255, 198, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		String stageText = String.valueOf(GameData.raidNames[GameView.language][this.stageRow]) + " lv"
				+ this.stageLevel;
		this.textRenderer.drawText(stageText, 444.0F, 117.0F, -1, 0);
		// Button 569 (dialog 134) is drawn only when the player's id equals loginState.id or
		// loginState.timestamp. touchRaid uses the same test.
		if (GameView.loginState.id == GameView.saveData.playerId
				|| GameView.loginState.timestamp == GameView.saveData.playerId) {
			this.game.buttons.drawButton(this.raidDefaultImage, 56, 538.0F, 79.0F, 569, 0);
		}
	}

	/**
	 * Approaching-raid page (3 while guildState is 2). It shows the animated list, the scaled
	 * thumbnail, the level from raidCol, and attack and HP values from the entry at raidRow*5 +
	 * raidCol.
	 */
	private void drawRaidComing() {
		this.batch.drawList(this.raidComingImage, 0.0F, 0.0F, this.comingFrame);
		// At scale 0.84 the thumbnail is anchored by its bottom-right corner at (577, 449).
		this.batch.drawFrameScaled(this.thumbnailImage, 0, 577.0F - this.thumbnailImage.frames[0].width * 0.84F,
				449.0F - this.thumbnailImage.frames[0].height * 0.84F, 0.84F);
		this.batch.drawFrame(this.raidDefaultImage, this.raidRow + 28, 622.0F, 265.0F);
		this.textRenderer.setStyle(1, 24, 216, 255, 0, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		this.textRenderer.drawText("Lv." + (this.raidCol + 1),
				this.raidDefaultImage.frames[this.raidRow + 28].width + 622 + 6, 290.0F, -1, 0);
		this.textRenderer.setStyle(1, 18, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		String info = String.valueOf(RaidLayout.attackLabels[GameView.language]) + ": "
				+ GameData.raidPower[this.raidRow * 5 + this.raidCol] + "$n" + RaidLayout.hpLabels[GameView.language]
				+ ": " + GameData.raidHp[this.raidRow * 5 + this.raidCol];
		this.textRenderer.drawText(info, 627.0F, 327.0F, -1, 0);
		switch (GameView.language) {
		case 0:
			this.textRenderer.setStyle(1, 18, 0, 255, 198, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText("\uce68\uacf5\uc2dc\uac04: \uc624\ud6c42\uc2dc", 627.0F, 432.0F, -1, 0);
			this.textRenderer.setStyle(1, 20, 255, 30, 0, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText(
					"\uac70\ub300\uc678\uacc4\uc778\uc774 \ubd80\ub300\uc5d0 \uc811\uadfc\uc911 \uc785\ub2c8\ub2e4.", 617.0F,
					477.0F, -1, 20);
			break;
		case 1:
			this.textRenderer.setStyle(1, 18, 0, 255, 198, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText("Time of invasion: UTC 11:00", 627.0F, 432.0F, -1, 0);
			this.textRenderer.setStyle(1, 20, 255, 30, 0, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText("Giant alien is approaching our guild!", 617.0F, 477.0F, -1, 20);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws every active slot (pageId above 0) at its RaidLayout.attackerPositions offset, with
	 * its summary text above. Drawing also advances the slot's frame, so the animation speed
	 * follows the draw rate.
	 */
	private void drawAttackEffects(float x, float y) {
		for (int i = 0; i < attackEffects.length; ++i) {
			if (attackEffects[i].pageId > 0L) {
				float effectX = x + RaidLayout.attackerPositions[i][0];
				float effectY = y + RaidLayout.attackerPositions[i][1];
				this.batch.drawList(this.raidInProgressImage, effectX, effectY, attackEffects[i].score);
				attackEffects[i].score = (attackEffects[i].score + 1) % this.raidInProgressImage.frameCount;
				this.textRenderer.setStyle(2, 19, 255, 255, 255, 255);
				this.textRenderer.setShadow(0, 0, 0, 255);
				switch (GameView.language) {
				case 0:
					this.textRenderer.drawText(String.valueOf(attackEffects[i].summary) + "$n\uacf5\uaca9\uc911",
							effectX, effectY - 5.0F, -1, 20);
					break;
				case 1:
					this.textRenderer.drawText(String.valueOf(attackEffects[i].summary) + "$nAttacking", effectX,
							effectY - 5.0F, -1, 20);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Management row. The name is tagged as in drawMemberRow. The three action buttons, at x +
	 * 301, + 388 and + 475 with ids 21000, 22000 and 23000 plus index, appear only when the
	 * player's id equals loginState.id and the member's role is not 100.
	 */
	private void drawManageRow(MemberEntry member, float x, float y, int index) {
		this.batch.drawFrame(MainScreen.menuTexture, 144, x, y);
		this.textRenderer.setStyle(1, 20, 40, 61, 109, 255);
		String label = member.name;
		switch (GameView.language) {
		case 0:
			if (member.id == GameView.saveData.playerId) {
				label = String.valueOf(label) + "[\ub098]";
			}

			if (member.role == 100) {
				label = String.valueOf(label) + "$28[\uc0ac\ub839\uad00]";
			} else if (member.role == 1) {
				label = String.valueOf(label) + "$29[\uc791\uc804\uad00]";
			}
			break;
		case 1:
			if (member.id == GameView.saveData.playerId) {
				label = String.valueOf(label) + "[Me]";
			}

			if (member.role == 100) {
				label = String.valueOf(label) + "$28[Leader]";
			} else if (member.role == 1) {
				label = String.valueOf(label) + "$29[Co-leader]";
			}
			break;
		default:
			break;
		}

		this.textRenderer.drawText(label, x + 41.0F, y + 22.0F, -1, 0);
		if (GameView.loginState.id == GameView.saveData.playerId && member.role != 100) {
			this.game.buttons.drawButton(this.guildImage, 24, x + 301.0F, y + 10.0F, index + 21000, 1);
			this.game.buttons.drawButton(this.guildImage, 25, x + 388.0F, y + 10.0F, index + 22000, 1);
			this.game.buttons.drawButton(this.guildImage, 26, x + 475.0F, y + 10.0F, index + 23000, 1);
		}
	}

	/**
	 * Management page (8). It shows the emblem carousel, join-type toggles and notice box,
	 * editable only when the player's id matches loginState.id or timestamp. It also shows the
	 * save button, the member list with action buttons, and the invite and leave buttons.
	 */
	private void drawManageView() {
		this.batch.drawFrameRotated(MainScreen.menuTexture, 145, 55.0F, 160.0F, 14.6F, 0.92F);
		this.batch.drawFrameRotated(MainScreen.menuTexture, 145, 55.0F, 259.0F, 14.6F, 0.72F);
		this.batch.drawFrameRotated(MainScreen.menuTexture, 145, 55.0F, 336.0F, 14.6F, 1.39F);
		this.textRenderer.setStyle(1, 18, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText("\ubd80\ub300\ub9c8\ud06c \ubcc0\uacbd", 313.0F, 176.0F, -1, 20);
			break;
		case 1:
			this.textRenderer.drawText("Change Guild Emblem", 313.0F, 176.0F, -1, 20);
			break;
		default:
			break;
		}

		// one extra emblem is drawn on the side the carousel is moving towards
		int end;
		int offset;
		// The loop runs from offset to end - 1: -2 to 2 at rest, -2 to 3 while moving right, and
		// -3 to 2 while moving left.
		if (this.emblemScroll > 0.0F) {
			end = 4;
			offset = -2;
		} else if (this.emblemScroll < 0.0F) {
			end = 3;
			offset = -3;
		} else {
			end = 3;
			offset = -2;
		}

		// Viewers who cannot edit see the carousel dimmed by a 0.3 global colour, which is
		// restored after the loop.
		if (GameView.loginState.id != GameView.saveData.playerId
				&& GameView.loginState.timestamp != GameView.saveData.playerId) {
			SpriteRenderer.setGlobalColor(0.3F, 0.3F, 0.3F, 0.3F);
		}

		for (; offset < end; offset++) {
			int emblem = emblemIndex + offset;
			// A single wrap keeps the emblem index inside the icon sheet. With 20 frames and
			// emblemIndex 1, offset -2 shows emblem 19.
			if (emblem < 0) {
				emblem += MainScreen.guildIconTexture.frameCount;
			} else if (emblem >= MainScreen.guildIconTexture.frameCount) {
				emblem -= MainScreen.guildIconTexture.frameCount;
			}
			// Slots are 60 px apart around x 306. The carousel scrolls by subtracting emblemScroll
			// from each centre.
			float centerX = offset * 60 + 306;
			float scale;
			if (centerX - this.emblemScroll > 246.0F && centerX - this.emblemScroll < 366.0F) {
				// Within 60 px of the centre, the emblem grows to up to 1.4 times its size. At 30
				// px away it is 1 + 0.4*30/60 = 1.2.
				scale = 1.0F + 0.4F * (60.0F - Math.abs(centerX - this.emblemScroll - 306.0F)) / 60.0F;
			} else {
				scale = 1.0F;
			}
			float alpha;
			// Beyond 120 px from the centre, the emblem fades over the next 60 px. At 150 px alpha
			// is 0.5, and the extra emblem at 180 px starts fully transparent.
			if (Math.abs(centerX - this.emblemScroll - 306.0F) > 120.0F) {
				alpha = (60.0F - (Math.abs(centerX - this.emblemScroll - 306.0F) - 120.0F)) * 1.0F / 60.0F;
			} else {
				alpha = 1.0F;
			}
			// Each emblem is drawn centred on its slot at the scale chosen above. Its y centre is
			// 222.
			float drawX = centerX - (MainScreen.guildIconTexture.frames[emblem].width * scale / 2.0F + this.emblemScroll);
			float drawY = 222.0F - MainScreen.guildIconTexture.frames[emblem].height * scale / 2.0F;
			if (alpha < 1.0F) {
				SpriteRenderer.setGlobalColor(alpha, alpha, alpha, alpha);
			}
			this.batch.drawFrameScaled(MainScreen.guildIconTexture, emblem, drawX, drawY, scale);
			if (alpha < 1.0F) {
				SpriteRenderer.setGlobalColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}

		if (GameView.loginState.id != GameView.saveData.playerId
				&& GameView.loginState.timestamp != GameView.saveData.playerId) {
			SpriteRenderer.setGlobalColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		// The arrows (430 and 431) are drawn only for editors. touchManage also ignores them while
		// the carousel is moving.
		if (GameView.loginState.id == GameView.saveData.playerId
				|| GameView.loginState.timestamp == GameView.saveData.playerId) {
			this.game.buttons.drawButton(this.guildImage, 23, 81.0F, 178.0F, 430, 2);
			this.game.buttons.drawButtonFlipped(this.guildImage, 23, 471.0F, 178.0F, 431, 3);
		}

		this.textRenderer.setStyle(1, 18, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText("\uac00\uc785\uc720\ud615", 313.0F, 275.0F, -1, 20);
			break;
		case 1:
			this.textRenderer.drawText("Guild Type", 313.0F, 275.0F, -1, 20);
			break;
		default:
			break;
		}

		if (GameView.loginState.id != GameView.saveData.playerId
				&& GameView.loginState.timestamp != GameView.saveData.playerId) {
			SpriteRenderer.setGlobalColor(0.3F, 0.3F, 0.3F, 0.3F);
		}
		for (int i = 0; i < 2; i++) {
			if (i == guildTypeIndex) {
				this.game.buttons.drawButton(this.guildImage, 20, i * 141 + 174, 286.0F, i + 200, 0);
			} else {
				this.game.buttons.drawButton(this.guildImage, 21, i * 141 + 174, 286.0F, i + 200, 0);
			}
			this.textRenderer.setStyle(1, 19, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawTextScaled(GuildTables.joinModeLabels[GameView.language][i],
					MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F,
					20, -2, MainScreen.drawScale, MainScreen.drawScale);
		}
		if (GameView.loginState.id != GameView.saveData.playerId
				&& GameView.loginState.timestamp != GameView.saveData.playerId) {
			SpriteRenderer.setGlobalColor(1.0F, 1.0F, 1.0F, 1.0F);
		}

		this.textRenderer.setStyle(1, 18, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawText("\uacf5 \uc9c0", 160.0F, 342.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.drawText("Notice", 160.0F, 342.0F, -1, 0);
			break;
		default:
			break;
		}

		if (GameView.loginState.id == GameView.saveData.playerId
				|| GameView.loginState.timestamp == GameView.saveData.playerId) {
			this.textRenderer.setStyle(1, 16, 255, 229, 151, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				this.textRenderer.drawText(
						"\ucd5c\ub300 60\uc790(\ub744\uc5b4\uc4f0\uae30, \ud2b9\uc218\uae30\ud638 \ud3ec\ud568)", 228.0F,
						343.0F, -1, 0);
				break;
			case 1:
				this.textRenderer.drawText("Maximum 60 characters", 228.0F, 343.0F, -1, 0);
				break;
			default:
				break;
			}
		}

		// The notice box is grey for viewers and white for editors.
		if (GameView.loginState.id != GameView.saveData.playerId
				&& GameView.loginState.timestamp != GameView.saveData.playerId) {
			this.batch.setBlend(0.5F, 0.5F, 0.5F, 1.0F);
		} else {
			this.batch.setBlend(1.0F, 1.0F, 1.0F, 1.0F);
		}
		this.batch.fillRect(145.0F, 365.0F, 334.0F, 70.0F);
		this.textRenderer.setStyle(1, 17, 0, 0, 0, 255);
		this.textRenderer.drawWrapped(guildDescription, 152.0F, 371.0F, -1, 0, 340);
		if (GameView.loginState.id == GameView.saveData.playerId
				|| GameView.loginState.timestamp == GameView.saveData.playerId) {
			this.textRenderer.setStyle(1, 16, 255, 168, 168, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				this.textRenderer.drawText(
						"[\uc8fc\uc758] \ube44\uc18d\uc5b4\ub098 \ub178\uace8\uc801\uc778 \uc131\ubb18\uc0ac\uac00 \ub2f4\uae34$n\ub0b4\uc6a9\uc740 \uacbd\uace0\uc5c6\uc774 \uc0ad\uc81c\ub420 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
						168.0F, 439.0F, -1, 0);
				break;
			default:
				break;
			}
		}

		if (GameView.loginState.id == GameView.saveData.playerId
				|| GameView.loginState.timestamp == GameView.saveData.playerId) {
			// Frame 44 shows when nothing differs from loginState and frame 172 when something
			// does. The id stays 199 either way, and onButton repeats the comparison.
			if (emblemIndex == GameView.loginState.emblem && guildTypeIndex == GameView.loginState.joinType
					&& guildDescription.equals(GameView.loginState.state)) {
				this.game.buttons.drawButton(MainScreen.menuTexture, 44, 403.0F, 500.0F, 199, 0);
			} else {
				this.game.buttons.drawButton(MainScreen.menuTexture, 172, 403.0F, 500.0F, 199, 0);
			}
		}

		// The clip follows list 3's bounds width and range end, each widened by 2 px.
		this.batch.setClip(564, 158, (int) this.listScrollers[3].bounds[0] + 2, this.listScrollers[3].rangeEnd + 2);
		// The rows are rebuilt before drawing whenever the member count has changed since
		// buildMemberList last ran.
		if (this.listScrollers[3].sortLimit != GameView.loginState.members.size()) {
			this.buildMemberList();
		}
		for (int i = 0; i < this.listScrollers[3].sortLimit; i++) {
			// List 3 starts at y 159, and rows are culled against the band from 159 to 545.
			float rowY = 159.0F + i * this.listScrollers[3].bounds[1] - this.listScrollers[3].scores[0];
			if (!(this.listScrollers[3].bounds[1] + rowY < 159.0F) && !(rowY > 545.0F)) {
				this.drawManageRow(GameView.loginState.members.get(i), 565.0F, rowY, i);
			}
		}
		this.batch.resetClip();

		switch (GameView.language) {
		case 0:
			this.textRenderer.setStyle(1, 17, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText(
					"* \ubd80\ub300 \uc0ac\ub839\uad00\uc774 \ud0c8\ud1f4\ud558\uba74 \uac00\uc785\uc77c \uc21c\uc73c\ub85c \ucc28\uae30 \uc0ac\ub839\uad00\uc774 \uacb0\uc815\ub429\ub2c8\ub2e4.",
					613.0F, 548.0F, -1, 0);
			break;
		case 1:
			this.textRenderer.setStyle(1, 15, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawText(
					"* If the leader leaves the guild, the second member to have joined the guild will be promoted to leader.",
					430.0F, 548.0F, -1, 0);
			break;
		default:
			break;
		}

		// The invite button reuses id 194, which opens dialog 15 as on page 4. The leave button
		// (202) is checked against healthMenu training before dialog 72 opens.
		this.game.buttons.drawButton(MainScreen.menuTexture, 142, 756.0F, 575.0F, 194, 0);
		this.textRenderer.setStyle(1, 19, 255, 255, 255, 255);
		this.textRenderer.setShadow(0, 0, 0, 255);
		switch (GameView.language) {
		case 0:
			this.textRenderer.drawTextScaled("\ucd08\ub300\ud558\uae30", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			this.game.buttons.drawButton(this.guildImage, 1, 898.0F, 571.0F, 202, 1);
			this.textRenderer.setStyle(1, 22, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawTextScaled("\ubd80\ub300 \ud0c8\ud1f4", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			break;
		case 1:
			this.textRenderer.drawTextScaled("Invite", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			this.game.buttons.drawButton(this.guildImage, 1, 898.0F, 571.0F, 202, 1);
			this.textRenderer.setStyle(1, 22, 255, 255, 255, 255);
			this.textRenderer.setShadow(0, 0, 0, 255);
			this.textRenderer.drawTextScaled("Leave Guild", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the header, then the tabs for member pages, then the current page. Pages 0, 1 and 2
	 * are for players without a guild and have no tab row.
	 */
	public void draw() {
		this.drawHeader();
		if (nextScreen != 0 && nextScreen != 1 && nextScreen != 2) {
			this.drawTabs();
		}
		switch (nextScreen) {
		case 0:
			this.drawCandidateList();
			break;
		case 1:
			this.drawCreateGuild();
			break;
		case 2:
			this.drawGuildInfo();
			break;
		case 3:
			// Page 3 picks its view from guildState: below 2 the raid view, otherwise the
			// approaching view.
			if (guildState < 2) {
				this.drawRaidView();
				break;
			}
			this.drawRaidComing();
			break;
		case 4:
			this.drawMyGuild();
			break;
		case 5:
			this.drawCandidateListCompact();
			break;
		case 6:
			this.drawRankingView();
			break;
		case 7:
			this.game.healthMenu.draw();
			break;
		case 8:
			this.drawManageView();
			break;
		case 10:
			this.game.listScreen.draw();
			break;
		default:
			break;
		}
	}

	/**
	 * Per-frame step. It first applies a requested page and any submitted guild name, then
	 * advances animations and the current page's scrolling. Last it applies the static pending
	 * flags, each cleared once handled.
	 */
	public void update() {
		if (pendingScreen >= 0) {
			if (pendingScreen != nextScreen) {
				this.changeScreen(pendingScreen);
			}
			pendingScreen = -1;
		}
		submitGuildName();
		// The post-increment compares the old value. With 10 frames, animFrame runs 0 to 9 and is
		// reset to 0 when it was 9.
		if (this.animFrame++ >= this.guildBackground.frameCount - 1) {
			this.animFrame = 0;
		}
		if (pendingGuildSync) {
			PartyData.refresh(GameView.loginState);
			pendingGuildSync = false;
		}
		// The approaching animation advances only in state 2, wrapping after the list's last
		// frame.
		if (guildState == 2 && this.comingFrame++ >= this.raidComingImage.frameCount - 1) {
			this.comingFrame = 0;
		}
		switch (nextScreen) {
		case 0:
			// Each page steps the scroll state it draws with. Pages 2 and 4 share list 1.
			ScrollMotion.step(this.listScrollers[0].scores);
			break;
		case 2:
			ScrollMotion.step(this.listScrollers[1].scores);
			break;
		case 3:
			ScrollMotion.step(this.sliderOffsets);
			// The stage row and level are recomputed from rank with the same formula as
			// updateHeroScroll whenever this sum differs from rank - 1.
			if (this.stageRow * 5 + this.stageLevel + 1 != GameView.loginState.rank - 1) {
				this.stageRow = (GameView.loginState.rank - 1) / 5;
				this.stageLevel = (GameView.loginState.rank - 1) % 5 + 1;
			}
			break;
		case 4:
			ScrollMotion.step(this.listScrollers[1].scores);
			this.flagFrame = (this.flagFrame + 1) % this.warEffectImage.frameCount;
			if (GameView.loginState.checkInState == 0) {
				// While the slide is running, a quarter of the remaining distance is removed each
				// update. Once it stops, the sway amplitude climbs to 10.5 and falls to -0.5 in
				// steps of 0.5, over and over.
				if (this.bounceOffset > 0.0F) {
					this.bounceOffset -= this.bounceOffset / 4.0F;
					if (this.bounceOffset < 0.5F) {
						this.bounceOffset = 0.0F;
					}
				} else if (!this.bounceDown) {
					this.bounceAmplitude += 0.5F;
					if (this.bounceAmplitude > 10.0F) {
						this.bounceDown = true;
					}
				} else {
					this.bounceAmplitude -= 0.5F;
					if (this.bounceAmplitude < 0.0F) {
						this.bounceDown = false;
					}
				}
			}
			// The countdown runs first. Once it has gone below 0, the shake counter climbs each
			// update. When the counter was 25, both are reset: the countdown to a new 200 to 399
			// range and the counter to 0.
			if (this.idleTimers[0]-- < 0 && this.idleTimers[1]++ > 24) {
				this.idleTimers[0] = MathUtil.randomInt(200) + 200;
				this.idleTimers[1] = 0;
			}
			break;
		case 5:
			ScrollMotion.step(this.listScrollers[0].scores);
			break;
		case 6:
			ScrollMotion.step(this.listScrollers[2].scores);
			break;
		case 7:
			this.game.healthMenu.update();
			break;
		case 8:
			ScrollMotion.step(this.listScrollers[3].scores);
			// ease the emblem carousel one slot left or right
			if (this.emblemScroll < 0.0F) {
				// The offset closes a third of its gap to -60 each update: -1, -20.7, -33.8 and so
				// on. It reaches -59.5 after 12 updates, then emblemIndex steps down with wrap and
				// the offset returns to 0. The positive branch mirrors this.
				this.emblemScroll -= (60.0F + this.emblemScroll) / 3.0F;
				if (this.emblemScroll <= -59.5F) {
					emblemIndex--;
					if (emblemIndex < 0) {
						emblemIndex += MainScreen.guildIconTexture.frameCount;
					}
					this.emblemScroll = 0.0F;
				}
			} else if (this.emblemScroll > 0.0F) {
				this.emblemScroll += (60.0F - this.emblemScroll) / 3.0F;
				if (this.emblemScroll >= 59.5F) {
					emblemIndex++;
					if (emblemIndex >= MainScreen.guildIconTexture.frameCount) {
						emblemIndex -= MainScreen.guildIconTexture.frameCount;
					}
					this.emblemScroll = 0.0F;
				}
			}
			// On page 8 a back request returns to the candidate list (page 0) and calls
			// dialogs.open(-1).
			if (pendingBack) {
				this.changeScreen(0);
				MessageDialog.game.dialogs.open(-1);
				pendingBack = false;
			}
			break;
		case 10:
			this.game.listScreen.update();
			break;
		default:
			break;
		}
		// The same values go to loginState and to the edit fields, so the save button shows no
		// change afterwards.
		if (hasPendingEdit) {
			emblemIndex = GameView.loginState.emblem = pendingEmblemId;
			guildTypeIndex = GameView.loginState.joinType = pendingGuildType;
			guildDescription = GameView.loginState.state = pendingGuildName;
			hasPendingEdit = false;
		}
		// The close request is handled before the open request. A pending open waits a frame when
		// both are set.
		if (pendingCloseAlert) {
			MessageDialog.game.dialogs.open(-1);
			pendingCloseAlert = false;
		} else if (pendingOpenAlert) {
			MessageDialog.game.dialogs.open(80);
			pendingOpenAlert = false;
		}
		// A rank-based thumbnail request runs before a tier-based one, so the tier-based sheet is
		// the one kept when both are pending.
		if (pendingThumbnailUpdate) {
			pendingThumbnailUpdate = false;
			this.loadRaidThumbnail();
		}
		if (pendingRaidIcon) {
			pendingRaidIcon = false;
			this.reloadThumbnail();
		}
	}

	/**
	 * Handles a pressed button id. Pages 7 and 10 pass every id to their own menu. Elsewhere fixed
	 * ids run their actions, and row ids from 20000 to 23999 carry the row index added to a base.
	 */
	public void onButton(int button) {
		switch (nextScreen) {
		case 7:
			this.game.healthMenu.onButton(button);
			break;
		case 10:
			this.game.listScreen.onButton(button);
			break;
		default:
			switch (button) {
			case 183:
			case 197:
				// 183 and 197 are the list pages' 146 button. Both pass 2 to panel 1, which
				// changeScreen opened for pages 0 and 5.
				MessageDialog.game.setPanelVisible(1, 2);
				break;
			case 184:
				PacketSender.sendNote("");
				break;
			case 185:
				this.changeScreen(1);
				break;
			case 186:
				MessageDialog.game.setPanelVisible(0, 2);
				break;
			case 187:
			case 188:
				// 187 and 188 come from the create form and 200 and 201 from the management page.
				// Both pairs set guildTypeIndex to 0 or 1.
				guildTypeIndex = button - 187;
				break;
			case 189:
				switch (GameView.language) {
				case 0:
					if (GameView.loginState.guildId > 0L) {
						MessageDialog.showMessage("\uc774\ubbf8 \uc18c\uc18d\ub41c \ubd80\ub300\uac00 \uc788\uc2b5\ub2c8\ub2e4.", 0);
					} else if (GameView.loginStateB.joinType == 0) {
						// The join request goes out only for a guild open to anyone (joinType 0)
						// and only while the player has no guild. The other cases get a message.
						NetworkFacade.sendKind(GameView.loginStateB.guildId);
					} else {
						MessageDialog.showMessage("\ucd08\ub300 \ubc1b\uc740 \uc720\uc800\ub9cc \uac00\uc785\uc774 \uac00\ub2a5\ud569\ub2c8\ub2e4.", 0);
					}
					break;
				case 1:
					if (GameView.loginState.guildId > 0L) {
						MessageDialog.showMessage("You\u2019ve already joined a guild.", 0);
					} else if (GameView.loginStateB.joinType == 0) {
						NetworkFacade.sendKind(GameView.loginStateB.guildId);
					} else {
						MessageDialog.showMessage("Only invited users can join.", 0);
					}
					break;
				default:
					break;
				}
				break;
			case 193:
				this.game.listScreen.reset();
				this.changeScreen(10);
				break;
			case 194:
				MessageDialog.game.dialogs.open(15);
				break;
			case 195:
				this.changeScreen(5);
				this.updateCandidateList();
				break;
			case 196:
				// Dialog 17 is given the icon frame of the player's own grade from rankTable
				// before it opens.
				MessageDialog.game.dialogs.rankIcon = GuildTables.rankTable[GameView.loginState.ownGrade][0];
				MessageDialog.game.dialogs.open(17);
				break;
			case 198:
				MessageDialog.game.dialogs.open(16);
				break;
			case 199:
				// The editor is opened (panel 2 gets 2) only when some field differs from
				// loginState. Otherwise a no-change message is shown.
				if (emblemIndex != GameView.loginState.emblem
						|| guildTypeIndex != GameView.loginState.joinType
						|| !guildDescription.equals(GameView.loginState.state)) {
					MessageDialog.game.setPanelVisible(2, 2);
					break;
				}

				switch (GameView.language) {
				case 0:
					MessageDialog.showMessage("\ubcc0\ub3d9 \uc0ac\ud56d\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", 0);
					break;
				case 1:
					MessageDialog.showMessage("No changes have been made so far.", 0);
					break;
				default:
					break;
				}
				break;
			case 200:
			case 201:
				guildTypeIndex = button - 200;
				break;
			case 202:
				// Leaving is blocked while healthMenu reports training for the player. The same
				// check guards the 23000 row buttons for the chosen member.
				if (this.game.healthMenu.hasTrainingFor(GameView.saveData.playerId)) {
					MessageDialog.showMessage("\ud6c8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\uac00 \uc788\uc2b5\ub2c8\ub2e4.", 0);
				} else {
					MessageDialog.game.dialogs.open(72);
				}
				break;
			case 430:
				// A start value of -1 or +1 is enough, because update eases it to a full 60-px
				// slot. touchManage disables the arrows until it returns to 0.
				this.emblemScroll = -1.0F;
				break;
			case 431:
				this.emblemScroll = 1.0F;
				break;
			case 435:
				NetworkFacade.requestRelease();
				break;
			case 550:
			// 568 also opens the raid page, like tab 550.
			case 568:
				if (nextScreen != 3) {
					this.changeScreen(3);
				}
				break;
			case 551:
				if (nextScreen != 4) {
					this.changeScreen(4);
				}
				break;
			case 552:
				if (nextScreen != 6) {
					this.changeScreen(6);
					// Re-pressing the current tab does nothing, because each tab moves only when
					// its page is not already showing. The ranking and management lists are
					// rebuilt after changeScreen, so they use the lists as they stand then.
					this.buildRankingList();
				}
				break;
			case 553:
				if (nextScreen != 8) {
					this.changeScreen(8);
					this.buildMemberList();
				}
				break;
			case 554:
				switch (GameView.language) {
				case 0:
					MessageDialog.showMessage("\uac74\ubb3c \uc62c\ub9ac\ub294 \uc911..", 0);
					break;
				case 1:
					MessageDialog.showMessage("Under construction\u2026", 0);
					break;
				default:
					break;
				}
				break;
			case 555:
				this.changeScreen(7);
				// Page 7 is entered first. healthMenu's selection and list are then refreshed.
				this.game.healthMenu.updateSelection();
				this.game.healthMenu.rebuildList();
				break;
			case 560:
				this.game.buttons.nextState = 2;
				this.game.inventoryScreen.viewMode = 2;
				this.game.buttons.pendingOpen = false;
				break;
			case 561:
			case 562:
			case 563:
				MessageDialog.game.dialogs.open(132);
				break;
			case 564:
				if (this.hasEquippedHero()) {
					// An attack needs an equipped hero and ticketsUsed from 0 to 6. Any other
					// count, negative ones included, shows the not-enough-tickets message.
					if (GameView.saveData.ticketsUsed >= 0 && GameView.saveData.ticketsUsed < 7) {
						NetworkFacade.enableAndRequest();
					} else {
						switch (GameView.language) {
						case 0:
							MessageDialog.showMessage(
									"\uc785\uc7a5\uad8c\uc774 \ubd80\uc871\ud569\ub2c8\ub2e4. (\ubd80\ub300 \uac00\uc785\uc774\ud6c4 \ub0ae12\uc2dc\uc5d0 \ud68d\ub4dd, \ubd80\ub300\uc774\ub3d9\uc2dc \uc18c\uc2e4\ub428)",
									1);
							break;
						case 1:
							MessageDialog.showMessage(
									"Not enough Tickets. (Tickets given at noon, one day after you joined the guild.)",
									1);
							break;
						default:
							break;
						}
					}
				} else {
					switch (GameView.language) {
					case 0:
						MessageDialog.showMessage("\ubc30\uce58 \ub41c \ud788\uc5b4\ub85c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
						break;
					case 1:
						MessageDialog.showMessage("No hero is equipped.", 1);
						break;
					default:
						break;
					}
				}
				break;
			case 565:
				MessageDialog.game.dialogs.open(131);
				break;
			case 566:
				MessageDialog.game.dialogs.open(130);
				break;
			case 569:
				MessageDialog.game.dialogs.open(134);
				break;
			case 1712:
				MessageDialog.game.dialogs.open(252);
				break;
			default:
				// row buttons carry the row index on top of a base id
				if (button >= 20000 && button < 20100) {
					// Page 6 rows index rankingEntries and every other page's rows index
					// guildCandidates. Each entry's rank field is sent with 1, 0 and 60020.
					if (nextScreen == 6) {
						NetworkFacade.sendLongTriple(this.rankingEntries.get(button - 20000).rank, 1, 0, 60020);
					} else {
						NetworkFacade.sendLongTriple(this.guildCandidates.get(button - 20000).rank, 1, 0, 60020);
					}
				} else if (button >= 23000 && button < 24000) {
					// Management row ids index loginState.members directly, matching
					// drawManageRow's unsorted rows. Dialogs 70, 71 and 73 read targetId and
					// targetName.
					MessageDialog.game.dialogs.targetId = GameView.loginState.members.get(button - 23000).id;
					MessageDialog.game.dialogs.targetName = GameView.loginState.members.get(button - 23000).name;
					if (this.game.healthMenu.hasTrainingFor(MessageDialog.game.dialogs.targetId)) {
						MessageDialog.showMessage("\ud6c8\ub828\uc911\uc778 \ud788\uc5b4\ub85c\uac00 \uc788\uc2b5\ub2c8\ub2e4.", 0);
					} else {
						MessageDialog.game.dialogs.open(70);
					}
				} else if (button >= 21000 && button < 22000) {
					MessageDialog.game.dialogs.targetId = GameView.loginState.members.get(button - 21000).id;
					MessageDialog.game.dialogs.targetName = GameView.loginState.members.get(button - 21000).name;
					MessageDialog.game.dialogs.open(71);
				} else if (button >= 22000 && button < 23000) {
					MessageDialog.game.dialogs.targetId = GameView.loginState.members.get(button - 22000).id;
					MessageDialog.game.dialogs.targetName = GameView.loginState.members.get(button - 22000).name;
					MessageDialog.game.dialogs.open(73);
				}
				break;
			}
			break;
		}

	}

	/**
	 * Hit-tests the view button of each visible row in list 0 or 2 and returns 20000 plus the row
	 * index, or -1. It also returns -1 whenever a regular button is already selected, so row
	 * presses never compete with it.
	 */
	private int findListButton(float x, float y, int list) {
		if (this.game.buttons.selectedId == -1) {
			for (int i = 0; i < this.listScrollers[list].size; i++) {
				float rowY = 166.0F + i * this.listScrollers[list].bounds[1] - this.listScrollers[list].scores[0];
				if (!(this.listScrollers[list].bounds[1] + rowY < 165.0F) && !(rowY > 551.0F)
						&& MathUtil.inRect(91.0F + 601.0F, rowY + 11.0F, this.guildImage.frames[3].width,
								this.guildImage.frames[3].height, x, y)) {
					return i + 20000;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Hit-tests the three action buttons of visible management rows. It returns 21000, 22000 or
	 * 23000 plus the index, or -1. Like drawManageRow, it answers only when the player's id equals
	 * loginState.id and skips members with role 100.
	 */
	private int findManageButton(float x, float y) {
		int result;
		if (this.game.buttons.selectedId != -1) {
			result = -1;
		} else {
			if (GameView.loginState.id == GameView.saveData.playerId) {
				for (int i = 0; i < this.listScrollers[3].size; i++) {
					float rowY = 159.0F + i * this.listScrollers[3].bounds[1] - this.listScrollers[3].scores[0];
					if (!(this.listScrollers[3].bounds[1] + rowY < 159.0F) && !(rowY > 545.0F)
							&& GameView.loginState.members.get(i).role != 100) {
						if (MathUtil.inRect(301.0F + 565.0F, 10.0F + rowY, this.guildImage.frames[24].width,
								this.guildImage.frames[24].height, x, y)) {
							return i + 21000;
						}
						if (MathUtil.inRect(388.0F + 565.0F, 10.0F + rowY, this.guildImage.frames[25].width,
								this.guildImage.frames[25].height, x, y)) {
							return i + 22000;
						}
						if (MathUtil.inRect(475.0F + 565.0F, 10.0F + rowY, this.guildImage.frames[26].width,
								this.guildImage.frames[26].height, x, y)) {
							return i + 23000;
						}
					}
				}
				return -1;
			}
			result = -1;
		}
		return result;
	}

	/**
	 * Shared list touch logic. On press (state 0) it decides whether a drag may start, which needs
	 * scores[1] above 0, and records the row button under the finger. On release it presses that
	 * button only if the same one is still under the finger. On move it turns vertical motion into
	 * scroll.
	 */
	private void handleListTouch(int list, TouchEvent event) {
		if (this.game.buttons.selectedId == -1) {
			if (event.state == 0) {
				this.listScrollers[list].dragging = false;
				if (this.game.buttons.selectedId == -1) {
					this.touchedIndex = -1;
					if (list == 0) {
						// Lists 0 and 2 react inside their row area, x 91 to 809 and y 166 to 555.
						// List 1 has no row buttons, so it only checks x.
						if (event.posX >= 91.0F && event.posX <= 809.0F && event.posY >= 166.0F && event.posY <= 555.0F) {
							if (this.listScrollers[list].scores[1] > 0.0F) {
								this.listScrollers[list].dragging = true;
							}
							this.touchedIndex = this.findListButton(event.posX, event.posY, 0);
						}
					} else if (list == 1) {
						if (event.posX >= 91.0F && 680.0F > event.posX && this.listScrollers[list].scores[1] > 0.0F) {
							this.listScrollers[list].dragging = true;
						}
					} else if (list == 2) {
						if (event.posX >= 91.0F && event.posX <= 809.0F && event.posY >= 166.0F && event.posY <= 555.0F) {
							if (this.listScrollers[list].scores[1] > 0.0F) {
								this.listScrollers[list].dragging = true;
							}
							this.touchedIndex = this.findListButton(event.posX, event.posY, 2);
						}
					} else if (list == 3) {
						if (event.posX >= 565.0F && 1160.0F > event.posX && event.posY >= 159.0F && event.posY <= 547.0F) {
							if (this.listScrollers[list].scores[1] > 0.0F) {
								this.listScrollers[list].dragging = true;
							}
							this.touchedIndex = this.findManageButton(event.posX, event.posY);
						}
					} else if (event.posX >= 91.0F && 800.0F > event.posX && this.listScrollers[list].scores[1] > 0.0F) {
						this.listScrollers[list].dragging = true;
					}
				}
			} else if (event.finished) {
				if (list == 0) {
					if (this.touchedIndex >= 0 && this.touchedIndex == this.findListButton(event.posX, event.posY, 0)) {
						this.game.buttons.press(this.touchedIndex);
					}
				} else if (list == 2) {
					if (this.touchedIndex >= 0 && this.touchedIndex == this.findListButton(event.posX, event.posY, 2)) {
						this.game.buttons.press(this.touchedIndex);
					}
				} else if (list == 3 && this.touchedIndex >= 0
						&& this.touchedIndex == this.findManageButton(event.posX, event.posY)) {
					this.game.buttons.press(this.touchedIndex);
				}
			} else if (this.listScrollers[list].dragging) {
				// a drag cancels the pending row press
				if (Math.abs(event.velY - event.posY) >= 6.0F) {
					// A move of 6 px or more cancels the recorded row press, so the release that
					// ends a scroll does not press a row.
					this.touchedIndex = -1;
				}
				if (this.touchedIndex < 0) {
					// The drag delta is divided by 1.5 before it is added. A 30-px move adds 20 to
					// scores[2], and scores[3] is zeroed each time.
					this.listScrollers[list].scores[2] += (event.velY - event.posY) / 1.5F;
					this.listScrollers[list].scores[3] = 0.0F;
				}
			}
		}
	}

	/**
	 * The header buttons and each visible row button are registered at press time before
	 * handleListTouch runs. Row buttons are also hit-tested by findListButton.
	 */
	private void touchCandidateList(TouchEvent event) {
		if (event.state == 0) {
			this.game.buttons.checkButton(MainScreen.menuTexture, 146, 481.0F, 112.0F, 183, event);
			this.game.buttons.checkButton(this.guildImage, 0, 753.0F, 109.0F, 184, event);
			this.game.buttons.checkButton(this.guildImage, 1, 823.0F, 229.0F, 185, event);
			for (int i = 0; i < this.listScrollers[0].sortLimit; i++) {
				float rowY = 166.0F + i * this.listScrollers[0].bounds[1] - this.listScrollers[0].scores[0];
				if (!(this.listScrollers[0].bounds[1] + rowY < 165.0F) && !(rowY > 551.0F)) {
					this.game.buttons.checkButton(this.guildImage, 3, 91.0F + 601.0F, rowY + 11.0F, i + 20000, event);
				}
			}
		}
		this.handleListTouch(0, event);
	}

	/**
	 * Both toggles are hit-tested against frame 20, whichever frame is drawn for them.
	 */
	private void touchCreateGuild(TouchEvent event) {
		if (event.state == 0) {
			this.game.buttons.checkButton(this.guildImage, 1, 677.0F, 217.0F, 186, event);
			for (int i = 0; i < 2; i++) {
				this.game.buttons.checkButton(this.guildImage, 20, i * 141 + 277, 346.0F, i + 187, event);
			}
		}
	}

	private void touchGuildInfo(TouchEvent event) {
		if (event.state == 0) {
			this.game.buttons.checkButton(this.guildImage, 1, 702.0F, 206.0F, 189, event);
		}
		this.handleListTouch(1, event);
	}

	/**
	 * Tabs register with frame 14 whether they are drawn with 14 or 15. Tab 0 is skipped on page 5
	 * as in drawTabs.
	 */
	private void touchTabs(TouchEvent event) {
		if (this.subTab != 3 && event.state == 0) {
			for (int i = 0; i < 4; i++) {
				if (nextScreen != 5 || i != 0) {
					this.game.buttons.checkButton(this.guildImage, 14, i * 130 + 638, 82.0F, i + 550, event);
				}
			}
		}
	}

	private void touchMyGuild(TouchEvent event) {
		if (event.state == 0) {
			this.game.buttons.checkButton(MainScreen.menuTexture, 143, 946.0F, 436.0F, 196, event);
			for (int i = 0; i < 2; i++) {
				this.game.buttons.checkButton(MainScreen.menuTexture, 142, i * 143 + 711, 541.0F, i + 194, event);
			}
			// The check-in button is registered at its resting x of 1038. Its slid-in position,
			// which includes bounceOffset, is not used here.
			if (GameView.loginState.checkInState == 0) {
				this.game.buttons.checkButton(this.guildImage, 16, 1038.0F, 411.0F, 435, event);
			}
			this.game.buttons.checkButton(this.guildImage, 44, 845 - this.guildImage.frames[44].width / 2, 375.0F, 193,
					event);
			this.game.buttons.checkButton(this.guildImage, 45, 1020.0F, 520.0F, 1712, event);
		}
		this.handleListTouch(1, event);
	}

	private void touchRanking(TouchEvent event) {
		if (event.state == 0) {
			this.game.buttons.checkButton(this.guildImage, 19, 822.0F, 330.0F, 198, event);
		}
		this.handleListTouch(2, event);
	}

	/**
	 * Editing controls are registered only for editors, and the carousel arrows only while it is
	 * at rest. Invite and leave are registered for everyone.
	 */
	private void touchManage(TouchEvent event) {
		if (event.state == 0) {
			if (GameView.loginState.id == GameView.saveData.playerId
					|| GameView.loginState.timestamp == GameView.saveData.playerId) {
				if (this.emblemScroll == 0.0F) {
					this.game.buttons.checkButton(this.guildImage, 23, 81.0F, 178.0F, 430, event);
					this.game.buttons.checkButton(this.guildImage, 23, 471.0F, 178.0F, 431, event);
				}
				for (int i = 0; i < 2; i++) {
					this.game.buttons.checkButton(this.guildImage, 20, i * 141 + 174, 286.0F, i + 200, event);
				}
				this.game.buttons.checkButton(MainScreen.menuTexture, 44, 403.0F, 500.0F, 199, event);
			}
			this.game.buttons.checkButton(MainScreen.menuTexture, 142, 756.0F, 575.0F, 194, event);
			this.game.buttons.checkButton(this.guildImage, 1, 898.0F, 571.0F, 202, event);
		}
		this.handleListTouch(3, event);
	}

	private void touchRaid(TouchEvent event) {
		// The approaching view (state 2) takes no touches.
		if (guildState != 2) {
			if (event.state == 0) {
				this.game.buttons.checkButton(this.guildImage, 35, 76.0F, 294.0F, 560, event);
				for (int i = 0; i < 3; i++) {
					float slotX = i * 189 + 70;
					if (GameView.saveData.trainingLevels[i] < 40) {
						this.game.buttons.checkButton(this.guildImage, 38, slotX + 96.0F, 365.0F + 45.0F, i + 561,
								event);
					}
				}
				// The attack button is registered only in state 0, matching its dimmed look in
				// state 1.
				if (guildState == 0) {
					this.game.buttons.checkButton(this.guildImage, 33, 920.0F, 406.0F, 564, event);
				}
				this.game.buttons.checkButton(this.guildImage, 36, 808.0F, 590.0F, 565, event);
				this.game.buttons.checkButton(this.guildImage, 37, 980.0F, 585.0F, 566, event);
				if (GameView.loginState.id == GameView.saveData.playerId
						|| GameView.loginState.timestamp == GameView.saveData.playerId) {
					this.game.buttons.checkButton(this.raidDefaultImage, 56, 538.0F, 79.0F, 569, event);
				}
				this.touchingHeroSlot = false;
				this.touchedIndex = -1;
				// A press inside the card strip (x 78 to 1200, y 470 to 580) arms a horizontal
				// drag. It does so only when no button took the press and the strip can scroll
				// (sliderOffsets[1] above 0).
				if (this.game.buttons.selectedId == -1 && event.posX >= 78.0F && 1200.0F > event.posX && event.posY >= 470.0F
						&& event.posY <= 580.0F && this.sliderOffsets[1] > 0.0F) {
					this.touchingHeroSlot = true;
				}
				return;
			}
			if (!event.finished && this.touchingHeroSlot) {
				if (Math.abs(event.velX - event.posX) >= 5.0F) {
					this.touchedIndex = -1;
				}
				if (this.touchedIndex == -1) {
					// Horizontal motion is divided by 1.5 and added to sliderOffsets[2], as
					// handleListTouch does for vertical lists.
					this.sliderOffsets[2] += (event.velX - event.posX) / 1.5F;
					this.sliderOffsets[3] = 0.0F;
				}
			}
		}
	}

	/**
	 * Routes a touch like draw does. Member pages get the tab row first, then the current page's
	 * handler. Pages 7 and 10 pass the event on whole.
	 */
	public void onTouch(TouchEvent event) {
		if (nextScreen != 0 && nextScreen != 1 && nextScreen != 2) {
			this.touchTabs(event);
		}
		switch (nextScreen) {
		case 0:
			this.touchCandidateList(event);
			break;
		case 1:
			this.touchCreateGuild(event);
			break;
		case 2:
			this.touchGuildInfo(event);
			break;
		case 3:
			this.touchRaid(event);
			break;
		case 4:
			this.touchMyGuild(event);
			break;
		case 5:
			this.game.buttons.checkButton(MainScreen.menuTexture, 146, 481.0F, 112.0F, 197, event);
			this.handleListTouch(0, event);
			break;
		case 6:
			this.touchRanking(event);
			break;
		case 7:
			this.game.healthMenu.onTouch(event);
			break;
		case 8:
			this.touchManage(event);
			break;
		case 10:
			this.game.listScreen.onTouch(event);
			break;
		default:
			break;
		}
	}

	// Entry points of menu scene 9 (MainScreen).

	public void load() {
		loadAssets();
	}

	public void reloadImages() {
		loadAssets();
	}

	public void open() {
		enter();
	}

	/**
	 * The war page frees the hero screen's sheet with its own (WarView.releaseBitmaps), while the
	 * other menus' cards draw with it (the rune screen reads its frames, HeroScreen.drawSlotFrame):
	 * loadAtlases loads it again, as it loads only a freed sheet.
	 */
	public void close() {
		releaseAssets();
		game.inventoryScreen.loadAtlases();
	}

	public void showPage(int screen) {
		// External page switches go through changeScreen so the outgoing page's panels are undone.
		changeScreen(screen);
	}

	public void handleButton(int id) {
		onButton(id);
	}

	/** Back from the war page to the player's guild. */
	public void show() {
		changeScreen(4);
	}

	/** The guild base was built (type 60070); the raid button shows from then on. */
	public static boolean baseUpdated;
	/** A raid starts once the members reply for rank 2 comes. */
	public static boolean pendingRaidOpen;

	/** The raid button follows the guild base (baseFlag): its icon is loaded again. */
	public void updateRaidButton() {
		// Only baseFlag 1 sets the request. Any other value clears a request that update has not
		// handled yet.
		pendingRaidIcon = GameView.loginState.baseFlag == 1;
	}

	/**
	 * The member scores changed: the contribution ranking is sorted again, by the my-guild view's
	 * next draw (drawMyGuild sorts when the sort's size doesn't match), on the drawing thread.
	 */
	public void computeRanks() {
		// -1 never equals a member count, so drawMyGuild's size check fires on its next call.
		this.listScrollers[1].sortLimit = -1;
	}

	/**
	 * The create view (1): the name typed into field 0 and submitted with its button (186) founds
	 * the guild with the chosen join type (type 60000), as the title sends a typed nickname; an
	 * empty name is refused with the view's own prompt, and a player without the 50,000 gold drawn
	 * beside the field gets the not-enough-gold popup (4).
	 */
	void submitGuildName() {
		if (nextScreen == 1 && GameView.textInputState == 2) {
			// The input state is reset before the checks, so each submission is handled once
			// whatever its outcome.
			GameView.textInputState = 0;
			if (GameView.editTextValues[0].length() == 0) {
				MessageDialog.showMessage(GameView.language == 0 ? "\ubd80\ub300\uc758 \uc774\ub984\uc744 \uc785\ub825\ud558\uc138\uc694." : "Enter a guild name.", 1);
			} else if (GameView.saveData.gold < 50000) {
				game.prompt.show(4);
			} else {
				NetworkFacade.sendTextIndex(GameView.editTextValues[0], guildTypeIndex);
			}
		}
	}
}
