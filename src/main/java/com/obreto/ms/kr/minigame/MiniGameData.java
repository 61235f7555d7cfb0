/*
 * Per-game tables indexed by game type 0 to 4: a reward item name, five reward amounts by level, a
 * touch hint and an attempt limit. drawStages and drawResult read the first two.
 */
package com.obreto.ms.kr.minigame;

public class MiniGameData {
   public static String[] itemNames = new String[]{"골드", "슈퍼 경험치", "슈퍼 골드", "보석", "초월석"};
   public static int[][] rewardAmounts = new int[][]{{2500, 5000, 7500, 10000, 15000}, {10, 20, 30, 40, 50}, {10, 20, 30, 40, 50}, {50, 100, 150, 200, 300}, {5, 10, 15, 20, 30}};
   public static String[] hintTexts = new String[]{"날아오는 물체가 조석 위로 지나갈 때 터치해서 손으로 잡으세요.", "게이지가 흰색 영역에 있을 때 화면을 터치해서 주먹을 날리세요.", "UFO가 화면 안에 들어오면 화면을 터치해서 사진을 찍으세요.", "야구공이 원안에 들어오면 화면을 터치해서 치세요.", "조준이 공을 던지면 화면을 터치해서 공을 막으세요."};
   public static int[] attemptLimits = new int[]{10, 7, 8, 6, 9};
}
