/*
 * Static helpers for the war screen, reading the squads in WarView and the row sizes in
 * GameData.rowSizes[layout][row][0], for at most five rows. Some map between a flat position and
 * its row and column, and computeTravelTime walks the rows to turn a position into a distance.
 * Others compare NetworkWatchdog.lastSeenTime with GameView.nowMillis to pick the phase's texts
 * and to lock deployment in its last 300000 ms, or check the saved six-entry slot arrays.
 */
package com.obreto.ms.kr.battle7;

import com.obreto.ms.battle.GameData;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.Squad;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.network.NetworkWatchdog;
import com.obreto.ms.kr.ui.WarView;

public class BattleHelper {

	public static Squad battleRecord = new Squad();

	public static UnitSlot newEmptySlot() {
		UnitSlot let = new UnitSlot();
		let.unitType = -1;
		let.starLevel = 1;
		return let;
	}

	/**
	 * Only the first four entries of GameData.slotIds are searched, and an id that isn't found
	 * gives 3.
	 */
	public static int findSlotIndex(int slotId) {
		for(int i = 0; i < 4; ++i) {
			if (slotId == GameData.slotIds[i]) {
				return i;
			}
		}

		return 3;
	}

	/**
	 * Matches unitId against each member's cursor, where getRank() gives the member count and
	 * setRank(i) gives the i-th member.
	 */
	public static boolean containsUnit(int unitId, int squadIndex) {
		boolean found = false;
		int count = WarView.squads[squadIndex].getRank();

		for(int i = 0; i < count; ++i) {
			if (unitId == WarView.squads[squadIndex].setRank(i).getCursor()) {
				found = true;
			}
		}

		return found;
	}

	/**
	 * Uses the same match as containsUnit; the last matching index wins, and -1 means no match.
	 */
	public static int indexOfUnit(int unitId, int squadIndex) {
		int index = -1;
		int count = WarView.squads[squadIndex].getRank();

		for(int i = 0; i < count; ++i) {
			if (unitId == WarView.squads[squadIndex].setRank(i).getCursor()) {
				index = i;
			}
		}

		return index;
	}

	/**
	 * Row sizes 3 and 4 with row 2 and column 1 give 3 + 4 + 1 = 8.
	 */
	public static int sumRowOffset(int row, int column, int layout) {
		int offset = 0;

		for(int i = 0; i < 5; ++i) {
			if (i < row) {
				offset += GameData.rowSizes[layout][i][0];
			} else {
				i = 5;
			}
		}

		offset += column;
		return offset;
	}

	/**
	 * Returns the row that holds index, using the layout of squads[0]; with row sizes 3 and 4,
	 * index 5 is not below 3, so it becomes 5 - 3 = 2, which is below 4, giving row 1.
	 */
	public static int findColumnAt(int index) {
		int layout = WarView.squads[0].getHeight();
		int result = 0;

		for(int row = 0; row < 5; ++row) {
			result = GameData.rowSizes[layout][row][0];
			if (index < result) {
				result = row;
				row = 5;
			}

			index -= result;
		}

		return result;
	}

	/**
	 * Returns the index within its row: with row sizes 3 and 4, index 5 gives 2, and an index past
	 * all five rows gives -1.
	 */
	public static int findRemainder(int index) {
		int layout = WarView.squads[0].getHeight();
		int row = 0;

		while(true) {
			if (row >= 5) {
				index = -1;
				break;
			}

			int rowSize = GameData.rowSizes[layout][row][0];
			if (index < rowSize) {
				break;
			}

			++row;
			index -= rowSize;
		}

		return index;
	}

	/**
	 * A negative order targets the cursor of the member whose title is the player's name (0 if
	 * none), side 1 targets the cursor of member order, and other sides target the order-th free
	 * position counting from 0. Each position passed adds 180, plus 50 at a row start or 9
	 * otherwise, so row sizes 3 and 4 with target 4 give 230 + 189 + 189 + 230 = 838.
	 */
	public static float computeTravelTime(int squadIndex, int order) {
		int layout = WarView.squads[squadIndex].getHeight();
		int slotCount = GameData.slotIds[layout];
		new Squad();
		int target;
		if (order < 0) {
			// position of the member carrying the player's name
			target = 0;

			for(int i = 0; i < WarView.squads[squadIndex].getRank(); ++i) {
				Squad member = WarView.squads[squadIndex].setRank(i);
				if (member.getTitle().compareTo(GameView.saveData.playerName) == 0) {
					target = member.getCursor();
				}
			}
		} else if (squadIndex == 1) {
			target = WarView.squads[squadIndex].setRank(order).getCursor();
		} else {
			// position of the order-th unoccupied slot
			target = 0;

			for(int pos = 0; pos < slotCount; ++pos) {
				boolean occupied = false;
				for(int i = 0; i < WarView.squads[squadIndex].getRank(); ++i) {
					if (WarView.squads[squadIndex].setRank(i).getCursor() == pos) {
						i = WarView.squads[squadIndex].getRank();
						occupied = true;
					}
				}

				if (!occupied) {
					if (order <= 0) {
						target = pos;
						break;
					}
					--order;
				}
			}
		}

		int pos = 0;
		int row = 0;
		int leftInRow = 0;
		float distance = 0.0F;

		while(pos < slotCount) {
			if (target != pos) {
				if (leftInRow == 0) {
					leftInRow = GameData.rowSizes[layout][row][0];
					++row;
					distance += 50.0F;
				} else {
					distance += 9.0F;
				}

				++pos;
				distance += 180.0F;
				--leftInRow;
				continue;
			}

			// Target 0 walks nothing, so 1 is returned instead of 0.
			if (distance <= 0.0F) {
				distance = 1.0F;
			}
			break;
		}

		return distance;
	}

	/**
	 * True only when unitId's member exists and its getCount() is 1.
	 */
	public static boolean isUnitReady(int unitId, int squadIndex) {
		new Squad();
		int index = indexOfUnit(unitId, squadIndex);
		if (index >= 0) {
			Squad member = WarView.squads[squadIndex].setRank(index);
			if (member.getCount() == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Both arrays need six entries, and a negative entry is skipped. All old units are unfrozen
	 * before any new one is frozen, so a unit kept in the selection stays frozen.
	 */
	public static void updateSelection(int[] current, int[] next) {
		for(int i = 0; i < 6; ++i) {
			if (current[i] >= 0) {
				GameView.saveData.unitList.get(current[i]).frozen = false;
			}
		}

		for(int i = 0; i < 6; ++i) {
			current[i] = next[i];
			if (next[i] >= 0) {
				GameView.saveData.unitList.get(next[i]).frozen = true;
			}
		}

	}

	/**
	 * Returns true, and deployment is locked, while the phase's time (lastSeenTime) is less than
	 * 300000 ms (five minutes) ahead of the game's clock. The message says the deployment can't be
	 * changed in the five minutes before the war starts.
	 */
	public static boolean checkDeployWindow(boolean showWarning) {
		boolean result = true;
		if (NetworkWatchdog.lastSeenTime - 300000L < GameView.nowMillis) {
			if (showWarning) {
				MessageDialog.showMessage("전쟁시작 5분전에는 배치를 바꿀 수 없습니다.", 1);
			}
		} else {
			result = false;
		}

		return result;
	}

	public static boolean isBattleRunning() {
		return WarView.phase == 2 && NetworkWatchdog.lastSeenTime < GameView.nowMillis;
	}

	/**
	 * In phase 1 the text counts down to the lock point, lastSeenTime - 300000, and once that
	 * point passes it counts down to lastSeenTime; with lastSeenTime 600000 ms ahead it shows
	 * 300000 ms.
	 */
	public static String getRemainingTimeText() {
		String timeText;
		if (WarView.phase == 1) {
			if (NetworkWatchdog.lastSeenTime - 300000L < GameView.nowMillis) {
				timeText = MathUtil.formatDuration(NetworkWatchdog.lastSeenTime - GameView.nowMillis);
			} else {
				timeText = MathUtil.formatDuration(NetworkWatchdog.lastSeenTime - 300000L - GameView.nowMillis);
			}
		} else {
			timeText = MathUtil.formatDuration(NetworkWatchdog.lastSeenTime - GameView.nowMillis);
		}

		return timeText;
	}

	/**
	 * Phase 2, phase 4 and unknown phases give an empty string, and phase 1's label changes once
	 * the lock point passes.
	 */
	public static String getStatusText() {
		String status = "";
		switch(WarView.phase) {
			case 0:
				status = "대기";
				break;
			case 1:
				if (NetworkWatchdog.lastSeenTime - 300000L < GameView.nowMillis) {
					status = "준비중";
				}else {
					status = "준비";
				}
				break;
			case 2:
				break;
			case 3:
				status = "정산";
				break;
			case 4:
			default:
				status = "";
		}

		return status;
	}

	/**
	 * Phase 1's text changes once the deployment lock starts, and phase 2 and unknown phases give
	 * an empty string.
	 */
	public static String getStatusMessage() {
		String msg = "";
		switch(WarView.phase) {
			case 0:
				msg = getRemainingTimeText() + "$48후에 진지전이 준비가 시작됩니다.$n아래 참석여부를 확인하세요.";
				break;
			case 1:
				if (NetworkWatchdog.lastSeenTime - 300000L < GameView.nowMillis) {
					msg = getRemainingTimeText() + "$48후에 진지전이 시작됩니다." + "$n지금은 배치를 할수 없습니다.";
				} else {
					msg = getRemainingTimeText() + "$48후에 진지전이 시작됩니다." + "$n배치는 전쟁시작 5분전까지 가능합니다.";
				}
				break;
			case 2:
			default:
				msg = "";
				break;
			case 3:
				msg = "진지전이 종료되었습니다.";
		}

		return msg;
	}

	/**
	 * Matches saveData.playerId with each member's getTimestamp() and returns that member's
	 * cursor, the last match if there are several, or -1 if none.
	 */
	public static int findPlayerSlot() {
		int slot = -1;
		int count = WarView.squads[0].getRank();

		for(int i = 0; i < count; ++i) {
			long memberId = WarView.squads[0].setRank(i).getTimestamp();
			if (GameView.saveData.playerId == memberId) {
				slot = WarView.squads[0].setRank(i).getCursor();
			}
		}

		return slot;
	}

	/**
	 * Returns true and shows the message only when all six defense slots are negative.
	 */
	public static boolean checkDefenseEmpty() {
		boolean empty = true;

		for(int i = 0; i < 6; ++i) {
			if (GameView.saveData.defenseSlots[i] >= 0) {
				empty = false;
				i = 6;
			}
		}

		if (empty) {
			MessageDialog.showMessage("방어 배치가 비어있습니다. 배치 후 다시 시도해주세요.", 1);
		}

		return empty;
	}

	/**
	 * Returns false at the first non-negative attack slot; otherwise it shows the message and
	 * returns true.
	 */
	public static boolean checkAttackEmpty() {
		boolean empty = false;

		for(int i = 0; i < 6; ++i) {
			if (GameView.saveData.attackSlots[i] >= 0) {
				return empty;
			}
		}

		MessageDialog.showMessage("공격 배치가 비어있습니다. 배치 후 다시 시도해주세요.", 1);
		empty = true;
		return empty;
	}

	/**
	 * Counts the rows start to start + count - 1 of a side's squad that hold a member (ready
	 * members only when readyOnly is set), as the war page shows a group's filled rows.
	 */
	public static int countFreeCells(int start, int count, int squadIndex, boolean readyOnly) {
		int filled = 0;
		for(int row = start; row < start + count; ++row) {
			// The row number is passed as the unit id, so a row counts when a member's cursor
			// equals it.
			if (readyOnly ? isUnitReady(row, squadIndex) : containsUnit(row, squadIndex)) {
				++filled;
			}
		}

		return filled;
	}

	/** An attack is refused while the attack deployment is empty (checkAttackEmpty shows why). */
	public static boolean isAttackLocked() {
		return checkAttackEmpty();
	}
}
