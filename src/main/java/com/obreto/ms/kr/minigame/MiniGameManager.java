/*
 * Owns the five games and the shared result view, and routes each tick's update and touch to the
 * game chosen by currentIndex. start loads resources and plays the intro. The result view calls
 * beginRound when the intro ends, the game reports through finishRound, and the win animation
 * calls advanceOrFinish to climb a level or end the run. submitResult sends the reached level,
 * releases resources and sets exiting, so the next update returns to the main game. waiting is
 * true only while a round takes input.
 */
package com.obreto.ms.kr.minigame;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.TouchEvent;
import com.obreto.ms.kr.network.NetworkFacade;

public class MiniGameManager {
   static final int STATE_NONE = 0;
   static final int STATE_WIN = 1;
   static final int STATE_LOSE = 2;
   final int gameCount;
   static final int FRAME_COUNT = 17;
   boolean waiting = false;
   boolean finished = false;
   int result = 0;
   boolean exiting = false;
   boolean doubled = false;
   public GameView game;
   public SpriteRenderer graphics;
   public TextRenderer canvas;
   int currentIndex;
   MiniGame[] games;
   MiniGameResult resultView;
   MiniGame currentGame;

   public MiniGameManager(GameView game) {
      this.gameCount = 5;
      this.game = game;
      this.graphics = GameView.renderer;
      this.canvas = game.sceneDrawer;
      this.currentIndex = 0;
      this.games = new MiniGame[5];
      this.resultView = new MiniGameResult(this);
      this.games[0] = new DodgeGame(this);
      this.games[1] = new PendulumGame(this);
      this.games[2] = new CannonGame(this);
      this.games[3] = new TrajectoryMiniGame(this);
      this.games[4] = new SlingshotGame(this);
      this.result = 0;
      this.exiting = false;
      // Base instance with empty hooks until start swaps in the selected game, so currentGame is
      // not null before then.
      this.currentGame = new MiniGame(this);
   }

   public int getCurrentIndex() {
      return this.currentIndex;
   }

   public void setDoubled(boolean doubled) {
      this.doubled = doubled;
   }

   public boolean isDoubled() {
      return this.doubled;
   }

   public void start() {
      this.exiting = false;
      this.currentGame = this.games[this.currentIndex];
      this.currentGame.loadResources();
      this.resultView.loadResources();
      this.currentGame.reset();
      this.finished = false;
      this.resultView.startIntro();
      this.result = 0;

      // Registers seventeen sounds, m00 through m16, each under its own index as id.
      for(int index = 0; index < 17; ++index) {
         GameView.queueSoundEvent(String.format("m%02d", new Object[]{Integer.valueOf(index)}), index);
      }

      this.game.setBackgroundMusic(1, true);
   }

   public void release() {
      this.currentGame.unloadResources();
      this.resultView.releaseResources();
      Sound.DeleteAllSound();
   }

   /**
    * Call before start: start reads currentIndex, and the result view needs the game type for its
    * reward tables.
    */
   public void setCurrentIndex(int index) {
      this.currentIndex = index;
      this.resultView.setGameType(index);
   }

   public void beginRound() {
      this.currentGame.startRound();
      this.waiting = true;
      this.result = 0;
   }

   public void finishRound(boolean success) {
      if(success) {
         this.result = 1;
         this.resultView.startWinAnim();
         Sound.PlayEffSnd(5);
      } else {
         this.result = 2;
         this.resultView.startLoseAnim();
         Sound.PlayEffSnd(6);
      }

      this.waiting = false;
   }

   public void update() {
      if(this.exiting) {
         this.game.loadGame();
      } else if(!this.finished) {
         this.currentGame.draw();
         this.resultView.drawStages();
         if(this.resultView.isResultShown()) {
            int level;
            // On a win the current level itself was earned. On a loss the last earned level is one
            // below, so a loss at level 0 gives -1, which drawResult shows as a failure.
            if(this.result == 1) {
               level = this.currentGame.getFrame();
            } else {
               level = this.currentGame.getFrame() - 1;
            }

            this.resultView.drawResult(level);
         } else if(this.result != 0) {
            this.resultView.drawEffect();
         }

         if(!this.resultView.isShowingIntro()) {
            this.currentGame.update();
         }

         this.resultView.updateAnim();
      }

   }

   public void advanceOrFinish() {
      // Level 4 is the last, so a win there submits instead of advancing.
      if(this.currentGame.getFrame() >= 4) {
         this.submitResult();
      } else {
         this.resultView.advanceLevel();
         this.currentGame.nextFrame();
         this.beginRound();
      }

   }

   public void submitResult() {
      int resultType = 2;
      int level = this.currentGame.getFrame();
      // level is 0 to 4 here. A win sends level+1 and a loss sends level; e.g. winning level 4
      // sends 5, losing at level 2 sends 2. The first argument is 1 when doubled and 2 otherwise.
      if(level >= 0) {
         if(this.result == 1) {
            NetworkFacade.sendMiniGameResult(this.doubled ? 1 : resultType, this.currentIndex, ++level);
         } else {
            NetworkFacade.sendMiniGameResult(this.doubled ? 1 : resultType, this.currentIndex, level);
         }
      }

      this.resultView.resetLevel();
      this.currentGame.resetFrame();
      this.result = 0;
      this.finished = true;
      // Resources are released before exiting is set; the next update then calls loadGame instead
      // of drawing.
      this.release();
      this.exiting = true;
      this.game.showScreen(21);
   }

   public void handleTouch(TouchEvent event) {
      if(event.state == 0) {
         // Touches are ignored while exiting or while the intro or a win or lose animation runs.
         if(!this.exiting && !this.resultView.isWinAnimating() && !this.resultView.isLoseAnimating() && !this.resultView.isShowingIntro()) {
            // Outside a round, a touch dismisses the result: after a win only once the result is
            // ready, otherwise at once.
            if(!this.waiting) {
               if(this.result == 1) {
                  if(this.resultView.isResultReady()) {
                     this.submitResult();
                  }
               } else {
                  this.submitResult();
               }

               return;
            }

            this.currentGame.onTouch(event.posX, event.posY);
         }
      } else {
         boolean eventFinished = event.finished;
      }

   }
}
