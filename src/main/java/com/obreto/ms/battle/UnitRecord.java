/*
 * Record with static helpers that work over FriendScreen.friends: copying fields between records,
 * zeroing every entry's count, and finding an entry by recordId.
 */
package com.obreto.ms.battle;

import com.obreto.ms.kr.ui.FriendScreen;

public class UnitRecord {
	public long recordId;
	public String title, subtitle, author;
	public String tags;
	public String url;
	public int level, rank, score;
	public int hp, attack, defense;
	public int count;
	public int slot;
	public long createdAt, updatedAt;
	
	public int order;
	public String note;
	public boolean locked;

	public boolean deleted;
	
	{
		// Explicitly false, matching the field default.
		deleted = false;
	}

	/**
	 * Copies from r2 into r1; url, level and locked are not assigned, so r1 keeps its own values,
	 * and string fields end up shared by reference.
	 */
	public static void copyFrom(UnitRecord r1, UnitRecord r2) {
		r1.recordId = r2.recordId;
		r1.title = r2.title;
		r1.subtitle = r2.subtitle;
		r1.author = r2.author;
		r1.tags = r2.tags;
		r1.rank = r2.rank;
		r1.score = r2.score;
		r1.hp = r2.hp;
		r1.defense = r2.defense;
		r1.attack = r2.attack;
		r1.count = r2.count;
		r1.slot = r2.slot;

		r1.createdAt = r2.createdAt;
		r1.updatedAt = r2.updatedAt;
		
		r1.deleted = r2.deleted;

		r1.order = r2.order;
		r1.note = r2.note;
		r1.portrait = r2.portrait;
		r1.followers = r2.followers;
	}

	public static void clearCounts() {
		// The size is read on each pass, so the whole current list is covered.
		for(int i=0; i<FriendScreen.friends.size(); i++) {
			FriendScreen.friends.get(i).count = 0;
		}
	}
	
	/**
	 * Linear scan that returns the first match: with ids 7, 9, 9, looking up 9 gives 1, and an
	 * absent id gives -1.
	 */
	public static int indexOfId(long id_) {
		for(int i=0; i<FriendScreen.friends.size(); i++) {
			if (FriendScreen.friends.get(i).recordId==id_) {
				return i;
			}
		}
		return -1;
	}

	/** The friend's portrait and follower count, as the friend list shows them. */
	public int portrait, followers;
}
