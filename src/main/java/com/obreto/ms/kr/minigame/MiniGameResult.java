/*
 * Draws the five-level reward strip and the intro, win, lose and result screens, and runs the
 * timers that sequence a run. updateAnim runs once per tick. timer counts 0 to 194 for the intro
 * and then calls beginRound. A win runs timer from 195 to 249 and then advances through the
 * manager, or at level 4 opens the result. A loss runs 250 to 304 and opens the result.
 * resultTimer then counts to 50 to stage the result text and gate dismissal. level follows the
 * game's frame.
 */
package com.obreto.ms.kr.minigame;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.TextRenderer;

public class MiniGameResult {
   ImageSheet uiSprites;
   SpriteList uiEffects;
   int level = 0;
   int gameType = 0;
   float bounce = 0.0F;
   int bounceDir = 0;
   int timer = 0;
   int resultTimer = 0;
   boolean showingIntro = false;
   boolean winAnim = false;
   boolean loseAnim = false;
   boolean resultShown = false;
   MiniGameManager manager;
   SpriteRenderer graphics;
   TextRenderer canvas;
   GameView game;

   public MiniGameResult(MiniGameManager manager) {
      this.manager = manager;
      this.graphics = manager.graphics;
      this.canvas = manager.canvas;
      this.game = manager.game;
      this.level = 0;
   }

   void setGameType(int gameType) {
      this.gameType = gameType;
   }

   boolean isShowingIntro() {
      return this.showingIntro;
   }

   boolean isWinAnimating() {
      return this.winAnim;
   }

   boolean isLoseAnimating() {
      return this.loseAnim;
   }

   boolean isResultShown() {
      return this.resultShown;
   }

   boolean isResultReady() {
      boolean ready;
      // Holds once resultTimer reaches 50; updateAnim keeps it at 50 or 51 from then on.
      if(this.resultShown && this.resultTimer >= 50) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   void resetLevel() {
      this.level = 0;
   }

   /**
    * Also clears the animation flags, so a new run starts without a stale result screen; the
    * manager calls startIntro right after.
    */
   public void loadResources() {
      this.uiSprites = new ImageSheet();
      GameView.loadImage(this.uiSprites, "ui_minigame.ida");
      this.uiEffects = new SpriteList();
      GameView.loadSprites(this.uiEffects, "ui_minigame.fda");
      this.showingIntro = false;
      this.winAnim = false;
      this.resultShown = false;
      this.loseAnim = false;
   }

   public void releaseResources() {
      if(this.uiSprites != null) {
         ResourceLoader.releaseImage(this.uiSprites);
         this.uiSprites = null;
      }

      if(this.uiEffects != null) {
         ResourceLoader.releaseSprites(this.uiEffects);
         this.uiEffects = null;
      }

   }

   /**
    * Draws five slots 122 pixels apart. Slots up to level show their own image, and the current
    * one bobs by bounce. Later slots show image 5, and slots below level get overlay 11. In
    * doubled mode only the reached images and overlays are drawn, with no text.
    */
   public void drawStages() {
      this.canvas.setFont(1, 18, 255, 255, 255, 255);
      int reward = MiniGameData.rewardAmounts[this.gameType][0];
      int index = 0;

      while(index < 5) {
         if(this.manager.isDoubled()) {
            if(this.level >= index) {
               this.graphics.drawImage(this.uiSprites, index, index * 122 + 602, 58.0F);
            }
         } else {
            if(this.level >= index) {
               this.graphics.drawImage(this.uiSprites, index, index * 122 + 602, 58.0F);
               if(this.level == index) {
                  this.graphics.drawImage(this.uiSprites, index + 6, index * 122 + 578, 11.0F - this.bounce);
               } else {
                  this.graphics.drawImage(this.uiSprites, index + 6, index * 122 + 578, 11.0F);
               }
            } else {
               this.graphics.drawImage(this.uiSprites, 5, index * 122 + 578, 11.0F);
            }

            String itemName = MiniGameData.itemNames[this.gameType];
            if(this.level == index) {
               this.canvas.drawString(itemName, index * 122 + 628, 26.0F - this.bounce, 0, 20);
            } else {
               this.canvas.drawString(itemName, index * 122 + 628, 26.0F, 0, 20);
            }

            // Amount for this slot's level; e.g. game 0, slot 2 shows 7500.
            reward = MiniGameData.rewardAmounts[this.gameType][index];
            String amountText = new StringBuilder(String.valueOf(reward)).toString();
            if(this.level == index) {
               this.canvas.drawString(amountText, index * 122 + 628, 47.0F - this.bounce, 0, 20);
            } else {
               this.canvas.drawString(amountText, index * 122 + 628, 47.0F, 0, 20);
            }
         }

         if(this.level > index) {
            this.graphics.drawImage(this.uiSprites, 11, index * 122 + 580, 59.0F);
         }

         ++index;
      }

      // The intro plays here from timer frames 0 to 194, not in drawEffect.
      if(this.showingIntro) {
         this.graphics.drawAnimation(this.uiEffects, 0.0F, 0.0F, this.timer);
      }

   }

   /**
    * Plays the win or lose frames; startWinAnim or startLoseAnim has already set timer to 195 or
    * 250.
    */
   public void drawEffect() {
      this.graphics.drawAnimation(this.uiEffects, 0.0F, 0.0F, this.timer);
   }

   /**
    * resultLevel is the earned level, or -1 when nothing was earned. A non-negative value shows
    * the success screen, whose parts appear in stages as resultTimer passes 10, 20, 30 and 40.
    */
   public void drawResult(int resultLevel) {
      if(resultLevel >= 0) {
         // The backdrop fades in by 0.1 alpha per tick and reaches full opacity at resultTimer 10.
         SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 0.1F * (float)this.resultTimer);
         this.graphics.drawImageSized(this.uiSprites, 13, 0.0F, 200.0F, 1280.0F, 287.0F);
         SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         String levelText = String.format("Lv.%d", new Object[]{Integer.valueOf(resultLevel + 1)});
         String title = new StringBuilder(String.valueOf(levelText)).append(" 성공").toString();
         if(this.manager.isDoubled()) {
            this.canvas.setFont(1, 65, 255, 216, 0, 255);
            if(this.resultTimer > 10) {
               // Each part pops in at 1.3 scale and shrinks 0.1 per tick to 1.0; e.g. at
               // resultTimer 12 the title is drawn at 1.1.
               float scale = 1.3F - 0.1F * (float)(this.resultTimer - 10);
               if(scale < 1.0F) {
                  scale = 1.0F;
               }

               this.canvas.drawStringScaled(title, 600.0F, 340.0F, 20, -1, scale, scale);
            }
         } else {
            this.canvas.setFont(1, 65, 255, 216, 0, 255);
            if(this.resultTimer > 10) {
               float scale = 1.3F - 0.1F * (float)(this.resultTimer - 10);
               if(scale < 1.0F) {
                  scale = 1.0F;
               }

               this.canvas.drawStringScaled(title, 600.0F, 255.0F, 20, -1, scale, scale);
            }

            if(this.resultTimer > 20) {
               float scale = 1.3F - 0.1F * (float)(this.resultTimer - 20);
               float iconScale = scale < 1.0F ? 1.0F : scale;
               // The reward icon is frame 14 plus gameType, placed at 549, 282 plus half its width
               // and height.
               this.graphics.drawImageScaled(this.uiSprites, 14 + this.gameType, this.uiSprites.frames[14 + this.gameType].width / 2 + 549, this.uiSprites.frames[14 + this.gameType].height / 2 + 282, iconScale);
            }

            if(this.resultTimer > 30) {
               float scale = 1.3F - 0.1F * (float)(this.resultTimer - 30);
               if(scale < 1.0F) {
                  scale = 1.0F;
               }

               this.canvas.setFont(1, 20, 255, 255, 255, 255);
               // The amount comes from the earned level; e.g. game 3 at resultLevel 1 shows 100.
               String rewardText = String.format("%s %d", new Object[]{MiniGameData.itemNames[this.gameType], Integer.valueOf(MiniGameData.rewardAmounts[this.gameType][resultLevel])});
               this.canvas.drawStringScaled(rewardText, 600.0F, 414.0F, 20, -1, scale, scale);
            }

            if(this.resultTimer > 40) {
               float scale = 1.3F - 0.1F * (float)(this.resultTimer - 40);
               if(scale < 1.0F) {
                  scale = 1.0F;
               }

               this.canvas.setFont(1, 20, 198, 255, 0, 255);
               this.canvas.drawStringScaled("획득한 보상은 보관함으로 지급됩니다.", 600.0F, 447.0F, 20, -1, scale, scale);
            }
         }
      } else {
         // The failure text uses this.level, the level being tried, not resultLevel.
         this.graphics.drawImageSized(this.uiSprites, 13, 0.0F, 200.0F, 1280.0F, 287.0F);
         String levelText = String.format("Lv.%d", new Object[]{Integer.valueOf(this.level + 1)});
         String title = new StringBuilder(String.valueOf(levelText)).append(" 실패").toString();
         if(this.manager.isDoubled()) {
            this.canvas.setFont(1, 65, 255, 216, 0, 255);
            this.canvas.drawString(title, 600.0F, 320.0F, 0, 20);
         } else {
            this.canvas.setFont(1, 65, 255, 216, 0, 255);
            this.canvas.drawString(title, 600.0F, 255.0F, 0, 20);
            this.canvas.setFont(1, 20, 255, 255, 255, 255);
            String failText = String.format("Lv.%d 실패로 보상을 받을 수 없습니다.", new Object[]{Integer.valueOf(this.level + 1)});
            this.canvas.drawString(failText, 600.0F, 355.0F, 0, 20);
         }

         this.canvas.setFont(1, 18, 198, 255, 0, 255);
         this.canvas.drawString("다음엔 잘해라", 600.0F, 447.0F, 0, 20);
      }

   }

   public void updateAnim() {
      // bounce swings between -0.5 and 10.5 in steps of 0.5, which bobs the current slot.
      if(this.bounceDir == 0) {
         this.bounce += 0.5F;
         if(this.bounce > 10.0F) {
            this.bounceDir = 1;
         }
      } else {
         this.bounce -= 0.5F;
         if(this.bounce < 0.0F) {
            this.bounceDir = 0;
         }
      }

      // Intro sound cues play at ticks 15, 75 and 135. After tick 194 the round begins with cue 4.
      if(this.showingIntro) {
         ++this.timer;
         if(this.timer == 15) {
            Sound.PlayEffSnd(1);
         } else if(this.timer == 75) {
            Sound.PlayEffSnd(2);
         } else if(this.timer == 135) {
            Sound.PlayEffSnd(3);
         }

         if(this.timer > 194) {
            this.showingIntro = false;
            this.manager.beginRound();
            Sound.PlayEffSnd(4);
         }
      }

      // Holds on frame 249. Below level 4 the manager advances to the next round; at level 4 the
      // result screen opens instead.
      if(this.winAnim) {
         ++this.timer;
         if(this.timer > 249) {
            this.timer = 249;
            this.winAnim = false;
            if(this.level < 4) {
               this.manager.advanceOrFinish();
            } else {
               this.resultShown = true;
               this.resultTimer = 0;
            }
         }
      }

      if(this.loseAnim) {
         ++this.timer;
         // A loss always ends at the result screen after frame 304.
         if(this.timer > 304) {
            this.timer = 304;
            this.loseAnim = false;
            this.resultShown = true;
            this.resultTimer = 0;
         }
      }

      // The check comes before the increment, so resultTimer reaches 51 and is then held at 50.
      if(this.resultShown) {
         if(this.resultTimer > 50) {
            this.resultTimer = 50;
         } else {
            ++this.resultTimer;
         }
      }

   }

   /**
    * Intro, win and lose share one animation: they start at timer 0, 195 and 250.
    */
   public void startIntro() {
      this.showingIntro = true;
      this.winAnim = false;
      this.loseAnim = false;
      this.timer = 0;
   }

   public void startWinAnim() {
      this.showingIntro = false;
      this.winAnim = true;
      this.loseAnim = false;
      this.timer = 195;
   }

   public void startLoseAnim() {
      this.showingIntro = false;
      this.winAnim = false;
      this.loseAnim = true;
      this.timer = 250;
   }

   public void startResultAnim() {
      this.resultShown = true;
      this.resultTimer = 0;
   }

   /**
    * Wraps to 0 after 4, like MiniGame.nextFrame.
    */
   public void advanceLevel() {
      ++this.level;
      if(this.level >= 5) {
         this.level = 0;
      }

   }
}
