package com.obreto.ms.kr.network;

/**
 * The message log of {@link NetworkConstants}, under the name the arena handler uses.
 */
public class MessageQueue {
    public static void sendMessage(String message, String description) {
        NetworkConstants.sendMessage(message, description);
    }
}
