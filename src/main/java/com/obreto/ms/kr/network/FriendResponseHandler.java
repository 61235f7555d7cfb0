/*
 * Processes JSON server responses to friend-related requests, routing each by the request's
 * numeric type to one handler. Every handler takes a nested object, logs it, and reads an integer
 * status. Only when that status is 1 does it copy fields into shared static state on GameView,
 * FriendListState and FriendScreen, or into the saved BattleSettings, and set pending flags that
 * other code reads later. Handlers catch every exception, print it, and return the status read so
 * far, or -1 if parsing failed before the status. User-facing dialogs choose their text by
 * GameView.language 0 or 1; any other value shows nothing.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.UnitRecord;
import com.obreto.ms.kr.ui.FriendScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendResponseHandler {

	GameView app;
	/**
	 * Holds the object GameView.saveData referred to at construction; if that static is later
	 * reassigned, this handler keeps writing to the old object.
	 */
	BattleSettings config;
	/**
	 * Filled only by handleFriendRanking and cleared at the start of each successful ranking
	 * parse; entries are the same objects held in FriendScreen.friends, not copies.
	 */
	ArrayList<UnitRecord> friends;
	
	public FriendResponseHandler(GameView app) {
		this.app = app;
		this.config = GameView.saveData;
		this.friends = new ArrayList<UnitRecord>();
	}

	/**
	 * Returns the chosen handler's status. Being synchronized, two responses passed to the same
	 * instance never run their handlers at the same time, so this.friends is not rebuilt
	 * concurrently.
	 */
	public synchronized int handleResponse(JSONObject response, ConfigSnapshot request) {
		int result = 1;
		int listResult = -1;
		switch (request.type) {
		case 20:
			listResult = handleFriendList(response, request);
			if (listResult != 1){
				break;
			}
			// a successful list result falls through to the default case
		default:
			// A request type with no case of its own also arrives here, and returns -1 because
			// listResult was never set.
			result = listResult;
			break;
		case 21:
			result = handleFriendRequests(response, request);
			break;
		case 22:
			result = handleFriendAccept(response);
			break;
		case 23:
			result = handleUnlock(response);
			break;
		case 24:
			result = this.handlePlayerInfo(response);
			break;
		case 26:
			result = handleFriendRanking(response);
			break;
		case 27:
			result = this.handleLevelUpdate(response);
			break;
		case 500:
			result = this.handleRankUpdate(response);
			break;
		}
		return result;
	}

	/**
	 * Rebuilds FriendListState.recommended from the server list. When the request carries a
	 * non-empty label, it also notifies the last record. It then sets removePending; without a
	 * label it sets reloadPending.
	 */
	private int handleFriendList(JSONObject response, ConfigSnapshot request) {
		int result = -1;
		
		try {
			JSONObject fetchResponse = response
					.getJSONObject(StringTable.get("NR_FriendProcess.0"));
			result = fetchResponse.getInt(StringTable.get("NR_FriendProcess.1"));
			NetworkConstants.logMessage(StringTable.get("NR_FriendProcess.2"),
					fetchResponse.toString());

			if (result == 1) {
				config.rewardExp = fetchResponse.getInt(StringTable.get("NR_FriendProcess.3"));
				// Cleared before parsing. If a later field read throws, the list keeps the records
				// parsed so far and neither pending flag is set, while result is already 1.
				FriendListState.recommended.clear();

				// optJSONArray returns null for a missing or non-array value, so that case leaves
				// the list empty and sets no flag, without raising an exception.
				if (fetchResponse.optJSONArray(StringTable.get("NR_FriendProcess.4")) != null) {
					JSONArray dataArray = fetchResponse
							.getJSONArray(StringTable.get("NR_FriendProcess.5"));

					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataObject = dataArray.getJSONObject(i);
						UnitRecord rec = new UnitRecord();

						rec.recordId = dataObject.getLong(StringTable.get("NR_FriendProcess.6"));
						rec.updatedAt = MathUtil.parseTimestamp(dataObject
								.getString(StringTable.get("NR_FriendProcess.7")));
						rec.rank = dataObject.getInt(StringTable.get("NR_FriendProcess.8"));
						rec.subtitle = dataObject.getString(StringTable.get("NR_FriendProcess.9"));
						rec.tags = dataObject.getString(StringTable.get("NR_FriendProcess.10"));
						rec.defense = dataObject.getInt(StringTable.get("NR_FriendProcess.11"));
						rec.hp = dataObject.getInt(StringTable.get("NR_FriendProcess.12"));
						rec.slot = dataObject.getInt(StringTable.get("NR_FriendProcess.13"));
						rec.createdAt = MathUtil.parseTimestamp(dataObject.getString(StringTable.get("NR_FriendProcess.14")));
						rec.score = dataObject.getInt(StringTable.get("NR_FriendProcess.15"));
						rec.attack = dataObject.getInt(StringTable.get("NR_FriendProcess.16"));
						rec.level = dataObject.getInt(StringTable.get("NR_FriendProcess.17"));
						
						// count is raised to 1 only for records updated after
						// GameView.recentLimit; older records keep whatever count a new UnitRecord
						// starts with.
						if (rec.updatedAt > GameView.recentLimit)
							rec.count = 1;
						
						FriendListState.recommended.add(rec);
					}
					// Only the last record added is used. Its tags go to the push as the target
					// token, its hp plus a table string plus the player's name form the text, and
					// its level is the final argument.
					if (request.label.length() > 0) {
						
						if (FriendListState.recommended.size() > 0) {
							
							// Failures in the push or the dialog are swallowed here, so
							// removePending below is still set.
							try {
								PushSender.pushToToken(
										FriendListState.recommended
												.get(FriendListState.recommended.size() - 1).tags, 0,
												FriendListState.recommended
												.get(FriendListState.recommended.size() - 1).hp + StringTable.get("NR_FriendProcess.19")+
												GameView.saveData.playerName, FriendListState.recommended
												.get(FriendListState.recommended.size() - 1).level);
								
								
								switch (GameView.language) {
								case 0:
							    	MessageDialog.show(FriendListState.recommended
											.get(FriendListState.recommended.size() - 1).subtitle + StringTable.get("NR_FriendProcess.20"), 0);
							    	break;
							    	case 1:
							    		MessageDialog.show(StringTable.get("NR_FriendProcess.21")+FriendListState.recommended
												.get(FriendListState.recommended.size() - 1).subtitle , 0);
							    	break;
							    	}
							} catch (Exception e){}						
						}

						FriendListState.removePending = true;

					} else {
						FriendListState.reloadPending = true;
					}
				}
				
			}
		} catch (Exception err) {
			System.err.println(StringTable.get("NR_FriendProcess.22") + err);
		}
		return result;
	}

	/**
	 * Replaces FriendListState.friends once the status has been read, whatever that status is.
	 * request.rank decides which fields are read and which flag is raised.
	 */
	private int handleFriendRequests(JSONObject response, ConfigSnapshot request) {
		int result = -1;

		try {
			JSONObject fetchResponse = response
					.getJSONObject(StringTable.get("NR_FriendProcess.23"));
			NetworkConstants.logMessage(StringTable.get("NR_FriendProcess.24"),
					fetchResponse.toString());

			result = fetchResponse.getInt(StringTable.get("NR_FriendProcess.25"));
			FriendListState.friends.clear();

			// Status -2 counts as success with an empty list. It sets sendPending and returns 1,
			// so the caller sees it as successful.
			if (result == -2) {
				FriendListState.sendPending = true;
				result = 1;

			} else if (result == 1) {

				JSONArray dataArray = fetchResponse.getJSONArray(StringTable.get("NR_FriendProcess.26"));

				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataObject = dataArray.getJSONObject(i);
					UnitRecord rec = new UnitRecord();

					rec.recordId = dataObject.getLong(StringTable.get("NR_FriendProcess.27"));
					rec.rank = dataObject.getInt(StringTable.get("NR_FriendProcess.28"));
					rec.subtitle = dataObject.getString(StringTable.get("NR_FriendProcess.29"));
					rec.defense = dataObject.getInt(StringTable.get("NR_FriendProcess.30"));
					rec.hp = dataObject.getInt(StringTable.get("NR_FriendProcess.31"));
					rec.createdAt = MathUtil.parseTimestamp(dataObject
							.getString(StringTable.get("NR_FriendProcess.32")));
					rec.score = dataObject.getInt(StringTable.get("NR_FriendProcess.33"));
					
					// tags are read only for rank 1, so other ranks leave tags at the UnitRecord
					// default.
					if (request.rank == 1) {
						rec.tags = dataObject.getString(StringTable.get("NR_FriendProcess.34"));						
					}
					
					rec.level = dataObject.getInt(StringTable.get("NR_FriendProcess.35"));
					
					FriendListState.friends.add(rec);
				}

				// Rank 0 sets sendPending; any other rank, not only 1, sets tokenListPending.
				if (request.rank == 0) {
					FriendListState.sendPending = true;
				} else {
					FriendListState.tokenListPending = true;
				}
			}
		} catch (Exception err) {
			System.err.println(StringTable.get("NR_FriendProcess.36") + err);
		}
		return result;
	}

	/**
	 * On success, the returned id is used twice: markFriendAccepted flags the matching local
	 * record, and sendSubject receives that id joined to a table string.
	 */
	private int handleFriendAccept(JSONObject response) {
		int result = -1;

		try {
			JSONObject fetchResponse = response
					.getJSONObject(StringTable.get("NR_FriendProcess.37"));
			NetworkConstants
					.logMessage(StringTable.get("NR_FriendProcess.38"), fetchResponse.toString());

			result = fetchResponse.getInt(StringTable.get("NR_FriendProcess.39"));

			if (result == 1) {
				long acceptedId = fetchResponse.getLong(StringTable.get("NR_FriendProcess.40"));
				this.markFriendAccepted(acceptedId);
				NetworkFacade.sendSubject(acceptedId + StringTable.get("NR_FriendProcess.41"));
			}
		} catch (Exception err) {
			System.err.println(StringTable.get("NR_FriendProcess.42") + err);
		}
		return result;
	}

	/**
	 * On success, sets FriendScreen.slotUnlocked and shows a language-specific dialog. Other
	 * statuses change nothing.
	 */
	private int handleUnlock(JSONObject response) {
		int result = -1;

		try {
			JSONObject fetchResponse = response
					.getJSONObject(StringTable.get("NR_FriendProcess.43"));
			NetworkConstants
					.logMessage(StringTable.get("NR_FriendProcess.44"), fetchResponse.toString());

			result = fetchResponse.getInt(StringTable.get("NR_FriendProcess.45"));

			if (result == 1) {
				FriendScreen.slotUnlocked = true;
				
				switch (GameView.language) {
			    case 0:
			    	MessageDialog.show(StringTable.get("NR_FriendProcess.46"),0);
			    	break;
			    case 1:
			    	MessageDialog.show(StringTable.get("NR_FriendProcess.47"),0);
			    	break;
			    }
			}
		} catch (Exception err) {
			System.err.println(StringTable.get("NR_FriendProcess.48") + err);
		}
		return result;
	}

	/**
	 * On success, loads the selected player's details and up to three general entries into
	 * FriendScreen's static fields.
	 */
	private int handlePlayerInfo(JSONObject response) {
		int result = -1;

		try {
			JSONObject fetchResponse = response
					.getJSONObject(StringTable.get("NR_FriendProcess.49"));
			NetworkConstants
					.logMessage(StringTable.get("NR_FriendProcess.50"), fetchResponse.toString());

			result = fetchResponse.getInt(StringTable.get("NR_FriendProcess.51"));

			if (result == 1) {
				FriendScreen.heroType = fetchResponse.getInt(StringTable.get("NR_FriendProcess.52"));
				FriendScreen.selectedName = fetchResponse
						.getString(StringTable.get("NR_FriendProcess.53"));
				FriendScreen.selectedFace = fetchResponse.getInt(StringTable.get("NR_FriendProcess.54"));
				FriendScreen.selectedFollowers = fetchResponse.getInt(StringTable.get("NR_FriendProcess.55"));
				FriendScreen.selectedExtra = fetchResponse.getInt(StringTable.get("NR_FriendProcess.56"));
				FriendScreen.selectedTime = MathUtil.parseTimestamp(fetchResponse
						.getString(StringTable.get("NR_FriendProcess.57")));
				FriendScreen.selectedLevel = fetchResponse.getInt(StringTable.get("NR_FriendProcess.58"));
				FriendScreen.soldierLevel[0] = fetchResponse.getInt(StringTable.get("NR_FriendProcess.59"));
				FriendScreen.soldierLevel[1] = fetchResponse.getInt(StringTable.get("NR_FriendProcess.60"));
				FriendScreen.soldierLevel[2] = fetchResponse.getInt(StringTable.get("NR_FriendProcess.61"));
				// All three codes are reset to -1 before the array is read. Slots the response
				// does not fill therefore read as -1 rather than keeping a previous player's
				// values.
				FriendScreen.generalCodes[2] = -1;
				FriendScreen.generalCodes[1] = -1;
				FriendScreen.generalCodes[0] = -1;
				// Set before the general array is parsed, so a reload is requested even if that
				// parse throws; result stays 1 in that case.
				FriendScreen.reloadRequested = true;

				JSONArray dataArray = fetchResponse.getJSONArray(StringTable.get("NR_FriendProcess.62"));

				// Entry i goes to slot i. An array longer than the FriendScreen arrays throws and
				// is caught, leaving the earlier slots filled.
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataObject = dataArray.getJSONObject(i);
					FriendScreen.generalValues[i] = dataObject
							.getLong(StringTable.get("NR_FriendProcess.63"));
					FriendScreen.generalCodes[i] = dataObject
							.getInt(StringTable.get("NR_FriendProcess.64"));
					FriendScreen.generalLevels[i] = dataObject
							.getInt(StringTable.get("NR_FriendProcess.65"));

				}
			}
		} catch (Exception err) {
			System.err.println(StringTable.get("NR_FriendProcess.66") + err);
		}
		return result;
	}

	/**
	 * Scans FriendScreen.recommended linearly and flags every entry with this id as deleted
	 * instead of removing it, so list indexes stay stable. With no match, nothing changes.
	 */
	private void markFriendAccepted(long id) {
		for (int i = 0; i < FriendScreen.recommended.size(); i++)
			if (FriendScreen.recommended.get(i).recordId == id) {
				FriendScreen.recommended.get(i).deleted = true;
			}
	}

	/**
	 * On success, updates rewardExp and cookies, and refills the request, blocked and friend id
	 * arrays. It notifies the friends found locally, shows result dialogs, adds the reward to one
	 * counter and one goal, and updates at most one mission.
	 */
	private int handleFriendRanking(JSONObject response) {
		int result = -1;
		int oldBase = config.cookies;
		// Default name for the single-friend dialog; it is replaced by the subtitle of the first
		// friend id found in FriendScreen.friends.
		String lastAlly = StringTable.get("NR_FriendProcess.67");
		// Collects only the friend ids that resolve to a local record, so its length, not
		// fetchFriend's, drives the dialogs below.
		JSONArray requestArray = new JSONArray();

		try {
			JSONObject fetchResponse = response
					.getJSONObject(StringTable.get("NR_FriendProcess.68"));
			
			NetworkConstants
					.logMessage(StringTable.get("NR_FriendProcess.69"), fetchResponse.toString());

			result = fetchResponse.getInt(StringTable.get("NR_FriendProcess.70"));

			if (result == 1) {

				config.rewardExp = fetchResponse.getInt(StringTable.get("NR_FriendProcess.71"));
				config.cookies = fetchResponse.getInt(StringTable.get("NR_FriendProcess.72"));
				int friendReward = fetchResponse.getInt(StringTable.get("NR_FriendProcess.73"));

				JSONArray fetchArray = fetchResponse
						.getJSONArray(StringTable.get("NR_FriendProcess.74"));
				// Filling with -1 first keeps ids from an earlier, longer response from remaining
				// past this response's count. More entries than the array holds throws and is
				// caught after config has already changed.
				MathUtil.fill(GameView.requestIds, -1);

				for (int i = 0; i < fetchArray.length(); i++) {
					JSONObject obj = fetchArray.getJSONObject(i);
					GameView.requestIds[i] = obj.getLong(StringTable.get("NR_FriendProcess.75"));
					// The index returned here is discarded; only the friend loop below uses it.
					UnitRecord.indexOfId(GameView.requestIds[i]);
				}

				JSONArray fetchBlocked = fetchResponse
						.getJSONArray(StringTable.get("NR_FriendProcess.76"));
				MathUtil.fill(GameView.blockedIds, -1);

				for (int i = 0; i < fetchBlocked.length(); i++) {
					JSONObject obj = fetchBlocked.getJSONObject(i);
					GameView.blockedIds[i] = obj.getLong(StringTable.get("NR_FriendProcess.77"));
					UnitRecord.indexOfId(GameView.blockedIds[i]);
				}

				this.friends.clear();
				JSONArray fetchFriend = fetchResponse.getJSONArray(StringTable.get("NR_FriendProcess.78"));
				MathUtil.fill(GameView.friendIds, -1);

				for (int i = 0; i < fetchFriend.length(); i++) {
					JSONObject obj = fetchFriend.getJSONObject(i);
					GameView.friendIds[i] = obj.getLong(StringTable.get("NR_FriendProcess.79"));
					int recordIdx = UnitRecord.indexOfId(GameView.friendIds[i]);

					// Ids with no local record are stored in friendIds but otherwise skipped. For
					// example, ids A then B where only B resolves set lastAlly to B's subtitle,
					// leave requestArray at length 1, and select the single-name dialog.
					if (recordIdx >= 0) {
						if (requestArray.length() <= 0) {
							lastAlly = FriendScreen.friends.get(recordIdx).subtitle;
						}
						requestArray.put(GameView.friendIds[i]);
						
						FriendScreen.friends.get(recordIdx).updatedAt = MathUtil
								.parseTimestamp(obj.getString(StringTable.get("NR_FriendProcess.80")));
						// Marks the record the same way handleFriendList marks recently updated
						// ones, and refreshes its timestamp from this response.
						FriendScreen.friends.get(recordIdx).count = 1;

						this.friends.add(FriendScreen.friends.get(recordIdx));
					}

				}
				
				// Sends to the rebuilt friends list only, so friends with no local record get no
				// push.
				PushSender.pushToList(friends, 2, GameView.saveData.playerName);

				switch (GameView.language) {
				case 0:
					if (requestArray.length() == 1) {
						MessageDialog.show(lastAlly +  StringTable.get("NR_FriendProcess.81"),
								0);
					} else if (requestArray.length() > 1) {
						MessageDialog.show(requestArray.length() +  StringTable.get("NR_FriendProcess.82"),
								0);
					}
	
					// A positive reward shows a dialog with the amount; zero or negative shows a
					// fixed dialog with 1 as the second argument instead of 0.
					if (friendReward > 0) {
						MessageDialog.show(
								StringTable.get("NR_FriendProcess.83") + friendReward + StringTable.get("NR_FriendProcess.84"),
								0);
					} else {
						MessageDialog.show(
								StringTable.get("NR_FriendProcess.85"),
								1);
					}
					
					break;
				case 1:
					if (requestArray.length() == 1) {
						MessageDialog.show(StringTable.get("NR_FriendProcess.86") + lastAlly,
								0);
					} else if (requestArray.length() > 1) {
						MessageDialog.show(StringTable.get("NR_FriendProcess.87") + requestArray.length() + 
								StringTable.get("NR_FriendProcess.88"), 0);
					}
	
					if (friendReward > 0) {
						MessageDialog.show(
								StringTable.get("NR_FriendProcess.89") + friendReward + StringTable.get("NR_FriendProcess.90"),
								0);
					} else {
						MessageDialog.show(
								StringTable.get("NR_FriendProcess.91"),
								1);
					}
					break;
				}
				
				// Runs for both languages and for any other language value. A zero reward leaves
				// both totals unchanged.
				GameView.counters[14].count += friendReward;
				GameView.goals[17].count += friendReward;

				JSONArray tempArray = fetchResponse
						.getJSONArray(StringTable.get("NR_FriendProcess.92"));
				
				// Only the first entry is used. The server's mission id is one-based, so an id of
				// 3 updates GameView.missions[2].
				if (tempArray.length() > 0) {
					JSONObject tempObject = tempArray.getJSONObject(0);
					int missionId = tempObject.getInt(StringTable.get("NR_FriendProcess.93")) - 1;
					GameView.missions[missionId].count = tempObject.getInt(StringTable.get("NR_FriendProcess.94"));
					GameView.missions[missionId].level = tempObject.getInt(StringTable.get("NR_FriendProcess.95"));
				}
			}
		} catch (Exception err) {
			System.err.println(StringTable.get("NR_FriendProcess.96") + err);
		}
		return result;

	}

	/**
	 * On success, stores the returned value in config.rewardGold. Any other status leaves it
	 * unchanged.
	 */
	private int handleLevelUpdate(JSONObject response) {
		int result = -1;

		try {
			JSONObject fetchResponse = response
					.getJSONObject(StringTable.get("NR_FriendProcess.97"));
			NetworkConstants
					.logMessage(StringTable.get("NR_FriendProcess.98"), fetchResponse.toString());

			result = fetchResponse.getInt(StringTable.get("NR_FriendProcess.99"));

			if (result == 1) {
				config.rewardGold = fetchResponse.getInt(StringTable.get("NR_FriendProcess.100"));
			}
		} catch (Exception err) {
			System.err.println(StringTable.get("NR_FriendProcess.101") + err);
		}
		return result;
	}

	/**
	 * On success, stores the returned value in config.defense. Any other status leaves it
	 * unchanged.
	 */
	private int handleRankUpdate(JSONObject response) {
		int result = -1;
		
		try {
			JSONObject fetchResponse = response
					.getJSONObject(StringTable.get("NR_FriendProcess.102"));
			NetworkConstants
					.logMessage(StringTable.get("NR_FriendProcess.103"), fetchResponse.toString());

			result = fetchResponse.getInt(StringTable.get("NR_FriendProcess.104"));

			if (result == 1) {
				config.defense = fetchResponse.getInt(StringTable.get("NR_FriendProcess.105"));
			}
		} catch (Exception err) {
			System.err.println(StringTable.get("NR_FriendProcess.106") + err);
		}
		return result;
	}
}
