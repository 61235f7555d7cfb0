package com.obreto.ms.battle;

/**
 * Guild war tables, indexed by division (0-3) unless noted: the four divisions, their field
 * layouts and the points, bonuses and labels that the war screens and the war battle show.
 */
public class GameData {
	public static final String[] divisionNames = { "브론즈", "실버", "골드", "다이아" };
	/** Points a side starts with; the bars show what the other side has taken away. */
	public static final int[] maxPoints = { 1000, 2000, 3000, 5000 };
	/** Cells on a division's field. */
	public static final int[] slotCounts = { 10, 15, 20, 25 };
	/** Cells of each field layout; a layout is found by its cell count (BattleHelper.findSlotIndex). */
	public static final int[] slotIds = { 10, 15, 20, 25 };
	/** Row widths {cells} of each layout, five rows at most; the rows add up to slotIds. */
	public static final int[][][] rowSizes = {
		{ { 2 }, { 2 }, { 2 }, { 2 }, { 2 } },
		{ { 3 }, { 3 }, { 3 }, { 3 }, { 3 } },
		{ { 4 }, { 4 }, { 4 }, { 4 }, { 4 } },
		{ { 5 }, { 5 }, { 5 }, { 5 }, { 5 } } };
	/** Ranking groups of a division: {guilds in the group, medal bonus}. */
	public static final int[][][] groupTable = {
		{ { 3, 30 }, { 5, 20 }, { 10, 10 } },
		{ { 3, 50 }, { 5, 30 }, { 10, 20 } },
		{ { 3, 70 }, { 5, 50 }, { 10, 30 } },
		{ { 3, 100 }, { 5, 70 }, { 10, 50 } } };
	public static final int[] winBonuses = { 10, 20, 30, 50 };
	public static final int[] medalRewards = { 1, 2, 3, 5 };
	/** Height of each division's ranking list, for the scroll limit. */
	public static final float[] listHeights = { 900.0F, 1100.0F, 1300.0F, 1500.0F };
	public static final String[] rankTabNames = { "전체", "브론즈", "실버", "골드" };
	public static final String[] roundTabNames = { "1라운드", "2라운드", "3라운드", "결승" };
	public static final String[] menuButtonNames = { "진지", "편성", "순위", "보상" };
	/** War states a leader can switch to, by WarView.selectedSquad. */
	public static final String[] stateNames = { "공격", "수비", "대기", "휴전" };
	/** Card positions {x, y} of the six heroes on each side of the war battle, and the rival's leader. */
	public static final float[][] leftSlotPos = { { 40, 120 }, { 40, 220 }, { 40, 320 }, { 140, 120 }, { 140, 220 }, { 140, 320 } };
	public static final float[][] rightSlotPos = { { 1060, 120 }, { 1060, 220 }, { 1060, 320 }, { 960, 120 }, { 960, 220 }, { 960, 320 }, { 1010, 420 } };
}
