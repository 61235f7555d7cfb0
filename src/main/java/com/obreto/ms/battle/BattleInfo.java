/*
 * Runs one PvP arena battle between board 0, built from the player's save data, and board 1, the
 * opponent, or restores both from saved JSON when loadMode is 1. reset() prepares the boards, the
 * seeded random table and every subsystem. startRound() loads assets and sound keys. update() then
 * runs each frame, drawing all layers and, unless paused, stepping the phase machine: phase 0
 * spawns the front rows, phase 1 simulates, deploys reserves and checks for a winner, and phase 3
 * shows the result panel. Every roll comes from randomValues through randomScaled, so a replay
 * with the same seedText and the same call order repeats the battle.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.kr.battle.PetBattle;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle4.BattleManager;
import com.obreto.ms.kr.battle4.PlayerProfile;
import com.obreto.ms.kr.battle4.PvpResultScreen;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;

public class BattleInfo {

	/**
	 * Simulation steps in phase 1; reaching ROUND_TICKS (660) locks both boards so their back rows
	 * start deploying.
	 */
	public int tick;
	public static final int SLOT_LEFT = 0;
	public static final int SLOT_RIGHT = 1;
	public static final int SLOT_BOTH = 2;
	public static final int PHASE_SETUP = 0;
	public static final int PHASE_BATTLE = 1;
	public static final int PHASE_RESULT = 2;
	public static final int PHASE_END = 3;
	/**
	 * Holds one of the PHASE_ values; it is static, so it is shared with every reader and keeps
	 * its value across instances until reset() sets it to 0.
	 */
	public static int phase;
	public static final int FIRST_HANDLE_KEY = 16;
	public static final int ROUND_TICKS = 660;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Frames left until the next periodic checksum check in phase 1; set to 600 after each check.
	 */
	private int actionDelay = 0;
	public int randomIndex;
	/**
	 * Seeded table of 300 rolls, read in order with wraparound and saved as seedText so a replay
	 * can use the same rolls.
	 */
	public int[] randomValues;
	public static PlayerProfile[] boards;
	public static PlayerProfile scratchBoard;
	public static int turn;
	public BattleSettings data;
	public TextRenderer stage;
	/**
	 * Per-side countdown; while it is positive, spawnEffects drops an extra unit on every 15th
	 * frame.
	 */
	public int[] waitFrames;
	public static boolean paused;
	/**
	 * Index 0 marks that the front rows have already spawned in phase 0; index 1 marks that both
	 * boards have already been locked by the round timer.
	 */
	public boolean[] played;
	/**
	 * Per side, the next back-row slot (3 to 5) to deploy once that board is locked; 6 means every
	 * slot has had its turn.
	 */
	private int[] nextSlot;
	public boolean finishing;
	public static int offsetX;
	public static int offsetY;
	public static float shakeStrength;
	public static int turnTimer;
	public int resultTimer;
	public int winner;
	public int resultPoint;
	public int resultRank;
	public int resultGold;
	public int resultBonus;
	public float shakeX;
	public float shakeY;
	/**
	 * 0 plays a live battle and reports its result; 1 replays the boards and rolls from seedText
	 * and savedSeeds.
	 */
	public static int loadMode;
	public static boolean restored;
	public long startTime;
	/**
	 * Scratch list of effect indexes already placed in the current slot, with nine entries, one
	 * per grid cell.
	 */
	private int[] seenIndexes;
	public GameView game;
	public BattleManager effects;
	public SpriteRenderer painter;
	public PvpResultScreen hud;
	public PetBattle backdrop;
	public static boolean finishRequested = false;
	public static boolean endRequested = false;
	public static boolean ready = false;
	public static String seedText;
	public static String[] savedSeeds = new String[2];

	/**
	 * Wires the battle to the shared renderer, scene and save data. boards, scratchBoard, phase
	 * and loadMode are static, so constructing another instance replaces them for every reader.
	 * energy is the same array as waitFrames, so additions made by the unit engine feed
	 * spawnEffects.
	 */
	public BattleInfo(GameView game) {
		this.game = game;
		this.painter = GameView.renderer;
		this.stage = game.sceneDrawer;
		this.data = GameView.saveData;
		screenWidth = 1200;
		screenHeight = 720;
		this.boards = new PlayerProfile[2];
		this.boards[0] = new PlayerProfile();
		this.boards[1] = new PlayerProfile();
		this.randomValues = new int[300];
		this.effects = new BattleManager(this);
		this.battleManager = this.unitList = this.effects;
		this.hud = new PvpResultScreen(this);
		this.backdrop = this.game.battleScene.petBattle;
		this.waitFrames = new int[2];
		this.energy = this.waitFrames;
		this.played = new boolean[2];
		this.nextSlot = new int[2];
		this.seenIndexes = new int[9];
		this.scratchBoard = new PlayerProfile();
		this.offsetY = 0;
		this.offsetX = 0;
		PlayerProfile.reset(this.boards[0]);
		PlayerProfile.reset(this.boards[1]);
		PlayerProfile.reset(this.scratchBoard);
		this.loadMode = 0;
	}

	/**
	 * Must run before each battle. It fills or restores the boards and the random table, compacts
	 * both boards, rewinds randomIndex so rolls start at the first table entry, resets every
	 * subsystem, and ends by checking both checksums.
	 */
	public void reset() {
		this.restored = false;
		if (this.loadMode != 1) {
			for (int i = 0; i < this.randomValues.length; i++) {
				this.randomValues[i] = ByteReader.random(100);
			}
			// The joined table is sent with the result report, so a replay can parse the same
			// rolls back.
			this.seedText = ByteReader.join(this.randomValues, ",");
			this.buildPlayerBoard();
		} else {
			// Replay: restore both boards and the random table from saved data
			PlayerProfile.copyFrom(this.scratchBoard, this.boards[1]);
			this.restored = true;
			PlayerProfile.reset(this.boards[0]);
			PlayerProfile.reset(this.boards[1]);
			ByteReader.parse(this.randomValues, this.seedText, ",");
			PlayerProfile.fromJson(this.boards[0], this.savedSeeds[0]);
			PlayerProfile.fromJson(this.boards[1], this.savedSeeds[1]);
			// Loading the JSON changes the profiles, so the checksums are recomputed before
			// validateBoards runs at the end.
			PlayerProfile.updateChecksum(this.boards[0]);
			PlayerProfile.updateChecksum(this.boards[1]);
		}
		this.compactBoard(this.boards[0]);
		this.compactBoard(this.boards[1]);
		this.randomIndex = 0;
		this.effects.reset();
		this.backdrop.initBattle();
		com.obreto.ms.kr.battle.StageText.initTextPool();
		this.hud.reset();
		this.tick = 0;
		// Slots 0 to 2 spawn at once in phase 0, so reserve deployment starts at slot 3.
		this.nextSlot[0] = 3;
		this.nextSlot[1] = 3;
		this.boards[0].isLocked = false;
		this.boards[1].isLocked = false;
		this.phase = 0;
		this.game.battleScene.sceneEffects.reset();
		this.played[0] = false;
		this.played[1] = false;
		this.finishing = false;
		paused = false;
		finishRequested = false;

		this.game.battleScene.sceneEffects.reset();
		endRequested = false;
		this.winner = -1;
		this.waitFrames[1] = (this.waitFrames[0] = 0);
		this.actionDelay = 0;
		this.validateBoards();
		ready = false;
	}

	/**
	 * Loads sprites for the engine, backdrop and HUD and registers the sound keys; pauseRound
	 * releases the same three.
	 */
	public void startRound() {
		this.effects.loadAssets();
		this.backdrop.loadSprites(1);
		this.hud.loadSprites();
		this.registerHandlers();
	}

	public void pauseRound() {
		this.effects.unloadAssets();
		this.backdrop.releaseSprites();
		this.hud.releaseSprites();
	}

	/**
	 * Keys 0 to 15 go to the p00 to p15 sounds. From FIRST_HANDLE_KEY, each present hero takes
	 * three consecutive keys for drop, skill and die, and unitLevel records the first of them.
	 * Example: heroes 0 and 2 present get 16, 17, 18 and 19, 20, 21, giving unitLevel[0] = 16 and
	 * unitLevel[2] = 19; absent heroes keep 0.
	 */
	private void registerHandlers() {
		int key = 16;
		int i;
		for (i = 0; i < 16; i++) {
			GameView.queueSoundEvent(String.format("p%02d", i), i);
		}
		ByteReader.fill(this.effects.unitLevel, 0);
		for (i = 0; i < GameView.heroCount; i++) {
			if (this.effects.unitPresent[i]) {
				GameView.queueSoundEvent(String.format("h_drop_%02d", i),
						key);
				this.effects.unitLevel[i] = key;
				key++;
				GameView.queueSoundEvent(String.format("h_skill_%02d", i),
						key);
				key++;
				GameView.queueSoundEvent(String.format("h_die_%02d", i),
						key);
				key++;
			}
		}
		MessageDialog.game.setBackgroundMusic(4, true);
	}

	/**
	 * Returns the larger of rows 0 and 1 of rangeTable for the slot; the loop runs once and reads
	 * row 1, so the table needs at least two rows.
	 */
	public int maxLevel(int slot) {
		int max = this.data.rangeTable[0][slot];
		for (int i = 0; i < 1; i++) {
			if (this.data.rangeTable[i][slot] < this.data.rangeTable[i + 1][slot]) {
				max = this.data.rangeTable[i + 1][slot];
			}
		}
		return max;
	}

	/**
	 * Fills board 0 from save data. Slot i takes stepTable[i % 3][i / 3], so slots 0 to 2 come
	 * from column 0 and slots 3 to 5 from column 1. Checksums are updated last; any field changed
	 * afterwards needs updateChecksum again, or validateBoards fails.
	 */
	public void buildPlayerBoard() {
		PlayerProfile.reset(this.boards[0]);
		this.boards[0].rank = this.data.targetIndex;
		this.boards[0].rankPoint = this.data.stance;
		this.boards[0].name = this.data.playerName;
		this.boards[0].guildName = GameView.loginState.text;
		this.boards[0].winningCount = this.data.mode;
		this.boards[0].profileNum = this.data.profileId;
		this.boards[0].followMe = this.data.defense;
		this.boards[0].soldierLevels[0] = this.maxLevel(0);
		this.boards[0].soldierLevels[1] = this.maxLevel(1);
		this.boards[0].soldierLevels[2] = this.maxLevel(2);
		this.boards[0].isSelf = true;
		for (int i = 0; i < 6; i++) {
			if (this.data.stepTable[i % 3][i / 3] >= 0) {
				UnitSlot.copyFrom(
						this.boards[0].slots[i],
						this.data.actionList
								.get(this.data.stepTable[i % 3][i / 3]));
			}
			// Each rune is added once per slot; repeats are marked with -1
			int count = 0;
			for (int j = 0; j < 9; j++) {
				if (this.data.midSlots[i][j / 3][j % 3] >= 0) {
					for (int ii = 0; ii < this.data.effectList.size(); ii++) {
						if (this.data.midSlots[i][j / 3][j % 3] == ii) {
							boolean exists = false;
							for (int jj = 0; jj < count; jj++) {
								if (this.seenIndexes[jj] == ii) {
									this.boards[0].slots[i].posGrid[j / 3][j % 3] = -1;
									exists = true;
								}
							}
							if (!exists) {
								this.seenIndexes[count] = ii;
								this.boards[0].slots[i].posGrid[j / 3][j % 3] = this.boards[0].runes
										.size();
								this.boards[0].runes
										.add(this.data.effectList.get(ii));
								// Setting ii to the list size ends the search once the match is
								// stored.
								ii = this.data.effectList.size();
								count++;
							}
						}
					}
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			this.boards[0].petSlots[i] = GameView.saveData.unitLayout[1][i];
			this.boards[0].petSlotLevels[i] = GameView.saveData.unitOrder[1][i];
			// Empty pet slots are negative, so they get level 0 instead of indexing itemFlags.
			if (this.boards[0].petSlots[i] >= 0) {
				this.boards[0].petLevels[i] = GameView.saveData.itemFlags[this.boards[0].petSlots[i]];
			} else {
				this.boards[0].petLevels[i] = 0;
			}
		}
		PlayerProfile.updateChecksum(this.boards[0]);
		PlayerProfile.updateChecksum(this.boards[1]);
	}

	// Next value from the seeded random table, scaled by scale / 100
	public int randomScaled(int scale) {
		// Integer math truncates: a table value of 50 with scale 30 gives 15. The index wraps
		// after 300 calls. Screen shake and every other caller consume the same sequence, so
		// adding or reordering a call shifts all later rolls and a replay diverges.
		int val = this.randomValues[this.randomIndex] * scale / 100;
		this.randomIndex = (this.randomIndex + 1) % this.randomValues.length;
		return val;
	}

	/**
	 * Type 0 raises baseVal by buff percent, and other types leave it unchanged. The result keeps
	 * 90% of baseVal and adds a roll scaled by a fifth of it. Example: 100 with type 0 and buff 20
	 * becomes 120, then 108 plus 24 × table value / 100.
	 */
	public float applyBonus(float baseVal, int type, float buff) {
		switch (type) {
		case 0:
			baseVal += baseVal * buff / 100.0F;
			break;
		}
		return baseVal - baseVal / 10.0F + this.randomScaled((int) baseVal / 5);
	}

	/**
	 * Acts only on units outside levelA 3, 6 and 7 and outside states 3 and 8, with actionPoints
	 * at or below -90. speed loses lateralSpeed percent, returns if that leaves nothing, then
	 * gains a roll of table value / 100. If jumpHeight already exceeds speed, nothing is added;
	 * otherwise speed is halved above a jumpHeight of 5 and added, capped at 30. Example: speed
	 * 10, lateralSpeed 20 and jumpHeight 0 give about 8 plus the roll.
	 */
	public void boostUnit(UnitState unit, float speed) {
		if ((unit.levelA != 7) && (!com.obreto.ms.kr.battle.CombatMath.isState8(unit))
				&& (!com.obreto.ms.kr.battle.CombatMath.isState3(unit))
				&& (unit.actionPoints <= -90) && (unit.levelA != 6)
				&& (unit.levelA != 3)) {
			float accel = 0.01F * this.randomScaled(100);
			speed -= unit.lateralSpeed * speed / 100.0F;
			if (speed <= 0.0F) {
				return;
			}
			speed += accel;
			if (unit.jumpHeight > speed) {
				speed /= 5.0F;
			}
			if (unit.jumpHeight < speed) {
				if (unit.jumpHeight > 5.0F) {
					speed /= 2.0F;
				}
				unit.jumpHeight += speed;
			}
			if (unit.jumpHeight > 30.0F) {
				unit.jumpHeight = 30.0F;
			}
			if (speed >= 5.0F) {
				unit.coordU = unit.coordV / 5.0F;
			}
		}
	}

	// Moves back-row units forward when the whole front row is empty
	private void compactBoard(PlayerProfile profile) {
		// Afterwards, soldierUnlocked is true for each slot that holds no unit. blankCount counts
		// only empty front slots, so it reaches 3 only when slots 0 to 2 are all empty; then each
		// occupied back slot i is copied into i - 3 and cleared. Example: with only slot 4 filled,
		// the unit moves to slot 1, leaving slot 1 false and slot 4 true.
		int blankCount = 0;
		for (int i = 0; i < 6; i++) {
			profile.soldierUnlocked[i] = false;
			if (blankCount >= 3) {
				if (profile.slots[i].unitType >= 0) {
					UnitSlot.copyFrom(profile.slots[i - 3], profile.slots[i]);
					profile.slots[i].reset();
					profile.soldierUnlocked[i] = true;
					profile.soldierUnlocked[i - 3] = false;
				} else {
					profile.soldierUnlocked[i] = true;
				}
			} else if (profile.slots[i].unitType < 0) {
				profile.soldierUnlocked[i] = true;
				if (i < 3) {
					blankCount++;
				}
			}
		}
	}

	/**
	 * Checks every assigned unit in the 3 by 2 stepTable, then every effect; the first invalid one
	 * requests scene 10000 and returns false.
	 */
	public boolean canDeploy() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 2; j++) {
				if (this.data.stepTable[i][j] >= 0) {
					if (!UnitSlot
							.isEncodedValid(this.data.actionList
									.get(this.data.stepTable[i][j]))) {
						GameView.requestScene(10000);
						return false;
					}
				}
			}
		}
		for (int i = 0; i < this.data.effectList.size(); i++) {
			if (!UnitData.isChecksumValid(this.data.effectList.get(i))) {
				GameView.requestScene(10000);
				return false;
			}
		}
		return true;
	}

	/**
	 * The first checksum mismatch requests scene 10000. update calls this every 600 phase-1 frames
	 * and before reporting a result.
	 */
	public boolean validateBoards() {
		if (!PlayerProfile.isChecksumValid(this.boards[0])) {
			GameView.requestScene(10000);
			return false;
		}
		if (!PlayerProfile.isChecksumValid(this.boards[1])) {
			GameView.requestScene(10000);
			return false;
		}
		return true;
	}

	/**
	 * While a side's counter is positive, it drops one unit at a rolled slot on each frame whose
	 * count is a multiple of 15, then counts down. Example: a counter of 30 drops at 30 and 15,
	 * giving two units in all.
	 */
	private void spawnEffects() {
		for (int i = 0; i < 2; i++) {
			if (this.waitFrames[i] > 0) {
				if (this.waitFrames[i] % 15 == 0) {
					int slot = this.randomScaled(3);
					if (i == 0) {
						this.effects.spawnUnit(slot, false, false,
								this.boards[i].soldierLevels[slot], 100, 0);
					} else {
						this.effects.spawnUnit(slot, true, false,
								this.boards[i].soldierLevels[slot], 100, 0);
					}
					this.effects.dropLastUnit();
				}
				this.waitFrames[i] -= 1;
			}
		}
	}

	// Returns nonzero once one side has no units left on the field or in reserve
	private int checkWinner() {
		int count = 0;
		for (int i = 0; i < this.effects.unitCount; i++) {
			if (!this.effects.units[i].isPlayer) {
				count++;
			}
		}
		if (count == 0) {
			for (int i = 0; i < 6; i++) {
				if (!this.boards[0].soldierUnlocked[i]) {
					this.boards[0].isLocked = true;
					count++;
				}
			}
			if (count == 0) {
				this.winner = 1;
				return 1;
			}
		}
		count = 0;
		for (int i = 0; i < this.effects.unitCount; i++) {
			if (this.effects.units[i].isPlayer) {
				count++;
			}
		}
		if (count == 0) {
			for (int i = 0; i < 6; i++) {
				if (!this.boards[1].soldierUnlocked[i]) {
					this.boards[1].isLocked = true;
					count++;
				}
			}
			if (count == 0) {
				this.winner = 0;
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Runs once per frame. While finishing, it only draws the loading screen. Otherwise it draws
	 * every layer, steps the phase when not paused, handles endRequested, the popup, the UI panel
	 * and finishRequested, and finally computes the shake offset for the next frame.
	 */
	public void update() {
		if (this.finishing) {
			this.game.drawLoading();
		}

		else {
			this.painter.setClearColor(0.0F, 0.0F, 0.0F, 1.0F);
			// The viewport starts one pixel outside the 1200 by 720 screen and is two pixels wider
			// and taller.
			this.painter.setViewport(-1.0F, -1.0F, 1200 + 2, 720 + 2);
			if (shakeStrength > 0.0F) {
				// The shake offset covers only the battle layers; translating back to 0,0 keeps
				// the result panels and popups steady.
				this.painter.translate(this.shakeX, this.shakeY);
			}
			this.hud.drawAll();
			this.backdrop.drawUnits();
			this.hud.drawPlayerInfo();
			this.effects.render();
			this.game.battleScene.sceneEffects.draw();
			this.hud.draw();
			this.hud.drawCounter();
			if (shakeStrength > 0.0F) {
				this.painter.translate(0.0F, 0.0F);
			}
			if (phase == 3) {
				if (this.winner == 0) {
					this.hud.drawWinPanel();
				} else {
					this.hud.drawLosePanel();
				}
				this.hud.update();
			} else if (!paused) {
				switch (phase) {
				case 0:
					// played[0] ensures the front rows of both boards spawn only once, on the
					// first phase-0 frame.
					if (!this.played[0]) {
						this.played[0] = true;
						for (int i = 0; i < 3; i++) {
							if (this.boards[0].slots[i].unitType >= 0) {
								this.effects
										.spawnUnit(
												this.boards[0].slots[i].unitType,
												false,
												true,
												this.boards[0].slots[i].starLevel,
												i,
												this.boards[0].slots[i].extraValue);
								this.effects
										.launchLastUnit(1);
							}
							if (this.boards[1].slots[i].unitType >= 0) {
								this.effects
										.spawnUnit(
												this.boards[1].slots[i].unitType,
												true,
												true,
												this.boards[1].slots[i].starLevel,
												i,
												this.boards[1].slots[i].extraValue);
								this.effects
										.launchLastUnit(1);
							}
						}
					}
					this.hud.advanceTimer();
					this.effects.updatePositions();
					this.backdrop.advanceFrames();
					break;
				case 1:
					// Runs selectedTab + 1 simulation steps per frame, so tab 1 runs two steps
					// each frame.
					for (int m = 0; m < PvpResultScreen.selectedTab + 1; m++) {
						this.hud.updateAll();
						this.effects.updateAll();
						this.backdrop.updateUnits(this.effects.playerTurn);
						this.backdrop
								.updateUnits(!this.effects.playerTurn);
						this.game.battleScene.sceneEffects.update();
						this.spawnEffects();
						// After ROUND_TICKS, both boards lock once even with units still alive, so
						// the remaining back rows start deploying.
						if (this.tick < 660) {
							this.tick += 1;
						} else {
							if (!this.played[1]) {
								this.boards[0].isLocked = true;
								this.boards[1].isLocked = true;
								this.played[1] = true;
							}
							this.tick += 1;
						}
						// A locked board deploys its next back-row slot every 20 ticks, and an
						// empty slot still uses up its turn. Example: when locked by the timer,
						// slots 3, 4 and 5 come at ticks 680, 700 and 720.
						if ((this.boards[0].isLocked) && (this.tick % 20 == 0)
								&& (this.nextSlot[0] < 6)) {
							if (this.boards[0].slots[this.nextSlot[0]].unitType >= 0) {
								this.effects
										.spawnUnit(
												this.boards[0].slots[this.nextSlot[0]].unitType,
												false,
												true,
												this.boards[0].slots[this.nextSlot[0]].starLevel,
												this.nextSlot[0],
												this.boards[0].slots[this.nextSlot[0]].extraValue);
								this.effects
										.launchLastUnit(4);
							}
							this.nextSlot[0] += 1;
						}
						if ((this.boards[1].isLocked) && (this.tick % 20 == 0)
								&& (this.nextSlot[1] < 6)) {
							if (this.boards[1].slots[this.nextSlot[1]].unitType >= 0) {
								this.effects
										.spawnUnit(
												this.boards[1].slots[this.nextSlot[1]].unitType,
												true,
												true,
												this.boards[1].slots[this.nextSlot[1]].starLevel,
												this.nextSlot[1],
												this.boards[1].slots[this.nextSlot[1]].extraValue);
								this.effects
										.launchLastUnit(4);
							}
							this.nextSlot[1] += 1;
						}
					}

					// A live battle sends the winner, both boards as JSON and seedText, then moves
					// to phase 2, but only if the checksums still hold; otherwise the winner check
					// repeats next frame. A replay only requests the finish.
					if (this.phase < 2)
						if (this.checkWinner() > 0) {
							if (loadMode == 0) {
								if (this.validateBoards()) {
									NetworkFacade
											.sendTripleText(
													this.winner,
													PlayerProfile
															.toJson(this.boards[0]),
													PlayerProfile
															.toJson(this.boards[1]),
													this.seedText);
									this.phase = 2;
									this.resultTimer = 0;
								}
							} else {
								finishRequested = true;
							}
						}
					// Re-checks the checksums every 600 frames of phase 1.
					if (this.actionDelay <= 0) {
						this.validateBoards();
						this.actionDelay = 10 * 60;
					}
					this.actionDelay -= 1;
					break;
				}
			}
			if (endRequested) {
				phase = 3;
				endRequested = false;
				// the points gained: the answer's points (stance) over the board's points at the start
				this.sideA = this.data.stance - this.boards[0].rankPoint;
				if (loadMode == 0) {
					// Only a live battle plays the result sound: effect 14 for winner 0, or 15 for
					// winner 1.
					com.landetix.sound.Sound.PlayEffSnd(14 + this.winner);
				}
			}

			if (this.game.popupLayer.mode != -1) {
				this.game.popupLayer.update();
				this.game.popupLayer.draw();
			}

			GameView.uiManager.panel.update();

			// Sends a zero move, closes the popup, releases the round assets and shows the next
			// screen; finishing then keeps later frames on the loading screen.
			if (finishRequested) {
				finishRequested = false;
				this.finishing = true;
				PacketSender.sendUnitMove(0, 0);
				this.game.popupLayer.setActive(-1);
				this.pauseRound();
				this.game
						.showScreen(GameView.uiManager.nextScreen);
			}
			// Each offset falls between -strength/2 and that value plus a roll. Strength shrinks
			// by a factor of 1.3 each frame and is zeroed once at or below 1. Example: 10 gives
			// about 7.7, 5.9, 4.6, 3.5, 2.7, 2.1, 1.6 and 1.2, then stops. These rolls come from
			// the battle table.
			if (shakeStrength > 0.0F) {
				this.shakeX = (-shakeStrength / 2.0F + this
						.randomScaled((int) shakeStrength));
				this.shakeY = (-shakeStrength / 2.0F + this
						.randomScaled((int) shakeStrength));
				shakeStrength /= 1.3F;
				if (shakeStrength <= 1.0F) {
					this.shakeX = (this.shakeY = 0.0F);
					shakeStrength = 0.0F;
				}
			}
		}
	}

	/**
	 * An open popup takes all touches; the HUD gets them only when no popup is shown.
	 */
	public void handleTouch(TouchEvent touch) {
		if (this.game.popupLayer.mode != -1) {

			this.game.popupLayer.handleTouch(touch);
		} else {
			this.hud.onTouch(touch);
		}
	}

	// The arena's unit engine under the names that the pets and the HUD use.
	public BattleManager battleManager;
	public BattleManager unitList;

	/** The arena's seeded roll, as the shots draw it. */
	public int nextInt(int scale) {
		return randomScaled(scale);
	}

	// The deploy counters under the name the unit engine adds to them by, and the result values
	// the win panel shows: rank points gained, win streak bonus and reward.
	public int[] energy;
	public int sideA;
	public int sideB;
	public int sideD;

	/**
	 * Same as applyBonus, so it also consumes one roll from the battle table.
	 */
	public float calcDamage(float baseVal, int type, float buff) {
		return applyBonus(baseVal, type, buff);
	}

	/** The arena hands a button id to the menu frame's press queue (MainScreen.selectButton). */
	public void handleEvent(int id) {
		GameView.uiManager.buttons.selectButton(id);
	}
}
