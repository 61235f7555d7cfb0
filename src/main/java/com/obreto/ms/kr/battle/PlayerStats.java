package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.GameView;

/** The player's figures that the lobby reads from the save data. */
public class PlayerStats {
	/** The level of the captain that is played (the save data's per-captain level). */
	public static int getLevel() {
		return GameView.saveData.directions[GameView.saveData.heroIndex];
	}
}
