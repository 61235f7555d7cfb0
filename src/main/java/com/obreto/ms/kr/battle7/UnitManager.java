/*
 * Runs one battle's units, frame by frame, over a fixed pool of 120 UnitState records, of which
 * the first unitCount are live. spawnUnit fills the next record from table data, panel upgrades
 * and side boosts. update sorts the pool and then steps each side: updateTimers runs first, then a
 * handler chosen by the state code levelA, which setUnitState writes. Hits pass from attackEnemy,
 * attackInRange or attackWithSkill through takeDamage and adjustDamage, and a kill re-enters
 * setUnitState. loadSprites must run before units spawn or render.
 */
package com.obreto.ms.kr.battle7;

import com.obreto.ms.battle.StageRecord;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteList;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.sound.Sound;
import com.obreto.ms.battle.BattleScreen;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.battle.TextRenderer;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.kr.battle.ActorState;
import com.obreto.ms.kr.battle.BattleScene;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.DamageCalc;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.ui.GameConfig2;
import com.obreto.ms.kr.ui.GuildConfig;

public class UnitManager
{
  /**
   * Count of live records at the front of units; spawnUnit caps it at 120, and removeUnit shifts
   * later records down so the live ones stay contiguous.
   */
  public int unitCount;
  /**
   * Side that updateSide steps first on the next update call; update flips it every frame so
   * neither side always acts first.
   */
  public boolean activeSide;
  /**
   * indexed [GameView.language][counterPower]. Rows differ in length (2, 15 and 12 entries),
   * so counterPower must be rolled from the row it reads.
   */
  private String[][] shortCallouts;
  /**
   * Indexed [GameView.language][counterPower] like shortCallouts; render reads this table for
   * player-side units and shortCallouts for the other side, and spawnUnit rolls counterPower from
   * the same row it will be read from.
   */
  private String[][] longCallouts;
  /**
   * Row 0 holds enemy x positions for turnOrder 0..5 and row 1 holds player x positions for
   * turnOrder 0..6; spawnUnit indexes the row with turnOrder, so a turnOrder past a row's length
   * throws.
   */
  public float[][] lanePositions;
  BattleScreen game;
  SpriteRenderer background;
  TextRenderer stage;
  /**
   * Sprite models and animation helper taken from the battle scene; loadSprites fills its model
   * arrays and releaseSprites clears them.
   */
  com.obreto.ms.kr.battle.UnitManager sprites;
  /**
   * Projectile list whose targetIndex values updateDeath renumbers whenever a unit is removed.
   */
  ProjectileManager skillEvents;
  /**
   * Per hero index, whether any panel slot or the panel 1 leader uses that hero; rebuilt by
   * loadSprites.
   */
  public boolean[] slotOccupied;
  /**
   * Per hero index: 1 means only the "_0" model is needed, 2 only the "_1" model, 3 both;
   * spawnUnit copies it into stunTurns for generals.
   */
  public int[] slotLevel;
  /**
   * Pool allocated once in the constructor; records are overwritten in place and never replaced.
   */
  public UnitState[] units;

  public UnitManager(BattleScreen battleScreen)
  {
    shortCallouts = new String[][] {
      { "\uce68\ud22c\uc131\uacf5!!", "\ub364\ubcbc!!" }, { "Come and get$nbehind me!", "What are you$ndoing?", "Is it $nover already?", "Is this the$nbattle field?", "I\u2019m here!", "I\u2019m back!", "I think I took$ntoo much time!", "You\u2019ve been$nstruggling!", "So is it them?", "I\u2019m here!", "I\u2019m back!", "Move! This is$nmy fight!" } };

    longCallouts = new String[][] { { "\uadfc\ubb34\uc911!$n\uc774\uc0c1\ubb34~!!", "\uc815\uc2e0 \ubc14\uc9dd$n\ucc28\ub9ac\uc790!!", "\uc218\uc0c1\ud574!", "\uadc0\ucc2e\uc544", "\uc18d\uc4f0\ub824!", "\ub625\ub9c8\ub824...", ".....", "\uc2dc\uac04\uc740$n\uae08\uc774\ub77c\ub124", "\uc704\uc7a5\uc5d0\uac8c$n\uce58\uc5b4\uc2a4!", "\uaf2c\ub974\ub975!", "\uc9dc\uacf1!", "\ubc00\uc9c0\ub9c8!!", "\ud53c\uace4\ud574!", "\ubfcc\uc6c5~!", "\ubc30\uace0\ud30c!" }, { "Come and get$nbehind me!", "What are you$ndoing?", "Is it $nover already?", "Is this the$nbattle field?", "I\u2019m here!", "I\u2019m back!", "I think I took$ntoo much time!", "You\u2019ve been$nstruggling!", "So is it them?", "I\u2019m here!", "I\u2019m back!", "Move! This is$nmy fight!" } };

    this.lanePositions = new float[][] { { 216.0F, 134.0F, 52.0F, 216.0F, 134.0F, 52.0F }, { 620.0F, 720.0F, 820.0F, 922.0F, 1004.0F, 1086.0F, 1168.0F } };
    this.game = battleScreen;
    this.background = battleScreen.graphics;
    this.stage = battleScreen.stage;
    // Reads the static MessageDialog.game, so that game and its battleScene must already exist
    // when this constructor runs.
    this.sprites = MessageDialog.game.battleScene.unitManager;
    this.skillEvents = this.game.game.battleScene.projectileManager;
    // Allocating all 120 records up front means spawnUnit only overwrites fields and a battle
    // allocates no unit objects.
    this.units = new UnitState[120];
    for (int i = 0; i < 120; i++) {
      this.units[i] = new UnitState();
    }
  }

  public void resetState()
  {
    // Records are not cleared; spawnUnit overwrites each field it uses when it reuses a slot.
    this.unitCount = 0;
    // The two DamageCalc scales are shared statics, so they are reset here with the unit count at
    // the start of a battle.
    DamageCalc.dmgScaleA = 100;
    DamageCalc.dmgScaleB = 100;
    // false means non-player units are stepped first on the next update.
    this.activeSide = false;
  }

  /**
   * Works out which hero models are needed and at which level, then hands each model file and the
   * shared effect files to GameView for loading. For each hero index it scans the six slots of
   * both panels and then the panel 1 leader, merging levels into slotLevel.
   */
  public void loadSprites()
  {
    // Sized from the tables, which load after the scenes are made.
    this.slotOccupied = new boolean[GameView.heroCount];
    this.slotLevel = new int[GameView.heroCount];
    for (int i = 0; i < GameView.heroCount; i++) {
      for (int j = 0; j < 6; j++) {
        int unitIndex;
        int level;
        // A negative unitType marks an empty slot and is skipped.
        if (BattleScreen.panels[0].slots[j].unitType >= 0)
        {
          unitIndex = DamageCalc.toIndex(BattleScreen.panels[0].slots[j].unitType, true);
          level = DamageCalc.normalizeLevel(false, BattleScreen.panels[0].slots[j].unitType, BattleScreen.panels[0].slots[j].starLevel, true);

          // Merge rule: a level of 3 or more wants the "_1" model and a lower level wants "_0".
          // For example, the same hero at level 3 in one slot and level 1 in another gives 2 on
          // the first match, then 3 on the second because the value is already above 1, so both
          // files load.
          if (unitIndex == i) {
            this.slotOccupied[i] = true;
            if (level >= 3) {
              if (this.slotLevel[i] == 1)
                this.slotLevel[i] = 3;
              else
                this.slotLevel[i] = 2;
            }
            else if (this.slotLevel[i] > 1)
            {
              this.slotLevel[i] = 3;
            } else {
              this.slotLevel[i] = 1;
            }
          }
        }
        // Panel 1 slots are merged into the same entry with the identical rule.
        if (BattleScreen.panels[1].slots[j].unitType < 0) {
          continue;
        }
        unitIndex = DamageCalc.toIndex(BattleScreen.panels[1].slots[j].unitType, true);
        level = DamageCalc.normalizeLevel(false, BattleScreen.panels[1].slots[j].unitType, BattleScreen.panels[1].slots[j].starLevel, true);

        if (unitIndex == i) {
          this.slotOccupied[i] = true;
          if (level >= 3) {
            if (this.slotLevel[i] == 1)
              this.slotLevel[i] = 3;
            else
              this.slotLevel[i] = 2;
          }
          else if (this.slotLevel[i] > 1)
          {
            this.slotLevel[i] = 3;
          } else {
            this.slotLevel[i] = 1;
          }
        }

      }

    }

    // The leader is merged once, outside the hero loop, and only when its index is not negative.
    if (BattleScreen.panels[1].leader.unitType >= 0)
    {
      int i = DamageCalc.toIndex(BattleScreen.panels[1].leader.unitType, true);
      int j = DamageCalc.normalizeLevel(false, BattleScreen.panels[1].leader.unitType, BattleScreen.panels[1].leader.starLevel, true);

      if (i >= 0) {
        this.slotOccupied[i] = true;
        if (j >= 3) {
          if (this.slotLevel[i] == 1)
            this.slotLevel[i] = 3;
          else
            this.slotLevel[i] = 2;
        }
        else if (this.slotLevel[i] > 1)
        {
          this.slotLevel[i] = 3;
        } else {
          this.slotLevel[i] = 1;
        }
      }
    }

    // Entries stay null for heroes not in use; releaseSprites checks for null before releasing.
    this.sprites.generalModelA = new SpriteList[GameView.heroCount];
    this.sprites.generalModelB = new SpriteList[GameView.heroCount];
    for (int i = 0; i < GameView.heroCount; i++) {
      if (this.slotOccupied[i]) {
        this.sprites.generalModelA[i] = new SpriteList();
        this.sprites.generalModelB[i] = new SpriteList();
        // File names use the hero index zero-padded to three digits; for example, hero 7 at
        // slotLevel 2 asks for "general007_1.fda" into generalModelB.
        if (this.slotLevel[i] == 2) {
          GameView.queueDrawTextEvent(this.sprites.generalModelB[i], String.format("general%03d_1.fda", new Object[] { Integer.valueOf(i) }));
        } else if (this.slotLevel[i] == 3) {
          GameView.queueDrawTextEvent(this.sprites.generalModelB[i], String.format("general%03d_1.fda", new Object[] { Integer.valueOf(i) }));
          GameView.queueDrawTextEvent(this.sprites.generalModelA[i], String.format("general%03d_0.fda", new Object[] { Integer.valueOf(i) }));
        } else {
          GameView.queueDrawTextEvent(this.sprites.generalModelA[i], String.format("general%03d_0.fda", new Object[] { Integer.valueOf(i) }));
        }
      }
    }
    // Drop, passive and revive effect models are requested for every battle, whatever units are
    // present.
    this.sprites.dropEffectModel = new SpriteList();
    GameView.queueDrawTextEvent(this.sprites.dropEffectModel, "ef_unitdrop.fda");
    this.sprites.passiveEffectModel = new SpriteList();
    GameView.queueDrawTextEvent(this.sprites.passiveEffectModel, "ef_passive.fda");
    // Three models and three image sheets use file names "scat00" to "scat02", with the .fda and
    // .ida extensions.
    this.sprites.catModels = new SpriteList[3];
    this.sprites.catAnims = new ImageSheet[3];
    for (int i = 0; i < 3; i++) {
      this.sprites.catModels[i] = new SpriteList();
      GameView.queueDrawTextEvent(this.sprites.catModels[i], String.format("scat%02d.fda", new Object[] { Integer.valueOf(i) }));
      this.sprites.catAnims[i] = new ImageSheet();
      GameView.queueImageTextEvent(this.sprites.catAnims[i], String.format("scat%02d.ida", new Object[] { Integer.valueOf(i) }));
    }
    this.sprites.reviveEffectModel = new SpriteList();
    GameView.queueDrawTextEvent(this.sprites.reviveEffectModel, "ef_resurrect.fda");
  }

  /**
   * Frees every model that loadSprites requested and nulls the references. The general arrays are
   * read without a null check, so loadSprites must have run first and this must not run twice
   * without it.
   */
  public void releaseSprites()
  {
    for (int i = 0; i < GameView.heroCount; i++) {
      if (this.sprites.generalModelA[i] != null)
        ResourceLoader.release(this.sprites.generalModelA[i]);
      this.sprites.generalModelA[i] = null;
      if (this.sprites.generalModelB[i] != null)
        ResourceLoader.release(this.sprites.generalModelB[i]);
      this.sprites.generalModelB[i] = null;
    }
    this.sprites.generalModelA = null;
    this.sprites.generalModelB = null;
    ResourceLoader.release(this.sprites.dropEffectModel);
    this.sprites.dropEffectModel = null;
    ResourceLoader.release(this.sprites.passiveEffectModel);
    this.sprites.passiveEffectModel = null;
    for (int i = 0; i < 3; i++) {
      ResourceLoader.release(this.sprites.catModels[i]);
      this.sprites.catModels[i] = null;
      ResourceLoader.release(this.sprites.catAnims[i]);
      this.sprites.catAnims[i] = null;
    }
    this.sprites.catModels = null;
    ResourceLoader.release(this.sprites.reviveEffectModel);
    this.sprites.reviveEffectModel = null;
  }

  /**
   * Fills units[unitCount] for a new unit and then commits it by incrementing unitCount. Order
   * values 100 and 1000 mark summons, 0..7 are lane slots, and the boosted flag marks generals.
   * Statistics come from the tables and are then scaled by panel upgrades, guild bonuses, the
   * player special, summon type, lane and enemy panel boosts, in that order.
   */
  public void spawnUnit(int unitCode, boolean isPlayer, boolean isBoosted, int unitId, int order, int level)
  {
    StageRecord data;
    // When the pool is full the call does nothing; callers such as the buff 15 and 32 spawns
    // compare unitCount before and after.
    if (this.unitCount < 120)
    {
      UnitState unit = this.units[this.unitCount];
      // unitCode packs two table indices; for example, 2015 gives levelB 15 and levelC 2, which
      // selects unitTable[15][2].
      unit.levelB = (unitCode % 1000);
      unit.levelC = (unitCode / 1000);
      unit.silenced = false;
      // order 100 and 1000 mark summoned units
      if ((order == 100) || (order == 1000))
      {
        unit.isSummoned = true;
        unit.turnOrder = -1;
        // Summons take the whole code as levelB and read summonUnits[levelC] instead. turnOrder -1
        // keeps them out of panel bookkeeping in removeUnit and takeDamage.
        unit.levelB = unitCode;
        unit.levelC = DamageCalc.rowIndex(unitCode, unitId);
        unit.silenced = true;
      }
      else {
        unit.isSummoned = false;
        unit.turnOrder = order;
      }
      unit.statusA = unitId;
      unit.isPlayer = isPlayer;
      unit.isBoosted = isBoosted;
      unit.gaugeRate = 1.0F;
      unit.isHidden = false;
      if (unit.isSummoned) {
        data = GameView.summonUnits[unit.levelC];
      }
      else
      {
        data = GameView.unitTable[unit.levelB][unit.levelC];
      }
      // levelCap is one above the table base value.
      unit.levelCap = (data.levelCapBase + 1);
      unit.statusB = data.statusB;
      unit.statusC = data.statusC;
      unit.zone = data.zone;
      unit.pullForce = data.pullForce;
      unit.quickness = data.quickness;
      unit.xOffset = data.xOffset;
      unit.formation = data.formation;
      unit.critRate = data.critRate;
      unit.defense = data.defense;
      unit.attackPower = data.attackPower;
      // skillTarget is the critical chance, compared as a percent against randomRoll(100) in
      // attackEnemy; skillRatio is the critical multiplier.
      unit.skillTarget = 5;
      unit.skillRatio = 1.5F;
      // moveSpeed is the gauge push that a default melee hit applies; for example, a raw speed of
      // 150 pushes by 3.0.
      unit.moveSpeed = (data.speedRaw / 50.0F);

      // The DamageCalc value is doubled for ordinary units and multiplied by 2.5 for generals.
      unit.walkSpeed = DamageCalc.scaledStat(unit.levelC, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
      if (isBoosted) {
        unit.walkSpeed *= 2.5F;
      }
      else {
        unit.walkSpeed *= 2.0F;
      }
      unit.speedBoost = 0.0F;
      unit.targets[0] = data.targets[0];
      unit.targets[1] = data.targets[1];
      unit.targets[2] = data.targets[2];
      unit.orderSlot = data.orderSlot;
      // Only generals register name text and take stunTurns from slotLevel, which is why
      // loadSprites must run first; setUnitState and updateDrop add stunTurns to sound ids. Other
      // units get unitKind 1 when orderSlot is positive, and updateFighting then fires projectiles
      // instead of striking.
      if (isBoosted) {
        unit.parryCount = StageText.internText(data.name);
        StageText.internText(" " + unit.statusA);
        unit.unitKind = data.unitKind;
        unit.stunTurns = this.slotLevel[unit.levelB];
      }
      else if (unit.orderSlot > 0) {
        unit.unitKind = 1;
      }
      else {
        unit.unitKind = 0;
      }
      // chainCount -1 means no chain is active; broadcastEffect only affects units at -1.
      unit.chainCount = -1;
      unit.attackCount = 0;
      // unitSlot holds the spell start frame and is used as the resting frame in several update
      // handlers.
      unit.unitSlot = data.spellStart;
      unit.evadeRate = 1.0F;
      unit.jumpHeight = 0.0F;

      unit.fireResist = data.fireResist;
      unit.lateralSpeed = data.lateralSpeed;
      // levelValue gives raw damage and applyModifiers adjusts it; baseAttack keeps the result
      // before any upgrade or bonus below.
      unit.baseDamage = DamageCalc.levelValue(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
      unit.baseDamage = DamageCalc.applyModifiers(unit);

      // posXY[1] is maximum HP and posXY[0] is current HP; they are set equal here and again after
      // every multiplier has been applied.
      unit.posXY[1] = DamageCalc.growthValue(unit.levelC, unit.statusA, unit.isBoosted, unit.isPlayer, unit.levelB, unit.statusC, unit.isSummoned);
      unit.posXY[0] = unit.posXY[1];
      unit.baseAttack = unit.baseDamage;
      unit.hasDodge = false;
      unit.triggerIndex = 0;
      unit.hpRatio = 0;
      unit.visualId = data.visualId;
      unit.hpBarTimer = BattleScene.blockTime;
      unit.coordV = 0.0F;
      unit.burnTurns = 0;
      unit.burnPower = 0;
      // Buff slots are parallel arrays: A is the type (-1 for none), B the magnitude and C a
      // counter or used flag. Slot 0 is filled only for generals whose record has boostCount above
      // zero; slot 1 always starts empty.
      if ((isBoosted) && (data.boostCount > 0))
      {
        unit.buffSlotA[0] = data.buffSlotA;
        unit.buffSlotB[0] = data.buffSlotB;
      }
      else {
        unit.buffSlotA[0] = -1;
        unit.buffSlotB[0] = 0;
      }
      unit.buffSlotC[0] = 0;

      unit.buffSlotC[1] = 0;
      unit.buffSlotA[1] = -1;
      unit.buffSlotB[1] = 0;
      // rangeBuf[1] is the full value of a gauge that updateTimers counts down in rangeBuf[0];
      // only generals get a nonzero full value here.
      if (isBoosted) {
        unit.rangeBuf[1] = CombatMath.getInitialValue(data, level);
      }
      else {
        unit.rangeBuf[1] = 0.0F;
      }
      unit.initialRate = CombatMath.getInitialRate(data, level);
      unit.dodgeCount = data.dodgeCount;
      unit.lanes[0] = 0;
      unit.lanes[1] = 0;
      unit.guardTimer = 0;
      unit.slots[0] = 0;
      unit.slots[1] = 0;
      unit.sortKey = 0;
      // actionPoints above zero make takeDamage ignore hits; updateTimers counts it down to a
      // floor of -90.
      unit.actionPoints = -90;
      unit.aimDelay = unit.gaugeRate;
      unit.autoAttack = false;
      unit.revivePercent = 0;
      unit.reviveFrame = 0;
      unit.attackBonusTimer = 0;
      unit.attackBonus = 0;
      unit.skillRange = 0;
      unit.skillLockTimer = 0;
      unit.resistances[0] = 0.0F;
      unit.resistances[1] = 0.0F;
      unit.resistances[2] = 0.0F;
      unit.resistances[3] = 0.0F;
      unit.reviveCount = 0;
      unit.cooldownRate = 0.0F;
      unit.upgradeLevel = 0;
      unit.attackUpgrade = 0;
      unit.hpUpgrade = 0;
      unit.skillUpgrade = 0;
      unit.cooldownUpgrade = 0;
      unit.critUpgrade = 0;
      unit.critDamageUpgrade = 0;
      if (isBoosted) {
        // Only slot orders 0..5 read panel upgrades; panel index 1 is the player side and 0 the
        // enemy side.
        if (order < 6)
        {
          int side = 0;
          if (isPlayer) side = 1;
          unit.upgradeLevel = BattleScreen.panels[side].slots[order].countLimit;
          unit.attackUpgrade = BattleScreen.panels[side].slots[order].rollCount;
          unit.hpUpgrade = BattleScreen.panels[side].slots[order].hitCount;
          unit.skillUpgrade = BattleScreen.panels[side].slots[order].buffCount;
          unit.cooldownUpgrade = BattleScreen.panels[side].slots[order].defenseCount;
          unit.critUpgrade = BattleScreen.panels[side].slots[order].healCount;
          unit.critDamageUpgrade = BattleScreen.panels[side].slots[order].attackCount;
          // Upgrade level 5 or more adds 10 percent to resistances[3], which adjustDamage
          // subtracts from every hit; level 10 or more adds one rank to each of the six upgrades.
          if (unit.upgradeLevel >= 5) {
            unit.resistances[3] += 10.0F;
          }
          if (unit.upgradeLevel >= 10) {
            unit.attackUpgrade += 1;
            unit.hpUpgrade += 1;
            unit.skillUpgrade += 1;
            unit.cooldownUpgrade += 1;
            unit.critUpgrade += 1;
            unit.critDamageUpgrade += 1;
          }
          if (unit.attackUpgrade > 0)
            unit.baseDamage += unit.baseDamage * GameConfig2.UPGRADE_CHANCES[0][1] / 100.0F * unit.attackUpgrade;

          if (unit.hpUpgrade > 0)
            unit.posXY[1] += unit.posXY[1] * GameConfig2.UPGRADE_CHANCES[1][1] / 100.0F * unit.hpUpgrade;

          if (unit.skillUpgrade > 0)
            unit.rangeBuf[1] -= unit.rangeBuf[1] * GameConfig2.UPGRADE_CHANCES[2][1] / 100.0F * unit.skillUpgrade;

          if (unit.cooldownUpgrade > 0)
            unit.fireResist = ((int)(unit.fireResist - data.fireResist * GameConfig2.UPGRADE_CHANCES[3][1] / 100.0F * unit.cooldownUpgrade));

          if (unit.critUpgrade > 0)
            unit.skillTarget += GameConfig2.UPGRADE_CHANCES[4][1] * unit.critUpgrade;

          if (unit.critDamageUpgrade > 0)
            unit.skillRatio += GameConfig2.UPGRADE_CHANCES[5][1] / 100.0F * unit.critDamageUpgrade;

          if (BattleScreen.panels[side].slots[order].bonusA > 0)
            unit.baseDamage += unit.baseDamage * GuildConfig.growthRate * BattleScreen.panels[side].slots[order].bonusA;

          if (BattleScreen.panels[side].slots[order].bonusB > 0)
            unit.posXY[1] += unit.posXY[1] * GuildConfig.decayRate * BattleScreen.panels[side].slots[order].bonusB;

        }
      }
      // The player special affects only the player side. Effects 3 and 4 raise general damage or
      // HP by effectChance percent; effect 11 speeds walking and shortens the attack wait for
      // every player unit.
      if ((isPlayer) && (BattleScreen.panels[1].specials[0] >= 0)) {
        switch (game.renderer.playerUnits[0].effectType) { case 3:
          if (unit.isBoosted) {
            unit.baseDamage += unit.baseDamage * game.renderer.playerUnits[0].effectChance / 100.0F;
          }
          break;
        case 4:
          if (unit.isBoosted) {
            unit.posXY[1] = unit.posXY[1] + unit.posXY[1] * game.renderer.playerUnits[0].effectChance / 100.0F;
          }
          break;
        case 11:
          unit.walkSpeed += unit.walkSpeed * game.renderer.playerUnits[0].effectChance / 100.0F;
          unit.fireResist = ((int)(unit.fireResist - unit.fireResist * game.renderer.playerUnits[0].effectChance / 100.0F));
          break;
        default:
          break;
        }

      }

      for (int i = 0; i < 2; i++) {
        // Presets the counter of a type-0 buff to 1 for units with unitKind 1.
        if ((unit.buffSlotA[i] == 0) && (unit.unitKind == 1)) {
          unit.buffSlotC[i] = 1;
        }
      }
      // Order 1000 summons get 1.5 times HP and damage, and autoAttack makes updateTimers grow
      // gaugeRate to 2 and then settle it back to aimDelay 1.4.
      if (order == 1000) {
        unit.posXY[1] = unit.posXY[1] * 1.5F;
        unit.baseDamage *= 1.5F;
        unit.aimDelay = 1.4F;
        unit.autoAttack = true;
      }
      // rangeBuf[0] starts at the full gauge, then by lane: turnOrder 7 doubles HP and starts the
      // gauge at 30 percent, turnOrder 3..6 gives 1.2 times HP and 50 percent, and lower orders
      // including summons (-1) get 1.5 times HP. For example, 1000 HP at turnOrder 4 becomes 1200.
      unit.rangeBuf[0] = unit.rangeBuf[1];
      if (unit.turnOrder == 7) {
        unit.posXY[1] *= 2.0F;
        unit.rangeBuf[0] = (unit.rangeBuf[1] * 0.3F);
      } else if (unit.turnOrder >= 3) {
        unit.rangeBuf[0] = (unit.rangeBuf[1] * 0.5F);
        unit.posXY[1] *= 1.2F;
      } else {
        unit.posXY[1] *= 1.5F;
      }
      // Enemy-side panel boosts add 10 percent damage, 20 percent HP and a 10 percent cut of the
      // table attack wait.
      if (!unit.isPlayer) {
        if (this.game.panelView.panelBoosts[0] > 0)
          unit.baseDamage *= 1.1F;
        if (this.game.panelView.panelBoosts[1] > 0)
          unit.posXY[1] *= 1.2F;
        if (this.game.panelView.panelBoosts[2] > 0)
          unit.fireResist = ((int)(unit.fireResist - data.fireResist * 0.1F));
      }
      // Current HP is set to the final maximum only now, so every multiplier above applies to
      // both.
      unit.posXY[0] = unit.posXY[1];
      // counterChance is the callout timer: render shows a callout while it is under 200, and
      // updateTimers and playIntro count it up to 200.
      unit.counterChance = 200;
      if (unit.isSummoned) {
        // Summons enter at the screen edge of their own side: player ones 90 px inside the right
        // edge, enemy ones at x 90.
        if (isPlayer)
          unit.posYBase = (BattleScreen.screenWidth - 90);
        else
          unit.posYBase = 90.0F;
      }
      else if (isPlayer) {
        unit.posYBase = this.lanePositions[1][unit.turnOrder];
        // Units in lanes 0..2 get a callout picked from the same table row that render will read,
        // and counterChance 0 starts showing it.
        if (unit.turnOrder < 3) {
          unit.counterPower = this.game.randomRoll(this.longCallouts[GameView.language].length);
          unit.counterChance = 0;
        }
      } else {
        unit.posYBase = this.lanePositions[0][unit.turnOrder];
        if (unit.turnOrder < 3) {
          unit.counterPower = this.game.randomRoll(this.shortCallouts[GameView.language].length);
          unit.counterChance = 0;
        }
      }
      unit.coordU = 0.0F;
      unit.levelA = 0;
      unit.frameMax = 0;
      // Resets the animation through the sprite helper and shows its first frame.
      this.sprites.setupAnimation(unit, 0, 10);
      unit.posYDisplay = unit.moveStep;

      // Ally auras: if the new unit carries type 13 or 27, it is broadcast to matching allies. If
      // an earlier same-side unit carries one, it is started on the new unit. unitCount is still
      // the new unit's index here, so the new unit is the broadcast source and is not yet found by
      // the search.
      int counterIndex = findCounterUnit(unit);
      for (int j = 0; j < 2; j++) {
        if ((unit.buffSlotA[j] == 13) || (unit.buffSlotA[j] == 27))
          broadcastEffect(this.unitCount, 0, unit.buffSlotB[j], unit.buffSlotA[j]);

        if ((counterIndex >= 0) && ((this.units[counterIndex].buffSlotA[j] == 13) || (this.units[counterIndex].buffSlotA[j] == 27))) {
          CombatMath.startAttack(unit, 0, 58, this.units[counterIndex].buffSlotB[j]);
        }
      }
      unit.hitCount = 0;

      // Incrementing last commits the record; until then the update loops do not see it.
      this.unitCount += 1;
    }
  }

  /**
   * Returns the lowest index of a same-side unit holding a type 27 buff (when the unit is a
   * general) or type 13 (otherwise), or -1 if there is none.
   */
  private int findCounterUnit(UnitState unit)
  {
    for (int i = 0; i < this.unitCount; i++) {
      UnitState other = this.units[i];
      for (int j = 0; j < 2; j++) {
        if ((unit.isPlayer != other.isPlayer) || ((!unit.isBoosted) && (other.buffSlotA[j] != 13)) || ((unit.isBoosted) && (other.buffSlotA[j] != 27)))
          continue;
        return i;
      }
    }
    return -1;
  }

  /**
   * Starts the effect on every other same-side unit that has no active chain and whose general
   * flag matches the buff: type 27 reaches generals and type 13 reaches the rest. Only effect type
   * 0 maps to effect id 58; any other type passes id 0.
   */
  private void broadcastEffect(int sourceIndex, int effectType, float amount, int buffType)
  {
    UnitState source = this.units[sourceIndex];
    boolean side = source.isPlayer;
    boolean forGenerals = buffType == 27;
    int effectId;
    switch (effectType) {
    case 0:
      side = source.isPlayer;
      effectId = 58;
      break;
    default:
      effectId = 0;
      break;
    }

    for (int i = 0; i < this.unitCount; i++)
      if ((i != sourceIndex) && (side == this.units[i].isPlayer) && (this.units[i].chainCount == -1) && (this.units[i].isBoosted == forGenerals))
      {
        CombatMath.startAttack(this.units[i], effectType, effectId, amount);
      }
  }

  /**
   * Drops the newest unit in 50 px behind the frontmost living unit of its side (dead states 3 and
   * 6 are skipped). Player units face lower x, so for them the smallest x is taken; for example,
   * allies at 300 and 500 place it at 350. With no ally it lands at designWidth + 50 on the player
   * side or -50 on the enemy side. Requires unitCount of at least 1.
   */
  public void launchLastUnit()
  {
    int i;
    if (this.units[(this.unitCount - 1)].isPlayer) {
      float nearest = Screen.designWidth;
      for (i = 0; i < this.unitCount - 1; i++)
      {
        if ((this.units[i].isPlayer != this.units[(this.unitCount - 1)].isPlayer) || (this.units[i].levelA == 3) || (this.units[i].levelA == 6))
          continue;
        if (this.units[i].posYBase < nearest) {
          nearest = this.units[i].posYBase;
        }
      }
      float frontEdge = nearest + 50.0F;
      this.units[(this.unitCount - 1)].posYBase = frontEdge;
      this.units[(this.unitCount - 1)].coordU = -600.0F;
    } else {
      float nearest = 0.0F;
      for (i = 0; i < this.unitCount - 1; i++)
      {
        if ((this.units[i].isPlayer != this.units[(this.unitCount - 1)].isPlayer) || (this.units[i].levelA == 3) || (this.units[i].levelA == 6))
          continue;
        if (this.units[i].posYBase > nearest) {
          nearest = this.units[i].posYBase;
        }
      }
      float frontEdge = nearest - 50.0F;
      this.units[(this.unitCount - 1)].posYBase = frontEdge;
      this.units[(this.unitCount - 1)].coordU = -600.0F;
    }

    // Setting levelA straight to 8 bypasses setUnitState's idle check; updateKnockback then drops
    // it from height -600 with a starting fall speed of 10.
    this.units[(this.unitCount - 1)].levelA = 8;
    this.units[(this.unitCount - 1)].coordV = 10.0F;
  }

  /**
   * Requires at least one live unit; it targets the most recently spawned record.
   */
  public void setLastUnitState(int state) {
    setUnitState(this.units[(this.unitCount - 1)], state, 0);
  }

  // revives a fallen general when an ally still holds an unused revive buff (28 or 33)
  public void activateTrait(UnitState unit)
  {
    if (unit.isBoosted) {
      for (int i = 0; i < this.unitCount; i++) {
        UnitState ally = this.units[i];
        // The ally is told apart from the fallen unit by table column, current HP and gauge rather
        // than by reference, so a general that matches the unit in all three is skipped.
        if ((ally.isBoosted) && (unit.isPlayer == ally.isPlayer) && ((ally.levelB != unit.levelB) || (ally.posXY[0] != unit.posXY[0]) || (ally.rangeBuf[0] != unit.rangeBuf[0]))) {
          for (int j = 0; j < 2; j++) {
            // Once a revive percent is set, the revivePercent check blocks any further buff, so
            // only the first unused one is spent.
            if ((ally.isBoosted) && ((ally.buffSlotA[j] == 28) || (ally.buffSlotA[j] == 33)) && (ally.buffSlotC[j] == 0) && (unit.revivePercent <= 0)) {
              Sound.PlayEffSnd(3);
              unit.revivePercent = ally.buffSlotB[j];
              ally.buffSlotC[j] = 1;
              unit.reviveFrame = 0;
              unit.hitCount = 0;
              CombatMath.applyKnockdown(unit, 180);
              unit.attackBonus = 0;
              unit.attackBonusTimer = 0;
              // Type 33 also grants a lasting attack bonus, which attackEnemy applies against
              // targets that are not generals.
              if (ally.buffSlotA[j] == 33) {
                unit.attackBonus = ally.buffSlotB[j];
                unit.attackBonusTimer = 999999999;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Sets the state code levelA and the frame range for it; value is the wait, target index or
   * launch strength, depending on the state. Calls on units in state 3 or 6 do nothing, so the
   * revive path in updateTimers resets levelA before calling. State 2 may become 7, and 7 and 8
   * can refuse and return unchanged.
   */
  public void setUnitState(UnitState unit, int state, int value)
  {
    if ((unit.levelA == 3) || (unit.levelA == 6)) {
      return;
    }
    StageRecord data;
    if (unit.isSummoned) {
      data = GameView.summonUnits[unit.levelC];
    }
    else
    {
      data = GameView.unitTable[unit.levelB][unit.levelC];
    }
    switch (state) {
    case 0:
      if (unit.isBoosted) {
        unit.moveStep = data.walkStart;
        unit.moveCount = data.walkEnd;
        unit.frameMax = unit.moveStep;
      } else {
        unit.moveStep = data.walkStart;
        unit.moveCount = data.walkEnd;
      }

      if (unit.slots[0] > 0) {
        // With slots[0] active, half the table fireResist is added to the wait; for example,
        // fireResist 60 and value 30 give a wait of 60.
        unit.unitGroup = (data.fireResist / 2 + value);
      } else {
        unit.unitGroup = value;
      }
      break;
    case 1:
      unit.moveStep = data.attackStart;
      unit.moveCount = data.attackEnd;
      break;
    case 2:
      // A general turns an attack into its skill (state 7) only with hitStreak above zero, a
      // positive initialRate and no vertical speed. engageTarget counts hitStreak only after the
      // gauge has run down to zero.
      if ((unit.isBoosted) && 
        (unit.hitStreak > 0) && 
        (unit.initialRate > 0.0F) && 
        (unit.coordV == 0.0F) && (
        (unit.hitStreak > 0) || (unit.rangeBuf[0] < -120.0F) || (unit.posXY[0] < unit.posXY[1] / 2.0F)))
      {
        state = 7;
      }

      // value is the target index picked by engageTarget; a type-8 buff that passes its roll makes
      // the strike play twice.
      if (state == 2) {
        unit.moveStep = data.skillStart;
        unit.moveCount = data.skillEnd;
        unit.repeatCount = 1;
        unit.nodeIndex = value;
        unit.triggerIndex = 0;
        int counterIndex = findCounterUnit(unit);
        for (int i = 0; i < 2; i++) {
          if ((counterIndex >= 0) && (
            (this.units[counterIndex].buffSlotA[i] == 13) || (this.units[counterIndex].buffSlotA[i] == 27))) {
            CombatMath.startAttack(unit, 0, 58, this.units[counterIndex].buffSlotB[i]);
          }
          if (unit.buffSlotA[i] == 8 && 
            this.game.randomRoll(100) < unit.buffSlotB[i]) {
            unit.repeatCount = 2;
          }
        }
      }
      break;
    case 3:
      // Death (state 3) holds the stunStart frame, and value becomes the countdown that
      // updateDeath runs down. Ally revives are checked before the unit's own type-18 revive.
      if (unit.lanes[0] > 0) {
        this.game.panelView.showEffect(7, unit.posYBase, BattleScene.groundY + unit.coordU, 0.0F, 0);
      }
      unit.moveStep = data.stunStart;
      unit.moveCount = data.stunStart;
      unit.unitGroup = value;
      unit.frameMax = unit.moveStep;
      unit.lanes[0] = 0;
      unit.guardTimer = 0;
      unit.aimDelay = unit.gaugeRate;
      activateTrait(unit);
      CombatMath.activateSpecial(unit);
      CombatMath.updateBounds(this.units, this.unitCount);

      for (int i = 0; i < 2; i++) {
        if ((unit.isBoosted) && (unit.buffSlotA[i] == 18) && (unit.buffSlotC[i] == 0) && (unit.revivePercent <= 0))
        {
          unit.revivePercent = unit.buffSlotB[i];
          unit.buffSlotC[i] = 1;
          unit.reviveFrame = 0;
          unit.hitCount = 0;
          unit.attackBonus = 0;
          unit.attackBonusTimer = 0;
          Sound.PlayEffSnd(3);
        }

        // A spent type-17 buff (C at 1) is turned into type 2.
        if ((unit.buffSlotA[i] == 17) && (unit.buffSlotC[i] == 1)) {
          unit.buffSlotA[i] = 2;
        }
        // A type-14 buff adds its magnitude times 15 to one side's cooldown once; for example,
        // magnitude 4 adds 60.
        if ((unit.buffSlotA[i] != 14) || (unit.buffSlotC[i] != 0))
          continue;
        if (unit.isPlayer)
          this.game.cooldowns[1] += unit.buffSlotB[i] * 15;
        else {
          this.game.cooldowns[0] += unit.buffSlotB[i] * 15;
        }
        unit.buffSlotC[i] = 1;
      }

      // The death sound plays only for generals that are not about to revive.
      if ((!unit.isBoosted) || (unit.revivePercent > 0)) break;
      Sound.PlayEffSnd(unit.stunTurns + 2);

      break;
    case 4:
      if (unit.isBoosted) {
        unit.moveStep = data.attackStart;
        unit.moveCount = data.attackStart;
      } else {
        unit.moveStep = data.deathStart;
        unit.moveCount = data.deathEnd;
      }

      // Drop entry (state 4) starts 50 px above groundY off the top, with a fall speed of 5 that
      // updateDrop multiplies each frame.
      unit.coordU = (-(BattleScene.groundY + 50));
      unit.coordV = 5.0F;
      unit.unitGroup = 0;

      unit.frameMax = unit.moveStep;

      Sound.PlayEffSnd(4);

      break;
    case 5:
      unit.moveStep = data.walkStart;
      unit.moveCount = data.walkEnd;
      unit.unitGroup = value;
      unit.frameMax = unit.moveStep;
      unit.coordU = -250.0F;
      // State 5 places the unit at fixed x 1073, height -250, with a drift of 0.15 times a
      // randomRoll(10) draw.
      unit.posYBase = 1073.0F;
      unit.driftRate = (0.15F * this.game.randomRoll(10));
      unit.coordV = 15.0F;

      break;
    case 7:
      // Only generals may enter the skill state; others return with their state unchanged.
      if (!unit.isBoosted) {
        return;
      }
      break;
    case 8:
      // State 8 is refused while the post-death hold (skillRange) runs or while the unit is not
      // idle.
      if ((unit.skillRange > 0) || (!CombatMath.isIdle(unit))) {
        return;
      }
      if (unit.isBoosted) {
        unit.moveStep = (data.spellStart + this.game.randomRoll(data.spellEnd - data.spellStart));

        unit.moveCount = data.spellEnd;
      }
      else
      {
        unit.moveStep = (data.spellStart + this.game.randomRoll(data.spellEnd - data.spellStart));

        unit.moveCount = data.spellStart;
      }
      // Subtracting value / 10 launches the unit upward; for example, 160 sets the vertical speed
      // 16 lower.
      unit.coordV -= value / 10.0F;
      break;
    default:
      break;
    }

    // The skill plays the death frame range and refills the countdown gauge to its full value.
    if (state == 7) {
      unit.moveStep = data.deathStart;
      unit.moveCount = data.deathEnd;
      unit.triggerIndex = 0;
      unit.repeatIndex = 0;
      Sound.PlayEffSnd(unit.stunTurns + 1);

      unit.rangeBuf[0] = unit.rangeBuf[1];
    }

    unit.levelA = state;
    // While stunned or guarding, the shown frame is reset only for death or revive, so the stun
    // pose stays visible.
    if ((unit.lanes[0] > 0) || (unit.guardTimer > 0))
    {
      if (((unit.levelA == 3) || (unit.levelA == 6) || (unit.revivePercent > 0)))
        unit.posYDisplay = unit.moveStep;
    }
    else unit.posYDisplay = unit.moveStep;
  }

  /**
   * Marks a lane unit defeated on its panel and repoints other units' target indexes; units aiming
   * at the removed one get -1, and the 10000 value is left alone. Later records are copied down
   * one place, so the caller must revisit the same index, as updateSide does. Projectile targets
   * are renumbered in updateDeath.
   */
  private void removeUnit(int index)
  {
    if (this.units[index].turnOrder >= 0) {
      int side = 0;
      if (this.units[index].isPlayer) side = 1;
      BattleScreen.panels[side].defeated[this.units[index].turnOrder] = true;
    }
    for (int i = 0; i < this.unitCount; i++) {
      if ((i != index) && (this.units[i].nodeIndex != 10000))
      {
        if (this.units[i].nodeIndex == index) {
          this.units[i].nodeIndex = -1;
        } else if (this.units[i].nodeIndex > index) {
          this.units[i].nodeIndex -= 1;
        }
      }
    }
    for (int i = index; i < this.unitCount - 1; i++) {
      UnitState.copyFrom(this.units[i], this.units[(i + 1)]);
    }
    this.unitCount -= 1;
  }

  private int pickRandomEnemy(UnitState unit)
  {
    // Collects up to six living enemy generals and returns one at random, or -1 when none; setting
    // j to unitCount ends the scan at six.
    int[] candidates = new int[6];
    int count = 0;
    for (int j = 0; j < this.unitCount; j++) {
      if ((unit.isPlayer != this.units[j].isPlayer) && (this.units[j].isBoosted) && (this.units[j].levelA != 3) && (this.units[j].levelA != 6))
      {
        candidates[count] = j;
        count++;
        if (count == 6) {
          j = this.unitCount;
        }
      }
    }
    if (count > 0) {
      return candidates[this.game.randomRoll(count)];
    }
    return -1;
  }

  /**
   * Picks the nearest grounded enemy within reach and starts an attack on it, returning its index
   * or -1. Reach is critRate + randomRoll(defense) + the target's zone; for example, 80 + 10 + 30
   * means a target at most 119 px away. Gives up off screen, while guarding or while stunned.
   */
  public int engageTarget(int index) {
    int result = -1;
    UnitState unit = this.units[index];
    if ((unit.posYBase >= BattleScreen.screenWidth + 20) || (unit.guardTimer > 0) || (unit.lanes[0] > 0)) {
      return -1;
    }
    int rangeBonus = this.game.randomRoll(unit.defense);

    unit.hitStreak = 0;
    int nearestIndex = -1;
    float nearestDistance = 99999.0F;
    for (int n = 0; n < this.unitCount; n++) {
      UnitState other = this.units[n];
      if ((other.isPlayer != unit.isPlayer) && (other.levelA != 3)) {
        float distance = Math.abs(unit.posYBase - other.posYBase);
        // Targets higher than 50 px above the ground are ignored.
        if (other.coordU > -50.0F) {
          if ((distance < unit.critRate + rangeBonus + other.zone) && (distance < nearestDistance))
          {
            nearestIndex = n;
            nearestDistance = distance;
          }
          // Generals whose gauge has run down to zero also count enemies within 440 px or within
          // reach into hitStreak, which lets setUnitState turn the attack into a skill.
          if (!unit.isBoosted) continue;
          if (unit.rangeBuf[0] > 0.0F) continue;
          if ((distance < 440.0F) || (distance < other.zone + (unit.critRate + rangeBonus)))
          {
            unit.hitStreak += 1;
          }
        }
      }
    }
    if ((nearestIndex >= 0) && (unit.guardTimer <= 0) && (unit.lanes[0] <= 0)) {
      setUnitState(unit, 2, nearestIndex);
      result = nearestIndex;
    }
    return result;
  }

  /**
   * Hits every enemy between frontX - reach and frontX that is lower than 300 px above the ground,
   * for baseDamage times initialRate. Modes 13 to 15 ignore position and hit every enemy. Mode
   * -100 is the type-11 splash: it skips the main target, adds 100 to reach and uses the buff
   * magnitude as the rate; for example, magnitude 40 on 500 damage deals 200 to each.
   */
  private void attackInRange(int attackerIndex, float frontX, float range, int mode) {
    UnitState attacker = this.units[attackerIndex];
    float rate = attacker.initialRate;
    float reach = range;
    for (int i = 0; i < 2; i++) if ((mode == -100) && (attacker.buffSlotA[i] == 11))
      {
        reach = range + 100.0F;
        rate = attacker.buffSlotB[i] / 100.0F;
      }

    for (int i = 0; i < this.unitCount; i++) {
      if ((mode == -100) && (attacker.nodeIndex == i))
        continue;
      UnitState target;
      if ((i != attackerIndex) && (attacker.isPlayer != (target = this.units[i]).isPlayer) && ((
        (target.coordU > -300.0F) && (target.posYBase <= frontX) && (target.posYBase >= frontX - reach)) || 
        (mode == 13) || (mode == 14) || (mode == 15)))
      {
        attackUnit(attacker, target, attacker.baseDamage * rate, mode);
      }
    }
  }

  /**
   * Applies one area hit: rolls the damage, applies the mode's extra effect, then deals the damage
   * unless the mode is a shake (13 to 15). A rolled value below 1 leaves power at 1. Modes without
   * a case push the target's gauge by the attacker's moveSpeed.
   */
  public void attackUnit(UnitState attacker, UnitState target, float damage, int effect) {
    float power = 1.0F;
    float rolled = this.game.applyDamage(damage, attacker.chainCount, attacker.aiAggro);
    float gauge = attacker.moveSpeed;
    if (!(rolled < 1.0F)) power = rolled;
    switch (effect) {
    case 3:
      CombatMath.applySlow(target, 120, this.game.randomRoll(10000)); break;
    case 4:
      CombatMath.addShield(target, 120, this.game.randomRoll(10000)); break;
    case 6:
      this.game.updateGauge(target, 2.0F + this.game.randomRoll(5) * 0.1F);
      break;
    case 7:
      this.game.updateGauge(target, 7.0F + this.game.randomRoll(5) * 0.1F);
      break;
    case 8:
      this.game.updateGauge(target, 12.0F + this.game.randomRoll(5) * 0.1F);
      break;
    case 9:
      this.game.updateGauge(target, 20.0F + this.game.randomRoll(5) * 0.1F);
      setUnitState(target, 8, this.game.randomRoll(50) + 150);
      break;
    case 10:
      setUnitState(target, 8, this.game.randomRoll(20) + 90);
      break;
    case 11:
      setUnitState(target, 8, this.game.randomRoll(40) + 120);
      break;
    case 12:
      setUnitState(target, 8, this.game.randomRoll(50) + 150);
      break;
    case 13:
      BattleScreen.shakeAmount = 60.0F;
      break;
    case 14:
      BattleScreen.shakeAmount = 120.0F;
      break;
    case 15:
      BattleScreen.shakeAmount = 180.0F;
      break;
    case 16:
      CombatMath.raiseAiLevel(target, 300);
      break;
    case 17:
      attacker.reviveCount = 44;
      // Heals the attacker over 44 frames for 10 percent of power; for example, power 880 gives 2
      // HP per frame in updateTimers, 88 in total.
      attacker.cooldownRate += 0.1F * power / attacker.reviveCount;
      break;
    case 18:
      CombatMath.applyKnockdown(attacker, 180);
      break;
    case 19:
      CombatMath.applyBuff(target, 360);
      break;
    default:
      this.game.updateGauge(target, gauge);
    }

    // Shake modes deal no damage and show no hit.
    if ((effect != 13) && (effect != 14) && (effect != 15))
    {
      showHitEffect(target, false, attacker.isBoosted);

      float dealt = this.game.game.battleScene.unitManager.applyUnitBonus(attacker, target, power);
      takeDamage(target, dealt, 3, attacker.statusB);
      // The number shows only when the target was not shielded by actionPoints, the attacker is a
      // general, and save flag 6 is zero.
      if ((target.actionPoints <= 0) && (attacker.isBoosted) && 
        (this.game.saveData.flags[6] == 0))
        this.game.panelView.showNumber(6, target.screenPos[0], target.screenPos[1] - 40.0F, (int)dealt, false);
    }
  }

  /**
   * Places the hit spark at three quarters of the zone in front of the unit, with wider random
   * spread for generals. raised lifts it 40 px (a general attacker), and showBurst adds the burst
   * effect 5.
   */
  private void showHitEffect(UnitState unit, boolean showBurst, boolean raised) {
    float x;
    float y;
    if (unit.isBoosted) {
      x = unit.isPlayer ? unit.posYBase - unit.zone * 3 / 4 - this.game.randomRoll(30) : unit.posYBase + unit.zone * 3 / 4 + this.game.randomRoll(30);
      y = unit.coordU - 20.0F - this.game.randomRoll(50);
    } else {
      x = unit.isPlayer ? unit.posYBase - unit.zone * 3 / 4 - this.game.randomRoll(15) : unit.posYBase + unit.zone * 3 / 4 + this.game.randomRoll(15);
      y = unit.coordU - 20.0F - this.game.randomRoll(30);
    }
    if (raised)
      y -= 40.0F;
    if (showBurst) {
      this.game.panelView.showEffect(5, x, BattleScene.groundY + y, 0.0F, 0);
    }
    if (unit.isBoosted)
      this.game.panelView.showEffect(3, x, BattleScene.groundY + y, 1.0F, 0);
    else
      this.game.panelView.showEffect(3, x, BattleScene.groundY + y, 0.0F, 0);
  }

  /**
   * Applies damage to current HP and returns true only when this hit started the death state. Hits
   * are ignored while actionPoints is above zero or the unit is already in state 3. A hit on a
   * lane unit sets its panel cooldown timer to 10.
   */
  private boolean takeDamage(UnitState unit, float amount, int deathState, int element)
  {
    if ((unit.actionPoints > 0) || (unit.levelA == 3)) {
      return false;
    }
    float dealt = adjustDamage(amount, element, unit.statusB, unit.resistances);
    unit.posXY[0] -= dealt;
    if (unit.turnOrder >= 0) {
      if (!unit.isPlayer) {
        BattleScreen.panels[0].cooldownTimers[unit.turnOrder] = 10;
      }
      else
        BattleScreen.panels[1].cooldownTimers[unit.turnOrder] = 10;
    }
    unit.hpBarTimer = BattleScene.blockTime;
    for (int i = 0; i < 2; i++) {
      // A first drop below 1 HP with an unused type-17 buff refills the gauge and starts a hold of
      // buff magnitude frames at 1 HP; updateTimers kills the unit when the hold ends.
      if ((unit.buffSlotA[i] == 17) && (unit.buffSlotC[i] == 0) && (unit.posXY[0] < 1.0F))
      {
        unit.buffSlotC[i] = 1;
        unit.rangeBuf[0] = unit.rangeBuf[1];
        unit.skillRange = unit.buffSlotB[i];
      }

      // Type 26 passes on only the HP actually lost: 0 during a hold, or the hit minus the
      // overkill; for example, 80 damage on 50 HP leaves -30 and passes 50.
      if (unit.buffSlotA[i] == 26) {
        if (unit.skillRange > 0) {
          dealt = 0.0F;
        }
        else if (unit.posXY[0] < 0.0F) {
          dealt += unit.posXY[0];
        }

        this.sprites.applyDamageEffect(unit, dealt, this.unitCount, this.units, i);
      }
    }

    if (unit.skillRange > 0) {
      unit.posXY[0] = 1.0F;
    }

    // Death uses deathState with a countdown of 100 frames.
    if (unit.posXY[0] <= 0.0F) {
      setUnitState(unit, deathState, 100);

      return true;
    }

    return false;
  }

  /**
   * Element triangle: 0 beats 2, 1 beats 0, 2 beats 1, multiplying by 1.2 or dividing by 1.2 the
   * other way. Then the element's resistance and then resistances[3] are taken off as percents in
   * turn. For example, 1200 of element 1 on element 0 gives 1440, then 10 percent off each leaves
   * 1296 and 1166.4. element must be a valid index into resistances.
   */
  public float adjustDamage(float damage, int element, int targetElement, float[] resistances)
  {
    switch (element) {
    case 0:
      if (targetElement == 2) {
        damage *= 1.2F;
      }
      else if (targetElement == 1) {
        damage /= 1.2F;
      }

      break;
    case 1:
      if (targetElement == 0) {
        damage *= 1.2F;
      }
      else if (targetElement == 2) {
        damage /= 1.2F;
      }

      break;
    case 2:
      if (targetElement == 1) {
        damage *= 1.2F;
      }
      else if (targetElement == 0) {
        damage /= 1.2F;
      }

      break;
    default:
      break;
    }

    damage -= resistances[element] * damage / 100.0F;

    damage -= resistances[3] * damage / 100.0F;

    return damage;
  }

  /**
   * Melee strike on nodeIndex; returns early when removeUnit has set it to -1. Applies the
   * attacker's hit-count and chance buffs, the floor of 1, bonus damage, crit and damage, and then
   * on-hit effects only if the target survives.
   */
  private void attackEnemy(UnitState attacker)
  {
    if (attacker.nodeIndex < 0) {
      return;
    }
    float gauge = attacker.moveSpeed;
    float damage = this.game.applyDamage(attacker.baseDamage, attacker.chainCount, attacker.aiAggro);
    boolean burst = false;
    for (int j = 0; j < 2; j++) {
      switch (attacker.buffSlotA[j])
      {
      // Type 0 adds its percent on every sixth strike and shows a burst.
      case 0:
        attacker.buffSlotC[j] += 1;
        if (attacker.buffSlotC[j] >= 6) {
          attacker.buffSlotC[j] = 0;
          damage += attacker.buffSlotB[j] * damage / 100.0F;
          burst = true;
        }
        break;
      case 9:
        // Type 9 heals, on every fourth strike, its percent of the hit spread over 44 frames.
        attacker.buffSlotC[j] += 1;
        if (attacker.buffSlotC[j] >= 4) {
          attacker.reviveCount = 44;
          attacker.cooldownRate = (attacker.buffSlotB[j] * damage / 100.0F / attacker.reviveCount);

          attacker.buffSlotC[j] = 0;
        }
        break;
      case 19:
        if (this.game.randomRoll(100) < attacker.buffSlotB[j]) {
          CombatMath.applyHitStun(attacker, 180);
        }
        break;
      case 21:
        if (this.game.randomRoll(100) < attacker.buffSlotB[j]) {
          gauge = 5.0F * gauge;
        }
        break;
      case 23:
        // Type 23 adds damage while the attacker is under 30 percent HP.
        if (attacker.posXY[0] < attacker.posXY[1] * 0.3F) {
          damage += attacker.buffSlotB[j] * damage / 100.0F;
        }
        break;
      default:
        break;
      }
    }

    UnitState target = this.units[attacker.nodeIndex];
    float total = damage < 1.0F ? 1.0F : damage;
    int bonus = CombatMath.computeBonusDamage(attacker, target);
    total += bonus;
    boolean showBurst = bonus > 0 ? true : burst;

    // For each buff slot, a general target takes type 1 bonuses. Other targets take type 2
    // bonuses, or attackBonus when that slot is not type 2, so attackBonus can apply once per
    // slot.
    for (int j = 0; j < 2; j++) {
      if (target.isBoosted) {
        if (attacker.buffSlotA[j] == 1) {
          total += attacker.buffSlotB[j] * total / 100.0F;
          showBurst = true;
        }
      }
      else if (attacker.buffSlotA[j] == 2) {
        total += attacker.buffSlotB[j] * total / 100.0F;
        showBurst = true;
      }
      else if (attacker.attackBonus > 0) {
        total += attacker.attackBonus * total / 100.0F;
        showBurst = true;
      }
      // Type 31 triples the hit on success and starts the target's burn timer at 13 frames.
      if ((attacker.buffSlotA[j] == 31) && (this.game.randomRoll(100) < attacker.buffSlotB[j])) {
        total += 2.0F * total;
        target.burnPower = 13;
      }

      // A target with type 30 returns its percent of the hit to the attacker and sets the
      // attacker's burn timer to 11.
      if (target.buffSlotA[j] == 30) {
        takeDamage(attacker, target.buffSlotB[j] * total / 100.0F, 3, target.statusB);

        attacker.burnTurns = 11;

        if (GameView.saveData.flags[6] == 0) {
          this.game.panelView.showNumber(6, attacker.screenPos[0], attacker.screenPos[1] - 40.0F, (int)(target.buffSlotB[j] * total / 100.0F), false);
        }
      }

      if ((attacker.buffSlotA[j] == 22) && (this.game.randomRoll(100) < attacker.buffSlotB[j])) {
        setUnitState(target, 8, this.game.randomRoll(20) + 150);
      }
    }

    CombatMath.applyAbilityEffect(target, attacker);

    int critical;
    // Crit check: skillTarget percent against randomRoll(100), then total times skillRatio.
    if (attacker.skillTarget > this.game.randomRoll(100)) {
      total *= attacker.skillRatio;
      critical = 1;
    } else {
      critical = 0;
    }

    this.game.updateGauge(target, gauge);
    showHitEffect(target, showBurst, attacker.isBoosted);

    float dealt = this.game.game.battleScene.unitManager.applyUnitBonus(attacker, target, total);
    // Slow, shield and buff procs apply only when the target survived. In each slot the target's
    // types 6, 10 and 16 and the attacker's type 20 form an else-if chain, so at most one of them
    // fires per slot.
    if (!takeDamage(target, dealt, 3, attacker.statusB))
    {
      int buffDuration = 0;
      int shieldDuration = 0;
      int slowDuration = 0;
      for (int j = 0; j < 2; j++) {
        if ((attacker.buffSlotA[j] == 3) && (this.game.randomRoll(100) < attacker.buffSlotB[j])) {
          slowDuration = 240;
        }

        if ((attacker.buffSlotA[j] == 4) && (this.game.randomRoll(100) < attacker.buffSlotB[j])) {
          shieldDuration = 240;
        }

        if ((attacker.buffSlotA[j] == 5) && (this.game.randomRoll(100) < attacker.buffSlotB[j])) {
          buffDuration = 360;
        }

        if ((target.buffSlotA[j] == 6) && (this.game.randomRoll(100) < target.buffSlotB[j])) {
          CombatMath.addShield(attacker, 240, this.game.randomRoll(10000));
        }
        else if ((target.buffSlotA[j] == 10) && (this.game.randomRoll(100) < target.buffSlotB[j])) {
          CombatMath.applyHitStun(target, 180);
        }
        else if ((target.actionPoints < 60) && (target.buffSlotA[j] == 16) && (this.game.randomRoll(100) < target.buffSlotB[j])) {
          CombatMath.applyKnockdown(target, 180);
        }
        else if ((target.isBoosted) && (attacker.buffSlotA[j] == 20) && (this.game.randomRoll(100) < attacker.buffSlotB[j])) {
          CombatMath.raiseAiLevel(target, 300);
        }
      }
      if (shieldDuration > 0) {
        CombatMath.addShield(target, shieldDuration, this.game.randomRoll(10000));
      }
      if (slowDuration > 0) {
        CombatMath.applySlow(target, slowDuration, this.game.randomRoll(10000));
      }
      if (buffDuration > 0) {
        CombatMath.applyBuff(target, buffDuration);
      }
    }
    // Crits use number style 7 and other hits style 6; both need the target unshielded and a
    // general attacker.
    if ((target.actionPoints <= 0) && (attacker.isBoosted)) {
      if (critical != 0) {
        this.game.panelView.showNumber(7, target.screenPos[0], target.screenPos[1] - 40.0F, (int)dealt, false);
        return;
      }
      this.game.panelView.showNumber(6, target.screenPos[0], target.screenPos[1] - 40.0F, (int)dealt, false);
    }
  }

  /**
   * Projectile hit: like attackEnemy, but damage, buffs and element come from the projectile. The
   * firer is units[skill.targetIndex], which becomes -1 once it has been removed. Type 0 reads its
   * counter without advancing it, type 25 on the target cuts damage, and a positive critMultiplier
   * marks a crit.
   */
  public void attackWithSkill(ActorState skill, int targetIndex, float effectX, float effectY)
  {
    float damage = this.game.applyDamage(skill.baseDamage, skill.chainCount, skill.aiAggro);
    boolean burst = false;
    float gauge = skill.moveSpeed;
    for (int j = 0; j < 2; j++) {
      switch (skill.buffSlotA[j])
      {
      case 0:
        if (skill.buffSlotC[j] >= 6) {
          damage += skill.buffSlotB[j] * damage / 100.0F;
          burst = true;
        }
        break;
      case 21:
        if (this.game.randomRoll(100) < skill.buffSlotB[j]) {
          gauge *= 5.0F;
        }
        break;
      default:
        break;
      }

    }

    UnitState target = this.units[targetIndex];
    this.game.updateGauge(target, gauge);
    float total = damage < 1.0F ? 1.0F : damage;
    int bonus = CombatMath.computeBonusFromHost(skill, target);
    boolean showBurst = bonus > 0 ? true : burst;

    total += bonus;

    for (int j = 0; j < 2; j++) {
      if (target.isBoosted) {
        if (skill.buffSlotA[j] == 1) {
          total = skill.buffSlotB[j] * total / 100.0F + total;
          showBurst = true;
        }
      }
      else if (skill.buffSlotA[j] == 2) {
        total = skill.buffSlotB[j] * total / 100.0F + total;
        showBurst = true;
      }
      if (target.buffSlotA[j] == 25) {
        total -= target.buffSlotB[j] * total / 100.0F;
      }

      if ((skill.buffSlotA[j] == 31) && (this.game.randomRoll(100) < skill.buffSlotB[j])) {
        total += 2.0F * total;
        target.burnPower = 13;
      }

      // Reflected damage goes only to a firer that is still present.
      if ((target.buffSlotA[j] == 30) && (skill.targetIndex >= 0)) {
        takeDamage(this.units[skill.targetIndex], target.buffSlotB[j] * total / 100.0F, 3, target.statusB);

        this.units[skill.targetIndex].burnTurns = 11;

        if (GameView.saveData.flags[6] == 0) {
          this.game.panelView.showNumber(6, this.units[skill.targetIndex].screenPos[0], this.units[skill.targetIndex].screenPos[1] - 40.0F, (int)(target.buffSlotB[j] * total / 100.0F), false);
        }
      }

      if ((skill.buffSlotA[j] == 22) && (this.game.randomRoll(100) < skill.buffSlotB[j])) {
        setUnitState(target, 8, this.game.randomRoll(20) + 150);
      }
    }

    if (skill.targetIndex >= 0) {
      CombatMath.applyAbilityEffect(target, this.units[skill.targetIndex]);
    }

    int critical;
    if (skill.critMultiplier > 0.0F) {
      total = skill.critMultiplier * total;
      critical = 1;
    } else {
      critical = 0;
    }

    // Damage passes through applySkillDamage rather than applyUnitBonus.
    float dealt = this.game.game.battleScene.unitManager.applySkillDamage(skill, target, total);

    if (!takeDamage(target, dealt, 3, skill.statusB))
    {
      int buffDuration = 0;
      int shieldDuration = 0;
      int slowDuration = 0;
      for (int i = 0; i < 2; i++) {
        if ((skill.buffSlotA[i] == 3) && (this.game.randomRoll(100) < skill.buffSlotB[i])) {
          slowDuration = 240;
        }

        if ((skill.buffSlotA[i] == 4) && (this.game.randomRoll(100) < skill.buffSlotB[i])) {
          shieldDuration = 240;
        }

        if ((skill.buffSlotA[i] == 5) && (this.game.randomRoll(100) < skill.buffSlotB[i])) {
          buffDuration = 360;
        }

        if ((target.buffSlotA[i] == 10) && (this.game.randomRoll(100) < target.buffSlotB[i])) {
          CombatMath.applyHitStun(target, 180);
        }
        else if ((target.actionPoints < 60) && (target.buffSlotA[i] == 16) && (this.game.randomRoll(100) < target.buffSlotB[i])) {
          CombatMath.applyKnockdown(target, 180);
        }
        else if ((target.isBoosted) && (skill.buffSlotA[i] == 20) && (this.game.randomRoll(100) < skill.buffSlotB[i])) {
          CombatMath.raiseAiLevel(target, 300);
        }
      }
      if (shieldDuration > 0) {
        CombatMath.addShield(target, shieldDuration, this.game.randomRoll(10000));
      }
      if (slowDuration > 0) {
        CombatMath.applySlow(target, slowDuration, this.game.randomRoll(10000));
      }
      if (buffDuration > 0) {
        CombatMath.applyBuff(target, buffDuration);
      }
    }
    if ((target.actionPoints <= 0) && (skill.isVisible)) {
      if (critical != 0)
        this.game.panelView.showNumber(7, target.screenPos[0], target.screenPos[1] - 40.0F, (int)dealt, false);
      else
        this.game.panelView.showNumber(6, target.screenPos[0], target.screenPos[1] - 40.0F, (int)dealt, false);
    }
    // Projectiles with a positive rangeMax show effect 6, mirrored when flipped; others show the
    // spark and, if earned, the burst.
    if (skill.rangeMax > 0) {
      if (skill.isFlipped)
        this.game.panelView.showEffect(6, effectX, BattleScene.groundY + effectY, 0.0F, 1);
      else
        this.game.panelView.showEffect(6, effectX, BattleScene.groundY + effectY, 0.0F, 0);
    }
    else {
      if (showBurst) {
        this.game.panelView.showEffect(5, effectX, BattleScene.groundY + effectY, 0.0F, 0);
      }
      this.game.panelView.showEffect(3, effectX, BattleScene.groundY + effectY, 0.0F, 0);
    }
  }

  /**
   * Pushes the gauge of every enemy within range of centerX by (1000 - distance) * power / 750;
   * for example, power 30 at 250 px gives 30. Arena mode 1 spares turnOrder 2..3 and mode 2 spares
   * 4..6.
   */
  public void damageNearby(boolean side, float centerX, float power, int skipIndex, float height, float range, int kind) {
    for (int i = 0; i < this.unitCount; i++) {
      if (i != skipIndex) {
        UnitState unit = this.units[i];
        if (unit.isPlayer != side) {
          if ((this.game.arenaMode != 1) || (unit.turnOrder >= 4) || (unit.turnOrder < 2))
          {
            if ((this.game.arenaMode != 2) || (unit.turnOrder >= 7) || (unit.turnOrder < 4)) {
              float distance = Math.abs(centerX - unit.posYBase);
              if (distance >= range) continue;
              this.game.updateGauge(unit, (1000.0F - distance) * power / 750.0F);
            }
          }
        }
      }
    }
  }

  /**
   * Chooses the idle non-general ally with gaugeRate at most 1 and the highest HP percent,
   * breaking ties by coin flip. It scales that unit's HP, maximum and damage by percent and sets
   * autoAttack; aimDelay becomes percent / 100 + 0.1, capped at 1.4, so 130 gives 1.4. Returns
   * false when no unit qualifies.
   */
  private boolean boostWeakest(boolean side, int percent) {
    boolean boosted = false;
    int best = -1;
    float bestRatio = 0.0F;
    for (int j = 0; j < this.unitCount; j++) {
      UnitState unit = this.units[j];
      if ((unit.isPlayer == side) && (!unit.isBoosted) && (!(unit.gaugeRate > 1.0F)) && (CombatMath.isIdle(unit)))
      {
        float ratio = unit.posXY[0] * 100.0F / unit.posXY[1];
        if ((ratio > bestRatio) || ((ratio == bestRatio) && (this.game.randomRoll(100) < 50))) {
          bestRatio = ratio;
          best = j;
        }
      }
    }
    if (best >= 0) {
      UnitState unit = this.units[best];
      unit.posXY[0] = (unit.posXY[0] * percent / 100.0F);
      unit.posXY[1] = (unit.posXY[1] * percent / 100.0F);
      unit.baseDamage = (unit.baseDamage * percent / 100.0F);
      unit.aimDelay = (percent / 100.0F + 0.1F);
      unit.autoAttack = true;
      if (unit.aimDelay >= 1.4F) unit.aimDelay = 1.4F;
      boosted = true;
    }
    return boosted;
  }

  /**
   * Generals play visualId + 6 and summons sound 5; other units play nothing.
   */
  private void playAttackSound(UnitState unit) {
    if (unit.isBoosted)
      Sound.PlayEffSnd(unit.visualId + 6);
    else if (unit.isSummoned)
      Sound.PlayEffSnd(5);
  }

  /**
   * Handler for state 0: waits unitGroup frames, then walks (state 1) and tries to engage. While
   * airborne the unit falls with gravity 0.8 and step is 0, so the wait pauses until it lands. The
   * wait runs 4 frames faster while sortKey, the hold or attackBonus is active.
   */
  public void updateFalling(int index) {
    UnitState unit = this.units[index];
    float step;
    if ((unit.coordU < 0.0F) && (unit.reviveFrame <= 0)) {
      unit.coordU += unit.coordV;
      unit.coordV += 0.8F;
      if (unit.coordU >= 0.0F) {
        unit.coordU = 0.0F;
        step = 1.0F;
      }
      else
      {
        step = 1.0F - 1.0F;
      }
    }
    else {
      step = 1.0F;
    }
    CombatMath.advanceFrame(unit, 1.0F);

    if (CombatMath.updateMovement(unit, false) == 0) unit.frameMax = unit.unitSlot; else
      unit.frameMax = (unit.posYDisplay);
    float decrease;
    if ((unit.sortKey > 0) || (unit.skillRange > 0) || (unit.attackBonus > 0))
      decrease = step + 4.0F;
    else
      decrease = step;
    unit.unitGroup = ((int)(unit.unitGroup - decrease));
    if (unit.unitGroup <= 0) {
      // Enemies do not start walking until x + critRate is under 1180, but engageTarget still
      // runs.
      if ((unit.isPlayer) || (unit.posYBase + unit.critRate < 1180.0F)) {
        setUnitState(unit, 1, 0);
      }

      engageTarget(index);
    }
  }

  /**
   * Handler for state 1: animation speed is 1 + speedBoost / 5. When BattleScreen.state is 2 and
   * the boost is between 0 and 0.1, the unit goes back to waiting 100 frames; otherwise a movement
   * result of 1 triggers engageTarget.
   */
  public void updateWalking(int index) {
    UnitState unit = this.units[index];
    CombatMath.advanceFrame(unit, 1.0F + unit.speedBoost / 5.0F);
    if (unit.speedBoost < 0.0F) unit.frameMax = unit.unitSlot;

    if ((BattleScreen.state == 2) && (unit.levelA == 1) && 
      (unit.speedBoost >= 0.0F) && (unit.speedBoost <= 0.1F)) {
      setUnitState(unit, 0, 100);
      unit.speedBoost = 0.0F;
    } else if (CombatMath.updateMovement(unit, true) == 1) {
      engageTarget(index);
    } else {
      unit.frameMax = (unit.posYDisplay);
    }
  }

  /**
   * Handler for state 2; stun freezes it and guarding cancels it back to waiting.
   */
  public void updateFighting(int index) {
    UnitState unit = this.units[index];
    if (unit.lanes[0] > 0) {
      return;
    }
    float speed = unit.evadeRate;
    CombatMath.updateMovement(unit, false);
    if (unit.guardTimer > 0) {
      unit.frameMax = unit.unitSlot;
      unit.posYDisplay = unit.unitSlot;
      setUnitState(unit, 0, unit.fireResist);
    }
    else if (unit.unitKind == 1)
    {
      // Projectile units fire at each trigger frame in targets[0..2] that has been reached, up to
      // three per cycle, and check again on the last frame; a repeat strike plays one frame
      // faster.
      if ((unit.triggerIndex < 3) && 
        (unit.targets[unit.triggerIndex] >= 0) && 
        (unit.posYDisplay >= unit.targets[unit.triggerIndex])) {
        this.skillEvents.spawnFromUnit(unit, unit.targets[unit.triggerIndex] - 1, 13, index);

        playAttackSound(unit);
        unit.triggerIndex += 1;
      }
      if (CombatMath.advanceFrame(unit, unit.repeatCount > 1 ? speed + 1.0F : speed)) {
        if ((unit.triggerIndex < 3) && 
          (unit.targets[unit.triggerIndex] >= 0) && 
          (unit.posYDisplay >= unit.targets[unit.triggerIndex])) {
          this.skillEvents.spawnFromUnit(unit, unit.targets[unit.triggerIndex] - 1, 13, index);

          playAttackSound(unit);
        }

        if (unit.repeatCount > 1) {
          unit.repeatCount -= 1;
          unit.posYDisplay = unit.moveStep;
          unit.triggerIndex = 0;
        } else {
          setUnitState(unit, 0, unit.fireResist);
        }
      }
    } else {
      // Melee units strike when nextHitEvent reports a hit, or on the last frame through
      // peekHitEvent if none landed this frame. A type-11 buff adds a splash: for a player unit it
      // covers posYBase - critRate - 100 up to posYBase; for an enemy, posYBase up to posYBase +
      // critRate + 100.
      int hit = CombatMath.nextHitEvent(unit);
      if (hit > 0) {
        attackEnemy(unit);
        playAttackSound(unit);

        for (int j = 0; j < 2; j++)
          if (unit.buffSlotA[j] == 11) {
            attackInRange(index, unit.isPlayer ? unit.posYBase : unit.posYBase + unit.critRate + 100.0F, unit.critRate, -100);
          }
      }

      if (CombatMath.advanceFrame(unit, unit.evadeRate)) {
        if ((hit == 0) && (CombatMath.peekHitEvent(unit) > 0)) {
          attackEnemy(unit);
          playAttackSound(unit);

          for (int j = 0; j < 2; j++)
            if (unit.buffSlotA[j] == 11) {
              attackInRange(index, unit.isPlayer ? unit.posYBase : unit.posYBase + unit.critRate + 100.0F, unit.critRate, -100);
            }

        }

        if (unit.repeatCount > 1) {
          unit.repeatCount -= 1;
          unit.posYDisplay = unit.moveStep;
          unit.triggerIndex = 0;
        } else {
          setUnitState(unit, 0, unit.fireResist);
        }
      }
    }
  }

  /**
   * Handler for state 3: lands the body, counts down unitGroup and reports completion, unless a
   * revive is pending, which keeps the unit in place. On completion it marks a general's panel
   * slot defeated and repoints projectile firer indexes before updateSide removes the record.
   */
  private boolean updateDeath(int index)
  {
    boolean finished = false;
    UnitState unit = this.units[index];
    if (unit.coordU < 0.0F) {
      unit.coordU += unit.coordV;
      unit.coordV += 0.8F;
      if (unit.coordU >= 0.0F) {
        unit.coordU = 0.0F;
      }
    }
    if ((--unit.unitGroup <= 0) && (unit.revivePercent <= 0)) {
      if (unit.isBoosted) {
        if (unit.isPlayer)
          BattleScreen.panels[1].defeated[unit.turnOrder] = true;
        else
          BattleScreen.panels[0].defeated[unit.turnOrder] = true;
      }
      finished = true;
    }
    if (finished) {
      for (int i = 0; i < this.skillEvents.count; i++) {
        ActorState skill = this.skillEvents.projectiles[i];
        if (skill.targetIndex == index) {
          skill.targetIndex = -1;
        } else if (skill.targetIndex > index) {
          skill.targetIndex -= 1;
        }
      }
    }
    return finished;
  }

  /**
   * Handler for state 7: each hit row skillHits[levelB][levelC][hit] gives mode [1], offset [2]
   * and range [3]. A player unit covers posYBase - offset - range up to posYBase - offset, and an
   * enemy covers posYBase + offset up to posYBase + offset + range. The skill pauses while
   * guarding or stunned, and on the last frame fires lastSkillHit if this frame had no hit.
   */
  public void updateSkill(int index) {
    UnitState unit = this.units[index];
    if ((unit.guardTimer <= 0) && (unit.lanes[0] <= 0)) {
      int hit = CombatMath.nextSkillHit(unit);
      if (hit >= 0) {
        float range = GameView.skillHits[unit.levelB][unit.levelC][hit][3];
        attackInRange(index, unit.isPlayer ? unit.posYBase - GameView.skillHits[unit.levelB][unit.levelC][hit][2] : unit.posYBase + GameView.skillHits[unit.levelB][unit.levelC][hit][2] + range, range,
          GameView.skillHits[unit.levelB][unit.levelC][hit][1]);
      }
      unit.repeatIndex += 1;
      if (CombatMath.advanceFrame(unit, 1.0F)) {
        if (hit < 0) {
          int lastHit = CombatMath.lastSkillHit(unit);
          if (lastHit >= 0) {
            float range = GameView.skillHits[unit.levelB][unit.levelC][lastHit][3];
            attackInRange(index, unit.isPlayer ? unit.posYBase - GameView.skillHits[unit.levelB][unit.levelC][lastHit][2] : unit.posYBase + GameView.skillHits[unit.levelB][unit.levelC][lastHit][2] + range, range,
              GameView.skillHits[unit.levelB][unit.levelC][lastHit][1]);
          }
        }
        setUnitState(unit, 0, unit.fireResist);
      }
    }
  }

  /**
   * Handler for state 4: fall speed grows 1.5 times per frame (5, 7.5, 11.25 ...). On the first
   * grounded frame it shakes the screen and pushes all enemies' gauges, with power 30 in normal
   * mode and 20 in arena. It then plays the drop effect for frameCount frames.
   */
  public void updateDrop(int index) {
    UnitState unit = this.units[index];
    unit.coordU += unit.coordV;
    unit.coordV *= 1.5F;
    if (unit.coordU >= 0.0F) {
      unit.coordU = 0.0F;
      unit.coordV = 0.0F;
      // landing hit on the first grounded frame
      if (unit.unitGroup == 0) {
        Sound.PlayEffSnd(unit.stunTurns);
        BattleScreen.shakeAmount = 80.0F;
        float power = this.game.arenaMode == 0 ? 30.0F : 20.0F;
        damageNearby(unit.isPlayer, unit.posYBase, power, index, 0.0F, BattleScreen.screenWidth, 0);
      }
      if (++unit.unitGroup >= this.sprites.dropEffectModel.frameCount) {
        unit.jumpHeight = 0.0F;
        setUnitState(unit, 0, 0);
      }
    }
  }

  /**
   * Handler for state 8: landing faster than 20 re-enters state 8 with value impact * 4, which
   * setUnitState turns into an upward speed of impact * 0.4 (25 gives 10); slower landings return
   * to waiting.
   */
  public void updateKnockback(int index) {
    UnitState unit = this.units[index];
    unit.coordU += unit.coordV;
    unit.coordV += 0.8F;
    CombatMath.updateMovement(unit, false);
    if (unit.coordU >= 0.0F) {
      unit.coordU = 0.0F;
      if (unit.coordV > 20.0F) {
        float impact = unit.coordV;
        unit.coordV = 0.0F;
        setUnitState(unit, 8, (int)(impact * 4.0F));
      } else {
        unit.coordV = 0.0F;
        setUnitState(unit, 0, 0);
      }
    }
  }

  /**
   * Per-frame counters, run before each state handler. Living units tick timers, gauges,
   * regeneration, revive rise and periodic buffs. Units in states 3 or 6 only advance a pending
   * revive.
   */
  private void updateTimers(int index) {
    UnitState unit = this.units[index];
    if ((unit.levelA != 3) && (unit.levelA != 6)) {
      if (unit.counterChance < 200) {
        unit.counterChance += 1;
      }
      if (unit.lanes[0] > 0) {
        unit.lanes[0] -= 1;
        // lanes[1] advances only once it has reached 442 and wraps to 0 after 500.
        if (unit.lanes[1] >= 442) {
          unit.lanes[1] += 1;
        }
        if (unit.lanes[1] >= 501) {
          unit.lanes[1] = 0;
        }
        unit.jumpHeight = 0.0F;
      }
      if (unit.guardTimer > 0) {
        unit.guardTimer -= 1;
      }
      if ((unit.isBoosted) && (unit.rangeBuf[0] > -200.0F) && (unit.skillRange <= 0) && (unit.skillLockTimer <= 0)) {
        unit.rangeBuf[0] -= 1.0F;
      }
      if (unit.slots[0] > 0) {
        unit.slots[0] -= 1;
        // slots[1] loops from 440 back to 343 while slots[0] is active.
        if (unit.slots[1]++ >= 440) {
          unit.slots[1] = 343;
        }
      }
      if (unit.actionPoints > -90) {
        unit.actionPoints -= 1;
      }
      // Any unit at or below 0 HP is sent to state 3 here; setUnitState ignores this when it is
      // already dead.
      if (unit.posXY[0] <= 0.0F) {
        setUnitState(unit, 3, 100);
      }
      if (unit.hpBarTimer > 0) {
        unit.hpBarTimer -= 1;
      }
      if ((unit.reviveFrame > 0) && (unit.reviveFrame < this.sprites.reviveEffectModel.frameCount)) {
        // During revive frames 19 to 100 the unit sinks by 11500 / frame squared, so frame 50
        // moves it 4.6 px, clamped at ground level.
        if ((unit.reviveFrame > 18) && (unit.reviveFrame <= 100)) {
          unit.coordU = 11500.0F / (unit.reviveFrame * unit.reviveFrame) + unit.coordU;
          if (unit.coordU > 0.0F) {
            unit.coordU = 0.0F;
            unit.coordV = 0.0F;
            unit.driftVelocity = 0.0F;
          }
        }
        unit.reviveFrame += 1;
        if (unit.reviveFrame == this.sprites.reviveEffectModel.frameCount - 1) {
          unit.revivePercent = 0;
          unit.coordV = 0.0F;
          unit.driftVelocity = 0.0F;
          unit.reviveFrame = 0;
        }
      }
      if ((unit.chainCount != -1) && (unit.attackCount > 0) && (++unit.chainTimer >= unit.chainDuration)) {
        unit.chainCount = -1;
        unit.attackCount -= 1;
      }
      if (unit.reviveCount > 0) {
        unit.posXY[0] += unit.cooldownRate;
        if (unit.posXY[0] > unit.posXY[1]) {
          unit.posXY[0] = unit.posXY[1];
        } else if (unit.posXY[0] > unit.posXY[1] * 0.3F) {
          unit.hitCount = 0;
        }
        unit.hpBarTimer = BattleScene.blockTime;
        unit.reviveCount -= 1;
        if (unit.reviveCount == 0) {
          unit.cooldownRate = 0.0F;
        }
      }
      // autoAttack grows gaugeRate by 5 percent per frame, from 1.0 to the cap of 2 in 15 frames,
      // and then lets it decay by 5 percent per frame down to aimDelay.
      if ((unit.gaugeRate < 2.0F) && (unit.autoAttack)) {
        unit.gaugeRate += unit.gaugeRate / 20.0F;
        if (2.0F - unit.gaugeRate < 0.005F) {
          unit.gaugeRate = 2.0F;
          unit.autoAttack = false;
        }
      } else if ((!unit.autoAttack) && (unit.gaugeRate > unit.aimDelay)) {
        unit.gaugeRate -= unit.gaugeRate / 20.0F;
        if (unit.gaugeRate - unit.aimDelay < 0.005F) {
          unit.gaugeRate = unit.aimDelay;
        }
      }
      if (unit.sortKey > 0) {
        unit.sortKey -= 1;
      }
      // When a type-17 hold ends, the buff is marked 2 and the unit is killed; slot 0 is checked
      // before slot 1.
      if (unit.skillRange > 0) {
        unit.skillRange -= 1;
      } else if ((unit.buffSlotA[0] == 17) && (unit.buffSlotC[0] == 1)) {
        unit.buffSlotC[0] = 2;
        if (unit.levelA != 3) {
          setUnitState(unit, 3, 100);
        }
      } else if ((unit.buffSlotA[1] == 17) && (unit.buffSlotC[1] == 1)) {
        unit.buffSlotC[1] = 2;
        if (unit.levelA != 3) {
          setUnitState(unit, 3, 100);
        }
      }
      if (unit.skillLockTimer > 0) {
        unit.skillLockTimer -= 1;
      }
      if (unit.attackBonus > 0) {
        unit.attackBonusTimer -= 1;
      }
      if (unit.burnTurns > 0) {
        unit.burnTurns -= 1;
      }
      for (int i = 0; i < 2; i++) {
        switch (unit.buffSlotA[i]) {
        // Type 12 boosts an ally every 720 frames by magnitude + 100 percent; if no ally
        // qualifies, it tries again 60 frames later.
        case 12:
          if (++unit.buffSlotC[i] >= 720) {
            if (boostWeakest(unit.isPlayer, unit.buffSlotB[i] + 100)) {
              unit.buffSlotC[i] = 0;
              break;
            }
            unit.buffSlotC[i] -= 60;
          }
          break;
        case 15:
          // Types 15 and 32 summon a random support (0..2) every magnitude * 60 frames as an order
          // 100 or 1000 summon, dropping it in only if the pool had room.
          if (++unit.buffSlotC[i] >= unit.buffSlotB[i] * 60) {
            int pick = this.game.randomRoll(3);
            unit.buffSlotC[i] = 0;
            int countBefore = this.unitCount;
            if (unit.isPlayer) {
              spawnUnit(pick, true, false, BattleScreen.panels[1].supportIds[pick], 100, 0);
            } else {
              spawnUnit(pick, false, false, BattleScreen.panels[0].supportIds[pick], 100, 0);
            }
            if (this.unitCount > countBefore) {
              launchLastUnit();
            }
          }
          break;
        case 23:
          // While under 30 percent HP, type 23 keeps hitCount counting within 651..701, restarting
          // at 651.
          if (unit.posXY[0] < unit.posXY[1] * 0.3F) {
            unit.hitCount += 1;
            if ((unit.hitCount >= 651) && (unit.hitCount < 702)) {
              break;
            }
            unit.hitCount = 651;
          }
          break;
        case 24:
          // drains skill gauge from a random enemy general
          if (unit.rangeBuf[0] >= unit.rangeBuf[1] - 1.0F) {
            // When the gauge has just been refilled, type 24 drains an enemy general. Example: the
            // enemy's full gauge is 600 with 300 left, own full is 900 and magnitude is 20; own
            // gauge drops by 0.5 * 900 * 0.2 = 90 (shown as 15), and the enemy's rises by 300 *
            // 0.2 = 60 (shown as 10).
            int enemyIndex = pickRandomEnemy(unit);
            if (enemyIndex >= 0) {
              float drained = (this.units[enemyIndex].rangeBuf[1] - this.units[enemyIndex].rangeBuf[0]) / this.units[enemyIndex].rangeBuf[1] * unit.rangeBuf[1] * (unit.buffSlotB[i] / 100.0F);
              unit.rangeBuf[0] -= drained;
              this.game.panelView.showNumber(12, unit.screenPos[0], unit.screenPos[1] - 40.0F, (int)(drained / 60.0F * 10.0F), false);
              float given = (this.units[enemyIndex].rangeBuf[1] - this.units[enemyIndex].rangeBuf[0]) * (unit.buffSlotB[i] / 100.0F);
              this.units[enemyIndex].rangeBuf[0] += given;
              this.game.panelView.showNumber(13, this.units[enemyIndex].screenPos[0], this.units[enemyIndex].screenPos[1] - 40.0F, (int)(given / 60.0F * 10.0F), false);
            }
          }
          break;
        case 32:
          if (++unit.buffSlotC[i] >= unit.buffSlotB[i] * 60) {
            int pick = this.game.randomRoll(3);
            unit.buffSlotC[i] = 0;
            int countBefore = this.unitCount;
            if (unit.isPlayer) {
              spawnUnit(pick, true, false, BattleScreen.panels[1].supportIds[pick], 1000, 0);
            } else {
              spawnUnit(pick, false, false, BattleScreen.panels[0].supportIds[pick], 1000, 0);
            }
            if (this.unitCount > countBefore) {
              launchLastUnit();
            }
          }
          break;
        default:
          break;
        }
      }
    } else if ((unit.revivePercent > 0) && (unit.reviveFrame < this.sprites.reviveEffectModel.frameCount)) {
      unit.reviveFrame += 1;
      if (unit.reviveFrame >= 18) {
        unit.coordU = -490.0F;
        unit.levelA = 0;
        unit.posXY[0] = unit.posXY[1] * unit.revivePercent / 100.0F;
        setUnitState(unit, 0, 150);
        unit.revivePercent = 0;
        unit.actionPoints = 150;
      }
    }
    if (unit.burnPower > 0) {
      unit.burnPower -= 1;
    }
  }

  /**
   * Steps every unit of one side. A removal shifts the next record into slot i, so i is
   * decremented to revisit it; units spawned during the loop are appended and reached in the same
   * pass.
   */
  private void updateSide(boolean side) {
    for (int i = 0; i < this.unitCount; i++) {
      if (this.units[i].isPlayer == side) {
        updateTimers(i);
        switch (this.units[i].levelA) {
        case 0:
          updateFalling(i);
          break;
        case 1:
          updateWalking(i);
          break;
        case 2:
          updateFighting(i);
          break;
        case 3:
          if (updateDeath(i)) {
            removeUnit(i);
            i--;
          }
          break;
        case 4:
          updateDrop(i);
          break;
        case 7:
          updateSkill(i);
          break;
        case 8:
          updateKnockback(i);
          break;
        default:
          break;
        }
      }
    }
  }

  public void update() {
    // Sorting runs before either side moves, so both sides see the same order this frame.
    CombatMath.sortUnits(this.units, this.unitCount);
    updateSide(this.activeSide);
    updateSide(!this.activeSide);
    this.activeSide = !this.activeSide;
  }

  /**
   * Runs the opening for lane 0 units: they move 2 px left each frame until waveTimer 90, then 2
   * px right, toggling hidden at 90 and 120. Returns true at waveTimer 120, leaving later units
   * untouched for that frame. Otherwise each unit's counterChance rises, fading its callout.
   */
  public boolean playIntro()
  {
    for (int i = 0; i < this.unitCount; i++) {
      CombatMath.advanceFrame(this.units[i], 1.0F);
      if (this.game.waveTimer < 90) {
        if (this.units[i].turnOrder == 0) {
          this.units[i].posYBase -= 2.0F;
        }
      } else if (this.game.waveTimer < 180) {
        if (this.units[i].turnOrder == 0) {
          if (this.game.waveTimer == 90) this.units[i].isHidden = (!this.units[i].isHidden);

          else if ((this.game.waveTimer == 120) && 
            (this.units[i].turnOrder == 0))
          {
            this.units[i].isHidden = (!this.units[i].isHidden);
          }

          this.units[i].posYBase += 2.0F;
        }
        if (this.game.waveTimer == 120) {
          this.units[i].counterChance = 200;
          return true;
        }
      }
      this.units[i].counterChance += 1;
    }

    return false;
  }

  /**
   * Draws in layers: grounded generals not in the skill state, then every non-general, then
   * generals in their skill or revive on top, and last the callouts of generals whose
   * counterChance is under 200.
   */
  public void render() {
    this.background.drawRect(0, 0, BattleScreen.screenWidth, BattleScene.groundY);
    for (int i = 0; i < this.unitCount; i++) {
      if ((!this.units[i].isBoosted) || (this.units[i].levelA == 7) || (this.units[i].reviveFrame > 0))
        continue;
      this.sprites.drawUnit(this.units[i], false);
      this.game.panelView.drawHud(this.units[i]);
      this.game.game.battleScene.effectDrawer.drawUnitSprite(this.units[i]);
    }

    for (int i = 0; i < this.unitCount; i++) {
      if (this.units[i].isBoosted)
        continue;
      this.sprites.drawUnit(this.units[i], false);
      this.game.panelView.drawHud(this.units[i]);
      this.game.game.battleScene.effectDrawer.drawUnitSprite(this.units[i]);
    }

    for (int i = 0; i < this.unitCount; i++) {
      if ((!this.units[i].isBoosted) || ((this.units[i].levelA != 7) && (this.units[i].reviveFrame <= 0)))
        continue;
      this.sprites.drawUnit(this.units[i], false);
      this.game.panelView.drawHud(this.units[i]);
      this.game.game.battleScene.effectDrawer.drawUnitSprite(this.units[i]);
    }

    for (int i = 0; i < this.unitCount; i++) {
      if ((!this.units[i].isBoosted) || (this.units[i].counterChance >= 200))
        continue;
      if (this.units[i].isPlayer) {
        GameView.uiManager.drawCallout(this.units[i].screenPos[0], this.units[i].screenPos[1] - 20.0F, this.longCallouts[GameView.language][this.units[i].counterPower], 20, this.units[i].counterChance, 200);
      }
      else
      {
        GameView.uiManager.drawCallout(this.units[i].screenPos[0], this.units[i].screenPos[1] - 20.0F, this.shortCallouts[GameView.language][this.units[i].counterPower], 20, this.units[i].counterChance, 200);
      }
    }

    this.background.battleUnitsDrawn();
  }

  /**
   * Same as update; it adds nothing further.
   */
  public void updateAll() {
    update();
  }
}
