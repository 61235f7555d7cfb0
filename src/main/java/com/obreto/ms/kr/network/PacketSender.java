/*
 * Static senders for game requests, each handing its values to a NetworkRequests call with one
 * shared NetClient. The constructor builds that client with buffer size 200 and queue limit 20,
 * starts a RequestThread over it and the dispatcher, and zeroes the heartbeat counter. Each
 * construction replaces the client, so the senders need one to have run. storeFormation and
 * storeReserve send nothing themselves: they keep values in static arrays and hand a key to the
 * client, while tickHeartbeat sends a poll on a countdown.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;

public class PacketSender {
	public static NetClient client;
	/**
	 * Filled by storeReserve and passed to client.setReserveSlots.
	 */
	static int[] reserveSlots = new int[3];
	/**
	 * Counts the calls left before tickHeartbeat polls again.
	 */
	public static int tachikoma;
	/**
	 * Holds the four values kept by storeFormation.
	 */
	public static int[] formationSlots = new int[4];
	GameView gameState;
	PacketDispatcher connection;
	RequestThread handler;
	public static int timeout = 300000;

	public PacketSender(GameView theMsView, PacketDispatcher theConn) {
		gameState = theMsView;
		connection = theConn;
		client = new NetClient();
		client.setBufferSize(200);
		client.setQueueLimit(20);
		handler = new RequestThread(connection, client);
		tachikoma = 0;
	}

	public static void sendHeartbeat() {
		NetworkRequests.sendLogout(client);
	}

	public static void sendText(String text) {
		NetworkRequests.sendStatus(client, text);
	}

	public static void sendTimestamp(long time) {
		NetworkRequests.sendTimestampValue(client, time);
	}

	public static void sendPair(int num1, int num2) {
		NetworkRequests.sendIntPair(client, num1, num2);
	}

	public static void sendQuad(int num1, int num2, int num3, int num4) {
		NetworkRequests.sendQuadValues(client, num1, num2, num3, num4);
	}

	/**
	 * Sends nothing: the four values stay in formationSlots, and this call passes only lastKey to
	 * client.setFormationIndex.
	 */
	public static void storeFormation(int num1, int num2, int num3, int num4, int lastKey) {
		formationSlots[0] = num1;
		formationSlots[1] = num2;
		formationSlots[2] = num3;
		formationSlots[3] = num4;
		client.setFormationIndex(lastKey);
	}

	public static void sendRequestB() {
		NetworkRequests.sendSnapshot(client);
	}

	public static void sendUnitMove(int num1, int num2) {
		NetworkRequests.sendPairMessage(client, num1, num2);
	}

	public static void sendSelect(int unitIndex) {
		NetworkRequests.sendDropIndex(client, unitIndex);
	}

	public static void sendCancel() {
		NetworkRequests.sendRecovery(client);
	}

	public static void sendSlot(int point) {
		NetworkRequests.sendSlotIndex(client, point);
	}

	public static void sendConfirm() {
		NetworkRequests.sendConfirmation(client);
	}

	public static void sendTimeSync(long time) {
		NetworkRequests.sendTimeValue(client, time);
	}

	public static void sendReady() {
		NetworkRequests.sendPending(client);
	}

	public static void sendStart() {
		NetworkRequests.sendStop(client);
	}

	public static void sendValue(int value) {
		NetworkRequests.sendCountIndex(client, value);
	}

	public static void sendRefresh() {
		NetworkRequests.sendRetry(client);
	}

	public static void sendSync() {
		NetworkRequests.sendClear(client);
	}

	public static void sendValuePair(int num1, int num2) {
		NetworkRequests.sendValuePair(client, num1, num2);
	}

	/**
	 * An int argument picks this overload, not sendLevel(long), which asks for a guild's data.
	 */
	public static void sendLevel(int level) {
		NetworkRequests.sendIndexCode(client, level);
	}

	public static void sendCode(int code) {
		NetworkRequests.sendGroupIndex(client, code);
	}

	/** The toy menu's opening asks for the toy ranking (type 112), which its ranking tab lists. */
	public static void sendJoin() {
		NetworkRequests.sendVoid112(client);
	}

	public static void sendLeave() {
		NetworkRequests.sendExit(client);
	}

	public static void sendFetch() {
		NetworkRequests.sendFlush(client);
	}

	/**
	 * Sends nothing itself: the values are written into reserveSlots before that array and lastKey
	 * go to client.setReserveSlots.
	 */
	public static void storeReserve(int num1, int num2, int num3, int lastKey) {
		reserveSlots[0] = num1;
		reserveSlots[1] = num2;
		reserveSlots[2] = num3;
		client.setReserveSlots(reserveSlots, lastKey);
	}

	public static void sendNamedMessage(String name, String command, String message) {
		NetworkRequests.sendLabels(client, name, command, message);
	}

	public static void sendClose() {
		NetworkRequests.sendMenuOpen(client);
	}

	public static void sendTimed(long time, int num1, int num2, int num3) {
		NetworkRequests.sendTimedValues(client, time, num1, num2, num3);
	}

	public static void sendReset() {
		NetworkRequests.sendUnlock(client);
	}

	public static void sendIndex(int index) {
		NetworkRequests.sendSelectIndex(client, index);
	}

	public static void sendPause() {
		NetworkRequests.sendOpen(client);
	}

	public static void sendResume() {
		NetworkRequests.sendCommit(client);
	}

	public static void sendFinish() {
		NetworkRequests.sendRelease(client);
	}

	public static void sendLong(long value) {
		NetworkRequests.sendLong210(client, value);
	}

	public static void sendLongIndex(int index) {
		// The index is widened to long.
		NetworkRequests.sendLongCode(client, (long) index);
	}

	public static void sendTimedPair(int num1, int num2, long time) {
		NetworkRequests.sendTimedPairValue(client, num1, num2, time);
	}

	public static void sendAck() {
		NetworkRequests.sendSpecial(client);
	}

	public static void sendNotify() {
		NetworkRequests.sendBeat(client);
	}

	/**
	 * The check uses the value before the decrement, so starting from 0 the first call polls and
	 * resets to 900. After that a poll comes every 901 calls, since the values 900 down to 0 are
	 * each seen once before the next poll.
	 */
	public static void tickHeartbeat() {
		if (tachikoma-- <= 0) {
			NetworkRequests.sendPoll(client);
			tachikoma = 900;
		}
	}

	public static void sendNote(String note) {
		NetworkRequests.sendNoteText(client, note);
	}

	public static void refreshState() {
		// Sends the same type 112 request as sendJoin.
		NetworkRequests.sendVoid112(client);
	}

	/** A mission progress row (category, id, amount); it goes out with the next type 80 upload. */
	public static void sendAchievement(int num1, int num2, int num3, int lastKey) {
		storeReserve(num1, num2, num3, lastKey);
	}

	/** The quest slots; they go out as a quest start (type 38) once the queue is free. */
	public static void sendQuestProgress(int num1, int num2, int num3, int num4, int lastKey) {
		storeFormation(num1, num2, num3, num4, lastKey);
	}

	/** The hero book's mark of a hero kind first held (type 10010: its row, its column). */
	public static void sendDeploy(int tabIndex, int slotIndex) {
		NetworkRequests.sendPairLevel(client, tabIndex, slotIndex);
	}

	public static void sendGroupPairRefresh() {
		NetworkRequests.sendVoid227(client);
	}

	/** The infinite battle's finish (745) once its end (744) is answered; its answer asks 740 again. */
	public static void sendBattleSettings(BattleSettings settings) {
		sendStart();
	}

	/** Asks for a guild's data by its id (type 60020, as the menu frame asks for the own guild). */
	public static void sendLevel(long guildId) {
		// The guild id goes in sendTimed's long field, with 0, 0 and the type code 60020 as the
		// ints.
		sendTimed(guildId, 0, 0, 60020);
	}

	/** Asks for the guild ranking (type 60080); the guild screen's ranking tab lists it. */
	public static void sendLevel() {
		NetworkRequests.sendVoid60080(client);
	}
}
