/*
 * Turns game actions into server requests. A builder gets a ConfigSnapshot from the NetClient,
 * resets it through startRequest with a path from StringTable, a numeric type and a timeout, fills
 * its extras map with text entries, and passes it to client.send. Most entries come from shared
 * static state rather than from parameters: GameView.saveData (name, playerId, heroIndex, itemList
 * and the slot arrays), WorldMapScreen.difficulty and HeroScreen.arrangement. So a builder sends
 * whatever that state holds at the moment of the call. Numbers become text by appending a
 * StringTable entry, and fields such as rank, slot, limit, label and timestamp are set on the
 * request next to the extras. The second half of the class is one-line aliases that forward to the
 * builders, followed by two handlers for the client's send and receive timeouts.
 */
package com.obreto.ms.kr.network;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.kr.battle.BattleConfig;
import com.obreto.ms.battle.BattleScreen;
import com.obreto.ms.battle.BattleStage;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.Screen;
import com.obreto.ms.kr.battle4.PlayerProfile;
import com.obreto.ms.kr.ui.HeroScreen;
import com.obreto.ms.kr.ui.WorldMapScreen;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the individual network requests and queues them on the client.
 */
public class NetworkRequests {
	
	/**
	 * Positions 0, 1 and 2 of keyNames, one for each column that sendSaveSlots reads from a row of
	 * client.entryTable.
	 */
	static final int IDX_FIRST = 0;
	static final int IDX_SECOND = 1;
	static final int IDX_THIRD = 2;
	
	/**
	 * Column keys for sendSaveSlots, looked up in StringTable once when the class is initialised.
	 * Column i of each entry goes out under keyNames[i], so the array must hold at least three
	 * names to match that loop's bound of 3.
	 */
	static String[] keyNames = {
			StringTable.get("MakeQueue.0"),
			StringTable.get("MakeQueue.1"),
			StringTable.get("MakeQueue.2")
	};

	/**
	 * Login request, type 0 and tracked, so startRequest sets count to 0. It puts only the account
	 * and NetworkConstants.portFromConfig and reads nothing from GameView.saveData. Like
	 * sendHeartbeat, and unlike the builders after it, it is not synchronized, so it does not take
	 * the class lock while filling the snapshot.
	 */
	static final void sendLogin(NetClient client, String account) {

		ConfigSnapshot request = client.createSnapshot();
		// The 5-second timeout becomes 5000 ms, which is below the floor, so startRequest stores
		// 10000 in request.mode.
		startRequest(request, StringTable.get("MakeQueue.3"), 0, true, 5, 0);
		// The account is joined to a table suffix by string concatenation, so a null account
		// reaches extras as the text null rather than as a null value.
		request.extras.put(StringTable.get("MakeQueue.4"), account + StringTable.get("MakeQueue.5"));
		// The port number is turned into text here, so it is read once, at call time.
		request.extras.put(StringTable.get("MakeQueue.6"), NetworkConstants.portFromConfig + StringTable.get("MakeQueue.7"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Heartbeat, type 1 and tracked. No extras are put, so after startRequest empties the map the
	 * request carries only its URL, type, timeout and count.
	 */
	static final void sendHeartbeat(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.8"), 1, true, 5, 0);
		client.send(request, true, false);
		return;
	}

	/**
	 * Sends the message text as it is, together with the push token and the configured port.
	 */
	static final synchronized void sendChatMessage(NetClient client, String message) {
		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.9"), 10, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.10"), message);
		request.extras.put(StringTable.get("MakeQueue.11"), GameView.registrationId);
		request.extras.put(StringTable.get("MakeQueue.12"), NetworkConstants.portFromConfig + StringTable.get("MakeQueue.13"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Name change, type 15. The current saveData.name goes out beside the new nickname, since this
	 * method changes neither. The nickname and playerId are put raw; the name, guild mark, hero
	 * index and session token each get a table suffix.
	 */
	static final synchronized void sendNickname(NetClient client, String nickname) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.14"), 15, true, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.15"), GameView.saveData.name + StringTable.get("MakeQueue.16"));
		request.extras.put(StringTable.get("MakeQueue.17"), nickname);
		request.extras.put(StringTable.get("MakeQueue.18"), GameView.saveData.guildMark + StringTable.get("MakeQueue.19"));
		request.extras.put(StringTable.get("MakeQueue.20"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.21"));
		request.extras.put(StringTable.get("MakeQueue.22"), GameView.sessionToken + StringTable.get("MakeQueue.23"));
		request.extras.put(StringTable.get("MakeQueue.24"), GameView.saveData.playerId);
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 16. limit is sent twice: as text in extras and in request.limit, a field kept on the
	 * request object apart from the entries. Example: limit 3 gives an entry of 3 followed by its
	 * suffix, and request.limit of 3.
	 */
	static final synchronized void sendTicket(NetClient client, String ticket, int limit) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.25"), 16, true, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.26"), GameView.saveData.name + StringTable.get("MakeQueue.27"));
		request.extras.put(StringTable.get("MakeQueue.28"), ticket);
		request.extras.put(StringTable.get("MakeQueue.29"), limit + StringTable.get("MakeQueue.30"));
		request.limit = limit;
		request.extras.put(StringTable.get("MakeQueue.31"), GameView.saveData.playerId);
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 11, tracked, with only the name and playerId, both suffixed. sendLogout and
	 * sendRankingRequest have the same shape and differ in path, type and send flags.
	 */
	static final synchronized void sendPlayerList(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.32"), 11, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.33"), GameView.saveData.name + StringTable.get("MakeQueue.34"));
		request.extras.put(StringTable.get("MakeQueue.35"), GameView.saveData.playerId + StringTable.get("MakeQueue.36"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 12. It is the only one of these three that passes false as the first flag to
	 * client.send.
	 */
	static final synchronized void sendLogout(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.37"), 12, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.38"), GameView.saveData.name + StringTable.get("MakeQueue.39"));
		request.extras.put(StringTable.get("MakeQueue.40"), GameView.saveData.playerId + StringTable.get("MakeQueue.41"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 120, tracked, so startRequest sets count to 120.
	 */
	static final synchronized void sendRankingRequest(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.42"), 120, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.43"), GameView.saveData.name + StringTable.get("MakeQueue.44"));
		request.extras.put(StringTable.get("MakeQueue.45"), GameView.saveData.playerId + StringTable.get("MakeQueue.46"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 20. The key goes into extras without a suffix and is also kept in request.label;
	 * playerId also goes in raw.
	 */
	static final synchronized void sendKeyRequest(NetClient client, String key) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.47"), 20, true, 10, 1);
		request.extras.put(StringTable.get("MakeQueue.48"), GameView.saveData.name + StringTable.get("MakeQueue.49"));
		request.extras.put(StringTable.get("MakeQueue.50"), key);
		request.extras.put(StringTable.get("MakeQueue.51"), GameView.saveData.playerId);
		request.label = key;
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 21. rank goes into extras as text and into request.rank. text gets a suffix, so a null
	 * text is sent as the word null.
	 */
	static final synchronized void sendRankedRequest(NetClient client, String text, int rank) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.52"), 21, true, 10, 1);
		request.extras.put(StringTable.get("MakeQueue.53"), GameView.saveData.name + StringTable.get("MakeQueue.54"));
		request.extras.put(StringTable.get("MakeQueue.55"), rank + StringTable.get("MakeQueue.56"));
		request.extras.put(StringTable.get("MakeQueue.57"), text + StringTable.get("MakeQueue.58"));
		request.extras.put(StringTable.get("MakeQueue.59"), GameView.saveData.playerId);
		request.rank = rank;
		client.send(request, false, false);
		return;
	}

	/**
	 * sendLongQuery, sendLongUpdate, sendLongClaim and sendLongBind differ only in path and type
	 * (22, 23, 24, 26), plus the accountKey entry in sendLongBind. All four are untracked, so
	 * count becomes -1, and their 3-second timeout is raised to the 10000 ms floor. A long such as
	 * 1234567890123 goes out as all of its decimal digits, because concatenation keeps the full
	 * value.
	 */
	static final synchronized void sendLongQuery(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.60"), 22, false, 3, 1);
		request.extras.put(StringTable.get("MakeQueue.61"), GameView.saveData.name + StringTable.get("MakeQueue.62"));
		request.extras.put(StringTable.get("MakeQueue.63"), value + StringTable.get("MakeQueue.64"));
		request.extras.put(StringTable.get("MakeQueue.65"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	static final synchronized void sendLongUpdate(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.66"), 23, false, 3, 1);
		request.extras.put(StringTable.get("MakeQueue.67"), GameView.saveData.name + StringTable.get("MakeQueue.68"));
		request.extras.put(StringTable.get("MakeQueue.69"), value + StringTable.get("MakeQueue.70"));
		request.extras.put(StringTable.get("MakeQueue.71"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	static final synchronized void sendLongClaim(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.72"), 24, false, 3, 1);
		request.extras.put(StringTable.get("MakeQueue.73"), GameView.saveData.name + StringTable.get("MakeQueue.74"));
		request.extras.put(StringTable.get("MakeQueue.75"), value + StringTable.get("MakeQueue.76"));
		request.extras.put(StringTable.get("MakeQueue.77"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 26. Of the four long builders, this is the only one that also puts
	 * GameView.saveData.accountKey, raw.
	 */
	static final synchronized void sendLongBind(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.78"), 26, false, 3, 1);
		request.extras.put(StringTable.get("MakeQueue.79"), GameView.saveData.name + StringTable.get("MakeQueue.80"));
		request.extras.put(StringTable.get("MakeQueue.81"), value + StringTable.get("MakeQueue.82"));
		request.extras.put(StringTable.get("MakeQueue.83"), GameView.saveData.accountKey);
		request.extras.put(StringTable.get("MakeQueue.84"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 27, untracked, with the name as its only entry and no playerId.
	 */
	static final synchronized void sendSceneQuery(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.85"), 27, false, 3, 1);
		request.extras.put(StringTable.get("MakeQueue.86"), GameView.saveData.name + StringTable.get("MakeQueue.87"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 500, untracked, with only the name entry. The 5-second timeout is raised to 10000 ms.
	 */
	static final synchronized void sendBattleCheck(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.88"), 500, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.89"), GameView.saveData.name + StringTable.get("MakeQueue.90"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 30, untracked. The name goes out with a suffix and playerId raw.
	 */
	static final synchronized void sendRecheck(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.91"), 30, false, 3, 0);
		request.extras.put(StringTable.get("MakeQueue.92"), GameView.saveData.name + StringTable.get("MakeQueue.93"));
		request.extras.put(StringTable.get("MakeQueue.94"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 33. key is never put into extras and travels only in request.label, so the entries are
	 * just the name and playerId.
	 */
	static final synchronized void sendKeyedText(NetClient client, String key) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.95"), 33, false, 3, 0);
		request.extras.put(StringTable.get("MakeQueue.96"), GameView.saveData.name + StringTable.get("MakeQueue.97"));
		request.extras.put(StringTable.get("MakeQueue.98"), GameView.saveData.playerId);
		request.label = key;
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 31. rank is kept only in request.rank and is not sent as an entry.
	 */
	static final synchronized void sendRankIndex(NetClient client, int rank) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.99"), 31, false, 3, 0);
		request.extras.put(StringTable.get("MakeQueue.100"), GameView.saveData.name + StringTable.get("MakeQueue.101"));
		request.extras.put(StringTable.get("MakeQueue.102"), GameView.saveData.playerId);
		request.rank = rank;
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 32, untracked, with no extras: only the URL and the startRequest fields go out.
	 */
	static final synchronized void sendRefresh(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.103"), 32, false, 3, 0);
		client.send(request, false, false);
		return;
	}

	/**
	 * The caller picks the type. Because the request is tracked, count equals that type: for
	 * example, type 130 gives count 130.
	 */
	static final synchronized void sendArenaSlot(NetClient client, int value, int type, boolean flag) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.104"), type, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.105"), GameView.saveData.name + StringTable.get("MakeQueue.106"));
		request.extras.put(StringTable.get("MakeQueue.107"), value + StringTable.get("MakeQueue.108"));
		// flag true sends 2 and false sends 1, so this entry is always 1 or 2 and never 0.
		request.extras.put(StringTable.get("MakeQueue.109"), (flag ? 2 : 1) + StringTable.get("MakeQueue.110"));
		request.extras.put(StringTable.get("MakeQueue.111"), GameView.saveData.playerId + StringTable.get("MakeQueue.112"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 161. Besides value and flag, it sends BattleStage.currentSlot and saveData.heroIndex as
	 * they stand when the method is called.
	 */
	static final synchronized void sendIndexFlag(NetClient client, int value, boolean flag) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.113"), 161, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.114"), GameView.saveData.name + StringTable.get("MakeQueue.115"));
		request.extras.put(StringTable.get("MakeQueue.116"), BattleStage.currentSlot + StringTable.get("MakeQueue.117"));
		request.extras.put(StringTable.get("MakeQueue.118"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.119"));
		request.extras.put(StringTable.get("MakeQueue.120"), value + StringTable.get("MakeQueue.121"));
		// Same flag encoding as sendArenaSlot: true becomes 2 and false becomes 1.
		request.extras.put(StringTable.get("MakeQueue.122"), (flag ? 2 : 1) + StringTable.get("MakeQueue.123"));
		request.extras.put(StringTable.get("MakeQueue.124"), GameView.saveData.playerId + StringTable.get("MakeQueue.125"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Caller-chosen type, tracked. value, heroIndex and WorldMapScreen.difficulty go out with the
	 * name and playerId. No request fields are set, so rank and slot keep the snapshot's values.
	 */
	static final synchronized void sendIndexPair(NetClient client, int value, int type) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.126"), type, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.127"), GameView.saveData.name + StringTable.get("MakeQueue.128"));
		request.extras.put(StringTable.get("MakeQueue.129"), value + StringTable.get("MakeQueue.130"));
		request.extras.put(StringTable.get("MakeQueue.131"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.132"));
		request.extras.put(StringTable.get("MakeQueue.133"), WorldMapScreen.difficulty + StringTable.get("MakeQueue.134"));
		request.extras.put(StringTable.get("MakeQueue.135"), GameView.saveData.playerId + StringTable.get("MakeQueue.136"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 41. Stage, hero, difficulty, score and time limit are read at call time from Screen,
	 * saveData and WorldMapScreen (score excepted, which is the argument) and sent as text.
	 */
	static final synchronized void sendEndGame(NetClient client, int score) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.137"), 41, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.138"), GameView.saveData.name + StringTable.get("MakeQueue.139"));
		request.extras.put(StringTable.get("MakeQueue.140"), Screen.stageIndex + StringTable.get("MakeQueue.141"));
		request.extras.put(StringTable.get("MakeQueue.142"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.143"));
		request.extras.put(StringTable.get("MakeQueue.144"), WorldMapScreen.difficulty + StringTable.get("MakeQueue.145"));
		request.extras.put(StringTable.get("MakeQueue.146"), score + StringTable.get("MakeQueue.147"));
		request.extras.put(StringTable.get("MakeQueue.148"), GameView.saveData.playerId + StringTable.get("MakeQueue.149"));
		request.extras.put(StringTable.get("MakeQueue.150"), Screen.timeLimit + StringTable.get("MakeQueue.151"));
		// The checksum takes the same five numbers that the entries above carry, in the order
		// stage, difficulty, hero, score, time limit. If an entry changes its source, this
		// argument list has to read the same source.
		int checksum = NativeUtils.NET_EndGamePage(Screen.stageIndex, WorldMapScreen.difficulty, GameView.saveData.heroIndex, score, Screen.timeLimit);
		request.extras.put(StringTable.get("MakeQueue.152"), checksum + StringTable.get("MakeQueue.153"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 43. It sends the same hero, difficulty and identity entries as sendEndGame, with value
	 * in place of the stage and no checksum.
	 */
	static final synchronized void sendValueIndex(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.154"), 43, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.155"), GameView.saveData.name + StringTable.get("MakeQueue.156"));
		request.extras.put(StringTable.get("MakeQueue.157"), value + StringTable.get("MakeQueue.158"));
		request.extras.put(StringTable.get("MakeQueue.159"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.160"));
		request.extras.put(StringTable.get("MakeQueue.161"), WorldMapScreen.difficulty + StringTable.get("MakeQueue.162"));
		request.extras.put(StringTable.get("MakeQueue.163"), GameView.saveData.playerId + StringTable.get("MakeQueue.164"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 44. The stage comes from the argument instead of Screen.stageIndex.
	 */
	static final synchronized void sendEndGameSingle(NetClient client, int stage) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.165"), 44, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.166"), GameView.saveData.name + StringTable.get("MakeQueue.167"));
		request.extras.put(StringTable.get("MakeQueue.168"), stage + StringTable.get("MakeQueue.169"));
		request.extras.put(StringTable.get("MakeQueue.170"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.171"));
		request.extras.put(StringTable.get("MakeQueue.172"), WorldMapScreen.difficulty + StringTable.get("MakeQueue.173"));
		request.extras.put(StringTable.get("MakeQueue.174"), GameView.saveData.playerId + StringTable.get("MakeQueue.175"));
		// Score and time limit are passed as 0, so this checksum covers only stage, difficulty and
		// hero. Example: stage 12 on difficulty 1 with hero 3 calls NET_EndGamePage(12, 1, 3, 0,
		// 0).
		int checksum = NativeUtils.NET_EndGamePage(stage, WorldMapScreen.difficulty, GameView.saveData.heroIndex, 0, 0);
		request.extras.put(StringTable.get("MakeQueue.176"), checksum + StringTable.get("MakeQueue.177"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 38. Seven numbers are put. rank and slot are also kept in request.rank and
	 * request.slot.
	 */
	static final synchronized void sendQuestPage(NetClient client, int rank, int slot, int progress, int extra) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.178"), 38, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.179"), GameView.saveData.name + StringTable.get("MakeQueue.180"));
		request.extras.put(StringTable.get("MakeQueue.181"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.182"));
		request.extras.put(StringTable.get("MakeQueue.183"), rank + StringTable.get("MakeQueue.184"));
		request.extras.put(StringTable.get("MakeQueue.185"), extra + StringTable.get("MakeQueue.186"));
		request.extras.put(StringTable.get("MakeQueue.187"), slot + StringTable.get("MakeQueue.188"));
		request.extras.put(StringTable.get("MakeQueue.189"), progress + StringTable.get("MakeQueue.190"));
		request.extras.put(StringTable.get("MakeQueue.191"), WorldMapScreen.difficulty + StringTable.get("MakeQueue.192"));
		request.rank = rank;
		request.slot = slot;
		// The checksum covers hero, rank, slot and progress, in that order, which differs from the
		// order of the extras above. extra and difficulty are sent but are not part of it.
		int checksum = NativeUtils.NET_QuestPage(GameView.saveData.heroIndex, rank, slot, progress);
		request.extras.put(StringTable.get("MakeQueue.193"), checksum + StringTable.get("MakeQueue.194"));
		request.extras.put(StringTable.get("MakeQueue.195"), GameView.saveData.playerId + StringTable.get("MakeQueue.196"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 37. saveData.rank is sent, but request.rank is not set here, so it keeps whatever the
	 * snapshot held.
	 */
	static final synchronized void sendMissionIndex(NetClient client, int mission) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.197"), 37, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.198"), GameView.saveData.name + StringTable.get("MakeQueue.199"));
		request.extras.put(StringTable.get("MakeQueue.200"), mission + StringTable.get("MakeQueue.201"));
		request.extras.put(StringTable.get("MakeQueue.202"), GameView.saveData.rank + StringTable.get("MakeQueue.203"));
		request.extras.put(StringTable.get("MakeQueue.204"), GameView.saveData.playerId + StringTable.get("MakeQueue.205"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 39. amount is put as text and then kept in request.rank.
	 */
	static final synchronized void sendMissionAmount(NetClient client, int amount) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.206"), 39, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.207"), GameView.saveData.name + StringTable.get("MakeQueue.208"));
		request.extras.put(StringTable.get("MakeQueue.209"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.210"));
		request.extras.put(StringTable.get("MakeQueue.211"), WorldMapScreen.difficulty + StringTable.get("MakeQueue.212"));
		request.extras.put(StringTable.get("MakeQueue.213"), amount + StringTable.get("MakeQueue.214"));
		request.rank = amount;
		request.extras.put(StringTable.get("MakeQueue.215"), GameView.saveData.playerId + StringTable.get("MakeQueue.216"));
		client.send(request, false, false);
		return;
	}

	/**
	 * sendTierValue, sendTierRank and sendTierIndex (types 45, 46, 47) send the same four entries
	 * and keep tier in request.rank. Only path and type tell them apart.
	 */
	static final synchronized void sendTierValue(NetClient client, int tier) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.217"), 45, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.218"), GameView.saveData.name + StringTable.get("MakeQueue.219"));
		request.extras.put(StringTable.get("MakeQueue.220"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.221"));
		request.extras.put(StringTable.get("MakeQueue.222"), tier + StringTable.get("MakeQueue.223"));
		request.extras.put(StringTable.get("MakeQueue.224"), GameView.saveData.playerId + StringTable.get("MakeQueue.225"));
		request.rank = tier;
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendTierRank(NetClient client, int tier) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.226"), 46, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.227"), GameView.saveData.name + StringTable.get("MakeQueue.228"));
		request.extras.put(StringTable.get("MakeQueue.229"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.230"));
		request.extras.put(StringTable.get("MakeQueue.231"), tier + StringTable.get("MakeQueue.232"));
		request.extras.put(StringTable.get("MakeQueue.233"), GameView.saveData.playerId + StringTable.get("MakeQueue.234"));
		request.rank = tier;
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendTierIndex(NetClient client, int tier) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.235"), 47, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.236"), GameView.saveData.name + StringTable.get("MakeQueue.237"));
		request.extras.put(StringTable.get("MakeQueue.238"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.239"));
		request.extras.put(StringTable.get("MakeQueue.240"), tier + StringTable.get("MakeQueue.241"));
		request.extras.put(StringTable.get("MakeQueue.242"), GameView.saveData.playerId + StringTable.get("MakeQueue.243"));
		request.rank = tier;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 48. index goes out as text and into request.rank, with no hero or difficulty entry.
	 */
	static final synchronized void sendIndexOnly(NetClient client, int index) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.244"), 48, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.245"), GameView.saveData.name + StringTable.get("MakeQueue.246"));
		request.extras.put(StringTable.get("MakeQueue.247"), index + StringTable.get("MakeQueue.248"));
		request.extras.put(StringTable.get("MakeQueue.249"), GameView.saveData.playerId + StringTable.get("MakeQueue.250"));
		request.rank = index;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 49. Its parameters come as (item, slot), the reverse of sendSlotClear's (slot, item).
	 */
	static final synchronized void sendSlotAssign(NetClient client, int item, int slot) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.251"), 49, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.252"), GameView.saveData.name + StringTable.get("MakeQueue.253"));
		request.extras.put(StringTable.get("MakeQueue.254"), slot + StringTable.get("MakeQueue.255"));

		// Only exactly -1 is sent as a number. Any other item is taken as an itemList index and
		// replaced by that entry's uid, so it must be a valid index. Example: item 4 sends
		// itemList.get(4).uid.
		if (item == -1) {
			request.extras.put(StringTable.get("MakeQueue.256"), item + StringTable.get("MakeQueue.257"));
		} else {
			request.extras.put(StringTable.get("MakeQueue.258"),  GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.259"));
		}

		request.extras.put(StringTable.get("MakeQueue.260"), GameView.saveData.playerId + StringTable.get("MakeQueue.261"));
		// request.rank takes the slot and request.slot takes the item index, not the other way
		// round.
		request.rank = slot;
		request.slot = item;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 50. It has the same entries, -1 rule and rank/slot assignment as sendSlotAssign, but
	 * its parameters arrive as (slot, item).
	 */
	static final synchronized void sendSlotClear(NetClient client, int slot, int item) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.262"), 50, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.263"), GameView.saveData.name + StringTable.get("MakeQueue.264"));
		request.extras.put(StringTable.get("MakeQueue.265"), slot + StringTable.get("MakeQueue.266"));

		if (item == -1) {
			request.extras.put(StringTable.get("MakeQueue.267"), item + StringTable.get("MakeQueue.268"));
		} else {
			request.extras.put(StringTable.get("MakeQueue.269"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.270"));
		}

		request.extras.put(StringTable.get("MakeQueue.271"), GameView.saveData.playerId + StringTable.get("MakeQueue.272"));
		request.rank = slot;
		request.slot = item;
		client.send(request, true, false);
		return;
	}

	/**
	 * Sends the six cells of the arena team (HeroScreen.arrangement, type 51) under keys suffixed 0
	 * to 5. Each cell holds -1 or an itemList index, and an index goes out as that item's id.
	 */
	static final synchronized void sendDeck(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.273"), 51, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.274"), GameView.saveData.name + StringTable.get("MakeQueue.275"));
		int slot = 0;

		while (slot < 6) {

			if (HeroScreen.arrangement[slot] == -1) {
				request.extras.put(StringTable.get("MakeQueue.276") + slot, HeroScreen.arrangement[slot] + StringTable.get("MakeQueue.277"));
			} else {
				request.extras.put(StringTable.get("MakeQueue.278") + slot, GameView.saveData.itemList.get(HeroScreen.arrangement[slot]).uid + StringTable.get("MakeQueue.279"));
			}

			++slot;
		}

		request.extras.put(StringTable.get("MakeQueue.280"), GameView.saveData.playerId + StringTable.get("MakeQueue.281"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 59. Sends the whole 2-by-4 board as one separated text: the saved board with the cell
	 * at position replaced by item. rank keeps position and slot keeps item.
	 */
	static final synchronized void sendBoard(NetClient client, int position, int item) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.282"), 59, true, 10, 0);
		String board = StringTable.get("MakeQueue.283");
		int row = 0;

		while (row < 2) {
			int column = 0;

			while (column < 4) {

				// Cells are numbered row by row, position = row * 4 + column, so 0 to 3 are row 0
				// and 4 to 7 are row 1. Example: position 6 is row 1, column 2. A position outside
				// 0 to 7 matches no cell, and the saved board goes out unchanged.
				if (position == row * 4 + column) {

					// A negative item empties the chosen cell as -1; a non-negative item must be
					// an itemList index.
					if (item >= 0) {
						board += GameView.saveData.itemList.get(item).uid;
					} else {
						board += -1;
					}
				} else if (GameView.saveData.boardSlots[column][row] >= 0) {
					board += GameView.saveData.itemList.get(GameView.saveData.boardSlots[column][row]).uid;
				} else {
					board += -1;
				}

				// The separator goes after every cell except the last (row 1, column 3), so eight
				// cells get seven separators and none trails.
				if (column != 3 || row != 1) {
					board += StringTable.get("MakeQueue.284");
				}

				++column;
			}

			++row;
		}

		request.extras.put(StringTable.get("MakeQueue.285"), board + StringTable.get("MakeQueue.286"));
		request.extras.put(StringTable.get("MakeQueue.287"), GameView.saveData.playerId + StringTable.get("MakeQueue.288"));
		request.rank = position;
		request.slot = item;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 52. Sends the item's uid and its state flipped by (state + 1) % 2: state 0 sends 1,
	 * state 1 sends 0. request.rank keeps the itemList index.
	 */
	static final synchronized void sendToggle(NetClient client, int item) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.289"), 52, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.290"), GameView.saveData.name + StringTable.get("MakeQueue.291"));
		request.extras.put(StringTable.get("MakeQueue.292"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.293"));
		request.extras.put(StringTable.get("MakeQueue.294"), (GameView.saveData.itemList.get(item).state + 1) % 2 + StringTable.get("MakeQueue.295"));
		request.extras.put(StringTable.get("MakeQueue.296"), GameView.saveData.playerId + StringTable.get("MakeQueue.297"));
		request.rank = item;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 53. The item's uid, text and value go out. No request fields are set, so rank and slot
	 * keep the snapshot's values.
	 */
	static final synchronized void sendNamedIndex(NetClient client, int item, String text, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.298"), 53, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.299"), GameView.saveData.name + StringTable.get("MakeQueue.300"));
		request.extras.put(StringTable.get("MakeQueue.301"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.302"));
		request.extras.put(StringTable.get("MakeQueue.303"), text + StringTable.get("MakeQueue.304"));
		request.extras.put(StringTable.get("MakeQueue.305"), GameView.saveData.playerId + StringTable.get("MakeQueue.306"));
		request.extras.put(StringTable.get("MakeQueue.307"), value + StringTable.get("MakeQueue.308"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 54. Both indexes must be valid itemList indexes, since both are turned into uids.
	 * Nothing goes into request fields.
	 */
	static final synchronized void sendPairSwap(NetClient client, int firstItem, int secondItem) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.309"), 54, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.310"), GameView.saveData.name + StringTable.get("MakeQueue.311"));
		request.extras.put(StringTable.get("MakeQueue.312"), GameView.saveData.itemList.get(firstItem).uid + StringTable.get("MakeQueue.313"));
		request.extras.put(StringTable.get("MakeQueue.314"), GameView.saveData.itemList.get(secondItem).uid + StringTable.get("MakeQueue.315"));
		request.extras.put(StringTable.get("MakeQueue.316"), GameView.saveData.playerId + StringTable.get("MakeQueue.317"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 55. mode is sent and also kept in request.rank.
	 */
	static final synchronized void sendSlotCompare(NetClient client, int firstItem, int secondItem, int mode) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.318"), 55, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.319"), GameView.saveData.name + StringTable.get("MakeQueue.320"));
		request.extras.put(StringTable.get("MakeQueue.321"), GameView.saveData.itemList.get(firstItem).uid + StringTable.get("MakeQueue.322"));

		// Only mode 0 reads secondItem; any other mode sends 0 in its place. So when mode is not
		// 0, secondItem need not be a valid index: mode 1 with secondItem -1 touches only
		// firstItem.
		if (mode == 0) {
			request.extras.put(StringTable.get("MakeQueue.323"), GameView.saveData.itemList.get(secondItem).uid + StringTable.get("MakeQueue.324"));
		} else {
			request.extras.put(StringTable.get("MakeQueue.325"), 0 + StringTable.get("MakeQueue.326"));
		}

		request.extras.put(StringTable.get("MakeQueue.327"), mode + StringTable.get("MakeQueue.328"));
		request.extras.put(StringTable.get("MakeQueue.329"), GameView.saveData.playerId + StringTable.get("MakeQueue.330"));
		request.rank = mode;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 56. Only the item's uid is sent besides the name and playerId.
	 */
	static final synchronized void sendUnitIndex(NetClient client, int item) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.331"), 56, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.332"), GameView.saveData.name + StringTable.get("MakeQueue.333"));
		request.extras.put(StringTable.get("MakeQueue.334"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.335"));
		request.extras.put(StringTable.get("MakeQueue.336"), GameView.saveData.playerId + StringTable.get("MakeQueue.337"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 102, tracked, with the name and playerId only.
	 */
	static final synchronized void sendLoadPage(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.338"), 102, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.339"), GameView.saveData.name + StringTable.get("MakeQueue.340"));
		request.extras.put(StringTable.get("MakeQueue.341"), GameView.saveData.playerId + StringTable.get("MakeQueue.342"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 103. The uid goes out, while request.rank keeps the itemList index, not the uid.
	 */
	static final synchronized void sendReturnTo(NetClient client, int item) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.343"), 103, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.344"), GameView.saveData.name + StringTable.get("MakeQueue.345"));
		request.extras.put(StringTable.get("MakeQueue.346"), GameView.saveData.playerId + StringTable.get("MakeQueue.347"));
		request.extras.put(StringTable.get("MakeQueue.348"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.349"));
		request.rank = item;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 57. text gets a suffix, so null becomes the word null.
	 */
	static final synchronized void sendNoticeText(NetClient client, String text) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.350"), 57, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.351"), GameView.saveData.name + StringTable.get("MakeQueue.352"));
		request.extras.put(StringTable.get("MakeQueue.353"), text + StringTable.get("MakeQueue.354"));
		request.extras.put(StringTable.get("MakeQueue.355"), GameView.saveData.playerId + StringTable.get("MakeQueue.356"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 58, with the name and playerId only.
	 */
	static final synchronized void sendRefreshList(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.357"), 58, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.358"), GameView.saveData.name + StringTable.get("MakeQueue.359"));
		request.extras.put(StringTable.get("MakeQueue.360"), GameView.saveData.playerId + StringTable.get("MakeQueue.361"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 150. item becomes its uid and value is sent as text. No request fields are set.
	 */
	static final synchronized void sendRangeQuery(NetClient client, int item, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.362"), 150, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.363"), GameView.saveData.name + StringTable.get("MakeQueue.364"));
		request.extras.put(StringTable.get("MakeQueue.365"), GameView.saveData.playerId + StringTable.get("MakeQueue.366"));
		request.extras.put(StringTable.get("MakeQueue.367"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.368"));
		request.extras.put(StringTable.get("MakeQueue.369"), value + StringTable.get("MakeQueue.370"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 151. The status text is sent with a suffix.
	 */
	static final synchronized void sendStatus(NetClient client, String status) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.371"), 151, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.372"), GameView.saveData.name + StringTable.get("MakeQueue.373"));
		request.extras.put(StringTable.get("MakeQueue.374"), GameView.saveData.playerId + StringTable.get("MakeQueue.375"));
		request.extras.put(StringTable.get("MakeQueue.376"), status + StringTable.get("MakeQueue.377"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 732. The item's uid and heroName go out, and request.rank keeps the list index.
	 */
	static final synchronized void sendHeroName(NetClient client, int item, String heroName) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.378"), 732, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.379"), GameView.saveData.name + StringTable.get("MakeQueue.380"));
		request.extras.put(StringTable.get("MakeQueue.381"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.382"));
		request.extras.put(StringTable.get("MakeQueue.383"), GameView.saveData.playerId + StringTable.get("MakeQueue.384"));
		request.extras.put(StringTable.get("MakeQueue.385"), heroName + StringTable.get("MakeQueue.386"));
		request.rank = item;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 60. index is sent shifted by 50, while request.slot keeps it unshifted. rank goes out
	 * and into request.rank unchanged.
	 */
	static final synchronized void sendBattleRecord(NetClient client, int rank, String firstText, String secondText, int index) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.387"), 60, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.388"), GameView.saveData.name + StringTable.get("MakeQueue.389"));
		// Example: index 3 goes out as 53, and index 0 as 50.
		request.extras.put(StringTable.get("MakeQueue.390"), (index + 50) + StringTable.get("MakeQueue.391"));
		request.extras.put(StringTable.get("MakeQueue.392"), rank + StringTable.get("MakeQueue.393"));
		request.extras.put(StringTable.get("MakeQueue.394"), firstText + StringTable.get("MakeQueue.395"));
		request.extras.put(StringTable.get("MakeQueue.396"), secondText + StringTable.get("MakeQueue.397"));
		request.extras.put(StringTable.get("MakeQueue.398"), GameView.saveData.playerId + StringTable.get("MakeQueue.399"));
		request.rank = rank;
		request.slot = index;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 61. It reads unitList, not itemList, so unit must be a valid unitList index.
	 * request.rank keeps that index.
	 */
	static final synchronized void sendFlip(NetClient client, int unit) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.400"), 61, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.401"), GameView.saveData.name + StringTable.get("MakeQueue.402"));
		request.extras.put(StringTable.get("MakeQueue.403"), GameView.saveData.unitList.get(unit).uid + StringTable.get("MakeQueue.404"));
		// The grade is flipped as (grade + 1) % 2: grade 0 sends 1, grade 1 sends 0, grade 2 sends
		// 1.
		request.extras.put(StringTable.get("MakeQueue.405"), (GameView.saveData.unitList.get(unit).grade + 1) % 2 + StringTable.get("MakeQueue.406"));
		request.extras.put(StringTable.get("MakeQueue.407"), GameView.saveData.playerId + StringTable.get("MakeQueue.408"));
		request.rank = unit;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 62. Sends the unit's uid from unitList.
	 */
	static final synchronized void sendCardQuery(NetClient client, int unit) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.409"), 62, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.410"), GameView.saveData.name + StringTable.get("MakeQueue.411"));
		request.extras.put(StringTable.get("MakeQueue.412"), GameView.saveData.unitList.get(unit).uid + StringTable.get("MakeQueue.413"));
		request.extras.put(StringTable.get("MakeQueue.414"), GameView.saveData.playerId + StringTable.get("MakeQueue.415"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Also type 62, like sendCardQuery, so both get count 62. This one sends a card name raw
	 * instead of a uid.
	 */
	static final synchronized void sendCardName(NetClient client, String cardName) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.416"), 62, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.417"), GameView.saveData.name + StringTable.get("MakeQueue.418"));
		request.extras.put(StringTable.get("MakeQueue.419"), cardName);
		request.extras.put(StringTable.get("MakeQueue.420"), GameView.saveData.playerId + StringTable.get("MakeQueue.421"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 63, with the name and playerId only.
	 */
	static final synchronized void sendNoticeAll(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.422"), 63, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.423"), GameView.saveData.name + StringTable.get("MakeQueue.424"));
		request.extras.put(StringTable.get("MakeQueue.425"), GameView.saveData.playerId + StringTable.get("MakeQueue.426"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 64. label and index are both suffixed. No request fields are set.
	 */
	static final synchronized void sendLabelIndex(NetClient client, int index, String label) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.427"), 64, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.428"), GameView.saveData.name + StringTable.get("MakeQueue.429"));
		request.extras.put(StringTable.get("MakeQueue.430"), label + StringTable.get("MakeQueue.431"));
		request.extras.put(StringTable.get("MakeQueue.432"), index + StringTable.get("MakeQueue.433"));
		request.extras.put(StringTable.get("MakeQueue.434"), GameView.saveData.playerId + StringTable.get("MakeQueue.435"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 70. rank and slot go out as text and into request.rank and request.slot.
	 */
	static final synchronized void sendPosition(NetClient client, int rank, int slot) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.436"), 70, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.437"), GameView.saveData.name + StringTable.get("MakeQueue.438"));
		request.extras.put(StringTable.get("MakeQueue.439"), rank + StringTable.get("MakeQueue.440"));
		request.extras.put(StringTable.get("MakeQueue.441"), slot + StringTable.get("MakeQueue.442"));
		request.extras.put(StringTable.get("MakeQueue.443"), GameView.saveData.playerId + StringTable.get("MakeQueue.444"));
		request.rank = rank;
		request.slot = slot;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 71. level goes out and into request.rank.
	 */
	static final synchronized void sendLevelSet(NetClient client, int level) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.445"), 71, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.446"), GameView.saveData.name + StringTable.get("MakeQueue.447"));
		request.extras.put(StringTable.get("MakeQueue.448"), level + StringTable.get("MakeQueue.449"));
		request.extras.put(StringTable.get("MakeQueue.450"), GameView.saveData.playerId + StringTable.get("MakeQueue.451"));
		request.rank = level;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 72, the same shape as sendLevelSet with a different path and type.
	 */
	static final synchronized void sendLevelCheck(NetClient client, int level) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.452"), 72, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.453"), GameView.saveData.name + StringTable.get("MakeQueue.454"));
		request.extras.put(StringTable.get("MakeQueue.455"), level + StringTable.get("MakeQueue.456"));
		request.extras.put(StringTable.get("MakeQueue.457"), GameView.saveData.playerId + StringTable.get("MakeQueue.458"));
		request.rank = level;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 81, the same shape as sendPosition.
	 */
	static final synchronized void sendCellPos(NetClient client, int rank, int slot) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.459"), 81, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.460"), GameView.saveData.name + StringTable.get("MakeQueue.461"));
		request.extras.put(StringTable.get("MakeQueue.462"), rank + StringTable.get("MakeQueue.463"));
		request.extras.put(StringTable.get("MakeQueue.464"), slot + StringTable.get("MakeQueue.465"));
		request.extras.put(StringTable.get("MakeQueue.466"), GameView.saveData.playerId + StringTable.get("MakeQueue.467"));
		request.rank = rank;
		request.slot = slot;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 83. The long timestamp goes out as all of its decimal digits.
	 */
	static final synchronized void sendTimestampQuery(NetClient client, long timestamp) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.468"), 83, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.469"), GameView.saveData.name + StringTable.get("MakeQueue.470"));
		request.extras.put(StringTable.get("MakeQueue.471"), timestamp + StringTable.get("MakeQueue.472"));
		request.extras.put(StringTable.get("MakeQueue.473"), GameView.saveData.playerId + StringTable.get("MakeQueue.474"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 84. label must not be null, because length() is called on it before anything else.
	 */
	static final synchronized void sendNameValue(NetClient client, String label, int rank) {

		// An empty label sends nothing and returns without taking a snapshot from the client.
		if (label.length() > 0) {

			ConfigSnapshot request = client.createSnapshot();
			startRequest(request, StringTable.get("MakeQueue.475"), 84, true, 10, 0);
			request.extras.put(StringTable.get("MakeQueue.476"), GameView.saveData.name + StringTable.get("MakeQueue.477"));
			request.extras.put(StringTable.get("MakeQueue.478"), label + StringTable.get("MakeQueue.479"));
			request.extras.put(StringTable.get("MakeQueue.480"), GameView.saveData.playerId + StringTable.get("MakeQueue.481"));
			// label has gone out with a suffix above and is also kept raw in request.label. rank
			// is never put in extras, only in request.rank.
			request.label = label;
			request.rank = rank;
			client.send(request, true, false);
		}

		return;
	}

	static final synchronized void sendPairMessage(NetClient client, int firstValue, int secondValue) {

		ConfigSnapshot request = client.createSnapshot();
		// Both values go out; the second (1 from the arena's priced re-search, 211) is kept as rank
		// for the answer.
		startRequest(request, StringTable.get("MakeQueue.482"), 90, true, 10, 2);
		request.rank = secondValue;
		request.extras.put(StringTable.get("MakeQueue.483"), GameView.saveData.name + StringTable.get("MakeQueue.484"));
		request.extras.put(StringTable.get("MakeQueue.485"), secondValue + StringTable.get("MakeQueue.486"));
		request.extras.put(StringTable.get("MakeQueue.487"), firstValue + StringTable.get("MakeQueue.488"));
		request.extras.put(StringTable.get("MakeQueue.489"), GameView.saveData.playerId + StringTable.get("MakeQueue.490"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 91, with the name and playerId only.
	 */
	static final synchronized void sendRoomStatus(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.491"), 91, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.492"), GameView.saveData.name + StringTable.get("MakeQueue.493"));
		request.extras.put(StringTable.get("MakeQueue.494"), GameView.saveData.playerId + StringTable.get("MakeQueue.495"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 92. result goes out and into request.rank.
	 */
	static final synchronized void sendTripleText(NetClient client, int result, String firstText, String secondText, String thirdText) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.496"), 92, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.497"), GameView.saveData.name + StringTable.get("MakeQueue.498"));
		request.extras.put(StringTable.get("MakeQueue.499"), result + StringTable.get("MakeQueue.500"));
		request.extras.put(StringTable.get("MakeQueue.501"), firstText + StringTable.get("MakeQueue.502"));
		request.extras.put(StringTable.get("MakeQueue.503"), secondText + StringTable.get("MakeQueue.504"));
		request.extras.put(StringTable.get("MakeQueue.505"), thirdText + StringTable.get("MakeQueue.506"));
		// The checksum covers result and thirdText only; firstText and secondText are sent outside
		// it.
		int checksum = NativeUtils.NET_PvpEndPage(result, thirdText);
		request.extras.put(StringTable.get("MakeQueue.507"), checksum + StringTable.get("MakeQueue.508"));
		request.extras.put(StringTable.get("MakeQueue.509"), GameView.saveData.playerId + StringTable.get("MakeQueue.510"));
		request.rank = result;
		client.send(request, true, false);
		return;
	}

	/**
	 * sendRoomLeave and sendRoomJoin (types 93 and 94) send the same two entries and differ only
	 * in path and type.
	 */
	static synchronized void sendRoomLeave(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.511"), 93, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.512"), GameView.saveData.name + StringTable.get("MakeQueue.513"));
		request.extras.put(StringTable.get("MakeQueue.514"), GameView.saveData.playerId + StringTable.get("MakeQueue.515"));
		client.send(request, true, false);
		return;
	}

	static synchronized void sendRoomJoin(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.516"), 94, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.517"), GameView.saveData.name + StringTable.get("MakeQueue.518"));
		request.extras.put(StringTable.get("MakeQueue.519"), GameView.saveData.playerId + StringTable.get("MakeQueue.520"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 95. The long time goes out as full decimal text.
	 */
	static synchronized void sendTimeCheck(NetClient client, long time) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.521"), 95, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.522"), GameView.saveData.name + StringTable.get("MakeQueue.523"));
		request.extras.put(StringTable.get("MakeQueue.524"), time + StringTable.get("MakeQueue.525"));
		request.extras.put(StringTable.get("MakeQueue.526"), GameView.saveData.playerId + StringTable.get("MakeQueue.527"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 96. Sends the two longs and playerId, with no name entry.
	 */
	static synchronized void sendLongRangePair(NetClient client, long first, long second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.528"), 96, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.529"), first + StringTable.get("MakeQueue.530"));
		request.extras.put(StringTable.get("MakeQueue.531"), second + StringTable.get("MakeQueue.532"));
		request.extras.put(StringTable.get("MakeQueue.533"), GameView.saveData.playerId + StringTable.get("MakeQueue.534"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 97. count is sent as text.
	 */
	static synchronized void sendCountIndex(NetClient client, int count) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.535"), 97, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.536"), GameView.saveData.name + StringTable.get("MakeQueue.537"));
		request.extras.put(StringTable.get("MakeQueue.538"), count + StringTable.get("MakeQueue.539"));
		request.extras.put(StringTable.get("MakeQueue.540"), GameView.saveData.playerId + StringTable.get("MakeQueue.541"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 98. target goes out and into request.rank.
	 */
	static synchronized void sendTargetRef(NetClient client, int target) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.542"), 98, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.543"), GameView.saveData.name + StringTable.get("MakeQueue.544"));
		request.extras.put(StringTable.get("MakeQueue.545"), target + StringTable.get("MakeQueue.546"));
		request.extras.put(StringTable.get("MakeQueue.547"), GameView.saveData.playerId + StringTable.get("MakeQueue.548"));
		request.rank = target;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 99, with the name and playerId. It passes false as send's first flag, like
	 * sendCloseRoom below.
	 */
	static synchronized void sendResetRooms(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.549"), 99, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.550"), GameView.saveData.name + StringTable.get("MakeQueue.551"));
		request.extras.put(StringTable.get("MakeQueue.552"), GameView.saveData.playerId + StringTable.get("MakeQueue.553"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 113, with the name and playerId.
	 */
	static synchronized void sendCloseRoom(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.554"), 113, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.555"), GameView.saveData.name + StringTable.get("MakeQueue.556"));
		request.extras.put(StringTable.get("MakeQueue.557"), GameView.saveData.playerId + StringTable.get("MakeQueue.558"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 100. The value is the only entry, with no name or playerId.
	 */
	static synchronized void sendLongNote(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.559"), 100, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.560"), value + StringTable.get("MakeQueue.561"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 101. Sends the value and playerId, with no name.
	 */
	static synchronized void sendLongStatus(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.562"), 101, true, 10, 2);
		request.extras.put(StringTable.get("MakeQueue.563"), value + StringTable.get("MakeQueue.564"));
		request.extras.put(StringTable.get("MakeQueue.565"), GameView.saveData.playerId + StringTable.get("MakeQueue.566"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 10000, tracked, so count is 10000. Only the name and playerId are sent.
	 */
	static synchronized void sendSilent(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.567"), 10000, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.568"), GameView.saveData.name + StringTable.get("MakeQueue.569"));
		request.extras.put(StringTable.get("MakeQueue.570"), GameView.saveData.playerId + StringTable.get("MakeQueue.571"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 10001, the same shape as sendSilent.
	 */
	static synchronized void sendSilentPair(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.572"), 10001, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.573"), GameView.saveData.name + StringTable.get("MakeQueue.574"));
		request.extras.put(StringTable.get("MakeQueue.575"), GameView.saveData.playerId + StringTable.get("MakeQueue.576"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 10010. limit and priority are both sent and kept in request.limit and request.priority.
	 */
	static synchronized void sendPairLevel(NetClient client, int limit, int priority) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.577"), 10010, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.578"), GameView.saveData.name + StringTable.get("MakeQueue.579"));
		request.extras.put(StringTable.get("MakeQueue.580"), limit + StringTable.get("MakeQueue.581"));
		request.extras.put(StringTable.get("MakeQueue.582"), priority + StringTable.get("MakeQueue.583"));
		request.extras.put(StringTable.get("MakeQueue.584"), GameView.saveData.playerId + StringTable.get("MakeQueue.585"));
		request.limit = limit;
		request.priority = priority;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 10011. limit is sent and kept in request.limit.
	 */
	static synchronized void sendLevelOnly(NetClient client, int limit) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.586"), 10011, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.587"), GameView.saveData.name + StringTable.get("MakeQueue.588"));
		request.extras.put(StringTable.get("MakeQueue.589"), limit + StringTable.get("MakeQueue.590"));
		request.extras.put(StringTable.get("MakeQueue.591"), GameView.saveData.playerId + StringTable.get("MakeQueue.592"));
		request.limit = limit;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 110. index is sent as text.
	 */
	static synchronized void sendIndexPrint(NetClient client, int index) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.593"), 110, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.594"), GameView.saveData.name + StringTable.get("MakeQueue.595"));
		request.extras.put(StringTable.get("MakeQueue.596"), index + StringTable.get("MakeQueue.597"));
		request.extras.put(StringTable.get("MakeQueue.598"), GameView.saveData.playerId + StringTable.get("MakeQueue.599"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 111. value goes out twice, once plain and once run through NativeUtils.Net_Encode, so
	 * both entries come from the same argument.
	 */
	static synchronized void sendEncodedIndex(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.600"), 111, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.601"), GameView.saveData.name + StringTable.get("MakeQueue.602"));
		request.extras.put(StringTable.get("MakeQueue.603"), value + StringTable.get("MakeQueue.604"));
		request.extras.put(StringTable.get("MakeQueue.605"), GameView.saveData.playerId + StringTable.get("MakeQueue.606"));
		int encoded = NativeUtils.Net_Encode(value);
		request.extras.put(StringTable.get("MakeQueue.607"), encoded + StringTable.get("MakeQueue.608"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 112, with the name and playerId. It passes false as send's first flag.
	 */
	static final synchronized void sendVoid112(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.609"), 112, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.610"), GameView.saveData.name + StringTable.get("MakeQueue.611"));
		request.extras.put(StringTable.get("MakeQueue.612"), GameView.saveData.playerId + StringTable.get("MakeQueue.613"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 200. key goes raw into extras and into request.label, and playerId goes in raw.
	 */
	static final synchronized void sendKeyLong(NetClient client, String key, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.614"), 200, true, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.615"), GameView.saveData.name + StringTable.get("MakeQueue.616"));
		request.extras.put(StringTable.get("MakeQueue.617"), value + StringTable.get("MakeQueue.618"));
		request.extras.put(StringTable.get("MakeQueue.619"), key);
		request.extras.put(StringTable.get("MakeQueue.620"), GameView.saveData.playerId);
		request.label = key;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 201. Sends the keys of NetworkFacade.pendingTexts as a JSON array of one-field objects,
	 * together with an account text chosen by GameView.language.
	 */
	static final synchronized void sendListJson(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		// Default account text, kept when the language is neither 0 nor 1.
		String account = StringTable.get("MakeQueue.621");
		startRequest(request, StringTable.get("MakeQueue.622"), 201, true, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.623"), GameView.saveData.name + StringTable.get("MakeQueue.624"));
		JSONArray messages = new JSONArray();
		int index = 0;

		// Runs once per pending text, in list order. An empty list sends the text of an empty JSON
		// array.
		while (index < NetworkFacade.pendingTexts.size()) {
			JSONObject message = new JSONObject();

			// If put throws, the catch leaves that object empty and it is still added. So the
			// array holds one element per pending text: three pending texts give three objects.
			try {
				message.put(StringTable.get("MakeQueue.625"), NetworkFacade.pendingTexts.get(index).key);
			} catch (Exception e) {
			}

			messages.put(message);
			++index;
		}

		// Languages 0 and 1 append different table suffixes to saveData.accountKey; any other
		// value keeps the default set above.
		switch (GameView.language) {
			case 0:
				account = GameView.saveData.accountKey + StringTable.get("MakeQueue.626");
				break;
			case 1:
				account = GameView.saveData.accountKey + StringTable.get("MakeQueue.627");
				break;
			default:
				break;
		}

		request.extras.put(StringTable.get("MakeQueue.628"), account);
		// toString renders the array as compact JSON text for this single entry.
		request.extras.put(StringTable.get("MakeQueue.629"), messages.toString());
		request.extras.put(StringTable.get("MakeQueue.630"), GameView.saveData.playerId);
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 202, with the name and playerId only.
	 */
	static final synchronized void sendVoid202(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.631"), 202, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.632"), GameView.saveData.name + StringTable.get("MakeQueue.633"));
		request.extras.put(StringTable.get("MakeQueue.634"), GameView.saveData.playerId + StringTable.get("MakeQueue.635"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 203. value is sent as text after the identity entries.
	 */
	static final synchronized void sendIndexValue203(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.636"), 203, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.637"), GameView.saveData.name + StringTable.get("MakeQueue.638"));
		request.extras.put(StringTable.get("MakeQueue.639"), GameView.saveData.playerId + StringTable.get("MakeQueue.640"));
		request.extras.put(StringTable.get("MakeQueue.641"), value + StringTable.get("MakeQueue.642"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 121. heroId goes out and into request.rank.
	 */
	static final synchronized void sendHeroId121(NetClient client, int heroId) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.643"), 121, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.644"), GameView.saveData.name + StringTable.get("MakeQueue.645"));
		request.extras.put(StringTable.get("MakeQueue.646"), heroId + StringTable.get("MakeQueue.647"));
		request.extras.put(StringTable.get("MakeQueue.648"), GameView.saveData.playerId + StringTable.get("MakeQueue.649"));
		request.rank = heroId;
		client.send(request, true, false);
		return;
	}

	/**
	 * sendVoid122, sendVoid124, sendVoid123, sendVoid700 and sendVoid701 (types 122, 124, 123,
	 * 700, 701) send only the name and playerId. Path and type are all that differ.
	 */
	static final synchronized void sendVoid122(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.650"), 122, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.651"), GameView.saveData.name + StringTable.get("MakeQueue.652"));
		request.extras.put(StringTable.get("MakeQueue.653"), GameView.saveData.playerId + StringTable.get("MakeQueue.654"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendVoid124(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.655"), 124, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.656"), GameView.saveData.name + StringTable.get("MakeQueue.657"));
		request.extras.put(StringTable.get("MakeQueue.658"), GameView.saveData.playerId + StringTable.get("MakeQueue.659"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendVoid123(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.660"), 123, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.661"), GameView.saveData.name + StringTable.get("MakeQueue.662"));
		request.extras.put(StringTable.get("MakeQueue.663"), GameView.saveData.playerId + StringTable.get("MakeQueue.664"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendVoid700(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.665"), 700, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.666"), GameView.saveData.name + StringTable.get("MakeQueue.667"));
		request.extras.put(StringTable.get("MakeQueue.668"), GameView.saveData.playerId + StringTable.get("MakeQueue.669"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendVoid701(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.670"), 701, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.671"), GameView.saveData.name + StringTable.get("MakeQueue.672"));
		request.extras.put(StringTable.get("MakeQueue.673"), GameView.saveData.playerId + StringTable.get("MakeQueue.674"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 702. value is sent as text. No request fields are set.
	 */
	static final synchronized void sendValue702(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.675"), 702, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.676"), GameView.saveData.name + StringTable.get("MakeQueue.677"));
		request.extras.put(StringTable.get("MakeQueue.678"), GameView.saveData.playerId + StringTable.get("MakeQueue.679"));
		request.extras.put(StringTable.get("MakeQueue.680"), value + StringTable.get("MakeQueue.681"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 703. second goes out both plain and encoded by Net_Encode; first has no encoded copy.
	 */
	static final synchronized void sendPair703(NetClient client, int first, int second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.682"), 703, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.683"), GameView.saveData.name + StringTable.get("MakeQueue.684"));
		request.extras.put(StringTable.get("MakeQueue.685"), GameView.saveData.playerId + StringTable.get("MakeQueue.686"));
		request.extras.put(StringTable.get("MakeQueue.687"), first + StringTable.get("MakeQueue.688"));
		request.extras.put(StringTable.get("MakeQueue.689"), second + StringTable.get("MakeQueue.690"));
		// The int result is widened to long before concatenation, which gives the same digits as
		// the int would.
		long encoded = NativeUtils.Net_Encode(second);
		request.extras.put(StringTable.get("MakeQueue.691"), encoded + StringTable.get("MakeQueue.692"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 705. value is sent and kept in request.rank.
	 */
	static final synchronized void sendHeroValue705(NetClient client, int value) {
		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.693"), 705, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.694"), GameView.saveData.name + StringTable.get("MakeQueue.695"));
		request.extras.put(StringTable.get("MakeQueue.696"), GameView.saveData.playerId + StringTable.get("MakeQueue.697"));
		request.extras.put(StringTable.get("MakeQueue.698"), value + StringTable.get("MakeQueue.699"));
		request.rank = value;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 704, the same shape as sendHeroValue705.
	 */
	static final synchronized void sendHeroValue704(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.700"), 704, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.701"), GameView.saveData.name + StringTable.get("MakeQueue.702"));
		request.extras.put(StringTable.get("MakeQueue.703"), GameView.saveData.playerId + StringTable.get("MakeQueue.704"));
		request.extras.put(StringTable.get("MakeQueue.705"), value + StringTable.get("MakeQueue.706"));
		request.rank = value;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 706. Sends the three hand slots under keys suffixed 0 to 2, with the slot at position
	 * replaced by item. rank keeps position and slot keeps item. A position outside 0 to 2
	 * replaces nothing, and the saved hand goes out as it is.
	 */
	static final synchronized void sendSlotsBatch(NetClient client, int position, int item) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.707"), 706, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.708"), GameView.saveData.name + StringTable.get("MakeQueue.709"));
		request.extras.put(StringTable.get("MakeQueue.710"), GameView.saveData.playerId + StringTable.get("MakeQueue.711"));
		int slot = 0;

		while (slot < 3) {

			if (position == slot) {

				// For the chosen slot, only exactly -1 is sent raw; any other item is treated as
				// an itemList index.
				if (item == -1) {
					request.extras.put(StringTable.get("MakeQueue.712") + slot, item + StringTable.get("MakeQueue.713"));
				} else {
					request.extras.put(StringTable.get("MakeQueue.714") + slot, GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.715"));
				}

			} else if (GameView.saveData.handSlots[slot] < 0) {
				// Saved slots use a wider test than the chosen slot: any negative value is sent as
				// its own number, not only -1.
				request.extras.put(StringTable.get("MakeQueue.716") + slot, GameView.saveData.handSlots[slot] + StringTable.get("MakeQueue.717"));
			} else {
				request.extras.put(StringTable.get("MakeQueue.718") + slot, GameView.saveData.itemList.get(GameView.saveData.handSlots[slot]).uid + StringTable.get("MakeQueue.719"));
			}

			++slot;
		}

		request.rank = position;
		request.slot = item;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 707. value is sent and kept in request.rank.
	 */
	static final synchronized void sendSingle707(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.720"), 707, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.721"), GameView.saveData.name + StringTable.get("MakeQueue.722"));
		request.extras.put(StringTable.get("MakeQueue.723"), GameView.saveData.playerId + StringTable.get("MakeQueue.724"));
		request.extras.put(StringTable.get("MakeQueue.725"), value + StringTable.get("MakeQueue.726"));
		request.rank = value;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 710. rank goes out shifted by 50, while request.rank keeps it unshifted; slot and limit
	 * go out and into their request fields. Example: rank 2 sends 52 and stores 2.
	 */
	static final synchronized void sendTriple710(NetClient client, int rank, int slot, int limit) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.727"), 710, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.728"), GameView.saveData.name + StringTable.get("MakeQueue.729"));
		request.extras.put(StringTable.get("MakeQueue.730"), GameView.saveData.playerId + StringTable.get("MakeQueue.731"));
		request.extras.put(StringTable.get("MakeQueue.732"), (rank + 50) + StringTable.get("MakeQueue.733"));
		request.extras.put(StringTable.get("MakeQueue.734"), slot + StringTable.get("MakeQueue.735"));
		request.extras.put(StringTable.get("MakeQueue.736"), limit + StringTable.get("MakeQueue.737"));
		request.rank = rank;
		request.slot = slot;
		request.limit = limit;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 711. label and limit are sent with suffixes and also kept in request.label and
	 * request.limit.
	 */
	static final synchronized void sendKeyValue711(NetClient client, String label, int limit) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.738"), 711, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.739"), GameView.saveData.name + StringTable.get("MakeQueue.740"));
		request.extras.put(StringTable.get("MakeQueue.741"), GameView.saveData.playerId + StringTable.get("MakeQueue.742"));
		request.extras.put(StringTable.get("MakeQueue.743"), label + StringTable.get("MakeQueue.744"));
		request.extras.put(StringTable.get("MakeQueue.745"), limit + StringTable.get("MakeQueue.746"));
		request.limit = limit;
		request.label = label;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 740, with the name and playerId only.
	 */
	static final synchronized void sendVoid740(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.747"), 740, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.748"), GameView.saveData.name + StringTable.get("MakeQueue.749"));
		request.extras.put(StringTable.get("MakeQueue.750"), GameView.saveData.playerId + StringTable.get("MakeQueue.751"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 741, with the name and playerId only.
	 */
	static final synchronized void sendVoid741(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.752"), 741, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.753"), GameView.saveData.name + StringTable.get("MakeQueue.754"));
		request.extras.put(StringTable.get("MakeQueue.755"), GameView.saveData.playerId + StringTable.get("MakeQueue.756"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 742. Sends the nine zoneB slots as one separated text, with the cell at position
	 * replaced by value. rank keeps position and timestamp keeps value.
	 */
	static final synchronized void sendIdLong742(NetClient client, int position, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.757"), 742, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.758"), GameView.saveData.name + StringTable.get("MakeQueue.759"));
		request.extras.put(StringTable.get("MakeQueue.760"), GameView.saveData.playerId + StringTable.get("MakeQueue.761"));
		String slots = StringTable.get("MakeQueue.762");
		int slot = 0;

		while (slot < 9) {

			// Example: position 4 with value 77 makes the fifth cell read 77, and the other eight
			// come from zoneB. A position outside 0 to 8 replaces no cell.
			if (position != slot) {

				// Saved bonus slots hold itemList indexes. Non-negative ones go out as the entry's
				// id; negative ones go out as their raw number. They are the infinite mode's nine
				// slots (zoneB), which the answers to 740 and 742 set.
				if (GameView.saveData.zoneB[slot] >= 0) {
					slots += GameView.saveData.itemList.get(GameView.saveData.zoneB[slot]).uid;
				} else {
					slots += GameView.saveData.zoneB[slot];
				}

			} else {
				// The chosen cell takes the long value as it is, without the uid lookup used for
				// saved cells.
				slots += value;
			}

			// The separator goes after cells 0 to 7 only, so nine cells get eight separators.
			if (slot != 8) {
				slots += StringTable.get("MakeQueue.763");
			}

			++slot;
		}

		request.extras.put(StringTable.get("MakeQueue.764"), slots + StringTable.get("MakeQueue.765"));
		request.rank = position;
		request.timestamp = value;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 743, with the name and playerId only.
	 */
	static final synchronized void sendVoid743(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.766"), 743, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.767"), GameView.saveData.name + StringTable.get("MakeQueue.768"));
		request.extras.put(StringTable.get("MakeQueue.769"), GameView.saveData.playerId + StringTable.get("MakeQueue.770"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 744. value goes out plain and again through Net_Encode.
	 */
	static final synchronized void sendEncodedValue744(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.771"), 744, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.772"), GameView.saveData.name + StringTable.get("MakeQueue.773"));
		request.extras.put(StringTable.get("MakeQueue.774"), GameView.saveData.playerId + StringTable.get("MakeQueue.775"));
		request.extras.put(StringTable.get("MakeQueue.776"), value + StringTable.get("MakeQueue.777"));
		int encoded = NativeUtils.Net_Encode(value);
		request.extras.put(StringTable.get("MakeQueue.778"), encoded + StringTable.get("MakeQueue.779"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 745, with the name and playerId only.
	 */
	static final synchronized void sendVoid745(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.780"), 745, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.781"), GameView.saveData.name + StringTable.get("MakeQueue.782"));
		request.extras.put(StringTable.get("MakeQueue.783"), GameView.saveData.playerId + StringTable.get("MakeQueue.784"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 714. There is no name entry. limit is sent and kept in request.limit.
	 */
	static final synchronized void sendLevel714(NetClient client, int limit) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.785"), 714, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.786"), GameView.saveData.playerId + StringTable.get("MakeQueue.787"));
		request.extras.put(StringTable.get("MakeQueue.788"), limit + StringTable.get("MakeQueue.789"));
		request.limit = limit;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 712. rank goes out shifted by 50, as in sendTriple710, and request.rank keeps it
	 * unshifted.
	 */
	static final synchronized void sendPairValue712(NetClient client, int rank, int slot) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.790"), 712, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.791"), GameView.saveData.name + StringTable.get("MakeQueue.792"));
		request.extras.put(StringTable.get("MakeQueue.793"), GameView.saveData.playerId + StringTable.get("MakeQueue.794"));
		request.extras.put(StringTable.get("MakeQueue.795"), (rank + 50) + StringTable.get("MakeQueue.796"));
		request.extras.put(StringTable.get("MakeQueue.797"), slot + StringTable.get("MakeQueue.798"));
		request.rank = rank;
		request.slot = slot;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 713. label is put raw, and rank and value are sent as text. limit and slot are kept
	 * only in request fields and never put in extras.
	 */
	static final synchronized void sendNamedRecord713(NetClient client, String label, int rank, int value, int limit, int slot) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.799"), 713, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.800"), GameView.saveData.name + StringTable.get("MakeQueue.801"));
		request.extras.put(StringTable.get("MakeQueue.802"), GameView.saveData.playerId + StringTable.get("MakeQueue.803"));
		request.extras.put(StringTable.get("MakeQueue.804"), label);
		request.extras.put(StringTable.get("MakeQueue.805"), rank + StringTable.get("MakeQueue.806"));
		request.extras.put(StringTable.get("MakeQueue.807"), value + StringTable.get("MakeQueue.808"));
		request.rank = rank;
		request.slot = slot;
		request.limit = limit;
		request.label = label;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 38 again, but untracked, so count is -1. It shares its type with sendQuestPage, which
	 * sets count 38.
	 */
	static final synchronized void sendQuestStart(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.809"), 38, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.810"), GameView.saveData.heroIndex + StringTable.get("MakeQueue.811"));
		// Four formation slots are read from PacketSender.formationSlots, so that array needs at
		// least four entries.
		request.extras.put(StringTable.get("MakeQueue.812"), PacketSender.formationSlots[0] + StringTable.get("MakeQueue.813"));
		request.extras.put(StringTable.get("MakeQueue.814"), PacketSender.formationSlots[1] + StringTable.get("MakeQueue.815"));
		request.extras.put(StringTable.get("MakeQueue.816"), PacketSender.formationSlots[2] + StringTable.get("MakeQueue.817"));
		request.extras.put(StringTable.get("MakeQueue.818"), PacketSender.formationSlots[3] + StringTable.get("MakeQueue.819"));
		request.extras.put(StringTable.get("MakeQueue.820"), WorldMapScreen.difficulty + StringTable.get("MakeQueue.821"));
		request.extras.put(StringTable.get("MakeQueue.822"), GameView.saveData.name + StringTable.get("MakeQueue.823"));
		request.extras.put(StringTable.get("MakeQueue.824"), GameView.saveData.playerId);
		// The checksum covers the hero and formation slots 0, 2 and 3, in that order. Slot 1 and
		// difficulty are sent but are not part of it.
		int checksum = NativeUtils.NET_QuestPage(GameView.saveData.heroIndex, PacketSender.formationSlots[0], PacketSender.formationSlots[2], PacketSender.formationSlots[3]);
		request.extras.put(StringTable.get("MakeQueue.825"), checksum + StringTable.get("MakeQueue.826"));
		// Slot 0 and slot 2 fill rank and slot, the same places that sendQuestPage's rank and slot
		// arguments take in its checksum and request fields.
		request.rank = PacketSender.formationSlots[0];
		request.slot = PacketSender.formationSlots[2];
		// pendingId is set to -1 before send runs.
		client.pendingId = -1L;
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 80. Packs the first client.entryCount rows of client.entryTable, three numbers per row,
	 * as JSON objects and adds a checksum of their sum. It then clears entryCount and resetId
	 * before the request is sent.
	 */
	static final synchronized void sendSaveSlots(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.827"), 80, false, 5, 0);
		JSONArray entries = new JSONArray();
		// total sums every number that was put. Example: rows {1, 2, 3} and {4, 5, 6} give 21, the
		// value passed to Net_MissionEncode.
		int total = 0;
		int entry = 0;

		while (entry < client.entryCount) {
			JSONObject object = new JSONObject();
			int column = 0;

			while (column < 3) {

				try {
					// If put throws, break leaves the column loop. The rest of that row is neither
					// put nor added to total, but the partial object is still appended below.
					object.put(keyNames[column], client.entryTable[entry][column]);
				} catch (Exception e) {
					break;
				}

				total += client.entryTable[entry][column];
				++column;
			}

			entries.put(object);
			++entry;
		}

		request.extras.put(StringTable.get("MakeQueue.828"), GameView.saveData.name + StringTable.get("MakeQueue.829"));
		request.extras.put(StringTable.get("MakeQueue.830"), entries.toString());
		request.extras.put(StringTable.get("MakeQueue.831"), GameView.saveData.playerId);
		// NativeUtils.MissionHashCode is put raw, next to the checksum.
		request.extras.put(StringTable.get("MakeQueue.832"), NativeUtils.MissionHashCode);
		int checksum = NativeUtils.Net_MissionEncode(total);
		request.extras.put(StringTable.get("MakeQueue.833"), checksum + StringTable.get("MakeQueue.834"));
		// With entryCount back at 0, a second call before new rows arrive sends an empty array and
		// a checksum of 0.
		client.entryCount = 0;
		client.resetId = -1L;
		client.send(request, false, false);
		return;
	}

	// Resets the request and sets its URL, type and timeout (at least ten seconds).
	static final synchronized void startRequest(ConfigSnapshot request, String path, int type, boolean tracked, int timeoutSeconds, int group) {

		// The path is appended to NetworkConstants.baseUrl, so the StringTable paths are relative
		// to it.
		request.key = NetworkConstants.baseUrl + path;
		// Because extras is cleared here, builders put their entries only after this call;
		// anything put earlier is lost. rank, slot, label, limit, timestamp, priority and body are
		// not reset, so they keep the snapshot's values unless the builder sets them.
		request.extras.clear();
		request.type = type;
		// Example: 5 seconds gives 5000, which the check below raises to 10000. 10 seconds gives
		// exactly 10000 and is kept, and 30 seconds would keep 30000.
		request.mode = timeoutSeconds * 1000;

		if (request.mode < 10000) {
			request.mode = 10000;
		}

		// A tracked request takes its type as count; an untracked one gets -1. Example: sendLogin
		// sets count 0, sendBattleCheck sets -1.
		if (tracked) {
			request.count = type;
		} else {
			request.count = -1;
		}
		// level starts at 0 for every request reset here.
		request.level = 0;
		return;
	}

	/**
	 * Type 300. There are no extras; only the URL and the startRequest fields go out.
	 */
	static final synchronized void sendVoid300(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.835"), 300, true, 10, 0);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 301. text is the only entry, put raw.
	 */
	static final synchronized void sendText301(NetClient client, String text) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.836"), 301, true, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.837"), text);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 50000, untracked. The three strings are put raw, with no name or playerId.
	 */
	static final synchronized void sendTripleString50000(NetClient client, String first, String second, String third) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.838"), 50000, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.839"), first);
		request.extras.put(StringTable.get("MakeQueue.840"), second);
		request.extras.put(StringTable.get("MakeQueue.841"), third);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 50010, untracked. The 5-second timeout is raised to 10000 ms.
	 */
	static final synchronized void sendVoid50010(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.842"), 50010, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.843"), GameView.saveData.name + StringTable.get("MakeQueue.844"));
		// The push token and playerId go out without a suffix.
		request.extras.put(StringTable.get("MakeQueue.845"), GameView.registrationId);
		request.extras.put(StringTable.get("MakeQueue.846"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 60000, untracked. text is put raw and count as text.
	 */
	static final synchronized void sendTextCount(NetClient client, String text, int count) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.847"), 60000, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.848"), GameView.saveData.name + StringTable.get("MakeQueue.849"));
		request.extras.put(StringTable.get("MakeQueue.850"), text);
		request.extras.put(StringTable.get("MakeQueue.851"), count + StringTable.get("MakeQueue.852"));
		request.extras.put(StringTable.get("MakeQueue.853"), GameView.saveData.playerId);
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 60010, untracked. text is put raw between the name and playerId.
	 */
	static final synchronized void sendText60010(NetClient client, String text) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.854"), 60010, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.855"), GameView.saveData.name + StringTable.get("MakeQueue.856"));
		request.extras.put(StringTable.get("MakeQueue.857"), text);
		request.extras.put(StringTable.get("MakeQueue.858"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Caller-chosen type, untracked. Only a positive timestamp sends anything; 0 or a negative
	 * value returns without taking a snapshot. rank, timestamp and slot are kept in request
	 * fields, but slot is not sent as an entry.
	 */
	static final synchronized void sendGuardedLong(NetClient client, long timestamp, int rank, int slot, int type) {

		if (timestamp > 0L) {

			ConfigSnapshot request = client.createSnapshot();
			startRequest(request, StringTable.get("MakeQueue.859"), type, false, 5, 1);
			request.extras.put(StringTable.get("MakeQueue.860"), GameView.saveData.name + StringTable.get("MakeQueue.861"));
			request.extras.put(StringTable.get("MakeQueue.862"), timestamp + StringTable.get("MakeQueue.863"));
			request.extras.put(StringTable.get("MakeQueue.864"), rank + StringTable.get("MakeQueue.865"));
			request.extras.put(StringTable.get("MakeQueue.866"), GameView.saveData.playerId);
			request.rank = rank;
			request.timestamp = timestamp;
			request.slot = slot;
			client.send(request, false, false);
		}

		return;
	}

	/**
	 * Type 60030. value is sent as text.
	 */
	static final synchronized void sendLong60030(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.867"), 60030, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.868"), GameView.saveData.name + StringTable.get("MakeQueue.869"));
		request.extras.put(StringTable.get("MakeQueue.870"), value + StringTable.get("MakeQueue.871"));
		request.extras.put(StringTable.get("MakeQueue.872"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 60040. rank is kept only in request.rank and is not sent.
	 */
	static final synchronized void sendInt60040(NetClient client, int rank) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.873"), 60040, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.874"), GameView.saveData.name + StringTable.get("MakeQueue.875"));
		request.extras.put(StringTable.get("MakeQueue.876"), GameView.saveData.playerId);
		request.rank = rank;
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 60050. timestamp is sent and kept in request.timestamp.
	 */
	static final synchronized void sendLong60050(NetClient client, long timestamp) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.877"), 60050, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.878"), GameView.saveData.name + StringTable.get("MakeQueue.879"));
		request.extras.put(StringTable.get("MakeQueue.880"), timestamp + StringTable.get("MakeQueue.881"));
		request.extras.put(StringTable.get("MakeQueue.882"), GameView.saveData.playerId);
		request.timestamp = timestamp;
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 60060. The two ints are sent with suffixes and text raw.
	 */
	static final synchronized void sendIndexText60060(NetClient client, int first, int second, String text) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.883"), 60060, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.884"), GameView.saveData.name + StringTable.get("MakeQueue.885"));
		request.extras.put(StringTable.get("MakeQueue.886"), first + StringTable.get("MakeQueue.887"));
		request.extras.put(StringTable.get("MakeQueue.888"), second + StringTable.get("MakeQueue.889"));
		request.extras.put(StringTable.get("MakeQueue.890"), text);
		request.extras.put(StringTable.get("MakeQueue.891"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 60070, with the name and playerId only.
	 */
	static final synchronized void sendVoid60070(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.892"), 60070, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.893"), GameView.saveData.name + StringTable.get("MakeQueue.894"));
		request.extras.put(StringTable.get("MakeQueue.895"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 60080. Sends GameView.loginState.lastLoginTime as it is at call time, with no check on
	 * its sign.
	 */
	static final synchronized void sendVoid60080(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.896"), 60080, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.897"), GameView.saveData.name + StringTable.get("MakeQueue.898"));
		request.extras.put(StringTable.get("MakeQueue.899"), GameView.loginState.lastLoginTime + StringTable.get("MakeQueue.900"));
		request.extras.put(StringTable.get("MakeQueue.901"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * sendLong60090 and sendLong60091 (types 60090 and 60091) have the same entries and differ
	 * only in path and type.
	 */
	static final synchronized void sendLong60090(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.902"), 60090, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.903"), GameView.saveData.name + StringTable.get("MakeQueue.904"));
		request.extras.put(StringTable.get("MakeQueue.905"), value + StringTable.get("MakeQueue.906"));
		request.extras.put(StringTable.get("MakeQueue.907"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	static final synchronized void sendLong60091(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.908"), 60091, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.909"), GameView.saveData.name + StringTable.get("MakeQueue.910"));
		request.extras.put(StringTable.get("MakeQueue.911"), value + StringTable.get("MakeQueue.912"));
		request.extras.put(StringTable.get("MakeQueue.913"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 60100, with the name and playerId only.
	 */
	static final synchronized void sendVoid60100(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.914"), 60100, false, 5, 1);
		request.extras.put(StringTable.get("MakeQueue.915"), GameView.saveData.name + StringTable.get("MakeQueue.916"));
		request.extras.put(StringTable.get("MakeQueue.917"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 70000. value is sent and kept in request.rank.
	 */
	static final synchronized void sendInt70000(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.918"), 70000, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.919"), GameView.saveData.name + StringTable.get("MakeQueue.920"));
		request.extras.put(StringTable.get("MakeQueue.921"), value + StringTable.get("MakeQueue.922"));
		request.extras.put(StringTable.get("MakeQueue.923"), GameView.saveData.playerId);
		request.rank = value;
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 70100. text is put raw.
	 */
	static final synchronized void sendText70100(NetClient client, String text) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.924"), 70100, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.925"), GameView.saveData.name + StringTable.get("MakeQueue.926"));
		request.extras.put(StringTable.get("MakeQueue.927"), text);
		request.extras.put(StringTable.get("MakeQueue.928"), GameView.saveData.playerId);
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 601, with playerId as the only entry. The builders from here to sendVoid607 carry no
	 * name entry.
	 */
	static final synchronized void sendVoid601(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.929"), 601, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.930"), GameView.saveData.playerId + StringTable.get("MakeQueue.931"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 602. The encoded copy is of first + second, summed in int arithmetic, so a sum past
	 * Integer.MAX_VALUE wraps to a negative number. Example: 3 and 4 encode 7.
	 */
	static final synchronized void sendPair602(NetClient client, int first, int second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.932"), 602, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.933"), GameView.saveData.playerId + StringTable.get("MakeQueue.934"));
		request.extras.put(StringTable.get("MakeQueue.935"), first + StringTable.get("MakeQueue.936"));
		request.extras.put(StringTable.get("MakeQueue.937"), second + StringTable.get("MakeQueue.938"));
		int encoded = NativeUtils.Net_Encode(first + second);
		request.extras.put(StringTable.get("MakeQueue.939"), encoded + StringTable.get("MakeQueue.940"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 603. value is kept only in request.rank.
	 */
	static final synchronized void sendInt603(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.941"), 603, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.942"), GameView.saveData.playerId + StringTable.get("MakeQueue.943"));
		request.rank = value;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 604, with playerId only.
	 */
	static final synchronized void sendVoid604(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.944"), 604, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.945"), GameView.saveData.playerId + StringTable.get("MakeQueue.946"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 605. value is sent and kept in request.rank.
	 */
	static final synchronized void sendInt605(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.947"), 605, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.948"), GameView.saveData.playerId + StringTable.get("MakeQueue.949"));
		request.extras.put(StringTable.get("MakeQueue.950"), value + StringTable.get("MakeQueue.951"));
		request.rank = value;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 608, the same shape as sendInt605.
	 */
	static final synchronized void sendInt608(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.952"), 608, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.953"), GameView.saveData.playerId + StringTable.get("MakeQueue.954"));
		request.extras.put(StringTable.get("MakeQueue.955"), value + StringTable.get("MakeQueue.956"));
		request.rank = value;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 606. Like sendInt603, value is kept only in request.rank.
	 */
	static final synchronized void sendInt606(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.957"), 606, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.958"), GameView.saveData.playerId + StringTable.get("MakeQueue.959"));
		request.rank = value;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 607, with playerId only. It passes false as send's first flag.
	 */
	static final synchronized void sendVoid607(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.960"), 607, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.961"), GameView.saveData.playerId + StringTable.get("MakeQueue.962"));
		client.send(request, false, false);
		return;
	}

	/**
	 * Type 80000. The request is built only when lastLoginTime is 0 or more; a negative value
	 * sends nothing.
	 */
	static final synchronized void sendVoid80000(NetClient client) {

		if (GameView.loginState.lastLoginTime >= 0L) {

			ConfigSnapshot request = client.createSnapshot();
			startRequest(request, StringTable.get("MakeQueue.963"), 80000, false, 5, 0);
			// body is a field separate from extras and is set right after startRequest, which does
			// not reset it.
			request.body = StringTable.get("MakeQueue.964");
			request.extras.put(StringTable.get("MakeQueue.965"), GameView.saveData.playerId + StringTable.get("MakeQueue.966"));
			request.extras.put(StringTable.get("MakeQueue.967"), GameView.saveData.name + StringTable.get("MakeQueue.968"));
			client.send(request, true, false);
		}

		return;
	}

	/**
	 * Type 80006, under the same lastLoginTime guard as sendVoid80000.
	 */
	static final synchronized void sendVoid80006(NetClient client) {

		if (GameView.loginState.lastLoginTime >= 0L) {

			ConfigSnapshot request = client.createSnapshot();
			startRequest(request, StringTable.get("MakeQueue.969"), 80006, false, 5, 0);
			request.body = StringTable.get("MakeQueue.970");
			request.extras.put(StringTable.get("MakeQueue.971"), GameView.saveData.playerId + StringTable.get("MakeQueue.972"));
			request.extras.put(StringTable.get("MakeQueue.973"), GameView.saveData.name + StringTable.get("MakeQueue.974"));
			client.send(request, true, false);
		}

		return;
	}

	/**
	 * Type 80001. It has no lastLoginTime guard, unlike types 80000 and 80006.
	 */
	static final synchronized void sendPair80001(NetClient client, int first, int second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.975"), 80001, false, 5, 0);
		request.body = StringTable.get("MakeQueue.976");
		request.extras.put(StringTable.get("MakeQueue.977"), GameView.saveData.playerId + StringTable.get("MakeQueue.978"));
		request.extras.put(StringTable.get("MakeQueue.979"), GameView.saveData.name + StringTable.get("MakeQueue.980"));
		request.extras.put(StringTable.get("MakeQueue.981"), first + StringTable.get("MakeQueue.982"));
		request.extras.put(StringTable.get("MakeQueue.983"), second + StringTable.get("MakeQueue.984"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 80002. value, first and second are sent, in that order of puts.
	 */
	static final synchronized void sendMixed80002(NetClient client, int first, long value, int second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.985"), 80002, false, 5, 0);
		request.body = StringTable.get("MakeQueue.986");
		request.extras.put(StringTable.get("MakeQueue.987"), GameView.saveData.playerId + StringTable.get("MakeQueue.988"));
		request.extras.put(StringTable.get("MakeQueue.989"), GameView.saveData.name + StringTable.get("MakeQueue.990"));
		request.extras.put(StringTable.get("MakeQueue.991"), value + StringTable.get("MakeQueue.992"));
		request.extras.put(StringTable.get("MakeQueue.993"), first + StringTable.get("MakeQueue.994"));
		request.extras.put(StringTable.get("MakeQueue.995"), second + StringTable.get("MakeQueue.996"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 80003. value is sent after playerId and the name.
	 */
	static final synchronized void sendInt80003(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.997"), 80003, false, 5, 0);
		request.body = StringTable.get("MakeQueue.998");
		request.extras.put(StringTable.get("MakeQueue.999"), GameView.saveData.playerId + StringTable.get("MakeQueue.1000"));
		request.extras.put(StringTable.get("MakeQueue.1001"), GameView.saveData.name + StringTable.get("MakeQueue.1002"));
		request.extras.put(StringTable.get("MakeQueue.1003"), value + StringTable.get("MakeQueue.1004"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 80010. The item's uid is sent, and request.rank keeps the itemList index.
	 */
	static final synchronized void sendInt80010(NetClient client, int item) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1005"), 80010, false, 5, 0);
		request.body = StringTable.get("MakeQueue.1006");
		request.extras.put(StringTable.get("MakeQueue.1007"), GameView.saveData.playerId + StringTable.get("MakeQueue.1008"));
		request.extras.put(StringTable.get("MakeQueue.1009"), GameView.saveData.name + StringTable.get("MakeQueue.1010"));
		request.extras.put(StringTable.get("MakeQueue.1011"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.1012"));
		request.rank = item;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 80004, the same shape as sendInt80003.
	 */
	static final synchronized void sendInt80004(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1013"), 80004, false, 5, 0);
		request.body = StringTable.get("MakeQueue.1014");
		request.extras.put(StringTable.get("MakeQueue.1015"), GameView.saveData.playerId + StringTable.get("MakeQueue.1016"));
		request.extras.put(StringTable.get("MakeQueue.1017"), GameView.saveData.name + StringTable.get("MakeQueue.1018"));
		request.extras.put(StringTable.get("MakeQueue.1019"), value + StringTable.get("MakeQueue.1020"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 80005, the same shape as sendInt80003.
	 */
	static final synchronized void sendInt80005(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1021"), 80005, false, 5, 0);
		request.body = StringTable.get("MakeQueue.1022");
		request.extras.put(StringTable.get("MakeQueue.1023"), GameView.saveData.playerId + StringTable.get("MakeQueue.1024"));
		request.extras.put(StringTable.get("MakeQueue.1025"), GameView.saveData.name + StringTable.get("MakeQueue.1026"));
		request.extras.put(StringTable.get("MakeQueue.1027"), value + StringTable.get("MakeQueue.1028"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 85, with playerId only.
	 */
	static final synchronized void sendVoid85(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1029"), 85, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.1030"), GameView.saveData.playerId + StringTable.get("MakeQueue.1031"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 730. value is sent after playerId.
	 */
	static final synchronized void sendInt730(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1032"), 730, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.1033"), GameView.saveData.playerId + StringTable.get("MakeQueue.1034"));
		request.extras.put(StringTable.get("MakeQueue.1035"), value + StringTable.get("MakeQueue.1036"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 73, with playerId only.
	 */
	static final synchronized void sendVoid73(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1037"), 73, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.1038"), GameView.saveData.playerId + StringTable.get("MakeQueue.1039"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 74. value is sent after playerId.
	 */
	static final synchronized void sendInt74(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1040"), 74, false, 5, 0);
		request.extras.put(StringTable.get("MakeQueue.1041"), GameView.saveData.playerId + StringTable.get("MakeQueue.1042"));
		request.extras.put(StringTable.get("MakeQueue.1043"), value + StringTable.get("MakeQueue.1044"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 170, untracked, with a 10-second timeout that already meets the floor.
	 */
	static final synchronized void sendInt170(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1045"), 170, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1046"), GameView.saveData.playerId + StringTable.get("MakeQueue.1047"));
		request.extras.put(StringTable.get("MakeQueue.1048"), value + StringTable.get("MakeQueue.1049"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 171. The three ints are sent as text.
	 */
	static final synchronized void sendTriple171(NetClient client, int first, int second, int third) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1050"), 171, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1051"), GameView.saveData.playerId + StringTable.get("MakeQueue.1052"));
		request.extras.put(StringTable.get("MakeQueue.1053"), first + StringTable.get("MakeQueue.1054"));
		request.extras.put(StringTable.get("MakeQueue.1055"), second + StringTable.get("MakeQueue.1056"));
		request.extras.put(StringTable.get("MakeQueue.1057"), third + StringTable.get("MakeQueue.1058"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 75, with playerId only.
	 */
	static final synchronized void sendVoid75(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1059"), 75, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1060"), GameView.saveData.playerId + StringTable.get("MakeQueue.1061"));
		client.send(request, true, false);
		return;
	}

	/**
	 * sendLong210 and sendLong211 (types 210 and 211) send playerId and one long, with only path
	 * and type differing.
	 */
	static final synchronized void sendLong210(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1062"), 210, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1063"), GameView.saveData.playerId + StringTable.get("MakeQueue.1064"));
		request.extras.put(StringTable.get("MakeQueue.1065"), value + StringTable.get("MakeQueue.1066"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendLong211(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1067"), 211, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1068"), GameView.saveData.playerId + StringTable.get("MakeQueue.1069"));
		request.extras.put(StringTable.get("MakeQueue.1070"), value + StringTable.get("MakeQueue.1071"));
		client.send(request, true, false);
		return;
	}

	/**
	 * sendMixed212 and sendMixed213 (types 212 and 213) send the same two ints and one long.
	 */
	static final synchronized void sendMixed212(NetClient client, int first, int second, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1072"), 212, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1073"), GameView.saveData.playerId + StringTable.get("MakeQueue.1074"));
		request.extras.put(StringTable.get("MakeQueue.1075"), first + StringTable.get("MakeQueue.1076"));
		request.extras.put(StringTable.get("MakeQueue.1077"), second + StringTable.get("MakeQueue.1078"));
		request.extras.put(StringTable.get("MakeQueue.1079"), value + StringTable.get("MakeQueue.1080"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendMixed213(NetClient client, int first, int second, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1081"), 213, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1082"), GameView.saveData.playerId + StringTable.get("MakeQueue.1083"));
		request.extras.put(StringTable.get("MakeQueue.1084"), first + StringTable.get("MakeQueue.1085"));
		request.extras.put(StringTable.get("MakeQueue.1086"), second + StringTable.get("MakeQueue.1087"));
		request.extras.put(StringTable.get("MakeQueue.1088"), value + StringTable.get("MakeQueue.1089"));
		client.send(request, true, false);
		return;
	}

	/**
	 * sendPair214 and sendPair215 (types 214 and 215) send the same two ints after playerId.
	 */
	static final synchronized void sendPair214(NetClient client, int first, int second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1090"), 214, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1091"), GameView.saveData.playerId + StringTable.get("MakeQueue.1092"));
		request.extras.put(StringTable.get("MakeQueue.1093"), first + StringTable.get("MakeQueue.1094"));
		request.extras.put(StringTable.get("MakeQueue.1095"), second + StringTable.get("MakeQueue.1096"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendPair215(NetClient client, int first, int second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1097"), 215, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1098"), GameView.saveData.playerId + StringTable.get("MakeQueue.1099"));
		request.extras.put(StringTable.get("MakeQueue.1100"), first + StringTable.get("MakeQueue.1101"));
		request.extras.put(StringTable.get("MakeQueue.1102"), second + StringTable.get("MakeQueue.1103"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 216. Sends the six cells of HeroScreen.arrangement under keys suffixed 1 to 6 (slot +
	 * 1), unlike sendDeck's 0 to 5. An empty cell is sent as -1.
	 */
	static final synchronized void sendSlotsA216(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1104"), 216, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1105"), GameView.saveData.playerId + StringTable.get("MakeQueue.1106"));
		int slot = 0;

		while (slot < 6) {

			// The test is >= 0, so every negative cell counts as empty, not only -1.
			if (HeroScreen.arrangement[slot] >= 0) {
				request.extras.put(StringTable.get("MakeQueue.1107") + (slot + 1), GameView.saveData.itemList.get(HeroScreen.arrangement[slot]).uid + StringTable.get("MakeQueue.1108"));
			} else {
				request.extras.put(StringTable.get("MakeQueue.1109") + (slot + 1), -1 + StringTable.get("MakeQueue.1110"));
			}

			++slot;
		}

		client.send(request, true, false);
		return;
	}

	/**
	 * Type 217. It has the same cells and keys as sendSlotsA216, but an empty cell sends a table
	 * string instead of -1.
	 */
	static final synchronized void sendSlotsB217(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1111"), 217, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1112"), GameView.saveData.playerId + StringTable.get("MakeQueue.1113"));
		int slot = 0;

		while (slot < 6) {

			if (HeroScreen.arrangement[slot] >= 0) {
				request.extras.put(StringTable.get("MakeQueue.1114") + (slot + 1), GameView.saveData.itemList.get(HeroScreen.arrangement[slot]).uid + StringTable.get("MakeQueue.1115"));
			} else {
				request.extras.put(StringTable.get("MakeQueue.1116") + (slot + 1), StringTable.get("MakeQueue.1117"));
			}

			++slot;
		}

		client.send(request, true, false);
		return;
	}

	/**
	 * Type 218. The long is sent after playerId.
	 */
	static final synchronized void sendLong218(NetClient client, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1118"), 218, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1119"), GameView.saveData.playerId + StringTable.get("MakeQueue.1120"));
		request.extras.put(StringTable.get("MakeQueue.1121"), value + StringTable.get("MakeQueue.1122"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 219. first and second are sent, and request.rank is derived from first.
	 */
	static final synchronized void sendPair219(NetClient client, int first, int second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1123"), 219, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1124"), GameView.saveData.playerId + StringTable.get("MakeQueue.1125"));
		request.extras.put(StringTable.get("MakeQueue.1126"), first + StringTable.get("MakeQueue.1127"));
		request.extras.put(StringTable.get("MakeQueue.1128"), second + StringTable.get("MakeQueue.1129"));
		// Integer division truncates toward zero: first 250 gives 2, 101 gives 1, 100 gives 0, and
		// 0 gives 0 because -1 / 100 is 0.
		request.rank = (first - 1) / 100;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 220, untracked.
	 */
	static final synchronized void sendInt220(NetClient client, int index) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1130"), 220, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1131"), GameView.saveData.playerId + StringTable.get("MakeQueue.1132"));
		// index must lie inside BattleConfig.STAGE_NAMES. The label text goes out, not the index, and
		// rank keeps the index.
		request.extras.put(StringTable.get("MakeQueue.1133"), BattleConfig.STAGE_NAMES[index] + StringTable.get("MakeQueue.1134"));
		request.rank = index;
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 221. Adds BattleScreen.randomSeq and BattleScreen.panels[0] rendered by
	 * PlayerProfile.toJson, each with a suffix.
	 */
	static final synchronized void sendPairLoad221(NetClient client, int first, int second) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1135"), 221, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1136"), GameView.saveData.playerId + StringTable.get("MakeQueue.1137"));
		request.extras.put(StringTable.get("MakeQueue.1138"), first + StringTable.get("MakeQueue.1139"));
		request.extras.put(StringTable.get("MakeQueue.1140"), second + StringTable.get("MakeQueue.1141"));
		request.extras.put(StringTable.get("MakeQueue.1142"), BattleScreen.randomSeq + StringTable.get("MakeQueue.1143"));
		request.extras.put(StringTable.get("MakeQueue.1144"), PlayerProfile.toJson(BattleScreen.panels[0]) + StringTable.get("MakeQueue.1145"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 222. Its checksum is NET_EndGamePage(first, second, third, 0, 0), zero-padded as in
	 * sendEndGameSingle.
	 */
	static final synchronized void sendTriple222(NetClient client, int first, int second, int third) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1146"), 222, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1147"), GameView.saveData.playerId + StringTable.get("MakeQueue.1148"));
		request.extras.put(StringTable.get("MakeQueue.1149"), first + StringTable.get("MakeQueue.1150"));
		request.extras.put(StringTable.get("MakeQueue.1151"), second + StringTable.get("MakeQueue.1152"));
		request.extras.put(StringTable.get("MakeQueue.1153"), third + StringTable.get("MakeQueue.1154"));
		int checksum = NativeUtils.NET_EndGamePage(first, second, third, 0, 0);
		request.extras.put(StringTable.get("MakeQueue.1155"), checksum + StringTable.get("MakeQueue.1156"));
		client.send(request, true, false);
		return;
	}

	/**
	 * sendMixed223 and sendMixed224 (types 223 and 224) share one shape: playerId, two ints and a
	 * long.
	 */
	static final synchronized void sendMixed223(NetClient client, int first, int second, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1157"), 223, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1158"), GameView.saveData.playerId + StringTable.get("MakeQueue.1159"));
		request.extras.put(StringTable.get("MakeQueue.1160"), first + StringTable.get("MakeQueue.1161"));
		request.extras.put(StringTable.get("MakeQueue.1162"), second + StringTable.get("MakeQueue.1163"));
		request.extras.put(StringTable.get("MakeQueue.1164"), value + StringTable.get("MakeQueue.1165"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendMixed224(NetClient client, int first, int second, long value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1166"), 224, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1167"), GameView.saveData.playerId + StringTable.get("MakeQueue.1168"));
		request.extras.put(StringTable.get("MakeQueue.1169"), first + StringTable.get("MakeQueue.1170"));
		request.extras.put(StringTable.get("MakeQueue.1171"), second + StringTable.get("MakeQueue.1172"));
		request.extras.put(StringTable.get("MakeQueue.1173"), value + StringTable.get("MakeQueue.1174"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 225, with playerId only.
	 */
	static final synchronized void sendVoid225(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1175"), 225, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1176"), GameView.saveData.playerId + StringTable.get("MakeQueue.1177"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 226. value is put before playerId.
	 */
	static final synchronized void sendInt226(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1178"), 226, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1179"), value + StringTable.get("MakeQueue.1180"));
		request.extras.put(StringTable.get("MakeQueue.1181"), GameView.saveData.playerId + StringTable.get("MakeQueue.1182"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 227, with playerId only.
	 */
	static final synchronized void sendVoid227(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1183"), 227, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1184"), GameView.saveData.playerId + StringTable.get("MakeQueue.1185"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 230. A negative item sends -1; otherwise the item's uid is sent.
	 */
	static final synchronized void sendPair230(NetClient client, int rank, int item) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1186"), 230, false, 10, 0);

		if (item < 0) {
			request.extras.put(StringTable.get("MakeQueue.1187"), -1 + StringTable.get("MakeQueue.1188"));
		} else {
			request.extras.put(StringTable.get("MakeQueue.1189"), GameView.saveData.itemList.get(item).uid + StringTable.get("MakeQueue.1190"));
		}

		request.extras.put(StringTable.get("MakeQueue.1191"), rank + StringTable.get("MakeQueue.1192"));
		request.extras.put(StringTable.get("MakeQueue.1193"), GameView.saveData.playerId + StringTable.get("MakeQueue.1194"));
		client.send(request, true, false);
		request.rank = rank;
		request.slot = item;
		return;
	}

	/**
	 * Type 231, with playerId only.
	 */
	static final synchronized void sendVoid231(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1195"), 231, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1196"), GameView.saveData.playerId + StringTable.get("MakeQueue.1197"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 232, with playerId only.
	 */
	static final synchronized void sendVoid232(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1198"), 232, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1199"), GameView.saveData.playerId + StringTable.get("MakeQueue.1200"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 233. The checksum is NET_EndGamePage(value, 0, 0, 0, 0): only value feeds it.
	 */
	static final synchronized void sendInt233(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1201"), 233, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1202"), GameView.saveData.playerId + StringTable.get("MakeQueue.1203"));
		request.extras.put(StringTable.get("MakeQueue.1204"), value + StringTable.get("MakeQueue.1205"));
		int checksum = NativeUtils.NET_EndGamePage(value, 0, 0, 0, 0);
		request.extras.put(StringTable.get("MakeQueue.1206"), checksum + StringTable.get("MakeQueue.1207"));
		client.send(request, true, false);
		return;
	}

	/**
	 * Type 720. playerId, value and then the name are sent.
	 */
	static final synchronized void sendInt720(NetClient client, int value) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1208"), 720, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1209"), GameView.saveData.playerId + StringTable.get("MakeQueue.1210"));
		request.extras.put(StringTable.get("MakeQueue.1211"), value + StringTable.get("MakeQueue.1212"));
		request.extras.put(StringTable.get("MakeQueue.1213"), GameView.saveData.name + StringTable.get("MakeQueue.1214"));
		client.send(request, true, false);
		return;
	}

	/**
	 * sendVoid750 and sendVoid751 (types 750 and 751) send playerId and the name only.
	 */
	static final synchronized void sendVoid750(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1215"), 750, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1216"), GameView.saveData.playerId + StringTable.get("MakeQueue.1217"));
		request.extras.put(StringTable.get("MakeQueue.1218"), GameView.saveData.name + StringTable.get("MakeQueue.1219"));
		client.send(request, true, false);
		return;
	}

	static final synchronized void sendVoid751(NetClient client) {

		ConfigSnapshot request = client.createSnapshot();
		startRequest(request, StringTable.get("MakeQueue.1220"), 751, false, 10, 0);
		request.extras.put(StringTable.get("MakeQueue.1221"), GameView.saveData.playerId + StringTable.get("MakeQueue.1222"));
		request.extras.put(StringTable.get("MakeQueue.1223"), GameView.saveData.name + StringTable.get("MakeQueue.1224"));
		client.send(request, true, false);
		return;
	}

	// The names under which NetworkFacade, PacketSender and MessageSender send; each entry sends the
	// request of the builder it calls.
	static void sendSubject(NetClient client, String key) {
		// Type 20: the key ends up both in extras and in request.label.
		sendKeyRequest(client, key);
	}

	/**
	 * Type 21: rank goes out and into request.rank.
	 */
	static void sendNamedValue(NetClient client, String text, int rank) {
		sendRankedRequest(client, text, rank);
	}

	/**
	 * Type 22, untracked.
	 */
	static void sendLongValue(NetClient client, long value) {
		sendLongQuery(client, value);
	}

	/**
	 * Type 23, untracked.
	 */
	static void sendLongOffset(NetClient client, long value) {
		sendLongUpdate(client, value);
	}

	/**
	 * Type 24, untracked.
	 */
	static void sendLongCount(NetClient client, long value) {
		sendLongClaim(client, value);
	}

	/**
	 * Type 26, which adds accountKey.
	 */
	static void sendLongLimit(NetClient client, long value) {
		sendLongBind(client, value);
	}

	/**
	 * The type argument passes straight through as the request type, and flag becomes 2 or 1.
	 */
	static void setFlagWithCode(NetClient client, int value, int type, boolean flag) {
		sendArenaSlot(client, value, type, flag);
	}

	/**
	 * Type 161: the current slot and hero are added from static state.
	 */
	static void setFlag(NetClient client, int value, boolean flag) {
		sendIndexFlag(client, value, flag);
	}

	/**
	 * The type passes through; hero and difficulty are added from static state.
	 */
	static void requestAction(NetClient client, int value, int type) {
		sendIndexPair(client, value, type);
	}

	/**
	 * The argument is the score; stage, hero, difficulty and time limit come from static state.
	 * Type 41, with a checksum.
	 */
	static void sendIndex(NetClient client, int score) {
		sendEndGame(client, score);
	}

	/**
	 * Type 43.
	 */
	static void sendIndexValue(NetClient client, int value) {
		sendValueIndex(client, value);
	}

	/**
	 * Type 44: the argument is the stage, and the checksum pads score and time with 0.
	 */
	static void sendSlot(NetClient client, int stage) {
		sendEndGameSingle(client, stage);
	}

	/**
	 * Same request as sendQuadValues: type 38, with rank and slot kept.
	 */
	static void sendQuadruple(NetClient client, int rank, int slot, int progress, int extra) {
		sendQuestPage(client, rank, slot, progress, extra);
	}

	static void sendCount(NetClient client, int mission) {
		// the world map's chapter claim (type 39): its answer marks the chapter (moveCost) claimed
		sendMissionAmount(client, mission);
	}

	static void sendLevel(NetClient client, int amount) {
		// the upgrade screen's row (51-53): its answer (45) raises armorTable, the row's level
		sendTierValue(client, amount);
	}

	/**
	 * Same request as sendLevel: both forward to sendTierValue, type 45, with the argument kept in
	 * request.rank.
	 */
	static void sendMode(NetClient client, int tier) {
		sendTierValue(client, tier);
	}

	static void sendKind(NetClient client, int tier) {
		// the upgrade screen's soldier (57-59): its answer (47) hands the soldier to pendingIndex
		sendTierIndex(client, tier);
	}

	/**
	 * Same request as sendKind: both forward to sendTierIndex, type 47.
	 */
	static void sendRank(NetClient client, int tier) {
		sendTierIndex(client, tier);
	}

	static void sendPairStat(NetClient client, int item, int slot) {
		// the guild training's donation (HealthMenu 221022: slot, gold): its answer (80001) closes the buy
		sendPair80001(client, item, slot);
	}

	/**
	 * Type 50. The parameter order (slot, item) is kept as it is.
	 */
	static void sendPairOffset(NetClient client, int slot, int item) {
		sendSlotClear(client, slot, item);
	}

	/**
	 * Type 51: the six arrangement cells under keys 0 to 5.
	 */
	static void syncState(NetClient client) {
		sendDeck(client);
	}

	/**
	 * Type 59: the full board text with one cell replaced.
	 */
	static void sendPairCount(NetClient client, int position, int item) {
		sendBoard(client, position, item);
	}

	/**
	 * Type 52: the item's state flipped between 0 and 1.
	 */
	static void sendPhase(NetClient client, int item) {
		sendToggle(client, item);
	}

	/**
	 * Type 53.
	 */
	static void sendIndexedText(NetClient client, int item, String text, int value) {
		sendNamedIndex(client, item, text, value);
	}

	static void sendPairMode(NetClient client, int firstItem, int secondItem) {
		// the hero page's limit break (scene 19: hero, general): its answer (150) grants the general, sets HeroScreen.needsRefresh
		sendRangeQuery(client, firstItem, secondItem);
	}

	/**
	 * Type 55: secondItem is read only when mode is 0.
	 */
	static void sendTriple(NetClient client, int firstItem, int secondItem, int mode) {
		sendSlotCompare(client, firstItem, secondItem, mode);
	}

	/**
	 * Type 56.
	 */
	static void sendTier(NetClient client, int item) {
		sendUnitIndex(client, item);
	}

	/**
	 * Type 102.
	 */
	static void requestSync(NetClient client) {
		sendLoadPage(client);
	}

	/**
	 * Type 57.
	 */
	static void sendKeyword(NetClient client, String text) {
		sendNoticeText(client, text);
	}

	/**
	 * Type 58.
	 */
	static void requestRefresh(NetClient client) {
		sendRefreshList(client);
	}

	/**
	 * Type 732: request.rank keeps the list index.
	 */
	static void sendIndexedLabel(NetClient client, int item, String heroName) {
		sendHeroName(client, item, heroName);
	}

	/**
	 * Type 60: index goes out plus 50.
	 */
	static void sendLabeledEntry(NetClient client, int rank, String firstText, String secondText, int index) {
		sendBattleRecord(client, rank, firstText, secondText, index);
	}

	/**
	 * Type 61: uses unitList and flips the grade.
	 */
	static void sendUnit(NetClient client, int unit) {
		sendFlip(client, unit);
	}

	/**
	 * Type 62, the same type as sendTag.
	 */
	static void sendItem(NetClient client, int unit) {
		sendCardQuery(client, unit);
	}

	/**
	 * Type 62, with the card name raw.
	 */
	static void sendTag(NetClient client, String cardName) {
		sendCardName(client, cardName);
	}

	/**
	 * Type 63.
	 */
	static void requestReset(NetClient client) {
		sendNoticeAll(client);
	}

	/**
	 * Type 64.
	 */
	static void sendIndexedName(NetClient client, int index, String label) {
		sendLabelIndex(client, index, label);
	}

	/** The fusion (hero page 4): the hero and its material, whose answer (type 54) starts the fusion. */
	static void sendPairLimit(NetClient client, int hero, int material) {
		sendPairSwap(client, hero, material);
	}

	/**
	 * Type 71.
	 */
	static void sendTarget(NetClient client, int level) {
		sendLevelSet(client, level);
	}

	/**
	 * Type 72.
	 */
	static void sendSource(NetClient client, int level) {
		sendLevelCheck(client, level);
	}

	/**
	 * Type 81.
	 */
	static void sendRange(NetClient client, int rank, int slot) {
		sendCellPos(client, rank, slot);
	}

	/**
	 * Same request as sendTimestampValue: type 83.
	 */
	static void sendLongEvent(NetClient client, long timestamp) {
		sendTimestampQuery(client, timestamp);
	}

	/**
	 * Type 84: an empty label sends nothing.
	 */
	static void sendNamedCount(NetClient client, String label, int rank) {
		sendNameValue(client, label, rank);
	}

	/**
	 * Type 90: secondValue is kept in request.rank.
	 */
	static void setTrueAndSend(NetClient client, int firstValue, int secondValue) {
		sendPairMessage(client, firstValue, secondValue);
	}

	/**
	 * Type 91.
	 */
	static void requestStop(NetClient client) {
		sendRoomStatus(client);
	}

	/**
	 * Type 92, with the PvP checksum over result and thirdText.
	 */
	static void sendLabeledTriple(NetClient client, int result, String firstText, String secondText, String thirdText) {
		sendTripleText(client, result, firstText, secondText, thirdText);
	}

	/**
	 * Type 93.
	 */
	static void requestQuit(NetClient client) {
		sendRoomLeave(client);
	}

	/**
	 * Type 94.
	 */
	static void requestPause(NetClient client) {
		sendRoomJoin(client);
	}

	/**
	 * Type 95.
	 */
	static void sendDuration(NetClient client, long time) {
		sendTimeCheck(client, time);
	}

	/**
	 * Type 96, with no name entry.
	 */
	static void sendLongRange(NetClient client, long first, long second) {
		sendLongRangePair(client, first, second);
	}

	/**
	 * Type 100: the value is the only entry.
	 */
	static void sendAmount(NetClient client, long value) {
		sendLongNote(client, value);
	}

	/**
	 * Type 101.
	 */
	static void sendBudget(NetClient client, long value) {
		sendLongStatus(client, value);
	}

	/**
	 * Type 10011.
	 */
	static void sendEquip(NetClient client, int limit) {
		sendLevelOnly(client, limit);
	}

	/**
	 * Type 110.
	 */
	static void sendDrop(NetClient client, int index) {
		sendIndexPrint(client, index);
	}

	/**
	 * Type 111: value sent plain and encoded.
	 */
	static void sendBuy(NetClient client, int value) {
		sendEncodedIndex(client, value);
	}

	/**
	 * Type 200.
	 */
	static void sendNamedLong(NetClient client, String key, long value) {
		sendKeyLong(client, key, value);
	}

	/**
	 * Same request as sendChatQueued: type 201, the pending-text JSON.
	 */
	static void requestSave(NetClient client) {
		sendListJson(client);
	}

	/**
	 * Type 202.
	 */
	static void requestLoad(NetClient client) {
		sendVoid202(client);
	}

	/**
	 * Type 203.
	 */
	static void sendSell(NetClient client, int value) {
		sendIndexValue203(client, value);
	}

	/**
	 * Type 121.
	 */
	static void sendUpgrade(NetClient client, int heroId) {
		sendHeroId121(client, heroId);
	}

	/**
	 * Type 122.
	 */
	static void requestRetry(NetClient client) {
		sendVoid122(client);
	}

	/**
	 * Type 124.
	 */
	static void requestCancel(NetClient client) {
		sendVoid124(client);
	}

	/**
	 * Type 123.
	 */
	static void requestConfirm(NetClient client) {
		sendVoid123(client);
	}

	/**
	 * Type 700.
	 */
	static void requestClose(NetClient client) {
		sendVoid700(client);
	}

	/**
	 * Same request as sendNoteText: type 60010.
	 */
	static void sendTitle(NetClient client, String text) {
		sendText60010(client, text);
	}

	/**
	 * Type 60000.
	 */
	static void sendTextIndex(NetClient client, String text, int count) {
		sendTextCount(client, text, count);
	}

	/**
	 * Same request as sendTimedValues: sent only when timestamp is positive.
	 */
	static void sendLongTriple(NetClient client, long timestamp, int rank, int slot, int type) {
		sendGuardedLong(client, timestamp, rank, slot, type);
	}

	/**
	 * Type 60030.
	 */
	static void sendWithGuard(NetClient client, long value) {
		sendLong60030(client, value);
	}

	/**
	 * Type 60040.
	 */
	static void sendVisit(NetClient client, int rank) {
		sendInt60040(client, rank);
	}

	/**
	 * Type 60050.
	 */
	static void sendLongMarker(NetClient client, long timestamp) {
		sendLong60050(client, timestamp);
	}

	/**
	 * Type 60060.
	 */
	static void sendIndexedPair(NetClient client, int first, int second, String text) {
		sendIndexText60060(client, first, second, text);
	}

	/**
	 * Type 60070.
	 */
	static void requestRelease(NetClient client) {
		sendVoid60070(client);
	}

	/**
	 * Same request as sendTimeValue: type 60090.
	 */
	static void sendTimeout(NetClient client, long value) {
		sendLong60090(client, value);
	}

	/**
	 * Type 60091.
	 */
	static void sendExpiry(NetClient client, long value) {
		sendLong60091(client, value);
	}

	/**
	 * Type 60100.
	 */
	static void enableAndRequest(NetClient client) {
		sendVoid60100(client);
	}

	/**
	 * Same request as sendNumPair and sendValuePair: type 602, with the encoded sum.
	 */
	static void sendPairSelection(NetClient client, int first, int second) {
		sendPair602(client, first, second);
	}

	/**
	 * Same request as sendBeat: type 740.
	 */
	static void requestClaim(NetClient client) {
		sendVoid740(client);
	}

	/**
	 * Type 744: value sent plain and encoded.
	 */
	static void sendWarp(NetClient client, int value) {
		sendEncodedValue744(client, value);
	}

	/**
	 * Type 103.
	 */
	static void sendSkip(NetClient client, int item) {
		sendReturnTo(client, item);
	}

	/**
	 * Type 702.
	 */
	static void sendBoost(NetClient client, int value) {
		sendValue702(client, value);
	}

	/**
	 * Type 703: second sent plain and encoded.
	 */
	static void sendPairFlagged(NetClient client, int first, int second) {
		sendPair703(client, first, second);
	}

	/**
	 * Type 705.
	 */
	static void sendZone(NetClient client, int value) {
		sendHeroValue705(client, value);
	}

	/**
	 * Type 704.
	 */
	static void sendArena(NetClient client, int value) {
		sendHeroValue704(client, value);
	}

	/**
	 * Type 706: the three hand slots with one replaced.
	 */
	static void sendPairLimited(NetClient client, int position, int item) {
		sendSlotsBatch(client, position, item);
	}

	/**
	 * Type 707.
	 */
	static void sendBless(NetClient client, int value) {
		sendSingle707(client, value);
	}

	/**
	 * Type 710: rank sent plus 50.
	 */
	static void sendTripleGuarded(NetClient client, int rank, int slot, int limit) {
		sendTriple710(client, rank, slot, limit);
	}

	/**
	 * Type 711.
	 */
	static void sendBoundedText(NetClient client, String label, int limit) {
		sendKeyValue711(client, label, limit);
	}

	/**
	 * Type 714.
	 */
	static void sendBoundedCode(NetClient client, int limit) {
		sendLevel714(client, limit);
	}

	/**
	 * Type 712: rank sent plus 50.
	 */
	static void sendGuardedPair(NetClient client, int rank, int slot) {
		sendPairValue712(client, rank, slot);
	}

	/**
	 * Type 713: limit and slot stay in request fields only.
	 */
	static void sendNamedQuadruple(NetClient client, String label, int rank, int value, int limit, int slot) {
		sendNamedRecord713(client, label, rank, value, limit, slot);
	}

	/**
	 * Type 602.
	 */
	static void sendNumPair(NetClient client, int first, int second) {
		sendPair602(client, first, second);
	}

	/**
	 * Type 301.
	 */
	static void sendLabel(NetClient client, String text) {
		sendText301(client, text);
	}

	/**
	 * Type 70100.
	 */
	static void sendGroupLabel(NetClient client, String text) {
		sendText70100(client, text);
	}

	/**
	 * Type 601.
	 */
	static void requestStart(NetClient client) {
		sendVoid601(client);
	}

	/**
	 * Type 608.
	 */
	static void sendResult(NetClient client, int value) {
		sendInt608(client, value);
	}

	/**
	 * Same request as sendOpen: type 604.
	 */
	static void requestEnd(NetClient client) {
		sendVoid604(client);
	}

	/**
	 * Same request as sendCountValue: type 70000.
	 */
	static void sendOrdinal(NetClient client, int value) {
		sendInt70000(client, value);
	}

	/**
	 * Type 607.
	 */
	static void requestUndo(NetClient client) {
		sendVoid607(client);
	}

	/**
	 * Same request as sendCommit: type 80000, sent only when lastLoginTime is 0 or more.
	 */
	static void requestRedo(NetClient client) {
		sendVoid80000(client);
	}

	/**
	 * Same request as sendRelease: type 80006, with the same guard.
	 */
	static void requestApply(NetClient client) {
		sendVoid80006(client);
	}

	/**
	 * Same request as sendPairStat: type 80001.
	 */
	static void sendPairDelta(NetClient client, int first, int second) {
		sendPair80001(client, first, second);
	}

	/**
	 * Type 80002: the order first, value, second is passed through unchanged.
	 */
	static void sendMixed(NetClient client, int first, long value, int second) {
		sendMixed80002(client, first, value, second);
	}

	/**
	 * Type 80003.
	 */
	static void sendEvent(NetClient client, int value) {
		sendInt80003(client, value);
	}

	/**
	 * Type 80010: request.rank keeps the list index.
	 */
	static void sendStage(NetClient client, int item) {
		sendInt80010(client, item);
	}

	/**
	 * Type 80004.
	 */
	static void sendChoice(NetClient client, int value) {
		sendInt80004(client, value);
	}

	/**
	 * Type 80005.
	 */
	static void sendOption(NetClient client, int value) {
		sendInt80005(client, value);
	}

	/**
	 * Same request as sendIndexCode: type 730.
	 */
	static void sendPage(NetClient client, int value) {
		sendInt730(client, value);
	}

	/**
	 * Type 171.
	 */
	static void sendTripleOffset(NetClient client, int first, int second, int third) {
		sendTriple171(client, first, second, third);
	}

	/**
	 * Type 212.
	 */
	static void sendPairLong(NetClient client, int first, int second, long value) {
		sendMixed212(client, first, second, value);
	}

	/**
	 * Type 213.
	 */
	static void sendPairLongOffset(NetClient client, int first, int second, long value) {
		sendMixed213(client, first, second, value);
	}

	/**
	 * Type 214.
	 */
	static void sendPairPosition(NetClient client, int first, int second) {
		sendPair214(client, first, second);
	}

	/**
	 * Type 215.
	 */
	static void sendPairTarget(NetClient client, int first, int second) {
		sendPair215(client, first, second);
	}

	/**
	 * Type 216: empty cells sent as -1.
	 */
	static void requestFocus(NetClient client) {
		sendSlotsA216(client);
	}

	/**
	 * Type 217: empty cells sent as a table string.
	 */
	static void requestBlur(NetClient client) {
		sendSlotsB217(client);
	}

	/**
	 * Type 218.
	 */
	static void sendTimestamp(NetClient client, long value) {
		sendLong218(client, value);
	}

	/**
	 * Type 219: request.rank is (first - 1) / 100.
	 */
	static void sendPairSlot(NetClient client, int first, int second) {
		sendPair219(client, first, second);
	}

	/**
	 * Type 220: the stage name text is sent instead of the index.
	 */
	static void sendGrade(NetClient client, int index) {
		sendInt220(client, index);
	}

	/**
	 * Type 222, with a zero-padded checksum.
	 */
	static void sendTripleLimit(NetClient client, int first, int second, int third) {
		sendTriple222(client, first, second, third);
	}

	/**
	 * Type 223.
	 */
	static void sendPairLongCount(NetClient client, int first, int second, long value) {
		sendMixed223(client, first, second, value);
	}

	/**
	 * Type 225.
	 */
	static void requestHold(NetClient client) {
		sendVoid225(client);
	}

	/**
	 * Type 226.
	 */
	static void sendStep(NetClient client, int value) {
		sendInt226(client, value);
	}

	/**
	 * Type 230.
	 */
	static void sendPairLocked(NetClient client, int rank, int item) {
		sendPair230(client, rank, item);
	}

	// The formation's start (741): the answer to 232 raises pendingNetRequestG, the boss battle.
	static void requestPing(NetClient client) {
		sendVoid232(client);
	}

	/**
	 * Type 233: a checksum over value alone.
	 */
	static void sendReward(NetClient client, int value) {
		sendInt233(client, value);
	}

	/**
	 * Type 720.
	 */
	static void sendQuest(NetClient client, int value) {
		sendInt720(client, value);
	}

	/**
	 * Type 74.
	 */
	static void sendSelection(NetClient client, int value) {
		sendInt74(client, value);
	}

	// The infinite menu's buttons: 754 (300 gems) asks the nine slots' buffs (741, whose answer
	// fills zoneC, the menu's buffIds); the battle button 753 asks the start (743, whose answer's
	// pendingNetRequestH enters battle 70).
	static void requestNext(NetClient client) {
		sendVoid741(client);
	}

	/**
	 * Type 742: the nine zoneB cells with one replaced by value.
	 */
	static void sendIdLong(NetClient client, int position, long value) {
		sendIdLong742(client, position, value);
	}

	/**
	 * Same request as sendPending and sendListRequest: type 743.
	 */
	static void requestPrev(NetClient client) {
		sendVoid743(client);
	}

	/**
	 * Type 605.
	 */
	static void sendMission(NetClient client, int value) {
		sendInt605(client, value);
	}

	/**
	 * Type 73.
	 */
	static void requestSkipAll(NetClient client) {
		sendVoid73(client);
	}

	/**
	 * Type 75.
	 */
	static void requestTerminate(NetClient client) {
		sendVoid75(client);
	}

	/**
	 * Same request as sendLongEvent: type 83.
	 */
	static void sendTimestampValue(NetClient client, long timestamp) {
		sendTimestampQuery(client, timestamp);
	}

	/**
	 * Type 150, the same builder as sendPairMode.
	 */
	static void sendIntPair(NetClient client, int item, int value) {
		sendRangeQuery(client, item, value);
	}

	/**
	 * Same request as sendQuadruple: type 38.
	 */
	static void sendQuadValues(NetClient client, int rank, int slot, int progress, int extra) {
		sendQuestPage(client, rank, slot, progress, extra);
	}

	/**
	 * Type 27: the name only.
	 */
	static void sendSnapshot(NetClient client) {
		sendSceneQuery(client);
	}

	/**
	 * Type 97.
	 */
	static void sendDropIndex(NetClient client, int count) {
		sendCountIndex(client, count);
	}

	/**
	 * Type 99.
	 */
	static void sendRecovery(NetClient client) {
		sendResetRooms(client);
	}

	/**
	 * Type 98.
	 */
	static void sendSlotIndex(NetClient client, int target) {
		sendTargetRef(client, target);
	}

	/**
	 * Type 500.
	 */
	static void sendConfirmation(NetClient client) {
		sendBattleCheck(client);
	}

	/**
	 * Type 60090, the same builder as sendTimeout.
	 */
	static void sendTimeValue(NetClient client, long value) {
		sendLong60090(client, value);
	}

	/**
	 * Type 743.
	 */
	static void sendPending(NetClient client) {
		sendVoid743(client);
	}

	/**
	 * Type 745.
	 */
	static void sendStop(NetClient client) {
		sendVoid745(client);
	}

	/**
	 * Type 113.
	 */
	static void sendRetry(NetClient client) {
		sendCloseRoom(client);
	}

	/**
	 * Same request as requestNext: type 741.
	 */
	static void sendClear(NetClient client) {
		sendVoid741(client);
	}

	/**
	 * Type 602.
	 */
	static void sendValuePair(NetClient client, int first, int second) {
		sendPair602(client, first, second);
	}

	/**
	 * Type 730.
	 */
	static void sendIndexCode(NetClient client, int value) {
		sendInt730(client, value);
	}

	/**
	 * Type 606: value kept only in request.rank.
	 */
	static void sendGroupIndex(NetClient client, int value) {
		sendInt606(client, value);
	}

	/**
	 * Type 701.
	 */
	static void sendExit(NetClient client) {
		sendVoid701(client);
	}

	/**
	 * Type 85.
	 */
	static void sendFlush(NetClient client) {
		sendVoid85(client);
	}

	/**
	 * Type 50000: three strings raw.
	 */
	static void sendLabels(NetClient client, String first, String second, String third) {
		sendTripleString50000(client, first, second, third);
	}

	/**
	 * Type 50010.
	 */
	static void sendMenuOpen(NetClient client) {
		sendVoid50010(client);
	}

	/**
	 * Sent only when timestamp is positive, the same builder as sendLongTriple.
	 */
	static void sendTimedValues(NetClient client, long timestamp, int rank, int slot, int type) {
		sendGuardedLong(client, timestamp, rank, slot, type);
	}

	/**
	 * Same request as requestPing: type 232.
	 */
	static void sendUnlock(NetClient client) {
		sendVoid232(client);
	}

	/**
	 * Type 603.
	 */
	static void sendSelectIndex(NetClient client, int value) {
		sendInt603(client, value);
	}

	/**
	 * Type 604.
	 */
	static void sendOpen(NetClient client) {
		sendVoid604(client);
	}

	/**
	 * Type 80000, under the lastLoginTime guard.
	 */
	static void sendCommit(NetClient client) {
		sendVoid80000(client);
	}

	/**
	 * Type 80006, under the lastLoginTime guard.
	 */
	static void sendRelease(NetClient client) {
		sendVoid80006(client);
	}

	/**
	 * Type 211.
	 */
	static void sendLongCode(NetClient client, long value) {
		sendLong211(client, value);
	}

	/**
	 * Type 224.
	 */
	static void sendTimedPairValue(NetClient client, int first, int second, long value) {
		sendMixed224(client, first, second, value);
	}

	static void sendSpecial(NetClient client) {
		// the mine's state (231), as the formation opens (its answer fills its slots and the kinds it admits)
		sendVoid231(client);
	}

	// The infinite mode's state and ranking (740): the menu's entry asks it (BattleMenu.enter), and
	// the answer to its finish (745) asks it again.
	static void sendBeat(NetClient client) {
		sendVoid740(client);
	}

	/**
	 * Type 300: no extras.
	 */
	static void sendPoll(NetClient client) {
		sendVoid300(client);
	}

	/**
	 * Type 60010.
	 */
	static void sendNoteText(NetClient client, String text) {
		sendText60010(client, text);
	}

	/**
	 * Type 30.
	 */
	static void sendRefreshAll(NetClient client) {
		sendRecheck(client);
	}

	/**
	 * Type 33: the key travels only in request.label.
	 */
	static void sendChatText(NetClient client, String key) {
		sendKeyedText(client, key);
	}

	/**
	 * Type 31: rank kept only in request.rank.
	 */
	static void sendIdValue(NetClient client, int rank) {
		sendRankIndex(client, rank);
	}

	/**
	 * Type 201, the same builder as requestSave.
	 */
	static void sendChatQueued(NetClient client) {
		sendListJson(client);
	}

	/**
	 * Type 70000.
	 */
	static void sendCountValue(NetClient client, int value) {
		sendInt70000(client, value);
	}

	/**
	 * Type 743.
	 */
	static void sendListRequest(NetClient client) {
		sendVoid743(client);
	}

	/**
	 * The head request has found no server for 5 s: its queue waits, and the network error dialog
	 * (scene 300) offers RETRY, which sends it again.
	 */
	static void onSendTimeout(NetClient client) {
		client.hold();
		GameView.requestScene(300);
	}

	/** The queue has been busy for 2 s; the wait is logged once. */
	static void onReceiveTimeout(NetClient client) {
		// The request count becomes text by concatenation: for example, 3 gives "3 requests".
		NetworkConstants.sendMessage("queue busy", client.requestCount + " requests");
		client.receiveStartTime = -1L;
	}
}
