/*
 * Holds one unit's data as battle panels and save data use it: type, level, six action counters, a
 * 3 by 3 position grid and busy flags. A unitType below 0 marks an empty slot, which reset sets.
 * encodeState stores a native hash of the uid, type, level, base value and counters, so that
 * isEncodedValid can later tell whether any of them changed; copyFrom carries that hash along.
 * removeSlot keeps the save data's index tables aligned when an entry leaves actionList.
 */
package com.obreto.ms.battle;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.kr.ui.HeroScreen;

import java.lang.reflect.Array;

public class UnitSlot {
	public int unitType;
	public int starLevel;
	public int slotIndex;
	public int grade;
	public boolean locked;
	public boolean dead;
	public boolean hasSkill;
	public boolean visible;
	public boolean hidden;
	public boolean burning;
	public boolean reserved;
	public long uid;
	private int encodedHash;
	public int bonusB;
	public int bonusA;
	public int baseValue;
	public int count;
	public int extraValue;
	public int[][] posGrid;
	public boolean frozen;
	public boolean stunned;
	public int rollCount;
	public int hitCount;
	public int buffCount;
	public int defenseCount;
	public int healCount;
	public int attackCount;
	public int countLimit;

	public UnitSlot() {
		// Builds the same 3 by 3 int array as new int[3][3], with -1 in every cell as the empty
		// mark.
		int[] dims = { 3, 3 };
		posGrid = (int[][]) Array.newInstance(Integer.TYPE, dims);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				posGrid[row][col] = -1;
			}
		}
		reserved = false;
		frozen = false;
		stunned = false;
		bonusB = 0;
		bonusA = 0;
		count = 0;
		baseValue = 0;
		extraValue = 0;
		rollCount = 0;
		hitCount = 0;
		buffCount = 0;
		defenseCount = 0;
		healCount = 0;
		attackCount = 0;
		countLimit = 0;
	}

	/**
	 * Empties the slot but keeps starLevel, the flags, the bonuses, uid and encodedHash; since
	 * unitType and the counters change, isEncodedValid can fail until encodeState runs again.
	 */
	public void reset() {
		unitType = -1;
		extraValue = 0;
		baseValue = 0;
		rollCount = 0;
		hitCount = 0;
		buffCount = 0;
		defenseCount = 0;
		healCount = 0;
		attackCount = 0;
		countLimit = 0;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				posGrid[row][col] = -1;
			}
		}
	}

	/**
	 * Only uid, unitType, starLevel, baseValue and the six counters feed the hash; changing the
	 * bonuses, extraValue or the flags leaves it valid.
	 */
	public static void encodeState(UnitSlot slot) {
		slot.encodedHash = NativeUtils.SetEncode(slot.uid, slot.unitType, slot.starLevel, slot.baseValue, slot.rollCount, slot.hitCount,
				slot.buffCount, slot.defenseCount, slot.healCount, slot.attackCount);
	}

	public static boolean isEncodedValid(UnitSlot slot) {
		return slot.encodedHash == NativeUtils.SetEncode(slot.uid, slot.unitType, slot.starLevel, slot.baseValue, slot.rollCount,
				slot.hitCount, slot.buffCount, slot.defenseCount, slot.healCount, slot.attackCount);
	}

	/**
	 * Copies the grid cell by cell, so the target keeps its own array. uid and the busy flags
	 * below are not copied, while encodedHash is, and that hash was computed from the source's
	 * uid.
	 */
	public static void copyFrom(UnitSlot target, UnitSlot source) {
		target.unitType = source.unitType;
		target.starLevel = source.starLevel;
		target.slotIndex = source.slotIndex;
		target.grade = source.grade;
		target.locked = source.locked;
		target.dead = source.dead;
		target.hasSkill = source.hasSkill;
		target.reserved = source.reserved;
		target.visible = source.visible;
		target.hidden = source.hidden;
		target.burning = source.burning;
		target.frozen = source.frozen;
		target.stunned = source.stunned;
		target.countLimit = source.countLimit;
		target.rollCount = source.rollCount;
		target.hitCount = source.hitCount;
		target.buffCount = source.buffCount;
		target.defenseCount = source.defenseCount;
		target.healCount = source.healCount;
		target.attackCount = source.attackCount;
		target.bonusB = source.bonusB;
		target.bonusA = source.bonusA;
		target.baseValue = source.baseValue;
		target.count = source.count;
		target.extraValue = source.extraValue;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				target.posGrid[row][col] = source.posGrid[row][col];
			}
		}
		target.encodedHash = source.encodedHash;
	}

	/**
	 * Parses up to ten codes and counts the first countLimit of them into the six counters by code
	 * 0 to 5; other codes add nothing. Example: "0,1,1,5" with countLimit 3 gives rollCount 1 and
	 * hitCount 2 and leaves attackCount at 0. The hash is not refreshed here.
	 */
	public static void loadCounts(String codeList, UnitSlot slot) {
		int[] codes = new int[10];
		ByteReader.parseInts(codes, codeList, ","); // ","는 구분자
		slot.rollCount = 0;
		slot.hitCount = 0;
		slot.buffCount = 0;
		slot.defenseCount = 0;
		slot.healCount = 0;
		slot.attackCount = 0;
		for (int i = 0; i < slot.countLimit; i++) {
			switch (codes[i]) {
			case 0:
				slot.rollCount++;
				break;
			case 1:
				slot.hitCount++;
				break;
			case 2:
				slot.buffCount++;
				break;
			case 3:
				slot.defenseCount++;
				break;
			case 4:
				slot.healCount++;
				break;
			case 5:
				slot.attackCount++;
				break;
			}
		}
	}

	public int totalStats() {
		return bonusB + bonusA;
	}

	/**
	 * After entry index is removed from actionList, every stored reference at or above it drops by
	 * one so that it keeps naming the same entry; a reference equal to index itself also drops.
	 * Example: removing 4 turns 6 into 5 and 4 into 3, and leaves 2 and -1 unchanged.
	 */
	public static void removeSlot(int index) {
		GameView.saveData.actionList.remove(index);
		for (int i = 0; i < 3; i++) {
			if (GameView.saveData.cardSlots[i] >= index)
				GameView.saveData.cardSlots[i] = GameView.saveData.cardSlots[i] - 1;
		}
		for (int i = 0; i < 3; i++) {
			if (GameView.saveData.handSlots[i] >= index)
				GameView.saveData.handSlots[i] = GameView.saveData.handSlots[i] - 1;
		}
		for (int i = 0; i < 3; i++) {
			if (GameView.saveData.stepTable[i][0] >= index)
				GameView.saveData.stepTable[i][0] = GameView.saveData.stepTable[i][0] - 1;
			if (GameView.saveData.stepTable[i][1] >= index)
				GameView.saveData.stepTable[i][1] = GameView.saveData.stepTable[i][1] - 1;
		}
		for (int i = 0; i < 4; i++) {
			if (GameView.saveData.tileTable[i][0] >= index)
				GameView.saveData.tileTable[i][0] = GameView.saveData.tileTable[i][0] - 1;
			if (GameView.saveData.tileTable[i][1] >= index)
				GameView.saveData.tileTable[i][1] = GameView.saveData.tileTable[i][1] - 1;
			if (GameView.saveData.actionOrders[i] >= index)
				GameView.saveData.actionOrders[i] = GameView.saveData.actionOrders[i] - 1;
		}
		for (int i = 0; i < 6; i++) {
			if (HeroScreen.arrangement[i] >= index)
				HeroScreen.arrangement[i] = HeroScreen.arrangement[i] - 1;
		}
		for (int i = 0; i < 6; i++) {
			if (GameView.saveData.buffTimers[i] >= index)
				GameView.saveData.buffTimers[i] = GameView.saveData.buffTimers[i] - 1;
			if (GameView.saveData.debuffTimers[i] >= index)
				GameView.saveData.debuffTimers[i] = GameView.saveData.debuffTimers[i] - 1;
		}
		for (int i = 0; i < 9; i++) {
			if (GameView.saveData.zoneB[i] >= index)
				GameView.saveData.zoneB[i] = GameView.saveData.zoneB[i] - 1;
		}
	}

	// Busy flags and parts that the hero, guild-training and pet screens read; the server and
	// those screens set them.
	public boolean equipped;
	public boolean onMission;
	public boolean forSale;
	public boolean guarding;
	public boolean inTeam;
	public boolean inArena;
	public boolean inRaid;
	public boolean inTraining;
	public boolean inDefense;
	public boolean onExpedition;
	public boolean inEvent;
	public int taskId;
	public int state;
	public int enhanceLevel;
	/** Collected pieces of the four parts. */
	public int[] pieces = new int[4];

	/** Stat points the unit has used (shown as "Pt."). */
	public int getPoints() {
		return totalStats();
	}

}
