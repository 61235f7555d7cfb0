/*
 * A plain public-field record for one ranking row, with no behaviour of its own.
 */
package com.obreto.ms.kr.ui;

public class RankingRecord {

    public int rank;

    public String iconKey;

    public String name;

    public int level;

    public int score;

    public long startTime;

    public long endTime;
}
