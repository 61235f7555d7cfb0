/*
 * Routes each server reply, a JSON object paired with the ConfigSnapshot of the request it
 * answers, to a handler picked by the request's type, and returns that handler's result code.
 * Every handler reads a nested object under a key from StringTable and takes its integer result
 * code. On a code of 1 it copies fields into shared game, guild, battle and UI state, and often
 * sends follow-up requests through PacketSender, NetworkFacade or GuildChat. Some replies also
 * advance LoginResponseHandler.instanceCount through a fixed order of login steps, so each next
 * login request goes out only after the reply before it has arrived. Every handler catches and
 * prints its own exceptions, so a parse failure returns -1, or whatever code was read before the
 * failure.
 */
package com.obreto.ms.kr.network;

import com.landetix.nativeengine.NativeUtils;
import com.obreto.ms.battle.BattleField;
import com.obreto.ms.battle.BattleScreen;
import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.SlotDataStore;
import com.obreto.ms.battle.Squad;
import com.obreto.ms.battle.UnitSlot;
import com.obreto.ms.kr.battle.BattleScene2;
import com.obreto.ms.kr.data.GameTableData;
import com.obreto.ms.kr.data.RaidScreen;
import com.obreto.ms.kr.battle7.BattleHelper;
import com.obreto.ms.kr.ui.BattleState;
import com.obreto.ms.kr.ui.CandidateEntry;
import com.obreto.ms.kr.ui.DialogRenderer;
import com.obreto.ms.kr.ui.GuildScreen;
import com.obreto.ms.kr.ui.HealthMenu;
import com.obreto.ms.kr.ui.MemberEntry;
import com.obreto.ms.kr.ui.MissionSlot;
import com.obreto.ms.kr.ui.PartyData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from pendingAction, no reply data is kept here. Results land in shared objects and in
 * static fields of GameView, GuildScreen, BattleState, BattleScreen, NetworkState and others,
 * where the UI reads them later.
 */
public class ResponseHandler {
    GameView game;
    /**
     * Set from GameView.saveData at construction. Handlers mix this field with GameView.saveData
     * itself, so both must name the same object for their writes to meet.
     */
    BattleSettings playerData;
    /**
     * Set from GameView.loginState at construction and used as the player's own guild (req.rank 0)
     * in loadGuildInfo and onGuildMembersUpdate. Most other handlers write GameView.loginState
     * directly.
     */
    PartyData guildData;
    /**
     * Tells loadGuildInfo which request led to the guild info it is handling: 0 after
     * onGuildEnter, 1 after onGuildJoin, and -1 when neither is pending. loadGuildInfo resets it
     * to -1 on every successful reply.
     */
    private int pendingAction;
    private final int invalidValue = -1;
    private final int zeroValue = 0;
    private final int oneValue = 1;

    public ResponseHandler(GameView g) {
        this.game = g;
        this.playerData = GameView.saveData;
        this.guildData = GameView.loginState;
        // Starts at -1, so a guild info reply that arrives before any enter or join only refreshes
        // data and schedules no screen change.
        this.pendingAction = -1;
    }

    /**
     * Synchronized, so replies handled through one instance never interleave, and pendingAction
     * and the login counter see one reply at a time. A type that is not listed changes no state
     * and returns -1. The code returned is always the handler's, even for types whose case also
     * sends requests or moves the login counter.
     */
    public synchronized int dispatchResponse(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;
        switch (req.type) {
            case  60000: resultCode = onGuildEnter        (json);       break;
            case  60010: resultCode = loadGuildList         (json);       break;
            case  60030: resultCode = onGuildJoin         (json);       break;
            case  60040: resultCode = onGuildKick         (json, req);    break;
            case  60050: resultCode = onGuildReward      (json, req); break;
            case  60060: resultCode = onGuildReset              (json);        break;
            case  60070: resultCode = onGuildBaseUpdate    (json); break;
            case  60080: resultCode = loadGuildMembers         (json);        break;
            case  60090: resultCode = onGuildGoldUpdate      (json);  break;
            case  60091: resultCode = onGoldAdjust        (json);  break;
            case  60100: resultCode = onGuildSettingsUpdate  (json);break;
            case 603: resultCode = onGuildMembersUpdate       (json, req);
                        // GuildScreen.guildDirty is set by onGuildRosterUpdate (type 606). While
                        // it is true, this follow-up sendCode(0) is skipped after a members
                        // update.
                        if (!GuildScreen.guildDirty) {
                            PacketSender.sendCode(0);
                        }
                        // advance the login sequence step
                        if (LoginResponseHandler.instanceCount == 5) {
                            // Only a player with a positive guild id gets the resume and finish
                            // requests. The counter still moves from 5 to 6 without them, whatever
                            // the reply's result code was.
                            if (GameView.loginState.guildId > 0L) {
                                PacketSender.sendResume();
                                PacketSender.sendFinish();
                            }
                            LoginResponseHandler.instanceCount = 6;
                        }
                        break;
            case 602: resultCode = onServerTimeSync           (json);          break;
            // Input is unlocked before the handler runs, so a failed or unreadable login reply
            // unlocks it too.
            case 601: MessageDialog.inputLocked = false;
                resultCode = onLoginAccept             (json);          break;
            case 608: resultCode = onGuildPositionUpdate          (json, req); break;
            case 606: resultCode = onGuildRosterUpdate        (json, req);       break;
            case 605: resultCode = onGuildRankUpdate         (json, req);        break;
            case 607: resultCode = onGuildMaxUpdate        (json);          break;
            case 604: resultCode = onGuildEventStart          (json);    break;
            // Notice replies move the login counter from 6 to 7, and a guild member also sends its
            // guild id at that point. Any other counter value is left alone, and the step does not
            // depend on the notice's result code.
            case 80000: resultCode = onNoticeUpdate(json, req);          if (LoginResponseHandler.instanceCount == 6) {
                            if (GameView.loginState.guildId > 0L) {
                                PacketSender.sendLong(GameView.loginState.guildId);
                            }
                            LoginResponseHandler.instanceCount = 7;
                        }
                        break;

            case 80001: resultCode = onBattleResult     (json, req); break;
            case 80002: resultCode = onUnitPlaced              (json, req);        break;
            case 80003: resultCode = onUnitUnplaced      (json, req); break;
            case 80004: resultCode = onUnitCompleted             (json, req);        break;
            case 80005: resultCode = onUnitLevelUp           (json, req);        break;
            case 80006: resultCode = onInfoUpdate        (json, req); break;
            // Guild info replies of all four types go through loadGuildInfo. The first one seen
            // while the counter is 4 moves it to 5 and, for a player with a guild id, requests
            // index 0.
            case 60020:
            case 80007:
            case 80008:
            case 80009: resultCode = loadGuildInfo         (json, req); if (LoginResponseHandler.instanceCount == 4) {
                            if (GameView.loginState.guildId > 0L) {
                                PacketSender.sendIndex(0);
                            }
                            LoginResponseHandler.instanceCount = 5;
                        }
                        // The follow-up requests below are sent whatever code loadGuildInfo
                        // returned. Menu indices are 0-based locally and are sent 1-based, so
                        // currentIndex 2 goes out as 3. Type 60020 matches no case here and sends
                        // nothing more.
                        switch (req.type) {
                            case 80007:
                                // The unit comes from actionList at the menu's selectedIndex, and
                                // its tier is sent one lower than the menu holds, so tier 3 is
                                // sent as 2.
                                UnitSlot slot = GameView.saveData.actionList.get(GameView.uiManager.healthMenu.selectedIndex);
                                NetworkFacade.sendMixed((GameView.uiManager.healthMenu.currentIndex + 1), slot.uid, (GameView.uiManager.healthMenu.tier - 1));
                                // Types 80007 and 80008 lock the health menu input after sending.
                                // Type 80009 sends only a query and leaves the lock as it is.
                                HealthMenu.inputLocked = true;
                                break;
                            case 80008:
                                NetworkFacade.sendSlotCommand((GameView.uiManager.healthMenu.currentIndex + 1));
                                HealthMenu.inputLocked = true;
                                break;
                            case 80009:
                                NetworkFacade.sendSlotQuery((GameView.uiManager.healthMenu.currentIndex + 1));
                                break;
                        }
                        break;

            case 80010:
                resultCode = onUnitSlotReset(json, req);
                break;

            // The record reply sets the counter to 8 directly, from any earlier value and whatever
            // its result code.
            case 210: resultCode = onNoticeRecord        (json);
                        LoginResponseHandler.instanceCount = 8;
                        break;
            case 211: resultCode = onCardsUpdate (json);   break;
            case 212: resultCode = onDeckCleared  (json);     break;
            case 213: resultCode = onItemSlotCleared(json);      break;
            case 214: resultCode = onStageCleared   (json);         break;
            case 215: resultCode = onSyncTeam        (json);          break;
            case 216: resultCode = onFlagSet      (json);   break;
            case 217: resultCode = onBonusFlagSet     (json);  break;
            case 218: resultCode = onNoticeText       (json);         break;
            case 219: resultCode = onLoadoutSet         (json, req); break;
            case 220: resultCode = onGroupSet            (json, req);  break;
            case 221: resultCode = onEnergySync     (json);       break;
            case 222: resultCode = onBattleRewards     (json);
                        // The guild id is sent after every rewards reply, even a failed one, and
                        // even when the id is 0.
                        PacketSender.sendLong(GameView.loginState.guildId);
                        break;
            case 223: resultCode = onSoundConfig          (json);     break;
            case 224: resultCode = onMapSync          (json);        break;
            case 225: resultCode = onDispatchList         (json);     break;
        }
        return resultCode;
    }

    /**
     * Handles a successful guild enter. It stores the new guild id and the gold left, then asks for
     * guild info with type 60020. That is a type dispatchResponse routes to loadGuildInfo, which
     * completes the enter through pendingAction 0.
     */
    private int onGuildEnter(JSONObject json) {
        int resultCode = -1;

        try {
            // A missing key makes org.json throw a JSONException. The catch prints it, and
            // resultCode stays -1 unless it was already read. The same holds in every handler
            // below.
            JSONObject guildEnterJson = json.getJSONObject(StringTable.get("NR_GuildProcess.0"));
            // The label and the whole reply text are passed to NetworkConstants.sendMessage before
            // the code is checked, so failed replies are passed on as well.
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.1"), guildEnterJson.toString());

            resultCode = guildEnterJson.getInt(StringTable.get("NR_GuildProcess.2"));
            if (resultCode == 1) {
                guildData.guildId = guildEnterJson.getLong(StringTable.get("NR_GuildProcess.3"));
                playerData.gold = guildEnterJson.getInt(StringTable.get("NR_GuildProcess.4"));
                GuildScreen.guildState = 1;
                // Must be set before the guild info request below goes out, because loadGuildInfo
                // reads it when that reply comes back.
                pendingAction = 0;
                NetworkFacade.sendLongTriple(guildData.guildId, 0, 1, 60020);

                // The eight mission slots are replaced with fresh empty MissionSlot entries, so
                // nothing from the previous guild state stays in them.
                GameView.loginState.slots = null;
                GameView.loginState.slots = new MissionSlot[8];
                for (int i = 0; i < 8; i++) {
                    GameView.loginState.slots[i] = new MissionSlot();
                }
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.5"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Fills NetworkState.pendingHeroes with the listed guilds and raises heroesReady so that the
     * waiting screen can pick the list up.
     */
    private int loadGuildList(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject guildListJson = json.getJSONObject(StringTable.get("NR_GuildProcess.6"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.7"), guildListJson.toString());

            resultCode = guildListJson.getInt(StringTable.get("NR_GuildProcess.8"));
            if (resultCode == 1) {
                JSONArray guildArray = guildListJson.getJSONArray(StringTable.get("NR_GuildProcess.9"));
                // The list is cleared only after the array key has been read, so a reply without
                // the array keeps the old list and leaves the ready flag unchanged.
                NetworkState.pendingHeroes.clear();

                for (int i = 0; i < guildArray.length(); i++) {
                    JSONObject guild = guildArray.getJSONObject(i);
                    CandidateEntry entry = new CandidateEntry();
                    entry.id = guild.getLong(StringTable.get("NR_GuildProcess.10"));
                    entry.name = guild.getString(StringTable.get("NR_GuildProcess.11"));
                    entry.level = guild.getInt(StringTable.get("NR_GuildProcess.12"));
                    entry.memberCount = guild.getInt(StringTable.get("NR_GuildProcess.13"));
                    entry.score = guild.getInt(StringTable.get("NR_GuildProcess.14"));
                    entry.rank = guild.getInt(StringTable.get("NR_GuildProcess.15"));
                    entry.wins = guild.getInt(StringTable.get("NR_GuildProcess.16"));
                    entry.losses = guild.getInt(StringTable.get("NR_GuildProcess.17"));
                    NetworkState.pendingHeroes.add(entry);
                }
                // The ready flag is raised only after every entry has been added. If one entry
                // fails to parse, the flag keeps its earlier value while the list holds the
                // entries read up to that point.
                NetworkState.heroesReady = true;
            } else if (resultCode == -2) {
                NetworkState.pendingHeroes.clear();
                NetworkState.heroesReady = true;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.18"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Fills a PartyData from a guild info reply and then decides which screen comes next. req.rank
     * 0 targets the player's own guild (this.guildData) and also reads the message and member cap
     * fields. Any other rank fills GameView.loginStateB and takes its guildId from req.timestamp.
     */
    private int loadGuildInfo(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject guildInfoJson = json.getJSONObject(StringTable.get("NR_GuildProcess.19"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.20"), guildInfoJson.toString());

            resultCode = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.21"));
            if (resultCode == 1) {
                PartyData guild;
                if (req.rank == 0) {
                    guild = this.guildData;
                } else {
                    guild = GameView.loginStateB;
                }
                guild.text = guildInfoJson.getString(StringTable.get("NR_GuildProcess.24"));
                guild.level = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.25"));
                guild.exp = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.26"));
                guild.state = guildInfoJson.getString(StringTable.get("NR_GuildProcess.27"));
                guild.tier = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.28"));
                guild.attack = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.29"));
                guild.selected = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.30"));
                guild.speed = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.31"));
                guild.magic = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.32"));
                guild.id = guildInfoJson.getLong(StringTable.get("NR_GuildProcess.33"));
                guild.timestamp = guildInfoJson.getLong(StringTable.get("NR_GuildProcess.34"));
                // Two parallel arrays of 50 pair each listed member id with a role. MathUtil
                // splits the two reply strings into them, using a separator taken from
                // StringTable.
                long[] memberIds = new long[50];
                int[] memberRoles = new int[50];
                MathUtil.parseLongs(memberIds, guildInfoJson.getString(StringTable.get("NR_GuildProcess.35")), StringTable.get("NR_GuildProcess.36"));
                MathUtil.parseInts(memberRoles, guildInfoJson.getString(StringTable.get("NR_GuildProcess.37")), StringTable.get("NR_GuildProcess.38"));

                JSONArray memberArray = guildInfoJson.getJSONArray(StringTable.get("NR_GuildProcess.39"));
                // The member list is rebuilt from scratch, so members missing from this reply drop
                // out of it.
                guild.members.clear();
                for (int i = 0; i < memberArray.length(); i++) {
                    JSONObject memberJson = memberArray.getJSONObject(i);
                    MemberEntry member = new MemberEntry();
                    member.id = memberJson.getLong(StringTable.get("NR_GuildProcess.40"));
                    member.role = 0;
                    // Only the first guild.speed parsed pairs are searched. Setting j to
                    // guild.speed ends the loop at the first match. With ids 7 and 9 holding roles
                    // 2 and 1, member 9 gets role 1, and a member not listed keeps role 0.
                    for (int j = 0; j < guild.speed; j++) {
                        if (memberIds[j] == member.id) {
                            member.role = memberRoles[j];
                            j = guild.speed;
                        }
                    }
                    member.name = memberJson.getString(StringTable.get("NR_GuildProcess.41"));
                    member.contribution = memberJson.getInt(StringTable.get("NR_GuildProcess.42"));
                    member.grade = memberJson.getInt(StringTable.get("NR_GuildProcess.43"));
                    // Only the player's own guild has each member's message read. For another
                    // guild that field is skipped, so a reply without it does not fail at this
                    // point.
                    if (req.rank == 0) {
                        member.message = memberJson.getString(StringTable.get("NR_GuildProcess.44"));
                    }
                    member.loginTime = memberJson.getInt(StringTable.get("NR_GuildProcess.45"));
                    guild.members.add(member);
                }
                if (req.rank == 0) {
                    this.guildData.memberCap = guildInfoJson.getInt(StringTable.get("NR_GuildProcess.46"));
                }
                // req.slot 1 adds two follow-up requests: index 2 and then code 0.
                if (req.slot == 1) {
                    PacketSender.sendIndex(2);
                    PacketSender.sendCode(0);
                }
                if (req.rank == 0) {
                    // The first successful own-guild reply only lifts config.progress to 4. Only
                    // later replies look at pendingAction: 0 schedules screen 4 with a reload, and
                    // 1 schedules screen 4 with a refresh and a member info notice. With progress
                    // 2 and pendingAction 1, progress becomes 4 and no screen change happens.
                    // pendingAction is still reset below.
                    if (this.game.config.progress < 4) {
                        this.game.config.progress = 4;
                    } else if (this.pendingAction == 0) {
                        GuildScreen.pendingScreen = 4;
                        MessageDialog.pendingReload = true;
                    } else if (this.pendingAction == 1) {
                        GuildScreen.pendingScreen = 4;
                        MessageDialog.pendingRefresh = true;
                        GuildChat.sendMemberInfo();
                    }
                } else {
                    // Another guild's info is shown on screen 2, with its guildId taken from the
                    // request rather than from the reply.
                    guild.guildId = req.timestamp;
                    GuildScreen.pendingScreen = 2;
                }
                // Cleared after every successful reply, so one enter or join is finished by at
                // most one guild info reply.
                this.pendingAction = -1;

                // The squad object is read after the screen has been scheduled. If it is missing,
                // the catch runs with the guild data and the screen change already applied.
                JSONObject squadJson = guildInfoJson.getJSONObject(StringTable.get("NR_GuildProcess.47"));
                int initialSquad = squadJson.getInt(StringTable.get("NR_GuildProcess.48"));
                // The selected battle slot follows the reply only while BattleState.mode is 0.
                if (BattleState.mode == 0) {
                    BattleState.selectedSlot = BattleHelper.findSlotIndex(initialSquad);
                }
            }
            // A code of -74 shows one of two messages, picked by GameView.guildStep. Any step
            // other than 0 or 1 shows nothing.
            if (resultCode == -74) {
                switch (GameView.guildStep) {
                    case 0:
                        MessageDialog.showMessage(StringTable.get("NR_GuildProcess.22"), 1);
                        break;
                    case 1:
                        MessageDialog.showMessage(StringTable.get("NR_GuildProcess.23"), 1);
                        break;
                }
            }
        } catch (Exception e2) {
            // A parse failure still lifts progress to at least 4, just as the first successful
            // reply would.
            if (this.game.config.progress < 4) {
                this.game.config.progress = 4;
            }
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.49"))).append(e2).toString());
        }
        return resultCode;
    }

    /**
     * Stores the joined guild id, sets pendingAction to 1 and asks for that guild's info as type
     * 60020. loadGuildInfo then finishes the join through its refresh branch.
     */
    private int onGuildJoin(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject guildJoinJson = json.getJSONObject(StringTable.get("NR_GuildProcess.50"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.51"), guildJoinJson.toString());

            resultCode = guildJoinJson.getInt(StringTable.get("NR_GuildProcess.52"));
            if (resultCode == 1) {
                guildData.guildId = guildJoinJson.getLong(StringTable.get("NR_GuildProcess.53"));
                this.pendingAction = 1;
                NetworkFacade.sendLongTriple(guildData.guildId, 0, 1, 60020);

                GameView.loginState.slots = null;
                GameView.loginState.slots = new MissionSlot[8];
                for (int i = 0; i < 8; i++) {
                    GameView.loginState.slots[i] = new MissionSlot();
                }
                // After the mission slots are reset, a redo request is sent and pendingSlot is
                // cleared to -1. Neither step happens on a failed join.
                NetworkFacade.requestRedo();
                GameView.saveData.pendingSlot = -1;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.54"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * A successful kick sends a notice with the id from the reply. For req.rank 1 it clears the
     * own guild's id and refreshes status. Any other rank only schedules a return to the
     * previous screen.
     */
    private int onGuildKick(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject guildKickJson = json.getJSONObject(StringTable.get("NR_GuildProcess.55"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.56"), guildKickJson.toString());

            resultCode = guildKickJson.getInt(StringTable.get("NR_GuildProcess.57"));
            if (resultCode == 1) {
                // The id for this notice comes from the reply. onGuildReward instead sends its
                // notice with req.timestamp.
                GuildChat.sendJoinNotice(guildKickJson.getLong(StringTable.get("NR_GuildProcess.58")));
                // pendingSlot is cleared on both branches below.
                GameView.saveData.pendingSlot = -1;
                if (req.rank == 1) {
                    GameView.loginState.guildId = 0L;
                    NetworkFacade.refreshStatus();
                } else {
                    GuildScreen.pendingBack = true;
                }
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.59"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * On success, sends a kick notice for the id carried in req.timestamp and asks the guild
     * screen to close its alert. Nothing beyond the code is read from the reply.
     */
    private int onGuildReward(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject rewardJson = json.getJSONObject(StringTable.get("NR_GuildProcess.60"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.61"), rewardJson.toString());

            resultCode = rewardJson.getInt(StringTable.get("NR_GuildProcess.62"));
            if (resultCode == 1) {
                GuildChat.sendKickNotice(req.timestamp);
                GuildScreen.pendingCloseAlert = true;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.63"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Only the result code is read. A code of 1 sends a leave notice.
     */
    private int onGuildReset(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject resetJson = json.getJSONObject(StringTable.get("NR_GuildProcess.64"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.65"), resetJson.toString());

            resultCode = resetJson.getInt(StringTable.get("NR_GuildProcess.66"));
            if (resultCode == 1) {
                GuildChat.sendLeaveNotice();
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.67"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Writes gold, spawn delay and netHash from the reply, then sets the base flag and
     * GuildScreen.baseUpdated before refreshing the raid button.
     */
    private int onGuildBaseUpdate(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject baseJson = json.getJSONObject(StringTable.get("NR_GuildProcess.68"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.69"), baseJson.toString());

            resultCode = baseJson.getInt(StringTable.get("NR_GuildProcess.70"));
            if (resultCode == 1) {
                playerData.gold = baseJson.getInt(StringTable.get("NR_GuildProcess.71"));
                playerData.spawnDelay = baseJson.getInt(StringTable.get("NR_GuildProcess.72"));
                // netHash holds whatever MathUtil.parseBytes builds from the reply string.
                playerData.netHash = MathUtil.parseBytes(baseJson.getString(StringTable.get("NR_GuildProcess.73")));
                GameView.loginState.baseFlag = 1;
                GuildScreen.baseUpdated = true;
                GameView.uiManager.guildScreen.updateRaidButton();
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.74"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Follows the loadGuildList pattern but fills pendingHeroes2. It also reads the member cap and
     * four GuildScreen rank fields.
     */
    private int loadGuildMembers(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject membersJson = json.getJSONObject(StringTable.get("NR_GuildProcess.75"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.76"), membersJson.toString());

            resultCode = membersJson.getInt(StringTable.get("NR_GuildProcess.77"));
            if (resultCode == 1) {
                // Unlike loadGuildList, this clears the list before the array is read, so a reply
                // without the array leaves the list empty and heroes2Ready untouched.
                NetworkState.pendingHeroes2.clear();
                JSONArray memberArray = membersJson.getJSONArray(StringTable.get("NR_GuildProcess.78"));
                for (int i = 0; i < memberArray.length(); i++) {
                    JSONObject memberJson = memberArray.getJSONObject(i);
                    CandidateEntry entry = new CandidateEntry();
                    entry.id = memberJson.getLong(StringTable.get("NR_GuildProcess.79"));
                    entry.name = memberJson.getString(StringTable.get("NR_GuildProcess.80"));
                    entry.level = memberJson.getInt(StringTable.get("NR_GuildProcess.81"));
                    entry.score = memberJson.getInt(StringTable.get("NR_GuildProcess.82"));
                    entry.rank = memberJson.getInt(StringTable.get("NR_GuildProcess.83"));
                    entry.grade = memberJson.getInt(StringTable.get("NR_GuildProcess.84"));
                    NetworkState.pendingHeroes2.add(entry);
                }
                // heroes2Ready is raised before the cap and rank fields are read. If one of those
                // is missing, the list is marked ready while those fields keep their older values.
                NetworkState.heroes2Ready = true;
                GameView.loginState.memberCap = membersJson.getInt(StringTable.get("NR_GuildProcess.85"));
                GuildScreen.rankTime = membersJson.getLong(StringTable.get("NR_GuildProcess.86"));
                GuildScreen.rankLabel = membersJson.getString(StringTable.get("NR_GuildProcess.87"));
                GuildScreen.rankIconId = membersJson.getInt(StringTable.get("NR_GuildProcess.88"));
                GuildScreen.rankValue = membersJson.getInt(StringTable.get("NR_GuildProcess.89"));
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.90"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * The long read from the reply is stored as loginState.id, passed to PartyData.markSelected
     * and sent in a leader notice. The alert close is scheduled last.
     */
    private int onGuildGoldUpdate(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject goldJson = json.getJSONObject(StringTable.get("NR_GuildProcess.91"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.92"), goldJson.toString());

            resultCode = goldJson.getInt(StringTable.get("NR_GuildProcess.93"));
            if (resultCode == 1) {
                long gold = goldJson.getLong(StringTable.get("NR_GuildProcess.94"));
                GameView.loginState.id = gold;
                PartyData.markSelected(GameView.loginState, gold);
                GuildChat.sendLeaderNotice(gold);
                GuildScreen.pendingCloseAlert = true;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.95"))).append(e).toString());
        }
        return resultCode;
    }

    private int onGuildSettingsUpdate(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject settingsJson = json.getJSONObject(StringTable.get("NR_GuildProcess.96"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.97"), settingsJson.toString());

            // The tab is reset to 0 before the code is read, so failed replies reset it too.
            GuildScreen.selectedTab = 0;
            resultCode = settingsJson.getInt(StringTable.get("NR_GuildProcess.98"));
            if (resultCode == 1) {
                // the entries made of the day's seven (the raid page shows 7 less them)
                GameView.saveData.ticketsUsed = settingsJson.getInt(StringTable.get("NR_GuildProcess.99"));
                GuildScreen.previousScreen = settingsJson.getInt(StringTable.get("NR_GuildProcess.100"));
                GuildScreen.currentScreen = settingsJson.getInt(StringTable.get("NR_GuildProcess.101"));
                // resultReady is raised only after the ticket count and both screen values have
                // been written, so the flag's reader sees them complete.
                GameView.resultReady = true;
                PacketSender.sendSelect(GameView.selectedSlot);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.102"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * On success, stores raid progress, event stage and round, and pendingSlot, then passes the
     * reply's seed string to NativeUtils.SetNetEncodeSeed before the login notice goes out.
     */
    private int onLoginAccept(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject loginJson = json.getJSONObject(StringTable.get("NR_GuildProcess.103"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.104"), loginJson.toString());

            resultCode = loginJson.getInt(StringTable.get("NR_GuildProcess.105"));
            if (resultCode == 1) {
                // pendingNetRequestB is raised before the fields are read, so a reply that fails
                // partway still leaves it set.
                MessageDialog.pendingNetRequestB = true;
                GameView.loginState.raidProgress = loginJson.getInt(StringTable.get("NR_GuildProcess.106"));
                GameView.loginState.eventStage = loginJson.getInt(StringTable.get("NR_GuildProcess.107"));
                GameView.loginState.eventRound = loginJson.getInt(StringTable.get("NR_GuildProcess.108"));
                GameView.saveData.pendingSlot = loginJson.getInt(StringTable.get("NR_GuildProcess.109"));
                // onEnergySync passes a seed from its own reply to the same call.
                NativeUtils.SetNetEncodeSeed(loginJson.getString(StringTable.get("NR_GuildProcess.110")));
                GuildChat.sendLoginNotice();
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.111"))).append(e).toString());
        }
        return resultCode;
    }

    private int onServerTimeSync(JSONObject json) {
        // The old total is captured before anything changes, so it can be compared with the
        // reply's value after the update.
        int totalDamage = playerData.totalDamage;
        int resultCode = -1;
        try {
            JSONObject timeSyncJson = json.getJSONObject(StringTable.get("NR_GuildProcess.112"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.113"), timeSyncJson.toString());

            resultCode = timeSyncJson.getInt(StringTable.get("NR_GuildProcess.114"));
            if (resultCode == 1) {
                GameView.loginState.raidProgress = timeSyncJson.getInt(StringTable.get("NR_GuildProcess.115"));

                RaidScreen.totalDamage = timeSyncJson.getInt(StringTable.get("NR_GuildProcess.116"));
                // phase is set to 3 on every successful sync, whether or not the totals changed.
                BattleField.phase = 3;
                playerData.totalDamage = timeSyncJson.getInt(StringTable.get("NR_GuildProcess.117"));
                playerData.damageLevel = timeSyncJson.getInt(StringTable.get("NR_GuildProcess.118"));

                // Only a changed total raises resultPending. With 100 before and 100 in the reply
                // nothing is flagged; with 100 before and 140 in the reply it is.
                if(playerData.totalDamage != totalDamage)
                    BattleField.resultPending = true;

                GuildChat.sendRaidStatus(RaidScreen.totalDamage, GameView.saveData.pendingSlot,
                                       GameView.loginState.raidProgress);
                // The goal notice fires only on exact equality. Progress 18 plus bonusOffset 2
                // against a cost of 20 fires, while a sum of 21 against 20 does not.
                if (GameView.loginState.raidProgress + this.game.battleStats.bonusOffset ==
                    GameTableData.evolveCosts[BattleField.stageIndex]) {
                    GuildChat.sendRaidGoalReached();
                }

                JSONArray unitArray = timeSyncJson.getJSONArray(StringTable.get("NR_GuildProcess.119"));
                // Only the first entry of the unit array is applied. Its index is 1-based, so a
                // value of 3 updates unitSlots[2].
                if (unitArray.length() > 0) {
                    JSONObject unitJson = unitArray.getJSONObject(0);
                    int unitIdx = unitJson.getInt(StringTable.get("NR_GuildProcess.120")) - 1;
                    GameView.unitSlots[unitIdx].level =
                            unitJson.getInt(StringTable.get("NR_GuildProcess.121"));
                    GameView.unitSlots[unitIdx].count =
                            unitJson.getInt(StringTable.get("NR_GuildProcess.122"));
                }
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.123"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Takes the full guild status: event stage and round, three timer values, three watchdog
     * deadlines, raid progress, rank index and position. It also merges each member's damage and
     * rank into guildData.members.
     */
    private int onGuildMembersUpdate(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject membersJson
                    = json.getJSONObject(StringTable.get("NR_GuildProcess.124"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.125"), membersJson.toString());

            resultCode = membersJson.getInt(StringTable.get("NR_GuildProcess.126"));
            if (resultCode == 1) {
                GameView.loginState.eventStage = membersJson.getInt(StringTable.get("NR_GuildProcess.127"));
                GameView.loginState.eventRound = membersJson.getInt(StringTable.get("NR_GuildProcess.128"));
                GameView.saveData.timerData[0] =
                        MathUtil.parseBytes(membersJson.getString(StringTable.get("NR_GuildProcess.129")));
                GameView.saveData.timerData[1] =
                        MathUtil.parseBytes(membersJson.getString(StringTable.get("NR_GuildProcess.130")));
                GameView.saveData.timerData[2] =
                        MathUtil.parseBytes(membersJson.getString(StringTable.get("NR_GuildProcess.131")));
                GuildScreen.guildState = membersJson.getInt(StringTable.get("NR_GuildProcess.132"));
                NetworkWatchdog.reconnectDeadline =
                        MathUtil.parseBytes(membersJson.getString(StringTable.get("NR_GuildProcess.133")));
                NetworkWatchdog.pollDeadline =
                        MathUtil.parseBytes(membersJson.getString(StringTable.get("NR_GuildProcess.134")));
                NetworkWatchdog.stallDeadline =
                        MathUtil.parseBytes(membersJson.getString(StringTable.get("NR_GuildProcess.135")));
                GameView.loginState.raidProgress = membersJson.getInt(StringTable.get("NR_GuildProcess.136"));
                GameView.loginState.rankIndex = membersJson.getInt(StringTable.get("NR_GuildProcess.137"));
                GameView.loginState.position = membersJson.getInt(StringTable.get("NR_GuildProcess.138"));

                JSONArray memberArray = membersJson.getJSONArray(StringTable.get("NR_GuildProcess.139"));
                // Members are matched by id against the existing list. Ids not in the list are
                // ignored, and the list is neither grown nor shrunk here.
                for (int i = 0; i < memberArray.length(); i++) {
                    JSONObject memberJson = memberArray.getJSONObject(i);
                    long memberId = memberJson.getLong(StringTable.get("NR_GuildProcess.140"));
                    for (int j = 0; j < this.guildData.members.size(); j++) {
                        if (memberId == this.guildData.members.get(j).id) {
                            this.guildData.members.get(j).damage = memberJson.getInt(StringTable.get("NR_GuildProcess.141"));
                            this.guildData.members.get(j).rank = memberJson.getInt(StringTable.get("NR_GuildProcess.142"));
                        }
                    }
                }
                // Ranks are recomputed after all merges, so they reflect the whole reply.
                GameView.uiManager.guildScreen.computeRanks();
                GuildScreen.pendingGuildSync = true;
                // guildState 2 clears the raid icon flag. Other states leave the flag as it was.
                if (GuildScreen.guildState == 2) {
                    GuildScreen.pendingRaidIcon = false;
                }
                // req.rank 1 and 2 each raise their own flag and return early. The code they
                // return is the same one the final return would give.
                if (req.rank == 1) {
                    GameView.saveData.pendingSlot = 0;
                    MessageDialog.pendingGuildEvent = true;
                    return resultCode;
                }
                if (req.rank == 2) {
                    GuildScreen.pendingRaidOpen = true;
                    return resultCode;
                }
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.143"))).append(e).toString());
        }
        return resultCode;
    }

    private int onGuildEventStart(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject eventJson = json.getJSONObject(StringTable.get("NR_GuildProcess.144"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.145"), eventJson.toString());

            resultCode = eventJson.getInt(StringTable.get("NR_GuildProcess.146"));
            if (resultCode == 1) {
                // The running battle is marked over only while gameState is 60. The event notice
                // goes out in any state.
                if (GameView.gameState == 60) {
                    BattleField.battleOver = true;
                }
                GuildChat.sendEventStart();
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.147"))).append(e).toString());
        }
        return resultCode;
    }

    private int onGuildRankUpdate(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject rankJson = json.getJSONObject(StringTable.get("NR_GuildProcess.148"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.149"), rankJson.toString());

            resultCode = rankJson.getInt(StringTable.get("NR_GuildProcess.150"));
            if (resultCode == 1) {
                InputConfig.setTouchRange(rankJson.getInt(StringTable.get("NR_GuildProcess.151")), rankJson.getInt(StringTable.get("NR_GuildProcess.152")));
                // req.rank picks both the active dialog index and the cardFlags entry. An index
                // outside cardFlags throws after the touch range and dialog index are already set,
                // and the catch prints it.
                DialogRenderer.activeIndex = req.rank;
                GameView.saveData.cardFlags[req.rank] =
                        rankJson.getInt(StringTable.get("NR_GuildProcess.153"));
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.154"))).append(e).toString());
        }
        return resultCode;
    }

    private int onGuildRosterUpdate(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject rosterJson = json.getJSONObject(StringTable.get("NR_GuildProcess.155"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.156"), rosterJson.toString());

            resultCode = rosterJson.getInt(StringTable.get("NR_GuildProcess.157"));
            if (resultCode == 1) {
                // guildDirty is set before the list is read. While it stays true, dispatchResponse
                // skips the sendCode(0) that otherwise follows a 603 reply.
                GuildScreen.guildDirty = true;
                GameView.uiManager.guildScreen.pageIndex =
                        rosterJson.getInt(StringTable.get("NR_GuildProcess.158"));
                GameView.uiManager.guildScreen.viewMode =
                        rosterJson.getInt(StringTable.get("NR_GuildProcess.159"));
                GameView.uiManager.guildScreen.unusedIndex =
                        rosterJson.getInt(StringTable.get("NR_GuildProcess.160"));
                // The entry list is rebuilt. An entry with a negative slot is skipped without
                // reading its other fields, so it need not carry them.
                GameView.uiManager.guildScreen.memberEntries.clear();

                JSONArray memberArray = rosterJson.getJSONArray(StringTable.get("NR_GuildProcess.161"));
                for (int i = 0; i < memberArray.length(); i++) {
                    JSONObject memberJson = memberArray.getJSONObject(i);
                    MemberEntry member = new MemberEntry();
                    member.slot = memberJson.getInt(StringTable.get("NR_GuildProcess.162"));
                    if (member.slot >= 0) {
                        member.id  = memberJson.getLong(StringTable.get("NR_GuildProcess.163"));
                        member.online  = memberJson.getBoolean(StringTable.get("NR_GuildProcess.164"));
                        member.ready = memberJson.getBoolean(StringTable.get("NR_GuildProcess.165"));
                        member.score = memberJson.getInt(StringTable.get("NR_GuildProcess.166"));
                        member.points = memberJson.getInt(StringTable.get("NR_GuildProcess.167"));
                        member.finished = memberJson.getBoolean(StringTable.get("NR_GuildProcess.168"));
                        member.name = memberJson.getString(StringTable.get("NR_GuildProcess.169"));
                        GameView.uiManager.guildScreen.memberEntries.add(member);
                    }
                }
                // Only req.rank 1 adds these follow-ups: the raid icon is cleared, the selected
                // slot is sent and pendingSpecialEvent is raised.
                if (req.rank == 1) {
                    GuildScreen.pendingRaidIcon = false;
                    PacketSender.sendSelect(GameView.selectedSlot);
                    MessageDialog.pendingSpecialEvent = true;
                }
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.170"))).append(e).toString());
        }
        return resultCode;
    }

    private int onGuildMaxUpdate(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject maxJson = json.getJSONObject(StringTable.get("NR_GuildProcess.171"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.172"), maxJson.toString());

            resultCode = maxJson.getInt(StringTable.get("NR_GuildProcess.173"));
            if (resultCode == 1) {
                // Records the local GameView.serverTime, not a time taken from the reply.
                BattleField.lastSyncTime = GameView.serverTime;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.174"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Mirrors onGuildGoldUpdate, but writes loginState.timestamp, calls markCurrent and sends a
     * deputy notice.
     */
    private int onGoldAdjust(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject adjustJson = json.getJSONObject(StringTable.get("NR_GuildProcess.175"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.176"), adjustJson.toString());

            resultCode = adjustJson.getInt(StringTable.get("NR_GuildProcess.177"));
            if (resultCode == 1) {
                long goldAmount = adjustJson.getLong(StringTable.get("NR_GuildProcess.178"));
                GameView.loginState.timestamp = goldAmount;
                PartyData.markCurrent(GameView.loginState, goldAmount);
                GuildChat.sendDeputyNotice(goldAmount);
                GuildScreen.pendingCloseAlert = true;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.179"))).append(e).toString());
        }
        return resultCode;
    }

    private int onGuildPositionUpdate(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject positionJson = json.getJSONObject(StringTable.get("NR_GuildProcess.180"));
            NetworkConstants.sendMessage(StringTable.get("NR_GuildProcess.181"), positionJson.toString());

            resultCode = positionJson.getInt(StringTable.get("NR_GuildProcess.182"));
            if (resultCode == 1) {
                // The position comes from req.rank, the value the request asked for. The reply
                // supplies only the code.
                GameView.loginState.position = req.rank;
                GuildChat.sendPositionChange(req.rank);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.183"))).append(e).toString());
        }
        return resultCode;
    }

    private int onNoticeUpdate(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject noticeJson = json.getJSONObject(StringTable.get("NR_GuildProcess.184"));

            resultCode = noticeJson.getInt(StringTable.get("NR_GuildProcess.185"));
            // -2 counts as success without storing anything, so callers see 1 and the earlier
            // noticeData stays. Only a code of 1 replaces it with the whole reply text.
            if (resultCode == -2) {
                resultCode = 1;
            } else if (resultCode == 1) {
                NetworkState.noticeData = noticeJson.toString();
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.186"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Keeps the whole reply text in NetworkState.infoData when the code is 1. No other field is
     * read.
     */
    private int onInfoUpdate(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject infoJson = json.getJSONObject(StringTable.get("NR_GuildProcess.187"));

            resultCode = infoJson.getInt(StringTable.get("NR_GuildProcess.188"));
            if (resultCode == 1) {
                NetworkState.infoData = infoJson.toString();
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.189"))).append(e).toString());
        }
        return resultCode;
    }

    private int onBattleResult(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject battleResultJson = json.getJSONObject(StringTable.get("NR_GuildProcess.190"));

            resultCode = battleResultJson.getInt(StringTable.get("NR_GuildProcess.191"));
            // The current hero must be in state 1. A code of 1 with any other state still returns
            // 1 but changes nothing.
            if (resultCode == 1 && GameView.uiManager.healthMenu.getCurrentHero().state == 1) {
                MessageDialog.showMessage(StringTable.get("NR_GuildProcess.192"), 0);
                playerData.gold = battleResultJson.getInt(StringTable.get("NR_GuildProcess.193"));
                // A positive value turns on the reward action. closeBuy receives it, and it adds a
                // slot reward notice for the 1-based menu index.
                boolean action=
                        battleResultJson.getInt(StringTable.get("NR_GuildProcess.194")) > 0;
                GameView.uiManager.healthMenu.closeBuy(battleResultJson.getInt(StringTable.get("NR_GuildProcess.195")), action);
                GuildChat.sendBattleResult(battleResultJson.getInt(StringTable.get("NR_GuildProcess.196")));
                if (action) {
                    GuildChat.sendSlotReward(GameView.uiManager.healthMenu.currentIndex + 1);
                }
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.197"))).append(e).toString());
        }
        return resultCode;
    }

    private int onUnitPlaced(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            // confirming is cleared before parsing, so every reply, readable or not, ends the
            // confirmation.
            GameView.uiManager.healthMenu.confirming = false;
            JSONObject placedJson = json.getJSONObject(StringTable.get("NR_GuildProcess.198"));

            resultCode = placedJson.getInt(StringTable.get("NR_GuildProcess.199"));
            // Any code other than 1 only marks the menu dirty and leaves the slot as it was.
            if (resultCode != 1) {
                GameView.uiManager.healthMenu.dirty = true;
            } else {
                MissionSlot syncData = GameView.uiManager.healthMenu.getCurrentHero();
                syncData.task.encodedValue =
                        MathUtil.parseBytes(placedJson.getString(StringTable.get("NR_GuildProcess.200")));
                // State 3 is set after the task value and before confirmTraining, so
                // confirmTraining runs with the slot already updated.
                syncData.state = 3;
                GameView.uiManager.healthMenu.confirmTraining();
                GuildChat.sendSlotPlaced(GameView.uiManager.healthMenu.currentIndex + 1);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.201"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Only a code of 1 unpauses the menu and marks it dirty. A failed reply leaves both as they
     * were.
     */
    private int onUnitUnplaced(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject unplacedJson = json.getJSONObject(StringTable.get("NR_GuildProcess.202"));

            resultCode = unplacedJson.getInt(StringTable.get("NR_GuildProcess.203"));
            if (resultCode == 1) {
                GameView.uiManager.healthMenu.paused = false;
                GameView.uiManager.healthMenu.dirty = true;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.204"))).append(e).toString());
        }
        return resultCode;
    }

    private int onUnitSlotReset(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject slotResetJson = json.getJSONObject(StringTable.get("NR_GuildProcess.205"));

            resultCode = slotResetJson.getInt(StringTable.get("NR_GuildProcess.206"));
            if (resultCode == 1) {
                playerData.balance = slotResetJson.getInt(StringTable.get("NR_GuildProcess.207"));
                // req.rank indexes actionList. Both bonuses of that entry are zeroed, and the
                // selection view is cleared with -1.
                GameView.saveData.actionList.get(req.rank).bonusA = 0;
                GameView.saveData.actionList.get(req.rank).bonusB = 0;
                GameView.uiManager.selectView.setSelection(-1);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.208"))).append(e).toString());
        }
        return resultCode;
    }

    private int onUnitLevelUp(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject levelUpJson = json.getJSONObject(StringTable.get("NR_GuildProcess.209"));
            resultCode = levelUpJson.getInt(StringTable.get("NR_GuildProcess.210"));
            if (resultCode == 1) {
                // The notice carries the menu index made 1-based.
                GuildChat.sendSlotLevelUp(GameView.uiManager.healthMenu.currentIndex + 1);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.211"))).append(e).toString());
        }
        return resultCode;
    }

    private int onUnitCompleted(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject completeJson = json.getJSONObject(StringTable.get("NR_GuildProcess.212"));
            resultCode = completeJson.getInt(StringTable.get("NR_GuildProcess.213"));
            
            // A failed code marks the menu dirty. Success stores the new balance before
            // finishTraining runs.
            if (resultCode != 1) {
                GameView.uiManager.healthMenu.dirty = true;
            } else {
                playerData.balance =
                        completeJson.getInt(StringTable.get("NR_GuildProcess.214"));
                GameView.uiManager.healthMenu.finishTraining();
                GuildChat.sendSlotCompleted(GameView.uiManager.healthMenu.currentIndex + 1);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.215"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Keeps the whole reply text in NetworkState.recordData when the code is 1.
     */
    private int onNoticeRecord(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject noticeJson = json.getJSONObject(StringTable.get("NR_GuildProcess.216"));
            resultCode = noticeJson.getInt(StringTable.get("NR_GuildProcess.217"));
            if (resultCode == 1) {
                NetworkState.recordData = noticeJson.toString();
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.218"))).append(e).toString());
        }
        return resultCode;
    }

    private int onCardsUpdate(JSONObject json) {
        int resultCode = -1;

        try {
            try {
                JSONObject cardsJson = json.getJSONObject(StringTable.get("NR_GuildProcess.219"));
                resultCode = cardsJson.getInt(StringTable.get("NR_GuildProcess.220"));
                if (resultCode == 1) {
                    JSONArray cardArray = cardsJson.getJSONArray(StringTable.get("NR_GuildProcess.221"));
                    // slotList is cleared only after the array key has been read. Each card fills
                    // two sides, 0 and 1, with id, level, name and score. Its squad value is
                    // turned into a slot index by BattleHelper.findSlotIndex.
                    BattleState.slotList.clear();
                    for (int i = 0; i < cardArray.length(); i++) {
                        JSONObject cardJson = cardArray.getJSONObject(i);
                        SlotDataStore slot = new SlotDataStore();
                        slot.setType(cardJson.getInt(StringTable.get("NR_GuildProcess.222")));
                        slot.setSquadIndex(BattleHelper.findSlotIndex(cardJson.getInt(StringTable.get("NR_GuildProcess.223"))));
                        slot.setUserId(0, cardJson.getLong(StringTable.get("NR_GuildProcess.224")));
                        slot.setUserId(1, cardJson.getLong(StringTable.get("NR_GuildProcess.225")));
                        slot.setLevel(0, cardJson.getInt(StringTable.get("NR_GuildProcess.226")));
                        slot.setLevel(1, cardJson.getInt(StringTable.get("NR_GuildProcess.227")));
                        slot.setName(0, cardJson.getString(StringTable.get("NR_GuildProcess.228")));
                        slot.setName(1, cardJson.getString(StringTable.get("NR_GuildProcess.229")));
                        slot.setScore(0, cardJson.getInt(StringTable.get("NR_GuildProcess.230")));
                        slot.setScore(1, cardJson.getInt(StringTable.get("NR_GuildProcess.231")));
                        BattleState.slotList.add(slot);
                    }
                }
            } catch (Exception e) {
                System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.232"))).append(e).toString());
            }
            return resultCode;
        } catch (Throwable th) {
            throw th;
        }
    }

    private int onDeckCleared(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject deckJson = json.getJSONObject(StringTable.get("NR_GuildProcess.233"));
            resultCode = deckJson.getInt(StringTable.get("NR_GuildProcess.234"));
            if (resultCode == 1) {
                // Event code 26 is the same one onStageCleared and onSyncTeam send for slots[0].
                GuildChat.sendGuildEvent(BattleState.slots[0].getTimestamp(), 26);
                MessageDialog.game.battleView.setSelection(-1);
                BattleState.pendingSlot = -1;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.235"))).append(e).toString());
        }
        return resultCode;
    }

    private int onItemSlotCleared(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject itemJson = json.getJSONObject(StringTable.get("NR_GuildProcess.236"));
            resultCode = itemJson.getInt(StringTable.get("NR_GuildProcess.237"));
            if (resultCode == 1) {
                // The slot is removed while selectedSlot still holds its index, so the reset to -1
                // below has to come after this call.
                UnitSlot.removeSlot(MessageDialog.game.battleView.selectedSlot);
                GuildChat.sendGuildEvent(BattleState.slots[0].getTimestamp(), 29);
                MessageDialog.game.battleView.setSelection(-1);
                MessageDialog.game.battleView.selectedSlot = -1;
                BattleState.pendingSlot = -1;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.238"))).append(e).toString());
        }
        return resultCode;
    }

    private int onStageCleared(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.239"));
            // pendingIndex is cleared before the code is read, so a failed reply clears it too.
            // onSyncTeam clears it only on success.
            BattleState.pendingIndex = -1;
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.240"));
            if (resultCode == 1) {
                GuildChat.sendGuildEvent(BattleState.slots[0].getTimestamp(), 26);
                MessageDialog.game.battleView.setSelection(-1);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.241"))).append(e).toString());
        }
        return resultCode;
    }

    /**
     * Builds the player's own squad from local save data, not from the reply, and copies it into
     * BattleState.slots[0]. The reply supplies only the code.
     */
    private int onSyncTeam(JSONObject json) {
        int resultCode = -1;
        Squad squad = new Squad();

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.242"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.243"));
            if (resultCode == 1) {
                squad.setRank(2);
                for (int i = 0; i < 6; i++) {
                    // Each of the six positions takes the actionList entry named by debuffTimers,
                    // and a negative value means an empty slot. With debuffTimers[1] = 4, position
                    // 1 gets actionList.get(4).
                    if (GameView.saveData.debuffTimers[i] >= 0) {
                        squad.setUnit(i,
                                      GameView.saveData.actionList.get(GameView.saveData.debuffTimers[i]));
                    } else {
                        squad.setUnit(i, BattleHelper.newEmptySlot());
                    }
                }
                squad.setLevel(GameView.saveData.directions[GameView.saveData.heroIndex]);
                squad.setTitle(GameView.saveData.playerName);
                // The timestamp is the pending index as it stands here, read before it is reset to
                // -1 at the end.
                squad.setTimestamp(BattleState.pendingIndex);
                squad.setExp(GameView.saveData.expValue);
                squad.setCursor(GameView.saveData.cursorIndex);
                squad.setCount(0);
                squad.setLeader(BattleHelper.newEmptySlot());
                BattleState.slots[0].copyFrom(squad);
                GuildChat.sendGuildEvent(BattleState.slots[0].getTimestamp(), 26);
                BattleState.pendingIndex = -1;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.244"))).append(e).toString());
        }
        return resultCode;
    }

    private int onFlagSet(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.245"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.246"));
            if (resultCode == 1) {
                // Success only raises pendingAttack. onBonusFlagSet does the same for
                // pendingDefense.
                BattleState.pendingAttack = true;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.247"))).append(e).toString());
        }
        return resultCode;
    }

    private int onBonusFlagSet(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.248"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.249"));
            if (resultCode == 1) {
                BattleState.pendingDefense = true;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.250"))).append(e).toString());
        }
        return resultCode;
    }

    private int onNoticeText(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.251"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.252"));
            if (resultCode == 1) {
                NetworkState.noticeText = response.toString();
                // The ranking's fixed tab 3 is used here. onLoadoutSet uses req.rank instead.
                com.obreto.ms.kr.ui.WarView.selectedTab = 3;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.253"))).append(e).toString());
        }
        return resultCode;
    }

    private int onLoadoutSet(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.254"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.255"));
            if (resultCode == 1) {
                // Stores the whole reply text, the same as onNoticeText.
                NetworkState.noticeText = response.toString();
                com.obreto.ms.kr.ui.WarView.selectedTab = req.rank;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.256"))).append(e).toString());
        }
        return resultCode;
    }

    private int onGroupSet(JSONObject json, ConfigSnapshot req) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.257"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.258"));
            if (resultCode == 1) {
                // The selected slot comes from req.rank, since the reply gives only the code.
                // Event 30 then goes out for slots[0].
                BattleState.selectedSlot = req.rank;
                GuildChat.sendGuildEvent(BattleState.slots[0].getTimestamp(), 30);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.259"))).append(e).toString());
        }
        return resultCode;
    }

    private int onEnergySync(JSONObject json) {
        // The three old values are captured before the try so each can be compared after the
        // reply. Each one that changed shows its own message, so up to three messages can appear.
        int oldEnergy0 = GameView.saveData.actionIndices[0];
        int oldEnergy1 = GameView.saveData.actionIndices[1];
        int oldEnergy2 = GameView.saveData.actionIndices[2];
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.260"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.261"));
            if (resultCode == 1) {
                MessageDialog.pendingNetRequestF = true;
                // Sets mode 0 here, while onSoundConfig sets mode 1. Both raise
                // pendingNetRequestF.
                BattleScreen.mode = 0;
                // The current page index is saved as the previous one before the reply's value
                // replaces it.
                BattleScreen.previousPageIndex = GameView.saveData.pageIndex;
                GameView.saveData.pageIndex =
                        response.getInt(StringTable.get("NR_GuildProcess.262"));
                NativeUtils.SetNetEncodeSeed(response.getString(StringTable.get("NR_GuildProcess.263")));

                JSONObject energy = response.getJSONObject(StringTable.get("NR_GuildProcess.264"));
                GameView.saveData.actionIndices[0] =
                        energy.getInt(StringTable.get("NR_GuildProcess.265"));
                GameView.saveData.actionIndices[1] =
                        energy.getInt(StringTable.get("NR_GuildProcess.266"));
                GameView.saveData.actionIndices[2] =
                        energy.getInt(StringTable.get("NR_GuildProcess.267"));
                if (oldEnergy0 != GameView.saveData.actionIndices[0]) {
                    MessageDialog.showMessage(StringTable.get("NR_GuildProcess.268"), 0);
                }
                if (oldEnergy1 != GameView.saveData.actionIndices[1]) {
                    MessageDialog.showMessage(StringTable.get("NR_GuildProcess.269"), 0);
                }
                if (oldEnergy2 != GameView.saveData.actionIndices[2]) {
                    MessageDialog.showMessage(StringTable.get("NR_GuildProcess.270"), 0);
                }
                // Event 27 is sent for both battle slots.
                GuildChat.sendGuildEvent(BattleState.slots[0].getTimestamp(), 27);
                GuildChat.sendGuildEvent(BattleState.slots[1].getTimestamp(), 27);
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.271"))).append(e).toString());
        }
        return resultCode;
    }

    private int onBattleRewards(JSONObject json) {
        int resultCode = -1;
        // The page index from before the reply is kept, so the change can be computed below.
        int oldPageIndex = GameView.saveData.pageIndex;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.272"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.273"));
            if (resultCode == 1) {
                // Reads keys suffixed with 1 and then 2. A flag of 1 adds that reward to
                // the gold. Both passes write the same rewardValue and penaltyValue fields, so
                // the second pass's value is the one left.
                BattleScreen.rewardGold = 0;
                for (int i = 1; i < 3; i++) {
                    if (1 == response.getInt(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.274"))).append(i).toString())) {
                        BattleScreen.rewardValue = response.getInt(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.275"))).append(i).toString());
                        playerData.gold += BattleScreen.rewardValue;
                        BattleScreen.rewardGold += BattleScreen.rewardValue;
                    } else {
                        BattleScreen.penaltyValue = response.getInt(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.276"))).append(i).toString());
                    }
                }
                GameView.saveData.pageIndex =
                        response.getInt(StringTable.get("NR_GuildProcess.277"));
                // rewardMoney and netDelta both get the page index change. Old 120 and new 150
                // give 30, and a drop gives a negative value.
                BattleScreen.rewardMoney = BattleScreen.netDelta = GameView.saveData.pageIndex - oldPageIndex;
                // A positive flag copies five guild stats and tops up the reserve. Otherwise
                // bonusActive is cleared and the stats stay as they were.
                if (response.getInt(StringTable.get("NR_GuildProcess.278")) > 0) {
                    GameView.loginState.tier =
                            response.getInt(StringTable.get("NR_GuildProcess.279"));
                    GameView.loginState.attack =
                            response.getInt(StringTable.get("NR_GuildProcess.280"));
                    GameView.loginState.selected =
                            response.getInt(StringTable.get("NR_GuildProcess.281"));
                    GameView.loginState.supply =
                            response.getInt(StringTable.get("NR_GuildProcess.282"));
                    GameView.loginState.stock =
                            response.getInt(StringTable.get("NR_GuildProcess.283"));
                    // newStamina is the reply's value minus the reserve already held. When
                    // positive, that difference is stored and added, so the reserve ends equal to
                    // the reply's value: reserve 4 and reply 10 store 6 and leave 10. A reply at
                    // or below the reserve changes nothing.
                    int newStamina = response.getInt(StringTable.get("NR_GuildProcess.284")) - GameView.loginState.reserve;
                    if (newStamina > 0) {
                        PacketSender.storeReserve(2, 5, newStamina, 0);
                        PartyData partyData = GameView.loginState;
                        partyData.reserve = newStamina + partyData.reserve;
                    }
                    GuildChat.sendGuildStats(GameView.loginState.tier, GameView.loginState.attack,
                            GameView.loginState.selected, GameView.loginState.supply, GameView.loginState.stock, GameView.loginState.reserve);
                    BattleScene2.bonusActive = true;
                } else {
                    BattleScene2.bonusActive = false;
                }
                // State 3 and event 28 for both slots follow whether or not the bonus applied.
                BattleScreen.state = 3;
                GuildChat.sendGuildEvent(BattleState.slots[0].getTimestamp(), 28);
                GuildChat.sendGuildEvent(BattleState.slots[1].getTimestamp(), 28);

                JSONArray patchArray = response.getJSONArray(StringTable.get("NR_GuildProcess.285"));
                // As in onServerTimeSync, only the first patch entry is used, and its slot index
                // is 1-based.
                if (patchArray.length() > 0) {
                    JSONObject patchData = patchArray.getJSONObject(0);
                    int slotIndex = patchData.getInt(StringTable.get("NR_GuildProcess.286")) - 1;
                    GameView.unitSlots[slotIndex].level
                            = patchData.getInt(StringTable.get("NR_GuildProcess.287"));
                    GameView.unitSlots[slotIndex].count
                            = patchData.getInt(StringTable.get("NR_GuildProcess.288"));
                }
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.289"))).append(e).toString());
        }
        return resultCode;
    }

    private int onSoundConfig(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.290"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.291"));
            if (resultCode == 1) {
                BattleScreen.randomSeq =
                        response.getString(StringTable.get("NR_GuildProcess.292"));
                // Only seedStrings[0] is written. Any other entries keep their values.
                BattleScreen.seedStrings[0] = response.getString(StringTable.get("NR_GuildProcess.293"));
                BattleScreen.seedTime =
                        MathUtil.parseBytes(response.getString(StringTable.get("NR_GuildProcess.294")));
                MessageDialog.pendingNetRequestF = true;
                BattleScreen.mode = 1;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.295"))).append(e).toString());
        }
        return resultCode;
    }

    private int onMapSync(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.296"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.297"));
            if (resultCode == 1) {
                // Stores the local server time, as onGuildMaxUpdate does for BattleField.
                BattleScreen.lastNetworkTime = GameView.serverTime;
            }
        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.298"))).append(e).toString());
        }
        return resultCode;
    }

    private int onDispatchList(JSONObject json) {
        int resultCode = -1;

        try {
            JSONObject response = json.getJSONObject(StringTable.get("NR_GuildProcess.299"));
            resultCode = response.getInt(StringTable.get("NR_GuildProcess.300"));
            if (resultCode == 1) {
                // refreshed is raised before the entries are read, so a failure partway leaves it
                // set with only some entries updated.
                BattleState.refreshed = true;
                JSONArray slotArray = response.getJSONArray(StringTable.get("NR_GuildProcess.301"));
                for (int i = 0; i < slotArray.length(); i++) {
                    JSONObject slot = slotArray.getJSONObject(i);
                    // Each entry's index is 1-based: index 1 fills position 0 of all seven
                    // BattleState arrays.
                    int slotIndex = slot.getInt(StringTable.get("NR_GuildProcess.302")) - 1;
                    BattleState.levels[slotIndex]
                            = slot.getInt(StringTable.get("NR_GuildProcess.303"));
                    BattleState.hps[slotIndex]
                            = slot.getInt(StringTable.get("NR_GuildProcess.304"));
                    BattleState.atks[slotIndex]
                            = slot.getInt(StringTable.get("NR_GuildProcess.305"));
                    BattleState.starts[slotIndex]
                            = slot.getInt(StringTable.get("NR_GuildProcess.306"));
                    BattleState.ends[slotIndex]
                            = slot.getInt(StringTable.get("NR_GuildProcess.307"));
                    BattleState.names[slotIndex]
                            = slot.getString(StringTable.get("NR_GuildProcess.308"));
                    BattleState.titles[slotIndex]
                            = slot.getString(StringTable.get("NR_GuildProcess.309"));
                }
                // lastEventTime is written last, only after every entry has been parsed.
                NetworkWatchdog.lastEventTime = MathUtil.parseBytes(
                        response.getString(StringTable.get("NR_GuildProcess.310")));
            }
        } catch (Exception e) {
                System.err.println(new StringBuilder(String.valueOf(StringTable.get("NR_GuildProcess.311"))).append(e).toString());
        }
        return resultCode;
    }
}
