/*
 * Runs one tower battle. start resets the state it shares with the game's battle scene for the
 * chosen stage and seeds hit points, costs and gold. update and stop load and release the sprites
 * of the food panel, unit manager and pet gauge. render draws the scene and advances it each
 * frame: state 1 runs the simulation until onTarget has stored an outcome and resultTimer has run
 * out, then state 2 shows the result until event 650 sets bossDefeated and control moves to screen
 * 15. onTouch sends each touch-down to the overlay, the food panel or the result button, depending
 * on those same fields.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.landetix.nativeengine.NativeUtils;
import com.landetix.sound.Sound;
import com.obreto.ms.kr.battle.PetBattle;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle.UpgradeCurve;
import com.obreto.ms.kr.battle6.TowerStage2;
import com.obreto.ms.kr.battle6.UnitManager;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.ui.MainScreen;

public class BattleScene2
{
  public static boolean skillReady = false;
  
  public static final int STATE_IDLE = 0;
  public static final int STATE_PLAY = 1;
  public static final int STATE_CLEAR = 2;
  public static final int STATE_OVER = 3;
  
  public static final int MAX_HP_FRAMES = 60;
  public static final int MAX_DROPS = 32;
  /**
   * While set, autoAttack does nothing; start clears it.
   */
  public static boolean eatingLocked = false;
  public int speedCost;
  /**
   * speedCost passed through NativeUtils.Net_Encode; start sets both together.
   */
  public int encodedCost;
  public int encodedGold;
  public int state;
  /**
   * Stays -1 from start until onTarget stores an outcome, and the first outcome stored is kept.
   */
  public int resultIndex;
  /**
   * Frames that must pass after the outcome before state 2 can begin; render lowers it by one each
   * frame.
   */
  public int resultTimer;
  public boolean finished;
  int autoTimer;
  int frameCounter;
  public float shakeStrength;
  public float shakeX;
  public float shakeY;
  public int startLevel;
  public int maxHp;
  /**
   * Sum of the battle turn's three bases at start; each unit that tickHeroes spawns from counter 1
   * adds one here and to maxHp, while totalHp keeps the starting sum, and autoAttack runs only
   * while this is 0.
   */
  public int curHp;
  public int totalHp;
  public boolean hitFlag;
  public boolean bossDefeated;
  public int[] levelGold;
  public GameView game;
  public SpriteRenderer graphics;
  public TextRenderer camera;
  public UnitManager spawner;
  /** The tower's units under the name the battle turn spawns its waves by. */
  public UnitManager unitManager;
  boolean pausedFlag = false;
  public TowerStage2 foodPanel;
  public ProjectileManager field;
  public PetBattle gauge;
  public UnitSlot[] heroSlots;
  public int[] heroCosts;
  public int[] heroLevels;
  /**
   * Index of the first of baseA, baseB and baseC that is positive; start leaves it unchanged when
   * all three are zero.
   */
  public int heroIndex;
  
  /**
   * Projectile manager and pet battle belong to the game's battle scene, so clearing or updating
   * them here also affects it; spawner, unitList and unitManager all point to one UnitManager.
   */
  public BattleScene2(GameView gameView)
  {
    this.game = gameView;
    this.graphics = GameView.renderer;
    this.camera = this.game.sceneDrawer;
    this.foodPanel = new TowerStage2(this);
    this.spawner = new UnitManager(this);
    this.unitList = this.spawner;
    this.unitManager = this.spawner;
    this.field = gameView.battleScene.projectileManager;
    this.gauge = gameView.battleScene.petBattle;
    this.heroSlots = new UnitSlot[3];
    for (int j = 0; j < 3; j++) {
      this.heroSlots[j] = new UnitSlot();
    }
    this.startLevel = 0;
    this.levelGold = new int[2];
    this.heroLevels = new int[3];
    this.heroCosts = new int[2];
  }
  
  public void start(int i)
  {
    // i counts from 1; the zero-based result indexes GameView.stages, so i must be at least 1.
    this.startLevel = (i - 1);
    this.shakeStrength = 0.0F;
    this.shakeY = 0.0F;
    this.shakeX = 0.0F;
    this.hitFlag = false;
    this.bossDefeated = false;
    this.finished = false;
    this.pausedFlag = false;
    this.curHp = 0;
    int[] arrayOfInt = this.game.battleScene.counters;
    this.game.battleScene.counters[1] = 0;
    arrayOfInt[0] = 0;
    // Must run before the hit points below are read, since they come from the bases this call
    // sets.
    this.game.battleScene.battleTurn.start(this.startLevel, 1);
    // Integer division drops the remainder: a stage cost of 23 gives 4.
    this.speedCost = (GameView.stages[this.startLevel].cost / 5);
    this.encodedCost = NativeUtils.Net_Encode(this.speedCost);
    this.curHp = (this.game.battleScene.battleTurn.baseA + this.game.battleScene.battleTurn.baseB + this.game.battleScene.battleTurn.baseC);
    int j;
    this.totalHp = (j=this.curHp);
    this.maxHp = j;
    if (this.game.battleScene.battleTurn.baseA > 0) {
      this.heroIndex = 0;
    } else if (this.game.battleScene.battleTurn.baseB > 0) {
      this.heroIndex = 1;
    } else if (this.game.battleScene.battleTurn.baseC > 0) {
      this.heroIndex = 2;
    }
    this.field.clear();
    // Base speed is the hero's attack from the upgrade curve plus ten per hit bonus point; attack
    // 40 with bonus 3 gives 70.
    this.field.baseSpeed = UpgradeCurve.calcAttack(GameView.saveData.heroIndex, GameView.saveData.armorTable[GameView.saveData.heroIndex][0]);
    ProjectileManager localProjectileManager = this.field;
    localProjectileManager.baseSpeed += GameView.saveData.hitBonus[GameView.saveData.heroIndex] * 10;
    this.foodPanel.reset();
    this.spawner.reset();
    this.heroLevels[0] = this.heroLevels[1] = this.heroLevels[2] = -1;
    // Index 0 is the shown gold and index 1 the target; both start at the saved encodeKey, so no
    // count-up runs at the start.
    this.levelGold[0] = (this.levelGold[1] = GameView.saveData.encodeKey);
    this.encodedGold = NativeUtils.Net_Encode(this.levelGold[1]);
    this.state = 0;
    this.resultIndex = -1;
    this.resultTimer = 0;
    this.frameCounter = 0;
    this.gauge.setPhase(3);
    // On bad data this requests scene 10000; the return value is not used here.
    checkData();

    skillReady = false;
    this.autoTimer = 0;
    eatingLocked = false;
    PacketSender.storeReserve(1, 9, 1, 0);
    
  }
  
  public void update()
  {
    this.foodPanel.loadSprites();
    this.spawner.loadResources();
    this.gauge.loadSprites(3);
    loadSprites();
  }
  
  public void stop()
  {
    this.foodPanel.releaseSprites();
    this.spawner.unloadResources();
    this.gauge.releaseSprites();
  }
  
  private void loadSprites()
  {
    int counter = 32;
    for (int i = 0; i < 32; i++) {
      GameView.queueSoundEvent(String.format("w%02d", Integer.valueOf(i)), i);
    }
    // Generals that are absent keep tier 0 after this.
    MathUtil.fill(this.spawner.generalTier, 0);
    // Each present general gets three consecutive sound slots after the 32 fixed ones
    for (int i = 0; i < GameView.heroCount; i++) {
      if (this.spawner.generalPresent[i])
      {
        GameView.queueSoundEvent(String.format("h_drop_%02d", Integer.valueOf(i)), counter);
        this.spawner.generalTier[i] = (counter++);
        GameView.queueSoundEvent(String.format("h_skill_%02d", Integer.valueOf(i)), counter++);
        GameView.queueSoundEvent(String.format("h_die_%02d", Integer.valueOf(i)), counter++);
      }
    }
    MessageDialog.game.setBackgroundMusic(7, true);
  }
  
  /**
   * The timer only advances on frames where all four conditions hold and is not reset when they
   * fail; on the 151st such frame it restarts and sends the stage and target gold if checkData
   * passes.
   */
  private void autoAttack()
  {
    if ((this.curHp == 0) && (this.game.battleScene.counters[1] <= 0) && (!(this.spawner.unlockStep < 5)) && (!eatingLocked))
    {
      this.autoTimer += 1;
      if (this.autoTimer > 150)
      {
        this.autoTimer = 0;
        if (checkData()) {
          NetworkFacade.sendPairFlagged(this.startLevel, this.levelGold[1]);
        }
      }
    }
  }
  
  /**
   * Drawing comes before the state logic in the same call, so changes made by the logic appear on
   * the next frame.
   */
  public void render()
  {
    int j;
    if (this.finished) {
      this.game.drawLoading();
    } else {
      this.graphics.setColor(0.0F, 0.0F, 0.0F, 255.0F);
      this.graphics.fillRect(0.0F, 0.0F, Screen.designWidth, Screen.designHeight);
      if (this.shakeStrength > 0.0F) {
        this.graphics.setOffset(this.shakeX, this.shakeY);
      }
      this.foodPanel.drawBackground();
      this.spawner.drawEnemies();
      this.spawner.drawAllies();
      this.spawner.drawSpecialUnits();
      this.gauge.drawUnits();
      this.game.battleScene.battleField.beginDraw();
      this.game.battleScene.projectileManager.drawAll();
      this.game.battleScene.battleField.endDraw();
      this.foodPanel.drawHud();
      this.foodPanel.drawStart();
      if (this.shakeStrength > 0.0F) {
        this.graphics.setOffset(0.0F, 0.0F);
      }
      switch (this.state)
      {
      
      case 1: 
        // While hitFlag is set, the simulation and resultTimer-driven switch stay frozen, but the
        // periodic check and the overlay still run.
        if (!this.hitFlag)
        {
          this.spawner.updateAll();
          this.gauge.updateUnits(false);
          this.game.battleScene.projectileManager.updateAll();
          this.game.battleScene.battleField.prepareRound();
          this.game.battleScene.battleField.finishRound();
          this.foodPanel.tickSlots();
          tickHeroes();
          this.game.battleScene.battleTurn.speedScale = 1.0F;
          this.game.battleScene.battleTurn.isFinished();
          // Switches to the result state once onTarget has recorded an outcome and its timer has run out.
          if ((this.resultTimer <= 0) && (this.resultIndex >= 0)) {
            this.state = 2;
          }
          
          autoAttack();
        }
        // Periodic integrity check of the save data and the food cost checksum
        if (++this.frameCounter >= 1200)
        {
          checkData();
          this.frameCounter = 0;
          // The fixed seed plus the seven slot costs must equal the panel's checksum; any
          // difference requests scene 10000.
          j = 12313256;
          for (int itemIndex = 0; itemIndex < 7; itemIndex++) {
            j += this.foodPanel.slotCosts[itemIndex];
          }
          if (j != this.foodPanel.checksum)
          {
            System.err.println("FOOD = " + this.foodPanel.checksum);
            GameView.requestScene(10000);
          }
        }
        // A mode of -1 means no overlay; the overlay is only serviced in state 1.
        if (this.game.overlay.mode != -1)
        {
          this.game.overlay.update();
          this.game.overlay.draw();
          GameView.uiManager.screen.processSelectedAction();
        }
        break;
      case 2: 
        this.foodPanel.drawResult();
        this.foodPanel.updateResultAnim();
        GameView.uiManager.screen.processSelectedAction();
        // stop releases the sprites before screen 15 is shown, and finished makes every later
        // frame draw the loading screen instead.
        if (this.bossDefeated)
        {
          stop();
          this.game.showScreen(15);
          this.finished = true;
        }
        break;
      }
      // Shown gold moves toward the target by MainScreen.stepToward each frame until the two are
      // equal.
      if (this.levelGold[1] != this.levelGold[0]) {
        this.levelGold[0] += MainScreen.stepToward(this.levelGold[0], this.levelGold[1]);
      }
      if (this.resultTimer > 0) {
        this.resultTimer -= 1;
      }
      this.foodPanel.updateStart();

      if (this.shakeStrength > 0.0F)
      {
        // Offsets are centred by subtracting half the strength; dividing by 1.3 each frame brings
        // takeDamage's 50 to 1 or below after 15 frames, when shaking stops.
        this.shakeX = (-this.shakeStrength / 2.0F + MathUtil.random((int)this.shakeStrength));
        this.shakeY = (-this.shakeStrength / 2.0F + MathUtil.random((int)this.shakeStrength));
        this.shakeStrength /= 1.3F;
        if (this.shakeStrength <= 1.0F)
        {
          this.shakeY = 0.0F;
          this.shakeX = 0.0F;
          this.shakeStrength = 0.0F;
        }
      }
    }
  }
  
  /**
   * Each positive counter drops by one per frame and spawns when its value is a multiple of 15 and
   * fewer than 119 units exist; a counter of 30 spawns at 30 and at 15. Counter 0 uses the hand
   * weight for the type, and counter 1 needs a positive average damage.
   */
  private void tickHeroes()
  {
    for (int i = 0; i < 2; i++) {
      if (this.game.battleScene.counters[i] > 0)
      {
        if ((this.game.battleScene.counters[i] % 15 == 0) && (this.spawner.unitCount < 119))
        {
          int j = MathUtil.random(3);
          if (i == 0)
          {
            this.spawner.spawnUnit(j, false, false, GameView.saveData.handWeights[j], 100, -1, 0);
          }
          else if (this.game.battleScene.battleTurn.averageDamage > 0)
          {
            boolean spawned = this.spawner.spawnUnit(j, true, false, this.game.battleScene.battleTurn.averageDamage, 100, -1, 0);
            if (spawned)
            {
              this.curHp += 1;
              this.maxHp += 1;
            }
          }
          // Runs even when counter 1 skipped spawning because the average damage was zero.
          this.spawner.placeNewUnit();
        }
        this.game.battleScene.counters[i] -= 1;
      }
    }
  }
  
  /**
   * Only the first outcome after start is stored. Outcome 1 raises lastTargetIndex to startLevel
   * if it was lower, saves the target gold into encodeKey and plays effect 2; any other outcome
   * plays effect 3.
   */
  public void onTarget(int res, int time)
  {
    if (this.resultIndex < 0)
    {
      this.resultTimer = time;
      this.resultIndex = res;
      if (res == 1)
      {
        if (GameView.saveData.lastTargetIndex < this.startLevel) {
          GameView.saveData.lastTargetIndex = this.startLevel;
        }
        GameView.saveData.encodeKey = this.levelGold[1];
        Sound.PlayEffSnd(2);
      }
      else
      {
        Sound.PlayEffSnd(3);
      }
    }
  }
  
  /** The tower's win answer (type 703) reports the outcome under this name. */
  public void showMessage(int res, int time)
  {
    onTarget(res, time);
  }
  
  /**
   * Returns false straight away on the first hand slot whose action entry fails
   * UnitSlot.isEncodedValid, skipping the aux check; a failed aux check also returns false. Both
   * cases request scene 10000.
   */
  public boolean checkData()
  {
    boolean ret=true;
    for (int i = 0; i < 3; i++) {
      if ((GameView.saveData.handSlots[i] >= 0) && (!UnitSlot.isEncodedValid(GameView.saveData.actionList.get(GameView.saveData.handSlots[i]))))
      {
        System.err.println("ERROR_WRONG_DATA H= " + GameView.saveData.handSlots[i]);
        GameView.requestScene(10000);
        return false;
      }
    }
    if (!BattleSettings.verifyEncodedAux(GameView.saveData))
    {
      System.err.println("ERROR_WRONG_DATA U = ");
      GameView.requestScene(10000);
       ret=false;
    }
    return ret;

  }
  
  public void takeDamage(float damage)
  {
    this.foodPanel.fadeTimer = 20;
    int[] resources = this.foodPanel.coinCounts;
    // The cast comes after the subtraction, so 10 coins minus 2.5 damage leaves 7.
    resources[0] = (int)(resources[0] - damage);
    this.shakeStrength = 50.0F;
    if (this.foodPanel.coinCounts[0] <= 0)
    {
      this.foodPanel.coinCounts[0] = 0;
      // An empty coin count clamps to 0 and records outcome 0, which allows state 2 after 180
      // frames.
      onTarget(0, 180);
    }
    else
    {
      this.foodPanel.resources.spawnBullet(15, (86 + MathUtil.random(50)), 207 - MathUtil.random(10), (int)damage);
    }
  }
  
  public void onEvent(int event)
  {
    switch (event)
    {
    case 650: 
      this.bossDefeated = true;
    }
  }
  
  public void onTouch(TouchEvent anim)
  {
    float startX ;
    float startY;
    // Only touch-down events count, and none once bossDefeated is set; the overlay comes first,
    // then the food panel while no outcome exists.
    if ((!this.bossDefeated) && (anim.state == 0)) {
      if (this.game.overlay.mode != -1)
      {
        this.game.overlay.onTouch(anim);
      }
      else if (this.resultIndex < 0)
      {
        if (this.state == 1) {
          this.foodPanel.handleTouch(anim.posX, anim.posY);
        }
      }
      else if (this.foodPanel.phase == 1)
      {
        // Position of the confirm button on the centred result panel
        startX = (1200 - this.foodPanel.towerSprites.frames[8].width) / 2;
        
        startY = 358 - this.foodPanel.towerSprites.frames[8].height / 2;
        
        // The button sits at (332, 280) inside the panel and raises event 650; a frame 600 wide
        // gives startX 300, so the button's x is 632.
        GameView.uiManager.screen.checkButtonTouch(this.foodPanel.resources.defaultSprites, 68, startX + 332, startY + 280, 650, anim);
      }
    }
  }

  // The tower's unit manager under the name that the pets use.
  public UnitManager unitList;
}
