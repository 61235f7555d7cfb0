/*
 * Draws and animates the raid battle screen: each unit's HP bar and status effects, the guild
 * members' damage ranking, the boss HP panel, four tappable buttons and a result panel that grows
 * in. loadAssets must run before any draw method, and releaseAssets frees and nulls the same
 * sheets, including those stored on raidData and GameView.uiManager; reset clears the per-battle
 * state. Each tick, update advances the background and start animations, the slot-icon drop and
 * shake, the button pulse and glow, and the three skill cooldowns, which act on the shared game
 * objects when they fire. hitTest turns a touch into activateSlot, which starts those cooldowns,
 * and updatePhase drives the result panel that drawResult renders.
 */
package com.obreto.ms.kr.data;

import android.opengl.GLES11;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleField;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.ui.GuildTables;

public class RaidScreen {

   public static final int STATE_IDLE = 0;
   public static final int STATE_ACTIVE = 1;
   /**
    * Slots 0 to 2 are skill buttons gated by game.skillLevels; slot 3 is a separate button that
    * switches scene. The per-slot arrays below are indexed by these slot numbers.
    */
   public static final int SLOT_COUNT = 4;

   /**
    * Scale of the result panel, eased from 0 toward 1 by updatePhase; every offset in drawResult
    * is multiplied by it.
    */
   float slideProgress;
   /**
    * Result panel phase: 0 while it grows in, 1 once it has reached full size.
    */
   int phase;
   /**
    * Ticks counted in result phase 1, capped at 90 by updatePhase; drawResult uses it to bob the
    * pending-result marker.
    */
   int phaseTimer;
   public boolean showHeader;
   public ImageSheet raidSprites;
   public SpriteList skillEffects;
   ImageSheet thumbnail;
   ImageSheet defaultSprites;
   SpriteList startEffects;
   SpriteList bgEffects;
   int bgFrame;
   int startFrame;
   /**
    * Static, so it is kept across RaidScreen instances; drawResult shows it as the running total
    * next to this fight's damage.
    */
   public static int totalDamage;
   /**
    * Added to frame 82 for the top-right HUD button; the constructor sets it to 0.
    */
   public static int hudOffset;
   public BattleScene2 raidData;
   /**
    * Ticks left in the slot-icon drop: update lifts the current spawn slot's icon by 20 px per
    * tick, and drawHud fades the header from it.
    */
   public int countdown;
   /**
    * Horizontal jolt applied to the slot icons; update halves it every tick until it falls below
    * 1.
    */
   public float shakeAmount;
   /**
    * One {x, y, width, height} rectangle per slot, used both to draw the buttons and for hit
    * testing.
    */
   public int[][] buttonBounds;
   /**
    * Set when a skill button is tapped; nothing in this class clears it again except reset.
    */
   public boolean[] triggered;
   
   /**
    * Glow strength over each ready skill button, raised by 0.1 per idle tick in update.
    */
   float[] hitFlash;
   float[] rotation;
   /**
    * STATE_IDLE or STATE_ACTIVE per slot; an active slot pulses for 10 ticks and ignores taps.
    */
   int[]   states;
   int[]   stateTimers;
   /**
    * When true, a skill button draws its used frame and activateSlot ignores it; reset sets it
    * from saved counts and activation sets it.
    */
   boolean[] unlocked;
   /**
    * Skill effect durations in ticks, counted down in update; timers[1] also drives an effect
    * drawn in drawHud.
    */
   int[]   timers;
   /**
    * Activation delay per skill: set to 7 on tap, counted down in update, and the skill fires when
    * it reaches 1.
    */
   int[]   cooldowns;
   /**
    * Top-left corner of up to eight slot icons; reset spaces them 113 px apart, and update moves
    * them for the drop and the shake.
    */
   float[][] positions;
   int introTimer;
   BattleField game;
   SpriteRenderer renderer;
   TextRenderer fontRenderer;

   public RaidScreen(BattleField game) {
      // Slots 0 to 2 are 86x82 buttons spaced 97 px apart on one row; slot 3 is a smaller 70x59
      // button.
      this.buttonBounds = new int[][] { { 56, 507, 86, 82 }, { 153, 507, 86, 82 }, { 250, 507, 86, 82 }, { 1120, 657, 70, 59 } };
      this.game = game;
      this.renderer = game.screen;
      this.fontRenderer = game.battleData;
      this.raidData = game.gameContext.battleScene.raidScene;
      // Skill-only arrays hold 3 entries and per-slot arrays hold SLOT_COUNT, so slot 3 must never
      // index unlocked, triggered, timers or cooldowns.
      this.hitFlash = new float[SLOT_COUNT];
      this.rotation = new float[SLOT_COUNT];
      this.states = new int[SLOT_COUNT];
      this.stateTimers = new int[SLOT_COUNT];
      this.unlocked = new boolean[3];
      this.triggered = new boolean[3];
      this.timers = new int[3];
      this.cooldowns = new int[3];
      this.positions = new float[8][2];
      this.introTimer = 0;
      hudOffset = 0;
   }

   /**
    * Puts the screen back to its start-of-battle state; assets are not touched, so loadAssets
    * still has to be paired with it.
    */
   public void reset() {
      for (int lane = 0; lane < SLOT_COUNT; ++lane) {
         this.setState(lane, STATE_IDLE);
      }
      this.countdown = 0;
      this.shakeAmount = 0.0F;
      // Icon x positions run 27, 140, 253 and so on up to 818 for index 7, all at y 14.
      for (int i = 0; i < 8; ++i) {
         this.positions[i][0] = i * 113 + 27;
         this.positions[i][1] = 14.0F;
      }
      for (int i = 0; i < 3; ++i) {
         this.timers[i] = 0;
         this.cooldowns[i] = 0;
         this.triggered[i] = false;
         // A skill starts spent when its saved summon count is above the player level, and
         // available otherwise.
         if (GameView.saveData.summonCounts[i] <= GameView.playerLevel) {
            this.unlocked[i] = false;
         } else {
            this.unlocked[i] = true;
         }
      }
      this.startFrame = 0;
      this.showHeader = true;
      this.slideProgress = 0.0F;
      this.phase = 0;
      this.bgFrame = 0;
      // Empties raidData's effect, bullet and item counts so no leftovers from an earlier fight
      // are drawn.
      this.raidData.effectCount = 0;
      this.raidData.bulletCount = 0;
      this.raidData.itemCount = 0;
      // The ground line that ground-level effects in drawUnit and drawHud are placed against.
      BattleScene.groundY = 488;
      this.phaseTimer = 0;
      this.introTimer = 0;
   }

   public void loadAssets() {
      raidSprites = new ImageSheet();
      GameView.loadSheet(raidSprites, "raid_game.ida");
      defaultSprites = new ImageSheet();
      GameView.loadSheet(defaultSprites, "raid_default.ida");
      raidData.defaultSprites = new ImageSheet();
      GameView.loadSheet(raidData.defaultSprites, "game_default.ida");
      raidData.soldierSprites = new ImageSheet();
      GameView.loadSheet(raidData.soldierSprites, "soldierlv.ida");
      skillEffects = new SpriteList();
      GameView.loadSheet(skillEffects, "raid_skill.fda");
      startEffects = new SpriteList();
      GameView.loadSheet(startEffects, "raid_start.fda");
      thumbnail = new ImageSheet();
      // The thumbnail depends on the stage group; %01d sets no padding, so group 2 loads
      // raid_thumbnail2.ida.
      GameView.loadSheet(thumbnail, String.format("raid_thumbnail%01d.ida", BattleField.stageGroup));
      GameView.uiManager.rankIcon = new ImageSheet();
      GameView.loadSheet(GameView.uiManager.rankIcon, "guild_rank_icon.ida");
      bgEffects = new SpriteList();
      GameView.loadSheet(bgEffects, "raid_bg.fda");
   }

   /**
    * Releases exactly the sheets loadAssets created and nulls each field, so draw calls after this
    * must not run until assets are loaded again.
    */
   public void releaseAssets() {
      ResourceLoader.release(raidSprites);
      raidSprites = null;
      ResourceLoader.release(defaultSprites);
      defaultSprites = null;
      ResourceLoader.release(raidData.defaultSprites);
      raidData.defaultSprites = null;
      ResourceLoader.release(raidData.soldierSprites);
      raidData.soldierSprites = null;
      ResourceLoader.release(skillEffects);
      skillEffects = null;
      ResourceLoader.release(startEffects);
      startEffects = null;
      ResourceLoader.release(thumbnail);
      thumbnail = null;
      ResourceLoader.release(GameView.uiManager.rankIcon);
      GameView.uiManager.rankIcon = null;
      ResourceLoader.release(bgEffects);
      bgEffects = null;
   }

   /**
    * Draws one unit's overlays (HP bar, labels, status icon and effects) at its posPrev position;
    * the unit sprite itself is drawn elsewhere.
    */
   public void drawUnit(UnitState unit) {
      // An x of -999 marks a unit with no position, and levelA values 3 and 6 get no overlay
      // either.
      if ((unit.posPrev[0] == -999.0F) || (unit.levelA == 3) || (unit.levelA == 6)) {
         return;
      }

      // Fade in while blockCount is below 20
      if (unit.blockCount < 20) {
         // The unit fades in over its first 20 blockCount steps; for example blockCount 10 gives
         // alpha 0.5, and the colour is reset to white after the bars.
         float alpha = unit.blockCount * 0.05F;
         SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
      }

      // Draw HP bar
      if (unit.blockCount > 0) {
         if (unit.isBoosted) {
            // Boosted unit HP bar rendering
            if (unit.buffTurns <= 0) {
               // Bar centred on the unit using background frame 11; the fill is clipped to a width
               // proportional to posXY[0] over posXY[1], so a frame 100 px wide at 30 of 60 draws
               // 50 px.
               float barX = unit.posPrev[0] - (raidData.defaultSprites.frames[11].width / 2);
               float barY = unit.posPrev[1] - (raidData.defaultSprites.frames[11].height / 2);
               float hpRatio = raidData.defaultSprites.frames[12].width * unit.posXY[0] / unit.posXY[1];
               renderer.draw(raidData.defaultSprites, 11, barX, barY);
               if (unit.isPlayer) {
                  // Player units use fill frame 13 and all others frame 12, in the same spot.
                  renderer.drawClip(raidData.defaultSprites, 13, barX + 4.0F, barY + 2.0F, 0.0F, 0.0F, hpRatio, raidData.defaultSprites.frames[13].height);
               } else {
                  renderer.drawClip(raidData.defaultSprites, 12, barX + 4.0F, barY + 2.0F, 0.0F, 0.0F, hpRatio, raidData.defaultSprites.frames[12].height);
               }
               if (unit.rangeBuf[0] > 0.0F) {
                  // Second bar fills as rangeBuf[0] counts down: 100 px wide with 15 of 60 left
                  // draws 75 px; at zero the full frame 15 is drawn instead.
                  float subHpRatio = raidData.defaultSprites.frames[14].width * (1.0F - (unit.rangeBuf[0] / unit.rangeBuf[1]));
                  renderer.drawClip(raidData.defaultSprites, 14, barX + 4.0F, barY + 13.0F, 0.0F, 0.0F, subHpRatio, raidData.defaultSprites.frames[14].height);
               } else {
                  renderer.draw(raidData.defaultSprites, 15, barX + 4.0F, barY + 13.0F);
               }
            }else {
               // With buffTurns above 0 a badge (common frame buffTurns + 36) sits left of the
               // bar, so the pair is centred on their combined width plus a 2 px gap.
               float barX = unit.posPrev[0] - ((raidData.defaultSprites.frames[11].width + GameView.commonImage.frames[37].width + 2) / 2);
               float barY = unit.posPrev[1] - (raidData.defaultSprites.frames[11].height / 2);
               float hpRatio = raidData.defaultSprites.frames[12].width * unit.posXY[0] / unit.posXY[1];
               renderer.draw(GameView.commonImage, unit.buffTurns + 36, barX , barY);
               barX = barX + (GameView.commonImage.frames[37].width +2);
               renderer.draw(raidData.defaultSprites, 11, barX , barY);
               if (unit.isPlayer) {
                  renderer.drawClip(raidData.defaultSprites, 13, barX + 4.0F, barY + 2.0F, 0.0F, 0.0F, hpRatio, raidData.defaultSprites.frames[13].height);
               } else {
                  renderer.drawClip(raidData.defaultSprites, 12, barX + 4.0F, barY + 2.0F, 0.0F, 0.0F, hpRatio, raidData.defaultSprites.frames[12].height);
               }
               if (unit.rangeBuf[0] > 0.0F) {
                  float subHpRatio = raidData.defaultSprites.frames[14].width * (1.0F - (unit.rangeBuf[0] / unit.rangeBuf[1]));
                  renderer.drawClip(raidData.defaultSprites, 14, barX + 4.0F, barY + 13.0F, 0.0F, 0.0F, subHpRatio, raidData.defaultSprites.frames[14].height);
               } else {
                  renderer.draw(raidData.defaultSprites, 15, barX + 4.0F, barY + 13.0F);
               }
            }
            // upgradeLevels[6] picks the detail shown: 0 shows the text label plus status icon, 1
            // shows only the icon lower down, and 2 or more shows neither.
            if (GameView.saveData.upgradeLevels[6] == 0) {
               fontRenderer.setFont(2, 20, 255, 255, 255, 255);
               fontRenderer.setOutline(0, 0, 0, 255);
               float subX = TextRenderer.textWidth(StageText.textPool[unit.parryCount], -2.0F);
               // Centres the badge and both text parts as one row, measured with badge frame 5's
               // width and the widths of the two strings at -2 spacing.
               float startX = unit.posPrev[0] - (GameView.commonImage.frames[5].width + subX + TextRenderer.textWidth(StageText.textPool[unit.parryCount + 1], -2.0F)) / 2.0F;
               renderer.drawScaled(GameView.commonImage, unit.bubbleFrame + 4, startX, unit.posPrev[1] - 42.0F, 1.0F);
               startX = startX + GameView.commonImage.frames[5].width;
               fontRenderer.drawText(StageText.textPool[unit.parryCount], startX, unit.posPrev[1] - 32.0F, -2, 0);
               fontRenderer.setFont(2, 20, 255, 222, 13, 255);
               fontRenderer.setOutline(0, 0, 0, 255);
               fontRenderer.drawText(StageText.textPool[unit.parryCount + 1], startX + (1.0F + subX), unit.posPrev[1] - 32.0F, -2, 0);
               // The status icon only appears while no guard, lane, attack or skill-power effect
               // is showing and chainCount is non-zero.
               if (unit.guardMode <= 0 && unit.lanes[0] <= 0 && unit.chainCount != 0 && unit.attackCount <= 0 && unit.skillPower <= 0) {
                  float statusX = unit.posPrev[0] - GameView.commonImage.frames[unit.statusB].pivotX;
                  float statusY = unit.posPrev[1] - 35.0F - GameView.commonImage.frames[unit.statusB].pivotY;
                  renderer.draw(GameView.commonImage, unit.statusB, statusX, statusY);
               }
            } else if (unit.guardMode <= 0 && unit.lanes[0] <= 0 && unit.chainCount != 0 && unit.attackCount <= 0 && unit.skillPower <= 0 && GameView.saveData.upgradeLevels[6] < 2) {
               float statusX = unit.posPrev[0] - GameView.commonImage.frames[unit.statusB].pivotX;
               float statusY = unit.posPrev[1] - 17.0F - GameView.commonImage.frames[unit.statusB].pivotY;
               renderer.draw(GameView.commonImage, unit.statusB, statusX, statusY);
            }
         } else {
            // Standard unit HP bar rendering
            float barX = unit.posPrev[0] - (raidData.defaultSprites.frames[8].width / 2);
            float barY = unit.posPrev[1] - (raidData.defaultSprites.frames[8].height / 2);
            float hpRatio = raidData.defaultSprites.frames[9].width * unit.posXY[0] / unit.posXY[1];

            renderer.draw(raidData.defaultSprites, 8, barX, barY);
            // statusA picks the soldier level icon; frames start at 0, hence the minus one.
            renderer.draw(raidData.soldierSprites, unit.statusA - 1, barX + 3.0F, barY + 1.0F);
            if (unit.isPlayer) {
               renderer.drawClip(raidData.defaultSprites, 10, barX + 25.0F, barY + 5.0F, 0.0F, 0.0F, hpRatio, raidData.defaultSprites.frames[10].height);
            } else {
               renderer.drawClip(raidData.defaultSprites, 9, barX + 25.0F, barY + 5.0F, 0.0F, 0.0F, hpRatio, raidData.defaultSprites.frames[9].height);
            }

            if (unit.guardMode <= 0 && unit.lanes[0] <= 0 && unit.chainCount != 0 && unit.attackCount <= 0 && unit.skillPower <= 0) {
               float statusX = unit.posPrev[0] - GameView.commonImage.frames[unit.statusB].pivotX;
               float statusY = unit.posPrev[1] - 10.0F - GameView.commonImage.frames[unit.statusB].pivotY;
               renderer.draw(GameView.commonImage, unit.statusB, statusX, statusY);
            }
         }
      }

      if (unit.blockCount < 20) {
         SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      }

      // Draw guard mode effect
      if (unit.guardMode > 0) {
         float alpha;
         if (unit.guardMode < 10) {
            // Guard effect fades in over its first 10 steps and spins 3 degrees per guardMode
            // step; boosted units draw it 30 px higher.
            alpha = unit.guardMode * 0.1F;
         } else {
            alpha = 1.0F;
         }
         SpriteRenderer.setColor(alpha, alpha, alpha, alpha);
         if (unit.isBoosted) {
            renderer.drawAnimRotated(game.unitPool.effectSet.statusAnim, unit.posPrev[0], unit.posPrev[1] - 70.0F, 1.0F, 360 - (unit.guardMode * 3));
         } else {
            renderer.drawAnimRotated(game.unitPool.effectSet.statusAnim, unit.posPrev[0], unit.posPrev[1] - 40.0F, 1.0F, 360 - (unit.guardMode * 3));
         }
         if (unit.guardMode < 10) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }
      }

      // Draw various status effects
      if (unit.lanes[0] > 0) {
         if (unit.isBoosted) {
            renderer.drawAnim(game.unitPool.effectSet.statusAnim, unit.posPrev[0], unit.posPrev[1] - 60.0F, unit.lanes[1]);
         } else {
            renderer.drawAnim(game.unitPool.effectSet.statusAnim, unit.posPrev[0], unit.posPrev[1] - 30.0F, unit.lanes[1]);
         }
      }
      if (unit.sortKey > 0) {
         // sortKey loops its animation over frames 204 to 262 (262 minus sortKey mod 59).
         int frame = 262 - (unit.sortKey % 59);
         renderer.drawAnim(game.unitPool.effectSet.statusAnim, unit.posPrev[0], unit.posPrev[1] + 30.0F, frame);
      }
      if (unit.skillCost > 0) {
         // Ground effects are drawn at x hpRatio and on BattleScene.groundY offset by mpRatio
         // instead of at the unit's position.
         renderer.drawAnim(game.unitPool.effectSet.statusAnim, unit.hpRatio, BattleScene.groundY + unit.mpRatio, unit.skillCost);
      }
      if (unit.skillPower > 0) {
         // skillPower loops over frames 3 to 60, and poisonPower below loops over frames 80 to 107
         // of skillEffects.
         int frame = 60 - (unit.skillPower % 58);
         renderer.drawAnim(game.unitPool.effectSet.statusAnim, unit.posPrev[0], unit.posPrev[1] - 50.0F, frame);
      }
      if (unit.burnTurns > 0) {
         // The burn effect sits halfway between the ground line and the unit, playing frame 772
         // minus burnTurns.
         renderer.drawAnim(game.unitPool.effectSet.statusAnim, unit.hpRatio, ((BattleScene.groundY + unit.posPrev[1]) / 2.0F), 772 - unit.burnTurns);
      }
      if (unit.reviveCount > 0) {
         renderer.drawAnim(game.unitPool.effectSet.statusAnim, unit.hpRatio, BattleScene.groundY + unit.mpRatio, 650 - unit.reviveCount);
      }
      if (unit.poisonTurns > 0) {
         renderer.drawAnim(skillEffects, unit.hpRatio, BattleScene.groundY + unit.mpRatio, 38 - unit.poisonTurns);
      }
      if (unit.poisonPower > 0) {
         int frame = 107 - (unit.poisonPower % 28);
         renderer.drawAnim(skillEffects, unit.posPrev[0], unit.posPrev[1] - 50.0F, frame);
      }
   }

   public void drawBackground() {
      renderer.drawAnim(bgEffects, 0.0F, 0.0F, bgFrame);
   }

   public void drawStartEffect() {
      renderer.drawAnim(startEffects, 0.0F, 0.0F, startFrame);
   }

   /**
    * Draws the in-battle HUD: fading header, member ranking, boss level and HP bar, own damage,
    * slot icons, the four buttons and the skill effects driven by update's timers.
    */
   public void drawHud() {
      float frameWidth = 0.0F;
      float x = 0.0F;
      String tempStr = "";

      if (this.showHeader) {
         if (this.countdown > 0) {
            if (this.countdown > 10) {
               // The header alpha runs 0 to 0.9 twice: for countdown 20 to 11 and again for 10 to
               // 1; countdown 15 and countdown 5 both give 0.5.
               frameWidth = 20 - this.countdown;
            } else {
               frameWidth = 10 - this.countdown;
            }
            renderer.drawFaded(this.raidSprites, 1, 23.0F, 10.0F, 1.0F, frameWidth / 10.0F);
         } else {
            renderer.draw(this.raidSprites, 1, 23.0F, 10.0F);
         }
      }

      renderer.draw(this.raidSprites, 2, 0.0F, 487.0F);
      frameWidth = 23.0F;
      // Boss HP for the percentages, taken from evolveCosts at the stage index.
      int maxHp = GameTableData.evolveCosts[BattleField.stageIndex];
      // For each rank i + 1 the inner loop finds the member with that rank; columns start at x 23
      // and step 183 px, whether or not a member was found.
      for (int i = 0; i < GameView.loginState.raidMembers.size(); i++) {
         for (int j = 0; j < GameView.loginState.raidMembers.size(); j++) {
            if (i + 1 != GameView.loginState.raidMembers.get(j).rank) {
               continue;
            }
            // Only ranks 1 to 6 get a column; a found rank above 6 ends the search for that rank.
            if (GameView.loginState.raidMembers.get(j).rank > 6) {
               break;
            }
            if (GameView.loginState.raidMembers.get(j).id == GameView.saveData.userId) {
               renderer.draw(defaultSprites, 1, frameWidth, 602.0F);
            }
            // The top three ranks get medal frames 49 to 51, only once they have dealt damage.
            if ((i < 3) && (GameView.loginState.raidMembers.get(j).damage > 0)) {
               renderer.draw(defaultSprites, 49 + i, 8.0F + frameWidth, 602.0F - 2.0F);
            }
            fontRenderer.setFont(1, 22, 117, 0, 217, 255);
            // Modes 0 and 1 build the same damage and count labels with different wording; any
            // other mode draws whatever tempStr already holds.
            switch (GameView.mode) {
               case 0:
                  tempStr = new StringBuilder(String.valueOf(GameView.loginState.raidMembers.get(j).damage)).append("딜!").toString();
                  fontRenderer.drawText(tempStr, 186.0F + frameWidth, 6.0F + 602.0F, -1, 10);
                  // A negative attackCount selects the new-member label instead of a play count.
                  if (GameView.loginState.raidMembers.get(j).attackCount >= 0) {
                     // Share of boss HP: damage 1500 against maxHp 60000 gives 1500*100/60000,
                     // shown as 2.50%.
                     tempStr = new StringBuilder(String.valueOf(GameView.loginState.raidMembers.get(j).attackCount)).append("회 ").append(String.format("%.2f", (float) (GameView.loginState.raidMembers.get(j).damage * 100) / maxHp)).append("%").toString();
                  } else {
                     tempStr = "신병 " + String.format("%.2f", (float) (GameView.loginState.raidMembers.get(j).damage * 100) / maxHp) + "%";
                  }
                  break;
               case 1:
                  tempStr = new StringBuilder(String.valueOf(GameView.loginState.raidMembers.get(j).damage)).append(" dmg").toString();
                  fontRenderer.drawText(tempStr, 186.0F + frameWidth, 6.0F + 602.0F, -1, 10);
                  if (GameView.loginState.raidMembers.get(j).attackCount >= 0) {
                     tempStr = new StringBuilder(String.valueOf(GameView.loginState.raidMembers.get(j).attackCount)).append(" ").append(String.format("%.2f", (float) (GameView.loginState.raidMembers.get(j).damage * 100) / maxHp)).append("%").toString();
                  } else {
                     tempStr = "New Recruit " + String.format("%.2f", (float) (GameView.loginState.raidMembers.get(j).damage * 100) / maxHp) + "%";
                  }
                  break;
               default:
                  break;
            }

            fontRenderer.setFont(1, 18, 40, 61, 109, 255);
            fontRenderer.drawText(tempStr, (frameWidth + 179.0F), 602.0F + 32.0F, -1, 10);
            renderer.drawScaledIcon(GameView.uiManager.rankIcon, GuildTables.rankTable[GameView.loginState.raidMembers.get(j).grade][0], 26.0F + frameWidth, 80.0F + 602.0F, 0.52F);
            fontRenderer.setFont(1, 20, 40, 61, 109, 255);
            // Names longer than 6 characters are cut and end with "..".
            tempStr = TextRenderer.ellipsize(GameView.loginState.raidMembers.get(j).name, 6, "..");
            fontRenderer.drawText(tempStr, 47.0F + frameWidth, 71.0F + 602.0F, -1, 0);
         }
         frameWidth += 183.0F;
      }

      // HP bar display
      renderer.drawScaled(defaultSprites, BattleField.stageGroup + 28, 672.0F, 500.0F, 0.9F);
      fontRenderer.setFont(1, 24, 255, 255, 255, 255);
      fontRenderer.setOutline(0, 0, 0, 255);
      // The level text starts 15 px right of the boss icon, which is drawn at 0.9 scale;
      // stageLevel is zero-based, so it is shown plus one.
      frameWidth = 672.0F + defaultSprites.frames[BattleField.stageGroup + 28].width * 0.9F + 15.0F;
      tempStr = "Lv." + (BattleField.stageLevel + 1);
      fontRenderer.drawText(tempStr, frameWidth, 519.0F, -1, 0);

      // Bar width follows hpBase over stageScale: a 400 px frame at 30000 of 60000 draws 200 px;
      // the percentage text is truncated to an integer.
      frameWidth = defaultSprites.frames[3].width * (BattleField.hpBase / BattleField.stageScale);
      renderer.drawClip(defaultSprites, 3, 648.0F, 549.0F, 0.0F, 0.0F, frameWidth, defaultSprites.frames[3].height);
      fontRenderer.setFont(1, 19, 255, 186, 0, 255);
      fontRenderer.setOutline(0, 0, 0, 255);
      tempStr = new StringBuilder(String.valueOf((int) BattleField.hpBase)).append("/").append((int) BattleField.stageScale).append(" (").append((int) (BattleField.hpBase * (100.0F / BattleField.stageScale))).append("%)").toString();
      fontRenderer.drawText(tempStr, 1128.0F, 575.0F, -1, 10);

      // Damage display
      fontRenderer.setFont(1, 20, 255, 255, 255, 255);
      fontRenderer.setOutline(0, 0, 0, 255);
      fontRenderer.drawText(GameView.saveData.nickname, 360.0F, 537.0F, -1, 0);
      fontRenderer.setFont(1, 26, 255, 222, 0, 255);
      fontRenderer.setOutline(0, 0, 0, 255);
      // The player's own damage in this fight, shown with its share of stageScale to two decimals.
      tempStr = new StringBuilder(String.valueOf((int) game.netKey)).append("(").append(String.format("%.2f", (game.netKey * (100.0F / BattleField.stageScale)))).append("%)").toString();
      fontRenderer.drawText(tempStr, 360.0F, 564.0F, -1, 0);

      // Unit slots
      for (int i = 0; i < game.activeSlotCount; i++) {
         if (game.slots[i].unitType >= 0) {
            // unitType packs the icon: for 2009, 9 gives sheet col 1 and row 2*5 = 10, and 2
            // thousands plus 10 gives frame 12; negative types are empty slots.
            int col = game.slots[i].unitType % 1000 / 7;
            int row = game.slots[i].unitType % 1000 % 7 * 5;
            frameWidth = game.slots[i].unitType / 1000 + row;
            renderer.drawScaled(GameView.iconImages[col], (int) frameWidth, this.positions[i][0], this.positions[i][1], 0.7F);
         }
      }

      for (int i = 0; i < SLOT_COUNT; i++) {
         this.drawSlot(i);
      }

      // Skill cooldown/effect display
      if (this.timers[1] > 0) {
         frameWidth = game.unitPool.getTargetX();
         // A negative target x skips the effect; otherwise it loops over frames 60 to 78 just
         // right of the target on the ground line.
         if (frameWidth >= 0.0F) {
            x = 78 - (this.timers[1] % 19);
            renderer.drawAnim(skillEffects, frameWidth + 50.0F, BattleScene.groundY, (int) x);
         }
      }
      for (int i = 0; i < 3; i++) {
         if (this.cooldowns[i] > 0) {
            // A pending skill plays frames 0 to 6 as its cooldown counts 7 down to 1.
            renderer.drawAnim(skillEffects, 411.0F, 492.0F, 7 - this.cooldowns[i]);
         }
      }
      GameView.uiManager.buttonDrawer.drawButton(raidData.defaultSprites, hudOffset + 82, 1109.0F, 13.0F, 602, 0);
   }

   /**
    * Dims the screen, then draws the result panel scaled by slideProgress around the point (600,
    * 358), so every child offset is multiplied by the same factor to stay in place.
    */
   public void drawResult() {
      float baseX = 0.0F;
      float baseY = 358.0F;
      float result = 0.0F;
      String tempStr = "";

      renderer.setFillColor(0.0F, 0.0F, 0.0F, 0.7F);
      renderer.fillRect(0.0F, 0.0F, 1200.0F, 720.0F);
      // For a 600 px wide panel at half scale: (1200 - 300) / 2 = 450, which keeps the panel
      // centred as it grows.
      baseX = ((1200.0F - this.raidSprites.frames[3].width * slideProgress) / 2);
      baseY = 358.0F - (this.raidSprites.frames[3].height / 2) * slideProgress;
      renderer.drawScaled(this.raidSprites, 3, baseX, baseY, this.slideProgress);
      // The thumbnail is centred on point (233, 133) of the panel.
      renderer.drawScaled(thumbnail, 0, baseX + ((233 - (thumbnail.frames[0].width / 2)) * slideProgress), baseY + ((133 - (thumbnail.frames[0].height / 2)) * slideProgress), slideProgress);
      renderer.drawScaled(defaultSprites, BattleField.stageGroup + 28, baseX + (433.0F * slideProgress), baseY + (39.0F * slideProgress), slideProgress);
      fontRenderer.setFont(1, 26, 255, 255, 255, 255);
      fontRenderer.setOutline(0, 0, 0, 255);
      result = baseX + ((this.defaultSprites.frames[BattleField.stageGroup + 28].width + 445) * slideProgress);
      tempStr = "Lv." + (BattleField.stageLevel + 1);
      fontRenderer.drawTextScaled(tempStr, result, baseY + (59.0F * slideProgress), 0, -1, slideProgress, slideProgress);
      String tempStr2 = "";
      switch (GameView.mode) {
         case 0:
            tempStr = new StringBuilder(String.valueOf((int) game.netKey)).append("딜(").append(String.format("%.2f", (game.netKey * (100.0F / BattleField.stageScale)))).append("%)").toString();
            fontRenderer.setOutline(0, 0, 0, 255);
            fontRenderer.drawTextScaled(tempStr, baseX + (433.0F * slideProgress), baseY + (101.0F * slideProgress), 0, -1, slideProgress, slideProgress);
            tempStr = "누적 " + totalDamage + "딜(" + String.format("%.2f", (totalDamage * (100.0F / BattleField.stageScale))) + "%)";
            fontRenderer.setOutline(0, 0, 0, 255);
            fontRenderer.drawTextScaled(tempStr, baseX + (433.0F * slideProgress), baseY + (132.0F * slideProgress), 0, -1, slideProgress, slideProgress);
            tempStr2 = "* 보상은 레이드가 종료된 후 지급됩니다.";
            break;
         case 1:
            tempStr = new StringBuilder(String.valueOf((int) game.netKey)).append(" DMG dealt!(").append(String.format("%.2f", (game.netKey * (100.0F / BattleField.stageScale)))).append("%)").toString();
            fontRenderer.setOutline(0, 0, 0, 255);
            fontRenderer.drawTextScaled(tempStr, baseX + (433.0F * slideProgress), baseY + (101.0F * slideProgress), 0, -1, slideProgress, slideProgress);
            tempStr = "Total " + totalDamage + " DMG dealt!(" + String.format("%.2f", (totalDamage * (100.0F / BattleField.stageScale))) + "%)";
            fontRenderer.setOutline(0, 0, 0, 255);
            fontRenderer.drawTextScaled(tempStr, baseX + (433.0F * slideProgress), baseY + (132.0F * slideProgress), 0, -1, slideProgress, slideProgress);
            tempStr2 = "* Reward will be given after the raid.";
            break;
         default:
            break;
      }
      fontRenderer.setFont(1, 18, 255, 222, 0, 255);
      fontRenderer.setOutline(0, 0, 0, 255);
      fontRenderer.drawTextScaled(tempStr2, baseX + (433.0F * slideProgress), baseY + (173.0F * slideProgress), 0, -1, slideProgress, slideProgress);
      // While the panel is still growing, the button is drawn as a plain sprite; the button drawer
      // takes over in phase 1.
      if (this.phase == 0) {
         this.renderer.drawScaled(this.raidData.defaultSprites, 68, baseX + (339.0F * slideProgress), baseY + (216.0F * slideProgress), this.slideProgress);
      } else {
         GameView.uiManager.buttonDrawer.drawButton(this.raidData.defaultSprites, 68, baseX + (339.0F * slideProgress), baseY + (216.0F * slideProgress), 567, 0);
         if (BattleField.resultPending) {
            // Bobs the marker in a 30-tick triangle wave: 0 to 14 px down, then back up;
            // phaseTimer stops at 90, so it comes to rest at offset 0.
            if (this.phaseTimer % 30 < 15) {
               this.renderer.draw(GameView.commonImage, 120, baseX + 518.0F, baseY + 208.0F + (this.phaseTimer % 30));
            } else {
               this.renderer.draw(GameView.commonImage, 120, baseX + 518.0F, baseY + 208.0F + (30 - (this.phaseTimer % 30)));
            }
         }
      }
   }

   public void updatePhase() {
      switch (this.phase) {
         case 0:
            // Eases toward full size, closing a quarter of the gap each call: 0.25, 0.4375, 0.578
            // and so on; it reaches 0.999 on the 25th call, snaps to 1 and enters phase 1.
            this.slideProgress += (1.0F - this.slideProgress) / 4.0F;
            if (this.slideProgress >= 0.999F) {
               this.slideProgress = 1.0F;
               this.phase = 1;
            }
            break;
         case 1:
            if (this.phaseTimer < 90) {
               ++this.phaseTimer;
            }
            break;
         default:
            break;
      }

   }

   /**
    * Both known states restart the slot's tick counter; any other value is stored without touching
    * the counter.
    */
   private void setState(int lane, int state) {
      switch (state) {
         case 0: // STATE_IDLE
            this.stateTimers[lane] = 0;
            break;
         case 1: // STATE_ACTIVE
            this.stateTimers[lane] = 0;
            break;
      }
      this.states[lane] = state;
   }

   /**
    * Draws a frame scaled about its own centre; a frame 86 px wide at scale 1.1 is 94.6 px, so it
    * shifts 4.3 px left.
    */
   private void drawSprite(ImageSheet sheet, int frame, int slot, float x, float y, float scale, boolean flash, float alpha, int blend) {
      float width = sheet.frames[frame].width * scale;
      float height = sheet.frames[frame].height * scale;
      float drawX = x - ((width - sheet.frames[frame].width) / 2.0F);
      float drawY = y - ((height - sheet.frames[frame].height) / 2.0F);
      renderer.drawSized(sheet, frame, drawX, drawY, width, height);
      if (flash && hitFlash[slot] > 0.0F) {
         float flashAlpha = hitFlash[slot];
         // Additive glow over the button
         GLES11.glBlendFunc(1, 1);
         SpriteRenderer.setColor(flashAlpha, flashAlpha, flashAlpha, flashAlpha);
         float centerX = drawX + (sheet.frames[frame].width / 2) * scale;
         float centerY = drawY + (sheet.frames[frame].height / 2) * scale;
         renderer.drawRotated(GameView.commonImage, 4, centerX, centerY, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, rotation[slot], scale * alpha);
         SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         GLES11.glBlendFunc(1, 771);
      }
   }

   /**
    * Draws one button, pulsing when active; skill slots choose between their ready and used
    * frames.
    */
   private void drawSlot(int slot) {
      float x = this.buttonBounds[slot][0];
      float y = this.buttonBounds[slot][1];
      float scale = 1.0F;
      switch (this.states[slot]) {
         case 0:
            // Idle slots draw at scale 1, since only the active state advances stateTimers and
            // setState clears it.
            scale = 1.0F + this.stateTimers[slot];
            break;
         case 1:
            if (this.stateTimers[slot] < 5) {
               // Active pulse: 1.00 to 1.08 for ticks 0 to 4, then 1.10 down to 1.02 for ticks 5
               // to 9; update returns the slot to idle at tick 10.
               scale = 1.0F + this.stateTimers[slot] * 0.02F;
            } else {
               scale = 1.0F + (10 - this.stateTimers[slot]) * 0.02F;
            }
            break;
      }
      switch (slot) {
         case 0:
         case 1:
         case 2:
            if (game.skillLevels[slot] > 0) {
               // Ready and used frames sit in pairs: slot 0 uses 4 and 5, slot 1 uses 6 and 7,
               // slot 2 uses 8 and 9; only the ready frame gets the glow.
               int readyFrame = slot * 2 + 4;
               int usedFrame = slot * 2 + 4 + 1;
               if (!unlocked[slot]) {
                  drawSprite(defaultSprites, readyFrame, slot, x, y, scale, true, 0.8F, 0);
               } else {
                  drawSprite(defaultSprites, usedFrame, slot, x, y, scale, false, 0.8F, 0);
               }
            } else {
               // A skill with level 0 always shows its used frame.
               int usedFrame = slot * 2 + 4 + 1;
               drawSprite(defaultSprites, usedFrame, slot, x, y, scale, false, 0.8F, 0);
            }
            break;
         case 3:
            this.drawSprite(this.raidData.defaultSprites, 2, slot, x, y, scale, false, 1.0F, 0);
      }
   }

   /**
    * Advances all per-tick state; BattleField.phase 0 plays the start animation, and phase 1 runs
    * the skill timers, the button animations and the cooldowns.
    */
   public void update() {
      if (GameView.saveData.upgradeLevels[6] < 2) {
         // The background loops only when upgradeLevels[6] is below 2; otherwise it holds its
         // current frame.
         if (this.bgFrame < this.bgEffects.frameCount - 1) {
            ++this.bgFrame;
         } else {
            this.bgFrame = 0;
         }
      }
      if (this.countdown > 0) {
         this.positions[game.spawnIndex][1] -= 20.0F;
         --this.countdown;
         // The header hides when the last active slot's drop reaches countdown 10.
         if ((game.spawnIndex == game.activeSlotCount - 1) && (this.countdown == 10)) {
            this.showHeader = false;
         }
      }
      if (this.shakeAmount > 0.0F) {
         boolean done = false;
         // The jolt halves before it is applied, and one last pass uses the remainder: 8 moves the
         // icons 4, 2, 1, 0.5 and 0.5, which is 8 px in all.
         if (this.shakeAmount >= 1.0F) {
            this.shakeAmount /= 2.0F;
         } else {
            done = true;
         }
         for (int i = 0; i < 8; ++i) {
            this.positions[i][0] -= this.shakeAmount;
         }
         if (done) {
            this.shakeAmount = 0.0F;
         }
      }
      switch (BattleField.phase) {
         case 0:
            if (this.startFrame == 0) {
               Sound.PlayEffSnd(1);
            }
            // The post-increment lets the last start frame be drawn once before the phase switches
            // to 1.
            if (this.startFrame++ >= this.startEffects.frameCount - 1) {
               BattleField.phase = 1;
            }
            break;
         case 1:
            if (this.timers[1] > 0) {
               --this.timers[1];
            }
            if (this.timers[0] > 0) {
               --this.timers[0];
            }
            // After 240 ticks in phase 1 a sound picked by stage group plays once; groups 0, 3 and
            // 6 share one, and groups outside 0 to 8 play none.
            if (this.introTimer++ == 240) {
               switch (BattleField.stageGroup) {
                  case 0:
                  case 3:
                  case 6:
                     Sound.PlayEffSnd(15);
                     break;
                  case 1:
                  case 4:
                  case 7:
                     Sound.PlayEffSnd(21);
                     break;
                  case 2:
                  case 5:
                  case 8:
                     Sound.PlayEffSnd(27);
                     break;
               }

            }
            for (int lane = 0; lane < SLOT_COUNT; lane++) {
               switch (this.states[lane]) {
                  case 0: // STATE_IDLE
                     if (lane != 3) {
                        // Idle skill buttons brighten their glow over about 10 ticks and spin it 4
                        // degrees per tick, one turn every 90 ticks; slot 3 has no glow.
                        if (this.hitFlash[lane] < 1.0F) {
                           this.hitFlash[lane] += 0.1F;
                        }
                        this.rotation[lane] = (this.rotation[lane] + 4.0F) % 360.0F;
                     }
                     break;
                  case 1: // STATE_ACTIVE
                     if (++this.stateTimers[lane] >= 10) {
                        this.setState(lane, 0);
                     }
                     if (lane != 3) {
                        this.rotation[lane] = (this.rotation[lane] + 4.0F) % 360.0F;
                     }
                     break;
               }

            }
            for (int i = 0; i < 3; i++) {
               if (this.cooldowns[i] > 0) {
                  --this.cooldowns[i];
                  // Each skill fires once, when its cooldown reaches 1, six ticks after the tap
                  // set it to 7.
                  if (this.cooldowns[i] == 1) {
                     switch (i) {
                        case 0:
                           game.unitPool.triggerSkill();
                           if (game.skillLevels[0] > 0) {
                              // Duration from the level table in seconds times 60; 2.5 gives 150
                              // ticks. Column 1 is used for skill 0 and column 2 for skill 1.
                              timers[0] = (int) (GameTableData.levelStats[game.skillLevels[0] - 1][1] * 60.0F);
                           }
                           break;
                        case 1:
                           if (game.skillLevels[1] > 0) {
                              timers[1] = (int) (GameTableData.levelStats[game.skillLevels[1] - 1][2] * 60.0F);
                           }
                           break;
                        case 2:
                           // Skill 2 only starts a 30-tick effect timer on the unit pool.
                           game.unitPool.effectTimer = 30;
                     }
                  }
               }
            }
            break;
      }
   }

   /**
    * Starts a slot only while it is idle, so repeat taps during the 10-tick pulse do nothing.
    */
   private void activateSlot(int slot) {
      if (this.states[slot] == 0) {
         switch (slot) {
            case 0:
            case 1:
            case 2:
               // A skill can be used only once until reset; it plays sound slot + 12 and sends one
               // reserve packet with each use.
               if (!this.unlocked[slot]) {
                  this.triggered[slot] = true;
                  this.cooldowns[slot] = 7;
                  this.unlocked[slot] = true;
                  Sound.PlayEffSnd(slot + 12);
                  this.setState(slot, 1);
                  PacketSender.storeReserve(1, 8, 1, 0);
               }
               break;
            case 3:
               Sound.PlayEffSnd(0);
               game.gameContext.sceneManager.gotoScene(133);
               this.setState(slot, 1);
         }
      }
   }

   /**
    * Returns the first slot whose rectangle, padded by 5 px on every side, contains the touch, or
    * -1; a skill slot with level 0 still returns its index but does nothing.
    */
   public int hitTest(float x, float y) {
      for (int slot = 0; slot < SLOT_COUNT; ++slot) {
         if (MathUtil.inRect(this.buttonBounds[slot][0] - 5, this.buttonBounds[slot][1] - 5, this.buttonBounds[slot][2] + 10, this.buttonBounds[slot][3] + 10, x, y)) {
            if (slot <= 2) {
               if (game.skillLevels[slot] > 0) {
                  activateSlot(slot);
               }
            } else {
               activateSlot(slot);
            }
            return slot;
         }
      }
      return -1;
   }

   // The result panel's slide, moved by BattleField as the deck slots are sent in.
   public float slideOffset;
   public int slideTimer;
}
