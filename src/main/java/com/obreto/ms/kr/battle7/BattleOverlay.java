/*
 * Draws and animates the battle overlay: two pools of sprite effects and floating numbers,
 * per-unit gauges and status marks, a top bar, the two army panels with their unit slots, and an
 * end-of-battle result panel with its button. loadSprites must run before any drawing, because
 * every draw reads the loaded sheets, and releaseSprites sets them to null again. Each pool holds
 * 30 objects allocated once, and removal compacts the pool. update advances effects and timers,
 * updateFade grows the result panel, and onClick reads the same fade state so the button is hit
 * where it is drawn. Much of the state is read from statics on BattleScreen, BattleInfo, GameView
 * and BattleScene.
 */
package com.obreto.ms.kr.battle7;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.BattleScreen;
import com.obreto.ms.battle.GameData;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.SpriteEffect;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitManager;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.ui.MainScreen;
import com.obreto.ms.kr.ui.WarView;

public class BattleOverlay {
	BattleScreen game;
	SpriteRenderer renderer;
	TextRenderer textRenderer;
	/**
	 * Holder of effectAnim, the animation sheet that the frame-numbered effects and unit status
	 * marks are drawn from.
	 */
	UnitManager effectSprites;
	/**
	 * General effect pool: only the first effectCount entries are live, and the rest are spare
	 * objects reused by addEffect.
	 */
	SpriteEffect[] effects;
	int effectCount;
	/**
	 * Floating-number and hit pool, kept the same way with hitEffectCount as the live length.
	 */
	SpriteEffect[] hitEffects;
	int hitEffectCount;
	/**
	 * One entry per top-bar slot icon; drawTopBar greys an icon out while its entry is zero or
	 * below.
	 */
	public int[] slotCooldowns;	
	/**
	 * Result-panel scale, from 0 toward 1; it multiplies every panel offset, so layout and click
	 * area grow together.
	 */
	float fadeAlpha;
	/**
	 * Rotation for the additive glow sprites on the result panel; updateFade raises it by 1.6 per
	 * call with no wrap.
	 */
	float spinAngle;
	/**
	 * 0 while the result panel is still growing, 1 once updateFade has finished; only state 1
	 * draws and handles a live button.
	 */
	int introState;
	ImageSheet uiSprites;
	public ImageSheet defaultSprites;
	ImageSheet soldierLevelSprites;

	/**
	 * Index of the last surviving number label seen during the current update pass, or -1 for
	 * none; update resets it before each pass.
	 */
	private int lastEffectIndex;

	/**
	 * y of that label, used to measure overlap with the next label.
	 */
	private float lastEffectY;

	/**
	 * Allocates both pools up front, so adding effects later never allocates; takes the renderer,
	 * text renderer and effect animations from the screen it belongs to.
	 */
	public BattleOverlay(BattleScreen a) {
		game = a;
		renderer = a.graphics;
		textRenderer = a.stage;
		effectSprites = game.game.battleScene.unitManager;
		effects = new SpriteEffect[30];
		for (int i = 0; i < 30; i++) {
			effects[i] = new SpriteEffect();
		}
		hitEffects = new SpriteEffect[30];
		for (int i = 0; i < 30; i++) {
			hitEffects[i] = new SpriteEffect();
		}
		slotCooldowns = new int[3];
	}

	/**
	 * Empties both pools by count only, since the objects stay allocated, and returns the result
	 * panel to its start state. groundY is a shared static that status marks are placed against;
	 * 477 is also the y of the unit-list background in drawUnitList.
	 */
	public void reset() {
		effectCount = 0;
		hitEffectCount = 0;
		fadeAlpha = 0.0F;
		spinAngle = 0.0F;
		introState = 0;		
		BattleScene.groundY = 477;
	}

	/**
	 * The three sheets supply the top bar and result panel, the gauges and numbers, and the
	 * soldier level badges.
	 */
	public void loadSprites() {
		uiSprites = new ImageSheet();
		GameView.loadSpritePack(uiSprites, "war_game_part00.ida");
		defaultSprites = new ImageSheet();
		GameView.loadSpritePack(defaultSprites, "game_default.ida");
		soldierLevelSprites = new ImageSheet();
		GameView.loadSpritePack(soldierLevelSprites, "soldierlv.ida");
	}

	/**
	 * Each sheet is released and then nulled; any draw call after this and before the next
	 * loadSprites dereferences null.
	 */
	public void releaseSprites() {
		ResourceLoader.release(uiSprites);
		uiSprites = null;
		ResourceLoader.release(defaultSprites);
		defaultSprites = null;
		ResourceLoader.release(soldierLevelSprites);
		soldierLevelSprites = null;
	}

	/**
	 * Fills the next free pool entry; when all 30 are live the request is silently dropped. speed
	 * is stored as the angle by default. A tag with no case keeps frame 0 and scale 1, and
	 * advanceEffect never reports such a tag as done.
	 */
	public void addEffect(int effectTag, float posX, float posY, float speed, int skillFlag) {
		if (effectCount < 30) {
			SpriteEffect fx = effects[effectCount];
			fx.kind = effectTag;
			fx.x = posX;
			fx.y = posY;
			fx.scale = 1.0F;
			fx.angle = speed;
			fx.frame = 0;
			switch (effectTag) {
			// Random rotation; the animation plays from frame 279 until advanceEffect stops it at
			// 288, so 9 frames.
			case 5: {
				fx.angle = game.randomRoll(360);
				fx.frame = 279;
				break;
			}

			// skillFlag picks mirrored drawing in drawEffect. Plays frames 271 to 277. Scale is
			// 0.9 plus 0.01 per unit of randomRoll(30), e.g. a roll of 20 gives 1.1.
			case 6: {
				fx.variant = skillFlag;
				fx.frame = 271;
				fx.scale = 0.9F + 0.01F * game.randomRoll(30);
				break;
			}

			// A static sprite from defaultSprites, not an animation: variant is randomRoll(3) + 4
			// and frame only counts the lifetime. speed exactly 1 picks the larger start scale.
			case 3: {
				fx.variant = game.randomRoll(3) + 4;
				fx.angle = game.randomRoll(360);
				if (speed == 1.0F) {
					fx.scale = 1.5F;
				} else {
					fx.scale = 1.3F;
				}
				break;
			}

			// Plays frames 502 to 544, ending when the frame reaches 545.
			case 7: {
				fx.frame = 502;
				break;
			}
			}
			effectCount++;
		}
	}

	/**
	 * Kinds 5, 6 and 7 are frames of effectAnim; kind 3 is a rotated, scaled still sprite.
	 */
	private void drawEffect(int i) {
		SpriteEffect fx = effects[i];
		switch (fx.kind) {
		case 5:
		case 7: {
			float x = fx.x;
			float y = fx.y;
			renderer.drawAnim(effectSprites.effectAnim, x, y, fx.frame);
			break;
		}

		case 3: {
			// GL_ONE, GL_ONE blending makes this sprite additive. The next call restores GL_ONE,
			// GL_ONE_MINUS_SRC_ALPHA, which the rest of the drawing expects, so the two calls must
			// stay paired.
			GLES11.glBlendFunc(1, 1);
			renderer.drawRotatedScaled(defaultSprites, fx.variant, fx.x, fx.y, fx.angle,
					fx.scale);
			GLES11.glBlendFunc(1, 771);
			break;
		}

		case 6: {
			float x = fx.x;
			float y = fx.y;
			if (fx.variant == 0) {
				renderer.drawAnim(effectSprites.effectAnim, x, y, fx.frame);
			} else {
				renderer.drawAnimFlipped(effectSprites.effectAnim, x, y, fx.frame);
			}
			break;
		}
		}
	}

	/**
	 * General effects are drawn first, so numbers and hit flashes appear on top of them.
	 */
	public void drawEffects() {
		for (int i = 0; i < effectCount; i++) {
			drawEffect(i);
		}
		for (int i = 0; i < hitEffectCount; i++) {
			drawHitEffect(i);
		}
	}

	/**
	 * Pairwise SpriteEffect.swap calls from i up to the last live entry, then the live count
	 * shrinks by one. Only the first effectCount entries are drawn and advanced, so the entry at
	 * the tail drops out without freeing anything.
	 */
	private void removeEffect(int i) {
		for (int j = i; j < effectCount - 1; j++) {
			SpriteEffect.swap(effects[j], effects[j + 1]);
		}
		effectCount--;
	}

	/**
	 * Steps one effect by a frame and returns true when its run is over, so that the caller
	 * removes it. Kind 3 grows by 0.2 on each of its first four steps; from 1.5 it reaches 2.3,
	 * and it ends after 7 steps.
	 */
	private boolean advanceEffect(int i) {
		SpriteEffect fx = effects[i];
		switch (fx.kind) {
		case 5: {
			fx.frame++;
			if (fx.frame >= 288) {
				return true;
			}
			break;
		}

		case 3: {
			if (fx.frame < 4) {
				fx.scale += 0.2F;
			}
			fx.frame++;
			if (fx.frame >= 7) {
				return true;
			}
			break;
		}

		case 6: {
			fx.frame++;
			if (fx.frame >= 278) {
				return true;
			}
			break;
		}

		case 7: {
			fx.frame++;
			if (fx.frame >= 545) {
				return true;
			}
			break;
		}
		}
		return false;
	}

	/**
	 * After a removal the next entry has moved into slot i, so i is stepped back to visit that
	 * slot again rather than skip it.
	 */
	public void updateEffects() {
		for (int i = 0; i < effectCount; i++) {
			if (advanceEffect(i)) {
				removeEffect(i);
				i--;
			}
		}
	}

	/**
	 * Scale starts between 1.2 and about 1.5 with a random part. Kinds 6, 7, 12 and 13 carry the
	 * number to show in variant, while kind 16 carries the unit index whose animation sheet is
	 * drawn.
	 */
	public void addHitEffect(int effectTag, float posX, float posY, int unitIndex, boolean isEnemy) {
		if (hitEffectCount < 30) {
			// While statValues[6] is 2, every tag except 16 is dropped, so only hit flashes
			// remain.
			if (GameView.saveData.statValues[6] == 2 && effectTag != 16) {
				return;
			}
			SpriteEffect fx = hitEffects[hitEffectCount];
			fx.kind = effectTag;
			fx.x = posX;
			fx.y = posY;
			fx.scale = 1.2F + game.randomRoll(30) * 0.01F;
			fx.spriteSet = 0;
			switch (effectTag) {
			case 6:
			case 7: {
				fx.variant = unitIndex;
				break;
			}

			case 12:
			case 13: {
				fx.variant = unitIndex;
				fx.scale = 2.0F;
				break;
			}

			case 16: {
				fx.variant = unitIndex;
				fx.angle = game.randomRoll(360);
				fx.scale = 1.0F;
				// Enemy hits take their flash from enemyAnims; all others use soldierAnims, as
				// drawHitEffect shows.
				if (isEnemy) {
					fx.spriteSet = 1;
				}
				break;
			}
			}

			// The frame is reset after the switch, because a reused pool entry still holds the
			// frame of its previous effect.
			fx.frame = 0;
			hitEffectCount++;
		}
	}

	/**
	 * Same compaction as removeEffect, applied to the hit pool.
	 */
	private void removeHitEffect(int i) {
		for (int j = i; j < hitEffectCount - 1; j++) {
			SpriteEffect.swap(hitEffects[j], hitEffects[j + 1]);
		}
		hitEffectCount--;
	}

	/**
	 * Each case tints through SpriteRenderer.setColor, which is global, and puts white back
	 * afterwards, so later draws are not left tinted.
	 */
	private void drawHitEffect(int i) {
		SpriteEffect fx = hitEffects[i];
		switch (fx.kind) {
		case 6: {
			float brightness;
			// After frame 30 the number fades out by 0.1 per frame: frame 35 gives 0.5, and the
			// last drawn frame, 39, gives 0.1.
			if (fx.frame > 30) {
				brightness = 1.0F - (fx.frame - 30) * 0.1F;
				SpriteRenderer.setColor(brightness, brightness, brightness,
						brightness);
			}
			renderer.drawNumber(fx.x, fx.y, fx.variant, GameView.iconSprites, -5, 0,
					20, 91, fx.scale, fx.scale);
			if (fx.frame > 30) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			break;
		}

		case 7: {
			float brightness;
			if (fx.frame > 30) {
				brightness = 1.0F - (fx.frame - 30) * 0.1F;
				// Red number, fading out the same way; white is always put back, because the red
				// tint is set on every frame.
				SpriteRenderer.setColor(brightness, 0.0F, 0.0F, brightness);
			} else {
				SpriteRenderer.setColor(1.0F, 0.0F, 0.0F, 1.0F);
			}
			renderer.drawNumber(fx.x, fx.y, fx.variant, GameView.iconSprites, -5, 0,
					20, 91, fx.scale, fx.scale);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		}

		case 12:
		case 13: {
			float brightness;
			// Fades from frame 141 until removal at frame 150, so the last frame is drawn at 0.1.
			if (fx.frame > 140) {
				brightness = 1.0F - (fx.frame - 140) * 0.1F;
				SpriteRenderer.setColor(brightness, brightness, brightness,
						brightness);
			}
			// Kind 12 draws defaultSprites frame 80 and kind 13 frame 81. The number is then
			// placed to the right of that icon at its scaled width plus 2 pixels.
			renderer.drawScaled(defaultSprites, fx.kind + 80 - 12, fx.x, fx.y, fx.scale);
			float offsetX = defaultSprites.frames[fx.kind + 80 - 12].width * fx.scale
					+ 2.0F;
			renderer.drawNumberExt(offsetX + fx.x, fx.y, fx.variant, defaultSprites, -1,
					0, 0, 69, 79, fx.scale, fx.scale);
			if (fx.frame > 140) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			break;
		}

		case 16: {
			float brightness;
			// Frames 4, 5 and 6 are drawn at 1.0, 0.67 and 0.34, and the flash is removed when it
			// reaches frame 7.
			if (fx.frame >= 4) {
				brightness = 1.0F - (fx.frame - 4) * 0.33F;
				SpriteRenderer.setColor(brightness, brightness, brightness,
						brightness);
			}
			if (fx.spriteSet == 0) {
				renderer.drawRotatedScaled(game.game.battleScene.unitManager.soldierAnims[fx.variant],
						71, fx.x, fx.y, fx.angle, fx.scale);
			} else {
				renderer.drawRotatedScaled(game.game.battleScene.unitManager.enemyAnims[fx.variant],
						71, fx.x, fx.y, fx.angle, fx.scale);
			}
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			break;
		}
		}
	}

	/**
	 * Moves labels and returns true when one has expired. During a single update pass it relies on
	 * lastEffectIndex and lastEffectY still holding the label handled just before, so the overlap
	 * push can act on it.
	 */
	private boolean advanceHitEffect(int i) {
		SpriteEffect fx = hitEffects[i];
		float dist;
		switch (fx.kind) {
		case 12:
		case 13: {
			fx.y -= 0.4F;
			fx.frame++;
			if (fx.frame < 150) {
				// push the previous floating label up when the two overlap
				if (lastEffectIndex >= 0) {
					// Example: two labels 10 pixels apart push the earlier one up by 2 pixels this
					// frame; at 30 or more apart there is no push.
					dist = Math.abs(lastEffectY - fx.y);
					if (dist < 30) {
						hitEffects[lastEffectIndex].y -= (30 - dist) / 10;
					}
				}
				// Only surviving labels are recorded, so lastEffectIndex always refers to an entry
				// below i, which the compaction in update does not move.
				lastEffectIndex = i;
				lastEffectY = fx.y;
			} else {
				return true;
			}
			break;
		}

		// Each step grows the flash by 0.15 while drawHitEffect fades it.
		case 16: {
			fx.scale += 0.15F;
			fx.frame++;
			if (fx.frame >= 7) {
				return true;
			}
			break;
		}

		case 6:
		case 7: {
			// Rises 1 pixel per frame and swells slightly during its last 10 frames, then is
			// removed at frame 40.
			if (fx.frame >= 30) {
				fx.scale += 0.01F;
			}

			fx.y -= 1.0F;
			fx.frame++;
			if (fx.frame < 40) {
				if (lastEffectIndex >= 0) {
					dist = Math.abs(lastEffectY - fx.y);
					if (dist < 30.0F) {
						hitEffects[lastEffectIndex].y -= (30.0F - dist) / 10.0F;
					}
				}

				lastEffectIndex = i;
				lastEffectY = fx.y;
			} else {
				return true;
			}
		}
		}

		return false;
	}

	/**
	 * Draws one unit's overlays: a gauge plate, name and rank, a status icon, then the timed marks
	 * taken from effectAnim. It skips units whose x is -999 and units with levelA of 3 or 6.
	 */
	public void drawUnit(UnitState u) {
		if (u.posPrev[0] == -999.0F) {
			return;
		}
		if (u.levelA == 3 || u.levelA == 6) {
			return;
		}
		// Fades the unit in: a blockCount of 10 gives 0.5, and from 20 on the unit is drawn at
		// full strength with no tint.
		if (u.blockCount < 20) {
			float v = 0.05F * u.blockCount;
			SpriteRenderer.setColor(v, v, v, v);
		}
		// Boosted units get the larger plate, frames 11 to 15, with a name line above it; the
		// others get plate 8 with a level badge.
		if (u.isBoosted) {
			if (u.buffTurns <= 0) {
				float bx = u.posPrev[0]
						- defaultSprites.frames[11].width / 2;
				float by = u.posPrev[1]
						- defaultSprites.frames[11].height / 2;
				// Bar width is frame 12's width scaled by posXY[0] / posXY[1], so values of 30 and
				// 60 draw half the bar. Player units use frame 13 and the others frame 12.
				float bw = defaultSprites.frames[12].width * u.posXY[0]
						/ u.posXY[1];
				renderer.draw(defaultSprites, 11, bx, by);
				if (u.isPlayer) {
					renderer.drawRegion(defaultSprites, 13,
							bx + 4.0F, by + 2.0F, 0.0F, 0.0F, bw,
							defaultSprites.frames[13].height);
				} else {
					renderer.drawRegion(defaultSprites, 12,
							bx + 4.0F, by + 2.0F, 0.0F, 0.0F, bw,
							defaultSprites.frames[12].height);
				}
				// Second bar: when rangeBuf[0] is above zero it draws 1 - rangeBuf[0]/rangeBuf[1]
				// of frame 14, so 3 of 4 draws a quarter; otherwise it draws the full frame 15.
				if (u.rangeBuf[0] > 0.0F) {
					float b_gauge = u.rangeBuf[0]
							/ u.rangeBuf[1];
					float bb = defaultSprites.frames[14].width * (1.0F - b_gauge);
					renderer.drawRegion(defaultSprites, 14, bx + 4.0F,
							by + 13.0F, 0.0F, 0.0F, bb,
							defaultSprites.frames[14].height);
				} else {
					renderer.draw(defaultSprites, 15, bx + 4.0F,
							by + 13.0F);
				}
			} else {
				// With buffTurns above zero, the icon at iconSprites frame buffTurns + 36 goes to
				// the left, and the plate is centred together with it, moved right by frame 37's
				// width plus 2.
				float bx = u.posPrev[0] - (defaultSprites.frames[11].width
						+ GameView.iconSprites.frames[37].width + 2) / 2;
				float by = u.posPrev[1]
						- defaultSprites.frames[11].height / 2;
				float bw = defaultSprites.frames[12].width * u.posXY[0]
						/ u.posXY[1];
				renderer.draw(GameView.iconSprites, u.buffTurns + 36, bx, by);
				bx += GameView.iconSprites.frames[37].width + 2;
				renderer.draw(defaultSprites, 11, bx, by);
				if (u.isPlayer) {
					renderer.drawRegion(defaultSprites, 13,
							bx + 4.0F, by + 2.0F, 0.0F, 0.0F, bw,
							defaultSprites.frames[13].height);
				} else {
					renderer.drawRegion(defaultSprites, 12,
							bx + 4.0F, by + 2.0F, 0.0F, 0.0F, bw,
							defaultSprites.frames[12].height);
				}
				if (u.rangeBuf[0] > 0.0F) {
					float b_gauge = u.rangeBuf[0]
							/ u.rangeBuf[1];
					float bb = defaultSprites.frames[14].width * (1.0F - b_gauge);
					renderer.drawRegion(defaultSprites, 14, bx + 4.0F,
							by + 13.0F, 0.0F, 0.0F, bb,
							defaultSprites.frames[14].height);
				} else {
					renderer.draw(defaultSprites, 15, bx + 4.0F,
							by + 13.0F);
				}
			}
			textRenderer.setStyle(2, 20, 255, 255, 255, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			// Two textPool entries make up one line, white then gold, centred together with the
			// rank icon. Their combined width is icon frame 5 plus both text widths, and the
			// second entry starts 1 pixel after the first.
			float w1 = TextRenderer.measureWidth(StageText.textPool[u.parryCount],
					-2.0F);
			float w2 = TextRenderer.measureWidth(StageText.textPool[u.parryCount
					+ 1], -2.0F);
			float total_w = GameView.iconSprites.frames[5].width + w1 + w2;
			float txt_x = u.posPrev[0] - total_w / 2.0F;
			renderer.drawScaled(GameView.iconSprites, u.rankIcon + 4, txt_x,
					u.posPrev[1] - 42.0F, 1.0F);
			txt_x += GameView.iconSprites.frames[5].width;
			textRenderer.drawText(StageText.textPool[u.parryCount], txt_x,
					u.posPrev[1] - 32.0F, -2, 0);
			textRenderer.setStyle(2, 20, 255, 222, 13, 255);
			textRenderer.setOutline(0, 0, 0, 255);
			textRenderer.drawText(StageText.textPool[u.parryCount + 1],
					txt_x + (1.0F + w1), u.posPrev[1] - 32.0F, -2,
					0);
			// The status icon appears only when chainCount is nonzero and none of the guard,
			// lanes, attack or skill-power marks are active. It is placed by the icon's own pivot.
			if (u.guardMode <= 0 && u.lanes[0] <= 0 && u.chainCount != 0
					&& u.attackCount <= 0 && u.skillPower <= 0) {
				float ix = u.posPrev[0] - GameView.iconSprites.frames[u.statusB].pivotX;
				float iy = u.posPrev[1] - 35.0F
						- GameView.iconSprites.frames[u.statusB].pivotY;
				renderer.draw(GameView.iconSprites, u.statusB, ix, iy);
			}
		} else {
			float bx = u.posPrev[0] - defaultSprites.frames[8].width / 2;
			float by = u.posPrev[1] - defaultSprites.frames[8].height / 2;
			float bw = defaultSprites.frames[9].width * u.posXY[0]
					/ u.posXY[1];
			renderer.draw(defaultSprites, 8, bx, by);
			// statusA is used as a 1-based badge number, so statusA 1 draws frame 0.
			renderer.draw(soldierLevelSprites, u.statusA - 1, bx + 3.0F,
					by + 1.0F);
			if (u.isPlayer) {
				renderer.drawRegion(defaultSprites, 10, bx + 25.0F,
						by + 5.0F, 0.0F, 0.0F, bw,
						defaultSprites.frames[10].height);
			} else {
				renderer.drawRegion(defaultSprites, 9, bx + 25.0F,
						by + 5.0F, 0.0F, 0.0F, bw,
						defaultSprites.frames[9].height);
			}
			if (u.guardMode <= 0 && u.lanes[0] <= 0 && u.chainCount != 0
					&& u.attackCount <= 0 && u.skillPower <= 0) {
				float ix = u.posPrev[0] - GameView.iconSprites.frames[u.statusB].pivotX;
				float iy = u.posPrev[1] - 10.0F
						- GameView.iconSprites.frames[u.statusB].pivotY;
				renderer.draw(GameView.iconSprites, u.statusB, ix, iy);
			}
		}
		// Undoes the fade-in tint, which is only set below 20.
		if (u.blockCount < 20) {
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		// Alpha ramps down over the last 10 ticks, e.g. a guardMode of 4 gives 0.4. The animation
		// frame is 360 - guardMode * 3, and the mark sits higher above boosted units.
		if (u.guardMode > 0) {
			float v = 1.0F;
			if (u.guardMode < 10) {
				v = u.guardMode * 0.1F;
			}
			SpriteRenderer.setColor(v, v, v, v);
			if (u.isBoosted) {
				renderer.drawAnimScaled(effectSprites.effectAnim, u.posPrev[0],
						u.posPrev[1] - 70.0F, 1.0F,
						360 - u.guardMode * 3);
			} else {
				renderer.drawAnimScaled(effectSprites.effectAnim, u.posPrev[0],
						u.posPrev[1] - 40.0F, 1.0F,
						360 - u.guardMode * 3);
			}
			if (u.guardMode < 10) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
		if (u.lanes[0] > 0) {
			if (u.isBoosted) {
				renderer.drawAnim(effectSprites.effectAnim, u.posPrev[0],
						u.posPrev[1] - 60.0F, u.lanes[1]);
			} else {
				renderer.drawAnim(effectSprites.effectAnim, u.posPrev[0],
						u.posPrev[1] - 30.0F, u.lanes[1]);
			}
		}
		// Loops through 59 frames: sortKey 60 gives 262 - 1 = 261, so the frames run from 204 to
		// 262.
		if (u.sortKey > 0) {
			int fr = 262 - u.sortKey % 59;
			renderer.drawAnim(effectSprites.effectAnim, u.posPrev[0],
					u.posPrev[1] + 30.0F, fr);
		}
		// This mark and the revive mark are placed at x hpRatio and y groundY + mpRatio, not at
		// the unit's position; skillCost is used directly as the frame.
		if (u.skillCost > 0) {
			renderer.drawAnim(effectSprites.effectAnim, u.hpRatio,
					BattleScene.groundY + u.mpRatio, u.skillCost);
		}
		// Loops frames 60 down to 3 as skillPower % 58 runs through 0 to 57.
		if (u.skillPower > 0) {
			int fr = 60 - u.skillPower % 58;
			renderer.drawAnim(effectSprites.effectAnim, u.posPrev[0],
					u.posPrev[1] - 50.0F, fr);
		}
		// Drawn halfway between the ground line and the unit's y, with frames counting up as
		// burnTurns falls.
		if (u.burnTurns > 0) {
			renderer.drawAnim(effectSprites.effectAnim, u.hpRatio,
					(BattleScene.groundY + u.posPrev[1]) / 2.0F,
					772 - u.burnTurns);
		}
		if (u.reviveCount > 0) {
			renderer.drawAnim(effectSprites.effectAnim, u.hpRatio,
					BattleScene.groundY + u.mpRatio, 650 - u.reviveCount);
		}
	}

	/**
	 * The bar background is always drawn; the timer and slot icons are drawn only while
	 * BattleScreen.state is 1.
	 */
	private void drawTopBar() {
		renderer.draw(uiSprites, 5, 0.0F, 0.0F);
		if (BattleScreen.state != 1) {
			return;
		}
		if (game.waveTimer <= 500) {
			renderer.draw(uiSprites, 2, 458.0F, 11.0F);
			// Timer bar width is proportional to waveTimer out of 500, so 250 fills half of frame
			// 3; above 500 no bar is drawn.
			float w = uiSprites.frames[3].width * game.waveTimer / 500;
			renderer.drawRegion(uiSprites, 3, 461.0F, 13.0F, 0.0F, 0.0F, w,
					uiSprites.frames[3].height);
		}
		for (int i = 0; i < 3; i++) {
			if (slotCooldowns[i] <= 0) {
				SpriteRenderer.setColor(0.4F, 0.4F, 0.4F, 0.4F);
			}
			// The three icons sit 70 pixels apart, at x 497, 567 and 637.
			renderer.draw(uiSprites, 15 + i, 497 + i * 70, 32.0F);
			if (slotCooldowns[i] <= 0) {
				SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
	}

	/**
	 * Result panel for the case where no flag is won. It is centred in the 1200 by 720 screen at
	 * the current fadeAlpha, and each offset is scaled by fadeAlpha so the panel grows in place.
	 * For example, a 600-wide frame at alpha 0.5 gives cx = (1200 - 300) / 2 = 450.
	 */
	public void drawNoRewardPanel() {
		renderer.setFillColor(0.0F, 0.0F, 0.0F, 0.7F);
		renderer.fillRect(0.0F, 0.0F, 1200.0F, 720.0F);
		float cx = (1200.0F - uiSprites.frames[7].width
				* fadeAlpha) / 2.0F;
		float cy = 358.0F - uiSprites.frames[7].height / 2 * fadeAlpha;
		renderer.drawScaled(uiSprites, 7, cx, cy, fadeAlpha);
		renderer.drawScaled(uiSprites, 14, cx + 294.0F * fadeAlpha, cy + 67.0F
				* fadeAlpha, fadeAlpha);
		renderer.drawScaled(GameView.avataImage, BattleScreen.panels[1].profileNum, cx
				+ 97.0F * fadeAlpha, cy + 201.0F * fadeAlpha, 0.84F * fadeAlpha);
		textRenderer.setStyle(1, 18, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String heroText = new StringBuilder(String.valueOf(game.battleSeed + 1)).append(
				". ").append(BattleScreen.panels[1].name).append(
				" $02Lv.").append(BattleScreen.panels[1].level)
				.toString();
		textRenderer.drawTextScaled(heroText, cx + 161.0F * fadeAlpha, cy + 205.0F * fadeAlpha, 0, -1,
				fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 18, 202, 208, 169, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String stageText = new StringBuilder(String.valueOf(
				WarView.selectedAttackSlot + 1)).append("진지").toString();
		textRenderer.drawTextScaled(stageText, cx + 161.0F * fadeAlpha, cy + 231.0F * fadeAlpha, 0, -1,
				fadeAlpha, fadeAlpha);
		// Additive glow behind each reward icon, rotated about its own centre by spinAngle, with
		// normal blending put back straight after.
		GLES11.glBlendFunc(1, 1);
		renderer.drawRotatedAbout(uiSprites, 9, cx + 538.0F * fadeAlpha, cy + 90.0F
				* fadeAlpha, uiSprites.frames[9].width / 2, uiSprites.frames[9].height / 2,
				spinAngle, fadeAlpha);
		GLES11.glBlendFunc(1, 771);
		renderer.drawScaled(uiSprites, 12, cx + 510.0F * fadeAlpha, cy + 50.0F
				* fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String goldText = "+" + BattleScreen.rewardGold;
		textRenderer.drawTextScaled(goldText, cx + 532.0F * fadeAlpha, cy + 115.0F * fadeAlpha, 20,
				-1, fadeAlpha, fadeAlpha);
		GLES11.glBlendFunc(1, 1);
		renderer.drawRotatedAbout(uiSprites, 9, cx + 638.0F * fadeAlpha, cy + 90.0F
				* fadeAlpha, uiSprites.frames[9].width / 2, uiSprites.frames[9].height / 2,
				spinAngle, fadeAlpha);
		GLES11.glBlendFunc(1, 771);
		renderer.drawScaled(uiSprites, 18, cx + 606.0F * fadeAlpha, cy + 51.0F
				* fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String expText = "+" + BattleScreen.rewardExp;
		textRenderer.drawTextScaled(expText, cx + 632.0F * fadeAlpha, cy + 115.0F * fadeAlpha, 20,
				-1, fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 17, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("전투에 패배하여 깃발을 획득하지 못했습니다.", cx + 308.0F * fadeAlpha, cy + 149.0F
				* fadeAlpha, 0, -1, fadeAlpha, fadeAlpha);
		// Until the fade completes, the button is a plain scaled sprite; after that it is a live
		// button at full scale. onClick tests the same position, 355, 209, for winner 1.
		if (introState == 0) {
			renderer.drawScaled(uiSprites, 8, cx + 355.0F * fadeAlpha, cy + 209.0F
					* fadeAlpha, fadeAlpha);
		} else {
			GameView.uiManager.buttons.drawButton(uiSprites, 8, cx + 355.0F * fadeAlpha,
					cy + 209.0F * fadeAlpha, 50085, 0);
		}
	}

	/**
	 * Result panel that lists money, gold, item and experience rewards. It is centred and scaled
	 * the same way as drawNoRewardPanel, with four glows at offsets 338, 438, 538 and 638.
	 */
	public void drawRewardPanel() {
		renderer.setFillColor(0.0F, 0.0F, 0.0F, 0.7F);
		renderer.fillRect(0.0F, 0.0F, 1200.0F, 720.0F);
		float cx = (1200.0F - uiSprites.frames[7].width
				* fadeAlpha) / 2.0F;
		float cy = 358.0F - uiSprites.frames[7].height / 2 * fadeAlpha;
		renderer.drawScaled(uiSprites, 7, cx, cy, fadeAlpha);
		renderer.drawScaled(uiSprites, 10, cx + 54.0F * fadeAlpha, cy + 50.0F
				* fadeAlpha, fadeAlpha);
		renderer.drawScaled(GameView.avataImage, BattleScreen.panels[1].profileNum, cx
				+ 97.0F * fadeAlpha, cy + 201.0F * fadeAlpha, 0.84F * fadeAlpha);
		textRenderer.setStyle(1, 18, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String heroText = new StringBuilder(String.valueOf(game.battleSeed + 1)).append(
				". ").append(BattleScreen.panels[1].name).append(
				" $02Lv.").append(BattleScreen.panels[1].level)
				.toString();
		textRenderer.drawTextScaled(heroText, cx + 161.0F * fadeAlpha, cy + 205.0F * fadeAlpha, 0, -1,
				fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 18, 202, 208, 169, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String stageText = new StringBuilder(String.valueOf(
				WarView.selectedAttackSlot + 1)).append("진지").toString();
		textRenderer.drawTextScaled(stageText, cx + 161.0F * fadeAlpha, cy + 231.0F * fadeAlpha, 0, -1,
				fadeAlpha, fadeAlpha);
		GLES11.glBlendFunc(1, 1);
		renderer.drawRotatedAbout(uiSprites, 9, cx + 338.0F * fadeAlpha, cy + 90.0F
				* fadeAlpha, uiSprites.frames[9].width / 2, uiSprites.frames[9].height / 2,
				spinAngle, fadeAlpha);
		GLES11.glBlendFunc(1, 771);
		renderer.drawScaled(uiSprites, 11, cx + 301.0F * fadeAlpha, cy + 45.0F
				* fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String expText = "+" + MathUtil.formatNumber(BattleScreen.rewardMoney);
		textRenderer.drawTextScaled(expText, cx + 332.0F * fadeAlpha, cy + 115.0F * fadeAlpha, 20,
				-1, fadeAlpha, fadeAlpha);
		GLES11.glBlendFunc(1, 1);
		renderer.drawRotatedAbout(uiSprites, 9, cx + 438.0F * fadeAlpha, cy + 90.0F
				* fadeAlpha, uiSprites.frames[9].width / 2, uiSprites.frames[9].height / 2,
				spinAngle, fadeAlpha);
		GLES11.glBlendFunc(1, 771);
		renderer.drawScaled(uiSprites, 12, cx + 410.0F * fadeAlpha, cy + 50.0F
				* fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String goldText = "+" + BattleScreen.rewardGold;
		textRenderer.drawTextScaled(goldText, cx + 432.0F * fadeAlpha, cy + 115.0F * fadeAlpha, 20,
				-1, fadeAlpha, fadeAlpha);
		GLES11.glBlendFunc(1, 1);
		renderer.drawRotatedAbout(uiSprites, 9, cx + 538.0F * fadeAlpha,
				cy + 90.0F * fadeAlpha, uiSprites.frames[9].width / 2,
				uiSprites.frames[9].height / 2, spinAngle, fadeAlpha);
		GLES11.glBlendFunc(1, 771);
		renderer.drawScaled(uiSprites, 13, cx + 506.0F * fadeAlpha,
				cy + 51.0F * fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String itemText = "+" + BattleScreen.rewardItem;
		textRenderer.drawTextScaled(itemText, cx + 532.0F * fadeAlpha, cy + 115.0F * fadeAlpha, 20,
				-1, fadeAlpha, fadeAlpha);
		GLES11.glBlendFunc(1, 1);
		renderer.drawRotatedAbout(uiSprites, 9, cx + 638.0F * fadeAlpha,
				cy + 90.0F * fadeAlpha, uiSprites.frames[9].width / 2,
				uiSprites.frames[9].height / 2, spinAngle, fadeAlpha);
		GLES11.glBlendFunc(1, 771);
		renderer.drawScaled(uiSprites, 18, cx + 606.0F * fadeAlpha,
				cy + 51.0F * fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 20, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		String expText2 = "+" + BattleScreen.rewardExp;
		textRenderer.drawTextScaled(expText2, cx + 632.0F * fadeAlpha,
				cy + 115.0F * fadeAlpha, 20, -1, fadeAlpha, fadeAlpha);
		textRenderer.setStyle(1, 17, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawTextScaled("진지안에 있는 캠프를 모두 점령하면 진지점령$n보너스 깃발을 획득할 수 있습니다.", cx + 347.0F * fadeAlpha, cy + 149.0F * fadeAlpha,
				0, -1, fadeAlpha, fadeAlpha);
		// The button sits at 354, 206 here; onClick uses this position when winner is 0, so the
		// two must change together.
		if (introState == 0) {
			renderer.drawScaled(uiSprites, 8, cx + 354.0F * fadeAlpha, cy + 206.0F
					* fadeAlpha, fadeAlpha);
		} else {
			GameView.uiManager.buttons.drawButton(uiSprites, 8, cx + 354.0F * fadeAlpha,
					cy + 206.0F * fadeAlpha, 50085, 0);
		}
	}

	/**
	 * Closes a quarter of the remaining gap on each call, 0 then 0.25, 0.4375 and 0.578. The 0.999
	 * threshold is reached on the 25th call, after which alpha snaps to 1 and the button becomes
	 * live.
	 */
	public void updateFade() {
		switch (introState) {
		case 0: {
			fadeAlpha += (1.0F - fadeAlpha) / 4.0F;
			if (fadeAlpha >= 0.999F) {
				fadeAlpha = 1.0F;
				introState = 1;
			}
			break;
		}
		}
		spinAngle += 1.6F;
	}

	/**
	 * Linear scan of the live units for one whose isPlayer flag equals the argument and whose
	 * turnOrder equals the slot index. The left panel passes false and the right panel passes
	 * true.
	 */
	private boolean isUnitDeployed(boolean isEnemy, int idx) {
		boolean result = false;
		for (int i = 0; i < game.unitManager.unitCount; i++) {
			UnitState u = game.unitManager.units[i];
			if (u.isPlayer == isEnemy && u.turnOrder == idx) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Left panel: six slots. Right panel: six slots plus the leader slot as index 7 of 7. A slot
	 * is skipped when its unitType is negative. Living slots that match no unit are dimmed to 0.3,
	 * and defeated slots are dimmed and marked with frame 1.
	 */
	private void drawUnitList() {
		renderer.draw(uiSprites, 0, 0.0F, 477.0F);
		renderer.draw(MainScreen.guildIconTexture,
				BattleScreen.panels[0].guildMark, 471.0F, 497.0F);
		textRenderer.setStyle(1, 19, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(BattleScreen.panels[0].name, 494.0F, 554.0F,
				-1, 20);
		textRenderer.setStyle(1, 15, 255, 210, 0, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(BattleScreen.panels[0].ownerId, 494.0F, 579.0F,
				-1, 20);
		for (int i = 0; i < 6; i++) {
			if (BattleScreen.panels[0].slots[i].unitType >= 0) {
				float x = GameData.leftSlotPos[i][0];
				float y = GameData.leftSlotPos[i][1];
				if (!BattleScreen.panels[0].defeated[i]) {
					boolean deployed = isUnitDeployed(false, i);
					if (!deployed) {
						SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
					}
					GameView.uiManager.slotView.drawSlot(
							BattleScreen.panels[0].slots[i], x, y,
							0.75F, -100, false, 1);
					if (!deployed) {
						SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					}
					// Hit overlay while hitTimers is above zero. In its last 10 ticks its alpha
					// comes from flashTimers times 0.07 instead, so a flashTimers of 10 gives 0.7.
					if (BattleInfo.boards[0].hitTimers[i] > 0) {
						float v = 1.0F;
						if (BattleInfo.boards[0].hitTimers[i] <= 10) {
							v = BattleScreen.panels[0].flashTimers[i] * 0.07F;
						}
						SpriteRenderer.setColor(v, v, v, v);
						renderer.draw(uiSprites, 4, x, y);
						SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					}
				} else {
					SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
					GameView.uiManager.slotView.drawSlot(
							BattleScreen.panels[0].slots[i], x, y,
							0.75F, -100, false, -1);
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					renderer.draw(uiSprites, 1, 28.0F + x, 41.0F + y);
				}
			}
		}
		renderer.draw(MainScreen.guildIconTexture,
				BattleScreen.panels[1].guildMark, 685.0F, 497.0F);
		textRenderer.setStyle(1, 19, 255, 255, 255, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(BattleScreen.panels[1].name, 707.0F, 554.0F,
				-1, 20);
		textRenderer.setStyle(1, 15, 255, 210, 0, 255);
		textRenderer.setOutline(0, 0, 0, 255);
		textRenderer.drawText(BattleScreen.panels[1].ownerId, 707.0F, 579.0F,
				-1, 20);
		for (int i = 0; i < 7; i++) {
			UnitSlot u;
			if (i < 6) {
				u = BattleScreen.panels[1].slots[i];
			} else {
				u = BattleScreen.panels[1].leaderSlot;
			}
			if (u.unitType >= 0) {
				float x = GameData.rightSlotPos[i][0];
				float y = GameData.rightSlotPos[i][1];
				if (!BattleScreen.panels[1].defeated[i]) {
					boolean deployed = isUnitDeployed(true, i);
					if (!deployed) {
						SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
					}
					GameView.uiManager.slotView.drawSlot(u, x, y, 0.75F,
							-100, false, 1);
					if (!deployed) {
						SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					}
					if (BattleInfo.boards[1].hitTimers[i] > 0) {
						float v = 1.0F;
						if (BattleInfo.boards[1].hitTimers[i] <= 10) {
							v = BattleScreen.panels[1].flashTimers[i]
									* 0.07F;
						}
						SpriteRenderer.setColor(v, v, v, v);
						renderer.draw(uiSprites, 4, x, y);
						SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					}
				} else {
					SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
					GameView.uiManager.slotView.drawSlot(u, x, y, 0.75F,
							-100, false, -1);
					SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					renderer.draw(uiSprites, 1, 28.0F + x, 41.0F + y);
				}
			}
		}
		textRenderer.setStyle(1, 20, 235, 0, 0, 255);
		String msg;
		// Mode 1 shows one fixed label. Otherwise the label depends on whether the saved member id
		// matches the left owner, the right owner or neither, and a remaining-time line is drawn
		// under it.
		if (BattleScreen.mode == 1) {
			msg = "리플레이";
			textRenderer.drawText(msg, 600.0F, 683.0F, -1, 20);
		} else {
			if (GameView.saveData.memberId.compareTo(BattleScreen.panels[0].ownerId) == 0) {
				msg = "공격하는 중";
			} else if (GameView.saveData.memberId.compareTo(BattleScreen.panels[1].ownerId) == 0) {
				msg = "공격 받는중";
			} else {
				msg = "관전중";
			}

			textRenderer.drawText(msg, 600.0F, 683.0F, -1, 20);
			textRenderer.setStyle(1, 15, 177, 177, 177, 255);
			msg = BattleHelper.getRemainingTimeText();
			textRenderer.drawText(msg, 600.0F, 703.0F, -1, 20);
		}
	}

	/**
	 * Bar first, then the unit list.
	 */
	public void draw() {
		drawTopBar();
		drawUnitList();
	}

	/**
	 * Reset before the hit-effect pass so that the first label does not push a label remembered
	 * from the previous frame.
	 */
	public void update() {
		updateEffects();
		lastEffectIndex = -1;
		for (int i = 0; i < hitEffectCount; i++) {
			if (advanceHitEffect(i)) {
				removeHitEffect(i);
				i--;
			}
		}
		// Counts down seven flash timers per panel, stopping at zero; these feed the fading hit
		// overlay in drawUnitList.
		for (int i = 0; i < 7; i++) {
			if (BattleScreen.panels[0].flashTimers[i] > 0) {
				BattleScreen.panels[0].flashTimers[i]--;
			}
			if (BattleScreen.panels[1].flashTimers[i] > 0) {
				BattleScreen.panels[1].flashTimers[i]--;
			}
		}
	}

	/**
	 * Only a state-0 touch on a battle still running, with BattleScreen.state at 3, reaches the
	 * button. The centre is recomputed from fadeAlpha, in the same way as the panels, so the hit
	 * area matches what is drawn.
	 */
	public void onClick(TouchEvent event) {
		if (game.finished) {
			return;
		}
		if (event.state != 0) {
			return;
		}
		if (BattleScreen.state != 3) {
			return;
		}
		float cx = (1200.0F - uiSprites.frames[7].width
				* fadeAlpha) / 2.0F;
		float cy = 358.0F - uiSprites.frames[7].height / 2 * fadeAlpha;
		switch (game.winner) {
		case 1: {
			if (introState == 1) {
				GameView.uiManager.buttons.handleButton(uiSprites, 8, cx + 355.0F
						* fadeAlpha, cy + 209.0F * fadeAlpha, 50085,
						event);
			}
			break;
		}

		case 0: {
			if (introState == 1) {
				GameView.uiManager.buttons.handleButton(uiSprites, 8, cx + 354.0F
						* fadeAlpha, cy + 206.0F * fadeAlpha, 50085,
						event);
			}
			break;
		}
		}
	}

	/** Boosts of the three war panels; a panel with a boost strengthens its units. */
	public int[] panelBoosts = new int[3];

	// The names the guild war's unit manager calls these by.
	public void showNumber(int effectTag, float posX, float posY, int unitIndex, boolean isEnemy) {
		// Goes to the number and hit pool, so the statValues[6] filter and the 30-entry limit both
		// apply.
		addHitEffect(effectTag, posX, posY, unitIndex, isEnemy);
	}

	/**
	 * Goes to the general effect pool, which drops the request once 30 effects are live.
	 */
	public void showEffect(int effectTag, float posX, float posY, float speed, int skillFlag) {
		addEffect(effectTag, posX, posY, speed, skillFlag);
	}

	/**
	 * Same as drawUnit; loadSprites must already have run.
	 */
	public void drawHud(UnitState u) {
		drawUnit(u);
	}
}
