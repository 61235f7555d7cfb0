/*
 * Integer rectangle filled from four packed ints in a byte array or copied field by field from
 * another instance.
 */
package com.obreto.ms.kr.battle;

import com.obreto.ms.battle.MathUtil;

public class IntRect {
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Reads 16 bytes: x at offset, y at offset+4, width at offset+8 and height at offset+12.
     */
    public static void readFrom(IntRect dst, byte[] source, int offset) {
        dst.x = MathUtil.readInt(source, offset);
        offset += 4;
        dst.y = MathUtil.readInt(source, offset);
        offset += 4;
        dst.width = MathUtil.readInt(source, offset);
        offset += 4;
        dst.height = MathUtil.readInt(source, offset);
    }

    public static void copyFrom(IntRect dst, IntRect source) {
        dst.x = source.x;
        dst.y = source.y;
        dst.width = source.width;
        dst.height = source.height;
    }
}
