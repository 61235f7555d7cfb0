package com.obreto.ms.kr.result;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.ResultScene;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.collector.CollectorAssets;
import com.obreto.ms.kr.collector.CollectorItem;
import com.obreto.ms.kr.network.NetworkFacade;

/**
 * The collector game (game state 50), run by ResultScene: collectors walk in from the right, the
 * player aims with a press on the field and shoots an arrow (projectile type 3) on release, and
 * ProjectileManager knocks the collectors it hits into the air and calls hitItem. Each hit adds its
 * damage to positions[1], the score (the toy menu: the gold follows the damage dealt to the toys),
 * whose encoding ResultScene keeps in encodedBonus.
 * The scene has ITEM_LIMIT arrows; once they are used up and the last one has landed, the
 * result panel comes up (phase 0 while it opens, 1 once its confirm button is live).
 */
public class HudPanel {
	public static final int MAX_ITEMS = 12;
	static final float GRAVITY = 0.6F;

	ResultScene scene;
	public CollectorItem[] collectorItems;
	public int collectorCount;
	/** Collectors hit in a row; an arrow landing without a hit resets it (ProjectileManager). */
	public int hitStreak;
	/** [0] collectors brought down, [1] the damage dealt. */
	public float[] positions = new float[2];
	public ImageSheet buttons;
	public int selectedId = -1;
	public int phase;
	int spawnTimer;
	int panelTimer;
	float aimX;
	float aimY;
	boolean aiming;

	public HudPanel(ResultScene scene) {
		this.scene = scene;
		collectorItems = new CollectorItem[MAX_ITEMS];
		for (int i = 0; i < MAX_ITEMS; i++)
			collectorItems[i] = new CollectorItem();
	}

	public void reset() {
		collectorCount = 0;
		hitStreak = 0;
		selectedId = -1;
		phase = 0;
		spawnTimer = 0;
		panelTimer = 0;
		aiming = false;
	}

	public void resumeHud() {
		buttons = new ImageSheet();
		GameView.loadImage(buttons, "collector_ui.ida");
		for (int i = 0; i < CollectorAssets.KIND_COUNT; i++) {
			CollectorAssets.spriteSets[i] = new SpriteList();
			GameView.loadSprite(CollectorAssets.spriteSets[i], String.format("collector%02d.fda", i));
		}
	}

	public void pauseHud() {
		ResourceLoader.release(buttons);
		buttons = null;
		for (int i = 0; i < CollectorAssets.KIND_COUNT; i++) {
			ResourceLoader.release(CollectorAssets.spriteSets[i]);
			CollectorAssets.spriteSets[i] = null;
		}
	}

	/** Index of the field under (x, y) for a press that aims, or -1 outside it. */
	public int hitTest(float x, float y) {
		if (scene.remaining <= 0 || scene.showingResult || y > BattleScene.groundY)
			return -1;
		aimX = x;
		aimY = y;
		aiming = true;
		return 0;
	}

	/** An arrow struck a collector: it loses damage hp, which the score counts. */
	public void hitItem(CollectorItem item, float damage) {
		item.hp[0] -= damage;
		hitStreak++;
		positions[1] += damage;
		scene.encodedBonus = com.landetix.nativeengine.NativeUtils.Net_Encode((int) positions[1]);
		if (item.hp[0] <= 0.0F) {
			positions[0] += 1.0F;
		}
	}

	public void prepareDraw() {
		SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	/** Sky and ground. */
	public void drawBackground() {
		SpriteRenderer.setColor(0.45F, 0.7F, 0.95F, 1.0F);
		GameView.renderer.fillRect(0.0F, 0.0F, 1200.0F, BattleScene.groundY);
		SpriteRenderer.setColor(0.35F, 0.6F, 0.25F, 1.0F);
		GameView.renderer.fillRect(0.0F, BattleScene.groundY, 1200.0F, 720.0F - BattleScene.groundY);
		SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	/** The collectors on the field. */
	public void drawEffects() {
		for (int i = 0; i < collectorCount; i++) {
			CollectorItem item = collectorItems[i];
			SpriteList sprite = CollectorAssets.spriteSets[item.kind];
			if (sprite != null)
				GameView.renderer.drawAnim(sprite, item.posX, BattleScene.groundY + item.posY, (int) item.frame);
		}
	}

	/** The aiming line while a press is held, and the arrows and score left. */
	public void drawOverlay() {
		if (selectedId >= 0 && aiming) {
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 0.5F);
			GameView.renderer.fillRect(125.0F, 183.0F, aimX - 125.0F, 2.0F);
			SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		scene.camera.drawText(scene.remaining + "", 60.0F, 40.0F, -1, 0);
		scene.camera.drawText(MathUtil.formatNumber((int) positions[1]), 1100.0F, 40.0F, -1, 10);
	}

	/** The result panel with the collectors brought down and the bonus. */
	public void showResult() {
		float x = (1200 - 600) / 2.0F;
		float y = 358 - 200;
		SpriteRenderer.setColor(0.0F, 0.0F, 0.0F, 0.7F);
		GameView.renderer.fillRect(x, y, 600.0F, 400.0F);
		SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		scene.camera.drawText((int) positions[0] + "", x + 300.0F, y + 120.0F, -1, 20);
		scene.camera.drawText(MathUtil.formatNumber((int) positions[1]), x + 300.0F, y + 180.0F, -1, 20);
	}

	/** Opens the panel over 30 frames; its confirm button works from then on. */
	public void showEnd() {
		if (phase == 0 && ++panelTimer >= 30)
			phase = 1;
		if (phase == 1 && buttons != null)
			GameView.renderer.drawImage(buttons, 47, (1200 - buttons.frames[47].width) / 2.0F + 339.0F,
					358 - buttons.frames[47].height / 2.0F + 216.0F);
	}

	/** One step of the game: shoot on release, spawn, move and drop the collectors. */
	public void drawPanel() {
		if (aiming && selectedId < 0) {
			aiming = false;
			if (scene.remaining > 0) {
				float angle = MathUtil.angle(125.0F, 183.0F, aimX, aimY);
				scene.field.spawnAtAngle(angle, 3);
				scene.remaining--;
			}
		}
		if (--spawnTimer <= 0 && collectorCount < MAX_ITEMS && scene.remaining > 0) {
			spawnTimer = 40 + MathUtil.random(40);
			CollectorItem item = collectorItems[collectorCount++];
			item.kind = MathUtil.random(CollectorAssets.KIND_COUNT);
			item.posX = 1250.0F;
			item.posY = 0.0F;
			item.moveSpeed = 1.0F + MathUtil.random(3);
			item.isMoving = true;
			item.launchPower = 0.0F;
			item.jumpVelocity = 0.0F;
			item.hp[1] = item.hp[0] = 100.0F * (item.kind + 1);
			item.frame = 0.0F;
			item.hitFlag = 0;
		}
		for (int i = 0; i < collectorCount; i++) {
			CollectorItem item = collectorItems[i];
			item.frame += 0.5F;
			// the walk loops over its animation's frames: a frame past them draws nothing and takes no hit
			if (item.frame >= CollectorAssets.spriteSets[item.kind].frameCount)
				item.frame = 0.0F;
			item.posX += item.launchPower - (item.isMoving ? item.moveSpeed : 0.0F);
			item.launchPower *= 0.9F;
			if (item.jumpVelocity != 0.0F || item.posY < 0.0F) {
				item.posY += item.jumpVelocity;
				item.jumpVelocity += GRAVITY;
				if (item.posY >= 0.0F) {
					item.posY = 0.0F;
					item.jumpVelocity = 0.0F;
				}
			}
			if (item.hp[0] <= 0.0F || item.posX < 100.0F) {
				CollectorItem gone = collectorItems[i];
				for (int j = i; j < collectorCount - 1; j++)
					collectorItems[j] = collectorItems[j + 1];
				collectorItems[--collectorCount] = gone;
				i--;
			}
		}
		// The last arrow has landed: the clear sound plays, the result panel opens and the round's
		// end (type 111) reports the score once (the panel stops these steps).
		if (scene.remaining <= 0 && scene.field.count == 0 && !scene.showingResult && !ResultScene.bgmPending) {
			ResultScene.bgmPending = true;
			NetworkFacade.sendBuy((int) positions[1]);
		}
	}
}
