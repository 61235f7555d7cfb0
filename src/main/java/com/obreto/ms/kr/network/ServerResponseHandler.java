/*
 * Applies server replies for upgrades, map changes, mail, rewards, units and timers to the shared
 * save data, choosing the handler by the request's type code. The caller passes the parsed reply
 * and the ConfigSnapshot of the request that produced it; the snapshot's rank, slot, limit and
 * label say which table cell or list entry a reply belongs to. Each handler opens one nested
 * object, logs it, reads a result code and changes state only when that code is 1. After any
 * handler, dispatch re-encodes the save data, so every reply ends with a save.
 */
package com.obreto.ms.kr.network;

import com.landetix.nativeengine.NativeUtils;
import com.igaworks.adbrix.IgawAdbrix;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.ui.DialogRenderer;
import com.obreto.ms.kr.ui.MainScreen;
import com.obreto.ms.kr.ui.PendingItem;
import com.obreto.ms.kr.ui.PetManagePanel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerResponseHandler {

	/**
	 * Taken from GameView.saveData when the handler is built; some handlers write through this
	 * field and others through GameView.saveData, which are the same object only while saveData is
	 * not reassigned.
	 */
	BattleSettings data;
	GameView game;

	/**
	 * GameView.saveData must already be set before construction, because it is read here once and
	 * never read into this field again.
	 */
	public ServerResponseHandler(GameView _game) {
		game = _game;
		data = GameView.saveData;
	}

	// ==================== 서버 응답 처리 ====================

	public synchronized int dispatch(JSONObject response, ConfigSnapshot config) {
		// Stays -1 for any type code with no case below, and that -1 is returned to the caller.
		int resultCode = -1;

		// The type comes from the request snapshot, not from the reply, so the reply is read by
		// the handler that matches the request that was sent.
		switch (config.type) {
		case 45:
			resultCode = handleMenuLevelUpdate(response, config);
			break;
		case 46:
			resultCode = handleMenuCostUpdate(response, config);
			break;
		case 47:
			resultCode = handleMenuTierUpdate(response, config);
			break;
		case 48:
			resultCode = handleMapChange(response, config);
			break;
		case 80:
			// Type 80 takes no snapshot because the reply alone carries the seed and the item
			// list.
			resultCode = applyEncodeSeed(response);
			break;
		case 81:
			resultCode = handleRetentionReward(response, config);
			break;

		case 710:
			resultCode = handleCellUpdate(response, config);
			break;

		case 711:
			resultCode = handleStageReset(response, config);
			break;

		case 714:
			resultCode = handleStageLoad(response, config);
			break;

		case 712:
			resultCode = handleCounterIncrement(response, config);
			break;

		case 713:
			resultCode = handleItemRemoval(response, config);
			break;

		case 85:
			resultCode = handleMenuRefresh(response, config);
			break;

		case 730:
			resultCode = handleStateSync(response);
			break;

		case 83:
			// The mission-list result is kept as the return value; the block after it runs
			// whatever that result was.
			resultCode = handleMissionList(response);

			// Both branches set instanceCount to a nonzero value, so a later type-83 reply skips
			// this block unless the counter is set back to 0.
			if (LoginResponseHandler.instanceCount == 0) {

				// Both first-row entries must be below 17 for this branch; for example 16 and 20
				// fall to the else branch and set the counter to 1.
				if (GameView.saveData.buffTable[0][0] < 17 && GameView.saveData.buffTable[0][1] < 17) {
					NetworkFacade.sendDuration(0L);
					LoginResponseHandler.instanceCount = 2;
				} else {
					NetworkFacade.setTrueAndSend(1, 0);
					LoginResponseHandler.instanceCount = 1;
				}

				if (GameView.uiManager.hasFeature(24)) {
					PacketSender.sendLeave();
				}

				MessageSender.sendId(0);
				PacketSender.tickHeartbeat();
			}

			break;

		case 84:
			resultCode = handleItemRewards(response, config);
			break;

		case 10000:
			resultCode = handleGradeUpdate(response);
			break;

		case 10001:
			resultCode = handleRankUpdate(response);
			break;
		}

		// Runs after every type, including unknown types and failed or thrown replies, so save
		// data that was partly updated before an exception is still stored.
		BattleSettings.saveEncoded(data);
		return resultCode;
	}

	private int handleMenuLevelUpdate(JSONObject jsonRoot, ConfigSnapshot config) {

		// Each handler keeps this -1 if the nested object or its code cannot be read; once the
		// code has been read, a later exception still returns that code.
		int resultCode = -1;
		try {

			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.0"));
			// Every handler logs the whole nested object before acting on it, so failed replies
			// are logged too.
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.1"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.2"));
			if (resultCode == 1) {
				// The row is the currently selected slot and the column is the rank sent with the
				// request; the level and gold both come from the server and replace the local
				// values.
				data.armorTable[data.selectedSlot][config.rank] = data_json
						.getInt(StringTable.get("NR_MenuAndMapProcess.3"));
				data.gold = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.4"));
				
                // Passes the upgraded column to the banner panel, which reads it on its next draw.
                GameView.uiManager.bannerPanel.levelUpIndex = config.rank;
				
				MainScreen.needsRedraw = true;
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.5") + e);
		}
		return resultCode;
	}

	/**
	 * 비용 갱신 처리
	 */
	private int handleMenuCostUpdate(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.6"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.7"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.8"));
			if (resultCode == 1) {

				// Rank 0 updates speedBoost and any other rank updates hitBonus, both for the
				// selected slot; gems are replaced in either case.
				if (config.rank == 0) {
					data.speedBoost[data.selectedSlot] = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.9"));
				}

				else {
					data.hitBonus[data.selectedSlot] = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.10"));
				}

				data.gems = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.11"));

                // Sets the dialog renderer to mode 2 only on success; on failure the mode is left
                // as it was.
                game.dialogRenderer.mode = 2;

				MainScreen.needsRedraw = true;
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.12") + e);
		}

		return resultCode;
	}

	/**
	 * 상위 업그레이드 처리
	 */
	private int handleMenuTierUpdate(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.13"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.14"), data_json.toString());

			// Unlocked before the code is checked, so input is released on failure as well as on
			// success, but not if the nested object is missing.
			MessageDialog.inputLocked = false;

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.15"));
			if (resultCode == 1) {
				// Like the level update, but writing rangeTable and handing the rank to the
				// upgrade screen as its pending index.
				data.rangeTable[data.selectedSlot][config.rank] = data_json
						.getInt(StringTable.get("NR_MenuAndMapProcess.16"));
				data.gold = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.17"));
				com.obreto.ms.kr.ui.UpgradeScreen.pendingIndex = config.rank;
				MainScreen.needsRedraw = true;
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.18") + e);
		}
		return resultCode;
	}

	/**
	 * 맵 전환 처리
	 */
	private int handleMapChange(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.19"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.20"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.21"));
			if (resultCode == 1) {
				// The requested rank becomes the selected slot, which the level, cost and tier
				// handlers then use as their row index.
				data.selectedSlot = config.rank;
				com.obreto.ms.kr.ui.UpgradeScreen.pendingRefresh = true;
				// Clears the battle scene's target so no index from the previous slot is kept.
				game.battleScene.targetIndex = -1;
				MainScreen.needsRedraw = true;
			}

		} catch (Exception e) {

			System.err.println(StringTable.get("NR_MenuAndMapProcess.22") + e);
		}
		return resultCode;
	}

	/**
	 * 인코드 시드 적용 처리
	 */
	private int applyEncodeSeed(JSONObject jsonRoot) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.23"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.24"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.25"));
			if (resultCode == 1) {

				// The seed is applied before the item array is read, so a reply missing the array
				// still changes the seed while the inventory is left as it was.
				NativeUtils.SetNetMissionEncodeSeed(data_json.getString(StringTable.get("NR_MenuAndMapProcess.26")));
				JSONArray itemsNode = data_json.getJSONArray(StringTable.get("NR_MenuAndMapProcess.27"));
				GameView.uiManager.inventory.loadItems(itemsNode);
			}
		} catch (Exception e) {

			System.err.println(StringTable.get("NR_MenuAndMapProcess.28") + e);

		}

		return resultCode;
	}

	/**
	 * 리텐션 보상 처리
	 */
	private int handleRetentionReward(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.29"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.30"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.31"));
			if (resultCode == 1) {

				JSONArray itemsNode = data_json.getJSONArray(StringTable.get("NR_MenuAndMapProcess.32"));
				GameView.uiManager.inventory.loadItems(itemsNode);

				// Reports the highest pending id recorded by the mission-list handler; it is sent
				// before the dialog is shown.
				PacketSender.sendTimestamp(GameView.maxPendingId);

				// Only language codes 0 and 1 have a message here; any other code gets no dialog,
				// but the counters and the retention call below still run.
				switch (GameView.language) {

				case 0:
					MessageDialog.show(StringTable.get("NR_MenuAndMapProcess.33"), 0);
					break;

				case 1:
                    MessageDialog.show(StringTable.get("NR_MenuAndMapProcess.34"), 0);
					break;
				}

				// Rank 1 counts toward the daily counters and rank 2 toward the weekly ones; in
				// both cases only when the slot is below 15, and always at counter index 15.
				if (config.rank == 1) {

					if (config.slot < 15) {

						GameView.dailyCounters[15].count++;
					}
				}

				else if (config.rank == 2) {

					if (config.slot < 15) {

						GameView.weeklyCounters[15].count++;
					}
				}

				// The retention event's second argument is a fixed prefix with the slot number
				// appended, for example the prefix followed by 3 for slot 3.
				switch (config.rank) {

				case 1:
					IgawAdbrix.retention(StringTable.get("NR_MenuAndMapProcess.35"),
							StringTable.get("NR_MenuAndMapProcess.36") + config.slot);
					break;
				case 2:
					IgawAdbrix.retention(StringTable.get("NR_MenuAndMapProcess.37"),
							StringTable.get("NR_MenuAndMapProcess.38") + config.slot);
					break;
				}
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.39") + e);
		}

		return resultCode;
	}

	/**
	 * 미션 목록 처리
	 */
	private int handleMissionList(JSONObject jsonRoot) {
		// This starting value is only returned through the early exit for -2; every other path
		// returns serverCode.
		int resultCode = 1;
		int serverCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.40"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.41"), data_json.toString());

			serverCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.42"));
			// -2 is reported to the caller as success
			if (serverCode == -2) {
				return resultCode;
			}

			if (serverCode == 1) {

				JSONArray itemsNode = data_json.getJSONArray(StringTable.get("NR_MenuAndMapProcess.43"));

				// Each entry is checked against the mailbox first, so a reply that repeats mail
				// already held adds no duplicates.
				for (int i = 0; i < itemsNode.length(); i++) {

					JSONObject itemJson = itemsNode.getJSONObject(i);

					com.obreto.ms.kr.ui.PendingItem item = new com.obreto.ms.kr.ui.PendingItem();
					item.id = itemJson.getLong(StringTable.get("NR_MenuAndMapProcess.44"));

					boolean alreadyReceived = false;
					// Setting j to the list size ends the scan at the first matching id.
					for (int j = 0; j < GameView.uiManager.mailbox.mailItems.size(); j++) {

						if (item.id == GameView.uiManager.mailbox.mailItems.get(j).id) {
							j = GameView.uiManager.mailbox.mailItems.size();
							alreadyReceived = true;
						}
					}

					if (alreadyReceived) {

						continue;
					}

					// Raised before the expiry filter, so an entry that is never added can still
					// raise it; for example new ids 5, 9 and 7 leave maxPendingId at 9.
					if (item.id > GameView.maxPendingId) {
						GameView.maxPendingId = item.id;
					}

					item.startTime = itemJson.getLong(StringTable.get("NR_MenuAndMapProcess.45"));

					item.type = itemJson.getInt(StringTable.get("NR_MenuAndMapProcess.46"));
					item.index = itemJson.getInt(StringTable.get("NR_MenuAndMapProcess.47"));
					item.level = itemJson.getInt(StringTable.get("NR_MenuAndMapProcess.48"));

					item.label = itemJson.getString(StringTable.get("NR_MenuAndMapProcess.49"));

					item.expireTime = MathUtil.parseLong(itemJson.getString(StringTable.get("NR_MenuAndMapProcess.50")));

					// Zero means no expiry has been recorded yet; otherwise the smallest expiry
					// among new entries is kept, including entries filtered out below.
					if (GameView.earliestExpire == 0 || GameView.earliestExpire > item.expireTime) {

						GameView.earliestExpire = item.expireTime;
					}

					// Only mail expiring after the last sync time enters the mailbox; an entry
					// whose expiry equals that time is dropped.
					if (item.expireTime > GameView.lastSyncTime) {

						GameView.uiManager.mailbox.mailItems.add(item);
					}
				}

				// Set after any successful list, even one where every entry was a duplicate or
				// expired.
				NetworkState.mailUpdated = true;
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.51") + e);
		}
		// If an exception occurs before the code is read, serverCode is still -1 and that is
		// returned.
		resultCode = serverCode;
		return resultCode;
	}

	/**
	 * 아이템 보상 처리
	 */
	private int handleItemRewards(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.52"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.53"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.54"));
			// Cleared as soon as the code is read, whether or not the claim succeeded.
			com.obreto.ms.kr.ui.MailboxScreen.claimPending = false;
			if (resultCode == 1) {

				JSONArray rewardListNode = data_json.getJSONArray(StringTable.get("NR_MenuAndMapProcess.55"));
				int rewardType = 0;
				int rewardAmount = 0;
				// rewardType and rewardAmount keep the last entry's values after the loop, and the
				// message below is chosen from that last entry only.
				for (int i = 0; i < rewardListNode.length(); i++) {
					JSONObject rewardJson = rewardListNode.getJSONObject(i);
					rewardType = rewardJson.getInt(StringTable.get("NR_MenuAndMapProcess.56"));
					rewardAmount = rewardJson.getInt(StringTable.get("NR_MenuAndMapProcess.57"));
					int newTotal = rewardJson.getInt(StringTable.get("NR_MenuAndMapProcess.58"));

					// Type 9 rewards are new units: one slot is built at star level 1 and slot
					// index 0, its item is loaded, its state is encoded and it is appended to the
					// action list.
					if (rewardType == 9) {
						UnitSlot slot = new UnitSlot();
						slot.uid = rewardJson.getLong(StringTable.get("NR_MenuAndMapProcess.59"));
						slot.unitType = rewardJson.getInt(StringTable.get("NR_MenuAndMapProcess.60"));
						slot.starLevel = 1;
						slot.slotIndex = 0;

						PacketDispatcher.ensureItemLoaded(slot.unitType);
						UnitSlot.encodeState(slot);
						data.actionList.add(slot);
						MainScreen.needsRebuild = true;
					} else {
						// Every other type sets its stat to the server's total rather than adding
						// the amount, so repeating a reply does not double the value.
						PacketDispatcher.setStatValue(rewardType, newTotal);
					}
				}

				// A rank-1 claim with mail still pending sends the collected ids for the next
				// claim and returns at once, so no dialog is shown and needsRefresh is not set
				// until a claim ends the chain.
				if (config.rank == 1 && PendingItem.hasPending()) {

					NetworkFacade.sendCountedText(PendingItem.collectReadyIds(), 1);

					return resultCode;
				}

				// An empty reward list shows nothing; otherwise the dialog depends on the request
				// rank and the last reward's type.
				if (rewardListNode.length() > 0) {

					switch (GameView.language) {

					case 0:

						// A rank-1 claim shows one fixed message whatever the reward types were.
						if (config.rank == 1) {
                            MessageDialog.show(StringTable.get("NR_MenuAndMapProcess.61"), 0);
						}

						else if ((rewardType >= 20 && rewardType <= 29) || rewardType == 36 || rewardType == 41
								|| rewardType == 42 || rewardType == 43 || rewardType == 44 || rewardType == 45
								|| rewardType == 47 || rewardType == 49 || rewardType == 50 || rewardType == 51
								|| rewardType == 52 || rewardType == 53) {
							// Types in this group send a group pair built from the mapped result
							// code instead of showing a dialog; for example a last type of 25
							// takes this path.
							NetworkFacade.sendGroupPair(NetworkConstants.mapResultCode(rewardType), 0);
						}

						else if (rewardType == 9) {

                            MessageDialog.show(StringTable.get("NR_MenuAndMapProcess.62"), 0);
						}

						else if (rewardType != 15) {
							// Language 0 puts the reward name before the amount; the language 1
							// branch below puts the amount first.
							MessageDialog.show(
									NetworkConstants.messageTable[GameView.language][rewardType]
                                            + StringTable.get("NR_MenuAndMapProcess.63")
									+ rewardAmount + StringTable.get("NR_MenuAndMapProcess.64"),
									0);
						}

						break;
					case 1:
						if (config.rank == 1) {
                            MessageDialog.show(StringTable.get("NR_MenuAndMapProcess.65"), 0);
						}

						else if ((rewardType >= 20 && rewardType <= 29) || rewardType == 36 || rewardType == 41
								|| rewardType == 42 || rewardType == 43 || rewardType == 44 || rewardType == 45
								|| rewardType == 47 || rewardType == 49 || rewardType == 50 || rewardType == 51
								|| rewardType == 52 || rewardType == 53) {
							NetworkFacade.sendGroupPair(NetworkConstants.mapResultCode(rewardType), 0);
						}

						else if (rewardType == 9) {

                            MessageDialog.show(StringTable.get("NR_MenuAndMapProcess.66"), 0);
						}

						else if (rewardType != 15) {
							MessageDialog.show(
                                    StringTable.get("NR_MenuAndMapProcess.67") + rewardAmount
                                            + StringTable.get("NR_MenuAndMapProcess.68")
									+ NetworkConstants.messageTable[GameView.language][rewardType], 0);
						}

						break;
					}
				}

				// Reached on every successful claim except the early return above.
				com.obreto.ms.kr.ui.MailboxScreen.needsRefresh = true;
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.69") + e);
		}

		return resultCode;
	}

	/**
	 * 등급 갱신 처리
	 */
	private int handleGradeUpdate(JSONObject jsonRoot) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.70"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.71"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.72"));
			if (resultCode == 1) {
				// Both values replace the local ones; the timer arrives as a string and is parsed
				// with MathUtil.parseLong.
				data.rewardCount = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.73"));
				data.turnTimer = MathUtil.parseLong(data_json.getString(StringTable.get("NR_MenuAndMapProcess.74")));
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.75") + e);
		}
		return resultCode;
	}

	/**
	 * 랭크 갱신 처리
	 */
	private int handleRankUpdate(JSONObject jsonRoot) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.76"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.77"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.78"));
			if (resultCode == 1) {

				// Same shape as the grade update, writing maxRounds and searchEndTime instead.
				data.maxRounds = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.79"));
				data.searchEndTime = MathUtil.parseLong(data_json.getString(StringTable.get("NR_MenuAndMapProcess.80")));
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.81") + e);
		}
		return resultCode;
	}

	/**
	 * 셀 갱신 처리
	 */
	private int handleCellUpdate(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.82"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.83"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.84"));
			if (resultCode == 1) {

				// The stored value is config.limit from the request, not a value from the reply;
				// the reply supplies only the result code.
				GameView.saveData.unitLayout[config.rank][config.slot] = config.limit;
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.85") + e);
		}

		return resultCode;
	}

	/**
	 * 스테이지 리셋 처리
	 */
	private int handleStageReset(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.86"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.87"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.88"));
			if (resultCode == 1) {

				// config.limit picks the row here, unlike the handlers that use rank and slot;
				// flags, stars and gold are all replaced with the server's values.
				GameView.saveData.itemFlags[config.limit] = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.89"));
				GameView.saveData.stars = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.90"));
				GameView.saveData.gold = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.91"));

				// Clears the first five entries of that grid row; the row must have at least five
				// columns.
				for (int i = 0; i < 5; i++) {
					GameView.saveData.gridLayout[config.limit][i] = 0;
				}

				// Flags the pet panel to send an equip request, then rebuilds the item list from
				// the changed data.
				PetManagePanel.pendingEquipRequest = true;

				GameView.uiManager.itemList.refresh();
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.92") + e);
		}

		return resultCode;
	}

	/**
	 * 스테이지 로드 처리
	 */
	private int handleStageLoad(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.93"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.94"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.95"));
			if (resultCode == 1) {

				GameView.saveData.itemFlags[config.limit] = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.96"));
				GameView.saveData.stars = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.97"));

				// Units from the reply are appended to the action list; none already present are
				// removed first.
				JSONArray unitsNode = data_json.getJSONArray(StringTable.get("NR_MenuAndMapProcess.98"));
				for (int i = 0; i < unitsNode.length(); i++) {
					JSONObject unitJson = unitsNode.getJSONObject(i);
					UnitSlot slot = new UnitSlot();
					slot.uid = unitJson.getLong(StringTable.get("NR_MenuAndMapProcess.99"));
					slot.unitType = unitJson.getInt(StringTable.get("NR_MenuAndMapProcess.100"));
					slot.starLevel = unitJson.getInt(StringTable.get("NR_MenuAndMapProcess.101"));
					slot.slotIndex = unitJson.getInt(StringTable.get("NR_MenuAndMapProcess.102"));
					slot.hasSkill = false;
					slot.locked = false;
					slot.grade = unitJson.getInt(StringTable.get("NR_MenuAndMapProcess.103"));
					slot.countLimit = unitJson.getInt(StringTable.get("NR_MenuAndMapProcess.104"));
					String maxCountStr = unitJson.getString(StringTable.get("NR_MenuAndMapProcess.105"));
					// loadCounts runs only when the count string differs from the table entry;
					// otherwise the slot keeps its default counts.
					if (maxCountStr.compareTo(StringTable.get("NR_MenuAndMapProcess.106")) != 0) {
						UnitSlot.loadCounts(maxCountStr, slot);
					}
					// Any positive value marks the unit reserved; 0 or a negative value leaves it
					// unreserved.
					slot.reserved = unitJson.getInt(StringTable.get("NR_MenuAndMapProcess.107")) > 0;
					slot.bonusA = unitJson.getInt(StringTable.get("NR_MenuAndMapProcess.108"));
					slot.bonusB = unitJson.getInt(StringTable.get("NR_MenuAndMapProcess.109"));
					UnitSlot.encodeState(slot);
					GameView.saveData.actionList.add(slot);
				}

				// As in the stage reset, the grid row for config.limit is cleared after the units
				// are loaded.
				for (int i = 0; i < 5; i++) {
					GameView.saveData.gridLayout[config.limit][i] = 0;
				}

				PetManagePanel.pendingEquipRequest = true;
				GameView.uiManager.itemList.refresh();
			} else {
				// Only a non-1 code clears this animation flag; an exception leaves it set.
				DialogRenderer.animating2 = false;
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.110") + e);

		}

		return resultCode;
	}

	/**
	 * 카운터 증가 처리
	 */
	private int handleCounterIncrement(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.111"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.112"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.113"));
			if (resultCode == 1) {

				// The local counter rises by exactly one, while the stars are replaced with the server's
				// total.
				GameView.saveData.unitOrder[config.rank][config.slot]++;
				GameView.saveData.stars = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.114"));
				// Flags the pet panel for an unequip request.
				PetManagePanel.pendingUnequipRequest = true;
			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.115") + e);
		}
		return resultCode;
	}

	/**
	 * 아이템 제거 처리
	 */
	private int handleItemRemoval(JSONObject jsonRoot, ConfigSnapshot config) {
		int resultCode = -1;
		try {
			JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.116"));
			NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.117"), data_json.toString());

			resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.118"));
			if (resultCode == 1) {
				// config.limit is added to the current cell rather than replacing it.
				GameView.saveData.gridLayout[config.rank][config.slot] += config.limit;

				// At most 50 ids from config.label are read into this array; entries the split
				// does not fill keep Java's default value.
				long[] unitIds = new long[50];
				MathUtil.splitLongs(unitIds, config.label, StringTable.get("NR_MenuAndMapProcess.119"));

				// Each unit is compared with every id; after removeSlot(j), j is stepped back so
				// index j is checked again, and if later entries shift down none is skipped.
				for (int j = 0; j < GameView.saveData.actionList.size(); j++) {
					UnitSlot unit = GameView.saveData.actionList.get(j);
					for (int k = 0; k < 50; k++) {
						if (unit.uid == unitIds[k]) {
							UnitSlot.removeSlot(j);
							j--;
							break;
						}
					}
				}

				GameView.uiManager.itemList.refresh();
				// Resets the dialog renderer's state to -1 after the list is rebuilt.
				MessageDialog.game.dialogRenderer.setState(-1);

			}

		} catch (Exception e) {
			System.err.println(StringTable.get("NR_MenuAndMapProcess.120") + e);
		}
		return resultCode;
	}

	/**
     * 메뉴 갱신 처리
     */
    private int handleMenuRefresh(JSONObject jsonRoot, ConfigSnapshot config) {
        int resultCode = -1;
        try {
            JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.121"));
            NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.122"), data_json.toString());

            resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.123"));
            if (resultCode == 1) {

                // lastHeal is replaced with the server's value and the revived flag is cleared.
                GameView.saveData.lastHeal = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.124"));

                GameView.saveData.revived = false;

                // Sends the highest pending id, then shows a fixed message with no language
                // switch.
                PacketSender.sendTimestamp(GameView.maxPendingId);

                MessageDialog.show(StringTable.get("NR_MenuAndMapProcess.125"), 0);
            }

        } catch (Exception e) {
            System.err.println(StringTable.get("NR_MenuAndMapProcess.126") + e);
        }

        return resultCode;
    }

	/**
     * 상태 동기화 처리
     */
    private int handleStateSync(JSONObject jsonRoot) {
        int resultCode = -1;
        try {
            JSONObject data_json = jsonRoot.getJSONObject(StringTable.get("NR_MenuAndMapProcess.127"));
            NetworkConstants.sendMessage(StringTable.get("NR_MenuAndMapProcess.128"), data_json.toString());

            resultCode = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.129"));
            if (resultCode == 1) {

                // stageLevel is replaced; the lane values below are parsed from one delimited
                // string.
                GameView.saveData.stageLevel = data_json.getInt(StringTable.get("NR_MenuAndMapProcess.130"));

                String laneValuesText = data_json.getString(StringTable.get("NR_MenuAndMapProcess.131"));
                // The parsed numbers are written into data.laneValues in place, so the array must
                // be at least as long as the number of values sent.
                MathUtil.splitLongs(data.laneValues, laneValuesText, StringTable.get("NR_MenuAndMapProcess.132"));

                // Sends the highest pending id before showing the fixed confirmation message.
                PacketSender.sendTimestamp(GameView.maxPendingId);

                MessageDialog.show(StringTable.get("NR_MenuAndMapProcess.133"), 0);
            }

        } catch (Exception e) {
            System.err.println(StringTable.get("NR_MenuAndMapProcess.134") + e);
        }

        return resultCode;
    }
	
}
