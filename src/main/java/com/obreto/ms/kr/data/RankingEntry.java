package com.obreto.ms.kr.data;

/**
 * One row of the toy menu's ranking (the toy ranking's answer, type 112): place, the player's id,
 * avatar, name, the mode played (0 one-button, else three-button) and the score.
 */
public class RankingEntry {
	public int rank;
	public long id;
	public int avatarIndex;
	public String name;
	public int mode;
	public int score;
}
