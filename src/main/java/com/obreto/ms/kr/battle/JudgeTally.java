/*
 * Holds a list of IntRect notes and counts of how many of them judge to results 0, 1 and 2.
 * tallyJudgments rebuilds the three counts from the notes through DamageCalc, and merge joins two
 * tallies and sums their counts. resetState clears streak, progress and flagged but leaves the
 * counts alone.
 */
package com.obreto.ms.kr.battle;

/**
 * Collection of notes and the per-result counts derived from them.
 */
public class JudgeTally {

    public int     id;
    public int     size;
    public IntRect[] notes;
    public int     firstCount, secondCount, thirdCount;

    public int      streak;
    public float    progress;
    public boolean  flagged;

    public static void resetState(JudgeTally jt) {
        jt.streak   = 0;
        jt.progress = 0;
        jt.flagged  = false;
    }

    public static JudgeTally merge(JudgeTally a, JudgeTally b) {
        JudgeTally out = new JudgeTally();
        // a's notes come first, then b's, each copied into a fresh IntRect; id, streak, progress
        // and flagged keep their defaults.
        out.size = a.size + b.size;
        out.notes = new IntRect[out.size];

        for (int k = 0; k < out.size; ++k) {
            out.notes[k] = new IntRect();
            if (k < a.size) IntRect.copyFrom(out.notes[k], a.notes[k]);
            else            IntRect.copyFrom(out.notes[k], b.notes[k - a.size]);
        }

        out.firstCount  = a.firstCount  + b.firstCount;
        out.secondCount = a.secondCount + b.secondCount;
        out.thirdCount  = a.thirdCount  + b.thirdCount;
        return out;
    }

    public static void tallyJudgments(JudgeTally jt) {
        // The counts are rebuilt from zero on every call.
        jt.firstCount = jt.secondCount = jt.thirdCount = 0;

        for (int i = 0; i < jt.size; i++) {
            // Notes with x from 1000 to 1999 are skipped, except 1004. For x of 2000 or more the
            // value is y % 1000 and flipped is set; 1004 takes height; otherwise x itself is used.
            if (jt.notes[i].x < 1000 || jt.notes[i].x >= 2000 || jt.notes[i].x == 1004) {
                boolean flipped;
                int val;
                if (jt.notes[i].x >= 2000) {
                    flipped = true;
                    val     = jt.notes[i].y % 1000;
                } else if (jt.notes[i].x == 1004) {
                    val     = jt.notes[i].height;
                    flipped = false;
                } else {
                    val     = jt.notes[i].x;
                    flipped = false;
                }
                boolean canFlip = DamageCalc.isMidRange(val);
                int index       = DamageCalc.toIndex(val, flipped);
                int level       = DamageCalc.normalizeLevel(canFlip, index, jt.notes[i].width, flipped);

                // When neither canFlip nor flipped holds, the note's own y picks the counter;
                // results other than 0, 1 or 2 are not counted.
                switch (!canFlip && !flipped ? jt.notes[i].y : DamageCalc.baseBonus(index, canFlip, jt.notes[i].width, flipped, level)) {
                    case 0:  ++jt.firstCount;  break;
                    case 1:  ++jt.secondCount; break;
                    case 2:  ++jt.thirdCount;  break;
                    default: break;
                }
            }
        }
    }

    public static void initAll(JudgeTally[] jt) {
        for (int i = 0; i < jt.length; ++i) {
            // Replaces every element, so any existing tallies are discarded.
            jt[i] = new JudgeTally();
        }
    }
}
