package com.obreto.ms.kr.ui;

public class AnimState {
  public float posX;
  public float posY;
  float alpha;
  float speedX;
  float speedY;
  float friction;
  float scaleX;
  int timer;
  int frameIndex;
  int frameCount;
  int loopCount;
  int hitCount;
  int state;
  public int columns;
  public int rows;
  public boolean flipped;
  public int[] soundIds;
  public int[] effectIds;

  public AnimState() {
    // Both arrays always start with four slots, all zero.
    soundIds = new int[4];
    effectIds = new int[4];
  }
}
