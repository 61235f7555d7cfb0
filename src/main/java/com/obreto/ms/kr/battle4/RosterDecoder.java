package com.obreto.ms.kr.battle4;

/**
 * Puts back the board that a replayed arena battle saved (BattleInfo.scratchBoard) once the
 * arena shows its hall again.
 */
public class RosterDecoder {
	public static void decodeRoster(PlayerProfile target, PlayerProfile saved) {
		PlayerProfile.copyFrom(target, saved);
	}
}
