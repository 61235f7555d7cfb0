/*
 * Holds the tables for a chapter screen, including reward labels, localized messages and dialogue,
 * screen positions, rectangles and score thresholds. It also has two methods that read
 * per-difficulty star progress in BattleSettings. updateCurrentStage writes buffTable and
 * debuffTable for the difficulty in WorldMapScreen.difficulty. In modes B and C it reads the
 * buffTable row of the mode just below, so that mode must be updated first. sumStarsInRange totals
 * stars over one group of sortGroupSize stages.
 */
package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;

public class QuestUtil
{
  /**
   * Values compared against WorldMapScreen.difficulty, and also used as the first index of the
   * per-difficulty tables.
   */
  static final int modeA = 0, modeB = 1, modeC = 2;
  
  public static final int noIndex = -1;
  public static final int stateLocked = 0;
  public static final int stateOpen = 1;
  public static final int stateCleared = 2;

  public static final int sortGroupSize = 10;
  /**
   * Works out to 12.
   */
  public static final int maxSlots = sortGroupSize + 2;
  public static final int rewardNone = 0;
  public static final int rewardOne = 1;
  public static final int rewardTwo = 2;
  public static final int rewardThree = 3;

  public static final int timeLimit = 60;
  public static final int shortTimeLimit = 30;
  public static final int cardSlots = 22;

  /**
   * Has 23 entries, the same as each row of rewardNames, and is nonzero at every third index
   * starting from 2.
   */
  public static final int[] chapterStarLevels = { 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 4, 0, 0, 5, 0, 0, 6, 0, 0, 7, 0, 0 };
  /**
   * Four rows, each with 23 labels.
   */
  public static final String[][] rewardNames = new String[][]
  {
    { "보석 300개", "보석 300개", "6성 룬 확정권 1장", "보석 350개", "보석 350개", "6성 히어로 확정권 1장", "보석 400개", "보석 400개", "7성 패시브룬 확정권 1장", "보석 450개", "보석 450개",
        "S급 히어로 확정권 1장", "보석 500개", "보석 500개", "10+1 룬 뽑기권 1장", "보석 550개", "보석 550개", "10+1 히어로 뽑기권 1장", "보석 600개", "보석 600개",
        "S급 7성 만렙 뽑기권 1장", "보석 700개", "보석 700개" },
    { "보석 400개", "보석 400개", "6성 룬 확정권 2장", "보석 450개", "보석 450개", "6성 히어로 확정권 2장", "보석 500개", "보석 500개", "7성 패시브룬 확정권 2장", "보석 550개", "보석 550개",
        "S급 히어로 확정권 2장", "보석 600개", "보석 600개", "10+1 룬 뽑기권 2장", "보석 650개", "보석 650개", "10+1 히어로 뽑기권 2장", "보석 700개", "보석 700개",
        "S급 7성 만렙 뽑기권 2장", "보석 800개", "보석 800개" },
    { "보석 500개", "보석 500개", "6성 룬 확정권 2장", "보석 550개", "보석 550개", "6성 히어로 확정권 2장", "보석 600개", "보석 600개", "7성 패시브룬 확정권 2장", "보석 650개",
        "보석 650개", "S급 히어로 확정권 2장", "보석 700개", "보석 700개", "10+1 룬 뽑기권 2장", "보석 750개", "보석 750개", "10+1 히어로 뽑기권 2장", "보석 800개",
        "보석 800개", "S급 7성 만렙 뽑기권 2장", "보석 900개", "보석 900개" },
    { "보석 500개", "보석 500개", "6성 룬 확정권 3장", "보석 550개", "보석 550개", "6성 히어로 확정권 3장", "보석 600개", "보석 600개", "7성 패시브룬 확정권 3장", "보석 650개",
        "보석 650개", "S급 히어로 확정권 3장", "보석 700개", "보석 700개", "10+1 룬 뽑기권 3장", "보석 750개", "보석 750개", "10+1 히어로 뽑기권 3장", "보석 800개",
        "보석 800개", "S급 7성 만렙 뽑기권 3장", "보석 900개", "보석 900개" },
  };
  /**
   * Indexed by language, with the second entry in English. The $ sequences are markup tokens
   * inside the text.
   */
  public static String[] messages = new String[]
  {
    "챕터에 모든 별을 모으면$n$06선물을 $01받을 수 있습니다.",
    "$06Gift$01 is available $nif you collect all stars in the chapter.",
  };
  /**
   * Indexed as [language][line pair][variant], with four pairs of two variants per language.
   */
  public static String[][][] dialogues = new String[][][]
  {
    { { "어서와", "왜 지금 왔니?" }, { "하", "후" }, { "하하하", "후후후" }, { "어지러워", "귀찮게 하지마" } },
    { { "Welcome", "Why did you$ncome so late?" }, { "Ha", "Phew" }, { "Hahaha", "Hehehe" }, { "I’m dizzy.", "Please don’t$nbother me" } }
  };
  public static int[][] positions = new int[][]
  {
    { 50, 310 }, { 304, 189 }, { 555, 162 }, { 940, 134 }, { 1024, 560 }, { 368, 610 },
  };
  /**
   * Two rows of seven number pairs each.
   */
  public static int[][][] rangeTable = new int[][][] { { { 0, 28 }, { 30, 89 }, { 90, 189 }, { 190, 239 }, { 198, 229 }, { 240, 273 }, { 274, 317 } },
    { { 0, 29 }, { 31, 89 }, { 91, 205 }, { 206, 255 }, { 214, 245 }, { 256, 289 }, { 290, 333 } }, };
  // { x1, y1, x2, y2 }
  public static int[][] rectangles = new int[][]
  {
    { 542, 535, 776, 535 },
    { 867, 282, 1052, 420 },

    { 442, 313, 659, 313 },
    { 882, 303, 1067, 441 },

    { 318, 381, 487, 260 },
    { 883, 472, 1039, 354 },

    { 603, 261, 761, 377 },
    { 225, 437, 401, 305 },

    { 766, 550, 903, 440 },
    { 873, 269, 1031, 385 },

    { 542, 535, 776, 535 },
    { 867, 282, 1052, 420 },

    { 442, 313, 659, 313 },
    { 882, 303, 1067, 441 },

    { 318, 381, 487, 260 },
    { 883, 472, 1039, 354 },

    { 603, 261, 761, 377 },
    { 225, 437, 401, 305 },

    { 766, 550, 903, 440 },
    { 873, 269, 1031, 385 },

    { 542, 535, 776, 535 },
    { 867, 282, 1052, 420 },
  };

  /**
   * 22 rows of four values, each starting at 0.
   */
  public static int[][] stageScores = new int[][] { { 0, 59, 61, 100 },
      { 0, 38, 40, 79 },
      { 0, 38, 40, 79 },
      { 0, 38, 40, 79 },
      { 0, 49, 50, 89 },
      { 0, 48, 50, 97 },
      { 0, 48, 50, 89 },
      { 0, 44, 46, 85 },
      { 0, 19, 21, 60 },
      { 0, 48, 50, 104 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
      { 0, 39, 40, 79 },
  };

  /**
   * Runs once for each of the two second-index rows. The stage defaults to slotCount, meaning
   * nothing found, with debuffTable set to slotCount / 10 - 1. Otherwise the first stage with no
   * stars is stored. In mode B or C that stage steps back by one when its group of ten is at or
   * past the group reached in the mode below. For example, if mode A reached 23, a mode B stage of
   * 25 in group 2 becomes 24.
   */
  public static void updateCurrentStage(BattleSettings battleState)
  {
    for (int i = 0; i < 2; i++)
    {
      battleState.buffTable[WorldMapScreen.difficulty][i] = GameView.slotCount;
      battleState.debuffTable[WorldMapScreen.difficulty][i] = (battleState.buffTable[WorldMapScreen.difficulty][i] / QuestUtil.sortGroupSize) - 1;
      for (int j = 0; j < GameView.slotCount; j++)
      {
        if (battleState.stageStars[WorldMapScreen.difficulty][i][j] <= 0)
        {
          // a harder mode may not pass the group reached in the mode before it
          if ((WorldMapScreen.difficulty == modeC && ((j / sortGroupSize) >= (battleState.buffTable[1][i] / sortGroupSize)))
            || (WorldMapScreen.difficulty == modeB && ((j / sortGroupSize) >= (battleState.buffTable[0][i] / sortGroupSize))))
            battleState.buffTable[WorldMapScreen.difficulty][i] = j - 1;
          else
            battleState.buffTable[WorldMapScreen.difficulty][i] = j;
          // Integer division, so stage 24 gives 2, and a stepped-back stage of -1 gives 0.
          battleState.debuffTable[WorldMapScreen.difficulty][i] = battleState.buffTable[WorldMapScreen.difficulty][i] / sortGroupSize;
          // Setting j to slotCount ends the scan after the first empty stage.
          j = GameView.slotCount;
        }
      }
    }
  }

  /**
   * Here i is the first stage of the group and j is the difficulty. Values below 4 count as they
   * are, and anything from 4 up counts 2, so nine stages of 3 and one of 5 sum to 29.
   */
  public static int sumStarsInRange(BattleSettings battleState, int i, int j)
  {
    int value = 0;
    for (int l = i; l < i + sortGroupSize; l++)
      if (battleState.stageStars[j][battleState.heroIndex][l] < 4)
        value += battleState.stageStars[j][battleState.heroIndex][l];
      else
        value += 2;
    return value;
  }
}
