/*
 * Holds a unit's counters and flags plus a checksum computed natively over base, bonus and scale,
 * so a later check can tell whether those three changed since the last update.
 */
package com.obreto.ms.battle;

import com.landetix.nativeengine.NativeUtils;

public class UnitData
{
    public long lastUpdate;
    public int base;
    public int bonus;
    public float scale;
    
    public int count;
    public int total;
    public boolean dirty;
    
    public boolean locked;
    public boolean visible;

    // Checksum field for integrity
    private int checksum;
    
    /**
     * Argument order is source then destination, the reverse of RecordData.copyFrom. The checksum
     * is copied together with the fields it covers.
     */
    public static void copyFrom(UnitData src, UnitData dst)
    {
    	dst.lastUpdate = src.lastUpdate;
        dst.base = src.base;
        dst.bonus = src.bonus;
        dst.scale = src.scale;
        dst.count = src.count;
        dst.total = src.total;
        dst.dirty = src.dirty;
        dst.locked = src.locked;
        dst.visible = src.visible;
        dst.dead = src.dead;
        dst.checksum = src.checksum;
    }
    
    
    /**
     * Call after any change to base, bonus or scale. Scale is truncated, so 1.0 and 1.9 give the
     * same input.
     */
    public static void updateChecksum(UnitData unit)
    {
        unit.checksum = NativeUtils.SetEncode3(unit.base, unit.bonus, (int) unit.scale);
    }

    /**
     * True only when the stored value matches a fresh encoding of the current base, bonus and
     * truncated scale.
     */
    public static boolean isChecksumValid(UnitData unit)
    {
        return unit.checksum == NativeUtils.SetEncode3(unit.base, unit.bonus, (int) unit.scale);
    }

    /** Set while the rune stands in one of the second rune grids (BattleSettings.midSlots / gridB). */
    public boolean dead;
}
