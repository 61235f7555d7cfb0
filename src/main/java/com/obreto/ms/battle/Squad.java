/*
 * Holds one squad's title, level, rank, exp, count, timestamp, cursor and label, plus a leader,
 * six unit slots and three min, max and bonus values. The constructor creates the leader and unit
 * UnitSlot objects once. setUnit, setLeader and copyFrom then copy into those objects through
 * UnitSlot.copyFrom and never replace them, so a reference taken from getUnit or getLeader keeps
 * pointing at this squad's slot.
 */
package com.obreto.ms.battle;

public class Squad {
	private String title;
	private int level;
	private int rank;
	private int exp;
	private int cursor;
	private UnitSlot leader;
	private UnitSlot[] units;
	private int count;
	private long timestamp;
	private String label;
	private int[] maxValues;
	private int[] minValues;
	private int[] bonuses;

	public void setLabel(String labelValue) {
		label = labelValue;
	}

	public String getLabel() {
		return label;
	}

	public void setCursor(int cursorValue) {
		cursor = cursorValue;
	}

	public int getCursor() {
		return cursor;
	}

	public Squad() {
		title = "";
		level = 0;
		// A new squad starts at rank 2, not 0.
		rank = 2;
		exp = 0;
		// -1 marks that no cursor position is set.
		cursor = -1;
		units = new UnitSlot[6];
		leader = new UnitSlot();

		for (int i = 0; i < 6; ++i) {
			units[i] = new UnitSlot();
		}

		count = 0;
		minValues = new int[3];
		maxValues = new int[3];
		bonuses = new int[3];

		// Only minValues start at -1; maxValues and bonuses stay 0.
		for (int i = 0; i < 3; ++i) {
			minValues[i] = -1;
		}

	}

	public void setTitle(String titleValue) {
		title = titleValue;
	}

	public String getTitle() {
		return title;
	}

	public void setLevel(int levelValue) {
		level = levelValue;
	}

	public int getLevel() {
		return level;
	}

	public void setRank(int rankValue) {
		rank = rankValue;
	}

	public int getRank() {
		return rank;
	}

	/**
	 * Valid indexes are 0 to 5. Any other index throws ArrayIndexOutOfBoundsException before
	 * anything is copied.
	 */
	public void setUnit(int indexValue, UnitSlot unitValue) {
		UnitSlot cardValue = units[indexValue];
		UnitSlot.copyFrom(cardValue, unitValue);
	}

	public UnitSlot getUnit(int indexValue) {
		return units[indexValue];
	}

	public void setLeader(UnitSlot cardValue) {
		UnitSlot.copyFrom(leader, cardValue);
	}

	public UnitSlot getLeader() {
		return leader;
	}

	public void setExp(int expValue) {
		exp = expValue;
	}

	public int getExp() {
		return exp;
	}

	public void setCount(int countValue) {
		count = countValue;
	}

	public int getCount() {
		return count;
	}

	public void setTimestamp(long timestampValue) {
		timestamp = timestampValue;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * The max, min and bonus setters and getters each take an index from 0 to 2.
	 */
	public void setMaxValue(int indexValue, int valueValue) {
		maxValues[indexValue] = valueValue;
	}

	public int getMaxValue(int indexValue) {
		return maxValues[indexValue];
	}

	public void setMinValue(int indexValue, int valueValue) {
		minValues[indexValue] = valueValue;
	}

	public int getMinValue(int indexValue) {
		return minValues[indexValue];
	}

	public void setBonus(int indexValue, int valueValue) {
		bonuses[indexValue] = valueValue;
	}

	public int getBonus(int indexValue) {
		return bonuses[indexValue];
	}

	/**
	 * Label and cursor are not copied, so they keep this squad's own values. Slots are copied one
	 * by one into the existing objects.
	 */
	public void copyFrom(Squad otherSquad) {
		title = otherSquad.title;
		level = otherSquad.level;
		rank = otherSquad.rank;

		for (int i = 0; i < 6; ++i) {
			UnitSlot.copyFrom(units[i], otherSquad.units[i]);
		}

		UnitSlot.copyFrom(leader, otherSquad.leader);
		exp = otherSquad.exp;
		count = otherSquad.count;
		timestamp = otherSquad.timestamp;

		for (int i = 0; i < 3; ++i) {
			maxValues[i] = otherSquad.maxValues[i];
			minValues[i] = otherSquad.minValues[i];
			bonuses[i] = otherSquad.bonuses[i];
		}

	}

	/** The member's name, as the guild chat writes it. */
	public String getName() {
		return getLabel();
	}
}
