/*
 * Sends and receives guild chat as JSON push messages with the fields code, guildIdx, userIdx,
 * nickName, grade, message and sendTime, where code picks the meaning and message holds a payload
 * whose fields are split on "&" or ":". Outgoing messages are built by sendMessage or
 * sendMessageToGuild and broadcast through PushSender to the members in GameView.loginState.
 * Incoming raw strings wait in pendingQueue, and processPending consumes the head under queueLock.
 * It first applies roster or state changes for that code, then formats displayable codes into a
 * GuildMessage and adds them to the history. The raw JSON history lives in chatLines, kept
 * index-aligned with chatMessages and counted by chatCount; it is persisted to the "guildChatting"
 * file, while "chatCount" stores a separate unread counter.
 */
package com.obreto.ms.battle;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.battle4.HallRecord;
import com.obreto.ms.kr.battle7.BattleHelper;
import com.obreto.ms.kr.network.NetworkConstants;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.network.PushSender;
import com.obreto.ms.kr.ui.GachaScreen;
import com.obreto.ms.kr.ui.GuildScreen;
import com.obreto.ms.kr.ui.MemberEntry;
import com.obreto.ms.kr.ui.PartyData;
import com.obreto.ms.kr.ui.WarView;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuildChat {
	/**
	 * Guild the stored history belongs to; it is written as the 8-byte header of the save file,
	 * and addMessage resets the counters when an incoming message names a different guild.
	 */
	public static long guildIdx;
	/**
	 * Number of entries in chatLines that saveChat writes and that pruneMessages and
	 * computeScrollOffsets iterate; addMessage caps it at 100.
	 */
	public static int chatCount;
	
	/**
	 * Same value as the literal cap of 100 used in addMessage.
	 */
	public static final int MAX_CHAT_COUNT = 100;
	/**
	 * Message type codes carried in the JSON "code" field; the same constants build outgoing
	 * messages and drive processPending, formatMessage and isDisplayableCode, so changing a value
	 * changes both sides.
	 */
	public static final int CODE_JOIN = 0;
	public static final int CODE_LEAVE = 1;
	public static final int CODE_KICK = 2;
	public static final int CODE_INFO = 3;
	public static final int CODE_PROMOTE = 4;
	public static final int CODE_NOTICE = 5;
	public static final int CODE_HERO_DRAW = 6;
	public static final int CODE_RUNE_DRAW = 7;
	public static final int CODE_RUNE_FUSION = 8;
	public static final int CODE_DEPUTY = 9;
	public static final int CODE_STATS = 10;
	public static final int CODE_GIFT = 11;
	public static final int CODE_ARENA_REPLAY = 15;
	public static final int CODE_ROUND_WIN = 20;
	public static final int CODE_ROUND_OPEN = 21;
	public static final int CODE_TRAINING_START = 22;
	public static final int CODE_ROUND_LOSE = 23;
	public static final int CODE_TRAINING_END = 24;
	public static final int CODE_ROUND_ALERT = 25;
	public static final int CODE_CLOSE = 26;
	public static final int CODE_ROUND_SUPPORT = 27;
	public static final int CODE_MAP_CHANGE = 28;
	public static final int CODE_ROUND_LOST = 29;
	public static final int CODE_STATE_CHANGE = 30;
	public static final int CODE_CHAT = 100;// 부대 멤버가 일반 채팅 메시지를 보냈다.	
	public static final int CODE_HERO_CHAT = 101;
	/**
	 * Codes 1000 to 1300 only change member flags in processPending; isDisplayableCode returns
	 * false for them, so they never enter the chat history.
	 */
	public static final int CODE_BROADCAST = 1000;
	public static final int CODE_SEND_TO_MEMBER = 1100;
	public static final int CODE_TEAM_NOTICE = 1200;
	public static final int CODE_ARENA_NOTICE = 1300;

	/**
	 * Raw JSON strings, newest at index 0; used for duplicate detection in containsChatLine and as
	 * the content saveChat persists.
	 */
	public static ArrayList<String> chatLines = new ArrayList<String>();
	public static float[] lineHeights = new float[100];
	/**
	 * Short display summaries, newest first, never more than 19 entries (see addSystemLine).
	 */
	public static ArrayList<String> systemLines = new ArrayList<String>();
	/**
	 * Formatted messages at the same indices as chatLines; removals in addMessage and
	 * pruneMessages touch both lists together to keep them aligned.
	 */
	public static ArrayList<GuildMessage> chatMessages = new ArrayList<GuildMessage>();
	/**
	 * Raw incoming JSON strings; processPending reads and removes the head only while holding
	 * queueLock, so code that adds entries needs the same lock to stay consistent with it.
	 */
	public static ArrayList<String> pendingQueue = new ArrayList<String>();
	public static Object queueLock = new Object();
	/**
	 * Filled by computeScrollOffsets; slot 1 holds the largest scroll distance.
	 */
	public static float[] scrollOffsets;
	
	/**
	 * Reads the seven envelope fields in order; on a JSONException the fields read before the
	 * missing or mistyped key are kept, and later ones stay at whatever a new GuildMessage starts
	 * with, so callers always get an object back.
	 */
	private static GuildMessage parseMessage(String jsonStr) {
		GuildMessage chatMsg = new GuildMessage();
		try {
			final JSONObject jsonObject = new JSONObject(jsonStr);
			chatMsg.code = jsonObject.getInt("code");
			chatMsg.guildIdx = jsonObject.getLong("guildIdx");
			chatMsg.userIdx = jsonObject.getLong("userIdx");
			chatMsg.nickName = jsonObject.getString("nickName");
			chatMsg.grade = jsonObject.getInt("grade");
			chatMsg.message = jsonObject.getString("message");
			chatMsg.sendTime = jsonObject.getLong("sendTime");		
		} catch (JSONException jsonE) {
			jsonE.printStackTrace();
		}
		return chatMsg;
	}
	
	/**
	 * Truncates the line to 50 with a ".." suffix. In history mode the line is appended, so
	 * loading a newest-first file keeps newest first. Live lines go to the front and raise
	 * BattleScene2.chatUnread in game states 30 and 80. Dropping the last entry whenever the size
	 * passes 19 means history loading keeps only the first 19 lines it sees.
	 */
	private static void addSystemLine(String line, boolean historyMode) {
		String displayLine = TextRenderer.truncate(line, 50, "..");
		if (historyMode) {
			systemLines.add(displayLine);
		} else {
			systemLines.add(0, displayLine);
			if (GameView.gameState == 30 || GameView.gameState == 80) {
				BattleScene2.chatUnread = true;
			}
		}
		if (systemLines.size() > 19) {
			systemLines.remove(systemLines.size() - 1);
		}
	}
	
	/**
	 * Works in three steps: it adds a localized summary to systemLines (languages 0 and 1 only),
	 * rewrites chatMsg.message in place into display text or extracts structured fields, and sets
	 * the row height used for scrolling. After this call the raw payload survives only in the JSON
	 * kept in chatLines.
	 */
	private static void formatMessage(GuildMessage chatMsg, boolean historyMode) {		
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		String chatSender = chatMsg.nickName;
		
		switch(GameView.language) {
		case 0: // Korean
			// Lines sent by this player get a marker appended to the sender name.
			if (chatMsg.userIdx == GameView.saveData.playerId) {
				chatSender = chatSender + "[나]";
			}
			switch (chatMsg.code) {
			case CODE_JOIN: addSystemLine("$31[" + chatSender + "]님이 부대에 가입하셨습니다.", historyMode); break;
			case CODE_LEAVE: addSystemLine("$32[" + chatSender + "]님이 부대에에서 나가셨습니다.", historyMode); break;				
			// The KICK payload is "userIdx&name", and the text after the first "&" is the kicked
			// name, e.g. "42&Kim" gives "Kim". With no "&", indexOf gives -1 and substring(0)
			// keeps the whole message.
			case CODE_KICK: spPoint[0] = chatMsg.message.indexOf("&"); addSystemLine("$32[" + chatMsg.message.substring(spPoint[0]+1, chatMsg.message.length()) + "]님이 부대에서 퇴출되었습니다.", historyMode); break;
			case CODE_HERO_DRAW: addSystemLine("$33[" + chatSender + "]님이 히어로 뽑기 결과를 자랑하셨습니다.", historyMode); break;				
			case CODE_RUNE_DRAW: addSystemLine("$33[" + chatSender + "]님이 룬 뽑기 결과를 자랑하셨습니다.", historyMode); break;
			case CODE_RUNE_FUSION: addSystemLine("$33[" + chatSender + "]님이 룬 합성 결과를 자랑하셨습니다.", historyMode); break;
			case CODE_ARENA_REPLAY: addSystemLine("$33[" + chatSender + "]님이 투기장 전투 리플레이를 보내오셨습니다.", historyMode); break;
			case CODE_CHAT: case CODE_ROUND_LOST: case CODE_STATE_CHANGE: addSystemLine("$01" + chatSender + ": " + chatMsg.message, historyMode); break;
			case CODE_HERO_CHAT: addSystemLine("$01" + chatSender + ": $33<이모티콘>", historyMode); break;
			}
			break;	
		case 1: // English
			if (chatMsg.userIdx == GameView.saveData.playerId) {
				chatSender = chatSender + "[ME]";
			}
			switch (chatMsg.code) {
			case CODE_JOIN: addSystemLine("User $31[" + chatSender + "] has joined the guild.", historyMode); break;
			case CODE_LEAVE: addSystemLine("User $32[" + chatSender + "] has left the guild.", historyMode); break;				
			case CODE_KICK: spPoint[0] = chatMsg.message.indexOf("&"); addSystemLine("User $32[" + chatMsg.message.substring(spPoint[0]+1, chatMsg.message.length()) + "] has been kicked out", historyMode); break;
			case CODE_HERO_DRAW: addSystemLine("User $33[" + chatSender + "] shared Hero draw result.", historyMode); break;				
			case CODE_RUNE_DRAW: addSystemLine("User $33[" + chatSender + "] shared Rune draw result.", historyMode); break;								
			case CODE_RUNE_FUSION: addSystemLine("User $33[" + chatSender + "] shared Rune fusion result", historyMode); break;								
			case CODE_ARENA_REPLAY: addSystemLine("User $33[" + chatSender + "] has sent Arena battle replay", historyMode); break;
			case CODE_CHAT: addSystemLine("$01" + chatSender + ": " + chatMsg.message, historyMode); break;
			case CODE_HERO_CHAT: addSystemLine("$01" + chatSender + ": $33<이모티콘>", historyMode); break;
			}
			break;
		}
		
		// The second pass runs for every language, but for several codes only Korean templates
		// exist.
		switch (chatMsg.code) {
		case CODE_KICK: spPoint[0] = chatMsg.message.indexOf("&"); 
			switch(GameView.language) {
			case 0: chatMsg.message = "님이 [" + chatMsg.message.substring(spPoint[0]+1, chatMsg.message.length()) + "]님을 부대에서 퇴출하였습니다."; break;
			case 1: chatMsg.message = "You’ve kicked out user [" + chatMsg.message.substring(spPoint[0]+1, chatMsg.message.length()) + "] from the guild"; break;
			}			
			break;		
		case CODE_PROMOTE: spPoint[0] = chatMsg.message.indexOf("&"); 
			switch(GameView.language) {
			case 0: chatMsg.message = "님이 [" + chatMsg.message.substring(spPoint[0]+1, chatMsg.message.length()) + "]님에게 사령관을 위임하였습니다."; break;
			case 1: chatMsg.message = "User [" + chatMsg.message.substring(spPoint[0]+1, chatMsg.message.length()) + "] has been promoted to leader."; break;
			}
			break;
		case CODE_NOTICE: 
			// The guild name is cut to 8 before being embedded twice in the invitation text.
			chatMsg.message = TextRenderer.truncate(chatMsg.message, 8, "..");
			switch(GameView.language) {
			case 0: chatMsg.message = "["+chatMsg.message+"]부대에서 입영통지서가 날아왔습니다.$n[" + chatMsg.message + "]부대에 입대(가입) 하시겠습니까?$n$30* 정원이 가득차면 못들어 갈 수 있습니다."; break;
			case 1: chatMsg.message = "You’ve received [" + chatMsg.message + "] guild invitation.$nDo you want to join [" + chatMsg.message + "] guild? $n$30* You won’t be able to join the guild if the room is full."; break;
			}
			break;
		// The draw payload is nested JSON built by sendHeroDraw or sendRuneDraw with numbers
		// stored as strings such as "3". org.json getInt parses numeric strings, so they read back
		// as ints. On failure the item fields keep their defaults.
		case CODE_HERO_DRAW:
			try {
				final JSONObject jsonObject = new JSONObject(chatMsg.message);
				chatMsg.itemCode = jsonObject.getInt("code");
				chatMsg.itemCount = jsonObject.getInt("count");
				chatMsg.itemIds = jsonObject.getString("ida");
				chatMsg.itemIcons = jsonObject.getString("icon");
			} catch (JSONException jsonE) {
				jsonE.printStackTrace();
			}
			break;
		case CODE_RUNE_DRAW:
			try {
				final JSONObject jsonObject = new JSONObject(chatMsg.message);
				chatMsg.itemCode = jsonObject.getInt("code");
				chatMsg.itemCount = jsonObject.getInt("count");
				chatMsg.itemIds = jsonObject.getString("ida");
				chatMsg.itemIcons = jsonObject.getString("icon");
				chatMsg.itemKinds = jsonObject.getString("kind");
			} catch (JSONException jsonE) {
				jsonE.printStackTrace();
			}
			break;
		case CODE_RUNE_FUSION:
			try {
				final JSONObject jsonObject = new JSONObject(chatMsg.message);
				chatMsg.itemCode = jsonObject.getInt("code");
				chatMsg.itemCount = jsonObject.getInt("count");
				chatMsg.itemIds = jsonObject.getString("ida");
				chatMsg.itemIcons = jsonObject.getString("icon");
				chatMsg.itemKinds = jsonObject.getString("kind");
			} catch (JSONException jsonE) {
				jsonE.printStackTrace();
			}
			break;
		case CODE_DEPUTY: spPoint[0] = chatMsg.message.indexOf("&"); 
			switch(GameView.language) {
			case 0: chatMsg.message = "님이 [" + chatMsg.message.substring(spPoint[0]+1, chatMsg.message.length()) + "]님을 작전관으로 임명하였습니다."; break;
			case 1: chatMsg.message = "User [" + chatMsg.message.substring(spPoint[0]+1, chatMsg.message.length()) + "] has been appointed as deputy."; break;
			}
			break;
		// Payload from sendArenaReplay is "index&label&kind", e.g. "77&A&B" sets linkedIdx to 77
		// and the message to "A vs B". A non-numeric first field makes Long.parseLong throw out of
		// this method.
		case CODE_ARENA_REPLAY: 
			spPoint[0] = chatMsg.message.indexOf("&");
			spPoint[1] = chatMsg.message.indexOf("&", spPoint[0]+1);
			spStr[0] = chatMsg.message.substring(0, spPoint[0]);
			spStr[1] = chatMsg.message.substring(spPoint[0] + 1, spPoint[1]);
			spStr[2] = chatMsg.message.substring(spPoint[1] + 1, chatMsg.message.length());
			chatMsg.linkedIdx = Long.parseLong(spStr[0]);
			chatMsg.message = spStr[1] + " vs " + spStr[2];
			break;
		// Payloads for these codes are plain numbers (gold or slot index) inserted into fixed
		// Korean text.
		case CODE_ROUND_WIN: chatMsg.message = "$05님이 체력단련장에 " + chatMsg.message + "골드를 기부 하셨습니다."; break;
		case CODE_ROUND_OPEN: case CODE_ROUND_ALERT: chatMsg.message = "$26" + chatMsg.message + "번 체력단련장이 열렸습니다."; break;
		case CODE_ROUND_LOSE: chatMsg.message = "$26" + chatMsg.message + "번 체력단련장이 비었습니다."; break;
		case CODE_TRAINING_START: chatMsg.message = "$26님이 " + chatMsg.message + "번 체력단련장에서 히어로 훈련을 시작 하셨습니다."; break;
		// Payload from sendCode24 is "slot&user&name&time". For "2&1001&Lee&55" the name "Lee"
		// goes into the text, linkedIdx becomes 1001 and itemKinds keeps "2". The time field is
		// not read here.
		case CODE_TRAINING_END: 			
			spPoint[0] = chatMsg.message.indexOf("&");
			spPoint[1] = chatMsg.message.indexOf("&", spPoint[0]+1);
			spPoint[2] = chatMsg.message.indexOf("&", spPoint[1]+1);
			spStr[0] = chatMsg.message.substring(0, spPoint[0]);
			spStr[1] = chatMsg.message.substring(spPoint[0] + 1, spPoint[1]);
			spStr[2] = chatMsg.message.substring(spPoint[1] + 1, spPoint[2]);
			chatMsg.message = "$26님이 " + spStr[2] + "님의 히어로 훈련을 대신 완료 하였습니다.";
			chatMsg.linkedIdx = Long.parseLong(spStr[1]);
			chatMsg.itemKinds = spStr[0];
			break;
		}

		// The style is set first so that the measurement below is taken under it.
		TextRenderer.applyStyle(2, 18);
		if (chatMsg.code == CODE_CHAT) {
			// Chat rows grow with text: 80 plus the measured height of the message, so a longer
			// message gets a taller row.
			chatMsg.height = 80.0f + TextRenderer.measureHeight(chatMsg.message, -1, 480, 22.0f);
		} else if (chatMsg.code == CODE_HERO_CHAT) {
			chatMsg.height = 180;
		} else if (chatMsg.code == CODE_HERO_DRAW) {
			// A 1 or 3 draw fits a 195 row, and anything else (the 11 draw) uses 400. These
			// heights are summed by computeScrollOffsets.
			if (chatMsg.itemCount == 1 || chatMsg.itemCount == 3) chatMsg.height = 195;
			else chatMsg.height = 400;
		} else if (chatMsg.code == CODE_RUNE_DRAW || chatMsg.code == CODE_RUNE_FUSION) {
			if (chatMsg.itemCount == 1) chatMsg.height = 195;
			else chatMsg.height = 415;
		} else if (chatMsg.code == CODE_NOTICE) {
			chatMsg.height = 180.0f;
		} else if (chatMsg.code == CODE_ARENA_REPLAY) {
			chatMsg.height = 135.0f;
		} else {
			chatMsg.height = 100.0f;
		}
	}

	/**
	 * Handles at most one message per call, the queue head, with the whole step under queueLock.
	 * Messages for another guild are skipped unless they are invitations (CODE_NOTICE). Known
	 * codes apply their state change first, and displayable ones are then formatted, stored, saved
	 * and shown. The head is removed whether or not it was used.
	 */
	public static void processPending(Context activity) {
		synchronized(queueLock) {
			if(pendingQueue.size() > 0) {
				GuildMessage chatMsg = GuildChat.parseMessage(pendingQueue.get(0));
				if(chatMsg.guildIdx == GameView.loginState.guildId || chatMsg.code == CODE_NOTICE) {
					switch(chatMsg.code) {
					case CODE_JOIN: addMember(chatMsg.message); break;
					case CODE_LEAVE: removeMember(chatMsg.message); break;
					case CODE_KICK: dismissGuild(chatMsg.message); break;
					case CODE_INFO: setGuildInfo(chatMsg.message); break;
					case CODE_PROMOTE: changeLeader(chatMsg.message); break;
					case CODE_DEPUTY: changeDeputy(chatMsg.message); break;
					case CODE_STATS: updateGuildStats(chatMsg.userIdx, chatMsg.message); break;
					case CODE_GIFT: setGuildGrade(chatMsg.message); break;
					// A finished training updates the slot state before resuming network traffic.
					case CODE_TRAINING_END: updateCastleState(chatMsg.message); resumeNetwork(); break;
					case CODE_ROUND_WIN: case CODE_TRAINING_START: case CODE_ROUND_LOSE: case CODE_ROUND_ALERT: resumeNetwork(); break;
					case CODE_ROUND_OPEN: notifyTrainingOpen(); break;
					case CODE_CLOSE: WarView.refreshRequested = true; break;
					case CODE_ROUND_SUPPORT: case CODE_MAP_CHANGE: WarView.refreshRequested = true; MessageDialog.showMessage(chatMsg.message, 0); break;
					case CODE_ROUND_LOST: WarView.refreshRequested = true; break;
					// Only a player who is in a guild sends the timed packet.
					case CODE_STATE_CHANGE: if (GameView.loginState.guildId > 0) PacketSender.sendTimed(GameView.loginState.guildId, 0, 0, 60020); break;
					case CODE_BROADCAST: PartyData.setMemberState(GameView.loginState, chatMsg.userIdx, 1); GuildScreen.pendingGuildSync = true; break;
					case CODE_SEND_TO_MEMBER: updateMemberStatus(chatMsg.userIdx, chatMsg.message); GuildScreen.pendingGuildSync = true; break;
					case CODE_TEAM_NOTICE: clearMemberFlag(chatMsg.userIdx, chatMsg.message); GuildScreen.pendingGuildSync = true; break;
					}

					// Mode 1 means an invitation is shown only while the player has no guild; the
					// raw string is parsed again here for its code.
					if(GuildChat.isDisplayableCode(pendingQueue.get(0), 1)) {
						GuildChat.formatMessage(chatMsg, false);
						// The raw JSON is stored, not the formatted text, so re-delivery of the
						// identical string is rejected by containsChatLine.
						GuildChat.addMessage(pendingQueue.get(0), 1, chatMsg);
						// The file is rewritten after each displayed message, so it follows
						// chatLines.
						GuildChat.saveChat(activity);
						MessageDialog.needsRefresh = true;
						MessageDialog.refreshScreen();
					}
				}
				pendingQueue.remove(0);
			}
		}
	}

	/**
	 * Resets the sender's state to 0 if the sender is on the roster; unknown users are ignored.
	 */
	private static void clearMemberFlag(long userIdx, String msg) {
		int memberIdx = PartyData.indexOfMember(GameView.loginState, userIdx);
		if (memberIdx >= 0) GameView.loginState.members.get(memberIdx).state = 0;
	}
	
	/**
	 * Payload from sendCode1100 is "a:b:c", e.g. "5:2:1" sets contribution 5, penaltyCount 2 and
	 * the guild-wide deckPenalty 1. The values apply only when the sender is on the roster. There
	 * is no try block, so a payload with fewer than two colons throws into processPending.
	 */
	private static void updateMemberStatus(long userIdx, String msg) {
		int loopCount = 2;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount+1];
		spPoint[0] = msg.indexOf(":");
		spPoint[1] = msg.indexOf(":", spPoint[0]+1);
		spStr[0] = msg.substring(0, spPoint[0]);
		spStr[1] = msg.substring(spPoint[0] + 1, spPoint[1]);
		spStr[2] = msg.substring(spPoint[1] + 1, msg.length());
		
		int memberIdx = PartyData.indexOfMember(GameView.loginState, userIdx);
		if (memberIdx >= 0) {
			GameView.loginState.members.get(memberIdx).state = 0;
			GameView.loginState.members.get(memberIdx).contribution = Integer.parseInt(spStr[0]);	
			GameView.loginState.members.get(memberIdx).penaltyCount = Integer.parseInt(spStr[1]);
			GameView.loginState.deckPenalty = Integer.parseInt(spStr[2]);	
		}
		MessageDialog.refreshScreen();
	}	
	
	/**
	 * Payload from sendMemberInfo is "id&name&grade&level&token". An already listed id is not
	 * added twice. When the joining id is this player, the history and both counters are cleared,
	 * because the stored chat belonged to the previous guild state.
	 */
	private static void addMember(String msg) {
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		
		try {
			spPoint[0] = msg.indexOf("&");
			spPoint[1] = msg.indexOf("&", spPoint[0]+1);
			spPoint[2] = msg.indexOf("&", spPoint[1]+1);		
			spPoint[3] = msg.indexOf("&", spPoint[2]+1);
			
			spStr[0] = msg.substring(0, spPoint[0]);
			spStr[1] = msg.substring(spPoint[0]+1, spPoint[1]);
			spStr[2] = msg.substring(spPoint[1]+1, spPoint[2]);
			spStr[3] = msg.substring(spPoint[2]+1, spPoint[3]);
			spStr[4] = msg.substring(spPoint[3]+1, msg.length());
			
			long userIndex = Long.parseLong(spStr[0]);
			if(PartyData.indexOfMember(GameView.loginState, userIndex) < 0) {
				MemberEntry memberepisode = new MemberEntry();
				memberepisode.id = userIndex;
				memberepisode.status = 0;
				memberepisode.name = spStr[1];
				memberepisode.grade = Integer.parseInt(spStr[2]);
				memberepisode.score = 0;
				memberepisode.token = spStr[4];
				GameView.loginState.members.add(memberepisode);
				GameView.loginState.memberCount++;
			}
			if(userIndex == GameView.saveData.playerId) {
				GuildChat.chatLines.clear();
				GuildChat.chatMessages.clear();
				GuildChat.systemLines.clear();
				GuildChat.chatCount = 0;
				MessageDialog.pendingCount = 0;
				// A non-negative value is written as is, so this stores 0 unread.
				GuildChat.saveChatCount(GameView.appContext, MessageDialog.pendingCount);
			}
		} catch(Exception ex) {
			System.err.println(ex);
		}
	}

	/**
	 * Payload is "leaver&owner" (see sendJoinNotice). The leaver is removed, and the owner is
	 * marked and stored in loginState.id, the same field changeLeader writes. If the owner is this
	 * player on scene 9 with nextScreen 8, the screen is refreshed through sendGuildAction(2, 0).
	 */
	private static void removeMember(String msg) {
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		
		try {
			spPoint[0] = msg.indexOf("&");	
			spStr[0] = msg.substring(0, spPoint[0]);
			spStr[1] = msg.substring(spPoint[0]+1, msg.length());
			
			long userIndex = Long.parseLong(spStr[0]);
			long ownerIndex = Long.parseLong(spStr[1]);
			
			int memberIndex = PartyData.indexOfMember(GameView.loginState, userIndex);
			if(memberIndex >= 0) {
				GameView.loginState.members.remove(memberIndex);
				GameView.loginState.memberCount--;
				PartyData.markSelected(GameView.loginState, ownerIndex);
				GameView.loginState.id = ownerIndex;
				if(GameView.loginState.id == GameView.saveData.playerId && MessageDialog.currentScene == 9 && GuildScreen.nextScreen == 8) {
					MessageDialog.game.sendGuildAction(2, 0);
				}
				MessageDialog.refreshScreen();
			}

			// Runs even when the leaver was not on the roster: this player leaves the guild and
			// loses the history.
			if(userIndex == GameView.saveData.playerId) {
				GameView.loginState.guildId = 0;
				GuildChat.chatLines.clear();
				GuildChat.chatMessages.clear();
				GuildChat.systemLines.clear();
				GuildChat.chatCount = 0;
				MessageDialog.pendingCount = 0;
				GuildChat.saveChatCount(GameView.appContext, MessageDialog.pendingCount);
			}
		} catch(Exception ex) {
			System.err.println(ex);
		}
	}
	
	/**
	 * Handles CODE_KICK with payload "kicked&name". If this player is the one kicked, it clears
	 * the guild id, history and counters, resets pendingBattleIndex, and in state 30 during replay
	 * also sends a guild action and hides the keyboard. Otherwise the kicked member leaves the
	 * roster. Errors are swallowed silently.
	 */
	private static void dismissGuild(String msg)
	{
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		
		try {
			spPoint[0] = msg.indexOf("&");	
			spStr[0] = msg.substring(0, spPoint[0]);
			
			long userIndex = Long.parseLong(spStr[0]);
			if(userIndex == GameView.saveData.playerId) {
				GameView.loginState.guildId = 0;
				if(MessageDialog.currentScene == 9) {
					GuildScreen.pendingCloseAlert = true;
				}
				GuildScreen.pendingScreen = 0;
				GuildChat.chatLines.clear();
				GuildChat.chatMessages.clear();
				GuildChat.systemLines.clear();
				GuildChat.chatCount = 0;
				MessageDialog.pendingCount = 0;
				GuildChat.saveChatCount(GameView.appContext, MessageDialog.pendingCount);
				GameView.saveData.pendingBattleIndex = -1;
				if(GameView.gameState == 30 && BattleScene.replayMode) {
					MessageDialog.game.sendGuildAction(5, 1);
					// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
					InputMethodManager guildImm = (InputMethodManager)GameView.activityRef.getSystemService("input_method");
					guildImm.hideSoftInputFromWindow(MessageDialog.game.getWindowToken(), 0);
				}
			} else {
				int memberIndex = PartyData.indexOfMember(GameView.loginState, userIndex);
				if(memberIndex >= 0) {
					GameView.loginState.members.remove(memberIndex);
					GameView.loginState.memberCount--;
				}
			}
		} catch(Exception ex) {
		}		
	}
	
	/**
	 * Payload from sendLeaveNotice is "emblem&type&name". The last field runs to the end of the
	 * string, so a name containing "&" stays whole. The values are only staged in GuildScreen with
	 * hasPendingEdit raised.
	 */
	private static void setGuildInfo(String msg) {
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		
		try {
			spPoint[0] = msg.indexOf("&");
			spPoint[1] = msg.indexOf("&", spPoint[0]+1);
			spStr[0] = msg.substring(0, spPoint[0]);
			spStr[1] = msg.substring(spPoint[0] + 1, spPoint[1]);
			spStr[2] = msg.substring(spPoint[1] + 1, msg.length());
			
			GuildScreen.pendingEmblemId = Integer.parseInt(spStr[0]);
			GuildScreen.pendingGuildType = Integer.parseInt(spStr[1]);
			GuildScreen.pendingGuildName = spStr[2];
			GuildScreen.hasPendingEdit = true;
		} catch(Exception ex) {
		}
	}

	/**
	 * Payload from sendCode11 is "N&". The trailing separator is what indexOf finds; without it
	 * substring(0, -1) throws, the exception is swallowed, and the grade stays unchanged.
	 */
	private static void setGuildGrade(String msg) {
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		
		try {
			spPoint[0] = msg.indexOf("&");
			spStr[0] = msg.substring(0, spPoint[0]);
			GameView.loginState.guildGrade = Integer.parseInt(spStr[0]);
		} catch(Exception ex) {
		}
	}
	
	/**
	 * Payload is "id&name". Nothing happens when the id is already the leader stored in
	 * loginState.id.
	 */
	private static void changeLeader(String msg)
	{
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		
		try {
			spPoint[0] = msg.indexOf("&");	
			spStr[0] = msg.substring(0, spPoint[0]);
			
			long userIndex = Long.parseLong(spStr[0]);
			if(userIndex != GameView.loginState.id) {
				PartyData.markSelected(GameView.loginState, userIndex);			
				GameView.loginState.id = userIndex;
				if(GameView.loginState.id == GameView.saveData.playerId && MessageDialog.currentScene == 9 && GuildScreen.nextScreen == 8) {
					MessageDialog.game.sendGuildAction(2, 0);
				}
			}
		} catch(Exception ex) {
			System.err.println("error : " + ex);
		}
	}
	
	/**
	 * The id is compared with the leader in loginState.id, so naming the current leader is
	 * ignored. The deputy id is stored in loginState.timestamp through markCurrent.
	 */
	private static void changeDeputy(String msg)
	{
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		
		try {
			spPoint[0] = msg.indexOf("&");	
			spStr[0] = msg.substring(0, spPoint[0]);
			
			long userIndex = Long.parseLong(spStr[0]);
			if(userIndex != GameView.loginState.id) {
				PartyData.markCurrent(GameView.loginState, userIndex);			
				GameView.loginState.timestamp = userIndex;
				if(GameView.loginState.id == GameView.saveData.playerId && MessageDialog.currentScene == 9 && GuildScreen.nextScreen == 8) {
					MessageDialog.game.sendGuildAction(2, 0);
				}
			}
		} catch(Exception ex) {
			System.err.println("error : " + ex);
		}
	}
	
	/**
	 * Acts only on scene 9 with nextScreen 7.
	 */
	private static void notifyTrainingOpen() {
		if(MessageDialog.currentScene == 9 && GuildScreen.nextScreen == 7) {
			NetworkFacade.requestRedo();
			MessageDialog.showMessage("체력단련장이 열렸습니다", 0);
		}		
	}

	private static void resumeNetwork() {
		PacketSender.sendResume();		
	}

	/**
	 * Server time of the last TRAINING_END handled, used to act only once when the same event
	 * arrives again.
	 */
	public static long lastCastleTime;	
	
	/**
	 * Payload is "slot&user&name&time"; the name is not read. If the time differs from the last
	 * one and the user is this player, the slot state becomes 4 and an apply request is sent.
	 * lastCastleTime is updated in every case, so a second delivery with time 55 after a first
	 * with 55 does nothing. A bad slot index or missing separator throws without a catch.
	 */
	private static void updateCastleState(String msgStr) {
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];
		
		spPoint[0] = msgStr.indexOf("&");
		spPoint[1] = msgStr.indexOf("&", spPoint[0]+1);			
		spPoint[2] = msgStr.indexOf("&", spPoint[1]+1);
		
		spStr[0] = msgStr.substring(0, spPoint[0]);
		spStr[1] = msgStr.substring(spPoint[0]+1, spPoint[1]);
		spStr[2] = msgStr.substring(spPoint[1]+1, spPoint[2]);
		spStr[3] = msgStr.substring(spPoint[2]+1, msgStr.length());

		int castleIndex = Integer.parseInt(spStr[0]);
		long userIndex = Long.parseLong(spStr[1]);				
		long serverTime = Long.parseLong(spStr[3]);
		if (lastCastleTime != serverTime && userIndex == GameView.saveData.playerId) {
			GameView.loginState.slots[castleIndex].state = 4;						
			NetworkFacade.requestApply();
		}
		lastCastleTime = serverTime;		
	}
		
	/**
	 * Reads the six fields of sendCode10. The stage/castle pair only moves forward: with current
	 * (3,5), incoming (3,4) is ignored while (3,5) or (4,0) is taken. bestRecord keeps the
	 * maximum, and fields 3 and 5 set the sender's grade and score if the sender is listed. Parse
	 * errors are swallowed.
	 */
	private static void updateGuildStats(long msgUserIdx, String msgStr) {
		int loopCount = 10;
		int[] spPoint = new int[loopCount];
		String[] spStr = new String[loopCount];		
		try {
			spPoint[0] = msgStr.indexOf("&");
			spPoint[1] = msgStr.indexOf("&", spPoint[0]+1);
			spPoint[2] = msgStr.indexOf("&", spPoint[1]+1);		
			spPoint[3] = msgStr.indexOf("&", spPoint[2]+1);
			spPoint[4] = msgStr.indexOf("&", spPoint[3]+1);
			
			spStr[0] = msgStr.substring(0, spPoint[0]);
			spStr[1] = msgStr.substring(spPoint[0]+1, spPoint[1]);
			spStr[2] = msgStr.substring(spPoint[1]+1, spPoint[2]);
			spStr[3] = msgStr.substring(spPoint[2]+1, spPoint[3]);
			spStr[4] = msgStr.substring(spPoint[3]+1, spPoint[4]);
			spStr[5] = msgStr.substring(spPoint[4]+1, msgStr.length());
			
			int stageLevel = Integer.parseInt(spStr[0]);							
			int castleCount = Integer.parseInt(spStr[1]);			
			int swordrold = Integer.parseInt(spStr[2]);
			int blocKill = Integer.parseInt(spStr[3]);			
			int score = Integer.parseInt(spStr[5]);
			
			if (stageLevel > GameView.loginState.stageLevel || stageLevel == GameView.loginState.stageLevel && castleCount >= GameView.loginState.castleCount) {
				GameView.loginState.stageLevel = stageLevel;
				GameView.loginState.castleCount = castleCount;
			} 
			
			if (swordrold > GameView.loginState.bestRecord) {
				GameView.loginState.bestRecord = swordrold;
			} 
			
			int memberIndex = PartyData.indexOfMember(GameView.loginState, msgUserIdx);
			if (memberIndex >= 0) {
				GameView.loginState.members.get(memberIndex).grade = blocKill;
				GameView.loginState.members.get(memberIndex).score = score;						
			}				
		} catch (Exception ex) {
		}		
	}
	/**
	 * True for the listed codes. CODE_NOTICE is true in mode 0, or when the player has no guild.
	 * CODE_STATS, 26, 27, 28, the 1000 series, unknown codes and unparsable JSON give false.
	 */
	public static boolean isDisplayableCode(String jsonStr, int mode) {
		try {
			final JSONObject jsonObject = new JSONObject(jsonStr);
			final int code = jsonObject.getInt("code");
			switch (code) {
			case CODE_JOIN:
			case CODE_LEAVE:
			case CODE_KICK:
			case CODE_INFO:
			case CODE_PROMOTE:
			case CODE_HERO_DRAW:
			case CODE_RUNE_DRAW:
			case CODE_RUNE_FUSION:
			case CODE_DEPUTY:
			case CODE_GIFT:
			case CODE_ARENA_REPLAY:
			case CODE_ROUND_WIN:
			case CODE_ROUND_OPEN:
			case CODE_TRAINING_START:
			case CODE_ROUND_LOSE:
			case CODE_TRAINING_END:
			case CODE_ROUND_ALERT:
			case CODE_ROUND_LOST:
			case CODE_STATE_CHANGE:
			case CODE_CHAT:
			case CODE_HERO_CHAT:
				return true;
			case CODE_NOTICE:		
				if (mode == 0 || GameView.loginState.guildId <= 0) {
					return true;
				} else {
					return false;
				}
			}
		} catch (JSONException jsone) {
		}
		return false;
	}	
	
	// File layout: guild index (8 bytes), entry count (4 bytes), then length-prefixed JSON entries
	public static void loadChat(Context context, int mode) {
		// chatLines is rebuilt from the file, and systemLines is refilled through formatMessage in
		// history mode.
		GuildChat.chatLines.clear();
		GuildChat.systemLines.clear();
		
		try {
			FileInputStream fis = context.openFileInput("guildChatting");
			BufferedInputStream bis = new BufferedInputStream(fis);
			// The buffer is sized to the file's available bytes and filled with one read.
			byte[] temp = new byte[fis.available()];
			bis.read(temp);
			bis.close();
			fis.close();	
			GuildChat.guildIdx = MathUtil.readLong(temp, 0);
			GuildChat.chatCount = MathUtil.readInt(temp, 8);
			int pos = 12;
			// Each entry is a 4-byte length followed by that many bytes, decoded with the default
			// charset that saveChat also uses to encode. An entry of 30 bytes at position 12 spans
			// 16 to 45, and the next starts at 46.
			for(int i = 0; i < GuildChat.chatCount; ++i) {
				int readInt = MathUtil.readInt(temp, pos);
				int i1 = 4;
				String readStr = new String(temp, pos + i1, readInt);
				pos += i1 + readInt;
				chatLines.add(readStr);
				
				// Mode 1 also rebuilds GuildMessage objects. Appending keeps the file's
				// newest-first order in chatMessages.
				if(mode == 1) {
					GuildMessage msg = GuildChat.parseMessage(readStr);
					GuildChat.formatMessage(msg, true);
					GuildChat.chatMessages.add(msg);				
				}
			}
			
			MessageDialog.needsRefresh = true;
		}
		catch(Exception ex) {
			GuildChat.guildIdx = 0;
			GuildChat.chatCount = 0;
			System.err.println("guildChatting save file not exist.");
		}
	}
	
	/**
	 * Computes the exact size first: a 12-byte header plus 4 bytes and the encoded length for each
	 * of the first chatCount entries. Two entries of 40 and 50 bytes give 12 + 44 + 54 = 110.
	 */
	public static void saveChat(Context context) {
		int i = 0;
		int temp = 12;

		for(int i1 = 0; i1 < chatCount; ++i1) {
			temp += 4 + chatLines.get(i1).getBytes().length;
		}

		try {
			// Mode 0 is Context.MODE_PRIVATE, so the file is overwritten each time.
			FileOutputStream e = context.openFileOutput("guildChatting", 0);
			DataOutputStream buff = new DataOutputStream(e);
			byte[] temp1 = new byte[temp];
			int pos = MathUtil.writeLong(temp1, guildIdx, 0);
			pos = MathUtil.writeInt(temp1, chatCount, pos);

			for(i = 0; i < chatCount; ++i) {
				int writeInt = chatLines.get(i).getBytes().length;
				pos = MathUtil.writeInt(temp1, writeInt, pos);
				System.arraycopy(chatLines.get(i).getBytes(), 0, temp1, pos, writeInt);
				pos += writeInt;
			}

			buff.write(temp1);
			buff.close();
			e.close();
		} catch(Exception ex) {
			System.err.println("guildChatting Save Error - " + ex);
		}
	}
	
	/**
	 * Exact duplicates of a stored raw string are ignored. When a guild is recorded and the
	 * message names another one, guildIdx switches and both counters reset to 0. With guildIdx 0
	 * the check is skipped and guildIdx is left unchanged. New entries go to index 0.
	 */
	public static void addMessage(String jsonStr, int mode, GuildMessage chatMsg) {
		if(!containsChatLine(jsonStr)) {
			if(GuildChat.guildIdx > 0) {
				try {
					final JSONObject jsonObject = new JSONObject(jsonStr);
					if(jsonObject.getLong("guildIdx") != GuildChat.guildIdx) {
						GuildChat.guildIdx = jsonObject.getLong("guildIdx");
						GuildChat.chatCount = 0;
						MessageDialog.pendingCount = 0;
						GuildChat.saveChatCount(GameView.appContext, MessageDialog.pendingCount);
					}
				} catch (JSONException jsonE) {
					jsonE.printStackTrace();
				}
			}

			GuildChat.chatLines.add(0, jsonStr);
			if (mode == 1) {
				GuildChat.chatMessages.add(0, chatMsg);
			}
			// Passing 100 drops index 100, the oldest; with 100 stored, one more makes 101, the
			// last is removed, and the count returns to 100.
			if(++GuildChat.chatCount > 100) {
				GuildChat.chatLines.remove(100);
				GuildChat.chatMessages.remove(100);
				GuildChat.chatCount = 100;
			}
		}
	}
	
	/**
	 * Drops entries from other guilds except invitations, and drops invitations once the player
	 * has a guild. After each removal i steps back so the element that shifted into slot i is not
	 * skipped. The file is saved at the end.
	 */
	public static void pruneMessages() {
		for(int i = 0; i < GuildChat.chatCount; ++i) {
			GuildMessage message = GuildChat.chatMessages.get(i);
			if(GameView.loginState.guildId != message.guildIdx && message.code != CODE_NOTICE) {
				GuildChat.chatMessages.remove(i);
				GuildChat.chatLines.remove(i);
				--GuildChat.chatCount;
				--i;
			} else if(GameView.loginState.guildId > 0 && message.code == CODE_NOTICE) {
				GuildChat.chatMessages.remove(i);
				GuildChat.chatLines.remove(i);
				--GuildChat.chatCount;
				--i;
			}
		}
		GuildChat.saveChat(GameView.appContext);
	}
	
	/**
	 * Linear scan with equals over every stored raw string.
	 */
	public static boolean containsChatLine(String str) {
		boolean found = false;

		for(int i = 0; i < chatLines.size(); ++i) {
			if(chatLines.get(i).equals(str)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Slot 1 becomes the sum of all row heights minus 586. For ten 100-high rows that is 1000 -
	 * 586 = 414; a short history gives a negative value. The other slots are left at 0.
	 */
	public static void computeScrollOffsets() {
		scrollOffsets = null;
		scrollOffsets= new float[5];		
		scrollOffsets[0] =  0f;
		for (int i = 0; i < chatCount;i++){
			scrollOffsets[1] = scrollOffsets[1] + chatMessages.get(i).height;
		}		
		scrollOffsets[1] = scrollOffsets[1] - 586.0f;
		scrollOffsets[3] = 0f;
		scrollOffsets[2] = 0f;
	}

	// A negative value increments the stored count, capped at 99
	public static void saveChatCount(Context context, int store) {
		// Starting from 0 means that with no file, an increment writes 1.
		int temp = 0;

		if(store < 0) {
			try {
				FileInputStream e = context.openFileInput("chatCount");
				BufferedInputStream buff = new BufferedInputStream(e);
				byte[] temp1 = new byte[e.available()];
				buff.read(temp1);
				buff.close();
				e.close();
				temp = MathUtil.readInt(temp1, 0);
			} catch(Exception ex) {
				System.err.println("chatCount save file not exist.");
			}

			store = temp + 1;
			// The counter saturates: a stored 99 plus one is written back as 99.
			if(store > 99) {
				store = 99;
			}
		}

		try {
			FileOutputStream fos = context.openFileOutput("chatCount", 0);
			DataOutputStream dos = new DataOutputStream(fos);
			byte[] bytes = new byte[4];
			MathUtil.writeInt(bytes, store, 0);
			dos.write(bytes);
			dos.close();
			fos.close();
		} catch(Exception ex) {
			System.err.println("chatCount Save Error - " + ex);
		}
	}

	/**
	 * Returns 0 when the file is missing or unreadable.
	 */
	public static int loadChatCount(Context context) {
		int temp = 0;

		try {
			FileInputStream fis = context.openFileInput("chatCount");
			BufferedInputStream bis = new BufferedInputStream(fis);
			byte[] temp1 = new byte[fis.available()];
			bis.read(temp1);
			bis.close();
			fis.close();
			temp = MathUtil.readInt(temp1, 0);
		} catch(Exception ex) {
			System.err.println("chatCount save file not exist.");
		}

		return temp;
	}

	/**
	 * Same envelope as sendMessage, but guildIdx is the given value (the match index from
	 * sendGuildEvent). processPending on the receiving side acts only when its own guildId equals
	 * that value.
	 */
	private static void sendMessageToGuild(int code, String msg, long msgIdx) {
		final JSONObject eachChat = new JSONObject();
		try {
			eachChat.put("code", code);
			eachChat.put("guildIdx", msgIdx);
			eachChat.put("userIdx", GameView.saveData.playerId);
			eachChat.put("nickName", GameView.saveData.playerName);
			eachChat.put("grade", GameView.loginState.luck);
			eachChat.put("message", msg);
			eachChat.put("sendTime", GameView.serverTime);
		} catch (JSONException jsonE) {
			jsonE.printStackTrace();
		}	
		// Push type 200 carries JSON; sendGiantAlienNotice uses type 100 with plain text.
		PushSender.broadcastPush(GameView.loginState.members, 200, eachChat.toString());
	}
	
	/**
	 * The "grade" field carries loginState.luck. If a put fails, the partly built object is still
	 * broadcast.
	 */
	private static void sendMessage(int code, String msg) {
		final JSONObject eachChat = new JSONObject();
		try {
			eachChat.put("code", code);
			eachChat.put("guildIdx", GameView.loginState.guildId);
			eachChat.put("userIdx", GameView.saveData.playerId);
			eachChat.put("nickName", GameView.saveData.playerName);
			eachChat.put("grade", GameView.loginState.luck);
			eachChat.put("message", msg);
			eachChat.put("sendTime", GameView.serverTime);
		} catch (JSONException jsonE) {
			jsonE.printStackTrace();
		}	
		
		PushSender.broadcastPush(GameView.loginState.members, 200, eachChat.toString());
	}
	
	/**
	 * Field order matches addMember: id, name, grade (luck), level and token (registrationId).
	 */
	public static void sendMemberInfo() {
		sendMessage(CODE_JOIN, GameView.saveData.playerId+"&"+GameView.saveData.playerName+"&"+GameView.loginState.luck+"&"+GameView.loginState.level+"&"+GameView.registrationId);
	}
	
	/**
	 * Sends CODE_LEAVE "playerId&userIndex". Receivers' removeMember removes this player and makes
	 * userIndex the owner.
	 */
	public static void sendJoinNotice(long userIndex) {
		sendMessage(CODE_LEAVE, GameView.saveData.playerId+"&"+userIndex);
	}

	/**
	 * The name comes from the roster or a localized "unknown"; for any other language it stays "".
	 */
	public static void sendKickNotice(long userIndex) { 
		String userName = "";
		int memberIndex = PartyData.indexOfMember(GameView.loginState, userIndex);
		if(memberIndex >= 0) {
			userName = GameView.loginState.members.get(memberIndex).name;
		} else {
			switch(GameView.language) {
			case 0: userName = "알 수 없음"; break;
			case 1: userName = "Unknown"; break;
			}
		}

		sendMessage(CODE_KICK, userIndex+"&"+userName);
	}
	
	/**
	 * Sends CODE_INFO "emblem&type&description", which setGuildInfo stages on receivers.
	 */
	public static void sendLeaveNotice() {
		sendMessage(CODE_INFO, GuildScreen.emblemIndex+"&"+GuildScreen.guildTypeIndex+"&"+GuildScreen.guildDescription);		
	}
	
	/**
	 * The trailing "&" is required by setGuildGrade's parser.
	 */
	public static void sendCode11(int giftCount) {
		sendMessage(CODE_GIFT, giftCount+"&");	
	}
	
	/**
	 * The guild screen is refreshed locally through sendGuildAction(2, 1) after the notice goes
	 * out.
	 */
	public static void sendPromoteNotice(long userIndex) {
		String userName = "";
		int memberIndex = PartyData.indexOfMember(GameView.loginState, userIndex);
		if(memberIndex >= 0) {
			userName = GameView.loginState.members.get(memberIndex).name;
		} else {
			switch(GameView.language) {
			case 0: userName = "알 수 없음"; break;
			case 1: userName = "Unknown"; break;
			}
		}
		sendMessage(CODE_PROMOTE, userIndex+"&"+userName);
		MessageDialog.game.sendGuildAction(2, 1);
	}
	
	public static void sendDeputyNotice(long userIndex)	{
		String userName = "";
		int memberIndex = PartyData.indexOfMember(GameView.loginState, userIndex);
		if(memberIndex >= 0) {
			userName = GameView.loginState.members.get(memberIndex).name;
		}
		else {
			switch(GameView.language) {
				case 0:
					userName = "알 수 없음";
					break;
				case 1:
					userName = "Unknown";
			}
		}

		sendMessage(CODE_DEPUTY, userIndex+"&"+userName);
		MessageDialog.game.sendGuildAction(2, 1);		
	}
	
	/**
	 * Sends an invitation (CODE_NOTICE) to the single push token in chatMsg, with loginState.text
	 * as the message. Receivers accept CODE_NOTICE from any guild, and formatMessage cuts the name
	 * to 8.
	 */
	public static void sendChatToServer(String chatMsg) {
		final JSONObject eachChat = new JSONObject();
		try {
			eachChat.put("code", CODE_NOTICE);
			eachChat.put("guildIdx", GameView.loginState.guildId);
			eachChat.put("userIdx", GameView.saveData.playerId);
			eachChat.put("nickName", GameView.saveData.playerName);
			eachChat.put("grade", GameView.loginState.luck);
			eachChat.put("message", GameView.loginState.text);
			eachChat.put("sendTime", GameView.serverTime);
		} catch (JSONException jsonE) {
			jsonE.printStackTrace();
		}
		
		PushSender.pushToToken(chatMsg, 200, eachChat.toString(), NetworkConstants.portFromConfig);
	}
	
	/**
	 * Plain number payloads used by the training gym texts in formatMessage.
	 */
	public static void sendCode20(int stamina) {
		sendMessage(CODE_ROUND_WIN, stamina+"");
	}
	public static void sendCode22(int slotIndex) {
		sendMessage(CODE_TRAINING_START, slotIndex+"");
	}	
	public static void sendCode23(int slotIndex) {
		sendMessage(CODE_ROUND_LOSE, slotIndex+"");
	}
	public static void sendCode25(int slotIndex) {
		sendMessage(CODE_ROUND_ALERT, slotIndex+"");
	}
	/** The training page's name for telling the guild that a training has ended. */
	public static void notifyTraining(long userIndex, int slotIndex) {
		sendCode24(userIndex, slotIndex);
	}

	/**
	 * Payload "slot&user&name&time", e.g. "2&1001&Lee&55". The user must be on the roster;
	 * otherwise get receives a negative index and throws.
	 */
	public static void sendCode24(long userIndex, int slotIndex) {
		String nickName = GameView.loginState.members.get(PartyData.indexOfMember(GameView.loginState, userIndex)).name;
		sendMessage(CODE_TRAINING_END, String.format("%d&%d&%s&%d", slotIndex,userIndex, nickName,  GameView.serverTime));	
	}	
	
	/**
	 * Sends nothing when matchIndex is 0 or less. The text depends on whether squads[0]'s id
	 * equals matchIndex, and on whether BattleHelper.indexOfUnit found a position (0 or more) so
	 * that a squads[1] member can be named. Any other eventType sends an empty message.
	 */
	public static void sendGuildEvent(long matchIndex, int eventType) {
		String chatMsg = "";
		if (matchIndex > 0) {
			switch (eventType) {
			case CODE_ROUND_SUPPORT:
				int attackerPosition = BattleHelper.indexOfUnit(WarView.pendingMatchIndex, 1);
				if (attackerPosition < 0) {
					if (WarView.squads[0].getId() == matchIndex) {
						chatMsg = GameView.saveData.playerName + "님이 상대진영을  공격했습니다.";						
					} else {
						chatMsg = GameView.saveData.playerName + "님이 우리진영을 침입했습니다.";						
					}
				} else {
					if (WarView.squads[0].getId() == matchIndex)  {
						chatMsg = GameView.saveData.playerName+"님이 " + WarView.squads[1].getMember(attackerPosition).getName() + "님의 진영을 공격하고 있습니다.";
					} else {				
						chatMsg = WarView.squads[1].getMember(attackerPosition).getName() + "님의 진영에 " + GameView.saveData.playerName + "님이 침입했습니다.";
					}
				}

				break;
			case CODE_MAP_CHANGE:	// 점령
				int defenderPosition = BattleHelper.indexOfUnit(WarView.pendingMatchIndex, 1);
				if (defenderPosition < 0) {
					if (WarView.squads[0].getId() == matchIndex)  {
						// unusedIndex == 0 selects the first text of each pair.
						if (MessageDialog.game.guildScreen.unusedIndex == 0) {						
							chatMsg = GameView.saveData.playerName + "님이 상대진영을  점령했습니다.";
						} else {
							chatMsg = GameView.saveData.playerName + "님이 상대진영 점령에 실패했습니다.";
						}
					} else {
						if (MessageDialog.game.guildScreen.unusedIndex == 0) {						
							chatMsg = GameView.saveData.playerName + "님이 진영을 점령 했습니다.";
						} else {				
							chatMsg = GameView.saveData.playerName + "님의 침입을 막아냈습니다.";
						}
					}
				} else {
					if (WarView.squads[0].getId() == matchIndex)  {
						if (MessageDialog.game.guildScreen.unusedIndex == 0) {						
							chatMsg = GameView.saveData.playerName + "님이 " + WarView.squads[1].getMember(defenderPosition).getName() + "님의 진영을 점령했습니다.";
						} else {
							chatMsg = GameView.saveData.playerName + "님이 " + WarView.squads[1].getMember(defenderPosition).getName() + "님의 진영 점령에 실패했습니다.";
						}
					} else {
						if (MessageDialog.game.guildScreen.unusedIndex == 0) {						
							chatMsg = WarView.squads[1].getMember(defenderPosition).getName()+"님이 " + GameView.saveData.playerName + "님의 침입을 막아냈습니다.";
						} else {
							chatMsg = WarView.squads[1].getMember(defenderPosition).getName()+"님의 진영이 점령당했습니다.";
						}
					}
				}
				break;
			case CODE_ROUND_LOST:
				// Uses pendingDefenseSlot instead of pendingMatchIndex to find the member to name.
				int defensePosition = BattleHelper.indexOfUnit(WarView.pendingDefenseSlot, 1);
				if (defensePosition < 0) 
					chatMsg = "님이 지원병을 넣었습니다.";				
				else
					chatMsg = "님이 " + WarView.squads[1].getMember(defensePosition).getName() + "님에게 지원병을 지원했습니다.";
				break;
			case CODE_STATE_CHANGE:	// 상태변경
				// The state name is taken from GameData.stateNames at selectedSquad.
				chatMsg = "님이 진지전 상태를 "+GameData.stateNames[WarView.selectedSquad]+"로 바꾸셨습니다.";
				break;
			}
			sendMessageToGuild(eventType, chatMsg, matchIndex);
		}
	}
	
	public static void sendCode21(int buildingIndex) { 
		sendMessage(CODE_ROUND_OPEN, buildingIndex+"");	
	}
	
	public static void sendCode100(String message) { 
		sendMessage(CODE_CHAT, message);
	}
	
	/**
	 * Only the number is sent; formatMessage shows a fixed placeholder for it.
	 */
	public static void sendCode101(int emoticon) {
		sendMessage(CODE_HERO_CHAT, emoticon+"");		
	}

	/**
	 * Empty payload; receivers set the sender's member state to 1 and flag a guild sync.
	 */
	public static void sendCode1000(){
		sendMessage(CODE_BROADCAST, "");
	}

	public static void sendCode1100(int memberCount, int penaltyCount, int deckPenalty){
		// Colon-separated, as updateMemberStatus expects, unlike the "&" payloads.
		sendMessage(CODE_SEND_TO_MEMBER, memberCount+":"+penaltyCount+":"+deckPenalty);
	}	

	/**
	 * Receivers reset the sender's member state to 0.
	 */
	public static void sendCode1200(){
		sendMessage(CODE_TEAM_NOTICE, "");
	}
	
	public static void sendGiantAlienNotice(){
		String chatMsg = ""; 
		switch(GameView.language) {
		case 0:
			chatMsg = "거대외계인 침공!! 다른 부대원들은 벌써 시작했어~~!! 빨리와!!"; 
			break;
		case 1:
			chatMsg = "Giant alien started attacking us!! Come on! Other guild members have started to fight already~~!!";
			break;
		}

		// Plain text, not the JSON envelope, so processPending's parser does not apply to it.
		PushSender.broadcastPush(GameView.loginState.members, 100, chatMsg);
	}
	
	public static void sendCode10(int gainCastle, int loseCastle, int swordrole, int mapcastle, int elderCount, int player) {
		// Six fields, read by updateGuildStats in this order.
		sendMessage(CODE_STATS, gainCastle+"&"+loseCastle+"&"+swordrole+"&"+mapcastle+"&"+elderCount+"&"+player);
	}	
	
	/**
	 * drawCount comes from currentIndex: 0 gives 3, 1 (or negative) gives 11, and 2 or more gives
	 * 1. joinFirst joins that many leading entries with commas. Receivers give 1 or 3 items a 195
	 * row and 11 a 400 row.
	 */
	private static void sendHeroDraw() {
		int drawCount;
		if (GachaScreen.currentIndex == 0) {
			drawCount = 3;
		} else if (GachaScreen.currentIndex < 2){
			drawCount = 11;
		} else {
			drawCount = 1;
		}
		
		final JSONObject itemData = new JSONObject();
		try {
			itemData.put("code", GachaScreen.currentIndex+"");
			itemData.put("count", drawCount+"");
			itemData.put("ida", MathUtil.joinFirst(GachaScreen.itemIds, ",", drawCount));
			itemData.put("icon", MathUtil.joinFirst(GachaScreen.itemTypes, ",", drawCount));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		sendMessage(CODE_HERO_DRAW, itemData.toString());			
	}
	
	/**
	 * Index 2 or less gives 11 items, otherwise 1. It adds a "kind" list from itemLevels, which
	 * formatMessage reads for rune codes.
	 */
	private static void sendRuneDraw() {
		int drawCount;
		if (GachaScreen.currentIndex <= 2) {
			drawCount = 11;
		} else {
			drawCount = 1;
		}		
		
		final JSONObject itemData = new JSONObject();
		try {
			itemData.put("code", GachaScreen.currentIndex+"");
			itemData.put("count", drawCount+"");
			itemData.put("ida", MathUtil.joinFirst(GachaScreen.itemIds, ",", drawCount));
			itemData.put("icon", MathUtil.joinFirst(GachaScreen.itemTypes, ",", drawCount));
			itemData.put("kind", MathUtil.joinFirst(GachaScreen.itemLevels, ",", drawCount));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		sendMessage(CODE_RUNE_DRAW, itemData.toString());
	}
	
	public static void sendArenaReplay(HallRecord ownerHall) {
		// Payload "index&label&kind" is split by formatMessage into linkedIdx and "label vs kind".
		sendMessage(CODE_ARENA_REPLAY, ownerHall.index+"&"+ownerHall.label+"&"+ownerHall.kind);			
	}
	
	public static void sendDraw() {	
		// itemStates[0] == 0 selects the hero payload, any other value the rune payload.
		if (GachaScreen.itemStates[0] == 0) {
			sendHeroDraw();
		} else {
			sendRuneDraw();
		}
	}
	
	public static void sendRuneFusion() {
		// Reads the last entry of effectList; an empty list makes get(-1) throw. The count is
		// always "1", so receivers use the 195 row.
		final UnitData lastUnit = GameView.saveData.effectList.get(GameView.saveData.effectList.size() -1);
		final JSONObject itemData = new JSONObject();
		try {
			itemData.put("code", "0");
			itemData.put("count", 1+"");
			itemData.put("ida", lastUnit.count+"");
			itemData.put("icon", lastUnit.base+"");
			itemData.put("kind", lastUnit.bonus+"");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		sendMessage(CODE_RUNE_FUSION, itemData.toString());
	}

	// The guild replies tell the guild through these names (ResponseHandler, GameProcessHandler).
	public static void sendLeaderNotice(long userIndex) {
		sendPromoteNotice(userIndex);
	}

	/** The player entered the guild raid: the members mark the player present. */
	public static void sendLoginNotice() {
		sendCode1000();
	}

	public static void sendRaidStatus(int memberCount, int penaltyCount, int deckPenalty) {
		sendCode1100(memberCount, penaltyCount, deckPenalty);
	}

	public static void sendRaidGoalReached() {
		sendCode1200();
	}

	/** The guild event (the giant alien) has started. */
	public static void sendEventStart() {
		sendGiantAlienNotice();
	}

	public static void sendPositionChange(int position) {
		// Receivers answer CODE_STATE_CHANGE by sending a timed packet for their guild, and they
		// also show it in chat.
		sendMessage(CODE_STATE_CHANGE, position + "");
	}

	/** Gold given to the training gym. */
	public static void sendBattleResult(int gold) {
		sendCode20(gold);
	}

	/** A training gym was opened (bought). */
	public static void sendSlotReward(int slotIndex) {
		sendCode25(slotIndex);
	}

	/** A hero started training in a gym. */
	public static void sendSlotPlaced(int slotIndex) {
		sendCode22(slotIndex);
	}

	/** A gym was raised a level and opens again. */
	public static void sendSlotLevelUp(int slotIndex) {
		sendCode21(slotIndex);
	}

	/** A training ended and its gym is empty. */
	public static void sendSlotCompleted(int slotIndex) {
		sendCode23(slotIndex);
	}

	public static void sendGuildStats(int gainCastle, int loseCastle, int swordrole, int mapcastle, int elderCount, int player) {
		sendCode10(gainCastle, loseCastle, swordrole, mapcastle, elderCount, player);
	}
}
