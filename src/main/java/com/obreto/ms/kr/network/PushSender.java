/*
 * Sends one push message to a set of recipients through PacketSender.sendNamedMessage. Every
 * method builds the same payload: a msg object with the text, the type and content-available 1,
 * wrapped in data with udidCode 1, plus an aps string built from msg. Where a device code is
 * given, recipients whose code equals NetworkConstants.selfId read as an int go into a
 * comma-joined token string, and all others go into the registration_ids array of the JSON root.
 * Most methods blank the root when that array is empty. broadcastPush also hands the message to
 * the local GuildChat queue when the list contains the player.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.GuildChat;
import com.obreto.ms.battle.UnitRecord;
import com.obreto.ms.kr.ui.MemberEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushSender {
    /**
     * Each member is handled by id: the player's own entry goes to the local chat queue instead of
     * a push, ids of 0 or below are skipped, and the rest are split by typeCode.
     */
    public static void broadcastPush(ArrayList<MemberEntry> memberList, int pushType, String message) {
        int apnsCount = 0;
        int fcmCount = 0;
        JSONObject root = new JSONObject();
        JSONArray fcmTokens = new JSONArray();
        JSONObject data = new JSONObject();
        JSONObject msg = new JSONObject();
        String apnsTokens = "";

        for (int i = 0; i < memberList.size(); i++) {
            MemberEntry member = memberList.get(i);
            if (member.id == GameView.saveData.playerId) {
                synchronized (GuildChat.queueLock) {
                    GuildChat.pendingQueue.add(message);
                }
            } else if (member.id > 0) {
                // selfId is parsed again for every member; a non-numeric value throws
                // NumberFormatException, which is not caught here.
                if (member.typeCode == Integer.parseInt(NetworkConstants.selfId)) {
                    // Each token kind is capped at 1000 and counted separately, and further tokens
                    // are dropped without notice; null or empty tokens never count. A comma goes
                    // in front of every token but the first, giving a,b,c.
                    if (apnsCount < 1000 && member.token != null && member.token.length() > 0) {
                        if (apnsCount > 0) {
                            apnsTokens += ",";
                        }
                        apnsTokens += member.token;
                        apnsCount++;
                    }
                } else if (fcmCount < 1000 && member.token != null && member.token.length() > 0) {
                    fcmTokens.put(member.token);
                    fcmCount++;
                }
            }
        }
        // Any exception while filling the payload is swallowed, and sending goes ahead.
        try {
            msg.putOpt("message", message);
            msg.putOpt("type", pushType);
            msg.putOpt("content-available", 1);
            data.putOpt("msg", msg);
            data.putOpt("udidCode", 1);
            root.putOpt("data", data);
            root.put("registration_ids", fcmTokens);
        }
        catch (Exception e) {}
        // With no registration ids, an empty string is sent instead of a root holding an empty
        // array.
        String pushData = fcmTokens.length() > 0 ? root.toString() : "";
        // The aps value is msg itself, with badge and sound beside it, e.g.
        // {"aps":{"message":"hi","type":2,"content-available":1},"badge":1,"sound":"default"},
        // with msg's keys in whatever order JSONObject prints them.
        String aps = "{\"aps\":" + msg.toString() + ",\"badge\":1,\"sound\":\"default\"}";
        // Called even when both token sets are empty, e.g. for an empty list.
        PacketSender.sendNamedMessage(pushData, apnsTokens, aps);
    }

    /**
     * Same payload as broadcastPush over UnitRecord entries, where level is the device code and
     * tags the token; there is no self check and no chat queue.
     */
    public static void pushToSelected(int selectedIdx, int pushType, String message, ArrayList<UnitRecord> unitList) {
        int apnsCount = 0;
        int fcmCount = 0;
        JSONObject root = new JSONObject();
        JSONArray fcmTokens = new JSONArray();
        JSONObject data = new JSONObject();
        JSONObject msg = new JSONObject();
        String apnsTokens = "";

        for (int i = 0; i < unitList.size(); i++) {
            UnitRecord unit = unitList.get(i);
            boolean selected = false;
            // A non-negative selectedIdx picks just that entry, and a negative one picks all; an
            // index beyond the list picks none, and the empty token sets are still sent.
            if (selectedIdx >= 0) {
                if (i == selectedIdx) {
                    selected = true;
                }
            } else {
                selected = true;
            }
            if (selected) {
                if (unit.level == Integer.parseInt(NetworkConstants.selfId)) {
                    if (apnsCount < 1000 && unit.tags != null && unit.tags.length() > 0) {
                        if (apnsCount > 0) {
                            apnsTokens += ",";
                        }
                        apnsTokens += unit.tags;
                        apnsCount++;
                    }
                } else if (fcmCount < 1000 && unit.tags != null && unit.tags.length() > 0) {
                    fcmTokens.put(unit.tags);
                    fcmCount++;
                }
            }
        }
        try {
            msg.putOpt("message", message);
            msg.putOpt("type", pushType);
            msg.putOpt("content-available", 1);
            data.putOpt("msg", msg);
            data.putOpt("udidCode", 1);
            root.putOpt("data", data);
            root.put("registration_ids", fcmTokens);
        }
        catch (Exception e) {}
        String pushData = fcmTokens.length() > 0 ? root.toString() : "";
        String aps = "{\"aps\":" + msg.toString() + ",\"badge\":1,\"sound\":\"default\"}";
        PacketSender.sendNamedMessage(pushData, apnsTokens, aps);
    }

    public static void pushToToken(String token, int pushType, String message, int deviceType) {
        // An empty token sends nothing; a null one throws NullPointerException.
        if (token.length() > 0) {
            JSONObject root = new JSONObject();
            JSONArray fcmArray = new JSONArray();
            JSONObject data = new JSONObject();
            JSONObject msg = new JSONObject();

            String apnsToken;
            // The single token goes either into the comma-list slot or into registration_ids,
            // never both.
            if (deviceType == Integer.parseInt(NetworkConstants.selfId)) {
                apnsToken = token;
            } else {
                fcmArray.put(token);
                apnsToken = "";
            }
            try {
                msg.putOpt("message", message);
                msg.putOpt("type", pushType);
                msg.putOpt("content-available", 1);
                data.putOpt("msg", msg);
                data.putOpt("udidCode", 1);
                root.putOpt("data", data);
                root.put("registration_ids", fcmArray);
            }
            catch (Exception e) {}
            // Unlike the list methods, pushData is not blanked here, so a self-type token still
            // sends a root with an empty registration_ids array.
            String pushData = root.toString();
            String apns = "{\"aps\":" + msg.toString() + ",\"badge\":1,\"sound\":\"default\"}";
            PacketSender.sendNamedMessage(pushData, apnsToken, apns);
        }
    }

    /**
     * Like pushToSelected with every entry chosen, but without the 1000 cap on either token kind,
     * and nothing is sent for an empty list.
     */
    public static void pushToList(ArrayList<UnitRecord> unitList, int pushType, String message) {
        int apnsCount = 0;
        if (unitList.size() > 0) {
            JSONObject root = new JSONObject();
            JSONArray fcmTokens = new JSONArray();
            JSONObject data = new JSONObject();
            JSONObject msg = new JSONObject();
            String apnsTokens = "";

            int fcmCount = 0;
            for (int i = 0; i < unitList.size(); i++) {
                UnitRecord unit = unitList.get(i);
                if (unit.level == Integer.parseInt(NetworkConstants.selfId)) {
                    if (unit.tags != null && unit.tags.length() > 0) {
                        if (apnsCount > 0) {
                            apnsTokens += ",";
                        }
                        apnsTokens += unit.tags;
                        apnsCount++;
                    }
                } else if (unit.tags != null && unit.tags.length() > 0) {
                    fcmTokens.put(unit.tags);
                    fcmCount++;
                }
            }
            try {
                msg.putOpt("message", message);
                msg.putOpt("type", pushType);
                msg.putOpt("content-available", 1);
                data.putOpt("msg", msg);
                data.putOpt("udidCode", 1);
                root.putOpt("data", data);
                root.put("registration_ids", fcmTokens);
            }
            catch (Exception e) {}
            String pushData = fcmTokens.length() > 0 ? root.toString() : "";
            String aps = "{\"aps\":" + msg.toString() + ",\"badge\":1,\"sound\":\"default\"}";
            PacketSender.sendNamedMessage(pushData, apnsTokens, aps);
        }
    }

    /**
     * The caller's array is used directly as registration_ids with no device split, so the
     * comma-joined token string is always empty.
     */
    public static void pushToTokens(JSONArray tokenList, int pushType, String message) {
        if (tokenList.length() > 0) {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject msg = new JSONObject();
            try {
                msg.putOpt("message", message);
                msg.putOpt("type", pushType);
                msg.putOpt("content-available", 1);
                data.putOpt("msg", msg);
                data.putOpt("udidCode", 1);
                root.putOpt("data", data);
                root.put("registration_ids", tokenList);
            }
            catch (Exception e) {}
            String pushData = tokenList.length() > 0 ? root.toString() : "";
            String apnsJSON = "{\"aps\":" + msg.toString() + ",\"badge\":1,\"sound\":\"default\"}";
            PacketSender.sendNamedMessage(pushData, "", apnsJSON);
        }
    }

    /** A push to the one friend with this token (FriendScreen sends its removal notice this way). */
    public static void pushToSelected(String token, int pushType, String message, int level) {
        // level serves as the device code: when it equals selfId the token goes to the comma-list
        // slot, otherwise to registration_ids.
        pushToToken(token, pushType, message, level);
    }
}
