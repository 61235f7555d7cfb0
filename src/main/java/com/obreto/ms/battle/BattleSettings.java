package com.obreto.ms.battle;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.kr.ui.CellTriple;

import java.util.ArrayList;

public class BattleSettings {
	/**
	 * The per-player arrays (directions, speedBoost, hitBonus, rangeTable, armorTable1,
	 * bonusTable) have this many rows.
	 */
	public static final int playerCount = 2;
	public int hpBase;
	public int baseMp;
	public int comboCount;
	public int turnCount;
	public int defense;
	public int guardValue;
	public int attackPower;
	public int defensePower;
	public long lastUpdateTime;
	public int killCount;
	public int lossCount;
	public int moveCount;
	public int nextStage;
	public int orderIndex;
	public int rankValue;
	public long startTime;
	public int targetIndex;
	public int unitCount;
	public int victoryCount;
	public String titleText;
	public int skillCooldown;
	public int selectedIndex;
	public int zoneIndex;
	public int shieldValue;
	public int dodgeCount;
	public long lastActionTime;
	public int buffCount;
	public int debuffCount;
	public long lastSkillTime;
	public int hitCount;
	public int missCount;
	public int encodeKey;
	public int comboTimer;
	public int stunTurns;
	public long resetTime;
	public int lastTargetIndex;
	public int stageIndex;
	public int teamSize;
	public int waveCount;
	public int rewardCount;
	public int attackCount;
	public String teamName;
	public int critCount;
	public int dodgeRate;
	public int expValue;
	public int goldValue;
	public String guildName;
	public int maxRounds;
	public long battleStartTime;
	public long battleEndTime;
	public long seedTime;
	public String resultText;
	public int playerTeam;
	public int enemyTeam;
	public int skipTurns;
	public int retryCount;
	public int escapeCount;
	public boolean finished;
	public int totalDamage;
	public String playerName;
	public int bossHp;
	public long bossTimer;
	public int bossLevel;
	public int battleState;
	public int initialHp;
	public long idleTime;
	public String opponentName;
	public long playerId;
	public int activeIndex;
	public int energyMax;
	public int curLevel;
	public int powerLimit;
	public int powerLevel;
	public int[][][] unitGrid;
	public int bonusValue;
	public int bonusCount;
	public int timeLimit;
	public int roundWins = 0;
	public int roundLosses = 0;
	public int roundDraws = 0;
	public boolean autoMode = false;
	public int rewardGold = 0;
	public int rewardExp = 0;
	public int rewardItem = 0;
	public int rewardGem = 0;
	public boolean paused = false;
	public boolean revived = false;
	public int[] directions = new int[2];
	public int[] speedBoost = new int[2];
	public int[] cardSlots = new int[3];
	public int[][] rangeTable;
	public int[][] bonusTable;
	public int[][] spawnTable;
	public int[][] targetTable;
	public ArrayList<UnitSlot> actionList;
	public CellTriple[][] cellGrid;
	public int[][][] cellValues;
	public int[] hitBonus;
	public int[][] armorTable1;
	public int[][] stepTable;
	public int[][] tileTable;
	public ArrayList<UnitData> effectList;
	public int[] statValues;
	public int[] cellStates;
	/**
	 * Slots 0 and 1 hold the per-player checksums from saveEncoded. Slot 2 holds the hand checksum
	 * from saveEncodedAux.
	 */
	private int[] encodedState;
	public int[] skillLevels;
	public int[] cardFlags;
	public long[] timers;
	public int[][][] frontSlots;
	public int[][][] midSlots;
	public int[][][] backSlots;
	public String squadInfo;
	public int[] handWeights;
	public int[] handCosts;
	public int[] handSlots;
	public int[] handLevels;
	public int[][] unitLayout;
	public int[][] unitOrder;
	public int[] itemFlags;
	public int[][] gridLayout;
	public int[] weapons;
	public int[] buffTimers;
	public int[] debuffTimers;
	public int[] unitIds;
	public int[] actionIndices;
	public int[] actionCounts;
	public int[] actionOrders;
	public int[] actionLevels;
	public int pendingCount;
	public int[] slotStates;
	public int[] colCounts;
	public int[] rowCounts;
	public int[] rowOffsets;
	public int[] colOffsets;
	public int[] laneValues;
	public int[] zoneA;
	public int[] zoneB;
	public int[] zoneC;
	public int[] zoneD;

	/**
	 * These sizes fix the bounds that reset and the checksum methods index into. cellGrid is
	 * filled with instances so reset can write their fields without null checks. unitGrid is left
	 * null.
	 */
	public BattleSettings() {
		rangeTable = new int[2][3];
		bonusTable = new int[2][2];
		spawnTable = new int[3][2];
		targetTable = new int[3][2];
		actionList = new ArrayList<>();
		cellGrid = new CellTriple[2][22];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 22; j++) {
				cellGrid[i][j] = new CellTriple();
			}
		}
		cellValues = new int[2][3][22];
		hitBonus = new int[2];
		armorTable1 = new int[2][3];
		stepTable = new int[3][2];
		tileTable = new int[4][2];
		effectList = new ArrayList<>();
		statValues = new int[12];
		cellStates = new int[22];
		encodedState = new int[3];
		skillLevels = new int[14];
		cardFlags = new int[3];
		timers = new long[3];
		frontSlots = new int[3][3][3];
		midSlots = new int[6][3][3];
		backSlots = new int[8][3][3];
		squadInfo = "";
		handWeights = new int[3];
		handCosts = new int[3];
		handSlots = new int[3];
		handLevels = new int[3];
		unitLayout = new int[5][3];
		unitOrder = new int[5][3];
		itemFlags = new int[76];
		gridLayout = new int[76][5];
		weapons = new int[3];
		buffTimers = new int[6];
		debuffTimers = new int[6];
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 3; j++) {
				unitLayout[i][j] = -1;
			}
		}
		unitIds = new int[6];
		actionIndices = new int[3];
		actionCounts = new int[4];
		actionOrders = new int[4];
		actionLevels = new int[3];
		pendingCount = 0;
		slotStates = new int[5];
		colCounts = new int[3];
		rowCounts = new int[5];
		rowOffsets = new int[3];
		colOffsets = new int[2];
		laneValues = new int[5];
		zoneA = new int[9];
		zoneB = new int[9];
		zoneC = new int[9];
		zoneD = new int[3];
		shareLists();
	}

	// Stores a native checksum of the active player's stats so later changes can be detected.
	public static void saveEncoded(BattleSettings obj) {
		// Slot 2 of encodedState belongs to the hand checksum, so only 0 or 1 is a valid index
		// here.
		int i = obj.activeIndex;
		obj.encodedState[i] = NativeUtils.SetEncode(obj.directions[i], obj.speedBoost[i], obj.hitBonus[i], obj.armorTable1[i][0], obj.armorTable1[i][1], obj.armorTable1[i][2], obj.rangeTable[i][0],
				obj.rangeTable[i][1], obj.rangeTable[i][2], 0);
	}

	/**
	 * Must pass the same fields in the same order as saveEncoded, with 0 as the last argument. Any
	 * difference makes unchanged stats fail the check. activeIndex must be 0 or 1, because the
	 * per-player arrays hold two entries.
	 */
	public static boolean verifyEncoded(BattleSettings obj) {
		int i = obj.activeIndex;
		return obj.encodedState[i] == NativeUtils.SetEncode(
				obj.directions[i],
				obj.speedBoost[i],
				obj.hitBonus[i],
				obj.armorTable1[i][0],
				obj.armorTable1[i][1],
				obj.armorTable1[i][2],
				obj.rangeTable[i][0],
				obj.rangeTable[i][1],
				obj.rangeTable[i][2],
				0);
	}

	/**
	 * Checksums the three hand slots into encodedState[2], using encodeKey as the last argument.
	 * verifyEncodedAux returns false if encodeKey changes between save and verify. It also returns
	 * false if a hand value changes without this method running again.
	 */
	public static void saveEncodedAux(BattleSettings obj) {
		obj.encodedState[2] = NativeUtils.SetEncode(
				obj.handLevels[0],
				obj.handLevels[1],
				obj.handLevels[2],
				obj.handCosts[0],
				obj.handCosts[1],
				obj.handCosts[2],
				obj.handWeights[0],
				obj.handWeights[1],
				obj.handWeights[2],
				obj.encodeKey);
	}

	public static boolean verifyEncodedAux(BattleSettings obj) {
		return obj.encodedState[2] == NativeUtils.SetEncode(
				obj.handLevels[0],
				obj.handLevels[1],
				obj.handLevels[2],
				obj.handCosts[0],
				obj.handCosts[1],
				obj.handCosts[2],
				obj.handWeights[0],
				obj.handWeights[1],
				obj.handWeights[2],
				obj.encodeKey);
	}

	/**
	 * Restores starting values for a new battle. It rewrites fields covered by both checksums but
	 * leaves encodedState untouched, so saveEncoded and saveEncodedAux must run again before
	 * either verify call. actionList and effectList are kept as they are.
	 */
	public void reset() {
		this.playerName = "";
		this.bonusCount = 0;
		this.battleState = 0;
		this.cardSlots[0] = -1;
		this.cardSlots[1] = -100;
		this.cardSlots[2] = -100;
		this.rangeTable[0][0] = 1;
		this.rangeTable[0][1] = 1;
		this.rangeTable[0][2] = 1;
		this.directions[0] = 1;
		this.speedBoost[0] = 0;
		this.hitBonus[0] = 0;
		this.armorTable1[0][0] = 1;
		this.armorTable1[0][1] = 1;
		this.armorTable1[0][2] = 1;
		this.rangeTable[1][0] = 1;
		this.rangeTable[1][1] = 1;
		this.rangeTable[1][2] = 1;
		this.directions[1] = 1;
		this.speedBoost[1] = 0;
		this.hitBonus[1] = 0;
		this.armorTable1[1][0] = 1;
		this.armorTable1[1][1] = 1;
		this.armorTable1[1][2] = 1;
		this.bonusTable[0][0] = 0;
		this.bonusTable[0][1] = 50;
		this.bonusTable[1][0] = 0;
		this.bonusTable[1][1] = 50;
		// Chained assignment sets all three flags to 1.
		this.cardFlags[0] = (this.cardFlags[1] = (this.cardFlags[2] = 1));
		this.initialHp = 20;
		this.energyMax = 100;
		this.curLevel = 0;
		this.skillCooldown = 15;
		this.powerLimit = 15;
		this.maxRounds = 5;
		this.hpBase = 50;
		this.powerLevel = 0;
		this.targetIndex = -1;
		this.bonusValue = 0;

		for (int i1 = 0; i1 < 2; i1++) {
			for (int j1 = 0; j1 < this.cellGrid[i1].length; j1++) {
				this.cellGrid[i1][j1].row = 0;
				this.cellGrid[i1][j1].column = 0;
				this.cellGrid[i1][j1].value = 0;
			}
		}

		this.timeLimit = 60;
		for (int i1 = 0; i1 < 3; i1++) {
			for (int j1 = 0; j1 < 2; j1++) {
				this.stepTable[i1][j1] = -1;
			}
			this.zoneD[i1] = 0;
		}

		for (int i1 = 0; i1 < 4; i1++) {
			for (int j1 = 0; j1 < 2; j1++) {
				this.tileTable[i1][j1] = -1;
			}
		}

		// Slot tables are filled with -1 here rather than left at Java's default 0.
		for (int i1 = 0; i1 < 3; i1++) {
			for (int j1 = 0; j1 < 3; j1++) {
				this.frontSlots[0][i1][j1] = -1;
				this.frontSlots[1][i1][j1] = -1;
				this.frontSlots[2][i1][j1] = -1;
				this.midSlots[0][i1][j1] = -1;
				this.midSlots[1][i1][j1] = -1;
				this.midSlots[2][i1][j1] = -1;
				this.midSlots[3][i1][j1] = -1;
				this.midSlots[4][i1][j1] = -1;
				this.midSlots[5][i1][j1] = -1;
				this.backSlots[0][i1][j1] = -1;
				this.backSlots[1][i1][j1] = -1;
				this.backSlots[2][i1][j1] = -1;
				this.backSlots[3][i1][j1] = -1;
				this.backSlots[4][i1][j1] = -1;
				this.backSlots[5][i1][j1] = -1;
				this.backSlots[6][i1][j1] = -1;
				this.backSlots[7][i1][j1] = -1;
			}
		}

		this.baseMp = 80;
		this.comboCount = 0;
		this.gold = 0;

		this.statValues[0] = 0;
		this.statValues[1] = 100;
		this.statValues[2] = 100;
		this.statValues[3] = 1;
		this.statValues[4] = 1;
		this.statValues[5] = 1;
		this.statValues[6] = 0;
		this.statValues[7] = 0;
		this.statValues[8] = 0;
		this.statValues[9] = 0;
		this.statValues[10] = 0;
		this.statValues[11] = 0;

		this.defense = 0;
		this.guardValue = 0;
		this.lossCount = 0;

		this.tickets = 2;
		this.enemyTeam = 0;

		this.selectedIndex = -1;
		this.skipTurns = 0;
		this.retryCount = 0;
		this.escapeCount = 0;
		this.finished = false;

		this.totalDamage = 0;

		this.timers[0] = (this.timers[1] = (this.timers[2] = 0L));

		this.shieldValue = 0;
		this.dodgeCount = 0;
		this.lastActionTime = 0L;

		this.buffCount = 0;
		this.debuffCount = 0;
		this.lastSkillTime = 0L;
		this.hitCount = 0;
		this.missCount = 0;
		// This value is also the last argument of the hand checksum, so it must be set before
		// saveEncodedAux runs.
		this.encodeKey = 10000;

		this.handWeights[0] = 1;
		this.handWeights[1] = 1;
		this.handWeights[2] = 1;

		this.handCosts[0] = 0;
		this.handCosts[1] = 0;
		this.handCosts[2] = 0;

		this.handSlots[0] = -1;
		this.handSlots[1] = -1;
		this.handSlots[2] = -1;

		this.handLevels[0] = 0;
		this.handLevels[1] = 0;
		this.handLevels[2] = 0;

		this.comboTimer = 0;
		this.resetTime = 0L;
		this.stunTurns = 0;
		this.lastTargetIndex = -1;

		for (int i1 = 0; i1 < 4; i1++) {
			this.actionOrders[i1] = -1;
			for (int j1 = 0; j1 < 3; j1++) {
				this.unitLayout[i1][j1] = -1;
			}
		}
		java.util.Arrays.fill(this.unitLayout[4], -1);

		for (int i1 = 0; i1 < 6; i1++) {
			this.buffTimers[i1] = -1;
			this.debuffTimers[i1] = -1;
		}

		this.actionLevels[0] = (this.actionLevels[1] = (this.actionLevels[2] = 0));

		this.laneValues[0] = (this.laneValues[1] = (this.laneValues[2] = (this.laneValues[3] = (this.laneValues[4] = -1))));

		for (int i1 = 0; i1 < 9; i1++) {
			this.zoneB[i1] = -1;
			this.zoneC[i1] = -1;
		}
	}

	// Byte size of the serialized stat values (12 ints).
	public static int getStatDataSize() {
		// 12 values × 4 bytes = 48. Keep this in step with the loops in writeStatValues and
		// readStatValues.
		return 48;
	}

	/**
	 * Writes 12 ints starting at offset 0 and relies on MathUtil.writeInt returning the next
	 * offset. data needs at least getStatDataSize() bytes.
	 */
	public static void writeStatValues(byte[] data, BattleSettings settings) {
		int offset = 0;
		for (int i = 0; i < 12; i++) {
			offset = MathUtil.writeInt(data, settings.statValues[i], offset);
		}
	}

	/**
	 * Must read in the same order and width as writeStatValues. Each int takes 4 bytes, so index
	 * 11 starts at offset 44.
	 */
	public static void readStatValues(byte[] data, BattleSettings settings) {
		int offset = 0;
		for (int i = 0; i < 12; i++) {
			settings.statValues[i] = MathUtil.readInt(data, offset);
			offset += 4;
		}
	}

	// The platform member id from the login, and the game account chosen on the title screen.
	public String memberId = "";
	public long userId;
	public String nickname = "";
	public int avatar;

	// The players the ping reply counts (playerCount is the fixed number of captains).
	public int onlinePlayers;
	// The account name the login reply hands out; every request carries it.
	public String name;

	// The stock of the three guild war items (the war view, the shop's war item purchase).
	public int[] itemCounts = new int[3];

	// ==== save data and tables ====
	// The save data's values go by several names. Where a value is an array or a list, each of
	// its names is set once below to the one object (see shareLists):
	// - the hero list and the rune list that the server fills (actionList, effectList);
	// - per captain (heroIndex, 0 or 1, from the login or the title's captain choice; reset() and
	//   the checksums use these rows): the level (directions), exp and exp to the next level
	//   (bonusTable), the three upgrade levels attack, cost and health (armorTable1), the three
	//   unit levels (rangeTable), the skill level (speedBoost) and the rifle model (hitBonus);
	// - per difficulty, captain and stage: the stars (stageStars); per captain, difficulty and
	//   chapter: the map flags (cellValues); per captain and chapter: the quest step (cellGrid);
	// - the three rune grids of 3, 6 and 8 sets of 3 x 3 (frontSlots, midSlots, backSlots).
	public ArrayList<UnitSlot> units, heroes, items, unitSlots, skillList, itemDefs, ownedUnits, generalList,
		formationSlots, unitList, itemList, runes;
	public ArrayList<UnitData> inventory, unitDataList;
	public int heroIndex;
	public int[] levels, tier, attack, skillLevel, skillCounts, heroCounts, chapterStars, trapLevels, timeLevels, text,
		rifleIndex, bonusLevels;
	public int[][] state, armorTable, upgrades, attackRates, resistTable, unitLevels, magic, stageLevels,
		soldierCounts;
	public int[][][] stageStars = new int[3][2][220], moveCost, placedCells, gridA, gridB, gridC;
	public CellTriple[][] cells;
	public StageRecord[][] stageRecords;
	public String message;
	public boolean auto, eventBadgeSeen, menuBadgeSeen;
	public com.obreto.ms.kr.ui.QuestRecord[][] quests = new com.obreto.ms.kr.ui.QuestRecord[2][22];
	public int accountId, accountKey, accountTier, actionPoints, amountType39, amountType4, amountType40,
		badgeId, balance, bannerStage, baseHp, bbShots, bestStage, bombCount, bonusPoints, bonusWaves,
		boostLevel, capacity, chapterCount, chapterRefillTime, claimCount, clearedFloor, coins,
		cookies, cookiesReceived, cookiesSent, cooldownEnd, critMultiplier, crystals,
		cursorIndex, dailyGemIndex, dailyPlays, dailySeIndex, damageLevel, drawTickets,
		emblemId, endTimeMs, energy, entryTickets, equipment, evasion, eventAExpire, eventAState,
		eventBExpire, eventBState, extensionLevel, followers, formationType, freeClaims, freeRolls,
		friendCount, gauge, gemCount, gems, gold, grantCount, guideStep, guildMark,
		hitRate, hp, hpRegen, id, invitesSent, itemCount,
		itemSlot, keys, lastDamage, lastHeal, lastHitIndex, lastPlacementTime, lastRetryTime, lastSaveTime,
		lastSyncTime, level, lockCount, manaRegen, markerHeights, maxItems, maxPending, mode, money,
		nickName, ownerId, pageIndex, pendingActions, pendingBattleIndex, pendingSlot, playerHp, playerLevel,
		points, portraitFrame, portraitId, posX, posY, potions, premiumFlag, profileId, profileImage,
		progressStep, purchaseCount, purchaseId, rage, rageLimit, rank, rankIndex, rankPoints, rankReward,
		rankState, refreshCount, remainingPasses, reserveCount, resultCode, retryLimit, rewardPoints,
		roundCount, screenMode, scrolls, selected, selectedSlot, selfId,
		shopLevel, spawnCount, spawnDelay, speed, stageLevel, staminaLeft,
		staminaMax, staminaNow, stance, stars, successBonus, ticketLimit, ticketRefillTime,
		tickets, ticketsUsed, towerLevel, turnLimit, tutorialFlags, tutorialStep, upgradeType,
		userIdx, warCurrency, winStreak;
	public int[] badgeSeed, buffIds, enemyLevels, formationLevels, guardIds,
		menuFlags, skillIndex, slotExtraCode, slotItemIndex, spawnIndex,
		teamIds, trainingEndTimes, unlockFlags;
	// The rune grid of each party slot's hero (3 x 3 rune indexes, -1 for an empty cell) and the
	// rune list (effectList) that the battles' rune bonuses read under these names.
	public int[][][] heroIds = new int[9][3][3], skillIndices = heroIds;
	{
		for (int[][] grid : heroIds) {
			for (int[] row : grid) {
				java.util.Arrays.fill(row, -1);
			}
		}
	}
	public ArrayList<UnitData> heroFlag, skillTable;
	// The level of each of the three upgrade slots of the menus (ids 1652 to 1654).
	public int[] slotTypes = new int[3];
	/** Per captain, the first stage not yet cleared in normal mode (buffTable[0], see shareLists). */
	public int[] unlockedStages;
	public int[] rewardClaimed = new int[11];
	public int[] settingFlags = new int[12];
	public int[] eventFlags = new int[2];
	public int[] sheetIndex = new int[2];
	public int[] specialCount = new int[2];
	public int[] bundleFlags = new int[3];
	public int[] currencies = new int[3];
	public int[] dailyClaimed = new int[3];
	public int[] equipped = { -1, -1, -1 }; // -1: none equipped
	public int[] equippedSkills = new int[3];
	public int[] equippedSlot = new int[3];
	public int[] generalIndexes = new int[3];
	public int[] heroSlots = new int[3];
	public int[] partyIndices;
	public int[] petLevels;
	public int[] specialFlags = new int[3];
	public int[] squad = new int[3];
	public int[] summonCounts = new int[3];
	public long[] timerData = new long[3];
	public int[] trainingLevels = new int[3];
	public int[] warUpgrades = new int[3];
	// The boss battle's four hero slots (hero list positions, -1 empty, -2 the fourth still locked):
	// actionOrders, which the login and the slot answers (type 230) set (see shareLists).
	public int[] equippedSlots;
	public int[] formation;
	public int[] packageFlags = new int[5];
	public int[] attackSlots = new int[6];
	public int[] bonusSlots = new int[6];
	public int[] defenseSlots = new int[6];
	public int[] slots;
	public int[] specialSlots = new int[6];
	public int[] teamSlots = new int[6];
	// The guide flags up to 7 (the toy menu's first visit, ToyMenuScreen).
	public int[] flags = new int[8];
	public int[] modeFlags = new int[7];
	public int[] rates = new int[7];
	public int[] settings = new int[7];
	// Levels that the tower battle's splash (battle6.UnitManager, by upgradeType) and RaidScreen read; each starts at 1.
	public int[] upgradeLevels = { 1, 1, 1, 1, 1, 1, 1 };
	public int[] partySlots;
	public int[] portraits = new int[9];
	public int[] slotUnits;
	public int[][] boardSlots;
	/** Per pet (as petLevels), the count of each of its five level-up materials. */
	public int[][] petMaterials = new int[76][5];
	public int[][] gridCells = new int[1][2];
	public int[][] formationIds = new int[2][3];
	public int[][] rankTable = new int[2][3];
	public int[][] reloadLevels, teamPets;
	public int[][] buffTable = new int[3][2];
	public int[][] clearCounts = new int[3][2];
	public int[][] debuffTable = new int[3][2];
	/** The stages cleared in a row (by mode and captain) that updateCurrentStage keeps: buffTable. */
	public int[][] stageProgress = buffTable;
	public int[][] deckSlots, gridUnits, formationGrid;
	public int[][] teams = new int[4][2];
	public int[][] equippedPets, slotLevels;
	public int[][] kindSlotsA = new int[6][6];
	public int[][] kindSlotsB = new int[8][8];
	public long battleEnd, cooldownUntil, createdTime, netHash, searchEndTime, turnTimer;

	private void shareLists() {
		units = heroes = items = unitSlots = skillList = itemDefs = ownedUnits = generalList = formationSlots
			= unitList = itemList = runes = actionList;
		inventory = unitDataList = heroFlag = skillTable = effectList;
		levels = tier = directions;
		state = bonusTable;
		armorTable = upgrades = attackRates = armorTable1;
		resistTable = unitLevels = magic = stageLevels = soldierCounts = rangeTable;
		attack = skillLevel = skillCounts = heroCounts = chapterStars = trapLevels = timeLevels = speedBoost;
		text = rifleIndex = bonusLevels = hitBonus;
		moveCost = placedCells = cellValues;
		gridA = frontSlots;
		gridB = midSlots;
		gridC = backSlots;
		cells = cellGrid;
		// The pet teams (pet ids, -1 empty) with each slot's level, and each pet's level.
		teamPets = equippedPets = unitLayout;
		reloadLevels = slotLevels = unitOrder;
		petLevels = itemFlags;
		// The arena's pet team (ArenaScreen: row 1 of the pet teams) and each pet's level.
		formationIds = teamPets;
		formationLevels = petLevels;
		unlockedStages = buffTable[0];
		// The infinite mode's party of nine, three lanes of three (hero list positions, -1 empty),
		// and the raid deck (the hero screen's third tab, type 59; the guild's raid page).
		partySlots = slotUnits = slotItemIndex = partyIndices = zoneB;
		// Each of its slots' buff, an ability code (the menu's icons, its general's second ability;
		// the answers to 740 and 741).
		buffIds = slotExtraCode = zoneC;
		deckSlots = gridUnits = formationGrid = boardSlots = tileTable;
		equippedSlots = formation = slots = actionOrders;
	}
}
