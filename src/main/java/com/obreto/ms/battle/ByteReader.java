package com.obreto.ms.battle;

/*
 * The game's utility class under the name some files use: all of it stands in MathUtil.
 */
public class ByteReader extends MathUtil {
}
