package com.obreto.ms.kr.config;

/**
 * Timing of a unit's revive in the boss battle: the revive counter starts at 1, the unit is up
 * again at 18, drops back to the ground until 100, and the revive ends at maxFrame.
 */
public class ReviveTiming {
	public static final int maxFrame = 120;
}
