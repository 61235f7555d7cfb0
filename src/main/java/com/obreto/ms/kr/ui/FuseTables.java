package com.obreto.ms.kr.ui;

/** {first, last} frame of the rune fusion animation's three parts: gather, fuse, result. */
public class FuseTables {
    public static final int[][] frameTable = {{0, 29}, {30, 59}, {60, 89}};
}
