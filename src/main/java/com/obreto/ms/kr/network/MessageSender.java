/*
 * Static senders that hand a request to NetworkRequests through one shared NetClient. The
 * constructor creates that client with buffer size 50, along with a RequestThread over it and the
 * dispatcher. Each construction replaces the client, and before the first one it is null.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.GameView;

/** 
 * 신호를 보내는 기능을 담당하는 클래스이다.
 **/
public class MessageSender {
	public static NetClient client;
	GameView gameState;
	PacketDispatcher connection;
	RequestThread handler;
	public static int retryDelay = 1000;

	public MessageSender(GameView view, PacketDispatcher conn) {
		gameState = view;
		connection = conn;
		client = new NetClient();
		client.setBufferSize(50);
		handler = new RequestThread(connection, client);
	}

	public static void sendUpdate() {
		NetworkRequests.sendRefreshAll(client);
	}

	public static void sendMessage(String message) {
		NetworkRequests.sendChatText(client, message);
	}

	public static void sendId(int id) {
		NetworkRequests.sendIdValue(client, id);
	}

	public static void sendClear() {
		NetworkRequests.sendRefresh(client);
	}

	/**
	 * 보낼 채팅이 없는 경우 패킷을 보내지 않는다.
	 */
	public static void sendChatIfNotEmpty() {
		if (GameView.pendingChat.length() > 0) {
			NetworkRequests.sendChatQueued(client);
		}
	}

	public static void sendCount(int count) {
		NetworkRequests.sendCountValue(client, count);
	}

	public static void sendRefreshList() {
		NetworkRequests.sendListRequest(client);
	}
}
