/*
 * Runs one battle between two sides. startBattle prepares the two static panels (panel 0 from save
 * data through buildFormation or, in mode 1, from seedStrings[0]; panel 1 from a squad through
 * buildPanel) and resets the counters. render is then called every frame, and it both draws and
 * advances a state machine: state 0 spawns the front rows, state 1 steps units, projectiles, waves
 * and reinforcements, and state 3 shows the result. Rolls in this class come from randomTable
 * through randomRoll. When a side runs out of units, gameOver leads to the result being sent or,
 * in mode 1, to the screen finishing.
 */
package com.obreto.ms.battle;

import com.landetix.graphics.SpriteRenderer;
import com.obreto.ms.kr.battle.CombatMath;
import com.obreto.ms.kr.battle.PetBattle;
import com.obreto.ms.kr.battle.ProjectileManager;
import com.obreto.ms.kr.battle.StageText;
import com.obreto.ms.kr.battle.UnitState;
import com.obreto.ms.kr.battle4.PlayerProfile;
import com.obreto.ms.kr.battle7.BattleHelper;
import com.obreto.ms.kr.battle7.BattleOverlay;
import com.obreto.ms.kr.battle7.UnitManager;
import com.obreto.ms.kr.network.NetworkFacade;
import com.obreto.ms.kr.network.PacketSender;
import com.obreto.ms.kr.ui.WarView;

public class BattleScreen {
	int turnCount;
	public boolean finished;
	public static int speedLimit = 30;
	public BattleOverlay panelView;
	public UnitManager unitManager;
	/**
	 * -1 until decided; 0 means side 1 ran out, 1 means side 0 did, and only 0 gets the reward
	 * panel.
	 */
	public int winner;

	/**
	 * Decremented only while gameOver is set; starting from 0, the post-decrement test first
	 * passes one frame after gameOver.
	 */
	private int exitTimer;
	/**
	 * Counts render calls whether paused or not; it is reset when state 1 starts and again when
	 * the first wave ends.
	 */
	public int waveTimer;
	public int waveIndex;
	public GameView game;
	public SpriteRenderer graphics;
	public TextRenderer stage;
	public PetBattle renderer;
	public int battleSeed;
	public int rngIndex;
	/**
	 * Read in order by randomRoll, with rngIndex wrapping after entry 299, so the same table and
	 * the same order of calls give the same rolls.
	 */
	public int[] randomTable;
	/**
	 * Static, so all instances share one pair of panels.
	 */
	public static PlayerProfile[] panels;
	public BattleSettings assets;
	public static int mode;
	public int[] cooldowns;
	boolean[] waveDone;
	int stepCount;
	int syncTimer;
	/**
	 * Next slot each side reinforces from; it starts at 3 because slots 0 to 2 spawn in the intro,
	 * and side 1 goes up to 7 because count 6 means its extra slot.
	 */
	private int[] spawnCounts;
	/**
	 * 0 is the intro, 1 the battle and 3 the result panel; other values only draw.
	 */
	public static int state;
	public static final int FIRST_WAVE_TICKS = 500;
	public static final int PANEL_HEIGHT = 240;
	static final int VIEW_SLOTS = 12;
	public static final int TURN_ATTACK = 0, TURN_DEFEND = 1, TURN_RESULT = 2, TURN_END = 3, SIDE_ATTACK = 0, SIDE_DEFEND = 1;
	public static String[] seedStrings = new String[2];
	public static String randomSeq;
	public static int screenWidth, screenHeight;
	public static boolean paused;
	ProjectileManager battleNet;
	public static boolean gameOver = false;
	public static long seedTime, lastNetworkTime;
	public static int rankIndex;
	public static int reserveIndex, reserveLimit, reserveCount;
	boolean ended = false;
	public static float shakeAmount;
	public float shakeX, shakeY;
	public static int phase;
	
	/**
	 * The static panels and screen size are replaced by each new instance; the overlay and unit
	 * manager receive this after the renderer, scene and save-data fields are set.
	 */
	public BattleScreen(GameView gs) {
		game = gs;
		graphics = GameView.renderer;
		stage = gs.sceneDrawer;
		renderer = gs.battleScene.petBattle;
		battleNet = gs.battleScene.projectileManager;
		assets = GameView.saveData;
		saveData = assets;
		panelView = new BattleOverlay(this);
		unitManager = new UnitManager(this);
		unitList = unitManager;
		screenWidth = gs.screenWidth;
		screenHeight = gs.screenHeight;
		randomTable = new int[300];
		cooldowns = new int[2];
		panels = new PlayerProfile[2];
		panels[0] = new PlayerProfile();
		panels[1] = new PlayerProfile();
		waveDone = new boolean[3];
		spawnCounts = new int[2];
		PlayerProfile.reset(panels[0]);
		PlayerProfile.reset(panels[1]);
		phase = 0;
	}

	public void startBattle() {
		StageText.initTextPool();
		panelView.reset();
		unitManager.resetState();
		// Outside mode 1, panel 0 is kept as it stands and phase becomes 1; in mode 1 both panels
		// are rebuilt, the rolls are parsed back from randomSeq and phase keeps its value.
		if (mode != 1) {
			battleSeed = BattleHelper.sumRowOffset(WarView.selectedAttackSlot, WarView.selectedDefenseSlot,
					WarView.squads[1].getHeight());
			phase = 1;
			buildPanel(1, phase);
		} else {
			PlayerProfile.reset(panels[0]);
			PlayerProfile.reset(panels[1]);
			ByteReader.parseInts(randomTable, randomSeq, ",");
			PlayerProfile.fromJson(panels[0], seedStrings[0]);
			battleSeed = BattleHelper.sumRowOffset(WarView.selectedAttackSlot, WarView.selectedDefenseSlot,
					WarView.squads[1].getHeight());
			buildPanel(1, phase);
			PlayerProfile.updateChecksum(panels[0]);
			PlayerProfile.updateChecksum(panels[1]);
		}
		arrangeRows(panels[0]);
		arrangeRows(panels[1]);
		paused = false;
		state = 0;
		renderer.initFromSnapshot();
		game.battleScene.projectileManager.reset();
		syncTimer = 600;
		lastNetworkTime = GameView.nowMillis;
		cooldowns[0] = cooldowns[1] = 0;
		waveDone[0] = waveDone[1] = false;
		spawnCounts[0] = spawnCounts[1] = 3;
		finished = false;
		waveIndex = 0;
		waveTimer = waveIndex;
		turnCount = 0;
		winner = -1;
		ended = false;
		exitTimer = 0;
		gameOver = false;
		// Rolls restart from the first table entry each battle.
		rngIndex = 0;
	}

	// When the whole front row is empty, back-row units move forward
	private void arrangeRows(PlayerProfile profile) {
		// Example: slots 0 to 2 are empty, 3 and 5 are filled and 4 is empty. emptyCount reaches 3
		// at i = 2, then slot 3 moves to 0 and slot 5 to 2, leaving slot 1 and the back row empty
		// and unlocked. With any front slot filled, nothing moves.
		int emptyCount = 0;
		for (int i = 0; i < 6; i++) {
			profile.soldierUnlocked[i] = false;
			if (emptyCount >= 3) {
				if (profile.slots[i].unitType >= 0) {
					UnitSlot.copyFrom(profile.slots[i - 3], profile.slots[i]);
					profile.slots[i].reset();
					profile.soldierUnlocked[i] = true;
					profile.soldierUnlocked[i - 3] = false;
				} else
					profile.soldierUnlocked[i] = true;
			} else if (profile.slots[i].unitType < 0) {
				profile.soldierUnlocked[i] = true;
				if (i < 3)
					emptyCount++;
			}
		}
	}

	/**
	 * Fills the rolls and joins them into randomSeq, the form mode 1 parses back, then builds
	 * panel 0; slot i takes the actionList entry at buffTimers[i], and a negative index leaves the
	 * slot as reset.
	 */
	public void buildFormation() {
		for (int i = 0; i < randomTable.length; i++)
			randomTable[i] = ByteReader.random(100);
		randomSeq = ByteReader.join(randomTable, ","); // ","는 구분자
		PlayerProfile.reset(panels[0]);
		panels[0].name = GameView.saveData.playerName;
		panels[0].guildName = GameView.loginState.text;
		panels[0].profileNum = GameView.saveData.profileId;
		panels[0].level = GameView.saveData.directions[GameView.saveData.heroIndex];
		panels[0].soldierLevels[0] = WarView.squads[0].getCursor();
		panels[0].soldierLevels[1] = WarView.squads[0].getCursor();
		panels[0].soldierLevels[2] = WarView.squads[0].getCursor();
		for (int i = 0; i < 6; i++) {
			if (GameView.saveData.buffTimers[i] >= 0)
				UnitSlot.copyFrom(panels[0].slots[i], GameView.saveData.actionList.get(GameView.saveData.buffTimers[i]));
		}
		PlayerProfile.updateChecksum(panels[0]);
	}

	/**
	 * The parameter mode selects the squad and hides the static mode, while the unit index uses
	 * the static phase. Units with unitType below 0 are skipped, and the checksum is updated only
	 * after every field is written.
	 */
	public void buildPanel(int side, int mode) {
		int slot = 0;
		PlayerProfile.reset(panels[side]);
		Squad soldier = new Squad();
		int unitIndex = BattleHelper.indexOfUnit(battleSeed, phase);
		soldier.copyFrom(WarView.squads[mode].setRank(unitIndex));
		panels[side].name = soldier.getTitle();
		panels[side].guildName = WarView.squads[mode].getLabel();
		panels[side].profileNum = soldier.getExp();
		panels[side].level = soldier.getLevel();
		panels[side].soldierLevels[0] = WarView.squads[mode].getCursor();
		panels[side].soldierLevels[1] = WarView.squads[mode].getCursor();
		panels[side].soldierLevels[2] = WarView.squads[mode].getCursor();
		for (int i4 = 0; i4 < 3; i4++) {
			panels[side].petSlots[i4] = soldier.getMinValue(i4);
			panels[side].petSlotLevels[i4] = soldier.getBonus(i4);
			panels[side].petLevels[i4] = soldier.getMaxValue(i4);
		}
		for (; slot < 6; slot++) {
			if (soldier.getUnit(slot).unitType >= 0)
				UnitSlot.copyFrom(panels[side].slots[slot], soldier.getUnit(slot));
		}
		if (soldier.getLeader().unitType >= 0)
			UnitSlot.copyFrom(panels[side].extraSlot, soldier.getLeader());
		PlayerProfile.updateChecksum(panels[side]);
	}

	/**
	 * Kind 0 first raises damage by pct percent; then a tenth is taken off and a roll of up to a
	 * fifth is added. Example: damage 100, kind 0 and pct 20 give 120, minus 12 is 108, and a
	 * table entry of 50 makes randomRoll(24) return 12, for a result of 120.
	 */
	public float applyDamage(float damage, int kind, float pct) {
		switch (kind) {
		case 0:
			damage += damage * pct / 100.0f;
			break;
		default:
			break;
		}
		return damage - damage / 10.0f + randomRoll((int) damage / 5);
	}

	/**
	 * Scales the next entry with integer division; every call, screen shake included, consumes one
	 * entry. Example: entry 73 and percent 24 give 1752 / 100 = 17.
	 */
	public int randomRoll(int percent) {
		int roll = randomTable[rngIndex] * percent / 100;
		rngIndex = (rngIndex + 1) % randomTable.length;
		return roll;
	}

	/**
	 * Acts only when every state check passes and actionPoints is -90 or below. Example: amount
	 * 10, lateralSpeed 20 and entry 50 give remaining 8 and gain 8.5. A jumpHeight of 3 becomes
	 * 11.5, while a jumpHeight of 10 cuts gain to 1.7 and stays 10. The cap is 30.
	 */
	public void updateGauge(UnitState unit, float amount) {
		if (unit.levelA != 7 && !CombatMath.isState8(unit) && !CombatMath.isState3(unit) && unit.actionPoints <= -90 && unit.levelA != 6 && unit.levelA != 3) {
			float roll = 0.01f * randomRoll(100);
			float remaining = amount - unit.lateralSpeed * amount / 100.0f;
			if (!(remaining <= 0.0f)) {
				float gain = roll + remaining;
				if (unit.jumpHeight > gain)
					gain /= 5.0f;
				if (unit.jumpHeight < gain) {
					if (unit.jumpHeight > 5.0f)
						gain /= 2.0f;
					unit.jumpHeight += gain;
				}
				if (unit.jumpHeight > 30.0f)
					unit.jumpHeight = 30.0f;
				if (gain >= 5.0f)
					unit.coordU = unit.coordV / 5.0f;
			}
		}
	}

	/**
	 * Each frame counts a positive cooldown down, and each multiple of 15 spawns one unit, with
	 * the roll from randomRoll(3) picking both the index and the soldier level. Example: a
	 * cooldown of 30 spawns at 30 and at 15. Side 1 passes true where side 0 passes false.
	 */
	private void updateSkills() {
		for (int i = 0; i < 2; i++) {
			if (cooldowns[i] > 0) {
				if (cooldowns[i] % 15 == 0) {
					int index = randomRoll(3);
					if (i == 0)
						unitManager.spawnUnit(index, false, false, panels[i].soldierLevels[index], 100, 0);
					else
						unitManager.spawnUnit(index, true, false, panels[i].soldierLevels[index], 100, 0);
					unitManager.launchLastUnit();
				}
				cooldowns[i]--;
			}
		}
	}

	/**
	 * Sides are told apart by isEnemy. A side with no units loses only after all its slots are
	 * used (6 for side 0, 7 for side 1 with its extra slot); before that it is locked, which
	 * starts its reinforcements in render.
	 */
	private void checkWinState() {
		int withoutFlag = 0;
		for (int i = 0; i < unitManager.unitCount; i++) {
			if (!unitManager.units[i].isEnemy)
				withoutFlag++;
		}
		if (withoutFlag == 0) {
			if (spawnCounts[0] >= 6) {
				winner = 1;
				gameOver = true;
			} else
				panels[0].isLocked = true;
		}
		int withFlag = 0;
		for (int i = 0; i < unitManager.unitCount; i++) {
			if (unitManager.units[i].isEnemy)
				withFlag++;
		}
		if (withFlag == 0) {
			if (spawnCounts[1] >= 7) {
				winner = 0;
				gameOver = true;
			} else
				panels[1].isLocked = true;
		}
	}

	/**
	 * Called once per frame; timers count frames, so frame rate sets battle speed. The shake
	 * offset uses values computed at the end of the previous call.
	 */
	public void render() {
		if (ended)
			game.drawLoading();
		else {
			graphics.setColor(0.0f, 0.0f, 0.0f, 1.0f);
			graphics.fillRect(-2.0f, -2.0f, screenWidth + 4, screenHeight + 4);
			if (shakeAmount > 0.0f)
				graphics.setOffset(shakeX, shakeY);
			panelView.draw();
			unitManager.render();
			renderer.drawUnits();
			game.battleScene.projectileManager.draw();
			panelView.drawEffects();
			if (shakeAmount > 0.0f)
				graphics.setOffset(0.0f, 0.0f);
			if (state == 3) {
				if (winner == 0)
					panelView.drawRewardPanel();
				else
					panelView.drawNoRewardPanel();
				panelView.updateFade();
				GameView.uiManager.buttons.clear();
			}
			else if (!paused) {
				switch (state) {
				case 0: // intro wave
					// Runs once; only the unit in slot 0 gets state 1.
					if (!waveDone[0]) {
						waveDone[0] = true;
						for (int i1 = 0; i1 < 3; i1++) {
							if (panels[1].slots[i1].unitType >= 0) {
								unitManager.spawnUnit(panels[1].slots[i1].unitType, true, true, panels[1].slots[i1].starLevel,
										i1, panels[1].slots[i1].extraValue);
								if (i1 == 0)
									unitManager.setLastUnitState(1);
							}
						}
					}
					if (unitManager.playIntro()) {
						state = 1;
						waveTimer = 0;
						for (int i1 = 0; i1 < 3; i1++) {
							if (panels[0].slots[i1].unitType >= 0) {
								unitManager.spawnUnit(panels[0].slots[i1].unitType, false, true, panels[0].slots[i1].starLevel,
										i1, panels[0].slots[i1].extraValue);
								unitManager.setLastUnitState(4);
							}
						}
					}
					renderer.advanceFrames();
					break;
				case 1: // battle wave
					stepCount = 1;
					for (int i1 = 0; i1 < stepCount; i1++) {
						panelView.update();
						unitManager.updateAll();
						renderer.updateUnits(true);
						game.battleScene.projectileManager.update();
						updateSkills();
						// Because of waveIndex < 1, this fires at most once, after 500 ticks; it
						// moves to wave 1 and locks any side still at spawn count 3 or less.
						int i2 = waveIndex == 0 ? FIRST_WAVE_TICKS : FIRST_WAVE_TICKS + 240;
						if (waveTimer >= i2 && waveIndex < 1 && !waveDone[waveIndex + 1]) {
							for (int i3 = 0; i3 < 2; i3++) {
								if (waveIndex == 0 && spawnCounts[i3] <= 3)
									panels[i3].isLocked = true;
							}
							waveDone[waveIndex + 1] = true;
							if (waveIndex++ < 1)
								waveTimer = 0;
						}
						checkWinState();
						// One reinforcement comes per 20 ticks while a side is locked; an empty
						// slot still uses its turn.
						if (panels[0].isLocked && waveTimer % 20 == 0 && spawnCounts[0] < 6) {
							if (panels[0].slots[spawnCounts[0]].unitType >= 0) {
								unitManager.spawnUnit(panels[0].slots[spawnCounts[0]].unitType, false, true,
										panels[0].slots[spawnCounts[0]].starLevel, spawnCounts[0],
										panels[0].slots[spawnCounts[0]].extraValue);
								unitManager.setLastUnitState(4);
							}
							spawnCounts[0]++;
						}
						if (panels[1].isLocked && waveTimer % 20 == 0 && spawnCounts[1] < 7) {
							if (spawnCounts[1] == 6 && panels[1].extraSlot.unitType >= 0) {
								unitManager.spawnUnit(panels[1].extraSlot.unitType, true, true, panels[1].extraSlot.starLevel,
										spawnCounts[1], panels[1].extraSlot.extraValue);
								unitManager.setLastUnitState(4);
							} else if (spawnCounts[1] != 6 && panels[1].slots[spawnCounts[1]].unitType >= 0) {
								unitManager.spawnUnit(panels[1].slots[spawnCounts[1]].unitType, true, true,
										panels[1].slots[spawnCounts[1]].starLevel, spawnCounts[1],
										panels[1].slots[spawnCounts[1]].extraValue);
								unitManager.setLastUnitState(4);
							}
							spawnCounts[1]++;
						}
					}
					// The first resend happens 600 frames in, then every 900.
					if (--syncTimer <= 0) {
						syncTimer = 900;
						PacketSender.sendTimedPair(WarView.selectedAttackSlot, WarView.selectedDefenseSlot,
								WarView.squads[1].getTimestamp());
					}
					// Warns once per 30 seconds without a network update; language values other
					// than 0 and 1 show nothing.
					if (lastNetworkTime + 30000L <= GameView.nowMillis) {
						switch (GameView.language) {
						case 0:
							MessageDialog.show("네트워크 연결이 원할하지 않습니다. 공격 결과가 반영되지 않을 수 있습니다.", 1);
							break;
						case 1:
							MessageDialog.show("Network connection lost. Battle result might not be applied.", 1);
							break;
						}
						lastNetworkTime = GameView.nowMillis;
					}
					turnCount++;
					break;
				}
			}
			waveTimer++;
			if (game.popup.mode != -1) {
				game.popup.update();
				game.popup.draw();
				GameView.uiManager.buttons.clear();
			}
			GameView.uiManager.buttons.clear();
			// Outside mode 1, the result is sent once and gameOver is cleared; the screen stays
			// until finished is set, for example by onMessage.
			if (gameOver && (exitTimer--) < 0 && state != 3) {
				if (mode != 1) {
					exitTimer = 500;
					gameOver = false;
					NetworkFacade.sendTripleD(WarView.selectedAttackSlot,
							WarView.selectedDefenseSlot, winner);
				} else
					this.finished = true;
			}
			// The shake is centred on zero and divided by 1.3 each frame until it is 1 or less.
			// Example: 10 goes to 7.69, 5.92 and 4.55, and reaches zero after nine frames.
			if (shakeAmount > 0.0f) {
				shakeX = -shakeAmount / 2.0f + randomRoll((int) shakeAmount);
				shakeY = -shakeAmount / 2.0f + randomRoll((int) shakeAmount);
				shakeAmount /= 1.3f;
				if (shakeAmount <= 1.0f)
					shakeY = shakeX = shakeAmount = 0.0f;
			}
			// Later calls only draw the loading screen.
			if (this.finished) {
				releaseResources();
				game.showScreen(22);
				ended = true;
			}
		}
	}

	/**
	 * The release and the screen change happen in the next render.
	 */
	public void onMessage(int code) {
		switch (code) {
		case 50085:
			this.finished = true;
			break;
		}
	}

	public void onTouch(TouchEvent event) {
		if (game.popup.mode != -1)
			game.popup.onTouch(event);
		else
			panelView.onClick(event);
	}

	public void loadResources() {
		panelView.loadSprites();
		unitManager.loadSprites();
		renderer.loadSprites(4);
		registerSprites();
	}

	public void releaseResources() {
		panelView.releaseSprites();
		unitManager.releaseSprites();
		renderer.releaseSprites();
	}

	/**
	 * Ids 0 to 11 go to the twelve v-sounds, then each occupied hero slot takes three consecutive
	 * ids starting from 12, with the first stored in slotLevel. Example: slots 2 and 5 get 12 to
	 * 14 and 15 to 17, so slotLevel[2] is 12 and slotLevel[5] is 15; other slots stay 0.
	 */
	private void registerSprites() {
		int nextId = 12;
		for (int i = 0; i < 12; i++)
			GameView.queueSoundEvent(String.format("v%02d", i), i);
		ByteReader.fill(unitManager.slotLevel, 0);
		for (int i = 0; i < GameView.heroCount; i++) {
			if (unitManager.slotOccupied[i]) {
				GameView.queueSoundEvent(String.format("h_drop_%02d", i), nextId);
				unitManager.slotLevel[i] = nextId;
				nextId++;
				GameView.queueSoundEvent(String.format("h_skill_%02d", i), nextId);
				int dieId = nextId + 1;
				GameView.queueSoundEvent(String.format("h_die_%02d", i), dieId);
				nextId = dieId + 1;
			}
		}
		MessageDialog.game.loadSounds(4, true);
	}

	// The guild war's unit manager under the name that the pets use.
	public UnitManager unitList;

	/** The guild war's seeded roll, as the shots draw it. */
	public int nextInt(int percent) {
		// Shares rngIndex with randomRoll, so both draw from one sequence.
		return randomRoll(percent);
	}

	// The war's arena rule, and the rewards the result panel shows (from the server's war
	// result); saveData is the save data under the unit manager's name for it.
	public int arenaMode;
	public static int rewardGold;
	public static int rewardExp;
	public static int rewardMoney;
	public static int rewardItem;
	public BattleSettings saveData;

	// The guild war replies (ResponseHandler): the page index before the reply and its change,
	// the reward and penalty of a round (its reward state is state 3: shown). The replay reply
	// writes randomSeq, seedStrings[0] and seedTime.
	public static int previousPageIndex, rewardValue, penaltyValue, netDelta;
}
