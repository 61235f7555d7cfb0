/*
 * Mutable holder of seven int values; copy overwrites every field of one instance with another's.
 */
package com.obreto.ms.kr.ui;

public class Snapshot {
    
    /**
     * Both arguments must be non-null; afterwards dst equals src field by field, and the two
     * objects stay separate.
     */
    public static void copy(Snapshot dst, Snapshot src) {
        dst.exp = src.exp;
        dst.gold = src.gold;
        dst.dropType = src.dropType;
        dst.dropValue = src.dropValue;
        dst.bonusType = src.bonusType;
        dst.bonusValue = src.bonusValue;
        dst.badge = src.badge;
    }

    public int exp;
    public int gold;
    public int dropType;
    public int dropValue;
    public int bonusType;
    public int bonusValue;
    public int badge;
}
