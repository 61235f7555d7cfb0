/*
 * Holds the compile-time constant DEBUG_MODE, fixed to false.
 */
package com.obreto.ms.battle;

public final class GameConfig {

	public static final boolean DEBUG_MODE = false;
}
