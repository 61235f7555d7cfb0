/*
 * Base for the mini-games the manager runs: each hook here is empty for a subclass to override.
 * frame holds the current level, 0 to 4, which the manager reads to pick rewards and to decide
 * when the run ends.
 */
package com.obreto.ms.kr.minigame;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.TextRenderer;

public class MiniGame {
   ImageSheet sprites;
   SpriteList effects;
   protected boolean active = false;
   protected int frame;
   protected int stageLevel;
   protected MiniGameManager manager;
   protected SpriteRenderer graphics;
   protected TextRenderer canvas;

   public MiniGame(MiniGameManager manager) {
      this.manager = manager;
      this.graphics = manager.graphics;
      this.canvas = manager.canvas;
   }

   public void reset() {
   }

   public void loadResources() {
   }

   public void unloadResources() {
   }

   public void startRound() {
   }

   public void draw() {
   }

   public void update() {
   }

   public void endRound() {
   }

   public void onTouch(float x, float y) {
   }

   public void nextFrame() {
      // Wraps after level 4, so the sequence runs 0, 1, 2, 3, 4, 0.
      if(this.frame >= 4) {
         this.frame = 0;
      } else {
         ++this.frame;
      }

   }

   public void resetFrame() {
      this.frame = 0;
   }

   public int getFrame() {
      return this.frame;
   }
}
