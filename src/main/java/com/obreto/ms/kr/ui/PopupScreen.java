/*
 * Draws and runs the modal popups that sit over the game's menu screens, one at a time, chosen by
 * the integer mode. setMode switches dialogs, releases the previous mode's images, loads any the
 * new mode needs, and restarts the opening animation. update grows the scale animProgress towards
 * animTarget, then moves state from 0 to 1, and also polls text input, scrolling, spinning and
 * network flags for some modes. While state is 0 draw paints a scaled, inert copy of the layout;
 * in state 1 it draws the same rectangles through parent.buttons, handleTouch registers them on
 * touch-down, and handleButton acts on the resulting ids. The many thin public methods near the
 * end only forward to setMode, update or handleTouch.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitRecord;
import com.obreto.ms.kr.network.FriendListState;
import com.obreto.ms.kr.network.NetMessages;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkState;
import com.naver.glink.android.sdk.Glink;

import java.util.Calendar;

public class PopupScreen {
	/**
	 * The owning dialog. Its screen size, buttons, playerData, friendScreen and profile are read
	 * throughout, and its two renderers are copied into the fields below at construction.
	 */
	MessageDialog parent;
	SpriteRenderer painter;
	TextRenderer textRenderer;
	/**
	 * Scroll state for the friend rows of modes 30–35. order maps a row position to a friend index
	 * and bounds[1] is the row height. scores[0] is the current offset, scores[2] collects drag
	 * distance and scores[3] is zeroed while dragging. ScrollHelper.step advances scores on each
	 * update.
	 */
	public RosterSorter scrollList;
	boolean active = false;
	/**
	 * -1 means closed: draw paints nothing for it. Every other value selects a case in draw,
	 * handleTouch and update.
	 */
	public int mode;
	/**
	 * When set, mode 20 shows each of its first three entries only while the matching
	 * saveData.menuFlags entry is 0. When secondGroupOnly is set, the first two entries follow
	 * eventFlags instead. Later entries always show.
	 */
	public boolean firstGroupOnly = false;
	public boolean secondGroupOnly = false;
	public boolean submitPending = false;
	/**
	 * Sent as requestCode + 1 by the hero card confirm button 1714.
	 */
	public int requestCode = 0;
	/**
	 * Row used by mode 10 in PriceTables.discountTable and rebateTable, and the
	 * GameView.menuLayouts index for mode 50. In mode 50, category 1 hides each of its first three
	 * entries whose menuFlags value is 1.
	 */
	public int category;
	/**
	 * Checkbox state toggled by button 1507 and drawn as menuTexture frame 169. When it is set and
	 * a slot is selected, closing with 2000 stores today's day for that slot.
	 */
	public boolean highlighted;

	/**
	 * When this is 17, mode 80 shows menuTexture frame 175 with the 초월석 label. Any other value
	 * shows gem icon frame 19 with the 보석 label. Static, so one value is shared by every
	 * PopupScreen.
	 */
	public static int pieceType = 0;
	/**
	 * Reward shown by mode 40. It picks RewardView.itemIcons frame slotIndex + 1 and the name
	 * GameConfig.rewardNames[language][slotIndex].
	 */
	public static int slotIndex;
	/**
	 * Count printed after the item name in mode 80.
	 */
	public static int gemAmount = 0;
	/**
	 * -1 means no slot is selected. When it is 0 or more, mode 20 shows the checkbox 1507 and the
	 * 1713 button, and closing with the box ticked writes popupOptionBytes[selectedSlot + 10]. It
	 * is static and is reset to -1 by every 2000 press.
	 */
	public static int selectedSlot = -1;

	/**
	 * 0 while the panel is opening, when everything is drawn as plain scaled images and
	 * handleTouch registers nothing except in mode 20. It becomes 1 once stepAnimation reaches
	 * animTarget.
	 */
	public int state;
	/**
	 * Current panel scale. Frames 58 (the panel) and the option list panel are drawn with it
	 * directly, while inner parts use ui_ratio = animProgress / animTarget.
	 */
	private float animProgress;
	/**
	 * Final scale. Most modes end at 1, mode 6 at 1.11 and modes 30–35 at 1.1, so those panels
	 * finish larger than their artwork. ui_ratio still ends at exactly 1, which keeps inner
	 * offsets at their unscaled values.
	 */
	private float animTarget;
	/**
	 * Image sheet owned by the current mode: the chapter icons for mode 3 and the shop art for
	 * mode 6. The next setMode releases it.
	 */
	ImageSheet sprite;
	/**
	 * Released along with sprite on every mode change.
	 */
	SpriteList texture;
	/**
	 * Highest chapter icon that can be played in mode 3. Set by setMode(3).
	 */
	int unlockedCount;
	/**
	 * Layout drawn and hit-tested by mode 20. open(20) sets it from GameView.messageSets[popupId].
	 */
	public ResourceSet menuList;
	int pendingAction;
	/**
	 * Horizontal scroll of the profile strip in mode 70. update recomputes it from profileIndex on
	 * every call, so it is never changed directly.
	 */
	float scrollOffset;
	/**
	 * Selected profile image in mode 70, kept in 0..frameCount-1. It is stored shifted by 3 from
	 * saveData.profileImage; setMode(70) and the nickname send convert between the two.
	 */
	int profileIndex;
	/**
	 * Friend row that was under the finger at touch-down in modes 30–35, or -1. A drag of 5 or
	 * more cancels it, so the gesture becomes a scroll instead of a tap.
	 */
	private int pressedIndex;
	/**
	 * Rotation of the glow behind the item in modes 40 and 80. It advances by one per update and
	 * wraps back to 0 after 360.
	 */
	private float angle;

	/**
	 * Caches the parent's renderers and builds an empty friend list. Nothing is loaded here:
	 * images are loaded only by setMode.
	 */
	public PopupScreen(MessageDialog menuScreen) {
		this.parent = menuScreen;
		this.painter = menuScreen.spriteRenderer;
		this.textRenderer = menuScreen.textRenderer;
		// Starts closed, so draw paints nothing until a mode is set.
		mode = -1;
		// The list exists from construction on, so drawSlotPanel, findItemAt and handleDrag never
		// meet a null list. It has no rows until refreshList fills order and the counts.
		scrollList = new RosterSorter();
		RosterSorter.setRange(scrollList, 1, 341, 389.0f, 68.0f);
		scrollList.sortMode = 3;
	}

	/**
	 * Switches to another dialog and restarts the opening from scale 0 in state 0, and also resets
	 * MessageDialog.menuState. Images held for the previous mode are released before the new mode
	 * loads its own. Mode 3 loads the chapter icons (frames 0–9) and mode 6 loads the shop image
	 * whose frames 8–10 drawPurchaseDialog uses.
	 */
	public void setMode(int val) {
		// Every switch restarts the opening: scale 0, state 0, target 1. The cases below may raise
		// the target or, for mode 20, skip the growth.
		mode = val;
		animProgress = 0.0f;
		state = 0;
		animTarget = 1.0f;
		// Clears the parent dialog's menu state on every switch, closing included.
		MessageDialog.menuState = 0;
		// highlighted is cleared only when a real mode opens, never on a close. handleButton(2000)
		// calls setMode(-1) first and can still read the box the player ticked.
		if (mode != -1) {
			highlighted = false;
		}
		// Releasing before the switch means a mode that loads a sheet below replaces the previous
		// one instead of holding two.
		if (sprite != null) {
			ResourceLoader.release(sprite);
		}
		if (texture != null) {
			ResourceLoader.releaseList(texture);
		}
		switch (mode) {
		case -1:
			if (sprite != null) {
				ResourceLoader.release(sprite);
			}
			// Each close clears keepOpen.
			keepOpen = false;
			if (texture != null) {
				ResourceLoader.releaseList(texture);
			}
			// Closing sets edit field 4, the nickname field, to state 1. Mode 71 makes the same
			// call when it switches to the gems dialog.
			MessageDialog.game.setEditTextState(4, 1);
			break;
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			sprite = new ImageSheet();
			ResourceLoader.load(sprite, "map_bossicon.ida");
			// Brings saveData's current stage up to date before the chapter figures below are read
			// from debuffTable.
			LevelData.updateCurrentStage(GameView.saveData);

			// unlockedCount is the larger of the two captains' chapters reached (the chapter of the
			// first stage not cleared); for example, 4 and 6 give 6. Chapter icons 0..unlockedCount
			// are then playable: the intro, and the cartoon of each cleared chapter.
			if (GameView.saveData.debuffTable[0][0] >= GameView.saveData.debuffTable[0][1]) {
				unlockedCount = GameView.saveData.debuffTable[0][0];
			} else {
				unlockedCount = GameView.saveData.debuffTable[0][1];
			}
			break;
		case 4:
		case 5:
			// Both shortage dialogs, gold (4) and gems (5), play sound effect 2 as they open.
			Sound.PlayEffSnd(2);
			break;
		case 6:
			sprite = new ImageSheet();
			ResourceLoader.load(sprite, "shop_img.ida");
			// The shop panel finishes 11% larger than its artwork. Its contents still end at
			// ui_ratio 1.
			animTarget = 1.11f;
			break;
		case 10:
			break;
		case 11:
			break;
		case 20:
			// Mode 20 opens at full size with no growth. Its state still becomes 1 only at the
			// next update, when stepAnimation finds the gap already closed.
			animTarget = 1.0f;
			animProgress = 1.0f;
			break;
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			// The friend-list panels finish 10% larger than their artwork.
			animTarget = 1.1f;
			// A one-shot flag: the first friend-list mode opened while it is set sends an empty
			// subject and clears it. Later openings send nothing until something sets the flag
			// again.
			if (NetworkState.pingEnabled) {
				NetworkFacade.sendSubject("");
				NetworkState.pingEnabled = false;
			}
			break;
		case 40:
			break;
		case 50:
			break;
		case 60:
			break;
		case 70:
			// Converts the saved image number to the strip position used here. With 20 frames,
			// profileImage 10 gives 7, and profileImage 1 gives -2, which wraps to 18. update's
			// case 71 reverses it: (18 + 3) % 20 = 1.
			profileIndex = GameView.saveData.profileImage - 3;
			if (profileIndex < 0) {
				profileIndex = GameView.profileImages.frameCount + profileIndex;
			}
			break;
		case 71:
			break;
		case 80:
			break;
		case 81:
			break;
		case 82:
			break;
		}
	}

	/**
	 * Rebuilds the friend rows from FriendScreen.friends. The order is the identity 0..n-1 and
	 * both sortLimit and size are set to n, so drawSlotPanel and findItemAt walk the same number
	 * of rows.
	 */
	public void refreshList() {
		scrollList.sortLimit = FriendScreen.friends.size();
		scrollList.size = scrollList.sortLimit;
		scrollList.order = null;
		scrollList.order = new int[scrollList.sortLimit];
		for (int i = 0; i < scrollList.sortLimit; i++) {
			scrollList.order[i] = i;
		}
		// The roster is attached to the player's data and reset only after order and the counts
		// are in place.
		scrollList.attach(parent.playerData);
		scrollList.reset();
		// A rebuild clears the selection, because an old row index may now name a different
		// friend.
		scrollList.selected = -1;
	}

	/**
	 * Eases animProgress towards animTarget and, on arrival, sets state to val. update calls it
	 * only while state is 0.
	 */
	private void stepAnimation(int val) {
		// Each call closes one fifth of the remaining gap. From 0 towards 1 the scale runs 0.2,
		// 0.36, 0.488, and so on.
		animProgress += (animTarget - animProgress) / 5.0f;

		// A geometric approach never lands exactly on the target, so within 0.001 it snaps.
		// Towards 1 that happens on the 31st call (0.8^31 < 0.001), towards 1.11 on the 32nd.
		// Snapping makes ui_ratio exactly 1 in state 1, which the live layouts' unscaled offsets
		// rely on.
		if (animProgress >= animTarget - 0.001f) {
			animProgress = animTarget;
			state = val;
		}
	}

	/**
	 * Coupon entry (mode 0). Edit field 3 holds the code; the input button 2001 asks that field to
	 * submit, and update sends the text once the submission arrives.
	 */
	private void drawCouponDialog() {
		// ui_ratio always runs from 0 to 1, even when animTarget is above 1. Inner offsets
		// therefore end at their artwork values while the panel frame follows animProgress.
		float ui_ratio = animProgress / animTarget;
		String msg;
		// The translucent black fill over the whole screen dims everything behind the popup; each
		// dialog draws it first.
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);

		// start_x centres the panel's current scaled width horizontally, and start_y keeps the
		// panel centred on y 358. For a 600-wide panel on a 1280-wide screen at full scale,
		// start_x is (1280 - 600) / 2 = 340.
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		// The shop's frame 0 is drawn near the top of the panel; frame 60 below it is drawn under
		// the prompt text.
		painter.drawScaled(MessageDialog.game.shop.images, 0, start_x + ui_ratio
				* 166f, start_y + ui_ratio * 19f, ui_ratio);
		painter.drawScaled(GameView.commonImage, 60, start_x
				+ ui_ratio * 108.0F, start_y + ui_ratio * 192.0F, ui_ratio);
		// Body text uses dark blue (40, 61, 109). The buttons later switch to white with a black
		// outline.
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		// Only languages 0 and 1 have text here. Any other value leaves the prompt undrawn.
		switch (GameView.language) {
		case 0:
			msg = "쿠폰번호를 입력하세요.";
			textRenderer.drawText(msg, start_x + ui_ratio * 297.0F, start_y
					+ ui_ratio * 252.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "Please enter the coupon code.";
			textRenderer.drawText(msg, start_x + ui_ratio * 297.0F, start_y
					+ ui_ratio * 252.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		default:
			break;
		}

		// While opening, the buttons are images scaled by ui_ratio, with labels at the scaled
		// midpoint of frame 59. In state 1 the same rectangles become buttons at full size.
		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 276.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			// The label's x is start_x + ui_ratio * (119 + width / 2), which puts it at the
			// button's horizontal middle at any scale.
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (276 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309.0F, start_y + ui_ratio * 276.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "입력";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (276 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			case 1:
				msg = "input";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (276 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			default:
				break;
			}
		} else {
			// In state 1, ui_ratio is 1, so drawButton takes unscaled offsets. Each label is
			// centred with MainScreen.drawX/Y/Width/Height/Scale, read right after its
			// drawButton call, so keep every label directly after its own button.
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			// 2000 closes the popup and empties both edit fields. 2001 sets field 3 to state 2,
			// and update then handles the submission.
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119.0F, start_y + 276.0F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309.0F, start_y + 276.0F, 2001, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "입력";
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth
						/ 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20,
						-2, MainScreen.drawScale, MainScreen.drawScale);
				break;

			case 1:
				msg = "input";
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth
						/ 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20,
						-2, MainScreen.drawScale, MainScreen.drawScale);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Logout confirmation (mode 1), with buttons 35 pixels higher than in the coupon dialog, at y
	 * 255. Confirm 2002 starts the SNS logout with a LogoutCallback bound to this popup.
	 */
	private void drawLogoutDialog() {
		// Uses the same panel placement and body font as the other dialogs.
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		String msg;
		switch (GameView.language) {
		case 0:
			msg = "기기에서 계정을 로그아웃 하시겠습니까?$n네이버를 포함한 모든 계정이 로그아웃 됩니다.";
			textRenderer.drawText(msg, start_x + ui_ratio * 300.0F, start_y
					+ ui_ratio * 127.0F, 20, -1,
					ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "Do you want to log out from the device? $nYou will be logged out from all accounts$nincluding Google account.";
			textRenderer.drawText(msg, start_x + ui_ratio * 300.0F, start_y
					+ ui_ratio * 127.0F, 20, -1,
					ui_ratio, ui_ratio);
			break;

		default:
			break;
		}
		// Cancel is on the left at 119 and logout on the right at 309. handleTouch case 1 checks
		// the same positions.
		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 255.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (255 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309.0F, start_y + ui_ratio * 255.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "로그아웃";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (255 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			case 1:
				msg = "logout";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (255 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			default:
				break;
			}
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119.0F, start_y + 255.0F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			// 2002 is registered only in state 1, so logout cannot be triggered during the
			// opening.
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309.0F, start_y + 255.0F, 2002, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "로그아웃";
				textRenderer.drawText(msg,
						MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY
								+ MainScreen.drawHeight / 2.0F, 20,
						-2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			case 1:
				msg = "logout";
				textRenderer.drawText(msg,
						MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY
								+ MainScreen.drawHeight / 2.0F, 20,
						-2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Account closing (mode 2). Its confirm button 2003 is greyed until edit field 2 holds exactly
	 * the phrase for the current language. handleTouch registers the button only in that case, so
	 * the greyed button cannot be pressed.
	 */
	private void drawCloseAccountDialog() {
		String msg;
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		switch (GameView.language) {
		case 0:
			// Language 0 shows a three-line warning above the input box (frame 60), then a smaller
			// line giving the phrase to type.
			msg = "게임을 탈퇴하시면 결제하신 유료 상품들을 포함한$n모든 계정정보가 삭제되며, 복구가 불가능할 수 있습니다.$n정말 탈퇴 하시겠습니까?";
			textRenderer.drawText(msg, start_x + ui_ratio * 300.0F, start_y
					+ ui_ratio * 73.0F, 20, -1,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 60, start_x
					+ ui_ratio * 110.0F, start_y + ui_ratio * 159.0F, ui_ratio);
			textRenderer.setFont(1, 19, 40, 61, 109, 255);
			msg = "입력란에 $09‘게임탈퇴’$12를 입력하셔야 탈퇴하실 수 있습니다.";
			textRenderer.drawText(msg, start_x + ui_ratio * 300.0F, start_y
					+ ui_ratio * 222.0F, 20, -1,
					ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "All account details including paid item history$nwill be deleted and might not be restored again. $nDo you really wish to close your account?";
			textRenderer.drawText(msg, start_x + ui_ratio * 300.0F, start_y
					+ ui_ratio * 73.0F, 20, -1,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 60, start_x
					+ ui_ratio * 110.0F, start_y + ui_ratio * 159.0F, ui_ratio);
			textRenderer.setFont(1, 19, 40, 61, 109, 255);
			msg = "Please enter $09’Close Account’$12 to proceed.";
			textRenderer.drawText(msg, start_x + ui_ratio * 300.0F, start_y
					+ ui_ratio * 222.0F, 20, -1,
					ui_ratio, ui_ratio);
			break;

		default:
			break;
		}
		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 255.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (255 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);

			// The comparison is exact and case-sensitive (String.compareTo), so extra spaces or a
			// different case keep the button grey.
			switch (GameView.language) {
			case 0:
				if (GameView.editTextValues[2].compareTo("게임탈퇴") != 0) {
					// A 0.3 tint dims the confirm image and its label. It stays set until the
					// reset after the state branches.
					SpriteRenderer.setTint(0.3f, 0.3F, 0.3f, 0.3f);
				}
				painter.drawScaled(GameView.commonImage, 59, start_x
						+ ui_ratio * 309.0F, start_y + ui_ratio * 255.0F, ui_ratio);
				textRenderer.setOutline(0, 0, 0, 255);
				msg = "탈퇴";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (255 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			case 1:
				if (GameView.editTextValues[2].compareTo("Close Account") != 0) {
					SpriteRenderer.setTint(0.3f, 0.3F, 0.3f, 0.3f);
				}
				painter.drawScaled(GameView.commonImage, 59, start_x
						+ ui_ratio * 309.0F, start_y + ui_ratio * 255.0F, ui_ratio);
				textRenderer.setOutline(0, 0, 0, 255);
				msg = "Close Account";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (255 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			default:
				break;
			}

		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119.0F, start_y + 255.0F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);

			switch (GameView.language) {
			case 0:
				if (GameView.editTextValues[2].compareTo("게임탈퇴") != 0) {
					SpriteRenderer.setTint(0.3f, 0.3F, 0.3f, 0.3f);
				}
				parent.buttons.drawButton(GameView.commonImage, 59,
						start_x + 309.0F, start_y + 255.0F, 2003, 0);
				textRenderer.setOutline(0, 0, 0, 255);
				msg = "탈퇴";
				textRenderer.drawText(msg,
						MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY
								+ MainScreen.drawHeight / 2.0F, 20,
						-2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			case 1:
				if (GameView.editTextValues[2].compareTo("Close Account") != 0) {
					SpriteRenderer.setTint(0.3f, 0.3F, 0.3f, 0.3f);
				}
				parent.buttons.drawButton(GameView.commonImage, 59,
						start_x + 309.0F, start_y + 255.0F, 2003, 0);
				textRenderer.setOutline(0, 0, 0, 255);
				msg = "Close Account";
				textRenderer.drawText(msg,
						MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY
								+ MainScreen.drawHeight / 2.0F, 20,
						-2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			default:
				break;
			}

		}
		// Resets the tint under the same test that set it, so the tint ends at full strength for
		// every path. When the phrase matches, no tint was set and none is reset.
		switch (GameView.language) {
		case 0:
			if (GameView.editTextValues[2].compareTo("게임탈퇴") != 0) {
				SpriteRenderer.setTint(1.0f, 1.0F, 1.0f, 1.0f);
			}
			break;

		case 1:
			if (GameView.editTextValues[2].compareTo("Close Account") != 0) {
				SpriteRenderer.setTint(1.0f, 1.0F, 1.0f, 1.0f);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Chapter replay list (mode 3). Ten icons sit in a 5 by 2 grid: icons 0..unlockedCount become
	 * buttons 2100 + i in state 1, and later icons stay dimmed images. The OK button 2000 closes
	 * the list.
	 */
	private void drawChapterLockDialog() {
		int i;
		String msg;
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		switch (GameView.language) {
		case 0:
			msg = "이전챕터를 클리어 해야 다시볼 수 있습니다.";
			textRenderer.drawText(msg, start_x + ui_ratio * 300.0F, start_y
					+ ui_ratio * 36.0F, 20, -1,
					ui_ratio, ui_ratio);
			i = 0;
			break;

		case 1:
			msg = "You can watch again after completing the previous chapter.";
			textRenderer.drawText(msg, start_x + ui_ratio * 300.0F, start_y
					+ ui_ratio * 36.0F, 20, -1,
					ui_ratio, ui_ratio);
			// falls through to start the icon loop at the first chapter

		default:
			i = 0;
			break;
		}

		// Icon i sits in column i % 5 and row i / 5, 104 apart across and 111 down from (31, 63).
		// Icon 7 lands at (31 + 208, 63 + 111) = (239, 174) before scaling.
		do {
			float size_x = start_x + (i % 5 * 104 + 31) * ui_ratio;
			float size_y = start_y + (i / 5 * 111 + 63) * ui_ratio;

			// Icons past unlockedCount are dimmed. With unlockedCount 6, icons 7–9 are grey and
			// icons 0–6 can be played.
			if (i > unlockedCount) {
				SpriteRenderer.setTint(0.3f, 0.3F, 0.3f, 0.3f);
			}

			// Only unlocked icons in state 1 become buttons. Because ui_ratio is 1 there, they use
			// unscaled offsets, which match handleTouch case 3.
			if (state != 1 || i > unlockedCount) {
				painter.drawScaled(sprite, i, size_x, size_y, ui_ratio);
			} else {
				parent.buttons.drawButton(sprite, i, size_x, size_y, 2100 + i,
						0);
			}
			// The reset also runs for icon unlockedCount itself, which was drawn untinted. Every
			// dimmed icon is followed by a reset before the next one.
			if (i >= unlockedCount) {
				SpriteRenderer.setTint(1.0f, 1.0F, 1.0f, 1.0f);
			}
			i++;
		} while (i < 10);

		// Unlike most dialogs, the opening OK button is drawn at half tint, and the tint is reset
		// afterwards.
		if (state == 1) {
			parent.buttons.drawButton(GameView.commonImage, 59, start_x + 202.0F,
					start_y + 288.0F, 2000, 0);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		} else {
			SpriteRenderer.setTint(0.5f, 0.5F, 0.5f, 0.5f);
			painter.drawScaled(GameView.commonImage, 59, start_x + 202.0F
					* ui_ratio, start_y + 288.0F * ui_ratio, ui_ratio);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], start_x
					+ ui_ratio * (202 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (288 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);

			SpriteRenderer.setTint(1.0f, 1.0F, 1.0f, 1.0f);
		}

	}

	/**
	 * Gold shortage (mode 4). OK (1001) closes the popup and opens shop tab 21. The gems version,
	 * mode 5, is laid out the same way with the gem icon and 1002.
	 */
	private void drawNotEnoughGoldDialog() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		// Gold icon frame 14 sits above the two lines of text.
		painter.drawScaled(GameView.commonImage, 14, start_x + ui_ratio
				* 251.0F, start_y + ui_ratio * 64.0F, ui_ratio);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		String msg;
		switch (GameView.language) {
		case 0:
			msg = "골드가 부족합니다.";
			// The text is centred on the screen's midline, which is also the panel's centre
			// because the panel is centred horizontally.
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 180.0F, 20, -1, ui_ratio, ui_ratio);
			msg = "상점으로 이동하여 구매하시겠습니까?";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 210.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "Not enough Gold.";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 180.0F, 20, -1, ui_ratio, ui_ratio);
			msg = "Do you want to go to shop and purchase this item?";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 210.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		default:
			break;
		}

		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], start_x
					+ ui_ratio * (309 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119.0F, start_y + 253.0F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309.0F, start_y + 253.0F, 1001, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);

		}
	}

	/**
	 * Gem shortage (mode 5). It uses gem icon frame 19 10 pixels higher than the gold icon, and
	 * confirm 1002 opens shop tab 20.
	 */
	private void drawNotEnoughGemsDialog() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		painter.drawScaled(GameView.commonImage, 19, start_x + ui_ratio
				* 251.0F, start_y + ui_ratio * 54.0F, ui_ratio);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		String msg;
		switch (GameView.language) {
		case 0:
			msg = "보석이 부족합니다.";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 180.0F, 20, -1, ui_ratio, ui_ratio);
			msg = "상점으로 이동하여 구매하시겠습니까?";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 210.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "Not enough Gems.";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 180.0F, 20, -1, ui_ratio, ui_ratio);
			msg = "Do you want to go to shop and purchase this item?";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 210.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		default:
			break;
		}

		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], start_x
					+ ui_ratio * (309 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119.0F, start_y + 253.0F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			// 1002 closes the popup before opening the gem tab, like 1001 for gold.
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309.0F, start_y + 253.0F, 1002, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}
	}

	/**
	 * Gem packages (mode 6). Three frames from shop_img (8–10) sit in a row, each above a price
	 * button 3000 + i at 0.9 scale. Those buttons start a store purchase of
	 * PriceTables.sizeLabels[storeType][i], and menuTexture frame 152 is the close button.
	 */
	private void drawPurchaseDialog() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;

		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		String msg;
		// Only the header text differs by language; the three columns below share one layout.
		switch (GameView.language) {
		case 0:
			msg = "보석이 부족합니다.";
			textRenderer.drawText(msg, start_x + ui_ratio * 338.0F, start_y
					+ ui_ratio * 40.0F, 20, -1,
					ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "Do you want to go to shop and purchase this item?";
			textRenderer.drawText(msg, start_x + ui_ratio * 338.0F, start_y
					+ ui_ratio * 40.0F, 20, -1,
					ui_ratio, ui_ratio);
			break;

		default:
			break;
		}
		// Columns are 157 apart, with images from x 107 and buttons from x 106: images at 107, 264
		// and 421.
		for (int i = 0; i < 3; i++) {
			painter.drawScaled(sprite, i + 8,
					start_x + (i * 157 + 107) * ui_ratio,
					start_y + ui_ratio * 66.0F, ui_ratio);
			if (state == 1) {
				// In state 1 the button is scaled by 0.9 through drawScaledButton, matching
				// checkScaledButton in handleTouch case 6.
				parent.buttons.drawScaledButton(GameView.commonImage, 59,
						start_x + 106.0F + (float) i * 157, start_y + 323.0F,
						3000 + i, 1, 0.9f);
				textRenderer.setFont(1, 20, 255, 255, 255, 255);
				textRenderer.setOutline(0, 0, 0, 255);
				switch (GameView.language) {
				case 0:
					// Language 0 formats priceSteps[i] with MathUtil.formatNumber and appends 원.
					// Language 1 prefixes taxLabels[i] with $$.
					msg = (new StringBuilder(String.valueOf(MathUtil
							.formatNumber(PriceTables.priceSteps[i])))).append(
							"원").toString();
					textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
							MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
							MainScreen.drawScale);
					break;

				case 1:
					msg = (new StringBuilder("$$")).append(
							PriceTables.taxLabels[i]).toString();
					textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
							MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
							MainScreen.drawScale);
					break;

				default:
					break;
				}
				// State 1 has drawn the live button and label, so this skips the opening copy
				// below.
				continue;
			}
			// The opening copy multiplies the 0.9 button scale by ui_ratio, and its label is
			// centred at 0.9 of frame 59's size.
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ (float) (i * 157 + 106) * ui_ratio, start_y
					+ ui_ratio * 323F, ui_ratio * 0.9f);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = (new StringBuilder(String.valueOf(MathUtil
						.formatNumber(PriceTables.priceSteps[i])))).append(
						"원").toString();
				textRenderer.drawText(msg,
						start_x + (i * 157 + 106 + GameView.commonImage.frames[59].width * 0.9f / 2.0F) * ui_ratio,
						start_y + (323F + GameView.commonImage.frames[59].height * 0.9f / 2.0F) * ui_ratio,
						20, -2, ui_ratio, ui_ratio);
				break;

			case 1:
				msg = (new StringBuilder("$$")).append(
						PriceTables.taxLabels[i]).toString();
				textRenderer.drawText(msg,
						start_x + (i * 157 + 106 + GameView.commonImage.frames[59].width * 0.9f / 2.0F) * ui_ratio,
						start_y + (323F + GameView.commonImage.frames[59].height * 0.9f / 2.0F) * ui_ratio,
						20, -2, ui_ratio, ui_ratio);
				break;

			default:
				break;
			}
		}

		// The close button is placed 74 pixels left of the panel's edge and 347 down; in state 1
		// it reports 2000.
		if (state == 0) {
			painter.drawScaled(MainScreen.menuTexture, 152, start_x - 74F
					* ui_ratio, start_y + ui_ratio * 347F, ui_ratio);
		} else {
			parent.buttons.drawButton(MainScreen.menuTexture, 152, start_x - 74F,
					start_y + 347F, 2000, 0);
		}
	}

	/**
	 * Gold for gems (mode 10) for row category. Confirm 2200 closes the popup and calls
	 * NetworkFacade.exchangeGold(category).
	 */
	private void drawExchangeDialog() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		painter.drawScaled(GameView.commonImage, 14, start_x + ui_ratio
				* 251.0F, start_y + ui_ratio * 64.0F, ui_ratio);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		String msg;
		switch (GameView.language) {
		case 0:
			// Language 0 builds its text from PriceTables.discountTable[category], column 0 then
			// column 1, each formatted with MathUtil.formatNumber.
			msg = "골드 "
					+ MathUtil.formatNumber(PriceTables.discountTable[category][0]) + "개를 보석 "
					+ MathUtil.formatNumber(PriceTables.discountTable[category][1]) + "개로";

			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 180.0F, 20, -1, ui_ratio, ui_ratio);
			msg = "구매하시겠습니까?";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 210.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		case 1:
			// Language 1 builds two lines from PriceTables.rebateTable[category]: column 1 on the
			// first line, column 0 on the second.
			msg = (new StringBuilder("Would you like to exchange ")).append(
					MathUtil.formatNumber(PriceTables.rebateTable[category][1]))
					.append("Gems").toString();
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 180.0F, 20, -1, ui_ratio, ui_ratio);
			msg = (new StringBuilder("with ")).append(
					MathUtil.formatNumber(PriceTables.rebateTable[category][0])).append(
					"Gold").toString();
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 210.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		default:
			break;
		}
		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "구매";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (253 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			case 1:
				msg = "ok";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (253 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			default:
				break;
			}
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119.0F, start_y + 253.0F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			// 2200 closes the popup before sending, so the exchange is requested once per dialog.
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309.0F, start_y + 253.0F, 2200, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "구매";
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			case 1:
				msg = "ok";
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Item exchange (mode 11) for shop.selectedIndex. In a shippingTable row, [0] and [2] index
	 * NetMessages.messageTable, and [1] and [3] are the counts shown after those names.
	 */
	private void drawBuyOptionDialog() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);

		// Shop items 4 and above use image frame selectedIndex + 21, and lower ones use
		// selectedIndex + 39. Index 5 shows frame 26; index 2 shows frame 41.
		if (MessageDialog.game.shop.selectedIndex >= 4) {
			painter.drawScaled(MessageDialog.game.shop.images, MessageDialog.game.shop.selectedIndex + 21,
					start_x + 251.0F * ui_ratio, start_y + ui_ratio
							* 40F, ui_ratio);
		} else {
			painter.drawScaled(MessageDialog.game.shop.images, MessageDialog.game.shop.selectedIndex + 39,
					start_x + 251.0F * ui_ratio, start_y + ui_ratio
							* 40F, ui_ratio);
		}
		String msg;
		switch (GameView.language) {
		case 0:
			// The sentence reads name [0], count [1], name [2], then count [3] through
			// formatNumber. Only [3] gets thousands formatting.
			msg = (new StringBuilder(
					String.valueOf(
							NetMessages.messageTable[GameView.language][PriceTables.shippingTable[MessageDialog.game.shop.selectedIndex][0]])))
					.append(" ").append(PriceTables.shippingTable[MessageDialog.game.shop.selectedIndex][1])
					.append("개를 ")
					.append(NetMessages.messageTable[GameView.language][PriceTables.shippingTable[MessageDialog.game.shop.selectedIndex][2]])
					.append(" ")
					.append(MathUtil.formatNumber(PriceTables.shippingTable[MessageDialog.game.shop.selectedIndex][3]))
					.append("개로").toString();
			textRenderer.setFont(1, 20, 40, 61, 109, 255);
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 205F, 20, -1, ui_ratio, ui_ratio);
			textRenderer.drawText("구매하시겠습니까?", parent.screenWidth / 2, start_y + ui_ratio
					* 230F, 20, -1, ui_ratio, ui_ratio);
			break;

		case 1:
			msg = (new StringBuilder(
					String.valueOf(
							NetMessages.messageTable[GameView.language][PriceTables.shippingTable[MessageDialog.game.shop.selectedIndex][0]])))
					.append(" ").append(PriceTables.shippingTable[MessageDialog.game.shop.selectedIndex][1])
					.append(" with ")
					.append(NetMessages.messageTable[GameView.language][PriceTables.shippingTable[MessageDialog.game.shop.selectedIndex][2]])
					.append(" ")
					.append(MathUtil.formatNumber(PriceTables.shippingTable[MessageDialog.game.shop.selectedIndex][3]))
					.append("?").toString();
			textRenderer.setFont(1, 20, 40, 61, 109, 255);
			// Language 1 puts the fixed question on the first line and the built sentence on the
			// second, the reverse of language 0.
			textRenderer.drawText("Would you like to exchange", parent.screenWidth / 2, start_y + ui_ratio
					* 205F, 20, -1, ui_ratio, ui_ratio);
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 230F, 20, -1, ui_ratio, ui_ratio);
			break;

		default:
			break;
		}

		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "구매";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (253 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			case 1:
				msg = "buy";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (253 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			default:
				break;
			}
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119.0F, start_y + 253.0F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			// 2201 closes and sends selectedIndex - 4 for items 4 and above, selectedIndex + 8
			// below them: item 5 sends 1, item 2 sends 10.
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309.0F, start_y + 253.0F, 2201, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "구매";
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			case 1:
				msg = "buy";
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Downloaded popup (mode 20) from menuList, fixed at (89, 108) with no scaling. Unlike the
	 * other dialogs, its buttons are live from the first frame, and handleTouch case 20 checks
	 * them without a state test.
	 */
	private void drawMenuScreen() {
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		// menuList must already be set, which open(20) does. show(20) or another forwarder leaves
		// whatever menuList held before.
		ResourceSet menu = menuList;
		painter.draw(menu.image, 0, 89.0F, 108.0F);
		for (int i = 0; i < menu.itemCount; i++) {
			// The first three entries, or the first two for secondGroupOnly, are hidden once their
			// flag is non-zero. continue skips the general draw for those indices either way.
			if (firstGroupOnly && i < 3) {
				if (GameView.saveData.menuFlags[i] == 0) {
					parent.buttons.drawButton(menu.image, i + 1, menu.positions[i][0] + 89.0F,
							menu.positions[i][1] + 108.0F, 1500 + i, 0);
				}
				continue;
			}
			if (secondGroupOnly && i < 2) {
				if (GameView.saveData.eventFlags[i] == 0) {
					parent.buttons.drawButton(menu.image, i + 1, menu.positions[i][0] + 89.0F,
							menu.positions[i][1] + 108.0F, 1500 + i, 0);
				}
				continue;
			} else {
				parent.buttons.drawButton(menu.image, i + 1, menu.positions[i][0] + 89.0F,
						menu.positions[i][1] + 108.0F, 1500 + i, 0);
			}
		}
		// Frame 166 is the footer strip 460 below the panel top, drawn under the checkbox and
		// close buttons.
		painter.draw(MainScreen.menuTexture, 166, 89.0F, 108.0F + 460.0F);
		// With a selected slot the footer gets checkbox 1507 (frame 168, with 169 over it when
		// ticked), frame 170 beside it, and button 1713 five pixels inside the top-left corner.
		if (selectedSlot >= 0) {
			parent.buttons.drawButton(MainScreen.menuTexture, 168, 763.0F + 89.0F,
					467.0F + 108.0F, 1507, 0);
			if (highlighted) {
				painter.draw(MainScreen.menuTexture, 169, 763.0F + 89.0F, 467.0F
						+ 108.0F);
			}
			painter.draw(MainScreen.menuTexture, 170, 822.0F + 89.0F, 473.0F + 108F);
			parent.buttons.drawButton(GameView.commonImage, 122, 89F + 5F,
					108F + 5F, 1713, 0);
		}
		// Close reports 2000, which also saves the ticked day for the selected slot.
		parent.buttons.drawButton(MainScreen.menuTexture, 167, 36.0F + 89.0F, 108.0F + 460.0F, 2000, 0);
	}

	/**
	 * One friend row at (pos_x, pos_y): background frame 149, the friend's portrait and subtitle,
	 * and price button 2300 + i for package mode. Prices come from the same tables as
	 * drawPurchaseDialog. The mode parameter hides the field of the same name.
	 */
	private void drawItemRow(UnitRecord rec, float pos_x, float pos_y, int i, float scale_f, int mode) {
		painter.drawScaled(MainScreen.menuTexture, 149, pos_x, pos_y, scale_f);
		painter.drawScaled(GameView.profileImages, rec.portrait, pos_x + 3F, pos_y + 2F,
				scale_f);
		textRenderer.setFont(1, 20, 99, 230, 233, 255);
		textRenderer.drawText(rec.subtitle, pos_x + 84F * scale_f, pos_y + 21F
				* scale_f, 0, -1, scale_f, scale_f);

		// In state 1 the button uses fixed offsets (226, 11), as scale_f is then 1. findItemAt
		// tests the same spot, 444 right of start_x and 11 below the row top.
		if (state == 1) {
			parent.buttons.drawScaledButton(GameView.commonImage, 59, pos_x
					+ 226F, pos_y + 11F, 2300 + i, 1,
					0.9f);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			String msg;
			switch (GameView.language) {
			case 0:
				msg = (new StringBuilder(String.valueOf(MathUtil
						.formatNumber(PriceTables.priceSteps[mode])))).append(
						"원").toString();
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			case 1:
				msg = (new StringBuilder("$$")).append(
						PriceTables.taxLabels[mode]).toString();
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			default:
				break;
			}
		} else {
			painter.drawScaled(GameView.commonImage, 59,
					pos_x + 226F * scale_f, pos_y + 11F * scale_f,
					0.9f * scale_f);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			String msg;
			switch (GameView.language) {
			case 0:
				msg = (new StringBuilder(String.valueOf(MathUtil
						.formatNumber(PriceTables.priceSteps[mode])))).append(
						"원").toString();
				textRenderer.drawText(msg, pos_x + (226F + GameView.commonImage.frames[59].width * 0.9f / 2.0F)
						* scale_f, pos_y + (11F + GameView.commonImage.frames[59].height * 0.9f / 2.0F) * scale_f, 20, -2, scale_f, scale_f);
				break;

			case 1:
				msg = (new StringBuilder("$$")).append(
						PriceTables.taxLabels[mode]).toString();
				textRenderer.drawText(msg, pos_x + (226F + GameView.commonImage.frames[59].width * 0.9f / 2.0F)
						* scale_f, pos_y + (11F + GameView.commonImage.frames[59].height * 0.9f / 2.0F) * scale_f, 20, -2, scale_f, scale_f);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Friend list for popup modes 30–35, with mode here being 0–5. Rows scroll by
	 * scrollList.scores[0] inside a 391 x 338 clip at (217, 29). scores[1] serves as the largest
	 * offset and is 0 when everything fits. Rows come from UnitTable.friends by index, so
	 * scrollList.sortLimit must not exceed that list; refreshList keeps the two equal.
	 */
	private void drawSlotPanel(int mode) {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		// The left-hand picture is shop frame mode + 8, so each of modes 30–35 shows its own
		// package image.
		painter.drawScaled(MessageDialog.game.shop.images, mode + 8, start_x
				+ ui_ratio * 41F, start_y + ui_ratio * 44F, ui_ratio);
		// Clips drawing to the list area, 391 by 338 from (217, 29), so rows scrolled partly out
		// are cut at the edges.
		painter.setClip((int) (ui_ratio * 217F + start_x),
				(int) (ui_ratio * 29F + start_y),
				(int) (ui_ratio * 391F), (int) (ui_ratio * 338F));

		for (int i = 0; i < scrollList.sortLimit; i++) {

			// Row i's top is i times the row height bounds[1], minus the scroll offset. With
			// height 70 and offset 100, row 2 starts 40 below the clip's top.
			float size_x = start_x + ui_ratio * 218f;
			float size_y = ui_ratio * 29F + start_y
					+ (i * scrollList.bounds[1]) * ui_ratio
					- scrollList.scores[0];

			// Rows entirely above the clip (bottom at or above y 29) or starting at or below its
			// bottom (29 + 338 = 367) are skipped. The clip trims the rows that straddle an edge.
			if (scrollList.bounds[1] + size_y <= ui_ratio * 29F + start_y
					|| size_y >= ui_ratio * 367F + start_y) {
				continue;
			}
			// Rows are read from FriendScreen.friends by position i, not through scrollList.order.
			// refreshList makes order the identity, so both give the same friend.
			drawItemRow(FriendScreen.friends.get(i), size_x, size_y, i,
					ui_ratio, mode);
		}

		// The clip is lifted before the scrollbar and buttons, which lie outside the list area.
		painter.clearClip();
		// The scrollbar is drawn only when the list can scroll, which also keeps the division by
		// scores[1] off zero. The 51-tall thumb moves over 282 = 333 - 51 of the track in
		// proportion to offset / largest offset; at half scroll its top sits 141 below the track
		// top.
		if (scrollList.scores[1] > 0.0f) {
			painter.setColor(0.6901961F, 0.6901961F, 0.6901961F, 1.0F);
			painter.fillRect(ui_ratio * 615F + start_x, ui_ratio * 32F
					+ start_y, 2.0F * ui_ratio, 333F * ui_ratio);
			float stroke_y = ui_ratio * 32F + start_y
					+ 282F * ui_ratio * scrollList.scores[0]
					/ scrollList.scores[1];
			painter.setColor(0.16078432F, 0.29803923F, 0.5058824F, 1.0F);
			painter.fillRect(ui_ratio * 615F + start_x, stroke_y,
					2.0F * ui_ratio, 51F * ui_ratio);
		}

		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 31F, start_y + ui_ratio * 317F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (31 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (317 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);

		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 31F, start_y + 317F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);

		}
	}

	/**
	 * Option list (mode 50) from GameView.menuLayouts[category]. The whole panel grows from the
	 * centre of its final rectangle at (89, 108), not from the screen's centre line.
	 */
	private void drawOptionList() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		ResourceSet menu = GameView.menuLayouts[category];
		// The offset is half the width still missing. At progress 0.5 and width 800, start_x is 89
		// + (800 - 400) / 2 = 289.
		float start_x = 89F
				+ (menu.image.frames[0].width - menu.image.frames[0].width * animProgress) / 2.0F;
		float start_y = 108F
				+ (menu.image.frames[0].height - menu.image.frames[0].height * animProgress) / 2.0F;

		painter.drawScaled(menu.image, 0, start_x, start_y,
				animProgress);
		if (state == 0) {
			for (int i = 0; i < menu.itemCount; i++) {
				// Category 1 hides each of its first three entries whose menuFlags value is 1, in
				// both states and in handleTouch case 50.
				if (category == 1 && i < 3
						&& GameView.saveData.menuFlags[i] == 1) {
					continue;
				}
				painter.drawScaled(menu.image, i + 1, start_x + menu.positions[i][0] * ui_ratio,
						start_y + menu.positions[i][1] * ui_ratio, ui_ratio);
			}

			painter.drawScaled(MainScreen.menuTexture, 166, start_x, start_y + 460F
					* ui_ratio, ui_ratio);
			painter.drawScaled(MainScreen.menuTexture, 168, start_x + 763F
					* ui_ratio, start_y + 467F * ui_ratio, ui_ratio);
			if (highlighted) {
				painter.drawWithScale(MainScreen.menuTexture, 169, start_x + 763F
						* ui_ratio, start_y + 467F * ui_ratio, ui_ratio);
			}
			painter.drawScaled(MainScreen.menuTexture, 170, start_x + 822F
					* ui_ratio, start_y + 473F * ui_ratio, ui_ratio);
			painter.drawScaled(MainScreen.menuTexture, 167, start_x + 36F
					* ui_ratio, start_y + 460F * ui_ratio, ui_ratio);
		} else {
			// In state 1 the entries are buttons 1500 + i at full size. The checkbox is 1507, and
			// the close button reports 1508, which sends the parent to scene 1 instead of only
			// closing.
			for (int i = 0; i < menu.itemCount; i++) {
				if (category == 1 && i < 3
						&& GameView.saveData.menuFlags[i] == 1) {
					continue;
				}
				parent.buttons.drawButton(menu.image, i + 1, start_x + menu.positions[i][0],
						start_y + menu.positions[i][1], 1500 + i, 0);
			}

			painter.draw(MainScreen.menuTexture, 166, start_x, start_y + 460F);
			parent.buttons.drawButton(MainScreen.menuTexture, 168, start_x + 763F,
					start_y + 467F, 1507, 0);
			if (highlighted) {
				painter.draw(MainScreen.menuTexture, 169, start_x + 763F,
						start_y + 467F);
			}
			painter.draw(MainScreen.menuTexture, 170, start_x + 822F,
					start_y + 473F);
			parent.buttons.drawButton(MainScreen.menuTexture, 167, start_x + 36F,
					start_y + 460F, 1508, 0);
		}
	}

	/**
	 * Option deletion (mode 60) priced at shop.deleteCost gold. Confirm 3100 sends the player's
	 * userId with shop.optionId through sendCodedMessage and leaves the mode unchanged.
	 */
	private void drawDeleteOptionsDialog() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		painter.drawScaled(GameView.commonImage, 14, start_x + ui_ratio
				* 251.0F, start_y + ui_ratio * 64.0F, ui_ratio);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		String msg;

		switch (GameView.language) {
		case 0:
			msg = "옵션을 제거하면 다시 돌이킬 수 없습니다.";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 180.0F, 20, -1, ui_ratio, ui_ratio);
			msg = (new StringBuilder(
					String.valueOf(
							MathUtil.formatNumber(MessageDialog.game.shop.deleteCost))))
					.append("골드를 사용하여 제거 하시겠습니까?")
					.toString();

			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 210.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "You CAN’T cancel after deleting options.";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 180.0F, 20, -1, ui_ratio, ui_ratio);

			msg = (new StringBuilder("Would you like to delete by ")).append(
					MathUtil.formatNumber(MessageDialog.game.shop.deleteCost)).append(
					"Gold").toString();
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 210.0F, 20, -1, ui_ratio, ui_ratio);
			break;

		default:
			break;
		}

		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "제거";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (253 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			case 1:
				msg = "Deleted";
				textRenderer.drawText(msg, start_x + ui_ratio
						* (309 + GameView.commonImage.frames[59].width / 2),
						start_y + ui_ratio
								* (253 + GameView.commonImage.frames[59].height / 2), 20,
						-2, ui_ratio, ui_ratio);
				break;

			default:
				break;
			}
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119.0F, start_y + 253.0F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			// 3100 is registered only in state 1, matching handleTouch case 60.
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309.0F, start_y + 253.0F, 3100, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			switch (GameView.language) {
			case 0:
				msg = "제거";
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			case 1:
				msg = "Deleted";
				textRenderer.drawText(msg, MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reward notice (mode 40) for reward slotIndex, with a spinning glow behind the item once open
	 * and a single OK button 2000.
	 */
	private void drawRewardDialog() {
		String msg;
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		if (state == 1) {
			// In state 1 frame 16 spins behind the item with blend factors GL_ONE, GL_ONE, so it
			// adds light. The next call sets GL_ONE, GL_ONE_MINUS_SRC_ALPHA for the rest of the
			// drawing; without it, every later sprite would also be drawn additively.
			GLES11.glBlendFunc(1, 1);
			// The rotation pivots on the frame's centre (half its width and height), at angle and
			// scale 1.8.
			painter.drawRotated(GameView.commonImage, 16, start_x + ui_ratio
					* 299F, start_y + ui_ratio * 122F, GameView.commonImage.frames[16].width / 2,
					GameView.commonImage.frames[16].height / 2, angle, 1.8f);
			GLES11.glBlendFunc(1, 771);
		}
		// The icon is centred on (300, 120) by subtracting half its size. Icon frames start at 1,
		// so reward 0 uses frame 1.
		painter.drawScaled(RewardView.itemIcons, slotIndex + 1, start_x
				+ ui_ratio * (float) (300 - RewardView.itemIcons.frames[slotIndex + 1].width / 2), start_y
				+ ui_ratio * (float) (120 - RewardView.itemIcons.frames[slotIndex + 1].height / 2), ui_ratio);

		// The reward's name sits under the icon in a slightly larger font (21).
		textRenderer.setFont(1, 21, 40, 61, 109, 255);
		textRenderer.drawText(GameConfig.rewardNames[GameView.language][slotIndex], start_x
				+ ui_ratio * 296F, start_y + ui_ratio * 210F, 20, -1,
				ui_ratio, ui_ratio);

		switch (GameView.language) {
		case 0:
			msg = "아이템이 수신함으로 지급되었습니다~!";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 235F, 20, -1, ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "Do you want to go to shop and purchase this item?";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 235F, 20, -1, ui_ratio, ui_ratio);
			break;

		default:
			break;
		}

		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		// A single OK button centred at 212, which handleTouch cases 40 and 80 check at the same
		// place.
		if (state == 0) {
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 212F, start_y + ui_ratio * 270F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], start_x
					+ ui_ratio * (212 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (270 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
		} else {
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 212F, start_y + 270F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}
	}

	/**
	 * Monthly gift (mode 80). Laid out like the reward notice, but the item and its label come
	 * from pieceType and gemAmount.
	 */
	private void drawMonthlyGiftDialog() {
		String msg;
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		// Same additive glow as mode 40, and the blend mode is set back straight after.
		if (state == 1) {
			GLES11.glBlendFunc(1, 1);
			painter.drawRotated(GameView.commonImage, 16, start_x + ui_ratio
					* 299F, start_y + ui_ratio * 122F, GameView.commonImage.frames[16].width / 2,
					GameView.commonImage.frames[16].height / 2, angle, 1.8f);
			GLES11.glBlendFunc(1, 771);
		}
		String diamondText;
		// pieceType 17 selects menuTexture frame 175 and the 초월석 label. Any other value uses gem
		// frame 19. Either icon is centred on (300, 120).
		if (pieceType == 17) {
			painter.drawScaled(MainScreen.menuTexture, 175, start_x
					+ ui_ratio * (float) (300 - MainScreen.menuTexture.frames[175].width / 2), start_y
					+ ui_ratio * (float) (120 - MainScreen.menuTexture.frames[175].height / 2), ui_ratio);
			diamondText = (new StringBuilder("초월석 ")).append(
					gemAmount).append("개").toString();
		} else {
			painter.drawScaled(GameView.commonImage, 19, start_x
					+ ui_ratio * (float) (300 - GameView.commonImage.frames[19].width / 2), start_y
					+ ui_ratio * (float) (120 - GameView.commonImage.frames[19].height / 2), ui_ratio);
			diamondText = (new StringBuilder("보석 ")).append(
					gemAmount).append("개").toString();
		}
		textRenderer.setFont(1, 21, 40, 61, 109, 255);
		// The label is the same in both languages; only the line below changes by language.
		textRenderer.drawText(diamondText, start_x + ui_ratio * 296F,
				start_y + ui_ratio * 210F, 20, -1, ui_ratio, ui_ratio);

		switch (GameView.language) {
		case 0:
			msg = "아이템이 수신함으로 지급되었습니다~!";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 235F, 20, -1, ui_ratio, ui_ratio);
			break;

		case 1:
			msg = "Do you want to go to shop and purchase this item?";
			textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
					* 235F, 20, -1, ui_ratio, ui_ratio);
			break;

		default:
			break;
		}

		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		if (state == 0) {
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 212F, start_y + ui_ratio * 270F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], start_x
					+ ui_ratio * (212 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (270 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
		} else {
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 212F, start_y + 270F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}
	}

	/**
	 * Profile picture choice (mode 70). A clipped horizontal strip of images is scrolled by
	 * scrollOffset, the arrows 3101 and 3102 step profileIndex with wrap-around, and 3103 empties
	 * field 4 and moves on to the nickname dialog.
	 */
	private void drawProfileSelect() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);

		textRenderer.setFont(1, 21, 40, 61, 109, 255);
		textRenderer.drawText("변경할 프로필 이미지를 선택해 주세요.", parent.screenWidth / 2, start_y + ui_ratio
				* 62F, 20, -1, ui_ratio, ui_ratio);
		// The strip is clipped to 350 by 74 from (122, 96), and frame 114 is drawn inside the
		// clip.
		painter.setClip((int) (ui_ratio * 122F + start_x),
				(int) (ui_ratio * 96F + start_y),
				(int) (ui_ratio * 350F), (int) (ui_ratio * 74F));
		painter.drawScaled(GameView.commonImage, 114, start_x
				+ ui_ratio * 258F, start_y + ui_ratio * 96F, ui_ratio);

		// The strip has frameCount + 4 slots, 70 apart from x 122. Slots 0–3 show images
		// frameCount - 4 .. frameCount - 1, and slot i from 4 on shows (i - 3) % frameCount: slot
		// 4 shows image 1, and the last slot, frameCount + 3, shows image 0.
		for (int i = 0; i < GameView.profileImages.frameCount + 4; i++) {

			float size_x = start_x
					+ ((float) (i * 70 + 122) - scrollOffset) * ui_ratio;
			// Only slots whose left edge lies between x 122 and 472 are drawn; the clip trims the
			// one that runs past the right edge.
			if (ui_ratio * 122F + start_x > size_x
					|| ui_ratio * 472F + start_x < size_x) {
				continue;
			}

			if (i >= 4) {
				painter.drawScaled(GameView.profileImages, (i - 3) % GameView.profileImages.frameCount, size_x, start_y + ui_ratio
						* 102F, ui_ratio);
				continue;
			}
			painter.drawScaled(GameView.profileImages, (GameView.profileImages.frameCount + i) - 4,
					size_x, start_y + ui_ratio * 102F, ui_ratio);
		}

		painter.clearClip();

		textRenderer.setFont(1, 21, 40, 61, 109, 255);

		// The cost note is shared with the nickname dialog: text, a small gem at 0.35 scale, then
		// the amount.
		textRenderer.drawText("프로필/닉네임 변경시", start_x + ui_ratio
				* 277F, start_y + ui_ratio * 188F, 10, -1,
				ui_ratio, ui_ratio);
		painter.drawScaled(GameView.commonImage, 19, start_x
				+ ui_ratio * 288F, start_y + ui_ratio * 176F, 0.35f * ui_ratio);
		textRenderer.drawText("2000보석이 필요합니다.", start_x + 329F
				* ui_ratio, start_y + ui_ratio * 188F, 0, -1,
				ui_ratio, ui_ratio);

		// The arrow images are drawn in both states; they are live only in state 1.
		if (state == 0) {
			painter.drawScaled(GameView.commonImage, 112, start_x
					+ ui_ratio * 54F, start_y + ui_ratio * 103F, ui_ratio);
			painter.drawScaled(GameView.commonImage, 113, start_x
					+ ui_ratio * 484F, start_y + ui_ratio * 103F, ui_ratio);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119F, start_y + ui_ratio * 258F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (258 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309F, start_y + ui_ratio * 258F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);

			textRenderer.drawText("다음으로", start_x
					+ ui_ratio * (309 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (258 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
		} else {
			// 3101 and 3102 are drawn through GameView.uiManager.buttons, and handleTouch case 70
			// checks the same rectangles through parent.buttons.
			GameView.uiManager.buttons.drawButton(GameView.commonImage, 112, start_x
					+ 54F, start_y + 103F, 3101, 0);
			GameView.uiManager.buttons.drawButton(GameView.commonImage, 113, start_x
					+ 484F, start_y + 103F, 3102, 0);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119F, start_y + 258F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			// 3103 empties field 4 and opens mode 71, so the nickname dialog starts blank.
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309F, start_y + 258F, 3103, 0);
			textRenderer.setOutline(0, 0, 0, 255);

			textRenderer.drawText("다음으로", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}
	}

	/**
	 * Nickname entry (mode 71), with edit field 4 holding the text. Confirm (3104) hands the field
	 * to the edit-text handling; update() sends it once the field's text is submitted.
	 */
	private void drawNicknameDialog() {
		// Two lines of instructions, the input frame 60, the cost note and a red line about the
		// charge come before the buttons.
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		textRenderer.setFont(1, 21, 40, 61, 109, 255);
		textRenderer.drawText("게임에서 사용할 닉네임을 입력해 주세요!", parent.screenWidth / 2, start_y + ui_ratio
				* 55F, 20, -1, ui_ratio, ui_ratio);
		textRenderer.setFont(1, 19, 40, 61, 109, 255);
		textRenderer.drawText("- 특수기호, 비속어, 노골적인 성묘사 금지 -", parent.screenWidth / 2, start_y + ui_ratio
				* 88F, 20, -1, ui_ratio, ui_ratio);
		painter.drawScaled(GameView.commonImage, 60, start_x + 108F
				* ui_ratio, start_y + ui_ratio * 119F, ui_ratio);
		textRenderer.setFont(1, 21, 40, 61, 109, 255);
		textRenderer.drawText("프로필/닉네임 변경시", start_x + ui_ratio
				* 277F, start_y + ui_ratio * 188F, 10, -1,
				ui_ratio, ui_ratio);
		painter.drawScaled(GameView.commonImage, 19, start_x
				+ ui_ratio * 288F, start_y + ui_ratio * 176F, 0.35f * ui_ratio);
		textRenderer.drawText("2000보석이 필요합니다.", start_x + 329F
				* ui_ratio, start_y + ui_ratio * 188F, 0, -1,
				ui_ratio, ui_ratio);
		// The warning is drawn in red (230, 33, 33) at size 18, smaller than the rest of the text.
		textRenderer.setFont(1, 18, 230, 33, 33, 255);
		textRenderer.drawText("* 변경하기 완료시 2000보석이 차감됩니다.", start_x
				+ ui_ratio * 277F, start_y + ui_ratio * 233F, 20, -1,
				ui_ratio, ui_ratio);

		if (state == 0) {

			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119F, start_y + ui_ratio * 258F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (258 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309F, start_y + ui_ratio * 258F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText("변경하기", start_x
					+ ui_ratio * (309 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (258 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119F, start_y + 258F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			// 3104 sets field 4 to state 2. update case 71 then sees the submitted text.
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309F, start_y + 258F, 3104, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText("변경하기", MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}
	}

	/**
	 * Hero card opening (mode 81) at GameView.heroCardPrice gems. Confirm 1714 sends requestCode +
	 * 1 through sendTarget and closes the popup.
	 */
	private void drawResetCardDialog() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		painter.drawScaled(GameView.commonImage, 19, start_x + ui_ratio
				* 251.0F, start_y + ui_ratio * 54.0F, ui_ratio);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		String msg;
		// The price is printed as a plain number, without formatNumber.
		msg = (new StringBuilder(String.valueOf(GameView.heroCardPrice))).append("보석을 소모합니다.")
				.toString();
		textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
				* 180.0F, 20, -1, ui_ratio, ui_ratio);

		msg = "히어로 카드를 오픈하시겠습니까?";
		textRenderer.drawText(msg, parent.screenWidth / 2, start_y + ui_ratio
				* 210.0F, 20, -1, ui_ratio, ui_ratio);
		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);

			textRenderer.drawText(GameConfig.okLabels[GameView.language], start_x + ui_ratio
					* (309 + GameView.commonImage.frames[59].width / 2), start_y
					+ ui_ratio * (253 + GameView.commonImage.frames[59].height / 2), 20, -2,
					ui_ratio, ui_ratio);
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119F, start_y + 253F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309F, start_y + 253F, 1714, 0);
			textRenderer.setOutline(0, 0, 0, 255);

			textRenderer.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}
	}

	/**
	 * Point reset (mode 82). The 1000-gem price is fixed text, and confirm 3200 sends sendFlagG
	 * with the player's userId and leaves the popup open.
	 */
	private void drawResetPointsDialog() {
		float ui_ratio = animProgress / animTarget;
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		painter.drawScaled(GameView.commonImage, 19, start_x + ui_ratio
				* 251.0F, start_y + ui_ratio * 54.0F, ui_ratio);
		textRenderer.setFont(1, 20, 40, 61, 109, 255);
		textRenderer.drawText("1000개 보석을 소모하여.", parent.screenWidth / 2, start_y + ui_ratio
				* 180.0F, 20, -1, ui_ratio, ui_ratio);
		textRenderer.drawText("PT를 초기화 하시겠습니까?", parent.screenWidth / 2, start_y + ui_ratio
				* 210.0F, 20, -1, ui_ratio, ui_ratio);
		if (state == 0) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 119.0F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], start_x
					+ ui_ratio * (119 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
			painter.drawScaled(GameView.commonImage, 59, start_x
					+ ui_ratio * 309F, start_y + ui_ratio * 253.0F, ui_ratio);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], start_x
					+ ui_ratio * (309 + GameView.commonImage.frames[59].width
							/ 2), start_y + ui_ratio * (253 + GameView.commonImage.frames[59].height
							/ 2), 20, -2,
					ui_ratio, ui_ratio);
		} else {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 119F, start_y + 253F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.cancelLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 309F, start_y + 253F, 3200, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}

	}

	/**
	 * Paints the current mode. Any mode without a case, except -1, gets the plain panel, so every
	 * opened mode has a way to close.
	 */
	public void draw() {
		switch (mode) {
		case 0:
			drawCouponDialog();
			break;

		case 1:
			drawLogoutDialog();
			break;

		case 2:
			drawCloseAccountDialog();
			break;

		case 3:
			drawChapterLockDialog();
			break;

		case 4:
			drawNotEnoughGoldDialog();
			break;

		case 5:
			drawNotEnoughGemsDialog();
			break;

		case 6:
			drawPurchaseDialog();
			break;

		case 10:
			drawExchangeDialog();
			break;

		case 11:
			drawBuyOptionDialog();
			break;

		case 20:
			drawMenuScreen();
			break;

		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			// Modes 30–35 become package numbers 0–5 for the shop frame and the row prices.
			drawSlotPanel(mode - 30);
			break;

		case 40:
			drawRewardDialog();
			break;

		case 50:
			drawOptionList();
			break;

		case 60:
			drawDeleteOptionsDialog();
			break;

		case 70:
			drawProfileSelect();
			break;
		case 71:
			drawNicknameDialog();
			break;

		case 80:
			drawMonthlyGiftDialog();
			break;

		case 81:
			drawResetCardDialog();
			break;

		case 82:
			drawResetPointsDialog();
			break;

		case 24:
			// The settings window reuses the plain panel and adds its buttons on top.
			drawSettingsDialog();
			break;

		default:
			if (mode != -1) {
				drawPlainDialog();
			}
			break;
		}
	}

	/**
	 * The modes that the screens open and this class draws no dialog for (the lobby's 25, 110 and
	 * 114, the hero pages' results 7, 8 and 200, ...): a plain panel whose OK (2000) closes it,
	 * laid out as the reward notice, so the popup that takes every touch can be closed.
	 */
	private void drawPlainDialog() {
		painter.setColor(0.0f, 0.0f, 0.0F, 0.7F);
		painter.fillRect(0.0f, 0.0f, parent.screenWidth, parent.screenHeight);
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358.0F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;
		painter.drawScaled(GameView.commonImage, 58, start_x,
				start_y, animProgress);
		// Only the panel appears while opening; the OK button appears once state is 1.
		if (state == 1) {
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			parent.buttons.drawButton(GameView.commonImage, 59,
					start_x + 212F, start_y + 270F, 2000, 0);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
					MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
					MainScreen.drawScale);
		}
	}

	/**
	 * The settings window (mode 24, the lobby's button 373): the plain panel with a button for each
	 * part that only it opens, 2004 + i for SETTINGS_MODES[i] (coupon 0, logout 1, account closing
	 * 2, the comics' chapter list 3, the rename's profile picker 70), each labelled with its
	 * dialog's own text. handleTouch case 24 tests the same positions.
	 */
	private void drawSettingsDialog() {
		drawPlainDialog();
		if (state == 1) {
			// These positions use full scale, which holds because this block runs only in state 1,
			// where animProgress equals animTarget. With a target of 1 they match the start_x and
			// start_y that handleTouch computes.
			float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width) / 2.0F;
			float start_y = 358.0F - GameView.commonImage.frames[58].height / 2;
			for (int i = 0; i < SETTINGS_MODES.length; i++) {
				// Buttons alternate between x 119 and 309 and move down 80 every two: 0 and 1 at y
				// 30, 2 and 3 at 110, 4 alone at (119, 190). Labels come from SETTINGS_LABELS by
				// language, at the centre of the button just drawn.
				parent.buttons.drawButton(GameView.commonImage, 59, start_x + (i % 2 == 0 ? 119F : 309F),
						start_y + 30F + i / 2 * 80F, 2004 + i, 0);
				textRenderer.setOutline(0, 0, 0, 255);
				textRenderer.drawText(SETTINGS_LABELS[GameView.language][i], MainScreen.drawX + MainScreen.drawWidth / 2.0F,
						MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale,
						MainScreen.drawScale);
			}
		}
	}

	/** The modes that the settings window's buttons open, and their labels by language. */
	static final int[] SETTINGS_MODES = { 0, 1, 2, 3, 70 };
	/**
	 * One row per language (0 and 1), with columns in SETTINGS_MODES order. Each row needs as many
	 * entries as SETTINGS_MODES, or the drawing loop runs past the row's end.
	 */
	static final String[][] SETTINGS_LABELS = {
			{ "쿠폰번호를 입력하세요.", "로그아웃", "탈퇴", "이전챕터를 클리어 해야 다시볼 수 있습니다.", "프로필/닉네임 변경시" },
			{ "Please enter the coupon code.", "logout", "Close Account",
					"You can watch again after completing the previous chapter.", "프로필/닉네임 변경시" } };

	/**
	 * Runs once per call through updateFrame: it advances the opening, then performs the current
	 * mode's polling.
	 */
	public void update() {
		// Only state 0 animates. Once stepAnimation(1) finishes, state stays 1 until the next
		// setMode.
		switch (state) {
		case 0:
			stepAnimation(1);
			break;

		}

		switch (mode) {
		case 0:
			// textInputState 2 marks a submitted field. A non-empty code sets field 3 to state 1,
			// is sent with sendGroupLabel, closes the popup and is then cleared; an empty one only
			// shows a toast. The flag is zeroed either way, so each submission is handled once.
			if (GameView.textInputState == 2) {
				if (GameView.editTextValues[3].length() > 0) {
					MessageDialog.game.setEditTextState(3, 1);
					NetworkFacade.sendGroupLabel(GameView.editTextValues[3]);
					setMode(-1);
					GameView.editTextValues[3] = "";
				} else {
					switch (GameView.language) {
					case 0:
						MessageDialog.showToast("쿠폰코드를 입력하세요.", 1);
						break;

					case 1:
						MessageDialog.showToast("Please enter the coupon code. ",
								1);
						break;

					default:
						break;
					}

				}
				GameView.textInputState = 0;
			} else if (!MessageDialog.game.editTexts[0].isShown()) {
				MessageDialog.game.setEditTextState(3, 0);
			}
			break;

		case 1:
			break;

		case 2:
			if (!MessageDialog.game.editTexts[0].isShown()) {
				MessageDialog.game.setEditTextState(2, 0);
			}
			break;

		case 3:
			break;

		case 4:
			break;

		case 5:
			break;

		case 6:
			break;

		case 10:
			break;

		case 11:
			break;

		case 20:
			break;
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			// Advances the friend-list scroll every frame, whatever the touch state.
			ScrollHelper.step(scrollList.scores);
			// The friend list reply (type 20) came: the friend screen's list and these rows are built anew.
			if (FriendListState.reloadPending) {
				FriendListState.reloadPending = false;
				parent.friendScreen.populateList(0);
			}
			break;

		case 40:
			// angle++ compares the old value: at 360 it becomes 361 and is then reset to 0, so the
			// glow turns about one degree per frame.
			if (angle++ >= 360.0F) {
				angle = 0.0F;
			}
			break;

		case 50:
			break;

		case 60:
			break;

		case 70:
			// scrollOffset puts slot scrollOffset / 70 at the strip's left edge, x 122. With 20
			// frames, profileIndex 3 gives 3 * 70 + 280 = 490 (slot 7), and profileIndex 17, past
			// 15, gives (17 - 15) * 70 = 140 (slot 2).
			if (profileIndex > GameView.profileImages.frameCount - 5) {
				scrollOffset = (profileIndex - (GameView.profileImages.frameCount - 5)) * 70;
			} else {
				scrollOffset = profileIndex * 70 + 280;
			}
			break;

		case 71:
			// A submission of field 4 (its confirm 3104 or the keyboard's done key: textInputState 2)
			// is cleared whatever the outcome, so each is processed once.
			// The nickname is sent with image index (profileIndex + 3) % frameCount, the inverse
			// of setMode(70). With fewer than 2000 gems, the popup switches to the not-enough-gems
			// dialog and field 4 is set to state 1.
			if (GameView.textInputState == 2) {
				if (GameView.editTextValues[4].length() > 0) {
					if (GameView.saveData.gems >= 2000) {
						NetworkFacade.sendCodedMessage(GameView.editTextValues[4], (profileIndex + 3)
								% GameView.profileImages.frameCount);
					} else {
						setMode(5);
						MessageDialog.game.setEditTextState(4, 1);
					}
				} else {
					MessageDialog.showToast("닉네임을 입력해주세요.", 1);
				}
				GameView.textInputState = 0;
			}
			break;

		case 80:
			if (angle++ >= 360.0F) {
				angle = 0.0F;
			}
			break;

		case 81:
			break;

		case 82:
			break;
		}
	}

	/**
	 * Acts on the ids of the buttons this class draws and registers. Ranges are handled in the
	 * default case, and fixed ids each have their own case.
	 */
	public void handleButton(int val) {
		boolean flag = false;
		switch (val) {
		default:
			// 2100–2199 replay chapter val - 2100 through storyPlayer. 2300–2329 are the
			// friend-row price buttons and start a store purchase of
			// PriceTables.modelNames[storeType].
			if (val >= 2100 && val < 2200) {
				MessageDialog.game.storyPlayer.playChapter(val - 2100);
			} else if (val >= 2300 && val < 2330) {
				int j = mode - 30;
				int k = val - 2300;
				GameView.purchase(PriceTables.modelNames[GameView.storeType], GameView.activityRef);
			}
			break;

		case 1001:
			// The popup closes before the shop opens tab 21 (gold); 1002 does the same for tab 20
			// (gems).
			setMode(-1);
			MessageDialog.game.shop.openTab(21);
			break;

		case 1002:
			setMode(-1);
			MessageDialog.game.shop.openTab(20);
			break;

		case 1500:
		case 1501:
		case 1502:
		case 1503:
		case 1504:
		case 1505:
		case 1506:
			// 1500–1506 pass entry index 0–6 to uiManager's selectMenu. Mode 20 and mode 50 both
			// report their entries this way.
			int i = val - 1500;
			GameView.uiManager.buttons.selectMenu(i);
			break;

		case 1507:
			// Toggles the checkbox: true when it was false, otherwise false, as the local flag is
			// always false.
			highlighted = !highlighted ? true : flag;
			break;

		case 1508:
			// 1508, the option list's close button, releases the parent's buttons before changing
			// the parent scene to 1.
			parent.buttons.release();
			parent.setScene(1);
			break;

		case 1714:
			// The request sends requestCode + 1, then the popup closes.
			NetworkFacade.sendTarget(requestCode + 1);
			setMode(-1);
			break;

		case 1713:
			// Opens the Glink article 50222 over the activity; the popup stays open.
			Glink.startArticle(GameView.activityRef, 50222);
			break;

		case 2000:
			// Closes first. highlighted survives because setMode clears it only for real modes.
			// Fields 2 and 3 are set to state 1 and emptied so the next dialog that uses them
			// starts blank.
			setMode(-1);
			MessageDialog.game.setEditTextState(2, 1);
			MessageDialog.game.setEditTextState(3, 1);
			GameView.editTextValues[2] = "";
			GameView.editTextValues[3] = "";
			secondGroupOnly = false;
			if (selectedSlot >= 0 && highlighted) {
				// Calendar field 5 is DATE, the day of the month (1–31), stored as a byte at
				// popupOptionBytes[selectedSlot + 10] and saved; slot 2 writes index 12.
				GameView.popupOptionBytes[selectedSlot + 10] = (byte) Calendar
						.getInstance().get(5);
				GameView.savePopupOption();
			}
			// Reset after the save, so the next mode 20 hides the checkbox until select picks a
			// slot again.
			selectedSlot = -1;
			break;

		case 2001:
			// Sets field 3 to state 2. update case 0 reacts once textInputState becomes 2.
			MessageDialog.game.setEditTextState(3, 2);
			break;

		case 2002:
			GameView.pmPlusUi.logoutWithSNS(GameView.activityRef,
					new LogoutCallback(this));
			break;

		case 2003:
			// The account closing confirm only calls refreshStatus; the popup stays in mode 2.
			NetworkFacade.refreshStatus();
			break;

		// Five ids for the five SETTINGS_MODES entries: 2004 + i opens SETTINGS_MODES[i], so 2008
		// opens the profile picker 70. Another settings entry needs another case here.
		case 2004:
		case 2005:
		case 2006:
		case 2007:
		case 2008:
			// The settings window's buttons open their parts.
			setMode(SETTINGS_MODES[val - 2004]);
			break;

		case 2200:
			// Closes before sending, so the exchange for category is requested once.
			setMode(-1);
			NetworkFacade.exchangeGold(category);
			break;

		case 2201:
			setMode(-1);
			// The item number is mapped the same way as in drawBuyOptionDialog: 4 and above
			// subtract 4, lower ones add 8.
			NetworkFacade
					.sendSource(MessageDialog.game.shop.selectedIndex >= 4 ? MessageDialog.game.shop.selectedIndex - 4
							: MessageDialog.game.shop.selectedIndex + 8);
			break;

		case 3000:
		case 3001:
		case 3002:
			// 3000–3002 buy package 0–2 through the store with
			// PriceTables.sizeLabels[storeType][package].
			int l = val - 3000;
			GameView.purchase(PriceTables.sizeLabels[GameView.storeType][l], GameView.activityRef);
			break;

		case 3101:
			// Steps left with wrap-around: from 0 it goes to frameCount - 1. update moves the
			// strip to match on its next call.
			profileIndex--;

			if (profileIndex < 0) {
				profileIndex = GameView.profileImages.frameCount - 1;
			}
			break;

		case 3102:
			// Steps right with wrap-around: from frameCount - 1 it goes to 0.
			profileIndex++;
			if (GameView.profileImages.frameCount <= profileIndex) {
				profileIndex = 0;
			}
			break;

		case 3103:
			// The field is emptied before mode 71 opens so earlier text is not submitted, and it
			// is set to state 0 for input.
			GameView.editTextValues[4] = "";

			MessageDialog.game.setEditTextState(4, 0);
			setMode(71);
			break;

		case 3100:
			// Sends the player's userId as text with shop.optionId as the code; the popup stays
			// open.
			NetworkFacade.sendCodedMessage(String.valueOf(parent.profile.userId),
					MessageDialog.game.shop.optionId);
			break;

		case 3104:
			// Sets field 4 to state 2. update case 71 then handles the submitted nickname.
			MessageDialog.game.setEditTextState(4, 2);
			break;

		case 3200:
			// Sends the reset request for the player's userId; the popup stays open.
			NetworkFacade.sendFlagG(parent.profile.userId);
			break;
		}
	}

	/**
	 * Returns the friend index, through scrollList.order, whose price button contains the point,
	 * or -1. It works in unscaled coordinates, since handleDrag reaches it only in state 1.
	 */
	private int findItemAt(float pos_x, float pos_y) {
		// A button already pressed elsewhere wins, so no row is picked while selectedId is set.
		if (parent.buttons.selectedId != -1) {
			return -1;
		}
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width * animProgress) / 2.0F;
		float start_y = 358F - (GameView.commonImage.frames[58].height / 2) * animProgress;

		for (int i = 0; i < scrollList.size; i++) {
			// Same row placement as drawSlotPanel with ui_ratio 1: top at 29 + i * height -
			// offset.
			float size_y = start_y + 29F + i * scrollList.bounds[1]
					- scrollList.scores[0];

			// Rows outside the visible 29..367 band are skipped, so a point over the clipped-off
			// part of a row cannot select it.
			if (((scrollList.bounds[1] + size_y) <= (start_y + 29F))
					|| (size_y >= (367F + start_y))) {
				continue;
			}

			// The button rectangle starts 218 + 226 = 444 right of start_x and 11 below the row
			// top, and is 155 wide by 49 tall.
			if (MathUtil.isInside(218F + start_x + 226F, size_y + 11F, 155F, 49F,
					pos_x, pos_y)) {
				return scrollList.order[i];
			}
		}

		return -1;
	}

	/**
	 * Turns one touch sequence into either a tap on a row's price button or a scroll of the list.
	 */
	private void handleDrag(TouchEvent e) {
		if (parent.buttons.selectedId != -1) {
			return;
		}

		// On touch-down, clears any earlier drag and row press before testing where the finger
		// landed.
		if (e.state == 0) {
			scrollList.dirty = false;
			pressedIndex = -1;

			if (parent.buttons.selectedId != -1) {
				return;
			}

			// Only presses with x between 485 and 874 can start a row press or a drag. dirty is
			// set only when the list can scroll.
			if (e.posX <= 874F && e.posX >= 485F) {
				pressedIndex = findItemAt(e.posX, e.posY);

				if (scrollList.scores[1] > 0.0f) {
					scrollList.dirty = true;
				}
			}
		} else if (e.finished) {
			// On release, a row press that ends over the same row reports button 2300 + row
			// through parent.buttons.press.
			if (pressedIndex >= 0) {
				int j = findItemAt(e.posX, e.posY);

				if (pressedIndex == j) {
					parent.buttons.press(pressedIndex + 2300);
				}
			}
		} else if (scrollList.dirty) {
			// velY and posY are compared as given. A difference of 5 or more cancels the row
			// press, so the gesture becomes a scroll.
			if ((Math.abs(e.velY - e.posY)) >= 5.0F) {
				pressedIndex = -1;
			}

			if (pressedIndex == -1) {
				// Each move adds two thirds of the difference to scores[2] and zeroes scores[3]: a
				// move of 30 adds 20. ScrollHelper.step applies it on the next update.
				scrollList.scores[2] += (e.velY - e.posY) / 1.5F;
				scrollList.scores[3] = 0.0f;
			}
		}
	}

	/**
	 * On touch-down, registers the current mode's buttons with checkButton at the same full-scale
	 * positions its state 1 drawing uses. For modes 30–35 every event of the gesture also goes to
	 * handleDrag.
	 */
	public void handleTouch(TouchEvent e) {
		// start_x and start_y follow animProgress. The checks below run only in state 1, where
		// animProgress has reached animTarget.
		float start_x = (parent.screenWidth - GameView.commonImage.frames[58].width
				* animProgress)
				/ 2.0F;
		float start_y = 358F - (GameView.commonImage.frames[58].height / 2)
				* animProgress;

		if (e.state == 0) {
			switch (mode) {
			case 0:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 276F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 276F, 2001, e);
				}
				break;

			case 1:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 255F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 255F, 2002, e);
				}
				break;

			case 2:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 255F, 2000, e);

					switch (GameView.language) {
					case 0:
						// The confirm button is registered only while the typed phrase matches
						// exactly, mirroring the grey button drawn in that case.
						if (GameView.editTextValues[2].compareTo("게임탈퇴") == 0) {
							parent.buttons.checkButton(GameView.commonImage, 59, start_x
									+ 309F, start_y + 255F, 2003, e);
						}
						break;

					case 1:
						if (GameView.editTextValues[2].compareTo("Close Account") == 0) {
							parent.buttons.checkButton(GameView.commonImage, 59, start_x
									+ 309F, start_y + 255F, 2003, e);
						}
						break;

					default:
						break;
					}
				}
				break;
			case 3:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 202F, start_y + 288F, 2000, e);
					int i = 0;

					do {
						float size_x = start_x + (float) (i % 5 * 104 + 31);
						float size_y = start_y
								+ (float) (i / 5 * 111 + 63);

						// Only unlocked icons are registered, the same set drawChapterLockDialog
						// draws as buttons.
						if (i <= unlockedCount) {
							parent.buttons.checkButton(sprite, i, size_x, size_y, 2100 + i, e);
						}
					} while (++i < 10);
				}
				break;

			case 4:
				if (state != 0) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 253F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 253F, 1001, e);
				}
				break;

			case 5:
				if (state != 0) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 253F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 253F, 1002, e);
				}
				break;

			case 6:
				if (state != 0) {
					for (int j = 0; j < 3; j++) {
						// The 0.9 scale must match drawScaledButton in drawPurchaseDialog, or the
						// touch area and the picture would differ.
						parent.buttons.checkScaledButton(GameView.commonImage, 59, start_x
								+ 106F + (float) (j * 157), start_y
								+ 323F, 3000 + j, e, 0.9f);
					}

					parent.buttons.checkButton(MainScreen.menuTexture, 152, start_x - 74F, start_y
							+ 347F, 2000, e);
				}
				break;
			case 10:
				if (state != 0) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 253F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 253F, 2200, e);
				}
				break;

			case 11:
				if (state != 0) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 253F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 253F, 2201, e);
				}
				break;
			case 20:
				// No state test here, since drawMenuScreen draws live buttons from the first
				// frame.
				for (int k = 0; k < menuList.itemCount; k++) {
					if (firstGroupOnly && k < 3) {
						if (GameView.saveData.menuFlags[k] == 0) {
							parent.buttons.checkButton(
									menuList.image,
									k + 1,
									menuList.positions[k][0] + 89.0F,
									menuList.positions[k][1] + 108.0F,
									1500 + k, e);
						}
						continue;
					}
					if (secondGroupOnly && k < 2) {
						if (GameView.saveData.eventFlags[k] == 0) {
							parent.buttons.checkButton(
									menuList.image,
									k + 1,
									menuList.positions[k][0] + 89.0F,
									menuList.positions[k][1] + 108.0F,
									1500 + k, e);
						}
						continue;
					} else {
						parent.buttons.checkButton(menuList.image,
								k + 1, menuList.positions[k][0] + 89.0F,
								menuList.positions[k][1] + 108.0F, 1500
										+ k, e);
					}
				}

				// The checkbox and the 1713 button exist only while a slot is selected, as in
				// drawMenuScreen.
				if (selectedSlot >= 0) {
					parent.buttons.checkButton(MainScreen.menuTexture, 168, 763.0F + 89.0F,
							467.0F + 108.0F, 1507, e);
					parent.buttons.checkButton(GameView.commonImage, 122, 5.0F + 89.0F, 5.0F + 108.0F, 1713, e);
				}
				parent.buttons.checkButton(MainScreen.menuTexture, 167, 36.0F + 89.0F, 460.0F + 108.0F, 2000, e);
				break;
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 31F, start_y + 317F, 2000, e);
				}
				break;
			case 40:
			case 80:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 212F, start_y + 270F, 2000, e);
				}
				break;

			case 50:
				if (state == 1) {
					for (int l = 0; l < GameView.menuLayouts[category].itemCount; l++) {
						if (category == 1 && l < 3
								&& GameView.saveData.menuFlags[l] == 1) {
							continue;
						}
						parent.buttons.checkButton(
								GameView.menuLayouts[category].image,
								l + 1,
								GameView.menuLayouts[category].positions[l][0] + 89.0F,
								GameView.menuLayouts[category].positions[l][1] + 108.0F,
								1500 + l, e);
					}

					// The option list's checkbox and close (1508) are checked at fixed footer
					// positions relative to (89, 108).
					parent.buttons.checkButton(MainScreen.menuTexture, 168, 763.0F + 89.0F,
							467.0F + 108.0F, 1507, e);
					parent.buttons.checkButton(MainScreen.menuTexture, 167, 36.0F + 89.0F, 460.0F + 108.0F, 1508, e);
				}
				break;
			case 60:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 253F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 253F, 3100, e);
				}
				break;
			case 70:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 112, start_x
							+ 54F, start_y + 103F, 3101, e);
					parent.buttons.checkButton(GameView.commonImage, 113, start_x
							+ 484F, start_y + 103F, 3102, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 258F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 258F, 3103, e);
				}
				break;

			case 71:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 258F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 258F, 3104, e);
				}
				break;

			case 81:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 253F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 253F, 1714, e);
				}
				break;

			case 82:
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 119F, start_y + 253F, 2000, e);
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 309F, start_y + 253F, 3200, e);
				}
				break;

			case 24:
				if (state == 1) {
					// Must use the same positions as drawSettingsDialog: x 119 or 309 by parity, y
					// 30 + (i / 2) * 80.
					for (int i = 0; i < SETTINGS_MODES.length; i++) {
						parent.buttons.checkButton(GameView.commonImage, 59, start_x + (i % 2 == 0 ? 119F : 309F),
								start_y + 30F + i / 2 * 80F, 2004 + i, e);
					}
					// The OK button of the plain panel underneath closes the settings window.
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 212F, start_y + 270F, 2000, e);
				}
				break;

			default:
				// Every mode without its own case gets the plain panel's OK at (212, 270), the
				// button drawPlainDialog draws.
				if (state == 1) {
					parent.buttons.checkButton(GameView.commonImage, 59, start_x
							+ 212F, start_y + 270F, 2000, e);
				}
				break;
			}
		}

		// Unlike the block above, this runs for every event state, so moves and the release reach
		// handleDrag as well as the touch-down.
		switch (mode) {
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			if (state == 1) {
				handleDrag(e);
			}
			break;
		}
	}

	/** Which downloaded popup (GameView.messageSets) mode 20 shows. */
	public int popupId;
	/** Set when the player ticked "do not show again today". */
	public boolean hideToday;
	/**
	 * Cleared whenever the popup closes through setMode(-1).
	 */
	public boolean keepOpen;
	public boolean forceShow;

	/**
	 * Forwards to setMode without touching menuList, so mode 20 opened this way keeps the layout
	 * set by the last open(20).
	 */
	public void show(int val) {
		setMode(val);
	}

	public void open(int val) {
		// The lobby names the downloaded popup by popupId; menu mode 20 draws menuList.
		if (val == 20) {
			// popupId must be a valid index into GameView.messageSets before open(20) is called.
			menuList = GameView.messageSets[popupId];
		}
		setMode(val);
	}

	/**
	 * Same as setMode.
	 */
	public void showPopup(int val) {
		setMode(val);
	}

	// The battle scenes close the popup and hand it their touches by these names.
	public void dismiss(int val) {
		setMode(val);
	}

	// The tower screen and the tower battle open theirs by these names.
	public void post(int val) {
		setMode(val);
	}

	/**
	 * Opens the mode at once, exactly like setMode.
	 */
	public void queueDelayEvent(int val) {
		setMode(val);
	}

	/**
	 * Forwards every event to handleTouch, which runs the touch-down checks and the drag handling.
	 */
	public void onTouch(TouchEvent e) {
		handleTouch(e);
	}

	/** A popup mode to open once the formation reply comes (-1: none). */
	public int pendingIndex = -1;
	/** When the pending dialog was raised (ms); the session recovery waits a second after it. */
	public long pendingTime;
	/** Popup modes queued to open one after another; a login clears them. */
	public final java.util.ArrayList<Integer> entries = new java.util.ArrayList<Integer>();

	/** Picks the hero or stat that the popup shows; -1 (none) closes the popup. */
	public void select(int index) {
		// selectedSlot is static, so the choice is seen by every PopupScreen. A negative index
		// also closes the popup.
		selectedSlot = index;
		if (index < 0) {
			setMode(-1);
		}
	}

	/**
	 * Same as select.
	 */
	public void selectStat(int index) {
		select(index);
	}

	/** The friend list changed: the popup's friend rows are built again. */
	public void refresh(int mode) {
		// Rebuilds the friend rows from FriendScreen.friends through refreshList, whatever the
		// argument.
		refreshList();
	}

	/** The pet slot to upgrade, and the material slot and count a pet popup asks about. */
	public int upgradeSlot, materialSlot, materialCount;

	// The battles and the replies reach the popup by these names.
	public void updateFrame() {
		// Runs one update step.
		update();
	}

	/**
	 * Opens mode val through setMode.
	 */
	public void setActive(int val) {
		setMode(val);
	}

	/**
	 * Opens mode val through setMode, which restarts the opening with state 0; the argument is a
	 * mode, not a state.
	 */
	public void setState(int val) {
		setMode(val);
	}

	/** The stat values changed (stat reply); the popup shows them anew. */
	public boolean needsUpdate;
}
