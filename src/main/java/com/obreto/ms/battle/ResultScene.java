/*
 * Runs the scene shown after a battle. enter resets the shake, flags, HUD and tutorial panels and
 * seeds both values at 60000, and resume and pause load or release their resources. render draws
 * the HUD, tutorial and shared projectile field, and it advances them while resultPaused is false.
 * The static bgmPending flag starts the result through playClearSound, which also stops that
 * advance. Event 350 from the result's confirm button sets clearFlag, so the next render pauses
 * the panels and moves to screen 14.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.result.HudPanel;
import com.obreto.ms.kr.result.TutorialPanel;

public class ResultScene
{
  /**
   * render consumes it at most once per set, clearing it before starting the result.
   */
  public static boolean bgmPending;
  public static boolean pendingSkip;
  static final int SOUND_COUNT = 10;
  public static final int ITEM_LIMIT = 90;
  public static boolean fieldReady = false;
  public static boolean wasReady = false;
  public static boolean tutorialDone;
  /**
   * values[0] passed through NativeUtils.Net_Encode when enter runs.
   */
  public int encodedLimit;
  public int encodedScore;
  public int encodedBonus;
  public float shake;
  float shakeX;
  float shakeY;
  public boolean clearFlag;
  public boolean showingResult;
  /**
   * Once set, render stops advancing the field, tutorial, backdrop and shake; only enter clears
   * it.
   */
  public boolean resultPaused;
  public int remaining;
  public boolean finished;
  public GameView game;
  public SpriteRenderer graphics;
  public TextRenderer camera;
  public HudPanel hud;
  public TutorialPanel tutorial;
  public ProjectileManager field;
  public int[] values;
  
  public ResultScene(GameView gameView)
  {
    this.game = gameView;
    this.graphics = GameView.renderer;
    this.camera = this.game.sceneDrawer;
    this.hud = new HudPanel(this);
    this.tutorial = new TutorialPanel(this);
    this.field = gameView.battleScene.projectileManager;
    this.values = new int[2];
  }
  
  public void enter()
  {
    // groundY is static on BattleScene, so this changes it for that scene as well.
    BattleScene.groundY = 490;
    this.field.clear();
    // Same speed formula as the battle: attack from the upgrade curve plus ten per hit bonus
    // point.
    this.field.baseSpeed = UpgradeCurve.calcAttack(GameView.saveData.heroIndex, GameView.saveData.armorTable[GameView.saveData.heroIndex][0]);
    ProjectileManager localProjectileManager = this.field;
    localProjectileManager.baseSpeed += GameView.saveData.hitBonus[GameView.saveData.heroIndex] * 10;
    int[] arrayOfInt = this.values;
    this.values[1] = 60000;
    arrayOfInt[0] = 60000;
    this.encodedLimit = NativeUtils.Net_Encode(this.values[0]);
    this.tutorial.hintIndex = (10 + MathUtil.random(8));
    this.tutorial.hintDelay = (15 + MathUtil.random(10));
    float[] arrayOfFloat = this.hud.positions;
    this.hud.positions[1] = 0.0F;
    arrayOfFloat[0] = 0.0F;
    // positions[1] was just set to zero, so this encodes 0.
    this.encodedBonus = NativeUtils.Net_Encode((int)this.hud.positions[1]);
    bgmPending = false;
    this.remaining = 90;
    this.shake = 0.0F;
    this.shakeX = 0.0F;
    this.shakeY = 0.0F;
    pendingSkip = false;
    this.clearFlag = false;
    this.finished = false;
    this.resultPaused = false;
    this.showingResult = false;
    this.tutorial.reset();
    this.hud.reset();
    fieldReady = false;
    wasReady = false;
    PacketSender.storeReserve(1, 10, 1, 0);
    if (!tutorialDone) {
      PacketSender.storeReserve(2, 7, 1, 0);
    }
  }
  
  private void playClearSound()
  {
    // Setting both flags together shows the result and freezes the field from the next render on.
    this.showingResult = true;
    this.resultPaused = true;
    Sound.PlayEffSnd(6);
  }
  
  public void resume()
  {
    this.hud.resumeHud();
    this.tutorial.resume();
    loadSprites();
  }
  
  public void pause()
  {
    this.hud.pauseHud();
    this.tutorial.pause();
  }
  
  private void loadSprites()
  {
    // Fills sound slots 0 to 9 with t00 to t09, one per SOUND_COUNT.
    for (int itemIndex = 0; itemIndex < 10; itemIndex++) {
      GameView.queueSoundEvent(String.format("t%02d", Integer.valueOf(itemIndex)), itemIndex);
    }
    this.game.setBackgroundMusic(1, true);
  }
  
  public void render()
  {
    if (this.finished) {
      this.game.drawLoading();
    } else {
      this.hud.prepareDraw();
      if (this.shake > 0.0F) {
        this.graphics.setOffset(this.shakeX, this.shakeY);
      }
      this.hud.drawBackground();
      this.game.battleScene.battleField.beginDraw();
      this.tutorial.draw();
      this.game.battleScene.battleField.drawBackdrop();
      this.field.drawAll();
      this.hud.drawEffects();
      if (this.shake > 0.0F) {
        this.graphics.setOffset(0.0F, 0.0F);
      }
      this.game.battleScene.battleField.drawFront();
      this.hud.drawOverlay();
      // The result panel keeps handling UI actions while the field is frozen.
      if (this.showingResult)
      {
        this.hud.showResult();
        this.hud.showEnd();
        GameView.uiManager.screen.processSelectedAction();
        // pause releases the panel resources before screen 14 is shown, and finished switches
        // later frames to the loading screen.
        if (this.clearFlag)
        {
          pause();
          this.game.showScreen(14);
          this.finished = true;
        }
      }
      if (!this.resultPaused)
      {
        this.hud.drawPanel();
        this.field.updateAll();
        this.tutorial.update();
        this.game.battleScene.battleField.updateBackdrop();
        this.game.battleScene.battleField.drawOverlay();
        this.game.battleScene.battleField.finishRound();
        if (this.shake > 0.0F)
        {
          // Shake decays as in the battle scene: centred random offsets and division by 1.3 until
          // 1 or below.
          this.shakeX = (-this.shake / 2.0F + MathUtil.random((int)this.shake));
          this.shakeY = (-this.shake / 2.0F + MathUtil.random((int)this.shake));
          this.shake /= 1.3F;
          if (this.shake <= 1.0F)
          {
            this.shakeY = 0.0F;
            this.shakeX = 0.0F;
            this.shake = 0.0F;
          }
        }
      }
      if (this.game.overlay.mode != -1)
      {
        this.game.overlay.update();
        this.game.overlay.draw();
        GameView.uiManager.screen.processSelectedAction();
      }
      // This is checked after drawing, so the result shows from the next frame.
      if (bgmPending)
      {
        bgmPending = false;
        playClearSound();
      }
    }
  }

  public void onEvent(int event)
  {
    switch (event)
    {
    
    case 350: 
      Sound.PlayEffSnd(9);
      this.clearFlag = true;
    }
  }
  
  public void onTouch(TouchEvent anim)
  {
    if (anim.state == 0)
    {
      // The overlay takes touches first; after finished, touch-downs outside it are ignored.
      if (this.game.overlay.mode != -1)
      {
        this.game.overlay.onTouch(anim);
      }
      else if (!this.finished)
      {
        if ((this.showingResult) && (this.hud.phase == 1))
        {
          // Position of the confirm button on the centred result panel
          float f1 = (1200 - this.hud.buttons.frames[47].width) / 2;
          
          float f2 = 358 - this.hud.buttons.frames[47].height / 2;
          
          // The confirm button sits at (339, 216) inside the centred panel and raises event 350.
          GameView.uiManager.screen.checkButtonTouch(this.hud.buttons, 48, f1 + 339, f2 + 216, 350, anim);
        }
        // A touch whose layer hits a HUD element becomes the selected one; when a touch on that
        // layer finishes, the selection is cleared to -1.
        if (this.hud.selectedId != anim.layer)
        {
          int i = this.hud.hitTest(anim.posX, anim.posY);
          if (i >= 0) {
            this.hud.selectedId = anim.layer;
          }
        }
      }
    }
    else if ((anim.finished) && (anim.layer == this.hud.selectedId))
    {
      this.hud.selectedId = -1;
    }
  }

  /** Set when a checked bonus or point total no longer matches its encoding. */
  public boolean tampered;

  /** A result waits to be saved (GameProcessHandler). */
  public static boolean pendingSave;
}
