/*
 * Runs the over-level battle screen: loadTextures queues its sheets, reset clears per-run state,
 * update advances one frame of logic, and the draw methods render what update left behind. Four
 * unit slots and a fifth start button share the per-slot arrays; touches reach them through
 * hitTestSlot, which triggers a skill or, on the fifth slot, startOver and the hero's skill
 * sequence. Each update also counts spawnCounts[0] down while checking it against its encoded
 * copy, eases the gauge, pulses and glows the slots, and cycles frameTick, which drives the score
 * bar's hop.
 */
package com.obreto.ms.kr.battle3;

import android.opengl.GLES11;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BossScene;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.network.NetworkFacade;

import java.lang.reflect.Array;

/**
 * Slot indices 0-3 map to equipped units and enemies.units, and index 4 is the start button;
 * arrays of five cover every slot, arrays of four only the unit slots.
 */
public class OverLevelScreen {
	public static final int SLOT_MODE_IDLE = 0;
	public static final int SLOT_MODE_ACTIVE = 1;
	/**
	 * Warp frames that drawMonster draws at each unit's comboFrames index.
	 */
	private SpriteList warpSprite;
	private SpriteList startSprite;
	public ImageSheet overlevelImage;
	SpriteList fxImage;
	SpriteList skillAnimation;
	/**
	 * Counts updates from 0. At 230 the shown score takes the target, at 259 it wraps, and it also
	 * wraps at 198 whenever the two scores already agree.
	 */
	public int frameTick;
	/**
	 * Frame of startSprite shown by drawResult; only advanceResult moves it and reset zeroes it.
	 */
	int startFrame;
	public int sequenceFrame;
	public int sequenceIndex;
	/**
	 * -1 while no skill sequence runs; startOver sets it to 1 and updateSequence drops it back to
	 * -1 after the last frame.
	 */
	public int playState;
	/**
	 * Counts down once per update; drawGauge uses flashTimer * 0.05 as the overlay alpha, so a
	 * value of 20 gives full brightness.
	 */
	public int flashTimer;
	/**
	 * 0 while the overlay panel grows, and 1 once updateIntro has snapped introScale to 1.
	 */
	public int introState;
	float introScale;
	boolean warnPlayed;
	final int slotCount;
	/**
	 * Rows are {x, y, width, height}: four unit slots 180 px apart at y 541, then the start button
	 * at (8, 434).
	 */
	public int[][] slotRects;
	BossScene gameState;
	SpriteRenderer graphics;
	TextRenderer textRenderer;
	/**
	 * Index 0 is the value drawn on the score bar and index 1 the target; update copies index 1
	 * into index 0 when frameTick reaches 230.
	 */
	public int[] scores;
	/**
	 * Per-slot glow alpha, moved in 0.1 steps, and rotation in degrees; update moves both and
	 * drawSkillIcon reads them.
	 */
	float[] glowAlpha;
	float[] glowAngle;
	/**
	 * Per-slot pulse state: in SLOT_MODE_ACTIVE, slotTimers counts up to 10 and the slot then
	 * returns to idle.
	 */
	int[] slotModes;
	int[] slotTimers;
	/**
	 * Per slot, [0] counts down once per update and [1] is the value reloaded into [0] while an
	 * equipped slot has a unit.
	 */
	private int[][] cooldowns;
	BattleScene2 gameHolder;
	/**
	 * Warp frame per unit slot, -1 when idle; the same array is also reachable as slotStates.
	 */
	public int[] comboFrames;
	/**
	 * [0] is the shown gauge value, [1] its target, and [2] and [3] the range the fill is scaled
	 * against.
	 */
	public float[] gaugeValues;

	public OverLevelScreen(BossScene gameState) {
		this.slotCount = 5;
		this.slotRects = new int[][]{ { 123, 541, 154, 146 }, { 303, 541, 154, 146 }, { 483, 541, 154, 146 }, { 663, 541, 154, 146 }, { 8, 434, 117, 110 }};
		this.gameState = gameState;
		this.graphics = gameState.graphics;
		this.textRenderer = gameState.view;
		this.scores = new int[2];
		this.glowAlpha = new float[5];
		this.glowAngle = new float[5];
		this.slotModes = new int[5];
		this.slotTimers = new int[5];
		this.battleView = gameState.game.battleScene.battleScene;
		int[] dims = { 5, 2 };
		// Builds the same zeroed 5x2 int array as new int[5][2].
		this.cooldowns = (int[][]) Array.newInstance(Integer.TYPE, dims);
		this.gameHolder = gameState.game.context.battleHolder;
		// Both fields point at one array, so a write through slotStates changes comboFrames too.
		this.slotStates = this.comboFrames = new int[4];
		this.gaugeValues = new float[4];
	}

	/**
	 * Creates each sheet object before queueing its file, so the fields are non-null at once. It
	 * also stores sheets on gameHolder and on the effects holder, which releaseTextures frees
	 * along with this class's own sheets.
	 */
	public void loadTextures() {
		this.overlevelImage = new ImageSheet();
		GameView.queueImageTextEvent(this.overlevelImage, "overlevel.ida");
		this.fxImage = new SpriteList();
		GameView.queueDrawTextEvent(this.fxImage, "overlevel_fx.fda");
		this.gameHolder.defaultSprites = new ImageSheet();
		GameView.queueImageTextEvent(this.gameHolder.defaultSprites, "game_default.ida");
		this.gameState.game.context.effects.passiveEffect = new SpriteList();
		GameView.queueDrawTextEvent(this.gameState.game.context.effects.passiveEffect, "ef_passive.fda");
		this.warpSprite = new SpriteList();
		GameView.queueDrawTextEvent(this.warpSprite, "over_warp.fda");
		this.skillAnimation = new SpriteList();
		// Hero 0 gets one skill animation file and every other hero index gets the other.
		if (GameView.saveData.heroIndex == 0) {
			GameView.queueDrawTextEvent(this.skillAnimation, "josuck_skill.fda");
		}
		else {
			GameView.queueDrawTextEvent(this.skillAnimation, "aebong_skill.fda");
		}
		this.startSprite = new SpriteList();
		GameView.queueDrawTextEvent(this.startSprite, "over_start.fda");
	}

	/**
	 * Frees every sheet that loadTextures created and nulls the fields, so no draw method may run
	 * again until loadTextures is called.
	 */
	public void releaseTextures() {
		ResourceLoader.release(this.overlevelImage);
		this.overlevelImage = null;
		ResourceLoader.release(this.fxImage);
		this.fxImage = null;
		ResourceLoader.release(this.gameHolder.defaultSprites);
		this.gameHolder.defaultSprites = null;
		ResourceLoader.release(this.gameState.game.context.effects.passiveEffect);
		this.gameState.game.context.effects.passiveEffect = null;
		ResourceLoader.release(this.warpSprite);
		this.warpSprite = null;
		ResourceLoader.release(this.skillAnimation);
		this.skillAnimation = null;
		ResourceLoader.release(this.startSprite);
		this.startSprite = null;
	}

	/**
	 * Clears per-run counters: comboFrames of -1 stops all warps and playState of -1 stops any
	 * sequence. gameState.started is not cleared here.
	 */
	public void reset() {
		this.scores[1] = 0;
		this.scores[0] = 0;
		for (int i = 0; i < 4; ++i) {
			this.comboFrames[i] = -1;
			this.gaugeValues[i] = 0.0f;
		}
		this.frameTick = 0;
		this.playState = -1;
		this.flashTimer = 0;
		this.startFrame = 0;
		this.introState = 0;
		this.introScale = 0.0f;
		this.warnPlayed = false;
		this.gameHolder.effectCount = 0;
	}

	/**
	 * Draws a unit's status effects and warp frame, skipping units whose first previous position
	 * is -999 or whose levelA is 3 or 6.
	 */
	public void drawMonster(UnitState unit) {
		float alpha = 1.0f;
		if (unit.posPrev[0] != -999.0f && unit.levelA != 3 && unit.levelA != 6) {
			// A guardMode below 10 fades the effect in: guardMode 4 gives alpha 0.4 and animation
			// frame 360 - 12 = 348.
			if (unit.guardMode > 0) {
				if (unit.guardMode < 10) {
					alpha = unit.guardMode * 0.1f;
				}
				else {
					alpha = 1.0f;
				}
				SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
				if (unit.isBoosted) {
					this.graphics.drawAnimationScaled(this.gameState.enemies.battleUnits.effectSprite, unit.posPrev[0], unit.posPrev[1] - 70.0f, 1.0f, 360 - unit.guardMode * 3);
				}
				else {
					this.graphics.drawAnimationScaled(this.gameState.enemies.battleUnits.effectSprite, unit.posPrev[0], unit.posPrev[1] - 40.0f, 1.0f, 360 - unit.guardMode * 3);
				}
				// At 10 or more the colour was already set to white, so only the faded case needs
				// restoring.
				if (unit.guardMode < 10) {
					SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				}
			}
			if (unit.lanes[0] > 0) {
				if (unit.isBoosted) {
					this.graphics.drawAnimation(this.gameState.enemies.battleUnits.effectSprite, unit.posPrev[0], unit.posPrev[1] - 60.0f, unit.lanes[1]);
				}
				else {
					this.graphics.drawAnimation(this.gameState.enemies.battleUnits.effectSprite, unit.posPrev[0], unit.posPrev[1] - 30.0f, unit.lanes[1]);
				}
			}
			if (unit.sortKey > 0) {
				// The key cycles through frames 204 to 262: a key of 1 gives 261 and a key of 59
				// gives 262.
				int frame = 262 - unit.sortKey % 59;
				this.graphics.drawAnimation(this.gameState.enemies.battleUnits.effectSprite, unit.posPrev[0], unit.posPrev[1] + 30.0f, frame);
			}
			if (unit.skillCost > 0) {
				this.graphics.drawAnimation(this.gameState.enemies.battleUnits.effectSprite, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.skillCost);
			}
			if (unit.skillPower > 0) {
				// Cycles through frames 3 to 60: a power of 1 gives 59 and a power of 58 gives 60.
				int frame = 60 - unit.skillPower % 58;
				this.graphics.drawAnimation(this.gameState.enemies.battleUnits.effectSprite, unit.posPrev[0], unit.posPrev[1] - 50.0f, frame);
			}
			if (unit.burnTurns > 0) {
				// Drawn halfway between the ground and the unit's height.
				this.graphics.drawAnimation(this.gameState.enemies.battleUnits.effectSprite, unit.hpRatio, (BattleScene.groundY + unit.posPrev[1]) / 2.0f, 772 - unit.burnTurns);
			}
			if (unit.reviveCount > 0) {
				this.graphics.drawAnimation(this.gameState.enemies.battleUnits.effectSprite, unit.hpRatio, BattleScene.groundY + unit.mpRatio, 650 - unit.reviveCount);
			}
			// Frames from 61 up, the outgoing half, are drawn at the unit. Earlier frames are
			// drawn at hpRatio on the ground, and update moves hpRatio to the lane's x at frame
			// 29.
			for (int i = 0; i < 4; ++i) {
				if (unit.turnOrder == i) {
					if (this.comboFrames[i] >= 61) {
						this.graphics.drawAnimation(this.warpSprite, unit.posPrev[0], unit.posPrev[1] - 20.0f, this.comboFrames[i]);
					}
					else if (this.comboFrames[i] >= 0) {
						this.graphics.drawAnimation(this.warpSprite, unit.hpRatio, BattleScene.groundY + unit.mpRatio, this.comboFrames[i]);
					}
				}
			}
		}
	}

	private void drawBackground() {
		this.graphics.drawImage(this.overlevelImage, 0, 0.0f, 0.0f);
	}

	/**
	 * For each equipped slot whose chillPower is below 10 or at least 230, draws frame 27
	 * additively. Alpha falls from 1.0 at 0 to 0.1 at 9, and rises from 0 at 230 to 0.9 at 239.
	 */
	public void drawPassiveFlash() {
		for (int i = 0; i < 4; ++i) {
			if (this.getSlotBlock(i) >= 0 && (this.gameState.enemies.units[i].chillPower < 10 || this.gameState.enemies.units[i].chillPower >= 230)) {
				// Blend factors 1,1 (GL_ONE, GL_ONE) add the flash; 1,771 restores GL_ONE,
				// GL_ONE_MINUS_SRC_ALPHA.
				GLES11.glBlendFunc(1, 1);
				float alpha;
				if (this.gameState.enemies.units[i].chillPower < 10) {
					alpha = (10 - this.gameState.enemies.units[i].chillPower) * 0.1f;
				}
				else {
					alpha = 1.0f - (240 - this.gameState.enemies.units[i].chillPower) * 0.1f;
				}
				SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
				this.graphics.drawImage(this.overlevelImage, 27, i * 180 + 89, 342.0f);
				SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				GLES11.glBlendFunc(1, 771);
			}
		}
	}

	public void drawScoreBar() {
		this.graphics.drawImage(this.overlevelImage, 1, 0.0f, 479.0f);
		for (int i = 0; i < 5; ++i) {
			this.drawSlot(i);
		}
		float y;
		// The score digits hop while frameTick is 230-239: y climbs from 541 to 501, jumps to 481
		// and falls back. For example, 232 gives 521 and 237 gives 501.
		if (this.frameTick >= 230 && this.frameTick < 240) {
			if (this.frameTick >= 235) {
				y = (this.frameTick - 235) * 10 + 481;
			}
			else {
				y = 541 - (this.frameTick - 230) * 10;
			}
		}
		else {
			y = 541.0f;
		}
		this.graphics.drawNumber(1022.0f, y, this.scores[0], this.overlevelImage, -1, -1, 20, 15);
	}

	/**
	 * Draws spawnCounts[0] as digit frames (digit + 4) with frame 14 as a separator, and never
	 * draws the ones digit. For example, 23456 shows 2, 3, separator, 4, 5; the leading digit is
	 * taken modulo 6 and is left out below 10000.
	 */
	private void drawScoreDigits() {
		float scale = 1.0f;
		float x = 615.0f;
		// Below 10000 the digits grow to 1.2 and turn red, and sound 12 plays once until reset
		// clears warnPlayed.
		if (this.gameState.spawnCounts[0] < 10000) {
			scale = 1.2f;
			SpriteRenderer.setColor(1.0f, 0.0f, 0.0f, 1.0f);
			if (!this.warnPlayed) {
				Sound.PlayEffSnd(12);
				this.warnPlayed = true;
			}
		}
		if (this.gameState.spawnCounts[0] >= 10000) {
			int v = this.gameState.spawnCounts[0] % 60000 / 10000;
			this.graphics.drawImageScaled(this.overlevelImage, v + 4, 615.0f, 22.0f, scale);
			x += 26.0f * scale;
		}
		int v = this.gameState.spawnCounts[0] % 10000 / 1000;
		this.graphics.drawImageScaled(this.overlevelImage, v + 4, x, 22.0f, scale);
		x += 26.0f * scale;
		this.graphics.drawImageScaled(this.overlevelImage, 14, x, 22.0f, scale);
		x += 10.0f * scale;
		v = this.gameState.spawnCounts[0] % 1000 / 100;
		this.graphics.drawImageScaled(this.overlevelImage, v + 4, x, 22.0f, scale);
		v = this.gameState.spawnCounts[0] % 100 / 10;
		this.graphics.drawImageScaled(this.overlevelImage, v + 4, x + 26.0f * scale, 22.0f, scale);
		if (this.gameState.spawnCounts[0] < 10000) {
			SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	/**
	 * The fill width is the frame width times (shown - low) / (high - low), clamped to [0, width]:
	 * a width of 400 with shown 150 and range 100 to 300 gives 100.
	 */
	public void drawGauge() {
		this.drawBackground();
		this.drawScoreDigits();
		float v = this.overlevelImage.frames[2].width * (this.gaugeValues[0] - this.gaugeValues[2]) / (this.gaugeValues[3] - this.gaugeValues[2]);
		if (v > this.overlevelImage.frames[2].width) {
			v = this.overlevelImage.frames[2].width;
		}
		else if (v < 0.0f) {
			v = 0.0f;
		}
		this.graphics.drawImageClipped(this.overlevelImage, 2, 467.0f, 89.0f, 0.0f, 0.0f, v, this.overlevelImage.frames[2].height);
		// The flash overlay, frame 32, is clipped to the same fill width.
		if (this.flashTimer > 0) {
			float alpha = this.flashTimer * 0.05f;
			SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
			this.graphics.drawImageClipped(this.overlevelImage, 32, 467.0f, 89.0f, 0.0f, 0.0f, v, this.overlevelImage.frames[32].height);
			SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		this.graphics.drawImage(this.overlevelImage, 3, 680.0f, 67.0f);
	}

	public void drawWarpEffect() {
		this.graphics.drawAnimation(this.fxImage, 0.0f, 0.0f, this.frameTick);
	}

	/**
	 * While spawnCounts[0] is positive, it drops by 16 per update, is clamped at 0 and is
	 * re-encoded each time, so 1000 takes 63 updates. Once it is 0, timer counts down; when timer
	 * reaches 1, the target score is checked against encodedLevel and is either sent through
	 * NetworkFacade or, on a mismatch, scene 10000 is requested.
	 */
	private void updateNetScore() {
		if (this.gameState.spawnCounts[0] > 0) {
			// A value out of range or not matching its encoded copy means it was tampered with
			if (this.gameState.state != 2 && this.gameState.spawnCounts[0] > 60000 || this.gameState.encodedScore != NativeUtils.Net_Encode(this.gameState.spawnCounts[0])) {
				GameView.requestScene(10000);
				this.gameState.finishRequested = true;
			}
			// After a scene request, the countdown still goes on in the same call.
			final BossScene gameState = this.gameState;
			gameState.spawnCounts[0] -= 16;
			if (this.gameState.spawnCounts[0] <= 0) {
				this.gameState.spawnCounts[0] = 0;
			}
			// Re-encoding after every change keeps the next call's comparison valid.
			this.gameState.encodedScore = NativeUtils.Net_Encode(this.gameState.spawnCounts[0]);
		}
		else if (this.gameState.timer > 0 && --this.gameState.timer == 1) {
			if (this.gameState.encodedLevel != NativeUtils.Net_Encode(this.scores[1])) {
				GameView.requestScene(10000);
				this.gameState.finishRequested = true;
			}
			else {
				NetworkFacade.sendFlagM(this.scores[1]);
			}
		}
	}

	/**
	 * The timer restarts with every mode change, so each pulse starts from zero.
	 */
	private void setSlotMode(int slot, int mode) {
		this.slotTimers[slot] = 0;
		this.slotModes[slot] = mode;
	}

	private void drawSlot(int slot) {
		float x = this.slotRects[slot][0];
		float y = this.slotRects[slot][1];
		float scale;
		// Idle gives 1 + timer, which is 1 here because timers only count while active and are
		// reset on every mode change. Active grows by 0.02 per update to 1.1 at timer 5 and
		// shrinks back to 1.02 at timer 9.
		switch (this.slotModes[slot]) {
		case SLOT_MODE_IDLE: {
			scale = 1.0f + this.slotTimers[slot];
			break;
		}
		case SLOT_MODE_ACTIVE: {
			if (this.slotTimers[slot] < 5) {
				scale = 1.0f + 0.02f * this.slotTimers[slot];
				break;
			}
			scale = 1.0f + 0.02f * (10 - this.slotTimers[slot]);
			break;
		}
		default: {
			scale = 1.0f;
			break;
		}
		}
		if (slot < 4) {
			int slotId = this.getSlotBlock(slot);
			if (slotId >= 0) {
				// unitType packs blockType * 1000 + index. For example, 2015 gives index 15 and
				// block 2, so sheet 15 / 7 = 2 and group 1, frame 1*5+2 = 7 and drawn icon frame
				// 9. Each sheet holds groups of 5 frames, the fifth being the icon.
				int actualSlot = slotId % 1000;
				int blockType = slotId / 1000;
				int frame = actualSlot % 7 * 5 + blockType;
				int spriteIdx = actualSlot % 7 * 5 + 4;
				int texIdx = actualSlot / 7;
				if (GameView.skillTable[actualSlot][blockType].level > 0) {
					// The glow flag follows the cooldown of units[slot], while drawSkillIcon reads
					// the unit at slotIds[slot].
					if (this.gameState.enemies.units[slot].rangeBuf[0] <= 0.0f) {
						this.drawSkillIcon(GameView.iconImages[texIdx], spriteIdx, slot, x - GameView.iconImages[texIdx].frames[frame].width * 0.05f, y - GameView.iconImages[texIdx].frames[frame].height * 0.05f, scale * 0.9f, true, 1.15f);
					}
					else {
						this.drawSkillIcon(GameView.iconImages[texIdx], spriteIdx, slot, x - GameView.iconImages[texIdx].frames[frame].width * 0.05f, y - GameView.iconImages[texIdx].frames[frame].height * 0.05f, scale * 0.9f, false, 1.15f);
					}
				}
				else {
					// Skills at level 0 show the block frame darkened to 0.2.
					SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 0.2f);
					this.graphics.drawImage(GameView.iconImages[texIdx], frame, x, y);
					SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				}
			}
		}
		else if (slot == 4) {
			// The start button icon is frame 28 for hero 0 and frame 30 otherwise; drawSkillIcon
			// adds the next frame once the game has started.
			if (GameView.saveData.heroIndex == 0) {
				this.drawSkillIcon(this.overlevelImage, 28, slot, x, y, scale, true, 0.87f);
			}
			else {
				this.drawSkillIcon(this.overlevelImage, 30, slot, x, y, scale, true, 0.87f);
			}
		}
	}

	/**
	 * Scales the icon about its own centre: a 100-wide frame at scale 1.1 becomes 110 wide and
	 * shifts 5 to the left.
	 */
	private void drawSkillIcon(ImageSheet sprite, int iconFrame, int slot, float x, float y, float scale, boolean glow, float glowScale) {
		float ww = sprite.frames[iconFrame].width * scale;
		float hh = sprite.frames[iconFrame].height * scale;
		x -= (ww - sprite.frames[iconFrame].width) / 2.0f;
		y -= (hh - sprite.frames[iconFrame].height) / 2.0f;
		this.graphics.drawImageSized(sprite, iconFrame, x, y, ww, hh);
		if (slot < 4) {
			if (this.gameState.slotIds[slot] >= 0) {
				UnitState unit = this.gameState.enemies.units[this.gameState.slotIds[slot]];
				if (unit.rangeBuf[0] > 0.0f) {
					// Darken the icon, then redraw the ready part above the remaining cooldown
					float v = unit.rangeBuf[0] * hh / unit.rangeBuf[1];
					SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 1.0f);
					this.graphics.drawImageSized(sprite, iconFrame, x, y, ww, hh);
					SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					this.graphics.drawImageClippedSized(sprite, iconFrame, x, y, 0.0f, 0.0f, sprite.frames[iconFrame].width, sprite.frames[iconFrame].height - sprite.frames[iconFrame].height * unit.rangeBuf[0] / unit.rangeBuf[1], ww, hh - v);
				}
				else {
					// Only a non-positive glowScale draws a ready icon darkened.
					if (glowScale <= 0.0f) {
						SpriteRenderer.setColor(0.2f, 0.2f, 0.2f, 1.0f);
					}
					this.graphics.drawImageSized(sprite, iconFrame, x, y, ww, hh);
					if (glowScale <= 0.0f) {
						SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					}
				}
			}
			if (glow && this.glowAlpha[slot] > 0.0f) {
				final float alpha = this.glowAlpha[slot];
				// Additive glow: commonImage frame 4, rotated by glowAngle about the icon centre
				// and sized by scale * glowScale.
				GLES11.glBlendFunc(1, 1);
				SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
				float ox = x + sprite.frames[iconFrame].width / 2 * scale;
				float oy = y + sprite.frames[iconFrame].height / 2 * scale;
				this.graphics.drawImageRotated(GameView.commonImage, 4, ox, oy, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, this.glowAngle[slot], scale * glowScale);
				SpriteRenderer.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				GLES11.glBlendFunc(1, 771);
			}
		}
		else if (slot == 4) {
			// The fifth slot gets its overlay frame, iconFrame + 1, only after the start.
			if (this.gameState.started) {
				this.graphics.drawImage(sprite, iconFrame + 1, x, y);
			}
		}
	}

	/**
	 * Restarts the hero's skill sequence from its first frame and event, marks the game as started
	 * and readies all four units' skills.
	 */
	public void startOver(int unused) {
		this.sequenceFrame = 0;
		this.sequenceIndex = 0;
		this.playState = 1;
		this.gameState.started = true;
		for (int i = 0; i < 4; ++i) {
			this.gameState.enemies.setSkillReady(i, true);
		}
	}

	/**
	 * Each sequenceEvents row for the hero is {frame, first argument, second argument}; when its
	 * frame equals sequenceFrame, the row is applied and the screen shakes. The index stops at 5,
	 * so only rows 0 to 5 are read, and the sequence ends once sequenceFrame reaches frameCount -
	 * 1.
	 */
	public void updateSequence() {
		if (this.playState >= 0) {
			if (BattleScene.sequenceEvents[GameView.saveData.heroIndex][this.sequenceIndex][0] == this.sequenceFrame) {
				this.gameState.enemies.applySequenceEvent(BattleScene.sequenceEvents[GameView.saveData.heroIndex][this.sequenceIndex][1], BattleScene.sequenceEvents[GameView.saveData.heroIndex][this.sequenceIndex][2]);
				Screen.shakeStrength = 60.0f;
				if (this.sequenceIndex < 5) {
					++this.sequenceIndex;
				}
			}
			if (this.sequenceFrame < this.skillAnimation.frameCount - 1) {
				++this.sequenceFrame;
			}
			else {
				this.playState = -1;
			}
		}
	}

	public void drawSequence() {
		if (this.playState >= 0) {
			this.graphics.drawAnimation(this.skillAnimation, 0.0f, 0.0f, this.sequenceFrame);
		}
	}

	/**
	 * Does nothing while the slot is mid-pulse, so taps within 10 updates of the last are dropped.
	 * A unit slot calls useSkill only when its unit is charged and off cooldown, but pulses
	 * whenever a block is equipped; slot 4 starts the sequence only before the game has started.
	 */
	private void triggerSlot(int slot) {
		if (this.slotModes[slot] == 0) {
			if (slot < 4) {
				if (this.getSlotBlock(slot) >= 0) {
					if (this.gameState.slotIds[slot] >= 0) {
						UnitState unit = this.gameState.enemies.units[this.gameState.slotIds[slot]];
						if (unit.skillCharge > 0.0f && unit.rangeBuf[0] <= 0.0f) {
							this.gameState.enemies.useSkill(this.gameState.slotIds[slot]);
						}
					}
					this.setSlotMode(slot, 1);
				}
			}
			else if (slot == 4) {
				if (!this.gameState.started) {
					this.startOver(0);
				}
			}
		}
	}

	public void update() {
		this.updateNetScore();
		this.updateSequence();
		for (int i = 0; i < 4; ++i) {
			if (this.comboFrames[i] >= 0) {
				++this.comboFrames[i];
				// Frame 29 moves the unit's hpRatio to its lane x, so later warp frames draw
				// there.
				if (this.gameState.slotIds[i] >= 0 && this.comboFrames[i] == 29) {
					this.gameState.enemies.units[this.gameState.slotIds[i]].hpRatio = UnitManager.LANE_X_POSITIONS[this.gameState.enemies.units[this.gameState.slotIds[i]].turnOrder];
				}
				// A warp started below 61 stops on reaching 61; one started at 61 or later runs on
				// to 91.
				if (this.comboFrames[i] >= 91) {
					this.comboFrames[i] = -1;
				}
				else if (this.comboFrames[i] == 61) {
					this.comboFrames[i] = -1;
				}
			}
		}
		for (int i = 0; i < 5; ++i) {
			switch (this.slotModes[i]) {
			case SLOT_MODE_ACTIVE:
				// A pulse lasts 10 updates before the slot returns to idle.
				++this.slotTimers[i];
				if (this.slotTimers[i] >= 10) {
					this.setSlotMode(i, 0);
				}
				break;
			}
			if (this.cooldowns[i][0] > 0) {
				--this.cooldowns[i][0];
			}
		}
		for (int i = 0; i < 5; ++i) {
			// Slots without an equipped unit, including slot 4, glow while their cooldown is spent
			// and fade otherwise. Alpha moves by 0.1 per update and the angle by 4 degrees, one
			// full turn every 90 updates.
			if (!(i < 4 && GameView.saveData.equippedSlots[i] >= 0) && this.cooldowns[i][0] <= 0) {
				this.glowAngle[i] = (this.glowAngle[i] + 4.0f) % 360.0f;
				if (this.glowAlpha[i] < 1.0f) {
					this.glowAlpha[i] += 0.1f;
				}
			}
			else if (!(i < 4 && GameView.saveData.equippedSlots[i] >= 0) && this.glowAlpha[i] > 0.0f) {
				this.glowAlpha[i] -= 0.1f;
			}
			// An equipped slot with a unit glows while the unit's rangeBuf[0] is spent and keeps
			// reloading its cooldown from [1]; without a unit it follows its cooldown instead.
			if (i < 4 && GameView.saveData.equippedSlots[i] >= 0) {
				if (this.gameState.slotIds[i] >= 0) {
					if (this.gameState.enemies.units[this.gameState.slotIds[i]].rangeBuf[0] <= 0.0f) {
						this.glowAngle[i] = (this.glowAngle[i] + 4.0f) % 360.0f;
						if (this.glowAlpha[i] < 1.0f) {
							this.glowAlpha[i] += 0.1f;
						}
					}
					else if (this.glowAlpha[i] > 0.0f) {
						this.glowAlpha[i] -= 0.1f;
					}
					this.cooldowns[i][0] = this.cooldowns[i][1];
				}
				else if (this.cooldowns[i][0] <= 0) {
					if (this.glowAlpha[i] < 1.0f) {
						this.glowAlpha[i] += 0.1f;
					}
					this.glowAngle[i] = (this.glowAngle[i] + 4.0f) % 360.0f;
				}
				else if (this.glowAlpha[i] > 0.0f) {
					this.glowAlpha[i] -= 0.1f;
				}
			}
		}
		float left = this.gameState.rangeStart;
		float right = this.gameState.rangeEnd;
		// While the live range gives a positive fill, the range is copied into [2] and [3] and the
		// shown value is raised to at least the range start.
		float v = this.overlevelImage.frames[2].width * (this.gaugeValues[0] - left) / (right - left);
		if (this.gaugeValues[0] != this.gaugeValues[1]) {
			if (v > 0.0f) {
				this.gaugeValues[2] = this.gameState.rangeStart;
				this.gaugeValues[3] = this.gameState.rangeEnd;
				if (this.gaugeValues[0] < this.gaugeValues[2]) {
					this.gaugeValues[0] = this.gaugeValues[2];
				}
			}
			// Ease the shown gauge value towards its target
			float diff = Math.abs(this.gaugeValues[1] - this.gaugeValues[0]);
			// With shown 0 and target 100, one update moves the shown value by 10. A gap of 20
			// moves it by 2.5, and a gap under 2 snaps it to the target.
			if (diff < 2.0f) {
				this.gaugeValues[0] = this.gaugeValues[1];
			}
			else if (diff < 5.0f) {
				this.gaugeValues[0] += (this.gaugeValues[1] - this.gaugeValues[0]) / 2.0f;
			}
			else if (diff < 15.0f) {
				this.gaugeValues[0] += (this.gaugeValues[1] - this.gaugeValues[0]) / 5.0f;
			}
			else if (diff < 30.0f) {
				this.gaugeValues[0] += (this.gaugeValues[1] - this.gaugeValues[0]) / 8.0f;
			}
			else {
				this.gaugeValues[0] += (this.gaugeValues[1] - this.gaugeValues[0]) / 10.0f;
			}
		}
		++this.frameTick;
		// frameTick reaches 230 only if the scores differed at 198, since equal scores wrap there.
		// At 230 the shown score takes the target with sound 11, and the cycle ends at 259.
		if (this.frameTick == 230) {
			this.scores[0] = this.scores[1];
			Sound.PlayEffSnd(11);
		}
		if (this.frameTick >= 259) {
			this.frameTick = 0;
		}
		else if (this.frameTick == 198 && this.scores[0] == this.scores[1]) {
			this.frameTick = 0;
		}
		if (this.flashTimer > 0) {
			--this.flashTimer;
		}
	}

	public void drawResult() {
		this.graphics.drawAnimation(this.startSprite, 0.0f, 0.0f, this.startFrame);
	}

	/**
	 * Plays sounds 0, 1 and 2 at frames 15, 75 and 135, then advances. It compares the frame
	 * before incrementing it, so with 180 frames the call at frame 179 returns true and plays
	 * sound 3, and every later call does the same.
	 */
	public boolean advanceResult() {
		boolean finished = true;
		if (this.startFrame == 15) {
			Sound.PlayEffSnd(0);
		}
		else if (this.startFrame == 75) {
			Sound.PlayEffSnd(1);
		}
		else if (this.startFrame == 135) {
			Sound.PlayEffSnd(2);
		}
		if (this.startFrame++ >= this.startSprite.frameCount - 1) {
			Sound.PlayEffSnd(3);
			finished = true;
		}
		else {
			finished = false;
		}
		return finished;
	}

	/**
	 * Dims the 1200x720 screen to 70% black, then draws panel frame 25 at introScale, centred
	 * horizontally and around y 358, with offsets inside the panel scaled the same way.
	 */
	public void drawOverlay() {
		this.graphics.setFillColor(0.0f, 0.0f, 0.0f, 0.7f);
		this.graphics.fillRect(0.0f, 0.0f, 1200.0f, 720.0f);
		float tx = (1200.0f - this.overlevelImage.frames[25].width * this.introScale) / 2.0f;
		float ty = 358.0f - this.overlevelImage.frames[25].height / 2 * this.introScale;
		this.graphics.drawImageScaled(this.overlevelImage, 25, tx, ty, this.introScale);
		for (int i = 0; i < 3; ++i) {
			this.textRenderer.setFont(1, 24, 255, 255, 255, 255);
			this.textRenderer.setOutlineColor(0, 0, 0, 255);
			// Negative counts are skipped; each count gets a suffix, and the counts sit 110 units
			// apart starting from 501.
			if (BossScene.comboCounts[i] >= 0) {
				this.textRenderer.drawString(new StringBuilder(String.valueOf(BossScene.comboCounts[i])).append("개").toString(), tx + (i * 110 + 501) * this.introScale, ty + 190.0f * this.introScale, 20, -1, this.introScale, this.introScale);
			}
		}
		// The button is static while the panel grows and animated once introState is 1.
		if (this.introState == 0) {
			this.graphics.drawImageScaled(this.overlevelImage, 26, tx + 491.0f * this.introScale, ty + 210.0f * this.introScale, this.introScale);
		}
		else {
			GameView.uiManager.buttons.drawAnimatedButton(this.overlevelImage, 26, tx + 491.0f * this.introScale, ty + 210.0f * this.introScale, 355, 0);
		}
	}

	/**
	 * Case 0 is introState 0. The scale closes a quarter of the gap on each call (0, 0.25, 0.4375,
	 * and so on) and passes 0.999 on the 25th call, then snaps to 1, moves to state 1 and plays
	 * sound 13.
	 */
	public void updateIntro() {
		switch (this.introState) {
		case SLOT_MODE_IDLE: {
			this.introScale += (1.0f - this.introScale) / 4.0f;
			if (this.introScale >= 0.999f) {
				this.introScale = 1.0f;
				this.introState = 1;
				Sound.PlayEffSnd(13);
				break;
			}
			break;
		}
		}
	}

	/**
	 * Returns the equipped unit's unitType, or -1 when the slot is empty; drawSlot decodes the
	 * value.
	 */
	public int getSlotBlock(int slot) {
		return (GameView.saveData.equippedSlots[slot] >= 0) ? GameView.saveData.units.get(GameView.saveData.equippedSlots[slot]).unitType : -1;
	}

	/**
	 * Each rect is padded by 5 px on every side; the first slot hit is triggered and returned, or
	 * -1 is returned when no slot is hit.
	 */
	public int hitTestSlot(float screenX, float screenY) {
		int slot = -1;
		for (int i = 0; i < 5; ++i) {
			if (MathUtil.inRect(this.slotRects[i][0] - 5, this.slotRects[i][1] - 5, this.slotRects[i][2] + 10, this.slotRects[i][3] + 10, screenX, screenY)) {
				this.triggerSlot(i);
				slot = i;
				break;
			}
		}
		return slot;
	}

	// The slots' warp frames (comboFrames: a hero stands still for its first 46) and the stage
	// battle's HUD (hit numbers and sparks) under the names the boss's unit manager uses.
	public int[] slotStates;
	public com.obreto.ms.kr.battle.BattleScene2 battleView;

	/**
	 * Returns the same value as getSlotBlock.
	 */
	public int selectedUnitId(int slot) {
		return getSlotBlock(slot);
	}

	public void drawUnit(UnitState unit) {
		drawMonster(unit);
	}
}
