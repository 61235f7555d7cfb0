/*
 * Holds static frame indices for the passive, warp and tick animations and three tuning tables.
 * Several warp and tick values (29, 61, 91, 198, 259) also appear as literals in
 * OverLevelScreen.update.
 */
package com.obreto.ms.kr.battle3;

public class LayoutConstants {
	public static final int PASSIVE_FRAME_START = 0;
	public static final int PASSIVE_FRAME_LOOP_BEGIN = 38;
	public static final int PASSIVE_FRAME_LOOP_END = 40;
	public static final int PASSIVE_FRAME_END = 240;
	public static final int WARP_FRAME_START = 0;
	public static final int WARP_FRAME_MOVE = 29;
	public static final int WARP_FRAME_ARRIVE = 31;
	public static final int WARP_FRAME_IN_END = 60;
	public static final int WARP_FRAME_OUT_START = 61;
	public static final int WARP_FRAME_OUT_END = 91;
	public static final int TICK_FRAME_LOOP = 198;
	public static final int TICK_FRAME_SHOW = 200;
	public static final int TICK_FRAME_END = 259;
	public static float[] scaleSteps = { 0.01f, 10.0f, 80.0f };
	public static int[] levelCounts = { 4, 6, 2 };
	/**
	 * Ten rows of two values. Rows 0-4 and rows 5-9 each rise in both columns.
	 */
	public static final int[][] stageTable = {
		{ 300, 500000 }, { 600, 1000000 }, { 1200, 1400000 }, { 2000, 2000000 },
		{ 3000, 3000000 }, { 600, 1000000 }, { 1200, 2000000 }, { 2500, 3000000 },
		{ 4000, 4000000 }, { 6000, 5000000 }
	};
}
