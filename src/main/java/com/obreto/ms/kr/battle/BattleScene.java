package com.obreto.ms.kr.battle;

/**
 * Layout and timing shared by every battle mode. groundY is the ground line: each battle sets it
 * when it starts (488 for the stage battle) and units, shots and effects are placed relative to it.
 * The tables are indexed [captain][row] (skill schedules) or [language][line] (speech).
 */
public class BattleScene {
	/** Ground line in design pixels; set by the scene that starts a battle. */
	public static int groundY = 488;

	/** Lane and button rectangles {x, y, width, height}; 0-10 are the stage battle's lanes. */
	public static final float[][] slotRects = {
		{ 20, 520, 100, 100 }, { 130, 520, 100, 100 }, { 240, 520, 100, 100 },
		{ 1150, 520, 110, 110 }, { 360, 520, 100, 100 }, { 470, 520, 100, 100 },
		{ 580, 520, 100, 100 }, { 690, 520, 100, 100 }, { 800, 520, 100, 100 },
		{ 910, 520, 100, 100 }, { 1020, 520, 100, 100 } };

	/** Banner keyframes: fade in until [1], hold, fade out from [2] to [3], end at [3]. */
	public static final int[] fanfareTimes = { 0, 10, 70, 80 };
	/** Banner x at each keyframe of fanfareTimes: slides in, holds, slides out. */
	public static final float[] fanfarePositions = { -380, 0, 0, -380 };

	/** Last banner frame of the stage-clear animation for 1, 2 and 3 stars; [3] ends the fade. */
	public static final int[] starFrames = { 40, 60, 80, 100 };

	/** Frames a unit's hp bar stays shown after a hit. */
	public static final int hpBarDuration = 60;
	/** Frames a unit flashes white after a hit. */
	public static final int hitFlashFrames = 6;

	/** Skill hit schedule per captain: rows {animation step, hit mode, power}; six rows each. */
	public static final int[][][] skillHits = {
		{ { 10, 0, 100 }, { 20, 0, 100 }, { 30, 1, 150 }, { 40, 0, 100 }, { 50, 1, 150 }, { 60, 2, 200 } },
		{ { 12, 0, 120 }, { 24, 1, 120 }, { 36, 0, 120 }, { 48, 1, 160 }, { 60, 0, 120 }, { 72, 2, 220 } },
		{ { 8, 0, 90 }, { 16, 0, 90 }, { 24, 1, 140 }, { 32, 0, 90 }, { 40, 1, 140 }, { 48, 2, 180 } } };

	/** Unit ids that the tutorial places in each lane. */
	public static final int[] tutorialUnits = { 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20 };

	/** What soldiers say in battle, [language][line]. */
	public static final String[][] soldierLines = {
		{ "돌격!", "밀리지 마라!", "이겨야 한다!", "간다!" },
		{ "Charge!", "Hold the line!", "We must win!", "Here I go!" } };
	/** What generals say in battle, [language][line]. */
	public static final String[][] generalLines = {
		{ "나를 따르라!", "적을 물리쳐라!", "승리는 우리 것이다!" },
		{ "Follow me!", "Drive them back!", "Victory is ours!" } };
	/** What the lobby units say while idle, [language][line]. */
	public static final String[][] battleTexts = {
		{ "출전 준비 완료!", "오늘도 힘내자!", "언제든 싸울 수 있다!" },
		{ "Ready for battle!", "Let's do our best today!", "Ready to fight any time!" } };

	// The same constant tables under the names that the other battle modes read them by.
	public static final int[] thresholds = fanfareTimes;
	public static final float[] scaleTable = fanfarePositions;
	public static final int hitFlashTime = hpBarDuration;
	public static final int blockTime = hpBarDuration;
	public static final int hitDisplayTime = hitFlashFrames;
	public static final int defaultCount = hitFlashFrames;
	public static final int frameCount = hitFlashFrames;
	public static final int[][][] skillSchedule = skillHits;
	public static final int[][][] sequenceEvents = skillHits;
	public static final int[][][] eventTable = skillHits;
	public static final String[][] voiceLines = soldierLines;
	public static final String[][] messages = soldierLines;
	public static final String[][] voiceLinesAlt = generalLines;
	public static final int[][][] skillSteps = skillHits;
	/** Top of the HUD panel of the lane battle (battle2), set when it resets. */
	public static int hudY = 487;
}
