package com.obreto.ms.kr.ui;

/**
 * 20칸 슬롯 테이블.
 */
public class TextSlotTable {

    public String[] names;

    public int[] ids;

    public int[] amounts;

    public int count;

    public int limit;

    public int current;

    public int[] flags;

    public String label;

    /**
     * All four arrays are fixed at 20 entries. count, limit and current are not checked against
     * that size.
     */
    public TextSlotTable() {
        this.names = new String[20];
        this.ids = new int[20];
        this.amounts = new int[20];
        this.flags = new int[20];
    }

    /**
     * The level of a progress entry; the game's progress tables (GameView.unitSlots, skillSlots,
     * missions, ...) keep a level and a count per entry.
     */
    public int level;
}
