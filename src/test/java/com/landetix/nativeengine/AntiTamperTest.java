/*
 * Pairs a store call with a verify call for BattleSettings, UnitData and UnitSlot. Each verify
 * passes right after its store and fails once a covered field changes without a new store. A
 * second test runs a battle stage's validateData against the shared save data on a started game.
 * It expects no dialog while the check holds, and a dialog once it fails.
 */
package com.landetix.nativeengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.BattleStage;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.start.Device;

import org.junit.Test;

/** The checksums the game stores beside its values agree on re-check until a value changes. */
public class AntiTamperTest extends Device {

    @Test
    public void storedChecksumsHoldUntilAValueChanges() {
        BattleSettings save = new BattleSettings();
        save.speedBoost[0] = 12;
        BattleSettings.saveEncoded(save);
        assertTrue(BattleSettings.verifyEncoded(save));
        // Changing the value without calling saveEncoded again is what makes the stored checksum
        // disagree.
        save.speedBoost[0] = 99;
        assertFalse(BattleSettings.verifyEncoded(save));

        UnitData unit = new UnitData();
        unit.base = 5;
        UnitData.updateChecksum(unit);
        assertTrue(UnitData.isChecksumValid(unit));
        // bonus was not set before updateChecksum, so the failure shows the checksum covers bonus
        // as well as base.
        unit.bonus = 7;
        assertFalse(UnitData.isChecksumValid(unit));

        UnitSlot slot = new UnitSlot();
        slot.uid = 1234567890123L;
        slot.starLevel = 3;
        UnitSlot.encodeState(slot);
        assertTrue(UnitSlot.isEncodedValid(slot));
        slot.starLevel = 4;
        assertFalse(UnitSlot.isEncodedValid(slot));
    }

    @Test
    public void aChangedSaveFailsTheStageEndCheckWithTheGameError() {
        start(MainActivity.class);
        BattleStage stage = new BattleStage(view);
        // as the login stores them: a team of one hero, and the player's stats
        UnitSlot hero = new UnitSlot();
        hero.starLevel = 2;
        UnitSlot.encodeState(hero);
        GameView.saveData.ownedUnits.add(hero);
        // The first team slot holds owned unit 0, the hero just added; -1 marks the other two
        // slots as empty.
        GameView.saveData.teamSlots = new int[] { 0, -1, -1 };
        GameView.saveData.hitBonus[GameView.saveData.activeIndex] = 40;
        BattleSettings.saveEncoded(GameView.saveData);
        assertTrue(stage.validateData());
        // idle runs queued main-thread work, so any dialog the check requested would already be
        // showing.
        idle();
        assertNull(topDialog());
        GameView.saveData.hitBonus[GameView.saveData.activeIndex] = 41;
        assertFalse(stage.validateData());
        idle();
        assertNotNull("requestScene(10000) shows the game error", topDialog());
        // saveData is static, so a fresh object keeps the altered hit bonus from reaching later
        // tests.
        GameView.saveData = new BattleSettings();
    }
}
