package com.obreto.ms.kr.battle6;

/**
 * Costs of the tower upgrades in the tower menu, by slot: 0-2 tower upgrades (levels 1 to 50),
 * 3-5 crafted weapons (ranks 0 to 50) and 6-8 enhancements (tiers 0 to 10). Each step costs more
 * than the one before.
 */
public class TowerTables {
	public static final String[] labels = { "성벽", "포탑", "병영", "활", "창", "방패", "공격 강화", "방어 강화", "속도 강화" };
	/** Gold for the next tower upgrade, by current level - 1. */
	public static final int[] upgradeCosts = new int[49];
	/** Gold for the next craft rank, by current rank. */
	public static final int[] craftCosts = new int[50];
	/** Gold for the next enhancement tier, by slot (0-2) and current tier. */
	public static final int[][] enhanceCosts = new int[3][10];

	static {
		for (int i = 0; i < upgradeCosts.length; i++)
			upgradeCosts[i] = 100 * (i + 1) * (i + 1);
		for (int i = 0; i < craftCosts.length; i++)
			craftCosts[i] = 200 * (i + 1);
		for (int s = 0; s < 3; s++)
			for (int i = 0; i < 10; i++)
				enhanceCosts[s][i] = 1000 * (s + 1) * (i + 1);
	}
}
