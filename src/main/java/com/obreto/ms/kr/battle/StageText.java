/*
 * Builds the text shown on battle screens and keeps a static pool of strings that are later
 * referred to by index. One of the three init methods sets the title and replaces the pool with an
 * empty array of 500 or 100 slots, and internText then fills that pool without duplicates.
 * Separately, buildObjectiveText sets submissionStatus and submissionResult from the save data and
 * the chapter quest table, for language 0 or 1.
 */
package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.BattleStage;
import com.obreto.ms.battle.CartoonScene;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.kr.ui.CellTriple;
import com.obreto.ms.kr.ui.NpcOption;
import com.obreto.ms.kr.ui.WorldMapScreen;

public class StageText {
	/**
	 * The number of filled pool slots, which is also the index where the next new string is
	 * stored.
	 */
	public static int textCount;
	public static String stageTitle;
	public static String[] textPool;
	/**
	 * These seven slots are written only by formatNumbers(int[]).
	 */
	public static String[] numberStrings = new String[7];
	public static String autoBattleNote;
	public static String submissionStatus;
	public static String submissionResult;

	/**
	 * Each of the first seven entries is turned into decimal text by string concatenation, so data
	 * needs at least seven entries.
	 */
	public static void formatNumbers(int[] data) {
		numberStrings[0] = "" + data[0];
		numberStrings[1] = "" + data[1];
		numberStrings[2] = "" + data[2];
		numberStrings[3] = "" + data[3];
		numberStrings[4] = "" + data[4];
		numberStrings[5] = "" + data[5];
		numberStrings[6] = "" + data[6];
	}

	static void initStageText() {
		// The number follows the "$18" token with no separator, so stageIndex 2 yields "Stage
		// $183".
		stageTitle = "Stage $18" + (Screen.stageIndex + 1);
		// Only languages 0 and 1 set the note; any other language keeps whatever note was set
		// before.
		switch (GameView.language) {
			case 0:
				autoBattleNote = "- \uc790\ub3d9\uc804\ud22c - \uc790\ub3d9\uc804\ud22c\uc911\uc5d0\ub294 \ucd1d \ubc1c\uc0ac\uc18d\ub3c4\uac00 \ub290\ub824\uc9d1\ub2c8\ub2e4.";
				break;
			case 1:
				autoBattleNote = "- Auto battle - Shooting speed in auto battle is slower.";
				break;
		}
		textCount = 0;
		textPool = null;
		// Replacing the array drops every interned string, so indices handed out before this call
		// no longer point to them.
		textPool = new String[500];
	}

	public static void initChapterText() {
		// This uses currentSlot rather than stageIndex and leaves autoBattleNote untouched.
		stageTitle = "Chapter $18" + (BattleStage.currentSlot + 1);
		textCount = 0;
		textPool = null;
		textPool = new String[500];
	}

	public static void initTextPool() {
		textCount = 0;
		textPool = null;
		// The pool here has only 100 slots, and internText never grows the array.
		textPool = new String[100];
	}

	public static void buildObjectiveText(int stageIdx, boolean skipDetail) {
		// Both strings start empty, and the difficulty and empty-row returns below leave them that
		// way.
		submissionStatus = "";
		submissionResult = "";
		if (WorldMapScreen.difficulty >= 1) {
			return;
		}
		CellTriple stageOption = GameView.saveData.cellGrid[GameView.saveData.heroIndex][stageIdx];
		if (stageOption.row == 0) {
			return;
		}
		switch (GameView.language) {
			case 0: {
				submissionStatus = "\uc11c\ube0c\ubbf8\uc158";
				// A column of 3 or more counts as finished, so for these two languages only
				// columns 0 to 2 reach the quest lookup.
				if (stageOption.column >= 3) {
					submissionResult = "\uc644\ub8cc";
					return;
				}
				break;
			}
			case 1: {
				submissionStatus = "Submission";
				if (stageOption.column >= 3) {
					submissionResult = "complete";
					return;
				}
				break;
			}
		}
		NpcOption option = GameView.chapterQuests[stageIdx].quests[stageOption.column];
		switch (GameView.language) {
			case 0: {
				// When skipDetail is true, the status keeps the short label set above rather than
				// the label-and-stage form.
				if (!skipDetail) {
					submissionStatus = "\uc11c\ube0c\ubbf8\uc158: " + option.label + "\uc2a4\ud14c\uc774\uc9c0";
				}
				int targetIdx = option.targetId;
				switch (option.kind) {
					case 0: {
						// Progress is capped at the target: a value of 7 with target 5 shows
						// "5/5", and a value of 3 shows "3/5". Every kind below uses the same cap.
						if (stageOption.value > option.targetCount) {
							submissionResult = "\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 " + option.targetCount + "/" + option.targetCount;
						} else {
							submissionResult = "\uc2a4\ud14c\uc774\uc9c0 \ud074\ub9ac\uc5b4 " + stageOption.value + "/" + option.targetCount;
						}
						break;
					}
					case 1: {
						// targetId packs two indices: the remainder by 1000 is the first index and
						// the quotient is the second, so 2015 reads unitTable[15][2].
						StageRecord unitInfo = GameView.unitTable[targetIdx % 1000][targetIdx / 1000];
						if (stageOption.value > option.targetCount) {
							submissionResult = unitInfo.name + " \ucc98\uce58 " + option.targetCount + "/" + option.targetCount;
						} else {
							submissionResult = unitInfo.name + " \ucc98\uce58 " + stageOption.value + "/" + option.targetCount;
						}
						break;
					}
					case 2: {
						// targetId 0 uses a fixed label, while any other value n names chapter
						// entry n-1, so 3 reads chapterNames[language][2].
						switch (targetIdx) {
							case 0: {
								if (stageOption.value > option.targetCount) {
									submissionResult = "\uc678\uacc4\uc778 \ucc98\uce58 " + option.targetCount + "/" + option.targetCount;
								} else {
									submissionResult = "\uc678\uacc4\uc778 \ucc98\uce58 " + stageOption.value + "/" + option.targetCount;
								}
								break;
							}
							default: {
								if (stageOption.value > option.targetCount) {
									submissionResult = CartoonScene.chapterNames[GameView.language][targetIdx - 1] + " \ucc98\uce58 " + option.targetCount + "/" + option.targetCount;
								} else {
									submissionResult = CartoonScene.chapterNames[GameView.language][targetIdx - 1] + " \ucc98\uce58 " + stageOption.value + "/" + option.targetCount;
								}
								break;
							}
						}
						break;
					}
					case 3: {
						if (stageOption.value > option.targetCount) {
							submissionResult = "\ub9c9\ud0c0 \ub2ec\uc131 " + option.targetCount + "/" + option.targetCount;
						} else {
							submissionResult = "\ub9c9\ud0c0 \ub2ec\uc131 " + stageOption.value + "/" + option.targetCount;
						}
						break;
					}
				}
				break;
			}
			// This branch mirrors the one above with English text. A kind outside 0 to 3 leaves
			// submissionResult empty in either language.
			case 1: {
				if (!skipDetail) {
					submissionStatus = "Submission: " + option.label + "stage";
				}
				int targetIdx = option.targetId;
				switch (option.kind) {
					case 0: {
						if (stageOption.value > option.targetCount) {
							submissionResult = "stage clear " + option.targetCount + "/" + option.targetCount;
						} else {
							submissionResult = "stage clear " + stageOption.value + "/" + option.targetCount;
						}
						break;
					}
					case 1: {
						StageRecord unitInfo = GameView.unitTable[targetIdx % 1000][targetIdx / 1000];
						if (stageOption.value > option.targetCount) {
							submissionResult = "Kill " + unitInfo.name + " " + option.targetCount + "/" + option.targetCount;
						} else {
							submissionResult = "Kill " + unitInfo.name + " " + stageOption.value + "/" + option.targetCount;
						}
						break;
					}
					case 2: {
						switch (targetIdx) {
							case 0: {
								if (stageOption.value > option.targetCount) {
									submissionResult = "Defeat the Alien " + option.targetCount + "/" + option.targetCount;
								} else {
									submissionResult = "Defeat the Alien " + stageOption.value + "/" + option.targetCount;
								}
								break;
							}
							default: {
								if (stageOption.value > option.targetCount) {
									submissionResult = "Kill " + CartoonScene.chapterNames[GameView.language][targetIdx - 1] + " " + option.targetCount + "/" + option.targetCount;
								} else {
									submissionResult = "Kill " + CartoonScene.chapterNames[GameView.language][targetIdx - 1] + " " + stageOption.value + "/" + option.targetCount;
								}
								break;
							}
						}
						break;
					}
					case 3: {
						if (stageOption.value > option.targetCount) {
							submissionResult = "Achieve Last Hit " + option.targetCount + "/" + option.targetCount;
						} else {
							submissionResult = "Achieve Last Hit " + stageOption.value + "/" + option.targetCount;
						}
						break;
					}
				}
				break;
			}
		}
	}

	// Returns the pool index of the text, appending it when not yet present.
	public static int internText(String text) {
		int i = 0;
		// The scan compares content with compareTo, so equal strings held in different objects
		// still match. Each call makes up to textCount comparisons.
		while (i < textCount) {
			if (textPool[i].compareTo(text) == 0) {
				return i;
			}
			++i;
		}
		// Example: with the pool ["a","b"], interning "b" returns 1, while "c" is stored at index
		// 2, textCount becomes 3 and 2 is returned.
		textPool[textCount] = text;
		i = textCount;
		++textCount;
		return i;
	}

	/** The boss and arena battles intern a unit's name under this name (internText). */
	public static int formatNumbers(String text) {
		// A String argument selects this overload and an int[] selects the other, so this version
		// never touches numberStrings.
		return internText(text);
	}
}
