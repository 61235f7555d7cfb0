/*
 * Static helpers that read BattleSettings' actionList and effectList to build comma-joined id and
 * key strings through MathUtil.join, compute cost and level figures from GameView.unitTable, and
 * ease or clamp float values from frame to frame. The grid helpers take a 3 by 3 array of
 * effectList indexes in which a negative entry marks an empty cell. The cost and level helpers
 * index unitTable the same way, as [unitType % 1000][unitType / 1000]. No state is kept between
 * calls.
 */
package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.battle.GameView;

public class LevelUtils
{
  /**
   * Steps a four-slot state once per call: [0] position, [1] upper bound, [2] speed, [3] target,
   * where a target of 0 means none. A target takes priority over speed: each step closes a tenth
   * of the gap, so position 0 toward 100 moves to 10, then 19, and the target clears once within
   * 0.1. Without a target, speed is added and divided by 1.5 each step until it drops to 0.01 or
   * below. The position is then held within [0, bound], and hitting either edge stops the speed.
   */
  public static void stepSpring(float[] springState)
  {
    if (springState[1] <= 0)
      springState[2] = 0;
    else
    {
      if (springState[3] != 0) // ease toward the target
      {
        springState[0] += ((springState[3] - springState[0]) / 10);
        if (Math.abs(springState[0] - springState[3]) <= 0.1f)
          springState[3] = 0;
      }
      else if (springState[2] != 0) // apply the decaying speed
      {
        springState[0] += springState[2];
        springState[2] /= 1.5f;
        if (Math.abs(springState[2]) <= 0.01f)
          springState[2] = 0;
      }
      if (springState[0] < 0)
      {
        springState[0] = 0;
        springState[2] = 0;
      }
      else if (springState[0] > springState[1])
      {
        springState[0] = springState[1];
        springState[2] = 0;
      }
    }
  }

  /**
   * Only the first lockCount entries of lockIds are read, each as an index into actionList.
   */
  static String joinItemIds(int[] lockIds, int lockCount, BattleSettings battleState)
  {
    long[] lockSlots2 = new long[lockCount];
    for (int i = 0; i < lockCount; i++)
      lockSlots2[i] = battleState.actionList.get(lockIds[i]).uid;
    return MathUtil.join(lockSlots2, ",");
  }

  /**
   * Returns the index of the first effectList entry whose lastUpdate equals the uid, or -1 when
   * none does.
   */
  static int findItemIndex(long unitUid, BattleSettings battleState)
  {
    for (int i = 0, size = battleState.effectList.size(); i < size; i++)
    {
      if (unitUid == battleState.effectList.get(i).lastUpdate)
        return i;
    }
    return -1;
  }

  /**
   * Counts effectList entries with count equal to grade that are not dead, visible or locked and
   * have a total of 0.
   */
  static int countUnitsOfKind(int grade, BattleSettings battleState)
  {
    int count = 0;
    for (int i = 0; i < battleState.effectList.size(); i++)
    {
      if (grade == battleState.effectList.get(i).count && !battleState.effectList.get(i).dead && !battleState.effectList.get(i).visible
          && !battleState.effectList.get(i).locked && battleState.effectList.get(i).total == 0)
        count++;
    }
    return count;
  }

  /**
   * The array is sized by countUnitsOfKind, so the test in this loop must stay identical to that
   * one. Otherwise the array either overflows or ends in unfilled zeros.
   */
  static String joinUnitsOfKind(int grade, BattleSettings battleState)
  {
    long[] unitUids = new long[countUnitsOfKind(grade, battleState)];
    int unitsCount = 0;
    for (int i = 0; i < battleState.effectList.size(); i++)
    {
      if (grade == battleState.effectList.get(i).count && !battleState.effectList.get(i).dead && !battleState.effectList.get(i).visible
          && !battleState.effectList.get(i).locked && battleState.effectList.get(i).total == 0)
      {
        unitUids[unitsCount] = battleState.effectList.get(i).lastUpdate;
        unitsCount++;
      }
    }
    return MathUtil.join(unitUids, ",");
  }

  /**
   * Joins the grid row by row into nine values, writing -1 for empty cells. For example, a top row
   * of {4, -1, 7} yields the lastUpdate of entry 4, then -1, then that of entry 7.
   */
  static String joinGridIds(int[][] grid, BattleSettings battleState)
  {
    String info = "";
    long[][] gridIds = new long[3][3];
    for (int y = 0; y < 3; y++)
    {
      for (int x = 0; x < 3; x++)
      {
        if (grid[y][x] >= 0)
          gridIds[y][x] = battleState.effectList.get(grid[y][x]).lastUpdate;
        else
          gridIds[y][x] = -1;
      }
    }
    info = MathUtil.join(gridIds[0], ",");
    info += ",";
    info += MathUtil.join(gridIds[1], ",");
    info += ",";
    info += MathUtil.join(gridIds[2], ",");
    return info;
  }

  /**
   * Packs each filled cell as base + count * 1000, so base 7 with count 3 gives 3007. Empty cells
   * give -1.
   */
  static String joinGridKeys(int[][] grid, BattleSettings battleState)
  {
    String info = "";
    int[][] gridKeys = new int[3][3];
    for (int y = 0; y < 3; y++)
    {
      for (int x = 0; x < 3; x++)
      {
        if (grid[y][x] >= 0)
          gridKeys[y][x] = battleState.effectList.get(grid[y][x]).base + ((battleState.effectList.get(grid[y][x]).count) * 1000);
        else
          gridKeys[y][x] = -1;
      }
    }
    info = MathUtil.join(gridKeys[0], ",");
    info += ",";
    info += MathUtil.join(gridKeys[1], ",");
    info += ",";
    info += MathUtil.join(gridKeys[2], ",");
    return info;
  }

  /**
   * Collects the lastUpdate values of the filled cells, dropping repeats and keeping first-seen
   * order. The nine-slot buffer is then copied down to its used length before joining.
   */
  static String joinDistinctIds(int[][] grid, BattleSettings battleState)
  {
    long[] uids = new long[9];
    long[] distinctUids;
    boolean exists = false;
    int uidCount = 0;
    for (int y = 0; y < 3; y++)
    {
      for (int x = 0; x < 3; x++)
      {
        if (grid[y][x] >= 0)
        {
          exists = false;
          for (int i = 0; i < uidCount; i++)
          {
            if (uids[i] == battleState.effectList.get(grid[y][x]).lastUpdate)
              exists = true;
          }
          if (!exists)
          {
            uids[uidCount] = battleState.effectList.get(grid[y][x]).lastUpdate;
            uidCount++;
          }
        }
      }
    }
    distinctUids = new long[uidCount];
    for (int i = 0; i < uidCount; i++)
      distinctUids[i] = uids[i];
    return MathUtil.join(distinctUids, ",");
  }

  /**
   * Each unit costs 100 * (tierCount + 1), plus (int)(cost * 0.3) for every star above one. For
   * example, tierCount 2 at starLevel 3 gives 300 + 2 * 90 = 480, and an extra-cost request
   * doubles the sum.
   */
  static int calcTotalCost(int[] ids, int size, BattleSettings battleState, boolean isExtraCost)
  {
    int value = 0, cost;
    UnitSlot unit;
    StageRecord monStruct;
    for (int i = 0; i < size; i++)
    {
      unit = battleState.actionList.get(ids[i]);
      monStruct = GameView.unitTable[unit.unitType % 1000][unit.unitType / 1000];
      cost = (100 * (monStruct.tierCount + 1));
      value += cost;
      value += ((unit.starLevel - 1) * ((int) (cost * 0.3f)));
    }
    if (!isExtraCost)
      return value;
    else
      return (int) (value * 2.0f);
  }

  /**
   * rk is one-based and selects a per-rank amount from one of two GameConfig2 tables, which is
   * then multiplied by targetlevel.
   */
  static int calcBonus(int rk, int targetlevel, boolean isExtraCost)
  {
    int bonus = 0;
    if (!isExtraCost)
      bonus += (GameConfig2.LEVEL_GOLD[rk - 1] * targetlevel);
    else
      bonus += (GameConfig2.LEVEL_LIMITS[rk - 1] * targetlevel);
    return bonus;
  }

  /**
   * Uses the same per-level amount as calcTotalCost, counting only whole levels of totalExp. For
   * example, 650 exp at 200 per level adds 3, so starLevel 2 reaches 5. The result is true once
   * that reaches maxLevel + baseValue.
   */
  static boolean hasEnoughExp(int index, int totalExp, BattleSettings battleState)
  {
    UnitSlot unit = battleState.actionList.get(index);
    StageRecord monStruct = GameView.unitTable[unit.unitType % 1000][unit.unitType / 1000];
    int expPerLevel = 100 * (monStruct.tierCount + 1);
    int possibleLevel = (unit.starLevel + (totalExp / expPerLevel));
    return !(possibleLevel < (monStruct.maxLevel + unit.baseValue));
  }

  /**
   * Moves a toward gap * speed by one multiplier-th of the distance, or by 1 when the distance is
   * no more than multiplier, and snaps to the target instead of passing it. For example, a = 0,
   * target 100 and multiplier 4 gives 25.
   */
  public static float moveTowards(float a, float gap, float speed, int multiplier)
  {
    float b = (gap * speed);
    if (a > b)
    {
      if (a - b > multiplier)
        a -= ((a - b) / multiplier);
      else
        a -= 1.0f;
      if (a <= b)
        a = b;
    }
    else if (a < b)
    {
      if (b - a > multiplier)
        a += ((b - a) / multiplier);
      else
        a += 1.0f;
      if (a >= b)
        a = b;
    }
    return a;
  }

  /**
   * When reversed, a is rounded, with a fraction of exactly 0.5 rounding down, and then held in
   * [0, gap - clamp]. Otherwise it is left unrounded and held in [-(clamp - 1), gap - 1]. For
   * example, clamp 3 and gap 10 give [-2, 9].
   */
  public static float clampRounded(float a, int clamp, int gap, boolean isReversed)
  {
    if (isReversed)
    {
      // round value
      if (a - ((int) a) > 0.5f)
        a = ((int) a) + 1;
      else
        a = ((int) a);

      // clamp value
      if (a < 0.0f)
        a = 0.0f;
      else if (a >= gap - clamp)
        a = gap - clamp;
    }
    else
    {
      // clamp value
      if (a < -(clamp - 1))
        a = -(clamp - 1);
      else if (a >= gap - 1)
        a = gap - 1;
    }
    return a;
  }
}
