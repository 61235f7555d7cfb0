package com.obreto.ms.kr.ui;

/**
 * Per hero row: how many of its four collection slots are filled. A slot of 0 is empty; count 1
 * marks the set as already claimed.
 */
public class GuildCounters {
    public int[] slots = new int[4];
    public int count;
}
