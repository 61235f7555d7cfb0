/*
 * Decodes a fixed set of binary game tables into static fields of GameView when the loader is
 * constructed. The constructor reads each table as a byte array, from the app's private files or
 * from raw resources, and hands it to a matching parser. Each parser walks its array with a
 * running byte offset, reading 4-byte ints through MathUtil.readInt and strings stored as a 4-byte
 * length followed by that many bytes. Most unit tables share one record layout, which becomes
 * StageRecord objects plus per-record tables of (frame index, id) slots. Call order matters: the
 * star table allocated last is sized from the map object count that loadMapObjects sets.
 */
package com.obreto.ms.battle;

import android.content.Context;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.kr.battle.IntRect;
import com.obreto.ms.kr.battle.JudgeTally;
import com.obreto.ms.kr.battle6.TowerStage;
import com.obreto.ms.kr.ui.GuildCounters;
import com.obreto.ms.kr.ui.NpcOption;
import com.obreto.ms.kr.ui.Record;
import com.obreto.ms.kr.ui.ResourceSet;
import com.obreto.ms.kr.ui.SlotGroup;
import com.obreto.ms.kr.ui.TowerScreen;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Keeps no parsed data of its own. Every loader writes its results into static fields of GameView
 * or TowerScreen, or into the ResourceSet passed in. Building a second loader therefore reads
 * every table again and replaces those arrays.
 */
public class GameDataLoader {
	
	/**
	 * Source of both the private-file streams and the raw-resource streams. readFileBytes and
	 * readRawBytes dereference it, so it must be set before the first read in the constructor.
	 */
	Context context;
	/**
	 * The GameView passed to the constructor. The loaders below write through GameView's static
	 * fields, not through this reference.
	 */
	GameView state;
	
	/**
	 * Runs every loader in a fixed sequence during construction, so the object is ready only after
	 * all tables are parsed. A file that cannot be opened yields null from readFileBytes, and that
	 * null goes straight to its parser. Only the popup and set-item loops check for null first.
	 */
	public GameDataLoader(GameView state) {
		this.state = state;
		// Taken from the static GameView.appContext, not from the state argument, so that static
		// must already be set when a loader is built.
		context = GameView.appContext;

// master.swd fills GameView.mapEntries. The local data variable is then reassigned for each later
// table in turn.
byte[] data = readFileBytes("master.swd");
loadMasterData(data);
data = readFileBytes("soldier.sgd");
loadSoldierInfo(data);
data = readFileBytes("enemy.smd");
loadEnemyInfo(data);
data = readFileBytes("enemys.sgd");
loadEnemyGroups(data);
data = readFileBytes("hero.smd");
loadHeroes(data);
// The tutorial map and tutorial talk come from resources bundled with the app, through
// readRawBytes. Every other table here is read from the app's private files.
data = readRawBytes(R.raw.tutorialmap);
loadTutorialMap(data);
data = readRawBytes(R.raw.talk_tuto);
// loadTalkTutorial and loadTalkQuests return their arrays instead of writing GameView themselves,
// so the constructor makes the assignment.
GameView.talkTutorial = loadTalkTutorial(data);
data = readFileBytes("map.smd");
loadMapObjects(data);
data = readFileBytes("cat.sgd");
loadCatInfo(data);
data = readFileBytes("talk_quest.smd");
GameView.talkQuests = loadTalkQuests(data);
// The secret talk table has the same layout as the quest talk table. The same parser therefore
// fills a second, separate array.
data = readFileBytes("talk_secen.smd");
GameView.talkSecrets = loadTalkQuests(data);
data = readFileBytes("npc.smd");
loadNpcs(data);
data = readFileBytes("raid_cat.sgd");
loadRaidCatInfo(data);
data = readFileBytes("t_soldier.sgd");
loadStageInfo(data);
data = readFileBytes("t_enemy.smd");
loadEnemyTable(data);
data = readFileBytes("t_map.smd");
loadTownMapObjects(data);
data = readFileBytes("i_map.smd");
loadIconMap(data);
data = readFileBytes("towerstageinfo.smd");
loadTowerStages(data);
data = readFileBytes("petinfo.smd");
loadPets(data);
// Ten popup sets are allocated first. Each slot gets an empty ResourceSet before its file is read,
// so a missing file leaves an unfilled set rather than a null element.
GameView.popupSets = new ResourceSet[10];
for (int i = 0; i < 10; i++) {
  GameView.popupSets[i] = new ResourceSet();
  // %02d pads the index to two digits, so i = 3 asks for e_popup_03.dat and i = 0 asks for
  // e_popup_00.dat.
  data = readFileBytes(String.format("e_popup_%02d.dat", i));
  // readFileBytes returns null on any read failure. Skipping the parse in that case keeps the
  // empty set in place.
  if (data != null) {
    loadPopupData(data, GameView.popupSets[i]);
  }
}
// The same pattern covers the 18 set-item popups, pop_setitem_00.dat through pop_setitem_17.dat.
GameView.setItemSets = new ResourceSet[18];
for (int i = 0; i < 18; i++) {
  GameView.setItemSets[i] = new ResourceSet();
  data = readFileBytes(String.format("pop_setitem_%02d.dat", i));
  if (data != null) {
    loadPopupData(data, GameView.setItemSets[i]);
  }
}
GameView.saveData.stageStars = new int[3][2][GameView.mapObjectCount];
	}
	
	/**
	 * Parses t_soldier.sgd into GameView.towerSoldierInfos and its slot tables. After an int
	 * record count, each record has two length-prefixed strings, then a 160-byte block of ints
	 * with unread gaps, then a length-prefixed text. Next come nine ints, a frame list of 12-byte
	 * entries, one more string, an end value and 64 trailing bytes. Strings and the frame list
	 * vary in length, so readPos must advance past every field exactly, or every later record is
	 * misread.
	 */
	public void loadStageInfo(byte[] data) {
int readPos = 0;
// The count is read at offset 0, and the records start at offset 4.
GameView.towerSoldierCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.towerSoldierInfos = new StageRecord[GameView.towerSoldierCount];
GameView.towerSoldierSlotCounts = new int[GameView.towerSoldierCount];
// Each record gets 30 (frame index, id) rows, so at most 30 frames per record may carry a non-zero
// id.
GameView.towerSoldierSlots = new int[GameView.towerSoldierCount][30][2];
for (int iCount = 0; iCount < GameView.towerSoldierCount; iCount++) {
  GameView.towerSoldierInfos[iCount] = new StageRecord();
// The first length-prefixed string is stepped over without being decoded: readPos moves past the
// 4-byte length and then past the length itself.
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  // The second string becomes the name. It is decoded from exactly iLength bytes with the platform
  // default charset, so iLength counts bytes, not characters.
  GameView.towerSoldierInfos[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  GameView.towerSoldierInfos[iCount].unitType = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].subType = MathUtil.readInt(data, readPos);
  readPos += 4;
  // Gaps like this one are 4-byte ints that the file holds but the record does not store. Each
  // still has to advance readPos to keep the later fields aligned.
  readPos += 4;
  GameView.towerSoldierInfos[iCount].baseLevel = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.towerSoldierInfos[iCount].maxHp = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.towerSoldierInfos[iCount].attackPower = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.towerSoldierInfos[iCount].defensePower = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].hitRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].dodgeRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].critRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].critDamage = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].moveSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].attackSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  // The three skill ids go into skillIds, which StageRecord must allocate with at least three
  // entries.
  GameView.towerSoldierInfos[iCount].skillIds[0] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].skillIds[1] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].skillIds[2] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].spawnCost = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].spawnDelay = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].width = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].height = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  // frameCount is read here and read again as the last int of the 160-byte block. That later read
  // overwrites this one, so the value kept is the one at the end of the block.
  GameView.towerSoldierInfos[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].attackRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].sightRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  // 8 bytes and then seven 4-byte ints, 36 bytes in all, are skipped between sightRange and
  // effectId.
  readPos += 8;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.towerSoldierInfos[iCount].effectId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].soundId = MathUtil.readInt(data, readPos);
  readPos += 4;
  // This int sits at offset 156 when counting from unitType, so the 160-byte block ends right
  // after it.
  GameView.towerSoldierInfos[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  // A length-prefixed text follows. readPos moves past it by its byte length before the nine ints
  // below are read.
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  String tmpStr = new String(data, readPos, iLength);
  readPos += iLength;
  for (int iIndex = 0; iIndex < tmpStr.length(); iIndex++) {
    if (tmpStr.charAt(iIndex) == '$') {
      if (tmpStr.charAt(iIndex + 1) == 'e') {
        iIndex += 4;
      }
    }
  }
  // Nine consecutive ints, 36 bytes: the animation range, the slot range, gold and experience
  // drops, the hit frame, the hit effect and the death effect.
  GameView.towerSoldierInfos[iCount].animationStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].animationEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].slotRangeStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].slotRangeEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].dropGold = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].dropExp = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].hitFrame = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].hitEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].deathEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  // The frame count sizes frames. A count of zero gives an empty array, and no frame bytes are
  // read.
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerSoldierInfos[iCount].frames = new Vec2[iSize];
  // The slot count restarts at zero and grows only inside the frame loop, so it ends equal to the
  // number of non-zero ids seen.
  GameView.towerSoldierSlotCounts[iCount] = 0;
  for (int iIndex = 0; iIndex < iSize; iIndex++) {
    GameView.towerSoldierInfos[iCount].frames[iIndex] = new Vec2();
    GameView.towerSoldierInfos[iCount].frames[iIndex].id = MathUtil.readInt(data, readPos);
    readPos += 4;
    // A frame with a non-zero id is appended to the slot table as (frame index, id). For example,
    // ids 0, 7, 0, 3 produce the rows (1, 7) and (3, 3) and a count of 2.
    if (GameView.towerSoldierInfos[iCount].frames[iIndex].id != 0) {
      GameView.towerSoldierSlots[iCount][GameView.towerSoldierSlotCounts[iCount]][0] = iIndex;
      GameView.towerSoldierSlots[iCount][GameView.towerSoldierSlotCounts[iCount]][1] = GameView.towerSoldierInfos[iCount].frames[iIndex].id;
      GameView.towerSoldierSlotCounts[iCount]++;
    }
    GameView.towerSoldierInfos[iCount].frames[iIndex].x = MathUtil.readInt(data, readPos);
    readPos += 4;
    // Each frame entry is id, x, y. For frame 0 the y goes to firstFrameY, and frames[0].y is left
    // unassigned. Both branches consume 4 bytes, so entries stay 12 bytes apart.
    if (iIndex == 0) {
      GameView.towerSoldierInfos[iCount].firstFrameY = MathUtil.readInt(data, readPos);
      readPos += 4;
    } else {
      GameView.towerSoldierInfos[iCount].frames[iIndex].y = MathUtil.readInt(data, readPos);
      readPos += 4;
    }
  }
// A second trailing length-prefixed string is stepped over without being decoded.
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  // endValue is followed by 64 unread bytes (16 + 24 + 24) that close the record. The next record
  // starts right after them.
  GameView.towerSoldierInfos[iCount].endValue = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 16;
  readPos += 24;
  readPos += 24;
}
	}
	
	/**
	 * Parses soldier.sgd with the layout described at loadStageInfo, filling soldierInfos,
	 * soldierSlotCounts and soldierSlots. A change to that shared layout must be repeated in each
	 * loader that copies it: loadStageInfo, loadSoldierInfo, loadEnemyInfo, loadEnemyTable,
	 * loadEnemyGroups, loadCatInfo and loadRaidCatInfo.
	 */
	public void loadSoldierInfo(byte[] data) {
int readPos = 0;
// stateArg holds the soldier count. Every array below is sized from it, so a count of 0 gives
// empty arrays and the loop does not run.
GameView.stateArg = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.soldierInfos = new StageRecord[GameView.stateArg];
GameView.soldierSlotCounts = new int[GameView.stateArg];
// A slot table of 30 rows per soldier, filled inside the frame loop below.
GameView.soldierSlots = new int[GameView.stateArg][30][2];
for (int iCount = 0; iCount < GameView.stateArg; iCount++) {
  GameView.soldierInfos[iCount] = new StageRecord();
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  GameView.soldierInfos[iCount].unitType = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].subType = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.soldierInfos[iCount].baseLevel = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.soldierInfos[iCount].maxHp = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.soldierInfos[iCount].attackPower = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.soldierInfos[iCount].defensePower = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].hitRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].dodgeRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].critRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].critDamage = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].moveSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].attackSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].skillIds[0] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].skillIds[1] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].skillIds[2] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].spawnCost = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].spawnDelay = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].width = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].height = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.soldierInfos[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].attackRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].sightRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  // The same 36-byte gap as in the tower soldier layout, between sightRange and effectId.
  readPos += 8;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.soldierInfos[iCount].effectId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].soundId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  String tmpStr = new String(data, readPos, iLength);
  readPos += iLength;
  for (int iIndex = 0; iIndex < tmpStr.length(); iIndex++) {
    if (tmpStr.charAt(iIndex) == '$') {
      if (tmpStr.charAt(iIndex + 1) == 'e') {
        iIndex += 4;
      }
    }
  }
  GameView.soldierInfos[iCount].animationStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].animationEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].slotRangeStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].slotRangeEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].dropGold = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].dropExp = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].hitFrame = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].hitEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].deathEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.soldierInfos[iCount].frames = new Vec2[iSize];
  GameView.soldierSlotCounts[iCount] = 0;
  for (int iIndex = 0; iIndex < iSize; iIndex++) {
    GameView.soldierInfos[iCount].frames[iIndex] = new Vec2();
    GameView.soldierInfos[iCount].frames[iIndex].id = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (GameView.soldierInfos[iCount].frames[iIndex].id != 0) {
      // The row index is the current count, so rows fill in frame order with no gaps, whatever
      // frame indices they record.
      GameView.soldierSlots[iCount][GameView.soldierSlotCounts[iCount]][0] = iIndex;
      GameView.soldierSlots[iCount][GameView.soldierSlotCounts[iCount]][1] = GameView.soldierInfos[iCount].frames[iIndex].id;
      GameView.soldierSlotCounts[iCount]++;
    }
    GameView.soldierInfos[iCount].frames[iIndex].x = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (iIndex == 0) {
      GameView.soldierInfos[iCount].firstFrameY = MathUtil.readInt(data, readPos);
      readPos += 4;
    } else {
      GameView.soldierInfos[iCount].frames[iIndex].y = MathUtil.readInt(data, readPos);
      readPos += 4;
    }
  }
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  GameView.soldierInfos[iCount].endValue = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 16;
  readPos += 24;
  readPos += 24;
}
	}
	
	/**
	 * Parses enemy.smd into a two-level grid: enemyCount rows, each holding enemyWidth records in
	 * the shared unit layout, with a slot table per cell. The header is the row count followed by
	 * the width. Each row then begins with one 4-byte int that is stepped over.
	 */
	public void loadEnemyInfo(byte[] data) {
int readPos = 0;
GameView.enemyCount = MathUtil.readInt(data, readPos);
readPos += 4;
// The width is read at offset 4 without advancing readPos. The per-row skip inside the loop moves
// past it for row 0, and past an int of the same size before each later row. With width 3 and two
// rows the file reads: count, width, three records, one int, three records.
GameView.enemyWidth = MathUtil.readInt(data, readPos);
GameView.enemyInfos = new StageRecord[GameView.enemyCount][GameView.enemyWidth];
GameView.enemySlotCounts = new int[GameView.enemyCount][GameView.enemyWidth];
// The slots here get a fourth dimension: 30 (frame index, id) rows for each [row][column] cell.
GameView.enemySlots = new int[GameView.enemyCount][GameView.enemyWidth][30][2];
for (int iCount = 0; iCount < GameView.enemyCount; iCount++) {
// Skips the 4-byte int that opens each row. For row 0 that int is the width read above.
readPos += 4;
for (int jCount = 0; jCount < GameView.enemyWidth; jCount++) {
  GameView.enemyInfos[iCount][jCount] = new StageRecord();
// Within a cell, the record follows the shared unit layout unchanged.
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  GameView.enemyInfos[iCount][jCount].unitType = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].subType = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].baseLevel = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].maxHp = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].attackPower = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].defensePower = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].hitRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].dodgeRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].critRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].critDamage = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].moveSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].attackSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].skillIds[0] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].skillIds[1] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].skillIds[2] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].spawnCost = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].spawnDelay = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].width = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].height = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].attackRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].sightRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 8;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].effectId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].soundId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  String tmpStr = new String(data, readPos, iLength);
  readPos += iLength;
  for (int iIndex = 0; iIndex < tmpStr.length(); iIndex++) {
    if (tmpStr.charAt(iIndex) == '$') {
      if (tmpStr.charAt(iIndex + 1) == 'e') {
        iIndex += 4;
      }
    }
  }
  GameView.enemyInfos[iCount][jCount].animationStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].animationEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].slotRangeStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].slotRangeEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].dropGold = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].dropExp = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].hitFrame = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].hitEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].deathEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyInfos[iCount][jCount].frames = new Vec2[iSize];
  GameView.enemySlotCounts[iCount][jCount] = 0;
  for (int iIndex = 0; iIndex < iSize; iIndex++) {
    GameView.enemyInfos[iCount][jCount].frames[iIndex] = new Vec2();
    GameView.enemyInfos[iCount][jCount].frames[iIndex].id = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (GameView.enemyInfos[iCount][jCount].frames[iIndex].id != 0) {
      // Each cell keeps its own count, so enemySlotCounts[i][j] indexes only that cell's 30 rows.
      GameView.enemySlots[iCount][jCount][GameView.enemySlotCounts[iCount][jCount]][0] = iIndex;
      GameView.enemySlots[iCount][jCount][GameView.enemySlotCounts[iCount][jCount]][1] = GameView.enemyInfos[iCount][jCount].frames[iIndex].id;
      GameView.enemySlotCounts[iCount][jCount]++;
    }
    GameView.enemyInfos[iCount][jCount].frames[iIndex].x = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (iIndex == 0) {
      GameView.enemyInfos[iCount][jCount].firstFrameY = MathUtil.readInt(data, readPos);
      readPos += 4;
    } else {
      GameView.enemyInfos[iCount][jCount].frames[iIndex].y = MathUtil.readInt(data, readPos);
      readPos += 4;
    }
  }
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  GameView.enemyInfos[iCount][jCount].endValue = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 16;
  readPos += 24;
  readPos += 24;
}
}
	}
	
	/**
	 * Parses t_enemy.smd into enemyTableInfos with the same two-level layout as loadEnemyInfo: a
	 * row count, a width, then one int and width records per row.
	 */
	public void loadEnemyTable(byte[] data) {
int readPos = 0;
GameView.enemyTableCount = MathUtil.readInt(data, readPos);
readPos += 4;
// readPos stays at 4 after this read. The skip at the start of each row steps over this int.
GameView.enemyTableWidth = MathUtil.readInt(data, readPos);
GameView.enemyTableInfos = new StageRecord[GameView.enemyTableCount][GameView.enemyTableWidth];
GameView.enemyTableSlotCounts = new int[GameView.enemyTableCount][GameView.enemyTableWidth];
// As with enemy.smd, each cell has 30 slot rows, so a cell may hold at most 30 frames with a
// non-zero id.
GameView.enemyTableSlots = new int[GameView.enemyTableCount][GameView.enemyTableWidth][30][2];
for (int iCount = 0; iCount < GameView.enemyTableCount; iCount++) {
readPos += 4;
for (int jCount = 0; jCount < GameView.enemyTableWidth; jCount++) {
  GameView.enemyTableInfos[iCount][jCount] = new StageRecord();
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  GameView.enemyTableInfos[iCount][jCount].unitType = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].subType = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].baseLevel = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].maxHp = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].attackPower = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].defensePower = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].hitRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].dodgeRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].critRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].critDamage = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].moveSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].attackSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].skillIds[0] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].skillIds[1] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].skillIds[2] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].spawnCost = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].spawnDelay = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].width = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].height = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].attackRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].sightRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 8;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].effectId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].soundId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  String tmpStr = new String(data, readPos, iLength);
  readPos += iLength;
  for (int iIndex = 0; iIndex < tmpStr.length(); iIndex++) {
    if (tmpStr.charAt(iIndex) == '$') {
      if (tmpStr.charAt(iIndex + 1) == 'e') {
        iIndex += 4;
      }
    }
  }
  GameView.enemyTableInfos[iCount][jCount].animationStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].animationEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].slotRangeStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].slotRangeEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].dropGold = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].dropExp = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].hitFrame = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].hitEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].deathEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyTableInfos[iCount][jCount].frames = new Vec2[iSize];
  GameView.enemyTableSlotCounts[iCount][jCount] = 0;
  for (int iIndex = 0; iIndex < iSize; iIndex++) {
    GameView.enemyTableInfos[iCount][jCount].frames[iIndex] = new Vec2();
    GameView.enemyTableInfos[iCount][jCount].frames[iIndex].id = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (GameView.enemyTableInfos[iCount][jCount].frames[iIndex].id != 0) {
      GameView.enemyTableSlots[iCount][jCount][GameView.enemyTableSlotCounts[iCount][jCount]][0] = iIndex;
      GameView.enemyTableSlots[iCount][jCount][GameView.enemyTableSlotCounts[iCount][jCount]][1] = GameView.enemyTableInfos[iCount][jCount].frames[iIndex].id;
      GameView.enemyTableSlotCounts[iCount][jCount]++;
    }
    GameView.enemyTableInfos[iCount][jCount].frames[iIndex].x = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (iIndex == 0) {
      GameView.enemyTableInfos[iCount][jCount].firstFrameY = MathUtil.readInt(data, readPos);
      readPos += 4;
    } else {
      GameView.enemyTableInfos[iCount][jCount].frames[iIndex].y = MathUtil.readInt(data, readPos);
      readPos += 4;
    }
  }
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  GameView.enemyTableInfos[iCount][jCount].endValue = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 16;
  readPos += 24;
  readPos += 24;
}
}
	}
	
	/**
	 * Parses enemys.sgd into enemyGroups with the one-dimensional unit layout, with one
	 * difference. Of the seven ints that follow the 8-byte gap after sightRange, the fourth is
	 * kept as bonusValue.
	 */
	public void loadEnemyGroups(byte[] data) {
int readPos = 0;
GameView.enemyGroupCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.enemyGroups = new StageRecord[GameView.enemyGroupCount];
GameView.enemyGroupSlotCounts = new int[GameView.enemyGroupCount];
GameView.enemyGroupSlots = new int[GameView.enemyGroupCount][30][2];
for (int iCount = 0; iCount < GameView.enemyGroupCount; iCount++) {
  GameView.enemyGroups[iCount] = new StageRecord();
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  GameView.enemyGroups[iCount].unitType = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].subType = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyGroups[iCount].baseLevel = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyGroups[iCount].maxHp = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyGroups[iCount].attackPower = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.enemyGroups[iCount].defensePower = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].hitRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].dodgeRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].critRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].critDamage = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].moveSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].attackSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].skillIds[0] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].skillIds[1] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].skillIds[2] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].spawnCost = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].spawnDelay = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].width = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].height = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.enemyGroups[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].attackRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].sightRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 8;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  // This int sits at offset 132 when counting from unitType. The six ints around it stay unread,
  // as in the other unit loaders.
  GameView.enemyGroups[iCount].bonusValue = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.enemyGroups[iCount].effectId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].soundId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  String tmpStr = new String(data, readPos, iLength);
  readPos += iLength;
  for (int iIndex = 0; iIndex < tmpStr.length(); iIndex++) {
    if (tmpStr.charAt(iIndex) == '$') {
      if (tmpStr.charAt(iIndex + 1) == 'e') {
        iIndex += 4;
      }
    }
  }
  GameView.enemyGroups[iCount].animationStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].animationEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].slotRangeStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].slotRangeEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].dropGold = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].dropExp = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].hitFrame = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].hitEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].deathEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.enemyGroups[iCount].frames = new Vec2[iSize];
  GameView.enemyGroupSlotCounts[iCount] = 0;
  for (int iIndex = 0; iIndex < iSize; iIndex++) {
    GameView.enemyGroups[iCount].frames[iIndex] = new Vec2();
    GameView.enemyGroups[iCount].frames[iIndex].id = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (GameView.enemyGroups[iCount].frames[iIndex].id != 0) {
      GameView.enemyGroupSlots[iCount][GameView.enemyGroupSlotCounts[iCount]][0] = iIndex;
      GameView.enemyGroupSlots[iCount][GameView.enemyGroupSlotCounts[iCount]][1] = GameView.enemyGroups[iCount].frames[iIndex].id;
      GameView.enemyGroupSlotCounts[iCount]++;
    }
    GameView.enemyGroups[iCount].frames[iIndex].x = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (iIndex == 0) {
      GameView.enemyGroups[iCount].firstFrameY = MathUtil.readInt(data, readPos);
      readPos += 4;
    } else {
      GameView.enemyGroups[iCount].frames[iIndex].y = MathUtil.readInt(data, readPos);
      readPos += 4;
    }
  }
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  GameView.enemyGroups[iCount].endValue = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 16;
  readPos += 24;
  readPos += 24;
}
	}
	
	/**
	 * Parses map.smd into GameView.mapObjects, one JudgeTally per entry. Each entry holds an id, a
	 * count of 8-byte pairs that are stepped over, a note count, and that many 16-byte rectangles
	 * read by IntRect.readFrom.
	 */
	private void loadMapObjects(byte[] data) {
int readPos = 0;
GameView.mapObjectCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.mapObjects = new JudgeTally[GameView.mapObjectCount];
// Fields are written on mapObjects[i] right after this call, so initAll has to leave every element
// non-null.
JudgeTally.initAll(GameView.mapObjects);
for (int iCount = 0; iCount < GameView.mapObjectCount; iCount++) {
  GameView.mapObjects[iCount].id = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  // Each skipped pair is 8 bytes, so n pairs move readPos by 8n. For n = 3 that is 24 bytes.
  for (int iSkip = 0; iSkip < iSize; iSkip++) {
    readPos += 8;
  }
  // size is both the stored note count and the length of the notes array.
  GameView.mapObjects[iCount].size = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.mapObjects[iCount].notes = new IntRect[GameView.mapObjects[iCount].size];
  for (int jCount = 0; jCount < GameView.mapObjects[iCount].size; jCount++) {
    GameView.mapObjects[iCount].notes[jCount] = new IntRect();
    // readFrom gets readPos by value and cannot move it, so the loop adds the 16-byte entry size
    // itself.
    IntRect.readFrom(GameView.mapObjects[iCount].notes[jCount], data, readPos);
    readPos += 16;
  }
  // The tally runs only after every note of the entry is in place.
  JudgeTally.tallyJudgments(GameView.mapObjects[iCount]);
}
	}
	
	/**
	 * Parses t_map.smd into townMapObjects, using the map.smd entry layout exactly.
	 */
	private void loadTownMapObjects(byte[] data) {
int readPos = 0;
GameView.townMapCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.townMapObjects = new JudgeTally[GameView.townMapCount];
JudgeTally.initAll(GameView.townMapObjects);
for (int iCount = 0; iCount < GameView.townMapCount; iCount++) {
  GameView.townMapObjects[iCount].id = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  for (int iSkip = 0; iSkip < iSize; iSkip++) {
    readPos += 8;
  }
  GameView.townMapObjects[iCount].size = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.townMapObjects[iCount].notes = new IntRect[GameView.townMapObjects[iCount].size];
  for (int jCount = 0; jCount < GameView.townMapObjects[iCount].size; jCount++) {
    GameView.townMapObjects[iCount].notes[jCount] = new IntRect();
    IntRect.readFrom(GameView.townMapObjects[iCount].notes[jCount], data, readPos);
    readPos += 16;
  }
  JudgeTally.tallyJudgments(GameView.townMapObjects[iCount]);
}
	}
	
	/**
	 * Parses i_map.smd with the map entry layout, but into a single JudgeTally. Each entry
	 * overwrites the id, size and notes of GameView.iconMap and tallies it again, so after the
	 * loop it holds the last entry. The entry count stays local. With a count of 0, the object is
	 * created but never filled.
	 */
	private void loadIconMap(byte[] data) {
int readPos = 0;
int iCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.iconMap = new JudgeTally();
for (int jCount = 0; jCount < iCount; jCount++) {
  GameView.iconMap.id = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  for (int iSkip = 0; iSkip < iSize; iSkip++) {
    readPos += 8;
  }
  GameView.iconMap.size = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.iconMap.notes = new IntRect[GameView.iconMap.size];
  for (int kCount = 0; kCount < GameView.iconMap.size; kCount++) {
    GameView.iconMap.notes[kCount] = new IntRect();
    IntRect.readFrom(GameView.iconMap.notes[kCount], data, readPos);
    readPos += 16;
  }
  JudgeTally.tallyJudgments(GameView.iconMap);
}
	}
	
	/**
	 * Parses towerstageinfo.smd. A floor count, stored in TowerScreen.floorCount, is followed by
	 * five ints per floor: stage id, map id, enemy id, reward id and reward count. Each floor
	 * takes 20 bytes, so floor i starts at offset 4 + 20i.
	 */
	private void loadTowerStages(byte[] data) {
int readPos = 0;
TowerScreen.floorCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.towerStages = new TowerStage[TowerScreen.floorCount];
for (int iCount = 0; iCount < TowerScreen.floorCount; iCount++) {
  GameView.towerStages[iCount] = new TowerStage();
  GameView.towerStages[iCount].stageId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerStages[iCount].mapId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerStages[iCount].enemyId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerStages[iCount].rewardId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.towerStages[iCount].rewardCount = MathUtil.readInt(data, readPos);
  readPos += 4;
}
	}
	
	/**
	 * Parses petinfo.smd into GameView.pets. Each record is an id, a length-prefixed name, five
	 * stat ints, two (skill id, skill level) pairs, five (option type, value) pairs and a price.
	 * That is 88 bytes plus the name's length.
	 */
	private void loadPets(byte[] data) {
int readPos = 0;
GameView.petCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.pets = new PetSlotInfo[GameView.petCount];
for (int iCount = 0; iCount < GameView.petCount; iCount++) {
  GameView.pets[iCount] = new PetSlotInfo();
  GameView.pets[iCount].petId = MathUtil.readInt(data, readPos);
  readPos += 4;
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.pets[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  GameView.pets[iCount].grade = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.pets[iCount].level = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.pets[iCount].attack = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.pets[iCount].defense = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.pets[iCount].hp = MathUtil.readInt(data, readPos);
  readPos += 4;
  // The file interleaves each pair, id then level, so the two arrays fill in step. PetSlotInfo
  // must provide at least two entries in each.
  for (int jCount = 0; jCount < 2; jCount++) {
    GameView.pets[iCount].skillIds[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.pets[iCount].skillLevels[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
  }
  // Option type and value pairs are interleaved the same way, five times over 40 bytes. Both
  // arrays must hold at least five entries.
  for (int jCount = 0; jCount < 5; jCount++) {
    GameView.pets[iCount].optionTypes[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.pets[iCount].optionValues[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
  }
  GameView.pets[iCount].price = MathUtil.readInt(data, readPos);
  readPos += 4;
}
	}
	
	/**
	 * Hero records differ from the soldier layout. Of the two leading strings only the second, the
	 * name, is kept. The fixed block still spans 160 bytes but holds different fields. Slots are split into
	 * skill and level tables by index ranges. The record ends with a description, three ints, 8
	 * skipped bytes and six costume pairs.
	 */
	private void loadHeroes(byte[] data) {
int readPos = 0;
// The hero count is at offset 0. The width at offset 4 is read below without advancing, and, as in
// loadEnemyInfo, the 4-byte skip that opens each hero row steps over it.
GameView.heroCount = MathUtil.readInt(data, readPos);
readPos += 4;
// One GuildCounters per hero is created here, before any hero record is read. Nothing else in this
// method touches them.
GameView.guildCounters = new GuildCounters[GameView.heroCount];
for (int iCount = 0; iCount < GameView.heroCount; iCount++) {
  GameView.guildCounters[iCount] = new GuildCounters();
}
GameView.heroWidth = MathUtil.readInt(data, readPos);
GameView.heroInfos = new StageRecord[GameView.heroCount][GameView.heroWidth];
GameView.heroSlotCounts = new int[GameView.heroCount][GameView.heroWidth];
// Skill slot rows are limited to 10 per cell, not 30. Those rows must hold both the reserved skill
// rows and the frames inside the slot range.
GameView.heroSlots = new int[GameView.heroCount][GameView.heroWidth][10][2];
GameView.heroLevelCounts = new int[GameView.heroCount][GameView.heroWidth];
// Each level slot row keeps four ints: frame index, id, x and y.
GameView.heroLevelSlots = new int[GameView.heroCount][GameView.heroWidth][30][4];
// Both count grids start at zero. The slot build below runs only for a cell whose count is not yet
// positive.
MathUtil.fillArray(GameView.heroSlotCounts, 0);
MathUtil.fillArray(GameView.heroLevelCounts, 0);
for (int iCount = 0; iCount < GameView.heroCount; iCount++) {
  readPos += 4;
  for (int jCount = 0; jCount < GameView.heroWidth; jCount++) {
    GameView.heroInfos[iCount][jCount] = new StageRecord();
int iLength = MathUtil.readInt(data, readPos);
    readPos += 4;
    readPos += iLength;
    iLength = MathUtil.readInt(data, readPos);
    readPos += 4;
    // The second string is the hero's name, as in the soldier records.
    GameView.heroInfos[iCount][jCount].name = new String(data, readPos, iLength);
    readPos += iLength;
    GameView.heroInfos[iCount][jCount].unitType = MathUtil.readInt(data, readPos);
    readPos += 4;
    // The hero layout has no subType. The int after unitType is skipped, rank takes the unit
    // layout's first gap, and heroClass sits where baseLevel would be.
    readPos += 4;
    GameView.heroInfos[iCount][jCount].rank = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].heroClass = MathUtil.readInt(data, readPos);
    readPos += 4;
    readPos += 4;
    GameView.heroInfos[iCount][jCount].maxHp = MathUtil.readInt(data, readPos);
    readPos += 4;
    // element takes the int that the unit layout skips after maxHp.
    GameView.heroInfos[iCount][jCount].element = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].attackPower = MathUtil.readInt(data, readPos);
    readPos += 4;
    // gearIds occupy the two ints that the unit layout skips after attackPower.
    GameView.heroInfos[iCount][jCount].gearIds[0] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].gearIds[1] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].defensePower = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].hitRate = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].dodgeRate = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].critRate = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].critDamage = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].moveSpeed = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].attackSpeed = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillIds[0] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillIds[1] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillIds[2] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].spawnCost = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].spawnDelay = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].width = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].height = MathUtil.readInt(data, readPos);
    readPos += 4;
    // classType occupies the int that the unit layout skips just before frameCount.
    GameView.heroInfos[iCount][jCount].classType = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].frameCount = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].attackRange = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].sightRange = MathUtil.readInt(data, readPos);
    readPos += 4;
    // From here to the end of the block, the hero layout keeps what the unit layout skips. Offsets
    // 112 through 147 become skill and growth fields, effectId stays at 148, and maxLevel and
    // evolveTarget take the places of soundId and the second frameCount.
    GameView.heroInfos[iCount][jCount].skillPower = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillRange = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillArgs[0] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillArgs[1] = MathUtil.readInt(data, readPos);
    readPos += 4;
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillCooldown = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillCost = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].skillTarget = MathUtil.readInt(data, readPos);
    readPos += 4;
    // growthRate is the only float in the block. It is read with MathUtil.readFloat and takes the
    // same 4 bytes as an int.
    GameView.heroInfos[iCount][jCount].growthRate = MathUtil.readFloat(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].effectId = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].maxLevel = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].evolveTarget = MathUtil.readInt(data, readPos);
    readPos += 4;
    // A length-prefixed text that the loop below splits into textParts. readPos has already moved
    // past it before the split runs.
    iLength = MathUtil.readInt(data, readPos);
    readPos += 4;
    String sTmpStr = new String(data, readPos, iLength);
    readPos += iLength;
    // split the text on "$e" markers
    int iStart = 0, iSize = 0;
    // A trace for "ab$ecd$e": the '$' at 2 stores "ab" and moves iIndex to 4, and the loop
    // increment then moves it to 5. The '$' at 6 then stores "cd", starting from iStart 4. Text
    // after the last marker is not stored, and textParts must hold one entry per marker.
    for (int iIndex = 0; iIndex < sTmpStr.length(); iIndex++) {
      if (sTmpStr.charAt(iIndex) == '$') {
        if (sTmpStr.charAt(iIndex + 1) == 'e') {
          // The end argument iIndex - iStart + iStart reduces to iIndex, so each part runs from
          // iStart up to, but not including, the '$'.
          GameView.heroInfos[iCount][jCount].textParts[iSize] = sTmpStr.substring(iStart, iIndex - iStart + iStart);
          iSize++;
          // Adding 2 lands just past the marker, where the next part begins. The loop increment
          // then moves one further, so that first character is never tested for '$', though it
          // still belongs to the next part.
          iIndex += 2;
          iStart = iIndex;
        }
      }
    }
    GameView.heroInfos[iCount][jCount].animationStart = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].animationEnd = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].slotRangeStart = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].slotRangeEnd = MathUtil.readInt(data, readPos);
    readPos += 4;
    // levelRangeStart and levelRangeEnd take the two places where the unit layout has the gold and
    // experience drops. Heroes read those drops after the description instead.
    GameView.heroInfos[iCount][jCount].levelRangeStart = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].levelRangeEnd = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].hitFrame = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].hitEffect = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].deathEffect = MathUtil.readInt(data, readPos);
    readPos += 4;
    int iSlotCount = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (iSlotCount > 0) {
      // Unlike the other unit loaders, frames is allocated only for a positive count. A zero or
      // negative count reads no frame bytes and leaves frames as StageRecord had it.
      GameView.heroInfos[iCount][jCount].frames = new Vec2[iSlotCount];
      // Set only when this pass builds the slot tables for the cell. Frames are sorted into tables
      // only while it is true.
      boolean bPlusSlot = false;
      // the slot tables are only built while the count is still unset
      if (GameView.heroSlotCounts[iCount][jCount] <= 0) {
        GameView.heroSlotCounts[iCount][jCount] = 0;
        GameView.heroLevelCounts[iCount][jCount] = 0;
        // Each non-negative skill id reserves one leading row, which this method leaves unwritten,
        // and frames append after those rows. With skillIds 5, -1, 9 the count starts at 2, so the
        // first in-range frame lands in row 2.
        if (GameView.heroInfos[iCount][jCount].skillIds[0] >= 0) {
          GameView.heroSlotCounts[iCount][jCount]++;
        }
        if (GameView.heroInfos[iCount][jCount].skillIds[1] >= 0) {
          GameView.heroSlotCounts[iCount][jCount]++;
        }
        if (GameView.heroInfos[iCount][jCount].skillIds[2] >= 0) {
          GameView.heroSlotCounts[iCount][jCount]++;
        }
        bPlusSlot = true;
      }
      for (int iIndex = 0; iIndex < iSlotCount; iIndex++) {
        GameView.heroInfos[iCount][jCount].frames[iIndex] = new Vec2();
        // Each entry is id, x, y, 12 bytes, as in the other unit tables.
        GameView.heroInfos[iCount][jCount].frames[iIndex].id = MathUtil.readInt(data, readPos);
        readPos += 4;
        GameView.heroInfos[iCount][jCount].frames[iIndex].x = MathUtil.readInt(data, readPos);
        readPos += 4;
        // As elsewhere, frame 0's y goes to firstFrameY and frames[0].y is left unassigned.
        if (iIndex == 0) {
          GameView.heroInfos[iCount][jCount].firstFrameY = MathUtil.readInt(data, readPos);
          readPos += 4;
        } else {
          GameView.heroInfos[iCount][jCount].frames[iIndex].y = MathUtil.readInt(data, readPos);
          readPos += 4;
        }
        // Frames are sorted only after all three of their fields are read, so x and y are ready
        // for level entries.
        if (bPlusSlot) {
          if (GameView.heroInfos[iCount][jCount].frames[iIndex].id != 0) {
            // Both ranges are inclusive, and the skill range is tested first, so a frame index
            // inside both goes only to heroSlots. A zero id is never recorded, whatever its index.
            if (iIndex >= GameView.heroInfos[iCount][jCount].slotRangeStart && iIndex <= GameView.heroInfos[iCount][jCount].slotRangeEnd) {
              GameView.heroSlots[iCount][jCount][GameView.heroSlotCounts[iCount][jCount]][0] = iIndex;
              GameView.heroSlots[iCount][jCount][GameView.heroSlotCounts[iCount][jCount]][1] = GameView.heroInfos[iCount][jCount].frames[iIndex].id;
              GameView.heroSlotCounts[iCount][jCount]++;
            } else if (iIndex >= GameView.heroInfos[iCount][jCount].levelRangeStart && iIndex <= GameView.heroInfos[iCount][jCount].levelRangeEnd) {
              // Level rows also copy x and y. For frame 0 that y is whatever value Vec2 starts
              // with, because firstFrameY took the value from the file.
              GameView.heroLevelSlots[iCount][jCount][GameView.heroLevelCounts[iCount][jCount]][0] = iIndex;
              GameView.heroLevelSlots[iCount][jCount][GameView.heroLevelCounts[iCount][jCount]][1] = GameView.heroInfos[iCount][jCount].frames[iIndex].id;
              GameView.heroLevelSlots[iCount][jCount][GameView.heroLevelCounts[iCount][jCount]][2] = GameView.heroInfos[iCount][jCount].frames[iIndex].x;
              GameView.heroLevelSlots[iCount][jCount][GameView.heroLevelCounts[iCount][jCount]][3] = GameView.heroInfos[iCount][jCount].frames[iIndex].y;
              GameView.heroLevelCounts[iCount][jCount]++;
            }
          }
        }
      }
    }
    // The unit layout steps over its trailing string, but heroes keep this one as description.
    iLength = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].description = new String(data, readPos, iLength);
    readPos += iLength;
    // endValue, dropGold and dropExp follow in that order, then 8 bytes that are stepped over.
    GameView.heroInfos[iCount][jCount].endValue = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].dropGold = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.heroInfos[iCount][jCount].dropExp = MathUtil.readInt(data, readPos);
    readPos += 4;
    readPos += 4;
    readPos += 4;
    // Six interleaved (costume id, value) pairs, 48 bytes, close each hero record. The next
    // record, or the next row's 4-byte int, starts right after them.
    for (int iIndex = 0; iIndex < 6; iIndex++) {
      GameView.heroInfos[iCount][jCount].costumeIds[iIndex] = MathUtil.readInt(data, readPos);
      readPos += 4;
      GameView.heroInfos[iCount][jCount].costumeValues[iIndex] = MathUtil.readInt(data, readPos);
      readPos += 4;
    }
  }
}
	}
	
	/**
	 * Parses cat.sgd into catInfos, catSlotCounts and catSlots with the one-dimensional unit
	 * layout described at loadStageInfo. It keeps no extra field.
	 */
	private void loadCatInfo(byte[] data) {
int readPos = 0;
GameView.catCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.catInfos = new StageRecord[GameView.catCount];
GameView.catSlotCounts = new int[GameView.catCount];
GameView.catSlots = new int[GameView.catCount][30][2];
for (int iCount = 0; iCount < GameView.catCount; iCount++) {
  GameView.catInfos[iCount] = new StageRecord();
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  GameView.catInfos[iCount].unitType = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].subType = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.catInfos[iCount].baseLevel = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.catInfos[iCount].maxHp = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.catInfos[iCount].attackPower = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.catInfos[iCount].defensePower = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].hitRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].dodgeRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].critRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].critDamage = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].moveSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].attackSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].skillIds[0] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].skillIds[1] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].skillIds[2] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].spawnCost = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].spawnDelay = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].width = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].height = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.catInfos[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].attackRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].sightRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 8;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.catInfos[iCount].effectId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].soundId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  String tmpStr = new String(data, readPos, iLength);
  readPos += iLength;
  for (int iIndex = 0; iIndex < tmpStr.length(); iIndex++) {
    if (tmpStr.charAt(iIndex) == '$') {
      if (tmpStr.charAt(iIndex + 1) == 'e') {
        iIndex += 4;
      }
    }
  }
  GameView.catInfos[iCount].animationStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].animationEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].slotRangeStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].slotRangeEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].dropGold = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].dropExp = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].hitFrame = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].hitEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].deathEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.catInfos[iCount].frames = new Vec2[iSize];
  // The slot count restarts for each cat, so each record's 30 rows are counted apart from the
  // others.
  GameView.catSlotCounts[iCount] = 0;
  for (int iIndex = 0; iIndex < iSize; iIndex++) {
    GameView.catInfos[iCount].frames[iIndex] = new Vec2();
    GameView.catInfos[iCount].frames[iIndex].id = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (GameView.catInfos[iCount].frames[iIndex].id != 0) {
      GameView.catSlots[iCount][GameView.catSlotCounts[iCount]][0] = iIndex;
      GameView.catSlots[iCount][GameView.catSlotCounts[iCount]][1] = GameView.catInfos[iCount].frames[iIndex].id;
      GameView.catSlotCounts[iCount]++;
    }
    GameView.catInfos[iCount].frames[iIndex].x = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (iIndex == 0) {
      GameView.catInfos[iCount].firstFrameY = MathUtil.readInt(data, readPos);
      readPos += 4;
    } else {
      GameView.catInfos[iCount].frames[iIndex].y = MathUtil.readInt(data, readPos);
      readPos += 4;
    }
  }
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  GameView.catInfos[iCount].endValue = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 16;
  readPos += 24;
  readPos += 24;
}
	}
	
	/**
	 * Parses raid_cat.sgd into the raidCat arrays with the same layout. The cat and raid-cat
	 * tables are separate, each with its own count read from its own file.
	 */
	private void loadRaidCatInfo(byte[] data) {
int readPos = 0;
GameView.raidCatCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.raidCatInfos = new StageRecord[GameView.raidCatCount];
GameView.raidCatSlotCounts = new int[GameView.raidCatCount];
GameView.raidCatSlots = new int[GameView.raidCatCount][30][2];
for (int iCount = 0; iCount < GameView.raidCatCount; iCount++) {
  GameView.raidCatInfos[iCount] = new StageRecord();
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  GameView.raidCatInfos[iCount].unitType = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].subType = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.raidCatInfos[iCount].baseLevel = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.raidCatInfos[iCount].maxHp = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.raidCatInfos[iCount].attackPower = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.raidCatInfos[iCount].defensePower = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].hitRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].dodgeRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].critRate = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].critDamage = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].moveSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].attackSpeed = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].skillIds[0] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].skillIds[1] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].skillIds[2] = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].spawnCost = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].spawnDelay = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].width = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].height = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 4;
  GameView.raidCatInfos[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].attackRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].sightRange = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 8;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  readPos += 4;
  GameView.raidCatInfos[iCount].effectId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].soundId = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].frameCount = MathUtil.readInt(data, readPos);
  readPos += 4;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  String tmpStr = new String(data, readPos, iLength);
  readPos += iLength;
  for (int iIndex = 0; iIndex < tmpStr.length(); iIndex++) {
    if (tmpStr.charAt(iIndex) == '$') {
      if (tmpStr.charAt(iIndex + 1) == 'e') {
        iIndex += 4;
      }
    }
  }
  GameView.raidCatInfos[iCount].animationStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].animationEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].slotRangeStart = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].slotRangeEnd = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].dropGold = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].dropExp = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].hitFrame = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].hitEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.raidCatInfos[iCount].deathEffect = MathUtil.readInt(data, readPos);
  readPos += 4;
  int iSize = MathUtil.readInt(data, readPos);
  readPos += 4;
  // The frame count can be zero, which gives an empty frames array and a slot count of 0 for that
  // record.
  GameView.raidCatInfos[iCount].frames = new Vec2[iSize];
  GameView.raidCatSlotCounts[iCount] = 0;
  for (int iIndex = 0; iIndex < iSize; iIndex++) {
    GameView.raidCatInfos[iCount].frames[iIndex] = new Vec2();
    GameView.raidCatInfos[iCount].frames[iIndex].id = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (GameView.raidCatInfos[iCount].frames[iIndex].id != 0) {
      GameView.raidCatSlots[iCount][GameView.raidCatSlotCounts[iCount]][0] = iIndex;
      GameView.raidCatSlots[iCount][GameView.raidCatSlotCounts[iCount]][1] = GameView.raidCatInfos[iCount].frames[iIndex].id;
      GameView.raidCatSlotCounts[iCount]++;
    }
    GameView.raidCatInfos[iCount].frames[iIndex].x = MathUtil.readInt(data, readPos);
    readPos += 4;
    if (iIndex == 0) {
      GameView.raidCatInfos[iCount].firstFrameY = MathUtil.readInt(data, readPos);
      readPos += 4;
    } else {
      GameView.raidCatInfos[iCount].frames[iIndex].y = MathUtil.readInt(data, readPos);
      readPos += 4;
    }
  }
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  GameView.raidCatInfos[iCount].endValue = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += 16;
  readPos += 24;
  readPos += 24;
}
	}
	
	/**
	 * Reads a single map entry from the tutorial map resource. Parsing starts at offset 4, which
	 * steps over the leading int that loadMapObjects reads as an entry count. Only the first entry
	 * is decoded.
	 */
	private void loadTutorialMap(byte[] data) {
GameView.tutorialMap = new JudgeTally();
int readPos = 4;
GameView.tutorialMap.id = MathUtil.readInt(data, readPos);
readPos += 4;
int iSize = MathUtil.readInt(data, readPos);
readPos += 4;
// The same 8-byte pairs as in map.smd are stepped over, 8n bytes for n pairs.
for (int iSkip = 0; iSkip < iSize; iSkip++) {
  readPos += 8;
}
GameView.tutorialMap.size = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.tutorialMap.notes = new IntRect[GameView.tutorialMap.size];
for (int iCount = 0; iCount < GameView.tutorialMap.size; iCount++) {
  GameView.tutorialMap.notes[iCount] = new IntRect();
  IntRect.readFrom(GameView.tutorialMap.notes[iCount], data, readPos);
  readPos += 16;
}
// Tallied once all notes are read, as for the other maps.
JudgeTally.tallyJudgments(GameView.tutorialMap);
	}
	
	/**
	 * Parses the tutorial talk resource. Each record has a skipped length-prefixed string, value2,
	 * the name string, value3, value4 and 4 unread bytes. Strings of a and b bytes give a record
	 * of 24 + a + b bytes. value1 is not set here.
	 */
	private Record[] loadTalkTutorial(byte[] data) {
int readPos = 0;
int iSize = MathUtil.readInt(data, readPos);
readPos += 4;
Record[] talks = new Record[iSize];
for (int iCount = 0; iCount < iSize; iCount++) {
  talks[iCount] = new Record();
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  readPos += iLength;
  talks[iCount].value2 = MathUtil.readInt(data, readPos);
  readPos += 4;
  iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  talks[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  talks[iCount].value3 = MathUtil.readInt(data, readPos);
  readPos += 4;
  talks[iCount].value4 = MathUtil.readInt(data, readPos);
  readPos += 4;
// The last 4 bytes of each record are unread. Skipping them keeps readPos aligned with the next
// record.
readPos += 4;
}
return talks;
	}
	
	/**
	 * Parses a quest-style talk table: a count, then for each record value1, value2 and a
	 * length-prefixed name, which is 12 + n bytes for an n-byte name. It serves both
	 * talk_quest.smd and talk_secen.smd and returns a fresh array on each call.
	 */
	private Record[] loadTalkQuests(byte[] data) {
int readPos = 0;
int iSize = MathUtil.readInt(data, readPos);
readPos += 4;
Record[] talks = new Record[iSize];
for (int iCount = 0; iCount < iSize; iCount++) {
  talks[iCount] = new Record();
  talks[iCount].value1 = MathUtil.readInt(data, readPos);
  readPos += 4;
  talks[iCount].value2 = MathUtil.readInt(data, readPos);
  readPos += 4;
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  talks[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
}
return talks;
	}
	
	/**
	 * Parses npc.smd into groups of NpcOption. Each group is an item count followed by that many
	 * items. Each item holds npcId, priority, a length-prefixed talkGroupId and then nine
	 * condition and result ints, 48 bytes plus the string's length.
	 */
	private void loadNpcs(byte[] data) {
int readPos = 0;
// The array is allocated before readPos advances. The order makes no difference, since the count
// was read at offset 0 and the groups start at offset 4.
GameView.npcGroupCount = MathUtil.readInt(data, readPos);
GameView.npcGroups = new SlotGroup[GameView.npcGroupCount];
readPos += 4;
for (int iCount = 0; iCount < GameView.npcGroupCount; iCount++) {
  GameView.npcGroups[iCount] = new SlotGroup();
  GameView.npcGroups[iCount].count = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.npcGroups[iCount].items = new NpcOption[GameView.npcGroups[iCount].count];
  for (int jCount = 0; jCount < GameView.npcGroups[iCount].count; jCount++) {
    GameView.npcGroups[iCount].items[jCount] = new NpcOption();
    GameView.npcGroups[iCount].items[jCount].npcId = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].priority = MathUtil.readInt(data, readPos);
    readPos += 4;
    int iLength = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].talkGroupId = new String(data, readPos, iLength);
    readPos += iLength;
    GameView.npcGroups[iCount].items[jCount].firstCondition = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].secondCondition = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].thirdCondition = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].idCondition = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].startDay = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].intervalDay = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].chance = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].questType = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.npcGroups[iCount].items[jCount].result = MathUtil.readInt(data, readPos);
    readPos += 4;
  }
}
	}
	
	/**
	 * Reads a whole file from the app's private storage through Context.openFileInput. Any
	 * exception, including a missing file, is printed to standard error and becomes a null return,
	 * which the caller has to check before parsing.
	 */
	public byte[] readFileBytes( String arg ) {
		byte[] returnValue = null;
		FileInputStream is = null;
		try {
			is = context.openFileInput(arg);
			// The buffer is sized from available() and filled by one read call. The returned array
			// holds the whole file only when available() reports the full length and that single
			// read fills the buffer.
			byte[] buffer = new byte[is.available()];
			BufferedInputStream bis = new BufferedInputStream(is);
			bis.read(buffer);
			bis.close();
			is.close();
			returnValue = buffer;
		} catch(Exception e) {
			System.err.println("Error : "+e);
		} finally {
			try { if(is != null) is.close(); } catch(Exception ex) {}  
		}
		// Holds the buffer on success and null on any failure.
		return returnValue;
	}
	
	/**
	 * Reads a bundled raw resource by id. openRawResource runs outside the try block, so an
	 * unknown id throws Resources.NotFoundException to the caller. Errors inside the try are
	 * swallowed and yield null, with no log.
	 */
	public byte[] readRawBytes( int arg ) {
		byte[] returnValue = null;
		InputStream is = context.getResources().openRawResource(arg);
		try {
			byte[] buffer = new byte[is.available()];
			// As in readFileBytes, one read call into a buffer sized from available().
			is.read(buffer);
			returnValue = buffer;
		} catch(Exception e) {
		} finally {
			try { if(is != null) is.close(); } catch(Exception ex) {}  
		}
		return returnValue;
	}
	
	/**
	 * Fills a ResourceSet from a popup file: a name, width, height, a list of items and an
	 * embedded image. MathUtil.toKey turns the name into loadedKey. Each item is a position pair,
	 * a type and a name.
	 */
	private void loadPopupData( byte[] data, ResourceSet ui ) {
int iLen = MathUtil.readInt( data, 0 );
String sName = new String( data, 4, iLen );
// Offsets start after the name. With a 5-byte name, width sits at 9, height at 13, the item count
// at 17 and the first item at 21.
int iReadPos = iLen + 4;
ui.loadedKey = MathUtil.toKey( sName );
ui.width = MathUtil.readInt( data, iReadPos );
iReadPos += 4;
ui.height = MathUtil.readInt( data, iReadPos );
iReadPos += 4;
ui.itemCount = MathUtil.readInt( data, iReadPos );
iReadPos += 4;
// The arrays are sized from itemCount before any item is read. A count of 0 leaves them empty, and
// the trailing int comes right after the count.
ui.positions = new float[ui.itemCount][2];
ui.itemTypes = new int[ui.itemCount];
ui.itemNames = new String[ui.itemCount];
for ( int iCnt = 0; iCnt < ui.itemCount; iCnt++ ) {
  // Positions are stored as ints in the file and widened to float on assignment.
  ui.positions[iCnt][0] = MathUtil.readInt( data, iReadPos );
  iReadPos += 4;
  ui.positions[iCnt][1] = MathUtil.readInt( data, iReadPos );
  iReadPos += 4;
  ui.itemTypes[iCnt] = MathUtil.readInt( data, iReadPos );
  iReadPos += 4;
  iLen = MathUtil.readInt( data, iReadPos );
  iReadPos += 4;
  ui.itemNames[iCnt] = new String( data, iReadPos, iLen );
  iReadPos += iLen;
}
 // One int after the items is read and discarded, and iReadPos still moves past it.
 MathUtil.readInt( data, iReadPos );
iReadPos += 4;
ui.image = new ImageSheet();
// The image data goes to ResourceLoader starting 8 bytes past that int, so those 8 bytes are
// skipped too.
ResourceLoader.load( ui.image, data, iReadPos + 0x08 );
	}
	
	/**
	 * Parses master.swd into GameView.mapEntries. Each entry holds a name, two sets of start and
	 * end coordinates, three enemy ids, a map file name, a sound file name and 20 unread bytes.
	 */
	public void loadMasterData(byte[] data) {
int readPos = 0;
GameView.mapEntryCount = MathUtil.readInt(data, readPos);
readPos += 4;
GameView.mapEntries = new MapEntry[GameView.mapEntryCount];
for (int iCount = 0; iCount < GameView.mapEntryCount; iCount++) {
  GameView.mapEntries[iCount] = new MapEntry();
int iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.mapEntries[iCount].name = new String(data, readPos, iLength);
  readPos += iLength;
  // The two coordinate sets are interleaved by index: startX, startY, endX, endY for index 0, then
  // the same four for index 1, 32 bytes in all.
  for (int jCount = 0; jCount < 2; jCount++) {
    GameView.mapEntries[iCount].startX[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.mapEntries[iCount].startY[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.mapEntries[iCount].endX[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
    GameView.mapEntries[iCount].endY[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
  }
  // Three enemy ids, 12 bytes. MapEntry must provide at least three enemyIds entries.
  for (int jCount = 0; jCount < 3; jCount++) {
    GameView.mapEntries[iCount].enemyIds[jCount] = MathUtil.readInt(data, readPos);
    readPos += 4;
  }
// Two more length-prefixed strings follow: the map file name first, then the sound file name.
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.mapEntries[iCount].mapFile = new String(data, readPos, iLength);
  readPos += iLength;
iLength = MathUtil.readInt(data, readPos);
  readPos += 4;
  GameView.mapEntries[iCount].soundFile = new String(data, readPos, iLength);
  readPos += iLength;
  // Five 4-byte ints close each entry without being stored. Stepping over them puts readPos at the
  // next entry's name length.
  for (int jCount = 0; jCount < 5; jCount++) {
    readPos += 4;
  }
}
	}
	
}
