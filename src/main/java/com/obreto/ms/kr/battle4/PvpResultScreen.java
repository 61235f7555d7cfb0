/*
 * Runs the arena battle overlay: pooled hit effects and floating number popups, unit status bars,
 * both players' headers and squad slots, the pre-fight countdown, and the win and lose result
 * panels with their buttons. Callers load the sheets with loadSprites and call reset before a
 * result animation. On each pass they call update or updateAll (plus advanceTimer during the
 * countdown) and the matching draw methods. onTouch hit-tests buttons whose ids come back through
 * onCommand. Effects and popups live in two fixed arrays of 30 reused objects with live counts,
 * and removal shifts later entries down, so drawing keeps insertion order. Much state is static
 * and shared with BattleInfo and BattleScene, such as phase, boards, groundY and selectedTab.
 */
package com.obreto.ms.kr.battle4;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle.SpriteEffect;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitManager;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.ui.GameConfig;
import com.obreto.ms.kr.ui.MainScreen;

public class PvpResultScreen {
   /**
    * Matches the literal 300 that drawLosePanel formats beside button 254.
    */
   public static final int RETRY_COST = 300;
   /**
    * Static, so every instance shares it; command 601 flips it between 0 and 1, and drawPlayerInfo
    * and onTouch use frame 82 + selectedTab for the tab button. The constructor sets it back to 0.
    */
   public static int selectedTab;
   public ImageSheet pvpSprites;
   public ImageSheet defaultSprites;
   ImageSheet soldierLevelSprites;
   SpriteList winFont;
   SpriteList countFont;
   /**
    * Number of live entries at the front of effects, from 0 to 30; entries past it are idle pool
    * objects.
    */
   int effectCount;
   int popupCount;
   /**
    * Countdown frame index; drawCounter shows countFont frame timer, and both advanceTimer and
    * updateAll move it forward.
    */
   public int timer;
   /**
    * Rotation passed to the glow draws; update adds 0.3 per call and wraps it back after it passes
    * 360.
    */
   public float angle;
   /**
    * Climbs to 90 and stops there; drawWinPanel derives the bouncing marker's height from it.
    */
   int tick;
   /**
    * Pair filled by updatePopup during one pass over popups and reset to -1 by updateAll: the
    * index of the last live stacking popup and, despite the name, its y coordinate.
    */
   private int prevIndex;
   private float prevX;
   /**
    * Horizontal offset added to every x in both result panels; reset puts it at 1200 and update
    * eases it down to exactly 0.
    */
   private int slideX;
   /**
    * Scale of the bonus-point icon and number on the win panel, animated by update from 3.3 down
    * to 1.0.
    */
   private float scale;
   private int fadeStep;
   BattleInfo game;
   SpriteRenderer painter;
   TextRenderer textWriter;
   UnitManager resources;
   SpriteEffect[] effects;
   SpriteEffect[] popups;

   public PvpResultScreen(BattleInfo game) {
      this.game = game;
      this.painter = this.game.painter;
      this.textWriter = this.game.stage;
      // Effect and status frames are drawn from this manager's passiveEffectModel sheet.
      this.resources = this.game.game.battleScene.unitManager;
      // Both pools are filled up front so addEffect and addPopup reuse objects instead of
      // allocating.
      this.effects = new SpriteEffect[30];

      for(int index = 0; index < 30; ++index) {
         this.effects[index] = new SpriteEffect();
      }

      this.popups = new SpriteEffect[30];

      for(int index = 0; index < 30; ++index) {
         this.popups[index] = new SpriteEffect();
      }

      selectedTab = 0;
   }

   /**
    * Call before a result panel starts: the slide and zoom take their starting values from here,
    * so skipping it leaves slideX and scale at whatever they last held (0 on a new instance, so no
    * slide and an invisible bonus icon). Live effects and popups are dropped by zeroing the
    * counts.
    */
   public void reset() {
      this.effectCount = 0;
      this.popupCount = 0;
      // groundY is static and shared with BattleScene; drawUnit places several effect frames
      // relative to it.
      BattleScene.groundY = 479;
      this.timer = 0;
      this.angle = 0.0F;
      this.slideX = 1200;
      this.scale = 3.3F;
      this.fadeStep = 0;
      this.tick = 0;
   }

   /**
    * Must run before any draw method, since they all read these sheets and fonts through the
    * fields set here.
    */
   public void loadSprites() {
      this.pvpSprites = new ImageSheet();
      GameView.queueImageTextEvent(this.pvpSprites, "pvp_game0.ida");
      this.defaultSprites = new ImageSheet();
      GameView.queueImageTextEvent(this.defaultSprites, "game_default.ida");
      this.soldierLevelSprites = new ImageSheet();
      GameView.queueImageTextEvent(this.soldierLevelSprites, "soldierlv.ida");
      this.countFont = new SpriteList();
      GameView.queueImageTextEvent(this.countFont, "pvp_count.fda");
      this.winFont = new SpriteList();
      GameView.queueImageTextEvent(this.winFont, "pvp_win.fda");
   }

   /**
    * Leaves every field null, so any draw method that reads a sheet's frames throws
    * NullPointerException until loadSprites runs again.
    */
   public void releaseSprites() {
      ResourceLoader.release(this.pvpSprites);
      this.pvpSprites = null;
      ResourceLoader.release(this.defaultSprites);
      this.defaultSprites = null;
      ResourceLoader.release(this.soldierLevelSprites);
      this.soldierLevelSprites = null;
      ResourceLoader.release(this.countFont);
      this.countFont = null;
      ResourceLoader.release(this.winFont);
      this.winFont = null;
   }

   public void addEffect(int type, float x, float y, float angle, int value) {
      // Once all 30 slots are in use the request is dropped without any signal to the caller.
      if(this.effectCount < 30) {
         SpriteEffect effect = this.effects[this.effectCount];
         effect.type = type;
         effect.x = x;
         effect.y = y;
         effect.scale = 1.0F;
         effect.angle = angle;
         effect.frame = 0;
         switch(type) {
         case 3:
            // For type 3 the value is a frame index in defaultSprites that drawEffect uses, offset
            // by 4 from the random pick.
            effect.value = this.game.randomScaled(3) + 4;
            effect.angle = this.game.randomScaled(360);
            // For type 3 the caller's angle only chooses the size: exactly 1.0 gives 1.5, anything
            // else 1.3. The stored angle is replaced by a random one above.
            if(angle == 1.0F) {
               effect.scale = 1.5F;
            } else {
               effect.scale = 1.3F;
            }
            break;
         case 5:
            effect.angle = this.game.randomScaled(360);
            // Runs frames 279 to 287 and ends when updateEffect reaches 288, so it lasts nine
            // updates.
            effect.frame = 279;
            break;
         case 6:
            effect.value = value;
            // value selects mirroring in drawEffect; frames run 271 to 277 (seven updates), and
            // the scale adds randomScaled(30) hundredths to 0.9, so a roll of 10 gives 1.0.
            effect.frame = 271;
            effect.scale = 0.9F + 0.01F * this.game.randomScaled(30);
            break;
         case 7:
            // Plays frames 502 to 544, ending at 545 after 43 updates.
            effect.frame = 502;
            break;
         default:
            break;
         }

         ++this.effectCount;
      }

   }

   private void drawEffect(int index) {
      SpriteEffect effect = this.effects[index];
      switch(effect.type) {
      case 3:
         // Additive blend (GL_ONE, GL_ONE) for the glow; the next line restores (GL_ONE,
         // GL_ONE_MINUS_SRC_ALPHA), which every later draw in this class relies on.
         GLES11.glBlendFunc(1, 1);
         this.painter.drawRotatedFrame(this.defaultSprites, effect.value, effect.x, effect.y, effect.angle, effect.scale);
         GLES11.glBlendFunc(1, 771);
         break;
      case 5:
      case 7: {
         float x = effect.x;
         float y = effect.y;
         this.painter.drawFrame(this.resources.passiveEffectModel, x, y, effect.frame);
         break;
      }
      case 6: {
         float x = effect.x;
         float y = effect.y;
         // A value of 0 draws the frame as is; any other value draws it mirrored.
         if(effect.value == 0) {
            this.painter.drawFrame(this.resources.passiveEffectModel, x, y, effect.frame);
         } else {
            this.painter.drawFrameFlipped(this.resources.passiveEffectModel, x, y, effect.frame);
         }
         break;
      }
      default:
         break;
      }

   }

   public void draw() {
      // Effects are drawn before popups, so numbers always appear on top of hit effects.
      for(int index = 0; index < this.effectCount; ++index) {
         this.drawEffect(index);
      }

      for(int index = 0; index < this.popupCount; ++index) {
         this.drawPopup(index);
      }

   }

   /**
    * Removes the entry at index by calling SpriteEffect.copyFrom with each slot and the one after
    * it up to the last live slot, then shrinks the count. Order is kept, and the pool objects stay
    * in place. index must be below effectCount.
    */
   private void removeEffect(int index) {
      int current = index;

      while(true) {
         int last = this.effectCount - 1;
         if(current >= last) {
            --this.effectCount;
            return;
         }

         SpriteEffect target = this.effects[current];
         SpriteEffect source = this.effects[current + 1];
         SpriteEffect.copyFrom(target, source);
         ++current;
      }
   }

   /**
    * Advances one effect by a frame and reports whether it has run out; the caller removes
    * finished entries. Types other than 3, 5, 6 and 7 return false.
    */
   private boolean updateEffect(int index) {
      boolean finished = false;
      SpriteEffect effect = this.effects[index];
      switch(effect.type) {
      case 3:
         // Grows the scale for frames 0 to 3 only: 1.3 becomes 2.1 after four steps (1.5 becomes
         // 2.3), and the effect finishes when frame reaches 7.
         if(effect.frame < 4) {
            effect.scale += 0.2F;
         }

         ++effect.frame;
         if(effect.frame >= 7) {
            finished = true;
         }
      // Case 3 falls through to here, which is how it returns its result.
      default:
         return finished;
      case 5:
         ++effect.frame;
         if(effect.frame >= 288) {
            finished = true;
         }

         return finished;
      case 6:
         ++effect.frame;
         if(effect.frame >= 278) {
            finished = true;
         }

         return finished;
      case 7:
         ++effect.frame;
         if(effect.frame >= 545) {
            finished = true;
         }

         return finished;
      }
   }

   public void updateEffects() {
      int index = 0;

      while(true) {
         // The count is re-read each pass because removeEffect shrinks it.
         int count = this.effectCount;
         if(index >= count) {
            return;
         }

         boolean finished = this.updateEffect(index);
         if(finished) {
            this.removeEffect(index);
            // Steps back so the entry that was shifted into this index is also updated in this
            // pass.
            --index;
         }

         ++index;
      }
   }

   public void addPopup(int type, float x, float y, int value, boolean useLevelSheet) {
      // When modeFlags[6] is 2, only type 16 popups are accepted; with 30 popups live, new ones
      // are dropped.
      if(this.popupCount < 30 && (GameView.saveData.modeFlags[6] != 2 || type == 16)) {
         SpriteEffect popup = this.popups[this.popupCount];
         popup.type = type;
         popup.x = x;
         popup.y = y;
         // Default scale adds randomScaled(30) hundredths to 1.2, for example a roll of 10 gives
         // 1.3. Types 12, 13 and 16 overwrite it below.
         popup.scale = 1.2F + this.game.randomScaled(30) * 0.01F;
         popup.variant = 0;
         switch(type) {
         case 6:
         case 7:
            popup.value = value;
            break;
         case 12:
         case 13:
            popup.scale = 2.0F;
            popup.value = value;
            break;
         case 16:
            popup.value = value;
            popup.angle = this.game.randomScaled(360);
            popup.scale = 1.0F;
            // Variant 1 makes drawPopup take the frame from enemyAnims instead of soldierAnims.
            if(useLevelSheet) {
               popup.variant = 1;
            }
         }

         // Every type restarts at frame 0; drawPopup and updatePopup time fades and removal from
         // it.
         popup.frame = 0;
         ++this.popupCount;
      }

   }

   /**
    * Same shifting removal as removeEffect, applied to the popups array and popupCount.
    */
   private void removePopup(int index) {
      int current = index;

      while(true) {
         int last = this.popupCount - 1;
         if(current >= last) {
            --this.popupCount;
            return;
         }

         SpriteEffect target = this.popups[current];
         SpriteEffect source = this.popups[current + 1];
         SpriteEffect.copyFrom(target, source);
         ++current;
      }
   }

   private void drawPopup(int index) {
      SpriteEffect popup = this.popups[index];
      switch(popup.type) {
      case 6:
         // Fades over the last frames: at frame 35 alpha is 1 - 5 × 0.1 = 0.5. updatePopup removes
         // the popup at frame 40, so the faintest drawn step is 0.1. All four channels are scaled
         // to suit the restored alpha blend.
         if(popup.frame > 30) {
            float alpha = 1.0F - (popup.frame - 30) * 0.1F;
            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
         }

         this.painter.drawNumber(popup.x, popup.y, popup.value, GameView.commonImage, -5, 0, 20, 91, popup.scale, popup.scale);
         // White is restored only when it was changed above.
         if(popup.frame > 30) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }
         break;
      case 7:
         if(popup.frame > 30) {
            float alpha = 1.0F - (popup.frame - 30) * 0.1F;
            // Red tint; while fading, only red and alpha are scaled, so the number stays red as it
            // fades.
            SpriteRenderer.setColor(alpha, 0.0F, 0.0F, alpha);
         } else {
            SpriteRenderer.setColor(1.0F, 0.0F, 0.0F, 1.0F);
         }

         this.painter.drawNumber(popup.x, popup.y, popup.value, GameView.commonImage, -5, 0, 20, 91, popup.scale, popup.scale);
         // Restored unconditionally because both branches above changed the color.
         SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         break;
      case 12:
      case 13:
         // Icon-and-number popups fade only after frame 140, for example alpha 0.5 at frame 145,
         // and are removed at 150.
         if(popup.frame > 140) {
            float alpha = 1.0F - (popup.frame - 140) * 0.1F;
            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
         }

         // Type 12 uses defaultSprites frame 80 and type 13 uses frame 81.
         this.painter.drawCenteredScaled(this.defaultSprites, popup.type + 80 - 12, popup.x, popup.y, popup.scale);
         // The number starts 2 px past the icon's scaled width; a 40 px wide frame at scale 2.0
         // puts it 82 px right of popup.x.
         float numberX = 2.0F + this.defaultSprites.frames[popup.type + 80 - 12].width * popup.scale;
         this.painter.drawNumberAligned(numberX + popup.x, popup.y, popup.value, this.defaultSprites, -1, 0, 0, 69, 79, popup.scale, popup.scale);
         if(popup.frame > 140) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }
         break;
      case 16:
         // Fades quickly from frame 4: alpha 1.0, 0.67, 0.34 at frames 4, 5, 6, and the popup is
         // removed at 7.
         if(popup.frame >= 4) {
            float alpha = 1.0F - (popup.frame - 4) * 0.33F;
            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
         }

         if(popup.variant == 0) {
            // value indexes the unit animation array, and frame 71 of that animation is drawn
            // rotated by the popup's random angle.
            this.painter.drawRotatedFrame(this.game.game.battleScene.unitManager.soldierAnims[popup.value], 71, popup.x, popup.y, popup.angle, popup.scale);
         } else {
            this.painter.drawRotatedFrame(this.game.game.battleScene.unitManager.enemyAnims[popup.value], 71, popup.x, popup.y, popup.angle, popup.scale);
         }

         SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         break;
      default:
         break;
      }

   }

   private boolean updatePopup(int index) {
      boolean finished = false;
      SpriteEffect popup = this.popups[index];
      switch(popup.type) {
      case 6:
      case 7:
         // From frame 30 the number also grows by 0.01 per update while it fades.
         if(popup.frame >= 30) {
            popup.scale += 0.01F;
         }

         // Rises 1 px per update and is removed when frame reaches 40.
         popup.y -= 1.0F;
         ++popup.frame;
         if(popup.frame < 40) {
            // push the previous popup up when the two would overlap
            if(this.prevIndex >= 0) {
               // Example: the previous popup at y 300 and this one at y 310 gives distance 10, so
               // the previous one moves up (30 - 10) / 10 = 2 px.
               float distance = Math.abs(this.prevX - popup.y);
               if(distance < 30.0F) {
                  this.popups[this.prevIndex].y -= (30.0F - distance) / 10.0F;
               }
            }

            // This popup becomes the one that the next live stacking popup in the same pass
            // compares against.
            this.prevIndex = index;
            this.prevX = popup.y;
            break;
         }

         finished = true;
         break;
      case 12:
      case 13:
         // Slower rise of 0.4 px per update over a 150-update life.
         popup.y -= 0.4F;
         ++popup.frame;
         if(popup.frame < 150) {
            if(this.prevIndex >= 0) {
               float distance = Math.abs(this.prevX - popup.y);
               if(distance < 30.0F) {
                  this.popups[this.prevIndex].y -= (30.0F - distance) / 10.0F;
               }
            }

            this.prevIndex = index;
            this.prevX = popup.y;
            break;
         }

         finished = true;
         break;
      case 16:
         // Type 16 grows from 1.0 by 0.15 per update and takes no part in the stacking above.
         popup.scale += 0.15F;
         ++popup.frame;
         if(popup.frame >= 7) {
            finished = true;
         }
      }

      return finished;
   }

   public void drawWinPanel() {
      // Fades the backdrop in while resultTimer is under 20: at 10, alpha is 0.05 × 10 = 0.5.
      if(this.game.resultTimer < 20) {
         float alpha = 0.05F * this.game.resultTimer;
         SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
      }

      // Stretched 40 px wider than the screen and started at -20, so both side edges are covered.
      this.painter.drawStretched(this.pvpSprites, 4, -20.0F, 0.0F, BattleInfo.screenWidth + 40, BattleInfo.screenHeight);
      if(this.game.resultTimer < 20) {
         SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      }

      this.painter.drawImage(this.pvpSprites, 2, this.slideX + 63, 130.0F);
      this.painter.drawImage(this.pvpSprites, 5, this.slideX + 150, 454.0F);
      // The bonus points appear only after the slide has finished, at the zoom scale that update
      // animates.
      if(this.slideX <= 0) {
         // From 100 upward the value is drawn at 0.9 of the scale and shifted right, with
         // different icon and number positions.
         if(this.game.data.bonusPoints >= 100) {
            this.painter.drawScaled(this.pvpSprites, 8, 465.0F, 523.0F, this.scale * 0.9F);
            this.painter.drawNumber(401.0F, 503.0F, this.game.data.bonusPoints, this.defaultSprites, -1, 0, 10, 38, this.scale * 0.9F);
         } else {
            this.painter.drawScaled(this.pvpSprites, 8, 435.0F, 523.0F, this.scale);
            this.painter.drawNumber(361.0F, 503.0F, this.game.data.bonusPoints, this.defaultSprites, -1, 0, 10, 38, this.scale);
         }

         // Plays winFont frames resultTimer + 4 while resultTimer is below 40.
         if(this.game.resultTimer < 40) {
            this.painter.drawFrame(this.winFont, 40.0F, 0.0F, this.game.resultTimer + 4);
         }
      }

      this.painter.drawImage(GameView.commonImage, 77, this.slideX + 662, 200.0F);
      this.painter.drawImage(GameView.commonImage, 77, this.slideX + 662, 229.0F);
      this.textWriter.setFont(1, 18, 0, 0, 0, 255);
      switch(GameView.language) {
      case 0:
         this.textWriter.drawText("승리 $07+20", this.slideX + 697, 207.0F, -1, 0);
         this.textWriter.drawText("연승 보너스 $07+" + this.game.sideB, this.slideX + 697, 236.0F, -1, 0);
         break;
      case 1:
         this.textWriter.drawText("Win $07+20", this.slideX + 697, 207.0F, -1, 0);
         this.textWriter.drawText("Win streak Bonus $07+" + this.game.sideB, this.slideX + 697, 236.0F, -1, 0);
         break;
      default:
         break;
      }

      // Tier icon, centered on (691, 319) plus slideX by subtracting half the frame's width and
      // height.
      int iconFrame = GameView.uiManager.numberFormatter.iconIndex(BattleInfo.boards[0].tier) + 80;
      this.painter.drawImage(GameView.commonImage, iconFrame, 691 - GameView.commonImage.frames[iconFrame].width / 2 + this.slideX, 319 - GameView.commonImage.frames[iconFrame].height / 2);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      switch(GameView.language) {
      case 0:
         // Before the match the score was stance (the points after it) minus the gain sideA. The
         // right column shows stance with +sideA.
         this.textWriter.drawText(String.valueOf(this.game.data.stance - this.game.sideA) + "점", this.slideX + 731, 310.0F, -1, 0);
         break;
      case 1:
         this.textWriter.drawText(String.valueOf(this.game.data.stance - this.game.sideA), this.slideX + 731, 310.0F, -1, 0);
         break;
      default:
         break;
      }

      // Additive glow behind the score, rotating with angle; normal blending is restored right
      // after.
      GLES11.glBlendFunc(1, 1);
      this.painter.drawRotated(GameView.commonImage, 16, this.slideX + 819, 242.0F, GameView.commonImage.frames[16].width / 2, GameView.commonImage.frames[16].height / 2, this.angle);
      GLES11.glBlendFunc(1, 771);
      // Badge icon centered on (894, 319) plus slideX, the same way as the tier icon.
      int badgeFrame = GameView.uiManager.numberFormatter.iconIndex(this.game.data.badgeId) + 80;
      this.painter.drawImage(GameView.commonImage, badgeFrame, 894 - GameView.commonImage.frames[badgeFrame].width / 2 + this.slideX, 319 - GameView.commonImage.frames[badgeFrame].height / 2);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      // Right column: current stance with the gain sideA in brackets.
      this.textWriter.drawText(this.game.data.stance + " $07(+" + this.game.sideA + ")", this.slideX + 934, 310.0F, -1, 0);
      this.painter.drawImage(this.pvpSprites, 3, this.slideX + 820, 300.0F);
      GLES11.glBlendFunc(1, 1);
      this.painter.drawRotatedScaled(GameView.commonImage, 18, this.slideX + 703, 405.0F, GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, this.angle, 2.81F);
      GLES11.glBlendFunc(1, 771);
      this.painter.drawImage(GameView.commonImage, 64, this.slideX + 660, 360.0F);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      // sideD is formatted by MathUtil.formatNumber and drawn with a leading plus.
      String reward = MathUtil.formatNumber(this.game.sideD);
      this.textWriter.drawText("+" + reward, this.slideX + 699, 459.0F, -1, 20);
      // A second reward column, 115 px to the right, appears only when BattleScene2.showSecondary
      // is set.
      if(BattleScene2.showSecondary) {
         GLES11.glBlendFunc(1, 1);
         this.painter.drawRotatedScaled(GameView.commonImage, 18, this.slideX + 703 + 115, 405.0F, GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, this.angle, 2.81F);
         GLES11.glBlendFunc(1, 771);
         this.painter.drawImage(GameView.commonImage, 65, this.slideX + 660 + 115, 360.0F);
         this.textWriter.setFont(1, 20, 255, 255, 255, 255);
         this.textWriter.setOutline(0, 0, 0, 255);
         this.textWriter.drawText("+1", this.slideX + 699 + 115, 459.0F, -1, 20);
      }

      if(BattleInfo.ready) {
         // bouncing marker
         if(this.tick % 30 < 15) {
            this.painter.drawImage(GameView.commonImage, 120, this.slideX + 914, this.tick % 30 + 368);
         } else {
            this.painter.drawImage(GameView.commonImage, 120, this.slideX + 914, 30 - this.tick % 30 + 368);
         }
      }

      // Button id 253 at (917, 496); onTouch checks the same spot without slideX and only once
      // slideX is 0, so taps match the drawn button.
      GameView.uiManager.spriteDrawer.drawButton(GameView.commonImage, 59, this.slideX + 917, 496.0F, 253, 0);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      // Centers the label on the rectangle held in MainScreen's static draw fields at this point.
      this.textWriter.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
   }

   public void update() {
      // First stage: resultTimer counts to 20 for the backdrop fade, and the panel does not move
      // before then.
      if(this.game.resultTimer < 20) {
         ++this.game.resultTimer;
      }

      if(this.slideX > 0) {
         if(this.game.resultTimer >= 20) {
            // Eases by a quarter of the remaining offset: 1200 goes to 900, 675, 507, and so on.
            // Once the quarter is 3 or less (offset 15 or below), it steps by 1, so slideX lands
            // exactly on 0 and never goes negative.
            int step = this.slideX / 4;
            if(step <= 3) {
               step = 1;
            }

            this.slideX -= step;
         }
      } else {
         // After the slide, resultTimer resumes counting and drives the bonus zoom.
         ++this.game.resultTimer;
         if(this.game.resultTimer > 25) {
            // Timer 26 to 35 takes 10 × 0.23 off 3.3, reaching 1.0. Then 36 to 39 adds 4 × 0.06
            // (1.24) and 40 to 43 takes it back to 1.0, a small bounce.
            if(this.game.resultTimer <= 35) {
               this.scale -= 0.23F;
            } else if(this.game.resultTimer <= 39) {
               this.scale += 0.06F;
            } else if(this.game.resultTimer <= 43) {
               this.scale -= 0.06F;
            } else if(this.fadeStep < 23) {
               ++this.fadeStep;
            }
         }
      }

      this.angle += 0.3F;
      if(this.angle > 360.0F) {
         this.angle -= 360.0F;
      }

      if(this.tick < 90) {
         ++this.tick;
      }
   }

   public void drawLosePanel() {
      // Same 20-step backdrop fade-in as drawWinPanel.
      if(this.game.resultTimer < 20) {
         float alpha = 0.05F * this.game.resultTimer;
         SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
      }

      this.painter.drawStretched(this.pvpSprites, 4, -20.0F, 0.0F, BattleInfo.screenWidth + 40, BattleInfo.screenHeight);
      if(this.game.resultTimer < 20) {
         SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      }

      this.painter.drawImage(this.pvpSprites, 6, this.slideX + 175, 217.0F);
      this.painter.drawImage(this.pvpSprites, 7, this.slideX + 156, 453.0F);
      this.painter.drawImage(this.pvpSprites, 9, this.slideX + 361, 498.0F);
      // Draws the first board's winningCount plus one.
      this.painter.drawNumber(this.slideX + 361, 503.0F, BattleInfo.boards[0].winningCount + 1, this.defaultSprites, -1, 0, 10, 38);
      this.painter.drawImage(GameView.commonImage, 77, this.slideX + 622, 229.0F);
      this.textWriter.setFont(1, 18, 0, 0, 0, 255);
      switch(GameView.language) {
      case 0:
         this.textWriter.drawText("패배 $09-5", this.slideX + 657, 235.0F, -1, 0);
         break;
      case 1:
         this.textWriter.drawText("lose $09-20", this.slideX + 657, 235.0F, -1, 0);
         break;
      default:
         break;
      }

      int iconFrame = GameView.uiManager.numberFormatter.iconIndex(BattleInfo.boards[0].tier) + 80;
      // Tier icon centered on (651, 319) plus slideX; the whole lose layout sits 40 px left of the
      // win layout.
      this.painter.drawImage(GameView.commonImage, iconFrame, 651 - GameView.commonImage.frames[iconFrame].width / 2 + this.slideX, 319 - GameView.commonImage.frames[iconFrame].height / 2);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      switch(GameView.language) {
      case 0:
         // On a loss the earlier score is shown as stance plus the penalty: 5 in language 0,
         // 20 in language 1. The same numbers appear in the penalty text.
         this.textWriter.drawText(String.valueOf(this.game.data.stance + 5) + "점", this.slideX + 691, 310.0F, -1, 0);
         break;
      case 1:
         this.textWriter.drawText(String.valueOf(this.game.data.stance + 20), this.slideX + 691, 310.0F, -1, 0);
         break;
      default:
         break;
      }

      this.painter.drawImage(this.pvpSprites, 11, this.slideX + 792, 263.0F);
      int badgeFrame = GameView.uiManager.numberFormatter.iconIndex(this.game.data.badgeId) + 80;
      // Badge icon centered on (854, 319) plus slideX.
      this.painter.drawImage(GameView.commonImage, badgeFrame, 854 - GameView.commonImage.frames[badgeFrame].width / 2 + this.slideX, 319 - GameView.commonImage.frames[badgeFrame].height / 2);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      switch(GameView.language) {
      case 0:
         // Current stance with the language's penalty in brackets, matching the left column's + 5
         // or + 20.
         this.textWriter.drawText(this.game.data.stance + "점 $09(-5)", this.slideX + 884, 310.0F, -1, 0);
         break;
      case 1:
         this.textWriter.drawText(this.game.data.stance + " $09(-20)", this.slideX + 884, 310.0F, -1, 0);
         break;
      default:
         break;
      }

      this.painter.drawImage(this.pvpSprites, 3, this.slideX + 780, 300.0F);
      GLES11.glBlendFunc(1, 1);
      this.painter.drawRotatedScaled(GameView.commonImage, 18, this.slideX + 663, 405.0F, GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, this.angle, 2.81F);
      GLES11.glBlendFunc(1, 771);
      this.painter.drawImage(GameView.commonImage, 64, this.slideX + 620, 360.0F);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      String reward = MathUtil.formatNumber(GameView.instance.battleInfo.sideD);
      this.textWriter.drawText("+" + reward, this.slideX + 659, 459.0F, -1, 20);
      // Button 254 and its cost are drawn only while BattleInfo.offsetY is positive; onTouch
      // applies the same condition before checking it.
      if(BattleInfo.offsetY > 0) {
         GameView.uiManager.spriteDrawer.drawButton(this.pvpSprites, 10, this.slideX + 618, 496.0F, 254, 0);
         this.textWriter.setFont(1, 20, 255, 255, 255, 255);
         this.textWriter.setOutline(0, 0, 0, 255);
         String cost = MathUtil.formatNumber(300);
         // Frame 19 at 0.4 of its size, centered on a box whose top-left corner is (741, 499) plus
         // slideX.
         this.painter.drawScaled(GameView.commonImage, 19, 741.0F + GameView.commonImage.frames[19].width * 0.4F / 2.0F + this.slideX, 499.0F + GameView.commonImage.frames[19].height * 0.4F / 2.0F, MainScreen.drawScale * 0.4F);
         float iconWidth = 2.0F + GameView.commonImage.frames[19].width * 0.4F;
         // The cost text starts 2 px past the scaled icon: a frame 50 px wide gives 22, so x = 618
         // + 123 + 22 = 763 plus slideX.
         this.textWriter.drawText(cost, this.slideX + (iconWidth + 123.0F + 618.0F), 511.0F, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
      }

      // Button id 255 at (877, 496), the spot onTouch checks when winner is 1.
      GameView.uiManager.spriteDrawer.drawButton(GameView.commonImage, 59, this.slideX + 877, 496.0F, 255, 0);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      this.textWriter.drawText(GameConfig.okLabels[GameView.language], MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -2, MainScreen.drawScale, MainScreen.drawScale);
   }

   public void drawUnit(UnitState unit) {
      // Skipped when posPrev[0] holds the -999 marker or levelA is 3 or 6.
      if(unit.posPrev[0] != -999.0F && unit.levelA != 3 && unit.levelA != 6) {
         // Fades the bars in: blockCount 10 gives alpha 0.5, and from 20 the color stays white.
         if(unit.blockCount < 20) {
            float alpha = 0.05F * unit.blockCount;
            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
         }

         // Boosted units use the larger bar set (frames 11 to 15) and a text line above; the rest
         // use frames 8 to 10 with a level digit.
         if(unit.isBoosted) {
            if(unit.buffTurns <= 0) {
               float left = unit.posPrev[0] - this.defaultSprites.frames[11].width / 2;
               float top = unit.posPrev[1] - this.defaultSprites.frames[11].height / 2;
               // Bar width is the frame width times posXY[0] / posXY[1]; with a 60 px frame and 30
               // of 120, it is 15 px.
               float hpWidth = this.defaultSprites.frames[12].width * unit.posXY[0] / unit.posXY[1];
               this.painter.drawImage(this.defaultSprites, 11, left, top);
               // Frame 13 is used for isPlayer units and frame 12 for the rest; the plain bar
               // below uses 10 and 9 the same way.
               if(unit.isPlayer) {
                  this.painter.drawClipped(this.defaultSprites, 13, 4.0F + left, 2.0F + top, 0.0F, 0.0F, hpWidth, this.defaultSprites.frames[13].height);
               } else {
                  this.painter.drawClipped(this.defaultSprites, 12, 4.0F + left, 2.0F + top, 0.0F, 0.0F, hpWidth, this.defaultSprites.frames[12].height);
               }

               // A positive rangeBuf[0] shows a partial gauge of 1 - rangeBuf[0] / rangeBuf[1]: 30
               // of 120 fills 75%. Otherwise frame 15 is shown full.
               if(unit.rangeBuf[0] > 0.0F) {
                  float gaugeWidth = this.defaultSprites.frames[14].width * (1.0F - unit.rangeBuf[0] / unit.rangeBuf[1]);
                  this.painter.drawClipped(this.defaultSprites, 14, 4.0F + left, 13.0F + top, 0.0F, 0.0F, gaugeWidth, this.defaultSprites.frames[14].height);
               } else {
                  this.painter.drawImage(this.defaultSprites, 15, 4.0F + left, 13.0F + top);
               }
            } else {
               // With buffTurns above 0, icon frame buffTurns + 36 goes left of the bar. The pair
               // is centered by halving the combined width of frame 11, frame 37 and a 2 px gap.
               float iconLeft = unit.posPrev[0] - (this.defaultSprites.frames[11].width + GameView.commonImage.frames[37].width + 2) / 2;
               float top = unit.posPrev[1] - this.defaultSprites.frames[11].height / 2;
               float hpWidth = this.defaultSprites.frames[12].width * unit.posXY[0] / unit.posXY[1];
               this.painter.drawImage(GameView.commonImage, unit.buffTurns + 36, iconLeft, top);
               float left = iconLeft + (GameView.commonImage.frames[37].width + 2);
               this.painter.drawImage(this.defaultSprites, 11, left, top);
               if(unit.isPlayer) {
                  this.painter.drawClipped(this.defaultSprites, 13, 4.0F + left, 2.0F + top, 0.0F, 0.0F, hpWidth, this.defaultSprites.frames[13].height);
               } else {
                  this.painter.drawClipped(this.defaultSprites, 12, 4.0F + left, 2.0F + top, 0.0F, 0.0F, hpWidth, this.defaultSprites.frames[12].height);
               }

               if(unit.rangeBuf[0] > 0.0F) {
                  float gaugeWidth = this.defaultSprites.frames[14].width * (1.0F - unit.rangeBuf[0] / unit.rangeBuf[1]);
                  this.painter.drawClipped(this.defaultSprites, 14, 4.0F + left, 13.0F + top, 0.0F, 0.0F, gaugeWidth, this.defaultSprites.frames[14].height);
               } else {
                  this.painter.drawImage(this.defaultSprites, 15, 4.0F + left, 13.0F + top);
               }
            }

            this.textWriter.setFont(2, 20, 255, 255, 255, 255);
            this.textWriter.setOutline(0, 0, 0, 255);
            // Two textPool entries, parryCount and parryCount + 1, in two colors. Their total
            // width plus the commonImage frame 5 icon is centered on the unit, and the second
            // starts 1 px after the first.
            float firstWidth = TextRenderer.measureText(StageText.textPool[unit.parryCount], -2.0F);
            float textLeft = unit.posPrev[0] - (GameView.commonImage.frames[5].width + firstWidth + TextRenderer.measureText(StageText.textPool[unit.parryCount + 1], -2.0F)) / 2.0F;
            this.painter.drawCenteredScaled(GameView.commonImage, unit.badgeIcon + 4, textLeft, unit.posPrev[1] - 42.0F, 1.0F);
            float textX = textLeft + GameView.commonImage.frames[5].width;
            this.textWriter.drawText(StageText.textPool[unit.parryCount], textX, unit.posPrev[1] - 32.0F, -2, 0);
            this.textWriter.setFont(2, 20, 255, 222, 13, 255);
            this.textWriter.setOutline(0, 0, 0, 255);
            this.textWriter.drawText(StageText.textPool[unit.parryCount + 1], textX + (1.0F + firstWidth), unit.posPrev[1] - 32.0F, -2, 0);
            // The status icon shows only when chainCount is non-zero and guardMode, lanes[0],
            // attackCount and skillPower are all at most 0. It is placed by its frame's pivot, 35
            // px above a boosted unit or 10 px above the others.
            if(unit.guardMode <= 0 && unit.lanes[0] <= 0 && unit.chainCount != 0 && unit.attackCount <= 0 && unit.skillPower <= 0) {
               float statusX = unit.posPrev[0] - GameView.commonImage.frames[unit.statusB].pivotX;
               float statusY = unit.posPrev[1] - 35.0F - GameView.commonImage.frames[unit.statusB].pivotY;
               this.painter.drawImage(GameView.commonImage, unit.statusB, statusX, statusY);
            }
         } else {
            float left = unit.posPrev[0] - this.defaultSprites.frames[8].width / 2;
            float top = unit.posPrev[1] - this.defaultSprites.frames[8].height / 2;
            float hpWidth = this.defaultSprites.frames[9].width * unit.posXY[0] / unit.posXY[1];
            this.painter.drawImage(this.defaultSprites, 8, left, top);
            // statusA is 1-based here: statusA 1 selects soldierLevelSprites frame 0.
            this.painter.drawImage(this.soldierLevelSprites, unit.statusA - 1, 3.0F + left, 1.0F + top);
            if(unit.isPlayer) {
               this.painter.drawClipped(this.defaultSprites, 10, left + 25.0F, top + 5.0F, 0.0F, 0.0F, hpWidth, this.defaultSprites.frames[10].height);
            } else {
               this.painter.drawClipped(this.defaultSprites, 9, left + 25.0F, top + 5.0F, 0.0F, 0.0F, hpWidth, this.defaultSprites.frames[9].height);
            }

            if(unit.guardMode <= 0 && unit.lanes[0] <= 0 && unit.chainCount != 0 && unit.attackCount <= 0 && unit.skillPower <= 0) {
               float statusX = unit.posPrev[0] - GameView.commonImage.frames[unit.statusB].pivotX;
               float statusY = unit.posPrev[1] - 10.0F - GameView.commonImage.frames[unit.statusB].pivotY;
               this.painter.drawImage(GameView.commonImage, unit.statusB, statusX, statusY);
            }
         }

         if(unit.blockCount < 20) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }

         if(unit.guardMode > 0) {
            float alpha;
            // Guard overlay fades in over 10 steps (guardMode 5 gives 0.5). The frame is 360 -
            // guardMode × 3, so guardMode 5 gives 345.
            if(unit.guardMode < 10) {
               alpha = unit.guardMode * 0.1F;
            } else {
               alpha = 1.0F;
            }

            SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
            if(unit.isBoosted) {
               this.painter.drawFrameScaled(this.resources.passiveEffectModel, unit.posPrev[0], unit.posPrev[1] - 70.0F, 1.0F, 360 - unit.guardMode * 3);
            } else {
               this.painter.drawFrameScaled(this.resources.passiveEffectModel, unit.posPrev[0], unit.posPrev[1] - 40.0F, 1.0F, 360 - unit.guardMode * 3);
            }

            // From 10 upward the color was set to plain white, so no reset is needed.
            if(unit.guardMode < 10) {
               SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
         }

         // lanes[1] holds the frame index drawn while lanes[0] is positive.
         if(unit.lanes[0] > 0) {
            if(unit.isBoosted) {
               this.painter.drawFrame(this.resources.passiveEffectModel, unit.posPrev[0], unit.posPrev[1] - 60.0F, unit.lanes[1]);
            } else {
               this.painter.drawFrame(this.resources.passiveEffectModel, unit.posPrev[0], unit.posPrev[1] - 30.0F, unit.lanes[1]);
            }
         }

         if(unit.sortKey > 0) {
            // Cycles frames 262 down to 204: sortKey 60 gives 262 - 1 = 261.
            int frame = 262 - unit.sortKey % 59;
            this.painter.drawFrame(this.resources.passiveEffectModel, unit.posPrev[0], unit.posPrev[1] + 30.0F, frame);
         }

         if(unit.skillCost > 0) {
            // Drawn at x = hpRatio and y = groundY + mpRatio, not at the unit's position.
            this.painter.drawFrame(this.resources.passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.skillCost);
         }

         if(unit.skillPower > 0) {
            // Cycles frames 60 down to 3: skillPower 10 gives 50.
            int frame = 60 - unit.skillPower % 58;
            this.painter.drawFrame(this.resources.passiveEffectModel, unit.posPrev[0], unit.posPrev[1] - 50.0F, frame);
         }

         if(unit.burnTurns > 0) {
            // Drawn halfway between the ground line and the unit's y.
            this.painter.drawFrame(this.resources.passiveEffectModel, unit.hpRatio, (BattleScene.groundY + unit.posPrev[1]) / 2.0F, 772 - unit.burnTurns);
         }

         if(unit.reviveCount > 0) {
            this.painter.drawFrame(this.resources.passiveEffectModel, unit.hpRatio, BattleScene.groundY + unit.mpRatio, 650 - unit.reviveCount);
         }
      }
   }

   private void drawBackground() {
      this.painter.drawImage(this.pvpSprites, 0, 0.0F, 0.0F);
   }

   public void drawPlayerInfo() {
      // Left board's avatar, name, guild and streak; the right board mirrors them near the right
      // edge.
      this.painter.drawImage(GameView.avataImage, BattleInfo.boards[0].profileNum, 23.0F, 13.0F);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      String leftName = BattleInfo.boards[0].name;
      switch(GameView.language) {
      case 0:
         // The tag is added only for the board flagged isSelf, in the current language.
         if(BattleInfo.boards[0].isSelf) {
            leftName = leftName + " $20[나]";
         }
         break;
      case 1:
         if(BattleInfo.boards[0].isSelf) {
            leftName = leftName + " $20[me]";
         }
         break;
      default:
         break;
      }

      this.textWriter.drawText(leftName, 99.0F, 23.0F, -1, 0);
      this.textWriter.setFont(1, 17, 255, 222, 0, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      this.textWriter.drawText(BattleInfo.boards[0].guildName, 98.0F, 49.0F, -1, 0);
      if(BattleInfo.boards[0].winningCount > 0) {
         // drawNumber returns where the digits end, and the streak icon is placed 16 px past that.
         float numberEnd = this.painter.drawNumber(16.0F, 83.0F, BattleInfo.boards[0].winningCount, this.defaultSprites, -1, 0, 0, 38);
         this.painter.drawImage(GameView.commonImage, 78, numberEnd + 16.0F, 77.0F);
      }

      // During phase 1 a bar fills over 660 ticks: game.tick 330 draws half of frame 20's width.
      if(BattleInfo.phase == 1 && this.game.tick <= 660) {
         this.painter.drawImage(this.pvpSprites, 19, 461.0F, 13.0F);
         float progress = this.pvpSprites.frames[20].width * this.game.tick / 660;
         this.painter.drawClipped(this.pvpSprites, 20, 463.0F, 15.0F, 0.0F, 0.0F, progress, this.pvpSprites.frames[20].height);
      }

      this.painter.drawImage(GameView.avataImage, BattleInfo.boards[1].profileNum, 1116.0F, 13.0F);
      this.textWriter.setFont(1, 20, 255, 255, 255, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      String rightName = BattleInfo.boards[1].name;
      switch(GameView.language) {
      case 0:
         if(BattleInfo.boards[1].isSelf) {
            rightName = rightName + " $20[나]";
         }
         break;
      case 1:
         if(BattleInfo.boards[1].isSelf) {
            rightName = rightName + " $20[me]";
         }
         break;
      default:
         break;
      }

      this.textWriter.drawText(rightName, 1102.0F, 23.0F, -1, 10);
      this.textWriter.setFont(1, 17, 255, 222, 0, 255);
      this.textWriter.setOutline(0, 0, 0, 255);
      this.textWriter.drawText(BattleInfo.boards[1].guildName, 1102.0F, 49.0F, -1, 10);
      if(BattleInfo.boards[1].winningCount > 0) {
         this.painter.drawImage(GameView.commonImage, 78, 1073.0F, 77.0F);
         this.painter.drawNumber(1073.0F, 83.0F, BattleInfo.boards[1].winningCount, this.defaultSprites, -1, 0, 10, 38);
      }

      // Tab button id 601 toggles selectedTab through onCommand, which switches this frame between
      // 82 and 83.
      GameView.uiManager.spriteDrawer.drawButton(this.defaultSprites, selectedTab + 82, 1109.0F, 130.0F, 601, 0);
   }

   private void drawSquadSlots() {
      this.painter.drawImage(this.pvpSprites, 1, 0.0F, 477.0F);
      this.textWriter.setFont(1, 18, 0, 0, 0, 255);
      switch(GameView.language) {
      case 0:
         this.textWriter.drawText("승리시 +20", 601.0F, 608.0F, -1, 20);
         this.textWriter.drawText("패배시 -5", 601.0F, 635.0F, -1, 20);
         this.textWriter.drawText("연승 보너스 +" + GameView.uiManager.numberFormatter.formatNumber(BattleInfo.boards[0].winningCount), 601.0F, 662.0F, -1, 20);
         break;
      case 1:
         this.textWriter.drawText("+20 in case of victory", 601.0F, 608.0F, -1, 20);
         this.textWriter.drawText("-20 in case of defeat", 601.0F, 635.0F, -1, 20);
         this.textWriter.drawText("Win streak Bonus $07+" + GameView.uiManager.numberFormatter.formatNumber(BattleInfo.boards[0].winningCount), 601.0F, 662.0F, -1, 20);
         break;
      default:
         break;
      }

      // Counts slots that hold a unit type (unitType 0 or more) and are not locked.
      int leftCount = 0;

      for(int slot = 0; slot < 6; ++slot) {
         if(BattleInfo.boards[0].slotItems[slot].unitType >= 0 && !BattleInfo.boards[0].slotLocked[slot]) {
            ++leftCount;
         }
      }

      this.painter.drawNumber(507.0F, 524.0F, leftCount, this.defaultSprites, -1, 0, 20, 53, 0.79F);
      int rightCount = 0;

      for(int slot = 0; slot < 6; ++slot) {
         if(BattleInfo.boards[1].slotItems[slot].unitType >= 0 && !BattleInfo.boards[1].slotLocked[slot]) {
            ++rightCount;
         }
      }

      this.painter.drawNumber(690.0F, 524.0F, rightCount, this.defaultSprites, -1, 0, 20, 53, 0.79F);

      for(int slot = 0; slot < 6; ++slot) {
         // Two rows of three. Slot 4 sits at x = 1 × 140 + 24 + 1 × 66 = 230 and y = 104 + 489 =
         // 593; the right board's slot 4 sits at 140 + 768 - 73 = 835.
         float leftX = slot % 3 * 140 + 24 + slot / 3 * 66;
         float leftY = slot / 3 * 104 + 489;
         if(BattleInfo.boards[0].slotItems[slot].unitType >= 0) {
            if(!BattleInfo.boards[0].slotLocked[slot]) {
               // Board 0 is matched against units with isPlayer false, and board 1 below against
               // isPlayer true. Slots without a matching unit are drawn dimmed to 0.3.
               if(!this.hasUnitInSlot(false, slot)) {
                  SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
               }

               GameView.uiManager.itemDrawer.drawItem(BattleInfo.boards[0].slotItems[slot], leftX, leftY, 0.81F, -100, false, 1);
               if(!this.hasUnitInSlot(false, slot)) {
                  SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
               }

               if(BattleInfo.boards[0].slotCooldown[slot] > 0) {
                  float alpha;
                  // Cooldown overlay fades out over its last 10 steps: cooldown 5 gives 0.35.
                  // updateAll counts it down by one per call.
                  if(BattleInfo.boards[0].slotCooldown[slot] <= 10) {
                     alpha = BattleInfo.boards[0].slotCooldown[slot] * 0.07F;
                  } else {
                     alpha = 1.0F;
                  }

                  SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
                  this.painter.drawImage(this.pvpSprites, 22, leftX, leftY);
                  SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
               }

               // Per-unit HP and gauge bars are shown only while modeFlags[6] is below 2.
               if(GameView.saveData.modeFlags[6] < 2) {
                  for(int unitIndex = 0; unitIndex < this.game.battleManager.unitCount; ++unitIndex) {
                     UnitState unit = this.game.battleManager.units[unitIndex];
                     if(!unit.isPlayer && unit.turnOrder == slot) {
                        this.painter.drawImage(this.pvpSprites, 21, 7.0F + leftX, 47.0F + leftY);
                        float hpWidth = this.pvpSprites.frames[17].width * unit.posXY[0] / unit.posXY[1];
                        // Clamped at 0 so a negative HP ratio cannot give a negative clip width.
                        if(hpWidth < 0.0F) {
                           hpWidth = 0.0F;
                        }

                        this.painter.drawClipped(this.pvpSprites, 17, 9.0F + leftX, 50.0F + leftY, 0.0F, 0.0F, hpWidth, this.pvpSprites.frames[17].height);
                        float gaugeWidth = this.pvpSprites.frames[18].width * (1.0F - unit.rangeBuf[0] / unit.rangeBuf[1]);
                        if(gaugeWidth < 0.0F) {
                           gaugeWidth = 0.0F;
                        }

                        this.painter.drawClipped(this.pvpSprites, 18, leftX + 9.0F, leftY + 59.0F, 0.0F, 0.0F, gaugeWidth, this.pvpSprites.frames[18].height);
                     }
                  }
               }
            } else {
               // Locked slots are drawn dimmed with a final argument of -1 and a frame 13 overlay.
               SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
               GameView.uiManager.itemDrawer.drawItem(BattleInfo.boards[0].slotItems[slot], leftX, leftY, 0.81F, -100, false, -1);
               SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
               this.painter.drawImage(this.pvpSprites, 13, leftX + 28.0F, leftY + 41.0F);
            }
         }

         float rightX = slot % 3 * 140 + 768 - slot / 3 * 73;
         float rightY = slot / 3 * 104 + 489;
         if(BattleInfo.boards[1].slotItems[slot].unitType >= 0) {
            if(!BattleInfo.boards[1].slotLocked[slot]) {
               if(!this.hasUnitInSlot(true, slot)) {
                  SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
               }

               GameView.uiManager.itemDrawer.drawItem(BattleInfo.boards[1].slotItems[slot], rightX, rightY, 0.81F, -100, false, 1);
               if(!this.hasUnitInSlot(true, slot)) {
                  SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
               }

               if(BattleInfo.boards[1].slotCooldown[slot] > 0) {
                  float alpha;
                  if(BattleInfo.boards[1].slotCooldown[slot] <= 10) {
                     alpha = BattleInfo.boards[1].slotCooldown[slot] * 0.07F;
                  } else {
                     alpha = 1.0F;
                  }

                  SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
                  this.painter.drawImage(this.pvpSprites, 22, rightX, rightY);
                  SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
               }

               if(GameView.saveData.modeFlags[6] < 2) {
                  for(int unitIndex = 0; unitIndex < this.game.battleManager.unitCount; ++unitIndex) {
                     UnitState unit = this.game.battleManager.units[unitIndex];
                     if(unit.isPlayer && unit.turnOrder == slot) {
                        this.painter.drawImage(this.pvpSprites, 21, 7.0F + rightX, 47.0F + rightY);
                        float hpWidth = this.pvpSprites.frames[17].width * unit.posXY[0] / unit.posXY[1];
                        if(hpWidth < 0.0F) {
                           hpWidth = 0.0F;
                        }

                        this.painter.drawClipped(this.pvpSprites, 17, 9.0F + rightX, 50.0F + rightY, 0.0F, 0.0F, hpWidth, this.pvpSprites.frames[17].height);
                        float gaugeWidth = this.pvpSprites.frames[18].width * (1.0F - unit.rangeBuf[0] / unit.rangeBuf[1]);
                        if(gaugeWidth < 0.0F) {
                           gaugeWidth = 0.0F;
                        }

                        this.painter.drawClipped(this.pvpSprites, 18, rightX + 9.0F, rightY + 59.0F, 0.0F, 0.0F, gaugeWidth, this.pvpSprites.frames[18].height);
                     }
                  }
               }
            } else {
               SpriteRenderer.setColor(0.3F, 0.3F, 0.3F, 1.0F);
               GameView.uiManager.itemDrawer.drawItem(BattleInfo.boards[1].slotItems[slot], rightX, rightY, 0.81F, -100, false, -1);
               SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
               this.painter.drawImage(this.pvpSprites, 13, rightX + 28.0F, rightY + 41.0F);
            }
         }
      }

      // Button id 260 at (1120, 657), the spot onTouch checks during phase 1.
      GameView.uiManager.spriteDrawer.drawButton(this.defaultSprites, 2, 1120.0F, 657.0F, 260, 0);
   }

   public void drawAll() {
      // Background first so the slot panel is drawn over it.
      this.drawBackground();
      this.drawSquadSlots();
   }

   /**
    * Linear scan that stops at the first unit on the given side whose turnOrder equals the slot.
    */
   private boolean hasUnitInSlot(boolean isPlayer, int slot) {
      boolean found = false;

      for(int index = 0; index < this.game.battleManager.unitCount; ++index) {
         UnitState unit = this.game.battleManager.units[index];
         if(unit.isPlayer == isPlayer && unit.turnOrder == slot) {
            found = true;
            break;
         }
      }

      return found;
   }

   public void drawCounter() {
      // Draws only while timer indexes an existing countFont frame.
      if(this.timer < this.countFont.frameCount) {
         this.painter.drawFrame(this.countFont, 0.0F, 0.0F, this.timer);
      }

   }

   public void advanceTimer() {
      // Compares the value before the increment: from the call that finds timer at 174 onward,
      // each call sets phase 1 and the shake strength again.
      if(this.timer++ >= 174) {
         BattleInfo.shakeStrength = 180.0F;
         BattleInfo.phase = 1;
      }

      // Sound cues go by the value after the increment, at 31, 76, 121 and 173, 45 updates apart
      // for the first three.
      switch(this.timer) {
      case 31:
         Sound.PlayEffSnd(3);
         break;
      case 76:
         Sound.PlayEffSnd(2);
         break;
      case 121:
         Sound.PlayEffSnd(1);
         break;
      case 173:
         Sound.PlayEffSnd(4);
         break;
      default:
         break;
      }

   }

   public void updateAll() {
      // Effects, then popups, then slot cooldowns, then the countdown timer.
      this.updateEffects();
      // Cleared first so the first stacking popup in this pass has no previous one to push.
      this.prevIndex = -1;

      for(int index = 0; index < this.popupCount; ++index) {
         if(this.updatePopup(index)) {
            this.removePopup(index);
            --index;
         }
      }

      for(int slot = 0; slot < 6; ++slot) {
         if(BattleInfo.boards[0].slotCooldown[slot] > 0) {
            --BattleInfo.boards[0].slotCooldown[slot];
         }

         if(BattleInfo.boards[1].slotCooldown[slot] > 0) {
            --BattleInfo.boards[1].slotCooldown[slot];
         }
      }

      if(this.timer < this.countFont.frameCount) {
         ++this.timer;
      }
   }

   public void onCommand(int command) {
      // 253 and 255 are the result panels' OK buttons, 254 the lose panel's extra button, 260 the
      // pause button in the slot panel, and 601 the tab toggle.
      switch(command) {
      case 253:
      case 255:
         Sound.PlayEffSnd(0);
         BattleInfo.finishRequested = true;
         break;
      case 254:
         Sound.PlayEffSnd(0);
         // Along with 260 below, the request goes out through actionQueue with codes 31 and 32.
         this.game.game.actionQueue.send(31);
         break;
      case 260:
         BattleInfo.paused = true;
         Sound.PlayEffSnd(0);
         this.game.game.actionQueue.send(32);
         break;
      case 601:
         selectedTab = (selectedTab + 1) % 2;
         break;
      default:
         break;
      }

   }

   public void onTouch(TouchEvent touch) {
      // Ignored while the battle is finishing, and only touch.state 0 is checked.
      if(!this.game.finishing) {
         if(touch.state == 0) {
            // Result buttons respond only in phase 3 once the panel has finished sliding. Winner 0
            // uses the win panel's button and winner 1 uses the lose panel's.
            if(BattleInfo.phase == 3 && this.slideX <= 0) {
               switch(this.game.winner) {
               case 0:
                  GameView.uiManager.spriteDrawer.checkButton(GameView.commonImage, 59, 917.0F, 496.0F, 253, touch);
                  break;
               case 1:
                  if(BattleInfo.offsetY > 0) {
                     GameView.uiManager.spriteDrawer.checkButton(this.pvpSprites, 10, 618.0F, 496.0F, 254, touch);
                  }

                  GameView.uiManager.spriteDrawer.checkButton(GameView.commonImage, 59, 877.0F, 496.0F, 255, touch);
                  break;
               default:
                  break;
               }
            } else if(BattleInfo.phase == 1) {
               GameView.uiManager.spriteDrawer.checkButton(this.defaultSprites, 2, 1120.0F, 657.0F, 260, touch);
               GameView.uiManager.spriteDrawer.checkButton(this.defaultSprites, selectedTab + 82, 1109.0F, 130.0F, 601, touch);
            }
         }

      }
   }

   // The names the arena's unit engine calls these by.
   public void showNumber(int type, float x, float y, int value, boolean useLevelSheet) {
      // Forwards unchanged to addPopup.
      addPopup(type, x, y, value, useLevelSheet);
   }

   /**
    * Forwards unchanged to addEffect; the overload below differs by taking an int angle and a
    * boolean.
    */
   public void spawnEffect(int type, float x, float y, float angle, int value) {
      addEffect(type, x, y, angle, value);
   }

   /**
    * Forwards to drawUnit.
    */
   public void drawStatus(UnitState unit) {
      drawUnit(unit);
   }

   /** The pets' hit effect: value 1 draws it flipped (type 6 and up read it so). */
   public void spawnEffect(int type, float x, float y, int angle, boolean flipped) {
      // The int angle widens to float; for type 3 it only decides the 1.5 or 1.3 scale.
      addEffect(type, x, y, angle, flipped ? 1 : 0);
   }
}
