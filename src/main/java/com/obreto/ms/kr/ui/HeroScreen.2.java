package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.network.PacketDispatcher;

public class HeroScreen {
	String heroName;
	public int selectedCount;
	public int animPhase;
	public int costX;
	public int baseXTarget;
	public int baseY;
	public int frameIndex;
	private float scrollOffset;
	private float contentHeight;
	public int materialIndex;
	float glowAlpha;
	public int pendingSlot;
	SpriteList heroSprites;
	SpriteList backgroundSprite;
	ImageSheet bonusIcons;
	SpriteList[] sprites;
	int glowFrame;
	int cardWidth;
	int cardHeight;
	int fadeAlpha;
	int attackPower2;
	private int selectedEntry = 0;
	private int generalCount = 0;
	private int firstGeneralId = 0;
	private int blinkTimer = 0;
	private int statPopupTimer = 0;
	MessageDialog game;
	SpriteRenderer renderer;
	TextRenderer textRenderer;
	public RosterSorter[] slots;
	public int[] itemIndices;
	public int[] expInfo;

	public void finishCombine() {
		// Slots are removed one at a time, so every index still waiting in itemIndices must be
		// shifted to match the list as it now stands. Removing [3, 7] takes out slot 3, then slot
		// 6.
		for (int i = 0; i < selectedCount; i++) {
			UnitSlot.removeSlot(itemIndices[i]);
			// later indices shift down once an earlier slot is removed
			for (int j = i + 1; j < selectedCount; j++) {
				if (itemIndices[j] >= itemIndices[i]) {
					itemIndices[j]--;
				}
			}
			// Keeps slots[0].cursor in step with the shrinking list. A cursor above the removed
			// slot moves down by one.
			if (slots[0].cursor >= itemIndices[i]) {
				slots[0].cursor--;
			}
		}
		selectedCount = 0;
		MessageDialog.game.resultPopup.open(200);
		MessageDialog.currentScene = 2;
		refreshRoster();
		refreshHeroView();
		Sound.PlayEffSnd(24);
	}

	public void drawCombinePanel(int index) {
		UnitSlot unit = game.userData.units.get(index);
		// unitType packs two indices: the part below 1000 picks the first index of stageRecords
		// and the thousands picks the second, so 2005 reads stageRecords[5][2].
		StageRecord record = GameView.stageRecords[unit.unitType % 1000][unit.unitType / 1000];
		renderer.drawFrame(bonusIcons, 9, 0.0F, 65.0F);
		renderer.drawSprite(backgroundSprite, 0.0F, 0.0F, frameIndex);
		renderer.drawFrame(bonusIcons, 11, 296.0F, 87.0F);
		textRenderer.setFont(1, 32, 40, 61, 109, 255);
		textRenderer.drawText((game.userData.successBonus + 50) + "%", 355.0F, 133.0F, -1, 20);
		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String cost = MathUtil.formatNumber(1000000);
		// the combine button stays dimmed until more than four heroes are chosen
		if (selectedCount <= 4) {
			SpriteRenderer.setTint(0.3F, 0.3F, 0.3F, 0.3F);
			renderer.drawFrame(bonusIcons, 10, 99.0F, 497.0F);
			renderer.drawFrameScaled(GameView.commonImage, 14, 207.0F, 505.0F, 0.4F);
			textRenderer.drawTextScaled(cost, 249.0F, 517.0F, 0, -1, 1.0F, 1.0F);
		} else {
			game.renderer.drawButton(bonusIcons, 10, 99.0F, 497.0F, 200001, 0);
			renderer.drawFrameScaled(GameView.commonImage, 14, DrawContext.originX + 108 * DrawContext.scale,
					DrawContext.originY + 8 * DrawContext.scale, DrawContext.scale * 0.4F);
			textRenderer.drawTextScaled(cost, DrawContext.originX + 150 * DrawContext.scale,
					DrawContext.originY + 20 * DrawContext.scale, 0, -1, DrawContext.scale, DrawContext.scale);
		}
		// setTint is static, so the dimming from above must be undone here, or everything drawn
		// after it stays dark.
		if (selectedCount <= 4) {
			SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
		}
		textRenderer.setFont(1, 17, 255, 255, 255, 255);
		textRenderer.drawText("7성 최대레벨(35레벨)히어로 5개를$n조합하여 $04 7~8성중 1개의 히어로를 $n$01랜덤으로 획득합니다.",
				376.0F, 497.0F, -1, 0);
		if (selectedCount <= 4) {
			for (int i = 0; i < selectedCount; i++) {
				// Fixed 133 spacing while four or fewer cards are chosen; the fourth card sits at
				// 488.
				float cardX = i * 133 + 89;
				drawUnitCard(game.userData.units.get(itemIndices[i]), cardX, 352.0F, 0.81F, -100, false, -1);
				// Each card's button id is its position plus 110.
				game.renderer.drawButton(DrawContext.uiSheet, 45, cardX - 4.0F, 350.0F, i + 110, 0);
			}
			return;
		}
		// spread the cards over a fixed width once they no longer fit side by side
		for (int i = 0; i < selectedCount; i++) {
			// Only reached with five or more cards, so the divisor is never zero. The first card
			// sits at 89 and the last at 489 whatever the count; five cards land at 89, 189, 289,
			// 389 and 489.
			float cardX = i * 400 / (selectedCount - 1) + 89;
			drawUnitCard(game.userData.units.get(itemIndices[i]), cardX, 352.0F, 0.81F, -100, false, -1);
			game.renderer.drawButton(DrawContext.uiSheet, 45, cardX - 4.0F, 350.0F, i + 110, 0);
		}
	}

	public void drawCraftPanel(int index) {
		renderer.setColor(0.0F, 0.0F, 0, 4/10f);
		renderer.fillRect(0, 68, 1200, 644);
		renderer.setColor(0.0F, 0.0F, 0, 4/10F);
		renderer.fillRect(0, 68, 600, 644);
		renderer.setColor(0.0F, 0.0F, 0, 4/10F);
		renderer.fillRect(600, 420, 600, 163);
		textRenderer.setFont(1, 17, 255, 255, 0, 255);
		textRenderer.drawText("* 원하는 5~8성 히어로로 진화할 수 있습니다.", 135, 83, 0, 0);
		UnitSlot unit = GameView.saveData.units.get(index);
		renderer.setClip(60, 111, 540, 470);
		float rowY;
		int heroId;
		for (int offset = 0; offset < generalCount; offset++) {
			rowY = 125 + offset * 115 - scrollOffset;
			// Skips rows that fall wholly outside the 111 to 581 clip band. Each row is 115 tall
			// and shifted up by scrollOffset.
			if ((rowY + 115 <= 112) || (rowY >= 582)) {
				continue;
			}
			heroId = firstGeneralId + offset;
			drawEvolveEntry(132, rowY, heroId, offset);
		}
		renderer.setColor(0, 0, 0, 1.0F);
		renderer.fillRect(581, 118, 2, 470);
		// Maps scrollOffset from 0 to contentHeight onto 0 to 419. With the 51-tall thumb added,
		// the bar fills the 470-tall track; half scrolled puts it at 209.5.
		float barY = 419 * scrollOffset / contentHeight;
		if (barY <= 0.0F) {
			barY = 0;
		}
		renderer.setColor(195/255f, 236/255f, 0, 1);
		renderer.fillRect(581, barY + 118, 2, 51);
		renderer.clearClip();
		renderer.drawFrame(bonusIcons, 17, 979, 92);
		StageRecord record = GameView.stageRecords[firstGeneralId + selectedEntry][3];
		// Seven heroes share one icon sheet, five frames apart. Id 9 uses sheet 1 and frame 14
		// here, while the list rows use frame 13 (3 + 2 * 5).
		int grade = (firstGeneralId + selectedEntry) / 7;
		int heroIcon = 4 + ((firstGeneralId + selectedEntry) % 7) * 5;
		renderer.drawSprite(sprites[selectedEntry], 738, 381, frameIndex);
		game.renderer.drawButtonScaled(GameView.iconImages[grade], heroIcon, 828, 179, 200002, 1, 0.56F);

		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("Lv." + record.level, DrawContext.originX + 27 * DrawContext.scale, DrawContext.originY + 62 * DrawContext.scale, 0,
				-1, DrawContext.scale, DrawContext.scale);
		game.renderer.drawButtonScaled(GameView.buffIconImage, record.kindIndex, 828, 278, 200003, 1, 0.72F);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("Lv." + record.subLevel, DrawContext.originX + 27 * DrawContext.scale, DrawContext.originY + 62 * DrawContext.scale, 0,
				-1, DrawContext.scale, DrawContext.scale);
		renderer.drawFrame(GameView.commonImage, record.iconIndex + 4 + 1, 939, 167);

		String name = record.name;
		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(name, 976, 176, 0, 0);
		textRenderer.setFont(1, 19, 205, 189, 132, 255);
		textRenderer.drawText("* 위의 히어로 정보는 8성 1레벨의 정보입니다.", 738, 389, -1, 0);

		drawUnitCard(unit, 654.0F, 464.0F, 0.75F, -100, false, -1);

		textRenderer.setFont(1, 17, 255, 255, 255, 255);
		String description = "아래 재료를 사용하여 $04" + name + "(5성 단계로 획득) $01으로 진화합니다.";
		textRenderer.drawText(description, 633, 433, -1, 0);

		String attackText = GameConfig2.STAT_NAMES_SHORT[GameView.languageIndex]+ ": " + record.attackValue;
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(attackText, 949, 212, -1, 0);

		String defenseText = GameConfig2.STAT_NAMES[GameView.languageIndex]+ ": " + record.defenseValue;
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(defenseText, 949, 234, -1, 0);

		String cooldownLabel = (GameView.languageIndex == 0) ? "스킬 쿨타임: " : "Skill Cooldown: ";
		// Ticks become seconds at 60 per second, shown with one decimal; 90 ticks read "1.5".
		String cooldownText =cooldownLabel+ String.format("%.1f", record.cooldownTicks / 60.0F) + "초";
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(cooldownText, 946, 257, -1, 0);

		String attackSpeedLabel = (GameView.languageIndex == 0) ? "공격속도: " : "Attack Speed: ";
		String attackSpeedText = attackSpeedLabel + record.attackSpeed;
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(attackSpeedText,946, 280, -1, 0);

		String moveSpeedLabel = (GameView.languageIndex == 0) ? "이동속도: " : "Movement Speed: ";
		String moveSpeedText = moveSpeedLabel + String.format("%.1f", record.moveSpeed);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(moveSpeedText, 946, 302, -1, 0);

		String knockbackLabel = (GameView.languageIndex == 0) ? "넉백: " : "Knock-back: ";
		String knockbackText = knockbackLabel + String.format("%.1f", record.knockback);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(knockbackText, 946, 324, -1, 0);

		String resistLabel = (GameView.languageIndex == 0 )? "넉백저항: " : "Knock-back Resistance: ";
		String resistText = resistLabel + record.knockbackResist;
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(resistText, 946, 346, -1, 0);

		textRenderer.setFont(1, 16, 191, 201, 222, 255);
		String skillTooltip;
		if (blinkTimer > 0) {
			skillTooltip = "$15 " + record.skillName + " Lv." + record.level + "$n $01" + record.skillValues[0];
			game.drawTooltip(923, 186, 258, 112, skillTooltip, 16, blinkTimer, -2);
		}
		String statDescription = MathUtil.replaceToken(record.skillValues[1], "스텟", game.skillStats.statValue(record.kindIndex, record.gradeLevel));
		if (statPopupTimer > 0) {
			String statTooltip = "$15 " + SkillTables.skillNames[GameView.languageIndex][record.kindIndex] + "Lv."
					+ record.subLevel + "$n $01" + statDescription;
			game.drawTooltip(923, 285, 258, 112, statTooltip, 16, statPopupTimer, -2);
		}

		renderer.drawFrame(bonusIcons, 16, 783, 488);
		game.renderer.drawButton(bonusIcons, 18, 856, 491, 200000, 0);
		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);

		String cost = MathUtil.formatNumber(1000000);
		renderer.drawFrameScaled(GameView.commonImage, 14, DrawContext.originX + 108 * DrawContext.scale, DrawContext.originY + 8 * DrawContext.scale,(float) (0.4F * DrawContext.scale));
		textRenderer.drawTextScaled(cost, DrawContext.originX + 155 * DrawContext.scale, DrawContext.originY + 18 * DrawContext.scale, 0, -1, DrawContext.scale, DrawContext.scale);
	}

	private void drawEvolveEntry(float x, float y, int heroId, int row) {
		StageRecord record = GameView.stageRecords[heroId][3];
		int i = heroId / 7;
		int iconIndex = 3 + heroId % 7 * 5;
		float customW = GameView.iconImages[i].frames[iconIndex].width * 0.73F;
		float customH = GameView.iconImages[i].frames[iconIndex].height * 0.73F;
		game.renderer.drawButton(bonusIcons, 14, x, y, 210000 + row, 4);
		renderer.drawFrameSized(GameView.iconImages[i], iconIndex, 69, y, customW, customH);
		// This sets the shared DrawContext.scale, which the scaled text calls below and later
		// draws elsewhere still read.
		DrawContext.scale = 0.73F;
		if (selectedEntry == row) {
			// Additive blending (GL_ONE, GL_ONE) gives the highlight its glow. It is put back to
			// GL_ONE, GL_ONE_MINUS_SRC_ALPHA before the text is drawn.
			GLES11.glBlendFunc(1, 1);
			renderer.drawFrameSized(bonusIcons, 15, 53, y - 17, 536, 139);
			renderer.drawFrameGlow(GameView.commonImage, 4, x - 8, 56 + y,
					GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2,
					glowFrame, 0.85F);
			GLES11.glBlendFunc(1, 771);
		}
		textRenderer.setFont(1, 21, 31, 58, 121, 255);
		textRenderer.drawText(record.name, 70 + x, 10 + y, -1, 0);
		textRenderer.setFont(1, 19, 0, 0, 0, 255);
		String attackText = GameConfig2.STAT_NAMES_SHORT[GameView.languageIndex]+ ": " + record.attackValue;
		textRenderer.drawText(attackText, 70 + x, 37 + y, -1, 0);
		String defenseText = GameConfig2.STAT_NAMES[GameView.languageIndex]+ ": " + record.defenseValue;
		textRenderer.drawText(defenseText, 70 + x, 57 + y, -1, 0);
		String cooldownLabel = (GameView.languageIndex == 0) ? "스킬 쿨타임: " : "Skill Cooldown: ";
		String cooldownText = cooldownLabel + String.format("%.1f", record.cooldownTicks / 60.0F) + "초";
		textRenderer.drawText(cooldownText, 70 + x, 78 + y, -1, 0);
		game.renderer.drawButtonScaled(GameView.iconImages[i], iconIndex + 1,
				214 + 25 + x, 9 + y, 64, 1, 0.56F);
		textRenderer.setFont(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("Lv." + record.level, DrawContext.originX + 27 * DrawContext.scale, DrawContext.originY + 62 * DrawContext.scale,
				0, -1, DrawContext.scale, DrawContext.scale);
		game.renderer.drawButtonScaled(GameView.buffIconImage, record.kindIndex,
				307 + 28 + x, 9 + y, 65, 1, 0.72F);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("Lv." + record.subLevel, DrawContext.originX + 27 * DrawContext.scale, DrawContext.originY + 62 * DrawContext.scale,
				0, -1, DrawContext.scale, DrawContext.scale);

	}

	public void beginMove() {
		MessageDialog.menuState = 0;
		costX = GameConfig2.MISSION_RANGES[2][0];
		baseXTarget = GameConfig2.MISSION_RANGES[2][0];
		baseY = GameConfig2.MISSION_RANGES[2][1];
		animPhase = 1;
		// Input stays locked from here until one of the finish methods unlocks it.
		MessageDialog.inputLocked = true;
		Sound.PlayEffSnd(13);
	}

	private void finishSell() {
		for (int i = 0; i < selectedCount; i++) {
			UnitSlot.removeSlot(itemIndices[i]);
			// later indices shift down once an earlier slot is removed
			for (int j = i + 1; j < selectedCount; j++) {
				if (itemIndices[j] >= itemIndices[i]) {
					itemIndices[j]--;
				}
			}
			if (slots[0].cursor >= itemIndices[i]) {
				slots[0].cursor--;
			}
		}
		selectedCount = 0;
		rebuildLists();
		setHeroFromSelection();
		// Releases the input lock taken when the action began.
		MessageDialog.inputLocked = false;
	}

	public void requestUpgrade() {
		MessageDialog.menuState = 0;
		int slot = game.userData.units.get(slots[0].cursor).unitType + 1000;
		// The key is the unit's type one step up, the same value commitUpgrade gives the unit.
		PacketDispatcher.ensureItemLoaded(slot);
		animPhase = 0;
		costX = GameConfig2.ENHANCE_RANGES[1][0];
		baseXTarget = GameConfig2.ENHANCE_RANGES[1][0];
		baseY = GameConfig2.ENHANCE_RANGES[1][1];
		// Input stays locked until the upgrade is committed.
		MessageDialog.inputLocked = true;
		Sound.PlayEffSnd(14);
	}

	private void commitUpgrade() {
		// Adding 1000 moves the unit one step along the second stageRecords index (2005 becomes
		// 3005, read as [5][3]) and keeps the part below 1000.
		game.userData.units.get(slots[0].cursor).unitType += 1000;
		game.userData.units.get(slots[0].cursor).starLevel = 1;
		game.userData.units.get(slots[0].cursor).slotIndex = 0;
		// The fields above must be final before encodeState runs, since it is handed the changed
		// unit.
		UnitSlot.encodeState(game.userData.units.get(slots[0].cursor));
		// The material is removed after the upgraded unit is encoded. Its index is read against
		// the list before removal, and the cursor is adjusted after it.
		UnitSlot.removeSlot(materialIndex);
		if (slots[0].cursor >= materialIndex) {
			slots[0].cursor -= 1;
		}
		animPhase = -1;
		fadeAlpha = 1;
		rebuildLists();
		setHero(false);
		MessageDialog.game.resultPopup.open(7);
		MessageDialog.inputLocked = false;
	}

	public void beginSwap() {
		MessageDialog.menuState = 0;
		animPhase = 0;
		costX = GameConfig2.FUSION_RANGES[1][0];
		baseXTarget = GameConfig2.FUSION_RANGES[1][0];
		baseY = GameConfig2.FUSION_RANGES[1][1];
		MessageDialog.inputLocked = true;
		Sound.PlayEffSnd(15);
	}

	public void applyStatPoint() {
		// Every point raises the total count. The switch then raises one counter for pendingSlot 0
		// to 5, and any other value raises only the total.
		game.userData.units.get(slots[0].cursor).count = (game.userData.units.get(slots[0].cursor).count + 1);
		switch (pendingSlot) {
		case 0:
			game.userData.units.get(slots[0].cursor).rollCount = (game.userData.units.get(slots[0].cursor).rollCount + 1);
			break;
		case 1:
			game.userData.units.get(slots[0].cursor).hitCount = (game.userData.units.get(slots[0].cursor).hitCount + 1);
			break;
		case 2:
			game.userData.units.get(slots[0].cursor).buffCount = (game.userData.units.get(slots[0].cursor).buffCount + 1);
			break;
		case 3:
			game.userData.units.get(slots[0].cursor).defenseCount = (game.userData.units.get(slots[0].cursor).defenseCount + 1);
			break;
		case 4:
			game.userData.units.get(slots[0].cursor).healCount = (game.userData.units.get(slots[0].cursor).healCount + 1);
			break;
		case 5:
			game.userData.units.get(slots[0].cursor).attackCount = (game.userData.units.get(slots[0].cursor).attackCount + 1);
			break;
		default:
			break;
		}
		UnitSlot.encodeState(game.userData.units.get(slots[0].cursor));
		// A negative materialIndex means no material is used up.
		if (materialIndex >= 0) {
			UnitSlot.removeSlot(materialIndex);
			if (slots[0].cursor >= materialIndex) {
				slots[0].cursor -= 1;
			}
		}
		animPhase = -1;
		rebuildLists();
		setHeroFromStats();
		MessageDialog.game.resultPopup.mode = 2;
		// pendingSlot is read here before being cleared to -1 below, so these two lines keep their
		// order.
		MessageDialog.game.resultPopup.selectStat(pendingSlot);
		pendingSlot = -1;
		MessageDialog.game.resultPopup.open(8);
		MessageDialog.inputLocked = false;
	}

	public void selectOption(int key) {
		// choosing the active sort key again flips its order
		switch (MessageDialog.currentScene) {
		case 2:
			if (slots[0].sortKey != key) {
				slots[0].sortKey = key;
			} else {
				// Flips the stored order between 0 and 1.
				slots[0].sortOrders[slots[0].sortKey] = (slots[0].sortOrders[slots[0].sortKey] + 1) % 2;
			}
			rebuildLists();
			break;
		case 3:
			if (slots[1].sortKey != key) {
				slots[1].sortKey = key;
			} else {
				slots[1].sortOrders[slots[1].sortKey] = (slots[1].sortOrders[slots[1].sortKey] + 1) % 2;
			}
			// The list in this scene is rebuilt without the unit under slots[0].cursor.
			rebuildListsExcluding(slots[0].cursor);
			break;
		case 4:
			if (slots[2].sortKey != key) {
				slots[2].sortKey = key;
			} else {
				slots[2].sortOrders[slots[2].sortKey] = (slots[2].sortOrders[slots[2].sortKey] + 1) % 2;
			}
			rebuildCompareLists(slots[0].cursor);
			break;
		case 5:
			if (slots[3].sortKey != key) {
				slots[3].sortKey = key;
			} else {
				slots[3].sortOrders[slots[3].sortKey] = (slots[3].sortOrders[slots[3].sortKey] + 1) % 2;
			}
			rebuildSameLists(slots[0].cursor);
			break;
		case 23:
			if (game.subScreen.sorter.sortKey != key) {
				game.subScreen.sorter.sortKey = key;
			} else {
				game.subScreen.sorter.sortOrders[game.subScreen.sorter.sortKey] = (game.subScreen.sorter.sortOrders[game.subScreen.sorter.sortKey] + 1) % 2;
			}
			game.subScreen.refreshList();
			break;
		default:
			break;
		}
	}
}
