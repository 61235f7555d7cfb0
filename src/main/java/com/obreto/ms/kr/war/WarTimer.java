package com.obreto.ms.kr.war;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;

/**
 * Time left in the current guild war phase, counted to the server's deadline
 * (GameView.serverDeadline, from the server time reply) on the game clock.
 */
public class WarTimer {
	public static long remaining() {
		return GameView.serverDeadline - GameView.nowMillis;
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
