package com.obreto.ms.kr.war;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.kr.network.NetworkWatchdog;

/**
 * Time left in the current guild war phase, counted to the phase's time that the ping state hands
 * (NetworkWatchdog.lastSeenTime) on the game clock, as the war menu counts it (BattleHelper).
 */
public class WarTimer {
	public static long remaining() {
		return NetworkWatchdog.lastSeenTime - GameView.nowMillis;
	}

	/** The time left as the war screens show it, for example 01:02:03. */
	public static String remainingText() {
		long left = remaining();
		return MathUtil.formatRemaining(left < 0 ? 0 : left);
	}

	/** Once the deadline of the battle phase has passed, the results are being settled. */
	public static boolean isSettling() {
		return remaining() <= 0;
	}
}
