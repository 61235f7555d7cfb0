package com.obreto.ms.kr.network;

import com.obreto.ms.kr.ui.FriendScreen;

/**
 * The friend lists (FriendScreen's static lists) under the name the friend replies use, with the
 * follow-ups those replies ask for. It is never made.
 */
public final class FriendListState extends FriendScreen {
	/** A recommended player was invited (removal of the entry), or the list is to be read again. */
	public static boolean removePending, reloadPending;
	/** The reply asks for the send request, or for the token list (friend list reply, type 21). */
	public static boolean sendPending, tokenListPending;

	private FriendListState() {
		super(null);
	}
}
