/*
 * Drives two progress counters kept in GameView.saveData. tutorialStep moves only forward, through
 * setTutorialStep, and guideStep is a short chain started by story actions. Each frame, updateStep
 * and updateHint draw bobbing arrows and highlights and fire delayed taps when frameCounter
 * reaches a threshold. Before a button event is acted on, shouldBlockEvent and shouldBlockInput
 * hold back every event except the one the current step waits for, and advance the step when that
 * event arrives. frameCounter is shared by every delayed action, so each step that waits on it
 * resets it as it begins.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.network.PacketSender;

/**
 * Manages the tutorial system flow, displaying hints and controlling
 * which UI interactions are allowed at each tutorial step.
 */
public class TutorialController {
  GameView game;
  /**
   * Counts frames since the current step began waiting, and is reset by the steps and guide moves
   * that time an action.
   */
  private int frameCounter;
  /**
   * The hint arrow's current lift, from 0 to 10, drawn doubled so the arrow moves 20 units.
   */
  private float bobOffset;
  private boolean bobUp;
  SpriteRenderer graphics;

  public TutorialController(GameView state) {
    game = state;
    graphics = GameView.renderer;
    bobOffset = 0.0f;
    bobUp = true;
    frameCounter = 0;
  }

  /**
   * Advances the tutorial to a new step. Handles special actions for
   * certain steps.
   *
   * @param step the tutorial step to advance to
   */
  public void setTutorialStep(int step) {
    // Steps never go backwards: a step at or below the saved one is ignored, and none of the
    // actions below run.
    if (step > GameView.saveData.tutorialStep) {
      // Steps of 100 and up pass step / 100 (e.g. 3 for 300) to MathUtil.setBit on tutorialFlags
      // and leave tutorialStep unchanged, so the reported level is the old step. No case below
      // matches such a step.
      if (step >= 100) {
        GameView.saveData.tutorialFlags = MathUtil.setBit(GameView.saveData.tutorialFlags, step / 100);
        PacketSender.sendLevel(GameView.saveData.tutorialStep);
      } else {
        GameView.saveData.tutorialStep = step;
      }

      // Each case runs once, on the call that first reaches its step.
      switch (step) {
        case 40:
          switch (GameView.language) {
            case 0 -> MessageDialog.show("튜토리얼이 종료되었습니다.", 0);
            case 1 -> MessageDialog.show("Tutorial is over.", 0);
          }
          PacketSender.sendLevel(GameView.saveData.tutorialStep);
          break;
        case 3:
          switch (GameView.language) {
            case 0 -> MessageDialog.show("튜토리얼 스테이지로 이동합니다.", 0);
            case 1 -> MessageDialog.show("Proceeding to tutorial stage.", 0);
          }
          game.restartGame();
          break;
        case 4:
          // Step 4 turns the battle controls on, and step 5 turns them off again.
          game.battleScene.controls.setEnabled(true);
          break;
        case 5:
          game.battleScene.controls.setEnabled(false);
          break;
        case 10:
          switch (GameView.language) {
            case 0 -> MessageDialog.show("전투 튜토리얼이 종료되었습니다.", 0);
            case 1 -> MessageDialog.show("Battle tutorial is over.", 0);
          }
          // The battle ends with tutorialDone set, then state 0 is entered and the step is
          // reported.
          game.battleScene.tutorialDone = true;
          game.battleScene.endBattle();
          MessageDialog.game.changeState(0);
          PacketSender.sendLevel(GameView.saveData.tutorialStep);
          break;
        case 21:
          // Steps 21, 23, 28, 31 and 32 reset frameCounter, so the delays in updateStep and
          // updateHint count from the start of the step.
          frameCounter = 0;
          break;
        case 23:
          frameCounter = 0;
          break;
        case 26: {
          // Step 26 moves on at once through game.handleTap with 26 and 28, and step 29 does the
          // same with 29 and 29.
          game.handleTap(26, 28, 0);
          break;
        }
        case 28:
          frameCounter = 0;
          break;
        case 29: {
          game.handleTap(29, 29, 0);
          break;
        }
        case 31:
          frameCounter = 0;
          break;
        case 32:
          frameCounter = 0;
          break;
      }
    }
  }

  private void drawHighlight(float x, float y, float w, float h) {
    // Subtracting pivot times scale puts frame 117's pivot on (x, y) whatever the stretch. Every
    // hint passes 10 for both axes.
    float drawX = x - GameView.commonImage.frames[117].pivotX * w;
    float drawY = y - GameView.commonImage.frames[117].pivotY * h;
    graphics.drawStretched(GameView.commonImage, 117, drawX, drawY,
        GameView.commonImage.frames[117].width * w, GameView.commonImage.frames[117].height * h);
  }

  private void drawStartHint() {
    graphics.draw(GameView.commonImage, 57, 88.0f, 482.0f - bobOffset * 2.0f);
  }

  private void drawBattleHints() {
    graphics.draw(GameView.commonImage, 57, 260.0f, 519.0f - bobOffset * 2.0f);
    graphics.draw(GameView.commonImage, 57, 393.0f, 519.0f - bobOffset * 2.0f);
    graphics.draw(GameView.commonImage, 57, 527.0f, 519.0f - bobOffset * 2.0f);
  }

  private void drawMenuHints() {
    graphics.draw(GameView.commonImage, 57, 686.0f, 498.0f - bobOffset * 2.0f);
    graphics.draw(GameView.commonImage, 57, 846.0f, 498.0f - bobOffset * 2.0f);
    graphics.draw(GameView.commonImage, 57, 1006.0f, 498.0f - bobOffset * 2.0f);
  }

  private void drawSkillHint() {
    drawHighlight(114.0f, 650.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 79.0f, 520.0f - bobOffset * 2.0f);
  }

  private void drawItemHint() {
    drawHighlight(664.0f, 650.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 634.0f, 520.0f - bobOffset * 2.0f);
  }

  private void drawMapHint() {
    drawHighlight(1000.0f, 503.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 968.0f, 398.0f - bobOffset * 2.0f);
  }

  private void drawTargetHint() {
    drawHighlight(249.0f, 650.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 217.0f, 520.0f - bobOffset * 2.0f);
  }

  private void drawCancelHint() {
    drawHighlight(189.0f, 464.0f, 10.0f, 10.0f);
  }

  private void drawStatusHint() {
    drawHighlight(39.0f, 541.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 6.0f, 447.0f - bobOffset * 2.0f);
  }

  private void drawEquipHint() {
    drawHighlight(249.0f, 650.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 217.0f, 520.0f - bobOffset * 2.0f);
  }

  private void drawQuestHint() {
    drawHighlight(257.0f, 298.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 225.0f, 205.0f - bobOffset * 2.0f);
  }

  private void drawShopHint() {
    drawHighlight(180.0f, 393.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 146.0f, 270.0f - bobOffset * 2.0f);
  }

  private void drawSaveHint() {
    drawHighlight(581.0f, 344.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 547.0f, 259.0f - bobOffset * 2.0f);
  }

  private void drawExitHint() {
    drawHighlight(69.0f, 508.0f, 10.0f, 10.0f);
    graphics.draw(GameView.commonImage, 57, 6.0f, 367.0f - bobOffset * 2.0f);
  }

  public void updateHint(int hintType) {
    switch (hintType) {
      case 1:
        drawEquipHint();
        break;
      case 2:
        // The hint is drawn on each frame after the 30th, and the counter keeps rising meanwhile.
        if (frameCounter++ > 30) drawQuestHint();
        break;
      case 3:
        drawShopHint();
        break;
      case 4:
        drawSaveHint();
        break;
      case 5:
        drawExitHint();
        break;
      case 6:
        // Guide step 6 waits 30 frames after shouldBlockInput reset the counter. It then runs
        // bottom-bar action 1300, taps with 1400 and ends the chain at 0.
        if (frameCounter++ == 30) {
          game.bottomBar.handleAction(1300);
          game.handleTap(1400, 38, 0);
          GameView.saveData.guideStep = 0;
        }
        break;
    }

    // Bob the hint arrow up and down between 0 and 10.
    if (bobUp) {
      bobOffset += 0.2f;
      if (bobOffset >= 10.0f) bobUp = false;
    } else {
      bobOffset -= 0.2f;
      if (bobOffset <= 0.0f) bobUp = true;
    }
  }

  public boolean shouldBlockInput(int eventId) {
    // Gates an event by guideStep, where each step lets through only its one event and moves on.
    // Steps 1 and 2 form one chain (26, then 502, which ends it), and steps 3 to 5 form another
    // (81, 93, 95, then step 6 finishes in updateHint). Any other guideStep blocks nothing.
    boolean blocked = false;
    switch (GameView.saveData.guideStep) {
      case 1:
        if (eventId == 26) {
          GameView.saveData.guideStep = 2;
        } else {
          blocked = true;
        }
        break;
      case 2:
        if (eventId == 502) {
          game.bottomBar.handleAction(1200);
          // Event 502 ends the first chain at once: bottom-bar action 1200 and a tap with 1300
          // run, then guideStep returns to 0.
          game.handleTap(1300, 37, 0);
          GameView.saveData.guideStep = 0;
          frameCounter = 0;
        } else {
          blocked = true;
        }
        break;
      case 3:
        if (eventId == 81) {
          GameView.saveData.guideStep = 4;
        } else {
          blocked = true;
        }
        break;
      case 4:
        if (eventId == 93) {
          GameView.saveData.guideStep = 5;
        } else {
          blocked = true;
        }
        break;
      case 5:
        if (eventId == 95) {
          GameView.saveData.guideStep = 6;
          // Resets the counter so that step 6 in updateHint waits a full 30 frames.
          frameCounter = 0;
        } else {
          blocked = true;
        }
        break;
    }
    return blocked;
  }

  public void updateStep(int step) {
    switch (step) {
      case 0:
        // Taps through MessageDialog.game once, on exactly frame 30.
        if (frameCounter++ == 30) {
          MessageDialog.game.handleTap(0, 0, 0);
        }
        break;
      case 5:
        drawStartHint();
        break;
      case 8:
        drawBattleHints();
        break;
      case 9:
        drawMenuHints();
        break;
      case 20:
        drawSkillHint();
        break;
      case 21:
        // frameCounter was reset when setTutorialStep entered 21, so this tap fires once, at frame
        // 60. Step 23 works the same way at frame 30.
        if (frameCounter++ == 60) {
          game.handleTap(21, 24, 0);
        }
        break;
      case 22:
        drawItemHint();
        break;
      case 23:
        if (frameCounter++ == 30) {
          game.handleTap(23, 26, 0);
        }
        break;
      case 24:
        drawMapHint();
        break;
      case 27:
        drawTargetHint();
        break;
      case 28:
        // The cancel highlight is drawn on each frame after the 30th.
        if (frameCounter++ > 30) drawCancelHint();
        break;
      case 30:
        drawStatusHint();
        break;
      case 31:
        // Because this check uses > rather than ==, the tap fires on every frame after the 30th
        // for as long as the step stays at 31.
        if (frameCounter++ > 30) {
          game.handleTap(31, 30, 0);
        }
        break;
    }

    // Moves the arrow by 0.2 per frame, so it takes 50 frames to go from 0 to 10 and 50 to come
    // back.
    if (bobUp) {
      bobOffset += 0.2f;
      if (bobOffset >= 10.0f) bobUp = false;
    } else {
      bobOffset -= 0.2f;
      if (bobOffset <= 0.0f) bobUp = true;
    }
  }

  public boolean shouldBlockEvent(int eventId) {
    boolean blocked = false;
    // Event 303 always passes, at any step.
    if (eventId == 303) return false;

    switch (GameView.saveData.tutorialStep) {
      case 0:
        // From the moment gameState reaches 20, only event 291, the story panel's button, gets
        // through.
        if (eventId != 291 && GameView.gameState >= 20) blocked = true;
        break;
      // Each waiting step lets only its one event through and advances: 20 on 25, 22 on 29, 24 on
      // 244, 25 on 249, 27 on 26, 28 on 75 and 30 on 56. Steps not listed block nothing.
      case 20:
        if (eventId == 25) {
          setTutorialStep(21);
        } else {
          blocked = true;
        }
        break;
      case 21:
      case 23:
        // While steps 21 and 23 wait on their timers, only the story panel's button passes.
        if (eventId != 291) blocked = true;
        break;
      case 22:
        if (eventId == 29) {
          setTutorialStep(23);
        } else {
          blocked = true;
        }
        break;
      case 24:
        if (eventId == 244) {
          setTutorialStep(25);
        } else {
          blocked = true;
        }
        break;
      case 25:
        if (eventId == 249) {
          setTutorialStep(26);
        } else {
          blocked = true;
        }
        break;
      case 27:
        if (eventId == 26) {
          setTutorialStep(28);
        } else {
          blocked = true;
        }
        break;
      case 28:
        if (eventId == 75) {
          setTutorialStep(29);
        } else {
          blocked = true;
        }
        break;
      case 30:
        if (eventId == 56) {
          setTutorialStep(31);
        } else {
          blocked = true;
        }
        break;
    }
    return blocked;
  }

  // The menu frame and the story panel reach the tutorial by these names: the guide chain and
  // the tutorial step each may hold a button back, a story action is a step, and a press made
  // lets the step that waits on it advance.
  public boolean handlesButton(int buttonId) {
    return shouldBlockInput(buttonId);
  }

  public boolean blocksButton(int buttonId) {
    return shouldBlockEvent(buttonId);
  }

  public void handleAction(int step) {
    setTutorialStep(step);
  }

  public void handleButton(int buttonId) {
    // The result is dropped, and the call serves only to advance a step when its awaited event
    // arrives.
    shouldBlockEvent(buttonId);
  }

  /** The player skipped the tutorial: the guide chain stops. */
  public void skip() {
    // tutorialStep is left as it was.
    GameView.saveData.guideStep = 0;
    frameCounter = 0;
  }

  // The hero screen reports its events to the tutorial by this name.
  public void trigger(int step) {
    setTutorialStep(step);
  }
}
