/*
 * Turns each raw server response into a result code by parsing it as JSON and passing it to one of
 * thirteen handler objects. The handler is chosen by the request's numeric type, and a few types
 * are answered inline. The constructor builds every handler once over the same GameView, and
 * dispatch is synchronized on this dispatcher, so responses are processed one at a time. The code
 * is -1 when no case matches or anything throws; otherwise it is whatever the handler returns.
 * Three static helpers act on shared game state directly: one turns a -4 result into a timed
 * message and a scene request, one writes a numbered stat into the save data, and one sends a
 * deploy request for a slot not yet collected.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleSettings;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.kr.ui.DialogRenderer;
import com.obreto.ms.kr.ui.MainScreen;

import org.json.JSONObject;

/**
 * Holds one handler per family of request types, all built on the same GameView. dispatch picks
 * the handler by request type.
 */
public class PacketDispatcher {

    BattleSettings config;
    /**
     * Shared game state; dispatch sets its config.hqKeyFound after a type-0 response.
     */
    GameView context;
    /**
     * The field names do not follow the handler classes they hold; the case labels in dispatch are
     * what decide which request types each handler serves.
     */
    InfiResponseHandler settingsHandler;
    MineProcessHandler syncHandler;
    TowerProcessHandler eventHandler;
    ResponseHandler chatHandler;
    PacketHandler friendHandler;
    PvpPacketHandler mailHandler;
    ShopResponseHandler shopHandler;
    HeroRuneResponseHandler questHandler;
    ServerResponseHandler itemHandler;
    GameProcessHandler battleHandler;
    FriendResponseHandler guildHandler;
    PingProcessHandler rankHandler;
    LoginResponseHandler accountHandler;

    /**
     * Every handler is built over the same GameView. syncHandler also receives this dispatcher,
     * and it is passed before the constructor finishes, while settingsHandler is still unassigned.
     */
    public PacketDispatcher(GameView aGameState) {
        context = aGameState;
        config = GameView.saveData;
        accountHandler = new LoginResponseHandler(aGameState);
        rankHandler = new PingProcessHandler(aGameState);
        guildHandler = new FriendResponseHandler(aGameState);
        battleHandler = new GameProcessHandler(aGameState);
        itemHandler = new ServerResponseHandler(aGameState);
        questHandler = new HeroRuneResponseHandler(aGameState);
        shopHandler = new ShopResponseHandler(aGameState);
        mailHandler = new PvpPacketHandler(aGameState);
        friendHandler = new PacketHandler(aGameState);
        chatHandler = new ResponseHandler(aGameState);
        eventHandler = new TowerProcessHandler(aGameState);
        syncHandler = new MineProcessHandler(aGameState, this);
        settingsHandler = new InfiResponseHandler(aGameState);
    }

    // Routes a server response to the handler for its request type.
    public synchronized int dispatch(ConfigSnapshot requestLine, String response) {
        // The raw response is logged before any parsing, so even text that is not valid JSON shows
        // up in the log.
        NetworkConstants.sendMessage(StringTable.getString("Net_ReceiveProcess.0"), response);

        // Stays -1 if the type matches no case label, or if parsing or a handler throws; for
        // example type 5 has no case and returns -1 when its body parses.
        int code = -1;

        // Type 50010 is never parsed: it returns 1 at once, whatever the response text holds, even
        // if it is not JSON.
        if (requestLine.type != 50010) {
            try {
                // A response that is not a JSON object makes this constructor throw, which the
                // catch below logs, leaving the code at -1.
                JSONObject json = new JSONObject(response);

                // Each group of case labels falls through to one handler call; for example type 45
                // and type 10000 both go to itemHandler.dispatch, while type 90 goes to
                // mailHandler.dispatch.
                switch (requestLine.type) {
                    case 0:
                        code = MasterDbParser.parseMasterDb(json);
                        // The flag is set whatever code parseMasterDb returned, as long as it did
                        // not throw.
                        context.config.hqKeyFound = true;
                        break;
                    case 1:
                        code = MasterDbParser.parseMasterDbAll(json);

                        // The notice with the member id is sent only when the full parse reports
                        // 1.
                        if (code == 1) {
                            NetworkFacade.sendNotice(GameView.saveData.memberId);
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 15:
                    case 16:
                    case 120:
                    case 300:
                    case 301:
                        code = accountHandler.dispatch(json, requestLine);
                        break;
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 26:
                    case 27:
                    case 500:
                        code = guildHandler.handleResponse(json, requestLine);
                        break;
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 70000:
                        code = rankHandler.handle(json, requestLine);
                        break;
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 110:
                    case 111:
                    case 112:
                    case 113:
                    case 160:
                    case 161:
                    case 170:
                    case 171:
                        code = battleHandler.handle(json, requestLine);
                        break;
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 80:
                    case 81:
                    case 83:
                    case 84:
                    case 85:
                    case 710:
                    case 711:
                    case 712:
                    case 713:
                    case 714:
                    case 730:
                    case 10000:
                    case 10001:
                        code = itemHandler.dispatch(json, requestLine);
                        break;
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 102:
                    case 103:
                    case 150:
                    case 151:
                    case 732:
                    case 10010:
                    case 10011:
                        code = questHandler.handle(json, requestLine);
                        break;
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 123:
                    case 226:
                    case 227:
                    case 720:
                    case 750:
                    case 751:
                    case 70100:
                        code = shopHandler.handle(json, requestLine);
                        break;
                    case 90:
                    case 91:
                    case 92:
                    case 93:
                    case 94:
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                    case 100:
                    case 101:
                        code = mailHandler.dispatch(json, requestLine);
                        break;
                    case 121:
                    case 122:
                    case 124:
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                        code = friendHandler.dispatch(json, requestLine);
                        break;
                    case 210:
                    case 211:
                    case 212:
                    case 213:
                    case 214:
                    case 215:
                    case 216:
                    case 217:
                    case 218:
                    case 219:
                    case 220:
                    case 221:
                    case 222:
                    case 223:
                    case 224:
                    case 225:
                    case 601:
                    case 602:
                    case 603:
                    case 604:
                    case 605:
                    case 606:
                    case 607:
                    case 608:
                    case 60000:
                    case 60010:
                    case 60020:
                    case 60030:
                    case 60040:
                    case 60050:
                    case 60060:
                    case 60070:
                    case 60080:
                    case 60090:
                    case 60091:
                    case 60100:
                    case 80000:
                    case 80001:
                    case 80002:
                    case 80003:
                    case 80004:
                    case 80005:
                    case 80006:
                    case 80007:
                    case 80008:
                    case 80009:
                    case 80010:
                        code = chatHandler.dispatchResponse(json, requestLine);
                        break;
                    case 230:
                    case 231:
                    case 232:
                    case 233:
                        code = syncHandler.handle(json, requestLine);
                        break;
                    case 700:
                    case 701:
                    case 702:
                    case 703:
                    case 704:
                    case 705:
                    case 706:
                    case 707:
                        code = eventHandler.handle(json, requestLine);
                        break;
                    case 740:
                    case 741:
                    case 742:
                    case 743:
                    case 744:
                    case 745:
                        code = settingsHandler.dispatch(json, requestLine);
                        break;
                    // Type 50000 needs no handler but still goes through JSON parsing first, so a
                    // malformed body yields -1 rather than 1.
                    case 50000:
                        code = 1;
                        break;
                }
            } catch (Exception ex) {
                // The message joins the request type, its key, its extras and the extras' length,
                // so a failure can be matched to the exact request that was sent.
                StringBuilder msg = new StringBuilder(String.valueOf(StringTable.getString("Net_ReceiveProcess.1")));
                msg.append(requestLine.type);
                msg.append(StringTable.getString("Net_ReceiveProcess.2"));
                msg.append(requestLine.key);
                msg.append(StringTable.getString("Net_ReceiveProcess.3"));
                msg.append(requestLine.extras.toString());
                msg.append(StringTable.getString("Net_ReceiveProcess.4"));
                msg.append(requestLine.extras.toString().length());
                msg.append(StringTable.getString("Net_ReceiveProcess.5"));

                System.err.println(msg);
                // The exception is not rethrown; the caller only sees the -1 code.
                ex.printStackTrace();
            }

            return code;
        } else {
            return 1;
        }
    }

    /**
     * Acts only when code is -4; any other code returns without touching state. The two time
     * strings are parsed, and their difference (end minus start) is formatted and joined to a
     * language-specific text. Language 0 or 1 sets the message, while any other language leaves
     * serverMessage as it was but still requests scene 1000. A missing key or a bad time string
     * throws before requestScene, so no scene change happens and only the log line is written.
     */
    public static void handleTimeSync(JSONObject json, int code) {
        try {
            if (code == -4) {
                long endTime = MathUtil.parseTime(json.getString(StringTable.getString("Net_ReceiveProcess.6")));
                long startTime = MathUtil.parseTime(json.getString(StringTable.getString("Net_ReceiveProcess.7")));

                switch (GameView.language) {
                    case 0:
                        GameView.serverMessage = StringTable.getString("Net_ReceiveProcess.8") + MathUtil.formatDuration(endTime - startTime);
                        break;
                    case 1:
                        GameView.serverMessage = StringTable.getString("Net_ReceiveProcess.9") + MathUtil.formatDuration(endTime - startTime);
                        break;
                }

                GameView.requestScene(1000);
            }

            return;
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder(String.valueOf(StringTable.getString("Net_ReceiveProcess.10")));
            msg.append(ex);

            System.err.println(msg);
        }
    }

    /**
     * Maps a numeric field id onto one slot of the shared save data; ids with no case are ignored
     * without error. Id 15 is the one case that changes dialog state instead of save data, storing
     * the value and opening the dialog in the same call.
     */
    public static void setStatValue(int field, int value) {
        BattleSettings save = GameView.saveData;

        switch (field) {
            case 1:
                save.attackPower = value;
                break;
            case 2:
                save.gems = value;
                break;
            case 3:
                save.bonusPoints = value;
                break;
            case 4:
                save.maxRounds = value;
                break;
            case 5:
                save.cookies = value;
                break;
            case 6:
                save.potions = value;
                break;
            case 7:
                save.scrolls = value;
                break;
            case 8:
                save.gold = value;
                break;
            case 15:
                DialogRenderer.badgeIndex = value;
                DialogRenderer.dialogOpen = true;
                break;
            case 17:
                save.rageLimit = value;
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                // Ids 20 to 29 map straight onto cellStates 0 to 9 by subtracting 20, so for
                // example id 23 writes cellStates[3].
                save.cellStates[(field - 20)] = value;
                break;
            case 36:
                // From here the ids are no longer contiguous: 36 and 41 to 45 fill cellStates 10
                // to 15, 47 fills 16, and 49 to 53 fill 17 to 21. cellStates therefore needs at
                // least 22 entries, or these writes throw. Id 46 goes to lastHitIndex in between.
                save.cellStates[10] = value;
                break;
            case 37:
                save.stars = value;
                break;
            case 39:
                save.keys = value;
                break;
            case 40:
                save.crystals = value;
                break;
            case 41:
                save.cellStates[11] = value;
                break;
            case 42:
                save.cellStates[12] = value;
                break;
            case 43:
                save.cellStates[13] = value;
                break;
            case 44:
                save.cellStates[14] = value;
                break;
            case 45:
                save.cellStates[15] = value;
                break;
            case 46:
                save.lastHitIndex = value;
                break;
            case 47:
                save.cellStates[16] = value;
                break;
            case 49:
                save.cellStates[17] = value;
                break;
            case 50:
                save.cellStates[18] = value;
                break;
            case 51:
                save.cellStates[19] = value;
                break;
            case 52:
                save.cellStates[20] = value;
                break;
            case 53:
                save.cellStates[21] = value;
                break;
            case 61:
                save.pageIndex = value;
                break;
            case 62:
                // Ids 62 to 64 fill actionIndices 0 to 2, and ids 66 to 68 fill actionLevels 0 to
                // 2; id 65 has no case and is ignored.
                save.actionIndices[0] = value;
                break;
            case 63:
                save.actionIndices[1] = value;
                break;
            case 64:
                save.actionIndices[2] = value;
                break;
            case 66:
                save.actionLevels[0] = value;
                break;
            case 67:
                save.actionLevels[1] = value;
                break;
            case 68:
                save.actionLevels[2] = value;
                break;
            case 69:
                save.actionOrders[3] = -1;
                break;
        }
    }

    // The code packs the slot index in the thousands and the tab index below.
    public static void ensureItemLoaded(int code) {
        // For example code 12005 gives slotIndex 12 and tabIndex 5. Java division truncates toward
        // zero, so a negative code gives negative indices and the array reads below throw, as does
        // a tabIndex past the end of dialogSteps.
        int slotIndex = code / 1000;
        int tabIndex = code % 1000;

        // The hero book's mark goes out only while the kind is not marked (its answer marks it).
        if (GameView.dialogSteps[tabIndex].collected[slotIndex] == 0) {
            PacketSender.sendDeploy(tabIndex, slotIndex);
            // The redraw flag is raised only when a request is sent; an already collected slot
            // changes nothing.
            MainScreen.needsRedraw = true;
        }
    }
}
