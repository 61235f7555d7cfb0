package com.obreto.ms.kr.battle;

import com.landetix.graphics.ImageSheet;

/**
 * A HUD sprite sheet with a draw position per frame. ids[0..count) lists the frame ids that are
 * present; BattleScene2 looks a frame up by id and skips drawing when it is missing.
 */
public class SpriteGroup {
	public ImageSheet sheet;
	public float[][] positions;
	public int[] ids;
	public int count;
}
