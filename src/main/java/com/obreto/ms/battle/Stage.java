package com.obreto.ms.battle;

import com.obreto.ms.kr.battle4.PlayerProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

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

	/**
	 * The guild war's record (the server's answer to type 210, NetworkState.recordData) fills the
	 * two sides, own guild first: each guild's name, level, division, mark, points and id, and its
	 * members by field cell ("pos"), each a PlayerProfile record with its flags, frozen state and id.
	 */
	public static void readRecord(Stage[] sides, String record) {
		try {
			JSONArray guilds = new JSONObject(record).getJSONArray("guilds");
			Stage[] parsed = new Stage[sides.length];
			for (int side = 0; side < guilds.length() && side < sides.length; side++) {
				JSONObject guild = guilds.getJSONObject(side);
				Stage stage = new Stage();
				parsed[side] = stage;
				stage.clearAll();
				stage.setTitle(guild.getString("name"));
				stage.setWidth(guild.getInt("level"));
				stage.setHeight(guild.getInt("division"));
				stage.setRoomLimit(guild.getInt("mark"));
				stage.setStage(guild.getInt("point"));
				stage.setStartTime(guild.getLong("idx"));
				JSONArray members = guild.getJSONArray("members");
				for (int i = 0; i < members.length(); i++) {
					JSONObject member = members.getJSONObject(i);
					PlayerProfile profile = new PlayerProfile();
					PlayerProfile.reset(profile);
					PlayerProfile.fromJson(profile, member.toString());
					Squad squad = new Squad();
					squad.setTitle(profile.name);
					squad.setLevel(profile.level);
					squad.setExp(profile.profileNum);
					squad.setCursor(member.getInt("pos"));
					squad.setRank(member.getInt("flag"));
					squad.setCount(member.getInt("frozen"));
					squad.setTimestamp(member.getLong("idx"));
					for (int slot = 0; slot < 6; slot++)
						squad.setUnit(slot, profile.slots[slot]);
					squad.setLeader(profile.extraSlot);
					stage.addRoom(squad);
				}
			}
			for (int side = 0; side < parsed.length; side++)
				if (parsed[side] != null)
					sides[side].copyFrom(parsed[side]);
		} catch (Exception e) {
			System.err.println("war record: " + e);
		}
	}

	private void copyFrom(Stage other) {
		title = other.title;
		width = other.width;
		height = other.height;
		roomLimit = other.roomLimit;
		stage = other.stage;
		startTime = other.startTime;
		rooms.clear();
		rooms.addAll(other.rooms);
	}
}
