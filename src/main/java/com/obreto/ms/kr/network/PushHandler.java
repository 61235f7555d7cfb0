/*
 * Acts on one push message according to its numeric type, in two modes chosen by whether
 * GameView.uiManager is null. Without a UI manager, only the guild and event types do anything,
 * writing straight to stored data through the given Context. With one, the message drives
 * requests, dialogs and screen flags, but only once the save data holds a player name. Composite
 * messages carry fields split by one-character separators and are cut apart with indexOf and
 * substring. Event messages reach GuildChat under its queueLock in both modes, either stored at
 * once or queued.
 */
package com.obreto.ms.kr.network;

import android.content.Context;
import android.util.Log;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.MessageDialog;
import com.obreto.ms.battle.UnitRecord;
import com.obreto.ms.kr.ui.FriendScreen;
import com.obreto.ms.kr.ui.MainScreen;
import com.obreto.ms.kr.ui.WarView;

public class PushHandler {

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_ALARM = 2;
    public static final int TYPE_FRIEND = 3;
    public static final int TYPE_GUILD = 5;
    public static final int TYPE_MAIL = 10;
    public static final int TYPE_TRADE = 100;
    public static final int TYPE_EVENT = 200;
    public static final int TYPE_RESET = 1000;

    public static void handlePush(int type, String message, Context context) {
        String[] parts = new String[10];

        int separatorIndex1;
        int separatorIndex2;

        // No UI manager: nothing in this branch is wrapped in a try, so a malformed guild message
        // throws out to the caller.
        if (GameView.uiManager == null) {
            if (type == TYPE_GUILD) {
                separatorIndex1 = message.indexOf(StringTable.getString("PUSH.0"));
                separatorIndex2 = message.indexOf(StringTable.getString("PUSH.1"), separatorIndex1 + 1);
                // Each +1 steps over exactly one character, so the separators must be single
                // characters; if the first one is missing, indexOf returns -1 and substring(0, -1)
                // throws.
                parts[0] = message.substring(0, separatorIndex1);
                parts[1] = message.substring(separatorIndex1 + 1, separatorIndex2);
                parts[2] = message.substring(separatorIndex2 + 1, message.length());
                // The third field must parse as a long, otherwise Long.valueOf throws
                // NumberFormatException.
                GameView.saveBackgroundFightInfo(context, Long.valueOf(parts[2]), 1);
            } else if (type == TYPE_EVENT) {
                synchronized (GuildChat.queueLock) {
                    // Only a message the check accepts is stored: the chat is loaded, the message
                    // appended, and both chat and count saved, all under the same lock used for
                    // the queue.
                    if (GuildChat.isDisplayableCode(message, 0)) {
                        GuildChat.loadChat(context, 0);
                        GuildChat.addMessage(message, 0, null);
                        GuildChat.saveChat(context);
                        GuildChat.saveChatCount(context, -1);
                    }
                }
            }
        } else {
            try {
                // Pushes that arrive before the save data holds a name are dropped silently.
                if (GameView.saveData.name == null) {
                    return;
                }

                switch (type) {
                    case TYPE_SYSTEM:
                        separatorIndex1 = message.indexOf(StringTable.getString("PUSH.2"));
                        parts[0] = message.substring(0, separatorIndex1);
                        parts[1] = message.substring(separatorIndex1 + 1, message.length());

                        // The fetch request goes out before the dialog; for a language other than
                        // 0 or 1 only the fetch happens.
                        PacketSender.sendFetch();

                        switch (GameView.language) {
                            case 0:
                                MessageDialog.showMessage(parts[1] + StringTable.getString("PUSH.3"), 0);
                                break;
                            case 1:
                                MessageDialog.showMessage(parts[1] + StringTable.getString("PUSH.4"), 0);
                                break;
                        }
                        break;
                    case TYPE_CHAT:
                        PacketSender.sendFetch();
                        break;
                    case TYPE_ALARM:
                        switch (GameView.language) {
                            case 0:
                                MessageDialog.showMessage(message + StringTable.getString("PUSH.5"), 0);
                                break;
                            case 1:
                                MessageDialog.showMessage(message + StringTable.getString("PUSH.6"), 0);
                                break;
                        }

                        // After the alert, a select request is sent with the pending code held in
                        // GameView.
                        PacketSender.sendSelect(GameView.pendingCode);
                        break;
                    case TYPE_GUILD:
                        separatorIndex1 = message.indexOf(StringTable.getString("PUSH.7"));
                        separatorIndex2 = message.indexOf(StringTable.getString("PUSH.8"), separatorIndex1 + 1);
                        parts[0] = message.substring(0, separatorIndex1);
                        parts[1] = message.substring(separatorIndex1 + 1, separatorIndex2);
                        parts[2] = message.substring(separatorIndex2 + 1, message.length());

                        // The first field must be a numeric id for the time-sync request. The
                        // second is the text shown: it is placed before the added string in
                        // language 0 and after it in language 1.
                        PacketSender.sendTimeSync(Long.parseLong(parts[0]));

                        switch (GameView.language) {
                            case 0:
                                MessageDialog.showMessage(parts[1] + StringTable.getString("PUSH.9"), 0);
                                break;
                            case 1:
                                MessageDialog.showMessage(StringTable.getString("PUSH.10") + parts[1], 0);
                                break;
                        }

                        // Refresh flags are raised on the main screen and war view instead of
                        // redrawing here.
                        MainScreen.pendingRefresh = true;
                        WarView.refreshRequested = true;
                        break;
                    case TYPE_MAIL:
                        separatorIndex1 = message.indexOf(StringTable.getString("PUSH.11"));
                        parts[0] = message.substring(0, separatorIndex1);
                        parts[1] = message.substring(separatorIndex1 + 1, message.length());
                        // The index from UnitRecord.indexOfId is used directly as a position in
                        // FriendScreen.friends; a negative result (no match) leaves everything
                        // unchanged.
                        int mIndex = UnitRecord.indexOfId(Long.parseLong(parts[0]));

                        if (mIndex >= 0) {
                            FriendScreen.friends.get(mIndex).slot = Integer.parseInt(parts[1]);
                            NetworkState.flagI = true;
                        }
                        break;
                    case TYPE_EVENT:
                        synchronized (GuildChat.queueLock) {
                            // With a UI present the message is only queued here, not checked or
                            // saved.
                            GuildChat.pendingQueue.add(message);
                        }
                        break;
                    case TYPE_RESET:
                        // Setting -1 clears the watchdog's pending action time.
                        NetworkWatchdog.pendingActionTime = -1;
                        break;
                }
            } catch (Exception ex) {
                // Any parse or lookup failure in this branch is logged and the push is dropped.
                Log.e(StringTable.getString("PUSH.12"), ex.toString());
                return;
            }
        }
    }

}
