package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.UnitAnimState;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;

/**
 * Draws the hero screen for scenes 2 to 6, 18 and 19. Each method runs in two phases: phase 0
 * registers the button sprites, and any other phase handles input.
 */
public class HeroScreen {

	public static int[] arrangement;
	public int           activeTab;
	SpriteRenderer       renderer;
	public int           selectedIndex;
	public int           selectedCount;
	public RosterSorter[] slots;
	ImageSheet atlas = null;
	ImageSheet bonusIcons;
	MessageDialog game;
	SpriteList background;
	int costX;
	int cardHeight;
	int cardWidth;
	int attackPower2;
	int frameIndex2;
	int column;
	int baseLevel;
	int bonusLevel;
	UnitData cardView;
	private boolean dragging;
	private int hoverIndex;
	private int cursorCell;
	private float scrollPos;
	private float scrollOffset;
	private int countA = 0;
	private int generalCount = 0;
	private int firstGeneralId = 0;

	/**
	 * handleTouch(0) runs in every phase, not only after drawing, so touch input is handled even
	 * on frames that skip drawing.
	 */
	private void drawFormation(final UnitAnimState frameState) {
		if (frameState.phase == 0) {
			for (int tab = 0; tab < 2; tab++) {
				final float tabX = 878 - tab * 124;
				if (slots[0].currentTab == tab) {
					// The selected tab uses frame 7 or 9 plus that tab's tabFrames offset.
					// Unselected tabs use frames 11 and 12.
					game.buttons.draw(atlas, tab * 2 + 7 + slots[0].tabFrames[slots[0].currentTab], tabX, 589.0f, tab + 60, frameState);
				} else {
					game.buttons.draw(atlas, tab + 11, tabX, 589.0f, tab + 60, frameState);
				}
			}
			for (int page = 0; page < 3; ++page) {
				// The active page gets no button, so it can't be picked again.
				if (activeTab != page) {
					game.buttons.draw(atlas, page * 2 + 27, page * 106 + 102, 274.0f, page + 501, frameState);
				}
			}
			game.buttons.draw(atlas, 16, 1005.0f, 588.0f, 71, frameState);
			if (slots[0].selectedUnit >= 0) {
				game.buttons.draw(MainScreen.menuTexture, 40, 396.0f, 210.0f, 63, frameState);
				// Integer division means typeId 3000 and above qualifies, and only while grade is
				// below 6.
				if (game.player.units.get(slots[0].selectedUnit).typeId / 1000 >= 3 && game.player.units.get(slots[0].selectedUnit).grade < 6) {
					game.buttons.draw(atlas, 69, 224.0f, 83.0f, 190, frameState);
				}
				game.buttons.drawScaled(GameView.portraitSheets[frameIndex2], costX, 237.0f, 88.0f, 64, frameState, 0.56f);
				game.buttons.drawScaled(GameView.nameSheet, cardHeight, 237.0f, 173.0f, 65, frameState, 0.72f);
				game.buttons.draw(atlas, 15, 331.0f, 210.0f, 94, frameState);
				game.buttons.draw(atlas, 13, 57.0f, 69.0f, 67, frameState);
				if (game.player.units.get(slots[0].selectedUnit).pendingRewards > 0 || game.player.units.get(slots[0].selectedUnit).pendingItems > 0) {
					game.buttons.draw(atlas, 68, 185.0f, 211.0f, 330, frameState);
				}
				// The column 3 buttons are only possible when baseLevel + bonusLevel equals
				// cardWidth. Otherwise frame 17 is shown.
				if (baseLevel + bonusLevel == cardWidth) {
					final UnitSlot unit = game.player.units.get(slots[0].selectedUnit);
					if (column == 3) {
						if (baseLevel == 35) {
							// This nine-flag busy check repeats below. Both copies must change
							// together or the two buttons will disagree.
							if (!unit.inParty && !unit.inDefense && unit.taskId == 0 && !unit.onExpedition && !unit.inTraining && !unit.locked && !unit.inRaid && !unit.inEvent
									&& !unit.inArena) {
								game.buttons.draw(bonusIcons, 13, 529.0f, 94.0f, 74, frameState);
							}
							if (unit.enhanceLevel < 10) {
								game.buttons.draw(atlas, 19, 467.0f, 210.0f, 70, frameState);
							} else if (!unit.inParty && !unit.inDefense && unit.taskId == 0 && !unit.onExpedition && !unit.inTraining && !unit.locked && !unit.inRaid && !unit.inEvent
									&& !unit.inArena) {
								game.buttons.draw(bonusIcons, 12, 467.0f, 210.0f, 73, frameState);
							}
						} else if (unit.enhanceLevel < 10) {
							game.buttons.draw(atlas, 19, 467.0f, 210.0f, 70, frameState);
						}
						if (bonusLevel < 10 && baseLevel >= 35) {
							game.buttons.draw(atlas, 66, 529.0f, 155.0f, 364, frameState);
						}
					} else {
						game.buttons.draw(atlas, 18, 467.0f, 210.0f, 69, frameState);
					}
				} else {
					game.buttons.draw(atlas, 17, 467.0f, 210.0f, 68, frameState);
				}
			}
			switch (activeTab) {
			case 2: {
				for (int col = 0; col < 4; ++col) {
					for (int row = 0; row < 2; ++row) {
						// Row 1 is shifted 50 px right, so the two rows are staggered.
						final float cellX = col * 120 + 93 + row * 50;
						final float cellY = row * 116 + 333;
						// A slot of -100 hides the cell entirely. Other negative values draw an
						// empty cell, and values of 0 or more also get a marker. Cell ids run 504
						// to 511 and marker ids 512 to 519; col 3, row 1 gives 511 and 519.
						if (game.player.teams[col][row] >= 0) {
							game.buttons.draw(MainScreen.menuTexture, 45, cellX + 85.0f, cellY + 9.0f, col + 512 + row * 4, frameState);
						}
						if (game.player.teams[col][row] != -100) {
							game.buttons.draw(atlas, 3, cellX, cellY, col + 504 + row * 4, frameState);
						}
					}
				}
				break;
			}
			case 0: {
				game.buttons.draw(MainScreen.menuTexture, 14, 589.0f, 327.0f, 352, frameState);
				for (int member = 0; member < 3; ++member) {
					final float memberX = member * 171 + 111;
					if (game.player.squad[member] >= 0) {
						game.buttons.draw(MainScreen.menuTexture, 45, 117.0f + memberX, 11.0f + 390.0f, member + 78, frameState);
					}
					if (game.player.squad[member] != -100) {
						game.buttons.draw(atlas, 4, memberX, 390.0f, member + 75, frameState);
					}
				}
				break;
			}
			case 1: {
				for (int col = 0; col < 3; ++col) {
					for (int row = 0; row < 2; ++row) {
						final float cellX = col * 140 + 115 + row * 67;
						final float cellY = row * 116 + 333;
						// arrangement is read as row * 3 + col, so six entries are used. Cell ids
						// run 81 to 86 and marker ids 87 to 92.
						if (arrangement[row * 3 + col] >= 0) {
							game.buttons.draw(MainScreen.menuTexture, 45, 90.0f + cellX, 9.0f + cellY, col + 87 + row * 3, frameState);
						}
						if (arrangement[row * 3 + col] != -100) {
							game.buttons.draw(atlas, 3, cellX, cellY, col + 81 + row * 3, frameState);
						}
					}
				}
				game.buttons.draw(MainScreen.menuTexture, 44, 529.0f, 329.0f, 93, frameState);
				break;
			}
			default: {
				break;
			}
			}
			game.buttons.draw(MainScreen.menuTexture, 41, 509.0f, 266.0f, 66, frameState);
			if (slots[0].selectedUnit >= 0 && game.player.units.get(slots[0].selectedUnit).enhanceLevel > 0) {
				game.buttons.draw(atlas, 14, 77.0f, 218.0f, 96, frameState);
			}
		}
		this.handleTouch(0, frameState);
	}

	private void drawSelection(final UnitAnimState frameState) {
		if (frameState.phase == 0) {
			for (int tab = 0; tab < 2; ++tab) {
				final float tabX = 856 - tab * 124;
				if (slots[0].currentTab == tab) {
					game.buttons.draw(atlas, tab * 2 + 7 + slots[0].tabFrames[slots[0].currentTab], tabX, 590.0f, tab + 60, frameState);
				} else {
					game.buttons.draw(atlas, tab + 11, tabX, 590.0f, tab + 60, frameState);
				}
			}
			// Up to four markers sit 133 px apart. More are spread over 400 px.
			if (selectedCount <= 4) {
				for (int index = 0; index < selectedCount; ++index) {
					game.buttons.draw(MainScreen.menuTexture, 45, index * 133 + 89 - 4.0f, 413.0f, index + 110, frameState);
				}
			} else {
				for (int index = 0; index < selectedCount; ++index) {
					// This is integer math, so positions truncate. With 5 markers: 89, 189, 289,
					// 389, 489. selectedCount - 1 is at least 4 here, so it never divides by zero.
					final float markerX = index * 400 / (selectedCount - 1) + 89;
					game.buttons.draw(MainScreen.menuTexture, 45, markerX - 4.0f, 413.0f, index + 110, frameState);
				}
			}
			game.buttons.draw(atlas, 40, 315.0f, 320.0f, 97, frameState);
			game.buttons.draw(MainScreen.menuTexture, 30, 443.0f, 319.0f, 98, frameState);
			game.buttons.draw(atlas, 64, 436.0f, 88.0f, 127, frameState);
		}
		this.handleTouch(1, frameState);
	}

	private void drawConfirm(final UnitAnimState frameState) {
		// Nothing is drawn until an entry is selected, but touches are still routed.
		if (frameState.phase == 0 && selectedIndex >= 0) {
			game.buttons.draw(MainScreen.menuTexture, 45, 459.0f, 251.0f, 120, frameState);
			game.buttons.draw(MainScreen.menuTexture, 30, 443.0f, 409.0f, 121, frameState);
		}
		this.handleTouch(2, frameState);
	}

	private void drawNotice(final UnitAnimState frameState) {
		if (frameState.phase == 0) {
			game.buttons.draw(atlas, 74, 443.0f, 340.0f, 353, frameState);
			game.buttons.draw(MainScreen.menuTexture, 14, 220.0f, 401.0f, 352, frameState);
		}
	}

	// Returns 100000 + row * 4 + cell for a grid cell, 110000 + row for a row's side button, -1 for none.
	private int hitTestSlot(final float touchX, final float touchY) {
		// Hit tests are skipped while a button is held down.
		if (game.buttons.pressedId == -1) {
			for (int row = 0; row < GameView.iconCount; ++row) {
				final float rowY = row * 122 + 75 - scrollOffset;
				// A row spans rowY to rowY + 122. It is skipped when it lies wholly above 75 or
				// starts at or below 563.
				if (!(122.0f + rowY <= 75.0f) && !(rowY >= 563.0f)) {
					for (int cell = 0; cell < 4; ++cell) {
						if (MathUtil.inRect(13.0f + 571.0f + cell * 113, 7.0f + rowY, 111.0f, 105.0f, touchX,
								touchY)) {
							// For example, row 2, cell 3 gives 100011. Rows must stay below 2500,
							// or cell codes reach the 110000 range.
							return 100000 + row * 4 + cell;
						}
					}
					// The row button only responds on an unclaimed row whose four counts are all
					// positive.
					if (GameView.iconRows[row].claimed == 0 && GameView.iconRows[row].counts[0] > 0
							&& GameView.iconRows[row].counts[1] > 0
							&& GameView.iconRows[row].counts[2] > 0
							&& GameView.iconRows[row].counts[3] > 0
							&& MathUtil.inRect(471.0f + 571.0f, 8.0f + rowY,
									atlas.frames[54].width,
									atlas.frames[54].height, touchX, touchY)) {
						return 110000 + row;
					}
				}
			}
		}
		return -1;
	}

	private void drawIconGrid(final UnitAnimState frameState) {
		if (frameState.phase == 0) {
			// Dragging is re-decided each phase-0 frame. It needs no pressed button and a touch
			// inside the grid viewport.
			dragging = false;
			if (game.buttons.pressedId == -1 && frameState.x >= 571.0f
					&& frameState.y >= 75.0f
					&& frameState.y <= 563.0f) {
				dragging = true;
			}
			hoverIndex = hitTestSlot(frameState.x, frameState.y);
			// Each sheet holds 7 portraits of 5 frames, and frame 4 of each group is drawn. For
			// example, cursorCell 37 gives 37 / 4 = 9, which is sheet 1, frame 14.
			final int sheetIndex = cursorCell / 4 / 7;
			final int frame = cursorCell / 4 % 7 * 5 + 4;
			game.buttons.drawScaled(GameView.portraitSheets[sheetIndex], frame, 81.0f, 374.0f, 238, frameState,
					0.64f);
			game.buttons.drawScaled(GameView.nameSheet, cardView.nameFrame,
					199.0f, 375.0f, 239, frameState, 0.81f);
			game.buttons.draw(atlas, 67, 315.0f, 83.0f, 264, frameState);
		} else {
			// A click fires only if the release lands on the same target as the press.
			if (frameState.released && hoverIndex >= 0
					&& hoverIndex == hitTestSlot(frameState.x, frameState.y)) {
				game.buttons.click(hoverIndex);
			}
			if (dragging) {
				// Moving more than 5 px cancels the pending tap, so a drag scrolls instead of
				// clicking.
				if (Math.abs(frameState.startY - frameState.y) > 5.0f) {
					hoverIndex = -1;
				}
				if (hoverIndex == -1) {
					scrollPos += (frameState.startY - frameState.y) / 60.0f;
				}
				// 4 rows fit the viewport: (563 - 75) / 122 = 4.
				scrollPos = LevelUtils.clampRounded(
						scrollPos, 4,
						GameView.iconCount, frameState.released);
			}
		}
	}

	private void drawSelectionList(final UnitAnimState frameState) {
		if (frameState.phase == 0) {
			for (int tab = 0; tab < 2; ++tab) {
				final float tabX = 856 - tab * 124;
				if (slots[0].currentTab == tab) {
					game.buttons.draw(atlas, tab * 2 + 7 + slots[0].tabFrames[slots[0].currentTab], tabX, 590.0f, tab + 60, frameState);
				} else {
					game.buttons.draw(atlas, tab + 11, tabX, 590.0f, tab + 60, frameState);
				}
			}
			if (selectedCount <= 4) {
				for (int index = 0; index < selectedCount; ++index) {
					game.buttons.draw(MainScreen.menuTexture, 45, index * 133 + 89 - 4.0f, 350.0f, index + 110, frameState);
				}
			} else {
				for (int index = 0; index < selectedCount; ++index) {
					final float markerX = index * 400 / (selectedCount - 1) + 89;
					game.buttons.draw(MainScreen.menuTexture, 45, markerX - 4.0f, 350.0f, index + 110, frameState);
				}
			}
			game.buttons.draw(bonusIcons, 10, 99.0f, 497.0f, 200001, frameState);
		}
		this.handleTouch(4, frameState);
	}

	private void drawGeneralList(final UnitAnimState frameState) {
		// While any button is held, this screen neither draws nor scrolls.
		if (game.buttons.pressedId == -1) {
			if (frameState.phase == 0) {
				dragging = false;
				if (frameState.x >= 60.0f && frameState.x <= 540.0f && frameState.y >= 111.0f && frameState.y <= 582.0f) {
					dragging = true;
				}
				for (int row = 0; row < generalCount; ++row) {
					final float rowY = row * 115 + 125 - scrollOffset;
					if (!(115.0f + rowY <= 112.0f) && !(rowY >= 582.0f)) {
						game.buttons.draw(bonusIcons, 14, 132.0f, rowY, 210000 + row, frameState);
					}
				}
				game.buttons.draw(bonusIcons, 18, 856.0f, 491.0f, 200000, frameState);
				// The same index, firstGeneralId + countA, picks the unit, its sheet and its
				// frame. For example, 9 gives sheet 1, frame 14.
				final UnitData unit = GameView.unitTable[firstGeneralId + countA][3];
				final int sheetIndex = (firstGeneralId + countA) / 7;
				final int frame = (firstGeneralId + countA) % 7 * 5 + 4;
				game.buttons.drawScaled(GameView.portraitSheets[sheetIndex], frame, 828.0f, 179.0f, 200002, frameState, 0.56f);
				game.buttons.drawScaled(GameView.nameSheet, unit.nameFrame, 828.0f, 278.0f, 200003, frameState, 0.72f);
			} else if (dragging) {
				final float dragDelta = frameState.startY - frameState.y;
				if (Math.abs(dragDelta) > 5.0f) {
					hoverIndex = -1;
				}
				if (hoverIndex == -1) {
					scrollPos = dragDelta / 60.0f + scrollPos;
				}
				// At most 4 rows are visible, fewer when there are fewer generals.
				scrollPos = LevelUtils.clampRounded(scrollPos, (generalCount < 4) ? generalCount : 4, generalCount, frameState.released);
			}
		}
	}

	/**
	 * Scenes not listed here draw nothing.
	 */
	public void draw(final UnitAnimState unitAnimState) {
		switch (MessageDialog.currentScene) {
		case 2: {
			drawFormation(unitAnimState);
			break;
		}
		case 3: {
			drawSelection(unitAnimState);
			break;
		}
		case 4: {
			drawConfirm(unitAnimState);
			break;
		}
		case 5: {
			drawNotice(unitAnimState);
			break;
		}
		case 6: {
			drawIconGrid(unitAnimState);
			break;
		}
		case 18: {
			drawSelectionList(unitAnimState);
			break;
		}
		case 19: {
			drawGeneralList(unitAnimState);
			break;
		}
		}
	}

}
