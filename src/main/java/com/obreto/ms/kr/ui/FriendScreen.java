/*
 * Runs a two-tab friend screen. The friends tab lists up to thirty friends beside a cookie
 * summary; picking a friend swaps the summary for that friend's hero sprite, three soldiers and up
 * to three generals walking about. The recommend tab lists users to follow, plus search and
 * refresh buttons. Each frame the host calls update(), draw() and onTouch(). Touches become button
 * ids that onButtonClick() turns into network requests, and the public static lists and request
 * flags are read back here, with update() consuming the flags once each. loadTabResources(0) must
 * run before drawing, and closeFriends() frees what it loaded.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.UnitRecord;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.network.FriendListState;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkState;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.network.PushSender;

import java.util.ArrayList;

/**
 * Holds static list and profile state, so a second instance shares the same lists, sorters and
 * profile arrays with the first.
 */
public class FriendScreen {
	/**
	 * Friends shown on the friends tab, indexed by the same i that card button ids carry (31000+i
	 * and 33000+i).
	 */
	public static ArrayList<UnitRecord> friends;
	/**
	 * Users listed on the recommend tab. Follow buttons carry 32000+i as an index into this list.
	 */
	public static ArrayList<UnitRecord> recommended;
	public static ArrayList<UnitRecord> invitees;

	/**
	 * One sorter per tab, indexed by currentTab. scores[0] is used as the list's scroll offset,
	 * scores[1] as the largest offset (zero hides the scroll bar), and scores[2] collects drag
	 * movement. cursor is the selected row, or -1 when none is selected.
	 */
	public static RosterSorter[] scrolls;

	static final int TAB_FRIENDS = 0;
	public static final int TAB_RECOMMEND = 1;
	static final int TAB_EXTRA = 2;

	/**
	 * Caps the friend count checked before a follow request, and sizes the GameView id arrays
	 * built in the constructor.
	 */
	static final int MAX_FRIENDS = 30;
	static final int LIST_HEIGHT = 600;

	// profile of the selected friend
	public static int heroType;
	public static String selectedName;
	public static int selectedFace;
	public static int selectedFollowers;
	public static int selectedExtra;
	public static long selectedTime;
	public static int selectedLevel;

	/**
	 * Levels of the selected friend's three soldiers. soldierLevel / 5 picks each soldier's sprite
	 * file.
	 */
	public static int[] soldierLevel;
	public static long[] generalValues;
	/**
	 * General codes hold grade * 1000 + id, and a negative code marks an empty general slot that
	 * loadScreenImages and update both skip.
	 */
	public static int[] generalCodes;
	public static int[] generalLevels;
	public static int[] generalBadges;

	// area in which the units walk around
	public static int walkMinX = 150;
	/**
	 * Units spawn at a random x from walkMinX up to walkMaxX and walk on the path between those
	 * two ends at groundY.
	 */
	public static int walkMaxX = 600;
	public static int groundY = 480;

	/**
	 * Request flags that update() reads and clears: reload rebuilds the selected friend's sprites,
	 * remove drops the selected friend, and search sends the typed name.
	 */
	public static boolean reloadRequested = false;
	public static boolean removeRequested = false;
	public static boolean searchRequested = false;

	int mainFrame;
	/**
	 * Id returned by a hit test when the touch went down. It is fired only if the release hits the
	 * same id, and it is set back to -1 once a drag moves far enough.
	 */
	private int pressedId;
	public com.landetix.graphics.ImageSheet friendImages;
	com.landetix.graphics.SpriteList mainSprite;
	com.landetix.graphics.SpriteList[] unitSprites;
	/**
	 * Six walkers: slots 0 to 2 are soldiers and slots 3 to 5 are generals, matching unitSprites
	 * and unitPalettes.
	 */
	public AnimState[] units;
	public int currentTab;
	int loadState;
	public int pendingCursor;
	boolean imagesLoaded = false;
	MessageDialog menu;
	com.landetix.graphics.SpriteRenderer renderer;
	TextRenderer text;
	int[] unitPalettes;
	int[] generalGrades;

	public FriendScreen(MessageDialog eg) {
		menu = eg;
		renderer = menu.renderer;
		text = menu.textRenderer;

		// All three sorters get identical ranges and sort mode 3. The third tab is never drawn,
		// but populateList can still size its sorter.
		scrolls = new RosterSorter[3];
		scrolls[0] = new RosterSorter();
		scrolls[1] = new RosterSorter();
		scrolls[2] = new RosterSorter();

		RosterSorter.setRange(scrolls[0], 1, 341, 389.0F, 68.0F);
		RosterSorter.setRange(scrolls[1], 1, 341, 389.0F, 68.0F);
		RosterSorter.setRange(scrolls[2], 1, 341, 389.0F, 68.0F);
		scrolls[0].sortMode = 3;
		scrolls[1].sortMode = 3;
		scrolls[2].sortMode = 3;
		friends = new ArrayList<UnitRecord>();
		recommended = new ArrayList<UnitRecord>();
		invitees = new ArrayList<UnitRecord>();
		// The friend replies fill the lists under FriendListState's names.
		FriendListState.recommended = friends;
		FriendListState.friends = recommended;

		// These arrays hold MAX_FRIENDS slots, one per possible friend: the ids that the cookie
		// answer (type 26) lists, the askers, the blocked and the friends sent to.
		GameView.requestIds = GameView.friendStampsPrimary = new long[MAX_FRIENDS];
		GameView.blockedIds = GameView.friendStampsSecondary = new long[MAX_FRIENDS];
		GameView.friendIds = GameView.friendStampsTertiary = new long[MAX_FRIENDS];
		soldierLevel = new int[3];
		generalValues = new long[3];
		generalCodes = new int[3];
		generalLevels = new int[3];
		unitPalettes = new int[6];
		generalGrades = new int[3];
		generalBadges = new int[3];
	}

	/**
	 * Only tab 0 loads anything. It loads the friend image sheet, clears the selection and builds
	 * the list, so draw() and onTouch() need this call to have run first.
	 */
	public void loadTabResources(int tab) {
		switch (tab) {
		case 0:
			friendImages = new com.landetix.graphics.ImageSheet();
			com.landetix.graphics.ResourceLoader.loadImages(friendImages, "friend_img.ida");
			scrolls[0].cursor = -1;
			enterTab();
			break;
		default:
			break;
		}
	}

	/**
	 * Frees the sheet and any selected-friend sprites, then sets edit field 1 back to mode 1 and
	 * clears its text. That text is what a search sends.
	 */
	public void closeFriends() {
		com.landetix.graphics.ResourceLoader.freeImages(friendImages);
		friendImages = null;
		unloadImages();
		MessageDialog.game.setEditMode(1, 1);
		GameView.editTextValues[1] = "";
	}

	/**
	 * Builds the selected friend's hero and unit sprites from the static profile fields, so those
	 * fields must be filled before this runs. Finally it moves pendingCursor into the friends
	 * cursor, which opens the detail view for the requested friend.
	 */
	public void loadScreenImages() {
		mainSprite = new com.landetix.graphics.SpriteList();
		if (heroType == 0)
			com.landetix.graphics.ResourceLoader.loadSprite(mainSprite, "main_josuck.fda");
		else
			com.landetix.graphics.ResourceLoader.loadSprite(mainSprite, "main_aebong.fda");
		mainFrame = 0;

		unitSprites = new com.landetix.graphics.SpriteList[6];
		unitSprites[0] = new com.landetix.graphics.SpriteList();
		// Every five soldier levels step to the next sprite file: level 12 gives 12 / 5 = 2, which
		// loads soldier_a02.fda.
		int n = soldierLevel[0] / 5;
		com.landetix.graphics.ResourceLoader.loadSprite(unitSprites[0], String.format("soldier_a%02d.fda", n));
		unitSprites[1] = new com.landetix.graphics.SpriteList();
		n = soldierLevel[1] / 5;
		com.landetix.graphics.ResourceLoader.loadSprite(unitSprites[1], String.format("soldier_b%02d.fda", n));
		unitSprites[2] = new com.landetix.graphics.SpriteList();
		n = soldierLevel[2] / 5;
		com.landetix.graphics.ResourceLoader.loadSprite(unitSprites[2], String.format("soldier_c%02d.fda", n));

		units = new AnimState[6];
		for (int sA = 0; sA < 6; sA++) {
			units[sA] = new AnimState();
			units[sA].x = walkMinX + MathUtil.random(walkMaxX - walkMinX);
			units[sA].y = groundY;
			// Column 3 of the CHAPTER_REWARDS row becomes the depth row that drawSoldiers sorts
			// by, so units with larger values are drawn later, in front.
			units[sA].rows = GameConfig2.CHAPTER_REWARDS[sA][3];
			units[sA].moveState = 0;
			units[sA].target = -1;
			// Path holds the two walk end points as x,y pairs, used by the unit mover.
			units[sA].path[0] = walkMinX;
			units[sA].path[1] = groundY;
			units[sA].path[2] = walkMaxX;
			units[sA].path[3] = groundY;
			if (sA < 3) {
				// Soldier frames come from GameView.unitInfos through the row DamageCalc picks for
				// this soldier slot and level.
				int row = DamageCalc.rowIndex(sA, soldierLevel[sA]);
				StageRecord data = GameView.unitInfos[row];
				units[sA].frames[0] = data.idleStart;
				units[sA].frames[1] = data.idleEnd;
				units[sA].frames[2] = data.moveStart;
				units[sA].frames[3] = data.moveEnd;
				unitPalettes[sA] = data.palette;
			} else if (generalCodes[sA - 3] >= 0) {
				unitSprites[sA] = new com.landetix.graphics.SpriteList();
				// code = grade * 1000 + general id
				int id = generalCodes[sA - 3] % 1000;
				// For example, code 3012 gives id 12 and grade 3, so unitTable[12][3] supplies the
				// frames, and since the grade is at least 3 the file is general012_1.fda.
				int grade = generalCodes[sA - 3] / 1000;
				StageRecord data = GameView.unitTable[id][grade];
				units[sA].frames[0] = data.idleStart;
				units[sA].frames[1] = data.idleEnd;
				units[sA].frames[2] = data.moveStart;
				units[sA].frames[3] = data.moveEnd;
				// Stored one above the table grade, because drawSoldiers adds 4 to it to pick the
				// grade icon frame.
				generalGrades[sA - 3] = data.grade + 1;
				unitPalettes[sA] = data.palette;
				if (grade >= 3)
					com.landetix.graphics.ResourceLoader.loadSprite(unitSprites[sA],
							String.format("general%03d_1.fda", id));
				else
					com.landetix.graphics.ResourceLoader.loadSprite(unitSprites[sA],
							String.format("general%03d_0.fda", id));
			}
			// Each unit starts on its first idle frame.
			units[sA].frame = units[sA].frames[0];
		}

		// Assigning the cursor here, after every sprite exists, means drawFriendsTab never enters
		// the detail branch with sprites half built.
		scrolls[0].cursor = pendingCursor;
		imagesLoaded = true;
		pendingCursor = -1;
	}

	/**
	 * The imagesLoaded guard makes repeat calls harmless. update() and button 228 both call this
	 * while no friend may be selected.
	 */
	public void unloadImages() {
		if (imagesLoaded) {
			com.landetix.graphics.ResourceLoader.freeSprite(mainSprite);
			mainSprite = null;
			for (int i = 0; i < 6; i++) {
				com.landetix.graphics.ResourceLoader.freeSprite(unitSprites[i]);
				if (unitSprites[i] != null)
					unitSprites[i] = null;
			}
			if (unitSprites != null)
				unitSprites = null;
			imagesLoaded = false;
		}
	}

	/**
	 * Called only from loadTabResources(0). It sends a request through PacketSender, resets the
	 * pending selection and rebuilds the current tab's list.
	 */
	private void enterTab() {
		if (currentTab == TAB_RECOMMEND)
			MessageDialog.game.setEditMode(1, 0);
		PacketSender.sendRequestB();
		loadState = 0;
		pendingCursor = -1;

		populateList(currentTab);
	}

	/**
	 * Rebuilds a tab's sorter from its list: tab 0 uses friends and every other tab uses
	 * recommended. It starts from the identity order 0..n-1, lets sortRoster reorder it against
	 * the player profile, recomputes scroll bounds and clears the selection. For the friends tab,
	 * clearing the selection also returns the view to the cookie summary.
	 */
	public void populateList(int tab) {
		if (tab == TAB_FRIENDS)
			scrolls[tab].sortLimit = friends.size();
		else
			scrolls[tab].sortLimit = recommended.size();
		scrolls[tab].size = scrolls[tab].sortLimit;
		scrolls[tab].order = null;
		scrolls[tab].order = new int[scrolls[tab].sortLimit];
		for (int i = 0; i < scrolls[tab].sortLimit; i++)
			scrolls[tab].order[i] = i;
		scrolls[tab].sortRoster(menu.profile);
		scrolls[tab].computeScrollBounds();
		scrolls[tab].cursor = -1;
		// Only the friends tab resets the menu's list panel and refreshes popup 0.
		if (tab == TAB_FRIENDS) {
			menu.listPanel.reset();
			MessageDialog.game.popup.refresh(0);
		}
	}

	public void drawFriendsTab() {
		// With no friend selected, the tab shows the player's own follower count and cookie
		// summary. Otherwise it shows the selected friend's units and profile.
		if (scrolls[0].cursor < 0) {
			renderer.drawImage(GameView.iconSprites, 79, 102, 139);
			text.setStyle(1, 18, 40, 61, 109, 255);
			switch (GameView.language) {
			case 0: {
				text.draw("빨로빨로미:" + GameView.saveData.followers, 129, 150, -1, 0);
				text.setStyle(1, 24, 40, 61, 109, 255);
				text.draw("친구와 함께 쿠키를 나누세요~!", 390, 194, -1, 20);
				text.setStyle(1, 19, 40, 61, 109, 255);
				text.draw("친구에게 쿠키를 하나 보내면 나도 한개를 받습니다~!", 390, 229,
						-1, 20);
				renderer.drawImage(friendImages, 6, 196, 253);

				text.setStyle(1, 17, 246, 255, 0, 255);
				text.setOutline(0, 0, 0, 255);
				text.draw("쿠키팩: 50쿠키", 262, 367, -1, 20);
				menu.buttons.draw(friendImages, 7, 192, 384, 223, 0);

				renderer.drawImage(friendImages, 8, 404, 254);

				text.setStyle(1, 17, 246, 255, 0, 255);
				text.setOutline(0, 0, 0, 255);
				text.draw("BB탄 10개: 30쿠키", 491, 369, -1, 20);
				menu.buttons.draw(friendImages, 9, 424, 384, 224, 0);

				text.setStyle(1, 20, 40, 61, 109, 255);
				text.draw("받은 쿠키: " + menu.profile.rewardGold + "/" + ("30"), 197, 443,
						-1, 0);

				text.setStyle(1, 20, 40, 61, 109, 255);
				text.draw("보낸 쿠키: " + menu.profile.rewardExp + "/" + ("30"), 365, 443,
						-1, 0);

				text.setStyle(1, 18, 185, 82, 46, 255);
				text.draw("오늘 모은 쿠키: " + (menu.profile.rewardGold + menu.profile.rewardExp) + "/60", 196, 469,
						-1, 0);

				renderer.drawImage(friendImages, 10, 186, 493);
				// gauge width grows with the collected cookies
				float w = friendImages.frames[11].width * menu.profile.cookies
						/ GameConfig2.selectedIndex;
				if (w > friendImages.frames[11].width)
					w = friendImages.frames[11].width;
				renderer.drawImageRegion(friendImages, 11, 188, 495, 0, 0, w, friendImages.frames[11].height);

				renderer.drawImage(MainScreen.menuTexture, 60, 529, 475);
				text.setStyle(1, 18, 255, 255, 255, 255);
				text.setOutline(0, 0, 0, 255);
				text.draw("" + menu.profile.cookies + "/" + ("" + GameConfig2.selectedIndex),
						556, 516, -1, 20);

				text.setStyle(1, 17, 40, 61, 109, 255);
				text.draw("쿠키는 하루 60개, 최대 " + GameConfig2.selectedIndex
						+ "개 까지 모을 수 있습니다.", 189, 537, -1,
						0);
				break;
			}
			case 1: {
				text.draw("Follow me:" + GameView.saveData.followers, 129, 150, -1, 0);
				text.setStyle(1, 24, 40, 61, 109, 255);
				text.draw("Share cookies with your friend~!", 390, 194,
						-1, 20);
				text.setStyle(1, 19, 40, 61, 109, 255);
				text.draw("Send one cookie to a friend and get one in return.", 390,
						229, -1, 20);
				renderer.drawImage(friendImages, 6, 196, 253);

				text.setStyle(1, 17, 246, 255, 0, 255);
				text.setOutline(0, 0, 0, 255);
				text.draw("Cookie Pack: 50 cookies", 262, 367, -1, 20);
				menu.buttons.draw(friendImages, 7, 192, 384, 223, 0);

				renderer.drawImage(friendImages, 8, 404, 254);

				text.setStyle(1, 17, 246, 255, 0, 255);
				text.setOutline(0, 0, 0, 255);
				text.draw("BB Shot x10: 30 Cookies", 491, 369, -1, 20);
				menu.buttons.draw(friendImages, 9, 424, 384, 224, 0);

				text.setStyle(1, 19, 40, 61, 109, 255);
				text.draw("Cookies Received: " + menu.profile.rewardGold + "/"
						+ ("30") + " Cookies Sent: " + menu.profile.rewardExp + "/" + ("30"), 197, 443,
						-1, 0);

				text.setStyle(1, 18, 185, 82, 46, 255);
				text.draw("Today’s Cookies: " + (menu.profile.rewardGold + menu.profile.rewardExp) + "/60", 196, 469,
						-1, 0);

				renderer.drawImage(friendImages, 10, 186, 493);
				float w = friendImages.frames[11].width * menu.profile.cookies
						/ GameConfig2.selectedIndex;
				if (w > friendImages.frames[11].width)
					w = friendImages.frames[11].width;
				renderer.drawImageRegion(friendImages, 11, 188, 495, 0, 0, w, friendImages.frames[11].height);

				renderer.drawImage(MainScreen.menuTexture, 60, 529, 475);
				text.setStyle(1, 18, 255, 255, 255, 255);
				text.setOutline(0, 0, 0, 255);
				text.draw("" + menu.profile.cookies + "/" + ("" + GameConfig2.selectedIndex),
						556, 516, -1, 20);

				text.setStyle(1, 17, 40, 61, 109, 255);
				text.draw("You can receive 60 cookies daily, and collect up to "
						+ GameConfig2.selectedIndex + " cookies in a day.", 189, 537,
						-1, 0);
				break;
			}
			default:
				break;
			}
		} else {
			// Detail view of the selected friend. Button 229 sends a request for this friend, and
			// button 228 returns to the summary.
			renderer.drawImage(GameView.iconSprites, 79, 317, 147);
			text.setStyle(1, 18, 40, 61, 109, 255);
			switch (GameView.language) {
			case 0:
				text.draw("빨로빨로미:" + selectedFollowers, 344, 156, -1, 0);
				break;
			case 1:
				text.draw("Follow me:" + selectedFollowers, 344, 156, -1, 0);
				break;
			default:
				break;
			}
			menu.buttons.draw(friendImages, 22, 552, 149, 229, 0);

			drawMainSprite();
			drawSoldiers();

			menu.drawPortrait(selectedFace, 116, 491, 1.0F, selectedFollowers);
			text.setStyle(1, 20, 40, 61, 109, 255);
			text.draw(selectedName, 199, 499, -1, 0);
			text.draw(GameConfig2.NAME_PAIRS[GameView.language][heroType]
					+ " Lv. " + selectedLevel, 198, 526, -1,
					0);

			menu.buttons.drawScaled(MainScreen.menuTexture, 152, 115, 149, 228, 1, 0.73f);
		}

		// friend list
		renderer.setClip(690, 170, 410, 344);
		// -999 marks no highlight. The highlight is set only when the selected row is among the
		// visible rows drawn below.
		float sX = -999, sY = -999;
		for (int i = 0; i < scrolls[0].sortLimit; i++) {
			// Row i sits at 177 plus i row heights minus the scroll offset. With a row height of
			// 68 and an offset of 100, row 2 lands at 177 + 136 - 100 = 213. Rows wholly above 177
			// or starting at 535 or below are skipped.
			float yPos = 177 + i * scrolls[0].bounds[1]
					- scrolls[0].scores[0];
			if (yPos + scrolls[0].bounds[1] <= 177
					|| yPos >= 535)
				continue;

			if (scrolls[0].cursor == i) {
				sY = yPos;
				sX = 698;
			}

			drawFriendCard(friends.get(i), 698, yPos, i, false);
		}
		// highlight of the selected friend
		if (sX >= 0 && sY >= 0) {
			// Additive blending brightens the card under the highlight. Blending is then put back
			// to ONE, ONE_MINUS_SRC_ALPHA so later draws blend normally.
			GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
			renderer.drawImageStretched(MainScreen.menuTexture, 159, 1 + sX, sY - 21, 3.15f,
					1.12f);
			GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		}

		renderer.resetClip();

		// scroll bar
		if (scrolls[0].scores[1] > 0) {
			renderer.setColor(0.6901961f, 0.6901961f, 0.6901961f, 1);
			renderer.fillRect(1096, 179, 2, 333);
			// The track is 333 pixels and the thumb 51, so 282 = 333 - 51 keeps the thumb inside
			// the track. At the largest offset it spans 461 to 512, the track's bottom at 179 +
			// 333.
			float barY = 179 + 282f
					* scrolls[0].scores[0]
					/ scrolls[0].scores[1];
			renderer.setColor(0.16078432f, 0.29803923f, 0.5058824f, 1);
			renderer.fillRect(1096, barY, 2, 51);
		}
		// bottom

		text.setStyle(1, 19, 40, 61, 109, 255);
		switch (GameView.language) {
		case 0:
			text.draw("친구 " + friends.size() + " / 30명", 934, 533, -1, 10);
			break;
		case 1:
			text.draw("FRIEND " + friends.size() + " / 30", 934, 533, -1, 10);
			break;
		default:
			break;
		}
		menu.buttons.draw(friendImages, 21, 956, 521, 288, 0);
	}

	/**
	 * Draws the hero sprite at a fixed spot on the frame that update() advances.
	 */
	private void drawMainSprite() {
		renderer.drawSprite(mainSprite, -13, 83, mainFrame);
	}

	/**
	 * Draws in depth order: the outer loop walks depth rows 0 to 5, and each pass draws only units
	 * whose rows value matches. Units with a rows value outside 0..5 are never drawn.
	 */
	private void drawSoldiers() {
		// draw back to front by depth
		for (int i = 0; i < 6; i++) {
			for (int j2 = 0; j2 < 6; j2++) {
				if (unitSprites[j2] == null || units[j2].rows != i)
					continue;
				float x = units[j2].x;
				float y = units[j2].y;
				com.landetix.graphics.FrameAnchors.anchorLayer = unitPalettes[j2];
				if (!units[j2].flipped)
					renderer.drawSpriteScaled(unitSprites[j2], x, y, units[j2].frame, 0.9f);
				else
					renderer.drawSpriteMirrored(unitSprites[j2], x, y, units[j2].frame, 0.9f);

				// The text is positioned from the anchor the sprite draw just left in FrameAnchors, so
				// it must be read right after that draw.
				float tx = com.landetix.graphics.FrameAnchors.anchorX;
				float ty = com.landetix.graphics.FrameAnchors.anchorY;

				if (j2 < 3) {
					text.setStyle(1, 17, 255, 244, 197, 255);
					text.setOutline(0, 0, 0, 255);
					text.draw("Lv. " + soldierLevel[j2], tx, ty + 2,
							0, 20);
				} else {

					text.setStyle(1, 17, 255, 244, 197, 255);
					text.setOutline(0, 0, 0, 255);

					// A positive badge draws icon frame badge + 36, centred above the anchor using
					// frame 37's width.
					if (generalBadges[j2 - 3] > 0)
						renderer.drawImageScaled(GameView.iconSprites, generalBadges[j2 - 3] + 36, tx
								- GameView.iconSprites.frames[37].width / 2, ty - 28,
								1);

					// Grade icon plus level text are measured together with a 12-pixel allowance
					// and then centred on the anchor. The 3-pixel gap after the icon comes out of
					// that allowance.
					float textW = GameView.iconSprites.frames[5].width
							+ TextRenderer.measure("Lv. " + generalLevels[j2 - 3], 0)
							+ 12;
					float px = tx - textW / 2;

					renderer.drawImageScaled(GameView.iconSprites, generalGrades[j2 - 3] + 4, px, ty - 8,
							1);
					px += GameView.iconSprites.frames[5].width + 3;
					text.draw("Lv. " + generalLevels[j2 - 3], px, ty,
							0, 0);
				}
			}
		}
	}

	private void drawEmptySlot(float x, float y) {
		renderer.drawImage(MainScreen.menuTexture, 149, x, y);
	}

	/**
	 * Draws one friend card. interactive is true for recommend-tab cards, which get a plain
	 * background and a follow button. For friends-tab cards, the card itself is button 31000+i and
	 * the cookie slot depends on friend.count.
	 */
	private void drawFriendCard(UnitRecord friend, float x, float y, int i,
			boolean interactive) {
		String timeStr;
		if (!interactive)
			menu.buttons.draw(MainScreen.menuTexture, 149, x, y, 31000 + i, 4);
		else
			renderer.drawImage(MainScreen.menuTexture, 149, x, y);

		renderer.drawImage(GameView.portraitImages, friend.portrait, 3 + x, 2 + y);
		renderer.drawImage(GameView.iconSprites, 79, 2 + x, 38 + y);

		text.setStyle(1, 15, 255, 255, 255, 255);
		text.setOutline(0, 0, 0, 255);
		text.draw(friend.followers + "", 24 + x, 50 + y, -1, 0);

		text.setStyle(1, 20, 99, 230, 233, 255);
		text.draw(friend.subtitle, 84 + x, 13 + y, -1, 0);

		text.setStyle(1, 17, 255, 255, 255, 255);
		text.draw(GameConfig2.NAME_PAIRS[GameView.language][friend.rank]
				+ " Lv." + friend.level, 84 + x, 36 + y, -1, 0);

		text.setStyle(1, 16, 255, 255, 255, 255);
		// serverTime and updatedAt are compared in milliseconds. At 7 * 24 * 60 * 60 * 1000 =
		// 604,800,000 ms or more, a fixed "over seven days" label replaces the formatted time.
		long elapsed = GameView.serverTime - friend.updatedAt;
		switch (GameView.language) {
		case 0:
			text.draw("최종접속", 243 + x, 26 + y, -1, 20);
			if (elapsed >= 7 * 24 * 60 * 60 * 1000L) {
				text.setStyle(1, 16, 255, 255, 255, 255);
				timeStr = "7일 이상";
			} else
				timeStr = MathUtil.formatElapsed(elapsed);
			break;
		case 1:
			text.draw("Last login", 243 + x, 26 + y, -1, 20);
			if (elapsed >= 7 * 24 * 60 * 60 * 1000L) {
				text.setStyle(1, 16, 255, 255, 255, 255);
				timeStr = "+7 days";
			} else
				timeStr = MathUtil.formatElapsed(elapsed);
			break;
		// Languages other than 0 and 1 get an empty time string and no label.
		default:
			timeStr = "";
			break;
		}

		text.draw(timeStr, 243 + x, 44 + y, -1, 20);

		// The player's own record gets no follow or cookie control.
		if (friend.recordId != GameView.saveData.id) {
			if (interactive) {
				if (friend.deleted)
					menu.buttons.draw(friendImages, 27, 289 + x, 11 + y, 32000 + i, 0);
				else
					menu.buttons.draw(friendImages, 26, 289 + x, 11 + y, 32000 + i, 0);
			} else {
				// Count 0 shows the cookie button (33000+i). Counts 1 and 2 show fixed images, and
				// other values show nothing.
				switch (friend.count) {
				case 0:
					menu.buttons.draw(friendImages, 18, 314 + x, 4 + y, 33000 + i, 0);
					break;
				case 1:
					renderer.drawImage(friendImages, 19, 314 + x, 4 + y);
					break;
				case 2:
					renderer.drawImage(friendImages, 20, 314 + x, 4 + y);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Shows the follow help text, the search and refresh buttons (289 and 290), and a scrollable
	 * list of recommended users. When the list is empty, a no-results message takes its place.
	 */
	private void drawRecommendTab() {
		renderer.drawImage(friendImages, 24, 156, 155);
		text.setStyle(1, 25, 40, 61, 109, 255);
		switch (GameView.language) {
		case 0:
			text.draw("빨로미만 누르세요~$n쉽게 친구가 생깁니다!", 385, 282, -1, 0);

			renderer.drawImage(GameView.iconSprites, 60, 147, 361);
			menu.buttons.draw(MainScreen.menuTexture, 146, 534, 359, 289, 0);

			text.setStyle(1, 18, 40, 61, 109, 255);
			text.draw("‘빨로미’ 버튼을 누르면 상대의 수락없이도 친구가 추가 됩니다!", 152, 415, -1, 0);

			renderer.drawImage(GameView.iconSprites, 79, 155, 445);
			text.draw("빨로미(나를 추가한친구)가 많은 친구는 인기가 많은", 183, 457,
					-1, 0);
			text.draw("친구입니다. 경쟁이 심해서 쿠키선물을 못 보낼 수 있습니다.", 156, 479,
					-1, 0);

			text.setStyle(1, 19, 174, 0, 0, 255);
			text.draw("친구 " + friends.size() + " / 30명", 632, 514, -1, 10);

			text.setStyle(1, 18, 40, 61, 109, 255);
			text.draw("추천 목록 새로고침", 908, 166, -1, 20);
			break;
		case 1:
			text.draw("Please tap ‘Follow’.$nYou’ll have new friends $n much easily! ",
					385, 250, -1, 0);

			renderer.drawImage(GameView.iconSprites, 60, 147, 361);
			menu.buttons.draw(MainScreen.menuTexture, 146, 534, 359, 289, 0);

			text.setStyle(1, 17, 40, 61, 109, 255);
			text.draw("You can be friends with others without their acceptance$nif you tap ‘Follow’ button.",
					152, 410, -1, 0);

			renderer.drawImage(GameView.iconSprites, 79, 155, 445);
			text.draw("User with lots of followers is a popular user.", 183, 457, -1,
					0);
			text.draw("You may not be able to send cookies due to tough competition.",
					156, 479, -1, 0);

			text.setStyle(1, 19, 174, 0, 0, 255);
			text.draw("FRIEND " + friends.size() + " / 30", 632, 514, -1,
					10);

			text.setStyle(1, 18, 40, 61, 109, 255);
			text.draw("Refresh the list", 908, 166, -1, 20);
			break;
		default:
			break;
		}

		menu.buttons.draw(friendImages, 25, 997, 140, 290, 0);
		if (recommended.size() > 0) {
			renderer.setClip(664, 194, 410, 344);
			for (int i = 0; i < recommended.size(); i++) {
				// Uses the same row layout as the friends list, with the top at 194 instead of
				// 177.
				float yPos = 194 + i * scrolls[1].bounds[1]
						- scrolls[1].scores[0];
				if (yPos + scrolls[1].bounds[1] <= 194
						|| yPos >= 535)
					continue;
				UnitRecord fr;
				if (i < recommended.size()) {
					fr = recommended.get(i);
					drawFriendCard(fr, 664, yPos, i, true);
				} else {
					drawEmptySlot(664, yPos);
				}

			}
			renderer.resetClip();

			// scroll bar
			if (scrolls[1].scores[1] > 0 && recommended.size() >= 6) {
				renderer.setColor(0.6901961f, 0.6901961f, 0.6901961f, 1);
				renderer.fillRect(1061, 200, 2, 333);
				float barY = 200 + 282f
						* scrolls[1].scores[0]
						/ scrolls[1].scores[1];
				renderer.setColor(0.16078432f, 0.29803923f, 0.5058824f, 1);
				renderer.fillRect(1061, barY, 2, 51);
			}
		} else {
			switch (GameView.language) {
			case 0:
				text.setStyle(1, 21, 40, 61, 109, 255);
				text.draw("검색 결과가 없습니다.", 870, 338, -1, 20);
				text.setStyle(1, 18, 40, 61, 109, 255);
				text.draw("닉네임을 정확하게 입력하세요.", 870, 362, -1, 20);
				break;
			case 1:
				text.setStyle(1, 21, 40, 61, 109, 255);
				text.draw("Please enter the valid nickname.", 870, 338, -1, 20);
				text.setStyle(1, 18, 40, 61, 109, 255);
				text.draw("Invite your friends~!", 870, 362, -1, 20);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws only fixed Korean invite text and the invite count from the profile. It has no English
	 * branch.
	 */
	private void drawInviteBanner() {
		text.setStyle(1, 26, 40, 61, 109, 255);
		text.draw("페이스북 친구를 초대하세요~!", 301, 191, -1, 20);

		text.setStyle(1, 20, 40, 61, 109, 255);
		text.draw("초대만 해도 $2420보석!$12 초대 받은 친구가 접속해서 페이스북", 136, 216,
				-1, 0);
		text.draw("로그인을 하면 $2420보석을 더~!$12  드립니다~!!!!", 136, 239, -1,
				0);

		text.setStyle(1, 17, 185, 82, 46, 255);
		text.draw("초대 최대 " + menu.profile.invitesSent + "/50명", 631, 269,
				-1, 10);

		text.setStyle(1, 17, 40, 61, 109, 255);
		text.draw("* 보석은 수신함으로 지급됩니다.", 400, 490, -1, 0);

		text.setStyle(1, 19, 40, 61, 109, 255);
		text.draw("페이스북 친구 5 명", 670, 533, -1, 0);
		text.draw("초대받아서 온 친구 2명", 1051, 533, -1,
				10);
	}

	/**
	 * Draws the frame and two tab buttons (ids 220 and 221), then the content of the active tab.
	 * Tab 2 draws no content.
	 */
	public void draw() {
		renderer.drawImage(MainScreen.menuTexture, 151, 76, 122);

		// tab buttons, the active tab uses the even frame
		for (int i = 0; i < 2; i++) {
			if (i == currentTab)
				menu.buttons.draw(friendImages, i * 2, 141 + i * 185, 83, 220 + i, 4);
			else
				menu.buttons.draw(friendImages, i * 2 + 1, 141 + i * 185, 83, 220 + i, 4);
		}

		switch (currentTab) {
		case TAB_FRIENDS:
			drawFriendsTab();
			break;
		case TAB_RECOMMEND:
			drawRecommendTab();
			break;
		case TAB_EXTRA:
			break;
		default:
			break;
		}
	}

	/**
	 * Advances the active sorter's scroll spring, consumes the search flag, animates the selected
	 * friend's units, and handles the reload and remove flags.
	 */
	public void update() {
		LevelUtils.stepSpring(scrolls[currentTab].scores);
		// Fewer than six recommended cards fit without scrolling, so their offset is held at zero
		// even while another tab is active.
		if (recommended.size() < 6)
			scrolls[1].scores[0] = 0;
		if (searchRequested) {
			searchRequested = false;
			NetworkFacade.sendNamedValue(GameView.editTextValues[1], 0);
		}

		switch (currentTab) {
		case TAB_FRIENDS:
			if (scrolls[0].cursor >= 0) {
				for (int iz = 0; iz < 6; iz++) {
					// Soldier slots always animate, but a general slot animates only when its code
					// is not negative, matching the slots that got sprite data.
					if (iz < 3 || generalCodes[iz - 3] >= 0) {

						switch (units[iz].moveState) {
						case 0: // standing
							// A standing unit loops over frames idleStart up to idleEnd - 1. When
							// its timer runs out, it gets a new timer of MathUtil.random(120) + 60
							// and switches to walk state 1 or 2, chosen by a random(100) < 50
							// test.
							if (++units[iz].frame >= units[iz].frames[1])
								units[iz].frame = units[iz].frames[0];
							if (--units[iz].timer <= 0) {
								units[iz].timer = (MathUtil.random(120) + 60);
								if (MathUtil.random(100) < 50)
									units[iz].moveState = 1;
								else
									units[iz].moveState = 2;
								units[iz].frame = units[iz].frames[2];
							}
							break;
						default: // walking
							// A walking unit loops over its move frames, and unitMover moves it
							// along its path in the current move state.
							if (++units[iz].frame >= units[iz].frames[3])
								units[iz].frame = units[iz].frames[2];

							menu.unitMover.move(units[iz], units[iz].moveState,
									1);
							break;
						}
					}
				}

				// Post-increment compares the old frame: with 4 frames it shows 0, 1, 2, 3, and
				// when the old value is 3 it wraps back to 0.
				if (mainFrame++ >= mainSprite.frameCount - 1)
					mainFrame = 0;
			}
			if (reloadRequested) {
				// Old sprites are freed before the new ones load, so a reload for another friend
				// releases the previous set.
				unloadImages();
				loadScreenImages();
				reloadRequested = false;
			} else if (removeRequested) {
				// The push and removal read the cursor before populateList resets it to -1, so
				// this order must stay. Unloading afterwards closes the detail view.
				PushSender.pushToSelected(friends.get(scrolls[0].cursor).tags, 1, "", friends.get(scrolls[0].cursor).level);
				friends.remove(scrolls[0].cursor);
				NetworkState.flagI = true;
				populateList(0);
				unloadImages();

				removeRequested = false;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Ids 220 and up come from the fixed buttons. Card buttons carry a row index: 31000+i selects
	 * a friend, 32000+i follows a recommended user and 33000+i sends a cookie.
	 */
	public void onButtonClick(int id) {
		switch (id) {
		case 220:
		case 221:
		case 222:
			// Only 220 and 221 are registered by this screen's tab buttons. The tab index is the
			// id minus 220.
			currentTab = id - 220;
			populateList(currentTab);
			if (currentTab == TAB_RECOMMEND) {
				if (recommended.size() <= 0) // request only if empty
					NetworkFacade.sendNamedValue("", 0);
				MessageDialog.game.setEditMode(1, 0);
			} else {
				MessageDialog.game.setEditMode(1, 1);
			}
			break;

		case 223:
			// Hands control to the menu's state 7 with nothing pending to open.
			menu.buttons.nextState = 7;
			menu.buttons.pendingOpen = false;
			break;

		case 224:
			MessageDialog.game.popup.open(22);
			break;

		case 228: // back to the list
			unloadImages();
			scrolls[0].cursor = -1;
			break;

		case 229:
			// Button 229 exists only while a friend is selected, so the cursor is a valid index
			// here.
			NetworkFacade.sendLongOffset(friends.get(scrolls[0].cursor).recordId);
			break;

		case 288:
			NetworkFacade.sendLongLimit(0L);
			break;

		case 289:
			MessageDialog.game.setEditMode(1, 2);
			break;

		case 290:
			MessageDialog.game.setEditMode(1, 3);
			NetworkFacade.sendNamedValue("", 0);
			break;

		default:
			if (id >= 32000 && id < 33000) { // follow
				// A deleted flag on a recommended user means the player already follows them, so
				// the code shows a message instead of sending.
				if (recommended.get(id - 32000).deleted) { // already followed
					switch (GameView.language) {
					case 0:
						MessageDialog.showMessage("이미 빨로미 한 친구입니다.", 0);
						break;
					case 1:
						MessageDialog.showMessage("You are already following this user.", 0);
						break;
					default:
						break;
					}
				} else {
					// A follow is sent only while the list holds fewer than 30 friends.
					if (friends.size() < MAX_FRIENDS) {
						NetworkFacade.sendLongValue(recommended.get(id - 32000).recordId);
					} else {
						switch (GameView.language) {
						case 0:
							MessageDialog.showMessage("초대할 수 있는 최대 친구수를 넘었습니다.", 1);
							break;
						case 1:
							MessageDialog.showMessage("You’ve exceeded the maximum number of friends to invite.", 1);
							break;
						default:
							break;
						}
					}
				}
			} else if (id >= 33000 && id < 34000) { // send cookie
				int fi = id - 33000;
				// Any count other than 1 sends the cookie. Count 1 shows a "cannot send" message
				// naming the friend.
				if (friends.get(fi).count != 1) {
					NetworkFacade.sendLongLimit(friends.get(fi).recordId);
				} else {
					switch (GameView.language) {
					case 0:
						MessageDialog.showMessage(friends.get(fi).subtitle + "님에게 쿠키를 보낼수 없습니다.", 1);
						break;
					case 1:
						MessageDialog.showMessage("You cannot send Cookies to user " + friends.get(fi).subtitle, 1);
						break;
					default:
						break;
					}
				}
			} else if (id >= 31000 && id < 32000) { // select friend
				// The selection waits in pendingCursor until loadScreenImages applies it. Tapping
				// the friend already shown sends nothing, and pendingCursor is left set.
				pendingCursor = id - 31000;
				if (scrolls[0].cursor != pendingCursor)
					NetworkFacade.sendLongCount(friends.get(pendingCursor).recordId);
			}
			break;
		}
	}

	/**
	 * Returns the button id under a point in the friends list, or -1. The cookie button is tested
	 * first, because it lies inside the card and would otherwise be read as a card tap.
	 */
	private int hitFriendCard(float vx, float vy) {
		for (int itg = 0; itg < friends.size(); itg++) {
			float iy = 177 + itg * scrolls[0].bounds[1] - scrolls[0].scores[0];
			// Rows starting at 510 or lower are not hit-tested, although drawing goes on to 535.
			if (iy + scrolls[0].bounds[1] <= 177 || iy >= 510)
				continue;
			if (MathUtil.contains(698 + 314, iy + 4, friendImages.frames[18].width, friendImages.frames[18].height, vx, vy))
				return 33000 + itg; // cookie button
			if (MathUtil.contains(698, iy, MainScreen.menuTexture.frames[149].width, MainScreen.menuTexture.frames[149].height, vx, vy))
				return 31000 + itg; // card
		}
		return -1;
	}

	/**
	 * Returns -1 when a regular button already took the press, so a list follow button and a menu
	 * button never fire together. The player's own card has no follow button, so it is skipped.
	 */
	private int hitRecommendCard(float vx, float vy) {
		if (menu.buttons.selectedId >= 0)
			return -1;
		for (int i = 0; i < recommended.size(); i++) {
			float yPos = 194 + i * scrolls[1].bounds[1] - scrolls[1].scores[0];
			// LIST_HEIGHT - 90 = 510 is the lowest row start that can still be hit.
			if (yPos + scrolls[1].bounds[1] <= 194 || yPos >= LIST_HEIGHT - 90)
				continue;
			if (recommended.get(i).recordId != GameView.saveData.id) {
				if (MathUtil.contains(664 + 289, yPos + 11, friendImages.frames[26].width, friendImages.frames[26].height, vx, vy))
					return i + 32000;
			}
		}
		return -1;
	}

	/**
	 * State 0 is the press: it registers the buttons valid in the current view and, if none took
	 * the touch and it lies within the list's x range, records the card under it. A finished touch
	 * fires that id only when the release is still over the same card. Any other state counts as a
	 * drag.
	 */
	private void onTouchFriends(TouchEvent touch) {
		if (touch.state == 0) {
			menu.buttons.touch(friendImages, 21, 956, 521, 288, touch);
			if (scrolls[0].cursor < 0) {
				menu.buttons.touch(friendImages, 7, 192, 384, 223, touch);
				menu.buttons.touch(friendImages, 9, 424, 384, 224, touch);
			}
			if (scrolls[0].cursor >= 0) {
				menu.buttons.touchScaled(MainScreen.menuTexture, 152, 115, 149, 228, touch, 0.73f);
				menu.buttons.touch(friendImages, 22, 552, 149, 229, touch);
			}
			// Dragging is armed only when the list can scroll, that is when scores[1] is above
			// zero.
			scrolls[0].dirty = false;
			pressedId = -1;
			if (menu.buttons.selectedId == -1) {
				if (touch.posX <= 689 + 398 && touch.posX >= 698) { // list area
					pressedId = hitFriendCard(touch.posX, touch.posY);
					if (scrolls[0].scores[1] > 0) {
						scrolls[0].dirty = true;
					}
				}
			}
		} else if (touch.finished) {
			if (pressedId >= 0 && pressedId == hitFriendCard(touch.posX, touch.posY)) {
				menu.buttons.fire(pressedId);
			}
		} else {
			if (scrolls[0].dirty) {
				// dragging cancels the press and scrolls the list
				if (Math.abs(touch.velY - touch.posY) >= 5)
					pressedId = -1;
				if (pressedId == -1) {
					scrolls[0].scores[2] += (touch.velY - touch.posY) / 1.5f;
					scrolls[0].scores[3] = 0;
				}
			}
		}
	}

	/**
	 * Works like the friends tab, but dragging is armed only inside the list rectangle from
	 * 664,194 to 1074,538 and only when the list is not empty. Leaving that rectangle disarms it.
	 */
	private void onTouchRecommend(TouchEvent touch) {
		if (touch.state == 0) {
			menu.buttons.touch(MainScreen.menuTexture, 146, 534, 359, 289, touch);
			menu.buttons.touch(friendImages, 25, 997, 140, 290, touch);
		}

		if (touch.state == 0) {
			pressedId = hitRecommendCard(touch.posX, touch.posY);
			if (recommended.size() > 0 && touch.posX >= 664 && touch.posY >= 194 && touch.posX <= 664 + 410 && touch.posY <= 538)
				scrolls[1].dirty = true;
			else
				scrolls[1].dirty = false;
		} else if (touch.finished) {
			if (pressedId >= 0 && pressedId == hitRecommendCard(touch.posX, touch.posY)) {
				menu.buttons.fire(pressedId);
			}
		} else if (scrolls[1].dirty) {
			if (!(touch.posX >= 664 && touch.posY >= 194 && touch.posX <= 664 + 410 && touch.posY <= 538))
				scrolls[1].dirty = false;
			// A move of more than 3 pixels cancels the press. The drag keeps feeding scores[2]
			// while it is nonzero or the move stays above 3.
			if (Math.abs(touch.velY - touch.posY) > 3)
				pressedId = -1;
			if (pressedId == -1 && (scrolls[1].scores[2] != 0 || Math.abs(touch.velY - touch.posY) > 3)) {
				scrolls[1].scores[2] += (touch.velY - touch.posY) / 1.5f;
				scrolls[1].scores[3] = 0;
			}
		}
	}

	/**
	 * Tab buttons are registered on every press before the active tab's handler sees the touch, so
	 * a press on a tab goes through menu.buttons just like any other button.
	 */
	public void onTouch(TouchEvent touch) {
		if (touch.state == 0) {
			for (int i = 0; i < 2; i++) {
				if (i == currentTab)
					menu.buttons.touch(friendImages, i * 2, 141 + i * 185, 82, 220 + i, touch);
				else
					menu.buttons.touch(friendImages, i * 2 + 1, 141 + i * 185, 82, 220 + i, touch);
			}
		}

		switch (currentTab) {
		case TAB_FRIENDS:
			onTouchFriends(touch);
			break;
		case TAB_RECOMMEND:
			onTouchRecommend(touch);
			break;
		case TAB_EXTRA:
			break;
		default:
			break;
		}
	}

	/** A friend slot was bought (type 23): the friend list may grow. */
	public static boolean slotUnlocked;

	// The menu frame's names for scene 11 (MessageDialog.bossScreen): the press that opened it,
	// leaving it and its presses.
	int pressTicks;

	public void setPressTicks(int ticks) {
		pressTicks = ticks;
	}

	public void close() {
		closeFriends();
	}

	/**
	 * Button ids reach this screen only while the menu is in scene 11.
	 */
	public void handleButton(int id) {
		if (MessageDialog.currentScene == 11) {
			onButtonClick(id);
		}
	}
}
