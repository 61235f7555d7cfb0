/*
 * Static entry points for the client's outgoing requests: nearly every method takes its arguments
 * and hands them, with the shared static session, to one NetworkRequests call. The constructor
 * must run first, because it creates that session and the pending-text list the static methods
 * use. It builds a PacketDispatcher from the game view, gives it to the message and packet
 * senders, then configures a new NetClient and hands both to a RequestThread. A few wrappers also
 * change UI state before sending. Others check the war phase or stage progress and show a dialog
 * message instead of sending. The block after messageSender adds more names and overloads that
 * route into the same requests.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.BattleScene2;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.kr.ui.ArenaScreen;
import com.obreto.ms.kr.ui.WarView;

import java.util.ArrayList;

/**
 * Static facade that forwards network requests to {@link NetworkRequests} over the shared session.
 */
public class NetworkFacade {

    /**
     * Only the constructor writes this, setting it to -1 whenever a facade is built; nothing else
     * in this class reads it.
     */
    static int status;
    /** Queued texts */
    static ArrayList<StringPair> pendingTexts;

    /** Game state */
    GameView context;
    /** Client connection */
    PacketDispatcher channel;

    /** Message sender */
    MessageSender sender;

    /** Packet sender */
    PacketSender receiver;

    int retryCount;

    /** Network session */
    public static NetClient session;

    /** Network session handler */
    RequestThread handler;



    /**
     * Create a manager bound to the current client.
     */
    public NetworkFacade(GameView gameState) {
        // The dispatcher is built first because both senders and the request thread take it. The
        // session is created and configured before the RequestThread receives it.
        this.context = gameState;
        this.channel = new PacketDispatcher(gameState);
        this.sender = new MessageSender(gameState, channel);
        this.receiver = new PacketSender(gameState, channel);
        // Although written through this, session is static, so building a second facade replaces
        // the session that every static wrapper sends on from then on.
        this.session = new NetClient();
        session.configure(5);
        this.handler = new RequestThread(channel, session);
        // Like session, status and pendingTexts are static, so these two lines reset them for the
        // whole class, not just for this instance.
        this.status = -1;
        // A freshly built facade starts with the shared connected flag cleared, whatever it held
        // before.
        NetworkConstants.connected = false;
        // Assigning a new list drops any texts queued before. Until the first facade exists the
        // list is null, so clearQueue and queueText would throw NullPointerException.
        this.pendingTexts = new ArrayList<>();
    }

    /**
     * True when requests are queued and at least 1000 has elapsed on the session's counter.
     */
    public static boolean isReady() {
        // The && short-circuits, so countdown() is not called at all while nothing is queued. For
        // example, queued 2 with countdown 999 gives false, and queued 2 with countdown 1000 gives
        // true.
        return session.queued > 0 && session.countdown() >= 1000L;
    }

    public static void sendMessage(String text) {
        // The text goes out as NetworkRequests' login request. The only thing this wrapper adds is
        // the shared session.
        NetworkRequests.sendLogin(session, text);
    }

    public static void flushQueue() {
        // Only a heartbeat is sent here; pendingTexts is neither read nor emptied.
        NetworkRequests.sendHeartbeat(session);
    }

    public static void sendNotice(String text) {
        NetworkRequests.sendChatMessage(session, text);
    }

    public static void refreshStatus() {
        // A player in a guild leaves it first (the visit path with button 1, whose answer clears the
        // guild and comes back here); otherwise the player list is asked for.
        if (GameView.loginState.guildId > 0L) {
            // Button 1 on the visit request; sendVisit passes the id through unchanged.
            sendVisit(1);
        } else {
            NetworkRequests.sendPlayerList(session);
        }
    }

    public static void sendCodedMessage(String text, int code) {
        NetworkRequests.sendTicket(session, text, code);
    }

    public static void closeSession() {
        // Only the ranking request is sent; the session object itself is left open and still
        // referenced.
        NetworkRequests.sendRankingRequest(session);
    }

    public static void sendText(String text) {
        NetworkRequests.sendNickname(session, text);
    }

    public static void sendSubject(String text) {
        NetworkRequests.sendSubject(session, text);
    }

    public static void sendNamedValue(String name, int value) {
        NetworkRequests.sendNamedValue(session, name, value);
    }

    public static void sendLongValue(long amount) {
        // This and the three wrappers below each take one long and each call a different
        // NetworkRequests method, so picking the wrong one changes the request sent, not just a
        // label.
        NetworkRequests.sendLongValue(session, amount);
    }

    public static void sendLongOffset(long offset) {
        NetworkRequests.sendLongOffset(session, offset);
    }

    public static void sendLongCount(long count) {
        NetworkRequests.sendLongCount(session, count);
    }

    public static void sendLongLimit(long limit) {
        NetworkRequests.sendLongLimit(session, limit);
    }

    public static void setFlagWithCode(int code, boolean flag) {
        // The fixed 160 is passed together with the caller's code and flag. The sendPair(int,
        // boolean) overload near the end also comes through here.
        NetworkRequests.setFlagWithCode(session, code, 160, flag);
    }

    public static void setFlag(int code, boolean flag) {
        NetworkRequests.setFlag(session, code, flag);
    }

    public static void requestAction40(int code) {
        // Same requestAction call as requestAction42 below, differing only in the fixed second
        // number, 40 here and 42 there.
        NetworkRequests.requestAction(session, code, 40);
    }

    public static void requestAction42(int code) {
        NetworkRequests.requestAction(session, code, 42);
    }

    public static void sendIndex(int index) {
        NetworkRequests.sendIndex(session, index);
    }

    public static void sendIndexValue(int value) {
        NetworkRequests.sendIndexValue(session, value);
    }

    public static void sendSlot(int slot) {
        NetworkRequests.sendSlot(session, slot);
    }

    public static void sendQuadruple(int a, int b, int c, int d) {
        // The four ints are passed in the caller's order; nothing is checked here.
        NetworkRequests.sendQuadruple(session, a, b, c, d);
    }

    public static void sendCount(int count) {
        NetworkRequests.sendCount(session, count);
    }

    public static void sendLevel(int level) {
        NetworkRequests.sendLevel(session, level);
    }

    public static void sendMode(int code) {
        NetworkRequests.sendMode(session, code);
    }

    public static void sendKind(int kind) {
        NetworkRequests.sendKind(session, kind);
    }

    /** The upgrade screen's gem rows (54, 55: the hud's questions 2 and 3): rank 0 the skill, 1 the rifle (type 46). */
    public static void sendTierRank(int rank) {
        NetworkRequests.sendTierRank(session, rank);
    }

    public static void sendRank(int rank) {
        NetworkRequests.sendRank(session, rank);
    }

    public static void sendPairStat(int index, int value) {
        NetworkRequests.sendPairStat(session, index, value);
    }

    public static void sendPairOffset(int code, int offset) {
        NetworkRequests.sendPairOffset(session, code, offset);
    }

    public static void syncState() {
        NetworkRequests.syncState(session);
    }

    public static void sendPairCount(int index, int count) {
        NetworkRequests.sendPairCount(session, index, count);
    }

    public static void sendPhase(int code) {
        NetworkRequests.sendPhase(session, code);
    }

    public static void sendIndexedText(int index, String text, int value) {
        NetworkRequests.sendIndexedText(session, index, text, value);
    }

    public static void sendPairMode(int code, int mode) {
        NetworkRequests.sendPairMode(session, code, mode);
    }

    public static void sendTriple(int a, int b, int c) {
        NetworkRequests.sendTriple(session, a, b, c);
    }

    public static void sendTier(int code) {
        NetworkRequests.sendTier(session, code);
    }

    public static void requestSync() {
        NetworkRequests.requestSync(session);
    }

    public static void sendKeyword(String keyword) {
        NetworkRequests.sendKeyword(session, keyword);
    }

    public static void requestRefresh() {
        NetworkRequests.requestRefresh(session);
    }

    public static void sendIndexedLabel(int index, String label) {
        NetworkRequests.sendIndexedLabel(session, index, label);
    }

    public static void sendLabeledEntry(int index, String first, String second, int value) {
        NetworkRequests.sendLabeledEntry(session, index, first, second, value);
    }

    public static void sendUnit(int unitKind) {
        NetworkRequests.sendUnit(session, unitKind);
    }

    public static void sendItem(int itemKind) {
        NetworkRequests.sendItem(session, itemKind);
    }

    public static void sendTag(String tag) {
        NetworkRequests.sendTag(session, tag);
    }

    public static void requestReset() {
        NetworkRequests.requestReset(session);
    }

    public static void sendIndexedName(int index, String name) {
        NetworkRequests.sendIndexedName(session, index, name);
    }

    public static void sendPairLimit(int a, int b) {
        NetworkRequests.sendPairLimit(session, a, b);
    }

    public static void sendTarget(int targetKind) {
        NetworkRequests.sendTarget(session, targetKind);
    }

    public static void sendSource(int sourceKind) {
        NetworkRequests.sendSource(session, sourceKind);
    }

    public static void sendRange(int start, int end) {
        NetworkRequests.sendRange(session, start, end);
    }

    public static void sendLongEvent(long event) {
        NetworkRequests.sendLongEvent(session, event);
    }

    public static void sendNamedCount(String name, int count) {
        NetworkRequests.sendNamedCount(session, name, count);
    }

    public static void setTrueAndSend(int type, int value) {
        // The arena flag is raised before the request, so the screen counts as unavailable while
        // the answer is pending. Nothing in this class sets it back to false.
        ArenaScreen.isUnavailable = true;
        NetworkRequests.setTrueAndSend(session, type, value);
    }

    public static void requestStop() {
        NetworkRequests.requestStop(session);
    }

    public static void sendLabeledTriple(int index, String first, String second, String third) {
        NetworkRequests.sendLabeledTriple(session, index, first, second, third);
    }

    public static void requestQuit() {
        NetworkRequests.requestQuit(session);
    }

    public static void requestPause() {
        NetworkRequests.requestPause(session);
    }

    public static void sendDuration(long duration) {
        NetworkRequests.sendDuration(session, duration);
    }

    public static void sendLongRange(long a, long b) {
        NetworkRequests.sendLongRange(session, a, b);
    }

    public static void sendAmount(long amount) {
        NetworkRequests.sendAmount(session, amount);
    }

    public static void sendBudget(long a) {
        NetworkRequests.sendBudget(session, a);
    }

    public static void sendEquip(int code) {
        NetworkRequests.sendEquip(session, code);
    }

    public static void sendDrop(int code) {
        NetworkRequests.sendDrop(session, code);
    }

    public static void sendBuy(int buyKind) {
        NetworkRequests.sendBuy(session, buyKind);
    }

    public static void sendNamedLong(String name, long value) {
        NetworkRequests.sendNamedLong(session, name, value);
    }

    public static void requestSave() {
        NetworkRequests.requestSave(session);
    }

    public static void requestLoad() {
        NetworkRequests.requestLoad(session);
    }

    public static void sendSell(int sellKind) {
        NetworkRequests.sendSell(session, sellKind);
    }

    public static void sendUpgrade(int upgradeKind) {
        NetworkRequests.sendUpgrade(session, upgradeKind);
    }

    public static void requestRetry() {
        NetworkRequests.requestRetry(session);
    }

    public static void requestCancel() {
        NetworkRequests.requestCancel(session);
    }

    public static void requestConfirm() {
        NetworkRequests.requestConfirm(session);
    }

    public static void clearQueue() {
        // Empties the shared list in place, so any code holding a reference to it sees the list
        // empty too.
        pendingTexts.clear();
    }

    public static void queueText(String text) {
        // Only key is filled; the pair's other fields keep whatever StringPair's constructor
        // leaves.
        StringPair pair = new StringPair();
        pair.key = text;
        // Texts are appended in call order and duplicates are kept, since an ArrayList does no
        // checking.
        pendingTexts.add(pair);
    }

    public static void requestClose() {
        NetworkRequests.requestClose(session);
    }

    public static void sendTitle(String title) {
        NetworkRequests.sendTitle(session, title);
    }

    public static void sendTextIndex(String text, int index) {
        NetworkRequests.sendTextIndex(session, text, index);
    }

    public static void sendQuadrupleLong(long a, int b, int c, int d) {
        // All four values go on to NetworkRequests.sendLongTriple despite that method's name;
        // sendLongTriple in this class routes back here.
        NetworkRequests.sendLongTriple(session, a, b, c, d);
    }

    /**
     * Only sent once stage 20 has been cleared; otherwise a localized notice is shown.
     */
    public static void sendWithGuard(long timeout) {
        // Sending is blocked only when both progress entries are below 20. With entries 19 and 25
        // the request is sent; with 19 and 19 a notice is shown instead.
        if (GameView.saveData.stageProgress[0][0] < 20
                && GameView.saveData.stageProgress[0][1] < 20) {
            // Language 0 gets the Korean notice and language 1 the English one. For any other
            // language value the method returns without a notice or a request.
            switch (GameView.language) {
            case 0:
                MessageDialog.showMessage("20스테이지 클리어 이후 부대 가입이 가능합니다.", 1);
                return;
            case 1:
                MessageDialog.showMessage("Available after completing stage 20.", 1);
                return;
            }
            return;
        }

        // Reached only when at least one stage progress entry is 20 or more.
        NetworkRequests.sendWithGuard(session, timeout);
    }

    public static void sendVisit(int buttonId) {
        // The button id is passed as is; refreshStatus uses button 1 for players in a guild.
        NetworkRequests.sendVisit(session, buttonId);
    }

    public static void sendLongMarker(long marker) {
        NetworkRequests.sendLongMarker(session, marker);
    }

    public static void sendIndexedPair(int index, int offset, String label) {
        NetworkRequests.sendIndexedPair(session, index, offset, label);
    }

    public static void requestRelease() {
        NetworkRequests.requestRelease(session);
    }

    public static void sendTimeout(long timeout) {
        NetworkRequests.sendTimeout(session, timeout);
    }

    public static void sendExpiry(long timeout) {
        NetworkRequests.sendExpiry(session, timeout);
    }

    public static void enableInput() {
        // This sets inputLocked to true before the request goes out; nothing in this class unlocks
        // it, so clearing it is up to other code.
        MessageDialog.inputLocked = true;
        NetworkRequests.enableAndRequest(session);
    }

    public static void sendPairSelection(int code, int index) {
        NetworkRequests.sendPairSelection(session, code, index);
    }

    public static void requestClaim() {
        NetworkRequests.requestClaim(session);
    }

    public static void sendWarp(int a) {
        NetworkRequests.sendWarp(session, a);
    }

    public static void sendSkip(int a) {
        NetworkRequests.sendSkip(session, a);
    }

    public static void sendBoost(int a) {
        NetworkRequests.sendBoost(session, a);
    }

    public static void sendPairFlagged(int code, int a) {
        // The battle flag is set before sending and is never cleared here, so the scene stays
        // locked until other code resets it.
        BattleScene2.eatingLocked = true;
        NetworkRequests.sendPairFlagged(session, code, a);
    }

    public static void sendZone(int a) {
        NetworkRequests.sendZone(session, a);
    }

    public static void sendArena(int a) {
        NetworkRequests.sendArena(session, a);
    }

    public static void sendPairLimited(int code, int limit) {
        NetworkRequests.sendPairLimited(session, code, limit);
    }

    public static void sendBless(int a) {
        NetworkRequests.sendBless(session, a);
    }

    /**
     * Blocked for slot 4 while a war is in progress (phase 2).
     */
    public static void sendTripleGuardedCode(int a, int code, int b) {
        // Only slot 4 during war phase 2 is blocked. Any other slot, or slot 4 outside phase 2, is
        // sent. The notice is Korean whatever GameView.language holds.
        if (a == 4 && WarView.phase == 2) {
            MessageDialog.showMessage("전쟁중에는 진지전 수비용 펫을 변경할 수 없습니다", 1);
            return;
        }
        // Reached for every slot other than 4, and for slot 4 whenever the war phase is anything
        // but 2.
        NetworkRequests.sendTripleGuarded(session, a, code, b);
    }

    /**
     * Blocked for values of 64 and above while a war is in progress (phase 2).
     */
    public static void sendBoundedText(String value, int limit) {
        // Only limit is compared, never the text. For example, limit 63 is sent during phase 2,
        // while limit 64 during phase 2 shows the notice and returns.
        if (limit >= 64 && WarView.phase == 2) {
            MessageDialog.showMessage("전쟁중에는 진지전 수비용 펫을 강화할 수 없습니다", 1);
            return;
        }
        NetworkRequests.sendBoundedText(session, value, limit);
    }

    /**
     * Blocked for values of 64 and above while a war is in progress (phase 2).
     */
    public static void sendBoundedCode(int code) {
        // Same threshold as sendBoundedText, applied to the single code: during phase 2, code 63
        // is sent and code 64 is refused.
        if (code >= 64 && WarView.phase == 2) {
            MessageDialog.showMessage("전쟁중에는 진지전 수비용 펫을 강화할 수 없습니다", 1);
            return;
        }
        NetworkRequests.sendBoundedCode(session, code);
    }

    /**
     * Blocked for slot 4 while a war is in progress (phase 2).
     */
    public static void sendGuardedPair(int flag, int a) {
        // Only a flag of exactly 4 is checked; the second argument plays no part in the guard.
        if (flag == 4 && WarView.phase == 2) {
            MessageDialog.showMessage("전쟁중에는 진지전 수비용 펫 슬롯을 강화할 수 없습니다", 1);
            return;
        }
        NetworkRequests.sendGuardedPair(session, flag, a);
    }

    public static void sendNamedQuadruple(String name, int a, int b, int c, int d) {
        NetworkRequests.sendNamedQuadruple(session, name, a, b, c, d);
    }

    public static void sendNumPair(int code, int num) {
        NetworkRequests.sendNumPair(session, code, num);
    }

    public static void sendLabel(String tag) {
        NetworkRequests.sendLabel(session, tag);
    }

    public static void sendGroupLabel(String tag) {
        NetworkRequests.sendGroupLabel(session, tag);
    }

    public static void requestStart() {
        NetworkRequests.requestStart(session);
    }

    public static void sendResult(int result) {
        NetworkRequests.sendResult(session, result);
    }

    public static void requestEnd() {
        NetworkRequests.requestEnd(session);
    }

    public static void sendOrdinal(int number) {
        NetworkRequests.sendOrdinal(session, number);
    }

    public static void requestUndo() {
        NetworkRequests.requestUndo(session);
    }

    public static void requestRedo() {
        NetworkRequests.requestRedo(session);
    }

    public static void requestApply() {
        NetworkRequests.requestApply(session);
    }

    public static void sendPairDelta(int index, int delta) {
        NetworkRequests.sendPairDelta(session, index, delta);
    }

    public static void sendMixed(int code, long a, int b) {
        NetworkRequests.sendMixed(session, code, a, b);
    }

    public static void sendEvent(int event) {
        NetworkRequests.sendEvent(session, event);
    }

    public static void sendStage(int stage) {
        NetworkRequests.sendStage(session, stage);
    }

    public static void sendChoice(int choice) {
        NetworkRequests.sendChoice(session, choice);
    }

    public static void sendOption(int option) {
        NetworkRequests.sendOption(session, option);
    }

    public static void sendPage(int page) {
        NetworkRequests.sendPage(session, page);
    }

    public static void sendTripleOffset(int a, int b, int c) {
        NetworkRequests.sendTripleOffset(session, a, b, c);
    }

    public static void sendPairLong(int a, int code, long value) {
        NetworkRequests.sendPairLong(session, a, code, value);
    }

    public static void sendPairLongOffset(int code, int mode, long value) {
        NetworkRequests.sendPairLongOffset(session, code, mode, value);
    }

    public static void sendPairPosition(int a, int b) {
        NetworkRequests.sendPairPosition(session, a, b);
    }

    public static void sendPairTarget(int a, int b) {
        NetworkRequests.sendPairTarget(session, a, b);
    }

    public static void requestFocus() {
        NetworkRequests.requestFocus(session);
    }

    public static void requestBlur() {
        NetworkRequests.requestBlur(session);
    }

    public static void sendTimestamp(long timestamp) {
        NetworkRequests.sendTimestamp(session, timestamp);
    }

    public static void sendPairSlot(int index, int slot) {
        NetworkRequests.sendPairSlot(session, index, slot);
    }

    public static void sendGrade(int grade) {
        NetworkRequests.sendGrade(session, grade);
    }

    public static void sendPairLevel(int index, int level) {
        NetworkRequests.sendPairLevel(session, index, level);
    }

    public static void sendTripleLimit(int a, int b, int c) {
        NetworkRequests.sendTripleLimit(session, a, b, c);
    }

    public static void sendPairLongCount(int a, int b, long count) {
        NetworkRequests.sendPairLongCount(session, a, b, count);
    }

    public static void requestHold() {
        NetworkRequests.requestHold(session);
    }

    public static void sendStep(int step) {
        NetworkRequests.sendStep(session, step);
    }

    public static void sendPairLocked(int a, int b) {
        // Input is locked before the request, as in enableInput. sendFormationSlot also comes
        // through here and locks it too.
        MessageDialog.inputLocked = true;
        NetworkRequests.sendPairLocked(session, a, b);
    }

    public static void requestPing() {
        NetworkRequests.requestPing(session);
    }

    public static void sendReward(int reward) {
        NetworkRequests.sendReward(session, reward);
    }

    public static void sendQuest(int quest) {
        NetworkRequests.sendQuest(session, quest);
    }

    /**
     * Stores the zero-based selection on the menu before sending the one-based value.
     */
    public static void sendSelection(int selection) {
        // Selection 3 stores index 2 on the panel and still sends 3, while selection 0 stores -1.
        // MessageDialog.instance and its panel must exist before this is called.
        MessageDialog.game.shop.selectedIndex = selection - 1;
        // The raw selection is sent, not the stored zero-based index.
        NetworkRequests.sendSelection(session, selection);
    }

    public static void requestNext() {
        NetworkRequests.requestNext(session);
    }

    public static void sendPairLongValue(int index, long value) {
        NetworkRequests.sendIdLong(session, index, value);
    }

    public static void requestPrev() {
        NetworkRequests.requestPrev(session);
    }

    public static void sendMission(int mission) {
        NetworkRequests.sendMission(session, mission);
    }

    public static void requestSkipAll() {
        NetworkRequests.requestSkipAll(session);
    }

    public static void requestTerminate() {
        NetworkRequests.requestTerminate(session);
    }

    public MessageSender messageSender() {
        // Returns the MessageSender this instance built in its constructor; other facades hold
        // their own.
        return sender;
    }

    /** Whether the account login went through (TowerScreen asks before a tower request). */
    public boolean isConnected() {
        // The result comes from NetworkConstants.reconnecting, a flag this class never writes. The
        // constructor clears connected, not this one.
        return NetworkConstants.reconnecting;
    }

    // Names that callers use beside the ones above.

    public static void sendLongTriple(long a, int b, int c, int d) {
        // Goes through sendQuadrupleLong, so callers using either name send the identical request.
        sendQuadrupleLong(a, b, c, d);
    }

    public static void sendTripleGuarded(int a, int code, int b) {
        // Routed through sendTripleGuardedCode, so the slot-4 war-phase guard applies to this name
        // as well.
        sendTripleGuardedCode(a, code, b);
    }

    public static void enableAndRequest() {
        // Locks dialog input exactly as enableInput does, because it simply calls it.
        enableInput();
    }

    public static void sendTripleText(int index, String first, String second, String third) {
        sendLabeledTriple(index, first, second, third);
    }

    public static void sendComplexRecord(int index, String first, String second, int value) {
        sendLabeledEntry(index, first, second, value);
    }

    public static void sendTriple(int a, String text, int c) {
        // Overloads the three-int sendTriple. Java picks this one only when the second argument is
        // a String, and then sends the indexed-text request.
        sendIndexedText(a, text, c);
    }

    /** The hero page's combine (scene 18): its answer (151) grants the new hero and sets HeroScreen.isBusy. */
    public static void sendKind(String text) {
        // There are three sendKind overloads. An int argument, such as sendKind(5), resolves to
        // the int version above; a String comes here; only a value typed long reaches the
        // guild-join overload.
        NetworkRequests.sendStatus(session, text);
    }

    public static void sendCountedText(String text, int count) {
        // Text and count are forwarded unchanged to NetworkRequests.sendNameValue.
        NetworkRequests.sendNameValue(session, text, count);
    }

    public static void exchangeGold(int category) {
        // The category is passed as the single argument of NetworkRequests.sendLevelSet.
        NetworkRequests.sendLevelSet(session, category);
    }

    public static void sendGroupPair(int rank, int slot) {
        NetworkRequests.sendPosition(session, rank, slot);
    }

    public static void sendFlagG(long userId) {
        NetworkRequests.sendLongClaim(session, userId);
    }

    public static void sendLongInt(long key, int slot) {
        // Only the key is forwarded to sendLongQuery.
        NetworkRequests.sendLongQuery(session, key);
    }

    public static void sendPair(int position, long value) {
        // sendPair has three overloads. For sendPair(3, 5) both this (int, long) version and the
        // (long, long) one apply, and Java picks this one as the more specific. sendPair(3L, 5L)
        // goes to the next overload.
        NetworkRequests.sendIdLong742(session, position, value);
    }

    public static void sendPair(long first, long second) {
        // Chosen only when the first argument is itself a long; both values go to
        // sendLongRangePair in order.
        NetworkRequests.sendLongRangePair(session, first, second);
    }

    /** The minigame picker's start, 1 doubled or 2 (type 170: its answer sets the picker's counts). */
    public static void sendMenuChoice(int index) {
        NetworkRequests.sendInt170(session, index);
    }

    public static void requestGemContinue(int stage) {
        NetworkRequests.sendValueIndex(session, stage);
    }

    public static void sendMiniGameResult(int first, int second, int third) {
        NetworkRequests.sendTriple171(session, first, second, third);
    }

    public static void sendFormationSlot(int rank, int item) {
        // Goes through sendPairLocked, so dialog input becomes locked before the formation request
        // is sent.
        sendPairLocked(rank, item);
    }

    public static void sendFlagM(int value) {
        NetworkRequests.sendInt233(session, value);
    }

    public static void sendFlagP(int value) {
        // battle 70's end (battle2.BattleManager): its time, encoded (744), whose answer pauses it
        NetworkRequests.sendWarp(session, value);
    }

    public static void sendSlotCommand(int slot) {
        // These three slot methods differ only in which NetworkRequests method receives the
        // unchanged slot.
        NetworkRequests.sendInt80003(session, slot);
    }

    public static void sendSlotQuery(int slot) {
        NetworkRequests.sendInt80010(session, slot);
    }

    public static void sendTrainingComplete(int slot) {
        NetworkRequests.sendInt80004(session, slot);
    }

    public static void requestInvite() {
        // Takes no arguments; only the session is passed on.
        NetworkRequests.sendVoid60080(session);
    }

    public static void requestJoinSlot(int first, int second) {
        NetworkRequests.sendPair214(session, first, second);
    }

    public static void requestRanking(int first, int second) {
        NetworkRequests.sendPair219(session, first, second);
    }

    public static void requestDivisionChange(int division) {
        // The division number is forwarded unchanged, with no range check here.
        NetworkRequests.sendInt220(session, division);
    }

    public static void requestAttack(int first, int second) {
        NetworkRequests.sendPairLoad221(session, first, second);
    }

    public static void requestBattleView(int first, int second, long value) {
        // The two ints come before the long here, the same order NetworkRequests.sendMixed224
        // receives them in.
        NetworkRequests.sendMixed224(session, first, second, value);
    }

    public static void sendTripleD(int first, int second, int third) {
        NetworkRequests.sendTriple222(session, first, second, third);
    }

    /** Asks to join the guild with this id (the guild join request, as a chat link sends it). */
    public static void sendKind(long guildId) {
        // Routed through sendWithGuard, so the stage-20 check and its notice apply to guild joins
        // made this way too.
        sendWithGuard(guildId);
    }

    /** Asks for the data of the guild with this id (the guild war page, own guild). */
    public static void sendUnit(long guildId) {
        // Unlike the other wrappers, this one does not use the shared session. It calls the static
        // PacketSender.sendTimed with the id, two zeros and the fixed 60020.
        PacketSender.sendTimed(guildId, 0, 0, 60020);
    }

    /** A PvP battle against the chosen opponent (type 101, PvpPacketHandler.applyPvpStart). */
    public static void sendLevel(long opponentIndex) {
        // Only a long argument selects this overload; an int goes to the sendLevel(int) wrapper
        // above.
        sendBudget(opponentIndex);
    }

    /** The PvP data of a ranked player or opponent that was tapped (type 100). */
    public static void sendMode(long playerIndex) {
        // As with sendLevel, an int argument resolves to sendMode(int) instead, so callers must
        // pass a long to reach this request.
        sendAmount(playerIndex);
    }

    /** An episode's start (type 160): its index and whether it is a replay (cleared before). */
    public static void sendPair(int position, boolean cleared) {
        // Goes through setFlagWithCode, so the fixed 160 is added beside the position and the
        // cleared flag.
        setFlagWithCode(position, cleared);
    }
}
