package com.obreto.ms.battle;

import com.obreto.ms.kr.ui.NpcOption;

/**
 * The records of the game tables and progress tables that GameView holds, with the fields their
 * readers use.
 */
public class TableRecords {

    /** The sub-missions of one chapter (quest cell column 0 to 2 of BattleSettings.cellGrid). */
    public static class ChapterQuests {
        public int questCount;
        public NpcOption[] quests = new NpcOption[3];

        public ChapterQuests() {
            for (int i = 0; i < quests.length; i++) {
                quests[i] = new NpcOption();
            }
        }
    }

    /**
     * The stat curves of one captain: base and step of attack, health and cost (UpgradeCurve),
     * bonus base, step and skill time limit. The title's captain choice shows them as attack (BB
     * shot), maximum dog chew (cost) and HQ health; the limits row is the bonus row.
     */
    public static class CaptainStats {
        public int[] attackValues = new int[2], healthValues = new int[2], costValues = new int[2],
                bonusValues = new int[3];
        public int[] attack = attackValues, hqHp = healthValues, maxChew = costValues, limits = bonusValues;
    }

    /** A character slot of the login reply: four stats and a rank. */
    public static class CharacterSlot {
        public int[] stats = new int[4];
        public int rank;
    }

    /** A PvP card slot: its cost and stage. */
    public static class CardState {
        public int cost, stage;
    }

    /** A dialog step's collected entries and whether its reward was claimed (1). */
    public static class DialogStep {
        public int[] collected = new int[10];
        public int claimed;
    }

    /** A slot of the event stage HUD that unlocks (unlockFlag > 0). */
    public static class SlotDef {
        public int unlockFlag;
    }

    /** The result code of the running battle's finish reply; -1 until it comes. */
    public static class BattleResult {
        public int code = -1;
    }

    /** A clock in whole seconds. */
    public static class Clock {
        public int ticks;
    }

    /** Achievements: the stage groups whose boss was beaten, by kind. */
    public static class AchievementTracker {
        public final int[][] records = new int[64][3];

        public void record(int group, int kind) {
            records[group][kind]++;
        }

        public void handleButton(int id) {
        }
    }

    /** Allocates count records of a table. */
    static <T> T[] fill(T[] table, java.util.function.Supplier<T> make) {
        for (int i = 0; i < table.length; i++) {
            table[i] = make.get();
        }
        return table;
    }
}
