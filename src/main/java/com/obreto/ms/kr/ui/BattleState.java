package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.SlotDataStore;
import com.obreto.ms.battle.Squad;

import java.util.ArrayList;

/*
 * The guild war's shared state that the server's replies fill (ResponseHandler): the two squads
 * (own and rival), the match cards, the pending attack/defence choices and the per-slot table.
 */
public class BattleState {
    /** Slot numbers in the per-slot reply are 1-based; this many slots are kept. */
    public static final int SLOT_COUNT = 8;

    public static int mode;
    public static int selectedSlot;
    public static int pendingSlot = -1;
    public static int pendingIndex = -1;
    public static boolean pendingAttack;
    public static boolean pendingDefense;
    public static boolean refreshed;
    public static Squad[] slots = { new Squad(), new Squad() };
    public static ArrayList<SlotDataStore> slotList = new ArrayList<SlotDataStore>();
    public static int[] levels = new int[SLOT_COUNT];
    public static int[] hps = new int[SLOT_COUNT];
    public static int[] atks = new int[SLOT_COUNT];
    public static int[] starts = new int[SLOT_COUNT];
    public static int[] ends = new int[SLOT_COUNT];
    public static String[] names = new String[SLOT_COUNT];
    public static String[] titles = new String[SLOT_COUNT];
}
