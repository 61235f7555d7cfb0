package com.obreto.ms.kr.battle6;

import com.obreto.ms.kr.ui.GameConfig2;

/** The price of a hero by its tier, as the hero cards' price footer reads it (GameConfig2). */
public class BattleTable {
	public static final int[] amounts = GameConfig2.TIER_PRICES;
}
