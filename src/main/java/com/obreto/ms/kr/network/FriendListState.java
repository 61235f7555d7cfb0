package com.obreto.ms.kr.network;

import com.obreto.ms.battle.UnitRecord;

import java.util.ArrayList;

/**
 * The friend lists under the names the friend replies use, with the follow-ups those replies ask
 * for. It is never made. The lists are FriendScreen's, handed over when the screen makes them:
 * recommended is the friend list (type 20: FriendScreen.friends, with the cookie times) and
 * friends the players found or recommended (type 21: FriendScreen.recommended, which a follow
 * marks).
 */
public final class FriendListState {
	public static ArrayList<UnitRecord> recommended, friends;
	/** A recommended player was invited (removal of the entry), or the list is to be read again. */
	public static boolean removePending, reloadPending;
	/** The reply asks for the send request, or for the token list (friend list reply, type 21). */
	public static boolean sendPending, tokenListPending;

	private FriendListState() {
	}
}
