package com.obreto.ms.kr.ui;

/** The guild raid panel: where each member's attack effect plays, and the stat labels. */
public class RaidLayout {
    public static final String[] attackLabels = {"공격력", "Attack"};
    public static final String[] hpLabels = {"체력", "HP"};
    /** Offsets of the six attack effects, three to a row. */
    public static final float[][] attackerPositions = new float[6][2];

    static {
        for (int i = 0; i < attackerPositions.length; i++) {
            attackerPositions[i][0] = 40 + i % 3 * 90;
            attackerPositions[i][1] = 40 + i / 3 * 60;
        }
    }
}
