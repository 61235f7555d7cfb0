package com.obreto.ms.kr.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.UnitSlot;

import org.junit.Test;

import java.util.ArrayList;

/** The rules the menu screens rest on: list sorting and scrolling, the price and level tables. */
public class MenuRulesTest {

    private static UnitSlot unit(int grade, int star, int type) {
        UnitSlot u = new UnitSlot();
        u.grade = grade;
        u.starLevel = star;
        u.unitType = type;
        return u;
    }

    private static RosterSorter identity(int n) {
        RosterSorter list = new RosterSorter();
        list.sortLimit = n;
        list.size = n;
        list.order = new int[n];
        for (int i = 0; i < n; i++) {
            list.order[i] = i;
        }
        return list;
    }

    @Test
    public void rosterSortsByGradeThenFlipsOnTheSameKey() {
        BattleSettings data = new BattleSettings();
        data.units = new ArrayList<UnitSlot>();
        data.units.add(unit(1, 3, 5));
        data.units.add(unit(3, 1, 2));
        data.units.add(unit(1, 5, 9));
        RosterSorter list = identity(3);
        list.sortMode = 0;
        list.sortRoster(data);
        assertArrayEquals(new int[] {1, 2, 0}, list.order);
        list.sortOrders[0] = 1;
        list.sortRoster(data);
        assertArrayEquals(new int[] {0, 2, 1}, list.order);
        list.sortMode = 2;
        list.sortOrders[2] = 1;
        list.sortRoster(data);
        assertArrayEquals(new int[] {1, 0, 2}, list.order);
    }

    @Test
    public void modesPastTheUnitKeysKeepTheBuiltOrder() {
        RosterSorter list = identity(3);
        list.order = new int[] {2, 1, 0};
        list.sortMode = 6;
        list.sortRoster(new BattleSettings());
        assertArrayEquals(new int[] {2, 1, 0}, list.order);
    }

    @Test
    public void scrollLimitCoversTheRowsBeyondTheView() {
        RosterSorter list = identity(10);
        RosterSorter.setRange(list, 4, 300, 128.0F, 125.0F);
        list.scores[0] = 999.0F;
        list.computeScrollBounds();
        assertEquals(3 * 125 - 300, list.scores[1], 0.0F);
        assertEquals(list.scores[1], list.scores[0], 0.0F);
        RosterSorter.removeAt(list, 0);
        assertEquals(9, list.sortLimit);
        assertEquals(1, list.order[0]);
    }

    @Test
    public void pulseGrowsForFiveTicksAndReturns() {
        assertEquals(1.0F, Easing.pulse(0, 0.03F), 1e-6F);
        assertEquals(1.15F, Easing.pulse(5, 0.03F), 1e-6F);
        assertEquals(1.0F, Easing.pulse(10, 0.03F), 1e-6F);
    }

    @Test
    public void tablesHoldTheirRows() {
        assertEquals(0, GameConfig2.tierTable[GameConfig2.tierTable.length - 1][1]);
        assertEquals(GameConfig2.transcendRates.length, GameConfig2.transcendLevels.length);
        assertEquals(8, TrainingConfig.donationGoals.length);
        assertEquals(60, TrainingConfig.trainTimes[0]);
        assertEquals(PriceTables.getEntry(0, 1), PriceTables.link(0, 1));
    }
}
