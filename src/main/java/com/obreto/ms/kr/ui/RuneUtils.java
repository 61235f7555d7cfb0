package com.obreto.ms.kr.ui;

/** The rune grid helpers under the name the rune screen uses (LevelUtils). */
public class RuneUtils extends LevelUtils {
}
