package com.obreto.ms.kr.result;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.ResultScene;

/**
 * The hint bubble of the collector game: after hintDelay frames it shows hint hintIndex for a
 * while, then waits again for the next one. ResultScene starts hintIndex at 10 and hintDelay at
 * 15, each with a random offset, so the first hint comes up after a short pause.
 */
public class TutorialPanel {
	static final int SHOW_FRAMES = 120;
	static final String[][] HINTS = {
		{ "화면을 눌러 조준하고 떼면 화살을 쏩니다.", "공중에 뜬 수집가는 더 멀리 날아갑니다." },
		{ "Press to aim and release to shoot.", "Collectors in the air fly farther." } };

	ResultScene scene;
	public int hintIndex;
	public int hintDelay;
	int showTimer;
	boolean paused;

	public TutorialPanel(ResultScene scene) {
		this.scene = scene;
	}

	public void reset() {
		showTimer = 0;
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void update() {
		if (paused)
			return;
		if (showTimer > 0) {
			if (--showTimer == 0) {
				hintIndex++;
				hintDelay = 300;
			}
		} else if (--hintDelay <= 0) {
			showTimer = SHOW_FRAMES;
		}
	}

	public void draw() {
		if (showTimer <= 0)
			return;
		String[] hints = HINTS[GameView.language == 0 ? 0 : 1];
		scene.camera.drawText(hints[hintIndex % hints.length], 600.0F, 620.0F, -1, 20);
	}
}
