/*
 * Runs the guild war screens: one WarView keeps a view state from 0 to 5 that picks what draw()
 * paints, what onTouch() hit-tests and what update() animates and scrolls each frame. draw()
 * paints the buttons with numeric ids, the touch handlers hit-test the same ids at the same
 * coordinates, and presses come back through onEvent, so both sides must change together. Much of
 * the war data lives in public static fields, shared with network replies and dialogs through
 * flags such as saveAttackFormation, needsRefresh and refreshRequested. update() reads those flags
 * once a frame and turns them into packets or layout resets. When the static phase changes,
 * update() notices it through lastPhase and updatePhase() picks a fitting view.
 */
package com.obreto.ms.kr.ui;

import android.opengl.GLES11;

import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.BattleScreen;
import com.obreto.ms.battle.GameData;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.Hero;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.SlotDataStore;
import com.obreto.ms.battle.Squad;
import com.obreto.ms.battle.Stage;
import com.obreto.ms.battle.StageRecord;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.battle7.BattleHelper;
import com.naver.glink.android.sdk.Glink;

import java.util.ArrayList;

/**
 * Most war state is static, so every WarView instance and any outside code read and write the same
 * squads, matches, slots and phase values; only scroll, animation and drag state is per instance.
 */
public class WarView {
   MessageDialog game;
   SpriteRenderer painter;
   ImageSheet atlas;
   TextRenderer text;
   SpriteList effects;
   /**
    * 0 paints the guildList ranking and the war panel, 1 the own squad, 2 and 5 both squads side
    * by side, 3 the unit grid for editing formations, and 4 the match list; 5 differs from 2 by
    * hiding the editing and attack buttons.
    */
   public int viewState;
   /**
    * Scroll block shared by both squad panels: index 0 is the offset subtracted from row
    * positions, 1 the largest offset (the drag only starts when it is above 0), 2 takes the
    * accumulated finger movement, and 3 is zeroed on each drag step or set from
    * BattleHelper.computeTravelTime by the jump buttons.
    */
   float[] scrollOffsets;
   /**
    * Same four-slot layout as scrollOffsets; used by the ranking list in view 0 and by the match
    * list in view 4.
    */
   public float[] listScroll;
   /**
    * 0 when the grid edits the attack row and 1 for the defense row; set from button 820 or 821 by
    * subtracting 820.
    */
   int menuIndex;
   int pageIndex;
   /**
    * Match number shown under the team screen in view 5, copied from the tapped match row before
    * that view opens.
    */
   int selectedRank;
   /**
    * Frames left before update() forces a data refresh; setViewState and each refresh set it back
    * to 18000.
    */
   int idleTimer;
   /**
    * War phase from 0 to 3, written outside this class; update() compares it with lastPhase to
    * react to changes.
    */
   public static int phase;
   /**
    * Filtered and sorted list of free units shown in view 3; order holds unit indices, sortLimit
    * and size the number used, cursor the picked unit index, and scores a scroll block laid out
    * like scrollOffsets.
    */
   RosterSorter grid;
   float gridRotation;
   /**
    * Index 0 is the vertical bounce offset of the slot arrow (0 to 10), index 1 its direction, 0
    * moving down and 1 moving back.
    */
   float[] bounceTimers;
   public static boolean needsRefresh = false;
   /**
    * Six-entry staging copy of a formation row, built by the slot button events and then sent
    * through NetworkFacade; it also feeds BattleHelper.updateSelection when a save flag comes
    * back.
    */
   public static int[] slots;
   int dragIndex;
   boolean draggingList;
   boolean draggingGrid;
   /**
    * Division of the own squad; 3 marks a squad left out of the war, so drawSquad draws nothing
    * and several views fall back to view 0.
    */
   public static int selectedSquad;
   /**
    * Index 0 is the player's own squad and index 1 the opponent, as the header and the side
    * argument of the squad drawers show.
    */
   public static Stage[] squads;
   /**
    * Rows of the match list in view 4; the count also sets the list's scroll limit when that view
    * opens.
    */
   public static ArrayList<SlotDataStore> matches;
   public static int roundNumber;
   public static int selectedAttackSlot;
   public static int selectedDefenseSlot;
   /**
    * Row picked by the join, remove and leader buttons before a dialog or request is sent;
    * setViewState clears both pending values to -1.
    */
   public static int pendingMatchIndex;
   public static int pendingAttackSlot;
   public static int pendingDefenseSlot;
   public static int rankImage;
   public static int selectedTab;
   public static boolean saveAttackFormation = false;
   public static boolean saveDefenseFormation = false;
   /**
    * What the lower right panel shows: 0 the two formation rows, 1 a single image closed by a tap,
    * 2 a scrollable panel with its own scrollbar.
    */
   int subMode;
   /**
    * Scroll block for the subMode 2 panel, laid out like scrollOffsets.
    */
   float[] helpScroll;
   boolean draggingDetail = false;
   /**
    * Phase seen at the last view change; a mismatch with phase in update() triggers updatePhase().
    */
   private int lastPhase;
   public static int leftPowerScore;
   public static int rightPowerScore;
   public static String leftTeamName;
   public static String rightTeamName;
   public static int[] rankImages = new int[2];
   /**
    * Frame index of the effects animation, advanced in views 2 and 5 and wrapped by the
    * animation's frame count.
    */
   int animFrame;
   /**
    * Position used by the jump buttons 819 and 827 to step through rows in turn; reset to 0 on
    * each view change.
    */
   int cycleIndex;
   public static int[] attackBonuses = new int[2];
   public static int[] defenseBonuses = new int[2];
   public static String[] leftSubNames = new String[2];
   public static String[] rightSubNames = new String[2];
   public static int[] leftScores = new int[2];
   public static int[] rightScores = new int[2];
   private float spinAngle;
   /**
    * Frames left to show the single result popup; update() counts it down and any touch sets it to
    * 0.
    */
   public int popupTimer;
   public static boolean refreshRequested = false;
   public static boolean formationChanged = false;
   /**
    * While true, draw() adds the two-round result overlay and onTouch() reacts only to its close
    * button 808.
    */
   public static boolean showingHelp = false;
   /**
    * View state to open on the next phase 2 change instead of the usual choice; updatePhase()
    * consumes it and sets it back to -1.
    */
   public int focusIndex;

   /**
    * Reuses the game's sprite and text renderers, so the bitmaps still have to be loaded through
    * loadBitmaps() or reloadBitmaps() before draw() runs.
    */
   public WarView(MessageDialog game) {
      this.game = game;
      this.painter = game.spriteRenderer;
      this.text = game.textRenderer;
      this.scrollOffsets = new float[4];
      this.listScroll = new float[4];
      // Both sides start as empty Stage objects so the header and squad drawers can call their
      // getters before any war data arrives.
      squads = new Stage[2];

      for(int side = 0; side < 2; ++side) {
         squads[side] = new Stage();
      }

      this.grid = new RosterSorter();
      RosterSorter.setRange(this.grid, 4, 507, 128.0F, 125.0F);
      this.bounceTimers = new float[2];
      matches = new ArrayList<>();
      new SlotDataStore();
      slots = new int[6];
      this.subMode = 0;
      this.helpScroll = new float[4];
      // Gives the help panel a starting scroll limit of 800 so its scrollbar shows even before
      // content sets it.
      this.helpScroll[1] = 800.0F;
      roundNumber = 0;
      this.focusIndex = -1;
   }

   /**
    * Switches the visible view and prepares that view's scroll limits, then clears every per-view
    * selection, timer and animation so each view starts fresh.
    */
   public void setViewState(int state) {
      // Storing the current phase here keeps update() from calling updatePhase() again for a phase
      // that this switch already handled.
      this.lastPhase = phase;
      this.viewState = state;
      switch(this.viewState) {
      case 0:
         // Opening the main view asks the server for data keyed by the player's guild id.
         NetworkFacade.sendUnit(GameView.loginState.guildId);
         break;
      case 1:
         // During phase 0 the division chosen in view 0 is kept; in other phases it is overwritten
         // by the division the own squad reports.
         if (phase != 0) {
            selectedSquad = squads[0].getHeight();
         }

         this.scrollOffsets[0] = 0.0F;
         // The list height minus the 584-pixel clip gives the largest offset; a list shorter than
         // 584 gives a value at or below 0, which keeps the drag from starting.
         this.scrollOffsets[1] = GameData.listHeights[selectedSquad] - 584.0F;
         this.menuIndex = 0;
         break;
      case 3:
         this.rebuildGrid();
         break;
      case 4:
         // Each match row is 99 pixels tall against a 496-pixel clip, so 10 matches give 990 - 496
         // = 494 of scroll range, while 5 give -1 and no scrollbar.
         this.listScroll[1] = matches.size() * 99;
         this.listScroll[1] -= 496.0F;
         this.pageIndex = 0;
         break;
      default:
         break;
      }

      // View 5 shows another guild's squad loaded by sendLevel with a match timestamp, so the
      // refresh that would reload the own guild is skipped there.
      if (this.viewState != 5) {
         refreshRequested = true;
         PacketSender.sendLongIndex(1);
      }

      this.idleTimer = 18000;
      pendingAttackSlot = -1;
      pendingDefenseSlot = -1;
      selectedAttackSlot = -1;
      selectedDefenseSlot = -1;
      this.animFrame = 0;
      this.cycleIndex = 0;
      this.spinAngle = 0.0F;
      this.subMode = 0;
      this.listScroll[0] = 0.0F;
   }

   /**
    * Lists every unit that sits in neither formation row and is not reserved, then sorts it for
    * the grid. With five units where units 1 and 3 are deployed, order becomes [0, 2, 4] and size
    * and sortLimit become 3.
    */
   public void rebuildGrid() {
      this.grid.size = this.grid.sortLimit = this.game.playerData.units.size();
      this.grid.order = null;
      // The array is sized for all units; only the first count entries get written and the rest
      // stay 0, which is why size and sortLimit are cut to count afterwards.
      this.grid.order = new int[this.grid.sortLimit];
      int count = 0;

      for(int unitIndex = 0; unitIndex < this.grid.sortLimit; ++unitIndex) {
         boolean deployed = false;

         // A unit counts as deployed if it appears in any of the six attack or six defense slots.
         for(int slot = 0; slot < 6; ++slot) {
            if (unitIndex == this.game.playerData.attackSlots[slot] || unitIndex == this.game.playerData.defenseSlots[slot]) {
               deployed = true;
               // Setting the counter to 6 ends the slot scan at the first match.
               slot = 6;
            }
         }

         UnitSlot unit = this.game.playerData.units.get(unitIndex);
         // Reserved units are kept out of the grid as well as deployed ones.
         if (!deployed && !unit.reserved) {
            this.grid.order[count] = unitIndex;
            ++count;
         }
      }

      this.grid.sortLimit = count;
      this.grid.size = count;
      // Forces sort mode 0 with sortOrders[0] set to 1 before sorting, so each rebuild uses the
      // same ordering regardless of earlier choices.
      this.grid.sortOrders[0] = 1;
      this.grid.sortMode = 0;
      this.grid.sortRoster(this.game.playerData);
      this.grid.resetScrollBounds();
      // Clears the cursor when it is not below the new sortLimit, and again when the list is
      // empty, so no cell shows as picked after the list shrinks.
      if (this.grid.sortLimit <= this.grid.cursor) {
         this.grid.cursor = -1;
      }

      if (this.grid.sortLimit <= 0) {
         this.grid.cursor = -1;
      }

   }

   /**
    * Picks the view that fits the current phase: phase 0 and 3 always return to view 0, phase 1
    * opens the own squad unless it is left out, and phase 2 opens the team screen only when the
    * own squad takes part and no battle is being settled.
    */
   public void updatePhase() {
      switch(phase) {
      case 0:
         this.setViewState(0);
         break;
      case 1:
         if (selectedSquad == 3) {
            this.setViewState(0);
         } else {
            this.setViewState(1);
         }
         break;
      case 2:
         // A pending focusIndex wins over the usual phase 2 choice and is used only once.
         if (this.focusIndex >= 0) {
            this.setViewState(this.focusIndex);
            this.focusIndex = -1;
         } else if (selectedSquad != 3 && !BattleHelper.isBattleRunning()) {
            this.setViewState(2);
            // Also sets BattleScreen.mode to -1 when the team view opens this way.
            BattleScreen.mode = -1;
         } else {
            this.setViewState(0);
         }
         break;
      case 3:
         this.setViewState(0);
         // Makes the next update() call NetworkFacade.requestBlur() once.
         formationChanged = true;
         break;
      default:
         break;
      }

   }

   /**
    * The value is a unit index, not a cell index; drawGridPanel matches it against grid.order
    * entries and hitTestGrid returns unit indices.
    */
   public void setGridSelection(int cursor) {
      this.grid.cursor = cursor;
   }

   /**
    * Loads the war atlas, the hero atlas stored on the inventory screen and the effects animation
    * at once; all three must exist before draw() runs.
    */
   public void loadBitmaps() {
      this.atlas = new ImageSheet();
      ResourceLoader.loadAtlas(this.atlas, "war_menu.ida");
      this.game.inventoryScreen.atlas = new ImageSheet();
      ResourceLoader.loadAtlas(this.game.inventoryScreen.atlas, "hero_img.ida");
      this.effects = new SpriteList();
      ResourceLoader.loadAnimation(this.effects, "war_ing.fda");
   }

   /**
    * Loads the same three assets through GameView's queued events instead of loading them at once;
    * the fields get new objects first, and those objects are what the queue receives.
    */
   public void reloadBitmaps() {
      this.atlas = new ImageSheet();
      GameView.queueImageTextEvent(this.atlas, "war_menu.ida");
      this.game.inventoryScreen.atlas = new ImageSheet();
      GameView.queueImageTextEvent(this.game.inventoryScreen.atlas, "hero_img.ida");
      this.effects = new SpriteList();
      GameView.queueDrawTextEvent(this.effects, "war_ing.fda");
   }

   /**
    * After this the atlas fields are null, so draw() must not run again until one of the load
    * methods has been called.
    */
   public void releaseBitmaps() {
      ResourceLoader.releaseAtlas(this.atlas);
      this.atlas = null;
      ResourceLoader.releaseAtlas(this.game.inventoryScreen.atlas);
      this.game.inventoryScreen.atlas = null;
      ResourceLoader.releaseAnimation(this.effects);
      this.effects = null;
   }

   /**
    * Tiles one background frame vertically with two copies, the second placed one pixel short of a
    * frame height below the first.
    */
   private void drawScrollingBackground() {
      // The offset wraps inside one frame height; with a height of 720 and a scroll of 800 it is
      // 80, so the copies land at -80 and 639.
      float offset = this.scrollOffsets[0] % this.atlas.frames[35].height;
      this.painter.drawImage(this.atlas, 35, 0.0F, 0.0F - offset);
      this.painter.drawImage(this.atlas, 35, 0.0F, this.atlas.frames[35].height - 1 - offset);
   }

   /**
    * In phase 2 draws both squads' titles, flag counts and point bars; in other phases only the
    * player's own guild shows, with placeholder text on the opponent's side.
    */
   private void drawHeader() {
      if (phase == 2) {
         this.painter.drawImage(this.atlas, 0, 0.0F, 0.0F);
         Stage ownSquad = squads[0];
         this.painter.drawImageScaled(MainScreen.guildIconTexture, ownSquad.getRoomLimit(), 65.0F, 8.0F, 37.0F / MainScreen.guildIconTexture.frames[ownSquad.getRoomLimit()].width);
         String ownTitle = ownSquad.getTitle() + " $16Lv." + ownSquad.getWidth();
         this.text.setFont(1, 25, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText(ownTitle, 105.0F, 12.0F, -1, 0);
         this.painter.drawImage(this.atlas, 24, 350.0F, 13.0F);
         String ownFlags = "x" + ownSquad.getTotalValue();
         this.text.setFont(1, 28, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText(ownFlags, 382.0F, 14.0F, -1, 0);
         int ownDivision = ownSquad.getHeight();
         int ownPoints = ownSquad.getStage();
         // Point bars are only drawn for divisions 0 to 2, the range GameData.maxPoints is read
         // with here.
         if (ownDivision <= 2) {
            // The own bar shrinks as the opponent's points grow: with maxPoints 1000 and 250
            // opponent points it is 750/1000 of the frame width, clamped to between 0 and the full
            // width.
            float barWidth = (float)(GameData.maxPoints[ownDivision] - squads[1].getStage()) / GameData.maxPoints[ownDivision] * this.atlas.frames[22].width;
            if (barWidth > this.atlas.frames[22].width) {
               barWidth = this.atlas.frames[22].width;
            } else if (barWidth < 0.0F) {
               barWidth = 0.0F;
            }

            this.painter.drawImageCropped(this.atlas, 22, 541.0F, 49.0F, this.atlas.frames[22].width, 0.0F, -barWidth, this.atlas.frames[22].height);
            this.painter.drawNumber(586.0F, 52.0F, ownPoints, this.atlas, -1, 0, 10, 50);
            this.painter.drawImage(this.atlas, 36, 584.0F, 57.0F);
         }

         Stage enemySquad = squads[1];
         this.painter.drawImage(this.atlas, 24, 774.0F, 13.0F);
         String enemyFlags = "x" + enemySquad.getTotalValue();
         this.text.setFont(1, 28, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText(enemyFlags, 806.0F, 14.0F, -1, 0);
         String enemyTitle = enemySquad.getTitle() + " $16Lv." + enemySquad.getWidth();
         this.text.setFont(1, 25, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         // The opponent title is drawn at x 1133 with alignment 10, and its icon is placed at 1133
         // minus the text width, a 4-pixel gap and the icon width, so it sits just left of the
         // text when alignment 10 is right-aligned.
         this.text.drawText(enemyTitle, 1133.0F, 12.0F, -1, 10);
         float titleWidth = TextRenderer.measureWidth(enemyTitle, -1.0F) + 4.0F + MainScreen.guildIconTexture.frames[enemySquad.getRoomLimit()].width;
         this.painter.drawImageScaled(MainScreen.guildIconTexture, enemySquad.getRoomLimit(), 1133.0F - titleWidth, 8.0F, 37.0F / MainScreen.guildIconTexture.frames[enemySquad.getRoomLimit()].width);
         int enemyDivision = enemySquad.getHeight();
         int enemyPoints = enemySquad.getStage();
         if (enemyDivision <= 2) {
            // Mirrors the own bar: the opponent's bar shrinks as the own squad's points grow,
            // against the opponent division's maximum.
            float barWidth = (float)(GameData.maxPoints[enemyDivision] - squads[0].getStage()) / GameData.maxPoints[enemyDivision] * this.atlas.frames[23].width;
            if (barWidth > this.atlas.frames[23].width) {
               barWidth = this.atlas.frames[23].width;
            } else if (barWidth < 0.0F) {
               barWidth = 0.0F;
            }

            this.painter.drawImageCropped(this.atlas, 23, 659.0F, 49.0F, -1.0F, 0.0F, barWidth, this.atlas.frames[23].height);
            this.painter.drawNumber(617.0F, 52.0F, enemyPoints, this.atlas, 0, 0, 0, 50);
         }
      } else {
         this.painter.drawImage(this.atlas, 0, 0.0F, 0.0F);
         this.painter.drawImageScaled(MainScreen.guildIconTexture, GameView.loginState.emblem, 65.0F, 8.0F, 37.0F / MainScreen.guildIconTexture.frames[GameView.loginState.emblem].width);
         // Shows the stored level plus one, so a stored 0 reads as Lv.1.
         String ownTitle = GameView.loginState.text + "$16Lv." + (GameView.loginState.level + 1);
         this.text.setFont(1, 25, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText(ownTitle, 105.0F, 12.0F, -1, 0);
         this.text.setFont(1, 25, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("????$16Lv.??", 1133.0F, 12.0F, -1, 10);
      }

   }

   /**
    * Draws the center footer: in phases 0, 1 and 3 a status line and remaining time from
    * BattleHelper, in phase 2 a fixed text chosen by whether a battle is being settled.
    */
   private void drawFooter() {
      this.painter.drawImage(this.atlas, 12, 499.0F, 619.0F);
      switch(phase) {
      case 0:
      case 1:
      case 3: {
         this.painter.drawImage(this.atlas, 13, 600 - this.atlas.frames[13].width / 2, 637.0F);
         this.text.setFont(1, 20, 255, 255, 255, 255);
         String status = BattleHelper.getStatusText();
         this.text.drawText(status, 600.0F, 683.0F, -1, 20);
         this.text.setFont(1, 15, 177, 177, 177, 255);
         String remaining = BattleHelper.getRemainingTimeText();
         this.text.drawText(remaining, 600.0F, 703.0F, -1, 20);
         break;
      }
      case 2: {
         this.painter.drawImage(this.atlas, 14, 600 - this.atlas.frames[14].width / 2, 637.0F);
         String status;
         // While a battle is being settled the remaining time line is not drawn.
         if (BattleHelper.isBattleRunning()) {
            status = "\uacb0\uc0b0\uc911";
         } else {
            this.text.setFont(1, 15, 177, 177, 177, 255);
            String remaining = BattleHelper.getRemainingTimeText();
            this.text.drawText(remaining, 600.0F, 703.0F, -1, 20);
            status = "\uc804\uc7c1\uc911";
         }

         this.text.setFont(1, 20, 255, 204, 0, 255);
         this.text.drawText(status, 600.0F, 683.0F, -1, 20);
         break;
      }
      default:
         break;
      }

   }

   /**
    * Draws one ranking row: rank, guild icon, change marker, name and level, and a right-aligned
    * score with its icon.
    */
   private void drawRanker(float x, float y, Hero ranker) {
      this.painter.drawImageScaledAlpha(this.game.menu.guildImage, 2, x, y, 0.72F, 1.0F);
      this.text.setFont(1, 18, 255, 255, 255, 255);
      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText(ranker.getRank() + "\uc704", 36.0F + x, 22.0F + y, -1, 20);
      this.painter.drawImageScaled(MainScreen.guildIconTexture, ranker.getIconIndex(), 81.0F + x, 14.0F + y, 0.8F);
      // The change is getAttack() minus getRank(); 5 and 3 give +2 and the rising marker in cyan,
      // 0 gives a dash, and a negative value shows its absolute amount in orange.
      int rankChange = ranker.getAttack() - ranker.getRank();
      String changeText;
      if (rankChange > 0) {
         changeText = "\u25b2" + rankChange;
         this.text.setFont(1, 17, 0, 240, 255, 255);
      } else if (rankChange == 0) {
         this.text.setFont(1, 17, 255, 255, 255, 255);
         changeText = "-";
      } else {
         changeText = "\u25bc" + rankChange * -1;
         this.text.setFont(1, 17, 255, 78, 0, 255);
      }

      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText(changeText, 34.0F + x, 45.0F + y, -1, 20);
      String nameText = ranker.getName() + " Lv." + ranker.getHp();
      this.text.setFont(1, 20, 40, 61, 109, 255);
      this.text.drawText(nameText, x + 129.0F, y + 21.0F, -1, 0);
      String scoreText = ranker.getDefense() + "";
      this.text.setFont(1, 22, 130, 0, 0, 255);
      this.text.drawText(scoreText, x + 499.0F, y + 11.0F, -1, 10);
      // The score is right-aligned at x + 499, so the half-size icon is placed left of it by the
      // text width, a 6-pixel gap and half the icon width.
      float scoreWidth = TextRenderer.measureWidth(scoreText, -1.0F) + 6.0F + this.atlas.frames[3].width * 0.5F;
      this.painter.drawImageScaled(this.atlas, 3, 499.0F + x - scoreWidth, 11.0F + y, 0.5F);
   }

   /**
    * Draws the ranking list under a clip, its scrollbar, and four tab buttons that handleRankTouch
    * hit-tests at the same places.
    */
   private void drawRankList() {
      this.text.setFont(1, 24, 255, 255, 255, 255);
      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText("\uc9c4\uc9c0\uc804 \uc21c\uc704", 126.0F, 73.0F, -1, 20);
      this.painter.setClip(54, 90, 550, 500);

      for(int row = 0; row < MessageDialog.game.guildList.size(); ++row) {
         // Rows are 62 pixels apart from y 97, shifted by the scroll offset; rows outside 0 to 600
         // are skipped, the rest are clipped.
         float rowY = row * 62 + 97 - this.listScroll[0];
         Hero ranker = MessageDialog.game.guildList.get(row);
         if (ranker != null && rowY >= 0.0F && rowY < 600.0F) {
            this.drawRanker(69.0F, rowY, ranker);
         }
      }

      this.painter.resetClip();
      // The scrollbar shows only when there is range to scroll.
      if (this.listScroll[1] > 0.0F) {
         this.painter.setColor(0.0F, 0.0F, 0.0F, 1.0F);
         this.painter.fillRect(59.0F, 92.0F, 2.0F, 507.0F);
         // The track is 507 tall and the thumb 53, so 454 of travel keeps the thumb inside it: at
         // offset equal to the limit its bottom ends at 92 + 454 + 53 = 599.
         float thumbY = 92.0F + 454.0F * this.listScroll[0] / this.listScroll[1];
         this.painter.setColor(0.7647059F, 0.9254902F, 0.0F, 1.0F);
         this.painter.fillRect(59.0F, thumbY, 2.0F, 53.0F);
      }

      // The selected tab is drawn as a plain image; the others are buttons with ids 810 to 813.
      for(int tab = 0; tab < 4; ++tab) {
         float tabX = tab * 123 + 82;
         this.text.setFont(1, 18, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         if (selectedTab == tab) {
            this.painter.drawImage(this.atlas, 60, tabX, 603.0F);
            this.text.drawText(GameData.rankTabNames[tab], 60.0F + tabX, 21.0F + 603.0F, -1, 20);
         } else {
            this.game.buttons.drawButton(this.atlas, 60, tabX, 603.0F, tab + 810, 0);
            // The label is centred on MainScreen.drawX, drawY, drawWidth, drawHeight and
            // drawScale, read right after drawButton, so it follows where and at what scale that
            // button was drawn.
            this.text.drawTextScaled(GameData.rankTabNames[tab], MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
         }
      }

   }

   /**
    * Draws the right-hand war panel: a progress marker, a phase-dependent message with division
    * choice or reward lines, the lower panel chosen by subMode, and the bottom row of buttons.
    */
   private void drawBattleScreen() {
      this.painter.setColor(0.0F, 0.0F, 0.0F, 0.7F);
      this.painter.fillRect(600.0F, 40.0F, 600.0F, 263.0F);
      switch(phase) {
      case 0:
         // In phase 0 the marker moves from x 714 to x 1032 once lastSeenTime exceeds warStartTime
         // by more than 86400000.
         if (NetworkWatchdog.lastSeenTime - 86400000L > GameView.warStartTime) {
            this.painter.drawImage(this.atlas, 4, 1032.0F, 94.0F);
         } else {
            this.painter.drawImage(this.atlas, 4, 714.0F, 94.0F);
         }
         break;
      // Marker positions step by 53 pixels with phase and round: phase 1 round 1 is 767, phase 2
      // round 2 is 926, and phase 3 is 979.
      case 1:
         if (roundNumber == 1) {
            this.painter.drawImage(this.atlas, 4, 767.0F, 94.0F);
         } else {
            this.painter.drawImage(this.atlas, 4, 873.0F, 94.0F);
         }
         break;
      case 2:
         if (roundNumber == 1) {
            this.painter.drawImage(this.atlas, 4, 820.0F, 94.0F);
         } else {
            this.painter.drawImage(this.atlas, 4, 926.0F, 94.0F);
         }
         break;
      case 3:
         this.painter.drawImage(this.atlas, 4, 979.0F, 94.0F);
         break;
      default:
         break;
      }

      this.painter.drawImage(this.atlas, 2, 714.0F, 95.0F);
      // Outside phase 2 the panel shows the status message and the four division choices; in phase
      // 2 it shows the battle line and the win rewards, unless the own squad is left out.
      if (phase != 2) {
         String message;
         if (selectedSquad != 3) {
            this.text.setFont(1, 28, 255, 255, 255, 255);
            this.text.setOutline(0, 0, 0, 255);
            message = BattleHelper.getStatusMessage();
         } else {
            this.text.setFont(1, 22, 255, 255, 255, 255);
            this.text.setOutline(0, 0, 0, 255);
            message = "\uc774\ubc88 \uc9c4\uc9c0\uc804\uc5d0\uc11c \uc81c\uc678\ub418\uc5c8\uc2b5\ub2c8\ub2e4.(\ubd88\ucc38\uc120\uc5b8,\ubd80\ub300\uc6d0 \ubd80\uc871)$n\uc9c4\uc9c0\uc804\uc774 \uc2dc\uc791\ub418\uba74 \ub2e4\ub978 \ubd80\ub300 \uad00\uc804\uc740 \uac00\ub2a5\ud569\ub2c8\ub2e4.";
         }

         this.text.drawText(message, 899.0F, 182.0F, -1, 20);
         this.text.setFont(1, 18, 255, 255, 255, 255);

         // The chosen division is drawn as a plain highlighted image; others are buttons 815 to
         // 818 only in phase 0 and greyed images otherwise.
         for(int division = 0; division < 4; ++division) {
            this.text.setOutline(0, 0, 0, 255);
            if (selectedSquad == division) {
               this.painter.drawImage(this.atlas, 5, division * 92 + 716, 240.0F);
               this.text.drawText(GameData.divisionNames[division], division * 92 + 761, 260.0F, 0, 20);
            } else if (phase == 0) {
               this.game.buttons.drawButton(this.atlas, 6, division * 92 + 716, 240.0F, division + 815, 0);
               this.text.drawTextScaled(GameData.divisionNames[division], MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, 0, MainScreen.drawScale, MainScreen.drawScale);
            } else {
               // The tint must be reset to full right after, or every later sprite in the frame
               // would stay dark.
               SpriteRenderer.setTint(0.3F, 0.3F, 0.3F, 0.3F);
               this.painter.drawImage(this.atlas, 6, division * 92 + 716, 240.0F);
               this.text.drawText(GameData.divisionNames[division], division * 92 + 761, 260.0F, 0, 20);
               SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
            }
         }

         this.text.setFont(1, 15, 200, 192, 178, 255);
         this.text.drawText("* \uc778\uc6d0\uc218, \ucc38\uc5ec\uc5ec\ubd80\ub294 \ub300\uae30 \uae30\uac04\ub3d9\uc548\uc5d0\ub9cc \uc120\ud0dd\uac00\ub2a5\ud569\ub2c8\ub2e4.", 899.0F, 293.0F, -1, 20);
      } else if (selectedSquad != 3) {
         this.text.setFont(1, 28, 255, 106, 106, 255);
         this.text.setOutline(0, 0, 0, 255);
         String message;
         if (BattleHelper.isBattleRunning()) {
            message = roundNumber + "\ucc28\uc804 $01\uacb0\uc0b0\uc911.";
         } else {
            message = roundNumber + "\ucc28\uc804 $01" + squads[1].getTitle() + "\ubd80\ub300\uc640 \uc804\ud22c\uc911.";
         }

         this.text.drawText(message, 900.0F, 185.0F, -1, 20);
         this.painter.setColor(0.0F, 0.0F, 0.0F, 0.7F);
         this.painter.fillRect(600.0F, 217.0F, 600.0F, 95.0F);
         this.text.setFont(1, 16, 213, 201, 170, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("\uc2b9\ub9ac\uc2dc \ubcf4\ub108\uc2a4(\uac01\uac01)", 707.0F, 240.0F, -1, 20);
         this.painter.drawImage(this.atlas, 29, 622.0F, 258.0F);
         // Two of the four reward values come from tables indexed by the own division; the other
         // two are fixed amounts.
         String bonusText = "+" + GameData.winBonuses[selectedSquad];
         this.text.setFont(1, 28, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText(bonusText, 663.0F, 260.0F, -1, 0);
         this.text.setFont(1, 16, 213, 201, 170, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("\uc2b9\ub9ac\uc2dc \uae43\ubc1c", 860.0F, 240.0F, -1, 20);
         this.painter.drawImageScaled(this.atlas, 3, 815.0F, 258.0F, 0.6F);
         this.text.setFont(1, 28, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("+30", 853.0F, 260.0F, -1, 0);
         this.text.setFont(1, 16, 213, 201, 170, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("\uc2b9\ub9ac\uc2dc \ud6c8\uc7a5", 980.0F, 240.0F, -1, 20);
         this.painter.drawImageScaled(GameView.commonImage, 76, 935.0F, 258.0F, 0.3F);
         this.text.setFont(1, 28, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         String medalText = "+" + GameData.medalRewards[selectedSquad];
         this.text.drawText(medalText, 967.0F, 260.0F, -1, 0);
         this.text.setFont(1, 16, 213, 201, 170, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("\uc2b9\ub9ac\uc2dc \uac74\ube75", 1100.0F, 240.0F, -1, 20);
         this.painter.drawImageScaled(this.atlas, 76, 1051.0F, 258.0F, 0.5F);
         this.text.setFont(1, 28, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("+13", 1093.0F, 260.0F, -1, 0);
      } else {
         this.text.setFont(1, 22, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("\uc774\ubc88 \uc9c4\uc9c0\uc804\uc5d0\uc11c \uc81c\uc678\ub418\uc5c8\uc2b5\ub2c8\ub2e4.(\ubd88\ucc38\uc120\uc5b8,\ubd80\ub300\uc6d0 \ubd80\uc871)$n\uc9c4\uc9c0\uc804\uc774 \uc2dc\uc791\ub418\uba74 \ub2e4\ub978 \ubd80\ub300 \uad00\uc804\uc740 \uac00\ub2a5\ud569\ub2c8\ub2e4.", 899.0F, 182.0F, -1, 20);
      }

      // subMode 1 shows one image, subMode 2 a help panel with its own scrollbar, and any other
      // value the attack and defense formation rows.
      switch(this.subMode) {
      case 1:
         this.painter.drawImage(this.atlas, 62, 606.0F, 307.0F);
         break;
      case 2:
         this.text.setFont(1, 27, 225, 238, 10, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("\ub3c4\uc6c0\ub9d0", 685.0F, 357.0F, -1, 20);
         this.game.buttons.drawButton(this.atlas, 64, 1152.0F, 339.0F, 840, 0);
         this.painter.setClip(635, 389, 500, 222);
         this.text.setFont(1, 19, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.painter.resetClip();
         if (this.helpScroll[1] > 0.0F) {
            this.painter.setColor(255.0F, 255.0F, 255.0F, 170.0F);
            this.painter.fillRect(1153.0F, 390.0F, 1.0F, 220.0F);
            // The thumb travels the 220-pixel track minus the thumb frame's height, in proportion
            // to helpScroll offset over its limit.
            float thumbY = 390.0F + (220 - this.atlas.frames[65].height) * this.helpScroll[0] / this.helpScroll[1];
            this.painter.drawImage(this.atlas, 65, 1144.0F, thumbY);
         }
         break;
      default:
         // Each row header has a button (820 for attack, 821 for defense) that opens the grid for
         // that row.
         this.painter.drawImage(this.atlas, 8, 638.0F, 322.0F);
         this.game.buttons.drawButton(this.atlas, 10, 1059.0F, 331.0F, 820, 0);

         for(int slot = 0; slot < 6; ++slot) {
            // Six slot cards sit 90 pixels apart from x 626; attack cards are at y 372 and defense
            // cards at y 515.
            float slotX = slot * 90 + 626;
            if (this.game.playerData.attackSlots[slot] >= 0) {
               this.drawUnitCard(this.game.playerData.units.get(this.game.playerData.attackSlots[slot]), slotX, 372.0F, 0.57F, -1);
               // In view 3 an occupied attack slot gets a remove button with id 980 plus the slot.
               if (this.viewState == 3) {
                  this.game.buttons.drawButton(MainScreen.menuTexture, 45, slotX - 4.0F, 372.0F - 1.0F, slot + 980, 0);
               }
            } else if (this.viewState != 3) {
               this.painter.drawImageScaled(this.atlas, 7, slotX, 372.0F, 0.57F);
            } else {
               this.game.buttons.drawScaledButton(this.atlas, 7, slotX, 372.0F, slot + 828, 0, 0.57F);
               if (this.grid.cursor >= 0) {
                  // Uses GL_ONE, GL_ONE for an additive glow, then restores GL_ONE,
                  // GL_ONE_MINUS_SRC_ALPHA; without the restore all later sprites would blend
                  // additively.
                  GLES11.glBlendFunc(1, 1);
                  this.painter.drawImageRotatedScaled(GameView.commonImage, 4, slotX + 45.0F, 372.0F + 44.0F, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, this.gridRotation, 0.63F);
                  GLES11.glBlendFunc(1, 771);
                  // The arrow above each free slot bobs by bounceTimers[0], which update() swings
                  // between 0 and 10.
                  this.painter.drawImage(GameView.commonImage, 57, slotX + 13.0F, 372.0F - 46.0F + this.bounceTimers[0]);
               }
            }
         }

         this.painter.drawImage(this.atlas, 9, 638.0F, 467.0F);
         this.game.buttons.drawButton(this.atlas, 10, 1059.0F, 474.0F, 821, 0);

         for(int slot = 0; slot < 6; ++slot) {
            float slotX = slot * 90 + 626;
            if (this.game.playerData.defenseSlots[slot] >= 0) {
               this.drawUnitCard(this.game.playerData.units.get(this.game.playerData.defenseSlots[slot]), slotX, 515.0F, 0.57F, -1);
               // Defense slots can only be edited in view 3, outside phase 2, and when
               // checkDeployWindow(false) returns false; handleButtonTouch repeats these exact
               // tests.
               if (phase != 2 && !BattleHelper.checkDeployWindow(false) && this.viewState == 3) {
                  this.game.buttons.drawButton(MainScreen.menuTexture, 45, slotX - 4.0F, 515.0F - 1.0F, slot + 986, 0);
               }
            } else if (this.viewState == 3 && phase != 2 && !BattleHelper.checkDeployWindow(false)) {
               this.game.buttons.drawScaledButton(this.atlas, 7, slotX, 515.0F, slot + 834, 0, 0.57F);
               if (this.grid.cursor >= 0) {
                  GLES11.glBlendFunc(1, 1);
                  this.painter.drawImageRotatedScaled(GameView.commonImage, 4, slotX + 45.0F, 515.0F + 44.0F, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, this.gridRotation, 0.63F);
                  GLES11.glBlendFunc(1, 771);
                  this.painter.drawImage(GameView.commonImage, 57, slotX + 13.0F, 515.0F - 46.0F + this.bounceTimers[0]);
               }
            } else {
               this.painter.drawImageScaled(this.atlas, 7, slotX, 515.0F, 0.57F);
            }
         }
         break;
      }

      this.text.setFont(1, 19, 255, 255, 255, 255);

      // Four bottom buttons with ids 822 to 825, 103 pixels apart, labelled from
      // GameData.menuButtonNames.
      for(int button = 0; button < 4; ++button) {
         this.text.setOutline(0, 0, 0, 255);
         this.game.buttons.drawButton(this.atlas, 11, button * 103 + 696, 658.0F, button + 822, 0);
         this.text.drawTextScaled(GameData.menuButtonNames[button], MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, 0, MainScreen.drawScale, MainScreen.drawScale);
      }

      this.game.buttons.drawButton(this.atlas, 15, 1118.0F, 649.0F, 992, 0);
   }

   /**
    * Draws one squad row card at (x, y). An empty row shows a join button or grey slots; an
    * occupied row shows the member found through BattleHelper.indexOfUnit, its six units, and
    * buttons that depend on view, phase, side and the member's state.
    */
   private void drawSquadRow(float x, float y, int row, int side, boolean occupied) {
      // Computed once per row; a true value greys the join and leader buttons, while onEvent
      // repeats the check with true before acting.
      boolean deployLocked = BattleHelper.checkDeployWindow(false);
      if (!occupied) {
         // Empty rows get the dimmed background only in view 5 or phase 2, where they cannot be
         // joined.
         if (this.viewState == 5 || phase == 2) {
            SpriteRenderer.setTint(0.7F, 0.7F, 0.7F, 0.7F);
            this.painter.drawImage(this.atlas, 75, x, y);
            SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
         }

         this.painter.drawImage(this.atlas, 21, 123.0F + x, 23.0F + y);
         if (this.viewState != 5 && phase != 2) {
            this.painter.drawImage(this.atlas, 28, 402.0F + x, 2.0F + y);
         }

         if (this.viewState != 5 && phase != 2) {
            if (deployLocked) {
               SpriteRenderer.setTint(0.5F, 0.5F, 0.5F, 0.5F);
            }

            // Join button id is 850 plus the row plus 20 per side; handleSquadTouch only registers
            // it for side 0, so the ids reaching onEvent stay in 850 to 866.
            this.game.buttons.drawButton(this.atlas, 16, 145.0F + x, 108.0F + y, row + 850 + side * 20, 0);
            if (deployLocked) {
               SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
            }
         } else {
            for(int slot = 0; slot < 6; ++slot) {
               this.painter.drawImageScaled(this.atlas, 7, 5.0F + x + slot * 79, 96.0F + y, 0.49F);
            }
         }
      } else {
         // A negative index means the row has no matching member, so nothing more is drawn for it.
         int memberIndex = BattleHelper.indexOfUnit(row, side);
         if (memberIndex < 0) {
            return;
         }

         Squad member = squads[side].getRoom(memberIndex);
         // getCount() gives the member's state: 2 picks another background, 1 plays the effects
         // animation with the member's label, and both add a view button in phase 2.
         int state = member.getCount();
         if (state == 2) {
            this.painter.drawImage(this.atlas, 34, x, y);
         } else {
            this.painter.drawImage(this.atlas, 33, x, y);
         }

         if (state == 1) {
            this.painter.drawAnimation(this.effects, 52.0F + x, 50.0F + y, this.animFrame);
            this.text.setFont(1, 19, 255, 255, 255, 255);
            this.text.setOutline(0, 0, 0, 255);
            String attackText = member.getLabel() + "$n\uacf5\uaca9\uc911";
            this.text.drawText(attackText, 52.0F + x, 57.0F + y, -1, 20);
         }

         this.painter.drawImageScaled(GameView.avataImage, member.getExp(), 123.0F + x, 23.0F + y, 0.84F);
         // The remove button 880 plus row shows outside phase 2 only when loginState.id or
         // loginState.timestamp equals saveData.userId.
         if (phase != 2 && (GameView.loginState.id == GameView.saveData.userId || GameView.loginState.timestamp == GameView.saveData.userId)) {
            this.game.buttons.drawButton(MainScreen.menuTexture, 45, 102.0F + x, 8.0F + y, row + 880, 0);
         }

         String memberName = member.getTitle();
         // The player's own row is tinted by comparing member name to the player's nickname.
         if (memberName.compareTo(this.game.playerData.playerName) == 0) {
            this.text.setFont(1, 18, 0, 246, 255, 255);
         } else {
            this.text.setFont(1, 18, 255, 255, 255, 255);
         }

         // Rows are numbered from 1, so row 0 reads as "1. ".
         String label = (row + 1) + ". " + memberName + " $18Lv." + member.getLevel();
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText(label, 187.0F + x, 16.0F + y, -1, 0);

         // One small icon per rank step, 25 pixels apart.
         for(int star = 0; star < member.getRank(); ++star) {
            this.painter.drawImage(this.atlas, 24, 187.0F + x + star * 25, 48.0F + y);
         }

         if (this.viewState != 5) {
            // On the own side before phase 2 the leader slot shows the leader card with a remove
            // button (910 plus row) or an empty add button (940 plus row); in phase 2 it shows
            // state-driven view buttons instead.
            if (side == 0) {
               UnitSlot leader = member.getLeader();
               if (phase != 2) {
                  if (deployLocked) {
                     SpriteRenderer.setTint(0.5F, 0.5F, 0.5F, 0.5F);
                  }

                  if (leader.unitType >= 0) {
                     if (this.viewState != 5 || phase != 2) {
                        this.painter.drawImage(this.atlas, 28, 402.0F + x, 2.0F + y);
                     }

                     this.drawUnitCard(leader, x + 406.0F, y + 8.0F, 0.49F, -1);
                     if (GameView.loginState.id == GameView.saveData.userId || GameView.loginState.timestamp == GameView.saveData.userId) {
                        this.game.buttons.drawButton(MainScreen.menuTexture, 45, 396.0F + x, 2.0F + y, row + 910, 0);
                     }
                  } else {
                     this.game.buttons.drawButton(this.atlas, 28, 402.0F + x, 2.0F + y, row + 940, 0);
                  }

                  if (deployLocked) {
                     SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
                  }
               } else {
                  switch(state) {
                  case 0:
                     if (leader.unitType >= 0) {
                        this.painter.drawImage(this.atlas, 28, 402.0F + x, 2.0F + y);
                        this.drawUnitCard(leader, x + 406.0F, y + 8.0F, 0.49F, -1);
                     }
                     break;
                  case 1:
                     // View buttons use 50030 plus the row plus 20 per side, so own rows give
                     // 50030 to 50046 and opponent rows 50050 to 50066; onEvent tells the sides
                     // apart by these ranges.
                     this.game.buttons.drawButton(this.atlas, 32, 365.0F + x, 9.0F + y, 50030 + row + side * 20, 0);
                     break;
                  case 2:
                     this.game.buttons.drawButton(this.atlas, 31, 365.0F + x, 9.0F + y, 50030 + row + side * 20, 0);
                     break;
                  default:
                     break;
                  }
               }
            } else {
               // On the opponent side state 0 gives the attack button 50000 plus the row; states 1
               // and 2 give the view button.
               switch(state) {
               case 0:
                  this.game.buttons.drawButton(this.atlas, 30, 365.0F + x, 9.0F + y, 50000 + row, 0);
                  break;
               case 1:
                  this.game.buttons.drawButton(this.atlas, 32, 365.0F + x, 9.0F + y, 50030 + row + side * 20, 0);
                  break;
               case 2:
                  this.game.buttons.drawButton(this.atlas, 31, 365.0F + x, 9.0F + y, 50030 + row + side * 20, 0);
                  break;
               default:
                  break;
               }
            }
         } else {
            switch(state) {
            case 1:
               this.game.buttons.drawButton(this.atlas, 32, 365.0F + x, 9.0F + y, 50030 + row + side * 20, 0);
               break;
            case 2:
               this.game.buttons.drawButton(this.atlas, 31, 365.0F + x, 9.0F + y, 50030 + row + side * 20, 0);
               break;
            default:
               break;
            }
         }

         // Six unit cards at 0.49 scale, 79 pixels apart; a slot whose unitType is negative is
         // drawn as the empty frame.
         for(int slot = 0; slot < 6; ++slot) {
            UnitSlot unit = member.getUnit(slot);
            if (unit.unitType >= 0) {
               this.drawUnitCard(unit, slot * 79 + (5.0F + x), y + 96.0F, 0.49F, -1);
            } else {
               this.painter.drawImageScaled(this.atlas, 7, 5.0F + x + slot * 79, 96.0F + y, 0.49F);
            }
         }
      }

   }

   // Rows are split into groups; each group opens with a header showing its bonus and fill count.
   private void drawSquad(int side) {
      // Group headers come from GameData.groupTable[division][group], where [0] is the number of
      // rows in the group and [1] the bonus shown.
      int groupIndex = 0;
      int groupStart = 0;
      int division = squads[side].getHeight();
      int rowCount = GameData.slotCounts[division];
      boolean hiddenAbove = false;
      boolean hiddenBelow = false;
      // Division 3 draws no panel at all.
      if (division != 3) {
         float panelX;
         if (side == 0) {
            panelX = 54.0F;
         } else {
            panelX = 635.0F;
         }

         // Rows start at y 113 minus the shared scroll offset, so both panels move together when
         // scrollOffsets changes.
         float rowY = 113.0F - this.scrollOffsets[0];
         this.painter.setClip((int) panelX + 2, 106, 530, 584);
         int remainingInGroup = 0;

         for(int row = 0; row < rowCount; ++row) {
            float cardY;
            // A header opens each group: its card sits 50 below the header top, while later cards
            // in the group sit 9 below. With offset 0, row 0's header is at 113 and its card at
            // 163, then row 1's card at 343 + 9 = 352.
            if (remainingInGroup == 0) {
               remainingInGroup = GameData.groupTable[division][groupIndex][0];
               // Only headers between -80 and 700 are drawn; the clip trims partial ones.
               if (rowY >= -80.0F && rowY <= 700.0F) {
                  this.painter.drawImage(this.atlas, 25, panelX, rowY);
                  this.painter.drawImage(this.atlas, groupIndex + 39, 35.0F + panelX, 1.0F + rowY);
                  this.painter.drawImageScaled(this.atlas, 3, 156.0F + panelX, 13.0F + rowY, 0.5F);
                  this.text.setFont(1, 18, 202, 208, 169, 255);
                  this.text.setOutline(0, 0, 0, 255);
                  this.text.drawText("+" + GameData.groupTable[division][groupIndex][1], 190.0F + panelX, 18.0F + rowY, -1, 0);
                  if (phase != 2) {
                     // Outside phase 2 the header shows filled over total, yellow while a group
                     // has fewer filled cells than rows, so a 4-row group with 3 filled reads 3/4
                     // in yellow.
                     int filled = BattleHelper.countFreeCells(groupStart, remainingInGroup, side, false);
                     if (remainingInGroup > filled) {
                        this.text.setFont(1, 18, 255, 247, 0, 255);
                     } else {
                        this.text.setFont(1, 18, 127, 247, 255, 255);
                     }

                     this.text.setOutline(0, 0, 0, 255);
                     this.text.drawText(filled + "/" + remainingInGroup, 478.0F + panelX, 18.0F + rowY, 0, 10);
                  }
               }

               // groupStart moves past the group so the next header counts its own rows.
               cardY = 50.0F + rowY;
               groupStart += remainingInGroup;
               ++groupIndex;
            } else {
               if (rowY >= -80.0F && rowY <= 700.0F) {
                  this.painter.drawImage(this.atlas, 26, 5.0F + panelX, rowY);
               }

               cardY = rowY + 9.0F;
            }

            // Counts down rows left in the group; reaching 0 makes the next row open a new header.
            --remainingInGroup;
            if (cardY >= -80.0F && cardY <= 700.0F) {
               this.drawSquadRow(panelX + 20.0F, cardY, row, side, BattleHelper.containsUnit(row, side));
            } else {
               // Only rows outside the drawn range get here; ready rows above or below set the
               // flags for the arrows.
               if (cardY < 106.0F && BattleHelper.isUnitReady(row, side)) {
                  hiddenAbove = true;
               }

               if (cardY > 584.0F && BattleHelper.isUnitReady(row, side)) {
                  hiddenBelow = true;
               }
            }

            // Each card takes 180 pixels before the next row begins; handleSquadTouch repeats this
            // layout and must keep the same numbers.
            rowY = cardY + 180.0F;
         }

         // The up arrow is the same frame rotated by 180 degrees about its centre.
         if (hiddenAbove) {
            this.painter.drawImageRotated(this.atlas, 27, 150.0F + panelX, 106.0F, this.atlas.frames[27].width / 2, this.atlas.frames[27].height / 2, 180.0F);
            this.painter.drawAnimation(this.effects, 195.0F + panelX, 175.0F, this.animFrame);
         }

         if (hiddenBelow) {
            this.painter.drawImage(this.atlas, 27, 150.0F + panelX, 595.0F);
            this.painter.drawAnimation(this.effects, 195.0F + panelX, 647.0F, this.animFrame);
         }

         this.painter.resetClip();
      }
   }

   /**
    * Draws the own squad panel with the two jump buttons 826 and 827 and the count of filled cells
    * over the whole division.
    */
   private void drawMenuHeader() {
      int filled = BattleHelper.countFreeCells(0, GameData.slotCounts[squads[0].getHeight()], 0, false);
      this.game.buttons.drawButton(this.atlas, 17, 19.0F, 61.0F, 826, 0);
      this.game.buttons.drawButton(this.atlas, 18, 133.0F, 61.0F, 827, 0);
      this.text.setFont(1, 17, 255, 251, 141, 255);
      // The count is placed relative to MainScreen.drawX and drawY from the preceding drawButton,
      // 98 by 10 pixels scaled by drawScale.
      this.text.drawTextScaled("" + filled, MainScreen.drawX + 98.0F * MainScreen.drawScale, MainScreen.drawY + 10.0F * MainScreen.drawScale, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
      this.drawSquad(0);
   }

   /**
    * Draws the free-unit grid with the picked unit on top under a spinning glow, a scrollbar, and
    * the back button 809.
    */
   private void drawGridPanel() {
      // An empty grid cannot keep a pick.
      if (this.grid.sortLimit <= 0) {
         this.grid.cursor = -1;
      }

      // menuIndex 0 titles the grid for the attack row, 1 for the defense row.
      String title = this.menuIndex == 0 ? "\uacf5\uaca9\ubc30\uce58 \ubcc0\uacbd" : "\ubc29\uc5b4\ubc30\uce58 \ubcc0\uacbd";
      this.text.setFont(1, 24, 255, 255, 255, 255);
      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText(title, 140.0F, 73.0F, -1, 20);
      this.painter.setColor(0.0F, 0.0F, 0.0F, 0.7F);
      this.painter.fillRect(65.0F, 93.0F, 526.0F, 507.0F);
      // The clip height comes from grid.rangeEnd, and the visibility test below uses the same
      // bound.
      this.painter.setClip(65, 93, 526, this.grid.rangeEnd);
      float cursorY = -999.0F;
      float cursorX = -999.0F;

      for(int cell = 0; cell < this.grid.size; ++cell) {
         // Four columns: cell 5 is column 1, row 1, at x 73 + bounds[0] and y 98 + bounds[1] minus
         // the grid scroll.
         float cellX = 73.0F + cell % 4 * this.grid.bounds[0];
         float cellY = 98.0F + cell / 4 * this.grid.bounds[1] - this.grid.scores[0];
         // A cell is drawn when its bottom edge (top + 113) is below y 98 and its top plus 30 is
         // above the clip bottom.
         if (!(113.0F + cellY <= 98.0F) && !(30.0F + cellY >= this.grid.rangeEnd + 98) && this.grid.order[cell] >= 0 && cell < this.grid.sortLimit) {
            // The picked unit is only remembered here and drawn after the loop, so it overlays its
            // neighbours.
            if (this.grid.cursor == this.grid.order[cell]) {
               cursorY = cellY;
               cursorX = cellX;
            } else {
               // Card button ids are 39000 plus the unit index, the same id handleGridTouch
               // presses on a tap.
               this.drawUnitCard(this.game.playerData.units.get(this.grid.order[cell]), cellX, cellY, 0.81F, this.grid.order[cell] + 39000);
            }
         }
      }

      // -999 marks that the picked unit was not visible this frame, so no highlight is drawn.
      if (cursorX != -999.0F && cursorY != -999.0F && this.grid.cursor >= 0) {
         this.drawUnitCard(this.game.playerData.units.get(this.grid.cursor), cursorX, cursorY, 0.81F, 39000 + this.grid.cursor);
         GLES11.glBlendFunc(1, 1);
         this.painter.drawImageRotatedScaled(GameView.commonImage, 4, 64.0F + cursorX, cursorY + 62.0F, GameView.commonImage.frames[4].width / 2, GameView.commonImage.frames[4].height / 2, this.gridRotation, 0.95F);
         GLES11.glBlendFunc(1, 771);
      }

      this.painter.resetClip();
      if (this.grid.scores[1] > 0.0F) {
         this.painter.setColor(0.0F, 0.0F, 0.0F, 1.0F);
         this.painter.fillRect(59.0F, 93.0F, 3.0F, 507.0F);
         float thumbY = 93.0F + 454.0F * this.grid.scores[0] / this.grid.scores[1];
         this.painter.setColor(0.7647059F, 0.9254902F, 0.0F, 1.0F);
         this.painter.fillRect(59.0F, thumbY, 3.0F, 53.0F);
      }

      this.text.setFont(1, 18, 213, 201, 170, 255);
      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText("* \ubc29\uc5b4\ubc30\uce58\ub294 \uc9c4\uc9c0\uc804\uc774 \uc2dc\uc791\ub41c \uc774\ud6c4\uc5d0\ub294 \ubcc0\uacbd\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 333.0F, 615.0F, -1, 20);
      // Back button 809 at the lower left; handleGridTouch registers it at the same place.
      this.game.buttons.drawButton(MainScreen.menuTexture, 3, 3.0F, 611.0F, 809, 0);
   }

   /**
    * Draws both squads side by side, the team buttons of view 2 or the match title of view 5, and
    * the three item counts.
    */
   private void drawTeamScreen() {
      int enemyDivision = squads[1].getHeight();
      // Counts the opponent's rows minus those countFreeCells reports with true, shown next to the
      // jump button.
      int remaining = GameData.slotCounts[enemyDivision] - BattleHelper.countFreeCells(0, GameData.slotCounts[enemyDivision], 1, true);
      if (this.viewState == 2) {
         this.game.buttons.drawButton(this.atlas, 17, 19.0F, 61.0F, 826, 0);
         this.game.buttons.drawButton(this.atlas, 19, 1048.0F, 61.0F, 819, 0);
         this.text.setFont(1, 17, 255, 251, 141, 255);
         this.text.drawTextScaled("" + remaining, MainScreen.drawX + 98.0F * MainScreen.drawScale, MainScreen.drawY + 10.0F * MainScreen.drawScale, 0, -1, MainScreen.drawScale, MainScreen.drawScale);
      }

      // Both panels read scrollOffsets[0], so they scroll as one.
      this.drawSquad(0);
      this.drawSquad(1);
      if (this.viewState == 2) {
         this.game.buttons.drawButton(this.atlas, 20, 1096.0F, 620.0F, 50080, 0);
      } else {
         this.painter.setColor(0.0F, 0.38039216F, 0.93333334F, 1.0F);
         this.painter.fillRect(957.0F, 686.0F, 244.0F, 34.0F);
         this.text.setFont(1, 22, 255, 255, 255, 255);
         // View 5 shows the division name and the match number stored in selectedRank.
         this.text.drawText(GameData.divisionNames[squads[0].getHeight()] + "  \uc81c " + this.selectedRank + "\uacbd\uae30", 1080.0F, 703.0F, -1, 20);
      }

      this.game.buttons.drawButton(MainScreen.menuTexture, 3, 3.0F, 611.0F, 809, 0);

      // Three item icons; an item with a count of 0 is greyed and shows no number.
      for(int item = 0; item < 3; ++item) {
         if (GameView.saveData.itemCounts[item] <= 0) {
            SpriteRenderer.setTint(0.4F, 0.4F, 0.4F, 0.4F);
         }

         this.painter.drawImage(this.atlas, item + 80, item * 52 + 523, 76.0F);
         if (GameView.saveData.itemCounts[item] <= 0) {
            SpriteRenderer.setTint(1.0F, 1.0F, 1.0F, 1.0F);
         } else {
            this.text.setFont(1, 22, 255, 255, 255, 255);
            this.text.setOutline(0, 0, 0, 255);
            this.text.drawText(GameView.saveData.itemCounts[item] + "", item * 52 + 548, 111.0F, -1, 20);
         }
      }

   }

   /**
    * Draws one match row: home icon and name, match title, flag score, away name with its icon on
    * the left, and a button 40000 plus the row.
    */
   private void drawMatchRow(int index, float x, float y) {
      SlotDataStore match = matches.get(index);
      this.painter.drawImage(this.atlas, 38, x, y);
      this.painter.drawImageScaled(MainScreen.guildIconTexture, match.getCount(0), 9.0F + x, 11.0F + y, 0.8F);
      String homeName = match.getName(0);
      this.text.setFont(1, 20, 40, 61, 109, 255);
      this.text.drawText(homeName, x + 53.0F, y + 18.0F, -1, 0);
      boolean ownMatch = false;

      // The title turns green when either side's timestamp equals the player's guildId.
      for(int side = 0; side < 2; ++side) {
         if (match.getTimestamp(side) == GameView.loginState.guildId) {
            ownMatch = true;
         }
      }

      if (ownMatch) {
         this.text.setFont(1, 18, 0, 255, 174, 255);
      } else {
         this.text.setFont(1, 18, 255, 255, 255, 255);
      }

      this.text.setOutline(0, 0, 0, 255);
      String matchTitle = GameData.divisionNames[match.getSize()] + "  \uc81c " + match.getIndex() + "\uacbd\uae30";
      this.text.drawText(matchTitle, 17.0F + x, 67.0F + y, -1, 0);
      this.text.setFont(1, 20, 40, 61, 109, 255);
      String scoreText = match.getFlag(0) + "vs" + match.getFlag(1);
      this.text.drawText(scoreText, 258.0F + x, 56.0F + y, -1, 20);
      String awayName = match.getName(1);
      this.text.setFont(1, 20, 40, 61, 109, 255);
      this.text.drawText(awayName, x + 496.0F, y + 20.0F, -1, 10);
      // The away name is right-aligned at x + 496, so its icon is placed left by the text width, a
      // 4-pixel gap and 0.8 of frame 0's width.
      float nameWidth = TextRenderer.measureWidth(awayName, -1.0F) + 4.0F + MainScreen.guildIconTexture.frames[0].width * 0.8F;
      this.painter.drawImageScaled(MainScreen.guildIconTexture, match.getCount(1), 496.0F + x - nameWidth, 11.0F + y, 0.8F);
      // onEvent accepts 40000 to 40199, so rows beyond 200 would get ids it ignores.
      this.game.buttons.drawButton(this.atlas, 37, 387.0F + x, 58.0F + y, 40000 + index, 0);
   }

   /**
    * Draws the match list under a clip with its scrollbar, then a note in view 4 or round tabs
    * 50081 to 50084 otherwise.
    */
   private void drawMatchList() {
      this.text.setFont(1, 24, 255, 255, 255, 255);
      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText("\ub300\uc9c4\ud45c " + roundNumber + " \ucc28\uc804", 61.0F, 60.0F, -1, 0);
      this.painter.setColor(0.0F, 0.0F, 0.0F, 0.8F);
      this.painter.fillRect(65.0F, 92.0F, 526.0F, 508.0F);
      this.painter.setClip(69, 96, 517, 496);
      // Rows are 99 pixels apart from y 96, and only rows from -3 to 592 are drawn.
      float rowY = 96.0F - this.listScroll[0];

      for(int row = 0; row < matches.size(); ++row) {
         if (rowY < 592.0F && rowY >= -3.0F) {
            this.drawMatchRow(row, 69.0F, rowY);
         }

         rowY += 99.0F;
      }

      this.painter.resetClip();
      if (this.listScroll[1] > 0.0F) {
         this.painter.setColor(0.0F, 0.0F, 0.0F, 1.0F);
         this.painter.fillRect(59.0F, 92.0F, 2.0F, 507.0F);
         float thumbY = 92.0F + 454.0F * this.listScroll[0] / this.listScroll[1];
         this.painter.setColor(0.7647059F, 0.9254902F, 0.0F, 1.0F);
         this.painter.fillRect(59.0F, thumbY, 2.0F, 53.0F);
      }

      if (this.viewState == 4) {
         this.text.setFont(1, 17, 213, 201, 170, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("* \uacbd\uae30 \uc21c\uc11c\ub294 \uc591\ud300 \uc885\ud569 \uc21c\uc704\uc5d0 \ub530\ub978 \ub0b4\ub9bc\ucc28\uc21c \uc785\ub2c8\ub2e4.$n\ub0b4\uac00 \uc18d\ud55c \ubd80\ub300\uc758 \uacbd\uae30\ubc88\ud638\ub97c \uae30\uc900\uc73c\ub85c \uc0c1\ud558 100\uacbd\uae30\ub9cc \ubcf4\uc5ec\uc9d1\ub2c8\ub2e4.", 88.0F, 606.0F, -1, 0);
      } else {
         for(int tab = 0; tab < 4; ++tab) {
            if (this.pageIndex == tab) {
               this.painter.drawImage(this.atlas, 60, tab * 123 + 82, 603.0F);
               this.text.setFont(1, 18, 255, 255, 255, 255);
               this.text.setOutline(0, 0, 0, 255);
               this.text.drawText(GameData.roundTabNames[tab], tab * 123 + 82 + this.atlas.frames[60].width / 2, this.atlas.frames[60].height / 2 + 603, -1, 20);
            } else {
               this.game.buttons.drawButton(this.atlas, 61, tab * 123 + 82, 603.0F, 50081 + tab, 0);
               this.text.setFont(1, 18, 255, 255, 255, 255);
               this.text.setOutline(0, 0, 0, 255);
               this.text.drawTextScaled(GameData.roundTabNames[tab], MainScreen.drawX + MainScreen.drawWidth / 2.0F, MainScreen.drawY + MainScreen.drawHeight / 2.0F, 20, -1, MainScreen.drawScale, MainScreen.drawScale);
            }
         }
      }

      this.game.buttons.drawButton(MainScreen.menuTexture, 3, 3.0F, 611.0F, 809, 0);
   }

   /**
    * Draws one unit's icon with its level or points label and an optional badge; a card whose
    * buttonId equals the pressed button grows by Easing.pulse around its centre.
    */
   private void drawUnitCard(UnitSlot unit, float x, float y, float baseScale, int buttonId) {
      // unitType carries the hero id in the low three decimal digits and the grade above them;
      // sheets hold 7 heroes with 5 grade frames each, so 2012 is hero 12, grade 2, sheet 1, frame
      // 5 * 5 + 2 = 27.
      int heroId = unit.unitType % 1000;
      int grade = unit.unitType / 1000;
      StageRecord record = GameView.stageRecords[heroId][grade];
      int sheet = heroId / 7;
      int frame = heroId % 7 * 5 + grade;
      float scale;
      if (buttonId == this.game.buttons.selectedId) {
         scale = Easing.pulse(this.game.buttons.pressTicks, 0.02F) * baseScale;
      } else {
         scale = baseScale;
      }

      float width = GameView.iconImages[sheet].frames[frame].width * scale;
      float height = GameView.iconImages[sheet].frames[frame].height * scale;
      // The pulsed size is centred in the base size box, so growing keeps the card's centre in
      // place.
      float left = x + (GameView.iconImages[sheet].frames[frame].width * baseScale - width) / 2.0F;
      float top = y + (GameView.iconImages[sheet].frames[frame].height * baseScale - height) / 2.0F;
      this.painter.drawImageSized(GameView.iconImages[sheet], frame, left, top, width, height);
      // The label is purple when starLevel equals the record's maxLevel plus the unit's baseValue.
      if (record.maxLevel + unit.baseValue == unit.starLevel) {
         this.text.setFont(1, 18, 143, 44, 255, 255);
      } else {
         this.text.setFont(1, 18, 255, 255, 255, 255);
      }

      this.text.setOutline(0, 0, 0, 255);
      String levelText = "Lv." + unit.starLevel;
      // Units with points above 0 show level and points; others show only the level.
      String label = unit.totalStats() > 0 ? unit.starLevel + " $02Pt. " + unit.totalStats() : levelText;
      this.text.drawTextScaled(label, left + width / 2.0F, top + 120.0F * scale, 20, 0, scale / baseScale, scale / baseScale);
      // The badge frame is countLimit plus 36 in the common image.
      if (unit.countLimit > 0) {
         this.painter.drawImageScaled(GameView.commonImage, unit.countLimit + 36, left + 11.0F * scale, top + 75.0F * scale, scale / baseScale);
      }

   }

   /**
    * Dims the screen and shows one result with both point bars; the bars use the own division's
    * maximum, so selectedSquad must be 0 to 2 here.
    */
   private void drawResultPopup() {
      this.painter.setColor(0.0F, 0.0F, 0.0F, 0.6F);
      this.painter.fillRect(-5.0F, -5.0F, this.game.screenWidth + 10, this.game.screenHeight + 10);
      this.painter.drawImage(this.atlas, 70, 410.0F, 245.0F);
      this.painter.drawImage(this.atlas, rankImage + 72, 623.0F, 245.0F);
      this.painter.drawImage(this.atlas, 67, 254.0F, 342.0F);
      // The left bar shrinks with the right side's score and the right bar with the left side's
      // score, like the header bars.
      float leftBar = (float)(GameData.maxPoints[selectedSquad] - rightPowerScore) / GameData.maxPoints[selectedSquad] * this.atlas.frames[69].width;
      this.painter.drawImageCropped(this.atlas, 69, 541.0F, 346.0F, this.atlas.frames[69].width, 0.0F, -leftBar, this.atlas.frames[69].height);
      this.painter.drawNumber(586.0F, 349.0F, leftPowerScore, this.atlas, -1, 0, 10, 50);
      this.painter.drawImage(this.atlas, 36, 584.0F, 354.0F);
      this.text.setFont(1, 19, 255, 255, 255, 255);
      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText(leftTeamName, 281.0F, 383.0F, -1, 0);
      float rightBar = (float)(GameData.maxPoints[selectedSquad] - leftPowerScore) / GameData.maxPoints[selectedSquad] * this.atlas.frames[68].width;
      this.painter.drawImageCropped(this.atlas, 68, 659.0F, 346.0F, -1.0F, 0.0F, rightBar, this.atlas.frames[68].height);
      this.painter.drawNumber(617.0F, 349.0F, rightPowerScore, this.atlas, 0, 0, 0, 50);
      this.text.setFont(1, 19, 255, 255, 255, 255);
      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText(rightTeamName, 911.0F, 383.0F, -1, 10);
      this.text.setFont(1, 19, 255, 255, 255, 255);
      this.text.setOutline(0, 0, 0, 255);
      this.text.drawText("\ubcf4\uc0c1\uc740 \uc815\uc0b0\uc77c\uc5d0 \uc9c0\uae09\ub429\ub2c8\ub2e4.", 600.0F, 426.0F, -1, 20);
   }

   /**
    * Shows two stacked results at y 56 and y 341, each with bars, names and three reward icons
    * under spinning glows, plus the close button 808.
    */
   private void drawDoubleResult() {
      this.painter.setColor(0.0F, 0.0F, 0.0F, 0.6F);
      this.painter.fillRect(-5.0F, -5.0F, this.game.screenWidth + 10, this.game.screenHeight + 10);

      for(int round = 0; round < 2; ++round) {
         float top;
         if (round == 0) {
            top = 56.0F;
         } else {
            top = 341.0F;
         }

         this.painter.drawImage(this.atlas, round + 70, 410.0F, top);
         this.painter.drawImage(this.atlas, rankImages[round] + 72, 623.0F, top);
         this.painter.drawImage(this.atlas, 67, 254.0F, 97.0F + top);
         float leftBar = (float)(GameData.maxPoints[selectedSquad] - rightScores[round]) / GameData.maxPoints[selectedSquad] * this.atlas.frames[69].width;
         this.painter.drawImageCropped(this.atlas, 69, 541.0F, 101.0F + top, this.atlas.frames[69].width, 0.0F, -leftBar, this.atlas.frames[69].height);
         this.painter.drawNumber(586.0F, 104.0F + top, leftScores[round], this.atlas, -1, 0, 10, 50);
         this.painter.drawImage(this.atlas, 36, 584.0F, 109.0F + top);
         this.text.setFont(1, 19, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText(leftSubNames[round], 281.0F, 109.0F + top, -1, 0);
         float rightBar = (float)(GameData.maxPoints[selectedSquad] - leftScores[round]) / GameData.maxPoints[selectedSquad] * this.atlas.frames[68].width;
         this.painter.drawImageCropped(this.atlas, 68, 659.0F, 101.0F + top, -1.0F, 0.0F, rightBar, this.atlas.frames[68].height);
         this.painter.drawNumber(617.0F, 104.0F + top, rightScores[round], this.atlas, 0, 0, 0, 50);
         this.text.setFont(1, 19, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText(rightSubNames[round], 911.0F, 109.0F + top, -1, 10);
         // Each glow is drawn additively and the normal blend is restored right after, so the icon
         // on top blends normally.
         GLES11.glBlendFunc(1, 1);
         this.painter.drawImageRotatedScaled(GameView.commonImage, 18, 498.0F, 189.0F + top, GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, this.spinAngle, 1.3F);
         GLES11.glBlendFunc(1, 771);
         this.painter.drawImageSized(GameView.commonImage, 19, 464.0F, 189.0F + top - 34.0F, 67.0F, 67.0F);
         this.text.setFont(1, 20, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("+" + MathUtil.formatNumber(attackBonuses[round]), 498.0F, 226.0F + top, -1, 20);
         GLES11.glBlendFunc(1, 1);
         this.painter.drawImageRotatedScaled(GameView.commonImage, 18, 602.0F, 189.0F + top, GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, this.spinAngle, 1.3F);
         GLES11.glBlendFunc(1, 771);
         this.painter.drawImageSized(MainScreen.menuTexture, 175, 568.0F, 189.0F + top - 34.0F, 67.0F, 67.0F);
         this.text.setFont(1, 20, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("+" + MathUtil.formatNumber(defenseBonuses[round]), 602.0F, 226.0F + top, -1, 20);
         GLES11.glBlendFunc(1, 1);
         this.painter.drawImageRotatedScaled(GameView.commonImage, 18, 699.0F, 189.0F + top, GameView.commonImage.frames[18].width / 2, GameView.commonImage.frames[18].height / 2, this.spinAngle, 1.3F);
         GLES11.glBlendFunc(1, 771);
         this.painter.drawImageSized(this.atlas, 3, 665.0F, 189.0F + top - 34.0F, 67.0F, 67.0F);
         this.text.setFont(1, 20, 255, 255, 255, 255);
         this.text.setOutline(0, 0, 0, 255);
         this.text.drawText("+" + leftScores[round], 699.0F, 226.0F + top, -1, 20);
      }

      this.game.buttons.drawButton(this.atlas, 66, 514.0F, 624.0F, 808, 0);
   }

   /**
    * The view content is drawn first, then header and footer, then the result overlays so they
    * cover everything.
    */
   public void draw() {
      this.drawScrollingBackground();
      switch(this.viewState) {
      case 0:
         this.drawRankList();
         this.drawBattleScreen();
         // The back button is only added in phase 1 or 2 and only when the own squad takes part.
         if (phase != 2 && phase != 1 || selectedSquad == 3) {
            break;
         }

         this.game.buttons.drawButton(MainScreen.menuTexture, 3, 3.0F, 611.0F, 809, 0);
         break;
      case 1:
         this.drawMenuHeader();
         this.drawBattleScreen();
         break;
      case 2:
      case 5:
         this.drawTeamScreen();
         break;
      case 3:
         this.drawGridPanel();
         this.drawBattleScreen();
         break;
      case 4:
         this.drawMatchList();
         this.drawBattleScreen();
         break;
      default:
         break;
      }

      this.drawHeader();
      this.drawFooter();
      if (showingHelp) {
         this.drawDoubleResult();
      }

      if (this.popupTimer > 0) {
         this.drawResultPopup();
      }

   }

   /**
    * Runs once per frame: scroll physics and animation for the current view, then the static
    * request flags, each acted on once and cleared.
    */
   public void update() {
      switch(this.viewState) {
      case 0:
         ScrollPhysics.update(this.listScroll);
         break;
      case 1:
         ScrollPhysics.update(this.scrollOffsets);
         break;
      case 2:
      case 5:
         ScrollPhysics.update(this.scrollOffsets);
         // effects.frameCount must be above 0 or this modulo throws; the effects are loaded with
         // the bitmaps.
         this.animFrame = (this.animFrame + 1) % this.effects.frameCount;
         break;
      case 3:
         ScrollPhysics.update(this.grid.scores);
         // Spins the slot and grid glow 5 degrees per frame, a full turn every 72 frames.
         this.gridRotation = (this.gridRotation + 5.0F) % 360.0F;
         // Moves 0.5 per frame between 0 and 10, so one bounce takes 20 frames each way.
         if (this.bounceTimers[1] == 0.0F) {
            this.bounceTimers[0] += 0.5F;
            if (this.bounceTimers[0] >= 10.0F) {
               this.bounceTimers[1] = 1.0F;
            }
         } else {
            this.bounceTimers[0] -= 0.5F;
            if (this.bounceTimers[0] <= 0.0F) {
               this.bounceTimers[1] = 0.0F;
            }
         }
         break;
      case 4:
         ScrollPhysics.update(this.listScroll);
         break;
      default:
         break;
      }

      if (this.subMode == 2) {
         ScrollPhysics.update(this.helpScroll);
      }

      // The post-decrement tests the old value, so a refresh fires on the 18002nd call after a
      // reset, when the old value is -1.
      if (this.idleTimer-- < 0) {
         this.idleTimer = 18000;
         refreshRequested = true;
      }

      // When the attack save flag is set, slots is applied through BattleHelper.updateSelection
      // with saveData.defenseSlots, the player's own row is joined again if findPlayerSlot finds
      // one, and the grid is rebuilt because the deployed units changed.
      if (saveAttackFormation) {
         BattleHelper.updateSelection(GameView.saveData.defenseSlots, slots);
         int playerSlot = BattleHelper.findPlayerSlot();
         if (playerSlot >= 0) {
            NetworkFacade.requestJoinSlot(BattleHelper.findColumnAt(playerSlot), BattleHelper.findRemainder(playerSlot));
         }

         this.rebuildGrid();
         saveAttackFormation = false;
         this.grid.cursor = -1;
      }

      // The defense save flag applies slots with saveData.attackSlots and rebuilds the grid the
      // same way, without the join request.
      if (saveDefenseFormation) {
         BattleHelper.updateSelection(GameView.saveData.attackSlots, slots);
         this.rebuildGrid();
         saveDefenseFormation = false;
         this.grid.cursor = -1;
      }

      // updatePhase() runs setViewState, which stores lastPhase as well; the assignment here
      // covers phases that change no view.
      if (this.lastPhase != phase) {
         this.updatePhase();
         this.lastPhase = phase;
         PacketSender.sendLevel(GameView.loginState.guildId);
      }

      // A refresh only reloads the own guild's data outside view 5.
      if (refreshRequested) {
         refreshRequested = false;
         if (this.viewState != 5) {
            PacketSender.sendLevel(GameView.loginState.guildId);
         }
      }

      if (formationChanged) {
         formationChanged = false;
         NetworkFacade.requestBlur();
      }

      // The result overlay glows turn 1.5 degrees per frame only while it is shown.
      if (showingHelp) {
         this.spinAngle = (this.spinAngle + 1.5F) % 360.0F;
      }

      if (this.popupTimer > 0) {
         --this.popupTimer;
      }

      // In the team views the flag resets the shared scroll to the top and recomputes its limit
      // from the own division's list height.
      if (needsRefresh) {
         if (this.viewState == 5 || this.viewState == 2) {
            selectedSquad = squads[0].getHeight();
            this.scrollOffsets[0] = 0.0F;
            this.scrollOffsets[1] = GameData.listHeights[selectedSquad] - 584.0F;
         }

         needsRefresh = false;
      }

   }

   /**
    * Returns true and shows a message when any of the first count slots holds a unit with the same
    * hero id as unitIndex. Grades are ignored: 3005 and 1005 are both hero 5 and count as
    * duplicates.
    */
   private boolean containsDuplicateUnit(int[] slotList, int count, int unitIndex) {
      for(int slot = 0; slot < count; ++slot) {
         if (slotList[slot] >= 0 && GameView.saveData.units.get(slotList[slot]).unitType % 1000 == GameView.saveData.units.get(unitIndex).unitType % 1000) {
            MessageDialog.showMessage("\uac19\uc740 \ud788\uc5b4\ub85c\uac00 \uc874\uc7ac\ud569\ub2c8\ub2e4.", 1);
            return true;
         }
      }

      return false;
   }

   // Event ids are the button ids registered while drawing; ranged ids carry a row or slot offset.
   public void onEvent(int event) {
      // Ranges are mapped back by subtracting their base, such as 828 for attack slots, 850 for
      // join rows and 50050 for opponent view rows.
      switch(event) {
      case 808:
         showingHelp = false;
         break;
      // Back button: in phase 2 views 3, 4 and 5 return to view 0 and view 0 opens the team view;
      // in phase 1 it toggles between views 0 and 1; other phases go to view 0.
      case 809:
         if (phase == 2) {
            switch(this.viewState) {
            case 0:
               this.setViewState(2);
               break;
            case 3:
            case 4:
            case 5:
               this.setViewState(0);
               break;
            default:
               this.game.menu.show();
               break;
            }
         } else if (phase == 1) {
            if (this.viewState == 0) {
               this.setViewState(1);
            } else {
               this.setViewState(0);
            }
         } else {
            this.setViewState(0);
         }

         if (this.viewState == 5) {
            PacketSender.sendLevel(GameView.loginState.guildId);
         }
         break;
      // Each tab asks for one block of 100 ranks: 811 gives page 1 and requests ranks 101 to 200.
      case 810:
      case 811:
      case 812: {
         int page = event - 810;
         NetworkFacade.requestRanking(page * 100 + 1, page * 100 + 100);
         break;
      }
      case 813:
         NetworkFacade.sendUnit(GameView.loginState.guildId);
         break;
      // Divisions can only be changed in phase 0 and only when loginState.id equals
      // saveData.userId; the row buttons also accept a timestamp match, this check does not.
      case 815:
      case 816:
      case 817:
      case 818:
         if (phase == 0) {
            int division = event - 815;
            if (selectedSquad != division) {
               if (GameView.loginState.id == GameView.saveData.userId) {
                  NetworkFacade.requestDivisionChange(division);
               } else {
                  MessageDialog.showMessage("\uc0ac\ub839\uad00\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", 1);
               }
            }
         } else {
            MessageDialog.showMessage("\ub300\uae30 \uae30\uac04\uc5d0\ub9cc \uc120\ud0dd\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", 1);
         }
         break;
      // Jumps to the next opponent row in turn and wraps by the room count; with no rooms nothing
      // happens.
      case 819: {
         int roomCount = squads[1].getRoomCount();
         if (roomCount > 0) {
            this.scrollOffsets[3] = BattleHelper.computeTravelTime(1, this.cycleIndex);
            this.cycleIndex = (this.cycleIndex + 1) % roomCount;
         }
         break;
      }
      case 820:
      case 821:
         this.menuIndex = event - 820;
         // Opening the defense grid needs checkDeployWindow(true) to return false and the phase
         // not to be 2; the attack grid opens without these checks.
         if (event != 821 || !BattleHelper.checkDeployWindow(true)) {
            if (event == 821 && phase == 2) {
               MessageDialog.showMessage("\uc804\uc7c1\uc911\uc5d0\ub294 \ubc29\uc5b4\ubc30\uce58\ub97c \ubcc0\uacbd\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4", 1);
            } else {
               this.setViewState(3);
            }
         }
         break;
      case 822:
         this.setViewState(0);
         break;
      case 823:
         this.subMode = 1;
         break;
      case 824:
         if (phase == 2) {
            this.setViewState(4);
         } else {
            MessageDialog.showMessage("\uc544\uc9c1 \ub300\uc804\uc0c1\ub300\uac00 \uc815\ud574\uc9c0\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.", 1);
         }
         break;
      case 825:
         Glink.startArticle(GameView.activityRef, 227377);
         break;
      case 826:
         this.scrollOffsets[3] = BattleHelper.computeTravelTime(0, -1);
         break;
      // Steps through the own squad's free rows: 10 slots with 7 rooms give 3, so cycleIndex runs
      // 0, 1, 2, 0.
      case 827: {
         int emptyCount = GameData.slotCounts[squads[0].getHeight()] - squads[0].getRoomCount();
         if (emptyCount > 0) {
            this.scrollOffsets[3] = BattleHelper.computeTravelTime(0, this.cycleIndex);
            this.cycleIndex = (this.cycleIndex + 1) % emptyCount;
         }
         break;
      }
      case 828:
      case 829:
      case 830:
      case 831:
      case 832:
      case 833:
         // Needs a picked grid unit whose hero is not already in the attack row; slots becomes the
         // current attack row with the tapped slot replaced, and requestFocus sends it.
         if (this.grid.cursor >= 0 && !this.containsDuplicateUnit(GameView.saveData.attackSlots, 6, this.grid.cursor)) {
            int target = event - 828;

            for(int slot = 0; slot < 6; ++slot) {
               if (target == slot) {
                  slots[target] = this.grid.cursor;
               } else {
                  slots[slot] = GameView.saveData.attackSlots[slot];
               }
            }

            NetworkFacade.requestFocus();
         }
         break;
      case 834:
      case 835:
      case 836:
      case 837:
      case 838:
      case 839:
         // Same as the attack case, but checks and copies the defense row and sends with
         // requestHold.
         if (this.grid.cursor >= 0 && !this.containsDuplicateUnit(GameView.saveData.defenseSlots, 6, this.grid.cursor)) {
            int target = event - 834;

            for(int slot = 0; slot < 6; ++slot) {
               if (target == slot) {
                  slots[target] = this.grid.cursor;
               } else {
                  slots[slot] = GameView.saveData.defenseSlots[slot];
               }
            }

            NetworkFacade.requestHold();
         }
         break;
      case 840:
         this.subMode = 0;
         break;
      case 850:
      case 851:
      case 852:
      case 853:
      case 854:
      case 855:
      case 856:
      case 857:
      case 858:
      case 859:
      case 860:
      case 861:
      case 862:
      case 863:
      case 864:
      case 865:
      case 866:
         // Join buttons remember the row and request a join unless checkAttackEmpty() returns
         // true.
         if (!BattleHelper.checkDeployWindow(true)) {
            pendingDefenseSlot = event - 850;
            if (!BattleHelper.checkAttackEmpty()) {
               NetworkFacade.requestJoinSlot(BattleHelper.findColumnAt(pendingDefenseSlot), BattleHelper.findRemainder(pendingDefenseSlot));
            }
         }
         break;
      // Remove buttons need the id or timestamp to match saveData.userId; otherwise a message
      // replaces dialog 253, which handles the stored pendingDefenseSlot.
      case 880:
      case 881:
      case 882:
      case 883:
      case 884:
      case 885:
      case 886:
      case 887:
      case 888:
      case 889:
      case 890:
      case 891:
      case 892:
      case 893:
      case 894:
      case 895:
      case 896:
         if (!BattleHelper.checkDeployWindow(true)) {
            pendingDefenseSlot = event - 880;
            if (GameView.loginState.id != GameView.saveData.userId && GameView.loginState.timestamp != GameView.saveData.userId) {
               MessageDialog.showMessage("\uc0ac\ub839\uad00 \ubc0f \uc791\uc804\uad00\ub9cc \uac00\ub2a5\ud569\ub2c8\ub2e4.", 1);
            } else {
               MessageDialog.game.dialogs.open(253);
            }
         }
         break;
      // Remove buttons on a leader slot follow the same rule and open dialog 254 with
      // pendingAttackSlot.
      case 910:
      case 911:
      case 912:
      case 913:
      case 914:
      case 915:
      case 916:
      case 917:
      case 918:
      case 919:
      case 920:
      case 921:
      case 922:
      case 923:
      case 924:
      case 925:
      case 926:
         if (!BattleHelper.checkDeployWindow(true)) {
            pendingAttackSlot = event - 910;
            if (GameView.loginState.id != GameView.saveData.userId && GameView.loginState.timestamp != GameView.saveData.userId) {
               MessageDialog.showMessage("\uc0ac\ub839\uad00 \ubc0f \uc791\uc804\uad00\ub9cc \uac00\ub2a5\ud569\ub2c8\ub2e4.", 1);
            } else {
               MessageDialog.game.dialogs.open(254);
            }
         }
         break;
      // Adding a leader opens dialog 250, except on the player's own row as given by
      // findPlayerSlot().
      case 940:
      case 941:
      case 942:
      case 943:
      case 944:
      case 945:
      case 946:
      case 947:
      case 948:
      case 949:
      case 950:
      case 951:
      case 952:
      case 953:
      case 954:
      case 955:
      case 956:
         if (!BattleHelper.checkDeployWindow(true)) {
            pendingAttackSlot = event - 940;
            if (BattleHelper.findPlayerSlot() == pendingAttackSlot) {
               MessageDialog.showMessage("\uc790\uc2e0\uc5d0\uac8c\ub294 \uc9c0\uc6d0\ubcd1\uc744 \uc7a5\ucc29\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
            } else {
               MessageDialog.game.dialogs.open(250);
            }
         }
         break;
      // Clears one attack slot to -1 and sends the row with requestFocus, keeping the other five
      // as saved.
      case 980:
      case 981:
      case 982:
      case 983:
      case 984:
      case 985: {
         int target = event - 980;

         for(int slot = 0; slot < 6; ++slot) {
            if (target == slot) {
               slots[target] = -1;
            } else {
               slots[slot] = GameView.saveData.attackSlots[slot];
            }
         }

         NetworkFacade.requestFocus();
         break;
      }
      // Clears one defense slot to -1 and sends the row with requestHold.
      case 986:
      case 987:
      case 988:
      case 989:
      case 990:
      case 991: {
         int target = event - 986;

         for(int slot = 0; slot < 6; ++slot) {
            if (target == slot) {
               slots[target] = -1;
            } else {
               slots[slot] = GameView.saveData.defenseSlots[slot];
            }
         }

         NetworkFacade.requestHold();
         break;
      }
      // In phase 2 with an active squad and no settlement it opens the team view; in phase 1 with
      // an active squad it toggles from view 1 to the menu or opens view 1; otherwise it shows the
      // menu.
      case 992:
         if (phase == 2 && selectedSquad != 3 && !BattleHelper.isBattleRunning()) {
            this.setViewState(2);
         } else if (phase == 1 && selectedSquad != 3) {
            if (this.viewState == 1) {
               this.game.menu.show();
            } else {
               this.setViewState(1);
            }
         } else {
            this.game.menu.show();
         }
         break;
      case 50000:
      case 50001:
      case 50002:
      case 50003:
      case 50004:
      case 50005:
      case 50006:
      case 50007:
      case 50008:
      case 50009:
      case 50010:
      case 50011:
      case 50012:
      case 50013:
      case 50014:
      case 50015:
      case 50016:
         // Attacks are ignored while isAttackLocked() is true and refused with a message while a
         // battle is being settled.
         if (!BattleHelper.isAttackLocked()) {
            if (BattleHelper.isBattleRunning()) {
               MessageDialog.showMessage("\uacb0\uc0b0\uc911\uc5d0\ub294 \uacf5\uaca9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", 1);
            } else {
               int row = event - 50000;
               selectedAttackSlot = BattleHelper.findColumnAt(row);
               selectedDefenseSlot = BattleHelper.findRemainder(row);
               pendingMatchIndex = row;
               // The battle is prepared and given the player's three item counts before the attack
               // request, so the battle screen has its loadout when the reply comes.
               MessageDialog.game.battle.prepare();

               for(int item = 0; item < 3; ++item) {
                  MessageDialog.game.battle.loadout.itemCounts[item] = GameView.saveData.itemCounts[item];
               }

               NetworkFacade.requestAttack(selectedAttackSlot, selectedDefenseSlot);
            }
         }
         break;
      // Own-side view rows set BattleScreen.phase to 0 and request with the own squad's timestamp.
      case 50030:
      case 50031:
      case 50032:
      case 50033:
      case 50034:
      case 50035:
      case 50036:
      case 50037:
      case 50038:
      case 50039:
      case 50040:
      case 50041:
      case 50042:
      case 50043:
      case 50044:
      case 50045:
      case 50046: {
         int row = event - 50030;
         selectedAttackSlot = BattleHelper.findColumnAt(row);
         selectedDefenseSlot = BattleHelper.findRemainder(row);
         BattleScreen.phase = 0;
         NetworkFacade.requestBattleView(selectedAttackSlot, selectedDefenseSlot, squads[0].getTimestamp());
         break;
      }
      // Opponent view rows set BattleScreen.phase to 1 and use the opponent's timestamp.
      case 50050:
      case 50051:
      case 50052:
      case 50053:
      case 50054:
      case 50055:
      case 50056:
      case 50057:
      case 50058:
      case 50059:
      case 50060:
      case 50061:
      case 50062:
      case 50063:
      case 50064:
      case 50065:
      case 50066: {
         int row = event - 50050;
         selectedAttackSlot = BattleHelper.findColumnAt(row);
         selectedDefenseSlot = BattleHelper.findRemainder(row);
         BattleScreen.phase = 1;
         NetworkFacade.requestBattleView(selectedAttackSlot, selectedDefenseSlot, squads[1].getTimestamp());
         break;
      }
      case 50080:
         this.setViewState(0);
         break;
      default:
         // Match rows load the home team by its timestamp and open view 5 with the match number;
         // the index is not checked against the list size.
         if (event >= 40000 && event < 40200) {
            int index = event - 40000;
            this.selectedRank = matches.get(index).getIndex();
            PacketSender.sendLevel(matches.get(index).getTimestamp(0));
            this.setViewState(5);
         }
         break;
      }

   }

   // Cells past the sort limit report their index offset by 17000 instead of a unit index.
   private int hitTestGrid(float touchX, float touchY) {
      // Returns -1 while any button is pressed so grid taps do not compete with buttons; the cell
      // layout and visibility test repeat drawGridPanel's, with a 129 by 134 hit box.
      if (this.game.buttons.selectedId == -1) {
         for(int cell = 0; cell < this.grid.size; ++cell) {
            float cellX = 73.0F + cell % 4 * this.grid.bounds[0];
            float cellY = cell / 4 * this.grid.bounds[1] + 98.0F - this.grid.scores[0];
            if (!(113.0F + cellY <= 98.0F) && !(30.0F + cellY >= this.grid.rangeEnd + 98) && MathUtil.isInside(cellX, cellY, 129.0F, 134.0F, touchX, touchY)) {
               return cell >= this.grid.sortLimit ? cell + 17000 : this.grid.order[cell];
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * A grid tap must start and end on the same cell without moving 5 pixels or more between steps;
    * otherwise the gesture scrolls the grid.
    */
   private void handleGridTouch(TouchEvent touch) {
      if (this.game.buttons.selectedId == -1) {
         // State 0 starts a gesture: the hit cell is stored, and dragging only starts when the
         // grid has room to scroll.
         if (touch.state == 0) {
            this.grid.dragging = false;
            this.dragIndex = -1;
            if (this.game.buttons.selectedId == -1 && touch.posX >= 65.0F && touch.posX <= 600.0F) {
               this.dragIndex = this.hitTestGrid(touch.posX, touch.posY);
               if (this.grid.scores[1] > 0.0F) {
                  this.grid.dragging = true;
               }
            }
         } else if (touch.finished) {
            // A tap on a unit presses 39000 plus its unit index; a cell id already at 17000 or
            // above is pressed as it is.
            if (this.dragIndex >= 0 && this.dragIndex == this.hitTestGrid(touch.posX, touch.posY)) {
               if (this.dragIndex >= 17000) {
                  this.game.buttons.press(this.dragIndex);
               } else {
                  this.game.buttons.press(39000 + this.dragIndex);
               }
            }
         } else if (this.grid.dragging) {
            if (touch.posX < 65.0F || touch.posX > 600.0F) {
               this.grid.dragging = false;
            }

            // A step of 5 pixels or more turns the gesture into a drag and cancels the pending
            // tap.
            if (Math.abs(touch.velY - touch.posY) >= 5.0F) {
               this.dragIndex = -1;
            }

            if (this.dragIndex == -1) {
               // The step is velY minus posY, scaled by 1 / 1.5: a 30-pixel step adds 20 to the
               // grid's drag slot.
               this.grid.scores[2] += (touch.velY - touch.posY) / 1.5F;
               this.grid.scores[3] = 0.0F;
            }
         }

         // The back button is handled on every touch, matching where drawGridPanel draws it.
         this.game.buttons.handleButton(MainScreen.menuTexture, 3, 3.0F, 611.0F, 809, touch);
      }

   }

   /**
    * Repeats drawSquad's row layout to hit-test the row buttons at gesture start, then lets side 0
    * drive the drag of the shared scroll block.
    */
   private void handleSquadTouch(TouchEvent touch, int side) {
      int division = squads[side].getHeight();
      int rowCount = GameData.slotCounts[division];
      if (touch.state == 0) {
         float panelX;
         if (side == 0) {
            panelX = 54.0F;
         } else {
            panelX = 635.0F;
         }

         float rowY = 113.0F - this.scrollOffsets[0];
         int remainingInGroup = 0;
         int groupIndex = 0;

         for(int row = 0; row < rowCount; ++row) {
            float cardY;
            // Header rows put the card 50 below rowY and others 9 below, and each row advances
            // 180, the same numbers as drawSquad.
            if (remainingInGroup == 0) {
               remainingInGroup = GameData.groupTable[division][groupIndex][0];
               ++groupIndex;
               cardY = rowY + 50.0F;
            } else {
               cardY = rowY + 9.0F;
            }

            --remainingInGroup;
            if (cardY >= -80.0F && cardY <= 700.0F) {
               if (this.viewState != 5) {
                  if (side == 0) {
                     if (!BattleHelper.containsUnit(row, side)) {
                        // Mirrors drawSquadRow: an empty own row gets the join button outside
                        // phase 2, and occupied own rows get remove and leader buttons under the
                        // same user id check.
                        if (this.viewState != 5 && phase != 2) {
                           this.game.buttons.handleButton(this.atlas, 16, 145.0F + panelX, 108.0F + cardY, row + 850, touch);
                        }
                     } else if (phase != 2) {
                        if (GameView.loginState.id == GameView.saveData.userId || GameView.loginState.timestamp == GameView.saveData.userId) {
                           this.game.buttons.handleButton(MainScreen.menuTexture, 45, 102.0F + panelX, 8.0F + cardY, row + 880, touch);
                        }

                        // Rows without a member skip to the next row; rowY must still advance or
                        // later rows would be tested at the wrong height.
                        int memberIndex = BattleHelper.indexOfUnit(row, side);
                        if (memberIndex < 0) {
                           rowY = 180.0F + cardY;
                           continue;
                        }

                        if (squads[side].getRoom(memberIndex).getLeader().unitType >= 0) {
                           if (GameView.loginState.id == GameView.saveData.userId || GameView.loginState.timestamp == GameView.saveData.userId) {
                              this.game.buttons.handleButton(MainScreen.menuTexture, 45, 396.0F + panelX, 2.0F + cardY, row + 910, touch);
                           }
                        } else {
                           this.game.buttons.handleButton(this.atlas, 28, 402.0F + panelX, 2.0F + cardY, row + 940, touch);
                        }
                     } else {
                        int memberIndex = BattleHelper.indexOfUnit(row, side);
                        if (memberIndex < 0) {
                           rowY = 180.0F + cardY;
                           continue;
                        }

                        // In phase 2 own rows in state 1 or 2 get the view button; its hit box
                        // uses frame 30 while drawSquadRow draws frames 31 and 32.
                        switch(squads[side].getRoom(memberIndex).getCount()) {
                        case 1:
                        case 2:
                           this.game.buttons.handleButton(this.atlas, 30, 365.0F + panelX, 9.0F + cardY, 50030 + row + side * 20, touch);
                           break;
                        default:
                           break;
                        }
                     }
                  } else {
                     // Opponent rows give the attack id in state 0 and the view id in states 1 and
                     // 2.
                     int memberIndex = BattleHelper.indexOfUnit(row, side);
                     if (memberIndex < 0) {
                        rowY = 180.0F + cardY;
                        continue;
                     }

                     switch(squads[side].getRoom(memberIndex).getCount()) {
                     case 0:
                        this.game.buttons.handleButton(this.atlas, 30, 365.0F + panelX, 9.0F + cardY, 50000 + row, touch);
                        break;
                     case 1:
                     case 2:
                        this.game.buttons.handleButton(this.atlas, 30, 365.0F + panelX, 9.0F + cardY, 50030 + row + side * 20, touch);
                        break;
                     default:
                        break;
                     }
                  }
               } else {
                  int memberIndex = BattleHelper.indexOfUnit(row, side);
                  if (memberIndex < 0) {
                     rowY = 180.0F + cardY;
                     continue;
                  }

                  switch(squads[side].getRoom(memberIndex).getCount()) {
                  case 1:
                  case 2:
                     this.game.buttons.handleButton(this.atlas, 30, 365.0F + panelX, 9.0F + cardY, 50030 + row + side * 20, touch);
                     break;
                  default:
                     break;
                  }
               }
            }

            rowY = 180.0F + cardY;
         }

         // Only side 0 starts the drag; in views 2 and 5 its area reaches x 1200 so a drag on
         // either panel scrolls both.
         if (side == 0) {
            this.draggingGrid = false;
            this.dragIndex = -1;
            float maxX = this.viewState != 2 && this.viewState != 5 ? 600.0F : 1200.0F;
            if (this.game.buttons.selectedId == -1 && touch.posX >= 54.0F && maxX > touch.posX && touch.posY >= 106.0F && touch.posY <= 700.0F && this.scrollOffsets[1] > 0.0F) {
               this.draggingGrid = true;
               return;
            }
         }
      } else if (!touch.finished && side == 0 && this.draggingGrid) {
         if (Math.abs(touch.velY - touch.posY) >= 5.0F) {
            this.dragIndex = -1;
         }

         if (this.dragIndex == -1) {
            this.scrollOffsets[2] += (touch.velY - touch.posY) / 1.5F;
            this.scrollOffsets[3] = 0.0F;
         }
      }

   }

   /**
    * Tabs are hit-tested only at gesture start; the list drag starts inside the panel when nothing
    * is pressed and there is range to scroll.
    */
   private void handleRankTouch(TouchEvent touch) {
      if (touch.state == 0) {
         for(int tab = 0; tab < 4; ++tab) {
            float tabX = tab * 123 + 82;
            if (selectedTab != tab) {
               this.game.buttons.handleButton(this.atlas, 60, tabX, 603.0F, tab + 810, touch);
            }
         }

         this.draggingList = false;
         this.dragIndex = -1;
         if (this.game.buttons.selectedId == -1 && touch.posX >= 54.0F && 600.0F > touch.posX && touch.posY >= 90.0F && touch.posY <= 604.0F && this.listScroll[1] > 0.0F) {
            this.draggingList = true;
         }
      } else if (!touch.finished && this.draggingList) {
         if (Math.abs(touch.velY - touch.posY) >= 5.0F) {
            this.dragIndex = -1;
         }

         if (this.dragIndex == -1) {
            this.listScroll[2] += (touch.velY - touch.posY) / 1.5F;
            this.listScroll[3] = 0.0F;
         }
      }

   }

   private void handleButtonTouch(TouchEvent touch) {
      for(int division = 0; division < 4; ++division) {
         // Division buttons are registered outside phase 2, which includes phase 1 where
         // drawBattleScreen shows them greyed and onEvent answers with a message.
         if (selectedSquad != division && phase != 2) {
            this.game.buttons.handleButton(this.atlas, 6, division * 92 + 716, 240.0F, division + 815, touch);
         }
      }

      // Registers the buttons drawBattleScreen drew for the current subMode, under the same view,
      // phase and deploy window tests.
      switch(this.subMode) {
      case 0:
         this.game.buttons.handleButton(this.atlas, 10, 1059.0F, 331.0F, 820, touch);

         for(int slot = 0; slot < 6; ++slot) {
            float slotX = slot * 90 + 626;
            if (this.game.playerData.attackSlots[slot] >= 0) {
               if (this.viewState == 3) {
                  this.game.buttons.handleButton(MainScreen.menuTexture, 45, slotX - 4.0F, 372.0F - 1.0F, slot + 980, touch);
               }
            } else if (this.viewState == 3) {
               this.game.buttons.handleScaledButton(this.atlas, 7, slotX, 372.0F, slot + 828, touch, 0.57F);
            }
         }

         this.game.buttons.handleButton(this.atlas, 10, 1059.0F, 474.0F, 821, touch);

         for(int slot = 0; slot < 6; ++slot) {
            float slotX = slot * 90 + 626;
            if (this.game.playerData.defenseSlots[slot] >= 0) {
               if (phase != 2 && !BattleHelper.checkDeployWindow(false) && this.viewState == 3) {
                  this.game.buttons.handleButton(MainScreen.menuTexture, 45, slotX - 4.0F, 515.0F - 1.0F, slot + 986, touch);
               }
            } else if (this.viewState == 3 && phase != 2 && !BattleHelper.checkDeployWindow(false)) {
               this.game.buttons.handleScaledButton(this.atlas, 7, slotX, 515.0F, slot + 834, touch, 0.57F);
            }
         }
         break;
      case 1:
         // The image of subMode 1 closes on a tap in a 50 by 50 box at (1130, 328) by pressing 840
         // directly.
         if (MathUtil.isInside(1130.0F, 328.0F, 50.0F, 50.0F, touch.posX, touch.posY)) {
            this.game.buttons.press(840);
         }
         break;
      case 2:
         this.game.buttons.handleButton(this.atlas, 64, 1152.0F, 339.0F, 840, touch);
         // The help panel scrolls like the lists, inside 616 to 1170 by 343 to 604.
         if (touch.state == 0) {
            this.draggingDetail = false;
            this.dragIndex = -1;
            if (this.game.buttons.selectedId == -1 && touch.posX >= 616.0F && 1170.0F > touch.posX && touch.posY >= 343.0F && touch.posY <= 604.0F) {
               this.draggingDetail = true;
            }
         } else if (!touch.finished && this.draggingDetail) {
            if (Math.abs(touch.velY - touch.posY) >= 5.0F) {
               this.dragIndex = -1;
            }

            if (this.dragIndex == -1) {
               this.helpScroll[2] += (touch.velY - touch.posY) / 1.5F;
               this.helpScroll[3] = 0.0F;
            }
         }
         break;
      default:
         break;
      }

      // The four bottom buttons and button 992 are registered in every subMode.
      for(int button = 0; button < 4; ++button) {
         this.game.buttons.handleButton(this.atlas, 11, button * 103 + 696, 658.0F, button + 822, touch);
      }

      this.game.buttons.handleButton(this.atlas, 15, 1118.0F, 649.0F, 992, touch);
   }

   /**
    * Handles the back button, the round tabs and the match row buttons at gesture start, then
    * drags the match list.
    */
   private void handleMatchTouch(TouchEvent touch) {
      float rowY = 96.0F - this.listScroll[0];
      this.game.buttons.handleButton(MainScreen.menuTexture, 3, 3.0F, 611.0F, 809, touch);
      if (touch.state == 0) {
         for(int tab = 0; tab < 4; ++tab) {
            this.game.buttons.handleButton(this.atlas, 61, tab * 123 + 82, 603.0F, 50081 + tab, touch);
         }

         for(int row = 0; row < matches.size(); ++row) {
            if (rowY < 592.0F && rowY >= -3.0F) {
               // The row button sits at x 387 plus the list's left edge of 69, as drawMatchRow
               // places it.
               this.game.buttons.handleButton(this.atlas, 37, 387.0F + 69.0F, 58.0F + rowY, 40000 + row, touch);
            }

            rowY = 99.0F + rowY;
         }

         this.draggingList = false;
         this.dragIndex = -1;
         if (this.game.buttons.selectedId == -1 && touch.posX >= 54.0F && 600.0F > touch.posX && touch.posY >= 90.0F && touch.posY <= 604.0F && this.listScroll[1] > 0.0F) {
            this.draggingList = true;
         }
      } else if (!touch.finished && this.draggingList) {
         if (Math.abs(touch.velY - touch.posY) >= 5.0F) {
            this.dragIndex = -1;
         }

         if (this.dragIndex == -1) {
            this.listScroll[2] += (touch.velY - touch.posY) / 1.5F;
            this.listScroll[3] = 0.0F;
         }
      }

   }

   /**
    * Overlays take the touch first: the result overlay only reacts to its close button, and a
    * running popup is closed by any touch, which is then used up.
    */
   public void onTouch(TouchEvent touch) {
      if (showingHelp) {
         this.game.buttons.handleButton(this.atlas, 66, 514.0F, 624.0F, 808, touch);
      } else if (this.popupTimer > 0) {
         this.popupTimer = 0;
      } else {
         // Each view registers the same buttons that draw() paints for it, so the two switches
         // must stay in step.
         switch(this.viewState) {
         case 0:
            this.handleRankTouch(touch);
            this.handleButtonTouch(touch);
            if (phase != 2 && phase != 1 || selectedSquad == 3) {
               break;
            }

            this.game.buttons.handleButton(MainScreen.menuTexture, 3, 3.0F, 611.0F, 809, touch);
            break;
         case 1:
            this.game.buttons.handleButton(this.atlas, 17, 19.0F, 61.0F, 826, touch);
            this.game.buttons.handleButton(this.atlas, 18, 133.0F, 61.0F, 827, touch);
            this.handleButtonTouch(touch);
            this.handleSquadTouch(touch, 0);
            break;
         case 2:
         case 5:
            if (this.viewState == 2) {
               this.game.buttons.handleButton(this.atlas, 17, 19.0F, 61.0F, 826, touch);
               this.game.buttons.handleButton(this.atlas, 19, 1048.0F, 61.0F, 819, touch);
               this.game.buttons.handleButton(this.atlas, 20, 1096.0F, 620.0F, 50080, touch);
            }

            this.game.buttons.handleButton(MainScreen.menuTexture, 3, 3.0F, 611.0F, 809, touch);
            this.handleSquadTouch(touch, 0);
            this.handleSquadTouch(touch, 1);
            break;
         case 3:
            this.handleButtonTouch(touch);
            this.handleGridTouch(touch);
            break;
         case 4:
            this.handleButtonTouch(touch);
            this.handleMatchTouch(touch);
            break;
         default:
            break;
         }

      }
   }

   // Entry points of the guild's war page (GuildScreen page 10) and of MainScreen.

   /** A unit picked in the team grid (button 39000 + unit index). */
   public void select(int unitIndex) {
      setGridSelection(unitIndex);
   }

   /**
    * Loads the war bitmaps at once; see loadBitmaps.
    */
   public void load() {
      loadBitmaps();
   }

   /**
    * Queues the bitmap loads through GameView instead.
    */
   public void loadQueued() {
      reloadBitmaps();
   }

   public void unload() {
      releaseBitmaps();
   }

   /**
    * Picks the view for the current phase, as after a phase change.
    */
   public void reset() {
      updatePhase();
   }

   /**
    * Passes a pressed button id straight to onEvent.
    */
   public void onButton(int id) {
      onEvent(id);
   }

   /** Frames the war page waits in view mode 2 before its timeout (PingProcessHandler). */
   public int timeoutFrames;

   // The guild war replies reach the squad view by these names: the selected squad slot (-1:
   // none), a selection change, and a redraw after the war's data changed.
   public int selectedSlot = -1;
   public boolean dirty;

   /**
    * Same as select; the unit index becomes the grid cursor.
    */
   public void setSelection(int unitIndex) {
      select(unitIndex);
   }
}
