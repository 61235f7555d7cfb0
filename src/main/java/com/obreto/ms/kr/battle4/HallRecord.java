package com.obreto.ms.kr.battle4;

/**
 * One arena hall-of-fame / replay record: the match (id, when, how long), the two players, the
 * ranking values and the replay data, and the card it is shown with in the arena list.
 */
public class HallRecord {
	public long id;
	public long index;
	public long timestamp;
	public long totalTime;
	public String name;
	public String text;
	public String label;
	public long ownerId;
	public String opponentName;
	public int rank;
	public long values;
	public int recordType;
	public int points;
	public int streak;
	public int shape;
	public int kind;
	public int star;
	public int grade;
}
