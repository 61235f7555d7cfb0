/*
 * Turns the server's JSON replies to login-related requests into client state. dispatch chooses a
 * handler by request type; a login reply first yields a result code, and code 1 then runs 28
 * section parsers in a fixed order that write into the shared save data, GameView statics and this
 * object's id arrays. Uids read by one parser are resolved by a later one, through the find
 * methods, into positions in actionList or effectList, so the item and card lists must be filled
 * before the sections that look them up. Each section parser catches and prints its own exception,
 * so one bad section leaves its fields as they were and the rest still run.
 */
package com.obreto.ms.kr.network;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.ByteReader;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.SkillTables;
import com.obreto.ms.battle.UnitData;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.ui.CellTriple;
import com.obreto.ms.kr.ui.LevelData;
import com.obreto.ms.kr.ui.MainMenuScreen;
import com.obreto.ms.kr.ui.WorldMapScreen;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance keeps the id arrays below across replies, and nothing resets them between replies,
 * so a section that fails to load leaves the ids from the previous reply to be resolved again.
 */
public class LoginResponseHandler {

    public static int instanceCount;
    /**
     * Three card uids from the slot section, resolved by findSlotItemIndex into cardSlots. Slot 0
     * starts at -1 and slots 1 and 2 at -100; the finder returns negative ids unchanged, so those
     * values reach cardSlots when the section never loads.
     */
    private long[] slotItemIds;
    /**
     * Three pairs of uids, each resolved by findPairItemIndex into stepTable; the constructor
     * seeds every entry with -1.
     */
    private long[][] pairItemIds;
    /**
     * Four pairs of uids resolved by findGridItemIndex into tileTable. The constructor does not
     * seed them, so they start at zero, and zero counts as an id to look up.
     */
    private long[][] gridItemIds;
    /**
     * Four uids read per route entry and resolved by the public findUnitItemIndex into
     * actionOrders; unseeded, so they start at zero.
     */
    public long[] unitItemIds;
    /**
     * Nine ids of one board entry, reused for every entry. findCellIndex matches them against
     * lastUpdate of effectList items rather than against a uid.
     */
    private long[] cellIds;
    /**
     * Six uids shared by the bonus and special slot parsers; the special parser overwrites what
     * the bonus parser left. Seeded with -1.
     */
    private long[] pieceIds;
    /**
     * playerData is captured from GameView.saveData at construction. The methods below use both
     * names, and the two refer to the same object only while GameView.saveData is not replaced.
     */
    GameView gameContext;
    BattleSettings playerData;

    static {
        instanceCount = 0;
    }

    /**
     * Allocates the id arrays at the fixed sizes that the parsers and finders index without bounds
     * checks, and seeds the negative starting values.
     */
    public LoginResponseHandler(GameView ctx) {
        slotItemIds = new long[3];
        pairItemIds = new long[3][2];
        gridItemIds = new long[4][2];
        unitItemIds = new long[4];
        cellIds = new long[9];
        pieceIds = new long[6];
        gameContext = ctx;
        playerData = GameView.saveData;
        for (int i = 0; i < 3; i++) {
            // Example: if the slot section is missing on the first login, cardSlots ends as {-1,
            // -100, -100}, and no card is locked because negative results are skipped.
            if (i == 0) {
                slotItemIds[i] = -1L;
            } else {
                slotItemIds[i] = -100L;
            }
            pairItemIds[i][0] = -1L;
            pairItemIds[i][1] = -1L;
        }
        // gridItemIds, unitItemIds and cellIds get no seed; only slotItemIds, pairItemIds and
        // pieceIds start negative.
        for (int i2 = 0; i2 < 6; i2++) {
            pieceIds[i2] = -1L;
        }
    }

    /**
     * Runs on this instance's lock, so two replies given to the same handler are processed one
     * after the other. Returns -1 for any unknown request type and for type 301, whose branch
     * never assigns the code; types 12, 15, 16 and 300 always return 1.
     */
    public synchronized int dispatch(JSONObject root, ConfigSnapshot request) {
        int state_code = -1;
        switch (request.type) {
            case 10:
                // The code is -1 when the login section cannot be read at all. If reading fails
                // after the code itself was taken, the code is still returned, so the steps below
                // run on a partly filled account.
                state_code = parseLoginResult(root);
                // Code 1 runs the section parsers; code 2 skips them but still saves and sends the
                // follow-up messages; any other code goes straight to the steps after this block.
                if (state_code == 1 || state_code == 2) {
                    if (state_code == 1) {
                        // The order matters: parseSlotIds must run before parseCardList,
                        // parseItemList before parseBoardStates, and parseCardList before the
                        // bonus, special and route parsers, because the later ones resolve ids
                        // against lists or arrays the earlier ones fill.
                        parseUserInfo(root);
                        parseTextList(root);
                        parseSlotIds(root);
                        parseUnitStats(root);
                        parseTerrainStats(root);
                        parseMapFlags(root);
                        // Appends to effectList without clearing it; the board parser on the next
                        // line looks up positions in this list.
                        parseItemList(root);
                        parseBoardStates(root);
                        parseCharacterSlots(root);
                        // Appends cards to actionList and then resolves the slot, pair and grid
                        // ids read by parseSlotIds against it.
                        parseCardList(root);
                        parseStageStatus(root);
                        parseSettings(root);
                        parseAbilityLevels(root);
                        parseSkillLevels(root);
                        parseEquipLevels(root);
                        parseItemLevels(root);
                        parseUnlockFlags(root);
                        parseGameConfig(root);
                        parseAchievements(root);
                        parseRankTables(root);
                        parseGradeTables(root);
                        parseCheckFlags(root);
                        parseStageRewards(root);
                        parseShopInfo(root);
                        // These parsers read uids and resolve them against the actionList filled
                        // by parseCardList above.
                        parseBonusSlots(root);
                        parseSpecialSlots(root);
                        parseDefaultSlots(root);
                        parseRouteInfo(root);
                        // The pending count is read here after parsing and read again inside the
                        // chat block below, after chat has been reloaded.
                        MessageDialog.pendingCount = GuildChat.loadChatCount(GameView.appContext);
                    }
                    // Saving runs for both codes 1 and 2 after any parsing, so a code 2 reply
                    // saves the few fields parseLoginResult set on top of what was already loaded.
                    BattleSettings.saveEncoded(playerData);
                    // Popup entries are dropped before the follow-up messages are sent.
                    GameView.uiManager.popupStack.entries.clear();
                    PacketSender.sendHeartbeat();
                    NetworkFacade.sendLongEvent(0L);
                    NetworkFacade.sendOrdinal(-1);
                    // Only a code 1 login with a non-empty player name sets this; otherwise the
                    // flag keeps whatever an earlier reply or handler left, since nothing in this
                    // class clears it.
                    if (state_code == 1 && playerData.playerName.length() > 0) {
                        NetworkConstants.reconnecting = true;
                    }
                    // For code 2, each deadline is the server time from parseLoginResult plus the
                    // stored limit; with nowMillis 5000 and timeLimits[0] 60000, timeLimitsB[0]
                    // becomes 65000. Code 1 reads these deadlines from parseSettings instead.
                    if (state_code == 2) {
                        for (int i = 0; i < 3; i++) {
                            GameView.timeLimitsB[i] = GameView.nowMillis + GameView.timeLimits[i];
                        }
                    }
                }
                // Set for every login result, including failures, to the server time plus 10000.
                NetworkWatchdog.pendingActionTime = GameView.nowMillis + 10000;
                // The push, the clear and the chat reload below also run whatever code came back.
                PushSender.pushToToken(GameView.registrationId, 1000, StringTable.lookup("NR_LoginProcess.0"), NetworkConstants.portFromConfig);
                MessageSender.sendClear();
                // The flag may still be true from an earlier reply even when this login failed, so
                // the purchase retry can run after a failed login.
                if (NetworkConstants.reconnecting) {
                    GameView.pmPlusUi.retryUnfinishedPurchase(new ChargeCallback(this));
                }
                // Chat is reloaded, pruned and recounted while holding GuildChat.queueLock, so no
                // other holder of that lock sees the queue between these steps.
                synchronized (GuildChat.queueLock) {
                    GuildChat.loadChat(GameView.appContext, 1);
                    GuildChat.pruneMessages();
                    MessageDialog.pendingCount = GuildChat.loadChatCount(GameView.appContext);
                }
                break;
            case 11:
                // Returns the logout code, or -1 when the reply cannot be read.
                state_code = handleLogout(root);
                break;
            case 12:
                // Type 12 is accepted without reading the reply.
                state_code = 1;
                break;
            case 15:
                // The handler's own code is dropped; the purchase retry below depends only on the
                // reconnecting flag, which the handler sets on code 1.
                handleErrorCode(root);
                if (NetworkConstants.reconnecting) {
                    GameView.pmPlusUi.retryUnfinishedPurchase(new RestoreCallback(this));
                }
                state_code = 1;
                break;
            case 16:
                // The result code only decides whether the name field is reset below; dispatch
                // reports 1 for this type in every case.
                state_code = handleResultCode(root, request);
                if (state_code != 1) {
                    // On any code but 1, including -1 from an unreadable reply, the text in
                    // editTextValues[4] is replaced.
                    GameView.editTextValues[4] = StringTable.lookup("NR_LoginProcess.1");
                }
                state_code = 1;
                break;
            case 120:
                // Returns the retry code or -1; a readable code other than 1 has already shown a
                // message and requested scene 400 inside the handler.
                state_code = handleRetryCode(root);
                break;
            case 300:
                // Type 300 reports 1 whether or not the notice could be read.
                handleServerNotice(root);
                state_code = 1;
                break;
            case 301:
                // state_code stays -1 for this type.
                handleAuthCheck(root);
                break;
        }
        return state_code;
    }

    /**
     * Reads the login section and returns its result code, filling playerData and some GameView
     * statics on the way. Every value is read with a getter that throws when the key is missing,
     * so the first absent field ends the method and leaves the later ones unchanged.
     */
    private int parseLoginResult(JSONObject root) {
        int state_code = -1;
        try {
            JSONObject section = root.getJSONObject(StringTable.lookup("NR_LoginProcess.2"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.3"), section.toString());
            // The code is read before anything else, so it survives a failure in any field that
            // follows.
            state_code = section.getInt(StringTable.lookup("NR_LoginProcess.4"));
            playerData.playerId = section.getLong(StringTable.lookup("NR_LoginProcess.5"));
            // Both seed strings are passed to NativeUtils before the rest of the account is read,
            // so they are in place even when a later field fails.
            NativeUtils.SetNetEncodeSeed(section.getString(StringTable.lookup("NR_LoginProcess.6")));
            NativeUtils.SetNetMissionEncodeSeed(section.getString(StringTable.lookup("NR_LoginProcess.7")));
            // Server time as parsed by ByteReader; dispatch adds to it for the code 2 deadlines.
            GameView.nowMillis = ByteReader.parseValue(section.getString(StringTable.lookup("NR_LoginProcess.8")));
            playerData.name = section.getString(StringTable.lookup("NR_LoginProcess.9"));
            playerData.spawnCount = section.getInt(StringTable.lookup("NR_LoginProcess.10"));
            // A code 2 reply stops here after setting auto; the account fields below keep their
            // previous values.
            if (state_code == 2) {
                playerData.auto = true;
            } else {
                playerData.accountTier = section.getInt(StringTable.lookup("NR_LoginProcess.11"));
                playerData.playerName = section.getString(StringTable.lookup("NR_LoginProcess.12"));
                playerData.gems = section.getInt(StringTable.lookup("NR_LoginProcess.13"));
                playerData.lastHitIndex = section.getInt(StringTable.lookup("NR_LoginProcess.14"));
                playerData.staminaMax = section.getInt(StringTable.lookup("NR_LoginProcess.15"));
                playerData.staminaNow = section.getInt(StringTable.lookup("NR_LoginProcess.16"));
                playerData.skillCooldown = section.getInt(StringTable.lookup("NR_LoginProcess.17"));
                playerData.cookies = section.getInt(StringTable.lookup("NR_LoginProcess.18"));
                playerData.gold = section.getInt(StringTable.lookup("NR_LoginProcess.19"));
                playerData.profileImage = section.getInt(StringTable.lookup("NR_LoginProcess.20"));
                playerData.rewardPoints = section.getInt(StringTable.lookup("NR_LoginProcess.21"));
                playerData.rankPoints = section.getInt(StringTable.lookup("NR_LoginProcess.22"));
                playerData.baseMp = section.getInt(StringTable.lookup("NR_LoginProcess.23"));
                playerData.comboCount = section.getInt(StringTable.lookup("NR_LoginProcess.24"));
                playerData.potions = section.getInt(StringTable.lookup("NR_LoginProcess.25"));
                playerData.scrolls = section.getInt(StringTable.lookup("NR_LoginProcess.26"));
                playerData.defense = section.getInt(StringTable.lookup("NR_LoginProcess.27"));
                playerData.tutorialStep = section.getInt(StringTable.lookup("NR_LoginProcess.28"));
                // Like the server time, these two times arrive as strings and are converted by
                // ByteReader.parseValue rather than read with getLong.
                playerData.turnTimer = ByteReader.parseValue(section.getString(StringTable.lookup("NR_LoginProcess.29")));
                playerData.maxRounds = section.getInt(StringTable.lookup("NR_LoginProcess.30"));
                playerData.searchEndTime = ByteReader.parseValue(section.getString(StringTable.lookup("NR_LoginProcess.31")));
                playerData.evasion = section.getInt(StringTable.lookup("NR_LoginProcess.32"));
                // The three card flags are read into fixed positions 0 to 2 of cardFlags.
                playerData.cardFlags[0] = section.getInt(StringTable.lookup("NR_LoginProcess.33"));
                playerData.cardFlags[1] = section.getInt(StringTable.lookup("NR_LoginProcess.34"));
                playerData.cardFlags[2] = section.getInt(StringTable.lookup("NR_LoginProcess.35"));
                playerData.hitCount = section.getInt(StringTable.lookup("NR_LoginProcess.36"));
                playerData.missCount = section.getInt(StringTable.lookup("NR_LoginProcess.37"));
                playerData.stars = section.getInt(StringTable.lookup("NR_LoginProcess.38"));
                playerData.keys = section.getInt(StringTable.lookup("NR_LoginProcess.39"));
                playerData.crystals = section.getInt(StringTable.lookup("NR_LoginProcess.40"));
                playerData.initialHp = section.getInt(StringTable.lookup("NR_LoginProcess.41"));
                // substring(0, 4) throws on a value shorter than four characters. The catch then
                // skips startTimeMs, remainingTime, pointerRef, pageIndex and the scene flag below.
                if (Integer.parseInt(section.getString(StringTable.lookup("NR_LoginProcess.42")).substring(0, 4)) >= 2018) {
                    // This branch never clears auto: a value whose first four characters parse
                    // below 2018, e.g. 2017, leaves the previous setting; 2018 or more sets it.
                    playerData.auto = true;
                }
                // startTimeMs and remainingTime go to GameView statics and pointerRef to the game
                // view, not to playerData.
                GameView.startTimeMs = section.getLong(StringTable.lookup("NR_LoginProcess.43"));
                GameView.remainingTime = section.getInt(StringTable.lookup("NR_LoginProcess.44"));
                gameContext.pointerRef = section.getInt(StringTable.lookup("NR_LoginProcess.45"));
                playerData.pageIndex = section.getInt(StringTable.lookup("NR_LoginProcess.46"));
                // A value of exactly 1 requests scene 400; any other value leaves the scene alone.
                if (section.getInt(StringTable.lookup("NR_LoginProcess.47")) == 1) {
                    GameView.requestScene(400);
                }
            }
        } catch (Exception exc) {
            // Printed and swallowed; the caller decides what to do from the returned code alone.
            System.err.println(exc);
        }
        return state_code;
    }

    /**
     * Copies a flat object of counters, times and arrays into playerData and several
     * MainMenuScreen statics. A missing key stops the method, so fields after it, including the
     * MainMenuScreen flags at the end, keep their earlier values.
     */
    private void parseUserInfo(JSONObject root) {
        try {
            JSONObject section = root.getJSONObject(StringTable.lookup("NR_LoginProcess.48"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.49"), section.toString());
            playerData.bonusPoints = section.getInt(StringTable.lookup("NR_LoginProcess.50"));
            playerData.seedTime = ByteReader.parseValue(section.getString(StringTable.lookup("NR_LoginProcess.51")));
            playerData.attackPower = section.getInt(StringTable.lookup("NR_LoginProcess.52"));
            playerData.heroIndex = section.getInt(StringTable.lookup("NR_LoginProcess.53"));
            playerData.actionPoints = section.getInt(StringTable.lookup("NR_LoginProcess.54"));
            playerData.itemSlot = section.getInt(StringTable.lookup("NR_LoginProcess.55"));
            playerData.enemyTeam = section.getInt(StringTable.lookup("NR_LoginProcess.56"));
            playerData.escapeCount = section.getInt(StringTable.lookup("NR_LoginProcess.57"));
            // finished is true only when the string equals the table string exactly, as compareTo
            // returns 0; any other value sets it false.
            if (section.getString(StringTable.lookup("NR_LoginProcess.58")).compareTo(StringTable.lookup("NR_LoginProcess.59")) == 0) {
                playerData.finished = true;
            } else {
                playerData.finished = false;
            }
            playerData.shieldValue = section.getInt(StringTable.lookup("NR_LoginProcess.60"));
            playerData.dodgeCount = section.getInt(StringTable.lookup("NR_LoginProcess.61"));
            playerData.lastActionTime = ByteReader.parseValue(section.getString(StringTable.lookup("NR_LoginProcess.62")));
            playerData.buffCount = section.getInt(StringTable.lookup("NR_LoginProcess.63"));
            playerData.debuffCount = section.getInt(StringTable.lookup("NR_LoginProcess.64"));
            playerData.lastSkillTime = ByteReader.parseValue(section.getString(StringTable.lookup("NR_LoginProcess.65")));
            playerData.manaRegen = section.getInt(StringTable.lookup("NR_LoginProcess.66"));
            playerData.hpRegen = section.getInt(StringTable.lookup("NR_LoginProcess.67"));
            playerData.weapons[0] = section.getInt(StringTable.lookup("NR_LoginProcess.68"));
            playerData.weapons[1] = section.getInt(StringTable.lookup("NR_LoginProcess.69"));
            playerData.weapons[2] = section.getInt(StringTable.lookup("NR_LoginProcess.70"));
            // ByteReader.parseArray fills each array in place from one string field, with a second
            // table string as its other argument.
            ByteReader.parseArray(playerData.unitIds, section.getString(StringTable.lookup("NR_LoginProcess.71")), StringTable.lookup("NR_LoginProcess.72"));
            ByteReader.parseArray(playerData.rowCounts, section.getString(StringTable.lookup("NR_LoginProcess.73")), StringTable.lookup("NR_LoginProcess.74"));
            ByteReader.parseArray(playerData.actionCounts, section.getString(StringTable.lookup("NR_LoginProcess.75")), StringTable.lookup("NR_LoginProcess.76"));
            ByteReader.parseArray(playerData.rowOffsets, section.getString(StringTable.lookup("NR_LoginProcess.77")), StringTable.lookup("NR_LoginProcess.78"));
            ByteReader.parseArray(playerData.colOffsets, section.getString(StringTable.lookup("NR_LoginProcess.79")), StringTable.lookup("NR_LoginProcess.80"));
            ByteReader.parseArray(playerData.zoneA, section.getString(StringTable.lookup("NR_LoginProcess.81")), StringTable.lookup("NR_LoginProcess.82"));
            // Integer flags map to booleans: any nonzero value is true, so 2 or -1 also enable it.
            MainMenuScreen.isInviteReady = section.getInt(StringTable.lookup("NR_LoginProcess.83")) != 0;
            MainMenuScreen.isEventHidden = section.getInt(StringTable.lookup("NR_LoginProcess.84")) != 0;
            ByteReader.parseArray(playerData.zoneD, section.getString(StringTable.lookup("NR_LoginProcess.85")), StringTable.lookup("NR_LoginProcess.86"));
            MainMenuScreen.ticketEndTime = ByteReader.parseValue(section.getString(StringTable.lookup("NR_LoginProcess.87")));
            MainMenuScreen.isSeasonEnded = section.getInt(StringTable.lookup("NR_LoginProcess.88")) != 0;
            MainMenuScreen.isTicketActive = section.getInt(StringTable.lookup("NR_LoginProcess.89")) != 0;
        } catch (Exception exc) {
            System.err.println(exc);
        }
    }

    /**
     * Scans a list for entries of type 10 and keeps the text of the last one; with no such entry,
     * message keeps its value.
     */
    private void parseTextList(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.90"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.91"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.getInt(StringTable.lookup("NR_LoginProcess.92")) == 10) {
                    GameView.saveData.message = entry.getString(StringTable.lookup("NR_LoginProcess.93"));
                }
            }
            // Reached only if every entry parsed; any exception skips the stage update.
            LevelData.updateCurrentStage(playerData);
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Reads 17 uids into the slot, pair and grid arrays. The keys are read in the order shown, so
     * a missing key leaves that slot and all after it with values from the constructor or an
     * earlier reply.
     */
    private void parseSlotIds(JSONObject root) {
        try {
            JSONObject section = root.getJSONObject(StringTable.lookup("NR_LoginProcess.94"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.95"), section.toString());
            // getInt results are widened to long here; the finders later compare them with card
            // uids.
            slotItemIds[0] = section.getInt(StringTable.lookup("NR_LoginProcess.96"));
            slotItemIds[1] = section.getInt(StringTable.lookup("NR_LoginProcess.97"));
            slotItemIds[2] = section.getInt(StringTable.lookup("NR_LoginProcess.98"));
            // Pair ids fill column 0 for all three rows before column 1; grid ids below follow the
            // same order.
            pairItemIds[0][0] = section.getInt(StringTable.lookup("NR_LoginProcess.99"));
            pairItemIds[1][0] = section.getInt(StringTable.lookup("NR_LoginProcess.100"));
            pairItemIds[2][0] = section.getInt(StringTable.lookup("NR_LoginProcess.101"));
            pairItemIds[0][1] = section.getInt(StringTable.lookup("NR_LoginProcess.102"));
            pairItemIds[1][1] = section.getInt(StringTable.lookup("NR_LoginProcess.103"));
            pairItemIds[2][1] = section.getInt(StringTable.lookup("NR_LoginProcess.104"));
            gridItemIds[0][0] = section.getInt(StringTable.lookup("NR_LoginProcess.105"));
            gridItemIds[1][0] = section.getInt(StringTable.lookup("NR_LoginProcess.106"));
            gridItemIds[2][0] = section.getInt(StringTable.lookup("NR_LoginProcess.107"));
            gridItemIds[3][0] = section.getInt(StringTable.lookup("NR_LoginProcess.108"));
            gridItemIds[0][1] = section.getInt(StringTable.lookup("NR_LoginProcess.109"));
            gridItemIds[1][1] = section.getInt(StringTable.lookup("NR_LoginProcess.110"));
            gridItemIds[2][1] = section.getInt(StringTable.lookup("NR_LoginProcess.111"));
            gridItemIds[3][1] = section.getInt(StringTable.lookup("NR_LoginProcess.112"));
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Each entry gives a type, a row index and nine ids; the ids are resolved against effectList
     * and stored as a 3 by 3 grid in one of three slot tables.
     */
    private void parseBoardStates(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.113"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.114"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.115"));
                int i3 = entry.getInt(StringTable.lookup("NR_LoginProcess.116"));
                // cellIds is overwritten for every entry, so findCellIndex below always sees the
                // ids of the current entry.
                ByteReader.parseArray(cellIds, entry.getString(StringTable.lookup("NR_LoginProcess.117")), StringTable.lookup("NR_LoginProcess.118"));
                // Types 50, 51 and 52 fill frontSlots, midSlots and backSlots, and mark the
                // matching effect locked, dead or visible. Any other type is ignored, but cellIds
                // has already been overwritten by that entry.
                switch (i2) {
                    case 50:
                        // Cell k goes to row k / 3 and column k % 3; k = 5 lands at [1][2].
                        for (int i4 = 0; i4 < 9; i4++) {
                            GameView.saveData.frontSlots[i3][i4 / 3][i4 % 3] = findCellIndex(i4);
                            // Negative results, whether -1 for an id not found or a negative id
                            // passed through, are stored but mark nothing.
                            if (GameView.saveData.frontSlots[i3][i4 / 3][i4 % 3] >= 0) {
                                GameView.saveData.effectList.get(GameView.saveData.frontSlots[i3][i4 / 3][i4 % 3]).locked = true;
                            }
                        }
                        break;
                    case 51:
                        for (int i5 = 0; i5 < 9; i5++) {
                            GameView.saveData.midSlots[i3][i5 / 3][i5 % 3] = findCellIndex(i5);
                            if (GameView.saveData.midSlots[i3][i5 / 3][i5 % 3] >= 0) {
                                GameView.saveData.effectList.get(GameView.saveData.midSlots[i3][i5 / 3][i5 % 3]).dead = true;
                            }
                        }
                        break;
                    case 52:
                        for (int i6 = 0; i6 < 9; i6++) {
                            GameView.saveData.backSlots[i3][i6 / 3][i6 % 3] = findCellIndex(i6);
                            if (GameView.saveData.backSlots[i3][i6 / 3][i6 % 3] >= 0) {
                                GameView.saveData.effectList.get(GameView.saveData.backSlots[i3][i6 / 3][i6 % 3]).visible = true;
                            }
                        }
                        break;
                }
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Each entry's first value picks the row in directions, bonusTable, armorTable, speedBoost,
     * hitBonus and resistTable; an index outside these arrays throws and skips the rest of the
     * list.
     */
    private void parseUnitStats(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.119"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.120"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.121"));
                playerData.directions[i2] = entry.getInt(StringTable.lookup("NR_LoginProcess.122"));
                playerData.bonusTable[i2][0] = entry.getInt(StringTable.lookup("NR_LoginProcess.123"));
                playerData.bonusTable[i2][1] = entry.getInt(StringTable.lookup("NR_LoginProcess.124"));
                playerData.armorTable[i2][0] = entry.getInt(StringTable.lookup("NR_LoginProcess.125"));
                playerData.armorTable[i2][1] = entry.getInt(StringTable.lookup("NR_LoginProcess.126"));
                playerData.armorTable[i2][2] = entry.getInt(StringTable.lookup("NR_LoginProcess.127"));
                playerData.speedBoost[i2] = entry.getInt(StringTable.lookup("NR_LoginProcess.128"));
                playerData.hitBonus[i2] = entry.getInt(StringTable.lookup("NR_LoginProcess.129"));
                playerData.resistTable[i2][0] = entry.getInt(StringTable.lookup("NR_LoginProcess.130"));
                playerData.resistTable[i2][1] = entry.getInt(StringTable.lookup("NR_LoginProcess.131"));
                playerData.resistTable[i2][2] = entry.getInt(StringTable.lookup("NR_LoginProcess.132"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Fills three star layers per entry, then refreshes the current stage for difficulty 1 and
     * then 0.
     */
    private void parseTerrainStats(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.133"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.134"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.135"));
                int i3 = entry.getInt(StringTable.lookup("NR_LoginProcess.136"));
                // The second key is the middle index and the first key the last index: an entry
                // with values 2 and 7 writes stageStars[k][7][2].
                playerData.stageStars[0][i3][i2] = entry.getInt(StringTable.lookup("NR_LoginProcess.137"));
                playerData.stageStars[1][i3][i2] = entry.getInt(StringTable.lookup("NR_LoginProcess.138"));
                playerData.stageStars[2][i3][i2] = entry.getInt(StringTable.lookup("NR_LoginProcess.139"));
            }
            // The two updates run with difficulty 1 first and 0 last, so WorldMapScreen.difficulty
            // is left at 0.
            WorldMapScreen.difficulty = 1;
            LevelData.updateCurrentStage(playerData);
            WorldMapScreen.difficulty = 0;
            LevelData.updateCurrentStage(playerData);
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Marks each listed position with 1 in moveCost. Nothing here writes 0, so flags set by an
     * earlier reply stay set.
     */
    private void parseMapFlags(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.140"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.141"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.142"));
                int i3 = entry.getInt(StringTable.lookup("NR_LoginProcess.143"));
                int i4 = entry.getInt(StringTable.lookup("NR_LoginProcess.144"));
                // Index order is [second][third][first] of the entry's keys.
                playerData.moveCost[i3][i4][i2] = 1;
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Builds one UnitData per entry and appends it to effectList, which is not cleared here, so
     * calling this twice on the same save data adds the items again.
     */
    private void parseItemList(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.145"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.146"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                UnitData unitData = new UnitData();
                unitData.lastUpdate = entry.getLong(StringTable.lookup("NR_LoginProcess.147"));
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.148"));
                // The packed value splits as base = value % 1000 and count = value / 1000; 3004
                // gives base 4 and count 3.
                unitData.base = i2 % 1000;
                unitData.count = i2 / 1000;
                unitData.bonus = entry.getInt(StringTable.lookup("NR_LoginProcess.149"));
                // Only base 4 has SkillTables.SKILL_COUNT removed from the raw bonus.
                if (unitData.base == 4) {
                    unitData.bonus -= SkillTables.SKILL_COUNT;
                }
                // Stored as hundredths: a raw 150 becomes a scale of 1.5.
                unitData.scale = ((float) entry.getInt(StringTable.lookup("NR_LoginProcess.150"))) / 100.0f;
                unitData.total = entry.getInt(StringTable.lookup("NR_LoginProcess.151"));
                // Called only after every field of the item is set and before the item joins the
                // list.
                UnitData.updateChecksum(unitData);
                playerData.effectList.add(unitData);
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Appends each card whose flag is not 1 to actionList, then resolves the slot, pair and grid
     * ids against that list and flags the matched cards.
     */
    private void parseCardList(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.152"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.153"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                UnitSlot unitSlot = new UnitSlot();
                // An entry whose flag is exactly 1 is skipped and creates no card.
                if (entry.getInt(StringTable.lookup("NR_LoginProcess.154")) != 1) {
                    unitSlot.uid = entry.getLong(StringTable.lookup("NR_LoginProcess.155"));
                    unitSlot.unitType = entry.getInt(StringTable.lookup("NR_LoginProcess.156"));
                    unitSlot.starLevel = entry.getInt(StringTable.lookup("NR_LoginProcess.157"));
                    unitSlot.slotIndex = entry.getInt(StringTable.lookup("NR_LoginProcess.158"));
                    // hasSkill and locked start false; locked may be set again by the slot
                    // resolution below.
                    unitSlot.hasSkill = false;
                    unitSlot.locked = false;
                    unitSlot.grade = entry.getInt(StringTable.lookup("NR_LoginProcess.159"));
                    unitSlot.countLimit = entry.getInt(StringTable.lookup("NR_LoginProcess.160"));
                    String string = entry.getString(StringTable.lookup("NR_LoginProcess.161"));
                    // loadCounts runs only when the string differs from the table string;
                    // otherwise the card keeps its default counts.
                    if (string.compareTo(StringTable.lookup("NR_LoginProcess.162")) != 0) {
                        UnitSlot.loadCounts(string, unitSlot);
                    }
                    // Any positive value marks the card reserved; zero and negatives do not.
                    unitSlot.reserved = entry.getInt(StringTable.lookup("NR_LoginProcess.163")) > 0;
                    unitSlot.bonusA = entry.getInt(StringTable.lookup("NR_LoginProcess.164"));
                    unitSlot.bonusB = entry.getInt(StringTable.lookup("NR_LoginProcess.165"));
                    unitSlot.baseValue = entry.getInt(StringTable.lookup("NR_LoginProcess.166"));
                    unitSlot.extraValue = entry.getInt(StringTable.lookup("NR_LoginProcess.167"));
                    // The unit type's item is loaded before the state is encoded, and the card is
                    // added only after both calls.
                    PacketDispatcher.ensureItemLoaded(unitSlot.unitType);
                    UnitSlot.encodeState(unitSlot);
                    playerData.actionList.add(unitSlot);
                }
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
        // Slot assignments are resolved even when the card list could not be parsed
        for (int i2 = 0; i2 < 3; i2++) {
            // Example: if slotItemIds[1] is 77 and the card with uid 77 sits at position 4,
            // cardSlots[1] becomes 4 and that card is locked; a slot id of -100 stays -100 and
            // locks nothing.
            playerData.cardSlots[i2] = findSlotItemIndex(i2);
            if (playerData.cardSlots[i2] >= 0) {
                playerData.actionList.get(playerData.cardSlots[i2]).locked = true;
            }
        }
        for (int i3 = 0; i3 < 3; i3++) {
            for (int i5 = 0; i5 < 2; i5++) {
                // The pair and grid loops follow the same rule and set dead or
                // visible on the resolved entry.
                playerData.stepTable[i3][i5] = findPairItemIndex(i3, i5);
                if (playerData.stepTable[i3][i5] >= 0) {
                    playerData.actionList.get(playerData.stepTable[i3][i5]).dead = true;
                }
            }
        }
        for (int i4 = 0; i4 < 4; i4++) {
            for (int i5 = 0; i5 < 2; i5++) {
                playerData.tileTable[i4][i5] = findGridItemIndex(i4, i5);
                if (playerData.tileTable[i4][i5] >= 0) {
                    playerData.actionList.get(playerData.tileTable[i4][i5]).visible = true;
                }
            }
        }
    }

    /**
     * Each entry updates one cell of cellGrid, picked by two keys with the second as the row, but
     * only when the incoming level is at least the stored column.
     */
    private void parseStageStatus(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.168"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.169"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.170"));
                int i3 = entry.getInt(StringTable.lookup("NR_LoginProcess.171"));
                int i4 = entry.getInt(StringTable.lookup("NR_LoginProcess.172"));
                CellTriple cellTriple = GameView.saveData.cellGrid[i3][i2];
                // Equal levels overwrite; lower ones are ignored. With stored column 2, an entry
                // at level 1 is skipped and one at level 2 or 3 replaces the cell.
                if (cellTriple.column <= i4) {
                    cellTriple.row = entry.getInt(StringTable.lookup("NR_LoginProcess.173"));
                    cellTriple.column = i4;
                    cellTriple.value = entry.getInt(StringTable.lookup("NR_LoginProcess.174"));
                    // A cell with row 2 at the stage's last level, maxLevel - 1, is stored with
                    // column 3; for maxLevel 5 and level 4 the column becomes 3, so a later entry
                    // at level 3 or 4 still passes the test above.
                    if (cellTriple.row == 2 && cellTriple.column == GameView.stageInfos[i2].maxLevel - 1) {
                        cellTriple.column = 3;
                    }
                }
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Every entry overwrites the same fields, so with several entries the last one wins.
     */
    private void parseSettings(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.175"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.176"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // The three deadlines come from the reply here, unlike the code 2 path in
                // dispatch, which computes them.
                GameView.timeLimitsB[0] = ByteReader.parseValue(entry.getString(StringTable.lookup("NR_LoginProcess.177")));
                GameView.timeLimitsB[1] = ByteReader.parseValue(entry.getString(StringTable.lookup("NR_LoginProcess.178")));
                GameView.timeLimitsB[2] = ByteReader.parseValue(entry.getString(StringTable.lookup("NR_LoginProcess.179")));
                GameView.freeDrawsUsed = entry.getInt(StringTable.lookup("NR_LoginProcess.180"));
                // Eleven state values go to cellStates[0] through [10] in key order.
                playerData.cellStates[0] = entry.getInt(StringTable.lookup("NR_LoginProcess.181"));
                playerData.cellStates[1] = entry.getInt(StringTable.lookup("NR_LoginProcess.182"));
                playerData.cellStates[2] = entry.getInt(StringTable.lookup("NR_LoginProcess.183"));
                playerData.cellStates[3] = entry.getInt(StringTable.lookup("NR_LoginProcess.184"));
                playerData.cellStates[4] = entry.getInt(StringTable.lookup("NR_LoginProcess.185"));
                playerData.cellStates[5] = entry.getInt(StringTable.lookup("NR_LoginProcess.186"));
                playerData.cellStates[6] = entry.getInt(StringTable.lookup("NR_LoginProcess.187"));
                playerData.cellStates[7] = entry.getInt(StringTable.lookup("NR_LoginProcess.188"));
                playerData.cellStates[8] = entry.getInt(StringTable.lookup("NR_LoginProcess.189"));
                playerData.cellStates[9] = entry.getInt(StringTable.lookup("NR_LoginProcess.190"));
                playerData.cellStates[10] = entry.getInt(StringTable.lookup("NR_LoginProcess.191"));
                playerData.tickets = entry.getInt(StringTable.lookup("NR_LoginProcess.192"));
                playerData.lastDamage = entry.getInt(StringTable.lookup("NR_LoginProcess.193"));
                playerData.energy = entry.getInt(StringTable.lookup("NR_LoginProcess.194"));
                // energy is capped at 3000. Lower values, including negative ones, pass
                // through unchanged.
                if (playerData.energy > 3000) {
                    playerData.energy = 3000;
                }
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Like parseSettings, each entry overwrites the same fields and the last one wins. laneValues
     * is filled through playerData, the other fields through GameView.saveData.
     */
    private void parseShopInfo(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.195"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.196"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                GameView.saveData.claimCount = entry.getInt(StringTable.lookup("NR_LoginProcess.197"));
                GameView.saveData.freeClaims = entry.getInt(StringTable.lookup("NR_LoginProcess.198"));
                GameView.saveData.createdTime = ByteReader.parseValue(entry.getString(StringTable.lookup("NR_LoginProcess.199")));
                GameView.saveData.critMultiplier = entry.getInt(StringTable.lookup("NR_LoginProcess.200"));
                ByteReader.parseArray(playerData.laneValues, entry.getString(StringTable.lookup("NR_LoginProcess.201")), StringTable.lookup("NR_LoginProcess.202"));
                GameView.saveData.cooldownUntil = ByteReader.parseValue(entry.getString(StringTable.lookup("NR_LoginProcess.203")));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * For each entry, reads six uids under keys ending in 1 to 6, resolves each against actionList
     * into bonusSlots, and freezes the matched card.
     */
    private void parseBonusSlots(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.204"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.205"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                for (int i2 = 0; i2 < 6; i2++) {
                    // Key suffixes run from 1 to 6, while pieceIds is indexed from 0.
                    pieceIds[i2] = entry.getLong(new StringBuilder(String.valueOf(StringTable.lookup("NR_LoginProcess.206"))).append(i2 + 1).toString());
                    // Resolution happens right after each read, so a missing key leaves the later
                    // bonusSlots with their earlier values.
                    GameView.saveData.bonusSlots[i2] = findPieceIndex(i2);
                    if (GameView.saveData.bonusSlots[i2] >= 0) {
                        GameView.saveData.actionList.get(GameView.saveData.bonusSlots[i2]).frozen = true;
                    }
                }
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Same steps as parseBonusSlots with a different key prefix, writing specialSlots; it
     * overwrites the pieceIds the bonus parser left.
     */
    private void parseSpecialSlots(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.207"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.208"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                for (int i2 = 0; i2 < 6; i2++) {
                    pieceIds[i2] = entry.getLong(new StringBuilder(String.valueOf(StringTable.lookup("NR_LoginProcess.209"))).append(i2 + 1).toString());
                    GameView.saveData.specialSlots[i2] = findPieceIndex(i2);
                    if (GameView.saveData.specialSlots[i2] >= 0) {
                        GameView.saveData.actionList.get(GameView.saveData.specialSlots[i2]).frozen = true;
                    }
                }
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * The first key picks the GameView.characterSlots element; four stats and a rank are copied
     * into it.
     */
    private void parseCharacterSlots(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.210"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.211"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.212"));
                GameView.characterSlots[i2].stats[0] = entry.getInt(StringTable.lookup("NR_LoginProcess.213"));
                GameView.characterSlots[i2].stats[1] = entry.getInt(StringTable.lookup("NR_LoginProcess.214"));
                GameView.characterSlots[i2].stats[2] = entry.getInt(StringTable.lookup("NR_LoginProcess.215"));
                GameView.characterSlots[i2].stats[3] = entry.getInt(StringTable.lookup("NR_LoginProcess.216"));
                GameView.characterSlots[i2].rank = entry.getInt(StringTable.lookup("NR_LoginProcess.217"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Copies level and count into GameView.skillSlots at the index from the first key.
     */
    private void parseAbilityLevels(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.218"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.219"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.220"));
                GameView.skillSlots[i2].level = entry.getInt(StringTable.lookup("NR_LoginProcess.221"));
                GameView.skillSlots[i2].count = entry.getInt(StringTable.lookup("NR_LoginProcess.222"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Same pattern, writing GameView.runeSlots.
     */
    private void parseSkillLevels(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.223"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.224"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.225"));
                GameView.runeSlots[i2].level = entry.getInt(StringTable.lookup("NR_LoginProcess.226"));
                GameView.runeSlots[i2].count = entry.getInt(StringTable.lookup("NR_LoginProcess.227"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Same pattern, writing GameView.equipSlots.
     */
    private void parseEquipLevels(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.228"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.229"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.230"));
                GameView.equipSlots[i2].level = entry.getInt(StringTable.lookup("NR_LoginProcess.231"));
                GameView.equipSlots[i2].count = entry.getInt(StringTable.lookup("NR_LoginProcess.232"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Same pattern for GameView.chapterSlots, but the index in the reply counts from 1.
     */
    private void parseItemLevels(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.233"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.234"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Key 1 maps to chapterSlots[0]; a key of 0 gives -1, which throws and ends the
                // loop.
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.235")) - 1;
                GameView.chapterSlots[i2].level = entry.getInt(StringTable.lookup("NR_LoginProcess.236"));
                GameView.chapterSlots[i2].count = entry.getInt(StringTable.lookup("NR_LoginProcess.237"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Sets unlockFlags to 1 at each listed index; it never writes 0.
     */
    private void parseUnlockFlags(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.238"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.239"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                GameView.saveData.unlockFlags[entries.getJSONObject(i).getInt(StringTable.lookup("NR_LoginProcess.240"))] = 1;
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Reads one object into GameView.loginState, plus totalDamage into the save data. A missing
     * key stops the method, so only the fields before it are updated.
     */
    private void parseGameConfig(JSONObject root) {
        try {
            JSONObject cfg = root.getJSONObject(StringTable.lookup("NR_LoginProcess.241"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.242"), cfg.toString());
            GameView.loginState.guildId = cfg.getLong(StringTable.lookup("NR_LoginProcess.243"));
            GameView.loginState.levelA = cfg.getInt(StringTable.lookup("NR_LoginProcess.244"));
            GameView.loginState.levelB = cfg.getInt(StringTable.lookup("NR_LoginProcess.245"));
            GameView.loginState.levelC = cfg.getInt(StringTable.lookup("NR_LoginProcess.246"));
            GameView.loginState.levelD = cfg.getInt(StringTable.lookup("NR_LoginProcess.247"));
            GameView.loginState.levelE = cfg.getInt(StringTable.lookup("NR_LoginProcess.248"));
            GameView.saveData.totalDamage = cfg.getInt(StringTable.lookup("NR_LoginProcess.249"));
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Copies one value per entry into itemFlags at the entry's index.
     */
    private void parseAchievements(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.250"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.251"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.252"));
                GameView.saveData.itemFlags[i2] = entry.getInt(StringTable.lookup("NR_LoginProcess.253"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * The type key is offset by 50: type 51 writes row 1, and a type below 50 gives a negative
     * index, which throws and ends the loop.
     */
    private void parseRankTables(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.254"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.255"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.256"));
                int i3 = entry.getInt(StringTable.lookup("NR_LoginProcess.257"));
                GameView.saveData.unitLayout[i2 - 50][i3] = entry.getInt(StringTable.lookup("NR_LoginProcess.258"));
                GameView.saveData.unitOrder[i2 - 50][i3] = entry.getInt(StringTable.lookup("NR_LoginProcess.259"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Reads five values per entry into a scratch array and copies them into the gridLayout row at
     * the entry's index.
     */
    private void parseGradeTables(JSONObject root) {
        // The scratch array is created once and reused for every entry.
        int[] iArr = new int[5];
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.260"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.261"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.262"));
                ByteReader.parseArray(iArr, entry.getString(StringTable.lookup("NR_LoginProcess.263")), StringTable.lookup("NR_LoginProcess.264"));
                GameView.saveData.gridLayout[i2][0] = iArr[0];
                GameView.saveData.gridLayout[i2][1] = iArr[1];
                GameView.saveData.gridLayout[i2][2] = iArr[2];
                GameView.saveData.gridLayout[i2][3] = iArr[3];
                GameView.saveData.gridLayout[i2][4] = iArr[4];
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * For entries not matching the table string, sets the cleared flag of GameView.flaggedItems at
     * the entry's index.
     */
    private void parseCheckFlags(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.265"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.266"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                int i2 = entry.getInt(StringTable.lookup("NR_LoginProcess.267"));
                // optString does not throw when the key is missing, so such an entry is still
                // compared and may be processed.
                if (!entry.optString(StringTable.lookup("NR_LoginProcess.268")).equals(StringTable.lookup("NR_LoginProcess.269"))) {
                    if (entry.getInt(StringTable.lookup("NR_LoginProcess.270")) == 1) {
                        // cleared is true only for a value of exactly 1. Any other value clears
                        // it.
                        GameView.flaggedItems[i2].cleared = true;
                    } else {
                        GameView.flaggedItems[i2].cleared = false;
                    }
                }
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Resets the six fade steps to -1 before reading, so they stay cleared even when the list is
     * missing. Each entry overwrites fadeSteps, fadeIndex and pointerMode, so the last entry wins.
     */
    private void parseStageRewards(JSONObject root) {
        int parseArray = 0;
        for (int i = 0; i < 6; i++) {
            gameContext.fadeSteps[i] = -1;
        }
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.271"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.272"), entries.toString());
            for (int i2 = 0; i2 < entries.length(); i2++) {
                JSONObject entry = entries.getJSONObject(i2);
                String string = entry.getString(StringTable.lookup("NR_LoginProcess.273"));
                // The code uses the return value as the number of steps written, which later picks
                // the last one.
                parseArray = ByteReader.parseArray(gameContext.fadeSteps, string, StringTable.lookup("NR_LoginProcess.274"));
                gameContext.fadeIndex = entry.getInt(StringTable.lookup("NR_LoginProcess.275"));
                gameContext.pointerMode = entry.getInt(StringTable.lookup("NR_LoginProcess.276"));
            }
            // The last parsed step becomes the pending pointer and is cleared from the list
            gameContext.pendingPointer = gameContext.fadeSteps[parseArray - 1];
            int[] iArr = gameContext.fadeSteps;
            int i3 = parseArray - 1;
            iArr[i3] = -1;
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Each entry overwrites the three action indices; the last entry wins.
     */
    private void parseDefaultSlots(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.277"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.278"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                GameView.saveData.actionIndices[0] = entry.getInt(StringTable.lookup("NR_LoginProcess.279"));
                GameView.saveData.actionIndices[1] = entry.getInt(StringTable.lookup("NR_LoginProcess.280"));
                GameView.saveData.actionIndices[2] = entry.getInt(StringTable.lookup("NR_LoginProcess.281"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * For each entry, reads four uids under keys ending in 0 to 3, resolves them against
     * actionList into actionOrders and stuns the matched cards, then reads the pending count and
     * three action levels.
     */
    private void parseRouteInfo(JSONObject root) {
        try {
            JSONArray entries = root.getJSONArray(StringTable.lookup("NR_LoginProcess.282"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.283"), entries.toString());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                for (int i2 = 0; i2 < 4; i2++) {
                    // Unlike the bonus and special slots, these key suffixes start at 0.
                    unitItemIds[i2] = entry.getLong(new StringBuilder(String.valueOf(StringTable.lookup("NR_LoginProcess.284"))).append(i2).toString());
                    GameView.saveData.actionOrders[i2] = findUnitItemIndex(i2);
                    // Negative results leave every card's stunned flag untouched.
                    if (GameView.saveData.actionOrders[i2] >= 0) {
                        GameView.saveData.actionList.get(GameView.saveData.actionOrders[i2]).stunned = true;
                    }
                }
                // Read only after all four uids resolved, so a missing uid key skips these fields.
                GameView.saveData.pendingCount = entry.getInt(StringTable.lookup("NR_LoginProcess.285"));
                GameView.saveData.actionLevels[0] = entry.getInt(StringTable.lookup("NR_LoginProcess.286"));
                GameView.saveData.actionLevels[1] = entry.getInt(StringTable.lookup("NR_LoginProcess.287"));
                GameView.saveData.actionLevels[2] = entry.getInt(StringTable.lookup("NR_LoginProcess.288"));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
    }

    /**
     * Returns the logout code; code 1 starts logoutWithSNS on GameView.pmPlusUi with a
     * LoginCallback bound to this handler.
     */
    private int handleLogout(JSONObject root) {
        int i = -1;
        try {
            JSONObject section = root.getJSONObject(StringTable.lookup("NR_LoginProcess.289"));
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.290"), section.toString());
            i = section.getInt(StringTable.lookup("NR_LoginProcess.291"));
            if (i == 1) {
                GameView.pmPlusUi.logoutWithSNS(GameView.activityRef, new LoginCallback(this));
            }
        } catch (Exception jSONException) {
            System.err.println(jSONException);
        }
        return i;
    }

    /**
     * Shows a message or records the registered nickname, depending on language and code.
     * Languages 0 and 1 react the same way with their own strings; any other language, and any
     * code but -21, -20, -19 and 1, does nothing.
     */
    private void handleErrorCode(JSONObject root) {
        try {
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.294"), root.toString());
            // Unlike the section parsers, an exception here is swallowed without printing.
            int i = root.getJSONObject(StringTable.lookup("NR_LoginProcess.295")).getInt(StringTable.lookup("NR_LoginProcess.296"));
            switch (GameView.language) {
                case 0:
                    switch (i) {
                        case -21:
                            // -21 and -19 show with a second argument of 1, -20 with 0.
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.299"), 1);
                            return;
                        case -20:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.298"), 0);
                            return;
                        case -19:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.297"), 1);
                            return;
                        case 1:
                            // Code 1 moves the typed name from editTextValues[0] into playerData,
                            // replaces the field text and sets reconnecting, which lets dispatch
                            // retry purchases.
                            GameView.nicknameRegistered = true;
                            playerData.playerName = GameView.editTextValues[0];
                            GameView.editTextValues[0] = StringTable.lookup("NR_LoginProcess.300");
                            NetworkConstants.reconnecting = true;
                            return;
                        default:
                            return;
                    }
                case 1:
                    switch (i) {
                        case -21:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.303"), 1);
                            return;
                        case -20:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.302"), 0);
                            return;
                        case -19:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.301"), 1);
                            return;
                        case 1:
                            GameView.nicknameRegistered = true;
                            playerData.playerName = GameView.editTextValues[0];
                            GameView.editTextValues[0] = StringTable.lookup("NR_LoginProcess.304");
                            NetworkConstants.reconnecting = true;
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        } catch (Exception jSONException) {
        }
    }

    /**
     * Stores the cookie and marks server info received, then clears the pending flag whatever
     * happened.
     */
    private void handleServerNotice(JSONObject root) {
        try {
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.305"), root.toString());
            JSONObject section = root.getJSONObject(StringTable.lookup("NR_LoginProcess.306"));
            // The value is discarded, but a missing key still throws and skips the two assignments
            // after it.
            section.getInt(StringTable.lookup("NR_LoginProcess.307"));
            GameView.xigncodeCookie = section.getString(StringTable.lookup("NR_LoginProcess.308"));
            GameView.serverInfoReceived = true;
        } catch (Exception jSONException) {
        }
        // Outside the try, so the pending flag is cleared even when the notice could not be read.
        GameView.serverInfoPending = false;
    }

    /**
     * Requests scene 10000 only when the boolean is false; a missing or unreadable value changes
     * nothing.
     */
    private void handleAuthCheck(JSONObject root) {
        try {
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.309"), root.toString());
            if (!root.getJSONObject(StringTable.lookup("NR_LoginProcess.310")).getBoolean(StringTable.lookup("NR_LoginProcess.311"))) {
                GameView.requestScene(10000);
            }
        } catch (Exception jSONException) {
        }
    }

    /**
     * A readable code other than 1 shows a message for languages 0 and 1 and requests scene 400
     * for every language; an unreadable reply returns -1 and does neither.
     */
    private int handleRetryCode(JSONObject root) {
        int i = -1;
        try {
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.312"), root.toString());
            i = root.getJSONObject(StringTable.lookup("NR_LoginProcess.313")).getInt(StringTable.lookup("NR_LoginProcess.314"));
            if (i != 1) {
                switch (GameView.language) {
                    case 0:
                        MessageDialog.show(StringTable.lookup("NR_LoginProcess.315"), 1);
                        break;
                    case 1:
                        MessageDialog.show(StringTable.lookup("NR_LoginProcess.316"), 1);
                        break;
                }
                GameView.requestScene(400);
            }
        } catch (Exception jSONException) {
        }
        return i;
    }

    /**
     * Shows a message or applies a name change, depending on language and code, and returns the
     * code or -1 if unreadable. The -21, -20 and -19 cases match handleErrorCode, each language
     * with its own strings.
     */
    private int handleResultCode(JSONObject root, ConfigSnapshot requestCode) {
        int i = -1;
        try {
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.317"), root.toString());
            JSONObject section = root.getJSONObject(StringTable.lookup("NR_LoginProcess.318"));
            i = section.getInt(StringTable.lookup("NR_LoginProcess.319"));
            switch (GameView.language) {
                case 0:
                    switch (i) {
                        case -21:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.322"), 1);
                            break;
                        case -20:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.321"), 0);
                            break;
                        case -19:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.320"), 1);
                            break;
                        // Mode 0 takes the name from editTextValues[4], the limit from the request
                        // and gems from the response, then closes the popup that asked. Mode
                        // 1 only uses editTextValues[0].
                        case 1:
                            GameView.nicknameRegistered = true;
                            playerData.playerName = GameView.editTextValues[4];
                            playerData.profileImage = requestCode.limit;
                            // gems is read after the name and image are set, so a missing gems key
                            // leaves those two changed and skips the rest of this case, including
                            // reconnecting.
                            playerData.gems = section.getInt(StringTable.lookup("NR_LoginProcess.323"));
                            GameView.editTextValues[4] = StringTable.lookup("NR_LoginProcess.324");
                            GameView.uiManager.screenSelector.select(-1);
                            NetworkConstants.reconnecting = true;
                            break;
                    }
                    break;
                case 1:
                    switch (i) {
                        case -21:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.327"), 1);
                            break;
                        case -20:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.326"), 0);
                            break;
                        case -19:
                            MessageDialog.show(StringTable.lookup("NR_LoginProcess.325"), 1);
                            break;
                        case 1:
                            GameView.nicknameRegistered = true;
                            playerData.playerName = GameView.editTextValues[0];
                            GameView.editTextValues[0] = StringTable.lookup("NR_LoginProcess.328");
                            NetworkConstants.reconnecting = true;
                            break;
                    }
                    break;
            }
        } catch (Exception jSONException) {
        }
        return i;
    }

    /**
     * Reads just the result code from a reply, returning -1 on any failure; it shows nothing and
     * changes no state besides passing the reply to sendMessage.
     */
    private int readResultCode(JSONObject root) {
        int i = -1;
        try {
            NetworkConstants.sendMessage(StringTable.lookup("NR_LoginProcess.329"), root.toString());
            i = root.getJSONObject(StringTable.lookup("NR_LoginProcess.330")).getInt(StringTable.lookup("NR_LoginProcess.331"));
        } catch (Exception jSONException) {
        }
        return i;
    }

    /**
     * Returns the actionList position of the first card whose uid equals the slot id, or -1 if
     * none. A negative id skips the search and is returned as is, so -100 comes back as -100 and a
     * -1 seed cannot be told apart from not found.
     */
    private int findSlotItemIndex(int i) {
        int i2 = 0;
        if (slotItemIds[i] >= 0) {
            while (i2 < playerData.actionList.size()) {
                if (playerData.actionList.get(i2).uid == slotItemIds[i]) {
                    return i2;
                }
                i2++;
            }
            return -1;
        }
        return (int) slotItemIds[i];
    }

    /**
     * Same search over actionList for a piece id; duplicated uids resolve to the first match.
     */
    private int findPieceIndex(int i) {
        int i2 = 0;
        if (pieceIds[i] >= 0) {
            while (i2 < playerData.actionList.size()) {
                if (playerData.actionList.get(i2).uid == pieceIds[i]) {
                    return i2;
                }
                i2++;
            }
            return -1;
        }
        return (int) pieceIds[i];
    }

    /**
     * Same search for pair ids; the -1 seed returns -1 without scanning.
     */
    private int findPairItemIndex(int i, int i2) {
        int i3 = 0;
        if (pairItemIds[i][i2] >= 0) {
            while (i3 < playerData.actionList.size()) {
                if (playerData.actionList.get(i3).uid == pairItemIds[i][i2]) {
                    return i3;
                }
                i3++;
            }
            return -1;
        }
        return (int) pairItemIds[i][i2];
    }

    /**
     * Same search for grid ids; their zero default is searched for like any other id.
     */
    private int findGridItemIndex(int i, int i2) {
        int i3 = 0;
        if (gridItemIds[i][i2] >= 0) {
            while (i3 < playerData.actionList.size()) {
                if (playerData.actionList.get(i3).uid == gridItemIds[i][i2]) {
                    return i3;
                }
                i3++;
            }
            return -1;
        }
        return (int) gridItemIds[i][i2];
    }

    /**
     * Public counterpart for route ids, with the same rules: first match, -1 when absent, negative
     * ids passed through.
     */
    public int findUnitItemIndex(int i) {
        int i2 = 0;
        if (unitItemIds[i] >= 0) {
            while (i2 < playerData.actionList.size()) {
                if (playerData.actionList.get(i2).uid == unitItemIds[i]) {
                    return i2;
                }
                i2++;
            }
            return -1;
        }
        return (int) unitItemIds[i];
    }

    /**
     * Searches effectList rather than actionList and matches lastUpdate, returning the first
     * position with an equal value, -1 if none, or a negative id unchanged.
     */
    private int findCellIndex(int i) {
        int i2 = 0;
        if (cellIds[i] >= 0) {
            while (i2 < playerData.effectList.size()) {
                if (playerData.effectList.get(i2).lastUpdate == cellIds[i]) {
                    return i2;
                }
                i2++;
            }
            return -1;
        }
        return (int) cellIds[i];
    }
}
