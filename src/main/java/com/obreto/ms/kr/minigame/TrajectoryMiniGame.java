/*
 * A target sits at (334, 350) and an object flies toward it each round. A touch starts a swing
 * from effect frame 40. At frame 45 the object is hit if it lies within half the target's width
 * plus 10 pixels, which launches it away and wins. Letting it pass the left edge, or a swing that
 * misses, loses. startRound picks the object's path from the level in frame: straight, curving,
 * stalled at a wall, or circling. update moves the object by mode and steps frameCounter, which
 * drives the hit check.
 */
package com.obreto.ms.kr.minigame;

import android.opengl.GLES11;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.MathUtil;

public class TrajectoryMiniGame extends MiniGame {
   float stepSize = 0.0F;
   float accel = 0.0F;
   float posX = 0.0F;
   float posY = 0.0F;
   boolean touched = false;
   boolean launched = false;
   int frameCounter = 0;
   int mode = 0;
   float angle = 0.0F;
   float speedX = 0.0F;
   float speedY = 0.0F;
   float curveAngle = 0.0F;
   float wallX = 0.0F;
   float wallHp = 0.0F;
   float swingHeight = 0.0F;
   float swingStep = 0.0F;
   boolean returning = false;

   public TrajectoryMiniGame(MiniGameManager manager) {
      super(manager);
      this.stageLevel = 3;
   }

   @Override
   public void reset() {
      this.frame = 0;
      this.posX = 1190.0F;
      this.posY = 429.0F;
      this.stepSize = 3.0F;
      this.accel = 1.0F;
   }

   @Override
   public void loadResources() {
      this.sprites = new ImageSheet();
      ResourceLoader.loadImage(this.sprites, "mini00.ida");
      this.effects = new SpriteList();
      ResourceLoader.loadSprites(this.effects, "mini00.fda");
   }

   @Override
   public void unloadResources() {
      if(this.sprites != null) {
         ResourceLoader.releaseImage(this.sprites);
         this.sprites = null;
      }

      if(this.effects != null) {
         ResourceLoader.releaseSprites(this.effects);
         this.effects = null;
      }

   }

   @Override
   public void startRound() {
      this.posX = 1190.0F;
      this.posY = 400.0F;
      this.stepSize = 5.0F;
      this.accel = 0.5F;
      this.touched = false;
      this.active = true;
      this.launched = false;
      this.returning = false;
      this.angle = (float)MathUtil.random(360);
      this.frameCounter = 0;
      // Higher levels draw from more patterns: level 0 only straight, levels 1 and 4 straight or
      // wall, level 2 straight, wall or curve, level 3 any of the four.
      switch(this.frame) {
      case 0:
         this.mode = 0;
         break;
      case 1:
         if(MathUtil.random(2) == 0) {
            this.mode = 2;
         } else {
            this.mode = 0;
         }
         break;
      case 2:
         int choice = MathUtil.random(3);
         if(choice == 0) {
            this.mode = 0;
         } else if(choice == 1) {
            this.mode = 2;
         } else {
            this.mode = 1;
         }
         break;
      case 3:
         this.mode = MathUtil.random(4);
         break;
      case 4:
         if(MathUtil.random(2) == 0) {
            this.mode = 2;
         } else {
            this.mode = 0;
         }
         break;
      default:
         this.mode = MathUtil.random(3);
      }

      switch(this.mode) {
      case 0:
         // Speed grows 1.5 per level from a base of 17 (23 at level 4), plus a random part in
         // steps of 0.1.
         this.stepSize = 17.0F + 1.5F * (float)this.frame + (float)MathUtil.random(10) * 0.1F;
         break;
      case 1:
         this.posX = 334.0F;
         this.posY = 400.0F;
         this.speedX = 9.0F + 2.5F * (float)this.frame;
         this.speedY = (float)(MathUtil.random(5) + 7 + 2 * this.frame);
         this.curveAngle = 320.0F;
         int steps = 70 - 2 * this.frame;

         // runs the curve backwards so the object enters on a path that ends over the target
         for(int step = 0; step < steps; ++step) {
            // Mirrors update's mode 1: heading falls 2 degrees per step to a floor of 200 and
            // speeds grow 0.08 per step, with the moves in the opposite sign.
            float heading = this.curveAngle - (float)(2 * step);
            if(heading < 200.0F) {
               heading = 200.0F;
            }

            float stepX = this.speedX + 0.08F * (float)step;
            float stepY = this.speedY + 0.08F * (float)step;
            this.posX = (float)((double)this.posX - Math.sin(heading * Math.PI / 180.0) * (double)stepX);
            this.posY = (float)((double)stepY * Math.cos(heading * Math.PI / 180.0) + (double)this.posY);
         }
         break;
      case 2:
         this.stepSize = 15.0F + 1.5F * (float)this.frame + (float)MathUtil.random(5) * 0.1F;
         // The wall stands at x 600 plus a random offset and holds the object for wallHp ticks, at
         // least 80.
         this.wallX = (float)(MathUtil.random(150) + 600);
         this.wallHp = (float)(MathUtil.random(80) + 80);
         break;
      case 3:
         // The object circles 20 degrees per tick from this start angle. A larger start gives a
         // slower stepSize; e.g. 1000 gives 27 - 5 = 22.
         this.curveAngle = (float)(MathUtil.random(1080) + 720);
         this.swingHeight = (float)(MathUtil.random(20) + 60);
         this.swingHeight *= 2.0F;
         this.stepSize = 27.0F - this.curveAngle / 200.0F;
         // accel is the per-tick leftward drift while circling, at least 7.5 and growing 0.05 per
         // tick. swingStep shrinks the radius to 0 in 150 ticks.
         this.accel = 5.5F + (float)MathUtil.random(3) * 0.1F + 2.0F;
         this.swingStep = this.swingHeight / 150.0F;
      }

      Sound.PlayEffSnd(7);
   }

   @Override
   public void draw() {
      this.graphics.drawImage(this.sprites, 0, 0.0F, 0.0F);
      this.graphics.drawImage(this.sprites, 1, 334.0F, 350.0F);
      this.graphics.drawAnimation(this.effects, 0.0F, 0.0F, this.frameCounter);
      if(this.mode < 3) {
         this.graphics.drawImageRotated(this.sprites, 2, this.posX, this.posY, this.sprites.frames[2].width / 2, this.sprites.frames[2].height / 2, this.angle);
      } else {
         // the object circles its path; a dimmed copy is drawn on the opposite side
         float drawX = (float)((double)this.posX + Math.sin(this.curveAngle * Math.PI / 180.0) * (double)this.swingHeight);
         float drawY = (float)((double)this.posY - Math.cos(this.curveAngle * Math.PI / 180.0) * (double)this.swingHeight);
         this.graphics.drawImageRotated(this.sprites, 2, drawX, drawY, this.sprites.frames[2].width / 2, this.sprites.frames[2].height / 2, this.angle);
         GLES11.glColor4f(0.5F, 0.5F, 0.5F, 0.5F);
         float shadowX = (float)((double)this.posX + Math.sin((this.curveAngle + 180.0F) * Math.PI / 180.0) * (double)this.swingHeight);
         float shadowY = (float)((double)this.posY - Math.cos((this.curveAngle + 180.0F) * Math.PI / 180.0) * (double)this.swingHeight);
         this.graphics.drawImageRotated(this.sprites, 2, shadowX, shadowY, this.sprites.frames[2].width / 2, this.sprites.frames[2].height / 2, this.angle);
         GLES11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      }

   }

   @Override
   public void update() {
      // Mode -1 follows a hit: the object flies up and right at the launch speed, and the round
      // ends as a win once x passes 1200.
      switch(this.mode) {
      case -1:
         if(this.active) {
            this.posX -= this.speedX;
            this.posY -= this.speedY;
            if(this.posX > 1200.0F) {
               this.endRound();
            }
         }
         break;
      case 0:
         this.posX -= this.stepSize;
         this.angle -= 20.0F;
         break;
      case 1:
         // Follows an arc whose heading falls 2 degrees per tick to 200. Once past y 470 with
         // heading under 260, it bounces: heading is reflected about 260, speed is halved, and
         // speeds then decay toward 2.
         float heading = this.curveAngle;
         if(heading < 200.0F) {
            heading = 200.0F;
         }

         this.posX = (float)((double)this.posX + Math.sin(heading * Math.PI / 180.0) * (double)this.speedX);
         this.posY = (float)((double)this.posY - Math.cos(heading * Math.PI / 180.0) * (double)this.speedY);
         if(!this.returning) {
            this.speedX += 0.08F;
            this.speedY += 0.08F;
         } else {
            this.speedX -= 0.05F;
            if(this.speedX < 2.0F) {
               this.speedX = 2.0F;
            }

            this.speedY -= 0.05F;
            if(this.speedY < 2.0F) {
               this.speedY = 2.0F;
            }
         }

         if(this.curveAngle > 200.0F) {
            this.curveAngle -= 2.0F;
         }

         this.angle -= 20.0F;
         if(this.posY > 470.0F && this.curveAngle < 260.0F) {
            this.curveAngle = 260.0F + (260.0F - this.curveAngle);
            this.speedX /= 2.0F;
            this.speedY /= 2.0F;
            this.returning = true;
         }
         break;
      case 2:
         // Once the object is left of wallX it stalls there for wallHp ticks, then moves on.
         if(this.wallHp > 0.0F && this.wallX > this.posX) {
            this.wallHp -= 1.0F;
         } else {
            this.posX -= this.stepSize;
         }

         this.angle -= 40.0F;
         break;
      case 3:
         this.posX -= this.accel;
         this.swingHeight -= this.swingStep;
         this.accel += 0.05F;
         this.curveAngle -= 20.0F;
         // When the circle's radius reaches 0, the object moves straight left, and stepSize takes
         // on the growing accel.
         if(this.swingHeight <= 0.0F) {
            this.posX -= this.stepSize;
            this.stepSize = this.accel;
            this.swingHeight = 0.0F;
         }

         this.angle -= 30.0F;
      }

      // Before a touch the effect loops frames 0 to 37. A touch jumps it to 40, after which it
      // runs forward and holds its last frame.
      if(this.frameCounter < 38) {
         this.frameCounter = (this.frameCounter + 1) % 38;
      } else {
         ++this.frameCounter;
         if(this.frameCounter >= this.effects.frameCount) {
            this.frameCounter = this.effects.frameCount - 1;
         }

         // hit check on the swing frame: the object must be within the target's radius
         if(this.frameCounter == 45) {
            // The hit radius is half the target's width; the square root of its square is the same
            // value. Adding 10 gives, e.g., a 60-pixel range for a 100-wide target.
            float radius = 1.0F * (float)(this.sprites.frames[1].width / 2);
            float hitRange = (float)Math.sqrt((double)(radius * radius)) + 10.0F;
            if(MathUtil.distance(334.0F, 350.0F, this.posX, this.posY) < hitRange) {
               // The angle depends on how far the object is from the target's x and is clamped to
               // 40 to 60 degrees; e.g. 10 pixels right of the target gives 10 plus a random part,
               // raised to 40.
               float launchAngle = (334.0F - this.posX) * 2.0F + 40.0F - 10.0F + (float)MathUtil.random(20);
               if(launchAngle < 40.0F) {
                  launchAngle = 40.0F;
               } else if(launchAngle > 60.0F) {
                  launchAngle = 60.0F;
               }

               this.speedX = -(float)Math.sin(launchAngle * Math.PI / 180.0) * 50.0F;
               this.speedY = (float)Math.cos(launchAngle * Math.PI / 180.0) * 50.0F;
               this.launched = true;
               this.mode = -1;
               Sound.PlayEffSnd(8);
            } else {
               this.launched = false;
               Sound.PlayEffSnd(7);
               this.endRound();
            }
         }
      }

      // Keeps angle in 0 to 360, since each mode subtracts at most 40 per tick.
      if(this.angle < 0.0F) {
         this.angle += 360.0F;
      }

      // An object that leaves the left edge without being hit loses the round. active keeps this
      // from firing twice.
      if(!this.launched && this.active && this.posX < -10.0F) {
         this.launched = false;
         this.endRound();
      }

   }

   @Override
   public void endRound() {
      // Reports a win only when a hit launched the object. Clearing active stops the mode -1 exit
      // and the left-edge check from reporting again.
      this.manager.finishRound(this.launched);
      this.active = false;
   }

   @Override
   public void onTouch(float x, float y) {
      // Touches count only while active and before a hit. A repeat touch restarts the swing from frame 40.
      if(this.active && !this.launched) {
         this.touched = true;
         this.frameCounter = 40;
      }

   }
}
