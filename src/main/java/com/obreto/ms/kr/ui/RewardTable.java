package com.obreto.ms.kr.ui;

/** Player level each of the ten level rewards needs (index 1 to 10; 0 is unused). */
public class RewardTable {
    public static final int[] requiredLevels = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
}
