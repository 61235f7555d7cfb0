/*
 * Checks the combat math shared by every battle mode by building bare units with a helper, calling
 * the static methods of CombatMath and DamageCalc, and asserting the fields they leave. It runs
 * under Robolectric. Some tests write static fields (BattleInfo.screenWidth, the GameView hit and
 * range tables), and the hit test puts the tables back in a finally block so later tests see them
 * unchanged.
 */
package com.obreto.ms.kr.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.BattleInfo;
import com.obreto.ms.battle.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every battle mode's units rest on: damage, bonus damage, buffs and the front lines. */
@RunWith(RobolectricTestRunner.class)
public class CombatRulesTest {

    /**
     * Every unit starts with actionPoints at -90, which the knockdown test treats as no knockdown:
     * a knockdown of 180 replaces it.
     */
    private static UnitState unit(boolean player, boolean boosted) {
        UnitState u = new UnitState();
        u.isPlayer = player;
        u.isBoosted = boosted;
        u.actionPoints = -90;
        return u;
    }

    @Test
    public void damageRisesByTypePercentThenLosesATenthPlusAFifthAtRandom() {
        // The damage is random, so fifty draws test the bounds. Type 0 raises 100 by 20% to 120,
        // and a factor of 0.9 to 1.1 gives 108 to 132. Type 1 skips the rise and lands between 90
        // and 110.
        for (int i = 0; i < 50; i++) {
            float d = CombatMath.scaleDamage(0, 20.0F, 100.0F);
            assertTrue(d >= 108.0F && d <= 108.0F + 24.0F);
            float plain = CombatMath.scaleDamage(1, 20.0F, 100.0F);
            assertTrue(plain >= 90.0F && plain <= 90.0F + 20.0F);
        }
    }

    @Test
    public void bonusDamageOfBuff37HitsOnlyBoostedOpponentsByThousandsOfTheirStat() {
        UnitState attacker = unit(true, true);
        attacker.buffSlotA[1] = 37;
        attacker.buffSlotB[1] = 4;
        UnitState boss = unit(false, true);
        boss.stats[1] = 2500;
        // A stat of 2500 counts as 2 whole thousands, and 2 times the buff value 4 gives 8. An
        // unboosted target or one on the attacker's own side gets 0.
        assertEquals(8, CombatMath.computeBonusDamage(attacker, boss));
        boss.isBoosted = false;
        assertEquals(0, CombatMath.computeBonusDamage(attacker, boss));
        UnitState ally = unit(true, true);
        ally.stats[1] = 2500;
        assertEquals(0, CombatMath.computeBonusDamage(attacker, ally));
    }

    @Test
    public void damagePerHitSplitsBaseDamageOverTheTargetsOfAKind1Unit() {
        UnitState u = unit(true, false);
        u.unitKind = 1;
        u.baseDamage = 90.0F;
        u.targets[0] = 2;
        u.targets[1] = 5;
        u.targets[2] = -1;
        // The targets list ends at the first -1, so two targets split 90 into 45 a hit. With none,
        // the full 90 is the base.
        assertEquals(45.0F, DamageCalc.damagePerHit(u), 0.001F);
        u.targets[0] = u.targets[1] = -1;
        assertEquals(90.0F, DamageCalc.computeBaseDamage(u), 0.001F);
    }

    @Test
    public void buffsKeepTheStrongerValueAndAreBlockedWhileStunned() {
        UnitState u = unit(true, false);
        CombatMath.applyBuff(u, 120);
        // The weaker second buff of 60 leaves the first value of 120 in place.
        CombatMath.applyBuff(u, 60);
        assertEquals(120, u.lanes[0]);
        assertEquals(343, u.lanes[1]);

        CombatMath.addShield(u, 200, 0);
        // Two shields of 200 come to 300, not 400.
        CombatMath.addShield(u, 200, 0);
        assertEquals(300, u.slots[0]);

        CombatMath.applySlow(u, 500, 0);
        // A slow of 500 also ends at 300.
        assertEquals(300, u.guardMode);

        CombatMath.raiseAiLevel(u, 50);
        // A lower level of 20 leaves the earlier 50.
        CombatMath.raiseAiLevel(u, 20);
        assertEquals(50, u.skillPower);

        UnitState stunned = unit(true, false);
        // A nonzero sortKey makes this unit stunned, so the buff and the knockdown below both
        // leave its fields as they were.
        stunned.sortKey = 30;
        CombatMath.applyBuff(stunned, 120);
        CombatMath.applyKnockdown(stunned, 180);
        assertEquals(0, stunned.lanes[0]);
        assertEquals(-90, stunned.actionPoints);
    }

    @Test
    public void knockdownAppliesOnlyOverNoneAndPushIsIgnoredDuringIt() {
        UnitState u = unit(false, false);
        CombatMath.applyKnockdown(u, 180);
        assertEquals(180, u.actionPoints);
        // A second knockdown of 240 doesn't replace the running 180.
        CombatMath.applyKnockdown(u, 240);
        assertEquals(180, u.actionPoints);
        // While knocked down, a push doesn't lift the unit.
        CombatMath.addMomentum(u, 20.0F);
        assertEquals(0.0F, u.jumpHeight, 0.0F);
    }

    @Test
    public void frontLinesAreTheNearestPlayerAndFarthestOpponentIgnoringLevel3() {
        BattleInfo.screenWidth = 1200;
        UnitState[] units = { unit(true, false), unit(true, false), unit(false, false), unit(false, false) };
        units[0].hpRatio = 400.0F;
        units[1].hpRatio = 300.0F;
        // Unit 1 stands at level 3, so its 300 is skipped and the left bound is unit 0's 400.
        units[1].levelA = 3;
        units[2].hpRatio = 700.0F;
        units[3].hpRatio = 800.0F;
        CombatMath.updateBounds(units, units.length);
        assertEquals(400.0F, CombatMath.leftBound, 0.0F);
        assertEquals(800.0F, CombatMath.rightBound, 0.0F);
    }

    @Test
    public void removingAUnitCopiesTheNextOneDownWithItsOwnArrays() {
        UnitState a = unit(true, true);
        UnitState b = unit(false, false);
        b.hp[0] = 55.0F;
        b.buffSlotA[0] = 37;
        UnitState.copyFrom(a, b);
        assertFalse(a.isPlayer);
        assertEquals(55.0F, a.hp[0], 0.0F);
        // A later change to the source leaves the copy at 55, so the copy holds arrays of its own.
        b.hp[0] = 1.0F;
        assertEquals(55.0F, a.hp[0], 0.0F);
        assertEquals(37, a.buffSlotA[0]);
    }

    /**
     * A wave unit's hit frames (frame, value) fire one at a time as its animation reaches them;
     * a hero's skill hits are held while it is shielded or guarding.
     */
    @Test
    public void hitEventsFireOnePerFrameReachedAndSkillHitsWaitOutAShield() {
        int[][][] hits = GameView.hitTable;
        int[][][][] range = GameView.rangeTable;
        int[] counts = GameView.hitCounts;
        int[][] rangeCounts = GameView.rangeCounts;
        try {
            // Unit kind 0 has hits (7, 9) at frames 3 and 5, and speedLimit is the frame reached.
            // At 2 nothing fires; at 5 each call fires one hit in order, then 0 means none are
            // left.
            GameView.hitTable = new int[][][] { { { 3, 7 }, { 5, 9 } } };
            GameView.hitCounts = new int[] { 2 };
            UnitState u = unit(false, false);
            u.speedLimit = 2;
            assertEquals(0, CombatMath.nextHitEvent(u));
            u.speedLimit = 5;
            assertEquals(7, CombatMath.nextHitEvent(u));
            assertEquals(9, CombatMath.nextHitEvent(u));
            assertEquals(0, CombatMath.nextHitEvent(u));

            GameView.rangeTable = new int[][][][] { { { { 4, 1 } } } };
            GameView.rangeCounts = new int[][] { { 1 } };
            UnitState hero = unit(true, true);
            hero.speedLimit = 4;
            // A shield in slots[0] holds the skill hit and gives -1. Once the shield is cleared
            // the hit comes out, and the peek finds no further frame.
            hero.slots[0] = 100;
            assertEquals(-1, CombatMath.takeNextHit(hero));
            hero.slots[0] = 0;
            assertEquals(0, CombatMath.takeNextHit(hero));
            assertEquals(-1, CombatMath.peekNextFrame(hero));
        } finally {
            GameView.hitTable = hits;
            GameView.hitCounts = counts;
            GameView.rangeTable = range;
            GameView.rangeCounts = rangeCounts;
        }
    }
}
