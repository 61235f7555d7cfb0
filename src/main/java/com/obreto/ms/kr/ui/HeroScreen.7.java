package com.obreto.ms.kr.ui;

import android.opengl.GLES11;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitSlot;

// Hero screen: hero info panel, hero set rows and scene-driven drawing.
public class HeroScreen {
	public static final int DEFAULT_STATE = 0;

	MessageDialog game;
	SpriteRenderer renderer;
	TextRenderer textRenderer;
	ImageSheet atlas = null;
	SpriteList panelImage;
	SpriteList overlayImage;
	SpriteList[] sprites;
	public RosterSorter[] slots;
	StageRecord cardView;
	public int[] cooldowns;

	private int cursorCell;
	private float scrollOffset;
	private float contentHeight;
	int heroId;
	int column;
	int frameIndex2;
	int costX;
	int languageIndex;
	int buffCharges;
	int autoTimer;
	int bonusLevel;
	int bonusBase;
	int baseLevel;
	int attackPower;
	int auxIndex;
	String heroName;
	float skillCooldown;
	float attackSpeed;
	public int fadeAlpha;

	int cardWidth;
	private float rotation;
	float fadeAlpha2;
	int glowFrame;

	public void drawHeroInfoPanel() {
		renderer.setColor(0.1882353f, 0.21960784f, 0.34901962f, 1);
		renderer.fillRect(0, 68, 560, 644);
		renderer.setColor(0.8745098f, 0.8745098f, 0.8745098f, 1);
		renderer.fillRect(0, 121, 560, 385);
		renderer.setColor(0.12156863f, 0.14509805f, 0.23921569f, 1);
		renderer.fillRect(560, 68, 641, 579);

		if (cursorCell >= 0) {
			renderer.drawImage(panelImage, 186, 361, fadeAlpha);

			// cursorCell is set*4 + position. For example, 37 gives set 9, which is sheet 1 and
			// frame 2*5+4=14, the set's portrait frame. Its position is 37%4=1.
			int frameIndex3 = cursorCell / 4 / 7;
			int costX2 = (cursorCell / 4 % 7) * 5 + 4;
			game.buttons.drawButton(GameView.iconImages[frameIndex3], costX2, 81, 374, 238,
					1, 0.64f);

			textRenderer.setFont(1, 27, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawTextScaled("Lv." + cardView.skillLevel, DrawState.originX + 23 * DrawState.scale,
					DrawState.originY + 62 * DrawState.scale, 0, -1, DrawState.scale, DrawState.scale);

			game.buttons.drawButton(GameView.buffIconImage,
					cardView.buffId, 199, 375, 239,
					1, 0.81f);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawTextScaled("Lv." + cardView.buffLevel, DrawState.originX + 23 * DrawState.scale,
					DrawState.originY + 62 * DrawState.scale, 0, -1, DrawState.scale, DrawState.scale);

			textRenderer.setFont(1, 17, 40, 61, 109, 255);

			String costStr = "";
			// Only languages 0 and 1 draw text. Any other value draws no labels and leaves costStr
			// empty.
			switch (GameView.language) {
			case 0:
				textRenderer.drawText("스킬", 129, 486, -1, 20);
				textRenderer.drawText("기본버프", 247, 486, -1, 20);
				break;
			case 1:
				textRenderer.drawText("Skill", 129, 486, -1, 20);
				textRenderer.drawText("Basic Buff", 247, 486, -1, 20);
				break;
			}
			renderer.drawAtlasFrame(atlas, 51, 323, 143);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);

			// Centres the star icon plus the name as one block on x = half of frame 51's width +
			// 306.
			float costWidth = atlas.frames[51].width / 2 + 306 - (GameView.commonImage.frames[5].width + TextRenderer.measureWidth(cardView.name, -1.0f)) / 2.0f;
			renderer.drawFrame(GameView.commonImage, 5 + cardView.starBase, costWidth, 153);
			costWidth += GameView.commonImage.frames[5].width;
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(cardView.name, costWidth, 160, -1, 0);

			switch (GameView.language) {
			case 0:
				// Star range shifts with the cursor's position in the set. For example, starBase 3
				// at position 1 shows 3~6.
				costStr = String.valueOf(cardView.starBase - cursorCell % 4 + 1) + "~"
						+ (cardView.starBase - cursorCell % 4 + 4) + "성";
				break;
			case 1:
				costStr = String.valueOf(cardView.starBase - cursorCell % 4 + 1) + "~"
						+ (cardView.starBase - cursorCell % 4 + 4) + "★";
				break;
			}

			textRenderer.setFont(1, 17, 40, 61, 109, 255);
			textRenderer.drawText(costStr, 326, 212, -1, 0);
			costStr = String.valueOf(GameConfig2.STAT_NAMES_SHORT[GameView.language])
					+ ": "
					+ cardView.firstStatBase
					+ "~"
					+ (cardView.firstStatGrowth * (cardView.maxLevel - 1) + cardView.firstStatBase);
			textRenderer.drawText(costStr, 326, 234, -1, 0);
			costStr = String.valueOf(GameConfig2.STAT_NAMES[GameView.language])
					+ ": "
					+ cardView.secondStatBase
					+ "~"
					+ (cardView.secondStatGrowth * (cardView.maxLevel - 1) + cardView.secondStatBase);
			textRenderer.drawText(costStr, 326, 256, -1, 0);

			switch (GameView.language) {
			case 0:
				// skillCooldown is divided by 60 to show seconds. For example, 150 shows 2.5.
				costStr = "스킬 쿨타임: " + String.format("%.1f", (cardView.skillCooldown / 60.0F)) + "초";
				textRenderer.drawText(costStr, 326, 278, -1, 0);
				costStr = "공격속도: " + cardView.attackSpeed;
				textRenderer.drawText(costStr, 326, 300, -1, 0);
				costStr = "이동속도: " + cardView.moveSpeed;
				textRenderer.drawText(costStr, 326, 322, -1, 0);
				costStr = "넉백: " + cardView.knockback;
				textRenderer.drawText(costStr, 326, 344, -1, 0);
				costStr = "넉백저항: " + cardView.knockbackResist;
				textRenderer.drawText(costStr, 326, 366, -1, 0);
				costStr = "스킬: " + cardView.skillName + " Lv." + cardView.skillLevel;
				textRenderer.drawText(costStr, 326, 388, -1, 0);
				costStr = "기본버프: "
						+ SkillTables.skillNames[GameView.language][cardView.buffId]
						+ " Lv." + cardView.buffLevel;
				textRenderer.drawText(costStr, 326, 410, -1, 0);
				costStr = "코드명: " + cardView.codeName;
				textRenderer.drawText(costStr, 326, 432, -1, 0);

				textRenderer.setFont(1, 16, 191, 201, 222, 255);

				textRenderer.drawText("* 위 수치는 히어로의 고유 능력치입니다. ", 409, 528, -1,
						20);

				// The tooltip font size and last argument differ per language, 16/-2 against
				// 14/-1.
				if (autoTimer > 0) {
					game.showTooltip(81, 473, 258, 112,
							"$15 " + cardView.skillName + " Lv." + cardView.skillLevel
									+ "$n $01" + cardView.descriptions[0], 16, autoTimer,
							-2);
				}
				break;
			case 1:
				costStr = "Skill Cooldown: "
						+ String.format("%.1f", (cardView.skillCooldown / 60.0F)) + "s";
				textRenderer.drawText(costStr, 326, 278, -1, 0);
				costStr = "Attack Speed: " + cardView.attackSpeed;
				textRenderer.drawText(costStr, 326, 300, -1, 0);
				costStr = "Movement Speed: " + cardView.moveSpeed;
				textRenderer.drawText(costStr, 326, 322, -1, 0);
				costStr = "Knock-back: " + cardView.knockback;
				textRenderer.drawText(costStr, 326, 344, -1, 0);
				costStr = "Knock-back Resistance: " + cardView.knockbackResist;
				textRenderer.drawText(costStr, 326, 366, -1, 0);
				costStr = "Skill: " + cardView.skillName + " Lv." + cardView.skillLevel;
				textRenderer.drawText(costStr, 326, 388, -1, 0);
				costStr = "Basic Buff: "
						+ SkillTables.skillNames[GameView.language][cardView.buffId]
						+ " Lv." + cardView.buffLevel;
				textRenderer.drawText(costStr, 326, 410, -1, 0);
				costStr = "Code Name: " + cardView.codeName;
				textRenderer.drawText(costStr, 326, 432, -1, 0);

				textRenderer.setFont(1, 16, 191, 201, 222, 255);

				textRenderer.drawText("* Above numbers are the hero's basic stats",
						409, 528, -1, 20);

				if (autoTimer > 0) {
					game.showTooltip(81, 473, 258, 112,
							"$15 " + cardView.skillName + " Lv." + cardView.skillLevel
									+ "$n $01" + cardView.descriptions[0], 14, autoTimer,
							-1);
				}
				break;
			}

			// Fill the stat placeholder in the buff description with the current buff value
			costStr = MathUtil.replaceToken(cardView.descriptions[1], "스텟",
					String.valueOf(
							game.heroManager.buffValue(cardView.buffId, (float)
									(cardView.buffPower))));
			if (buffCharges > 0) {
				switch (GameView.language) {
				case 0:
					game.showTooltip(305, 354, 258, 112, "$15 "
							+ SkillTables.skillNames[GameView.language][cardView.buffId]
							+ "Lv." + cardView.buffLevel + "$n $01"
							+ costStr
							, 16, buffCharges, -2);
					break;
				case 1:
					game.showTooltip(305, 354, 258, 112,
							"$15 "
									+ SkillTables.skillNames[GameView.language][cardView.buffId]
									+ "Lv." + cardView.buffLevel + "$n $01"
									+ costStr
									,
							14, buffCharges, -1);
					break;
				}
			}
		}

		renderer.beginClip(570, 74, 601, 488);
		// Rows are 122 tall from y 75. Rows wholly above 75 or starting at or below 563 are
		// skipped, and the clip trims the rest.
		for (int i = 0; i < GameView.iconCount; i++) {
			float rowY = 75 + i * 122 - scrollOffset;
			if (122 + rowY <= 75)
				continue;
			if (rowY >= 563)
				continue;
			this.drawHeroSlotRow(571, rowY, i);
		}

		renderer.endClip();

		renderer.setColor(0, 0, 0, 1);
		renderer.fillRect(1172, 85, 2, 479);

		// 428 is the 479 track height minus the 51 thumb height. At scrollOffset == contentHeight
		// the thumb ends at the track's bottom. contentHeight must be non-zero, or float division
		// gives NaN or Infinity here.
		float scrollBarY = 85 + 428 * scrollOffset / contentHeight;
		renderer.setColor(0.7647059f, 0.9254902f, 0, 1);
		renderer.fillRect(1172, scrollBarY, 2, 51);

		textRenderer.setFont(1, 18, 255, 255, 255, 255);

		switch (GameView.language) {
		case 0:
			textRenderer.drawText("4개 히어로 세트를 모두 모으고 보석 받으세요~!",
					764, 585, -1, 0);
			break;
		case 1:
			textRenderer.drawText("Collect all 4 Hero sets and receive Germs~!", 764,
					585, -1, 0);
			break;
		}

		game.buttons.drawAtlasButton(atlas, 67, 315.0f, 83.0f, 264,
				0);
	}

	private void drawHeroSlotRow(float x, float y, int slotIndex) {

		float sx = -999.0F;
		float sy = -999.0F;
		int selectedSlot = -1;

		GuildCounters c = GameView.heroSets[slotIndex];

		renderer.drawAtlasFrame(atlas, 53, x, y);

		int i;
		for (i = 0; i < 4; i++) {
			boolean f = false;
			// Heroes not yet owned are drawn dimmed
			if (c.slots[i] == 0) {
				// The dim tint is reset after each hero so it never carries into the next draw.
				SpriteRenderer.setTint(0.15f, 0.15f, 0.15f, 0.15f);
				f = true;
			}

			if (cursorCell == slotIndex * 4 + i) {
				sx = 13 + x + i * 113;
				sy = 7 + y;
				selectedSlot = i;
			} else {
				// Button ids are 100000 + set*4 + hero, which matches the id drawScaledFrame
				// compares with pressedId.
				this.drawScaledFrame(i, slotIndex, 13 + x + i * 113, 7 + y,
						100000 + slotIndex * 4 + i, 0.71f);
			}
			if (f) {
				SpriteRenderer.setTint(1, 1, 1, 1);
			}
		}

		// The selected hero is drawn last so it stays on top, with a glow
		if (selectedSlot >= 0) {
			boolean f = false;
			if (c.slots[selectedSlot] == 0) {
				SpriteRenderer.setTint(0.15f, 0.15f, 0.15f, 0.15f);
				f = true;
			}
			this.drawScaledFrame(selectedSlot, slotIndex, sx, sy,
					100000 + slotIndex * 4 + selectedSlot, 0.71f);
			if (f) {
				SpriteRenderer.setTint(1, 1, 1, 1);
			}

			// Additive blending for the glow. 771 is GL_ONE_MINUS_SRC_ALPHA, so the later call
			// restores the normal blend. Without that restore, every following draw would stay
			// additive.
			GLES11.glBlendFunc(1, 1);
			renderer.drawFrameRotated(GameView.commonImage,
					4,
					56 + sx,
					52 + sy,
					GameView.commonImage.frames[4].width / 2,
					GameView.commonImage.frames[4].height / 2,
					glowFrame,
					0.85f);
			GLES11.glBlendFunc(1, 771);
		}

		// With count 1 only the effect frame is drawn. The claim button appears only when all four
		// heroes are owned, and otherwise the reward amount is shown.
		if (c.count == 1) {
			renderer.drawFrameScaled(DrawState.effectImage, 48, 486 + x, 19 + y, 0.9f);
		} else if (c.slots[0] > 0 && c.slots[1] > 0 && c.slots[2] > 0
				&& c.slots[3] > 0) {
			// Claim button ids are 110000 + set index, apart from the per-hero ids.
			game.buttons.drawAtlasButton(atlas, 54, 471 + x, 8 + y, 110000 + slotIndex,
					1);

			GLES11.glBlendFunc(1, 1);
			renderer.drawFrameRotated(
					GameView.commonImage
					, 16,
					DrawState.originX + 60 * DrawState.scale * 0.93f,
					DrawState.originY + 60 * DrawState.scale * 0.93f,
					GameView.commonImage.frames[16].width / 2,
					GameView.commonImage.frames[16].height / 2,
					rotation,
					DrawState.scale * 0.93f);

			GLES11.glBlendFunc(1, 771);
			renderer.drawFrameScaled(GameView.commonImage, 19, DrawState.originX + 57 * DrawState.scale * 0.51f,
					DrawState.originY + 28 * DrawState.scale * 0.51f, DrawState.scale * 0.51f);

			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawTextScaled(new StringBuilder().append(GameView.setRewards[slotIndex]).toString(),
					DrawState.originX + 55 * DrawState.scale, DrawState.originY + 76 * DrawState.scale, 20, -1,
					DrawState.scale, DrawState.scale);

			game.buttons.drawNotice(DrawState.originX + 80 * DrawState.scale, DrawState.originY + 2 * DrawState.scale,
					DrawState.scale);
		} else {
			renderer.drawFrameScaled(GameView.commonImage, 19, 500 + x, 23 + y, 0.51f);
			textRenderer.setFont(1, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(new StringBuilder().append(GameView.setRewards[slotIndex])
					.toString(), 526 + x, 84 + y, -1, 20);
		}
	}

	/**
	 * Draws hero i of set j from the icon sheets. Each sheet holds 7 sets with 5 frames per set.
	 * For example, set 9, hero 2 uses sheet 1, frame 2*5+2=12. Leaves DrawState.scale at the scale
	 * actually used.
	 */
	public void drawScaledFrame(int i, int j, float sx, float sy, int buttonId,
			float scale) {
		int costX2 = j / 7;
		int costY = j % 7 * 5 + i;
		float finalScale;
		// A pressed button pulses
		if (buttonId == game.buttons.pressedId) {
			finalScale = AnimUtil.pulse(game.buttons.pressTime,
					0.02f)
					* scale;
		} else {
			finalScale = scale;
		}

		float w = GameView.iconImages[costX2].frames[costY].width * finalScale;
		float h = GameView.iconImages[costX2].frames[costY].height * finalScale;

		// Shifts the frame by half the size change so a pulse grows around its centre instead of
		// its corner.
		float x = sx
				+ (GameView.iconImages[costX2].frames[costY].width * scale - w) / 2.0F;
		float y = sy
				+ (GameView.iconImages[costX2].frames[costY].height * scale - h) / 2.0F;

		int frame = costY;
		int sheet = costX2;

		renderer.drawFrameSized(GameView.iconImages[sheet],
				frame, x, y, w, h);
		DrawState.scale = finalScale;
	}

	public void drawCurrentState() {
		// The cursor is read once, so every scene draws for the same unit.
		int selected = this.slots[0].cursor;
		// Scene number picks the panels to draw. Each scene passes its own queue index to
		// drawSlotQueue. Scenes not listed draw nothing.
		switch (MessageDialog.currentScene) {
		case 2:
			this.drawDetails();
			this.drawContent();
			this.drawSlotQueue(0);
			// Tooltips draw after the panels so they sit on top.
			if (this.cooldowns[0] > 0) {
				// unitType packs row and column: the hero row is unitType%1000 and the column is
				// unitType/1000. For example, 2013 gives row 13, column 2.
				StageRecord r = GameView.heroTable[game.saveData.units
						.get(selected).unitType % 1000][game.saveData.units
						.get(selected).unitType / 1000];
				switch (GameView.language) {
				case 0:
					game.showTooltip(
							333,
							95,
							278,
							112,
							"$15 "
									+ r.skillName
									+ " Lv."
									+ (game.saveData.units
											.get(selected).level + languageIndex)
									+ "$n $01" + r.descriptions[0], 16,
							cooldowns[0], -2);
					break;
				case 1:
					game.showTooltip(333, 95, 278, 112, "$15 "
							+ r.skillName + " Lv."
							+ (game.saveData.units.get(selected).level + languageIndex)
							+ "$n $01" + r.descriptions[0], 14, cooldowns[0],
							-1);
					break;
				}
			}
			if (this.cooldowns[1] > 0) {
				StageRecord r_2 = GameView.heroTable[game.saveData.units
						.get(selected).unitType % 1000][game.saveData.units
						.get(selected).unitType / 1000];

				String costStr2 = MathUtil.replaceToken(r_2.descriptions[1], "스텟",
						String.valueOf(game.heroManager.buffValue(r_2.buffId, (float) (r_2.buffPower))));

				switch (GameView.language) {
				case 0:
					game.showTooltip(333, 177, 278, 112, "$15 "
							+ SkillTables.skillNames[GameView.language][r_2.buffId]
							+ "Lv." + this.attackPower + "$n $01"
							+ costStr2, 16, this.cooldowns[1],
							-2);
					break;
				case 1:
					game.showTooltip(333, 177, 278, 112, "$15 "
							+ SkillTables.skillNames[GameView.language][r_2.buffId]
							+ "Lv." + this.attackPower + "$n $01"
							+ costStr2, 14, this.cooldowns[1],
							-1);
					break;
				}
			}
			break;
		case 3:
			this.drawHeroDetail(selected);
			this.drawSlotQueue(1);
			break;
		case 4:
			this.drawHeroPreview(selected);
			this.drawSlotQueue(2);
			break;
		case 5:
			this.drawStatsPanel(selected);
			break;
		case 6:
			this.drawHeroInfoPanel();
			break;
		case 18:
			this.drawSelectedItems(selected);
			this.drawSlotQueue(4);
			break;
		case 19:
			this.drawCraftPanel(selected);
			break;
		}
	}

	/**
	 * Removes the slots one by one, so each later index at or above the removed one shifts down by
	 * one. For example, removing [2, 5] deletes 2 and then what was 5, now at 4. The cursor
	 * follows the same rule, so a removed cursor slot moves it to the one before. The lists are
	 * rebuilt only once, after every removal.
	 */
	public void removeSlots(int[] indices, int count) {
		int i;
		int j;

		for (i = 0; i < count; i++) {
			UnitSlot.removeSlot(indices[i]);
			for (j = i + 1; j < count; j++) {
				if (indices[j] >= indices[i]) {
					indices[j] = indices[j] - 1;
				}
			}

			// 선택된 HERO 인덱스보다 삭제 HERO가 작으면 선택 인덱스 조정
			if (this.slots[0].cursor >= indices[i]) {
				this.slots[0].cursor = this.slots[0].cursor - 1;
			}
		}
		this.rebuildLists();
		game.heroManager.refresh(false);
	}

	/**
	 * Points the cursor at the saved unit that matches the chosen hero and
	 * opens the selection popup for it.
	 */
	public void selectDefaultHero() {
		// The loop does not stop on a match, so the last unit with the uid wins. With no match the
		// cursor and hero fields keep their old values, but the popup still opens.
		for (int i = 0; i < GameView.saveData.units.size(); i++) {
			UnitSlot us = GameView.saveData.units.get(i);
			if (us.uid == MessageDialog.game.selectedHeroUid) {
				this.slots[0].cursor = i;
				// Same unitType split as the hero table, plus the sheet and portrait frame worked
				// out as in drawScaledFrame.
				this.heroId = us.unitType % 1000;
				this.column = us.unitType / 1000;
				this.frameIndex2 = this.heroId / 7;
				this.costX = this.heroId % 7 * 5 + 4;
				this.cardWidth = us.starLevel;
				this.bonusLevel = us.baseValue;
			}
		}
		MessageDialog.game.popup.state = 2;
		MessageDialog.game.popup.select(MessageDialog.game.heroChoice);
	}

	/**
	 * Clears the hero choice and requests a sync.
	 */
	public void cancelSelection() {
		MessageDialog.game.heroChoice = -1;
		// All six party slots are cleared together with the hero choice before the sync is
		// requested.
		for (int i = 0; i < 6; i++)
		{
			MessageDialog.game.partySlots[i] = -1;
		}
		com.obreto.ms.kr.network.NetworkFacade.requestSync();
	}

	/**
	 * Confirms the chosen hero, if any.
	 */
	public void confirmSelection() {
		// Does nothing while no hero is chosen, which is the -1 state set by cancelSelection.
		if (MessageDialog.game.heroChoice >= 0) {
			selectDefaultHero();
			// selectDefaultHero runs first so the popup's state and selection are set before it
			// opens.
			game.buttons.mode = 5;
			MessageDialog.game.popup.open(36);
		}
	}
}
