package com.obreto.ms.kr.ui;

public class AnimState {
  public float x;
  public float y;
  float alpha;
  float speedX;
  float speedY;
  float friction;
  float scaleX;
  int timer;
  int frame;
  int frameCount;
  int loopCount;
  int hitCount;
  int state;
  public int columns;
  public int rows;
  public boolean flipped;
  public int[] soundIds;
  public int[] effectIds;
  /** Walkers (world map NPCs, friend units): first and last frame of the playing animation. */
  public int[] frames = new int[4];
  /** The two ends (x, y, x, y) that a walker (world-map NPC, lobby or friend unit) walks between, and how far it has walked. */
  public float[] path = new float[4];
  public float walked;
  public int moveState;
  public int effectTimer;
  public int npcId;
  public int target;

  public AnimState() {
    // Both arrays always start with four slots, all zero.
    soundIds = new int[4];
    effectIds = new int[4];
  }
}
