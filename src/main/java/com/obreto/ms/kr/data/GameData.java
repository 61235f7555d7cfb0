package com.obreto.ms.kr.data;

/**
 * Guild raid tables. Raids come in four tiers of five levels; raidHp and raidPower are indexed
 * tier * 5 + level. slotLevels holds the training rooms by level: {gold, exp, time in minutes,
 * members, gold per second in thousandths}.
 */
public class GameData {
	public static final String[][] raidNames = {
		{ "오크 족장", "트롤 왕", "골렘", "드래곤" },
		{ "Orc Chief", "Troll King", "Golem", "Dragon" } };
	/** The boss's health, the same table the raid's battle reads (its stageScale). */
	public static final int[] raidHp = GameTableData.evolveCosts;
	public static final int[] raidPower = new int[20];
	public static final int[][] slotLevels = new int[41][5];

	static {
		for (int i = 0; i < 20; i++) {
			raidPower[i] = 1000 * (i + 1) * (i / 5 + 1);
		}
		for (int level = 0; level < slotLevels.length; level++) {
			slotLevels[level][0] = 1000 * (level + 1);
			slotLevels[level][1] = 100 * (level + 1);
			slotLevels[level][2] = 60 + level * 10;
			slotLevels[level][3] = 1 + level / 10;
			slotLevels[level][4] = 10 + level;
		}
	}
}
