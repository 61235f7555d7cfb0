package com.obreto.ms.kr.network;

/**
 * The same key lookup as {@link StringTable}, and the message log and name table of
 * {@link NetworkConstants}, under the name the stage and shop handlers use.
 */
public class NetMessages {
    public static final String[][] messageTable = NetworkConstants.messageTable;

    public static String lookup(String key) {
        return StringTable.get(key);
    }

    public static void sendMessage(String message, String description) {
        NetworkConstants.sendMessage(message, description);
    }
}
