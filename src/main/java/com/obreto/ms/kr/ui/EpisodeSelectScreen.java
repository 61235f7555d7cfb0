/*
 * Draws and runs a paged list of story entries, five per page, each showing a thumbnail, two star
 * totals, reward icons and a play or replay button. loadImages or loadImagesFromPack must fill the
 * image sheets before draw or handleTouch runs, and unloadImages releases them. Arrow presses go
 * through handleButton to startScroll, which begins a two-phase slide that updateScroll advances
 * one step per call. During the first phase drawStoryEntry shows the outgoing page's thumbnails.
 * Pressing an entry button records the story in selectedIndex and passes it to
 * NetworkFacade.sendPair.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;

public class EpisodeSelectScreen {
   /**
    * Slide phase: 0 idle, 1 the current page slides out (set by startScroll), 2 the new page
    * slides in (set by updateScroll); startScroll ignores requests unless this is 0 or below.
    */
   int scrollState;
   /**
    * Thumbnails of the page being left, loaded by startScroll and drawn only while scrollState is
    * 1; indexed by story % 5, which equals the slot because pageStart is kept a multiple of 5.
    */
   ImageSheet[] thumbsBack;
   /**
    * Absolute story index of the last pressed entry button, shared statically; reset to 0 by
    * reset.
    */
   public static int selectedIndex;
   ImageSheet[] thumbs;
   MessageDialog game;
   int scrollFrame;
   /**
    * Index 0 is the current horizontal shift added to every entry's x; index 1 is the signed
    * distance of one slide phase, +200 for backward and -200 for forward, and 0 when idle.
    */
   public float[] scrollOffset;
   /**
    * Total number of stories; only read here, and it bounds every slot loop and the forward arrow.
    */
   public static int storyCount;
   ImageSheet menuImage;
   ImageSheet rewardImage;
   TextRenderer text;
   SpriteRenderer painter;
   /**
    * Index of the first story on the visible page, moved in steps of 5 by updateScroll and clamped
    * at 0; reset leaves it alone, so reopening keeps the last page.
    */
   int pageStart;

   public EpisodeSelectScreen(MessageDialog menu) {
      this.game = menu;
      this.painter = menu.renderer;
      this.text = menu.textRenderer;
      this.scrollOffset = new float[]{0.0F, 0.0F};
      this.pageStart = 0;
   }

   /**
    * Clears both offsets, the slide phase and frame counter, and the selection, so a slide cut off
    * by closing does not resume on reopen.
    */
   public void reset() {
      float[] offsets = this.scrollOffset;
      this.scrollOffset[1] = 0.0F;
      offsets[0] = 0.0F;
      this.scrollState = 0;
      this.scrollFrame = 0;
      selectedIndex = 0;
      MessageDialog.game.prepare(1700, 0x3b, 0);
   }

   /**
    * Thumbnail file numbers are pageStart + 25 + slot, e.g. pageStart 5, slot 2 gives
    * story_thumbnail032.ida; slots past storyCount stay null and are skipped by draw.
    */
   public void loadImages() {
      this.menuImage = new ImageSheet();
      ResourceLoader.load(this.menuImage, "rac_menu.ida");
      this.rewardImage = new ImageSheet();
      ResourceLoader.load(this.rewardImage, "rac_reward.ida");
      this.thumbs = new ImageSheet[5];
      this.thumbsBack = new ImageSheet[5];

      for(int slot = 0; slot < 5; ++slot) {
         if (this.pageStart + slot < storyCount) {
            this.thumbs[slot] = new ImageSheet();
            this.thumbsBack[slot] = new ImageSheet();
            ResourceLoader.load(this.thumbs[slot], String.format("story_thumbnail%03d.ida", this.pageStart + 25 + slot));
         }
      }

   }

   /**
    * Same sheets as loadImages, but each sheet and file name is handed to
    * GameView.queueImageTextEvent instead of being loaded here; thumbsBack is not created.
    */
   public void loadImagesFromPack() {
      this.menuImage = new ImageSheet();
      GameView.queueImageTextEvent(this.menuImage, "rac_menu.ida");
      this.rewardImage = new ImageSheet();
      GameView.queueImageTextEvent(this.rewardImage, "rac_reward.ida");
      this.thumbs = new ImageSheet[5];

      for(int slot = 0; slot < 5; ++slot) {
         if (this.pageStart + slot < storyCount) {
            this.thumbs[slot] = new ImageSheet();
            GameView.queueImageTextEvent(this.thumbs[slot], String.format("story_thumbnail%03d.ida", this.pageStart + 25 + slot));
         }
      }

   }

   public void unloadImages() {
      ResourceLoader.release(this.menuImage);
      this.menuImage = null;
      ResourceLoader.release(this.rewardImage);

      // Each released sheet is nulled so a later release or draw cannot reuse it.
      for(int slot = 0; slot < 5; ++slot) {
         if (this.thumbs[slot] != null) {
            ResourceLoader.release(this.thumbs[slot]);
            this.thumbs[slot] = null;
         }
      }

      this.thumbs = null;
      // thumbsBack can be null here, since loadImagesFromPack never creates it.
      if (this.thumbsBack != null) {
         for(int slot = 0; slot < 5; ++slot) {
            if (this.thumbsBack[slot] != null) {
               ResourceLoader.release(this.thumbsBack[slot]);
               this.thumbsBack[slot] = null;
            }
         }
      }

      this.thumbsBack = null;
   }

   private void drawHeader() {
      this.painter.draw(this.menuImage, 0, 0.0F, 58.0F);
   }

   // Maps a reward type to its frame in rac_reward.ida, or -1 if it has no icon.
   public int rewardIconIndex(int rewardType) {
      int iconIndex = -1;
      switch (rewardType) {
         case 2:
            iconIndex = 0;
            break;
         case 8:
            iconIndex = 2;
            break;
         case 17:
            iconIndex = 1;
            break;
         case 23:
            iconIndex = 3;
            break;
         case 24:
            iconIndex = 4;
            break;
         case 25:
            iconIndex = 5;
            break;
         case 27:
            iconIndex = 6;
            break;
         case 28:
            iconIndex = 7;
            break;
         case 29:
            iconIndex = 8;
            break;
         case 36:
            iconIndex = 9;
            break;
         case 39:
            iconIndex = 12;
            break;
         case 40:
            iconIndex = 13;
            break;
         case 41:
            iconIndex = 10;
            break;
         case 42:
            iconIndex = 11;
            break;
         default:
            break;
      }
      return iconIndex;
   }

   /**
    * Draws one entry at (x, y) for absolute story index story; its button id is 800 plus the slot
    * within the page, which handleButton turns back into story by adding pageStart.
    */
   private void drawStoryEntry(int story, float x, float y) {
      byte fullRows = 0;
      this.painter.draw(this.menuImage, 2, x, y);
      this.text.setFont(1, 24, 255, 255, 255, 255);
      this.text.drawString("챕터" + (story + 1), x + 90.0F, y + 27.0F, 1, 20);
      // While the first half of a page scroll runs, the previous page's thumbnails are shown.
      if (this.scrollState == 1) {
         // Thumbnail is scaled by 0.58, centred on x + 89 and bottom-aligned at y + 196; e.g. a
         // 200x300 frame lands at x + 31, y + 22.
         this.painter.drawZoomed(this.thumbsBack[story % 5], 0, x + 89.0F - (float)(this.thumbsBack[story % 5].frames[0].width / 2) * 0.58F, y + 196.0F - (float)this.thumbsBack[story % 5].frames[0].height * 0.58F, 0.58F);
      } else {
         this.painter.drawZoomed(this.thumbs[story % 5], 0, x + 89.0F - (float)(this.thumbs[story % 5].frames[0].width / 2) * 0.58F, y + 196.0F - (float)this.thumbs[story % 5].frames[0].height * 0.58F, 0.58F);
      }

      this.text.setFont(1, 20, 255, 255, 255, 255);

      int slot;
      // Two star rows per story, each queried with base story * 10 and the row index and shown as
      // a total out of 30; fullRows counts rows that reach 30.
      for(slot = 0; slot < 2; ++slot) {
         int stars = LevelData.sumStarsInRange(this.game.playerData, story * 10, slot);
         this.text.drawString("" + stars + "/" + 30, x + 113.0F, y + 283.0F + (float)(slot * 59), 1, 20);
         if (stars >= 30) {
            ++fullRows;
            this.painter.draw(this.menuImage, 3, x + 137.0F, y + 240.0F + (float)(slot * 59));
         }
      }

      // Uncleared stories show up to three reward icons; types with no frame (index -1) are
      // skipped, leaving a gap at their 50-pixel column.
      if (!GameView.storyInfo[story].cleared) {
         int iconIndex;
         for(slot = 0; slot < 3; ++slot) {
            iconIndex = this.rewardIconIndex(GameView.storyInfo[story].rewardTypes[slot]);
            if (iconIndex >= 0) {
               this.painter.drawZoomed(this.rewardImage, iconIndex, x + 16.0F + (float)(slot * 50), y + 179.0F, 0.5F);
               this.text.setFont(1, 20, 255, 255, 255, 255);
               this.text.setOutlineColor(0, 0, 0, 255);
               this.text.drawString("" + GameView.storyInfo[story].rewardCounts[slot], x + 39.0F + (float)(slot * 50), y + 223.0F, -1, 20);
            }
         }

         // The play button is live only when both star rows are full; otherwise it is drawn at
         // half colour and alpha, and the colour is reset to white so later draws are not tinted.
         if (fullRows >= 2) {
            this.game.buttons.drawButton(this.menuImage, 4, x + 16.0F, y + 375.0F, story - this.pageStart + 800, 0);
         } else {
            SpriteRenderer.setColor(0.5F, 0.5F, 0.5F, 0.5F);
            this.painter.draw(this.menuImage, 4, x + 16.0F, y + 375.0F);
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }
      } else {
         // Cleared stories show a single replay reward and a replay button whose cost is drawn
         // over it.
         this.painter.draw(this.menuImage, 12, x + 2.0F, y + 62.0F);
         this.painter.drawZoomed(this.rewardImage, 14, x + 66.0F, y + 179.0F, 0.5F);
         this.text.setFont(1, 20, 255, 255, 255, 255);
         this.text.setOutlineColor(0, 0, 0, 255);
         this.text.drawString("" + GameView.storyInfo[story].replayReward, x + 90.0F, y + 223.0F, -1, 20);
         this.text.setFont(1, 20, 255, 255, 255, 255);
         this.text.setOutlineColor(0, 0, 0, 255);
         String costText = MathUtil.formatNumber(GameView.storyInfo[story].replayCost);
         // Horizontal shift that recentres the cost text and coin frame 6 on the button, both
         // scaled by drawScale; e.g. text width 40, frame 6 width 20, scale 1 gives (20 + 4) - (2
         // + 10) = 12.
         float costShift = (TextRenderer.measureWidth(costText, -1.0F) / 2.0F + 4.0F) * MainScreen.drawScale - (float)(2 + this.menuImage.frames[6].width / 2) * MainScreen.drawScale;
         // Replay needs at least one of the two daily plays left and money at least replayCost;
         // the same test gates the touch area in handleTouch, so a greyed button cannot be
         // pressed.
         if (2 - GameView.saveData.dailyPlays > 0 && GameView.saveData.money >= GameView.storyInfo[story].replayCost) {
            this.game.buttons.drawButton(this.menuImage, 5, x + 16.0F, y + 376.0F, 800 + story - this.pageStart, 0);
            this.painter.drawScaled(this.menuImage, 6, x + 16.0F + (float)(this.menuImage.frames[5].width / 2) - costShift, y + 385.0F + (float)(this.menuImage.frames[5].height / 2), MainScreen.drawScale);
            this.text.drawStringScaled(costText, 25.0F + x + (float)(this.menuImage.frames[5].width / 2) - costShift, y + 400.0F, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
         } else {
            SpriteRenderer.setColor(0.5F, 0.5F, 0.5F, 0.5F);
            this.painter.draw(this.menuImage, 5, x + 16.0F, y + 376.0F);
            this.painter.drawScaled(this.menuImage, 6, x + 16.0F + (float)(this.menuImage.frames[5].width / 2) - costShift, y + 385.0F + (float)(this.menuImage.frames[5].height / 2), MainScreen.drawScale);
            this.text.drawStringScaled(costText, 25.0F + x + (float)(this.menuImage.frames[5].width / 2) - costShift, y + 400.0F, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }
      }

   }

   public void draw() {
      this.drawHeader();
      this.painter.draw(this.menuImage, 13, 529.0F, 71.0F);
      this.text.setFont(1, 22, 255, 255, 255, 255);
      // Remaining daily plays are shown as 2 minus the plays already used.
      this.text.drawString(String.valueOf(2 - GameView.saveData.dailyPlays), 700.0F, 78.0F, 1, 0);

      float entryX;
      for(int slot = 0; slot < 5; ++slot) {
         // Entries sit 190 pixels apart from x = 131, so slot 4 is at 891 before the slide shift
         // is added.
         entryX = (float)(slot * 190 + 131) + this.scrollOffset[0];
         // Entries fade while the page is scrolling.
         if (this.scrollFrame > 0) {
            // shade drops by 0.1 per slide frame, reaching 0 at frame 10, the turning point
            // between phases.
            float shade = 1.0F - 0.1F * (float)this.scrollFrame;
            SpriteRenderer.setColor(shade, shade, shade, shade);
         }

         if (this.pageStart + slot < storyCount) {
            this.drawStoryEntry(this.pageStart + slot, entryX, 111.0F);
         }

         // Colour is restored after every entry so the arrows and footer drawn below are
         // unaffected.
         if (this.scrollFrame > 0) {
            SpriteRenderer.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         }
      }

      this.painter.draw(this.menuImage, 1, 10.0F, 65.0F);
      this.painter.draw(this.menuImage, 7, 734.0F, 567.0F);
      this.game.buttons.drawButton(this.menuImage, 8, 918.0F, 581.0F, 805, 0);
      this.text.setFont(1, 24, 255, 255, 255, 255);
      this.text.drawString("" + GameView.saveData.energy + "/" + 700, 904.0F, 587.0F, 1, 10);
      // The back arrow appears only off the first page and the forward arrow only while another
      // page exists; e.g. with storyCount 12 the page at 10 hides the forward arrow because 15 is
      // not below 12.
      if (this.pageStart != 0) {
         entryX = 16.0F;
         this.game.buttons.drawButton(MainScreen.menuTexture, 162, entryX, 302.0F, 798, 0);
      }

      if (this.pageStart + 5 < storyCount) {
         entryX = 1084.0F;
         this.game.buttons.drawButton(MainScreen.menuTexture, 163, entryX, 302.0F, 799, 0);
      }

   }

   /**
    * Each call moves one tenth of scrollOffset[1]; for a backward slide phase 1 goes 0 to 200 over
    * 10 calls, then jumps to -200 with pageStart down 5, and phase 2 climbs back to 0 over 10 more
    * calls.
    */
   public void updateScroll() {
      switch(this.scrollState) {
      case 1:
         float[] offsets = this.scrollOffset;
         offsets[0] += this.scrollOffset[1] / 10.0F;
         ++this.scrollFrame;
         if (this.scrollFrame >= 10) {
            this.scrollState = 2;
            offsets = this.scrollOffset;
            // Jumping by twice the distance makes the new page enter from the opposite edge, so it
            // slides the same way the old page left.
            offsets[0] -= this.scrollOffset[1] * 2.0F;
            if (this.scrollOffset[1] > 0.0F) {
               this.pageStart -= 5;
            } else {
               this.pageStart += 5;
            }

            if (this.pageStart <= 0) {
               this.pageStart = 0;
            }
         }
         break;
      case 2:
         offsets = this.scrollOffset;
         offsets[0] += this.scrollOffset[1] / 10.0F;
         --this.scrollFrame;
         if (this.scrollFrame <= 0) {
            this.scrollState = 0;
            offsets = this.scrollOffset;
            // Offsets and frame count are zeroed together so the next startScroll begins from a
            // still page.
            this.scrollOffset[1] = 0.0F;
            offsets[0] = 0.0F;
            this.scrollFrame = 0;
         }
      }

   }

   /**
    * backward moves to the previous page; every thumbnail is released and both pages reloaded
    * synchronously before the slide starts.
    */
   private void startScroll(boolean backward) {
      if (this.scrollState <= 0) {
         int pageDelta = 0;
         if (backward) {
            pageDelta = -5;
            this.scrollOffset[1] = 200.0F;
         } else {
            this.scrollOffset[1] = -200.0F;
            pageDelta = 5;
         }

         this.scrollFrame = 0;
         this.scrollState = 1;

         int slot;
         for(slot = 0; slot < 5; ++slot) {
            if (this.thumbs[slot] != null) {
               ResourceLoader.release(this.thumbs[slot]);
               this.thumbs[slot] = null;
            }

            if (this.thumbsBack[slot] != null) {
               ResourceLoader.release(this.thumbsBack[slot]);
               this.thumbsBack[slot] = null;
            }
         }

         this.thumbs = null;
         this.thumbsBack = null;
         this.thumbs = new ImageSheet[5];
         this.thumbsBack = new ImageSheet[5];

         // thumbs gets the target page, thumbsBack the current one.
         for(slot = 0; slot < 5; ++slot) {
            // thumbs is loaded for the target page (pageStart + pageDelta), because pageStart
            // itself changes only when phase 1 ends.
            if (this.pageStart + pageDelta + slot < storyCount) {
               System.err.println("load:" + (this.pageStart + pageDelta + slot));
               this.thumbs[slot] = new ImageSheet();
               ResourceLoader.load(this.thumbs[slot], String.format("story_thumbnail%03d.ida", this.pageStart + 25 + pageDelta + slot));
            }

            if (this.pageStart + slot < storyCount) {
               this.thumbsBack[slot] = new ImageSheet();
               ResourceLoader.load(this.thumbsBack[slot], String.format("story_thumbnail%03d.ida", this.pageStart + 25 + slot));
            }
         }

      }
   }

   public void handleButton(int buttonId) {
      switch(buttonId) {
      case 798:
         this.startScroll(true);
         break;
      case 799:
         this.startScroll(false);
         break;
      case 800:
      case 801:
      case 802:
      case 803:
      case 804:
         // The button id holds the slot, so with pageStart 5 id 802 selects story 7.
         selectedIndex = buttonId - 800 + this.pageStart;
         NetworkFacade.sendPair(selectedIndex, GameView.storyInfo[selectedIndex].cleared);
         break;
      case 805:
         // Opens screen 161 through the shared screen manager for the footer button drawn at (918,
         // 581).
         MessageDialog.game.screenManager.show(161);
      }

   }

   public void handleTouch(TouchEvent event) {
      // Only events with state 0 are hit-tested; any other state is ignored.
      if (event.state == 0) {
         for(int slot = 0; slot < 5; ++slot) {
            if (this.pageStart + slot < storyCount) {
               // Hit positions use the same layout and scroll shift as draw, so touch areas follow
               // the entries while they slide.
               float entryX = (float)(slot * 190 + 131) + this.scrollOffset[0];
               float entryY = 111.0F;
               byte fullRows = 0;

               for(int row = 0; row < 2; ++row) {
                  int stars = LevelData.sumStarsInRange(this.game.playerData, (this.pageStart + slot) * 10, row);
                  if (stars >= 30) {
                     ++fullRows;
                  }
               }

               // Recomputes the same enabling rules as drawStoryEntry so disabled entry buttons
               // get no touch area.
               if (GameView.storyInfo[this.pageStart + slot].cleared) {
                  if (2 - GameView.saveData.dailyPlays > 0 && GameView.saveData.money >= GameView.storyInfo[this.pageStart + slot].replayCost) {
                     this.game.buttons.touchButton(this.menuImage, 4, entryX + 16.0F, 375.0F + entryY, 800 + slot, event);
                  }
               } else if (fullRows >= 2) {
                  this.game.buttons.touchButton(this.menuImage, 4, entryX + 16.0F, 375.0F + entryY, 800 + slot, event);
               }
            }
         }

         float arrowX;
         if (this.pageStart != 0) {
            arrowX = 16.0F;
            this.game.buttons.touchButton(MainScreen.menuTexture, 162, arrowX, 302.0F, 798, event);
         }

         if (this.pageStart + 5 < storyCount) {
            arrowX = 1084.0F;
            this.game.buttons.touchButton(MainScreen.menuTexture, 163, arrowX, 302.0F, 799, event);
         }

         this.game.buttons.touchButton(this.menuImage, 8, 918.0F, 581.0F, 805, event);
      }

   }

   // Entry points of menu scene 20 (MainScreen), whose footer tells of this list: each
   // chapter's reward once, red gems for a replay.

   public void load() {
      this.loadImages();
   }

   /**
    * Only resets slide state and selection; images must already be loaded by load before draw
    * runs.
    */
   public void open() {
      this.reset();
   }

   public void close() {
      this.unloadImages();
   }

   // The episode battle (BattleStage) draws the stage's rewards with this name and marks its
   // intro as ready to show.
   public boolean introReady;

   /**
    * Delegates to rewardIconIndex, so unmapped types also yield -1.
    */
   public int toSpriteIndex(int rewardType) {
      return this.rewardIconIndex(rewardType);
   }
}
