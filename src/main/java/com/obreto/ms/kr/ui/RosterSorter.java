package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.UnitSlot;

import java.util.ArrayList;

/**
 * A scrolling grid over one of the player's lists. order holds indices into the list, in display
 * order; the first sortLimit of them are entries and size cells are shown (entries plus empty
 * cells). scores is the scroll state that LevelUtils.stepSpring moves: position, limit, speed and
 * target.
 */
public class RosterSorter {
    public int[] order = new int[0];
    public int sortLimit;
    public int size;
    public int cursor = -1;
    public int selected = -1;
    public float[] scores = new float[4];
    /** Cell width and height. */
    public float[] bounds = new float[2];
    /** Cells per row. */
    public int rangeStart = 1;
    /** Height of the visible area. */
    public int rangeEnd;
    /** Sort key: 0 grade, 1 star level, 2 kind; other modes keep the order as built. */
    public int sortMode;
    /** Per sort key: 0 highest first, 1 lowest first. */
    public int[] sortOrders = new int[8];
    public boolean dragging;
    public boolean dirty;
    public boolean hidden;

    public static void setRange(RosterSorter list, int columns, int viewHeight, float cellWidth, float cellHeight) {
        list.rangeStart = columns;
        list.rangeEnd = viewHeight;
        list.bounds[0] = cellWidth;
        list.bounds[1] = cellHeight;
    }

    public static void init(RosterSorter list, int columns, int viewHeight, float cellWidth, float cellHeight) {
        setRange(list, columns, viewHeight, cellWidth, cellHeight);
    }

    /** Drops entry index from order; the entries after it move up one. */
    public static void removeAt(RosterSorter list, int index) {
        for (int i = index; i + 1 < list.sortLimit; i++) {
            list.order[i] = list.order[i + 1];
        }
        list.sortLimit--;
    }

    /** Sets the scroll limit from the rows that size cells take, and keeps the position inside. */
    public void computeScrollBounds() {
        int rows = (size + rangeStart - 1) / rangeStart;
        scores[1] = Math.max(0.0F, rows * bounds[1] - rangeEnd);
        if (scores[0] > scores[1]) {
            scores[0] = scores[1];
        }
        if (scores[0] < 0.0F) {
            scores[0] = 0.0F;
        }
    }

    public void layout() {
        computeScrollBounds();
    }

    public void reset() {
        computeScrollBounds();
    }

    /** Back to the top of the list. */
    public void resetScrollBounds() {
        scores[0] = 0.0F;
        scores[2] = 0.0F;
        scores[3] = 0.0F;
        computeScrollBounds();
    }

    public void resetScroll() {
        resetScrollBounds();
    }

    /**
     * Sorts the first sortLimit entries of order by the key of sortMode over the player's units;
     * equal keys keep their order. Modes past 2 leave the order as built.
     */
    public void sortRoster(BattleSettings data) {
        if (sortMode > 2 || data == null || data.units == null) {
            return;
        }
        final ArrayList<UnitSlot> units = data.units;
        final boolean lowestFirst = sortOrders[sortMode] == 1;
        for (int i = 1; i < sortLimit; i++) {
            int moving = order[i];
            int j = i - 1;
            while (j >= 0 && comesBefore(units, moving, order[j], lowestFirst)) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = moving;
        }
    }

    public void sort(BattleSettings data) {
        sortRoster(data);
    }

    public void attach(BattleSettings data) {
        sortRoster(data);
    }

    private boolean comesBefore(ArrayList<UnitSlot> units, int a, int b, boolean lowestFirst) {
        if (a < 0 || b < 0 || a >= units.size() || b >= units.size()) {
            return false;
        }
        int ka = key(units.get(a));
        int kb = key(units.get(b));
        return lowestFirst ? ka < kb : ka > kb;
    }

    private int key(UnitSlot unit) {
        switch (sortMode) {
            case 0:
                return unit.grade * 1000 + unit.starLevel;
            case 1:
                return unit.starLevel * 1000 + unit.grade;
            default:
                return unit.unitType % 1000;
        }
    }
}
