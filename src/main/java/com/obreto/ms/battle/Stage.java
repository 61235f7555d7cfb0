package com.obreto.ms.battle;

import java.util.ArrayList;

public class Stage {
	private String title = "";
	private int width = 0;
	private int height = 0;
	private int roomLimit = 0;
	private int stage = 0;
	private long startTime;
	private ArrayList<Squad> rooms = new ArrayList<Squad>();

	public void setTitle(String titleValue) {
		title = titleValue;
	}

	public String getTitle() {
		return title;
	}

	public void setWidth(int widthValue) {
		width = widthValue;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int heightValue) {
		height = heightValue;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Stores the reference, not a copy. roomLimit is not checked here.
	 */
	public void addRoom(Squad roomValue) {
		rooms.add(roomValue);
	}

	public Squad getRoom(int i) {
		return rooms.get(i);
	}

	public void removeRoom(int i) {
		rooms.remove(i);
	}

	/**
	 * startTime becomes -1 here, while a new Stage starts at 0. The Squad objects are only dropped
	 * from the list, not reset.
	 */
	public void clearAll() {
		title = "";
		width = 0;
		height = 0;
		roomLimit = 0;
		stage = 0;
		startTime = -1;
		rooms.clear();
	}

	public int getRoomCount() {
		return rooms.size();
	}

	public void setRoomLimit(int countValue) {
		roomLimit = countValue;
	}

	public int getRoomLimit() {
		return roomLimit;
	}

	public void setStage(int stageValue) {
		stage = stageValue;
	}

	/**
	 * Sums getRank over all rooms. For example, ranks 2, 2 and 3 give 7, and no rooms give 0.
	 */
	public int getTotalValue() {
		int total = 0;

		for (int i = 0; i < this.getRoomCount(); ++i) {
			Squad room = this.getRoom(i);
			total += room.getRank();
		}

		return total;
	}

	public int getStage() {
		return stage;
	}

	public void setStartTime(long timeValue) {
		startTime = timeValue;
	}

	public long getStartTime() {
		return startTime;
	}

	// The names the guild war calls the squad list by: how many squads, and squad i.
	public int getRank() {
		return getRoomCount();
	}

	public Squad setRank(int i) {
		return getRoom(i);
	}

	public String getLabel() {
		return getTitle();
	}

	public long getTimestamp() {
		return getStartTime();
	}

	/** The guild war battle levels its soldiers by the guild's level. */
	public int getCursor() {
		return getWidth();
	}

	// The guild chat's names: the side's guild id and its member i.
	public long getId() {
		return getStartTime();
	}

	public Squad getMember(int i) {
		return getRoom(i);
	}
}
