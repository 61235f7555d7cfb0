package com.obreto.ms.battle;

/*
 * The game's utility class under the name the shop handler uses: all of it stands in MathUtil.
 */
public class ValueUtil extends MathUtil {
}
