package com.obreto.ms.kr.data;

/** One row of the toy menu's ranking: place, avatar, name, the mode played and the score. */
public class RankingEntry {
	public int rank;
	public int avatarIndex;
	public String name;
	public int mode;
	public int score;
}
